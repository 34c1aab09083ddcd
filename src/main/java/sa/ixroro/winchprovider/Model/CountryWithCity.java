package sa.ixroro.winchprovider.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A country (or region) with its cities, as the cities lists read them (country_code such as "SA"
 * names its flag), and whether the user picked all of its cities.
 */
public class CountryWithCity {
    String id;
    String name;
    String country_code;
    public List<City> cities;
    boolean selectedAll;

    public CountryWithCity() {
    }

    /** A copy holding the same City objects, so checks made through either stay shared. */
    public CountryWithCity(CountryWithCity other) {
        id = other.id;
        name = other.name;
        country_code = other.country_code;
        cities = other.cities;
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

    /** The cities of this country that are checked. */
    public List<City> getSelectedAllIdCities() {
        List<City> selected = new ArrayList<>();
        for (City city : cities) if (city.isSelected()) selected.add(city);
        return selected;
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
}
