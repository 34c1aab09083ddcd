/*
 * Holds answers about a store shipment (a nullable receipt flag, a store name and a list of
 * invoice strings) and passes them between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the fields in the same order: the Integer with a
 * presence byte first, then the name, then the list.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdditionalQuestions implements Parcelable {
    /**
     * Boxed so it can be null; a null value goes into the Parcel as a single 0 byte with no int
     * after it.
     */
    Integer receipt_shipment_from_store;
    String store_name;
    List<String> store_invoices;
    protected AdditionalQuestions(Parcel in) {
        // A 0 byte means no int follows, so nothing more is read for this field; a 1 byte means an
        // int follows.
        if (in.readByte() == 0) {
            receipt_shipment_from_store = null;
        } else {
            receipt_shipment_from_store = in.readInt();
        }
        store_name = in.readString();
        store_invoices = in.createStringArrayList();
    }
    public static final Creator<AdditionalQuestions> CREATOR = new Creator<AdditionalQuestions>() {
        @Override
        public AdditionalQuestions createFromParcel(Parcel in) {
            return new AdditionalQuestions(in);
        }

        @Override
        public AdditionalQuestions[] newArray(int size) {
            return new AdditionalQuestions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (receipt_shipment_from_store == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(receipt_shipment_from_store);
        }
        dest.writeString(store_name);
        // The list goes in last, matching createStringArrayList in the constructor.
        dest.writeStringList(store_invoices);
    }

    public Integer receiptShipmentFromStore(){
        return receipt_shipment_from_store;
    }

    public String getStore_name(){
        return store_name;
    }

    public List<String> getStore_invoice(){
        return store_invoices;
    }


}
