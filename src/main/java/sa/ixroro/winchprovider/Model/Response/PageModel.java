package sa.ixroro.winchprovider.Model.Response;

/**
 * A content page from the server (terms, verification, instructions): a title, HTML content and
 * the time it was last updated, in Unix seconds.
 */
public class PageModel {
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
