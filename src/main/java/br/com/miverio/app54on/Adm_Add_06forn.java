/*
 * Runs the last step of a multi-step form that sends a new client record to a web service, using
 * local SQLite tables for the draft and the settings. On create it reads the service base address,
 * the logged-in user and a draft row from SQLite, fills the form from that draft and builds the
 * two product spinners. OK leads through two confirm dialogs: Confirmar copies the fields into
 * String fields, ConfirmarGravar writes them to the draft row, and Gravar adds the draft's contact
 * and address columns and builds a GET URL. Json_Gravar sends that URL on a worker thread through
 * GetHttp and JsonGravarFile; on SUCCESS Finalizado_Ir deletes the draft and opens the new record.
 * UI callbacks and the worker thread share state only through instance fields such as URL_WS,
 * ret_info, ret_msg, erroconexao and andautonum. Mic buttons fill text fields by voice, and
 * MoneyTextWatcher formats the amount field as currency while it is typed.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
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
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Keeps every form value in a plain String field, so the same data moves between the dialogs, the
 * SQLite draft, the URL builder and the background task without being passed as arguments.
 */
public class Adm_Add_06forn extends Activity {
    Button button;
    protected TextView campo;
    /**
     * Bound once in onCreate; Confirmar copies their text into the matching String fields, and
     * nothing else reads the EditTexts directly before saving.
     */
    protected EditText edit_cto,edit_cto2,edit_senha,edit_desconto,edit_autorizante,edit_cargo,edit_valor,edit_cavista,edit_ccartao,edit_ccheque,edit_texto;
    private String page;
    String[] produtos;
    ProgressBar progressbar;
    /**
     * Request code given to startActivityForResult and matched in onActivityResult, so only speech
     * results are handled there.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private ImageButton btnSpeak_autorizante,btnSpeak_cargo,btnSpeak_cavista,btnSpeak_ccartao,btnSpeak_ccheque,btnSpeak_texto;
    /**
     * Set by the mic button listener just before the recognizer starts; onActivityResult uses it
     * to choose which EditText gets the recognized words, so it always holds the last mic button
     * tapped.
     */
    String campo_ouvir = "";
    /**
     * Default product read from the login row (free2); onCreate turns null or the text "null" into
     * "", and SpinnerProduto uses it as entry 0 only when produto is empty.
     */
    String produto_padrao="";
    String edicao_padrao="";
    private ProgressDialog pd;
    /**
     * Counts each start of a send in Json_Gravar.onPreExecute.
     */
    int contador_gravar=0;
    /**
     * "SIM" or "NÃO" flag. Gravar resets it to "NÃO" before each send, the JSON readers set it to
     * "SIM" on any exception, and onPostExecute checks it before looking at ret_info.
     */
    String erroconexao = "NÃO";
    /**
     * Base address read from the config table. Gravar joins it directly to the service path with
     * no separator, so the stored value must already end in whatever the path needs.
     */
    String conexdb = "";

    /**
     * Server status of the last send. onPreExecute resets it to "FAILURE" before each send, and
     * only the exact text "SUCCESS" counts as an accepted record.
     */
    String ret_info = "FAILURE";
    String ret_msg = "";
    /**
     * Record number returned by the server; CadastroDetalhe2 puts "00" in front of it, so "1234"
     * becomes "001234".
     */
    String andautonum = "";

    // BANCO INTERNO
    String msgerrodebug = "";
    /**
     * Name of the local database that holds the config table, the adm_novocli draft, adm_produtos
     * and adm_atividades.
     */
    String nomebanco = "MiveRio";
    /**
     * Name of the second local database, which holds the login row and its own config table with
     * editora and guia.
     */
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    /**
     * Shared cursor field that each query method reassigns in turn.
     */
    Cursor cursor;
    String editora = "";
    String codguia = "";

    /**
     * Logged-in user id from login.free1; sent unencoded as the first query parameter.
     */
    String userid = "";

    String nome="";
    String fone1="";
    String fone2="";
    String fone3="";
    String cel1="";
    String cel2="";
    String cel3="";
    String email="";
    String email_tipo="";
    String site="";
    String ativid="";
    String pais="";
    String uf="";
    String cep="";
    String cidade="";
    String logradouro="";
    String bairro="";
    String numero="";
    String complemento="";
    String lat="";
    String lng="";

    /**
     * Selected product. BuscaRascunho loads it from the draft, the first spinner replaces it for
     * any position except 0, and ConfirmarGravar writes it back to the draft.
     */
    String produto="";
    String cto="";
    String senha="";

    /**
     * Optional second entity; "" means none, and Confirmar adds the "Outra Entidade" block only
     * when it is non-empty.
     */
    String produto2="";
    String cto2="";

    String valor="";
    String autorizante="";
    String cargo="";
    String desconto="";
    String cavista="";
    String ccartao="";
    String ccheque="";
    String texto="";
    String edicao="";
    String nomeadmin="";

    /**
     * Full request address built by Gravar. Both background tasks read this field rather than
     * their params argument.
     */
    private String URL_WS;

