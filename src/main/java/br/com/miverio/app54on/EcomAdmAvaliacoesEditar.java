/*
 * Loads one review thread for a store admin and lets the admin post a reply. onCreate reads the
 * server base address, the store id and name, and a login value from local SQLite databases, then
 * starts TaskBuscar with a query URL built from the intent's "ref". JSONBuscar runs on a
 * background thread, fetches through GetHttp and fills shared fields (customer data, ret_info,
 * responder_avaliacoes, celltxt). On the UI thread the task then shows either an error dialog or
 * the page built by MontaPagina. The button builds a reply URL and runs TaskJsonResponder, whose
 * ret_info picks a confirmation or an error alert.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmAvaliacoesEditar extends Activity {
        
        String nomebanco="MiveRio"; 
        SQLiteDatabase bancodados = null;
        Cursor cursor;
        /**
         * autonum, lido and dataTxtArray are appended to by JSONBuscar, one entry per thread
         * message, so they grow in step with each other.
         */
        ArrayList<String> autonum = new ArrayList<String>();
        ArrayList<String> ecuid = new ArrayList<String>();
        ArrayList<String> ecunome = new ArrayList<String>();
        ArrayList<String> lido = new ArrayList<String>();
        ArrayList<String> envia = new ArrayList<String>();
        ArrayList<String> dataTxtArray = new ArrayList<String>();
        String msgerrodebug = "";
        String nomebancousuario = "Usuario";
        SQLiteDatabase bancodadosusuario = null; 
        protected TextView ecomuser;
        protected TextView interacoes;
        int indexlista=0;
        
        
        
        String classe = "";
        String ref = "";
        String pedidoid = "";
        String celltxt = "";
        String cadastro = "";
        String ecomuserid = "";
        String ecomusernome = "";
        String ecomuseremail = "";
        String ecomuserfone = "";
        protected EditText comentario_digitado; 
        protected TextView texto; 
        protected TextView texto2;
        protected TextView comentario_leg;
        protected TextView label_leg_count;
        String comentario = "";
        String ecomlojaid = "";
        String refID = "";
        /**
         * Starts as "Failure" so that if JSONBuscar throws before reading "ri", TaskBuscar still
         * sees "Failure" and shows the read-error dialog instead of an empty page.
         */
        String ret_info = "Failure";
        /**
         * Base address prefixed to every service path; it stays "" when the config row cannot be
         * read.
         */
        String conexdb = "";
        String ecomlojanome = "";       
        String gsosuserid="";
        Button button;
        private String URL_WS;
        private String page;
        private ProgressDialog pd;
        /**
         * Used for both the legend text and the countdown, e.g. 30 typed characters show "Faltam
         * 70".
         */
        int max = 100;
        /**
         * Only the exact string "TRUE" (copied from the server's "rsp") makes MontaPagina show the
         * reply field, counter, legend and button.
         */
        String responder_avaliacoes = "FALSE";
        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState); 
            setContentView(R.layout.ecomadmavaliacoeseditar);
            // One dialog instance is shared by both tasks, which only change its message before
            // showing it.
            pd = new ProgressDialog(this,R.style.EcomStyledDialog);
            
    		try{
    			this.bancodados = this.openOrCreateDatabase(nomebanco,MODE_PRIVATE, null);
    		    String selectconexdb ="select conexdb from config";  
    			this.cursor = bancodados.rawQuery(selectconexdb, null);
    			// Only the first config row is read; an empty or missing table throws, is logged,
    			// and leaves conexdb empty.
    			this.cursor.moveToFirst();
    			conexdb = this.cursor.getString(this.cursor.getColumnIndexOrThrow("conexdb"));
             }
             catch(Exception e){
                     Log.d("WSX", "Erro ao buscar CONEXDB"); 
		              }finally{
		           	bancodados.close();
		              }
    		
    	    msgerrodebug = getResources().getString(R.string.msgerrodebug);
    	    if(msgerrodebug.equals("On")){
    	   	 setTitle("ECOMADMAVALIACOESEDITAR");
    	    }
    	    else{ 
    	   	 setTitle("EDITAR");
    	    }
    	    Log.d("WSX ACTITIVY", "********************* ECOMADMAVALIACOESEDITAR");
    	    pedidoid = getIntent().getStringExtra("pedidoid");
    	    ref = getIntent().getStringExtra("ref");
    	    indexlista = getIntent().getIntExtra("indexlista",0);
       	    // The reply request sends pedidoid as "cad", while the fetch request sends ref as
       	    // "cad".
       	    cadastro =  pedidoid; 
    	    Log.d ("WSX ","RECEBENDO dados: pedidoid: "+pedidoid);
    	    Log.d ("WSX ","RECEBENDO dados: ref: "+ref);
    	    try{
	    		bancodados = this.openOrCreateDatabase(nomebanco,MODE_PRIVATE, null);
	    		String selectgsosuserid ="SELECT * from ecomlojistaadmin";  
	    		cursor = bancodados.rawQuery(selectgsosuserid, null); 		   
	    		// Store id and name are taken only when exactly one admin row exists; otherwise
	    		// they stay empty and ljid is sent empty.
	    		if(cursor.getCount()==1)
	    		{
	    			cursor.moveToFirst();
	    			ecomlojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
	    			ecomlojanome = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojanome"));
	    			Log.d("WSX","ECOMLOJAID "+ecomlojaid);
	    		}
	    		else
	    		{
	    		Log.d("WSX","ERRO AO BUSCAR ECOMLOJAID");
	    		}
    		
    	    		bancodadosusuario = this.openOrCreateDatabase(nomebancousuario,MODE_PRIVATE, null);
    			String selectgsosusernomecad ="SELECT free1 FROM login";  
    			cursor = bancodadosusuario.rawQuery(selectgsosusernomecad, null); 		   
	    		// gsosuserid is filled only when the login table has exactly one row.
	    		if(cursor.getCount()==1)
	    		{
	    			cursor.moveToFirst();
	    			gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
	    		}
	    	}
    		catch(Exception e){
    		Log.e("WSX 1", e.toString());
    		}finally{
	    		bancodados.close();
	    		// The user database may never have been opened if an earlier step threw, hence the
	    		// null check before closing.
	    		if (bancodadosusuario != null) {
	    			bancodadosusuario.close();
	    		}
    		}
    	    URL_WS=conexdb+"services/ecom/adm/ret_ecom_adm_avaliacoes_busca.php?cad="+ref;
    	    Log.d("WSX",URL_WS);
    		// The task starts before the views below are looked up, but onPostExecute runs on the
    		// main thread only after onCreate returns, so MontaPagina finds these fields already
    		// set.
    		new TaskBuscar().execute();
			
        	comentario_digitado = (EditText) findViewById(R.id.comentario);
        	label_leg_count = (TextView) findViewById(R.id.leg_count); 
        	comentario_leg = (TextView) this.findViewById(R.id.comentario_leg);
        	// Produces "Mensagem: (Máx 100 letras)" with the current max.
        	comentario_leg.setText("Mensagem: ("+"Máx "+String.valueOf(max)+" letras)");
        	comentario_digitado.addTextChangedListener(mTextEditorWatcher);
                button = (Button) findViewById(R.id.button);
                addListenerOnButton();

        }
        

		/**
		 * Runs on the UI thread after a fetch whose ret_info is not "Failure". The UPDATE has no
		 * WHERE clause, so every row of temp_varios gets numero = indexlista and texto = 'lido'.
		 */
		public void MontaPagina(){
        	try{
    		bancodados = this.openOrCreateDatabase(nomebanco,MODE_PRIVATE, null);
                String updtemp ="UPDATE temp_varios SET numero = "+indexlista+",texto='lido'";
                bancodados.execSQL(updtemp);
             }
             finally {
                  bancodados.close();
             }
                 
        	if(classe.equals("1"))
        	{
        		texto = (TextView) this.findViewById(R.id.comentario_leg);
            	texto.setText("Mensagem:");
        	}
        	if(responder_avaliacoes.equals("TRUE")){
	        	comentario_digitado.setVisibility(View.VISIBLE); 
	        	label_leg_count.setVisibility(View.VISIBLE); 
	        	comentario_leg.setVisibility(View.VISIBLE);
	            button.setVisibility(View.VISIBLE);
	            }
        	
        	// Every server value is escaped before Html.fromHtml, so only the literal "<br>" tags
        	// act as markup; the result is "name (id)", then the phone line, then the email line.
        	String conteudo = Html.escapeHtml(ecomusernome)+" ("+Html.escapeHtml(ecomuserid)+")"+"<br>"+Html.escapeHtml(ecomuserfone)+"<br>"+Html.escapeHtml(ecomuseremail);
    		ecomuser = (TextView) this.findViewById(R.id.ecomuser);
    		ecomuser.setText(Html.fromHtml(conteudo));
	        interacoes = (TextView) this.findViewById(R.id.interacoes);
	        // celltxt already holds escaped text with the tags added in JSONBuscar.
	        interacoes.setText(Html.fromHtml(celltxt));
	                       

        }
        /**
         * Any touch that reaches the activity hides the soft keyboard, and returning true marks
         * the event as consumed.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                  return true;
        }
 
        public void addListenerOnButton() {
                 button.setOnClickListener(new View.OnClickListener() {

                         @Override
                         public void onClick(View arg0) {
                        	 comentario_digitado = (EditText) findViewById(R.id.comentario);
                        	 comentario = comentario_digitado.getText().toString();
                        	 // Line breaks are dropped and straight apostrophes become an acute
                        	 // accent, e.g. "it's ok\n" is sent as "it´s ok"; a text that ends up
                        	 // empty sends nothing.
                        	 comentario = comentario.replaceAll("\r", "");
                	         comentario = comentario.replaceAll("\n", ""); 
                	         comentario = comentario.replaceAll("\'", "´");
                	        	                 	   if(!comentario.equals(""))
                	      		{
                        	               String com;
                        	               try {
                        	                   // URLEncoder turns spaces into "+", so RemoveEspaco
                        	                   // only finds spaces in the unencoded fallback text.
                        	                   com = "&co="+URLEncoder.encode(comentario, "UTF-8");
                        	               } catch (UnsupportedEncodingException e) {
                        	                   com = "&co="+comentario;
                        	               }
                        				    // ecomuserid is filled only by JSONBuscar, so the
                        				    // reply carries the customer id from the earlier
                        				    // fetch.
                        				    URL_WS=conexdb+"services/ecom/adm/ret_ecom_adm_pedido_avaliacao_resposta.php?mk=1&ljid="+ecomlojaid
                        				    +"&ecuid="+ecomuserid
                        				    +"&cad="+cadastro
                        				    +"&ref="+ref
                        				    +RemoveEspaco(com);
                        				     Log.d("WSX ",URL_WS);
                        				       new TaskJsonResponder().execute();
                	      		}
                                 }
                        });
 
        }
        
		/**
		 * Runs in TaskJsonResponder's background thread. Resetting ret_info to "" first means any
		 * exception leaves "", which onPostExecute treats as failure; otherwise it holds "ri" from
		 * the first element of "retorno".
		 */
		private void JsonResponder(){
			try {
	   			 ret_info = "";
	   			 GetHttp GetPage = new GetHttp(URL_WS);
		            page = GetPage.page;
		            JSONObject parentObject = (JSONObject) new JSONTokener(page).nextValue();
		            JSONArray ja = parentObject.getJSONArray("retorno");
	        		JSONObject obj = null;
	                // Each array element is read back as JSON text and parsed again into its own
	                // object.
	                obj = (JSONObject) new JSONTokener(ja.getString(0)).nextValue();
	                ret_info = obj.getString("ri");
		        } catch (Exception e) {
		            Log.d("WSX", e.toString());

		        }

  		}
		
        /**
         * Expects {"retorno":[...]} where the first element carries "ri", the customer fields and
         * "rsp", and each element is one message. ret_info is assigned before the customer keys
         * are read, so a missing customer key throws into the catch with ret_info already set.
         */
        private void JSONBuscar(String URL) {

		        try {
		            GetHttp GetPage = new GetHttp(URL);
		            page = GetPage.page;
		            JSONObject parentObject = (JSONObject) new JSONTokener(page).nextValue();
		            JSONArray ja = parentObject.getJSONArray("retorno");
	        		JSONObject obj = null;
	                obj = (JSONObject) new JSONTokener(ja.getString(0)).nextValue();
	                ret_info = obj.getString("ri");
	                ecomuserid = obj.getString("ecomuserid");
	                ecomusernome= obj.getString("ecomusernome");
	                ecomuserfone= obj.getString("ecomuserfone");
	                ecomuseremail= obj.getString("ecomuseremail");
	                if (ret_info.equals("Success")) {
	                	Log.d("WSX ret info", ret_info);
	                   Log.d("WSX","lenght: "+ja.length());
	                    // Messages are handled only when "ri" is exactly "Success"; any other
	                    // non-"Failure" value still leads TaskBuscar to MontaPagina, with an empty
	                    // thread.
	                    for (int i = 0; i < ja.length(); i++) {
	                        JSONObject item = (JSONObject) new JSONTokener(ja.getString(i)).nextValue();
	                        // the reply permission always comes from the first entry
	                        responder_avaliacoes = obj.getString("rsp");
                    		String cellcolor = "";
	                		    this.autonum.add(item.getString("id"));
	                			this.lido.add(item.getString("li")); 
	                			// "en" equal to "0" labels the message with the store name and
	                			// prints its text in black; any other value uses the customer name
	                			// and red text.
	                			if(item.getString("en").equals("0"))
	                			{
	                				cellcolor = "<font color=#000000>";
	                				celltxt = celltxt+"<br>"+"<small><font color=#000000>"+Html.escapeHtml(ecomlojanome)+" "+Html.escapeHtml(item.getString("da"))+" as "+Html.escapeHtml(item.getString("h"))+"</font>"+"<br>";
	                			}
	                			else{
	                				cellcolor = "<font color=#ff0000>";
	                				celltxt = celltxt+"<br>"+"<small><font color=#000000>"+Html.escapeHtml(ecomusernome)+" "+Html.escapeHtml(item.getString("da"))+" as "+Html.escapeHtml(item.getString("h"))+"</font>"+"<br>";
	                			}
	                			celltxt = celltxt+"<big>"+cellcolor+Html.escapeHtml(item.getString("txt"))+"</font>"+"<br>";
	                			// celltxt keeps growing, so each dataTxtArray entry holds the
	                			// whole thread up to that message, e.g. the second entry contains
	                			// both the first and second messages.
	                			dataTxtArray.add(celltxt);
	                			Log.d("WSX ", celltxt);
	                    }
	                    
	                  }
	                else {
	                	Log.d("WSX", "wsx failure");   
	                }
 		        } catch (Exception e) {
			        Log.d("WSX erro json ",e.toString());			            			    
		        }
        }
		

	  /**
	   * doInBackground writes the shared fields and onPostExecute reads them on the UI thread;
	   * AsyncTask runs the two in that order.
	   */
	  public class TaskBuscar extends AsyncTask<String, Void, Void> {
		  protected void onPreExecute() {
	            super.onPreExecute();
	           	pd.setMessage("Carregando Dados ...");
	          	pd.show();
		  	    
		    }
	    	    protected Void doInBackground(String... params) {
	        	JSONBuscar(URL_WS);
	    		return null;
	    	    }        
	    	    protected void onPostExecute(Void result) {
	            super.onPostExecute(result);    
		    	if(pd!=null){
                  pd.dismiss();
		    		}
		    		
		    		// Only "Failure" counts as an error here.
		    		if(ret_info.equals("Failure"))
		    		{
		    			AvisoLeituraVoltar();
		    		}
		    		else
		    		{
		    			MontaPagina();
		    		}

	    	}
	    }
	  public class TaskJsonResponder extends AsyncTask<String, Void, Void> {
		    protected void onPreExecute() {
	            super.onPreExecute();
	           	pd.setMessage("Enviando mensagem ...");
	          	pd.show();
		    }
	    	    protected Void doInBackground(String... params) {

		    JsonResponder();
	    		return null;
	    	    }        
	    	    protected void onPostExecute(Void result) {
	            super.onPostExecute(result);    
		    	if(pd!=null){
                  pd.dismiss();
		    		}
	    		// Success means "ri" is present and is neither "Failure" nor empty.
	    		if(!ret_info.equals("Failure") && !ret_info.equals("")){

	    			AvisoContinuar();
	    		}
	    		else
	    		{
	    			MensagemAlerta("Erro", "Houve um erro, a operação não foi concluída.");
	    			
	    		}

	    	}
	    }

	  /**
	   * Performs a blocking GET in its constructor, so it is only built from doInBackground. Every
	   * exception is caught, leaving page as "", which makes the callers' JSONTokener throw and
	   * land in their own catch blocks.
	   */
	  class GetHttp {
        public String page = "";
        
		public GetHttp(String url) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                in      = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line="";
                // readLine strips line terminators, so each line is rejoined with the platform
                // separator.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp","Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp",sb.toString());
                   }
                in.close();
                Log.d("GetHttp","Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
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
    

	  
	  /**
	   * Pressing OK leaves the screen through onBackPressed, which finishes the activity.
	   */
	  public void AvisoContinuar() {
		      AlertDialog alerta;
		      AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ConvStyledDialog);
		      builder.setMessage("MENSAGEM ENVIADA.");
		      builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int id) {
		        	onBackPressed();		        	
		        }
		      });
		      alerta = builder.create();
		      alerta.show();
	  }

	/**
	 * Shown when TaskBuscar gets "Failure"; OK closes the screen.
	 */
	public void AvisoLeituraVoltar() {
	      AlertDialog alerta;
	      AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ConvStyledDialog);
	      builder.setTitle("ERRO.");
	      builder.setMessage("Houve um erro ao ler esta avaliação.");
	      builder.setIcon(R.drawable.ecomalerta);
	      builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int id) {
	        onBackPressed();		        	
	        }
	      });
	      alerta = builder.create();
	      alerta.show();	  
	}
	
	public void AvisoVoltar() {
	      AlertDialog alerta;
	      AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ConvStyledDialog);
          builder.setTitle("ERRO.");
	      builder.setMessage("Houve um erro ao enviar seu texto, verifique se ele foi gravado.");
	      builder.setIcon(R.drawable.ecomalerta);
	      builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int id) {
	        onBackPressed();		        	
	        }
	      });
	      alerta = builder.create();
	      alerta.show();	  
	}
    /**
     * Goes straight to finish(), with no further step before closing.
     */
    @Override 
    public void onBackPressed() {
   finish();
     }
    
    public void MensagemAlerta(String TituloMensagem, String corpomensagem) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        dlgAlert.setTitle(TituloMensagem);
        dlgAlert.setMessage(corpomensagem);
        // A null listener means the button only dismisses the dialog.
        dlgAlert.setNeutralButton("ok", null);
        dlgAlert.show();
  	  }
    
	/**
	 * Example: "a b" becomes "a%20b"; other characters are left as they are.
	 */
	public String RemoveEspaco(String str){
		String StrSaida = "";
		StrSaida = str.replaceAll(" ", "%20");
		return StrSaida;
	}

    // shows how many characters are still left in the reply field
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
    	    // The count is not clamped, so 105 characters show "Faltam -5".
    	    label_leg_count.setText("Faltam "+String.valueOf(max-s.length()));
        }

        public void afterTextChanged(Editable s) {
        }
    };

}
