/*
 * Tracks the signed-in user and the login and logout state for the main screen, reading stored
 * values from SharedPreferenceManager and publishing the results as LiveData. Logout follows one
 * of two paths. When a stored owner (getEmployee) has an id different from the current user
 * (getUser), the current access token is destroyed through VolleyServiceEmployee and the returned
 * user replaces the stored one. Otherwise a logout POST is sent through VolleyService. Before each
 * request a new IResult is installed on its service. Errors from either path go to a
 * SingleLiveEvent.
 */
package sa.ixroro.winchprovider;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;
import sa.ixroro.winchprovider.Volley.VolleyServiceEmployee;

public class MainActivityViewModel extends AndroidViewModel {
    private IResult mResultCallback;
    private VolleyService mVolleyService;
    private VolleyServiceEmployee mVolleyServiceEmp;
    private MutableLiveData<User> userData = new MutableLiveData<>();
    private MutableLiveData<User> userDataProfile = new MutableLiveData<>();
    private MutableLiveData<Boolean> logout = new MutableLiveData<>();
    private MutableLiveData<Boolean> isLogin = new MutableLiveData<>();
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();

    public MainActivityViewModel(Application application) {
        super(application);
        // mResultCallback is still null at this point; each request method installs its own
        // callback with setResultCallback before sending.
        mVolleyService = new VolleyService(mResultCallback, application);
        mVolleyServiceEmp = new VolleyServiceEmployee(mResultCallback, application);
    }



    public LiveData<Boolean> onLogout() {
        return logout;
    }
    public LiveData<Boolean> isLogin() {
        return isLogin;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<User> userData() {
        return userData;
    }


    public void setUserData(User userData) {
        this.userData.postValue(userData);;
    }

    /**
     * isLogin is true only when a stored user exists. userData is posted only in that case, so
     * without a stored user it keeps whatever value it had.
     */
    public void getUserData() {
        User user = SharedPreferenceManager.getInstance().getUser(getApplication());
        if (user != null) {
            this.userData.postValue(user);
            isLogin.postValue(true);
        } else
            isLogin.postValue(false);

    }

    public void logout() {
        User owner = SharedPreferenceManager.getInstance().getEmployee(getApplication());
        User employee = SharedPreferenceManager.getInstance().getUser(getApplication());
        // The token path runs only when an owner is stored and its id differs from the current
        // user's, for example owner 5 and current user 12. With no stored owner, or with equal
        // ids, the plain logout request is sent.
        if (
                owner != null &&
                        owner.getId() != employee.getId()
        ) {
            destroyToken(SharedPreferenceManager.getInstance().getUserAccessToken(getApplication()));
        } else
            logout(null);
    }

    private void logout(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // setValue, unlike the postValue calls elsewhere, must run on the main thread.
                // Emitting true tells onLogout observers that the full logout finished.
                logout.setValue(true);
            }


            @Override
            public void notifyError(EErrorType error, String message, String detail) {

                ErrorModel errorModel = new ErrorModel(error, message);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.getLogOut(), params);
    }

    public void destroyToken(String token) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // The response body is parsed strictly as a User and stored as the current user.
                // The current access token is then overwritten with the value from
                // getEmployeeAccessToken. Posting false lets observers tell this case apart from a
                // full logout.
                User employee = GsonWrapper.fromJson(response, User.class);
                SharedPreferenceManager.getInstance().storeUser(getApplication().getApplicationContext(), employee);
                SharedPreferenceManager.getInstance().storeUserAccessToken(getApplication().getApplicationContext(), SharedPreferenceManager.getInstance().getEmployeeAccessToken(getApplication().getApplicationContext()));
                logout.postValue(false);
            }


            @Override
            public void notifyError(EErrorType error, String message, String detail) {

                ErrorModel errorModel = new ErrorModel(error, message);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyServiceEmp.setResultCallback(mResultCallback);
        // A GET request that sends the current access token as a query parameter, with a null
        // second argument.
        mVolleyServiceEmp.getDataVolley(Constant.BASE_URL + "owners/employees/destroy_owner_token?token=" + token, null);
    }
}
