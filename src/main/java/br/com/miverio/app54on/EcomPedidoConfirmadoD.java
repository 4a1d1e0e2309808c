/*
 * Shows the live status of one e-commerce order and keeps it refreshed. onCreate reads the server
 * base address and the shopping class from the local SQLite database, takes the order id from the
 * intent, and starts loadPageTask. That task fetches the order status over HTTP through GetHttp
 * and JSONFile, then calls MontaPagina. MontaPagina sets the status text and picture, may fire
 * TaskJson2 to mark the status as seen, and schedules a TaskJson every five seconds that refetches
 * and calls MontaPagina again. The status and seen values are activity fields written by the
 * background tasks and read on the UI thread; a failed first fetch or seen call ends in EcomAviso,
 * which closes this screen.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class EcomPedidoConfirmadoD extends Activity {

	//Activity
	String activity_origem ="EcomPedidoConfirmadoD";
	/**
	 * Passed to EcomAvisoPlus as the next action; every error path here sets it to "Inicio".
	 */
	String acaoseguinte="Inicio";

	/**
	 * Stays "Undefined" until JSONFile reads a ret_info value; loadPageTask treats that value as a
	 * failed first fetch.
	 */
	String ret_info = "Undefined";
	String texto = "";
	String erroconexao = "";

	private ProgressDialog pd;

	/**
	 * Order status from the last JSONFile call, matched in MontaPagina against aceito, preparo,
	 * despacho and entregue.
	 */
	String sit_obs = "";
	/**
	 * Server field sd; "1" enables the preparo, despacho and entregue states, while any other
	 * value only lets aceito change the screen.
	 */
	String status_detalhe_d = "";
	String ret_info2 = "Undefined";
	/**
	 * Seen flag from JSONFile2; while it is not "visto", each matching status branch in
	 * MontaPagina calls the seen service.
	 */
	String sit_obs2 = "";
	/**
	 * Base address read from config; the service paths are appended to it with no separator added.
	 */
	String conexdb = "";

	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	Cursor cursor;
	String classe = "";
	String pedidoid;
	int contador;
	TextView pedidonumero;
	TextView aviso;

	TextView dica;
	String msgaviso;
	String msgadm;
	String origem;
	ProgressBar progressbar;

	private Handler mHandler = new Handler();
	/**
	 * String flag, not a boolean: "False" lets MontaPagina schedule the next poll, and onDestroy
	 * sets "True".
	 */
	String suspendaction = "False";
	/**
	 * Response body, written by both JSONFile and JSONFile2.
	 */
	private String page;
	String SQLupdate;
	private String URL_WS;
	private String URL_WS_visto;
	/**
	 * Store id parsed from the status response. It stays 0 until the first successful fetch and is
	 * sent with the seen request and to other screens.
	 */
	int lojaid;
	String cadastro_nome;

	String msgerrodebug = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecompedidoconfirmadod);


		try {
			// This read is guarded, so if it fails conexdb stays empty and the screen still loads.
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config",null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		}
		catch(Exception e){
			Log.d("WSX", "Erro ao buscar CONEXDB");
		}
		finally
		{
			bancodados.close();
		}

		//ACESSA DADOS TEMPORARIOS---------------------------------------------------------------
		bancodados = openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE, null);
		cursor = bancodados.rawQuery("select classe from temporaria",null);
		cursor.moveToFirst();

		// The first row's classe decides which EcomMarketFeed start EcomProdutos uses.
		classe = cursor.getString(cursor.getColumnIndexOrThrow("classe"));
		//FIM BANCODADOS--------------------------------------------------

		bancodados.close();

		pedidoid = getIntent().getStringExtra("pedidoid");
		// Defaults to 0 when the extra is absent.
		contador = getIntent().getIntExtra("contador",0);

		//Build-------------------------
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		Log.e("WSX ACTITIVY", "********************* ECOMPEDIDOCONFIRMADOD");
		//Build-------------------------

		if(msgerrodebug.equals("On")){
			// When the msgerrodebug resource is "On", the title switches to a debug form that
			// shows the store id.
			setTitle("("+lojaid+"):EcomPedidoConfirmadoD)");
		}
		else{
			setTitle("Confirmação do Pedido");
		}

		//MONTA PAGINA ---------------------------------------------------------------------------------
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		// Network work runs in loadPageTask; the progress bar stays visible until a status that
		// ends the waiting hides it.
		new loadPageTask().execute();

	}


	public class loadPageTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE); // mostra o progresso
		}
		@Override
		protected Void doInBackground(String... params) {
			// URL_WS is shared with TaskJson, which writes the same status URL; the "visto" URL that
			// MontaPagina sets for TaskJson2 has its own field, URL_WS_visto.
			URL_WS = conexdb+"services/ecom/ret_pedido_confirmado.php?pedidoid="+pedidoid;
			Log.d("WSX",URL_WS);
			run_busca_remoto();
			return null;
		}
		@Override
		protected void onPostExecute(Void args) {
			super.onPostExecute(args);
			// A failed fetch leaves ret_info at its initial value, so the user is sent to the
			// warning screen rather than shown an empty order.
			if (ret_info.equals("Undefined"))
			{
				acaoseguinte = "Inicio";
				msgaviso = "Houve um erro ao acessar o banco de dados.";
				msgadm = "Erro 1, json "+URL_WS;
				EcomAviso();
			}
			else
			{
				MontaPagina(); // monta o layout da pagina
			}
		}
	}

	public void MontaPagina(){

		//Monta dados do Pedido
		pedidonumero = (TextView) findViewById(R.id.pedidonumero);
		pedidonumero.setText("PEDIDO Nº "+pedidoid);

		// aceito is handled for every status_detalhe_d. With "1" the bar keeps running because
		// later states follow; otherwise waiting is the last step and the bar is hidden.
		if (sit_obs.equals("aceito"))
		{
			aviso = (TextView) findViewById(R.id.aviso);
			if(status_detalhe_d.equals("1")){
				//entrega ecom
				aviso.setText("SEU PEDIDO FOI CONFIRMADO.");
			} else {
				//retirada ecom 
				aviso.setText("SEU PEDIDO FOI CONFIRMADO, AGORA É SÓ AGUARDAR.");
				progressbar.setVisibility(View.INVISIBLE); // esconde o progresso
			}
			ImageView cartola = (ImageView) findViewById(R.id.cartola);
			cartola.setImageResource(R.drawable.pedido_confirmado);

			//confirma leitura quando ainda nao visto
			if(!sit_obs2.equals("visto"))
			{
				try
				{
					// For pedidoid 42 and lojaid 7 this ends in
					// ret_pedido_confirmado_visto.php?pedidoid=42&lojaid=7.
					URL_WS_visto = conexdb+"services/ecom/ret_pedido_confirmado_visto.php?pedidoid="+pedidoid+"&lojaid="+lojaid;
					Log.d("WSX",  "url " + URL_WS_visto);
					// TaskJson2 calls MontaPagina when it finishes; once the server reports
					// sit_obs2 as "visto", this branch is skipped and the seen call is not
					// repeated.
					new TaskJson2().execute();
				} catch (Exception e) {
				}
			}
		}

		// The later states are shown only for status_detalhe_d "1"; for other values these
		// statuses leave the previous text and picture in place.
		if(status_detalhe_d.equals("1")){
			if (sit_obs.equals("preparo"))
			{
				aviso = (TextView) findViewById(R.id.aviso);
				aviso.setText("SEU PEDIDO JÁ ESTÁ SENDO PREPARADO.");
				ImageView cartola = (ImageView) findViewById(R.id.cartola);
				cartola.setImageResource(R.drawable.pedido_preparo);

				//confirma leitura quando ainda nao visto
				if(!sit_obs2.equals("visto"))
				{
					try
					{
						URL_WS_visto = conexdb+"services/ecom/ret_pedido_confirmado_visto.php?pedidoid="+pedidoid+"&lojaid="+lojaid;
						Log.d("WSX",  "url " + URL_WS_visto);
						new TaskJson2().execute();
					} catch (Exception e) {
					}
				}
			}

			if (sit_obs.equals("despacho"))
			{
				aviso = (TextView) findViewById(R.id.aviso);
				aviso.setText("SEU PEDIDO JÁ ESTÁ A CAMINHO.");
				ImageView cartola = (ImageView) findViewById(R.id.cartola);
				cartola.setImageResource(R.drawable.pedido_despacho);

				//confirma leitura quando ainda nao visto
				if(!sit_obs2.equals("visto"))
				{
					try
					{
						URL_WS_visto = conexdb+"services/ecom/ret_pedido_confirmado_visto.php?pedidoid="+pedidoid+"&lojaid="+lojaid;
						Log.d("WSX",  "url " + URL_WS_visto);
						new TaskJson2().execute();
					} catch (Exception e) {
					}
				}
			}

			if (sit_obs.equals("entregue"))
			{
				// entregue is the final state. The bar is hidden, but the polling below continues
				// while suspendaction is "False".
				progressbar.setVisibility(View.INVISIBLE); // esconde o progresso

				dica = (TextView) findViewById(R.id.dica);
				dica.setText("Acompanhamento do Pedido Concluído.");

				aviso = (TextView) findViewById(R.id.aviso);
				aviso.setText("SEU PEDIDO JÁ FOI ENTREGUE.");

				ImageView cartola = (ImageView) findViewById(R.id.cartola);
				cartola.requestLayout();
				cartola.setImageResource(R.drawable.pedido_entregue);


				//confirma leitura quando ainda nao visto
				if(!sit_obs2.equals("visto"))
				{
					try
					{
						URL_WS_visto = conexdb+"services/ecom/ret_pedido_confirmado_visto.php?pedidoid="+pedidoid+"&lojaid="+lojaid;
						Log.d("WSX",  "url " + URL_WS_visto);
						new TaskJson2().execute();
					} catch (Exception e) {
					}
				}
			}
		}

		// Every MontaPagina call posts a TaskJson 5 seconds later, and TaskJson's onPostExecute
		// calls MontaPagina again. TaskJson2 also ends in MontaPagina, so the poll still pending is
		// dropped first and one chain is kept. onDestroy sets suspendaction, so polling stops.
		if(suspendaction.equals("False")){
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					new TaskJson().execute();
				}
			}, 5000);
		}

	}



	public void EcomProdutos(){
		// Delivery opens the store list; any other class opens the PROD_DSTKS start with the
		// current lojaid.
		if (classe.equals("Delivery")){
			try
			{
				Intent intent = new Intent(this, EcomMarketFeed.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.putExtra("classe", "Delivery");
				intent.putExtra("start","LOJAS");
				intent.putExtra("filtro","");
				startActivity(intent);
			} catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir."+e);
			}
		}
		else {
			try
			{
				Intent intent = new Intent(this, EcomMarketFeed.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.putExtra("lojaid", lojaid);
				intent.putExtra("classe", classe);
				intent.putExtra("start","PROD_DSTKS");
				intent.putExtra("filtro","");
				startActivity(intent);
			} catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir."+e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Set before the callbacks are removed, so a TaskJson that is already running cannot
		// reschedule itself through MontaPagina.
		suspendaction = "True";
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The screen is closed and the store list opened, whatever classe was read in onCreate.
		finish();
		try {
			Intent intent = new Intent(this, EcomMarketFeed.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("classe", "Delivery");
			intent.putExtra("start","LOJAS");
			intent.putExtra("filtro","");
			startActivity(intent);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao voltar."+e);
		}
	}

	////////////////////////// AsyncTask Pricipal decodifica JSON  ////////////////////////////
	private class TaskJson extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Rebuilt on each poll from the current conexdb and pedidoid.
			URL_WS = conexdb+"services/ecom/ret_pedido_confirmado.php?pedidoid="+pedidoid;
			Log.d("WSX 1",  "url " + URL_WS);
			run_busca_remoto();
			Log.d("WSX 1",  ret_info);
			Log.d("WSX 1",  "sIT_OBS " + sit_obs);
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// Called even when the fetch failed; MontaPagina then redraws from the previous values
			// and schedules the next poll.
			MontaPagina(); // monta o layout da pagina
		}
	}


	///////////////////////// Decodifica JSON //////////////////////////////////	
	public void run_busca_remoto(){
		try{
			// JSONFile catches its own exceptions, so this catch only logs anything that escapes
			// it.
			JSONFile(URL_WS);
		} catch (Exception e){
			Log.e("WSX", e.toString());
		}
	}

	private void JSONFile(String url) {

		try {
			// GetHttp blocks on the network, so this must run off the UI thread, as it does in
			// both tasks.
			page = new GetHttp(url).page;

			JSONObject json;
			JSONArray jArray;

			// Extrair dados do Json
			json = (JSONObject) new JSONTokener(page).nextValue();
			jArray = json.getJSONArray("retorno");

			// Lendo item por item
			for (int i = 0; i < jArray.length(); i++) {

				JSONObject parte = (JSONObject) new JSONTokener(jArray.getString(i)).nextValue();

				ret_info = parte.getString("ret_info");
				sit_obs = parte.getString("sit_obs");
				// lojaid arrives as a string and is parsed. A non-numeric value throws, leaving
				// ret_info and sit_obs from this element already set.
				lojaid = Integer.parseInt(parte.getString("lojaid"));
				status_detalhe_d = parte.getString("sd");
			}

			Log.d("WS","Sincronizado com sucesso");

		} catch (Exception e) {
			//erro ao sincronizar
			Log.e("WS", e.toString());
			erroconexao = "SIM";
		}

	}

	////////////////////////// AsyncTask confirma leitura do pedido  ////////////////////////////
	private class TaskJson2 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Uses URL_WS_visto, which MontaPagina sets just before calling execute.
			run_busca_remoto2();
			Log.d("WSX 2",  "url " + URL_WS_visto);
			Log.d("WSX 2",  "ret_info  " + ret_info);
			Log.d("WSX 2",  "ret_info2 " + ret_info2);
			Log.d("WSX 2",  "sit_obs2 "  + sit_obs2);
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			MontaPagina(); // monta o layout da pagina
		}
	}

	///////////////////////// Decodifica JSON //////////////////////////////////	
	public void run_busca_remoto2(){
		try{
			JSONFile2(URL_WS_visto);
		} catch (Exception e){
			Log.e("WS", e.toString());
			setTitle("Erro...run busca remoto");
		}
	}

	private void JSONFile2(String url) {

		try {
			page = new GetHttp(url).page;

			JSONObject json;
			JSONArray jArray;

			// Extrair dados do Json
			json = (JSONObject) new JSONTokener(page).nextValue();
			jArray = json.getJSONArray("retorno");

			// Lendo item por item
			for (int i = 0; i < jArray.length(); i++) {

				JSONObject parte = (JSONObject) new JSONTokener(jArray.getString(i)).nextValue();

				// Uses its own keys, ret_info2 and sit_obs2, so the status fields read by JSONFile
				// are untouched.
				ret_info2 = parte.getString("ret_info2");
				sit_obs2 = parte.getString("sit_obs2");

			}

			Log.d("WS","Sincronizado com sucesso");

		} catch (Exception e) {
			Log.e("WS", e.toString());
			// Any failure here, including an empty page from a failed request, closes this screen
			// through EcomAviso.
			acaoseguinte = "Inicio";
			msgaviso = "Houve um erro ao acessar o banco de dados.";
			msgadm = "Erro JSON "+e.toString();
			EcomAviso();
		}

	}

	// API formando a página web a partir do texto web------------------------
	class GetHttp {
		/**
		 * Stays empty when the request fails, because the constructor only logs its own
		 * exceptions; callers then fail in the JSON parse and handle it there.
		 */
		public String page = "";
		public GetHttp(String url) throws Exception {

			BufferedReader bufferedReader = null;

			try {

				HttpClient client = new DefaultHttpClient(); // define o client
				client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
				HttpGet httpGet = new HttpGet(); // define o método

				httpGet.setHeader("Content-Type", "text/plain; charset=utf-8");
				httpGet.setURI(new URI(url)); // define a URI
				HttpResponse httpResponse = client.execute(httpGet); // executa

				bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

				StringBuffer stringBuffer = new StringBuffer("");
				String line = "";
				// The platform separator is appended after every line, including the last; the
				// JSON tokenizer skips it as whitespace.
				String LS = System.getProperty("line.separator");

				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line + LS);
					Log.d("GetHttp", stringBuffer.toString());
				}

				// The reader is closed again in finally, which also covers the path where reading
				// throws.
				bufferedReader.close();

				Log.d("GetHttp", "Leitura de buffer finalizada");

				page = stringBuffer.toString();

			} catch (Exception e) {

				Log.e("GetHttp", e.toString());

			} finally {

				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						Log.e("GetHttp", e.toString());
					}
				}
			}
		}
	}//GetHttp----------------------------------------------------------------------------------------


	public void EcomAviso(){
		//AVISO NEGATIVO-----------------------------------------------------
		try
		{
			// finish comes before startActivity, so this screen is removed and going back from the
			// warning does not return here.
			finish(); //fecha esta activity
			Intent intent = new Intent(this, EcomAvisoPlus.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("msg",msgaviso); 
			intent.putExtra("msgadm",msgadm); 
			intent.putExtra("acaoseguinte",acaoseguinte); 
			intent.putExtra("origem",activity_origem); 
			intent.putExtra("lojaid",lojaid); 
			startActivity(intent);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir."+e);
		}
	}

	public void MensagemAlerta(String titulo, String msg){
		// Uses the app's dialog style; the neutral button only dismisses the dialog.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("ok",null);
		alertbox.show();
	}


}
