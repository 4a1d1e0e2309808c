/*
 * Builds the rows of a delivery-options list from five parallel arrays indexed by position.
 * Positions 0 to 2 are fixed back, add and header rows, the header text taken from pNome[2]. Later
 * positions become a collapsed spacer, a category row or an item row, chosen from marker values in
 * pCat, pNome and pId. Each row sizes its logo by editing its layout params and then requesting
 * layout, and that is how the row heights come to differ.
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

public class AdapterEcomAdmEntregaLista extends ArrayAdapter<String> {
    private final Context context;
    String PromoNometemp;

    private final String[] pNome;
    private final String[] pCat;
    private final String[] pId;
    private final String[] pDn;
    private final String[] pPrazo;


    public AdapterEcomAdmEntregaLista(Context context, String[] pNome, String[] pCat, String[] pId, String[] pDn, String[] pPrazo) {
        // pNome sets the row count, so pCat, pId, pDn and pPrazo need at least as many entries,
        // non-null from position 3 on, where equals is called on them. The layout given here only
        // serves ArrayAdapter's own getView; the rows are inflated from list_ecom_adm_txentregas
        // below.
        super(context, R.layout.list_adapter_ecomadmentregalista, pNome);
        this.context = context;
        this.pNome = pNome;
        this.pCat = pCat;
        this.pId = pId;
        this.pDn = pDn;
        this.pPrazo = pPrazo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_ecom_adm_txentregas, parent, false);
        ImageView logoImageView = (ImageView) rowView.findViewById(R.id.logo);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        TextView txtPrazo = (TextView) rowView.findViewById(R.id.prazo);
        TextView txtTaxa = (TextView) rowView.findViewById(R.id.taxa);

        if (position == 0) {            // Botão voltar
            textView.setText(Html.fromHtml("<font color=#000000>" + pNome[position] + "</font>"));

            txtTaxa.setText("");
            txtPrazo.setText("");

            logoImageView.setImageResource(R.drawable.arrowpreviousred2);
            // Layout param sizes are in pixels, and requestLayout makes the new 60x100 size take
            // effect on the freshly inflated view.
            logoImageView.getLayoutParams().height = 100;
            logoImageView.getLayoutParams().width = 60;
            logoImageView.requestLayout();


        } else if (position == 1) {            // Botão adicionar
            textView.setText(Html.fromHtml("<font color=#FF0000>" + pNome[position] + "</font>"));

            txtTaxa.setText("");
            txtPrazo.setText("");

            logoImageView.setImageResource(R.drawable.bt_adicionar);
            logoImageView.getLayoutParams().height = 100;
            logoImageView.getLayoutParams().width = 60;
            logoImageView.requestLayout();
        } else if (position == 2) {            // Cabeçalho

            PromoNometemp = pNome[position];
            textView.setText(Html.fromHtml("<b><font color=#607a9e>" + PromoNometemp ));

            txtTaxa.setText("");
            txtPrazo.setText("");

            // No image is set here, so the header keeps whatever the layout assigns to the logo;
            // width 1 and height 120 only reserve vertical space beside the text.
            logoImageView.getLayoutParams().height = 120;
            logoImageView.getLayoutParams().width = 1;
            logoImageView.requestLayout();

        } else if (pCat[position].equals("  ") && pNome[position].equals("  ")) { // Início
            // Markers are exact strings. Two spaces in both pCat and pNome mark a spacer that
            // collapses to a 1x1 image with empty text, while a single space or an empty string
            // falls through to the later tests.
            textView.setText("");
            txtTaxa.setText("");
            txtPrazo.setText("");
            logoImageView.setImageResource(R.drawable.transparent);
            logoImageView.getLayoutParams().height = 1;
            logoImageView.getLayoutParams().width = 1;
            logoImageView.requestLayout();

        } else if (pCat[position].equals("0") && pId[position].equals("0")) {   // Somente Categoria

            // Category rows are those with pCat and pId both "0". The name is bold, pDn is grey,
            // and the logo is 40 wide but 1 high, so it indents the row without adding height.
            textView.setText(Html.fromHtml("<b><font color=#000000>" + pNome[position]));

            txtPrazo.setText(Html.fromHtml("<font color=#000000>" + pPrazo[position]));
            txtTaxa.setText(Html.fromHtml("<font color=#9A9A9A>" + pDn[position]));

            logoImageView.setImageResource(R.drawable.transparent);
            logoImageView.getLayoutParams().height = 1;
            logoImageView.getLayoutParams().width = 40;
            logoImageView.requestLayout();

        } else {

            // Item rows show the name, pPrazo and pDn in black next to an 80x40 transparent logo,
            // which makes them taller than category rows.
            textView.setText(Html.fromHtml("<font color=#000000>" + pNome[position]));

            txtPrazo.setText(Html.fromHtml("<font color=#000000>" + pPrazo[position]));
            txtTaxa.setText(Html.fromHtml("<font color=#000000>" + pDn[position]));

            logoImageView.setImageResource(R.drawable.transparent);

            logoImageView.getLayoutParams().height = 80;
            logoImageView.getLayoutParams().width = 40;
            logoImageView.requestLayout();

        }
        return rowView;
    }
}
