/*
 * Drives the code-entry step for several flows: account verification, phone update, password-reset
 * check, user and owner login, and adding a provider, plus resending codes. Most public methods
 * build a parameter map from cc, mobile and other inputs. A private twin then installs a new
 * IResult on the shared VolleyService and posts to a Constant endpoint. Results come back as
 * one-shot events: a parsed User on onActivated, the request map on OnCheckCodeReset, true on
 * isResend or providerAdded, and an ErrorModel on onError. Each request replaces the callback held
 * in mResultCallback and set on the service.
 */
package sa.ixroro.winchprovider.Ui.Start.ViewModel;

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

public class ReceiveCodeViewModel extends AndroidViewModel {
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    /**
     * Shared by verification, phone-update confirmation, login and owner login. An observer cannot
     * tell from the User alone which request produced it.
     */
    private SingleLiveEvent<User> userActivated = new SingleLiveEvent<>();
    /**
     * Carries back the exact map sent for the reset check, including the code, any token and
     * action "check".
     */
    private SingleLiveEvent<HashMap<String, String>> OnCheckCodeReset = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> canceled = new SingleLiveEvent<>();
    /**
     * Shared by every resend variant. Each emits true on success, whatever the response body.
     */
    private SingleLiveEvent<Boolean> resend = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> providerAdded = new SingleLiveEvent<>();

    private VolleyService mVolleyService;
    private IResult mResultCallback = null;

    public ReceiveCodeViewModel(@NonNull Application application) {
        super(application);
        // The service starts with a null callback. Each private request method sets its own
        // callback on the service first.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<User> onActivated() {
        return userActivated;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<Boolean> isCancel() {
        return canceled;
    }

    public LiveData<Boolean> isResend() {
        return resend;
    }

    public LiveData<Boolean> providerAdded() {
        return providerAdded;
    }

    public LiveData<HashMap<String, String>> OnCheckCodeReset() {
        return OnCheckCodeReset;
    }

    /**
     * The token is added only when it is non-null and non-empty. Language comes from LocaleManager
     * for the application context.
     */
    public void verification(String cc, String mobile, String code, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("mobile", mobile);
        params.put("code", code);
        if (!InputValidatorHelper.isNullOrEmpty(token))
            params.put("device_token", token);
        params.put("language", LocaleManager.getLanguage(getApplication()));
        verification(params);
    }

    public void updatePhone(String cc, String mobile, String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("mobile", mobile);
        params.put("code", code);
        confirmUpdatePhone(params);
    }

    public void resendCode(String cc, String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("mobile", mobile);
        resendCode(params);
    }

    public void resendCodeUpdatePhone(String cc, String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("mobile", mobile);
        resendCodeUpdatePhone(params);
    }

    /**
     * Sends action "check" to the RESET_PASSWORD endpoint. NewPasswordViewModel calls the same
     * endpoint with action "change_password".
     */
    public void checkCodeRestPassword(String cc, String mobile, String code, String token){
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("mobile", mobile);
        params.put("code", code);
        if (!InputValidatorHelper.isNullOrEmpty(token))
            params.put("device_token", token);
        params.put("action", "check");
        checkCodeRestPassword(params);
    }

    private void resendCodeUpdatePhone(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                resend.postValue(true);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String code) {
                ErrorModel error = new ErrorModel(eErrorType, message);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
    }

    private void confirmUpdatePhone(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                userActivated.postValue(user);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String code) {
                ErrorModel error = new ErrorModel(eErrorType, message);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
    }

    private void checkCodeRestPassword(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // Emits the request map itself rather than the response. Receivers get the same
                // map object, with cc, mobile, code and any token, and can reuse it for the next
                // request.
                OnCheckCodeReset.postValue(params);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String code) {
                ErrorModel error = new ErrorModel(eErrorType, message);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // Posted without headers, like the verification and login calls.
        mVolleyService.postDataVolleyWithoutHeader(Constant.BASE_URL + Constant.RESET_PASSWORD, params);
    }

    private void verification(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // The whole response body is parsed as a User before it is emitted.
                User user = GsonWrapper.fromJson(response, User.class);
                userActivated.postValue(user);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String code) {
                ErrorModel error = new ErrorModel(eErrorType, message);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolleyWithoutHeader(Constant.BASE_URL + Constant.VERIFICATION, params);

    }

    private void resendCode(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                resend.postValue(true);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String code) {
                ErrorModel error = new ErrorModel(eErrorType, message);
                // Like every error path here, this builds an ErrorModel from the type and message
                // and drops the code argument.
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolleyWithoutHeader(Constant.BASE_URL + Constant.RESEND_CODE, params);
    }

    /**
     * Builds the same map as verification, plus device_type "android", and posts it to LOGIN.
     */
    public void login(String cc, String mobile, String code, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("mobile", mobile);
        params.put("code", code);
        if (!InputValidatorHelper.isNullOrEmpty(token))
            params.put("device_token", token);
        params.put("device_type", "android");
        params.put("language", LocaleManager.getLanguage(getApplication()));
        login(params);
    }

    private void login(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                userActivated.postValue(user);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String code) {
                ErrorModel error = new ErrorModel(eErrorType, message);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolleyWithoutHeader(Constant.BASE_URL + Constant.LOGIN, params);
    }

    public void resendLogin(String cc, String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("mobile", mobile);
        params.put("device_type", "android");
        params.put("language", LocaleManager.getLanguage(getApplication()));
        // Shares the private resendLogin with resendLoginOwner. Only the endpoint constant passed
        // in differs.
        resendLogin(params, Constant.LOGIN_REQUEST);
    }

    /**
     * endpoint is appended to Constant.BASE_URL. Success emits true on the shared resend event.
     */
    private void resendLogin(HashMap<String, String> params, String endpoint) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                resend.postValue(true);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String code) {
                ErrorModel error = new ErrorModel(eErrorType, message);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolleyWithoutHeader(Constant.BASE_URL + endpoint, params);
    }

