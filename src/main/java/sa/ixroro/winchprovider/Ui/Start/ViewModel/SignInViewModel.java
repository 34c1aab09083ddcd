/*
 * Sends a phone-number login request to the server and reports the result through two LiveData
 * streams. The public login builds the form fields, and the private overload installs a new
 * callback on the shared VolleyService and then posts. On success the response JSON is parsed into
 * a User and posted to onLogin. On failure the error type and image URL are wrapped in an
 * ErrorModel and posted to onError.
 */
package sa.ixroro.winchprovider.Ui.Start.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.HashMap;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class SignInViewModel extends AndroidViewModel {
    /**
     * One service instance handles every request from this view model, and each request swaps in
     * its own callback.
     */
    private VolleyService mVolleyService;
    private IResult mResultCallback;

    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<User> userLogin = new SingleLiveEvent<>();

    public SignInViewModel(Application app) {
        super(app);
        // mResultCallback is still null here; the callback that is actually used is installed by
        // login(map) just before each request.
        mVolleyService = new VolleyService(mResultCallback, app);
    }

    /**
     * The stream is returned as LiveData so that observers can read results but cannot post their
     * own.
     */
    public LiveData<User> onLogin() {
        return userLogin;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public void login(String countryCode, String mobileNo, String countryCodeId, String deviceId) {

        HashMap<String, String> map = new HashMap<>();

        map.put("cc", countryCode);
        map.put("mobile", mobileNo);
        // When deviceId is null or empty, the device_token key is left out of the request instead
        // of being sent with a blank value.
        if (!InputValidatorHelper.isNullOrEmpty(deviceId)) {
            map.put("device_token", deviceId);
        }
        map.put("device_type", "android");
        map.put("language", LocaleManager.getLanguage(getApplication()));

        login(map);
    }

    private void login(HashMap<String, String> map) {
        // The callback captures this view model's LiveData fields; postValue can be called from
        // any thread that delivers the response.
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(final String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                userLogin.postValue(user);
            }

            @Override
            public void notifyError(EErrorType errorMessageId, String modelImageUrl, String pid) {
                ErrorModel errorModel = new ErrorModel(errorMessageId, modelImageUrl);
                isErrorLiveData.postValue(errorModel);
            }

        };
        // The callback must be set before the post, or the response would reach the previous
        // callback.
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolleyWithoutHeader(Constant.BASE_URL + Constant.LOGIN_REQUEST, map);
    }
}
