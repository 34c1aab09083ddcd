/*
 * Groups an order's payment choices, a card and two payment methods, together with an int flag,
 * and carries them as a Parcelable inside OrderDetails. The Parcel constructor and writeToParcel
 * handle the four fields in the same order, which is required because a Parcel is read by
 * position.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Payment implements Parcelable {
    CreditCard payment_card;
    PaymentMethod main_method;
    PaymentMethod receiver_method;
    /**
     * Held as an int and exposed as a plain int getter and setter, with no conversion to a boolean
     * here.
     */
    int user_balance_first;

    /**
     * Reads the card, main method, receiver method, and then the int, mirroring writeToParcel;
     * reordering either side misassigns the values.
     */
    protected Payment(Parcel in) {
        payment_card = in.readParcelable(CreditCard.class.getClassLoader());
        main_method = in.readParcelable(PaymentMethod.class.getClassLoader());
        receiver_method = in.readParcelable(PaymentMethod.class.getClassLoader());
        user_balance_first = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested Parcelables receive the caller's flags unchanged; the order here must match the
        // constructor.
        dest.writeParcelable(payment_card, flags);
        dest.writeParcelable(main_method, flags);
        dest.writeParcelable(receiver_method, flags);
        dest.writeInt(user_balance_first);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Lets Android rebuild a Payment when OrderDetails reads it back with readParcelable.
     */
    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    public CreditCard getPayment_card() {
        return payment_card;
    }

    public void setPayment_card(CreditCard payment_card) {
        this.payment_card = payment_card;
    }

    public PaymentMethod getMain_method() {
        return main_method;
    }

    public void setMain_method(PaymentMethod main_method) {
        this.main_method = main_method;
    }

    public PaymentMethod getReceiver_method() {
        return receiver_method;
    }

    public void setReceiver_method(PaymentMethod receiver_method) {
        this.receiver_method = receiver_method;
    }

    public int getUser_balance_first() {
        return user_balance_first;
    }

    public void setUser_balance_first(int user_balance_first) {
        this.user_balance_first = user_balance_first;
    }
}
