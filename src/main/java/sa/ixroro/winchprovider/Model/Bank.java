package sa.ixroro.winchprovider.Model;

import java.io.Serializable;

/**
 * A bank from the server's bank list; also held by Driver.bank_name, so it is Serializable. The id
 * is boxed: a stored WithdrawRequest may carry no bank id, and its getIdBank() is passed straight
 * to setId().
 */
public class Bank implements Serializable {
    Integer id;
    String name;

    public Bank() {
    }

    /**
     * Copies id and name; the filtered bank list holds such copies.
     */
    public Bank(Bank bank) {
        this.id = bank.id;
        this.name = bank.name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
