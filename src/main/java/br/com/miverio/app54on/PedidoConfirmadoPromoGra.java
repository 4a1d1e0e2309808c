/*
 * Shows the progress of a paid order and, once the payment is approved, has a web service create
 * the customer's account and records that login on the device. onCreate reads the service base URL
 * from the config table and the user id from the login table, then starts loadPageTask, which
 * fills the order fields through JSONFile and hands over to MontaPagina. When aceito is "True",
 * MontaPagina starts JsonTaskCriarContrato; success leads to Login and Fase5Ok, which opens
 * Home_Anunciante after five seconds, and failure leads to ErroGeral, which emails support and
 * offers a return to Home. All tasks share state only through activity fields, so each result is
 * read after its task's doInBackground has written it.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class PedidoConfirmadoPromoGra extends Activity {
    private static final String TAG = "WSX";
    //Declaração de componentes da tela
    TextView Text;
    ProgressBar progressbar;
    /**
     * Progress dialog that Fase5Ok shows while it waits to open the advertiser home screen.
     */
    private ProgressDialog pd;
    //Conexao externa
    private String URL_WS;
    private String URL_WS_email;
    private String URL_WS_email_errogeral;
    private String URL_WS_status;
    private String URL_WS_visto;
    /**
     * Raw body of the last HTTP response; every JSON parser in the class overwrites it before
     * parsing.
     */
    private String page;
    String ret_info_enviar_email = "";
    String ret_info_enviar_email_errogeral = "";
    String ret_info_criar = "";
    String ret_info_visto = "";
    String criado_data = "";
    String criado_horario = "";
    //variaveis
    String activity_origem = "PedidoConfirmadoPromoGra";
    String acaoseguinte = "Inicio";
    /**
     * Starts as "Undefined", and loadPageTask.onPostExecute treats that value as a failed status
     * fetch. JSONFile replaces it only when a "retorno" entry holds both id_ref_pagto and
     * ret_info.
     */
    String ret_info = "Undefined";
    String pedidoid;
    String moip_id_pagto = "";
    String pedido_string;
    String pedido_data;
    String pedido_horario;
    String aceito;
    String aceito_data;
    String aceito_horario;
    String preparo;
    String preparo_data;
    String preparo_horario;
    String despacho;
    String despacho_data;
    String despacho_horario;
    String entregue;
    String entregue_data;
    String entregue_horario;
    String cancelado;
    String cancelado_data;
    String cancelado_horario;
    String classe = "";
    String status_detalhe_d = "";
    String rastreio = "";
    String email_vendedor_aceito = "";
    String email_comprador_aceito = "";
    String fone = "";
    String nome = "";
    String aceito_visto_comprador = "";
    String sit_obs;
    String nome_anunciante = "";
    String origem;
    String msgadm;
    String msgaviso;
    String texto = "";
    /**
     * Retry counter passed in through the intent, defaulting to 0; MontaPagina adds one each time
     * the order is reported missing.
     */
    int contador;
    //banco
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    Cursor cursortemp;
    String SQLupdate;
    /**
     * Base URL prefixed to every web service path. If the config read fails it stays empty, each
     * request then lacks a host, GetHttp leaves page empty, and the parsers keep their previous
     * results.
     */
    String conexdb = "";
    //entrada
    String userid = "";
    //pagamento
    String id_ref_pagto = "0";
    //handler
    private Handler mHandler = new Handler();
    //Arquivos temporarios
    String erroconexao = "";
    String msgerrodebug;
    /**
     * Store id parsed from the status response; it is shown in the debug title and passed to
     * EcomAviso.
     */
    int lojaid;
    int loja = 0;
    String codcli = "";
    String entidade = "";
    String entidade_id = "";
    String autonum = "";
    String codguia = "";
    String acs = "";
    /**
     * Reset to empty before contract creation; any non-empty value sends the result straight to
     * ErroGeral.
     */
    String erroconexao_criar = "";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.pedidoconfirmadopromogra);
        pd = new ProgressDialog(PedidoConfirmadoPromoGra.this, R.style.EcomStyledDialog);
        // The lojaguiasos string resource must hold an integer, or Integer.valueOf throws here.
        loja = Integer.valueOf(getString(R.string.lojaguiasos));
        // ----- BANCODADOS
        try {
            // Reads conexdb from the first config row. Any failure is only logged, and the
            // database is closed in every case.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d(TAG, "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // ----- LE BANCODADOS DE USUARIOS ENTRADA
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
            // userid is taken only when login has exactly one row; zero or several rows leave it
            // empty, and it is then sent as an empty parameter when the contract is created.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        } catch (Exception e) {
            //nao fazer nada
        } finally {
            bancodadosusuario.close();
        }

        //Parametros da URL
        //moip_id_pagto
        moip_id_pagto = getIntent().getStringExtra("moip_id_pagto");
        //Codigo do pedido realizado
        pedidoid = getIntent().getStringExtra("pedidoid");
        Log.d("WS", pedidoid);
        contador = getIntent().getIntExtra("contador", 0);
        // The launching intent must supply origem, because equals is called on it below without a
        // null check.
        origem = getIntent().getStringExtra("origem");
        Log.d("WSX ACTITIVY", "********************* PedidoConfirmadoPromoGra");
        //DEBUG
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        //Mostrando caixa de procerssamento
        progressbar = findViewById(R.id.loadingBar);
        //Buscando camos temporarios no Banco de Dados
        if (!origem.equals("ecommeuspedidos") && !origem.equals("ecomadmmeuspedidosadm")) {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            //classe TEMPORARIA
            cursortemp = bancodados.rawQuery("select classe from temporaria", null);
            cursortemp.moveToFirst();
            classe = cursortemp.getString(cursortemp.getColumnIndex("classe"));
            bancodados.close();
        }
        // The status fetch runs in the background, and the page is built in its onPostExecute.
        new loadPageTask().execute();
    }

    /**
     * Asks the service to mark the order as seen and keeps the ret_info2 value of the last
     * "retorno" entry.
     */
    private void JSONVistoConfirmado(String URL) {
        try {
            // pegar string do json
            page = new GetHttp(URL).page;
            JSONTokener tokener = new JSONTokener(page);
            JSONObject finalResult = (JSONObject) tokener.nextValue();
            JSONArray jsonArray = finalResult.getJSONArray("retorno");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array element is read as a string and parsed again, so an entry can be
                // either a nested object or JSON text.
                JSONTokener tokener2 = new JSONTokener(jsonArray.getString(i));
                JSONObject finalResult2 = (JSONObject) tokener2.nextValue();
                ret_info_visto = finalResult2.getString("ret_info2");
            }
        } catch (Exception e) {
            Log.e(TAG, "JSONFILEVistoConfirmado" + e.toString());
        }
    }

    /**
     * Runs on a background thread. It upper-cases the reply so that "success" or "Success" both
     * become "SUCCESS" for the check in Json_Envia_Email_ErroGeral.onPostExecute.
     */
    private void JSONFileEnviaEmailErroGeral(String URL) {
        try {
            // pegar string do json
            page = new GetHttp(URL).page;
            JSONTokener tokener = new JSONTokener(page);
            JSONObject finalResult = (JSONObject) tokener.nextValue();
            JSONArray jsonArray = finalResult.getJSONArray("retorno");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONTokener tokener2 = new JSONTokener(jsonArray.getString(i));
                JSONObject finalResult2 = (JSONObject) tokener2.nextValue();
                ret_info_enviar_email_errogeral = finalResult2.getString("ret_info");
                ret_info_enviar_email_errogeral = ret_info_enviar_email_errogeral.toUpperCase();
                Log.d(TAG, ret_info);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERRO ENVIAR EMAIL ERRO GERAL " + e.toString());
        }
    }

    /**
     * Calls the service that emails the subscriber. The upper-cased result is stored, and the task
     * that calls this only logs afterward.
     */
    private void JSONFileEnviaEmails(String URL) {
        try {
            // pegar string do json
            page = new GetHttp(URL).page;
            JSONTokener tokener = new JSONTokener(page);
            JSONObject finalResult = (JSONObject) tokener.nextValue();
            JSONArray jsonArray = finalResult.getJSONArray("retorno");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONTokener tokener2 = new JSONTokener(jsonArray.getString(i));
                JSONObject finalResult2 = (JSONObject) tokener2.nextValue();
                ret_info_enviar_email = finalResult2.getString("ret_info");
                ret_info_enviar_email = ret_info_enviar_email.toUpperCase();
                Log.d(TAG, ret_info);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERRO ENVIAR EMAIL" + e.toString());
        }
    }

    /**
     * Builds the phase display from the fields JSONFile filled. aceito and cancelado start null,
     * so they must have been set by a parsed response before this runs.
     */
    public void MontaPagina() {
        Log.d(TAG, "lojaid: " + lojaid);
        Log.d(TAG, "id_ref_pagto: " + id_ref_pagto);
        Text = (TextView) findViewById(R.id.aviso);
        Text.setText("Códido do Pagto: " + pedidoid);
        //verificando se o pedido existe
        if (ret_info.equals("failure") || ret_info.equals("")) {
            //ERRO - nao existe
            contador = contador + 1;
        } else {
            //Mostrando o andamento do pedido
            Text = (TextView) findViewById(R.id.fase1dados);
            Text.setText("PAGAMENTO REALIZADO:\nData:" + pedido_data + "\nHorário:" + pedido_horario);
            ImageView imgtemp = (ImageView) findViewById(R.id.fase1);
            imgtemp.requestLayout();
            imgtemp.setImageResource(R.drawable.pedido_faseon);
            imgtemp = (ImageView) findViewById(R.id.fase2);
            // The match is exact and case-sensitive: "True" lights phase 2 and starts contract
            // creation, while "true" or "1" leave the order looking unapproved. Each call to this
            // method with an approved order starts a new creation task.
            if (aceito.equals("True")) {
                Text = (TextView) findViewById(R.id.fase2dados);
                Text.setText("PAGAMENTO APROVADO:\nData:" + aceito_data + "\nHorário:" + aceito_horario);
                imgtemp.requestLayout();
                imgtemp.setImageResource(R.drawable.pedido_faseon);
                //Criar contrato e logar o usuario
                if (aceito.equals("True")) {
                    // Iniciar tarefa criar contrato
                    new JsonTaskCriarContrato().execute();
                }
            }
            // A cancelled order replaces phase 1 with the cancellation image and dates, and moves
            // the original payment date into phase 6, which is made visible. This block runs even
            // when aceito is also "True".
            if (cancelado.equals("True")) {
                Log.d(TAG, "ATUALIZANDO PEDIDO CANCELADO");
                Text = (TextView) findViewById(R.id.fase1dados);
                Text.setText("PAGAMENTO CANCELADO:\nData:" + cancelado_data + "\nHorário:" + cancelado_horario);
                imgtemp = (ImageView) findViewById(R.id.fase1);
                imgtemp.requestLayout();
                imgtemp.setImageResource(R.drawable.pedido_cancelado);
                Text = (TextView) findViewById(R.id.fase6dados);
                Text.setText("PAGAMENTO REALIZADO:\nData:" + pedido_data + "\nHorário:" + pedido_horario);
                Text.setVisibility(View.VISIBLE);
                imgtemp = (ImageView) findViewById(R.id.fase6);
                imgtemp.requestLayout();
                imgtemp.setImageResource(R.drawable.pedido_faseon);
                imgtemp.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts a fresh instance of this activity that carries only the counter and the order id.
     */
    public void Loop() {
        Intent mIntent2 = new Intent(PedidoConfirmadoPromoGra.this, PedidoConfirmadoPromoGra.class);
        mIntent2.setAction(Intent.ACTION_MAIN);
        mIntent2.putExtra("contador", contador);
        mIntent2.putExtra("pedidoid", pedidoid);
        startActivity(mIntent2);
    }

    /**
     * Fetches the status again inside the current instance.
     */
    public void Loop2() {
        new loadPageTask().execute();
    }

    /**
     * Runs on a background thread and maps each key of every "retorno" entry onto a field, so the
     * last entry wins. getString throws on a missing key, which stops the loop. For example, if
     * "classe" is absent, ret_info, aceito and cancelado already hold new values, but lojaid keeps
     * its previous value.
     */
    private void JSONFile(String URL) {
        try {
            // pegar string do json
            page = new GetHttp(URL).page;
            JSONTokener tokener = new JSONTokener(page);
            JSONObject finalResult = (JSONObject) tokener.nextValue();
            JSONArray jsonArray = finalResult.getJSONArray("retorno");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONTokener tokener2 = new JSONTokener(jsonArray.getString(i));
                JSONObject finalResult2 = (JSONObject) tokener2.nextValue();
                id_ref_pagto = finalResult2.getString("id_ref_pagto");
                ret_info = finalResult2.getString("ret_info");
                Log.d("WSx", ret_info);
                sit_obs = finalResult2.getString("sit_obs");
                pedido_data = finalResult2.getString("pedido_data");
                pedido_horario = finalResult2.getString("pedido_horario");
                aceito = finalResult2.getString("aceito");
                aceito_data = finalResult2.getString("aceito_data");
                aceito_horario = finalResult2.getString("aceito_horario");
                preparo = finalResult2.getString("preparo");
                preparo_data = finalResult2.getString("preparo_data");
                preparo_horario = finalResult2.getString("preparo_horario");
                despacho = finalResult2.getString("despacho");
                despacho_data = finalResult2.getString("despacho_data");
                despacho_horario = finalResult2.getString("despacho_horario");
                entregue = finalResult2.getString("entregue");
                entregue_data = finalResult2.getString("entregue_data");
                entregue_horario = finalResult2.getString("entregue_horario");
                cancelado = finalResult2.getString("cancelado");
                cancelado_data = finalResult2.getString("cancelado_data");
                cancelado_horario = finalResult2.getString("cancelado_horario");
                pedido_string = finalResult2.getString("pedido");
                classe = finalResult2.getString("classe");
                status_detalhe_d = finalResult2.getString("sd");
                rastreio = finalResult2.getString("rastreio");
                // lojaid arrives as a string; a non-numeric value throws here and ends parsing
                // like a missing key.
                lojaid = Integer.parseInt(finalResult2.getString("lojaid"));
                fone = finalResult2.getString("fone");
                nome = finalResult2.getString("nome");
                email_comprador_aceito = finalResult2.getString("emailcac");
                email_vendedor_aceito = finalResult2.getString("emailvac");
                aceito_visto_comprador = finalResult2.getString("sit_obs2");
                Log.d("WSX email_comprador ", email_comprador_aceito);
                Log.d("WSX email_vendedor ", email_vendedor_aceito);
            }
            Log.d(TAG, "JSONFILE Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e(TAG, "JSONFILE " + e.toString());
        }
    }

    /**
     * Opens the notice screen with the prepared messages, the next action and this screen's name
     * as origin. finish() only marks this activity as finishing, so the startActivity call after
     * it still takes effect.
     */
    public void EcomAviso() {
        try {
            finish();
            Intent mIntent2 = new Intent(PedidoConfirmadoPromoGra.this, EcomAvisoPlus.class);
            mIntent2.setAction(Intent.ACTION_MAIN);
            mIntent2.putExtra("msg", msgaviso);
            mIntent2.putExtra("msgadm", msgadm);
            mIntent2.putExtra("acaoseguinte", acaoseguinte);
            mIntent2.putExtra("origem", activity_origem);
            mIntent2.putExtra("lojaid", lojaid);
            startActivity(mIntent2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * Fetches the order status off the UI thread and then picks between an error alert and
     * MontaPagina.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            //Buscar status do pedido na WEB SERVICE
            URL_WS_status = conexdb + "services/ecom/ret_pedido_status.php?" + "pedidoid=" + pedidoid + "&tipo=1";
            Log.d(TAG, URL_WS_status);
            JSONFile(URL_WS_status);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (progressbar.isShown()) progressbar.setVisibility(View.GONE);
            // The debug title includes the lojaid parsed from the response.
            if (msgerrodebug.equals("On")) {
                setTitle("(" + lojaid + "):PedidoConfirmadoPromoGra" + ")");
            } else {
                setTitle("Confirmação do Pedido");
            }
            //verificando se deu erro
            if (ret_info.equals("Undefined")) {
                //MENSAGEM ERRO
                acaoseguinte = "Inicio";
                msgaviso = "Houve um problema ao confirmar o status do seu pedido.";
                msgadm = "Erro 1, json " + URL_WS_status;
                MensagemAlerta("Erro", msgaviso);
            } else {
                //Montando pagina
                MontaPagina();
            }
        }
    }

    ;

    /**
     * Performs a blocking GET in its constructor, so it must be built off the UI thread; every
     * caller shown does this from doInBackground. Any failure is logged and leaves page as "", and
     * the caller's JSON parsing then throws and is logged.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String URL) throws Exception {
            BufferedReader in = null;
            try {
                @SuppressWarnings("deprecation")
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Lines are joined again with the platform separator, which JSON parsing treats as
                // whitespace.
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
                Log.e("GetHttp", e.toString());
            } finally {
                // The reader is closed again here so that it is also released when an exception
                // skipped the close above.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "GetHttp" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Sends the subscriber emails. It is started by Login without waiting, so it runs while the
     * local login tables are updated.
     */
    public class Json_Envia_Emails extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ret_info_enviar_email = "";
            // The URL is built on the UI thread before the background step reads it.
            URL_WS_email = conexdb + "services/ecom/pagamento_confirmado_enviar_email_assinante.php?" + "pedidoid=" + pedidoid;
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d(TAG, URL_WS_email);
            JSONFileEnviaEmails(URL_WS_email);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            Log.d("WSX emails", ret_info);
        }
    }

    /**
     * Reports a failed account creation to support and then tells the user whether that report
     * went through.
     */
    public class Json_Envia_Email_ErroGeral extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ret_info_enviar_email_errogeral = "";
            URL_WS_email_errogeral = conexdb + "services/ecom/pagamento_confirmado_enviar_email_errogeral.php?" + "pedidoid=" + pedidoid;
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d(TAG, URL_WS_email_errogeral);
            JSONFileEnviaEmailErroGeral(URL_WS_email_errogeral);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // "SUCCESS" means support was notified, and any other reply adds advice to contact
            // support. Both dialogs lead to Sair when the user confirms.
            if (ret_info_enviar_email_errogeral.equals("SUCCESS")) {
                MensagemAlertaVoltar("Houve um erro ao processar seu cadastro. Nossa equipe de suporte já foi avisada e estará em momentos verificando o problema.");
            } else {
                MensagemAlertaVoltar("Houve um erro ao processar seu cadastro. Nossa equipe de suporte estará em momentos verificando o problema. Caso, após 24 horas você não receber um retorno por email entre em contato com o suporte pelo Whatsapp.");
            }
            Log.d("WSX email erro geral", ret_info);
        }
    }

    /**
     * Starts the email task, stores the new account from the creation response on the device, then
     * completes the screen. The fields it writes come from JSONFileCriarContrato, so it must run
     * after that has parsed.
     */
    public void Login() {
        //enviar email
        new Json_Envia_Emails().execute();
        Log.d("WSX", "enviando emails...e marcando visto no pedido");
        Log.d("WSX LOGIN", "Atualizando login db int, com nome=" + nome_anunciante + " e codigo=" + codcli);
        //Atualizando login db interno
        SQLupdate = "UPDATE login SET nome=?,codigo=?,entidade_id=?,free2=?,free3=?,free4=?";
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        bancodadosusuario.execSQL(SQLupdate, new Object[]{nome_anunciante, codcli, entidade_id, entidade, autonum, codguia});
        ///Incluindo login em LoginMulti
        bancodadosusuario.execSQL("CREATE TABLE IF NOT EXISTS login_multi (admin INTERGER, codigo TEXT, nome TEXT, entidade_id TEXT, entidade TEXT, autonum TEXT, guia TEXT, codguia TEXT)");
        // (codigo, entidade_id) identifies an entry, so logging in again to the same account and
        // entity adds no second row.
        cursor = bancodadosusuario.rawQuery("select entidade_id from login_multi where codigo=? and entidade_id=?", new String[]{codcli, entidade_id});
        if (cursor.getCount() > 0) {
            Log.d("WSX LOGIN", "nao vai inserir registro, ja tem esta entidade no login_multi");
        } else {
            Log.d("WSX LOGIN", "Incluindo em login_multi");
            // The codguia value is stored in the guia column, while admin and codguia are left
            // NULL.
            bancodadosusuario.execSQL("INSERT INTO login_multi (nome,codigo,entidade_id,entidade,autonum,guia) VALUES (?,?,?,?,?,?)", new Object[]{nome_anunciante, codcli, entidade_id, entidade, autonum, codguia});
        }
        bancodadosusuario.close();
        //concluir pagina
        Fase5Ok();
    }

    /**
     * Shows phase 5 with the creation date and time from the contract response, then keeps the
     * progress dialog up for 5000 ms before opening the advertiser home.
     */
    public void Fase5Ok() {
        Toast.makeText(getApplicationContext(), "Redirecionando você para a Central do Anunciante", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "GERANDO CONTRATO");
        Text = (TextView) findViewById(R.id.fase5dados);
        Text.setText("CADASTRO GERADO:\nData:" + criado_data + "\nHorário:" + criado_horario);
        Text.setVisibility(View.VISIBLE);
        ImageView imgtemp = (ImageView) findViewById(R.id.fase5);
        imgtemp.requestLayout();
        imgtemp.setImageResource(R.drawable.pedido_faseon);
        imgtemp.setVisibility(View.VISIBLE);
        pd.setMessage("Aguarde... Abrindo Central do Anunciante.");
        pd.show();
        //pagina central anunciante
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Home_Anunciante();
            }

            ;
        }, 5000);
    }

    /**
     * Finishes this screen and opens the advertiser home; a failure to start it is shown in an
     * alert.
     */
    public void Home_Anunciante() {
        try {
            finish();
            Intent mIntent2 = new Intent(PedidoConfirmadoPromoGra.this, Home_Anunciante.class);
            mIntent2.setAction(Intent.ACTION_MAIN);
            startActivity(mIntent2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Houve um erro ao abrir a Central do Anunciante. Vá ao Menu do aplicativo e LOGIN");
        }
    }

    /**
     * The neutral button has no listener, so pressing it only closes the dialog.
     */
    public void MensagemAlerta(String titulo, String msg) {
        android.app.AlertDialog.Builder enviarEmailMsg = new android.app.AlertDialog.Builder(PedidoConfirmadoPromoGra.this, R.style.EcomStyledDialog);
        enviarEmailMsg.setMessage(msg);
        enviarEmailMsg.setNeutralButton("ok", null);
        enviarEmailMsg.show();
    }

    public void ErroGeral() {
        //Enviar email erro geral - avisar o suporte para orientar o anunciante
        new Json_Envia_Email_ErroGeral().execute();
    }

    /**
     * Confirming this dialog leads to Sair, which opens Home without finishing this activity.
     */
    public void MensagemAlertaVoltar(String msg) {
        android.app.AlertDialog.Builder enviarEmailMsg = new android.app.AlertDialog.Builder(PedidoConfirmadoPromoGra.this, R.style.EcomStyledDialog);
        enviarEmailMsg.setMessage(msg);
        enviarEmailMsg.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //sair do aplicativo
                Sair();
            }
        });
        enviarEmailMsg.show();
    }

    public void Sair() {
        try {
            Intent mIntent2 = new Intent(PedidoConfirmadoPromoGra.this, Home.class);
            mIntent2.setAction(Intent.ACTION_MAIN);
            startActivity(mIntent2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Houve um erro inesperado. Tente reiniciar o aplicativo.");
        }
    }

    /**
     * Runs on a background thread and fills the account fields used by Login and Fase5Ok.
     * ret_info_criar is upper-cased for the "SUCCESS" check. A missing key stops the loop after
     * ret_info_criar is set, so for example a reply that lacks "autonum" still counts as success
     * while autonum keeps its previous value.
     */
    private void JSONFileCriarContrato(String URL) {
        try {
            // pegar string do json
            page = new GetHttp(URL).page;
            JSONTokener tokener = new JSONTokener(page);
            JSONObject finalResult = (JSONObject) tokener.nextValue();
            JSONArray jsonArray = finalResult.getJSONArray("retorno");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONTokener tokener2 = new JSONTokener(jsonArray.getString(i));
                JSONObject finalResult2 = (JSONObject) tokener2.nextValue();
                ret_info_criar = finalResult2.getString("ret_info");
                ret_info_criar = ret_info_criar.toUpperCase();
                criado_data = finalResult2.getString("data");
                criado_horario = finalResult2.getString("horario");
                nome_anunciante = finalResult2.getString("nome");
                codcli = finalResult2.getString("codcli");
                acs = finalResult2.getString("acs");
                codguia = finalResult2.getString("codguia");
                entidade = finalResult2.getString("entidade");
                entidade_id = finalResult2.getString("entidade_id");
                autonum = finalResult2.getString("autonum");
                Log.d("WSx", ret_info);
            }
        } catch (Exception e) {
            Log.e(TAG, "JSONFileCriarContrato1" + e.toString());
        }
    }

    /**
     * Asks the service to create the customer from this order for the current userid, then routes
     * to Login on "SUCCESS" and to ErroGeral otherwise.
     */
    public class JsonTaskCriarContrato extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // Both results are cleared first, so a leftover "SUCCESS" from an earlier run cannot
            // carry over to this one.
            ret_info_criar = "";
            erroconexao_criar = "";
        }

        @Override
        protected Void doInBackground(String... params) {
            //Montar url
            URL_WS = conexdb + "services/adm/adm_novo_cliente_from_promogra.php?" + "pedidoid=" + pedidoid + "&userid=" + userid;
            Log.d(TAG, "url da criacao do contrato " + URL_WS);
            JSONFileCriarContrato(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (progressbar.isShown()) progressbar.setVisibility(View.GONE);
            if (erroconexao_criar.equals("")) {
                //verificando criacao do contrato
                if (ret_info_criar.equals("SUCCESS")) {
                    //logando o usuario
                    Login();
                } else {
                    //SE DER ERRO, ENTAO, ENVIE EMAIL PARA O SUPORTE TOMAR UMA DECISAO
                    ErroGeral();
                }
            } else {
                //SE DER ERRO, ENTAO, ENVIE EMAIL PARA O SUPORTE TOMAR UMA DECISAO
                ErroGeral();
            }
        }
    }

    ;
    /**
     * Marks the order as seen on the server; the reply is only logged in the background step.
     */
    private class TaskJsonVistoConfirmado extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ret_info_visto = "";
            URL_WS_visto = conexdb + "services/ecom/ret_pedido_confirmado_visto.php?" + "pedidoid=" + pedidoid;
            Log.d(TAG, "url visto" + URL_WS_visto);
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONVistoConfirmado(URL_WS_visto);
            Log.d(TAG, "ret_info_visto " + ret_info_visto);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
        }

        ;
    }

    ;
}
