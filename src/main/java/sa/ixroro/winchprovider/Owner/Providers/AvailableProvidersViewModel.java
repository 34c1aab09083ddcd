/*
 * Loads, page by page, the providers available for one order and assigns that order to a chosen
 * provider, publishing every outcome through LiveData. Each request builds a fresh IResult and
 * installs it on the shared VolleyService with setResultCallback before sending. Provider pages
 * are appended to one list, and the last stored Pagination decides which page is requested next;
 * clearData resets both so loading starts over. Both requests report failures to one error stream,
 * and a successful provider load resets that stream to NO_ERROR.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class AvailableProvidersViewModel extends AndroidViewModel {

    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData<>();
    private MutableLiveData<List<User>> providers = new MutableLiveData<>();

    private SingleLiveEvent<OrderDetails> isAssignedOrder = new SingleLiveEvent<>();

    private IResult mResultCallback;
    private VolleyService mVolleyService;

    public AvailableProvidersViewModel(Application application) {
        super(application);
        // mResultCallback is still null here; each request method sets its own callback on the
        // service before sending.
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

    public LiveData<OrderDetails>isAssignedOrder() {
        return isAssignedOrder;
    }

    /**
     * Resets only paging and keeps the loaded providers, so later pages still append to the
     * current list.
     */
    public void clearPagination() {
        paginationData.setValue(new Pagination());
    }

    /**
     * A null list makes the next successful load replace the list instead of appending to it.
     */
    public void clearData() {
        paginationData.setValue(new Pagination());
        providers.setValue(null);
    }

    public void clearError() {
        isErrorLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    public void getProviders(String order_id) {


        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String stringPost) {

                // A success clears any earlier error so observers stop showing it.
                clearError();

                // The body is parsed once per field and must hold a "data" array and a
                // "pagination" object; if either is missing, the getter returns null and the
                // toString call throws.
                String dataString = GsonWrapper.fromJson(stringPost, JsonObject.class).getAsJsonArray("data").toString();

                String paginationString = GsonWrapper.fromJson(stringPost, JsonObject.class).getAsJsonObject("pagination").toString();

                Type userType = new TypeToken<List<User>>() {
                }.getType();

                List<User> newUsers = GsonWrapper.fromJson(dataString, userType);

                Pagination pagination = GsonWrapper.fromJson(paginationString, Pagination.class);



                // Appends in place: with 10 users loaded and a page of 10 more, the same list
                // object now holds 20 and is posted again.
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

        // The first page is requested only while no Pagination has been stored yet; after that,
        // the page number comes from the last response's next page.
        int nextPage;
        if (paginationData.getValue() != null)
            nextPage = paginationData.getValue().getNextPage();
        else
            nextPage = 1;

            // order_id is formatted into the endpoint path and the page goes into the query
            // string, so page 2 ends the URL with "?page=2".
            mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_ORDERABLE_AVAILABLE_PROVIDERS, order_id) + "?page="+nextPage,
                    null);

    }


    /**
     * Sends provider_id as a string parameter to the assign endpoint for orderId and publishes the
     * parsed order on success.
     */
    public void assignOrderToProvider(String orderId, int provider_id) {

        Map<String, String> params = new HashMap<>();
        params.put("provider_id", String.valueOf(provider_id));


        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String stringPost) {

                // The whole response body is mapped to OrderDetails, not a "data" field inside it.
                OrderDetails order = GsonWrapper.fromJson(stringPost, OrderDetails.class);

                 isAssignedOrder.postValue(order);
            }

            @Override
            public void notifyError(EErrorType errorType, String errorMessageKey, String errorMessage) {

                ErrorModel model = new ErrorModel(errorType, errorMessageKey);
                 isErrorLiveData.postValue(model);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_ORDERABLE_ASSIGN, String.valueOf(orderId)),
                    params);
    }

}
