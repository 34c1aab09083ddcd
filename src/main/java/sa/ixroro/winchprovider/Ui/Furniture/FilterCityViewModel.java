/*
 * Loads the full country-with-city list with a Volley GET sent without headers and exposes it as
 * LiveData, delivering failures through a separate error LiveData. Each getCountriesCities call
 * builds a new IResult and installs it on the service before sending the request. On success the
 * JSON is parsed into a list and posted; on error the type and message are wrapped in an
 * ErrorModel and posted.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.CountryWithCity;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class FilterCityViewModel extends AndroidViewModel {

    private VolleyService mVolleyService;
    private IResult mResultCallback;
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<List<CountryWithCity>> cities = new MutableLiveData<>();
    /**
     * Read once from the stored user at construction, so creating this view model needs a saved
     * user.
     */
    int categoryParent;

    public FilterCityViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback has not been assigned yet at this point; getCountriesCities supplies the
        // actual callback through setResultCallback before each request.
        mVolleyService = new VolleyService(mResultCallback, application);
        categoryParent = SharedPreferenceManager.getInstance().getUser(application).getFirst_parent();
    }

    public LiveData<List<CountryWithCity>> getCities() {
        return cities;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }


    public void getCountriesCities() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // The TypeToken keeps the List<CountryWithCity> element type for Gson, and the
                // result is cast to that list type.
                List<CountryWithCity> data = (List<CountryWithCity>) GsonWrapper.fromJson(response,
                        new TypeToken<List<CountryWithCity>>() {
                        }.getType());
                // postValue can be called from any thread, so this works wherever Volley runs the
                // callback.
                cities.postValue(data);
            }
            @Override
            public void notifyError(EErrorType errorType, String message, String code) {
                ErrorModel errorModel = new ErrorModel(errorType, message);
                isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.ALL_COUNTRIES);
    }
}
