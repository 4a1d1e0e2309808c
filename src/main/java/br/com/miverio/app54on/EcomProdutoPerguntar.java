/*
 * Screen that sends a customer's question about one product to a web service. onCreate reads the
 * service base address from the local "MiveRio" config table and a user id from the "Usuario"
 * login table, then takes the store id, product id, ecom user id and product name from the
 * launching intent. A send, from the button or the keyboard search action, goes through
 * VerificarUsuario, which first asks for an email and name when no ecom user id is known, then
 * runs TaskJsonPerguntar. The task builds URL_WS on the UI thread, fetches it with GetHttp in the
 * background, and fills ret_info, email_result and ecomuserid. It then saves the returned
 * ecomuserid locally and shows the outcome.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomProdutoPerguntar extends Activity{
	//-- TAREFAS DE ESPERA 
	private ProgressDialog pd = null;

	//-- STRINGS DE CONEXAO COM O WEB SERVICE
	private String page, URL_WS;

	/**
	 * Request code passed to startActivityForResult for voice input and matched again in
	 * onActivityResult.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;

	String nomebanco = "MiveRio";
	String nomebancousuario= "Usuario";

	protected TextView texto;
	protected TextView texto2;

	//-- OBJETOS 
	private ImageButton btnEnviar;
	private ImageButton btnSpeak;
	ImageButton buttonVoltarPadrao;
	protected TextView ecomuser;
	protected EditText mensagem_edit;

	//-- CURSORES 
	Cursor cursor;

	//-- OUTROS

	SQLiteDatabase bancodados=null;
	SQLiteDatabase bancodadosusuario=null;

	/**
	 * Holds a string resource; the value "On" switches the title to the screen's debug name.
	 */
	String msgerrodebug = "";

	int lojaid = 0;
	int produtoid = 0;

	String produtonome = "";
	String comentario = "";

	/**
	 * Result fields written by JsonPerguntar on the background thread and read in onPostExecute
	 * once the task finishes.
	 */
	String ret_info = "";
	String email_result = "";
	String erroconexao = "";
	String conexdb = "";

	String ecomuserid = "";
	/**
	 * Set only by the email dialog; both must be non-empty for the email, name and gsosuserid
	 * parameters to be added to the request.
	 */
	String taskemail = "";
	String tasknome = "";
	String gsosuserid = "";

	String msg = "";
	String sqlstring = "";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.ecomprodutoperguntar);

		//-- TAREFA DE ESPERA
		pd = new ProgressDialog(EcomProdutoPerguntar.this, R.style.EcomStyledDialog);

		//--  PEGA CONEXAO
		try {
			bancodados = openOrCreateDatabase(nomebanco,SQLiteDatabase.OPEN_READWRITE, null);
			// The first row's conexdb column is the base address that the request path is appended
			// to; if the read fails, conexdb stays empty.
			cursor = bancodados.rawQuery("select conexdb from config",null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} catch (Exception erro) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		}finally {
			bancodados.close();
		}

		//-- PEGA USUARIO GSOS
		try {
			bancodadosusuario = openOrCreateDatabase(nomebancousuario,SQLiteDatabase.OPEN_READWRITE, null);
			cursor = bancodadosusuario.rawQuery("select free1,codigo from login", null);

			// free1 is read only when the login table has exactly one row; with zero or several
			// rows gsosuserid stays empty.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1")); 
			}
		} catch (Exception erro) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		}finally {
			bancodadosusuario.close();
		}

		//-- DEFINE TITULO 
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		if (msgerrodebug.equals("On") ) { 
			this.setTitle("ECOMPRODUTOPERGUNTAR");
		}else {
			this.setTitle("PERGUNTAR");
		}

		Log.d("WSX ACTITIVY","********************* ECOMPRODUTOPERGUNTAR *********************"); 

		// RECEBE INTENT
		Intent inicio = this.getIntent();    
		lojaid = inicio.getIntExtra("lojaid", 0);
		produtoid = inicio.getIntExtra("produtoid", 0);
		ecomuserid = inicio.getStringExtra("ecomuserid");
		Log.d("WSX ecomuserid", ecomuserid);
		produtonome = inicio.getStringExtra("produtonome");

		//-- PRODUTO NOME
		texto = ((TextView) findViewById(R.id.titulo));
		texto.setText("Produto : " + produtonome);

		//-- ECOM USER ID
		if (!"0".equals(ecomuserid)) {
			texto = ((TextView) findViewById(R.id.ecomuserid));
			texto.setText("Ecom Id : " + ecomuserid);
		}

		//-- PEGA MENSAGEM
		mensagem_edit = (EditText) findViewById(R.id.comentario);

		//-- BOTAO VOLTAR
		buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sair();
			}
		});

		//-- BOTAO ENVIAR
		btnEnviar = (ImageButton) findViewById(R.id.btnEnviar);
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {

				comentario = mensagem_edit.getText().toString();

				// The send button accepts any non-empty text, while the keyboard search action
				// also requires at least 3 characters.
				if (!comentario.equals("")) { //-- SALVAR USUARIO
					VerificarUsuario();

				}

			}
		});

		//-- DEFINE IMAGEBUTTON DO SPEAK
		btnSpeak = (ImageButton) findViewById(R.id.btnSpeak);

		btnSpeak.setOnClickListener(new View.OnClickListener() {

			@Override 
			public void onClick(View v) {

				promptSpeechInput();
			}
		});

		//-- LISTENER ACTION -- QUANDO ACIONAR PESQUISA NO TECLADO ENVIA A PERGUNTA

		mensagem_edit.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v,
							int actionId, KeyEvent event) {

						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							comentario = mensagem_edit.getText().toString();

							//-- SALVAR USUARIO 

							if (!comentario.equals("") && comentario.length() >= 3) {

								VerificarUsuario();								


							}else {
								// Se não digitar comentario ...

								Aviso("Aviso","Digite a sua pergunta."); // AVISO. DIGIITE SEU COMENTARIO

							}

						}
						// Returning false leaves the action unconsumed, so the system's default
						// handling still runs after the question is sent.
						return false;
					}
				});

	}

	public void onBackPressed() 
	{
		// SAIR			

		Sair();

	}

	//-- VERIFICA USUARIO

	public void VerificarUsuario() {

		//-- OLHA PARA O ECOM USER ID, SE EH DIFERENTE DE 0 VAI DIRETO PRO ENVIO
		if (ecomuserid.equals("0") || ecomuserid.equals("")) {

			EmailUser();

		}else {

			new TaskJsonPerguntar().execute();

		}
	}

	//-- EMAIL POPUP PARA O USUARIO 

	public void EmailUser() {

		AlertDialog.Builder adb=new AlertDialog.Builder(EcomProdutoPerguntar.this);
		adb.setTitle("Email para Resposta"); 
		adb.setMessage("Por favor, forneça seu nome e email para resposta.");

		final EditText email = new EditText(EcomProdutoPerguntar.this);
		email.setHint("informe seu email");

		final EditText nome = new EditText(EcomProdutoPerguntar.this);
		nome.setHint("informe seu Nome e Sobrenome");

		// Email field above name field, stacked vertically inside the dialog.
		LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(email);
		layout.addView(nome);

		adb.setView(layout);

		adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				taskemail =  String.valueOf(email.getText());
				tasknome = String.valueOf(nome.getText());

				Log.d("WSX", "email " + taskemail);
				Log.d("WSX", "nome " + tasknome);

				// onPreExecute reads the edit text again, so the question sent is the field's
				// content at this moment.
				new TaskJsonPerguntar().execute();

			} }); 

		// Cancelling sends nothing and leaves the typed question in the field.
		adb.setNegativeButton("Cancela", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 

				//-- CANCELA 

			} }); 
		adb.show();

	}

	//-------------------------------------------------------------------------------------------------------
	//-- JSON PERGUNTAR

	private void JsonPerguntar() {
		try {

			// Cleared before each request so a previous run's success or error flag cannot decide
			// this run's outcome.
			ret_info = "";
			erroconexao = "";

			// A failed request leaves page empty, which then fails to parse and lands in the catch
			// below as a connection error.
			GetHttp http = new GetHttp(URL_WS);
			page = http.page;       

			// Expected reply: an object whose "retorno" array holds, at index 0, a string that is
			// itself JSON with keys ri, mr and ecomuserid; a missing key sets erroconexao.
			JSONObject JObject  = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray json_ret = JObject.getJSONArray("retorno");

			String retorno = json_ret.getString(0);

			JObject  = (JSONObject) new JSONTokener(retorno).nextValue();
			ret_info =  JObject.getString("ri");
			email_result = JObject.getString("mr");  
			// Overwrites the id with the one the server returns, which onPostExecute then stores
			// locally.
			ecomuserid =  JObject.getString("ecomuserid");  


		}

		catch (Exception erro) 
		{
			Log.e("WSX", "ERRO JSON PERGUNTAR " + erro.toString());
			erroconexao = "SIM"; 

		}
	}



	//-----------------------------------------------------------------------
	//-- AVISO VOLTAR 

	public void AvisoVoltar() {

		// Shows the text held in msg; OK closes the screen through Sair.
		AlertDialog.Builder adb=new AlertDialog.Builder(EcomProdutoPerguntar.this, R.style.ConvStyledDialog);
		adb.setTitle("Aviso"); 
		adb.setMessage(msg);

		adb.setIcon(R.drawable.ecomalerta);

		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 

				Sair();

			} }); 
		adb.show();
	}

	//-----------------------------------------------------------------------

	//-- AVISO DO POPUP

	public void Aviso(String titulo,String mensagem) {

		AlertDialog.Builder adb=new AlertDialog.Builder(EcomProdutoPerguntar.this,R.style.EcomStyledDialog);
		adb.setTitle(titulo);
		adb.setMessage(mensagem);
		adb.setNeutralButton("ok",null);
		adb.show();

	}

	//-----------------------------------------------------------------------------------------------------------------------------------------

	//-- REMOVE ESPACO DA STRING PARA VIRAR %20

	public String RemoveEspaco(String texto) {

		// replaceAll takes a regex, but a single space matches literally; for example "a b"
		// becomes "a%20b".
		String output = texto.replaceAll(" ", "%20");


		return output;

	}
	//-- SPEAK

	private void promptSpeechInput() {

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Asks the recognizer for Brazilian Portuguese free-form speech.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR"); 
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);    
		} catch (ActivityNotFoundException a) {    
			// Shown when no app on the device handles the speech recognition intent.
			Toast.makeText(getApplicationContext(),                getString(R.string.speech_not_supported),                Toast.LENGTH_SHORT).show();
		}
	}

	/**     * Receiving speech input     */
	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {        
		case REQ_CODE_SPEECH_INPUT: {  
			if (resultCode == RESULT_OK && null != data) { 

				ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS); 
				// Index 0 is the recognizer's best match; it replaces whatever was typed.
				mensagem_edit.setText(result.get(0));


			}  
			break;        
		}    
		}
	}

	/**
	 * Closes the activity, then hides the soft keyboard using the edit field's window token.
	 */
	private void Sair() {

		// SAIR
		this.finish(); 

		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mensagem_edit.getWindowToken(), 0);



	}

	//-----------------------------------------------------------------------------------------------------------------------------------------
	//-- TASK BUSCA INFORMACOES ASYNC

	public class TaskJsonPerguntar extends AsyncTask<String, Void, Void> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();


			// pd is created once in onCreate and reused for every send.
			pd.setMessage("Enviando mensagem ...");

			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mensagem_edit.getWindowToken(), 0);

			comentario = mensagem_edit.getText().toString();

			// Line breaks are removed without a separator and apostrophes become acute accents;
			// for example "it's\nok" becomes "it´sok".
			comentario = comentario.replaceAll("\r", "");
			comentario = comentario.replaceAll("\n", "");
			comentario = comentario.replaceAll("'", "´");

			String cmt = "&co=" + Uri.encode(comentario);

			// Example with produtoid 7, lojaid 3, ecomuserid "0" and the question "ola mundo": the
			// path ends "ret_ecom_produto_perguntar.php?mk=1&pid=7&lid=3&ecuid=0&co=ola%20mundo".
			URL_WS = conexdb + "services/ecom/ret_ecom_produto_perguntar.php?mk=1" + "&pid=" + produtoid + "&lid=" + lojaid + "&ecuid=" + ecomuserid + RemoveEspaco(cmt);

			//-- SE INFORMOU EMAIL E NOME, ACRESCENTA NA URL

			if (!taskemail.equals("") && !tasknome.equals("")) {
				URL_WS = URL_WS + "&gsosuserid=" + gsosuserid;
				// The email and name are percent-encoded by Uri.encode; gsosuserid is appended as
				// read from the login table.
				URL_WS = URL_WS + "&email=" + Uri.encode(taskemail) + "&nome=" + Uri.encode(tasknome);                 	
			}
			Log.d("WSX ",URL_WS);

			pd.show();

		}

		/**
		 * Runs off the UI thread because GetHttp performs a blocking network call in its
		 * constructor.
		 */
		@Override
		protected Void doInBackground(String... params) {

			//-- MONTA STRING JSON PERGUNTAR

			JsonPerguntar();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


			//-- FECHA BARRA DE ESPERA
			if(pd != null) { pd.dismiss(); }

			// Three outcomes: a connection or parse error, a server "SUCCESS" reply, or any other
			// ri value, which is treated as a failure.
			if (erroconexao.equals("SIM")) {  
				//-- SE HOUVE ERRO DE CONEXAO  
				Aviso("Aviso","Houve um erro, a mensagem não foi enviada.");	
			} else {
				if (ret_info.equals("SUCCESS")){
				
					//-- GRAVA ID DO USUARIO ECOM 				
					try
					{
						//-- ABRE BANCO
						bancodados = openOrCreateDatabase(nomebanco,SQLiteDatabase.OPEN_READWRITE, null);

						// With no WHERE clause, every row of pedido_usuario gets the id;
						// Integer.valueOf requires a numeric id, and if it throws, the catch skips
						// both updates.
						sqlstring = "UPDATE pedido_usuario set ecomuserid=" + Integer.valueOf(ecomuserid); 
						
						Log.d("WSX",sqlstring);

						bancodados.execSQL(sqlstring);
						
						// The same id is stored as quoted text in every row of ecomuser.
						sqlstring = "UPDATE ecomuser set ecomuserid='" + ecomuserid + "'"; 
						
						Log.d("WSX",sqlstring);

						bancodados.execSQL(sqlstring);

					}
					catch(Exception erro)
					{
						
						Log.d("WSX", "erro gravar db ecomuser apos json " + erro.toString());
						
					}finally{

						//-- FECHA O BANCO DE DADOS
						bancodados.close();

					}


					// An mr value of "WIN" means the seller alert went out; otherwise the question
					// is saved but the seller may reply late. Either way the screen closes after
					// OK.
					if (!email_result.equals("WIN")) {
						
						msg = "Sua mensagem foi registrada mas houve um problema no envio do alerta do vendedor e ele pode demorar a responder.";                 	

						AvisoVoltar();
						
					}else {
						
						msg = "Mensagem Enviada";
						AvisoVoltar();
					}

				}else{

					// Se nao conseguir ...

					Aviso("Aviso","Houve um erro, a mensagem não foi enviada.");	
				}

			}

		}

	}

	//-----------------------------------------------------------------------------------------------------------------------------------------

	//-- funcoes HTML

	class GetHttp {
		/**
		 * Response body with each line followed by the platform line separator; stays "" when the
		 * request fails.
		 */
		public String page = "";

		//-----------------------------------------------------------------------------
		public GetHttp(String URL) throws Exception {
			BufferedReader stream = null;

			try 
			{
				HttpClient httpClient = new DefaultHttpClient();
				// Sets the User-Agent to "android" through the client's parameter map.
				httpClient.getParams().setParameter("http.useragent", "android");
				HttpGet method = new HttpGet();
				method.setHeader("Content-Type", "text/plain; charset=utf-8");
				method.setURI(new URI(URL));
				HttpResponse resposta = httpClient.execute(method);
				stream = new BufferedReader(new InputStreamReader(resposta.getEntity().getContent()));

				StringBuffer stringPage = new StringBuffer("");
				String line = "";
				String separator = System.getProperty("line.separator");

				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((line = stream.readLine()) != null)
				{
					stringPage.append(line + separator);
					// Logs the whole accumulated body after every line read.
					Log.d("GetHttp", stringPage.toString());
				}

				stream.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");

				page = stringPage.toString();
				// Nulled after a normal close so the finally block does not close the reader
				// again.
				stream = null;

			} 
			catch (Exception e)
			{
				Log.e("GetHttp", e.toString());
			}
			finally
			{
				// Reached with a reader still set only when an exception occurred after it was
				// opened; it is closed here and any close error is logged.
				if (stream != null)
				{
					try 
					{
						stream.close();
					}
					catch (IOException e) 
					{
						Log.e("GetHttp", e.toString());
					}
				}
			}
		}

	}

}
