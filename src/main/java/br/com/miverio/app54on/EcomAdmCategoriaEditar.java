/*
 * Loads one category record from a web service, lets the user edit its name, parent category,
 * order and availability, and saves or deletes it through further service calls. The service base
 * URL and the shop id are read from the local SQLite database in onCreate before the read task
 * builds its URL. Each AsyncTask sets the shared URL_WS, clears the shared status fields, fetches
 * the URL in the background through GetHttp and a JSON method, and then checks erro_conexao and
 * ret_info on the UI thread. MontaPagina fills the screen and wires the save, delete and photo
 * buttons only after a successful read. Voice input can add dictated words to the name field.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmCategoriaEditar extends Activity {

	/**
	 * Shared by both config queries in onCreate and replaced by each rawQuery.
	 */
	Cursor cursor;
	/**
	 * Request URL shared between the UI thread and doInBackground. Read and delete build it in
	 * onPreExecute. Save builds it in the button listener before execute(), so it must be set
	 * before the task starts.
	 */
	private String URL_WS;
	private ProgressDialog pd;
	SQLiteDatabase bancodados = null;
	private String page;
	protected TextView field;
	protected EditText editfield;
	Button button;
	/**
	 * Record id from the "produtoid" extra, sent as pid on every service call and passed on to the
	 * photo screen.
	 */
	String produtoid;
	ProgressBar progressbar;
	int foto;
	ImageButton buttonVoltarPadrao;
	/**
	 * Matched in onActivityResult to recognise the speech recognizer's reply.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	private ImageButton btnSpeak_nome;
	private ImageButton btnSpeak_descricao;
	protected TextView Texto;
	private ImageButton btnPreview;
	protected TextView txtaviso;
	protected EditText descricao_edit;
	protected EditText nome_edit;
	CheckBox doc1_checkbox;
	CheckBox doc2_checkbox;
	CheckBox doc3_checkbox;
	Spinner combop;
	Spinner comboo;
	String[] categorias_combo;
	ImageButton buttondropdwnp;
	ImageButton buttondropdwno;
	/* Nome do banco de dados local */
	String nomebanco = "MiveRio";
	String activity_origem = "EcomAdmCategoriaEditar";
	/**
	 * Status "r" of the last response. Only "SUCCESS" counts as success, and each task clears it
	 * in onPreExecute so an earlier result cannot carry over.
	 */
	String ret_info = "";
	String msg = "";
	String alerta = "0";
	/**
	 * Set to "SIM" whenever a JSON method catches any exception, whether from the network, the
	 * parsing or a missing key. Each task resets it before running.
	 */
	String erro_conexao = "";
	String cad_id = "";
	/**
	 * The cad_* fields hold the record as read and are then updated by the spinners and checkbox;
	 * the save listener sends them.
	 */
	String cad_nome = "";
	String cad_ordem = "";
	String cad_categoriapai = "";
	String cad_disponivel = "";
	String demo = "";
	String vitrine = "";
	String conexdb = "";
	String msgerrodebug;
	String lojaid = "";
	String campo_ouvir = "";
	String textoaviso1 = "";
	/**
	 * Comma-separated list from the "catcli" key that supplies the entries of both spinners.
	 */
	String cat_cliente = "";
	Button buttongarantia;
	CheckBox checkboxpreco1;
	CheckBox checkboxpreco2;
	CheckBox checkboxpreco3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomadmcategoriaeditar);
		Log.d("WSX ACTITIVY", "********************* EcomAdmCategoriaEditar *********************");
		Intent i = getIntent();
		produtoid  = i.getStringExtra("produtoid");
		/* Banco de dados, procura pela conxao banco de dados */
		try{
			// Only the first config row is used. If the query fails, conexdb keeps its empty
			// initial value and every service URL lacks its base.
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config",null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));		
		}catch (Exception e){
			Log.d("WSX", "Erro ao buscar CONEXDB");			
		}finally{
			bancodados.close();		
		}
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		
		/* Verifica o número da loja */
		try{
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin",null);
			// lojaid is taken only when exactly one admin row exists. With zero or several rows it
			// stays "" and is sent empty.
			if (cursor.getCount() == 1){
				cursor.moveToFirst();
				lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));				
			}
		}catch (Exception e){
			Log.e("WS 1", e.toString());
		}finally{
			bancodados.close();		
		}
		
		/* Spinner de categoria pai */
		combop = (Spinner) findViewById(R.id.spinner_categoriap);
		buttondropdwnp= (ImageButton) findViewById(R.id.buttondropdownp);
		// The image button only opens the spinner's drop-down; the selection logic lives in the
		// spinner listeners.
		buttondropdwnp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	combop.performClick();
            }
        });
		
		/* Spinner de categoria ordem */
		comboo = (Spinner) findViewById(R.id.spinner_categoriao);
		buttondropdwno= (ImageButton) findViewById(R.id.buttondropdowno);
		buttondropdwno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	comboo.performClick();
            }
        });

		nome_edit = (EditText) findViewById(R.id.nome);		
		/* ----- Voz para nome ------- */
		btnSpeak_nome = (ImageButton) findViewById(R.id.btnSpeak_nome);
		btnSpeak_nome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks which field is being dictated, but onActivityResult always writes into
				// nome_edit.
				campo_ouvir = "nome";
				promptSpeechInput();
			}
		});

		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		/* Botão voltar */
		buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);			
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {    	    			
				Sair();	   
				}
		});		
		// The page is built only after this read succeeds, so the save, delete and photo buttons
		// have no listeners until then.
		new LerTask().execute();
		
	 
	}
