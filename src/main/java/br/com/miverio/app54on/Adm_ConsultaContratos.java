/*
 * Shows an administrator a paged list of contracts for a billing period, fetched as JSON from a
 * remote service. onCreate reads the service base address from the local config table and the
 * user's identifiers from a second database, then calls Carregar. Carregar builds the request URL
 * from shared fields (offset, period dates, move) and starts loadPageTask, which downloads in the
 * background through GetHttp; on the main thread, JSONFile parses the reply into nine parallel
 * lists that the adapter from MontaPagina displays. Scrolling near the end loads more through
 * EndlessScrollListener, and the next/previous buttons set move and call Reiniciar, which clears
 * everything and reloads.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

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

public class Adm_ConsultaContratos  extends Activity {
	ListView listview;
	int posicao;
	String cli;
	/**
	 * Parallel lists: entry i of each describes row i of the list view, so every append path adds
	 * to all nine together. dataTxtArray holds the shown text. Header, footer and empty rows get
	 * "" in the other lists, which the click handler uses to ignore them.
	 */
	ArrayList<String> dataAutonumArray = new ArrayList<String>();
	ArrayList<String> dataDataArray = new ArrayList<String>();
	ArrayList<String> dataRepresArray = new ArrayList<String>();
	ArrayList<String> dataAnuncianteArray = new ArrayList<String>();
	ArrayList<String> dataAutArray = new ArrayList<String>();
	ArrayList<String> dataValorArray = new ArrayList<String>();
	ArrayList<String> dataCodCliArray  = new ArrayList<String>();
	ArrayList<String> dataAnexoArray  = new ArrayList<String>();
	ArrayList<String> dataTxtArray = new ArrayList<String>();


	private ProgressDialog pd;
	private ArrayAdapter<String> adapter;
 	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodadosusuario = null;
	String msgerrodebug= "";
	int contador = 0;
	/**
	 * Stays "0" until MontaPagina has created the adapter; onPostExecute uses it to choose between
	 * building the page and just notifying the adapter.
	 */
	String Listamontar = "0";
	String filtro= "";
	String selectedValue ="";
	String msg="";
	String gsosuserid ="";
	String codigo= "";
	String lojaid= "";
	String entidade_id= "";
	String msgaviso = "";
	String ret_info="";
	String msgadm= "";
	String msg_erro="";
	/**
	 * Set to "SIM" by JSONFile when the reply cannot be parsed, and checked in onPostExecute to
	 * show an alert.
	 */
	String erroconexao = "NAO";
	String conexdb="";
	private String URL_WS;
	/**
	 * Cursor sent to the service. "0" marks the first request of a period; JSONFile replaces it
	 * with the "of" field of each item received, so the next request carries the value from the
	 * last row.
	 */
	String offset ="0";
	String ultimooffset ="0";
	String valor_total = "";
	/**
	 * Period bounds taken from the last reply's "di"/"df" and sent back as inicio and fim on every
	 * request. Both are empty on the very first load.
	 */
	String data_inicio = "";
	String data_fim = "";
	String inicio_br = "";
	String fim_br = "";
	/**
	 * Sent as the move parameter: "1" is set by the next button and initially, "0" by the previous
	 * button, and "3" by Carregar whenever offset is not "0".
	 */
	String move ="1";
	String fatura_periodo_br ="";
	String total_contratos = "";
	String taxa_adm = "";
	String valor_total_pagar = "";
	private String page; 
	int scrollcontador = 0;
	String produto ="";
	String nomeadmin ="";

	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	Cursor cursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.adm_consultacontratos);
		setTitle("Carregando...");

		
		// A value of "On" in this string resource switches the title to the debug form.
		msgerrodebug= getResources().getString(R.string.msgerrodebug);
		pd = new ProgressDialog(Adm_ConsultaContratos.this, R.style.EcomStyledDialog);

		Log.d("WSX ACTITIVY","********************* Adm_ConsultaContratos");

		try {

			// Only the base address conexdb is read here; a failure is just logged, leaving
			// conexdb empty.
			bancodados = openOrCreateDatabase(nomebanco,
					Context.MODE_PRIVATE, null);

			cursor = bancodados
					.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor
					.getColumnIndexOrThrow("conexdb"));
			
		} catch (Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");

		} finally {
			bancodados.close();
		}

		if (msgerrodebug.equals("On")){
			this.setTitle("AdmConsultaContratos");
		}


		try {
			
			bancodadosusuario = openOrCreateDatabase(nomebancousuario,Context.MODE_PRIVATE, null);
		
			// The editora value becomes cli, the first parameter of every request.
			cursor = bancodadosusuario.rawQuery("select editora from config",null);
		
			cursor.moveToFirst();
			cli= cursor.getString(cursor.getColumnIndexOrThrow("editora"));
			Log.d("WSX cli no Usuario",cli);

			cursor = bancodadosusuario.rawQuery("select free5,codigo,free1,entidade_id from login",null);
			if (cursor.getCount()==0){
				MensagemAlerta("Erro","Houve um problema ao consultar o banco de dados. Se o problema persistir, recomendo fazer o logoff e login novamente ou ainda reinstalar o app.");
			}else{
			cursor.moveToFirst();}
			// free5 is shown in the title as the admin name, and free1 is sent as gsosuserid.
			nomeadmin= cursor.getString(cursor.getColumnIndexOrThrow("free5"));
			gsosuserid= cursor.getString(cursor.getColumnIndexOrThrow("free1"));
			codigo= cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
			bancodadosusuario.close();
		} catch (Exception e) {
			MensagemAlerta("Erro","Houve um problema ao consultar o banco de dados. Se o problema persistir, recomendo fazer o logoff e login novamente ou ainda reinstalar o app.");
		} finally {
			bancodadosusuario.close();
		}

		Intent intent = getIntent();
		lojaid =  intent.getStringExtra("lojaid");
		Log.d("WSX","lojaid "+ lojaid);


		if (msgerrodebug.equals("On")){
			this.setTitle("Adm_ConsultaContratos "+nomeadmin);			
			}else
			this.setTitle("ADM: "+nomeadmin);

		FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.busca);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { BuscaCliente();

			}
		});
		
