package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The status of an order: key is one of the StatusOrder values (for example "trip_end"), label
 * the text to show, and colorHex the colour to show it in ("#RRGGBB", parsed with
 * Color.parseColor).
 */
public class OrderStatus implements Parcelable {
    String key;
    String label;
    @SerializedName("color_hex")
    String colorHex;

    public OrderStatus() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected OrderStatus(Parcel in) {
        key = in.readString();
        label = in.readString();
        colorHex = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(label);
        dest.writeString(colorHex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderStatus> CREATOR = new Creator<OrderStatus>() {
        @Override
        public OrderStatus createFromParcel(Parcel in) {
            return new OrderStatus(in);
        }

        @Override
        public OrderStatus[] newArray(int size) {
            return new OrderStatus[size];
        }
    };

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getColorHex() {
        return colorHex;
    }
}
