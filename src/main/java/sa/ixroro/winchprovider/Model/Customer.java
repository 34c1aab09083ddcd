package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The customer who placed an order (OrderDetails.user). rate is the customer's average rating,
 * shown on a RatingBar.
 */
public class Customer implements Parcelable {
    int id;
    String name;
    String avatar;
    String cc;
    String mobile;
    float rate;

    public Customer() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected Customer(Parcel in) {
        id = in.readInt();
        name = in.readString();
        avatar = in.readString();
        cc = in.readString();
        mobile = in.readString();
        rate = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(cc);
        dest.writeString(mobile);
        dest.writeFloat(rate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public float getRate() {
        return rate;
    }

    /**
     * Code and number joined by a space, the code with a leading "+" added when missing: "966" and
     * "500000000" give "+966 500000000". A null code gives just the number.
     */
    public String getFullMobileWithPlus() {
        if (cc == null)
            return mobile;
        return (cc.startsWith("+") ? cc : "+" + cc) + " " + mobile;
    }
}
