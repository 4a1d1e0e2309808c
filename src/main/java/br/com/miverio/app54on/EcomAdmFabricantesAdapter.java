/*
 * Builds each list row from parallel arrays indexed by position: pNome gives the label and the
 * list length, pCat and pId mark spacer and header rows, and pDn picks an availability icon. Row
 * kind is chosen by position first (0, 2, 3), by the label "Tabelas Modelo", and then by the array
 * values.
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

public class EcomAdmFabricantesAdapter extends ArrayAdapter<String> {

	private final Context context;
	private final String[] pNome;
	private final String[] pCat;
	private final String[] pId;
	private final String[] pDn;
	String PromoNometemp;

	public EcomAdmFabricantesAdapter(Context context,
			String[] pNome, String[] pCat, String[] pId, String[] pDn) {
		// pNome is the adapter's backing list, so the row count is pNome.length and pCat, pId and
		// pDn must be at least that long.
		super(context, R.layout.list_ecom_adm_categorias, pNome);
		this.context = context;
		this.pNome = pNome;
		this.pCat = pCat;
		this.pId = pId;
		this.pDn = pDn;
	}

	@Override
	public View getView(int posicao, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call.
		View rowView = inflater.inflate(R.layout.list_ecom_formapagto, parent, false);

		TextView textView = (TextView) rowView.findViewById(R.id.label);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);

		// Row 0 shows only the red back arrow at 80x80; its text is cleared right after being set.
		if (posicao == 0) {
			textView.setText(Html.fromHtml("<font color=#FF0000>" + pNome[posicao]	+ "</font>"));
			imageView.setImageResource(R.drawable.arrowpreviousred);
			textView.setText("");
			imageView.getLayoutParams().height = 80;imageView.getLayoutParams().width = 80;
			imageView.requestLayout();
		}  else {if (pNome[posicao].equals("Tabelas Modelo")) {
				textView.setText(Html.fromHtml("<font color=#FF0000>" + pNome[posicao]	+ "</font>"));
				imageView.setImageResource(R.drawable.bt_config);	
				imageView.getLayoutParams().height = 60;imageView.getLayoutParams().width = 60;
				imageView.requestLayout();
			} else {if (posicao == 2) {
					textView.setText(Html.fromHtml("<font color=#FF0000>" + pNome[posicao]	+ "</font>"));
					imageView.setImageResource(R.drawable.bt_adicionar);	
					imageView.getLayoutParams().height = 60;imageView.getLayoutParams().width = 60;
					imageView.requestLayout();
				} else {if (posicao == 3) {
						// Row 3 renders pNome as raw HTML with a 1px-wide image, leaving the width
						// to the text.
						PromoNometemp = pNome[posicao];
						textView.setText(Html.fromHtml(PromoNometemp));
						imageView.getLayoutParams().height = 100;imageView.getLayoutParams().width = 1;
						imageView.requestLayout();
					} else {if (pCat[posicao].equals("  ") && pNome[posicao].equals("  ")) {
							textView.setText("");
							imageView.setImageResource(R.drawable.transparent);							
							imageView.getLayoutParams().height = 1;imageView.getLayoutParams().width = 1;
							imageView.requestLayout();
						} else {
							// pCat "0" with pId "0" marks a group header shown big in green.
							if (pCat[posicao].equals("0")&& pId[posicao].equals("0")) {
								textView.setText(Html.fromHtml("<big><font color=#008000>"	+ pNome[posicao]));	
								imageView.setImageResource(R.drawable.transparent);									
								imageView.getLayoutParams().height = 1;imageView.getLayoutParams().width = 40;
								imageView.requestLayout();
							} else {
								PromoNometemp = pNome[posicao];
								
								textView.setText(Html.fromHtml("<font color=#000000>"
										+ PromoNometemp));
								imageView.getLayoutParams().height = 50;imageView.getLayoutParams().width = 50;
								// Ordinary rows show black text and an icon chosen by pDn: "True"
								// gives the available icon, any other value the unavailable one.
								if (pDn[posicao].equals("True")) {
									imageView.setImageResource(R.drawable.ico_disponivel1);
								} else {
									imageView.setImageResource(R.drawable.ico_naodisponivel1);
								}
								
								imageView.requestLayout();
							}
						}
					}
				}
			}
		}
		String s = pNome[posicao];
		System.out.println(s);
		return rowView;
	}
}
