/*
 * Holds an int named inside and two City lists named between and outside, matching the
 * TransportType keys. There are only getters and setters, and the lists stay null until set.
 */
package sa.ixroro.winchprovider.Model;

import java.util.List;

public class TransportRoutes {

    int inside;
    List<City> between;
    List<City> outside;

    public int getInside() {
        return inside;
    }

    public void setInside(int inside) {
        this.inside = inside;
    }

    public List<City> getBetween() {
        return between;
    }

    public void setBetween(List<City> between) {
        this.between = between;
    }

    public List<City> getOutside() {
        return outside;
    }

    public void setOutside(List<City> outside) {
        this.outside = outside;
    }
}
