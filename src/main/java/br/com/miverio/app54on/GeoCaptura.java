/*
 * Finds the device's position, turns it into address fields through the Google geocoding web
 * service, and then either saves that address or hands it to another screen. onCreate reads user,
 * config and key values from two local SQLite databases, starts an icon animation and asks for
 * location permission. Once permission is granted, or directly below API 23, continue_localizar
 * takes a fix and starts the geocode request. Both network requests run on their own threads and
 * return to the UI thread through runOnUiThread into a PostExecute method. Retries restart the
 * whole activity through Loop, which carries the attempt count in the "contador" extra. When
 * origem is "Inicio" the address is sent to the app's server and copied into the local config
 * table; otherwise the user confirms it before moving on.
 */
package br.com.miverio.app54on;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Most fields are shared state passed between asynchronous steps: the permission callback, delayed
 * handler posts, background threads and dialog buttons. Each Loop restart builds a new instance,
 * so these fields start empty again every time; only the extras passed through the Intent carry
 * over.
 */
public class GeoCaptura extends Activity {
    private static final String TAG = "WSX" ;  // GOOGLE MAPS
    Cursor cursor;
    TextView aguarde,aguarde2;
    ProgressBar progressbar;
    ImageButton buttonVoltarPadrao;
    ImageView mapaico;
    private Context mContext;
    private String page;
    /**
     * The x* address fields are written by processar_Ler from the geocoder reply and stay null
     * when the reply lacks that component. They are then read by MontaPagina, Confirmar_Endereco,
     * Gravar, CadRegEnd, EcomCadEndConfFinal and TratarRetorno. xlat and xlong are set in
     * continue_localizar as String.valueOf of the fix, so a latitude of -22.5 becomes "-22.5".
     */
    String xlogradouro, xnumero, xbairro, xcidade, xpais, xuf, xcep, xresultado, xlat, xlong, erro, msgerrodebug, versaoapp,versaodb,cli ;
    /**
     * instalacao starts as "0" and is set to "1" in Gravar when origem is "Inicio"; it is sent as
     * priminstal. keymapapi comes from the config table in onCreate and is appended unencoded to
     * the geocode request.
     */
    String origem="",userid="",metodo="",codguia,rede,instalacao="0",wifi, keymapapi="" ;
    private static double currentLat = 0, currentLon = 0;
    /**
     * URL_WS is set twice with different meanings. TaskJson_Ler_Pre sets it to the geocode URL,
     * and Gravar later overwrites it with the server URL that TaskJson_Gravar_Pre reads. The
     * Gravar step must therefore run after geocoding has finished.
     */
    String URL_WS ;  // GOOGLE MAPS
    /**
     * contador counts location attempts across activity restarts. It arrives as the "contador"
     * extra, defaulting to 0. continue_localizar increments it on a zero fix and Loop increments
     * it before every restart. Confirmar_NovaTentativa resets it to 0.
     */
    int contador;
    /**
     * conexdb is the base that Gravar prefixes to the server path. ret_info holds the server's
     * answer: processar_Ler and processar_Gravar set it to "FAILURE" first. Only the exact value
     * "Success" counts as success in TratarRetorno.
     */
    String conexdb = "",ret_info = "Undefined";
    int sdkVersion;
    /**
     * nomebanco and nomebancousuario name two separate databases. Every use opens its database
     * with openOrCreateDatabase and closes it again in place, so no connection is held across
     * methods.
     */
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;

    /**
     * There are two handlers so that stopping the animation does not cancel anything else.
     * removeCallbacksAndMessages(null) is only ever called on mHandlerAnimacao, so delayed Loop
     * and continue_localizar posts on mHandler survive it.
     */
    private Handler mHandler = new Handler();
    private Handler mHandlerAnimacao = new Handler();
    /**
     * A new progress dialog is created for each network request, and the matching PostExecute
     * method closes it.
     */
    MyProgressDialog progressDialog;

    protected LocationManager locationManager;
    private LocationManager mLocationManager ;
    private LocationListener mLocationListener ;

    private GPSTracker gps;

    // flag for GPS status
    boolean isGPSEnabled = false;
    // flag for network status
    boolean isNetworkEnabled = false;
    // flag for GPS status
    boolean canGetLocation = false;
    /**
     * animacao is the next frame to show, from 1 to 6. timeranimacao is the delay in milliseconds
     * between frames: 100 ms gives ten frames a second and a full six-frame cycle every 600 ms.
     */
    int animacao = 1, timeranimacao = 100;
    String bairrousuario="", local="";
    double latitude, longitude;
    Location location;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1000; // 1 km
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1 ; // 60 seg

