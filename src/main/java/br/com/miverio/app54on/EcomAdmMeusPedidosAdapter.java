/*
 * Builds one row of an order list from five parallel string lists that share an index: the first
 * gives the order number and also backs the adapter, the second a status code, the third the sale
 * date, the fourth a flag that overrides the status image, and the fifth a payment state. Each
 * call to getView inflates a new row and fills two text fields. It then sets a status image,
 * chosen by the code together with the classe string, and a payment image.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EcomAdmMeusPedidosAdapter extends ArrayAdapter<String> {
    private final Context context;
    ArrayList<String> data1Array;
    ArrayList<String> data2Array;
    ArrayList<String> data3Array;
    ArrayList<String> data4Array;
    ArrayList<String> data5Array;
    ImageView imageSituacao;
    ImageView imageMoip;
    Drawable drawable;
    String imagem = "";
    String urlimg;
    String x1;
    String classe;
    private ProgressDialog pd;
    private String page;
    private String URL_WS;


    /**
     * Only data1Array goes to the superclass, so the row count follows its size. The other four
     * lists are read at the same position and need at least as many entries. classe must not be
     * null, because getView calls equals on it.
     */
    public EcomAdmMeusPedidosAdapter(Context context, ArrayList<String> data1Array, ArrayList<String> data2Array, ArrayList<String> data3Array, ArrayList<String> data4Array, ArrayList<String> data5Array, String classe) {
        super(context, R.layout.ecom_adm_list_ecom_meus_pedidos, data1Array);
        this.context = context;
        this.data1Array = data1Array;
        this.data2Array = data2Array;
        this.data3Array = data3Array;
        this.data4Array = data4Array;
        this.data5Array = data5Array;
        this.classe = classe;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not used, so every call inflates and fills a fresh row.
        View rowView = inflater.inflate(R.layout.ecom_adm_list_ecom_meus_pedidos, parent, false);
        TextView PedidoId = (TextView) rowView.findViewById(R.id.PedidoId);
        TextView DataHora = (TextView) rowView.findViewById(R.id.DataHora);
        imageSituacao = (ImageView) rowView.findViewById(R.id.logo);

        Log.d("WSX classe", classe);

        DecimalFormat df2 = new DecimalFormat("0.00");

        PedidoId.setText(Html.fromHtml("<font color=#33691E>No.</font><br>" + data1Array.get(position)));
        DataHora.setText(Html.fromHtml("<font color=#33691E>Venda</font><br>" + data3Array.get(position)));

        // Each status check is a separate equality test on the same value, so at most one of "1"
        // to "5" matches. Any other code leaves the image as the layout defines it.
        if (data2Array.get(position).equals("1")) {imageSituacao.setImageResource(R.drawable.status1);}
        if (data2Array.get(position).equals("2")) {imageSituacao.setImageResource(R.drawable.status2);}
        if (data2Array.get(position).equals("3")) {
            // For status "3", status3 is used only when classe is exactly "Delivery"; any other
            // classe gets status3a.
            if (classe.equals("Delivery")) {
                imageSituacao.setImageResource(R.drawable.status3);
            } else {
                imageSituacao.setImageResource(R.drawable.status3a);
            }
        }
        if (data2Array.get(position).equals("4")) {imageSituacao.setImageResource(R.drawable.status4);}
        if (data2Array.get(position).equals("5")) {imageSituacao.setImageResource(R.drawable.status5);}
        // This check runs after the status checks, so a "1" in data4Array replaces whatever status
        // image was just set.
        if (data4Array.get(position).equals("1")) {imageSituacao.setImageResource(R.drawable.statusc);}

        // Layout params are in pixels, so both images are forced to 75x75 px. requestLayout makes
        // the new size take effect.
        imageSituacao.getLayoutParams().height = 75;
        imageSituacao.getLayoutParams().width = 75;
        imageSituacao.requestLayout();

        imageMoip = (ImageView) rowView.findViewById(R.id.logo2);
        // Only the exact values "SETTLED" and "AUTHORIZED" set the paid image. Any other value
        // leaves the layout's own image.
        if (data5Array.get(position).equals("SETTLED") || data5Array.get(position).equals("AUTHORIZED")) { imageMoip.setImageResource(R.drawable.moippago);}
        imageMoip.getLayoutParams().height = 75;
        imageMoip.getLayoutParams().width = 75;
        imageMoip.requestLayout();

        String pedido = data1Array.get(position);
        System.out.println(pedido);

        return rowView;
    }

}
