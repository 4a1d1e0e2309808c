/*
 * Shows the progress of one order's payment as a column of phase images and date texts. onCreate
 * reads the server base address and the local payment choice from the SQLite database "MiveRio",
 * then loadPageTask fetches the order status as JSON in the background. From that status,
 * MontaPagina may start three more requests: booking the payment in the system when tipopagto is
 * CTO, PROMOGRA or PROMOVENCIMENTOS, sending the e-mails, and marking an accepted payment as seen.
 * Background methods write the shared fields, and the UI-thread callbacks read them afterwards.
 * Sair chooses where the user goes next based on tipopagto.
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
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PedidoConfirmado extends Activity{

    ProgressBar progressbar;
    private ProgressDialog pd;
    private String URL_WS;
    private String URL_WS_email;
    private String URL_WS_contabilizar;
    private String URL_WS_visto;
    /**
     * Holds the raw reply of the most recent request; each JSONFile method sets it just before
     * parsing it.
     */
    private String page;
    String SQLupdate;
    String ret_info_enviar_email = "";
    String ret_info_contabilizar = "";
    String contabilizado_data = "";
    String contabilizado_horario = "";
    String activity_origem = "PedidoConfirmado";
    String acaoseguinte = "Inicio";
    /**
     * Stays "Undefined" until JSONFile reads a record's ret_info, and loadPageTask treats that
     * value as a failed fetch.
     */
    String ret_info = "Undefined";
    /**
     * The 30-second refresh in MontaPagina runs only while this holds "False".
     */
    String suspendaction = "True";
    String msgerrodebug;
    String classe = "";
    String msgadm, msgaviso;
    TextView Text;
    Cursor cursor, cursortemp;
    /**
     * Stays 0 until JSONFile parses it from the reply; it is shown in the debug title and passed
     * on to other screens.
     */
    int lojaid;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String texto = "";
    String erroconexao = "";
    String pedidoid;
    String pedido_string;
    /**
     * Taken from the intent (0 if absent), raised by one in MontaPagina for each "failure" or
     * empty status, and passed on by Loop.
     */
    int contador;
    String origem;
    String pedido_data, pedido_horario;
    String aceito, aceito_data, aceito_horario;
    String preparo, preparo_data, preparo_horario;
    String despacho, despacho_data, despacho_horario;
    String entregue, entregue_data, entregue_horario;
    String cancelado, cancelado_data, cancelado_horario;
    String sit_obs;
    String rastreio = "";
    String email_vendedor_aceito = "";
    String email_comprador_aceito = "";
    String aceito_visto_comprador = "";
    String status_detalhe_d = "", fone = "", nome = "";
    /**
     * Prefix of every service URL, read from the config table; it stays empty if that read fails.
     */
    String conexdb = "";
    /**
     * Created with the activity, so the delayed Loop2 it posts runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    String moip_id_pagto = "";
    String id_ref_pagto = "0";
    String formapagto = "";
    /**
     * Filled only for "PAGAMENTO ONLINE" orders; MontaPagina, onBackPressed and Sair all branch on
     * it, and "" takes their default paths.
     */
    String tipopagto = "";
    String emailcc = "";


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedidoconfirmado);

        try {
            // The database is opened and closed around each read, so bancodados is closed whenever
            // no read is running.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            // Only the first row of config is used.
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }catch(Exception er){
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }
        finally {
            bancodados.close();
        }

        // pedidoid and origem are read from the intent, while contador defaults to 0 when the
        // caller did not send it.
        moip_id_pagto = getIntent().getStringExtra("moip_id_pagto");
        pedidoid = getIntent().getStringExtra("pedidoid");
        Log.d("WS",pedidoid);
        contador = getIntent().getIntExtra("contador", 0);
        origem = getIntent().getStringExtra("origem");
        Log.d("WSX ACTIVITY", "********************* PedidoConfirmado");
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        // classe is read from temporaria only when the screen is not opened from either order
        // list; otherwise it stays "" until the status reply fills it.
        if(!(origem.equals("ecommeuspedidos") || origem.equals("ecomadmmeuspedidosadm"))){
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursortemp = bancodados.rawQuery("select classe from temporaria", null);
            cursortemp.moveToFirst();
            classe = cursortemp.getString(cursortemp.getColumnIndex("classe"));
            bancodados.close();
        }

        // tipopagto define o fluxo de contabilizacao e de saida da tela
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery(
                    "SELECT formapagto,tipopagto,ecomuseremail FROM pedido_usuario", null);
            // The three values are taken only when pedido_usuario has exactly one row; with zero
            // or several rows, formapagto, tipopagto and emailcc keep "".
            if(cursor.getCount() == 1){
                cursor.moveToFirst();
                formapagto = cursor.getString(cursor.getColumnIndexOrThrow("formapagto"));
                // Any other payment form leaves tipopagto as "", so none of the booking or exit
                // branches keyed on it apply.
                if(formapagto.equals("PAGAMENTO ONLINE"))
                    tipopagto = cursor.getString(cursor.getColumnIndexOrThrow("tipopagto"));
                emailcc = cursor.getString(cursor.getColumnIndexOrThrow("ecomuseremail"));
            }
        }catch(Exception er){
            Log.d("WSX", "Erro ao buscar tipopagto db int");
        }
        finally {
            bancodados.close();
        }

        // The views are filled in later, once the status has arrived, by the task's onPostExecute.
        new loadPageTask().execute();

    }

    /**
     * Fetches the order status: the URL is built on the UI thread, the request and parsing run in
     * doInBackground, and the views are filled in onPostExecute. Loop2 runs it again for each
     * refresh.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // URL_WS is only assigned on the next line, so this logs the previous URL (null on the
            // first run).
            Log.d("WSX", "load page task em preexecute" + URL_WS);
            // For pedidoid "123" the URL ends in "ret_pedido_status.php?pedidoid=123&tipo=1".
            URL_WS = conexdb + "services/ecom/ret_pedido_status.php?pedidoid=" + pedidoid;
            URL_WS += "&tipo=1";
        }

        @Override
        protected Void doInBackground(String... urls) {
            Log.d("WSX", "load page task em background" + URL_WS);
            // JSONFile returns nothing; its results arrive through the activity's fields.
            JSONFile(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            // msgerrodebug comes from a string resource; "On" puts lojaid in the title.
            if(msgerrodebug.equals("On"))
                setTitle("(" + lojaid + "):" + "PedidoConfirmado)");
            else
                setTitle("Confirmação do Pedido");

            // ret_info keeps "Undefined" when no record got as far as ret_info, whether from a
            // request or parse error or an empty retorno array. On a refresh it keeps the earlier
            // value instead.
            if(ret_info.equals("Undefined")){
                acaoseguinte = "Inicio";
                msgaviso = "Houve um problema ao confirmar o status do seu pedido.";
                // msgadm and acaoseguinte are the extras that EcomAviso passes on; here only the
                // dialog is shown.
                msgadm = "Erro 1, json " + URL_WS;
                MensagemAlerta("Erro", msgaviso);
            }else{
                MontaPagina();
            }

        }

    }

    // Marca o pedido confirmado como visto pelo comprador
    private class TaskJson2 extends AsyncTask<Void, Void, Void> {

        /**
         * This still overrides AsyncTask.onPreExecute even without the annotation, so the URL is
         * set before doInBackground runs.
         */
        protected void onPreExecute () {
            super.onPreExecute();
            // The request asks the server to record that the buyer has seen the accepted order.
            URL_WS_visto = conexdb + "services/ecom/ret_pedido_confirmado_visto.php?pedidoid=" + pedidoid;
            Log.d("WSX", "visto em preexecute " + URL_WS_visto);
        }

        @Override
        protected Void doInBackground (Void... params){
            Log.d("WSX", "visto em background " + URL_WS_visto);
            // Nothing from this reply is stored or shown, so the screen does not change when it
            // finishes.
            JSONFile2(URL_WS_visto);
            return null;
        }

        @Override
        protected void onPostExecute ( final Void result){

        }
    }

    /**
     * Parses the reply to the "seen" request. The loop parses each record without reading any of
     * its fields. A failure only logs and sets the message fields, without showing them.
     */
    private void JSONFile2(String str_url) {
        // pega conteudo da URL
        // JSON
        try {
            // posiciona o Array sobre o campo retorno
            page = (new GetHttp(str_url)).page;

            // An empty page, such as the "" that GetHttp leaves after a failed request, makes
            // nextValue throw a JSONException. A reply that is not an object throws a
            // ClassCastException, and the catch below handles both.
            JSONObject jsonTmp = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonTmp.getJSONArray("retorno");

            // percorrendo o Array e acessando os seus registros
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonApps = (JSONObject) new JSONTokener(
                        jsonArray.getString(i)).nextValue();
            }
            Log.d("WS", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.e("WSX","jsonfile2 " + e.toString());
            acaoseguinte = "Inicio";
            msgaviso = "Houve um erro ao acessar o banco de dados.";
            msgadm = "Erro JSON " + e.toString();
        }

    }

    /**
     * Asks the server to send the confirmation e-mails, with emailcc from pedido_usuario added to
     * the URL. The result is stored but never shown.
     */
    public class Json_Envia_Emails extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset so a result from an earlier run cannot be mistaken for this one.
            ret_info_enviar_email = "";
            URL_WS_email = conexdb + "services/ecom/pagamento_confirmado_enviar_emails.php";
            URL_WS_email += "?pedidoid=" + pedidoid;
            URL_WS_email += "&emailcc=" + emailcc;
            Log.d("WSX", "enviando emails em preexecute " + URL_WS);
        }

        @Override
        protected Void doInBackground(String... urls) {
            Log.d("WSX", "enviando emails em background " + URL_WS_email);
            JSONFileEnviaEmails(URL_WS_email);

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            Log.d("WSX emails", ret_info);
        }

    }

    /**
     * Runs on the background thread and leaves the upper-cased ret_info of the last record in
     * ret_info_enviar_email. Errors are only logged.
     */
    private void JSONFileEnviaEmails(String str_url) {
        // pega conteudo da URL
        // JSON
        try {
            // posiciona o Array sobre o campo retorno
            page = (new GetHttp(str_url)).page;
            JSONObject jsonTmp = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonTmp.getJSONArray("retorno");
            // percorrendo o Array e acessando os seus registros
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonApps = (JSONObject) new JSONTokener(
                        jsonArray.getString(i)).nextValue();
                ret_info_enviar_email = jsonApps.getString("ret_info");
                // Upper-casing lets any spelling such as "success" compare as "SUCCESS".
                ret_info_enviar_email = ret_info_enviar_email.toUpperCase();
                Log.d("WSX", ret_info);
            }

        } catch (Exception e) {
            Log.e("WSX", "ERRO ENVIAR EMAIL" + e.toString());
        }

    }

    /**
     * Books the paid order in the system. onPostExecute shows phase 5 on success or, on any other
     * outcome, an alert whose ok button leaves through Sair.
     */
    public class JsonTaskContabilizarSistema extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // Cleared first so that a request or parse error leaves "", which the check in
            // onPostExecute treats as failure.
            ret_info_contabilizar = "";
            Log.d("WSX", "contabilizando em preexecute " + URL_WS_email);

            URL_WS_contabilizar = conexdb + "services/adm/ret_adm_pagto_contabilizar_sistema.php?pedidoid=" + pedidoid;

        }

        @Override
        protected Void doInBackground(String... urls) {
            Log.d("WSX", "contabilizando em background " + URL_WS_contabilizar);
            JSONFileContabilizarSistema(URL_WS_contabilizar);
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            // The value is already upper-cased, so "success" from the server passes. "" or any
            // other word shows the alert.
            if(ret_info_contabilizar.equals("SUCCESS")){
                Fase5Ok();
            }else{
                MensagemAlertaVoltar("Seu pagamento foi aprovado mas não foi possível " +
                        "contabilizar o mesmo no seu sistema, contate o suporte.");
            }

        }

    }

    /**
     * Reads ret_info, data and horario from each record, so the last record wins. Fase5Ok shows
     * the date and time afterwards.
     */
    private void JSONFileContabilizarSistema(String str_url) {
        // pega conteudo da URL
        // JSON
        try {
            // posiciona o Array sobre o campo retorno
            page = (new GetHttp(str_url)).page;
            JSONObject jsonTmp = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonTmp.getJSONArray("retorno");
            // percorrendo o Array e acessando os seus registros
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonApps = (JSONObject) new JSONTokener(
                        jsonArray.getString(i)).nextValue();

                ret_info_contabilizar = jsonApps.getString("ret_info");
                ret_info_contabilizar = ret_info_contabilizar.toUpperCase();

                // Fase5Ok shows these two values only after ret_info_contabilizar equals
                // "SUCCESS".
                contabilizado_data = jsonApps.getString("data");
                contabilizado_horario = jsonApps.getString("horario");;

                Log.d("WSx", ret_info);
            }

        } catch (Exception e) {
            Log.e("WSX", "JSONFileContabilizarSistema " + e.toString());
        }

    }

    /**
     * Called only from JsonTaskContabilizarSistema on success. It fills the phase 5 text and turns
     * its image on, making both visible.
     */
    public void Fase5Ok() {
        Log.d("WSX", "ATUALIZANDO PEDIDO CONTABILIZADO");

        Text = (TextView) findViewById(R.id.fase5dados);
        Text.setText("PAGAMENTO CONTABILIZADO:\n" +
                "Data:" + contabilizado_data + "\n" +
                "Horário:" + contabilizado_horario);
        Text.setVisibility(View.VISIBLE);

        ImageView fase5img = (ImageView) findViewById(R.id.fase5);
        fase5img.requestLayout();
        fase5img.requestLayout();
        fase5img.setImageResource(R.drawable.pedido_faseon);
        fase5img.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread after a status fetch that set ret_info, and runs again on every
     * refresh. Its booking and e-mail tasks therefore start again each time their conditions still
     * hold.
     */
    public void MontaPagina(){

        Log.d("WSX", "lojaid: " + lojaid);
        Log.d("WSX", "id_ref_pagto: " + id_ref_pagto);

        // tipopagto is only filled for online payments, so offline orders are never booked from
        // here.
        if(tipopagto.equals("CTO") || tipopagto.equals("PROMOGRA") || tipopagto.equals("PROMOVENCIMENTOS")){
            new JsonTaskContabilizarSistema().execute();
            Log.d("WSX", "vai fazer a contabilizacao no sistema");
        }

        //ENVIAR EMAILS
        if(email_comprador_aceito.equals("False") || email_vendedor_aceito.equals("False") ){
            new Json_Envia_Emails().execute();
        }else{
            Log.d("WSX", "emails ja enviaos");
        }

        Text = (TextView) findViewById(R.id.aviso);
        Text.setText("Códido do Pagto: " +  pedidoid);

        // A "failure" or empty status only raises the attempt count; the phase views keep their
        // layout defaults.
        if(ret_info.equals("failure") || ret_info.equals("")){
            contador += 1;

        } else{

            Text = (TextView) findViewById(R.id.fase1dados);
            Text.setText("PAGAMENTO REALIZADO:\n" +
                    "Data:" + pedido_data + "\n" +
                    "Horário:" + pedido_horario);

            ImageView fase1img = (ImageView) findViewById(R.id.fase1);
            fase1img.requestLayout();
            fase1img.setImageResource(R.drawable.pedido_faseon);

            ImageView fase2img = (ImageView) findViewById(R.id.fase2);

            // Only the exact string "True" marks phase 2 as approved; any other value leaves phase
            // 2 untouched.
            if(aceito.equals("True")){

                Text = (TextView) findViewById(R.id.fase2dados);
                Text.setText("PAGAMENTO APROVADO:\n" +
                        "Data:" + aceito_data + "\n" +
                        "Horário:" + aceito_horario);

                fase2img.requestLayout();
                fase2img.setImageResource(R.drawable.pedido_faseon);

                // The seen flag comes from sit_obs2; the request is sent only while it is not
                // "True".
                if(!(aceito_visto_comprador.equals("True"))){
                    try {
                        new TaskJson2().execute();
                    }catch(Exception er){}
                }

            }

            // A cancelled payment rewrites phase 1 with the cancel date and the cancelled image,
            // and moves the original payment date into phase 6.
            if(cancelado.equals("True")){
                Log.d("WSX", "ATUALIZANDO PEDIDO CANCELADO");

                Text = (TextView) findViewById(R.id.fase1dados);
                Text.setText("PAGAMENTO CANCELADO:\n" +
                        "Data:" + cancelado_data + "\n" +
                        "Horário:" + cancelado_horario);

                ImageView fase1cancelado = (ImageView) findViewById(R.id.fase1);
                fase1cancelado.requestLayout();
                fase1cancelado.setImageResource(R.drawable.pedido_cancelado);

                Text = (TextView) findViewById(R.id.fase6dados);
                Text.setText("PAGAMENTO REALIZADO:\n" +
                        "Data:" + pedido_data + "\n" +
                        "Horário:" + pedido_horario);
                Text.setVisibility(View.VISIBLE);

                ImageView fase6img = (ImageView) findViewById(R.id.fase6);
                fase6img.requestLayout();
                fase6img.setImageResource(R.drawable.pedido_faseon);
                fase6img.setVisibility(View.VISIBLE);

            }

            if(suspendaction.equals("False")){
                // Waits 30000 ms (30 s), then Loop2 fetches the status again, and the following
                // MontaPagina schedules the next round. Polling stops once suspendaction is no
                // longer "False".
                mHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        Loop2();
                    }
                }, 30000);
            }
        }


    }

    //reload the activity
    public void Loop(){

        // Starts a new instance of this screen that carries contador and pedidoid.
        Intent i= new Intent(this, PedidoConfirmado.class);
        i.setAction(Intent.ACTION_MAIN);
        i.putExtra("contador", contador);
        i.putExtra("pedidoid", pedidoid);
        startActivity(i);
    }

    /**
     * Refreshes in place: the new reply overwrites the status fields, and MontaPagina redraws from
     * them.
     */
    public void Loop2(){
        new loadPageTask().execute();
    }

    /**
     * SIM retries the status fetch through Loop2; NÃO closes the dialog and opens EcomMarketFeed.
     */
    public void Confirmar_Sair() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Aviso");
        builder.setMessage("Não consegui confirmar o seu pedido com a loja. " +
                "Você quer tentar novamente ? Se responder NÃO seu pedido será cancelado.");
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("SIM",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Loop2();
            }
        });
        builder.setNegativeButton("NÃO",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                EcomMarketFeed();
            }
        });
        builder.show();
    }

    /**
     * Passes lojaid and classe, taken from the status reply or from temporaria, together with the
     * fixed start "PROD_DSTKS" and an empty filter. Unlike HomeAnunciante, it does not finish this
     * screen.
     */
    public void EcomMarketFeed(){
        try {

            Intent i= new Intent(this, EcomMarketFeed.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("lojaid", lojaid);
            i.putExtra("classe",classe );
            i.putExtra("start","PROD_DSTKS" );
            i.putExtra("filtro","");
            startActivity(i);

        }catch(Exception e){
            MensagemAlerta("Erro","Erro ao abrir." + e);
        }

    }

    /**
     * Turns off the refresh condition first. For the three booking payment types, the user leaves
     * through Sair instead of the normal back navigation.
     */
    public void onBackPressed() {
        suspendaction = "True";
        if(tipopagto.equals("CTO") || tipopagto.equals("PROMOGRA") || tipopagto.equals("PROMOVENCIMENTOS")){
            Sair();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Copies every field of each record into the activity, so the last record wins. Only ret_info
     * tells the caller whether anything arrived.
     */
    private void JSONFile(String str_url) {
        // pega conteudo da URL
        // JSON
        try{
            // posiciona o Array sobre o campo retorno
            page = (new GetHttp(str_url)).page;

            JSONObject jsonTmp = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonTmp.getJSONArray("retorno");

            // percorrendo o Array e acessando os seus registros
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonApps = (JSONObject) new JSONTokener(
                        jsonArray.getString(i)).nextValue();

                // pegando o valor de cada caso no array
                id_ref_pagto = jsonApps.getString("id_ref_pagto");
                ret_info = jsonApps.getString("ret_info");
                Log.d("WSx", ret_info);
                sit_obs = jsonApps.getString("sit_obs");
                pedido_data = jsonApps.getString("pedido_data");
                pedido_horario = jsonApps.getString("pedido_horario");
                aceito = jsonApps.getString("aceito");
                aceito_data = jsonApps.getString("aceito_data");
                aceito_horario = jsonApps.getString("aceito_horario");
                preparo = jsonApps.getString("preparo");
                preparo_data = jsonApps.getString("preparo_data");
                preparo_horario = jsonApps.getString("preparo_horario");
                despacho = jsonApps.getString("despacho");
                despacho_data = jsonApps.getString("despacho_data");
                despacho_horario = jsonApps.getString("despacho_horario");
                entregue = jsonApps.getString ("entregue");
                entregue_data = jsonApps.getString("entregue_data");
                entregue_horario = jsonApps.getString("entregue_horario");
                cancelado = jsonApps.getString ("cancelado");
                cancelado_data = jsonApps.getString("cancelado_data");
                cancelado_horario = jsonApps.getString("cancelado_horario");
                pedido_string = jsonApps.getString("pedido");
                classe = jsonApps.getString("classe");
                status_detalhe_d = jsonApps.getString("sd");
                rastreio = jsonApps.getString("rastreio");
                // Non-numeric text makes parseInt throw a NumberFormatException, which the catch
                // below handles, so fone, nome and the e-mail and seen flags keep their earlier
                // values.
                lojaid = Integer.parseInt(jsonApps.getString("lojaid"));
                fone = jsonApps.getString("fone");
                nome = jsonApps.getString("nome");
                email_comprador_aceito = jsonApps.getString("emailcac");
                email_vendedor_aceito = jsonApps.getString("emailvac");
                // sit_obs2 carries the buyer-seen flag that MontaPagina checks before sending the
                // seen request.
                aceito_visto_comprador = jsonApps.getString("sit_obs2");
                Log.d("WSX email_comprador ", email_comprador_aceito);
                Log.d("WSX email_vendedor ", email_vendedor_aceito);
            }
            Log.d("WSX", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.e("WSX",e.toString());
        }

    }

    /**
     * Does a blocking GET in its constructor, so it must be called off the UI thread, as the
     * doInBackground methods do. Any error is logged and leaves page as "", which makes the
     * caller's parse fail.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpParams params = client.getParams();
                params.setParameter("http.useragent", "android");

                HttpGet request = new HttpGet ();
                request.setHeader ("Content-Type","text/plain; charset=utf-8");
                request.setURI (new URI (url));
                HttpResponse responseGet = client.execute(request);
                in = new BufferedReader
                        (new InputStreamReader(responseGet.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Every line gets the platform separator appended, so page ends with one. This
                // does not affect JSON parsing, because whitespace between tokens is skipped.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp","Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    // The whole buffer so far is logged after every line read.
                    Log.d("GetHttp",sb.toString());
                }
                in.close();
                Log.d("GetHttp","Leitura de buffer finalizada");
                page = sb.toString();

            } catch (Exception e) {
                Log.e("GetHttp",e.toString());
            } finally {
                // Closes the reader on the error path too; when reading succeeded it is closed a
                // second time here.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("GetHttp",e.toString());
                    }
                }
            }
        }
    }

    /**
     * Finishes this screen and opens the notice screen with the message, admin text and next
     * action that the error paths set.
     */
    public void EcomAviso(){
        try {
            finish();
            Intent i = new Intent(this,EcomAvisoPlus.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("msg", msgaviso);
            i.putExtra("msgadm", msgadm);
            i.putExtra("acaoseguinte", acaoseguinte);
            i.putExtra("origem", activity_origem);
            i.putExtra("lojaid", lojaid);
            startActivity(i);
        }catch(Exception e){
            MensagemAlerta("Erro","Erro ao abrir." + e);
        }

    }

    /**
     * Shows Mensagem with an ok button that only dismisses the dialog and leaves the screen where
     * it is.
     */
    public void MensagemAlerta(String titulo,String Mensagem) {

        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(Mensagem);
        alerta.setNeutralButton("ok",null);
        alerta.show();
    }

    /**
     * The ok button leaves the screen through Sair, so the user lands where the payment type
     * routes.
     */
    public void MensagemAlertaVoltar(String Mensagem) {

        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(Mensagem);
        alerta.setNeutralButton("ok",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Sair();
            }
        });
        alerta.show();
    }

    /**
     * Routes by tipopagto: CTO goes to HomeAnunciante, PROMOGRA just finishes, PROMOVENCIMENTOS
     * goes to Adm_Faturamento, and any other value, "" included, goes to EcomMarketFeed.
     */
    public void Sair(){
        if(tipopagto.equals("CTO")){
            HomeAnunciante();
        }else if(tipopagto.equals("PROMOGRA")){
            finish();
        }else if(tipopagto.equals("PROMOVENCIMENTOS")){
            Adm_Faturamento();
        }else {
            EcomMarketFeed();
        }
    }

    /**
     * finish only marks the activity to close, so the new screen below is still started.
     */
    public void HomeAnunciante(){
        finish();
        try {

            Intent i= new Intent(this, Home_Anunciante.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);

        }catch(Exception e){
            MensagemAlerta("Erro","Não foi possível ir para outra activity" + e);
        }
    }

    /**
     * As in HomeAnunciante, finish runs first and the screen is still started afterwards.
     */
    public void Adm_Faturamento(){
        finish();
        try {

            Intent i= new Intent(this, Adm_Faturamento.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);

        }catch(Exception e){
            MensagemAlerta("Erro","Não foi possível ir para outra activity" + e);
        }
    }
}
