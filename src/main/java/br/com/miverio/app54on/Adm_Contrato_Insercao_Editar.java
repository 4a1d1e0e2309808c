/*
 * Loads one editorial insertion of a contract from the web service, lets an admin edit it on
 * screen, and sends the edited values back. onCreate reads the service base address and the map
 * key from the local config table. Json_Contrato then fetches the insertion on a background
 * thread, JSONFileContrato copies the reply into the activity's String fields, and the
 * post-execute step fills the text fields and the spinners built from local tables. Saving runs
 * ConfirmarGravar, then GravarDados, then either GravarFinal at once or a geocoding request whose
 * task calls GravarFinal, which starts Json_Gravar. Every step shares the same instance fields,
 * including URL_WS, ret_info, ret_msg and erroconexao, so each request overwrites what the
 * previous one left there.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen state lives in plain String fields rather than in the views: the fetch writes them, the
 * views are filled from them, and ConfirmarGravar and the spinner listeners write them back before
 * they are sent.
 */
public class Adm_Contrato_Insercao_Editar extends Activity {

    /**
     * Holds the address of whichever request runs next. Each task's doInBackground reads this
     * field instead of its params, so it must not be reassigned between execute and the background
     * call.
     */
    private String URL_WS;
    Button button;
    private ProgressDialog pd;
    /**
     * Only the value "SIM" is tested, and it means the last fetch or save failed to connect or
     * parse. Json_Contrato resets it to an empty string and GravarFinal resets it to "NÃO" before
     * their requests.
     */
    String erroconexao = "NÃO";
    String conexdb = "";
    /**
     * Status of the last request, filled from the reply. The fetch and save tasks treat only the
     * exact text "SUCCESS" as success, while the geocode task treats only "Failure" as failure.
     */
    String ret_info = "Failure";
    String ret_msg = "";
    /**
     * Record number returned by the save reply; CadastroDetalhe2 passes it on with "00" in front.
     */
    String andautonum = "";
    String msgerrodebug = "";
    Cursor cursor;
    /**
     * Local SQLite database holding the config table and the lookup tables behind the spinners;
     * nomebancousuario names the one holding the login table.
     */
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    /**
     * Reopened and closed again by onCreate and by each spinner method, so it is not held open
     * between calls.
     */
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    protected TextView edit;
    String editora = "";
    String codguia = "";
    String userid = "";
    String nome = "";
    String slogan = "";
    String email = "";
    String site = "";
    String publicarcidade = "";
    String atividade = "";
    String figuracao = "";
    String produto = "";
    String edicao = "";
    String pWeb = "";
    String pApp = "";
    String txt1 = "";
    String txt2 = "";
    String txt3 = "";
    String fone1 = "";
    String fone2 = "";
    String fone3 = "";
    String cel1 = "";
    String cel2 = "";
    String cel3 = "";
    String logra = "";
    String logradouro = "";
    String numero = "";
    String complemento = "";
    String numcomp = "";
    String bairro = "";
    String cep = "";
    String cidade = "";
    String uf = "";
    String pais = "";
    protected EditText edit_nome;
    protected EditText edit_slogan;
    protected EditText edit_email;
    protected EditText edit_site;
    protected EditText edit_logra;
    protected EditText edit_logradouro;
    protected EditText edit_numero;
    protected EditText edit_complemento;
    protected EditText edit_numcomp;
    protected EditText edit_bairro;
    protected EditText edit_cep;
    protected EditText edit_pais;
    protected EditText edit_fone1;
    protected EditText edit_fone2;
    protected EditText edit_fone3;
    protected EditText edit_cel1;
    protected EditText edit_cel2;
    protected EditText edit_cel3;
    protected EditText edit_txt1;
    protected EditText edit_txt2;
    protected EditText edit_txt3;
    ImageButton buttondropdownproduto;
    ImageButton buttondropdownedicao;
    ImageButton buttondropdownfiguracao;
    ImageButton buttondropdownpublicarcidade;
    ImageButton buttondropdownuf;
    ImageButton buttondropdowncidade;
    ImageButton buttondropdownatividade;
    CheckBox checkbox_app;
    protected EditText editfield;
    /**
     * Contract number from the intent, later replaced by the "cto" value of the fetch reply. It is
     * sent with the save and passed back to Adm_Contrato_Editoriais.
     */
    String cto = "";
    String valor="";
    String autorizante = "";
    String cargo = "";
    String codcli = "";
    String nomeadmin = "";
    /**
     * combo0 is the state spinner, combo1 product, combo2 figuracao, combo3 edicao, combo4 publish
     * city, combo5 address city and combo6 atividade, as bound in onCreate and filled by the
     * Spinner methods.
     */
    Spinner combo0;
    Spinner combo1;
    Spinner combo2;
    Spinner combo3;
    Spinner combo4;
    Spinner combo5;
    Spinner combo6;
    /**
     * Backing arrays of the spinners. Slot 0 of each holds the value loaded with the contract, and
     * the remaining slots come from the local tables.
     */
    String[] produtos;
    String[] figuracoes;
    String[] edicoes;
    String[] cidades;
    String[] atividades;
    String[] lstestado;
    /**
     * Coordinates of the address as loaded from the contract. A successful geocode of a changed
     * address replaces them, and both are sent with the save.
     */
    String Lat = "";
    String Lng = "";
    String origem = "";
    private String page;
    String keymapapi = "";
    /**
     * Snapshot of logradouro, numero and cidade joined without separators, taken after the load.
     * GravarDados compares it with the same join at save time to decide whether to geocode.
     */
    String endereco_entrada = "";
    /**
     * Stays "0" until a geocode runs, then becomes "1" or "2" as set by the geocode task;
     * GravarFinal warns only on "2".
     */
    String alterar_gps = "0";
    /**
     * Insertion code from the intent extra "codigo"; it is sent as cod when fetching and as codins
     * when saving.
     */
    String codigoins = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_contrato_insercao_editar);
        Log.d("WSX ACTITIVY","********************* ADM_CONTRATO_INSERCAO_EDITAR ***************");
        combo0 = (Spinner)findViewById(R.id.uf);
        combo1 = (Spinner)findViewById(R.id.produto);
        combo2 = (Spinner)findViewById(R.id.figuracao);
        combo3 = (Spinner)findViewById(R.id.edicao);
        combo4 = (Spinner)findViewById(R.id.publicarcidade);
        combo5 = (Spinner)findViewById(R.id.cidade);
        combo6 = (Spinner)findViewById(R.id.atividade);

        buttondropdownuf = (ImageButton)findViewById(R.id.buttondropdownuf);
        buttondropdownproduto = (ImageButton)findViewById(R.id.buttondropdownproduto);
        buttondropdownfiguracao = (ImageButton)findViewById(R.id.buttondropdownfiguracao);
        buttondropdownedicao = (ImageButton)findViewById(R.id.buttondropdownedicao);
        buttondropdownpublicarcidade = (ImageButton)findViewById(R.id.buttondropdownpublicarcidade);
        buttondropdowncidade = (ImageButton)findViewById(R.id.buttondropdowncidade);
        buttondropdownatividade = (ImageButton)findViewById(R.id.buttondropdownatividade);
        // Reads the first row of config. If the table is missing or empty, the exception is only
        // logged and conexdb stays empty, so every service address built later starts without a
        // base.
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select * from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            keymapapi = cursor.getString(cursor.getColumnIndexOrThrow("keymapapi"));
        } catch (Exception ignored) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        // One dialog is shared by the fetch and save tasks; the geocode task shows none.
        pd = new ProgressDialog(this, R.style.EcomStyledDialog);
        checkbox_app = (CheckBox) findViewById(R.id.checkBoxApp);

