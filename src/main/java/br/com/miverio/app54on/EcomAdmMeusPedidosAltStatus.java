/*
 * Shows the progress timeline of one order and lets an administrator switch its phases on or off
 * through a remote web service. onCreate reads the order id and current status from the intent and
 * the service base address from local SQLite config. loadPageTask then fetches the order's phase
 * flags in the background, and MontaPagina paints each phase image and text from them. Tapping a
 * phase asks for confirmation, flips its image at once, and a per-phase AsyncTask calls the alter
 * service, repaints from the reply and writes a status value and the list index into the local
 * temp_varios table. All steps share instance fields: URL_WS must be set before a task starts, and
 * the JSON parsers fill ret_info and phase fields that the onPostExecute handlers read.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class EcomAdmMeusPedidosAltStatus extends Activity  {
	/**
	 * Name of the local SQLite database, opened in onCreate to read the service address and in
	 * Gravar to store the status.
	 */
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	Cursor cursor;
	String SQLupdate;
	/**
	 * Request address shared by every background task: each caller sets it on the UI thread before
	 * execute(), and doInBackground reads it, so it must hold the right URL before the task is
	 * created.
	 */
	private String URL_WS;
	private String page;
	String activity_origem = "EcomAdmMeusPedidosAltStatus";
	/**
	 * Values handed to the notice screen by EcomAviso; loadPageTask fills them just before calling
	 * it.
	 */
	String acaoseguinte = "Inicio"; String msgadm; String msgaviso;
	
  	/**
  	 * Store id parsed from the status reply; shown in the debug title and passed on to the notice
  	 * screen.
  	 */
  	int lojaid;
  
	/**
	 * The "Undefined" sentinel stays until a parser copies ret_info from a reply; loadPageTask
	 * treats it as a failed fetch, and JSONFile2 replaces it with "Failure" on any exception.
	 */
	String ret_info = "Undefined";
	
	/**
	 * Tracking code read from the edit field on save, kept so loadPageTaskGR can show it once the
	 * service confirms.
	 */
	String codigodigitado = "";
	String texto = ""; String erroconexao = "";
	String classe = ""; String rastreio  = "";
	/**
	 * Position received through the intent and written back to temp_varios by Gravar together with
	 * the new status.
	 */
	int indexlista = 0; String cancelado;
	/**
	 * conexdb is the base address of the web service, read from the config table; every request
	 * URL is built by appending a service path to it.
	 */
	String conexdb = ""; String pedido_data; String pedido_horario; String aceito; String aceito_data; String aceito_horario;String aceito_visto;
	String preparo; String preparo_data; String preparo_horario; String despacho;String despacho_data; String despacho_horario; String entregue; 
	String entregue_data; String entregue_horario; String cancelado_data;  String cancelado_horario; String sit_obs; String origem;
	int contador; String pedidoid; ImageView imageViewFase1; ImageView imageViewFase2;ImageView imageViewFase3; ImageView imageViewFase4;ImageView imageViewFase5;
	/**
	 * statusatual comes from the intent and is parsed as an integer by the phase tasks to decide
	 * whether to raise the stored status; status is the value Gravar writes.
	 */
	ImageView imageViewFase6; TextView Text; ProgressBar progressbar; ProgressBar progressbar2; String pedido_string; String msgerrodebug;String statusatual = ""; String status = ""; String ret_status;
	String ret_data; String ret_horario;  
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.ecomadmaltstatus);

	        Log.d("WSX ACTITIVY", "********************* EcomAdmMeusPedidosAltStatus (flow)"); 
	        // Extras from the caller; indexlista and contador default to 0 when absent.
	        pedidoid = getIntent().getStringExtra("pedidoid"); indexlista = getIntent().getIntExtra("indexlista",0);
	        Log.d("WS", pedidoid);
	        contador = getIntent().getIntExtra("contador",0);
	        
	        origem = getIntent().getStringExtra("origem");
	        statusatual = getIntent().getStringExtra("statusatual");
	        
	        // Only the first row of config is read; if the query fails, the error is logged and
	        // conexdb keeps its initial value, so later URLs start with the bare service path.
	        try {
	    		    		    		
	    		//ABRE BANCO
	    		bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
	    		cursor = bancodados.rawQuery("select conexdb from config", null); cursor.moveToFirst();
	    	    conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
	    	    
	    	 }catch (final Exception e) { Log.d("WSX", "Erro ao buscar CONEXDB");
	    		   	 
		     } finally {bancodados.close(); }	
	        
	        // When this resource reads "On", loadPageTask puts lojaid and the class name in the
	        // title instead of the normal heading.
	        msgerrodebug = getResources().getString(R.string.msgerrodebug);
	       
	        //PROGRESS BARRA
	        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
	        progressbar2 = (ProgressBar) findViewById(R.id.loadingBar2);
	        imageViewFase1 = (ImageView)findViewById(R.id.fase1);   imageViewFase2 = (ImageView)findViewById(R.id.fase2);
	        imageViewFase3 = (ImageView)findViewById(R.id.fase3);   imageViewFase4 = (ImageView)findViewById(R.id.fase4);    
	        imageViewFase5 = (ImageView)findViewById(R.id.fase5);  imageViewFase6 = (ImageView)findViewById(R.id.fase6);    
	        
	        // The task reads conexdb and pedidoid in onPreExecute, so it is started only after
	        // both are set above.
	        new loadPageTask().execute();
	     }
	 
	 /**
	  * Paints the order timeline from the fields JSONFile filled; it runs on the UI thread from
	  * loadPageTask.onPostExecute. Each phase is drawn from its own "True" flag, independently of
	  * the others, so any mix of phases can show as on.
	  */
	 public void MontaPagina()
	 {
			Text = (TextView) findViewById(R.id.aviso);
			Text.setText("PEDIDO Nº: "+pedidoid);
					
			// The failure test ignores case, so "Failure" and "failure" both skip all painting and
			// button wiring.
			if ( !ret_info.equalsIgnoreCase("failure") && !ret_info.equals("")) {  //Se ok 
				Text = (TextView) findViewById(R.id.fase1dados);
				Text.setText("PEDIDO REALIZADO:\nData:"+pedido_data+"\nHorário:"+pedido_horario);
				imageViewFase1.requestLayout(); imageViewFase1.setImageResource(R.drawable.bt_pedido_faseon);
		    	if (aceito.equals("True")) {
		    		Text = (TextView) findViewById(R.id.fase2dados);
					Text.setText("PEDIDO APROVADO:\nData:"+aceito_data+"\nHorário:"+aceito_horario);
			    	imageViewFase2.requestLayout(); imageViewFase2.setImageResource(R.drawable.bt_pedido_faseon);
		    	} 
		    	// Checked after the aceito block so that, when both flags are "True", the seen
		    	// image replaces the approved image.
		    	if (aceito_visto.equals("True")) {
					imageViewFase2.requestLayout(); imageViewFase2.setImageResource(R.drawable.bt_pedido_faseon2);
			    	
			    } 
		    	if (preparo.equals("True")) {
		    		Text = (TextView) findViewById(R.id.fase3dados);
		    		// Delivery orders label phase 3 as preparation and others as separation; the
		    		// same split appears in the confirmation dialog and in loadPageTaskFASE3.
		    		if (classe.equals("Delivery")) {Text.setText("PEDIDO EM PREPARO:\nData:"+preparo_data+"\nHorário:"+preparo_horario); } else {
		    			Text.setText("PEDIDO EM SEPARAÇÃO:\nData:"+preparo_data+"\nHorário:"+preparo_horario); }
					
		 	    	imageViewFase3.requestLayout(); imageViewFase3.setImageResource(R.drawable.bt_pedido_faseon);
		    	} 
		    	if (despacho.equals("True")) {
		    		Text = (TextView) findViewById(R.id.fase4dados);
					Text.setText("PEDIDO ENVIADO:\nData:"+despacho_data+"\nHorário:"+despacho_horario);
					// The tracking code is shown only when the service returned a non-empty one.
					if ( !rastreio.equals("") ) {    Text = (TextView) findViewById(R.id.rastreiocodigo); Text.setText("Código de Rastreio:\n"+rastreio); }
		    		imageViewFase4.requestLayout(); imageViewFase4.setImageResource(R.drawable.bt_pedido_faseon);
		    		// Dispatched non-Delivery orders reveal the edit-tracking label and button;
		    		// the save button stays hidden until edit is tapped.
		    		if ( !classe.equals("Delivery") ) {
		    			Text = (TextView) findViewById(R.id.editar_rastreio_leg); Text.setVisibility(View.VISIBLE);
		    			ImageView icon = (ImageView)findViewById(R.id.bt_editar_rastreio); icon.setVisibility(View.VISIBLE);
		    			Text = (TextView) findViewById(R.id.editar_rastreio_leg); Text.setVisibility(View.VISIBLE);
		    		}
		    	}
		    	if (entregue.equals("True")) {
		    		Text = (TextView) findViewById(R.id.fase5dados);
					Text.setText("PEDIDO ENTREGUE:\nData:"+entregue_data+"\nHorário:"+entregue_horario);
			    	imageViewFase5.requestLayout(); imageViewFase5.setImageResource(R.drawable.bt_pedido_faseon);
			    	progressbar.setVisibility(View.INVISIBLE);
		    	}
		    	if (cancelado.equals("True")) {
		    		Text = (TextView) findViewById(R.id.fase6dados);
					Text.setText("PEDIDO CANCELADO:\nData:"+cancelado_data+"\nHorário:"+cancelado_horario);
			    	imageViewFase6.requestLayout(); imageViewFase6.setImageResource(R.drawable.bt_pedido_faseon);
		    	}
				
		    	//BOTOES
		    	ImageButton bt = (ImageButton)findViewById(R.id.fase1);   bt.setOnClickListener(myButtonListener);
		    	// The phase views are cast to ImageButton here, a subclass of the ImageView type
		    	// used for the fields, so the layout must declare them as ImageButton for these
		    	// casts to succeed.
		    	bt = (ImageButton)findViewById(R.id.fase2);   bt.setOnClickListener(myButtonListener);
		    	bt = (ImageButton)findViewById(R.id.fase3);   bt.setOnClickListener(myButtonListener);
		    	bt = (ImageButton)findViewById(R.id.fase4);   bt.setOnClickListener(myButtonListener);
		    	bt = (ImageButton)findViewById(R.id.fase5);   bt.setOnClickListener(myButtonListener);
		    	bt = (ImageButton)findViewById(R.id.fase6);   bt.setOnClickListener(myButtonListener);
		    	// The tracking buttons get the listener only for non-Delivery orders, matching
		    	// where MontaPagina and loadPageTaskFASE4 make them visible.
		    	if ( !classe.equals("Delivery") ) {
		    		bt = (ImageButton)findViewById(R.id.bt_editar_rastreio); bt.setOnClickListener(myButtonListener);
		    		bt = (ImageButton)findViewById(R.id.bt_gravar_rastreio); bt.setOnClickListener(myButtonListener);
		    	}
			} else {
				// On a failed fetch the only effect is this counter increment; the screen keeps
				// its layout defaults and no tap is handled.
				contador = contador + 1;
													
			}
	 }
	 
	  //REABRE ESTA TELA
   	 public void Loop() {
   	      
   	      try {
   	    	   	
   	         // Starts a fresh copy of this screen for the same order with origem fixed; the
   	         // current instance is not finished here.
   	         Intent it = new Intent(this,EcomAdmMeusPedidosAltStatus.class);
   	         it.setAction(Intent.ACTION_MAIN);
   	         it.putExtra("contador", "0");
   	         it.putExtra("pedidoid", pedidoid);
   	         it.putExtra("origem", "ecommeuspedidosadm");
   	         startActivity(it);
   	       } catch (final Exception e) { MensagemAlerta("Erro","Erro ao voltar."+e );} 
   	}

	 public void run_busca_remoto() {
		  
		  try {

		    	// Runs on the AsyncTask worker thread and reads the URL_WS that
		    	// loadPageTask.onPreExecute built.
		    	JSONFile(URL_WS);  Log.d("WSX URL", URL_WS);
		    	    	    	
		   	} catch (final Exception e) {
		   		Log.e("WS", e.toString());
		   	    setTitle("Erro...run busca remoto");		   	    
		   	}		  
		 };
			


		 	/**
		 	 * Fetches url over HTTP and copies the order's phase fields from a reply shaped as an
		 	 * object holding a "retorno" array of objects. Each array element is read back as text
		 	 * and parsed again as an object; if several arrive, each overwrites the same fields,
		 	 * so the last one wins. Any exception, such as a missing key, a non-numeric lojaid or
		 	 * an unparsable page, is logged and ends the loop, leaving the fields already assigned
		 	 * in place.
		 	 */
		 	private void JSONFile(String url) {   		    		
			
				try {
						 
			        //GET HTTP RESPONSE
			        GetHttp getHttp = new GetHttp(url);
			        
			        page = getHttp.page;
			    		  
			        JSONTokener tokener = new JSONTokener(page);
			        JSONObject json = (JSONObject) tokener.nextValue();
					JSONArray variasarraylist = null;
					
			   		// getJSONArray throws if "retorno" is missing or not an array; that is caught
			   		// below with ret_info still "Undefined".
			   		variasarraylist = json.getJSONArray("retorno");
			   		       
			        for(int i=0;i<variasarraylist.length();i++){
			        	
			        	 
			        	/****** Get Object for each JSON node. ***********/
						JSONTokener tokener2 = new JSONTokener(variasarraylist.getString(i));
						JSONObject json2 = (JSONObject) tokener2.nextValue();
			        	
						
						// ret_info is taken first, so loadPageTask sees a value other than
						// "Undefined" as soon as one element is reached, even if a later key
						// fails.
						ret_info = json2.getString("ret_info");
			        	Log.d("WS", ret_info);
			        	
			        	sit_obs = json2.getString("sit_obs"); 
			        
			        	pedido_data = json2.getString("pedido_data");   
			        	pedido_horario = json2.getString("pedido_horario");
			        	aceito = json2.getString("aceito"); 
			        	aceito_data = json2.getString("aceito_data");
			        	aceito_horario = json2.getString("aceito_horario");
			        	aceito_visto = json2.getString("aceito_visto");
			        	preparo = json2.getString("preparo");
			        	preparo_data = json2.getString("preparo_data");
			        	preparo_horario = json2.getString("preparo_horario");
			        	despacho = json2.getString("despacho");
			        	despacho_data = json2.getString("despacho_data");
			        	despacho_horario = json2.getString("despacho_horario");
			        	
			        	entregue = json2.getString("entregue");
			        	entregue_data = json2.getString("entregue_data");
			        	entregue_horario = json2.getString("entregue_horario");
			        	
			        	cancelado = json2.getString("cancelado");
			        	cancelado_data = json2.getString("cancelado_data");
			        	cancelado_horario = json2.getString("cancelado_horario");
			        	classe = json2.getString("classe");
			        	rastreio = json2.getString("rastreio");
			        	// lojaid arrives as a string and is parsed; a non-numeric value throws
			        	// NumberFormatException, caught below.
			        	lojaid =  Integer.parseInt(json2.getString("lojaid"));
			         }
			        Log.d("WS", "Sincronizado com sucesso");
				
				} catch (final Exception e) {      
					Log.e("WS", e.toString());
					   		}
	 	}//jsonfile
		 	
		
	 public void run_busca_remoto2() {
		  
		  try {

		    	// Worker-thread entry for the four phase tasks; URL_WS was set by the matching
		    	// ConfirmaTroca method just before the task started.
		    	JSONFile2(URL_WS);  Log.d("WSX URL", URL_WS);
		    	    	    	
		   	} catch (final Exception e) {
		   		Log.e("WS", e.toString());
		   	    setTitle("Erro...run busca remoto");		   	    
		   	}		  
		 }

		 /**
		  * Reads the alter-service reply: ret_info, the new phase flag ret_status, and its date
		  * and time under the keys "d" and "h". Unlike JSONFile, any exception sets ret_info to
		  * "Failure", which each phase task checks before it uses ret_status.
		  */
		 private void JSONFile2(String url) {   		    		
			
				try {
						 
			        //GET HTTP RESPONSE
			        GetHttp getHttp = new GetHttp(url);
			        page = getHttp.page;
			        
			        JSONTokener tokener = new JSONTokener(page);
			        JSONObject json = (JSONObject) tokener.nextValue();
					JSONArray variasarraylist = null;
					
			   		
			   		variasarraylist = json.getJSONArray("retorno");
			   		       
			        for(int i=0;i<variasarraylist.length();i++){
			        	 
			        	/****** Get Object for each JSON node. ***********/
						JSONTokener tokener2 = new JSONTokener(variasarraylist.getString(i));
						JSONObject json2 = (JSONObject) tokener2.nextValue();
			        	
						ret_info = json2.getString("ret_info");			        			        						
		        		ret_status = json2.getString("ret_status");
		        		ret_data = json2.getString("d");
		        		ret_horario = json2.getString("h");
			        	
		        		Log.d("WS1", ret_info+" "+ret_status);
			         }
			        Log.d("WS", "Sincronizado com sucesso");
				
				} catch (final Exception e) {      
					Log.e("WS", e.toString());
					ret_info = "Failure";
				   		}
		 }//jsonfile
		 
		 	
		 	//JSONFILE tipo 3
			private void JSONFile3(String url) {   		    		
				
				try {
						 
			        //GET HTTP RESPONSE
			        GetHttp getHttp = new GetHttp(url);
			        page = getHttp.page;
			        
			        JSONTokener tokener = new JSONTokener(page);
			        JSONObject json = (JSONObject) tokener.nextValue();
					JSONArray variasarraylist = null;
					
			   		variasarraylist = json.getJSONArray("retorno");
			   		       
			        for(int i=0;i<variasarraylist.length();i++){
			        	 
			        	/****** Get Object for each JSON node. ***********/
						JSONTokener tokener2 = new JSONTokener(variasarraylist.getString(i));
						JSONObject json2 = (JSONObject) tokener2.nextValue();
			        	
						ret_info = json2.getString("ret_info");			        			        						
		        		
		        		Log.d("WS1", ret_info);
			         }
			        Log.d("WS", "Sincronizado com sucesso");
				
				} catch (final Exception e) {      
					Log.e("WS", e.toString());
				   		}
		 }//jsonfile tipo 3
		 
		 //REMOVER ACENTO
		 public String RemoveAcentos ( String palavra )
			{
			    // Rewrites text for a URL: accented Latin vowels, Ç and Ñ become plain letters, ´
			    // becomes a space, spaces become %20, commas become dots, bold tags are dropped
			    // and <br> becomes iBRi. Order matters: ´ turns into a space before spaces are
			    // encoded, so it ends as %20. Example: "São Paulo, 1" becomes "Sao Paulo, 1", then
			    // "Sao%20Paulo,%201", then "Sao%20Paulo.%201". Other characters such as & or ?
			    // pass through unchanged.
			    String textoSemAcento = palavra;
			    textoSemAcento = textoSemAcento.replaceAll ("[ÀÁÂÃÄ]", "A");
			    textoSemAcento = textoSemAcento.replaceAll ("[àáâãä]", "a");
			    textoSemAcento = textoSemAcento.replaceAll ("[ÈÉÊË]", "E");
			    textoSemAcento = textoSemAcento.replaceAll ("[èéêë]", "e");
			    textoSemAcento = textoSemAcento.replaceAll ("[ÌÍÎÏ]", "I");
			    textoSemAcento = textoSemAcento.replaceAll ("[ìíîï]", "i");
			    textoSemAcento = textoSemAcento.replaceAll ("[ÒÓÔÕÖ]", "O");
			    textoSemAcento = textoSemAcento.replaceAll ("[òóôõö]", "o");
			    textoSemAcento = textoSemAcento.replaceAll ("[ÙÚÛÜ]", "U");
			    textoSemAcento = textoSemAcento.replaceAll ("[ùúûü]", "u");
			    textoSemAcento = textoSemAcento.replaceAll ("[Ç]", "C");
			    textoSemAcento = textoSemAcento.replaceAll ("[ç]", "c");
			    textoSemAcento = textoSemAcento.replaceAll ("[Ñ]", "N");
			    textoSemAcento = textoSemAcento.replaceAll ("[ñ]", "n");
			    textoSemAcento = textoSemAcento.replaceAll ("´", " ");
			    textoSemAcento = textoSemAcento.replaceAll (" ", "%20");
			    textoSemAcento = textoSemAcento.replaceAll (",", ".");
			    
			    //REMOVE <B> </B>
			    textoSemAcento = textoSemAcento.replaceAll ("<B>", "");
			    textoSemAcento = textoSemAcento.replaceAll ("</B>", "");
			    textoSemAcento = textoSemAcento.replaceAll ("<b>", "");
			    textoSemAcento = textoSemAcento.replaceAll ("</b>", "");
			    
			    //TROCA <br> POR iBRi
			    textoSemAcento = textoSemAcento.replaceAll ("<br>", "iBRi");
			    
			    return textoSemAcento;
			}
		 
		//IR AVISO
  		 public void EcomAviso() {
  				      
  				      try {
  				       // Ends this screen before opening the notice screen, passing the message,
  				       // the admin detail, the next action, this screen's name as origin, and
  				       // lojaid.
  				       finish();
  				        Intent it = new Intent(this,EcomAdmAvisoPlus.class);
  				         it.setAction(Intent.ACTION_MAIN);
  				         it.putExtra("msg", msgaviso); it.putExtra("msgadm", msgadm); it.putExtra("acaoseguinte", acaoseguinte); it.putExtra("origem", activity_origem);
  				         it.putExtra("lojaid", lojaid);
  				         startActivity(it);
  				        } catch (final Exception e) { MensagemAlerta("Erro","Erro ao abrir."+e );} 
  				  }
  		 
  		 
  		//ALERTA
  		 public void MensagemAlerta(String Titulo, String Msg)
		 { AlertDialog.Builder dialogo = new AlertDialog.Builder(EcomAdmMeusPedidosAltStatus.this, R.style.EcomStyledDialog);
		 
									  // The dialog shows Msg with one "ok" button whose null
									  // listener only dismisses it.
									  dialogo.setMessage(Msg);
									  dialogo.setNeutralButton("ok", null);
									  dialogo.show();
			}  
  		
  		 public void Gravar()
 	    {	 try {
 	    			  
 	    			bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
  	    			// The UPDATE has no WHERE clause, so every row of temp_varios gets numero =
  	    			// indexlista and texto = status; callers set status first. There is no catch,
  	    			// so a database error reaches the calling onPostExecute after the connection
  	    			// is closed.
  	    			SQLupdate = "UPDATE temp_varios SET numero = ?,texto=?";
  	    			bancodados.execSQL( SQLupdate, new Object[] { indexlista, status } );
  	    			Log.d("WSX ECOMADMMEUSPEDIDOSALTSTATUS","GRAVANDO STATUS "+status+" do pedido "+pedidoid+" do index "+indexlista);
  	    		 	    		 
 	    		   	 
 		     } finally {bancodados.close(); }
 	    }
  	
  	//LISTENER BOTOES
	 // Create an anonymous implementation of OnClickListener
	   private View.OnClickListener myButtonListener = new View.OnClickListener() {
	       public void onClick(View v) {
	     
	         // Dispatches taps by view id: the two tracking buttons toggle the edit field, fase1
	         // and fase2 only show notices, and fase3 to fase6 each open a confirmation dialog for
	         // that phase.
	         switch( v.getId() ) {
	             	        
	         case R.id.bt_editar_rastreio: 
	        	 Text = (TextView) findViewById(R.id.edit_rastreio);
	        	 // Prefills the field with the current code and swaps the edit button for the save
	        	 // button.
	        	 Text.setText(rastreio); Text.setVisibility(View.VISIBLE);
	        	    ImageView icon = (ImageView)findViewById(R.id.bt_gravar_rastreio); icon.setVisibility(View.VISIBLE);
		    		icon = (ImageView)findViewById(R.id.bt_editar_rastreio); icon.setVisibility(View.GONE);
	             break;
	             
	         case R.id.bt_gravar_rastreio: 
	        	 Text = (TextView) findViewById(R.id.edit_rastreio);
	        	 codigodigitado = Text.getText().toString();
	        	  Text.setVisibility(View.GONE);
	        	 // icon is the local declared in the previous case; all cases of a switch share
	        	 // one scope, and it is assigned here before use, so removing that declaration
	        	 // would stop this case from compiling.
	        	 icon = (ImageView)findViewById(R.id.bt_gravar_rastreio); icon.setVisibility(View.GONE);
		    		icon = (ImageView)findViewById(R.id.bt_editar_rastreio); icon.setVisibility(View.VISIBLE);
		    		 // The typed code goes into the query string raw; RemoveAcentos then runs over
		    		 // the whole URL, so a code with a space is sent with %20 and a comma is sent
		    		 // as a dot.
		    		 URL_WS =  conexdb+"services/ecom/adm/ret_pedido_status_rastreio.php?pedidoid="+pedidoid+"&cod="+codigodigitado;
		           	
		             URL_WS = RemoveAcentos(URL_WS); Log.d("WSX URL",URL_WS);
		             new loadPageTaskGR().execute(); //JSONFILE 3
	             break;
	         
	         case R.id.fase1: MensagemAlerta("","Status do Pedido Realizado não pode ser mudado."); break;
	         
	         case R.id.fase2: 
	        	 
	        	 // Phase 2 is never changed from this screen; the message depends only on aceito.
	        	 if ( aceito.equals("True")) 
	        	 {MensagemAlerta("","Status do Pedido Aprovado não pode ser alterado manualmente. Você pode, no entanto, Cancelar o pedido.");
	        	 } else { MensagemAlerta("","Erro no registro do pedido, informe o suporte");
	        	 }
	        	 
	        	 break;
	        	 
	         case R.id.fase3: Confirmar_Alterar_Preparo(); break;
	         
	         case R.id.fase4: Confirmar_Alterar_Despacho(); break;
	         
	         case R.id.fase5: Confirmar_Alterar_Entregue(); break;
	         
	         case R.id.fase6: Confirmar_Alterar_Cancelado(); break;
	         
	  
	         }
	    }     
	  };
	   
	  public void Confirmar_Alterar_Preparo()
		 {  AlertDialog.Builder dialogo = new AlertDialog.Builder(EcomAdmMeusPedidosAltStatus.this, R.style.EcomStyledDialog);
			 	dialogo.setTitle("Aviso");
			 	if ( classe.equals("Delivery")) {  dialogo.setMessage("Deseja alterar o status da fase PREPARO ?"); } else { dialogo.setMessage("Deseja alterar o status da fase SEPARAÇÃO ?"); }
			 	dialogo.setIcon(R.drawable.ecomalerta);
		
			 	dialogo.setPositiveButton("SIM",  new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog, int which) {
			 			ConfirmaTrocaPreparo();
			        }
			 		});
			 	dialogo.setNegativeButton("NÃO",  new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog, int which) {
			 		
			 		dialog.cancel();
			        }
			 		});
			 	dialogo.show();
			 
		}  
		 
		 /**
		  * Flips the phase 3 image at once from the current flag, before the server replies;
		  * loadPageTaskFASE3 then sets the image again from ret_status, and only that task updates
		  * the preparo field.
		  */
		 public void ConfirmaTrocaPreparo()
		 {    imageViewFase3.requestLayout();
		       if (preparo.equals("True")) {    imageViewFase3.setImageResource(R.drawable.bt_pedido_faseoff); 
		         	} else { imageViewFase3.setImageResource(R.drawable.bt_pedido_faseon); 
		         	}
		     // classe, the phase name and pedidoid are appended without encoding; URL_WS must be
		     // assigned before the task is created, since doInBackground reads it.
		     URL_WS =  conexdb+"services/ecom/adm/ret_pedido_status_alterar.php?classe="+classe+"&fase=preparo&pedidoid="+pedidoid;
			 Log.d("WSX URL",URL_WS); 
			 new loadPageTaskFASE3().execute();	 
		}
		 
		 public void Confirmar_Alterar_Despacho()
		 {  AlertDialog.Builder dialogo = new AlertDialog.Builder(EcomAdmMeusPedidosAltStatus.this, R.style.EcomStyledDialog);
			 	dialogo.setTitle("Aviso");
			 	dialogo.setMessage("Deseja alterar o status da fase ENVIO ?");
			 	dialogo.setIcon(R.drawable.ecomalerta);
		
			 	dialogo.setPositiveButton("SIM",  new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog, int which) {
			 			ConfirmaTrocaDespacho();
			        }
			 		});
			 	dialogo.setNegativeButton("NÃO",  new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog, int which) {
			 		
			 		dialog.cancel();
			        }
			 		});
			 	dialogo.show();
			 
		}  
		 
		 public void ConfirmaTrocaDespacho()
		 {    imageViewFase4.requestLayout();
		       if (despacho.equals("True")) {    imageViewFase4.setImageResource(R.drawable.bt_pedido_faseoff); 
		         	} else { imageViewFase4.setImageResource(R.drawable.bt_pedido_faseon); 
		         	}
		     URL_WS =  conexdb+"services/ecom/adm/ret_pedido_status_alterar.php?classe="+classe+"&fase=despacho&pedidoid="+pedidoid;
			 Log.d("WSX URL",URL_WS); 
			 new loadPageTaskFASE4().execute();	 
		}
		 
		 public void Confirmar_Alterar_Entregue()
		 {  AlertDialog.Builder dialogo = new AlertDialog.Builder(EcomAdmMeusPedidosAltStatus.this, R.style.EcomStyledDialog);
			 	dialogo.setTitle("Aviso");
			 	dialogo.setMessage("Deseja alterar o status da fase ENTREGUE ?");
			 	dialogo.setIcon(R.drawable.ecomalerta);
		
			 	dialogo.setPositiveButton("SIM",  new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog, int which) {
			 			ConfirmaTrocaEntregue();
			        }
			 		});
			 	dialogo.setNegativeButton("NÃO",  new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog, int which) {
			 		
			 		dialog.cancel();
			        }
			 		});
			 	dialogo.show();
			 
		}  
		 
		 public void ConfirmaTrocaEntregue()
		 {    imageViewFase5.requestLayout();
		       if (entregue.equals("True")) {    imageViewFase5.setImageResource(R.drawable.bt_pedido_faseoff); 
		         	} else { imageViewFase5.setImageResource(R.drawable.bt_pedido_faseon); 
		         	}
		     URL_WS =  conexdb+"services/ecom/adm/ret_pedido_status_alterar.php?classe="+classe+"&fase=entregue&pedidoid="+pedidoid;
			 Log.d("WSX URL",URL_WS); 
			 new loadPageTaskFASE5().execute();	 
		}
		 
		 public void Confirmar_Alterar_Cancelado()
		 {  AlertDialog.Builder dialogo = new AlertDialog.Builder(EcomAdmMeusPedidosAltStatus.this, R.style.EcomStyledDialog);
			 	dialogo.setTitle("Aviso");
			 	dialogo.setMessage("Deseja alterar o status da fase CANCELADO ?");
			 	dialogo.setIcon(R.drawable.ecomalerta);
		
			 	dialogo.setPositiveButton("SIM",  new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog, int which) {
			 			ConfirmaTrocaCancelado();
			        }
			 		});
			 	dialogo.setNegativeButton("NÃO",  new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog, int which) {
			 		
			 		dialog.cancel();
			        }
			 		});
			 	dialogo.show();
			 
		}  
		 
		 public void ConfirmaTrocaCancelado()
		 {    imageViewFase6.requestLayout();
		       if (cancelado.equals("True")) {    imageViewFase6.setImageResource(R.drawable.bt_pedido_faseoff); 
		         	} else { imageViewFase6.setImageResource(R.drawable.bt_pedido_faseon); 
		         	}
		     URL_WS =  conexdb+"services/ecom/adm/ret_pedido_status_alterar.php?classe="+classe+"&fase=cancelado&pedidoid="+pedidoid;
			 Log.d("WSX URL",URL_WS); 
			 new loadPageTaskFASE6().execute();	 
		}


	
