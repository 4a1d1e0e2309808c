/*
 * Captures the device's GPS position for an admin flow and then either sends it to a remote PHP
 * service or hands it to a map screen, depending on the caller's origem extra. onCreate loads the
 * server base address, user id, network, client and guide codes, and app and db versions from two
 * local SQLite databases, then requests location permission. The permission callback reads a fix
 * and calls MontaPagina. A zero or empty longitude makes MontaPagina retry by relaunching the
 * activity through Loop, and after more than five tries it asks the user. A valid fix either
 * registers at once, opens Adm_Mapa or waits for the confirm button; registration fills URL_WS,
 * runs loadPageTask in the background, and ret_info decides between leaving through Sair and
 * showing an error.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GeoCapturaAdm extends Activity implements Runnable {
	/**
	 * Retry count, restored from the "contador" extra on every launch, because each retry is a new
	 * instance of this activity.
	 */
	int contador;
	TextView aguarde, Text;
	private GPSTracker gps;
	ProgressBar progressbar;
	TextView tvAddress;
	Button buttonvoltar;
	Button buttonconfirmar;
	private static double currentLat = 0;
	private static double currentLon = 0;
	/**
	 * Request address shared between Registrar, which writes it on the UI thread, and
	 * run_busca_remoto, which reads it on the loadPageTask worker thread.
	 */
	private String URL_WS;
	/**
	 * Holds the "ri" value of the last server reply and keeps "Undefined" until a reply is parsed;
	 * onPostExecute treats only "Success" as a completed registration.
	 */
	String ret_info="Undefined",metodo,local,wifi,rede,cli,codguia;
	private String page;
	/**
	 * Posts the delayed retry in MontaPagina back onto the main thread.
	 */
	private Handler mHandler = new Handler();
	String msgerrodebug,versaoapp,versaodb;

	String xlat,xlng;
	/**
	 * Local database that holds the config table with conexdb, versaoapp and versaodb.
	 */
	String nomebanco="MiveRio";
	Cursor cursor;
	SQLiteDatabase bancodados=null;

	/**
	 * Second local database, holding the login and config tables read in onCreate.
	 */
	String nomebancousuario="Usuario";
	SQLiteDatabase bancodadosusuario=null;

	// INPUTS
	String erro="",userid="",origem="";
	String codcli="";
	String codclipromo="";
	String andautonum="";
	String ordenacao="";
	String cadastro_nome="";
	String acaoseguinte="";
	String conexdb="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geocapturaadm);

		try {
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			// conexdb is the base address that Registrar puts in front of "services/adm/...". If
			// the config row is missing, getString throws, only a log line is written, and conexdb
			// stays "".
			cursor = bancodados.rawQuery("select conexdb from config",null);
			cursor.moveToFirst();
			conexdb= cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} catch (Exception e) {
			Log.d("WSX","Erro ao buscar CONEXDB");
		} finally { bancodados.close(); }

	    tvAddress = (TextView) findViewById(R.id.tvAddress);
	    aguarde=(TextView) findViewById(R.id.aguarde);
		progressbar =  findViewById(R.id.loadingBar);
		buttonconfirmar = (Button) findViewById(R.id.bt_confirmar);
		buttonvoltar = (Button) findViewById(R.id.bt_voltar);

		Log.d("WSX","************************** GEOCAPTURAADM *************************");

		// pegar o contador
		contador = getIntent().getIntExtra("contador", 0);
		// pegar o parâmetro e colocar na variável tipo presente no activity anterior
		origem = getIntent().getStringExtra("origem");
		// The userid extra is only a fallback: the free1 value from the login table replaces it
		// below when exactly one login row exists.
		userid = getIntent().getStringExtra("userid");
		codcli = getIntent().getStringExtra("codcli");
		codclipromo = getIntent().getStringExtra("codclipromo");
		andautonum = getIntent().getStringExtra("andautonum");
		ordenacao = getIntent().getStringExtra("ordenacao");
		cadastro_nome = getIntent().getStringExtra("cadastro_nome");
		acaoseguinte = getIntent().getStringExtra("acaoseguinte");

		Log.d("WSX"," cadastro_nome ******  "+cadastro_nome);

		msgerrodebug=getResources().getString(R.string.msgerrodebug);

		// ler id do usuario
		try {
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
			cursor = bancodadosusuario.rawQuery("SELECT  free1 FROM login", null);
			// se encontrou o registro no banco de dados local...
			if(cursor.getCount()==1) {
				cursor.moveToFirst();
				userid=cursor.getString(cursor.getColumnIndexOrThrow("free1"));
			}
		} catch (Exception e) {
		} finally { bancodadosusuario.close(); }

		// descobrir se estou usando wifi ou celular editora e guia
		try {
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
			// wifi, cli and codguia are set only when exactly one config row exists; otherwise
			// they stay null, and codguia then goes into the URL as the text "null".
			cursor = bancodadosusuario.rawQuery("SELECT free1,editora,guia FROM config", null);
			// se encontrou o registro no banco de dados local...
			if(cursor.getCount()==1) {
				cursor.moveToFirst();
				wifi=cursor.getString(cursor.getColumnIndexOrThrow("free1"));
				cli=cursor.getString(cursor.getColumnIndexOrThrow("editora"));
				codguia=cursor.getString(cursor.getColumnIndexOrThrow("guia"));
				// 0 wifi, 1 celular
				if (wifi.equals("1")) {
					rede="Rede Fone";
					Log.d("WSX","acessando internet pela rede do celular");
				} else {
					rede="Wifi";
					Log.d("WSX","acessando internet pelo WIFI");
				}
			}
		} catch (Exception e) {
		} finally { bancodadosusuario.close(); }

		// descobrir ver app, ver db
		bancodados = openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE,null);
		// moveToFirst is outside the try, so only a missing versaoapp or versaodb column is
		// reported through MensagemAlerta.
		cursor = bancodados.rawQuery("select * from config",null);
		cursor.moveToFirst();
		try {
			// ler banco de dados local
			versaoapp=cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));
			versaodb=cursor.getString(cursor.getColumnIndexOrThrow("versaodb"));
		} catch (Exception e) {
			MensagemAlerta("Erro","Não foi possível ler db. "+e);
		} finally { bancodados.close(); }

		Log.d("WSX", "localizando GPS....");
		Log.d("WSX", "sdkVersion " + Build.VERSION.SDK_INT);
		Log.d("WSX", "release " + Build.VERSION.RELEASE);

		// The code does not wait for the user's answer: the fix read just below is stored, but
		// MontaPagina runs only through onRequestPermissionsResult with request code 1, which
		// reads a fresh fix.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

		gps = new GPSTracker(GeoCapturaAdm.this);
		// When location cannot be read, Alerta offers the device settings; returning from them
		// triggers onRestart, which retries through Loop.
		if (gps.canGetLocation()) {
			gps.refresh();
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();

			metodo=gps.getMetodo();

			// String.valueOf(double) gives text such as "0.0" for no fix, and MontaPagina relies
			// on this when it compares xlng with "0.0".
			xlat=String.valueOf(latitude);
			xlng=String.valueOf(longitude);
		} else {
			// Alerta
			Alerta();
		}

	}

	public void MontaPagina() {

		Log.d("WSX","MONTA PAGINA");

		// No longitude yet: for example, with contador 6 the user is asked whether to retry, and
		// with contador 3 the activity is relaunched 1.5 s later carrying contador 4.
		if ((xlng.equals("0.0"))||(xlng.equals(""))) {
			Log.e("WSX","contador "+contador);
			if (contador>5) {
				Confirmar_NovaTentativa();
			} else {
				// tentar novamente após 1,5 segundo
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Loop();
					}
				}, 1500);
			}
		} else {

			// The coordinates are shown before the origem branch runs, so the user also sees them
			// on the confirm-button path.
			tvAddress.setText("Lat: " + xlat + "\nLng: " + xlng);
			if ( (xlat.equals("0,0"))||(xlat.equals("")) ) {
				// On this path contador rises by two, because Loop increments it again before
				// passing it on.
				contador++;
				Loop();
			} else {
				// spot perfeito
				switch (origem) {
					// origem must not be null here, because a switch on a String throws on null;
					// the Adm_Contrato_Proximos caller skips the confirm button and registers at
					// once.
					case "Adm_Contrato_Proximos":
						Registrar();
						break;
					case "Home_Anunciante":
						Adm_Mapa();
						break;
					// Any other origem shows the text and the confirm button and waits for the
					// user, whose tap calls Registrar.
					default:
						aguarde.setText("Localização Obtida:");
						Text = (TextView) findViewById(R.id.texto);
						Text.setVisibility(View.VISIBLE);
						Text = (TextView) findViewById(R.id.bt_confirmar);
						Text.setVisibility(View.VISIBLE);
						addListenerOnButton();
						break;
				}

			}

		}
	}

	/**
	 * Reached only after permission is granted; it builds a new GPSTracker so the fix is read with
	 * the permission in place, then hands the result to MontaPagina.
	 */
	public void continue_localizar() {
		Log.d("WSX","CONTINUE LOCALIZAR");

		gps = new GPSTracker(GeoCapturaAdm.this);
		if (gps.canGetLocation()) {
			gps.refresh();
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			metodo=gps.getMetodo();

			xlat=String.valueOf(latitude);
			xlng=String.valueOf(longitude);

			MontaPagina();
		} else {
			// Alerta
			Alerta();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Only the first result is checked, which is ACCESS_FINE_LOCATION because that
					// is the first entry in the request.
					continue_localizar();
				} else {
					// permissão negada
					Toast.makeText(this, "Localização esta desativada.", Toast.LENGTH_LONG).show();
					SairAbandonar();
				}
				break;
			}
		}
	}

	/**
	 * Leaves without starting any other screen, unlike Sair, which sends the user back to the
	 * caller.
	 */
	public void SairAbandonar() {
		try {
			finish();
		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
		}
	}

	public void Alerta() {
		// Habilitar o local com permissão do usuario
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("CONFIGURAÇÃO");
		alertDialog.setMessage("O Guia SOS gostaria de detectar a sua localização para melhor ordenar as informações para você! Você pode habilitar a sua localização na configuração do seu aparelho ?");
		alertDialog.setPositiveButton("Configurar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system location settings; when the user comes back, onRestart runs
				// Loop to retry with location turned on.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		alertDialog.setNegativeButton("Não, Obrigado", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Sair();
			}
		});
		alertDialog.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Every return to this activity after it was stopped, including from the settings screen,
		// starts a fresh attempt and finishes this instance.
		Loop();
	}

	/**
	 * Retries by starting a fresh copy of this activity and finishing the current one. contador is
	 * the only retry state, and it survives only as an intent extra. ordenacao, cadastro_nome and
	 * acaoseguinte are passed on as well, so Sair() still has them after a retry.
	 */
	public void Loop() {
		contador++;
		Intent intent = new Intent(GeoCapturaAdm.this, GeoCapturaAdm.class);
		intent.setAction(Intent.ACTION_MAIN);

		intent.putExtra("userid",userid);
		intent.putExtra("origem", origem);
		intent.putExtra("contador", contador);
		intent.putExtra("codcli",codcli);
		intent.putExtra("codclipromo",codclipromo);
		intent.putExtra("andautonum",andautonum);
		intent.putExtra("ordenacao", ordenacao);
		intent.putExtra("cadastro_nome", cadastro_nome);
		intent.putExtra("acaoseguinte", acaoseguinte);

		startActivity(intent);
		finish();
	}

	public void addListenerOnButton() {

		buttonconfirmar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// acrescentar codguia, versao db, versao app e rede
				local=local+"  rede: "+rede+" ver app: "+versaoapp+" ver db:"+versaodb+" cli:"+cli+" cod guia:"+codguia;
				// local is appended to again on each tap, so repeated taps make the cad parameter
				// longer each time.
				Log.d("WSX","local:"+local+" e vai para registrar.");

				Registrar();
			}
		});

		buttonvoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sair();
			}
		});

	}

	// EXECUTA A BUSCA REMOTA EM PHP
	public void run_busca_remoto() {
		// Runs on the loadPageTask worker thread and depends on Registrar having set URL_WS first.
		try {
			JSONFile(URL_WS);
		} catch (Exception e) {
			Log.e("WS", e.toString());
			setTitle("Erro...run busca remoto");
		}
	}

	// classe interna para fazer uma conexão Get
	class GetHttp {
		/**
		 * Stays "" when the request or the read fails, because the constructor catches every
		 * exception itself and only logs it.
		 */
		public String page = "";

		public GetHttp(String url) throws Exception
		{
			BufferedReader in = null;
			try {
				HttpClient client = new DefaultHttpClient();
				// Sends "android" as the User-Agent header of the request.
				client.getParams().setParameter("http.useragent", "android");

				HttpGet request = new HttpGet();

				request.setHeader("Content-Type", "text/plain; charset=utf-8");
				request.setURI(new URI(url));

				HttpResponse response = client.execute(request);
				in = new BufferedReader
						(new InputStreamReader(response.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");
				String line = "";
				// Each line read is joined with the platform line separator, so the line breaks in
				// page may differ from the server's.
				String NL = System.getProperty("line.separator");

				Log.d("GetHttp","Iniciando leitura de buffer.");

				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
					Log.d("GetHttp",sb.toString());
				}
				in.close();

				Log.d("GetHttp","Leitura de buffer finalizada");

				// page is assigned only after the whole body has been read, so a failed read
				// leaves it "" and not partly filled.
				page = sb.toString();
			} catch (Exception e) {
				Log.e("GetHttp", e.toString());
			} finally{
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						Log.e("GetHttp", e.toString());
					}
			}
		}
	}

	// EXECUTA UMA BUSCA REMOTA JSON ATRAVEZ DO ENDEREÇO URL
	private void JSONFile(String url) {
		try {
			// instacia variável page para php
			page = new GetHttp(url).page;
			// The reply must be an object with a "retorno" array; an empty page makes this line
			// throw, and ret_info then keeps its earlier value.
			JSONObject jObject = new JSONObject(new JSONTokener(page));
			JSONArray jArray = jObject.getJSONArray("retorno");

			// Each array entry is read as a string and parsed again as an object, so only the "ri"
			// of the last entry remains in ret_info.
			for (int i = 0; i < jArray.length(); i++) {
				// retorna para a variável
				jObject = new JSONObject(new JSONTokener(jArray.getString(i)));

				ret_info = jObject.getString("ri");
				Log.d("WS","" + ret_info);

			}
		} catch (Exception e) {
			Log.e("WS", e.toString());
		}
	}

	/**
	 * The choice after more than five failed tries: SIM relaunches through Loop, and NÃO returns
	 * to the caller through Sair.
	 */
	public void Confirmar_NovaTentativa() {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Aviso");
		alertbox.setMessage("Não foi possível obter a sua localização, quer tentar novamente ?");
		alertbox.setIcon(R.drawable.ecomalerta);
		alertbox.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Loop();
			}
		});
		alertbox.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Sair();
			}
		});
		alertbox.show();
	}

	public void Cadastro_nok() {
		try {
			Intent mIntent = new Intent(GeoCapturaAdm.this, Aviso.class);
			mIntent.setAction(Intent.ACTION_MAIN);
			mIntent.putExtra("msg", erro);
			mIntent.putExtra("acaoseguinte", "Home");
			mIntent.putExtra("codigo", "0");
			startActivity(mIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns Adm_Contrato_Proximos callers to that screen with cto and cli set to "0"; any other
	 * origem goes to CadastroDetalhe2 with the list context it arrived with.
	 */
	public void Sair() {
		// finaliza activity e volta para a tela de origem
		Log.d("WSX cadastro_nome ",String.valueOf(cadastro_nome));

		try {
			// Calling finish before startActivity is allowed here, because finish only marks the
			// activity for closing and the rest of the method still runs.
			finish();

			if (origem.equals("Adm_Contrato_Proximos")) {
				Intent mIntent = new Intent(GeoCapturaAdm.this, Adm_Contrato_Proximos.class);
				mIntent.putExtra("cto", "0");
				mIntent.putExtra("cli", "0");
				mIntent.putExtra("userid",userid);
				mIntent.setAction(Intent.ACTION_MAIN);
				startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(GeoCapturaAdm.this, CadastroDetalhe2.class);
				mIntent.setAction(Intent.ACTION_MAIN);
				mIntent.putExtra("origem", origem);
				mIntent.putExtra("ordenacao", ordenacao);
				mIntent.putExtra("cadastro_nome", cadastro_nome);
				mIntent.putExtra("acaoseguinte", acaoseguinte);
				startActivity(mIntent);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Builds a GET request with opcao=1 from the fix and the codes read in onCreate. Values are
	 * not URL-encoded; RemoveAcentos only swaps accented letters and encodes spaces.
	 */
	public void Registrar() {
		if (origem.equals("Adm_Contrato_Proximos")) {
			URL_WS = conexdb+"services/adm/gsos_adm_gps.php?codguia=" + codguia
					+ "&opcao=1&lat=" + xlat
					+ "&lng=" + xlng
					+ "&andautonum=" + andautonum
					+ "&codclipromo=" + codclipromo
					+ "&codcli=" + codcli
					+ "&userid=" + userid
					+ "&cad=" + local;
		} else {
			URL_WS = conexdb+"services/adm/gsos_adm_gps.php?codguia=" + codguia
					+ "&opcao=1&lat=" + xlat
					+ "&lng=" + xlng
					+ "&andautonum=" + andautonum
					+ "&codclipromo=" + codclipromo
					+ "&codcli=" + codcli
					+ "&userid=" + userid
					+ "&cad=" + local;
		}

		// retirar acentos e espaços
		URL_WS=RemoveAcentos(URL_WS);

        // The network call cannot run on the main thread, so it runs in loadPageTask, and its
        // outcome is handled in onPostExecute.
        Log.d("WSX", URL_WS);

		Toast.makeText(this, "REGISTRANDO ...", Toast.LENGTH_SHORT).show();
		new loadPageTask().execute();
	}

	public void Cancelar() {

        URL_WS = conexdb + "services/adm/gsos_adm_gps.php?codguia=" + codguia
				+ "&opcao=0&lat=" + xlat
				+ "&lng=" + xlng
				+ "&andautonum=" + andautonum
				+ "&codclipromo=" + codclipromo
				+ "&codcli=" + codcli
				+ "&userid=" + userid
				+ "&cad=" + local;

		// retirar acentos e espaços
		URL_WS=RemoveAcentos(URL_WS);
		Log.d("WSX", URL_WS);

		Toast.makeText(this, "REGISTRANDO ...", Toast.LENGTH_SHORT).show();
		new loadPageTask().execute();
	}

	public void Adm_Mapa() {
		// Passes the fix as the strings xlat and xlng, not as doubles, with origem set to
		// "GeoCapturaAdm".
		finish();
		Intent intent = new Intent(GeoCapturaAdm.this, Adm_Mapa.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.putExtra("origem", "GeoCapturaAdm");
		intent.putExtra("andautonum",andautonum);
		intent.putExtra("latitude",xlat);
		intent.putExtra("longitude",xlng);
		startActivity(intent);
	}

	/**
	 * For example, "São José" becomes "Sao%20Jose". The "´" rule must run before the space rule,
	 * so that the space it leaves is also encoded as %20.
	 */
	public String RemoveAcentos(String str) {
		str= str.replaceAll("[ÀÁÂÃÄ]","A");
		str= str.replaceAll("[àáâãä]","a");
		str= str.replaceAll("[ÈÉÊË]","E");
		str= str.replaceAll("[èéêë]","e");
		str= str.replaceAll("[ÌÍÎÏ]","I");
		str= str.replaceAll("[ìíîï]","i");
		str= str.replaceAll("[ÒÓÔÕÖ]","O");
		str= str.replaceAll("[òóôõö]","o");
		str= str.replaceAll("[ÙÚÛÜ]","U");
		str= str.replaceAll("[ùúûü]","u");
		str= str.replaceAll("[Ç]","C");
		str= str.replaceAll("[ç]","c");
		str= str.replaceAll("[Ñ]","N");
		str= str.replaceAll("[ñ]","n");
		str= str.replaceAll("´"," ");
		str= str.replaceAll(" ","%20");
		return str;
	}

	/**
	 * titulo is not shown; the dialog shows only msg and an "ok" button that just closes it.
	 */
	public void MensagemAlerta(String titulo,String msg) {
		// mostra msg alerta
		AlertDialog.Builder dlg2 = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		dlg2.setMessage(msg);
		dlg2.setNeutralButton("ok",null);
		dlg2.show();
	}

	/**
	 * Shows the progress bar, runs the request off the main thread, then hides the bar and acts on
	 * ret_info on the main thread.
	 */
	public class loadPageTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			run_busca_remoto();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressbar.isShown()) {
				progressbar.setVisibility(View.GONE);
			}

			// ret_info is not reset between runs, so after one "Success" a later failed request
			// would still count as a success.
			if (ret_info.equals("Success")) {
				if (origem.equals("Adm_Contrato_Proximos")) {
					Sair();
				} else {
					AlertaSair();
				}
			} else {
				MensagemAlerta("ERRO","Não foi possível atualizar, tente novamente, se o problema persistir consulte o administrador do sistema.");
			}
		}
	}

	/**
	 * Confirms the update, and leaves through Sair only when the user taps OK.
	 */
	public void AlertaSair() {
		// Mostra alerta de cadastro ok e sai da página
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Pronto");
		alertbox.setMessage("Cadastro Atualizado.");
		alertbox.setIcon(R.drawable.ecomalerta);
		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Sair();
			}
		});

		alertbox.show();
	}

	@Override
	public void run() {
	}

}
