package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The masked details of a saved card (CreditCard.card_data), under the payment gateway's own key
 * names: bin (first digits, used to spot co-badged mada cards), last4Digits, holder, expiryMonth
 * and expiryYear (two or four digits).
 */
public class CardData implements Parcelable {
    String bin;
    String last4Digits;
    String holder;
    String expiryMonth;
    String expiryYear;

    public CardData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected CardData(Parcel in) {
        bin = in.readString();
        last4Digits = in.readString();
        holder = in.readString();
        expiryMonth = in.readString();
        expiryYear = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bin);
        dest.writeString(last4Digits);
        dest.writeString(holder);
        dest.writeString(expiryMonth);
        dest.writeString(expiryYear);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardData> CREATOR = new Creator<CardData>() {
        @Override
        public CardData createFromParcel(Parcel in) {
            return new CardData(in);
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };

    public String getBin() {
        return bin;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    public String getHolder() {
        return holder;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }
}
