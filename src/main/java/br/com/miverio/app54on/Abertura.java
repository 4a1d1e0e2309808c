package br.com.miverio.app54on;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import bolts.AppLinks;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bumptech.glide.Glide;
import com.facebook.applinks.AppLinkData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most navigation methods below call finish() before or right after starting the next activity, so
 * this screen runs once per launch; Sair is the one path that starts it again, with its own
 * intent, which resets every field and counter.
 */
public class Abertura extends Activity {

    private static final String TAG = "WSX ABERTURA";
    /**
     * Parallel arrays, one per adm_novocli column, filled by copyDataBase before it overwrites the
     * MiveRio file and read back by index to reinsert the drafts. Index j refers to the same draft
     * row in every array, so they are always sized and filled together.
     */
    String[] DataNomeArray, DataSloganArray,DataTextoArray,Datafone1Array,Datafone2Array,Datafone3Array,Datacel1Array,Datacel2Array,Datacel3Array,DataemailArray,Dataemail_tipoArray,DatasiteArray,DataatividadeArray,DatalogradouroArray,DatanumeroArray,DatacomplementoArray,DatasemcomplementoArray,DatanumcompArray, DatabairroArray,DatacidadeArray,DatapaisArray,DataufArray,DatacepArray,DatalatArray,DatalngArray,DatactoArray,DataautorizanteArray,Datacargo_autorizArray,DataprodutoArray,DataedicaoArray,DatamodpagtoArray,DatavalorArray,DatavezesArray,DatavalparcelaArray,DataentradaArray,DatainiciopagtoArray;
    /**
     * Server-driven settings with local defaults. processarJsonAbertura overwrites them from the
     * opening answer and TaskJsonAberturaPostExecute writes them into the config, preferences and
     * temporaria tables. geocaptura '0' makes GeoCaptura and Confirmar_Geocaptura go straight to
     * Home, and entidades '1' sends a user who already has an address to Entidades.
     */
    String geocaptura = "1", databaseatualizado="0",
            email = "suporte@portal.example",site = "suporte@portal.example",loginobrigatorio = "0",entidades = "0",buscasugestao = "1",keymapapi = "", firebasetoken = "",as1 = "",as2 = "",as3 = "",as4 = "",as5 = "",as6 = "";
    /**
     * trp becomes '1' in onCreate when the previous session ended on the alternate server, and is
     * sent to the opening service. tempdb holds the raw versaoapp string resource before it is
     * parsed into the version numbers below.
     */
    String ecomuser, ecomusertype, guia, s,trp = "",tempdb = "";
    /**
     * versaoatual and versaoapp both come from the versaoapp string resource, the version the
     * bundled database is expected to have. versaonum is reassigned from config in onCreate,
     * VerificaBanco and VerificaUserIdRegistro, so its meaning depends on which of them ran last;
     * copyDataBase reads it right after VerificaBanco has set it to the installed versaodb.
     */
    int produtoid, versaoatual = 0,versaoapp = 0, versaonum;
    /**
     * Last service URL built; TaskJsonRegistraPre, TaskJsonAbertura, TaskJsonTabInt and
     * TaskJsonAberturax each overwrite it before their request starts.
     */
    private String URL_WS;
    private String page;
    ImageView imgLogo,imgBottom;
    private ProgressDialog pd = null;
    private Object data = null;
    /**
     * App link state. linkatrasado, linkdireto and linkreferrer hold '0' or '1', and any '1' makes
     * ApplinksouAbertura skip the opening request and call ApplinksRedir. applinkclasse is 'LOJA'
     * or 'GUIA', applinkprefix is the text after the last '/' of the link, and andautonum is the
     * id taken from it. The view* flags are screen toggles received from the server and copied to
     * the temporaria table.
     */
    String linkatrasado = "0",linkdireto = "0",linkreferrer = "0",andautonum = "", applinkprefix = "",applinkclasse = "", applinkmkttipo = "", viewbt = "0", viewbs="0", viewupdates = "1", viewlojas = "1", viewnovos = "1";
    String gsosuserid = "", gsosuserstatus = "0";
    /**
     * Names passed to openOrCreateDatabase; they must stay equal to the literal names used by
     * isDataBaseExist ('Usuario') and copyDataBase ('MiveRio'), which find the files by path
     * instead.
     */
    String nomebanco = "MiveRio", nomebancousuario = "Usuario";
    /**
     * Handles shared by every step: each method reopens the database it needs and closes it in its
     * finally block, and the cursor field is shared the same way, so no step can rely on a cursor
     * or handle left open by another.
     */
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    /**
     * cli and codguia identify the publisher and the guide. On the first run they come from the
     * package name, afterwards from the editora and guia columns of the Usuario config row, and
     * they go with the registration, opening and table-refresh requests.
     */
    String SQL = "", strmsg = "???", erro = "", cli = "", codguia = "", filtro = "", ret_novo = "", ret_atividade = "";
    int ret_cat = 0;
    String ret_cat_temp = "";
    Cursor cursor;
    int versaocatatual = 0;
    /**
     * userid is the registered id kept in login.free1 of the Usuario database, and an empty value
     * triggers TaskJsonRegistraPre. codigo and filtro are login.codigo and login.entidade_id and
     * steer PatroGuia and SplashScreen for cli '7'.
     */
    String userid = "", admin_status = "", admin_msg = "", msgdialog = "", ecomlojanome = "", ecomlojaid = "", ecomlojacorreios = "False",ecomlojaestoque = "False", codigo = "", ret_info = "";
    /**
     * conexdb is the server base URL in use. It is re-read from config before the registration and
     * opening requests because the retry steps rewrite config.conexdb with conexdbprimario or
     * conexdbalt between attempts.
     */
    String conexdb = "", conexdbprimario = "", conexdbalt = "", packagename = "", suportewhatsapp = "", metodo = "";
    String xlat = "",xlng = "";
    int admin = 0;
    int sdkVersion = 0;
    String sdkVersionx = "", sdkRelease = "", ShareId = "", erro_desc = "";
    /**
     * Attempt counters for the registration and opening retries; they only grow within one
     * activity instance, so a restart through Sair begins again at zero.
     */
    int contador_registro = 0, contador_registro_abertura = 0;
    String versaoappatual = "";
    protected Context context;
    /**
     * coduser is the login.free1 value sent as userid to the opening service. ret_info_abertura
     * and erro_conexao_abertura are cleared before each opening request and checked by
     * TaskJsonAberturaPostExecute afterwards.
     */
    String coduser = "", internetconectado = "0", msg_erro_abertura = "",erro_conexao_abertura = "", ret_info_abertura = "", imagem = "", imagemsuperior = "",imagembottom = "",darkmode = "";
    /**
     * instalacao is '1' only when onCreate found no Usuario database; then copyDataBase skips
     * draft recovery and PatroGuia goes to GeoCaptura without asking first. The push fields come
     * from the launching intent's extras and are empty strings, never null, once onCreate has
     * normalised them.
     */
    String instalacao = "0", errreinit = "", pushcampanha = "",pushtype= "", pushcadastro= "", pushid = "";
    private GPSTracker gps;
    AnimatorSet animatorSet;
    ProgressBar progressbar;
    ProgressDialog dialog;
    /**
     * Created with the activity on the main thread. It schedules the delayed first-run
     * VerificaUserIdRegistro and the SplashScreen hand-off to ApplinksouAbertura, and PatroGuia
     * clears whatever is still queued on it.
     */
    private Handler mHandler = new Handler();
    String msgerrodebug = "";

    /**
     * Reads launch extras and device state, parses any incoming app link, then takes either the
     * first-install path or the returning-user path; both end in VerificaUserIdRegistro, directly
     * or after a delay. The link checks run before any database is created because isDataBaseExist
     * decides whether the deferred-link and install-referrer lookups run at all.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreenurl);

        Log.e("WSX ACTIVITY", "********************* ABERTURA *********************");

        // The msgerrodebug string resource turns on a StrictMode VM policy that reports closable
        // objects left open; it is set first so the policy covers everything that follows.
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        if (msgerrodebug.equals("On")) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder(StrictMode.getVmPolicy());
            builder.detectLeakedClosableObjects();
            StrictMode.setVmPolicy(builder.build());
        }

        Log.d(TAG, "on create definida instalacao como: " + instalacao);

        Intent intent = getIntent();
        pushid = intent.getStringExtra("id");
        pushcampanha = intent.getStringExtra("campanha");
        pushtype = intent.getStringExtra("type");
        pushcadastro = intent.getStringExtra("cadastro");
        errreinit = intent.getStringExtra("errreinit");

        // A launch that did not come from a push has none of these extras, and getStringExtra
        // answers null; each one becomes an empty string so the equals checks in Home,
        // TaskJsonAbertura and PushNotifications work on every launch.
        if (pushid == null) { pushid = ""; }
        if (errreinit == null) { errreinit = ""; }
        if (pushcampanha == null) { pushcampanha = ""; }
        if (pushtype == null) { pushtype = ""; }
        if (pushtype == null) { pushtype = ""; }
        if (pushcadastro == null) { pushcadastro = ""; }

        Log.d(TAG, "PUSH ID: "+pushid);
        Log.d(TAG, "PUSH CAMPANNHA: "+pushcampanha);
        Log.d(TAG, "PUSH TYPE: "+pushtype);
        Log.d(TAG, "PUSH CADASTRO: "+pushcadastro);

        // Only an explicit night or day mode sets darkmode to '1' or '0'; an undefined mode leaves
        // it empty. The value is sent as the darkmode parameter of the registration and opening
        // requests.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                Log.d(TAG, "Night mode is active, we're using dark theme");
                darkmode = "1";
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                Log.d(TAG, "Night mode is not active, we're using the light theme");
                darkmode = "0";
                break;
        }

        // The versaoapp string resource must hold a plain integer; Integer.valueOf throws
        // NumberFormatException otherwise and onCreate stops here.
        tempdb = getResources().getString(R.string.versaoapp);
        versaoatual = Integer.valueOf(tempdb);
        versaoapp = Integer.valueOf(tempdb);
        Log.d(TAG, "versao db "+tempdb);

        progressbar = (ProgressBar)findViewById(R.id.loadingBar);
        suportewhatsapp = getString(R.string.suportewhatsapp);

        // The result is stored as the string '0' or '1' and later chooses the wording of the error
        // screens. dialog only exists once AtualizaMensagemPd has run, so at this point the
        // message branch finds it null.
        if (isOnline()) {
            Log.d(TAG, "Internet Disponível");
            internetconectado = "1";
        } else {
            Log.d(TAG, "Internet Indisponível");
            internetconectado = "0";
            if (dialog != null) {
                dialog.setMessage("Sem Conexão...");
            }
        }

        Log.d(TAG, "vai para VerificaAppLink()");
        // Direct links are read from the launching intent on every start. Deferred links and the
        // install referrer are looked up only while the Usuario database does not exist yet, that
        // is on the first launch after install; both answer through callbacks, so their flags may
        // be set after onCreate has returned.
        VerificaAppLink();

        if (!isDataBaseExist()) {
            Log.d(TAG, "vai para VerificarDeferred()");
            VerificarDeferred();
        }

        if (!isDataBaseExist()) {
            Log.d(TAG, "vai para VerificarInstallReferrer()");
            VerificarInstallReferrer();
        }

        // The SDK level and release string are sent to the server and also decide, below API 23
        // (M), whether the stored https server address is rewritten to http.
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        Log.d(TAG, "sdkVersion (int)" + sdkVersion);

        sdkVersionx = String.valueOf(sdkVersion);
        Log.d(TAG, "sdkVersionx (string) " + sdkVersionx);

        sdkRelease = android.os.Build.VERSION.RELEASE;
        Log.d(TAG, "release " + sdkRelease);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "As permissões de localização foram concedidas");
        } else {
            // Reached when at least one of the two location permissions is granted; GPSTracker
            // supplies latitude, longitude and the method it used, kept as strings in xlat, xlng
            // and metodo.
            gps = new GPSTracker(Abertura.this);
            if (!gps.canGetLocation()) {
                Log.d(TAG, "Não pode obter a localização");
            } else {
                gps.refresh();
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                metodo = gps.getMetodo();
                xlat = String.valueOf(latitude);
                xlng = String.valueOf(longitude);
                Log.d(TAG, "latitude " + xlat);
                Log.d(TAG, "longitude " + xlng);
            }
        }

        // First install, because there is no Usuario database yet. The package name maps to the
        // publisher code (cli) and the guide code (codguia); an unlisted package leaves both
        // empty, and they are then stored as empty strings in the Usuario config row by
        // CriaBancoUsuario.
        if (!isDataBaseExist()) {
            instalacao = "1";
            Log.d(TAG, "isDataBaseExist==false... instalacao trocada para: "+instalacao);
            Log.d(TAG, "BANCOS NÃO EXISTEM, Estabelecendo editora e codguia e instalando bancos");
            packagename = getApplicationContext().getPackageName();
            Log.d("WSX packagename", packagename);

            switch (packagename) {
                case "br.com.miverio.app56on":
                    cli = "7";
                    codguia = "56";
                    break;
                case "br.com.miverio.app54on":
                    cli = "2";
                    codguia = "54";
                    break;
                case "br.com.miverio.app53on":
                    cli = "12";
                    codguia = "53";
                    break;
                case "br.com.miverio.app99on":
                    cli = "12";
                    codguia = "60";
                    break;
                case "br.com.miverio.app52on":
                    cli = "1";
                    codguia = "52";
                    break;
            }
            Log.d(TAG, "vai para SplashScreenPrimeiraVez");
            // The splash is shown before the databases exist, which is why SplashScreenPrimeiraVez
            // uses a fixed server address instead of reading config.
            SplashScreenPrimeiraVez();
            Log.d("WSX guia / codguia", cli+" "+codguia);

            // Order matters here: CriaBancoSoBanco opens MiveRio so that the file and its
            // directory exist before copyDataBase writes over that path, and CriaBancoUsuario
            // stores cli and codguia before anything reads them back.
            CriaBancoSoBanco();

            CriaBancoUsuario();

            copyDataBase();

            // The 8.5 s delay lets the splash animation play and gives the asynchronous
            // deferred-link and referrer callbacks time to set their flags before the registration
            // chain reaches ApplinksouAbertura; nothing guarantees they have answered by then.
            mHandler.postDelayed(new Runnable() { @Override public void run() { VerificaUserIdRegistro(); } }, 8500); // 8.5seg
        } else {
            Log.d(TAG, "Bancos de Dados Já Existem");

            // Returning user: reads the stored server addresses and database version from MiveRio
            // config, then stores the primary address as the current server, so each launch starts
            // on the primary server even if the previous one ended on the alternate.
            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                cursor = bancodados.rawQuery("select conexdb,conexdbprimario,conexdbalt,versaoapp from config", null);
                cursor.moveToFirst();
                String versaodb = cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));
                conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
                conexdbprimario = cursor.getString(cursor.getColumnIndexOrThrow("conexdbprimario"));
                conexdbalt = cursor.getString(cursor.getColumnIndexOrThrow("conexdbalt"));
                versaonum = Integer.parseInt(versaodb);
                Log.d(TAG, "ABERTURA conexdb:" + conexdb);
                Log.d(TAG, "ABERTURA conexdbprimario:" + conexdbprimario);
                Log.d(TAG, "ABERTURA conexdbalt:" + conexdbalt);
                Log.d(TAG, "ABERTURA sdkVersion:" + sdkVersion);

                // Below API 23 the primary and current server are rewritten from https to http in
                // config and the in-memory conexdb follows; this happens only while the stored
                // primary still has the https form, so later launches skip it.
                if (sdkVersion <android.os.Build.VERSION_CODES.M && conexdbprimario.equals("https://www.portal.example/") ) {
                    Log.d(TAG, "ABERTURA aparelho é de versao anterior a sekversion 23");
                    bancodados.execSQL("UPDATE config set conexdbprimario='http://www.portal.example/', conexdb ='http://www.portal.example/'");
                    Log.d(TAG, "ABERTURA atualizando somente o primario para HTTP sem o s");
                    conexdb="http://www.portal.example/";
                }

                // config.conexdb is set to the primary address in either branch, while the
                // in-memory conexdb keeps the value read above; the alternate-server check further
                // down relies on that earlier value.
                if (msgerrodebug.equals("On")) {
                    Log.e(TAG, "Modo DEBUG, alterando provedor para localhost");
                    bancodados.execSQL("UPDATE config set conexdb='"+conexdbprimario+"'");
                } else {
                    bancodados.execSQL("UPDATE config set conexdb='"+conexdbprimario+"'");
                }
            } catch (Exception se) {
                Log.d (TAG, "ERRO "+" conexdb "+se);
            } finally {
                cursor.close();
                bancodados.close();
            }

            try {
                // cli and codguia are read back from the single Usuario config row that
                // CriaBancoUsuario seeded on the first install.
                bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
                cursor = bancodadosusuario.rawQuery("select guia,editora from config", null);
                cursor.moveToFirst();
                cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
                bancodadosusuario.close();

                Log.d(TAG, "Verificando se Precisa Atualizar o DB Banco");
                Log.d(TAG, "versaonum"+versaonum);

            } catch (Exception se) {
                Log.d (TAG, "ERRO "+" conexdb "+se);
            } finally {
                cursor.close();
                bancodadosusuario.close();
            }

            // VerificaBanco also stores the app version and resets vezes. When the installed
            // database version is lower than versaoatual, copyDataBase replaces MiveRio, keeping
            // typed drafts, and the alternate-server check is skipped because the copied database
            // brings its own config row. Example: installed 830 and resource 835 gives true and a
            // copy; 835 and 835 gives false.
            if(VerificaBanco() == true) {
                Log.d(TAG, "É necessário atualizar o db BANCO, indo para funcao copyDatabase");
                copyDataBase();
            } else {
                Log.d(TAG, "NÃO É necessário atualizar o db BANCO");

                // conexdb still holds what config said before the reset above, so a match means
                // the previous session ended on the alternate server. trp becomes '1' for the
                // opening request and config is pointed back at the primary address.
                if (conexdb.equals(conexdbalt)) {
                    trp = "1";
                    try {
                        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                        cursor = bancodados.rawQuery("select conexdbprimario from config", null);
                        cursor.moveToFirst();
                        conexdbprimario = cursor.getString(cursor.getColumnIndexOrThrow("conexdbprimario"));
                        Log.d(TAG, "Estava no provedor alternativo ("+conexdb+"), voltando para o primario ("+conexdbprimario+")");
                        bancodados.execSQL("UPDATE config set conexdb='"+conexdbprimario+"'");
                    } catch (Exception se) {
                        Log.d (TAG, "ERRO VerificaBanco "+se);
                    } finally {
                        cursor.close();
                        bancodados.close();
                    }

                }
            }

            // Unlike the first-install path, VerificaUserIdRegistro runs at once here, without a
            // delay.
            VerificaUserIdRegistro();
        }
    }

    /**
     * Decides first install by the presence of the Usuario database file, not MiveRio, so removing
     * only the user database makes the next launch repeat the whole install path, including the
     * database copy without draft recovery and a new registration.
     */
    private boolean isDataBaseExist() {
        Log.d(TAG, "********************* isDataBaseExist()");

        String packagename = getApplicationContext().getPackageName();
        String newDatabaseFilename = getDatabasePath("Usuario").getParent() + "/";
        File dirFiles = new File(newDatabaseFilename + "Usuario");

        return dirFiles.exists();
    }

