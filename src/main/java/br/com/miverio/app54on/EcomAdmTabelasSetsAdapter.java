/*
 * Builds one list row per table set from five parallel string lists that share the same index. The
 * base adapter gets only the name list, so its size sets the row count, and getView reads the new
 * flag, downloaded flag, item count, name and summary at that position to fill the row's two icons
 * and two text fields.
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

public class EcomAdmTabelasSetsAdapter extends ArrayAdapter<String> {
	ArrayList<String> dataNovoArray;
	ArrayList<String> dataResumoArray;
	ArrayList<String> dataNomeArray;
	ArrayList<String> dataNumItensArray;
	ArrayList<String> dataBaixadoArray;

	private String URL_WS;
	private ProgressDialog pd;
	private String page;
	ImageView novo;
	ImageView baixado;
	Drawable drawable;
	String imagem = "";
	String urlimg;
	String x1;
	private final Context context;

	public EcomAdmTabelasSetsAdapter(Context context,
			ArrayList<String> dataNovoArray,
			ArrayList<String> dataResumoArray,
			ArrayList<String> dataNomeArray,
			ArrayList<String> dataNumItensArray,
			ArrayList<String> dataBaixadoArray) {
		// Only the name list goes to the base class, so every other list must hold at least as
		// many entries, or get(position) throws IndexOutOfBoundsException for the last rows.
		super(context, R.layout.ecomadmtabelassetsadapter_list, dataNomeArray);
		this.context = context;
		this.dataNovoArray = dataNovoArray;
		this.dataResumoArray = dataResumoArray;
		this.dataNomeArray = dataNomeArray;
		this.dataNumItensArray = dataNumItensArray;
		this.dataBaixadoArray = dataBaixadoArray;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(
				R.layout.ecomadmtabelassetsadapter_list, parent, false);

		novo = (ImageView) rowView.findViewById(R.id.novo);
		// Only the exact string "1" marks a row as new; any other value, such as "0" or "", shows
		// the transparent drawable instead.
		if (dataNovoArray.get(position).equals("1")) {
			novo.setImageResource(R.drawable.novo);
		} else {
			novo.setImageResource(R.drawable.transparent);
		}
		baixado = (ImageView) rowView.findViewById(R.id.baixado);
		if (dataBaixadoArray.get(position).equals("1")) {
			baixado.setImageResource(R.drawable.ic_cloud_done);
		} else {
			baixado.setImageResource(R.drawable.ic_cloud_download);
		}

		TextView NumItens = (TextView) rowView.findViewById(R.id.NumItens);
		NumItens.setText(dataNumItensArray.get(position));

		TextView Nome = (TextView) rowView.findViewById(R.id.Nome);
		// Shows the name and a colon in the larger coloured font, then a line break and the
		// summary in the smaller font, so name "A" with summary "B" reads "A:" above "B".
		Nome.setText(Html.fromHtml("<font color=#33691E><big>"
				+ dataNomeArray.get(position) + ":" + "</font>" + "<small>"
				+ "<br>" + dataResumoArray.get(position)));

		System.out.println(dataNomeArray.get(position));
		return rowView;

	}
}
