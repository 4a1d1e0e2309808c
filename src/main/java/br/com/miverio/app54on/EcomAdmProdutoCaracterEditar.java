/*
 * Lets an administrator edit one product's characteristics text and save it to the web service.
 * onCreate reads the base URL from the local SQLite config table, takes produtoid from the Intent,
 * wires the voice and back buttons, and starts loadPageTask. That task fetches the product name
 * and current text through JSONFile2 and, on "SUCCESS", calls MontaPagina, which fills the fields
 * and shows and wires the save button. Saving builds a new URL_WS with the encoded text and runs
 * SalvaTask, which reads the reply through JSONFile and closes the screen on success. Line breaks
 * are stored on the server as the marker "iBRi" and converted in both directions.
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

/**
 * Edit screen for one product's characteristics, keyed by the "produtoid" Intent extra.
 */
public class EcomAdmProdutoCaracterEditar extends Activity {

    private String page;
    private String URL_WS;
    private ProgressDialog pd;
    protected TextView Texto;
    protected TextView campo_edit;
    Cursor cursor;
    String cad_id;
    String cad_nome;
    String cad_caracter;
    String produtoid;
    String msgerrodebug;
    ProgressBar progressbar;
    Button button;
    ImageButton buttonVoltarPadrao;
    private ImageButton btnSpeak;
    /**
     * Request code that links promptSpeechInput to the matching case in onActivityResult.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String activity_origem = "EcomAdmProdutoCaracterEditar";
    /**
     * Holds the "r" value of the last reply; both tasks reset it in onPreExecute before their
     * request.
     */
    String ret_info = "";
    /**
     * Set to "SIM" by either JSON method on any exception; onPostExecute checks it before
     * ret_info.
     */
    String erroconexao ="";
    String conexdb = "";

    /**
     * Back is routed through Sair, so the hardware key and buttonVoltarPadrao close the screen the
     * same way.
     */
    @Override
    public void onBackPressed() {
        Sair();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmprodutocaracterditar);
        Log.e("WSX ACTITIVY", "********************* EcomAdmProdutoCaracterEditar");

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // Takes the first config row; with no row, getString throws, the catch logs it and conexdb
        // keeps "".
        try{
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        setTitle("Carregando...");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        // Debug mode shows the class name as the title only when the resource is exactly "On".
        if(msgerrodebug.equals("On")) {
            setTitle(activity_origem);
        } else {
            setTitle("Produto");
        }

        produtoid = getIntent().getStringExtra("produtoid");

        btnSpeak = (ImageButton) findViewById(R.id.btnSpeak);

        btnSpeak.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

        // CHAMA THREAD
        new loadPageTask().execute();
    }

