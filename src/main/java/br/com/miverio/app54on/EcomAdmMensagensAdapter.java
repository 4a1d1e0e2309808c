/*
 * Draws one message row per position from four lists shared with the activity, all indexed by that
 * position. The base ArrayAdapter is given the name list, so its size sets the row count, and the
 * read, replied and date lists must be at least as long. Each call inflates a new row and fills
 * the read icon, the name, the date block and the replied icon.
 */
package br.com.miverio.app54on;

import android.app.ProgressDialog;
import android.content.Context;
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

public class EcomAdmMensagensAdapter extends ArrayAdapter<String> {

	private final Context context;
	ArrayList<String> dataLidoArray;
	ArrayList<String> dataRespondidoArray;
	ArrayList<String> dataNomeArray;
	ArrayList<String> dataDadosArray;
	Drawable drawable;

	/**
	 * Instance fields overwritten on every getView call; each refers to the most recently drawn
	 * row only.
	 */
	ImageView imagelido;
    ImageView imagerespondido;
    String imagem="";
	String urlimg;
	private String page;
	private String URL_WS;
	private ProgressDialog pd;
	String x1;


  public EcomAdmMensagensAdapter(Context context, ArrayList<String> dataLidoArray, ArrayList<String> dataRespondidoArray, ArrayList<String> dataNomeArray , ArrayList<String> dataDadosArray ) {
    // The name list is the adapter's backing list, so getCount follows its size.
    super(context, R.layout.ecomadmmensagensadapter_list, dataNomeArray);
      this.context = context;
      this.dataLidoArray = dataLidoArray;
      this.dataRespondidoArray = dataRespondidoArray;
      this.dataNomeArray = dataNomeArray;
      this.dataDadosArray = dataDadosArray;

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // convertView is not reused; each row is inflated anew.
    View rowView = inflater.inflate(R.layout.ecomadmmensagensadapter_list, parent, false);

      //icone lido
      imagelido = (ImageView) rowView.findViewById(R.id.lido);
      // Only "0" and "1" pick an image; any other value leaves the layout's default for the read
      // icon.
      if(dataLidoArray.get(position).equals("0")) {
        imagelido.setImageResource(R.drawable.lido0);
      }if(dataLidoArray.get(position).equals("1")) {
        imagelido.setImageResource(R.drawable.lido1);
      }

      TextView textView0 = (TextView) rowView.findViewById(R.id.EcomUserNome);
      // The name goes through Html.fromHtml, so markup in it is rendered rather than shown as
      // text.
      textView0.setText(Html.fromHtml(dataNomeArray.get(position)));


      //data hora
      TextView textView1 = (TextView) rowView.findViewById(R.id.DataHora);

      // A green "Data:" label is placed before the time and date HTML built by the activity.
      textView1.setText(Html.fromHtml("<font color=#33691E>Data:</font>"+"<br>"+dataDadosArray.get(position)));

      //icone respondido
      imagerespondido = (ImageView) rowView.findViewById(R.id.respondido);
     // Only "1" shows the lido1 image; any other value shows lido0.
     if(dataRespondidoArray.get(position).equals("1")) {
         Log.d("WSX","respondido 1");
        imagerespondido.setImageResource(R.drawable.lido1);
      } else {
         Log.d("WSX","respondido outro valor");
         imagerespondido.setImageResource(R.drawable.lido0);
     }

      String s = dataNomeArray.get(position);
      System.out.println(s);

    return rowView;
  }



}
