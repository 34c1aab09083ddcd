package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The person who receives an order when it is not the order's owner. The id is a primitive int:
 * MessageActivity compares it with == against an Integer, which then compares values.
 */
public class ReceiverModel implements Parcelable {
    int id;
    String name;
    String cc;
    String mobile;

    public ReceiverModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected ReceiverModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cc = in.readString();
        mobile = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(cc);
        dest.writeString(mobile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReceiverModel> CREATOR = new Creator<ReceiverModel>() {
        @Override
        public ReceiverModel createFromParcel(Parcel in) {
            return new ReceiverModel(in);
        }

        @Override
        public ReceiverModel[] newArray(int size) {
            return new ReceiverModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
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
