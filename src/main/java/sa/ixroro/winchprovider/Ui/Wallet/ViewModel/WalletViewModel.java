/*
 * Checks and applies coupon codes and converts points to cash through server calls, and passes the
 * results to the UI as LiveData. checkCoupon posts a code with action "check" and stores the
 * returned CouponResponse in couponData. addCoupon later reads the code back from couponData and
 * posts it with action "apply", so a successful check must come first. Point conversion posts no
 * fields and delivers the returned User through completedConvert. Errors from all three calls
 * share isErrorCouponData, a plain MutableLiveData that replays the last error to new observers.
 */
package sa.ixroro.winchprovider.Ui.Wallet.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.CouponResponse;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class WalletViewModel extends AndroidViewModel {

    public WalletViewModel(Application application) {
        super(application);
        mVolleyService = new VolleyService(mResultCallback, application);
    }


    private IResult mResultCallback;
    private VolleyService mVolleyService;
    /**
     * Holds the result of applying a coupon; as a plain MutableLiveData it keeps its last value
     * for later observers.
     */
    private MutableLiveData<CouponResponse> addedCoupon = new MutableLiveData<>();
    private SingleLiveEvent<User> completedConvert = new SingleLiveEvent<>();
    private MutableLiveData<ErrorModel> isErrorCouponData = new MutableLiveData<>();


    public LiveData<CouponResponse> addedCoupon() {
        return addedCoupon;
    }

    public LiveData<User> completedConvert() {
        return completedConvert;
    }


    /**
     * Holds the last checked coupon, and addCoupon reads its code back from here.
     */
    private SingleLiveEvent<CouponResponse> couponData = new SingleLiveEvent<>();

    public LiveData<CouponResponse> couponData() {
        return couponData;
    }

    public LiveData<ErrorModel> onErrorCouponData() {
        return isErrorCouponData;
    }


    /**
     * Precondition: couponData must already hold a value, or getValue() returns null and getCode()
     * throws a NullPointerException.
     */
    public void addCoupon(){
        HashMap<String, String> map = new HashMap<>();
        map.put("code", couponData.getValue().getCode());
        map.put("action","apply");
        addCoupon(map);
    }

    private void addCoupon(HashMap<String, String> map) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // Gson parses the whole response body into one CouponResponse.
                CouponResponse coupons = GsonWrapper.fromJson(response, CouponResponse.class);
                addedCoupon.postValue(coupons);
            }

            @Override
            public void notifyError(EErrorType typeError, String errorMessage, String data) {

                ErrorModel errorModel = new ErrorModel(typeError, errorMessage);
                isErrorCouponData.postValue(errorModel);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // Check and apply hit the same COUPONS endpoint, and only the "action" field tells the
        // server which one is meant.
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.COUPONS, map);
    }


    /**
     * Sends the code the user typed with action "check", and on success the result lands in
     * couponData.
     */
    public void checkCoupon(String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("action", "check");
        checkCoupon(map);
    }

    private void checkCoupon(HashMap<String, String> map) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                CouponResponse coupons = GsonWrapper.fromJson(response, CouponResponse.class);
                couponData.postValue(coupons);
            }

            @Override
            public void notifyError(EErrorType typeError, String errorMessage, String data) {

                ErrorModel errorModel = new ErrorModel(typeError, errorMessage);
                isErrorCouponData.postValue(errorModel);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.COUPONS, map);
    }


    /**
     * Converts the user's points to cash, and the server's updated User is delivered through
     * completedConvert.
     */
    public void convertPointToCash() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                // Unlike the other callbacks this one uses setValue, which LiveData only allows on
                // the main thread.
                completedConvert.setValue(user);
            }

            @Override
            public void notifyError(EErrorType typeError, String errorMessage, String data) {

                ErrorModel errorModel = new ErrorModel(typeError, errorMessage);
                // Conversion errors go to the same stream as coupon errors.
                isErrorCouponData.postValue(errorModel);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // Sends null instead of a parameter map, because the conversion needs no form fields.
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.POINT_TO_CASH, null);
    }
}
