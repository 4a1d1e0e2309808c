/*
 * Screen that lists the user's sales from a remote service, page by page, and lets eligible sales
 * be cancelled. onCreate reads the service base URL and the user's login codes from local SQLite
 * databases and then calls Carregar. Carregar builds the query URL and runs loadPageTask, whose
 * background step fills the parallel "Novos" lists through JSONFile and GetHttp. onPostExecute
 * then appends those lists to the parallel "Array" lists shown by the ListView. Scrolling near the
 * end calls Carregar again. A tap stores posicao, and the cancel path runs CancelarConfirmar,
 * Cancelar, TaskJsonCancelar and then Reiniciar, which reloads from offset 0.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConsultaVendas extends Activity {
	
	/**
	 * Seven parallel lists hold one entry per loaded sale; the same index in each list describes
	 * the same sale, and posicao indexes all of them.
	 */
	ArrayList<String> dataAutonumArray = new ArrayList<String>();
	ArrayList<String> dataDataArray = new ArrayList<String>();
	ArrayList<String> dataNomeArray = new ArrayList<String>();
	ArrayList<String> dataCartaoArray = new ArrayList<String>();
	ArrayList<String> dataValorArray = new ArrayList<String>();
	ArrayList<String> dataParcelasArray = new ArrayList<String>();
	ArrayList<String> dataDeletarArray = new ArrayList<String>();
	
	/**
	 * Backs the adapter, so rows removed or appended here appear in the ListView after
	 * notifyDataSetChanged.
	 */
	ArrayList<String> dataTxtArray = new ArrayList<String>();
	/**
	 * The background task fills these staging lists, and onPostExecute moves them into the
	 * displayed lists on the UI thread, so the adapter's list is only changed after the download
	 * finishes.
	 */
	ArrayList<String> dataTxtNovos = new ArrayList<String>();
	ArrayList<String> dataAutonumNovos = new ArrayList<String>();
	ArrayList<String> dataDataNovos = new ArrayList<String>();
	ArrayList<String> dataNomeNovos = new ArrayList<String>();
	ArrayList<String> dataCartaoNovos = new ArrayList<String>();
	ArrayList<String> dataValorNovos = new ArrayList<String>();
	ArrayList<String> dataParcelasNovos = new ArrayList<String>();
	ArrayList<String> dataDeletarNovos = new ArrayList<String>();
	/**
	 * Created once in MontaPagina; Reiniciar and the cancel task both call it, so they expect
	 * MontaPagina to have run first.
	 */
	private ArrayAdapter<String> adapter;
	
	

	String nomebancousuario = "Usuario"; 	// preferencias do usuario
	SQLiteDatabase bancodadosusuario = null;
	
	String msgerrodebug;
	
	private ProgressDialog pd;
	
	Cursor cursor;

	/**
	 * Numbers the row text. It grows with every record parsed, across pages and across Reiniciar
	 * reloads.
	 */
	int contador = 0;

	/**
	 * "0" until MontaPagina first runs; after that, a successful load only refreshes the existing
	 * adapter.
	 */
	String Listamontar = "0";
	
	/**
	 * Page size sent to the service as the promolines parameter.
	 */
	String linesbuscar = "10";
	
	String filtro = "";
	
	String selectedValue = "";
	
	private String page;	
	String msg = "";
	
	String codigo = "";
	String entidade_id = "";
	
	
	/**
	 * Status of the last request: set from the "ri" field of the first element of "retorno", to
	 * "Failure" on a parse or network exception, or to "" before a cancel request.
	 */
	String ret_info = "Failure";
	String userid;
	String msgaviso;
	
	String urlasp = "";
	
	/**
	 * Paging cursor sent with each query and replaced by the "offset" of the last record in each
	 * successful reply.
	 */
	String offset = "0";
	String ultimooffset = "0";
	String promolines = "0";
	
	int scrollcontador = 0;
	
	/**
	 * Intent extra; the value "1" switches to current-invoice mode, which sets the title, the del
	 * parameter, the cancel buttons and the empty-list message.
	 */
	String permitedeletar = "";
	
	/**
	 * Index of the last tapped row, read later by the detail, confirm and cancel steps.
	 */
	int posicao;

	/**
	 * Set by Carregar or JsonCancelar just before a request, so each task reads the URL built for
	 * it.
	 */
	private String URL_WS;
	
	ListView listview;
	String cli;
	String msgadm;

	String nomebanco = "MiveRio"; // banco de dados do sistema
	SQLiteDatabase bancodados = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placeholder title, replaced below once the debug flag and permitedeletar are known.
		setTitle("Carregando...");

		msgerrodebug = getResources().getString(R.string.msgerrodebug);

		permitedeletar = getIntent().getStringExtra("permitedeletar"); 
		
		pd = new ProgressDialog(ConsultaVendas.this,R.style.EcomStyledDialog);
		Log.d("WSX ACTITIVY","********************* ConsultaVendas");
		
		
		
		try {

			// The first row of the config table supplies urlasp, which prefixes every service URL
			// built in Carregar and JsonCancelar.
			bancodados = ConsultaVendas.this.openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);
			cursor = bancodados.rawQuery("select urlasp from config", null);
			cursor.moveToFirst();

			urlasp = cursor.getString(cursor.getColumnIndexOrThrow("urlasp"));
			
			} catch (Exception e1) {
			Log.d("WSX", "Erro ao buscar urlasp");

		} finally {
			bancodados.close();
		}					
		
		// With the debug resource string "On", a fixed title is shown whatever the mode.
		if (msgerrodebug.equals("On"))
			{
			this.setTitle("consulta vendas");
			}
			else
			{
				if (permitedeletar.equals("1"))
				{
					this.setTitle("FATURA ATUAL");
				}
				else
				{
					this.setTitle("VENDAS");
				}
			}
		
    	try
    	{
    	bancodadosusuario = this.openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
    	// The login row supplies userid, codigo and entidade_id; codigo and entidade_id go into
    	// the query and cancel URLs.
    	cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login", null);
    	if(cursor.getCount()==0) {
    		MensagemAlerta("Erro","Houve um erro ao consultar seu cadastro.");
    		} else {
    		cursor.moveToFirst();
    		}
    	userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
    	codigo =  cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
    	entidade_id =  cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
    	bancodadosusuario.close();
    	} 
    	catch (Exception e)
    	{
    	MensagemAlerta("Erro","Não foi possível verificar a forma de pagamento.");
    	}
    	finally
    	{
    	bancodadosusuario.close();
    	}
		
		// Starts the first page load; the list layout is only inflated when that load succeeds.
		Carregar();
	}

	public void MontaPagina()
	{
		Listamontar = "1";
		// Inflating here, not in onCreate, means the list view exists only after the first reply.
		setContentView(R.layout.consulta_vendas_list);
		
				
			    // The adapter wraps dataTxtArray itself, so later appends to that list show
			    // without a new adapter.
			    adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, dataTxtArray);
				
				ListView itemslistview = (ListView)findViewById(R.id.listfeed);
		        itemslistview.setAdapter(adapter);
		        
		        
		        itemslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	    @Override
		    	    public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
		   		        
		    	    // Kept in a field because the dialogs opened next and the cancel task need the
		    	    // index after this callback returns.
		    	    posicao = position;
		    	    Opcao();		    		    
		    	    
		    	   }
		    	  });
		        
		        // Each time the scroll nears the end of the list, another page is fetched with the
		        // current offset.
		        itemslistview.setOnScrollListener(new EndlessScrollListener() {
					// -----------------------------------------
					@Override
					public boolean onLoadMore(int page, int totalItemsCount) {
						
						Log.d("WSX", "wsx setOnScrollListener");
						
						Log.d("WSX", "wsx busca mais");
						
						Carregar();					
					
					    // Returning true keeps the listener in its loading state until the item
					    // count grows.
					    return true;
					}
				});
		        
		        
	}

	// Método para calcular o tamanho do ListView
	private int getListViewHeight(ListView listView) {
	    // Multiplies the list's measured height by the item count and adds one divider per item;
	    // for example 100 px, 3 items and 2 px dividers give 100*3 + 3*2 = 306.
	    ListAdapter listAdapter = listView.getAdapter();
	    int totalHeight =
	            (listView.getMeasuredHeight() * listAdapter.getCount()) +
	                    (listAdapter.getCount() * listView.getDividerHeight());
	    return totalHeight;
	}
	
	
	
	/**
	 * Runs on the background thread of loadPageTask, so the HTTP call stays off the UI thread.
	 */
	public void run_busca_remoto() {
		
	
		JSONFile(URL_WS);
		
		
	}

	
	// ################################################
	 public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	 // The minimum number of items to have below your current scroll position
	 // before loading more.
	 private int visibleThreshold = 5;
	 // The current offset index of data you have loaded
	 private int currentPage = 0;
	 // The total number of items in the dataset after the last load
	 private int previousTotalItemCount = 0;
	 // True if we are still waiting for the last set of data to load.
	 private boolean loading = true;
	 // Sets the starting page index
	 private int startingPageIndex = 0;
	 

	 /**
	  * Default threshold of 5 items and start page 0.
	  */
	 public EndlessScrollListener() {
	 }
	 
	 public EndlessScrollListener(int visibleThreshold) {
	 this.visibleThreshold = visibleThreshold;
	 }
	 
	 /**
	  * Sets both currentPage and startingPageIndex, so a list reset returns to this page.
	  */
	 public EndlessScrollListener(int visibleThreshold, int startPage) {
	 this.visibleThreshold = visibleThreshold;
	 this.startingPageIndex = startPage;
	 this.currentPage = startPage;
	 }
	 
	 /**
	  * Example with threshold 5: firstVisibleItem 3, visibleItemCount 4 and totalItemCount 10 give
	  * 3+4+5 = 12 >= 10, so more data is requested once no load is pending.
	  */
	 @Override
	 public void onScroll(AbsListView view, int firstVisibleItem,
	 int visibleItemCount, int totalItemCount) {
		 
		 
			Log.d("WSX", "wsx onScroll");
	 
	 
	 // If the list shrank, it was invalidated: reset the paging state
	 if (totalItemCount < previousTotalItemCount) {

		this.currentPage = this.startingPageIndex;

		this.previousTotalItemCount = totalItemCount;

		// An emptied list keeps loading true, so the next increase in count counts as a finished
		// load.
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
		// onLoadMore always returns true here, so no new request starts until the next page adds
		// rows.
		this.loading = onLoadMore(currentPage + 1, totalItemCount);
		Log.d("WSX", "wsx onLoadMore");
	 }
	 
	 
	 
	 }
	 
	 
	/**
	 * Scroll state changes are ignored; paging depends only on onScroll positions.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
	
	 // Defines the process for actually loading more data based on page
	 // Returns true if more data is being loaded; returns false if there is no more data to load.
	 public abstract boolean onLoadMore(int page, int totalItemsCount);
	 
	 }


	// ################################################

	class GetHttp {
		// -----------------------------------------

		public String page = "";

		/**
		 * Blocking GET with a fixed user agent. The whole body is joined into page, with the
		 * platform line separator after each line. Errors are logged and not rethrown, so page
		 * then keeps its initial value.
		 */
		public GetHttp(String url) throws Exception {
			// ----------------------------------------
			BufferedReader in = null;
			try {
				
				HttpClient client = new DefaultHttpClient();
				client.getParams()
				.setParameter("http.useragent", "android");
				HttpGet get = new HttpGet();
				get.setHeader("Content-Type",
						"text/plain; charset=utf-8");
				get.setURI(new URI(url)); 
				
				//resposta do servidor
				HttpResponse response = client.execute(get);
					
				in = new BufferedReader(new InputStreamReader(response
				.getEntity().getContent()));
				
				StringBuffer sb = new StringBuffer("");
				
				String linha = "";
				// Appending the line separator back keeps the line breaks that readLine strips.
				String NL = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((linha = in.readLine()) != null) {
					sb.append(linha + NL);
					Log.d("GetHttp", sb.toString());
				}
				in.close();
				
				Log.d("GetHttp", "Leitura de buffer finalizada");

				page = sb.toString();

			} catch (Exception e) {
				Log.e("GetHttp",e.toString());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e("GetHttp",e.toString());
					}
				}

			}

		}

	}

	// ################################################

	public class loadPageTask extends AsyncTask<String, Void, Void> {
		// ###################################

		@Override
		protected void onPreExecute() {
		// -------------------------
			super.onPreExecute();
			
		
			// The shared dialog pd is shown here and dismissed in onPostExecute, so it covers the
			// whole download.
			pd.setMessage("Carregando Dados ...");
			pd.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			// ---------------------------------------------
			run_busca_remoto();		

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		// -------------------------

			super.onPostExecute(result);			
			
			// Each staging list is appended and then cleared, so a batch is shown once and the
			// next page starts empty.
			dataAutonumArray.addAll(dataAutonumNovos);
			dataAutonumNovos.clear();
			dataDataArray.addAll(dataDataNovos);
			dataDataNovos.clear();
			dataNomeArray.addAll(dataNomeNovos);
			dataNomeNovos.clear();
			dataCartaoArray.addAll(dataCartaoNovos);
			dataCartaoNovos.clear();
			dataValorArray.addAll(dataValorNovos);
			dataValorNovos.clear();
			dataParcelasArray.addAll(dataParcelasNovos);
			dataParcelasNovos.clear();
			dataDeletarArray.addAll(dataDeletarNovos);
			dataDeletarNovos.clear();
			dataTxtArray.addAll(dataTxtNovos);
			dataTxtNovos.clear();
			
			if (pd != null) {
			pd.dismiss();
			}
			
			
			
			// Only "Failure" or an empty status counts as an error here; any other status, even
			// one that is not "Success", goes to the list branch.
			if (ret_info.equals("Failure") || ret_info.equals("")) {

		    	
		    	// verifica se a lista não foi preenchida
		    	if (offset == "0")
		    	{
		    	// Shown only while offset still holds its starting value "0", meaning no page has
		    	// come back yet; the dialog's OK closes the screen.
		    	AvisoVoltar();
		    	}
		    	
				
			} else {
				
				// The first good reply inflates the layout and wires the list; later replies only
				// refresh it.
				if (Listamontar.equals("0"))
					MontaPagina();
				else
				{
					adapter.notifyDataSetChanged();
				}

			}

		}
		

		
	}

	// *******************************************
	
	private void JSONFile(String url) {
		
		try {
			
			// The offset used for this request is saved before the reply replaces offset.
			ultimooffset = offset;
			
			page = new GetHttp(url).page;
			
			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray registros = json.getJSONArray("retorno");

			// The first element of "retorno" carries the status; records are read only when it
			// equals "Success".
			ret_info = ((JSONObject) new JSONTokener(registros.getString(0))
					.nextValue()).getString("ri");

			if (ret_info.equals("Success")) {
				
				Log.d("WSX", "wsx success");

				int f = 0;
				// When the status is "Success", every element, including the first, is read as a
				// sale record with the same fields.
				for (f = 0; f < registros.length(); f++) {
					

				JSONObject reg = (JSONObject) new JSONTokener(registros.getString(f)).nextValue();
					
				// Overwritten for each record, so the last record's offset and promolines remain
				// for the next page request.
				offset = reg.getString("offset");
				promolines = reg.getString("promolines");
				
				dataAutonumNovos.add(reg.getString("autonum"));
				dataDataNovos.add(reg.getString("data"));
				dataNomeNovos.add(reg.getString("nome"));
				dataCartaoNovos.add(reg.getString("cartao"));
				dataValorNovos.add(reg.getString("valor"));
				dataParcelasNovos.add(reg.getString("parcelas"));				
				dataDeletarNovos.add(reg.getString("deletar"));
				
				contador = contador + 1;

				// Example: contador 3, autonum "A1", data "D", valor "50,00" and parcelas "2" give
				// "\n3) Autorização N.:A1\nD\n50,00 em 2 x\n".
				String jsontxt = "\n"+String.valueOf(contador)+") Autorização N.:"+reg.getString("autonum")+"\n"+reg.getString("data")+"\n"+reg.getString("valor")+" em "+reg.getString("parcelas")+" x\n";
					
				dataTxtNovos.add(jsontxt);

					Log.d("WSX",jsontxt);
					
					}										
				

			} else {
				// Counts replies whose status is not "Success"; the list is left unchanged.
				scrollcontador = scrollcontador + 1;
				
				Log.d("WSX",ret_info);
				
			}

		} catch (Exception e) {
			// Any exception, including a missing JSON field, marks the load as failed, so
			// onPostExecute takes the error branch.
			ret_info = "Failure";
			Log.e("WSX",e.toString());
		}

	}

	
	private void JsonCancelar() {

		try {
	
			// Cleared first so that a request that fails before the status is read cannot leave an
			// earlier "Success".
			ret_info = "";
			
			String parametros = urlasp
					+ "services/convenios/comandos/autorizacao_cancelar.asp?";
			parametros = parametros + "codigo=" + codigo;
			
			// Example: codigo "7" and autonum "A1" give urlasp +
			// "services/convenios/comandos/autorizacao_cancelar.asp?codigo=7&autorizacao=A1&motivo=app".
			parametros = parametros + "&autorizacao=" + dataAutonumArray.get(posicao);
			parametros = parametros + "&motivo=app";
			
			URL_WS = parametros;
			
		
			page = new GetHttp(URL_WS).page;

			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray registros = json.getJSONArray("retorno");

			ret_info = ((JSONObject) new JSONTokener(registros.getString(0))
					.nextValue()).getString("ri");


			

		} catch (Exception e) {
			Log.e("WSX",e.toString());
		}

	}
		
	
	@Override
	public void onBackPressed() {		
	    // Closes this screen and opens MenuVendas as a new activity with ACTION_MAIN.
	    finish();
		try {
			Intent intent = new Intent(this,MenuVendas.class);
			intent.setAction(Intent.ACTION_MAIN);

			startActivity(intent);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir." + selectedValue + e);
		}
	}
	
	public class TaskJsonCancelar extends AsyncTask<String, Void, Void> {		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setMessage("CANCELANDO VENDA ...");
			pd.show();

		}
		@Override
		protected Void doInBackground(String... params) {
		// -------------------------- Executar Tratamento
		
			JsonCancelar();
			
		return null;
		}
		@Override
		protected void onPostExecute(Void result) {
		// --------------------------- Realizar ação após tratamento
		
			super.onPostExecute(result);
				
			if (pd != null) {
				pd.dismiss();
			}
			// Any status other than "Success" leaves the list untouched and shows a generic error.
			if (!ret_info.equals("Success")) {
				MensagemAlerta("Erro", "Houve um erro, a operação não foi concluída.");

			} else {
				
		    	// Removes the cancelled sale at the same index from every parallel list so the
		    	// indexes stay aligned.
		    	dataAutonumArray.remove(posicao);
		    	dataDataArray.remove(posicao);
		    	dataNomeArray.remove(posicao);
		    	dataCartaoArray.remove(posicao);
		    	dataValorArray.remove(posicao);
		    	dataParcelasArray.remove(posicao);
		    	dataDeletarArray.remove(posicao);
		    	
		    	// The adapter removes the matching text from dataTxtArray, which it wraps; the row
		    	// numbers make the texts distinct.
		    	String row = adapter.getItem(posicao);
		    	adapter.remove(row);
		    	adapter.notifyDataSetChanged();
				
		    	// The OK button of this notice calls Reiniciar, which reloads the whole list from
		    	// the first page.
		    	AvisoContinuar();
				
			}
			
			
		
		}
}



	
	/**
	 * Builds the detail text from the parallel lists at posicao, for example "Autorização: A1"
	 * followed by date, value, buyer and card.
	 */
	public void Opcao() {

		AlertDialog.Builder alertaDialogo = new AlertDialog.Builder(ConsultaVendas.this, R.style.ConvStyledDialog);
		alertaDialogo.setTitle( "DETALHES" );
		
		
		
		String conteudo = "";
		
		conteudo = "Autorização: "+dataAutonumArray.get(posicao);
		conteudo = conteudo + "\nData Venda: "+dataDataArray.get(posicao);
		conteudo = conteudo + "\nValor Venda: "+dataValorArray.get(posicao);
		conteudo = conteudo + "\n";
		conteudo = conteudo + "\nComprador: "+dataNomeArray.get(posicao);
		conteudo = conteudo + "\nCartão: "+dataCartaoArray.get(posicao);
		conteudo = conteudo + "\n";
		
		alertaDialogo.setMessage( conteudo );
		
	    // Cancel is offered only when the record's "deletar" field is "SIM" and permitedeletar is
	    // "1"; otherwise there is just an OK button.
	    if (dataDeletarArray.get(posicao).equals("SIM") && permitedeletar.equals("1"))
	    {
		    	alertaDialogo.setPositiveButton("             CANCELAR VENDA", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CancelarConfirmar();		
						
					}
				});									
		    	alertaDialogo.setNeutralButton("             VOLTAR", new DialogInterface.OnClickListener() { 
		    		public void onClick(DialogInterface dialog, int which) {
	
		    			dialog.cancel();
		    			
					}
				});
		    	
 	    	// A blank-label negative button that only dismisses the dialog.
 	    	alertaDialogo.setNegativeButton("                 ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();										
				}
			});
	    }
	    else
	    {
	    	alertaDialogo.setNegativeButton("OK", new DialogInterface.OnClickListener() { 
	    		public void onClick(DialogInterface dialog, int which) {

	    			dialog.cancel();										
				}
			});
	    }
		
		alertaDialogo.show();

	}
	
	public void CancelarConfirmar() {

		AlertDialog.Builder alertaDialogo = new AlertDialog.Builder(ConsultaVendas.this, R.style.ConvStyledDialog);
		alertaDialogo.setTitle("CANCELAMENTO VENDA");
		
		// Names the authorization, value and buyer at posicao so the user confirms the exact sale.
		String conteudo = "CONFIRMAR: Deseja confirmar o cancelamento da venda autorização "+dataAutonumArray.get(posicao)+" no valor de "+dataValorArray.get(posicao)+" para "+dataNomeArray.get(posicao)+" ?";
		conteudo = conteudo + "\nApós o cancelamento, esta operação não poderá ser revertida.";
		
		alertaDialogo.setMessage( conteudo );
		alertaDialogo.setPositiveButton( "CONFIRMAR CANCELAMENTO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Starts the background cancel request for the sale at posicao.
				Cancelar();
			}
		});

		alertaDialogo.setNeutralButton("             VOLTAR", new DialogInterface.OnClickListener() { 
    		public void onClick(DialogInterface dialog, int which) {

    			dialog.cancel();
    			
			}
		});
		
    	alertaDialogo.setNegativeButton("                 ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();							
			}
		});

		alertaDialogo.show();

	}
	
	public void AvisoContinuar() {

		AlertDialog.Builder alertaDialogo = new AlertDialog.Builder(ConsultaVendas.this, R.style.ConvStyledDialog);
		
		String conteudo = "VENDA CANCELADA";
		
		alertaDialogo.setMessage( conteudo );
		
		alertaDialogo.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				Reiniciar();
				
			}
		});
		
		alertaDialogo.show();
	}
