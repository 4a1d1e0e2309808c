/*
 * Shows an administrator the on/off state of each store payment method. onCreate reads a server
 * base address and a store id from the local "MiveRio" SQLite database and a user id from the
 * "Usuario" database. It then starts an AsyncTask that builds a query URL, downloads JSON through
 * the nested GetHttp class and fills seven status fields. Back on the UI thread, the task either
 * relabels buttons two to eight as active or stopped, or shows an alert that closes the screen.
 * Every menu button closes this screen and opens the matching settings screen.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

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

public class EcomAdmPagtoMenu extends Activity {

	Button button1;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	Button button6;
	Button button7;
	Button button8;
	ImageButton buttonVoltarPadrao;
	ProgressBar progressbar;
	/**
	 * Only File_JSON_Ler sets this to "SIM", and onPostExecute tests for exactly "SIM", so any
	 * other starting value means no connection error.
	 */
	String erroconexao = "N" + (char)195 + "O";

	/**
	 * URL_WS and page are written on the AsyncTask's worker thread, not the UI thread.
	 */
	private String URL_WS;
	private String page;

	Cursor cursor;

	/**
	 * These default to empty strings, so a failed lookup still yields a URL, just with empty
	 * segments.
	 */
	String conexdb = "";
	String ret_info = "";
	String userid = "";
	String lojaid = "";

	String nomebanco = "MiveRio";
	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodados = null;
	SQLiteDatabase bancodadosusuario = null;
	String msgerrodebug = "";

	/**
	 * Each holds the raw status text for one payment method; MontaPagina counts only the exact
	 * text "ATIVO" as active, so the empty default shows as stopped.
	 */
	String cartao_credito_ativo = "";
	String cartao_debito_ativo = "";
	String deposito_bancario_ativo = "";
	String pagamento_online_ativo = "";
	String boleto_bancario_ativo = "";
	String pix_ativo = "";
	String dinheiro_ativo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomadmpagtomenu);
		Log.d("WSX ACTITIVY","********************* EcomAdmPagtoMenu ***************");

		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		progressbar = findViewById(R.id.loadingBar);

		//BUSCA CONEXDB GLOBAL
		try{
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config", null);
			// If config has no row or no conexdb column, the read throws, the catch logs it and
			// conexdb stays empty.
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		}catch(Exception erro){
			Log.d("WSX","Erro ao buscar CONEXDB");
		}finally{
			bancodados.close();
		}

		//BUSCA LOJA ID ADMINISTRADOR
		try{
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery(
					"SELECT * from ecomlojistaadmin", null);

			// Exactly one admin row is required; zero or several rows leave lojaid empty.
			if (cursor.getCount()==1){
				cursor.moveToFirst();
				lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
			}
		}catch (Exception erro){
			Log.e("WS 1", erro.toString());
		}finally {
			bancodados.close();
		}

		//BUSCA USERID
		try{
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
			// Only free1 is used, as the user id, and only when the login table has exactly one
			// row.
			cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
			if (cursor.getCount()==1) {
				cursor.moveToFirst();
				userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
			}

		}catch (Exception erro){
			//APENAS TRAVA
		}finally {
			bancodadosusuario.close();
		}

		button1 = findViewById(R.id.button1);
		button2 = findViewById(R.id.button2);
		button3 = findViewById(R.id.button3);
		button4 = findViewById(R.id.button4);
		button5 = findViewById(R.id.button5);
		button6 = findViewById(R.id.button6);
		button7 = findViewById(R.id.button7);
		button8 = findViewById(R.id.button8);

		buttonVoltarPadrao = findViewById(R.id.buttonvoltarpadrao);
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Voltar();
			}
		});

		// Listeners are attached only after all eight buttons have been looked up.
		addListenerOnButton();

		// Started last because doInBackground reads conexdb, userid and lojaid, which the lookups
		// above must fill first.
		new EcomAdmPagtoMenu.Json_Ler().execute();

	}

	@Override
	public void onBackPressed(){
		Voltar();
		super.onBackPressed();
	}

	public void Voltar(){
		finish();
	}

	/**
	 * Runs only from onPostExecute after the server answered "SUCCESS". An active method gets
	 * green text and background; a stopped one changes only its text and keeps the layout's
	 * background. button1 is never relabelled.
	 */
	public void MontaPagina(){

		Log.d("WSX","cartao_credito_ativo " + cartao_credito_ativo);
		Log.d("WSX","cartao_debito_ativo " + cartao_debito_ativo);

		if (cartao_credito_ativo.equals("ATIVO")){
			button2.setText("CART" + (char)213 + "ES DE CR" + (char)201 + "DITO (ATIVO)");
			button2.setBackgroundResource(R.drawable.botao_verde_rounded);
		}else{
			button2.setText("CART" + (char)213 + "ES DE CR" + (char)201 + "DITO (PARADO)");
		}

		if (cartao_debito_ativo.equals("ATIVO")){
			button3.setText("CART" + (char)213 + "ES DE D" + (char)201 + "BITO (ATIVO)");
			button3.setBackgroundResource(R.drawable.botao_verde_rounded);
		}else{
			button3.setText("CART" + (char)213 + "ES DE D" + (char)201 + "BITO (PARADO)");
		}

		if (deposito_bancario_ativo.equals("ATIVO")){
			button4.setText("DEP" + (char)211 + "SITO BANC" + (char)193 + "RIO (ATIVO)");
			button4.setBackgroundResource(R.drawable.botao_verde_rounded);
		}else{
			button4.setText("DEP" + (char)211 + "SITO BANC" + (char)193 + "RIO (PARADO)");
		}

		if (pagamento_online_ativo.equals("ATIVO")){
			button5.setText("PAGAMENTO ONLINE (ATIVO)");
			button5.setBackgroundResource(R.drawable.botao_verde_rounded);
		}else{
			button5.setText("PAGAMENTO ONLINE (PARADO)");
		}

		if (pix_ativo.equals("ATIVO")){
			button6.setText("PIX (ATIVO)");
			button6.setBackgroundResource(R.drawable.botao_verde_rounded);
		}else{
			button6.setText("PIX (PARADO)");
		}

		if (dinheiro_ativo.equals("ATIVO")){
			button7.setText("DINHEIRO (ATIVO)");
			button7.setBackgroundResource(R.drawable.botao_verde_rounded);
		}else{
			button7.setText("DINHEIRO (PARADO)");
		}

		if (boleto_bancario_ativo.equals("ATIVO")){
			button8.setText("BOLETO BANC" + (char)193 + "RIO (ATIVO)");
			button8.setBackgroundResource(R.drawable.botao_verde_rounded);
		}else{
			button8.setText("BOLETO BANC" + (char)193 + "RIO (PARADO)");
		}

	}

	/**
	 * button2 and button3 open the same list screen and differ only in the tipodepagto extra; the
	 * other buttons each open their own screen.
	 */
	public void addListenerOnButton() {

		button1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				EcomAdmPagtoGeral();
			}
		});

		button2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				EcomAdmPagtoListaCC();
			}
		});

		button3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				EcomAdmPagtoListaCD();
			}
		});

		button4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				EcomAdmPagtoDepositoBancario();
			}
		});

		button5.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				EcomAdmPagtoPagtoOnline();
			}
		});

		button6.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				EcomAdmPagtoPix();
			}
		});

		button7.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				EcomAdmPagtoDinheiro();
			}
		});
		button8.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				EcomAdmPagtoBoletoBancario();
			}
		});
	}

	public void EcomAdmPagtoGeral(){
		try {
			// finish() only marks this activity as finishing, so startActivity still works, and
			// leaving the target screen does not come back to this menu.
			finish();
			Intent it = new Intent(this, EcomAdmPagtoGeral.class);
			it.setAction(Intent.ACTION_MAIN);
			startActivity(it);
		} catch (Exception e) {
			//APENAS TRAVA
		}
	}

	public void EcomAdmPagtoListaCC(){
		try {
			finish();
			Intent it = new Intent(this, EcomAdmPagtoLista.class);
			it.setAction(Intent.ACTION_MAIN);
			// "CC" selects the credit card list here; EcomAdmPagtoListaCD passes "CD" to the same
			// screen for debit cards.
			it.putExtra("tipodepagto","CC");
			startActivity(it);
		} catch (Exception e) {
			//APENAS TRAVA
		}
	}

	public void EcomAdmPagtoListaCD(){
		try {
			finish();
			Intent it = new Intent(this, EcomAdmPagtoLista.class);
			it.setAction(Intent.ACTION_MAIN);
			it.putExtra("tipodepagto","CD");
			startActivity(it);
		} catch (Exception e) {
			//APENAS TRAVA
		}
	}

	public void EcomAdmPagtoDepositoBancario(){
		try {
			finish();
			Intent it = new Intent(this, EcomAdmPagtoDepositoBancario.class);
			it.setAction(Intent.ACTION_MAIN);
			startActivity(it);
		} catch (Exception e) {
			//APENAS TRAVA
		}
	}

	public void EcomAdmPagtoPagtoOnline(){
		try {
			finish();
			Intent it = new Intent(this, EcomAdmPagtoPagtoOnline.class);
			it.setAction(Intent.ACTION_MAIN);
			startActivity(it);
		} catch (Exception e) {
			//APENAS TRAVA
		}
	}

	public void EcomAdmPagtoPix(){
		try {
			finish();
			Intent it = new Intent(this, EcomAdmPagtoPix.class);
			it.setAction(Intent.ACTION_MAIN);
			startActivity(it);
		} catch (Exception e) {
			//APENAS TRAVA
		}
	}

	public void EcomAdmPagtoDinheiro(){
		try {
			finish();
			Intent it = new Intent(this, EcomAdmPagtoDinheiro.class);
			it.setAction(Intent.ACTION_MAIN);
			startActivity(it);
		} catch (Exception e) {
			//APENAS TRAVA
		}
	}

	public void EcomAdmPagtoBoletoBancario(){
		try {
			finish();
			Intent it = new Intent(this, EcomAdmPagtoBoletoBancario.class);
			it.setAction(Intent.ACTION_MAIN);
			startActivity(it);
		} catch (Exception e) {
			//APENAS TRAVA
		}
	}

	private void File_JSON_Ler(String URL_Lido){

		try {
			// GetHttp does a blocking network call in its constructor, so this method must run off
			// the UI thread. On any network failure page stays "", and parsing "" then throws into
			// the catch below.
			page = new EcomAdmPagtoMenu.GetHttp(URL_Lido).page; // Baixa arquivo texto
			JSONObject obj = (JSONObject) new JSONTokener(page).nextValue();
			// Expected shape: an object whose "retorno" array holds objects; element 0's "ri"
			// decides success, and each element is parsed again from its string form.
			JSONArray json = obj.getJSONArray("retorno");
			JSONObject objitem = (JSONObject) new JSONTokener(json.getString(0)).nextValue();
			ret_info = objitem.getString("ri");

			if (ret_info.equals("SUCCESS")){
				JSONObject objarray;
				// Each pass overwrites all seven fields, so the last array element wins. A missing
				// key throws, which sets the error flag and keeps whatever values were already
				// assigned.
				for (int i=0; i < json.length(); i++){
					objarray = (JSONObject) new JSONTokener(json.getString(i)).nextValue();
					cartao_credito_ativo = objarray.getString("cca");
					cartao_debito_ativo = objarray.getString("cda");
					deposito_bancario_ativo = objarray.getString("dba");
					pagamento_online_ativo = objarray.getString("poa");
					boleto_bancario_ativo = objarray.getString("bba");
					pix_ativo = objarray.getString("pa");
					dinheiro_ativo = objarray.getString("da");

				}
			}

			// Logged after any parse that did not throw, including when ret_info is not "SUCCESS".
			Log.d("WS","Sincronizado com sucesso");

		} catch (Exception e) {
			Log.d("WSXp",e.toString());
			// Any parse failure, missing key or empty page ends here, and onPostExecute then shows
			// the error dialog.
			erroconexao = "SIM";
		}
	}

	/**
	 * The dialog's only button finishes the activity, so an error always returns the user to the
	 * previous screen.
	 */
	public void MensagemAlertaVoltar(String mensagem){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		builder.setMessage(mensagem);
		builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		builder.show();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker
	 * thread; the task shares results through the activity's fields.
	 */
	public class Json_Ler extends AsyncTask<String, Void, Void> {

		protected void onPreExecute()
		{
			progressbar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... arg0) {

			// With conexdb "X/", userid "7" and lojaid "3" this yields
			// "X/services/ecom/adm/ret_ecom_adm_pagto_menu.php?&userid=7&lojaid=3".
			URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_pagto_menu.php?";
			URL_WS += "&userid=" + userid;
			URL_WS += "&lojaid=" + lojaid;

			Log.d("WSX",URL_WS);

			File_JSON_Ler(URL_WS);
			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// If the user left while the request was running, this skips changing views or opening
			// a dialog on a closing activity.
			if (isFinishing()) return;

			if (progressbar.isShown())
			{
				progressbar.setVisibility(View.GONE);
			}

			// A connection or parse error is checked first; otherwise any "ri" other than
			// "SUCCESS" gets the same message.
			if (erroconexao.equals("SIM")){
				MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
			}else{
				if (ret_info.equals("SUCCESS")){
					MontaPagina();
				}else{
					MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
				}
			}

		}
	}

	/**
	 * Performs a whole GET request in its constructor and exposes the body in page. Every error is
	 * logged and swallowed, so callers get "" instead of an exception despite the throws clause.
	 */
	class GetHttp {
		public String page = "";

		public GetHttp(String URL) throws Exception {

			BufferedReader reader = null;

			try {

				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent", "android");

				HttpGet requisicao = new HttpGet();
				requisicao.setHeader("Content-Type", "text/plain; charset=utf-8");
				requisicao.setURI(new URI(URL));

				HttpResponse http = client.execute(requisicao);

				// InputStreamReader without a charset decodes with the platform default.
				reader = new BufferedReader(new InputStreamReader(http.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String linha;

				// Each line gets the platform separator appended, so the body ends with one; the
				// JSON parser skips this whitespace.
				String NL = System.getProperty("line.separator");

				Log.d("GetHttp","Iniciando leitura de buffer.");
				while ((linha = reader.readLine()) != null) {
					sb.append(linha + NL);
					// Logs the whole buffer so far after every line, not just the new line.
					Log.d("GetHttp",sb.toString());
				}
				reader.close();
				Log.d("GetHttp","Leitura de buffer finalizada");

				page = sb.toString();

			} catch (Exception e) {
				Log.d("GetHttp",e.toString());
			} finally {

				// Closes the reader when an exception stopped the read before the close above;
				// after a normal read this second close does nothing.
				try {
					if (reader!=null){
						reader.close();
					}

				} catch (IOException e) {
					Log.d("GetHttp",e.toString());
				}
			}

		}
	}

}