/* JSON LEITURA DE CADASTRO */		
	private void JsonFileLer(String uri) {		
		try{
				// Runs on the background thread. On failure GetHttp leaves page as "", which makes
				// the parsing below throw and sets erro_conexao.
				GetHttp getHttp = new GetHttp( uri );		
				page = getHttp.page;		
				JSONTokener tokener = new JSONTokener(page);
				JSONObject jsonObject = (JSONObject)tokener.nextValue();
				JSONArray jsonArray = jsonObject.getJSONArray("retorno");
				
				// Each element overwrites the same fields, so with several elements the last one
				// wins. With an empty array ret_info stays "" and the caller shows the error
				// alert.
				for (int i = 0;i < jsonArray.length(); i++){ 
					// Each element is re-read through getString and parsed again, which accepts
					// either a nested object or an element holding JSON text.
					JSONObject data = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();			
					ret_info = data.getString("r");
					textoaviso1 = data.getString("txt");
					cad_id = data.getString("id");
					cad_nome = data.getString("nm");
					cad_ordem = data.getString("od");
					cad_categoriapai = data.getString("ct");
					cad_disponivel = data.getString("dn");
					cat_cliente = data.getString("catcli");
				}	
				Log.d("WSX", "Sincronizado com sucesso");
		}catch(Exception e){
			Log.e("WSX", e.toString());
					erro_conexao = "SIM";
		}
	}

/* FIM DO JSON LEITURA DE CADASTRO */
	
	public void MontaPagina(){		
		/* monta o spinner de categoria pai */
		SpinnerCategoriasp();
		/* monta o spinner de ordem */
		SpinnerCategoriaso();
		/* Atualiza a descrição */
		field = (TextView) findViewById(R.id.textoaviso1);
		// The notice text comes from the server and is rendered as HTML markup.
		field.setText(Html.fromHtml(textoaviso1));
		field = (TextView) findViewById(R.id.id);
		field.setText("ID: "+cad_id);	
		/* Atualiza nome */
		nome_edit.setText(cad_nome);	
		// An empty name is taken as a blank record, so the cursor is placed in the name field.
		if (cad_nome.equals("")){
			nome_edit.requestFocus();
		}
	
		/* Atualiza checkbox de disponibilidade */
		doc3_checkbox = (CheckBox) findViewById(R.id.checkBoxDisponivel);
				
		// The comparison is case-sensitive: only the exact text "True" checks the box, and any
		// other value clears it.
		if (cad_disponivel.equals("True")){		
			doc3_checkbox.setChecked(true);
		}else{
			doc3_checkbox.setChecked(false);
		}	
		
		button = (Button) findViewById(R.id.button);	
		button.setVisibility(View.VISIBLE);
		
		ImageButton buttonApagar;
		buttonApagar = (ImageButton) findViewById(R.id.buttonApagar);
		buttonApagar.setVisibility(View.VISIBLE);
		buttonApagar.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	Confirmar_Deletar();  
	            } 		        
		    });
		
		ImageButton buttonFotos;
		buttonFotos = (ImageButton) findViewById(R.id.buttonFotos);
		buttonFotos.setVisibility(View.VISIBLE);
		buttonFotos.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	// Passed to the photo screen as the "foto" extra.
	            	foto=1;
	            	Foto();  
	            } 		        
		});
		
		Locale locale = new Locale("pt","BR");		
		
		addListenerOnButton();
	}
	
