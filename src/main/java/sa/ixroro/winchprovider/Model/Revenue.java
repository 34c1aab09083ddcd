package sa.ixroro.winchprovider.Model;

/**
 * One finished order in the revenue list (Constant.getRevenue()): the order number, when it was
 * made (Unix seconds), how it travelled ("inside", "outside" or "between") between which cities,
 * and the provider's share of its price.
 */
public class Revenue {
    int id;
    int winch_id;
    Long created_at;
    String transport_type;
    City from_city;
    City to_city;
    double provider_commission;

    public int getWinch_id() {
        return winch_id;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public String getTransport_type() {
        return transport_type;
    }

    public City getFrom_city() {
        return from_city;
    }

    public City getTo_city() {
        return to_city;
    }

    public double getProvider_commission() {
        return provider_commission;
    }
}
