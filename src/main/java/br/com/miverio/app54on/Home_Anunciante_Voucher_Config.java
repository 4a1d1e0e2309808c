/*
 * Lets the user edit a voucher setup's message text and signature, which are loaded from and saved
 * to web services. onCreate reads the service base address (conexdb) from the local SQLite config
 * table, wires the speech and back buttons, and then starts JsonLer. JsonLer GETs the read service
 * and, when the reply's ri is "SUCCESS", fills the fields and enables saving. Saving builds a URL
 * carrying the encoded texts and runs JsonGravar, which closes the screen on success. The
 * background tasks and the UI share state through fields: URL_WS is set before a task runs, and
 * ret_info and erroconexao are written in the background and read in onPostExecute.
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
import android.widget.EditText;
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
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Home_Anunciante_Voucher_Config extends Activity {

    protected EditText msgtexto_edit;
    protected EditText assinatura_edit;
    protected TextView instrucoesmsgtexto_text;
    protected TextView instrucoesassinatura_text;
    Button button_gravar;
    private ImageButton btnSpeak_msgtexto;
    private ImageButton btnSpeak_assinatura;
    /**
     * Sent with the recognizer intent and matched again in onActivityResult to recognise the
     * speech reply.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Chooses which field receives the next recognised phrase. "msgtexto" targets the message, and
     * any other value targets the signature.
     */
    String campo_ouvir = "";


    ImageButton buttonVoltarPadrao;

    Cursor cursor;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    private String page;
    private String URL_WS;
    String activity_origem = "Home_Anunciante_Voucher_Config";
    String msgerrodebug;
    private ProgressDialog pd;
    ProgressBar progressbar;
    /**
     * Holds the "ri" value of the last reply item. Each task resets it to "" before its request,
     * and only "SUCCESS" counts as success.
     */
    String ret_info = "Failure";
    String msgtexto = "";
    String assinatura = "";
    String instrucoesmsgtexto = "";
    String instrucoesassinatura = "";
    /**
     * Set to "SIM" when fetching or parsing a reply throws. Both tasks check it before ret_info.
     */
    String erroconexao = "";
    /**
     * Prefix for every service URL. It stays "" when the config table cannot be read.
     */
    String conexdb = "";
    String codcli = "";
    String codclipromo = "";
    String userid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeanunciantevoucherconfig);
        Log.e("WSX ACTITIVY", "********************* Home_Anunciante_Voucher_Config");
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // Intent extras may be absent. String concatenation then puts the text "null" into the
        // service URLs.
        userid =  getIntent().getStringExtra("gsosuserid");

        codcli =  getIntent().getStringExtra("codcli");

        codclipromo = getIntent().getStringExtra("codclipromo");


        msgtexto_edit = (EditText) findViewById(R.id.msgtexto);
        assinatura_edit = (EditText) findViewById(R.id.assinatura);
        instrucoesmsgtexto_text = (TextView) findViewById(R.id.instrucoesmsgtexto);
        instrucoesassinatura_text = (TextView) findViewById(R.id.instrucoesassinatura);


        //BUSCAR CONEXDB
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config",null);
            // Only the first config row is read. An empty table makes getString throw, which is
            // caught, and conexdb stays "".
            cursor.moveToFirst();
            conexdb= cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }catch (Exception e){
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }
        finally {
            bancodados.close();
        }

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // When the debug string resource is "On" the title shows the activity's own name, which
        // helps identify the screen while testing.
        if(msgerrodebug.equals("On")){
            setTitle(activity_origem);
        }else{
            setTitle("Editar");
        }


        //speech to text
        btnSpeak_msgtexto = (ImageButton) findViewById(R.id.btnSpeak_msgtexto);
        btnSpeak_msgtexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                campo_ouvir = "msgtexto";
                promptSpeechInput();
            }
        });

        btnSpeak_assinatura = (ImageButton) findViewById(R.id.btnSpeak_assinatura);
        btnSpeak_assinatura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                campo_ouvir = "assinatura";
                promptSpeechInput();
            }
        });


        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sair();
            }
        });


        // Started last, after every view is looked up, because its onPostExecute writes into those
        // views.
        new JsonLer().execute();
    }

    // faz o parse do json ler
    private void JsonLerFile(String url) {
        try {

            page = new GetHttp(url).page;

            //LEITURA DO JSON
            //1 NODE RETORNO
            JSONObject jOb = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jOb.getJSONArray("retorno");

            for (int I = 0; I < jsonArray.length(); I++) {
                // Each element is taken as text and parsed again, so an item may be either a JSON
                // object or a string holding one.
                JSONObject jObItem = (JSONObject) new JSONTokener(jsonArray.getString(I)).nextValue();
                ret_info = jObItem.getString("ri");

                msgtexto = jObItem.getString("msgtexto");
                assinatura = jObItem.getString("assinatura");

                instrucoesmsgtexto = jObItem.getString("it");
                instrucoesassinatura = jObItem.getString("ia");
            }
            Log.d("WSX", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erroconexao = "SIM";
        }
    }


    /**
     * Runs only after a successful read. The save listener is attached here, so a save can only
     * begin once the stored values are on screen.
     */
    public void MontaPagina(){

        msgtexto_edit.setText(msgtexto);
        assinatura_edit.setText(assinatura);
        instrucoesmsgtexto_text.setText(instrucoesmsgtexto);
        instrucoesassinatura_text.setText(instrucoesassinatura);

        button_gravar = (Button) findViewById(R.id.button_gravar);
        button_gravar.setVisibility(View.VISIBLE);


        addListenerOnButton();
    }


    // faz o parse do json gravar
    private void JsonGravarFile(String url) {
        try {

            page = new GetHttp(url).page;

            //LEITURA DO JSON
            //1 NODE RETORNO
            JSONObject jOb = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jOb.getJSONArray("retorno");

            for (int I = 0; I < jsonArray.length(); I++) {
                JSONObject jObItem = (JSONObject) new JSONTokener(jsonArray.getString(I)).nextValue();
                ret_info = jObItem.getString("ri");
            }
            Log.d("WSX", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erroconexao = "SIM";
        }
    }


    public void Sair(){
        finish();
    }

    /**
     * URL_WS must already hold the save URL before execute. On success the screen finishes, and
     * otherwise an alert is shown.
     */
    public class JsonGravar extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress bar
            progressbar.setVisibility(View.VISIBLE);
            // Clears the results of any earlier run, so a stale "SUCCESS" or "SIM" cannot decide
            // this run's outcome.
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

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            if(erroconexao.equals("SIM")){
                MensagemAlerta("Oops!", "Houve um erro ao gravar os dados.");
            }else{
                if(ret_info.equals("SUCCESS")){
                    Sair();
                }else{
                    MensagemAlerta("Oops!", "Houve um erro ao gravar os dados.");
                }
            }

        }
    }


    /**
     * Each click re-reads both fields and rebuilds URL_WS from scratch before starting a new save
     * task.
     */
    public void addListenerOnButton() {
        button_gravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                msgtexto = msgtexto_edit.getText().toString();
                assinatura = assinatura_edit.getText().toString();

                URL_WS = "" + conexdb + "services/adm/voucher_config_gravar.php?userid="+userid;
                String URL_WSaux = "";

                try {
                    // URLEncoder turns spaces into "+" and encodes apostrophes, so "Olá mundo"
                    // becomes "Ol%C3%A1+mundo". The later space and apostrophe replacement
                    // therefore only affects the unencoded parts, such as conexdb, userid and the
                    // client codes.
                    URL_WSaux+= "&msgtexto=" + URLEncoder.encode(msgtexto, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    URL_WSaux+= "&assinatura=" + URLEncoder.encode(assinatura, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                URL_WS += URL_WSaux;

                URL_WS += "&cli=" + codclipromo;
                URL_WS += "&codcli=" + codcli;

                // Makes the unencoded parts acceptable to URI parsing in GetHttp, where a raw
                // space would make new URI throw.
                URL_WS = RemoveEspacos(URL_WS);


                new JsonGravar().execute();
            }
        });
    }


    /**
     * Replaces each apostrophe with an acute accent and each space with %20. For example, "a b'c"
     * becomes "a%20b´c".
     */
    public String RemoveEspacos(String texto) {
        texto = texto.replaceAll("'", "´");
        texto = texto.replaceAll(" ", "%20");

        return texto;
    }


    /**
     * Performs a blocking GET, so it must only be used from a background task. Any failure is
     * logged and page stays "", which the callers' JSON parsing then rejects.
     */
    class GetHttp {
        public String page = "";
        public GetHttp(String url) throws Exception {
            BufferedReader bufferedReader = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();

                request.setHeader("Content-Type", "text/plain; charset=utf-8");

                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer stringBuffer = new StringBuffer("");
                String line = "";
                // Each line read loses its terminator and gets the system separator appended, so
                // the text always ends with a separator.
                String LineSeparator = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line + LineSeparator);
                    // Logs the whole accumulated body after every line, so long replies produce a
                    // growing series of log entries.
                    Log.d("GetHttp", stringBuffer.toString());
                }
                bufferedReader.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");
                this.page = stringBuffer.toString();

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



    /**
     * Shows msg with a single "ok" button, which dismisses the dialog and does nothing else.
     */
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setMessage(msg);
        builder.setNeutralButton("ok", null);
        builder.show();

    }


    /**
     * Builds the read URL in onPreExecute on the main thread, from conexdb, userid and the two
     * client codes set in onCreate.
     */
    public class JsonLer extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress bar
            progressbar.setVisibility(View.VISIBLE);
            erroconexao = "";
            ret_info = "";

            URL_WS = "" + conexdb+ "services/adm/voucher_config_ler.php?userid="+userid;
            URL_WS += "&cli=" + codclipromo;
            URL_WS += "&codcli=" + codcli;

        }

        @Override
        protected Void doInBackground(String... arg0) {
            Log.d("WSX", URL_WS);
            JsonLerFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            // A fetch or parse error takes priority over ret_info, which may still be "" at this
            // point.
            if (erroconexao.equals("SIM")) {

                MensagemAlerta("Oops!", "Houve um erro ao buscar os dados.");

            } else {
                if (ret_info.equals("SUCCESS")) {
                    MontaPagina();
                } else {
                    MensagemAlerta("Oops!", "Houve um erro ao buscar os dados.");
                }

            }

        }
    }






    //speech to text
    /**
     * Showing speech input dialog
     * */
    private void promptSpeechInput() {
        // Asks the system recogniser for free-form Brazilian Portuguese. The reply arrives in
        // onActivityResult under REQ_CODE_SPEECH_INPUT.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            // A device without a recogniser throws ActivityNotFoundException here, and the user
            // gets a short toast instead.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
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
                // A cancelled recognition or missing data leaves both fields unchanged.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Uses only the first, top-ranked result.
                    String frase_temp = result.get(0);
                    // Upper-cases the first character, so "bom dia" becomes "Bom dia". A
                    // one-letter phrase also works because substring(1) is then empty.
                    frase_temp = frase_temp.substring(0, 1).toUpperCase() + frase_temp.substring(1);

                    // An empty field takes the phrase as it is. Otherwise the phrase is appended
                    // after a space, so "Olá" plus "Bom dia" gives "Olá Bom dia".
                    if(campo_ouvir.equals("msgtexto")){
                        if(msgtexto_edit.getText().toString().equals("")){
                            msgtexto_edit.setText(frase_temp);
                        }else{
                            msgtexto_edit.setText(msgtexto_edit.getText().toString()+" "+frase_temp);
                        }
                    }else{
                        if(assinatura_edit.getText().toString().equals("")){
                            assinatura_edit.setText(frase_temp);
                        }else{
                            assinatura_edit.setText(assinatura_edit.getText().toString()+" "+frase_temp);
                        }
                    }


                }
                break;
            }

        }
    }



}
