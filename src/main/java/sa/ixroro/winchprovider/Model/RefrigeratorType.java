/*
 * Parcelable model of a refrigeration option with a temperature range, a display name and a
 * selection flag. Each nullable Integer is parceled as a presence byte (0 for null, or 1 followed
 * by the int). The constructor must read fields in exactly the order writeToParcel writes them, or
 * every later value shifts. The type field is not part of the parcel, so an object rebuilt from a
 * Parcel has it null. Selection is read and written through provider_has_category, not the
 * isSelected field.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class RefrigeratorType implements Parcelable {

    /**
     * Public static keys naming the two refrigeration kinds; they are not final.
     */
    public static String REFRIGERATED= "refrigerated";
    public static String FROZEN= "frozen";


    Integer id ;
    String name ;
    String title ;
    Integer temperature_from   ;
    Integer temperature_to   ;
    /**
     * Parceled as a byte, but isSelected() and setSelected() neither read nor write it.
     */
    boolean isSelected ;
    Integer order_temperature ;
    idKeyModel type;
    /**
     * A value of 1 means selected; any other value reads as not selected.
     */
    int provider_has_category;

    protected RefrigeratorType(Parcel in) {
        // First presence byte: 0 means id was null and no int follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        title = in.readString();
        if (in.readByte() == 0) {
            temperature_from = null;
        } else {
            temperature_from = in.readInt();
        }
        if (in.readByte() == 0) {
            temperature_to = null;
        } else {
            temperature_to = in.readInt();
        }
        isSelected = in.readByte() != 0;
        if (in.readByte() == 0) {
            order_temperature = null;
        } else {
            order_temperature = in.readInt();
        }
        // Read last, to match the final writeInt in writeToParcel.
        provider_has_category = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(name);
        dest.writeString(title);
        if (temperature_from == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(temperature_from);
        }
        if (temperature_to == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(temperature_to);
        }
        dest.writeByte((byte) (isSelected ? 1 : 0));
        if (order_temperature == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(order_temperature);
        }
        dest.writeInt(provider_has_category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RefrigeratorType> CREATOR = new Creator<RefrigeratorType>() {
        @Override
        public RefrigeratorType createFromParcel(Parcel in) {
            return new RefrigeratorType(in);
        }

        @Override
        public RefrigeratorType[] newArray(int size) {
            return new RefrigeratorType[size];
        }
    };

    public Integer getId() {
        return id;
    }

    /**
     * Takes a primitive int, so id cannot be set back to null through this setter.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Prefers name when it is non-empty, else returns title; e.g. name "" with title "Chilled"
     * gives "Chilled", and both null gives null.
     */
    public String getTitle() {
        if (name != null && !name.isEmpty()){
            return name;
        }
        return  title;
    }

    /**
     * Writes name, not title, so a value set here takes precedence over title in getTitle.
     */
    public void setTitle(String name) {
        this.name = name;
    }

    public Integer getTemperature_from() {
        return temperature_from;
    }

    public void setTemperature_from(int temperature_from) {
        this.temperature_from = temperature_from;
    }

    public Integer getTemperature_to() {
        return temperature_to;
    }

    public void setTemperature_to(int temperature_to) {
        this.temperature_to = temperature_to;
    }

    public boolean isSelected() {
        return provider_has_category == 1;
    }

    public void setSelected(boolean selected) {
        if (selected)
            provider_has_category =1 ;
        else provider_has_category =0;
    }

    public idKeyModel getType() {
        return type;
    }

    public void setType(idKeyModel type) {
        this.type = type;
    }

    public Integer getOrder_temperature() {
        return order_temperature;
    }

    @Override
    public String toString() {
        // Concatenating with "" turns a null id into the text "null".
        return getId()+"";
    }
}
