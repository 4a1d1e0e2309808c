/*
 * Lets an administrator view and change a product's packaging type and dimensions through a remote
 * web service. onCreate reads the service base address from the local SQLite config table and the
 * product id from the launching Intent. It then starts loadPageTask, which fetches the current
 * record off the UI thread through JSONFileLer and GetHttp, and MontaPagina fills the form. The
 * box, roll and envelope checkboxes change cad_embalagem and which dimension fields and limits are
 * shown. The save button builds a query-string URL, and SalvaTask sends it through JSONFile; the
 * reply decides between a toast, a warning dialog or an error alert.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

/**
 * State lives in instance fields shared between the UI thread and the AsyncTask workers. Each task
 * reads URL_WS and fills the cad_*, limit and status fields. The UI thread reads those results
 * only in onPostExecute, after the background work has finished.
 */
public class EcomAdmProdutoEmbalagemEditar extends Activity {



    //VARS DB
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    String msgerrodebug;
    //FIM VARS DB


    // varaveis
    String activity_origem = "EcomAdmProdutoEmbalagemEditar";
    String acaoseguinte = "Inicio";
    String produtoid;
    String msgadm;
    String msgaviso;
    ImageButton buttonVoltarPadrao;
    /**
     * Status code "r" from the last reply; only the exact text "SUCCESS" counts as success in both
     * tasks.
     */
    String ret_info = "";
    /**
     * Message "s" from the save reply; an empty value means the save needs no warning dialog.
     */
    String sit_obs = "";
    String cad_id;
    String cad_nome;
    /**
     * Packaging type as text: "1" box, "2" roll, "3" envelope; it selects the layout in
     * MontaPagina and is sent as the embalagem parameter.
     */
    String cad_embalagem;
    String cad_altura;
    String cad_largura;
    String cad_comprimento;
    String cad_diametro;
    String cad_peso;
    /**
     * Set to "SIM" when a request or its parsing fails; each task resets it to "" in onPreExecute.
     */
    String erroconexao = "";
    /**
     * Base address prepended directly to "services/...", so it must end with a path separator to
     * form a valid URL.
     */
    String conexdb = "";
    /**
     * Min/max limits for each packaging type, received as text and shown verbatim in the limit
     * labels.
     */
    String caixa_alt_min = "";
    String caixa_alt_max = "";
    String caixa_larg_min = "";
    String caixa_larg_max = "";
    String caixa_comp_min = "";
    String caixa_comp_max = "";
    String caixa_max = "";
    String rolo_comp_min = "";
    String rolo_comp_max = "";
    String rolo_diam_min = "";
    String rolo_diam_max = "";
    String rolo_max = "";
    String env_comp_min = "";
    String env_comp_max = "";
    String env_larg_min = "";
    String env_larg_max = "";
    String msg = "";
    // fim varaveis

    ProgressBar progressbar;
    Button button;
    protected TextView Texto;
    /**
     * URL_WS is written on the UI thread just before a task starts and read by that task's worker;
     * page holds the last raw reply body.
     */
    private String URL_WS, page;
    protected EditText editfield;
    protected TextView leg_altura;
    protected TextView leg_largura;
    protected TextView leg_comprimento;
    protected TextView leg_diametro;
    protected TextView leg_peso;
    protected EditText edit_altura;
    protected EditText edit_largura;
    protected EditText edit_comprimento;
    protected EditText edit_diametro;
    protected EditText edit_peso;
    protected TextView limites_altura;
    protected TextView limites_largura;
    protected TextView limites_comprimento;
    protected TextView limites_diametro;
    protected TextView limites_peso;
    private ProgressDialog pd;
    CheckBox doc1_checkbox;
    CheckBox doc2_checkbox;
    CheckBox doc3_checkbox;



    /**
     * Routes the back key through Sair so it closes the screen the same way as the on-screen back
     * button.
     */
    @Override
    public void onBackPressed(){
        Sair();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmprodutoembalagemeditar);
        Log.e("WSX ACTITIVY","********************* "+activity_origem+" *********************");



