package sa.ixroro.winchprovider.Model;

/**
 * A picked or received image: an id or file name, and its path or URL.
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
