/*
 * Lets a user view and edit a restaurant's amenity codes, shown as 22 checkboxes, through a web
 * service whose base URL is read from the local SQLite config table. onCreate reads that URL and
 * the intent extras, then TaskJsonLerPre starts a background GET whose JSON reply fills the shared
 * fields ret_info and extras. TaskJsonLerPostExecute then runs on the UI thread, ticks the
 * matching boxes and arms the save button. Saving rebuilds extras from the boxes and goes through
 * the same pre, worker, parse and post chain with the save endpoint, ending in a local temp_varios
 * update and a dialog that closes the screen. Both chains share the static loading dialog, which
 * each pre step opens and each post step closes.
 */
package br.com.miverio.app54on;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("WeakerAccess")
public class AdmComodidadesRestaurante extends Activity {

    /**
     * Rebuilt from scratch by each pre step, so a read and a save never share query parameters.
     */
    private String URL_WS;
    private String page;
    String erroconexao = "NÃO";
    String conexdb = "";
    /**
     * Outcome flag written by the worker thread and read by the post-execute steps. Only the
     * exact, case-sensitive "SUCCESS" counts, so the initial "Failure" and the "FAILURE" set on
     * errors both lead to the error dialog.
     */
    String ret_info = "Failure";
    String ret_msg = "";
    String msgerrodebug = "";
    String codcli = "";
    String codclipromo = "";
    String userid = "";
    String origem = "";
    String extraseditados = "";
    /**
     * Slash-separated amenity codes. The read reply fills it, and the save listener rebuilds it
     * from the checkboxes, e.g. "600/206".
     */
    String extras = "";
    /**
     * Each box is named after the code it stands for in extras. The read step ticks it when that
     * code appears, and the save step appends the code when the box is ticked.
     */
    CheckBox c600, c604, c547, c601, c545, c605, c546, c602, c548, c603, c206, c210, c209,
             c203, c211, c201, c202, c205, c212, c207, c204, c208;
    Button buttonGravar;
    ImageButton buttonVoltarPadrao;
    ProgressBar progressbar;

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    Cursor cursor;

    private static final String TAG = "WSX ADMCOMODIDADESRESTAURANTE";
    /**
     * Static, so every instance of this activity shares it. Each loadDataWithMessage call
     * overwrites it, and closeLoadingDialog dismisses only the latest one.
     */
    private static AlertDialog loadingDialog;

