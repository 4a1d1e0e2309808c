/*
 * Shows the progress timeline of one order and keeps it current by asking a web service for its
 * status every 30 seconds. onCreate reads the service base URL from the local SQLite config table
 * and the order id from the Intent, then starts JsoPedidoStatus. That task fetches the status on a
 * background thread through GetHttp and copies the JSON reply into the activity's fields. On
 * success MontaPagina draws the store data and the phase images and texts from those fields, may
 * start the e-mail and "seen" requests, and posts Loop2 to mHandler, which starts the next status
 * request. A failed request shows an alert and posts no further poll, and Voltar and onDestroy
 * stop the loop when the screen is left.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
 * Plain fields hold both configuration and the last decoded order status: background tasks write
 * them in doInBackground, and the UI thread reads them in onPostExecute and MontaPagina.
 */
public class EcomBuyBoxPedidoConfirmado extends Activity {

    //nome do arquivo que banco de dados que será usado nessa Activity
    String nomebanco = "MiveRio";
    /**
     * Opened and closed again around each local query in onCreate rather than kept open for the
     * life of the screen.
     */
    SQLiteDatabase bancodados =null;
    String SQLupdate;
    int contador;
    /**
     * msgaviso carries the text passed to MensagemAlerta; msgadm is set only by JSONFile2 and is
     * not displayed.
     */
    String msgerrodebug,msgaviso,msgadm,ret_info="Undefined";
    /**
     * Rebuilt by each request just before it is fetched; the status, e-mail and "seen" requests
     * all write this same field.
     */
    private String URL_WS;
    private ProgressDialog pd;
    Cursor cursor;
    ImageButton buttonVoltarPadrao;
    Cursor cursortemp;
    ProgressBar progressbar;
    /**
     * Raw body of the most recent GetHttp reply, kept in a field and parsed right after it is
     * read.
     */
    private String page;
    /**
     * The phase flags hold strings from the server and count as reached only when equal to "True";
     * the _data and _horario fields hold date and time text shown as received.
     */
    String pedidoid,sit_obs,pedido_data,pedido_horario,aceito,aceito_data,aceito_horario;
    String preparo,preparo_data,preparo_horario,despacho,despacho_data,despacho_horario;
    String entregue,entregue_data,entregue_horario,cancelado,cancelado_data,cancelado_horario;
    /**
     * String flag, not a boolean: while it is "False" MontaPagina posts the next poll, and once it
     * is "True" no new poll is posted.
     */
    String pedido_string,origem,suspendaction="False";
    String texto="";
    String erroconexao="";
    /**
     * Base URL read from the config table; endpoint paths such as "services/ecom/..." are appended
     * directly, so the stored value must already end with the path separator.
     */
    String conexdb="";
    /**
     * "Delivery" selects the "EM PREPARO" wording for phase 3, and any other value selects "EM
     * SEPARAÇÃO"; the status reply overwrites whatever onCreate read.
     */
    String classe="";
    String rastreio="";
    int lojaid;
    String fone="";
    String nome="";
    /**
     * Filled from "emailvac", "emailcac" and "sit_obs2"; "False" in either e-mail flag makes
     * MontaPagina start Json_Envia_Emails.
     */
    String email_vendedor_aceito="";
    String email_comprador_aceito="";
    String aceito_visto_comprador="";
    /**
     * From key "sd": "1" shows phases 3 to 5, and any other value hides those rows.
     */
    String status_detalhe_d="";
    /**
     * Set to "SIM" by JsoFilePedidoStatus on any failure and cleared in onPreExecute, so each poll
     * starts clean.
     */
    String erro_conexao_pedidostatus="";
    String ret_info_pedidostatus="";

    //Thread temporizador
    private Handler mHandler = new Handler();

    /**
     * Text is reused for every TextView lookup in MontaPagina, so it only points at the view most
     * recently found.
     */
    TextView Text,LojaNome,LojaFone;

