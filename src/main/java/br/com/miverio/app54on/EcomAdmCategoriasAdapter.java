/*
 * Turns the parallel arrays passed in by EcomAdmCategorias into list rows, each a label and an
 * icon sized for its kind of row. The fixed rows come first, then the categories, each with its
 * parent in grey and an availability icon. Every row reads all four arrays at the same index, so
 * pCat, pId and pDn must be at least as long as pNome.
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

/**
 * Rows of EcomAdmCategorias, laid out like EcomAdmFabricantesAdapter: row 0 back arrow, row 1
 * "Tabelas Modelo", row 2 add, row 3 hint, then the categories (pNome name, pCat parent category,
 * pDn "True" when available).
 */
public class EcomAdmCategoriasAdapter extends ArrayAdapter<String> {

	private final Context context;
	private final String[] pNome;
	private final String[] pCat;
	private final String[] pId;
	private final String[] pDn;

	public EcomAdmCategoriasAdapter(Context context,
			String[] pNome, String[] pCat, String[] pId, String[] pDn) {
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
		View rowView = inflater.inflate(R.layout.list_ecom_formapagto, parent, false);

		TextView textView = (TextView) rowView.findViewById(R.id.label);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);

		if (posicao == 0) {
			textView.setText("");
			imageView.setImageResource(R.drawable.arrowpreviousred);
			imageView.getLayoutParams().height = 80;imageView.getLayoutParams().width = 80;
		} else if (pNome[posicao].equals("Tabelas Modelo")) {
			// This branch is chosen by name for any position after 0, so a category called
			// "Tabelas Modelo" anywhere in the list also gets this red gear row.
			textView.setText(Html.fromHtml("<font color=#FF0000>" + pNome[posicao] + "</font>"));
			imageView.setImageResource(R.drawable.bt_config);
			imageView.getLayoutParams().height = 60;imageView.getLayoutParams().width = 60;
		} else if (posicao == 2) {
			textView.setText(Html.fromHtml("<font color=#FF0000>" + pNome[posicao] + "</font>"));
			imageView.setImageResource(R.drawable.bt_adicionar);
			imageView.getLayoutParams().height = 60;imageView.getLayoutParams().width = 60;
		} else if (posicao == 3) {
			// The hint is HTML. The image is only 1 pixel wide, so it holds the row at 100 tall
			// while the text gets the width.
			textView.setText(Html.fromHtml(pNome[posicao]));
			imageView.getLayoutParams().height = 100;imageView.getLayoutParams().width = 1;
		} else if (pNome[posicao].equals("  ") && pId[posicao].equals("  ")) {
			// Reached when both the name and the id are two spaces. This is a filler row, shrunk
			// to a 1x1 transparent image.
			textView.setText("");
			imageView.setImageResource(R.drawable.transparent);
			imageView.getLayoutParams().height = 1;imageView.getLayoutParams().width = 1;
		} else {
			// A subcategory shows its parent category in grey after the name.
			String pai = "";
			// A blank parent or "0" means a top-level category. For example, a pCat of "Bebidas"
			// adds "(Bebidas)" in grey after the name.
			if (!pCat[posicao].trim().equals("") && !pCat[posicao].equals("0")) {
				pai = " <small><font color=#808080>(" + pCat[posicao] + ")</font></small>";
			}
			textView.setText(Html.fromHtml("<font color=#000000>" + pNome[posicao] + "</font>" + pai));
			imageView.getLayoutParams().height = 50;imageView.getLayoutParams().width = 50;
			// Only the exact string "True" shows the available icon; "true", "" or anything else
			// shows not available.
			if (pDn[posicao].equals("True")) {
				imageView.setImageResource(R.drawable.ico_disponivel1);
			} else {
				imageView.setImageResource(R.drawable.ico_naodisponivel1);
			}
		}
		// The sizes were changed on the existing layout params, so the view has to be asked to lay
		// out again before they take effect.
		imageView.requestLayout();
		return rowView;
	}
}
