/*
 * Six text fields with plain getters and setters, filled one by one from the form and read back
 * when the document is sent. Nothing is validated or converted, so the year and plate number are
 * whatever text was entered. Any field never set reads null.
 */
package sa.ixroro.winchprovider.Model;

/**
 * The vehicle transport document entered when a car-transport trip starts. vehicleCheckUp is the
 * path of the drawn car-condition picture.
 */
public class TransportationDocumentCar {
    private String vehicleCompany;
    private String vehicleYear;
    private String vehiclePlateNumber;
    private String vehicleColor;
    private String vehicleStatus;
    /**
     * Only the path string is held. This class never opens, copies or checks the file it names.
     */
    private String vehicleCheckUp;

    public String getVehicleCompany() {
        return vehicleCompany;
    }

    public void setVehicleCompany(String vehicleCompany) {
        this.vehicleCompany = vehicleCompany;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getVehiclePlateNumber() {
        return vehiclePlateNumber;
    }

    public void setVehiclePlateNumber(String vehiclePlateNumber) {
        this.vehiclePlateNumber = vehiclePlateNumber;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(String vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public String getVehicleCheckUp() {
        return vehicleCheckUp;
    }

    public void setVehicleCheckUp(String vehicleCheckUp) {
        this.vehicleCheckUp = vehicleCheckUp;
    }
}
