/*
 * Wraps a ColorPicker in an AlertDialog with OK and Cancel buttons, seeded with a starting colour.
 * Both buttons share buttonListener, and only OK reads the picker's colour and passes it to the
 * listener given at construction.
 */
package com.alvoro.pipcameraphotocollage.textandsticker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ColorPickerDialog
extends AlertDialog {
    public final OnColorSelectedListener listener;
    public ColorPicker picker;
    public DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener(){

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // The negative button closes the dialog without calling the listener.
            if (which == BUTTON_NEGATIVE) {
                dialogInterface.dismiss();
                return;
            }
            if (which == BUTTON_POSITIVE) {
                // Only the positive button reports the picker's current colour. Because it is rebuilt from
                // HSV, the reported colour is always fully opaque.
                int color = ColorPickerDialog.getPicker(ColorPickerDialog.this).getColor();
                ColorPickerDialog.getListener(ColorPickerDialog.this).onColorSelected(color);
            }
        }
    };

    /**
     * The picker is centred in a match-parent RelativeLayout and seeded before it is added, so its
     * first draw shows the given colour.
     */
    public ColorPickerDialog(Context context, int color, OnColorSelectedListener onColorSelectedListener) {
        super(context);
        this.listener = onColorSelectedListener;
        ViewGroup layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.picker = new ColorPicker(context);
        this.picker.setColor(color);
        layout.addView(this.picker, layoutParams);
        // Buttons added through setButton dismiss the dialog after their listener runs, so the OK
        // branch needs no explicit dismiss.
        this.setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this.buttonListener);
        this.setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this.buttonListener);
        this.setView(layout);
    }

    /**
     * Static accessors the anonymous buttonListener uses to reach this dialog's picker and
     * listener.
     */
    public static ColorPicker getPicker(ColorPickerDialog colorPickerDialog) {
        return colorPickerDialog.picker;
    }

    public static OnColorSelectedListener getListener(ColorPickerDialog colorPickerDialog) {
        return colorPickerDialog.listener;
    }

    /**
     * Called only from the OK button, with the picker's colour as an int.
     */
    public static interface OnColorSelectedListener {
        public void onColorSelected(int color);
    }

}
