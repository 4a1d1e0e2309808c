/*
 * Draws each row of the editorial-insertion list from parallel string arrays indexed by row
 * position. Row text is built as HTML. The Voltar row and row 1 get fixed looks, and other rows
 * show class, name, activity and city with an icon chosen from the web and app flags.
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

public class Adm_Contrato_Editoriais_Adapter extends ArrayAdapter<String>{
	private final Context context;
	private final String[] pNome;
	private final String[] pCat;
	private final String[] pClasse;
	private final String[] pCidade;
	private final String[] pWeb;
	private final String[] pApp;
	String PromoNometemp;


	public Adm_Contrato_Editoriais_Adapter(Context context, String[] pNome, String[] pCat,String[] pClasse,String[] pCidade,String[] pWeb, String[] pApp) {
		
		// pNome is the adapter's backing list, so its length sets the row count and getItem
		// returns its text.
		super(context, R.layout.list_adm_contrato_editoriais_adapter, pNome);
		this.context = context;
		this.pNome = pNome;
		this.pCat = pCat;
		this.pClasse = pClasse;
		this.pCidade = pCidade;
		this.pWeb = pWeb;
		this.pApp = pApp;


	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row view is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.list_adm_contrato_editoriais_adapter, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);

		if (pNome[position].equals("Voltar")){
			textView.setText(Html.fromHtml("<font color=#FF0000>"+ pNome[position] + "</font>"));
			imageView.setImageResource(R.drawable.ecombtvoltar);
			imageView.getLayoutParams().height = 80;
			imageView.getLayoutParams().width = 60;
			imageView.requestLayout();
		} else if (position == 1) {
			PromoNometemp ="<b>Escolha a Inserção Editorial</b>";
			textView.setText(Html.fromHtml(PromoNometemp));
			imageView.getLayoutParams().height = 100;
			// A 1-pixel-wide, 100-pixel-tall image makes the heading row a spacer with no visible
			// icon.
			imageView.getLayoutParams().width = 1;
			imageView.requestLayout();
		} else{
			PromoNometemp =	"<font color=#D0640D>"+ pClasse[position] + "</font>";
			PromoNometemp += "<br>" + pNome[position];
			PromoNometemp += "<br><font color=#D0640D>" + pCat[position] + "</font>";
			PromoNometemp += "<br><font color=#000000><b>" + pCidade[position] +"</b></font>";
			textView.setText(Html.fromHtml(PromoNometemp));
			
			////------------------------------------------------------------------------
			if (pWeb[position].toUpperCase().equals("TRUE") && pApp[position].toUpperCase().equals("TRUE")){
				int id = context.getResources().getIdentifier("inswebapp", "drawable", context.getPackageName());
				imageView.setImageResource(id);
			}
			if (pWeb[position].toUpperCase().equals("TRUE") && pApp[position].toUpperCase().equals("FALSE")){
				int id = context.getResources().getIdentifier("insweb", "drawable", context.getPackageName());
				imageView.setImageResource(id);
			}
			if (pWeb[position].toUpperCase().equals("FALSE") && pApp[position].toUpperCase().equals("TRUE")){
				int id = context.getResources().getIdentifier("insapp", "drawable", context.getPackageName());
				imageView.setImageResource(id);
			}
			////------------------------------------------------------------------------	
			
			imageView.requestLayout();
		}

		String s = pNome[position];
		System.out.println(s);
		return rowView;
	}
	


} // ---- fim classe Adm_Contrato_Editoriais_Adapter
