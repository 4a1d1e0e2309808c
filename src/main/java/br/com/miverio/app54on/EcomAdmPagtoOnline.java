/*
 * Shows and toggles a store's online-payment setting through a remote web service. On creation it
 * reads the service base address and store id from the local MiveRio database and the user id from
 * the Usuario database. It then starts TaskJsonLer, which fetches the current state over HTTP GET
 * and fills the text, caption and checkbox. Toggling the checkbox stores "1" or "0" in pagtoonline
 * and starts TaskJsonGravar, which sends that value to a second endpoint and shows the returned
 * text or an alert. Both tasks share the activity's fields: doInBackground writes ret_info,
 * erroconexao, txt1, legenda and pagtoonline through JSONFileLer or JSONFileGravar and GetHttp,
 * and onPostExecute reads them on the UI thread.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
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

/**
 * Results of background work travel through fields rather than return values, so a field's meaning
 * depends on which task wrote it last.
 */
public class EcomAdmPagtoOnline extends Activity {

    // *****************************************************************************************************************
    //  DECLARACAO
    // *****************************************************************************************************************
    private String URL_WS;
    /**
     * Raw body of the most recent response; each request overwrites it.
     */
    private String page;
    private ProgressDialog pd;
    ProgressBar progressbar;
    /**
     * Loaded from a string resource; the value "On" replaces the screen title with the class file
     * name.
     */
    String msgerrodebug;
    String msg;
    /**
     * One cursor reference reused for every query; each rawQuery replaces the previous one.
     */
    Cursor cursor;

    // *****************************************************************************************************************
    //  CONEXAO
    // *****************************************************************************************************************
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;

    // *****************************************************************************************************************
    //  GSOSDB
    // *****************************************************************************************************************
    String conexdb = "";
    String txt1 = "";
    String editora;
    String gsosuserid;
    String legenda = "";
    String digitadosenha = "";
    String codigo;
    /**
     * Set to "SIM" when a request or its parsing fails, and reset to "NÃO" at the start of each
     * task, so onPostExecute sees only the current task's outcome.
     */
    String erroconexao = "";
    String ecomuser;
    String ecomusertype;

    // *****************************************************************************************************************
    //  RECUPERAR DO SITE
    // *****************************************************************************************************************
    String ret_info;

    // *****************************************************************************************************************
    //  RECUPERAR DIGITADO
    // *****************************************************************************************************************
    String ret_erro_cod;
    String ret_lojaid;
    String ret_lojanome;
    String digitado = "";
    String nome = "";
    /**
     * Stays "" unless ecomlojistaadmin holds exactly one row.
     */
    String ecomlojaid = "";
    /**
     * "1" or "0" from the checkbox before a write, then replaced by the server's value from either
     * response; in the read task "0" means unchecked and any other value means checked.
     */
    String pagtoonline = "";

    // *****************************************************************************************************************
    //  PAGTO ONLINE
    // *****************************************************************************************************************
    ImageView iconec020;
    CheckBox checkbox_020;

    // *****************************************************************************************************************
    //  TELA
    // *****************************************************************************************************************
    protected TextView Texto;
    protected TextView Senha;
    protected TextView Texto_Legenda;
    protected TextView dica;
    Button buttonRegras;
    Button button;

    // *****************************************************************************************************************
    //  ON-CREATE
    // *****************************************************************************************************************
    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        setContentView(R.layout.ecomadmpagtoonline);

        // *************************************************************************************************************
        //  PROGRESS
        // *************************************************************************************************************
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // *************************************************************************************************************
        //  SETTINGS
        // *************************************************************************************************************
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        Log.d("WSX ACTITIVY", "********************* ECOMADMPAGTOONLINE *********************");

        // *************************************************************************************************************
        //  TITLE
        // *************************************************************************************************************
        if (msgerrodebug.equals("On")) {
            setTitle("ecomadmpagtoonline.java");
        } else {
            setTitle("Marketplace GUIA SOS");
        }


