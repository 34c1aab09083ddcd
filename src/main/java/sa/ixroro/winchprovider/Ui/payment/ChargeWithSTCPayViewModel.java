/*
 * Drives a balance top-up paid by mobile number: it requests a checkout id for a mobile number and
 * amount with card_type fixed to stc, then queries the payment status. Both methods install their
 * own IResult on the shared VolleyService before sending, and results leave through LiveData for
 * the checkout id, success and errors. Unlike the saved-card flow, a successful status response
 * replaces the whole stored user.
 */
package sa.ixroro.winchprovider.Ui.payment;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.CreditCard;
import sa.ixroro.winchprovider.Model.ResponsePayment;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class ChargeWithSTCPayViewModel extends AndroidViewModel {
    private IResult mResultCallback;
    private VolleyService mVolleyService;
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<List<CreditCard>> savedCreditCard = new MutableLiveData<>();
    private SingleLiveEvent<String> checkoutId = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> success = new SingleLiveEvent<>();

    public ChargeWithSTCPayViewModel(@NonNull Application app) {
        super(app);
        // The callback is null at construction; prepareCheckoutId and requestPaymentStatus each
        // set one before sending.
        mVolleyService = new VolleyService(mResultCallback, app);
    }

    public LiveData<String> checkoutId() {
        return checkoutId;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<Boolean> success() {
        return success;
    }


    /**
     * Sends amount, mobile and the fixed card_type stc as a string map; the checkout_id from the
     * response is posted to checkoutId observers.
     */
    public void prepareCheckoutId(String mobileNumber, String amountValue) {
        HashMap<String, String> param = new HashMap<>();
        param.put("amount", amountValue);
        param.put("mobile", mobileNumber);
        param.put("card_type", "stc");


        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestBody) {
                ResponsePayment responsePayment = GsonWrapper.fromJson(requestBody, ResponsePayment.class);
                checkoutId.postValue(responsePayment.getCheckout_id());
            }

            @Override
            public void notifyError(EErrorType error_code, String error_title, String error_msg) {
                // Observers receive only the error code and title; error_msg is dropped.
                ErrorModel errorModel = new ErrorModel(error_code, error_title);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.getCheckoutIdForTopUp(), param);
    }


    public void requestPaymentStatus(String urlParams, String id) {


        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestBody) {
                try {
                    // The parsed user replaces the stored one as a whole, not just its balance; an
                    // exception here is swallowed and success is still posted.
                    User user = GsonWrapper.fromJson(requestBody, User.class);
                    SharedPreferenceManager.getInstance().storeUser(getApplication(), user);


                } catch (Exception ignored) {

                }

                success.setValue(true);
            }

            @Override
            public void notifyError(EErrorType error_code, String error_title, String error_msg) {
                ErrorModel errorModel = new ErrorModel(error_code, error_title);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // Uses the same status endpoint as the card flow: id fills TOP_UP_PAYMENT_STATUS and
        // urlParams is appended as resourcePath.
        mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.TOP_UP_PAYMENT_STATUS, id) + "?resourcePath=" + urlParams, null);
    }
}
