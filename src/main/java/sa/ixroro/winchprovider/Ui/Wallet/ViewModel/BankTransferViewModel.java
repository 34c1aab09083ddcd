/*
 * Loads the bank accounts available for transfers and uploads a bank transfer with a receipt file
 * as a multipart request. sendBankTransfer first fills the shared params and paramsData fields. A
 * PDF receipt is attached as raw bytes and sent at once. Any other receipt goes through
 * ImageReSizer, which resizes the image on a background thread, adds it as a PNG part and starts
 * the upload from onPostExecute. The upload result reaches the UI only as true or false on
 * sendSuccess, while account-loading errors go to isErrorLiveData. receiptImage carries the chosen
 * receipt Uri for the UI.
 */
package sa.ixroro.winchprovider.Ui.Wallet.ViewModel;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.BanksAccount;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class BankTransferViewModel extends AndroidViewModel {
    public BankTransferViewModel(Application application) {
        super(application);
        // mResultCallback is null at construction; every request sets its own callback on the
        // service before sending.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    private VolleyService mVolleyService;
    private IResult mResultCallback;
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<List<BanksAccount>> bankAccounts = new MutableLiveData<>();
    /**
     * One-shot Uri event; a null value, posted by removeImageReceipt, means the receipt was
     * cleared.
     */
    private SingleLiveEvent<Uri> receiptImage = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> sendSuccess = new SingleLiveEvent<>();

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<Boolean> onSendSuccess() {
        return sendSuccess;
    }

    public LiveData<List<BanksAccount>> bankAccounts() {
        return bankAccounts;
    }


    public void setImageReceipt(Uri uri) {
        receiptImage.postValue(uri);
    }

    public void removeImageReceipt() {
        // Observers of receiptImage must handle null as "no receipt".
        receiptImage.postValue(null);
    }

    public LiveData<Uri> receiptImage() {
        return receiptImage;
    }

    /**
     * These maps are shared between sendBankTransfer and ImageReSizer and are replaced on every
     * call, so the background task adds to and sends whichever maps the latest call created.
     */
    HashMap<String, String> params;
    Map<String, VolleyMultipartRequest.DataPart> paramsData ;

    /**
     * The check on type is exact and case-sensitive: only "pdf" sends the raw file, and any other
     * value is resized as an image. Both paths use the part name "receipt_img".
     */
    public void sendBankTransfer(String senderName, String amount, String bankAccountId, String filePath, String type) {
        params = new HashMap<>();
        params.put("bank_account_id", bankAccountId);
        params.put("sender_name", senderName);
        params.put("amount", amount);

        paramsData = new HashMap<>();
        if (type.equals("pdf")) {
            // The PDF part uses the no-argument DataPart, so no file name or MIME type is set on
            // it here.
            VolleyMultipartRequest.DataPart description = new VolleyMultipartRequest.DataPart();
            description.setContent(Utils.getFileDataFile(filePath));
            paramsData.put("receipt_img", description);
            sendBankTransfer(params, paramsData);
        } else
            new ImageReSizer(filePath).execute();
    }

    // Resizes the receipt image in the background, then uploads the transfer
    public class ImageReSizer extends AsyncTask<String, Void, Void> {
        /**
         * The path comes from the constructor, because execute() is called with no arguments and
         * the varargs of doInBackground go unused.
         */
        String filePath;

        public ImageReSizer(String path) {
            filePath = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground has added the image part, so the upload
            // starts only once the receipt is in paramsData.
            sendBankTransfer(params, paramsData);
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // The cast of Math.random() * 100 to int gives 0 to 99; for example, 0.427 becomes 42,
            // producing a name like "image<timestamp>_42.png".
            String fileName = "image" + Utils.getTimestamp() + "_" + (int) (Math.random() * 100) + ".png";

            VolleyMultipartRequest.DataPart description = new VolleyMultipartRequest.DataPart(fileName, "image/png");
            // The bitmap is resized first, and the bytes are then read from the path that
            // resizeBitmap returns.
            description.setContent(Utils.getFileDataFromPath(Utils.resizeBitmap(filePath)));
            paramsData.put("receipt_img", description);
            return null;
        }
    }

    /**
     * Sends text fields and file parts together as one multipart POST to the send-bank-transfer
     * endpoint.
     */
    private void sendBankTransfer(HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> paramsData) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                sendSuccess.postValue(true);
            }

            @Override
            public void notifyError(EErrorType typeError, String errorMessage, String data) {

                ErrorModel errorModel = new ErrorModel(typeError, errorMessage);
                // Upload failures reach the UI only as false on sendSuccess; observers of onError
                // see account-loading errors only.
                sendSuccess.postValue(false);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postMultipartVolley(Constant.BASE_URL + Constant.getSendBankTransfer(), params, paramsData);
    }

    /**
     * Loads the transfer target accounts without headers, and the parsed list goes to
     * bankAccounts, which replays it to later observers.
     */
    public void getBankAccounts() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

                // The TypeToken keeps the generic element type so the JSON array parses into
                // BanksAccount objects.
                TypeToken<List<BanksAccount>> type = new TypeToken<List<BanksAccount>>() {};
                List<BanksAccount> accounts=GsonWrapper.fromJson(response,type.getType());
                bankAccounts.postValue(accounts);
            }

            @Override
            public void notifyError(EErrorType typeError, String errorMessage, String data) {

                ErrorModel errorModel = new ErrorModel(typeError, errorMessage);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.BANKS_ACCOUNTS);
    }
}
