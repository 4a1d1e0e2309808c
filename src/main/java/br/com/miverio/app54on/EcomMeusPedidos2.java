/*
 * Shows one page of up to five of the signed-in user's orders fetched from a web service, with
 * buttons to open, repeat or page past them. onCreate reads the service base address from the
 * local config table and starts loadPageTask, whose background step BuscaDados reads the paging
 * cursor and user id from SQLite, builds the request URL and calls run_busca_remoto, JSONFile and
 * GetHttp in turn. JSONFile fills five shared slot arrays plus ret_info, ultimo and fim, and
 * MontaPagina then writes those slots into fixed views on the UI thread. Failures in loading set
 * msgaviso, msgadm and acaoseguinte before EcomAviso hands them to EcomAvisoPlus.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomMeusPedidos2 extends Activity {
	
	/**
	 * Shared by every query in this class and reassigned on each one, so a cursor is only valid
	 * until the next rawQuery.
	 */
	Cursor cursor;
	TextView Txt;
	
    private String URL_WS;
    
    /**
     * Raw response body copied from GetHttp; it is empty when the request failed.
     */
    private String page;
    
    SQLiteDatabase bancodados=null;
    String nomebanco = "MiveRio";
    
    SQLiteDatabase bancodadosusuario=null;
    String nomebancousuario = "Usuario";

    /**
     * Prefix of every web service URL, read once in onCreate; if the config read fails it stays
     * empty and the request URL starts with the bare service path.
     */
    String conexdb = "";

    String userid;  
  
    String codguia;
    
    String imagem = "";
    String urlimg = "";
    /**
     * Order id picked by the last button click; EcomPedidoConfirmadoP, Confirmar_Repetir and
     * EcomPedidoRepetir all read it.
     */
    String pedidoid = "";  
    int pedidoid1 = 0;
    int pedidoid2 = 0;
    int pedidoid3 = 0;
    int pedidoid4 = 0;
    int pedidoid5 = 0;
    int lojaid = 0;
    /**
     * Overwritten from the server's first item; MontaPagina fills no slot when it is 0.
     */
    int maxreg = 1;
    int numeropedidos = 0;
    /**
     * Paging cursor: read from the temp table, sent to the server, replaced by the server's value
     * and written back only on "Success".
     */
    int ultimo = 1;
    int pmaxreg = 100;
    /**
     * "1" when the server reports no further page; it picks the advance button image and where
     * Refresh goes.
     */
    String fim = "0";
    
    String classe = "";
    
    String start = "";
    
    /**
     * JSONFile replaces these five arrays with five-element ones, one entry per visible row slot.
     */
    String[] pLoja = new String[100];  
    String[] pLojaId = new String[100]; 
    String[] pData = new String[100];
    String[] pPedidoId = new String[100];
    String[] pCancelado = new String[100];
    
    /**
     * Set by JSONFile from the server; MontaPagina branches on "Success", "Vazio" and "Failure".
     */
    String ret_info = "Failure";
    String activity_origem = "EcomMeusPedidos2";
       
/*Controles*/ 
    String erro;
    
    String msgaviso;
    String msgadm;
    String acaoseguinte;
    String msgerrodebug;
    private ProgressDialog pd;
    ProgressBar progressbar;
  
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//PEGA LINK CONEX DB ----------------------------------
		try {
			// On an empty config table moveToFirst returns false and getString throws, so the
			// catch only logs and conexdb keeps its empty default.
			bancodados=openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			cursor =bancodados.rawQuery("select conexdb from config", null);	
			cursor.moveToFirst();
			conexdb =  cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		}catch (Exception e) {		
			Log.d("WSX","Erro ao buscar CONEXDB");	
		}finally {
			bancodados.close();				
		}		
//-----------------------------------------------------       
        setContentView(R.layout.ecommeuspedidos2);
        
		progressbar =  (ProgressBar) findViewById(R.id.loadingBar);
  
//PEGA MSG ERRO DEBUG ----------------------------------
        msgerrodebug = getResources().getString(R.string.msgerrodebug);        
        // Placeholder title until onPostExecute sets the final one.
        setTitle("Carregando...");
