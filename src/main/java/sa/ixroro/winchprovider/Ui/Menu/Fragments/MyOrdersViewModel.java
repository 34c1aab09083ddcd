/*
 * Loads paged order lists, either for the current user or for a given provider, and appends each
 * page to one LiveData list. Pagination, errors, the chosen status filter and the chosen date
 * range are also exposed as LiveData. Each loader builds a query URL from the status, an optional
 * date and the next page from the last pagination. Before each request it installs a fresh IResult
 * on the shared VolleyService. clearData increments a generation counter so that responses to
 * earlier requests are dropped, and it resets the list and pagination so the next load starts
 * again from the first page.
 */
package sa.ixroro.winchprovider.Ui.Menu.Fragments;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent2;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class MyOrdersViewModel extends AndroidViewModel {

    //variable
    private IResult mResultCallback;
    private MutableLiveData<ErrorModel> isErrorLiveData = new MutableLiveData<>();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData<>();
    private MutableLiveData<List<OrderDetails>> orders = new MutableLiveData<>();
    /**
     * Carries the status picked in the filter to observers.
     */
    private SingleLiveEvent2<String> onItemFilterSelected = new SingleLiveEvent2<>();
    /**
     * Carries the chosen range as a map with the keys "startDate" and "endDate".
     */
    private SingleLiveEvent2<HashMap<String,String>> onSelectedDates = new SingleLiveEvent2<>();
    /**
     * Incremented by clearData; each request captures it, and its callback compares the two.
     * volatile makes the increment visible to whatever thread runs the callback.
     */
    private volatile int requestGeneration;

    //initial class
    private VolleyService mVolleyService;

    public MyOrdersViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback is still null here; each request installs its own callback with
        // setResultCallback before calling getDataVolley.
        mVolleyService = new VolleyService(mResultCallback, application);

    }


    //get data
    public LiveData<List<OrderDetails>> orders() {
        return orders;
    }

    public LiveData<Pagination> pagination() {
        return paginationData;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<String> onItemFilterSelected() {
        return onItemFilterSelected;
    }

    public LiveData<HashMap<String,String>> onSelectedDates() {
        return onSelectedDates;
    }

    //Action
    public void onSelectedDates(String from,String to) {
        HashMap<String,String> map = new HashMap<>();
        map.put("startDate",from);
        map.put("endDate",to);

        onSelectedDates.setValue(map);
    }

    public void selectItemFilter(String status) {
        onItemFilterSelected.setValue(status);
    }

    public void clearPagination() {
        // Resets only the page position and keeps the loaded orders and the generation; the next
        // load asks for whatever page an empty Pagination reports as next.
        paginationData.setValue(new Pagination());

    }

    public void clearData() {
        // The increment comes first, so callbacks of requests already in flight return without
        // touching the reset list.
        requestGeneration++;
        paginationData.setValue(new Pagination());
        // With no list held, the next successful response sets its page as the list instead of
        // appending to it.
        orders.setValue(null);
    }
    public void clearError() {
        isErrorLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    public void getMyOrders(String status, String period, String fromDate, String toDate) {

        // The range is appended to period. For example, period "custom" becomes
        // "custom&from=X&to=Y", where X and Y are the reformatted dates, and the URL gets
        // "?date=custom&from=X&to=Y&status=…". A period of "all" no longer equals "all" after
        // this, so it also takes the date branch.
        getMyOrders(status, period + "&from=" + Utils.changeFormatDate(fromDate) + "&to=" + Utils.changeFormatDate(toDate));
    }

    public void getMyOrders(String status, String period) {
        // Captured now, so a clearData call made before the response arrives marks this request's
        // result as stale.
        final int generation = requestGeneration;
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                if (generation != requestGeneration) {
                    return;
                }
                clearError();
                // The response is parsed twice; it must contain a "data" array and a "pagination"
                // object.
                String data = GsonWrapper.fromJson(response, JsonObject.class).getAsJsonArray("data").toString();
                String pagination = GsonWrapper.fromJson(response, JsonObject.class).getAsJsonObject("pagination").toString();

                Type listType = new TypeToken<List<OrderDetails>>() {
                }.getType();
                List<OrderDetails> ordersList = GsonWrapper.fromJson(data, listType);
                Pagination paginationData = GsonWrapper.fromJson(pagination, Pagination.class);

                List<OrderDetails> value = orders.getValue();
                if (value != null) {
                    // Appends to the list object already held by the LiveData and posts it again.
                    // For example, a first page of 10 and a second of 10 leave one list of 20.
                    value.addAll(ordersList);
                    orders.postValue(value);
                } else {
                    // postValue can be called from any thread; the value reaches observers later
                    // on the main thread.
                    orders.postValue(ordersList);

                }
                // Qualified because the local paginationData hides the field of the same name.
                MyOrdersViewModel.this.paginationData.postValue(paginationData);
            }


            @Override
            public void notifyError(EErrorType type, String message, String details) {
                ErrorModel error = new ErrorModel(type, message);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        int page;

        // With no pagination stored yet, the first page is 1; afterwards the request uses the page
        // the last response reported as next.
        if (paginationData.getValue() != null) {
            page = paginationData.getValue().getNextPage();
        } else {
            page = 1;
        }
        // "all" leaves out the date parameter and filters only by status.
        if (period.equals("all")) {
            mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getMyOrders() + "?status=" + status+"&page="+page, null);


        } else {

            mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getMyOrders() + "?date=" + period + "&status=" + status+"&page="+page, null);
        }
    }

    public void getOrdersProvider(String status, String period, String fromDate, String toDate,String providerId) {
        getOrdersProvider(status, period + "&from=" + Utils.changeFormatDate(fromDate) + "&to=" + Utils.changeFormatDate(toDate),providerId);
    }

    /**
     * Follows the same flow as getMyOrders, but queries the owners' provider-orders endpoint and
     * adds provider_id to the query.
     */
    public void getOrdersProvider(String status, String period,String providerId) {
        final int generation = requestGeneration;
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                if (generation != requestGeneration) {
                    return;
                }
                clearError();
                String data = GsonWrapper.fromJson(response, JsonObject.class).getAsJsonArray("data").toString();
                String pagination = GsonWrapper.fromJson(response, JsonObject.class).getAsJsonObject("pagination").toString();

                Type listType = new TypeToken<List<OrderDetails>>() {
                }.getType();
                List<OrderDetails> ordersList = GsonWrapper.fromJson(data, listType);
                Pagination paginationData = GsonWrapper.fromJson(pagination, Pagination.class);

                // The pages are accumulated the same way as in getMyOrders, so the owner's
                // provider list grows with each page loaded.
                List<OrderDetails> value = orders.getValue();
                if (value != null) {
                    value.addAll(ordersList);
                    orders.postValue(value);
                } else {
                    orders.postValue(ordersList);

                }
                MyOrdersViewModel.this.paginationData.postValue(paginationData);
            }


            @Override
            public void notifyError(EErrorType type, String message, String details) {
                ErrorModel error = new ErrorModel(type, message);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        int page;


        // The next page again comes from the shared pagination, so clearData should be called
        // before switching between the user's own orders and a provider's orders.
        if (paginationData.getValue() != null) {
            page = paginationData.getValue().getNextPage();
        } else {
            page = 1;
        }
        if (period.equals("all")) {
            mVolleyService.getDataVolley(Constant.BASE_URL + Constant.OWNERS_SHOW_PROVIDER_ORDER + "?status=" + status+"&provider_id="+providerId+"&page="+page,
                    null);
        } else {
            mVolleyService.getDataVolley(Constant.BASE_URL + Constant.OWNERS_SHOW_PROVIDER_ORDER + "?date=" + period + "&status=" + status+"&provider_id="+providerId+"&page="+page, null);


        }

    }
}
