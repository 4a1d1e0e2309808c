/*
 * Shows one row per string of an array, where the first character is a flag and the rest is the
 * label. Flag "1" shows the novo badge; any other flag shows a transparent image. The atividade
 * and novo fields are rewritten on each call.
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

public class AdapterAtividades extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    String atividade;
    String novo;

    public AdapterAtividades(Context context, String[] values) {
        super(context, R.layout.list_atividades, values);
        this.context = context;
        this.values = values;
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.list_atividades, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
        String s = values[position];


        // first character is the "new" flag, the rest is the activity name
        if (s.length() > 0) {
            // Example: "1Pintura" gives label "Pintura" and flag "1", so the novo badge shows; ""
            // gives an empty label and flag "0".
            atividade = s.substring(1, s.length());
            novo = s.substring(0, 1);
        } else {
            atividade = s;
            novo = "0";
        }


        textView.setText(atividade);

        // Prints each raw entry to standard output as its row is drawn.
        System.out.println(s);

        if (novo.equals("1"))
            imageView.setImageResource(R.drawable.novo);
        else
            imageView.setImageResource(R.drawable.transparent);

        return rowView;
    }
}
