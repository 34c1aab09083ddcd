/*
 * Describes a service category that can sit under a parent category, and passes it between Android
 * components as a Parcelable. Parcelling is recursive: writeToParcel writes the parent with
 * writeParcelable, which calls the parent's own writeToParcel, so the whole ancestor chain is
 * copied. The Parcel constructor rebuilds that chain the same way. The two-argument constructor
 * builds a bare category with only id and name set.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryForProviders implements Parcelable {

    public static final Creator<CategoryForProviders> CREATOR = new Creator<CategoryForProviders>() {
        @Override
        public CategoryForProviders createFromParcel(Parcel in) {
            return new CategoryForProviders(in);
        }

        @Override
        public CategoryForProviders[] newArray(int size) {
            return new CategoryForProviders[size];
        }
    };
    int id;
    String name;
    String icon;
    /**
     * Null at the top of the chain; writeParcelable and readParcelable carry that null through.
     */
    CategoryForProviders parent;
    int first_parent;
    String description;
    int is_roadside_assistance;


    public CategoryForProviders(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The read order must mirror writeToParcel: id, name, icon, description, parent, roadside
     * flag, then first_parent.
     */
    protected CategoryForProviders(Parcel in) {
        id = in.readInt();
        name = in.readString();
        icon = in.readString();
        description = in.readString();
        parent = in.readParcelable(CategoryForProviders.class.getClassLoader());
        is_roadside_assistance = in.readInt();
        first_parent = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(icon);
        parcel.writeString(description);
        parcel.writeParcelable(parent, i);
        parcel.writeInt(is_roadside_assistance);
        parcel.writeInt(first_parent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public CategoryForProviders getParent() {
        return parent;
    }

    public void setParent(CategoryForProviders parent) {
        this.parent = parent;
    }

    public int getFirst_parent() {
        return first_parent;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * True only for the value 1; 0, 2 or any other number reads as false.
     */
    public boolean isRoadsideAssistance() {
        return is_roadside_assistance == 1;
    }

    /**
     * Returns the name, so a category built with a null name gives null here.
     */
    @Override
    public String toString() {
        return getName();
    }
}
