/*
 * At startup, maps the running package name to a client code and a guide code, reads the
 * connection name and app version from the local config table, and reads the user row from a
 * separate login database, creating a blank row first when the row count is not exactly one. Those
 * values are joined into a query string in URL_WS, and TaskJsonAbertura fetches it off the main
 * thread through GetHttp; JSONFileAbertura then copies exectime and ri from the response into
 * fields. onPostExecute counts finished runs in contador and starts one more run against a second
 * host, so two requests are made one after the other. The fields are shared between the UI thread
 * and the background step.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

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

public class teste3 extends Activity{
    String[] DataNomeArray;
    String[] DataatividadeArray;
    String[] DataautorizanteArray;
    String[] DatabairroArray;
    String[] Datacargo_autorizArray;
    String[] Datacel1Array;
    String[] Datacel2Array;
    String[] Datacel3Array;
    String[] DatacepArray;
    String[] DatacidadeArray;
    String[] DatacomplementoArray;
    String[] DatactoArray;
    String[] DataedicaoArray;
    String[] DataemailArray;
    String[] Dataemail_tipoArray;
    String[] DataentradaArray;
    String[] Datafone1Array;
    String[] Datafone2Array;
    String[] Datafone3Array;
    String[] DatainiciopagtoArray;
    String[] DatalatArray;
    String[] DatalngArray;
    String[] DatalogradouroArray;
    String[] DatamodpagtoArray;
    String[] DatanumcompArray;
    String[] DatanumeroArray;
    String[] DatapaisArray;
    String[] DataprodutoArray;
    String[] DatasemcomplementoArray;
    String[] DatasiteArray;
    String[] DataufArray;
    String[] DatavalorArray;
    String[] DatavalparcelaArray;
    String[] DatavezesArray;
    protected Context context;
    // Banco de dados local SQLite
    Cursor cursor;
    // Progress dialog
    ProgressDialog dialog;
    private GPSTracker gps;
    ImageView imgBottom;
    ImageView imgLogo;
    ProgressBar progressbar;
    String guia;
    String ecomuser;
    int produtoid;
    int versaonum;
    String ecomusertype;

    String s;
    /**
     * Number of finished TaskJsonAbertura runs; onPostExecute raises it and uses it to allow
     * exactly one follow-up request.
     */
    int contador = 0;
    String exectime = "";
    String arquitetocomandaatualizacaotabelasinternas = "0";
    String databaseatualizado = "0";
    String email = "suporte@app.example";
    String site = "suporte@app.example";
    String urlimgfolder = "";
    String loginobrigatorio = "0"; //nao
    String entidades = "0";
    String buscasugestao = "1";
    String keymapapi = "";
    String firebasetoken = "";
    String as1 = "";
    String as2 = "";
    String as3 = "";
    String as4 = "";
    String as5 = "";
    String as6 = "";
    String trp = "";
    String tempdb = "";
    int versaoatual = 0;
    int versaoapp = 0;
    private ProgressDialog pd = null;
    private Object data = null;
    String linkatrasado = "0";
    String linkdireto = "0";
    String linkreferrer = "0";
    String andautonum = "";
    String applinkprefix = "";
    String applinkclasse = "";
    String applinkmkttipo = "";
    String viewbt = "0";
    String viewbs = "0";

    String viewupdates = "1";
    String viewlojas = "1";
    String viewnovos = "1";
    String gsosuserid = "";
    String gsosuserstatus = "0";
    /**
     * Names of the two private SQLite databases opened in onCreate: the first holds the config
     * table, the second holds the login table.
     */
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";

    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    String SQL = "";
    String strmsg = "???";
    String erro = "";
    String cli = "";
    String codguia = "";
    String filtro = "";

    String userid = "";
    int admin;
    String admin_status = "";
    String msgdialog = "";
    String ecomlojanome = "";
    String ecomlojaid = "";
    String ecomlojacorreios = "False";
    String ecomlojaestoque = "False";
    String codigo = "";
    String ret_info="";
    String conexdb = "";
    String conexdbprimario = "";
    String conexdbalt = "";
    String packagename = "";
    String suportewhatsapp="";
    String metodo = "";
    String xlat = "";
    String xlng = "";

    int sdkVersion=0;
    String sdkVersionx = "";
    String sdkRelease = "";
    String ShareId = "";
    //URL_WS
    private String URL_WS;
    // Mensagens de erro
    String erro_desc = "";
    // USER DADOS DE LOGIN
    int contador_registro = 0;
    int contador_registro_abertura=0;
    String versaoappatual = "";
    String coduser = "";
    String internetconectado = "0";
    String msg_erro_abertura = "";
    String erro_conexao_abertura = "";
    String ret_info_abertura = "";
    String imagem = "";

    String imagemsuperior = "";
    String imagembottom = "";
    String darkmode = "";
    String instalacao = "0";

    private Handler mHandler = new Handler();
    String pushcadastro = "";
    String pushtype = "";
    String pushcampanha = "";
    String pushid = "";
    String errreinit = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreenurl);
        Log.e("WSX ACTIVITY", "********************* TESTE 3 *********************");
        ret_info = "FAILURE";
        packagename = this.getApplicationContext().getPackageName();
        Log.d("WSX packagename", packagename);
        // For this package the switch sets cli to "2" and codguia to "54". A package name with no
        // case leaves both as "", so the request is sent with an empty codguia.
        switch(packagename) {
            case "br.com.miverio.app53on":
                cli = "12";
                codguia="53";
                break;
            case "br.com.miverio.app99on":
                cli = "12";
                codguia="60";
                break;
            case "br.com.miverio.app52on":
                cli = "1";
                codguia="52";
                break;
            case "br.com.miverio.app54on":
                cli = "2";
                codguia="54";
                break;
            case "br.com.miverio.app56on":
                cli = "7";
                codguia="56";
                break;

        }

        // Abrindo o banco de dados
        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
        //***********************************************************
        // Pegando dados da config
        //***********************************************************
        SQL = ("select conexdb,versaoapp from config");
        // Only the first config row is read. If the table is empty, moveToFirst returns false and
        // the following getString throws, which ends onCreate.
        cursor = bancodados.rawQuery(SQL, null);
        cursor.moveToFirst();
        // versaoapp is stored as text and parsed here. A non-numeric value throws
        // NumberFormatException.
        versaonum = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("versaoapp")));
        versaoatual = versaonum;
        conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));


        Log.d("WSX ABERTURA", "CONEX DB NO DB É " + conexdb);
        // Reads the same versaoapp column again, this time kept as text in versaoappatual, while
        // versaoatual keeps the parsed int.
        SQL = ("select versaoapp from config");
        cursor = bancodados.rawQuery(SQL, null);
        cursor.moveToFirst();
        // Dados em variáveis
        versaoappatual = cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));
        bancodados.close(); // fechando o banco de dados

        //***********************************************************
        // Pegando dados de login
        //***********************************************************
        // Pegando o usuario no banco de dados
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
        SQL = "SELECT free1 FROM login";
        cursor = bancodadosusuario.rawQuery(SQL, null);
        // Ensures there is a row to read below. With 0 rows, one blank row is added. With 2 or
        // more, another blank row is added, and only the first row the next query returns is used.
        int qtduser = cursor.getCount();
        if (qtduser == 1) {
            Log.d("WSX ABERTURA", "count =1");
        } else {
            Log.d("WSX ABERTURA", "count nao é 1");
            // Incluindo primeiro registro
            SQL = "INSERT INTO login (free1,nome)" + " VALUES ("+"'','')";
            bancodadosusuario.execSQL(SQL);
        }
        // For a row that was just seeded, free1 is '', and codigo and entidade_id hold whatever
        // the table gives for columns the insert left unset.
        SQL = "SELECT free1,codigo,entidade_id FROM login";
        cursor = bancodadosusuario.rawQuery(SQL, null);
        cursor.moveToFirst();
        // Dados em variáveis
        userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
        codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
        filtro = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
        if (!errreinit.equals("")) {
            try {
                String errreinitenc = "&errreinit="+ URLEncoder.encode(errreinit, "utf-8");
                URL_WS += errreinitenc;
                Log.d("WSX", errreinitenc);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.d("WSX", "erro " + e.toString());
            }
        }
        // Query values are concatenated without URL encoding. darkmode, sdkVersionx, sdkRelease,
        // trp and pushid are still "" at this point.
        URL_WS = "https://www.sandbox.example/services/ret_abertura_2020.php?sw=1&sh=1&darkmode=" + darkmode + "&sis=AND&sdkversion=" + sdkVersionx + "&sdkrelease=" + sdkRelease + "&versaoapp=" + versaoatual + "&userid=" + userid + "&codguia=" + codguia + "&conexdb=" + conexdb + "&trp=" + trp + "&pid=" + pushid;
        // execute returns at once. onCreate finishes before any response arrives, and the result
        // is handled only in onPostExecute.
        new TaskJsonAbertura().execute();
    }

    /** Chama webservice e pega o exectime e ret_info*/
    private String page;

    /**
     * Runs on the background thread and expects a root object with a "retorno" array. Each element
     * is turned into a string and parsed again, so it may be either a nested object or a string
     * holding an object. The loop overwrites the two fields each pass, so the last element wins.
     * An empty array leaves them untouched. Any failure is only logged: an empty page, a missing
     * key or a non-object element. Values already written by earlier elements stay in place.
     */
    private void JSONFileAbertura(String url) {
        Log.d("WSX", "********************* JSONFileAbertura() " + url);
        try {
            GetHttp conexaoget = new GetHttp(url);
            page = conexaoget.page;
            JSONObject jsonRootObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonRootObject.getJSONArray("retorno");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
                exectime = jsonObject.getString("exectime");
                ret_info_abertura = jsonObject.getString("ri");
            }
            Log.d("WSX", "********************* EXECTIME " + exectime);
            Log.d("WSX", "********************* ret_info_abertura admin:" + ret_info_abertura);
        } catch (Exception e) {
            Log.d("WSX", "ABERTURA13" + e.toString());
        }
    }

    /**
     * One startup request. The task object is created fresh for each run because an AsyncTask can
     * be executed only once.
     */
    private class TaskJsonAbertura extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the result fields on the UI thread before the request, so a failed request
            // leaves them empty rather than holding the previous run's value. exectime is not
            // cleared and can carry over.
            erro_conexao_abertura = "";
            ret_info_abertura = "";
            Log.d("WSX", "PRE ABERTURA ret_abertura_2020 em taskjsonabertura " + URL_WS);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Log.d("WSX", "BACKGROUND ABERTURA");
            JSONFileAbertura(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d("WSX", "POSTEXECUTE ABERTURA");
            Log.d("WSX ABERTURA", "var ret_info_abertura=" + ret_info_abertura);
            contador++;
            // contador starts at 0. The first completion makes it 1, which passes the check and
            // starts the second request. The second completion makes it 2, so nothing more is
            // started. The second run's values replace the first run's values unless its parsing
            // fails first.
            if (contador < 2) {
                // segunda chamada, agora no servidor principal
                URL_WS = "https://www.app.example/services/ret_abertura_2020.php?" + "sw=1&sh=1" + "&darkmode=" + darkmode + "&sis=AND&sdkversion=" + sdkVersionx + "&sdkrelease=" + sdkRelease + "&versaoapp=" + versaoatual + "&userid=" + userid + "&codguia=" + codguia + "&conexdb=" + conexdb + "&trp=" + trp + "&pid=" + pushid;
                new TaskJsonAbertura().execute();
            }
        }
    }

    /** Bases para acesso ao Web Service*/
    class GetHttp {
        public String page = "";

        /**
         * Performs the GET request inside the constructor, blocking the caller, so it must run off
         * the Android main thread. Errors are caught here, so callers see page left as "" rather
         * than an exception.
         */
        public GetHttp(String enderecoUrl) throws Exception {
            String str = "";
            HttpClient client;
            HttpGet httpget;
            HttpResponse response;
            StringBuffer stringBuffer;
            BufferedReader bufferedReader = null;
            try {
                client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                httpget = new HttpGet();
                httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
                // new URI throws for characters that are not legal in a URI. The catch below then
                // leaves page empty.
                httpget.setURI(new URI(enderecoUrl));
                response = client.execute(httpget);
                // The body is decoded with the platform default charset; the request header above
                // does not affect how the response is read.
                bufferedReader = new BufferedReader(
                        new InputStreamReader(
                                response.getEntity().getContent()
                        )
                );
                stringBuffer = new StringBuffer("");
                String line = "";
                str = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = bufferedReader.readLine()) != null) {
                    // Every line, including the last, gets the system line separator appended. For
                    // example, a body of "a" and "b" becomes "a\nb\n" on Android.
                    stringBuffer.append(line + str);
                    Log.d("GetHttp", stringBuffer.toString());
                }
                bufferedReader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = stringBuffer.toString();
            } catch (Exception ex) {
                Log.d("GetHttp", ex.toString());
            } finally {
                // Runs on both paths; after a normal read the reader is closed a second time,
                // which has no effect.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ex) {
                        Log.d("GetHttp", ex.toString());
                    }
                }
            }
        }
    }

}
