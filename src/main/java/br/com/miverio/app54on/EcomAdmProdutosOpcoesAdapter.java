/*
 * Draws the rows of the product option list from five parallel arrays that share indexes; pNome is
 * also the adapter's backing data, so getItem returns a row's name. Positions 0 to 3 are fixed
 * styled rows (back, add, configure, header). Every later row is either an item, showing its
 * availability icon and a quantity and price line, or a blank "  " slot shrunk to a one-pixel
 * transparent image.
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

public class EcomAdmProdutosOpcoesAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] pNome;
    private final String[] pQuant;
    private final String[] pPreco;
    private final String[] pId;
    private final String[] pDn;

    /**
     * Scratch HTML string, rebuilt for each row before being passed to Html.fromHtml.
     */
    String PromoNometemp;

    public EcomAdmProdutosOpcoesAdapter(Context context, String[] pNome, String[] pQuant, String[] pPreco, String[] pId, String[] pDn) {
        super(context, R.layout.list_ecom_produtos, pNome);
        this.context = context;
        this.pNome = pNome;
        this.pQuant = pQuant;
        this.pPreco = pPreco;
        this.pId = pId;
        this.pDn = pDn;
    }

    /**
     * Inflates a new row on every call without reusing convertView, and picks its style only from
     * its position and the array contents.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_ecom_adm_produtos_opcoes, parent, false);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
        TextView label = (TextView) rowView.findViewById(R.id.label);
        TextView quant = (TextView) rowView.findViewById(R.id.quant);

        if(position==0){

            PromoNometemp="<b>"+pNome[position]+"</b>";
            label.setText(Html.fromHtml(PromoNometemp));
            quant.setText("");
            imageView.setImageResource(R.drawable.arrowpreviousred);
            imageView.getLayoutParams().height = 80;
            imageView.getLayoutParams().width = 80;
            imageView.requestLayout();

        }else{

            if(position==1){

                PromoNometemp="<font color=#FF0000>"+pNome[position]+"</font>";
                label.setText(Html.fromHtml(PromoNometemp));
                quant.setText("");
                imageView.setImageResource(R.drawable.bt_adicionar);
                imageView.getLayoutParams().height = 60;
                imageView.getLayoutParams().width = 60;
                imageView.requestLayout();

            }else{

                if(position==2){

                    PromoNometemp="<font color=#FF0000>"+pNome[position]+"</font>";
                    label.setText(Html.fromHtml(PromoNometemp));
                    quant.setText("");
                    imageView.setImageResource(R.drawable.bt_config);
                    imageView.getLayoutParams().height = 60;
                    imageView.getLayoutParams().width = 60;
                    imageView.requestLayout();

                }else{

                    if(position==3) {

                        PromoNometemp = "<b>" + pNome[position] + "</b>";
                        label.setText(Html.fromHtml(PromoNometemp));
                        quant.setText("");
                        // The header row sets no image; the image view is only resized to 1 wide
                        // and 100 high, so it acts as a vertical spacer.
                        imageView.getLayoutParams().height = 100;
                        imageView.getLayoutParams().width = 1;
                        imageView.requestLayout();

                    }else {

                        // "  " is the filler JSONFile writes into unused slots, so such a row is
                        // emptied and its image shrunk to one pixel.
                        if (pNome[position].equals("  ")) {

                            label.setText("");
                            quant.setText("");
                            imageView.setImageResource(R.drawable.transparent);
                            imageView.getLayoutParams().height = 1;
                            imageView.getLayoutParams().width = 1;
                            imageView.requestLayout();

                        } else {

                            PromoNometemp = pNome[position];
                            label.setText(Html.fromHtml(PromoNometemp));

                            // Quantity goes in parentheses before the price, and an empty string
                            // drops that part. For example qt "5" with pr "10.00" gives "(5)
                            // 10.00", qt "" gives "10.00", and both empty give a blank line.
                            if (pQuant[position].equals("")) {

                                if (pPreco[position].equals("")) {

                                    quant.setText("");

                                } else {

                                    quant.setText(Html.fromHtml(pPreco[position]));
                                }

                            } else {

                                if (pPreco[position].equals("")) {

                                    quant.setText(Html.fromHtml("(" + pQuant[position] + ")"));

                                } else {

                                    quant.setText(Html.fromHtml("(" + pQuant[position] + ") " + pPreco[position]));
                                }
                            }

                            // Only dn equal to "True" shows the available icon; any other value
                            // shows the unavailable one.
                            if (pDn[position].equals("True")) {

                                imageView.setImageResource(R.drawable.ico_disponivel);

                            } else {

                                imageView.setImageResource(R.drawable.ico_naodisponivel);

                            }

                            imageView.getLayoutParams().height = 40;
                            imageView.getLayoutParams().width = 40;
                            imageView.requestLayout();

                        }
                    }
                }
            }
        }

        // Prints each row's name to standard output as it is drawn.
        System.out.println(pNome[position]);
        return rowView;

    }
}
