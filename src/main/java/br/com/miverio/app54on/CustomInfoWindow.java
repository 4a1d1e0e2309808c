/*
 * Builds the inner view of a Google Maps marker info window: the marker title in bold black, with
 * the snippet in dark grey under it. Because getInfoWindow returns null, the map draws its default
 * frame and asks getInfoContents for what goes inside.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of the map markers: the marker's title (business name) in bold above its snippet
 * (full address), inside the map's default window frame.
 */
public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {

    private final Context context;

    public CustomInfoWindow(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView titulo = new TextView(context);
        titulo.setTextColor(Color.BLACK);
        titulo.setTypeface(null, Typeface.BOLD);
        titulo.setText(marker.getTitle());
        layout.addView(titulo);

        // A null or empty snippet adds no second line, so the window then holds only the title.
        String snippet = marker.getSnippet();
        if (snippet != null && !snippet.equals("")) {
            TextView endereco = new TextView(context);
            endereco.setTextColor(Color.DKGRAY);
            endereco.setText(snippet);
            layout.addView(endereco);
        }
        return layout;
    }
}
