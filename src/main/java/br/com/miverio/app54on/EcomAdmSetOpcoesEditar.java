/*
 * Shows an admin form for one custom option of a product and saves the edits through web services.
 * onCreate reads the service base address and the stock setting from the local SQLite database,
 * reads the ids from the Intent, and then starts loadPageTask. That task calls BuscaDados off the
 * UI thread, which fills the cad_* fields from the JSON reply, and MontaPagina then copies those
 * fields into the views. The button handler reads the views back into the same cad_* fields and
 * builds a save URL, and SalvaTask sends it. Success shows a toast and goes on to the options
 * screen, while failure only shows a toast.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class EcomAdmSetOpcoesEditar extends Activity  {

	protected TextView Texto ;
	protected TextView editfield ;
	
	Button button ;
	CheckBox checkbox1;
	CheckBox checkbox2;
	
	/**
	 * Name of the local database that holds the config and ecomlojistaadmin tables read in
	 * onCreate.
	 */
	String nomebanco = "MiveRio" ;
	String nomebancousuario = "Usuario" ;
	
	SQLiteDatabase bancodados = null; 
	SQLiteDatabase bancodadosusuario = null; 

	/**
	 * The cad_* strings are the shared record, written by JSONFile2 on load, read by MontaPagina,
	 * and rewritten from the views before saving; availability and "all sizes" use the text
	 * "True"/"False".
	 */
	String   cad_id;
	String   cad_nome;
	String   cad_codigo ;
	String   cad_quant ;
	String   cad_descricao;
	String   cad_valor_1 ;
	String   cad_valor_2 ;
	String   cad_valor_3 ;
	String   cad_valor_4 ;
	String   cad_valor_5 ;
	String   cad_disponivel;
	String   cad_valorallzes;
	
	String msgerrodebug ; 
	Cursor cursor ;
	
	private String URL_WS ;
	private ProgressDialog pd;
	private String page ;
	String produtoid  ;
	String activity_origem = "EcomAdmSetOpcoesEditar"; 
	String msgadm ; 
	String msgaviso ;
	/**
	 * ret_info starts as "Failure" and is changed only by a parsed "r" value, so a failed or empty
	 * load response leaves it at "Failure"; the save step reads the same field, so it keeps the
	 * load value unless the save reply sets it again.
	 */
	String acaoseguinte = "Inicio" ;
	String ret_info = "Failure" ;   
	/**
	 * Set to "SIM" by JSONFile/JSONFile2 on any exception and to "NÃO" just before a save, so
	 * SalvaTask can tell a transport or parse failure from a server refusal.
	 */
	String erroconexao = "" ;
	String estoque = "" ;
	/**
	 * Base address that all web service paths are appended to; it stays "" if the config row can't
	 * be read.
	 */
	String conexdb ="" ;
   
	String customid ;
	String customopcaoid ;
    
    
	ProgressBar progressbar ; 

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomadmsetopcoeseditar);
	
		Log.e("WSX ACTITIVY", "********************* EcomAdmSetOpcoesEditar");
		
		// ================================================================ INICIALIZAÇÃO

		// ------------- BUSCA ENDEREÇO BASE PARA CHAMADA DE WEB SERVICES 
		try {   
			// Uses only the first row of config; if the table is empty or the read fails, the
			// catch only logs and conexdb keeps "", which leaves later URLs as bare relative
			// paths.
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null); 
			cursor = bancodados.rawQuery("select conexdb from config", null );
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb")) ;  
			 
		} catch (Exception ix){
			Log.d("WSX", "Erro ao buscar CONEXDB");
			
		} finally {
			bancodados.close() ;	
		}

		setTitle("Carregando...");
		
		// The msgerrodebug resource switches the title: "On" shows the activity name for
		// debugging, and any other value shows "Produtos".
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		if  ( msgerrodebug.equals("On")) {
			setTitle(activity_origem);
		} else {
			setTitle("Produtos");			
		}

		// customopcaoid selects the option record to load and save, produtoid is sent with the
		// load, and customid and produtoid are both passed on by Sair.
		customid =  getIntent().getStringExtra("customid"); 
		customopcaoid =  getIntent().getStringExtra("customopcaoid");

		produtoid =  getIntent().getStringExtra("produtoid"); 
		
		// Busca se a empresa trabalha com estoque
		try {
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null); 
			String SQL = "SELECT estoque from ecomlojistaadmin" ;
			cursor = bancodados.rawQuery(SQL, null );
			
			// estoque is read only when exactly one row exists; with zero or several rows it stays
			// "", and because MontaPagina hides quantity only on "False", the quantity field then
			// stays visible.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				estoque = cursor.getString(cursor.getColumnIndexOrThrow("estoque")) ; 				
				Log.e("WSX", "ESTOQUE " + estoque);
			} 
			
		} catch (Exception ix){
			Log.e("WSx 1", ix.toString());
		
		} finally {
			bancodados.close() ;	
		}

		Log.d("WSX customopcaoid ", customopcaoid);

		// The progress bar must be looked up before the task starts, because onPreExecute shows it
		// at once.
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		
		// ================================================================ BUSCA DADOS NO WEB SERVICE
		new loadPageTask().execute();	

	}

    /**
     * Runs the load off the UI thread: the network read happens in doInBackground, and the view
     * work waits for onPostExecute, which runs back on the UI thread.
     */
    public class loadPageTask extends AsyncTask<String , Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE);
		}


		@Override 
		protected  Void doInBackground(String... params) {
			BuscaDados() ;
			return null;
		}
		
		@Override 
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
						
			// Only the exact value "Failure" counts as an error here; any other "r" value from the
			// server lets MontaPagina fill the form.
			if  (ret_info.equals("Failure")) {
				MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.") ;		
			} else {
				MontaPagina() ;
			}
			
			if (progressbar.isShown()){
				progressbar.setVisibility(View.GONE); } 
			
		}
    	 
     }
    
    public void BuscaDados() {
		// Builds the load query from the two Intent ids; for example, customopcaoid 7 and
		// produtoid 3 give "...customopcao_busca.php?cid=7&pid=3" after conexdb.
		URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_customopcao_busca.php?" ;
		URL_WS = URL_WS + "cid=" +  customopcaoid + "&pid=" + produtoid ; 
		Log.d("WS", URL_WS);
		
		run_busca_produto() ;								
    }

    /**
     * Copies the loaded cad_* fields into the form and sets visibility from the estoque and
     * cad_valorallzes flags. It also shows and wires the save button, so saving only becomes
     * possible after a load with a non-"Failure" result.
     */
    public void MontaPagina()  {
			Texto = (TextView) findViewById(R.id.id);
			Texto.setText(cad_nome) ;  
			
			editfield = (TextView) findViewById(R.id.nome);
			editfield.setText(cad_nome) ;  

			editfield = (TextView) findViewById(R.id.codigo);
			editfield.setText(cad_codigo) ;  
			
			// When the store does not track stock, both the quantity label and the field are
			// hidden and cad_quant is not written to the view.
			if (estoque.equals("False")) {
				editfield = (TextView) findViewById(R.id.leg_quant);
				editfield.setVisibility(View.GONE); 
				editfield = (TextView) findViewById(R.id.quant);
				editfield.setVisibility(View.GONE); 				
			} else {
				editfield = (TextView) findViewById(R.id.quant);  
				editfield.setText(cad_quant) ;  				
			}
		
			editfield = (TextView) findViewById(R.id.descricao);
			editfield.setText(cad_descricao) ;  
			
	
			editfield = (TextView) findViewById(R.id.valor_1);
			editfield.setText(cad_valor_1) ;  
			
			editfield = (TextView) findViewById(R.id.valor_2);
			editfield.setText(cad_valor_2) ;  
			
			editfield = (TextView) findViewById(R.id.valor_3);
			editfield.setText(cad_valor_3) ;  
			
			editfield = (TextView) findViewById(R.id.valor_4);
			editfield.setText(cad_valor_4) ;  
			
			editfield = (TextView) findViewById(R.id.valor_5);
			editfield.setText(cad_valor_5) ;  
						
			checkbox1 = (CheckBox)    findViewById(R.id.checkBoxValorAllSizes);
			checkbox2 = (CheckBox)    findViewById(R.id.checkBoxDisponivel);


			// cad_disponivel and cad_valorallzes must be non-null here; they come from the "dp"
			// and "va" keys of the load response.
			if (cad_disponivel.equals("True")) {
				checkbox2.setChecked(true);    
			} else {
				checkbox2.setChecked(false); 				
			}		
			
			// With "all sizes" on, only valor_1 stays visible, and values 2 to 5 with their labels
			// are hidden; the else branch shows them again, matching what
			// checkbox_clicked_valor_allsizes does on a later click.
			if (cad_valorallzes.equals("True")) {
				checkbox1.setChecked(true);
				editfield = (TextView) findViewById(R.id.leg_valor_2);
				editfield.setVisibility(View.GONE);
				editfield = (TextView) findViewById(R.id.valor_2);
				editfield.setVisibility(View.GONE);
				editfield = (TextView) findViewById(R.id.leg_valor_3);
				editfield.setVisibility(View.GONE);
				editfield = (TextView) findViewById(R.id.valor_3);
				editfield.setVisibility(View.GONE);
				editfield = (TextView) findViewById(R.id.leg_valor_4);
				editfield.setVisibility(View.GONE);
				editfield = (TextView) findViewById(R.id.valor_4);
				editfield.setVisibility(View.GONE);
				editfield = (TextView) findViewById(R.id.leg_valor_5);
				editfield.setVisibility(View.GONE);
				editfield = (TextView) findViewById(R.id.valor_5);
				editfield.setVisibility(View.GONE);
			} else {
				checkbox1.setChecked(false);
				editfield = (TextView) findViewById(R.id.leg_valor_2);
				editfield.setVisibility(View.VISIBLE);
				editfield = (TextView) findViewById(R.id.valor_2);
				editfield.setVisibility(View.VISIBLE);
				editfield = (TextView) findViewById(R.id.leg_valor_3);
				editfield.setVisibility(View.VISIBLE);
				editfield = (TextView) findViewById(R.id.valor_3);
				editfield.setVisibility(View.VISIBLE);
				editfield = (TextView) findViewById(R.id.leg_valor_4);
				editfield.setVisibility(View.VISIBLE);
				editfield = (TextView) findViewById(R.id.valor_4);
				editfield.setVisibility(View.VISIBLE);
				editfield = (TextView) findViewById(R.id.leg_valor_5);
				editfield.setVisibility(View.VISIBLE);
				editfield = (TextView) findViewById(R.id.valor_5);
				editfield.setVisibility(View.VISIBLE);
			}
			
			
			button = (Button) findViewById(R.id.button);
			button.setVisibility(View.VISIBLE); 
			
			addListenerOnButton() ;  			

	}
		 
 
	/**
	 * Has the one-View signature of a click handler and reads the box after the click, so
	 * cad_disponivel follows the new checked state and goes into the "disp" save parameter.
	 */
	public void checkbox_clicked_disponivel(View v){
		checkbox2 = (CheckBox) findViewById(R.id.checkBoxDisponivel);
		if(checkbox2.isChecked()) {
			MensagemAlerta("Aviso",  "Produto aparece na loja." );
			cad_disponivel = "True" ;
		} else {
			cad_disponivel = "False" ;
			MensagemAlerta("Aviso",  "Produto NÃO aparece na loja." );  			
		}
	
	}

	
	/**
	 * Keeps cad_valorallzes in step with the box and toggles the same eight views as MontaPagina;
	 * the alert appears only when the box is turned on.
	 */
	public void checkbox_clicked_valor_allsizes(View v){
		checkbox1 = (CheckBox) findViewById(R.id.checkBoxValorAllSizes);
		if(checkbox1.isChecked()) {
		
			cad_valorallzes = "True" ;
		
			MensagemAlerta("Aviso",  "O primeiro valor é válido para qualquer tamanho." );  			

			editfield = (TextView) findViewById(R.id.leg_valor_2);
			editfield.setVisibility(View.GONE);
			editfield = (TextView) findViewById(R.id.valor_2);
			editfield.setVisibility(View.GONE);
			editfield = (TextView) findViewById(R.id.leg_valor_3);
			editfield.setVisibility(View.GONE);
			editfield = (TextView) findViewById(R.id.valor_3);
			editfield.setVisibility(View.GONE);
			editfield = (TextView) findViewById(R.id.leg_valor_4);
			editfield.setVisibility(View.GONE);
			editfield = (TextView) findViewById(R.id.valor_4);
			editfield.setVisibility(View.GONE);
			editfield = (TextView) findViewById(R.id.leg_valor_5);
			editfield.setVisibility(View.GONE);
			editfield = (TextView) findViewById(R.id.valor_5);
			editfield.setVisibility(View.GONE);
	
		} else {
			cad_valorallzes = "False" ;	

			editfield = (TextView) findViewById(R.id.leg_valor_2);
			editfield.setVisibility(View.VISIBLE);
			editfield = (TextView) findViewById(R.id.valor_2);
			editfield.setVisibility(View.VISIBLE);
			editfield = (TextView) findViewById(R.id.leg_valor_3);
			editfield.setVisibility(View.VISIBLE);
			editfield = (TextView) findViewById(R.id.valor_3);
			editfield.setVisibility(View.VISIBLE);
			editfield = (TextView) findViewById(R.id.leg_valor_4);
			editfield.setVisibility(View.VISIBLE);
			editfield = (TextView) findViewById(R.id.valor_4);
			editfield.setVisibility(View.VISIBLE);
			editfield = (TextView) findViewById(R.id.leg_valor_5);
			editfield.setVisibility(View.VISIBLE);
			editfield = (TextView) findViewById(R.id.valor_5);
			editfield.setVisibility(View.VISIBLE);
		}

	}
	

	/**
	 * Closes this screen and opens EcomAdmProdutosOpcoes with the same produtoid and customid, so
	 * the options list can be shown for the product just edited.
	 */
	public void Sair() {
		Toast.makeText(this,
				"Produto Atualizado",
				Toast.LENGTH_SHORT).show();
		finish() ;
		// ---------------- CHAMA ACTIVITY QUE MONTA OPCOES 
		try {   
			Intent intnt = new Intent(this, EcomAdmProdutosOpcoes.class);
			intnt.setAction(Intent.ACTION_MAIN);
			intnt.putExtra("produtoid", produtoid );
			intnt.putExtra("customid", customid );
			startActivity(intnt);
		} catch ( Exception ix){
			MensagemAlerta("Erro", "Erro ao sair.") ;		
		}
	}

    /**
     * Called from loadPageTask.doInBackground through BuscaDados, so it runs off the UI thread.
     */
    public void run_busca_produto()  {
		try  {
			this.JSONFile2(URL_WS);
		} catch (Exception e) {
			Log.e("WS", e.toString());
			setTitle("Erro...run busca remoto");
		}
    }
    
	/**
	 * Fetches the page, expects a "retorno" array whose items are JSON objects (or strings holding
	 * them), and copies each key into a cad_* field. When there are several items, the last one's
	 * values remain, and a missing key throws, leaving any earlier fields set.
	 */
	private void JSONFile2(String fullURL)  {
		try { 
			this.page = new GetHttp(fullURL).page;
			
			final JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			final JSONArray nameArray = json.getJSONArray("retorno"); // Retorna o array de instruções para execução.
			for (int x = 0; x < nameArray.length(); ++x) { 
				final JSONObject instruction = (JSONObject) new JSONTokener(nameArray.getString(x)).nextValue(); 
					ret_info  = instruction.getString("r"); 

					cad_id = instruction.getString("id");
					cad_nome = instruction.getString("nm");
					cad_codigo = instruction.getString("cd");
					cad_quant = instruction.getString("qt");
					cad_descricao = instruction.getString("ds");
					cad_disponivel = instruction.getString("dp");
					cad_valor_1 = instruction.getString("v1");
					cad_valor_2 = instruction.getString("v2");
					cad_valor_3 = instruction.getString("v3");
					cad_valor_4 = instruction.getString("v4");
					cad_valor_5 = instruction.getString("v5");
					cad_valorallzes = instruction.getString("va");

			}
			Log.d("WS", "Sincronizado com sucesso");
	} catch (Exception e) {
		Log.e("WS", e.toString());
		erroconexao = "SIM" ;
	}
	}	
	

	
    /**
     * The save path: SalvaTask runs this on the same URL_WS the button handler built just before
     * it started the task.
     */
    public void run_busca_remoto()  {
		try  {
			this.JSONFile(URL_WS);
		} catch (Exception e) {
			Log.e("WS", e.toString());
			setTitle("Erro...run busca remoto");
		}
    }
    
	/**
	 * Reads only the "r" key of each "retorno" item into ret_info, so the last item's value
	 * decides success; any exception marks erroconexao "SIM".
	 */
	private void JSONFile(String fullURL)  {
		try { 
			this.page = new GetHttp(fullURL).page;
		
			final JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			final JSONArray nameArray = json.getJSONArray("retorno"); // Retorna o array de instruções para execução.
			for (int x = 0; x < nameArray.length(); ++x) { 
				final JSONObject instruction = (JSONObject) new JSONTokener(nameArray.getString(x)).nextValue(); 
					ret_info  = instruction.getString("r");  
			}
			Log.d("WS", "Sincronizado com sucesso");
	} catch (Exception e) {
		Log.e("WS", e.toString());
		erroconexao = "SIM" ;
	}
	}	
	
	
	
	/**
	 * Wired at the end of MontaPagina, so the listener exists only after the form has been filled.
	 */
	public void addListenerOnButton() {

		button = (Button) findViewById(R.id.button) ;
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// ---------- COLOCA INFORMACOES DO FORM NAS VARIAVEIS DE GRAVACAO 				
				editfield=(TextView)findViewById(R.id.nome);
				cad_nome = editfield.getText().toString() ;
				
				editfield = (TextView) findViewById(R.id.codigo);
				cad_codigo = editfield.getText().toString() ;

				// The quantity view is read even when hidden; with estoque "False" MontaPagina
				// never set it, so it sends whatever text the layout holds.
				editfield = (TextView) findViewById(R.id.quant);
				cad_quant = editfield.getText().toString() ;
				
				editfield = (TextView) findViewById(R.id.preco);
		
				editfield = (TextView) findViewById(R.id.descricao);
				cad_descricao = editfield.getText().toString() ;
				
				
				editfield = (TextView) findViewById(R.id.valor_1);
				cad_valor_1 = editfield.getText().toString() ;

				editfield = (TextView) findViewById(R.id.valor_2);
				cad_valor_2 = editfield.getText().toString() ;
			
				editfield = (TextView) findViewById(R.id.valor_3);
				cad_valor_3 = editfield.getText().toString() ;

				editfield = (TextView) findViewById(R.id.valor_4);
				cad_valor_4 = editfield.getText().toString() ;
			
				editfield = (TextView) findViewById(R.id.valor_5);
				cad_valor_5 = editfield.getText().toString() ;		
				
				
				erroconexao = "NÃO" ;
				
				// ---------------------------------------------------------------------------------
				// ---------- GRAVA DADOS NO WEB SERVICE ---------------------------------------
				// ---------------------------------------------------------------------------------

				URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_customopcoes_gravar.php?" ;
				// The option id is sent as "pid". Text fields go through Uri.encode, while disp
				// and va are sent raw and only pass through RemoveEspacos below.
				URL_WS = URL_WS + "pid=" +  customopcaoid ;
				URL_WS = URL_WS + "&nome=" +  Uri.encode(cad_nome) + "&codigo=" + Uri.encode(cad_codigo) + "&quant=" + Uri.encode(cad_quant) + "&desc=" + Uri.encode(cad_descricao) + "&disp=" + cad_disponivel  ;
				URL_WS = URL_WS + "&v1=" + Uri.encode(cad_valor_1) + "&v2=" +   Uri.encode(cad_valor_2) + "&v3=" + Uri.encode(cad_valor_3) + "&v4=" + Uri.encode(cad_valor_4) + "&v5=" + Uri.encode(cad_valor_5) ;
				URL_WS = URL_WS + "&va=" + cad_valorallzes ;
				// Runs after encoding, so it only affects characters Uri.encode left as they were
				// and the raw disp and va values.
				URL_WS = RemoveEspacos(URL_WS) ;			
				Log.d("WSX url final ", URL_WS);
				
				 
				// URL_WS is a shared field, so it must be fully built before the task starts;
				// run_busca_remoto reads it from the background thread.
				new SalvaTask().execute();

			} 
			
			
		});
	}
		

	/**
	 * Replaces each apostrophe with an acute accent and each space with %20. For example, "a b'c"
	 * becomes "a%20b´c".
	 */
	public String RemoveEspacos(String texto) { 
		texto = texto.replaceAll("'", "´");
		texto = texto.replaceAll(" ", "%20"); 
		return texto ;
	}

	public class SalvaTask extends AsyncTask<String , Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE);
		}


		@Override 
		protected  Void doInBackground(String... params) {
			run_busca_remoto() ;
			return null;
		}
		
		@Override 
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressbar.setVisibility(View.GONE);
			
			// Success needs both conditions: no exception during the request and parse, and an "r"
			// value equal to "Success" in any letter case.
			if  (erroconexao.equals("NÃO")) {
				if (ret_info.equalsIgnoreCase("Success")) {
					Toast.makeText(EcomAdmSetOpcoesEditar.this,
							"Produto Atualizado",
							Toast.LENGTH_SHORT).show();
					Sair() ;
				} else {
					Toast.makeText(EcomAdmSetOpcoesEditar.this,
							"Oops! Houve um erro ao gravar",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(EcomAdmSetOpcoesEditar.this,
						"Oops! Houve um erro ao gravar",
						Toast.LENGTH_SHORT).show();
			}
		}
    	 
     }

	   // ------------------------------------------------------ MENSAGEM ALERTA ---------------------------------------------------------------------------------
		// Mensagem alerta 
		public void MensagemAlerta(String titulo, String mensagem) {
		 // Shows only the message with an "ok" button that dismisses the dialog; the titulo
		 // argument is not placed in the dialog.
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		 alertDialog.setMessage(mensagem) ;
	    	 alertDialog.setNeutralButton("ok", null) ;  
	    	 alertDialog.show() ;  		 
		} 
		
	    // ------------------------------------------------------ MENSAGEM ALERTA LOGIN---------------------------------------------------------------------------------
		// Mensagem alerta 
		public void MensagemAlertaLogin(String titulo, String mensagem) {
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		 alertDialog.setMessage(mensagem) ;
		    // The dialog can't be dismissed by back or by tapping outside, and its OK button
		    // closes the activity.
		    alertDialog.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	finish() ;   
		        }
		    });
	    	 alertDialog.show() ;  		 
		} 

	    // -------------------------------------------------------- HTTP GET -------------------------------------------------------------------------------
		   class GetHttp   {
				/**
				 * The response body, left at "" if the request or read throws, in which case the
				 * caller's JSON parse fails into its own catch.
				 */
				public String page = "";

				public GetHttp(String fullURL) throws Exception  {
					BufferedReader bufferedReader = null;
		
					try { 
						final HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter("http.useragent", "android");

						final HttpGet request = new HttpGet();
						request.setHeader("Content-Type", "text/plain; charset=utf-8");
						
						request.setURI(new URI(fullURL));
						final HttpResponse response = httpClient.execute(request);
						bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
						final StringBuffer stringBuffer = new StringBuffer("");
						String line = "";
						// Each line read is appended with the platform line separator, so the body
						// keeps its line breaks. The whole buffer so far is logged after each
						// line.
						final String LS = System.getProperty("line.separator");
						Log.d("GetHttp", "Iniciando leitura de buffer.");
						while ((line = bufferedReader.readLine()) != null) {
							stringBuffer.append(line + LS);
							Log.d("GetHttp", stringBuffer.toString());
							}
						bufferedReader.close();
						Log.d("GetHttp", "Leitura de buffer finalizada");	
		
						page = stringBuffer.toString();
						} catch (Exception e) {
							Log.e("GetHttp", e.toString());
			
						} finally {
							// Closes the reader again in case an exception came after it was
							// opened; a close error is only logged.
							if (bufferedReader != null) {
							try {
							bufferedReader.close();
							} catch (IOException e) {
							Log.e("GetHttp", e.toString());
							}
						}
			
					}
				}
		
			}
		    
		    
}