/**
 * Initial load: onPreExecute builds the status URL with tipo=1 on the UI thread, doInBackground
 * runs the HTTP fetch and parse, and onPostExecute, back on the UI thread, either paints the page
 * or sends the user to the notice screen.
 */
public class loadPageTask extends AsyncTask<String, Void, Void> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            URL_WS =  conexdb+"services/ecom/ret_pedido_status.php?pedidoid="+pedidoid+"&tipo=1";
        }
        
        @Override
        protected Void doInBackground(String... params) {
        	 run_busca_remoto();	
             return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if (progressbar.isShown()){progressbar.setVisibility(View.GONE);}
          
            if (msgerrodebug.equals("On")) setTitle("("+lojaid+"):EcomAdmMeusPedidosAltStatus)"); else
        	  setTitle("Atualizar Status do Pedido");
            
            // "Undefined" means JSONFile never reached ret_info, for instance when the request
            // failed or the reply had no "retorno" array; the admin message carries the URL that
            // was tried.
            if (ret_info.equals("Undefined"))  {
     	   		  acaoseguinte = "Inicio";
              msgaviso = "Houve um erro ao acessar o banco de dados.";
		   		  msgadm = "Erro 1, json "+URL_WS; 
		   		  EcomAviso();
     		   } else {
     			   
     			  MontaPagina();    
     		   }     
            
        }

    }
    

