/*
 * Builds one list row per position from six parallel string lists, but getView reads only the
 * first, fourth and fifth. The fourth list supplies the row text. The fifth is a status that picks
 * an alert icon and the font color. A first-list value of "000" shrinks both icons to 1x1 pixels
 * and greys the row. The first list also sets the adapter's item count, so the fourth and fifth
 * lists must be at least as long as it.
 */
package br.com.miverio.app54on;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Adm_Faturamento_Adapter extends ArrayAdapter<String> {
    private final Context context;
    String x1;
    Drawable drawable;
    String urlimg;
    private String page;
    private ProgressDialog pd;   ImageView imageSituacao, imageMoip;
    ArrayList<String> data1Array, data2Array, data3Array,data4Array,data5Array,data6Array;
    /**
     * cordafonte holds the row's font color as a hex string. It is a field shared across calls, so
     * getView resets it to the default grey before the status checks; otherwise a previous row's
     * black would carry over.
     */
    private String URL_WS;String imagem = "", cordafonte = "#545454";

    public Adm_Faturamento_Adapter(Context context, ArrayList<String> data1Array,
                                   ArrayList<String> data2Array,
                                   ArrayList<String> data3Array,
                                   ArrayList<String> data4Array,
                                   ArrayList<String> data5Array,
                                   ArrayList<String> data6Array) {



        super(context, R.layout.adm_faturamento_adapter, data1Array);
        this.context = context;
        this.data1Array = data1Array;
        this.data2Array = data2Array;
        this.data3Array = data3Array;
        this.data4Array = data4Array;
        this.data5Array = data5Array;
        this.data6Array = data6Array;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater=(LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and ignores convertView, so the image fields assigned below
        // always refer to this row's own views.
        View rowView = layoutInflater.inflate(R.layout.adm_faturamento_adapter,
                parent, false);



        TextView txtView =
                (TextView) rowView.findViewById(R.id.txt);
        imageSituacao =
                (ImageView) rowView.findViewById(R.id.logo);

        cordafonte = "#545454";
        imageMoip =
                (ImageView) rowView.findViewById(R.id.logo2);

        // "000" rows blank the alert icon by shrinking it to 1x1 and use a light grey background,
        // so they read as separators rather than billing entries.
        if (data1Array.get(position).equals("000")){imageMoip.setImageResource(R.drawable.adm_transparent);
            imageMoip.getLayoutParams().height = 1;
            imageMoip.getLayoutParams().width = 1;
            rowView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        }

        // The three status checks are independent. "VENCE HOJE" and "VENCIDA" each set their own
        // alert icon, and all three switch the text to black; any other status keeps the grey set
        // above.
        if (data5Array.get(position).equals("VENCE HOJE")) {imageMoip.setImageResource(R.drawable.ecomalerta);cordafonte = "#000000";}
        if (data5Array.get(position).equals("VENCIDA")) {imageMoip.setImageResource(R.drawable.ecomalertagrave);cordafonte = "#000000";}
        if (data5Array.get(position).equals("PAGO")) {cordafonte = "#000000";}

        Log.d("WSX ",data4Array.get(position));

        // The color is spliced into a font tag, so status "PAGO" with text T renders as <font
        // color=#000000>T</font>.
        txtView.setText(Html.fromHtml("<font color="+cordafonte+">"+data4Array.get(position)+"</font>"));

        // The details icon follows the same "000" rule. Other rows force it to 75x75, and
        // requestLayout makes the changed LayoutParams take effect.
        if (data1Array.get(position).equals("000")){imageSituacao.setImageResource(R.drawable.adm_transparent);
            imageSituacao.getLayoutParams().height = 1;
            imageSituacao.getLayoutParams().width = 1;
            imageSituacao.requestLayout();
        } else {imageSituacao.setImageResource(R.drawable.adm_maisdetalhes);
            imageSituacao.getLayoutParams().height = 75;
            imageSituacao.getLayoutParams().width = 75;
            imageSituacao.requestLayout();
        }

        // imageMoip's size may have been changed in the "000" branch, and it only applies after a
        // layout request.
        imageMoip.requestLayout();




        String s = data1Array.get(position);
        System.out.println(s);

        return rowView;




    }

}
