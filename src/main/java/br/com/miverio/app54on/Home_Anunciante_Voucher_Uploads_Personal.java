/*
 * Lets the user save or delete one uploaded voucher image on the server and then go back to the
 * voucher layout editor. onCreate reads the user id from the "Usuario" database and reads the
 * server base address, document id and template id from the "MiveRio" database. The "comando"
 * extra then picks a path: a value of APAGAR asks for confirmation before running ApagarTask, and
 * any other value starts JsonGravar at once. Each task builds URL_WS in onPreExecute and fetches
 * it with GetHttp in doInBackground. Its onPostExecute reads the error flag and the "ri" reply
 * that the shared fields carry between threads.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Home_Anunciante_Voucher_Uploads_Personal  extends Activity {

    ProgressBar progressbar;
    private Handler mHandler = new Handler();

    String nomebanco = "MiveRio";//nome do banco de dados
    SQLiteDatabase bancodados = null;
    Cursor cursor;
    
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    
	/**
	 * Set to "SIM" by JsonGravarFile on any failure and reset by JsonGravar.onPreExecute, so one
	 * run never sees a flag left over from an earlier run.
	 */
	String erroconexao = "";
	/**
	 * Holds the "ri" value of the last element of the save reply; only the exact value "SUCCESS"
	 * counts as success.
	 */
	String ret_info = ""; 
	/**
	 * Shared by both tasks: onPreExecute builds it on the UI thread and doInBackground reads it,
	 * so each task needs its own onPreExecute to finish first.
	 */
	String URL_WS = "";
	private String page;	
	/**
	 * Base address that every request URL starts with; it stays empty if the config query fails.
	 */
	String conexdb = "";	
	private ProgressDialog pd;

	String docid = "";
	String img = "";
	String templateid = "";
	String comando = "";
	/**
	 * Delete-path counterparts of erroconexao and ret_info, reset in ApagarTask.onPreExecute.
	 */
	String erroconexao_apagar = "";
	String ret_info_apagar = ""; 
	/**
	 * Stays empty unless the login table has exactly one row.
	 */
	String userid = "";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);   
        Log.e("WSX ACTITIVY", "********************* Home_Anunciante_Voucher_Uploads_Personal");  
        
        setContentView(R.layout.homeanunciantevoucheruploadspersonal);
                
        progressbar = (ProgressBar) this.findViewById(R.id.loadingBar);

        // File name of the image that both the save request and the delete request send.
        img = getIntent().getStringExtra("img");
        comando = getIntent().getStringExtra("comando");
        Log.d("WSX","COMANDO " + comando);
        Log.d("WSX","IMG "+ img);
        
        //WSX - busca userid de cadastro admin
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, SQLiteDatabase.OPEN_READWRITE, null);          		
  		cursor = bancodadosusuario.rawQuery("SELECT admin, codigo,entidade_id,free1,free2 FROM login", null);
  		
  		// With zero rows or several rows, no user is chosen and the requests send an empty userid.
  		if (cursor.getCount()==1)
  		{
  			cursor.moveToFirst();   		 		
  			userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));       			
  		}
        
        
        //WSX - busca conexao
        try 
        {
             bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
        
				// Only the first row of config is used; a failure is logged and leaves conexdb
				// empty.
				cursor = bancodados.rawQuery("select conexdb from config", null);

			cursor.moveToFirst();

			 conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} 
        catch (Exception e1){		
				Log.d("WSX", "Erro ao buscar CONEXDB");		
		}
		finally{ bancodados.close();
			}
        
        
        //WSX - busca docid e templateid
        try 
        {
             bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
        
				// The first row of temp_varios supplies texto as the document id and texto2 as the
				// template id.
				cursor = bancodados.rawQuery("select texto,texto2 from temp_varios", null);

			cursor.moveToFirst();

			 docid = cursor.getString(cursor.getColumnIndexOrThrow("texto"));				
			 templateid = cursor.getString(cursor.getColumnIndexOrThrow("texto2"));
		} 
        catch (Exception e1){		
				Log.d("WSX", "Erro ao buscar CONEXDB");		
		}
		finally{ bancodados.close();
			}

        
		//confirmar apagar
		if (comando.equals("APAGAR"))
	 		
		{
			Confirmar_Apagar();
		}
		else //comando
		{
			//grava
	        new JsonGravar().execute();
			
			 String msg = "\"Carregando Imagem, Aguarde...";
		    Toast toast = Toast.makeText(Home_Anunciante_Voucher_Uploads_Personal.this, msg,
			           Toast.LENGTH_LONG);
		    toast.show();
		}
    }
    
     // ENVIA GRAVACAO DA IMAGEM AO SERVIDOR E LE O RETORNO
    private void JsonGravarFile(String URL_JSON) {

        // Runs on the background thread, because GetHttp blocks on the network. Each element of
        // "retorno" is read as a string and parsed again, and the loop overwrites ret_info each
        // time. For example, the elements {"ri":"X"} then {"ri":"SUCCESS"} leave SUCCESS. Any
        // parse error, or a reply with no "retorno" array, sets erroconexao to "SIM".
        try {
        	// obtem json
       	 page = new GetHttp(URL_JSON).page;

            // organiza e cria jsonarray
           JSONObject json =(JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = json.getJSONArray("retorno");
            // organiza jsonobject 
           for (int i = 0; i < jsonArray.length(); i++){
           JSONObject jsonObject =(JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
           ret_info = jsonObject.getString("ri");
            }
           
           Log.d("WSX", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.d("WSX", e.toString());           
            erroconexao ="SIM";           
        }

    }
   
    /**
     * Alert whose only button closes this activity, so the user leaves the screen after reading
     * the error.
     */
    public void MensagemAlertaVoltar(String Mensagem) {
    	 AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
         alerta.setMessage(Mensagem);
         alerta.setNeutralButton("ok",
                 new DialogInterface.OnClickListener() {
                     public void onClick(
                             DialogInterface dialog, int id) {
                		   
                     			finish();                     			
                     }
                 });
         alerta.show();
     }
    
    /**
     * finish() only schedules this activity to close, so the editor still starts below it. The
     * editor gets the template id, an empty imgtroca and the EDITAR command.
     */
    public void EditarLayout()
	{						
    	 		finish();
    	 		
    	 		try{
    	 		//ABRE EDICAO DO LAYOUT
    	 		Intent inte= new Intent(Home_Anunciante_Voucher_Uploads_Personal.this, Home_Anunciante_Voucher_Layout.class);
    	 		inte.setAction(Intent.ACTION_MAIN);			
    	 		inte.putExtra("templateid", templateid);	
    	 		inte.putExtra("imgtroca", "");
    	 		inte.putExtra("comando", "EDITAR"); 
    		
    	 		startActivity(inte);
    	 	
    	 		}
    	 		catch (Exception e){	    	 			 
    	 		MensagemAlertaVoltar("Houve um erro inesperado " + e);
    	 		}
    	}	 
   
 //INICIO - APAGAR
    public void Confirmar_Apagar() {
    	
    	// Confirming with SIM starts the delete task. Declining with NÃO still leaves for the
    	// layout editor without deleting anything.
    	String Titulo = "Confirmação";
  	  String Mensagem = "Deseja excluir o arquivo " + img + " em definitivo ?";
  	AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
  	alerta.setTitle(Titulo);
  	alerta.setMessage(Mensagem);
  	alerta.setIcon(R.drawable.ecomalertagrave);

  	// botão para confirmar
  	alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   
                	//apagar
            		  new ApagarTask().execute();
                   }
               });
          
  	alerta.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
		      public void onClick(
		              DialogInterface dialog, int id) {
               
	 			dialog.cancel();
	 		    
	 		    EditarLayout();
		      }
		  });
          
          //EXIBE
  	alerta.show();
    }

