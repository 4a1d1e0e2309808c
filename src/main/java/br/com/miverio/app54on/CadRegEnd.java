/*
 * Shows an address received through intent extras, asks the user for a street number, sends the
 * full address to a web service, and on success copies it into the local config table and opens
 * Home. onCreate reads the extras and the server base URL (conexdb) from the MiveRio database. The
 * confirm button validates the number and calls Gravar, which reads the user id, builds URL_WS and
 * calls TaskJson_Gravar_Pre. That shows a progress dialog and starts a worker thread whose outcome
 * is left in ret_info. The worker then hands control back to the UI thread through
 * TaskJson_Gravar_PostExecute, which closes the dialog and calls TratarRetorno. The steps pass
 * data through shared fields (conexdb, userid, digitado, URL_WS, ret_info), so each must be set
 * before the next step reads it.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CadRegEnd extends Activity {

    final static private String TAG = "WSX";
    protected TextView numeracao;
    protected TextView endereco;
    protected TextView textocomplemento;

        /**
         * Filled from intent extras in onCreate, URL-encoded into the request in Gravar, and
         * partly written to the config table in TratarRetorno; a missing extra is null here.
         */
        String pais;
        String uf;
        String cidade;
        String bairro;
        String logradouro;
        String cep;
        String latitude;
        String longitude;
        String numero;

        String address;
        String[] cidades;

    private String page;
    Button button;
    /**
     * Two separate SQLite files: MiveRio holds config (conexdb) and pedido, while Usuario holds
     * login and the config row updated after a successful save.
     */
    String  nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String  nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    String texto = "";
    int contador = 0;
    int maxreg;
    String origem = "";
    int lojaid = 0;
    String digitado = "";
    private String URL_WS;

    String erro;
    ProgressBar progressbar;

    /**
     * Outcome of the web call, read by TratarRetorno on the UI thread; error paths set "FAILURE",
     * otherwise it takes the server's value, and it counts as success only when it equals
     * "Success" exactly.
     */
    String ret_info = "Failure";
    String erroconexao = "";
    String userid = "";
    String acaoseguinte = "Home";

    String msgerrodebug;

    /**
     * Prefix of every request URL; if it stays "", new URL in the worker throws
     * MalformedURLException, which is caught there and reported as FAILURE.
     */
    String conexdb = "";

    MyProgressDialog progressDialog;
    private ProgressDialog pd;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadregend);
        Log.d("WSX", "********************* CADREGEND **************************");

        Intent in = getIntent();
        pais = in.getStringExtra("pais");
        uf = in.getStringExtra("uf");
        cidade = in.getStringExtra("cidade");
        bairro = in.getStringExtra("bairro");
        cep = in.getStringExtra("cep");
        logradouro = in.getStringExtra("logradouro");
        latitude = in.getStringExtra("latitude");
        longitude = in.getStringExtra("longitude");
        address = in.getStringExtra("address");
        origem = in.getStringExtra("origem");

        Log.d("WSX", "Origem: " + origem + " (extra)");
        Log.d(TAG, "recheck_frete:  desnecessária");

        //Obtendo último banco usado
        try {

            // Reads the first config row; on an empty table moveToFirst returns false and
            // getString throws, so the catch logs and conexdb keeps "".
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {
            Log.d(TAG, "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        //Registrando recurso de debug
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // The debug string resource switches the title between the class name and the user-facing
        // label.
        if (msgerrodebug.equals("On")) {
            setTitle("CadRegEnd");
        } else {
            setTitle("Localização");
        }

        addListenerOnButton();

        //Exibir endereço localizado
        texto = logradouro;
        // Example: logradouro "Rua A", bairro "Centro", cidade "Rio" shows "Rua A" on one line and
        // "Centro Rio" below; a null extra appears as the text "null" through string
        // concatenation.
        texto = texto + "\n" + bairro + " " + cidade;

        endereco = (TextView) findViewById(R.id.endereco);
        endereco.setText(texto);

    } // OnCreate



    public void addListenerOnButton() {

        button = (Button) findViewById(R.id.buttonconfirmar);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                numeracao = (TextView) findViewById(R.id.numeracao);
                digitado = numeracao.getText().toString();
                // The pattern needs at least one digit, so "" and "12a" fail and "007" passes; the
                // length test adds nothing beyond the regex.
                boolean sonumeros = digitado.matches("[0-9]+");

                //Aceita apenas números no campo de numeração
                if (! sonumeros || digitado.length() <= 0) {
                    MensagemAlerta("Oops!", "Informe apenas números neste campo por favor.");
                } else {
                    Gravar();
                }

            }
        });
    }

    /**
     * Collects the user id and the typed number into URL_WS and starts the save request; the
     * address values come from the fields set in onCreate.
     */
    public void Gravar() {

        //Abre banco
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);

        //Extrair CÓDIGO DO CLIENTE informado no login
        cursor = bancodadosusuario.rawQuery("SELECT free1,entidade_id FROM login", null);
        // userid is read only when login has exactly one row; otherwise it keeps its previous
        // value ("" at start) and the request carries an empty userid.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1")); //id login webservice
        }

        bancodadosusuario.close(); //permite abrir outro banco



                    //Loja do pedido
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    cursor = bancodados.rawQuery("select lojaid from pedido", null); //loja do pedido escolhida
                    // Takes lojaid from the first pedido row and leaves it unchanged (0 at start)
                    // when the table is empty.
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        lojaid = cursor.getInt(cursor.getColumnIndexOrThrow("lojaid"));
                    }
                    bancodados.close();


                    // Assumes conexdb ends with a slash, giving
                    // <conexdb>services/ret_gsosuser_atualiza_endereco.php?userid=<id>.
                    URL_WS = conexdb + "services/ret_gsosuser_atualiza_endereco.php?userid="+userid;

                    String complemento = "";
                    try {
                        // UTF-8 encoding turns spaces into "+" and "São" into "S%C3%A3o"; UTF-8 is
                        // always supported, so these catch blocks are not reached in practice.
                        complemento = "&pais=" + URLEncoder.encode(pais, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        complemento = complemento + "&uf=" + URLEncoder.encode(uf, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        complemento = complemento + "&cidade=" + URLEncoder.encode(cidade, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        complemento = complemento + "&bairro=" + URLEncoder.encode(bairro, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        complemento = complemento + "&cep=" + URLEncoder.encode(cep, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        complemento = complemento + "&logradouro=" + URLEncoder.encode(logradouro, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Coordinates are appended without encoding, so their text goes into the query
                    // as received in the extras.
                    complemento = complemento + "&lat=" + latitude;
                    complemento = complemento + "&lng=" + longitude;
                    try {
                        complemento = complemento + "&numero=" + URLEncoder.encode(digitado, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Final shape:
                    // base?userid=..&pais=..&uf=..&cidade=..&bairro=..&cep=..&logradouro=..&lat=..&lng=..&numero=..
                    URL_WS = URL_WS + complemento;

                    Log.d(TAG, URL_WS);
                    TaskJson_Gravar_Pre();



    }

    //Tratar retorno do webservice
    public void TratarRetorno(){

        Log.d(TAG+" ret_info", ret_info);

        // The comparison is case-sensitive, so the "FAILURE" set on error paths and any other
        // server value go to the else branch.
        if (ret_info.equals("Success")){

            try {

                bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);

                // With no WHERE clause, every config row in the Usuario database gets these five
                // values; cep, coordinates and the number are not stored locally.
                String compl = "UPDATE config set logradouro=?,estado=?, pais=?, bairro=?,cidade=?";
                bancodadosusuario.execSQL(compl, new Object[]{logradouro, uf, pais, bairro, cidade});
                bancodadosusuario.close();

                Sair();

            } catch (Exception e) {

                // A database error shows a dialog whose OK closes this screen instead of retrying.
                erro = e.toString();
                Log.e(TAG,"erro ao gravar banco de dados "+erro);
                MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.");
            }


        } else {
            // The screen stays open on failure, so the user can correct the number and press
            // confirm again.
            MensagemAlerta("Oops!", "Houve um problema ao registrar o seu endereco.\nTente novamente mais tarde ou contate o suporte." );
        }
    }

    public void Sair(){
        try {
            // Opens Home without finishing this activity.
            Intent telasos = new Intent(CadRegEnd.this, Home.class);
            telasos.setAction(Intent.ACTION_MAIN);
            startActivity(telasos);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível prosseguir" + e);
        }
    }

    public void MensagemAlerta(String icone, String mensagem) {

        // set dialog message
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);

        builder.setTitle(icone);
        builder.setMessage(mensagem);
        // The null listener means the button only dismisses the dialog.
        builder.setNeutralButton("ok", null);

        // show it
        builder.show();
    }

    public void MensagemAlertaVoltar(String mensagem) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertDialogBuilder.setIcon(R.drawable.ecomalertagrave);
        alertDialogBuilder.setTitle("Aviso");
        alertDialogBuilder
                .setMessage(mensagem)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // finish is the exit path after a database error, because onBackPressed is
                        // disabled.
                        finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Replaces each space with %20 and changes nothing else; accented letters pass through
     * unchanged.
     */
    public String RemoveAcentos(String str) {
        str = str.replaceAll(" ", "%20");
        return str;
    }

    /**
     * The empty override swallows the back key, so the screen is left through a successful save or
     * through the error dialog.
     */
    @Override
    public void onBackPressed() {
        // Botão voltar desativado nesta tela
    }

    /**
     * The dialog is shown on the UI thread before the worker starts and is closed in
     * TaskJson_Gravar_PostExecute.
     */
    public void TaskJson_Gravar_Pre(){
        progressDialog = new MyProgressDialog(this, "Aguarde...");
        progressDialog.show();

        Log.d(TAG, "TaskJson_Gravar_Pre URL_WS: " + URL_WS);
        TaskJson_Gravar_Novo(URL_WS);

    }

    private void TaskJson_Gravar_Novo(String urlWs) {
        // The request runs on a new thread because Android forbids network access on the main
        // thread; results come back through runOnUiThread, since views and dialogs must be touched
        // on the UI thread.
        new Thread(() -> {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String result = "";

            try {
                // Cria uma URL e abre a conexão
                URL url = new URL(urlWs);
                urlConnection = (HttpURLConnection) url.openConnection();
                // 10000 ms gives 10 seconds for connecting and another 10 seconds between reads
                // before SocketTimeoutException.
                urlConnection.setConnectTimeout(10000); // Tempo limite de conexão
                urlConnection.setReadTimeout(10000);    // Tempo limite de leitura

                // Lê a resposta do WebService
                int responseCode = urlConnection.getResponseCode();
                // Any status other than 200 is treated as failure without reading the body.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;

                    // readLine drops line breaks, so the lines are joined with nothing between
                    // them, which JSON parsing tolerates.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    result = stringBuilder.toString();

                    // Processa o retorno JSON
                    processar_Gravar(result);
                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> TaskJson_Gravar_PostExecute());
                }
            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJson_Gravar_PostExecute());
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJson_Gravar_PostExecute());
            } finally {
                // Fecha o BufferedReader
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }

                // Fecha a conexão
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }

    private void processar_Gravar(String result) {
        try {
            // Starting from FAILURE means an empty "retorno" array ends as failure.
            ret_info = "FAILURE";

            // Converte o resultado em um objeto JSONObject
            JSONObject jsonResponse = new JSONObject(result);
            JSONArray retornoArray = jsonResponse.getJSONArray("retorno");

            // Itera sobre os objetos JSON dentro do array "retorno"
            for (int i = 0; i < retornoArray.length(); i++) {
                JSONObject retorno = retornoArray.getJSONObject(i);

                // Obtém o valor de "ret_info"
                ret_info = retorno.getString("ret_info");
            }

            // Executa a ação após o processamento do JSON
            runOnUiThread(() -> TaskJson_Gravar_PostExecute());

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> TaskJson_Gravar_PostExecute());
        }
    }

    /**
     * Runs on the UI thread in every path that posts it, so closing the dialog and showing alerts
     * from TratarRetorno are allowed here.
     */
    public void TaskJson_Gravar_PostExecute() {
        // Processamento após a tarefa:

        if(progressDialog != null){
            progressDialog.close();
        }

        TratarRetorno();
    }

    /**
     * Performs a blocking GET in its constructor using the HttpClient library and keeps the body
     * in page, with a line separator after each line; errors are only logged, leaving page as "",
     * so callers cannot tell an error from an empty response.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String Uri) throws Exception{

            BufferedReader in = null;
            try
            {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(Uri));

                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";

                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null)
                {
                    // Each line gets the platform separator appended, and the log prints the whole
                    // buffer so far after each line.
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                // Closing here and again in finally is harmless, because closing an already closed
                // BufferedReader has no effect.
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");


                page = sb.toString();

            }
            catch(Exception e)
            {
                Log.e("GetHttp", e.toString());
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch(IOException e)
                    {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }

}
