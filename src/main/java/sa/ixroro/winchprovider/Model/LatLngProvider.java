package sa.ixroro.winchprovider.Model;

/**
 * A provider's position, read from its node under "providers" in the Realtime Database.
 */
public class LatLngProvider {
    Double lat;
    Double lng;

    public LatLngProvider() {
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