/* ********************************************************************************* */
/* SPINNER CATEGORIAS PAI */
	public void SpinnerCategoriasp(){				
		/* Spinner de categoria pai cliente */
				// An empty cat_cliente splits into one empty string, so the list then has the
				// current value plus one blank entry.
				String[] split = cat_cliente.split(",");				
				// Position 0 always holds the current parent, followed by the list entries. For
				// example, parent "A" with cat_cliente "B,C" gives ["A","B","C"].
				categorias_combo = new String[split.length+1];
				categorias_combo[0] = cad_categoriapai;
				int j = 0;
				for (int i=0;i<split.length;i++){
					j=i+1;
					categorias_combo[j]= split[i];
				}				
				
				/* dados para o combo com as categorias */
				combop.setVisibility(View.VISIBLE);
	            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, categorias_combo);
	            adapter1.setDropDownViewResource(R.layout.my_spinner_item_adm);
	            combop.setAdapter(adapter1);
	            combop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                @Override
	                public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {	      
	                	// Position 0 is also chosen automatically when the adapter is attached;
	                	// skipping it leaves the value read from the server unchanged.
	                	if (pos != 0){
	                		cad_categoriapai = categorias_combo[pos];
	                	}
	                }	 
	                @Override
	                public void onNothingSelected(AdapterView<?> arg0) {
	                }
	            });	
	            buttondropdwnp.setVisibility(View.VISIBLE);
				
				
	}
/* FIM DO  SPINNER CATEGORIAS PAI */	

/* ********************************************************************************* */
/* SPINNER CATEGORIAS ORDEM */
	public void SpinnerCategoriaso(){					
		/* Spinner de ordem da categoria */
				String[] split = cat_cliente.split(",");				
				// Same construction as the parent spinner, but position 0 holds the current order
				// value.
				categorias_combo = new String[split.length+1];
				categorias_combo[0] = cad_ordem;
				int j = 0;
				for (int i=0;i<split.length;i++){
					j=i+1;
					categorias_combo[j]= split[i];
				}				
				
				/* dados para o combo com as categorias */
				comboo.setVisibility(View.VISIBLE);
	            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, categorias_combo);
	            adapter1.setDropDownViewResource(R.layout.my_spinner_item_adm);
	            comboo.setAdapter(adapter1);
	            comboo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                @Override
	                public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {	      
	                	// Skipping position 0 keeps cad_ordem as read unless the user picks
	                	// another entry.
	                	if (pos != 0){
	                		cad_ordem = categorias_combo[pos];
	                	}
	                }	 
	                @Override
	                public void onNothingSelected(AdapterView<?> arg0) {
	                }
	            });	
	            buttondropdwno.setVisibility(View.VISIBLE);
				
				
	}
/* FIM DO  SPINNER CATEGORIAS ORDEM */	

	
/* ********************************************************************************* */
/* CHECKBOX MARCAR / DESMARCAR DISPONIBILIDADE */	
	public void checkbox_clicked_disponivel(View view) {		  
		doc3_checkbox = ((CheckBox) findViewById(R.id.checkBoxDisponivel));
		// Uses the same "True"/"False" text that MontaPagina compares against and the save request
		// sends as disp.
		if (doc3_checkbox.isChecked()){
			cad_disponivel = "True";
		}else{
			cad_disponivel = "False";
		}
	}
/* FIM DA CHECKBOX MARCAR / DESMARCAR DISPONIBILIDADE */

	@Override
	public void onBackPressed() {
	    Sair();
	}
	
	public void Sair(){		
		// finish() does not end this method, so the category list screen is still started. Back,
		// the back button, and a successful save or delete all leave through here.
		finish();	
		Log.d("WSX", "finish");
		try{
			Intent i = new Intent(EcomAdmCategoriaEditar.this,EcomAdmCategorias.class);
			i.setAction(Intent.ACTION_MAIN);
			startActivity(i);
		}catch(Exception e){
				MensagemAlerta("Erro", "Erro ao sair.");
		}					
	}
	
