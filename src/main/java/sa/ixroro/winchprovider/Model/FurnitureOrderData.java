/*
 * Holds the furniture-order details a provider sees: distances and a cost range as strings, three
 * yes/no flags as ints, the provider's own offer, a list of questions and the extra store answers.
 * It is Parcelable and nests other Parcelables, writing the offer and the extra answers with
 * writeParcelable and the questions with writeTypedList, so each nested type must also be
 * Parcelable. The Parcel constructor must read the eleven fields in the same order writeToParcel
 * writes them.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FurnitureOrderData implements Parcelable {
    String distance_from_provider;
    String distance_to_loading;
    String distance_loading_to_unloading;
    String furniture_min_cost;
    String furniture_max_cost;
    int unloading_location_exists;
    int is_fixed_cost;
    int is_with_sys_commission;
    AdditionalQuestions additional_questions;
    /**
     * Gson fills this from the JSON key my_offer.
     */
    @SerializedName("my_offer")
    MyOfferFurniture myOffer;
    List<QuestionsFurnitureModel> questions;

    protected FurnitureOrderData(Parcel in) {
        distance_from_provider = in.readString();
        distance_to_loading = in.readString();
        distance_loading_to_unloading = in.readString();
        furniture_min_cost = in.readString();
        furniture_max_cost = in.readString();
        unloading_location_exists = in.readInt();
        is_fixed_cost = in.readInt();
        is_with_sys_commission = in.readInt();
        myOffer = in.readParcelable(MyOfferFurniture.class.getClassLoader());
        // Needs QuestionsFurnitureModel.CREATOR to rebuild each element; this pairs with
        // writeTypedList in writeToParcel.
        questions = in.createTypedArrayList(QuestionsFurnitureModel.CREATOR);
        // Read last, after the questions, because writeToParcel writes it last; a field's position
        // in the Parcel follows the write order, not the declaration order.
        additional_questions = in.readParcelable(AdditionalQuestions.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distance_from_provider);
        dest.writeString(distance_to_loading);
        dest.writeString(distance_loading_to_unloading);
        dest.writeString(furniture_min_cost);
        dest.writeString(furniture_max_cost);
        dest.writeInt(unloading_location_exists);
        dest.writeInt(is_fixed_cost);
        dest.writeInt(is_with_sys_commission);
        dest.writeParcelable(myOffer, flags);
        dest.writeTypedList(questions);
        dest.writeParcelable(additional_questions, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FurnitureOrderData> CREATOR = new Creator<FurnitureOrderData>() {
        @Override
        public FurnitureOrderData createFromParcel(Parcel in) {
            return new FurnitureOrderData(in);
        }

        @Override
        public FurnitureOrderData[] newArray(int size) {
            return new FurnitureOrderData[size];
        }
    };

    public String getDistance_to_loading() {
        return distance_to_loading;
    }


    public String getDistance_loading_to_unloading() {
        return distance_loading_to_unloading;
    }

    public MyOfferFurniture getMyOffer() {
        return myOffer;
    }

    public List<QuestionsFurnitureModel> getQuestions() {
        return questions;
    }

    public String getFurniture_min_cost() {
        return furniture_min_cost;
    }

    public String getFurniture_max_cost() {
        return furniture_max_cost;
    }

    /**
     * True only when the field is exactly 1.
     */
    public boolean isUnloading_location_exists() {
        return unloading_location_exists == 1;
    }

    public String getDistance_from_provider() {
        return distance_from_provider;
    }

    /**
     * Returns the raw int, while isFixedCost below turns the same field into true only for 1.
     */
    public int getIs_fixed_cost() {
        return is_fixed_cost;
    }

    public boolean isFixedCost() {
        return is_fixed_cost == 1;
    }

    public boolean isWithSysCommission() {
        return is_with_sys_commission == 1;
    }

    public AdditionalQuestions getAdditional_questions(){
        return additional_questions;
    }
}
