package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The customer of a MyOrder (MyOrder.user). No caller reads any of its members, so it carries no
 * fields; MyOrder only parcels it with writeParcelable, which needs it to be Parcelable.
 */
public class UserClient implements Parcelable {

    public UserClient() {
    }

    protected UserClient(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserClient> CREATOR = new Creator<UserClient>() {
        @Override
        public UserClient createFromParcel(Parcel in) {
            return new UserClient(in);
        }

        @Override
        public UserClient[] newArray(int size) {
            return new UserClient[size];
        }
    };
}
