/*
 * Stand-in for the ColorPicker dialog library (petrov.kristiyan.colorpicker), which no package
 * registry serves. Written from its caller, Home_Anunciante_Voucher_Layout: a dialog showing the
 * given colours ("#RRGGBB" texts) as swatches in a grid. Tapping a swatch selects it (the default
 * colour starts selected); OK hands the listener the selected position and colour, or -1 and 0
 * when none is selected; Cancel (or Back) calls onCancel. The listener may be set after show().
 */
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

public class ColorPicker {

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    private static final int COLUMNS = 5;

    private final Activity activity;
    private final List<Integer> colors = new ArrayList<>();
    private final List<View> swatches = new ArrayList<>();
    private int selected = -1;
    private int defaultColor;
    private boolean hasDefault;
    private OnChooseColorListener listener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public void setColors(ArrayList<String> hexColors) {
        colors.clear();
        for (String hex : hexColors) colors.add(Color.parseColor(hex));
    }

    public void setDefaultColorButton(int color) {
        defaultColor = color;
        hasDefault = true;
    }

    public void setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
    }

    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int margin = (int) (4 * density);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(COLUMNS);
        grid.setPadding(margin * 3, margin * 3, margin * 3, margin * 3);
        swatches.clear();
        selected = hasDefault ? colors.indexOf(defaultColor) : -1;
        for (int i = 0; i < colors.size(); i++) {
            final int position = i;
            View swatch = new View(activity);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(lp);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = position;
                    paint();
                }
            });
            swatches.add(swatch);
            grid.addView(swatch);
        }
        paint();
        new AlertDialog.Builder(activity)
                .setView(grid)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onChooseColor(selected, selected >= 0 ? colors.get(selected) : 0);
                        }
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .show();
    }

    /** Each swatch in its colour; the selected one with a thick contrasting border. */
    private void paint() {
        float density = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < swatches.size(); i++) {
            int color = colors.get(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            boolean light = Color.red(color) + Color.green(color) + Color.blue(color) > 382;
            if (i == selected) {
                shape.setStroke((int) (4 * density), light ? Color.BLACK : Color.WHITE);
            } else {
                shape.setStroke((int) density, Color.GRAY);
            }
            swatches.get(i).setBackground(shape);
        }
    }
}