    /**
     * Order matters: conexdb and pedidoid must be set before JsoPedidoStatus runs, because its URL
     * is built in doInBackground from those fields.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.ecombuyboxpedidoconfirmado);

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Voltar();
            }
        });

        LojaNome = (TextView) findViewById(R.id.lojanome);
        LojaFone = (TextView) findViewById(R.id.fone);

        //busca a url da conexao
        try {
            // If the config table is missing or empty, the exception is only logged and conexdb
            // stays "", so the request URL lacks a host, GetHttp fails and the status warning is
            // shown.
            bancodados = this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            // moveToFirst returns false on an empty result, and the getString that follows then
            // throws into the catch above.
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch(Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // The id is concatenated unencoded into every request URL.
        pedidoid = getIntent().getStringExtra("pedidoid");
        Log.d("WS",pedidoid);

        // Defaults to 0 when the extra is absent.
        contador = getIntent().getIntExtra("contador", 0);
        origem = getIntent().getStringExtra("origem");
        Log.d("WSX ACTITIVY","********************* EcomBuyBoxPedidoConfirmado");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        //carrega o progressbar
        progressbar =  (ProgressBar)findViewById(R.id.loadingBar);

        //le o nome da classe da tabela temporaria
        if(origem.equals("ecommeuspedidos") || origem.equals("ecomadmmeuspedidosadm")){

        }else{
            // Orders opened from the two order-list screens skip this lookup; in every case classe
            // is replaced when the status reply arrives.
            bancodados = this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Only the first row of temporaria is read.
            cursortemp = bancodados.rawQuery("select classe from temporaria",null);
            cursortemp.moveToFirst();
            classe = cursortemp.getString(cursortemp.getColumnIndex("classe"));
            bancodados.close();
        }

        //Carrega pagina
        new JsoPedidoStatus().execute();

    }

    /**
     * Runs the e-mail request off the UI thread; its only result is ret_info, which is logged here
     * and read by a later MontaPagina.
     */
    public class Json_Envia_Emails extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            run_envia_emails();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("WSX emails",ret_info);
        }
    }

    /**
     * Tells the server that the buyer has seen the acceptance; the reply is parsed, but nothing
     * from it is kept, and onPostExecute does nothing.
     */
    private class TaskJson2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The URL is built in onPreExecute on the UI thread, before the background fetch.
            URL_WS = conexdb + "services/ecom/ret_pedido_confirmado_visto.php?pedidoid=" + pedidoid;
            Log.d("WSX","url " + URL_WS);
        }
        @Override
        protected Void doInBackground(Void... params) {
            JSONFile2(URL_WS);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

        }

    }

    /**
     * Walks the returned array without reading any keys; errors only set msgaviso and msgadm, and
     * no dialog is shown from this path.
     */
    private void JSONFile2(String url) {
        try {
            GetHttp h = new GetHttp(url);
            page = h.page;
            JSONObject json=new JSONObject(new JSONTokener(page) );
            JSONArray pedidoArray=json.getJSONArray("retorno");
            for(int x=0; x<pedidoArray.length(); x++){
                String str_var=pedidoArray.getString(x);
                JSONObject pedido_obj=new JSONObject(new JSONTokener(str_var) );
            } // fim do for
            Log.d("WSX","Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WS", e.toString());
            msgaviso = "Houve um erro ao acessar o banco de dados.";
            msgadm = "Erro JSON " + e.toString();
        }
    }
    /**
     * One status poll, started by onCreate and afterwards by Loop2 after each 30-second delay
     * while the screen stays open.
     */
    public class JsoPedidoStatus extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown in onPreExecute and hidden in onPostExecute, so the bar is visible for the
            // whole request.
            progressbar.setVisibility(View.VISIBLE);
            ret_info_pedidostatus="Undefined";
            erro_conexao_pedidostatus="";
        }

        @Override
        protected Void doInBackground(String... arg0) {
            URL_WS = conexdb + "services/ecom/v2/ecombuyboxpedidoconfirmado.php?pedidoid=" + pedidoid + "&tipo=1";
            Log.d("WSX",URL_WS);
            JsoFilePedidoStatus(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            // Both failure branches show the same alert and neither posts another Loop2, so
            // polling stops until the screen is opened again.
            if (erro_conexao_pedidostatus.equals("SIM")) {
                msgaviso = "Houve um problema ao confirmar o status do seu pedido.";
                MensagemAlerta("Aviso",msgaviso);
            } else {
                // ret_info_pedidostatus is reset to "Undefined" in onPreExecute, so an empty
                // "retorno" array leaves it "Undefined" and the warning is shown instead.
                if (ret_info_pedidostatus.equals("Undefined")) {
                    msgaviso = "Houve um problema ao confirmar o status do seu pedido.";
                    MensagemAlerta("Aviso",msgaviso);
                } else {
                    MontaPagina();
                }
            }
        }
    }
    /**
     * Performs a blocking HTTP GET inside its constructor, so it must be built off the UI thread;
     * every caller here does so from doInBackground. Errors are logged and swallowed, leaving page
     * as "", and callers then fail when parsing that empty text, which is how a network error
     * reaches their catch blocks.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader reader = null;
            try {
                HttpClient client = new DefaultHttpClient();
                // Sends the user agent "android" on every request made through this class.
                client.getParams().setParameter("http.useragent", "android");
                HttpGet httpGet = new HttpGet();
                httpGet.setHeader("Content-Type", "text/plain; charset=utf-8");
                httpGet.setURI(new URI(url));
                HttpResponse response = client.execute(httpGet);
                reader = new BufferedReader(
                        new InputStreamReader(
                                response.getEntity().getContent()
                        )
                );

                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // readLine strips line endings, so each line gets the platform separator added
                // back.
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp","Iniciando leitura de buffer.");
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + NL);
                    // Logs the whole buffer read so far after every line, so the log grows with
                    // the length of the reply.
                    Log.d("GetHttp",buffer.toString());
                }
                // Closed here and again in finally; closing a BufferedReader that is already
                // closed does nothing.
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = buffer.toString();

            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            }finally{
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    Log.e("GetHttp", e.toString());
                }
            }

        }

    }
    /**
     * Expects {"retorno":[...]} where each element is a string that holds a JSON object, and
     * copies its keys into fields on every pass, so with several elements the last one wins. A
     * missing key, a JSON error or a non-numeric lojaid lands in the catch and marks the poll
     * failed, even if some fields were already overwritten.
     */
    private void JsoFilePedidoStatus(String url) {

        try {
            GetHttp h = new GetHttp(url);
            page = h.page;
            JSONObject json = new JSONObject(new JSONTokener(page) );
            JSONArray pedidoArray = json.getJSONArray("retorno");
            for(int x=0; x<pedidoArray.length(); x++){
                String str_var = pedidoArray.getString(x);
                JSONObject pedido_obj = new JSONObject( new JSONTokener(str_var) );
                ret_info_pedidostatus = pedido_obj.getString("ret_info");
                Log.d("WSX",ret_info_pedidostatus);
                sit_obs = pedido_obj.getString("sit_obs");
                pedido_data = pedido_obj.getString("pedido_data");
                pedido_horario = pedido_obj.getString("pedido_horario");
                aceito = pedido_obj.getString("aceito");
                aceito_data = pedido_obj.getString("aceito_data");
                aceito_horario = pedido_obj.getString("aceito_horario");
                preparo = pedido_obj.getString("preparo");
                preparo_data = pedido_obj.getString("preparo_data");
                preparo_horario = pedido_obj.getString("preparo_horario");
                despacho = pedido_obj.getString("despacho");
                despacho_data = pedido_obj.getString("despacho_data");
                despacho_horario = pedido_obj.getString("despacho_horario");
                entregue = pedido_obj.getString("entregue");
                entregue_data = pedido_obj.getString("entregue_data");
                entregue_horario = pedido_obj.getString("entregue_horario");
                cancelado = pedido_obj.getString("cancelado");
                cancelado_data = pedido_obj.getString("cancelado_data");
                cancelado_horario = pedido_obj.getString("cancelado_horario");
                pedido_string = pedido_obj.getString("pedido");
                classe = pedido_obj.getString("classe");
                status_detalhe_d = pedido_obj.getString("sd");
                rastreio = pedido_obj.getString("rastreio");
                String lojaid_str = pedido_obj.getString("lojaid");
                // "12" becomes 12, while "abc" throws NumberFormatException and sends this poll to
                // the failure path.
                lojaid = Integer.parseInt(lojaid_str);
                fone = pedido_obj.getString("fone");
                nome = pedido_obj.getString("nome");
                email_comprador_aceito = pedido_obj.getString("emailcac");
                email_vendedor_aceito = pedido_obj.getString("emailvac");
                aceito_visto_comprador = pedido_obj.getString("sit_obs2");
                Log.d("WSX email_comprador ",email_comprador_aceito);
                Log.d("WSX email_vendedor ",email_vendedor_aceito);
            } // fim do for
            Log.d("WSX","Sincronizado com sucesso");

        } catch (Exception e) {
            Log.d("WSX",e.toString());
            erro_conexao_pedidostatus = "SIM";
        }

    } // fim do JsoFilePedidoStatus

    /**
     * Runs on the UI thread from onPostExecute. Besides drawing, it decides the follow-up work:
     * whether to start the e-mail request or TaskJson2, and when to post the next Loop2.
     */
    public void MontaPagina(){


        //verifica se o envio dos emails ja foram enviados, se nao envie
        if(email_comprador_aceito.equals("False") || email_vendedor_aceito.equals("False")){
            // Started on each poll while either flag is still "False"; it runs in parallel with
            // this method, so its ret_info is only seen by a later call.
            new Json_Envia_Emails().execute();
            Log.d("WSX","enviando emails...");
        }else{
            Log.d("WSX","emails ja enviaos");
        }

        Text = (TextView) findViewById(R.id.aviso);
        Text.setText("PEDIDO Nº: " + pedidoid);
        LojaNome.setText(nome);
        LojaFone.setText("Tel: " + fone);

        // ret_info is written only by the e-mail task, not by the status request, so on the first
        // pass it still holds "Undefined" and the page is drawn. It becomes "failure" or "" only
        // after an e-mail reply, and then the counter moves, the timeline is left as it was and
        // the next poll is still scheduled.
        if (ret_info.equals("failure") || ret_info.equals("")) {
            // Counts the passes that skip drawing; the only other use of contador here is in Loop,
            // which passes it on as an Intent extra.
            contador++;
            if (suspendaction.equals("False")) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        Loop2();
                    }
                }, 1000 * 30); // temporizador 30 segundos
            }
        } else {

            // Turns the server's line-break marker into HTML, for example "Item AiBRiItem B"
            // becomes "Item A<BR>Item B" and is shown by Html.fromHtml on two lines.
            pedido_string = pedido_string.replaceAll("iBRi", "<BR>");
            Text = (TextView) findViewById(R.id.pedidostring);
            Text.setText(Html.fromHtml(pedido_string));

            // Phase 1 is always drawn as reached once a reply has been decoded.
            Text = (TextView) findViewById(R.id.fase1dados);
            Text.setText("PEDIDO REALIZADO:\nData:" + pedido_data +"\nHorário:"+pedido_horario);
            ImageView fase1 = (ImageView) findViewById(R.id.fase1);
            fase1.requestLayout();
            fase1.setImageResource(R.drawable.pedido_faseon);

            ImageView fase2 = (ImageView) findViewById(R.id.fase2);
            if (aceito.equals("True")) {
                Text = (TextView) findViewById(R.id.fase2dados);
                Text.setText("PEDIDO APROVADO:\nData:" + aceito_data +"\nHorário:"+aceito_horario);
                fase2.requestLayout();
                fase2.setImageResource(R.drawable.pedido_faseon);
                // Only after acceptance and while the server has not recorded the buyer seeing it;
                // each poll sends the request again until "sit_obs2" comes back "True".
                if(!aceito_visto_comprador.equals("True")){
                    try{
                        new TaskJson2().execute();
                    }catch(Exception e){

                    }
                }
            }

            // The preparation, dispatch and delivery rows are drawn only when "sd" is "1";
            // otherwise they are hidden, not shown as unreached.
            if(status_detalhe_d.equals("1")) {
                if (preparo.equals("True")) {
                    Text = (TextView) findViewById(R.id.fase3dados);
                    if (classe.equals("Delivery")) {
                        Text.setText("PEDIDO EM PREPARO:\nData:" + preparo_data +"\nHorário:"+preparo_horario);
                    } else {
                        Text.setText("PEDIDO EM SEPARAÇÃO:\nData:" + preparo_data +"\nHorário:"+preparo_horario);
                    }
                    ImageView fase3 = (ImageView) findViewById(R.id.fase3);
                    fase3.requestLayout();
                    fase3.setImageResource(R.drawable.pedido_faseon);
                }

                if (despacho.equals("True")) {
                    Text = (TextView) findViewById(R.id.fase4dados);
                    Text.setText("PEDIDO ENVIADO:\nData:" + despacho_data +"\nHorário:"+despacho_horario);
                    // The tracking code and its notice are written only when the server sends a
                    // non-empty code.
                    if(!rastreio.equals("")){
                        Text = (TextView) findViewById(R.id.rastreiocodigo);
                        Text.setText("Código de Rastreio:\n" + rastreio);
                        Text = (TextView) findViewById(R.id.rastreio);
                        Text.setText("A data e hora registram o momento da atualização do sistema e não do envio. Confira os dados do envio através do cód. de Rastreio.");
                    }
                    ImageView fase4 = (ImageView) findViewById(R.id.fase4);
                    fase4.requestLayout();
                    fase4.setImageResource(R.drawable.pedido_faseon);
                }

                if (entregue.equals("True")) {
                    Text = (TextView) findViewById(R.id.fase5dados);
                    Text.setText("PEDIDO ENTREGUE:\nData:" + entregue_data +"\nHorário:"+entregue_horario);
                    ImageView fase5 = (ImageView) findViewById(R.id.fase5);
                    fase5.requestLayout();
                    fase5.setImageResource(R.drawable.pedido_faseon);
                }
            }else{
                // Hides both the images and the texts of phases 3 to 5.
                ImageView fase3 = (ImageView) findViewById(R.id.fase3);fase3.setVisibility(View.GONE);
                ImageView fase4 = (ImageView) findViewById(R.id.fase4);fase4.setVisibility(View.GONE);
                ImageView fase5 = (ImageView) findViewById(R.id.fase5);fase5.setVisibility(View.GONE);
                Text = (TextView) findViewById(R.id.fase3dados); Text.setVisibility(View.GONE);
                Text = (TextView) findViewById(R.id.fase4dados); Text.setVisibility(View.GONE);
                Text = (TextView) findViewById(R.id.fase5dados); Text.setVisibility(View.GONE);
            }

            // A cancelled order reuses the phase-1 row for the cancellation date and the cancelled
            // icon, and shows the original placing date in phase 6, which is made visible here.
            if (cancelado.equals("True")) {
                Log.d("WSX", "ATUALIZANDO PEDIDO CANCELADO");
                Text = (TextView) findViewById(R.id.fase1dados);
                Text.setText("PEDIDO CANCELADO:\nData:" + cancelado_data +"\nHorário:"+cancelado_horario);
                fase1 = (ImageView) findViewById(R.id.fase1);
                fase1.requestLayout();
                fase1.setImageResource(R.drawable.pedido_cancelado);

                Text = (TextView) findViewById(R.id.fase6dados);
                Text.setText("PEDIDO REALIZADO:\nData:" + pedido_data +"\nHorário:"+pedido_horario);
                Text.setVisibility(View.VISIBLE);
                ImageView fase6 = (ImageView) findViewById(R.id.fase6);
                fase6.requestLayout();
                fase6.setImageResource(R.drawable.pedido_faseon);
                fase6.setVisibility(View.VISIBLE);
            }



            //chama o webservice para ver se houve mudancas

            if (suspendaction.equals("False")) {
                // Each pass through MontaPagina posts one next poll, 30 000 ms later; this post is
                // the only way the loop continues.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        Loop2();
                    }
                }, 1000 * 30); // temporizador 30 segundos
            }
        }

    }

    /**
     * Starts a new copy of this screen through an Intent carrying contador and pedidoid as extras.
     */
    public void Loop(){
        Intent i2 = new Intent(this, EcomBuyBoxPedidoConfirmado.class);
        i2.setAction(Intent.ACTION_MAIN);
        i2.putExtra("contador", contador);
        i2.putExtra("pedidoid", pedidoid);
        startActivity(i2);
    }

    /**
     * Called from the mHandler Runnable, so it runs on the main thread, where AsyncTask.execute
     * must be called.
     */
    public void Loop2(){
        new JsoPedidoStatus().execute();
    }

    public void Voltar(){
        // Must be set before finishing so a poll already in flight does not schedule another
        // round. A Runnable already posted to mHandler is removed in onDestroy.
        suspendaction="True";
        finish(); //fecha esta tela
        try{
            // Always opens EcomMarketFeed, whatever screen the order was opened from.
            Intent i2 = new Intent(this, EcomMarketFeed.class);
            i2.setAction(Intent.ACTION_MAIN); //Associa para uma atividade principal

            startActivity(i2);
        } catch (Exception e) {MensagemAlerta("Erro","Erro ao abrir." + e);}
    }

    @Override
    public void onBackPressed() {
        Voltar();
    }

    @Override
    protected void onDestroy() {
        suspendaction="True";
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called on the background thread of Json_Envia_Emails; the request result reaches the rest of
     * the code only through ret_info.
     */
    public void run_envia_emails() {
        try {
            URL_WS = conexdb + "services/ecom/ret_pedido_confirmado_enviar_emails.php?pedidoid=" + pedidoid;
            Log.d("WSX",URL_WS);
            JSONFileEnviaEmails(URL_WS);
        } catch (Exception e) {
            Log.e("WS", e.toString());
            setTitle("Erro...run busca remoto");
        }
    }

    /**
     * Sets ret_info from each element, so the last one wins; on any error ret_info keeps its
     * previous value, for example still "Undefined" on a first failed request.
     */
    private void JSONFileEnviaEmails(String url) {

        try {
            GetHttp h = new GetHttp(url);
            page = h.page;
            JSONObject json = new JSONObject(new JSONTokener(page) );
            JSONArray pedidoArray = json.getJSONArray("retorno");
            for(int x=0; x<pedidoArray.length(); x++){
                String str_var = pedidoArray.getString(x);
                JSONObject pedido_obj=new JSONObject(new JSONTokener(str_var) );
                ret_info = pedido_obj.getString("ret_info");
                Log.d("WS",ret_info);
            } // fim do for
            Log.d("WSX","Sincronizado com sucesso");

        } catch (Exception e) {
            Log.e("WSX",e.toString());
        }
    }

    /**
     * Shows a dialog styled with EcomStyledDialog whose single neutral "ok" button only dismisses
     * it; callers invoke it from the UI thread, in onPostExecute or Voltar.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialog.setMessage(mensagem);
        dialog.setNeutralButton("ok",null);
        dialog.show();
    }
}
