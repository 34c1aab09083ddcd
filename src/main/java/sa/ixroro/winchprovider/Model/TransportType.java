/*
 * String keys for three route kinds, matching TransportRoutes field names.
 */
package sa.ixroro.winchprovider.Model;

public interface TransportType {

    String INSIDE_CITIES = "inside";
    String BETWEEN_CITIES = "between";
    String OUTSIDE_KSA = "outside";

}