//Parametros vindos por intent
        Intent intent = getIntent();
        // pApp comes only from the intent, because JSONFileContrato does not read it from the
        // reply, so this value decides the checkbox state after the load.
        cto = intent.getStringExtra("cto");
        codigoins = intent.getStringExtra("codigo");
        userid = getIntent().getStringExtra("userid");
        editora = getIntent().getStringExtra("editora");
        pApp = getIntent().getStringExtra("pApp");

        Log.d("WSX", "origem " + origem);
        edit = (TextView) findViewById(R.id.leg_cto);
        edit.setText("Cto no. " + cto);
        edit_nome = (EditText) findViewById(R.id.nome);
        edit_slogan = (EditText) findViewById(R.id.slogan);
        edit_email = (EditText) findViewById(R.id.email);
        edit_site = (EditText) findViewById(R.id.site);
        edit_logra = (EditText) findViewById(R.id.logra);
        edit_logradouro = (EditText) findViewById(R.id.logradouro);
        edit_numero = (EditText) findViewById(R.id.numero);
        edit_complemento = (EditText) findViewById(R.id.complemento);
        edit_numcomp = (EditText) findViewById(R.id.numcomp);
        edit_bairro = (EditText) findViewById(R.id.bairro);
        edit_cep = (EditText) findViewById(R.id.cep);
        edit_pais = (EditText) findViewById(R.id.pais);
        edit_fone1 = (EditText) findViewById(R.id.fone1);
        edit_fone2 = (EditText) findViewById(R.id.fone2);
        edit_fone3 = (EditText) findViewById(R.id.fone3);
        edit_cel1 = (EditText) findViewById(R.id.cel1);
        edit_cel2 = (EditText) findViewById(R.id.cel2);
        edit_cel3 = (EditText) findViewById(R.id.cel3);
        edit_txt1 = (EditText) findViewById(R.id.t1);
        edit_txt2 = (EditText) findViewById(R.id.t2);
        edit_txt3 = (EditText) findViewById(R.id.t3);
        // When this string resource equals "On", the title switches to the longer form that
        // carries the activity name.
        msgerrodebug = this.getResources().getString(R.string.msgerrodebug);
        try {
            // nomeadmin is taken only when the login table has exactly one row. With no rows,
            // several rows or any error it stays empty, and the title shows just the prefix.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free5 FROM login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
            }
        } catch (Exception ignored) {
        } finally {
            bancodadosusuario.close();
        }
        String parametros = "";
        // Only cto is URL-encoded here. userid, codigoins and editora go in as they are, and
        // RemoveAcentos then turns their accented letters into plain ones and their spaces into
        // %20.
        try {
            parametros = "&cto=" + URLEncoder.encode(cto, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For userid U, code C, editora E and contract N this yields conexdb +
        // "services/adm/adm_contrato_insercao_busca.php?userid=U&cod=C&cli=E&cto=N".
        URL_WS = conexdb + "services/adm/adm_contrato_insercao_busca.php?userid=" + userid;
        URL_WS = URL_WS + "&cod=" + codigoins;
        URL_WS = URL_WS + "&cli=" + editora;
        URL_WS = (URL_WS + parametros);
        URL_WS = RemoveAcentos(URL_WS);
        Log.d("WSX Json", URL_WS);

        button = (Button) findViewById(R.id.buttonok);
        if (msgerrodebug.equals("On")) {
            setTitle("ADM_CONTRATO_INSERCAO_EDITAR " + nomeadmin);
        } else {
            setTitle("ADM: " + nomeadmin);
        }
        // The save listener is attached right after this, but the save button is made visible only
        // in the success branch of Json_Contrato.onPostExecute.
        new Json_Contrato().execute(URL_WS);

//ADD LISTENER
        addListenerOnButton();

    }

    /**
     * Back does not just close the screen: it finishes it and opens the contract's editorial list
     * with the current cto.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        Adm_Contrato_Editoriais();
    }

    /**
     * Called once from onCreate. A tap only opens the confirmation dialog, and nothing is sent
     * until the admin answers SIM.
     */
    public void addListenerOnButton() {
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ConfirmarGravar();
            }
        });
    }

    /**
     * Groups a digit string by its length, using a space as separator unless editora is "7", which
     * uses a dash. Eight digits 33224455 become "3322 4455" and nine split 5 and 4. Ten digits
     * 4133224455 become "41 3322 4455", and eleven digits 41999887766 become "41 99988 7766". Any
     * other length, including empty or already formatted text, comes back unchanged. The length
     * counts every character, so typed punctuation can move a number out of these cases.
     */
    public String FormataFone(String fone){

        String separador = " ";
        if (editora.equals("7")) {
            separador = "-";
        }
        switch (fone.length()){
            case 8 : {
                fone = (fone.substring(0,4)) + separador + (fone.substring(4));
                break;
            }
            case 9 : {
                fone = (fone.substring(0,5)) + separador + (fone.substring(5));
                break;
            }
            case 10 : {
                fone = (fone.substring(0,2)) + separador + (fone.substring(2,6)) + separador + (fone.substring(6));
                break;
            }
            case 11 : {
                fone = (fone.substring(0,2)) + separador + (fone.substring(2,7)) + separador + (fone.substring(7));
                break;
            }
        }
        return fone;
    }

    /**
     * Copies every text field into its matching String field, formatting the CEP and the phones,
     * then asks for confirmation. Spinner values are already in their fields from the listeners.
     * The fields are overwritten before the answer, so NÃO leaves them changed, but the next press
     * reads the views again.
     */
    public void ConfirmarGravar() {
        // Hides the soft keyboard; the name field's window token stands for the whole window,
        // whichever field had focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_nome.getWindowToken(), 0);

//APP
        if (checkbox_app.isChecked()) {
            pApp = "true";
        } else {
            pApp = "false";
        }
//WEB acompanha o APP
        pWeb = pApp;
//CAMPOS DE TEXTO
        nome = edit_nome.getText().toString();
        slogan = edit_slogan.getText().toString();
        email = edit_email.getText().toString();
        site = edit_site.getText().toString();
        logra = edit_logra.getText().toString();
        logradouro = edit_logradouro.getText().toString();
        numero = edit_numero.getText().toString();
        complemento = edit_complemento.getText().toString();
        numcomp = edit_numcomp.getText().toString();
        bairro = edit_bairro.getText().toString();
        cep = edit_cep.getText().toString();
        // An 8-character CEP such as 80010000 becomes "80010-000"; any other length is sent as
        // typed.
        if(cep.length() == 8){
            cep = (cep.substring(0,5)) + "-" + (cep.substring(5));
        }
        pais = edit_pais.getText().toString();
        txt1 = edit_txt1.getText().toString();
        txt2 = edit_txt2.getText().toString();
        txt3 = edit_txt3.getText().toString();
        fone1 = edit_fone1.getText().toString();
        fone1 = FormataFone(fone1);
        fone2 = edit_fone2.getText().toString();
        fone2 = FormataFone(fone2);
        fone3 = edit_fone3.getText().toString();
        fone3 = FormataFone(fone3);
        cel1 = edit_cel1.getText().toString();
        cel1 = FormataFone(cel1);
        cel2 = edit_cel2.getText().toString();
        cel2 = FormataFone(cel2);
        cel3 = edit_cel3.getText().toString();
        cel3 = FormataFone(cel3);
//INICIO CONFIRMACAO FINAL
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setTitle("Confirmar");
        builder.setMessage("Confirmar gravar ?");
        builder.setIcon(R.drawable.upload);
        // SIM goes on to the address check and the save; NÃO goes back to editing without sending
        // anything.
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GravarDados();
            }
        });
        builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                Editar();
            }
        });
        builder.show();
    }
    /**
     * Used when the admin declines the save: it returns focus to the name field and asks for the
     * soft keyboard.
     */
    public void Editar() {
        edit_nome.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_nome, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Performs a blocking GET in its constructor, so it must be built off the main thread, as the
     * three background methods do. The body is read line by line and rejoined with the platform
     * line separator into page. Any failure is only logged and page stays empty, which makes the
     * caller's JSON parse throw and marks the request as failed.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String u) throws Exception {

            StringBuffer sb = new StringBuffer("");
            BufferedReader in = null;

            try {
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                // Sends the user agent "android" and a text/plain Content-Type header. The address
                // must already be a valid URI, which is why callers encode values and replace
                // spaces first.
                defaultHttpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                HttpGet httpget = new HttpGet();
                Header h = new BasicHeader("Content-Type", "text/plain; charset=utf-8");
                httpget.setHeader(h);
                httpget.setURI(new URI(u));
                // A reply with any HTTP status is read as a body; only exceptions count as a
                // failure in this class.
                HttpResponse response = defaultHttpClient.execute(httpget);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String newLine = System.getProperty("line.separator");
                String line;
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + newLine);
                    Log.d("GetHttp",sb.toString());
                }
                // The finally block still runs after the return below. Clearing in after the close
                // keeps that block from closing the reader a second time.
                in.close();
                in = null;
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
                return;
            } catch (Exception e) {
                Log.d("GetHttp",e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.d("GetHttp",e.toString());
                    }
                }
            }
        }
    }

