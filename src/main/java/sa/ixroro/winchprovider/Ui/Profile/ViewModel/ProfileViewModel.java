/*
 * Drives the driver profile screens: each request method builds a parameter map, installs a new
 * IResult on a VolleyService and sends the call, and the callback parses the JSON reply with
 * GsonWrapper and posts it to a LiveData the UI observes. Failures go to one error stream as
 * ErrorModel. A second VolleyService carries only the nearby order-count query, which a successful
 * profile load starts when a current location is stored and the user type is not "owners". Image
 * uploads run in two phases: updateProfile or requestChangeImage stores params, paramsData and
 * isProfileUpdate in fields, then an ImageReSizer task fills the avatar part and sends the request
 * from onPostExecute. setUserImage is what sets isSelectedImage and userImage, so it has to run
 * before either upload method.
 */
package sa.ixroro.winchprovider.Ui.Profile.ViewModel;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.Bank;
import sa.ixroro.winchprovider.Model.OrderCount;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class ProfileViewModel extends AndroidViewModel {
    /**
     * Callback for mVolleyService; every request method except orderCountNearBy rebuilds it and
     * installs it with setResultCallback just before sending.
     */
    private IResult mResultCallback;
    /**
     * Callback for mVolleyService2 only, so the order-count query started inside the profile
     * callback does not replace mResultCallback on the main service.
     */
    private IResult mResultCallback2;

    private VolleyService mVolleyService;
    private VolleyService mVolleyService2;

    /**
     * Every request in this class except the order count reports failures here; order-count errors
     * are dropped.
     */
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<User> userData = new MutableLiveData<>();
    /**
     * Posted only by the profile fetch, at the same time as userData.
     */
    private SingleLiveEvent<User> userDataCurrentTrip = new SingleLiveEvent<>();
    private MutableLiveData<Integer> orderCount = new SingleLiveEvent<>();
    private SingleLiveEvent<User> onUpdateProfile = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> canContinue = new SingleLiveEvent<>();
    /**
     * Set by setUserImage. updateProfile reads it to choose between a multipart and a plain form
     * post, and requestChangeImage sends nothing while it is false.
     */
    private Boolean isSelectedImage = false;
    private MutableLiveData<Uri> userImage = new MutableLiveData<>();

    private MutableLiveData<List<Bank>> bank = new MutableLiveData<>();

    private SingleLiveEvent<Boolean> isChangePassword = new SingleLiveEvent<>();

    public ProfileViewModel(@NonNull Application application) {
        super(application);
        // Both services start with callbacks that are not yet assigned; each request installs its
        // own callback through setResultCallback before sending.
        mVolleyService = new VolleyService(mResultCallback, application);
        mVolleyService2 = new VolleyService(mResultCallback2, application);
    }

    public LiveData<Boolean> isChangePassword() {
        return isChangePassword;
    }

    public LiveData<Boolean> canContinue() {
        return canContinue;
    }

    public void setCanContinue(boolean isEnable) {
        canContinue.setValue(isEnable);
    }

    /**
     * Records whether an image is chosen (null: none). updateProfile and requestChangeImage read
     * this flag to decide whether to upload it.
     */
    public void setUserImage(Uri image) {
        isSelectedImage = image != null;
        userImage.postValue(image);
    }

    public LiveData<Uri> userImage() {
        return userImage;
    }

    public LiveData<List<Bank>> getBanks() {
        return bank;
    }

    public LiveData<User> userData() {
        return userData;
    }

    public LiveData<User> userDataCurrentTrip() {
        return userDataCurrentTrip;
    }

    public LiveData<Integer> orderCount() {
        return orderCount;
    }

    public void setUserData(User user) {
        userData.postValue(user);
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<User> onUpdateProfile() {
        return onUpdateProfile;
    }

    /**
     * Reads the cached user from SharedPreferenceManager without a network call. When nothing is
     * stored, nothing is posted and observers keep their previous value.
     */
    public void getUserData() {
        User user = SharedPreferenceManager.getInstance().getUser(getApplication());
        if (user != null) {
            userData.postValue(user);
        }
    }

    /**
     * Public entry for the profile fetch; it passes an empty parameter map to the private
     * overload.
     */
    public void profile() {
        HashMap<String, String> params = new HashMap<>();
        profile(params);
    }

    /**
     * Fills the ORDERS_COUNT format with the coordinates as strings and posts the reply's
     * orders_count. The error handler is empty, so on failure the count keeps its last value.
     */
    public void orderCountNearBy(String lat, String lng) {
        mResultCallback2 = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                OrderCount orderCount = GsonWrapper.fromJson(result, OrderCount.class);
                ProfileViewModel.this.orderCount.setValue(orderCount.getOrders_count());
            }

            @Override
            public void notifyError(EErrorType requestType, String result, String title) {
            }
        };
        mVolleyService2.setResultCallback(mResultCallback2);
        mVolleyService2.getDataVolley(Constant.BASE_URL + String.format(Constant.ORDERS_COUNT, lat, lng), params);
    }

    /**
     * Fetches the bank list through the call without a header and posts the parsed List<Bank>.
     */
    public void Banks() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {

                List<Bank> bankList = GsonWrapper.fromJson(result,
                        new TypeToken<List<Bank>>() {
                        }.getType());

                bank.postValue(bankList);
            }

            @Override
            public void notifyError(EErrorType requestType, String result, String title) {
                ErrorModel errorModel = new ErrorModel(requestType, result);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.BANKS);
    }

    /**
     * On success, posts the parsed user to both userData and userDataCurrentTrip. Then, if a
     * location is stored and the user type is not "owners", it chains the nearby order-count
     * request at that location.
     */
    private void profile(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                User userNex = GsonWrapper.fromJson(result, User.class);
                userData.postValue(userNex);
                userDataCurrentTrip.postValue(userNex);

                LatLng latLng = SharedPreferenceManager.getInstance().getCurrentLocation(getApplication());
                // With no stored location there is nothing to count around, so the chain stops
                // after the user is posted.
                if (latLng == null) {
                    return;
                }
                if (!MyApplication.UserType().equals("owners")) {
                    orderCountNearBy(latLng.latitude + "", latLng.longitude + "");
                }
            }

            @Override
            public void notifyError(EErrorType requestType, String result, String title) {
                ErrorModel errorModel = new ErrorModel(requestType, result);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getProfile(), params);
    }

    /**
     * Sends the current password as "password" and the new one as "new_password"; success posts
     * true to isChangePassword and does not read the reply body.
     */
    public void changePassword(String currentPassword, String newPassword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("password", currentPassword);
        params.put("new_password", newPassword);
        changePassword(params);
    }

    private void changePassword(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                isChangePassword.postValue(true);
            }

            @Override
            public void notifyError(EErrorType requestType, String result, String title) {
                ErrorModel errorModel = new ErrorModel(requestType, result);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.CHANGE_PASSWORD, params);
    }

    /**
     * Maps true to is_online "1" and false to "0".
     */
    public void changeStatus(Boolean isActive) {
        HashMap<String, String> params = new HashMap<>();

        if (isActive) {
            params.put("is_online", "1");
        } else {
            params.put("is_online", "0");
        }
        changeStatus(params);
    }

    private void changeStatus(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                User userNex = GsonWrapper.fromJson(result, User.class);
                userData.postValue(userNex);
            }

            @Override
            public void notifyError(EErrorType requestType, String result, String title) {

                // Unlike the other handlers, this error keeps the title passed to notifyError.
                ErrorModel errorModel = new ErrorModel(requestType, result, title);
                isErrorLiveData.postValue(errorModel);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.CHANGE_STATUS, params);
    }

    /**
     * Sets isProfileUpdate so the resizer finishes with updateProfile, and rebuilds the shared
     * params with only the driver's iban. With an image selected, the request waits for
     * ImageReSizer; without one, the plain form post is sent at once.
     */
    public void updateProfile(User user) {
        isProfileUpdate = true;
        params = new HashMap<>();
        params.put("iban", user.getDriver().getIban());
        paramsData = new HashMap<>();
        if (isSelectedImage) {
            String imagePath = "";
            String timeStamp = Utils.getTimestamp();
            double random = Math.random() * 100;
            String photopath = Utils.getPath(userImage.getValue());
            // Prefers the path Utils.getPath resolves from the Uri; when that is null or empty, it
            // falls back to the Uri's own path component.
            if (photopath != null && !photopath.isEmpty()) {
                imagePath = photopath;
            } else {
                imagePath = userImage.getValue().getPath();
            }
            new ImageReSizer(imagePath
            ).execute();
        } else {

            updateProfile(params, paramsData);
        }
    }

    /**
     * Request state shared with ImageReSizer: the upload methods fill it before the task starts,
     * and onPostExecute sends whatever these fields hold when it runs.
     */
    HashMap<String, String> params;
    Map<String, VolleyMultipartRequest.DataPart> paramsData;
    /**
     * True routes the finished resize to updateProfile, false to requestChangeImage.
     */
    private boolean isProfileUpdate;

    /**
     * Both branches post the returned user to onUpdateProfile. The multipart branch adds the
     * avatar part from paramsData to the iban field.
     */
    private void updateProfile(HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> paramsData) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                User userNex = GsonWrapper.fromJson(result, User.class);
                onUpdateProfile.postValue(userNex);
            }

            @Override
            public void notifyError(EErrorType requestType, String result, String title) {
                ErrorModel errorModel = new ErrorModel(requestType, result);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        if (isSelectedImage)
            mVolleyService.postMultipartVolley(Constant.BASE_URL + Constant.getUpdateProfile(), params, paramsData);
        else
            mVolleyService.postDataVolley(Constant.BASE_URL + Constant.getUpdateProfile(), params);
    }

    /**
     * Sends no text fields, only the avatar part. When no image is selected, no task starts,
     * nothing is sent and no LiveData changes.
     */
    public void requestChangeImage() {

        isProfileUpdate = false;
        params = new HashMap<>();
        paramsData = new HashMap<>();

        if (isSelectedImage) {
            String imagePath = "";
            String timeStamp = Utils.getTimestamp();
            double random = Math.random() * 100;
            String photopath = Utils.getPath(userImage.getValue());
            if (photopath != null && !photopath.isEmpty()) {
                imagePath = photopath;
            } else {
                imagePath = userImage.getValue().getPath();
            }

            new ImageReSizer(imagePath
            ).execute();
        }
    }

    private void requestChangeImage(HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> paramsData) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                User userNex = GsonWrapper.fromJson(result, User.class);
                onUpdateProfile.postValue(userNex);
            }

            @Override
            public void notifyError(EErrorType requestType, String result, String title) {
                ErrorModel errorModel = new ErrorModel(requestType, result);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // Sends only if isSelectedImage is still true when the resizer finishes.
        if (isSelectedImage)
            mVolleyService.postMultipartVolley(Constant.BASE_URL + Constant.REQUEST_CHANGE_IMAGE, params, paramsData);
    }

    /**
     * An inner class, so it reads and writes the view model's params, paramsData and
     * isProfileUpdate. doInBackground runs off the main thread, and AsyncTask then calls
     * onPostExecute on the main thread to dispatch the request.
     */
    public class ImageReSizer extends AsyncTask<String, Void, Void> {

        String filePath = "";

        public ImageReSizer(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The request only goes out after doInBackground has put the avatar into paramsData,
            // so the multipart body always carries the image.
            if (isProfileUpdate)
                updateProfile(params, paramsData);
            else
                requestChangeImage(params, paramsData);
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(String... params) {

            VolleyMultipartRequest.DataPart dataPart = null;
            // The name joins a timestamp and a whole number from 0 to 99, e.g. "image" + timestamp
            // + "_42.png". The part is labelled image/png whatever the source format.
            String fileName = "image" + Utils.getTimestamp() + "_" + (int) (Math.random() * 100) + ".png";
            dataPart = new VolleyMultipartRequest.DataPart(fileName, "image/png");
            // Resizes the file at filePath and encodes the bitmap into the bytes sent as the
            // part's content.
            Bitmap bitmap = Utils.resizeBitmap(filePath);
            dataPart.setContent(Utils.getFileDataFromPath(bitmap));
            paramsData.put("avatar", dataPart);
            return null;
        }
    }
}