/* JSON GRAVAR POST */		
	private void JSONFileGravar(String uri) {		
		try{
				GetHttp getHttp = new GetHttp( uri );		
				page = getHttp.page;		
				JSONTokener tokener = new JSONTokener(page);
				JSONObject jsonObject = (JSONObject)tokener.nextValue();
				JSONArray jsonArray = jsonObject.getJSONArray("retorno");
				
				// Same envelope as the read, but each element carries only "r" and "msg". msg is
				// shown to the user when r is not SUCCESS.
				for (int i = 0;i < jsonArray.length(); i++){ 
					JSONObject data = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();			
					ret_info = data.getString("r");
					msg = data.getString("msg");
				}	
				Log.d("WSX", "Sincronizado com sucesso");
		}catch(Exception e){
			Log.d("WSX", e.toString());
					erro_conexao = "SIM";
		}
	}

/* FIM DO JSON GRAVAR POST */
	
/* ********************************************************************************* */
/* BOTÃO SALVAR */	
	 public void addListenerOnButton() {
			  button = (Button) findViewById(R.id.button);
			  button.setOnClickListener( new View.OnClickListener() {
			   @Override
			   public void onClick(View arg0) {			    
					// The name is read at click time, while parent, order and availability already
					// hold the latest spinner and checkbox choices.
					cad_nome = nome_edit.getText().toString();
					
					// pid, lojaid and disp are appended as they are, while nome, catpai and ordem
					// below go through URLEncoder. UTF-8 is a standard charset, so the catch
					// branches are not reached for it.
					URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_categoria_gravar.php?pid="+produtoid+"&lojaid="+lojaid;
					URL_WS = URL_WS + "&disp="+cad_disponivel;

					String url = "";
				    try {
				    	url = "&nome=" + URLEncoder.encode(cad_nome, "utf-8");
				    } catch (UnsupportedEncodingException e) {
				        e.printStackTrace();
				    }
				    
				    try {
				    	url = url + "&catpai=" + URLEncoder.encode(cad_categoriapai, "utf-8");
				    } catch (UnsupportedEncodingException e) {
				        e.printStackTrace();
				    }
				    
				    try {
				    	url = url + "&ordem=" + URLEncoder.encode(cad_ordem, "utf-8");
				    } catch (UnsupportedEncodingException e) {
				        e.printStackTrace();
				    }
				    
				    
				    URL_WS = URL_WS + url;

				    
					// URLEncoder has already turned spaces into '+' and apostrophes into %27, so
					// this only alters the unencoded parts such as conexdb, produtoid and lojaid.
					URL_WS = RemoveEspacos(URL_WS);
					Log.d("WSX url final ", URL_WS);		

					/* Inicia a tarefa assincrona para gravação do post */					
					new SalvaTask().execute();
								    
			   }

			  });
			 }
	
	/* FIM BOTÃO SALVAR */
	
	/* JSON RETORNO DA EXCLUSÃO DA CATEGORIA */
	private void JSONFileAd(String uri) {		
		try{
				GetHttp getHttp = new GetHttp( uri );		
				page = getHttp.page;		
				JSONTokener tokener = new JSONTokener(page);
				JSONObject jsonObject = (JSONObject)tokener.nextValue();
				JSONArray jsonArray = jsonObject.getJSONArray("retorno");				
					// Only the first element is read. An empty array throws here and is reported
					// as a connection error.
					JSONObject data = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();			
					ret_info = data.getString("r");			
		}catch(Exception e){
			Log.d("WSX", e.toString());
					erro_conexao = "SIM";
		}
	}

	/* FIM DO JSON RETORNO DA EXCLUSÃO DA CATEGORIA */
	
	/* Remove espaços */
	public String RemoveEspacos(String str){
    		// Example: "a b'c" becomes "a%20b´c".
    		str = str.replaceAll("'", "´");
    		str = str.replaceAll(" ", "%20");
    	return str;
	}
	
	public void Foto(){		
		try{
			Intent i = new Intent(EcomAdmCategoriaEditar.this,EcomAdmEnviarFotos.class);
			i.setAction(Intent.ACTION_MAIN);
			i.putExtra("produtoid", produtoid);
			i.putExtra("prefix", "cat");
			i.putExtra("foto", foto);
			// Any exception from starting the photo screen is swallowed, so a failure shows
			// nothing to the user.
			startActivity(i);
		}catch(Exception e){
		}					
	}	
	/* ********************************************************************************* */	
	/* CLASSE GETHTTP */

	class GetHttp {

		public String page = "";

		/**
		 * The whole blocking GET happens in the constructor. Every exception is caught inside, so
		 * callers see a failure only as page still being "".
		 */
		public GetHttp( String uri ) throws Exception { 
			BufferedReader reader = null;
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter( CoreProtocolPNames.USER_AGENT, "android" );
				HttpGet get = new HttpGet();
				get.setHeader("Content-Type", "text/plain; charset=utf-8");
				get.setURI( new URI( uri ) );
				HttpResponse response = client.execute( get );
				// No charset is given, so the response is decoded with the platform default
				// charset.
				reader = new BufferedReader( new InputStreamReader( response.getEntity().getContent() ) );
				StringBuffer stringBuffer = new StringBuffer("");
				String line = "";
				String lineSeparator = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((line = reader.readLine()) != null) {
				    // A separator is added after every line, including the last. JSONTokener skips
				    // that trailing whitespace.
				    stringBuffer.append(line + lineSeparator);
				    Log.d("GetHttp", stringBuffer.toString());
				}
				reader.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");
				page = stringBuffer.toString();
			} 
			catch( Exception e ) { 
				Log.e("GetHttp", e.toString());
			}
			finally {
				// The reader may already be closed after a normal read; closing a BufferedReader
				// again has no effect.
				if ( reader != null ) {
					try {
						reader.close();
					} 
					catch (IOException e) {
						Log.e("GetHttp", e.toString());
				   }
				}
			}
		}
	}
	
	/* FIM DA CLASSE GETHTTP */
	
