/*
 * Renders a list of strings as menu rows, picking each row's icon, size and text colour from the
 * string itself. Entries starting with an underscore lose it for display, fixed labels get fixed
 * icons, long entries get a tip icon, and the marker | turns a row into a promotion built from the
 * three parallel arrays at the same index. Promotion thumbnails load through ImagesTask1 on a
 * background thread, which holds the row's ImageView weakly and fills it when the download
 * finishes.
 */
package br.com.miverio.app54on;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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

public class MeuLoginAdapter extends ArrayAdapter<String> {

    private final Context context;
    /**
     * PromoArquivo, PromoNome and PromoAtividade are indexed by the same position as values, so
     * they must reach every position where values holds the | marker.
     */
    private final String[] values, PromoArquivo, PromoNome, PromoAtividade;
    private ProgressDialog progressDialog;
    /**
     * Adapter-wide scratch fields shared by every row and task; imagempromo holds the last
     * promotion URL built in getView, which is what Img1 reads.
     */
    String PromoNometemp,  imagempromo,imagemexiste,  fotopromo, urlimgthumbs = "";
    Drawable drawable;
    private String URL_WS, page;

    public MeuLoginAdapter(Context context, String[] values, String[] PromoArquivo, String[] PromoNome, String[] PromoAtividade) {
        super(context, R.layout.list_categorias, values);
        this.context = context;
        this.values = values;
        this.PromoArquivo = PromoArquivo;
        this.PromoNome = PromoNome;
        this.PromoAtividade = PromoAtividade;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.list_categorias, parent, false);


        TextView textView = (TextView) rowView.findViewById(R.id.label);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);

        // Only the displayed text drops the underscore, e.g. _Lojas shows as Lojas; the icon
        // checks below use the original value, so _Voltar does not get the Voltar icon.
        if (values[position].substring(0,1).equals("_")) {

            String categorialista = values[position];

            categorialista = categorialista.substring(1,categorialista.length());

            textView.setText(categorialista);

        }else{

            textView.setText(values[position]);

        }

        String recuoarvoreitem = values[position];

        System.out.println(recuoarvoreitem);

        // Checks run in order and the first match wins: exact labels, then the LOGOFF prefix, then
        // length over 20, then the | marker, so a 21-character entry that is not a fixed label
        // always gets the tip icon.
        if (recuoarvoreitem.equals("Voltar")){

            // Sizes are set in raw pixels through the layout params, so they do not scale with
            // screen density.
            imageView.getLayoutParams().height = 35;
            imageView.getLayoutParams().width = 35;
            imageView.requestLayout();

            imageView.setImageResource(R.drawable.voltar);

            textView.setTextColor(Color.BLACK);

        }else if (recuoarvoreitem.equals("Loja Virtual")){

            imageView.getLayoutParams().height = 75;
            imageView.getLayoutParams().width = 75;
            imageView.requestLayout();

            imageView.setImageResource(R.drawable.ico_loja_virtual);

            textView.setTextColor(Color.RED);

        }else if (recuoarvoreitem.equals("Trocar Login")){

            imageView.getLayoutParams().height = 80;
            imageView.getLayoutParams().width = 100;
            imageView.requestLayout();

            imageView.setImageResource(R.drawable.loginmulti);

            textView.setTextColor(Color.BLACK);

        } else if (recuoarvoreitem.startsWith("LOGOFF")){

            imageView.getLayoutParams().height = 35;
            imageView.getLayoutParams().width = 35;
            imageView.requestLayout();

            imageView.setImageResource(R.drawable.ico_login);

        }else if(recuoarvoreitem.length() > 20){

            imageView.getLayoutParams().height = 100;
            imageView.getLayoutParams().width = 100;

            textView.setTextColor(Color.GRAY);

            imageView.requestLayout();

            imageView.setImageResource(R.drawable.dica);

        }else if(recuoarvoreitem.equals("|")){

            // The thumbnail file name comes from PromoArquivo at this row's position, and the row
            // text becomes HTML combining the name, the activity and a fixed see-more label.
            imagempromo = "http://www.imagens.example/imagens/fotos/thumbs/"+ PromoArquivo[position];

            PromoNometemp = "<font color=#4C5C08><b>"+PromoNome[position]+"</b></font>";


            textView.setText(Html.fromHtml(PromoNometemp +
                            "<br><small>"+PromoAtividade[position]+"</small>"+
                            "<br><font color=#0303ff>  [ Veja + ] </font>"));

            // Starts a new task on each bind; if the view has been collected before the download
            // ends, onPostExecute skips it.
            new ImagesTask1(imageView).execute(imagempromo);

        }else {

            imageView.setImageResource(R.drawable.transparent);

        }

        return rowView;

    }

//    **************************************************************************************************************************

    private Drawable LoadImageFromWebOperations(String url) {

        try {

            // Blocks on the network, so it must run off the UI thread; any failure, such as a bad
            // URL or undecodable data, yields null instead of an exception.
            InputStream is = (InputStream) new URL(url).getContent();

            Drawable d = Drawable.createFromStream(is, "src name");

            return d;

        } catch (Exception e) {

            System.out.println("Exc="+e);

            return null;

        }

    }

//   **************************************************************************************************************************

    public void Img1 () {

        // Downloads on whatever thread calls it and keeps only whether it worked, as SIM or NÃO in
        // fotopromo; the image itself is discarded.
        Drawable drawable = LoadImageFromWebOperations(imagempromo);

        try {



            if (drawable != null){

                fotopromo = "SIM";

            }

        } catch (Exception e) {

        } finally {

            if (drawable == null) {

                fotopromo = "NÃO";

            }

        }

    }

//   **************************************************************************************************************************

    public class ImagesTask1 extends AsyncTask<String, Void, Drawable> {

        /**
         * Weak so that a pending download does not keep a discarded row view alive.
         */
        private final WeakReference<ImageView> imageViewReference;

        public ImagesTask1(ImageView imageView) {

            imageViewReference = new WeakReference<ImageView>(imageView);

        }

        @Override

        protected void onPreExecute() {

            super.onPreExecute();

        }

        /**
         * The result is a task local, returned to onPostExecute, which decides between
         * placeholder and image by it.
         */
        protected Drawable doInBackground(String... params) {

            Log.d("WSX 1", params[0]);

            Drawable drawable = LoadImageFromWebOperations(params[0]);

            try {

                if (drawable != null) {

                    // imagemexiste is shared by all tasks and only logged, so with several rows
                    // loading, onPostExecute may log another task's value.
                    imagemexiste = "exist";

                } else {

                    imagemexiste = "not";

                }

                Log.d("WSX" , imagemexiste);

            } catch (Exception e) {

            } finally {



            }

            return drawable;

        }

        @Override

        protected void onPostExecute(Drawable result) {

            Log.d("WSX 2" , imagemexiste);

            ImageView imageView = imageViewReference.get();
            if (imageView == null) {
                return;
            }

            // A failed download shows the fotobco placeholder at the layout's size, while a loaded
            // image enlarges the view to 200 by 150 pixels.
            if (result == null) {

                imageView.setImageResource(R.drawable.fotobco);

            } else {

                imageView.setImageDrawable(result);

                imageView.getLayoutParams().height = 150;
                imageView.getLayoutParams().width = 200;

                imageView.requestLayout();

            }

        }

    }

}