        // BOTAO VOLTAR PADRAO
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sair();
            }
        });
        // FIM BOTAO VOLTAR PADRAO



        // INICIO DB
        try {
            // Reads the first row of the local config table to get the service base address.
            bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            // If the table is empty, moveToFirst returns false and getString throws; the catch
            // keeps conexdb as "", so the later load fails and shows its error alert.
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception ex) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        // FIM DB


        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        // RECUPERA DADOS DO INTENT
        Intent itdadoscadastrais = getIntent();
        // Sent unencoded as the pid parameter of both requests; a missing extra concatenates as
        // the text "null".
        produtoid = itdadoscadastrais.getStringExtra("produtoid");
        // FIM RECUPERA DADOS DO INTENT


        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        loadPageTask task = new loadPageTask();
        task.execute(new String[] { });



        leg_altura = (TextView) findViewById(R.id.leg_altura);
        edit_altura = (EditText) findViewById(R.id.altura);
        limites_altura = (TextView) findViewById(R.id.lim_altura);

        leg_largura = (TextView) findViewById(R.id.leg_largura);
        edit_largura = (EditText) findViewById(R.id.largura);
        limites_largura = (TextView) findViewById(R.id.lim_largura);

        leg_comprimento = (TextView) findViewById(R.id.leg_comprimento);
        edit_comprimento = (EditText) findViewById(R.id.comprimento);
        limites_comprimento = (TextView) findViewById(R.id.lim_comprimento);

        leg_diametro = (TextView) findViewById(R.id.leg_diametro);
        edit_diametro = (EditText) findViewById(R.id.diametro);
        limites_diametro = (TextView) findViewById(R.id.lim_diametro);

        leg_peso = (TextView) findViewById(R.id.leg_peso);
        edit_peso = (EditText) findViewById(R.id.peso);
        limites_peso = (TextView) findViewById(R.id.lim_peso);

    }























    /**
     * Parses the load reply, whose "retorno" array holds record objects, into the cad_* and limit
     * fields. It runs on the worker thread from loadPageTask.doInBackground.
     */
    private void JSONFileLer(String url) {
        try {
            // GetHttp catches its own errors and leaves page as "", which is not a JSON object, so
            // a failed request reaches the catch below through the parse step.
            GetHttp http = new GetHttp(url);
            page = http.page;
            JSONTokener tokener = new JSONTokener(page);
            JSONObject json = (JSONObject) tokener.nextValue();
            //Pegando valores:

            JSONArray jArray = json.getJSONArray("retorno");

            // Each element overwrites the same fields, so the last element wins. An empty array
            // leaves ret_info as "", and loadPageTask then shows its error alert.
            for (int i = 0; i < jArray.length(); i++) {

                // getString returns an element's JSON text whether it is an object or a string
                // holding JSON, so re-tokenizing handles both.
                tokener = new JSONTokener(jArray.getString(i));
                json = (JSONObject) tokener.nextValue();

                // getString throws on any missing key, sending the whole read to the catch even if
                // earlier fields were already assigned.
                ret_info = json.getString("r");
                cad_id = json.getString("id");
                cad_nome = json.getString("nm");
                cad_embalagem = json.getString("em");
                cad_altura = json.getString("at");
                cad_largura = json.getString("lg");
                cad_comprimento = json.getString("cp");
                cad_diametro = json.getString("dm");
                cad_peso = json.getString("ps");
                caixa_alt_min = json.getString("caixa_alt_min");
                caixa_alt_max = json.getString("caixa_alt_max");
                caixa_larg_min = json.getString("caixa_larg_min");
                caixa_larg_max = json.getString("caixa_larg_max");
                caixa_comp_min = json.getString("caixa_comp_min");
                caixa_comp_max = json.getString("caixa_comp_max");
                caixa_max = json.getString("caixa_max");
                rolo_comp_min = json.getString("rolo_comp_min");
                rolo_comp_max = json.getString("rolo_comp_max");
                rolo_diam_min = json.getString("rolo_diam_min");
                rolo_diam_max = json.getString("rolo_diam_max");
                rolo_max = json.getString("rolo_max");
                env_comp_min = json.getString("env_comp_min");
                env_comp_max = json.getString("env_comp_max");
                env_larg_min = json.getString("env_larg_min");
                env_larg_max = json.getString("env_larg_max");
            }

            Log.d("WSX", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSX", e.toString());
            // The flag is checked first in onPostExecute, before ret_info.
            erroconexao = "SIM";
        }

    }







    /**
     * Fills the form after a successful load. It runs on the UI thread from
     * loadPageTask.onPostExecute and is the only place the save button is revealed and wired.
     */
    public void MontaPagina() {
        Log.d("WSX", "Monta Página");

        Texto = (TextView) findViewById(R.id.id);
        Texto.setText(cad_nome);
        edit_altura.setText(cad_altura);
        edit_largura.setText(cad_largura);
        edit_comprimento.setText(cad_comprimento);
        edit_diametro.setText(cad_diametro);
        edit_peso.setText(cad_peso);

        doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCaixa);
        doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxRolo);
        doc3_checkbox = (CheckBox) findViewById(R.id.checkBoxEnvelope);
        ImageView	imagem = (ImageView)findViewById(R.id.imagem);

        // Only "1", "2" and "3" change checkboxes, image and visibility; any other value leaves
        // the layout's initial state. Comprimento and peso are never hidden by any branch.
        if(cad_embalagem.equals("1")) {
        doc1_checkbox.setChecked(true);
        doc2_checkbox.setChecked(false);
        doc3_checkbox.setChecked(false);
        imagem.setImageResource(R.drawable.embalagem_1);
        leg_altura.setVisibility(View.VISIBLE);
        edit_altura.setVisibility(View.VISIBLE);
        limites_altura.setVisibility(View.VISIBLE);
        leg_largura.setVisibility(View.VISIBLE);
        edit_largura.setVisibility(View.VISIBLE);
        limites_largura.setVisibility(View.VISIBLE);
        leg_diametro.setVisibility(View.INVISIBLE);
        edit_diametro.setVisibility(View.INVISIBLE);
        limites_diametro.setVisibility(View.INVISIBLE);
        // Limits are shown as two lines; e.g. caixa_alt_min "2" and caixa_alt_max "100" give "Mín:
        // 2" over "Máx: 100".
        limites_altura.setText("Mín: "+caixa_alt_min+"\nMáx: "+caixa_alt_max);
        limites_largura.setText("Mín: "+caixa_larg_min+"\nMáx: "+caixa_larg_max);
        limites_comprimento.setText("Mín: "+caixa_comp_min+"\nMáx: "+caixa_comp_max);
        }

        // Roll hides altura and largura and shows diametro; only comprimento and diametro limits
        // change.
        if(cad_embalagem.equals("2")) {
        doc2_checkbox.setChecked(true);
        doc1_checkbox.setChecked(false);
        doc3_checkbox.setChecked(false);
        imagem.setImageResource(R.drawable.embalagem_2);
        leg_altura.setVisibility(View.INVISIBLE);
        edit_altura.setVisibility(View.INVISIBLE);
        limites_altura.setVisibility(View.INVISIBLE);
        leg_largura.setVisibility(View.INVISIBLE);
        edit_largura.setVisibility(View.INVISIBLE);
        limites_largura.setVisibility(View.INVISIBLE);
        leg_diametro.setVisibility(View.VISIBLE);
        edit_diametro.setVisibility(View.VISIBLE);
        limites_diametro.setVisibility(View.VISIBLE);
        limites_comprimento.setText("Mín: "+rolo_comp_min+"\nMáx: "+rolo_comp_max);
        limites_diametro.setText("Mín: "+rolo_diam_min+"\nMáx: "+rolo_diam_max);
        }

        // Envelope shows largura but hides altura and diametro; largura and comprimento limits
        // come from the env_* fields.
        if(cad_embalagem.equals("3")){
        doc3_checkbox.setChecked(true);
        doc2_checkbox.setChecked(false);
        doc1_checkbox.setChecked(false);
        imagem.setImageResource(R.drawable.embalagem_3);
        leg_altura.setVisibility(View.INVISIBLE);
        edit_altura.setVisibility(View.INVISIBLE);
        limites_altura.setVisibility(View.INVISIBLE);
        leg_largura.setVisibility(View.VISIBLE);
        edit_largura.setVisibility(View.VISIBLE);
        limites_largura.setVisibility(View.VISIBLE);
        leg_diametro.setVisibility(View.INVISIBLE);
        edit_diametro.setVisibility(View.INVISIBLE);
        limites_diametro.setVisibility(View.INVISIBLE);
        limites_largura.setText("Mín: "+env_larg_min+"\nMáx: "+env_larg_max);
        limites_comprimento.setText("Mín: "+env_comp_min+"\nMáx: "+env_comp_max);
        }


        // Shown and given its listener only after a successful load, so saving uses a record whose
        // fields were filled.
        button = (Button) findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);
        addListenerOnButton();


    }

    // INICIO FUNÇÃO CHECKBOX CLICKED CAIXA
    public void checkbox_clicked_caixa(View v) {
        // Unlike the roll and envelope handlers, this one does not test isChecked; tapping an
        // already checked box keeps it checked and reapplies the box layout.
        doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCaixa);
        doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxRolo);
        doc3_checkbox = (CheckBox) findViewById(R.id.checkBoxEnvelope);
        cad_embalagem="1";

        doc1_checkbox.setChecked(true);
        doc2_checkbox.setChecked(false);
        doc3_checkbox.setChecked(false);
        ImageView	imagem = (ImageView)findViewById(R.id.imagem);
        imagem.setImageResource(R.drawable.embalagem_1);
        leg_altura.setVisibility(View.VISIBLE);
        edit_altura.setVisibility(View.VISIBLE);
        limites_altura.setVisibility(View.VISIBLE);
        leg_largura.setVisibility(View.VISIBLE);
        edit_largura.setVisibility(View.VISIBLE);
        limites_largura.setVisibility(View.VISIBLE);
        leg_diametro.setVisibility(View.INVISIBLE);
        edit_diametro.setVisibility(View.INVISIBLE);
        limites_diametro.setVisibility(View.INVISIBLE);
        limites_altura.setText("Mín: "+caixa_alt_min+"\nMáx: "+caixa_alt_max);
        limites_largura.setText("Mín: "+caixa_larg_min+"\nMáx: "+caixa_larg_max);
        limites_comprimento.setText("Mín: "+caixa_comp_min+"\nMáx: "+caixa_comp_max);

    }
    // FIM FUNÇÃO CHECKBOX CLICKED CAIXA

    // INICIO FUNÇÃO CHECKBOX CLICKED ROLO
    public void checkbox_clicked_rolo(View v) {
        doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCaixa);
        doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxRolo);
        doc3_checkbox = (CheckBox) findViewById(R.id.checkBoxEnvelope);
        // Acts only when the tap left the box checked. Unchecking it changes nothing, so
        // cad_embalagem stays "2" while no box shows as checked.
        if (doc2_checkbox.isChecked()) {
            cad_embalagem="2";

            doc1_checkbox.setChecked(false);
            doc3_checkbox.setChecked(false);
            ImageView	imagem = (ImageView)findViewById(R.id.imagem);
            imagem.setImageResource(R.drawable.embalagem_2);
            leg_altura.setVisibility(View.INVISIBLE);
            edit_altura.setVisibility(View.INVISIBLE);
            limites_altura.setVisibility(View.INVISIBLE);
            leg_largura.setVisibility(View.INVISIBLE);
            edit_largura.setVisibility(View.INVISIBLE);
            limites_largura.setVisibility(View.INVISIBLE);
            leg_diametro.setVisibility(View.VISIBLE);
            edit_diametro.setVisibility(View.VISIBLE);
            limites_diametro.setVisibility(View.VISIBLE);
            limites_comprimento.setText("Mín: "+rolo_comp_min+"\nMáx: "+rolo_comp_max);
            limites_diametro.setText("Mín: "+rolo_diam_min+"\nMáx: "+rolo_diam_max);
        }
    }
    // FIM FUNÇÃO CHECKBOX CLICKED ROLO

    // INICIO FUNÇÃO CHECKBOX CLICKED ENVELOPE
    public void checkbox_clicked_envelope(View v) {
        doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCaixa);
        doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxRolo);
        doc3_checkbox = (CheckBox) findViewById(R.id.checkBoxEnvelope);
        // As with the roll box, unchecking leaves cad_embalagem and the layout unchanged.
        if (doc3_checkbox.isChecked()) {
            cad_embalagem="3";
            doc1_checkbox.setChecked(false);
            doc2_checkbox.setChecked(false);
            ImageView	imagem = (ImageView)findViewById(R.id.imagem);
            imagem.setImageResource(R.drawable.embalagem_3);
            leg_altura.setVisibility(View.INVISIBLE);
            edit_altura.setVisibility(View.INVISIBLE);
            limites_altura.setVisibility(View.INVISIBLE);
            leg_largura.setVisibility(View.VISIBLE);
            edit_largura.setVisibility(View.VISIBLE);
            limites_largura.setVisibility(View.VISIBLE);
            leg_diametro.setVisibility(View.INVISIBLE);
            edit_diametro.setVisibility(View.INVISIBLE);
            limites_diametro.setVisibility(View.INVISIBLE);
            limites_largura.setText("Mín: "+env_larg_min+"\nMáx: "+env_larg_max);
            limites_comprimento.setText("Mín: "+env_comp_min+"\nMáx: "+env_comp_max);
        }
    }
    // FIM FUNÇÃO CHECKBOX CLICKED ENVELOPE


    public void Sair() {
        // Single exit point used by the back key, the back button, the success path and the dialog
        // buttons.
        this.finish();
    }

    /**
     * Parses the save reply, reading only "r" into ret_info and "s" into sit_obs; it runs on
     * SalvaTask's worker thread.
     */
    private void JSONFile(String url) {
        try {
            GetHttp http = new GetHttp(url);
            page = http.page;
            JSONTokener tokener = new JSONTokener(page);
            JSONObject json = (JSONObject) tokener.nextValue();
            //Pegando valores:

            JSONArray jArray = json.getJSONArray("retorno");

            for (int i = 0; i < jArray.length(); i++) {

                tokener = new JSONTokener(jArray.getString(i));
                json = (JSONObject) tokener.nextValue();

                ret_info = json.getString("r");
                // Not reset before a save, so if the reply lacks "s" the previous value remains.
                sit_obs = json.getString("s");

            }

            Log.d("WSX", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erroconexao = "SIM";
        }

    }



    /**
     * Each call replaces the previous click listener, so repeated MontaPagina calls never stack
     * listeners.
     */
    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five fields are read regardless of visibility, so a field hidden for the
                // current type still sends its last value.
                cad_altura = edit_altura.getText().toString();
                cad_largura = edit_largura.getText().toString();
                cad_comprimento = edit_comprimento.getText().toString();
                cad_diametro = edit_diametro.getText().toString();
                cad_peso = edit_peso.getText().toString();

                // With conexdb "h/", produtoid "7", altura "10" and the rest empty, this yields
                // "h/services/ecom/adm/ret_ecom_adm_produto_embalagem_gravar.php?pid=7&alt=10&larg=&comp=&diam=&peso=&embalagem=1&sis=1"
                // for a box.
                URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_embalagem_gravar.php?pid=" + produtoid;
                URL_WS = URL_WS + "&alt=" + cad_altura + "&larg=" + cad_largura + "&comp=" + cad_comprimento + "&diam=" + cad_diametro+ "&peso=" + cad_peso+ "&embalagem=" + cad_embalagem+ "&sis=1";

                // Only spaces and apostrophes are rewritten; other characters in the typed values
                // go into the query string as typed.
                URL_WS = RemoveEspacos(URL_WS);
                Log.d("WSX url final ", URL_WS);
                // A new task is created per click, since an AsyncTask instance can execute only
                // once.
                SalvaTask task = new SalvaTask();
                task.execute(new String[] { });

            }
        });
    }


