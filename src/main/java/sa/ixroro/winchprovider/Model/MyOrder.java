/*
 * Describes one order with its status, category, client, rating, unread message count and money
 * figures, and can be sent through an Android Parcel. JSON keys sub_total, wallet_balance and
 * coupon_discount are mapped onto totalBefore, wallet and coupon. Two derived checks,
 * getHasNewMessage and isRated, read unread_messages and rate instead of stored flags. Nested
 * objects are themselves Parcelable and are written and read as whole parcelables inside this one.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;

public class MyOrder implements Parcelable {

    int id;
    OrderStatus status;
    Timestamp created_at;
    CategoryForOrder category;
    UserClient user;
    int unread_messages;
    Rate rate;

    @SerializedName("sub_total")
    double totalBefore;
    @SerializedName("wallet_balance")
    double wallet;
    @SerializedName("coupon_discount")
    double coupon;

    double distance;
    double total;
    double estimated_time;

    /**
     * Reads in the same order writeToParcel writes, with user before category unlike the field
     * declarations; each nested parcelable is read with its own class loader so its CREATOR can be
     * found.
     */
    protected MyOrder(Parcel in) {
        id = in.readInt();
        status = in.readParcelable(OrderStatus.class.getClassLoader());
        user = in.readParcelable(UserClient.class.getClassLoader());
        category = in.readParcelable(CategoryForOrder.class.getClassLoader());
        unread_messages = in.readInt();
        rate = in.readParcelable(Rate.class.getClassLoader());
        totalBefore = in.readDouble();
        wallet = in.readDouble();
        coupon = in.readDouble();
        distance = in.readDouble();
        total = in.readDouble();
        estimated_time = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // writeParcelable writes a null marker for a null object and readParcelable returns null
        // for it, so status, user, category and rate may come back null.
        dest.writeParcelable(status, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(category, flags);
        dest.writeInt(unread_messages);
        dest.writeParcelable(rate, flags);
        dest.writeDouble(totalBefore);
        dest.writeDouble(wallet);
        dest.writeDouble(coupon);
        dest.writeDouble(distance);
        dest.writeDouble(total);
        dest.writeDouble(estimated_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Framework hook that rebuilds a MyOrder through the Parcel constructor; newArray only
     * allocates an empty typed array.
     */
    public static final Creator<MyOrder> CREATOR = new Creator<MyOrder>() {
        @Override
        public MyOrder createFromParcel(Parcel in) {
            return new MyOrder(in);
        }

        @Override
        public MyOrder[] newArray(int size) {
            return new MyOrder[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public Timestamp getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Timestamp created_at) {
        this.created_at = created_at;
    }

    public CategoryForOrder getCategory() {
        return category;
    }

    public void setCategory(CategoryForOrder category) {
        this.category = category;
    }

    /**
     * True for any count above zero; 0 or a negative count returns false.
     */
    public Boolean getHasNewMessage(){
        if (unread_messages > 0){
            return true;
        }
        return false;
    }

    /**
     * Treats the order as rated exactly when a Rate object is present, whatever it contains.
     */
    public Boolean isRated(){
        if (rate == null){
            return false;
        }
        return true;
    }

    public Rate getRate() {
        return rate;
    }

    public void setRate(Rate rate) {
        this.rate = rate;
    }

    public double getTotalBefore() {
        return totalBefore;
    }

    public void setTotalBefore(double totalBefore) {
        this.totalBefore = totalBefore;
    }

    public double getWallet() {
        return wallet;
    }

    public void setWallet(double wallet) {
        this.wallet = wallet;
    }

    public double getCoupon() {
        return coupon;
    }

    public void setCoupon(double coupon) {
        this.coupon = coupon;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public UserClient getUser() {
        return user;
    }

    public void setUser(UserClient user) {
        this.user = user;
    }

    public double getEstimated_time() {
        return estimated_time;
    }

    public void setEstimated_time(double estimated_time) {
        this.estimated_time = estimated_time;
    }
}
