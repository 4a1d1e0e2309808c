/*
 * An Android screen that loads a client's set of payment-option codes from a web service, shows
 * each code as a checkbox, and sends the edited set back. onCreate reads the service base address
 * from a local SQLite config table, binds the views and calls TaskJsonLerPre, which shows a
 * blocking dialog and starts a background HTTP request. The parsed reply lands in the fields
 * ret_info and extras, and TaskJsonLerPostExecute then runs on the UI thread to tick and enable
 * the boxes and attach the save listener. Saving rebuilds extras from the ticked boxes and runs
 * the same chain of pre step, thread, parse and post step against the save endpoint, then writes a
 * flag into the local temp_varios table. The fields ret_info, extras and URL_WS and the static
 * loadingDialog are shared between the worker threads and the UI thread.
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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdmCartoes extends Activity {
    String erroconexao = "NÃO";
    /**
     * Each checkbox stands for the three-digit code in its name. On load it is ticked when extras
     * contains that code, and on save its code is appended to extras when it is ticked.
     */
    CheckBox c104,c105,c112,c103,c109,c106,c101,c108,c107,c111,c110,c102,
             c132,c141,c140,c134,c137,c133,c135,c139,c136,c131,c171,c174,c173,c172
            ,c300,c301,c302;
    ImageButton buttonVoltarPadrao;
    Button buttonGravar;
    /**
     * conexdb is the base URL read from the config table. It stays "" if that read fails. ret_info
     * starts as "Failure", which never equals the "SUCCESS" tested by the post steps. extras holds
     * the "/"-separated code list that is received and then sent back.
     */
    String conexdb = "",ret_info = "Failure",ret_msg = "",msgerrodebug = "",
    codcli = "",codclipromo = "",userid = "",origem = "", extraseditados = "",extras = "";
    ProgressBar progressbar;
    Cursor cursor;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    /**
     * Rebuilt from scratch by each pre step, so it always holds the last URL requested.
     */
    private String URL_WS;
    private String page;
    private static final String TAG = "WSX ADMCARTOES";
    /**
     * A single static slot. Each loadDataWithMessage call overwrites it, so closeLoadingDialog can
     * only dismiss the most recent dialog.
     */
    private static AlertDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admcartoes);

        Log.d("WSX ACTITIVY", "********************* ADMCARTOES ***************");

        // Joins four resource strings with "/" into one value, which goes unchanged to the save
        // endpoint as the extraseditados parameter.
        extraseditados = getResources().getString(R.string.extrascartoescredito);
        extraseditados = extraseditados + "/" + getResources().getString(R.string.extrascartoesdebito);
        extraseditados = extraseditados + "/" + getResources().getString(R.string.extrascartoesconvenio);
        extraseditados = extraseditados + "/" + getResources().getString(R.string.extrasoutrasformaspagto);

        // CARREGAR CONEXAO
        try {
            // If this read fails, conexdb stays "". The load URL then starts with "services/...",
            // which has no protocol, so new URL throws inside the worker thread and the user sees
            // the error dialog.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config",null);
            // On an empty config table moveToFirst returns false and the getString call throws.
            // The catch below logs it and leaves conexdb empty.
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        // These extras are concatenated into the request URLs. A missing one becomes the literal
        // text "null" through Java string concatenation.
        codcli = getIntent().getStringExtra("codcli");
        codclipromo = getIntent().getStringExtra("codclipromo");
        userid = getIntent().getStringExtra("userid");
        origem = getIntent().getStringExtra("origem");
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // A resource flag picks the title: "On" shows the class name, and any other value shows
        // the user-facing title.
        if (msgerrodebug.equals("On")) {
            setTitle("Admcartoes");
        } else {
            setTitle("Cartões");
        }
        c104   = (CheckBox) findViewById(R.id.c104);
        c105   = (CheckBox) findViewById(R.id.c105);
        c112   = (CheckBox) findViewById(R.id.c112);
        c103   = (CheckBox) findViewById(R.id.c103);
        c109   = (CheckBox) findViewById(R.id.c109);
        c106   = (CheckBox) findViewById(R.id.c106);
        c101   = (CheckBox) findViewById(R.id.c101);
        c108   = (CheckBox) findViewById(R.id.c108);
        c107   = (CheckBox) findViewById(R.id.c107);
        c111   = (CheckBox) findViewById(R.id.c111);
        c110   = (CheckBox) findViewById(R.id.c110);
        c102   = (CheckBox) findViewById(R.id.c102);
        c132   = (CheckBox) findViewById(R.id.c132);
        c141   = (CheckBox) findViewById(R.id.c141);
        c140   = (CheckBox) findViewById(R.id.c140);
        c134   = (CheckBox) findViewById(R.id.c134);
        c137   = (CheckBox) findViewById(R.id.c137);
        c133   = (CheckBox) findViewById(R.id.c133);
        c135   = (CheckBox) findViewById(R.id.c135);
        c139   = (CheckBox) findViewById(R.id.c139);
        c136   = (CheckBox) findViewById(R.id.c136);
        c131   = (CheckBox) findViewById(R.id.c131);
        c171   = (CheckBox) findViewById(R.id.c171);
        c174   = (CheckBox) findViewById(R.id.c174);
        c173   = (CheckBox) findViewById(R.id.c173);
        c172   = (CheckBox) findViewById(R.id.c172);
        c300   = (CheckBox) findViewById(R.id.c300);
        c301   = (CheckBox) findViewById(R.id.c301);
        c302   = (CheckBox) findViewById(R.id.c302);
        buttonGravar =         (Button) findViewById(R.id.buttonok);
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);

        // Closes the screen without sending anything to the save endpoint.
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Loading starts at once. The save button gets its listener only after a load reports
        // success.
        TaskJsonLerPre();
    }

    public void TaskJsonLerPre() {
        progressbar.setVisibility(View.VISIBLE);
        // MONTAR URL
        URL_WS = conexdb + "services/adm/adm_anunciante_comodidades_ler.php";
        URL_WS = URL_WS + "?userid=" + userid;
        URL_WS = URL_WS + "&cli=" + codclipromo;
        URL_WS = URL_WS + "&codcli=" + codcli;
        Log.d(TAG, "TaskJsonLerPre URL_WS: " + URL_WS);
        // The dialog cannot be cancelled, so every path of the request must end in
        // TaskJsonLerPostExecute, which is what dismisses it.
        loadDataWithMessage(AdmCartoes.this,"Aguarde...");
        TaskJsonLerNovo(URL_WS);
    }

    private void TaskJsonLerNovo(String urlWebService) {
        // Each call starts a new thread that runs the whole request. UI work is handed back
        // through runOnUiThread.
        new Thread(() -> {
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlWebService);
                conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading each have their own 30-second limit, so a slow server can
                // hold the thread for up to about 60 seconds before failing.
                conn.setConnectTimeout(30000); // Tempo limite de conexão 30 segundos
                conn.setReadTimeout(30000);    // Tempo limite de leitura 30 segundos

                // getResponseCode sends the request and blocks until the status line arrives or a
                // timeout fires.
                int responseCode = conn.getResponseCode();
                // Any status other than 200 posts a failure back to the UI thread so the
                // non-cancelable loading dialog is closed; the same holds for the timeout
                // and exception branches below.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> TaskJsonLerPostExecute());
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                // readLine strips line breaks and the lines are joined directly. JSON does not
                // depend on those breaks, so parsing is unaffected.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                String jsonResult = result.toString();
                // On this path the UI callback is posted by processarJsonLer itself, not by this
                // method.
                processarJsonLer(jsonResult);

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJsonLerPostExecute());
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJsonLerPostExecute());
            } finally {
                // Runs on every path, including the early return on a non-200 status, so the
                // stream and the connection are released each time.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Expects a body shaped like {"retorno":[...]}. Each element is turned into text with
     * getString and parsed again, so an element may be an object or a string holding an object. If
     * an element parses to something other than an object, the cast throws ClassCastException.
     * That is not a JSONException, so it reaches the general catch in TaskJsonLerNovo, which still
     * posts the failure.
     */
    private void processarJsonLer(String jsonResult) {
        try {
            // Reset first so that a SUCCESS left over from an earlier request cannot pass for this
            // one. With an empty "retorno" array the result stays FAILURE.
            ret_info = "FAILURE";

            JSONObject jsonResponse = new JSONObject(jsonResult);
            JSONArray jsonMainNode = jsonResponse.getJSONArray("retorno");

            for (int i = 0; i < jsonMainNode.length(); i++) {
                JSONTokener tokener = new JSONTokener(jsonMainNode.getString(i));
                JSONObject jsonObject = (JSONObject) tokener.nextValue();

                // Each pass overwrites both fields, so the last element of the array decides the
                // outcome.
                ret_info = jsonObject.getString("ret_info");
                extras = jsonObject.getString("extras");
                Log.d("WSX", "recebendo extras: " + extras);
            }

            runOnUiThread(() -> TaskJsonLerPostExecute());

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> TaskJsonLerPostExecute());
        }
    }

    /**
     * Runs on the UI thread, and only after the worker has set ret_info and extras.
     */
    public void TaskJsonLerPostExecute() {
        closeLoadingDialog();
        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }
        if (ret_info.equals("SUCCESS")) {
            // The tests are plain substring matches and only ever tick boxes, never untick them.
            // For example, extras "104/132/300" ticks c104, c132 and c300 and leaves every other
            // box as it was.
            if (extras.contains("104")) { c104.setChecked(true); }
            if (extras.contains("105")) { c105.setChecked(true); }
            if (extras.contains("112")) { c112.setChecked(true); }
            if (extras.contains("103")) { c103.setChecked(true); }
            if (extras.contains("101")) { c101.setChecked(true); }
            if (extras.contains("109")) { c109.setChecked(true); }
            if (extras.contains("108")) { c108.setChecked(true); }
            if (extras.contains("107")) { c107.setChecked(true); }
            if (extras.contains("111")) { c111.setChecked(true); }
            if (extras.contains("110")) { c110.setChecked(true); }
            if (extras.contains("102")) { c102.setChecked(true); }
            if (extras.contains("106")) { c106.setChecked(true); }
            if (extras.contains("132")) { c132.setChecked(true); }
            if (extras.contains("141")) { c141.setChecked(true); }
            if (extras.contains("140")) { c140.setChecked(true); }
            if (extras.contains("134")) { c134.setChecked(true); }
            if (extras.contains("137")) { c137.setChecked(true); }
            if (extras.contains("133")) { c133.setChecked(true); }
            if (extras.contains("135")) { c135.setChecked(true); }
            if (extras.contains("139")) { c139.setChecked(true); }
            if (extras.contains("136")) { c136.setChecked(true); }
            if (extras.contains("131")) { c131.setChecked(true); }
            if (extras.contains("171")) { c171.setChecked(true); }
            if (extras.contains("174")) { c174.setChecked(true); }
            if (extras.contains("173")) { c173.setChecked(true); }
            if (extras.contains("172")) { c172.setChecked(true); }
            if (extras.contains("300")) { c300.setChecked(true); }
            if (extras.contains("301")) { c301.setChecked(true); }
            if (extras.contains("302")) { c302.setChecked(true); }

            // The boxes and the save button become usable only here, after a successful load.
            c104.setEnabled(true);
            c105.setEnabled(true);
            c112.setEnabled(true);
            c103.setEnabled(true);
            c101.setEnabled(true);
            c109.setEnabled(true);
            c108.setEnabled(true);
            c107.setEnabled(true);
            c111.setEnabled(true);
            c110.setEnabled(true);
            c102.setEnabled(true);
            c106.setEnabled(true);
            c132.setEnabled(true);
            c141.setEnabled(true);
            c140.setEnabled(true);
            c134.setEnabled(true);
            c137.setEnabled(true);
            c133.setEnabled(true);
            c135.setEnabled(true);
            c139.setEnabled(true);
            c136.setEnabled(true);
            c131.setEnabled(true);
            c171.setEnabled(true);
            c174.setEnabled(true);
            c173.setEnabled(true);
            c172.setEnabled(true);
            c300.setEnabled(true);
            c301.setEnabled(true);
            c302.setEnabled(true);
            buttonGravar.setEnabled(true);

            // Each successful load installs a new listener, which replaces the one before it.
            addListenerOnButtonClick();

        } else {
            // After a failed load the boxes are not enabled here and no save listener is
            // installed.
            MensagemAlertaGrave("Erro","Houve um erro ao acessar os dados.");
        }
    }

    /**
     * Runs from the save listener after extras has been rebuilt from the checkboxes. The fixed d
     * parameter holds non-ASCII text and is also appended without encoding.
     */
    public void TaskJsonGravarPre() {
        // MONTAR URL
        URL_WS = conexdb + "services/adm/adm_anunciante_comodidades_gravar.php";
        URL_WS = URL_WS + "?userid=" + userid;
        URL_WS = URL_WS + "&cli=" + codclipromo;
        URL_WS = URL_WS + "&codcli=" + codcli;
        URL_WS = URL_WS + "&extras=" + extras;
        URL_WS = URL_WS + "&extraseditados=" + extraseditados;
        URL_WS = URL_WS + "&d=CARTÕES";
        Log.d(TAG, "TaskJsonGravarPre URL_WS: " + URL_WS);
        loadDataWithMessage(AdmCartoes.this,"Aguarde...");
        TaskJsonGravarNovo(URL_WS);
    }

    /**
     * Works like TaskJsonLerNovo, but every outcome is reported to TaskJsonGravarPostExecute
     * instead.
     */
    private void TaskJsonGravarNovo(String urlWebService) {
        new Thread(() -> {
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlWebService);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000); // Tempo limite de conexão 30 segundos
                conn.setReadTimeout(30000);    // Tempo limite de leitura 30 segundos

                int responseCode = conn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> TaskJsonGravarPostExecute());
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                String jsonResult = result.toString();
                // On this path the success or failure callback is posted from processarJsonGravar.
                processarJsonGravar(jsonResult);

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
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Reads the reply in the same format as processarJsonLer but takes only ret_info. extras keeps
     * the value the save listener built.
     */
    private void processarJsonGravar(String jsonResult) {
        try {
            // Stops a SUCCESS left from the load, or from an earlier save, from being reported for
            // this save.
            ret_info = "FAILURE";

            JSONObject jsonResponse = new JSONObject(jsonResult);
            JSONArray jsonMainNode = jsonResponse.getJSONArray("retorno");

            for (int i = 0; i < jsonMainNode.length(); i++) {
                JSONTokener tokener = new JSONTokener(jsonMainNode.getString(i));
                JSONObject jsonObject = (JSONObject) tokener.nextValue();

                ret_info = jsonObject.getString("ret_info");
                Log.d("WSX", "resultado da gravacao: " + ret_info);
            }

            runOnUiThread(() -> TaskJsonGravarPostExecute());

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> TaskJsonGravarPostExecute());
        }
    }

    /**
     * On success the confirmation dialog is shown first, and the local update below runs straight
     * away, without waiting for the user to tap ok.
     */
    public void TaskJsonGravarPostExecute() {
        closeLoadingDialog();
        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }
        if (ret_info.equals("SUCCESS")) {
            MensagemAlertaVoltar("Dados atualizados com Sucesso.");
            try {
                // MARCA EM TEMP_VARIOS A ALTERAÇÃO DAS FORMAS DE PAGAMENTO
                String query = "UPDATE temp_varios SET texto='update_pagamento',texto1='1'";

                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                // The flag records whether any code was saved. If nothing is ticked, extras is ""
                // and texto1 becomes '0'. If any box is ticked, texto1 is '1'.
                if (extras.equals("")) {
                    query = "UPDATE temp_varios SET texto='update_pagamento',texto1='0'";
                }
                bancodados.execSQL(query);
                Log.d("WSX",query);
            } finally {
                bancodados.close();
            }

        } else {
            MensagemAlertaGrave("Erro","Houve um erro ao atualizar os dados.");
        }

    }

    /**
     * The titulo parameter is not used; only texto becomes the message.
     */
    public void MensagemAlerta(String titulo,String texto) {
        AlertDialog.Builder mensagem = new AlertDialog.Builder(AdmCartoes.this, R.style.EcomStyledDialog);
        mensagem.setMessage(texto);
        mensagem.setNeutralButton("ok", null);
        mensagem.show();
    }

    /**
     * As in MensagemAlerta, titulo is ignored; the title shown is always "Aviso".
     */
    public void MensagemAlertaGrave(String titulo,String texto) {
        AlertDialog.Builder mensagem = new AlertDialog.Builder(AdmCartoes.this, R.style.EcomStyledDialog);
        mensagem.setMessage(texto);
        mensagem.setTitle("Aviso");
        mensagem.setIcon(R.drawable.ecomalertagrave);
        mensagem.setNeutralButton("ok", null);
        mensagem.show();
    }

    /**
     * Tapping ok closes the whole screen, which is how a successful save returns to the previous
     * screen.
     */
    public void MensagemAlertaVoltar(String texto) {
        AlertDialog.Builder mensagem = new AlertDialog.Builder(AdmCartoes.this, R.style.EcomStyledDialog);
        mensagem.setMessage(texto);
        mensagem.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        mensagem.show();
    }

    /**
     * Should only be called after a successful load, because it depends on the checkbox fields
     * being bound.
     */
    public void addListenerOnButtonClick() {
        buttonGravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The list is rebuilt from scratch in a fixed order, so boxes unticked since the
                // load are dropped.
                extras = "";
                if (c104.isChecked()) { extras = extras + "/" + "104"; }
                if (c105.isChecked()) { extras = extras + "/" + "105"; }
                if (c112.isChecked()) { extras = extras + "/" + "112"; }
                if (c103.isChecked()) { extras = extras + "/" + "103"; }
                if (c109.isChecked()) { extras = extras + "/" + "109"; }
                if (c106.isChecked()) { extras = extras + "/" + "106"; }
                if (c101.isChecked()) { extras = extras + "/" + "101"; }
                if (c108.isChecked()) { extras = extras + "/" + "108"; }
                if (c107.isChecked()) { extras = extras + "/" + "107"; }
                if (c111.isChecked()) { extras = extras + "/" + "111"; }
                if (c110.isChecked()) { extras = extras + "/" + "110"; }
                if (c102.isChecked()) { extras = extras + "/" + "102"; }
                if (c132.isChecked()) { extras = extras + "/" + "132"; }
                if (c141.isChecked()) { extras = extras + "/" + "141"; }
                if (c140.isChecked()) { extras = extras + "/" + "140"; }
                if (c134.isChecked()) { extras = extras + "/" + "134"; }
                if (c137.isChecked()) { extras = extras + "/" + "137"; }
                if (c133.isChecked()) { extras = extras + "/" + "133"; }
                if (c135.isChecked()) { extras = extras + "/" + "135"; }
                if (c139.isChecked()) { extras = extras + "/" + "139"; }
                if (c136.isChecked()) { extras = extras + "/" + "136"; }
                if (c131.isChecked()) { extras = extras + "/" + "131"; }
                if (c171.isChecked()) { extras = extras + "/" + "171"; }
                if (c174.isChecked()) { extras = extras + "/" + "174"; }
                if (c173.isChecked()) { extras = extras + "/" + "173"; }
                if (c172.isChecked()) { extras = extras + "/" + "172"; }
                if (c300.isChecked()) { extras = extras + "/" + "300"; }
                if (c301.isChecked()) { extras = extras + "/" + "301"; }
                if (c302.isChecked()) { extras = extras + "/" + "302"; }

                // Removes the leading separator. For example, with c104 and c300 ticked,
                // "/104/300" becomes "104/300". With no box ticked, extras stays "" and is sent
                // empty.
                if ( extras.length() > 0 ) {
                    extras = extras.substring(1,extras.length());
                }
                TaskJsonGravarPre();
            }
        });
    }

    /**
     * The dialog uses the default theme and cannot be dismissed by the user. Only
     * closeLoadingDialog removes it.
     */
    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    public static void closeLoadingDialog() {
        // The null check covers a call made before any loading dialog has been created. The
        // isShowing check skips a dialog that is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