    /**
     * Builds the same map as login. Only the endpoint, OWNER_LOGIN, differs.
     */
    public void loginOwner(String cc, String mobile, String code, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("mobile", mobile);
        params.put("code", code);
        if (!InputValidatorHelper.isNullOrEmpty(token))
            params.put("device_token", token);
        params.put("device_type", "android");
        params.put("language", LocaleManager.getLanguage(getApplication()));
        loginOwner(params);
    }

    private void loginOwner(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                userActivated.postValue(user);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String code) {
                ErrorModel error = new ErrorModel(eErrorType, message);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolleyWithoutHeader(Constant.BASE_URL + Constant.OWNER_LOGIN, params);
    }

    public void resendLoginOwner(String cc, String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("mobile", mobile);
        params.put("device_type", "android");
        params.put("language", LocaleManager.getLanguage(getApplication()));
        // Sends the same map as resendLogin, but to OWNER_LOGIN_REQUEST.
        resendLogin(params, Constant.OWNER_LOGIN_REQUEST);
    }

    /**
     * Sends only cc, mobile and code, with no token, device type or language, unlike the login
     * calls.
     */
    public void confirmAddProvider(String cc, String mobile, String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("mobile", mobile);
        params.put("code", code);
        confirmAddProvider(params);
    }

    private void confirmAddProvider(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                providerAdded.postValue(true);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String code) {
                ErrorModel error = new ErrorModel(eErrorType, message);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // Uses postDataVolley rather than the header-less variant used by the login and
        // verification calls.
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.OWNER_CONFIRM_ADD_PROVIDER, params);
    }

    public void resendCodeToAddProvider(String cc, String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("mobile", mobile);
        resendCodeToAddProvider(params);
    }

    /**
     * Posts to OWNER_ADD_PROVIDER with postDataVolley. Success emits true on the shared resend
     * event, the same one the login resends use.
     */
    private void resendCodeToAddProvider(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                resend.postValue(true);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String code) {
                ErrorModel error = new ErrorModel(eErrorType, message);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.OWNER_ADD_PROVIDER, params);
    }


}
