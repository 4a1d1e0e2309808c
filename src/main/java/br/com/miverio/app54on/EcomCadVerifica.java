/*
 * Checks whether the logged-in user already has a shopper record and routes the user on from that
 * answer. onCreate reads the service base address from the config table and the user id from the
 * login table, then runs TaskJson. TaskJson's background step calls JSONFile, which fetches the
 * reply through GetHttp and copies its fields into the ret_* fields. Back on the UI thread, a
 * fetch failure shows an alert that closes the screen. A Success reply first writes the returned
 * id into the local tables, then MontaPagina either forwards to EcomCadEndConf or shows the login
 * and new-account buttons. Every forward finishes this activity before starting the next one, so
 * this screen does not stay on the back stack.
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
import android.widget.ProgressBar;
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

public class EcomCadVerifica extends Activity {

    private String page;
    private ProgressDialog pd;
    ProgressBar progressbar;
    private String URL_WS;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    String userid = "";
    String classe = "";
    String texto = "";
    String msgerrodebug = "";
    String msgaviso = "";
    /**
     * The defaults matter. ret_info starts as "Failure", so no local table is touched unless the
     * reply says Success. ret_email starts empty, so a reply with an empty retorno array leads to
     * the buttons instead of the forward.
     */
    String ret_info = "Failure";
    /**
     * JSONFile sets this to "SIM" on any fetch or parse failure, and onPostExecute checks it
     * before anything else.
     */
    String erroconexao = "";
    String ret_email = "";
    String ret_nome = "";
    String ret_erro = "";
    int ret_id = 0;
    /**
     * This is the base address read from config. The request URL is built by appending a relative
     * path to it, so it must end with a slash for the path to join correctly.
     */
    String conexdb = "";
    int lojaid;
    Button button;
    Button button2;
    ImageButton buttonVoltarPadrao;
    protected TextView Texto;
    String origem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomcadverifica);
        Log.d("WSX", "********************* EcomCadVerifica");
        Intent i = getIntent();
        origem = i.getStringExtra("origem");
        Log.d("WSX", "Origem: " + origem + " (extra)");

        Log.d("WSX", "reche_frete:  desnecessária");

        // CONFIG DO WS ***************************************************** CONFIG DO WS
        try {
            // Only the first config row is read. If the table is empty, moveToFirst returns false
            // and getString throws; the exception is caught below and conexdb stays "".
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        // CONFIG DO WS ***************************************************** CONFIG DO WS

        this.setTitle(" Carregando ...");
        progressbar = findViewById(R.id.loadingBar);
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        i = getIntent();
        // Defaults to 0 when the extra is absent; it is only passed on to the next screen.
        lojaid = i.getIntExtra("lojaid", 0);

        // The string resource must be exactly "On" to show the class name as the title; any other
        // value shows "Cadastro".
        if (msgerrodebug.equals("On")) {
            this.setTitle("EcomCadVerifica");
        } else {
            this.setTitle("Cadastro");
        }

        // BUTTON VOLTAR PADRÃO
        buttonVoltarPadrao = findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Voltar();
            }
        });
        // BUTTON VOLTAR PADRÃO

        // PEGAR sosuserid
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("select free1 from login", null);
            // userid is taken only when login has exactly one row. With zero or several rows it
            // stays "", and the request below is sent with an empty userid.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        } catch (Exception e) {
            // The alert finishes the screen when dismissed, but execution continues and TaskJson
            // is still started.
            MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.\nNão foi possível verificar seu cadastro neste momento.");
        } finally {
            bancodadosusuario.close();
        }
        // PEGAR sosuserid


        new TaskJson().execute();
    }

    @Override
    public void onBackPressed() {
        Voltar();
    }

    /**
     * The choice rests on ret_email alone. Any non-empty email forwards to EcomCadEndConf, even if
     * ret_info was not Success. An empty one reveals both buttons and fills the two hint views,
     * reusing the Texto field for each of them.
     */
    public void MontaPagina() {
        if (!ret_email.equals("")) {
            EcomCadEndConf();
        } else {
            addListenerOnButton();
            Texto = findViewById(R.id.login_dica);
            Texto.setText("É necessário um login próprio de comprador para você avançar.\nCaso já tenha feito compras no Guia SOS, selecione 'Já sou Cadastrado'.\nCaso contrário, selecione 'Quero me Cadastrar' e solicitaremos agora somente seu nome, telefone e email.");
            Texto = findViewById(R.id.texto);
            Texto.setText("Faça seu login ou crie um novo cadastro.");
            Texto.setTextSize(16);
        }
    }

    /**
     * Runs on TaskJson's background thread. It expects {"retorno":[...]}, where each element is
     * read as a string and parsed again into an object; with several elements, the fields of the
     * last one win. Any exception (network, missing key, non-numeric id) sets erroconexao, but
     * fields assigned before the failure keep their new values.
     */
    private void JSONFile(String URL) {
        try {
            GetHttp getHttp = new GetHttp(URL);
            page = getHttp.page;

            // If the top-level value is not an object, the cast throws and the catch below reports
            // it as a connection error.
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray retorno = json.getJSONArray("retorno");
            for (int i = 0; i < retorno.length(); i++) {
                json = (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();
                ret_info = json.getString("ret_info");
                ret_email = json.getString("email");
                ret_nome = json.getString("nome");
                ret_erro = json.getString("ret_erro");
                // The id arrives as text; "42" becomes 42, while a non-numeric value throws and is
                // treated as a connection error.
                ret_id = Integer.parseInt(json.getString("id"));
                Log.d("WSX RET EMAIL", ret_email);
                Log.d("WSX RET ERRO", ret_erro);
            }
            Log.d("WSX", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erroconexao = "SIM";

        }
    }

    /**
     * Called only from MontaPagina when no email came back. Each button leaves this screen through
     * its navigation method.
     */
    public void addListenerOnButton() {
        button = findViewById(R.id.buttonLogin);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EcomCad();
            }
        });

        button2 = findViewById(R.id.buttonNovoCadastro);
        button2.setVisibility(View.VISIBLE);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EcomCadNovo();
            }
        });

    }

    public void EcomCadEndConf() {
        Log.d("WSX", "INDO PARA ECOMCADENDCONF COM FINISH");
        Log.d("WSX", "Finish");
        // finish() only schedules the close, so the startActivity below still runs and the next
        // screen replaces this one instead of stacking on it.
        finish();
        try {
            Intent i = new Intent(this, EcomCadEndConf.class);
            i.putExtra("lojaid", lojaid);
            // The id goes out under "userid" here, but under "sosuserid" to EcomCad and
            // EcomCadNovo.
            i.putExtra("userid", userid);
            i.putExtra("origem", origem);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {
            Log.d("GetHttp", e.toString());
        }
    }

    public void EcomCad() {
        Log.d("WSX", "INDO PARA ECOMCAD COM FINISH");
        Log.d("WSX", "Finish");
        finish();
        try {
            Intent i = new Intent(this, EcomCad.class);
            i.putExtra("lojaid", lojaid);

            i.putExtra("origem", origem);
            i.putExtra("sosuserid", userid);
            // EcomCad always receives an empty email extra from this screen.
            i.putExtra("email", "");
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {
            Log.d("GetHttp", e.toString());
        }
    }

    public void EcomCadNovo() {
        Log.d("WSX", "Finish");
        finish();
        Log.d("WSX", "INDO PARA ECOMCADNOVO COM FINISH");
        try {
            Intent i = new Intent(this, EcomCadNovo.class);
            i.putExtra("lojaid", lojaid);
            i.putExtra("origem", origem);
            i.putExtra("sosuserid", userid);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {
            Log.d("GetHttp", e.toString());
        }
    }

    /**
     * The only button calls Voltar, so dismissing any error message returns the user to the
     * previous screen.
     */
    public void MensagemAlertaVoltar(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertDialog.setMessage(msg);
        alertDialog.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Voltar();
            }
        });
        alertDialog.show();
    }

    public void Voltar() {
        Log.d("WSX", "VOLTANDO COM FINISH");
        Log.d("WSX", "Finish");
        finish();
    }

    private class TaskJson extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // userid is appended without URL encoding; with userid "15", the URL is conexdb
            // followed by "services/ecom/ret_ecomuser.php?userid=15".
            URL_WS = conexdb + "services/ecom/ret_ecomuser.php?userid=" + userid;
            Log.d("WSX URL_WS", URL_WS);
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the user left during the request, stop here so no dialog or new activity is
            // opened for a closing screen.
            if (isFinishing()) return;

            Log.d("WSX email retornado ", ret_email);

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            // The error is checked before ret_info and ret_email, so values from a partly parsed
            // reply are not acted on.
            if (erroconexao.equals("SIM")) {
                MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.\nNão foi possível verificar seu cadastro neste momento.");
                return;
            }
            if (ret_info.equals("Success")) {
                try {
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    // Neither UPDATE has a WHERE clause, so every row gets the id. With ret_id 42,
                    // the statements end in "ecomuserid=42" and "ecomuserid='42'"; the second
                    // stores the id as a quoted text literal.
                    String sql = "UPDATE pedido_usuario set ecomuserid=" + ret_id;
                    Log.d("WSX", sql);
                    bancodados.execSQL(sql);
                    sql = "UPDATE ecomuser set ecomuserid='" + ret_id + "'";
                    Log.d("WSX", sql);
                    bancodados.execSQL(sql);
                    bancodados.close();
                    MontaPagina();
                } catch (Exception e) {
                    // A failure in either update shows the alert and finishes without building the
                    // page.
                    MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.\nNão foi possível verificar seu cadastro neste momento.");
                }
            } else {
                MontaPagina();
            }
        }
    }

    /**
     * The constructor performs a blocking GET, so it must run off the UI thread; here it runs from
     * doInBackground. Every failure is logged and swallowed, leaving page as "". JSONFile then
     * fails to parse the empty page and reports it through erroconexao.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader reader = null;
            String NL = System.getProperty("line.separator");

            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);

                // No charset is given, so the body is decoded with the platform default, which is
                // UTF-8 on Android.
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer buffer = new StringBuffer("");
                String line = "";

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = reader.readLine()) != null) {

                    // Each line gets the platform separator appended, so page ends with trailing
                    // whitespace, which the JSON tokenizer skips.
                    buffer.append(line + NL);
                    Log.d("GetHttp", buffer.toString());

                }
                // The reader is closed again in finally; closing an already closed BufferedReader
                // does nothing.
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = buffer.toString();

            } catch (Exception e) {
                Log.d("GetHttp", e.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.d("GetHttp", e.toString());
                    }
                }
            }

        }
    }
}
