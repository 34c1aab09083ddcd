/*
 * Fetches one page at a time of a provider's status history over Volley and exposes the growing
 * list, the latest pagination and any error as LiveData. Each getStatus call builds a fresh result
 * callback, sets it on the shared VolleyService, and picks the page number from the last
 * pagination received. On success the new page is appended to the list already held. clearData has
 * to run before loading a new query from the start; otherwise new pages keep appending to the old
 * list and the old next-page number is reused.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Owner.Model.StatusHistory;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class StatusHistoryViewModel extends AndroidViewModel {

    private IResult mResultCallback;
    private VolleyService mVolleyService;
    private MutableLiveData<ErrorModel> isErrorLiveData = new MutableLiveData<>();
    private MutableLiveData<List<StatusHistory>> statusData = new MutableLiveData<>();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData<>();
    public StatusHistoryViewModel(@NonNull Application application) {
        super(application);
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    /**
     * Resets only the page counter; the loaded list is kept, so a following getStatus still
     * appends to it.
     */
    public void clearPagination(){
        paginationData.setValue(new Pagination());
    }

    /**
     * Full reset: with statusData null, the next successful response posts its page as a fresh
     * list instead of appending.
     */
    public void clearData(){
        paginationData.setValue(new Pagination());
        statusData.setValue(null);
    }

    public LiveData<Pagination> pagination(){
        return paginationData;
    }

    public LiveData<List<StatusHistory>> statusData(){
        return statusData;
    }

    public LiveData<ErrorModel> onError(){
        return isErrorLiveData;
    }

    public void getStatus(String status, String providerId){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // The response must be a JSON object holding a "data" array and a "pagination"
                // object; it is parsed once for each, and a missing key gives null, which throws
                // on toString.
                JsonArray dataJson = GsonWrapper.fromJson(response, JsonObject.class).getAsJsonArray("data");
                String dataHistory = dataJson.toString();

                JsonObject paginationJson = GsonWrapper.fromJson(response,JsonObject.class).getAsJsonObject("pagination");
                String pagination = paginationJson.toString();

                List<StatusHistory> listData = GsonWrapper.fromJson(dataHistory,
                        new TypeToken<List<StatusHistory>>(){}.getType());

                Pagination pages = GsonWrapper.fromJson(pagination,Pagination.class);

                // Append the new page to the already loaded items
                List<StatusHistory> listValue = statusData.getValue();
                // The held list is changed in place and posted again, so observers get the same
                // list instance grown by the new page.
                if (listValue != null){
                    listValue.addAll(listData);
                    statusData.postValue(listValue);
                }else{
                    statusData.postValue(listData);
                }

                paginationData.postValue(pages);
            }

            // Only the type and message reach observers; the third argument is not kept.
            @Override
            public void notifyError(EErrorType type, String msg, String error) {
                ErrorModel model = new ErrorModel(type, msg);
                isErrorLiveData.postValue(model);
            }
        };
        // Without any pagination yet, page 1 is requested; otherwise the server's next-page value
        // is used as given.
        int next;
        if (paginationData.getValue() !=null){
            next = paginationData.getValue().getNextPage();
        }else {
            next = 1;
        }

        mVolleyService.setResultCallback(mResultCallback);
        // "all" sends no status filter; any other value is concatenated as is into the status
        // parameter, and page always comes last, for example ...&status=X&page=2.
        if (status.equals("all")){
            mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_SHOW_PROVIDER_STATUSES_HISTORY,providerId)+"&page="+next, null);
        }else {
            mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_SHOW_PROVIDER_STATUSES_HISTORY,providerId)+"&status="+status+"&page="+next, null);
        }

    }
}
