/*
 * ViewModel behind the owner sign-up screen. It loads the region list, keeps the chosen service
 * cities and document URIs, and builds the registration request. getCountriesCities posts the
 * parsed regions to cities. setCitiesService stores a comma-joined string that registerOwner later
 * reads as the "cities" field. registerOwner collects text fields and file parts, and image
 * documents are resized before the multipart post. One VolleyService is shared, and each request
 * installs its own IResult callback on it just before sending.
 */
package sa.ixroro.winchprovider.Owner.Start;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.City;
import sa.ixroro.winchprovider.Model.CountryWithCity;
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
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest.DataPart;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class SignUpOwnerViewModel extends AndroidViewModel {
    private VolleyService mVolleyService;
    private IResult mResultCallback;
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<List<CountryWithCity>> cities = new MutableLiveData<>();
    private MutableLiveData<String> serviceCities = new MutableLiveData<>();
    private SingleLiveEvent<Uri> docFile = new SingleLiveEvent<>();
    private SingleLiveEvent<Uri> docFileVat = new SingleLiveEvent<>();
    private SingleLiveEvent<User> isRegister = new SingleLiveEvent<User>();
    /**
     * Held in fields because the resize listener fills paramsData and sends params after the
     * public registerOwner call has returned.
     */
    HashMap<String, String> params;
    Map<String, DataPart> paramsData;

    public SignUpOwnerViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback is still null here; every request method calls setResultCallback before
        // issuing its request.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<List<CountryWithCity>> getCities() {
        return cities;
    }

    public LiveData<String> serviceCities() {
        return serviceCities;
    }

    public LiveData<User> isRegister() {
        return isRegister;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }


    public LiveData<Uri> docFile() {
        return docFile;
    }

    public LiveData<Uri> docFileVat() {
        return docFileVat;
    }

    /**
     * postValue lets the document URI be set from any thread; observers receive the latest value
     * on the main thread.
     */
    public void setImage(Uri img) {
        docFile.postValue(img);
    }

    public void setImageVat(Uri img) {
        docFileVat.postValue(img);
    }



    public void getCountriesCities() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // TypeToken keeps the generic element type so Gson builds CountryWithCity objects
                // rather than untyped maps.
                Type ListType = new TypeToken<List<CountryWithCity>>() {
                }.getType();

                List<CountryWithCity> list = GsonWrapper.fromJson(response, ListType);
                cities.postValue(list);
            }

            @Override
            public void notifyError(EErrorType type, String title, String message) {
                ErrorModel errorModel = new ErrorModel(type, title);
                isErrorLiveData.postValue(errorModel);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.REGIONS_KSA);

    }


    public void setCitiesService(List<City> cities) {
        // Copying into a new list turns a null argument into an empty one, so the result is then
        // "" instead of a crash.
        List<City> citiesChecking = new ArrayList<>();
        if (cities != null)
            citiesChecking.addAll(cities);
        // ArrayList.toString gives "[a, b]"; stripping brackets leaves "a, b", built from each
        // City's toString. Brackets inside a City string are removed as well.
        String text = citiesChecking.toString().replace("[", "").replace("]", "");
        // setValue must run on the main thread, unlike the postValue calls elsewhere.
        serviceCities.setValue(text);
    }




    public void registerOwner(OwnerRegisterModel user) {
        params = new HashMap<>();
        if (!InputValidatorHelper.isNullOrEmpty(user.getEmail()))
            params.put("email", user.getEmail());

        // serviceCities itself is never null; its value is null until setCitiesService runs, and
        // then "cities" is omitted from the request.
        if (serviceCities != null && serviceCities.getValue() != null)
            params.put("cities", serviceCities.getValue());


        String updateTokenOwner = "";
        // Maps the account type to its numeric code, e.g. "transport_broker" becomes "3". An
        // unlisted type leaves "" as the type, and a null type throws NullPointerException here.
        switch (user.getAccountType()) {
            case "transport_owner":
                updateTokenOwner = "1";
                break;
            case  "refrigerated_owner":
                updateTokenOwner = "2";
                break;
            case  "transport_broker":
                updateTokenOwner = "3";
                break;
            case  "furniture_broker":
                updateTokenOwner = "4";
                break;
        }

        params.put("type", updateTokenOwner);
        params.put("update_token", user.getUpdateToken());
        if (!InputValidatorHelper.isNullOrEmpty(user.getVatNumber()))
            params.put("tax_no", user.getVatNumber());

        paramsData = new HashMap<>();
        HashMap<String, String> docFiles = new HashMap<>();

        // An "image" document goes to docFiles for resizing, while any other type is read whole
        // into a DataPart now. Both paths use the same field name, so each document is sent once.
        if (user.getDocType() != null) {
            if (user.getDocType().equals("image")) {
                docFiles.put("commercial_registration_document", user.getUrlDoc());
            } else {
                DataPart license = new DataPart();
                license.setContent(Utils.getFileDataFile(user.getUrlDoc()));
                paramsData.put("commercial_registration_document", license);
            }
        }

        if (user.getDocTypeVat() != null) {
            if (user.getDocTypeVat().equals("image")) {
                docFiles.put("vat_reg_certificate", user.getUrlDocVat());
            } else {
                DataPart identity = new DataPart();
                identity.setContent(Utils.getFileDataFile(user.getUrlDocVat()));
                paramsData.put("vat_reg_certificate", identity);
            }
        }


        // Owner account types send the commercial registration id and use the company name as
        // "name"; broker types use the full name instead.
        if (user.getAccountType().equals("transport_owner") || user.getAccountType().equals("refrigerated_owner")){
            if (!InputValidatorHelper.isNullOrEmpty(user.getCommercial()))
                params.put("commercial_registration_id", user.getCommercial());
            if (!InputValidatorHelper.isNullOrEmpty(user.getCompanyName()))
                params.put("name", user.getCompanyName());

        }
        else{
            if (!InputValidatorHelper.isNullOrEmpty(user.getFullName()))
                params.put("name", user.getFullName());
        }

        // With no image documents nothing needs resizing, so the request is sent at once, carrying
        // only the non-image file parts (possibly none).
        if (docFiles.isEmpty())
            registerOwner(params, paramsData);
        else {
            // The resizer receives field name to path pairs and hands back field name to byte
            // arrays, keeping the same keys.
            ImageReSizer imageReSizer = new ImageReSizer(docFiles);
            imageReSizer.setOnResizeFinishListener(new ImageReSizer.OnResizeFinishListener() {
                @Override
                public void onFinish(HashMap<String, byte[]> docFiles) {
                    // Adds each resized image as a DataPart beside any non-image files already in
                    // paramsData, then sends the request; the post waits for onFinish.
                    for (Map.Entry<String, byte[]> entry : docFiles.entrySet()) {
                        System.out.println("Key: " + entry.getKey() + " & Value: " + entry.getValue());
                        DataPart identity = new DataPart();
                        identity.setContent(entry.getValue());
                        paramsData.put(entry.getKey(), identity);
                    }
                    registerOwner(params, paramsData);
                }
            });
            imageReSizer.run();
        }

    }


    /**
     * Multipart overload. On success the response is parsed as a User and posted to isRegister; on
     * failure only the type and title reach onError, and the message is dropped.
     */
    private void registerOwner(HashMap<String, String> params, Map<String, DataPart> paramsData) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.getInstance().fromJson(response, User.class);
                isRegister.postValue(user);
            }

            @Override
            public void notifyError(EErrorType type, String title, String message) {
                ErrorModel errorModel = new ErrorModel(type, title);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postMultipartVolley(Constant.BASE_URL + Constant.OWNER_UPDATE_REGISTER, params, paramsData);
    }


    /**
     * Text-only overload that posts params as a plain form through postDataVolley, with the same
     * success and error handling as the multipart version.
     */
    private void registerOwner(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.getInstance().fromJson(response, User.class);
                isRegister.postValue(user);
            }

            @Override
            public void notifyError(EErrorType type, String title, String message) {
                ErrorModel errorModel = new ErrorModel(type, title);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.OWNER_UPDATE_REGISTER, params);
    }
}
