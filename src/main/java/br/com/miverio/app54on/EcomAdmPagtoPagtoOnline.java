/*
 * Loads and saves a store's online-payment settings (an on/off flag, an integrator name and a user
 * name) through a remote web service. onCreate reads the service base URL, the store id and the
 * user id from two local SQLite databases, then starts Json_Ler. Json_Ler fetches the settings
 * with an HTTP GET, parses the "retorno" JSON array into fields, and calls MontaPagina to fill the
 * form on success. The OK button copies the fields back, Confirmar asks for confirmation, and
 * Gravar builds a query-string URL that Json_Gravar sends. Results pass from the background
 * threads to the UI thread only through the shared fields erroconexao and ret_info.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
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

public class EcomAdmPagtoPagtoOnline extends Activity {
	/**
	 * Shared request URL, built either by Json_Ler.doInBackground or by Gravar. Json_Gravar reads
	 * this field rather than its execute argument, so Gravar must set it before starting that
	 * task.
	 */
	private String URL_WS;
	Button button;
	private ProgressDialog pd; //Gravar
	ImageButton buttonVoltarPadrao;
	ProgressBar progressbar;
    /**
     * Only the value "SIM" is checked as a failure. Json_Gravar resets this to "", and any value
     * other than "SIM" counts as no error.
     */
    String erroconexao ="NÃO";
    /**
     * Base URL read from the config table. The service path is appended directly after it, so a
     * well-formed request needs it to end with a slash.
     */
    String conexdb ="";
    String userid = "";
    /**
     * Status text taken from the "r" key of the response. Only the exact value "SUCCESS" is
     * treated as success.
     */
    String ret_info = "";
    String ret_msg = "";
    String msgerrodebug ="";
	protected EditText edit_integradora;
	protected EditText edit_usuario;
	CheckBox checkbox_online_ativo;
    String integradora = "";
    String usuario = "";
    /**
     * Holds the text "True" or "False". It comes from the server's "poa" key or from the checkbox
     * handler, and is sent back unchanged as "poa".
     */
    String pagamento_online_ativo = "";
    Cursor cursor;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    String lojaid ="";
    String dica ="";
	protected TextView textoInstrucoes;

	/**
	 * Raw response body of the most recent GET, shared by both parsers.
	 */
	private String page;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomadmpagtopagtoonline);
		
		Log.d("WSX ACTITIVY","********************* EcomAdmPagtoPagtoOnline ***************");
		
		//PROGRESSO
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		pd = new ProgressDialog(this, R.style.EcomStyledDialog); //Gravar	
		textoInstrucoes = (TextView) findViewById(R.id.textoInstrucoes);
		
    	//DADOS DE CONEXÃO A WEB E BANCO LOCAL==========================================START     		
		try{
        	bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
        	// Reads the first row of config. If the table is empty, getString throws, the
        	// exception is caught, and conexdb stays empty.
        	cursor = bancodados.rawQuery("select conexdb from config", null);      	
	    	cursor.moveToFirst(); 
	    	conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
	    	
        }catch(Exception e){
        	Log.d("WSX", "Erro ao buscar CONEXDB");
        }finally{
        	bancodados.close();
        }
    	//DADOS DE CONEXÃO A WEB E BANCO LOCAL==========================================END
    	
    	try{
    		bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            
            String SQL = "SELECT * from ecomlojistaadmin";
            ///   DADOS DA LOJA    
	    	cursor = bancodados.rawQuery(SQL, null);
	    	// The store id is read only when exactly one admin row exists; zero or several rows
	    	// leave lojaid empty.
	    	if(cursor.getCount()==1){
		    	cursor.moveToFirst();	    	
		    	lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
	    	}
            
        }catch(Exception e){
        	Log.e("WS 1", e.toString());
        }finally{
        	bancodados.close();
        }
    	
		//CAMPOS	     
		checkbox_online_ativo = (CheckBox) findViewById(R.id.checkbox_online_ativo);
		edit_integradora = (EditText) findViewById(R.id.integradora);
		edit_usuario = (EditText) findViewById(R.id.usuario);
    	
		///   DADOS DO USUÁRIO  
    	try{ 
    		bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            
            String SQL = "SELECT free5,entidade_id,free1,free2 FROM login";     
	    	cursor = bancodadosusuario.rawQuery(SQL, null);  
	    	// As with the store, userid is taken from free1 only when exactly one login row
	    	// exists. Any exception here is swallowed without logging.
	    	if(cursor.getCount()==1){
	    		cursor.moveToFirst();	    	        
	            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));         
	    	}
    	}catch (Exception e){    		
    	}finally{
    		bancodadosusuario.close();
    	}
		
    	//LISTENERS

    	buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
    	buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Voltar();
		    }
		});
    	    	 	    
 	   // Started last because doInBackground builds its URL from conexdb, userid and lojaid, which
 	   // are loaded above.
 	   new Json_Ler().execute();
		
	}

   /**
    * Voltar finishes the screen and opens the menu, and then the default back handling also runs.
    */
   public void onBackPressed()
   {
   	Voltar();
       super.onBackPressed();
   }
	
	/**
	 * Closes this screen and starts the payment menu activity with ACTION_MAIN. A failure to start
	 * it is only logged.
	 */
	public void Voltar(){
		finish();
		try{
        	Intent it = new Intent(EcomAdmPagtoPagtoOnline.this,EcomAdmPagtoMenu.class);
            it.setAction(Intent.ACTION_MAIN);         
            startActivity(it);
    	}catch (Exception e) {
    		Log.e("WSX ",e.toString());
    	}finally{
    		bancodados.close();
    	}
	}
	
	/**
	 * Only changes the in-memory flag and shows a warning on every toggle. Nothing is sent to the
	 * server until the user confirms through Gravar.
	 */
	public void checkbox_clicked_online_ativo(View view){	    
	    if (checkbox_online_ativo.isChecked() == true) {
	        //AVISO
	    	pagamento_online_ativo = "True";
	    	MensagemAlerta("Aviso","Ao gravar você estará autorizando pagamento Online pelo site e app");	    	
	    }else
	    {
	    	//AVISO
	    	pagamento_online_ativo = "False";
	    	MensagemAlerta("Aviso","Ao gravar você estará suspendendo o pagamento Online pelo site e app");	    	
	    }		
	}
	
	/**
	 * Runs on the UI thread from Json_Ler.onPostExecute. The checkbox is only ever set to checked
	 * here, so an inactive flag leaves the layout's default state. The OK button becomes visible
	 * and clickable only after a successful load, so saving cannot happen before the settings have
	 * arrived.
	 */
	public void MontaPagina(){
		//TEXTO INSTRUTIVO
		textoInstrucoes.setText(dica);
		//CAMPOS DE TEXTO
		edit_integradora.setText(integradora);
		edit_usuario.setText(usuario);
		
		
			////// CHECK BOX==================== START
			if (pagamento_online_ativo.equals("True")) 
			{
				checkbox_online_ativo.setChecked(true);
			}
		    ////// CHECK BOX==================== END
		    button = (Button) findViewById(R.id.buttonok);
			button.setVisibility(View.VISIBLE);
			addListenerOnButton();
		
	}
	
	public void addListenerOnButton() {
		button = (Button) findViewById(R.id.buttonok);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {	

				// Text fields are read at click time. The payment flag is not read from the
				// checkbox here; it keeps whatever the load or checkbox_clicked_online_ativo last
				// stored.
				integradora = EcomAdmPagtoPagtoOnline.this.edit_integradora.getText().toString();
				usuario = EcomAdmPagtoPagtoOnline.this.edit_usuario.getText().toString();
						
				Confirmar();

			}

		});

	}
	
	public void Confirmar(){
		//OCULTAR TECLADO
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Hides the keyboard before the dialog so the summary is not covered.
	    imm.hideSoftInputFromWindow(edit_integradora.getWindowToken(), 0);
	    String textomsg = ""; 	    
	    if (pagamento_online_ativo.equals("True")) 
		{
			textomsg = "Pagamento Online Ativo: SIM";
		}else{
			textomsg = "Pagamento Online Ativo: NÃO";
		}
	    textomsg = textomsg + "\nIntegradora: " + integradora;
		textomsg = textomsg + "\nUsuário: " + usuario;
			
	    AlertDialog.Builder msg = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		msg.setTitle("Confirmar");
		msg.setMessage("O que você digitou está correto ?\n\n"+textomsg);
		msg.setIcon(R.drawable.ecomalerta);
		// "SIM" proceeds to Gravar; "NÃO" only closes the dialog, and the form keeps its values.
		msg.setPositiveButton("SIM",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Gravar();							
						}
		});
		
		msg.setNegativeButton("NÃO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();						
					}
					
					
		});		
				
		msg.show();
	}
	
	/*RETORNO JSON LER*/
	  public class Json_Ler extends AsyncTask<String, Void, Void>{ 
		  @Override
		  protected void onPreExecute() { 
			  progressbar.setVisibility(View.VISIBLE);
			  super.onPreExecute();   
		  }
		   
		  @Override
		  protected Void doInBackground(String... strings) { 
		  	
			  // Produces conexdb plus the ler.php path, then "userid=7&lojaid=3" for a user id of
			  // 7 and a store id of 3. These two values are appended without URL encoding, unlike
			  // the text fields in Gravar.
			  URL_WS = conexdb +"services/ecom/adm/ret_ecom_adm_pagto_pagto_online_ler.php?";
			  URL_WS= URL_WS +"userid="+userid;		
			  URL_WS= URL_WS +"&lojaid="+lojaid;	
			  Log.d("WSX", URL_WS);
			  File_JSON_Ler(URL_WS);
			 
		  return null;     
		  }
		   
		  @Override
		  protected void onPostExecute(Void aVoid) {     
			  super.onPostExecute(aVoid);
			  if(progressbar.isShown()){
			  progressbar.setVisibility(View.GONE);}
			  // A network or parse failure and a non-SUCCESS status both end in a dialog whose OK
			  // button closes the screen.
			  if(erroconexao.equals("SIM")){
				  MensagemAlertaVoltar("Houve um erro inesperado.");
				  
			  }else{
				 if(ret_info.equals("SUCCESS")){					
					 	MontaPagina();
				 }else{
					 MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
				 }
			  }
		  }     
	  }
	  
	  public class Json_Gravar extends AsyncTask<String, Void, Void>{ 
		  @Override
		  protected void onPreExecute() { 
			  super.onPreExecute();
			  pd.setMessage("Aguarde, atualizando configuração da loja.");
			  pd.show();
			  // Clears the outcome left by the earlier load, so the checks in onPostExecute
			  // reflect only this save.
			  erroconexao = "";
			  ret_info = "";
		  }
		   
		  @Override
		  protected Void doInBackground(String... strings) {
			  // Uses the URL_WS field set by Gravar; the strings passed to execute are not read.
			  File_Json_Gravar(URL_WS);
		  return null;
		  }
		   
		  @Override
		  protected void onPostExecute(Void aVoid) {
		   	   
		   super.onPostExecute(aVoid);
		   pd.dismiss();
		   if(erroconexao.equals("SIM")){
			   MensagemAlerta("Erro","Houve um erro inesperado.");	  
				
		  }else{
				  
			 // On success, shows a toast and returns to the menu through Voltar. On failure the
			 // screen stays open so the user can retry.
			 if(ret_info.equals("SUCCESS")){					
				 Toast.makeText(EcomAdmPagtoPagtoOnline.this, "Configuração Atualizada", Toast.LENGTH_SHORT).show(); 
				 Voltar();
			}else{
					MensagemAlerta("Erro","Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
				}
		  }
		  }     
	  }
	  /*JSON GERAL*/  
	  class GetHttp {
			public String page = "";

			/**
			 * Performs the entire GET synchronously inside the constructor, so it must run off the
			 * main thread, as Android rejects network calls there. On any exception, page stays ""
			 * and the error is only logged. The caller's JSON parse of that empty text then fails
			 * and sets erroconexao.
			 */
			public GetHttp(String URL) throws Exception {

				HttpClient Client = new DefaultHttpClient();
				BufferedReader in = null;

				try {
					Client.getParams().setParameter("http.useragent", "android");

					HttpGet request = new HttpGet();
					request.setHeader("Content-Type", "text/plain; charset=utf-8");
					request.setURI(new URI(URL));
					HttpResponse response = Client.execute(request);
					in = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					// Each line read gets the platform line separator appended, so the body ends
					// with one. JSON parsing ignores that whitespace.
					String NL = System.getProperty("line.separator");

					Log.d("GetHttp", "Iniciando leitura de buffer.");

					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
						Log.d("GetHttp", sb.toString());
					}
					in.close();

					Log.d("GetHttp", "Leitura de buffer finalizada");

					page = sb.toString();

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
		}

	
	//GERAL LER E GRAVAR==========================================================================START
	private void File_JSON_Ler(String URL){	
		try {
	
			GetHttp httpGet = new GetHttp(URL);
			page = httpGet.page;
			// Expects an object whose "retorno" array holds JSON text. Element 0 carries the
			// status keys "r" and "re", and each element is re-parsed from its string form.
			JSONObject json_principal = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonarray = json_principal.getJSONArray("retorno");
            //TRATAMENTO DE ERRO
            JSONObject jsonstatus = (JSONObject) new JSONTokener(jsonarray.getString(0)).nextValue();
            ret_info = jsonstatus.getString("r");
            ret_msg = jsonstatus.getString("re");
          //TRATAMENTO DE ERRO
            if(ret_info.equals("SUCCESS")){
		         // The loop starts at 0, so the status element must also carry poa, integradora,
		         // usuario and dica. Each element overwrites the fields, so with two elements the
		         // values from index 1 remain. An element missing any of these keys throws and
		         // marks a connection error.
		         for (int i = 0; i < jsonarray.length(); i++) {                    
		        	    JSONObject jsonobject = (JSONObject) new JSONTokener(jsonarray.getString(i)).nextValue();
		            	pagamento_online_ativo = jsonobject.getString("poa");
		            	integradora = jsonobject.getString("integradora");
		            	usuario = jsonobject.getString("usuario");	    
		            	dica = jsonobject.getString("dica");
		            	               
		         }
            }
		}catch(Exception e) {
			Log.e("WSX", e.toString());
			erroconexao ="SIM";
		}			
	}
	

	private void File_Json_Gravar(String URL){
		
		try {
			GetHttp httpGet = new GetHttp(URL);
			page = httpGet.page;
			
			JSONObject json_principal = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonarray = json_principal.getJSONArray("retorno");
        	// Every element is read for status, and the last one wins. A missing "r" or "re" key
        	// throws and is reported as "SIM".
        	for (int i = 0; i < jsonarray.length(); i++) {
        		JSONObject jsonstatus = (JSONObject) new JSONTokener(jsonarray.getString(i)).nextValue();           
	            ret_info = jsonstatus.getString("r");
	            ret_msg = jsonstatus.getString("re");
 	        }  
        	Log.d("WSX"," Sincronizado com sucesso");
		}catch(Exception e) {
			Log.e("WSX"," erro "+e.toString());
			erroconexao ="SIM";
		}
	}
	//GERAL LER E GRAVAR==========================================================================END
    
    //CASE GRAVAR=============================================================================START
    public void Gravar(){
    	URL_WS = conexdb +"services/ecom/adm/ret_ecom_adm_pagto_pagto_online_gravar.php?";
    	
    	URL_WS= URL_WS +"userid="+userid;		
    	URL_WS= URL_WS +"&lojaid="+lojaid;		
    	// The flag is sent as the raw text "True" or "False".
    	URL_WS= URL_WS +"&poa="+pagamento_online_ativo;
	  
		try {    			
			// For example, "Loja A&B" is sent as "Loja+A%26B". UTF-8 is always supported in Java,
			// so this catch is not expected to run.
			URL_WS =URL_WS+"&integradora="+ URLEncoder.encode(integradora,"utf-8");
		} catch (UnsupportedEncodingException e) {				
			e.printStackTrace();
		}
		try {
			URL_WS =URL_WS+"&usuario="+ URLEncoder.encode(usuario,"utf-8");
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
		
		Log.d("WSX Json",URL_WS);
		  
		// The argument is passed, but Json_Gravar sends the URL_WS field, which holds the same
		// string at this point.
		new Json_Gravar().execute(URL_WS);
    }
    //CASE GRAVAR=============================================================================END
    
    // Remover acentos
  	public String RemoveAcentos(String str) {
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
  		// Caractere de espaço tem que ser substituido
  		str = str.replaceAll(" ", "%20");
  		return str;
  	}
    
	//MENSAGENS******************************************************************	    
	public void MensagemAlerta(String titulo,String texto){                   
	       // The dialog title is always "Aviso" whatever titulo holds, and its only button just
	       // dismisses it.
	       AlertDialog.Builder alerta = new AlertDialog.Builder(EcomAdmPagtoPagtoOnline.this, R.style.EcomStyledDialog);
	       alerta.setMessage(texto);
	       alerta.setTitle("Aviso");
	       alerta.setIcon(R.drawable.ecomalerta);
	       alerta.setNeutralButton("ok", null);
	       alerta.show();     
	}	
	
	public void MensagemAlertaGrave(String titulo,String texto){                   
	       AlertDialog.Builder alerta = new AlertDialog.Builder(EcomAdmPagtoPagtoOnline.this, R.style.EcomStyledDialog);
	       alerta.setMessage(texto);
	       alerta.setTitle("Aviso");
	       alerta.setIcon(R.drawable.ecomalertagrave);
	       alerta.setNeutralButton("ok", null);
	       alerta.show();     
	}	
	
	/**
	 * The OK button finishes this screen directly instead of going through Voltar, so the menu
	 * activity is not started.
	 */
	public void MensagemAlertaVoltar(String texto){                   
		AlertDialog.Builder alerta = new AlertDialog.Builder(EcomAdmPagtoPagtoOnline.this, R.style.EcomStyledDialog);
	       alerta.setMessage(texto);	       
	       alerta.setNeutralButton("ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					EcomAdmPagtoPagtoOnline.this.finish(); 						
				}
	       });
	       
	       alerta.show();     
	}	
	
}
