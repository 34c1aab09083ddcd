/*
 * Loads the owner profile, changes the owner's online status and fetches a nearby order count,
 * publishing the results to the dashboard through LiveData. A profile success posts the user and
 * then, only when a current location is stored, requests the order count for that location. A
 * status change posts its returned user to the same userData, so one observer handles both.
 * Profile and status requests share one VolleyService and callback field, and each call installs
 * its own callback before sending.
 */
package sa.ixroro.winchprovider.Owner.Main;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.OrderCount;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class HomeOwnerViewModel extends AndroidViewModel {

    /**
     * Profile and status failures both arrive here; order-count failures are ignored and never
     * reach it.
     */
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<User> userData = new MutableLiveData<>();
    /**
     * Declared as MutableLiveData but built as a SingleLiveEvent, and filled only by
     * orderCountNearBy.
     */
    private MutableLiveData<Integer> orderCount = new SingleLiveEvent<>();

    //Server Connection
    private VolleyService mVolleyService, mVolleyService2;
    /**
     * Still null when the services are built in the constructor; each request method assigns its
     * own callback and sets it on the service before the request goes out.
     */
    private IResult mResultCallback, mResultCallback2;

    public HomeOwnerViewModel(@NonNull Application application) {
        super(application);
        mVolleyService = new VolleyService(mResultCallback, application);
        mVolleyService2 = new VolleyService(mResultCallback2, application);
    }

    public LiveData<User> userData() {
        return userData;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<Integer> orderCount() {
        return orderCount;
    }

    public void profile() {
        // Sends the profile request with an empty parameter map.
        profile(new HashMap<>());
    }


    /**
     * The lat and lng strings are formatted into the URL template. The template depends on
     * MyApplication.UserType(): "owners" gets the orderable-orders endpoint, and any other value
     * gets the general orders-count endpoint.
     */
    public void orderCountNearBy(String lat, String lng) {
        mResultCallback2 = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                OrderCount model = GsonWrapper.fromJson(response, OrderCount.class);
                // Uses setValue, unlike the profile and status callbacks, which use postValue.
                orderCount.setValue(model.getOrders_count());
            }

            @Override
            public void notifyError(EErrorType errorType, String message, String error) {
            }
        };
        mVolleyService2.setResultCallback(mResultCallback2);

        if (MyApplication.UserType().equals("owners")) {
            mVolleyService2.getDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_ORDERABLE_ORDERS_COUNT, lat, lng), null);
        } else {
            mVolleyService2.getDataVolley(Constant.BASE_URL + String.format(Constant.ORDERS_COUNT, lat, lng), null);
        }
    }

    private void profile(HashMap<String, String> data) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                userData.postValue(user);

                // Without a stored location the chain stops after the profile, and no order count
                // is published.
                LatLng currentLocation = SharedPreferenceManager.getInstance().getCurrentLocation(getApplication());
                if (currentLocation == null) {
                    return;
                }
                orderCountNearBy(currentLocation.latitude + "", currentLocation.longitude + "");
            }

            @Override
            public void notifyError(EErrorType errorType, String message, String error) {
                ErrorModel model = new ErrorModel(errorType, message);
                isErrorLiveData.postValue(model);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolley(Constant.BASE_URL + Constant.OWNER_PROFILE, data);
    }

    /**
     * Maps true to "1" and false to "0" under is_online; the argument is unboxed here, so it must
     * not be null.
     */
    public void changeStatus(Boolean available) {
        HashMap<String, String> data = new HashMap<>();
        if (available)
            data.put("is_online", "1");
        else
            data.put("is_online", "0");

        changeStatus(data);
    }

    private void changeStatus(HashMap<String, String> data) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                userData.postValue(user);
            }

            @Override
            public void notifyError(EErrorType errorType, String message, String error) {
                // Unlike the profile error, this one also carries the error detail string.
                ErrorModel model = new ErrorModel(errorType, message, error);
                isErrorLiveData.postValue(model);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.OWNER_CHANGE_STATUS, data);
    }
}
