/*
 * Shows one Portal DOC document for editing and keeps it in step with the server through three GET
 * calls to PHP services under the base URL read from the local config table. onCreate reads the
 * intent extras and conexdb, builds the read URL and runs JsonTask("L"). Only when that read
 * succeeds does MontaPagina fill the fields and attach the save and delete listeners, which set
 * URL_WS and start JsonTask "G" or "A". The fields nome, codigo, senha and texto and the ret_
 * values are shared between the task's background step and the UI thread. The back arrow, the
 * system back and a successful save or delete all leave through Sair.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One "Portal DOC" document of the advertiser: its name, the access code and password its reader
 * uses, and its text. docid "0" with novo "Y" is a new one, which the server fills with the
 * protocol text and, when the config asks for them, a suggested code and password. The list
 * finished itself before opening this screen, so leaving (after a save, a delete or back) opens
 * it again.
 */
public class Home_Anunciante_PortalDoc_Editar extends Activity {

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    Cursor cursor;
    /**
     * Base URL that every service path is appended to; it stays "" when the config row can't be
     * read.
     */
    String conexdb = "";
    String userid = "";
    String codcli = "";
    String codclipromo = "";
    String docid = "0";
    String novo = "Y";
    /**
     * Filled from the server by a successful L and shown by MontaPagina; the save button
     * overwrites them with the typed values before it builds the G URL.
     */
    String nome = "", codigo = "", senha = "", texto = "";
    /**
     * Status "ri" of the last row in the server's retorno array; only "SUCCESS" counts as success.
     * It is reset before each task, so an empty array leaves it "" and ends in the error alert.
     */
    String ret_info = "";
    /**
     * Server message "msg", shown in the error alert; optString gives "" when the key is absent,
     * which selects the generic text instead.
     */
    String ret_msg = "";
    /**
     * Set to "SIM" when the request or the parsing of its reply threw.
     */
    String erroconexao = "";
    /**
     * Request URL, set before each JsonTask starts; the task reads this field, not its params.
     */
    String URL_WS = "";
    EditText nome_edit, codigo_edit, senha_edit, texto_edit;
    Button button, bt_apagar;
    /**
     * One dialog shared by all tasks: shown in onPreExecute, dismissed in onPostExecute.
     */
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WSX ACTITIVY", "********************* Home_Anunciante_PortalDoc_Editar");
        setContentView(R.layout.homeanuncianteportaldoceditar);
        setTitle("Documento");

        userid = getIntent().getStringExtra("gsosuserid");
        codcli = getIntent().getStringExtra("codcli");
        codclipromo = getIntent().getStringExtra("codclipromo");
        docid = getIntent().getStringExtra("docid");
        novo = getIntent().getStringExtra("novo");

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        pd = new ProgressDialog(this, R.style.EcomStyledDialog);
        nome_edit = findViewById(R.id.nome);
        codigo_edit = findViewById(R.id.codigo);
        senha_edit = findViewById(R.id.senha);
        texto_edit = findViewById(R.id.texto);
        button = findViewById(R.id.button);
        bt_apagar = findViewById(R.id.bt_apagar);
        // A new document has nothing on the server to delete, so its delete button is hidden.
        if (novo.equals("Y")) bt_apagar.setVisibility(View.GONE);

        ImageButton buttonVoltarPadrao = findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(v -> Sair());

