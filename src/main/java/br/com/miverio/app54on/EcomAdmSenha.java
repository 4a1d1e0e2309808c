/*
 * Lets a store administrator set a new password. onCreate loads the user id, store id, web service
 * base address, cli value and store name from two local SQLite databases. The confirm button
 * checks the two typed entries and then builds a GET address. loadPageTask runs run_busca_remoto
 * off the UI thread, which goes through JSONFile and GetHttp to fetch the reply and parse it into
 * the shared fields ret_info, ret_msg and erroconexao. onPostExecute reads those fields back on
 * the UI thread and shows either an error dialog or a toast before closing the screen.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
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

public class EcomAdmSenha extends Activity {

    protected TextView Texto;
    ImageButton buttonVoltarPadrao;
    ProgressBar progressbar;
    private ProgressDialog pd;
    Cursor cursor;

    /**
     * Full request address, query string included. TrocarSenha sets it and the background task
     * reads it, so it always holds the last request built.
     */
    private String URL_WS;
    private String page;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";

    String msgaviso;
    String msgadm;
    String activity_origem="EcomAdmSenha";
    String acaoseguinte = "Inicio";

    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;

    /**
     * Result flag from the server reply. onPostExecute treats only the exact text SUCCESS as
     * success, so this starting value counts as failure.
     */
    String ret_info = "Failure";
    String msgerrodebug;
    String ns1 = "";
    String ns2 = "";
    Button button;
    String conexdb="";
    /**
     * lojaid and userid stay empty when their table does not hold exactly one row, and are then
     * sent as empty query values.
     */
    String lojaid = "";
    String userid  ="";
    String cli;
    String ecomlojanome;

    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /*configuracoes*/
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmsenha);
        Log.d("WSX ACTITIVY", "********************* EcomAdmSenha)");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        if (msgerrodebug.equals("On")) {
            setTitle("EcomAdmSenha " + ecomlojanome);
        } else {
            setTitle("Senha da Loja");
        }

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        /*pegar infos*/
        try {
            // Reads free1 from the login table only when that table has exactly one row; zero or
            // several rows leave userid empty. Any error is only logged, so the screen still
            // opens.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        } finally {
            bancodadosusuario.close();
        }

        /*pegar infos lojaid*/
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        } finally {
            bancodados.close();
        }

        /*pegar url do webservice na tabela config*/
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Unlike the other lookups, this takes the first row of config without counting rows.
            // On an empty table getString throws, conexdb stays empty and only a debug line is
            // logged.
            cursor = bancodados.rawQuery("select " + "conexdb" + " from " + "config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        /*cli*/
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        // cli comes from the editora column of the user database's config table, read only when
        // exactly one row exists.
        cursor = bancodadosusuario.rawQuery("SELECT editora FROM config",null);
        if (cursor.getCount()==1){
            cursor.moveToFirst();
            cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
        }

        /*pegar ecomlojanome*/
        try{
            bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);
            cursor = bancodados.rawQuery("SELECT * FROM ecomuser",null);
            if (cursor.getCount()==1){
                cursor.moveToFirst();
                // Store name from ecomuser, kept only when exactly one row exists; any error is
                // only logged.
                ecomlojanome = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojanome"));
            }
        }catch (Exception e){
            Log.e("WS",e.toString());
        }

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Voltar();
            }
        });

        addListenerOnButton();
    }


    @Override
    public void onBackPressed() {
        // Voltar finishes the activity before the default back handling runs, and both end the
        // screen.
        Voltar();
        super.onBackPressed();
    }

    public void Voltar() {
        finish();
    }

    public void run_busca_remoto() {
        try {
            JSONFile(URL_WS);
            // query string holds the passwords, log only the address
            Log.d("WSX", URL_WS.split("\\?")[0]);
        } catch (Exception e) {
            Log.d("WSX", e.toString());
            setTitle("Erro...run busca remoto");
        }
    }


    // ABRE ARQUIVOS JSON
    private void JSONFile(String url) {
        try {
            GetHttp getHttp = new GetHttp(url);
            page = getHttp.page;
            // The reply must be a JSON object with a retorno array. An empty page, which GetHttp
            // leaves after a failed request, makes nextValue throw, which lands in the catch and
            // marks erroconexao.
            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            // LOOP (OBTEM VALORES)
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array element is taken as a string and parsed again, so elements may be
                // JSON objects or strings holding JSON. Every pass overwrites ret_info and
                // ret_msg, so the last element decides the result; for example, a single element
                // whose ret_info is SUCCESS ends the loop with ret_info SUCCESS.
                JSONTokener jsonTokener = new JSONTokener(jsonArray.getString(i));
                JSONObject jsonObject1 = (JSONObject) jsonTokener.nextValue();

                ret_info = jsonObject1.getString("ret_info").toString();
                ret_msg = jsonObject1.getString("ret_msg").toString();
            }
            Log.d("WSX", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.e("WSX", e.toString());
            // erroconexao set to SIM makes onPostExecute show the generic failure message,
            // whatever ret_info holds.
            erroconexao = "SIM";
        }
    }


    // PEGA CONTEUDO JSON DO SERVIDOR
    class GetHttp {
        /**
         * Stays empty when any step of the request fails, since the constructor logs the exception
         * instead of rethrowing it.
         */
        public String page = "";

        public GetHttp(String url) throws Exception {

            BufferedReader bufferedReader = null;

            try {
                // CONEXAO
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                defaultHttpClient.getParams().setParameter("http.useragent", "android");

                // GET
                HttpGet httpGet = new HttpGet();
                httpGet.setHeader("Content-Type", "text/plain; charset=utf-8");
                httpGet.setURI(new URI(url));

                // RESPOSTA DO SERVIDOR
                HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
                // The response body is decoded with the platform default charset.
                bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

                // OBTER VALORES (BUFFER)
                StringBuffer stringBuffer = new StringBuffer("");
                String linha = "";
                String LS = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((linha = bufferedReader.readLine()) != null) {
                    // Each line gets the system line separator appended, so page always ends with
                    // one. The whole buffer read so far is logged after every line.
                    stringBuffer.append(linha + LS);
                    Log.d("GetHttp", stringBuffer.toString());
                }
                bufferedReader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = stringBuffer.toString();

            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }


    String ret_msg = "";
    String erroconexao = "";


    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only erroconexao is cleared before each run; ret_info and ret_msg keep whatever the
            // previous request left until JSONFile overwrites them.
            erroconexao = "";
        }

        @Override
        protected Void doInBackground(String... params) {
            run_busca_remoto();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Decision order: a connection or parse error wins first. Then SUCCESS closes the
            // screen. Otherwise the server's ret_msg is shown, or the generic text when ret_msg is
            // empty.
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Erro", "Não foi possível alterar a sua senha");
            } else {
                if (ret_info.equals("SUCCESS")) {
                    Sucesso();
                }
                else{
                    if (ret_msg.equals("")){
                        MensagemAlerta("Erro", "Não foi possível alterar a sua senha");
                    }else{
                        MensagemAlerta("Erro", ret_msg);
                    }
                }
            }
        }
    }


    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.bt_confirmar);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Texto = (TextView) findViewById(R.id.novasenha1);
                ns1 = Texto.getText().toString();

                Texto = (TextView) findViewById(R.id.novasenha2);
                ns2 = Texto.getText().toString();

                // The two checks run independently, so mismatched entries of the wrong length show
                // two dialogs. Example: ns1 abcdef with ns2 abcdef passes, while ns1 abc12 is 5
                // characters long and fails the length check even when both entries match.
                String confirmar = !ns1.equals(ns2) ? "NOK" : "OK";
                if (!confirmar.equals("OK")){
                    MensagemAlerta("Erro", "As digitações da nova senha não coincidem");
                }

                if (ns1.length() > 8 || ns1.length() < 6){
                    confirmar = "NOK";
                    MensagemAlerta("Erro", "A nova senha deve ter entre 6 e 8 caracteres");
                }

                if (confirmar.equals("OK")) {
                TrocarSenha();
                 }

            }
        });
   }

    /**
     * Confirms with a short toast and closes the screen through Voltar.
     */
    public void Sucesso(){
        Toast mensagem = Toast.makeText(this, "Senha alterada com Sucesso", Toast.LENGTH_SHORT);
        mensagem.show();
        Voltar();
    }

    public void TrocarSenha(){
        try{
            // Only ns1 and ns2 are URL-encoded; userid, cli and lojaid go in as stored. Encoding
            // turns a password character such as & into %26 and a space into +, so it cannot split
            // the query.
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_senha_alterar.php?"
                    + "userid=" + userid
                    + "&ns1=" + URLEncoder.encode(ns1, "UTF-8")
                    + "&ns2=" + URLEncoder.encode(ns2, "UTF-8")
                    + "&cli=" + cli
                    + "&lojaid=" + lojaid;

            // The task reads URL_WS from the field, so the address must be assigned before
            // execute.
            new loadPageTask().execute();

        }catch (Exception e){
            // Reached only if encoding or starting the task throws; network and parse failures
            // surface later in onPostExecute.
            MensagemAlerta("Erro", "Não foi possível alterar a senha no momento.");
        }

    }


    public void EcomAviso() {
        try {
            // finish is called first, and the new activity is still started afterwards. It
            // receives the message texts, the next action, this screen's name as origem and the
            // store id.
            finish();
            Intent i = new Intent(this, EcomAvisoPlus.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("msg", msgaviso);
            i.putExtra("msgadm", msgadm);
            i.putExtra("acaoseguinte", acaoseguinte);
            i.putExtra("origem", activity_origem);
            i.putExtra("lojaid", lojaid);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    public void MensagemAlerta(String titulo, String msg) {
        // Shows msg in a dialog styled with EcomStyledDialog, with a neutral ok button that only
        // dismisses it.
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        helpBuilder.setMessage(msg);
        helpBuilder.setNeutralButton("ok", null);
        helpBuilder.show();
    }


}
