/*
 * Fetches an order's details, collects its amount and requests an invoice over one shared
 * VolleyService, exposing each result and any error as LiveData. Each request method builds a
 * fresh IResult, installs it on the service, then sends, so the callback in place is the one from
 * the latest call. Successful detail and collection responses first reset the error stream to
 * NO_ERROR, then publish the parsed OrderDetails.
 */
package sa.ixroro.winchprovider.Ui.Trip.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class TravelReportViewModel extends AndroidViewModel {
    private VolleyService mVolleyService;
    private IResult mResultCallback;
    /**
     * Shared by all three requests, so this value alone does not say which call failed.
     */
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<OrderDetails> orderData = new MutableLiveData<>();
    private MutableLiveData<OrderDetails> moneyCollected = new MutableLiveData<>();
    /**
     * Carries the raw response body of generateInvoicePdf, unparsed.
     */
    private SingleLiveEvent<String> urlInvoice = new SingleLiveEvent<>();

    public TravelReportViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback is still null here, and each request method sets its real callback on
        // the service before sending.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public void clearError() {
        // An ErrorModel of type NO_ERROR marks the error stream as clear for its observers.
        isErrorLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    public LiveData<String> urlInvoice() {
        return urlInvoice;
    }

    public LiveData<OrderDetails> orderData() {
        return orderData;
    }

    public LiveData<OrderDetails> moneyCollected() {
        return moneyCollected;
    }

    public LiveData<ErrorModel> onError(){
        return isErrorLiveData;
    }

    public void getOrderDetails(String orderId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // Reset before publishing, so an error left from an earlier call is replaced.
                clearError();
                OrderDetails travelReport = GsonWrapper.fromJson(response,OrderDetails.class);
                orderData.postValue(travelReport);
            }

            @Override
            public void notifyError(EErrorType type, String message, String errorBody) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // The order id string is formatted into the path pattern from Constant, and no request
        // body is sent.
        mVolleyService.getDataVolley(Constant.BASE_URL +String.format(Constant.getOrderData(),orderId), null);
    }

    public void collectAmount(String orderId){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                clearError();
                OrderDetails moneyCollected = GsonWrapper.fromJson(response,OrderDetails.class);
                // setValue, unlike the postValue used by the other callbacks, delivers immediately
                // and must run on the main thread.
                TravelReportViewModel.this.moneyCollected.setValue(moneyCollected);
            }

            @Override
            public void notifyError(EErrorType type, String message, String errorBody) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // A POST with no body, where the order is named only in the path.
        mVolleyService.postDataVolley(Constant.BASE_URL +String.format(Constant.COLLECT_AMOUNT,orderId), null);
    }

    public void generateInvoicePdf(int orderId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // Does not reset the error stream, unlike the two other success paths.
                urlInvoice.postValue(response);
            }

            @Override
            public void notifyError(EErrorType type, String message, String errorBody) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.getGenerateInvoice(),orderId), null);
    }

}
