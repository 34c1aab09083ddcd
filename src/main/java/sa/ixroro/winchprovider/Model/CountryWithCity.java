package sa.ixroro.winchprovider.Model;

import java.util.List;

/**
 * A country (or region) with its cities, as the cities lists read them, and whether the user
 * picked all of its cities.
 */
public class CountryWithCity {
    String id;
    String name;
    List<City> cities;
    boolean selectedAll;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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
