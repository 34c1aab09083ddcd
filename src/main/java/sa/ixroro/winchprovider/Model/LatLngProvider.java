package sa.ixroro.winchprovider.Model;

/**
 * A provider's position, read from its node under "providers" in the Realtime Database, and
 * written under "trips" as the provider moves.
 */
public class LatLngProvider {
    Double lat;
    Double lng;

    public LatLngProvider() {
    }

    public LatLngProvider(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
