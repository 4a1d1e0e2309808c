/*
 * Renders order rows from three parallel lists holding a name, an evaluation flag and a text. A
 * row whose name starts with "Período" or "Valor Total" is drawn in green without the logo. Any
 * other row shows the bold name and its text with the logo, plus a red "AVALIAR COMPRA" line when
 * the flag is not "1".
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

public class EcomAdapterEcomMeusPedidos extends ArrayAdapter<String> {
    Drawable drawable;
    ImageView imageView;
    private String page;
    private ProgressDialog pd;
    private final Context context;

    ArrayList<String> dataNomeArray;
    ArrayList<String> dataAvaliarArray;
    ArrayList<String> dataTxtArray;
    String imagem = "";

    String x1;
    String urlimg;
    private String URL_WS;

    /**
     * The base ArrayAdapter gets dataNomeArray, so the row count follows that list.
     * dataAvaliarArray and dataTxtArray must have at least as many entries, because getView
     * indexes them by the same position.
     */
    public EcomAdapterEcomMeusPedidos(Context context, ArrayList<String> dataNomeArray1, ArrayList<String> dataAvaliarArray1, ArrayList<String> dataTxtArray1)
    {
        super(context, R.layout.ecom_list_ecom_meus_pedidos, dataNomeArray1);
        this.context = context;
        this.dataNomeArray = dataNomeArray1;
        this.dataAvaliarArray = dataAvaliarArray1;
        this.dataTxtArray = dataTxtArray1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates list_consulta_compras_fatura for every row, not the layout given to super, and
        // does not reuse convertView.
        View rowView = inflater.inflate(R.layout.list_consulta_compras_fatura, parent, false);

        TextView txtNome = (TextView) rowView.findViewById(R.id.Nome);
        imageView = (ImageView) rowView.findViewById(R.id.logo);

        //image
        Log.d("WSX 0",imagem);

        DecimalFormat df2 = new DecimalFormat("0.00");
        // "Período" is checked before "Valor Total", and either prefix wins over the evaluation
        // flag, which is never read for those rows.
        if (dataNomeArray.get(position).startsWith("Período")) {
            txtNome.setText(Html.fromHtml("<font color=#33691E>" + dataNomeArray.get(position) + "</font>"));
            imageView.setVisibility(View.GONE);
        } else
        if (dataNomeArray.get(position).startsWith("Valor Total")) {
            // The trailing breaks add blank space below the total row.
            txtNome.setText(Html.fromHtml("<font color=#33691E>" + dataNomeArray.get(position) + "</font><br><br><br><br>"));
            imageView.setVisibility(View.GONE);
        } else {
            // Flag "1" shows only the name and text; any other value adds the red evaluation
            // prompt.
            if (dataAvaliarArray.get(position).equals("1")) {
                txtNome.setText(Html.fromHtml("<font color=#000000><b>" + dataNomeArray.get(position) + "</b><br>" + dataTxtArray.get(position) + "</font>"));
            } else {
                txtNome.setText(Html.fromHtml("<font color=#000000><b>" + dataNomeArray.get(position) + "</b></font>" + "<br>" + dataTxtArray.get(position) + "<br><font color=#ff0000> AVALIAR COMPRA</font>"));
            }
            imageView.setVisibility(View.VISIBLE);

        }

        final String texto = dataNomeArray.get(position);
        System.out.println(texto);

        return rowView;
    }

    /**
     * Opens the URL, decodes the stream into a Drawable, and returns null on any exception. This
     * is network I/O, so it cannot run on the UI thread.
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