    /**
     * Replaces the MiveRio database with the copy bundled as the raw resource sos. On upgrades
     * (instalacao '0') with an installed version above 824, rows of adm_novocli with a non-empty
     * nome are first saved into the Data*Array fields and, when versaoatual is above 577, inserted
     * again into the new copy. databaseatualizado becomes '1', which makes Home refresh the admin
     * tables for admin users. An IOException ends in ErroDbInt, which finishes the activity.
     */
    private void copyDataBase() {

        databaseatualizado = "1";

        Log.d("WSX ABERTUA", "Função copyDataBase. Atualizando o banco SOS");

        int contdelivery = 0;

        // versaonum is the installed versaodb that VerificaBanco set just before; on the first
        // install instalacao is '1' and there are no drafts to keep.
        if (instalacao.equals("0") && versaonum>824) {
            Log.d(TAG, "copyDataBase...geocaptura: "+instalacao);
            Log.d(TAG, "Antes da cópia, faz a recuperação do rascunho da digitação de clientes novos.");

            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * FROM adm_novocli WHERE nome<>'' ORDER by id", null);

            // The arrays are only allocated when there are drafts; otherwise contdelivery stays 0,
            // and that zero is what keeps the reinsert loop below from reaching the arrays.
            if (cursor.getCount() != 0) {
                DataNomeArray = new String[cursor.getCount()];
                DataSloganArray = new String[cursor.getCount()];
                DataTextoArray = new String[cursor.getCount()];
                Datafone1Array = new String[cursor.getCount()];
                Datafone2Array = new String[cursor.getCount()];
                Datafone3Array = new String[cursor.getCount()];
                Datacel1Array = new String[cursor.getCount()];
                Datacel2Array = new String[cursor.getCount()];
                Datacel3Array = new String[cursor.getCount()];
                DataemailArray = new String[cursor.getCount()];
                Dataemail_tipoArray = new String[cursor.getCount()];
                DatasiteArray = new String[cursor.getCount()];
                DataatividadeArray = new String[cursor.getCount()];
                DatalogradouroArray = new String[cursor.getCount()];
                DatanumeroArray = new String[cursor.getCount()];
                DatacomplementoArray = new String[cursor.getCount()];
                DatasemcomplementoArray = new String[cursor.getCount()];
                DatanumcompArray = new String[cursor.getCount()];
                DatabairroArray = new String[cursor.getCount()];
                DatacidadeArray = new String[cursor.getCount()];
                DatapaisArray = new String[cursor.getCount()];
                DataufArray = new String[cursor.getCount()];
                DatacepArray = new String[cursor.getCount()];
                DatalatArray = new String[cursor.getCount()];
                DatalngArray = new String[cursor.getCount()];
                DatactoArray = new String[cursor.getCount()];
                DataautorizanteArray = new String[cursor.getCount()];
                Datacargo_autorizArray = new String[cursor.getCount()];
                DataprodutoArray = new String[cursor.getCount()];
                DataedicaoArray = new String[cursor.getCount()];
                DatamodpagtoArray = new String[cursor.getCount()];
                DatavalorArray = new String[cursor.getCount()];
                DatavezesArray = new String[cursor.getCount()];
                DatavalparcelaArray = new String[cursor.getCount()];
                DataentradaArray = new String[cursor.getCount()];
                DatainiciopagtoArray = new String[cursor.getCount()];

                // contdelivery is the shared index into every array; after the loop it equals the
                // number of drafts saved, for example 3 for three non-empty draft rows.
                if (cursor.moveToFirst()) {
                    do {
                        DataNomeArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
                        Log.d(TAG, "Recuperando rascunho:" + DataNomeArray[contdelivery]);
                        DataSloganArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("slogan"));
                        DataTextoArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                        Datafone1Array[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("fone1"));
                        Datafone2Array[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("fone2"));
                        Datafone3Array[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("fone3"));
                        Datacel1Array[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("cel1"));
                        Datacel2Array[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("cel2"));
                        Datacel3Array[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("cel3"));
                        DataemailArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("email"));
                        Dataemail_tipoArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("email_tipo"));
                        DatasiteArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("site"));
                        DataatividadeArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("atividade"));
                        DatalogradouroArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("logradouro"));
                        DatanumeroArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
                        DatacomplementoArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("complemento"));
                        DatasemcomplementoArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("semcomplemento"));
                        DatanumcompArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("numcomp"));
                        DatabairroArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("bairro"));
                        DatacidadeArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
                        DataufArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("uf"));
                        DatapaisArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("pais"));
                        DatacepArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("cep"));
                        DatalatArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("lat"));
                        DatalngArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("lng"));
                        DatactoArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("cto"));
                        DataautorizanteArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("autorizante"));
                        Datacargo_autorizArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("cargo_autoriz"));
                        DataprodutoArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("produto"));
                        DataedicaoArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("edicao"));
                        DatamodpagtoArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("modpagto"));
                        DatavalorArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("valor"));
                        DatavezesArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("vezes"));
                        DatavalparcelaArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("valparcela"));
                        DataentradaArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("entrada"));
                        DatainiciopagtoArray[contdelivery] = cursor.getString(cursor.getColumnIndexOrThrow("iniciopagto"));

                        contdelivery = contdelivery + 1;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                bancodados.close();
            } else {
                Log.d(TAG, "Não tem rascunhos para recuperar");
            }
        }

        Log.d("WSX Database", "New database is being copied to device!");
        // Writes the resource over the database file by path in 1 KB chunks; read answers -1 at
        // the end of the resource, which ends the loop, and every chunk writes only the length
        // bytes actually read.
        byte[] buffer = new byte[1024];
        OutputStream myOutput = null;
        int length;
        try {
            InputStream myInput = getResources().openRawResource(R.raw.sos);
            myOutput = new FileOutputStream(getDatabasePath("MiveRio"));
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.close();
            myOutput.flush();
            myInput.close();
            Log.i(TAG, "New database has been copied to device!");
            // Reopened after the copy so the statements below work on the new file rather than the
            // replaced one.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            // The same pre-API-23 https to http rewrite as in onCreate, applied again because the
            // fresh copy may hold the https address once more.
            if (sdkVersion < android.os.Build.VERSION_CODES.M) {
                Log.d(TAG, "ABERTURA aparelho é de versao anterior a sekversion 23");
                cursor = bancodados.rawQuery("select conexdb,conexdbalt,urlimages from config", null);
                cursor.moveToFirst();
                conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
                conexdbalt = cursor.getString(cursor.getColumnIndexOrThrow("conexdbalt"));
                if (conexdb.equals("https://www.portal.example/")) {
                    bancodados.execSQL("UPDATE config set conexdbprimario='http://www.portal.example/', conexdb ='http://www.portal.example/'");
                    Log.d(TAG, "ABERTURA atualizando somente o primario para HTTP sem o s");
                }
            }

            // Drafts are put back only on upgrades, only when at least one was saved, and only
            // while versaoatual is above 577. A NULL column read as null is stored through
            // String.valueOf as the four-letter text 'null'.
            if (instalacao.equals("0") && contdelivery > 0 && versaoatual>577) {
                Log.d(TAG, "apos copiar o novo db insere os rascunhos se houver..;.geocaptura: "+instalacao);
                Log.d(TAG, "Instalação=0 vai inserir da array para o db");
                // One INSERT per saved draft, taking the j-th entry of every array; the column
                // list and the order of the bound values must stay in step, since each position
                // maps to one column.
                for (int j = 0; j < contdelivery; j++) {
                    SQL = "INSERT INTO adm_novocli (nome,slogan,texto,fone1,fone2,fone3,cel1,cel2,cel3,email,email_tipo,site,atividade,logradouro,numero,complemento,semcomplemento,numcomp,bairro,cidade,pais,uf,cep,lat,lng,cto,autorizante,cargo_autoriz,produto,edicao,modpagto,valor,vezes,valparcela,entrada,iniciopagto) VALUES (";
                    SQL = SQL + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    // the drafts are typed by the user, so they are bound instead of concatenated
                    bancodados.execSQL(SQL, new Object[]{
                            String.valueOf(DataNomeArray[j]),
                            String.valueOf(DataSloganArray[j]),
                            String.valueOf(DataTextoArray[j]),
                            String.valueOf(Datafone1Array[j]),
                            String.valueOf(Datafone2Array[j]),
                            String.valueOf(Datafone3Array[j]),
                            String.valueOf(Datacel1Array[j]),
                            String.valueOf(Datacel2Array[j]),
                            String.valueOf(Datacel3Array[j]),
                            String.valueOf(DataemailArray[j]),
                            String.valueOf(Dataemail_tipoArray[j]),
                            String.valueOf(DatasiteArray[j]),
                            String.valueOf(DataatividadeArray[j]),
                            String.valueOf(DatalogradouroArray[j]),
                            String.valueOf(DatanumeroArray[j]),
                            String.valueOf(DatacomplementoArray[j]),
                            String.valueOf(DatasemcomplementoArray[j]),
                            String.valueOf(DatanumcompArray[j]),
                            String.valueOf(DatabairroArray[j]),
                            String.valueOf(DatacidadeArray[j]),
                            String.valueOf(DatapaisArray[j]),
                            String.valueOf(DataufArray[j]),
                            String.valueOf(DatacepArray[j]),
                            String.valueOf(DatalatArray[j]),
                            String.valueOf(DatalngArray[j]),
                            String.valueOf(DatactoArray[j]),
                            String.valueOf(DataautorizanteArray[j]),
                            String.valueOf(Datacargo_autorizArray[j]),
                            String.valueOf(DataprodutoArray[j]),
                            String.valueOf(DataedicaoArray[j]),
                            String.valueOf(DatamodpagtoArray[j]),
                            String.valueOf(DatavalorArray[j]),
                            String.valueOf(DatavezesArray[j]),
                            String.valueOf(DatavalparcelaArray[j]),
                            String.valueOf(DataentradaArray[j]),
                            String.valueOf(DatainiciopagtoArray[j])});
                }
            }

            bancodados.close();
        } catch (IOException e) {
            erro = e.toString();
            Log.d("WSX 1 ERRO copiar db", erro);
            erro_desc = "ERRO copiar db";
            ErroDbInt("copyDataBase:" + erro);
        }
    }

    /**
     * Creates the config and login tables of the Usuario database when missing and seeds config
     * with one row on first use. The seed sets bairro to '..', which PatroGuia reads as no address
     * captured yet, and stores cli and codguia as editora and guia, which onCreate and
     * SplashScreen read back on later launches. A failure goes to ErroDbInt and ends the activity.
     */
    public void CriaBancoUsuario() {
        Log.d(TAG, "********************* CriaBancoUsuario()");

        Log.d(TAG, "CriaBancoSoBancoUsuario");
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            SQL = "CREATE TABLE IF NOT EXISTS config (_id INTEGER PRIMARY KEY, bairro TEXT, estado TEXT, pais TEXT, bairro_cod TEXT,cidade TEXT, cep TEXT, regiao TEXT, logra TEXT, logradouro TEXT, numero TEXT, complemento TEXT, ref TEXT, operadora TEXT, guia TEXT, editora TEXT, free1 TEXT, free2 TEXT, free3 TEXT, free4 TEXT, free5 TEXT)";
            bancodadosusuario.execSQL("CREATE TABLE IF NOT EXISTS config (_id INTEGER PRIMARY KEY, bairro TEXT, estado TEXT, pais TEXT, bairro_cod TEXT,cidade TEXT, cep TEXT, regiao TEXT, logra TEXT, logradouro TEXT, numero TEXT, complemento TEXT, ref TEXT, operadora TEXT, guia TEXT, editora TEXT, free1 TEXT, free2 TEXT, free3 TEXT, free4 TEXT, free5 TEXT)");
            SQL = "CREATE TABLE IF NOT EXISTS login (admin INTERGER, codigo TEXT, nome TEXT, entidade_id TEXT, free1 TEXT, free2 TEXT, free3 TEXT, free4 TEXT, free5 TEXT)";
            bancodadosusuario.execSQL(SQL);

            Log.d(TAG, "criando tabela login usuario");

            cursor = bancodadosusuario.rawQuery("select * from config", null);
            // The seed row is inserted only into an empty table, so repeated calls keep a single
            // config row; SplashScreen and PatroGuia read their values only when exactly one row
            // exists.
            if (cursor.getCount() == 0) {
                SQL = "INSERT INTO config (bairro,bairro_cod,cidade,estado,pais,operadora,editora,guia) VALUES ('..','..','','','','','" + cli + "','" + codguia + "')";
                bancodadosusuario.execSQL(SQL);
            }
        } catch (Exception se) {
            erro = se.toString();
            Log.d(TAG + " ERRO 2", erro);
            erro_desc = "Erro db usuário.";
            ErroDbInt("CriaBancoUsuario:" + erro);
        } finally {
            bancodadosusuario.close();
        }
    }

    /**
     * Only opens, and so creates, an empty MiveRio database; its tables come from the raw copy
     * that copyDataBase writes over it right after.
     */
    public void CriaBancoSoBanco() {
        Log.d(TAG, "Função CriaBancoSoBanco SOS (cria, nao copia...)");
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        } catch (Exception se) {
            erro = se.toString();
            Log.d(TAG + " ERRO 3", erro);
            erro_desc = "Erro db criar SOS.";
            ErroDbInt("CriaBancoSoBanco:" + erro);
        } finally {bancodados.close();}
    }

    /**
     * Reads config.versaodb into versaonum and answers whether it is lower than versaoatual from
     * the string resources. As side effects it stores the app version in config.versaoapp and
     * resets config.vezes to 0 on every returning launch. On any error it shows the database error
     * screen and answers false, so onCreate does not copy.
     */
    private boolean VerificaBanco() {
        Log.d(TAG, "FUNCAO VerificaBanco");
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select versaodb from config", null);
            cursor.moveToFirst();
            String ultimoregistro = cursor.getString(cursor.getColumnIndexOrThrow("versaodb"));
            versaonum = Integer.parseInt(ultimoregistro);
            strmsg = ("versão: "+ultimoregistro);

            // versaoapp is an int, so concatenating it into the statement gives a plain number,
            // e.g. UPDATE config set versaoapp=835.
            String SqlString = "UPDATE config set versaoapp=" + versaoapp;
            bancodados.execSQL(SqlString);

            bancodados.execSQL("UPDATE config set vezes=0");

            Log.d(TAG, "Versão do db instalada: "+versaonum);
            Log.d(TAG, "Versão db no strings: (forcar atualizacao para:) "+versaoatual);

            // Example: versaodb '820' and versaoatual 835 gives true; a parse error on versaodb
            // lands in the catch and answers false.
            if(versaonum<versaoatual) {
                Log.d(TAG + " dbs", versaonum + " <> " + versaoatual);
                return true;
            } else {
                return false;
            }
        } catch (Exception se) {
            erro = se.toString();
            Log.e(TAG + " 4", erro);
            erro_desc = "Erro Verifica db";
            ErroDbInt("Verifica banco:" + erro);
            return false;
        } finally {
            cursor.close();
            bancodados.close();
        }
    }

    /**
     * Loads the registered id, code and entity filter from the Usuario login table, creating an
     * empty login row the first time, then reads the current server and app version from MiveRio
     * config. With no id yet it registers through TaskJsonRegistraPre, which reaches
     * ApplinksouAbertura on success; otherwise it goes to SplashScreen, which reaches
     * ApplinksouAbertura after 3 s.
     */
    public void VerificaUserIdRegistro() {
        Log.d(TAG, "********************* VerificaUserIdRegistro()");

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT * FROM login", null);
            if (cursor.moveToFirst()) {
                Log.d(TAG, "TABELA LOGIN, BUSCANDO GSOSUSER EM FREE1 MOVEFIRST OK");
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                filtro = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
            } else {
                Log.d(TAG, "TABELA LOGIN, BUSCANDO GSOSUSER, REGISTRO VAZIO, INSERT INTO");
                // userid keeps its empty default on this path, so a fresh install always goes on
                // to registration below.
                bancodadosusuario.execSQL("INSERT INTO login (free1,nome) VALUES ('','')");
            }
        } catch (Exception se) {
            Log.d(TAG, "ERRO ao buscar destaques " + se);
            erro_desc = "Erro Registra Usuário 1";
            Erro_Registro();
        } finally {
            cursor.close();
            bancodadosusuario.close();
        }

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb,versaoapp from config", null);
            if (cursor.moveToFirst()) {
                // versaoappatual is the string later sent as the versaoapp parameter by
                // TaskJsonRegistraPre.
                versaoappatual = cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));
                versaonum = Integer.parseInt(versaoappatual);
                conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
                Log.d(TAG, "CONEX DB NO DB É " + conexdb);
            }
        } catch (Exception se) {
            Log.d(TAG, "ERRO ao buscar config " + se);
            erro_desc = "Erro Registra Usuário 1";
            Erro_Registro();
        } finally {
            cursor.close();
            bancodados.close();
        }

        // The login columns may be NULL; turning them into empty strings keeps the equals checks
        // below and the length check on codigo in PatroGuia from failing.
        if (codigo == null) {
            codigo = "";
        }

        if (userid == null) {
            userid = "";
        }

        if (filtro == null) {
            filtro = "";
        }
        ret_info = "FAILURE";

        // An empty id means this installation was never registered, or a previous registration
        // never reached the SUCCESS branch that stores it.
        if (userid.equals("") ==  true) {
            Log.d (TAG, "Usuario ainda não tem registro, indo ao site obter o gsosuserid:");
            TaskJsonRegistraPre();
        } else {
            Log.d (TAG, "Usuario existia "+userid+" vai SplashScreen()");
            SplashScreen();
        }
    }

    /**
     * Builds the registration URL from the current config.conexdb and the device details and
     * starts the request. Only conexdb is URL-encoded; tentativa carries contador_registro, so the
     * server sees 0 on the first try, 1 on the alternate-server retry and 2 on the final retry on
     * the primary.
     */
    public void TaskJsonRegistraPre() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb  from config", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
                bancodados.close();
            }
            // ShareId is 'Fb' here when a link was detected and empty otherwise, since the push
            // value 'PN' is only set later in Home.
            URL_WS = conexdb + "services/ret_user_registra_v6.php?darkmode="+darkmode+"&cli="+cli + "&codguia="+codguia + "&versaoapp=" + versaoappatual + "&os=AND&sdkversion=" + sdkVersionx+"&sdkrelease="+sdkRelease;
            try {
                URL_WS = URL_WS+"&conexdb="+ URLEncoder.encode(conexdb, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            URL_WS = URL_WS + "&shareid="+ ShareId + "&tentativa="+contador_registro;

        } catch (Exception se) {
            Log.d(TAG, "ERRO ao buscar destaques " + se);
        } finally {
            cursor.close();
            bancodados.close();
        }
        TaskJsonRegistraNovo(URL_WS);
    }

    /**
     * Performs the registration GET on a new thread with 30 s connect and read timeouts and passes
     * the body to processarJsonRegistra on that same thread. A non-200 status, a timeout or any
     * other exception shows an alert whose button restarts the activity through Sair, so transport
     * errors never reach the primary/alternate retry counter, which only reacts to a FAILURE
     * answer.
     */
    private void TaskJsonRegistraNovo(String url) {
        Log.i(TAG, "registra novo " + url);
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            try {
                URL url1 = new URL(url);
                connection = (HttpURLConnection) url1.openConnection();
                connection.setConnectTimeout(30000); // 30 segundos de tempo de conexão
                connection.setReadTimeout(30000);    // 30 segundos de tempo de leitura

                // getResponseCode performs the request; only 200 continues, so a redirect or
                // server error goes straight to the restart alert.
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    runOnUiThread(() -> MensagemAlertaVoltar("Houve um erro ao se conectar com o servidor. Vamos tentar novamente mas se o problema persistir consulte o suporte."));
                    return;
                }

                // readLine strips line breaks and the lines are appended without a separator,
                // which keeps a JSON body intact because JSON strings cannot contain raw line
                // breaks.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                processarJsonRegistra(result.toString());

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                runOnUiThread(() -> MensagemAlertaVoltar("Houve um erro ao se conectar com o servidor. Vamos tentar novamente mas se o problema persistir consulte o suporte."));

            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON TaskJsonRegistraNovo", e);
                e.printStackTrace();
                runOnUiThread(() -> MensagemAlertaVoltar("Houve um erro ao se conectar com o servidor. Vamos tentar novamente mas se o problema persistir consulte o suporte."));

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Expects an object with a 'retorno' array whose entries carry ri, id and the view flags; with
     * several entries the last one wins. The flags are written to temporaria here on the worker
     * thread before control returns to the UI thread. A missing key raises JSONException and shows
     * the restart alert, while an empty array leaves ret_info at FAILURE, which counts as a failed
     * attempt.
     */
    private void processarJsonRegistra(String json) {
        try {
            ret_info = "FAILURE";
            JSONObject jsonResponse = new JSONObject(json);
            JSONArray jsonArray = jsonResponse.getJSONArray("retorno");

            for (int i = 0, tamanho = jsonArray.length(); i < tamanho; i++) {
                ret_info = jsonArray.getJSONObject(i).getString("ri");
                userid = jsonArray.getJSONObject(i).getString("id");

                // For cli '7' viewbt and viewbs are fixed to '0' and not read from the answer;
                // other publishers must receive both keys or the parse fails.
                if (cli.equals("7")) {
                    viewbt = "0";
                    viewbs="0";
                    viewupdates = jsonArray.getJSONObject(i).getString("viewupdates");
                    viewlojas = jsonArray.getJSONObject(i).getString("viewlojas");
                    viewnovos = jsonArray.getJSONObject(i).getString("viewnovos");
                } else {
                    viewbs = jsonArray.getJSONObject(i).getString("viewbs");
                    viewbt = jsonArray.getJSONObject(i).getString("viewbt");
                    viewupdates = jsonArray.getJSONObject(i).getString("viewupdates");
                    viewlojas = jsonArray.getJSONObject(i).getString("viewlojas");
                    viewnovos = jsonArray.getJSONObject(i).getString("viewnovos");
                }
            }

            // The UPDATE has no WHERE clause, so every temporaria row receives the same flags.
            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                bancodados.execSQL("update temporaria set viewupdates=?,viewlojas=?, viewnovos=?,viewbt=?, viewbs=?", new Object[]{viewupdates, viewlojas, viewnovos, viewbt, viewbs});
            } catch (Exception se) {
                Log.d(TAG, "ERRO UPDATE login " + se );
            } finally {
                bancodados.close();
            }

            // The outcome is evaluated on the UI thread because it may start activities, show
            // dialogs or post delayed retries on a main-thread Handler.
            runOnUiThread(this::TaskJsonRegistraPostExecute);

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            runOnUiThread(() -> MensagemAlertaVoltar("Houve um erro ao se conectar com o servidor. Vamos tentar novamente mas se o problema persistir consulte o suporte."));
        }
    }

    /**
     * Runs on the UI thread after a parsed registration answer. SUCCESS stores the new id in
     * login.free1 and continues with ApplinksouAbertura. Any other ri counts one attempt: the
     * first failure switches config.conexdb to the alternate server, the second back to the
     * primary, each retried after 3 s, and the third gives up with Erro_Registro_Desisto.
     */
    public void TaskJsonRegistraPostExecute() {
        Log.d(TAG, "TaskJsonRegistraPostExecute " + ret_info);
        if (ret_info.equals("SUCCESS")) {
            Log.d("WSX  ABERTURA", "registro do GSOSUSERID com sucesso, novo numero é: " + userid);
            try {
                bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
                // The id is bound rather than concatenated, and the UPDATE without WHERE sets it
                // on every login row; VerificaUserIdRegistro keeps the table at one row in
                // practice.
                String SqlString = "UPDATE login set free1=?";
                bancodadosusuario.execSQL(SqlString, new Object[]{userid});
                bancodadosusuario.close();
            } catch (Exception se) {
                Log.d(TAG, "ERRO UPDATE login " + se);
            } finally {
                bancodadosusuario.close();
            }
            Log.d("WSX  ABERTURA", "Registrando userid no banco de dados Usuario, tabela Login e indo para A pplinksouAbertura");
            ApplinksouAbertura();
        } else {
            Log.d("WSX  ABERTURA", "Resultado da leitura do json veio com FAILURE");
            contador_registro = contador_registro + 1;
            // Trace: attempt on primary fails, counter 1, config switched to the alternate, and
            // TaskJsonRegistraPre re-reads config.conexdb so the retry goes there.
            if (contador_registro == 1) {
                try {
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    cursor = bancodados.rawQuery("select conexdbalt from config", null);
                    cursor.moveToFirst();
                    conexdbalt = cursor.getString(cursor.getColumnIndexOrThrow("conexdbalt"));
                    bancodados.execSQL("UPDATE config set conexdb='"+conexdbalt+"'");
                } catch (Exception se) {
                    Log.d(TAG, "ERRO UPDATE login " + se);
                } finally {
                    cursor.close();
                    bancodados.close();
                }
                Log.d(TAG, "1 erro no registro, trocando para o alternativo e tentando de novo o registro.:" + conexdbalt);
                // This Handler is created on the UI thread and is separate from mHandler, so
                // PatroGuia's removeCallbacksAndMessages does not cancel this retry.
                new Handler().postDelayed( () -> TaskJsonRegistraPre(), 3000);
            }

            // Second failure: config goes back to the primary and the third and last attempt is
            // made there after 3 s.
            if (contador_registro == 2) {
                try {
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    cursor = bancodados.rawQuery("select conexdbprimario from config", null);
                    cursor.moveToFirst();
                    conexdbprimario = cursor.getString(cursor.getColumnIndexOrThrow("conexdbprimario"));
                    bancodados.execSQL("UPDATE config set conexdb='"+conexdbprimario+"'");
                    bancodados.close();
                    Log.d(TAG, "2 erro no registro, voltando para primario e tentando de novo o registro.:"+conexdbprimario);
                } catch (Exception se) {
                    Log.d(TAG, "ERRO UPDATE login " + se);
                } finally {
                    cursor.close();
                    bancodados.close();
                }
                new Handler().postDelayed(new Runnable() { @Override public void run() { TaskJsonRegistraPre(); } }, 3000);
            }

            // Counter 3 or more means primary, alternate and primary all answered FAILURE; no
            // further retries are scheduled.
            if (contador_registro > 2) {
                Erro_Registro_Desisto();
            }
        }
    }

    /**
     * Builds the opening-service URL from the screen size, theme, SDK data, app version, coduser,
     * guide, current server, trp and push id, then starts the request. conexdb is appended as
     * read, and errreinit is URL-encoded and added only when the launching intent carried it.
     */
    public void TaskJsonAbertura() {
        Log.d(TAG, "*********************JSON ABERTURA NOVO");

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb  from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception se) {
            Log.d(TAG, "ERRO ao buscar conexdb " + se);
        } finally {
            cursor.close();
            bancodados.close();
        }

        Log.i(TAG, "********************* fim do dbint");

        // Cleared before each attempt so TaskJsonAberturaPostExecute never sees values left from a
        // previous attempt.
        erro_conexao_abertura = "";
        ret_info_abertura = "";

        Log.i(TAG, "********************* Display display");
        // getSize reports the default display size in pixels, sent as sw and sh so the server can
        // size what it returns.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int sw = size.x;
        int sh = size.y;
        Log.i(TAG, "********************* fim do Display display");

        URL_WS = conexdb + "services/ret_abertura.php?sw=" + sw + "&sh=" + sh + "&darkmode="+darkmode+"&sis=AND&sdkversion=" + sdkVersionx +"&sdkrelease="+sdkRelease +  "&versaoapp=" + versaoatual + "&userid=" + coduser + "&codguia=" +codguia + "&conexdb=" +conexdb +"&trp=" +trp + "&pid="+pushid;
        Log.i(TAG, "********************* URL_WS " + URL_WS);

        // errreinit arrives as an intent extra when another screen restarted the app after an
        // error; only then is the encoded text forwarded.
        if (errreinit.equals("") ==  false) {
            String dadoescodificados = "";
            try {
                dadoescodificados = "&errreinit=" + URLEncoder.encode(errreinit, "utf-8");
                URL_WS = URL_WS + dadoescodificados;
                Log.d(TAG, dadoescodificados);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.d(TAG, "erro " + e.toString());
            }
        }
        Log.i(TAG, "INDO PARA TaskJsonAberturaNOVO1");
        Log.i(TAG, URL_WS);
        TaskJsonAberturaNOVO(URL_WS);
    }

    /**
     * Same request pattern as TaskJsonRegistraNovo but with 90 s timeouts; the body goes to
     * processarJsonAbertura on the worker thread, and transport failures show the restart alert
     * rather than entering the Erro_Abertura retry ladder.
     */
    private void TaskJsonAberturaNOVO(String url) {
        Log.i(TAG, url);
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            try {
                URL url1 = new URL(url);
                connection = (HttpURLConnection) url1.openConnection();
                // 90 s for both connecting and reading, so on a dead network the user may wait up
                // to that long before the alert appears.
                connection.setConnectTimeout(90000); // 90 segundos de tempo de conexão
                connection.setReadTimeout(90000);    // 90 segundos de tempo de leitura

                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    runOnUiThread(() -> MensagemAlertaVoltar("Houve um erro ao se conectar com o servidor. Vamos tentar novamente mas se o problema persistir consulte o suporte."));
                    return;
                } else {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    processarJsonAbertura(result.toString());
                }
            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                runOnUiThread(() -> MensagemAlertaVoltar("Houve um erro ao se conectar com o servidor. Vamos tentar novamente mas se o problema persistir consulte o suporte."));

            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON TaskJsonAberturaNOVO", e);
                runOnUiThread(() -> MensagemAlertaVoltar("Houve um erro ao se conectar com o servidor. Vamos tentar novamente mas se o problema persistir consulte o suporte."));

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Alert whose only button calls Sair, which finishes this activity and starts it again with
     * the original intent, so the whole startup sequence reruns with fresh counters. Every call
     * from a worker thread in this class goes through runOnUiThread, as the dialog must be shown
     * from the main thread.
     */
    public void MensagemAlertaVoltar(String msg) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        alert.setMessage(msg);
        alert.setNeutralButton("ok", (dialog, whichButton) -> Sair());
        alert.show();
    }

    /**
     * Copies every field of the 'retorno' entries into instance fields, the last entry winning,
     * and then schedules TaskJsonAberturaPostExecute on the UI thread. A missing key raises
     * JSONException and shows the restart alert; a non-numeric admin raises NumberFormatException,
     * which the general catch of TaskJsonAberturaNOVO turns into the same alert. An empty array
     * leaves every field as it was.
     */
    private void processarJsonAbertura(String json) {
        try {
            JSONObject jsonResponse = new JSONObject(json);
            JSONArray jsonArray = jsonResponse.getJSONArray("retorno");

            for (int i = 0, tamanho = jsonArray.length(); i < tamanho; i++) {
                ret_info_abertura = jsonArray.getJSONObject(i).getString("ri");
                geocaptura = jsonArray.getJSONObject(i).getString("geocaptura");
                // admin is parsed to an int because Home compares it numerically against 7.
                admin = Integer.parseInt(jsonArray.getJSONObject(i).getString("admin"));
                admin_status = jsonArray.getJSONObject(i).getString("admin_status");
                ecomuser = jsonArray.getJSONObject(i).getString("ec");
                ecomlojanome = jsonArray.getJSONObject(i).getString("ln");
                ecomlojaid = jsonArray.getJSONObject(i).getString("el");
                ecomlojacorreios = jsonArray.getJSONObject(i).getString("cr");
                ecomlojaestoque = jsonArray.getJSONObject(i).getString("et");
                gsosuserstatus = jsonArray.getJSONObject(i).getString("st");
                msg_erro_abertura = jsonArray.getJSONObject(i).getString("msg_erro");
                keymapapi = jsonArray.getJSONObject(i).getString("keymapapi");
                firebasetoken = jsonArray.getJSONObject(i).getString("firebasetoken");

                as1 = jsonArray.getJSONObject(i).getString("as1");
                as2 = jsonArray.getJSONObject(i).getString("as2");
                as3 = jsonArray.getJSONObject(i).getString("as3");
                as4 = jsonArray.getJSONObject(i).getString("as4");
                as5 = jsonArray.getJSONObject(i).getString("as5");
                as6 = jsonArray.getJSONObject(i).getString("as6");

                buscasugestao = jsonArray.getJSONObject(i).getString("bs");
                loginobrigatorio = jsonArray.getJSONObject(i).getString("loginobrigatorio");
                entidades = jsonArray.getJSONObject(i).getString("entidades");
                email = jsonArray.getJSONObject(i).getString("email");
                site = jsonArray.getJSONObject(i).getString("site");
                Log.d(TAG, "loginobrigatorio " + loginobrigatorio);
                Log.d(TAG, "entidades " + entidades);
                Log.d(TAG, "Ecomlojaid vindo do site " + ecomlojaid);
                Log.d(TAG, "Status do gsosuserid é " + gsosuserstatus);

                // For cli '7' the two search toggles are fixed to '0'; for other publishers viewbs
                // and viewbt must be present in the answer.
                if (cli.equals("7")) {
                    viewbt = "0";
                    viewbs="0";
                } else {
                    viewbs = jsonArray.getJSONObject(i).getString("viewbs");
                    viewbt = jsonArray.getJSONObject(i).getString("viewbt");
                }

                viewupdates = jsonArray.getJSONObject(i).getString("viewupdates");
                viewlojas = jsonArray.getJSONObject(i).getString("viewlojas");
                viewnovos = jsonArray.getJSONObject(i).getString("viewnovos");

            }

            runOnUiThread(this::TaskJsonAberturaPostExecute);

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            runOnUiThread(() -> MensagemAlertaVoltar("Houve um erro ao se conectar com o servidor. Vamos tentar novamente mas se o problema persistir consulte o suporte."));
        }
    }

    /**
     * Decides the outcome of an opening answer in this order: erro_conexao_abertura 'SIM' enters
     * the Erro_Abertura retry ladder; ri 'FAILURE' shows the server's msg_erro, or 'Erro Conex 2'
     * when it is empty, and gives up; status st '1' opens the blocked-access screen; anything else
     * stores the received settings and continues to Wifi.
     */
    public void TaskJsonAberturaPostExecute() {
        Log.d(TAG, "var ret_info_abertura="+ret_info_abertura);
        Log.d(TAG, "var erro_conexao_abertura="+erro_conexao_abertura);

        if (erro_conexao_abertura.equals("SIM") ) {
            if (internetconectado == "0" && isOnline()) {
                msgdialog = "Buscando dados...";
                AtualizaMensagemPd();
                Log.d(TAG, "abriu sem conexao com internet mas agora tem");
                // Setting the counter to 1 makes Erro_Abertura's increment land on 2, so the next
                // attempt is the last one on the current server before the switch to the
                // alternate.
                contador_registro_abertura = 1;
                Log.d(TAG, "coloca o registro de tentativa mais um para somar 2 e ir sempre para o primario ");
            }
            Log.d(TAG,"vai para erro_abertura");
            Erro_Abertura();
        } else {
            // FAILURE is final: there is no retry, because the server answered but refused.
            if (ret_info_abertura.equals("FAILURE")) {
                Log.d("WSX  ABERTURA5", " ERRO AO BUSCAR DADOS DO SITE.");
                if (msg_erro_abertura.equals("")) {
                    erro_desc = "Erro Conex 2";
                } else {
                    erro_desc = msg_erro_abertura;
                }
                Erro_Abertura_Desisto();
            } else {

                // st '1' marks a blocked user; nothing is stored and routing stops at the notice
                // screen.
                if (gsosuserstatus.equals("1")) {
                    StatusBloqueio();
                } else {

                    // Persists the opening answer into MiveRio: location fields in temporaria are
                    // cleared, the store-user and store-admin rows are rewritten, and the view
                    // toggles, contact and key settings and social display preferences are
                    // updated. None of these UPDATEs has a WHERE clause, so every row of those
                    // tables gets the same values.
                    try {
                        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

                        String SqlString = "UPDATE temporaria set lat='',lng=''";
                        bancodados.execSQL(SqlString);
                        Log.d(TAG, "Abertura ECOMUSER: "+SqlString);

                        SqlString = "UPDATE ecomuser set ecomuserid=?";
                        bancodados.execSQL(SqlString, new Object[]{ecomuser});
                        Log.d(TAG, "Abertura ECOMUSER: "+SqlString);

                        SqlString = "UPDATE ecomlojistaadmin set ecomlojaid=?,ecomlojanome=?, correios=?, estoque=?, naoincomodar='False'";
                        bancodados.execSQL(SqlString, new Object[]{ecomlojaid, ecomlojanome, ecomlojacorreios, ecomlojaestoque});
                        Log.d(TAG, "Abertura ECOMLOJAID: "+SqlString);

                        SqlString = "update temporaria set viewupdates=?,viewlojas=?, viewnovos=?,viewbt=?, viewbs=?";
                        bancodados.execSQL(SqlString, new Object[]{viewupdates, viewlojas, viewnovos, viewbt, viewbs});
                        Log.d (TAG, "Abertura botoes views: "+SqlString);

                        // the keys are bound so they never show up in the logged statement
                        SqlString = "UPDATE config set email=?,site=?,admin_status=?,admin='" +admin+ "',keymapapi=?,firebasetoken=?";
                        bancodados.execSQL(SqlString, new Object[]{email, site, admin_status, keymapapi, firebasetoken});
                        Log.d(TAG, "Abertura Regravando DBINT :" + SqlString);

                        SqlString = "UPDATE preferences set buscasugestao=?,as1=?,as2=?,as3=?,as4=?,as5=?,as6=?";
                        bancodados.execSQL(SqlString, new Object[]{buscasugestao, as1, as2, as3, as4, as5, as6});
                        Log.d(TAG, "Abertura Atualizando preferencias de exbicicao das sociais :" + SqlString);

                    } catch (Exception se) {
                        Log.d(TAG, "ERRO ao atualizar varias tabelas " + se);
                    } finally {
                        cursor.close();
                        bancodados.close();
                    }

                    try {
                        // admin is mirrored into login.admin of the Usuario database; the int is
                        // concatenated directly, which keeps the statement a plain number.
                        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
                        String SqlString = "UPDATE login set admin=" + admin;
                        bancodadosusuario.execSQL(SqlString);
                        Log.d(TAG, "Abertura definindo no login campo admin como :" + SqlString);
                    } catch (Exception se) {
                        Log.d(TAG, "ERRO ao buscar destaques " + se);
                    } finally {
                        bancodadosusuario.close();
                    }
                    // Only reached after the settings are stored; blocked users and failures never
                    // get to Wifi and PatroGuia.
                    Wifi();
                }
            }
        }
    }

    /**
     * Parses an opening answer into the same fields as processarJsonAbertura except geocaptura,
     * which it leaves unchanged. JSON errors are only logged, leaving earlier values in place, and
     * whenever it returns normally it answers the string 'null'; TaskJsonAberturax calls it from
     * doInBackground and then relies on the fields.
     */
    private String degenerateJSONAbertura(String json) {
        try {
            JSONObject jsonResponse = new JSONObject(json);
            JSONArray jsonArray = jsonResponse.getJSONArray("retorno");

            for (int i = 0, tamanho = jsonArray.length(); i < tamanho; i++) {
                ret_info_abertura = jsonArray.getJSONObject(i).getString("ri");

                admin = Integer.parseInt(jsonArray.getJSONObject(i).getString("admin"));
                admin_status = jsonArray.getJSONObject(i).getString("admin_status");
                ecomuser = jsonArray.getJSONObject(i).getString("ec");
                ecomlojanome = jsonArray.getJSONObject(i).getString("ln");
                ecomlojaid = jsonArray.getJSONObject(i).getString("el");
                ecomlojacorreios = jsonArray.getJSONObject(i).getString("cr");
                ecomlojaestoque = jsonArray.getJSONObject(i).getString("et");
                gsosuserstatus = jsonArray.getJSONObject(i).getString("st");
                msg_erro_abertura = jsonArray.getJSONObject(i).getString("msg_erro");
                keymapapi = jsonArray.getJSONObject(i).getString("keymapapi");
                firebasetoken = jsonArray.getJSONObject(i).getString("firebasetoken");

                as1 = jsonArray.getJSONObject(i).getString("as1");
                as2 = jsonArray.getJSONObject(i).getString("as2");
                as3 = jsonArray.getJSONObject(i).getString("as3");
                as4 = jsonArray.getJSONObject(i).getString("as4");
                as5 = jsonArray.getJSONObject(i).getString("as5");
                as6 = jsonArray.getJSONObject(i).getString("as6");

                buscasugestao = jsonArray.getJSONObject(i).getString("bs");
                loginobrigatorio = jsonArray.getJSONObject(i).getString("loginobrigatorio");
                entidades = jsonArray.getJSONObject(i).getString("entidades");
                email = jsonArray.getJSONObject(i).getString("email");
                site = jsonArray.getJSONObject(i).getString("site");
                Log.d(TAG, "loginobrigatorio " + loginobrigatorio);
                Log.d(TAG, "entidades " + entidades);
                Log.d(TAG, "Ecomlojaid vindo do site " + ecomlojaid);
                Log.d(TAG, "Status do gsosuserid é " + gsosuserstatus);

                if (cli.equals("7")) {
                    viewbt = "0";
                    viewbs="0";
                    viewupdates = jsonArray.getJSONObject(i).getString("viewupdates");
                    viewlojas = jsonArray.getJSONObject(i).getString("viewlojas");
                    viewnovos = jsonArray.getJSONObject(i).getString("viewnovos");
                } else {
                    viewbs = jsonArray.getJSONObject(i).getString("viewbs");
                    viewbt = jsonArray.getJSONObject(i).getString("viewbt");
                    viewupdates = jsonArray.getJSONObject(i).getString("viewupdates");
                    viewlojas = jsonArray.getJSONObject(i).getString("viewlojas");
                    viewnovos = jsonArray.getJSONObject(i).getString("viewnovos");
                }

            }
        } catch (JSONException e) {
            Log.d(TAG, "erro no degenerateJSONAbertura "+ e);
        }
        return "null";
    }

    /**
     * Chooses between following an app link and asking the opening service. Any link flag at '1'
     * records applinks='1' in temp_varios and goes to ApplinksRedir without contacting the opening
     * service, so admin, blocking and settings from that service are not refreshed on such
     * launches. Otherwise it records applinks='0', takes coduser from login.free1 and calls
     * TaskJsonAbertura.
     */
    public void ApplinksouAbertura() {
        Log.d(TAG, "********************* Applinksou Abertura()");
        Log.d(TAG, "Applinksou Abertura (verifica se é ecomuser e ecomlojista / OU ADMIN / ou se esta bloqueado para acesso )");

        // Only the flags set by the time this runs count; a deferred or referrer callback that
        // answers later has no effect on this launch.
        if (linkatrasado.equals("1") || linkdireto.equals("1") || linkreferrer.equals("1")) {
            Log.d(TAG, "Applinksou Abertura CANCELA IR PARA JSON ABERTURA, É APPLINK... )");

            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                bancodados.execSQL("update temp_varios set applinks='1'");
            } catch (Exception se) {Log.d(TAG, "ERRO ao buscar destaques " + se);} finally {
                bancodados.close();
            }
            Log.d(TAG, "Atribuindo 1 para o applinks em temp_varios");

            ApplinksRedir();

        } else {
            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                bancodados.execSQL("update temp_varios set applinks='0'");
            } catch (Exception se) {Log.d(TAG, "ERRO ao buscar destaques " + se); } finally {bancodados.close();}
            Log.d(TAG, "Atribuindo 0 para o applinks em temp_varios");

            boolean abrir = false;
            try {
                bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
                cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
                // coduser is taken only when exactly one login row exists; with zero or several
                // rows abrir stays false and no opening request is made.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    abrir = true;
                    coduser = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                    ret_info = "FAILURE";
                }
            } catch (Exception se) {
                Log.d(TAG, URL_WS + se.toString());
            } finally {
                cursor.close();
                bancodadosusuario.close();
            }
            if (abrir) {
                TaskJsonAbertura();
            }
        }
    }

    /**
     * Creates login_multi if needed and routes to LoginMulti when it holds at least one entry,
     * otherwise to Login. Pending link or push data is not handed to either screen.
     */
    public void LoginObrigatorio() {
        Log.d(TAG, "********************* LoginObrigatorio()");
        Log.d(TAG, "Login Obrigatório, neste caso não vai para SPLASHSCREEN, e caso tenha vindo de applink, não vai utilizar o applink caso detectado...");
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);

            bancodadosusuario.execSQL("CREATE TABLE IF NOT EXISTS login_multi (admin INTERGER, codigo TEXT, nome TEXT, entidade_id TEXT, entidade TEXT, autonum TEXT, guia TEXT, codguia TEXT)");

            cursor = bancodadosusuario.rawQuery("SELECT entidade_id FROM login_multi", null);

            if (cursor.getCount() > 0) {
                Log.d(TAG, "ja tem pelo menos um login no login_multi");
                GoLoginMulti();
            } else {
                Log.d(TAG, "Nao tem multi, vai para login direto");
                GoLogin();
            }
        } catch (Exception se) {Log.d(TAG, "ERRO ao buscar destaques " + se);} finally {
            cursor.close();
            bancodadosusuario.close();
        }
    }

    /**
     * Dismisses the progress dialog when it exists, finishes this activity and opens LoginMulti.
     */
    public void GoLoginMulti() {
        Log.d(TAG, "********************* GoLoginMulti()");

        if (dialog != null) {
            dialog.dismiss();
        }

        finish();

        Intent home = new Intent(this, LoginMulti.class);
        startActivity(home);
    }

    /**
     * Dismisses the dialog, finishes and opens Login with ACTION_MAIN; a failed start is only
     * logged, and by then this activity is already finishing.
     */
    public void GoLogin() {
        Log.d(TAG, "********************* GoLogin()");
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
        Log.d(TAG, "********************* finish()");

        try {
            Intent i = new Intent(this, Login.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception ex){
            Log.d(TAG, "Erro ir para login "+ex.toString());
        }
    }

    /**
     * Opens the store admin screen without finishing this activity; lojaid is only logged, not
     * passed to the new screen.
     */
    public void EcomAdm(String lojaid) {
        Log.d(TAG, "********************* EcomAdm()");
        if (dialog != null) {
            dialog.dismiss();
        }
        Log.d(TAG, "ECOMLOJAID " + lojaid);

        Intent i = new Intent(this, EcomAdm.class);
        i.setAction(Intent.ACTION_MAIN);
        startActivity(i);
    }

    /**
     * Shows the blocked-access notice through AvisoX, appending the suportewhatsapp string
     * resource, with '*' as the next action; this activity is not finished.
     */
    public void StatusBloqueio() {
        Log.d(TAG, "********************* StatusBloqueio()");
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            Intent intent = new Intent(this, AvisoX.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("msg", "Seu acesso está bloqueado\nSolicite ajuda ao suporte\n\n"+suportewhatsapp);
            intent.putExtra("acaoseguinte", "*");
            startActivity(intent);
        } catch (Exception se) {
            MensagemAlerta("Erro", "Erro ao abrir." + se);
        }
    }

    /**
     * Asks the install referrer service for the referrer string and, when it answers, applies
     * marketplace and /INTRO rules like those of VerificaAppLink to it. The answer arrives through
     * the listener after onCreate has moved on, so its flags only matter if ApplinksouAbertura
     * runs later. Unsupported or unavailable service is only logged.
     */
    public void VerificarInstallReferrer() {
        Log.d(TAG, "********************* VerificarInstallReferrer()");
        Log.d("WSX IR", "Iniciando VERIFICARINSTALLREFERRER (WSX IR)");
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            Log.d(TAG, "handle referrer string " + referrerUrl);
                            String appLinkData = referrerUrl;
                            Log.d(TAG, "appLinkData " + appLinkData);

                            // applinkprefix keeps the text after the last '/', e.g.
                            // 'intro?ins=AB12' for a link whose path ends that way.
                            applinkprefix = appLinkData.substring(appLinkData.lastIndexOf("/") + 1);

                            // Links of at least 47 characters under the marketplace path count as
                            // store links; andautonum first takes the 8 characters at indices 39
                            // to 46, and the pid form below replaces that value.
                            if (appLinkData.length() >= 47) {
                                if (appLinkData.contains("https://www.portal.example/marketplace/")) {
                                    applinkclasse = "LOJA";
                                    applinkmkttipo = "STANDARD";
                                    linkdireto = "1";
                                    ShareId = "Fb";
                                    andautonum = appLinkData.substring(39, 47);
                                    Log.d(TAG, "APPLINK /MARKETPLACE produtoid " + andautonum);

                                    if (appLinkData.contains("https://www.portal.example/marketplace/index.asp?pid=")) {

                                        // pid= is searched inside the prefix: for
                                        // 'index.asp?pid=42' lastIndexOf gives 10, x1 is 14 and
                                        // andautonum becomes '42'. A non-numeric or non-positive
                                        // id becomes '0', which ApplinksRedir treats as open the
                                        // market feed.
                                        int x1 = applinkprefix.lastIndexOf("pid=") + 4;
                                        Log.d(TAG, "APPLINK x1 " + x1 + " x2 " + applinkprefix.length());
                                        andautonum = applinkprefix.substring(x1);

                                        if (andautonum.length() > 0) {
                                            try {
                                                produtoid = Integer.valueOf(andautonum);
                                            } catch (NumberFormatException e) {
                                                produtoid = 0;
                                            }
                                            if (produtoid <= 0) {
                                                Log.d(TAG, "APPLINK produtoid erro nao é valido");
                                                andautonum = "0";
                                            }
                                        } else {
                                            Log.d(TAG, "APPLINK produtoid erro nao é valido2");
                                            andautonum = "0";
                                        }
                                    }
                                }
                            }

                            // /INTRO in any letter case plus ins= takes up to 8 characters after
                            // ins=: for 'intro?ins=AB12' x1 is 10 and andautonum is 'AB12'. This
                            // test runs after the marketplace one, so it wins when both match.
                            if (appLinkData.toUpperCase().contains("/INTRO") && applinkprefix.contains("ins=")) {
                                applinkclasse = "GUIA";
                                applinkmkttipo = "";
                                int x1 = applinkprefix.lastIndexOf("ins=") + 4;
                                andautonum = applinkprefix.substring(x1, Math.min(x1 + 8, applinkprefix.length()));
                                Log.d(TAG, "Facebook link appLinkData andautonum " + andautonum);
                                linkdireto = "1";
                                ShareId = "Fb";
                            }
                        } catch (RemoteException e) {
                            Log.d("WSX erro IR", e.toString());
                            e.printStackTrace();
                        }
                        break;
                    // Neither of these cases sets a flag, so the launch continues as if there were
                    // no referrer.
                    case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.d("WSX IR", "API not available on the current Play Store app");
                        break;
                    case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.d("WSX IR", "Connection could not be established");
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {}
        });
    }

    /**
     * Reads a direct app link from the launching intent's data URI on every start. Marketplace
     * links set applinkclasse 'LOJA' with the product id in andautonum; /INTRO links with ins= set
     * 'GUIA' with up to 8 characters of id. linkdireto becomes '1' on a match and '0' when there
     * is no data URI, and a URI that matches neither rule leaves the flags unchanged.
     */
    public void VerificaAppLink() {
        Log.d(TAG, "********************* VerificaAppLink()");
        Log.d(TAG, "APPLINK Iniciando VERFICAAPPLINK()");
        Log.d(TAG, "APPLINK Inicia sempre, independente de ser ou não a instalação do app.");

        // Get the App Link data
        Intent appLinkIntent = getIntent();
        Uri appLinkData = appLinkIntent.getData();

        if (appLinkData != null) {
            String dadosurl1 = appLinkData.toString();
            Log.d(TAG, "APPLINK recebido " + dadosurl1);

            // lastIndexOf answers -1 when there is no '/', and +1 then makes the prefix the whole
            // link.
            applinkprefix = dadosurl1.substring(dadosurl1.lastIndexOf("/") + 1);
            Log.d(TAG, "APPLINK pplinkprefix " + applinkprefix);

            // /MARKETPLACE
            if (dadosurl1.length() >= 47) {
                // The 47-character minimum guarantees substring(39, 47) stays inside the string.
                if (dadosurl1.contains("https://www.portal.example/marketplace/")) {
                    applinkclasse="LOJA";
                    applinkmkttipo="STANDARD";
                    linkdireto = "1";
                    ShareId = "Fb";
                    andautonum = dadosurl1.substring(39, 47);
                    Log.d(TAG, "APPLINK /MARKETPLACE produtoid " + andautonum);

                    if (dadosurl1.contains("https://www.portal.example/marketplace/index.php?pid=")) {
                        // Trace: 'index.php?pid=42' gives x1 = 14, andautonum '42' and produtoid
                        // 42; 'index.php?pid=' yields an empty id and 'index.php?pid=-3' a
                        // non-positive one, and both end as '0'.
                        int x1 = applinkprefix.lastIndexOf("pid=") + 4;
                        Log.d("WSX APPLINK", "x1 " + x1 + " x2 " + applinkprefix.length());

                        andautonum = applinkprefix.substring(x1);

                        if (andautonum.length() > 0) {
                            try {
                                produtoid = Integer.valueOf(andautonum);
                            } catch (NumberFormatException e) {
                                produtoid = 0;
                            }
                            if (produtoid <= 0) {
                                Log.d("WSX APPLINK", "produtoid erro nao é valido");
                                andautonum = "0";
                            }
                        } else {
                            Log.d("WSX APPLINK", "produtoid erro nao é valido2");
                            andautonum = "0";
                        }
                    }
                }
            }

            // /INTRO
            if (dadosurl1.toUpperCase().contains("/INTRO") && applinkprefix.contains("ins=")) {
                applinkclasse="GUIA";
                applinkmkttipo="";
                int x1 = applinkprefix.lastIndexOf("ins=") + 4;
                // Math.min keeps the end index inside the prefix when fewer than 8 characters
                // follow ins=.
                andautonum = applinkprefix.substring(x1, Math.min(x1 + 8, applinkprefix.length()));
                Log.d(TAG, "APPLINK /INTRO andautonum " + andautonum);
                linkdireto = "1";
                ShareId = "Fb";
            }
        } else {
            Log.d("WSX APPLINK", "appLinkData nulo");
            linkdireto = "0";
        }
    }

    /**
     * Asks the Facebook SDK for a deferred app link; onCreate calls this only on the first launch.
     * A non-null answer sets linkatrasado '1', which alone makes ApplinksouAbertura redirect, and
     * then classifies the target: /DELIVERY/ and /MARKET/ set class 'LOJA' with the last path
     * segment in andautonum, and /INTRO sets 'GUIA' with 8 characters after ins=. The tests look
     * at the text of the AppLinkData object, while applinkprefix comes from its target URI.
     */
    public void VerificarDeferred() {
        Log.d(TAG, "********************* VerificarDeferred()");
        Log.d("WSX DEFERRED", "Iniciando VERFICARDEFERRED WSX DEFERRED");
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                Log.d(TAG, "onDeferredAppLinkDataFetched appLinkData: " + appLinkData);
                if (appLinkData != null) {
                    String dados1 = appLinkData.toString();
                    Log.d("WSX DEFERRED", "onDeferredAppLinkDataFetched NAO É nulo: " + dados1);
                    Log.d("WSX DEFERRED", "onDeferredAppLinkDataFetched ABERTURA Direcionando para o anunciante..");

                    // Set before the parsing below, so the redirect happens even if classifying
                    // the target throws.
                    linkatrasado = "1";
                    ShareId = "Fb";
                    try {
                        Uri targetUri = appLinkData.getTargetUri();
                        Log.d("WSX DEFERRED", "fetchDeferredAppLinkData" + " URi :" + targetUri);
                        String dadosurl1 = targetUri.toString();
                        Log.d("WSX DEFERRED", "onDeferredAppLinkDataFetched NAO É nulo: " + dados1);
                        applinkprefix = dadosurl1.substring(dadosurl1.lastIndexOf("/") + 1);

                        // /DELIVERY
                        if (dados1.toUpperCase().contains("/DELIVERY/") ==  true) {
                            applinkclasse="LOJA";
                            applinkmkttipo="DELIVERY";
                            andautonum = applinkprefix;
                            Log.d("WSX DEFERRED", "Markets nome:" + andautonum);
                            linkdireto = "1";
                            ShareId = "Fb";
                        }

                        // /MARKET
                        if (dados1.toUpperCase().contains("/MARKET/") ==  true) {
                            applinkclasse="LOJA";
                            applinkmkttipo="STANDARD";
                            andautonum = applinkprefix;
                            Log.d("WSX DEFERRED", "Markets nome:" + andautonum);
                            linkdireto = "1";
                            ShareId = "Fb";
                        }

                        // /INTRO
                        if (dados1.toUpperCase().contains("/INTRO")) {
                            applinkclasse="GUIA";
                            applinkmkttipo="";
                            int x1 = applinkprefix.lastIndexOf("ins=") + 4;
                            // x1 + 8 must not exceed the prefix length, otherwise substring throws
                            // StringIndexOutOfBoundsException and the Throwable catch below logs
                            // it, keeping the fields set so far.
                            andautonum = applinkprefix.substring(x1, x1 + 8);
                            Log.d(TAG, "APPLINK /INTRO andautonum " + andautonum);
                            Log.d("WSX DEFERRED", "appLinkData andautonum " + andautonum);
                            linkdireto = "1";
                            ShareId = "Fb";
                        }

                        // The argument bundle, ref and referer data are only logged.
                        Bundle argumentBturl = appLinkData.getArgumentBundle();
                        Log.d("WSX DEFERRED", "fetchDeferredAppLinkData" + " argument bundle :" + argumentBturl);
                        String ref = appLinkData.getRef();
                        Log.d("WSX DEFERRED", "fetchDeferredAppLinkData" + " ref :" + ref);
                        Bundle refererData = appLinkData.getRefererData();
                        Log.d("WSX DEFERRED", "fetchDeferredAppLinkData" + " RefererData : " + refererData);

                    } catch (Throwable e) {
                        Log.e("s", "failed to parse", e);
                    }

                    // A second lookup through the Bolts AppLinks helper on the launching intent;
                    // its result is only logged.
                    try {
                        Log.d("WSX DEFERRED", "fetchDeferredAppLinkDataFromIntent" + " URi :" + getIntent().getData());
                        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(context, getIntent());
                        if (targetUrl != null) {
                            Log.d("WSX DEFERRED", "App Link Target URL: " + targetUrl.toString());
                        } else {
                            Log.d("WSX DEFERRED", "App Link Target URL: " + targetUrl);
                        }
                    } catch (Throwable e) {
                        Log.e("WSX DEFERRED", "failed to parse", e);
                    }
                } else {
                    linkatrasado = "0";
                    Log.d("WSX DEFERRED", "fetchDeferredAppLinkData" + " NULO");
                }
            }
        });
    }

    /**
     * Finishes and opens AvisoX with a generic error plus erro_desc, with 'Home' as the next
     * action; any exception while starting is ignored.
     */
    public void Cadastro_nok() {
        Log.d(TAG, "********************* Cadastro_nok()");
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            finish();
            Intent intent = new Intent(this, AvisoX.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("msg", "Ocorreu um erro inesperado ...\n"+erro_desc);
            intent.putExtra("acaoseguinte", "Home");
            startActivity(intent);
        } catch (Exception se) {}
    }

    /**
     * Retry ladder for the opening request, each step 3 s apart: counters 1 and 2 retry on the
     * current server, 3 switches config.conexdb to the alternate, 4 switches back to the primary,
     * and above 4 it gives up with Erro_Abertura_Desisto. The dialog tells the user which server
     * is tried and whether the device seems offline. Example: starting from 0, five calls give
     * retry, retry, alternate, primary, give up.
     */
    public void Erro_Abertura() {
        Log.d(TAG, "********************* Erro_Abertura()");
        contador_registro_abertura = contador_registro_abertura+1;
        Log.d(TAG, "tentativa contador_registro_abertura "+contador_registro_abertura);
        if (contador_registro_abertura == 1) {
            if (!isOnline()) {
                msgdialog = "Tentando conectar servidor primário. Falhou ao se conectar a internet.";
                AtualizaMensagemPd();
            } else {
                msgdialog = "Tentando conectar servidor primário.";
                AtualizaMensagemPd();
            }

            // A plain Handler on the UI thread, separate from mHandler, so PatroGuia's clearing
            // does not touch these retries.
            new Handler().postDelayed(new Runnable() { @Override public void run() { TaskJsonAbertura();  } }, 3000);
        }

        if (contador_registro_abertura == 2) {
            if (!isOnline()) {
                msgdialog = "Tentando ainda conectar servidor primário. Falhou ao se conectar a internet.";
                AtualizaMensagemPd();
            } else {
                msgdialog = "Tentando conectar servidor primário.";
                AtualizaMensagemPd();
            }

            Log.d(TAG, "tentativa contador_registro_abertura "+contador_registro_abertura);
            new Handler().postDelayed(new Runnable() { @Override public void run() { TaskJsonAbertura();  } }, 3000);
        }

        if (contador_registro_abertura == 3) {
            if (!isOnline()) {
                msgdialog = "Tentando ainda conectar servidor secundário. Falhou ao se conectar a internet.";
                AtualizaMensagemPd();
            } else {
                msgdialog = "Tentando conectar servidor secundário.";
                AtualizaMensagemPd();
            }

            Log.d(TAG, "tentativa contador_registro_abertura "+contador_registro_abertura);

            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                cursor = bancodados.rawQuery("select conexdbalt from config", null);
                cursor.moveToFirst();
                conexdbalt = cursor.getString(cursor.getColumnIndexOrThrow("conexdbalt"));
                bancodados.execSQL("UPDATE config set conexdb='"+conexdbalt+"'");
            } catch (Exception se) {
                Log.d(TAG, "ERRO ao buscar destaques " + se);
            } finally {
                cursor.close();
                bancodados.close();
            }
            Log.d(TAG, "troca para conex alternativo:" + conexdbalt);
            // TaskJsonAbertura re-reads config.conexdb, so the switch written just above takes
            // effect on this retry.
            new Handler().postDelayed(new Runnable() { @Override public void run() { TaskJsonAbertura();  } }, 3000);
        }

        if (contador_registro_abertura == 4) {

            if (!isOnline()) {
                msgdialog = "Tentando conectar servidor primário novamente, secundário falhou. Falhou ao se conectar a internet.";
                AtualizaMensagemPd();
            } else {
                msgdialog = "Tentando conectar servidor primário novamente, secundário falhou.";
                AtualizaMensagemPd();
            }

            Log.d(TAG, "tentativa contador_registro_abertura "+contador_registro_abertura);

            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                cursor = bancodados.rawQuery("select conexdbprimario from config", null);
                cursor.moveToFirst();
                conexdbprimario = cursor.getString(cursor.getColumnIndexOrThrow("conexdbprimario"));
                bancodados.execSQL("UPDATE config set conexdb='"+conexdbprimario+"'");
            } catch (Exception se) {
                Log.d(TAG, "ERRO ao buscar destaques " + se);

            } finally {
                cursor.close();
                bancodados.close();
            }

            Log.d(TAG, "2 erro no registro, voltando para primario e tentando de novo o registro.:"+conexdbprimario);
            new Handler().postDelayed(new Runnable() { @Override public void run() { TaskJsonAbertura();  } }, 3000);
        }

        // Five calls mean two tries on the current server, one on the alternate and one back on
        // the primary have all failed.
        if (contador_registro_abertura > 4) {
            Erro_Abertura_Desisto();
        }


    }

    /**
     * Records in Usuario config.free1 whether Wi-Fi is connected ('2') or not ('1'), then
     * continues with PatroGuia. getNetworkInfo(TYPE_WIFI) can answer null on devices without
     * Wi-Fi; the resulting NullPointerException is caught and logged, and PatroGuia still runs.
     */
    public void Wifi() {
        Log.d(TAG, "*********************Detecta uso do Wifi()");
        Log.d(TAG, "DETECTAWIFI");
        NetworkInfo networkInfo = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            // The UPDATE has no WHERE clause and so writes free1 on the single seeded config row.
            if (networkInfo.isConnected() == true) {
                String SqlString = "UPDATE config set free1='2'";
                bancodadosusuario.execSQL(SqlString);
                Log.d(TAG, "Wifi conectado" + cli);
            } else {
                String SqlString = "UPDATE config set free1='1'";
                bancodadosusuario.execSQL(SqlString);
                Log.d(TAG, "Wifi NÃO conectado " + cli);
            }
        } catch (Exception se) {
            Log.d(TAG, "ERRO UPDATE config " + se);
        } finally {
            bancodadosusuario.close();
        }
        Log.d(TAG, "Wifi cliente " + cli);
        Log.d(TAG, "Wifi filtro " + filtro);
        PatroGuia();
    }

    /**
     * Dismisses the dialog, finishes and opens the Entidades screen; a failed start shows an
     * alert.
     */
    public void Entidades() {
        Log.d(TAG, "********************* Entidades()");

        if (dialog != null) {
            dialog.dismiss();
        }

        try {
            finish();
            Intent intent = new Intent(this, Entidades.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception se) {
            MensagemAlerta("Oops", "Não foi possível abrir Entidades");
        }
    }

    /**
     * Finishes and shows AvisoX with 'Home' as next action; the message asks the user to check the
     * connection when onCreate saw no network, and otherwise shows erro_desc.
     */
    public void Erro_Registro() {
        Log.d(TAG, "********************* Erro_Registro()");

        if (dialog != null) {
            dialog.dismiss();
        }

        try {
            finish();
            Intent intent = new Intent(this, AvisoX.class);
            intent.setAction(Intent.ACTION_MAIN);
            if (internetconectado.equals("0")) {
                intent.putExtra("msg", "Ocorreu um erro iniciar seu aplicativo. Verifique se você tem conexão com a Internet.");
            } else {
                intent.putExtra("msg", "Ocorreu um erro inesperado ...\n" + erro_desc);
            }
            intent.putExtra("acaoseguinte", "Home");
            startActivity(intent);
        } catch (Exception se) {
        }
    }

    /**
     * Final registration failure after three attempts; like Erro_Registro, the wording depends on
     * internetconectado.
     */
    public void Erro_Registro_Desisto() {
        Log.d(TAG, "********************* Erro_Registro_Desisto()");

        if (dialog != null) {
            dialog.dismiss();
        }

        try {
            finish();
            Intent intent = new Intent(this, AvisoX.class);
            intent.setAction(Intent.ACTION_MAIN);
            if (internetconectado.equals("0")) {
                intent.putExtra("msg", "Ocorreu um erro iniciar seu aplicativo. Verifique se você tem conexão com a Internet.");
            } else {
                intent.putExtra("msg", "Ocorreu um erro ao realizar o registro do seu aplicativo com nossos servidores. Tenta mais tarde por favor, ou informe o nosso suporte");
            }
            intent.putExtra("acaoseguinte", "Home");
            startActivity(intent);
        } catch (Exception se) {
        }
    }

    /**
     * Final opening failure; erro_desc is the server's msg_erro, 'Erro Conex 2', or what an
     * earlier step set.
     */
    public void Erro_Abertura_Desisto() {
        Log.d(TAG, "********************* Erro_Abertura_Desisto()");

        if (dialog != null) {
            dialog.dismiss();
        }

        try {
            finish();
            Intent intent = new Intent(this, AvisoX.class);
            intent.setAction(Intent.ACTION_MAIN);
            if (internetconectado.equals("0")) {
                intent.putExtra("msg", "Ocorreu um erro iniciar seu aplicativo. "+erro_desc+" Verifique se você tem conexão com a Internet.");
            } else {
                intent.putExtra("msg", "Ocorreu um erro iniciar seu aplicativo. Tenta mais tarde por favor, ou informe o nosso suporte " +erro_desc);
            }
            intent.putExtra("acaoseguinte", "Home");
            startActivity(intent);
        } catch (Exception se) {
        }
    }

    /**
     * Called by copyDataBase, CriaBancoUsuario, CriaBancoSoBanco and VerificaBanco: appends a
     * reinstall hint to the technical text and finishes into AvisoX. The caller's remaining
     * statements still run afterwards, on a finishing activity.
     */
    public void ErroDbInt(String str) {
        Log.d(TAG, "********************* ErroDbInt()");

        str = str + " Ocorreu um erro ao iniciar o banco de dados interno. Instale o app novamente ou comunique o nosso suporte.";

        if (dialog != null) {
            dialog.dismiss();
        }

        try {
            finish();
            Intent intent = new Intent(this, AvisoX.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("msg", str);
            intent.putExtra("acaoseguinte", "Home");
            startActivity(intent);
        } catch (Exception se) { }
    }

    /**
     * True only when there is an active network that reports itself connected; any exception
     * counts as offline. It says nothing about whether the server itself can be reached.
     */
    public Boolean isOnline() {
        Log.d(TAG, "********************* isOnline()");
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "********************* funcao isOnline()"+e.toString());
            return false;
        }
    }

    /**
     * Shows msgdialog in one ProgressDialog created on first use, which neither back nor an
     * outside touch can cancel; later calls only replace the text, and most navigation methods
     * dismiss it before leaving.
     */
    public void AtualizaMensagemPd() {
        Log.d(TAG, "********************* AtualizaMensagemPd()");
        if(dialog != null){
            dialog.setMessage(msgdialog);
        } else {
            dialog = new ProgressDialog(Abertura.this, R.style.SOSStyledAlertDialog);
            dialog.setMessage(msgdialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Downloads and decodes a drawable synchronously, so it blocks and belongs off the main
     * thread, as in loadImageTask's doInBackground. Any failure, from a malformed URL to an
     * undecodable body, yields null.
     */
    public static Drawable LoadImageFromWeb(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the logo on a background thread and shows it in imgLogo; imgLogo must have been looked
     * up before execute, since onPostExecute uses it directly.
     */
    public class loadImageTask extends AsyncTask<String, Void, Void> {
        Drawable imgLoad;

        @Override
        protected Void doInBackground(String... WEB_URL) {
            Log.i(TAG, "********************* loadImageTask doInBackground()");
            imgLoad = LoadImageFromWeb(WEB_URL[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            imgLogo.setImageDrawable(imgLoad);
            // The layout size is forced to 800 pixels wide and 700 high regardless of the image's
            // own size; requestLayout applies it.
            imgLogo.getLayoutParams().height = 700;
            imgLogo.getLayoutParams().width = 800;
            imgLogo.requestLayout();
        }
    }

    /**
     * Same pattern for the bottom image; onPostExecute also makes both images visible, so imgLogo
     * and imgBottom must both be set before execute.
     */
    public class loadImageTaskBottom extends AsyncTask<String, Void, Void> {
        Drawable imgLoadBottom;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... WEB_URL_BOTTOM) {
            Log.i(TAG, "********************* loadImageTaskBottom doInBackground()");
            imgLoadBottom = LoadImageFromWeb(WEB_URL_BOTTOM[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            imgLogo.setVisibility(View.VISIBLE);
            imgBottom.setVisibility(View.VISIBLE);
            imgBottom.setImageDrawable(imgLoadBottom);
            imgBottom.requestLayout();
        }
    }

    /**
     * Loads a bitmap with Glide on a new thread, blocking on submit().get(), and posts
     * setImageBitmap to the main looper because views can only be changed there. Errors are only
     * printed.
     */
    public static void loadImageOnNewThread(ImageView view, String uri) {
        new Thread(() -> {
            try {
                final Bitmap bitmap = Glide.with(view.getContext())
                        .asBitmap()
                        .load(uri)
                        .submit()
                        .get();
                // Glide's submit().get() must not run on the main thread, which is why the fetch
                // and the view update happen on different threads.
                new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * First-install splash: shows the guide's animated image 'introed' + codguia from a fixed
     * server address, since there is no config row yet, skipping Glide's memory cache, and plays
     * the scale animation.
     */
    public void SplashScreenPrimeiraVez() {
        Log.d(TAG, "********************* SplashScreenPrimeiraVez()");
        Log.d(TAG, "SplashScreenPrimeiraVez");

        imgLogo = (ImageView) findViewById(R.id.AnimationImageView);
        imgLogo.setVisibility(View.VISIBLE);
        imgBottom = (ImageView) findViewById(R.id.ImageBottom);

        imagem = "introed" + codguia;
        // Only the in-memory conexdb is set here; VerificaUserIdRegistro later replaces it with
        // config.conexdb from the copied database.
        conexdb = "https://www.portal.example/";
        Log.d(TAG, "url splashscreen placeholder:" + imagem);

        imagemsuperior = conexdb + "imagens/splashscreen/gif/" + imagem + ".gif";
        Log.d(TAG, "url splashscreen url:" + imagemsuperior);

        Glide.with(this).load(imagemsuperior).skipMemoryCache(true).into(imgLogo);

        // After a 500 ms delay both axes grow to 1.2 over 1 s and, with one reverse repeat, return
        // to 1.0 over another second, so the animation ends about 2.5 s after it starts.
        ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(imgLogo, "scaleX", 1.2f);
        scaleXAnimation.setDuration(1000);
        scaleXAnimation.setRepeatCount(1);
        scaleXAnimation.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(imgLogo, "scaleY", 1.2f);
        scaleYAnimation.setDuration(1000);
        scaleYAnimation.setRepeatCount(1);
        scaleYAnimation.setRepeatMode(ObjectAnimator.REVERSE);

        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleXAnimation, scaleYAnimation);
        scaleSet.setStartDelay(500);
        scaleSet.start();
    }

    /**
     * Returning-user splash: reads publisher and guide from Usuario config, picks the image and
     * placeholder, animates the logo like SplashScreenPrimeiraVez and, 3 s later, continues with
     * ApplinksouAbertura through mHandler. For cli '7' the image depends on the login's entity id.
     */
    public void SplashScreen() {
        Log.d(TAG, "********************* SplashScreenGlide()");

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                guia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            } else {
                // Without exactly one config row cli becomes '0', which takes the non-'7' image
                // branch and leaves guia unset.
                cli = "0";
            }
        } catch (Exception se) {
            Log.d(TAG, "ERRO ao buscar destaques " + se);
        } finally {
            cursor.close();
            bancodadosusuario.close();
        }

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb,versaoapp from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            bancodados.close();
        } catch (Exception se) {
            Log.d(TAG, "ERRO ao buscar conexdb " + se);
        } finally {
            cursor.close();
            bancodados.close();
        }

        // Only publisher '7' has per-entity splash images, so only then is login.entidade_id read
        // into filtro.
        if (cli.equals("7") ==  true) {
            try {
                bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
                cursor = bancodadosusuario.rawQuery("SELECT entidade_id FROM login", null);
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    filtro = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
                    if (filtro == null) {
                        filtro = "";
                    } else if (filtro.length() == 0) {
                        filtro = "";
                    }
                } else {
                    filtro = "";
                }

                // Example: cli '7' with entity '12' gives 'intro_7_12'; with no entity it falls
                // back to 'introed' + guia.
                if (filtro.equals("")) {
                    imagem = "introed" + guia;
                } else {
                    imagem = "intro_" + cli + "_" + filtro;
                }

            } catch (Exception se) {
                Log.d(TAG, "ERRO ao buscar conexdb " + se);
            } finally {
                cursor.close();
                bancodadosusuario.close();
            }
        } else {
            imagem = "introed" + guia;
        }

        String placeholder;
        if (cli.equals("7")) {
            Log.d(TAG, "1url splashscreen placeholder:introed56");
            if (filtro.equals("")) {
                imagemsuperior = conexdb + "imagens/splashscreen/gif/" + imagem + ".gif";
                Log.d(TAG, "2url splashscreen url:" + imagemsuperior);
            } else {
                // Entities 2, 12, 15 and 16 use an animated gif; any other entity gets a static
                // png from the parent splash folder.
                if (filtro.equals("2") || filtro.equals("12") || filtro.equals("15") || filtro.equals("16")) {
                    imagemsuperior = conexdb + "imagens/splashscreen/gif/" + imagem + ".gif";
                    Log.d(TAG, "3url splashscreen url:" + imagemsuperior);
                } else {
                    imagemsuperior = conexdb + "imagens/splashscreen/" + imagem + ".png";
                    Log.d(TAG, "4url splashscreen url:" + imagemsuperior);
                    Log.d(TAG, "4url filtro:" + filtro);
                }
            }
            // For cli '7' the bundled placeholder is 'introed56' whatever the entity.
            placeholder = "introed56";
        } else {
            placeholder = imagem;
            Log.d(TAG, "5url splashscreen placeholder:" + placeholder);
            imagemsuperior = conexdb + "imagens/splashscreen/gif/" + imagem + ".gif";
            Log.d(TAG, "6url splashscreen url:" + imagemsuperior);
        }

        Log.d(TAG, "6url imagemsuperiorplaceholder: " + placeholder);

        imgLogo = (ImageView) findViewById(R.id.AnimationImageView);
        imgLogo.setVisibility(View.VISIBLE);

        // The placeholder is looked up by name among the app's drawables; getIdentifier answers 0
        // when no drawable has that name.
        Glide.with(this).load(imagemsuperior).placeholder(getApplicationContext().getResources().getIdentifier(placeholder, "drawable", getApplicationContext().getPackageName())).into(imgLogo);

        ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(imgLogo, "scaleX", 1.2f);
        scaleXAnimation.setDuration(1000);
        scaleXAnimation.setRepeatCount(1);
        scaleXAnimation.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(imgLogo, "scaleY", 1.2f);
        scaleYAnimation.setDuration(1000);
        scaleYAnimation.setRepeatCount(1);
        scaleYAnimation.setRepeatMode(ObjectAnimator.REVERSE);

        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleXAnimation, scaleYAnimation);
        scaleSet.setStartDelay(500);
        scaleSet.start();

        imgBottom = (ImageView) findViewById(R.id.ImageBottom);

        if (cli.equals("7")) {
            imagembottom = conexdb +"imagens/splashscreen/base-2020.png";
        } else {
            imagembottom = conexdb +"imagens/splashscreen/base-2020.png";
        }
        Log.d(TAG, "loadImageOnNewThread splashscreen: " + imagembottom);
        // ApplinksouAbertura runs 3 s later, after the 2.5 s scale animation has finished.
        mHandler.postDelayed( () -> ApplinksouAbertura() , 3000);
    }

    /**
     * Final router once the opening data is stored. It clears mHandler, then, for cli '7', opens
     * the Aviso notice when the login has no name or the table does not hold exactly one row. It
     * then reads bairro from Usuario config: '..' means no address yet and leads to login, Home or
     * location capture; any other non-empty value means an address exists and leads to Entidades,
     * login or Home; an empty bairro leaves the activity where it is.
     */
    public void PatroGuia() {
        Log.d(TAG, "********************* PatroGuia()");
        Log.d(TAG, "PATROGUIA");
        // Drops every pending callback on mHandler, including the delayed ApplinksouAbertura and
        // VerificaUserIdRegistro, so a queued step cannot restart the flow once routing begins.
        mHandler.removeCallbacksAndMessages(null);

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            if (cli.equals("7") == true) {
                cursor = bancodadosusuario.rawQuery("SELECT nome,codigo FROM login", null);
                // Aviso starts another activity without finishing this one, so routing below
                // continues.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    String nomeuser = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                    if (nomeuser == null || nomeuser.length() == 0) {
                        Log.d(TAG, "nomeuser mull");
                        Aviso();
                    }
                } else {
                    Aviso();
                }
            }
        } catch (Exception se) {
            Log.d(TAG, "ERRO ao buscar nomeuser " + se);
        } finally {
            cursor.close();
            bancodadosusuario.close();
        }

        String bairro_usu = "";

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT bairro FROM config", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                bairro_usu = cursor.getString(cursor.getColumnIndexOrThrow("bairro"));
            } else {
                bairro_usu = "";
            }
        } catch (Exception se) {
            Log.d(TAG, "ERRO ao buscar nomeuser " + se);
        } finally {
            cursor.close();
            bancodadosusuario.close();
        }

        // Examples: bairro '..' with cli '2' goes to GeoCaptura on the first install and to
        // Confirmar_Geocaptura later; bairro '..' with cli '7', filtro '5' and a 14-character
        // codigo goes to GeoCaptura, with a shorter codigo to Home; any other bairro with
        // entidades '1' goes to Entidades for every publisher.
        if (!bairro_usu.equals("")) {
            if (bairro_usu.equals("..")) {
                Log.d(TAG, "Ainda não tem endereço");
                if (cli.equals("7")) {
                    Log.d(TAG, "CLI 7");
                    if (filtro.equals("")) {
                        Log.d(TAG, "CLI 7, vai para Login Obrigatorio");
                        LoginObrigatorio();
                    } else {
                        // A codigo under 12 characters is treated as an advertiser and goes Home;
                        // 12 or more is treated as a member, who gets location capture.
                        if (codigo.length() < 12) {
                            Log.d(TAG, "CLI 7 É ANUNCIANTE VAI PARA HOME");
                            Home();
                        } else {
                            Log.d(TAG, "CLI 7 É ASSOCIADO VAI PARA GEOCAPTURA");
                            GeoCaptura();
                        }
                    }
                } else {
                    Log.d(TAG, "NÃO É CLENTE 7 VAI PARA GEOCAPTURA");
                    // On the first install the user is taken straight to capture; later launches
                    // ask first through Confirmar_Geocaptura.
                    if (instalacao.equals("1")) {
                        Log.d(TAG, "vai para geocaptura instalacao: " + instalacao);
                        GeoCaptura();
                    } else {
                        Log.d(TAG, "vai para confirmar geocaptura: " + instalacao);
                        Confirmar_Geocaptura();
                    }
                }
            }

            // This test excludes '..', so at most one of the two branches runs for a given bairro.
            if (!bairro_usu.equals("..")) {
                Log.d(TAG, "Já tem endereço");

                // entidades comes from the opening answer; its default '0' applies when the answer
                // lacked it only if parsing had failed before reaching that key.
                if (entidades.equals("1")) {
                    Log.d(TAG, "Já tem endereço, entidades é 1 , vai para Entidades");
                    Entidades();
                } else {
                    if (cli.equals("7")) {
                        if (filtro.equals("")) {
                            Log.d(TAG, "CLI 7 sem filtro, vai para Login Obrigatorio");
                            LoginObrigatorio();
                        } else {
                            Home();
                        }
                    } else {
                        Log.d(TAG, "Já tem endereço, entidades é 0, VAI PARA MENU HOME");
                        Home();
                    }
                }
            }
        }
    }

    /**
     * Asks before capturing location on returning launches. geocaptura '0' from the server skips
     * straight to Home; preferences.local '1' shows a three-choice dialog (capture, not now, never
     * ask again), and any other value, such as the '0' stored by LocalNaoPerguntarMais or an empty
     * value after a read error, goes Home.
     */
    public void Confirmar_Geocaptura() {
        if (geocaptura.equals("0")) {
            Home();
        } else {
            String local = "";
            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                cursor = bancodados.rawQuery("select local from preferences", null);
                cursor.moveToFirst();
                local = cursor.getString(cursor.getColumnIndexOrThrow("local"));
            } catch (Exception se) {
                Log.d(TAG, "ERRO Confirmar_Geocaptura local " + se);
            } finally {
                cursor.close();
                bancodados.close();
            }
            Log.d(TAG, "LOCAL=" + local+" (DB INT) 1:default 0:não perguntar novamente");
            // local is the stored string; '1' is the default that allows the question.
            if (local.equals("1")) {
                Log.d(TAG, "********************* Confirmar Geocaptura");
                final AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
                alert.setTitle("Local");
                alert.setMessage("Usamos sua localização para informar os locais mais próximos de você, podemos realizar a sua localização ?");
                alert.setIcon(R.drawable.geocapturaok);
                alert.setPositiveButton("SIM", (dialog, whichButton) -> GeoCaptura());
                alert.setNegativeButton("AGORA NÃO", (dialog, whichButton) -> Home());
                alert.setNeutralButton("NÃO PERGUNTAR NOVAMENTE", (dialog, whichButton) -> LocalNaoPerguntarMais());
                alert.show();
            } else {
                Home();
            }
        }
    }

    /**
     * Opens the location capture screen when the server allows it (geocaptura not '0') and
     * preferences.local is '1'; otherwise it continues Home.
     */
    public void GeoCaptura() {
        Log.d(TAG, "GeoCaptura()");
        if (geocaptura.equals("0")) {
            Home();
        } else {
            String local = "";
            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                cursor = bancodados.rawQuery("select local from preferences", null);
                cursor.moveToFirst();
                local = cursor.getString(cursor.getColumnIndexOrThrow("local"));
            } catch (Exception se) {
                Log.d(TAG, "ERRO Confirmar_Geocaptura local " + se);
            } finally {
                cursor.close();
                bancodados.close();
            }
            Log.d(TAG, "LOCAL=" + local+" (DB INT) 1:default 0:não perguntar novamente");
            if (local.equals("1")) {
                finish();
                try {
                    Intent home = new Intent(this, GeoCaptura.class);
                    home.setAction(Intent.ACTION_MAIN);
                    // The capture screen receives contador 0, origem 'Inicio' and userid '0';
                    // finish() above runs first so this activity is not kept behind it.
                    home.putExtra("contador", 0);
                    home.putExtra("origem", "Inicio");
                    home.putExtra("userid","0");
                    startActivity(home);
                } catch (Exception se) {
                    MensagemAlerta("Erro", "Não foi possível ir para outra activity" + se);
                }
            } else {
                Log.d(TAG, "LOCAL="+local+" (Pediu para nao perguntar novamente, então vai para Home.Geocaptura cancelado.");
                Home();
            }
        }
    }

    /**
     * Stores local=0 so later launches skip the location question, then continues Home.
     */
    public void LocalNaoPerguntarMais() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            String SqlString = "UPDATE preferences set local=0";
            bancodados.execSQL(SqlString);
            Log.d(TAG, "LOCAL não autorizado, não perguntar mais.");
        } catch (Exception se) {
            Log.d(TAG, "ERRO  LocalNaoPerguntarMais " + se);
        } finally {
            bancodados.close();
        }
        Home();
    }

    /**
     * Push launches take precedence and go to PushNotifications with ShareId 'PN'. For admin
     * levels above 7 the admin lookup tables are refreshed first when the database was just
     * replaced or adm_atividades is empty; everyone else goes straight to GoHome. Example: admin 8
     * after an upgrade copy calls TaskJsonTabInt, while admin 3 never does.
     */
    public void Home() {
        Log.d(TAG, "func Home");

        if (!pushtype.equals("")) {
            ShareId = "PN";
            Log.d(TAG, "vai para pushnotifications");
            PushNotifications();
        } else {
            if (admin > 7) {
                Log.d(TAG, "admin:" + admin);
                // databaseatualizado is '1' only when copyDataBase ran during this launch, since
                // the fresh copy's admin tables have to be filled from the server.
                if (databaseatualizado.equals("1")) {
                    Log.d(TAG, "precisa recarregar as tabelas internas");
                    TaskJsonTabInt();
                } else {
                    Log.d(TAG, "Não houve atualização do db interno agora ao abrir, mas vai verificar se tabela atividades está com dados");
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    String SQL = "SELECT atividade FROM adm_atividades";
                    cursor = bancodados.rawQuery(SQL, null);
                    if (cursor.moveToFirst()) {
                        Log.d(TAG, "Não precisa atualizar db int");
                        GoHome();
                    } else {
                        Log.d(TAG, "TABELA DE ATIVIDADES ESTÁ VAZIA, precisa atualizar db int");
                        TaskJsonTabInt();
                    }

                }
            } else {
                GoHome();
            }
        }
    }

    /**
     * Finishes this activity and opens the main Home screen.
     */
    public void GoHome() {
        finish();

        Intent home = new Intent(this, Home.class);
        home.setAction(Intent.ACTION_MAIN);
        startActivity(home);
    }

    /**
     * Routes a push launch by its type extra; every case calls finish() first, and unknown types
     * open Home. cadastro carries the target: a listing id prefixed with '09' for 'anuncio',
     * 'id-order' for 'materia', a product number for 'produto', a URL for 'website' (also used as
     * title) and a message id for 'notificacao'.
     */
    public void PushNotifications() {
        switch (pushtype) {
            case "home":
                try {
                    finish();
                    Intent intent = new Intent(this, Home.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    startActivity(intent);
                } catch (Exception se) {
                    Log.d(TAG, "erro " + se.toString());
                }
                break;
            case "anuncio":
                try {
                    finish();
                    Intent intent = new Intent(this, CadastroDetalhe2.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    // The '09' prefix builds the same cadastro_nome form that ApplinksRedir uses
                    // for guide links.
                    intent.putExtra("cadastro_nome","09"+pushcadastro);
                    intent.putExtra("origem", "PushNotifications");
                    intent.putExtra("pushid", pushid);
                    intent.putExtra("clickorigem","PushNotifications");
                    intent.putExtra("shareid",ShareId);
                    startActivity(intent);
                } catch (Exception cActivity) {
                    Log.d(TAG, "appLinkData Cadastro_Detalhe2_Direto erro "+cActivity);
                }
                break;
            case "homean":
                try {
                    finish();
                    Intent intent = new Intent(this, Home_Anunciante.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    startActivity(intent);
                } catch (Exception cActivity) {
                    Log.d(TAG, "appLinkData Cadastro_Detalhe2_Direto erro "+cActivity);
                }
                break;
            case "materia":

                // split on '-' must give at least two parts: '123-4' gives andautonum '123' and
                // ordem 4, and the second part must parse as an int.
                String[] parts = pushcadastro.split("-");
                String id = parts[0];
                String ordem = parts[1];
                Log.d(TAG, "PushNotifications andautonum " + id);
                Log.d(TAG, "PushNotifications ordem " + ordem);

                try {
                    finish();
                    Intent intent = new Intent(this, MaisMaterias.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra("userid",userid);
                    intent.putExtra("andautonum", id);
                    intent.putExtra("cli",cli);
                    intent.putExtra("ordem", Integer.parseInt(ordem));
                    intent.putExtra("origem", "PushNotifications");
                    intent.putExtra("shareid",ShareId);
                    intent.putExtra("pushid", pushid);
                    startActivity(intent);
                } catch (Exception se) {
                    Log.d(TAG, "appLinkData MaisMaterias erro " + se);
                }
                break;

            case "produto":
                try {
                    finish();
                    Intent intent = new Intent(this, EcomProduto.class);
                    intent.putExtra("item", 0);
                    intent.putExtra("lojaid", 0);
                    // Integer.valueOf throws for a non-numeric cadastro, and the catch only logs
                    // it.
                    intent.putExtra("produtoid", Integer.valueOf(pushcadastro));
                    intent.putExtra("origem", "PushNotifications");
                    intent.putExtra("pushid", pushid);
                    startActivity(intent);
                } catch (Exception se) {
                    Log.d(TAG, "appLinkData Cadastro_Detalhe2_Direto erro " + se);
                }
                break;

            case "website":
                try {
                    finish();
                    Intent intent = new Intent(this, Webview.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra("url",pushcadastro);
                    intent.putExtra("titleurl",pushcadastro);
                    startActivity(intent);
                } catch (Exception se){
                    Log.d(TAG, "appLinkData webpage "+ se.toString());
                }
                break;
            case "notificacao":
                String idmsg = pushcadastro;
                Log.d(TAG, "msg:" + idmsg);
                try {
                    finish();
                    Intent intent = new Intent(this, MensagensEditar.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra("idmsg", idmsg);
                    intent.putExtra("indexlista", -1);
                    intent.putExtra("origem", "PushNotifications");
                    intent.putExtra("pushid", pushid);
                    startActivity(intent);
                } catch (Exception se) {
                    Log.d(TAG, "Notificacao erro " + se.toString());
                }
                break;
            default:
                try {
                    finish();
                    Intent intent = new Intent(this, Home.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    startActivity(intent);
                } catch (Exception cActivity) {
                    Log.d(TAG, "appLinkData Cadastro_Detalhe2_Direto erro "+cActivity);
                }
        }
    }

    /**
     * Opens the link target. 'LOJA' with andautonum '0' opens the market feed with the standard
     * class and the featured-products start; any other id opens the product check screen with it
     * as produtoid. Every other class, 'GUIA' or empty, opens the listing detail with '09' +
     * andautonum and ShareId.
     */
    public void ApplinksRedir() {
        Log.d(TAG, "********************* ApplinksRedir()");

        if (applinkclasse.equals("LOJA")) {
            try {
                Log.d(TAG, "produtoid vindo do controle acima:" + andautonum);
                // '0' is the value the link parsers store for a missing or invalid product id.
                if (andautonum.equals("0") ==  true) {
                    finish();
                    try {
                        Intent intent = new Intent(this, EcomMarketFeed.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.putExtra("classe", "STANDARD");
                        intent.putExtra("start", "PROD_DSTKS");
                        intent.putExtra("filtro", "");
                        startActivity(intent);
                    } catch (Exception se) {
                        MensagemAlerta("Erro", "Erro ao abrir." + se);
                    }

                } else {
                    finish();
                    Intent intent = new Intent(this, EcomProdutoCheck.class);
                    intent.putExtra("item", 0);
                    intent.putExtra("lojaid", 0);
                    intent.putExtra("produtoid", Integer.valueOf(andautonum));
                    intent.putExtra("origem", "AppLinks");
                    startActivity(intent);
                }
            } catch (Exception se) {
                Log.d(TAG, "appLinkData Market erro "+se.toString());
            }
        } else {
            // A deferred link that matched none of the path rules leaves applinkclasse empty and
            // lands here as well.
            try {
                finish();
                Intent intent = new Intent(this, CadastroDetalhe2.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("cadastro_nome","09"+andautonum);
                intent.putExtra("origem","AppLinks");
                intent.putExtra("clickorigem","AppLinks");
                intent.putExtra("shareid",ShareId);
                startActivity(intent);
            } catch (Exception cActivity) {
                Log.d(TAG, "appLinkData Cadastro_Detalhe2_Direto erro "+ cActivity.toString());
            }
        }
    }

    /**
     * Opens the Aviso notice without finishing this activity, so the caller keeps routing; its
     * next action is 'Home'.
     */
    public void Aviso() {
        Log.d(TAG, "********************* Aviso()");
        try {
            String str = "Não foi possível acessar este cadastro no momento.";
            Intent intent = new Intent(this, Aviso.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("msg", str);
            intent.putExtra("acaoseguinte", "Home");
            startActivity(intent);
        } catch (Exception se) {
            MensagemAlerta("Erro", "Erro ao abrir." + se);
        }
    }

    /**
     * Shows a centred long toast saying the server could not be reached.
     */
    public void ErroAoConectar() {
        String addnome_str = "Erro ao conectar o servidor...";
        Context context = getApplicationContext();
        Toast toast = Toast.makeText(context, addnome_str, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shows a long toast, then requests the admin lookup tables for userid, cli and codguia from
     * the server held in the conexdb field, which is not re-read from config here.
     */
    public void TaskJsonTabInt() {
        String addnome_str = "O aplicativo já vai iniciar...";
        Context context = getApplicationContext();
        Toast toast = Toast.makeText(context, addnome_str, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The parameters are appended as they are, without URL encoding.
        URL_WS = conexdb + "services/adm/adm_db_int_atualizar2.php?userid=" + userid;
        URL_WS = URL_WS + "&cli=" + cli;
        URL_WS = URL_WS + "&codguia=" + codguia;
        Log.d("WSX Json", URL_WS);
        TaskJsonTabIntNovo(URL_WS);
    }

    /**
     * Same request pattern as registration: a worker thread, 30 s timeouts, and the restart alert
     * on any transport error.
     */
    private void TaskJsonTabIntNovo(String url) {
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            try {
                URL url1 = new URL(url);
                connection = (HttpURLConnection) url1.openConnection();
                connection.setConnectTimeout(30000); // 30 segundos de tempo de conexão
                connection.setReadTimeout(30000);    // 30 segundos de tempo de leitura

                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    runOnUiThread(() -> MensagemAlertaVoltar("Houve um erro ao se conectar com o servidor. Vamos tentar novamente mas se o problema persistir consulte o suporte."));
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                processarJsonTabInt(result.toString());

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                runOnUiThread(() -> MensagemAlertaVoltar("Houve um erro ao se conectar com o servidor. Vamos tentar novamente mas se o problema persistir consulte o suporte."));

            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON TaskJsonTabIntNovo", e);
                runOnUiThread(() -> MensagemAlertaVoltar("Houve um erro ao se conectar com o servidor. Vamos tentar novamente mas se o problema persistir consulte o suporte."));

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Reads ri from the first entry, so an empty array throws JSONException and shows the restart
     * alert. On SUCCESS the five *_temp tables are emptied and each entry's non-empty figuracao,
     * produto, edicao, cidade and atividade (with id) values are inserted, so one entry can feed
     * several tables. The live tables are only touched in TaskJsonTabIntPostExecute, so a parse
     * error midway leaves them as they were.
     */
    private void processarJsonTabInt(String json) {
        try {
            ret_info = "FAILURE";
            JSONObject jsonResponse = new JSONObject(json);
            JSONArray jsonArray = jsonResponse.getJSONArray("retorno");
            // ret_info is reset to FAILURE first, so a throw before this line leaves the earlier
            // outcome out of play.
            ret_info = jsonArray.getJSONObject(0).getString("ri");

            Log.d(TAG, "degenerateJSONAtualizaAdmDbInt ret_info " + ret_info);

            if (ret_info.equals("SUCCESS") == true) {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                bancodados.execSQL("DELETE from adm_figuracoes_temp");
                bancodados.execSQL("DELETE from adm_produtos_temp");
                bancodados.execSQL("DELETE from adm_edicoes_temp");
                bancodados.execSQL("DELETE from adm_atividades_temp");
                bancodados.execSQL("DELETE from adm_cidades_temp");

                // Entries are independent: an entry with only cidade filled adds one cidade row
                // and nothing else.
                for (int i = 0, tamanho = jsonArray.length(); i < tamanho; i++) {
                    if (jsonArray.getJSONObject(i).getString("figuracao").equals("") ==  false) {
                        bancodados.execSQL("INSERT INTO adm_figuracoes_temp (figuracao) VALUES (?)", new Object[]{jsonArray.getJSONObject(i).getString("figuracao")});
                    }

                    if (jsonArray.getJSONObject(i).getString("produto").equals("") ==  false) {
                        bancodados.execSQL("INSERT INTO adm_produtos_temp  (produto) VALUES (?)", new Object[]{jsonArray.getJSONObject(i).getString("produto")});
                    }

                    if (jsonArray.getJSONObject(i).getString("edicao").equals("") ==  false) {
                        bancodados.execSQL("INSERT INTO adm_edicoes_temp  (edicao) VALUES (?)", new Object[]{jsonArray.getJSONObject(i).getString("edicao")});
                    }

                    if (jsonArray.getJSONObject(i).getString("cidade").equals("") ==  false) {
                        bancodados.execSQL("INSERT INTO adm_cidades_temp  (cidade) VALUES (?)", new Object[]{jsonArray.getJSONObject(i).getString("cidade")});
                    }

                    if (jsonArray.getJSONObject(i).getString("atividade").equals("") ==  false) {
                        String SqlString = "INSERT INTO adm_atividades_temp  (atividade,id) VALUES (?,?)";
                        Log.d(TAG, "sql "+SqlString);
                        bancodados.execSQL(SqlString, new Object[]{jsonArray.getJSONObject(i).getString("atividade"), jsonArray.getJSONObject(i).getString("id")});

                    }
                }
                bancodados.close();
            }

            runOnUiThread(this::TaskJsonTabIntPostExecute);

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            runOnUiThread(() -> MensagemAlertaVoltar("Houve um erro ao se conectar com o servidor. Vamos tentar novamente mas se o problema persistir consulte o suporte."));
        }
    }

    /**
     * Swaps the downloaded data in: each live table is emptied, refilled with SELECT * from its
     * temp twin, and the temp tables are emptied again before GoHome. On any answer other than
     * SUCCESS it only logs and leaves the user on this screen.
     */
    public void TaskJsonTabIntPostExecute() {
        if (ret_info.equals("SUCCESS") == true) {
            Log.d(TAG, "Download com sucesso, agora pode atualizar o db.");
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            bancodados.execSQL("DELETE from adm_figuracoes");
            bancodados.execSQL("DELETE from adm_produtos");
            bancodados.execSQL("DELETE from adm_edicoes");
            bancodados.execSQL("DELETE from adm_cidades");
            bancodados.execSQL("DELETE from adm_atividades");
            // SELECT * copies columns by position, so each live table must have the same column
            // layout as its *_temp twin.
            bancodados.execSQL("INSERT into adm_figuracoes SELECT * FROM adm_figuracoes_temp");
            bancodados.execSQL("INSERT into adm_produtos SELECT * FROM adm_produtos_temp");
            bancodados.execSQL("INSERT into adm_edicoes SELECT * FROM adm_edicoes_temp");
            bancodados.execSQL("INSERT into adm_cidades SELECT * FROM adm_cidades_temp");
            bancodados.execSQL("INSERT into adm_atividades SELECT * FROM adm_atividades_temp");
            bancodados.execSQL("DELETE from adm_figuracoes_temp");
            bancodados.execSQL("DELETE from adm_produtos_temp");
            bancodados.execSQL("DELETE from adm_edicoes_temp");
            bancodados.execSQL("DELETE from adm_cidades_temp");
            bancodados.execSQL("DELETE from adm_atividades_temp");
            bancodados.close();
            GoHome();
        } else {
            Log.d(TAG, "ERRO ao buscar Figurações do site.");
        }
    }

    /**
     * Plain alert with one button that only closes it.
     */
    public void MensagemAlerta(String titulo,String msg) {
        AlertDialog.Builder alertaDados = new AlertDialog.Builder(this);
        alertaDados.setTitle(titulo);
        alertaDados.setMessage(msg);
        alertaDados.setNeutralButton("ok", null);
        alertaDados.show();
    }

    /**
     * Restarts the startup flow: the same intent, with its link data and push extras, launches a
     * new instance, so counters and fields start over.
     */
    public void Sair() {
        Intent mStartActivity = getIntent();
        finish();
        startActivity(mStartActivity);
    }

    /**
     * AsyncTask form of the opening request. onPreExecute builds the same URL as TaskJsonAbertura,
     * doInBackground fetches it through GetUrl.getUrlContents and parses it with
     * degenerateJSONAbertura, and onPostExecute makes the same decisions as
     * TaskJsonAberturaPostExecute, written as an else-if chain.
     */
    private class TaskJsonAberturax extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "********************* onPreExecute TaskJsonAbertura()");
            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                cursor = bancodados.rawQuery("select conexdb  from config", null);
                cursor.moveToFirst();
                conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            } catch (Exception se) {
                Log.d(TAG, "ERRO ao buscar conexdb " + se);
            } finally {
                cursor.close();
                bancodados.close();
            }

            Log.i(TAG, "********************* fim do dbint");

            erro_conexao_abertura = "";
            ret_info_abertura = "";

            Log.i(TAG, "********************* Display display");
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int sw = size.x;
            int sh = size.y;
            Log.i(TAG, "********************* fim do Display display");

            URL_WS = conexdb + "services/ret_abertura.php?sw=" + sw + "&sh=" + sh + "&darkmode="+darkmode+"&sis=AND&sdkversion=" + sdkVersionx +"&sdkrelease="+sdkRelease +  "&versaoapp=" + versaoatual + "&userid=" + coduser + "&codguia=" +codguia + "&conexdb=" +conexdb +"&trp=" +trp + "&pid="+pushid;
            Log.i(TAG, "********************* URL_WS " + URL_WS);

            if (errreinit.equals("") ==  false) {
                try {
                    String dadoescodificados = "&errreinit=" + URLEncoder.encode(errreinit, "utf-8");
                    URL_WS = URL_WS + dadoescodificados;
                    Log.d(TAG, dadoescodificados);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d(TAG, "erro " + e.toString());
                }
            }
            Log.i(TAG, "PRE ABERTURA em taskjsonabertura");
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "********************* entrando doInBackground(): " + URL_WS);
            // Runs on the AsyncTask worker thread, so the blocking fetch stays off the main
            // thread.
            String result = GetUrl.getUrlContents(URL_WS);
            Log.i(TAG, "********************* TaskJsonAbertura doInBackground(): " + result);
            // The returned string is ignored; the results travel through the instance fields read
            // in onPostExecute.
            degenerateJSONAbertura(result);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            Log.d(TAG, "var ret_info_abertura="+ret_info_abertura);
            Log.d(TAG, "var erro_conexao_abertura="+erro_conexao_abertura);

            if (erro_conexao_abertura.equals("SIM") ) {
                if (internetconectado == "0" && isOnline()) {
                    msgdialog = "Buscando dados...";
                    AtualizaMensagemPd();
                    Log.d(TAG, "abriu sem conexao com internet mas agora tem");
                    contador_registro_abertura = 1;
                    Log.d(TAG, "coloca o registro de tentativa mais um para somar 2 e ir sempre para o primario ");
                }
                Log.d(TAG,"vai para erro_abertura");
                Erro_Abertura();
            } else if (ret_info_abertura.equals("FAILURE")) {
                Log.d("WSX  ABERTURA5", " ERRO AO BUSCAR DADOS DO SITE.");
                if (msg_erro_abertura.equals("")) {
                    erro_desc = "Erro Conex 2";
                } else {
                    erro_desc = msg_erro_abertura;
                }
                Erro_Abertura_Desisto();
            } else if (gsosuserstatus.equals("1")) {
                StatusBloqueio();
            } else {
                try {
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    bancodados.execSQL("UPDATE temporaria set lat='',lng=''");
                    Log.d(TAG, "Abertura ECOMUSER: UPDATE temporaria set lat='',lng=''");

                    String SqlString = "UPDATE ecomuser set ecomuserid=?";
                    bancodados.execSQL(SqlString, new Object[]{ecomuser});
                    Log.d(TAG, "Abertura ECOMUSER: "+SqlString);

                    SqlString = "UPDATE ecomlojistaadmin set ecomlojaid=?,ecomlojanome=?, correios=?, estoque=?, naoincomodar='False'";
                    bancodados.execSQL(SqlString, new Object[]{ecomlojaid, ecomlojanome, ecomlojacorreios, ecomlojaestoque});
                    Log.d(TAG, "Abertura ECOMLOJAID: "+SqlString);

                    SqlString = "update temporaria set viewupdates=?,viewlojas=?, viewnovos=?,viewbt=?, viewbs=?";
                    bancodados.execSQL(SqlString, new Object[]{viewupdates, viewlojas, viewnovos, viewbt, viewbs});
                    Log.d (TAG, "Abertura botoes views: "+SqlString);

                    SqlString = "UPDATE config set email=?,site=?,admin_status=?,admin='" +admin+ "',keymapapi=?,firebasetoken=?";
                    bancodados.execSQL(SqlString, new Object[]{email, site, admin_status, keymapapi, firebasetoken});
                    Log.d(TAG, "Abertura Regravando DBINT :" + SqlString);

                    SqlString = "UPDATE preferences set buscasugestao=?,as1=?,as2=?,as3=?,as4=?,as5=?,as6=?";
                    bancodados.execSQL(SqlString, new Object[]{buscasugestao, as1, as2, as3, as4, as5, as6});
                    Log.d(TAG, "Abertura Atualizando preferencias de exbicicao das sociais :" + SqlString);
                } catch (Exception se) {
                    Log.d(TAG, "ERRO ao atualizar varias tabelas " + se);
                } finally {
                    cursor.close();
                    bancodados.close();
                }

                try {
                    bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
                    String SqlString = "UPDATE login set admin=" + admin;
                    bancodadosusuario.execSQL(SqlString);
                    Log.d(TAG, "Abertura definindo no login campo admin como :" + SqlString);
                } catch (Exception se) {
                    Log.d(TAG, "ERRO ao buscar destaques " + se);
                } finally {
                    bancodadosusuario.close();
                }
                Wifi();
            }
        }
    }
}
