/*
 * Represents a city that may list further cities of the same type, forming a tree, with equality
 * decided by id alone.
 */
package sa.ixroro.winchprovider.Model;

import java.util.List;

public class CityTransportRoutes {
    public int id;
    public String name;
    List<CityTransportRoutes> cities;
    int is_provider_city;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityTransportRoutes> getCities() {
        return cities;
    }

    public void setCities(List<CityTransportRoutes> cities) {
        this.cities = cities;
    }

    public int getIs_provider_city() {
        return is_provider_city;
    }

    public void setIs_provider_city(int is_provider_city) {
        this.is_provider_city = is_provider_city;
    }

    /**
     * Two routes match when their ids are equal, even if names or child lists differ; null or any
     * other type gives false. Example: id 5 named "A" equals id 5 named "B".
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CityTransportRoutes) {
            CityTransportRoutes cityTransportRoutes = (CityTransportRoutes) obj;
            return id == cityTransportRoutes.getId();
        }
        return false;
    }
}