/* ********************************************************************************* */
	/* MENSAGEM DE ALERTA */
	
	public void MensagemAlerta(String str1,String str2){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);		
	    // Only the message argument is displayed, with a single "ok" button that just dismisses
	    // the dialog.
	    dialog.setMessage(str2);
	    dialog.setNeutralButton("ok",null);
	    dialog.show();
	}
	/* FIM DA MENSAGEM DE ALERTA */
	
/* ********************************************************************************* */
	/* MENSAGEM DE ALERTA GRAVE -icone */
	public void MensagemAlertaGrave(String str1,String str2){		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);		
	    // Same as MensagemAlerta, but with a fixed "Aviso" title and the warning icon.
	    dialog.setMessage(str2);
	    dialog.setTitle("Aviso");
	    dialog.setIcon(R.drawable.ecomalertagrave);
	    dialog.setNeutralButton("ok",null);
	    dialog.show();		
	}
	/* FIM MENSAGEM DE ALERTA GRAVE */
	
	
/* THREAD */	
	public class LerTask extends AsyncTask<String,Void,Void>{			 	
		/**
		 * onPreExecute runs on the UI thread, so the status reset and URL_WS are in place before
		 * doInBackground reads them.
		 */
		protected void onPreExecute() {
			super.onPreExecute();	
			progressbar.setVisibility(View.VISIBLE);			
			ret_info = "";
			erro_conexao = "";
			alerta = "";
			URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_categoria_busca.php?pid="+produtoid+"&lojaid="+lojaid;	
			Log.d("WSX",URL_WS);
		} 
	    @Override
	    protected Void doInBackground(String... params) {
	    	JsonFileLer(URL_WS);
	        return null;
	    }
	 
	    protected void onPostExecute(Void result)  {
	        super.onPostExecute(result);	   
	        // A caught exception and a non-SUCCESS status show the same alert; only SUCCESS builds
	        // the page.
	        if (erro_conexao.equals("SIM")) {
	        	MensagemAlerta("Aviso","Houve um erro ao buscar o cadastro da categoria.");
	        } else {        	
        	if (ret_info.equals("SUCCESS")) {
        		MontaPagina();   	
	        }else{	     
	        	MensagemAlerta("Aviso","Houve um erro ao buscar o cadastro da categoria.");
	        }
	        if (progressbar.isShown())
	        	progressbar.setVisibility(View.GONE);	        
		}
	}	
}
/* FIM DA THREAD -- JSON BUSCA CADASTRO */	
/* ********************************************************************************* */	
/* THREAD */	
	public class SalvaTask extends AsyncTask<String,Void,Void>{			 	
		/**
		 * URL_WS is not built here; it comes from the save button listener, which runs just before
		 * execute().
		 */
		protected void onPreExecute() {
			super.onPreExecute();	
			progressbar.setVisibility(View.VISIBLE);			
			ret_info = "";
			erro_conexao = "";
			alerta = "";
	
		} 
	    @Override
	    protected Void doInBackground(String... params) {
	    	JSONFileGravar(URL_WS);
	        return null;
	    }
	 
	    protected void onPostExecute(Void result)  {
	        super.onPostExecute(result);	   
	        progressbar.setVisibility(View.GONE);
	        if (erro_conexao.equals("SIM")) {
	        	MensagemAlerta("Aviso","Houve um erro ao gravar");
	        } else {        	
	        	// On success the screen closes and returns to the list. Otherwise the server's own
	        	// msg text is shown.
	        	if (ret_info.equals("SUCCESS")) {
	        		Sair();   			
		        }else{	     
		        	MensagemAlerta("Aviso",msg);
		        }
			}
		}	
	}		
	/* FIM DA THREAD -- JSON GRAVAR CADASTRO */	
	/* ********************************************************************************* */	
	/* THREAD */	
	public class DeletarTask extends AsyncTask<String,Void,Void>{			 	
		/**
		 * Started only from the "SIM" button of Confirmar_Deletar.
		 */
		protected void onPreExecute() {
			super.onPreExecute();	
			URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_categoria_apagar.php?pid="+produtoid+"&lojaid="+lojaid;
			Log.d("WSX", URL_WS);			
			ret_info = "";
			erro_conexao = "";
			progressbar.setVisibility(View.VISIBLE);

		} 
	    @Override
	    protected Void doInBackground(String... params) {
	    	JSONFileAd(URL_WS);
	        return null;
	    }
	 
	    protected void onPostExecute(Void result)  {
	        super.onPostExecute(result);	   
	        progressbar.setVisibility(View.GONE);
	        if (erro_conexao.equals("SIM")) {
	        	MensagemAlerta("Aviso","Houve um erro ao deletar este ítem");
	        } else {        	
	        	if (ret_info.equals("SUCCESS")) {	
	        		// The toast is created before Sair finishes the activity and stays visible
	        		// after the screen closes.
	        		Toast.makeText(EcomAdmCategoriaEditar.this,"Ítem apagado", Toast.LENGTH_SHORT).show();
					Sair();			
		        }else{	     
		        	MensagemAlerta("Aviso","Houve um erro ao deletar este ítem");
		        }
			}
		}	
	}		
	/* FIM DA THREAD -- JSON APAGAR CADASTRO */
	
	/* ********************************************************************************* */	
	/* CONFIRMAÇÃO DE EXCLUSÃO */	
	public void Confirmar_Deletar(){		
		// Deletion needs explicit confirmation: "SIM" starts DeletarTask and "NÃO" just closes the
		// dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		dialog.setTitle("Aviso");
		dialog.setMessage("Deseja excluir esta categoria em definitivo ?");
		dialog.setIcon(R.drawable.ecomalertagrave);
		dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	new DeletarTask().execute();		    	
		    }
		});
		dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		         dialog.cancel();
		    }
		});
		dialog.show();			
	}
	/* FIM DA CONFIRMAÇÃO DE EXCLUSÃO */
	
	
	/* ********************************************************************************* */	
