package sa.ixroro.winchprovider.Model.Response;

/**
 * A text page from the server (terms, privacy policy): an HTML body, a title and the time of its
 * last change in Unix seconds.
 */
public class PageModel {
    int id;
    String title;
    String content;
    Long updated_at;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Long getUpdatedAt() {
        return updated_at;
    }
}
