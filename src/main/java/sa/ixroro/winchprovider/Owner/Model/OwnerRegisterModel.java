package sa.ixroro.winchprovider.Owner.Model;

/**
 * What an owner's registration form holds before it is sent: the account type (see
 * OwnerAccountType), names, e-mail, commercial registration and VAT numbers, and the documents
 * picked for them (their files and whether each is an "image" or another file).
 */
public class OwnerRegisterModel {
    String accountType;
    String commercial;
    String companyName;
    String docType;
    String docTypeVat;
    String email;
    String fullName;
    String updateToken;
    String urlDoc;
    String urlDocVat;
    String vatNumber;
    boolean hasVatReg;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getCommercial() {
        return commercial;
    }

    public void setCommercial(String commercial) {
        this.commercial = commercial;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocTypeVat() {
        return docTypeVat;
    }

    public void setDocTypeVat(String docTypeVat) {
        this.docTypeVat = docTypeVat;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getUpdateToken() {
        return updateToken;
    }

    public void setUpdateToken(String updateToken) {
        this.updateToken = updateToken;
    }

    public String getUrlDoc() {
        return urlDoc;
    }

    public void setUrlDoc(String urlDoc) {
        this.urlDoc = urlDoc;
    }

    public String getUrlDocVat() {
        return urlDocVat;
    }

    public void setUrlDocVat(String urlDocVat) {
        this.urlDocVat = urlDocVat;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public void setHasVatReg(boolean hasVatReg) {
        this.hasVatReg = hasVatReg;
    }
}
