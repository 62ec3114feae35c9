package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers shared by the editors: blur, the PiP mask, saving to the gallery folder, the
 * caption fonts and the network check that gates the ad views.
 */
public class ImageUtils {
    /** Sub-folder of the public Pictures folder that holds the saved pictures (AppGallery lists it). */
    public static String folderName = "/PipCameraPhotoCollage";
    /** Asset paths of the caption fonts; AddText's grid position indexes this array. */
    public static String[] fonts = new String[]{"fonts/DejaVuSans.ttf", "fonts/DejaVuSans-Bold.ttf",
            "fonts/DejaVuSans-Oblique.ttf", "fonts/DejaVuSans-BoldOblique.ttf", "fonts/DejaVuSerif.ttf",
            "fonts/DejaVuSerif-Bold.ttf", "fonts/DejaVuSansMono.ttf", "fonts/DejaVuSansMono-Bold.ttf",
            "fonts/DejaVuSansCondensed.ttf"};
    private static ImageUtils instance;

    public static ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /** The bitmap scaled by scale, then box-blurred (two passes each way) with radius, at least 1. */
    public static Bitmap blur(Bitmap bitmap, float scale, int radius) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap out = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pix = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        int r = Math.max(1, radius);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pix, w, h, r, 1, w);
            boxBlur(pix, h, w, r, w, 1);
        }
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each line of len pixels (step apart) over 2r+1 neighbours; lines are stride apart. */
    private static void boxBlur(int[] pix, int len, int lines, int r, int step, int stride) {
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int base = l * stride;
            for (int i = 0; i < len; i++) {
                line[i] = pix[base + i * step];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                pix[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /**
     * A bitmap of the overlay's size: the photo scaled to it with the mask's opaque shape cut out
     * (the window the movable photo shows through), the overlay drawn on top.
     */
    public static Bitmap applyMask(Bitmap photo, Bitmap mask, Bitmap overlay) {
        int w = overlay.getWidth();
        int h = overlay.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect dst = new Rect(0, 0, w, h);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, null, dst, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(mask, null, dst, paint);
        paint.setXfermode(null);
        canvas.drawBitmap(overlay, 0, 0, paint);
        return result;
    }

    /** Writes the bitmap as a new JPEG into Pictures + folderName and returns its path (null on failure). */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + folderName);
        dir.mkdirs();
        try {
            File file = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** True while a network is connected; the ad views are shown only then. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
