/*
 * Performs an administrator logoff: it tells the server to drop the admin session and then resets
 * the admin flag locally. onCreate loads the server base URL from MiveRio and the free1 user id
 * from Usuario. The logoff button runs TaskLogoff, whose background step fetches the reply through
 * GetHttp and parses it in JSONFile into ret_info or flags erroconexao. onPostExecute then updates
 * the login table and confirms, or reports which kind of failure occurred. The shared fields carry
 * the state between these steps.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

public class LogoffAdmin extends Activity {
    Button buttonlogoff;
    ImageButton buttonvoltarpadrao;
    Cursor cursor;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    /**
     * Set to "NÃO" on each click and to "SIM" only when JSONFile catches an exception; it tells a
     * connection or parse failure apart from a negative reply.
     */
    String erroconexao = "";
    String cli = "";
    String guia = "";
    /**
     * JSONFile writes this only when a reply parses; otherwise it keeps its earlier value, which
     * starts as "".
     */
    String ret_info = "";
    String conexdb = "";
    String Texto;
    protected TextView texto, textoop;
    private String URL_WS;
    /**
     * Comes from login.free1; it stays null when the login table does not have exactly one row,
     * and the URL then carries "null".
     */
    String UserId;
    ProgressDialog pd;
    private String page;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logoff);
        // As in Logoff, a missing config row leaves conexdb as "".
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
        Log.d("WS ACTITIVY", "********************* LOGOFFADMIN ********************** ");
        if (getResources().getString(R.string.msgerrodebug).equals("On")) {
            setTitle("Logoff");
        }
        this.bancodadosusuario = openOrCreateDatabase(this.nomebancousuario, MODE_PRIVATE, null);
        this.cursor = this.bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
        if (this.cursor.getCount() == 1) {
            this.cursor.moveToFirst();
            this.cli = this.cursor.getString(this.cursor.getColumnIndexOrThrow("editora"));
            this.guia = this.cursor.getString(this.cursor.getColumnIndexOrThrow("guia"));
        }
        this.Texto = "Logoff é a operação em que você remove sua conta do aplicativo.\n\nApós fazer o Logoff você não poderá mais realizar tarefas de administrador.";
        this.cursor = this.bancodadosusuario.rawQuery("select free1 from login", null);
        if (this.cursor.getCount() == 1) {
            try {
                this.cursor.moveToFirst();
                this.UserId = this.cursor.getString(this.cursor.getColumnIndexOrThrow("free1"));
            } catch (Exception ex) {
                MensagemAlerta("Erro", "Não foi possível fazer. " + ex);
            }
        }
        this.texto = (TextView) findViewById(R.id.TextoConfig);
        this.texto.setText(this.Texto);
        // Registered after the fields are loaded; the click handler still reads them at click
        // time.
        addListenerOnButton();
    }

    public void addListenerOnButton() {
        this.buttonlogoff = (Button) findViewById(R.id.buttonlogoff);
        this.buttonlogoff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LogoffAdmin.this.erroconexao = "NÃO";
                // Example: UserId "u9" and cli "7" give conexdb +
                // "services/adm/ret_logoffadmin2.php?userid=u9&cli=7".
                URL_WS = conexdb + "services/adm/ret_logoffadmin2.php?userid=" + UserId + "&cli=" + cli;
                Log.d("WSX", "URL  " + URL_WS);
                // A fresh task is created on each click because an AsyncTask instance can execute
                // only once.
                new TaskLogoff().execute();
            }
        });
        this.buttonvoltarpadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        this.buttonvoltarpadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens Home without finishing this screen, so it stays on the back stack.
                LogoffAdmin.this.Sair();
            }
        });
    }

    public void MensagemAlerta(String Titulo, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(Titulo);
        alertDialog.setMessage(msg);
        alertDialog.setNeutralButton("ok",  null);
        alertDialog.show();
    }

    public void SairLogoff() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertDialog.setTitle("Aviso");
        alertDialog.setMessage("Você fez o Logoff.");
        alertDialog.setIcon(R.drawable.ecomalertagrave);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogoffAdmin.this.Sair();
            }
        });
        alertDialog.show();
    }

    /**
     * No finish call, so this activity remains beneath Home.
     */
    public void Sair() {
        try {
            Intent i = new Intent(this, Home.class);
            i.setAction("android.intent.action.MAIN");
            startActivity(i);
        } catch (Exception ex) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + ex);
        }
    }

    /**
     * Runs on the AsyncTask worker thread; any exception is logged so that doInBackground still
     * returns normally.
     */
    public void run_busca_remoto() {
        try {
            JSONFile(this.URL_WS);
        } catch (Exception ex) {
            Log.e("WS", ex.toString());
        }
    }

    /**
     * If GetHttp failed, page is "", and parsing "" throws. A non-object reply throws too. In
     * every such case the catch sets erroconexao to "SIM".
     */
    private void JSONFile(String url) {
        try {
            GetHttp gethttp = new GetHttp(url);
            this.page = gethttp.page;
            JSONObject obj = (JSONObject) new JSONTokener(this.page).nextValue();
            JSONArray array = obj.getJSONArray("retorno");
            for (int i = 0; i <array.length(); i++) {
                // Each element is parsed again from its string form, and the last element's
                // ret_info is kept.
                JSONObject jsonObject =  (JSONObject) new JSONTokener(array.getString(i)).nextValue();
                this.ret_info = jsonObject.getString("ret_info");
            }
        } catch (Exception ex) {
            Log.e("WS", ex.toString());
            this.erroconexao = "SIM";
        }
    }

    /**
     * The constructor performs the whole request synchronously, so it must not run on the UI
     * thread; errors are logged and swallowed, leaving page as "".
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String address) throws Exception {
            BufferedReader reader = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(address));
                // The status code is not checked; the body of any response is read.
                HttpResponse response = httpClient.execute(request);
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String lineSep = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are rejoined with the platform line separator, and the whole buffer so
                    // far is logged after each line.
                    sb.append(line + lineSep);
                    Log.d("GetHttp", sb.toString());
                }
                // The reader is closed here and again in finally; a second close on a
                // BufferedReader has no effect.
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                this.page = sb.toString();
            } catch (Exception ex) {
                Log.e("GetHttp", ex.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex2) {
                        Log.e("GetHttp", ex2.toString());
                    }
                }
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker; they
     * share state only through the outer fields ret_info, erroconexao and pd.
     */
    public class TaskLogoff extends AsyncTask<String, Void, Void> {
        public TaskLogoff() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so it stays up until onPostExecute dismisses it.
            pd = ProgressDialog.show(LogoffAdmin.this, "", "Fazendo o LOGOFF, Aguarde...", true, false);
        }

        protected Void doInBackground(String... params) {
            run_busca_remoto();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // The comparison ignores case, so both "Success" and "SUCCESS" count.
            if (ret_info.equalsIgnoreCase("SUCCESS")) {
                Log.d("WSX", "SQLupdate  UPDATE login SET admin=0,free5=''");
                LogoffAdmin.this.bancodadosusuario = LogoffAdmin.this.openOrCreateDatabase(LogoffAdmin.this.nomebancousuario, MODE_PRIVATE, null);
                // Resets admin and free5 on every login row; the database is opened just for this
                // update and then closed.
                LogoffAdmin.this.bancodadosusuario.execSQL("UPDATE login SET admin=0,free5=''");
                LogoffAdmin.this.bancodadosusuario.close();
                LogoffAdmin.this.SairLogoff();
            } else if (erroconexao.equals("SIM")) {
                MensagemAlerta("Erro", "Não foi possível contatar o servidor. Tente novamente.");
            } else {
                MensagemAlerta("Erro", "Houve um erro ao fazer o logoff, consulte o suporte em caso de dúvida.");
            }
        }
    }
}
