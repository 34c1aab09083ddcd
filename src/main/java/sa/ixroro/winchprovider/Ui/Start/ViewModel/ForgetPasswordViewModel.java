/*
 * Sends the country code and mobile number to the forget-password endpoint without headers, and
 * reports the outcome through two one-shot events. On success sendCode emits true and the response
 * body is ignored. On failure onError emits an ErrorModel built from the error type and message.
 * The VolleyService is created once with a null callback, and each request installs a fresh
 * IResult on it before posting.
 */
package sa.ixroro.winchprovider.Ui.Start.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.HashMap;

import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class ForgetPasswordViewModel extends AndroidViewModel {
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> sendCode = new SingleLiveEvent<>();

    private VolleyService mVolleyService;
    /**
     * Starts null and is replaced by every forgetPassword call. The service constructor therefore
     * receives null.
     */
    private IResult mResultCallback = null;

    public ForgetPasswordViewModel(@NonNull Application application) {
        super(application);
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<Boolean> sendCode() {
        return sendCode;
    }

    public void forgetPassword(String cc, String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("mobile", mobile);
        forgetPassword(params);
    }

    private void forgetPassword(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                sendCode.postValue(true);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String message, String code) {
                ErrorModel error = new ErrorModel(eErrorType, message);
                // postValue lets the callback deliver from any thread. The error code argument is
                // not kept.
                isErrorLiveData.postValue(error);
            }
        };
        // The callback must be set before the post, because the service was built with null.
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolleyWithoutHeader(Constant.BASE_URL + Constant.FORGET_PASSWORD, params);

    }
}
