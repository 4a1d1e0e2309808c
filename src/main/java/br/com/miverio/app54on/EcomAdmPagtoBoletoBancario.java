/*
 * Reads a store's bank-slip (boleto) payment setting from a web service, lets the admin switch it
 * on or off, and sends the choice back. onCreate takes the service base address from the local
 * "config" table, the store id from "ecomlojistaadmin" and the user id from "login", then starts
 * Json_Ler. Json_Ler parses the reply on a background thread into shared fields and, if the read
 * went through, calls MontaPagina to fill the screen. The checkbox handler, then Confirmar, Gravar
 * and Json_Gravar, send the new value, and the reply decides whether to return to the payment
 * menu. Fields such as erroconexao, ret_info, boleto_bancario_ativo and dica carry state between
 * background work and UI callbacks.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class EcomAdmPagtoBoletoBancario extends Activity{

	ProgressBar progressbar;
	protected TextView textoInstrucoes;
	CheckBox checkbox_online_ativo;
	Cursor cursor;

	private String URL_WS;
	private String page;
	private ProgressDialog pd;
	Button button;

	/**
	 * Both callbacks treat "SIM" as a failed request or parse; any other content means the request
	 * completed.
	 */
	String erroconexao ="NÃO";
	/**
	 * Base address put in front of every service path; it stays empty if the config row can't be
	 * read.
	 */
	String conexdb = "";
	String ret_info = "";
	String ret_msg = "";

	/**
	 * Set from the server on load and to "True" or "False" by the checkbox; only the exact text
	 * "True" counts as active.
	 */
	String boleto_bancario_ativo = "";
	String nomebanco = "MiveRio";
	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodados = null;
	SQLiteDatabase bancodadosusuario = null;
	String userid = "";
	String lojaid = "";
	String dica = "";
	ImageButton buttonVoltarPadrao;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomadmpagtoboletobancario);

		Log.d("WSX ACTITIVY", "********************* EcomAdmPagtoBoletoBancario ***************");

		progressbar = findViewById(R.id.loadingBar);
		pd = new ProgressDialog(EcomAdmPagtoBoletoBancario.this, R.style.EcomStyledDialog);
		textoInstrucoes = findViewById(R.id.textoInstrucoes);

		try {

			// With no row in config, getString throws and the error is only logged, so the screen
			// carries on with an empty conexdb.
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

		} catch (Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");

		} finally {
			bancodados.close();
		}

		// Pega o lojaid do Banco de dados para validar as informações
		try {
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
			// Exactly one admin row is required; zero or several rows leave lojaid empty.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
			}
		} catch (Exception e) {
			Log.e("WS 1", e.toString());
		} finally {
			bancodados.close();
		}

		checkbox_online_ativo = findViewById(R.id.checkbox_online_ativo);

		try {
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
			// Four columns are selected but only free1 is read, and only when the login table
			// holds a single row.
			cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				// Pega o userid do Banco de dados para validar as informações
				userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));//Esse é o userid.
			}
		} catch (Exception e) {
		} finally {
			bancodadosusuario.close();
		}

		// Botoes Menu Inferior --------------------------------------------------
		// voltar
		buttonVoltarPadrao = findViewById(R.id.buttonvoltarpadrao);
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Voltar();
			}
		});
		// fim menu inferior -------------------------------------------------------
		new Json_Ler().execute();

	} //Fim ONCreate

	@Override
	public void onBackPressed() {

		// Voltar has already called finish and opened the menu before the default back handling
		// runs.
		Voltar();
		super.onBackPressed();
	}


	/**
	 * Closes this screen and opens EcomAdmPagtoMenu with ACTION_MAIN; a failure to start it is
	 * only logged.
	 */
	public void Voltar(){
		finish();

		try{
			Intent classe = new Intent(EcomAdmPagtoBoletoBancario.this, EcomAdmPagtoMenu.class);
			classe.setAction(Intent.ACTION_MAIN);
			startActivity(classe);
		} catch (Exception e) {
			Log.e("WSX ", e.toString());
		} finally {
			bancodados.close();
		}
	}


	/**
	 * Only changes the in-memory value and warns the user; nothing reaches the server until Gravar
	 * runs after confirmation.
	 */
	public void checkbox_clicked_online_ativo(View view) {
		boolean checked = checkbox_online_ativo.isChecked();

		if(checked){
			boleto_bancario_ativo = "True";
			MensagemAlerta("Aviso", "Ao gravar você estará autorizando pagamento com Boleto Bancário");
		}else{
			boleto_bancario_ativo = "False";
			MensagemAlerta("Aviso", "Ao gravar você estará suspendendo o pagamento com Boleto Bancário");
		}
	}

	/*******************************Funcoes para Montar o Layout na Inicializacao**************************************************************/
	public void MontaPagina(){
		// Runs on the UI thread after Json_Ler; the checkbox is ticked only for "True", otherwise
		// it keeps whatever state the layout gives it.
		textoInstrucoes.setText(dica);
		if(boleto_bancario_ativo.equals("True")){
			checkbox_online_ativo.setChecked(true);
		}
		button = (Button) findViewById(R.id.buttonok);
		// The OK button is made visible here, after a read that did not report "FAILURE".
		button.setVisibility(View.VISIBLE);
		addListenerOnButton();
	}
	public void addListenerOnButton() {
		button = (Button) findViewById(R.id.buttonok);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Confirmar();
			}
		});
	}

	/**
	 * Shows the chosen value for a final check; SIM calls Gravar, NÃO only closes the dialog.
	 */
	public void Confirmar(){

		String confirmacao = "";

		if(boleto_bancario_ativo.equals("True")){
			confirmacao = "Boleto Bancário Ativo: SIM";
		}else{
			confirmacao = "Boleto Bancário Ativo: NÃO";
		}

		//cria e mostra dialogo de confirmacao
		AlertDialog.Builder dialogArq = new AlertDialog.Builder(EcomAdmPagtoBoletoBancario.this, R.style.EcomStyledDialog);
		dialogArq.setTitle("Confirmar");
		dialogArq.setMessage("O que você digitou está correto ?\n\n"+confirmacao);
		dialogArq.setIcon(R.drawable.ecomalerta);
		dialogArq.setPositiveButton("SIM",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Gravar();
					}
				});//pbutton
		dialogArq.setNegativeButton("NÃO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});//nbutton
		dialogArq.show();

	}



	//Json Connection Class  RECEBE VIA GET O CONTEUDO DA URL//
	class GetHttp {
		/**
		 * Stays "" when the request fails, because the constructor catches its own exceptions;
		 * callers then fail parsing the empty text and flag the error there.
		 */
		public String page = "";

		/**
		 * Does the whole blocking GET inside the constructor, so it must run off the main thread;
		 * both callers run it from doInBackground.
		 */
		public GetHttp(String url) throws Exception {

			BufferedReader in = null;
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent", "android");

				HttpGet request = new HttpGet();

				request.setHeader("Content-Type", "text/plain; charset=utf-8");
				request.setURI(new URI(url));

				HttpResponse response = client.execute(request);
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((line = in.readLine()) != null) {
					// The platform separator is re-added after each line, so the text ends with a
					// newline, which the JSON tokener skips as whitespace.
					line += NL;
					sb.append(line);
					Log.d("GetHttp", sb.toString());
				}//while

				in.close();

				Log.d("GetHttp", "Leitura de buffer finalizada");
				page = sb.toString();

				return;
			} catch (Exception e) {
				Log.d("GetHttp", e.toString());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.d("GetHttp", e.toString());
					}
				}
			}

		}
	}//fecha classe gethttp

	/**
	 * Runs on the background thread and expects {"retorno":[{"r":...,"re":...},...]}; each element
	 * is re-parsed from its string form, so the loop leaves the last element's values. Example:
	 * entries SUCCESS then FAILURE leave ret_info as "FAILURE".
	 */
	private void File_Json_Gravar(String site) {
		try {

			GetHttp httpGet = new GetHttp(site);
			page = httpGet.page;
			JSONObject json_data = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray jArray = json_data.getJSONArray("retorno");

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json = (JSONObject) new JSONTokener(jArray.getString(i)).nextValue();
				ret_info = json.getString("r");
				ret_msg = json.getString("re");
			}
			Log.d("WSX", " Sincronizado com sucesso");

		} catch (Exception e) {
			Log.e("WSX", " erro " + e.toString());
			// Any failure, including a missing "retorno", "r" or "re" key, is reported to
			// onPostExecute through this flag.
			erroconexao = "SIM";
		}
	}

	/**
	 * doInBackground sends to the URL_WS field that Gravar fills just before execute.
	 */
	public class Json_Gravar extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Aguarde, atualizando configuração da loja.");
			pd.show();
			// Cleared before every save so a value left by an earlier request can't decide this
			// one.
			erroconexao = "";
			ret_info = "";

		}
		@Override
		protected Void doInBackground(String... params) {
			File_Json_Gravar(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();

			if (erroconexao.equals("SIM")) {
				MensagemAlerta("Erro", "Houve um erro inesperado.");
			} else {

				// Only the exact text "SUCCESS" counts; an empty or any other status shows the
				// error dialog and keeps the screen open.
				if(ret_info.equals("SUCCESS")){
					Toast.makeText(EcomAdmPagtoBoletoBancario.this, "Configuração Atualizada", Toast.LENGTH_SHORT).show();
					Voltar();
				}else{
					MensagemAlerta("Erro", "Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
				}

			}

		}

	}//classe json_gravar

	/**
	 * Takes the status from element 0, so an empty "retorno" array throws and sets erroconexao. On
	 * SUCCESS every element, including the first, must also carry "boleto_bancario_ativo" and
	 * "dica", and the last element's values are kept.
	 */
	private void File_JSON_Ler(String site) {


		try {

			GetHttp httpGet = new GetHttp(site);
			page = httpGet.page;
			JSONObject json_data = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray jArray = json_data.getJSONArray("retorno");

			JSONObject json = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
			ret_info = json.getString("r");
			ret_msg = json.getString("re");

			// For any other status the setting and hint keep their previous values.
			if(ret_info.equals("SUCCESS")){

				for (int i1 = 0; i1 < jArray.length(); i1++) {
					JSONObject json1 = (JSONObject) new JSONTokener(jArray.getString(i1)).nextValue();
					boleto_bancario_ativo = json1.getString("boleto_bancario_ativo");
					dica = json1.getString("dica");
				}


			}

			/////////////////////////Fim Busca/////////////////////////////////

		} catch (Exception e) {
			Log.e("WSX", e.toString());
			erroconexao = "SIM";
		}

	}

	public class Json_Ler extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			progressbar.setVisibility(View.VISIBLE);

			super.onPreExecute();
		}


		@Override
		protected Void doInBackground(String... params) {

			// Built on the background thread from fields filled in onCreate; userid and lojaid go
			// into the query as they are, without encoding.
			URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_pagto_boleto_bancario_ler.php?";
			URL_WS = URL_WS + "userid="+ userid;
			URL_WS = URL_WS + "&lojaid="+ lojaid;

			Log.d("WSX", URL_WS);
			File_JSON_Ler(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			//Esconde barra de progresso
			if (progressbar.isShown()) {
				progressbar.setVisibility(View.GONE);
			}


			// MensagemAlertaVoltar closes the screen when ok is pressed, so a failed load never
			// shows the form.
			if (erroconexao.equals("SIM")) {
				MensagemAlertaVoltar("Houve um erro inesperado.");
			} else {

				// Only "FAILURE" is treated as a server error here; any other status, even an
				// empty one, goes on to MontaPagina.
				if(ret_info.equals("FAILURE")){

					MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");

				}else{

					//Iniciliza o Layout com as infos do Servido.
					MontaPagina();

				}
			}

		}
	}//Json_Ler

	/**
	 * Adds the current choice as bba, e.g. conexdb + "…gravar.php?userid=7&lojaid=3&bba=True". If
	 * the checkbox was never touched, bba carries the value read from the server.
	 */
	public void Gravar() {

		// preenche url com a configuracao escolhida pelo usuario
		URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_pagto_boleto_bancario_gravar.php?";
		URL_WS = URL_WS + "userid="+ userid;
		URL_WS = URL_WS + "&lojaid="+ lojaid;

		URL_WS = URL_WS + "&bba="+ boleto_bancario_ativo;
		Log.d("WSX Json", URL_WS);

		// chama a classe que envia a configuracao para o WS e retorna a confirmacao
		new Json_Gravar().execute(URL_WS);

	}



	/**
	 * Maps accented Latin letters to their plain forms and spaces to %20, e.g. "São Paulo" becomes
	 * "Sao%20Paulo".
	 */
	public String RemoveAcentos(String str) {
		str = str.replaceAll("[ÀÁÂÃÄ]","A");
		str = str.replaceAll("[àáâãä]","a");
		str = str.replaceAll("[ÈÉÊË]","E");
		str = str.replaceAll("[èéêë]","e");
		str = str.replaceAll("[ÌÍÎÏ]","I");
		str = str.replaceAll("[ìíîï]","i");
		str = str.replaceAll("[ÒÓÔÕÖ]","O");
		str = str.replaceAll("[òóôõö]","o");
		str = str.replaceAll("[ÙÚÛÜ]","U");
		str = str.replaceAll("[ùúûü]","u");
		str = str.replaceAll("[Ç]","C");
		str = str.replaceAll("[ç]","c");
		str = str.replaceAll("[Ñ]","N");
		str = str.replaceAll("[ñ]","n");
		str = str.replaceAll(" ","%20");
		return str;
	}

	/**
	 * Shows the message in a dialog titled "Aviso"; ok only dismisses it.
	 */
	public void MensagemAlerta(String titulo,String NtextoMensagem){
		//cria e mostra dialogo de aviso
		AlertDialog.Builder dialogExcluir = new AlertDialog.Builder(EcomAdmPagtoBoletoBancario.this, R.style.EcomStyledDialog) ;
		dialogExcluir.setMessage(NtextoMensagem);
		dialogExcluir.setTitle("Aviso");
		dialogExcluir.setIcon(R.drawable.ecomalerta);//coloca imagem de alerta
		dialogExcluir.setNeutralButton("ok", null);
		dialogExcluir.show();
	}


	/**
	 * Same dialog as MensagemAlerta but with the ecomalertagrave icon.
	 */
	public void MensagemAlertaGrave(String titulo,String NtextoMensagem){
		//cria e mostra dialogo de aviso grave
		AlertDialog.Builder dialogExcluir = new AlertDialog.Builder(EcomAdmPagtoBoletoBancario.this, R.style.EcomStyledDialog) ;
		dialogExcluir.setMessage(NtextoMensagem);
		dialogExcluir.setTitle("Aviso");
		dialogExcluir.setIcon(R.drawable.ecomalertagrave);//coloca imagem de alerta
		dialogExcluir.setNeutralButton("ok", null);
		dialogExcluir.show();
	}


	/**
	 * Untitled dialog whose ok finishes the activity without opening the menu, unlike Voltar.
	 */
	public void MensagemAlertaVoltar(String NtextoMensagem){
		//cria e mostra dialogo que fecha a tela ao confirmar
		AlertDialog.Builder dialogExcluir = new AlertDialog.Builder(EcomAdmPagtoBoletoBancario.this, R.style.EcomStyledDialog) ;
		dialogExcluir.setMessage(NtextoMensagem);

		dialogExcluir.setNeutralButton("ok",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int id) {

						finish();
					}
				});//nbutton

		dialogExcluir.show();
	}



}// fecha classe
