/*
 * Binds a message list to list-view rows, one row per position across five parallel string lists.
 * The name list backs the adapter, so its size sets the row count and the other four lists must be
 * at least as long. Each row shows a read-state icon, a title, a date line and a class icon.
 */
package br.com.miverio.app54on;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class EcomMinhasMensagensAdapter extends ArrayAdapter<String> {

	private final Context context;
	ArrayList<String> dataLidoArray;
	ArrayList<String> dataNomeArray;
	ArrayList<String> dataDadosArray;
	ArrayList<String> dataClasseArray;
	ArrayList<String> dataPedidoidArray;
	/**
	 * Reassigned on every getView call, so these two fields only ever hold the views of the last
	 * row built.
	 */
	ImageView imagelido;
	ImageView imageclasse;

	Drawable drawable;
	String urlimg;
	String imagem = "";
	String x1;
	
	private ProgressDialog pd;
	private String URL_WS;
	private String page;

	public EcomMinhasMensagensAdapter(Context context, ArrayList<String> lidoarray, ArrayList<String> nomearray, ArrayList<String> dadosarray, ArrayList<String> classearray, ArrayList<String> pedidoidarray) {

		super(context, R.layout.ecomminhasmensagensadapter_list, nomearray);
		this.context = context;
		this.dataLidoArray = lidoarray;
		this.dataNomeArray = nomearray;
		this.dataDadosArray = dadosarray;
		this.dataClasseArray = classearray;
		this.dataPedidoidArray = pedidoidarray;
	}


	/**
	 * Inflates a fresh row on each call and never reuses convertView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.ecomminhasmensagensadapter_list, parent, false);

        imagelido = (ImageView) rowView.findViewById(R.id.lido);

        // Only "0" and "1" pick an icon; any other value leaves the layout's own image.
        if (dataLidoArray.get(position).equals("0")) {
        	imagelido.setImageResource(R.drawable.lido0);
        }

        if (dataLidoArray.get(position).equals("1")) {
        	imagelido.setImageResource(R.drawable.lido1);
        }

        TextView txtTitle1 = (TextView) rowView.findViewById(R.id.EcomUserNome);

        // Class "0" adds an order line, e.g. name "Ana" and id "12" render as "Ana" over "Pedido
        // 12"; HTML in either value is rendered.
        if (dataClasseArray.get(position).equals("0")) {
        	txtTitle1.setText(Html.fromHtml(dataNomeArray.get(position) + "<BR>Pedido " + dataPedidoidArray.get(position)));
        }else{
        	txtTitle1.setText(Html.fromHtml(dataNomeArray.get(position)));
        }

        TextView txtTitle2 = (TextView) rowView.findViewById(R.id.DataHora);
 
		txtTitle2.setText(Html.fromHtml("<font color=#33691E>Data:</font><br>" + dataDadosArray.get(position)));

        imageclasse = (ImageView) rowView.findViewById(R.id.classe);

        // Same class test as the title, so a starred row always shows the order line.
        if (dataClasseArray.get(position).equals("0")) {
        	imageclasse.setImageResource(R.drawable.estrela);
        }else{
        	imageclasse.setImageResource(R.drawable.maisdetalhes);
	
		}

		System.out.println(dataNomeArray.get(position));

		return rowView;
	}
}