    /**
     * Shown as "Etapa 6 de 6" in the header label.
     */
    String etapaatual = "6";
    String totaletapas = "6";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adm_add_06forn);
        Log.d("WSX ACTITIVY", "********************* ADM_ADD_06forn ***************");

        pd = new ProgressDialog(this, R.style.EcomStyledDialog);

        try {

            // Reads the single config row. If the table is empty, moveToFirst returns false,
            // getString throws, the catch logs the error and conexdb stays "". The finally closes
            // the handle either way.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // Progress bar that only Json_ProdutoEdicao shows and hides; the send uses the
        // ProgressDialog pd instead.
        progressbar = (ProgressBar)findViewById(R.id.loadingBar);

        addListenerOnButton();

        campo = (TextView)findViewById (R.id.leg_etapa);
        campo.setText("Etapa " + etapaatual + " de " + totaletapas);

        edit_cto = (EditText)findViewById(R.id.cto);
        edit_cto2 = (EditText)findViewById(R.id.cto2);
        edit_senha = (EditText)findViewById(R.id.senha);
        edit_desconto = (EditText)findViewById(R.id.desconto);
        edit_autorizante = (EditText)findViewById(R.id.autorizante);
        edit_cargo = (EditText)findViewById(R.id.cargo);
        edit_valor = (EditText)findViewById(R.id.valor);
        edit_cavista = (EditText)findViewById(R.id.cavista);
        edit_ccartao = (EditText)findViewById(R.id.ccartao);
        edit_ccheque = (EditText)findViewById(R.id.ccheque);
        edit_texto = (EditText)findViewById(R.id.texto);

        edit_cto.requestFocus();

        // The msgerrodebug resource decides the title below: "On" gives the "Adm_Menu" style, any
        // other value gives "ADM:".
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        Locale locale = new Locale("pt", "BR");
        // Attaches the pt-BR currency formatter, so each edit of valor is reformatted as an amount
        // in cents.
        edit_valor.addTextChangedListener(new MoneyTextWatcher(edit_valor, locale));

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            // The user values are used only when login has exactly one row; with zero or several
            // rows nomeadmin, userid and produto_padrao stay "".
            cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                nomeadmin= cursor.getString(cursor.getColumnIndexOrThrow("free5"));
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                produto_padrao = cursor.getString(cursor.getColumnIndexOrThrow("free2"));
            }

            // Reads editora and guia from the config table of the user database, again only when
            // it has exactly one row; both are later sent as cli and codguia.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }
        } catch (Exception e) {

        } finally {
            bancodadosusuario.close();
        }

        if(msgerrodebug.equals("On")){
            setTitle("Adm_Menu "+ nomeadmin);
        }else{
            setTitle("ADM: "+ nomeadmin);
        }

        // Cursor.getString returns null for SQL NULL, and a stored value can be the literal text
        // "null". All three cases become "" so SpinnerProduto can test with equals("").
        if(produto_padrao==null || produto_padrao.length()==0 || produto_padrao.equals("null")) {
            produto_padrao = "";
        }

        btnSpeak_autorizante = (ImageButton) findViewById(R.id.btnSpeak_autorizante);
        btnSpeak_cargo = (ImageButton) findViewById(R.id.btnSpeak_cargo);
        btnSpeak_cavista = (ImageButton) findViewById(R.id.btnSpeak_cavista);
        btnSpeak_ccartao = (ImageButton) findViewById(R.id.btnSpeak_ccartao);
        btnSpeak_ccheque = (ImageButton) findViewById(R.id.btnSpeak_ccheque);
        btnSpeak_texto = (ImageButton) findViewById(R.id.btnSpeak_texto);

        btnSpeak_autorizante.setOnClickListener(myButtonListener);
        btnSpeak_cargo.setOnClickListener(myButtonListener);
        btnSpeak_cavista.setOnClickListener(myButtonListener);
        btnSpeak_ccartao.setOnClickListener(myButtonListener);
        btnSpeak_ccheque.setOnClickListener(myButtonListener);
        btnSpeak_texto.setOnClickListener(myButtonListener);

        // Must run after the EditTexts are bound, because it writes the draft values into them and
        // then builds the spinners.
        BuscaRascunho();
    }

    public void addListenerOnButton() {
        // The OK button only opens the confirm dialog; nothing is saved or sent until the user
        // answers SIM there.
        button = (Button) findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Confirmar();
            }
        });
    }

    /**
     * Takes a snapshot of every EditText into the String fields, then shows them in a summary
     * dialog. SIM goes on to ConfirmarGravar, and NÃO only moves focus back to the code field,
     * keeping the typed text.
     */
    public void Confirmar(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token can hide the keyboard for the whole window; edit_valor is used
        // simply because it belongs to this window.
        imm.hideSoftInputFromWindow(edit_valor.getWindowToken(), 0);
        String msg="";

        cto = edit_cto.getText().toString();
        cto2 = edit_cto2.getText().toString();
        senha = edit_senha.getText().toString();
        desconto = edit_desconto.getText().toString();
        valor = edit_valor.getText().toString();
        autorizante = edit_autorizante.getText().toString();
        cargo = edit_cargo.getText().toString();
        cavista = edit_cavista.getText().toString();
        ccartao = edit_ccartao.getText().toString();
        ccheque = edit_ccheque.getText().toString();
        texto = edit_texto.getText().toString();

        msg  +="Código: "+ cto;
        msg  +="\nSenha: "+ senha;
        msg  +="\nValor: "+ valor;
        msg  +="\nDesc: "+ desconto;
        msg  +="\nAutorizante: "+ autorizante;
        msg  +="\nCargo: "+ cargo;
        msg  +="\nEntidade: "+ produto;
        msg  +="\nC Vista: "+ cavista;
        msg  +="\nC Cartão: "+ ccartao;
        msg  +="\nC Cheque: "+ ccheque;
        msg  +="\nTexto: "+ texto;

        // produto2 and cto2 are listed only when a second entity was chosen in the second spinner.
        if(!produto2.equals("")){
            msg  +="\n\nOutra Entidade:";
            msg  +="\nEntidade: "+ produto2;
            msg  +="\nCódigo: "+ cto2;
        }

        msg  += "\nTexto: "+ texto + "";

        AlertDialog.Builder dialog = new AlertDialog.Builder(Adm_Add_06forn.this, R.style.EcomStyledDialog);
        dialog.setTitle("Confirmar");
        dialog.setMessage("O que você digitou está correto ?\n\n"+msg);
        dialog.setIcon(R.drawable.ecomalerta);
        dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ConfirmarGravar();
            }
        });
        dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Editar();
            }
        });
        dialog.show();

    }

    /**
     * Writes the snapshot into every adm_novocli row marked selecionado=1 using bound ?
     * parameters, so quotes or commas in the input do not affect the SQL. If no row is marked,
     * nothing is stored. The record is saved locally before the second question, so answering NÃO
     * still keeps the edits in the draft.
     */
    public void ConfirmarGravar(){
        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

        String criar = "UPDATE adm_novocli set cto =?";

        criar = criar + ", valor =?";
        criar = criar + ", autorizante =?";
        criar = criar + ", cargo_autoriz =?";
        criar = criar + ", senha =?";
        criar = criar + ", desconto =?";
        criar = criar + ", cavista =?";
        criar = criar + ", ccartao =?";
        criar = criar + ", ccheque =?";
        criar = criar + ", texto =?";
        criar = criar + ", produto =?";
        criar = criar + " WHERE selecionado=1";

        // The array order must follow the placeholders exactly: cto, valor, autorizante,
        // cargo_autoriz, senha, desconto, cavista, ccartao, ccheque, texto, produto. Swapping two
        // entries would store values in the wrong columns without any error.
        bancodados.execSQL(criar, new Object[]{cto, valor, autorizante, cargo, senha, desconto, cavista, ccartao, ccheque, texto, produto});
        Log.d("WSX", "Gravando db " + criar);
        bancodados.close();

        AlertDialog.Builder dialog = new AlertDialog.Builder(Adm_Add_06forn.this, R.style.EcomStyledDialog);
        dialog.setTitle("Aviso");
        dialog.setMessage("Cliente novo seré enviado para o servidor, posso continuar ?");
        dialog.setIcon(R.drawable.upload);
        dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Gravar();
            }
        });
        dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Editar();
            }
        });
        dialog.show();
    }

    /**
     * Gives focus back to the code field and asks for the soft keyboard; SHOW_IMPLICIT lets the
     * system skip showing it if the user closed it on purpose.
     */
    public void Editar(){
        edit_cto.requestFocus();
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(edit_cto, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Runs on the worker thread. It expects a JSON object whose "retorno" array holds objects with
     * ret_info, ret_msg and andautonum, each read from its string form, and when there are several
     * elements the last one wins. If GetHttp failed, page is "", JSONTokener.nextValue throws, and
     * erroconexao becomes "SIM". An empty array leaves ret_info at "FAILURE".
     */
    private void JsonGravarFile(String link){
        try{
            page = new GetHttp(link).page;
            final JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray registros = json.getJSONArray("retorno");
            for(int i = 0; i < registros.length(); i++) {
                JSONObject jsonChildNode = (JSONObject) new JSONTokener(registros.getString(i)).nextValue();
                ret_info = jsonChildNode.getString("ret_info");
                ret_msg = jsonChildNode.getString("ret_msg");
                andautonum = jsonChildNode.getString("andautonum");
            }
            Log.d("WSX", " Sincronizado com sucesso");
        }catch (Exception e) {
            Log.d("WSX", " errox "+e.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Reads the contact and address columns of the draft row (only when exactly one row is marked;
     * otherwise earlier values are kept), builds the GET address from them and the form fields,
     * and starts Json_Gravar. Each text value is UTF-8 URL-encoded one at a time, so one failed
     * encode drops only that parameter.
     */
    public void Gravar(){
        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
        cursor = bancodados.rawQuery("SELECT * FROM adm_novocli WHERE selecionado=1", null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
            fone1 = cursor.getString(cursor.getColumnIndexOrThrow("fone1"));
            fone2 = cursor.getString(cursor.getColumnIndexOrThrow("fone2"));
            fone3 = cursor.getString(cursor.getColumnIndexOrThrow("fone3"));
            cel1 = cursor.getString(cursor.getColumnIndexOrThrow("cel1"));
            cel2 = cursor.getString(cursor.getColumnIndexOrThrow("cel2"));
            cel3 = cursor.getString(cursor.getColumnIndexOrThrow("cel3"));
            email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            email_tipo = cursor.getString(cursor.getColumnIndexOrThrow("email_tipo"));
            site = cursor.getString(cursor.getColumnIndexOrThrow("site"));
            ativid = cursor.getString(cursor.getColumnIndexOrThrow("atividade"));
            pais = cursor.getString(cursor.getColumnIndexOrThrow("pais"));
            uf = cursor.getString(cursor.getColumnIndexOrThrow("uf"));
            cep = cursor.getString(cursor.getColumnIndexOrThrow("cep"));
            uf = cursor.getString(cursor.getColumnIndexOrThrow("uf"));
            cidade = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
            bairro = cursor.getString(cursor.getColumnIndexOrThrow("bairro"));
            logradouro = cursor.getString(cursor.getColumnIndexOrThrow("logradouro"));
            numero = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
            complemento = cursor.getString(cursor.getColumnIndexOrThrow("complemento"));
            lat = cursor.getString(cursor.getColumnIndexOrThrow("lat"));
            lng = cursor.getString(cursor.getColumnIndexOrThrow("lng"));
        }

        bancodados.close();

        // Must be reset here because JsonGravarFile only ever sets the flag to "SIM"; without
        // this, one failed send would make every later send report an error.
        erroconexao = "NÃO";
        URL_WS = conexdb+"services/adm/adm_novo_fornecedor.php";
        // userid, editora, codguia, lat and lng are added without encoding; RemoveEspacos at the
        // end is the only change made to them.
        URL_WS = URL_WS + "?userid="+ userid;
        URL_WS = URL_WS + "&cli="+ editora +"&codguia="+ codguia;
        URL_WS = URL_WS + "&lat="+ lat +"&lng="+ lng;

        try {
            // UTF-8 is a charset every Java platform must support, so this catch only logs; if it
            // ever ran, that parameter would be left out of the URL.
            URL_WS = URL_WS + "&pais="+ URLEncoder.encode(pais, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&cto=" + URLEncoder.encode(cto, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&cto2=" + URLEncoder.encode(cto2, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&uf=" + URLEncoder.encode(uf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&cidade=" + URLEncoder.encode(cidade, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&bairro=" + URLEncoder.encode(bairro, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&cep=" + URLEncoder.encode(cep, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&logradouro=" + URLEncoder.encode(logradouro, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&numero=" + URLEncoder.encode(numero, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&comp=" + URLEncoder.encode(complemento, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&nome=" + URLEncoder.encode(nome, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&fone1=" + URLEncoder.encode(fone1, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&fone2=" + URLEncoder.encode(fone2, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&fone3=" + URLEncoder.encode(fone3, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&cel1=" + URLEncoder.encode(cel1, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&cel2=" + URLEncoder.encode(cel2, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&cel3=" + URLEncoder.encode(cel3, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&email=" + URLEncoder.encode(email, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&email_tipo=" + URLEncoder.encode(email_tipo, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&site=" + URLEncoder.encode(site, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&ativid=" + URLEncoder.encode(ativid, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&autoriz=" + URLEncoder.encode(autorizante, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&cargo=" + URLEncoder.encode(cargo, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        valor = valor.replaceAll("[^0-9.,]", ""); // ELIMINA TUDO QUE NÃO FOR NUMÉRO, PONTO E VÍRGULA
        // valor is sent without URL encoding; after the filter only digits, '.' and ',' remain,
        // and these can appear in a query string as they are.
        URL_WS = URL_WS + "&valor=" + valor;
        desconto = desconto.replaceAll("[^0-9.,]", ""); // ELIMINA TUDO QUE NÃO FOR NUMÉRO, PONTO E VÍRGULA
        URL_WS = URL_WS + "&desc=" + desconto;
        try {
            URL_WS = URL_WS + "&pd=" + URLEncoder.encode(produto, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&pd2=" + URLEncoder.encode(produto2, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The ed parameter is always sent with an empty value; edicao read from the draft is not
        // used in the URL.
        URL_WS = URL_WS + "&ed=";
        try {
            URL_WS = URL_WS + "&senha=" + URLEncoder.encode(senha, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&cav=" + URLEncoder.encode(cavista, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&cct=" + URLEncoder.encode(ccartao, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&cch=" + URLEncoder.encode(ccheque, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&txt=" + URLEncoder.encode(texto, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS + "&rep=" + URLEncoder.encode(nomeadmin, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // URLEncoder already turns spaces into '+' and apostrophes into %27, so this pass can only
        // change the parts added unencoded, such as userid, editora, lat and lng.
        URL_WS = RemoveEspacos(URL_WS);
        // SÓ O ENDEREÇO, SEM OS PARÂMETROS (A SENHA VAI NA QUERY)
        Log.d("WSX Json",URL_WS.substring(0, URL_WS.indexOf('?')));
        // An AsyncTask runs once per instance, so a new task is built for each send; the URL
        // passed here equals the URL_WS field that doInBackground actually reads.
        Json_Gravar task = new Json_Gravar();
        task.execute(URL_WS);

    }

    /**
     * The constructor performs a blocking HTTP GET and stores the whole response body in page. It
     * must run off the main thread, since Android rejects network calls on the UI thread. Any
     * failure is logged and caught, leaving page as "", so callers find out only when parsing
     * fails.
     */
    class GetHttp {
        public String page = "";
        public GetHttp(String addr) throws Exception {
            BufferedReader br = null;
            try {
                HttpClient client = new DefaultHttpClient();
                // Sends "android" as the User-Agent on each request made by this client.
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");  // NOME DO MEU USERAGENT
                HttpGet    request = new HttpGet();  // HTTP GET
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(addr));
                HttpResponse response = client.execute(request);
                // InputStreamReader with no charset uses the platform default, which is UTF-8 on
                // Android; the response's own charset header is not consulted.
                br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                // LENDO STRING DE UMA LINHA (NÃO EFICIENTE):
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // A line separator is added after every line, so the body always ends in one; the
                // JSON parser skips this whitespace.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = br.readLine()) != null) {
                    sb.append(line+NL);
                }
                // The reader is also closed in finally; closing a BufferedReader that is already
                // closed does nothing, so the second call is harmless.
                br.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch(Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if(br != null) { try { br.close(); } catch(IOException e) { Log.e("GetHttp", e.toString()); } }
            }
        }
    }

    /**
     * Replaces apostrophes with an acute accent and spaces with %20; for example "a b'c" becomes
     * "a%20b´c". Neither " " nor "'" has a special meaning in the regex.
     */
    public String RemoveEspacos(String texto) {
        texto = texto.replaceAll("'", "´");
        texto = texto.replaceAll(" ", "%20");
        return texto;
    }

    /**
     * Maps accented Latin letters to their plain letters and spaces to %20, one character class
     * per vowel group; for example "São João" becomes "Sao%20Joao".
     */
    public String RemoveAcentos(String texto) {
        texto = texto.replaceAll("[ÀÁÂÃÄ]","A");
        texto = texto.replaceAll("[àáâãä]","a");
        texto = texto.replaceAll("[ÈÉÊË]","E");
        texto = texto.replaceAll("[èéêë]","e");
        texto = texto.replaceAll("[ÌÍÎÏ]","I");
        texto = texto.replaceAll("[ìíîï]","i");
        texto = texto.replaceAll("[ÒÓÔÕÖ]","O");
        texto = texto.replaceAll("[òóôõö]","o");
        texto = texto.replaceAll("[ÙÚÛÜ]","U");
        texto = texto.replaceAll("[ùúûü]","u");
        texto = texto.replaceAll("[Ç]","C");
        texto = texto.replaceAll("[ç]","c");
        texto = texto.replaceAll("[Ñ]","N");
        texto = texto.replaceAll("[ñ]","n");
        texto = texto.replaceAll(" ","%20");
        return texto;
    }

    /**
     * The dialog title is always "Aviso" whatever titulo holds; the neutral "ok" button just
     * closes it.
     */
    public void MensagemAlerta(String titulo, String texto){
        AlertDialog.Builder dialog = new AlertDialog.Builder(Adm_Add_06forn.this, R.style.EcomStyledDialog);
        dialog.setMessage(texto);
        dialog.setTitle("Aviso");
        dialog.setIcon(R.drawable.ecomalerta);
        dialog.setNeutralButton("ok", null);
        dialog.show();
    }

    /**
     * Same dialog as MensagemAlerta but with the grave-alert icon; the title is again fixed to
     * "Aviso".
     */
    public void MensagemAlertaGrave(String titulo, String texto){
        AlertDialog.Builder dialog = new AlertDialog.Builder(Adm_Add_06forn.this, R.style.EcomStyledDialog);
        dialog.setMessage(texto);
        dialog.setTitle("Aviso");
        dialog.setIcon(R.drawable.ecomalertagrave);
        dialog.setNeutralButton("ok", null);
        dialog.show();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * the result goes back only through the outer fields. The ProgressDialog stays up for the
     * whole request, so the user cannot tap OK again while a send is running.
     */
    public class Json_Gravar extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            contador_gravar++;
            pd.setMessage("Aguarde, gravando os dados. Ao final, você será direcionado para o cadastro do cliente.");
            pd.show();
            // Clears any SUCCESS left by an earlier send, so a response that sets nothing cannot
            // be taken as success.
            ret_info = "FAILURE";
        }

        @Override
        protected Void doInBackground(String... params) {

            // Reads the URL_WS field rather than params[0]; Gravar has finished building it before
            // execute is called, so both hold the same address.
            JsonGravarFile(URL_WS); //get json

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            pd.dismiss();
            // Three outcomes: a network or parse failure ("SIM"), a server "SUCCESS", or any other
            // server status, which shows the server's ret_msg in the grave alert.
            if(erroconexao.equals("SIM")){

                MensagemAlerta("Erro","Houve um erro ao incluir este cliente.");

            }else{

                if(ret_info.equals("SUCCESS")){
                    Toast.makeText(Adm_Add_06forn.this, "CLIENTE INSERIDO !", Toast.LENGTH_LONG).show();
                    Finalizado_Ir();
                }else{

                    MensagemAlertaGrave("Erro",ret_msg);

                }
            }
        }
    }

    /**
     * Deletes the draft and clears every selecionado flag in adm_atividades only after the server
     * accepted the record, so a failed send keeps the draft for another try. It then opens the new
     * record's detail screen.
     */
    public void Finalizado_Ir(){

        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
        bancodados.execSQL("DELETE FROM adm_novocli WHERE selecionado=1");
        Log.d("WSX sql","DELETE FROM adm_novocli WHERE selecionado=1");

        bancodados.execSQL("UPDATE adm_atividades set selecionado =0");
        bancodados.close();
        Log.d("WSX", "Gravando db UPDATE adm_atividades set selecionado =0");

        CadastroDetalhe2();
    }

    /**
     * Offers three choices after insertion: send contract photos (Anexos), view the record
     * (CadastroDetalhe2), or go back to the admin menu.
     */
    public void Finalizado_Irxx(){

        AlertDialog.Builder dialog = new AlertDialog.Builder(Adm_Add_06forn.this, R.style.EcomStyledDialog);
        dialog.setTitle("Finalizado");
        dialog.setMessage("Cliente inserido com Sucesso\nVocê quer enviar as fotos do contrato em papel ou visualizar o cadastro no app ?");
        dialog.setIcon(R.drawable.alertaok);

        dialog.setNeutralButton("ENVIAR CONTRATO\n", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {

                Anexos();

            }
        });

        dialog.setNegativeButton("VER CADASTRO\n", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                CadastroDetalhe2();
            }
        });


        dialog.setPositiveButton("SAIR\n", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Adm_Menu();
            }
        });

        dialog.show();



    }

    /**
     * finish() only schedules this activity to close, so the startActivity call below still runs.
     * The draft code cto is passed as docnumero and the origin is tagged "Adm_Add_06".
     */
    public void Anexos() {
        finish();
        try {
            Intent abrir = new Intent(Adm_Add_06forn.this, AdmAnexoFotos.class);
            abrir.putExtra("foto","1");
            abrir.putExtra("docnumero", cto);
            abrir.putExtra("codclipromo",editora);
            abrir.putExtra("userid",userid);
            abrir.putExtra("origem","Adm_Add_06");

            abrir.setAction(Intent.ACTION_MAIN);
            startActivity(abrir);
        }   catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." +e);
        }
    }

    public void Adm_Menu() {
        finish();
        try {
            Intent abrir = new Intent(Adm_Add_06forn.this, Adm_Menu.class);
            abrir.setAction(Intent.ACTION_MAIN);
            startActivity(abrir);
        }   catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar" +e);
        }
    }

    /**
     * Opens the detail screen for the record number returned by the server, passed with a "00"
     * prefix, for example "001234" for andautonum "1234", with the list sorted by name.
     */
    public void CadastroDetalhe2() {
        finish();
        try {
            Intent CadastroDetalhe2 = new Intent(Adm_Add_06forn.this, CadastroDetalhe2.class);
            CadastroDetalhe2.setAction(Intent.ACTION_MAIN);
            CadastroDetalhe2.putExtra("cadastro_nome","00"+andautonum);
            CadastroDetalhe2.putExtra("origem","ADM");
            CadastroDetalhe2.putExtra("ordenacao","nome");
            startActivity(CadastroDetalhe2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    /**
     * Worker-thread reader for the same "retorno" envelope: it fills ret_info, produto_padrao and
     * edicao_padrao from the pd and ed keys, the last element winning. Any exception sets
     * erroconexao to "SIM".
     */
    private void JSONFileProdutoEdicao(String parametros){
        try{
            page = new GetHttp(parametros).page;

            final JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray registros = json.getJSONArray("retorno");
            for(int i = 0; i < registros.length(); i++) {
                JSONObject jsonChildNode = (JSONObject) new JSONTokener(registros.getString(i)).nextValue();
                ret_info = jsonChildNode.getString("ret_info");
                produto_padrao = jsonChildNode.getString("pd");
                edicao_padrao = jsonChildNode.getString("ed");
            }

        }catch (Exception e) {
            Log.d("WSX",e.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Makes two passes over adm_products: the first counts rows, the second copies them into
     * produtos starting at index 1. For example, with products A and B and current product X, the
     * array is [X, A, B]. If the table is empty, the second loop's getString throws and the catch
     * shows the Toast.
     */
    public void SpinnerProduto() {
        try {

            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT produto FROM adm_produtos order by produto", null);

            int Count = 0;
            if (cursor.moveToFirst())
                do {
                    Log.d("WSX","Produto: " +cursor.getString(cursor.getColumnIndexOrThrow("produto")));
                    Count++;
                } while (cursor.moveToNext());
            Log.d("WSX","SPINNER produtos numero de registros:"+ Count);

            produtos = new String[Count + 1]; // ACRESCENTAMOS 1 PARA O PRODUTO ATUAL OU PADRÃO NO ÍNDICE 0
            int i = 1; // OS PRODUTOS DO BANCO COMEÇAM APÓS O ÍNDICE 0
            if (produto.equals("")) {
                if (!produto_padrao.equals("")) {
                    // The chained assignment keeps produto and entry 0 the same, so a draft with
                    // no product takes the default. If both are empty, entry 0 keeps Java's
                    // default null.
                    produto = produtos[0] = produto_padrao;
                }
            } else {
                    produto = produtos[0] = produto;
            }

            // The cursor is rewound because the counting loop left it past the last row.
            cursor.moveToFirst();
            do {
                produtos[i] = cursor.getString(cursor.getColumnIndexOrThrow("produto"));
                i++;
            } while (cursor.moveToNext());
            Spinner spinner = (Spinner) findViewById(R.id.produto);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.my_spinner_item_adm, produtos);
            adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position!= 0) { // 0 MANTÉM O PRODUTO ATUAL
                        produto = produtos[position];
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // produto has already taken the current value, so clearing entry 0 afterwards does not
            // change what ConfirmarGravar will save.
            produtos[0] = ""; // ÍNDICE 0 FICA VAZIO
            // Each rebuild starts with no second entity, so a second product chosen before a
            // rebuild is forgotten.
            produto2="";

            Spinner spinner2 = (Spinner) findViewById(R.id.produto2);
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                    R.layout.my_spinner_item_adm, produtos);
            adapter2.setDropDownViewResource(R.layout.my_spinner_item_adm);
            spinner2.setAdapter(adapter);

            spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position!= 0) { // 0 É VAZIO
                        produto2 = produtos[position];
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception ex) {
            // Any failure while reading or binding the list, including an empty product table,
            // ends here with a short Toast that shows the exception text.
            Toast.makeText(Adm_Add_06forn.this, "Oops! Houve um erro ao ler a lista de Produtos. Informe esta msg ao administrador: " + ex, Toast.LENGTH_SHORT).show();
        } finally {
            bancodados.close();
        }
    }

    /**
     * Shows the progress bar, fetches the default product and edition from URL_WS on a worker
     * thread, then rebuilds the spinners on the UI thread so a new produto_padrao can take index
     * 0.
     */
    public class Json_ProdutoEdicao extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            ret_info = "Failure";
        }

        @Override
        protected Void doInBackground(String... params) {

            JSONFileProdutoEdicao(URL_WS); //get json

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            SpinnerProduto();
        }
    }

    /**
     * Loads the marked draft row into the fields and EditTexts only when exactly one row is
     * marked; otherwise the form stays empty. SpinnerProduto runs in both cases, after produto is
     * loaded, so the spinner's first entry reflects the draft.
     */
    public void BuscaRascunho(){

        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
        cursor = bancodados.rawQuery("SELECT * FROM adm_novocli WHERE selecionado=1", null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            cto = cursor.getString(cursor.getColumnIndexOrThrow("cto"));
            autorizante = cursor.getString(cursor.getColumnIndexOrThrow("autorizante"));
            cargo = cursor.getString(cursor.getColumnIndexOrThrow("cargo_autoriz"));

            produto = cursor.getString(cursor.getColumnIndexOrThrow("produto"));
            edicao = cursor.getString(cursor.getColumnIndexOrThrow("edicao"));
            valor = cursor.getString(cursor.getColumnIndexOrThrow("valor"));
            senha = cursor.getString(cursor.getColumnIndexOrThrow("senha"));
            desconto = cursor.getString(cursor.getColumnIndexOrThrow("desconto"));
            cavista = cursor.getString(cursor.getColumnIndexOrThrow("cavista"));
            ccartao = cursor.getString(cursor.getColumnIndexOrThrow("ccartao"));
            ccheque = cursor.getString(cursor.getColumnIndexOrThrow("ccheque"));
            texto = cursor.getString(cursor.getColumnIndexOrThrow("texto"));

            // An empty stored amount is not written back, because setText would start
            // MoneyTextWatcher, which turns an empty field into a formatted zero.
            if(!valor.equals("")){
                edit_valor.setText(valor);
            }

            edit_cto.setText(cto);
            edit_autorizante.setText(autorizante);
            edit_cargo.setText(cargo);
            edit_cavista.setText(cavista);
            edit_ccartao.setText(ccartao);
            edit_ccheque.setText(ccheque);
            edit_texto.setText(texto);
            edit_senha.setText(senha);
            edit_desconto.setText(desconto);

        }
        bancodados.close();
        SpinnerProduto();
    }

    // /////////////////////////////////////////////
    // MIC
    private View.OnClickListener myButtonListener = new View.OnClickListener() {

        // Each mic button records which field it belongs to before starting the recognizer; ids
        // not listed here are ignored.
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btnSpeak_autorizante:
                    campo_ouvir = "autorizante";
                    promptSpeechInput();
                    break;
                case R.id.btnSpeak_cargo:
                    campo_ouvir = "cargo";
                    promptSpeechInput();
                    break;
                case R.id.btnSpeak_cavista:
                    campo_ouvir = "cavista";
                    promptSpeechInput();
                    break;
                case R.id.btnSpeak_ccartao:
                    campo_ouvir = "ccartao";
                    promptSpeechInput();
                    break;
                case R.id.btnSpeak_ccheque:
                    campo_ouvir = "ccheque";
                    promptSpeechInput();
                    break;
                case R.id.btnSpeak_texto:
                    campo_ouvir = "texto";
                    promptSpeechInput();
                    break;
            }
        }
    };

    /**
     * Asks the system recognizer for free-form speech in pt-BR. When no app can handle the intent,
     * ActivityNotFoundException is caught and a short "not supported" Toast is shown instead.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            String msgerro = a.toString();
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
            Log.d("WSX erro", msgerro);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A cancelled recognition, or one with no data, leaves every field as it was.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // Takes the first, best-ranked result and capitalizes its first letter, so
                    // "gerente" becomes "Gerente".
                    String mTranslatedWord = result.get(0);

                    mTranslatedWord = mTranslatedWord.substring(0, 1).toUpperCase()
                            + mTranslatedWord.substring(1);

                    switch (campo_ouvir) {

                        case "autorizante":
                            // An empty field gets the recognized words as they are; otherwise they
                            // are added after a single space, so several dictations build up one
                            // text.
                            if(edit_autorizante.getText().toString().equals(""))
                                edit_autorizante.setText(mTranslatedWord);
                            else
                                edit_autorizante.setText(edit_autorizante.getText()
                                        .toString() + " " + mTranslatedWord);
                            break;
                        case "cargo":
                            if(edit_cargo.getText().toString().equals(""))
                                edit_cargo.setText(mTranslatedWord);
                            else
                                edit_cargo.setText(edit_cargo.getText()
                                        .toString() + " " + mTranslatedWord);
                            break;
                        case "cavista":
                            if(edit_cavista.getText().toString().equals(""))
                                edit_cavista.setText(mTranslatedWord);
                            else
                                edit_cavista.setText(edit_cavista.getText()
                                        .toString() + " " + mTranslatedWord);
                            break;
                        case "ccartao":
                            if(edit_ccartao.getText().toString().equals(""))
                                edit_ccartao.setText(mTranslatedWord);
                            else
                                edit_ccartao.setText(edit_ccartao.getText()
                                        .toString() + " " + mTranslatedWord);
                            break;
                        case "ccheque":
                            if(edit_ccheque.getText().toString().equals(""))
                                edit_ccheque.setText(mTranslatedWord);
                            else
                                edit_ccheque.setText(edit_ccheque.getText()
                                        .toString() + " " + mTranslatedWord);
                            break;
                        case "texto":
                            if(edit_texto.getText().toString().equals(""))
                                edit_texto.setText(mTranslatedWord);
                            else
                                edit_texto.setText(edit_texto.getText()
                                        .toString() + " " + mTranslatedWord);
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Treats the digits in the field as cents and rewrites the field as a localized amount with no
     * currency symbol after each change. A WeakReference is used so the watcher alone does not
     * keep the EditText alive.
     */
    public class MoneyTextWatcher implements TextWatcher {
        private final WeakReference<EditText> editTextWeakReference;
        private final Locale locale;

        public MoneyTextWatcher(EditText editText) {
            editTextWeakReference = new WeakReference<EditText>(editText);
            locale = Locale.getDefault();
        }

        public MoneyTextWatcher(EditText editText, Locale locale) {
            editTextWeakReference = new WeakReference<EditText>(editText);
            // A null locale falls back to the device default, the same as the one-argument
            // constructor.
            if (locale == null) {
                locale = Locale.getDefault();
            }
            this.locale = locale;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            EditText editText = editTextWeakReference.get();
            if (editText == null) return;
            // The watcher removes itself before setText and adds itself back at the end; otherwise
            // its own rewrite would call afterTextChanged again without end.
            editText.removeTextChangedListener(this);
            BigDecimal parsed = parseToBigDecimal(editable.toString(), locale);
            Log.d("WSX","parsed: " +parsed);
            String formatted = NumberFormat.getCurrencyInstance(locale).format(parsed);
            Log.d("WSX","formatted: " +formatted);
            String replaceable = String.format("[%s]",
                    NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
            Log.d("WSX","replaceable2: " +replaceable);
            // The currency symbol sits inside a regex character class, so each of its characters
            // is removed on its own and only the grouped digits and decimal separator remain.
            String cleanString = formatted.replaceAll(replaceable, "");
            Log.d("WSX","cleanString2: " +cleanString);
            editText.setText(cleanString);
            // Puts the cursor at the end so the next typed digit is appended and shifts the cents
            // left.
            editText.setSelection(cleanString.length());
            editText.addTextChangedListener(this);
        }

        /**
         * Strips the currency symbol's characters, commas, dots, whitespace and no-break spaces,
         * then reads the remaining digits as cents. Example: "12,34" plus a typed "5" gives
         * "12,345", then "12345", then 12345.00 divided by 100 gives 123.45. The division keeps
         * scale 2 and rounds toward negative infinity.
         */
        private BigDecimal parseToBigDecimal(String value, Locale locale) {
            String replaceable = String.format("[%s,.\\s\\u00A0]",
                    NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
            Log.d("WSX","replaceable: " +replaceable);

            String cleanString = value.replaceAll(replaceable, "");
            Log.d("WSX","cleanString: " +cleanString);

            // CAMPO APAGADO VALE ZERO
            if (cleanString.isEmpty()) {
                return BigDecimal.ZERO;
            }

            return new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
        }
    }

    /**
     * Logs the text length on each change; when the text is exactly four characters long, it
     * copies them into a local and logs the value.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("WSX","Tamanho é: " +s.toString().length());
            // Matches only at length 4, so typing a fifth character or deleting back to three
            // skips this branch.
            if(s.toString().length() == 4){
                String fone = s.toString().substring(0, 4);
                Log.d("WSX", "valor digitado É : "+ s);
            }
        }
    };

}
