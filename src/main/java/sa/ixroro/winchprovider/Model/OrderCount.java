/*
 * Wraps a single orders_count number with a getter and setter.
 */
package sa.ixroro.winchprovider.Model;

public class OrderCount {
    int orders_count;

    public int getOrders_count() {
        return orders_count;
    }

    public void setOrders_count(int orders_count) {
        this.orders_count = orders_count;
    }
}
