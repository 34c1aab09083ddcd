/*
 * Holds one bank account's details with read-only getters; its string form is just the bank name.
 */
package sa.ixroro.winchprovider.Model;

public class BanksAccount {
    int id;
    String bank_name;
    String img;
    String account_name;
    String iban;
    String account_num;

    public int getId() {
        return id;
    }

    public String getBankName() {
        return bank_name;
    }

    public String getImg() {
        return img;
    }


    public String getAccountName() {
        return account_name;
    }

    public String getAccountNum() {
        return account_num;
    }

    public String getIban() {
        return iban;
    }

    /**
     * Returns bank_name as it is, so an account with no name gives null here.
     */
    @Override
    public String toString() {
        return getBankName();
    }
}
