/*
 * Drives the splash screen's startup load: getAppConfigs fetches the app configuration with a
 * header-less GET. It stores the raw response text through SharedPreferenceManager and signals
 * dataDone with true, or with false on any error. The callback is installed on the VolleyService
 * right before the request, replacing the null one passed to its constructor.
 */
package sa.ixroro.winchprovider.Ui.Start.ViewModel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class SplashViewModel extends AndroidViewModel {
    private MutableLiveData<Boolean> dataDone;
    private MutableLiveData<Boolean> fireBaseDone;

    private IResult mResultCallback;
    private VolleyService mVolleyService;



    public SplashViewModel(Application application) {
        super(application);
        dataDone = new MutableLiveData<>();
        fireBaseDone = new MutableLiveData<>();

        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<Boolean> onDoneData() {
        return dataDone;
    }


    public LiveData<Boolean> onFireBaseDone() {
        return fireBaseDone;
    }

    public void getAppConfigs() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // Configs are stored before dataDone is posted, so observers reacting to true can
                // read them.
                SharedPreferenceManager.getInstance().storeConfigs(getApplication(), response);
                dataDone.postValue(true);

            }

            @Override
            public void notifyError(EErrorType eErrorType, String error, String typeAPI) {
                // Errors post false instead of an error model; the message and the endpoint type
                // are only logged.
                dataDone.postValue(false);
                Log.d("message",error);
                Log.d("string",typeAPI);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        Log.d("fffff", Constant.BASE_URL + Constant.CONFIGS);

        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.CONFIGS);

    }


}
