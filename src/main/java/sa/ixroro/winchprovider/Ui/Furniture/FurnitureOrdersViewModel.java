/*
 * Keeps the list of open orders and the list of countries with their cities, loading both over
 * HTTP through one VolleyService and exposing results, paging state and errors as LiveData.
 * getFurnitureOrders builds a category-specific URL from the stored next page and the optional
 * city filter, then appends each returned page to the current list. clearPagination empties the
 * list, resets paging and bumps a generation counter, so a reply to a request sent before the
 * reset is ignored. The city filter is a comma-joined string set by setCitiesFromFilter and added
 * to every order URL. Each request installs its own callback on the shared service before sending.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.City;
import sa.ixroro.winchprovider.Model.CountryWithCity;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class FurnitureOrdersViewModel extends AndroidViewModel {

    private IResult mResultCallback;
    private VolleyService mVolleyService;
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData<>();
    private MutableLiveData<List<OrderDetails>> orders = new MutableLiveData<>();
    private MutableLiveData<List<CountryWithCity>> cities = new MutableLiveData<>();
    private MutableLiveData<String> citiesFilter = new MutableLiveData<>();
    /**
     * Incremented by clearPagination. Each orders request captures the current value, and its
     * success callback returns early if the value has changed since, so a stale page is not
     * appended to a freshly reset list.
     */
    private int ordersGeneration = 0;

    public FurnitureOrdersViewModel(Application app) {
        super(app);

        // mResultCallback is still null here; every request method first passes its own callback
        // to setResultCallback.
        mVolleyService = new VolleyService(mResultCallback, app);

    }

    /**
     * Resets paging so the next getFurnitureOrders starts a new list; it uses setValue, so it must
     * be called on the main thread.
     */
    public void clearPagination() {
        ordersGeneration++;
        if (orders.getValue() != null)
            orders.setValue(null);
        // Stores an empty Pagination rather than null, so the next request takes its page number
        // from that object's getNextPage() instead of the default 1.
        paginationData.setValue(new Pagination());
    }


    public LiveData<List<OrderDetails>> orders() {
        return orders;
    }

    public LiveData<List<CountryWithCity>> getCities() {
        return cities;
    }

    public LiveData<String> citiesFilter() {
        return citiesFilter;
    }


    public LiveData<Pagination> pagination() {
        return paginationData;
    }


    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    //country list
    public void getCountriesCities() {

        // The string passed to the success callback is parsed as a JSON array of CountryWithCity
        // and posted whole, replacing any earlier list.
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String fullUrl) {
                Type listOfMyData = new TypeToken<List<CountryWithCity>>() {
                }.getType();
                List<CountryWithCity> list = GsonWrapper.fromJson(fullUrl, listOfMyData);
                cities.postValue(list);

            }

            @Override
            public void notifyError(EErrorType type, String message, String messageNemg) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolleyWithoutHeader(Constant.BASE_URL + Constant.ALL_COUNTRIES);
    }


    public void getFurnitureOrders(String lat, String lng, int parentId) {
        // Captured before the request so the callback can compare it with ordersGeneration when
        // the reply arrives.
        final int generation = ordersGeneration;
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String myResp) {
                if (generation != ordersGeneration)
                    return;
                // The reply must be a JSON object with a "data" array and a "pagination" object.
                // The body is parsed once for each part, and each part is turned back into a
                // string for typed parsing.
                String requests = GsonWrapper.fromJson(myResp, JsonObject.class).getAsJsonArray("data").toString();
                String pagingJson = GsonWrapper.fromJson(myResp, JsonObject.class).getAsJsonObject("pagination").toString();

                Type listOfMyData = new TypeToken<List<OrderDetails>>() {
                }.getType();

                List<OrderDetails> orderDetailsList = GsonWrapper.fromJson(requests, listOfMyData);

                Pagination pagination = GsonWrapper.fromJson(pagingJson, Pagination.class);

                // Pages accumulate in the same list instance. If 10 orders are held and page 2
                // brings 10 more, the list grows to 20 and the same reference is posted again.
                // After clearPagination the value is null, so the first page is posted as its own
                // list.
                List<OrderDetails> mOrders = orders.getValue();
                if (mOrders != null) {
                    mOrders.addAll(orderDetailsList);
                    orders.postValue(mOrders);
                } else {
                    orders.postValue(orderDetailsList);
                }

                // save pagination data
                paginationData.postValue(pagination);
            }

            @Override
            public void notifyError(EErrorType type, String message, String messageNemg) {
                ErrorModel errorModel = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        // Stays 1 only when no Pagination has ever been stored; otherwise the page comes from the
        // last stored Pagination.
        int nextPage = 1;
        if (paginationData.getValue() != null) {
            nextPage = paginationData.getValue().getNextPage();
        }
        // parentId picks the endpoint: 3, 2, 4 or 1, or 9999 for an owner account. For any other
        // value no request is sent. Each constant is formatted with lat and lng, then page and
        // cities are added with "&", so the formatted string must already contain a query.
        if (parentId == 3) {
            String furnitureOrdersUrl = String.format(Constant.FURNITURE_ORDERS, lat, lng) + "&page=" + nextPage;

            // The filter is added only when one has been set. An empty string still counts, and
            // gives an empty cities parameter.
            if (citiesFilter.getValue() != null) {
                furnitureOrdersUrl = furnitureOrdersUrl + "&cities=" + citiesFilter.getValue();
            }
            mVolleyService.getDataVolley(Constant.BASE_URL + furnitureOrdersUrl, null);

        } else if (parentId == 2) {
            String furnitureOrdersUrl = String.format(Constant.TRANSPORT_VEHICLES_ORDERS, lat, lng) + "&page=" + nextPage;

            if (citiesFilter.getValue() != null) {
                furnitureOrdersUrl = furnitureOrdersUrl + "&cities=" + citiesFilter.getValue();
            }

            mVolleyService.getDataVolley(Constant.BASE_URL + furnitureOrdersUrl, null);
        } else if (parentId == 4) {
            String furnitureOrdersUrl = String.format(Constant.REFRIGERATOR_ORDERS, lat, lng) + "&page=" + nextPage;

            if (citiesFilter.getValue() != null) {
                furnitureOrdersUrl = furnitureOrdersUrl + "&cities=" + citiesFilter.getValue();
            }
            mVolleyService.getDataVolley(Constant.BASE_URL + furnitureOrdersUrl, null);

        } else if (parentId == 1) {
            String furnitureOrdersUrl = String.format(Constant.CAR_SERVICES_ORDERS, lat, lng) + "&page=" + nextPage;

            if (citiesFilter.getValue() != null) {
                furnitureOrdersUrl = furnitureOrdersUrl + "&cities=" + citiesFilter.getValue();
            }
            mVolleyService.getDataVolley(Constant.BASE_URL + furnitureOrdersUrl, null);

        } else if (parentId == 9999) {
            String furnitureOrdersUrl = String.format(Constant.OWNERS_ORDERABLE, lat, lng) + "&page=" + nextPage;

            if (citiesFilter.getValue() != null) {
                furnitureOrdersUrl = furnitureOrdersUrl + "&cities=" + citiesFilter.getValue();
            }
            mVolleyService.getDataVolley(Constant.BASE_URL + furnitureOrdersUrl, null);

        }
    }


    /**
     * The filter becomes the list's toString with the brackets removed, so elements are joined by
     * ", ". A null or empty list stores an empty string, not null.
     */
    public void setCitiesFromFilter(List<City> cities) {

        List<City> languagesList = new ArrayList<>();
        if (cities != null)
            languagesList.addAll(cities);

        String selectedLanguages = languagesList.toString().replace("[", "").replace("]", "");


        citiesFilter.setValue(selectedLanguages);

    }

    /**
     * Returns null when no filter was ever set. Otherwise it splits the filter on commas and marks
     * every city whose id equals an entry as selected. It marks a country selectedAll when all of
     * its cities matched, which also holds for a country with no cities, since 0 equals 0. It only
     * sets flags to true, changes the given objects in place and returns the same list.
     */
    private List<CountryWithCity> checkSelectedItems(List<CountryWithCity> countriesCities) {


        if (citiesFilter.getValue() == null)
            return null;

        String[] langs = citiesFilter.getValue().split(",");
        List<String> selectedlist = new ArrayList<>(Arrays.asList(langs));


        for (int i = 0; i < countriesCities.size(); i++) {
            CountryWithCity countryWithCity = countriesCities.get(i);
            //count selected cities of this country
            int selectedCountryCount = 0;
            for (int j = 0; j < countryWithCity.getCities().size(); j++) {
                City city = countryWithCity.getCities().get(j);
                boolean isChecked = false;
                for (String cityId : selectedlist) {
                    if (cityId.equals(city.getId()))
                        isChecked = true;
                }

                //set object as selected
                if (isChecked) {
                    city.setSelected(true);
                    selectedCountryCount++;
                }
            }

            if (selectedCountryCount == countryWithCity.getCities().size()) {
                countryWithCity.setSelectedAll(true);
            }


        }
        return countriesCities;
    }
}
