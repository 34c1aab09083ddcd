package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A city as the server lists it inside a country (CountryWithCity.cities), and as held by an
 * order (from_city, to_city), a driver (Driver.city) and the transport routes. Parcelable because
 * OrderDetails writes it with writeParcelable, and Serializable because Driver (itself
 * Serializable) holds one.
 * <p>
 * The id is kept as text: the filter screens compare it with the ids split out of a
 * comma-separated string (String.equals), and toString() yields it, so a List&lt;City&gt; prints
 * as the id list the server expects in its "cities" form field.
 */
public class City implements Parcelable, Serializable {
    String id;
    String name;
    double lat;
    double lng;
    /**
     * 1 when the signed-in owner already serves this city.
     */
    int is_owner_city;
    /**
     * Local check state of the city pickers; not part of the server's data.
     */
    boolean selected;

    public City() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected City(Parcel in) {
        id = in.readString();
        name = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        is_owner_city = in.readInt();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(is_owner_city);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Only 1 counts as an owner city.
     */
    public boolean getIs_owner_city() {
        return is_owner_city == 1;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The id as text ("null" when unset); callers join a city list's toString into the "cities"
     * form field.
     */
    @Override
    public String toString() {
        return id + "";
    }
}
