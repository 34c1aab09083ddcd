/*
 * Loads service categories from the backend through a single VolleyService and saves the chosen
 * ones, exposing each outcome as LiveData. Every request method builds a new IResult, installs it
 * on the service, then sends the request, so responses go to the callback of the most recent call.
 * The default load posts one parent service to servicesData, list loads post to servicesList, a
 * successful save posts the parsed user to OnUpdate, and failures post an ErrorModel to
 * isErrorLiveData. postValue lets these callbacks publish from any thread.
 */
package sa.ixroro.winchprovider.Ui.MyServices.Roadside;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class MyServicesRoadsideViewModel extends AndroidViewModel {

    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<ServiceModel> servicesData = new MutableLiveData<>();
    private MutableLiveData<List<ServiceModel>> servicesList = new MutableLiveData<>();
    private SingleLiveEvent<User> OnUpdate = new SingleLiveEvent<>();

    /**
     * Replaced by each request method and set on the service just before that request is sent.
     */
    private IResult mResultCallback;
    private VolleyService mVolleyService;

    public MyServicesRoadsideViewModel(@NonNull Application application) {
        super(application);

        // The service receives the callback field as it stands at construction; each request
        // method installs its own callback before sending.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<User> OnUpdate() {
        return OnUpdate;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<ServiceModel> getService() {
        return servicesData;
    }

    public LiveData<List<ServiceModel>> getServiceList() {
        return servicesList;
    }

    public void getServiceApi() {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                Type listType = new TypeToken<List<ServiceModel>>() {
                }.getType();

                List<ServiceModel> serviceModels = GsonWrapper.fromJson(response, listType);

                // Posts the first entry whose id is 9999 and stops; if none matches, nothing is
                // posted and the fragment's spinner keeps showing.
                for (ServiceModel serviceModel : serviceModels) {

                    if (serviceModel.getId() == 9999) {

                        servicesData.postValue(serviceModel);

                        break;
                    }
                }
            }

            @Override
            public void notifyError(EErrorType errorType, String error, String httpCode) {

                ErrorModel errorModel = new ErrorModel(errorType, error);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolley(Constant.BASE_URL + Constant.SERVICES, null);
    }

    public void setSelectedServices(List<Integer> selectedCategory, boolean isAdditionalCategories) {

        HashMap<String, String> map = new HashMap<>();

        // The flag decides the form key, "additional_categories" or "categories"; both carry the
        // same id string.
        if (isAdditionalCategories) {

            // List toString is stripped of brackets and spaces: [3, 7, 12] becomes "3,7,12", and
            // an empty list becomes "".
            map.put("additional_categories", selectedCategory.toString().replace("]", "")
                    .replace("[", "").replaceAll(" ", ""));

        } else {

            map.put("categories", selectedCategory.toString().replace("]", "")
                    .replace("[", "").replaceAll(" ", ""));
        }

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

                // A successful save returns the updated user, which the fragment stores before
                // going back.
                User user = GsonWrapper.fromJson(response, User.class);
                OnUpdate.postValue(user);
            }

            @Override
            public void notifyError(EErrorType errorType, String error, String httpCode) {

                ErrorModel errorModel = new ErrorModel(errorType, error);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        // The map is sent as the body of a POST to the update-profile endpoint.
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.getUpdateProfile(), map);
    }

    public void getAdditionalCategories() {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                Type listType = new TypeToken<List<ServiceModel>>() {
                }.getType();

                List<ServiceModel> serviceModels = GsonWrapper.fromJson(response, listType);

                // The whole parsed list is posted without filtering, unlike getServiceApi.
                servicesList.postValue(serviceModels);
            }

            @Override
            public void notifyError(EErrorType errorType, String error, String httpCode) {

                ErrorModel errorModel = new ErrorModel(errorType, error);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolley(Constant.BASE_URL + Constant.ADDITIONAL_CATEGORIES, null);
    }

    public void getCategoriesByOwner(String providerId) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                Type listType = new TypeToken<List<ServiceModel>>() {
                }.getType();

                List<ServiceModel> serviceModels = GsonWrapper.fromJson(response, listType);

                servicesList.postValue(serviceModels);
            }

            @Override
            public void notifyError(EErrorType errorType, String error, String httpCode) {

                ErrorModel errorModel = new ErrorModel(errorType, error);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        // providerId is inserted into the endpoint pattern with String.format before the base URL
        // is prepended.
        mVolleyService.getDataVolley(Constant.BASE_URL + String
                .format(Constant.OWNERS_SHOW_ADDITIONAL_CATEGORIES, providerId), null);
    }

    /**
     * Loads the owner's own services into the same servicesList that the other list loads use; its
     * error callback posts nothing.
     */
    public void getOwnerServices() {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                Type listType = new TypeToken<List<ServiceModel>>() {
                }.getType();

                List<ServiceModel> serviceModels = GsonWrapper.fromJson(response, listType);

                servicesList.postValue(serviceModels);
            }

            @Override
            public void notifyError(EErrorType errorType, String error, String httpCode) {

            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolley(Constant.BASE_URL + Constant.OWNER_MY_SERVICES, null);
    }
}
