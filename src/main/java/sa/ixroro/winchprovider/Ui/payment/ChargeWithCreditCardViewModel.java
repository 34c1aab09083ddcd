/*
 * Drives a balance top-up paid with a saved card: it loads the saved cards, deletes one, asks the
 * server for a checkout id for a chosen card, amount and CVV, and then queries the payment status.
 * All requests share one VolleyService, and each method installs a fresh IResult through
 * setResultCallback right before sending its request. Results leave through LiveData: the card
 * list, checkout id and success events, and errors carrying only the error code and title.
 */
package sa.ixroro.winchprovider.Ui.payment;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.CreditCard;
import sa.ixroro.winchprovider.Model.ResponsePayment;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class ChargeWithCreditCardViewModel extends AndroidViewModel {
    /**
     * Holds the callback of the most recent request; it stays null until one of the request
     * methods runs.
     */
    private IResult mResultCallback;
    private VolleyService mVolleyService;
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    /**
     * A plain MutableLiveData keeps the last card list, so a new observer, for example after
     * rotation, receives it again.
     */
    private MutableLiveData<List<CreditCard>> savedCreditCard = new MutableLiveData<>();
    private SingleLiveEvent<String> checkoutId = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> success = new SingleLiveEvent<>();

    public ChargeWithCreditCardViewModel(@NonNull Application app) {
        super(app);
        // mResultCallback is still null here, so the service starts without a callback; every
        // request method below sets one before sending.
        mVolleyService = new VolleyService(mResultCallback, app);
    }

    public LiveData<String> checkoutId() {
        return checkoutId;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<Boolean> success() {
        return success;
    }

    public LiveData<List<CreditCard>> savedCreditCard() {
        return savedCreditCard;
    }


    /**
     * Fetches the saved cards and marks the first one selected so the list opens with a default
     * choice; an empty list is posted unchanged.
     */
    public void getSavedCreditCard() {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestBody) {
                // A TypeToken is needed because a generic List of cards cannot be given as a class
                // literal.
                List<CreditCard> creditCards = GsonWrapper.fromJson(requestBody, new TypeToken<List<CreditCard>>() {
                }.getType());
                if (!creditCards.isEmpty()) {
                    creditCards.get(0).setSelected(true);
                }
                savedCreditCard.postValue(creditCards);
            }

            @Override
            public void notifyError(EErrorType error_code, String error_title, String error_msg) {
                // Observers get only the error code and title; error_msg is not forwarded.
                ErrorModel errorModel = new ErrorModel(error_code, error_title);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getSavedCreditCard(), null);
    }


    /**
     * Deletes card cardId on the server and posts the list from the response, keeping the
     * selection at the same index. Deleting index 0 of three cards leaves two, 2 > 0 holds, so
     * index 0 is selected; deleting index 2 of three leaves two, 2 > 2 fails, so it falls back to
     * index 0.
     */
    public void deleteCard(int cardId, int position) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestBody) {
                List<CreditCard> creditCards = GsonWrapper.fromJson(requestBody, new TypeToken<List<CreditCard>>() {
                }.getType());

                if (creditCards.size() > position) {
                    creditCards.get(position).setSelected(true);
                } else if (!creditCards.isEmpty()) {
                    creditCards.get(0).setSelected(true);
                }
                savedCreditCard.postValue(creditCards);
            }

            @Override
            public void notifyError(EErrorType error_code, String error_title, String error_msg) {
                ErrorModel errorModel = new ErrorModel(error_code, error_title);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // The card id is appended as a path segment after the saved-card endpoint.
        mVolleyService.deleteDataVolley(Constant.BASE_URL + Constant.getSavedCreditCard() + "/" + cardId, null);
    }


    /**
     * Sends amount, card type, registration id and CVV as a string map and posts the checkout_id
     * from the response; the values are sent as given, with no checks here.
     */
    public void prepareCheckoutId(String cardRegistrationId, String amountValue, String cardType, String cvv) {
        HashMap<String, String> regisMap = new HashMap<>();
        regisMap.put("amount", amountValue);
        regisMap.put("card_type", cardType);
        regisMap.put("registration_id", cardRegistrationId);
        regisMap.put("cvv", cvv);


        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestBody) {
                ResponsePayment responsePayment = GsonWrapper.fromJson(requestBody, ResponsePayment.class);
                checkoutId.postValue(responsePayment.getCheckout_id());
            }

            @Override
            public void notifyError(EErrorType error_code, String error_title, String error_msg) {
                ErrorModel errorModel = new ErrorModel(error_code, error_title);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.getCheckoutIdForTopUp(), regisMap);
    }


    /**
     * On success only the balance from the response is copied into the stored user, so the rest of
     * the stored profile stays as it was.
     */
    public void requestPaymentStatus(String urlParams, String id) {


        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestBody) {
                // Any exception while parsing the response or reading and storing the user is
                // swallowed, so success is still signalled even when the stored balance was not
                // updated.
                try {
                    User user = GsonWrapper.fromJson(requestBody, User.class);
                    User oldUser = SharedPreferenceManager.getInstance().getUser(getApplication());
                    oldUser.setCurrentBalance(user.getCurrentBalance());
                    SharedPreferenceManager.getInstance().storeUser(getApplication(), oldUser);


                } catch (Exception ignored) {

                }

                // Unlike the postValue calls used elsewhere, setValue dispatches at once and must
                // run on the main thread.
                success.setValue(true);
            }

            @Override
            public void notifyError(EErrorType error_code, String error_title, String error_msg) {
                ErrorModel errorModel = new ErrorModel(error_code, error_title);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // id is inserted into the TOP_UP_PAYMENT_STATUS format string and urlParams is appended
        // after ?resourcePath= as given.
        mVolleyService.getDataVolley(Constant.BASE_URL + String.format(Constant.TOP_UP_PAYMENT_STATUS, id) + "?resourcePath=" + urlParams, null);
    }
}