/* FILTRAR PREÇO */
	 private TextWatcher filterTextWatcher = new TextWatcher() {
		   public void afterTextChanged(Editable s) {
		   }
	
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		   }
	
		   // The text is logged only when it has exactly four characters, so substring(0,4) is the
		   // whole text.
		   public void onTextChanged(CharSequence s, int start, int before, int count) {
		     Log.d("WSX", "Tamanho é: "+s.toString().length());
		   	 if (s.toString().length() ==4){
		   		String xPreco = s.toString().substring(0,4);		   		
		   		Log.d("WSX", "preco digitado É : "+xPreco);
		   	 }

		   }	
	};
/* FIM FILTRAR PREÇO */

/* MÁSCARA DE CAMPO */
	private static class Mask {
		/**
		 * Returns a watcher that rewrites et on every change. '#' takes the next typed character,
		 * and other mask characters are inserted only while the text grows. Example with "##/##":
		 * typing 1, 2, 3 gives "1", "12/", "12/3"; deleting the 3 gives "12" because the separator
		 * is not re-added while shrinking.
		 */
		public static TextWatcher insert(final String mask, final EditText et) {
			return new TextWatcher() {
				boolean isUpdating;
				String oldTxt = "";

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String str = Mask.unmask(s.toString());
					// setText below re-enters this method. The flag turns that call into just
					// recording oldTxt, which is the only place oldTxt is updated.
					if (isUpdating) {
						oldTxt = str;
						isUpdating = false;
						return;
					}
					String mascara = "";
					int i = 0;
					/* '#' recebe um caractere digitado, os demais são fixos da máscara */
					for (char m : mask.toCharArray()) {
						if (m != '#' && str.length() > oldTxt.length()) {
							mascara = mascara + m;
						} else {
							try {
								mascara = mascara + str.charAt(i);
								i++;
							} catch (Exception e) {
								// charAt throws once the typed characters run out, which ends the
								// mask at the last typed position.
								break;
							}
						}
					}
					isUpdating = true;
					et.setText(mascara);
					et.setSelection(mascara.length());
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
			};
		}

		private static String unmask(String s) {
			// Strips only . - / ( and ). Fixed mask characters outside this set would be counted
			// as typed input on the next change.
			return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "")
					.replaceAll("[)]", "");
		}
	}
