package sa.ixroro.winchprovider.Model;

/**
 * An image (or a PDF) shown in the galleries and the image slider: id is a name, a kind ("pdf"
 * opens in the document viewer) or a message id, and url the file path or address to load.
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
