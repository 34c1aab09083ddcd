/*
 * Holds the vehicle step's answers with no logic of its own: each getter returns exactly what its
 * setter stored, and a field never set stays null, so callers must check before use.
 */
package sa.ixroro.winchprovider.Model;

/**
 * What the vehicle step of provider registration collects; the image fields hold file paths.
 */
public class CarInformation {
    /**
     * carYear and plateNumber are plain text, so no range or format check happens here; any
     * validation is up to the code that sets them.
     */
    String updateToken, carYear, plateNumber;
    /**
     * Keeps the whole CarCompany object rather than its id, so its name travels with it.
     */
    CarCompany carCompany;
    String frontImage, backImage, insuranceImage, licenseImage;

    public String getUpdateToken() { return updateToken; }
    public void setUpdateToken(String updateToken) { this.updateToken = updateToken; }
    public String getCarYear() { return carYear; }
    public void setCarYear(String carYear) { this.carYear = carYear; }
    public String getPlateNumber() { return plateNumber; }
    public void setPlateNumber(String plateNumber) { this.plateNumber = plateNumber; }
    public CarCompany getCarCompany() { return carCompany; }
    public void setCarCompany(CarCompany carCompany) { this.carCompany = carCompany; }
    public String getFrontImage() { return frontImage; }
    public void setFrontImage(String frontImage) { this.frontImage = frontImage; }
    public String getBackImage() { return backImage; }
    public void setBackImage(String backImage) { this.backImage = backImage; }
    public String getInsuranceImage() { return insuranceImage; }
    public void setInsuranceImage(String insuranceImage) { this.insuranceImage = insuranceImage; }
    public String getLicenseImage() { return licenseImage; }
    public void setLicenseImage(String licenseImage) { this.licenseImage = licenseImage; }
}
