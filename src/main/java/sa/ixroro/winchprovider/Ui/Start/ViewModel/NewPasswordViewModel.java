/*
 * Submits a new password to the reset-password endpoint. On success the response is parsed into a
 * User and delivered through onSuccess; on failure an ErrorModel is delivered through onError. The
 * caller's params map is extended in place rather than copied. The VolleyService is shared, and
 * its callback is replaced before each post.
 */
package sa.ixroro.winchprovider.Ui.Start.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.HashMap;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class NewPasswordViewModel extends AndroidViewModel {
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<User> onSuccess = new SingleLiveEvent<>();

    private VolleyService mVolleyService;
    private IResult mResultCallback = null;

    public NewPasswordViewModel(@NonNull Application application) {
        super(application);
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<User> onSuccess() {
        return onSuccess;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    /**
     * params must be mutable, and any existing "action", "password" or "device_token" entries are
     * overwritten. For example, a map holding cc, mobile, code and action "check" leaves with
     * action "change_password" and one more entry, password.
     */
    public void resetPassword(HashMap<String, String> params, String newPassword, String token) {
        params.put("action", "change_password");
        params.put("password", newPassword);
        // A null or empty token is skipped. Any device_token already in the map then stays as it
        // was.
        if (!InputValidatorHelper.isNullOrEmpty(token))
            params.put("device_token", token);
        resetPassword(params);
    }

    private void resetPassword(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // The whole response body is parsed as a User with GsonWrapper.
                User user = GsonWrapper.fromJson(response, User.class);
                onSuccess.postValue(user);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String code) {
                ErrorModel error = new ErrorModel(eErrorType, message);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolleyWithoutHeader(Constant.BASE_URL + Constant.RESET_PASSWORD, params);

    }

}