//inicio async task

    public class Json_Contrato extends AsyncTask<String, Void, Void> {

        /**
         * Resets the status to "FAILURE" and erroconexao to empty, so the outcome reflects this
         * fetch only.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Carregando Dados ...");
            pd.show();
            ret_info = "FAILURE";
            erroconexao = "";
        }

        @Override
        protected Void doInBackground(String... params) {
            // Reads URL_WS rather than params[0]; both hold the same address because onCreate
            // passes URL_WS to execute.
            JSONFileContrato(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before any result dialog opens.
            if (pd != null) {
                pd.dismiss();
            }
            // A connection or parse error is checked first and wins over any status the reply may
            // have set before the error.
            if (erroconexao.equals("SIM")) {
                MensagemAlertaGrave("Aviso", "Houve um erro ao buscar o contrato, tente novamente ou mais tarde e se o problema persistir, informe o administrador do sistema");
            } else {
                if (ret_info.equals("SUCCESS")) {
                    // The spinners are built only now, so slot 0 of each holds the value just
                    // loaded from the reply.
                    SpinnerFiguracao();
                    SpinnerProduto();
                    SpinnerEdicao();
                    SpinnerUf();
                    SpinnerPublicarCidade();
                    SpinnerCidade();
                    SpinnerAtividades();
                    // For example, logradouro "XV de Novembro", numero "100" and cidade "Curitiba"
                    // give "XV de Novembro100Curitiba". logra is not part of the join, so changing
                    // only logra saves without geocoding.
                    endereco_entrada = logradouro + numero + cidade;
//liberando o botao gravar
                    button.setVisibility(View.VISIBLE);
                    // The comparison ignores case, so "true", "True" and "TRUE" all check the box.
                    if (pApp.toUpperCase().equals("TRUE")) {
                        checkbox_app.setChecked(true);
                    } else {
                        checkbox_app.setChecked(false);
                    }
                    edit_nome.setText(nome);
                    edit_slogan.setText(slogan);
                    edit_email.setText(email);
                    edit_site.setText(site);
                    edit_logra.setText(logra);
                    edit_logradouro.setText(logradouro);
                    edit_numero.setText(numero);
                    edit_complemento.setText(complemento);
                    edit_numcomp.setText(numcomp);
                    edit_cep.setText(cep);
                    edit_bairro.setText(bairro);
                    edit_pais.setText(pais);
                    edit_fone1.setText(fone1);
                    edit_fone2.setText(fone2);
                    edit_fone3.setText(fone3);
                    edit_cel1.setText(cel1);
                    edit_cel2.setText(cel2);
                    edit_cel3.setText(cel3);
                    edit_txt1.setText(txt1);
                    edit_txt2.setText(txt2);
                    edit_txt3.setText(txt3);
                    // Each arrow image button opens the spinner next to it. They get listeners
                    // only after a successful load.
                    buttondropdownuf.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            combo0.performClick();
                        }
                    });
                    buttondropdownproduto.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            combo1.performClick();
                        }
                    });
                    buttondropdownfiguracao.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            combo2.performClick();
                        }
                    });
                    buttondropdownedicao.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            combo3.performClick();
                        }
                    });
                    buttondropdownpublicarcidade.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            combo4.performClick();
                        }
                    });
                    buttondropdowncidade.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            combo5.performClick();
                        }
                    });
                    buttondropdownatividade.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            combo6.performClick();
                        }
                    });

                    // A success reply can still carry a message, which is shown over the filled
                    // form.
                    if (!ret_msg.equals("")) {
                        MensagemAlertaGrave("Aviso", ret_msg);
                    }
                } else {
                    // Any status other than SUCCESS shows the server's message, which can be
                    // empty.
                    MensagemAlertaGrave("Aviso", ret_msg);
                }
            }
        }
    }

    /**
     * Expects an object whose "retorno" array holds the record. Each element is read as a string
     * and parsed again, so an element may be an object or a string containing JSON. With several
     * elements the last one wins; with none, the fields keep their values and ret_info stays
     * "FAILURE". A missing key makes getString throw and sets erroconexao to "SIM", but the fields
     * read before it have already been replaced.
     */
    private void JSONFileContrato(String URL) {
        try {
            page = new GetHttp(URL).page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray objeto = json.getJSONArray("retorno");
            for (int i = 0; i < objeto.length(); i++) {
                json = (JSONObject) new JSONTokener(objeto.getString(i)).nextValue();
                ret_info = json.getString("ret_info");
                ret_msg = json.getString("ret_msg");
                // The server's cto replaces the intent value, and the save and the list screen use
                // this one afterwards.
                cto = json.getString("cto");
                nome = json.getString("nm");
                slogan = json.getString("sn");
                email = json.getString("em");
                site = json.getString("st");
                publicarcidade = json.getString("pc");
                atividade = json.getString("av");
                figuracao = json.getString("tp");
                produto = json.getString("pd");
                edicao = json.getString("ed");
                txt1 = json.getString("t1");
                txt2 = json.getString("t2");
                txt3 = json.getString("t3");
                fone1 = json.getString("f1");
                fone2 = json.getString("f2");
                fone3 = json.getString("f3");
                cel1 = json.getString("c1");
                cel2 = json.getString("c2");
                cel3 = json.getString("c3");
                logra = json.getString("lo");
                logradouro = json.getString("lg");
                numero = json.getString("nu");
                complemento = json.getString("cm");
                numcomp = json.getString("nc");
                bairro = json.getString("br");
                cidade = json.getString("cd");
                cep = json.getString("cp");
                uf = json.getString("uf");
                pais = json.getString("ps");
                cidade = json.getString("cd");
                Lat = json.getString("lat");
                Lng = json.getString("lng");
//Removendo a formatação dos telefones, celulares e CEP
                fone1 = fone1.replaceAll("[^\\d]", "");
                fone2 = fone2.replaceAll("[^\\d]", "");
                fone3 = fone3.replaceAll("[^\\d]", "");
                cel1 = cel1.replaceAll("[^\\d]", "");
                cel2 = cel2.replaceAll("[^\\d]", "");
                cel3 = cel3.replaceAll("[^\\d]", "");
                cep = cep.replaceAll("[^\\d]", "");
            }
        } catch (Exception e) {
            Log.d("WSX",e.toString());
            erroconexao = "SIM";
        }
    }

// inicio Gravar
    public void GravarDados(){
        // The fields compared here were refreshed by ConfirmarGravar and by the city spinner. If
        // the address changed, the geocode task calls GravarFinal when it ends; otherwise the save
        // goes out at once with the Lat and Lng loaded from the contract.
        if (!endereco_entrada.equals(logradouro + numero + cidade)) {
            Toast.makeText(this,"Calculando GPS para o novo endereço...",Toast.LENGTH_LONG).show();
            BuscarGPS();
        }else{
            GravarFinal();
        }
    }

    public void GravarFinal(){
        // A failed geocode only warns; the save still goes out with the coordinates held before.
        if (alterar_gps.equals("2")) {
            Toast.makeText(this,"Não foi possível encontrar o novo GPS para este endereço, solicite ajuda ao Administrador do sistema." ,Toast.LENGTH_LONG).show();
        }
        // Reset here because Json_Gravar.onPreExecute does not touch erroconexao.
        erroconexao = "NÃO";
        // userid, editora and codigoins are appended unencoded. Every later value is URL-encoded
        // and appended in a fixed order under the server's short keys.
        URL_WS = conexdb + "services/adm/adm_contrato_insercao_gravar_v3.php?userid=" + userid;
        URL_WS = URL_WS + "&cli=" + editora;
        URL_WS = URL_WS + "&codins=" + codigoins;
        String parametros = "";
        try {
            parametros = "&cto=" + URLEncoder.encode(cto, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&papp=" + URLEncoder.encode(pApp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&pd=" + URLEncoder.encode(produto, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&ed=" + URLEncoder.encode(edicao, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&tp=" + URLEncoder.encode(figuracao, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&pc=" + URLEncoder.encode(publicarcidade, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&av=" + URLEncoder.encode(atividade, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // The we parameter carries the same pApp value as papp.
            parametros = parametros + "&we=" + URLEncoder.encode(pApp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&nm=" + URLEncoder.encode(nome, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&sn=" + URLEncoder.encode(slogan, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&em=" + URLEncoder.encode(email, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&st=" + URLEncoder.encode(site, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&t1=" + URLEncoder.encode(txt1, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&t2=" + URLEncoder.encode(txt2, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&t3=" + URLEncoder.encode(txt3, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&f1=" + URLEncoder.encode(fone1, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&f2=" + URLEncoder.encode(fone2, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&f3=" + URLEncoder.encode(fone3, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&c1=" + URLEncoder.encode(cel1, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&c2=" + URLEncoder.encode(cel2, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&c3=" + URLEncoder.encode(cel3, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&lo=" + URLEncoder.encode(logra, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&lg=" + URLEncoder.encode(logradouro, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&cm=" + URLEncoder.encode(complemento, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&nc=" + URLEncoder.encode(numcomp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&nu=" + URLEncoder.encode(numero, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&cp=" + URLEncoder.encode(cep, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&br=" + URLEncoder.encode(bairro, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&cd=" + URLEncoder.encode(cidade, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&uf=" + URLEncoder.encode(uf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&ps=" + URLEncoder.encode(pais, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&lat=" + URLEncoder.encode(Lat, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            parametros = parametros + "&lng=" + URLEncoder.encode(Lng, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS + parametros;
        // The encoded values contain no accented letters or spaces, since URLEncoder turns "Rua
        // São" into "Rua+S%C3%A3o". This pass therefore changes only the unencoded parts.
        URL_WS = RemoveAcentos(URL_WS);
        Log.d("WSX Json", URL_WS);
        // The task ignores this argument and reads URL_WS, which was just set to the same address.
        new Json_Gravar().execute(URL_WS);
    }

    /**
     * Reads ret_info, ret_msg and andautonum from the last element of "retorno". Any network,
     * parse or missing-key error is logged and sets erroconexao to "SIM". The success log line is
     * written whenever parsing finishes, whatever ret_info says.
     */
    private void Gravar(String URL) {
        try {
            page = new GetHttp(URL).page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray objeto = json.getJSONArray("retorno");
            for (int i = 0; i < objeto.length(); i++) {
                json = (JSONObject) new JSONTokener(objeto.getString(i)).nextValue();
                ret_info = json.getString("ret_info");
                ret_msg = json.getString("ret_msg");
                andautonum = json.getString("andautonum");
            }
            Log.d("WSX"," Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSX"," erro "+e.toString());
            erroconexao = "SIM";
        }
    }

    public class Json_Gravar extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Gravando Dados ...");
            pd.show();
            // Starts from "Failure" with an empty message, so a reply with an empty "retorno"
            // array ends in the error dialog with no text.
            ret_info = "Failure";
            ret_msg = "";
        }

        @Override
        protected Void doInBackground(String... params) {
            Gravar(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            if (erroconexao.equals("SIM")) {
                MensagemAlertaGrave("Erro", "Houve um erro ao gravar. Tente novamente ou mais tarde e, se o problema persistir, avise o administrador do sistema.");
            } else {
                // Only the exact text "SUCCESS" leads to the confirmation; any other status shows
                // the server's message.
                if (ret_info.equals("SUCCESS")) {
                    Finalizado_Ir();
                } else {
                    MensagemAlertaGrave("Erro", ret_msg);
                }
            }
        }
    }
//FIM async task

    public String RemoveAcentos(String str) {
        str = str.replaceAll("[ÀÁÂÃÄ]", "A");
        str = str.replaceAll("[àáâãä]", "a");
        str = str.replaceAll("[ÈÉÊË]", "E");
        str = str.replaceAll("[èéêë]", "e");
        str = str.replaceAll("[ÌÍÎÏ]", "I");
        str = str.replaceAll("[ìíîï]", "i");
        str = str.replaceAll("[ÒÓÔÕÖ]", "O");
        str = str.replaceAll("[òóôõö]", "o");
        str = str.replaceAll("[ÙÚÛÜ]", "U");
        str = str.replaceAll("[ùúûü]", "u");
        str = str.replaceAll("[Ç]", "C");
        str = str.replaceAll("[ç]", "c");
        str = str.replaceAll("[Ñ]", "N");
        str = str.replaceAll("[ñ]", "n");
        str = str.replaceAll(" ", "%20");
        return str;
    }

    /**
     * Closes the screen without opening another one.
     */
    public void Adm_Menu(){
        finish();
    }

    /**
     * Builds a one-button dialog whose OK only dismisses it.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        AlertDialog.Builder winBuilder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        winBuilder.setMessage(mensagem);
        winBuilder.setTitle("Aviso");
        winBuilder.setIcon(R.drawable.ecomalerta);
        winBuilder.setNeutralButton("ok", null);
        winBuilder.show();
    }

    /**
     * Same dialog as MensagemAlerta but with the severe-warning icon; the load and save errors use
     * it.
     */
    public void MensagemAlertaGrave(String titulo, String mensagem) {
        AlertDialog.Builder winBuilder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        winBuilder.setMessage(mensagem);
        winBuilder.setTitle("Aviso");
        winBuilder.setIcon(R.drawable.ecomalertagrave);
        winBuilder.setNeutralButton("ok", null);
        winBuilder.show();
    }

    /**
     * ret_msg is appended right after the fixed text with no separator. OK ends this screen and
     * opens the editorial list.
     */
    public void Finalizado_Ir() {
        AlertDialog.Builder winBuilder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        winBuilder.setTitle("Aviso");
        winBuilder.setMessage("Inserção editorial atualizada." + ret_msg);
        winBuilder.setIcon(R.drawable.ecomalerta);
        winBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                Adm_Contrato_Editoriais();
            }
        });
        winBuilder.show();
    }

    /**
     * Finishes first so this screen leaves the back stack, then opens the list with the contract's
     * cto. If starting the list throws, an alert shows while this screen is already finishing.
     */
    public void Adm_Contrato_Editoriais() {
        finish();
        try {
            Intent it = new Intent(this, Adm_Contrato_Editoriais.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("cto", cto);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }
//procedimento para BUSCA google api
    public void BuscarGPS(){
        String parametros = "";
        String endereco = "";
        try {
            endereco = "" + URLEncoder.encode(logra, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // The pieces are encoded here; the joined string is decoded back and encoded once
            // below, so the geocoder reads the address as typed.
            endereco = endereco + " " + URLEncoder.encode(logradouro, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            endereco = endereco + " " + URLEncoder.encode(numero, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            endereco = endereco + " " + URLEncoder.encode(cidade, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            parametros = "address=" + URLEncoder.encode(java.net.URLDecoder.decode(endereco, "utf-8"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Asks for Portuguese results biased to Brazil and passes the map key read from config.
        String opcoes = "sensor=false&key="+keymapapi+"&language=pt-BR&region=br";
        // This overwrites the fetch address in URL_WS; GravarFinal builds the save address
        // afterwards.
        URL_WS = "https://maps.googleapis.com/maps/api/geocode/json?" + parametros + "&" + opcoes;
        // a chave da API fica fora do log
        Log.d("WSX","https://maps.googleapis.com/maps/api/geocode/json?" + parametros);
        new Json_Busca_Lat_Lng_Google_Api().execute(URL_WS);
    }

    /**
     * Runs the geocode without a progress dialog and always ends by calling GravarFinal, so a save
     * follows whether or not coordinates were found.
     */
    public class Json_Busca_Lat_Lng_Google_Api extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d("WSX Json", "Buscando GPS do endereço");
            Json_Google(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The comparison is case sensitive: Json_Google writes "Failure", while Json_Contrato
            // sets "FAILURE" and the server writes ret_info too, so a failed geocode that throws
            // before Json_Google sets ret_info leaves it as it was and is counted as success.
            if (ret_info.equals("Failure")) {
                alterar_gps = "2";
            } else {
                alterar_gps = "1";
            }
            GravarFinal();
        }
    }
//INICIO procedimento BUSCA JSON GOOGLE API
    private void Json_Google(String URL) {
//Trabalha com os dados do JSON do Google API
        String lat = "";
        String lng = "";
        try {
            page = new GetHttp(URL).page;
            // An empty page from a failed request throws here, before ret_info is set.
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            String s = json.toString();
            Log.d("WSX","objeto so string  :" + s);
            // Success here only means the reply parsed and was not ZERO_RESULTS; a reply of
            // another status without a location is turned into Failure in the catch below.
            ret_info = "Success";

            // The test looks for ZERO_RESULTS anywhere in the reply text, not only in the status
            // field.
            if (s.toLowerCase().contains("ZERO_RESULTS".toLowerCase())) {
                ret_info = "Failure";
                Log.d("WSX","erro cod:" + (json.getString("status")));
            } else {
                Log.d("WSX","-- STATUS: " + (json.getString("status")));
                // lat/lng lidos por posição fixa no texto após "location"
                try {
                    // Lat and lng are cut from the JSON text, not parsed: at most ten characters
                    // starting five after each key, where the five skip the key, closing quote
                    // and colon. For "lat":-25.4284000 the slice is -25.428400. Shorter values
                    // stop at the following comma or brace, and a missing "location" throws into
                    // the catch below, leaving Lat and Lng unchanged and counted as a failure.
                    String ss = s.substring(s.indexOf("location"), s.length());
                    int aa = ss.indexOf("lat");
                    int bb = ss.indexOf("lng");
                    lat = ss.substring((aa+5),(aa+15)).split("[,}\"]")[0];
                    lng = ss.substring((bb+5),(bb+15)).split("[,}\"]")[0];
                } catch (Exception ex) {
                    Log.e("WSX erro gps", ex.toString());
                    ret_info = "Failure";
                    lat = null;
                    lng = null;
                }

                Log.d("WSX","lat: :" + lat + "lng: :" + lng);
                // lat and lng are null only after the inner catch, and in that case the previous
                // coordinates are kept.
                if (lat != null){
                    Lat = lat;
                }
                if (lng != null){
                    Lng = lng;
                }
            }
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        }
    }
    //FIM procedimento BUSCA JSON GOOGLE API

    public void CadastroDetalhe2() {
        try {
            Intent it = new Intent(this, CadastroDetalhe2.class);
            it.setAction(Intent.ACTION_MAIN);
            // andautonum is empty until a save reply sets it, so before that the extra is just
            // "00".
            it.putExtra("cadastro_nome", "00" + andautonum);
            it.putExtra("origem", origem);
            it.putExtra("ordenacao", "nome");
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    /**
     * Only shows a notice; the checkbox wired to this handler changes no field.
     */
    public void checkbox_clicked_web(View v) {
        Toast.makeText(this,"Alterar a publicação no site ainda não está disponível. Você pode, atualmente, alterar a publicação apenas para o App", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the box to the state it already has, so the toggle from the tap stands. pApp is read
     * from the box only in ConfirmarGravar.
     */
    public void checkbox_clicked_app(View v) {
        if (checkbox_app.isChecked()) {
            checkbox_app.setChecked(true);
        } else {
            checkbox_app.setChecked(false);
        }
    }
    //Spinners preenchidos com as tabelas locais; a posição 0 guarda o valor atual
    public void SpinnerFiguracao() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT figuracao FROM adm_figuracoes order by figuracao COLLATE UNICODE", null);
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    i++;
                } while (cursor.moveToNext());
            }
            Log.d("WSX","SPINNER figuracao:"+i);
            figuracoes = new String[(i + 1)];
            figuracoes[0] = figuracao;
            i = 1;

            // With an empty table moveToFirst is false, but the do body still reads and throws.
            // The alert shows, and the spinner is built from the one-slot array holding the loaded
            // value.
            cursor.moveToFirst();
            do {
                figuracoes[i] = cursor.getString(cursor.getColumnIndexOrThrow("figuracao"));
                i++;
            } while (cursor.moveToNext());
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir figuracao." + e);
        } finally {
            bancodados.close();
        }

        // Built outside the try, so the spinner still gets an adapter after a read error once the
        // array has been allocated.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, figuracoes);
        adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
        combo2.setAdapter(adapter);
        combo2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the current value, which the Spinner selects automatically when
                // the adapter is set; the entry picked, that one included, becomes the field.
                figuracao = figuracoes[i];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * Same two-pass build as SpinnerFiguracao, over adm_produtos; the selected entry becomes
     * produto, which is sent as pd.
     */
    public void SpinnerProduto() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT produto FROM adm_produtos order by produto COLLATE UNICODE", null);
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    i++;
                } while (cursor.moveToNext());
            }
            Log.d("WSX","SPINNER PRODUTOS:"+i);
            produtos = new String[(i + 1)];
            // Slot 0 holds produto as loaded, so the spinner opens on the current product.
            produtos[0] = produto;
            i = 1;
            cursor.moveToFirst();
            do {
                produtos[i] = cursor.getString(cursor.getColumnIndexOrThrow("produto"));
                i++;
            } while (cursor.moveToNext());
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir PRODUTOS." + e);
        } finally {
            bancodados.close();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, produtos);
        adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
        combo1.setAdapter(adapter);
        combo1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                produto = produtos[i];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * Same build over adm_edicoes, but sorted with SQLite's default ordering instead of the
     * UNICODE collation. The selected entry becomes edicao, which is sent as ed.
     */
    public void SpinnerEdicao() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT edicao FROM adm_edicoes order by edicao", null);
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    i++;
                } while (cursor.moveToNext());
            }
            Log.d("WSX","SPINNER edicao:"+i);
            edicoes = new String[(i + 1)];
            edicoes[0] = edicao;
            i = 1;

            cursor.moveToFirst();
            do {
                edicoes[i] = cursor.getString(cursor.getColumnIndexOrThrow("edicao"));
                i++;
            } while (cursor.moveToNext());
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir edicao." + e);
        } finally {
            bancodados.close();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, edicoes);
        adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
        combo3.setAdapter(adapter);
        combo3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                edicao = edicoes[i];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * Builds the shared cidades array from adm_cidades with publicarcidade in slot 0;
     * SpinnerCidade later copies it.
     */
    public void SpinnerPublicarCidade() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT cidade FROM adm_cidades order by cidade COLLATE UNICODE", null);
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    i++;
                } while (cursor.moveToNext());
            }
            Log.d("WSX","SPINNER cidades:"+i);
            cidades = new String[(i + 1)];
            cidades[0] = publicarcidade;
            i = 1;

            cursor.moveToFirst();
            do {
                cidades[i] = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
                i++;
            } while (cursor.moveToNext());
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir cidades." + e);
        } finally {
            bancodados.close();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, cidades);
        adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
        combo4.setAdapter(adapter);
        combo4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the publish city loaded with the contract; the entry picked
                // always becomes publicarcidade.
                publicarcidade = cidades[i];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    public void SpinnerCidade() {
        // This copies the array built by SpinnerPublicarCidade, so it must run after that method;
        // the copy's slot 0 holds cidade, so this spinner starts on the contract's address city.
        final String[] cidadesendereco = cidades.clone();
        // Only slot 0 differs from cidades; the other slots hold the same city names.
        cidadesendereco[0] = cidade;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, cidadesendereco);
        adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
        combo5.setAdapter(adapter);
        // cidade feeds both the save and the address comparison in GravarDados, so picking another
        // city leads to a geocode on the next save.
        combo5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                cidade = cidadesendereco[i];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * Same build over adm_atividades; the selected entry becomes atividade, which is sent as av.
     */
    public void SpinnerAtividades() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT atividade FROM adm_atividades order by atividade COLLATE UNICODE", null);
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    i++;
                } while (cursor.moveToNext());
            }
            Log.d("WSX","SPINNER atividade:"+i);
            atividades = new String[(i + 1)];
            atividades[0] = atividade;
            i = 1;

            cursor.moveToFirst();
            do {
                atividades[i] = cursor.getString(cursor.getColumnIndexOrThrow("atividade"));
                i++;
            } while (cursor.moveToNext());
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir atividade." + e);
        } finally {
            bancodados.close();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, atividades);
        adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
        combo6.setAdapter(adapter);
        combo6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                atividade = atividades[i];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * The state list is fixed and read from no table: the loaded uf, then PR, RS and SC. An empty
     * uf from the reply shows as a blank first entry.
     */
    public void SpinnerUf() {
        lstestado = new String[4];
        lstestado[0] = uf;
        lstestado[1] = "PR";
        lstestado[2] = "RS";
        lstestado[3] = "SC";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, lstestado);
        adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
        combo0.setAdapter(adapter);
        combo0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                uf = lstestado[i];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
}
