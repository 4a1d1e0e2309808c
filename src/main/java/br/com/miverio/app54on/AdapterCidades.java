/*
 * Shows one row per city name, with a new view inflated on every call. The row whose text equals
 * cidadeusuario gets a checked icon, and a single-space entry gets a transparent icon. Other rows
 * keep whatever image the layout defines.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdapterCidades extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private final String cidadeusuario;

    public AdapterCidades(Context context, String[] values, String cidadeusuario) {
        super(context, R.layout.list_cidades, values);
        this.context = context;
        this.values = values;
        this.cidadeusuario = cidadeusuario;
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_cidades, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
        String s = values[position];
        textView.setText(s);

        if (s.equals(" ")) {
            imageView.setImageResource(R.drawable.transparent);
        }
        // This check runs after the blank check and is an exact, case-sensitive match. If
        // cidadeusuario is " ", the blank row shows the checked icon.
        if (s.equals(cidadeusuario)) {
            imageView.setImageResource(R.drawable.checked);
        }

        return rowView;
    }
}
