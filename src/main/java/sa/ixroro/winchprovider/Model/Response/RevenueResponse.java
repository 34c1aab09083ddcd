/*
 * Read-only holder for revenue figures. Its package-private fields are filled outside this class,
 * and each getter returns its field unchanged. The current balance alone is kept as text, not as a
 * number.
 */
package sa.ixroro.winchprovider.Model.Response;

public class RevenueResponse {

    double commission;
    String current_balance;
    int orders_count;
    double provider_commission;
    double tax;
    double total;

    public String getCurrentBalance() {
        return current_balance;
    }

    public int getOrdersCount() {
        return orders_count;
    }

    public double getTotal() {
        return total;
    }


    public double getCommission() {
        return commission;
    }

    public double getTax() {
        return tax;
    }

    public double getProviderCommission() {
        return provider_commission;
    }
}
