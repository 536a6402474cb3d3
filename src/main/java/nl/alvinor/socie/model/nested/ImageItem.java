package nl.alvinor.socie.model.nested;

/**
 * One stored size of an image: its URL and pixel size. ImageHelper.getImageUrlOptimalSize picks
 * the size closest to the view.
 */
public class ImageItem {

    private String url;
    // Primitive ints, so a size the server leaves out reads as 0.
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
