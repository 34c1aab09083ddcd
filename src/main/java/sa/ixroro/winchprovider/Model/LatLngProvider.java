package sa.ixroro.winchprovider.Model;

/**
 * A provider's position as the Realtime Database holds it (lat, lng), under trips/<order> and
 * providers/<uuid>; also the coordinate of a location chat message.
 */
public class LatLngProvider {
    Double lat;
    Double lng;

    public LatLngProvider() {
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
