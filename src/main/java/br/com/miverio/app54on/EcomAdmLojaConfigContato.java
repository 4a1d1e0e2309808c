/*
 * Lets a store administrator view and edit the store's contact data: address, district, city,
 * postal code, state, phones, WhatsApp and e-mail. onCreate reads the API base address, the store
 * id, the user id and other config from two local SQLite databases, then starts Json_Ler. Json_Ler
 * calls the read service in the background, fills the shared string fields and, back on the UI
 * thread, either builds the form with MontaPagina or shows a dialog that closes the screen. The OK
 * button copies the form into the same fields and Confirmar asks for confirmation. On yes, Gravar
 * builds an encoded query and Json_Gravar sends it, then shows a toast and closes on "SUCCESS", or
 * shows the server message otherwise.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

// Editar os dados de contato da loja
public class EcomAdmLojaConfigContato extends Activity {
    // Variáveis principais
    ProgressBar progressbar;
    /**
     * Incremented once at the start of each save task in Json_Gravar.onPreExecute.
     */
    int contador_gravar = 0;
    /**
     * Set to "SIM" by File_Json_Gravar on any exception; Json_Gravar resets it to "" before each
     * save and checks it afterwards.
     */
    String erroconexao = "NÃO";

    protected TextView textoInstrucoes;
    protected EditText edit_endereco,
            edit_bairro,
            edit_cidade,
            edit_cep,
            edit_telefones,
            edit_whatsapp,
            edit_email;
    Spinner comboEstado;
    // Url para o web service
    private String URL_WS;
    /**
     * Raw text of the last GetHttp response; both File_ methods parse it as JSON.
     */
    private String page;

    // Variavel que identifica o JSON retornado
    String conexdb = "", ret_info = "", ret_msg = "", msgerrodebug = "";

    /**
     * Names of the two local SQLite databases opened in onCreate: the first is queried for
     * config.conexdb and ecomlojistaadmin, the second for login and config.
     */
    String nomebanco = "MiveRio",
            nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    /**
     * Reused by every query in onCreate; each assignment replaces the previous cursor.
     */
    Cursor cursor;

    // Montagem da página, variaveis
    String editora = "";
    String codguia = "";
    /**
     * userid and lojaid are appended unencoded to both service URLs; each stays "" when its table
     * does not return exactly one row.
     */
    String userid = "";
    String lojaid = "";

    /**
     * These eight fields carry the contact data: File_JSON_Ler fills them, MontaPagina shows them,
     * the OK button overwrites them from the form and Gravar encodes them. estado is the
     * exception, since it is set by the spinner listener and not read from a text box.
     */
    String endereco = "";
    String bairro = "";
    String cidade = "";
    String cep = "";
    String estado = "";
    String telefones = "";
    String whatsapp = "";
    String email = "";

    //variaveis para o spinner
    String[] lsestado;
    Button button;
    ImageButton buttonVoltarPadrao;
    private ProgressDialog progressDialog;

    /**
     * Reads all local configuration synchronously before starting the network load, so conexdb,
     * userid and lojaid are ready when Json_Ler builds its URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmlojaconfigcontato);
        Log.d("WSX ACTITIVY", "********************* EcomAdmLojaConfigContato***************");

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        comboEstado = (Spinner) findViewById(R.id.estado);
        progressDialog = new ProgressDialog(this, R.style.EcomStyledDialog);
        textoInstrucoes = (TextView) findViewById(R.id.textoInstrucoes);
        // Busca o endereço da API em um banco de dados local
        try {
            // conexdb is placed directly before "services/…" in both URLs, so its stored value
            // must already end where that path begins.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null); //Ler banco de dados local
            cursor = bancodados.rawQuery("select conexdb from config", null);
            // On an empty config table moveToFirst returns false, and getString then throws; the
            // catch only logs, so conexdb stays "".
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            // Closes the database whether or not the query failed, before it is reopened for the
            // next block.
            bancodados.close();
        }

        // Busca a loja do administrador
        try {
            //Ler banco de dados local
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
            // se há apenas um registro salvo em ecomlojistaadmin, deverá ser o uniico utilizado em todo o sistema
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        }catch(Exception e){
            Log.e("WS 1", e.toString());
        } finally{
            bancodados.close();
        }

        edit_endereco = (EditText) findViewById(R.id.endereco);
        edit_bairro = (EditText) findViewById(R.id.bairro);
        edit_cidade = (EditText) findViewById(R.id.cidade);
        edit_cep = (EditText) findViewById(R.id.cep);
        edit_telefones = (EditText) findViewById(R.id.telefones);
        edit_whatsapp = (EditText) findViewById(R.id.whatsapp);
        edit_email = (EditText) findViewById(R.id.email);

        // Constantes de uso geral
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        try {
            // Le o banco de login para preencher algumas variaveis
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null); //Ler banco de dados local
            // Of the four selected columns, only free1 is read here, and it becomes userid.
            cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }

            // Same user database, config table. Any exception in this block is swallowed without a
            // log, leaving editora and codguia as "".
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
            // Busca apenas se retornar um registro
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }
        } catch (Exception e) {
        } finally {
            bancodadosusuario.close();
        }

        if (msgerrodebug.equals("On")) { // apenas não produção
            setTitle("EcomAdmLojaConfigContato");
        } else {
            setTitle("Configuração Geral");
        }

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        // The on-screen back button and the system back key both go through Voltar, which finishes
        // the activity.
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Voltar();
            }
        });
        // The form is filled only when this task completes, and the OK button becomes visible only
        // in MontaPagina.
        new Json_Ler().execute();
    }

    @Override
    public void onBackPressed() {
        // Voltar already calls finish; super.onBackPressed then runs the default back handling as
        // well.
        Voltar();
        super.onBackPressed();
    }

    public void Voltar() {
        finish();
    }

    //Função será exeutada assim que o WS em Json for acessado
    public void MontaPagina() {


        // Runs on the UI thread from Json_Ler.onPostExecute, after the background read has set the
        // fields; the views are looked up again before being filled.
        edit_endereco = (EditText) findViewById(R.id.endereco);
        edit_bairro = (EditText) findViewById(R.id.bairro);
        edit_cidade = (EditText) findViewById(R.id.cidade);
        edit_cep = (EditText) findViewById(R.id.cep);
        edit_telefones = (EditText) findViewById(R.id.telefones);
        edit_whatsapp = (EditText) findViewById(R.id.whatsapp);
        edit_email = (EditText) findViewById(R.id.email);
        // Must run after File_JSON_Ler, because the spinner's first entry is the current value of
        // estado.
        SpinnerEstado();

        edit_endereco.setText(endereco);
        edit_bairro.setText(bairro);
        edit_cidade.setText(cidade);
        edit_cep.setText(cep);
        edit_telefones.setText(telefones);
        edit_whatsapp.setText(whatsapp);
        edit_email.setText(email);

        // Capturar o clique tb para o spinner
        ImageButton buttonestado = (ImageButton) findViewById(R.id.buttonestado);
        // The image button next to the spinner only opens the spinner's dropdown.
        buttonestado.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                comboEstado.performClick();
            }
        });

        button = (Button) findViewById(R.id.buttonok);
        // The button becomes visible only here, so saving is possible only after Json_Ler has
        // finished without "FAILURE".
        button.setVisibility(View.VISIBLE);
        addListenerOnButton();
    }

    public void addListenerOnButton() {
        // Copies the seven text boxes into the fields at click time; estado already holds the
        // spinner choice.
        button = (Button) findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Carregando as variaveis com o que o usuário preencheu
                endereco = edit_endereco.getText().toString();
                bairro = edit_bairro.getText().toString();
                cidade = edit_cidade.getText().toString();
                cep = edit_cep.getText().toString();
                telefones = edit_telefones.getText().toString();
                whatsapp = edit_whatsapp.getText().toString();
                email = edit_email.getText().toString();
                // chamando a função que pede a confirmação do usuário
                Confirmar();
            }
        });
    }

    /**
     * Hides the keyboard, then shows every field, including estado, for confirmation; the fields
     * must already hold the form values.
     */
    public void Confirmar() {
        // Remover teclado
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_endereco.getWindowToken(), 0);

        // Montar a Variavel que será exibida ao usuário
        String msg = "";
        // Each line starts with "\n", so the message reads "O que você digitou está correto ?"
        // followed by two line breaks and then "\nEndereço: …".
        msg = msg + "\n" + "Endereço: " + endereco;
        msg = msg + "\n" + "Bairro: " + bairro;
        msg = msg + "\n" + "CEP: " + cep;
        msg = msg + "\n" + "Cidade: " + cidade;
        msg = msg + "\n" + "Estado: " + estado;
        msg = msg + "\n" + "Telefones: " + telefones;
        msg = msg + "\n" + "Whatsapp: " + whatsapp;
        msg = msg + "\n" + "Email: " + email;


        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alert.setTitle("Confirmar");
        alert.setMessage("O que você digitou está correto ?\n\n" + msg);
        alert.setIcon(R.drawable.ecomalerta);
        // SIM starts the save; NÃO calls Editar, which keeps the form as typed.
        alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() { // define o botão otimista
            public void onClick(DialogInterface dialog, int which) {
                // confirm acttion
                Gravar();
            }
        });
        alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() { // define o botão negativo
            public void onClick(DialogInterface dialog, int which) {
                Editar();

            }
        });
        alert.show();
    }

    public void Editar() {
        // Moves focus back to the address box and asks for the soft keyboard so the user can
        // correct the data.
        edit_endereco.requestFocus();
        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(edit_endereco, InputMethodManager.SHOW_IMPLICIT);

    }

    // Envia os dados ao web service e guarda o retorno (r / re) em ret_info e ret_msg
    private void File_Json_Gravar(String webservice) {

        // Runs on the background thread of Json_Gravar. It loops over every element of "retorno",
        // so the r/re of the last element win. Any network, JSON or missing-key exception sets
        // erroconexao to "SIM" and leaves ret_info as reset by onPreExecute.
        try {
            GetHttp httpget = new GetHttp(webservice);
            page = httpget.page;
            JSONArray json = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = (JSONObject) new JSONTokener(json.getString(i)).nextValue();
                ret_info = obj.getString("r");
                ret_msg = obj.getString("re");
            }
            Log.d("WSX", " Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WSX", " erro " + e.toString());
            erroconexao = "SIM";
        }
    }

    private void File_JSON_Ler(String webservice) {

        // Runs on the background thread of Json_Ler. The status is taken from the first element of
        // "retorno", and the contact fields are read only when it is "SUCCESS". A missing key, an
        // empty array or an unreachable server throws and turns ret_info into "FAILURE".
        try {
            GetHttp httpget = new GetHttp(webservice);
            page = httpget.page;
            JSONArray json = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
            // Each array element is read as a string and tokenized again, so an element may be an
            // object or a string containing a JSON object.
            JSONObject obj0 = (JSONObject) new JSONTokener(json.getString(0)).nextValue();
            ret_info = obj0.getString("r");
            ret_msg = obj0.getString("re");

            if (ret_info.equals("SUCCESS")){
                // With several elements, each one overwrites the fields, so the last element's
                // values are the ones shown.
                for (int i = 0; i < json.length(); i++) {
                    JSONObject obj = (JSONObject) new JSONTokener(json.getString(i)).nextValue();

                    endereco = obj.getString("endereco");
                    bairro = obj.getString("bairro");
                    cidade = obj.getString("cidade");
                    cep = obj.getString("cep");
                    estado = obj.getString("estado");
                    telefones = obj.getString("telefones");
                    whatsapp = obj.getString("whatsapp");
                    email = obj.getString("email");
                }
            }
        } catch (Exception e) {
            Log.e("WSX", e.toString());
            ret_info = "FAILURE";
        }
    }

    public void Gravar() {

        // Runs on the UI thread after confirmation. userid and lojaid go into the URL unencoded,
        // while every contact field is URL-encoded as UTF-8; for example, "Rua A, 10" becomes
        // "Rua+A%2C+10".
        URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_loja_config_contato_gravar.php?";
        URL_WS = URL_WS + "&userid=" + userid;
        URL_WS = URL_WS + "&lojaid=" + lojaid;

        String parametros = "";

        // Each field is encoded in its own try block. UTF-8 is a charset every Java platform must
        // support, so these catches only print a stack trace.
        try { parametros = "&endereco=" + URLEncoder.encode(endereco, "utf-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        try { parametros = parametros + "&bairro=" + URLEncoder.encode(bairro, "utf-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        try { parametros = parametros + "&cep=" + URLEncoder.encode(cep, "utf-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        try { parametros = parametros + "&cidade=" + URLEncoder.encode(cidade, "utf-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        try { parametros = parametros + "&estado=" + URLEncoder.encode(estado, "utf-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        try { parametros = parametros + "&telefones=" + URLEncoder.encode(telefones, "utf-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        try { parametros = parametros + "&whatsapp=" + URLEncoder.encode(whatsapp, "utf-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        try { parametros = parametros + "&email=" + URLEncoder.encode(email, "utf-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        URL_WS = URL_WS + parametros;
        Log.d("WSX Json", URL_WS);
        // Json_Gravar reads the URL_WS field and not its argument, so URL_WS has to be complete
        // before execute is called.
        new Json_Gravar().execute(URL_WS);
    }

    /**
     * Replaces accented Latin letters with their plain forms and spaces with "%20"; for example,
     * "São João" becomes "Sao%20Joao".
     */
    public String RemoveAcentos(String str){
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

    // Exibir MsgBox
    public void MensagemAlerta(String mensageTitulo, String mensagemTexto) {
        // Shows mensagemTexto under the fixed title "Aviso", with an ok button that only dismisses
        // the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alert.setMessage(mensagemTexto);
        alert.setTitle("Aviso");
        alert.setIcon(R.drawable.ecomalerta);
        alert.setNeutralButton("ok", null);
        alert.show();
    }

    public void MensagemAlertaGrave(String mensageTitulo, String mensagemTexto) {
        // Same dialog as MensagemAlerta with a different icon; save failures reported by the
        // server use it.
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alert.setMessage(mensagemTexto);
        alert.setTitle("Aviso");
        alert.setIcon(R.drawable.ecomalertagrave);
        alert.setNeutralButton("ok", null);
        alert.show();
    }

    public void SpinnerEstado() {
        // Spinnezinho de estados
        lsestado = new String[28];
        lsestado[0] = estado;
        lsestado[1] = "AC";
        lsestado[2] = "AL";
        lsestado[3] = "AP";
        lsestado[4] = "AM";
        lsestado[5] = "BA";
        lsestado[6] = "CE";
        lsestado[7] = "DF";
        lsestado[8] = "ES";
        lsestado[9] = "GO";
        lsestado[10] = "MA";
        lsestado[11] = "MS";
        lsestado[12] = "MT";
        lsestado[13] = "MG";
        lsestado[14] = "PA";
        lsestado[15] = "PB";
        lsestado[16] = "PR";
        lsestado[17] = "PE";
        lsestado[18] = "PI";
        lsestado[19] = "RJ";
        lsestado[20] = "RN";
        lsestado[21] = "RO";
        lsestado[22] = "RR";
        lsestado[23] = "RS";
        lsestado[24] = "SC";
        lsestado[25] = "SP";
        lsestado[26] = "SE";
        lsestado[27] = "TO";
        ArrayAdapter adapterEstado = new ArrayAdapter(this, R.layout.my_spinner_item_adm, lsestado);
        adapterEstado.setDropDownViewResource(R.layout.my_spinner_item_adm);

        // Setting the adapter selects position 0, so unless the user picks another entry, estado
        // keeps the value loaded from the server.
        comboEstado.setAdapter(adapterEstado);
        comboEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // a posição 0 é o estado atual; o escolhido sempre vira estado
                estado = lsestado[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void MensagemAlertaVoltar(String mensagemTexto) {
        // Used when loading fails; pressing ok closes the activity, since the form cannot be built
        // without data.
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alert.setMessage(mensagemTexto);
        alert.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.show();
    }

    // Constantes de uso geral AsyncTask <TIPO1, TIPO2, TIPO3>
    // TIPO1 - Dados passados para tarefa (doInBackground)
    // TIPO2 - Quanto tiver o progresso da tarefa publicado (onProgressUpdate)
    // TIPO3 - Resultado envia para o onPostExecute
    public class Json_Ler extends AsyncTask<String, Void, Void> {

        //Método executado antes de tudo, é usando parar abrir  aparelho de progressbar, estas ações devem ser executando no UI
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress bar shows for the whole
            // request.
            progressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        //Método executado em 2º plano, fora da UI
        protected Void doInBackground(String... str) {
            // The read URL is built on the background thread and written to the shared URL_WS
            // field, which Gravar later replaces.
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_loja_config_contato_ler.php";
            URL_WS = URL_WS + "?userid=" + userid;
            URL_WS = URL_WS + "&lojaid=" + lojaid;
            Log.d("WSX", URL_WS);
            File_JSON_Ler(URL_WS);
            return null;
        }

        //Esse méotodo é executado na UI, agora sim deve ser usado para atualizar componentes acessadoes ao user
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The bar is hidden before either outcome is shown.
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            // Only "FAILURE" closes the screen. Any other status, such as a non-SUCCESS value from
            // the server, still builds the page with the fields as they were, which are initially
            // "".
            if (ret_info.equals("FAILURE")) {
                MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
            } else {
                MontaPagina();
            }
        }
    }

    /**
     * Performs a blocking GET inside its constructor, so it must run on a background thread, as
     * Android rejects network calls on the main thread. Every exception is caught and logged,
     * which leaves page as "" and makes the callers' JSON parsing throw.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String URL) throws Exception {
            BufferedReader leitor = null;
            try {
                HttpClient cliente = new DefaultHttpClient();
                cliente.getParams().setParameter("http.useragent", "android"); //criado passando o http params
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8"); //preferencia de formato e configuração
                request.setURI(new URI(URL)); //definir o endereço do request, contida no java.net
                HttpResponse resposta = cliente.execute(request); //Executa o request e retorna a resposta
                // Without an explicit charset the reader uses the platform default, which is UTF-8
                // on Android.
                leitor = new BufferedReader(new InputStreamReader(resposta.getEntity().getContent()));
                String linha = "";
                StringBuffer conteudo = new StringBuffer("");
                String separador = System.getProperty("line.separator");
                Log.d("GetHttp","Iniciando leitura de buffer.");
                while ((linha = leitor.readLine()) != null) {
                    // Each line is stored with the system line separator appended, so page always
                    // ends with a separator when the body is not empty.
                    conteudo.append(linha + separador);
                    Log.d("GetHttp", conteudo.toString());
                }
                leitor.close();
                Log.d("GetHttp","Leitura de buffer finalizada");
                page = conteudo.toString();

            } catch (Exception e) {
                Log.e("GetHttp",e.toString());
            }
            finally{
                // Fechar o leitor ao final
                if (leitor != null) {
                    // Runs after the close in the try block as well; a second close of a
                    // BufferedReader is allowed.
                    try{ leitor.close(); } catch (IOException ex) { Log.e("GetHttp",ex.toString()); }
                }
            }
        }
    }

    /**
     * Clears erroconexao and ret_info in onPreExecute so a previous save's result cannot be
     * mistaken for this one. The modal progress dialog stays up until onPostExecute.
     */
    public class Json_Gravar extends AsyncTask<String, Void, Void> {

        //Método executado antes de tudo, é usando parar abrir  aparelho de progressbar, estas ações devem ser executando no UI
        protected void onPreExecute() {
            super.onPreExecute();
            contador_gravar ++;
            progressDialog.setMessage("Aguarde, atualizando configuração da loja.");
            progressDialog.show();
            erroconexao = "";
            ret_info = "";
        }

        //Método executado em 2º plano, fora da UI
        protected Void doInBackground(String... str) {
            // Sends the URL_WS built by Gravar; the task's own parameters are not read.
            File_Json_Gravar(URL_WS);
            return null;
        }

        //Esse méotodo é executado na UI, agora sim deve ser usado para atualizar componentes acessadoes ao user
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Three outcomes: an exception shows a generic alert and keeps the form; "SUCCESS"
            // shows a toast and finishes; any other status shows the server's re text, for example
            // "X" for {"r":"FAILURE","re":"X"}.
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Erro", "Houve um erro inesperado.");
            } else {
                if (ret_info.equals("SUCCESS")) {
                    Toast.makeText(EcomAdmLojaConfigContato.this, "Configuração Atualizada", Toast.LENGTH_SHORT).show();
                    Voltar();
                } else {
                    MensagemAlertaGrave("Erro", ret_msg);
                }
            }
        }
    }
}
