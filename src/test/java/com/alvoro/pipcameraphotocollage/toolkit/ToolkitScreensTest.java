package com.alvoro.pipcameraphotocollage.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import api.StickerItem;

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
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolkitScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        TestSupport.tearDownGlide();
    }

    static AddText addText() {
        return TestSupport.start(AddText.class, new Intent(RuntimeEnvironment.getApplication(), AddText.class));
    }

    @Test
    public void addTextReturnsPaddedTextWithItsFontAndColour() {
        AddText screen = addText();
        ((EditText) screen.findViewById(R.id.edittext)).setText("Hi");
        screen.findViewById(R.id.font).performClick();
        GridView fonts = screen.findViewById(R.id.gv);
        fonts.performItemClick(null, 2, 2);
        screen.findViewById(R.id.color).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int picked = ((ColorPickerDialog) dialog).picker.getColor();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.ok).performClick();
        TestSupport.idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("textvalue", false));
        assertEquals(" Hi ", result.getStringExtra("text"));
        assertEquals(2, result.getIntExtra("font", -1));
        assertEquals(picked, result.getIntExtra("color", 0));
        assertNotNull(AddText.textBitmap);
    }

    @Test
    public void addTextWithAnEmptyFieldToastsAndReturnsNothing() {
        AddText screen = addText();
        screen.findViewById(R.id.ok).performClick();
        TestSupport.idle();
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());
    }

    static StickerActivity picker() {
        return TestSupport.start(StickerActivity.class, new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class));
    }

    @Test
    public void stickerPickerReturnsTheFileOfTheTappedSticker() throws Exception {
        Bitmap star = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        star.eraseColor(Color.MAGENTA);
        File dir = tmp.newFolder("stickers");
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                (name.equals("b.png") ? star : Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888))
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Launch.stickersUrl = dir.toURI().toString();
        Launch.stickers = new Gson().fromJson("[{\"image\":\"a.png\"},{\"image\":\"b.png\"}]",
                new com.google.gson.reflect.TypeToken<ArrayList<StickerItem>>() { }.getType());
        StickerActivity screen = picker();
        GridView grid = screen.findViewById(R.id.stickerGrid);
        assertEquals(2, grid.getCount());
        grid.performItemClick(null, 1, 1);
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap back = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("name"));
        assertEquals(30, back.getWidth());
        assertEquals(20, back.getHeight());
        assertEquals(Color.MAGENTA, back.getPixel(15, 10));
    }

    @Test
    public void emptyStickerPickerSaysSoAndBackReturnsNothing() {
        Launch.stickers = new ArrayList<>();
        StickerActivity screen = picker();
        assertEquals("No stickers available", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
