package sa.ixroro.winchprovider.Owner.Model;

/**
 * One change of a provider's status as the owner's status history lists it: the status
 * ("online", "busy" or "offline") and when it was set (a Unix timestamp in seconds).
 */
public class StatusHistory {
    String status;
    Long created_at;

    public String getStatus() {
        return status;
    }

    public Long getCreated_at() {
        return created_at;
    }
}
