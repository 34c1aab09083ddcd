/*
 * Loads ratings page by page. getRates picks the endpoint and query from the type, reads the next
 * page from paginationData, then appends the parsed "data" rows to rates and replaces the
 * pagination with the reply's. A single VolleyService serves every call, and its callback is
 * replaced on each request. clearPagination resets only the paging, so the rows of an earlier
 * query stay in rates unless the observer handles them.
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
import sa.ixroro.winchprovider.Model.Rate;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class UserRatingViewModel extends AndroidViewModel {

    private IResult mResultCallback;
    private VolleyService mVolleyService;

    private MutableLiveData<ErrorModel> isErrorLiveData = new MutableLiveData<>();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData<>();
    private MutableLiveData<List<Rate>> rates = new MutableLiveData<>();

    public UserRatingViewModel( @NonNull Application application) {
        super(application);
        // The callback is still unassigned here; getRates installs one before each request.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    /**
     * Resets paging only; the rows already held stay, and the next reply is appended to them.
     */
    public void clearPagination() {
        paginationData.setValue(new Pagination());
    }

    public LiveData<List<Rate>> rates() {
        return rates;
    }

    public LiveData<Pagination> pagination() {
        return paginationData;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    /**
     * The type picks the query: "user" sends user_id to USER_RATES, "owner" reads OWNER_RATES with
     * no id, "isOwnerSeeProvider" adds provider_id to OWNER_RATES, and any other value sends
     * provider_id to the getRates endpoint. id is ignored for "owner".
     */
    public void getRates(String type, String id) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                String rates = GsonWrapper.fromJson(result, JsonObject.class).getAsJsonArray("data").toString();
                String pagination = GsonWrapper.fromJson(result, JsonObject.class).getAsJsonObject("pagination").toString();
                List<Rate> rateListNext = GsonWrapper.fromJson(rates
                        , new TypeToken<List<Rate>>() {
                        }.getType());
                Pagination paginationNex = GsonWrapper.fromJson(pagination, Pagination.class);
                // Extends the list instance already held and posts it again, so observers see
                // every page loaded so far.
                List<Rate> rateList = UserRatingViewModel.this.rates.getValue();
                if (rateList != null) {
                    rateList.addAll(rateListNext);
                    UserRatingViewModel.this.rates.postValue(rateList);
                } else
                    UserRatingViewModel.this.rates.postValue(rateListNext);
                paginationData.postValue(paginationNex);
            }

            @Override
            public void notifyError(EErrorType errorType, String message, String details) {
                ErrorModel errorModel = new ErrorModel(errorType, message);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        // Page 1 before any pagination exists, otherwise the next page from the last reply.
        int page = 1;
        if (paginationData.getValue() != null) {
            page = paginationData.getValue().getNextPage();
        }
        if (type.equals("user")) {
            mVolleyService.getDataVolley(Constant.BASE_URL + Constant.USER_RATES + "?user_id=" + id + "&page=" + page, null);
        } else if (type.equals("owner")) {
            mVolleyService.getDataVolley(Constant.BASE_URL + Constant.OWNER_RATES + "?page=" + page, null);
        } else if (type.equals("isOwnerSeeProvider")) {
            mVolleyService.getDataVolley(Constant.BASE_URL + Constant.OWNER_RATES + "?page=" + page + "&provider_id=" + id, null);
        } else {
            mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getRates() + "?provider_id=" + id + "&page=" + page, null);
        }
    }
}
