/*
 * Builds the rows of a payment-method picker from parallel arrays indexed by position. Position 0
 * is a back row with its own background and arrow, and position 1 is a fixed title. Later rows are
 * class headers, spacers or payment methods, chosen from the values in pCat and pNome. Method rows
 * load an icon whose drawable name is built from pCodigo, and rows that match none of the tests
 * keep the inflated layout unchanged.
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

public class AdapterEcomFormaPagto extends ArrayAdapter<String> {
    private final Context context;
    private final String[] pNome;
    private final String[] pCat;
    private final String[] pCodigo;
    private final String[] pClasse;
    String PromoNometemp;

    public AdapterEcomFormaPagto(Context context, String[] pNome, String[] pCat, String[] pCodigo, String[] pClasse) {
        // pNome sets the row count, so pCat and pCodigo need matching, non-null entries from
        // position 2 on.
        super(context, R.layout.list_ecom_formapagto, pNome);
        this.context = context;
        this.pNome = pNome;
        this.pCat = pCat;
        this.pCodigo = pCodigo;
        this.pClasse = pClasse;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_ecom_formapagto, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        ImageView logoImageView = (ImageView) rowView.findViewById(R.id.logo);


        if (position == 0) {            // Botão Back
            rowView.setBackgroundResource(R.drawable.celulaopcaovoltar);
            logoImageView.setImageResource(R.drawable.arrowpreviousred);
            logoImageView.getLayoutParams().height = 80;
            logoImageView.getLayoutParams().width = 80;
            logoImageView.setVisibility(View.VISIBLE);
            logoImageView.requestLayout();
            textView.setText("");
        } else      // Título da lista
        if (position == 1) {
            // The title is fixed text, so pNome[1] is never shown.
            PromoNometemp = "<b>Escolha a Forma de Pagamento</b>";

            textView.setText(Html.fromHtml("<b>Escolha a Forma de Pagamento</b>"));
            logoImageView.getLayoutParams().height = 100;
            logoImageView.getLayoutParams().width = 1;
            logoImageView.requestLayout();
        } else      // Classe
        if ((!pCat[position].equals("")) && (pNome[position].equals(""))) {
            // The tests run in order, so a row with pCat "  " and an empty pNome counts as a class
            // header showing the upper-cased spaces, not as a spacer. For example, pCat "cartão"
            // with an empty pNome shows CARTÃO in bold over a down arrow.
            PromoNometemp = "<font color=#D0640D><b>" + pCat[position].toUpperCase() + "</b></font>";
            textView.setText(Html.fromHtml(PromoNometemp));
            logoImageView.getLayoutParams().height = 50;
            logoImageView.getLayoutParams().width = 80;
            logoImageView.setImageResource(R.drawable.arrowdown);
        } else if (pCat[position].equals("  ") && pNome[position].equals("  ")) {
            // Exactly two spaces in both pCat and pNome collapse the row to a 1x1 transparent
            // image with no text.
            textView.setText("");
            logoImageView.setImageResource(R.drawable.transparent);
            logoImageView.getLayoutParams().height = 1;
            logoImageView.getLayoutParams().width = 1;
            logoImageView.requestLayout();
        } else if ((!pCat[position].equals("")) && (!pCat[position].equals("  ")) && (!pNome[position].equals("")) && (!pNome[position].equals("  "))) {
            // Method rows need pCat and pNome both to be neither empty nor two spaces. pNome goes
            // through Html.fromHtml, so any markup in it is rendered.
            PromoNometemp = pNome[position];
            textView.setText(Html.fromHtml(PromoNometemp));
            logoImageView.getLayoutParams().height = 100;
            logoImageView.getLayoutParams().width = 100;
            // Ícone da forma de pagamento: drawable "cfp" + código
            logoImageView.setImageResource(context.getResources()
                    .getIdentifier("cfp" + pCodigo[position], "drawable", context.getPackageName()));
            logoImageView.requestLayout();
        }
        String s = pNome[position];
        System.out.println(s);
        return rowView;
    }


}
