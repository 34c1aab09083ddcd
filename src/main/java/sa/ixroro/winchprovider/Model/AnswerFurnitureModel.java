package sa.ixroro.winchprovider.Model;

/**
 * Values are read through getters only; this class has no setters.
 */
public class AnswerFurnitureModel {
    int id;
    String pinned_description;
    String title;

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
