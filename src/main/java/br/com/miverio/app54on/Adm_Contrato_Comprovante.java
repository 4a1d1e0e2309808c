/*
 * Loads a contract receipt from a web service and shows its title and HTML text, with a button
 * that asks the server to email it. onCreate reads the service base URL from the MiveRio database
 * and the client, user and contract keys from the Usuario database, then starts
 * TaskComprovanteLer. That task builds the query string on the UI thread and fetches and parses
 * JSON through GetHttp and JSONFile on a worker thread. Back on the UI thread it either shows an
 * error or calls MontaPagina. The fields email, ret_info and erroconexao carry state between these
 * steps, and the send button reruns the same task with email set to 1.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Adm_Contrato_Comprovante extends Activity {
    Button button;
    ImageButton buttonenviar;
    String cartao;
    Cursor cursor;
    String entidade_id;
    String msg;
    private String page;
    private ProgressDialog pd;
    ProgressBar progressbar;
    String userid;
    protected TextView Titulo1, Texto1; // propriedades de toda a classe para comportar a mensagem a ser exibida
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    String entidade_id_ret = "", associado_nome = "";
    /**
     * Set to "SIM" by JSONFile when fetching or parsing fails, and cleared in onPreExecute before
     * each request.
     */
    String erroconexao = "";
    String digitado = "", entidade = "", autonum = "", cli = "", guia = "";
    String codcli = "";
    String ret_info = "", ret_erro = "", conexdb = "", cto = "";
    String titulo1 ="", texto1 ="";
    /**
     * email is "1" from a send-button click until MontaPagina resets it. An empty email_result
     * means the server reports the email as sent, and email_cadastro is the address it names.
     */
    String email = "", email_result = "", email_cadastro = "";
    private String URL_WS;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.admcontratocomprovante);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        cto = getIntent().getStringExtra("cto");

        Texto1 = (TextView) findViewById(R.id.texto1);
        Titulo1 = (TextView) findViewById(R.id.titulo1);
        buttonenviar = (ImageButton) findViewById(R.id.buttonenviar);

        try {
            // conexdb is the base URL that the service path is appended to. If the config row is
            // missing it stays empty and the error is only logged.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        Log.e( "WSX ACTITIVY", "********************* ADM_CONTRATO_COMPROVANTE *********************");
        // The debug string resource switches the title between the class name and a user-facing
        // label.
        if (getResources().getString(R.string.msgerrodebug).equals("On")==true) {
            Adm_Contrato_Comprovante.this.setTitle("ADM_CONTRATO_COMPROVANTE");
        } else {
            Adm_Contrato_Comprovante.this.setTitle("COMPROVANTE");
        }

        //////////////////////////////////////////////////////////////////
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
        // Values are read only when exactly one config row exists. Otherwise cli and guia stay
        // empty and cli is sent to the server empty.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            cli =cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            guia =cursor.getString(cursor.getColumnIndexOrThrow("guia"));
        }
        //////////////////////////////////////////////////////////////////

        ///------------------------------------------------------------------------------------------------------
        // buscar a codcli
        cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login", null);
        // With zero or several login rows codcli stays empty and userid stays null, which string
        // concatenation sends as the text "null".
        if (cursor.getCount() == 1) {
            try{
                cursor.moveToFirst();
                codcli =cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                userid =cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                entidade_id =cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
            }
            catch(Exception e) {
                MensagemAlerta( "Aviso", "Houve um erro inesperado: " + e);
            }
        }
        ///------------------------------------------------------------------------------------------------------

        new TaskComprovanteLer().execute();
    }

    /**
     * Called only from onPostExecute after the reply's ri is SUCCESS. The email alert appears only
     * when the finished request asked for sending. Resetting email to "0" afterwards keeps a later
     * plain reload from showing the alert again.
     */
    public void MontaPagina() {

        Titulo1.setText(titulo1);
        // txt1 from the server is rendered as HTML, so its markup shows as formatting.
        Texto1.setText(Html.fromHtml(texto1));

        // The listener is set again on each build, and setOnClickListener replaces the previous
        // one, so a click starts one request.
        buttonenviar.setVisibility(View.VISIBLE);

        if (email.equals("1")) {
            if (!email_result.equals("")) {
                MensagemAlerta( "Oops!", "Houve um problema ao enviar o email.");
            }else{
                MensagemAlerta( "OK", "Email enviado para: "+email_cadastro);
            }

        }// fim email==1
        email = "0";


        // reenvia o comprovante pedindo o envio por email
        buttonenviar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Marks the next request as an email request: onPreExecute then adds email=1, and
                // MontaPagina reports the outcome.
                email = "1";
                new TaskComprovanteLer().execute();
            }});

    } // fim montapagina


    public void MensagemAlerta(String Mtitulo, String Mmsg){
        AlertDialog.Builder Mbox = new AlertDialog.Builder(this);
        Mbox.setTitle(Mtitulo);
        Mbox.setMessage(Mmsg);
        Mbox.setNeutralButton("ok" , null);
        Mbox.show();
    }// fim Mensagem alerta

    public void Sair() {
        finish();
    }

    public void EnviarComprovanteEmail() {
        Log.d("WSX", "URL para enviar o email " );
    }

    /**
     * Runs on the worker thread. It expects an object whose retorno array holds objects with tit1,
     * txt1, ri, email_result and email_cadastro. Each element is read as a string and tokenized
     * again. Every element overwrites the same fields, so with two elements the second one's
     * values win. Any failure, including the empty page GetHttp leaves on a network error or a
     * missing key, sets erroconexao to SIM.
     */
    private void JSONFile(String str) {
        try {
            this.page = new GetHttp(str).page;
            JSONArray jsonArray = ((JSONObject) new JSONTokener(this.page).nextValue()).getJSONArray("retorno");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
                this.titulo1 = jsonObject.getString("tit1");
                this.texto1 = jsonObject.getString("txt1");
                this.ret_info = jsonObject.getString("ri");
                this.email_result = jsonObject.getString("email_result");
                this.email_cadastro = jsonObject.getString("email_cadastro");

            }

        } catch (Exception e) {
            Log.e("WS", e.toString());
            this.erroconexao = "SIM";
        }
    }//private void JSONFile(String str)

    /**
     * An AsyncTask instance executes only once, so every request, including each resend, creates a
     * new one.
     */
    public class TaskComprovanteLer extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);

            // Clearing these results keeps the outcome of an earlier run from being read as the
            // result of this one.
            ret_info = "";
            ret_erro="";
            erroconexao = "";

            //--------------------------
            URL_WS = "codcli="+codcli;
            URL_WS += "&cli="+cli;
            URL_WS += "&userid="+userid;
            // Only cto is URL-encoded; the other values are appended as they are. Example: codcli
            // 7, cli 3, userid 12 and cto "A B" give codcli=7&cli=3&userid=12&cto=A+B, which is
            // then prefixed with conexdb and the service path.
            try{URL_WS += "&cto="+URLEncoder.encode(cto, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
            if (email.equals("1")){
                URL_WS +="&email=1";
            }
            URL_WS = conexdb+"services/adm/ret_adm_comprovante.php?"+URL_WS;

        }

        protected Void doInBackground(String... params) {
            Log.d("WSX", "URL em background " + URL_WS );
            JSONFile(URL_WS);

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            // A connection or parse error and a reply whose ri is not SUCCESS show the same alert;
            // only SUCCESS builds the page.
            if (erroconexao.equals("SIM")){
                MensagemAlerta( "Erro", "Houve um erro ao buscar os dados." +
                        "Tente novamente e se o problema persistir consulte o suporte. ");
            } else {
                if (ret_info.equals("SUCCESS")){
                    MontaPagina();

                }else{
                    MensagemAlerta( "Erro", "Houve um erro ao buscar os dados." +
                            "Tente novamente e se o problema persistir consulte o suporte. ");
                }
            } // fim (erroconexao.equals("SIM")

        } // fim onPostExecute

    } // fim async task << TaskComprovanteLer >>


    /**
     * Performs a blocking GET inside its constructor and exposes the body in page, so it must be
     * created off the UI thread. Any exception is logged and leaves page as "", and callers see
     * the failure only when parsing that text fails.
     */
    class GetHttp {
        public String page;

        public GetHttp(String url) throws Exception {
            this.page = "";
            BufferedReader bufferedReader = null;
            try {
                HttpClient defaultHttpClient = new DefaultHttpClient();
                defaultHttpClient.getParams().setParameter("http.useragent", "android");
                HttpGet httpGet = new HttpGet();
                httpGet.setHeader("Content-Type", "text/plain; charset=utf-8");
                httpGet.setURI(new URI(url));
                HttpResponse response = defaultHttpClient.execute(httpGet);

                bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer stringBuffer = new StringBuffer("");
                // Each line read gets the platform separator, so the body's own line endings are
                // replaced.
                String lineSeparator = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine + lineSeparator);
                    // Logs the whole accumulated buffer after every line, not just the new line.
                    Log.d("GetHttp", stringBuffer.toString());
                }
                bufferedReader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                this.page = stringBuffer.toString();
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }

                }
            }
            catch (Exception e) {
                Log.e("GetHttp", e.toString());
            }
            finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }

        }

    }// fim GetHttp
}
