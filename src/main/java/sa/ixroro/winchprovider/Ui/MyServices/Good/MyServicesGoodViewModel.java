/*
 * Sends the user's can_provide_workers answer to the profile-update endpoint and publishes the
 * parsed User through OnUpdate as a one-time event. Failures go to onError as an ErrorModel.
 */
package sa.ixroro.winchprovider.Ui.MyServices.Good;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class MyServicesGoodViewModel extends AndroidViewModel {

    private IResult mResultCallback ;
    private VolleyService mVolleyService ;

    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();

    private MutableLiveData<ServiceModel> servicesData = new MutableLiveData<>();

    private SingleLiveEvent<User> OnUpdate = new SingleLiveEvent<>();


    public MyServicesGoodViewModel(@NonNull Application application) {
        super(application);
            // The callback is null at construction. setAnswerGood installs the real one before
            // each request.
            mVolleyService = new VolleyService(mResultCallback,application);
    }

    public LiveData<User> OnUpdate() {
        return OnUpdate;
    }

    public  LiveData<ErrorModel> onError(){
        return  isErrorLiveData;
    }


    public void setAnswerGood(Integer answer) {

        HashMap<String, String> params = new HashMap<>();
        // The answer is sent as text, so 1 becomes "1". A null Integer would become "null".
        params.put("can_provide_workers", answer+"");

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

               User user = GsonWrapper.fromJson(response, User.class);
                // SingleLiveEvent delivers the updated user once, so a returning observer does not
                // react to an old save again.
                OnUpdate.postValue(user);
            }

            @Override
            public void notifyError(EErrorType errorType, String errorMessage, String statusCode) {
                ErrorModel error = new ErrorModel(errorType, errorMessage);
                isErrorLiveData.postValue(error);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.getUpdateProfile(), params);

    }
}
