/*
 * Carries an offer's id, its delivery cost with and without tax, and an assignment flag, and can
 * be passed through an Android Parcel. Costs are kept as strings, and the id is a nullable Integer
 * so an absent id survives the Parcel round trip.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyOfferFurniture implements Parcelable {
    Integer id;
    String delivery_cost;
    String delivery_cost_with_tax;
    int owner_can_assign;

    /**
     * The leading byte says whether an id follows: 0 means null and no int was written, anything
     * else means the next int is the id; the remaining fields must stay in writeToParcel's order.
     */
    protected MyOfferFurniture(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        delivery_cost = in.readString();
        owner_can_assign = in.readInt();
        delivery_cost_with_tax = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(delivery_cost);
        dest.writeInt(owner_can_assign);
        dest.writeString(delivery_cost_with_tax);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyOfferFurniture> CREATOR = new Creator<MyOfferFurniture>() {
        @Override
        public MyOfferFurniture createFromParcel(Parcel in) {
            return new MyOfferFurniture(in);
        }

        @Override
        public MyOfferFurniture[] newArray(int size) {
            return new MyOfferFurniture[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDelivery_cost() {
        return delivery_cost;
    }

    public void setDelivery_cost(String delivery_cost) {
        this.delivery_cost = delivery_cost;
    }

    /**
     * Only the value 1 counts as allowed; 0, 2 or any other number returns false.
     */
    public boolean ownerCanAssign() {
        return owner_can_assign == 1;
    }

    /**
     * Returns delivery_cost when the taxed cost is null, so callers get a price whenever either
     * field is set.
     */
    public String getDelivery_cost_with_tax() {
        return delivery_cost_with_tax == null ? delivery_cost : delivery_cost_with_tax;
    }

    public void setDelivery_cost_with_tax(String delivery_cost_with_tax) {
        this.delivery_cost_with_tax = delivery_cost_with_tax;
    }
}
