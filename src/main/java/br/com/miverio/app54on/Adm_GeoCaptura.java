/*
 * Finds the device's position, turns it into a street address with the Google Maps Geocoding API,
 * and asks the user to confirm it before passing it to the next screen. onCreate reads the admin
 * name, user id and settings (including the Maps key) from two local SQLite databases, then asks
 * for location permission. A granted permission leads to continue_localizar, which reads the
 * coordinates and starts loadPageTask. That task fills the x* address fields on a worker thread
 * through BuscaEndereco and JSONFileEnd, then MontaPagina reads them on the UI thread. When no
 * street is found, the activity relaunches itself through Loop, counting attempts in the contador
 * intent extra.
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
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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

public class Adm_GeoCaptura extends Activity  implements Runnable  {
	
	TextView tvAddress;
	String xlogradouro, xlat, xlong, userid = "", origem = "";
	String xnumero,xbairro,xcidade,xcep,xuf,xpais,xresultado;
    String cli, wifi, rede, codguia, keymapapi, versaoapp, versaodb, msgerrodebug;
	Button btnShowAddress, btnGPSShowLocation;
    String nomeadmin = "";
    /**
     * Number of self-relaunches so far. It is carried between instances only through the
     * "contador" intent extra, because Loop finishes the current instance.
     */
    int contador;

	private GPSTracker gps;
    TextView Texto,aguarde;

	private String URL_WS;
	private String page;
	String erroconexao="";
	/**
	 * Holds the raw address_components text of the last geocoding result parsed; "Undefined" until
	 * a response is parsed.
	 */
	String ret_info = "Undefined";

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    Cursor cursor;

    String nomebancousuario = "Usuario";

    SQLiteDatabase bancodadosusuario = null;
    String providerenable = "False";
    String metodo="";
    String erro="";
    String SQLupdate;

    private static final int REQUEST_CODE_ACCESS_FINE_LOCATION = 1;

    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    private static double currentLat, currentLon;

    /**
     * Created during field initialisation on the main thread, so the delayed Runnable posted in
     * MontaPagina runs Loop on the UI thread.
     */
    private Handler mHandler = new Handler();
    ProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.adm_geocaptura);

        Log.d("WSX ACTITIVY", "********************* Adm_Geocaptura");

        Log.d("WSX ORIGEM ", origem);

        // The admin name is taken only when login has exactly one row; otherwise, or on any
        // exception, nomeadmin stays "" and only appears empty in the title.
        try {
            // ABRE O BANCO DE DADOS USUARIO
            bancodadosusuario = openOrCreateDatabase(nomebancousuario,
                    Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free5 FROM login",
                    null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
            }
        } catch (Exception e) {

        } finally {
            bancodadosusuario.close();
        }

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        if( msgerrodebug.equals("On")){
            setTitle("Adm_Menu " + nomeadmin);}
        else{
            setTitle("ADM: "+nomeadmin);
        }

		tvAddress = (TextView) findViewById(R.id.tvAddress);
		aguarde = (TextView) findViewById(R.id.aguarde);

        origem = getIntent().getStringExtra("origem");
        Log.d("WSX origem", origem);

        userid = getIntent().getStringExtra("userid");

        // The first launch has no extra, so counting starts at 0.
        contador= getIntent().getIntExtra("contador", 0);

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // The userid received in the intent is replaced by login.free1 whenever that table has
        // exactly one row.
        try {
            // ABRE O BANCO DE DADOS USUARIO
            bancodadosusuario = openOrCreateDatabase(nomebancousuario,
                    Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT  free1 FROM login",
                    null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor
                        .getColumnIndexOrThrow("free1"));
            }
        } catch (Exception e) {

        } finally {
            bancodadosusuario.close();
        }

        try {
            // ABRE O BANCO DE DADOS USUARIO
            bancodadosusuario = openOrCreateDatabase(nomebancousuario,
                    Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery(
                    "SELECT  free1,editora,guia FROM config", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                wifi = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor
                        .getColumnIndexOrThrow("guia"));

                // A free1 value of "1" means phone network; any other value, including a missing
                // one, means Wifi.
                if (wifi.equals("1")) {
                    rede = "Rede Fone";
                } else {
                    rede = "Wifi";
                }

            }
        } catch (Exception e) {
        } finally {
            bancodadosusuario.close();
        }

        // #############################################
        // CONSULTA A TABELA DE CONFIGURAÇÃO

        bancodados = openOrCreateDatabase(nomebanco,
                Context.MODE_PRIVATE, null);
        // Unlike the Usuario reads, this read of the MiveRio config is not guarded by a row count.
        // With no rows, moveToFirst fails and the getString calls throw, so keymapapi stays null
        // and the alert is shown.
        cursor = bancodados.rawQuery("select * from config", null);
        cursor.moveToFirst();
        try {

            versaoapp = cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));
            versaodb = cursor.getString(cursor.getColumnIndexOrThrow("versaodb"));
            keymapapi = cursor.getString(cursor.getColumnIndexOrThrow("keymapapi"));


        } catch (Exception e) {

            MensagemAlerta("Erro", "Não foi possível ler db. "+e);

        } finally {
            bancodados.close();

        }

        int sdkVersion = Build.VERSION.SDK_INT;
        Log.d("WSX", "sdkVersion " + sdkVersion);

        Log.d("WSX", "release "+Build.VERSION.RELEASE);

        // The result arrives asynchronously in onRequestPermissionsResult, and the location lookup
        // starts only from there.
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_CODE_ACCESS_FINE_LOCATION);

            Log.d("WSX", "sdkVersion >= 23 " + sdkVersion);

    }

    /**
     * Needs location permission to have been granted, since it is only called from the permission
     * callback. If the tracker cannot provide a location, the settings prompt is shown and no
     * geocoding request is made.
     */
    public void continue_localizar(){
        Log.d("WSX", "continue_localizar");

        // Criar um objeto GPS com o contexto atual
        gps = new GPSTracker(Adm_GeoCaptura.this);

        // Verificar se pode obter as coordenadas do GPS (latitude/longitude)
        if(gps.canGetLocation()){

            // Atualize a latitude e a longitude para ativar o listener às alterações GPS.
            gps.refresh();

            // Criar as variáveis locais para manter a latitude e longitude.
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            metodo = gps.getMetodo();

            // Stored as strings because they are inserted into the request URL and passed on as
            // intent extras.
            xlat =String.valueOf(latitude);
            xlong =String.valueOf(longitude);

            Log.d("WSX", "latitude "+xlat);
            Log.d("WSX", "longitude " + xlong);
            Log.d("WSX", "vai para loadpagetask");
            new loadPageTask().execute();


        }else{
            Alerta();
        }

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ACCESS_FINE_LOCATION:
                // Se o usuário conceder permissão para acessar sua localização, grantResults terá um único elemento de resultado, que será PERMISSION_GRANTED
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    continue_localizar();
                } else {
                    Toast.makeText(Adm_GeoCaptura.this, "Localização dos estabelecimentos mais próximas desativada.", Toast.LENGTH_LONG).show();
                    // Opens Adm_Add_05 without finishing this activity.
                    SairAbandonar();
                }

                break;

        }
    }





	/**
	 * Runs on the UI thread after the background lookup, with xlogradouro null meaning no route
	 * was found. Trace: launches with contador 0 through 5 each wait 1.5 s and relaunch with
	 * contador+1. The launch that arrives with 6 fails the check, so after six automatic retries
	 * the user is asked instead. Choosing SIM passes 7, so each later failure asks again at once.
	 */
	public void MontaPagina() {

		if (xlogradouro == null) {
            Log.e("WSX", "contador " + contador);
            if (contador > 5){
                Confirmar_NovaTentativa();

            }else{

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Loop();
                    }
                }, 1500);

            }


		} else {

			// Hides the waiting text. Texto is then pointed at the endereco view, while the
			// address itself is shown only in the dialog.
			Texto = (TextView) findViewById(R.id.aguarde);
			Texto.setVisibility(View.GONE);
			Texto = (TextView) findViewById(R.id.endereco);

             Confirmar_Endereco();
		}

	}

    /**
     * Keeps the network request off the UI thread. onPostExecute runs on the UI thread, so
     * MontaPagina reads the x* fields only after doInBackground has finished writing them.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(String... params) {

            // Any failure inside is caught and logged further down, so the task always reaches
            // onPostExecute.
            BuscaEndereco();

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            MontaPagina();

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
        }
    }

	// ##########################################################################
	// ENCONTRA O ENDEREÇO -- INÍCIO
	//#############################################################################################


	public void BuscaEndereco() {

		// Uses keymapapi as read in onCreate. If that read failed, the text "null" ends up in the
		// key parameter.
		String suffixx = "sensor=false&key="+keymapapi+"&language=pt-BR&region=br";
        URL_WS = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                        + xlat + "," + xlong + "&" + suffixx;

        // A URL contém a chave da API; registra apenas as coordenadas
        Log.d("WSX", "geocode latlng=" + xlat + "," + xlong);

        run_busca_endereco();



        Log.e("WS", "confirmar endereco");



	}

    /**
     * Exceptions from fetching or parsing are only logged. The x* fields keep whatever was set
     * before the failure, and MontaPagina decides from xlogradouro.
     */
    public void run_busca_endereco() {
        try {


            JSONFileEnd(URL_WS);

            //short_name   nome abreviado
            //long_name  nome completo
            //administrative_area_level_1
            //administrative_area_level_2
            //street_number
            //route
            //country
            //locality
            //postal_code
            //sublocality | neighborhood



        } catch (Exception e) {

            Log.e("WS", e.toString());

        }

    }

	/**
	 * Walks every geocoding result and copies address components into the x* fields by type. A
	 * field is only written when a component of its type appears, so a later result overwrites
	 * only the fields it contains.
	 */
	private void JSONFileEnd(String url) {

		try {
			// GetHttp leaves page as "" when the request fails. That text is not a JSON object, so
			// parsing throws, and the catch below logs it.
			page = new GetHttp(url).page;
			JSONTokener t = new JSONTokener(page);
			JSONObject o = (JSONObject) t.nextValue();
			JSONArray results = o.getJSONArray("results");

            // Set to 1 once a result yields a 5- or 9-character postal code. Later results are
            // then skipped, but the rest of the current result's components are still read.
            int flag = 0;

			for (int i = 0; i < results.length(); i++) {
				String item = results.getString(i);

				t = new JSONTokener(item);
				o = (JSONObject) t.nextValue();
				ret_info =  o.getString("address_components");
                if(flag == 0){

                    JSONArray objects = o.getJSONArray("address_components");
                    // On an empty address_components array this throws JSONException, which ends
                    // parsing of all remaining results.
                    objects.getString(0);

                    for (int k = 0; k < objects.length(); k++) {

                        JSONObject jsonobject=objects.getJSONObject(k);

                        // types is read as its JSON array text, e.g.
                        // ["sublocality","sublocality_level_1","political"]. The quoted names in
                        // the checks below force whole-element matches, so "\"locality\"" does not
                        // match inside "sublocality".
                        String  tipo1=jsonobject.getString("types");
                        String  long_name=jsonobject.getString("long_name");
                        String  short_name=jsonobject.getString("short_name");

                        Log.d("WS LINE","TIPO:"+tipo1+"-INFO:"+long_name);

                        if (tipo1.toLowerCase().contains("\"street_number\"".toLowerCase())) {xnumero=long_name;}
                        if (tipo1.toLowerCase().contains("\"route\"".toLowerCase())) {xlogradouro=long_name;}
                        // Example: "20040" becomes "20040-000" (9 characters) and stops later
                        // results. "20040-020" stops them unchanged. Any other length is kept, but
                        // later results may replace it.
                        if (tipo1.toLowerCase().contains("\"postal_code\"".toLowerCase())){
                            xcep = long_name;
                            if (xcep.length()==5){
                                xcep = xcep + "-000";
                                flag=1;

                            }
                            if (xcep.length()==9){
                                flag=1;
                            }


                        }
                        // Both locality and administrative_area_level_2 write xcidade, so
                        // whichever comes later in the component array wins.
                        if (tipo1.toLowerCase().contains("\"locality\"".toLowerCase())) {xcidade=long_name;}

                        if (tipo1.toLowerCase().contains("\"administrative_area_level_2\"".toLowerCase())) {xcidade=long_name;}


                        if (tipo1.toLowerCase().contains("\"sublocality_level_1\"".toLowerCase())) {xbairro=long_name;}
                        if (tipo1.toLowerCase().contains("\"country\"".toLowerCase())) {xpais=long_name;}

                        if (tipo1.toLowerCase().contains("\"administrative_area_level_1\"".toLowerCase())) {
                            // The state takes short_name (e.g. "RJ"), while every other field
                            // takes long_name.
                            xuf=short_name;
                            Log.d("WS","uf "+xuf);

                        }

                        // Checked after each component, so the neighbourhood falls back to the
                        // city found so far (possibly still null). A later sublocality_level_1
                        // component still overwrites it.
                        if (xbairro==null) {xbairro=xcidade;}

                    }



                }
			}

		} catch (Exception e) {
			Log.e("WS", e.toString());
		}
	}

    // ##########################################################################
	// ENCONTRA O ENDEREÇO -- FIM
	//#############################################################################################

	class GetHttp {

		public String page = "";
		
		/**
		 * Performs a blocking GET and keeps the whole body in page. Errors are caught and logged
		 * here, so callers get page == "" instead of an exception.
		 */
		public GetHttp(String url) throws Exception {
			BufferedReader in = null;

			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
				HttpGet request = new HttpGet();
				request.setHeader("Content-Type", "text/plain; charset=utf-8");
				request.setURI(new URI(url));
				HttpResponse response = client.execute(request);
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// Each line has the platform line separator added back, because readLine strips
				// the original line endings.
				String NL = System.getProperty("line.separator");
				
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
					// Logs the whole accumulated body after each line, so the log grows with every
					// line read.
					Log.d("GetHttp", sb.toString());
				}
				
				in.close();

				Log.d("GetHttp", "Leitura de buffer finalizada");

				page = sb.toString();
				return;
			} catch (Exception e) {
			Log.e("GetHttp", e.toString());
			}finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e("GetHttp", e.toString());
					}
				}
			}
		}


				
	}

    /**
     * The Configurar button opens the system location settings. Returning from them triggers
     * onRestart, which relaunches this activity to try again.
     */
    public void Alerta() {

        AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(this, R.style.EcomStyledDialog);


        alertDialogBuilder.setTitle("CONFIGURAÇÃO");

        alertDialogBuilder
                .setMessage("O Guia SOS precisa que você habilite a sua localização na configuração do seu aparelho. Vamos habilitar ?")

                .setPositiveButton("Configurar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                    }

                });

        alertDialogBuilder.setNegativeButton("Não, Obrigado",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Voltar();
            }

        });

        alertDialogBuilder.show();

    }

    /**
     * Runs whenever the user returns to this stopped activity, for example from location settings.
     * Each return counts as one attempt in contador.
     */
    @Override
    protected void onRestart(){
        super.onRestart();
        Loop();
    }

    /**
     * Increments contador and starts a fresh copy of this activity with the same userid and
     * origem, then finishes this one. The new instance redoes onCreate, including the permission
     * request.
     */
    public void Loop() {
        contador++;
        Intent MyActivity = new Intent(Adm_GeoCaptura.this,Adm_GeoCaptura.class);
        MyActivity.setAction(Intent.ACTION_MAIN);
        MyActivity.putExtra("userid",userid);
        MyActivity.putExtra("origem", origem);
        MyActivity.putExtra("contador", contador);
        startActivity(MyActivity);
        finish();
    }

    /**
     * finish is also called again inside Adm_CadEndConfFinal, before the next screen is started.
     */
    public void Avancar(){
        finish();
        Adm_CadEndConfFinal();
    }

    public void Voltar(){
            finish();
    }


    /**
     * Not cancelable, so the user must pick SIM (go on with the geocoded address) or NÃO (open
     * Adm_CadEnd without the geocoded fields).
     */
    public void Confirmar_Endereco() {

        AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(this, R.style.EcomStyledDialog);

        alertDialogBuilder.setTitle("Localização:");

        // Java string concatenation prints any field that was never found as the text "null".
        alertDialogBuilder
                .setMessage(xlogradouro+"\n" +"Bairro:"+xbairro+"\n"+"Cidade:"+xcidade+"\n"+"Cep:"+xcep+"\n\n" +"Sua localização está correta ?")
                .setIcon(R.drawable.ecomalerta)
                .setCancelable(false)
                .setPositiveButton("SIM",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Avancar();
                    }

                });

        alertDialogBuilder.setNegativeButton("NÃO",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                CadEnd();
            }

        });

        alertDialogBuilder.show();
    }


    /**
     * Shown once contador exceeds 5. SIM relaunches through Loop, and NÃO leaves for Adm_Add_05.
     */
    public void Confirmar_NovaTentativa() {

        AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(this, R.style.EcomStyledDialog);

        alertDialogBuilder.setTitle("Aviso");

        alertDialogBuilder
                .setMessage("Não foi possível obter a sua localização, quer tentar novamente ?")
                .setIcon(R.drawable.ecomalerta)
                .setPositiveButton("SIM",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Loop();
                    }

                });

        alertDialogBuilder.setNegativeButton("NÃO",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                SairAbandonar();
            }

        });

        alertDialogBuilder.show();
    }


    /**
     * Passes every geocoded field plus the raw coordinate strings, with captacao naming this
     * screen as the source. Any exception is swallowed after finish, so a failure here just closes
     * the screen.
     */
    public void Adm_CadEndConfFinal() {

        try {
            finish();
            Intent MyActivity = new Intent(Adm_GeoCaptura.this,Adm_CadEndConfFinal.class);
            MyActivity.putExtra("Pais", xpais);
            MyActivity.putExtra("Uf", xuf);
            MyActivity.putExtra("Cidade", xcidade);
            MyActivity.putExtra("Bairro", xbairro);
            MyActivity.putExtra("Cep", xcep);
            MyActivity.putExtra("Logradouro",xlogradouro);
            MyActivity.putExtra("Latitude",xlat);
            MyActivity.putExtra("Longitude",xlong	);
            MyActivity.putExtra("userid", userid);
            MyActivity.putExtra("captacao","Adm_Geocaptura");
            MyActivity.putExtra("origem", origem);
            MyActivity.setAction(Intent.ACTION_MAIN);
            startActivity(MyActivity);

        } catch (Exception e) {

        }
    }

	/**
	 * Forwards only userid and origem; none of the geocoded fields are passed.
	 */
	public void CadEnd() {
		try{
			finish();
            Intent MyActivity = new Intent(Adm_GeoCaptura.this,Adm_CadEnd.class);

            MyActivity.putExtra("userid",userid);
            MyActivity.putExtra("origem",origem);

            MyActivity.setAction(Intent.ACTION_MAIN);
			startActivity(MyActivity);				
		
		}catch(Exception e) {
			MensagemAlerta("Erro", "Não foi possível avançar"+ e);
		}
	}

    public void SairAbandonar() {
        try{

            Intent MyActivity = new Intent(Adm_GeoCaptura.this,Adm_Add_05.class);
            MyActivity.setAction(Intent.ACTION_MAIN);
            startActivity(MyActivity);

        }catch(Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }


	/**
	 * Shows only Mensagem, with an ok button that just dismisses the dialog.
	 */
	public void MensagemAlerta (String Titulo,String Mensagem) {

        AlertDialog.Builder alertadd= new AlertDialog.Builder(this, R.style.EcomStyledDialog);

		//define a mensagem
		alertadd.setMessage(Mensagem);
		
		//define um botão como positivo
		alertadd.setNeutralButton("ok", null);
		
		alertadd.show();
	}

    @Override
    public void run() {

    }
}