    public class loadPageTask extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressbar.setVisibility(View.VISIBLE);
            // With produtoid "42", the query part is "?pid=42", appended to conexdb.
            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_produto_busca_caracter.php?pid="+produtoid;
            ret_info = "";
            erroconexao ="";
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONFile2(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The exception flag is checked first. After that only an exact, case-sensitive
            // "SUCCESS" renders the page. Any other value, or an empty "retorno" array that leaves
            // ret_info as "", shows the alert and leaves the save button hidden.
            if(erroconexao.equals("SIM")) {
                MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.");
            }  else if (ret_info.equals("SUCCESS")) {
                MontaPagina();
            } else {
                MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.");
            }

            if (progressbar.isShown()) { progressbar.setVisibility(View.GONE); }

        }

    }

    /**
     * Reads keys "r", "id", "nm" and "cs" from each element of "retorno". The last element wins,
     * and a missing key throws into the catch, which sets the error flag.
     */
    private void JSONFile2(String url){

        int i ;

        try {
            GetHttp http = new GetHttp(url);
            page = http.page;

            JSONTokener tokener = new JSONTokener(page);
            JSONObject objetoJSON = (JSONObject) tokener.nextValue();
            JSONArray retorno = objetoJSON.getJSONArray("retorno");

            for (i = 0; i < retorno.length(); i++) {
                tokener = new JSONTokener(retorno.getString(i));
                JSONObject jsonObject = (JSONObject) tokener.nextValue();

                // Storing each json item in variable
                ret_info = jsonObject.getString("r");
                cad_id = jsonObject.getString("id");
                cad_nome = jsonObject.getString("nm");
                cad_caracter = jsonObject.getString("cs");
            }

            Log.d("WS","Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WS", e.toString());
            erroconexao = "SIM";
        }
    }

    public void MontaPagina()
    {
        // Shows the product name from "nm" in the view with id "id".
        Texto = (TextView) findViewById(R.id.id);
        Texto.setText(cad_nome);

        campo_edit = (TextView) findViewById(R.id.caracter);
        // Each "iBRi" marker becomes a real line break so the text can be edited across lines.
        campo_edit.setText(cad_caracter.replaceAll("iBRi", "\n"));
        campo_edit.requestFocus();

        button = (Button) findViewById(R.id.button);
        // The save button is made visible and wired only here, so nothing can be saved until a
        // load has succeeded.
        button.setVisibility(View.VISIBLE);

        addListenerOnButton();
    }

    /**
     * Opens the Aviso screen with the current request URL as its message and "Home" as the next
     * action.
     */
    public void Cadastro_nok() {
        try {

            Intent msg = new Intent(EcomAdmProdutoCaracterEditar.this, Aviso.class);
            msg.setAction(Intent.ACTION_MAIN);
            msg.putExtra("msg", URL_WS );
            msg.putExtra("acaoseguinte", "Home");
            startActivity(msg);

        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    public void Sair() {
        finish();
    }

    /**
     * Reads only "r" from the save reply; the last element wins, and a parse error sets
     * erroconexao to "SIM".
     */
    private void JSONFile(String url){

        try {
            GetHttp http = new GetHttp(url);
            page = http.page;

            JSONTokener tokener = new JSONTokener(page);
            JSONObject objetoJSON = (JSONObject) tokener.nextValue();
            JSONArray retorno = objetoJSON.getJSONArray("retorno");

            for (int i = 0; i < retorno.length(); i++) {
                tokener = new JSONTokener(retorno.getString(i));
                JSONObject jsonObject = (JSONObject) tokener.nextValue();

                ret_info = jsonObject.getString("r");
            }

            Log.d("WS","Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WS", e.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Sends the URL_WS that the save click listener built just before execute, so that URL must be
     * set before the task starts.
     */
    public class SalvaTask extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressbar.setVisibility(View.VISIBLE);
            ret_info = "";
            erroconexao ="";
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Hidden unconditionally, unlike loadPageTask, which checks isShown first.
            progressbar.setVisibility(View.GONE);

            if(erroconexao.equals("SIM")) {
                MensagemAlerta("Oops!","Houve um erro ao gravar");
            } else if (ret_info.equals("SUCCESS")) {
                Toast.makeText(EcomAdmProdutoCaracterEditar.this, "Características do produto atualizadas", Toast.LENGTH_SHORT).show();
                Sair();
            } else {
                MensagemAlerta("Oops!","Houve um erro ao gravar");
            }
        }
    }

    /**
     * Each call installs a fresh listener that replaces the previous one, so calling it again does
     * not cause double saves.
     */
    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                campo_edit = (TextView) findViewById(R.id.caracter);
                cad_caracter = campo_edit.getText().toString();
                // The regex "\\n" matches newline characters, so "a\nb" is stored as "aiBRib" and
                // MontaPagina reverses it on the next load.
                cad_caracter = cad_caracter.replaceAll("\\n", "iBRi");

                // URL_WS is rebuilt on every click, replacing the load URL, so the text is not
                // appended twice on repeated saves.
                URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_produto_caracter_gravar.php?pid="+produtoid;

                String parametro;
                try{
                    // Form encoding turns "Cor azul" into "Cor+azul". The marker letters pass
                    // through unchanged.
                    parametro = "&caracter="+ URLEncoder.encode(cad_caracter, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parametro = "";
                }
                URL_WS += parametro;

                Log.d("WSX url final ",URL_WS);

                // CHAMA THREAD
                new EcomAdmProdutoCaracterEditar.SalvaTask().execute();
            }
        });
    }

    /**
     * Replaces apostrophes with an acute accent and spaces with "%20": "d'água x" becomes
     * "d´água%20x".
     */
    public String RemoveEspacos(String palavra) {
        palavra = palavra.replaceAll("'", "´");
        palavra = palavra.replaceAll(" ", "%20");
        return palavra;
    }

    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder( EcomAdmProdutoCaracterEditar.this, R.style.EcomStyledDialog);
        alertDialog.setMessage(msg);
        alertDialog.setNeutralButton("ok",null);
        alertDialog.show();
    }

    /**
     * Cannot be dismissed by back or outside tap; its OK button closes the whole screen.
     */
    public void MensagemAlertaLogin(String titulo, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder( EcomAdmProdutoCaracterEditar.this, R.style.EcomStyledDialog);
        alert.setMessage(msg);
        // Adiciona um parâmetro para o botão "OK"
        alert.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogoAlerta,
                                        int id) {
                        finish();
                    }
                });
        alert.show();
    }

    /**
     * Same blocking GET helper as in the order screen. Failures are logged and leave page "", so
     * the JSON step then throws and sets erroconexao.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) throws Exception
        {
            BufferedReader reader = null;

            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer stringBuffer = new StringBuffer("");
                String line = "";
                String LineSep = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line + LineSep);
                    Log.d("GetHttp", stringBuffer.toString());
                }

                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = stringBuffer.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            }
            finally {
                if(reader != null) {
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
            // The result comes back asynchronously in onActivityResult under
            // REQ_CODE_SPEECH_INPUT.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String allWords;

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A cancelled dictation or missing data is ignored and the field is left as it
                // was.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The recognizer lists candidates best first, so only the top match is used.
                    allWords = result.get(0);

                    // Capitalises only the first character: "azul claro" becomes "Azul claro".
                    String upString = allWords.substring(0,1).toUpperCase() + allWords.substring(1);

                    // campo_edit is looked up here too, since MontaPagina only assigns it after a
                    // successful load. Dictated text is appended to the existing text with a
                    // single space between them.
                    campo_edit = (TextView) findViewById(R.id.caracter);
                    if(campo_edit.getText().toString().equals("")) {
                        campo_edit.setText(upString);
                    } else {
                        campo_edit.setText(campo_edit.getText().toString() + " " + upString);
                    }
                }
                break;
            }
        }
    }
}
