/*
 * Lists the user's past orders, fetched page by page from a web service, and offers actions on
 * each order. onCreate reads the service base address, the login id and the shop user id from
 * local SQLite databases and clears temp_varios, then Carregar builds the request URL and starts
 * loadPageTask. The task's worker step downloads and parses JSON into parallel lists that share
 * one row index. Its UI step merges the display lists and either builds the ListView (first page)
 * or notifies the adapter. Scrolling near the end calls Carregar again with the offset the server
 * returned, and tapping a row opens a dialog whose buttons act on the row stored in posicao.
 */
package br.com.miverio.app54on;

import android.app.Activity;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomMeusPedidos extends Activity {
	ListView listview;
	private ProgressDialog pd;
	private ArrayAdapter<String> myadapter;
	/**
	 * Parallel per-order lists: entry i of each list describes the same order, filled in JSONFile
	 * and read by the index posicao.
	 */
	ArrayList<String> dataAutonumArray = new ArrayList<String>();
	ArrayList<String> dataDataArray = new ArrayList<String>();
	ArrayList<String> dataNomeArray = new ArrayList<String>();
    ArrayList<String> dataAtividadeArray = new ArrayList<String>();
	ArrayList<String> dataLojaidArray = new ArrayList<String>();
    ArrayList<String> dataValorArray = new ArrayList<String>();
    ArrayList<String> dataCanceladoArray = new ArrayList<String>();
    ArrayList<String> dataAvaliarArray = new ArrayList<String>();
	ArrayList<String> dataTxtArray = new ArrayList<String>();
	/**
	 * Staging lists filled on the worker thread and emptied into the matching display lists in
	 * onPostExecute.
	 */
	ArrayList<String> dataNomeNovos = new ArrayList<String>();
	ArrayList<String> dataAvaliarNovos = new ArrayList<String>();
	ArrayList<String> dataTxtNovos = new ArrayList<String>();
	/**
	 * One cursor field reused by every query in this class; each method reassigns it before
	 * reading.
	 */
	Cursor cursor;
	String nomebancousuario="Usuario";
	SQLiteDatabase bancodadosusuario = null;
	String userid;
	String nomebanco="MiveRio";	
	SQLiteDatabase bancodados = null;
	/**
	 * Index of the last tapped row; dialog button handlers read it when pressed, so they act on
	 * the row tapped last.
	 */
	int posicao;
	String msgerrodebug,activity_origem="EcomMeusPedidos",msgadm,msgaviso;
	int contador=0;
	/**
	 * Listamontar is "0" until MontaPagina has built the list, then "1"; onPostExecute and
	 * onResume use it to choose between building and refreshing. linesbuscar is sent as
	 * promolines, the number of rows asked for per page.
	 */
	String cli,Listamontar="0",linesbuscar="10";
	String filtro="";
	String selectedValue="";
	String msg="";
	/**
	 * Status text "ri" from the last parsed response; it starts as "Failure", so onPostExecute
	 * shows nothing until a response sets another value.
	 */
	String ret_info="Failure";
	String conexdb="";
	private String URL_WS,page;
	/**
	 * offset is the start of the next page as reported by the server; ultimooffset keeps the
	 * offset that was used for the last request.
	 */
	String offset="0",ultimooffset="0",promolines="0";
	String ecomuser_id="";
	String classe="",start="";
	int scrollcontador=0;
	String permiteavaliar="";
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultacompras2);
		Log.d("WSX", "********************* EcomMeusPedidos (flow)");
		setTitle("Carregando...");
		msgerrodebug=getResources().getString(R.string.msgerrodebug);
		classe=getIntent().getStringExtra("classe");
		start=getIntent().getStringExtra("start");

		// Reads the service base address; a failure is only logged, and the activity goes on.
		try {
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} catch (Exception e) {
			Log.d("WSX","Erro ao buscar CONEXDB");
		} finally {		
			bancodados.close();
		}
		pd = new ProgressDialog(this,R.style.EcomStyledDialog);
		// With the debug string set to "On" the title shows the activity name instead of the
		// user-facing title.
		if (msgerrodebug.equals("On")){
			setTitle(activity_origem);	
		} else {
			setTitle("PEDIDOS");	
		}
		// Clears the shared review result so onResume does not apply a value left from an earlier
		// screen.
		try {
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			bancodados.execSQL("UPDATE temp_varios SET numero = 0,texto=''");
	    } finally {		
		   bancodados.close();
	    }	
		// The login table's free1 column is the id sent as userid to the service and to the review
		// screen.
		try {
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
			cursor = bancodadosusuario.rawQuery("select free1 from login", null);
			// An empty login table shows an error alert instead of positioning the cursor.
			if (cursor.getCount()==0){
				MensagemAlerta("Erro","Houve um erro ao consultar seu cadastro.");
			} else{
				cursor.moveToFirst();
			}
			userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
		} catch (Exception e) {		   
			MensagemAlerta("Erro","Houve um erro ao consultar seu cadastro.");
	    } finally {		
		   bancodadosusuario.close();
	    }
		// The shop user id is read once here and later passed to the review screen.
		try {
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("SELECT ecomuserid FROM ecomuser", null);
			cursor.moveToFirst();
			ecomuser_id = cursor.getString(cursor.getColumnIndexOrThrow("ecomuserid"));
		} catch (Exception e) {		   
			Log.d("WSX ecomuserid ",e.toString());
			MensagemAlerta("Erro","Houve um erro ao consultar seu cadastro.");
	    } finally {		
		   bancodados.close();
	    }
		Log.d("WSX ecomuserid ",ecomuser_id);
		// Loads the first page, with offset still "0".
		Carregar();		
	}
	
	public void onResume() {	
		super.onResume();
		Log.d("WSX >>>>>>>", "resumindo, gera novamente a lista");
		Log.d("WSX Listamontar", Listamontar);
		// temp_varios holds the list index and new evaluation status of the last evaluated order
		try { 
				bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
				cursor = bancodados.rawQuery("SELECT numero,texto FROM temp_varios",null);
				// numero is used as a row index into dataAvaliarArray and texto as the new review
				// status; after onCreate the table was just cleared, so texto is empty and nothing
				// changes.
				if (cursor.moveToFirst()){
					int pedido = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
					String avaliarstatus = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
					if (!avaliarstatus.equals("")){
						Log.d("WSX", " alterando status avaliar " + avaliarstatus +" do pedido "+ pedido);
						// Status "1" marks the order as reviewed, so Opcao stops offering the
						// review button for that row.
						if (avaliarstatus.equals("1")){
							dataAvaliarArray.set(pedido,"1");
						}							
						myadapter.notifyDataSetChanged();
					}
				}	
			} finally {		
			   bancodados.close();
		}	
		
		// Refreshes the list whenever it has already been built, so rows changed while another
		// screen was open are redrawn.
		if (!Listamontar.equals("0")){
			myadapter.notifyDataSetChanged();
		} 

    }	
	        
	/**
	 * Builds the list once; later pages only add to the lists and notify the adapter.
	 */
	public void MontaPagina(){	
		    Listamontar="1";
		    final ListView listview = (ListView) findViewById(R.id.listfeed);	 		    
		    // The adapter receives the same list objects onPostExecute grows, so addAll followed
		    // by notifyDataSetChanged shows new rows without a new adapter.
		    myadapter = new EcomAdapterEcomMeusPedidos(this,dataNomeArray,dataAvaliarArray,dataTxtArray);
		    listview.setAdapter(myadapter);
		    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	@Override
		    	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			    	posicao=position;
			    	// Rows with an empty order number ignore taps.
			    	if (!dataAutonumArray.get(posicao).equals("")){
						Opcao();
			    	}
		    	}
		    });
		   // Each load-more request fetches the next page from the current offset; returning true
		   // keeps the listener waiting until the item count grows.
		   listview.setOnScrollListener(new EndlessScrollListener() {
		    	@Override
		    	public boolean onLoadMore(int page, int totalItemsCount) {
		    		Log.d("WSX", "wsx setOnScrollListener");
		    		Log.d("WSX", "wsx busca mais");
		    		Carregar();
		    		return true;
		    	}
		    });
	}
	
	/**
	 * Multiplies the list's own measured height by the item count and adds one divider per item;
	 * for example 100 px, 4 items and 2 px dividers gives 400 + 8 = 408.
	 */
	private int getListViewHeight(ListView list) {		
	    ListAdapter adapter=list.getAdapter();
	    int totalHeight = list.getMeasuredHeight() * adapter.getCount() + (list.getDividerHeight() * (adapter.getCount()));
	    return totalHeight;
	}	
	
	 public void run_busca_remoto() {
    		JSONFile(URL_WS);		  
	 }
	 /**
	  * Expects a root object with array "retorno"; element 0 carries the status "ri", and the loop
	  * starts at 0, so that element is also read as an order row.
	  */
	 private void JSONFile(String url) {
		 String cancel;
	     try {
	    	    // Remembers the offset used for this request before the rows overwrite offset.
	    	    ultimooffset=offset;
	    	    page = new GetHttp(url).page;
				JSONObject jsonRootObject = (JSONObject) new JSONTokener(page).nextValue();
				JSONArray jsonArray = jsonRootObject.getJSONArray("retorno");
		    	ret_info = ((JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue()).getString("ri");
		    	if (ret_info.equals("Success")){
		    		Log.d("WSX ret info", ret_info);
		    		Log.d("WSX", "lenght: "+jsonArray.length());
					// This runs on the AsyncTask worker thread and only appends to the parallel
					// lists. The three lists the adapter reads (nome, avaliar, txt) get their rows
					// in the ...Novos lists, which onPostExecute moves in on the UI thread before
					// telling the adapter. All the lists must grow together, because rows are read
					// by one shared index, posicao.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonRootObject2 = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
						// offset and promolines are overwritten on every row, so the last row's
						// values are the ones used for the next request.
						offset=jsonRootObject2.getString("offset");
						promolines=jsonRootObject2.getString("promolines");
						dataAutonumArray.add(jsonRootObject2.getString("autonum"));
						dataDataArray.add(jsonRootObject2.getString("data"));
						dataNomeNovos.add(jsonRootObject2.getString("nome"));
						dataAtividadeArray.add(jsonRootObject2.getString("atividade"));
						dataLojaidArray.add(jsonRootObject2.getString("lojaid"));
						dataValorArray.add(jsonRootObject2.getString("valor"));
						dataCanceladoArray.add(jsonRootObject2.getString("c"));
						dataAvaliarNovos.add(jsonRootObject2.getString("avaliar"));
						contador++;
						// A cancelled order gets a red marker line in front of its text; the
						// "SANDBOX" and "demo" checks below append further marker lines.
						if (jsonRootObject2.getString("c").equals("1")){
							cancel="<font color=#990000>*** PEDIDO CANCELADO ***</font><br>";	
						} else {
							cancel="";
						}	
						if (jsonRootObject2.getString("moipconta").equals("SANDBOX")){
							cancel=cancel+"<font color=#990000>*** PAGTO SIMULADO ***</font><br>";
						}	
						if (jsonRootObject2.getString("demo").equals("1")){
							cancel=cancel+"<font color=#990000>*** COMPRA SIMULADA ***</font><br>";
						}	
						// The text is HTML markup, built from autonum, valor and data. It is
						// stored in dataTxtNovos, and moved into dataTxtArray for the adapter to render.
						String texto=cancel+"Pedido "+jsonRootObject2.getString("autonum")+"<br><font color=#000000>R$ " +jsonRootObject2.getString("valor")+"<br>"+ jsonRootObject2.getString("data")+"</font>";
  						dataTxtNovos.add(texto);
					}
		    	} else {
		    		// Any status other than "Success" adds no rows and only counts the miss.
		    		scrollcontador++;
		    		Log.d("WSX", "wsx failure");
		    	}
			}
	        catch (Exception e) { 
	       		Log.d("WSX erro json ", e.toString());
	        }
	 	}
	 
	    /**
	     * An empty history ("Vazio") closes the activity directly; otherwise the default back
	     * handling runs.
	     */
	    public void onBackPressed() {
	    	if (ret_info.equals("Vazio")){
	    		finish();
	    	} else {    	
	    		super.onBackPressed();
	    	}	
	    }	 
		
	    /**
	     * Builds the details text from the parallel lists at posicao, so every list must have an
	     * entry at that index.
	     */
	    public void Opcao(){
	    	String line="";
	    
	    	line= "Pedido número: "+dataAutonumArray.get(posicao) + "\n";
	    	line+= "Data Compra: "+dataDataArray.get(posicao) + "\n";
	    	line+= "Valor Compra: "+dataValorArray.get(posicao) + "\n";
	    	line+= "\n";	
	    	line+= "Vendedor: "+dataNomeArray.get(posicao) + "\n";
	    	line+= "("+dataAtividadeArray.get(posicao) + ")" +"\n";
	    	
	    	
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.ConvStyledDialog);
	    	alertDialogBuilder.setTitle("DETALHES");
	    	alertDialogBuilder.setMessage(line);      			
	    	// Status "0" means the order has not been reviewed yet, so the review button is
	    	// offered together with repeat and status.
	    	if (dataAvaliarArray.get(posicao).equals("0")){	    		
	    		Log.d("WSX dataavaliararray", dataAvaliarArray.get(posicao));
	    		alertDialogBuilder.setPositiveButton("             AVALIAR COMPRA",new DialogInterface.OnClickListener() { 
	    			public void onClick(DialogInterface dialog,int id) { 
	    				Avaliar();  
	    			} 
	    		});	   
	    		alertDialogBuilder.setNeutralButton("              ",new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();          			    	
					}	
				});	
	    		alertDialogBuilder.setNegativeButton("             REPETIR PEDIDO",new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,int id) { 
						Repetir();  
					} 
				});	
	    		// AlertDialog.Builder keeps a single neutral button, so this call replaces the
	    		// blank one set above and the dialog shows STATUS.
	    		alertDialogBuilder.setNeutralButton("             STATUS",new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,int id) { 
						EcomPedidoStatus();
					} 
				});	
	    	} else {	   
	    		// Reviewed orders get repeat, status and a plain OK that closes the dialog.
	    		alertDialogBuilder.setPositiveButton("             REPETIR PEDIDO",new DialogInterface.OnClickListener() { 
	    			public void onClick(DialogInterface dialog,int id) { 
	    				Repetir();  
	    			} 
	    		});	      			    	
	    		alertDialogBuilder.setNeutralButton("             STATUS",new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,int id) { 
						EcomPedidoStatus();
					} 
				});	    		
	    		alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();          			    	
					}	
				});	
	    	}		    	
	       				       	
	    	alertDialogBuilder.show();         			
	    }	
	    
		/**
		 * Opens the review screen for the row at posicao, passing the ids it needs and the row
		 * index as indexlista; onResume treats temp_varios.numero as such a row index.
		 */
		public void Avaliar() {
		    try {
		    	Intent it = new Intent(EcomMeusPedidos.this, Avaliar.class);
			    it.setAction("android.intent.action.MAIN");
			    it.putExtra("market_cod","1"); 
			    it.putExtra("gsosuser_id",userid);
			    it.putExtra("guia_cod","56"); 
			    it.putExtra("ecomuser_id",ecomuser_id); 
			    it.putExtra("loja_id",dataLojaidArray.get(posicao)); 
			    // classe "Standard" maps to store type "1" and any other value to "2"; a missing
			    // classe extra makes equals throw, which the catch below reports as an alert.
			    if (classe.equals("Standard")){
				    it.putExtra("loja_tipo","1"); 
			    } else {	    	
					it.putExtra("loja_tipo","2"); 
			    }
			    it.putExtra("pedido_id",dataAutonumArray.get(posicao)); 
			    it.putExtra("indexlista",posicao); 
				startActivity(it);	    	
			} catch (Exception e){ 
				MensagemAlerta("Erro","Erro ao abrir." + selectedValue + e) ;	
			}			
		}	    	 
	       
	    /**
	     * The OK button reloads the whole list from the first page through Reiniciar.
	     */
	    public void AvisoContinuar(){           	
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.ConvStyledDialog);
	    	alertDialogBuilder.setMessage("VENDA CANCELADA");      			
	    	alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() { 
	    		public void onClick(DialogInterface dialog,int id) { 
	    			Reiniciar();
	    		} 
	    	});	      			    	       					       	
	    	alertDialogBuilder.show();         			
	    }	
	    
	    /**
	     * Shows texto with a single ok button that only closes the dialog; titulo is not
	     * displayed.
	     */
	    public void MensagemAlerta(String titulo, String texto) {
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
	    	alertDialogBuilder.setMessage(texto);      			
	    	alertDialogBuilder.setNeutralButton("ok",null);
	    	alertDialogBuilder.show();         			
	    }		
	    
	    /**
	     * Shows the text in msg; its OK button closes the activity.
	     */
	    public void AvisoVoltar(){           	
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
	    	alertDialogBuilder.setTitle("Aviso");
	    	alertDialogBuilder.setMessage(msg); 
	    	alertDialogBuilder.setIcon(R.drawable.ecomalerta);		
			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog,int id) {
					finish();
				} 
			});		   
			alertDialogBuilder.show();         			
	    }
	    
	    public class loadPageTask extends AsyncTask<String, Void, Void>
	    {	    
	    	/**
	    	 * Runs on the UI thread before the download starts, so the progress dialog is visible
	    	 * while the worker runs.
	    	 */
	    	protected void onPreExecute()
	    	{
	    	    super.onPreExecute();
	    	    pd.setMessage("Carregando Dados ...");
	    	    pd.show();
	    	} 	
	    	/**
	    	 * Runs on a worker thread; the urls argument is not read, and the address comes from
	    	 * URL_WS as set by Carregar.
	    	 */
	    	protected Void doInBackground(String... urls)
	    	{
	    		run_busca_remoto();		        
	    		return null;
	    	}
	    	
	    	protected void onPostExecute(Void unused) 
	    	{ 
	    		super.onPostExecute(unused);
	    	    if (pd != null)
	    	    {
	   	    		pd.dismiss();
	    	    }
	    	    // The display lists are changed only here, on the UI thread, and the staging lists
	    	    // are cleared so the next page starts empty.
	    	    dataNomeArray.addAll(dataNomeNovos);
	    	    dataAvaliarArray.addAll(dataAvaliarNovos);
	    	    dataTxtArray.addAll(dataTxtNovos);
	    	    dataNomeNovos.clear();
	    	    dataAvaliarNovos.clear();
	    	    dataTxtNovos.clear();
	    	    // On "Failure" the progress dialog closes but the list is neither built nor
	    	    // refreshed.
	    	    if (!ret_info.equals("Failure")){
	    	    	// An empty history (no row listed yet) shows a notice, and that notice's OK
	    	    	// button closes the activity.
	    	    	if (ret_info.equals("Vazio") && dataTxtArray.isEmpty()){
	    	    		msg = "Você ainda não tem pedidos.";
	    	    		AvisoVoltar();
	    	    	} else {
	    		    	// The first successful page builds the ListView, and every later page only
	    		    	// refreshes it.
	    		    	if (Listamontar.equals("0")){
	    		    		Log.d("WSX >>>>> ","MONTAR");
	    		    		MontaPagina();
	    		    	} else {
	    		    		Log.d("WSX >>>>> ","NOTIFY");
	    		    		myadapter.notifyDataSetChanged();				    		
	    		    	}	
	    	    	}
	    	    }    	    
	    	}
	    }  
	    
	    /**
	     * Resets both offsets to "0" and empties the display lists before reloading from the first
	     * page.
	     */
	    public void Reiniciar(){	    	
	    	offset="0";
	    	ultimooffset="0";
	    	dataAutonumArray.clear();
	    	dataDataArray.clear();
	    	dataNomeArray.clear();
	   	    dataAtividadeArray.clear();
	   	    dataValorArray.clear();
	   	    dataCanceladoArray.clear();
	   	    dataAvaliarArray.clear();
	   	    dataTxtArray.clear();
	    	Carregar();	
	    }
	    
	    /**
	     * Example: userid U, offset 0, classe Standard gives conexdb +
	     * "services/ecom/v2/ecommeuspedidosflow.php?userid=U&offset=0&classe=Standard&promolines=10".
	     */
	    public void Carregar(){
			String params="";
		
			params="userid="+userid;
			params+="&offset="+offset;
			params+="&classe="+classe;
			params+="&promolines="+linesbuscar;		
			URL_WS = conexdb +"services/ecom/v2/ecommeuspedidosflow.php?"+params;
			Log.d("WSX", URL_WS);
			// Each call starts a new task; the task reads URL_WS when it runs, so the URL is set
			// first.
			new loadPageTask().execute();
	    }
	    
	    /**
	     * Reads the local cart table; both branches go on to the confirmation dialog, and a
	     * non-empty cart also logs its first row.
	     */
	    public void Repetir(){
			try {
				bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
				cursor = bancodados.rawQuery("SELECT * from pedido",null);
				if (cursor.getCount()==0){
					Confirmar_Repetir();
				} else {														
					cursor.moveToFirst();
					Log.e("cesta:", "lojaid: "+ cursor.getString(cursor.getColumnIndexOrThrow("lojaid")));
					Log.e("cesta:", "nome: "+ cursor.getString(cursor.getColumnIndexOrThrow("nome")));					
					Log.e("cesta:", "item: "+ cursor.getString(cursor.getColumnIndexOrThrow("item")));		
					Confirmar_Repetir();
				}
			} catch (Exception e) { 
				MensagemAlerta("Erro","Impossível abrir pedido"+e);			
			} finally {		   
				cursor.close();
				bancodados.close();
			}	
	   }
	   
	   /**
	    * Asks for confirmation before repeating the order at posicao; SIM goes on to
	    * EcomPedidoRepetir.
	    */
	   public void Confirmar_Repetir(){ 
			android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);
			alertDialogBuilder.setTitle("Aviso");
			alertDialogBuilder.setMessage("Repetir o pedido "+dataAutonumArray.get(posicao) +" ? \n(Em seguida você será redirecionado à loja para confirmar o pedido e forma de pagamento.)"); 
			alertDialogBuilder.setIcon(R.drawable.ecomalerta);		
			alertDialogBuilder.setPositiveButton("SIM",new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog,int id) { 
					EcomPedidoRepetir();
				}
			});   
			alertDialogBuilder.setNegativeButton("NÃO",new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}		
			});		
			alertDialogBuilder.show();          
	   }
	   
	   /**
	    * Empties the local cart tables pedido and pedido_item before opening the repeat screen
	    * with the order number.
	    */
	   public void EcomPedidoRepetir() { 
			bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE, null);
			bancodados.execSQL("DELETE FROM pedido");
			bancodados.execSQL("DELETE FROM pedido_item");
			bancodados.close();
			Intent it = new Intent(EcomMeusPedidos.this, EcomPedidoRepetir.class); 
			it.setAction("android.intent.action.MAIN"); 
			it.putExtra("pedidoid",dataAutonumArray.get(posicao)); 
			startActivity(it);
	   }
	   
	   /**
	    * Opens the order status screen, passing this activity's name as origem.
	    */
	   public void EcomPedidoStatus() { 
			Intent it = new Intent(EcomMeusPedidos.this, EcomBuyBoxPedidoConfirmado.class); 
			it.setAction("android.intent.action.MAIN"); 
			it.putExtra("pedidoid",dataAutonumArray.get(posicao)); 
			it.putExtra("origem",activity_origem); 
			startActivity(it);
	    }	
	    
	    // Calls onLoadMore when the list is scrolled near its end
	    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	    	/**
	    	 * visibleThreshold is how many rows before the end a load starts; loading starts true,
	    	 * so the first scroll with items only records the count.
	    	 */
	    	private int visibleThreshold = 5;
	    	private int currentPage = 0;
	    	private int previousTotalItemCount = 0;
	    	private boolean loading = true;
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
		    /**
		     * Example with the default threshold 5: with 10 items, first visible 2 and 5 visible,
		     * 2 + 5 + 5 = 12 >= 10, so onLoadMore runs.
		     */
		    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		        // A shrinking item count means the list was reset, so the page counter and the
		        // stored count start over.
		        if (totalItemCount < previousTotalItemCount) {
		            this.currentPage = this.startingPageIndex;
		            this.previousTotalItemCount = totalItemCount;
		            if (totalItemCount == 0) { this.loading = true; }
		        }
		        // A larger count than last seen means the requested page arrived, so the next load
		        // is allowed.
		        if (loading && (totalItemCount > previousTotalItemCount)) {
		            loading = false;
		            previousTotalItemCount = totalItemCount;
		            currentPage++;
		        }
		        if (!loading && ((firstVisibleItem+visibleItemCount+visibleThreshold) >= totalItemCount)) 
		        {		        	
		            // The return value becomes the loading flag; true blocks further calls until
		            // the item count grows.
		            loading = onLoadMore(currentPage + 1, totalItemCount);		            
		            Log.d("WSX", "wsx onLoadMore");
		        }
		    }
	    	public abstract boolean onLoadMore(int page, int totalItemsCount);
	    	public void onScrollStateChanged(AbsListView view, int scrollState) { }
	    }	    
	    
	    /**
	     * Downloads the body of a GET request as text in the constructor and stores it in page.
	     */
	    class GetHttp {
	    	public String page = "";
	    	/**
	    	 * Any error is caught and logged inside the constructor, so page keeps its initial
	    	 * value and nothing reaches the caller.
	    	 */
	    	public GetHttp(String url) throws Exception {
		    	BufferedReader buffRead = null;
				try {
					HttpClient httpclient = new DefaultHttpClient(); 
					httpclient.getParams().setParameter("http.useragent", "android"); 
					HttpGet httpget = new HttpGet();
					httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
					httpget.setURI(new URI(url));
					HttpResponse response = httpclient.execute(httpget);
					buffRead = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer buffer = new StringBuffer("");
					String line;
					String NL = System.getProperty("line.separator");
					Log.d("GetHttp", "Iniciando leitura de buffer.");
					// Adds the platform line separator after each line, since readLine strips line
					// endings.
					while ((line = buffRead.readLine()) != null) {
					buffer.append(line + NL);
					Log.d("GetHttp", buffer.toString());
					}
					
					buffRead.close();
					Log.d("GetHttp", "Leitura de buffer finalizada");
					page = buffer.toString();
					} catch (Exception e) {
					Log.e("GetHttp", e.toString());
					} finally {
					// Closes the reader again in finally so it is also closed when reading fails.
					if (buffRead != null) {
						try {
						buffRead.close();
						} catch (IOException e) {
						Log.e("GetHttp", e.toString());
						}
					}
				}
	    	}
	    }	    	    	    
  }
