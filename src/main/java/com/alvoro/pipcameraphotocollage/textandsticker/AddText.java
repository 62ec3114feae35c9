/*
 * Lets the user type a caption, pick one of the grid's fonts and a colour, and shows the result
 * live in textPreview before returning it to the calling activity. Typed text goes from textInput
 * through a TextWatcher into textPreview. A grid tap sets the preview typeface and selectedFont.
 * The colour dialog sets the preview colour and textColor. On OK the preview text is padded; after
 * layout the preview is captured into the static textBitmap, and its text, colour and font index
 * are returned as result extras. A banner ad loads only when a network is available.
 */
package com.alvoro.pipcameraphotocollage.textandsticker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvoro.pipcameraphotocollage.R;
import com.google.android.gms.ads.AdView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import utils.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddText extends AppCompatActivity {
    /**
     * Static so the captured bitmap can be read after this activity finishes without going through
     * the result intent; only the OK handler assigns it.
     */
    public static Bitmap textBitmap;
    public EditText textInput;
    public GridView fontGrid;
    public TextView textPreview;
    /**
     * One sample label per grid cell. The grid position also indexes ImageUtils.fonts, so
     * this array must not be longer than that one.
     */
    public String[] fontSamples = new String[]{"ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC"};
    /**
     * Seeds the colour dialog and changes only through the dialog's callback. The preview starts
     * black, and the returned colour is read from the preview, not from this field.
     */
    public int textColor = Color.WHITE;
    /**
     * Index into ImageUtils.fonts. It stays 0 until a grid cell is tapped.
     */
    public int selectedFont;

    /**
     * Only forwards to showColorDialog; the colour button calls it with this activity.
     */
    public static void openColorDialog(AddText addText) {
        addText.showColorDialog();
    }

    private void onBackClicked(View view) {
        this.finish();
    }

    /**
     * A chosen colour goes to both the preview and textColor, so the next dialog opens on it.
     * Cancelling leaves both unchanged.
     */
    public final void showColorDialog() {
        new ColorPickerDialog(this, this.textColor, new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                AddText.this.textPreview.setTextColor(color);
                AddText.this.textColor = color;
            }
        }).show();
    }

    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.add_text);
        // Back finishes without calling setResult, so the caller gets the default cancelled result
        // and no extras.
        this.findViewById(R.id.back).setOnClickListener(view -> this.onBackClicked(view));
        final FrameLayout frameLayout = this.findViewById(R.id.frameLayout);
        // When offline, the ad container is hidden but keeps its layout space, and no AdView is
        // created.
        if (!ImageUtils.isNetworkAvailable(this.getApplicationContext())) {
            frameLayout.setVisibility(View.INVISIBLE);
        } else {
            AdView adView = new AdView(this);
            adView.setAdUnitId(this.getString(R.string.banner_id));
            frameLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            // The adaptive banner takes its width in dp, so pixels are divided by density; for
            // example, 1080 px at density 3.0 gives 360 dp.
            float f = (float)displayMetrics.widthPixels;
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int)(f / displayMetrics.density)));
            adView.loadAd(adRequest);
        }
        this.fontGrid = this.findViewById(R.id.gv);
        // The adapter is backed by a copy of fontSamples, so the grid shows one cell per sample,
        // and each cell's position is used directly as a fonts index.
        final List<String> list = new ArrayList<String>(Arrays.asList(fontSamples));
        this.fontGrid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list){

            @Override
            public View getView(int position, View convertView, ViewGroup viewGroup) {
                // Each call restyles the row from simple_list_item_1, because a recycled
                // convertView may still carry earlier state.
                TextView textView = (TextView)super.getView(position, convertView, viewGroup);
                textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                textView.setLayoutParams(textView.getLayoutParams());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
                textView.setText(list.get(position));
                // A typeface is built from assets on every getView call, so position must be a
                // valid fonts index.
                textView.setTypeface(Typeface.createFromAsset(AddText.this.getAssets(), ImageUtils.fonts[position]));
                textView.setTextColor(Color.parseColor("#E91E63"));
                textView.setBackgroundColor(Color.parseColor("#ffffff"));
                return textView;
            }
        });
        this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped position sets the preview's typeface and is also the index returned
                // as "font" on OK.
                AddText.this.textPreview.setTypeface(Typeface.createFromAsset(AddText.this.getAssets(), ImageUtils.fonts[position]));
                AddText.this.selectedFont = position;
            }
        });
        this.textInput = this.findViewById(R.id.edittext);
        this.textPreview = this.findViewById(R.id.textview);
        this.textPreview.setTextColor(Color.BLACK);
        this.textInput.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every edit is copied into the preview, so the preview, not the input, is what
                // gets captured and returned.
                AddText.this.textPreview.setText(charSequence);
            }
        });
        this.findViewById(R.id.text).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The Text and Font buttons swap which of the input and the grid is shown;
                // INVISIBLE keeps each one's layout space.
                AddText.this.textInput.setVisibility(View.VISIBLE);
                AddText.this.fontGrid.setVisibility(View.INVISIBLE);
            }
        });
        this.findViewById(R.id.font).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                AddText.this.textInput.setVisibility(View.INVISIBLE);
                AddText.this.fontGrid.setVisibility(View.VISIBLE);
            }
        });
        this.findViewById(R.id.color).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The Colour button hides the grid but leaves the input's visibility as it was.
                AddText.this.fontGrid.setVisibility(View.INVISIBLE);
                AddText.openColorDialog(AddText.this);
            }
        });
        this.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The empty check reads the input, while the returned text comes from the preview;
                // the watcher keeps the two equal. Empty input only shows a toast and returns
                // nothing.
                if (AddText.this.textInput.getText().toString().length() != 0) {
                    String previewText = AddText.this.textPreview.getText().toString();
                    StringBuilder stringBuilder = new StringBuilder();
                    // One space is added on each side, so "Hi" becomes " Hi ", and both the
                    // captured bitmap and the returned text include that padding.
                    stringBuilder.append(" ");
                    stringBuilder.append(previewText.concat(" "));
                    AddText.this.textPreview.setText(stringBuilder.toString());
                    // capture the preview only after the padded text has been laid out
                    AddText.this.textPreview.post(new Runnable(){

                        @Override
                        public void run() {
                            AddText.this.textPreview.setDrawingCacheEnabled(true);
                            // The drawing cache is copied before the cache is disabled, so
                            // textBitmap stays valid afterwards.
                            textBitmap = Bitmap.createBitmap(AddText.this.textPreview.getDrawingCache());
                            AddText.this.textPreview.setDrawingCacheEnabled(false);
                            Intent intent = new Intent();
                            // "textvalue" is always true, "color" is the preview's current text
                            // colour, "text" is the padded text, and "font" is the selected index,
                            // which is 0 if no cell was tapped.
                            intent.putExtra("textvalue", true);
                            intent.putExtra("color", AddText.this.textPreview.getCurrentTextColor());
                            intent.putExtra("text", AddText.this.textPreview.getText().toString());
                            intent.putExtra("font", AddText.this.selectedFont);
                            AddText.this.setResult(RESULT_OK, intent);
                            AddText.this.finish();
                        }
                    });
                    // Skips the toast; the result is delivered later by the posted runnable.
                    return;
                }
                Toast.makeText(AddText.this.getApplicationContext(), "Enter Text", Toast.LENGTH_LONG).show();
            }
        });
    }

}
