package sa.ixroro.winchprovider.Model;

/**
 * A row of the flattened city list of sign-up: a country or one of its cities, with the name of
 * the country it belongs to (nameParent) and that country's code. Ids are kept as text.
 */
public class CityV2 {
    String id;
    String name;
    String nameParent;
    String countryCode;
    double lat;
    double lng;

    public CityV2() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameParent() {
        return nameParent;
    }

    public void setNameParent(String nameParent) {
        this.nameParent = nameParent;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
