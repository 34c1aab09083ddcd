/*
 * Fetches one order's details over Volley and exposes the result and any errors as LiveData for
 * the details fragment. Each getOrderDetails call installs a new result callback on the shared
 * VolleyService and then chooses the endpoint from categoryParent. On success the JSON is parsed
 * into OrderDetails and set on orderData. Errors are posted to a single-event LiveData.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class FurnitureOrderDetailsViewModel extends AndroidViewModel {

    private IResult mResultCallback;
    private VolleyService mVolleyService;
    /**
     * Single-event LiveData, so each error model is delivered as one event, unlike orderData,
     * which holds its last value.
     */
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<OrderDetails> orderData = new MutableLiveData<>();


    public FurnitureOrderDetailsViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback is still null here; getOrderDetails installs the real callback before
        // each request.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public void clearError() {
        // Sends a NO_ERROR model. The fragment's error switch has no case for it beyond hiding the
        // progress bar.
        isErrorLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    public LiveData<OrderDetails> orderData() {
        return orderData;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }


    public void getOrderDetails(int categoryParent, int orderId) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // Clears the error before publishing the order. setValue is used here because
                // Volley delivers responses on the main thread.
                clearError();

                OrderDetails orderDetails = GsonWrapper.fromJson(response, OrderDetails.class);
                orderData.setValue(orderDetails);

            }

            @Override
            public void notifyError(EErrorType errorType, String title, String massage) {
                ErrorModel errorModel = new ErrorModel(errorType, title);
                // postValue allows this to be called from any thread; the error title is kept and
                // the message is dropped.
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);

        // Only 1, 2, 3, 4 and 9999 send a request. Any other value sends nothing, so neither
        // LiveData changes and the caller's progress bar stays visible.
        if(categoryParent == 3) {
            mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.FURNITURE_ORDER_DATA, "" + orderId), null);
        } else if(categoryParent == 2) {
            mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.TRANSPORT_VEHICLES_ORDER_DATA, "" + orderId), null);
        }else if(categoryParent == 4) {
            mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.REFRIGERATOR_ORDER_DATA, "" + orderId), null);
        }else if(categoryParent == 1) {
            mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.CAR_SERVICES_ORDER_DATA, "" + orderId), null);
        } else if(categoryParent == 9999) {
            mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.OWNERS_ORDERABLE_DATA, "" + orderId), null);
        }

    }

}
