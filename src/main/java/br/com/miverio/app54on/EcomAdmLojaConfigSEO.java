/*
 * Loads a store's SEO tags from a web service, shows them in an editable field and, after the user
 * confirms, sends the edited text back. onCreate reads the base URL (conexdb) and the store id
 * from the local "MiveRio" database and the user id from the "Usuario" database, then starts
 * Json_Ler. Json_Ler runs the GET off the UI thread, parses the "retorno" array into tags, and
 * then either shows an error dialog that closes the screen or calls MontaPagina. MontaPagina fills
 * the field and wires the save button. Saving runs the button click, then Confirmar, then Gravar,
 * then Json_Gravar, which reports back through the shared fields ret_info, ret_msg and
 * erroconexao.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmLojaConfigSEO extends Activity {
	/**
	 * Incremented once per save task in Json_Gravar.onPreExecute.
	 */
	int contador_gravar = 0;
	private ProgressDialog pd;
	/**
	 * Set to "SIM" by File_Json_Gravar on any error and cleared before each save, so only the
	 * latest save decides the error dialog.
	 */
	String erroconexao = "NÃO";
	/**
	 * Shared request URL: Json_Gravar.doInBackground reads this field instead of its parameter, so
	 * Gravar must assign it before execute().
	 */
	private String URL_WS ;
	ProgressBar progressbar;
	protected TextView textoInstrucoes;
	/**
	 * Base URL prefix; stays "" if the config read fails, and the request then fails inside
	 * GetHttp and ends on the error path.
	 */
	String conexdb = "";
	/**
	 * ret_info and ret_msg hold the server's "r" status and "re" message from the most recently
	 * parsed entry.
	 */
	String ret_info = "";
	String ret_msg = "";
	private String page;
	String msgerrodebug = "";
	String nomebanco = "MiveRio";
	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodados = null;
	SQLiteDatabase bancodadosusuario = null;
	Cursor cursor;
	String editora = "";
	String codguia = "";
	String userid = "";
	String lojaid = "";
	ImageButton buttonVoltarPadrao;
	protected EditText edit_tags;
	/**
	 * Current SEO text: filled from the server by File_JSON_Ler and from the field by the save
	 * button.
	 */
	String tags = "";
	Button button;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomadmlojaconfigseo);
		Log.d("WSX ACTITIVY","********************* EcomAdmLojaConfigSEO***************");
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		pd = new ProgressDialog(EcomAdmLojaConfigSEO.this,R.style.EcomStyledDialog);
		
		textoInstrucoes = (TextView)findViewById(R.id.textoInstrucoes);
		
		//BUSCA CONEXDB
	 
		try {
			// If the config table is missing or empty, the exception is logged and conexdb keeps
			// "".
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE,null);
			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor
					.getColumnIndexOrThrow("conexdb"));
		

		} catch (Exception e) {

			Log.d("WSX", "Erro ao buscar CONEXDB");

		} finally {

			bancodados.close();

		}
		//BUSCA LOJAID
		try {
		
			
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE,null);
			cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
			// The store id is taken only when exactly one row exists; otherwise lojaid stays ""
			// and is still sent as "lojaid=".
			if (cursor.getCount() == 1)

			{

				cursor.moveToFirst();

				lojaid = cursor.getString(cursor
						.getColumnIndexOrThrow("ecomlojaid"));
			}

		} catch (Exception e) {

			Log.e("WS 1", e.toString());

		} finally {

			bancodados.close();

		}
		
		edit_tags =  (EditText) findViewById(R.id.tags);
		
		
       // DEBUG MODE DE ACORDO COM A STRING msgerrodebug
		
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		
		
		
	    // BUSCA USERID, CODGUIA E EDITORA
		
		try {

			
			bancodadosusuario = openOrCreateDatabase(nomebancousuario,
					Context.MODE_PRIVATE, null);
			
			// Of the selected columns only free1 is read, as userid, and only when login has
			// exactly one row.
			cursor = bancodadosusuario
					.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);

			if (cursor.getCount() == 1)

			{

				cursor.moveToFirst();

				userid = cursor
						.getString(cursor.getColumnIndexOrThrow("free1"));

			}
			
			cursor = bancodadosusuario
					.rawQuery("SELECT editora,guia FROM config", null);

			if (cursor.getCount() == 1)

			{

				cursor.moveToFirst();

				editora = cursor
						.getString(cursor.getColumnIndexOrThrow("editora"));
				codguia = cursor
						.getString(cursor.getColumnIndexOrThrow("guia"));

			}

		} catch (Exception e) {

		} finally {

			bancodadosusuario.close();

		}

		// msgerrodebug comes from a string resource; "On" shows the class name as title instead of
		// the user-facing one.
		if (msgerrodebug.equals("On")) {
			//SET TITULO APP 

			setTitle("EcomAdmLojaConfigGeral");

		} else {
			//SET TITULO APP 

			setTitle("Configuração Geral");

		}
		buttonVoltarPadrao= (ImageButton) findViewById(R.id.buttonvoltarpadrao);

		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Voltar();

			}
		});

		// The save button stays hidden until this read finishes without FAILURE and MontaPagina
		// runs.
		new Json_Ler().execute();
	}

	 /**
	  * Voltar already calls finish(); super.onBackPressed() then finishes the same activity again.
	  */
	 public void onBackPressed() {
		
		 Voltar();
	       super.onBackPressed();
	    }


    public void Voltar() {
		
		finish();
		return;
		
	}
	
    
    /**
     * Runs on the UI thread from Json_Ler.onPostExecute, so tags already holds the server value,
     * or "" if no tags were parsed.
     */
    public void MontaPagina(){
        edit_tags.setText(tags);
		
		
		//LISTENER BOTAO SALVAR
		button = (Button) findViewById(R.id.buttonok);

		// The save button is shown only once the read has finished without FAILURE.
		button.setVisibility(View.VISIBLE);
		
		addListenerOnButton();
		
	}
	
   
	
