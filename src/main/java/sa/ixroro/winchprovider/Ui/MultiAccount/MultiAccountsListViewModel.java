/*
 * A view model for an employee screen that pages through a list of owner accounts, fetches a
 * session for a chosen owner, ends that session, and registers new owners. Each request method
 * builds a fresh IResult, installs it on the shared VolleyServiceEmployee with setResultCallback,
 * then sends the request. Successful responses are parsed with GsonWrapper and posted to users,
 * paginationData or userData, and failures go to isErrorLiveData as an ErrorModel. Paging state
 * lives in paginationData, which getMyAccounts reads to choose the next page. The cities text set
 * by setCitiesService is only sent if it is set before registerOwner runs.
 */
package sa.ixroro.winchprovider.Ui.MultiAccount;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.City;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Owner.Model.OwnerRegisterModel;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.ImageReSizer;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest;
import sa.ixroro.winchprovider.Volley.VolleyServiceEmployee;

public class MultiAccountsListViewModel extends AndroidViewModel {

    private IResult mResultCallback ;
    private VolleyServiceEmployee mVolleyService ;

    /**
     * Kept as fields rather than locals so the resize listener in registerOwner can add image
     * parts to paramsData and then send both maps.
     */
    HashMap<String, String> params;
    HashMap<String, VolleyMultipartRequest.DataPart> paramsData;

    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData<>();
    private MutableLiveData<List<User>> users = new MutableLiveData<>();
    private SingleLiveEvent<User> userData = new SingleLiveEvent<>();
    private MutableLiveData<String> serviceCities = new MutableLiveData<>();


