/*
 * Four text fields with plain getters and setters. Nothing here checks, trims or converts a value,
 * so the weight and its weightSuffix stay two separate strings. Whatever the form last set is what
 * gets sent.
 */
package sa.ixroro.winchprovider.Model;

/** The goods transport document entered when a trip starts (sent as shipments[...]). */
public class TransportationDocument {
    /**
     * Every field stays null until its setter is called, so reading one before the form fills it
     * gives null.
     */
    private String shipmentType;
    private String shipmentWeight;
    private String weightSuffix;
    private String clearanceNumber;

    public String getShipmentType() {
        return shipmentType;
    }

    public void setShipmentType(String shipmentType) {
        this.shipmentType = shipmentType;
    }

    public String getShipmentWeight() {
        return shipmentWeight;
    }

    public void setShipmentWeight(String shipmentWeight) {
        this.shipmentWeight = shipmentWeight;
    }

    public String getWeightSuffix() {
        return weightSuffix;
    }

    public void setWeightSuffix(String weightSuffix) {
        this.weightSuffix = weightSuffix;
    }

    public String getClearanceNumber() {
        return clearanceNumber;
    }

    public void setClearanceNumber(String clearanceNumber) {
        this.clearanceNumber = clearanceNumber;
    }
}
