/*
 * String codes for the kinds of owner account, grouped as constants on an interface rather than an
 * enum.
 */
package sa.ixroro.winchprovider.Owner.Model;

public interface OwnerAccountType {

    public static final String TRANSPORT_OWNER = "transport_owner";
    public static final String FURNITURE_BROKER = "furniture_broker";
    public static final String TRANSPORT_BROKER = "transport_broker";
    public static final String REFRIGERATED_OWNER = "refrigerated_owner";
}
