/*
 * Groups the string values of order statuses, such as "new", "arrive", "trip_end" and "canceled",
 * plus a separate "owner_connecting_status" key.
 */
package sa.ixroro.winchprovider.Model;

public interface StatusOrder {

    String TEMP = "temp";
    String NEW= "new";
    String ACTIVE= "active_now";
    String ARRIVE= "arrive";
    String IN_WAY= "in_way";
    String ADMIN_CHOOSE= "admin_choose";
    String PROVIDER_ACCEPT= "provider_accept";
    String TRIP_END= "trip_end";
    String COMPLETED= "completed";
    String CANCELED= "canceled";

    String OWNER_CONNECTING_STATUS= "owner_connecting_status";

}
