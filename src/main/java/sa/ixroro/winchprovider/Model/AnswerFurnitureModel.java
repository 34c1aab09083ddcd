/*
 * Holds one furniture answer option (an id, a title and a pinned description) and passes it
 * between Android components as a Parcelable.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerFurnitureModel implements Parcelable {
    int id;
    String pinned_description;
    String title;

    /**
     * Reads the fields in the exact order writeToParcel writes them: id, then pinned_description,
     * then title. Swapping the two string reads would silently swap those values in the copy.
     */
    protected AnswerFurnitureModel(Parcel in) {
        id = in.readInt();
        pinned_description = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(pinned_description);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnswerFurnitureModel> CREATOR = new Creator<AnswerFurnitureModel>() {
        @Override
        public AnswerFurnitureModel createFromParcel(Parcel in) {
            return new AnswerFurnitureModel(in);
        }

        @Override
        public AnswerFurnitureModel[] newArray(int size) {
            return new AnswerFurnitureModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
    public String getPinned_description() {
        return pinned_description;
    }

}
