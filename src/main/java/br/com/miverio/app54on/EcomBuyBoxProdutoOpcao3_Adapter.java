/*
 * Builds each row of a product-option list from parallel arrays that are read at the row position,
 * and picks one of several layouts from the position and the name text. Row 0 is a back-arrow
 * cell. Names that start with the choice prompt become a two-part heading. Other rows past
 * position 1 show the name, an optional description, the price and, when flagged, a thumbnail.
 * Thumbnails are fetched on a background task that writes into the row's image view only if that
 * view can still be reached.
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

/**
 * All six arrays are read at the same position, so each must be at least as long as pNome, whose
 * length sets the row count through the superclass.
 */
public class EcomBuyBoxProdutoOpcao3_Adapter  extends ArrayAdapter<String> {
    private final Context context;
    private final String[] pNome;
    private final String[] pPreco;
    private final String[] pId;
    private final String[] pDescricao;
    private final String[] pCodigo;
    private final String[] pImagem;
    private String URL_WS;
    private String page;
    private ProgressDialog pd;
    /**
     * Scratch values rewritten on every getView call rather than kept per row; statusImagem is
     * also written by the background image tasks.
     */
    int posOpcao;
    Drawable drawable;
    ImageView imageView;
    String statusImagem;
    float valortemp;
    String urlimg;
    String imagem = "";

    public EcomBuyBoxProdutoOpcao3_Adapter(Context context, String[] pNome, String[] pPreco, String[] pId,
                                           String[] pDescricao, String[] pCodigo, String[] pImagem) {
        super(context, R.layout.list_ecom_produto_opcao3, pNome);
        this.context = context;
        this.pId = pId;
        this.pNome = pNome;
        this.pPreco = pPreco;
        this.pCodigo = pCodigo;
        this.pImagem = pImagem;
        this.pDescricao = pDescricao;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        // A new row view is inflated on every call, and convertView is not reused.
        rowView = inflater.inflate(R.layout.list_ecom_produto_opcao3, parent, false);
        final TextView textTitulo = (TextView) rowView.findViewById(R.id.label);
        TextView textPreco = (TextView) rowView.findViewById(R.id.preco);

        final ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
     urlimg = "http://www.catalogo.example/imagens/lojas/thumbs/";
        // Thumbnail address is the thumbs folder plus ps, the row id and _1.jpg; for pId 42 it
        // ends in ps42_1.jpg.
        imagem = urlimg + "ps" + pId[position] + "_1.jpg";
        DecimalFormat f = new DecimalFormat("0.00");   //Arredonda duas casas decimais
        // Row 0 always renders as the back cell, whatever its name, with an 80x80 arrow and empty
        // text.
        if (position == 0) {
            rowView.setBackgroundResource(R.drawable.celulaopcaovoltar);
            imageView.setImageResource(R.drawable.arrowpreviousred);
            imageView.getLayoutParams().height = 80;
            imageView.getLayoutParams().width = 80;
            imageView.setVisibility(View.VISIBLE);
            imageView.requestLayout();
            textTitulo.setText("");
            textPreco.setText("");

        } else if (pNome[position].startsWith("Escolha sua preferência")) {
            // The name must contain Opção, or substring receives -1 and throws; for "Escolha sua
            // preferência Opção 2", Parte1 is "Escolha sua preferência " in bold and Parte2 is
            // "Opção 2" in large red.
            posOpcao = pNome[position].indexOf("Opção");
           String   p1= pNome[position];
            String Parte1 = p1.substring(0, posOpcao);
            String Parte2 =p1.substring(posOpcao);
            rowView.setBackgroundResource(R.drawable.celulalegenda);
            textTitulo.setText(Html.fromHtml("<b><smal>"+Parte1+"</b><br><font color=#FF0000><big>"+Parte2+"</font>"));
            textPreco.setText("");
        }

        else if (pNome[position].equals("  ")) {
            textTitulo.setText("");
            textPreco.setText("");
        }
        else if ((pNome[position].equals(""))||(pNome[position].equals("  "))) {
            //NAO EXIBE BRANCO
        } else if (position > 1) {
            // Only rows past position 1 get product content, so a plain name at position 1 leaves
            // the row blank; the price string must parse as a float.
            Log.d("WSX valor preco ", pPreco[position]);
            valortemp = Float.valueOf(pPreco[position]);

            if (pDescricao[position].equals("")) {
                textTitulo.setText(Html.fromHtml(pNome[position]));
            } else {
                textTitulo.setText(Html.fromHtml(pNome[position] + "<br><small><font color=#4C5C08>" + "  "
                        + pDescricao[position] + "</font></small>"));
            }
            // A zero price hides the price; otherwise it is shown with two decimals, so 12.5
            // becomes 12.50.
            if (valortemp == 0) {
                textPreco.setText("");
            } else {
                valortemp = Float.valueOf(pPreco[position]);
                textPreco.setText(Html.fromHtml("<font color=#008000>" + f.format(valortemp) + "</font>"));
            }
            // The download starts only when the flag is exactly "1".
            if (pImagem[position].equals("1")) {
                Log.d("WSXERRO ", "tem imagem");
                new ImagesTask1(imageView).execute(imagem);
            } else Log.d("WSXERRO ", "NAO tem imagem");
        }

        System.out.println(pNome[position]);

        return rowView;
    }

    /**
     * This is a blocking network read, so it is only called from doInBackground; any failure, such
     * as a bad address or undecodable data, yields null.
     */
    private Drawable LoadImageFromWebOperations(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        } catch (Exception e) {
            System.out.println("Exc=" + e);
            return null;
        }
    }

    /**
     * Holds the view weakly so a pending download does not keep the row alive; if the view has
     * been collected, onPostExecute drops the result.
     */
    public class ImagesTask1 extends AsyncTask<String, Void, Drawable> {
        private final WeakReference<ImageView> imageViewReference;

        public ImagesTask1(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(String... params) {

            Drawable drawable = LoadImageFromWebOperations(params[0]);

            try {
                if (drawable == null) {
                    // statusImagem is shared by all tasks of this adapter and only feeds the log
                    // in onPostExecute.
                    statusImagem = "not";
                } else {
                    statusImagem = "exist";
                }
            } catch (Exception ex) {

            }

            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            ImageView imageView = imageViewReference.get();
            if (imageView == null) {
                return;
            }
            // On success the thumbnail replaces the view contents at 100x100; on null the view
            // keeps what it had.
            if (drawable == null) {
                Log.d("WSX imagem nao existe ", statusImagem);
            } else {
                Log.d("WSX imagem Existe ", statusImagem);
                imageView.setImageDrawable(drawable);
                imageView.getLayoutParams().height = 100;
                imageView.getLayoutParams().width = 100;
                imageView.setVisibility(View.VISIBLE);
                imageView.requestLayout();
            }
        }
    }

} // fim classe
