package sa.ixroro.winchprovider.Model;

/**
 * A picture (or a PDF, id "pdf") shown in the galleries and the image slider: an id or name and
 * its URL or local path.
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
