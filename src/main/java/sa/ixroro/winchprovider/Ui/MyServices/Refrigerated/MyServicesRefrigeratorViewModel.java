/*
 * Loads, caches and saves which refrigerated and frozen service types the provider offers, talking
 * to the server through one VolleyService and exposing the results as LiveData. Each request
 * method builds a new IResult and sets it on the shared VolleyService just before sending, so the
 * callback in place is always the one from the latest request. Loading and saving the whole
 * selection both update myServicesRefrigerator and report failures on onErrorGet. The per-group
 * type lists are cached in their own LiveData and report failures on onError.
 */
package sa.ixroro.winchprovider.Ui.MyServices.Refrigerated;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.MyServicesRefrigerator;
import sa.ixroro.winchprovider.Model.RefrigeratorType;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class MyServicesRefrigeratorViewModel extends AndroidViewModel {

    private VolleyService mVolleyService;
    private IResult mResultCallback;
    /**
     * Errors from loading or saving the whole selection.
     */
    private SingleLiveEvent<ErrorModel> isErrorLiveDataGet = new SingleLiveEvent<>();
    /**
     * Errors from fetching a single group's type list.
     */
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<MyServicesRefrigerator> myServicesRefrigerator = new MutableLiveData<>();
    /**
     * Cached type lists, one per group; each is null until that group's first successful fetch.
     */
    private MutableLiveData<List<RefrigeratorType>> RefrigeratorType = new MutableLiveData<>();
    private MutableLiveData<List<RefrigeratorType>> FrozenType = new MutableLiveData<>();
    private SingleLiveEvent<Boolean> isSaved = new SingleLiveEvent<>();

    public MyServicesRefrigeratorViewModel(Application application) {
        super(application);
        this.mVolleyService = new VolleyService(mResultCallback, application);
    }


    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<Boolean> isSaved() {
        return isSaved;
    }

    public LiveData<MyServicesRefrigerator> myServicesRefrigerator() {
        return myServicesRefrigerator;
    }

    public LiveData<ErrorModel> onErrorGet() {
        return isErrorLiveDataGet;
    }

    public LiveData<List<RefrigeratorType>> RefrigeratorType() {
        return RefrigeratorType;
    }


    public LiveData<List<RefrigeratorType>> FrozenType() {
        return FrozenType;
    }

    /**
     * Skips the request when the group's list is already cached, so later calls reuse it. Any
     * other serviceType value bypasses the cache check. The group is sent as the type query
     * parameter.
     */
    public void getRefrigeratorTypes(final String serviceType) {
        if (serviceType.equals(RefrigeratedListFragment.REFRIGERATED)) {
            if (RefrigeratorType.getValue() != null) {
                return;
            }
        } else if (serviceType.equals(RefrigeratedListFragment.FROZEN)) {
            if (FrozenType.getValue() != null) {
                return;
            }
        }
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                // The body is parsed as a JSON array of types and posted with postValue, which can
                // be called from any thread and is delivered on the main thread.
                List<RefrigeratorType> services = GsonWrapper.fromJson(result, new TypeToken<List<RefrigeratorType>>() {
                }.getType());
                if (serviceType.equals(RefrigeratedListFragment.REFRIGERATED)) {
                    RefrigeratorType.postValue(services);
                } else if (serviceType.equals(RefrigeratedListFragment.FROZEN)) {
                    FrozenType.postValue(services);
                }
            }

            @Override
            public void notifyError(EErrorType type, String error, String statusCode) {
                ErrorModel errorModel = new ErrorModel(type, error);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolley(Constant.BASE_URL + Constant.MY_SERVICES_REFRIGERATOR + "?type=" + serviceType, null);
    }

    /**
     * Always requests, with no cache check, so the fragment's retry gets fresh data.
     */
    public void getMyServicesRefrigerator() {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                MyServicesRefrigerator myServicesRefrigerator = GsonWrapper.fromJson(result, MyServicesRefrigerator.class);
                MyServicesRefrigeratorViewModel.this.myServicesRefrigerator.postValue(myServicesRefrigerator);
            }

            @Override
            public void notifyError(EErrorType type, String error, String statusCode) {
                ErrorModel errorModel = new ErrorModel(type, error);
                isErrorLiveDataGet.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolley(Constant.BASE_URL + Constant.MY_SERVICES_REFRIGERATOR, null);
    }

    /**
     * Requires myServicesRefrigerator to hold a loaded value, since getValue() is read directly.
     * The group being cleared is emptied inside the held object itself, and the selected types of
     * the other group are collected; data_changed collects the selected types of both groups.
     * Example: frozen [X selected, Y not] with clear_refrigerated sends only X.
     */
    public void setMyServicesRefrigertor(String type) {
        List<RefrigeratorType> refrigeratorTypes = new ArrayList<>();
        switch (type) {
            case "clear_refrigerated":
                myServicesRefrigerator.getValue().getRefrigerated().clear();
                for (RefrigeratorType selectedResources : myServicesRefrigerator.getValue().getFrozen()) {
                    if (selectedResources.isSelected())
                        refrigeratorTypes.add(selectedResources);
                }
                break;
            case "clear_frozen":
                myServicesRefrigerator.getValue().getFrozen().clear();
                for (RefrigeratorType selectedResources : myServicesRefrigerator.getValue().getRefrigerated()) {
                    if (selectedResources.isSelected())
                        refrigeratorTypes.add(selectedResources);
                }
                break;
            case "data_changed":
                for (RefrigeratorType selectedResources : myServicesRefrigerator.getValue().getRefrigerated()) {
                    if (selectedResources.isSelected())
                        refrigeratorTypes.add(selectedResources);
                }
                for (RefrigeratorType selectedResources : myServicesRefrigerator.getValue().getFrozen()) {
                    if (selectedResources.isSelected())
                        refrigeratorTypes.add(selectedResources);
                }
                break;
        }
        // The server expects the selected categories as a comma-separated list
        String resources = refrigeratorTypes.toString().replace("[", "").replace("]", "");
        // ArrayList.toString puts ", " between elements inside brackets, and stripping the
        // brackets leaves only the joined text. Each element's text comes from
        // RefrigeratorType.toString, and an empty selection gives an empty categories value.
        HashMap<String, String> params = new HashMap<>();
        params.put("categories", resources);
        setMyServicesRefrigertor(params);
    }

    /**
     * Posts the categories. The reply is the full updated selection, which replaces
     * myServicesRefrigerator so the fragment redraws and hides its progress bar; then isSaved
     * fires for the confirmation toast. Failures go to the same channel as loading, so the
     * fragment's no-connection handling also covers a failed save.
     */
    private void setMyServicesRefrigertor(HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                MyServicesRefrigerator myServicesRefrigerator = GsonWrapper.fromJson(result, MyServicesRefrigerator.class);
                MyServicesRefrigeratorViewModel.this.myServicesRefrigerator.postValue(myServicesRefrigerator);
                isSaved.postValue(true);
            }

            @Override
            public void notifyError(EErrorType type, String error, String statusCode) {
                ErrorModel errorModel = new ErrorModel(type, error);
                isErrorLiveDataGet.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.MY_SERVICES_REFRIGERATOR, params);
    }
}
