/*
 * Shows one message thread fetched from a web service and, when the service allows it, lets the
 * user send a typed or dictated reply. onCreate reads the service base address from the local
 * "config" table and the user id from the "login" table, builds the fetch URL and starts
 * TaskBuscar. Its background step, JSONBuscar, fills shared string fields that MontaPagina then
 * renders on the UI thread. A reply goes through TaskJsonResponder, which rebuilds URL_WS, calls
 * JsonResponder off the UI thread and reads ret_info and erroconexao afterwards. Both paths also
 * write indexlista into the temp_varios table.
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class MensagensEditar  extends Activity {
	
	protected TextView cabecalho;
	protected TextView interacoes;
	/**
	 * Reply flag from the server's "rp" field; the reply controls are made visible only when it
	 * equals "1".
	 */
	String permiteresponder="0";
	protected TextView comentario_leg;
    protected EditText mensagem_edit;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult to pick
     * out the speech result.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    
    protected TextView label_leg_count;
	private ImageButton btnEnviar;
    private ImageButton btnSpeak;   
	Cursor cursor;
	private ProgressDialog pd;
	
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;    
    String msgerrodebug="";
    String nomebancousuario = "Usuario";       
    SQLiteDatabase bancodadosusuario = null;
    
    int indexlista=0;
    /**
     * Used only for the legend text and the "Faltam" countdown; the watcher shows the remaining
     * count but does not cut the text.
     */
    int max = 200;
    
    /**
     * These strings are written by the background methods and read afterwards in onPostExecute, so
     * they carry state between threads and between the fetch and the reply.
     */
    String origem="",pushid="",ref="",idmsg ="",cabecalhotxt ="",interacoestxt ="", usernome ="",comentario ="",ret_info ="",erroconexao ="",email_result = "";
    String sender ="",conexdb="",gsosuserid = "";
    /**
     * URL_WS first holds the fetch URL built in onCreate and is then replaced by the reply URL in
     * TaskJsonResponder.onPreExecute.
     */
    private String URL_WS,page;
    private static final String ESPACO = " ";	
	
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);		    
	    setContentView(R.layout.mensagenseditar);
        // The one dialog shared by both tasks; it must exist before TaskBuscar runs, because
        // execute calls onPreExecute, which shows it, at once.
        pd = new ProgressDialog(this, R.style.EcomStyledDialog);	    
	    ///////////////////////////////////////////////////////////////    
	    // PEGANDO CONEXDB
	    ///////////////////////////////////////////////////////////////
		try{       		                  
	         bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE, null);	        
	 	 	 // The stored base address is joined to the service paths with nothing added between
	 	 	 // them.
	 	 	 cursor = bancodados.rawQuery("select conexdb from config", null);
      	     cursor.moveToFirst();   
      	     conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));       	          	    
	    }
	    catch (Exception e)	{
	    	// A failure here is only logged and onCreate goes on with conexdb as it was
	    	// initialised.
	    	Log.d("WSX","Erro ao buscar CONEXDB");
	    }
		finally{
	    	bancodados.close();  
	    }
		///////////////////////////////////////////////////////////////
		msgerrodebug=this.getResources().getString(R.string.msgerrodebug);
		// When the msgerrodebug resource is "On", the class name is shown as the title.
		if (msgerrodebug.equals("On")) setTitle("MensagensEditar");
		else setTitle("MENSAGENS");  
		
		
		Log.e("WSX ACTITIVY","********************* MENSAGENSEDITAR *********************");
	    
	    // PEGANDO OS PARAMETROS PASSADOS PELA CHAMADA DA ACTIVITY
		idmsg = getIntent().getStringExtra("idmsg");
		// Defaults to 0; -1 makes onBackPressed open Home, and the value is also written into
		// temp_varios.
		indexlista = getIntent().getIntExtra("indexlista",0);
		origem = getIntent().getStringExtra("origem");
		// pushid is read from the intent only for pushes; for other origins it keeps its initial
		// value.
		if (origem.equals("PushNotifications")) pushid = getIntent().getStringExtra("pushid");
		Log.d("WSX ","RECEBENDO dados: idmsg: "+idmsg);
		
	
		///////////////////////////////////////////////////////////////
     	// RECUPERANDO DADOS DA TABELA LOGIN //
     	///////////////////////////////////////////////////////////////
		try{
		    bancodadosusuario = openOrCreateDatabase(nomebancousuario,MODE_PRIVATE, null);	
	     	cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login",null);
	     	// The user id is read only when login holds exactly one row; with zero or several rows
	     	// gsosuserid keeps its initial value.
	     	if (cursor.getCount() != 1 ) {}
	     	else{		     		
		     	cursor.moveToFirst(); 
		     	gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));       	     		 		     	
	     	}
		} catch (Exception e1 ) {
			Log.e("WSX 1",e1.toString());				
		} finally {
			bancodados.close();
			bancodadosusuario.close();	        	
		}
		///////////////////////////////////////////////////////////////
	
		URL_WS=conexdb+"services/ret_mensagens_busca.php?cad="+Uri.encode(idmsg)+"&userid="+Uri.encode(gsosuserid)+"&origem="+Uri.encode(origem);
		if (pushid != "" ) URL_WS+="&pushid="+Uri.encode(pushid);
		Log.d("WSX",URL_WS);
		// onPostExecute is posted to the main thread, so it cannot run before onCreate returns and
		// the views below have been looked up.
		new TaskBuscar().execute();
	    
	    mensagem_edit = (EditText) findViewById(R.id.comentario);
	    label_leg_count = (TextView)findViewById(R.id.leg_count);
        comentario_leg = (TextView)findViewById(R.id.comentario_leg);
        // With max at 200 this reads "Mensagem: (Máx 200 letras)".
        comentario_leg.setText("Mensagem: ("+(String.format("Máx %s letras",max))+")");
       
        mensagem_edit.addTextChangedListener(mTextEditorWatcher);
        
	    /////////////////////////////////////////
	    // BTN ENVIAR //
	    /////////////////////////////////////////
	    btnEnviar = (ImageButton) findViewById(R.id.btnEnviar);        
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {            	
            	comentario =  mensagem_edit.getText().toString();
      	    	// The button sends any non-empty text, while the keyboard action below asks for at
      	    	// least three characters.
      	    	if (!comentario.equals("")){
      	    		new TaskJsonResponder().execute();    	            	        	  		      	    		
      	    	}
            }
        });
        /////////////////////////////////////////
        // FIM BTN ENVIAR //
        /////////////////////////////////////////
        
        /////////////////////////////////////////
        // BTN SPEAK //
        /////////////////////////////////////////
        btnSpeak = (ImageButton) findViewById(R.id.btnSpeak);        
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
                promptSpeechInput();
            }
        });
        
        /////////////////////////////////////////
        // FIM BTN SPEAK //
        /////////////////////////////////////////
        
	
        mensagem_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    	    @Override
    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	    	// Any editor action hides the speak button, even one that does not send.
    	    	btnSpeak.setVisibility(View.GONE);
    	    	
    	        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
    	        	comentario =  mensagem_edit.getText().toString();
    	        	// For example, "ok" has two characters, so it shows the alert and nothing is
    	        	// sent.
    	        	if ((comentario.equals("")) || (comentario.length() < 3 ))  MensagemAlerta("Aviso", "Digite algo para responder");
    	            else new TaskJsonResponder().execute();    	            	        	  		      	    		
    	        }
   	        // Returning false lets the default handling of the action go on as well.
   	        return false;
    	    }
    	});
        	  	  
	}  // Fim OnCreate
	
	/**
	 * Runs on the UI thread from TaskBuscar.onPostExecute, after JSONBuscar has filled
	 * cabecalhotxt, interacoestxt and permiteresponder.
	 */
	public void MontaPagina(){		

		try{       		                  
	         bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE, null);	        
	 	 	 // The UPDATE has no WHERE clause, so every row of temp_varios gets numero set to
	 	 	 // indexlista and texto set to '1'.
	 	 	 String sql = "UPDATE temp_varios SET numero = "+indexlista+",texto='1'";	  	
	  	 	 bancodados.execSQL(sql);
	    } finally {
	        bancodados.close(); 
	    }
	    
	    
		cabecalho= (TextView)findViewById(R.id.cabecalho);
        // The server's header and interaction texts are read as HTML, so tags in them are rendered
        // rather than shown as plain text.
        cabecalho.setText(Html.fromHtml(cabecalhotxt));
        
        interacoes= (TextView)findViewById(R.id.interacoes);
        interacoes.setText(Html.fromHtml(interacoestxt));
        
        
		// When the flag is anything but "1", nothing is changed and the reply controls keep the
		// visibility set in the layout.
		if (permiteresponder.equals("1")){
			comentario_leg.setVisibility(View.VISIBLE);
			label_leg_count.setVisibility(View.VISIBLE);
			mensagem_edit.setVisibility(View.VISIBLE);
			btnSpeak.setVisibility(View.VISIBLE);
			btnEnviar.setVisibility(View.VISIBLE);
        }
        
	}
	
	/////////////////////////////////////////////////////////
	// JSON RESPONDER //
	/////////////////////////////////////////////////////////
	private void JsonResponder() {
      JSONArray jArray;   	
      // Reset first so that a ret_info left over from the fetch can never be read as the result of
      // this reply.
      ret_info="";
      erroconexao="";

      email_result="";
		try{
		    // Any exception from the request or from parsing ends in the catch below, which sets
		    // erroconexao to "SIM" for onPostExecute.
		    GetHttp objGetHttp = new GetHttp(URL_WS);
		    page = objGetHttp.page;		   		   
            JSONObject jsonResponse = (JSONObject) new JSONTokener(page).nextValue();
            jArray = jsonResponse.getJSONArray("retorno");
            // Expects {"retorno":[{...}]}: the first array item is taken as text and parsed again
            // to get an object holding "ri" and "er".
            JSONObject object = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            ret_info = object.getString("ri");
            email_result = object.getString("er");
            Log.d("WSX","email result "+email_result);
            Log.d("WSX","ret_info "+ret_info);
		} catch (Exception e) {
		 erroconexao="SIM";
		 Log.d("WSX",e.toString());
		} 
    }
		
	/**
	 * Sends the reply: the URL is built on the UI thread, the request runs in the background, and
	 * the result is shown back on the UI thread.
	 */
	public class TaskJsonResponder extends AsyncTask<String, Void, Void>{	      
	     @Override
	     protected void onPreExecute() {
	          super.onPreExecute();
	          pd.setMessage("Enviando mensagem ...");				         
	          InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	  // Hides the soft keyboard so the progress dialog and the result alert are not
        	  // covered.
        	  imm.hideSoftInputFromWindow(mensagem_edit.getWindowToken(),0);        	          	
        	  comentario = mensagem_edit.getText().toString();
        	  // Carriage returns and line feeds are removed and apostrophes become "´"; for
        	  // example "it's\nok" becomes "it´sok".
        	  comentario = comentario.replaceAll("\r","");
        	  comentario = comentario.replaceAll("\n","");
        	  comentario = comentario.replaceAll("'","´");
        	  String parcial = "&co="+Uri.encode(comentario);
              // ref and sender come from the earlier fetch, origem is fixed to "app", and the
              // comment goes last as the co parameter.
              URL_WS=conexdb+"services/ret_mensagens_resposta2.php?origem=app&ref="+Uri.encode(ref)+"&sender="+Uri.encode(sender)+"&gsosuserid="+Uri.encode(gsosuserid)+RemoveEspaco(parcial);
              Log.d("WSX ",URL_WS);	      	      	    
	          pd.show();
	     }
	     @Override
	     protected Void doInBackground(String... params) {	    	 
	         JsonResponder();	         			
	         
	         return null;
	     }
	     @Override
	     protected void onPostExecute(Void result) {
	          super.onPostExecute(result);
	          if (pd != null) pd.dismiss();
	          // A connection or parse error is checked first; otherwise only an exact "SUCCESS"
	          // counts as sent, and any other value shows the generic error.
	          if (erroconexao.equals("SIM"))  { MensagemAlerta("Erro","Houve um erro, a mensagem não foi enviada.");}
	          else {
		          if (ret_info.equals("SUCCESS")) 
		          {		          
	     			   try{							
      	     	  		 bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE, null);	        
      	     	  		 // Again there is no WHERE clause: every row of temp_varios gets numero1
      	     	  		 // set to indexlista and texto1 set to '1'.
      	     	  		 String sql = "UPDATE temp_varios SET numero1 = "+indexlista+",texto1='1'";	  	
      	     	  		 bancodados.execSQL(sql);
	     	         } finally {
	     	        	 bancodados.close(); 
	     	         }	     			      	     	  	     	 
	     			   // Called only after temp_varios has been updated, so the screen is left
	     			   // only once that write has finished.
	     			   AvisoContinuar();
		          }
		          else  { MensagemAlerta("Erro","Houve um erro, a operação não foi concluída.");}				   			     	
  			   } 
	     }
	}
	
    /** 
     * Alerta - O Retorno e pra voltar 
     *  	    
     * Metodo que exibe mensagem de alerta - O Retorno e pra voltar 
     */
	public void AvisoContinuar() {		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.EcomStyledDialogSemTitulo);		 
		alertDialog.setMessage("MENSAGEM ENVIADA.");		 
		alertDialog.setPositiveButton("OK",
		new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 // OK goes through onBackPressed, so an indexlista of -1 still leads to Home.
				 onBackPressed();	    				 
			 }
		});		    	
		    // Exibindo Alerta Message
		alertDialog.show();  
    } 	
	
    /** 
     * Alerta - O Retorno e pra voltar 
     *  	    
     * Metodo que exibe mensagem de alerta - O Retorno e pra voltar 
     */
	public void AvisoVoltar() {		
		// Error dialog that, like the others, leaves the screen through onBackPressed when OK is
		// pressed.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.ConvStyledDialog);
		 alertDialog.setTitle("ERRO.");
		 alertDialog.setMessage("Houve um erro ao enviar seu texto, verifique se ele foi gravado.");			 	 	        
		 alertDialog.setIcon(R.drawable.ecomalerta);		
		 alertDialog.setPositiveButton("OK",
				 new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 onBackPressed();	    				 
				 }
		 });		    	
		    // Exibindo Alerta Message
		 alertDialog.show();  
    } 	
	
	
	/////////////////////////////////////////////////////////
	// JSON BUSCAR //
	/////////////////////////////////////////////////////////     
    private void JSONBuscar(String url) {
        // Fields are assigned in order, so a missing key stops the run partway; for example, with
        // no "usernome" the fields ret_info, cabecalhotxt and permiteresponder are set, while
        // sender, interacoestxt and ref keep their earlier values.
        JSONArray jArray;   
        	        
      	try{		 
      	  page = new GetHttp(url).page;
		  JSONObject jsonResponse = (JSONObject) new JSONTokener(page).nextValue();
		  jArray = jsonResponse.getJSONArray("retorno");
		  JSONObject object = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
		  // TaskBuscar compares this value with "Failure" to choose between the error dialog and
		  // building the page.
		  ret_info = object.getString("ri");
	  	  cabecalhotxt = object.getString("cabecalho");
		  permiteresponder = object.getString("rp");
		  usernome = object.getString("usernome");
		  sender = object.getString("sender");		  
		  interacoestxt  = object.getString("txt");
		  ref = object.getString("ref");		    		  
      		
		}catch(Exception e){	
		   Log.d("WSX erro json ",e.toString());
		}		
    }
    
    /**
     * The constructor does a blocking GET, so it must be built off the main thread; its exceptions
     * are caught inside, so on failure page keeps its initial value and the caller sees only a
     * parse error.
     */
    class GetHttp {

        public String page = "";

        public GetHttp(String url) throws Exception {

            BufferedReader reader = null;

            try {

                HttpClient client = new DefaultHttpClient();
                // The user agent is sent as "android".
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);

                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Each line read gets the platform line separator appended, so the page always
                // ends with one.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = reader.readLine()) != null) {
                    sb.append(line + NL);
                    // Logs the whole buffer so far after each line, so the log grows with every
                    // line read.
                    Log.d("GetHttp", sb.toString());
                }
                // Closing again in finally has no further effect, because closing a closed reader
                // does nothing.
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch(Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if (reader != null){
                    try {
                        reader.close();
                    } catch(IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }

	    /////////////////////////////////////////////////////////
    	// TASK BUSCAR //
    	/////////////////////////////////////////////////////////

    
    	public class TaskBuscar extends AsyncTask<String, Void, Void>{	      
    	     @Override                                                                                                            
    	     protected void onPreExecute() {
    	          super.onPreExecute();
    	          pd.setMessage("Carregando Dados ...");
    	          pd.show();	      	      	    
    	     }
    	     @Override
    	     protected Void doInBackground(String... params) {	    	 
    	         // Uses URL_WS as built in onCreate; the task must run before any reply rewrites
    	         // that field.
    	         JSONBuscar(URL_WS);	         			
    	         
    	         return null;
    	     }
    	     @Override
    	     protected void onPostExecute(Void result) {
    	          super.onPostExecute(result);    	          
    	          if (pd != null) pd.dismiss();

    	          // Only an exact "Failure" shows the error; any other value, including a parse
    	          // that failed before "ri" was set, goes on to build the page.
    	          if (ret_info.equals("Failure")) { 
    	        	  Aviso();
    	          }
    	          else { 
    	        	  MontaPagina();	        	  
    	          }
    	     }
    	}	
		
    /** 
     * Alerta - O Retorno e pra voltar 
     *  	    
     * Metodo que exibe mensagem de alerta - O Retorno e pra voltar 
     */
	public void Aviso() {		
		      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.ConvStyledDialog);
			 alertDialog.setTitle("ERRO.");
			 alertDialog.setMessage("Houve um erro inesperado.");			 	 	        
			 alertDialog.setIcon(R.drawable.ecomalerta);		
			 alertDialog.setPositiveButton("OK",
			 new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 onBackPressed();		    				 
				 }
			 });		    	
			    // Exibindo Alerta Message
			alertDialog.show();		  
	} 
	
	@Override
	public void onBackPressed() {
		// An indexlista of -1 leaves through Home; any other value just closes this screen.
		if (indexlista == -1) Home();
		else {
		   finish();
		}  
	}
	
	public void Home() {
		// finish only marks this activity to be closed, so the code below still starts Home.
		finish();
		try {
			Intent it = new Intent(MensagensEditar.this,Home.class);
              it.setAction(Intent.ACTION_MAIN);	                      	                       
              startActivity(it);	                        	           	                            	            	                        	
		} catch (Exception e) {
			MensagemAlerta("Erro","Não foi possível ir para outra activity"+e);
		}
	
	}
	
	/** 
     * Mensagem de Alerta
     *  	    
     * Metodo que exibe mensagem de alerta
     */
	public void MensagemAlerta(String titulo,String msg) {		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		 alertDialog.setTitle(titulo);
		 alertDialog.setMessage(msg);
		 // A null listener means the button only closes the dialog.
		 alertDialog.setNeutralButton("ok", null);
		 alertDialog.show();			 
	} 
	
	/** 
     * Remove Espaço
     *  
     * @param	String	parametro
     *  	    
     * Retorna parâmetro sem espaço
     */
	public String RemoveEspaco(String parametro) {		
		// ESPACO is a single space, so every space becomes "%20"; for example "&co=a b" becomes
		// "&co=a%20b". replaceAll reads ESPACO as a regex, which is fine for a plain space.
		return parametro.replaceAll(ESPACO, "%20");
	} 

	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	// The count is recomputed from the whole text each time; for example, 12 characters
	    	// show "Faltam 188", and the number is not clamped at zero.
	    	label_leg_count.setText("Faltam " + String.valueOf(max - s.length()));	    	
	    }
	    public void afterTextChanged(Editable s) {
	    }
	};	
	////////////////////////////////////////////////////////////////////////////////////////////////////
    ///// Recebendo dados do SpeechToText Preencher campo SUGESTÃO de texto
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Showing google speech input dialog
     * */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
        		RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);		
        // Asks the recognizer for Brazilian Portuguese in free-form mode.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            // With no activity to handle speech recognition, this throws ActivityNotFoundException
            // and a short toast is shown.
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
            // Cancelled or empty results are ignored, so the field is left unchanged.
            if (resultCode == RESULT_OK && null != data) {
 
                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
 
                // The first recognizer result is the most likely one, and it replaces the current
                // text rather than being added to it.
                mensagem_edit.setText(result.get(0));                
            }
            break;
        }
 
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    ///// FIM Recebendo dados do SpeechToText Preencher campo SUGESTÃO
    ////////////////////////////////////////////////////////////////////////////////////////////////////



}
