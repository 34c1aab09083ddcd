/*
 * Loads the FAQ list with a GET request to the FAQS endpoint, sent without headers, and publishes
 * either the parsed list or an error through LiveData. getFaqs installs a fresh callback on the
 * shared VolleyService before each request, because the constructor hands the service a callback
 * that is still null.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.Faq;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class FaqsViewModel extends AndroidViewModel {

    private MutableLiveData<ErrorModel> isErrorLiveData = new MutableLiveData<>();
    private MutableLiveData<List<Faq>> faqs = new MutableLiveData<>();
    private IResult mResultCallback;
    private VolleyService mVolleyService;

    public FaqsViewModel(@NonNull Application application) {
        super(application);
        mVolleyService = new VolleyService(mResultCallback,application);
    }

    public LiveData<ErrorModel> onError(){
        return isErrorLiveData;
    }
    public LiveData<List<Faq>> faqs(){
        return faqs;
    }

    public void getFaqs(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // The anonymous TypeToken subclass keeps the generic List<Faq> type at runtime, so
                // Gson builds Faq elements rather than generic maps. postValue can be called from
                // any thread.
                List<Faq> faqList = GsonWrapper.fromJson(response,new TypeToken<List<Faq>>(){}.getType());
                faqs.postValue(faqList);
            }

            @Override
            public void notifyError(EErrorType errorType, String message,String error) {
                ErrorModel errorModel = new ErrorModel(errorType,message);
                // Only the error type and message reach observers; the third argument is ignored.
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL+Constant.FAQS);

    }

}
