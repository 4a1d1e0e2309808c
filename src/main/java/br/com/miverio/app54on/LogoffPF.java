/*
 * Shows the logoff screen and, when the button is pressed, asks the server to log the account off,
 * then clears the local account data. onCreate reads the server base URL from the MiveRio
 * database, and the client code, guide, and login identifiers from the Usuario database, keeping
 * them in fields. The click handler builds URL_WS and starts TaskLogoff. Its worker thread runs
 * run_busca_remoto, JSONFile and GetHttp, which leave the reply in ret_info and erroconexao.
 * onPostExecute reads those fields on the UI thread and either calls SairLogoff or shows an error.
 * The worker and the UI thread communicate only through these shared fields.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LogoffPF extends Activity {


    /**
     * Handle to the MiveRio database; onCreate and SairLogoff each open it again and close it
     * after use.
     */
    SQLiteDatabase bancodados = null;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodadosusuario = null;
    String nomebancousuario = "Usuario";
    String msg;
    Cursor cursor;
    /**
     * codigo, UserId and entidade_id come from the login row. If the login table does not have
     * exactly one row, codigo stays "" and UserId stays null, and string concatenation writes null
     * as "null" in the URL.
     */
    String codigo = "";
    String UserId;
    protected TextView codigoleganda;
    protected TextView texto;
    protected TextView textoop;
    protected TextView textosenha;
    String Texto;
    Button button;
    String TextoOp = "00";
    String cli = "";
    private String URL_WS;
    private String page;
    String entidade_id_ret = "";
    String entidade_id;
    String associado_nome = "";

    private ProgressDialog pd;
    /**
     * Set to "NÃO" on each click and to "SIM" by JSONFile when the request or parsing fails;
     * onPostExecute uses it to choose the error message.
     */
    String erroconexao = "";
    String digitado = "";
    String entidade = "";
    String autonum = "";
    String cartao;
    String guia = "";
    /**
     * Only JSONFile assigns this field, and the click handler does not clear it before a new
     * request.
     */
    String ret_info = "";
    /**
     * This prefix is joined directly to "services/...", so the stored value must already end with
     * a path separator.
     */
    String conexdb = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logoff);
        try {
            // The server base URL is read from the config table of the MiveRio database; if the
            // read fails, conexdb stays empty and the request URL built later has no host.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception error) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        Log.e("WSX ACTITIVY", "********************* LogoffPF *********************");
        if (getResources().getString(R.string.msgerrodebug).equals("On"))
            setTitle("LogoffPf");
        addListenerOnButton();
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
        // cli and guia are read only when config holds exactly one row; otherwise both stay "".
        cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            guia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
        }
        // Client codes "7" and "10" get the longer warning about losing access to the database.
        // Any other value, including "", gets the short text.
        if ((cli.equals("7")) || (cli.equals("10"))) {
            Texto = "Logoff é a operação em que você remove sua conta do aplicativo. A partir deste momento você não poderá mais acessar a base de dados.";
        } else {
            Texto = "Logoff é a operação em que você remove sua conta do aplicativo.";
        }


        cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login", null);
        if (cursor.getCount() == 1) {
            try {
                cursor.moveToFirst();
                codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                UserId = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                entidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));

                if (codigo == null) {
                    textoop.setText(codigo);
                }
            } catch (Exception erro) {
                MensagemAlerta("Erro", "Não foi possível fazer. " + erro);
            }

        }

        texto = (TextView) findViewById(R.id.TextoConfig);
        texto.setText(Texto);
    }

    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.buttonlogoff);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d("WS", "CANCELANDO...");
                erroconexao = "NÃO";
                // The values are not URL-encoded. For example, codigo 123, cli 7 and UserId 9 give
                // the query "?codigo=123&senha=xxxx&cli=7&userid=9".
                URL_WS = conexdb + "services/ret_logoff2.php?codigo=" + codigo + "&senha=xxxx&cli=" + cli + "&userid=" +UserId;
                Log.d("WSX", URL_WS);
                // The request runs in the background; a "Success" reply calls SairLogoff.
                new TaskLogoff().execute();
            }

        });
    }


    /**
     * Must be called on the UI thread; the single neutral "ok" button only dismisses the dialog.
     */
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle(titulo);
        alerta.setMessage(msg);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

    /**
     * Local cleanup after the server confirms the logoff. A failure to clear categorias is only
     * logged and the cleanup goes on. The login statements below have no try, so an exception
     * there stops the method before the Aviso screen opens.
     */
    public void SairLogoff() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            bancodados.execSQL("DELETE from categorias");
            bancodados.close();
            Log.d("WSX", "TITULOS APAGADOS");
        } catch (Exception e) {
            Log.d("WSX", "ERRO AO APAGAR TITULOS ");
        }


        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
        // Nulling these columns does not affect the login_multi delete below, because that delete
        // uses the codigo and entidade_id copies read into fields in onCreate.
        bancodadosusuario.execSQL("UPDATE login SET nome=null,codigo=null,entidade_id=null,free2=null,free3=null,free4=null");
        // Creating the table when it is absent lets the delete that follows run on a fresh
        // database without failing.
        bancodadosusuario.execSQL("CREATE TABLE IF NOT EXISTS login_multi (admin INTERGER, codigo TEXT, nome TEXT, entidade_id TEXT, entidade TEXT, autonum TEXT, guia TEXT, codguia TEXT)");
        bancodadosusuario.execSQL("Delete from login_multi Where codigo=? and entidade_id=?", new Object[]{codigo, entidade_id});
        bancodadosusuario.close();

        try {
            // Aviso receives the message to show, the next action "abertura", and the placeholder
            // code "---".
            Intent irmain = new Intent(LogoffPF.this, Aviso.class);
            irmain.setAction(Intent.ACTION_MAIN);
            irmain.putExtra("msg", "Você foi desconectado desta conta.");
            irmain.putExtra("acaoseguinte", "abertura");
            irmain.putExtra("codigo", "---");
            startActivity(irmain);
        } catch (Exception erro1) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + erro1);
        }

    }

    /**
     * Opens Home. Any failure to start it is shown in an alert instead of propagating.
     */
    public void Sair() {

        try {
            Intent voltarhome = new Intent(LogoffPF.this, Home.class);
            voltarhome.setAction(Intent.ACTION_MAIN);
            startActivity(voltarhome);
        } catch (Exception erro1) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + erro1);
        }

    }

    /**
     * Runs on the TaskLogoff worker thread with the URL_WS set by the click handler.
     */
    public void run_busca_remoto() {
        try {
            JSONFile(URL_WS);

        } catch (Exception error) {
            Log.e("WSX", error.toString());
            setTitle("Erro...run busca remoto");
        }
    }

    /**
     * Expects a JSON object whose "retorno" array holds objects with a "ret_info" key. Each
     * element is read as a string and parsed again. The loop overwrites ret_info, so the last
     * element wins, and an empty array leaves ret_info unchanged. If GetHttp failed, page is "",
     * so nextValue throws and the catch sets erroconexao. A non-object top level fails the cast
     * and takes the same path.
     */
    private void JSONFile(String URL) {
        try {
            page = new GetHttp(URL).page;
            JSONTokener tokener = new JSONTokener(page);
            JSONObject objeto;
            objeto = (JSONObject) tokener.nextValue();
            JSONArray retorno = objeto.getJSONArray("retorno");
            for (int ini = 0; ini < retorno.length(); ini++) {
                String jsonString = retorno.getString(ini);
                JSONTokener tokene = new JSONTokener(jsonString);
                JSONObject retornoinfos = (JSONObject) tokene.nextValue();
                ret_info = retornoinfos.getString("ret_info");
            }
            Log.d("WS", "Sincronizado com sucesso");
        } catch (Exception error) {
            Log.e("WS", error.toString());
            erroconexao = "SIM";

            // This runs on the background thread started by TaskLogoff, so the dialog is shown on
            // the UI thread.
            runOnUiThread(() -> MensagemAlerta("Oops!", error.toString()));
        }
    }

    /**
     * The constructor performs a blocking GET, so it must not run on the UI thread. Its own catch
     * swallows every error and leaves page as "". Each line read is followed by the system line
     * separator.
     */
    class GetHttp {
        public String page = "";

        /* Esse construtor busca o JSON na Web */
        public GetHttp(String URL) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer stringBuffer = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    stringBuffer.append(line + NL);
                    // Logs the whole accumulated body after every line read.
                    Log.d("GetHttp", stringBuffer.toString());
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = stringBuffer.toString();
            } catch (Exception error) {
                Log.e("GetHttp", error.toString());
            } finally {
                // On the normal path the reader was already closed above; closing a BufferedReader
                // a second time has no effect.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException error) {
                        Log.e("GetHttp", error.toString());
                    }
                }
            }
        }
    }

    /**
     * doInBackground runs the request off the UI thread, and onPostExecute acts on the result back
     * on the UI thread. No values are passed through the AsyncTask parameters; both sides use the
     * activity's fields.
     */
    public class TaskLogoff extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            run_busca_remoto();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The match with "Success" is exact and case-sensitive. For example, a reply of
            // "success" or an empty array leads to the generic error message, unless erroconexao
            // was set to "SIM".
            if (ret_info.equals("Success")) {
                SairLogoff();
            } else {
                if (erroconexao.equals("SIM")) {
                    MensagemAlerta("Erro", "Não foi possível contatar o servidor. Tente novamente.");
                } else {
                    MensagemAlerta("Erro", "Houve um erro ao fazer o adm_menu, consulte o suporte em caso de dúvida.");
                }

            }

        }
    }
}
