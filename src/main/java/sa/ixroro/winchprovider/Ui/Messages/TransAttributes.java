package sa.ixroro.winchprovider.Ui.Messages;

/**
 * The people a system chat record names (its "trans_attributes"): the receiver added to the order
 * (name and mobile, "Temp User" when the customer gave no name) and, in the greeting, the
 * provider's name.
 */
public class TransAttributes {
    String name;
    String mobile;
    String provider_name;

    public TransAttributes() {
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvider_name() {
        return provider_name;
    }
}
