/*
 * Fetches one order's details over Volley and exposes them as LiveData, with failures on a
 * separate error stream. Each getOrderDetails call installs a new result callback on the shared
 * VolleyService before starting the GET request.
 */
package sa.ixroro.winchprovider.Ui.TripReport.Fragments;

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

public class OrderDetailsViewModel extends AndroidViewModel {

    private IResult mResultCallback;
    private VolleyService mVolleyService;
    /**
     * A SingleLiveEvent, so each error reaches observers once instead of being replayed to a new
     * observer.
     */
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<OrderDetails> orderData = new MutableLiveData<>();

    public OrderDetailsViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback is still null here; each request installs its own callback through
        // setResultCallback.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public void clearError() {
        // Emits a NO_ERROR model with an empty message, so observers see that an error state has
        // ended.
        isErrorLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    public LiveData<OrderDetails> orderData() {
        return orderData;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public void getOrderDetails(String orderId) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestBody) {
                clearError();
                OrderDetails order = GsonWrapper.fromJson(requestBody, OrderDetails.class);
                // setValue has to run on the main thread, while errors use postValue, which may be
                // called from any thread.
                orderData.setValue(order);
            }

            @Override
            public void notifyError(EErrorType errorType, String message, String response) {
                ErrorModel errorModel = new ErrorModel(errorType, message);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        // The URL is BASE_URL followed by the getOrderData template with the order id filled in by
        // String.format.
        mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.getOrderData(), orderId), null);
    }


}
