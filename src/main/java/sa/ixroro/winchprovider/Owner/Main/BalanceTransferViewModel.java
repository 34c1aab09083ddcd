/*
 * Sends a balance transfer request and reports the outcome as two event streams for the screen to
 * observe. The public transfer method packs the phone, a fixed user type and the amount into form
 * parameters. A fresh result callback is then attached to the shared Volley service before each
 * post, and that callback posts true to the success stream or an error model to the error stream.
 */
package sa.ixroro.winchprovider.Owner.Main;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.HashMap;

import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class BalanceTransferViewModel extends AndroidViewModel {

    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> success = new SingleLiveEvent<>();

    private IResult mResultCallback;
    private VolleyService mVolleyService;

    public BalanceTransferViewModel(Application application) {
        super(application);
        // mResultCallback is still null here. The real callback is set through setResultCallback
        // in transfer before each request.
        mVolleyService = new VolleyService(mResultCallback, application);

    }


    public LiveData<Boolean> onSuccess() {
        return success;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public void transfer(String phone, String amount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_mobile", phone);
        // The user type is always sent as "user", whoever the recipient is.
        params.put("user_type", "user");
        params.put("amount", amount);

        transfer(params);
    }

    private void transfer(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // postValue can be called from any thread, unlike setValue, which must run on the
                // main thread.
                success.postValue(true);
            }

            @Override
            public void notifyError(EErrorType errorType, String error, String code) {
                // The error code argument is dropped; only the type and message reach the screen.
                ErrorModel errorModel = new ErrorModel(errorType, error);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.BALANCE_TRANSFER, params);
    }
}
