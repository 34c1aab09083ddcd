/*
 * Backs the owner's provider lists: it loads pages of providers filtered by status and category,
 * deletes a provider, and relays the category chosen in the filter spinner. Each request replaces
 * the shared IResult on the VolleyService before sending, and results reach the UI only through
 * LiveData fields. Loaded pages are appended to a single list while the stored Pagination supplies
 * the next page number; clearData and clearPagination restart paging. Category choices flow
 * through onItemFilterSelected, which selectItemFilter writes, so an activity-scoped instance can
 * carry the spinner choice to its observers.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent2;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class OwnerProvidersViewModel extends AndroidViewModel {

    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData<>();
    private MutableLiveData<List<User>> providers = new MutableLiveData<>();

    /**
     * Holds the last chosen category id, where -1 stands for all categories.
     */
    private SingleLiveEvent2<Integer> onItemFilterSelected = new SingleLiveEvent2<>();

    private SingleLiveEvent<Boolean> isDeletedProvider = new SingleLiveEvent<>();

    private IResult mResultCallback;
    private VolleyService mVolleyService;

    public OwnerProvidersViewModel(Application application) {
        super(application);
        // mResultCallback is still null here; every request method installs its own callback
        // first.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<List<User>> providers() {
        return providers;
    }

    public LiveData<Pagination> pagination() {
        return paginationData;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<Boolean>isDeletedProvider() {
        return isDeletedProvider;
    }

    /**
     * Restarts paging without dropping loaded users, so the next page is appended to them.
     */
    public void clearPagination() {
        paginationData.setValue(new Pagination());
    }

    public LiveData<Integer> onItemFilterSelected() {
        return onItemFilterSelected;
    }

    public void selectItemFilter(int id) {
        onItemFilterSelected.setValue(id);

    }

    /**
     * A null list makes the next successful load replace the list rather than append to it.
     */
    public void clearData() {
        paginationData.setValue(new Pagination());
        providers.setValue(null);
    }

    public void clearError() {
        isErrorLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    public void getProviders(String status, int category_id) {


        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String stringPost) {

                // A successful load resets any earlier error to NO_ERROR.
                clearError();

                String dataString = GsonWrapper.fromJson(stringPost, JsonObject.class).getAsJsonArray("data").toString();

                String paginationString = GsonWrapper.fromJson(stringPost, JsonObject.class).getAsJsonObject("pagination").toString();

                Type userType = new TypeToken<List<User>>() {
                }.getType();

                List<User> newUsers = GsonWrapper.fromJson(dataString, userType);

                Pagination pagination = GsonWrapper.fromJson(paginationString, Pagination.class);



                // Appends in place: 10 loaded users plus a page of 10 more leave the same list
                // holding 20, which is then posted again.
                List<User> currentOrders = providers.getValue();

                if (currentOrders != null){
                    currentOrders.addAll(newUsers);
                    providers.postValue(currentOrders);

                }else {
                    providers.postValue(newUsers);
                }
                paginationData.postValue(pagination);
            }

            @Override
            public void notifyError(EErrorType errorType, String errorMessageKey, String errorMessage) {

                ErrorModel model = new ErrorModel(errorType, errorMessageKey);
                isErrorLiveData.postValue(model);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        // Page 1 is used only before any Pagination exists; after that, the page comes from the
        // last response.
        int nextPage;
        if (paginationData.getValue() != null)
            nextPage = paginationData.getValue().getNextPage();
        else
            nextPage = 1;

        // status must not be null. "all" sends no status parameter and -1 sends no category_id, so
        // status "online" with category 3 on page 2 gives "?status=online&category_id=3&page=2",
        // while "all" with -1 on page 1 gives "?page=1".
        if (status.equals("all")) {
        if (category_id != -1)
            mVolleyService.getDataVolley(Constant.BASE_URL + Constant.OWNERS_PROVIDERS + "?category_id=" + category_id + "&page="+nextPage,
                    null);
        else
            mVolleyService.getDataVolley(Constant.BASE_URL + Constant.OWNERS_PROVIDERS+ "?page="+nextPage,
                    null);
        }else{
            if (category_id != -1)
                mVolleyService.getDataVolley(Constant.BASE_URL + Constant.OWNERS_PROVIDERS + "?status="+status +"&category_id=" + category_id + "&page="+nextPage,
                        null);
            else
                mVolleyService.getDataVolley(Constant.BASE_URL + Constant.OWNERS_PROVIDERS+ "?status="+status+"&page="+nextPage,
                        null);

        }
    }

    /**
     * Sends a delete request to the endpoint formatted with the provider id; the response body is
     * ignored, and on success only true is published.
     */
    public void removeProvider(int id) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String stringPost) {

                 // This uses setValue rather than postValue, so the callback must run on the main
                 // thread.
                 isDeletedProvider.setValue(true);

            }

            @Override
            public void notifyError(EErrorType errorType, String errorMessageKey, String errorMessage) {

                ErrorModel model = new ErrorModel(errorType, errorMessageKey);
                isErrorLiveData.postValue(model);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

            mVolleyService.deleteDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_DELETE_PROVIDERS, String.valueOf(id)),
                    null);
    }

}
