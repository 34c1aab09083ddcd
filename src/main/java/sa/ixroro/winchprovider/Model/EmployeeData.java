/*
 * Carries an employee's id and two int permission values for the owners app, and passes them
 * between Android components as a Parcelable.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class EmployeeData implements Parcelable {
    int id;
    int owners_app_all_permission;
    int owners_app_access;


    /**
     * Reads the three ints in the order writeToParcel writes them: id, owners_app_all_permission,
     * then owners_app_access. Mixing up the two permission reads would silently swap their values.
     */
    protected EmployeeData(Parcel in) {
        id = in.readInt();
        owners_app_all_permission = in.readInt();
        owners_app_access = in.readInt();
    }

    public static final Creator<EmployeeData> CREATOR = new Creator<EmployeeData>() {
        @Override
        public EmployeeData createFromParcel(Parcel in) {
            return new EmployeeData(in);
        }

        @Override
        public EmployeeData[] newArray(int size) {
            return new EmployeeData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(owners_app_all_permission);
        dest.writeInt(owners_app_access);
    }

    public int getId() {
        return id;
    }

    public int getOwners_app_all_permission() {
        return owners_app_all_permission;
    }

    public int getOwners_app_access() {
        return owners_app_access;
    }
}
