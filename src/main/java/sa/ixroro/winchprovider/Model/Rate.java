package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rating of an order: the rating an order received (rate) or the one the provider gave
 * (my_rate), and an entry of the provider's rating list. The stars arrive as text (callers parse
 * them with Float.parseFloat), and customer is the rater's display name.
 */
public class Rate implements Parcelable {
    int id;
    String rate;
    String comment;
    String customer;
    boolean can_edit;

    public Rate() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected Rate(Parcel in) {
        id = in.readInt();
        rate = in.readString();
        comment = in.readString();
        customer = in.readString();
        can_edit = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(rate);
        dest.writeString(comment);
        dest.writeString(customer);
        dest.writeByte((byte) (can_edit ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Rate> CREATOR = new Creator<Rate>() {
        @Override
        public Rate createFromParcel(Parcel in) {
            return new Rate(in);
        }

        @Override
        public Rate[] newArray(int size) {
            return new Rate[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getRate() {
        return rate;
    }

    public String getComment() {
        return comment;
    }

    public String getCustomer() {
        return customer;
    }

    public boolean isCanEdit() {
        return can_edit;
    }
}
