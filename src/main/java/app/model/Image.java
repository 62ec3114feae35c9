package app.model;

/**
 * One image of an album, known by its file path.
 */
public class Image {

    public String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
