/*
 * Shows one store's details, chosen by the lojaid extra, by fetching them as JSON from a server
 * whose base URL comes from the local SQLite config table. onCreate reads that URL and the tab
 * class, then starts TaskJson. The task's background step calls JSONFile, which fetches the page
 * through GetHttp and copies the store fields and payment rows into activity fields and parallel
 * arrays. Back on the UI thread, the task either shows an alert or, when ret_info is SUCCESS,
 * calls MontaPagina. MontaPagina fills the text views and, if payments are enabled, lets
 * FormasPagto append category headers and logo buttons.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomLojaInfo extends Activity {
    ImageButton buttonVoltarPadrao;

    Cursor cursor;
    Cursor cursortemp;
    ProgressBar progressbar;
    Drawable drawable;

    String msgerrodebug;

    String URL_WS;

    /**
     * Store id from the launching intent; it is 0 when the extra is absent, and it is sent as is
     * in the request URL.
     */
    int lojaid;
    /**
     * Set from the JSON; FormasPagto runs only when this is "1", so the default "0" leaves the
     * payment section empty.
     */
    String formapagto="0";
    String ret_info;
    /**
     * Error flag: JSONFile sets it to "SIM" on any exception, and TaskJson resets it to empty
     * before each fetch.
     */
    String erroconexao ="";
    /**
     * Tab class read from the temporaria table; it stays null if that read fails, and it is copied
     * into every pClasse entry.
     */
    String classe;
    String logoimage="";
    String nomebanco= "MiveRio";
    String statusImagem;
    String Linhatemp;
    int autonum;
    // definições para tratamento de tabela config
    SQLiteDatabase bancodados=null;

    int maxregativ;

    int pmaxreg = 100;
    /**
     * Server base URL from the config table; if that read fails it stays empty, and the request
     * URL is then only the service path.
     */
    String conexdb = "";

    //--------------------------
    protected TextView Texto;
    String lojanome;
    String lojafone;
    String lojaendereco;
    String lojadados;


    int margem_telentrega;
    int prazo_telentrega;
    String telentrega;
    Float tx_telentrega;
    //--------------------------
    private String page;

    // variaveis do JSON
    String[] pNome = new String[pmaxreg];
    /**
     * Parallel to pNome, pCat and pClasse: index i describes the i-th payment row, and only the
     * first contador entries hold parsed data.
     */
    String[] pCodigo = new String[pmaxreg];
    String[] pCat= new String[pmaxreg];
    String[] pClasse= new String[pmaxreg];

    String pxNome;
    String pxCodigo;
    String pxCat;
    //---------------

    int contador =0;

    /**
     * Category of the last header written by FormasPagto; it starts empty, so a first row with a
     * non-empty category gets a header.
     */
    String cattemp="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ecomlojainfo);

        android.util.Log.e("WSX","********************* ECOMLOJAINFO **********************");

        Intent intent = getIntent();

        lojaid = intent.getIntExtra("lojaid",0);



        android.util.Log.d("WSX", "Origem: " + " (extra)");
        android.util.Log.d("WSX", "recheck_frete:  desnecessária");

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // BUSCA CONEXDB
        try {
            // Reads the base URL from the first config row; an empty table makes getString throw,
            // which is caught and leaves conexdb empty.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }catch (Exception e) {
            android.util.Log.d("WSX", "Erro ao buscar CONEXDB");
        }finally {
            bancodados.close();
        }

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // When the debug resource is On, the title shows the class name instead of the user-facing
        // text.
        if (msgerrodebug.equals("On")) {
            setTitle("EcomLojaInfo");
        } else {
            setTitle("Dados da Loja");
        }

        //----------------------------------------------------------------------------------------------------------------------------------------------------------------

        // Busca classe da aba

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Only the first temporaria row is read; on any failure the error is ignored and
            // classe stays null.
            cursortemp = bancodados.rawQuery("select * from temporaria", null);
            cursortemp.moveToFirst();
            classe = cursortemp.getString(cursortemp.getColumnIndex("classe"));

            android.util.Log.d("WSX", "CLASSE: "+classe);
        }catch (Exception e) {
        }finally {
            bancodados.close();
        }


        //---------------------------------------------------------------------------------------------------------------------------------------------------------------
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);


        // The header back button and the system back key both go through Voltar, which only
        // finishes the activity.
        buttonVoltarPadrao.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                Voltar();
            }
        });

        // The fetch runs asynchronously, so onCreate returns before any store data is shown.
        TaskJson niceTask = new TaskJson();
        niceTask.execute();
    }
    //----------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        Voltar();
    }

    private void Voltar() {
        android.util.Log.d("WSX", "Finish");
        finish();

    }

    /**
     * Walks the first contador payment rows in order and appends to LinearAdd a header each time a
     * row's category differs from the previous one, then one logo button per row. Rows must arrive
     * grouped by cat to get one header per category: categories A, A, B give headers A and B,
     * while A, B, A give three.
     */
    public void FormasPagto(){

        Texto = (TextView) findViewById(R.id.LojaPagto);
        Texto.setText("Formas de Pagamento:");
        android.util.Log.d("WSX", "FORMA PAGTO: contador : " + contador);
        for(int i=0;i<contador;i++)
        {
            // Compares the row's tab class with the last category seen; on a match the row adds
            // nothing and only pxCat is updated.
            if (pClasse[i].equals(cattemp)) {
                pxNome = "";
                pxCodigo = "";
                pxCat = pCat[i];
            } else {
                android.util.Log.d("WSX", "codigo "+pCodigo[i]);
                pxNome = pNome[i];
                pxCodigo = pCodigo[i];
                pxCat = pCat[i];
                // CriaTexto reads Linhatemp from the field, so the field must be set first.
                if (!pxCat.equals(cattemp)) {
                    Linhatemp = pxCat;
                    CriaTexto();
                }
                cattemp = pxCat;
                // Online payment uses a fixed drawable; other rows map codigo to a drawable name,
                // e.g. codigo 7 gives cfp7.
                if (pxNome.equals("PAGAMENTO ONLINE")){
                    logoimage = "pagtoonline";
                }else {
                    logoimage = "cfp"+pxCodigo;
                }
                CriaImagemBotaoTemp();

            }
        }

    }

    /**
     * Runs on the UI thread after a successful fetch and copies the fields JSONFile filled into
     * the text views; dados is rendered as HTML, the rest as plain text.
     */
    public void MontaPagina(){

        Texto = (TextView) findViewById(R.id.LojaNome);
        Texto.setText(lojanome);

        Texto = (TextView) findViewById(R.id.LojaId);
        String ctLojaId = "Id: " + Integer.toString(lojaid);
        Texto.setText(ctLojaId);

        Texto = (TextView) findViewById(R.id.LojaFone);
        Texto.setText(lojafone);

        Texto = (TextView) findViewById(R.id.LojaEndereco);
        Texto.setText(lojaendereco);

        Texto = (TextView) findViewById(R.id.LojaDados);
        Texto.setText(Html.fromHtml(lojadados));


        if (formapagto.equals("1")){
            FormasPagto();
        }

    }

    //-----------------
    private void JSONFile(String fileurl) {
        // Runs on the background thread. It reads the store fields from the first element of
        // retorno and one payment row from every element, the first included. Each element is read
        // as a string and parsed again, so it may be a nested object or a JSON-encoded string. Any
        // exception, such as a missing key or an empty page from a failed request, sets
        // erroconexao to SIM and stops parsing at that point.
        try {
            // Montando JSON
            GetHttp gethttp = new GetHttp(fileurl);
            page = gethttp.page;
            JSONTokener jsontokener = new JSONTokener(page);
            JSONObject jsonobj = (JSONObject) jsontokener.nextValue();
            JSONArray retorno = jsonobj.getJSONArray("retorno");

            JSONObject jsonobjforms = (JSONObject) new JSONTokener(retorno.getString(0)).nextValue();

            // Arrays get two slots beyond maxregativ, e.g. 5 gives length 7; retorno must not be
            // longer than that, or the store below throws and is reported as an error.
            maxregativ = (Integer.valueOf(jsonobjforms.getString("maxregativ")) + 2);

            formapagto = jsonobjforms.getString("formapagto");

            ret_info = jsonobjforms.getString("ret_info");

            lojanome = jsonobjforms.getString("nome");
            lojafone = jsonobjforms.getString("fone");
            lojaendereco = jsonobjforms.getString("endereco");
            lojadados = jsonobjforms.getString("dados");


            pNome = new String[maxregativ];
            pCodigo = new String[maxregativ];
            pCat = new String[maxregativ];
            pClasse = new String[maxregativ];
            // Pre-fills from contador, which is 0 on the first call, so unfilled slots hold two
            // spaces rather than null.
            for (int i = contador; i < maxregativ; i++) {

                pNome[i] = "  ";
                pCodigo[i] = "  ";
                pCat[i] = "  ";
                pClasse[i] = "  ";
            }

            // contador advances once per element, and FormasPagto later reads exactly that many
            // rows.
            for (int i = 0; i < retorno.length(); i++) {
                JSONObject unidforms = (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();

                pNome[contador] = unidforms.getString("comodidade");
                android.util.Log.d("WSX", "Forma Pagto: " + pNome[contador]);
                pCodigo[contador] = unidforms.getString("codigo");
                pCat[contador] = unidforms.getString("cat");
                pClasse[contador] = classe;
                contador++;

            }
            android.util.Log.d("WSX", "Contador: "+contador);
            android.util.Log.d("WS", "Sincronizado com sucesso" );
        } catch (Exception e) {
            erroconexao="SIM";
            android.util.Log.e("WSX", "ERRO json " + e.toString());

        }

    }

    /**
     * Downloads the URL's content and decodes it into a Drawable, returning null on any exception;
     * this is network I/O, so it belongs on a background thread.
     */
    private Drawable LoadImageFromWebOperations(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            return Drawable.createFromStream(is, "src name");
        } catch (Exception e) {
            System.out.println("Exc=" + e);
            return null;
        }
    }

    /**
     * Appends one row to LinearAdd holding a transparent, full-width ImageButton, 50dp tall, that
     * shows the drawable named by logoimage; on an error the row is skipped and the error is
     * logged.
     */
    public void CriaImagemBotaoTemp() {

        try {

            final LinearLayout layout;
            layout=(LinearLayout)findViewById(R.id.LinearAdd);
            layout.setOrientation(LinearLayout.VERTICAL);

            //cria linha de layout
            LinearLayout ln=new LinearLayout(this);
            ln.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //-----------------------------------------------------------------
            ImageButton imageButtonTemp = new ImageButton(this);
            imageButtonTemp.setBackgroundColor(Color.TRANSPARENT);
            float scale = getResources().getDisplayMetrics().density;
            // Converts 50dp to pixels with rounding: at density 1.33, 50 gives 66.5, plus 0.5
            // gives 67.0, which truncates to 67.
            int dpAsPixels = (int) (50 * scale + 0.5f);

            imageButtonTemp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dpAsPixels));
            imageButtonTemp.setScaleType(ImageView.ScaleType.FIT_START);

            // getIdentifier returns 0 when no drawable has that name.
            imageButtonTemp.setImageResource(getApplicationContext().getResources().getIdentifier(logoimage, "drawable", getApplicationContext().getPackageName()));
            // Ids count up 1, 2, 3 across calls because autonum is a field.
            imageButtonTemp.setId(0+ ++autonum);
            ln.addView(imageButtonTemp);
            android.util.Log.d("WS Imagem:", autonum + "");
            //-----------------------------------------------------------------------

            //adiciona linha ao layout
            layout.addView(ln);

        } catch (Exception e) {
            android.util.Log.d("WS ", e.toString());
        }

    }

    /**
     * Appends a TextView with Linhatemp, parsed as HTML in black, to LinearAdd.
     */
    public void CriaTexto() {

        try {

            final LinearLayout layout;
            layout=(LinearLayout)findViewById(R.id.LinearAdd);

            final TextView Texto = new TextView(this);

            Texto.setText(Html.fromHtml("<font color=#000000>" + Linhatemp + "</font>"));
            layout.addView(Texto);

        } catch (Exception e) {
            android.util.Log.d("WS ", e.toString());
        }

    }


    /**
     * onPreExecute and onPostExecute run on the UI thread around the JSONFile call, which runs in
     * the background.
     */
    private class TaskJson extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {

            // Cleared before each run so that values from a previous run cannot decide this run's
            // outcome.
            ret_info="";
            erroconexao ="";
            super.onPreExecute();
            // montando URL do servidor

            URL_WS = conexdb+"services/ecom/ret_ecom_marketfeed_loja_dados.php?lojaid=" + lojaid;


            // URL_WS joins the configured base URL, the service path and the store id; e.g. lojaid
            // 12 ends in ?lojaid=12.
            android.util.Log.d("WSX", URL_WS);

            progressbar.setVisibility(View.VISIBLE);


        }
        @Override
        protected Void doInBackground(Void... arg0) {

            JSONFile(URL_WS);
            return null;

        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Returns early when the activity is closing, so no dialog or view update targets a
            // finished activity.
            if (isFinishing()) return;

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            // An exception takes priority; otherwise only a SUCCESS status builds the page, and
            // any other status shows the same generic alert.
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Erro", "Houve um erro inesperado");
            } else {
                if (ret_info.equals("SUCCESS")) {
                    MontaPagina();
                } else {
                    MensagemAlerta("Erro", "Houve um erro inesperado");
                }

            }

        }




    }

    /**
     * Performs a blocking HTTP GET in its constructor and keeps the whole body in page, with each
     * line followed by the platform line separator. Errors are logged and swallowed, leaving page
     * empty, so callers find out about a failure only when they parse the result.
     */
    class GetHttp {
        public String page = "";
        public GetHttp(String fileurl) throws Exception {
            BufferedReader reader = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter("http.useragent", "android");
                HttpGet httpget = new HttpGet();
                httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
                httpget.setURI(new URI(fileurl));
                HttpResponse response = httpclient.execute(httpget);
                reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = reader.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                // Closes the reader on the failure path too; on success it was already closed, and
                // a second close of a BufferedReader has no effect.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Downloads an image URL in the background and puts the result into a weakly held ImageView: a
     * placeholder if the download fails, otherwise the image resized to 130x150dp.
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

        // Decode image in background.
        @Override
        protected Drawable doInBackground(String... params) {
            android.util.Log.d("WSX RECEBENDO ", params[0]);
            // drawable and statusImagem are activity fields, not task locals, so concurrent ImagesTask1
            // instances overwrite each other's values.
            drawable = LoadImageFromWebOperations(params[0]);

            try {
                // statusImagem records whether the download produced a drawable, and onPostExecute
                // branches on it rather than on its own argument.
                if (drawable != null) {
                    statusImagem = "exist";
                } else {
                    statusImagem = "not";
                }
                android.util.Log.d("WSX ", params[0] + " " + statusImagem);
            } catch (Exception e) {
            }
            return drawable;
        }

        // Once complete, see if ImageView is still around and set Drawable.
        @Override
        protected void onPostExecute(Drawable drawable) {


            android.util.Log.d("WSX 2", statusImagem);
            float scale = getResources().getDisplayMetrics().density;

            int original_width=130;
            // wDp is 130dp and becomes the width, while hDp is 150dp and becomes the height. At
            // density 2.0 the result is 260x300 px.
            int wDp = (int) (original_width * scale);
            int original_height=150;
            int hDp = (int) (original_height * scale);


            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();

                // On a failed download the view shows fotobco and its layout size is left
                // unchanged.
                if (statusImagem.equals("not")){
                    imageView.setImageResource(R.drawable.fotobco);
                    } else{
                    // Success
                    imageView.setImageDrawable(drawable);
                    imageView.getLayoutParams().height = hDp;
                    imageView.getLayoutParams().width = wDp;
                    // It's necessary to trigger layout for it to resize existing elements correctly.
                    imageView.requestLayout();
                }


            }

        }

    }

    //--------------------------------------------------------------------------------------

    //-------------------------------MENSAGEM DE ALERTA--------------------------------------
    public void MensagemAlerta (String Titulo,String Mensagem){
        // Shows a dialog in the EcomStyledDialog theme with the given message; its ok button only
        // dismisses it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialog.setMessage(Mensagem);
        dialog.setNeutralButton("ok", null);
        dialog.show();
    }
    //--------------------------------------------------------------------------------------



}
