/*
 * Shows the progress timeline of one order and refreshes it from the server. onCreate reads the
 * server base URL from the local SQLite config table, then starts JsoPedidoStatus. That task
 * fetches the order's status JSON in the background, and JsoFilePedidoStatus copies it into the
 * activity's fields. On the UI thread, MontaPagina turns those fields into phase rows (placed,
 * approved, preparing, sent, delivered, cancelled) and posts a 30-second Handler callback that
 * runs the task again. Along the way it may fire two side requests: one to send confirmation
 * emails and one to mark the approval as seen by the buyer. The pause, resume and back handlers
 * use shared flags to stop or restart the polling.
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
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class EcomPedidoStatus extends Activity {
    /**
     * Opened and closed again for each local read in onCreate; it is not kept open between reads.
     */
    SQLiteDatabase bancodados = null;
    String nomebanco = "MiveRio";
    String SQLupdate;

    //VARIAVEIS
    String pedido_string;
    String pedidoid;
    /**
     * Required intent extra. It decides whether onCreate reads classe from the local temporaria
     * table and how the back button leaves this screen.
     */
    String origem;

    String pedido_horario;
    String pedido_data;
    String sit_obs;

    /**
     * Each phase flag is compared with the exact string "True", so any other value the server
     * sends, including "true", counts as not reached.
     */
    String aceito;
    String aceito_horario;
    String aceito_data;

    String preparo;
    String preparo_horario;
    String preparo_data;

    String despacho;
    String despacho_horario;
    String despacho_data;

    String entregue;
    String entregue_horario;
    String entregue_data;

    String cancelado;
    String cancelado_horario;
    String cancelado_data;

    Cursor cursor;
    Cursor cursortemp;
    // Vendedor
    int lojaid;

    private ProgressDialog pd;
    ProgressBar progressbar;

    TextView Text;
    /**
     * Starts from the "contador" intent extra, default 0, and is incremented once for every fetch
     * whose ret_info is "failure" or empty.
     */
    int contador;
    /**
     * String flag rather than boolean. It stays "False" until the back button sets it to "True",
     * which stops any further polls from being scheduled or restarted.
     */
    String suspendaction = "False";
    String texto = "";
    String erroconexao = "";
    String classe = "";
    String rastreio = "";
    String msgerrodebug;
    String email_vendedor_aceito = "";
    String email_comprador_aceito = "";
    String aceito_visto_comprador = "";
    String status_detalhe_d = "";
    String fone = "";
    String nome = "";
    /**
     * Base URL prefix for every request. If the config read fails it stays "", so the request URLs
     * lose their host and the fetch ends up in the connection-error alert.
     */
    String conexdb = "";

    String msgaviso;
    String msgadm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecompedidostatus);


        // Reads the first row of config. If the table is empty, moveToFirst fails, getString
        // throws, and the catch only logs, leaving conexdb empty.
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            // Runs on success and on failure, so the database is not left open before the second
            // read below.
            bancodados.close();
        }

        // Recebe o numero do pedido
        pedidoid = getIntent().getStringExtra("pedidoid");
        // pedidoid must be supplied by the caller; it is concatenated unescaped into every service
        // URL.
        Log.d("WSX", pedidoid);

        contador = getIntent().getIntExtra("contador", 0);
        origem = getIntent().getStringExtra("origem");

        Log.d("WSX", "********************* EcomPedidoStatus *************************");
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // These two origins skip the local read. The set of origins tested here is not the same
        // set onBackPressed tests, so compare them separately when adding an origin.
        if (origem.equals("ecommeuspedidos") || origem.equals("ecomadmmeuspedidosadm")) {
            // Veio de ecommeuspedidos nao precisa ler a classe
        } else {
            // Le a classe
            String query5 = "select classe from temporaria";
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursortemp = bancodados.rawQuery(query5, null);
            cursortemp.moveToFirst();
            classe = cursortemp.getString(cursortemp.getColumnIndex("classe"));
            bancodados.close();
        }

        // Executa o metodo de buscar dados
        new JsoPedidoStatus().execute();
    }

    //Verifica status do pedido
    private String URL_WS;
    /**
     * Holds the email request's reply; it is only logged, in Json_Envia_Emails.onPostExecute.
     */
    String ret_info = "Undefined";
    /**
     * Raw text of the most recent response from any of the three requests.
     */
    private String page;
    /**
     * Expects a body shaped like {"retorno":[{...}]}. Each array element is read back as a string
     * and parsed again, so elements may be objects or JSON-encoded strings. Fields are overwritten
     * for each element, so with several elements the last one wins. With an empty array nothing is
     * assigned and ret_info_pedidostatus keeps the "Undefined" set by onPreExecute.
     */
    private void JsoFilePedidoStatus(String url) {
        try {
            final GetHttp json = new GetHttp(url);
            page = json.page;
            final JSONObject objtopo = (JSONObject) new JSONTokener(page).nextValue();
            final JSONArray retorno = objtopo.getJSONArray("retorno");

            for (int i = 0; i < retorno.length(); i++) {
                final JSONObject obj = (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();
                // A missing key makes getString throw a JSONException. Fields assigned before the
                // missing key keep their new values, but the catch below flags the whole fetch as
                // a connection error.
                ret_info_pedidostatus = obj.getString("ret_info");
                Log.d("WSX",ret_info_pedidostatus);

                sit_obs = obj.getString("sit_obs");

                pedido_data = obj.getString("pedido_data");
                pedido_horario = obj.getString("pedido_horario");

                aceito = obj.getString("aceito");
                aceito_data = obj.getString("aceito_data");
                aceito_horario = obj.getString("aceito_horario");

                preparo = obj.getString("preparo");
                preparo_data = obj.getString("preparo_data");
                preparo_horario = obj.getString("preparo_horario");

                despacho = obj.getString("despacho");
                despacho_data = obj.getString("despacho_data");
                despacho_horario = obj.getString("despacho_horario");

                entregue = obj.getString("entregue");
                entregue_data = obj.getString("entregue_data");
                entregue_horario = obj.getString("entregue_horario");

                cancelado = obj.getString("cancelado");
                cancelado_data = obj.getString("cancelado_data");
                cancelado_horario = obj.getString("cancelado_horario");

                pedido_string = obj.getString("pedido");
                classe = obj.getString("classe");
                status_detalhe_d = obj.getString("sd");
                rastreio = obj.getString("rastreio");
                // A non-numeric lojaid throws NumberFormatException and is handled like any other
                // parse failure.
                lojaid = Integer.parseInt(obj.getString("lojaid"));
                fone = obj.getString("fone");
                nome = obj.getString("nome");
                email_comprador_aceito = obj.getString("emailcac");
                email_vendedor_aceito = obj.getString("emailvac");
                aceito_visto_comprador = obj.getString("sit_obs2");

                Log.d("WSX email_comprador ",email_comprador_aceito);
                Log.d("WSX email_vendedor ",email_vendedor_aceito);

            }

            Log.d("WSX", "Sincronizado com sucesso");

        } catch (Exception ex) {
            Log.d("WSX", ex.toString());
            // Any failure lands here, including an empty page from GetHttp: parsing "" throws at
            // end of input, so network errors also set this flag.
            erro_conexao_pedidostatus = "SIM";
        }
    }

    /**
     * Each run resets both result flags on the UI thread, fills the fields in the background, and
     * on the UI thread either shows an alert or renders the page. Neither alert branch schedules
     * another poll, so after a failed fetch polling stops.
     */
    public class JsoPedidoStatus extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Mostra progresso
            progressbar.setVisibility(View.VISIBLE);

            // Reset before each fetch so a stale value from the previous poll cannot let
            // MontaPagina run on a failed fetch.
            ret_info_pedidostatus = "Undefined";
            erro_conexao_pedidostatus = "";
        }

        @Override
        protected Void doInBackground(final String... args) {
            //Monta JSON
            URL_WS = conexdb+"services/ecom/v2/ecompedidostatus.php?pedidoid="+pedidoid+"&tipo=1";
            Log.d("WSX",URL_WS);

            // Busca dados no servidor
            JsoFilePedidoStatus(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            super.onPostExecute(unused);

            // isShown is false when the bar or an ancestor is hidden, so in that case the
            // visibility is left as it is.
            if (progressbar.isShown()){
                //Oculta progresso quando terminar
                progressbar.setVisibility(View.GONE);
            }

            // The error flag is checked first. Example: a reply of {"retorno":[]} sets no error
            // but leaves "Undefined", so the second branch shows the same alert.
            if(erro_conexao_pedidostatus.equals("SIM")) {

                msgaviso = "Houve um problema ao confirmar o status do seu pedido.";
                MensagemAlerta("Aviso",msgaviso);

            } else if(ret_info_pedidostatus.equals("Undefined")) {

                msgaviso = "Houve um problema ao confirmar o status do seu pedido.";
                MensagemAlerta("Aviso",msgaviso);

            } else {

                MontaPagina();

            }
        }
    }


    /**
     * Writes every view from the fields filled by the last fetch. It runs only from
     * JsoPedidoStatus.onPostExecute, after a parse with no exception.
     */
    public void MontaPagina() {

        // Envia emails para confirmar pedido caso ainda nao estejam confirmados
        if(!email_comprador_aceito.equals("False") && !email_vendedor_aceito.equals("False")){

            Log.d("WSX","emails ja enviaos");

        }else {

            // RODA EM THREAD PROPRIO
            new Json_Envia_Emails().execute();
            Log.d("WSX","enviando emails...");

        }

        //Configura o numero do pedido
        Text = (TextView) findViewById(R.id.aviso);
        Text.setText("PEDIDO Nº: "+pedidoid);

        //Configura os dados do cliente
        Text = (TextView) findViewById(R.id.fone);
        Text.setText(nome+"\nTel: "+fone);

        //Confirma se o ret_info eh diferente de ERRO
        if (ret_info_pedidostatus.equals("failure") || ret_info_pedidostatus.equals("")) {
            // CONTADOR
            contador = contador+1;
        } else {
            // The server marks line breaks with the token iBRi; turning it into <BR> lets
            // Html.fromHtml show them as real breaks.
            pedido_string = pedido_string.replaceAll("iBRi", "<BR>");
            Text = (TextView) findViewById(R.id.pedidostring);
            Text.setText(Html.fromHtml(pedido_string));

            //Escreve a data de quando o pedido foi realizado e muda a imagem para em check
            Text = (TextView) findViewById(R.id.fase1dados);
            Text.setText("PEDIDO REALIZADO:" + "\n" + "Data:" + pedido_data + "\n" + "Horário:" + pedido_horario);
            final ImageView imagem1 = (ImageView) findViewById(R.id.fase1);
            imagem1.requestLayout();
            // Phase 1 is always switched on once the fetch succeeds; the cancellation block
            // further down may replace it.
            imagem1.setImageResource(R.drawable.pedido_faseon);

            //Prepara para escrever a data para quando o pedido for aceito
            final ImageView imagem2 = (ImageView) findViewById(R.id.fase2);

            // Checa se o pedido foi aceito
            if (aceito.equals("True")) {

                //Escreve dados se for aceito
                Text = (TextView) findViewById(R.id.fase2dados);
                Text.setText("PEDIDO APROVADO:" + "\n" + "Data:" + aceito_data + "\n" + "Horário:" + aceito_horario);
                imagem2.requestLayout();
                imagem2.setImageResource(R.drawable.pedido_faseon);

                // Checa se o comprador ja viu que o pedido foi aceito
                if(!aceito_visto_comprador.equals("True")){

                    // Executa Json para atualizar que o comprador ja viu a confirmacao do pedido
                    try {
                        TaskJson2 json = new TaskJson2();
                        json.execute();
                    } catch (Exception e) {
                    }
                }

            }

            //Verifica se o pedido eh delivery ou balcao
            if (status_detalhe_d.equals("1")) {
                //Verifica se o pedido esta em preparo
                if (preparo.equals("True")) {
                    //Escreve dados se esta em preparo

                    Text = (TextView) findViewById(R.id.fase3dados);
                    //Escreve dados se for delivery ou balcao
                    if (classe.equals("Delivery")) {
                        Text.setText("PEDIDO EM PREPARO:" + "\n" + "Data:" + preparo_data + "\n" + "Horário:" + preparo_horario);
                    } else {
                        Text.setText("PEDIDO EM SEPARAÇÃO:" + "\n" + "Data:" + preparo_data + "\n" + "Horário:" + preparo_horario);
                    }

                    final ImageView imagem3 = (ImageView) findViewById(R.id.fase3);
                    imagem3.requestLayout();
                    imagem3.setImageResource(R.drawable.pedido_faseon);
                }

                //Verifica se o pedido foi despachado
                if (despacho.equals("True")) {
                    //Configura o texto da mensagem de despacho
                    Text = (TextView) findViewById(R.id.fase4dados);
                    //Escreve dados se foi despachado
                    Text.setText("PEDIDO ENVIADO:" + "\n" + "Data:" + despacho_data + "\n" + "Horário:" + despacho_horario);

                    // The tracking code and its disclaimer are written only when rastreio is
                    // non-empty; otherwise those views keep their layout text.
                    if (!rastreio.equals("")) {
                        //Configura o texto da mensagem o codigo de rastreio
                        Text = (TextView) findViewById(R.id.rastreiocodigo);
                        Text.setText("Código de Rastreio:\n"+rastreio);

                        Text = (TextView) findViewById(R.id.rastreio);
                        Text.setText("A data e hora registram o momento da atualização do sistema e não do envio. Confira os dados do envio através do cód. de Rastreio.");
                    }

                    final ImageView imagem4 = (ImageView) findViewById(R.id.fase4);
                    imagem4.requestLayout();
                    imagem4.setImageResource(R.drawable.pedido_faseon);
                }

                //Verifica se o pedido foi entregue
                if (entregue.equals("True")) {
                    //Escreve dados se foi entregue
                    Text = (TextView) findViewById(R.id.fase5dados);
                    Text.setText("PEDIDO ENTREGUE:" + "\n" + "Data:" + entregue_data + "\n" + "Horário:" + entregue_horario);
                    final ImageView imagem5 = (ImageView) findViewById(R.id.fase5);
                    imagem5.requestLayout();
                    imagem5.setImageResource(R.drawable.pedido_faseon);
                }
            } else {
                //Se for BALCAO ELIMINA OS DADOS DA FASE 3,4,5
                ImageView iref3 = (ImageView) findViewById(R.id.fase3);
                iref3.setVisibility(View.GONE);
                ImageView iref4 = (ImageView) findViewById(R.id.fase4);
                iref4.setVisibility(View.GONE);
                ImageView iref5 = (ImageView) findViewById(R.id.fase5);
                iref5.setVisibility(View.GONE);

                Text = (TextView) findViewById(R.id.fase3dados);
                Text.setVisibility(View.GONE);
                Text = (TextView) findViewById(R.id.fase4dados);
                Text.setVisibility(View.GONE);
                Text = (TextView) findViewById(R.id.fase5dados);
                Text.setVisibility(View.GONE);
            }

            //Verifica se o pedido foi cancelado
            if (cancelado.equals("True")) {
                Log.d("WSX", "ATUALIZANDO PEDIDO CANCELADO");

                //Escreve dados se for cancelado
                Text = (TextView) findViewById(R.id.fase1dados);
                Text.setText("PEDIDO CANCELADO:" + "\n" + "Data:" + cancelado_data + "\n" + "Horário:" + cancelado_horario);

                final ImageView imagem = (ImageView) findViewById(R.id.fase1);
                imagem.requestLayout();
                imagem.setImageResource(R.drawable.pedido_cancelado);

                Text = (TextView) findViewById(R.id.fase6dados);
                Text.setText("PEDIDO REALIZADO:" + "\n" + "Data:" + pedido_data + "\n" + "Horário:" + pedido_horario);
                Text.setVisibility(View.VISIBLE);

                final ImageView imagem6 = (ImageView) findViewById(R.id.fase6);
                imagem6.requestLayout();
                imagem6.setImageResource(R.drawable.pedido_faseon);
                imagem6.setVisibility(View.VISIBLE);
            }

            // Se nao cancelou a acao continua executando
            if (suspendaction.equals("False")) {

                // Polls once every 30 000 ms. Each successful render posts exactly one new
                // callback, so there is never more than one chain of polls.
                int delay = 30000; // delay de 30 seg.

                // Set before posting so that, if onPause removes this callback, onResume knows a
                // poll was pending and runs it.
                pollAgendado = true;
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Guards against a callback that fires while paused; the pending flag
                        // stays true so onResume can pick it up.
                        if (pausado) {
                            return;
                        }
                        pollAgendado = false;
                        // Executa o metodo de buscar dados
                        Loop2();
                    }

                }, delay);

            }
        }
    }

    // ************** LOOP PARA VERIFICAR OS DADOS *********************
    private Handler mHandler = new Handler();
    private boolean pollAgendado = false;
    private boolean pausado = false;

    @Override
    protected void onPause() {
        super.onPause();
        pausado = true;
        // Drops every pending callback. pollAgendado is left as it was, which is what lets
        // onResume tell whether a poll was cancelled.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pausado = false;
        // A cancelled poll runs immediately instead of waiting out the rest of its delay. Example:
        // pausing 10 s after scheduling, then resuming, fetches at once. After the back button,
        // suspendaction "True" prevents the restart.
        if (pollAgendado && suspendaction.equals("False")) {
            pollAgendado = false;
            Loop2();
        }
    }

    public void Loop() {
        Intent m = new Intent(EcomPedidoStatus.this, EcomPedidoStatus.class);
        m.setAction(Intent.ACTION_MAIN);
        m.putExtra("contador",contador);
        m.putExtra("pedidoid",pedidoid);
        startActivity(m);
    }

    /**
     * Single entry point for re-fetching. It starts a new task instance, because an AsyncTask can
     * run only once.
     */
    public void Loop2(){

        // Executa o metodo de buscar dados
        new JsoPedidoStatus().execute();

    }

    public void Confirmar_Sair() {

        AlertDialog.Builder confirmacao = new AlertDialog.Builder(this);

        confirmacao.setTitle("Aviso");
        confirmacao.setMessage("Não consegui confirmar o seu pedido com a loja. Você quer tentar novamente ? Se responder NÃO seu pedido será cancelado.");
        confirmacao.setIcon(R.drawable.ecomalerta);

        // *********** QUANDO O USUARIO CONFIRMA A OPCAO ****************
        confirmacao.setPositiveButton("SIM",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // RECARREGA
                        Loop2();

                    }
                });

        // ************  QUANDO O USUARIO NAO CONFIRMA A OPCAO **************
        confirmacao.setNegativeButton("NÃO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        // VOLTA PARA LOJA
                        EcomMarketFeed();

                    }
                });

        //EXIBE A CONFIRMACAO
        confirmacao.show();
    }

    //Volta para EcomMarketFeed.java
    public void EcomMarketFeed() {
        try {
            Intent in = new Intent(EcomPedidoStatus.this, EcomMarketFeed.class);
            in.setAction(Intent.ACTION_MAIN);

            in.putExtra("lojaid", lojaid);

            in.putExtra("classe", classe);
            in.putExtra("start", "PROD_DSTKS");

            //Limpa filtro de grupo e subgrupo
            in.putExtra("filtro","");

            ///////////////         CARREGA A NOVA ACTIVITY         /////////////
            startActivity(in);

        } catch (Exception ex) {
            MensagemAlerta("Erro", "Erro ao abrir." + ex);
        }
    }

    @Override
    public void onBackPressed() {

        // Set first so that, once this screen pauses, onResume no longer restarts polling.
        suspendaction = "True";

        //Botao voltar
        if (origem.equals("ecommeuspedidos2") || origem.equals("ecommeuspedidosadm")) {
        super.onBackPressed();
        } else {
        // Volta para EcomMarketFeed.java
        try {

            //Encerra a activity atual
            finish();

            //Abre EcomMarketFeed
            Intent k = new Intent(EcomPedidoStatus.this, EcomMarketFeed.class);
            k.setAction(Intent.ACTION_MAIN);
            // Carrega classe
            k.putExtra("classe",classe);
            k.putExtra("start","PROD_DSTKS");
            //Limpa filtro de produtos
            k.putExtra("filtro","");

            ///////////////         CARREGA A NOVA ACTIVITY         /////////////
            startActivity(k);

        } catch (Exception ex) {
            MensagemAlerta("Erro","Erro ao voltar."+ex);
        }
        }
    }


    /**
     * "" before the first fetch and "Undefined" during each fetch; otherwise it holds the server's
     * ret_info text.
     */
    String ret_info_pedidostatus = "";
    /**
     * Either "" or "SIM"; only "SIM" counts as a failed fetch.
     */
    String erro_conexao_pedidostatus = "";

    /**
     * Checks only that the reply parses as a retorno array; the element contents are not read. On
     * failure it sets msgaviso and msgadm, but TaskJson2 does nothing with them afterwards.
     */
    private void JSONFile2(String url) {
        try {

            // BUSCAR DADOS NO SERVIDOR
            final GetHttp json = new GetHttp(url);
            page = json.page;

            final JSONObject objtopo = (JSONObject) new JSONTokener(page).nextValue();
            final JSONArray retorno = objtopo.getJSONArray("retorno");

            // VERIFICA SE RETORNOU VALORES
            for (int i = 0; i < retorno.length(); i++) {
                final JSONObject obj = (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();
            }

            Log.d("WSX","Sincronizado com sucesso");

        } catch (final Exception ex) {
            Log.e("WS", ex.toString());
            msgaviso = "Houve um erro ao acessar o banco de dados.";
            msgadm = "Erro JSON "+ex.toString();
        }
    }

    /**
     * Fire-and-forget request marking the approval as seen. Its URL is set on the UI thread before
     * the background call, and its onPostExecute does nothing.
     */
    private class TaskJson2 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            URL_WS = conexdb+"services/ecom/ret_pedido_confirmado_visto.php?pedidoid="+pedidoid;
            Log.d("WSX","url "+URL_WS);
        }

        @Override
        protected Void doInBackground(final Void... args) {
            JSONFile2(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
        }
    }

    /**
     * Performs the whole GET inside its constructor. Every failure (bad URI, network or read
     * error) is caught and logged, leaving page as "". Callers therefore never see the exception;
     * they find out when they parse the empty page.
     */
    class GetHttp {
        public String page = "";
        public GetHttp(String url) throws Exception {

            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                // Sends "android" as the User-Agent on every request made through this class.
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                // A line separator is appended after every line, including the last, so page
                // always ends with one. The whole buffer is logged again after each line.
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception ex){
                Log.e("GetHttp", ex.toString());
            } finally {
                // Closes the reader on the error path too; on success it was already closed above,
                // and closing a BufferedReader again has no effect.
                if (in != null){
                    try {
                        in.close();
                    } catch (IOException ex){
                        Log.e("GetHttp", ex.toString());
                    }
                }
            }
        }
    }

    public void EcomAviso() {
        try {

            //Encerra classe
            finish();

            Intent in = new Intent(EcomPedidoStatus.this, EcomAvisoPlus.class);
            in.setAction(Intent.ACTION_MAIN);
            in.putExtra("msg",msgaviso);
            in.putExtra("msgadm",msgadm);

            in.putExtra("lojaid",lojaid);

            ///////////////         CARREGA A NOVA ACTIVITY         /////////////
            startActivity(in);

        } catch (Exception ex) {
            MensagemAlerta("Erro","Erro ao abrir."+ex);
        }
    }

    /**
     * Shows only msg with a single "ok" button, which dismisses the dialog; titulo is not shown.
     */
    public void MensagemAlerta(String titulo, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);

        builder.setMessage(msg);
        builder.setNeutralButton("ok", null);
        builder.show();
    }

    /**
     * Started from MontaPagina without waiting for it. The page is rendered whether or not the
     * emails go out.
     */
    public class Json_Envia_Emails extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... args) {
            // Metodo que executa o webservice
            run_envia_emails();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Logs the last ret_info from the email reply, or the previous value if this request
            // failed.
            Log.d("WSX emails",ret_info);

        }
    }

    /**
     * Runs on the background thread of Json_Envia_Emails. It builds the email URL and passes it to
     * the parser.
     */
    public void run_envia_emails(){
        try {

            URL_WS = conexdb+"services/ecom/ret_pedido_confirmado_enviar_emails.php?pedidoid="+pedidoid;
            Log.d("WSX",URL_WS);
            JSONFileEnviaEmails(URL_WS);

        } catch (Exception f) {
            Log.e("WS", f.toString());
            setTitle("Erro...run busca remoto");
        }
    }

    /**
     * Keeps the ret_info of the last element in the reply. On a parse or network failure it only
     * logs, and ret_info keeps its earlier value.
     */
    private void JSONFileEnviaEmails(String url) {
        try {

            // BUSCAR DADOS NO SERVIDOR
            final GetHttp json = new GetHttp(url);
            page = json.page;

            final JSONObject objtopo = (JSONObject) new JSONTokener(page).nextValue();
            final JSONArray retorno = objtopo.getJSONArray("retorno");

            // VERIFICA SE RETORNOU VALORES
            for (int i = 0; i < retorno.length(); i++) {
                final JSONObject obj = (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();
                ret_info = obj.getString("ret_info");
                Log.d("WS", ret_info);
            }

            Log.d("WS","Sincronizado com sucesso");

        } catch (final Exception ex) {
            Log.e("WS", ex.toString());

        }
    }


}
