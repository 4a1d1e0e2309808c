/*
 * Lets an admin type a name for a new option set on a product and saves it through a web service.
 * onCreate reads the service base URL (conexdb) and the store id from the local SQLite database
 * and takes the product id and option from the intent. The button handler checks the name, builds
 * a GET URL in the shared URL_WS field and starts SalvaTask. On a background thread the task calls
 * JSONFile, which fetches the reply through GetHttp and writes ret_info, ret_error and
 * erroconexao. onPostExecute reads those fields on the UI thread and either returns to the option
 * editor through Sair or shows an alert.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmNewSet extends Activity {
    Button button;
    ProgressBar progressbar;
    String produtoid;
    String produtoopcao;
    String produtonome = "";
    String cad_nome;
    String cad_id;
    String cad_caracter;
    protected EditText editfield;
    protected TextView field;
    protected TextView Texto;
    String lojaid;
    CheckBox doc1_checkbox;
    CheckBox doc2_checkbox;
    CheckBox doc3_checkbox;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    String activity_origem = "EcomAdmNewSet";
    String acaoseguinte = "Inicio";
    String ret_info = "";
    String ret_error = "";
    String erroconexao = "";
    private ProgressDialog pd;
    private String page;
    private String URL_WS;
    String msgadm;
    String msgaviso;
    String msgerrodebug;
    String conexdb = "";
    Cursor cursor;
    ImageButton buttonVoltarPadrao;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmnewset);

        Log.e("WSX ACTITIVY", "********************* EcomAdmNewSet *********************");

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Sair();
            }
        });

        // The config table is expected to have a row. If it is empty, getString throws, the catch
        // only logs, and conexdb keeps its initial value.
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();

            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        }finally {
            bancodados.close();
        }

        setTitle("Carregando...");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        produtoid = getIntent().getStringExtra("produtoid");
        produtoopcao = getIntent().getStringExtra("produtoopcao");
        produtonome = getIntent().getStringExtra("produtonome");

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT ecomlojaid from ecomlojistaadmin",null);
            // lojaid is set only when ecomlojistaadmin has exactly one row. With zero or several
            // rows it stays null, and the URL carries the string "null".
            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        } catch(Exception e) {
            Log.d("WSX",e.toString());
        } finally {
            bancodados.close();
        }

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        editfield = (EditText) findViewById(R.id.nameset);
        editfield.requestFocus();

        field = (TextView) findViewById(R.id.dicanameset);
        field.setText("Exemplo: 'Estampas Florais', 'Cores', etc");
        // Asks for the soft keyboard on the field that just took focus, so the user can type the
        // set name at once.
        InputMethodManager imm = (InputMethodManager) getSystemService(EcomAdmNewSet.this.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editfield, InputMethodManager.SHOW_IMPLICIT);

        button = (Button) findViewById(R.id.button);
        addListenerOnButton();
    }

    /**
     * Closes this screen and reopens the option editor with the same produtoid and produtoopcao,
     * so it shows the product just edited. finish only marks the activity to close, so
     * startActivity still works after it.
     */
    public void Sair() {
        finish();
        try {
            Intent i = new Intent(this, EcomAdmProdutoConfigOpcaoEditar.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("produtoid", produtoid);
            i.putExtra("produtoopcao", produtoopcao);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao sair.");
        }
    }

    /**
     * The reply must be a JSON object with a "retorno" array whose entries carry "r" and "re". Any
     * failure in fetching or parsing sets erroconexao to "SIM", and onPostExecute reports that.
     */
    private void JSONFile(String URL_WS) {
        try {
            page = new GetHttp(URL_WS).page;

            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray result = json.getJSONArray("retorno");
            // If the array has several entries, the last one's values win. An empty array leaves
            // ret_info at "", so onPostExecute shows the error alert.
            for (int i = 0; i < result.length(); i++) {
                JSONObject c = (JSONObject) new JSONTokener(result.getString(i)).nextValue();
                ret_info = c.getString("r");
                ret_error = c.getString("re");
            }
            Log.d("WSX", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao = "SIM";
        }
    }

    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editfield = (EditText) findViewById(R.id.nameset);
                cad_caracter = editfield.getText().toString();

                // Only a truly empty name is rejected; a name of spaces alone passes.
                if (cad_caracter.equals("")) {
                    MensagemAlerta("Aviso", "Digite um nome para o set de opções");
                } else {
                    // Only the set name is URL-encoded; pid, lojaid and opcao go in as they are.
                    // For example, "Cores Lisas" becomes "&nameset=Cores+Lisas", since URLEncoder
                    // turns spaces into '+'.
                    URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_newset_add.php?pid=" + produtoid + "&lojaid=" + lojaid;
                    URL_WS = URL_WS + "&opcao=" + produtoopcao;
                    String param = "";
                    try {
                        param = "&nameset=" + URLEncoder.encode(cad_caracter,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    URL_WS = URL_WS + param;
                    // The task takes no arguments; it reads URL_WS from the field, so the field
                    // must be complete before execute.
                    new SalvaTask().execute();
                }

            }
        });
    }

    /**
     * Runs the whole blocking GET inside the constructor, so it is called only from doInBackground
     * and never on the UI thread. The body ends up in page.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String URL_WS) throws Exception {
            BufferedReader br = null;

            try {

                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL_WS));
                HttpResponse response = client.execute(request);
                br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";

                String LS = System.getProperty("line.separator");

                Log.d("GetHttp","Iniciando leitura de buffer.");
                // Each line is appended with the platform line separator, and the whole text read
                // so far is logged on every pass.
                while ((line = br.readLine()) != null) {
                    sb.append(line + LS);
                    Log.d("GetHttp", sb.toString());
                }

                br.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();

            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                // After a normal read br is already closed; BufferedReader.close has no effect on
                // a closed stream, so closing it again here is harmless.
                if (br != null) {
                    try {
                        br.close();
                        br = null;
                    } catch (IOException ioe) {
                        Log.e("GetHttp", ioe.toString());
                    }
                }
            }
        }
    }

    public class SalvaTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // These fields are cleared before each run so that a result from an earlier attempt is
            // not read as this one's.
            ret_info = "";
            erroconexao = "";
        }
        @Override
        protected Void doInBackground(String... params) {
            Log.d("WSX","URL_WS " + URL_WS);
            JSONFile(URL_WS);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressbar.setVisibility(View.GONE);

            // A connection or parse failure is checked first. Otherwise the server's "r" must be
            // exactly "SUCCESS" to leave the screen, and any other value shows the server's "re"
            // text.
            if(erroconexao.equals("SIM")) {
                MensagemAlerta("Aviso", "Houve um erro ao gravar");
            } else {
                if(ret_info.equals("SUCCESS")) {
                    Sair();
                } else {
                    MensagemAlerta("Aviso", "Houve um erro ao gravar" + "\n" + ret_error);
                }
            }
        }
    }

    /**
     * The neutral "ok" button has a null listener, so it only dismisses the dialog. The builder
     * uses this activity as context, so the dialog can only be shown while the activity is alive.
     */
    public void MensagemAlerta(String titulo, String mensagem){
        AlertDialog.Builder dialogobtn;
        dialogobtn = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        dialogobtn.setMessage(mensagem);
        dialogobtn.setNeutralButton("ok",null);
        dialogobtn.show();
    }

}