/**
 * Performs a blocking HTTP GET in its constructor and leaves the body in page; Android forbids
 * network calls on the main thread, so it is built only from doInBackground code. Any failure is
 * logged and page keeps its initial empty value, so the caller's JSON parse then throws and is
 * caught there.
 */
class GetHttp {

	   public String page="";
	   	   		
	    public GetHttp(String url) throws Exception {        
	      
	        BufferedReader reader = null;
	        try {
	            HttpClient client = new DefaultHttpClient();         
	            client.getParams().setParameter("http.useragent", "android");
	             
	            HttpGet getRequest = new HttpGet();
	            getRequest.setHeader("Content-Type","text/plain; charset=utf-8");
	            getRequest.setURI(new URI(url));
	            HttpResponse response = client.execute(getRequest);
	                 
	            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	            StringBuffer sb = new StringBuffer("");
	             
	            Log.d("GetHttp", "Iniciando leitura de buffer.");
	            
	            String line = "";
	            // Each line read has its terminator stripped by readLine, so the platform line
	            // separator is appended again to rebuild the body.
	            String NL = System.getProperty("line.separator");
	            while ((line = reader.readLine()) != null) {
	                sb.append(line + NL);
	                Log.d("GetHttp", sb.toString());
	            }
	             
	            reader.close();    
	             
	            Log.d("GetHttp", "Leitura de buffer finalizada");
	             
	            page = sb.toString();
	             
	        } catch(Exception ex) {
	            Log.e("GetHttp", ex.toString());
	        } finally {
	            // Closes the reader again when an exception skipped the close above; closing a
	            // BufferedReader that is already closed has no effect.
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch(IOException ex) {
	            	    Log.e("GetHttp", ex.toString());
	                }
	            }
	        }
	    }
	 
	};

	
	/**
	 * Sends the phase 3 toggle and applies the reply: ret_info "Failure" shows an error; otherwise
	 * ret_status "False" turns the phase off and any other value turns it on with the returned
	 * date and time.
	 */
	public class loadPageTaskFASE3 extends AsyncTask<String, Void, Void> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
          
        }
        
        @Override
        protected Void doInBackground(String... params) {
        	 run_busca_remoto2();	
             return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if (progressbar.isShown()){progressbar.setVisibility(View.GONE);}
          
            if ( ret_info.equals("Failure") ) {  MensagemAlerta("Erro","Não foi possível alterar o status neste momento.");
     		   } else {
     			  Toast.makeText(getApplicationContext(), "Um email está sendo enviado ao comprador avisando da mudança de status do pedido.", Toast.LENGTH_SHORT).show(); 
     			  if (ret_status.equals("False") ) {
     				   preparo = "False"; Text = (TextView) findViewById(R.id.fase3dados);
     				   if (classe.equals("Delivery")) {  Text.setText("PEDIDO EM PREPARO"); } else { Text.setText("PEDIDO EM SEPARAÇÃO");  }
	   	    			 imageViewFase3.setImageResource(R.drawable.bt_pedido_faseoff); 
	   	    			
	   	    			     	    } else {
	   	    	    preparo = "True"; Text = (TextView) findViewById(R.id.fase3dados);
	   	    	  if (classe.equals("Delivery")) {  Text.setText("PEDIDO EM PREPARO:\nData:"+ret_data+"\nHorário:"+ret_horario); } else {
	   	    				  Text.setText("PEDIDO EM SEPARAÇÃO:\nData:"+ret_data+"\nHorário:"+ret_horario); }
	   	    	    						 	    			
     		    	   imageViewFase3.setImageResource(R.drawable.bt_pedido_faseon);
   	    					   }
     			  // Runs whether the phase went on or off: statusatual "2" writes "3" through
     			  // Gravar, while "3" or higher writes nothing. A null or non-numeric statusatual
     			  // makes Integer.valueOf throw NumberFormatException here.
     			  if (  Integer.valueOf(statusatual).intValue() < 3 ) { 
    	    	    		status = "3"; Gravar();
    	    	    }
     		   }     
            
        }

    }    
	
	/**
	 * Same flow as loadPageTaskFASE3 for the dispatch phase; when dispatch turns on for a
	 * non-Delivery order, the edit-tracking controls reappear and the save button is hidden.
	 */
	public class loadPageTaskFASE4 extends AsyncTask<String, Void, Void> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
          
        }
        
        @Override
        protected Void doInBackground(String... params) {
        	 run_busca_remoto2();	
             return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if (progressbar.isShown()){progressbar.setVisibility(View.GONE);}
          
            if ( ret_info.equals("Failure") ) {  MensagemAlerta("Erro","Não foi possível alterar o status neste momento.");
     		   } else {
     			  Toast.makeText(getApplicationContext(), "Um email está sendo enviado ao comprador avisando da mudança de status do pedido.", Toast.LENGTH_SHORT).show(); 
     			  if (ret_status.equals("False") ) {
     				   despacho = "False"; Text = (TextView) findViewById(R.id.fase4dados);  Text.setText("PEDIDO ENVIADO");
	   	    			 imageViewFase4.setImageResource(R.drawable.bt_pedido_faseoff); 
       	    				 
	   	    	 } else {
	   	    	    despacho = "True"; Text = (TextView) findViewById(R.id.fase4dados); 	    	  
	   	    				  Text.setText("PEDIDO ENVIADO:\nData:"+ret_data+"\nHorário:"+ret_horario); 
	   	    				  imageViewFase4.setImageResource(R.drawable.bt_pedido_faseon);
	   	    				 
	   	    				  if ( !classe.equals("Delivery") ) {
	   	    					 ImageView icon = (ImageView)findViewById(R.id.bt_gravar_rastreio); icon.setVisibility(View.GONE);
	   	    					  Text = (TextView) findViewById(R.id.editar_rastreio_leg); Text.setVisibility(View.VISIBLE);
	   	    					  icon = (ImageView)findViewById(R.id.bt_editar_rastreio); icon.setVisibility(View.VISIBLE);
	   	    				  }
	   	    					   }
     			  // Same rule with threshold 4: statusatual "3" writes "4", and "4" or higher
     			  // writes nothing.
     			  if (  Integer.valueOf(statusatual).intValue() < 4 ) { 
   	    	    		status = "4"; Gravar();
   	    	    	}
     			 
     		   }     
            
        }

    }  
	
	/**
	 * Same flow for the delivered phase, but it shows progressbar2 instead of progressbar while it
	 * runs.
	 */
	public class loadPageTaskFASE5 extends AsyncTask<String, Void, Void> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar2.setVisibility(View.VISIBLE);
            
          
        }
        
        @Override
        protected Void doInBackground(String... params) {
        	 run_busca_remoto2();	
             return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if (progressbar2.isShown()){progressbar2.setVisibility(View.GONE);}
          
            if ( ret_info.equals("Failure") ) {  MensagemAlerta("Erro","Não foi possível alterar o status neste momento.");
     		   } else {
     			  Toast.makeText(getApplicationContext(), "Um email está sendo enviado ao comprador avisando da mudança de status do pedido.", Toast.LENGTH_SHORT).show(); 
     			  if (ret_status.equals("False") ) {
     				   entregue = "False"; Text = (TextView) findViewById(R.id.fase5dados);  Text.setText("PEDIDO ENTREGUE");
	   	    			 imageViewFase5.setImageResource(R.drawable.bt_pedido_faseoff); 
       	    				 
	   	    	 } else {
	   	    	    entregue = "True"; Text = (TextView) findViewById(R.id.fase5dados); 	    	  
	   	    				  Text.setText("PEDIDO ENTREGUE:\nData:"+ret_data+"\nHorário:"+ret_horario); 
	   	    				  imageViewFase5.setImageResource(R.drawable.bt_pedido_faseon);
	   	    				 
	   	    					   }
     			  // Same rule with threshold 5: statusatual "4" writes "5".
     			  if (  Integer.valueOf(statusatual).intValue() < 5 ) { 
   	    	    		status = "5"; Gravar();
   	    	    	}
     			 
     		   }     
            
        }

    }  
	
	/**
	 * Same flow for the cancelled phase, but Gravar runs on every non-failure reply, with the
	 * value chosen by ret_status.
	 */
	public class loadPageTaskFASE6 extends AsyncTask<String, Void, Void> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar2.setVisibility(View.VISIBLE);
            
          
        }
        
        @Override
        protected Void doInBackground(String... params) {
        	 run_busca_remoto2();	
             return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if (progressbar2.isShown()){progressbar2.setVisibility(View.GONE);}
          
            if ( ret_info.equals("Failure") ) {  MensagemAlerta("Erro","Não foi possível alterar o status neste momento.");
     		   } else {
     			  Toast.makeText(getApplicationContext(), "Um email está sendo enviado ao comprador avisando da mudança de status do pedido.", Toast.LENGTH_SHORT).show(); 
     			  if (ret_status.equals("False") ) {
     				   cancelado = "False"; Text = (TextView) findViewById(R.id.fase6dados);  Text.setText("PEDIDO CANCELADO");
	   	    			 imageViewFase6.setImageResource(R.drawable.bt_pedido_faseoff); 
	   	    			 // Undoing a cancellation writes back the status received in the intent,
	   	    			 // such as "4", not a value a phase task on this screen may have stored
	   	    			 // since.
	   	    			 status = statusatual;
       	    				 
	   	    	 } else {
	   	    	    cancelado = "True"; Text = (TextView) findViewById(R.id.fase6dados); 	    	  
	   	    				  Text.setText("PEDIDO CANCELADO:\nData:"+ret_data+"\nHorário:"+ret_horario); 
	   	    				  imageViewFase6.setImageResource(R.drawable.bt_pedido_faseon);
	   	    				  status = "CANCELADO";
	   	    				 
	   	    					   } 
     			  Gravar();
     			 
     		   }     
            
        }

    }  
	
	/**
	 * Sends the typed tracking code through JSONFile3; only ret_info exactly "Success" counts as
	 * saved.
	 */
	public class loadPageTaskGR extends AsyncTask<String, Void, Void> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            
          
        }
        
        @Override
        protected Void doInBackground(String... params) {
        	 JSONFile3(URL_WS);	
             return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if (progressbar.isShown()){progressbar.setVisibility(View.GONE);}
          
            if ( ret_info.equals("Success")) {
	     					    	Toast.makeText(getApplicationContext(), "Um email está sendo enviado ao comprador avisando da mudança de status do pedido.", Toast.LENGTH_SHORT ).show(); 
	     					       
	     					    	// Updates rastreio so a later edit prefills the new code; the
	     					    	// label shows the bare code, without the prefix MontaPagina
	     					    	// adds.
	     					    	rastreio = codigodigitado; Text = (TextView) findViewById(R.id.rastreiocodigo); Text.setText(rastreio);
     		    } else {
     			MensagemAlerta("AVISO","Ooops, não consegui gravar o código");
     			}     
            
        }

    }    
  
}