        // *************************************************************************************************************
        //  ABRE A CONFIGURACAO DE CONEXAO
        // *************************************************************************************************************

        try {
            // If config has no rows, moveToFirst returns false and getString throws; the catch
            // only logs it, so conexdb keeps "".
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            // Runs even when the query throws; bancodados is reopened in the next block before it
            // is used again.
            bancodados.close();
        }


        // *************************************************************************************************************
        //  CARREGA LOJISTA
        // *************************************************************************************************************
        try {

            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
            // Exactly one row is required; zero or several rows only log an error and leave
            // ecomlojaid as "".
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                ecomlojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
                Log.d("WSX", "ECOMLOJAID " + ecomlojaid);
            } else {
                Log.d("WSX", "ERRO AO BUSCAR ECOMLOJAID");
            }


            // This gsosuserid is read again together with codigo further down, and that later read
            // overwrites it.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }

        } catch (Exception e) {
            Log.e("WSX 1", e.toString());
        } finally {
            // Only bancodados is closed here; bancodadosusuario is reopened by the following
            // queries.
            bancodados.close();
        }



        // Outside any try, so an exception from this query or the login query below propagates out
        // of onCreate.
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery("SELECT editora FROM config", null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
        }

        // ********************************************************************************************************
        //  LE O LOGIN
        // ********************************************************************************************************
        String login = "SELECT free1,codigo FROM login";
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery(login, null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
        }

        // ********************************************************************************************************
        //  INICIA TELA
        // ********************************************************************************************************
        Texto = (TextView)findViewById(R.id.Texto);
        Texto_Legenda = (TextView)findViewById(R.id.legenda);

        // ********************************************************************************************************
        //  CONSULTAR REMOTO - (GET)
        // ********************************************************************************************************
        TaskJsonLer taskjsonler = new TaskJsonLer();
        taskjsonler.execute();

        checkbox_020 = (CheckBox) findViewById(R.id.cconline_checkbox);
        dica = (TextView)findViewById(R.id.dica);
        iconec020 = (ImageView)findViewById(R.id.c020);
        buttonRegras = (Button)findViewById(R.id.buttonregras);

    }
    // *****************************************************************************************************************
    //  AO CLICAR NO CHECKBOX
    // *****************************************************************************************************************
    public void checkbox_clicked_cconline(View view) {


        // The two branches differ only in the value; pagtoonline must be set before execute
        // because doInBackground reads the field when it builds the write URL.
        if (this.checkbox_020.isChecked()){
            pagtoonline = "1";
            TaskJsonGravar taskjsongravar = new TaskJsonGravar();
            taskjsongravar.execute();
            Log.d("WSX","esta marcado pagtoonline="+pagtoonline);
        } else {
            pagtoonline = "0";
            Log.d("WSX","esta desmarcado pagtoonline="+pagtoonline);
            TaskJsonGravar taskjsongravar = new TaskJsonGravar();
            taskjsongravar.execute();

        }

    }


    // *****************************************************************************************************************
    //  ON-PRESS-BUTTON
    // *****************************************************************************************************************
    @Override
    public void onBackPressed() {
        finish();  // FINALIZA A ACTIVITY - ENCERRA
    }

    /**
     * Attached to the rules button only after a successful read, so the button responds only once
     * the state has loaded.
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonregras:
                    EcomAdmPatoOnlineRegras();
                    break;
            }
        }
    }; // fim myButtonListener



    // *****************************************************************************************************************
    //  LENDO JSON
    //****************************************************************************************************************
    private void JSONFileLer(String url) {
        try {

            // GetHttp catches its own errors, so a failed request shows up here only as a body
            // that cannot be turned into an object with a retorno array, and that ends in the
            // catch below.
            page = new GetHttp(url).page;
            JSONTokener jsonTokener = new JSONTokener(page);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            // Expects a top-level object whose retorno key holds an array.
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            // Each element is read as a string and parsed again, so it may be a nested object or a
            // string holding JSON. With several elements the last one's values win, and an empty
            // array leaves every field with its previous value, for example txt1 stays "".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONTokener jsonTokenerArray = new JSONTokener(jsonArray.getString(i));
                JSONObject jsonObjectArray = (JSONObject) jsonTokenerArray.nextValue();
                // A missing key makes getString throw, which ends the loop and sets erroconexao,
                // although keys read earlier from the same element have already been assigned.
                ret_info = jsonObjectArray.getString("ri");
                ret_lojaid = jsonObjectArray.getString("li");
                pagtoonline = jsonObjectArray.getString("pagtoonline");
                txt1 = jsonObjectArray.getString("txt1");
                legenda = jsonObjectArray.getString("legenda");
                Log.d("WSX", "LOJA ID Vindo do site " + ret_lojaid);
            }

        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao = "SIM";
        }
    } // fim JSONFileLer


    // *****************************************************************************************************************
    //  FINALIZAR ACESSO
    // *****************************************************************************************************************
    public void Sair() {
        // finish only schedules this activity to close, so the startActivity that follows still
        // runs and opens EcomAdm.
        this.finish();
        try {
            Intent it = new Intent(this, EcomAdm.class);
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);
        } catch (Exception erro) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + erro);
        }
    }


    // *****************************************************************************************************************
    //  JSONFILE
    //****************************************************************************************************************
    private void JSONFileGravar(String url) {
        try {

            // Parsed like the read response, but here the response's pagtoonline replaces the
            // value just sent, so the fields reflect what the server reports after the write.
            page = new GetHttp(url).page;
            JSONTokener jsonTokener = new JSONTokener(page);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONTokener jsonTokenerArray = new JSONTokener(jsonArray.getString(i));
                JSONObject jsonObjectArray = (JSONObject) jsonTokenerArray.nextValue();
                ret_info = jsonObjectArray.getString("ri");
                ret_lojaid = jsonObjectArray.getString("li");
                txt1 = jsonObjectArray.getString("txt1");
                legenda = jsonObjectArray.getString("legenda");
                pagtoonline = jsonObjectArray.getString("pagtoonline");
            }

        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao = "SIM";
        }
    }


    /**
     * Performs a blocking GET inside its constructor, so it has to run off the main thread; both
     * callers run inside doInBackground.
     */
    class GetHttp {

        public String page = "";

        /**
         * Declares Exception, but any failure in the request or the read is caught and logged
         * inside, leaving page as its initial "".
         */
        public GetHttp(String url) throws Exception {

            BufferedReader bufferedReader = null;

            try {

                HttpClient httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter("http.useragent", "android");
                HttpGet httpget = new HttpGet();

                httpget.setHeader("Content-Type", "text/plain; charset=utf-8");

                httpget.setURI(new URI(url));

                HttpResponse response = httpclient.execute(httpget);

                bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                // readLine strips each line ending, and each line gets the platform separator
                // appended, so a body "a\r\nb" becomes "a\nb\n" on Android.
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line + NL);
                    // Logs the whole accumulated buffer after every line, so the log grows with
                    // each line read.
                    Log.d("GetHttp", sb.toString());
                }

                // Closed here on success and again in finally; closing an already-closed
                // BufferedReader has no effect.
                bufferedReader.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();

            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                    Log.e("GetHttp", e.toString());
                }
            }
        }
    }

    // *****************************************************************************************************************
    //  CALL MENSAGEM
    //****************************************************************************************************************
    public void MensagemAlerta(String titulo,String mensagem){

        // Builds a dialog, so it must be called on the UI thread; onPostExecute and Sair both run
        // there.
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.SOSStyledAlertDialog);
        alerta.setTitle(titulo);
        alerta.setMessage(mensagem);
        alerta.setIcon(R.drawable.sad);
        // With a null listener the neutral button only dismisses the dialog.
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }



    // *****************************************************************************************************************
    //  PROCESSOS
    //****************************************************************************************************************

    private class TaskJsonLer extends AsyncTask<Void, Void, Void> {



        /**
         * Runs on the UI thread before doInBackground, so showing the progress bar here is
         * allowed.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Clears results left by a previous task so a stale error or status cannot leak into
            // this one.
            ret_info = "";
            erroconexao = "NÃO";
            // The store and user ids are appended as they were read from the local databases.
            URL_WS = conexdb+ "services/ecom/adm/ret_ecom_adm_cconline_situacao_ler.php?ecomlojaid=" + ecomlojaid + "&gsosuserid=" + gsosuserid;
            Log.d("WSX", URL_WS);
            JSONFileLer(URL_WS);

            return null;
        }

        protected void onPostExecute(Void msg) {

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            // On error only the message text is set, and the other widgets keep the visibility the
            // layout gives them.
            if (erroconexao.equals("SIM")) {
                Texto.setText("Houve um erro inesperado, tente novamente.");
            } else {
                Texto.setText(txt1);
                Texto_Legenda.setText(legenda);
                dica.setVisibility(View.VISIBLE);
                iconec020.setVisibility(View.VISIBLE);
                checkbox_020.setVisibility(View.VISIBLE);
                dica.setVisibility(View.VISIBLE);
                iconec020.setVisibility(View.VISIBLE);
                buttonRegras.setVisibility(View.VISIBLE);
                buttonRegras.setOnClickListener(myButtonListener);


            }


            // Runs after both branches. Example: a response with pagtoonline "0" leaves the box
            // unchecked and "1" checks it; if the request failed before any value was assigned,
            // the field keeps "" and the box ends checked. setChecked does not fire click
            // handlers, so this does not start a write.
            if (pagtoonline.equals("0")){
                checkbox_020.setChecked(false);
            } else {
                checkbox_020.setChecked(true);
            }


        }

    }

    private class TaskJsonGravar extends AsyncTask<Void, Void, Void> {

        /**
         * Shows the progress bar on the UI thread before the write request starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Same reset as the read task, so ret_info must be set again by this response before
            // it can equal "SUCCESS".
            ret_info = "";
            erroconexao = "NÃO";
            // Sends the pagtoonline value the click handler stored just before it started this
            // task.
            URL_WS = conexdb+ "services/ecom/adm/ret_ecom_adm_cconline_situacao_gravar.php?ecomlojaid=" + ecomlojaid + "&gsosuserid=" + gsosuserid+"&pagtoonline="+pagtoonline;
            Log.d("WSX", URL_WS);
            JSONFileGravar(URL_WS);

            return null;
        }

        protected void onPostExecute(Void msg) {

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            // In both error paths the checkbox is left as the user toggled it; only an alert is
            // shown.
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Erro", "Não foi possível alterar o estado do pagamento online.");
            } else {

                // Only an exact "SUCCESS" in the ri key updates the texts; any other value,
                // including "" when ri was missing, shows the alert.
                if (ret_info.equals("SUCCESS")){

                    Texto.setText(txt1);
                    Texto_Legenda.setText(legenda);
                    Log.d("WSX", "txt1 "+txt1);
                    Log.d("WSX", "pagtoonline " + pagtoonline);

                } else {
                    MensagemAlerta("Erro", "Não foi possível alterar o estado do pagamento online.");
                }

            }

        }

    }


    // *****************************************************************************************************************
    //  ECOM_ADM_PATOONLINE_REGRAS
    //****************************************************************************************************************
    public void EcomAdmPatoOnlineRegras() {
        // Opens the rules screen without finishing this activity, so back returns here.
        Intent it = new Intent(this, EcomAdmPagtoOnlineRegras.class);
        it.setAction(Intent.ACTION_MAIN);
        startActivity(it);
        Log.d("WSX","regras do pagamento online...");

    }

}
