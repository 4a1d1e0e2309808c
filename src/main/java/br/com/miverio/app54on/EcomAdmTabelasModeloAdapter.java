/*
 * Builds the rows of a list of model tables from six parallel string lists that share one index
 * per row. The name list is handed to ArrayAdapter, so it sets the row count. Each row shows a
 * "new" badge, a downloaded or download-needed cloud icon, an item count, and the name with its
 * summary, colored by type.
 */
package br.com.miverio.app54on;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** Monta a lista com as tabelas Modelo */

public class EcomAdmTabelasModeloAdapter extends ArrayAdapter<String> {
    private final Context context;

    ArrayList<String> dataNovoArray;
    ArrayList<String> dataResumoArray;
    ArrayList<String> dataNomeArray;
    ArrayList<String> dataNumItensArray;
    ArrayList<String> dataTypeArray;
    ArrayList<String> dataBaixadoArray;

    Drawable drawable;
    String urlimg;
    String x1;

    ImageView novo;
    ImageView baixado;

    String imagem="";

    private ProgressDialog pd;
    private String URL_WS;
    private String page;


    public EcomAdmTabelasModeloAdapter( Context context, ArrayList<String> dataNovoArray, ArrayList<String> dataResumoArray, ArrayList<String> dataNomeArray, ArrayList<String> dataNumItensArray, ArrayList<String> dataTypeArray, ArrayList<String> dataBaixadoArray) {

        // Only dataNomeArray drives getCount; the other five lists must be at least as long, or
        // get(position) throws.
        super(context, R.layout.ecomadmtabelasmodeloadapter_list, dataNomeArray);
        this.context = context;
        this.dataNovoArray = dataNovoArray;
        this. dataResumoArray = dataResumoArray;
        this. dataNomeArray = dataNomeArray;
        this.dataNumItensArray = dataNumItensArray;
        this.dataTypeArray = dataTypeArray;
        this.dataBaixadoArray = dataBaixadoArray;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call instead of reusing the recycled view.
        View rowView = inflater.inflate(R.layout.ecomadmtabelasmodeloadapter_list, parent, false);

        novo = (ImageView) rowView.findViewById(R.id.novo);

        // Only the exact string "1" shows the badge; any other value gets a transparent image.
        if (dataNovoArray.get(position).equals("1")) {
            novo.setImageResource(R.drawable.novo);
        } else {
            novo.setImageResource(R.drawable.transparent);
        }


        baixado = (ImageView) rowView.findViewById(R.id.baixado);
        if (dataBaixadoArray.get(position).equals("1")) {
            baixado.setImageResource(R.drawable.ic_cloud_done);
        } else {
            baixado.setImageResource(R.drawable.ic_cloud_download);
        }


        TextView NumItens = (TextView) rowView.findViewById(R.id.NumItens);
        NumItens.setText(dataNumItensArray.get(position));


        TextView NomeItem = (TextView) rowView.findViewById(R.id.Nome);

        // Type "0" shows the name in black; any other type uses the blue-grey color.
        if (dataTypeArray.get(position).equals("0")) {
            NomeItem.setText(Html.fromHtml("<font color=#000000><big>" + dataNomeArray.get(position) + ":</font><small><br>" + dataResumoArray.get(position)));
        } else {
            NomeItem.setText(Html.fromHtml("<font color=#607a9e><big>" + dataNomeArray.get(position) + ":</font><small><br>" + dataResumoArray.get(position)));
        }


        System.out.println(dataNomeArray.get(position));

        return rowView;
    }
}
