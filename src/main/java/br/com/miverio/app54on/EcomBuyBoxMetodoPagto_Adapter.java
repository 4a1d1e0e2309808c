/*
 * Draws each row of the payment-method list from parallel arrays shared with the activity,
 * choosing the style by position and by the row's category and name. Row 0 is a back arrow and row
 * 1 a bold title; each later row becomes a category heading, a collapsed blank, or an option with
 * an icon.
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

public class EcomBuyBoxMetodoPagto_Adapter extends ArrayAdapter<String> {
	private final Context context;
	/**
	 * The same array objects the activity filled, indexed by list position.
	 */
	private final String[] pCat, pNome, pCodigo, pClasse;
	
	String PromoNometemp;

	public EcomBuyBoxMetodoPagto_Adapter(Context context, String[] nome, String[] cat, String[] codigo, String[] classe) {
		// Backing the adapter with nome makes getCount and getItem follow pNome.
		super(context, R.layout.list_ecom_formapagto, nome);
		this.context = context;
		this.pNome = nome;
		this.pCat = cat;
		this.pCodigo = codigo;
		this.pClasse = classe;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused.
		View rowView = inflater.inflate(R.layout.list_ecom_formapagto, parent, false);
		TextView textView;
		ImageView imageView;
		textView = (TextView) rowView.findViewById(R.id.label);
		imageView = (ImageView) rowView.findViewById(R.id.logo);

		if(position == 0) {  //Célula voltar
			rowView.setBackgroundResource(R.drawable.celulaopcaovoltar);
			imageView.setImageResource(R.drawable.arrowpreviousred);
			imageView.getLayoutParams().height = 80;
			imageView.getLayoutParams().width = 80;
			imageView.setVisibility(View.VISIBLE);
			imageView.requestLayout();
			textView.setText("");
		} else if(position == 1) {  //Célula de aviso para escolher a forma de pagamento
			PromoNometemp = "<b>"+"Escolha a Forma de Pagamento"+"</b>";

			textView.setText(Html.fromHtml(PromoNometemp));

			imageView.getLayoutParams().height = 100;
			// A width of 1 hides the image, while the height keeps the title row tall.
			imageView.getLayoutParams().width = 1;
			imageView.requestLayout();

		} else {
			if((!pCat[position].equals("")) && pNome[position].equals("")) {   //Linhas de categoria
				PromoNometemp = "<font color=#D0640D><b>"+pCat[position].toUpperCase()+"</b></font>";
				textView.setText(Html.fromHtml(PromoNometemp));
				imageView.getLayoutParams().height = 50;
				imageView.getLayoutParams().width = 80;
				imageView.setImageResource(R.drawable.arrowdown);
			} else {
				// The two-space filler rows from JSONFile are shrunk to 1x1 with a transparent
				// image.
				if(pCat[position].equals("  ") && pNome[position].equals("  ")) {
					textView.setText("");
					imageView.setImageResource(R.drawable.transparent);
					imageView.getLayoutParams().height = 1;
					imageView.getLayoutParams().width = 1;
					imageView.requestLayout();
				} else {
					// Rows failing every test above keep the default layout. The icon is looked up
					// by name; code "12" looks for the drawable "cfp12", and getIdentifier returns
					// 0 when there is none.
					if((!pCat[position].equals("")) && (!pCat[position].equals("  ")) && (!pNome[position].equals("")) && (!pNome[position].equals("  "))){
						PromoNometemp = pNome[position];
						textView.setText(Html.fromHtml(PromoNometemp));

						imageView.getLayoutParams().height = 100;
						imageView.getLayoutParams().width = 100;

						imageView.setImageResource(context.getResources().getIdentifier("cfp" + pCodigo[position], "drawable", context.getPackageName()));
						imageView.requestLayout();
					}
				}
			}
		}
		System.out.println(pNome[position]);
		return rowView;
	}

}
