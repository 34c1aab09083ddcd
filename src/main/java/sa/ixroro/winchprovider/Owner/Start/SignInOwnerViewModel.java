/*
 * Sends the owner's phone sign-in as a form request without a header and reports the outcome
 * through two LiveData streams: a parsed User on success or an ErrorModel on failure. The fragment
 * observes onLogin and onError before it calls login, and each login call installs a fresh
 * callback on the shared VolleyService before sending.
 */
package sa.ixroro.winchprovider.Owner.Start;

import android.app.Application;

import androidx.annotation.NonNull;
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

public class SignInOwnerViewModel extends AndroidViewModel {

    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<User> userLogin = new SingleLiveEvent<>();

    private IResult mResultCallback;
    private VolleyService mVolleyService;

    public SignInOwnerViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback is still null here; each login call sets the real callback with
        // setResultCallback.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<User> onLogin() {
        return userLogin;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public void login(String code, String mobile, String apiToken, String deviceToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", code);
        params.put("mobile", mobile);
        // device_token is added only when the helper reports it non-empty; the other fields are
        // always sent.
        if (!InputValidatorHelper.isNullOrEmpty(deviceToken))
            params.put("device_token", deviceToken);
        params.put("device_type", "android");
        params.put("language", LocaleManager.getLanguage(getApplication()));
        login(params);
    }

    private void login(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                // postValue can be called from any thread and delivers on the main thread, so this
                // callback works whichever thread it runs on.
                userLogin.postValue(user);
            }

            @Override
            public void notifyError(EErrorType errorType, String errorMessage, String errorCode) {
                // The error code is not kept; only the type and message reach the observer.
                ErrorModel errorModel = new ErrorModel(errorType, errorMessage);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolleyWithoutHeader(Constant.BASE_URL + Constant.OWNER_LOGIN_REQUEST, params);
    }

}
