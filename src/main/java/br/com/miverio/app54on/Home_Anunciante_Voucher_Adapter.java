/*
 * Builds the rows of a voucher list. Row 0 is a header that shows only its HTML name text and a
 * red arrow icon. Every later row shows a thumbnail fetched from a server by its ecuid, the ecuid
 * in small type above the name, and a date caption. The three lists are read at the same position,
 * but the adapter's count comes from the names list. The other two lists must therefore hold at
 * least as many entries.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class Home_Anunciante_Voucher_Adapter extends ArrayAdapter<String> {
    private final Context context;

    String dados = "";

    ArrayList<String> dataNomeArray;
    ArrayList<String> dataDadosArray;
    ArrayList<String> dataEcuidArray;
    /**
     * Shared by all rows and flipped on each non-header getView call, so the stripe shade follows
     * the order in which rows are drawn, not their position.
     */
    int color = 1;
    ImageView imagelido;


    public Home_Anunciante_Voucher_Adapter(Context context, ArrayList<String> nomes, ArrayList<String> datahora, ArrayList<String> ecuid) {
        super(context, R.layout.homeanunciantevoucheradapterlist, nomes);
        this.context = context;
        dataNomeArray = nomes;
        dataDadosArray = datahora;
        dataEcuidArray = ecuid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        View rowView = inflater.inflate(R.layout.homeanunciantevoucheradapterlist, parent, false);
        imagelido = (ImageView) rowView.findViewById(R.id.lido);
        TextView nome = (TextView) rowView.findViewById(R.id.nome);
        TextView DataHora = (TextView) rowView.findViewById(R.id.DataHora);


        if (position==0) {
            nome.setText(Html.fromHtml(dataNomeArray.get(position)));
            DataHora.setText("");
            imagelido.setImageResource(R.drawable.arrowpreviousred);
            // Fixes the header arrow at 80×80 pixels. requestLayout makes the new size take
            // effect.
            imagelido.getLayoutParams().height = 80;
            imagelido.getLayoutParams().width = 80;
            imagelido.requestLayout();
        }else{
            if(color==1){
                rowView.setBackgroundColor(Color.parseColor("#f0f0f0"));
                color=0;
            }else{
                rowView.setBackgroundColor(Color.parseColor("#ffffff"));
                color=1;
            }

            String url = "http://www.app-host.example/voucher/arquivos/vouchers/thumbs/"+dataEcuidArray.get(position)+".jpg";
            // Shows the waiting drawable while loading and the voucher icon if the load fails.
            // Memory and disk caching are both off, so the thumbnail is downloaded again every
            // time the row is bound.
            Glide.with(context).load(url).placeholder(R.drawable.aguarde_imagem).skipMemoryCache( true ).diskCacheStrategy( DiskCacheStrategy.NONE ).error(R.drawable.voucherico).into(imagelido);

            // For ecuid "A1" and name "Loja" this gives "<small>A1<br></small>Loja", which renders
            // the id small on its own line above the name.
            dados="<small>"+dataEcuidArray.get(position)+"<br></small>"+dataNomeArray.get(position);

            nome.setText(Html.fromHtml(dados));

            DataHora.setText(Html.fromHtml("<font color=#33691E>Data:</font><br>" + dataDadosArray.get(position)));
        }

        String s = dataNomeArray.get(position);
        System.out.println(s);

        return rowView;
    }
}
