/*
 * Shows the user's purchase history as a list that loads more rows as it scrolls, fetching JSON
 * pages from a remote web service. onCreate reads the service base URL from the local "MiveRio"
 * config table and the user identifiers from the "Usuario" login table, then calls Carregar.
 * Carregar builds the query URL from the current offset and starts loadPageTask. In the background
 * step, GetHttp downloads the page and JSONFile parses it into parallel lists plus a pending list
 * of row texts, and onPostExecute moves those texts into the adapter's list on the UI thread.
 * Tapping a row opens a detail dialog (Opcao) that can launch the Avaliar screen, and an
 * EndlessScrollListener calls Carregar again near the end of the list.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConsultaCompras extends Activity
{
	ListView listview;
	String msgerrodebug;
	String msgaviso;
	String msgadm;
	int posicao;
	
	private ProgressDialog pd;
	private ArrayAdapter<String> adapter;
	private String page;
	private String URL_WS;
	
	Cursor cursor;
	
	/**
	 * JSONFile appends one entry per purchase to each of these lists in the same order, so the
	 * position received by the click listener indexes the same purchase in every list.
	 */
	ArrayList<String> dataAutonumArray = new ArrayList<String>();
	ArrayList<String> dataDataArray = new ArrayList<String>();
	ArrayList<String> dataNomeArray = new ArrayList<String>();
	ArrayList<String> dataAtividadeArray = new ArrayList<String>();
	ArrayList<String> dataLojaidArray = new ArrayList<String>();
	ArrayList<String> dataValorArray = new ArrayList<String>();
	ArrayList<String> dataParcelasArray = new ArrayList<String>();
	ArrayList<String> dataAvaliarArray = new ArrayList<String>();
	/**
	 * dataTxtArray backs the adapter, while dataTxtNovos holds row texts built on the background
	 * thread until onPostExecute moves them into dataTxtArray.
	 */
	ArrayList<String> dataTxtArray = new ArrayList<String>();
	ArrayList<String> dataTxtNovos = new ArrayList<String>();
	
	String userid;
	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodadosusuario = null;
	String cli;
	int contador = 0;
	/**
	 * Stays "0" until MontaPagina first runs, and onPostExecute reads it to choose between
	 * building the list and notifying the adapter.
	 */
	String Listamontar = "0";
	/**
	 * Sent as the promolines parameter on every request.
	 */
	String linesbuscar = "10";
	String filtro = "";
	String selectedValue = "";
	String msg = "";
	String codigo = "";
	String entidade_id = "";
	/**
	 * Starts as "Failure" and is overwritten only when a response parses far enough to read the
	 * first element's "ri", so after a failed download it keeps its previous value.
	 */
	String ret_info = "Failure";
	String urlasp = "";
	/**
	 * Carregar sends this as the next offset, and JSONFile replaces it with each row's "offset",
	 * so after a page it holds the last row's value.
	 */
	String offset = "0";
	String ultimooffset = "0";
	String promolines = "0";
	/**
	 * Incremented on each non-"Success" response and not read anywhere in this class.
	 */
	int scrollcontador = 0;
	String permiteavaliar = "";
	
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
	  super.onCreate(savedInstanceState); 
	  
	  setContentView(R.layout.consultacompras2);
	  setTitle("Carregando...");
	  
		msgerrodebug = getResources().getString(R.string.msgerrodebug);  
		
	 	try 
	 	{	    	
	    	// If this read fails the error is only logged, and urlasp keeps its initial value when
	    	// Carregar builds the URL.
	    	bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);
		 		        	
	   		cursor = bancodados.rawQuery("select urlasp from config",null);
	   		cursor.moveToFirst();
	   		urlasp = cursor.getString(cursor.getColumnIndexOrThrow("urlasp"));
	 	}
	 	catch(Exception e)
	 	{
	 		Log.d("WSX","Erro ao buscar urlasp");
	 	}
	 	finally
	 	{
	 		bancodados.close();
	 	}  
		
		pd = new ProgressDialog(this, R.style.EcomStyledDialog);
		
		Log.d("WSX ACTITIVY","********************* ConsultaCompras");
		
		// The title depends on the msgerrodebug string resource being exactly "On".
		if(msgerrodebug.equals("On"))
		{
			setTitle("consulta Compras");
		}
		else
		{
			setTitle("COMPRAS"); 
		}
		
		// BUSCA DADOS CADASTRAIS
	    try 
	    {
	    	bancodadosusuario = openOrCreateDatabase(nomebancousuario,MODE_PRIVATE,null);
		 		    	    	   	
	   		cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login",null);
	   		if(cursor.getCount()==0)
	   		{
	   			MensagemAlerta("Erro","Houve um erro ao consultar seu cadastro.");
	   		}		
	   		else
	   		{
		   		cursor.moveToFirst();
	   		}
	   		// free1 becomes userid, which Avaliar sends as gsosuser_id, while codigo and
	   		// entidade_id go into every service query.
	   		userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
	   		codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
	   		entidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));

		 	bancodadosusuario.close();  
	    }
	    catch(Exception e)
	    {
	    	MensagemAlerta("Erro","Não foi possível verificar a forma de pagamento.");

	    }
	    finally
	    {
	    	bancodadosusuario.close();
	    }  		
	    
	    // Starts the first page load, and onResume runs MontaPagina right after this.
	    Carregar();

	}
	
	public void onResume()
	{
		super.onResume();		
		// Runs after onCreate and on every return to the activity, for example after the Avaliar
		// screen, binding a new adapter over the same dataTxtArray and setting Listamontar to "1".
		MontaPagina();
	}  	
	
	public void MontaPagina()
	{
	 	 Listamontar = "1";
		
		 // The adapter wraps dataTxtArray itself, so rows added to that list appear once
		 // notifyDataSetChanged is called.
		 adapter = new ArrayAdapter<String>(this,R.layout.simplerow,R.id.rowTextView,dataTxtArray);
		 
		 ListView lv = (ListView) findViewById(R.id.listfeed);			
		 lv.setAdapter(adapter);	 
		    
		 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		 {  
			    public void onItemClick(AdapterView<?> a, View v, int i, long id) 
			    { 
			    	 
			    	// Opcao and Avaliar both read the tapped purchase through this shared index.
			    	posicao = i;
			    	
			    	String nome = dataAutonumArray.get(i);
	
			    	Opcao();

			    } 
		});// ListView.OnItemClickListener 
		 
		lv.setOnScrollListener(new EndlessScrollListener() 
		{                                           
		    @Override                                                                 
		    public boolean onLoadMore(int page, int totalItemsCount) 
		    {                    
		         // Triggered only when new data needs to be appended to the list                
		        Log.d("WSX","wsx setOnScrollListener");

		        Log.d("WSX","wsx busca mais");

            	Carregar();
	        
		        
		         // Returning true keeps the listener's loading flag set, so no further load starts
		         // until the list's item count grows past its previous total; a response that adds
		         // no rows therefore stops loading from scrolling.
		         return true;                            
		    }                                            
		});		 
		 
	}	
	
	 /**
	  * Multiplies the measured list height by the item count, then adds the dividers: a height of
	  * 800 with 10 items and 2-pixel dividers gives 8000 + 20 = 8020.
	  */
	 private int getListViewHeight(ListView list) {

	     ListAdapter adapter = list.getAdapter();
	     int listviewHeight = list.getMeasuredHeight();
	     int adaptercount = adapter.getCount();
	     int dividerHeight = list.getDividerHeight();
	     int heightperitem =  listviewHeight*adaptercount;
	     int dividerheightpeerall = adaptercount*dividerHeight;

	     return heightperitem+dividerheightpeerall;
	  }	
	
    /**
     * Called from doInBackground, so the download and parsing run off the UI thread, and it uses
     * the URL_WS that Carregar set just before starting the task.
     */
    public void run_busca_remoto() 
    {                  
    	JSONFile(URL_WS);		
    }
    
    private void JSONFile(String url) 
    {
	  
    try {
    	      
		// Records the offset that this request was built with before the rows below overwrite it.
		ultimooffset = offset;
		
        // The request runs inside the GetHttp constructor, and on any error page is left empty, so
        // the parse below throws and the catch at the end only logs it.
        GetHttp getter = new GetHttp(url);
        page = getter.page;
                        
        // Extrai a lista de compras do retorno
        JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
        JSONArray retorno = json.getJSONArray("retorno");
                
        // Pega o primeiro item e verifica
        ret_info = ((JSONObject) new JSONTokener(retorno.getString(0)).nextValue()).getString("ri");
        if(ret_info.equals("Success"))
        {
        	Log.d("WSX ret info",ret_info);
        	Log.d("WSX","lenght: " + retorno.length());
        	
    	   	for (int i = 0; i < retorno.length(); i++) 
    	   	{
	        	
	    		JSONObject j = (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();          		

	    		// Overwritten on each row, so the next Carregar continues from the last row's
	    		// offset; promolines is stored but not read elsewhere in this class.
	    		offset = j.getString("offset");
	    		promolines = j.getString("promolines");
	    		
       	  		dataAutonumArray.add(j.getString("autonum"));
       	  		dataDataArray.add(j.getString("data"));
       	  		dataNomeArray.add(j.getString("nome"));
       	  		dataAtividadeArray.add(j.getString("atividade"));
       	  		dataLojaidArray.add(j.getString("lojaid"));
       	  		dataValorArray.add(j.getString("valor"));
       	  		dataParcelasArray.add(j.getString("parcelas"));       	  		
       	  		dataAvaliarArray.add(j.getString("avaliar"));
       	  		
       	  		contador++;
       	  		
       	  		Log.d("WSX CONTADOR ",contador + "");       	  		
       	  		
       	  		String texto;

       	  		// For example, nome "Loja A", valor "50,00" and parcelas "2" give three lines: the
       	  		// name, the date, and "50,00 em 2 x".
       	  		texto = j.getString("nome") + "\n" +
       	  				j.getString("data") + "\n" +
       	  				j.getString("valor")+ " em " + j.getString("parcelas") + " x";
        	  		
       	  		// An "avaliar" value of "0" adds a rating prompt to the row, and Opcao applies the
       	  		// same test to offer the AVALIAR COMPRA button.
       	  		if(j.getString("avaliar").equals("0"))
       	  		{
       	  			texto = texto + "\n>>  AVALIAR COMPRA";
       	  		}    	  		
       	  		
       	  		// Collected here rather than in dataTxtArray because this code runs on the
       	  		// background thread; onPostExecute moves the rows across on the UI thread.
       	  		dataTxtNovos.add(texto);
       	  		
				 Log.d("WSX ",texto);

	    		
    		}       	       	
        }  
        else
        {
        	// A failure leaves offset unchanged, so the next request asks for the same page again.
        	scrollcontador++;
        	Log.d("WSX","wsx failure");
        	
        }
    } catch (Exception e) { Log.d("WSX erro json ",e.toString()); }
    }    
    
    /**
     * Performs a blocking HTTP GET inside its constructor, reading the body line by line into page
     * with the system line separator after each line. Every exception is caught and logged, which
     * leaves page as an empty string. Android rejects network calls on the main thread, so this
     * class must be built from a background thread such as doInBackground.
     */
    class GetHttp {
        
        public String page = "";
        
        public GetHttp(String urlStr) throws Exception { 
                BufferedReader rd = null;
            try {        
                // Cria o client HTTP
                HttpClient client = new DefaultHttpClient();
                
                // Identifica o seu User-Agent
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                
                // Cria o GET passando a codificação da página
                HttpGet request = new HttpGet();
                request.setHeader( "Content-Type", "text/plain; charset=utf-8" );
                                
                // Define a URL
                request.setURI(new URI(urlStr));
                
                // Executa o request
                HttpResponse response = client.execute(request);
                
                // Captura a resposta
                rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                
                // Declara uma variável do tipo StringBuffer
                StringBuffer strBuffer = new StringBuffer("");
                
                // Recupera line separator do sistema
                String lineSep = System.getProperty("line.separator");
                
                // Declara uma variável do tipo String
                String line = null;
                
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                
                // Faz um loop no stream de leitura e atribui os dados na variavel line
                while ((line = rd.readLine()) != null) {
                    
                    // Atribui o buffer a line + quebra de linha
                    strBuffer.append(line + lineSep);
                    
                    // Logs the whole buffer read so far on each line, not just the new line.
                    Log.d("GetHttp", strBuffer.toString());
                }
                
                // Fecha o leitor
                rd.close();
    
                Log.d("GetHttp", "Leitura de buffer finalizada");
                
                // Transforma o Buffer em String e atribui na var page
                page = strBuffer.toString();
                
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
            	// Closes the reader again in case an exception skipped the close above; closing an
            	// already closed BufferedReader has no effect.
            	if ( rd != null ) 
                    try {
                        rd.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
            }
        }    
    }
    
	@Override
	public void onBackPressed() 
	{						
		// Ends the activity directly, so any dialog or load still in progress is abandoned.
		finish();
	}	
	
    /**
     * Builds the detail text from the parallel lists at posicao. Unrated purchases (avaliar "0")
     * get a rating button, a VOLTAR button and a blank-labelled button that also just cancels;
     * every other purchase gets a single OK button.
     */
    public void Opcao()
    {
    	String msg = "";
    	
    	msg = "Autorização: " + dataAutonumArray.get(posicao);
    	msg = msg + "\nData Compra: " + dataDataArray.get(posicao);
    	msg = msg + "\nValor Compra: " + dataValorArray.get(posicao);
    	msg = msg + "\nParcelas: " + dataParcelasArray.get(posicao);
    	msg = msg + "\n";
    	msg = msg + "\nLojista: " + dataNomeArray.get(posicao) + "-cód." + dataLojaidArray.get(posicao);
    	msg = msg + "\n(" + dataAtividadeArray.get(posicao) + ")";
    	msg = msg + "\n";  

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ConvStyledDialog);

		builder.setTitle("DETALHES");			
		builder.setMessage(msg);

		if(dataAvaliarArray.get(posicao).equals("0"))
		{
			builder.setPositiveButton("             AVALIAR COMPRA", new DialogInterface.OnClickListener()
			{		
				public void onClick(DialogInterface dialog, int which)
				{	
					Avaliar();
				}	
			});
			builder.setNeutralButton("             VOLTAR", new DialogInterface.OnClickListener()
			{		
				public void onClick(DialogInterface dialog, int which)
				{	
					dialog.cancel();
				}	
			});        		
			builder.setNegativeButton("                 ", new DialogInterface.OnClickListener()
			{		
				public void onClick(DialogInterface dialog, int which)
				{	
					dialog.cancel();
				}	
			});
		}		
		else
		{
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
			{		
				public void onClick(DialogInterface dialog, int which)
				{	
					dialog.cancel();
				}	
			});
		}
		
		builder.show();		   		    	
    }

   /**
    * Opens the Avaliar screen with fixed code extras plus the user ids and the store and order of
    * the purchase at posicao; when the user comes back, onResume rebinds the list.
    */
   public void Avaliar()
    {
 		try
 		{
 			Intent it = new Intent(this, Avaliar.class);
 	 		it.setAction(Intent.ACTION_MAIN);
 	 		it.putExtra("market_cod", "2");
 	 		it.putExtra("gsosuser_id", userid);
 	 		it.putExtra("guia_cod", "56");
 	 		it.putExtra("ecomuser_id", codigo);
 	 		it.putExtra("loja_id", dataLojaidArray.get(posicao));	
 	 		it.putExtra("loja_tipo", "3");	
 	 		it.putExtra("pedido_id", dataAutonumArray.get(posicao));	  		
 	    	    		  			    
 	    	startActivity(it);
 		}
    	catch(Exception e) 	
    	{
    		// The exception text is appended to the message shown to the user.
    		MensagemAlerta("Erro", "Erro ao abrir." + selectedValue + e);
    	}        
    }    
    
    /**
     * Tapping OK calls Reiniciar, which clears the loaded rows and reloads from offset 0.
     */
    public void AvisoContinuar()
    {
    	AlertDialog.Builder alertaContinuar = new AlertDialog.Builder(this, R.style.ConvStyledDialog);
    	
    	alertaContinuar.setMessage("VENDA CANCELADA");
    	
    	alertaContinuar.setPositiveButton("OK", new DialogInterface.OnClickListener() 
    	{
    	          public void onClick(DialogInterface dialog, int which) 
    	          {
    	        	  Reiniciar();
    	          }
    	});   	     	
    	
    	alertaContinuar.show();    
    }       

	/**
	 * Shows only the message, with a single "ok" button that just closes the dialog.
	 */
	public void MensagemAlerta(String titulo, String mensagem)
	{

		AlertDialog.Builder alerta = new AlertDialog.Builder(ConsultaCompras.this, R.style.EcomStyledDialog);
		
		alerta.setMessage(mensagem);
		alerta.setNeutralButton("ok",null);		

    	alerta.show();			
	}
    
    /**
     * Shows the text in the msg field and finishes the activity when OK is tapped; onPostExecute
     * sets msg just before calling this.
     */
    public void AvisoVoltar()
    {
    	
		AlertDialog.Builder alerta = new AlertDialog.Builder(ConsultaCompras.this, R.style.EcomStyledDialog);
		
		alerta.setTitle("Aviso");
		alerta.setMessage(msg);
		
		alerta.setIcon(R.drawable.ecomalerta);
		alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
	          public void onClick(DialogInterface dialog, int which) 
	          {
	        	 
	 				finish();
	        	  
	          }
		});   	     

    	alerta.show();    	
    }
    
    /**
     * Both offsets go back to "0" and every list shown here is cleared before reloading, so the
     * next response is treated as the first page.
     */
    public void Reiniciar()
    {
    	offset = "0";
    	ultimooffset = "0";
    	
    	dataAutonumArray.clear();
    	dataDataArray.clear();
    	dataNomeArray.clear();
    	dataAtividadeArray.clear();
    	dataLojaidArray.clear();
    	dataValorArray.clear();
    	dataParcelasArray.clear();
    	
    	
    	dataAvaliarArray.clear();
    	
    	dataTxtArray.clear();
    	
    	Carregar();
    }    
    
    /**
     * Parameters are joined as-is: codigo "12", offset "0" and entidade "7" give urlasp +
     * "services/convenios/comandos/consulta_compras.asp?codigo=12&offset=0&entidade=7&promolines=10".
     */
    public void Carregar()
    {
		String parametros = "codigo=" + codigo;
		parametros = parametros + "&offset=" + offset;
		parametros = parametros + "&entidade=" + entidade_id;		
		parametros = parametros + "&promolines=" + linesbuscar;
			
 		URL_WS = urlasp + "services/convenios/comandos/consulta_compras.asp?" + parametros;
	  		
  		Log.d("WSX",URL_WS);    		
  		
        // Each call starts a new task, and the task reads URL_WS only when its background step
        // runs.
        new loadPageTask().execute();
        
    }
    
    /**
     * Shows the progress dialog, runs the download and parse in the background, then on the UI
     * thread hides the dialog, merges the new rows and updates the list or closes the screen.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void>
    {
    	

    	@Override
    	protected void onPreExecute()
    	{
    		super.onPreExecute();
    		pd.setMessage("Carregando Dados ...");
    		pd.show();
    	}

    	@Override
    	protected Void doInBackground(String... params)
    	{
            run_busca_remoto();    	
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result)
    	{
    		super.onPostExecute(result);
    		
    		if(pd != null)
    		{
    			pd.dismiss();
    		}
    		
    		// Runs on the UI thread, so the adapter's list is changed only here and never from the
    		// background thread.
    		dataTxtArray.addAll(dataTxtNovos);
    		dataTxtNovos.clear();
    		
            // Only a failure with offset still "0" means no page was ever loaded, so the activity
            // informs the user and then closes; a failure on a later page is ignored here.
            if(ret_info.equals("Failure") && offset.equals("0"))
            {
            	msg = "Não há lançamentos.";
            	
            	AvisoVoltar();            	
            }    	     
            
            if(ret_info.equals("Success"))
            {
            	// Listamontar is still "0" only if no MontaPagina call has run yet; otherwise the
            	// existing adapter is just notified.
            	if(Listamontar.equals("0"))
            	{
            		MontaPagina();
            	}
            	else
            	{
            		// The rows built on the background thread were moved into dataTxtArray above,
            		// on the UI thread, and the adapter learns of them here.
            		adapter.notifyDataSetChanged();
            	}
            }   		
    	}
    }    
    
    /**
     * Tracks the list's total item count to tell when the last load has finished, and calls
     * onLoadMore once the visible rows come within visibleThreshold of the end. With a threshold
     * of 5, first visible item 3, 5 visible items and a total of 10, 3 + 5 + 5 = 13 is at least
     * 10, so it asks for page currentPage + 1.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {               
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 5;        
        // The current page index of data you have loaded
        private int currentPage = 0;        
        // The total number of items in the dataset after the last load
        private int previousTotalItemCount = 0;        
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;        
        // Sets the starting page index
        private int startingPageIndex = 0;        
        public EndlessScrollListener() {            
        }        
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }      
        public EndlessScrollListener(int visibleThreshold, int startPage) {
            this.visibleThreshold = visibleThreshold;
            this.startingPageIndex = startPage;
            this.currentPage = startPage;            
        }        
        @Override        
        public void onScrollStateChanged(AbsListView view, int scrollState) { }                
        @Override                
        public void onScroll(AbsListView view, int firstVisibleItem,                
                int visibleItemCount, int totalItemCount) {     
        	
		        Log.d("WSX","wsx onScroll");
        	
            // If the total item count is lower than the previous one, assume the
            // list is invalidated and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount) {                
                // A drop in the count, such as when the lists are cleared, resets the page counter
                // and the stored total.
                this.currentPage = this.startingPageIndex;                
                this.previousTotalItemCount = totalItemCount;                
                if (totalItemCount == 0) { this.loading = true; }                
            }
            
            // If it's still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false; 
                previousTotalItemCount = totalItemCount;                
                currentPage++;                
            }            

            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
                // The boolean returned by onLoadMore becomes the new loading state; this
                // activity's implementation returns true.
                loading = onLoadMore(currentPage + 1, totalItemCount);  
                Log.d("WSX","wsx onLoadMore");
            }
        }
                
        // Defines the process for actually loading more data based on page
        public abstract boolean onLoadMore(int page, int totalItemsCount);                
    }    
    
}
