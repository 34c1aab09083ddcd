package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The service category of an order. first_parent is the top-level category the service belongs
 * to, itself a category object; its id is one of the OrdersType / ParentCategory ids that pick
 * the order's detail block and screens.
 */
public class CategoryForOrder implements Parcelable {
    int id;
    String name;
    String description;
    String icon;
    int is_roadside_assistance;
    CategoryForOrder first_parent;

    public CategoryForOrder() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. The parent is parceled recursively; a null
     * parent comes back as null.
     */
    protected CategoryForOrder(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        icon = in.readString();
        is_roadside_assistance = in.readInt();
        first_parent = in.readParcelable(CategoryForOrder.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeInt(is_roadside_assistance);
        dest.writeParcelable(first_parent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryForOrder> CREATOR = new Creator<CategoryForOrder>() {
        @Override
        public CategoryForOrder createFromParcel(Parcel in) {
            return new CategoryForOrder(in);
        }

        @Override
        public CategoryForOrder[] newArray(int size) {
            return new CategoryForOrder[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Only the value 1 counts as roadside assistance.
     */
    public boolean isRoadsideAssistance() {
        return is_roadside_assistance == 1;
    }

    public CategoryForOrder getFirst_parent() {
        return first_parent;
    }
}
