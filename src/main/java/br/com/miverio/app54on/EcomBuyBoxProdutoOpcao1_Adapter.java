/*
 * Builds product-offer list rows from parallel arrays that are all read at the same position. The
 * name array sets how many rows there are. getView inflates a row and styles it from its position
 * and name text: a back row first, then title rows, blank rows and priced store rows. For a store
 * row whose image flag is "1", an ImagesTask1 downloads a thumbnail on a background thread through
 * LoadImageFromWebOperations, then puts it in that row's image view.
 */
package br.com.miverio.app54on;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.DecimalFormat;

// cirar constructor para carregar as views na lista

public class EcomBuyBoxProdutoOpcao1_Adapter extends ArrayAdapter<String> {

	Drawable drawable;
	String statusImagem;
	float valortemp;
	private String URL_WS;
	private final Context context;
	private final String[] pNome;
	private final String[] pPreco;
	private final String[] pId;
	private final String[] pCodigo;
	private final String[] pImagem;
	
	String urlimg;
	ImageView imageView;
	String imagem = "";
	
	private String page;
	private ProgressDialog pd;

	public EcomBuyBoxProdutoOpcao1_Adapter(Context context, String[] aNome,
			String[] aPreco, String[] aId, String[] aCodigo, String[] aImagem) {

		// ArrayAdapter's item count comes from aNome, so every other array needs at least that
		// many entries.
		super(context, R.layout.list_ecom_produto_opcao1, aNome);
		this.context = context;
		this.pNome = aNome;
		this.pPreco = aPreco;
		this.pId = aId;
		this.pCodigo = aCodigo;
		this.pImagem = aImagem;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused, so each row starts
		// from the layout's defaults.
		View rowView = inflater.inflate(R.layout.list_ecom_produto_opcao1,
				parent, false);

		TextView txtLabel = (TextView) rowView.findViewById(R.id.label);
		TextView txtPreco = (TextView) rowView.findViewById(R.id.preco);
		imageView = (ImageView) rowView.findViewById(R.id.logo);
		// imagem
		urlimg = "http://www.catalogo.example/imagens/lojas/thumbs/";
		// The thumbnail name is built from the row id for every position. For example, id 42 gives
		// "ps42_1.jpg" appended to the thumbs base.
		imagem = (urlimg + "ps" + pId[position] + "_1" + ".jpg");
		Log.d("WSX", "adapter: " + imagem	);
		// "0.00" always keeps two decimals, so 19.9 is shown as 19.90, using the default locale's
		// decimal separator.
		DecimalFormat format = new DecimalFormat("0.00");
		// --------------------------ListOpcao0----------Voltar
		if (position == 0) {
			rowView.setBackgroundResource(R.drawable.celulaopcaovoltar);
			imageView.setImageResource(R.drawable.arrowpreviousred);
			// The arrow is forced to 80 by 80 pixels, and requestLayout makes the new size take
			// effect.
			imageView.getLayoutParams().height = 80;
			imageView.getLayoutParams().width = 80;
			imageView.setVisibility(View.VISIBLE);
			imageView.requestLayout();
			txtLabel.setText("");
			txtPreco.setText("");
		}
		// ----------------------------ListOpcao0---------Title
		else if (pNome[position].startsWith("Escolha sua preferência")) {
			rowView.setBackgroundResource(R.drawable.celulalegenda);
			txtLabel.setText(Html.fromHtml("<b>" + pNome[position] + "</b>"));
			txtPreco.setText("");
		}
		// --------------------------------ListOpcao0------Vazia
		else if (pNome[position].equals("  ")) {
			// A name of exactly two spaces marks a spacer row with no text.
			rowView.setBackgroundResource(R.drawable.celulavazia);
			txtLabel.setText("");
			txtPreco.setText("");

		}
		// ---------------------------------ListOpcao0-------Lojas
		else if (pNome[position].equals("") || pNome[position].equals("  ")) {
			// NO ACTION
		} else if (position > 1) {
			// Only rows from index 2 on are styled as stores. A row at index 1 that matches no
			// earlier branch keeps the bare layout.
			rowView.setBackgroundResource(R.drawable.celulapadrao);
			if (pImagem[position].equals("1")) {
				Log.d("WSXERRO ", "tem imagem");
				// The current row's view is handed to the task because the imageView field is
				// replaced on the next getView call.
				new ImagesTask1(imageView).execute(imagem);
			}
			else {
				Log.d("WSXERRO ", "NAO tem imagem");
			}
			// nome
			txtLabel.setText(pNome[position]);
			// preco
			valortemp = Float.valueOf(pPreco[position]).floatValue();
			// A price of 0 shows no text. A non-numeric price string makes Float.valueOf throw
			// NumberFormatException.
			if (valortemp == 0) {
				txtPreco.setText("");
			} else {
				valortemp = Float.valueOf(pPreco[position]);
				// coloca ponto decimal
				txtPreco.setText(Html.fromHtml("<font color=#008000>"
						+ format.format(valortemp) + "</font>"));
			}
		}
		System.out.println(pNome[position]);
		return rowView;
	}

	// carrega a imagem da URL; null se falhar
	private Drawable LoadImageFromWebOperations(String url) {
		try {
			// Any failure, such as a bad URL, a network error or content that is not a stream, is
			// caught below and gives null.
			InputStream is = (InputStream) new URL(url).getContent();
			Drawable d = Drawable.createFromStream(is, "src name");
			return d;
		} catch (Exception e) {
			System.out.println("Exc=" + e);
			return null;
		}
	}

	public class ImagesTask1 extends AsyncTask<String, Void, Drawable> {

		/**
		 * A weak reference lets a row view that is gone be collected while its download is still
		 * running.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public ImagesTask1(ImageView myImageView) {
			imageViewReference = new WeakReference<ImageView>(myImageView);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... params) {
			Log.d("WSX 1", imagem);

			// This runs off the UI thread. statusImagem is an adapter field shared by all tasks
			// and is used only for logging.
			Drawable drawable = LoadImageFromWebOperations(params[0]);
			try {
				if (drawable != null) {
					statusImagem = "exist";
				} else {
					statusImagem = "not";
				}
				Log.d("WSX", statusImagem);
			} catch (Exception e) {
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable myDrawable) {
			Log.d("WSX 2", statusImagem);
			ImageView imageViewTemp = imageViewReference.get();
			// If the view was collected before the download ended, the result is dropped.
			if (imageViewTemp == null) {
				return;
			}

			// A null drawable means the download failed.
			if (myDrawable == null) {
				// On a failed download the row shows the fotobco placeholder.
				imageViewTemp.setImageResource(R.drawable.fotobco);
			} else {
				imageViewTemp.setImageDrawable(myDrawable);
				imageViewTemp.setVisibility(View.VISIBLE);
				imageViewTemp.requestLayout();
			}
		}
	}
}