    @SuppressLint({"SetTextI18n", "CutPasteId"})
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.admcomodidadesrestaurante);

        Log.d("WSX ACTITIVY", "********************* ADMCOMODIDADESHOTEL ***************");

        // Fixed at creation by joining two string resources with "/". Every save sends it
        // unchanged as the extraseditados parameter.
        extraseditados = getResources().getString(R.string.extrascomodidadesrestaurantes) + "/" + getResources().getString(R.string.extrasconvenioalimentacao);

        try{
            // conexdb is the base URL of the web service, and the endpoint paths are appended to
            // it. If the read fails, conexdb stays "" and the later URL has no host, so the
            // request throws and the error dialog is shown.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config" , null);
            // Only the first config row is used. With no rows, getString throws and the catch
            // absorbs it.
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch(Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        }finally {
            bancodados.close();
        }

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // codcli, codclipromo and userid go into every request URL. A missing extra gives null,
        // which string concatenation turns into the text "null".
        Intent intent = getIntent();
        codcli = intent.getStringExtra("codcli");
        codclipromo = intent.getStringExtra("codclipromo");
        userid = intent.getStringExtra("userid");
        origem = intent.getStringExtra("origem");

        c600 = findViewById(R.id.c600);
        c604 = findViewById(R.id.c604);
        c547 = findViewById(R.id.c547);
        c601 = findViewById(R.id.c601);
        c545 = findViewById(R.id.c545);
        c605 = findViewById(R.id.c605);
        c546 = findViewById(R.id.c546);
        c602 = findViewById(R.id.c602);
        c548 = findViewById(R.id.c548);
        c603 = findViewById(R.id.c603);
        c206 = findViewById(R.id.c206);
        c210 = findViewById(R.id.c210);
        c209 = findViewById(R.id.c209);
        c203 = findViewById(R.id.c203);
        c211 = findViewById(R.id.c211);
        c201 = findViewById(R.id.c201);
        c202 = findViewById(R.id.c202);
        c205 = findViewById(R.id.c205);
        c212 = findViewById(R.id.c212);
        c207 = findViewById(R.id.c207);
        c204 = findViewById(R.id.c204);
        c208 = findViewById(R.id.c208);
        buttonGravar = findViewById((R.id.buttonok));
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        // The title depends on the msgerrodebug string resource, compared case-sensitively with
        // "On".
        if (msgerrodebug.equals("On")) {
            setTitle("AdmComodidades");
        } else {
            setTitle("Comodidades");
        }

        buttonVoltarPadrao = findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The read starts at once. The save listener is attached only after a successful read.
        TaskJsonLerPre();
    }

    /**
     * Must run on the UI thread because it shows the progress bar and the dialog. The query
     * carries userid, then cli taken from codclipromo, then codcli, and the built URL is handed to
     * the worker thread.
     */
    public void TaskJsonLerPre () {

        progressbar.setVisibility(View.VISIBLE);
        URL_WS = conexdb + "services/adm/adm_anunciante_comodidades_ler.php";
        URL_WS = URL_WS + "?userid=" + userid;
        URL_WS = URL_WS + "&cli=" + codclipromo;
        URL_WS = URL_WS + "&codcli=" + codcli;

        Log.d(TAG,"TaskJsonLerPre URL_WS: " + URL_WS);

        loadDataWithMessage(this,"Aguarde...");

        TaskJsonLerNovo(URL_WS);

    }

    /**
     * Runs the request on a new thread because Android refuses network calls on the main thread.
     * Every outcome ends with TaskJsonLerPostExecute posted to the UI thread, either from here or
     * from processarJsonLer.
     */
    private void TaskJsonLerNovo(String urlString) {
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                // Both limits are 30000 ms: 30 s to connect and 30 s between reads. Exceeding
                // either lands in the SocketTimeoutException branch.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);

                // getResponseCode opens the connection and sends the request, which is a GET
                // because no method is set.
                int responseCode = connection.getResponseCode();
                // A non-200 reply posts the failure to the UI thread, which closes the loading
                // dialog and shows the error message.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG,"Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> TaskJsonLerPostExecute());
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder jsonStringBuilder = new StringBuilder();
                String line;
                // readLine drops line breaks. That does no harm here because in JSON they can only
                // be whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    jsonStringBuilder.append(line);
                }
                String jString = jsonStringBuilder.toString();
                // Parsing runs on this worker thread, and processarJsonLer posts the UI step
                // itself.
                processarJsonLer(jString);

            } catch (SocketTimeoutException timeoutException) {
                Log.i(TAG,"Timeout ao ler o InputStream", timeoutException);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJsonLerPostExecute());
            } catch (Exception exception) {
                Log.i(TAG,"Erro ao acessar o JSON", exception);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJsonLerPostExecute());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException closeException) {
                        Log.e(TAG,"Erro ao fechar o BufferedReader", closeException);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Expects an object whose "retorno" array holds objects, or strings containing JSON objects.
     * The last element's ret_info and extras win. A missing key throws JSONException and ends in
     * failure.
     */
    private void processarJsonLer(String jString) {
        try {
            // Reset first so that a stale "SUCCESS" from an earlier call cannot survive an empty
            // reply. For example, "retorno":[] skips the loop, leaves "FAILURE" and leads to the
            // error dialog.
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(jString);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            for (int n = 0; n < jsonArray.length(); n++) {
                // getString returns an object element as its JSON text, so both element forms
                // parse here. A non-object element makes the cast throw ClassCastException.
                JSONObject object = (JSONObject) new JSONTokener(jsonArray.getString(n)).nextValue();

                ret_info = object.getString("ret_info");
                extras = object.getString("extras");

                Log.d("WSX","recebendo extras: " + extras);
            }

            // The UI can only be touched from the main thread, and this method runs on the worker
            // thread. If the HTTP status is not 200 or parsing fails, this line is not reached,
            // and the failure path posts the post-execute step instead.
            runOnUiThread(() -> TaskJsonLerPostExecute());

        } catch (JSONException jsonException) {
            Log.e(TAG, "Erro ao analisar o JSON", jsonException);
            ret_info = "FAILURE";
            runOnUiThread(() -> TaskJsonLerPostExecute());
        }
    }

    /**
     * Runs on the UI thread after the read, on success and failure alike. Boxes are only ever set
     * to checked here, never cleared.
     */
    public void TaskJsonLerPostExecute() {

        closeLoadingDialog();

        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }

        // Example: extras "600/206" ticks c600 and c206. The test is a substring match, so a code
        // counts wherever its digits occur in the string.
        if (ret_info.equals("SUCCESS")) {

            if (extras.contains("600")) { c600.setChecked(true);}
            if (extras.contains("604")) { c604.setChecked(true);}
            if (extras.contains("547")) { c547.setChecked(true);}
            if (extras.contains("601")) { c601.setChecked(true);}
            if (extras.contains("545")) { c545.setChecked(true);}
            if (extras.contains("605")) { c605.setChecked(true);}
            if (extras.contains("546")) { c546.setChecked(true);}
            if (extras.contains("602")) { c602.setChecked(true);}
            if (extras.contains("548")) { c548.setChecked(true);}
            if (extras.contains("603")) { c603.setChecked(true);}
            if (extras.contains("206")) { c206.setChecked(true);}
            if (extras.contains("210")) { c210.setChecked(true);}
            if (extras.contains("209")) { c209.setChecked(true);}
            if (extras.contains("203")) { c203.setChecked(true);}
            if (extras.contains("211")) { c211.setChecked(true);}
            if (extras.contains("201")) { c201.setChecked(true);}
            if (extras.contains("202")) { c202.setChecked(true);}
            if (extras.contains("205")) { c205.setChecked(true);}
            if (extras.contains("212")) { c212.setChecked(true);}
            if (extras.contains("207")) { c207.setChecked(true);}
            if (extras.contains("204")) { c204.setChecked(true);}
            if (extras.contains("208")) { c208.setChecked(true);}

            // These are the only setEnabled calls in the class. The boxes and the save button are
            // switched on here, after a successful read.
            c600.setEnabled(true);
            c604.setEnabled(true);
            c547.setEnabled(true);
            c601.setEnabled(true);
            c545.setEnabled(true);
            c605.setEnabled(true);
            c546.setEnabled(true);
            c602.setEnabled(true);
            c548.setEnabled(true);
            c603.setEnabled(true);
            c206.setEnabled(true);
            c210.setEnabled(true);
            c209.setEnabled(true);
            c203.setEnabled(true);
            c211.setEnabled(true);
            c201.setEnabled(true);
            c202.setEnabled(true);
            c205.setEnabled(true);
            c212.setEnabled(true);
            c207.setEnabled(true);
            c204.setEnabled(true);
            c208.setEnabled(true);
            buttonGravar.setEnabled(true);

            // Attached here rather than in onCreate, so a save can only happen once the current
            // codes are loaded. A failed read attaches no listener.
            addListenerOnButtonClick();

        }else{
            MensagemAlertaGrave("Erro","Houve um erro ao atualizar os dados.");
        }
    }

    /**
     * Called from the save listener after extras has been rebuilt. The query adds the new codes,
     * the extraseditados list and the fixed d=RESTAURANTE marker to the save endpoint.
     */
    public void TaskJsonGravarPre () {

        URL_WS = conexdb + "services/adm/adm_anunciante_comodidades_gravar.php";
        URL_WS = URL_WS + "?userid=" + userid;
        URL_WS = URL_WS + "&cli=" + codclipromo;
        URL_WS = URL_WS + "&codcli=" + codcli;
        URL_WS = URL_WS + "&extras=" + extras;
        URL_WS = URL_WS + "&extraseditados=" + extraseditados;
        URL_WS = URL_WS + "&d=RESTAURANTE";

        Log.d(TAG,"TaskJsonGravarPre URL_WS: " + URL_WS);

        // Unlike the read path, this does not show the progress bar, so only the dialog signals
        // the wait.
        loadDataWithMessage(this,"Aguarde...");

        TaskJsonGravarNovo(URL_WS);

    }

    /**
     * Uses the same request, timeout and cleanup pattern as TaskJsonLerNovo, but every outcome
     * routes to TaskJsonGravarPostExecute.
     */
    private void TaskJsonGravarNovo(String urlString) {
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);

                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG,"Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> TaskJsonGravarPostExecute());
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder jsonStringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonStringBuilder.append(line);
                }
                String jString = jsonStringBuilder.toString();
                processarJsonGravar(jString);

            } catch (SocketTimeoutException timeoutException) {
                Log.i(TAG,"Timeout ao ler o InputStream", timeoutException);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJsonGravarPostExecute());
            } catch (Exception exception) {
                Log.i(TAG,"Erro ao acessar o JSON", exception);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJsonGravarPostExecute());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException closeException) {
                        Log.e(TAG,"Erro ao fechar o BufferedReader", closeException);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Reads only ret_info from each element of "retorno", and the last element decides the result.
     * extras keeps the value the save listener built, so the post step can test it.
     */
    private void processarJsonGravar(String jString) {
        try {
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(jString);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            for (int n = 0; n < jsonArray.length(); n++) {
                JSONObject object = (JSONObject) new JSONTokener(jsonArray.getString(n)).nextValue();
                ret_info = object.getString("ret_info");

                Log.d("WSX","resultado da gravacao: " + ret_info);

            }

            // The same holds here: on a failure before this line, the failure path posts the
            // post-execute step instead.
            runOnUiThread(() -> TaskJsonGravarPostExecute());

        } catch (JSONException jsonException) {
            Log.e(TAG, "Erro ao analisar o JSON", jsonException);
            ret_info = "FAILURE";
            runOnUiThread(() -> TaskJsonGravarPostExecute());
        }
    }

    /**
     * On success, shows the confirmation dialog and records in temp_varios whether any code was
     * saved. On failure it shows the error dialog and the screen stays open.
     */
    public void TaskJsonGravarPostExecute() {

        closeLoadingDialog();

        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }

        if (ret_info.equals("SUCCESS")) {

            // The dialog appears before the database write. finish runs only when the user taps
            // ok, and that can only happen after this method has returned and the write is done.
            MensagemAlertaVoltar("Dados atualizados com Sucesso.");

            try {
                // The UPDATE has no WHERE clause, so it sets every row of temp_varios. texto1 is
                // '1' when at least one code was saved and '0' when extras is empty.
                String linha_update_restaurantes = "UPDATE temp_varios SET texto='update_restaurantes',texto1='1'";

                bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

                if (extras.equals("")){
                    linha_update_restaurantes = "UPDATE temp_varios SET texto='update_restaurantes',texto1='0'";
                }

                bancodados.execSQL(linha_update_restaurantes);

                Log.d("WSX", linha_update_restaurantes);

            }finally{
                bancodados.close();
            }

        }else{
            MensagemAlertaGrave("Erro","Houve um erro ao atualizar os dados.");
        }
    }

    public void MensagemAlerta(String titulo, String mensagem) {
        AlertDialog.Builder msgAlert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        msgAlert.setMessage(mensagem);
        msgAlert.setNeutralButton("ok", null);
        msgAlert.show();
    }

    /**
     * Error dialog with the fixed title "Aviso" and the alert icon. Its ok button only closes the
     * dialog.
     */
    public void MensagemAlertaGrave(String titulo,String mensagem) {
        AlertDialog.Builder msgAlert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        msgAlert.setMessage(mensagem);
        msgAlert.setTitle("Aviso");
        msgAlert.setIcon(R.drawable.ecomalertagrave);
        msgAlert.setNeutralButton("ok", null);
        msgAlert.show();

    }

    /**
     * Used after a successful save. Tapping ok ends the activity and returns to the caller.
     */
    public void MensagemAlertaVoltar(String mensagem) {
        AlertDialog.Builder msgAlert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        msgAlert.setMessage(mensagem);
        msgAlert.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        msgAlert.show();
    }

    /**
     * Each click rebuilds extras from scratch in a fixed order: first the 6xx and 5xx group, then
     * the 2xx group, each code prefixed with "/".
     */
    public void addListenerOnButtonClick() {
        buttonGravar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                extras = "";
                if(c600.isChecked()) {
                    extras = extras + "/600";
                }
                if(c604.isChecked()) {
                    extras = extras + "/604";
                }
                if(c547.isChecked()) {
                    extras = extras + "/547";
                }
                if(c601.isChecked()) {
                    extras = extras + "/601";
                }
                if(c545.isChecked()) {
                    extras = extras + "/545";
                }
                if(c605.isChecked()) {
                    extras = extras + "/605";
                }
                if(c546.isChecked()) {
                    extras = extras + "/546";
                }
                if(c602.isChecked()) {
                    extras = extras + "/602";
                }
                if(c548.isChecked()) {
                    extras = extras + "/548";
                }
                if(c603.isChecked()) {
                    extras = extras + "/603";
                }

                if(c206.isChecked()) {
                    extras = extras + "/206";
                }
                if(c210.isChecked()) {
                    extras = extras + "/210";
                }
                if(c209.isChecked()) {
                    extras = extras + "/209";
                }
                if(c203.isChecked()) {
                    extras = extras + "/203";
                }
                if(c211.isChecked()) {
                    extras = extras + "/211";
                }
                if(c201.isChecked()) {
                    extras = extras + "/201";
                }
                if(c202.isChecked()) {
                    extras = extras + "/202";
                }
                if(c205.isChecked()) {
                    extras = extras + "/205";
                }
                if(c212.isChecked()) {
                    extras = extras + "/212";
                }
                if(c207.isChecked()) {
                    extras = extras + "/207";
                }
                if(c204.isChecked()) {
                    extras = extras + "/204";
                }
                if(c208.isChecked()) {
                    extras = extras + "/208";
                }

                // Drops the leading slash. With c600 and c206 ticked the text is "/600/206", which
                // becomes "600/206". With no box ticked, extras stays "" and the guard skips
                // substring.
                if (extras.length() > 0){
                    extras = extras.substring(1, extras.length());
                }

                AdmComodidadesRestaurante.this.TaskJsonGravarPre();
            }
        });
    }

    /**
     * Builds a dialog that the back key cannot dismiss, so only closeLoadingDialog ends it. It
     * must be called on the UI thread with an activity context.
     */
    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);

        loadingDialog = builder.create();
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog has been made yet or the current one is already dismissed, so
     * the post steps can call it on every path.
     */
    public static void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
