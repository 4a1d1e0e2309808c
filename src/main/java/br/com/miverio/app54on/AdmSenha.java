/*
 * Runs a change-password screen backed by a web service. onCreate reads the server base address
 * from the "MiveRio" database and the editora, codigo and free1 values from the "Usuario"
 * database, then fetches password instructions and keyboard type on a background thread; the reply
 * sets the hint text and input type on the UI thread. Pressing OK sends both password fields,
 * URL-encoded, in a second request on another thread. The fields ret_info, ret_msg, erroconexao,
 * instrucoes and teclado are written by the worker threads and read by the post-execute methods,
 * which close the shared static loading dialog opened before each request.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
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

public class AdmSenha extends Activity {

    private static final String TAG = "WSX ADMSENHA";

    /**
     * Holds the most recently built request; TaskJsonLerPre and GravarDados each rebuild it from
     * scratch.
     */
    private String URL_WS;

    Button button;
    ImageButton buttonVoltarPadrao;


    Cursor cursor;

    ProgressBar progressbar;

    /**
     * "NÃO"/"SIM" flag for the save request only; a worker thread sets it to "SIM" and
     * TaskJsonGravarPostExecute reads it after the runOnUiThread post.
     */
    String erroconexao = "NÃO";
    /**
     * Base address prefix; service paths are appended with no separator added. If the lookup fails
     * it stays "", the URL has no scheme, new URL throws, and the request ends in the error
     * branch.
     */
    String conexdb = "";
    /**
     * Shared by both requests; each parse resets it to "FAILURE", and only an exact "SUCCESS"
     * counts as success.
     */
    String ret_info = "Failure";
    String ret_msg = "";
    /**
     * Static so both static helpers see the same dialog; it refers only to the most recently
     * created one.
     */
    private static AlertDialog loadingDialog; // AlertDialog instância
    String msgerrodebug = "";

    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;

    protected EditText edit_senha1;
    protected EditText edit_senha2;
    protected TextView dica;

    /**
     * Raw text of the two password fields, captured on each OK press.
     */
    String senha1 = "";
    String senha2 = "";
    String instrucoes = "";
    /**
     * Only "numerico" changes the input type; any other value keeps the layout's default.
     */
    String teclado = "";

    /**
     * codcli comes from login.codigo, userid from login.free1 and editora from config.editora;
     * they stay empty unless their table has exactly one row.
     */
    String codcli = "";
    String editora = "";
    String userid = "";

    String origem = "";


    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;

    /**
     * The order matters: conexdb, editora, codcli, userid and progressbar must all be set before
     * TaskJsonLerPre, which builds its URL from them and shows the progress bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.admsenha);

        Log.d("WSX ACTITIVY", "********************* ADMSENHA ***************");

        // Busca o endereco do servidor na configuracao local
        try {
            // Cria ou abre um banco de dados SQLite
            bancodados = this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // Only the first row is read; with an empty config table, getString throws and the
            // catch leaves conexdb as "".
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception ex) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        bancodadosusuario = this.openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery("SELECT guia,editora FROM config", null);
        // Zero rows or more than one row leave editora empty.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
        }
        bancodadosusuario.close();

        // Reopened because the handle was closed just above.
        bancodadosusuario = this.openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
        // admin, entidade_id and free2 are selected, but only codigo and free1 are read.
        cursor = bancodadosusuario.rawQuery("SELECT admin, codigo,entidade_id,free1,free2 FROM login", null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            codcli = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
        }

        progressbar = findViewById(R.id.loadingBar);
        origem = getIntent().getStringExtra("origem");
        addListenerOnButton();
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        edit_senha1 = findViewById(R.id.senha1);
        edit_senha2 = findViewById(R.id.senha2);
        setTitle("Trocar Senha");
        // Returns at once; the page is filled later by TaskJsonLerPostExecute when the reply
        // arrives.
        TaskJsonLerPre();

        // VOLTAR PADRAO
        buttonVoltarPadrao = findViewById(R.id.buttonvoltarpadrao);
        // Leaves the screen without sending anything.
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        // FIM CRIAR

    }

    /**
     * Runs only from TaskJsonLerPostExecute on the UI thread, after instrucoes and teclado are
     * final; an empty teclado keeps the default input type.
     */
    public void MontaPagina() {
        dica = findViewById(R.id.dica);
        dica.setText(instrucoes);
        if (teclado.equals("numerico")) {
            edit_senha1.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit_senha2.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        edit_senha1.requestFocus();
    }

    // OBTER O CLIQUE DO BOTAO
    public void addListenerOnButton() {
        button = findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GravarDados();
            }
        });


    }

    /**
     * Both fields are sent exactly as typed, and the outcome shown to the user comes only from the
     * reply's ret_info and ret_msg.
     */
    public void GravarDados() {
        // Fecha o teclado na visualizacao ao clicar em ok
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so it does not cover the result dialog.
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);

        senha1 = edit_senha1.getText().toString();
        senha2 = edit_senha2.getText().toString();


        // Reset so a failure on an earlier attempt is not reported for this one.
        erroconexao = "NÃO";
        URL_WS = conexdb + "services/adm/adm_anunciante_troca_senha.php";

        URL_WS += "?userid=" + userid;
        URL_WS += "&cli=" + editora;
        URL_WS += "&codcli=" + codcli;

        String temp = "";

        try {
            // Encoding turns a password such as "a b&1" into "a+b%261", so spaces and ampersands
            // cannot split the query string; if the exception were thrown, s1 would be left off
            // entirely.
            temp = URLEncoder.encode(senha1, "utf-8");
            URL_WS += "&s1=" + temp;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            temp = URLEncoder.encode(senha2, "utf-8");
            URL_WS += "&s2=" + temp;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Senhas omitidas do log
        Log.d("WSX Json", URL_WS.replaceAll("(&s[12]=)[^&]*", "$1***"));
        TaskJsonGravarPre(URL_WS);

    }

    /**
     * Shows the blocking dialog before starting the worker, so the user cannot press OK again
     * while a save is in flight.
     */
    public void TaskJsonGravarPre(String url) {

        URL_WS = url;
        // The pattern masks each password value up to the next ampersand: "&s1=a+b%261&s2=x" is
        // logged as "&s1=***&s2=***".
        Log.d(TAG, "TaskJsonGravarPre URL_WS: " + URL_WS.replaceAll("(&s[12]=)[^&]*", "$1***"));
        AdmSenha.loadDataWithMessage(this, "Aguarde...");
        TaskJsonGravarNovo(URL_WS);
    }//FIM PRE EXECUTE

    /**
     * Runs the request off the main thread, where Android forbids network calls. Every outcome
     * (success, HTTP error, timeout, other exception or parse error) posts
     * TaskJsonGravarPostExecute exactly once.
     */
    private void TaskJsonGravarNovo(String ULR) {
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(ULR);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Tempos para a conexao

                urlConnection.setConnectTimeout(30000);
                // Connect and read limits are separate, 30 seconds each.
                urlConnection.setReadTimeout(30000);
                // Executa!
                int responseCode = urlConnection.getResponseCode();
                // Only 200 is accepted; any other code, including other 2xx codes, is treated as a
                // connection error.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    String line;

                    // readLine drops line breaks. This is harmless for JSON, where line breaks can
                    // only appear as whitespace between tokens.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    String json = builder.toString();
                    processarJsonGravar(json);

                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    erroconexao = "SIM";
                    runOnUiThread(() -> TaskJsonGravarPostExecute());
                }

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                erroconexao = "SIM";
                runOnUiThread(() -> TaskJsonGravarPostExecute());
            } catch (Exception ex) {
                Log.i(TAG, "Erro ao acessar o JSON", ex);
                erroconexao = "SIM";
                runOnUiThread(() -> TaskJsonGravarPostExecute());

            } finally {
                // Ao finalizar, fecha conexao e buffer
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            }
        }).start();
    }

    /**
     * Runs on the worker thread. It expects {"retorno":[...]}, where each element is an object or
     * a string holding one; getString yields the JSON text in both cases. Each element overwrites
     * ret_info and ret_msg, so the last one wins. For example,
     * [{"ret_info":"SUCCESS","ret_msg":"ok"}] gives SUCCESS. With an empty array, ret_info stays
     * "FAILURE" and ret_msg keeps its earlier value.
     */
    private void processarJsonGravar(String json) {
        try {
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(json);
            // Obtenha o array JSON da chave "retorno"
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");
            // Itere sobre o array JSON e acesse os objetos individuais
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonString = jsonArray.getString(i);
                JSONTokener tokener = new JSONTokener(jsonString);
                // Converte o JSON para um objeto
                JSONObject meuObjeto = (JSONObject) tokener.nextValue();
                ret_info = meuObjeto.getString("ret_info");
                ret_msg = meuObjeto.getString("ret_msg");
            }

            runOnUiThread(() -> TaskJsonGravarPostExecute());


        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            erroconexao = "SIM";
            runOnUiThread(() -> TaskJsonGravarPostExecute());
        }

    }

    /**
     * Connection errors are checked first, then success; any other reply shows the server's
     * ret_msg. For example, ret_info "FAILURE" with ret_msg "x" shows "x".
     */
    public void TaskJsonGravarPostExecute() {

        AdmSenha.closeLoadingDialog();//Fechar pois esta vindo aqui apos concluir a Task

        // The progress bar may still be visible from the instruction fetch if that reply has not
        // arrived yet.
        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }
        if (erroconexao.equals("SIM")) {
            MensagemAlertaGrave("Oops!", "Houve um erro ao gravar. Tente novamente mais tarde ou solicite ajuda ao suporte.");

        } else {


            if (ret_info.equals("SUCCESS")) {
                MensagemAlertaVoltar("Senha Atualizada");
            } else {
                MensagemAlerta("Oops!", ret_msg);//Retorno Curto
            }

        }

    }

    ///**************** INICIO TASK JSON LER *********************
    public void TaskJsonLerPre() {
        // Uses the same identifying parameters as the save request but no passwords, so this URL
        // is logged unmasked.
        progressbar.setVisibility(View.VISIBLE);
        URL_WS = conexdb + "services/adm/adm_anunciante_troca_senha_instrucoes.php";

        URL_WS += "?userid=" + userid;
        URL_WS += "&cli=" + editora;
        URL_WS += "&codcli=" + codcli;

        Log.d(TAG, "TaskJsonLerPre URL_WS: " + URL_WS);
        AdmSenha.loadDataWithMessage(this, "Aguarde...");
        TaskJsonLerNovo(URL_WS);

    }//FIM PRE EXECUTE

    /**
     * Same request pattern as TaskJsonGravarNovo, but failures set ret_info rather than
     * erroconexao. A failed fetch therefore shows fallback instructions instead of an error
     * dialog.
     */
    private void TaskJsonLerNovo(String url) {
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;

            try {
                URL url1 = new URL(url);
                urlConnection = (HttpURLConnection) url1.openConnection();

                // Definindo tempos de timeout
                urlConnection.setConnectTimeout(30000); // 30 segundos
                urlConnection.setReadTimeout(30000);    // 30 segundos

                // Executa a requisição
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder builder = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    String json = builder.toString();
                    processarJsonLer(json);

                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> TaskJsonLerPostExecute());
                }

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJsonLerPostExecute());
            } catch (Exception ex) {
                Log.i(TAG, "Erro ao acessar o JSON", ex);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJsonLerPostExecute());
            } finally {
                // Fecha a conexão e o buffer
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Each element must carry ret_info, teclado and instrucoes. If ret_info reads "SUCCESS" but
     * teclado is missing, the JSONException resets ret_info to "FAILURE", so the fallback text is
     * shown.
     */
    private void processarJsonLer(String json) {
        try {
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(json);
            // Obtenha o array JSON da chave "retorno"
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");
            // Itere sobre o array JSON e acesse os objetos individuais
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonString = jsonArray.getString(i);
                JSONTokener tokener = new JSONTokener(jsonString);
                // Converte o JSON para um objeto
                JSONObject meuObjeto = (JSONObject) tokener.nextValue();
                ret_info = meuObjeto.getString("ret_info");
                teclado = meuObjeto.getString("teclado");
                instrucoes = meuObjeto.getString("instrucoes");
            }
            runOnUiThread(() -> TaskJsonLerPostExecute());

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> TaskJsonLerPostExecute());
        }

    }


    /**
     * Any result other than "SUCCESS" replaces the instructions with fixed text and clears
     * teclado, so MontaPagina keeps the default keyboard.
     */
    public void TaskJsonLerPostExecute() {

        AdmSenha.closeLoadingDialog();//Fechar pois esta vindo aqui apos concluir a Task

        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }


        if (!ret_info.equals("SUCCESS")) {
            instrucoes = "Instruções indisponíveis no momento.";
            teclado = "";
        }
        MontaPagina();


    }
    ///**************** FINAL TASK JSON LER *********************


    public void MensagemAlerta(String tit, String msg) {


        // The neutral button has no listener, so pressing it only dismisses the dialog and the
        // user stays on the screen to try again.
        AlertDialog.Builder dialogo;
        dialogo = new AlertDialog.Builder(AdmSenha.this, R.style.EcomStyledDialog);
        dialogo.setMessage(msg);
        dialogo.setNeutralButton("ok", null);
        dialogo.show();

    }

    /**
     * Used for connection and parse failures; it shows a fixed "Aviso" title and a warning icon.
     */
    public void MensagemAlertaGrave(String tit, String msg) {


        AlertDialog.Builder dialogo;
        dialogo = new AlertDialog.Builder(AdmSenha.this, R.style.EcomStyledDialog);
        dialogo.setMessage(msg);
        dialogo.setTitle("Aviso");
        dialogo.setIcon(R.drawable.ecomalertagrave);
        dialogo.setNeutralButton("ok", null);
        dialogo.show();

    }

    /**
     * Pressing ok closes the screen after a successful change, returning to the previous one.
     */
    public void MensagemAlertaVoltar(String msg) {


        AlertDialog.Builder dialogo;
        dialogo = new AlertDialog.Builder(AdmSenha.this, R.style.EcomStyledDialog);
        dialogo.setMessage(msg);

        dialogo.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                finish();
            }
        });
        //  fim da ação ao clicar em ok
        dialogo.show();

    }


    /**
     * Not cancelable, so the back key cannot dismiss it; closeLoadingDialog is its only exit in
     * the shown code.
     */
    public static void loadDataWithMessage(Context context, String msgload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msgload);
        builder.setCancelable(false);

        // cria o AlertDialog
        loadingDialog = builder.create();

        // exibe
        loadingDialog.show();
    }

    /**
     * The null check covers a call before any dialog exists, and isShowing skips a dialog that is
     * already dismissed.
     */
    public static void closeLoadingDialog() {
        // fecha o dialog
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    // FIM CLASSE PRINCIPAL
}
