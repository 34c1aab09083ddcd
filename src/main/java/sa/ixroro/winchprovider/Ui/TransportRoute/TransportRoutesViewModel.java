/*
 * Holds the transport-route state and talks to the server through one VolleyService. Each request
 * method builds a fresh IResult, installs it with setResultCallback, then sends the call, so the
 * reply is handled by that method's callback. Fetched and saved routes both go to one
 * TransportRoutes LiveData, every failure goes to the same get-error event, and a save success
 * also fires saved. The city lists are marked against the between or outside routes held in that
 * LiveData, so routes must be loaded first.
 */
package sa.ixroro.winchprovider.Ui.TransportRoute;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.City;
import sa.ixroro.winchprovider.Model.CountryWithCity;
import sa.ixroro.winchprovider.Model.TransportRoutes;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class TransportRoutesViewModel extends AndroidViewModel {

    private IResult mResultCallback;
    private IResult mResultCallbackCities;
    private VolleyService mVolleyService;
    /**
     * Receives the errors of every request in this class: fetch, save and both city lists.
     */
    private SingleLiveEvent<ErrorModel> isErrorLiveDataGet = new SingleLiveEvent<>();
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    /**
     * Routes from the last fetch or save. The fragment edits this object in place, and
     * setTransportRoutes reads it back.
     */
    private MutableLiveData<TransportRoutes> transportRoutes = new MutableLiveData<>();
    private MutableLiveData<List<CountryWithCity>> cities = new MutableLiveData<>();
    private MutableLiveData<List<CountryWithCity>> citiesOutKSA = new MutableLiveData<>();
    private SingleLiveEvent<Boolean> saved = new SingleLiveEvent<>();

    public TransportRoutesViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback is still null at this point; each request method installs its own
        // callback before sending.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public LiveData<TransportRoutes> transportRoutes() {
        return transportRoutes;
    }

    public LiveData<ErrorModel> onErrorGet() {
        return isErrorLiveDataGet;
    }

    public LiveData<List<CountryWithCity>> getCities() {
        return cities;
    }

    public LiveData<List<CountryWithCity>> getCitiesOutKSA() {
        return citiesOutKSA;
    }

    public void getTransportRoutes() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                // A fetch only replaces the routes and never fires saved.
                TransportRoutes transportRoutesX = GsonWrapper.fromJson(result, TransportRoutes.class);
                transportRoutes.postValue(transportRoutesX);
            }

            @Override
            public void notifyError(EErrorType error, String code, String masseg) {
                ErrorModel errorModel = new ErrorModel(error, code);
                isErrorLiveDataGet.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolley(Constant.BASE_URL + Constant.TRANSPORT_ROUTES, null);
    }

    public void setTransportRoutes(String where, List<City> items) {
        HashMap<String, String> map = new HashMap<>();
        List<City> citySelected = new ArrayList<>();
        if (items != null) citySelected.addAll(items);
        // The city list is flattened through List.toString with the brackets removed. For example,
        // cities whose toString gives 3 and 7 turn "[3, 7]" into "3, 7", and a null or empty list
        // becomes an empty string.
        String cities = citySelected.toString();
        cities = cities.replace("[", "");
        cities = cities.replace("]", "");
        // Any other where leaves the map empty, and it is still posted.
        switch (where) {
            case "inside":
                // Precondition: routes must already be loaded, because the flag is read from the
                // LiveData's current value, which the fragment has just changed with setInside.
                map.put("can_transport_inside", transportRoutes.getValue().getInside() + "");
                break;
            case "between":
            case "outside":
                map.put("city_type", where);
                map.put("cities", cities);
                break;
        }

        setTransportRoutes(map);
    }

    public void setTransportRoutes(HashMap<String, String> map) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                TransportRoutes transportRoutesX = GsonWrapper.fromJson(result, TransportRoutes.class);
                // The server's answer replaces the routes, so observers redraw from saved data,
                // and saved then fires for the confirmation.
                transportRoutes.postValue(transportRoutesX);
                saved.postValue(true);
            }

            @Override
            public void notifyError(EErrorType error, String code, String masseg) {
                ErrorModel errorModel = new ErrorModel(error, code);
                isErrorLiveDataGet.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(Constant.BASE_URL + Constant.TRANSPORT_ROUTES, map);
    }

    /**
     * Fetches the REGIONS_KSA list through the header-less GET, marks the cities already in the
     * between routes, and publishes the result to cities.
     */
    public void citiesBetween() {
        mResultCallbackCities = new IResult() {
            @Override
            public void notifySuccessPost(String result) {

                List<CountryWithCity> citiesList = GsonWrapper.fromJson(result, new TypeToken<List<CountryWithCity>>() {

                }.getType());
                citiesList = checkSelectedItems("between", citiesList);
                cities.postValue(citiesList);
            }

            @Override
            public void notifyError(EErrorType error, String code, String masseg) {
                ErrorModel errorModel = new ErrorModel(error, code);
                isErrorLiveDataGet.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallbackCities);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.REGIONS_KSA);
    }

    /**
     * Marks in place each city whose name equals that of a city in the chosen route list. It flags
     * a country selectedAll when every one of its cities matched. For example, a country with
     * three cities, two of them in the list, gets two selected cities and no flag. A country with
     * no cities has count 0 equal to size 0, so it is flagged too. Any where other than "between"
     * uses the outside list.
     */
    private List<CountryWithCity> checkSelectedItems(String where, List<CountryWithCity> countryList) {
        List<City> cityList;
        if (where.equals("between")) {
            cityList = transportRoutes.getValue().getBetween();
        } else {
            cityList = transportRoutes.getValue().getOutside();
        }

        for (int i = 0; i < countryList.size(); i++) {
            int count = 0;
            CountryWithCity countryCitiesWithRegion = countryList.get(i);
            for (int j = 0; j < countryCitiesWithRegion.getCities().size(); j++) {
                City city = countryCitiesWithRegion.getCities().get(j);
                boolean x = false;
                // Matching is by name only, with a linear scan for each city, so cost grows with
                // cities times selected routes.
                for (City cityXx : cityList) {
                    if (cityXx.getName().equals(city.getName())) {
                        x = true;
                        break;
                    }
                }
                if (x) {
                    city.setSelected(true);
                    count++;
                }
            }
            if (count == countryCitiesWithRegion.getCities().size()) {
                countryCitiesWithRegion.setSelectedAll(true);
            }
        }
        return countryList;
    }

    public void citiesOuterKsa() {
        mResultCallbackCities = new IResult() {
            @Override
            public void notifySuccessPost(String result) {
                // Any exception while parsing or marking is swallowed, including the case where
                // routes are not yet loaded. Nothing is then posted and no error is sent.
                try {
                    List<CountryWithCity> citiesList = GsonWrapper.fromJson(result, new TypeToken<List<CountryWithCity>>() {

                    }.getType());
                    citiesList = checkSelectedItems("outside", citiesList);
                    citiesOutKSA.postValue(citiesList);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void notifyError(EErrorType error, String code, String masseg) {
                ErrorModel errorModel = new ErrorModel(error, code);
                isErrorLiveDataGet.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallbackCities);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.COUNTRIES);
    }

    /**
     * One-off success signal for saves; fetches never fire it.
     */
    public LiveData<Boolean> saved() {
        return saved;
    }
}
