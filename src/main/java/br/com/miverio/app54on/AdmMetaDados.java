/*
 * An Android screen for editing two text values, a keyword list and a general description, that
 * are stored by a remote web service. On creation it reads a base server address from the local
 * SQLite table config, then a background thread fetches both values and the UI thread puts them
 * into two edit fields. The user can type or dictate text through speech recognition and save,
 * which sends both values back in a GET query string. The fields ret_info, keywords and
 * metadescricaogeral are written on the worker thread and read on the UI thread through
 * runOnUiThread. The save button is wired only after a load that returned "SUCCESS".
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdmMetaDados extends Activity {
    /**
     * Static, so one dialog slot is shared by every instance; each call to loadDataWithMessage
     * overwrites it, and closeLoadingDialog can only dismiss the most recent one.
     */
    private static AlertDialog loadingDialog;
    /**
     * Request code passed to startActivityForResult in promptSpeechInput and matched again in
     * onActivityResult to recognize the speech result.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    private static final String TAG = "WSX ADMMETADADOS";
    ImageButton buttonVoltarPadrao;

    Button button;

    private String page;
    private String URL_WS;
    private ImageButton btnSpeak_keywords;
    private ImageButton btnSpeak_metadescricaogeral;
    protected TextView leg_keywords;
    protected TextView leg_metadescricaogeral;
    protected EditText keywords_edit;
    protected EditText metadescricaogeral_edit;

    ProgressBar progressbar;
    /**
     * Names the field that the next speech result goes to; a mic button sets it just before the
     * recognizer starts, and any value other than "keywords" sends the text to the description
     * field.
     */
    String campo_ouvir = "";

    Cursor cursor;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String activity_origem = "AdmMetaDados";
    /**
     * Outcome of the last request; only the exact string "SUCCESS" counts as success, and every
     * failure path writes "FAILURE".
     */
    String ret_info = "Failure";

    String keywords = "";
    String metadescricaogeral = "";

    String erroconexao = "";
    /**
     * Base address put in front of every service path; if reading it fails it stays "", the URL
     * has no protocol, new URL throws MalformedURLException, and the worker's generic catch
     * reports FAILURE.
     */
    String conexdb = "";

    String foto = "", codcli = "", codclipromo = "", andautonum = "", codguia = "", userid = "",  editar = "", msgerrodebug;
    /**
     * Reads conexdb synchronously before starting the load, because TaskJsonLerPre builds its URL
     * from it. The four ids come from the launching Intent and are null when an extra is absent,
     * which puts the text "null" in the query string.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admmetadados);
        Log.e("WSX ACTITIVY", "********************* AdmMetaDados");
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        codcli = getIntent().getStringExtra("codcli");
        codclipromo = getIntent().getStringExtra("codclipromo");
        userid = getIntent().getStringExtra("userid");
        userid = getIntent().getStringExtra("userid");
        codguia = getIntent().getStringExtra("codguia");

        leg_keywords = (TextView) findViewById(R.id.leg_keywords);
        leg_metadescricaogeral = (TextView) findViewById(R.id.leg_metadescricaogeral);
        keywords_edit = (EditText) findViewById(R.id.keywords);
        metadescricaogeral_edit = (EditText) findViewById(R.id.metadescricaogeral);

        // Each field is capped at 500 characters, and the same limit holds for text set from
        // speech input.
        keywords_edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
        metadescricaogeral_edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // Only the first row of config is read; on an empty table moveToFirst returns false,
            // getString throws, and the catch leaves conexdb as "".
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
        // The close runs whether or not the query succeeded. If openOrCreateDatabase itself threw,
        // bancodados is still null at this point, so close is skipped.
        if (bancodados != null) bancodados.close();
        }

            // When the string resource is "On" the title shows the activity name, otherwise a
            // fixed label.
            msgerrodebug = getResources().getString(R.string.msgerrodebug);
            if (msgerrodebug.equals("On")) {
                setTitle(activity_origem);
        }else{
                setTitle("Metadados");
        }


        btnSpeak_keywords = (ImageButton) findViewById(R.id.btnSpeak_keywords);
        btnSpeak_keywords.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The target field has to be recorded before the recognizer starts, since
                // onActivityResult only gets the text and reads campo_ouvir to choose the field.
                campo_ouvir = "keywords";
                promptSpeechInput();

            }
        });

        btnSpeak_metadescricaogeral = (ImageButton) findViewById(R.id.btnSpeak_metadescricaogeral);
        btnSpeak_metadescricaogeral.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                campo_ouvir = "metadescricaogeral";
                promptSpeechInput();

            }
        });

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Sair();
            }
        });


// ASSINCRONO NOVO
        TaskJsonLerPre();


    }


    /**
     * Shows both the progress bar and a modal dialog, then starts the fetch. The ids go into the
     * query string raw, without URL encoding, and TaskJsonLerPostExecute hides both indicators
     * again.
     */
    public void TaskJsonLerPre() {
        progressbar.setVisibility(View.VISIBLE);
        URL_WS = conexdb + "services/adm/adm_anunciante_metadados_ler.php?codcli=" + codcli + "&codclipromo=" + codclipromo + "&userid=" + userid + "&codguia=" + codguia;
        Log.d(TAG, "TaskJsonLerPre URL_WS: " + URL_WS);
        loadDataWithMessage(AdmMetaDados.this, "Aguarde...");
        TaskJsonLerNovo(URL_WS);
    }

    /**
     * Network I/O runs on a new thread because Android rejects it on the main thread. Each outcome
     * ends with a single post of TaskJsonLerPostExecute: the non-200 branch returns after posting,
     * the catches post, and processarJsonLer posts on its own. Errors it doesn't catch, such as a
     * ClassCastException, reach the catch here.
     */
    private void TaskJsonLerNovo(String url) {
        new Thread(() -> {
            HttpURLConnection httpURLConnection = null;
            BufferedReader reader = null;

            try {
                URL url_ = new URL(url);
                httpURLConnection = (HttpURLConnection) url_.openConnection();
                httpURLConnection.setConnectTimeout(30000); // Timeout de conexão de 30s
                httpURLConnection.setReadTimeout(30000); // Timeout de leitura de 30s

                // getResponseCode sends the request and waits for the reply, so connect and read
                // timeouts surface here as SocketTimeoutException.
                int responseCode = httpURLConnection.getResponseCode();

                // On a non-200 reply or an exception, ret_info is set to "FAILURE" and the
                // post-execute step runs on the UI thread, which closes the loading dialog and
                // the progress bar and shows the error alert.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(this::TaskJsonLerPostExecute);
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                StringBuilder stringBuilder = new StringBuilder();
                String linha;
                // readLine drops the line breaks and the lines are joined with nothing between
                // them, which is harmless for JSON because raw newlines can only be whitespace
                // between tokens.
                while ((linha = reader.readLine()) != null) {
                    stringBuilder.append(linha);
                }

                String json = stringBuilder.toString();
                processarJsonLer(json);

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonLerPostExecute);
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonLerPostExecute);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }).start();
    }
    /**
     * Expects an object with a "retorno" array. getString followed by a fresh JSONTokener accepts
     * elements that are nested objects or strings holding JSON text, since an object element is
     * returned as its JSON text. Each element overwrites ret_info and both values, so the last
     * element wins. An element that isn't an object fails the cast with a ClassCastException,
     * which this catch does not handle.
     */
    private void processarJsonLer(String json) {
        try {
            // Preset so an empty "retorno" array ends as a failure instead of keeping an earlier
            // result.
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONTokener jsonTokener = new JSONTokener(jsonArray.getString(i));
                JSONObject jsonObject1 = (JSONObject) jsonTokener.nextValue();

                ret_info = jsonObject1.getString("ri");
                keywords = jsonObject1.getString("keywords");
                metadescricaogeral = jsonObject1.getString("metadescricaogeral");
            }

            // The callback runs on the UI thread because it touches views and dialogs. On a
            // JSONException it runs from the catch block with ret_info set to "FAILURE".
            runOnUiThread(this::TaskJsonLerPostExecute);

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(this::TaskJsonLerPostExecute);
        }
    }
    /**
     * Runs on the UI thread. Both indicators are hidden before the branch, so they close on
     * success and on failure alike.
     */
    public void TaskJsonLerPostExecute() {
        closeLoadingDialog();
        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }
        if (ret_info.equals("SUCCESS")) {
            MontaPagina();
        } else {
            MensagemAlerta("Oops!", "Houve um erro ao buscar os metadados.");
        }
    }

    /**
     * Reads both edit fields into the shared fields and builds the save URL. Newlines in the
     * description become the marker "iBRi", so "a\nb" is sent as "aiBRib"; MontaPagina reverses
     * this on the next load. Both values are URL-encoded as UTF-8, with spaces as "+", while the
     * ids stay raw. If encoding threw, that parameter would simply be left out.
     */
    public void TaskJsonGravarPre() {
        keywords = keywords_edit.getText().toString();
        // The regex \n matches a single newline character, so "\r\n" leaves the carriage return in
        // place.
        metadescricaogeral = metadescricaogeral_edit.getText().toString().replaceAll("\\n", "iBRi");

        String url_web_work = "";

        try {
            url_web_work = url_web_work + "&keywords=" + URLEncoder.encode(keywords, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            url_web_work = url_web_work + "&metadescricaogeral=" + URLEncoder.encode(metadescricaogeral, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        URL_WS = conexdb + "services/adm/adm_anunciante_metadados_gravar.php?codcli=" + codcli + "&codclipromo=" + codclipromo + "&userid=" + userid + "&codguia=" + codguia;

        URL_WS = URL_WS + url_web_work;

        // After URLEncoder no value contains a space or an apostrophe, since they become "+" and
        // %27, so this pass only changes conexdb and the raw ids.
        URL_WS = RemoveEspacos(URL_WS);

        Log.d("WSX url final ", URL_WS);
        Log.d(TAG, "TaskJsonGravarPre URL_WS: " + URL_WS);

        loadDataWithMessage(AdmMetaDados.this, "Aguarde...");
        TaskJsonGravarNovo(URL_WS);
    }

    /**
     * Same thread, timeout and single-callback layout as TaskJsonLerNovo, but it ends in
     * TaskJsonGravarPostExecute.
     */
    private void TaskJsonGravarNovo(String url) {
        new Thread(() -> {
            HttpURLConnection httpURLConnection = null;
            BufferedReader reader = null;

            try {
                URL url_ = new URL(url);
                httpURLConnection = (HttpURLConnection) url_.openConnection();
                httpURLConnection.setConnectTimeout(30000); // Timeout de conexão de 30s
                httpURLConnection.setReadTimeout(30000); // Timeout de leitura de 30s

                int responseCode = httpURLConnection.getResponseCode();

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(this::TaskJsonGravarPostExecute);
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                StringBuilder stringBuilder = new StringBuilder();
                String linha;
                while ((linha = reader.readLine()) != null) {
                    stringBuilder.append(linha);
                }

                String json = stringBuilder.toString();
                processarJsonGravar(json);

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonGravarPostExecute);
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonGravarPostExecute);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }).start();
    }
    /**
     * Only "ri" is read from each element, the last element decides ret_info, and an empty array
     * leaves it "FAILURE".
     */
    private void processarJsonGravar(String json) {
        try {
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(json);

            JSONArray jsonArray = jsonObject.getJSONArray("retorno");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONTokener jsonTokener = new JSONTokener(jsonArray.getString(i));
                JSONObject jsonObject1 = (JSONObject) jsonTokener.nextValue();

                ret_info = jsonObject1.getString("ri");
                Log.d("WSX", "resultado da gravacao: " + ret_info);
            }

            runOnUiThread(this::TaskJsonGravarPostExecute);

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(this::TaskJsonGravarPostExecute);
        }
    }
    /**
     * On success it writes a flag into the local table temp_varios: texto1 is '1' when either
     * value is non-empty and '0' when both are empty. These are the values sent, with the
     * description already holding "iBRi" markers. The UPDATE has no WHERE, so every row of
     * temp_varios is changed. The alert's ok then closes the screen.
     */
    public void TaskJsonGravarPostExecute() {
        closeLoadingDialog();
        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }
        if (ret_info.equals("SUCCESS")) {
            try {
                String text = "UPDATE temp_varios SET texto='update_metadados',texto1='1'";
                bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
                if (keywords.equals("") && metadescricaogeral.equals("")) {
                    text = "UPDATE temp_varios SET texto='update_metadados',texto1='0'";
                }
                bancodados.execSQL(text);
                Log.d("WSX", text);
            } finally {
                bancodados.close();
            }
            MensagemAlertaVoltar("Dados atualizados com Sucesso.");
        } else {
            MensagemAlerta("Oops!", "Houve um erro ao gravar");
        }
    }

    /**
     * Puts the loaded values into the edit fields, turning each "iBRi" back into a newline.
     * Because the save button is wired here, saving is possible only after a successful load.
     */
    public void MontaPagina() {

        keywords_edit.setText(keywords);
        metadescricaogeral_edit.setText(metadescricaogeral.replaceAll("iBRi", "\n"));

        button= (Button) findViewById(R.id.button);
        addListenerOnButton();

    }

    /**
     * Modal message whose ok button finishes the activity and returns to the previous screen.
     */
    public void MensagemAlertaVoltar(String msg){
        AlertDialog.Builder alerta = new AlertDialog.Builder(
                AdmMetaDados .this,R.style.EcomStyledDialog);
        alerta.setMessage(msg);
        alerta.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        alerta.show();
    }

    /**
     * Opens Aviso with the current URL_WS as its "msg" extra and "Home" as "acaoseguinte"; if
     * startActivity throws, an alert shows the exception text.
     */
    public void Cadastro_nok() {
        try {
            Intent intent = new Intent(AdmMetaDados.this, Aviso.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("msg", URL_WS);
            intent.putExtra("acaoseguinte", "Home");
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }


    public void Sair(){
        finish();
    }



    public void addListenerOnButton() {

        button= (Button) findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskJsonGravarPre();

            }

        });
    }


    /**
     * Replaces each straight apostrophe with an acute accent and each space with %20, so "a b'c"
     * becomes "a%20b´c". Neither pattern has regex metacharacters, so replaceAll acts as a plain
     * substitution here.
     */
    public String RemoveEspacos (String url){

        url = url.replaceAll("'", "´");
        url = url.replaceAll(" ", "%20");

        return (url);
    }




    /**
     * Shows msg2 as the message with an ok button that only closes the dialog.
     */
    public void MensagemAlerta(String msg1, String msg2){
        AlertDialog.Builder alerta;

        alerta = new AlertDialog.Builder(
                AdmMetaDados.this,R.style.EcomStyledDialog
        );
        alerta.setMessage(msg2);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }


    /**
     * Asks for free-form recognition in Brazilian Portuguese; when no activity handles the intent,
     * a short toast is shown and nothing else happens.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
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
                // Cancelled or empty results are ignored, leaving both fields unchanged.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The first entry is the recognizer's top match, and its first letter is
                    // upper-cased, so "casa azul" becomes "Casa azul". The text replaces an empty
                    // field or is appended after a single space.
                    String fala = result.get(0);
                    String tratado = fala.substring(0, 1).toUpperCase() + fala.substring(1);
                    if (campo_ouvir.equals("keywords")) {

                        if (keywords_edit.getText().toString().equals("")) {
                            keywords_edit.setText(tratado);

                        } else {
                            keywords_edit.setText(keywords_edit.getText()
                                    .toString()
                                    + " "
                                    + tratado);

                        }
                    }else{
                        if (metadescricaogeral_edit.getText().toString().equals("")) {
                            metadescricaogeral_edit.setText(tratado);

                        } else {
                            metadescricaogeral_edit.setText(metadescricaogeral_edit.getText()
                                    .toString()
                                    + " "
                                    + tratado);

                        }
                    }

                }
                break;
            }

        }
    }


    /**
     * Static helper that builds a new non-cancelable dialog each call and stores it in the shared
     * slot, so the user can't dismiss it until a post-execute step closes it.
     */
    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false); // Impede fechar a caixa de diálogo até que opere em segundo plano

        loadingDialog = builder.create();
        loadingDialog.show();
    }
    /**
     * The null check covers the case where no dialog was ever shown, and isShowing avoids
     * dismissing one that is already closed.
     */
    public static void closeLoadingDialog() {
        // Verifica se a caixa de diálogo está visível
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

}
