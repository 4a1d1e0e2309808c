/*
 * Signs the store administrator into the e-commerce back end without a typed password and saves
 * the returned store on the device. onCreate reads the server base URL from the MiveRio database
 * and the editora and free1 values from the Usuario database, then LoginDiretoPromos builds a GET
 * URL and starts TaskJson. TaskJson fetches the reply off the UI thread through GetHttp and
 * JSONFile, which fill shared fields such as ret_info, ret_lojaid and ecomuserid. It then calls
 * TratarRetorno on the UI thread, which either saves the store and opens EcomAdm or shows an alert
 * that closes this screen.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmNovoLogin extends Activity {
    /**
     * Names of the two local SQLite databases: MiveRio holds config, ecomlojistaadmin,
     * pedido_usuario and ecomuser, while Usuario holds config and login.
     */
    String nomebanco = "MiveRio", nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    private String page, URL_WS;
    /**
     * JSONFile writes the ret_ fields, ecomuserid and erroconexao on the background thread, and
     * TratarRetorno reads them afterwards on the UI thread. The empty-string defaults let
     * ret_info.equals run even when no reply arrives; ret_erro_cod starts null, so it is tested as
     * "NE".equals(ret_erro_cod).
     */
    String ret_info = "", digitadosenha = "", erroconexao = "", digitado = "", nome = "",
            msg, msgerrodebug, conexdb = "", ret_erro_cod, ecomlojaid="",
            logado = "", ret_lojaid, ret_lojanome, ecomuserid = "", ecomuser, ecomusertype;
    protected TextView Texto;
    protected TextView Senha;
    Cursor cursor;  Button button; ProgressBar progressbar;
    String editora, gsosuserid, codigo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WSX ACTITIVY", "********************* ECOMADMNOVOLOGIN *********************");

        setContentView(R.layout.ecomadmnovologin);


        //////////// PEGA CAMPOS DO BANCO ///////////
        progressbar = findViewById(R.id.loadingBar); // PEGA BARRA DE LOADING
        // When this resource reads exactly On, the title shows the class name instead of the store
        // title.
        msgerrodebug = getResources().getString(R.string.msgerrodebug);// MENSAGEM DE DEBUG

        // Without a codcli extra this is null, and string concatenation sends it as the text null
        // in the query.
        codigo = getIntent().getStringExtra("codcli"); // PEGA CODCLI

        // If config is empty or missing, getString throws and conexdb stays empty; the URL then
        // has no host, the request fails and the flow ends in the connection-error alert.
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb")); // PEGA LINK DE CONEXAO DO BANCO

        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        Log.d("WSX", "Cria uma nova loja / novo ecom user se necessario");
        if (msgerrodebug.equals("On")) {
            this.setTitle("EcomAdmNovoLogin.java"); // MUDA TITULO PARA DEBUG
        } else this.setTitle("Marketplace GUIA SOS"); // MUDA TITULO NORMAL


        //////////// PEGA CAMPOS DO BANCO ///////////

        // PEGA EDITORA
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null); // abre o banco do usuario
        cursor = bancodadosusuario.rawQuery("SELECT editora FROM config", null);//pega a editora na tabela config
        // editora is read only when config has exactly one row; otherwise it stays null and is
        // sent as null.
        if (cursor.getCount() == 1) {  cursor.moveToFirst();
            editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
        }


        //PEGA USERID
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null); // abre o banco do usuario
        cursor = bancodadosusuario.rawQuery("SELECT free1,codigo FROM login", null);//pega o usuario na tabela login
        // As with editora, gsosuserid comes from column free1 only when login has exactly one row.
        if (cursor.getCount() == 1) {  cursor.moveToFirst();
            gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1")); // pega gsosuserid

        }


        // Fixed value sent as senha; on success it is also stored as chave in ecomlojistaadmin.
        digitadosenha = "PROMO";
        LoginDiretoPromos();
    }

    public void LoginDiretoPromos() { // LOGIN DIRETO SEM DIGITAR SENHA PARA PROMOÇOES
        // Values are concatenated without URL encoding, so none of them may contain characters
        // such as spaces or ampersands, or the URI cannot be built or the parameters split
        // wrongly.
        URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_novo_login.php?codigo=" + codigo + "&editora=" + editora + "&senha=" + digitadosenha + "&gsosuserid="+gsosuserid;
        Log.e("WSX", URL_WS);
        TaskJson downloadJSON = new TaskJson();
        downloadJSON.execute();
    }

    /**
     * Typed-password route: it reads the Senha field and calls ret_ecom_adm_login.php instead of
     * the novo_login service, then follows the same TaskJson flow.
     */
    public void addListenerOnButton() {
        button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Senha = (TextView) findViewById(R.id.Senha);
                digitadosenha = Senha.getText().toString();
                // Reset so that a failure from an earlier attempt does not make TratarRetorno show
                // the connection error.
                erroconexao = "NÃO";

                URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_login.php?codigo=" + codigo + "&editora=" + editora + "&senha=" + digitadosenha + "&gsosuserid="+gsosuserid;
                // The typed password is masked in the log by replacing the whole senha parameter.
                Log.e("WSX", URL_WS.replace("&senha=" + digitadosenha, "&senha=***"));

                Toast.makeText(EcomAdmNovoLogin.this, "Configurando o ambiente da sua Loja...", Toast.LENGTH_LONG).show();

                TaskJson downloadJSON = new TaskJson();
                downloadJSON.execute();
            }
        });
    }

    /**
     * Runs on the background thread. It expects an object whose retorno array holds entries with
     * keys ri, li, ecomuserid, ln and rc; each entry overwrites the same fields, so only the last
     * one counts. An empty array leaves the fields unchanged, so TratarRetorno reports a wrong
     * password. Any fetch, parse or missing-key failure sets erroconexao to SIM.
     */
    private void JSONFile(String URL) {
        try {
            GetHttp getHttp = new GetHttp(URL);
            page = getHttp.page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray retorno = json.getJSONArray("retorno");

            for (int i = 0; i < retorno.length(); i++) {
                // getString gives a nested object as its JSON text, which is parsed again on the
                // next line.
                String data = retorno.getString(i);
                json = (JSONObject) new JSONTokener(data).nextValue();
                ret_info = json.getString("ri");
                ret_lojaid = json.getString("li");
                ecomuserid = json.getString("ecomuserid");
                Log.d("WSX", "LOJA ID Vindo do site " + ret_lojaid);
                ret_lojanome = json.getString("ln");
                ret_erro_cod = json.getString("rc");
            }
            Log.d("WSX", URL_WS.replace("&senha=" + digitadosenha, "&senha=***"));
        } catch (Exception e) {
            Log.e("WS", e.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Runs on the UI thread after the task. Success is checked first, then connection error, then
     * rc equal to NE; anything else, including an empty reply array, counts as a wrong password.
     * Every failure alert closes the screen when dismissed.
     */
    public void TratarRetorno() {
        if (ret_info.equals("SUCCESS")) {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null); // conecta ao banco para gravar a loja
            // Keeps ecomlojistaadmin to one store record: it inserts when the table is empty,
            // otherwise the unconditional UPDATE rewrites every row.
            cursor = bancodados.rawQuery("SELECT * FROM ecomlojistaadmin", null);
            String s;
            if (cursor.getCount() == 0) {
                 s = "INSERT INTO ecomlojistaadmin (ecomlojaid, ecomlojanome,chave) VALUES (?,?,?)";
                bancodados.execSQL(s, new Object[]{ret_lojaid, ret_lojanome, digitadosenha});
            } else {
                 s = "UPDATE ecomlojistaadmin set ecomlojaid=?, ecomlojanome=?,chave=?";
                bancodados.execSQL(s, new Object[]{ret_lojaid, ret_lojanome, digitadosenha});
            }
            Log.d("WSX", "SQL: "+s);


            // ALTERAR O ecomuserid no PEDIDO_USUARIO e no ECOMUSER
            try { bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);// conecta same_BD
                 // Neither update has a WHERE clause, so every row gets the new id. If ecomuserid
                 // is empty or not numeric, Integer.valueOf throws, the empty catch skips both
                 // updates, and Sair still runs.
                 bancodados.execSQL("UPDATE pedido_usuario set ecomuserid=" + Integer.valueOf(ecomuserid)); // atualiza novo ecomuserid
                 bancodados.execSQL("UPDATE ecomuser set ecomuserid=?", new Object[]{ecomuserid}); // atualiza o ecomuserid da TABELA no same BD
            } catch (Exception e) {} finally { bancodados.close();}

            Sair();
        } else if (erroconexao.equals("SIM")) {
            MensagemAlertaVoltar("Houve um erro ao consultar o banco de dados.");
        } else if ("NE".equals(ret_erro_cod)) {
            MensagemAlertaVoltar("Houve um erro ao acessar a loja.\nContate o suporte agora pelo Whatsapp 00 90000.0000 ");
        } else MensagemAlertaVoltar("Senha incorreta. Tente novamente");
    }

    /**
     * finish only marks the activity to close after this method returns, so the toast and the
     * start of EcomAdm still happen.
     */
    public void Sair() {
        finish();

        Toast.makeText(this, "Loja configurada.", Toast.LENGTH_LONG).show();
        try {  Intent it = new Intent(EcomAdmNovoLogin.this,EcomAdm.class);
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);
        } catch (Exception e) {  MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);  }
    }

    /**
     * Alert that keeps this screen open; in this class only Sair uses it, when EcomAdm cannot be
     * started.
     */
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alert_x = new AlertDialog.Builder(this, R.style.SOSStyledAlertDialog);
        alert_x.setTitle(titulo);
        alert_x.setMessage(msg);
        alert_x.setIcon(R.drawable.sad);
        alert_x.setNeutralButton("ok", null);
        alert_x.show();
    }

    /**
     * Unlike MensagemAlerta, pressing ok here calls finish, so every login failure ends this
     * screen.
     */
    public void MensagemAlertaVoltar(String msg) {
        AlertDialog.Builder alert_x = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alert_x.setMessage(msg);
        alert_x.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish(); // fecha esta tela
            }
        });
        alert_x.show();
    }

    /**
     * The GET runs in the constructor and blocks, so it must be built off the UI thread, as
     * JSONFile does inside TaskJson. On any failure the error is only logged and page stays empty,
     * which makes JSONFile's parse throw and report a connection error.
     */
    class GetHttp {
        public String page = "";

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
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Each line is read without its terminator, so the platform separator is added
                // back to keep the body intact.
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }


//////////////      ACESSO AO SERVIDOR
private class TaskJson extends AsyncTask<Void, Void, Void> {
    /**
     * Runs on the UI thread before the request, so the loading bar shows while the page is
     * fetched.
     */
    @Override
    protected void onPreExecute() {
        // Mostra a barra de loading
        super.onPreExecute();
        progressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Only the network call and JSON parsing happen here; database writes and dialogs wait for
     * onPostExecute on the UI thread.
     */
    @Override
    protected Void doInBackground(Void... arg0) {
        // Busca e interpreta o JSON do servidor
        JSONFile(URL_WS);
        return null;
    }

    /**
     * Called on the UI thread after JSONFile returns, whether it succeeded or failed, so
     * TratarRetorno always runs once per task.
     */
    @Override
    protected void onPostExecute(Void result) {
        //After executing the code in the thread we hide progressBar from the view
        if(progressbar.isShown()) progressbar.setVisibility(View.GONE);
        TratarRetorno(); // vai pra tela final - com ou sem erros
    }
}/////TASK JSON

}
