/*
 * Edits a text and two Y/N options stored by a web service. onCreate reads the service base
 * address (conexdb) from the local SQLite config table, then JsonLer fetches the current values in
 * the background and MontaPagina fills the form. Only after that load succeeds is the save button
 * wired; clicking it builds a save URL from the form, and JsonGravar sends it and closes the
 * screen when the reply succeeds. The activity fields URL_WS, ret_info, erroconexao and the form
 * values are shared between the UI thread and these tasks, so each task resets and sets them in a
 * fixed order.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Home_Anunciante_PortalDoc_Config extends Activity {

    Cursor cursor;
    /**
     * Request code that ties startActivityForResult in promptSpeechInput to the matching case in
     * onActivityResult.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private ProgressDialog pd;
    protected EditText texto_edit;
    CheckBox checkbox_sugestaocodigo;
    CheckBox checkbox_sugestaosenha;
    Button button;
    private ImageButton btnSpeak_texto;
    String campo_ouvir = "";
    ProgressBar progressbar;
    ImageButton buttonVoltarPadrao;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String msgerrodebug;
    String activity_origem = "Home_Anunciante_PortalDoc_Config";
    private String URL_WS;
    private String page;
    /**
     * Status code from the service reply; callers accept only "SUCCESS", and the tasks reset it to
     * "" before each request.
     */
    String ret_info = "Failure";
    String texto = "";
    /**
     * Set to "SIM" when a request or its JSON parse fails, which makes the task report an error
     * whatever ret_info holds.
     */
    String erroconexao = "";
    String conexdb = "";
    String codcli = "";
    String codclipromo = "";
    String userid = "";
    String sugestaocodigo = "";
    String sugestaosenha = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeanuncianteportaldocconfig);

        Log.e("WSX ACTITIVY", "********************* Home_Anunciante_PortalDoc_Config");

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // Receber dados da Intent
        userid = getIntent().getStringExtra("gsosuserid");
        codcli = getIntent().getStringExtra("codcli");
        codclipromo = getIntent().getStringExtra("codclipromo");

        texto_edit = (EditText) findViewById(R.id.texto);
        checkbox_sugestaocodigo= (CheckBox) findViewById(R.id.checkbox_sugestaocodigo);
        checkbox_sugestaosenha= (CheckBox) findViewById(R.id.checkbox_sugestaosenha);

        // Buscar no banco local CONEXDB
        try{
            // Reads conexdb from the first row of the config table; if this fails, conexdb keeps
            // its empty default and the service URLs below start with the bare path.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor  = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch(Exception e){
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }finally{
            bancodados.close();
        }

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // When the msgerrodebug resource is "On", the title shows this activity's name instead of
        // "Editar".
        if(msgerrodebug.equals("On")) {
            // Exibi mensagem de erro
            setTitle (activity_origem);
        }
        else
        {
            // Nao exibi mensagem de erro
            setTitle ("Editar");
        }

        // Short descricao
        btnSpeak_texto = (ImageButton) findViewById(R.id.btnSpeak_texto);
        btnSpeak_texto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records which field asked for dictation; onActivityResult below always writes
                // into texto_edit.
                campo_ouvir = "texto";
                promptSpeechInput();
            }
        });

        buttonVoltarPadrao=(ImageButton)findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        Sair();
                    }
                });

        // The load starts at creation; the form is filled only when it reports success.
        JsonLer jsonLer = new JsonLer();
        jsonLer.execute();
    }

    /**
     * Runs on the background thread. Expects a reply like
     * {"retorno":[{"ri":..,"texto":..,"sugestaocodigo":..,"sugestaosenha":..}]}. Any exception, a
     * missing key or an empty page from GetHttp included, sets erroconexao to "SIM".
     */
    private void JsonLerFile(String URL) {
        try {
            GetHttp app = new GetHttp(URL);
            page = app.page;
            JSONTokener json = new JSONTokener(page);
            JSONObject myjson = (JSONObject) json.nextValue();
            JSONArray retornoArray = myjson.getJSONArray("retorno");

            // Ler registros
            for (int arrayIndex = 0; arrayIndex < retornoArray.length(); arrayIndex++) {
                // Each array element is turned back into a string and parsed again, so it must be
                // a JSON object; the loop overwrites the fields, so the last element wins and an
                // empty array leaves ret_info at "".
                json = new JSONTokener(retornoArray.getString(arrayIndex));
                JSONObject jsonObj = (JSONObject) json.nextValue();
                ret_info =  jsonObj.getString("ri");
                texto = jsonObj.getString("texto");
                sugestaocodigo = jsonObj.getString("sugestaocodigo");
                sugestaosenha = jsonObj.getString("sugestaosenha");
            }

            Log.d("WSX", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erroconexao = "SIM";
        }

    }

    /**
     * Called only after a successful load: a flag checks its box only when it is exactly "Y", and
     * the save button is wired here, so saving cannot happen before the values are loaded.
     */
    public void MontaPagina( ) {

            // Texto
            texto_edit.setText(texto);

            if( sugestaocodigo.equals("Y") ){
                checkbox_sugestaocodigo.setChecked(true);
            }else{
                checkbox_sugestaocodigo.setChecked(false);
            }

            if( sugestaosenha.equals("Y") ){
                checkbox_sugestaosenha.setChecked(true);
            }else{
                checkbox_sugestaosenha.setChecked(false);
            }

            button = (Button) findViewById(R.id.button);

            addListenerOnButton();
    }

    /**
     * Same reply shape as JsonLerFile, but only "ri" is read to judge whether the save worked.
     */
    private void JsonGravarFile(String URL) {
        try {
            GetHttp app = new GetHttp(URL);
            page = app.page;
            JSONTokener json = new JSONTokener(page);
            JSONObject myjson = (JSONObject) json.nextValue();
            JSONArray retornoArray = myjson.getJSONArray("retorno");

            // Ler registros
            for (int arrayIndex = 0; arrayIndex < retornoArray.length(); arrayIndex++) {
                json = new JSONTokener(retornoArray.getString(arrayIndex));
                JSONObject jsonObj = (JSONObject) json.nextValue();
                ret_info =  jsonObj.getString("ri");
            }

            Log.d("WSX", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erroconexao = "SIM";
        }

    }

    /**
     * Reached both from the back button and after a successful save, and shows the same toast in
     * both cases before finishing.
     */
    public void Sair(){

        // Msg Sair
        Toast.makeText(Home_Anunciante_PortalDoc_Config.this, "Dados aualizados.", Toast.LENGTH_SHORT).show();

        // Sair
        finish();
    }

    public void addListenerOnButton() {

        button = (Button) findViewById(R.id.button);

        // Copies the form back into the shared fields and turns each checkbox into "Y" or "N"
        // before the URL is built.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Pegar variaveis em memoria
                texto = texto_edit.getText().toString();

                // Check box
                if(checkbox_sugestaocodigo.isChecked()){
                    sugestaocodigo = "Y";
                }else{
                    sugestaocodigo = "N";
                }

                // Check box
                if(checkbox_sugestaosenha.isChecked()){
                    sugestaosenha = "Y";
                }else{
                    sugestaosenha = "N";
                }

                // Grava dados no WS
                URL_WS = conexdb+"services/adm/portaldoc_protocolo_gravar.php?userid="+userid;

                // Parser paraimetros obrigatorios
                String URL_var_texto = "";

                try {
                    // Only the text is URL-encoded, so "a b" is sent as "a+b"; the flags and ids
                    // are appended as they are.
                    URL_var_texto = "&texto="+URLEncoder.encode(texto, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                URL_WS = URL_WS + URL_var_texto;

                URL_WS = URL_WS + "&sugestaocodigo="+sugestaocodigo;

                URL_WS = URL_WS + "&sugestaosenha="+sugestaosenha;

                URL_WS = URL_WS + "&cli="+codclipromo;

                URL_WS = URL_WS + "&codcli="+codcli;

                // Runs over the whole URL after the text is already encoded, so it only changes
                // spaces or apostrophes in conexdb, userid or the client codes.
                URL_WS = RemoveEspacos(URL_WS);

                // Controle
                JsonGravar jsonGravar = new JsonGravar();
                // A new task is created per click because an AsyncTask instance can execute only
                // once.
                jsonGravar.execute();
            }

        });

    }

    /**
     * Example: "ab 'x'" becomes "ab%20´x´"; both patterns are plain characters, so replaceAll
     * treats them literally.
     */
    public String RemoveEspacos(String texto){

        // Variaveis
        texto = texto.replaceAll("'", "´");
        texto = texto.replaceAll(" ", "%20");

        // retorno
        return texto;
    }

    // Mensagem
    public void MensagemAlerta(String titulo, String texto) {

        // A late answer of a load or save, after the user left, shows no dialog on the dead window.
        if (isFinishing()) return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                Home_Anunciante_PortalDoc_Config.this, R.style.EcomStyledDialog);

        // Mensagem
        alertDialogBuilder.setMessage(texto);

        // Ok
        alertDialogBuilder.setNeutralButton("ok",null);

        // Show
        alertDialogBuilder.show();

    }

    /**
     * Showing google speech input dialog
     * */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks the recognizer for Brazilian Portuguese free-form dictation.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            // Devices with no activity for speech recognition get a toast instead of a crash.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receiving speech input
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Cancelled or empty results are ignored; only the first, best-ranked result is
                // used.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String retorno = result.get(0);
                    // Capitalises the first letter, so "ola mundo" becomes "Ola mundo".
                    String MaiuscPrim = retorno.substring(0,1).toUpperCase() + retorno.substring(1);
                    if ( texto_edit.getText().toString().equals("") ){
                        texto_edit.setText(MaiuscPrim);
                    }else{
                        // Existing text is kept and the dictated phrase is appended after a single
                        // space.
                        texto_edit.setText(texto_edit.getText().toString()+" "+MaiuscPrim);
                    }
                }
                break;
            }
        }
    }

    // Ler dados
    public class JsonLer extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // Clears the previous outcome so a stale status cannot decide this load's result.
            erroconexao = "";
            ret_info = "";

            // URL
            URL_WS = conexdb + "services/adm/portaldoc_protocolo_ler.php?userid=" + userid;

            // Cliente
            URL_WS = URL_WS + "&cli="+codclipromo;

            // Cliente
            URL_WS = URL_WS + "&codcli="+codcli;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            Log.d("WSX", URL_WS);
            // The blocking HTTP call and the parse run here, off the main thread.
            JsonLerFile(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Verificar se deixa a barra no ar ou remove
            if(progressbar.isShown()){
                progressbar.setVisibility(View.GONE);
            }

            // A connection or parse error is checked first; otherwise the status must equal
            // "SUCCESS" exactly for the form to be filled.
            if( erroconexao.equals("SIM") ){
                // Mensagem
                MensagemAlerta("Oops!","Houve um erro ao buscar os dados.");
            }else if( ret_info.equals("SUCCESS") ){
                // Monta pagina
                MontaPagina();
            }else{
                // Mensagem
                MensagemAlerta("Oops!","Houve um erro ao buscar os dados.");
            }

        }

    }

    /**
     * Performs a blocking HTTP GET in its constructor and keeps the body in page; on any error it
     * logs and leaves page empty, so callers see the failure as a parse error.
     */
    class GetHttp {

        public String page = "";

        public GetHttp(String url) throws Exception
        {
            BufferedReader reader = null;

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // Sends "android" as the User-Agent on every request.
                    httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                    HttpGet httpGet = new HttpGet();

                    httpGet.setHeader("Content-Type", "text/plain; charset=utf-8");
                    httpGet.setURI(new URI(url));

                    HttpResponse httpResponse = httpClient.execute(httpGet);

                    reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

                    StringBuffer sb = new StringBuffer("");
                    String line;
                    String newLine = System.getProperty("line.separator");
                    Log.d("GetHttp", "Iniciando leitura de buffer.");
                    while ((line=reader.readLine()) != null) {
                        // Lines are re-joined with the platform line separator, which JSON parsing
                        // ignores; the log below prints the whole buffer after each line.
                        sb.append(line + newLine);
                        Log.d("GetHttp", sb.toString());
                    }

                    reader.close();
                    Log.d("GetHttp", "Leitura de buffer finalizada");
                    this.page = sb.toString();

                } catch(Exception ex) {
                    Log.e("GetHttp", ex.toString());
                } finally {
                    try {
                        if (reader != null) {
                            // The reader may already have been closed in the try block; closing a
                            // BufferedReader again does nothing.
                            reader.close();
                        }
                    } catch (IOException ex2) {
                        Log.e("GetHttp", ex2.toString());
                    }
                }
        }
    }

    // Gravar dados
    public class JsonGravar extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // Resets the outcome left by the load so only this save's reply decides the result.
            erroconexao = "";
            ret_info = "";
        }

        @Override
        protected Void doInBackground(String... arg0) {
            Log.d("WSX", URL_WS);
            JsonGravarFile(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Verificar se deixa a barra no ar ou remove
            if(progressbar.isShown()){
                progressbar.setVisibility(View.GONE);
            }

            // On success Sair finishes the activity; on any failure the screen stays open with the
            // form as edited, so the user can try again.
            if( erroconexao.equals("SIM") ){
                // Mensagem
                MensagemAlerta("Oops!","Houve um erro ao gravar os dados.");
            }else if( ret_info.equals("SUCCESS") ){
                // Sair
                Sair();
            }else{
                // Mensagem
                MensagemAlerta("Oops!","Houve um erro ao gravar os dados.");
            }

        }

    }

}
