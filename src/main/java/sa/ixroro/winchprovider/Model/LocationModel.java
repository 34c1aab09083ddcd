/*
 * Holds one place as loaded from JSON or passed between Android components in a Parcel, with
 * coordinates kept as strings and converted to double when read. Gson fills the fields by name,
 * with lat and lng mapped to latitude and longitude, while the Parcel constructor and
 * writeToParcel move every field in one fixed order. Lists of locations can be sorted by distance
 * through the Comparator side of the class. The distance is set from outside after loading rather
 * than computed here.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

import sa.ixroro.winchprovider.GsonWrapper;

public class LocationModel implements Comparable<LocationModel>, Comparator<LocationModel>,Parcelable {
    public static final int NEAR_DISTANCE = 50;
    private int id;
    @SerializedName("lat")
    private String latitude;
    @SerializedName("lng")
    private String longitude;
    private String address;
    private String address2;
    private String area;
    private String buildingName;
    private String city;
    private String country;
    private int countryId;
    /**
     * Stays 0 until setDistance is called; getDistanceInMeters scales it by 1000.
     */
    private float distance = 0;
    private int dropoffOn;
    private int editableMoreDetails;
    private int gmtOffsetInMinutes;
    private boolean isSmartLocation = false;
    private String locationCategoryType;
    private int locationSource;
    private int locationType;
    private String moreDetails;
    private int pickupOn;
    private String placeId;
    private String placeName;
    private int savedLocationId;
    private String searchComparisonName;
    private String searchDisplayName;
    private String shortDisplayName;
    private String streetAddress;
    private String type95CityAndArea;
    private String type97CityAndArea;
    private String vicinity;

    public LocationModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; Parcel data is positional, so
     * adding, removing or reordering a field in one method without the other shifts every later
     * value.
     */
    protected LocationModel(Parcel in) {
        id = in.readInt();
        latitude = in.readString();
        longitude = in.readString();
        address = in.readString();
        address2 = in.readString();
        area = in.readString();
        buildingName = in.readString();
        city = in.readString();
        country = in.readString();
        countryId = in.readInt();
        distance = in.readFloat();
        dropoffOn = in.readInt();
        editableMoreDetails = in.readInt();
        gmtOffsetInMinutes = in.readInt();
        // The boolean travels as a byte: writeToParcel writes 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        isSmartLocation = in.readByte() != 0;
        locationCategoryType = in.readString();
        locationSource = in.readInt();
        locationType = in.readInt();
        moreDetails = in.readString();
        pickupOn = in.readInt();
        placeId = in.readString();
        placeName = in.readString();
        savedLocationId = in.readInt();
        searchComparisonName = in.readString();
        searchDisplayName = in.readString();
        shortDisplayName = in.readString();
        streetAddress = in.readString();
        type95CityAndArea = in.readString();
        type97CityAndArea = in.readString();
        vicinity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(address);
        dest.writeString(address2);
        dest.writeString(area);
        dest.writeString(buildingName);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeInt(countryId);
        dest.writeFloat(distance);
        dest.writeInt(dropoffOn);
        dest.writeInt(editableMoreDetails);
        dest.writeInt(gmtOffsetInMinutes);
        dest.writeByte((byte) (isSmartLocation ? 1 : 0));
        dest.writeString(locationCategoryType);
        dest.writeInt(locationSource);
        dest.writeInt(locationType);
        dest.writeString(moreDetails);
        dest.writeInt(pickupOn);
        dest.writeString(placeId);
        dest.writeString(placeName);
        dest.writeInt(savedLocationId);
        dest.writeString(searchComparisonName);
        dest.writeString(searchDisplayName);
        dest.writeString(shortDisplayName);
        dest.writeString(streetAddress);
        dest.writeString(type95CityAndArea);
        dest.writeString(type97CityAndArea);
        dest.writeString(vicinity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel; the framework looks this field up by the name
     * CREATOR.
     */
    public static final Creator<LocationModel> CREATOR = new Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel in) {
            return new LocationModel(in);
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * True only when id is non-zero and the two search names differ; searchComparisonName must be
     * non-null here or equals throws.
     */
    public boolean getIsSavedLocation(){
        return id != 0 && ! searchComparisonName.equals(searchDisplayName);
    }

    /**
     * Returns 0 when no latitude is set; a string that is not a number makes Double.parseDouble
     * throw NumberFormatException.
     */
    public double getLatitude() {
        if (latitude != null) {
            return Double.parseDouble(latitude);
        }
        return 0;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    /**
     * Stores the value as its decimal string, e.g. 24.7 becomes "24.7", which getLatitude parses
     * back.
     */
    public void setLatitude(Double latitude) {
        this.latitude = String.valueOf(latitude);
    }

    public double getLongitude() {
        if (longitude != null) {
            return Double.parseDouble(longitude);
        }
        return 0;
    }

    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }

    /**
     * Uses a default Gson, so the lat and lng annotations decide which JSON keys fill latitude and
     * longitude.
     */
    public static LocationModel fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, LocationModel.class);
    }

    public String toJson() {
        return GsonWrapper.toJson(this);
    }

    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceName() {
        return placeName;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Multiplies the stored distance by 1000, e.g. 0.35 gives 350.
     */
    public float getDistanceInMeters() {
        return distance * 1000;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     * Rounds each distance to the nearest whole number before subtracting, so 1.4 and 2.6 give 1 -
     * 3 = -2 and the first sorts earlier, while 1.2 and 1.4 both round to 1 and compare as equal.
     */
    @Override
    public int compare(LocationModel o1, LocationModel o2) {
        return Math.round(o1.getDistance()) - Math.round(o2.getDistance());
    }

    @Override
    public int compareTo(LocationModel o) {
        return 0;
    }
}
