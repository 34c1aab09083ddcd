/*
 * Owner registration input, held with one getter and one setter per field and no checks, so each
 * value is whatever the form last set and unset strings are null. The VAT values (docTypeVat,
 * urlDocVat, vatNumber) sit beside hasVatReg whether it is true or false, and nothing here clears
 * them when it is false. A reader must check the flag to know whether they apply. The two document
 * pairs work alike: a type string and a path string each.
 */
package sa.ixroro.winchprovider.Owner.Model;

/**
 * What owner registration collects. docType / docTypeVat say whether the commercial register and
 * VAT documents are an "image" or a file; urlDoc / urlDocVat are their paths.
 */
public class OwnerRegisterModel {
    /**
     * All of these are plain strings with no default, so each stays null until its setter runs.
     */
    String updateToken, fullName, companyName, commercial, email, accountType;
    String docType, urlDoc, docTypeVat, urlDocVat, vatNumber;
    /**
     * A primitive, so it reads false until setHasVatReg(true) is called. Unlike the strings, it
     * has no separate unset state.
     */
    boolean hasVatReg;

    public String getUpdateToken() { return updateToken; }
    public void setUpdateToken(String updateToken) { this.updateToken = updateToken; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public String getCommercial() { return commercial; }
    public void setCommercial(String commercial) { this.commercial = commercial; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAccountType() { return accountType; }
    public void setAccountType(String accountType) { this.accountType = accountType; }
    public String getDocType() { return docType; }
    public void setDocType(String docType) { this.docType = docType; }
    public String getUrlDoc() { return urlDoc; }
    public void setUrlDoc(String urlDoc) { this.urlDoc = urlDoc; }
    public String getDocTypeVat() { return docTypeVat; }
    public void setDocTypeVat(String docTypeVat) { this.docTypeVat = docTypeVat; }
    public String getUrlDocVat() { return urlDocVat; }
    public void setUrlDocVat(String urlDocVat) { this.urlDocVat = urlDocVat; }
    public String getVatNumber() { return vatNumber; }
    public void setVatNumber(String vatNumber) { this.vatNumber = vatNumber; }
    public boolean isHasVatReg() { return hasVatReg; }
    public void setHasVatReg(boolean hasVatReg) { this.hasVatReg = hasVatReg; }
}
