/*
 * Fetches content pages and sends account verification requests through one VolleyService,
 * publishing the results as LiveData. Before each request, a new IResult is installed on the
 * service. Page replies are parsed into PageModel and posted to page(), and page errors go to
 * onError(). Every verification outcome, success or failure, goes to onSendVerification as an
 * ErrorModel, with NO_ERROR marking success.
 */
package sa.ixroro.winchprovider;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import sa.ixroro.winchprovider.Model.Response.PageModel;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class TermsViewModel  extends AndroidViewModel {

    private IResult mResultCallback;
    private VolleyService mVolleyService;
    private MutableLiveData<ErrorModel> isErrorLiveData = new MutableLiveData<>();
    private MutableLiveData<PageModel> page = new MutableLiveData<>();
    private MutableLiveData<ErrorModel> onSendVerification = new MutableLiveData<>();


    public TermsViewModel(Application application) {
        super(application);
        // mResultCallback is null at construction; each request sets its own callback before
        // sending.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<ErrorModel> onSendVerification() {
        return onSendVerification;
    }
    public LiveData<PageModel> page() {
        return page;
    }

    public void sendVerification() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // Success is reported as an ErrorModel of type NO_ERROR with an empty message, so
                // observers read a single stream for both outcomes.
                ErrorModel e = new ErrorModel(EErrorType.NO_ERROR, "");
                onSendVerification.postValue(e);
            }


            @Override
            public void notifyError(EErrorType error, String message, String detail) {
                ErrorModel e = new ErrorModel(error, message);
                onSendVerification.postValue(e);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // A POST with no parameters.
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.REQUEST_ACCOUNT_VERIFY, null);
    }

  public void getPage(String path) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // Uses the strict fromJson, so a malformed body throws here instead of yielding
                // null as safeFromJson would.
                PageModel pageModel = GsonWrapper.fromJson(response, PageModel.class);
                page.postValue(pageModel);
            }


            @Override
            public void notifyError(EErrorType error, String message, String detail) {
                ErrorModel e = new ErrorModel(error, message);
                isErrorLiveData.postValue(e);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // path is appended to BASE_URL, for example Constant.TERMS_AND_CONDITIONS when called from
        // TermsFragment, and the request uses the service's without-header variant.
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + path);
    }
}
