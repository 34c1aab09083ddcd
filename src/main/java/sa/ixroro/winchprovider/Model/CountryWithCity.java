package sa.ixroro.winchprovider.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A country as the server lists it with its cities (REGIONS_KSA, ALL_COUNTRIES, ...).
 * selectedAll is the local "whole country" check state of the city pickers.
 */
public class CountryWithCity {
    int id;
    String name;
    String country_code;
    public List<City> cities;
    boolean selectedAll;

    public CountryWithCity() {
    }

    /**
     * Copies the country; the copy shares the city objects but has its own list.
     */
    public CountryWithCity(CountryWithCity other) {
        this.id = other.id;
        this.name = other.name;
        this.country_code = other.country_code;
        this.cities = other.cities == null ? null : new ArrayList<>(other.cities);
        this.selectedAll = other.selectedAll;
    }

    public int getId() {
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

    /**
     * The cities of this country whose check is on.
     */
    public List<City> getSelectedAllIdCities() {
        List<City> selected = new ArrayList<>();
        if (cities != null) {
            for (City city : cities) {
                if (city.isSelected()) selected.add(city);
            }
        }
        return selected;
    }
}
