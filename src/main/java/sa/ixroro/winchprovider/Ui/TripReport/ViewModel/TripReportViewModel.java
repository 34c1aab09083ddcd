/*
 * Runs the trip report's network calls (order details, amount collection, rating with trip
 * completion and rating edits) and exposes their results as LiveData. Each request method builds a
 * new IResult, stores it in mResultCallback and installs it on the single shared VolleyService
 * before sending, so responses go to the handler set by the most recent call. Every failure
 * becomes an ErrorModel posted to isErrorLiveData. Successes go to orderData, rateAndComplete or
 * rateEdited, which RateUserFragment and other screens observe.
 */
package sa.ixroro.winchprovider.Ui.TripReport.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.Rate;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class TripReportViewModel extends AndroidViewModel {

    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    /**
     * Written by both getOrderDetails and collectAmount, so observers see whichever response
     * arrived last.
     */
    private MutableLiveData<OrderDetails> orderData = new MutableLiveData<>();
    /**
     * No request writes this; only setAmountToCollect does.
     */
    private MutableLiveData<String> amountToCollect = new MutableLiveData<>();
    private MutableLiveData<Boolean> rateAndComplete = new MutableLiveData<>();
    private SingleLiveEvent<Rate> rateEdited = new SingleLiveEvent<>();

    private VolleyService mVolleyService;
    private IResult mResultCallback;

    public TripReportViewModel(@NonNull Application application) {
        super(application);
        // The callback is null at this point; each request method supplies one before sending.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<OrderDetails> orderData() {
        return orderData;
    }

    public LiveData<String> amountToCollect() {
        return amountToCollect;
    }

    public LiveData<Boolean> rateAndComplete() {
        return rateAndComplete;
    }

    public LiveData<Rate> rateEdited() {
        return rateEdited;
    }

    public void setAmountToCollect(String amount) {
        amountToCollect.postValue(amount);
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }


    /**
     * Uses setValue, so it must run on the main thread; observers receive a NO_ERROR model, which
     * RateUserFragment's error switch ignores apart from resetting its progress bar and button.
     */
    public void clearError() {
        isErrorLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    public void getOrderDetails(String orderId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

                // Errors are reset before new data is published, so a screen showing an old error
                // sees NO_ERROR first.
                clearError();
                OrderDetails model = GsonWrapper.fromJson(response, OrderDetails.class);
                // setValue, unlike the postValue calls elsewhere, requires this callback to run on
                // the main thread.
                orderData.setValue(model);

            }

            @Override
            public void notifyError(EErrorType type, String message, String data) {
                ErrorModel error = new ErrorModel(type,
                        message);
                isErrorLiveData.postValue(error);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // A GET with no params; the path comes from Constant.getOrderData() formatted with the
        // order id.
        mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.getOrderData(), orderId), null);
    }

    public void collectAmount(String orderId, String amount) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                clearError();
                OrderDetails model = GsonWrapper.fromJson(response, OrderDetails.class);
                orderData.setValue(model);

            }

            @Override
            public void notifyError(EErrorType type, String message, String data) {
                ErrorModel error = new ErrorModel(type,
                        message);
                isErrorLiveData.postValue(error);

            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", amount);
        mVolleyService.setResultCallback(mResultCallback);
        // The updated order in the response replaces orderData, just as getOrderDetails does.
        mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.COLLECT_AMOUNT, orderId), params);
    }

    public void rateAndCompleteTrip(String comment, String rate, String orderId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // The response body is not parsed; success only publishes true, which
                // RateUserFragment uses to leave the screen.
                rateAndComplete.postValue(true);
                return;
            }

            @Override
            public void notifyError(EErrorType type, String message, String data) {
                ErrorModel error = new ErrorModel(type,
                        message);
                isErrorLiveData.postValue(error);

            }
        };
        HashMap<String, String> params = new HashMap<>();
        // A null or empty comment is left out of the request entirely rather than sent blank.
        if (!InputValidatorHelper.isNullOrEmpty(comment)) params.put("comment", comment);
        params.put("rate", rate);
        params.put("order_id", orderId);
        mVolleyService.setResultCallback(mResultCallback);
        // Creates a new rating; the trip is completed as part of this call.
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.RATE, params);
    }

    public void editRate(String id, String comment, String rate, String orderId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // parse response to rate
                Rate mRate = GsonWrapper.fromJson(response, Rate.class);
                // The parsed Rate reaches RateUserFragment's observeEdit, which passes it to its
                // listener.
                rateEdited.postValue(mRate);
                return;
            }

            @Override
            public void notifyError(EErrorType type, String message, String data) {
                ErrorModel error = new ErrorModel(type,
                        message);
                isErrorLiveData.postValue(error);

            }
        };
        HashMap<String, String> params = new HashMap<>();
        if (!InputValidatorHelper.isNullOrEmpty(comment)) params.put("comment", comment);
        params.put("rate", rate);
        params.put("order_id", orderId);
        mVolleyService.setResultCallback(mResultCallback);
        // Same endpoint as a new rating with the rate id appended; for example, id "17" posts to
        // RATE + "/17".
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.RATE + "/" + id, params);
    }

}
