package sa.ixroro.winchprovider.Model;

/**
 * A picture shown or picked in the app: its id (or file name; "pdf" marks a PDF) and its URL or
 * local path.
 */
public class ImageModel {
    private String id;
    private String url;

    public ImageModel(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
