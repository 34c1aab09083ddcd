/*
 * Fetches the bank list and sends balance withdrawal requests to the server, and passes the
 * results to the UI through LiveData. The public withdraw turns a WithdrawRequest into a form map,
 * adding each optional field only when it is present, and hands the map to the private overload.
 * Before each request goes out, the method installs its own IResult on the single shared
 * VolleyService with setResultCallback. Failures from both withdrawal and bank loading go to the
 * same one-shot error event. The selected bank is kept separately for the UI.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.Bank;
import sa.ixroro.winchprovider.Model.WithdrawRequest;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class WithdrawBalanceViewModel extends AndroidViewModel {
    /**
     * One-shot error event shared by the withdrawal and bank-list requests, so an observer cannot
     * tell which call failed.
     */
    private SingleLiveEvent<ErrorModel> isErrorLiveData=new SingleLiveEvent<>();
    /**
     * Posts true once for each successful withdrawal; no false value is ever posted, because
     * failures go to isErrorLiveData instead.
     */
    private SingleLiveEvent<Boolean> success=new SingleLiveEvent<>();
    private IResult mResultCallback;
    private VolleyService mVolleyService;
    private MutableLiveData<List<Bank>> bank=new MutableLiveData<>();
    /**
     * Holds the bank the UI picked; withdraw does not read it and takes the bank id from the
     * request instead.
     */
    private MutableLiveData<Bank> selectedBank=new MutableLiveData<>();


    public WithdrawBalanceViewModel(Application application) {
        super(application);
        // mResultCallback is still null here; each request method sets the real callback on the
        // service before sending.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public void setSelectedBank(Bank bank) {
        selectedBank.setValue(bank);
    }

    public LiveData<Bank> getSelectedBank() {
        return selectedBank;
    }

    public LiveData<Boolean> onSuccess() {
        return success;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<List<Bank>> getBanks() {
        return bank;
    }


    /**
     * The amount is always sent, and the other fields only when present. For example, amount "100"
     * with an IBAN and no phone sends {amount, iban} and also saves the request as JSON.
     */
    public void withdraw(WithdrawRequest request) {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", request.getAmount());
        if (!InputValidatorHelper.isNullOrEmpty(request.getHolderName())) {
            params.put("holder_name", request.getHolderName());
        }
        // The bank id is checked for null rather than emptiness and is sent as its text form, so
        // an id of 3 becomes "3".
        if (request.getIdBank()!=null) {
            params.put("bank_id", request.getIdBank()+ "");
        }
        if (!InputValidatorHelper.isNullOrEmpty(request.getIban())) {
            params.put("iban", request.getIban() + "");
        }
        if (!InputValidatorHelper.isNullOrEmpty(request.getCc())) {
            params.put("cc", request.getCc() + "");
        }

        if (!InputValidatorHelper.isNullOrEmpty(request.getPhone())) {
            params.put("mobile", request.getPhone() + "");
        }
        // Bank withdrawals (no phone) are remembered for the next request
        if (InputValidatorHelper.isNullOrEmpty(request.getPhone()))
        SharedPreferenceManager.getInstance().storeWithdrawDetails(getApplication(), GsonWrapper.getInstance().toJson(request,WithdrawRequest.class));
        // The details are saved before the request is sent, so they are stored even if the
        // withdrawal later fails.
        withdraw(params);
    }


    private void withdraw(HashMap<String, String> params){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // postValue can be called from any thread, and observers get the value on the main
                // thread.
                success.postValue(true);

            }
            @Override
            public void notifyError(EErrorType typeError, String errorMessage, String data) {

                ErrorModel errorModel=new ErrorModel(typeError,errorMessage);
                isErrorLiveData.postValue(errorModel);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // The endpoint path comes from Constant.getBalanceWithdraw() appended to BASE_URL, and
        // params are sent as POST fields.
        mVolleyService.postDataVolley(Constant.BASE_URL+ Constant.getBalanceWithdraw(),params);

    }


    /**
     * Loads the list of banks without request headers, and the parsed list lands in the bank
     * LiveData.
     */
    public void Banks(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

                // The anonymous TypeToken keeps the generic List<Bank> type so Gson can parse a
                // JSON array into Bank objects.
                TypeToken<List<Bank>> type = new TypeToken<List<Bank>>() {};
                List<Bank> bankAccounts=GsonWrapper.fromJson(response,type.getType());
                // bank is a plain MutableLiveData, so observers that attach later still receive
                // the last loaded list.
                bank.postValue(bankAccounts);
            }
            @Override
            public void notifyError(EErrorType typeError, String errorMessage, String data) {

                ErrorModel errorModel=new ErrorModel(typeError,errorMessage);
                isErrorLiveData.postValue(errorModel);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL+ Constant.BANKS);
    }
}
