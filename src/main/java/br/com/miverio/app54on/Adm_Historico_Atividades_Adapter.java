/*
 * Builds the rows of an activity-history list, with one row per entry of the name list; the other
 * six lists are parallel columns read at the same position. Each getView call inflates a new row,
 * shades it, sets icons for activity type, platform, bot flag and class, and fills two HTML text
 * fields. The only state shared between calls is the color flag.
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

public class Adm_Historico_Atividades_Adapter extends ArrayAdapter<String>
{
	private final Context context;
	ArrayList<String> dataLidoArray;
	ArrayList<String> dataNomeArray;
	ArrayList<String> dataDadosArray;
	ArrayList<String> dataClasseArray;
	ArrayList<String> dataBotArray;
	ArrayList<String> dataPedidoidArray;
	ArrayList<String> dataEcuidArray;
	ImageView imageclasse;
	ImageView imagebot;
	ImageView imagelido;
	String dados = "";
	/**
	 * 1 means the next row gets grey and 0 means white; it flips on each call, not by position, so
	 * a row's shade depends on how many rows were drawn before it.
	 */
	int color = 1;

	public Adm_Historico_Atividades_Adapter(Context context, ArrayList<String> dataLidoArray, ArrayList<String> dataNomeArray, ArrayList<String> dataDadosArray, ArrayList<String> dataClasseArray, ArrayList<String> dataPedidoidArray, ArrayList<String> dataEcuidArray, ArrayList<String> dataBotArray)
	{
		// Only the name list goes to the superclass, so it sets the row count; every other list
		// needs at least as many entries, or get throws IndexOutOfBoundsException.
		super(context, R.layout.adm_historico_atividades_adapter_list, dataNomeArray);
		this.context = context;
		this.dataLidoArray = dataLidoArray;
		this.dataNomeArray = dataNomeArray;
		this.dataDadosArray = dataDadosArray;
		this.dataClasseArray = dataClasseArray;
		this.dataBotArray = dataBotArray;
		this.dataPedidoidArray = dataPedidoidArray;
		this.dataEcuidArray = dataEcuidArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.adm_historico_atividades_adapter_list, parent, false);

		if(color == 1)
		{
			rowView.setBackgroundColor(Color.parseColor("#f0f0f0"));
			color = 0;
		}
		else
		{
			rowView.setBackgroundColor(Color.parseColor("#ffffff"));
			color = 1;
		}

		imagelido = (ImageView) rowView.findViewById(R.id.lido);

		// Unknown kinds get a transparent image, and a null entry makes the string switch throw
		// NullPointerException.
		switch(dataLidoArray.get(position))
		{
			case "CLICK":
				imagelido.setImageResource(R.drawable.historico_click);
				break;
			case "DOWNLOAD":
				imagelido.setImageResource(R.drawable.historico_download);
				break;
			case "FAVORITO":
				imagelido.setImageResource(R.drawable.historico_favorito);
				break;
			case "LOG":
				imagelido.setImageResource(R.drawable.historico_log);
				break;
			case "UPDATE":
				imagelido.setImageResource(R.drawable.historico_update);
				break;
			case "VISUALIZACAO":
				imagelido.setImageResource(R.drawable.historico_visualizacao);
				break;

			default: imagelido.setImageResource(R.drawable.transparent);
		}

		// Only "WEB" or "APP" set the platform icon; other values keep the layout's image.
		imageclasse = (ImageView) rowView.findViewById(R.id.plataforma);
			if (dataClasseArray.get(position).equals("WEB"))
			{
				imageclasse.setImageResource(R.drawable.adm_web);
			}
		if (dataClasseArray.get(position).equals("APP"))
		{
			imageclasse.setImageResource(R.drawable.adm_app);
		}


		imagebot = (ImageView) rowView.findViewById(R.id.bot);
			// Only the exact string "1" shows the robot icon.
			if (dataBotArray.get(position).equals("1"))
			{
				imagebot.setImageResource(R.drawable.robot);
			}

		TextView textdata = (TextView) rowView.findViewById(R.id.nome);
		// fromHtml parses the whole string, so any markup inside the data is rendered too.
		textdata.setText(Html.fromHtml(dados = "<small>"+dataEcuidArray.get(position)+"<br></small>"+dataNomeArray.get(position)));

		TextView textDataHora = (TextView) rowView.findViewById(R.id.DataHora);
		textDataHora.setText(Html.fromHtml("<font color=#33691E>Data:</font><br>"+dataDadosArray.get(position)));


		// The class value also drives this icon: "0" gives the star, and any other value, "WEB"
		// and "APP" included, gives the more-info icon.
		imageclasse = (ImageView) rowView.findViewById(R.id.classe);
		if (dataClasseArray.get(position).equals("0"))
		{
			imageclasse.setImageResource(R.drawable.estrela);
		}
		else
		{
			imageclasse.setImageResource(R.drawable.adm_maisinfo);
		}

		String nome =  dataNomeArray.get(position);
		System.out.println(nome);

		return rowView;
	}
}
