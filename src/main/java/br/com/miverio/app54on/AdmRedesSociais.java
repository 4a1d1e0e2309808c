/*
 * An Android screen that loads an advertiser's social-network contacts from a web service, lets
 * the user edit them and saves them back. onCreate reads the service base address from the local
 * SQLite config table, sets up phone masks on three fields and the OK and back buttons, then
 * starts the read. Reading and saving follow the same path: a *Pre method builds a GET query and
 * shows a dialog that cannot be cancelled, a *Novo method runs the HTTP call on a new thread, a
 * processarJson* method parses the "retorno" array into shared fields, and a *PostExecute method
 * on the UI thread closes the dialog and fills the fields or reports the result. The social*
 * fields and ret_info pass results between these steps and threads. After a successful save, a
 * flag in the local temp_varios table records whether any network was filled in.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdmRedesSociais extends Activity{

    ProgressBar progressbar;
    Cursor cursor;

    Button button;
    ImageButton buttonVoltarPadrao;

    protected TextView campo;
    protected EditText edit_social1;
    protected EditText edit_social2;
    protected EditText edit_social3;
    protected EditText edit_social4;
    protected EditText edit_social4n;
    protected EditText edit_social4a;
    protected EditText edit_social4an;
    protected EditText edit_social4b;
    protected EditText edit_social4bn;
    protected EditText edit_social5;
    protected EditText edit_social6;
    protected EditText edit_social7;

    String erroconexao = "NÃO";

    /**
     * Base address of the web service, read from the config table in onCreate. If that lookup
     * fails it stays empty, so the request URL has no protocol, new URL throws, and the generic
     * catch in the request thread reports FAILURE.
     */
    String conexdb = "";
    /**
     * Written by the background request thread and read by the *PostExecute methods on the UI
     * thread. Only the exact, case-sensitive text "SUCCESS" counts as success; the default and
     * every error path use a failure value.
     */
    String ret_info = "Failure";
    String ret_msg = "";

    String social1 = "";
    String social2 = "";
    String social3 = "";
    String social4 = "";
    /**
     * Main phone number and its name exactly as the server returns them on read. They are kept
     * apart from social4 because Confirmar rebuilds social4 as a combined string for saving.
     */
    String social4x = "";
    String social4xn = "";
    String social4a = "";
    String social4an = "";
    String social4b = "";
    String social4bn = "";
    String social5 = "";
    String social6 = "";
    String social7 = "";

    String msgerrodebug = "";

    private String URL_WS;
    private String page;

    String codcli = "";
    String codclipromo = "";
    String userid = "";
    String origem = "";

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;

    private static final String TAG = "WSX ADMREDESSOCIAIS";
    /**
     * One static dialog shared by the read and save flows. loadDataWithMessage replaces it and
     * closeLoadingDialog dismisses whichever instance it holds.
     */
    private static AlertDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admredessociais);

        Log.d("WSX ACTITIVY", "********************* ADMREDESSOCIAIS ***************");

        try{
            // The database is opened only to read conexdb and is closed in the finally block.
            // TaskJsonGravarPostExecute opens it again later.
            bancodados = openOrCreateDatabase(nomebanco, android.content.Context.MODE_PRIVATE, null);

            cursor = bancodados.rawQuery("select conexdb from config", null);
            // If config has no rows, moveToFirst returns false and getString throws. The catch
            // only logs this, so conexdb keeps its empty default.
            cursor.moveToFirst();

            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally{
            if (bancodados != null) bancodados.close();
        }

        progressbar = findViewById(R.id.loadingBar);

        codcli = getIntent().getStringExtra("codcli");
        codclipromo = getIntent().getStringExtra("codclipromo");
        userid = getIntent().getStringExtra("userid");
        origem = getIntent().getStringExtra("origem");

        // Only the click listener is attached here. The edit fields it uses are assigned below,
        // before any click can happen.
        addListenerOnButton();

        edit_social1 = findViewById(R.id.social1);
        edit_social2 = findViewById(R.id.social2);
        edit_social3 = findViewById(R.id.social3);
        edit_social4 = findViewById(R.id.social4);
        edit_social4n = findViewById(R.id.social4n);
        edit_social4a = findViewById(R.id.social4a);
        edit_social4an = findViewById(R.id.social4an);
        edit_social4b = findViewById(R.id.social4b);
        edit_social4bn = findViewById(R.id.social4bn);
        edit_social5 = findViewById(R.id.social5);
        edit_social6 = findViewById(R.id.social6);
        edit_social7 = findViewById(R.id.social7);

        // Formats a Brazilian phone number as the user types. All three callbacks are overridden
        // without calling super, so the base watcher's own formatting does not run and only this
        // mask applies. The same watcher is repeated below for edit_social4b and edit_social4a.
        // The name fields edit_social4n, 4an and 4bn have no mask.
        edit_social4.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            private int cursorComplement;
            private boolean backspacingFlag = false;
            private boolean editedFlag = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records how far the caret is from the end before the edit. This same distance is
                // restored after reformatting, so the caret stays in place even when the mask adds
                // characters in front of it.
                cursorComplement = s.length() - edit_social4.getSelectionStart();
                // More characters removed than added means a deletion. Deletions skip
                // reformatting, so the user can erase mask characters such as ")" or "-" without
                // them being put back straight away.
                if (count > after) {
                    backspacingFlag = true;
                } else {
                    backspacingFlag = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                String phone = string.replaceAll("[^\\d]", "");

                // setText below fires this watcher again. editedFlag makes that nested call do
                // nothing except clear the flag, which stops endless recursion.
                if (!editedFlag) {
                    if (phone.length() >= 7 && !backspacingFlag) {

                        editedFlag = true;
                        // Seven or more digits give "(area) five digits-rest". For example, typing
                        // 21987654321 gives "(21) 98765-4321". Digits past the eleventh are all
                        // kept in the last group.
                        String ans = "(" + phone.substring(0, 2) + ") " + phone.substring(2, 7) + "-" + phone.substring(7);
                        edit_social4.setText(ans);
                        edit_social4.setSelection(edit_social4.getText().length() - cursorComplement);
                    } else if (phone.length() >= 2 && !backspacingFlag) {

                        editedFlag = true;
                        // Two to six digits give only the area code and the rest. For example,
                        // 21987 becomes "(21) 987". Zero or one digit is left as typed.
                        String ans = "(" + phone.substring(0, 2) + ") " + phone.substring(2);
                        edit_social4.setText(ans);
                        edit_social4.setSelection(edit_social4.getText().length() - cursorComplement);
                    }
                } else {
                    editedFlag = false;
                }
            }
        });

        // Same mask, flags and caret handling as the edit_social4 watcher, for the second phone
        // number.
        edit_social4b.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            private int cursorComplement;
            private boolean backspacingFlag = false;
            private boolean editedFlag = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cursorComplement = s.length() - edit_social4b.getSelectionStart();
                if (count > after) {
                    backspacingFlag = true;
                } else {
                    backspacingFlag = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                String phone = string.replaceAll("[^\\d]", "");

                if (!editedFlag) {
                    if (phone.length() >= 7 && !backspacingFlag) {
                        editedFlag = true;
                        String ans = "(" + phone.substring(0, 2) + ") " + phone.substring(2, 7) + "-" + phone.substring(7);
                        edit_social4b.setText(ans);
                        edit_social4b.setSelection(edit_social4b.getText().length() - cursorComplement);
                    } else if (phone.length() >= 2 && !backspacingFlag) {
                        editedFlag = true;
                        String ans = "(" + phone.substring(0, 2) + ") " + phone.substring(2);
                        edit_social4b.setText(ans);
                        edit_social4b.setSelection(edit_social4b.getText().length() - cursorComplement);
                    }
                } else {
                    editedFlag = false;
                }
            }
        });

        // Same mask, flags and caret handling as the edit_social4 watcher, for the third phone
        // number.
        edit_social4a.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            private int cursorComplement;
            private boolean backspacingFlag = false;
            private boolean editedFlag = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cursorComplement = s.length() - edit_social4a.getSelectionStart();
                if (count > after) {
                    backspacingFlag = true;
                } else {
                    backspacingFlag = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                String phone = string.replaceAll("[^\\d]", "");

                if (!editedFlag) {
                    if (phone.length() >= 7 && !backspacingFlag) {
                        editedFlag = true;
                        String ans = "(" + phone.substring(0, 2) + ") " + phone.substring(2, 7) + "-" + phone.substring(7);
                        edit_social4a.setText(ans);
                        edit_social4a.setSelection(edit_social4a.getText().length() - cursorComplement);
                    } else if (phone.length() >= 2 && !backspacingFlag) {
                        editedFlag = true;
                        String ans = "(" + phone.substring(0, 2) + ") " + phone.substring(2);
                        edit_social4a.setText(ans);
                        edit_social4a.setSelection(edit_social4a.getText().length() - cursorComplement);
                    }
                } else {
                    editedFlag = false;
                }
            }
        });

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // When the debug resource string is "On", the title shows the class name instead of the
        // user-facing text.
        if(msgerrodebug.equals("On")) {
            setTitle("AdmRedesSociais");
        } else {
            setTitle("Redes Sociais");
        }

        // Starts loading the saved values. The OK button is enabled only after a successful load,
        // in TaskJsonLerPostExecute.
        TaskJsonLerPre();

        buttonVoltarPadrao = findViewById( R.id.buttonvoltarpadrao );
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });

    }

    //Trata botão ok
    public void addListenerOnButton(){
        button = findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Confirmar();
            }
        });
    }

    /**
     * Copies the edit fields into the shared social* fields and asks the user to confirm. Only
     * confirmation goes on to GravarDados, which reads those fields, so a save always follows this
     * method.
     */
    public void Confirmar(){

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(edit_social1.getWindowToken(), 0);

        social1 = edit_social1.getText().toString();
        social2 = edit_social2.getText().toString();
        social3 = edit_social3.getText().toString();

        // Combines the three phones into one value as "phone/name,phone/name,phone/name". Commas
        // and slashes are removed from the names because they are the separators. For example,
        // "(21) 98765-4321" with name "Loja" and a second phone "(21) 91234-5678" with no name
        // gives "(21) 98765-4321/Loja,(21) 91234-5678". Phones are not stripped. An empty main
        // phone with a name gives "/Loja", and the extra phones are added whether or not the main
        // one is set.
        social4 = edit_social4.getText().toString();
        String social4n = edit_social4n.getText().toString();
        if(!social4n.equals("")){
            social4n = social4n.replace(",", "");
            social4n = social4n.replace("/", "");
            social4 = social4+"/"+social4n;
        }

        if(!edit_social4a.getText().toString().equals("")){
            social4 = social4+","+edit_social4a.getText().toString();
            String social4an = edit_social4an.getText().toString();
            if(!social4an.equals("")){
                social4an = social4an.replace(",", "");
                social4an = social4an.replace("/", "");
                social4 = social4+"/"+social4an;
            }
        }

        if(!edit_social4b.getText().toString().equals("")){
            social4 = social4+","+edit_social4b.getText().toString();
            String social4bn = edit_social4bn.getText().toString();
            if(!social4bn.equals("")){
                social4bn = social4bn.replace(",", "");
                social4bn = social4bn.replace("/", "");
                social4 = social4+"/"+social4bn;
            }
        }

        social5 = edit_social5.getText().toString();
        social6 = edit_social6.getText().toString();
        social7 = edit_social7.getText().toString();

        // The confirmation text lists only the non-empty values, one per line, with the combined
        // phone string as a single line.
        StringBuilder camposPreenchidos = new StringBuilder();
        if (social1 != null && !social1.isEmpty()) {
            camposPreenchidos.append(social1).append("\n");
        }
        if (social2 != null && !social2.isEmpty()) {
            camposPreenchidos.append(social2).append("\n");
        }
        if (social3 != null && !social3.isEmpty()) {
            camposPreenchidos.append(social3).append("\n");
        }
        if (social4 != null && !social4.isEmpty()) {
            camposPreenchidos.append(social4).append("\n");
        }
        if (social5 != null && !social5.isEmpty()) {
            camposPreenchidos.append(social5).append("\n");
        }
        if (social6 != null && !social6.isEmpty()) {
            camposPreenchidos.append(social6).append("\n");
        }
        if (social7 != null && !social7.isEmpty()) {
            camposPreenchidos.append(social7).append("\n");
        }

        // Removes the last newline so the dialog message has no blank line at the end. An
        // all-empty form leaves the builder empty, and this check skips it.
        if(camposPreenchidos.length() > 0 && camposPreenchidos.charAt(camposPreenchidos.length() - 1) == '\n'){
            camposPreenchidos.deleteCharAt(camposPreenchidos.length() - 1);
        }

        AlertDialog.Builder confirmacao = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        confirmacao.setTitle("Confirmar");
        confirmacao.setMessage("O que você digitou está correto ?\n\n"+camposPreenchidos);
        confirmacao.setIcon(R.drawable.ecomalerta);
        confirmacao.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                GravarDados();
            }
        });
        // Answering no saves nothing. It returns focus and the keyboard to the first field so the
        // user can correct the entries.
        confirmacao.setNegativeButton("NÃO", (dialog, which) -> {
            Editar();
        });
        confirmacao.show();

    }

    public void Editar(){
        edit_social1.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_social1, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Builds the save request as a GET query. The identifiers userid, cli and codcli are appended
     * as they are, while each of s1..s7 is URL-encoded as UTF-8. The Java platform always supports
     * UTF-8, so the encoding catches are not reached in practice.
     */
    public void GravarDados(){

        erroconexao = "NÃO";

        URL_WS = conexdb + "services/adm/adm_anunciante_redesociais_gravar.php" ;
        URL_WS += "?userid=" + userid ;
        URL_WS += "&cli=" + codclipromo ;
        URL_WS += "&codcli=" + codcli ;

        try{
            URL_WS = URL_WS + "&s1=" + URLEncoder.encode(social1,"utf-8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        try{
            URL_WS = URL_WS + "&s2=" + URLEncoder.encode(social2,"utf-8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        try{
            URL_WS = URL_WS + "&s3=" + URLEncoder.encode(social3,"utf-8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        try{
            URL_WS = URL_WS + "&s4=" + URLEncoder.encode(social4,"utf-8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        try{
            URL_WS = URL_WS + "&s5=" + URLEncoder.encode(social5,"utf-8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        try{
            URL_WS = URL_WS + "&s6=" + URLEncoder.encode(social6,"utf-8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        try{
            URL_WS = URL_WS + "&s7=" + URLEncoder.encode(social7,"utf-8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        TaskJsonGravarPre(URL_WS);
    }

    /**
     * Shows both the progress bar and the waiting dialog, then fetches the current values for the
     * same userid, cli and codcli that the save request uses.
     */
    public void TaskJsonLerPre() {

        progressbar.setVisibility(View.VISIBLE);

        URL_WS = conexdb + "services/adm/adm_anunciante_redesociais_ler.php" ;
        URL_WS += "?userid=" + userid ;
        URL_WS += "&cli=" + codclipromo ;
        URL_WS += "&codcli=" + codcli ;

        Log.d("WSX ADMREDESSOCIAIS", "TaskJsonLerPre URL_WS: " + URL_WS);
        loadDataWithMessage(this, "Aguarde...");
        TaskJsonLerNovo(URL_WS);

    }

    // Tarefa principal executada em uma nova thread
    private void TaskJsonLerNovo(String url) {
        // The request runs off the UI thread because Android forbids network calls on the main
        // thread. Every outcome, whether success, HTTP error, timeout or other exception, ends
        // with a TaskJsonLerPostExecute posted to the UI thread, which closes the waiting dialog.
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            try {
                URL getUrl = new URL(url);
                connection = (HttpURLConnection) getUrl.openConnection();
                // Connect and read timeouts of 30 seconds each turn a stalled server into a
                // SocketTimeoutException and not an endless wait.
                connection.setConnectTimeout(30000); // 30 segundos
                connection.setReadTimeout(30000);    // 30 segundos

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The body is read line by line with the platform default charset, and line
                    // breaks are dropped. JSON does not depend on them.
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    // Processar JSON
                    String jsonstring = sb.toString();
                    // Parsing runs on this background thread. processarJsonLer only posts the UI
                    // update back to the main thread.
                    processarJsonLer(jsonstring);
                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> TaskJsonLerPostExecute());
                }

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
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    // Processa o JSON e atualiza a interface na thread principal
    private void processarJsonLer(String jsonstring) {
        try {
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(jsonstring);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            // Processar JSON
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONTokener jsonTokener = new JSONTokener(jsonArray.getString(i));
                // An element that is not an object makes this cast throw ClassCastException, which
                // is not a JSONException. It therefore reaches the catch (Exception) in
                // TaskJsonLerNovo, which also reports FAILURE and posts the UI update once.
                JSONObject jobjret = (JSONObject) jsonTokener.nextValue();

                ret_info = jobjret.getString("ret_info");
                social1 = jobjret.getString("s1");
                social2 = jobjret.getString("s2");
                social3 = jobjret.getString("s3");
                social4 = jobjret.getString("s4");
                social4x = jobjret.getString("s4x");
                social4xn = jobjret.getString("s4xn");
                social4a = jobjret.getString("s4a");
                social4an = jobjret.getString("s4an");
                social4b = jobjret.getString("s4b");
                social4bn = jobjret.getString("s4bn");
                social5 = jobjret.getString("s5");
                social6 = jobjret.getString("s6");
                social7 = jobjret.getString("s7");
            }

            // Rodar TaskJsonLerPostExecute() na thread principal
            runOnUiThread(() -> TaskJsonLerPostExecute());

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> TaskJsonLerPostExecute());
        }
    }

    /**
     * Runs on the UI thread after the read. It closes the waiting indicators, then fills the form
     * or shows an error.
     */
    public void TaskJsonLerPostExecute() {

        closeLoadingDialog();

        if(progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }

        if(ret_info.equals("SUCCESS")){

            edit_social1.setText(social1);
            edit_social2.setText(social2);
            edit_social3.setText(social3);
            // The main phone field is filled from s4x/s4xn, not the combined s4. Each setText also
            // passes through the mask watchers, so phone values from the server are masked again.
            // An already masked value such as "(21) 98765-4321" comes out unchanged.
            edit_social4.setText(social4x);
            edit_social4n.setText(social4xn);
            edit_social4a.setText(social4a);
            edit_social4an.setText(social4an);
            edit_social4b.setText(social4b);
            edit_social4bn.setText(social4bn);
            edit_social5.setText(social5);
            edit_social6.setText(social6);
            edit_social7.setText(social7);

            // Enabling OK only here means a failed load never lets the user save over the stored
            // values with a blank form.
            button = findViewById(R.id.buttonok);
            button.setEnabled(true);

        } else {
            MensagemAlertaGrave("Erro", "Houve um erro ao atualizar os dados.");
        }

    }

    /**
     * Unlike the read, the save shows only the waiting dialog and not the progress bar. The hide
     * checks in TaskJsonGravarPostExecute are therefore harmless.
     */
    public void TaskJsonGravarPre(String params) {

        URL_WS = params;

        Log.d("WSX ADMREDESSOCIAIS", "TaskJsonGravarPre URL_WS: " + URL_WS);
        loadDataWithMessage(this, "Aguarde...");
        TaskJsonGravarNovo(URL_WS);

    }

    // Segunda tarefa executada em uma nova thread
    private void TaskJsonGravarNovo(String url) {
        // Same threading, timeouts and failure reporting as TaskJsonLerNovo. Every outcome posts
        // TaskJsonGravarPostExecute to the UI thread.
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            try {
                URL getUrl = new URL(url);
                connection = (HttpURLConnection) getUrl.openConnection();
                connection.setConnectTimeout(30000); // 30 segundos
                connection.setReadTimeout(30000);    // 30 segundos

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    // Processar JSON
                    String jsonstring = sb.toString();
                    processarJsonGravar(jsonstring);
                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> TaskJsonGravarPostExecute());
                }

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
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    // Processa o JSON da gravação e atualiza a interface na thread principal
    private void processarJsonGravar(String jsonstring) {
        try {
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(jsonstring);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            // Processar JSON
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONTokener jsonTokener = new JSONTokener(jsonArray.getString(i));
                JSONObject jobjret = (JSONObject) jsonTokener.nextValue();

                ret_info = jobjret.getString("ret_info");
                ret_msg = jobjret.getString("ret_msg");
            }

            // Rodar TaskJsonGravarPostExecute() na thread principal
            runOnUiThread(() -> TaskJsonGravarPostExecute());

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> TaskJsonGravarPostExecute());
        }
    }

    /**
     * On success it shows a message whose ok button closes the screen, then records in the local
     * temp_varios table whether any network is now set.
     */
    public void TaskJsonGravarPostExecute() {

        closeLoadingDialog();

        if(progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }

        if(ret_info.equals("SUCCESS")){
            MensagemAlertaVoltar("Dados atualizados com sucesso.");

            try {
                // The UPDATE has no WHERE clause, so it writes every row of temp_varios. texto1 is
                // '1' when at least one value was sent and '0' when all seven were empty. For
                // example, clearing every field except s6 still writes '1'.
                String sql = "UPDATE temp_varios SET texto='update_redesociais',texto1='1'";
                // The database was closed at the end of onCreate, so it is opened again here and
                // closed in the finally block.
                bancodados = openOrCreateDatabase(nomebanco, android.content.Context.MODE_PRIVATE, null);

                // social4 here is the combined string built in Confirmar. Entering only a phone
                // name, which gives "/name", therefore counts as filled in.
                if(social1.equals("") && social2.equals("") && social3.equals("") &&
                        social4.equals("") && social5.equals("") && social6.equals("") && social7.equals("") ){
                    sql = "UPDATE temp_varios SET texto='update_redesociais',texto1='0'";
                }

                bancodados.execSQL(sql);
                Log.d("WSX", sql);

            } finally {
                bancodados.close();
            }

        } else {
            MensagemAlertaGrave("Erro", "Houve um erro ao atualizar os dados.");
        }

    }

    //*** Avisos
    public void MensagemAlerta(String titulo, String texto){
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(texto);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }
    /**
     * Shows the text with the title "Aviso", the severe-alert icon and a single ok button that
     * just closes the dialog.
     */
    public void MensagemAlertaGrave(String titulo, String texto){
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(texto);
        alerta.setTitle("Aviso");
        alerta.setIcon(R.drawable.ecomalertagrave);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }
    /**
     * Success message whose ok button closes this screen, returning to whatever screen is below
     * it.
     */
    public void MensagemAlertaVoltar(String texto){
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(texto);
        alerta.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        alerta.show();
    }
    //*** Fim Avisos

    public static void loadDataWithMessage(Context context, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mensagem);
        builder.setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    /**
     * The null and isShowing checks make repeated calls, or a call before any dialog was created,
     * do nothing.
     */
    public static void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
