/*
 * Renders the rows of the admin product list from four parallel arrays indexed by position: pNome,
 * which is also the adapter's backing list, plus pCat, pId and pDn. getView inflates a new row on
 * every call, without reusing convertView. It then chooses text styling and icon size by position
 * and by sentinel values. The cases are a back arrow at row 0, a config row, an add row, an HTML
 * header at row 3, blank spacers, green headings and product rows with an availability icon. pCat,
 * pId and pDn must be at least as long as pNome.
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

public class EcomAdmProdutosAdapter extends ArrayAdapter<String> {
    /**
     * Scratch holder for the current row's name, overwritten on each getView call.
     */
    String PromoNometemp;

    private final Context context;
    private final String[] pNome;
    private final String[] pCat;
    private final String[] pDn;
    private final String[] pId;

    /**
     * pNome alone determines the row count; the other arrays are only indexed by the same
     * positions.
     */
    public EcomAdmProdutosAdapter(Context context, String[] pNome, String[] pCat, String[] pId, String[] pDn) {
        super(context, R.layout.list_ecom_adm_produtos, pNome);
        this.context=context;
        this.pNome=pNome;
        this.pCat=pCat;
        this.pId=pId;
        this.pDn=pDn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView=inflater.inflate(R.layout.list_ecom_formapagto, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.label);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);

            if (position == 0) {
                textView.setText(Html.fromHtml("<font color=#FF0000>" + pNome[position] + "</font>"));
                // The coloured name is cleared right away, so row 0 shows only the back-arrow
                // icon.
                textView.setText("");
                imageView.setImageResource(R.drawable.arrowpreviousred);
                imageView.getLayoutParams().height = 80;
                imageView.getLayoutParams().width = 80;
                imageView.requestLayout();
            } else {
                // OUTROS BOTÕES DE CONTROLE //
                if (pNome[position].equals("Tabelas Modelo")) {
                    // The name test comes before the position 2 and 3 tests, so a "Tabelas Modelo"
                    // row gets the config icon at any position except 0.
                    textView.setText(Html.fromHtml("<font color=#FF0000>" + pNome[position] + "</font>"));
                    imageView.setImageResource(R.drawable.bt_config);
                    imageView.getLayoutParams().height = 60;
                    imageView.getLayoutParams().width = 60;
                    imageView.requestLayout();
                } else if (position == 2) {
                    textView.setText(Html.fromHtml("<font color=#FF0000>" + pNome[position] + "</font>"));
                    imageView.setImageResource(R.drawable.bt_adicionar);
                    imageView.getLayoutParams().height = 60;
                    imageView.getLayoutParams().width = 60;
                    imageView.requestLayout();
                } else if (position == 3) {
                    // Row 3's name is parsed as HTML as given; the 1-pixel-wide image gives the
                    // row height without a visible icon.
                    PromoNometemp = pNome[position];
                    textView.setText(Html.fromHtml(PromoNometemp));

                    imageView.getLayoutParams().height = 100;
                    imageView.getLayoutParams().width = 1;
                    imageView.requestLayout();
                } else if (pCat[position].equals("  ") && pNome[position].equals("  ")) {
                    textView.setText("");
                    imageView.setImageResource(R.drawable.transparent);
                    imageView.getLayoutParams().height = 1;
                    imageView.getLayoutParams().width = 1;
                    imageView.requestLayout();
                } else {
                    // pCat and pId both "0" mark a heading row, drawn large and green with a thin
                    // transparent spacer.
                    if (pCat[position].equals("0") && pId[position].equals("0")) {
                        textView.setText(Html.fromHtml("<big><font color=#008000>" + pNome[position]));
                        imageView.setImageResource(R.drawable.transparent);
                        imageView.getLayoutParams().height = 1;
                        imageView.getLayoutParams().width = 40;
                        imageView.requestLayout();
                    } else {
                        PromoNometemp = pNome[position];
                        textView.setText(Html.fromHtml("<font color=#000000>" + PromoNometemp));

                        imageView.getLayoutParams().height = 50;
                        imageView.getLayoutParams().width = 50;

                        // Only the exact, case-sensitive text "True" selects the available icon;
                        // any other value shows the unavailable one.
                        if(pDn[position].equals("True")){
                            imageView.setImageResource(R.drawable.ico_disponivel1);
                        }else{
                            imageView.setImageResource(R.drawable.ico_naodisponivel1);
                        }

                        imageView.requestLayout();
                    }
                }
            }
            // Writes each rendered name to standard output, once per getView call.
            System.out.println(pNome[position]);

        return rowView;
    }

}
