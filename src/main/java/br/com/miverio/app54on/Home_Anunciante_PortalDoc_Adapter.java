/*
 * Builds each list row from four parallel string lists read at the same position: the name list
 * sets the row count, so the read-flag, date and prefix lists must be at least as long. Row 0 is
 * drawn as a plain header row with just its name. Every other row gets alternating shading, a
 * read/unread image, a small prefix line above the name and a labelled date, all rendered from
 * HTML.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Home_Anunciante_PortalDoc_Adapter extends ArrayAdapter<String> {

    private final Context context;
    ArrayList<String> dataLidoArray;
    ArrayList<String> dataNomeArray;
    ArrayList<String> dataDadosArray;
    ArrayList<String> dataEcuidArray;
    ImageView imagelido;
    ImageView imageclasse;
    String dados= "";
    /**
     * Shading toggle shared by all rows; it flips on each non-header getView call, so the stripe
     * follows the order in which rows are built rather than their position.
     */
    int color = 1;

    public Home_Anunciante_PortalDoc_Adapter(Context context,  ArrayList<String> dataLidoArrayIn, ArrayList<String> dataNomeArrayIn,
                                             ArrayList<String> dataDadosArrayIn, ArrayList<String> dataEcuidArrayIn) {
        // Only dataNomeArrayIn is handed to the superclass, so getCount and getItem follow the
        // name list alone.
        super(context, R.layout.homeanuncianteportaldocadapterlist, dataNomeArrayIn);
        this.context = context;
        this.dataLidoArray = dataLidoArrayIn;
        this.dataNomeArray = dataNomeArrayIn;
        this.dataDadosArray = dataDadosArrayIn;
        this.dataEcuidArray = dataEcuidArrayIn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call; convertView is never reused.
        View rowView = inflater.inflate(R.layout.homeanuncianteportaldocadapterlist, parent, false);
        imagelido = (ImageView) rowView.findViewById(R.id.lido);
        imageclasse = (ImageView) rowView.findViewById(R.id.plataforma);
        TextView nomeView = (TextView) rowView.findViewById(R.id.nome);
        TextView DataHoraView = (TextView) rowView.findViewById(R.id.DataHora);

        if(position==0){
            nomeView.setText(Html.fromHtml(dataNomeArray.get(position)));
            DataHoraView.setText("");
            imagelido.setImageResource(R.drawable.arrowpreviousred);
            // Header row: the first image is forced to 80 by 80 pixels and the second is collapsed
            // to zero size, and requestLayout makes the new size take effect.
            imagelido.getLayoutParams().height = 80;
            imagelido.getLayoutParams().width = 80;

            imageclasse.setImageResource(R.drawable.transparent);
            imageclasse.getLayoutParams().height = 0;
            imageclasse.getLayoutParams().width = 0;

            imagelido.requestLayout();
        }
        else{

            // Alteracao de cor da linha
            if(color==1) {
                rowView.setBackgroundColor(Color.parseColor("#f0f0f0"));
                color = 0;
            }
            else
            {
                rowView.setBackgroundColor(Color.parseColor("#ffffff"));
                color = 1;
            }

            // Imagem - Lido
            switch(dataLidoArray.get(position)) {
                case "Y":
                    imagelido.setImageResource(R.drawable.bolinhaazul);
                    break;
                case "N":
                    imagelido.setImageResource(R.drawable.bolinhavermelha);
                    break;
                default:
                    imagelido.setImageResource(R.drawable.bolinhavermelha);
                    break;
            }

            // Dados
            dados = "<small>";
            dados += dataEcuidArray.get(position)+"<br>";
            dados += "</small>";
            dados += dataNomeArray.get(position);

            nomeView.setText(Html.fromHtml(dados));

            DataHoraView.setText(Html.fromHtml("<font color=#33691E>Data:</font><br>" + dataDadosArray.get(position)));

        }

        // Nome

        String lsResultado = dataNomeArray.get(position);
        // Prints the raw name of every row built, the header row included, to standard output.
        System.out.println(lsResultado);

        return rowView;
    }
}