        // The read runs first; the save and delete buttons get no listener until it succeeds, so
        // after a failed read the screen offers only the alert and the way back.
        URL_WS = conexdb + "services/adm/portaldoc_ler.php?userid=" + userid + "&cli=" + codclipromo + "&codcli=" + codcli + "&docid=" + docid;
        new JsonTask("L").execute();
    }

    /**
     * Runs only after a successful L. It puts the loaded values into the fields and only then
     * wires the buttons, so a save or delete cannot start before the document is loaded.
     */
    public void MontaPagina() {
        nome_edit.setText(nome);
        codigo_edit.setText(codigo);
        senha_edit.setText(senha);
        texto_edit.setText(texto);

        button.setOnClickListener(v -> {
            // nome, codigo and senha are trimmed so a field of blanks counts as empty, while texto
            // keeps its spacing and line breaks.
            nome = nome_edit.getText().toString().trim();
            codigo = codigo_edit.getText().toString().trim();
            senha = senha_edit.getText().toString().trim();
            texto = texto_edit.getText().toString();
            if (nome.equals("") || codigo.equals("") || senha.equals("")) {
                MensagemAlerta("Preencha o nome, o código e a senha do documento.");
                return;
            }
            try {
                // Each value is URL-encoded as UTF-8 so spaces, accents, & and line breaks can't
                // break the query; a name "A&B" goes out as nome=A%26B.
                URL_WS = conexdb + "services/adm/portaldoc_gravar.php?userid=" + userid + "&cli=" + codclipromo + "&codcli=" + codcli
                        + "&docid=" + docid + "&nome=" + URLEncoder.encode(nome, "utf-8") + "&codigo=" + URLEncoder.encode(codigo, "utf-8")
                        + "&senha=" + URLEncoder.encode(senha, "utf-8") + "&texto=" + URLEncoder.encode(texto, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            new JsonTask("G").execute();
        });

        bt_apagar.setOnClickListener(v -> {
            AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
            alerta.setMessage("Apagar este documento?");
            // Only SIM builds the delete URL and runs A; NÃO just closes the dialog.
            alerta.setPositiveButton("SIM", (dialog, i) -> {
                URL_WS = conexdb + "services/adm/portaldoc_apagar.php?userid=" + userid + "&cli=" + codclipromo + "&codcli=" + codcli + "&docid=" + docid;
                new JsonTask("A").execute();
            });
            alerta.setNegativeButton("NÃO", null);
            alerta.show();
        });
    }

    /** L reads the document, G saves it, A deletes it: the last two go back to the list. */
    public class JsonTask extends AsyncTask<String, Void, Void> {
        final String acao;

        JsonTask(String acao) {
            this.acao = acao;
        }

        @Override
        protected void onPreExecute() {
            // Both status fields are cleared so a value left by an earlier task can't make this
            // one look successful.
            erroconexao = "";
            ret_info = "";
            pd.setMessage("Aguarde...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                GetHttp app = new GetHttp(URL_WS);
                // The body must be a JSON object whose retorno array holds each row as JSON text.
                // An empty body from a failed GetHttp, or any other shape, throws here and sets
                // erroconexao.
                JSONArray retornoArray = ((JSONObject) new JSONTokener(app.page).nextValue()).getJSONArray("retorno");
                for (int i = 0; i < retornoArray.length(); i++) {
                    JSONObject jsonObj = (JSONObject) new JSONTokener(retornoArray.getString(i)).nextValue();
                    // Each row overwrites ri and msg, so with several rows the last one decides
                    // the outcome.
                    ret_info = jsonObj.getString("ri");
                    ret_msg = jsonObj.optString("msg");
                    // Only a successful read copies the document fields; G and A use only the
                    // status.
                    if (acao.equals("L") && ret_info.equals("SUCCESS")) {
                        nome = jsonObj.getString("nome");
                        codigo = jsonObj.getString("codigo");
                        senha = jsonObj.getString("senha");
                        texto = jsonObj.getString("texto");
                    }
                }
            } catch (Exception e) {
                Log.d("WSX", e.toString());
                erroconexao = "SIM";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null) pd.dismiss();
            // A failed request or any ri other than SUCCESS shows the server's msg if it sent one,
            // else the generic text, and the screen stays open.
            if (erroconexao.equals("SIM") || !ret_info.equals("SUCCESS")) {
                MensagemAlerta(ret_msg.equals("") ? "Houve um erro, tente novamente." : ret_msg);
            } else if (acao.equals("L")) {
                MontaPagina();
            } else {
                // G and A end the same way: a toast, then Sair back to the list.
                Toast.makeText(Home_Anunciante_PortalDoc_Editar.this, acao.equals("G") ? "Documento gravado." : "Documento apagado.", Toast.LENGTH_SHORT).show();
                Sair();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Sair();
    }

    /**
     * finish() first takes this screen off the back stack, then the list is started again with
     * codcli and codclipromo.
     */
    public void Sair() {
        finish();
        Intent it = new Intent(this, Home_Anunciante_PortalDoc.class);
        it.setAction(Intent.ACTION_MAIN);
        it.putExtra("codcli", codcli);
        it.putExtra("codclipromo", codclipromo);
        startActivity(it);
    }

    /**
     * A plain notice with a single ok button; it does not close the screen.
     */
    public void MensagemAlerta(String texto) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertDialogBuilder.setMessage(texto);
        alertDialogBuilder.setNeutralButton("ok", null);
        alertDialogBuilder.show();
    }

    /** A blocking GET; page stays empty on any error. */
    class GetHttp {
        public String page = "";

        @SuppressWarnings("deprecation")
        public GetHttp(String URL) {
            try {
                // Each request gets its own client, with the user agent set to "android".
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setURI(new URI(URL));
                HttpResponse response = client.execute(request);
                try (BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()))) {
                    StringBuilder sb = new StringBuilder();
                    // The body is rebuilt line by line, each line followed by '\n'.
                    for (String line; (line = in.readLine()) != null; ) sb.append(line).append('\n');
                    page = sb.toString();
                }
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            }
        }
    }
}
