/*
 * Starts the Add Text screen and the sticker picker on their own and checks what they hand back:
 * the textvalue, text, font and color extras from Add Text, and a file path under name from the
 * picker. The picker reads its sticker list and base address from static fields on Launch, so the
 * test sets those before each start. Empty input ends in a toast on both screens; Add Text then
 * sets no result and the picker returns RESULT_CANCELED.
 */
package com.alvoro.pipcameraphotocollage.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;

import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.TestSupport;
import com.alvoro.pipcameraphotocollage.pip.Launch;
import com.alvoro.pipcameraphotocollage.stickers.StickerActivity;
import com.alvoro.pipcameraphotocollage.textandsticker.AddText;
import com.alvoro.pipcameraphotocollage.textandsticker.ColorPickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import api.StickerItem;

/** Add Text and the sticker picker, started as the editors start them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolkitScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        TestSupport.tearDownGlide();
    }

    static <T extends Activity> T start(Class<T> type) {
        return TestSupport.start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    @Test
    public void addTextToastsWhenEmptyElseReturnsPaddedTextWithItsFontAndColour() {
        AddText screen = start(AddText.class);
        screen.findViewById(R.id.ok).performClick();
        TestSupport.idle();
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
        // With empty text, OK sets no result at all.
        assertNull(shadowOf(screen).getResultIntent());

        ((EditText) screen.findViewById(R.id.edittext)).setText("Hi");
        screen.findViewById(R.id.font).performClick();
        ((GridView) screen.findViewById(R.id.gv)).performItemClick(null, 2, 2);
        screen.findViewById(R.id.color).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The colour is read from the dialog's picker before confirming, and compared with the
        // returned extra below.
        int picked = ((ColorPickerDialog) dialog).picker.getColor();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.ok).performClick();
        TestSupport.idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("textvalue", false));
        // The returned text is the typed text with one space on each side.
        assertEquals(" Hi ", result.getStringExtra("text"));
        assertEquals(2, result.getIntExtra("font", -1));
        // Default black means a missing extra fails unless the picked colour is black too.
        assertEquals(picked, result.getIntExtra("color", Color.BLACK));
    }

    @Test
    public void stickerPickerSaysWhenEmptyElseReturnsTheFileOfTheTappedSticker() throws Exception {
        Launch.stickers = new ArrayList<>();
        StickerActivity empty = start(StickerActivity.class);
        assertEquals("No stickers available", ShadowToast.getTextOfLatestToast());
        empty.findViewById(R.id.back).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        File dir = tmp.newFolder("stickers");
        for (int i = 0; i < 2; i++) {
            // 0.png is 30 x 20 red and 1.png is 20 x 20 magenta, so width and colour show which
            // file came back.
            TestSupport.writePng(ToolkitPixelsTest.bmp(30 - 10 * i, 20, i == 0 ? Color.RED : Color.MAGENTA, 0, 0, 0, 0, 0),
                    new File(dir, i + ".png").getPath());
        }
        // The folder's file URI becomes the base the picker joins with each item's image name.
        Launch.stickersUrl = dir.toURI().toString();
        // Parses a two-item JSON list into StickerItem objects through Gson's TypeToken, since the
        // generic type is otherwise erased.
        Launch.stickers = new Gson().fromJson("[{\"image\":\"0.png\"},{\"image\":\"1.png\"}]",
                new TypeToken<ArrayList<StickerItem>>() { }.getType());
        StickerActivity screen = start(StickerActivity.class);
        GridView grid = screen.findViewById(R.id.stickerGrid);
        assertEquals(2, grid.getCount());
        // Tapping position 1 must return 1.png: 20 px wide and magenta.
        grid.performItemClick(null, 1, 1);
        // The test waits until the screen finishes before reading its result.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap back = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("name"));
        assertEquals(20, back.getWidth());
        assertEquals(Color.MAGENTA, back.getPixel(10, 10));
    }
}
