package api;

/** A sticker; image is its file name under Launch.stickersUrl. */
public class StickerItem {
    private String image;

    public String getImage() {
        return image;
    }
}
