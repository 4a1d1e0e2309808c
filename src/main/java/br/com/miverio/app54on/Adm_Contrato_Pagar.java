/*
 * An Android screen that loads a payment offer for the "cto" extra from a web service, shows it,
 * and on a button press calls a second service before writing a one-item order into local SQLite
 * tables and opening PagtoOnlineForm. onCreate first reads the service base URL and the user's
 * login and config values from two local databases, then starts step 1 in the background. Both
 * steps parse their JSON on a worker thread into shared fields that the UI-thread callbacks then
 * read. The button leads to step 2, and a successful step 2 runs Pagamento, which reads the fields
 * filled by both steps.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Adm_Contrato_Pagar extends Activity {
    protected TextView Txt1,Titulo2,Txt2;
    private String URL_WS;
    private String page;
    ProgressBar progressbar,progressbar2;
    Cursor cursor;
    Button botao_avancar;
    String pagtosit="",pagtoVencimento="",pagtovalor="",pagtoforma="",pagtoobs="";
    /**
     * Press counter for the advance button; step 2 failures set it back to 0.
     */
    int clicar=0;
    String vencimento="",valor="";
    /**
     * Keeps its default of 1 until step 1 replaces it with the parsed "parcelasmax" value;
     * Pagamento writes it into pedido_usuario.
     */
    int parcelasmax=1;
    String id_ref_pagto="",produto="",produtoid="",descricao="";
    int  lojaid=0;
    String desconto="",ecomuserid="",ecomuserendid="",demo="",margem_telentrega="",fone="",endereco="",msg="";
    String nomebanco="MiveRio",nomebancousuario="Usuario";
    SQLiteDatabase bancodados = null,bancodadosusuario=null;
    /**
     * cto comes from the launching intent; editora and codguia come from the user database's
     * config table and stay empty if that read fails.
     */
    String msgerrodebug="",cto="",editora="",codguia="",gsosuserid="",nome="";
    /**
     * Step 1 result flags: erroconexao becomes "SIM" on any fetch or parse exception, and ret_info
     * holds the upper-cased "ri" value.
     */
    String ret_info="",erroconexao="",digitado="",conexdb="";
    String ret_info_assinar="",erroconexao_assinar="";
    /**
     * HTML for the two body texts and the plain second title, filled by step 1 and shown by
     * MontaPagina.
     */
    String txt1="",titulo2="",txt2="";
    String codigo="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admcontratopagar);
        Log.d("WSX ACTIVITY", "********************* ADM_CONTRATO_PAGAR ***************");
        botao_avancar = (Button) findViewById(R.id.bt_avancar);
        // If the extra is absent, cto is null and Java string concatenation puts the text "null"
        // into both service URLs.
        cto = getIntent().getStringExtra("cto");
        id_ref_pagto=cto;
        progressbar=(ProgressBar)findViewById(R.id.loadingBar);
        progressbar2=(ProgressBar)findViewById(R.id.loadingBar2);
        msgerrodebug=getResources().getString(R.string.msgerrodebug);
        try{
            // Reads the first config row of the MiveRio database; if this fails, conexdb keeps its
            // empty default and both service URLs lose their base.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE,null );
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb=cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }finally{
            bancodados.close();
        }
        try{
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE,null );
            cursor = bancodadosusuario.rawQuery("SELECT codigo,free1 FROM login", null);
            // Values are taken only when login has exactly one row; with zero or several rows
            // gsosuserid and codigo stay empty and are sent as empty parameters.
            if(cursor.getCount()==1){
                cursor.moveToFirst();
                gsosuserid=cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                codigo=cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
            }

            // Reopens the user database before the config query; the same exactly-one-row rule
            // applies to editora and guia.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE,null );
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
            if(cursor.getCount()==1){
                cursor.moveToFirst();
                editora=cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia=cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }
        } catch (Exception e) {
        }finally{
            bancodadosusuario.close();
        }
        setTitle("Pagamento");
        Txt1 = (TextView )findViewById(R.id.Texto1);
        Titulo2 = (TextView )findViewById(R.id.Titulo2);
        Txt2 = (TextView )findViewById(R.id.Texto2);
        botao_avancar = (Button) findViewById(R.id.bt_avancar);
        // Step 1 runs asynchronously; the listener is attached right away, but MontaPagina is what
        // makes the button visible after a successful step 1.
        new TaskJsonOferta().execute();
        addListenerOnButton();
    }//******************************************* Fim onCreate

    /**
     * Runs on the UI thread from step 1's onPostExecute: both body texts are rendered as HTML, and
     * the title is set as plain text.
     */
    public void MontaPagina() {
        Txt1.setText(Html.fromHtml(txt1));
        Titulo2.setText(titulo2);
        Txt2.setText(Html.fromHtml(txt2));
        botao_avancar.setVisibility(View.VISIBLE);
    }
    /**
     * Runs on step 1's worker thread. It expects an object with a "retorno" array and re-parses
     * each element from its string form. With several elements each one overwrites the fields, so
     * the last wins; an empty array leaves ret_info empty. A missing key or non-integer count
     * throws, sets erroconexao, and leaves fields assigned before the failure changed.
     */
    private void JsonTaskBuscaOferta(String WebService){
        try {
            page = new GetHttp(WebService).page;
            JSONObject json_retorno = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = json_retorno.getJSONArray("retorno");

            for(int i=0;i < jsonArray.length(); i++) {
                JSONObject json_array = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
                ret_info = json_array.getString("ri");
                ret_info=ret_info.toUpperCase();
                txt1 = json_array.getString("txt1");
                titulo2 = json_array.getString("titulo2");
                txt2 = json_array.getString("txt2");
                valor = json_array.getString("preco");
                // The count arrives as a string, so "3" gives 3 while "3.0" throws
                // NumberFormatException and counts as a connection error.
                parcelasmax = Integer.parseInt(json_array.getString("parcelasmax"));
                vencimento = json_array.getString("vencimento");
                produto = json_array.getString("produto");
                produtoid = json_array.getString("produto_id");
                descricao = json_array.getString("descricao");
                lojaid = Integer.parseInt(json_array.getString("loja_id"));
                Log.d("WSX","valor:"+valor);
                Log.d("WSX","parcelasmax:"+parcelasmax);
                Log.d("WSX","vencimento:"+vencimento);
                Log.d("WSX","produto:"+produto);
                Log.d("WSX","produtoid:"+produtoid);
                Log.d("WSX","descricao:"+descricao);
                Log.d("WSX","lojaid:"+lojaid);
            }
        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao="SIM";
        }
    }

    /**
     * Same parsing scheme as step 1, run on step 2's worker thread; the user, delivery and contact
     * fields it fills are written locally by Pagamento.
     */
    private void JsonTaskOfertaAssinar(String WebService){
        try {
            page = new GetHttp(WebService).page;
            JSONObject json_retorno = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = json_retorno.getJSONArray("retorno");

            for(int i=0;i < jsonArray.length(); i++) {
                JSONObject json_array = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
                ret_info_assinar = json_array.getString("ri");
                ret_info_assinar=ret_info_assinar.toUpperCase();
                ecomuserid = json_array.getString("ecomuserid");
                ecomuserendid = json_array.getString("ecomuserendid");
                demo = json_array.getString("demo");
                margem_telentrega = json_array.getString("margem_telentrega");
                fone = json_array.getString("fone");
                endereco = json_array.getString("endereco");
                msg = json_array.getString("msg");
                Log.d("WSX","ecomuserid:"+ecomuserid);
                Log.d("WSX","ecomuserendid:"+ecomuserendid);
                Log.d("WSX","demo:"+demo);
                Log.d("WSX","margem_telentrega:"+margem_telentrega);
                Log.d("WSX","fone:"+fone);
                Log.d("WSX","endereco:"+endereco);
                Log.d("WSX","msg:"+msg);
            }
        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao_assinar="SIM";
        }
    }

    /**
     * Called on the UI thread after step 2 succeeds. The UPDATE statements have no WHERE clause,
     * so they change every row of their tables. Statements run one by one, so an exception partway
     * leaves the earlier ones applied. Navigation happens only if no statement threw.
     */
    public void Pagamento(){
        String sql="";
        Boolean falha=false;
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
// Montando pedido_usuario
            sql = "UPDATE pedido_usuario set tipopagto='CTO', parcelasmax=" + parcelasmax + ",desconto=?,id_ref_promo='0',id_ref_pagto=?,ecomuserid=?,ecomuserendid=?, ecomusernome=?";
            sql=sql+", formapagto='PAGAMENTO ONLINE',formapagtocod='020',valorentrega='0.00',prazoentrega='1',troco='0.00'";
            Log.d("WSX sql: ", sql);
            bancodados.execSQL(sql, new Object[]{desconto, id_ref_pagto, ecomuserid, ecomuserendid, nome});
// Montando temporaria
            sql = "UPDATE temporaria set demo=?, margem_telentrega=?,classe='DIGITAL',categoria='ADVERTISING_AND_MARKETING'";
            sql=sql+", fone=?,endereco=? ,msg=?";
            Log.d("WSX sql: ", sql);
            bancodados.execSQL(sql, new Object[]{demo, margem_telentrega, fone, endereco, msg});
// ESVAZIANDO TABELAS
            bancodados.execSQL("DELETE FROM pedido");
            bancodados.execSQL("DELETE FROM pedido_item");
            Log.d("WSX valor: ",valor);
            // Strips commas before storing the price, e.g. "1,250.00" becomes "1250.00".
            String valordb=valor.replaceAll(",","");
            Log.d("WSX valordb: ",valordb);
            // The pedido row stores valor 0 and quantity 1; its descricao joins produto and
            // vencimento with a space, e.g. "A" and "B" give "A B".
            sql="INSERT INTO pedido (status,lojaid,item,nome, descricao,produtoid,complemento,valor,quantidade,codigo,obs ) values ('fechado',"+lojaid+",1,?,?,";
            sql=sql+"?,'',0,1,'X','')";
            Log.d("WSX sql: ", sql);
            bancodados.execSQL(sql, new Object[]{produto, produto+" "+vencimento, produtoid});
            sql = "INSERT INTO pedido_item (lojaid,item,item_opcao,descricao, produtoid,complemento,valor,codigo,obs,nome) VALUES ( ";
            // The pedido_item row (item 1, option 1) is the one that carries the cleaned price.
            sql = sql + lojaid + ",1,1,'',?,?,?,'X','','')";
            Log.d("WSX sql: ", sql);
            bancodados.execSQL(sql, new Object[]{produtoid, descricao, valordb});
            bancodados.execSQL("UPDATE ecomuser set ecomuserid=?", new Object[]{ecomuserid});
            bancodados.close();
        } catch (Exception e) {
            Log.d("WSX erro db int: ", e.toString());
            // clicar is not reset on this path, so later presses do not start step 2 again.
            MensagemAlerta("Erro","Não foi possível avançar, contate suporte.");
            falha = true;
        }
        if (falha == false) {
            try {
                // Finishing first removes this screen, so going back from the payment form does
                // not return here.
                finish();
                Intent i = new Intent(this, PagtoOnlineForm.class);
                i.setAction(Intent.ACTION_MAIN);
                i.putExtra("lojaid", lojaid);
                i.putExtra("userid", gsosuserid);
                startActivity(i);
            } catch (Exception e) {
                MensagemAlerta("Erro","Não foi possível avançar"+e);
            }
        }
    }
    /**
     * Shows a dialog whose neutral "ok" button has no listener and only dismisses it; callers run
     * on the UI thread.
     */
    public void MensagemAlerta(String titulo,String texto) {
        AlertDialog.Builder msg = new AlertDialog.Builder(this,R.style.SOSStyledAlertDialog);
        msg.setTitle(titulo);
        msg.setMessage(texto);
        msg.setIcon(R.drawable.sad);
        msg.setNeutralButton("ok", null);
        msg.show();
    }
    public void addListenerOnButton() {
        botao_avancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The counter is reset when step 2 fails, so a press starts step 2 only when no
                // earlier attempt is running or has succeeded.
                clicar++;
                // Only the press that raises the counter to exactly 1 starts step 2; later presses
                // just increase it.
                if(clicar==1){
                    new TaskJsonOfertaAssinar().execute();
                }
            }
        });
    }

    /**
     * Performs a blocking GET in its constructor, so it must run off the main thread, as both
     * AsyncTasks do. The body is stored with a line separator after every line. Any failure is
     * logged and leaves page empty, so the caller's JSON parse throws and sets its error flag.
     */
    class GetHttp {
        public String page = "";
        public GetHttp(String WebService) throws Exception {
            BufferedReader reader = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,"android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(WebService));
                HttpResponse response = httpClient.execute(request);
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = reader.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }
/**
 * Step 1: the progress bar is shown and hidden on the UI thread, and the request and parsing run
 * in doInBackground.
 */
private class TaskJsonOferta extends AsyncTask<Void, Void, Void> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressbar.setVisibility(View.VISIBLE);
    }
    @Override
    protected Void doInBackground(Void... params) {
        // The flags are cleared before each run so a previous result cannot be read as this one's.
        ret_info="";
        erroconexao="";
        URL_WS= conexdb + "services/adm/adm_contrato_pagar_passo1.php?cto=" + cto + "&editora=" + editora + "&gsosuserid=" + gsosuserid;
        Log.d("WSX",URL_WS);
        JsonTaskBuscaOferta(URL_WS);
        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }
        // Success needs both no exception and "ri" equal to "success" in any letter case, since it
        // was upper-cased; both failure branches show the same support texts and leave the button
        // hidden.
        if(erroconexao.equals("")){
            if (ret_info.equals("SUCCESS")) {
                MontaPagina();
            } else {
                Txt1.setText("Houve um problema ao buscar o pagamento, tente novamente e se o problema persistir contate o suporte.");
                Txt2.setText("Suporte via Whatsapp somente mensagens de texto: "+getResources().getString(R.string.suportewhatsapp));
            }
        }else {
            Txt1.setText("Houve um problema ao buscar o pagamento, tente novamente e se o problema persistir contate o suporte.");
            Txt2.setText("Suporte via Whatsapp somente mensagens de texto: "+getResources().getString(R.string.suportewhatsapp));
        }//FIM ERRO CONEXAO
    }

}
/**
 * Step 2. It is started from a button press when no earlier attempt is running or has succeeded.
 */