//-----------------------------------------------------   

        classe = getIntent().getStringExtra("classe"); 

        // Not used to load data here, only passed on again by Refresh.
        start = getIntent().getStringExtra("start");
        
        Log.d("WSX","********************* EcomMeusPedidos2 ***********************");
  
        // All network and database work for the page starts here, after the layout is set so
        // onPreExecute can find the progress bar.
        new loadPageTask().execute();    

    }
    
    /**
     * onPreExecute shows the spinner, doInBackground does the blocking database and HTTP work, and
     * onPostExecute builds the views, which must happen on the UI thread.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {
		
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(ProgressBar.VISIBLE);
		}
		 
		protected Void doInBackground(String... args) {						
					
			BuscaDados();  
			return null;					 
		}
	 
		protected void onPostExecute(Void result) {
	
			super.onPostExecute(result);
			
	        // With the debug string set to "On", the title shows the class name.
	        if (msgerrodebug.equals("On")){  
	        	setTitle("EcomMeusPedidos2");
	        } else {
	        	setTitle("Meus Pedidos");
	        }			
			MontaPagina();
			
			if (progressbar.isShown()) {
				progressbar.setVisibility(ProgressBar.GONE);
			}
		}
	}
  
    /**
     * Runs on the background thread; its three steps must stay in order because the URL needs
     * ultimo and userid, and the write-back needs the ultimo that JSONFile replaced.
     */
    public void BuscaDados(){

//PEGAR ultimo do banco   -------------------------  

 	   try {
 			bancodados=openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
 			cursor =bancodados.rawQuery("select ultimo from temp", null);	
 			// Only a one-row temp table is read; with zero or several rows ultimo keeps its
 			// current value, which is 1 on a fresh activity.
 			if (cursor.getCount()==1) {
 				cursor.moveToFirst();
 				do {
 					ultimo = cursor.getInt(cursor.getColumnIndexOrThrow("ultimo"));
 					} while(cursor.moveToNext()); 				
 			}	
 		}catch (Exception e) {
 			acaoseguinte = "Menu Inicial";
			msgaviso = "Houve um erro ao acessar o banco de dados.";			
			msgadm = "De:EcomMeusPediso2 Erro 1 ";
			EcomAviso();
 		}finally {
 			bancodados.close();				
 		}	
//-----------------------------------------------------  

//GET logado do banco  -------------------------  

 	   try {
 			bancodadosusuario=openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
 			cursor =bancodadosusuario.rawQuery("select free1 from login", null);	
 			// Same one-row rule; otherwise userid stays null and string concatenation puts the
 			// text "null" into the URL.
 			if (cursor.getCount()==1) {
 				cursor.moveToFirst();
 				do {
 	 			    userid =  cursor.getString(cursor.getColumnIndexOrThrow("free1")); 					
 					} while(cursor.moveToNext()); 				
 			}	
 		}catch (Exception e) {
 			acaoseguinte = "Menu Inicial";
			msgaviso = "Houve um erro ao acessar o banco de dados.";			
			msgadm = "De:EcomMeusPediso2 Erro 2 ";
			EcomAviso(); 
 		}finally {
 			bancodadosusuario.close();				
 		}	
//------------------------------------------------------
    	
    	URL_WS = conexdb+"services/ecom/ret_meus_pedidos.php?userid="+userid+"&pace=5&ultimo="+ultimo+"&classe="+classe;
	    Log.d("WSX",URL_WS); 
    	
        run_busca_remoto();	
        
        // Persisting only on "Success" means an empty or failed reply leaves the stored cursor as
        // it was, so the same page is requested next time.
        if (ret_info.equals("Success")){
     		try {         			
	 			bancodados=openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);
	 			// ultimo now holds the server's value, so the next activity instance asks for the
	 			// following page.
	 			bancodados.execSQL("UPDATE temp SET ultimo="+ultimo); 				
	 		}catch (Exception e) {
	 			acaoseguinte = "Menu Inicial";
				msgaviso = "Houve um erro ao acessar o banco de dados.";			
				msgadm = "De:EcomMeusPediso2 Erro 3 ";
				EcomAviso();
	 		}finally {
	 			bancodados.close();
	 		}     	                 	                        	        	
        }
           
    }
    
    /**
     * Runs on the UI thread after BuscaDados; "Vazio" gets an alert whose OK closes the screen,
     * "Success" fills the slots, and "Failure" goes to EcomAviso.
     */
    public void MontaPagina(){
	      
        if (ret_info.equals("Vazio")){ 
        	if (classe.equals("Delivery")){
        		MensagemAlerta("Aviso", "Você não tem pedidos feitos para a área de Delivery");
        	} else {
        		MensagemAlerta("Aviso", "Você não tem pedidos na área de Lojas");
        	}
			
		} 
        
        if (ret_info.equals("Success")){
        	
 	       urlimg = getString(R.string.urlimglojas);  
 	       
 	    
    // Rows are filled only when the server reported a nonzero record count.
    if (maxreg != 0) {
      	   // An id of "0" is JSONFile's empty-slot placeholder, so for a reply with three orders
      	   // slots four and five are left untouched.
      	   if (!pPedidoId[0].equals("0")) {
    	
      		   pedidoid1 = Integer.parseInt(pPedidoId[0]);
      		   Txt = (TextView)findViewById(R.id.pedidoid1);
      		   Log.d("WS",pPedidoId[0]);
      		   // A "c" value of "0" means not cancelled; any other value adds the CANCELADO
      		   // suffix.
      		   if (pCancelado[0].equals("0")){
      		   Txt.setText("Pedido:"+pPedidoId[0] );
      		   } else {
          	   Txt.setText("Pedido:"+pPedidoId[0]+" | CANCELADO");		   
      		   }
      		 Txt = (TextView)findViewById(R.id.loja1);
       		   Txt.setText(pLoja[0]);
       		 Txt = (TextView)findViewById(R.id.data1);
      		   Txt.setText(pData[0]);
      		 final ImageButton btn_pedido = (ImageButton)findViewById(R.id.btn_1);
      		 btn_pedido.setVisibility(View.VISIBLE);
      		 final ImageButton btn_repetir = (ImageButton) findViewById(R.id.btn_1repetir);
      		 btn_repetir.setVisibility(View.VISIBLE);
  	         btn_repetir.setOnClickListener(myButtonListener);
  	         
  	       findViewById(R.id.fio1).setVisibility(View.VISIBLE);  	         
    	        
  	       btn_pedido.setOnClickListener(myButtonListener);
  	       
      	   }
      	  
      	   if (!pPedidoId[1].equals("0")) {
    	   
      		   pedidoid2 = Integer.parseInt(pPedidoId[1]);
      		   Txt = (TextView)findViewById(R.id.pedidoid2);
      		   if (pCancelado[1].equals("0")){
      		   Txt.setText("Pedido:"+pPedidoId[1] );
      		   } else {
          	   Txt.setText("Pedido:"+pPedidoId[1]+" | CANCELADO");		   
      		   }
      		   Log.d("WS",pPedidoId[1]);
      		 Txt = (TextView)findViewById(R.id.loja2);
       		   Txt.setText(pLoja[1]);
      		 Txt = (TextView)findViewById(R.id.data2);
      		   Txt.setText(pData[1]); 
      		 final ImageButton btn_pedido = (ImageButton)findViewById(R.id.btn_2);
      		 btn_pedido.setVisibility(View.VISIBLE);
      		 final ImageButton btn_repetir = (ImageButton) findViewById(R.id.btn_2repetir);  
      		 btn_repetir.setVisibility(View.VISIBLE);  	         
  	         btn_repetir.setOnClickListener(myButtonListener);
  	         
    	   findViewById(R.id.fio2).setVisibility(View.VISIBLE);  	         
    	        
  	         btn_pedido.setOnClickListener(myButtonListener);
  	       
      	   }
      	   if (!pPedidoId[2].equals("0")) {
    	   
      		   pedidoid3 = Integer.parseInt(pPedidoId[2]);
      		   Txt = (TextView)findViewById(R.id.pedidoid3);
      		   if (pCancelado[2].equals("0")){
      		   Txt.setText("Pedido:"+pPedidoId[2] );
      		   } else {
          	   Txt.setText("Pedido:"+pPedidoId[2]+" | CANCELADO");		   
      		   }
      		   Log.d("WS",pPedidoId[2]);
      		 Txt = (TextView)findViewById(R.id.loja3);
       		   Txt.setText(pLoja[2]);
      		 Txt = (TextView)findViewById(R.id.data3);
      		   Txt.setText(pData[2]); 
      		 final ImageButton btn_pedido = (ImageButton)findViewById(R.id.btn_3);
      		 btn_pedido.setVisibility(View.VISIBLE);
      		 final ImageButton btn_repetir = (ImageButton) findViewById(R.id.btn_3repetir);  
      		 btn_repetir.setVisibility(View.VISIBLE);  	         
  	         btn_repetir.setOnClickListener(myButtonListener);
  	         findViewById(R.id.fio3).setVisibility(View.VISIBLE);  	         
  	       
  	         btn_pedido.setOnClickListener(myButtonListener);
      	   }
      	   if (!pPedidoId[3].equals("0")) {
    	   
      		   pedidoid4 = Integer.parseInt(pPedidoId[3]);
      		   Txt = (TextView)findViewById(R.id.pedidoid4);
      		   if (pCancelado[3].equals("0")){
      		   Txt.setText("Pedido:"+pPedidoId[3] );
      		   } else {
          	   Txt.setText("Pedido:"+pPedidoId[3]+" | CANCELADO");		   
      		   }
      		   Log.d("WS",pPedidoId[3]);
      		 Txt = (TextView)findViewById(R.id.loja4);
       		   Txt.setText(pLoja[3]);
      		 Txt = (TextView)findViewById(R.id.data4);
      		   Txt.setText(pData[3]); 
      		 final ImageButton btn_pedido = (ImageButton)findViewById(R.id.btn_4);
      		 btn_pedido.setVisibility(View.VISIBLE);
      		 final ImageButton btn_repetir = (ImageButton) findViewById(R.id.btn_4repetir);
      		 btn_repetir.setVisibility(View.VISIBLE);  	         
  	         btn_repetir.setOnClickListener(myButtonListener);
  	         findViewById(R.id.fio4).setVisibility(View.VISIBLE);  	         
  	 
  	         btn_pedido.setOnClickListener(myButtonListener);
      	   }		
      	   // Slot five has no fio divider to show, unlike slots one to four.
      	   if (!pPedidoId[4].equals("0")) {
    	   
      		   pedidoid5 = Integer.parseInt(pPedidoId[4]);
      		   Txt = (TextView)findViewById(R.id.pedidoid5);
      		   if (pCancelado[4].equals("0")){
      		   Txt.setText("Pedido:"+pPedidoId[4] );
      		   } else {
          	   Txt.setText("Pedido:"+pPedidoId[4]+" | CANCELADO");		   
      		   }
      		   Log.d("WS",pPedidoId[4]);
      		 Txt = (TextView)findViewById(R.id.loja5);
       		   Txt.setText(pLoja[4]);
      		 Txt = (TextView)findViewById(R.id.data5);
      		   Txt.setText(pData[4]);
      		 final ImageButton btn_pedido = (ImageButton)findViewById(R.id.btn_5);
      		 btn_pedido.setVisibility(View.VISIBLE);
      		 btn_pedido.setOnClickListener(myButtonListener);
      		 final ImageButton btn_repetir = (ImageButton) findViewById(R.id.btn_5repetir);  
      		 btn_repetir.setVisibility(View.VISIBLE);  	         
  	         btn_repetir.setOnClickListener(myButtonListener);
  	       
      	   }

      	   // Shown after every successful load; with fim "1" it shows the close image and Refresh
      	   // leaves for the market feed instead of loading another page.
      	   final ImageButton avancar = (ImageButton)findViewById(R.id.btn_avancar);
      	   if (fim.equals("1")){
      	   avancar.setImageResource(R.drawable.btn_ecom_mp_fechar);
      	   } else {
      	   avancar.setImageResource(R.drawable.btn_ecom_mp_avancar);
      	   }
      	   avancar.setVisibility(View.VISIBLE);
      	   avancar.setOnClickListener(myButtonListener); 	   
    }        		
            
        } else {
        	// Only an explicit "Failure" is reported; any other unexpected ret_info value leaves
        	// the page without rows.
        	if (ret_info.equals("Failure")){
            	acaoseguinte = "Menu Inicial";
    			msgaviso = "Não foi possível verificar seus pedidos no momento.";			
    			msgadm = "De:EcomMeusPedidos: Erro json "+URL_WS;
    			EcomAviso();
    		}     	
        }  
        
         
        
    }
    
    
    /**
     * Opens the URL's content as a stream and decodes it into a Drawable; any exception is printed
     * and gives null.
     */
    private Drawable LoadImageFromWebOperations(String url) {
    	
    	try {
    		InputStream is = (InputStream) new URL(url).getContent();
    		Drawable d = Drawable.createFromStream(is, "src name");
    		return d;
		  } catch (Exception e) {
		      System.out.println("Exc="+e);
		  return null;
		  }
    }
    
    /**
     * Wraps JSONFile so that anything it throws is logged and turned into an EcomAviso call.
     */
    public void run_busca_remoto(){
    	   
	   try {
		   JSONFile(URL_WS);
	   } catch (Exception e){
		   Log.e("WS", e.toString()); 

			acaoseguinte = "Menu Inicial";			
			msgaviso = "Houve um erro ao acessar o banco de dados.";			
			msgadm = "EcomMeusPedidos:Erro json ";
			
			EcomAviso();
	
	   }
   }
    
    /**
     * Expects an object with a "retorno" array whose first element also carries maxreg, ultimo,
     * ret_info and fim, and whose every element carries loja, lojaid, data, pedidoid and c for its
     * slot.
     */
    private void JSONFile (String jsonUrl){
   	 
   	  try {
   		   GetHttp gethttp  = new GetHttp(jsonUrl);
   		   // After a failed request page is empty, so the parsing below throws and ends in this
   		   // method's catch.
   		   this.page = gethttp.page;
   		   
            
           JSONObject jObject = (JSONObject) new JSONTokener(this.page).nextValue();
           JSONArray  items   = jObject.getJSONArray("retorno");
           
   		   JSONObject objItem;
   		   
   		   // Each array element is turned back into a string and parsed again as its own object.
   		   objItem = (JSONObject) new JSONTokener(items.getString(0)).nextValue();
   		   maxreg = Integer.valueOf(objItem.getString("maxreg"));
   		   ultimo = Integer.valueOf(objItem.getString("ultimo"));
   		   ret_info = objItem.getString("ret_info");  
   		   fim = objItem.getString("fim");
   		   // Fresh arrays with placeholder values mean no row from an earlier reply can survive; a
   		   // "0" id marks an empty slot.
   		   pLoja = new String[5];
       	   pLojaId = new String[5]; 
       	   pData = new String[5];
       	   pPedidoId= new String[5];
       	   pCancelado= new String[5];
       	   numeropedidos = maxreg;
       	   for (int r = 0; r < 5 ; r++) {  
       		  pLoja[r]="";
       		  pLojaId[r]="0";
       		  pData[r]="";
       		  pPedidoId[r]="0";
       		  pCancelado[r]="";
       	      }
       	   // Element i goes to slot i, so more than five elements cause an index exception that
       	   // the catch turns into an EcomAviso call.
       	   for (int i = 0; i < items.length(); ++i) {           
       	         JSONObject object = (JSONObject) new JSONTokener(items.getString(i)).nextValue();
       	         pLoja[i] = object.getString("loja"); 
       	         pLojaId[i] = object.getString("lojaid");
       	         pData[i] = object.getString("data");
       	         pPedidoId[i] = object.getString("pedidoid");
       	         pCancelado[i] = object.getString("c");
       	         Log.d("WS",pPedidoId[i]);
       	         }
             
   	  } catch (Exception e){
   		   acaoseguinte = "Menu Inicial";			
 	       msgaviso = "Houve um erro ao acessar o banco de dados.";			
 	       msgadm = "EcomMeusPedidos:Erro json ";
 		   EcomAviso();
   	  }
   	  
    }
    
    /**
     * Hands the current message fields to EcomAvisoPlus together with this activity's origin name
     * and lojaid, which nothing in this class changes from 0.
     */
    public void EcomAviso(){
        try 
        {
         Intent i = new Intent(this, EcomAvisoPlus.class);
         i.setAction(Intent.ACTION_MAIN);
         
                     
         i.putExtra("msg",msgaviso);
         i.putExtra("msgadm",msgadm);
         i.putExtra("acaoseguinte",acaoseguinte);
         i.putExtra("origem",activity_origem);
         i.putExtra("lojaid",lojaid);
         startActivity(i); 
       
        } 
        catch(Exception e) 
        {
        // MensagemAlerta closes this activity when its OK is pressed.
        MensagemAlerta("Erro", "Erro ao abrir."+e);
        }
    }  
    
    /**
     * Opens the detail screen for the order in pedidoid, so callers must set pedidoid first.
     */
    public void EcomPedidoConfirmadoP() {
    	
 		Intent i = new Intent(this, EcomPedidoConfirmadoP.class);
 		i.setAction(Intent.ACTION_MAIN);
 		i.putExtra("contador","0");
 		i.putExtra("pedidoid", pedidoid);	
 		i.putExtra("origem", "ecommeuspedidos2");
 		startActivity(i);
 		
     } 
    
    /**
     * btn_N and imagemN open the details of slot N, btn_Nrepetir starts a repeat of slot N, and
     * btn_avancar goes to Refresh; each case sets pedidoid from the slot before calling.
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener(){
	@Override
    public void onClick(View V) {
    	
		switch (V.getId()) {	 
			
			case R.id.btn_avancar:		
				Refresh();
				break;   
		  
			case R.id.imagem1:
				 pedidoid = pPedidoId[0];
				 EcomPedidoConfirmadoP();
				break;
	
				
			case R.id.imagem2:
				 pedidoid = pPedidoId[1];
				 EcomPedidoConfirmadoP(); 				
				break;
				
			case R.id.imagem3:
				 pedidoid = pPedidoId[2];
				 EcomPedidoConfirmadoP();				
				break;
				
			case R.id.imagem4:
				 pedidoid = pPedidoId[3];
				 EcomPedidoConfirmadoP();
				break;
				
			case R.id.imagem5:
				 pedidoid = pPedidoId[4];
				 EcomPedidoConfirmadoP();
				break;	
				
				
			case R.id.btn_1:
				 pedidoid = pPedidoId[0];
				 EcomPedidoConfirmadoP();
				break;							
				
			case R.id.btn_2:
				 pedidoid = pPedidoId[1];
				 EcomPedidoConfirmadoP();
				break;	
				
			case R.id.btn_3:
				 pedidoid = pPedidoId[2];
				 EcomPedidoConfirmadoP();
				break;	
				
			case R.id.btn_4:
				 pedidoid = pPedidoId[3];
				 EcomPedidoConfirmadoP();
				break;
				
			case R.id.btn_5:
				 pedidoid = pPedidoId[4];
				 EcomPedidoConfirmadoP();
				break;
				
			case R.id.btn_1repetir:
				pedidoid = pPedidoId[0];
				 Repetir();
				break;				
				
			case R.id.btn_2repetir:
				pedidoid = pPedidoId[1];
				Repetir();
				break;

			case R.id.btn_3repetir:
				pedidoid = pPedidoId[2];
				Repetir();
				break;

			case R.id.btn_4repetir:
				pedidoid = pPedidoId[3];
				Repetir();
				break;
				
			case R.id.btn_5repetir:
				 pedidoid = pPedidoId[4];
				 Repetir();
				break;	
			}	
		}
	};
	
    /**
     * Both branches end in Confirmar_Repetir; with a non-empty pedido table the first basket row's
     * lojaid, nome and item are only logged.
     */
    public void Repetir() {		
 		
 		try {
 			bancodados=openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);
 			cursor =bancodados.rawQuery("SELECT * from pedido", null);	
 			
 			if (cursor.getCount()==0) {
 				Confirmar_Repetir();				
 			} else{ 				
 				cursor.moveToFirst(); 					
 				String str_lojaid = cursor.getString(cursor.getColumnIndexOrThrow("lojaid"));
 				Log.e("cesta:", "lojaid: "+str_lojaid);
 				String str_nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
 				Log.e("cesta:", "nome: "+str_nome);
 				String str_item = cursor.getString(cursor.getColumnIndexOrThrow("item"));					
 				Log.e("cesta:", "item: "+str_item);
 				
 				Confirmar_Repetir();
 				  				
 				}
 			} catch (Exception e) {
 			
 			// The alert's OK closes the screen.
 			MensagemAlerta("Erro", "Impossível abrir pedido"+e);
 			} finally {
 			cursor.close();	
 			bancodados.close();				
 			}
 		
 		 }      
    
    /**
     * Warns that the current basket will be lost; SIM runs EcomPedidoRepetir and NÃO only
     * dismisses.
     */
    public void Confirmar_Esvaziar_Cesta() {		
		
  		AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
  		alerta.setTitle("Aviso");
  		alerta.setMessage("Ao repetir este pedido você perderá as informações atuais da cesta. Você quer Repetir o pedido ?");
  		alerta.setIcon(R.drawable.ecomalerta);
  		alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int id) {
  				EcomPedidoRepetir();
  				}
  		});
  		alerta.setNegativeButton("NÃO",new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int id) {
  				dialog.cancel();
  				}
  		});
  		alerta.show();
    	
        }
    
    /**
     * Names the order held in pedidoid; SIM goes straight to EcomPedidoRepetir.
     */
    public void Confirmar_Repetir() {		
		
  		AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
  		alerta.setTitle("Aviso");
  		alerta.setMessage("Repetir o pedido "+pedidoid+" ? \n(Em seguida você será redirecionado à loja para confirmar o pedido e forma de pagamento.)");
  		alerta.setIcon(R.drawable.ecomalerta);
  		alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int id) {
  				EcomPedidoRepetir();
  				}
  		});
  		alerta.setNegativeButton("NÃO",new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int id) {
  				dialog.cancel();
  				}
  		});
  		alerta.show();
    	
        }
    
    /**
     * Empties the local pedido and pedido_item tables before opening the repeat screen, which is
     * why repeating discards the current basket; a database error here is not caught.
     */
    public void EcomPedidoRepetir() {
    	
     bancodados=openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);
 	 bancodados.execSQL("DELETE FROM pedido");  
 	 bancodados.execSQL("DELETE FROM pedido_item");  
 	 bancodados.close();
    	
     Intent i = new Intent(this, EcomPedidoRepetir.class);
     i.setAction(Intent.ACTION_MAIN);
     i.putExtra("pedidoid", pedidoid);
     startActivity(i);
     }
    
    /**
     * The constructor performs a blocking GET and stores the body in page, so it may only be built
     * off the UI thread, as doInBackground does through JSONFile.
     */
    class GetHttp {
		// retorno da página
		public String page = "";

		// construtor da classe
		public GetHttp(String url) throws Exception {

			BufferedReader reader = null;

			try {
				// abrir uma conexão HTTP com a URL
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent",
						"android");
				HttpGet request = new HttpGet();
				request.setHeader("Content-Type",
						"text/plain; charset=utf-8");
				request.setURI(new URI(url));
				HttpResponse response = client.execute(request);

				// ler a página baixada
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				StringBuffer strBuff = new StringBuffer("");
				// Lines are joined with the system separator, so the page ends in one trailing
				// separator that the JSON parser skips as whitespace.
				String lineSeparator = System.getProperty("line.separator");
				String line;
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while((line = reader.readLine()) != null) {
				strBuff.append(line+lineSeparator);
				// Logs the whole buffer so far after each line, not just the new line.
				Log.d("GetHttp", strBuff.toString());
				}
				reader.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");					
				this.page = strBuff.toString();				

			} catch (Exception e) {
				// On failure page stays empty and EcomAviso is called here; JSONFile then fails to
				// parse the empty page and calls it again.
				Log.e("GetHttp", e.toString());
				acaoseguinte = "Menu Inicial";
				msgaviso = "Houve um erro ao acessar o banco de dados.";			
				msgadm = "EcomMeusPedidos:Errojson3 ";
				
				EcomAviso();
				
			} finally {
				// liberar a conexão com URL
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.e("GetHttp", e.toString());
					}
				}
			}
		}
    }
    
    /**
     * An empty order list closes the screen directly; any other state uses the default back
     * handling.
     */
    public void onBackPressed (){   
  	  if (ret_info.equals("Vazio")) {  		   		   
  		  finish();
  	  } else {   	
  		 super.onBackPressed();
  	  }   	   	   	 	  
  	} 
    
    /**
     * Paging works by restarting this activity: for example, page one is fetched with ultimo 1,
     * the server returns 6, BuscaDados stores it, and the new instance reads 6 from temp; with fim
     * "1" the market feed opens instead.
     */
    public void Refresh() {
    	if (fim.equals("0")) {	  		
	    	finish();
	    	Intent x = new Intent(this, EcomMeusPedidos2.class);
	    	x.setAction(Intent.ACTION_MAIN);
	    	x.putExtra("classe",classe);
	    	x.putExtra("start",start);
	    	x.putExtra("filtro","");
	    	startActivity(x);
    	} else {
    		finish();
    		Intent i = new Intent(this, EcomMarketFeed.class);
    		i.putExtra("classe",classe);
    		i.putExtra("start",start);
    		i.putExtra("filtro","");
    		i.setAction(Intent.ACTION_MAIN);
    		startActivity(i);
    	}

	}
    
    /**
     * The tit argument is not shown; the dialog cannot be cancelled, and OK always closes this
     * activity.
     */
    public void MensagemAlerta( String tit, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
   	    builder.setMessage(msg);
   	    builder.setCancelable(false)
   	    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
   	     public void onClick(DialogInterface dialog, int id) {
   	     finish();
   	        }
   	     });
   	    builder.show();			
    	
          	}
    
    
}
