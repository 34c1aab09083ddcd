/*
 * Plain holder for a checkout id string and a checkout type string, each with a getter and setter
 * and no other logic.
 */
package sa.ixroro.winchprovider.Model;

public class ResponsePayment {

    String checkout_id;
    String checkout_type;

    public String getCheckout_id() {
        return checkout_id;
    }

    public void setCheckout_id(String checkout_id) {
        this.checkout_id = checkout_id;
    }

    public String getCheckout_type() {
        return checkout_type;
    }

    public void setCheckout_type(String checkout_type) {
        this.checkout_type = checkout_type;
    }
}
