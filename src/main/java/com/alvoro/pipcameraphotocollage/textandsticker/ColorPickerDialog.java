package com.alvoro.pipcameraphotocollage.textandsticker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * AlertDialog hosting a ColorPicker that starts on the given colour.
 */
public class ColorPickerDialog
extends AlertDialog {
    public final OnColorSelectedListener listener;
    public ColorPicker picker;
    public DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener(){

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Button -2 closes the dialog without calling the listener.
            if (which == -2) {
                dialogInterface.dismiss();
                return;
            }
            if (which == -1) {
                // Only button -1 reports the picker's current colour. Because it is rebuilt from
                // HSV, the reported colour is always fully opaque.
                int color = ColorPickerDialog.getPicker(ColorPickerDialog.this).getColor();
                ColorPickerDialog.getListener(ColorPickerDialog.this).onColorSelected(color);
            }
        }
    };

    public ColorPickerDialog(Context context, int color, OnColorSelectedListener onColorSelectedListener) {
        super(context);
        this.listener = onColorSelectedListener;
        ViewGroup layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(13);
        this.picker = new ColorPicker(context);
        this.picker.setColor(color);
        layout.addView(this.picker, layoutParams);
        this.setButton(-1, context.getString(17039370), this.buttonListener);
        this.setButton(-2, context.getString(17039360), this.buttonListener);
        this.setView(layout);
    }

    public static ColorPicker getPicker(ColorPickerDialog colorPickerDialog) {
        return colorPickerDialog.picker;
    }

    public static OnColorSelectedListener getListener(ColorPickerDialog colorPickerDialog) {
        return colorPickerDialog.listener;
    }

    public static interface OnColorSelectedListener {
        public void onColorSelected(int color);
    }

}
