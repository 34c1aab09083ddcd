package sa.ixroro.winchprovider.Model;

/**
 * What the personal step of provider registration collects; the image fields hold file paths.
 */
public class PersonalInformation {
    String updateToken, cc, firstName, lastName, email, idNumber, invitationCode;
    Nationality nationality;
    CityV2 city;
    String identityImage, drivingLicenseImage, personalImage;

    public String getUpdateToken() { return updateToken; }
    public void setUpdateToken(String updateToken) { this.updateToken = updateToken; }
    public String getCc() { return cc; }
    public void setCc(String cc) { this.cc = cc; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getIdNumber() { return idNumber; }
    public void setIdNumber(String idNumber) { this.idNumber = idNumber; }
    public String getInvitationCode() { return invitationCode; }
    public void setInvitationCode(String invitationCode) { this.invitationCode = invitationCode; }
    public Nationality getNationality() { return nationality; }
    public void setNationality(Nationality nationality) { this.nationality = nationality; }
    public CityV2 getCity() { return city; }
    public void setCity(CityV2 city) { this.city = city; }
    public String getIdentityImage() { return identityImage; }
    public void setIdentityImage(String identityImage) { this.identityImage = identityImage; }
    public String getDrivingLicenseImage() { return drivingLicenseImage; }
    public void setDrivingLicenseImage(String drivingLicenseImage) { this.drivingLicenseImage = drivingLicenseImage; }
    public String getPersonalImage() { return personalImage; }
    public void setPersonalImage(String personalImage) { this.personalImage = personalImage; }
}
