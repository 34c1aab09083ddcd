/*
 * View model that sends provider requests for an owner through one VolleyService and publishes the
 * results as LiveData. Before sending, each request method builds a new IResult and passes it to
 * the service with setResultCallback. profileProvider and changeStatus both publish a parsed User
 * to userData, removeProvider sets isDeletedProvider to true, and every failure becomes an
 * ErrorModel on isErrorLiveData. Screens observe the LiveData getters instead of receiving return
 * values.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class ProviderProfileByOwnerViewModel extends AndroidViewModel {
    private IResult mResultCallback;
    private VolleyService mVolleyService;
    private MutableLiveData<ErrorModel> isErrorLiveData = new MutableLiveData<>();
    private MutableLiveData<User> userData = new MutableLiveData<>();
    private SingleLiveEvent<Boolean> isDeletedProvider = new SingleLiveEvent<>();

    public ProviderProfileByOwnerViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback is still null at this point; each request method installs a real
        // callback before it issues a request.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<User> userData() {
        return userData;
    }

    public LiveData<Boolean> isDeletedProvider() {
        return isDeletedProvider;
    }

    /**
     * Issues a GET for one provider's profile; the reply is parsed into a User and posted to
     * userData.
     */
    public void profileProvider(String providerId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                // postValue can be called from any thread, so the reply does not have to arrive on
                // the main thread.
                userData.postValue(user);
            }

            @Override
            public void notifyError(EErrorType type, String message,String stateId) {
                // This error is built without a stateId, unlike the one in changeStatus.
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // The id is put into the OWNERS_SHOW_PROVIDERS pattern and prefixed with BASE_URL;
        // String.valueOf turns a null id into the text "null".
        mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_SHOW_PROVIDERS,
                String.valueOf(providerId)), null);

    }

    /**
     * Sends the flag as text: true becomes "1" and false becomes "0" under the key "is_online".
     */
    public void changeStatus(Boolean isOnline, String providerId) {
        HashMap<String, String> map = new HashMap<>();
        if (isOnline) {
            map.put("is_online", "1");
        } else {
            map.put("is_online", "0");
        }
        changeStatus(map, providerId);
    }

    private void changeStatus(HashMap<String, String> map, String providerId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                // The reply is a User, so a status change refreshes the same userData that
                // profileProvider feeds.
                userData.postValue(user);
            }

            @Override
            public void notifyError(EErrorType type, String message, String stateId) {
                // Keeps the stateId from the failure along with the type and message.
                ErrorModel errorModel = new ErrorModel(type, message,stateId);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_UPDATE_STATUS_FOR_PROVIDER,
                String.valueOf(providerId)), map);
    }

    /**
     * The int id is turned into text for the OWNERS_DELETE_PROVIDERS pattern; the request carries
     * no body.
     */
    public void removeProvider(int providerId) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // setValue, unlike the postValue calls elsewhere, must run on the main thread.
                isDeletedProvider.setValue(true);
            }

            @Override
            public void notifyError(EErrorType type, String message, String stateId) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.deleteDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_DELETE_PROVIDERS,
                String.valueOf(providerId)), null);
    }
}
