/*
 * Builds the rows of a payment-options admin list from three parallel arrays indexed by position.
 * It follows the delivery list's pattern but has no category or deadline column. Positions 0 to 2
 * are fixed back, add and header rows. After that, a name of exactly two spaces gives a collapsed
 * spacer, a pId of "0" gives a bold category row with pDn in grey, and any other row is an item
 * row; each row is inflated fresh and its logo resized through layout params plus requestLayout.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterEcomAdmPagtoLista extends ArrayAdapter<String> {
    private final Context context;
    String PromoNometemp;

    private final String[] pNome;
    private final String[] pId;
    private final String[] pDn;

    public AdapterEcomAdmPagtoLista(Context context, String[] pNome, String[] pId, String[] pDn) {
        // pNome sets the row count, so pId and pDn need an entry for every position of pNome,
        // non-null from position 3 on.
        super(context, R.layout.list_adapter_ecomadmpagtolista, pNome);
        this.context = context;
        this.pNome = pNome;
        this.pId = pId;
        this.pDn = pDn;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_adapter_ecomadmpagtolista, parent, false);
        ImageView logoImageView = (ImageView) rowView.findViewById(R.id.logo);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        TextView txtTaxa = (TextView) rowView.findViewById(R.id.taxa);

        if (position == 0) {            // Botão voltar
            textView.setText(Html.fromHtml("<font color=#000000>" + pNome[position] + "</font>"));

            txtTaxa.setText("");

            logoImageView.setImageResource(R.drawable.arrowpreviousred2);
            logoImageView.getLayoutParams().height = 100;
            logoImageView.getLayoutParams().width = 60;
            logoImageView.requestLayout();


        } else if (position == 1) {            // Botão adicionar
            textView.setText(Html.fromHtml("<font color=#FF0000>" + pNome[position] + "</font>"));

            txtTaxa.setText("");


            logoImageView.setImageResource(R.drawable.bt_adicionar);
            logoImageView.getLayoutParams().height = 100;
            logoImageView.getLayoutParams().width = 60;
            logoImageView.requestLayout();
        } else if (position == 2) {            // Cabeçalho

            PromoNometemp = pNome[position];
            textView.setText(Html.fromHtml("<b><font color=#607a9e>" + PromoNometemp ));

            txtTaxa.setText("");

            // No image is assigned; the 1-wide, 120-high logo only gives the header row its
            // height.
            logoImageView.getLayoutParams().height = 120;
            logoImageView.getLayoutParams().width = 1;
            logoImageView.requestLayout();

        } else if (pNome[position].equals("  ")) { // Início
            // Only pNome is tested for the spacer. This test runs before the pId test, so a
            // two-space name wins even when pId is "0".
            textView.setText("");
            txtTaxa.setText("");
            logoImageView.setImageResource(R.drawable.transparent);
            logoImageView.getLayoutParams().height = 1;
            logoImageView.getLayoutParams().width = 1;
            logoImageView.requestLayout();


        } else if (pId[position].equals("0")) {   // Somente Categoria

            // Example: pNome "Cartões", pId "0" and pDn "2 opções" give a bold black Cartões, with
            // 2 opções in grey in the fee column and a 40x1 logo.
            textView.setText(Html.fromHtml("<b><font color=#000000>" + pNome[position]));
            txtTaxa.setText(Html.fromHtml("<font color=#9A9A9A>" + pDn[position]));

            logoImageView.setImageResource(R.drawable.transparent);
            logoImageView.getLayoutParams().height = 1;
            logoImageView.getLayoutParams().width = 40;
            logoImageView.requestLayout();

        } else {
            // Any other row, for example pId "7", shows pNome and pDn in black beside an 80-high
            // transparent logo.
            textView.setText(Html.fromHtml("<font color=#000000>" + pNome[position]));
            txtTaxa.setText(Html.fromHtml("<font color=#000000>" + pDn[position]));

            logoImageView.setImageResource(R.drawable.transparent);

            logoImageView.getLayoutParams().height = 80;
            logoImageView.getLayoutParams().width = 40;
            logoImageView.requestLayout();

        }
        return rowView;
    }
}
