/*
 * Adapts three parallel string lists to list rows, each showing HTML text and an image loaded by
 * Glide. The count comes from the text list, so the image and situation lists must be at least as
 * long.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
public class EcomMarketFeed_Adapter extends ArrayAdapter<String> {
    private final Context context;
    ArrayList<String> dataImagemArray;
    ArrayList<String> dataTxtArray;
    ArrayList<String> dataSitArray;

    String imagem="";
    ImageView imgpcp;

    Drawable drawable;
    String x1;

    public EcomMarketFeed_Adapter(Context context,ArrayList<String> dataImagemArray1,ArrayList<String> dataTxtArray1,ArrayList<String> dataSitArray1){

        super(context, R.layout.ecommarketfeed_listdetalhes, dataTxtArray1);
        this.context = context;
        this.dataImagemArray = dataImagemArray1;
        this.dataTxtArray = dataTxtArray1;
        this.dataSitArray = dataSitArray1;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call; convertView is not reused.
        View rowView= inflater.inflate(R.layout.ecommarketfeed_listdetalhes, parent, false);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.descricao);

        // imgpcp and imagem are fields that each getView call overwrites.
        imgpcp = (ImageView) rowView.findViewById(R.id.imgpcp);
        imgpcp.setScaleType(ImageView.ScaleType.CENTER);


        txtTitle.setText(Html.fromHtml(dataTxtArray.get(position)));
        imagem = dataImagemArray.get(position);
        // A URL changes only when it lacks thumbs/p and its situation is not OPEN: the row is then
        // disabled and .gif is appended. All other URLs load as given.
        if ((imagem.indexOf("thumbs/p") <= -1) && (!dataSitArray.get(position).equals("OPEN"))){
            rowView.setEnabled(false);
            imagem = imagem + ".gif";
        }


        // Glide runs with the Facebook SDK's application context and shows dstimgna80x80 both
        // while loading and on failure.
        android.util.Log.d("WSX adapter IMAGEM", imagem);
        //---------------------------------------------------------------------------------------

        Glide
                .with(FacebookSdk.getApplicationContext())
                .load(imagem)
                .placeholder(R.drawable.dstimgna80x80)
                .error(R.drawable.dstimgna80x80)
                .into(imgpcp);


        //---------------------------------------------------------------------------------------
        System.out.println(dataTxtArray.get(position));

        return rowView;
    }




}
