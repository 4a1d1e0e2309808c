/*
 * Runs a store owner's admin dashboard that polls a web service for incoming orders and redraws a
 * grid of image buttons with badge counts. onCreate reads the server base address and the store
 * and user ids from local SQLite, then starts IncomingTask. That task fetches and parses JSON into
 * activity fields on a background thread, and its onPostExecute picks the next delay from the
 * acceptance mode and calls MontaPagina. MontaPagina rebuilds the layout and, when delivery fees
 * are set, posts Loop2 after that delay, which starts the next task. Under manual acceptance a
 * pending order gets its own screen that alerts the user, and a tap there sends the acceptance
 * through TaskJson2.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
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

public class EcomAdm extends Activity {

    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    /**
     * Counts of new orders, messages and ratings from the last parsed row. They pick the badge
     * images and are replaced only when parsing reaches them.
     */
    int regs = 0; int msgs=0; int avals=0;
    String activity_origem = "EcomCad";
    String acaoseguinte="Inicio";
    ProgressBar progressbar;
    protected TextView Texto; private String page; private String URL_WS;
    Cursor cursor; String msgaviso ; String msgadm ; int lojaid; String gsosuserid; String ecomlojaid; String ecomlojanome; String pedidoid; String pedidodata; String dicaentrega; String pedidohorario;
    String classe; String pedidocurto; String aceite; String pedido; String msgerrodebug;
    /**
     * Flags shared between the background parse and the UI thread. erroconexao is "SIM" after a
     * failed request or parse and "NÃO" otherwise, and bkg_ret_info holds the server's ret_info or
     * "" when no row was read.
     */
    String bkg_ret_info = ""; String erroconexao = ""; String ret_erro_cod = ""; String ret_aceitar = ""; String pedidoaceito = "";
    /**
     * timer is the delay in ms before the next poll and is replaced after each successful poll.
     * contador counts MontaPagina calls, and contador1 is sent as the msg parameter. demo is
     * compared as the text "True", not as a boolean.
     */
    private AsyncTask TaskNovosPedidos;int timer = 60000; int timer_aceito_A = 0; int timer_aceito_M = 0; int contador = 0; int contador1 = 1; String status=""; String suporte =""; String demo ="False";String vitrine = "";
    String assinado="";
    String conexdb="";
    /**
     * Holds the text "true" when the store has a delivery fee set. It gates both the rescheduling
     * of polls and the exit confirmation dialog.
     */
    String tx_entrega="false";
    /**
     * Created on the main thread and holds the one scheduled poll, so AceitaPedido and Fechar can
     * drop it with removeCallbacksAndMessages.
     */
    private Handler mHandler = new Handler();

    String pagtoonline="0";

    /**
     * Attached only to the accept button of the ecomadm2 layout, where the id a1 means "accept
     * this order" rather than "open orders".
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.a1:
                    AceitaPedido();
                    break;
            }
        }
    };


    /**
     * Dashboard listener set on every tile by MontaPagina. Taps on b3 and d3 match no case and do
     * nothing.
     */
    private View.OnClickListener myButtonListener2 = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.a1:
                    MeusPedidosAdm();
                    break;
                case R.id.a2:
                    MeusProdutosAdm();
                    break;
                case R.id.a3:
                    EcomAdmConsultarFaturas();
                    break;
                case R.id.b1:
                    Avaliacoes();
                    break;
                case R.id.b2:
                    Mensagens();
                    break;
                case R.id.c1:
                    EcomAdmLojaConfig();
                    break;
                 case R.id.c2:
                     EcomAdmPagtoMenu();
                    break;
                case R.id.c3:
                      CoinfigEntrega();
                    break;
                case R.id.d1:
                    // Shows the pressed image before leaving. Demo stores, and stores without a
                    // delivery fee, exit without being asked about background polling.
                    ImageView d1 = (ImageView) findViewById(R.id.d1);
                    d1.setImageResource(R.drawable.c1clicked);
                    if(demo.equals("True")){
                     Sair();
                    }else{

                    if(tx_entrega.equals("true")){
                        Confirmar_Sair();
                    }else{
                        Sair();
                    }

                    }
                    break;
                case R.id.d2:
                    Suporte();
                    break;
            }
        }
    };

    /**
     * Reads the base address from the config table first, because every service URL is built on
     * it. If that read fails, conexdb stays "" and the URLs lack a host.
     */
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); Log.e("WSX ACTITIVY", "********************* ECOMADM");
        setContentView(R.layout.ecomadm);


        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        setTitle("Carregando...");


        try {
            bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }



        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        Log.d("WSX", "debug " + msgerrodebug);
        suporte = getResources().getString(R.string.suportewhatsapp);

            //BUSCAR DADOS DA LOJA -> INICIO
            try {

                bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
                cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
                // Accepts the store only when exactly one admin row exists. Otherwise ecomlojaid
                // stays null, and string concatenation then puts the text "null" into the poll
                // URL.
                if (cursor.getCount() == 1) {

                    cursor.moveToFirst();
                    ecomlojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
                    ecomlojanome = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojanome"));
                    Log.d("WSX", "ECOMLOJAID " + ecomlojaid);
                    Log.d("WSX", "loja nome " + ecomlojanome);

                } else {

                    Log.d("WSX", "ERRO AO BUSCAR ECOMLOJAID");
                }


                bancodadosusuario = openOrCreateDatabase(nomebancousuario, SQLiteDatabase.OPEN_READWRITE, null);
                // The login table's free1 column supplies the id sent to the service as
                // gsosuserid.
                cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                }

            } catch (Exception e) {
                Log.e("WSX 1", e.toString());
            } finally {

                bancodados.close();
            }
            //BUSCAR DADOS DA LOJA -> FIM

            if (msgerrodebug.equals("On")) {
                setTitle("EcomAdm " + ecomlojanome);
            } else {
                setTitle("Loja: (" + ecomlojaid + ") " + ecomlojanome);
            }

        Toast.makeText(EcomAdm.this, "Verificando atualizações...", Toast.LENGTH_LONG).show();

        // Only this first poll is started from onCreate; every later one is chained through
        // MontaPagina and Loop2.
        IncomingTask incomingtask = new IncomingTask();
        incomingtask.execute();
    }

    /**
     * Performs one poll. doInBackground does the network call and fills fields, and onPostExecute
     * reads those fields on the UI thread after the background work has finished, then redraws.
     */
    public class IncomingTask extends AsyncTask<String, Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress bar appears only before the first page is built, so the periodic
            // refreshes do not flash it.
            if (contador==0) { progressbar.setVisibility(View.VISIBLE); }

                // Clearing bkg_ret_info means a poll that fails before reading any row is drawn as
                // the idle dashboard, not with the previous poll's badges.
                erroconexao = ""; bkg_ret_info = "";
        }
        @Override
        protected Void doInBackground(String... params) {


            if (isCancelled()) {
                return null;
            }

            //infos gerais
            URL_WS = conexdb + "services/ecom/ret_pedido_incoming.php?gsosuserid=" + gsosuserid + "&ecomlojaid=" + ecomlojaid+"&msg="+contador1;
            // The reset comes after the URL is built, so 10 is sent once. Starting at 1, the first
            // poll sends 1 and the scheduled polls send 2 through 10, then the counter wraps to 1
            // and the next increment makes it 2 again.
            if(contador1==10){contador1=1;}
            // Runs on the worker thread and writes the activity fields directly, with no values
            // returned.
            JSONFile(URL_WS);
            Log.d("WSX", URL_WS);


            return  null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }


            Log.d("WSX", "VITRINE " + vitrine);
            Log.d("WSX", "ASSINADO " + assinado);
            Log.d("WSX", "STATUS DO RETORNO " + status);
            Log.d("WSX", "bkg_ret_info " + bkg_ret_info);
            Log.d("WSX", "ACEITE " + aceite);



            // On error the timer keeps its previous value, and MontaPagina still runs below, so
            // polling goes on at the old rate.
            if (erroconexao.equals("SIM")) {
                Toast.makeText(EcomAdm.this, "Erro ao consultar novos Pedidos.\nSe a mensagem persistir, consulte o suporte.", Toast.LENGTH_LONG).show();
            } else {

                    // A suspended login leaves through EcomAviso, which finishes the activity. The
                    // return skips MontaPagina, so no further poll is scheduled.
                    if (status.equals("False")) {
                        acaoseguinte = "Menu Inicial";
                        msgaviso = "Seu login está suspenso para acesso à área administrativa do Ecommerce, contate o suporte via whatsapp " + suporte;
                        EcomAviso();
                        return;
                    }
                    // Demo stores wait one hour (3600000 ms) in both modes. Otherwise automatic
                    // acceptance waits 5 minutes (300000 ms) and manual acceptance waits 10
                    // seconds (10000 ms). For example, a non-demo store with aceite "M" polls
                    // again about 10 s later.
                    if(demo.equals("True")){timer_aceito_A=3600000;timer_aceito_M=3600000;}else{timer_aceito_A=300000;timer_aceito_M=10000;}
                // This branch is reached only when the whole parse loop finished, so aceite holds
                // the value from the last row.
                if (aceite.equals("M")) {
                    timer = timer_aceito_M;
                } else {
                    timer = timer_aceito_A;
                }

                Log.d("WSX", "Nova verificação de pedido pelo TIMER " + timer);
                Log.d("WSX", "Aproximadamente em " + timer / 1000 + " segundos");
            }

            // Runs after both success and error, because MontaPagina is also the place that
            // schedules the next poll.
            MontaPagina();
        }

        @Override
        protected void onCancelled() {
            Log.d("WSXX ", "CANCELANDO TAREFA ASSYNC BUSCAR NOVOS PEDIDOS");
        }
    }

    /**
     * Expects a body of the form {"retorno":[...]} and takes status from the first element. Each
     * element is read as a string and parsed again, and the loop overwrites the same fields, so
     * the last row's values win. An empty array, a missing key or a non-numeric count throws and
     * sets erroconexao to "SIM", but fields assigned before the failure keep their new values.
     */
    private void JSONFile(String u) {
        JSONArray array;
        JSONObject jo;
        try {
            erroconexao = "NÃO";

            // GetHttp catches its own failures and leaves page as "". JSONTokener then yields no
            // object, the cast or lookup throws, and control lands in the catch below.
            page = new GetHttp(u).page;

            array = ((JSONObject) new JSONTokener(page)
                    .nextValue()).getJSONArray("retorno");

            // STATUS
            jo = (JSONObject) new JSONTokener(array.getString(0))
                    .nextValue();
            status = jo.getString("status");

            // RETORNO DE ACORDO COM O TAMANHO DA QUERY
            for (int i = 0; i < array.length(); i++) {

                jo = (JSONObject) new JSONTokener(array.getString(i))
                        .nextValue();

                bkg_ret_info = jo.getString("ret_info");
                pedidoid = jo.getString("pedidoid");
                pedidodata = jo.getString("pedido_data");
                pedidohorario = jo.getString("pedido_horario");
                pedido = jo.getString("pedido");
                pedidocurto = jo.getString("pedidocurto");
                dicaentrega = jo.getString("dicaentrega");
                classe = jo.getString("classe");
                aceite = jo.getString("ac");
                // The counts arrive as strings, so each one is converted with parseInt. A
                // non-numeric value throws and marks the whole poll as a connection error.
                regs = Integer.parseInt(jo.getString("regs"));
                msgs = Integer.parseInt(jo.getString("msgs"));
                avals = Integer.parseInt(jo.getString("avals"));
                demo = jo.getString("demo");
                vitrine =jo.getString("vitrine");
                assinado = jo.getString("assinado");
                tx_entrega=jo.getString("tx_entrega");
                pagtoonline=jo.getString("pagtoonline");

            }

        } catch (Exception e) {
            Log.e("WSX", "erro no jsond " + URL_WS + " " + e.toString());
            Log.d("WSX", "erro conexao SIM");
            erroconexao = "SIM";
        }
    }

    /**
     * Gives feedback only for a "SUCCESS" reply and uses pedidoaceito, the id captured when the
     * tap happened. Errors and any other reply show nothing.
     */
    public void TratarRetorno2() {
        if (erroconexao.equals("SIM")) {


        } else {

            if (ret_aceitar.equals("SUCCESS")) {

                Toast.makeText(EcomAdm.this, "PEDIDO Nº" + pedidoaceito + " Aceito.", Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Reads only the first element of "retorno": r is the outcome and ec is an error code. It does
     * not reset erroconexao itself; TaskJson2.onPreExecute clears it first.
     */
    private void JSONFile2(String u) {

        JSONArray array;
        JSONObject jo;


        try {
            // An empty page from a failed request makes the parse throw, which sets erroconexao to
            // "SIM".
            page = new GetHttp(u).page;
            array = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");

            // RETORNO ORIGINAL
            jo = (JSONObject) new JSONTokener(array.getString(0)).nextValue();
            ret_aceitar = jo.getString("r");
            ret_erro_cod = jo.getString("ec");

            Log.d("WS", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WS", e.toString());

            erroconexao = "SIM";
        }
    }

    /**
     * Its constructor performs a blocking GET, so it must be built off the main thread, as both
     * tasks do. Every exception is caught inside, and the caller learns of failure only because
     * page is still "".
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader bReader = null;
            String result = "";

            try {
                HttpClient hClient = new DefaultHttpClient();
                // Sets the user agent through the client's parameter map.
                hClient.getParams().setParameter("http.useragent", "android");

                HttpGet mGet = new HttpGet();
                mGet.setHeader("Content-Type", "text/plain; charset=utf-8");
                mGet.setURI(new URI(url));
                HttpResponse mResponse = hClient.execute(mGet);

                bReader = new BufferedReader(new InputStreamReader(mResponse.getEntity().getContent()));
                StringBuffer sBuffer = new StringBuffer("");
                String line = "";
                String Separator = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");
                // Each line is joined back with the system line separator, so the page ends with
                // one trailing separator. The whole buffer is logged after every line.
                while ((line = bReader.readLine()) != null) {
                    sBuffer.append(line + Separator);
                    Log.d("GetHttp", sBuffer.toString());
                }
                bReader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");

                result = sBuffer.toString();
                this.page = result;
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                // The reader may already be closed in the try block. Closing it again is harmless
                // and only guards the path where reading threw part way.
                if (bReader != null) {
                    try {
                        bReader.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }



    /**
     * Inflates ecomadm again on every call, so every view and listener is rebuilt from the current
     * fields rather than updated in place.
     */
    public void MontaPagina(){
        setContentView(R.layout.ecomadm);
        contador++;
        Log.e("WSx", "contador:" + contador);


        ImageView a1 = (ImageView) findViewById(R.id.a1);
        a1.setOnClickListener(myButtonListener2);
        ImageView a2 = (ImageView) findViewById(R.id.a2);
        a2.setOnClickListener(myButtonListener2);
        ImageView a3 = (ImageView) findViewById(R.id.a3);
        a3.setOnClickListener(myButtonListener2);
        ImageView b1 = (ImageView) findViewById(R.id.b1);
        b1.setOnClickListener(myButtonListener2);
        ImageView b2 = (ImageView) findViewById(R.id.b2);
        b2.setOnClickListener(myButtonListener2);
        ImageView b3 = (ImageView) findViewById(R.id.b3);
        b3.setOnClickListener(myButtonListener2);
        ImageView c1 = (ImageView) findViewById(R.id.c1);
        c1.setOnClickListener(myButtonListener2);
        ImageView c2 = (ImageView) findViewById(R.id.c2);
        c2.setOnClickListener(myButtonListener2);
        ImageView c3 = (ImageView) findViewById(R.id.c3);
        c3.setOnClickListener(myButtonListener2);
        ImageView d1 = (ImageView) findViewById(R.id.d1);
        d1.setOnClickListener(myButtonListener2);
        ImageView d2 = (ImageView) findViewById(R.id.d2);
        d2.setOnClickListener(myButtonListener2);
        ImageView d3 = (ImageView) findViewById(R.id.d3);
        d3.setOnClickListener(myButtonListener2);

        Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // An empty value covers a failed or row-less poll. Both show the plain orders tile and
        // stop any vibration left from an order alert.
        if (bkg_ret_info.equals("FAILURE") || bkg_ret_info.equals("")) {


            a1.setImageResource(R.drawable.a1);
            a2.setVisibility(View.VISIBLE);
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            c1.setVisibility(View.VISIBLE);
            c2.setVisibility(View.VISIBLE);

            vib.cancel();

        }

        if (bkg_ret_info.equals("SUCCESS")) {



            Log.d("WSx", "pedidos novos: " + regs);
            a1.setImageResource(R.drawable.a1);
            // The count picks a badge image: for example, regs 3 shows a3mais, and 6 or more falls
            // to a6mais. Negative values also reach default.
            switch (regs) {
                case 0:
                    a1.setImageResource(R.drawable.a1);
                    Log.e("WSx", "pedidos novos zero: " + regs);
                    break;
                case 1:
                    a1.setImageResource(R.drawable.a1mais);
                    break;
                case 2:
                    a1.setImageResource(R.drawable.a2mais);
                    break;
                case 3:
                    a1.setImageResource(R.drawable.a3mais);
                    break;
                case 4:
                    a1.setImageResource(R.drawable.a4mais);
                    break;
                case 5:
                    a1.setImageResource(R.drawable.a5mais);
                    break;
                default:
                    a1.setImageResource(R.drawable.a6mais);
            }
            // Força a atualização da View
            a1.requestLayout();

            Log.d("WSx", "avaliacoes novas: " + avals);
            b1.setImageResource(R.drawable.b1);
            // Uses the same scheme for ratings: 0 to 5 get their own image and anything else shows
            // b1mais6.
            switch (avals) {
                case 0:
                    b1.setImageResource(R.drawable.b1);
                    break;
                case 1:
                    b1.setImageResource(R.drawable.b1mais1);
                    break;
                case 2:
                    b1.setImageResource(R.drawable.b1mais2);
                    break;
                case 3:
                    b1.setImageResource(R.drawable.b1mais3);
                    break;
                case 4:
                    b1.setImageResource(R.drawable.b1mais4);
                    break;
                case 5:
                    b1.setImageResource(R.drawable.b1mais5);
                    break;
                default:
                    b1.setImageResource(R.drawable.b1mais6);
            }



            Log.d("WSx", "msg novas: " + msgs);
            b2.setImageResource(R.drawable.b2);
            // Uses the same scheme for messages, with b2mais6 for any count outside 0 to 5.
            switch (msgs) {
                case 0:
                    b2.setImageResource(R.drawable.b2);
                    break;
                case 1:
                    b2.setImageResource(R.drawable.b2mais1);
                    break;
                case 2:
                    b2.setImageResource(R.drawable.b2mais2);
                    break;
                case 3:
                    b2.setImageResource(R.drawable.b2mais3);
                    break;
                case 4:
                    b2.setImageResource(R.drawable.b2mais4);
                    break;
                case 5:
                    b2.setImageResource(R.drawable.b2mais5);
                    break;
                default:
                    b2.setImageResource(R.drawable.b2mais6);
            }
            b2.requestLayout();

            // With manual acceptance and pending orders, the dashboard just set up is replaced by
            // ecomadm2, showing the last row's order. Only the accept button there gets a
            // listener.
            if (regs > 0 && aceite.equals("M")) {

                Log.d("WS ", " timer: " + timer);
                setContentView(R.layout.ecomadm2);
                // RESGATA O FOCO
                bringApplicationToFront();
                ImageView a1on = (ImageView) findViewById(R.id.a1);
                a1on.setImageResource(R.drawable.a1on);

                a1on.setOnClickListener(myButtonListener);
                Texto = (TextView) findViewById(R.id.msg);
                Texto.setText("Aperte sobre a tecla para aceitar o Pedido");
                Texto = (TextView) findViewById(R.id.pedidoid);
                Texto.setText("*** PEDIDO Nº " + pedidoid + " ***");
                Texto = (TextView) findViewById(R.id.dicaentrega);
                Texto.setText(dicaentrega);
                Texto = (TextView) findViewById(R.id.pedido);
                Texto.setText(pedidocurto);

                vib.vibrate(300);
                // The tone lasts 600 ms, and the generator is released on the main thread after
                // the same 600 ms so its audio resources are freed once the tone ends.
                final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                tg.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL, 600);
                new Handler().postDelayed(new Runnable() {
                    public void run() { tg.release(); }
                }, 600);

            }

        }


        // Without a delivery fee no poll is scheduled, so updates stop until the activity is
        // recreated or AceitaPedido calls Loop2.
        if(tx_entrega.equals("true")) {
            mHandler.postDelayed(new Runnable() {
                // contador1 is incremented before each scheduled poll, which gives the msg
                // sequence traced in doInBackground.
                public void run() { contador1++;Log.d("WSX ", "contador 1)"+contador1);

                    Loop2();

                }
            }, timer);
        }else{
            Log.d("WSX ", "Verificação de novos pedidos incoming cancelada, não tem definida tx de entrega");
        }


    }
    protected void onStop() {
        mHandler.removeCallbacks(null);
        super.onStop();

    }


    /**
     * Resets to the plain layout while the new poll runs and keeps the task handle in
     * TaskNovosPedidos.
     */
    public void Loop2() {
        setContentView(R.layout.ecomadm);
        TaskNovosPedidos = new IncomingTask().execute();
    }


    /**
     * Redraws from the fields already held, without any network call.
     */
    public void Loop() {
        setContentView(R.layout.ecomadm);
        MontaPagina();

    }


    /**
     * classe comes from the last poll row. "Delivery" opens the feed on the store list, and any
     * other value opens it on product highlights.
     */
    public void EcomProdutos() {
        if(classe.equals("Delivery")){
            try {
                Intent intent = new Intent(EcomAdm.this, EcomMarketFeed.class);
                intent.setAction("android.intent.action.MAIN");
                intent.putExtra("classe", "Delivery");
                intent.putExtra("start", "LOJAS"); intent.putExtra("filtro", "");
                startActivity(intent);

            } catch (Exception e) {
                MensagemAlerta("Erro", "Erro ao abrir." + e);
            }
        }else{

            try {
                Intent intent = new Intent(EcomAdm.this, EcomMarketFeed.class);
                intent.setAction("android.intent.action.MAIN");
                intent.putExtra("classe", "Standard");
                intent.putExtra("start", "PROD_DSTKS");intent.putExtra("filtro", "");
                startActivity(intent);

            } catch (Exception e) {
                MensagemAlerta("Erro", "Erro ao abrir." + e);
            }

        }
    }

    /**
     * Passes the store id read in onCreate as the lojaid extra.
     */
    public void EcomAdmConsultarFaturas(){


        try {
            Intent intent = new Intent(EcomAdm.this, EcomAdmConsultarFaturas.class);
            intent.putExtra("lojaid",ecomlojaid);
            intent.setAction("android.intent.action.MAIN");
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro","Não foi possível avançar" + e);
        }


    }

    /**
     * URL_WS is shared with the poll. Both tasks use execute(), which runs AsyncTasks one at a
     * time in submission order, so TaskJson2 reads this URL before the following poll overwrites
     * it.
     */
    public void AceitaPedido(){

        try {
            // Zero makes the immediate poll below send msg=0; later scheduled polls continue from
            // 1.
            contador1=0;
            ImageView a1 = (ImageView) findViewById(R.id.a1);
            a1.setImageResource(R.drawable.a1);
            URL_WS = conexdb + "services/ecom/ret_pedido_aceitar.php?pedidoid=" + pedidoid;
            // pedidoid is overwritten by the next poll, so the accepted id is kept here for the
            // toast in TratarRetorno2.
            pedidoaceito = pedidoid;
            TaskJson2 task = new TaskJson2();
            task.execute(); Log.d("WSX", URL_WS);

        } catch (java.lang.Exception e) {


            MensagemAlerta("Erro", "Não foi aceitar o pedido" + e);


        } finally {

           // Runs whether or not the task started, so a fresh poll starts at once, in place of
           // the pending one. It runs alongside TaskJson2, whose order and reply are kept apart
           // (pedidoaceito, ret_aceitar) from the poll's pedidoid and bkg_ret_info.
           mHandler.removeCallbacksAndMessages(null);
           Loop2();
                }
    }


    /**
     * Opens the payment menu. The finally block closes whichever handle bancodados last held.
     */
    public void EcomAdmPagtoMenu(){

        try {
            Intent intent = new Intent(EcomAdm.this, EcomAdmPagtoMenu.class);
            intent.setAction("android.intent.action.MAIN");
            startActivity(intent);
        } catch (java.lang.Exception e) {
            Log.e("WSX ",  e.toString());
        } finally {

            bancodados.close();
        }

    }


    /**
     * Opens the online-payment screen, and the finally block closes whichever handle bancodados
     * last held.
     */
    public void FormasPagto(){

        try {
            Intent intent = new Intent(EcomAdm.this, EcomAdmPagtoOnline.class);
            intent.setAction("android.intent.action.MAIN");
            startActivity(intent);
        } catch (java.lang.Exception e) {
            Log.e("WSX ",  e.toString());
        } finally {

            bancodados.close();
        }

    }


    /**
     * Opens the orders list, and the finally block closes the same shared handle.
     */
    public void MeusPedidosAdm(){

        try {
            Intent intent = new Intent(EcomAdm.this, EcomAdmMeusPedidos.class);
            intent.setAction("android.intent.action.MAIN");
            startActivity(intent);
        } catch (java.lang.Exception e) {
            Log.e("WSX ",  e.toString());
        } finally {

            bancodados.close();
        }

    }

    public void MeusProdutosAdm(){

        try {
            Intent intent = new Intent(EcomAdm.this, EcomAdmProdutosMenu.class);
            intent.setAction("android.intent.action.MAIN");
            startActivity(intent);
        } catch (java.lang.Exception e) {
            Log.e("WSX ",  e.toString());
        }

    }

    public void Avaliacoes(){

        try {
            Intent intent = new Intent(EcomAdm.this, EcomAdmAvaliacoes.class);
            intent.setAction("android.intent.action.MAIN");
            startActivity(intent);
        } catch (java.lang.Exception e) {
            Log.e("WSX ",  e.toString());
        }

    }

    public void Mensagens(){

        try {
            Intent intent = new Intent(EcomAdm.this, EcomAdmMensagens.class);
            intent.setAction("android.intent.action.MAIN");
            startActivity(intent);
        } catch (java.lang.Exception e) {
            Log.d("WSX ",  e.toString());
        }

    }


    /**
     * Launch failures here are swallowed silently, as in the other single-line launchers below.
     */
    public void CoinfigEntrega() {

        try{

            Intent intent = new Intent(EcomAdm.this, EcomAdmEntregaMenu.class);intent.setAction("android.intent.action.MAIN");startActivity(intent);
        }catch(java.lang.Exception e){}
    }


    public void TrocarSenha() {

        try{

           Intent intent = new Intent(EcomAdm.this, EcomAdmSenha.class);intent.setAction("android.intent.action.MAIN");startActivity(intent);
        }catch(java.lang.Exception e){}
    }

    public void Suporte() {

        try{

            Intent intent = new Intent(EcomAdm.this, EcomAdmSuporte.class);intent.setAction("android.intent.action.MAIN");startActivity(intent);
        }catch(java.lang.Exception e){}
    }

    public void EcomAdmLojaConfig() {

        try{

            Intent intent = new Intent(EcomAdm.this, EcomAdmLojaConfig.class);intent.setAction("android.intent.action.MAIN");startActivity(intent);
        }catch(java.lang.Exception e){}
    }

    /**
     * Android 12 (API S) and later require a mutability flag on PendingIntent, so FLAG_IMMUTABLE
     * is used there. Older versions use FLAG_UPDATE_CURRENT, and both use request code 0.
     */
    private void bringApplicationToFront() {

        Log.d("WSX", "====Bringging Application to Front====");
        Intent it = new Intent(this, EcomAdm.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi= (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) ? PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE): PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }



    /**
     * finish() comes first, so this activity and its view are dropped when the notice opens. The
     * notice receives the int field lojaid, not the ecomlojaid string.
     */
    public void EcomAviso(){


        try{
            finish();
            Intent intent = new Intent(EcomAdm.this, EcomAvisoPlus.class);intent.setAction("android.intent.action.MAIN");
            intent.putExtra("msg", msgaviso);
            intent.putExtra("msgadm", msgadm);
            intent.putExtra("acaoseguinte", acaoseguinte);
            intent.putExtra("origem", activity_origem);intent.putExtra("lojaid", lojaid);
            startActivity(intent);
        }catch(java.lang.Exception e){
            MensagemAlerta("Erro","Erro ao abrir." + e);
        }

    }

    /**
     * Both answers set naoincomodar to 'True' and open Home. Only "NÃO" goes through Fechar, which
     * clears the scheduled poll and finishes. "SIM" uses Sair, which leaves both in place so
     * polling can continue.
     */
    public void Confirmar_Sair() {


                AlertDialog.Builder adb = new AlertDialog.Builder(EcomAdm.this,R.style.EcomStyledDialog);adb.setTitle("Aviso");
                adb.setMessage("Continuar lendo novos pedidos após sair da área administrativa ?");
                adb.setIcon(R.drawable.ecomalertagrave);

                adb.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(EcomAdm.this, "A leitura dos pedidos será realizada em `BACKGROUND", Toast.LENGTH_LONG).show();
                        Sair();
                    }
                });

                adb.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Toast.makeText(EcomAdm.this, "Você não será alertado sobre novos pedidos até abrir o aplicativo novamente.", Toast.LENGTH_LONG).show();


                        Fechar();
                    }
                });
                adb.show();

    }

    /**
     * The finally block runs even when the update or launch fails, so the pending poll is always
     * dropped and the activity always finishes.
     */
    public void Fechar(){

        try{

            bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
            bancodados.execSQL("UPDATE ecomlojistaadmin set naoincomodar='True'");
            bancodados.close();
            Intent intent = new Intent(EcomAdm.this, Home.class);intent.setAction("android.intent.action.MAIN");startActivity(intent);
        }catch(Exception e){MensagemAlerta("Erro","Erro ao abrir." + e);
        }finally{
            mHandler.removeCallbacksAndMessages(null);finish();
        }

    }

    /**
     * Keeps this activity and its scheduled poll alive after opening Home, which is what lets
     * orders still be read after leaving.
     */
    public void Sair(){

        try{
            bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
            bancodados.execSQL("UPDATE ecomlojistaadmin set naoincomodar='True'");
            bancodados.close();
            Intent intent = new Intent(EcomAdm.this, Home.class);intent.setAction("android.intent.action.MAIN");startActivity(intent);
        }catch(Exception e){MensagemAlerta("Erro","Erro ao abrir." + e);}

    }

    /**
     * Shows msg in a styled dialog whose single "ok" button only dismisses it.
     */
    public void MensagemAlerta(String titulo, String msg) {

        AlertDialog.Builder adb = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        adb.setMessage(msg);
        adb.setNeutralButton("ok", null);
        adb.show();
    }



    /**
     * Sends one order acceptance in the background and hands the reply to TratarRetorno2 on the UI
     * thread.
     */
    private class TaskJson2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clearing both flags ensures TratarRetorno2 judges only this request and does not
            // reuse an earlier "SUCCESS".
            erroconexao = "";
            ret_aceitar = "";

        }
        @Override
        protected Void doInBackground(Void... params) {
            JSONFile2(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            TratarRetorno2();
        }
    }


}
