/*
 * Renders one message row per entry of datanome, reading the read flag, replied flag and HTML date
 * text at the same index from the other lists, which it keeps by reference. Each getView inflates
 * a new row, colours it by read state and picks both icons.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MensagensAdapter extends ArrayAdapter<String> {
	
		/**
		 * Hold the views of the row built most recently; each getView call overwrites them.
		 */
		ImageView imagelido,imagerespondido;

	  	private final Context context;
	  	ArrayList<String> dataLidoArray,dataRespondidoArray,dataNomeArray,dataDadosArray;
	  	
	  	/**
	  	 * datanome goes to the superclass, so the row count follows that list; the other three
	  	 * lists must have at least as many entries.
	  	 */
	  	public MensagensAdapter(Context context, ArrayList<String> datalido,ArrayList<String> datarespondido,ArrayList<String> datanome,ArrayList<String> datadados) {

	  		super(context, R.layout.mensagensadapter_list, datanome);

	  		this.context = context;
	  		dataLidoArray = datalido;
	  		dataRespondidoArray = datarespondido;
	  		dataNomeArray = datanome;
	  		dataDadosArray = datadados;

	  		}
	  	
	  	@Override
	  	public View getView(int position, final View convertView, final ViewGroup parent) {

	  		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  		// A new row is inflated on every call; convertView is not reused.
	  		View rowView = inflater.inflate(R.layout.mensagensadapter_list, parent, false);

            imagelido = (ImageView) rowView.findViewById(R.id.lido);

	  		// "0" gives a white row with the lido0 icon, "1" a blueish row with lido1; any other
	  		// value keeps the layout defaults.
	  		if (dataLidoArray.get(position).equals("0")) {
	  			imagelido.setImageResource(R.drawable.lido0);
                rowView.setBackgroundResource(R.color.branco);
            }

	  		if (dataLidoArray.get(position).equals("1")) {
                rowView.setBackgroundResource(R.color.blueish);
                imagelido.setImageResource(R.drawable.lido1);
            }


	  		TextView nome = (TextView) rowView.findViewById(R.id.EcomUserNome);

	  		nome.setText(Html.fromHtml(dataNomeArray.get(position)));

	  		TextView msg_row = (TextView) rowView.findViewById(R.id.DataHora);
	  		// The date text is HTML; the activity's entries put the time and date on separate
	  		// lines below a green "Data:" label.
	  		msg_row.setText(Html.fromHtml("<font color=#33691E>Data:</font><br>"+dataDadosArray.get(position)));

            imagerespondido = (ImageView) rowView.findViewById(R.id.respondido);

	  		// Any value other than "1", including "", shows the lido0 icon.
	  		if (dataRespondidoArray.get(position).equals("1")) {

                Log.d("WSX", "respondido 1");
                imagerespondido.setImageResource(R.drawable.lido1);
            }
            else {
                Log.d("WSX", "respondido outro valor");
                imagerespondido.setImageResource(R.drawable.lido0);
            }


	  		return rowView;
	  		}

}
