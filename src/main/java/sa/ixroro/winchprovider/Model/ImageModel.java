package sa.ixroro.winchprovider.Model;

/**
 * An image shown in a gallery: an id or name (the string "pdf" marks a PDF document) and its URL
 * or file path.
 */
public class ImageModel {
    String id;
    String url;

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
