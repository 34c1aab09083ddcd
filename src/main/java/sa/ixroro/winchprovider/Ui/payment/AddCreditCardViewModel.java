/*
 * Fetches a payment checkout id for saving a card, and later posts a registration-status request
 * that returns the saved card, publishing results through LiveData for the UI to observe. Both
 * requests go through one shared VolleyService: each method builds a fresh IResult and installs it
 * with setResultCallback just before sending. That callback is the only path from a response back
 * to the LiveData fields. Failures from either request go to the same error event, which keeps
 * only the error type and token.
 */
package sa.ixroro.winchprovider.Ui.payment;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.CreditCard;
import sa.ixroro.winchprovider.Model.ResponsePayment;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class AddCreditCardViewModel extends AndroidViewModel {
    private VolleyService mVolleyService;
    private IResult mResultCallback = null;
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<ErrorModel>();
    private MutableLiveData<String> checkoutId = new MutableLiveData<String>();
    private MutableLiveData<CreditCard> card  = new MutableLiveData<>();
    private SingleLiveEvent<Boolean>  success  = new SingleLiveEvent<>();



    public AddCreditCardViewModel(Application application) {
        super(application);
        // mResultCallback is still null here, so the service starts with no callback; each request
        // method must set one before it sends.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }
    public LiveData<String> checkoutId() {
        return checkoutId;
    }
    public LiveData<CreditCard> card() {
        return card;
    }
    public LiveData<Boolean> success() {
        return success;
    }


    public void prepareCheckoutId(String cardType) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // The JSON response is parsed into ResponsePayment, and only its checkout id is
                // passed on to observers.
                ResponsePayment serializedData = GsonWrapper.fromJson(response, ResponsePayment.class);
                // postValue is used because it can be called from any thread, and the value
                // reaches observers on the main thread.
                checkoutId.postValue(serializedData.getCheckout_id());
            }
            @Override
            public void notifyError(EErrorType eErrorType, String token, String body) {
                // The response body is dropped; observers get only the error type and the token.
                ErrorModel errorModel = new ErrorModel(eErrorType, token);
                isErrorLiveData.postValue(errorModel);

            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        // cardType is appended to the query string as given, so "VISA" yields BASE_URL + path +
        // "?card_type=VISA".
        mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getCheckoutIdForSaveCard()+ "?card_type=" + cardType, null);

    }

    public void registrationStatus(String id,String cardType) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                CreditCard serializedData = GsonWrapper.fromJson(response, CreditCard.class);
                card.postValue(serializedData);
                // The card is posted before the success flag, so an observer reacting to success
                // can read the new card value.
                success.postValue(true);
            }
            @Override
            public void notifyError(EErrorType eErrorType, String token, String body) {
                ErrorModel errorModel = new ErrorModel(eErrorType, token);
                isErrorLiveData.postValue(errorModel);

            }
        };
        Log.d("cardType",cardType );

        mVolleyService.setResultCallback(mResultCallback);
        // This is a POST with a null body; the resource path and card type travel only in the
        // query string.
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.getRegistrationStatusForSaveCard()+"?resourcePath=" + id+ "&card_type=" + cardType, null);

    }

    private void saveCard(int type, HashMap<String, String> params) {


    }

}
