/*
 * Builds the rows of a product catalogue topped by a shopping-basket row, from ten parallel arrays
 * indexed by position. getView styles position 0 as the basket summary and position 1 as an info
 * row, then sorts rows into categories, spacers or products from the values in pCat and
 * pPromoNome. Highlighted product rows with pImagem "1" start an ImagesTask1. The task downloads
 * the pPromoArquivo URL on a background thread and sets the result into that row's logo on the UI
 * thread. Img1 runs the same download helper synchronously to record whether the image at
 * imagempromo loads.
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

public class AdapterEcomProdutos extends ArrayAdapter<String> {
    private final Context context;
    String PromoNometemp;
    private final String[] pPromoNome;
    private final String[] pPromoArquivo;
    private final String[] pPreco;
    private final String[] pDescricao;
    private final String[] pId;
    private final String[] pDestaque;
    private final String[] pCat;
    private final String[] pPrecoCalculado;
    private final String[] pCodigo;
    private final String[] pImagem;

    /**
     * imagempromo is the URL that Img1 checks, and fotopromo holds its SIM or NÃO result.
     */
    String imagempromo;
    String fotopromo;

    String imagem = "";

    private ProgressDialog pd;
    /**
     * imagemexiste and the drawable field below are written by every ImagesTask1 in doInBackground
     * and read in onPostExecute.
     */
    String urlimg, imagemexiste;
    ImageView imageView;
    Drawable drawable;

    private String URL_WS;
    private String page;


    public AdapterEcomProdutos(Context context, String[] pPromoNome, String[] pPromoArquivo, String[] pPreco, String[] pDescricao,
                               String[] pDestaque, String[] pCat, String[] pId, String[] pPrecoCalculado, String[] pCodigo, String[] pImagem
    ) {
        // pPromoNome sets the row count. Every other array needs an entry for each of its
        // positions, non-null wherever getView calls equals on it.
        super(context, R.layout.list_ecom_produtos, pPromoNome);
        this.context = context;
        this.pPromoArquivo = pPromoArquivo;
        this.pPromoNome = pPromoNome;
        this.pPreco = pPreco;
        this.pDescricao = pDescricao;
        this.pId = pId;
        this.pDestaque = pDestaque;
        this.pCat = pCat;
        this.pPrecoCalculado = pPrecoCalculado;
        this.pCodigo = pCodigo;
        this.pImagem = pImagem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_ecom_produtos, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        TextView txtPreco = (TextView) rowView.findViewById(R.id.preco);
        ImageView logoImageView = (ImageView) rowView.findViewById(R.id.logo);

        // Tratamento Cesta Vazia
        if (position == 0) {
            // An exact "(Cesta Vazia)" name shows the empty-basket icon at 60x60. Any other name
            // in row 0 is shown in red on a blueish background with the basket icon.
            if (pPromoNome[position].equals("(Cesta Vazia)")) {
                PromoNometemp = "<font color=#FF0000>(Cesta Vazia)</font>";
                textView.setTextSize(16);
                textView.setText(Html.fromHtml(PromoNometemp));
                txtPreco.setText("");
                logoImageView.getLayoutParams().height = 60;
                logoImageView.getLayoutParams().width = 60;
                logoImageView.setImageResource(R.drawable.ecomcarrinhovaziopeq);
                logoImageView.requestLayout();
            } else if ((!pPromoNome[0].equals("(Cesta Vazia)"))) {
                PromoNometemp = "<font color=#FF0000>"+pPromoNome[0]+"</font>";
                textView.setTextSize(16);
                textView.setText(Html.fromHtml(PromoNometemp));
                txtPreco.setText("");
                logoImageView.getLayoutParams().height = 60;
                logoImageView.getLayoutParams().width = 60;
                rowView.setBackgroundResource(R.color.blueish);
                logoImageView.setImageResource(R.drawable.ecomcestapeq);
                logoImageView.requestLayout();


            }
        }

        // This if is not chained to the position 0 block, so row 0 also runs the checks below, and
        // a pCat[0] and pPromoNome[0] pair that matches one of them replaces the basket text and
        // icon. Row 1 itself shows an empty label and [+ Info] in the price column beside a
        // 100x100 transparent image.
        if (position == 1) {            // Linha de informações
            PromoNometemp = "";
            textView.setTextSize(16);
            textView.setText(Html.fromHtml(PromoNometemp));
            txtPreco.setTextSize(16);
            txtPreco.setText(Html.fromHtml("<font color=#607a9e>[+ Info]</font>"));
            logoImageView.getLayoutParams().height = 100;
            logoImageView.getLayoutParams().width = 100;
            logoImageView.setImageResource(R.drawable.transparent);
            logoImageView.requestLayout();


            // Tratamento para Categorias de Produtos
        } else if ((!pCat[position].equals("")) && (pPromoNome[position].equals(""))) {
            // Category rows have a non-empty pCat and an empty pPromoNome, and the assignment
            // inside the call also keeps the markup in PromoNometemp. For example, pCat "Bebidas"
            // shows a bold red Bebidas with a 25x30 category icon.
            textView.setText(Html.fromHtml(PromoNometemp = "<font color=#FF0000><b>" + pCat[position] + "</b></font>"));
            txtPreco.setText(""); // Categoria
            logoImageView.getLayoutParams().height = 30;
            logoImageView.getLayoutParams().width = 25;
            logoImageView.setImageResource(R.drawable.ecomcaticon);
            logoImageView.requestLayout();
        } else if ((pCat[position].equals("  ")) && (pPromoNome[position].equals("  "))) {
            textView.setText(""); // inicio
            txtPreco.setText("");
            logoImageView.setImageResource(R.drawable.transparent);
            logoImageView.getLayoutParams().height = 1;
            logoImageView.getLayoutParams().width = 1;
            logoImageView.requestLayout();

        } else if ((!pCat[position].equals("")) && (!pCat[position].equals("  ")) && (!pPromoNome[position].equals("")) && (!pPromoNome[position].equals("  "))) {
            // Products need pCat and pPromoNome both non-empty and not two spaces. A row with an
            // empty pCat and a name, for example, matches no branch and keeps the layout's
            // defaults.
            PromoNometemp = pPromoNome[position];

            // With an empty description only the name is shown; otherwise the description follows
            // on a new line in small coloured text.
            if (pDescricao[position].equals("")) {
                textView.setText(Html.fromHtml(PromoNometemp));
            }else{

                textView.setText(Html.fromHtml(PromoNometemp+"<br><small><font color=#4C5C08>  "+pDescricao[position]+"</font></small>"));
            }

            // pPrecoCalculado "unico" marks a single price that is shown as is. Any other value
            // puts "A partir de" above the price, so "R$ 9,90" becomes A partir de over R$ 9,90.
            if (pPrecoCalculado[position].equals("unico")) {
                txtPreco.setText(Html.fromHtml("<font color=#008000>" + pPreco[position] + "</font>"));
            } else {
                txtPreco.setText(Html.fromHtml("<small><font color=#778899>A partir de</small></font><br><font color=#008000>" + pPreco[position] + "</font>"));
            }

            // Only the exact string "False" hides the logo; any other pDestaque value, including
            // "false", goes on to the image check.
            if (pDestaque[position].equals("False")) {
                logoImageView.setImageResource(R.drawable.transparent);
                logoImageView.getLayoutParams().height = 1;
                logoImageView.getLayoutParams().width = 1;
                logoImageView.requestLayout();
            } else {
                // imagem holds the URL of the most recent highlighted row; the task gets its own
                // copy as the execute argument.
                imagem = pPromoArquivo[position];
                Log.d("WSX 0",imagem);
                // Without pImagem "1" no download starts, and the logo keeps the layout's image
                // and size.
                if (pImagem[position].equals("1")) {
                    Log.d("WSXERRO ","tem imagem");
                    // Each download gets its own task but writes the shared drawable and imagemexiste
                    // fields, so concurrent tasks can overwrite each other's results.
                    new ImagesTask1(logoImageView).execute(imagem);
                }else{
                    Log.d("WSXERRO ","NAO tem imagem");
                }
            }
        }
        String s = pPromoNome[position];
        System.out.println(s);
        return rowView;
    }






    // Verifica se a imagem da promoção pode ser carregada
    public void Img1() {
        // Runs the download on the calling thread and blocks until it ends, so it belongs off the
        // UI thread. fotopromo ends as SIM only when a Drawable came back.
        Drawable drawable = LoadImageFromWebOperations(imagempromo);

        try {
            if (!(drawable == null)) {
                fotopromo = "SIM";
            } else {
                fotopromo = "NÃO";
            }
        } catch (Exception e) {
            if (drawable == null) {
                fotopromo = "NÃO";
            }
        } finally {
            if (drawable == null) {
                fotopromo = "NÃO";
            }
        }
    }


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
     * Each task is bound to one row's ImageView when constructed and downloads the single URL
     * passed to execute.
     */
    public class ImagesTask1 extends AsyncTask<String, Void, Drawable> {

        private final WeakReference<ImageView> imageViewReference;

        public ImagesTask1(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(String... urls) {
            // This is done in a background thread

            Log.d("WSX 1",imagem);

            // urls[0] is the pPromoArquivo value passed from getView. The result is stored in the
            // outer drawable field and also returned, so onPostExecute receives it as its
            // parameter.
            drawable = LoadImageFromWebOperations(urls[0]);

            try {

                if (drawable != null) {
                    imagemexiste = "exist";
                } else {
                    imagemexiste = "not";
                }

                Log.d("WSX",imagemexiste);

            } catch (Exception e) {
            }

            return drawable;
        }

        // Once complete, set the downloaded image or the placeholder.
        @Override
        protected void onPostExecute(Drawable drawable) {

            // imagemexiste is a field shared by all tasks, so it may reflect a different download than this
            // one.
            Log.d("WSX 2",imagemexiste);

            // The row may have been discarded and collected during the download, and then nothing
            // is updated.
            ImageView imageView = imageViewReference.get();
            if (imageView == null) {
                return;
            }


            // The choice uses the shared imagemexiste field. A "not" sets the fotobco placeholder
            // at the current logo size.
            if (imagemexiste.equals("not")) {
                imageView.setImageResource(R.drawable.fotobco);

            } else {
                // The drawable parameter shadows the outer field, so this sets the image that this
                // task's doInBackground returned, then enlarges the logo to 200 wide by 150 high.
                imageView.setImageDrawable(drawable);
                imageView.getLayoutParams().height = 150;
                imageView.getLayoutParams().width = 200;
                imageView.requestLayout();
            }


        }


    }


}
