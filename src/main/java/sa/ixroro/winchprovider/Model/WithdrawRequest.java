package sa.ixroro.winchprovider.Model;

/**
 * A withdrawal the provider asks for: by STC Pay (cc and phone) or by bank transfer (iban and
 * bank). A bank transfer request is also kept as Gson JSON in the shared preferences to fill the
 * form next time, so the field names below are its stored keys. idBank is boxed: null means no
 * bank was chosen, and it is the same type as Bank.getId().
 */
public class WithdrawRequest {
    String amount;
    String holderName;
    String iban;
    Integer idBank;
    String bankName;
    String cc;
    String phone;
    String method;

    public WithdrawRequest() {
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public Integer getIdBank() {
        return idBank;
    }

    public void setIdBank(Integer idBank) {
        this.idBank = idBank;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Code and number joined by a space, the code with a leading "+" added when missing: "966" and
     * "500000000" give "+966 500000000". A null code gives just the number.
     */
    public String getFullMobileWithPlus() {
        if (cc == null)
            return phone;
        return (cc.startsWith("+") ? cc : "+" + cc) + " " + phone;
    }
}
