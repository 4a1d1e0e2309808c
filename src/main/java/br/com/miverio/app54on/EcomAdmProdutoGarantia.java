/*
 * Loads a product's warranty text from a web service, lets the user edit or dictate it, and saves
 * it back. onCreate reads the base address from the local SQLite config table into conexdb and
 * then starts loadPageTask, which fetches the record for produtoid in the background. If the reply
 * is "SUCCESS", MontaPagina fills the views and wires the save button. The button builds the write
 * URL in URL_WS and runs SalvaTask. Both tasks share ret_info and erroconexao, which are reset in
 * onPreExecute and read in onPostExecute. Line breaks travel to the server as the token "iBRi" and
 * become newlines again on load.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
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
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmProdutoGarantia extends Activity {

    String cad_nome;
    String cad_caracter;
    /**
     * Label for cad_nome; it is only looked up inside MontaPagina.
     */
    protected TextView Texto;
    /**
     * Stays null until MontaPagina runs, which is why onActivityResult checks it before appending
     * dictated text.
     */
    protected TextView campo_edit;
    private ProgressDialog pd;
    /**
     * Raw response body of the most recent GetHttp call; both JSON readers parse it.
     */
    private String page;
    /**
     * "r" value of the last record parsed; "SUCCESS" is the only value either task treats as
     * success, and each task resets it to "" before running.
     */
    String ret_info="";
    String cad_id;

    /**
     * Full request URL, built on the UI thread before a task starts and read in doInBackground;
     * Cadastro_nok also shows it as the message.
     */
    private String URL_WS;

    /**
     * Taken from the "produtoid" intent extra and appended unencoded as the pid parameter; a
     * missing extra concatenates as the text "null".
     */
    String produtoid;

    // Variáveis de controle de erro
    String erroconexao="";
    // FIM Variáveis de controle de erro

    String msgerrodebug;

    ProgressBar progressbar;
    Button button;
    ImageButton buttonVoltarPadrao;

    // Escutar voz
    private ImageButton btnSpeak;
    /**
     * Request code that onActivityResult matches to recognise the speech recogniser's reply.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    // BANCO DE DADOS
    String nomebanco = "MiveRio";
    /**
     * Base URL prefix for both endpoints; if the config lookup fails it stays "", so the request
     * paths are used alone.
     */
    String conexdb = "";
    SQLiteDatabase bancodados = null;
    Cursor cursor;

    String activity_origem = "EcomAdmProdutoGarantia";

    /**
     * Back goes through Sair, which finishes the activity without calling the default handler.
     */
    @Override
    public void onBackPressed() {
        //Returning to the previous activity
        Sair();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmprodutogarantia);

        Log.e("WSX ACTITIVY","********************* EcomAdmProdutoGarantia *********************");

        progressbar =  findViewById(R.id.loadingBar);

        // BANCO DE DADOS
        try {
            // Abrir banco de dados SQLite
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // Only the first row of config is used; with an empty table moveToFirst fails,
            // getString throws, and the catch leaves conexdb as "".
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        this.setTitle("Carregando...");

        // Debug message resource loaded here; nothing else in this class reads it.
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        Intent intent = getIntent();
        produtoid = intent.getStringExtra("produtoid");

        // Escutar voz
        btnSpeak =  findViewById(R.id.btnSpeak);

        // Dictation only fills the edit field once the page has loaded; see the campo_edit check
        // in onActivityResult.
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });

        buttonVoltarPadrao =  findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sair();
            }
        });

        // Started last so that conexdb and produtoid are already set when onPreExecute builds the
        // URL.
        loadPageTask loadpage = new loadPageTask();
        loadpage.execute(); // MONTA A PÁGINA
    }

    /**
     * The constructor performs the whole GET synchronously, so it must be built off the main
     * thread, as both AsyncTasks do. Any failure is logged and swallowed, leaving page as "".
     * Callers notice the failure only because parsing "" throws.
     */
    class GetHttp {

        public String page = "";

        public GetHttp(String URL) throws Exception {

            BufferedReader reader = null;

            try {
                HttpClient mHttpClient = new DefaultHttpClient();
                mHttpClient.getParams().setParameter("http.useragent", "android");

                HttpGet mHttpGet = new HttpGet();
                mHttpGet.setHeader("Content-Type", "text/plain; charset=utf-8");
                mHttpGet.setURI(new URI(URL));

                HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);

                // The body is decoded with the platform default charset, since no charset is
                // passed to InputStreamReader.
                reader = new BufferedReader(new InputStreamReader(mHttpResponse.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                // Lê dados

                while ((line = reader.readLine()) != null) {
                    // Every line, including the last, is followed by the system separator, so the
                    // text keeps its line structure for the tokenizer.
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }

                // Fecha conexão
                reader.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();

            } catch (Exception ex) {
                Log.e("GetHttp", ex.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        Log.e("GetHttp", ex.toString());
                    }
                }
            }

        }
    }

    /**
     * Expects {"retorno":[...]}. Each element is read as text and tokenized again, so it may be an
     * object or a string holding JSON. Each record overwrites ret_info, cad_id, cad_nome and
     * cad_caracter, so only the last record counts. An empty array leaves ret_info "" and the load
     * is reported as failed. A missing key or bad JSON sets erroconexao to "SIM".
     */
    private void JSONFileLer(String url){
        try {
            GetHttp http = new GetHttp(url);
            page = http.page;

            JSONObject mainObject = (JSONObject) new JSONTokener(page).nextValue();

            JSONArray recordsArray = mainObject.getJSONArray("retorno");

            for (int i = 0; i < recordsArray.length(); i++) {

                // getString on an object element yields its JSON text, which the next tokenizer
                // turns back into a JSONObject.
                String records = recordsArray.getString(i);

                JSONTokener record = new JSONTokener(records);

                JSONObject JsonObject = (JSONObject) record.nextValue();

                // Retorno
                ret_info = JsonObject.getString("r");

                cad_id = JsonObject.getString("id");
                cad_nome = JsonObject.getString("nm");
                cad_caracter = JsonObject.getString("cs");

            }

            Log.d("WS", "Sincronizado com sucesso");

        } catch (Exception ex) {
            Log.e("WS", ex.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Same parsing as JSONFileLer, but only the "r" status is kept, for the save flow.
     */
    private void JSONFileGravar(String url){
        try {
            GetHttp http = new GetHttp(url);
            page = http.page;

            JSONObject mainObject = (JSONObject) new JSONTokener(page).nextValue();

            JSONArray recordsArray = mainObject.getJSONArray("retorno");

            for (int i = 0; i < recordsArray.length(); i++) {

                String records = recordsArray.getString(i);

                JSONTokener record = new JSONTokener(records);

                JSONObject JsonObject = (JSONObject) record.nextValue();

                // Retorno
                ret_info = JsonObject.getString("r");

            }

            Log.d("WSx", "Sincronizado com sucesso");

        } catch (Exception ex) {
            Log.e("WSx", ex.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Runs on the UI thread only after a "SUCCESS" load; cad_caracter is then non-null, because
     * getString succeeded.
     */
    public void MontaPagina() {

        Texto = findViewById(R.id.id);
        Texto.setText(cad_nome);

        // Monta informações //

            campo_edit = findViewById(R.id.caracter);
            // The stored text uses "iBRi" as a line break; for example, "1 anoiBRiTroca" is shown
            // as "1 ano" and "Troca" on two lines.
            campo_edit.setText(cad_caracter.replaceAll("iBRi","\n"));
            campo_edit.requestFocus();

            // Botão Salvar //
            button = findViewById(R.id.button);
            // The save button is shown and wired only after data is displayed, so nothing can be
            // saved over an unloaded record.
            button.setVisibility(View.VISIBLE);
            addListenerOnButton();
            // FIM Botão Salvar //

    }

    /**
     * Opens Aviso showing the current URL_WS, with "Home" as the following action; failures to
     * open fall back to an alert.
     */
    public void Cadastro_nok(){
        try {

            final Intent abrir = new Intent(this, Aviso.class);
            abrir.setAction(Intent.ACTION_MAIN);
            abrir.putExtra("msg", URL_WS);
            abrir.putExtra("acaoseguinte","Home");
            startActivity(abrir);

        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir."+e);
        }
    }

    public void Sair() {
        finish();
    }

    /**
     * Re-finds the button and replaces any earlier listener, so calling this twice does not
     * double-submit.
     */
    public void addListenerOnButton() {
        button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cadastrar //

                    String temp_edit="";
                    // Gravar Caracteristicas
                    campo_edit = findViewById(R.id.caracter);
                    // Reverses the load mapping: each newline becomes "iBRi". For example, "1 ano"
                    // and "Troca" on two lines become "1 anoiBRiTroca".
                    cad_caracter = campo_edit.getText().toString().replaceAll("\\n","iBRi");

                    // FIM Gravar Caracteristicas

                    URL_WS=conexdb;

                    // Unlike caracter below, produtoid is appended without URL encoding.
                    URL_WS=URL_WS+""+"services/ecom/adm/ret_ecom_adm_produto_garantia_gravar.php?pid="+produtoid;
                    try {
                        // UTF-8 form encoding turns, for example, "1 ano" into "1+ano"; newlines
                        // are already gone at this point.
                        temp_edit="&caracter="+ URLEncoder.encode(cad_caracter, "utf-8") ;
                    } catch (UnsupportedEncodingException e) {
                        // If encoding fails, the request still goes out, without the caracter
                        // parameter.
                        temp_edit="";
                        e.printStackTrace();
                    }
                    URL_WS=URL_WS+temp_edit;

                    Log.d("WSX url final ", URL_WS);

                    // URL_WS must be complete before execute, since doInBackground reads the field
                    // rather than a parameter.
                    new SalvaTask().execute();

                }
        });

    }

    /**
     * Sends the save request; the activity closes only on a "SUCCESS" reply.
     */
    public class SalvaTask extends AsyncTask<String,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);

            // Inicia variáveis de controle de erro
            ret_info = "";
            // Reset so that a previous run's error or success cannot leak into this result.
            erroconexao = "";
        }

        @Override
        protected Void doInBackground(String... params) {

            JSONFileGravar(URL_WS);

            return  null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressbar.setVisibility(View.GONE);

            // The connection flag is checked first, because after a failure ret_info may still be
            // "".
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Aviso", "Houve um erro ao gravar");
            } else { // Sem erros de conexão
                // Interpretar erros
                if (ret_info.equals("SUCCESS")) {
                    // Certo//
                    Toast.makeText(EcomAdmProdutoGarantia.this, "Garantia do produto atualizada", Toast.LENGTH_SHORT).show();
                    // Closing only on success keeps the user's edits on screen when the save
                    // fails.
                    Sair();
                }else{
                    MensagemAlerta("Aviso", "Houve um erro ao gravar");
                }
            }

        }

    }

    /**
     * Replaces apostrophes with an acute accent and spaces with %20; for example, "d'agua 1"
     * becomes "d´agua%201".
     */
    public String RemoveEspacos(String mensagem) {
        String retorno = "";

        // Aspa simples(')
        retorno=mensagem.replaceAll("'","´");

        // Espaços
        retorno=retorno.replaceAll(" ", "%20");

        return retorno;
    }

    /**
     * Only the message and an "ok" button are shown; titulo is not placed on the dialog.
     */
    public void MensagemAlerta(String titulo, String mensagem) {

        AlertDialog.Builder alerta;

        alerta = new AlertDialog.Builder(this,R.style.EcomStyledDialog);

        alerta.setMessage(mensagem);

        alerta.setNeutralButton("ok", null);
        alerta.show();

    }

    /**
     * The dialog cannot be cancelled, and its OK button finishes the activity.
     */
    public void MensagemAlertaLogin(String titulo, String mensagem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);

        builder.setMessage(mensagem);

        builder.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        builder.show();
    }

    /**
     * Requests free-form recognition in pt-BR. Devices without a recogniser raise
     * ActivityNotFoundException, which is turned into a toast.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A cancelled recognition, no data, or a page not yet built (campo_edit null)
                // leaves the field untouched.
                if (resultCode == RESULT_OK && null != data && campo_edit != null) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String temp_edit = result.get(0);
                        // Capitalises the first letter of the top result; "troca em sete dias"
                        // becomes "Troca em sete dias".
                        temp_edit = temp_edit.substring(0, 1).toUpperCase() + temp_edit.substring(1);

                        // Dictation fills an empty field, or otherwise appends the text after a
                        // single space.
                        if (campo_edit.getText().toString().equals("")) {
                            campo_edit.setText(temp_edit);
                        } else {
                            campo_edit.setText(campo_edit.getText() + " " + temp_edit);
                        }



                }
                break;
            }

        }
    }

    public class loadPageTask extends AsyncTask<String,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);

            // Read endpoint, keyed by the same pid that the save endpoint uses.
            URL_WS=conexdb+"services/ecom/adm/ret_ecom_adm_produto_busca_garantia.php?pid="+produtoid;

            // Inicia variáveis de controle de erro
            ret_info = "";
            erroconexao = "";

        }

        @Override
        protected Void doInBackground(String... params) {

            JSONFileLer(URL_WS);

            return  null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Verificar erros //

            if (erroconexao.equals("SIM")) {

                MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.");

            } else { // Sem erros de conexão

                // Interpretar erros
                if (ret_info.equals("SUCCESS")) {

                        // Montar página //
                        MontaPagina();

                } else { // Retorno diferente de SUCCESS
                    // Also covers a well-formed reply whose "r" is not "SUCCESS" or whose retorno
                    // array is empty.
                    MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.");
                }

            }
            // The bar is hidden on every outcome, success or failure.
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

        }

    } // loadPageTask
}
