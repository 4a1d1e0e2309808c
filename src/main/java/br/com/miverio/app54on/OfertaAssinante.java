/*
 * Shows a time-limited offer fetched from a web service and, when the user taps to subscribe,
 * registers them for it, stages an order in local SQLite and opens the online payment screen.
 * onCreate reads the service base URL and the user, publisher and guide codes from two local
 * databases, then starts TaskJsonOferta. That task fetches JSON through GetHttp, and
 * JsonTaskBuscaOferta stores it in fields that onPostExecute renders. A tap runs
 * TaskJsonOfertaAssinar, which fills the ecom user fields, and on success Pagamento writes them
 * with the offer fields into the order tables. The fields are written on background threads and
 * read afterwards on the UI thread in onPostExecute.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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

/**
 * Holds all screen state in fields, so the two tasks and Pagamento share data only through these
 * members.
 */
public class OfertaAssinante extends Activity {

    /**
     * Reused by each query in onCreate; each rawQuery replaces the previous reference.
     */
    Cursor cursor;

    private String page; // http content

    /**
     * Rebuilt by each task in doInBackground just before its request.
     */
    private String URL_WS;

    protected TextView Titulo1;
    protected TextView Titulo2;

    protected TextView Txt1;
    protected TextView Txt2;

    ImageView imagem1;
    ImageButton buttonassinar;

    ProgressBar progressbar,progressbar2;

    /**
     * Counts taps on buttonassinar since the last reset; a successful subscribe leaves it above 0
     * and Pagamento then finishes the activity.
     */
    int clicar = 0;
    
    /**
     * Filled by JsonTaskBuscaOferta; oferta_id is sent in the subscribe URL and every field is
     * copied into the order tables by Pagamento.
     */
    String oferta_id="";
    String vencimento="";
    String valor = "";
    /**
     * Stays 1 if no offer row is parsed; it is concatenated unquoted into the pedido_usuario
     * UPDATE.
     */
    int parcelasmax=1;
    String id_ref_pagto="";
    String produto="";
    String produtoid="";
    String descricao="";
    /**
     * Stays 0 until an offer is parsed; written into pedido and pedido_item and passed to
     * PagtoOnlineForm as the "lojaid" extra.
     */
    int lojaid=0;
    String desconto="";

    /**
     * Filled by JsonTaskOfertaAssinar from the subscribe response and written by Pagamento to
     * pedido_usuario, temporaria and ecomuser.
     */
    String ecomuserid="";
    String ecomuserendid="";
    String demo="";
    String margem_telentrega="";
    String fone="";
    String endereco="";
    String msg="";

    /**
     * Names of the two local databases: nomebanco holds config and the order tables,
     * nomebancousuario holds login and the user config.
     */
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    /**
     * Loaded from a string resource; only the exact value "On" selects the "Oferta Assinante"
     * title.
     */
    String msgerrodebug = "";

    /**
     * codgra comes from the launching intent; it is sent in both service URLs and stored as
     * id_ref_promo.
     */
    String codgra = "";
    String editora = "";
    String codguia = "";
    String gsosuserid = "";
    String nome = "";

    /**
     * erroconexao is "SIM" after any exception during the offer fetch and empty otherwise;
     * ret_info holds the upper-cased "ri" value, so "success" from the server also counts as
     * "SUCCESS".
     */
    String ret_info = "";
    String erroconexao = "";
    String digitado = "";
    String conexdb = "";

    /**
     * Same pair of flags for the subscribe request, read by TaskJsonOfertaAssinar.onPostExecute.
     */
    String ret_info_assinar = "";
    String erroconexao_assinar = "";

    /**
     * Offer texts from the server; txt1 and txt2 may contain HTML, which MontaPagina renders.
     */
    String titulo1="";
    String txt1="";
    String titulo2="";
    String txt2="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ofertaassinante);

        Log.d("WSX ACTIVITY","********************* OFERTAASSINANTE ***************");

