/*
 * Logs the current account out on the server and then wipes that account's data from the local
 * "MiveRio" and "Usuario" SQLite databases. onCreate reads the server base URL from the MiveRio
 * config table and the account identifiers from the Usuario config and login tables into fields.
 * The logoff button builds a GET request that a background thread sends. The JSON reply sets
 * ret_info, and TaskJsonGravarPostExecute then runs on the UI thread. It either clears local data
 * and shows a farewell dialog that leads to Abertura, or it shows an error.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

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

/**
 * Screen that logs the user out on the server and then clears the stored account from the local
 * "MiveRio" and "Usuario" databases before returning to Abertura.
 */
public class Logoff extends Activity {
    private static final String TAG = "WSX LOGOFF";
    Button button;
    ImageButton buttonVoltarPadrao;
    Cursor cursor;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    /**
     * Set to "NÃO" at the start of each logoff click; TaskJsonGravarPostExecute compares it with
     * "SIM".
     */
    String erroconexao = "";
    /**
     * Holds the "editora" value from the Usuario config table; "7" selects both the wording of the
     * screen text and the extra deletion of categorias in SairLogoff.
     */
    String cli = "";
    String guia = "";
    /**
     * codcli and entidade_id together pick the login_multi row that SairLogoff deletes.
     */
    String codcli = "";
    /**
     * The worker thread writes this and the UI thread reads it; the handoff goes through
     * runOnUiThread, so each write happens before its matching read.
     */
    String ret_info = "";
    String conexdb = "";
    String origem = "";
    String Texto;
    protected TextView texto;
    private String URL_WS;
    String entidade_id;
    String userid;
    ProgressBar progressbar;  // Declara o ProgressBar
    /**
     * Static, so every instance shares one slot; each loadDataWithMessage call replaces the
     * reference, and closeLoadingDialog can only dismiss the newest dialog.
     */
    private static AlertDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logoff);

        // Inicializa o ProgressBar
        progressbar = findViewById(R.id.loadingBar);

        // If config has no row, moveToFirst returns false and getString throws. conexdb then stays
        // "", so the request URL has no scheme, new URL fails, and the reply is treated as
        // FAILURE.
        try {
            this.bancodados = openOrCreateDatabase(this.nomebanco, MODE_PRIVATE, null);
            this.cursor = this.bancodados.rawQuery("select conexdb from config", null);
            this.cursor.moveToFirst();
            this.conexdb = this.cursor.getString(this.cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            this.bancodados.close();
        }
        Log.e("WSX ACTITIVY", "********************* LOGOFF *********************");
        this.origem = getIntent().getStringExtra("origem");
        if (getResources().getString(R.string.msgerrodebug).equals("On")) {
            setTitle("Logoff");
        }
        // The click lambda reads the fields at click time, not at registration, so it sees the
        // values loaded further down in onCreate.
        addListenerOnButton();
        this.bancodadosusuario = openOrCreateDatabase(this.nomebancousuario, MODE_PRIVATE, null);
        this.cursor = this.bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
        // Only a single config row is used; with zero or several rows, cli and guia keep their
        // initial "".
        if (this.cursor.getCount() == 1) {
            this.cursor.moveToFirst();
            this.cli = this.cursor.getString(this.cursor.getColumnIndexOrThrow("editora"));
            this.guia = this.cursor.getString(this.cursor.getColumnIndexOrThrow("guia"));
        }
        if (this.cli.equals("7")) {
            this.Texto = "Logoff é a operação em que você remove sua conta do aplicativo.\nA partir deste momento você não poderá mais acessar a base de dados.";
        } else {
            this.Texto = "Logoff é a operação em que você remove sua conta do aplicativo.\n A partir deste momento você não poderá mais acessar seus anúncios.";
        }
        this.cursor = this.bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login", null);
        // With zero or several login rows, codcli stays "" while userid and entidade_id stay null;
        // a null userid is appended to the query as the text "null".
        if (this.cursor.getCount() == 1) {
            try {
                this.cursor.moveToFirst();
                this.codcli = this.cursor.getString(this.cursor.getColumnIndexOrThrow("codigo"));
                this.userid = this.cursor.getString(this.cursor.getColumnIndexOrThrow("free1"));
                this.entidade_id = this.cursor.getString(this.cursor.getColumnIndexOrThrow("entidade_id"));
            } catch (Exception ex) {
                MensagemAlerta("Aviso", "Houve um erro inesperado: " + ex);
            }
        }
        this.texto = (TextView) findViewById(R.id.TextoConfig);
        this.texto.setText(this.Texto);
        this.buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        // Leaves the screen without calling the server or touching local data.
        this.buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Logoff.this.finish();
            }
        });
    }

    public void addListenerOnButton() {
        this.button = (Button) findViewById(R.id.buttonlogoff);
        this.button.setOnClickListener(view -> {
            this.erroconexao = "NÃO";
            // Example: codcli "12", cli "7" and userid "u9" give
            // "codcli=12&senha=&cli=7&userid=u9", with senha always sent empty.
            StringBuilder sb = new StringBuilder();
            sb.append("codcli=");
            sb.append(this.codcli);
            sb.append("&senha=");
            sb.append("&cli=");
            sb.append(this.cli);
            sb.append("&userid=");
            sb.append(this.userid);
            // The path is appended straight after conexdb, so conexdb must end with a slash for
            // the URL to be well formed.
            this.URL_WS = this.conexdb + "services/ret_logoff2.php?" + sb.toString();
            TaskJsonGravarPre(this.URL_WS);
        });
    }

    /**
     * Must run on the UI thread because it shows a dialog; the dialog appears before the worker
     * starts, so it is visible for the whole request.
     */
    public void TaskJsonGravarPre(String strUrl) {
        this.URL_WS = strUrl;
        Log.d("WSX LOGOFF", "TaskJsonGravarPre URL_WS: " + this.URL_WS);

        // Exibe o diálogo de carregamento
        loadDataWithMessage(this, "Aguarde...");

        // Chama diretamente a requisição
        TaskJsonGravarNovo(this.URL_WS);
    }

    /**
     * Starts a new thread on every call. Each path (HTTP 200, another status code, a timeout, any
     * other exception) posts TaskJsonGravarPostExecute to the UI thread once.
     */
    private void TaskJsonGravarNovo(final String urlcont) {
        new Thread(() -> {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(urlcont);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connecting and reading are each limited to 30 seconds; exceeding either raises
                // SocketTimeoutException.
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);

                int responseCode = urlConnection.getResponseCode();
                // Only a 200 status is parsed; any other code, such as 404 or 500, becomes FAILURE
                // without reading the body.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators, which does not affect JSON parsing.
                        response.append(line);
                    }
                    processarJsonGravar(response.toString());

                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    this.ret_info = "FAILURE";
                    runOnUiThread(this::TaskJsonGravarPostExecute);
                }
            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                this.ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonGravarPostExecute);
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                this.ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonGravarPostExecute);
            } finally {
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

    private void processarJsonGravar(String jsonResponse) {
        try {
            // Starts as FAILURE, so an empty "retorno" array leaves FAILURE.
            this.ret_info = "FAILURE";
            JSONObject obj = new JSONObject(jsonResponse);
            JSONArray array = obj.getJSONArray("retorno");
            for (int i = 0; i < array.length(); i++) {
                // Each array element is read as a string and parsed again, and the last element's
                // ret_info wins. Example: {"retorno":[{"ret_info":"Success"}]} sets "Success". A
                // non-object element throws ClassCastException, which reaches the outer catch in
                // TaskJsonGravarNovo.
                JSONObject jsonObject = (JSONObject) new JSONTokener(array.getString(i)).nextValue();
                this.ret_info = jsonObject.getString("ret_info");
            }
            // Chama a função de pós-execução no UI Thread
            runOnUiThread(this::TaskJsonGravarPostExecute);
        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            this.ret_info = "FAILURE";
            runOnUiThread(this::TaskJsonGravarPostExecute);
        }
    }

    /**
     * Always runs on the UI thread, so it can close dialogs and show new ones.
     */
    public void TaskJsonGravarPostExecute() {
        closeLoadingDialog();

        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }

        // The match is case-sensitive, so only exactly "Success" proceeds to clear local data.
        if (this.ret_info.equals("Success")) {
            SairLogoff();
        } else if (this.erroconexao.equals("SIM")) {
            MensagemAlerta("Erro", "Houve um erro ao fazer o adm_menu. Tente novamente ou consulte o suporte.");
        } else {
            MensagemAlerta("Erro", "Houve um erro ao fazer o adm_menu. Tente novamente ou consulte o suporte.");
        }
    }

    public void MensagemAlerta(String Titulo, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(Titulo);
        alertDialog.setMessage(msg);
        alertDialog.setNeutralButton("ok", null);
        alertDialog.show();
    }

    /**
     * Runs only after the server confirms; the local account data is cleared only when the server
     * logoff succeeded.
     */
    public void SairLogoff() {
        this.bancodados = openOrCreateDatabase(this.nomebanco, MODE_PRIVATE, null);
        // There is no WHERE clause, so the store fields are cleared on every row of
        // ecomlojistaadmin.
        this.bancodados.execSQL("UPDATE ecomlojistaadmin SET ecomlojaid=null, ecomlojanome=null,chave=null");

        if (this.cli.equals("7")) {
            try {
                // If this DELETE throws, the close on the next line is skipped as well.
                this.bancodados.execSQL("DELETE from categorias");
                // The MiveRio database is closed only inside the cli "7" branch; for other values
                // it is left open.
                this.bancodados.close();
                Log.d("WSX", "TITULOS APAGADOS");
            } catch (Exception e) {
                Log.d("WSX", "ERRO AO APAGAR TITULOS " + e);
            }
        }

        this.bancodadosusuario = openOrCreateDatabase(this.nomebancousuario, MODE_PRIVATE, null);
        // Clears identity columns on every login row; free1 and the other columns not listed keep
        // their values.
        this.bancodadosusuario.execSQL("UPDATE login SET nome=null,codigo=null,entidade_id=null,free2=null,free3=null,free4=null");
        // The table is created first so that the DELETE below does not fail on an install where
        // login_multi does not exist yet.
        this.bancodadosusuario.execSQL("CREATE TABLE IF NOT EXISTS login_multi (admin INTERGER, codigo TEXT, nome TEXT, entidade_id TEXT, entidade TEXT, autonum TEXT, guia TEXT, codguia TEXT)");
        // The bound values are compared with "="; if entidade_id is null, the comparison with NULL
        // matches no row and nothing is deleted.
        this.bancodadosusuario.execSQL("Delete from login_multi Where codigo=? and entidade_id=?", new Object[]{this.codcli, this.entidade_id});
        this.bancodadosusuario.close();
        // Navigation waits for this dialog, so leaving happens only after both databases are
        // updated.
        AvisoSair();
    }

    public void Abertura() {
        // finish only marks the activity to close; the method goes on and still starts Abertura.
        finish();
        try {
            Intent i = new Intent(this, Abertura.class);
            i.setAction("android.intent.action.MAIN");
            startActivity(i);
        } catch (Exception ex) {
            MensagemAlerta("Erro", "Não foi possível ir para outra página" + ex);
        }
    }

    public void AvisoSair() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SOSStyledAlertDialog);
        builder.setTitle("Logoff");
        builder.setMessage("Você foi desconectado da sua conta.\nVolte logo.");
        builder.setIcon(R.drawable.goodbye);
        // Only the OK button navigates; dismissing the dialog another way leaves the user on this
        // screen.
        builder.setPositiveButton("OK", (dialog, which) -> Abertura());
        builder.show();

    }

    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Not cancelable, so only closeLoadingDialog can remove it.
        builder.setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();
    }
    public static void closeLoadingDialog() {
        // The null check covers a call made before any dialog was created.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


}