/**
 * Replaces each apostrophe with an acute accent and each space with %20, e.g. "12 5" becomes
 * "12%205". Both patterns are literal characters, so replaceAll's regex handling does not alter
 * them.
 */
public String RemoveEspacos(String aparam){
    aparam = aparam.replaceAll("'","´");
    aparam = aparam.replaceAll(" ","%20");
    return aparam;
}

    /**
     * Shows emsg with one ok button that only dismisses the dialog, leaving the screen open so the
     * user can retry.
     */
    public void MensagemAlerta(String etitulo, String emsg) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(EcomAdmProdutoEmbalagemEditar.this, R.style.EcomStyledDialog);
        alertDialog.setMessage(emsg);
        alertDialog.setNeutralButton("ok",null);
        alertDialog.show();

    }

    /**
     * Shows sit_obs with a question; SIM closes the screen and NÃO only dismisses the dialog,
     * leaving the form editable for another save.
     */
    public void Confirmar_Sair() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(EcomAdmProdutoEmbalagemEditar.this, R.style.EcomStyledDialog);
        alertDialog.setTitle("Aviso");
        alertDialog.setMessage(sit_obs+"\nDeixar assim ?");
        alertDialog.setIcon(R.drawable.ecomalertagrave);
        alertDialog.setPositiveButton("SIM",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Sair();
                    }
                });
        alertDialog.setNegativeButton("NÃO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();

    }

    /**
     * Shows sit_obs with a single OK button that closes the screen.
     */
    public void Ok_Sair() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(EcomAdmProdutoEmbalagemEditar.this, R.style.EcomStyledDialog);
        alertDialog.setTitle("Aviso");
        alertDialog.setMessage(sit_obs);
        alertDialog.setIcon(R.drawable.ecomalerta);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Sair();
                    }
                });
        alertDialog.show();

    }



    /**
     * Sends the save request built in addListenerOnButton and turns the reply into user feedback
     * on the UI thread.
     */
    public class SalvaTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // Cleared so a "SUCCESS" or error left over from the load cannot be mistaken for this
            // save's result.
            erroconexao = "";
            ret_info = "";
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressbar.setVisibility(View.GONE);
            // Outcome order: request or parse failure → alert; non-"SUCCESS" → alert; success with
            // empty sit_obs → toast and close; otherwise a dialog chosen by the message text.
            if(erroconexao.equals("SIM")) {
                MensagemAlerta("Aviso", "Houve um erro ao gravar");
            } else {
                if(ret_info.equals("SUCCESS")) {
                    if(sit_obs.equals("")) {
                        Toast.makeText(EcomAdmProdutoEmbalagemEditar.this, "Medidas da embalagem do produto produto atualizado", Toast.LENGTH_SHORT).show();
                        Sair();
                    } else {
                        // A prefix match, so any server text beginning with this phrase gets the
                        // yes/no dialog; other messages get the OK-only dialog.
                        if (sit_obs.startsWith("Esta embalagem não pode ser enviada pelo Correios")) {
                            Confirmar_Sair();
                        } else {
                            Ok_Sair();
                        }
                    }
                } else {
                    MensagemAlerta("Aviso", "Houve um erro ao gravar");
                }
            }
        }

    }







    /**
     * Fetches the product's current packaging record once from onCreate and builds the form on
     * success.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);

            // Built here on the UI thread so doInBackground only reads URL_WS.
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_busca_embalagem.php?pid=" + produtoid;
            erroconexao = "";
            ret_info = "";
            Log.d("WSX", URL_WS);
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONFileLer(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(erroconexao.equals("SIM")) {
                MensagemAlerta("Aviso","Houve um erro ao buscar o cadastro do produto.");
            } else {
                if(ret_info.equals("SUCCESS")) {
                    MontaPagina();
                } else {
                    MensagemAlerta("Aviso","Houve um erro ao buscar o cadastro do produto.");
                }
            }

            // The bar is hidden on both success and error paths, after any alert is shown.
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

        }

    }


   /**
    * Performs a blocking HTTP GET in its constructor and exposes the body as page. It must be
    * constructed on a worker thread, as both tasks do in doInBackground.
    */
   class GetHttp {

    public String page="";

    public GetHttp(String parURL) throws Exception {
        BufferedReader buffer = null;
           try {
               HttpClient client = new DefaultHttpClient();
               // Sets the user agent to "android"; the Content-Type header below goes on a
               // bodyless GET.
               client.getParams().setParameter("http.useragent", "android");
               HttpGet request = new HttpGet();
               request.setHeader("Content-Type", "text/plain; charset=utf-8");
               request.setURI(new URI(parURL));

               // The status code is not inspected; whatever body the server returns is read into
               // page.
               HttpResponse response = client.execute(request);
               buffer = new BufferedReader(
                       new InputStreamReader(response.getEntity().getContent()));
               StringBuffer stringBuffer = new StringBuffer("");

               String line = "";
               // Each line is re-joined with the platform line separator, so the body keeps its
               // line structure apart from the original line-ending characters.
               String LS = System.getProperty("line.separator");
               Log.d("GetHttp", "Iniciando leitura de buffer.");
               while ((line = buffer.readLine()) != null) {
                   stringBuffer.append(line + LS);
                   Log.d("GetHttp", stringBuffer.toString());
               }
               buffer.close();
               Log.d("GetHttp", "Leitura de buffer finalizada");
               // Assigned only after the whole body is read, so any failure mid-read leaves page
               // as "".
               page = stringBuffer.toString();
           }
           catch (Exception e) {
               Log.e("GetHttp", e.toString());
           }
           finally {
               // The reader may already be closed by the normal path; closing a closed
               // BufferedReader again has no effect.
               if (buffer != null) {
                   try {
                       buffer.close();
                   } catch (IOException e) {
                       Log.e("GetHttp", e.toString());
                   }
               }
           }
       }

   }









}