        // Read before the tasks start because both service URLs include it.
        codgra = getIntent().getStringExtra("codgra");

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        progressbar2 = (ProgressBar) findViewById(R.id.loadingBar2);

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        //***************************************  BUSCA CONEXDB
        try
        {
            // Both task URLs are conexdb followed by a relative path, so this value is their base;
            // any failure here leaves it empty.
            bancodados = 	openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

            cursor =  bancodados.rawQuery("select conexdb from config", null);
            // On an empty config table moveToFirst returns false and getString throws, which the
            // catch logs, leaving conexdb empty.
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }
        catch(Exception erro)
        {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }
        finally
        {
            bancodados.close();
        }
        //***************************************

        //***************************************** BUSCA USER ID , EDITORA E CODGUIA
        try
        {
            bancodadosusuario = 	openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);

            // Only free1 is read, and only when login has exactly one row; otherwise gsosuserid
            // stays empty.
            cursor =  bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
            if ( cursor.getCount() == 1){
                cursor.moveToFirst();
                gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));

            }

            bancodadosusuario = 	openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);

            // The same exactly-one-row rule applies to config; with zero or several rows editora
            // and codguia stay empty.
            cursor =  bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
            if ( cursor.getCount() == 1){
                cursor.moveToFirst();
                editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }
        }
        catch(Exception erro)
        {
        }
        finally
        {
            bancodadosusuario.close();
        }
        //***************************************

        if (msgerrodebug.equals("On"))setTitle("Oferta Assinante");
        else setTitle("Oferta Tempo Limitado");

        Titulo1 = (TextView)findViewById(R.id.Titulo1);
        Txt1 = (TextView)findViewById(R.id.Texto1);
        Titulo2 = (TextView)findViewById(R.id.Titulo2);
        Txt2 = (TextView)findViewById(R.id.Texto2);

        imagem1 = (ImageView) findViewById(R.id.imagem1);

        buttonassinar = (ImageButton) findViewById(R.id.buttoassinar);

        // The fetch runs before the listener is attached, but the button is only made visible by
        // MontaPagina after a successful fetch.
        new TaskJsonOferta().execute();

        addListenerOnButton();

    }

    /**
     * Runs on the UI thread only when the offer fetch returned "SUCCESS", after
     * JsonTaskBuscaOferta filled the text fields.
     */
    public void MontaPagina() {
        Txt1.setText(Html.fromHtml (txt1));
        imagem1.setImageResource(R.drawable.bt_oferta50);
        Titulo2.setText(titulo2);
        Txt2.setText(Html.fromHtml (txt2));
        buttonassinar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the background thread. It expects an object whose "retorno" array holds offer
     * entries; each entry overwrites the same fields, so the last entry wins. An empty array
     * leaves ret_info empty, which shows the unavailable message.
     */
    private void JsonTaskBuscaOferta(String URL) {

        try {
            // GetHttp logs its own failures and leaves page empty; parsing an empty page then
            // throws here, so a network error still ends as erroconexao "SIM".
            page = (new GetHttp(URL)).page;

            JSONObject j = (JSONObject)new JSONTokener(page).nextValue();

            JSONArray array = j.getJSONArray("retorno");

            for(int c = 0; c < array.length(); c++) {

                // getString returns an entry's JSON text whether it is stored as a string or as an
                // object, and it is parsed again here.
                JSONObject a = (JSONObject)new JSONTokener(array.getString(c)).nextValue();

                ret_info = a.getString("ri");
                ret_info = ret_info.toUpperCase();

                titulo1=a.getString("titulo1");
                txt1=a.getString("txt1");
                titulo2=a.getString("titulo2");
                txt2=a.getString("txt2");
                oferta_id = a.getString("oferta_id");
                valor = a.getString("preco");
                // A missing key or a non-numeric "parcelasmax" or "loja_id" throws and sets the
                // error flag, but fields assigned earlier in the loop keep their new values.
                parcelasmax = Integer.parseInt(a.getString("parcelasmax"));
                vencimento = a.getString("vencimento");
                produto = a.getString("produto");
                produtoid = a.getString("produto_id");
                descricao = a.getString("descricao");
                lojaid = Integer.parseInt(a.getString("loja_id"));
                // Always "0" for this offer flow; Pagamento stores it as id_ref_pagto.
                id_ref_pagto="0";

                Log.d("WSX", "oferta_id:"+oferta_id);
                Log.d("WSX", "valor:"+valor);
                Log.d("WSX", "parcelasmax:"+parcelasmax);
                Log.d("WSX", "vencimento:"+vencimento);
                Log.d("WSX", "produto:"+produto);
                Log.d("WSX", "produtoid:"+produtoid);
                Log.d("WSX", "descricao:"+descricao);
                Log.d("WSX", "lojaid:"+lojaid);

            }

        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao="SIM";
        }
    }

    /**
     * Mirrors JsonTaskBuscaOferta for the subscribe response, reading the ecom user and delivery
     * fields that Pagamento needs.
     */
    private void JsonTaskOfertaAssinar(String URL) {

        try {
            page = (new GetHttp(URL)).page;

            JSONObject j = (JSONObject)new JSONTokener(page).nextValue();

            JSONArray array = j.getJSONArray("retorno");

            for(int c = 0; c < array.length(); c++) {

                JSONObject a = (JSONObject)new JSONTokener(array.getString(c)).nextValue();

                ret_info_assinar = a.getString("ri");
                ret_info_assinar = ret_info_assinar.toUpperCase();


                ecomuserid=a.getString("ecomuserid");
                ecomuserendid=a.getString("ecomuserendid");
                demo=a.getString("demo");
                margem_telentrega=a.getString("margem_telentrega");
                fone=a.getString("fone");
                endereco=a.getString("endereco");
                msg=a.getString("msg");

                Log.d("WSX", "ecomuserid:"+ecomuserid);
                Log.d("WSX", "ecomuserendid:"+ecomuserendid);
                Log.d("WSX", "demo:"+demo);
                Log.d("WSX", "margem_telentrega:"+margem_telentrega);
                Log.d("WSX", "fone:"+fone);
                Log.d("WSX", "endereco:"+endereco);
                Log.d("WSX", "msg:"+msg);

            }

        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao_assinar="SIM";
        }
    }

    /**
     * Called on the UI thread after a successful subscribe. The statements run one by one without
     * a transaction, so if one throws, the ones before it stay applied and the alert is shown
     * instead of moving on.
     */
    public void Pagamento() {

        boolean falha = false;

        try
        {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

            //***************** PEDIDO USUARIO

            String sqlPU = "UPDATE pedido_usuario set tipopagto='PROMOGRA', parcelasmax="+parcelasmax+",oferta_id="+DatabaseUtils.sqlEscapeString(oferta_id)+",desconto="+DatabaseUtils.sqlEscapeString(desconto)+",id_ref_promo="+DatabaseUtils.sqlEscapeString(String.valueOf(codgra))+",id_ref_pagto="+DatabaseUtils.sqlEscapeString(id_ref_pagto)+",ecomuserid=?,ecomuserendid=?, ecomusernome="+DatabaseUtils.sqlEscapeString(nome);

            // The UPDATE has no WHERE clause, so every row of pedido_usuario gets these values;
            // the two ? placeholders take ecomuserid and ecomuserendid in that order.
            sqlPU +=", formapagto='PAGAMENTO ONLINE',formapagtocod='020',valorentrega='0.00',prazoentrega='1',troco='0.00'";

            Log.d("WSX sql: ", sqlPU);

            bancodados.execSQL(sqlPU, new Object[]{ecomuserid, ecomuserendid});

            //***************** TEMPORARIA

            String sqlTEM = "UPDATE temporaria set demo="+DatabaseUtils.sqlEscapeString(demo)+", margem_telentrega="+DatabaseUtils.sqlEscapeString(margem_telentrega)+",classe='DIGITAL',categoria='ADVERTISING_AND_MARKETING'";

            sqlTEM +=", fone="+DatabaseUtils.sqlEscapeString(fone)+",endereco="+DatabaseUtils.sqlEscapeString(endereco)+" ,msg="+DatabaseUtils.sqlEscapeString(msg);

            Log.d("WSX sql: ", sqlTEM);

            // Like pedido_usuario, every row of temporaria is updated.
            bancodados.execSQL(sqlTEM);

            //*****************  PEDIDO E PEDIDO ITEM

            bancodados.execSQL("DELETE FROM pedido");
            bancodados.execSQL("DELETE FROM pedido_item");

            // After both tables are emptied, the inserts below leave exactly one pedido row and
            // one pedido_item row for this offer.
            String val = valor;
            // Strips thousands separators, so "1,234.50" becomes "1234.50" before binding; a comma
            // used as the decimal separator would also be removed.
            val = val.replaceAll(",", "");

            // The pedido row carries valor 0 and quantity 1; the offer price is stored only in
            // pedido_item.
            String nsql = "INSERT INTO pedido (status,lojaid,item,nome, descricao,produtoid,complemento,valor,quantidade,codigo,obs ) values ('fechado',"+lojaid+",1,"+DatabaseUtils.sqlEscapeString(produto)+","+DatabaseUtils.sqlEscapeString(produto+" "+vencimento)+",";
            nsql += DatabaseUtils.sqlEscapeString(produtoid)+",'',0,1,'X','')";
            Log.d("WSX sql: ", nsql);
            bancodados.execSQL(nsql);

            String nsqlitem = "INSERT INTO pedido_item (lojaid,item,item_opcao,descricao, produtoid,complemento,valor,codigo,obs,nome) VALUES ( ";
            nsqlitem += lojaid+",1,1,'',"+DatabaseUtils.sqlEscapeString(produtoid)+","+DatabaseUtils.sqlEscapeString(descricao)+",?,'X','','')";
            Log.d("WSX sql: ", nsqlitem);
            // val is bound to the single ? in the valor column.
            bancodados.execSQL(nsqlitem, new Object[]{val});

            // No WHERE clause, so every row of ecomuser gets the new id.
            bancodados.execSQL("UPDATE ecomuser set ecomuserid="+DatabaseUtils.sqlEscapeString(ecomuserid));

            bancodados.close();

        }
        catch(Exception erro)
        {
            // Sets falha so the payment screen is not opened after a database error.
            Log.d("WSX erro db int: ", erro.toString());
            MensagemAlerta("Erro", "Não foi possível avançar, contate suporte.");
            falha=true;
        }

        if ( !falha ) {
            try
            {
                // The offer screen is finished before PagtoOnlineForm starts, so going back skips
                // it.
                finish();
                Intent it = new Intent(this, PagtoOnlineForm.class);
                it.setAction(Intent.ACTION_MAIN);
                it.putExtra("lojaid", lojaid);
                it.putExtra("userid", gsosuserid);
                startActivity(it);
            }catch(Exception e)
            {
                MensagemAlerta("Erro", "Não foi possível avançar" + e);
            }
        }
    }

    /**
     * The neutral button has no listener, so tapping "ok" only dismisses the dialog.
     */
    public void MensagemAlerta(String Titulo,String Mensagem)
    {

        AlertDialog.Builder alertBox = new AlertDialog.Builder(this,R.style.SOSStyledAlertDialog);
        alertBox.setTitle(Titulo);
        alertBox.setMessage(Mensagem);
        alertBox.setIcon(R.drawable.sad);
        alertBox.setNeutralButton("ok", null);

        alertBox.show();

    }  

    public void addListenerOnButton() {

        buttonassinar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                clicar++;

                // Only the first tap is acted on; clicar is reset when the subscribe attempt
                // fails, so the button can be tapped again.
                if (clicar == 1) {

                    // Swaps the image at once as tap feedback, before the request finishes.
                    buttonassinar.setImageResource(R.drawable.bt_assinar_ok);

                    new TaskJsonOfertaAssinar().execute();

                }

            }

        });
    }

    /**
     * Loads the offer: the progress bar is shown on the UI thread, the request and parsing run in
     * the background, and onPostExecute chooses between MontaPagina and the unavailable message.
     */
    private class TaskJsonOferta extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Resets the flags so a result left from an earlier run cannot decide this run's
            // outcome.
            ret_info="";
            erroconexao ="";

            // Query values are concatenated as they are; empty codguia, editora or gsosuserid are
            // still sent as empty parameters.
            URL_WS = conexdb + "services/ecom/ret_gra_oferta.php?codguia="+codguia+"&codgra="+codgra+"&editora="+editora+"&gsosuserid="+gsosuserid;

            Log.d("WSX", URL_WS);

            JsonTaskBuscaOferta(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void a) {

            // Hides the bar only if it is visible on screen.
            if (progressbar.isShown())
                progressbar.setVisibility(View.GONE);

            // A connection error and a non-"SUCCESS" reply show the same fallback texts.
            if (erroconexao.equals("")) {
                if (ret_info.equals("SUCCESS")) {
                    MontaPagina();
                } else {
                    Titulo1.setText("Oferta");
                    Txt1.setText("A oferta não está disponível no momento, retorne mais tarde.");
                    Txt2.setText(getResources().getString(R.string.creditosguia));
                    imagem1.setImageResource(R.drawable.sad);
                }
            }else{
                Titulo1.setText("Oferta");
                Txt1.setText("A oferta não está disponível no momento, retorne mais tarde.");
                Txt2.setText(getResources().getString(R.string.creditosguia));
                imagem1.setImageResource(R.drawable.sad);
            }

        }

    }
    
    /**
     * Registers the user for the offer with the same three-phase flow, using progressbar2 and the
     * _assinar flags.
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

            // Uses oferta_id from the earlier offer fetch, which ran before the button became
            // visible.
            URL_WS = conexdb + "services/ecom/ret_ecomuser_newcad_oferta_gra.php?ofertaid="+oferta_id+"&codgra="+codgra+"&editora="+editora+"&gsosuserid="+gsosuserid;

            Log.d("WSX", URL_WS);

            JsonTaskOfertaAssinar(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void a) {

            if (progressbar2.isShown())
                progressbar2.setVisibility(View.GONE);

            // Only "SUCCESS" goes on to Pagamento; the other branches set clicar back to 0 so
            // another tap retries.
            if (erroconexao_assinar.equals("")) {
                if (ret_info_assinar.equals("SUCCESS")) {
                    Pagamento();
                } else {
                    clicar = 0;
                    MensagemAlerta("Oops","Houve um erro ao prosseguir, tente novamente.");
                }
            }else{
                clicar = 0;
                // Only the connection-failure branch also swaps the offer image to the sad icon.
                imagem1.setImageResource(R.drawable.sad);
                MensagemAlerta("Oops","Houve um erro ao prosseguir, tente novamente.");
            }

        }

    }
    
    /**
     * Runs the whole GET inside its constructor, so it must be built off the UI thread, as both
     * tasks do in doInBackground.
     */
    class GetHttp {

        public String page="";

        public GetHttp(String url) throws Exception
        {

            BufferedReader bufferReader = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // Sends "android" as the User-Agent on every request.
                httpclient.getParams().setParameter("http.useragent", "android");
                HttpGet httpget = new HttpGet();
                httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
                httpget.setURI(new URI(url));
                HttpResponse response = httpclient.execute(httpget);
                bufferReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer stringBuffer = new StringBuffer("");
                String line = "";
                // Every line read gets the platform line separator appended, so a non-empty page
                // ends with one.
                String LS = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = bufferReader.readLine()) != null) {
                    stringBuffer.append(line + LS);
                    // Logs the whole buffer so far after each line, so long bodies are logged many
                    // times.
                    Log.d("GetHttp", stringBuffer.toString());
                }
                bufferReader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                // page is set only after the whole body is read; any failure before this leaves it
                // empty and the constructor returns normally.
                page = stringBuffer.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if (bufferReader != null) {
                    try {
                        bufferReader.close();
                    } catch (IOException e){
                        Log.e("GetHttp", e.toString());
                    }
                }
            }

        }

    }


}
