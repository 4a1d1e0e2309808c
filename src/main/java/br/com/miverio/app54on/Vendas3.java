/*
 * Sends the sale to the server for authorization and, on success, opens VendasProtocolo with the
 * returned authorization code. onCreate reads the server base URL from the local config table and
 * the sale data from the extras, then shows the amount and installments. Pressing OK reads
 * edit_senha, builds a GET URL with URL-encoded parameters into URL_WS and runs JsonTask. Its
 * onPreExecute shows the progress bar, doInBackground calls JSONFile to fetch the page through
 * GetHttp and parse it, and onPostExecute hides the bar and either reports a connection failure or
 * calls jsonRetorno. The fields erroconexao, protocolo, erro and ret_info are written on the
 * background thread and read afterwards on the UI thread.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Vendas3 extends Activity {

    Cursor cursor;

    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    /**
     * Base URL from the config table. The service path is appended with no separator, so the
     * stored value must end with a slash; it stays empty if the lookup fails.
     */
    String urlasp = "";
    String msgerrodebug;
    /**
     * Holds "SIM" or "NÃO"; it is reset to "NÃO" on each OK click and set to "SIM" by JSONFile
     * when the request or parsing fails.
     */
    String erroconexao = "";
    /**
     * The "ri" field of the reply; jsonRetorno reports the value "Failure" as a database error.
     */
    String ret_info = "";

    // progressbar
    ProgressBar progressbar;

    private String page;
    /**
     * Full request URL, built in the click handler and read by JsonTask on its background thread.
     */
    private String URL_WS;

    protected TextView nome_associado;
    protected TextView parcelamento;
    protected TextView edit_senha;
    protected TextView text_temp;

    // variaveis gerais
    String codigo_fornecedor = "";
    String userid = "";
    String cartao = "";
    String codigo = "";
    int parcelas = 0;
    String valor = "";
    String senha = "";
    /**
     * Authorization code from the "autorizacao" field, passed to VendasProtocolo.
     */
    String protocolo = "";
    String msg = "";
    String nome = "";
    /**
     * Server error text from the "erro" field; an empty value means the sale was authorized.
     */
    String erro = "";

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendas3);

        // progress bar
        this.progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        Log.d("WSX ACTITIVY", "********************* VENDAS3");

        // busca a URL base do servidor na configuracao local
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Only the first row of config is read. If the table has no rows, moveToFirst returns
            // false and getString throws; the catch logs this and urlasp stays empty.
            cursor = bancodados.rawQuery("select urlasp from config",null);
            cursor.moveToFirst();
            urlasp = cursor.getString(cursor.getColumnIndexOrThrow("urlasp"));
        }
        catch (Exception e)
        {
            Log.d("WSX", "Erro ao buscar URLASP");
        }
        finally
        {
            bancodados.close();
        }

        // recebe informacoes da activity anterior
        this.parcelas = getIntent().getIntExtra("parcelas",0);
        // receber o valor
        valor = getIntent().getStringExtra("valor");
        Log.d("WSX", "valor:" + valor);
        this.nome = getIntent().getStringExtra("nome");
        this.codigo = getIntent().getStringExtra("codigo");
        this.userid = getIntent().getStringExtra("userid");
        this.cartao = getIntent().getStringExtra("cartao");
        Button bt_ok = (Button) this.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(myButtonListener);
        this.msgerrodebug = getResources().getString(R.string.msgerrodebug);

        if (this.msgerrodebug.equals("On")) {
            setTitle("Vendas3.java");
        } else {
            setTitle("AUTORIZAÇÃO");
        }
        this.nome_associado = ((TextView) findViewById(R.id.nome_associado));
        this.nome_associado.setText(this.nome);

        this.text_temp = ((TextView) findViewById(R.id.valor));
        // For example, valor "1.250,00" with parcelas 3 is shown as "R$ 1.250,00 em 3 x".
        this.text_temp.setText("R$ ".concat(valor) + " em " + String.valueOf(parcelas) + " x");

        this.edit_senha = ((TextView) findViewById(R.id.edit_senha));
        this.edit_senha.requestFocus();
    }

    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_ok: {
                    // Cleared on each attempt so that a failure from an earlier request does not
                    // block this one.
                    erroconexao = "NÃO";

                    edit_senha = ((TextView) findViewById(R.id.edit_senha));
                    senha = edit_senha.getText().toString();

                    // vou fazer um replace do . para "";
                    Log.d("WSX", "valor:" + valor);
                    // Drops thousands dots but keeps the decimal comma, so "1.250,00" becomes
                    // "1250,00" and is then encoded as "1250%2C00".
                    valor = valor.replace(".", "");
                    Log.d("WSX", "valor:" + valor);

                    // vou fazer um encode na variavel valor
                    String encodedvalor = "";
                    try {
                        encodedvalor= URLEncoder.encode(valor, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Drops an encoded no-break space, U+00A0 in UTF-8, which the currency format
                    // can leave in the text. valor keeps the typed text, so a second click (after a
                    // refusal) encodes it again from the start.
                    encodedvalor = encodedvalor.replace("%C2%A0","");
                    Log.d("WSX", "valor:" + encodedvalor);
                    String parametros = "";
                    // Each value is percent-encoded on its own, so characters such as & or =
                    // cannot break the query; va was encoded above and pa is a plain number.
                    parametros = "userid=" + codificarParametro(userid);
                    parametros += "&se=" + codificarParametro(senha);
                    parametros += "&ct=" + codificarParametro(cartao);
                    parametros += "&codigo=" + codificarParametro(codigo);
                    parametros += "&va=" + encodedvalor;
                    parametros += "&pa=" + String.valueOf(parcelas);

                    URL_WS = urlasp + "services/convenios/comandos/app_venda3.asp?sis=AND&" + parametros;

                    //EXECUTAR
                    JsonTask runner = new JsonTask();
                    runner.execute();
                }
            }
        }
    };

    /**
     * String.valueOf turns a null argument into the text "null", so a missing extra is sent as
     * that word instead of failing here.
     */
    private static String codificarParametro(String texto) {
        String bruto = String.valueOf(texto);
        try {
            return URLEncoder.encode(bruto, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return bruto;
        }
    }

    /**
     * Runs on JsonTask's background thread and expects an object whose "retorno" array holds
     * objects or JSON strings. Each element is turned into text and parsed again, and the fields
     * of the last element overwrite those of earlier ones. An empty array leaves protocolo, erro
     * and ret_info unchanged. Any failure ends in the catch and sets erroconexao to "SIM",
     * including the empty page GetHttp returns when the request fails.
     */
    private void JSONFile(String url) {
        try {
            this.page = new GetHttp(url).page;
            JSONObject retorno = (JSONObject) new JSONTokener(this.page).nextValue();
            JSONArray retornoarray = retorno.getJSONArray("retorno");

            int i;
            for (i = 0; i < retornoarray.length(); i++) {
                JSONObject retjsonobject = (JSONObject) new JSONTokener(retornoarray.getString(i)).nextValue();

                this.protocolo = retjsonobject.getString("autorizacao");
                this.erro = retjsonobject.getString("erro");
                this.ret_info = retjsonobject.getString("ri");

            }
            Log.d("WSX", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSX ERRO LOGIN JSONSILE", e.toString());
            this.erroconexao = "SIM";
        }
    }

    /**
     * Checks for failures before reading the server's answer: ret_info "Failure" or a connection
     * error shows a generic alert. Otherwise an empty erro continues to the protocol screen, and
     * any other erro text is shown as it is.
     */
    public void jsonRetorno() {

        if ((this.ret_info.equals("Failure")) || (this.erroconexao.equals("SIM"))) {
            MensagemAlerta("AVISO", "Houve um erro ao buscar informações do banco de dados. Tente novamente ou procure ajuda com o suporte");
            return;
        }

        if ((this.erro.equals(""))) {
            Continuar();
        } else {
            MensagemAlerta("AVISO", this.erro);
        }
    }

    /**
     * finish() runs first so this screen leaves the back stack; the intent is still started
     * afterwards.
     */
    public void Continuar() {
        finish();
        try {
            Intent i = new Intent(this, VendasProtocolo.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("protocolo", this.protocolo);
            startActivity(i);
        } catch(Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    public void Avancar() {
    }

    /**
     * Performs a blocking HTTP GET in its constructor, so it must run off the UI thread, as it
     * does inside JSONFile. page stays empty on any failure because exceptions are caught and
     * logged rather than thrown.
     */
    class GetHttp {
        public String page;

        public GetHttp(String params) throws Exception {
            BufferedReader reader = null;
            this.page = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter("http.useragent", "android");
                HttpGet httpGet = new HttpGet();
                httpGet.setHeader("Content-Type", "text/plain; charset=utf-8");
                httpGet.setURI(new URI(params));
                HttpResponse response = httpClient.execute(httpGet);

                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // Lines are rejoined with the platform line separator, since readLine drops the
                // original terminators.
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + NL);

                    Log.d("GetHttp", buffer.toString());
                }

                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");

                this.page = buffer.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally

            {
                // Closes again in case an exception skipped the close above; closing an already
                // closed BufferedReader has no effect.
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
     * The String parameters are not used; the URL comes from URL_WS, which the click handler sets
     * before calling execute.
     */
    public class JsonTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // progressbar
            progressbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(String... params) {
            String url = Vendas3.this.URL_WS;

            JSONFile(url);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // progressbar
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.INVISIBLE);
            }

            // A connection or parse failure gets its own message and skips jsonRetorno.
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("AVISO", "Houve um erro ao acessar a internet.");
                return;
            } else {
                jsonRetorno();
            }
        }
    }

    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.ConvStyledDialog);
        alerta.setTitle(titulo);
        alerta.setMessage(msg);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

    /**
     * Shows msg with an icon; its OK button goes to Home through Voltar.
     */
    public void MsgAlertaPlus() {

        AlertDialog.Builder alerta;
        alerta= new AlertDialog.Builder(this, R.style.ConvStyledDialog);

        alerta.setTitle("Aviso");
        alerta.setMessage(this.msg);
        alerta.setIcon(R.drawable.ecomalerta);

        //define um botão como positivo
        alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Voltar();
            }
        });

        //exibe
        alerta.show();
    }

    /**
     * Starts Home without finishing this activity, so it stays on the back stack.
     */
    public void Voltar() {
        try {
            Intent i = new Intent(this, Home.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch(Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }

    }

}
