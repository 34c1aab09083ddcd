/*
 * Record of one wallet entry: amount, type key and label, payment method key, transfer phone
 * numbers, linked order id, IBAN, timestamp and the balance after the entry. Only order_id has a
 * setter; every other field is read through a getter.
 */
package sa.ixroro.winchprovider.Model;

public class WalletReportModel {

    int id ;
    double amount ;
    String type_key;
    String payment_method_key;
    String type_label ;
    String transfer_to_mobile;
    String transfer_from_mobile;
    int order_id;
    String  iban;
    long created_at;
    double balance_after_amount ;

    public int getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }
    public String getPayment_method_key() {
        return payment_method_key;
    }
    public String getType_key() {
        return type_key;
    }
    /**
     * Returns transfer_to_mobile; the getter name drops the _mobile suffix, as getTransfer_from
     * does.
     */
    public String getTransfer_to() {
        return transfer_to_mobile;
    }
    public String getTransfer_from() {
        return transfer_from_mobile;
    }
    public long getCreated_at() {
        return created_at;
    }

    public String getIban() {
        return iban;
    }

    public String getType_label() {
        return type_label;
    }

    public double getBalance_after_amount() {
        return balance_after_amount;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }
}
