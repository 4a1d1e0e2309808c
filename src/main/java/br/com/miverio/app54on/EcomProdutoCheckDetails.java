/*
 * Shows one store product's name, characteristics and description, fetched as JSON from a web
 * service whose base address is read from the local SQLite config table. onCreate reads that base
 * address and the intent extras, then starts loadPageTask: its pre-step builds the request URL on
 * the UI thread, JSONFile fetches and parses it on a background thread through GetHttp, and the
 * post-step either fills the views via MontaPagina or shows an alert that closes the screen. The
 * task's steps communicate only through the activity fields nome, descricao, caracteristicas,
 * ret_info and erroconexao.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomProdutoCheckDetails extends Activity {

    //UI
    protected TextView texto;
    Button button;
    ProgressBar progressbar;
    ImageButton buttonVoltarPadrao;

    String nome = "";
    String descricao = "" ;
    String caracteristicas = "";
    /**
     * Not read anywhere in this class.
     */
    String activity_origem = "EcomProdutoCheckDetails";

    Cursor cursor;

    //Parâmetros de entrada
    int lojaid;
    int item;
    int produtoid;

    String erro;

    //Parametros JSON
    private String page;
    String ret_info = "";
    private String URL_WS;
    String erroconexao = "";

    String msgerrodebug;

    String msgaviso;

    /**
     * Base address prefixed to every service path; stays empty if the config lookup fails, so the
     * request URL then holds only the relative service path.
     */
    String conexdb = "";
    String nomebanco = "MiveRio";

    SQLiteDatabase bancodados = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomprodutocheckdetails);

        Log.e("WSX ACTITIVY", "********************* EcomProdutoCheckDetails *********************");

        //Buscando o CONEXDB no SQLITE
        try {

            bancodados = openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE,null);
            // Only the first row of config is used; an empty table makes getString throw, which
            // the catch below only logs.
            cursor = bancodados.rawQuery("select conexdb from config",null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {

            Log.d("WSX","Erro ao buscar CONEXDB");

        } finally {
            bancodados.close();
        }

        // Missing extras default to 0, so without a produtoid the service is asked for id=0.
        lojaid = getIntent().getIntExtra("lojaid", 0);
        item = getIntent().getIntExtra("item", 0);
        produtoid = getIntent().getIntExtra("produtoid", 0);

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v) {
                finish();
            }
        } );

        //chamando a classe Assincrona
        new loadPageTask().execute();

    }

    /**
     * The pre-step and post-step run on the UI thread and doInBackground on a worker thread; they
     * share state through the activity fields.
     */
    public class loadPageTask extends AsyncTask <String, Void,  Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);

            // Reset so a previous run's outcome cannot leak into this one.
            ret_info = "";
            erroconexao = "";

            // With produtoid 42 the URL ends in "ret_produto_check_details.php?id=42", appended
            // directly to conexdb, which must end with a slash.
            URL_WS = conexdb + "services/ecom/ret_produto_check_details.php?id=" + produtoid;

            Log.d("WSX","URL_WS " + URL_WS);
        }

        @Override
        protected Void doInBackground(String... params) {

            JSONFile(URL_WS);

            return null;
        }

        @Override
        protected  void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skips touching views and showing dialogs when the user already left the screen
            // during the request.
            if (isFinishing()) return;
            if (progressbar.isShown()) progressbar.setVisibility(View.GONE);

            // The error flag is checked first, so a parse failure after ret_info was read still
            // shows the error.
            if (erroconexao.equals("SIM")) {
                MensagemAlertaVoltar("Houve um erro buscar as características deste ítem.");
            } else {

               // Case-insensitive: "success" and "Success" both pass, any other value shows the
               // error alert.
               if (ret_info.toUpperCase().equals("SUCCESS")) {
                   MontaPagina();
               } else {
                   MensagemAlertaVoltar("Houve um erro buscar as características deste ítem.");
               }

            }

        }

    }

    public void MontaPagina() {

        texto =(TextView)findViewById( R.id.nome );
        // Wraps the name in bold tags; any HTML inside nome is also interpreted.
        texto.setText(Html.fromHtml("<b>"+nome+"</b>"+"<br>"));

        texto =(TextView)findViewById( R.id.caracteristicas );
        if (caracteristicas.equals("")) {
            texto.setText("Não há informações disponíveis sobre as características deste produto."+"");
        } else {
            // The service encodes line breaks as the token iBRi, so "Cor: azuliBRiPeso: 2kg"
            // becomes two lines.
            caracteristicas = caracteristicas.replaceAll("iBRi","\n");
            texto.setText(caracteristicas);
        }

        texto =(TextView)findViewById( R.id.descricao );
        texto.setText(descricao);

        // The button stays hidden until data has loaded, so it appears only on success.
        button = (Button) findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);
        addListenerOnButton();

    }

    public void addListenerOnButton() {
        button =(Button)findViewById( R.id.button );
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Does the whole GET in the constructor; on any failure it only logs and leaves page empty,
     * which then makes JSON parsing fail in JSONFile.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String addr) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type",
                        "text/plain; charset=utf-8");
                request.setURI(new URI(addr));
                HttpResponse response = client.execute(request);

                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                String line;

                while ((line = in.readLine()) != null) {
                    // Each line gets the platform separator appended, and the accumulated buffer
                    // is logged after every line.
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }

                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            }
            catch (Exception e) {
                Log.e("GetHttp", e.toString());
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Expects an object with a "retorno" array; its first element is read as a string and parsed
     * again, so it may be a nested object or a string holding JSON.
     */
    private void JSONFile(String url_ws) {
        JSONArray jArray;
        JSONObject object;
        JSONObject jObject;

        try {

            // BUSCA O JSON
            GetHttp http = new GetHttp(url_ws);
            page = http.page;

            // An empty page or a top-level array makes this throw, which is caught below and sets
            // the error flag.
            jObject = (JSONObject) new JSONTokener(page).nextValue();
            jArray = jObject.getJSONArray("retorno");

            object = (JSONObject) new JSONTokener( jArray.getString(0) ).nextValue();
            // Any missing key throws; fields read before it keep their new values, but erroconexao
            // still marks the run as failed.
            ret_info = object.getString("ret_info");
            caracteristicas = object.getString("caracteristicas");
            descricao = object.getString("descricao");
            nome = object.getString("nome");

            Log.d("WSX", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.e("WSX", "ERRO JSON  " + e.toString());
            // Read by onPostExecute as the signal to show the error alert instead of the page.
            erroconexao = "SIM";
        }

    }

    /**
     * The parameter hides the erro field; the OK button routes through onBackPressed, so every
     * error alert ends by closing the activity.
     */
    public void MensagemAlertaVoltar(String erro) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alert.setTitle("Aviso");
        alert.setMessage(erro);
        alert.setIcon(R.drawable.ecomalerta);

        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onBackPressed();
                    }
                });

        alert.show();

    }

}
