/*
 * Sends the end-trip request for an order, either with an external invoice total and invoice
 * images or with nothing. Images are held in externalInvoicesImage through
 * setImagesExternalInvoices. When images exist, sendExternalInvoices hands them to ImageReSizer,
 * which builds multipart parts in the background and then sends a multipart post; otherwise it
 * sends a plain form post at once. Each send installs a new IResult on the shared VolleyService.
 * On success the response is parsed into OrderDetails and posted to sendSuccess; on failure an
 * ErrorModel is posted to isErrorLiveData. The orderId field carries the order id into the
 * deferred send.
 */
package sa.ixroro.winchprovider.Ui.TripReport.ViewModel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class ExternalInvoicesViewModel extends AndroidViewModel {

    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData<>();
    private SingleLiveEvent<List<ImageModel>> externalInvoicesImage = new SingleLiveEvent<>();
    private SingleLiveEvent<OrderDetails> sendSuccess = new SingleLiveEvent<>();


    private VolleyService mVolleyService;
    private IResult mResultCallback;
    /**
     * Kept so that ImageReSizer.onPostExecute sends for the order that was last requested.
     */
    String orderId;


    public ExternalInvoicesViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback is still null here; every request sets its own callback with
        // setResultCallback before posting.
        mVolleyService = new VolleyService(mResultCallback, application);

    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public void setImagesExternalInvoices(ArrayList<ImageModel> list) {
        // postValue lets callers on any thread set the list, but the value is applied later on the
        // main thread.
        externalInvoicesImage.postValue(list);

    }

    public LiveData<List<ImageModel>> externalInvoicesImages() {
        return externalInvoicesImage;
    }

    public LiveData<OrderDetails> onSuccessSend() {
        return sendSuccess;
    }

    /**
     * Sends empty params and no parts, so the private overload takes the plain post path.
     */
    public void skipExternalInvoices(String orderId, boolean skip) {
        this.orderId = orderId;
        HashMap<String, String> params = new HashMap<>();
        final Map<String, VolleyMultipartRequest.DataPart> paramsData = new HashMap<>();
        if (externalInvoicesImage.getValue() != null && externalInvoicesImage.getValue().size() > 0) {
            // Empties the stored list in place, so a later send with a total finds no images to
            // upload.
            externalInvoicesImage.getValue().clear();
        } sendExternalInvoices(orderId, params, paramsData);

    }

    public void sendExternalInvoices(String orderId, String total){
        this.orderId = orderId;
        HashMap<String, String> params = new HashMap<>();
        params.put("external_invoices_total", total);
        final Map<String, VolleyMultipartRequest.DataPart> paramsData = new HashMap<>();
        // With images, sending waits until ImageReSizer has filled paramsData; without them it
        // goes out at once.
        if (externalInvoicesImage.getValue() != null && externalInvoicesImage.getValue().size() > 0) {
            /** images are resized in the background before the multipart request is sent */
            new ImageReSizer(externalInvoicesImage.getValue(), params,paramsData).execute();
        } else{
            sendExternalInvoices(orderId,params,paramsData);

        }

    }
    /**
     * Shared by every send path: installs a fresh callback, then picks the request type from the
     * parts map.
     */
    private void sendExternalInvoices(String orderId, HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> paramsData) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

                OrderDetails model = GsonWrapper.fromJson(response, OrderDetails.class);
                sendSuccess.postValue(model);

            }

            @Override
            public void notifyError(EErrorType type, String message, String data) {
                ErrorModel error = new ErrorModel(type,
                        message);
                isErrorLiveData.postValue(error);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // For example, two images give two parts and a multipart post, while the skip path has
        // zero parts and uses postDataVolley; both go to the same end-trip URL built from the
        // order id.
        if (paramsData.size() > 0) {
            mVolleyService.postMultipartVolley(Constant.BASE_URL + String.format(Constant.CHANGE_STATUS_End_TRIP, String.valueOf(orderId)), params, paramsData);

        } else {
            mVolleyService.postDataVolley(Constant.BASE_URL + String.format(Constant.CHANGE_STATUS_End_TRIP, String.valueOf(orderId)), params);

        }

    }

    /**
     * Resizes the selected images in the background, then sends them with the request.
     */
    public class ImageReSizer extends AsyncTask<String, Void, Void> {
        List<ImageModel> GalleryList;
        Map<String, VolleyMultipartRequest.DataPart> paramsData;
        HashMap<String, String> params;


        public ImageReSizer(List<ImageModel> gallery, HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> paramsData) {
            GalleryList = gallery;
            this.paramsData = paramsData;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void nothing) {
            // Runs on the main thread once doInBackground has filled paramsData, and reads the
            // outer orderId at that moment.
            sendExternalInvoices(orderId,params,paramsData);
            super.onPostExecute(nothing);

        }

        @Override
        protected Void doInBackground(String... strings) {
            for (int i = 0; i < GalleryList.size(); ++i) {
                // Names combine a timestamp with a random number from 0 to 99, so two images in
                // one run can still share a name.
                String mRandPath = "image" + Utils.getTimestamp() + "_" + (int) (Math.random() * 100) + (".png");
                VolleyMultipartRequest.DataPart imageFile = new VolleyMultipartRequest.DataPart(mRandPath, "image/png");
                // Each image is resized from its model URL, and its bytes become the part content.
                imageFile.setContent(Utils.getFileDataFromPath(Utils.resizeBitmap(GalleryList.get(i).getUrl())));
                // Keys follow list order: external_invoices_images[0], [1] and onward.
                paramsData.put("external_invoices_images[" + i + "]", imageFile);
            }
            return null;
        }
    }

}
