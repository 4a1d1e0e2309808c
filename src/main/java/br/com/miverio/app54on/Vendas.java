/*
 * Screen where the user types a card number or has nearby cards located, checks the card with a
 * server, and then opens Vendas2. onCreate reads the base URL from the config table and the
 * supplier code and free1 from a single login row, then asks for location permission. When
 * permission is granted, continue_localizar runs JsonTaskLocalizar, which either asks the user to
 * confirm a single card or lists several cards to choose from. JsonTask sends the chosen card to
 * the sale endpoint, and jsonRetorno either opens Vendas2 or shows an alert. The background
 * parsers and the UI callbacks share their results only through the activity's fields.
 */
package br.com.miverio.app54on;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class Vendas extends Activity {

	ProgressDialog dialog;
	protected TextView digitado;
	/**
	 * Each array starts with length 1 and is replaced with arrays sized to the server list by
	 * JSONFileLocalizar. Entries at the same index describe the same card.
	 */
	String[] dataNome = new String[1];
	String[] dataCartao = new String[1];
	Cursor cursor;
	String nomebancousuario = "Usuario"; //para pegar o free1 (codigo categoria UDF
	SQLiteDatabase bancodadosusuario = null;
	String codigo_fornecedor = "";
	String userid = "";
	String cartao = "";
	ProgressBar progressbar;
	/**
	 * Prefix for both service URLs. It stays empty if reading the config table fails.
	 */
	String urlasp = "";
	private AsyncTask MyTask1;
	String msg = "";
	String parcelas = "";
	String nome = "";
	String erro = "";
	/**
	 * With this default of SIM, location lookup starts as soon as the screen is created.
	 */
	String localizar = "SIM";
	private GPSTracker gps;
	String metodo = "";
	String xlat = "";
	String xlng = "";
	private String URL_WS;
	private String URL_WS_LOCALIZAR;
	/**
	 * SIM marks a failed request or parse. Each request resets it to NÃO before it starts, and the
	 * post-execute handlers read it afterwards.
	 */
	String erroconexao = "";
	String ret_info = "";
	/**
	 * Number of entries in the last locate response. A value of 1 leads to the confirm dialog, and
	 * any other value leads to the list.
	 */
	int contador = 0;
	/**
	 * AUTOMATICA for the lookup that starts when the screen opens, and MANUAL once the locate
	 * button is pressed. Only MANUAL attempts show the progress bar and the failure alerts.
	 */
	String tentativa = "AUTOMATICA";
	String nomebanco = "MiveRio"; //para pegar a url asp
	SQLiteDatabase bancodados = null;

	String msgerrodebug;

	private String page;
	int posicao;

	private View.OnClickListener myButtonListener = new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
	      switch (v.getId()) {
	        case R.id.bt_localizar:
				tentativa = "MANUAL";
				Localizar();
	            break;
	        case R.id.bt_ok:

				//pegar cartao digitado
				cartao = digitado.getText().toString();

				// An empty field is rejected before any request is made. Otherwise cartao already
				// holds the typed value that JsonTask will use.
				if (cartao.equals("") ) {
					MensagemAlerta("Erro", "Informe o número do cartão");
				} else {
					new JsonTask().execute();
				}
	            break;
	      }
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vendas);

		progressbar = findViewById(R.id.loadingBar);

		Log.d("WSX ACTITIVY", "********************* VENDAS");

		//buscar url asp
		try{
			// Reads the first config row. If the query, the moveToFirst call or the column lookup
			// fails, urlasp stays empty and is only logged.
			bancodados=openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);// abre o banco de dados
			cursor = bancodados.rawQuery("select urlasp from config", null);
			cursor.moveToFirst();
			urlasp = cursor.getString(cursor.getColumnIndexOrThrow("urlasp"));
		}
		catch(Exception erro){
			Log.d("WSX", "Erro ao buscar urlasp");
		} finally {
			bancodados.close();
		}

		Button button1 = findViewById(R.id.bt_ok);
		Button button2 = findViewById(R.id.bt_localizar);
		button1.setOnClickListener(myButtonListener);
		button2.setOnClickListener(myButtonListener);
		digitado = findViewById(R.id.edit_cartao);

      msgerrodebug = getResources().getString(R.string.msgerrodebug);

      if (msgerrodebug.equals("On")) {
        setTitle("Vendas.java");
      } else {
        //nome da activity
      	setTitle("AUTORIZAÇÃO");
      }

		//pegar o nome do fornecedor
		bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
		cursor = bancodadosusuario.rawQuery("select codigo,free1"+
				" from login", null);
		// The supplier fields are filled only when the login table has exactly one row. With zero
		// rows or several rows, they keep their empty defaults.
		if (cursor.getCount() == 1) {

			try {

				cursor.moveToFirst();
					codigo_fornecedor = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
					userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));

				// Both branches only log, so an empty or "null" code is still used in the request
				// URLs.
				if (codigo_fornecedor != null && !codigo_fornecedor.equals("null") && !codigo_fornecedor.equals("")) {
					Log.d("WSX 2","codigo "+codigo_fornecedor);
				} else {
					Log.d("WSX 1","codigo "+codigo_fornecedor);
				}

			} catch (Exception erro) {
				MensagemAlerta("Erro", "Não foi possível fazer. " + erro);
			}
		}

		if (localizar.equals("SIM")){
			Localizar();
		}
	 }

    @Override
    public void onResume() {
        super.onResume();
		// The field is cleared every time the screen comes back to the front, for example after
		// returning from Vendas2.
		digitado.setText("");
    }

	@Override
	public void onBackPressed() {
		// Only the locate task is stored in MyTask1, so only that task is cancelled here. JsonTask
		// instances are not tracked.
		if (MyTask1 != null) {
			MyTask1.cancel(true);
		}
		finish();
		return;
	}
	
	/**
	 * Runs on the JsonTask background thread. It expects an object with a "retorno" array, and
	 * each element is parsed again as an object. Each pass of the loop overwrites parcelas, nome,
	 * erro and ret_info, so only the last element's values remain. An empty array leaves the
	 * values from an earlier request in place. An empty page, which GetHttp returns on failure, or
	 * a missing key throws, and that sets erroconexao to SIM.
	 */
	private void JSONFile(String url)
	{
		try {
			page = new GetHttp(url).page;
			JSONObject Object = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray message = Object.getJSONArray("retorno");

			for (int i=0; i<message.length(); i++)
			{
				String linha = message.getString(i);
				Object = (JSONObject) new JSONTokener(linha).nextValue();
				parcelas = Object.getString("parcelas");
				nome = Object.getString("nome");
				erro = Object.getString("erro");
				ret_info = Object.getString("ri");
			}
			Log.d("WSX", "Sincronizado com sucesso");
		}catch (Exception e) {
			Log.d("WSX ERRO LOGIN JSONSILE", e.toString());
			erroconexao = "SIM";
		}
	}
	
	public void jsonRetorno() {
		
		// A "Failure" result or a connection error takes precedence. An empty erro means success,
		// and any other text is the server's message, which is shown as it is.
		if (ret_info.equals("Failure") || erroconexao.equals("SIM")) {
			MensagemAlerta("AVISO","Houve um erro ao buscar informações do banco de dados. Tente novamente ou procure ajuda com o suporte");

		} else {

			if (erro.equals("")){

				Continuar();

			}else{

				MensagemAlerta("AVISO",erro);

			}
		}
	}
	
	/**
	 * Passes the card, the supplier code, the user id, the display name and the maximum number of
	 * installments, all as strings, to Vendas2.
	 */
	public void Continuar(){

		try{
			Intent it = new Intent(this, Vendas2.class);
			it.setAction(Intent.ACTION_MAIN);
			it.putExtra("maxparcelas", parcelas);
			it.putExtra("nome", nome); //Nome que vai ser mostrado na tela
			it.putExtra("codigo", codigo_fornecedor); //codigo parceiro tabela do servidor
			it.putExtra("userid", userid); //codigo usuario tabela do servidor
			it.putExtra("cartao", cartao); //cartão tabela do servidor
			startActivity(it);
		}catch(Exception e){
			MensagemAlerta("Erro", "Erro ao abrir."+e);
		}
	}
	
	public void MensagemAlerta(String titulo, String msg) {
		// Results from the async tasks can arrive after the user has left, so no dialog is shown
		// once the activity is finishing.
		if (!isFinishing()) {  
			AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.ConvStyledDialog);
			ad.setTitle(titulo);
			ad.setMessage(msg);
			ad.setNeutralButton("ok", null);
			ad.show();
		} else {
			Log.d("WSX", "Cancelando mostrar aviso, usuario ja saiu da pagina...");
		}
	}	
	
	/**
	 * Shows the current msg. Pressing OK goes to Home through Voltar.
	 */
	public void MsgAlertaPlus() {
		AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.ConvStyledDialog); 
		alerta.setTitle("Aviso");

		alerta.setMessage(msg);
		
        alerta.setIcon(R.drawable.ecomalerta);             	 
		
	    alerta.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
				Voltar();
			}
	    });
	            
	        alerta.show();
	}
		
	public void Voltar(){

		try{
			Intent it = new Intent(this, Home.class);
			it.setAction(Intent.ACTION_MAIN);
			startActivity(it);
		}catch(Exception e){
			MensagemAlerta("Erro", "Não foi possível ir para outra activity"+e);
		}
	}

	/**
	 * Permission is requested on every call. The answer arrives in onRequestPermissionsResult
	 * under request code 1, and that is the only caller of continue_localizar.
	 */
	public void Localizar(){
		Log.d("WSX", "sdkVersion "+Build.VERSION.SDK_INT);
		Log.d("WSX", "release "+Build.VERSION.RELEASE);

		//REQUEST TO ACCESS LOCATION
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
	}

	public void continue_localizar(){
		Log.d("WSX", "continue_localizar");

		gps = new GPSTracker(Vendas.this);
		// If no location source is available, the user is sent towards the device settings and no
		// lookup is made.
		if(!gps.canGetLocation()){
			//lOCALIZAÇÃO DESLIGADA, IR PARA CONFIGURAÇÃO
			Alerta();
		}else{
			gps.refresh();
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			metodo = gps.getMetodo();

			xlat = String.valueOf(latitude);
			xlng = String.valueOf(longitude);

			Log.d("WSX", "latitude "+xlat);
			Log.d("WSX", "longitude "+xlng);
			Log.d("WSX", "vai para loadpagetask");

			erroconexao = "NÃO";

			// The coordinates are appended as produced by String.valueOf. For example, latitude
			// -22.9 and longitude -43.2 give "&lat=-22.9&lng=-43.2".
			URL_WS_LOCALIZAR= urlasp+"services/convenios/comandos/app_buscar_local_cartao.asp?"+
					"codigo="+codigo_fornecedor+
					"&lat="+xlat+
					"&lng="+xlng;

			Log.d("WSX", URL_WS_LOCALIZAR);

			// The task is kept in MyTask1 so that onBackPressed can cancel it.
			MyTask1 = new JsonTaskLocalizar().execute();

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					continue_localizar();
				} else {
					// permission denied
					Toast.makeText(this, "Localização do cartão não permitda.", Toast.LENGTH_LONG).show();
				}
				return;
		}
	}

	/**
	 * Fetches the cards near the device in the background and then decides between a confirm
	 * dialog, a choice list or a failure message.
	 */
	public class JsonTaskLocalizar extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (tentativa.equals("MANUAL")) {
				progressbar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			JSONFileLocalizar(URL_WS_LOCALIZAR);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressbar.isShown()) {
				progressbar.setVisibility(View.GONE);
			}
			// Failures of automatic attempts are silent, and only a manual attempt alerts the
			// user.
			if (erroconexao.equals("SIM")) {

				if (tentativa.equals("MANUAL")) {
					MensagemAlerta("Aviso","Houve um erro ao tentar localizar o cartão.");
				}

			} else {

				Log.d("WSX", "Localização informada");
				// ret_info comes from the "ri" of the last list element. For example, with Success
				// and two entries, contador is 2, so MontaLista shows both cards.
				if (ret_info.equals("Success")) {
					if (contador == 1) {
						msg = "Foi localizado o cartão de\n\n" + dataNome[0] + " \n" + dataCartao[0] + "\n\nConfirmar ?";
						ConfirmarCartao();
					} else {
						//deu certo, mas tem mais de um cartão
						MontaLista();
					}
				} else {
					if (tentativa.equals("MANUAL")) {
						MensagemAlerta("Aviso","Não foi possível localizar o cartão, tente novamente ou digite o número.");
					}
				}
			}
		}
	}

	/**
	 * contador and both arrays are reset before parsing, and each element fills position i and
	 * increments contador. If an exception occurs partway through, the arrays can be left partly
	 * filled and erroconexao becomes SIM.
	 */
	private void JSONFileLocalizar(String url){
		try {
			page = new GetHttp(url).page;
			JSONObject Object = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray message = Object.getJSONArray("retorno");
			contador = 0;
			dataNome = new String[message.length()];
			dataCartao = new String[message.length()];
			for (int i=0; i<message.length(); i++){
				String linha = message.getString(i);
				Object = (JSONObject) new JSONTokener(linha).nextValue();
				contador=contador+1;
				ret_info = Object.getString("ri");
				dataCartao[i] = Object.getString("cartao");
				dataNome[i] = Object.getString("nome");
				Log.d("WSX", "message.length() "+message.length());
				Log.d("WSX", "contador "+contador);
				Log.d("WSX", "i "+i);
				Log.d("WSX", "dataCartao[i] recebido");
				Log.d("WSX", "dataNome[i] recebido");
			}
			Log.d("WSX", "Sincronizado com sucesso");
		}catch (Exception e) {
			Log.d("WSX ERRO LOGIN JSONSILE", e.toString());
			erroconexao = "SIM";
		}
	}

	/**
	 * The dialog has only a button that opens the location settings. The lookup is not retried
	 * afterwards.
	 */
	public void Alerta() {
		AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog); //mesmo estilo
		alerta.setTitle("CONFIGURAÇÃO");

		alerta.setMessage("Para habilitar a localização do seu cartão é necessário mudar as configurações do aparelho.");

		alerta.setPositiveButton("Configurar", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);

			}
		});
		alerta.show();

	}

	/**
	 * Shows msg, which holds the single located card. SIM goes on to the sale check, and NÃO
	 * brings up the keyboard so the user can type a number instead.
	 */
	public void ConfirmarCartao() {
		AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.SOSStyledAlertDialog);
		alerta.setTitle("CONFIRMAR");

		alerta.setMessage(msg);

		alerta.setIcon(R.drawable.ecomalerta);

		alerta.setPositiveButton("SIM", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Confirmado();

			}
		});

		alerta.setNegativeButton("NÃO", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				NaoConfirmado();

			}
		});
		alerta.show();
	}
	
	public void NaoConfirmado() {
		// The keyboard is requested for the card field so the user can type the number by hand.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(digitado, InputMethodManager.SHOW_IMPLICIT);
	}
		
	/**
	 * The typed field and the cartao field that JsonTask reads are set to the located card.
	 */
	public void Confirmado() {
		digitado = (EditText) findViewById(R.id.edit_cartao);
		digitado.setText(dataCartao[0]);
		cartao = dataCartao[0];
		new JsonTask().execute();
	}

	/**
	 * Unlike Confirmado, this does not set cartao itself. It relies on MontaLista having set
	 * cartao to the chosen card before calling it, because JsonTask reads cartao.
	 */
	public void ConfirmadoLista(String DataCartao) {
		digitado = (EditText) findViewById(R.id.edit_cartao);
		digitado.setText(DataCartao);
		if(DataCartao.equals("") ){
			MensagemAlerta("Erro", "Informe o número do cartão");
		}else{
			new JsonTask().execute();
		}
	}

	public void MontaLista(){
		// Lista os cartões encontrados para o usuário escolher
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.SOSStyledAlertDialog);
        alerta.setTitle("Foram encontrados mais de um cartão, selecione");
        // The names are shown as list items, and the tapped index selects the card at the same
        // position in dataCartao.
        alerta.setItems(dataNome, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cartao = dataCartao[which];
                ConfirmadoLista(cartao);
            }
        });
        alerta.setNegativeButton("CANCELAR", null);
        AlertDialog alertDialog = alerta.create();
        alertDialog.show();
		
	}

	/**
	 * Makes a blocking GET request, so it is only built from the tasks' doInBackground methods. On
	 * any exception, page stays as an empty string and the constructor does not rethrow, so the
	 * callers' parse fails and they set erroconexao.
	 */
	class GetHttp {

		public String page = "";

		public GetHttp(String url) throws Exception {
			BufferedReader reader = null;

			try {
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");

				HttpGet httpGet = new HttpGet();
				httpGet.setHeader("Content-Type", "text/plain; charset=utf-8");
				
				// Get
				httpGet.setURI(new URI(url));
				HttpResponse resp = httpClient.execute(httpGet);
				
				reader = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");

				Log.d("GetHttp", "Iniciando leitura de buffer.");

				while ((line = reader.readLine()) != null) {
					// The platform line separator is appended after each line. JSON parsing
					// ignores this whitespace.
					sb.append(line + NL);
					Log.d("GetHttp", "Linha lida, tamanho " + line.length());
				}
				reader.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");
				page = sb.toString();
			} catch (Exception e) {			
				Log.e("GetHttp", e.toString());
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					Log.e("GetHttp", e.toString());
					}
			}
		}
	}

	/**
	 * Sends the chosen card to the sale endpoint and routes the parsed reply to jsonRetorno.
	 */
	public class JsonTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Mostra a barra de progresso
			progressbar.setVisibility(View.VISIBLE);
			erroconexao = "NÃO";
			
			// The URL is built on the UI thread from the current fields, so cartao must be set
			// before execute is called. For example, codigo 12, cartao 345 and userid 7 give
			// "app_venda1.asp?sis=AND&codigo=12&cartao=345&userid=7" after urlasp.
			URL_WS = urlasp+"services/convenios/comandos/app_venda1.asp?"+
					"sis=AND"+
					"&codigo="+codigo_fornecedor+
					"&cartao="+cartao+//Codigo do cartao
					"&userid="+userid;

			Log.d("WSX","app_venda1 codigo "+codigo_fornecedor);

		}

		@Override
		protected Void doInBackground(String... params) {

			JSONFile(URL_WS);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressbar.isShown()) {

				progressbar.setVisibility(View.INVISIBLE);
	        
			}

			// jsonRetorno is only reached when the request and the parse succeeded. A connection
			// failure gets its own message here.
			if (erroconexao.equals("SIM")) {
				MensagemAlerta("AVISO", "Houve um erro ao acessar a internet.");
			} else {
				jsonRetorno();
			}
		}
	}
}
