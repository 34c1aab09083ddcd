/*
 * Holds a driver's identity and payout details and is Java-serializable. Serializing it also
 * serializes the Bank, Nationality and City objects it references, so any of those that are
 * non-null must be Serializable too.
 */
package sa.ixroro.winchprovider.Model;

import java.io.Serializable;

public class Driver implements Serializable {
    String national_id;
    String iban;
    Bank bank_name;
    Nationality nationality;
    City city;

    public String getNationalId() {
        return national_id;
    }

    public void setNationalId(String national_id) {
        this.national_id = national_id;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    /**
     * Returns a Bank object rather than text.
     */
    public Bank getBankName() {
        return bank_name;
    }

    public void setBankName(Bank bank_name) {
        this.bank_name = bank_name;
    }

    public Nationality getNationality() {
        return nationality;
    }

    public void setNationality(Nationality nationality) {
        this.nationality = nationality;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }
}
