/*
 * Serializable vehicle record with the model year and plate number as strings, a separate
 * localized plate string and a CarCompany, exposed through plain getters and setters with no
 * checks. Because User holds a Vehicle, the Vehicle and its CarCompany are serialized along with
 * the User.
 */
package sa.ixroro.winchprovider.Model;

import java.io.Serializable;

public class Vehicle implements Serializable {

    String year;
    String plate_number;
    String plate_number_localized;
    CarCompany  company;

    public String getPlate_number_localized() {
        return plate_number_localized;
    }

    public void setPlate_number_localized(String plate_number_localized) {
        this.plate_number_localized = plate_number_localized;
    }

    public String getPlateNumber() {
        return plate_number;
    }

    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public CarCompany getCompany() {
        return company;
    }

    public void setCompany(CarCompany company) {
        this.company = company;
    }
}
