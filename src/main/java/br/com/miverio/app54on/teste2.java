/*
 * Runs the start-up of the app: it collects launch data (push extras, night mode, connectivity,
 * SDK version, GPS position), then branches on whether the local "Usuario" database file exists.
 * On a first install it only picks the client and guide codes from the package name. Otherwise it
 * reads the connection URLs and codes from the two SQLite databases, checks the stored database
 * version and resets the connection to the primary server. It then makes sure a login row exists,
 * and for a user that already has an id it calls the opening web service after a delay. The reply
 * is parsed into fields on a worker thread, and onPostExecute writes them back into both
 * databases. Almost all state lives in activity fields that these steps set and read in that
 * order.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Splash activity whose fields carry data between onCreate, the database helpers and the
 * background request; most string fields start as "" or "0" so they can be compared or
 * concatenated before the server fills them.
 */
public class teste2 extends Activity {

    /**
     * Built in onPreExecute and read in doInBackground, so it must be set before the task's
     * background step runs.
     */
    private String URL_WS;
    protected Context context;
    Cursor cursor;
    ProgressDialog dialog;
    ProgressBar progressbar;
    /**
     * userid comes from the login table's free1 column and decides whether the opening request is
     * made at all.
     */
    String userid = "", entidades = "0", s, firebasetoken = "";
    /**
     * as1 to as6 are filled from the JSON reply and saved to the preferences table; trp becomes
     * "1" only when onCreate moves the connection back from the alternative URL, and it is sent to
     * the server as a query parameter.
     */
    String as1 = "", as2 = "", as3 = "", as4 = "", as5 = "", as6 = "", trp = "", tempdb = "";
    int produtoid;
    String[] DataprodutoArray, DatavalorArray, DatavezesArray, DatavalparcelaArray, DatamodpagtoArray, DatainiciopagtoArray, DataNomeArray, DataentradaArray, DatalogradouroArray, DatanumeroArray,
            DatanumcompArray, DatacepArray, DatabairroArray, DatacidadeArray, DataufArray, DatapaisArray,
            DataemailArray, DatalatArray, DatalngArray, DataedicaoArray, DatactoArray, Datafone1Array, Datafone2Array, Datafone3Array,
            DatasiteArray, DataatividadeArray, Datacel1Array, Datacel2Array, Datacel3Array, Dataemail_tipoArray, DatasemcomplementoArray, Datacargo_autorizArray,
            DataautorizanteArray, DatacomplementoArray;
    /**
     * Both are parsed from the same versaoapp string resource: versaoatual is compared with the
     * stored versaodb, and versaoapp is written into config.
     */
    int versaoatual = 0, versaoapp = 0;

    private ProgressDialog pd = null;
    private Object data = null;
    private String page;
    /**
     * These defaults stay in effect until JSONFileAbertura overwrites them; email and site are
     * saved to config on a successful reply.
     */
    String erro = "", email = "suporte@app.example", site = "suporte@app.example", msgdialog = "", xlat = "", xlng = "", errreinit = "", pushid = "", guia, pushcampanha = "", pushtype = "", pushcadastro = "", linkatrasado = "0", linkdireto = "0", linkreferrer = "0", ShareId = "", darkmode = "",
            urlimgfolder = "", andautonum = "", loginobrigatorio = "0", buscasugestao = "1", applinkprefix = "", applinkclasse = "", applinkmkttipo = "", imagem = "",
            imagemsuperior = "", imagembottom = "", keymapapi = "", metodo = "", cli = "", codguia = "", ecomlojanome = "", ecomlojaid = "", instalacao = "0";
    String conexdb = "", conexdbprimario = "", conexdbalt = "", packagename = "", suportewhatsapp = "", versaoappatual = "", ecomuser, ecomusertype;
    String databaseatualizado = "0", SQL = "";
    /**
     * Names passed to openOrCreateDatabase; only the file of the user database is checked to
     * detect an existing install.
     */
    String nomebanco = "MiveRio", nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null, bancodadosusuario = null;

    private Handler mHandler = new Handler();

