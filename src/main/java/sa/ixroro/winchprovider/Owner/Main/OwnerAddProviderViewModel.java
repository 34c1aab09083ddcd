/*
 * Posts a provider's country code and mobile number to the owner add-provider endpoint and turns
 * the reply into events. Success parses the body into a User, and failure becomes an ErrorModel
 * holding the error type and message. The fragment observes both through read-only LiveData views,
 * and every call to addServiceProvider installs a fresh result callback before posting.
 */
package sa.ixroro.winchprovider.Owner.Main;

import android.app.Application;

import androidx.annotation.NonNull;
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

public class OwnerAddProviderViewModel extends AndroidViewModel {
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<User> onProviderAdded = new SingleLiveEvent<>();
    /**
     * Still null when handed to the VolleyService constructor; the real callback is set on the
     * service inside addServiceProvider.
     */
    private IResult mResultCallback;
    private VolleyService mVolleyService;

    public OwnerAddProviderViewModel(@NonNull Application application) {
        super(application);
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<ErrorModel> onError() {
        return this.isErrorLiveData;
    }

    public LiveData<User> onProviderAdded() {
        return this.onProviderAdded;
    }

    public void addServiceProvider(String cc, String mobile) {
        HashMap<String, String> dataSend = new HashMap<>();
        dataSend.put("cc", cc);
        dataSend.put("mobile", mobile);

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // The whole response body is parsed as a User; that object is what the fragment's
                // success observer receives.
                User user = GsonWrapper.fromJson(response, User.class);
                // postValue works from any thread, so delivery to the observers does not depend on
                // which thread the callback runs on.
                onProviderAdded.postValue(user);
            }

            @Override
            public void notifyError(EErrorType type, String errorMessage, String errorBody) {
                // Only the type and message are kept; the error body is dropped.
                ErrorModel errorModel = new ErrorModel(type, errorMessage);
                isErrorLiveData.postValue(errorModel);
            }
        };
        // Setting the callback before posting ensures the reply to this request reaches this
        // call's callback.
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.OWNER_ADD_PROVIDER, dataSend);
    }
}
