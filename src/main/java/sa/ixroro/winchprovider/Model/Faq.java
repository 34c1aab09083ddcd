package sa.ixroro.winchprovider.Model;

/**
 * A question of the FAQ list (Constant.FAQS). selected is the row's open state, kept locally by
 * FaqsAdapter; it is not part of the server's data.
 */
public class Faq {
    int id;
    String title;
    String content;
    boolean selected;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
