/*
 * Backs the provider sign-up form: it loads the pick lists (service-area cities, nationalities,
 * banks, service categories) into LiveData. It also holds the user's picks and the three chosen
 * image Uris, then uploads everything as one multipart request. Each load method installs its own
 * IResult on the shared mVolleyService just before issuing a GET, and every failure lands in the
 * same error event. Submitting goes through the public setPersonalInformation, which resolves file
 * paths, fills the text params and starts ImageResizer. Its background step encodes the images
 * into paramsData and its completion step hands both maps to the private overload that posts them.
 * The image Uris and the selected services must be set before submitting.
 */
package sa.ixroro.winchprovider.Ui.Start.ViewModel;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.Bank;
import sa.ixroro.winchprovider.Model.City;
import sa.ixroro.winchprovider.Model.CityV2;
import sa.ixroro.winchprovider.Model.CountryWithCity;
import sa.ixroro.winchprovider.Model.Nationality;
import sa.ixroro.winchprovider.Model.PersonalInformation;
import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class SignUpPersonalViewModel extends AndroidViewModel {

    private VolleyService mVolleyService;
    private IResult mResultCallback;
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private Boolean isSelectedImage = false;
    private MutableLiveData<Uri> userImage = new MutableLiveData<>();
    private MutableLiveData<Uri> identityImage = new MutableLiveData<>();
    private MutableLiveData<Uri> drivingLicenseImage = new MutableLiveData<>();
    private MutableLiveData<List<CityV2>> serviceArea = new MutableLiveData<>();
    private MutableLiveData<List<Nationality>> nationality = new MutableLiveData<>();
    private MutableLiveData<List<Bank>> bank = new MutableLiveData<>();
    private MutableLiveData<CityV2> selectedCity = new MutableLiveData<>();
    private MutableLiveData<Nationality> selectedNationality = new MutableLiveData<>();
    private MutableLiveData<PersonalInformation> personalInformation = new MutableLiveData<>();
    private MutableLiveData<List<Integer>> selectedServices = new MutableLiveData<>();
    private MutableLiveData<List<ServiceModel>> services = new MutableLiveData<>();
    private SingleLiveEvent<User> OnUpdate = new SingleLiveEvent<>();
    /**
     * Null until setCanProvideWorkers is called; while null, the can_provide_workers field is left
     * out of the upload.
     */
    private MutableLiveData<Integer> canProvideWorkers = new MutableLiveData<>();
    /**
     * Form snapshot plus the text and file maps built on submit; they live in fields because
     * ImageResizer reads them in its background step and sends them from onPostExecute.
     */
    PersonalInformation mPersonalInformation;
    HashMap<String, String> params;
    Map<String, VolleyMultipartRequest.DataPart> paramsData;


    public SignUpPersonalViewModel(Application application) {
        super(application);
        // The callback is still null at this point; each request method swaps in its own through
        // setResultCallback before sending.
        mVolleyService = new VolleyService(mResultCallback, application);
    }


    public void setSelectedCity(CityV2 city) {
        selectedCity.setValue(city);
    }

    public LiveData<User> OnUpdate() {
        return OnUpdate;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    //Start Upload Form
    public void setPersonalInformation(PersonalInformation personalInformation) {
        mPersonalInformation = personalInformation;
        // For each image, Utils.getPath is tried first and the Uri's own path is used when it
        // returns null or empty, so each of the three Uris must already hold a value.
        String pathIdentity = Utils.getPath(identityImage.getValue());
        if (pathIdentity == null||pathIdentity.isEmpty())
            pathIdentity = identityImage.getValue().getPath();

        String pathDrivingLicense = Utils.getPath(drivingLicenseImage.getValue());
        if (pathDrivingLicense == null||pathDrivingLicense.isEmpty())
            pathDrivingLicense = drivingLicenseImage.getValue().getPath();

        String pathUserImage = Utils.getPath(userImage.getValue());
        if (pathUserImage == null||pathUserImage.isEmpty())
            pathUserImage = userImage.getValue().getPath();
        // The passed object is the same one stored in mPersonalInformation, so ImageResizer later
        // reads these resolved file paths from it.
        personalInformation.setIdentityImage(pathIdentity);
        personalInformation.setDrivingLicenseImage(pathDrivingLicense);
        personalInformation.setPersonalImage(pathUserImage);
        PersonalInformation value = personalInformation;

        // Publishes the completed form to observers of getPersonalInformation before the upload
        // starts.
        this.personalInformation.setValue(value);
        // Fresh maps on every submit, so fields from an earlier attempt do not carry over;
        // paramsData stays empty until the background step fills it.
        paramsData = new HashMap<>();
        params = new HashMap<>();
        //Sending Parameters(Text)
 params.put("update_token",mPersonalInformation.getUpdateToken());
// The flag is sent as decimal text, for example 1 becomes "1", and only when it has been set.
if(canProvideWorkers.getValue()!=null)
        params.put("can_provide_workers",(canProvideWorkers.getValue())+"");

        params.put("first_name", personalInformation.getFirstName());
        params.put("last_name",personalInformation.getLastName());
        // The nationality code is lower-cased, so "SA" is sent as "sa".
        params.put("driver[nationality_code]",personalInformation.getNationality().getCode().toLowerCase());
        params.put("driver[city_id]", personalInformation.getCity().getId());
        params.put("email", personalInformation.getEmail());
        params.put("driver[national_id]", personalInformation.getIdNumber());
        // Flattens the id list to comma-separated text: [3, 7, 12] prints as "[3, 7, 12]", then
        // brackets and spaces are stripped to give "3,7,12"; an empty list gives an empty string.
        params.put("categories", selectedServices.getValue().toString().replace("]", "").replace("[", "").replaceAll(" ", ""));
        // The invitation code is optional and is added only when it is non-empty.
        if (!InputValidatorHelper.isNullOrEmpty(personalInformation.getInvitationCode()))
            params.put("invitation_code", personalInformation.getInvitationCode());
        //1-Sending File(Image)

        new ImageResizer().execute();
    }

    private void setPersonalInformation(HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> files) {

        // On success the response is parsed into a User and posted to OnUpdate; any error becomes
        // an ErrorModel on the shared error event.
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                OnUpdate.postValue(user);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String error, String typeAPI) {
                ErrorModel errorModel = new ErrorModel(eErrorType, error);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        // Sent as multipart, with params as text fields and files as image parts, and no extra
        // headers.
        mVolleyService.postMultipartVolleyWithoutHeader(Constant.BASE_URL + Constant.UPDATE_REGISTER, params, files);
    }
    //End Upload Form


    public LiveData<CityV2> getSelectedCity() {
        return selectedCity;
    }

    public void setSelectedNationality(Nationality nationality) {
        selectedNationality.setValue(nationality);
    }

    public LiveData<Nationality> getSelectedNationality() {
        return selectedNationality;
    }

    public LiveData<PersonalInformation> getPersonalInformation() {
        return personalInformation;
    }
    public LiveData<Integer> getCanProvideWorkers() {
        return  canProvideWorkers;
    }
    public void  setCanProvideWorkers(int  canProvideWorkers) {
        this. canProvideWorkers.setValue(canProvideWorkers);
    }
    public LiveData<List<CityV2>> getServiceArea() {
        return serviceArea;
    }

    public LiveData<List<Nationality>> getNationality() {
        return nationality;
    }

    public LiveData<List<Bank>> getBanks() {
        return bank;
    }

    public LiveData<List<ServiceModel>> getService() {
        return services;
    }

    /**
     * Loads the service-area cities; results reach getServiceArea and failures reach onError.
     */
    public void ServiceArea() {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

                // The regions endpoint returns countries, each with nested cities; these are
                // flattened before being published.
                List<CountryWithCity> countryWithCities = GsonWrapper.fromJson(response, new TypeToken<List<CountryWithCity>>() {
                }.getType());
                List<CityV2> convertedCities=  convertToCityV2(countryWithCities);
                serviceArea.postValue(convertedCities);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String error, String typeAPI) {
                ErrorModel errorModel = new ErrorModel(eErrorType, error);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.REGIONS_KSA);

    }

    /**
     * Flattens countries into a single list of cities, tagging each city with its country's name
     * as parent and with the country's code. The country-level CityV2 is never added to the
     * result; it only supplies those two values. For example, one country with two cities yields
     * two entries, and a country with an empty city list yields none.
     */
    private List<CityV2> convertToCityV2(List<CountryWithCity> countryWithCities){
        List<CityV2> convertedCities = new ArrayList<>();

        for (int i = 0; i < countryWithCities.size(); i++) {
            CountryWithCity countryWithCity = countryWithCities.get(i);

            CityV2 countryCity = new CityV2();
            // Concatenating with "" turns the id into the text form CityV2 stores.
            countryCity.setId(countryWithCity.getId() + "");
            countryCity.setName(countryWithCity.getName() + "");
            countryCity.setNameParent(countryWithCity.getName());
            countryCity.setCountryCode(countryWithCity.getCountryCode());

            for (int j = 0; j < countryWithCity.getCities().size(); j++) {

                City city = countryWithCity.getCities().get(j) ;

                CityV2 city2 = new CityV2();

                city2.setId(city.getId() + "");
                city2.setName(city.getName());
                city2.setLat(city.getLat());
                city2.setLng(city.getLng());
                city2.setNameParent(countryCity.getName());
                city2.setCountryCode(countryCity.getCountryCode());
                convertedCities.add(city2);
            }

        }
        return convertedCities;
    }

    public void Nationality() {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // Parses the JSON array straight into a list of Nationality and publishes it; the
                // bank and service loaders below follow the same pattern.
                nationality.postValue(GsonWrapper.fromJson(response, new TypeToken<List<Nationality>>() {
                }.getType()));
            }

            @Override
            public void notifyError(EErrorType eErrorType, String error, String typeAPI) {
                ErrorModel errorModel = new ErrorModel(eErrorType, error);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.NATIONALITIES);
    }

    public void Banks() {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                bank.postValue(GsonWrapper.fromJson(response, new TypeToken<List<Bank>>() {
                }.getType()));
            }

            @Override
            public void notifyError(EErrorType eErrorType, String error, String typeAPI) {
                ErrorModel errorModel = new ErrorModel(eErrorType, error);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.BANKS);
    }

    //Start Image
    public void setImageIdentity(Uri uri) {
        // postValue hands the Uri to the main thread later, so these setters can be called from
        // any thread.
        identityImage.postValue(uri);
    }

    public void removeImageIdentity() {
        identityImage.postValue(null);
    }

    public LiveData<Uri> identityImage() {
        return identityImage;
    }

    public void setDrivingLicenseImage(Uri uri) {
        drivingLicenseImage.postValue(uri);
    }


    public LiveData<Uri> drivingLicenseImage() {
        return drivingLicenseImage;
    }

    public void setUserImage(Uri uri) {
        isSelectedImage = true;
        userImage.postValue(uri);
    }

    public LiveData<Uri> userImage() {
        return userImage;
    }
    //End Image

    //Start Service

    public LiveData<List<Integer>> selectedServices() {
        return selectedServices;
    }
    //End Service

    public void removeImageDrivingLicense() {
        drivingLicenseImage.postValue(null);
    }

    /**
     * The stored ids are written into the categories field at submit time.
     */
    public void setSelectedServices(List<Integer> selectedIds) {
        selectedServices.postValue(selectedIds);
    }

    public void getServiceApi() {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                services.postValue(GsonWrapper.fromJson(response, new TypeToken<List<ServiceModel>>() {
                }.getType()));
            }

            @Override
            public void notifyError(EErrorType eErrorType, String error, String typeAPI) {
                ErrorModel errorModel = new ErrorModel(eErrorType, error);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.SERVICES);
    }

    /**
     * AsyncTask that turns the three stored image paths into JPEG multipart parts and then, back
     * on the main thread, sends the form.
     */
    public class ImageResizer extends AsyncTask<String, Void, Void> {
        VolleyMultipartRequest.DataPart dataPartIdentity;
        VolleyMultipartRequest.DataPart dataPartDrivingLicense;
        VolleyMultipartRequest.DataPart dataPersonalImage;
        VolleyMultipartRequest.DataPart dataPartInsurance;
        VolleyMultipartRequest.DataPart dataPartCarLicense;
        VolleyMultipartRequest.DataPart dataPartBack;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground returns, so paramsData already holds
            // all three images when the request is built.
            setPersonalInformation(params, paramsData);
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Each name is "image", a timestamp, "_", a random value from 0 to 99 and ".jpg"; a
            // draw of 0.42 gives 42 after scaling by 100 and truncating.
            String imageIdentityName = "image" + Utils.getTimestamp() + "_" + (int) (Math.random() * 100) + ".jpg";
            String imageDrivingLicenseName = "image" + Utils.getTimestamp() + "_" + (int) (Math.random() * 100) + ".jpg";
            String imagePersonalName = "image" + Utils.getTimestamp() + "_" + (int) (Math.random() * 100) + ".jpg";

            dataPartIdentity = new VolleyMultipartRequest.DataPart(imageIdentityName, "image/jpeg");
            dataPartDrivingLicense = new VolleyMultipartRequest.DataPart(imageDrivingLicenseName, "image/jpeg");
            dataPersonalImage = new VolleyMultipartRequest.DataPart(imagePersonalName, "image/jpeg");

            // Each image is loaded from the path resolved on submit and resized by
            // Utils.resizeBitmap, then encoded to bytes by Utils.getFileDataFromPath.
            Bitmap bitmapIdentity = Utils.resizeBitmap(mPersonalInformation.getIdentityImage());
            Bitmap bitmapDrivingLicense = Utils.resizeBitmap(mPersonalInformation.getDrivingLicenseImage());
            Bitmap bitmapPersonalImage = Utils.resizeBitmap(mPersonalInformation.getPersonalImage());

            dataPartIdentity.setContent(Utils.getFileDataFromPath(bitmapIdentity));
            dataPartDrivingLicense.setContent(Utils.getFileDataFromPath(bitmapDrivingLicense));


            dataPersonalImage.setContent(Utils.getFileDataFromPath(bitmapPersonalImage));



            // These keys are the form field names under which the proof, license and avatar images
            // are uploaded.
            paramsData.put("driver[proof_img]", dataPartIdentity);
            paramsData.put("driver[license_img]", dataPartDrivingLicense);
            paramsData.put("avatar", dataPersonalImage);

            return null;
        }
    }
}
