package sa.ixroro.winchprovider.Model.Response;

import com.google.gson.annotations.SerializedName;

/**
 * A content page (terms, privacy policy, verification notes): its title, HTML content and when it
 * was last changed (Unix seconds).
 */
public class PageModel {
    int id;
    String title;
    String content;
    @SerializedName("updated_at")
    Long updatedAt;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }
}
