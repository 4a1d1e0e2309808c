/*
 * Loads an advertiser's saved amenity codes from a web service, shows them as checkboxes, and
 * sends the edited selection back. onCreate reads the service base address from the local SQLite
 * config table. TaskJsonLerPre then builds a GET URL, TaskJsonLerNovo fetches it on a background
 * thread, and processarJsonLer parses it and hands off to TaskJsonLerPostExecute on the UI thread.
 * Saving follows the same path through the Gravar methods, and TaskJsonGravarPostExecute then
 * flags the result in the temp_varios table. The fields ret_info and extras are written by worker
 * threads and read on the UI thread, and each request overwrites them.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdmComodidades extends Activity {
    private static final String TAG = "WSX ADMCOMODIDADES";
    String erroconexao = "NÃO";
    /**
     * Base URL prefix for every service call, read from the config table in onCreate; it stays
     * empty if that read fails, and the built URLs then hold only the relative service path.
     */
    String conexdb = "";
    /**
     * Status of the latest request; the two post-execute methods treat only the exact text
     * "SUCCESS" as success, and every other value shows an error dialog.
     */
    String ret_info = "Failure";
    String ret_msg = "";
    String msgerrodebug = "";
    String codcli = "";
    String codclipromo = "";
    String userid = "";
    String origem = "";
    /**
     * Set once in onCreate to two resource strings joined by "/", and sent unchanged as the
     * extraseditados parameter of every save.
     */
    String extraseditados = "";
    /**
     * Slash-separated list of selected amenity codes, such as "544/013"; it is filled from the
     * read response and rebuilt by the save button before sending.
     */
    String extras = "";
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    ProgressBar progressbar;
    /**
     * Static, so the static closeLoadingDialog can reach the dialog that loadDataWithMessage last
     * created.
     */
    private static AlertDialog loadingDialog;
    private String URL_WS;
    private String page;


    ImageButton buttonVoltarPadrao;
    Button buttonGravar;
    /**
     * Each checkbox stands for the three-digit code in its name: c544 is matched against and saved
     * as "544", and so on for the rest.
     */
    CheckBox c544;
    CheckBox c500;
    CheckBox c251;
    CheckBox c250;
    CheckBox c549;
    CheckBox c252;
    CheckBox c013;
    CheckBox c012;
    CheckBox c011;
    CheckBox c010;
    CheckBox c606;
    CheckBox c607;
    CheckBox c608;
    CheckBox c609;
    CheckBox c610;
    CheckBox c611;
    CheckBox c612;
    Cursor cursor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admcomodidades);
        Log.d("WSX ACTITIVY", "********************* ADMCOMODIDADES ***************");

        // With resource values "A" and "B" this yields "A/B".
        extraseditados = getResources().getString(R.string.extrascomodidades) + "/" + getResources().getString(R.string.extrasappsdeentrega);
        try {

            // Reads the first config row; if the table is empty, moveToFirst finds no row,
            // getString throws, and the catch below only logs, leaving conexdb empty.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));


        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            // Runs whether or not the read succeeded, so the database is not kept open while the
            // screen is shown.
            bancodados.close();
        }

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // getStringExtra returns null for a missing extra, and string concatenation later puts the
        // text "null" into the request URLs.
        codcli = getIntent().getStringExtra("codcli");
        codclipromo = getIntent().getStringExtra("codclipromo");
        userid = getIntent().getStringExtra("userid");
        origem = getIntent().getStringExtra("origem");

        // The "On" value of this resource selects the longer debug title.
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        if (msgerrodebug.equals("On")) {
            setTitle("AdmComodidades");
        } else {
            setTitle("Comodidades");
        }

        c544 = (CheckBox) findViewById(R.id.c544);
        c500 = (CheckBox) findViewById(R.id.c500);
        c251 = (CheckBox) findViewById(R.id.c251);
        c250 = (CheckBox) findViewById(R.id.c250);
        c549 = (CheckBox) findViewById(R.id.c549);
        c252 = (CheckBox) findViewById(R.id.c252);
        c013 = (CheckBox) findViewById(R.id.c013);
        c012 = (CheckBox) findViewById(R.id.c012);
        c011 = (CheckBox) findViewById(R.id.c011);
        c010 = (CheckBox) findViewById(R.id.c010);
        c606 = (CheckBox) findViewById(R.id.c606);
        c607 = (CheckBox) findViewById(R.id.c607);
        c608 = (CheckBox) findViewById(R.id.c608);
        c609 = (CheckBox) findViewById(R.id.c609);
        c610 = (CheckBox) findViewById(R.id.c610);
        c611 = (CheckBox) findViewById(R.id.c611);
        c612 = (CheckBox) findViewById(R.id.c612);

        buttonGravar = (Button) findViewById(R.id.buttonok);
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        // Back only closes the screen; nothing is saved.
        buttonVoltarPadrao.setOnClickListener(v -> {
            finish();
        });

        // The load starts at once; the save button gets its click listener only after a successful
        // load, so a save cannot be sent before data has arrived.
        TaskJsonLerPre();

    }


    /* ---------------- função para carregar dados do cliente  ----------- */
    public void TaskJsonLerPre() {
        // Both the progress bar and a modal dialog are shown here; TaskJsonLerPostExecute removes
        // both.
        progressbar.setVisibility(View.VISIBLE);

        // conexdb is joined straight to the path, so it must end with "/". With userid "7",
        // codclipromo "3" and codcli "9", the URL ends in "ler.php?userid=7&cli=3&codcli=9".
        URL_WS =
                conexdb + "services/adm/adm_anunciante_comodidades_ler.php";
        URL_WS += "?userid=" + userid;
        URL_WS += "&cli=" + codclipromo;
        URL_WS += "&codcli=" + codcli;

        Log.d(TAG, "TaskJsonLerPre URL_WS: " + URL_WS);
        // The dialog cannot be cancelled, so the user waits until the post-execute step dismisses
        // it.
        loadDataWithMessage(this, "Aguarde...");
        TaskJsonLerNovo(URL_WS);
    }

    /**
     * Network work runs on a new thread because Android forbids it on the main thread. Each exit
     * path (non-200 status, timeout, any other exception, or parsing in processarJsonLer)
     * schedules one call of TaskJsonLerPostExecute on the UI thread.
     */
    private void TaskJsonLerNovo(String urlString) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                // Both connecting and reading are limited to 30 s each. A timeout is logged and
                // shown as an error.
                connection.setConnectTimeout(30000);  // 30 segundos
                connection.setReadTimeout(30000);     // 30 segundos

                // Any status other than 200 is reported to the UI as a failure.
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {  // Checa o código de resposta
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> TaskJsonLerPostExecute());
                    return;
                }

                InputStream inputStream = connection.getInputStream();
                // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder buffer = new StringBuilder();
                String line;

                // Lê todo o conteúdo da resposta para um StringBuilder
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();
                processarJsonLer(finalJson);

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJsonLerPostExecute());
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJsonLerPostExecute());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();  // Fecha o reader
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();  // Fecha a conexão
                }
            }
        }).start();
    }

    /**
     * Expects an object whose "retorno" array holds entries that carry ret_info and extras. Each
     * entry is read as text and parsed again, and each one overwrites both fields, so the last
     * entry wins. An empty array leaves ret_info as "FAILURE".
     */
    private void processarJsonLer(String jsonResult) {
        try {
            // Reset first, so that a missing "retorno" array, a missing key or an empty array is
            // reported as failure.
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(jsonResult);

            // Extrai o retorno
            JSONArray dados = null;
            dados = jsonObject.getJSONArray("retorno");

            for (int i = 0; i < dados.length(); i++) {
                // If an entry is not an object, the cast throws ClassCastException; this catch
                // does not handle it, so it reaches the generic catch in TaskJsonLerNovo, which
                // also reports failure.
                JSONObject temp = (JSONObject) new JSONTokener(dados.getString(i)).nextValue();

                ret_info = temp.getString("ret_info");
                extras = temp.getString("extras");//extras selecionados
                Log.d("WSX", "recebendo extras: " + extras);
            }

            // Atualizar a UI na thread principal
            runOnUiThread(() -> {
                TaskJsonLerPostExecute();
            });

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> TaskJsonLerPostExecute());
        }
    }

    public void TaskJsonLerPostExecute() {
        closeLoadingDialog();
        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }

        // The comparison is exact and case-sensitive.
        if (ret_info.equals("SUCCESS")) {

            // contains is a plain substring test: for extras "544/013", only c544 and c013 are
            // ticked. Boxes are only ever checked here, never unchecked.
            if (extras.contains("544")) {
                c544.setChecked(true);
            }
            if (extras.contains("500")) {
                c500.setChecked(true);
            }
            if (extras.contains("251")) {
                c251.setChecked(true);
            }
            if (extras.contains("250")) {
                c250.setChecked(true);
            }
            if (extras.contains("549")) {
                c549.setChecked(true);
            }
            if (extras.contains("252")) {
                c252.setChecked(true);
            }
            if (extras.contains("013")) {
                c013.setChecked(true);
            }
            if (extras.contains("012")) {
                c012.setChecked(true);
            }
            if (extras.contains("011")) {
                c011.setChecked(true);
            }
            if (extras.contains("010")) {
                c010.setChecked(true);
            }
            if (extras.contains("606")) {
                c606.setChecked(true);
            }
            if (extras.contains("607")) {
                c607.setChecked(true);
            }
            if (extras.contains("608")) {
                c608.setChecked(true);
            }
            if (extras.contains("609")) {
                c609.setChecked(true);
            }
            if (extras.contains("610")) {
                c610.setChecked(true);
            }
            if (extras.contains("611")) {
                c611.setChecked(true);
            }
            if (extras.contains("612")) {
                c612.setChecked(true);
            }


            // The boxes are enabled only after a successful load; after a failure they keep the
            // state the layout gives them.
            c544.setEnabled(true);
            c500.setEnabled(true);
            c251.setEnabled(true);
            c250.setEnabled(true);
            c549.setEnabled(true);
            c252.setEnabled(true);
            c013.setEnabled(true);
            c012.setEnabled(true);
            c011.setEnabled(true);
            c010.setEnabled(true);
            c606.setEnabled(true);
            c607.setEnabled(true);
            c608.setEnabled(true);
            c609.setEnabled(true);
            c610.setEnabled(true);
            c611.setEnabled(true);
            c612.setEnabled(true);

            buttonGravar.setEnabled(true);

            // The save listener is attached only here, so only a successful load makes saving
            // possible.
            addListenerOnButtonClick();

        } else {
            // After a load failure the user stays on the screen with the error dialog, and the
            // save button gets no listener.
            MensagemAlertaGrave("Erro", "Houve um erro ao acessar os dados.");
        }
    }


    /* ---------------- atualizar dados do anunciante  ----------- */
    public void TaskJsonGravarPre() {

        URL_WS =
                conexdb + "services/adm/adm_anunciante_comodidades_gravar.php";
        URL_WS += "?userid=" + userid;
        URL_WS += "&cli=" + codclipromo;
        URL_WS += "&codcli=" + codcli;
        // extras is sent exactly as the save button built it, for example "544/013"; with no box
        // ticked the parameter is empty ("&extras=").
        URL_WS += "&extras=" + extras;
        URL_WS += "&extraseditados=" + extraseditados;
        // Fixed value sent with every save from this screen.
        URL_WS += "&d=COMODIDADES";

        Log.d(TAG, "TaskJsonGravarPre URL_WS: " + URL_WS);
        loadDataWithMessage(this, "Aguarde...");
        TaskJsonGravarNovo(URL_WS);
    }

    /**
     * Same worker pattern as TaskJsonLerNovo, with the same 30-second limits and failure handling,
     * but every outcome goes to TaskJsonGravarPostExecute.
     */
    private void TaskJsonGravarNovo(String urlString) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30000);  // 30 segundos
                connection.setReadTimeout(30000);     // 30 segundos

                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {  // Checa o código de resposta
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> TaskJsonGravarPostExecute());
                    return;
                }

                InputStream inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder buffer = new StringBuilder();
                String line;

                // Lê todo o conteúdo da resposta para um StringBuilder
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();
                processarJsonGravar(finalJson);

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJsonGravarPostExecute());
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJsonGravarPostExecute());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();  // Fecha o reader
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();  // Fecha a conexão
                }
            }
        }).start();
    }

    /**
     * Reads only ret_info; extras is left untouched, so it still holds the list that was sent, and
     * TaskJsonGravarPostExecute tests it for emptiness.
     */
    private void processarJsonGravar(String jsonResult) {
        try {
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(jsonResult);

            // Extrai o retorno
            JSONArray dados = null;
            dados = jsonObject.getJSONArray("retorno");

            for (int i = 0; i < dados.length(); i++) {
                JSONObject temp = (JSONObject) new JSONTokener(dados.getString(i)).nextValue();

                // A missing ret_info key throws JSONException and is reported as failure; with
                // several entries, the last one decides.
                ret_info = temp.getString("ret_info");
                Log.d("WSX", "resultado da gravacao: " + ret_info);

            }

            // Atualizar a UI na thread principal
            runOnUiThread(() -> {
                TaskJsonGravarPostExecute();
            });

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> TaskJsonGravarPostExecute());
        }

    }


    /**
     * Runs on the UI thread after a save attempt.
     */
    public void TaskJsonGravarPostExecute() {
        closeLoadingDialog();
        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }

        if (ret_info.equals("SUCCESS")) {
            // show does not block, so the local update below runs right away; the screen closes
            // only when the user taps ok.
            MensagemAlertaVoltar("Dados atualizados com Sucesso.");
            /* atualizar banco temp_varios */
            try {
                // The statement has no WHERE clause, so it changes every row of temp_varios;
                // texto1 is '1' when at least one code was saved.
                String sql = "UPDATE temp_varios SET texto='update_comodidades',texto1='1'"; //UPDATE - identifica que houve atualizacao - 1 esta com comodidades e apps de entrega
                bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

                // An empty extras means no box was ticked when the user saved.
                if (extras.equals("")) {
                    sql = "UPDATE temp_varios SET texto='update_comodidades',texto1='0'"; //UPDATE - identifica que houve atualizacao - 0 sem comodidades e apps de entrega
                }


                bancodados.execSQL(sql);
                Log.d("WSX", sql);


            } finally {
                // The try has no catch, so the database is closed first and any SQLite error then
                // propagates out of this method.
                bancodados.close();
            }
        } else {
            MensagemAlertaGrave("Erro", "Houve um erro ao atualizar os dados.");
        }
    }


    /* ---------------- métodos auxiliares  ----------- */

    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setMessage(msg);
        builder.setNeutralButton("ok", null);
        builder.show();
    }


    /**
     * The dialog title is always "Aviso", shown with the severe-alert icon; ok just dismisses it.
     */
    public void MensagemAlertaGrave(String titulo, String msg) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setMessage(msg);
        builder.setTitle("Aviso");
        builder.setIcon(R.drawable.ecomalertagrave);
        builder.setNeutralButton("ok", null);
        builder.show();
    }


    /**
     * Tapping ok finishes the activity; this is the normal exit after a successful save.
     */
    public void MensagemAlertaVoltar(String msg) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setMessage(msg);
        builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdmComodidades.this.finish();
            }
        });
        builder.show();
    }

    /**
     * setOnClickListener replaces any earlier listener, so repeated successful loads still leave a
     * single handler.
     */
    public void addListenerOnButtonClick() {
        buttonGravar.setOnClickListener(v -> {
            // The list is rebuilt from scratch in a fixed checkbox order, whatever order the boxes
            // were ticked in.
            extras = "";

            if (c544.isChecked()) {
                extras = extras + "/544";
            }
            if (c500.isChecked()) {
                extras = extras + "/500";
            }
            if (c251.isChecked()) {
                extras = extras + "/251";
            }
            if (c250.isChecked()) {
                extras = extras + "/250";
            }
            if (c549.isChecked()) {
                extras = extras + "/549";
            }
            if (c252.isChecked()) {
                extras = extras + "/252";
            }
            if (c013.isChecked()) {
                extras = extras + "/013";
            }
            if (c012.isChecked()) {
                extras = extras + "/012";
            }
            if (c011.isChecked()) {
                extras = extras + "/011";
            }
            if (c010.isChecked()) {
                extras = extras + "/010";
            }
            if (c606.isChecked()) {
                extras = extras + "/606";
            }
            if (c607.isChecked()) {
                extras = extras + "/607";
            }
            if (c608.isChecked()) {
                extras = extras + "/608";
            }
            if (c609.isChecked()) {
                extras = extras + "/609";
            }
            if (c610.isChecked()) {
                extras = extras + "/610";
            }
            if (c611.isChecked()) {
                extras = extras + "/611";
            }
            if (c612.isChecked()) {
                extras = extras + "/612";
            }

            // remove a barra inicial
            if (extras.length() > 0) {
                extras = extras.substring(1, extras.length());
            }

            // Sends whatever extras now holds, including an empty list, which the save path
            // records as texto1='0'.
            TaskJsonGravarPre();

        });
    }


    /**
     * The dialog cannot be cancelled, so only closeLoadingDialog removes it; each call replaces
     * the static reference with the new dialog.
     */
    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message); // Set the loading message
        builder.setCancelable(false);
        loadingDialog = builder.create(); // Create the dialog
        loadingDialog.show(); // Show the dialog
    }

    /**
     * Does nothing when no dialog has been created yet or the last one is already hidden.
     */
    public static void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