private class TaskJsonOfertaAssinar extends AsyncTask<Void, Void, Void> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressbar2.setVisibility(View.VISIBLE);
    }
    @Override
    protected Void doInBackground(Void... params) {

        ret_info_assinar="";
        erroconexao_assinar="";
        // Unlike step 1, this URL also sends the login code as codlogin.
        URL_WS= conexdb + "services/adm/adm_contrato_pagar_passo2.php?&cto=" + cto + "&editora=" + editora + "&codlogin=" + codigo + "&gsosuserid=" + gsosuserid;
        Log.d("WSX",URL_WS);
        JsonTaskOfertaAssinar(URL_WS);
        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        if (progressbar2.isShown()) {
            progressbar2.setVisibility(View.GONE);
        }
        // On success Pagamento writes the order and moves on; on either failure the counter goes
        // back to 0 so the next press retries step 2.
        if(erroconexao_assinar.equals("")){
            if (ret_info_assinar.equals("SUCCESS")) {
                Pagamento();
            } else {
                clicar=0;
                MensagemAlerta("Oops","Houve um erro ao prosseguir, tente novamente. Se o problema persistir, contate o suporte.");
            }
        }else {
            clicar=0;
            MensagemAlerta("Oops","Houve um erro ao prosseguir, tente novamente. Se o problema persistir, contate o suporte.");
        }
    }

}
}//fim activaty
