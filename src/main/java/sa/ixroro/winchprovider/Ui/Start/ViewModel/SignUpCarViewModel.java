/*
 * Holds the vehicle step of provider sign-up and sends it to the server as a multipart request.
 * The screen fills in the four image Uris, the plate number, the company and the year through
 * setters, and CarCompany() loads the company list into getCarCompanies.
 * registerProvider(CarInformation) turns each image Uri into a file path, builds the text fields
 * and starts an ImageResizer. That task reads and resizes the images into multipart parts in the
 * background, and its onPostExecute calls the private registerProvider to post everything. params,
 * paramsData and mCarInformation are shared between the public method and the task, so they are
 * set before execute().
 */
package sa.ixroro.winchprovider.Ui.Start.ViewModel;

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
import sa.ixroro.winchprovider.Model.CarCompany;
import sa.ixroro.winchprovider.Model.CarInformation;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class SignUpCarViewModel extends AndroidViewModel {

    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<User> onRegister = new SingleLiveEvent<>();
    /**
     * The four image Uris are each set to null by their matching remove method.
     */
    private MutableLiveData<Uri> frontImage = new MutableLiveData<>();
    private MutableLiveData<Uri> backImage = new MutableLiveData<>();
    private MutableLiveData<Uri> insuranceImage = new MutableLiveData<>();
    private MutableLiveData<Uri> carLicenseImage = new MutableLiveData<>();
    private MutableLiveData<String> plateNumber = new MutableLiveData<>();
    private MutableLiveData<CarInformation> carInformation = new MutableLiveData<>();
    private MutableLiveData<List<CarCompany>> carCompany = new MutableLiveData<>();
    private MutableLiveData<CarCompany> selectedCarCompany = new MutableLiveData<>();
    private MutableLiveData<String> yearCar = new MutableLiveData<>();
    private VolleyService mVolleyService;
    private IResult mResultCallback;
    /**
     * Both maps are rebuilt on every registerProvider call; the text fields are filled on the
     * calling thread and the file parts inside ImageResizer.doInBackground.
     */
    HashMap<String, String> params;
    Map<String, VolleyMultipartRequest.DataPart> paramsData;

    /**
     * Holds the CarInformation of the latest registerProvider call so that ImageResizer can read
     * the image paths.
     */
    CarInformation mCarInformation;

    public SignUpCarViewModel(Application app) {
        super(app);
        mVolleyService = new VolleyService(mResultCallback, app);
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<User> onRegister() {
        return onRegister;
    }

    public LiveData<List<CarCompany>> getCarCompanies() {
        return carCompany;
    }

    public void setSelectedCarCompany(CarCompany carCompany) {
        selectedCarCompany.setValue(carCompany);
    }

    public void setSelectedCarYear(String carYear) {
        yearCar.setValue(carYear);
    }

    public LiveData<String> getSelectedYear() {
        return yearCar;
    }

    public LiveData<CarCompany> getSelectedCarCompany() {
        return selectedCarCompany;
    }

    /**
     * Fetches the company list; the response is parsed as a JSON array and posted to carCompany,
     * and failures go to onError.
     */
    public void CarCompany() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // An anonymous TypeToken is needed to keep the List<CarCompany> element type,
                // which a plain class literal would lose through erasure.
                carCompany.postValue(GsonWrapper.fromJson(response, new TypeToken<List<CarCompany>>() {
                }.getType()));
            }

            @Override
            public void notifyError(EErrorType errorMessageId, String modelImageUrl, String pid) {
                ErrorModel errorModel = new ErrorModel(errorMessageId, modelImageUrl);
                isErrorLiveData.postValue(errorModel);
            }

        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.CARS);
    }

    /**
     * postValue applies the value on a later main-thread pass, so a getValue() made right after
     * this call can still return the old value.
     */
    public void setPlateNumber(String number) {
        plateNumber.postValue(number);
    }

    public LiveData<String> plateNumber() {
        return plateNumber;
    }

    public void setFrontImage(Uri uri) {
        frontImage.postValue(uri);
    }

    public LiveData<Uri> frontImage() {
        return frontImage;
    }

    public void removeFrontImage() {
        frontImage.postValue(null);
    }

    public void setBackImage(Uri uri) {
        backImage.postValue(uri);
    }

    public LiveData<Uri> backImage() {
        return backImage;
    }

    public void removeBackImage() {
        backImage.postValue(null);
    }

    public void setInsuranceImage(Uri uri) {
        insuranceImage.postValue(uri);
    }

    public LiveData<Uri> insuranceImage() {
        return insuranceImage;
    }

    public void removeInsuranceImage() {
        insuranceImage.postValue(null);
    }

    public void setCarLicenseImage(Uri uri) {
        carLicenseImage.postValue(uri);
    }

    public LiveData<Uri> carLicenseImage() {
        return carLicenseImage;
    }

    public void removeCarLicenseImage() {
        carLicenseImage.postValue(null);
    }

    public LiveData<CarInformation> getCarInformation() {
        return carInformation;
    }

    /**
     * Precondition: all four image Uris must be set, because the fallback branch calls getPath()
     * on each Uri.
     */
    public void registerProvider(CarInformation carInformation) {
        this.mCarInformation = carInformation;
        String frontImage = Utils.getPath(this.frontImage.getValue());
        if (frontImage == null || frontImage.isEmpty()) {
            frontImage = this.frontImage.getValue().getPath();
        }
        String backImage = Utils.getPath(this.backImage.getValue());
        if (backImage == null || backImage.isEmpty()) {
            backImage = this.backImage.getValue().getPath();
        }
        String insuranceImage = Utils.getPath(this.insuranceImage.getValue());
        if (insuranceImage == null || insuranceImage.isEmpty()) {
            insuranceImage = this.insuranceImage.getValue().getPath();
        }
        String carLicenseImage = Utils.getPath(this.carLicenseImage.getValue());
        if (carLicenseImage == null || carLicenseImage.isEmpty()) {
            carLicenseImage = this.carLicenseImage.getValue().getPath();
        }

        // The resolved paths are written into the passed CarInformation, which ImageResizer reads
        // back through mCarInformation.
        carInformation.setFrontImage(frontImage);
        carInformation.setBackImage(backImage);
        carInformation.setInsuranceImage(insuranceImage);
        carInformation.setLicenseImage(carLicenseImage);

        params = new HashMap<>();

        paramsData = new HashMap<>();

        // Keys in the vehicle[...] form nest the fields under vehicle; the company id is turned
        // into a String because the map holds only strings.
        params.put("vehicle[year]", carInformation.getCarYear());
        params.put("vehicle[plate_number]", carInformation.getPlateNumber());
        params.put("vehicle[company_id]", String.valueOf(carInformation.getCarCompany().getId()));
        params.put("update_token", carInformation.getUpdateToken());

        // Reading and resizing the images runs off the main thread, and the request is sent only
        // after the task finishes.
        ImageResizer imageResizer = new ImageResizer();
        imageResizer.execute();

    }

    /**
     * Installs the registration callback and posts the text fields together with the image parts
     * to the update-register endpoint.
     */
    private void registerProvider(HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> paramsData) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(final String response) {
                User user = GsonWrapper.fromJson(response, User.class);
                onRegister.postValue(user);
            }

            @Override
            public void notifyError(EErrorType errorMessageId, String modelImageUrl, String pid) {
                ErrorModel errorModel = new ErrorModel(errorMessageId, modelImageUrl);
                isErrorLiveData.postValue(errorModel);
            }

        };

        // The callback is set first so that this response is not delivered to the callback used by
        // CarCompany().
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postMultipartVolleyWithoutHeader(Constant.BASE_URL + Constant.UPDATE_REGISTER, params, paramsData);
    }

    /**
     * Takes no input values: doInBackground fills the outer paramsData, and onPostExecute, which
     * runs on the main thread, sends the request.
     */
    public class ImageResizer extends AsyncTask<String, Void, Void> {

        VolleyMultipartRequest.DataPart dataPartFront;
        VolleyMultipartRequest.DataPart dataPartBack;
        VolleyMultipartRequest.DataPart dataPartIdentity;
        VolleyMultipartRequest.DataPart dataPartDrivingLicense;
        VolleyMultipartRequest.DataPart dataPartInsurance;
        VolleyMultipartRequest.DataPart dataPartCarLicense;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // By now doInBackground has returned, so paramsData already holds all four image
            // parts.
            registerProvider(params, paramsData);
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(String... string) {
            // Each name is "image", a timestamp, "_", a number from 0 to 99, then ".jpg". For
            // example, a timestamp T and a random value of 0.427 give imageT_42.jpg. The random
            // suffix is the only part that can tell apart names built with the same timestamp.
            String imageFront = "image" + Utils.getTimestamp() + "_" + (int) (Math.random() * 100) + ".jpg";
            String imageBack = "image" + Utils.getTimestamp() + "_" + (int) (Math.random() * 100) + ".jpg";
            String imageInsurance = "image" + Utils.getTimestamp() + "_" + (int) (Math.random() * 100) + ".jpg";
            String imageCarLicense = "image" + Utils.getTimestamp() + "_" + (int) (Math.random() * 100) + ".jpg";
            dataPartFront = new VolleyMultipartRequest.DataPart(imageFront, "image/jpeg");
            dataPartBack = new VolleyMultipartRequest.DataPart(imageBack, "image/jpeg");
            dataPartInsurance = new VolleyMultipartRequest.DataPart(imageInsurance, "image/jpeg");
            dataPartCarLicense = new VolleyMultipartRequest.DataPart(imageCarLicense, "image/jpeg");

            // Each stored path goes through Utils.resizeBitmap, that result is passed to
            // Utils.getFileDataFromPath, and the returned bytes become the content of the part.
            dataPartFront.setContent(Utils.getFileDataFromPath(Utils.resizeBitmap(mCarInformation.getFrontImage())));
            dataPartBack.setContent(Utils.getFileDataFromPath(Utils.resizeBitmap(mCarInformation.getBackImage())));
            dataPartInsurance.setContent(Utils.getFileDataFromPath(Utils.resizeBitmap(mCarInformation.getInsuranceImage())));
            dataPartCarLicense.setContent(Utils.getFileDataFromPath(Utils.resizeBitmap(mCarInformation.getLicenseImage())));

            // The part keys use the same vehicle[...] form naming as the text fields.
            paramsData.put("vehicle[front_img]", dataPartFront);
            paramsData.put("vehicle[back_img]", dataPartBack);
            paramsData.put("vehicle[insurance_img]", dataPartInsurance);
            paramsData.put("vehicle[license_img]", dataPartCarLicense);

            return null;
        }
    }
}
