package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The payment method of an order (Payment.main_method, Payment.receiver_method). The id is boxed
 * because callers test it against null to tell a chosen method from an empty one; type is, for
 * example, "online".
 */
public class PaymentMethod implements Parcelable {
    Integer id;
    String type;

    public PaymentMethod() {
    }

    /**
     * A presence byte precedes the id: 0 means null, 1 means an int follows.
     */
    protected PaymentMethod(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
