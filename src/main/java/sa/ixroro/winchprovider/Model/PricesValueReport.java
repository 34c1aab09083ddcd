package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of an order's price breakdown (OrderDetails.totals): code names the line (for example
 * "sub_total", "winch_commission", "net_profit", "rent_vat") and value is its amount as text,
 * shown as is and parsed with Double.valueOf. OrderDetails parcels the list with writeTypedList
 * and reads it back through CREATOR.
 */
public class PricesValueReport implements Parcelable {
    String code;
    String value;

    public PricesValueReport() {
    }

    protected PricesValueReport(Parcel in) {
        code = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PricesValueReport> CREATOR = new Creator<PricesValueReport>() {
        @Override
        public PricesValueReport createFromParcel(Parcel in) {
            return new PricesValueReport(in);
        }

        @Override
        public PricesValueReport[] newArray(int size) {
            return new PricesValueReport[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
