package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card the user saved with the payment gateway. type is "credit_card" or "mada", brand the card
 * scheme (for example "VISA" or "MASTER"), registration_id the gateway's token used to pay with
 * it, and card_data the masked card details. selected is the local choice in the card list.
 */
public class CreditCard implements Parcelable {
    int id;
    String type;
    String brand;
    String registration_id;
    CardData card_data;
    boolean selected;

    public CreditCard() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. card_data may come back null.
     */
    protected CreditCard(Parcel in) {
        id = in.readInt();
        type = in.readString();
        brand = in.readString();
        registration_id = in.readString();
        card_data = in.readParcelable(CardData.class.getClassLoader());
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(brand);
        dest.writeString(registration_id);
        dest.writeParcelable(card_data, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getBrand() {
        return brand;
    }

    public String getRegistration_id() {
        return registration_id;
    }

    public CardData getCard_data() {
        return card_data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
