package sa.ixroro.winchprovider.Model;

/**
 * A provider's position as stored in the Realtime Database (trips/<tripId>/<time>, providers/<id>).
 */
public class LatLngProvider {
    private Double lat;
    private Double lng;

    public LatLngProvider() {
    }

    public LatLngProvider(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