//	####################################
	
	public void MensagemAlerta(String titulo,String text) {

		// The titulo argument is not set on the dialog; only the message text and an "ok" button
		// are shown.
		AlertDialog.Builder alertaDialogo = new AlertDialog.Builder(ConsultaVendas.this,R.style.EcomStyledDialog);
		alertaDialogo.setMessage( text );
		alertaDialogo.setNeutralButton("ok", null );
		alertaDialogo.show();
		
	}	
	
	public void Cancelar() {
		
				
			// A new task instance each time, since one AsyncTask instance can run only once.
			new TaskJsonCancelar().execute();			
		
	}	
	
	public void Reiniciar() {
		
			// Resetting offset and emptying the lists makes Carregar fetch the first page again.
			// Listamontar stays "1", so the reply refreshes the existing adapter.
			offset = "0";
			ultimooffset = "0";

			dataAutonumArray.clear();
			dataDataArray.clear();
			dataNomeArray.clear();
			dataCartaoArray.clear();
			dataValorArray.clear();
			dataParcelasArray.clear();
			dataDeletarArray.clear();
			dataTxtArray.clear();
			// Refreshes the view at once so the emptied list is shown before the new rows arrive.
			adapter.notifyDataSetChanged();
			
			Carregar();
		
	}
	
	
	
	/**
	 * Example: codigo "7", offset "0", entidade_id "3" and permitedeletar "1" give urlasp +
	 * "services/convenios/comandos/consulta_vendas.asp?codigo=7&offset=0&entidade=3&promolines=10&del=1".
	 */
	public void Carregar() {
				
			String parametros = urlasp
					+ "services/convenios/comandos/consulta_vendas.asp?";

	
			parametros = parametros + "codigo=" + codigo;
			parametros = parametros + "&offset=" + offset;
			parametros = parametros + "&entidade=" + entidade_id;
			parametros = parametros + "&promolines=" + linesbuscar;
			// del carries permitedeletar, so the service gets the same mode flag as the screen.
			parametros = parametros + "&del=" + permitedeletar;
			
			URL_WS = parametros;
			
			Log.d("WSX",URL_WS);
		
			// Each call starts a separate task, and every task appends its reply to the same
			// shared lists.
			new loadPageTask().execute();
		
	}
	
public void AvisoVoltar() {
		
	AlertDialog.Builder alertaDialogo = new AlertDialog.Builder(ConsultaVendas.this, R.style.EcomAdmStyledOpcao);
	alertaDialogo.setTitle( "Aviso" );
	
	// The message depends on the mode: current-invoice cancellation when permitedeletar is "1",
	// otherwise sales in general.
	if (permitedeletar.equals("1"))
	{
	alertaDialogo.setMessage( "Você não tem vendas na fatura atual para poder cancelar (somente vendas da fatura em aberto podem ser canceladas pelo sistema)." );	
	}
	else
	{
	alertaDialogo.setMessage( "Você ainda não possui vendas para associados desta entidade." );
	}	
	alertaDialogo.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) {

	    	// Closes the screen, because there is nothing to list.
	    	finish();
			
		}
	});
	alertaDialogo.show();

}


	

	
}
