/*
 * Renders the rows of a purchase listing from three parallel lists indexed by position. The name
 * list sets the row count through ArrayAdapter. getView picks a row style from how each name
 * starts: period rows and total rows show coloured text with no logo, and every other row shows a
 * bold name, a value and an instalment count beside the logo. A private helper can also fetch a
 * Drawable from a URL and returns null on any failure.
 */
package br.com.miverio.app54on;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdapterConsultaComprasFatura extends ArrayAdapter<String> {
    private final Context context;
    ArrayList<String> dataNomeArray;
    ArrayList<String> dataValorDescontoArray;
    ArrayList<String> dataParcelasArray;

    private ProgressDialog pd;
    String urlimg,x1;
    ImageView imageView;
    Drawable drawable;

    private String URL_WS;
    private String page;

    String imagem = "";


    public AdapterConsultaComprasFatura(Context context, ArrayList<String> dataNomeArray, ArrayList<String> dataValorDescontoArray, ArrayList<String> dataParcelasArray) {
        // The name list is the adapter's backing data, so its size sets the row count. The value
        // and instalment lists must be at least as long for every position that reaches the detail
        // branch, or get throws IndexOutOfBoundsException.
        super(context, R.layout.list_consulta_compras_fatura, dataNomeArray);
        this.context = context;
        this.dataNomeArray = dataNomeArray;
        this.dataValorDescontoArray = dataValorDescontoArray;
        this.dataParcelasArray = dataParcelasArray;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each returned view
        // carries only the state set below.
        View rowView = inflater.inflate(R.layout.list_consulta_compras_fatura, parent, false);
        TextView label = (TextView) rowView.findViewById(R.id.Nome);
        imageView = (ImageView) rowView.findViewById(R.id.logo);

        Log.d("WSX 0",imagem);

        DecimalFormat decimal = new DecimalFormat("0.00");

        // The tests run in order and compare prefixes. For example, a name "Valor Total R$ 50,00"
        // fails the first test and matches the second, so it is shown with four trailing line
        // breaks that leave blank space under the total.
        if (dataNomeArray.get(position).startsWith("Período")) {
            label.setText(Html.fromHtml("<font color=#33691E>" + dataNomeArray.get(position) + "</font>"));
            imageView.setVisibility(View.GONE);
        } else {
            if (dataNomeArray.get(position).startsWith("Valor Total")) {
                label.setText(Html.fromHtml("<font color=#33691E>" + dataNomeArray.get(position) + "</font><br><br><br><br>"));
                imageView.setVisibility(View.GONE);
            } else {
                // Example: name Loja, value R$ 30,00 and instalments 3x give a bold Loja on one
                // line and R$ 30,00  (3x) on the next, all in black.
                label.setText(Html.fromHtml("<font color=#000000><b>"+dataNomeArray.get(position) + "</b><br>"+dataValorDescontoArray.get(position)+"  ("+dataParcelasArray.get(position)+")</font>"));

                imageView.setVisibility(View.VISIBLE);
            }
        }
        String s = dataNomeArray.get(position);
        System.out.println(s);

        return rowView;
    }


    /**
     * Blocks while it opens the URL and decodes the stream. Any exception, such as a malformed
     * URL, a network failure or content that fails the InputStream cast, is printed and becomes a
     * null result.
     */
    private Drawable LoadImageFromWebOperations(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        } catch (Exception e) {
            System.out.println("Exc=" + e);
            return null;
        }
    }


}