    /**
     * checkLocationPermission requests with this code. onRequestPermissionsResult only acts on
     * request code 1, so a result for 99 reaches its default branch and does nothing.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION=99;


    /**
     * Runs in a fixed order: read the extras, make four database reads each guarded by
     * try/finally, set up the views, start the animation, then request permission.
     * continue_localizar must not start before userid, cli and keymapapi are loaded, because the
     * later steps read them.
     */
    @Override protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.geocaptura);
        Log.e("WSX GEOCAPTURA","********************* Geocaptura ****************************");

        // MontaPagina and Gravar call origem.equals, so whoever starts this activity is expected
        // to supply the "origem" extra. Loop and the retry paths pass it on unchanged.
        origem = getIntent().getStringExtra("origem");
        Log.d("WSX GEOCAPTURA", "Origem: "+origem+" (extra)");

        Log.d("WSX GEOCAPTURA","recheck_frete:  desnecessária");
        userid = getIntent().getStringExtra("userid");
        // On a first start the extra is absent, so contador begins at 0.
        contador = getIntent().getIntExtra("contador", 0);

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // The msgerrodebug string resource chooses the title: the exact value "On" shows
        // "Geocaptura", and any other value shows "Localização".
        if (msgerrodebug.equals("On")){
            setTitle("Geocaptura");
        } else {
            setTitle("Localização");
        }

        aguarde = (TextView)findViewById(R.id.aguarde);
        aguarde2 = (TextView)findViewById(R.id.aguarde2);

        progressbar= (ProgressBar) findViewById(R.id.loadingBar);;

        // pega o codigo do usuario, gravado anteriormente na mesma tabela
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            // The free1 column of login replaces the userid extra only when the table has exactly
            // one row. With zero or several rows, or on any exception, the value from the Intent
            // stays.
            cursor = bancodadosusuario.rawQuery("SELECT  free1 FROM login", null);
            if (cursor.getCount()==1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        }catch (Exception e)
        {

        } finally
        {
            cursor.close();
            bancodadosusuario.close();
        }

        // PEGA CLI E CODGUIA
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            // Reads the single config row of the Usuario database. Its editora column becomes cli,
            // which SairAbandonar later compares with "10".
            cursor = bancodadosusuario.rawQuery("SELECT  bairro,free1,editora,guia FROM config", null);
            if (cursor.getCount()==1) {
                cursor.moveToFirst();
                wifi = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia")); // Usuario
                bairrousuario = cursor.getString(cursor.getColumnIndexOrThrow("bairro"));
                // A free1 value of exactly "1" maps rede to "Rede Fone", and any other value maps
                // it to "Wifi".
                if (wifi.equals("1")) {
                    rede = "Rede Fone";
                } else {
                    rede = "Wifi";
                }
                Log.d("WSX GEOCAPTURA","wifi: "+wifi);
                Log.d("WSX GEOCAPTURA","cli: "+cli);
                Log.d("WSX GEOCAPTURA","codguia: "+codguia);
                Log.d("WSX GEOCAPTURA","bairro: "+bairrousuario);
            }
        }catch (Exception e)
        {

        } finally
        {
            cursor.close();
            bancodadosusuario.close();
        }

        // verifica como foi a ultima escolha, para talvez nem mostrar perguntar novamente
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // local is only logged in this activity. If the preferences table is empty, getString
            // throws and local keeps its initial empty string.
            cursor=bancodados.rawQuery("select local from preferences",null);
            cursor.moveToFirst();
            local=cursor.getString(cursor.getColumnIndexOrThrow("local"));    // verifica se já foi escolhido o default
        } catch (Exception e) {
            Log.d("WSX GEOCAPTURA","ERRO Confirmar_Geocaptura local "+e);
        }
        finally {
            cursor.close();
            bancodados.close();
        }
        Log.d("WSX GEOCAPTURA","LOCAL="+local+" (DB INT) 1:default 0:não perguntar novamente");

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // versaoapp, versaodb and keymapapi come from the first config row of the MiveRio
            // database. A failure here only shows an alert, so the geocode request can go out with
            // an empty key.
            cursor = bancodados.rawQuery("select * from config", null);
            cursor.moveToFirst();
            versaoapp = cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));   // usada no config
            versaodb = cursor.getString(cursor.getColumnIndexOrThrow("versaodb"));    // usada no config
            keymapapi = cursor.getString(cursor.getColumnIndexOrThrow("keymapapi"));    // usada no config
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ler db. "+e);
        } finally {
            cursor.close();
            bancodados.close();
        }

        sdkVersion=android.os.Build.VERSION.SDK_INT;
        Log.d("WSX GEOCAPTURA", "sdkVersion "+sdkVersion);
        Log.d("WSX GEOCAPTURA", "release "+Build.VERSION.RELEASE );

        mapaico=(ImageView)findViewById(R.id.mapaico);

        buttonVoltarPadrao = (ImageButton)findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                finish();
            }
        });
        // Draws the first frame after timeranimacao ms. After that, Animacao keeps posting itself
        // until a handler cleanup stops it.
        mHandlerAnimacao.postDelayed(() -> Animacao(), timeranimacao);

        // From API 23 (M) on, location permission is granted at runtime. The request uses code 1,
        // and the flow continues in onRequestPermissionsResult. On older versions the permissions
        // come with installation, so the flow continues at once.
        if  (sdkVersion>=Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(GeoCaptura.this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
            Log.d("WSX GEOCAPTURA", "sdkVersion >= 23 "+sdkVersion+" request permission");
        } else {
            Log.d("WSX GEOCAPTURA", "sdkVersion < 23 "+sdkVersion);
            continue_localizar();
        }

    }


    /**
     * Returns true only when fine location is already granted. Otherwise it starts a request and
     * returns false; the answer arrives later through onRequestPermissionsResult. When the
     * platform says a rationale should be shown, the request is only made after the user taps OK
     * in the explanation dialog.
     */
    public boolean checkLocationPermission()
    {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(this)
                        .setTitle("Permission needed")
                        .setMessage("Please allow permission to access your location to continue service")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(GeoCaptura.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Each call shows the frame for the current animacao value, advances the value, and reposts
     * itself on mHandlerAnimacao. For example, with animacao 6 it shows geocaptura6 and sets
     * animacao back to 1. The chain stops only when TaskJson_Ler_PostExecute or onDestroy clears
     * that handler.
     */
    public void Animacao() {     // alterna as imagens do mapa enquanto localiza
        switch (animacao) {
            case 1: mapaico.setImageResource(R.drawable.geocaptura1);
                animacao=2;
                break;

            case 2: mapaico.setImageResource(R.drawable.geocaptura2);
                animacao=3;
                break;

            case 3: mapaico.setImageResource(R.drawable.geocaptura3);
                animacao=4;
                break;

            case 4: mapaico.setImageResource(R.drawable.geocaptura4);
                animacao=5;
                break;

            case 5: mapaico.setImageResource(R.drawable.geocaptura5);
                animacao=6;
                break;

            case 6: mapaico.setImageResource(R.drawable.geocaptura6);
                animacao=1;
                break;
        }
        mHandlerAnimacao.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animacao();
            }
        },timeranimacao);
    }

    /**
     * Checks the GPS and network providers. With neither enabled it opens Home through Sair.
     * Otherwise it asks GPSTracker for a fix: if none is available it shows Alerta, a zero fix
     * starts the retry logic, and a usable fix starts geocoding.
     */
    public void continue_localizar() {

        Log.d("WSX GEOCAPTURA","continue_localizar");

        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        // getting GPS status
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Log.d("WSX GEOCAPTURA", "isGPSEnabled "+isGPSEnabled);
        Log.d("WSX GEOCAPTURA", "isNetworkEnabled "+isNetworkEnabled);

        // With neither provider enabled, the user is sent to Home. Geocoding runs when GPS or the
        // network provider is enabled.
        if (!isGPSEnabled && !isNetworkEnabled)
        {
            // no network provider is enabled
            Log.d("WSX GEOCAPTURA", "No network provider is enabled");
            Sair();
        }
        else
        {
            // Reaching this else means at least one provider is enabled, so the test on the next
            // line always holds here.
            this.canGetLocation = true;

            // USA GPS OU REDE
            if (isGPSEnabled || isNetworkEnabled) {
                Log.d("WSX GEOCAPTURA", "isGPSEnabled:"+isGPSEnabled);

                gps = new GPSTracker(GeoCaptura.this);

                // check if GPS enabled
                if(!gps.canGetLocation()){
                    Alerta();
                } else {
                    Log.d("WSX GEOCAPTURA", "GPS REFRESH:"+isGPSEnabled);
                    gps.refresh();

                    // These locals shadow the latitude and longitude fields, which stay unchanged
                    // by this method.
                    double latitude = gps.getLatitude();
                    double longitude = gps.getLongitude();
                    metodo = gps.getMetodo();
                    Log.d("WSX GEOCAPTURA", "gps.getMetodo():"+metodo);

                    xlat = String.valueOf(latitude);
                    xlong = String.valueOf(longitude);
                    Log.d("WSX GEOCAPTURA", "gps latitude "+xlat);
                    Log.d("WSX GEOCAPTURA", "gps longitude "+xlong);

                    // A coordinate exactly equal to 0.0 is treated as no fix. Trace from a first
                    // start with contador 0: this line makes it 1, which is at most 2, so Loop
                    // runs after 3 s and restarts with 2. If that fix is also zero, contador
                    // becomes 3 and the user is asked through Confirmar_NovaTentativa.
                    if (latitude==0 ||longitude==0 ){    // coordenada zerada: tenta novamente antes de perguntar
                        Log.d("WSX GEOCAPTURA","GPS veio zerado, vai TENTAR NOVAMENTE POR 5 VEZES ANTES DE PERGUNTAR");
                        contador=contador+1;
                        Log.d("WSX GEOCAPTURA","CONTINUE LOCALIZAR: GPS ZERADO NAO FUNCIONOU contador="+contador);
                        if (contador<=2) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Loop();
                                }
                            }, 3000);
                        } else {
                            Confirmar_NovaTentativa();
                        }
                    } else {        // VAI PARA PROXIMA
                        Log.d("WSX GEOCAPTURA","GPS vai para loadPageTask");
                        // Only a nonzero fix reaches the geocode request; the result then comes
                        // back through TaskJson_Ler_PostExecute.
                        TaskJson_Ler_Pre();
                    }

                }   // FIM DO ELSE DE GPS LIGADO

            }
        }
    }


    // chamar continue_localizar apos permissao concedida
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1, the one sent from onCreate, is handled. grantResults[0] is the
        // answer for ACCESS_FINE_LOCATION, the first entry in that request. When it is granted,
        // continue_localizar runs on mHandler after a 6000 ms delay.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    mHandler.postDelayed(() -> continue_localizar(), 6000);
                } else {
                    // Permission Denied
                    Toast.makeText(GeoCaptura.this, "Localização dos estabelecimentos mais próximas desativada.", Toast.LENGTH_LONG).show();
                    // A denial does not finish this activity; SairAbandonar only starts the next
                    // screen.
                    SairAbandonar();
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * A null xlogradouro means the geocoder reply had no "route" component: the results were
     * empty, the request failed, or the parsing failed. Unlike continue_localizar, this check does
     * not increment contador itself; only Loop does. From contador 1 that gives restarts with 2
     * and 3 before the contador>2 test shows the retry question.
     */
    public void MontaPagina() {
        if (xlogradouro==null) {    // se RUA estiver null deve tentar novamente
            // depois das tentativas mostra um alerta
            Log.e("WSX GEOCAPTURA","contador "+contador);
            if (contador>2){
                Confirmar_NovaTentativa();
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Loop();
                    }
                }, 3000);
            }
        } else {
            // With origem "Inicio" the address is saved at once through Gravar. Any other origem
            // clears the waiting texts and shows the confirmation dialog.
            if (origem.equals("Inicio")) {
                Gravar();
            } else {       // outra página deve confirmar o endereço antes
                aguarde.setText("");
                aguarde2.setText("");
                aguarde2.setVisibility(View.INVISIBLE);
                Confirmar_Endereco();
            }
        }
    }


    /**
     * Returning to this stopped activity, for example from the settings screen that Alerta opens,
     * starts a fresh instance through Loop with contador incremented.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Loop();
    }

    @Override
    protected void onDestroy() {
        mHandlerAnimacao.removeCallbacksAndMessages(null);  // para a animação
        super.onDestroy();
    }

    /**
     * Replaces the current instance with a new one that receives the same userid and origem and
     * the incremented contador. The new instance runs onCreate again in full, including the
     * database reads and the permission request.
     */
    public void Loop() {
        Log.d("WSX GEOCAPTURA","LOOP: contador="+contador);
        contador++;
        Intent localize = new Intent(GeoCaptura.this,GeoCaptura.class);
        localize.setAction(Intent.ACTION_MAIN);
        localize.putExtra("userid",userid);
        localize.putExtra("origem",origem);
        localize.putExtra("contador",contador);
        startActivity(localize);

        Log.d("WSX GEOCAPTURA","Finish");
        finish();  // fecha atual
    }


    /**
     * Picks the next screen from the ecomuser table of MiveRio. When there is exactly one row, its
     * ecomuserid is used. Zero or several rows, or any exception, give "0". "0" leads to
     * CadRegEnd, and any other id leads to EcomCadEndConfFinal.
     */
    public void Avancar() {
        String ecomuserid;
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select ecomuserid from ecomuser", null);  // ler ecomuserid
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                ecomuserid = cursor.getString(cursor.getColumnIndexOrThrow("ecomuserid"));
            } else {
                ecomuserid="0";
            }
        } catch (Exception e) {
            ecomuserid="0";
            Log.e("WSX GEOCAPTURA","Erro ao buscar CONEXDB onCreate2"+e.toString());
        }
        finally {
            bancodados.close();
        }

        if (ecomuserid.equals("0")) { // sem usuario ecom, vai para o cadastro de endereço do registro
            CadRegEnd();
        } else {
            EcomCadEndConfFinal();
        }
    }


    // Confirmar se o Guia SOS extraiu corretamente o endereço do usuário pela Geocaptura e se autoriza avançar
    public void Confirmar_Endereco() {
        buttonVoltarPadrao.setVisibility(View.VISIBLE);
        AlertDialog.Builder create =new AlertDialog.Builder(GeoCaptura.this, R.style.EcomStyledDialog);    // R.style.EcomStyledDialog(está na pasta styles.xml)
        create.setTitle("Localização:");
        // String concatenation prints a null field as the text "null". xlogradouro is never null
        // here because MontaPagina checked it, but bairro, cidade and cep can be.
        String mensagem =xlogradouro+"\nBairro:"+xbairro+"\nCidade:"+xcidade+"\nCep:"+xcep+"\n\nSua localização está correta ?";
        create.setMessage(mensagem);
        create.setIcon(R.drawable.ecomalerta);
        // A dialog that cannot be cancelled forces a choice: SIM continues with the geocoded
        // address through Avancar, and NÃO finishes this screen and opens CadEnd with userid and
        // origem.
        create.setCancelable(false);    // bloqueio back fisico
        create.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Avancar();
            }
        });
        create.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                CadEnd();
            }
        });
        create.show();

    }

    /**
     * Resets contador to 0 before asking. A SIM answer goes through Loop, which starts an instance
     * with contador 1. On a zero fix that instance raises it to 2 and restarts automatically with
     * 3; the next zero fix then shows this dialog again. NÃO finishes and opens Home through
     * Voltar.
     */
    public void Confirmar_NovaTentativa() {
        contador=0;
        AlertDialog.Builder create =new AlertDialog.Builder(GeoCaptura.this,R.style.EcomStyledDialog );     // R.style.EcomStyledDialog(está na pasta styles.xml)
        create.setTitle("Aviso");
        String mensagem ="Não foi possível obter a sua localização, quer tentar novamente ?";
        create.setMessage(mensagem);
        create.setIcon(R.drawable.ecomalerta);
        create.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Loop();
            }
        });
        create.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Voltar();
            }
        });
        create.show();

    }

    /**
     * Runs when location permission is denied. When cli is "10", it reads login: exactly one row
     * with an empty codigo leads to Entidades, one row with a non-empty codigo leads to Home, and
     * any other row count leads to Entidades. Every other cli value leads straight to Home.
     */
    public void SairAbandonar()  {
        // se o usuario nao permite o geocaptura decide entre entidades e home
        if (cli.equals("10")) {   // Editor é Estado
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor=bancodadosusuario.rawQuery("SELECT nome,codigo FROM login", null);
            if (cursor.getCount()==1){
                cursor.moveToFirst();
                String codigoauxiliar = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                if (codigoauxiliar.equals("")) {
                    Entidades();
                } else {
                    Home();
                }
            } else {  // cidadao sem login
                Entidades();
            }
        } else {
            Home();
        }
    }

    /**
     * Hides the progress bar if shown and opens Home without finishing this activity. Any
     * exception from startActivity is shown in an alert.
     */
    public void Sair() {
        if (progressbar.isShown()) progressbar.setVisibility(View.GONE);
        try {
            Intent localize = new Intent(GeoCaptura.this,Home.class);
            localize.setAction(Intent.ACTION_MAIN);
            startActivity(localize);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível prosseguir"+e);
        }
    }


    /**
     * finish only marks this activity to close, so the Home call that follows still starts the
     * Home screen.
     */
    public void Voltar() {
        Log.d("WSX GEOCAPTURA", "Finish/Home");
        finish();
        Home();

    }

    /**
     * Finishes this screen and passes every address field to CadRegEnd under lower-case extra
     * keys. Any exception is ignored, so a failure leaves nothing on screen from this step.
     */
    public void CadRegEnd() {
        if (progressbar.isShown()) progressbar.setVisibility(View.GONE);
        try {
            Log.d("WSX GEOCAPTURA","Finish");
            finish();
            Intent localize = new Intent(GeoCaptura.this,CadRegEnd.class);
            localize.putExtra("pais",xpais);
            localize.putExtra("uf",xuf);
            localize.putExtra("cidade",xcidade);
            localize.putExtra("bairro",xbairro);
            localize.putExtra("cep",xcep);
            localize.putExtra("logradouro",xlogradouro);
            localize.putExtra("numero",xnumero);
            localize.putExtra("address",xresultado);
            localize.putExtra("latitude",xlat);
            localize.putExtra("longitude",xlong);
            localize.putExtra("origem",origem);
            localize.setAction(Intent.ACTION_MAIN);
            startActivity(localize);
        } catch (Exception e) {
        }
    }

    /**
     * Uses capitalised keys for the address extras, unlike CadRegEnd, and sends lat/long, userid
     * and origem as well. The ecomuserendid and cad_* extras are sent as "0" or empty strings, and
     * captacao is the fixed string "Geocaptura".
     */
    public void EcomCadEndConfFinal()  {
        if (progressbar.isShown()) progressbar.setVisibility(View.GONE);
        Log.d("WSX GEOCAPTURA","vai para ecomcadendconfinal");
        Log.d("WSX GEOCAPTURA","xlat:"+xlat);
        Log.d("WSX GEOCAPTURA","xlong:"+xlong);
        try {
            Log.d("WSX GEOCAPTURA","Finish");
            finish();
            Intent proximapagina = new Intent(GeoCaptura.this,EcomCadEndConfFinal.class);
            proximapagina.putExtra("Pais",xpais);
            proximapagina.putExtra("Uf",xuf);
            proximapagina.putExtra("Cidade",xcidade);

            proximapagina.putExtra("Bairro",xbairro);
            proximapagina.putExtra("Cep",xcep);
            proximapagina.putExtra("Logradouro",xlogradouro);

            proximapagina.putExtra("latitude",xlat);
            proximapagina.putExtra("longitude",xlong);

            proximapagina.putExtra("userid",userid); // passa isso para pagina final
            proximapagina.putExtra("captacao","Geocaptura"); // passa isso para pagina final
            proximapagina.putExtra("origem",origem); // passa isso para pagina final

            proximapagina.putExtra("ecomuserendid","0"); // passa isso para pagina final
            proximapagina.putExtra("cad_numero",""); // passa isso para pagina final
            proximapagina.putExtra("cad_complemento",""); // passa isso para pagina final
            proximapagina.putExtra("cad_sem_complemento",""); // passa isso para pagina final
            proximapagina.putExtra("cad_referencia",""); // passa isso para pagina final

            proximapagina.setAction(Intent.ACTION_MAIN);
            startActivity(proximapagina);
        } catch (Exception e) {
        }
    }

    public void CadEnd()  {
        try {
            Log.d("WSX GEOCAPTURA","Finish");
            finish();
            Intent localentidade = new Intent(GeoCaptura.this,CadEnd.class);
            localentidade.putExtra("userid",userid);
            localentidade.putExtra("origem",origem);
            localentidade.setAction(Intent.ACTION_MAIN);
            startActivity(localentidade);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar"+e);
        }
    }

    public void Entidades() {
        try {
            Intent localentidade = new Intent(GeoCaptura.this,Entidades.class);
            localentidade.setAction(Intent.ACTION_MAIN);
            startActivity(localentidade);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Houve um erro inesperado "+e);
        }
    }

    public void Home() {
        try {
            Intent localentidade = new Intent(GeoCaptura.this,Home.class);
            localentidade.setAction(Intent.ACTION_MAIN);
            startActivity(localentidade);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Houve um erro inesperado "+e);
        }
    }

    /**
     * A plain information dialog whose "ok" button only closes it.
     */
    public void MensagemAlerta(String titulo, String msg)  {
        AlertDialog.Builder create =new AlertDialog.Builder(GeoCaptura.this,R.style.EcomStyledDialog );    // R.style.EcomStyledDialog(está na pasta styles.xml)
        create.setTitle(titulo);
        create.setMessage(msg);
        create.setNeutralButton("ok", null);
        create.show();
    }

    /**
     * Builds the save request to the app's server and then starts it. userid is taken again from
     * login when it has exactly one row, and conexdb from the MiveRio config. Gravar is only
     * reached from MontaPagina when origem is "Inicio", so priminstal is always "1" in this flow.
     */
    public void Gravar() {
        Toast.makeText(GeoCaptura.this, "Localização concluída, gravando dados. Aguarde...", Toast.LENGTH_LONG).show();

        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery("SELECT free1,entidade_id FROM login", null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
        }

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX GEOCAPTURA","Erro ao buscar CONEXDB");
        }
        finally {
            bancodados.close();
        }

        bancodadosusuario.close();

        // conexdb is used directly as the prefix and no separator is added, so the stored value
        // has to end with the path separator. The metodo parameter is the fixed string "GPS", not
        // the metodo field.
        URL_WS = conexdb+"services/ret_CadRegEnd.php?userid="+userid+"&metodo=GPS";

        // CONSERTANDO TILDAGEM DE TEXTOS
        try {
            // Each text value is URL-encoded as UTF-8 so that spaces and accented letters survive
            // in the query. For example, "São Paulo" becomes "S%C3%A3o+Paulo". xlogradouro is
            // known to be non-null here because MontaPagina checked it.
            URL_WS = URL_WS+"&pais="+URLEncoder.encode(xpais, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS+"&uf="+URLEncoder.encode(xuf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS+"&cidade="+URLEncoder.encode(xcidade, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS+"&bairro="+URLEncoder.encode(xbairro, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS+"&cep="+URLEncoder.encode(xcep, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS = URL_WS+"&logradouro="+URLEncoder.encode(xlogradouro, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // xnumero is the only field given a fallback, since the reply may lack a
            // street_number. A null value becomes an empty parameter. The same value is sent
            // twice, as num and as numero.
            URL_WS = URL_WS+"&num="+URLEncoder.encode(xnumero == null ? "" : xnumero, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Coordinates are appended without encoding because they are decimal strings such as
        // "-22.5".
        URL_WS = URL_WS+"&latitude="+xlat;
        URL_WS = URL_WS+"&longitude="+xlong;
        try {
            URL_WS = URL_WS+"&numero="+URLEncoder.encode(xnumero == null ? "" : xnumero, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (origem.equals("Inicio")) {
            instalacao="1";
        }
        URL_WS = URL_WS+"&priminstal="+instalacao;

        Log.d("WSX GEOCAPTURA",URL_WS);
        TaskJson_Gravar_Pre();
    }


    /**
     * Only the exact answer "Success" updates the local database. The address is written into the
     * config table of the Usuario database, and the flow then moves to Home through Sair. The
     * UPDATE has no WHERE clause, so it rewrites every config row. Values are bound through
     * placeholders, so quotes in street names need no escaping. Any exception here, or any other
     * answer, goes to ErroGravar.
     */
    public void TratarRetorno(){
        Log.d("WSX GEOCAPTURA","RET_INFO "+ret_info);

        if (ret_info.equals("Success")) {
            try {
                bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
                bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);  // Login e config

                String strSQL = "UPDATE config set "+
                        "logradouro=?, "+
                        "estado=?, "+
                        "pais=?,"+
                        "bairro=?,"+
                        "cidade=?";

                bancodadosusuario.execSQL(strSQL, new Object[]{xlogradouro, xuf, xpais, xbairro, xcidade});  // Atualiza config, assim já troca o endereço
                bancodadosusuario.close();
                Sair();


            } catch (Exception e) {
                erro=e.toString();
                Log.e("WSX GEOCAPTURA","ERRO AO GRAVAR DB INT "+erro);
                ErroGravar();
            }
        } else {   //   ERRO
            ErroGravar();
        }
    }

    /**
     * Shows a fixed failure message whose button leads to Home through MensagemAlertaVoltar.
     */
    public void ErroGravar() {
        String mensagem="Houve um erro ao gravar a sua localização. Tente mais tarde, acessando MEU LOCAL no menu do app.";

        MensagemAlertaVoltar(mensagem);
    }

    /**
     * The only button leads to Sair, so closing this dialog always leaves for Home.
     */
    public void MensagemAlertaVoltar(String msg) {
        AlertDialog.Builder create =new AlertDialog.Builder(GeoCaptura.this,R.style.EcomStyledDialog);    // R.style.EcomStyledDialog(está na pasta styles.xml)
        create.setMessage(msg);
        create.setNeutralButton("ok", new DialogInterface.OnClickListener()  {
            public void onClick(final DialogInterface dialog, final int id)  {
                Sair();
            }
        });
        create.show();

    }

    /**
     * Function to get latitude
     * */
    public double getLatitude(){
        // Reads from the location field when it is set. Otherwise it returns the last stored
        // latitude, which is 0.0 until one is stored.
        if(location != null){
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }


    /**
     * Function to get longitude
     * */
    public double getLongitude(){
        // Same rule as getLatitude: falls back to the stored longitude, which is 0.0 by default.
        if(location != null){
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    /**
     * Shown when GPSTracker reports that it cannot get a location. "Configurar" opens the system
     * location settings; returning from there calls onRestart, which restarts the search through
     * Loop. "Não, Obrigado" finishes and opens Home.
     */
    public void Alerta() {
        AlertDialog.Builder create =new AlertDialog.Builder(GeoCaptura.this, R.style.EcomStyledDialog);    // R.style.EcomStyledDialog(está na pasta styles.xml)
        create.setTitle("CONFIGURAÇÃO");
        create.setMessage("O Guia SOS gostaria de detectar a sua localização para melhor ordenar as informações para você! Você pode habilitar a sua localização na configuração do seu aparelho ?");
        create.setPositiveButton("Configurar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent= new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        create.setNegativeButton("Não, Obrigado", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Voltar();
            }
        });
        create.show();
    }

    /**
     * Offers the same choices as Alerta, with a message about the location mode setting.
     */
    public void AvisoAltaPrecisao() {
        AlertDialog.Builder create =new AlertDialog.Builder(GeoCaptura.this, R.style.EcomStyledDialog );     // R.style.EcomStyledDialog(está na pasta styles.xml)
        create.setTitle("Aviso");
        String mensagem ="Não foi possível obter a sua localização, talvez seja necessário mudar a configuração do 'Método de localização' para 'GPS, redes e Wi-Fi e Móveis', deseja mudar agora ?";
        create.setMessage(mensagem);
        create.setIcon(R.drawable.ecomalerta);
        create.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        create.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Voltar();
            }
        });
        create.show();

    }

    /* ******************************************* GEOCODIFICAR ******************************************* */

    public void TaskJson_Ler_Pre() {
        // The dialog stays open until TaskJson_Ler_PostExecute closes it, whatever the outcome of
        // the request.
        progressDialog = new MyProgressDialog(GeoCaptura.this, "Aguarde...");
        progressDialog.show();

        String paramétros = "sensor=false&key="+keymapapi+"&language=pt-BR&region=br";

        // Puts the shared fix into latlng as "lat,long". xlat "-22.5" and xlong "-43.25" give
        // latlng=-22.5,-43.25. The query also fixes the reply language to pt-BR and the region to
        // br.
        URL_WS  = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+xlat+","+xlong+"&"+paramétros ;

        Log.d("WSX", "TaskJson_Ler_Pre latlng: " + xlat + "," + xlong);

        TaskJson_Ler_Novo(URL_WS);
    }

    /**
     * Runs the request on a new thread so the network call stays off the UI thread. processar_Ler
     * is reached only on HTTP 200; on any other code, a timeout or an exception, a log line is
     * written and TaskJson_Ler_PostExecute is posted.
     */
    private void TaskJson_Ler_Novo(String urlToRead) {
        // The request runs on its own thread because Android does not allow network calls on the
        // UI thread. Any exception here, including a runtime one thrown inside processar_Ler, is
        // caught by the blocks below, and they post TaskJson_Ler_PostExecute.
        new Thread(() -> {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlToRead);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The connection attempt and each read are limited to 10 000 ms. When a limit is
                // exceeded, SocketTimeoutException takes the timeout branch.
                urlConnection.setConnectTimeout(10000); // Timeout de conexão de 10 segundos
                urlConnection.setReadTimeout(10000); // Timeout de leitura de 10 segundos

                // Verifique o código de resposta
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // readLine drops the line breaks. This does not affect the JSON, because
                    // breaks between tokens carry no meaning.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    processar_Ler(result.toString());
                } else {
                    Log.i("WSX", "Erro na requisição HTTP, Código: " + responseCode);
                    runOnUiThread(() -> {TaskJson_Ler_PostExecute();});
                }
            } catch (SocketTimeoutException e) {
                Log.i("WSX", "Timeout ao ler o InputStream", e);
                runOnUiThread(() -> {TaskJson_Ler_PostExecute();});
            } catch (Exception e) {
                Log.i("WSX", "Erro ao acessar o JSON", e);
                runOnUiThread(() -> {TaskJson_Ler_PostExecute();});
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("WSX", "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }



    // Processar_Ler
    private void processar_Ler(String result) {
        // Walks the "results" array in order and keeps copying address components while
        // indicador_cep is 0. A later result can therefore overwrite fields set by an earlier one
        // until a complete CEP is found. An empty array leaves every field null, which sends
        // MontaPagina into its retry path. A missing "results" key throws JSONException.
        try {
            String tipo, info, infocurta;
            int indicador_cep = 0; // SE CEP JÁ VEIO COMPLETO, NAO PEGA DOS RESULTADOS SEGUINTES
            // The read path decides on xlogradouro, not on ret_info; this reset only matters to
            // later readers of ret_info.
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonResults = jsonObject.getJSONArray("results");
            int len1 = jsonResults.length();

            for (int i=0; i<len1; i++) {
                // Each result is read as a string and parsed again with JSONTokener, which turns
                // it back into a JSONObject.
                JSONObject jsonobject1 = (JSONObject) new JSONTokener((jsonResults).getString(i)).nextValue();
                if (indicador_cep ==0) {
                    JSONArray next1 = jsonobject1.getJSONArray("address_components");
                    info = next1.getString(0);
                    for (int x=0;x<next1.length();x++) {
                        JSONObject aux = next1.getJSONObject(x);
                        // types is a JSON array, and getString returns its JSON text, such as
                        // ["route"]. The tests therefore look for the quoted name, and both sides
                        // are lower-cased before comparing. Because of the quotes,
                        // ["sublocality","sublocality_level_1"] matches "\"sublocality_level_1\""
                        // but not "\"locality\"".
                        tipo = aux.getString("types");
                        info = aux.getString("long_name");
                        infocurta = aux.getString("short_name");
                        Log.d("WSx LINE", "TIPO:"+tipo+"-INFO:"+info);
                        if (tipo.toLowerCase().contains("\"street_number\"".toLowerCase())) {
                            xnumero=info ;
                        }
                        if (tipo.toLowerCase().contains("\"route\"".toLowerCase())) {
                            xlogradouro=info;
                        }
                        if (tipo.toLowerCase().contains("\"postal_code\"".toLowerCase())) {
                            xcep=info;
                            // A 5-character postal code is padded to the 9-character form: "20000"
                            // becomes "20000-000". A code that is 9 characters long, padded or
                            // not, sets indicador_cep, so later results are skipped. A code of any
                            // other length leaves the search open.
                            if (info.length()==5) {     // completa o CEP de 5 digitos
                                xcep=xcep+"-000";
                                indicador_cep =1;
                            }

                            if (xcep.length()==9) {
                                indicador_cep =1;
                            }
                        }
                        // locality and administrative_area_level_2 both write xcidade, so
                        // whichever appears later in the component list wins.
                        if (tipo.toLowerCase().contains("\"locality\"".toLowerCase())) {
                            xcidade=info;
                        }
                        if (tipo.toLowerCase().contains("\"administrative_area_level_2\"".toLowerCase())) {
                            xcidade=info;
                        }
                        if (tipo.toLowerCase().contains("\"sublocality_level_1\"".toLowerCase())) {
                            xbairro=info;
                        }
                        if (tipo.toLowerCase().contains("\"country\"".toLowerCase())) {
                            xpais=info;
                        }
                        if (tipo.toLowerCase().contains("\"administrative_area_level_1\"".toLowerCase())) {
                            // The state takes the short_name, for example a two-letter
                            // abbreviation, where the other fields take the long_name.
                            xuf=infocurta;
                            Log.d("WS","uf "+xuf);
                        }
                        // This runs after every component. xbairro is filled from xcidade until a
                        // sublocality_level_1 component is seen, so it stays null only while the
                        // city is also null. A sublocality that appears later still overwrites
                        // this fallback.
                        if (xbairro==null) {
                            xbairro=xcidade;  // para atualizar bairro no login, não deixar nulo
                        }
                    }
                }
                String dadosdoregistro = "Metodo "+metodo;  // as vezes vem nula
                dadosdoregistro=dadosdoregistro+"-"+xpais+"-"+xuf+"-"+xcidade+"-"+xbairro+"-"+xcep+"-"+xlogradouro+"-"+xnumero+":"+xlat+","+xlong;
                Log.d("WSX GEOCAPTURA", "dadosdoregistro:"+dadosdoregistro);
            }
            // Switches back to the UI thread because the post-execute step closes the dialog and
            // may show alerts or start activities.
            runOnUiThread(() -> {TaskJson_Ler_PostExecute();});

        } catch (JSONException e) {
            Log.e("WSX", "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> {TaskJson_Ler_PostExecute();});
        }
    }

    /**
     * Every outcome of the geocode request reaches this method: success, HTTP error, timeout or
     * exception. It closes the dialog, stops the animation, and lets MontaPagina decide between
     * retrying, confirming and saving based on xlogradouro.
     */
    public void TaskJson_Ler_PostExecute() {
        if (progressDialog != null) {
            progressDialog.close();
        }
        mHandlerAnimacao.removeCallbacksAndMessages(null);  // para a animação
        MontaPagina();
    }


    /* ******************************************* GRAVAR DADOS ******************************************* */

    public void TaskJson_Gravar_Pre() {
        // URL_WS must already hold the server URL built by Gravar at this point.
        progressDialog = new MyProgressDialog(GeoCaptura.this, "Aguarde...");
        progressDialog.show();

        Log.d("WSX", "TaskJson_Gravar_Pre URL_WS: " + URL_WS);

        TaskJson_Gravar_Novo(URL_WS);
    }

    /**
     * Same pattern as TaskJson_Ler_Novo. TaskJson_Gravar_PostExecute is posted after every
     * response, failed or not, and after a timeout or an exception.
     */
    private void TaskJson_Gravar_Novo(String urlToRead) {
        // The HTTP handling matches TaskJson_Ler_Novo. A non-200 code, a timeout or an exception
        // leaves ret_info unchanged before posting: "Undefined" in a fresh instance, or an earlier
        // value set by processar_Ler. Either way, any value other than "Success" ends in
        // ErroGravar.
        new Thread(() -> {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlToRead);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(10000); // Timeout de conexão de 10 segundos
                urlConnection.setReadTimeout(10000); // Timeout de leitura de 10 segundos

                // Verifique o código de resposta
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    processar_Gravar(result.toString());
                } else {
                    Log.i("WSX", "Erro na requisição HTTP, Código: " + responseCode);
                    runOnUiThread(() -> {TaskJson_Gravar_PostExecute();});
                }
            } catch (SocketTimeoutException e) {
                Log.i("WSX", "Timeout ao ler o InputStream", e);
                runOnUiThread(() -> {TaskJson_Gravar_PostExecute();});
            } catch (Exception e) {
                Log.i("WSX", "Erro ao acessar o JSON", e);
                runOnUiThread(() -> {TaskJson_Gravar_PostExecute();});
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("WSX", "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }


    // Processar_Gravar
    private void processar_Gravar(String result) {
        // Expects a "retorno" array of objects that each carry ret_info. The last element's value
        // wins: [{"ret_info":"FAILURE"},{"ret_info":"Success"}] yields "Success". An empty array
        // keeps "FAILURE". A missing key or malformed JSON sets "FAILURE" and still posts the
        // PostExecute.
        try {
            ret_info = "FAILURE";
            JSONObject jObject = new JSONObject(result);
            JSONArray retorno = jObject.getJSONArray("retorno");
            int len = retorno.length();
            for (int i=0; i<len; i++) {
                JSONObject json_data    = retorno.getJSONObject(i);
                ret_info    = json_data.getString("ret_info");
            }
            runOnUiThread(() -> {TaskJson_Gravar_PostExecute();});

        } catch (JSONException e) {
            Log.e("WSX", "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> {TaskJson_Gravar_PostExecute();});
        }
    }

    /**
     * Closes the dialog before TratarRetorno so that the follow-up alert or Home screen is not
     * covered by it.
     */
    public void TaskJson_Gravar_PostExecute() {
        if (progressDialog != null) {
            progressDialog.close();
        }
        TratarRetorno();
    }


}  // fim da classe
