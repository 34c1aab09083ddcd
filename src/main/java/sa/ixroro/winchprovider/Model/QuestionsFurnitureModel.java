/*
 * Models one question with its list of answers and carries it as a Parcelable. The answers are
 * parcelled as a typed list through AnswerFurnitureModel.CREATOR, so each answer is rebuilt by its
 * own class. Reading is done only through getters, and no setters are offered.
 */
package sa.ixroro.winchprovider.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QuestionsFurnitureModel implements Parcelable
{
    int                   id;
    String                title;
    /**
     * Stored and returned as given; this class does not use it to sort or look up questions.
     */
    int                   index;
    String                pinned_description;

    List<AnswerFurnitureModel> answers;

    /**
     * Reads the same five values in the same order that writeToParcel writes them. Any field added
     * to one side must be added to the other in the same position.
     */
    protected QuestionsFurnitureModel(Parcel in)
    {
        id                 = in.readInt();
        title              = in.readString();
        index              = in.readInt();
        pinned_description = in.readString();
        // Builds a new list by calling AnswerFurnitureModel.CREATOR for each element that
        // writeTypedList wrote; a null list written on the other side comes back as null.
        answers            = in.createTypedArrayList(AnswerFurnitureModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(index);
        dest.writeString(pinned_description);
        // Writes the element count followed by each answer's own writeToParcel output, the layout
        // createTypedArrayList expects.
        dest.writeTypedList(answers);
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    /**
     * Android calls createFromParcel when this object or a list of them is read back, for example
     * by another class's createTypedArrayList.
     */
    public static final Creator<QuestionsFurnitureModel> CREATOR = new Creator<QuestionsFurnitureModel>()
    {
        @Override
        public QuestionsFurnitureModel createFromParcel(Parcel in)
        {
            return new QuestionsFurnitureModel(in);
        }

        @Override
        public QuestionsFurnitureModel[] newArray(int size)
        {
            return new QuestionsFurnitureModel[size];
        }
    };

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public int getIndex()
    {
        return index;
    }

    public String getPinned_description()
    {
        return pinned_description;
    }

    public List<AnswerFurnitureModel> getAnswers()
    {
        return answers;
    }
}
