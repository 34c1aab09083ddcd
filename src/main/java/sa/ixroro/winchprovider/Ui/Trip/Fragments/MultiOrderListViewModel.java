/*
 * Loads the provider's orders over HTTP through one shared VolleyService and exposes them as
 * LiveData, together with paging state, errors and chat-message updates. getActiveOrders replaces
 * the whole list, then attaches a Firebase listener at recent/<user id>/<order id> for each order,
 * and every one of them feeds the single hasNewMessage stream. getOwnerOrders is paged: it
 * requests the next page named by the last Pagination and appends the results, while prevPage
 * keeps the same page from being requested twice. Each fetch installs its own callback on the
 * shared service, so the method called last decides where the next response goes. Listeners are
 * detached when the list is reloaded and when the ViewModel is cleared.
 */
package sa.ixroro.winchprovider.Ui.Trip.Fragments;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ItemMessage;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class MultiOrderListViewModel extends AndroidViewModel {
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<ErrorModel>();
    private MutableLiveData<List<OrderDetails>> orders = new MutableLiveData<>();
    private MutableLiveData<ItemMessage> hasNewMessage = new MutableLiveData<>();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData<>();


    private VolleyService mVolleyService;
    private IResult mResultCallback;
    /**
     * Page last requested by getOwnerOrders. A call for that same page again sends nothing.
     * clearData and a failed request reset it to 0.
     */
    int prevPage;

    private DatabaseReference mDatabase;
    /**
     * The two lists are kept in step: index i of one pairs with index i of the other, so
     * removeMessageListeners can detach each pair.
     */
    private final List<Query> messageQueries = new ArrayList<>();
    private final List<ValueEventListener> messageListeners = new ArrayList<>();


    public MultiOrderListViewModel(Application application) {
        super(application);
        // mResultCallback is still null here. Each fetch method sets its own callback on the
        // service before it sends a request.
        mVolleyService = new VolleyService(mResultCallback, application);
        mDatabase = Utils.getDatabase().getReference();

    }


    public LiveData<Pagination> pagination() {
        return paginationData;
    }

    public void clearPagination() {
        paginationData.setValue(new Pagination());
    }

    public void clearData() {
        paginationData.setValue(new Pagination());
        // A null list makes the next owner-orders response replace the list instead of appending
        // to it, and page 1 may be asked for again.
        orders.setValue(null);
        prevPage = 0;
    }

    public LiveData<List<OrderDetails>> orders() {
        return orders;
    }

    public LiveData<ItemMessage> hasNewMessage() {
        return hasNewMessage;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }


    /**
     * The user id is read once, before the request, and the success callback keeps it.
     */
    public void getActiveOrders(String type, String orderBy) {

        int user = SharedPreferenceManager.getInstance().getUser(getApplication()).getId();
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                List<OrderDetails> tempOrders = GsonWrapper.fromJson(response, new TypeToken<List<OrderDetails>>() {
                }.getType());
                // This must come before checkHasNewMessages, which iterates orders.getValue() and
                // so has to see the list just received.
                orders.setValue(tempOrders);
                checkHasNewMessages(user + "");
            }

            @Override
            public void notifyError(EErrorType err, String err_mess, String raw_err) {
                ErrorModel errorModel = new ErrorModel(err, err_mess);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        String url = Constant.BASE_URL + String.format(Constant.ACTIVE_ORDERS, type, orderBy);


        mVolleyService.getDataVolley(url, null);
    }

    /**
     * Drops the listeners for any earlier list, then listens to one child per order now held. All
     * orders post to one LiveData, so an observer sees only the latest message posted.
     */
    public void checkHasNewMessages(String user) {
        DatabaseReference myRef = mDatabase.child("recent").child(user).getRef();
        removeMessageListeners();
        for (OrderDetails order : orders.getValue()) {
            Query query = myRef.child(order.getId() + "");
            messageQueries.add(query);
            messageListeners.add(query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Log.d("snapshot", snapshot.toString());
                    // postValue is used because this runs in a Firebase callback. A node with no
                    // data gives a null ItemMessage.
                    hasNewMessage.postValue(snapshot.getValue(ItemMessage.class));
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            }));
        }
    }

    private void removeMessageListeners() {
        for (int i = 0; i < messageQueries.size(); i++) {
            messageQueries.get(i).removeEventListener(messageListeners.get(i));
        }
        messageQueries.clear();
        messageListeners.clear();
    }

    @Override
    protected void onCleared() {
        removeMessageListeners();
        super.onCleared();
    }

    public void getOwnerOrders(String type) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // The response is an object holding a data array and a pagination object. Each
                // part is serialised back to text and parsed into its own type.
                String data = GsonWrapper.fromJson(response, JsonObject.class).getAsJsonArray("data").toString();
                String pagination = GsonWrapper.fromJson(response, JsonObject.class).getAsJsonObject("pagination").toString();
                List<OrderDetails> tempOrders = GsonWrapper.fromJson(data, new TypeToken<List<OrderDetails>>() {
                }.getType());
                Pagination tempPagination = GsonWrapper.fromJson(pagination, Pagination.class);

                // After clearData the list is null, so the first page replaces it. Later pages are
                // added in place to the same list object, which is then posted again.
                List<OrderDetails> currentData = orders.getValue();
                if (currentData != null) {
                    currentData.addAll(tempOrders);
                    orders.postValue(currentData);
                } else {
                    orders.postValue(tempOrders);
                }
                paginationData.postValue(tempPagination);
            }

            @Override
            public void notifyError(EErrorType err, String err_mess, String raw_err) {
                // Resetting prevPage lets the page that failed be requested again.
                prevPage = 0;
                ErrorModel errorModel = new ErrorModel(err, err_mess);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        // With no pagination yet, page 1 is sent and prevPage is left as it is. Otherwise
        // getNextPage picks the page. For example, a second call while page 3 is still loading
        // finds prevPage equal to 3 and returns without a request.
        int page = 1;
        if (paginationData.getValue() != null) {
            page = paginationData.getValue().getNextPage();
            if (page == prevPage) {
                return;
            }
            // save current page
            prevPage = page;
        }
        String url = Constant.BASE_URL + Constant.getMyOrders() + "?status=" + type + "&page=" + page;

        mVolleyService.getDataVolley(url, null);
    }


}