/* FIM MÁSCARA DE CAMPO */

/* FORMATAÇÃO DE VALOR MONETÁRIO */
	public class MoneyTextWatcher implements TextWatcher {
		private final WeakReference<EditText> editTextWeakReference;
		private final Locale locale;

		public MoneyTextWatcher(EditText editText, Locale locale) {
			this.editTextWeakReference = new WeakReference<>(editText);
			this.locale = locale != null ? locale : Locale.getDefault();
		}

		public MoneyTextWatcher(EditText editText) {
			this.editTextWeakReference = new WeakReference<>(editText);
			this.locale = Locale.getDefault();
		}

		@Override
		public void afterTextChanged(Editable editable) {
			EditText editText = editTextWeakReference.get();
			if (editText == null) return;
			// The listener is removed before setText and added back afterwards, so the rewrite
			// does not call afterTextChanged again.
			editText.removeTextChangedListener(this);

			BigDecimal parsed = parseToBigDecimal(editable.toString(), locale);
			Log.d("WSX", "parsed: " + parsed);
			String formatted = NumberFormat.getCurrencyInstance(locale).format(parsed);
			Log.d("WSX", "formatted: " + formatted);
			/* Remove o símbolo da moeda do texto formatado */
			String replaceable = String.format("[%s]", NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
			Log.d("WSX", "replaceable2: " + replaceable);
			String cleanString = formatted.replaceAll(replaceable, "");
			Log.d("WSX", "cleanString2: " + cleanString);

			editText.setText(cleanString);
			editText.setSelection(cleanString.length());
			editText.addTextChangedListener(this);
		}

		private BigDecimal parseToBigDecimal(String value, Locale locale) {
			String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
			Log.d("WSX", "replaceable: " + replaceable);
			String cleanString = value.replaceAll(replaceable, "");
			Log.d("WSX", "cleanString: " + cleanString);
			/* Os dígitos digitados são tratados como centavos */
			return new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
/* FIM FORMATAÇÃO DE VALOR MONETÁRIO */

	static String[] convert(String... strings) {
		// Returns the varargs array itself.
		return strings;
	}
	   
/* VOZ */	   

/**
 * Showing google speech input dialog
 * */
private void promptSpeechInput() {
	// Asks for free-form recognition in pt-BR. If no app handles the intent, a toast is shown
	// instead of a crash.
	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
			RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
	intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
			getString(R.string.speech_prompt));
	try {
		startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
	} catch (ActivityNotFoundException a) {
		Toast.makeText(getApplicationContext(),
				getString(R.string.speech_not_supported),
				Toast.LENGTH_SHORT).show();
	}
}

/**
 * Receiving speech input
 * */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) {
	case REQ_CODE_SPEECH_INPUT: {
		// Ignored unless the recognizer returned RESULT_OK with data.
		if (resultCode == RESULT_OK && null != data) {
			ArrayList<String> result = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The first result is the recognizer's best match.
			String fala = result.get(0);
			// Only the first letter is capitalised, and the text is appended after a space when
			// the field already has text. For example, "Bolo" plus spoken "de milho" gives "Bolo
			// De milho".
			String word = fala.substring(0, 1).toUpperCase() + fala.substring(1);
			if (nome_edit.getText().toString().equals("")){
				nome_edit.setText(word);
			}else{
				nome_edit.setText(nome_edit.getText().toString()+" "+word);
			}		
		}
		break;
	}
	}
}
/* FIM DA VOZ */   
}
