/*
 * An Android screen that loads one registration record by the code passed in the "cto" intent
 * extra, lets the user edit its contact and address fields, and saves them through web service
 * calls built as GET URLs. onCreate reads the service base URL and a maps key from the local
 * "MiveRio" database and user data from "Usuario", then runs Json_Contrato to fill the fields.
 * Saving follows a fixed chain: Confirmar, then GravarDados, then (only when street or city
 * changed) BuscarGPS and its geocoding task, then GravarFinal and Json_Gravar. All steps share the
 * activity's string fields (the record values, URL_WS, ret_info, erroconexao) between the UI
 * thread and the background tasks instead of passing values along.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class Adm_Fornecedor_Editar extends Activity {

    /**
     * Read from the login table; a value above zero makes the attachments button visible.
     */
    int admin = 0;
    /**
     * Set to "SIM" when a load or save request throws; GravarFinal resets it to "NÃO" before each
     * save, and Json_Gravar checks it before looking at ret_info.
     */
    String erroconexao = "NÃO";
    /**
     * Base URL read from the config table; service paths such as "services/adm/..." are appended
     * with no separator, so any needed trailing slash must already be part of this value.
     */
    String conexdb = "";
    protected TextView edit;
    protected EditText edit_nome, edit_fone1, edit_fone2, edit_fone3, edit_email, edit_site, editfield,edit_cel1, edit_cel2, edit_cel3;
    TextView edit_logradouro, edit_complemento, edit_bairro, edit_cidade, edit_cep, edit_pais, edit_uf;
    /**
     * Status shared by all requests: the load and save tasks reset it to "Failure" in onPreExecute
     * and expect "SUCCESS" from the server, while Json_Google writes "Success" or "Failure" for
     * the geocoding result.
     */
    String ret_info = "Failure";
    String ret_msg = "";
    Button button;
    ImageButton button_anexo;
    /**
     * Record number returned by the save call; "00000000" is treated as a partial update in
     * Finalizado_Ir, and any other value is prefixed with "00" when opening CadastroDetalhe2.
     */
    String andautonum = "";
    /**
     * Holds whichever request URL is current (load, geocode or save); each background task reads
     * this field instead of its execute argument, so it must not change between execute and
     * doInBackground.
     */
    private String URL_WS;
    String msgerrodebug = "";
    private String page;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    String editora = "";
    String codguia = "";
    String userid = "";
    String nome = "";
    String fone1 = "";
    String fone2 = "";
    String fone3 = "";
    String cel1 = "";
    String cel2 = "";
    String cel3 = "";
    String email = "";
    String site = "";
    String atividade = "";
    String pais = "";
    String uf = "";
    String cep = "";
    String cidade = "";
    String logradouro = "";
    String bairro = "";
    String complemento = "";
    String lat = "";
    String lng = "";
    String cto = "";
    String valor = "";
    String autorizante = "";
    String cargo = "";
    String etapaatual = "6";
    String totaletapas = "6";
    String produto = "";
    String edicao = "";
    String codcli = "";
    Cursor cursor;
    String nomeadmin = "";
    /**
     * Coordinates actually sent on save: loaded from the service, replaced by geocoding only when
     * a location is parsed from the response.
     */
    String Lat = "";
    String Lng = "";

    /**
     * Maps key from the config table, sent as the key parameter of the geocoding request.
     */
    String keymapapi = "";

    /**
     * One progress dialog shared by the load and save tasks; each task shows it in onPreExecute
     * and dismisses it in onPostExecute.
     */
    private ProgressDialog pd;

    /**
     * Reads local settings and login data, binds the views, builds the load URL and starts the
     * asynchronous load; the save listener is attached right away, but the save button is only
     * made visible once the load succeeds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_fornecedor_editar);
        Log.d("WSX ACTITIVY", "********************* ADM_FORNECEDOR_EDITAR ***************");

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select * from config", null);
            // If the config table is empty, getString throws and the catch leaves conexdb and
            // keymapapi as empty strings.
            cursor.moveToFirst();

            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            keymapapi = cursor.getString(cursor.getColumnIndexOrThrow("keymapapi"));
        } catch (Exception er1) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        pd = new ProgressDialog(this, R.style.EcomStyledDialog);

        Intent info = this.getIntent();
        // The record code used in the header label and in the load, save and attachment requests.
        cto = info.getStringExtra("cto");

        edit = (TextView) findViewById(R.id.leg_cto);
        edit.setText("Cód. no. " + cto );

        edit_nome      = (EditText) findViewById(R.id.nome);
        edit_fone1     = (EditText) findViewById(R.id.fone1);
        edit_fone2     = (EditText) findViewById(R.id.fone2);
        edit_fone3     = (EditText) findViewById(R.id.fone3);
        edit_cel1      = (EditText) findViewById(R.id.cel1);
        edit_cel2      = (EditText) findViewById(R.id.cel2);
        edit_cel3      = (EditText) findViewById(R.id.cel3);
        edit_email     = (EditText) findViewById(R.id.email);
        edit_site      = (EditText) findViewById(R.id.site);
        edit_logradouro = (TextView) findViewById(R.id.logradouro);
        edit_complemento = (TextView) findViewById(R.id.complemento);
        edit_bairro    = (TextView) findViewById(R.id.bairro);
        edit_cidade    = (TextView) findViewById(R.id.cidade);
        edit_cep       = (TextView) findViewById(R.id.cep);
        edit_uf        = (TextView) findViewById(R.id.uf);
        edit_pais      = (TextView) findViewById(R.id.pais);


        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        if (msgerrodebug.equals("On")) setTitle("Adm_Contrato_Editar");

        try{
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config" , null);

            // editora and codguia are only taken when the config table has exactly one row;
            // otherwise they stay empty.
            if(cursor.getCount() == 1){
                cursor.moveToFirst();
                editora  = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia  = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }
        } catch (Exception e) { } finally {
            bancodadosusuario.close();
        }

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT admin,free5,free1 FROM login", null);

            // Same single-row rule for login: with zero or several rows, admin stays 0 and userid
            // stays empty.
            if(cursor.getCount() == 1){
                cursor.moveToFirst();
                admin = cursor.getInt(cursor.getColumnIndexOrThrow("admin"));
                nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        } catch (Exception e) { } finally {
            bancodadosusuario.close();
        }
        if (msgerrodebug.equals("On")) {
            setTitle("ADM_CONTRATO_EDITAR " + nomeadmin);
        } else{
            setTitle("Dados básicos do cadastro");
        }

        // Parameters are concatenated unencoded here; RemoveAcentos then strips accents and turns
        // spaces into %20 across the whole URL.
        URL_WS = conexdb + "services/adm/adm_fornecedor_busca_v3.php?userid=" + userid;
        URL_WS = URL_WS + "&cli=" + editora;
        URL_WS = URL_WS + "&cto=" + cto;
        URL_WS = RemoveAcentos(URL_WS);
        Log.d("WSX Json", URL_WS);

        button = (Button) findViewById(R.id.buttonok);
        button_anexo = (ImageButton) findViewById(R.id.buttonanexo);

        if (admin > 0)
        {
            button_anexo.setVisibility(Button.VISIBLE);
        }

        // The load runs in the background; the record fields are copied into the views in
        // Json_Contrato.onPostExecute.
        new Json_Contrato().execute(URL_WS);

        addListenerOnButton();
    }

    /**
     * Wires the OK button to the confirmation step and the attachment button to Anexos.
     */
    public void addListenerOnButton() {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Confirmar();
            }
        });

        button_anexo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Anexos();
            }
        });

    }

    /**
     * Opens the photo attachment screen for this record, passing cto as the document number plus
     * the client code and user id read in onCreate.
     */
    public void Anexos() {
        try {
            Intent intent = new Intent(Adm_Fornecedor_Editar.this, AdmAnexoFotos.class);
            intent.putExtra("foto", "1");
            intent.putExtra("docnumero", cto);
            intent.putExtra("codclipromo", editora);
            intent.putExtra("userid", userid);
            intent.putExtra("origem", "Adm_Fornecedor_Editar");
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }catch(Exception er){
            MensagemAlerta("Erro","Erro ao abrir." + er);
        }
    }

    /**
     * Inserts a separator (a space, or "-" when editora is "7") into digit strings of known
     * lengths. For example "21987654321" (11) becomes "21 98765 4321", "2133334444" (10) becomes
     * "21 3333 4444", "12345678" (8) becomes "1234 5678". Empty text and any other length, such as
     * "2198765-4321" (12), come back unchanged, so text that is already formatted is not formatted
     * twice.
     */
    public String FormataFone(String texto){
        String novousfone = texto;
        String deslocamento = " ";
        if(editora.equals("7")) deslocamento = "-";

        switch (texto.length())
        {
            case 0:
                return (texto);
            case 8:
                novousfone = novousfone.substring(0, 4) + deslocamento + novousfone.substring(4);
                break;
            case 9:
                novousfone = novousfone.substring(0, 5) + deslocamento + novousfone.substring(5);
                break;
            case 10:
                novousfone = novousfone.substring(0, 2) + deslocamento +
                        novousfone.substring(2, 6) + deslocamento +
                        novousfone.substring(6);
                break;
            case 11:
                novousfone = novousfone.substring(0, 2) + deslocamento +
                        novousfone.substring(2, 7) + deslocamento +
                        novousfone.substring(7);
                break;
            default:
                return (texto);
        }
        return (novousfone);
    }

    /**
     * Copies every view into the shared fields (formatting phones and CEP), then asks for
     * confirmation; this copy must happen before GravarDados, which compares the new street and
     * city against the loaded ones.
     */
    public void Confirmar() {
        String msg="";

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_nome.getWindowToken(), 0);
        nome       = edit_nome.getText().toString();
        fone1      = FormataFone(edit_fone1.getText().toString());
        fone2      = FormataFone(edit_fone2.getText().toString());
        fone3      = FormataFone(edit_fone3.getText().toString());
        cel1       = FormataFone(edit_cel1.getText().toString());
        cel2       = FormataFone(edit_cel2.getText().toString());
        cel3       = FormataFone(edit_cel3.getText().toString());
        email      = edit_email.getText().toString();
        site       = edit_site.getText().toString();
        logradouro = edit_logradouro.getText().toString();
        complemento = edit_complemento.getText().toString();
        bairro     = edit_bairro.getText().toString();
        cidade     = edit_cidade.getText().toString();
        cep        = edit_cep.getText().toString();
        // Only an 8-character CEP gets a hyphen: "20040020" becomes "20040-020"; other lengths are
        // saved as typed.
        if(cep.length() == 8) cep  = cep.substring(0, 5) + "-" + cep.substring(5);
        uf         = edit_uf.getText().toString();
        pais       = edit_pais.getText().toString();

        // fone1 is always listed, even when empty; the other phones, email and site are only added
        // when not empty.
        msg = nome + "\n" + fone1;
        if (fone2.length() > 0) msg = msg + "\n" + fone2;
        if (fone3.length() > 0) msg = msg + "\n" + fone3;
        if (cel1.length() > 0) msg = msg + "\n" + cel1;
        if (cel2.length() > 0) msg = msg + "\n" + cel2;
        if (cel3.length() > 0) msg = msg + "\n" + cel3;
        if (email.length() > 0) msg = msg + "\n" + email;
        if (site.length() > 0) msg = msg + "\n" + site;
        msg = msg + "\n " + logradouro + " " + complemento;
        msg = msg + "\n" + bairro + " " + cep;
        msg = msg + "\n" + cidade;
        msg = msg + "\n" + uf + " " + pais;

        AlertDialog.Builder builder = new AlertDialog.Builder(Adm_Fornecedor_Editar.this, R.style.EcomStyledDialog);
        builder.setTitle("Confirmar");
        builder.setMessage("O que você digitou está correto ?\n\n" + msg);
        builder.setIcon(R.drawable.upload);
        // SIM continues to the save chain; NÃO only returns focus to the name field, keeping the
        // typed values.
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GravarDados();
            }
        });
        builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Editar();
            }
        });

        builder.show();

    }

    /**
     * Puts the cursor back on the name field and asks for the soft keyboard, so the user can
     * correct the entry.
     */
    public void Editar() {
        edit_nome.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_nome,InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Runs on the save task's background thread. Each element of "retorno" is read as a string and
     * parsed again, so it may be a nested object or JSON text; the last element's values win. An
     * empty array leaves ret_info at "Failure" from onPreExecute, and any exception, including a
     * missing key, sets erroconexao to "SIM".
     */
    private void Gravar(String link){
        try {
            page = new GetHttp(link).page;

            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonChildNode = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

                ret_info = jsonChildNode.getString("ret_info");
                ret_msg = jsonChildNode.getString("ret_msg");
                andautonum = jsonChildNode.getString("andautonum");


            }
            Log.d("WSX", " Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSX", " erro " + e.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Street plus city as loaded from the service, captured on a successful load so GravarDados
     * can tell whether the address changed.
     */
    String endereco_entrada = "";
    /**
     * When street or city differ from the loaded ones, geocoding runs first and its task calls
     * GravarFinal when done; otherwise the save starts directly. Changing only complemento, CEP or
     * phones does not trigger geocoding.
     */
    public void GravarDados() {

        if(!endereco_entrada.equals(logradouro + cidade)) {
            Toast.makeText(Adm_Fornecedor_Editar.this, "Calculando GPS para o novo endereço...", Toast.LENGTH_LONG).show();
            BuscarGPS();
        }else {
            GravarFinal();
        }
    }

    /**
     * Builds the save URL from the shared fields set in Confirmar (and Lat/Lng from load or
     * geocoding), then runs Json_Gravar.
     */
    public void GravarFinal() {

        // Cleared here so a failure from an earlier attempt does not show an error for this one.
        erroconexao = "NÃO";
        URL_WS = conexdb + "services/adm/adm_fornecedor_gravar_v3.php?userid=" + userid;
        URL_WS = URL_WS + "&cli=" + editora;
        URL_WS = URL_WS + "&cto=" + cto;
        String parametros="";
        // Each value is URL-encoded as UTF-8, which turns spaces into "+"; UTF-8 is a charset
        // every Java platform must support, so these catch blocks are not expected to run.
        try {
            parametros ="&nm=" + URLEncoder.encode(nome, "utf-8");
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
        // Because the values are already encoded, this pass only changes raw accented letters or
        // spaces left in the base URL, userid, editora or cto.
        URL_WS = RemoveAcentos(URL_WS);
        Log.d("WSX Json", URL_WS);

        new Json_Gravar().execute(URL_WS);
    }

    /**
     * Replaces accented Latin vowels, Ç and Ñ with their plain letters and each space with %20;
     * for example "São João" becomes "Sao%20Joao". Other characters are left as they are.
     */
    public String RemoveAcentos(String str) {
        str = str.replaceAll("[ÀÁÂÃÄ]","A");
        str = str.replaceAll("[àáâãä]","a");
        str = str.replaceAll("[ÈÉÊË]","E");
        str = str.replaceAll("[èéêë]","e");
        str = str.replaceAll("[ÌÍÎÏ]","I");
        str = str.replaceAll("[ìíîï]","i");
        str = str.replaceAll("[ÒÓÔÕÖ]","O");
        str = str.replaceAll("[òóôõö]","o");
        str = str.replaceAll("[ÙÚÛÜ]","U");
        str = str.replaceAll("[ùúûü]","u");
        str = str.replaceAll("[Ç]","C");
        str = str.replaceAll("[ç]","c");
        str = str.replaceAll("[Ñ]","N");
        str = str.replaceAll("[ñ]","n");
        str = str.replaceAll(" ","%20");
        return str;
    }

    /**
     * Starts the Adm_Menu activity as a new screen on top of this one.
     */
    public void Adm_Menux() {
        try {
            Intent intent = new Intent(Adm_Fornecedor_Editar.this, Adm_Menu.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);

        } catch (Exception er) {
            MensagemAlerta("Erro", "Não foi possível avançar" + er);
        }
    }

    /**
     * Only closes this screen, returning to whatever activity is below it.
     */
    public void Adm_Menu() {
        finish();
    }

    /**
     * Shows a message with a fixed "Aviso" title and an ok button that just closes the dialog.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        AlertDialog.Builder alertaConclusao = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertaConclusao.setMessage(mensagem);
        alertaConclusao.setTitle("Aviso");
        alertaConclusao.setIcon(R.drawable.ecomalerta);
        alertaConclusao.setNeutralButton("ok", null);
        alertaConclusao.show();
    }
    /**
     * Same dialog as MensagemAlerta, with the stronger alert icon.
     */
    public void MensagemAlertaGrave(String titulo, String mensagem){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setMessage(mensagem);
        builder.setTitle("Aviso");
        builder.setIcon(R.drawable.ecomalertagrave);
        builder.setNeutralButton("ok",null);
        builder.show();
    }

    /**
     * After a save: "00000000" as the record number shows a warning; any other value offers to
     * open the record's detail screen (SIM) or close this one (NÃO).
     */
    public void Finalizado_Ir(){

        if (andautonum.equals("00000000")) {
            MensagemAlertaGrave("Aviso","Atualização parcial, cadastro parece não estar publicado no aplicativo.");
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
            builder.setTitle("Confirmar");
            builder.setMessage("Cliente atualizado com Sucesso\nVocê quer verificar o cadastro ?");
            builder.setIcon(R.drawable.ecomalerta);
            builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    CadastroDetalhe2();
                }
            });
            builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Adm_Menu();
                }
            });

            builder.show();
        }
    }



    ////********************************************************////
    ////**************** IR PARA OUTRA ACTIVITY ****************////
    ////********************************************************////

    public void CadastroDetalhe2() {
        // The detail screen receives "00" plus the record number, so "12345678" is passed as
        // "0012345678".
        try {
            Intent intent = new Intent(Adm_Fornecedor_Editar.this, CadastroDetalhe2.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("cadastro_nome", "00" + andautonum);
            intent.putExtra("origem", "ADM");
            intent.putExtra("ordenacao", "nome");
            startActivity(intent);

        } catch (Exception er) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + er);
        }
    }

    /**
     * Loads the record: shows the progress dialog, fetches and parses in the background, and fills
     * the views on the UI thread only when ret_info is "SUCCESS".
     */
    public class Json_Contrato extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.setMessage("Carregando Dados ...");
            pd.show();
            ret_info = "Failure";
        }
        @Override
        protected Void doInBackground(String... params) {
            // Reads the URL_WS field set in onCreate; the execute argument is not used.
            JSONFileContrato(URL_WS);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pd != null)  pd.dismiss();
            if(ret_info.equals("SUCCESS")){
                // Snapshot taken before any edit, so GravarDados compares against the loaded
                // street and city.
                endereco_entrada = logradouro + cidade;
                button.setVisibility(Button.VISIBLE);

                edit_nome.setText(nome);
                // Phone fields get the digits-only values left by JSONFileContrato, so FormataFone
                // can format them on confirm.
                edit_fone1.setText(fone1);
                edit_fone2.setText(fone2);
                edit_fone3.setText(fone3);
                edit_cel1.setText(cel1);
                edit_cel2.setText(cel2);
                edit_cel3.setText(cel3);
                edit_email.setText(email);
                edit_site.setText(site);
                edit_logradouro.setText(logradouro);
                edit_complemento.setText(complemento);
                edit_cep.setText(cep);
                edit_bairro.setText(bairro);
                edit_uf.setText(uf);
                edit_cidade.setText(cidade);
                edit_pais.setText(pais);
            }
        }
    }

    /**
     * Performs a blocking HTTP GET in its constructor and keeps the body in page, joining lines
     * with the system line separator. Errors are logged and caught here, so page stays an empty
     * string; callers then fail when parsing that empty text as JSON, which is how a network error
     * reaches their catch blocks.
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
                Log.d("GetHttp", e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e)
                    {
                        Log.d("GetHttp", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Runs on the load task's background thread. Every listed key must be present in each element,
     * or getString throws and erroconexao becomes "SIM"; ret_info is read first, before the other
     * keys.
     */
    private void JSONFileContrato(String url) {
        try {
            page = new GetHttp(url).page;

            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonChildNode = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

                ret_info    = jsonChildNode.getString("ret_info");
                cto         = jsonChildNode.getString("cto");
                nome        = jsonChildNode.getString("nm");
                fone1       = jsonChildNode.getString("f1");
                fone2       = jsonChildNode.getString("f2");
                fone3       = jsonChildNode.getString("f3");
                cel1        = jsonChildNode.getString("c1");
                cel2        = jsonChildNode.getString("c2");
                cel3        = jsonChildNode.getString("c3");
                email       = jsonChildNode.getString("em");
                site        = jsonChildNode.getString("st");
                logradouro  = jsonChildNode.getString("lg");
                complemento = jsonChildNode.getString("cm");
                bairro      = jsonChildNode.getString("br");
                cidade      = jsonChildNode.getString("cd");
                cep         = jsonChildNode.getString("cp");
                uf          = jsonChildNode.getString("uf");
                pais        = jsonChildNode.getString("ps");
                Lat         = jsonChildNode.getString("lat");
                Lng         = jsonChildNode.getString("lng");

                // Strips everything but digits, for example "(21) 98765-4321" becomes
                // "21987654321" and "20040-020" becomes "20040020", so the confirm step can
                // reformat them uniformly.
                fone1 = fone1.replaceAll("[^\\d]", "");
                fone2 = fone2.replaceAll("[^\\d]", "");
                fone3 = fone3.replaceAll("[^\\d]", "");
                cel1 = cel1.replaceAll("[^\\d]", "");
                cel2 = cel2.replaceAll("[^\\d]", "");
                cel3 = cel3.replaceAll("[^\\d]", "");
                cep = cep.replaceAll("[^\\d]", "");

            }



        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Saves the record: checks erroconexao first for transport or parse errors, then closes the
     * screen on "SUCCESS" or shows the server's ret_msg otherwise.
     */
    public class Json_Gravar extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.setMessage("Gravando Dados ...");
            pd.show();
            // Resetting here also discards the "Success"/"Failure" value left by geocoding, so
            // only the save response decides the outcome.
            ret_info = "Failure";
        }
        @Override
        protected Void doInBackground(String... params) {
            // Uses the URL_WS field, which GravarFinal set just before calling execute.
            Gravar(URL_WS);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pd != null)  pd.dismiss();
            if(erroconexao.equals("SIM")){
                MensagemAlertaGrave("Erro", "Houve um erro ao gravar. Tente novamente ou mais tarde e, se o problema persistir, avise o administrador do sistema.");
            }else{
                if(ret_info.equals("SUCCESS")){
                    finish();
                }else{
                    MensagemAlertaGrave("Erro", ret_msg);
                }
            }
        }
    }

    ////******************************************************************////
    ////**************** BUSCAR Lat e Lng pela API do GOOGLE  ****************////
    ////******************************************************************////


    public void BuscarGPS() {

        // Builds the geocoding request from street and city only, limited to the pt-BR language
        // and the br region, and starts the background lookup.
        String enderecoApi = "";
        String url_google = "";
        String parametros = "";

        // Each part is URL-encoded and joined with spaces; the whole is decoded back and encoded
        // once, so the geocoder reads the address as typed.
        try {
            enderecoApi = " " + URLEncoder.encode(logradouro, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            enderecoApi = enderecoApi + " " + URLEncoder.encode(cidade, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try{
            parametros = "address=" +  URLEncoder.encode(java.net.URLDecoder.decode(enderecoApi, "utf-8"), "utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        url_google = "https://maps.googleapis.com/maps/api/geocode/json?" + parametros;
        parametros = "sensor=false&key=" + keymapapi + "&language=pt-BR&region=br";

        // Overwrites URL_WS with the geocoding URL; GravarFinal later rebuilds it for the save.
        URL_WS = url_google + "&" + parametros;
        // The API key is left out of the log
        Log.d("WSX", url_google);

        new Json_Busca_Lat_Lng_Google_Api().execute(URL_WS);

    }

    /**
     * Set after geocoding: "2" when no location was found and "1" otherwise.
     */
    String alterar_gps = "0";
    /**
     * Geocodes the new address in the background and always continues to GravarFinal, whether or
     * not a location was found.
     */
    public class Json_Busca_Lat_Lng_Google_Api extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... params) {

            Log.d("WSX Json", URL_WS.split("&key=")[0]);
            Json_Google(URL_WS);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (ret_info.equals("Failure")){
                alterar_gps = "2";
            }else{
                alterar_gps = "1";
            }

            // The save proceeds even when geocoding fails; Lat and Lng then keep their loaded
            // values.
            GravarFinal();

        }

    }

    /**
     * Parses the geocoding response by text search instead of walking the JSON tree. A response
     * containing "ZERO_RESULTS" anywhere, in any case, counts as a failure. Otherwise the first
     * lat and lng after the first "location" in the re-serialized text become the new coordinates.
     * If the page does not parse at all, ret_info keeps its previous value and the coordinates are
     * unchanged.
     */
    private void Json_Google(String url) {
        try {
            page = new GetHttp(url).page;

            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();

            String myString = jsonObject.toString();
            Log.d("WSX", "objeto so string  :" + myString);

            // Set before the check so a response without ZERO_RESULTS counts as found, even when
            // no coordinates are extracted later.
            ret_info = "Success";

            if (myString.toLowerCase().contains("ZERO_RESULTS".toLowerCase())) {

                ret_info = "Failure";
                Log.d("WSX", "erro cod:" + jsonObject.getString("status"));//erro  ZERO_RESULTS
            } else {

                Log.d("WSX", "-- STATUS: " + jsonObject.getString("status"));
                String l1 = "";
                String lt1 = "";
                String lt2 = "";

                try {
                    // Cuts the text at the first "location", so the lat and lng searches below
                    // only see keys that follow it.
                    l1 = myString.substring(myString.indexOf("location"), myString.length());
                    // Skips the 5 characters of lat": and keeps at most the next 10, up to the
                    // following comma or brace. For example, "lat":-23.5505199 gives
                    // "-23.550519". A missing key makes substring throw.
                    lt1 = l1.substring(l1.indexOf("lat") + 5, l1.indexOf("lat") + 15).split("[,}\"]")[0];
                    // Same extraction for the longitude, with the same 10-character limit and cut
                    // at the next comma, brace or quote.
                    lt2 = l1.substring(l1.indexOf("lng") + 5, l1.indexOf("lng") + 15).split("[,}\"]")[0];
                } catch (Exception er) {
                    Log.e("WSX erro gps", er.toString());
                    lt1 = null;
                    lt2 = null;
                }

                Log.d("WSX", "lat: :" + lt1 + "lng: :" + lt2);

                // lt1 and lt2 are null only when the substring calls threw, and then Lat and Lng
                // keep their loaded values.
                if (lt1 != null) {
                    Lat = lt1;
                }
                if (lt2 != null) {
                    Lng = lt2;
                }
            }

        } catch (Exception e) {
            Log.e("WSX", e.toString());
        }
    }
}
