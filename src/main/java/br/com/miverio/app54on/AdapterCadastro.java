/*
 * Renders listing rows from parallel arrays indexed by the same position. A value that is exactly
 * "ORDENADO POR" becomes a sort header, whose text and icon depend on whether ordenacao is "nome".
 * Every other value is parsed as a fixed-position record and gets a logo, an optional phone icon
 * and an open or closed badge. Its second line holds either the district and distance, or the city
 * and district. Most fields are scratch values rewritten per call.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdapterCadastro extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private final String[] distancias;
    private final String[] sitopen;
    private final String[] cidades;
    private final String[] bairros;
    private final String ordenacao;

    String bcadastro;
    String linha;
    String buser;
    String autonum = "";
    String estrela = "N";
    String bairrocod = "YY";

    String cidadeusuario = "letras";
    String cidadecadastro = "letras";
    String statusbairro;
    String txt = "XX";
    String bairrostatus = "N3";
    int index = 0;
    String numerais = "0123456789";
    /**
     * Flips between 1 and 0 on every record row. It is kept across calls, so the shading follows
     * the order getView is called in, not the position.
     */
    int color = 1;


    /**
     * exibe is kept as ordenacao; only the exact string "nome" selects the alphabetical header.
     * The four other arrays are read only for record rows.
     */
    public AdapterCadastro(Context context, String[] values, String[] distancias, String[] sitopen, String[] cidades, String[] bairros, String exibe) {
        super(context, R.layout.list_cadastro, values);
        this.context = context;
        this.values = values;
        this.distancias = distancias;
        this.sitopen = sitopen;
        this.cidades = cidades;
        this.bairros = bairros;
        this.ordenacao = exibe;


    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.list_cadastro, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        ImageView estrelaview = (ImageView) rowView.findViewById(R.id.estrela);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
        ImageView imageViewT = (ImageView) rowView.findViewById(R.id.tele);

        String dist = "";
        String cidade = "";
        String bairro = "";

        // The header sentinel is an exact, case-sensitive match on the whole value.
        if (values[position].equals("ORDENADO POR")) {
            if (ordenacao.equals("nome")) {
                Log.d("WSX1", "VALUE POSITION " + values[position] + " NOME");
                linha = "<font color=#4CAF50>ORDENADO ALFABETICAMENTE</font><br>";
                linha = linha + "<font color=#000000><small>Aperte para trocar para </font><font color=#FF5722>Proximidade.</font>";

                imageView.setImageResource(R.drawable.ordenar_nome);
            } else {
                Log.d("WSX1", "VALUE POSITION " + values[position] + " PROX");
                linha = "<font color=#FF5722>ORDENADO POR PROXIMIDADE</font><br>";
                linha = linha + "<font color=#000000><small>Aperte para trocar para </font><font color=#4CAF50>Alfabética.</font>";
                imageView.setImageResource(R.drawable.ordenar_proximidade);
            }

            // Shrinking the star and phone views to 1 pixel leaves only the sort icon and the
            // 22-point text visible in the header.
            imageView.getLayoutParams().height = 100;
            imageView.getLayoutParams().width = 60;
            estrelaview.setImageResource(R.drawable.transparent);
            estrelaview.getLayoutParams().height = 1;
            estrelaview.getLayoutParams().width = 1;
            imageViewT.setImageResource(R.drawable.transparent);
            imageViewT.getLayoutParams().height = 1;
            imageViewT.getLayoutParams().width = 1;
            textView.setTextSize(22f);
            rowView.setBackgroundColor(Color.parseColor("#FBFFF5"));
        } else {
            dist = distancias[position];
            String op = sitopen[position];
            bairro = bairros[position];
            // Upper-casing first lets any casing of "SEM BAIRRO" blank the district.
            if (bairro.toUpperCase().equals("SEM BAIRRO"))
                bairro = "";

            cidade = cidades[position];

            String s = values[position];

            // record layout: [0] type, [1] flag, [2..10) id, [10..12) district code, [12] district status, [13..] name
            statusbairro = s.substring(12, 13);
            Log.d("WSX", "status bairro :" + statusbairro);

            String descricao = s.substring(13, s.length());
            String tipoimagem = s.substring(0, 1);
            String tipoad = s.substring(1, 2);
            autonum = s.substring(2, 10);
            bairrocod = s.substring(10, 12);


            // Alternates between #f0f0f0 and #ffffff; later checks may replace this background.
            if (color == 1) {
                rowView.setBackgroundColor(Color.parseColor("#f0f0f0"));
                color = 0;
            } else {
                rowView.setBackgroundColor(Color.parseColor("#ffffff"));
                color = 1;
            }

            // Ad types 1, 2 and 3 use a logo found by name among the drawables, "t" plus the
            // eight-digit autonum, e.g. "t00001234".
            if (tipoad.equals("1") || tipoad.equals("2") || tipoad.equals("3")) {
                // Image types 1 and 9 add the c250 drawable to the phone view.
                if (tipoimagem.equals("1") || tipoimagem.equals("9"))
                    imageViewT.setImageResource(R.drawable.c250);

                // Image type 9 gets a 100-high logo; other types in this branch get 70.
                if (tipoimagem.equals("9")) {
                    imageView.setImageResource(context.getResources().getIdentifier("t" + autonum, "drawable", context.getPackageName()));
                    imageView.getLayoutParams().height = 100;
                    imageView.getLayoutParams().width = 60;
                    estrelaview.getLayoutParams().height = 40;
                    estrelaview.getLayoutParams().width = 40;
                    imageViewT.getLayoutParams().height = 40;
                    imageViewT.getLayoutParams().width = 30;
                    textView.setTextSize(22f);

                } else {
                    imageView.setImageResource(context.getResources().getIdentifier("t" + autonum, "drawable", context.getPackageName()));
                    imageView.getLayoutParams().height = 70;
                    imageView.getLayoutParams().width = 60;
                    estrelaview.getLayoutParams().height = 40;
                    estrelaview.getLayoutParams().width = 40;
                    imageViewT.getLayoutParams().height = 40;
                    imageViewT.getLayoutParams().width = 30;
                    textView.setTextSize(22f);

                }
                imageView.requestLayout();


            } else {
                if (tipoimagem.equals("1") || tipoimagem.equals("9"))
                    imageViewT.setImageResource(R.drawable.c250);

                // For other ad types, image types 9 and 8 show the generic "fotos" drawable at 80
                // high. The rest use the "t" plus autonum drawable at 40 high.
                if (tipoimagem.equals("9") || tipoimagem.equals("8")) {
                    imageView.setImageResource(context.getResources().getIdentifier("fotos", "drawable", context.getPackageName()));
                    imageView.getLayoutParams().height = 80;
                    imageView.getLayoutParams().width = 60;
                    estrelaview.getLayoutParams().height = 40;
                    estrelaview.getLayoutParams().width = 40;
                    imageViewT.getLayoutParams().height = 40;
                    imageViewT.getLayoutParams().width = 30;
                    textView.setTextSize(22f);

                } else {
                    imageView.setImageResource(context.getResources().getIdentifier("t" + autonum, "drawable", context.getPackageName()));
                    imageView.getLayoutParams().height = 40;
                    imageView.getLayoutParams().width = 60;
                    estrelaview.getLayoutParams().height = 40;
                    estrelaview.getLayoutParams().width = 40;
                    imageViewT.getLayoutParams().height = 40;
                    imageViewT.getLayoutParams().width = 30;
                    textView.setTextSize(22f);
                }
                imageView.requestLayout();


            }


            // "OPEN" and "CLOSED" enlarge the star view to 50 and set a badge. Any other value
            // sets no image on it at this step.
            if (op.equals("OPEN")) {
                estrelaview.getLayoutParams().height = 50;
                estrelaview.getLayoutParams().width = 50;
                estrelaview.setImageResource(R.drawable.open);
            } else if (op.equals("CLOSED")) {
                estrelaview.getLayoutParams().height = 50;
                estrelaview.getLayoutParams().width = 50;
                estrelaview.setImageResource(R.drawable.closed);
            }


            // autonum "09999999" marks special rows: a white background that overrides the
            // alternation, and the ajuda icon unless the description is a single space. These
            // checks run after the open or closed badge, so they replace it.
            if (autonum.equals("09999999") && !descricao.equals(" ")) {
                rowView.setBackgroundColor(Color.WHITE);
                estrelaview.setImageResource(R.drawable.ajuda);
            } else if (autonum.equals("09999999") && descricao.equals(" ")) {
                rowView.setBackgroundColor((Color.WHITE));
                estrelaview.setImageResource(R.drawable.transparent);
            }

            // Runs after the "09999999" check, so for a row matching both, the remissivo icon
            // wins.
            if (tipoad.equals("r")) {
                estrelaview.setImageResource(R.drawable.remissivo);
                textView.setTextColor(Color.parseColor("#8B008B"));
            }

            // Special rows also get gray 18-point text instead of the 22 set above.
            if (autonum.equals("09999999")) {
                textView.setTextColor(Color.GRAY);
                textView.setTextSize(18f);
            }


            linha = "<font color=#000000><small>" + descricao + "</font><br>";

            if (bairro.equals("Sem Bairro"))
                bairro = "";

            // District status 1 to 3 shows the district and distance. Distance "0" adds nothing,
            // "99999" or "99998" shows "km N/D", and any other value is shown as given, e.g. "2.5"
            // with "Centro" gives "Centro 2.5 km". Other status values show the upper-cased city,
            // then the district.
            if (statusbairro.equals("1") || statusbairro.equals("2") || statusbairro.equals("3")) {
                if (!dist.equals("0")) {
                    if (dist.equals("99999") || dist.equals("99998"))
                        linha = linha + "<font color=#757575><small>" + bairro + "</font><font color=#AB47BC> km N/D</font>";
                    else
                        linha = linha + "<font color=#757575><small>" + bairro + "</font><font color=#AB47BC> " + dist + " km</font>";
                }
            } else
                linha = linha + "<font color=#E91E63><small>" + cidade.toUpperCase() + "</font><font color=#757575> " + bairro + "</font>";

            Log.d("WS", "nome:" + descricao + " dst:" + dist);

        }


        // linha is a shared field, but both branches assign it before this line, so no row shows
        // another row's text.
        textView.setText(Html.fromHtml(linha));

        return rowView;
    }
}
