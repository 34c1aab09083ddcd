/*
 * Loads revenue records page by page from the revenue endpoint, filtered by a date mode and
 * optionally by category or provider. Each call reads the next page number from paginationData and
 * sends a GET. On reply it parses the "data" array and the "pagination" object, appends the rows
 * to the list already held and replaces the pagination. clearData restarts a query from an empty
 * list, while clearPagination resets only the paging. Failures arrive as ErrorModel on onError.
 */
package sa.ixroro.winchprovider.Ui.Profile.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.Revenue;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class TotalRevenueViewModel extends AndroidViewModel {

    private IResult mResultCallback;
    private VolleyService mVolleyService;

    private MutableLiveData<ErrorModel> isErrorLiveData = new MutableLiveData<>();
    private MutableLiveData<List<Revenue>> revenueData = new MutableLiveData<>();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData<>();

    public TotalRevenueViewModel( @NonNull Application application) {
        super(application);
        // The callback is still unassigned here; each request installs its own callback before
        // sending.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    /**
     * Resets paging only; the rows already held stay, and the next reply is appended to them.
     */
    public void clearPagination() {
        paginationData.setValue(new Pagination());
    }

    /**
     * Resets paging and drops the list, so the next successful reply becomes the whole list.
     */
    public void clearData() {
        paginationData.setValue(new Pagination());
        revenueData.setValue(null);
    }

    public LiveData<Pagination> pagination() {
        return paginationData;
    }

    public LiveData<List<Revenue>> revenueData() {
        return revenueData;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    /**
     * Appends the range to the date mode, e.g. by "custom" becomes "custom&from=<start>&to=<end>"
     * with both dates reformatted by Utils.changeFormatDate. That string then follows "?date=" in
     * the URL. The result contains "&from=", so it never equals "all".
     */
    public void getRevenue(String by, String startDate, String endDate, int categoryId) {
        by = by + "&from=" + Utils.changeFormatDate(startDate) + "&to=" + Utils.changeFormatDate(endDate);
        getRevenue(by, categoryId);
    }

    /**
     * A categoryId of -1 means no category filter.
     */
    public void getRevenue(String by, int categoryId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                String revenues = GsonWrapper.fromJson(result, JsonObject.class).getAsJsonArray("data").toString();
                String pagination = GsonWrapper.fromJson(result, JsonObject.class).getAsJsonObject("pagination").toString();
                List<Revenue> revenueListNext = GsonWrapper.fromJson(revenues
                        , new TypeToken<List<Revenue>>() {
                        }.getType());
                Pagination paginationNex = GsonWrapper.fromJson(pagination, Pagination.class);
                // Adds the new page to the list instance already held and posts it again, so
                // observers see every page loaded so far.
                List<Revenue> list = revenueData.getValue();
                if (list != null) {
                    list.addAll(revenueListNext);
                    revenueData.postValue(list);
                } else
                    revenueData.postValue(revenueListNext);
                paginationData.postValue(paginationNex);
            }

            @Override
            public void notifyError(EErrorType requestType, String result, String title) {
                ErrorModel errorModel = new ErrorModel(requestType, result);
                isErrorLiveData.postValue(errorModel);
            }
        };

        // Page 1 before any pagination exists, otherwise the next page reported by the last reply
        // or reset by clear.
        int page = 1;
        if (paginationData.getValue() != null) {
            page = paginationData.getValue().getNextPage();
        }
        mVolleyService.setResultCallback(mResultCallback);
        // "all" sends no date parameter. Any other value is placed after date= exactly as given,
        // without encoding.
        if (by.equals("all")) {
            if (categoryId != -1)
                mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getRevenue() + "?page=" + page + "&category_id=" + categoryId
                        , null);
            else
                mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getRevenue() + "?page=" + page
                        , null);

        } else {
            if (categoryId != -1)
                mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getRevenue() + "?date=" + by + "&page=" + page + "&category_id=" + categoryId
                        , null);
            else
                mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getRevenue() + "?date=" + by + "&page=" + page
                        , null);

        }
    }

    /**
     * Same range expansion as getRevenue, so the result always takes the date= branch of the
     * overload.
     */
    public void getRevenueProvider(String by, String startDate, String endDate, String providerId) {
        by = by + "&from=" + Utils.changeFormatDate(startDate) + "&to=" + Utils.changeFormatDate(endDate);
        getRevenueProvider(by, providerId);
    }

    /**
     * Same paging and appending as getRevenue, but it always filters by provider_id and has no
     * category option.
     */
    public void getRevenueProvider(String by, String providerId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                String revenues = GsonWrapper.fromJson(result, JsonObject.class).getAsJsonArray("data").toString();
                String pagination = GsonWrapper.fromJson(result, JsonObject.class).getAsJsonObject("pagination").toString();
                List<Revenue> revenueListNext = GsonWrapper.fromJson(revenues
                        , new TypeToken<List<Revenue>>() {
                        }.getType());
                Pagination paginationNex = GsonWrapper.fromJson(pagination, Pagination.class);
                List<Revenue> list = revenueData.getValue();
                if (list != null) {
                    list.addAll(revenueListNext);
                    revenueData.postValue(list);
                } else
                    revenueData.postValue(revenueListNext);
                paginationData.postValue(paginationNex);
            }

            @Override
            public void notifyError(EErrorType requestType, String result, String title) {
                ErrorModel errorModel = new ErrorModel(requestType, result);
                isErrorLiveData.postValue(errorModel);
            }
        };

        int page = 1;
        if (paginationData.getValue() != null) {
            page = paginationData.getValue().getNextPage();
        }
        mVolleyService.setResultCallback(mResultCallback);
        if (by.equals("all")) {
            mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getRevenue() + "?page=" + page + "&provider_id=" + providerId
                    , null);
        } else {
            mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getRevenue() + "?date=" + by + "&provider_id=" + providerId + "&page=" + page
                    , null);
        }


    }

}
