/*
 * Keeps the owner's profile-edit state and runs its network calls through two VolleyService
 * instances: one for fetching and updating the profile, one for the region and city list. Results
 * go out through LiveData: userData for the fetched profile, onUpdateProfile for the saved one,
 * cities for the city tree, and isErrorLiveData for failures from any of the three calls. The
 * chosen service cities are held as one comma-joined string, and the picked avatar as a Uri with
 * the isSelectedImage flag. updateProfile reads both; with an image, ImageReSizer encodes it off
 * the main thread before the multipart request is sent, and otherwise a plain POST goes out at
 * once.
 */
package sa.ixroro.winchprovider.Owner.Main;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;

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
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class EditProfileOwnerViewModel extends AndroidViewModel {
    private VolleyService mVolleyService;
    private VolleyService mVolleyService2;
    private IResult mResultCallback;
    private IResult mResultCallback2;

    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<User> userData = new MutableLiveData<>();
    private SingleLiveEvent<User> onUpdateProfile = new SingleLiveEvent<>();
    /**
     * Once set by setUserImage it is never cleared, so every later update in this view model's
     * life sends a multipart request with the image encoded again.
     */
    private Boolean isSelectedImage = false;
    private MutableLiveData<Uri> userImage = new MutableLiveData<>();
    private MutableLiveData<String> serviceCities = new MutableLiveData<>();
    private MutableLiveData<List<CountryWithCity>> cities = new MutableLiveData<>();
    /**
     * Both maps are rebuilt on each updateProfile call; ImageReSizer takes the ones current when
     * it is created.
     */
    HashMap<String, String> params;
    Map<String, VolleyMultipartRequest.DataPart> paramsData;



    public EditProfileOwnerViewModel(@NonNull Application application) {
        super(application);
        mVolleyService = new VolleyService(mResultCallback, application);
        mVolleyService2 = new VolleyService(mResultCallback2, application);
    }


    /**
     * postValue lets this be called from any thread; observers receive the uri later on the main
     * thread.
     */
    public void setUserImage(Uri uri) {
        isSelectedImage = true;

        userImage.postValue(uri);
    }

    public LiveData<Uri> userImage() {
        return userImage;
    }

    public LiveData<User> onUpdateProfile() {
        return onUpdateProfile;
    }

    public LiveData<String> serviceCities() {
        return serviceCities;
    }

    public LiveData<List<CountryWithCity>> getCities() {
        return cities;
    }

    /**
     * The list's toString gives "[x, y]", and stripping the brackets leaves "x, y", with each
     * element's text coming from City.toString. A null or empty list yields "", which the fragment
     * treats as no cities. setValue must run on the main thread.
     */
    public void setCitiesService(List<City> selectedCities) {
        List<City> cities = new ArrayList<>();
        if (selectedCities != null) {
            cities.addAll(selectedCities);
        }
        String replace = cities.toString().replace("[", "");
        String city = replace.replace("]", "");
        serviceCities.setValue(city);
    }

    public LiveData<User> userData() {
        return userData;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    /**
     * Fetches the region list, marks the owner's cities in it, then posts it to cities; failures
     * go to the shared error LiveData.
     */
    public void getCountriesCities() {

        mResultCallback2 = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                Type listType = new TypeToken<List<CountryWithCity>>() {
                }.getType();
                List<CountryWithCity> countryCities = GsonWrapper.fromJson(response, listType);
                checkSelectedItems(countryCities);
                cities.postValue(countryCities);
            }

            @Override
            public void notifyError(EErrorType type, String message, String field) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);

            }
        };
        mVolleyService2.setResultCallback(mResultCallback2);
        mVolleyService2.getDataVolley(Constant.BASE_URL + Constant.REGIONS_KSA, null);
    }

    /**
     * Works on the list in place and returns the same list. A country counts as fully selected
     * when its selected count equals its size; for example 5 of 5 owner cities sets selectedAll
     * and 4 of 5 does not. A country with no cities also gets selectedAll, since 0 equals 0.
     */
    private List<CountryWithCity> checkSelectedItems(List<CountryWithCity> countryCities) {
        for (int i = 0; i < countryCities.size(); i++) {
            CountryWithCity countryCity = countryCities.get(i);
            int citiesSelectedCount = 0;
            for (int j = 0; j < countryCity.getCities().size(); j++) {
                City city = countryCity.getCities().get(j);
                if (city.getIs_owner_city()) {
                    city.setSelected(true);
                    citiesSelectedCount++;
                }

            }

            if (citiesSelectedCount == countryCity.getCities().size()) {
                countryCity.setSelectedAll(true);
            }
        }

        return countryCities;
    }

    /**
     * The profile request is sent with an empty parameter map.
     */
    public void profile() {

        HashMap<String, String> params = new HashMap<>();
        profile(params);
    }

    private void profile(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

                User user = GsonWrapper.fromJson(response, User.class);
                userData.postValue(user);

            }

            @Override
            public void notifyError(EErrorType type, String message, String field) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);

        mVolleyService.getDataVolley(Constant.BASE_URL + Constant.OWNER_PROFILE, params);


    }

    /**
     * The "cities" key is sent only after some screen has set a value. The email is always sent,
     * as "" when blank, so clearing the field sends an empty email.
     */
    public void updateProfile(User user) {
        params = new HashMap<>();
        if (serviceCities != null)
            if (serviceCities.getValue() != null) {
                params.put("cities", serviceCities.getValue());
            }



        if (!InputValidatorHelper.isNullOrEmpty(user.getEmail())) {
            params.put("email", user.getEmail());
        }else {

            params.put("email", "");

        }


        paramsData = new HashMap<>();
        // With an image the request is not sent here; ImageReSizer sends it from onPostExecute
        // once the avatar bytes are in paramsData.
        if (isSelectedImage) {
            String imgName = Utils.getTimestamp() + "_" + ((int) (Math.random()) * 100) + "";
            String filePath = Utils.getPath(userImage.getValue());

            // When Utils.getPath finds no file path, the Uri's own path is used instead.
            if (filePath == null || filePath.isEmpty()) {
                filePath = userImage.getValue().getPath();

            }
            ImageReSizer imageReSizer = new ImageReSizer(filePath);
            imageReSizer.execute();
        } else {
            updateProfile(params, paramsData);

        }
    }

    /**
     * The request type follows isSelectedImage: multipart carries the "avatar" part that
     * ImageReSizer placed in paramsData, and a plain POST sends the text fields only.
     */
    private void updateProfile(HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> paramsData) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

                User user = GsonWrapper.fromJson(response, User.class);
                onUpdateProfile.postValue(user);

            }

            @Override
            public void notifyError(EErrorType type, String message, String field) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        //For POST HTTP CALL

        if (isSelectedImage)
            mVolleyService.postMultipartVolley(Constant.BASE_URL + Constant.getUpdateProfile(), params, paramsData);

        else
            mVolleyService.postDataVolley(Constant.BASE_URL + Constant.getUpdateProfile(), params);

    }

    /**
     * This keeps the params and paramsData maps the view model held when this task was created. A
     * new updateProfile call before it finishes gets its own maps.
     */
    public class ImageReSizer extends AsyncTask<String, Void, Void> {

        String filePath;
        private final HashMap<String, String> params;
        private final Map<String, VolleyMultipartRequest.DataPart> paramsData;

        public ImageReSizer(String filePath) {
            this.filePath = filePath;
            this.params = EditProfileOwnerViewModel.this.params;
            this.paramsData = EditProfileOwnerViewModel.this.paramsData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void agVoid) {
            // Runs on the main thread after doInBackground has stored the avatar part, so the
            // multipart request always includes it.
            updateProfile(params, paramsData);


            super.onPostExecute(agVoid);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Math.random() * 100 is cast to int, giving 0 to 99; a draw of 0.4271 gives 42, so
            // the name reads "image" + timestamp + "_42.png".
            String fileName = "image" + Utils.getTimestamp() + "_" + ((int) (Math.random() * 100) + "") + ".png";
            VolleyMultipartRequest.DataPart imgFile
                    = new VolleyMultipartRequest.DataPart((fileName), "image/png");
            // The bitmap is resized and read back as bytes, and the part is labelled image/png
            // whatever format the source file had.
            byte[] encodedImage = Utils.getFileDataFromPath(Utils.resizeBitmap(filePath));
            imgFile.setContent(encodedImage);
            paramsData.put("avatar", imgFile);

            return null;
        }
    }


}