/**
 * Called when the user answers "NÃO" in Confirmar, so the field regains focus with the keyboard
 * open for further editing.
 */
public void Editar() {
		
  	    edit_tags.requestFocus();
        
        InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_tags, InputMethodManager.SHOW_IMPLICIT);
          
	
	}
		
		//LISTENER BOTAO OK
	public void addListenerOnButton() {
             
			button = (Button) findViewById(R.id.buttonok);
			
			// The field text is copied into tags only on click, so Gravar sends what was
			// confirmed, not later keystrokes.
			button.setOnClickListener(new View.OnClickListener() {
				
				

				@Override
				public void onClick(View v) {
					// pegar valores da tela, oq tiver nos campos, sera salvo.

					tags = edit_tags.getText().toString();
					Confirmar();
				}

			});
		}
		
/**
 * Hides the keyboard, then asks for confirmation showing the text; for tags "moda praia" the
 * message ends with "Tags: moda praia". "SIM" leads to Gravar, "NÃO" to Editar.
 */
public void Confirmar() {
		
	// Esconde o teclado.
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(edit_tags.getWindowToken(),0);
     
        
    String mensagem = "";
    mensagem = "\nTags: " + tags;
    
		
     AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmLojaConfigSEO.this,R.style.EcomStyledDialog);
		builder.setTitle("Confirmar");
		builder.setMessage("O que você digitou está correto ?" + "\n\n" + mensagem);

		builder.setIcon(R.drawable.ecomalerta);

		builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Gravar();
			}
		});

		builder.setNegativeButton("NÃO",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Editar();

					}
				});

		builder.show();

		return;

	}
		
/**
 * Builds the save URL: with tags "moda praia", userid 7 and lojaid 3 it ends
 * "seo_gravar.php?tags=moda+praia&userid=7&lojaid=3". URLEncoder turns spaces into "+", while
 * userid and lojaid are appended as they are.
 */