    public MultiAccountsListViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback is still null here; every request method installs its own callback
        // through setResultCallback before it sends anything.
        mVolleyService = new VolleyServiceEmployee(mResultCallback,application);

    }

    public LiveData<String> serviceCities() {
        return serviceCities;
    }

    public LiveData<List<User>> users() {
        return users;
    }

    public LiveData<Pagination> pagination() {
        return paginationData;
    }

    public  LiveData<ErrorModel> onError(){
        return  isErrorLiveData;
    }

    public  LiveData<User> userData(){
        return userData;
    }

    /**
     * Joins the cities into one comma-separated string by taking List.toString and stripping the
     * square brackets. For example, two cities whose toString gives A and B produce "[A, B]",
     * which becomes "A, B". A null list is replaced by an empty one, so "[]" becomes "" and an
     * empty string is stored.
     */
    public void setCitiesService(List<City> serviceCity) {

        List<City> serviceCities = new ArrayList<>();

        if(serviceCity != null)
            serviceCities.addAll(serviceCity);

        String objectString = serviceCities.toString();
        objectString = objectString.replace("[", "").replace("]", "");
        this.serviceCities.setValue(objectString);
    }

    /**
     * After this, getMyAccounts takes the page from this fresh Pagination's getNextPage. The
     * fallback to page 1 only applies while the stored value is null.
     */
    public void clearPagination() {
        paginationData.setValue(new Pagination());
    }

    /**
     * Setting users to null makes the next successful page replace the list instead of being
     * appended to stale entries.
     */
    public void clearData() {
        paginationData.setValue(new Pagination());
        users.setValue(null);
    }

    public void clearError() {
        // Posts a NO_ERROR model so observers of onError see a cleared state instead of the last
        // failure.
        isErrorLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    public  void getMyAccounts(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

                clearError();
                // The response must carry both a "data" array and a "pagination" object. The raw
                // JSON is parsed once per key and then re-parsed into typed objects.
                String data = GsonWrapper.fromJson(response, JsonObject.class)
                        .getAsJsonArray("data")
                        .toString();

                String pagination = GsonWrapper.fromJson(response, JsonObject.class)
                        .getAsJsonObject("pagination")
                        .toString();

                List<User> usersData = GsonWrapper.fromJson(data, new TypeToken<List<User>>(){}.getType());
                Pagination paginationData = GsonWrapper.fromJson(pagination , Pagination.class);

                // The already loaded list is extended in place and posted again. For example, 10
                // users from page 1 plus 10 from page 2 give one list of 20.
                List<User> existingUsers = users.getValue();

                //append to the pages already loaded
                if (existingUsers != null){
                    existingUsers.addAll(usersData);
                    users.postValue(existingUsers);
                }else {
                    users.postValue(usersData);
                }
                // Qualified with the outer class because the local paginationData declared above
                // hides the field of the same name.
                MultiAccountsListViewModel.this.paginationData.postValue(paginationData);

            }

            @Override
            public void notifyError(EErrorType errorType, String errorMessage, String statusCode) {
                ErrorModel error = new ErrorModel(errorType, errorMessage);
                isErrorLiveData.postValue(error);
            }
        };



        mVolleyService.setResultCallback(mResultCallback);

        //next page to load
        int page = paginationData.getValue() != null ? paginationData.getValue().getNextPage() : 1;
        // The page is the next page of the last stored Pagination, or 1 when nothing has been
        // stored yet.
        mVolleyService.getDataVolley(Constant.BASE_URL+ "owners/employees/owners_list?page=" + page , null);

    }


    /**
     * Requests a session for the chosen owner. The parsed User is posted to userData as a one-time
     * event, so a screen rotation does not replay it.
     */
    public   void  getTokenForUser(String device_token , int user_id , String country_code, String mobile, String user_type){

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {


                User user =    GsonWrapper.fromJson(response, User.class);
                userData.postValue(user);

            }

            @Override
            public void notifyError(EErrorType errorType, String errorMessage, String statusCode) {
                ErrorModel error = new ErrorModel(errorType, errorMessage);
                isErrorLiveData.postValue(error);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        // Country code, mobile and device token pass through Uri.encode so reserved characters
        // survive in the query. For example, "+966" is sent as "%2B966". The device type is always
        // "android".
        mVolleyService.getDataVolley(Constant.BASE_URL +"owners/employees/get_owner_token?cc="+Uri.encode(country_code)+"&mobile="+Uri.encode(mobile)+"&type="+user_type+"&device_token="+Uri.encode(device_token)+"&device_type=android",null);

    }

    /**
     * On success, the returned user becomes the stored current user. The value read by
     * getEmployeeAccessToken is then written back as the stored access token before userData is
     * posted.
     */
    public void destroyToken(String token) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {


                User  user =  GsonWrapper.fromJson(response, User.class);
                SharedPreferenceManager.getInstance().storeUser(getApplication().getApplicationContext(), user);
                SharedPreferenceManager.getInstance().storeUserAccessToken(getApplication().getApplicationContext(), SharedPreferenceManager.getInstance().getEmployeeAccessToken(getApplication().getApplicationContext()));

                userData.postValue(user);



            }

            @Override
            public void notifyError(EErrorType errorType, String errorMessage, String statusCode) {
                ErrorModel error = new ErrorModel(errorType, errorMessage);
                isErrorLiveData.postValue(error);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        mVolleyService.getDataVolley(Constant.BASE_URL + "owners/employees/destroy_owner_token?token="+token ,null);


    }

    /**
     * Builds the form fields for a new owner. Transport and refrigerated owners go through the
     * multipart path with document files, and the two broker types go through a plain form post.
     */
    public void registerOwner(OwnerRegisterModel owner) {

        params = new HashMap<>();

        if(!InputValidatorHelper.isNullOrEmpty(owner.getEmail()))
            params.put("email", owner.getEmail());

        // Cities are only sent once setCitiesService has stored a value.
        if (serviceCities != null && serviceCities.getValue()!=null) {
            params.put("cities", serviceCities.getValue());
        }


        String type = "";
        // Maps the account type to the numeric code the endpoint expects: transport_owner is "1"
        // and furniture_broker is "4". Any other value leaves type as "", which is still sent. A
        // null account type makes the string switch throw a NullPointerException.
        switch (owner.getAccountType()) {

            case "transport_owner":
                type = "1";
                break;
            case "refrigerated_owner":
                type = "2";
                break;
            case "transport_broker":
                type = "3";
                break;
            case "furniture_broker":
                type = "4";
                break;

            default:
                break;
        }

        params.put("type", type);
        if (!InputValidatorHelper.isNullOrEmpty(owner.getVatNumber()))
            params.put("tax_no", owner.getVatNumber());

        // Owner accounts need a commercial registration document. Brokers skip all file handling.
        if (owner.getAccountType().equals("transport_owner") || owner.getAccountType().equals("refrigerated_owner")) {

            if(!InputValidatorHelper.isNullOrEmpty(owner.getCommercial()))
                params.put("commercial_registration_id", owner.getCommercial());

            if(!InputValidatorHelper.isNullOrEmpty(owner.getCompanyName()))
                params.put("name", owner.getCompanyName());


            paramsData = new HashMap<>();
            HashMap<String, String> files = new HashMap<>();

            // getDocType must be non-null because equals is called on it directly. Image documents
            // are collected for resizing, and any other document is read as raw bytes into a
            // DataPart.
            if (owner.getDocType().equals("image")) {
                files.put("commercial_registration_document", owner.getUrlDoc());
            } else {
                VolleyMultipartRequest.DataPart dataPart = new VolleyMultipartRequest.DataPart();
                byte[] fileData = Utils.getFileDataFile(owner.getUrlDoc());
                dataPart.setContent(fileData);
                paramsData.put("commercial_registration_document", dataPart);
            }

            // The VAT certificate is optional. It is only attached when its document type is set.
            if (owner.getDocTypeVat() != null) {
                if (owner.getDocTypeVat().equals("image")) {
                    files.put("vat_reg_certificate", owner.getUrlDocVat());
                } else {
                    VolleyMultipartRequest.DataPart dataPart1 = new VolleyMultipartRequest.DataPart();
                    byte[] fileData = Utils.getFileDataFile(owner.getUrlDocVat());
                    dataPart1.setContent(fileData);
                    paramsData.put("vat_reg_certificate", dataPart1);
                }
            }

            // With no images to resize, the request goes out at once. Otherwise sending waits
            // until the resizer reports its byte arrays, and each one is added to paramsData under
            // its key.
            if(files.isEmpty()){
                registerOwner(params, paramsData);
            }else {
                ImageReSizer imageReSizer = new ImageReSizer(files);
                imageReSizer.setOnResizeFinishListener(new ImageReSizer.OnResizeFinishListener() {
                    @Override
                    public void onFinish(HashMap<String, byte[]> files) {
                        Iterator it = files.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry) it.next();
                            System.out.println("Key: " + pair.getKey() + " & Value: " + pair.getValue());
                            VolleyMultipartRequest.DataPart dataPart = new VolleyMultipartRequest.DataPart();
                            dataPart.setContent((byte[]) pair.getValue());
                            paramsData.put((String) pair.getKey(), dataPart);
                        }
                        registerOwner(params, paramsData);
                    }
                });
                imageReSizer.run();
            }


        } else {
            // Brokers send their full name instead of a company name and carry no files.
            if(!InputValidatorHelper.isNullOrEmpty(owner.getFullName()))
                params.put("name", owner.getFullName());
            // when it is a broker or furniture broker
            registerOwner(params);
        }

    }



    /**
     * Multipart variant: the text fields and file parts go to the same new_owner endpoint. The
     * parsed User is posted to userData.
     */
    private void registerOwner(HashMap<String, String> body,
                               Map<String, VolleyMultipartRequest.DataPart> params) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

                User user =  GsonWrapper.fromJson(response, User.class);
                userData.postValue(user);
            }

            @Override
            public void notifyError(EErrorType errorType, String errorMessage, String statusCode) {
                ErrorModel error = new ErrorModel(errorType, errorMessage);
                isErrorLiveData.postValue(error);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        //calling volley function with multi part
        mVolleyService.postMultipartVolley(Constant.BASE_URL + "owners/employees/new_owner", body, params);
    }

    /**
     * Form-only variant used for brokers. It posts the text fields to new_owner with no file
     * parts.
     */
    private void registerOwner(HashMap<String, String> body) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

                User user = GsonWrapper.getInstance().fromJson(response, User.class);
                userData.postValue(user);
            }

            @Override
            public void notifyError(EErrorType errorType, String errorMessage, String statusCode) {
                ErrorModel error = new ErrorModel(errorType, errorMessage);
                isErrorLiveData.postValue(error);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        mVolleyService.postDataVolley(Constant.BASE_URL + "owners/employees/new_owner", body);
    }


}
