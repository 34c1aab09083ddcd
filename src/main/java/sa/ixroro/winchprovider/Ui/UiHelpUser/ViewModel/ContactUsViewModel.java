/*
 * Sends a contact-us form to the server, with the chosen images as attachments when there are any,
 * and reports the outcome through LiveData. sendContactUs builds a fresh text map and an empty
 * attachment map. If images were set through setImages beforehand, an ImageReSizer task fills the
 * attachment map in the background and then calls contactUs from onPostExecute; otherwise
 * contactUs is called at once. contactUs installs a new callback on the shared VolleyService and
 * chooses a multipart or plain post by whether any attachment was added.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.ViewModel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.Model.Response.ContactUsResponse;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class ContactUsViewModel extends AndroidViewModel {

    private MutableLiveData<ContactUsResponse> contactUsLiveData = new MutableLiveData<>();
    private MutableLiveData<ErrorModel> isErrorLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> sendSuccess = new MutableLiveData<>();
    private MutableLiveData<List<ImageModel>> images = new MutableLiveData<>();
    private IResult mResultCallback;
    private VolleyService mVolleyService;
    HashMap<String, String> params;
    Map<String, VolleyMultipartRequest.DataPart> paramData;


    public ContactUsViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback is still null here; contactUs sets the real callback through
        // setResultCallback before each request.
        mVolleyService = new VolleyService(mResultCallback,application);
    }


    public void setImages(List<ImageModel> imageUrlList){
        images.setValue(imageUrlList);
    }

    public LiveData<List<ImageModel>> getImages(){
        return images;
    }

    public void sendContactUs(String type,String name,String email,String mobileNumber ,String message){
        params = new HashMap<>();
        paramData = new HashMap<>();
        params.put("type",type);
        params.put("name",name);
        params.put("email",email);
        // The cc field is sent with the same fixed value on every request, whatever mobile number
        // is passed.
        params.put("cc","966");
        params.put("mobile",mobileNumber);
        params.put("body",message);
        // A null or empty image list goes straight to the plain post. Any image routes the send
        // through the resizer, which calls contactUs only after every part is built.
        if(images.getValue() != null && images.getValue().size() > 0 )
            new ImageReSizer().execute();
        else
            contactUs(params,paramData);
    }

    public LiveData<ContactUsResponse> contactUsResponse(){
        return contactUsLiveData;
    }

    public LiveData<ErrorModel> onError(){
        return isErrorLiveData;
    }
    public LiveData<Boolean> onSuccessSend(){
        return sendSuccess;
    }

    public void getContactUsData(){

    }


    private void contactUs(HashMap<String,String> params,Map<String, VolleyMultipartRequest.DataPart> paramData){
        // A new callback replaces the previous one on each send. Success posts true without
        // reading the response body, and the error path keeps the type and message but drops the
        // third argument.
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                sendSuccess.postValue(true);
            }

            @Override
            public void notifyError(EErrorType errorType, String message,String error) {
                ErrorModel errorModel = new ErrorModel(errorType,message);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        // The map is only non-empty after ImageReSizer has run, so text-only sends always take the
        // plain post.
        if(paramData.size() > 0){
            mVolleyService.postMultipartVolley(Constant.BASE_URL+Constant.CONTACT_US,params,paramData);
        }else{
            mVolleyService.postDataVolley(Constant.BASE_URL+Constant.CONTACT_US,params);
        }
    }


    // Resizes the selected images in the background, then sends them as attachments
    public class ImageReSizer extends AsyncTask<String, Void, Void> {
        /**
         * Snapshot of the image list taken when the task is constructed in sendContactUs, so later
         * setImages calls do not change this send.
         */
        List<ImageModel> GalleryList = images.getValue();
        // This send's own maps, captured at construction so a later send cannot swap them.
        HashMap<String, String> params = ContactUsViewModel.this.params;
        Map<String, VolleyMultipartRequest.DataPart> paramData = ContactUsViewModel.this.paramData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void newBitmap) {
            // onPostExecute runs on the main thread after doInBackground returns, so paramData
            // already holds every attachment when contactUs reads it.
            contactUs(params,paramData);
            super.onPostExecute(newBitmap);
        }

        protected Void doInBackground(String... urls) {
            for(int i = 0 ; i< GalleryList.size() ; i++){
                // The random suffix is Math.random()*100 truncated to int, so 0 to 99, giving a
                // name such as image<timestamp>_42.png.
                String fileName = "image"+Utils.getTimestamp()+"_"+((int)(Math.random()*100))+".png";
                VolleyMultipartRequest.DataPart imagePart = new VolleyMultipartRequest.DataPart(fileName,"image/png");
                imagePart.setContent(Utils.getFileDataFromPath(Utils.resizeBitmap(GalleryList.get(i).getUrl())));
                // Keys follow the list index: three images give attachments[0], attachments[1] and
                // attachments[2].
                paramData.put("attachments["+i+"]",imagePart);
            }
            return null;
        }


    }


}
