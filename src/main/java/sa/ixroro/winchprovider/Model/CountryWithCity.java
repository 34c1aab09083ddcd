package sa.ixroro.winchprovider.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A country with its cities, as the server lists them (all_countries, sa_country_cities). The
 * selected-all flag is the local state of the city pickers.
 */
public class CountryWithCity {
    String id;
    String name;
    String country_code;
    public List<City> cities = new ArrayList<>();
    boolean selectedAll;

    /**
     * A copy for a filtered view: same fields, its own city list holding the same City objects.
     */
    public CountryWithCity(CountryWithCity other) {
        id = other.id;
        name = other.name;
        country_code = other.country_code;
        cities = new ArrayList<>(other.cities);
        selectedAll = other.selectedAll;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return country_code;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    public boolean isSelectedAll() {
        return selectedAll;
    }

    public void setSelectedAll(boolean selectedAll) {
        this.selectedAll = selectedAll;
    }

    /** The cities of this country that are checked. */
    public List<City> getSelectedAllIdCities() {
        List<City> selected = new ArrayList<>();
        if (cities != null)
            for (City city : cities)
                if (city.isSelected()) selected.add(city);
        return selected;
    }
}
