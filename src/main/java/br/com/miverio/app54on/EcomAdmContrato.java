/*
 * Android screen that fetches a free store offer from a web service and shows it. onCreate reads
 * the server base address from the MiveRio config table, plus editora and free1 from the Usuario
 * database, and builds URL_WS from them and the customer code passed in the intent. TaskJsonOferta
 * then runs JSONFile on a worker thread, and JSONFile uses GetHttp to read the response body. The
 * parsed texts and status go into shared fields that onPostExecute reads to fill the screen. The
 * button opens EcomAdmNovoLogin, and Back opens Home_Anunciante; both pass the customer code on.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class EcomAdmContrato extends Activity {

	Cursor cursor;
	SQLiteDatabase bancodados = null;

	String nomebanco = "MiveRio";

	SQLiteDatabase bancodadosusuario = null;
	String nomebancousuario = "Usuario";
	String editora;

	String txt1 = "";	
	String txt2 = "";	
	String txt3 = "";	

	String ret_erro_cod;
	String ret_info;
	String ret_lojanome;

	String digitadosenha = "";

	protected TextView Senha;
	protected TextView Texto1;
	protected TextView Texto2;
	protected TextView Texto3;
	Button button;
	
	String codigo;
	String gsosuserid;

	ProgressBar progressbar;
	private ProgressDialog pd;
	/**
	 * Reset to NÃO before each fetch and set to SIM when JSONFile fails; onPostExecute reads it to
	 * pick between the offer texts and an unavailable message.
	 */
	String erroconexao = "";

	String digitado = "";

	String nome = "";

	String conexdb = "";

	private String page;
	String msg;

	private String URL_WS;

	String ecomuser;
	String ecomusertype;
	String ecomlojaid = "";
	String msgerrodebug;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomadmcontrato);

		progressbar = (ProgressBar) findViewById(R.id.loadingBar);


		msgerrodebug = getResources().getString(R.string.msgerrodebug);

		/* RECEBE VALOR DA ACTIVITY ANTERIOR */
		
		ecomlojaid = getIntent().getStringExtra("ecomlojaid");
		codigo = getIntent().getStringExtra("codcli");


		/* PEGA DADOS CONEXDB DA TABELA CONFIG */
		try {

			// If config has no rows, getString throws and the catch leaves conexdb empty, so
			// URL_WS has no host; GetHttp's request then fails, page stays empty, and parsing sets
			// erroconexao to SIM.
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = (cursor.getString(cursor.getColumnIndexOrThrow("conexdb")));

		} catch (Exception e) {

			Log.d("WSX","Erro ao buscar CONEXDB");

		}finally{
			bancodados.close();
		}    
		
		Log.d("WSX ACTITIVY","********************* ECOMADMCONTRATO");

		
		// A resource value of On shows the source file name as the title instead of the
		// marketplace name.
		if(msgerrodebug.equals("On")){
			setTitle("ecomadmcontrato.java");
		}else{
			setTitle("Marketplace GUIA SOS");	
		}
		
		/* PEGA DO BANCO LOCAL PARA A VARIAVEL */
		        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
		// The labeled block's break skips the read unless config has exactly one row, leaving
		// editora null, which string concatenation writes into the URL as the text null.
		let_banco_editora:{
						cursor = bancodadosusuario.rawQuery("SELECT editora FROM config", null);
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				editora = (cursor.getString(cursor.getColumnIndexOrThrow("editora")));
			}else{
					
				break let_banco_editora;	
			}
		}  /* FECHA PEGA DO BANCO LOCAL  PARA A VARIAVEL */
		
	     
						

			/* PEGA DO BANCO LOCAL PARA A VARIAVEL */
			        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
			// Same single-row rule for login; only free1 is read into gsosuserid.
			let_banco_gsosuserid:{
							cursor = bancodadosusuario.rawQuery("SELECT free1,codigo FROM login", null);
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					gsosuserid = (cursor.getString(cursor.getColumnIndexOrThrow("free1")));
					
				}else{
						
					break let_banco_gsosuserid;	
				}
			}  /* FECHA PEGA DO BANCO LOCAL  PARA A VARIAVEL */
		
		

		Texto1 = (TextView) findViewById(R.id.Texto);
		Texto2 = (TextView) findViewById(R.id.Texto2);
		Texto3 = (TextView) findViewById(R.id.Texto3);
		button = (Button) findViewById(R.id.button);

		/*------------------------ CHAMADA DE WEBSERVICE GetHttp ------------------------*/
		
		URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_loja_oferta_gratis.php?codigo=" + 
				codigo   + 
				"&editora=" + 
				editora +  		
				"&gsosuserid=" +
				gsosuserid  ;	


		Log.d("WSX",URL_WS);


		// Started only after URL_WS is built, because doInBackground reads that field.
		TaskJsonOferta task   = new TaskJsonOferta();
		task.execute();
		/*------------------------------------------------------------------*/    
		addListenerOnButton();
		

	}

	public void addListenerOnButton() {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EcomAdmNovoLogin( );
			}
		});
	}


	@Override
	public void onBackPressed() {
		// Closes this screen and opens Home_Anunciante, passing codigo as login_codigo; any
		// failure to start it is silently ignored.
		finish();
		try {
			Intent i = new Intent(EcomAdmContrato.this, Home_Anunciante.class);
			i.setAction(Intent.ACTION_MAIN);
			i.putExtra("login_codigo",codigo);
			startActivity(i);
		} catch (Exception e) {}

	}

	public void Sair() {

		finish();
		try {
			// Returns to EcomAdm with no extras; a failure to start it is shown to the user in an
			// alert.
			Intent i = new Intent(EcomAdmContrato.this, EcomAdm.class);
			i.setAction(Intent.ACTION_MAIN);
			startActivity(i);

		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
		}

	}

	/* FUNÇÃO JSONFILE: BUSCA A OFERTA NO WEBSERVICE E GUARDA OS TEXTOS */
	private void JSONFile(String url) {
		// Runs on the AsyncTask worker thread and expects an object holding a retorno array whose
		// elements are reparsed from their string form. Each element overwrites ret_info and txt1
		// to txt3, so with two elements only the second is shown. An empty array leaves the texts
		// empty and ret_info unchanged, so the button stays hidden. Any exception, including
		// parsing the empty page GetHttp leaves on failure, marks the fetch as failed.
		try {
			     // PEGA STRING PHP E PASSA PRA JSON
				JSONObject json;
				
				page = new GetHttp(url).page;
				JSONObject j = (JSONObject) new JSONTokener(page).nextValue(); // private String page
				JSONArray diretor = j.getJSONArray("retorno");
				for (int i = 0; i < diretor.length(); i++) {
					json = (JSONObject) new JSONTokener(diretor.getString(i)).nextValue();
					ret_info = json.getString("ri");
					txt1 = json.getString("txt1");
					txt2 = json.getString("txt2");
					txt3 = json.getString("txt3");
				}
				Log.d("WSX",URL_WS);
		} catch (Exception e) {
			Log.e("WS", e.toString());
			erroconexao = "SIM";
		}
	}





	public void EcomAdmNovoLogin() {
		// Finishes first so this screen is not left on the back stack, then passes codcli on.
		finish();
		Intent i = new Intent(EcomAdmContrato.this, EcomAdmNovoLogin.class);
		i.putExtra("codcli",codigo);
		i.setAction(Intent.ACTION_MAIN);
		startActivity(i);
	}


	// FUNÇÃO MENSAGEM ALERTA AO USUARIO
	public void MensagemAlerta(String titulo, String mensagem) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.SOSStyledAlertDialog);
		dlg.setTitle(titulo);
		dlg.setMessage(mensagem);
		dlg.setIcon(R.drawable.sad);
		// A null listener means the ok button only dismisses the dialog.
		dlg.setNeutralButton("ok", null);
		dlg.show();
	}



	// CLASSE PARA BUSCAR A OFERTA
	private class TaskJsonOferta extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {  
			// Cleared on every run so a failure from an earlier run is not reported again.
			erroconexao = "NÃO";
			Log.d("WSX",URL_WS);
			JSONFile(URL_WS);
			return null;	
		}

		@Override
		protected void onPostExecute(Void result) {	

			if (progressbar.isShown()) {
				progressbar.setVisibility(View.GONE);
			}

			if(erroconexao.equals("SIM")) {

				Texto1.setText("A oferta não está disponível no momento, retorne mais tarde.");

			}else{

				// Calling equals on the constant avoids a NullPointerException while ret_info is
				// still null; the button appears only on SUCCESS.
				if ("SUCCESS".equals(ret_info)){
					button.setVisibility(View.VISIBLE);
				}

				Texto1.setText(txt1 + "");
				Texto2.setText(txt2 + "");
				Texto3.setText(txt3 + "");
		
			}    	

		}
	}


	class GetHttp {
		public String page = "";

		/**
		 * Performs the whole GET inside the constructor, blocking the calling thread. Every error,
		 * including a malformed URI, is logged and swallowed, so callers see only an empty page.
		 */
		public GetHttp(String url) throws Exception {

			BufferedReader in = null;

			try {
				final HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent", "android");

				final HttpGet request = new HttpGet();
				request.setHeader("Content-Type",
				"text/plain; charset=utf-8");
				request.setURI(new URI(url));

				final HttpResponse response = client.execute(request);

				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				StringBuffer stringBuffer = new StringBuffer("");
				String line = "";
				// Lines are rejoined with the platform separator, so the body's original line
				// endings are not kept.
				String NL = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((line = in.readLine()) != null) {
					stringBuffer.append(line + NL);
					// Logs the whole accumulated buffer after each line, not just the new line.
					Log.d("GetHttp", stringBuffer.toString());
				}
				in.close();

				Log.d("GetHttp", "Leitura de buffer finalizada");
				page = stringBuffer.toString();
			} catch (Exception e) {
				Log.e("GetHttp", e.toString());
			} finally {
				// Closes the reader again when an exception skipped the in-loop close; the finally
				// block also runs on success, closing it a second time.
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


}
