/*
 * Parcelable service category that can nest child categories of the same type, forming a tree. It
 * holds Arabic and English names and descriptions. On each call, getName and getDescription ask
 * LocaleManager for the language of the application context and pick one of the two. Price and
 * icons are kept as strings, and main_icon is preferred for display. The Parcel constructor reads
 * fields in the same order writeToParcel writes them, recursing into children through CREATOR.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.Utils.MyApplication;

public class ServiceModel implements Parcelable {


    int id;
    /**
     * A value of 1 means roadside assistance; other values read as false in isRoadsideAssistance.
     */
    int is_roadside_assistance;
    /**
     * A value of 1 marks the category as chosen by the provider; it is read through
     * isSelectedByProvider and set through setIsSelectedByProvider.
     */
    int provider_has_category;

    String name_ar;
    String name_en;
    String description_ar;
    String description_en;
    String price;
    String icon;
    String main_icon;
    /**
     * Untranslated name that toString falls back to when the localized name is null or empty.
     */
    String name;

    /**
     * Gson fills this from the JSON key "first_parent" rather than from the field name.
     */
    @SerializedName("first_parent")
    int idFirstParent;
    /**
     * Kept only in memory and in the parcel, as a byte of 1 or 0.
     */
    boolean isSelectedForRoadside ;

    ArrayList<ServiceModel> children ;

    /**
     * Leaves every int 0 and every reference null.
     */
    public ServiceModel() {
    }

    /**
     * Any field added here must be added at the same position in writeToParcel.
     */
    protected ServiceModel(Parcel in) {
        id = in.readInt();
        is_roadside_assistance = in.readInt();
        provider_has_category = in.readInt();
        name_ar = in.readString();
        name_en = in.readString();
        description_ar = in.readString();
        description_en = in.readString();
        price = in.readString();
        icon = in.readString();
        main_icon = in.readString();
        name = in.readString();
        idFirstParent = in.readInt();
        isSelectedForRoadside = in.readByte() != 0;
        // Rebuilds each child with ServiceModel.CREATOR; a null list written by writeTypedList
        // comes back as null.
        children = in.createTypedArrayList(ServiceModel.CREATOR);
    }

    public static final Creator<ServiceModel> CREATOR = new Creator<ServiceModel>() {
        @Override
        public ServiceModel createFromParcel(Parcel in) {
            return new ServiceModel(in);
        }

        @Override
        public ServiceModel[] newArray(int size) {
            return new ServiceModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameAr() {
        return name_ar;
    }

    public void setNameAr(String name_ar) {
        this.name_ar = name_ar;
    }

    public String getNameEn() {
        return name_en;
    }

    /**
     * Only the exact code "en" selects English; any other language, e.g. "fr", returns name_ar.
     */
    public String getName() {
        if (LocaleManager.getLanguage(MyApplication.getAppContext()).equals("en"))
            return name_en;
        return name_ar;
    }


    public void setNameEn(String name_en) {
        this.name_en = name_en;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public ArrayList<ServiceModel> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<ServiceModel> children) {
        this.children = children;
    }


    /**
     * Returns main_icon when it is non-empty; otherwise returns icon, which may also be null.
     */
    public String getIcon() {
        if (main_icon != null && !main_icon.isEmpty()){
            return main_icon;
        }
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        if (LocaleManager.getLanguage(MyApplication.getAppContext()).equals("en"))
            return description_en;
        return description_ar;
    }
    public String getDescription_ar() {
        return description_ar;
    }

    public void setDescription_ar(String description_ar) {
        this.description_ar = description_ar;
    }

    public String getDescription_en() {
        return description_en;
    }

    public void setDescription_en(String description_en) {
        this.description_en = description_en;
    }

    /**
     * Returns a boxed Boolean; a value of 2 gives false, since only 1 counts.
     */
    public Boolean isRoadsideAssistance() {
        return is_roadside_assistance == 1;
    }

    public int getIdFirstParent() {
        return idFirstParent;
    }

    public void setIdFirstParent(int idFirstParent) {
        this.idFirstParent = idFirstParent;
    }

    public String getNameOnly() {
        return name;
    }

    public boolean isSelectedForRoadside() {
        return isSelectedForRoadside;
    }

    public void setSelectedForRoadside(boolean selectedForRoadside) {
        isSelectedForRoadside = selectedForRoadside;
    }

    public boolean isSelectedByProvider() {
        return provider_has_category == 1;
    }

    public void setIsSelectedByProvider(boolean isSelectedByProvider) {
        if (isSelectedByProvider){
            provider_has_category =1;
        }else provider_has_category=0;
    }

    @Override
    public String toString() {
        // Calls getName twice, querying the locale each time; if the localized name is null or
        // empty, falls back to the raw name field.
        if (getName() != null && !getName().isEmpty()){
            return getName();
        }else return getNameOnly();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(is_roadside_assistance);
        dest.writeInt(provider_has_category);
        dest.writeString(name_ar);
        dest.writeString(name_en);
        dest.writeString(description_ar);
        dest.writeString(description_en);
        dest.writeString(price);
        dest.writeString(icon);
        dest.writeString(main_icon);
        dest.writeString(name);
        dest.writeInt(idFirstParent);
        dest.writeByte((byte) (isSelectedForRoadside ? 1 : 0));
        // Writes each child recursively through its own writeToParcel.
        dest.writeTypedList(children);
    }
}
