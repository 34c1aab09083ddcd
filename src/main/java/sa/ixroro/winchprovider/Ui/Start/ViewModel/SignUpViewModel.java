/*
 * Starts sign-up by posting the country code and mobile number to the login-request endpoint and
 * reporting the outcome as one-off events. The public register builds the form map. The private
 * overload installs a callback on the shared VolleyService and sends the POST without headers. A
 * success response is parsed into a User and posted to onRegister, and any failure is wrapped in
 * an ErrorModel and posted to onError.
 */
package sa.ixroro.winchprovider.Ui.Start.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.HashMap;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class SignUpViewModel extends AndroidViewModel {
    private VolleyService mVolleyService;
    private IResult mResultCallback;
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<User> userRegister = new SingleLiveEvent<>();

    public SignUpViewModel(Application application) {
        super(application);
        // The callback is still null here; register sets the real one before each request.
        mVolleyService = new VolleyService(mResultCallback, application);
    }


    public LiveData<User> onRegister() {
        return userRegister;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public void register(String countryCode, String mobileNumber, String deviceFirebaseToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cc", countryCode);
        params.put("mobile", mobileNumber);

        register(params);
    }

    private void register(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                userRegister.postValue(user);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String error, String typeAPI) {
                ErrorModel errorModel = new ErrorModel(eErrorType, error);
                isErrorLiveData.postValue(errorModel);

            }

        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolleyWithoutHeader(Constant.BASE_URL + Constant.LOGIN_REQUEST, params);
    }
}
