/*
 * Holds one complaint as parsed by Gson, keeping yes/no states as ints and exposing them as
 * booleans.
 */
package sa.ixroro.winchprovider.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComplaintModel {
    int id;
    String title;
    /**
     * Filled from the JSON key close_reason, so getComment returns the closing reason.
     */
    @SerializedName("close_reason")
    String comment;
    int is_done;
    String body;
    int is_closed;
    List<String> images;
    long created_at;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public List<String> getImages() {
        return images;
    }

    public long getCreated_at() {
        return created_at;
    }

    public String getComment() {
        return comment;
    }

    /**
     * True only when is_closed is exactly 1; isDone follows the same rule.
     */
    public boolean isClosed() {
        return is_closed == 1;
    }

    public boolean isDone() {
        return is_done == 1;
    }

    public void setIs_done(int is_done) {
        this.is_done = is_done;
    }
}
