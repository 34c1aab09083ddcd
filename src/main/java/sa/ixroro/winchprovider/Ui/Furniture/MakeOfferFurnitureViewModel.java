/*
 * Loads one order's details for the signed-in account and sends that account's actions on the
 * order: making an offer, withdrawing it and taking the order. The constructor reads the stored
 * user once and fixes categoryParent. An owner gets 9999; any other user gets its first parent.
 * That value then selects the endpoint family for every request. Each action installs its own
 * callback on the shared VolleyService and reports success on its own LiveData, while all failures
 * go to one SingleLiveEvent. getOrderDetails and sendOffer also send the current location read
 * from preferences, or empty strings when none is stored.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class MakeOfferFurnitureViewModel extends AndroidViewModel {

    private IResult mResultCallback;
    private VolleyService mVolleyService;
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<OrderDetails> orderData = new MutableLiveData<>();
    private MutableLiveData<OrderDetails> isOfferSend = new MutableLiveData<>();
    private MutableLiveData<OrderDetails> isOrderTaken = new MutableLiveData<>();

    /**
     * 1, 2, 3 and 4 select a provider category and 9999 an owner. With any other value,
     * getOrderDetails, sendOffer and withdrawOffer send no request.
     */
    int categoryParent;
    private MutableLiveData<Boolean> isOfferWithdraw = new MutableLiveData<>();


    public MakeOfferFurnitureViewModel(Application app) {
        super(app);

        mVolleyService = new VolleyService(mResultCallback, app);

        //get user category; 9999 marks an owner account
        User user = SharedPreferenceManager.getInstance().getUser(app);


        // Requires a stored user with a non-null type. Only the exact string "owner" maps to 9999.
        if (user.getUser_type().equals("owner"))
            categoryParent = 9999;
        else
            categoryParent = user.getFirst_parent();

    }


    /**
     * Replaces the last error with a NO_ERROR model, so observers can tell that the error state
     * was cleared. It uses setValue, so it must run on the main thread. It is called on each
     * successful details load.
     */
    public void clearError() {
        isErrorLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    public LiveData<OrderDetails> orderData() {
        return orderData;
    }
    public LiveData<OrderDetails> isOfferSend() {
        return isOfferSend;
    }
    public LiveData<Boolean> isOfferWithdraw() {
        return isOfferWithdraw;
    }
    public LiveData<OrderDetails> isOrderTaken() {
        return isOrderTaken;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public void getOrderDetails(int orderId) {
        String lat ,lng;
        LatLng latLng =SharedPreferenceManager.getInstance().getCurrentLocation(getApplication());
        // Without a stored location, both coordinates become empty strings, so the request carries
        // empty lat and lng values.
        if (latLng!=null){
            lat =""+latLng.latitude;
            lng =""+latLng.longitude;
        }else {
            lat="";
            lng="";
        }
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String myResp) {
                clearError();
                OrderDetails orderDetails = GsonWrapper.fromJson(myResp, OrderDetails.class);
                Log.d("response", myResp);
                orderData.setValue(orderDetails);
            }

            @Override
            public void notifyError(EErrorType type, String message, String messageNemg) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        if (categoryParent == 3) {
            // "?lat=%s&lng=%s" is appended to the constant before formatting. The three arguments
            // then fill the placeholders in order, so the constant must hold exactly one
            // placeholder, for the order id. With order 42 at 24.7, 46.6 the placeholders become
            // 42, 24.7 and 46.6.
            mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.FURNITURE_ORDER_DATA + "?lat=%s&lng=%s", orderId+"",lat,lng), null);

        } else if (categoryParent == 2) {
            mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.TRANSPORT_VEHICLES_ORDER_DATA + "?lat=%s&lng=%s", orderId+"",lat,lng), null);

        } else if (categoryParent == 4) {
            mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.REFRIGERATOR_ORDER_DATA + "?lat=%s&lng=%s", orderId+"",lat,lng), null);

        } else if (categoryParent == 1) {
            mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.CAR_SERVICES_ORDER_DATA + "?lat=%s&lng=%s", orderId+"",lat,lng), null);

        }else if (categoryParent == 9999) {
            mVolleyService.getDataVolley(Constant.BASE_URL +
                    String.format(Constant.OWNERS_ORDERABLE_DATA + "?lat=%s&lng=%s", orderId+"",lat,lng), null);

        }

    }
    public void sendOffer(String deliveryCost, int orderId) {
        String lat ,lng;
        LatLng latLng =SharedPreferenceManager.getInstance().getCurrentLocation(getApplication());
        if (latLng!=null){
            lat =""+latLng.latitude;
            lng =""+latLng.longitude;
        }else {
            lat="";
            lng="";
        }

        // Sent as form parameters. delivery_cost is passed on exactly as given.
        Map<String, String> params = new HashMap<String, String>();
        params.put("delivery_cost", deliveryCost);
        params.put("provider_lat", lat);
        params.put("provider_lng", lng);


        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String myResp) {

                // The reply is parsed as the updated order and emitted on isOfferSend. Unlike
                // getOrderDetails, this path does not clear the previous error.
                OrderDetails orderDetails = GsonWrapper.fromJson(myResp, OrderDetails.class);
                isOfferSend.setValue(orderDetails);


            }

            @Override
            public void notifyError(EErrorType type, String message, String messageNemg) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        if (categoryParent == 3) {
            mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.FURNITURE_SEND_OFFER, String.valueOf(orderId)), params);

        } else if (categoryParent == 2) {
            mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.TRANSPORT_VEHICLES_SEND_OFFER, String.valueOf(orderId)), params);

        } else if (categoryParent == 4) {
            mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.REFRIGERATOR_SEND_OFFER, String.valueOf(orderId)), params);

        } else if (categoryParent == 1) {
            mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.CAR_SERVICES_SEND_OFFER, String.valueOf(orderId)), params);
        } else if (categoryParent == 9999) {
            mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_ORDERABLE_SEND_OFFER, String.valueOf(orderId)), params);

        }

    }

    /**
     * Sends a DELETE whose URL takes the order id and then the offer id, filling the constant's
     * two placeholders in that order.
     */
    public void withdrawOffer(int orderId, int offerID) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String myResp) {

                // The response body is not read. The value stays true after success, so an
                // observer that attaches later receives true again.
                isOfferWithdraw.postValue(true);

            }

            @Override
            public void notifyError(EErrorType type, String message, String messageNemg) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        if (categoryParent == 3) {
            mVolleyService.deleteDataVolley(Constant.BASE_URL + String.format(Constant.FURNITURE_DELETE_OFFER, String.valueOf(orderId), String.valueOf(offerID)), null);

        } else if (categoryParent == 2) {
            mVolleyService.deleteDataVolley(Constant.BASE_URL + String.format(Constant.TRANSPORT_VEHICLES_DELETE_OFFER, String.valueOf(orderId), String.valueOf(offerID)), null);
        } else if (categoryParent == 4) {
            mVolleyService.deleteDataVolley(Constant.BASE_URL + String.format(Constant.REFRIGERATOR_DELETE_OFFER, String.valueOf(orderId), String.valueOf(offerID)), null);

        } else if (categoryParent == 1) {
            mVolleyService.deleteDataVolley(Constant.BASE_URL + String.format(Constant.CAR_SERVICES_DELETE_OFFER, String.valueOf(orderId), String.valueOf(offerID)), null);
        } else if (categoryParent == 9999) {
            mVolleyService.deleteDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_ORDERABLE_DELETE_OFFER, String.valueOf(orderId), String.valueOf(offerID)), null);
        }
    }
    public void takeOrder(int orderId) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String myResp) {

                OrderDetails orderDetails = GsonWrapper.fromJson(myResp, OrderDetails.class);
                isOrderTaken.setValue(orderDetails);

            }

            @Override
            public void notifyError(EErrorType type, String message, String messageNemg) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        // Owner routing here depends on MyApplication.UserType() equalling "owners", not on
        // categoryParent. If that check fails while categoryParent is 9999, none of the provider
        // branches match and nothing is sent.
        if (MyApplication.UserType().equals("owners")) {
            mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_TAKE_ORDER, String.valueOf(orderId)), null);
        } else {//provider category
            if (categoryParent == 3) {
                // Take-order URLs come from getter methods on Constant rather than fields. Each is
                // formatted with the order id only and posted without a body.
                mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.getFurnitureTakeOrder(), String.valueOf(orderId)), null);

            } else if (categoryParent == 2) {
                mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.getTransportVehiclesTakeOrder(), String.valueOf(orderId)), null);
            } else if (categoryParent == 4) {
                mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.getRefrigeratorTakeOrder(), String.valueOf(orderId)), null);

            } else if (categoryParent == 1) {
                mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.getCarServicesTake_order(), String.valueOf(orderId)), null);
            }
        }

    }



}
