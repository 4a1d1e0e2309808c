/*
 * Lets a store administrator view and change delivery settings: whether delivery is active, a time
 * margin, and the dispatch latitude and longitude. onCreate reads the server base address, store
 * id, user id and publisher data from two local SQLite databases, then starts Json_Ler, which
 * fetches the current values over HTTP GET and, on success, has MontaPagina fill the form.
 * Pressing OK copies the fields into the shared string fields and opens Confirmar; answering SIM
 * runs Gravar, which builds the save URL in URL_WS and starts Json_Gravar. Both background tasks
 * leave their outcome in erroconexao, ret_info and ret_msg, which their onPostExecute reads on the
 * UI thread to decide which message to show.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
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
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmEntregaTelentrega extends Activity {

	/**
	 * Holds the last built request URL; Json_Gravar reads this field rather than its execute
	 * argument, so Gravar must set it before starting the task.
	 */
	private String URL_WS;
    private ProgressDialog pd;
    private String page;
    ImageButton buttonVoltarPadrao;
    Button button;
    protected EditText edit_margem_telentrega,edit_latitude_despacho,edit_longitude_despacho;
    protected TextView textoInstrucoes;
    ProgressBar progressbar;
    CheckBox checkbox_telentrega_ativo;
    /**
     * Incremented once per save attempt in Json_Gravar.onPreExecute.
     */
    int contador_gravar=0;
    /**
     * Failure flag: the JSON methods set it to "SIM" on any exception, and the tasks'
     * onPostExecute test only for that value.
     */
    String erroconexao = "NÃO";
    String conexdb = "";
    /**
     * Status and message from the last server reply, written on the background thread and read in
     * onPostExecute after the task ends.
     */
    String ret_info = "",ret_msg="";
    String msgerrodebug = "";
    Cursor cursor;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;  
    SQLiteDatabase bancodadosusuario = null;
    String editora = "";
    String codguia = "";
    String userid = "";
    String lojaid = "";
    String telentrega_ativo = "";
    String margem_telentrega = "";
    String latitude_despacho = "";
    String longitude_despacho = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmentregatelentrega);
        Log.d("WSX ACTITIVY", "********************* EcomAdmEntregaTelentrega ***************");
        progressbar = findViewById(R.id.loadingBar);
        pd = new ProgressDialog(this, R.style.EcomStyledDialog);
        textoInstrucoes = findViewById(R.id.textoInstrucoes);
        //Definições iniciais
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Base server address that every service URL is built on; if the query fails, conexdb
            // keeps its initial value and only a log line is written.
            cursor = bancodados.rawQuery("select conexdb from config",null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }finally{
            bancodados.close();
        }

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin" ,null );

            // The store id is taken only when exactly one admin row exists; with zero or several
            // rows lojaid stays at its initial value.
            if (cursor.getCount() == 1){
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }


        } catch (Exception e) {
            Log.e("WS 1", e.toString());
        }finally{
            bancodados.close();
        }

        edit_margem_telentrega = findViewById(R.id.margem_telentrega);
        edit_latitude_despacho = findViewById(R.id.latitude_despacho);
        edit_longitude_despacho = findViewById(R.id.longitude_despacho);
        checkbox_telentrega_ativo = findViewById(R.id.checkbox_telentrega_ativo);

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            // free1 of the single login row is used as the user id sent to the server; the other
            // selected columns are not read here.
            cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }

            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }
        } catch (Exception e) {

        }finally{
            bancodadosusuario.close();
        }

        if (msgerrodebug.equals("On")) {
            setTitle("EcomAdmLojaConfigGeral");
        }else{
            setTitle("Configuração Geral");
        }

        //Botão voltar topo
        buttonVoltarPadrao = findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {Voltar();}});

        // Loading starts only after conexdb, lojaid and userid are set above, because Json_Ler
        // builds its URL from them.
        Json_Ler lercon = new Json_Ler();
        lercon.execute();

    }//Fim do ON CREATE


    @Override
    public void onBackPressed() {
        Voltar();
        super.onBackPressed();
    }

    public void Voltar() {
        finish();
    }

    /**
     * Toggles the "True"/"False" string that Confirmar displays and Gravar sends as ativo; until
     * the box is clicked the value stays as loaded from the server.
     */
    public void checkbox_clicked_telentrega_ativo(View view) {
        if (checkbox_telentrega_ativo.isChecked()) {telentrega_ativo="True";MensagemAlerta("Aviso", "O envio pela Telentrega está ativo");}
        else {telentrega_ativo="False";MensagemAlerta("Aviso", "O envio pela Telentrega está suspenso");}
    }

    public void MontaPagina() {
        textoInstrucoes.setText("\nAdicionar margem significa que o comprador será informado que a entrega se dará dentro do prazo estipulado nos ítens da entrega mais a margem.\nPor exemplo, se o prazo para determinado bairro for fixado em 60 minutos e a margem for de 30 minutos o comprador será sempre informado que a entrega se dará de 69-90 minutos.");
        edit_margem_telentrega.setText(margem_telentrega);
        edit_latitude_despacho.setText(latitude_despacho);
        edit_longitude_despacho.setText(longitude_despacho);
        // Only ever checks the box; any value other than "True" leaves it as the layout sets it.
        if(telentrega_ativo.equals("True")){checkbox_telentrega_ativo.setChecked(true);}
        button = findViewById(R.id.buttonok);
        button.setVisibility(View.VISIBLE);
        // The OK button is shown and wired only after a successful load, so a save cannot start
        // before the current values are known.
        addListenerOnButton();
    }

    public void addListenerOnButton() {
        button = findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Field texts are copied into the shared fields here, before Confirmar, which both
                // displays them and later passes them to Gravar.
                margem_telentrega = edit_margem_telentrega.getText().toString();
                latitude_despacho = edit_latitude_despacho.getText().toString();
                longitude_despacho = edit_longitude_despacho.getText().toString();
                Confirmar();
            }
        });
    }

    public void Confirmar() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_margem_telentrega.getWindowToken(), 0);
        String txtconfirma = "";
        // Builds the summary the user must confirm, e.g. active, margin "30", lat "-30.03" gives
        // the lines "Envio por Telentrega: SIM", "Margem: 30", "Lat Despacho: -30.03".
        if(telentrega_ativo.equals("True")){txtconfirma = txtconfirma + "\nEnvio por Telentrega: SIM" ;}else{txtconfirma = txtconfirma + "\nEnvio por Telentrega: NÃO";}
        txtconfirma = txtconfirma + "\nMargem: "+margem_telentrega;
        txtconfirma = txtconfirma + "\nLat Despacho: "+latitude_despacho;
        txtconfirma = txtconfirma + "\nLng Despacho: "+longitude_despacho;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialog.setTitle("Confirmar");
        dialog.setMessage("O que você digitou está correto ?\n\n" + txtconfirma );
        dialog.setIcon(R.drawable.ecomalerta);
        dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {Gravar();}});
        dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {Editar();}});
        dialog.show();
    }

    public void Editar() {
        // Answering NÃO returns focus to the margin field and reopens the keyboard; nothing is
        // sent.
        edit_margem_telentrega.requestFocus();
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(edit_margem_telentrega, InputMethodManager.SHOW_IMPLICIT);
    }

    //Json inserção
    private void File_Json_Gravar(String URL_WS) {
        // Parses a reply of the form {"retorno":[...]}, turning each array element into text and
        // parsing it again as an object; the loop overwrites ret_info and ret_msg, so the last
        // element decides the outcome.
        try {page = new GetHttp(URL_WS).page;JSONObject c = null;JSONArray array = null;JSONTokener tokener = null;tokener = new JSONTokener(page);c = (JSONObject) tokener.nextValue();array = c.getJSONArray("retorno");
            for (int i = 0; i < array.length(); i++) {
                String info = array.getString(i);
                JSONTokener tokener1 = new JSONTokener(info);
                c = (JSONObject) tokener1.nextValue();
                ret_info = c.getString("r");
                ret_msg = c.getString("re");
            }
            Log.d("WSX", " Sincronizado com sucesso");
        } catch(Exception e) {Log.e("WSX", " erro " + e.toString());erroconexao = "SIM";}
    }

    //Json leitura
    private void File_JSON_Ler(String URL_WS) {
        try {
            page = new GetHttp(URL_WS).page;
            JSONObject c = null;
            JSONArray array = null;
            JSONTokener tokener = null;
            tokener = new JSONTokener(page);
            c = (JSONObject) tokener.nextValue();
            array = c.getJSONArray("retorno");
            // The first element of "retorno" carries the status r and message re that decide
            // whether the data is read at all.
            String info = array.getString(0);
            JSONTokener tokener1 = new JSONTokener(info);
            c = (JSONObject) tokener1.nextValue();
            ret_info = c.getString("r");
            ret_msg = c.getString("re");

            if (ret_info.equals("SUCCESS")) {

                // Every element is read in turn and each overwrites the four settings, so with
                // several entries the last one wins.
                for (int i = 0; i < array.length(); i++) {
                    String info1 = array.getString(i);
                    JSONTokener tokener2 = new JSONTokener(info1);
                    c = (JSONObject) tokener2.nextValue();
                    telentrega_ativo = c.getString("telentrega_ativo");
                    margem_telentrega = c.getString("margem_telentrega");
                    latitude_despacho = c.getString("lat");
                    longitude_despacho = c.getString("lng");
                }
            }
        } catch (Exception e) {
            Log.e("WSX", e.toString());
            // Any failure, including a missing key or a reply that is not a JSON object, ends up
            // here and marks the load as failed.
            erroconexao = "SIM";
        }
    }

    //Json leitura
    public class Json_Ler extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);//visibilidade da barra
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... params) {
            // userid and lojaid are appended without URL encoding, unlike the values Gravar sends.
            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_loja_telentrega_ler.php";
            URL_WS=URL_WS+"?userid="+userid;
            URL_WS=URL_WS+"&lojaid="+lojaid;
            Log.d("WSX", URL_WS);
            File_JSON_Ler(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressbar.isShown()) {progressbar.setVisibility(View.GONE);}
            // Order matters: a transport or parse error is reported first; then an explicit
            // FAILURE status closes the screen via MensagemAlertaVoltar; any other status builds
            // the page.
            if (erroconexao.equals("SIM")) {MensagemAlerta("Erro","Houve um erro inesperado.");} else {
                if (ret_info.equals("FAILURE")) {MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");} else {
                    MontaPagina();
                }
            }
        }
    }

    //Json inserção
    public class Json_Gravar extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            contador_gravar++;
            pd.setMessage("Aguarde, atualizando configuração da loja.");
            pd.show();
            // Clears the flags left by the earlier load so that only this save's reply decides the
            // message in onPostExecute.
            erroconexao = "";
            ret_info = "";
        }

        @Override
        protected Void doInBackground(String... params) {
            File_Json_Gravar(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Erro", "Houve um erro inesperado.");
            } else {
                // Only an explicit SUCCESS closes the screen; any other status shows the server's
                // message re in a severe alert and keeps the form open.
                if (ret_info.equals("SUCCESS")) {


                        Toast toast = Toast.makeText(EcomAdmEntregaTelentrega.this, "Configuração Atualizada", Toast.LENGTH_SHORT);
                        toast.show();
                        Voltar();


                } else {
                    MensagemAlertaGrave("Erro",ret_msg);
                }
            }
        }
    }

    public void Gravar() {
        // Example with userid U, lojaid L, active, margin "30", lat "-30.03", lng "-51.2": the URL
        // ends in gravar.php?&userid=U&lojaid=L&ativo=True&margem=30&lat=-30.03&lng=-51.2, since
        // URLEncoder leaves digits, "-" and "." unchanged.
        URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_loja_telentrega_gravar.php?";
        URL_WS = URL_WS+"&userid="+userid;
        URL_WS = URL_WS+"&lojaid="+lojaid;
        URL_WS = URL_WS+"&ativo="+telentrega_ativo;
        String strmensagem = "";
        // Each user-typed value is UTF-8 URL-encoded separately, so spaces or "&" in it cannot
        // break the query string.
        try {strmensagem = "&margem="+ URLEncoder.encode(margem_telentrega, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {strmensagem = strmensagem + "&lat="+ URLEncoder.encode(latitude_despacho, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {strmensagem = strmensagem + "&lng="+ URLEncoder.encode(longitude_despacho, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        URL_WS=URL_WS+strmensagem;
        Log.d("WSX Json",URL_WS);
        Json_Gravar conexjson = new Json_Gravar();
        conexjson.execute(URL_WS);
    }

    /**
     * Replaces accented Latin letters with their base letters and spaces with "%20", e.g. "Pão de
     * açúcar" becomes "Pao%20de%20acucar".
     */
    public String RemoveAcentos(String str) {str = str.replaceAll("[ÀÁÂÃÄ]", "A");str = str.replaceAll("[àáâãä]", "a");str = str.replaceAll("[ÈÉÊË]", "E");str = str.replaceAll("[èéêë]", "e");str = str.replaceAll("[ÌÍÎÏ]", "I");str = str.replaceAll("[ìíîï]", "i");str = str.replaceAll("[ÒÓÔÕÖ]", "O");str = str.replaceAll("[òóôõö]", "o");str = str.replaceAll("[ÙÚÛÜ]", "U");str = str.replaceAll("[ùúûü]", "u");str = str.replaceAll("[Ç]", "C");str = str.replaceAll("[ç]", "c");str = str.replaceAll("[Ñ]", "N");str = str.replaceAll("[ñ]", "n");str = str.replaceAll(" ", "%20");return str;}
     
    /**
     * The dialog title is fixed as "Aviso" whatever titulo holds; tapping ok only closes the
     * dialog.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dlg.setMessage(mensagem);
        dlg.setTitle("Aviso");
        dlg.setIcon(R.drawable.ecomalerta);
        dlg.setNeutralButton("ok", null);
        dlg.show();
    }

    public void MensagemAlertaGrave(String titulo, String mensagem) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dlg.setMessage(mensagem);
        dlg.setTitle("Aviso");
        dlg.setIcon(R.drawable.ecomalertagrave);
        dlg.setNeutralButton("ok", null);
        dlg.show();
    }

    /**
     * Unlike the other alerts, tapping ok here also finishes the activity.
     */
    public void MensagemAlertaVoltar(String mensagem) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dlg.setMessage(mensagem);
        dlg.setNeutralButton("ok", new DialogInterface.OnClickListener() {public void onClick(DialogInterface arg0, int arg1) {finish();}});
        dlg.show();
    }

    /**
     * Performs a blocking HTTP GET in its constructor, so it must be created off the UI thread, as
     * both JSON methods are from doInBackground.
     */
    class GetHttp {
        /**
         * Keeps its empty initial value when the request fails, because the constructor catches
         * and logs every exception instead of rethrowing it.
         */
        public String page="";
        public GetHttp(String URL_WS) throws Exception {
            BufferedReader in = null;

            try {
                HttpClient client = new DefaultHttpClient();client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                HttpGet request = new HttpGet();request.setHeader("Content-Type", "text/plain; charset=utf-8");request.setURI(new URI(URL_WS));
                HttpResponse response = client.execute(request);
                in = new BufferedReader (new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");String line = "";String NL = System.getProperty("line.separator");Log.d("GetHttp", "Iniciando leitura de buffer.");
                // Each line read gets the platform line separator appended, so the page keeps the
                // server's line breaks.
                while ((line = in.readLine()) != null){sb.append(line + NL);Log.d("GetHttp",sb.toString());}
                in.close();Log.d("GetHttp","Leitura de buffer finalizada");this.page = sb.toString();
            } catch(Exception e) {Log.d("GetHttp",e.toString());} finally {if (in != null) {try {in.close();} catch (IOException e) {Log.d("GetHttp",e.toString());}}}
        }}}
