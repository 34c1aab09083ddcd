/*
 * Fetches wallet report pages from the server with Volley, parses each response into report rows
 * and page state, and exposes them, with errors, as LiveData for the list fragment. Both fetch
 * methods read the next page number from the current page state, build the query, and append each
 * successful page to the list already held. The provider variant differs only in adding
 * provider_id to the query. clearData resets the list and the page state and raises a generation
 * counter that stale success callbacks check before touching either.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.WalletReportModel;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

/**
 * One VolleyService serves every request. Each call installs a new callback on it, and the service
 * hands each response to the callback installed when its request was sent. Responses from before
 * the last clearData are ignored.
 */
public class WalletReportViewModel extends AndroidViewModel {
    private MutableLiveData<ErrorModel> isErrorLiveData = new MutableLiveData<>();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData<>();

    private MutableLiveData<List<WalletReportModel>> walletReport = new MutableLiveData<>();

    private IResult mResultCallback;
    private VolleyService mVolleyService;
    /**
     * Raised by clearData; each callback keeps the value from when it was made and drops a success
     * whose value no longer matches. Errors are posted whatever the generation.
     */
    private volatile int mGeneration;

    public WalletReportViewModel(Application application) {
        super(application);
        // mResultCallback is still null here; each fetch installs its own callback with
        // setResultCallback before it sends.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<List<WalletReportModel>> walletReport() {
        return walletReport;
    }

    public LiveData<Pagination> pagination() {
        return paginationData;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public void clearPagination() {
        // Resets the page state only; the accumulated list is kept.
        paginationData.setValue(new Pagination());
    }

    public void clearData() {
        mGeneration++;
        paginationData.setValue(new Pagination());
        // Null makes the next successful page start a new list rather than append; the fragment
        // ignores the null emission itself.
        walletReport.setValue(null);
    }

    public void clearError() {
        // Called on every success, so any earlier error is replaced by a NO_ERROR model.
        isErrorLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    public void getWalletReport(String type, String filter, String from, String to) {
        // Example: filter "custom" becomes "custom&from=A&to=B", with each date reformatted by
        // Utils.changeFormatDate; because it is not "all", the base method sends it after &date=.
        filter += "&from=" + Utils.changeFormatDate(from) + "&to=" + Utils.changeFormatDate(to);
        getWalletReport(type, filter);
    }

    public void getWalletReport(String type, String filter) {
        final int generation = mGeneration;
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                if (generation != mGeneration)
                    return;
                clearError();
                // The response must hold a "data" array and a "pagination" object; the chained
                // calls dereference both, so a response missing either throws here.
                String data = GsonWrapper.fromJson(response, JsonObject.class)
                        .getAsJsonArray("data").toString();
                String pagination = GsonWrapper.fromJson(response, JsonObject.class)
                        .getAsJsonObject("pagination").toString();
                List<WalletReportModel> walletReportModels = GsonWrapper.fromJson(data, new TypeToken<List<WalletReportModel>>() {
                }.getType());
                Pagination paginationModel = GsonWrapper.fromJson(pagination, Pagination.class);
                // Appends in place to the list already held and posts that same list again, so
                // pages accumulate until clearData sets it to null.
                List<WalletReportModel> mWalletReport = walletReport.getValue();
                if (mWalletReport != null) {
                    mWalletReport.addAll(walletReportModels);
                    walletReport.postValue(mWalletReport);
                } else {
                    walletReport.postValue(walletReportModels);
                }
                // Posted after the list; the fragment's observer treats it as the end of loading
                // and as the source of the next page number.
                paginationData.postValue(paginationModel);
            }

            @Override
            public void notifyError(EErrorType type, String message, String requestId) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // Page 1 is used only while no page state exists yet; after that the number comes from the
        // last page state, either the server's or a fresh one from clearPagination or clearData.
        int nextPage = 1;
        if (paginationData.getValue() != null)
            nextPage = paginationData.getValue().getNextPage();
        // Example: type "up", filter "all" and next page 2 give the report path followed by
        // ?page=2&type_key=up; type "all" leaves out type_key, and any filter other than "all"
        // adds &date= and the filter.
        String url = Constant.BASE_URL + Constant.getWalletReport() + "?page=" + nextPage;
        // type and filter must not be null, since equals is called on each.
        if (!type.equals("all"))
            url += "&type_key=" + type;
        if (filter.equals("all"))
            mVolleyService.getDataVolley(url, null);
        else
            mVolleyService.getDataVolley(url + "&date=" + filter, null);
    }

    public void getWalletReportProvider(String type, String filter, String from, String to, String providerId) {
        filter += "&from=" + Utils.changeFormatDate(from) + "&to=" + Utils.changeFormatDate(to);
        getWalletReportProvider(type, filter, providerId);
    }

    /**
     * Same flow as getWalletReport, with its own generation check and callback; only the URL
     * differs.
     */
    public void getWalletReportProvider(String type, String filter, String providerId) {
        final int generation = mGeneration;
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                if (generation != mGeneration)
                    return;
                clearError();
                String data = GsonWrapper.fromJson(response, JsonObject.class)
                        .getAsJsonArray("data").toString();
                String pagination = GsonWrapper.fromJson(response, JsonObject.class)
                        .getAsJsonObject("pagination").toString();
                List<WalletReportModel> walletReportModels = GsonWrapper.fromJson(data, new TypeToken<List<WalletReportModel>>() {
                }.getType());
                Pagination paginationModel = GsonWrapper.fromJson(pagination, Pagination.class);
                List<WalletReportModel> mWalletReport = walletReport.getValue();
                if (mWalletReport != null) {
                    mWalletReport.addAll(walletReportModels);
                    walletReport.postValue(mWalletReport);
                } else {
                    walletReport.postValue(walletReportModels);
                }
                paginationData.postValue(paginationModel);
            }

            @Override
            public void notifyError(EErrorType type, String message, String requestId) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        int nextPage = 1;
        if (paginationData.getValue() != null)
            nextPage = paginationData.getValue().getNextPage();
        // provider_id follows the page number, e.g. ?page=2&provider_id=ID&type_key=down, with
        // type and date parts added as in getWalletReport.
        String url = Constant.BASE_URL + Constant.getWalletReport() + "?page=" + nextPage + "&provider_id=" + providerId;
        if (!type.equals("all"))
            url += "&type_key=" + type;
        if (filter.equals("all"))
            mVolleyService.getDataVolley(url, null);
        else
            mVolleyService.getDataVolley(url + "&date=" + filter, null);
    }
}
