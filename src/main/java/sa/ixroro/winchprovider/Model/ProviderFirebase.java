package sa.ixroro.winchprovider.Model;

import java.util.List;

/**
 * A provider's node under "providers" in the Realtime Database, as the owner's live map reads it:
 * its id and owner, position, status ("online", "busy" or "offline"), main service and the
 * service ids it offers.
 */
public class ProviderFirebase {
    int id;
    int owner_id;
    double lat;
    double lng;
    String status;
    String first_parent;
    List<String> categories;
    List<String> additional_categories;

    public ProviderFirebase() {
    }

    public int getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getStatus() {
        return status;
    }

    public String getFirst_parent() {
        return first_parent;
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<String> getAdditional_categories() {
        return additional_categories;
    }
}