    /**
     * admin is parsed as an integer from the reply and then concatenated directly into two UPDATE
     * statements.
     */
    int versaonum, sdkVersion = 0, admin = 0;
    String sdkVersionx = "", sdkRelease = "", ret_info = "", strmsg = "???", gsosuserid = "", gsosuserstatus = "0", msg_erro_abertura = "", erro_conexao_abertura = "", ret_info_abertura = "", ecomlojacorreios = "False", ecomlojaestoque = "False",
            viewbt = "0", viewbs = "0", viewlojas = "1", viewnovos = "1", codigo = "", filtro = "", viewupdates = "1",
            admin_status = "", erro_desc = "";
    String coduser = "", internetconectado = "0";

    ImageView imgLogo, imgBottom;

    /**
     * Set to 1 in onPostExecute when the app started offline and the network is found up after the
     * request.
     */
    int contador_registro_abertura = 0;

    int contador_registro = 0;

    private GPSTracker gps;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreenurl);

        Log.e("WSX ACTIVITY", "********************* TESTE2 *********************");
        Log.d("WSX", "on create definida instalacao como: " + instalacao);

        // Read before anything else so the image folder URL is available whatever branch onCreate
        // takes.
        urlimgfolder = getString(R.string.urlimgfolder);

        //receber PUSH
        pushid = getIntent().getStringExtra("id");
        // getStringExtra returns null when the launching intent lacks the key, as with a normal
        // launcher start, so each value is normalised below.
        pushcampanha = getIntent().getStringExtra("campanha");
        pushtype = getIntent().getStringExtra("type");
        pushcadastro = getIntent().getStringExtra("cadastro");

        //reinit
        errreinit = getIntent().getStringExtra("errreinit");

        // Without these defaults errreinit.equals in onPreExecute would throw, and pushid would be
        // appended to the URL as the text "null".
        if (pushid == null) {
            pushid = "";
        }
        if (errreinit == null) {
            errreinit = "";
        }
        if (pushcampanha == null) {
            pushcampanha = "";
        }
        if (pushtype == null) {
            pushtype = "";
        }
        if (pushtype == null) {
            pushtype = "";
        }
        if (pushcadastro == null) {
            pushcadastro = "";
        }

        Log.d("WSX", "PUSH ID: " + pushid);
        Log.d("WSX", "PUSH CAMPANNHA: " + pushcampanha);
        Log.d("WSX", "PUSH TYPE: " + pushtype);
        Log.d("WSX", "PUSH CADASTRO: " + pushcadastro);

        /******** VERIFICA DARK E WHITE THEEM  *********/

        int currentNightMode = getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        // Only the two explicit night-mode values are handled; an undefined mode leaves darkmode
        // as "", which is sent to the server as an empty parameter.
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                Log.d("WSX", "Night mode is not active, we're using the light theme");
                darkmode = "0";
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                Log.d("WSX", "Night mode is active, we're using dark theme");
                darkmode = "1";
                break;
        }

        // Integer.valueOf throws NumberFormatException if the resource is not a plain integer, and
        // onCreate does not catch it.
        versaoatual = Integer.valueOf(getResources().getString(R.string.versaoapp));
        tempdb = getResources().getString(R.string.versaoapp);
        versaoapp = Integer.valueOf(tempdb);
        Log.d("WSX", "versao db " + tempdb);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        suportewhatsapp = getString(R.string.suportewhatsapp);

        /********* VERIFICA CONEXAO COM INTERNET *********/

        if (isOnline()) {
            Log.d("WSX", "Internet Disponível");
            internetconectado = "1";
        } else {
            Log.d("WSX", "Internet Indisponível");
            internetconectado = "0";

            if (dialog != null) {
                dialog.setMessage("Sem Conexão...");
            }
        }

        Log.d("WSX", "vai para VerificaAppLink()");

        if (!isDataBaseExist()) {
            Log.d("WSX", "vai para VerificarDeferred()");
        }

        if (!isDataBaseExist()) {
            Log.d("WSX", "vai para VerificarInstallReferrer()");
        }

        /********* VERIFICA A VERSAO DO ANDROID E AS COORDENADAS DO GPS *********/

        sdkVersion = android.os.Build.VERSION.SDK_INT;
        // The integer SDK level drives the pre-M check below, and its string form goes into the
        // request URL.
        Log.d("WSX ABERTURA", "sdkVersion (int)" + sdkVersion);
        sdkVersionx = String.valueOf(sdkVersion);
        Log.d("WSX ABERTURA", "sdkVersionx (string) " + sdkVersionx);

        sdkRelease = android.os.Build.VERSION.RELEASE;
        Log.d("WSX ABERTURA", "release " + sdkRelease);

        //verifica coordenadas
        gps = new GPSTracker(teste2.this);
        // If no provider is available, xlat and xlng stay "" and metodo keeps its default.
        if (gps.canGetLocation()) {

            gps.refresh();
            final double latitude = gps.getLatitude();
            final double longitude = gps.getLongitude();
            metodo = gps.getMetodo();

            xlat = String.valueOf(latitude);
            xlng = String.valueOf(longitude);

            Log.d("WSX ABERTURA", "latitude " + xlat);
            Log.d("WSX ABERTURA", "longitude " + xlng);

        }

        /********* VE SE O BANCO EXISTE OU NAO *********/

        if (isDataBaseExist() == false) {

            instalacao = "1";
            Log.d("WSX", "isDataBaseExist==false... instalacao trocada para: " + instalacao);

            Log.d("WSX ABERTURA", "BANCOS NÃO EXISTEM, Estabelecendo editora e codguia e instalando bancos");
            packagename = getApplicationContext().getPackageName();
            Log.d("WSX packagename", packagename);
            // Maps the running package to the client (cli) and guide (codguia) codes, for example
            // app54on gives cli "2" and codguia "54"; a package not listed leaves both as "".
            switch (packagename) {

                case "br.com.miverio.app52on":
                    cli = "1";
                    codguia = "52";
                    break;

                case "br.com.miverio.app56on":
                    cli = "7";
                    codguia = "56";
                    break;

                case "br.com.miverio.app54on":
                    cli = "2";
                    codguia = "54";
                    break;

                case "br.com.miverio.app99on":
                    cli = "12";
                    codguia = "60";
                    break;


                case "br.com.miverio.app53on":
                    cli = "12";
                    codguia = "53";
                    break;
            }

            Log.d("WSX", "vai para SplashScreenPrimeiraVez");
            Log.d("WSX guia / codguia", cli+" "+ codguia);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 8500);

        } else {

            Log.d("WSX ABERTURA", "Bancos de Dados Já Existem");

            // Existing install: config is expected to hold one row, and only the first row is read
            // for the three connection URLs and the stored app version.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb,conexdbprimario,conexdbalt,versaoapp from config", null);
            cursor.moveToFirst();
            final String versaoappx = cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            conexdbprimario = cursor.getString(cursor.getColumnIndexOrThrow("conexdbprimario"));
            conexdbalt = cursor.getString(cursor.getColumnIndexOrThrow("conexdbalt"));

            // parseInt throws if the stored versaoapp is null or not numeric.
            versaonum = Integer.parseInt(versaoappx);

            Log.d("WSX", "ABERTURA conexdb:" + conexdb);
            Log.d("WSX", "ABERTURA conexdbprimario:" + conexdbprimario);
            Log.d("WSX", "ABERTURA conexdbalt:" + conexdbalt);
            Log.d("WSX", "ABERTURA sdkVersion:" + sdkVersion);

            // Only for devices below API 23 (Marshmallow) whose primary URL equals this literal;
            // both stored URLs are rewritten to it and the field conexdb follows.
            if ((sdkVersion < android.os.Build.VERSION_CODES.M) && (conexdbprimario.equals("http://www.app.example/"))) {
                //anterior ao SDK 23: grava o conector http no primario e no conexdb
                Log.d("WSX", "ABERTURA aparelho é de versao anterior a sekversion 23");
                bancodados.execSQL("UPDATE config set conexdbprimario='http://www.app.example/', conexdb ='http://www.app.example/'");
                Log.d("WSX", "ABERTURA atualizando somente o primario para HTTP sem o s");
                conexdb = "http://www.app.example/";
            }

            if (getResources().getString(R.string.msgerrodebug).equals("On")) {
                Log.e("WSX", "Modo DEBUG, alterando provedor para localhost");
                // Both branches reset the stored conexdb to the primary URL; the field conexdb
                // still holds the value read before this update, which the alternative-server
                // check below depends on.
                bancodados.execSQL("UPDATE config set conexdb='" + conexdbprimario + "'");
            } else {
                bancodados.execSQL("UPDATE config set conexdb='" + conexdbprimario + "'");
            }

            bancodados.close();

            // The user database stores the client as editora and the guide as guia; these replace
            // any package-based codes.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("select guia,editora from config", null);
            cursor.moveToFirst();
            cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            bancodadosusuario.close();

            /******** VERIFICAR A NECESSIDADE DE ATUALIZAR OS BANCOS *********/

            Log.d("WSX ABERTURA", "Verificando se Precisa Atualizar o DB Banco");
            Log.d("WSX ABERTURA", "versaonum" + versaonum);

            // VerificaBanco also stores the current app version and resets vezes, so it has side
            // effects even when it returns false.
            if (VerificaBanco()) {
                Log.d("WSX ABERTURA", "É necessário atualizar o db BANCO, indo para funcao copyDatabase");

            } else {
                Log.d("WSX ABERTURA", "NÃO É necessário atualizar o db BANCO");

                //quando, o programa não for atualizado, antes de ir para o SplashScreen()
                //verificando se ele estava no alternativo para trocar para o primario de novo para mandar direto para servidor principal

                if (conexdb.equals(conexdbalt)) {

                    //estava no alternativo
                    trp = "1";
                    // Reads the primary URL again and writes it as conexdb, so the next request
                    // goes to the main server.
                    bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
                    cursor = bancodados.rawQuery("select conexdbprimario from config", null);
                    cursor.moveToFirst();
                    conexdbprimario = cursor.getString(cursor.getColumnIndexOrThrow("conexdbprimario"));
                    Log.d("WSX ABERTURA", "Estava no provedor alternativo (" + conexdb + "), voltando para o primario (" + conexdbprimario + ")");
                    bancodados.execSQL("UPDATE config set conexdb='" + conexdbprimario + "'");
                    bancodados.close();

                }

            }

            // Runs after the stored conexdb has been reset, so the URL it reads back is the
            // primary one.
            VerificaUserIdRegistro();

        }
    }

    /**
     * Returns true when the active network is connected; any failure to query it returns false.
     */
    public Boolean isOnline() {
        /******************
         Retorna true caso
         tenha conexao com a
         internet, e false caso
         contrario
         *******************/
        Log.d("WSX","********************* isOnline()");
        try {
            // getActiveNetworkInfo returns null when there is no default network, which the null
            // check turns into false.
            NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WSX", "********************* funcao isOnline()"+e.toString());
        }
        return false;
    }

    /**
     * Reloads the connection URL and version from config, makes sure the login table has a row,
     * loads the user id, code and entity filter, and starts the opening request only for a user
     * that already has an id. Any exception stops the sequence and sets erro_desc to a fixed
     * message.
     */
    public void VerificaUserIdRegistro() {

        Log.d("WSX","********************* VerificaUserIdRegistro()");
        Log.d("WSX ABERTURA", "VerificaUserIdRegistro");
        //verifica se o usuário já possui um código registrado na tabela login no banco de dados
        try {

            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb,versaoapp from config", null);
            cursor.moveToFirst();
            // This second read picks up the conexdb that onCreate just wrote back to the primary
            // URL.
            versaonum = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("versaoapp")));
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            Log.d("WSX ABERTURA", "CONEX DB NO DB É " + conexdb);
            cursor = bancodados.rawQuery("select versaoapp from config", null);
            cursor.moveToFirst();
            versaoappatual = cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));
            bancodados.close();

            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);

            // Any row count other than exactly 1 inserts another blank row; the next query then
            // reads only the first row.
            if (cursor.getCount() == 1) {
                Log.d("WSX ABERTURA", "count =1");
            } else {
                Log.d("WSX ABERTURA", "count nao é 1");
                String sql = ("INSERT INTO login (free1,nome) VALUES ('','')");
                bancodadosusuario.execSQL(sql);
            }

            cursor = bancodadosusuario.rawQuery("SELECT free1,codigo,entidade_id FROM login", null);
            cursor.moveToFirst();
            userid = (cursor.getString(cursor.getColumnIndexOrThrow("free1")));
            codigo = (cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
            filtro = (cursor.getString(cursor.getColumnIndexOrThrow("entidade_id")));

            // Columns may be NULL in the table; empty strings keep the URL and later equals calls
            // working.
            if (codigo == null) {
                codigo = "";
            }
            if (userid == null) {
                userid = "";
            }
            if (filtro == null) {
                filtro = "";
            }
            bancodadosusuario.close();

            ret_info = "FAILURE";

            int rand = new Random().nextInt(49000) + 50000;
            String randString = String.valueOf(rand);
            int randx = (rand * 2) + 3;
            String randString2 = String.valueOf(randx);
            Time today = new Time(Time.getCurrentTimezone());
            today.setToNow();
            String hoje = today.format("%Y-%m-%d");

            // A user without an id only logs here, so no request is sent for them.
            if (userid.equals("")) {//userid.equals("") não possui resid na tabela login

                Log.d("WSX ABERTURA", "Usuario ainda não tem registro, indo ao site obter o gsosuserid:");

            } else {
                //userid existia
                Log.d("WSX ABERTURA", "Usuario existia " + userid + " vai SplashScreen()");

                // Only reached with a non-empty userid, which is sent as a URL parameter.
                TestarJson();
            }

        } catch (Exception e) {
            Log.d("WSX ABERTURA 9 ", e.toString());
            erro_desc = "Erro Registra Usuário 1";
        }


    }

    /**
     * Waits 3000 ms on a Handler tied to the calling thread, here the main thread, before
     * executing the task, since AsyncTask must be started from the UI thread.
     */
    public void TestarJson() {

        Log.d("WSX","********************* Testar json()");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new TaskJsonAbertura().execute();
            }
        }, 3000);

    }

    /**
     * Runs the opening request: onPreExecute builds the URL on the UI thread, doInBackground fills
     * fields through JSONFileAbertura, and onPostExecute reads those fields to decide what to
     * store.
     */
    private class TaskJsonAbertura extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.d("WSX","********************* TaskJsonAbertura()");

            // Cleared on each run so a result left by an earlier run is not mistaken for this one.
            erro_conexao_abertura = "";
            ret_info_abertura = "";

            // Screen width and height in pixels are sent so the server can size its reply.
            Display display = getWindowManager().getDefaultDisplay();
            android.graphics.Point size = new android.graphics.Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;

            // The path is appended straight to conexdb, so the stored URL must end with "/"; only
            // errreinit is URL-encoded, the other values go in as they are.
            URL_WS = conexdb + "services/ret_abertura_2020.php?sw=" + screenWidth + "&sh=" + screenHeight + "&darkmode=" + darkmode + "&sis=AND&sdkversion=" + sdkVersionx + "&sdkrelease=" + sdkRelease + "&versaoapp=" + versaoatual + "&userid=" + userid + "&codguia=" + codguia + "&conexdb=" + conexdb + "&trp=" + trp + "&pid=" + pushid;

            if (errreinit.equals("") == false) {
                try {
                    // errreinit is free text, so it is encoded as UTF-8 to keep spaces and symbols
                    // from breaking the query.
                    String str = "&errreinit=" + URLEncoder.encode(errreinit, "utf-8");
                    URL_WS += str;
                    Log.d("WSX", str);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d("WSX", "erro " + e.toString());
                }
            }

            Log.d("WSX", "PRE ABERTURA ret_abertura_2020 em taskjsonabertura "+URL_WS);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.d("WSX", "BACKGROUND ABERTURA ret_abertura_2020 em taskjsonabertura "+URL_WS);
            // All results come back through fields, not a return value; JSONFileAbertura catches
            // its own exceptions, so this step does not throw.
            JSONFileAbertura(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Log.d("WSX", "POSTEXECUTE ABERTURA ret_abertura_2020 em taskjsonabertura "+URL_WS);

            Log.d("WSX ABERTURA", "var ret_info_abertura=" + ret_info_abertura);
            Log.d("WSX ABERTURA", "var erro_conexao_abertura=" + erro_conexao_abertura);

            // Outcomes are checked in this order: connection error first, then a FAILURE or empty
            // reply, and otherwise the server values are stored.
            if (erro_conexao_abertura.equals("SIM")) {

                //segundo o site, nao conseguiu conectar na abertura do app
                //teste para determinar se o app estava sem internet inicialmente e posteriormente a conexão foi ativada
                if (internetconectado == "0") {
                    // If the app started without a connection and is online now, the attempt
                    // counter is set to 1 and a fetching message is prepared.
                    if (isOnline()) {
                        msgdialog = "Buscando dados...";
                        Log.d("WSX ABERTURA", "abriu sem conexao com internet mas agora tem");
                        contador_registro_abertura = 1;
                        Log.d("WSX ABERTURA", "coloca o registro de tentativa mais um para somar 2 e ir sempre para o primario ");
                    }
                }
                Log.d("WSX ABERTURA", "vai para erro_abertura");

            } else {

                // An empty value means the request or parsing failed, because ri is read last and
                // JSONFileAbertura stops at the first error.
                if (ret_info_abertura.equals("FAILURE") || ret_info_abertura.equals("")) {
                    Log.d("WSX  ABERTURA5", " ERRO AO BUSCAR DADOS DO SITE.");
                    // When the server supplied msg_erro it becomes the error text; otherwise a
                    // generic code is used.
                    if (msg_erro_abertura.equals("")) {
                        erro_desc = "Erro Conex 2";
                    } else {
                        erro_desc = msg_erro_abertura;
                    }
                } else {

                    if (!gsosuserstatus.equals("1")) { //gsosuserstatus==1 quer dizer que o codigo já é vindo do site logo não precisa ser salvo no db

                        // Values from the server are bound as parameters, so quotes in them cannot
                        // break these statements.
                        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
                        // valores vindos do site vao como parametros
                        String SQLX = ("UPDATE ecomuser set ecomuserid=?");
                        bancodados.execSQL(SQLX, new Object[]{String.valueOf(ecomuser)});
                        Log.d("WSX", "Abertura ECOMUSER: " + SQLX);
                        String SQLY = ("UPDATE ecomlojistaadmin set ecomlojaid=?,ecomlojanome=?, correios=?, estoque=?, naoincomodar='False'");
                        bancodados.execSQL(SQLY, new Object[]{ecomlojaid, ecomlojanome, ecomlojacorreios, ecomlojaestoque});
                        Log.d("WSX", "Abertura ECOMLOJAID: " + SQLY);
                        //tela inicial--
                        String SQL2 = ("update temporaria set viewupdates=?,viewlojas=?, viewnovos=?,viewbt=?, viewbs=?");
                        bancodados.execSQL(SQL2, new Object[]{viewupdates, viewlojas, viewnovos, viewbt, viewbs});
                        Log.d("WSX", "Abertura botoes views: " + SQL2);

                        // admin is an int and is concatenated; the string values are bound.
                        String SQL3 = ("UPDATE config set email=?,site=?,admin_status=?,admin='" + admin + "',keymapapi=?,firebasetoken=?");
                        bancodados.execSQL(SQL3, new Object[]{email, site, admin_status, keymapapi, firebasetoken});
                        Log.d("WSX", "Abertura Regravando DBINT :" + SQL3);

                        String SQL4 = "UPDATE preferences set buscasugestao=?,as1=?,as2=?,as3=?,as4=?,as5=?,as6=?";
                        bancodados.execSQL(SQL4, new Object[]{buscasugestao, as1, as2, as3, as4, as5, as6});
                        Log.d("WSX", "Abertura Atualizando preferencias de exbicicao das sociais :" + SQL4);

                        bancodados.close();

                        // The admin flag is also copied to the login table of the user database so
                        // both databases agree.
                        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);

                        String SQL5 = "UPDATE login set admin=" + admin;
                        bancodadosusuario.execSQL(SQL5);
                        Log.d("WSX", "Abertura definindo no login campo admin como :" + SQL5);

                        bancodadosusuario.close();
                    }
                }
            }

        }

    }


    /**
     * Fetches the page, parses it as an object holding the "retorno" array, and copies its fields
     * into the activity. getString throws JSONException on any missing key; the catch below then
     * ends parsing with the fields set so far, and ri is left unset. Example: a reply without
     * "keymapapi" leaves ret_info_abertura "", so onPostExecute takes the failure branch.
     */
    private void JSONFileAbertura(String URL_WS) {

        Log.d("WSX","********************* JSONFileAbertura()");

        try {
            JSONObject objetoJSON = null;
            JSONArray retorno = null;

            // GetHttp leaves page as "" on any network error, and tokenizing "" throws, which the
            // catch below handles.
            page = new GetHttp(URL_WS).page;

            //criando objeto JSON a partir da string
            objetoJSON = (JSONObject) new JSONTokener((page)).nextValue();
            //capturando o JSONArray existente no json recebido
            retorno = objetoJSON.getJSONArray("retorno");

            for (int i = 0; i < retorno.length(); i++) {
                JSONObject json_data = (JSONObject) new JSONTokener(retorno.getString(0)).nextValue();

                Log.d("WSX","********************* JSONFileAbertura admin:"+admin);

                String admins;
                admins = (json_data.getString("admin"));
                // A non-numeric admin value throws NumberFormatException and ends parsing like a
                // missing key.
                admin = Integer.parseInt(admins);

                admin_status = (json_data.getString("admin_status"));

                ecomuser = json_data.getString("ec");

                ecomlojanome = (json_data.getString("ln"));
                ecomlojaid = (json_data.getString("el"));
                ecomlojacorreios = (json_data.getString("cr"));
                ecomlojaestoque = (json_data.getString("et"));

                gsosuserstatus = (json_data.getString("st"));

                msg_erro_abertura = (json_data.getString("msg_erro"));

                keymapapi = (json_data.getString("keymapapi"));

                firebasetoken = (json_data.getString("firebasetoken"));

                as1 = (json_data.getString("as1"));
                as2 = (json_data.getString("as2"));
                as3 = (json_data.getString("as3"));
                as4 = (json_data.getString("as4"));
                as5 = (json_data.getString("as5"));
                as6 = (json_data.getString("as6"));

                buscasugestao = (json_data.getString("bs"));

                loginobrigatorio = (json_data.getString("loginobrigatorio"));
                entidades = (json_data.getString("entidades"));

                email = (json_data.getString("email"));
                site = (json_data.getString("site"));

                Log.d("WSX","loginobrigatorio "+loginobrigatorio);
                Log.d("WSX","entidades "+ entidades);

                Log.d("WSX ABERTURA", "Ecomlojaid vindo do site " + ecomlojaid);

                Log.d("WSX ABERTURA", "Status do gsosuserid é " + gsosuserstatus);

                // For client "7" the bt and bs views are forced off and their keys are not read,
                // so a reply without them still succeeds.
                if (cli.equals("7"))  {

                    viewbt = "0";
                    viewbs = "0";
                    viewupdates = (json_data.getString("viewupdates"));
                    viewlojas = (json_data.getString("viewlojas"));
                    viewnovos = (json_data.getString("viewnovos"));

                } else {
                    viewbs = (json_data.getString("viewbs"));
                    viewbt = (json_data.getString("viewbt"));
                    viewupdates = (json_data.getString("viewupdates"));
                    viewlojas = (json_data.getString("viewlojas"));
                    viewnovos = (json_data.getString("viewnovos"));
                }
                // Read last on purpose: a non-empty ri is the signal that every earlier field was
                // parsed.
                ret_info_abertura = (json_data.getString("ri"));

            }

            Log.d("WSX","********************* ret_info_abertura admin:"+ret_info_abertura);

        } catch (Exception e) {
            Log.d("WSX", "ABERTURA13" + e.toString());
        }

    }

    /**
     * Performs a blocking HTTP GET in its constructor, so it must be built off the main thread;
     * page holds the body with each line followed by the system line separator, or "" if anything
     * fails.
     */
    class GetHttp {
        public String page = "";
        public GetHttp(String url) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                // Sends "android" as the user agent on every request.
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");//Log pattern
                // readLine drops line endings, so NL is added back after each line, including the
                // last.
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");//Log pattern
                page = sb.toString();
            } catch (Exception e) {
                Log.d("GetHttp", e.toString());//Log pattern
            } finally {
                // Closing again is harmless after the close in the try block, and it covers the
                // case where reading threw before that close.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.d("GetHttp", e.toString());//Log pattern
                    }
                }
            }
        }
    }

    /**
     * Shows a database error: closes any dialog, finishes this activity and opens AvisoX with the
     * message and "Home" as the next action; any failure while doing so is ignored.
     */
    public void ErroDbInt(String erro) {

        Log.d("WSX", "********************* ErroDbInt()");

        String ocorreu = erro + " Ocorreu um erro ao iniciar o banco de dados interno. Instale o app novamente ou comunique o nosso suporte.";

        if (dialog != null) {
            dialog.dismiss();
        }

        try {
            // finish only marks this activity to close, so the startActivity call below still
            // runs.
            finish();
            Intent novaTelaInt = new Intent(this, AvisoX.class);
            novaTelaInt.setAction(Intent.ACTION_MAIN);
            novaTelaInt.putExtra("msg", ocorreu);
            novaTelaInt.putExtra("acaoseguinte", "Home");
            startActivity(novaTelaInt);

        } catch (Exception e) {

        }

    }

    /**
     * Returns true when the stored versaodb is lower than the bundled version, for example
     * versaodb 5 against versaoatual 7 gives true, while 7 against 7 gives false. It also saves
     * versaoapp and resets vezes to 0. On any error it shows ErroDbInt and returns false.
     */
    private boolean VerificaBanco() {

        Log.d("WSX ABERTURA", "FUNCAO VerificaBanco");

        boolean ass;

        try {

            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select versaodb from config", null);
            cursor.moveToFirst();

            final String versao = cursor.getString(cursor.getColumnIndexOrThrow("versaodb"));

            // parseInt throws on a null or non-numeric versaodb, which sends the method to
            // ErroDbInt.
            versaonum = Integer.parseInt(versao);
            strmsg = "versão: " + versao;

            bancodados.execSQL("UPDATE config set versaoapp=" + versaoapp);

            bancodados.execSQL("UPDATE config set vezes=0");

            Log.d("WSX ABERTURA", "Versão db já copiada no app:" + versaonum);
            Log.d("WSX ABERTURA", "Versão db pronta para copiar:" + versaoatual);

            if (versaonum >= versaoatual) {
                ass = false;
            } else {
                ass = true;
                Log.d("WSX ABERTURA dbs", versaonum + " <> " + versaoatual);
            }

        } catch (Exception e) {
            erro = e.toString();
            Log.e("WSX ABERTURA 4", erro);
            erro_desc = "Erro Verifica db";
            ErroDbInt("Verifica banco:" + erro);
            ass = false;
        } finally {
            bancodados.close();
        }
        return ass;
    }

    /**
     * Treats the app as installed when the "Usuario" database file exists under the package's
     * databases directory. The main "MiveRio" database is not checked.
     */
    private boolean isDataBaseExist() {

        Log.d("WSX","********************* isDataBaseExist()");

        // Builds the path by hand from the package name under /data/data instead of asking the
        // system for the database path.
        String DB_PATH = "/data/data/" + getApplicationContext().getPackageName() + "/databases/";
        String DB_NAME = "Usuario";
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

}