public void Gravar() {
        
	
			URL_WS = conexdb  + "services/ecom/adm/ret_ecom_adm_loja_config_seo_gravar.php?";
			
			String strtags = "";
			try {
				strtags= "tags=" + URLEncoder.encode(tags, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			URL_WS = URL_WS + strtags;
			
			URL_WS = URL_WS + "&userid=" + userid;
						
			URL_WS = URL_WS + "&lojaid=" + lojaid;
			
		
				Log.d("WSX Json", URL_WS);

				new Json_Gravar().execute(URL_WS);
			

		}
		
		//INICIO JSON GRAVAR ( ABRE, GRAVA AS ALTERAÇÕES SO SALVAR )

		public class Json_Gravar extends AsyncTask<String, Void, Void> {

			
			/**
			 * Runs on the UI thread before the request; clearing erroconexao and ret_info keeps a
			 * previous save's outcome from being reused, though ret_msg is not cleared.
			 */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// DIALOG BUILDER GRAVAR
				contador_gravar = contador_gravar + 1;
				pd.setMessage("Aguarde, atualizando configuração da loja.");
				
				pd.show();
				
				
				erroconexao ="";
				ret_info = "";
			}

		

			@Override
			protected Void doInBackground(String... params) {
				File_Json_Gravar(URL_WS);
				return null;
			}

			/**
			 * Three outcomes: a request or parse error shows a generic alert, "SUCCESS" shows a
			 * toast and closes the screen, and any other status shows the server's "re" message.
			 */
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// DIALOG BUILDER GRAVAR
				   pd.dismiss();
						
                
				
				if (erroconexao.equals("SIM"))	{
					
				
				String mensagem = "Houve um erro inesperado." ;	
				MensagemAlerta("Erro", mensagem);
				
				} else {
					
                if (ret_info.equals("SUCCESS"))	{
					
			
				Toast.makeText(EcomAdmLojaConfigSEO.this, "Configuração Atualizada", Toast.LENGTH_SHORT).show();	
				
				Voltar();
				
		        } else {
		        	
		        
				MensagemAlertaGrave("Erro", ret_msg);
				
		        	
		        }
				
				}
				
			}

		}
		
		// FIM JSON GRAVAR

		// METODO QUE FAZ CHAMADA ABRIR CONEXAO E GRAVAR
		
		private void File_Json_Gravar(String param) {

			// GetHttp yields "" on network errors, so JSONTokener throws here and erroconexao
			// becomes "SIM". Every "retorno" entry is parsed, so the last entry's r/re win; an
			// entry given as an object or as a string holding one parses the same way after
			// getString.
			try {
				GetHttp httpClient;

				httpClient = new GetHttp(param);
				page = httpClient.page;

				
				JSONObject json;
				json = (JSONObject) new JSONTokener(page).nextValue();
				// Expected shape, for example {"retorno":[{"r":"SUCCESS","re":"..."}]}; a missing
				// key or a non-object top level throws into the catch.
				JSONArray avisos = json.getJSONArray("retorno");
				String buscarjson;

								
				
					for (int i = 0; i < avisos.length(); i++) {
						buscarjson = avisos.getString(i);

						JSONObject favorites;
						favorites = (JSONObject) new JSONTokener(buscarjson).nextValue();

						 ret_info = favorites.getString("r");// faz o retorno do
																		// servidor.
						 ret_msg = favorites.getString("re");
						 

						 

					}

					Log.d("WSX", " Sincronizado com sucesso");

				
						
						
					
				

			} catch (Exception e) {

				Log.e("WSX", " erro " + e.toString());
				erroconexao = "SIM";

			}

		}
		
		
	    //INICIO JSON LER ( ABRE, LE OS DADOS NA TABELA )

     	public class Json_Ler extends AsyncTask<String, Void, Void> {

			
     		
     		/**
     		 * Runs on the UI thread, so the progress bar is visible while doInBackground does the
     		 * network call.
     		 */
     		@Override
			protected void onPreExecute() {
				progressbar.setVisibility(View.VISIBLE);
				super.onPreExecute();
				
			}
     		
			

			@Override
			protected Void doInBackground(String... params) {
				
				
				//BUSCAR DADOS SEO DA LOJA

				URL_WS = conexdb  + "services/ecom/adm/ret_ecom_adm_loja_config_seo_ler.php";
				
				URL_WS = URL_WS + "?userid=" + userid;
				
				URL_WS = URL_WS + "&lojaid=" + lojaid;
				
                Log.d("WSX", URL_WS);
				
				File_JSON_Ler(URL_WS);
				
			    return null;
			}
			
			
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				if ( progressbar.isShown()) {

					progressbar.setVisibility(View.GONE);

				}
				
				// "FAILURE" aborts, whether the server sent it or a network or parse error set it
				// in File_JSON_Ler; an earlier FAILURE value would
				// persist, as ret_info is not reset here.
				if (ret_info.equals("FAILURE"))	{
					
					
					String mensagem = "Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte." ;	
					MensagemAlertaVoltar(mensagem);
					
					} else {
				
				MontaPagina();
				
				}
			
			
			}
			
			

			
			
			
		}
     	
     	
     	// METODO QUE FAZ CHAMADA ABRIR CONEXAO E LER DADOS SEO DA LOJA
     	
     	private void File_JSON_Ler(String param) {

     		// Status comes only from the first entry; tags are read only if it says "SUCCESS". Any
     		// other status than "SUCCESS" or "FAILURE" leaves tags "" and still opens the page.
     		try {
     			
    GetHttp httpClient;
				 
				httpClient = new GetHttp(param);
				page = httpClient.page;

				
				JSONObject json ;
				json = (JSONObject) new JSONTokener(page).nextValue();
				JSONArray avisos = json.getJSONArray("retorno");
				String buscarjson;
				
				
					// An empty "retorno" array makes getString(0) throw, which sets ret_info to
					// "FAILURE".
					buscarjson = avisos.getString(0);

					JSONObject favorites;
					favorites = (JSONObject) new JSONTokener(buscarjson).nextValue();

					 ret_info = favorites.getString("r");// faz o retorno do
																	// servidor.
					 ret_msg = favorites.getString("re");
					 
				     	
					 if (ret_info.equals("SUCCESS"))	{
							
					
					 // Every entry must carry a "tags" key once status is SUCCESS; otherwise the
					 // exception turns ret_info into "FAILURE". With several entries the last
					 // one's tags is kept.
					 for (int i = 0; i < avisos.length(); i++) {
							buscarjson = avisos.getString(i);

							JSONObject favoritos;
							favoritos = (JSONObject) new JSONTokener(buscarjson).nextValue();
							
							

							tags = favoritos.getString("tags");// faz o retorno do
							
																			// servidor.
							
							 

							 
}
					//fim do for

					 }
     	
     	} catch (Exception e) {

				Log.e("WSX", e.toString());
				ret_info = "FAILURE";

				
     	
     	}
			return;
     	}
     	
     	
     	
     	/**
     	 * Replaces accented Latin vowels, Ç and Ñ with their base letters and spaces with "%20";
     	 * "São João" becomes "Sao%20Joao".
     	 */
     	public String RemoveAcentos(String str) {
    		//TRATA NOMES PARA ENVIO
    		str = str.replaceAll("[ÀÁÂÃÄ]", "A");
    		str = str.replaceAll("[àáâãä]", "a");
    		str = str.replaceAll("[ÈÉÊË]", "E");
    		str = str.replaceAll("[èéêë]", "e");
    		str = str.replaceAll("[ÌÍÎÏ]", "I");
    		str = str.replaceAll("[ìíîï]", "i");
    		str = str.replaceAll("[ÒÓÔÕÖ]", "O");
    		str = str.replaceAll("[òóôõö]", "o");
    		str = str.replaceAll("[ÙÚÛÜ]", "U");
    		str = str.replaceAll("[ùúûü]", "u");
    		str = str.replaceAll("[Ç]", "C");
    		str = str.replaceAll("[ç]", "c");
    		str = str.replaceAll("[Ñ]", "N");
    		str = str.replaceAll("[ñ]", "n");
    		str = str.replaceAll(" ", "%20");
    		
    		return str;
    	}
     	
     	
     
     	/**
     	 * The titulo argument does not reach the dialog; the title is the fixed "Aviso" and "ok"
     	 * only closes the dialog.
     	 */
     	public void MensagemAlerta(String titulo, String mensagem) {

     		AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmLojaConfigSEO.this,R.style.EcomStyledDialog);

     		builder.setMessage(mensagem);

     		builder.setTitle("Aviso");

     		builder.setIcon(R.drawable.ecomalerta);

     		builder.setNeutralButton("ok", null);

     		builder.show();

     		return;

     	}
     	
     	/**
     	 * Same dialog as MensagemAlerta but with the ecomalertagrave icon, used for
     	 * server-reported save errors.
     	 */
     	public void MensagemAlertaGrave(String titulo, String mensagem) {

     		AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmLojaConfigSEO.this,R.style.EcomStyledDialog);

     		builder.setMessage(mensagem);

     		builder.setTitle("Aviso");

     		builder.setIcon(R.drawable.ecomalertagrave);

     		builder.setNeutralButton("ok", null);

     		builder.show();

     		return;

     	}
     	
     	
     	/**
     	 * Has no title, and its "ok" button finishes the activity, so a failed read leaves the
     	 * screen instead of showing an empty form.
     	 */
     	public void MensagemAlertaVoltar(String mensagem) {

     		AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmLojaConfigSEO.this,R.style.EcomStyledDialog);

     		builder.setMessage(mensagem);


     		builder.setNeutralButton("ok",
    					new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int id) {
    							
    							finish();

    						}
    					});

     		builder.show();

     		return;

     	}

     	
     	/**
     	 * Performs the whole GET inside the constructor, so it must run off the main thread, as
     	 * both tasks' doInBackground do. On any error it logs and leaves page as "", which callers
     	 * then fail to parse.
     	 */
     	class GetHttp {

     		public String page = "";

     		public GetHttp(String URL) throws Exception {

     			BufferedReader reader = null;

     			try {

     				HttpClient httpclient = new DefaultHttpClient();
     				httpclient.getParams().setParameter("http.useragent", "android");
     				HttpGet httpget = new HttpGet();

     				// The request sends a Content-Type header and an "android" user agent, set on
     				// the client parameters.
     				httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
     				httpget.setURI(new URI(URL));
     				HttpResponse response = httpclient.execute(httpget);

     				reader = new BufferedReader(new InputStreamReader(response
     						.getEntity().getContent()));

     				StringBuffer sb = new StringBuffer("");
     				String line = "";
     				// Lines are rejoined with the platform line separator; the log call below
     				// prints the whole accumulated buffer after each line.
     				String NL = System.getProperty("line.separator");
     				Log.d("GetHttp", "Iniciando leitura de buffer.");
     				while ((line = reader.readLine()) != null) {

     					sb.append(line + NL);
     					Log.d("GetHttp", sb.toString());

     				}

     				reader.close();
     				Log.d("GetHttp", "Leitura de buffer finalizada");
     				page = sb.toString();
     				

     			} catch (Exception e) {	
     				Log.d("GetHttp", e.toString());

     			} finally {
     				
     				// Closes the reader again on every path; a second close of an already closed
     				// BufferedReader does nothing.
     				if (reader != null) {

     					try {
     					reader.close();

     				} catch (IOException e) {
     					Log.d("GetHttp", e.toString());
     					
     				}

     				}

     			}
     		}
     	}
     	
     	
     	
}