// First load runs with offset "0", move "1" and empty period dates.
Carregar();
		
	}



	public void BuscaCliente(){

		try {
			Intent it = new Intent(Adm_ConsultaContratos.this, AdmBusca.class);
			it.setAction(Intent.ACTION_MAIN);
			startActivity(it);
		} catch (Exception e) {
		}
	}

	public void MontaPagina(){
	
		Listamontar = "1";
		
		// The adapter wraps dataTxtArray itself, so rows appended later by JSONFile appear after
		// notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(Adm_ConsultaContratos.this,
				R.layout.simplerow, R.id.rowTextView, dataTxtArray);
		
		
		final ListView listview = (ListView) findViewById(R.id.listfeed);
		listview.setAdapter(adapter);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent,final View view, int position, long id) {

	        posicao=position;
	          // Summary, end-of-list and empty rows have an empty id, so tapping them does
	          // nothing.
	          if (!dataAutonumArray.get(position).equals("")){
	        	  Adm_Contrato_Menu();
	        	  }

	      }
	    });
	    
		FloatingActionButton fatura_proxima = (FloatingActionButton)findViewById(R.id.bt_faturaproxima);
		fatura_proxima.setOnClickListener(new View.OnClickListener() {			 
			@Override
			public void onClick(View v) {
				move="1";
				Reiniciar();
			}
		});	
		
		FloatingActionButton fatura_anterior = (FloatingActionButton)findViewById(R.id.bt_faturaanterior);
		fatura_anterior.setOnClickListener(new View.OnClickListener() {			 
			@Override
			public void onClick(View v) {
				move="0";
				Reiniciar();
			}
		});	
		
		// Calling MontaPagina again (via Reiniciar) attaches a fresh listener with reset paging
		// state. Returning true sets the listener's loading flag, so no further call happens until
		// the list grows; after a VAZIO or FIM reply it never grows from scrolling, which stops
		// the loading.
		listview.setOnScrollListener(new EndlessScrollListener() {
			@Override
		    public boolean onLoadMore(int page, int totalItemsCount) {
				Log.d("WSX", "wsx setOnScrollListener");

				// Triggered only when new data needs to be appended to the list
				
				if (ret_info.equals("VAZIO") || ret_info.equals("FIM")){
					Log.d("WSX", "ret_info VAZIO OU FIM, nao busca mais");
					}else{
					Log.d("WSX", "wsx busca mais");
			        Carregar();
					}
				
				return true;
			}
			
		});
	}


	/**
	 * Multiplies the list's measured height by the item count and adds one divider per item. For
	 * example, 100 px, 10 items and 2 px dividers give 1020.
	 */
	private int getListViewHeight(ListView listview){
		ListAdapter adapter = listview.getAdapter();
		int totalHeight = listview.getMeasuredHeight() * adapter.getCount();
		totalHeight+= listview.getDividerHeight() * adapter.getCount();
		return totalHeight;
	}


	/**
	 * onPreExecute shows the progress dialog, doInBackground only downloads into page, and
	 * onPostExecute parses and updates the list on the main thread.
	 */
	public class loadPageTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Carregando Dados ...");
			pd.show();
		}

		protected Void doInBackground(String... args) {

			try {
				// GetHttp catches its own errors and leaves page "" on failure; an empty page then
				// fails to parse in JSONFile, which sets erroconexao.
				page = new GetHttp(URL_WS).page;
			} catch (Exception e) {
				page = "";
			}
			
			return null;
			}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			run_busca_remoto();

			if (pd != null) {pd.dismiss();}

	
			// These status checks are case-sensitive; a "Vazio" or "Failure" reply leaves the list
			// untouched, and any other status refreshes it.
			if (erroconexao.equals("SIM")) {
				MensagemAlerta("Aviso", "Houve um erro ao consultar o banco de dados.");
				} else

				if (ret_info.equals("Vazio")||ret_info.equals("Failure")) {

	       	} else {
				
				// Only the first successful reply builds the page here; Reiniciar builds it itself
				// before loading.
				if (Listamontar.equals("0")){
					MontaPagina();
				}else{
					adapter.notifyDataSetChanged();
				}

				}

			}
		}



	 public void run_busca_remoto(){

		 JSONFile(URL_WS);
	 }
	 
	private void JSONFile(String url) {
		

		try {

			erroconexao = "NAO";
			
			// Records the offset this reply answered before the loop below advances offset.
			ultimooffset=offset;
			
			// A first-page reply restarts the row numbering so the first contract is shown as 1.
			if (offset.equals("0")){
				contador=0;
				}

			// page was already read by loadPageTask in the background; this parse runs on the main thread.

			
			JSONArray pjsonArray = ((JSONObject) new JSONTokener(
					page).nextValue()).getJSONArray("retorno");

			// Element 0 of "retorno" supplies the status and totals read here, and the loop below
			// also reads it as the first contract row, so it must carry both sets of keys.
			JSONObject json_data = (JSONObject) new JSONTokener(
					pjsonArray.getString(0)).nextValue();

			ret_info = json_data.getString("ri");

			valor_total = json_data.getString("vt");
			taxa_adm = json_data.getString("ta");
			valor_total_pagar = json_data.getString("vtp");
			 
			 
		  // An empty "di" keeps the previous period fields, so a reply without dates does not wipe
		  // the header values.
		  if (!json_data.getString("di").equals("")){
			 
			 data_inicio = json_data.getString("di");
			 data_fim = json_data.getString("df");
			 fatura_periodo_br = json_data.getString("dibr")+" até "+json_data.getString("dfbr");
			 total_contratos = json_data.getString("tp");
			 inicio_br = json_data.getString("dibr");
			 fim_br = json_data.getString("dfbr");
			 }
			 Log.d("WSX Período inicio/fim ", data_inicio+"/"+data_fim);

			if (ret_info.equals("SUCCESS")) {

				Log.d("WSX ret info", ret_info);
				Log.d("WSX", "lenght: " + pjsonArray.length());
				String msg ="";
				
				// On the first page a summary row with the period and totals is placed above the
				// contracts.
				if (offset.equals("0")){

				dataAutonumArray.add("");
				dataCodCliArray.add("");
				dataAnexoArray.add("");
				dataDataArray.add("");
				dataRepresArray.add(""); 
				dataAnuncianteArray.add("");
				dataAutArray.add("");
				dataValorArray.add("");		

				msg = "Período de "+fatura_periodo_br+"\n"
				+"\n             Valor Total: "+valor_total+" ("+total_contratos+" Ctos)"
				+"\n             Taxa Adm: "+taxa_adm
				+"\n             A Pagar: "+valor_total_pagar;
				
				dataTxtArray.add(msg);
				}
				

				for (int i = 0; i < pjsonArray.length(); i++) {

					JSONObject json_item = (JSONObject) new JSONTokener(
							pjsonArray.getString(i)).nextValue();

					dataAutonumArray.add(json_item.getString("id"));
					dataCodCliArray.add(json_item.getString("codcli"));
					dataAnexoArray.add(json_item.getString("anx"));
					dataDataArray.add(json_item.getString("dt"));
					dataValorArray.add(json_item.getString("vr"));
					dataRepresArray.add(json_item.getString("eu"));
					dataAnuncianteArray.add(json_item.getString("an"));
					dataAutArray.add(json_item.getString("aut"));
					
					contador=contador+1;
					// After the loop, offset holds the "of" value of the last item, which the next
					// Carregar sends.
					offset = json_item.getString("of");
					Log.d("WSX CONTADOR ", String.valueOf(contador));
			
					
					// For contador 3 and id "120", the row text starts "3 Cto. no.: 120", followed
					// by the date, the "eu" field, the value, the "an" and "aut" fields, plus
					// "(ANEXO)" when "anx" is "1".
					msg = String.valueOf(contador)+" Cto. no.: "+json_item.getString("id") 
							+"\n"+json_item.getString("dt")
							+" | "+json_item.getString("eu")
							+"\nR$ "+json_item.getString("vr")
							+"\n"+json_item.getString("an")
							+"\n"+json_item.getString("aut");
					if (json_item.getString("anx").equals("1")){
						msg = msg+"\n(ANEXO)";
					}
					
					dataTxtArray.add(msg);

					Log.d("WSX ", msg);											
				}

			} else {
				
				scrollcontador=scrollcontador+1;
				Log.d("WSX", ret_info);
				// FIM appends a final row saying there are no more records, and the scroll
				// listener then stops asking for more.
				if (ret_info.equals("FIM")) {
					dataAutonumArray.add("");
					dataCodCliArray.add("");
					dataAnexoArray.add("");
					dataDataArray.add("");
					dataRepresArray.add(""); 
					dataAnuncianteArray.add("");
					dataAutArray.add("");
					dataValorArray.add("");		
					dataTxtArray.add("NÃO HÁ MAIS REGISTROS");	
					
					}
				// VAZIO on the first page shows the period with a no-contracts message; on later
				// pages only a blank row is appended.
				if (ret_info.equals("VAZIO")&&offset.equals("0")) {
					String msg = "Período de "+inicio_br+" até "+fim_br+"\nNÃO HÁ CONTRATOS NESTE PERÍODO";
					dataAutonumArray.add("");
					dataCodCliArray.add("");
					dataAnexoArray.add("");
					dataDataArray.add("");
					dataRepresArray.add(""); 
					dataAnuncianteArray.add("");
					dataAutArray.add("");		
					dataValorArray.add("");	
					dataTxtArray.add(msg);	
					}
				if (ret_info.equals("VAZIO")&&!offset.equals("0")) {
					dataAutonumArray.add("");
					dataCodCliArray.add("");
					dataAnexoArray.add("");
					dataDataArray.add("");
					dataRepresArray.add(""); 
					dataAnuncianteArray.add("");
					dataAutArray.add("");
					dataValorArray.add("");	
					dataTxtArray.add("");	
					
					}
			}

		} catch (Exception e) {

			// Any malformed JSON or missing key ends up here, leaving whatever rows were already
			// appended in the lists.
			Log.d("WSX erro json ", e.toString());
			erroconexao = "SIM";
		}
		

	}



	@Override
	public void onBackPressed() {
		finish();

	}

	/**
	 * The neutral button has no listener, so it only dismisses the dialog.
	 */
	public void MensagemAlerta(String titulo ,String mensagem){
		AlertDialog.Builder  builder = new  AlertDialog.Builder(this, R.style.EcomStyledDialog);
		builder.setTitle(titulo);
		builder.setMessage(mensagem);
		builder.setNeutralButton("ok",null);
		 builder.show();
	}
	
	
	/**
	 * The constructor performs a blocking HTTP GET, so it must run off the main thread, as
	 * loadPageTask does. Errors are logged and leave page as "".
	 */
	class GetHttp {
		public String page = "";

		public GetHttp(String url) throws Exception {
			BufferedReader in = null;
			try {
				HttpClient client = new DefaultHttpClient();

				client.getParams().setParameter("http.useragent", "android");
				HttpGet request = new HttpGet();

				request.setHeader("Content-Type",
						"text/plain; charset=utf-8");

				request.setURI(new URI(url));
				
				HttpResponse response = client.execute(request);
				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// Each line, including the last, is followed by the platform line separator; the
				// JSON parser ignores this trailing whitespace.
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
				Log.e("GetHttp", e.toString());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e("GetHttp", e.toString());
						;
					}
				}
			}

		}
	}

	public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {		
	
		private int visibleThreshold = 5;
	    private int currentPage = 0;
	    private int previousTotalItemCount = 0;
	    /**
	     * loading starts true so the first growth of the list, from the initial load, is taken as
	     * a finished load instead of triggering another one.
	     */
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

	    
	    @Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    	
	    	Log.d("WSX", "wsx onScroll");
	    	
	    	// A shrinking list, such as after Reiniciar clears the lists, resets the page counter
	    	// and baseline count; at zero items it also marks loading so the next growth is
	    	// treated as a completed load.
	    	if (totalItemCount < previousTotalItemCount) {
	    		Log.d("WSX", "wsx onScroll1");
	            this.currentPage = this.startingPageIndex;
	            this.previousTotalItemCount = totalItemCount; 
	            if (totalItemCount == 0) { 
	    	    	Log.d("WSX", "wsx onScroll2");
	            	this.loading = true; 
	            	}
	        }
	    	
	    	Log.d("WSX0", "totalItemCount "+totalItemCount);
	    	Log.d("WSX0", "previousTotalItemCount "+previousTotalItemCount);
	    	
	        // If it's still loading, we check to see if the dataset count has
	        // changed, if so we conclude it has finished loading and update the current page
	        // number and total item count.
	        if (loading && (totalItemCount > previousTotalItemCount)) {
	        	Log.d("WSX", "wsx onScroll3");
	        	Log.d("WSX", "totalItemCount "+totalItemCount);
		    	Log.d("WSX", "previousTotalItemCount "+previousTotalItemCount);


	            loading = false;
	            previousTotalItemCount = totalItemCount;
	            currentPage++;
	        }
	    	        

	        // If it isn't currently loading, we check to see if we have breached
	        // the visibleThreshold and need to reload more data.
	        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
	        // threshold should reflect how many total columns there are too
	        if (!loading && (firstVisibleItem + visibleItemCount+visibleThreshold >= totalItemCount)) {
	        	// For example, first visible 10, visible 6, threshold 5 and total 20 give 21 >=
	        	// 20, so more data is requested with page currentPage + 1.
	        	Log.d("WSX", "wsx onScroll4");
	            loading = onLoadMore(currentPage + 1, totalItemCount);
	        	Log.d("WSX", "wsx onLoadMore");

	        }
		}

			
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.d("WSX","Don't take any action on changed");
		}
		
		public abstract boolean onLoadMore(int page, int totalItemsCount);
	}

	/**
	 * Offset goes back to "0" before the lists are cleared, so the next reply is treated as a
	 * first page and move keeps the value set by the button. MontaPagina builds a new adapter over
	 * the emptied list before Carregar starts the request.
	 */
	public void Reiniciar(){


		 
		offset ="0";
		ultimooffset ="0";
		
		dataAutonumArray.clear();
		dataCodCliArray.clear();		
		dataAnexoArray.clear();
		dataDataArray.clear();
		dataRepresArray.clear(); 
		dataAnuncianteArray.clear(); 
		dataAutArray.clear(); 
		dataValorArray.clear(); 				
		dataTxtArray.clear();

		MontaPagina();
		Carregar();
		}

	/**
	 * With offset "25" the request becomes conexdb +
	 * "services/adm/ret_consulta_contratos_v4.php?cli=..&gsosuserid=..&offset=25&entidade=..&inicio=..&fim=..&move=3".
	 * Values are appended as they are.
	 */
	public void Carregar(){
		
		if(!offset.equals("0")){
			move="3";
		}
		String end = "cli="+cli;
		end=end+"&gsosuserid="+gsosuserid;
		end=end+"&offset="+offset;
		end=end+"&entidade="+entidade_id;
		end=end+"&inicio="+data_inicio;
		end=end+"&fim="+data_fim;	
		end=end+"&move="+move;	
		URL_WS=conexdb+"services/adm/ret_consulta_contratos_v4.php?"+end;
		Log.d("WSX",URL_WS);

		new loadPageTask().execute();
	}

	/**
	 * Uses posicao, set by the row click handler, to pass the contract id as "cto"; any exception
	 * while starting the activity is silently ignored.
	 */
	public void Adm_Contrato_Menu(){ 
		Log.d("WSX","cto" + dataAutonumArray.get(posicao));
		Log.d("WSX","login_codigo" + dataCodCliArray.get(posicao));
	
		try {
		Intent it = new Intent(Adm_ConsultaContratos.this, Adm_Contrato_Menu.class);
		it.setAction(Intent.ACTION_MAIN);

			it.putExtra("cto", dataAutonumArray.get(posicao));
		
		startActivity(it);
		} catch (Exception e) {
		}
	}


	/**
	 * Passes the selected contract id and a fixed origem; a failure is shown to the user with the
	 * exception text.
	 */
	public void Editar() {
		try {
			Intent it = new Intent(Adm_ConsultaContratos.this, Adm_Contrato_Editar.class);
			it.setAction(Intent.ACTION_MAIN);
			it.putExtra("cto", dataAutonumArray.get(posicao));
			it.putExtra("origem", "Home_Anunciante");
			startActivity(it);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível avançar"+e);
		}
	}
	
/**
 * Uses the platform dialog builder with the serious-alert icon and a fixed "Aviso" title.
 */
public void MensagemAlertaGrave(String titulo ,String mensagem ){
		
		android.app.AlertDialog.Builder bldr = new android.app.AlertDialog.Builder(
				this,R.style.EcomStyledDialog);
		bldr.setMessage(mensagem);
		bldr.setTitle("Aviso");
		bldr.setIcon(R.drawable.ecomalertagrave);
		bldr.setNeutralButton("ok", null);
		bldr.show();
	}

public void MensagemAlertaVoltar(String mensagem ){
	
	android.app.AlertDialog.Builder bldr = new android.app.AlertDialog.Builder(
			this,R.style.EcomStyledDialog);
	bldr.setMessage(mensagem);
	// Pressing ok closes this activity as well as the dialog.
	bldr.setNeutralButton("ok", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
	
			finish();
			
		}
	} );
	bldr.show();
}

}
