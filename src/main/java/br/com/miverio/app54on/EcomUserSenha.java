/*
 * Lets a logged-in e-commerce user set a new password. onCreate reads the server base address
 * (conexdb) from the local MiveRio database and the user id from the launching Intent, then wires
 * the two buttons. The confirm handler checks the two typed passwords locally; if they pass,
 * TrocarSenha builds the request URL into the URL_WS field and starts BuscaPageTask. The task
 * fetches that URL off the main thread through GetHttp, and JSONFile parses the reply into the
 * shared fields ret_info, ret_erro_codigo and erroconexao. onPostExecute then reads those fields
 * on the UI thread and either closes the screen or shows an alert.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomUserSenha extends Activity {
    ImageButton buttonVoltarPadrao;
    Button button;
    protected TextView Texto;
    /**
     * ns1 and ns2 hold the two password entries; erroconexao is set to "SIM" when the fetch or
     * parse fails; ret_erro_codigo carries the server's rc text, which can be shown to the user as
     * the error message.
     */
    String msgerrodebug,ns1,ns2,ecomuserid,erroconexao,ret_erro_codigo;
    ProgressBar progressbar;
    Cursor cursor;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    private String page;
    private ProgressDialog pd;
    private String URL_WS;
    /**
     * conexdb is the server base address put in front of the service path; ret_info starts as
     * "Failure" and only a server reply can change it to "Success".
     */
    String ret_info,conexdb,texto;
    String activity_origem="EcomUserSenha";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ret_info="Failure";
        texto="";
        ns1="";ns2="";erroconexao="";ret_erro_codigo="";
        Log.d("WSX","********************* ECOMUSERSENHA ***************");
        setContentView(R.layout.ecomusersenha);
        Log.d("WSX","Origem:  desnecessária");
        Log.d("WSX","reche_frete:  desnecessária");
        conexdb="";
        try {
            // Reads conexdb from the first row of the config table; if the query fails it stays
            // empty and only a log line records it.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        msgerrodebug = "" + getResources().getString(R.string.msgerrodebug);
        // The msgerrodebug string resource switches the title between the class name (when "On")
        // and the user-facing caption.
        if (msgerrodebug.equals("On")) {
            setTitle("EcomUserSenha");
        } else {
            setTitle("SENHA DE ACESSO");
        }
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        // ecomuserid comes from the launching Intent and is sent to the server as given.
        ecomuserid = getIntent().getStringExtra("ecomuserid");
        MontaPagina();


    }

    public void MontaPagina() {
        addListenerOnButton();
    }

    public void run_busca_remoto ()
    {
        try{
            // Called from BuscaPageTask.doInBackground, so the network work runs off the UI
            // thread; URL_WS must already have been set by TrocarSenha.
            JSONFile(URL_WS);
        } catch (Exception e)      {Log.e("WS", e.toString()); setTitle("Erro...run busca remoto");}
    }
    private void JSONFile(String URL_WS) {

        try {
            // GetHttp does not rethrow a fetch failure; it leaves page as the empty string, and
            // parsing an empty string throws, so a network failure still ends in the catch below
            // with erroconexao set to "SIM".
            page=new GetHttp(URL_WS).page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jArray = json.getJSONArray("retorno");

            // Each element overwrites ret_info and ret_erro_codigo, so with several entries the
            // last one decides the outcome; an empty array leaves both at their previous values.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = (JSONObject) new JSONTokener(jArray.getString(i)).nextValue();
                ret_info = json_data.getString("ret_info");
                ret_erro_codigo=json_data.getString("rc");
            }
            Log.d("WS", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WS", e.toString());
            erroconexao="SIM";
        }
    }
    //Essa classe é responsavel pela obtenção dos dados por http e devolver uma string
    class GetHttp {
        public String page = "";

        /**
         * Blocks on the network, so it must only be constructed on a worker thread such as
         * BuscaPageTask's.
         */
        public GetHttp(String URL_WS) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL_WS));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Each line read gets the platform line separator appended, so the result always
                // ends with a separator; the JSON tokener skips that trailing whitespace.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                in.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }
    public class BuscaPageTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread before each request so that an error from a previous
            // attempt does not carry over.
            erroconexao="";
        }

        @Override
        protected Void doInBackground(String... params) {

            run_busca_remoto();
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Checks run in priority order: a connection or parse error first, then an exact
            // "Success", then an empty rc for a generic message, and otherwise the rc text itself.
            // For example, ret_info "Failure" with rc "X" shows "X" in the alert.
            if(erroconexao.equals("SIM")){
                MensagemAlerta("Erro", "Não foi possível alterar a sua senha");
            }else if(ret_info.equals("Success")) {
                Toast.makeText(EcomUserSenha.this, "Senha alterada com Sucesso.", Toast.LENGTH_SHORT).show();
                Log.d("WSX", "Finish");
                finish();
            }else if(ret_erro_codigo.equals("")){
                MensagemAlerta("Erro", "Não foi possível alterar a sua senha");
            }else{
                MensagemAlerta("Erro", ret_erro_codigo);
            }
        }
    }
    public void addListenerOnButton() {

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d("WSX", "Finish");
                finish();
            }
        });

        button = (Button) findViewById(R.id.bt_confirmar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Texto = (TextView) findViewById(R.id.novasenha1);
                ns1 = Texto.getText().toString();
                Texto = (TextView) findViewById(R.id.novasenha2);
                ns2 = Texto.getText().toString();
                String flag = "OK";

                // Both checks run independently, so an entry that mismatches and is also too short
                // raises two alerts; the request is sent only while flag is still "OK".
                if (!ns1.equals(ns2)) {
                    MensagemAlerta("Erro", "As digitações da nova senha não coincidem");
                    flag = "NOK";
                }
                // Length is checked on ns1 only, with 6 to 8 inclusive: "abc123" (6) passes,
                // "abcdefghi" (9) fails. ns2 needs no separate check because it must already equal
                // ns1.
                if (ns1.length() > 8 || ns1.length() < 6) {
                    MensagemAlerta("Erro", "A nova senha deve ter entre 6 e 8 caracteres");
                    flag = "NOK";
                }
                if (flag.equals("OK")) {
                    TrocarSenha();
                }
            }
        });
    }
    public void TrocarSenha() {
        try{
            // ns1 is URL-encoded as UTF-8, so "a b&c1" is sent as "a+b%26c1", while ecomuserid is
            // appended unencoded; the encode call is what can throw into the catch below.
            URL_WS=conexdb+"services/ecom/ret_ecomuser_senha_alterar.php?" +
                    "ns1=" + URLEncoder.encode(ns1, "UTF-8")+"&ecomuserid="+ecomuserid;
            // the password is left out of the log
            Log.d("WSXXX ", "URL_WS " + conexdb + "services/ecom/ret_ecomuser_senha_alterar.php");
            // The task reads URL_WS from this activity's field, so the URL must be assigned before
            // execute.
            new BuscaPageTask().execute();
        }

        catch (Exception e){
            MensagemAlerta("Erro", "Não foi possível alterar a senha no momento.");
        }
    }
    public void MensagemAlerta(String titulo, String mensagem) {
        // Shows only the message, in a dialog using the EcomStyledDialog style, with a single
        // button that just dismisses it.
        AlertDialog.Builder alert = new AlertDialog.Builder(EcomUserSenha.this, R.style.EcomStyledDialog);
        alert.setMessage(mensagem);
        alert.setNeutralButton("ok", null);
        alert.show();
    }
}
