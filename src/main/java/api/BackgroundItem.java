/*
 * Carries one background file name; it is Parcelable so SelectBackground can receive a list of
 * them through an Intent extra.
 */
package api;

import android.os.Parcel;
import android.os.Parcelable;

/** A Photo Lab background; image is its file name under Launch.photolabUrl. */
public class BackgroundItem implements Parcelable {
    private String image;

    /**
     * Reads the one string writeToParcel writes; if fields are added, both must read and write
     * them in the same order.
     */
    protected BackgroundItem(Parcel in) {
        image = in.readString();
    }

    public String getImage() {
        return image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BackgroundItem> CREATOR = new Creator<BackgroundItem>() {
        @Override
        public BackgroundItem createFromParcel(Parcel in) {
            return new BackgroundItem(in);
        }

        @Override
        public BackgroundItem[] newArray(int size) {
            return new BackgroundItem[size];
        }
    };
}
