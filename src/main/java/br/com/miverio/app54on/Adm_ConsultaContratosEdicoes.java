/*
 * Shows a paged list of contract records fetched as JSON from a web service, with filter, order
 * and renewal choosers and a PDF export. onCreate reads the service base URL and the login values
 * from two local SQLite databases, then calls Carregar. Carregar builds a query string from shared
 * fields and starts loadPageTask, whose onPostExecute parses the reply through JSONFile into nine
 * parallel lists and then builds or refreshes the list view. Scrolling near the end calls Carregar
 * again with the offset taken from the last record, and picking a chooser option calls Reiniciar,
 * which clears the lists and reloads from offset "0". Imprimir sends the same query to a PDF
 * endpoint, and TaskImprimir opens the returned link.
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
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Adm_ConsultaContratosEdicoes extends Activity {
	
	/**
	 * Fetches URL_WS off the UI thread and handles the reply on it. The body is held in pagina and
	 * copied into the activity's page field only in onPostExecute, because JSONFile parses that
	 * field. GetHttp catches its own errors and leaves its page as "", so a failed request reaches
	 * JSONFile as an empty string; parsing that throws, which sets erroconexao to "SIM".
	 */
	public class loadPageTask extends AsyncTask< String, Void, Void > {
		private String pagina = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Carregando Dados ...");
			pd.show();
		}
		@Override
		protected Void doInBackground(String... arg0) {
			try {
				pagina = new GetHttp(URL_WS).page;
			} catch (Exception e) {
				Log.d("WSX erro http ", e.toString());
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pd!=null){
				pd.dismiss();
			}
			// page must be set before JSONFile runs, since JSONFile ignores its argument and
			// parses the field.
			page = pagina;
			JSONFile(URL_WS);
			
			// The first successful reply (Listamontar "0") builds the adapter. Later replies only
			// notify it, because the adapter wraps dataTxtArray itself and JSONFile appended to
			// that list. The checks here are case-sensitive, so a "VAZIO" reply reaches the last
			// branch and shows the row that JSONFile added for it.
			if(erroconexao.equals("SIM")){
				MensagemAlerta("Aviso", "Houve um erro ao consultar o banco de dados.");
			}else if(ret_info.equals("Vazio") || ret_info.equals("Failure")){
				
			}else{
				if(Listamontar.equals("0"))MontaPagina();
				else
				{
					adapter.notifyDataSetChanged();
				}	
			}
			
		}

	}		
	/**
	 * Unlike loadPageTask, both the fetch and the parse run in doInBackground through
	 * JSONFileImprimir. Only the result mapping runs on the UI thread: a parse error, "Vazio" or
	 * "Failure" gives an alert, and any other status opens linkpdf.
	 */
	public class TaskImprimir extends AsyncTask< String, Void, Void > {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Gerando PDF...");
			pd.show();
		}
		@Override
		protected Void doInBackground(String... arg0) {
			JSONFileImprimir(URL_WS);			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pd!=null){
				pd.dismiss();
			}
			
			if(erroconexao.equals("SIM")){
				MensagemAlerta("Aviso", "Houve um erro ao consultar o banco de dados.");
			}else if(ret_info.equals("Vazio")){
				MensagemAlerta("Aviso","Não há lançamentos.");
			}else if(ret_info.equals("Failure")){
				MensagemAlerta("Aviso","Houve um erro ao consultar o banco de dados.");
			}else{
				AbrirPDF();
			}
			
		}

	}		
		
	    // Declare Variables
	    ListView listview;
	    /**
	     * The nine lists are parallel: index i in each one is row i of the list view. dataTxtArray
	     * holds the text the adapter shows. The other eight hold that row's fields, and all eight
	     * are "" for title and notice rows.
	     */
	    ArrayList<String> dataAutonumArray = new ArrayList<String>();
	    ArrayList<String> dataDataArray= new ArrayList<String>();
	    ArrayList<String> dataRepresArray= new ArrayList<String>();
	    ArrayList<String> dataAnuncianteArray= new ArrayList<String>();
	    ArrayList<String> dataAutArray= new ArrayList<String>();
	    ArrayList<String> dataValorArray= new ArrayList<String>();
	    ArrayList<String> dataCodCliArray= new ArrayList<String>();
	    ArrayList<String> dataAnexoArray= new ArrayList<String>();
	    ArrayList<String> dataTxtArray= new ArrayList<String>();
	    private ArrayAdapter<String> adapter;
	    String msgerrodebug;
	    String msgaviso;
		String nomebancousuario = "Usuario";
		SQLiteDatabase    bancodadosusuario = null;
		Cursor   cursor;
		String   cli;
		String   msgadm;
		/**
		 * Index of the tapped row, set by onItemClick and read by Adm_Contrato_Menu and Editar.
		 */
		int posicao;
		/**
		 * Running number printed before each contract; JSONFile resets it to 0 whenever offset is
		 * "0".
		 */
		int contador=0;
		/**
		 * "0" until MontaPagina first runs, which switches onPostExecute from building the list to
		 * refreshing it.
		 */
		String Listamontar="0";
		private ProgressDialog pd;	
		/**
		 * URL_WS is built by Carregar or Imprimir and read by the tasks; page holds the last
		 * response body.
		 */
		private String URL_WS,page;
		/**
		 * erroconexao is "SIM" after a failed parse and "NAO" otherwise; ret_info is the server
		 * status read from key "ri".
		 */
		String selectedValue="",filtro="",msg="",gsosuserid="",codigo="",lojaid="",entidade_id="",ret_info="",msg_erro="",erroconexao="NAO",conexdb="";
		/**
		 * offset is the paging cursor sent to the server. "0" means the first page, and it is
		 * replaced by each record's "of" value. Carregar and Imprimir set move to "3" once offset
		 * is not "0", and nothing in this class sets it back to "1".
		 */
		String offset="0",ultimooffset="0",valor_total="",data_inicio="",data_fim="",inicio_br="",fim_br="",move="1",fatura_periodo_br="",total_contratos="",taxa_adm="",valor_total_pagar="";
		int scrollcontador=0;
		String produto="",nomeadmin="";
		String nomebanco="MiveRio";
		SQLiteDatabase    bancodados = null;
		/**
		 * The three option lists come from keys og, og2 and og3 of the first page as
		 * comma-separated text. filtro, ordem and renovacao hold the chosen entries and are sent
		 * with every request.
		 */
		String opcoesguias="",opcoesordem="",ordem="",opcoesrenovacao="",renovacao="";
		Context context = this;
		/**
		 * Set by JSONFileImprimir in the background and read by AbrirPDF after TaskImprimir ends.
		 */
		String linkpdf="";
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        

	        setContentView(R.layout.adm_consultacontratosedicoes);
	        this.setTitle("Carregando...");
	        
			// When this resource string is "On", the title shows debug text instead of the admin
			// name.
			msgerrodebug = getResources().getString(R.string.msgerrodebug);		
			
            // One dialog is shared by both tasks; each shows it in onPreExecute and dismisses it
            // in onPostExecute.
            pd = new ProgressDialog(this,R.style.EcomStyledDialog);

	    	Log.d("WSX ACTITIVY","********************* Adm_ConsultaContratosEdicoes");

			
			try {			
				bancodados = openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE, null);
			    
			    // The service base URL is taken from the first row of config in the MiveRio
			    // database. If that read fails, conexdb stays "" and the request URLs are
			    // relative.
			    cursor = bancodados.rawQuery("select conexdb from config",null);
		    	cursor.moveToFirst();
				conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
			}
			catch (Exception e) {
				Log.d("WSX","Erro ao buscar CONEXDB");
			}finally{
				bancodados.close();
			}
	        
			if(msgerrodebug.equals("On"))this.setTitle("AdmConsultaContratos");
			
			try {
	        
			    // From the user database, column editora of config becomes cli. Columns free5,
			    // free1 and codigo of the first login row become nomeadmin, gsosuserid and codigo.
			    bancodadosusuario = openOrCreateDatabase(nomebancousuario,Context.MODE_PRIVATE, null);
		    	cursor = bancodadosusuario.rawQuery("select editora from config",null);
		    	cursor.moveToFirst();
				cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
				Log.d("WSX cli no Usuario", cli);
		    	cursor = bancodadosusuario.rawQuery("select free5,codigo,free1,entidade_id from login",null);
				
				if (cursor.getCount()==0){
		            // mostra uma mensagem de alerta
		            MensagemAlerta("Erro", "Houve um problema ao consultar o banco de dados. Se o problema persistir, recomendo fazer o logoff e login novamente ou ainda reinstalar o app.");
		        }else{
		            // move o ponteiro para o início da tabela
		            cursor.moveToFirst();
		        }	
				nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));				
				gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
				codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
				bancodadosusuario.close();
			
			}
			catch (Exception e) {
	            // mostra uma mensagem de alerta
				MensagemAlerta("Erro", "Houve um problema ao consultar o banco de dados. Se o problema persistir, recomendo fazer o logoff e login novamente ou ainda reinstalar o app.");
	        
			}finally{
				bancodadosusuario.close();
			}	

			lojaid = getIntent().getStringExtra("lojaid");
			Log.d("WSX","lojaid "+lojaid);
			
			
			//NOMEADMIN
			if(msgerrodebug.equals("On"))this.setTitle("Adm_ConsultaContratosEdicoes "+nomeadmin);
			else this.setTitle("ADM: " + nomeadmin);

			// Loads the first page with offset "0". The list itself is built only when that reply
			// succeeds.
			Carregar();
			
			
	    }	
	    /**
	     * Opens the search screen. Any exception from startActivity is ignored.
	     */
	    public void BuscaCliente(){
	        try{
		        Intent in = new Intent(Adm_ConsultaContratosEdicoes.this, AdmBusca.class);
		        in.setAction(Intent.ACTION_MAIN);
				startActivity(in);
				}catch(Exception ex){ ;}		 
	    }
	    

	    
	    /**
	     * Creates an adapter over dataTxtArray and wires the row tap, the four buttons and endless
	     * scrolling. It runs on the first successful load and again on every Reiniciar, and each
	     * run replaces the adapter and all listeners.
	     */
	    public void MontaPagina(){				
				Listamontar="1";
			
			// Binds the Adapter to the ListView
		    adapter = new ArrayAdapter<String>(this, R.layout.simplerow, R.id.rowTextView, dataTxtArray);
		    
		    listview = (ListView)findViewById(R.id.listfeed);
	        listview.setAdapter(adapter);
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position,
						long arg3) {

					posicao = position;
					// linhas de título/aviso não têm contrato
					if(!dataAutonumArray.get(position).equals(""))Adm_Contrato_Menu();
					
				}
				
			});
			
		    // Whatever their ids suggest, bt_faturaproxima opens the filter chooser,
		    // bt_faturaanterior the order chooser and busca the renewal chooser.
		    final FloatingActionButton filtro = (FloatingActionButton) findViewById(R.id.bt_faturaproxima);
		    filtro.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {  	
		        	Filtro();          	
		        	}
		    });
		    
		    final FloatingActionButton ordenacao = (FloatingActionButton) findViewById(R.id.bt_faturaanterior);
		    ordenacao.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {  	
		        	Ordenacao();          	
		        	}
		    });
		    
		    FloatingActionButton busca = (FloatingActionButton) findViewById(R.id.busca);
		    busca.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {  	
		        	Renovacao();          	
		        	}
		    });
		    
		    FloatingActionButton imprimir = (FloatingActionButton) findViewById(R.id.bt_imprimir);
		    imprimir.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {  	
		        	Imprimir();          	
		        	}
		    });
			
			// Fetches the next page from the current offset unless the last status was "VAZIO" or
			// "FIM". It returns true even when it does not fetch, so the listener waits for the
			// item count to grow before it can trigger again.
			listview.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				
				Log.d("WSX","wsx setOnScrollListener");
				
				if( (ret_info.equals("VAZIO") || ret_info.equals("FIM"))) {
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
	   * Estimates the total height as the list's measured height times the item count plus one
	   * divider per item. For example, an 800 px list with 10 items and 2 px dividers gives 8000 +
	   * 20 = 8020.
	   */
	  private int getListViewHeight(ListView list){
	    	ListAdapter mAdapter = list.getAdapter();
	        int totalHeight = 0;
	        int items = mAdapter.getCount();

	        totalHeight = list.getMeasuredHeight()*items;
	        totalHeight = totalHeight + (mAdapter.getCount() * list.getDividerHeight());
	        	        
	        return totalHeight;        
	    }
		
		/**
		 * Runs on the UI thread from onPostExecute, after the page was fetched in the background.
		 * It appends to the parallel lists that the adapter reads. Every branch below adds exactly one
		 * entry to each of the nine lists, so that index position means the same row in all of
		 * them.
		 */
		private void JSONFile(String URL_WS){

			try{
				erroconexao="NAO";
				
				// Keeps the offset this request was sent with, before the loop below moves offset
				// forward.
				ultimooffset=offset;
				
				
				// Nível 0
				JSONObject object = (JSONObject) new JSONTokener(page).nextValue();
				JSONArray listajson = object.getJSONArray("retorno");
				
				
				// Nível 1
				JSONObject retorno0 = (JSONObject) new JSONTokener(listajson.getString(0)).nextValue();
				ret_info = retorno0.getString("ri");
				
				// Summary totals and option lists are read only on the first page, so later pages
				// keep them. Resetting contador here makes numbering restart at 1.
				if(offset.equals("0")){
					contador=0;
					valor_total = retorno0.getString("vt");
					taxa_adm = retorno0.getString("ta");
					valor_total_pagar = retorno0.getString("vtp");
					fatura_periodo_br = retorno0.getString("filtro");
					opcoesguias = retorno0.getString("og");
					opcoesordem = retorno0.getString("og2");
					opcoesrenovacao = retorno0.getString("og3");
				}
				
				// The date range and the contract total are replaced whenever the reply gives a
				// non-empty "di".
				if(!retorno0.getString("di").equals("")){
					data_inicio = retorno0.getString("di");
					data_fim = retorno0.getString("df");					
					total_contratos = retorno0.getString("tp");
					inicio_br = retorno0.getString("dibr");
					fim_br = retorno0.getString("dfbr");				
				}
					
				if(ret_info.equals("SUCCESS")){
				
					Log.d("WSX ret info",ret_info);
					Log.d("WSX","lenght: "+listajson.length());

					//TITULO
					if(offset.equals("0")){
						
		                dataAutonumArray.add("");
		                dataCodCliArray.add("");
		                dataAnexoArray.add("");
		                dataDataArray.add("");
		                dataRepresArray.add("");
		                dataAnuncianteArray.add("");
		                dataAutArray.add("");
		                dataValorArray.add("");

						
						String pagela = "Campanha "+fatura_periodo_br+"\n"+renovacao+"\n"+"             "+"Valor Total: "+valor_total+" ("+total_contratos+" Ctos)\n             Taxa Adm: "+taxa_adm+"\n             A Pagar: "+valor_total_pagar;

					    dataTxtArray.add(pagela);
					}
					
	                // Each element adds exactly one row. Because offset takes each record's "of",
	                // the last element's value becomes the cursor for the next request.
	                for (int i = 0; i < listajson.length(); i++) {  
	                	
	                    JSONObject retorno = (JSONObject) new JSONTokener(listajson.getString(i)).nextValue();
		                
		                dataAutonumArray.add(retorno.getString("id"));
		                dataCodCliArray.add(retorno.getString("codcli"));
		                dataAnexoArray.add(retorno.getString("anx"));
		                dataDataArray.add(retorno.getString("dt"));
		                dataValorArray.add(retorno.getString("vr"));
		                dataRepresArray.add(retorno.getString("eu"));
		                dataAnuncianteArray.add(retorno.getString("an"));
		                dataAutArray.add(retorno.getString("aut"));
                                	                		                
		                contador++;
		                offset = retorno.getString("of"); 
		                Log.d("WSX CONTADOR ",""+contador);
		                
						// For contador 3, an "A", aut "B", id "101", dt "D", eu "E" and vr
						// "50,00", the text is "3) A\nSr(a) B\nCto: 101\nD | E\nR$ 50,00\n".
						String guia = ""+contador+") "+retorno.getString("an")+"\nSr(a) "+retorno.getString("aut")+"\nCto: "+retorno.getString("id")+"\n"+retorno.getString("dt")+" | "+retorno.getString("eu")+"\n"+"R$ "+retorno.getString("vr")+"\n";
						if(retorno.getString("anx").equals("1")){
							guia+="\n(ANEXO)";
						}
						dataTxtArray.add(guia);
						Log.d("WSX ",guia);
		           
	                }
				} else{
	                // "FIM" adds an end row. "VAZIO" on the first page adds a notice with the
	                // campaign, renewal and order, and "VAZIO" on a later page adds a blank row.
	                // Any other status adds no row.
	                scrollcontador++;
	                Log.d("WSX",ret_info);
	                if(ret_info.equals("FIM")){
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
	                if(ret_info.equals("VAZIO") && offset.equals("0")){
						String guia = "CAMPANHA "+fatura_periodo_br+"\n"+renovacao+"\n"+ordem+"\nNÃO HÁ CONTRATOS";
		                dataAutonumArray.add("");
		                dataCodCliArray.add("");
		                dataAnexoArray.add("");
		                dataDataArray.add("");
		                dataRepresArray.add("");
		                dataAnuncianteArray.add("");
		                dataAutArray.add("");
		                dataValorArray.add("");
						dataTxtArray.add(guia);
	                }
	                if(ret_info.equals("VAZIO") && !offset.equals("0")){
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

				}catch(Exception e) {
					Log.d("WSX erro json ", e.toString());
	                erroconexao="SIM";
	            }
			
			
	    }
		
		public void onBackPressed() {
		       finish();	    	
	    }	

	    /**
	     * Uses the androidx dialog with one OK button that only dismisses it.
	     */
	    public void MensagemAlerta(String Titulo, String Msg){

	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
	    	   
	    	alertDialog.setTitle(Titulo);

	    	// Setting Dialog Message
	    	alertDialog.setMessage(Msg);

	    	// Setting OK Button
	    	alertDialog.setNeutralButton("ok",null);

	    	// Showing Alert Message
	    	alertDialog.show();      
	    	
	    }
		/**
		 * Clears the lists in place, so references held by the adapter stay valid. MontaPagina
		 * runs before Carregar, so a fresh adapter exists when the reply's onPostExecute notifies
		 * it. Offset "0" also makes JSONFile reread the summary and restart numbering.
		 */
		public void Reiniciar(){
			offset="0";
			ultimooffset="0";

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
	     * Only filtro, renovacao and ordem are URL-encoded; the other values are appended as they
	     * are.
	     */
	    public void Carregar(){
	    	
	    	if(!offset.equals("0"))move="3";
	        
			String urlstr = "";

			urlstr="cli="+cli;
			urlstr=urlstr+"&gsosuserid="+gsosuserid;	        
			urlstr=urlstr+"&offset="+offset;
			
			Log.d("WSX","filtro "+filtro);
			try {
				// The choosers turn single quotes into double quotes, so a chosen entry can arrive
				// as "\"B\"". Stripping the quotes sends B.
				filtro = filtro.replaceAll("\"","");
				// UTF-8 is a charset every Java platform must support, so this catch is not
				// expected to run.
				urlstr=urlstr+"&filtro="+URLEncoder.encode(filtro,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
			Log.d("WSX","renovacao "+renovacao);
			try {
				renovacao = renovacao.replaceAll("\"","");
				urlstr=urlstr+"&renovacao="+URLEncoder.encode(renovacao,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				ordem = ordem.replaceAll("\"","");
				urlstr=urlstr+"&ordem="+URLEncoder.encode(ordem,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			urlstr=urlstr+"&entidade="+entidade_id;
			urlstr=urlstr+"&inicio="+data_inicio;
			urlstr=urlstr+"&fim="+data_fim;
			urlstr=urlstr+"&move="+move;
			
			// The base comes from conexdb, read in onCreate.
			URL_WS = conexdb+"services/adm/ret_consulta_contratos_v4_edicoes.php?"+urlstr;
			
			Log.d("WSX",URL_WS);
			new loadPageTask().execute();
			
			
	    }
	    
		/**
		 * Sends the tapped row's contract id under both "cto" and "andautonum". Any exception from
		 * startActivity is ignored.
		 */
		public void Adm_Contrato_Menu(){

				Log.d("WSX","cto"+dataAutonumArray.get(posicao));
				Log.d("WSX","login_codigo"+dataCodCliArray.get(posicao));
				
		        try{
			        Intent in = new Intent(Adm_ConsultaContratosEdicoes.this, Adm_Contrato_Menu.class);
			        in.setAction(Intent.ACTION_MAIN);
			        in.putExtra("cto", dataAutonumArray.get(posicao));
			        in.putExtra("andautonum", dataAutonumArray.get(posicao));
					startActivity(in);
						
					
					}catch(Exception ex){ ;}				 	
	    	
	    }

		
		/**
		 * Opens the edit screen for the tapped row's contract with a fixed origin marker. A
		 * failure shows an alert with the exception text.
		 */
		public void Editar(){
	    	
	    	try{
		        Intent in = new Intent(Adm_ConsultaContratosEdicoes.this, Adm_Contrato_Editar.class);
		        in.setAction(Intent.ACTION_MAIN);
		        in.putExtra("cto", dataAutonumArray.get(posicao));
		        in.putExtra("origem", "Home_Anunciante");
				startActivity(in);
 		
				}catch(Exception ex){
					MensagemAlerta("Erro", "Não foi possível avançar"+ex);
				
				}		
	    	
	    }
		/**
		 * Uses the platform dialog with a fixed "Aviso" title and the severe-alert icon.
		 */
		public void MensagemAlertaGrave(String Titulo, String Msg){

	    	android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);
	    	// Setting Dialog Message
	    	alertDialog.setMessage(Msg);
	    	// Setting Dialog Title
	    	alertDialog.setTitle("Aviso");
	    	// Setting Icon to Dialog
	    	alertDialog.setIcon(R.drawable.ecomalertagrave);
	    	// Setting OK Button
	    	alertDialog.setNeutralButton("ok",null);
	    	// Showing Alert Message
	    	alertDialog.show();       	
	    	
	    }	   
		
	    /**
	     * Pressing OK closes this activity.
	     */
	    public void MensagemAlertaVoltar(String Msg){
	    	
	    	android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);

	    	// Setting Dialog Message
	    	alertDialog.setMessage(Msg);

	    	// Setting OK Button
	    	alertDialog.setNeutralButton("ok",
	    			new DialogInterface.OnClickListener() {
		    	        public void onClick(
		    	            DialogInterface dialog, int which) {
						finish();
						
		    	        }
		    	    });	    	

	    	// Showing Alert Message
	    	alertDialog.show();      
	    	
	    }
	    
	    
	    /**
	     * Splits the option list into chooser items. For example, opcoesguias "'A','B'" becomes
	     * "\"A\",\"B\"" and then the items "\"A\"" and "\"B\"". Before a first page has loaded,
	     * the list is "", so the chooser shows one empty item.
	     */
	    public void Filtro(){
	    	
	    	String opcoes = opcoesguias.replaceAll("'","\"");
	    	Log.d("WSX",opcoes);

	    	String[] array = opcoes.split(",");
	    	
	    	android.app.AlertDialog.Builder alert_filtro = new android.app.AlertDialog.Builder(context,R.style.AdmStyledDialog);
	        alert_filtro.setItems(array, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// Storing the choice before Reiniciar makes the reload send it.
	            	filtro = array[which];
					Reiniciar();														
					
	            }
	        });
	        android.app.AlertDialog alert = alert_filtro.create();
	        alert.show();
	    	
	    }
	    /**
	     * Same pattern as Filtro, over opcoesordem, and the choice is stored in ordem.
	     */
	    public void Ordenacao(){
	    	
	    	String opcoes = opcoesordem.replaceAll("'","\"");
	    	Log.d("WSX",opcoes);

	    	String[] array = opcoes.split(",");
	    	
	    	android.app.AlertDialog.Builder alert_filtro = new android.app.AlertDialog.Builder(context,R.style.AdmStyledDialog);
	        alert_filtro.setItems(array, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	ordem = array[which];
	            	
					Reiniciar();														
					
	            }
	        });
	        android.app.AlertDialog alert = alert_filtro.create();
	        alert.show();
	    	
	    }	    
	    /**
	     * Same pattern as Filtro, over opcoesrenovacao, and the choice is stored in renovacao.
	     */
	    public void Renovacao(){
	    	
	    	String opcoes = opcoesrenovacao.replaceAll("'","\"");
	    	Log.d("WSX",opcoes);

	    	String[] array = opcoes.split(",");
	    	
	    	android.app.AlertDialog.Builder alert_filtro = new android.app.AlertDialog.Builder(context,R.style.AdmStyledDialog);
	        alert_filtro.setItems(array, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	renovacao = array[which];
	            	
					Reiniciar();														
					
	            }
	        });
	        android.app.AlertDialog alert = alert_filtro.create();
	        alert.show();
	    	
	    }	    
	    /**
	     * Builds the same query as Carregar, including the current offset and move, adds
	     * gerarpdf=1 and targets the PDF endpoint.
	     */
	    public void Imprimir(){
	    	
	    	if(!offset.equals("0"))move="3";
	        
			String urlstr = "";
			
			urlstr="gerarpdf=1";

			urlstr=urlstr+"&cli="+cli;
			urlstr=urlstr+"&gsosuserid="+gsosuserid;	        
			urlstr=urlstr+"&offset="+offset;
			
			Log.d("WSX","filtro "+filtro);
			try {
				filtro = filtro.replaceAll("\"","");
				urlstr=urlstr+"&filtro="+URLEncoder.encode(filtro,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
			Log.d("WSX","renovacao "+renovacao);
			try {
				renovacao = renovacao.replaceAll("\"","");
				urlstr=urlstr+"&renovacao="+URLEncoder.encode(renovacao,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				ordem = ordem.replaceAll("\"","");
				urlstr=urlstr+"&ordem="+URLEncoder.encode(ordem,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			urlstr=urlstr+"&entidade="+entidade_id;
			urlstr=urlstr+"&inicio="+data_inicio;
			urlstr=urlstr+"&fim="+data_fim;
			urlstr=urlstr+"&move="+move;
			
			URL_WS = conexdb+"services/adm/ret_consulta_contratos_v4_edicoes_pdf.php?"+urlstr;
			
			Log.d("WSX",URL_WS);
			new TaskImprimir().execute();
			
			
	    }	    
	    
	    /**
	     * The link is handed to whichever app handles application/pdf. If no app does,
	     * an alert is shown.
	     */
	    public void AbrirPDF(){
	    	
	        Intent browse= new Intent( Intent.ACTION_VIEW );
	        browse.setDataAndType(Uri.parse( linkpdf ), "application/pdf");
	        // This flag applies only if the target activity is already in the task being started.
	        browse.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        try {
	            startActivity(browse);
	        } catch (ActivityNotFoundException e) {
	            MensagemAlerta("Aviso", "Não há aplicativo para abrir o PDF.");
	        }

	    }	        
	    
		/**
		 * Runs inside doInBackground. It reads "ri" and "linkpdf" from element 0, and a missing
		 * key sets erroconexao to "SIM". It writes the shared page and ret_info fields, so after a
		 * print the scroll listener reads the PDF reply's status.
		 */
		private void JSONFileImprimir(String URL_WS){

			try{
				erroconexao="NAO";

				
				page = new GetHttp(URL_WS).page;
				
				// Nível 0
				JSONObject object = (JSONObject) new JSONTokener(page).nextValue();
				JSONArray listajson = object.getJSONArray("retorno");
				
				
				// Nível 1
				JSONObject retorno0 = (JSONObject) new JSONTokener(listajson.getString(0)).nextValue();
				ret_info = retorno0.getString("ri");
				linkpdf = retorno0.getString("linkpdf");
	
				}catch(Exception e) {
					Log.d("WSX erro json ", e.toString());
	                erroconexao="SIM";
	            }
			
			
	    }

		
	/**
	 * Classe para fazer o GET de uma página web. O conteúdo lido fica em page.
	 */
	class GetHttp{
		public String page = "";
	
		/**
		 * Performs a blocking GET during construction, so it has to run off the UI thread. Any
		 * exception is logged and page stays "".
		 */
		public GetHttp (String url) throws Exception{
			BufferedReader in = null;
			try {
				//Cria um objeto HttpClient
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent", "android");
				//Cria o objeto HttpGet, que representará o verbo GET do protocolo HTTP
				HttpGet request = new HttpGet();
				request.setHeader("Content-Type", "text/plain; charset=utf-8");
				request.setURI(new URI(url));
				//Executa o verbo GET, passando-o para a URL, e obtem uma resposta
				HttpResponse response = client.execute(request);
	            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	            StringBuffer returned = new StringBuffer("");
	            String line = "";
				String NL = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");
	            // Joins lines with the platform line separator, so the body always ends with one.
	            while ((line = in.readLine()) != null) {
	                returned.append(line + NL);
	                // Logs the whole buffer read so far after each line.
	                Log.d("GetHttp", returned.toString());
	            }
	            in.close();
	            Log.d("GetHttp", "Leitura de buffer finalizada");
	            this.page = returned.toString();
	        } catch(Exception ex){
				Log.e("GetHttp", ex.toString());
	        } finally {
	            // Closes the reader again if the read failed before reaching the close above.
	            if (in != null) { try { in.close(); } catch (IOException ex){ Log.e("GetHttp", ex.toString());}}
	        } 	
		}
	}


	
	/**
	 * Calls onLoadMore when the last visible row is within visibleThreshold rows of the end.
	 * loading starts as true, so the first growth in item count counts as a finished load. For
	 * example, with a threshold of 5, row 10 as the first visible, 6 visible rows and 20 items in
	 * total, 10 + 6 + 5 = 21 >= 20 triggers a load.
	 */
	public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	    // The minimum amount of items to have below your current scroll position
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

	    public EndlessScrollListener() { }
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
	        // If the total item count shrank, assume the list is invalidated
	        // and reset back to the initial state
			
			Log.d("WSX","wsx onScroll");
			
	        // A smaller count means the list was rebuilt, so paging restarts. An empty list also
	        // puts the listener back into loading.
	        if (totalItemCount < previousTotalItemCount) {
	        	Log.d("WSX","wsx onScroll1");
	            this.currentPage = this.startingPageIndex;
	            this.previousTotalItemCount = totalItemCount;
	            if (totalItemCount == 0) {
	            	Log.d("WSX","wsx onScroll2");
	            	this.loading = true;
	            }
	        }
	        // If it’s still loading, we check to see if the dataset count has
	        // changed, if so we conclude it has finished loading and update the current page
	        // number and total item count.
			
			Log.d("WSX0","totalItemCount "+totalItemCount);
			Log.d("WSX0","previousTotalItemCount "+previousTotalItemCount);
			
	        // Growth in item count ends a pending load and advances the page number.
	        if (loading && (totalItemCount > previousTotalItemCount)) {
	        	Log.d("WSX", "wsx onScroll3");
	        	Log.d("WSX","totalItemCount "+totalItemCount);
				Log.d("WSX","previousTotalItemCount "+previousTotalItemCount);
	            loading = false;
	            this.previousTotalItemCount = totalItemCount;
	            this.currentPage++;
	        }
	        // If it isn’t currently loading, we check to see if we have breached
	        // the visibleThreshold and need to reload more data.
	        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
	        if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
	        	Log.d("WSX","wsx onScroll4");
	            // Whatever onLoadMore returns becomes the new loading state; true blocks further
	            // triggers until the count grows.
	            loading = onLoadMore(currentPage + 1, totalItemCount);
	            Log.d("WSX","wsx onLoadMore");
	        }
	    }
	    /**
	     * Receives the next page number and the current item count. Return true if more data is
	     * being loaded.
	     */
	    public abstract boolean onLoadMore(int page, int totalItemsCount);
	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	        Log.d("WSX", "Don't take any action on changed");
	    }
	}	
	    
	}
