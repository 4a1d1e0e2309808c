/*
 * Adapts four parallel string lists to list rows, each with an HTML title, an HTML price and a
 * logo loaded by Glide. The count comes from the text list, so the image, price and situation
 * lists must be at least as long. A fresh row is inflated on every call.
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

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;

import java.util.ArrayList;

// ---------------------ACERTAR-----------------------------
public class EcomMarketFeed_AdapterD extends ArrayAdapter<String> {
    private final Context context;
    ArrayList<String> dataImagemArray;
    ArrayList<String> dataTxtArray;
    ArrayList<String> dataPrecoArray;
    ArrayList<String> dataSitArray;

    String imagem="";

    public EcomMarketFeed_AdapterD(Context context,ArrayList<String> dataImagemArray1,ArrayList<String> dataTxtArray1,ArrayList<String> dataPrecoArray1,ArrayList<String> dataSitArray1){

        super(context, R.layout.ecommarketfeed_listdetalhesd, dataTxtArray1);
        this.context = context;
        this.dataImagemArray = dataImagemArray1;
        this.dataTxtArray = dataTxtArray1;
        this.dataPrecoArray = dataPrecoArray1;
        this.dataSitArray = dataSitArray1;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView= inflater.inflate(R.layout.ecommarketfeed_listdetalhesd, parent, false);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.descricao);
        ImageView logo = (ImageView) rowView.findViewById(R.id.logo);
        TextView preco = (TextView) rowView.findViewById(R.id.preco);

        txtTitle.setText(Html.fromHtml(dataTxtArray.get(position)));
        preco.setText(Html.fromHtml(dataPrecoArray.get(position)));
        imagem = dataImagemArray.get(position);
        // Every URL gets an extension: .jpg when it contains thumbs/p or its situation is OPEN,
        // otherwise .gif and the row is disabled; e.g. logo5 with a non-OPEN situation becomes
        // logo5.gif.
        if (imagem.indexOf("thumbs/p") > -1){
            imagem = imagem +".jpg";
        } else {
            if (dataSitArray.get(position).equals("OPEN")){
            imagem = imagem +".jpg";
            } else {
                rowView.setEnabled(false);
                imagem = imagem +".gif";
            }
        }


        // Glide shows dstimgna80x80 while loading and a separate noimage drawable if the load
        // fails, so a broken image looks different from one still loading.
        android.util.Log.d("WSX adapter IMAGEM", imagem);
        //---------------------------------------------------------------------------------------

        Glide
                .with(FacebookSdk.getApplicationContext())
                .load(imagem)
                .placeholder(R.drawable.dstimgna80x80)
                .error(R.drawable.dstimgna80x80noimage)
                .into(logo);


        //---------------------------------------------------------------------------------------
        System.out.println(dataTxtArray.get(position));

        return rowView;
    }




}