/**
 * Unlike the save path, this reads only element 0 of "retorno"; an empty array throws and is
 * reported as "SIM".
 */
private void JSONFileApagar(String URL_JSON) {

try {
	
	erroconexao_apagar ="";   
// obtem json
page = new GetHttp(URL_JSON).page;

// organiza e cria jsonarray
JSONObject json =(JSONObject) new JSONTokener(page).nextValue();
JSONArray jsonArray = json.getJSONArray("retorno");
// organiza jsonobject
JSONObject jsonObject =(JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();

ret_info_apagar = jsonObject.getString("ri");    

} catch (Exception e) {
Log.d("WSX", "Exception " + e.toString());
erroconexao_apagar ="SIM";
}

}

/**
 * Runs a blocking HTTP GET in its constructor and keeps the whole reply body in page. It must be
 * called off the UI thread. Every error is caught and logged here, so callers only see page stay
 * empty and then fail to parse it.
 */
class GetHttp {
public String page = "";

public GetHttp(String URL) throws Exception {

    BufferedReader reader = null;

try {
    DefaultHttpClient objHttp = new DefaultHttpClient();
    objHttp.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
    
	HttpGet objGet = new HttpGet();
	objGet.setHeader("Content-Type", "text/plain; charset=utf-8");
	objGet.setURI(new URI(URL));

    HttpResponse objResponse = objHttp.execute(objGet);

    reader = new BufferedReader(new InputStreamReader(objResponse.getEntity().getContent()));
    StringBuffer sb = new StringBuffer("");
    String line = "";
    String NL = System.getProperty("line.separator");
    Log.d("GetHttp","Iniciando leitura de buffer.");
    // A line separator is added after every line, including the last one, so page always ends with
    // a newline when the body is not empty.
    while ((line = reader.readLine()) != null) {
        sb.append(line + NL);

        Log.d("GetHttp",sb.toString());
    }
    reader.close();
    Log.d("GetHttp","Leitura de buffer finalizada");

    page = sb.toString();

  } catch (Exception ex) {
    Log.e("GetHttp",ex.toString());
  } finally {
   try{
     if (reader != null) {
       reader.close();
     }
   } catch(IOException ex) {
     Log.e("GetHttp",ex.toString());
   }
 }
}
}


/**
 * Delete flow: show progress and build the URL, send the request in the background, then either
 * report the error or open the editor.
 */
public class ApagarTask extends AsyncTask<String, Void, Void>{
	  
	  @Override
	    protected void onPreExecute() {
	        erroconexao_apagar = "";   
	        ret_info_apagar = "";  
	        
	        super.onPreExecute();
	        progressbar.setVisibility(View.VISIBLE);
	  
		      //APAGA ARQUIVO NO SERVIDOR
	 		 String arq = img;
	 		 // URLEncoder turns spaces into "+" and escapes other reserved characters. If encoding
	 		 // fails, the raw name is sent.
	 		 if (img != null) {
	 			 try {
	 				 arq = URLEncoder.encode(img, "utf-8");
	 			 } catch (UnsupportedEncodingException e) {
	 				 e.printStackTrace();
	 			 }
	 		 }
	 	     URL_WS =  conexdb + "services/adm/voucher_arquivo_personal_apagar.php?" 
	 				+ "arq=" + arq  
	 				+ "&userid=" + userid; 	
	    }
	    
	  
	  @Override
	    protected Void doInBackground(String... params) {

		  //APAGA NO SERVIDOR
		  JSONFileApagar(URL_WS);
			  
	        return null;
	    }
	  
	  
	  @Override
	    protected void onPostExecute (Void result)
	    {
	    	super.onPostExecute(result);
	    	
	    		// A connection or parse failure and a reply other than SUCCESS show the same
	    		// message, but the user stays on this screen instead of being sent away.
	    		if (erroconexao_apagar.equals("SIM"))
	    		{
	    			progressbar.setVisibility(View.GONE);
	    			MensagemAlerta("Oops!","Houve um erro ao apagar este arquivo");
	    		}
   			else if (ret_info_apagar.equals("SUCCESS")) 
   			{
	    				
	    		// On success, hiding the progress bar and opening the editor wait 2500 ms on the
	    		// UI-thread handler.
	    		mHandler.postDelayed(new Runnable()
	    	       {
	    			@Override
	    	           public void run()
	    	           {
	    				progressbar.setVisibility(View.GONE);
	    				
   	        			EditarLayout();
	    	        }
	    	
	    		}, 2500);

   	        }
	    		
	    		else {
	    			progressbar.setVisibility(View.GONE);
	    			MensagemAlerta("Oops!","Houve um erro ao apagar este arquivo");
	    		}
	    }

	}
 //FIM - APAGAR


    
   public void MensagemAlerta(String Titulo, String Mensagem) {
    	 // Dismissing this alert leaves the activity open, unlike MensagemAlertaVoltar.
    	 AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
         alerta.setMessage(Mensagem);
         
         alerta.setNeutralButton("ok", null);
         alerta.show();
     }

/**
 * Save flow: sends docid, userid and the encoded image name. On SUCCESS it opens the editor;
 * otherwise it shows an alert that closes the screen.
 */
public class JsonGravar extends AsyncTask<String, Void, Void>{
  @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        progressbar.setVisibility(View.VISIBLE);
        erroconexao = "";
    	ret_info = ""; 
        
        //GRAVA DADOS NO BANCO ONLINE
		        URL_WS =  conexdb + "services/adm/voucher_personal_gravar.php?" 
		        		+ "docid=" + docid 
		        		+ "&userid=" + userid ; 
		        
	   //other parameters
	   try {			
			String par1 = "&img=" + URLEncoder.encode(img, "utf-8"); 
			URL_WS += par1;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
       
    }
    
  @Override
    protected Void doInBackground(String... params) {

		Log.d("WSX", URL_WS);
	
	      //grava
	     JsonGravarFile(URL_WS); 
		  
    return null;
    }
  
  
    @Override
    protected void onPostExecute (Void result)
    {
    	super.onPostExecute(result);
    	
    	 // The progress bar is hidden before either branch, so it never stays visible behind the
    	 // alert.
    	 if (progressbar.isShown()) {   		
	        progressbar.setVisibility(View.GONE);}
        	if (erroconexao.equals("SIM"))
        		{
        		MensagemAlertaVoltar("Houve um erro ao gravar os dados.");
        		}
        	else if (ret_info.equals("SUCCESS")) 
        	{    	     	   	  
        	  EditarLayout();
        }
        		
        		else 
    			{
        			MensagemAlertaVoltar("Houve um erro ao gravar os dados.");		
        		}
    }

	}

}
