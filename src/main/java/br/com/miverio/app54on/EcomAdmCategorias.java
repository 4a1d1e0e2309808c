/*
 * Shows a store's product categories in a list fetched from a remote JSON service, and lets the
 * user add a category, edit one, import model tables or option sets, and delete earlier imports.
 * onCreate reads the service base address from the local SQLite config table. loadPageTask then
 * fetches the categories off the UI thread, and MontaPagina fills the list: its first four rows
 * are fixed menu entries and the later rows are categories. Each action runs an AsyncTask whose
 * background step calls one JSON* method. That method stores its outcome in shared fields such as
 * ret_info, erro_conexao, ret_msg, cs and the pMODEL arrays, and the task's onPostExecute reads
 * them to pick the next dialog or screen; a list dialog built from cs must therefore follow the
 * query that filled it.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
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

/**
 * Administração das categorias da loja.
 * Lista as categorias e oferece importação e remoção de tabelas modelo.
 */

public class EcomAdmCategorias extends ListActivity {
	
	/**
	 * Last service URL built. Tasks set it in onPreExecute or doInBackground before passing it to
	 * a JSON method.
	 */
	private String URL_WS;
 	private ProgressDialog pd;
	/**
	 * lojaid is read from the local ecomlojistaadmin table in BuscaDados and is sent as a
	 * parameter with every request in this class.
	 */
	String lojaid,cli,userid,codguia,logado;
	Cursor cursor; 
	private String page; 
	String msgaviso, msgadm,msgerrodebug;
	
	ProgressBar progressbar;
	/**
	 * Length of the category arrays: m from the server plus tara, or 0 after a load that threw.
	 */
	int maxregativ;
	int item;
	/**
	 * The server's demo value; True blanks the Tabelas Modelo menu row.
	 */
	String demo = "False";
	/**
	 * Initial capacity of the row arrays. A SUCCESS load replaces them with arrays of m plus tara
	 * entries.
	 */
	int pmaxreg = 100;
	/**
	 * Parallel arrays indexed by list position, holding the name, id, ct field and dn field of
	 * each row; positions below tara hold the menu.
	 */
	String pNome[] = new String[pmaxreg];
	String pId[] = new String[pmaxreg];
	String pCat[] = new String[pmaxreg];
	String pDn[] = new String[pmaxreg];	
	/**
	 * Labels for the next model list dialog. Each model query refills it, index-matched with the
	 * pMODEL arrays.
	 */
	CharSequence[] cs;
	/**
	 * Model name, id and kind arrays. They start with two slots and are replaced by each model
	 * query, whose length is its m.
	 */
	String pMODELNome[] = new String[2];
	String pMODELId[] = new String[2];
	String pMODELTipo[] = new String[2];
	int maxregmodel = 0;
	
	String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;	
    
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;	
	
	/**
	 * Position of the last tapped list row.
	 */
	int posicao;  
	/**
	 * Next free row index. It is 0 until a SUCCESS load, then tara plus the number of rows placed.
	 */
	int contador= 0;
	/**
	 * Number of fixed menu rows at the top of the list, before the first category.
	 */
	int tara = 4;
	String estoque = "";
	String filtro = "";
	String opcaodetalhe = "1"; 
    String selectedValue = "";
    String cattemp = "";
    String msg = "Ocorreu um erro ao consultar as formas de pagto. desta loja. ";
	String activity_origem = "EcomAdmCategorias";
	String acaoseguinte = "EcomAdm";
	String ret_info = "";
	String erro_conexao = "";
	String produtoid = "";
	String conexdb = "";
	/**
	 * Id and name of the model chosen for import, then name and id of the import chosen for
	 * deletion.
	 */
	String tabelaimportar = "";
	String tabelaimportarnome = "";
	String tabeladeletarnome = "";
	String tabeladeletarid = "";
	String ret_msg = "";
	String dica = "";
	String ret_msg_imp = "";
	String del = "0";
	/**
	 * Filter code 1, 2 or 3 chosen in ConfigurarImportacao and sent as the filtro parameter.
	 */
	String impfiltro = "";
	/**
	 * tipoimp selects between table and extras import in ConfirmarImportar. tipodel is the kind of
	 * the import chosen for deletion.
	 */
	String tipoimp = "";
	String tipodel = "";

	/**
	 * Reads conexdb before the load task starts, because every service URL is built as conexdb
	 * plus a path; if the read fails, conexdb keeps its empty default. The progress dialog shown
	 * here is dismissed by loadPageTask.onPostExecute.
	 */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
        setTitle("Carregando...");
        
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        
		// CanaldeDados CONEXDB 
		try {			
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config",null);			
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} catch (Exception e) {
			Log.d("WSX","Erro ao buscar CONEXDB");
		} finally {
			// The database is closed in finally, so it is also closed after a failed read.
			bancodados.close();
		}
	    
        pd = new ProgressDialog(this,R.style.EcomStyledDialog); //change the ProgressDialog to a particular style
        Log.e("WSX ACTITIVY","********************* EcomAdmCategorias");
        pd.setMessage("Carregando...");  
        
        pd.show();
        
        new loadPageTask().execute();
    } // Fim onCreate
	
	/**
	 * Runs on loadPageTask's background thread. lojaid is taken only when ecomlojistaadmin holds
	 * exactly one row; otherwise it keeps its previous value, which is null on the first load and
	 * is concatenated into the URL as the text null. The result is left in the fields JSONFile
	 * sets.
	 */
	public void BuscaDados(){
		// CanaldeDados Script SQLITE
		try {
	    	bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
	        String query_local = "SELECT * from ecomlojistaadmin";			
			cursor = bancodados.rawQuery(query_local,null);
			
			if (cursor.getCount() == 1 ){ 
				cursor.moveToFirst(); 
	   			lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
        	}
		} catch (Exception e) {
			Log.e("WS 1",e.toString());
		} finally {
			bancodados.close();
		}
		
		// RECUPERAR DADOS REMOTOS
		URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_categorias.php?lojaid=" + lojaid ;
        Log.d("WSX",URL_WS);
		JSONFile(URL_WS);
	}
	
	/**
	 * Overwrites rows 0 to 3 with the fixed menu, so the arrays need at least tara entries;
	 * JSONFile and loadPageTask size them as m plus tara. Row 1 is blank in demo mode, so it no
	 * longer matches Tabelas Modelo in onListItemClick. Row 3 shows the edit hint only when
	 * contador is not 0.
	 */
	public void MontaPagina()
	{
		pNome[0] = "";
		pId[0] = "  ";
		pCat[0] = "  ";
		pDn[0] = "  ";
		
		if ( demo.equals("True") )
		{
			pNome[1] = "  ";
		} else {
			pNome[1] = "Tabelas Modelo";
		}
		pId[1] = "  ";
		pCat[1] = "  ";
		pDn[1] = "  ";
		
		pNome[2] = "Adicionar Categoria";
		pId[2] = "  ";
		pCat[2] = "  ";
		pDn[2] = "  ";			
		
		if ( contador == 0){
			
			pNome[3] = " ";
			pId[3] = "  ";
			pCat[3] = "  ";
			pDn[3] = "  ";
			
		} else {
			
			pNome[3] = "<b>Selecione uma categoria para editar</b>";
			pId[3] = "  ";
			pCat[3] = "  ";
			pDn[3] = "  ";				
			
		}	
		
		// The adapter receives pCat before pId, an order different from the field declarations.
		setListAdapter(new EcomAdmCategoriasAdapter(this, pNome, pCat, pId, pDn));
		Log.d("WSX","Contador "+contador);

		// contador 0 means no SUCCESS response has placed rows, so the user is offered to create
		// the first category.
		if ( contador == 0 ) VamosAdicionar();
	}
	
	/**
	 * SIM starts AdicionarTask, which opens the editor for the new category on success. NÃO only
	 * closes the dialog.
	 */
	public void VamosAdicionar()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		builder.setIcon(R.drawable.ecomalertagrave);
		builder.setMessage(Html.fromHtml("Vamos inserir a primeira categoria ?"));

		builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
				new AdicionarTask().execute();	
			}				
		});

		builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}				
		}); 
		builder.show();	
	}	
	
	/**
	 * Picks the action by the row position and by the value the adapter returns, compared with the
	 * labels MontaPagina writes. Row 0 leaves the screen, and the two menu labels open their
	 * actions. Row 3 and blank labels show a toast. Any other row opens the editor with the pId
	 * entry at that position; with categories from index 4, tapping position 5 sends pId[5], the
	 * second element of retorno.
	 */
	@Override 
	protected void onListItemClick(ListView l, View v, int position, long id){ 	 
		 
		String opcao = (String) getListAdapter().getItem(position);
		// A null item is treated as blank so the equals calls below cannot throw.
		if ( opcao == null ) opcao = "  ";
		posicao = position;
		
		// ########## TITULO
		if ( posicao == 0 ) {
			Sair();
		} else if ( (opcao.equals("Tabelas Modelo")) ) {
			Log.d("WSX","OPCOES TABELAS MODELO");
			OpcoesTabelasModelo();
			
		} else if ( (opcao.equals("Adicionar Categoria")) ) {
			new AdicionarTask().execute();
		} else if ( (opcao.equals("  ")) || (posicao == 3 ) ) {
			Toast.makeText(this, "Nenhuma Opção Selecionada.",Toast.LENGTH_SHORT).show();	
		} else {	
		
			produtoid = pId[posicao];		
			ProdutoEditar();	
		}		
	}
	
	/**
	 * Expects {"retorno":[...]}, where each element is a JSON string holding an object. Element 0
	 * carries the status fields r, demo, dica and m, plus the row fields. Every failure, including
	 * an empty page from GetHttp, sets ret_info to FAILURE with no record count.
	 */
	private void JSONFile(String jsonurl) {
		try {
			
			//GET external data
			page = new GetHttp(jsonurl).page;
			//new JSON parser      
			JSONTokener tokener = new JSONTokener(page);
			JSONObject json = (JSONObject) tokener.nextValue();
			//use the RETORNO as a JSONArray
			JSONArray retorno = json.getJSONArray("retorno");
			// Seção que captura dados
			//get a JSONObject from the retorno
			JSONTokener tokener2 = new JSONTokener(retorno.getString(0));
			JSONObject prod = (JSONObject) tokener2.nextValue();
			ret_info = prod.getString("r");
			demo = prod.getString("demo");
			dica = prod.getString("dica");
			// m is read before r is checked, so a reply that is not SUCCESS still leaves
			// maxregativ at m plus tara. loadPageTask treats r FAILURE with m 0, which gives
			// maxregativ equal to tara, as an empty store rather than an error.
			maxregativ = Integer.valueOf(prod.getString("m"));
	        maxregativ = maxregativ + tara;

			if ( ret_info.equals("SUCCESS") ) {
	        
				maxregativ = Integer.valueOf(prod.getString("m"));
				maxregativ = maxregativ + tara;
				// Arrays are resized to exactly m plus tara. For example, m 3 gives 7 slots: 0 to
				// 3 for the menu and 4 to 6 for categories. retorno must hold at most m elements;
				// a longer one writes past the end, and the catch then reports FAILURE.
				pNome = new String[maxregativ];
				pId = new String[maxregativ];
				pCat = new String[maxregativ];
				pDn = new String[maxregativ];
	
		
		         // Blanking starts at contador, which is 0 on the first load and the previous row
		         // count on a reload.
		         for (int i = contador; i < maxregativ; i++) {
		        	 pNome[i] = "  ";
		        	 pId[i] = "  ";
		        	 pCat[i] = "  ";
		        	 pDn[i] = "  ";
		         }
		        
					// Rows start after the tara menu entries. After the loop, contador equals tara
					// plus the number of elements, including element 0, which carries both the
					// status and the first category.
					contador = tara;
					
			        for (int i = 0; i < retorno.length(); i++) {
			        
					//new JSON parser
						JSONTokener tokener1 = new JSONTokener(retorno.getString(i));
						JSONObject produto = (JSONObject) tokener1.nextValue();
						
			         //Array de STRING	         
						pNome[contador] = produto.getString("nm");
						pId[contador] = produto.getString("id");	
						pCat[contador] = produto.getString("ct");	
						pDn[contador] = produto.getString("dn");
						contador++;
			        }        
			}        
			Log.d("WSX","Sincronizado com sucesso");
			
		} catch (Exception e) {
			Log.d("WSXp",e.toString());
			ret_info = "FAILURE";
			// maxregativ 0 never equals tara, so loadPageTask shows the error dialog and closes
			// the screen instead of building an empty list.
			maxregativ = 0;
		}
	}	
	
    /**
     * Reads the outcome and the new category's id from element 0. Only a thrown exception,
     * including the parse of an empty page, sets erro_conexao to SIM. A reply with r other than
     * SUCCESS leaves erro_conexao as AdicionarTask cleared it.
     */
    private void JSONFileAd(String jsonurl) {
		try {

			//GET external data
			page = new GetHttp(jsonurl).page;
			//new JSON parser      
			JSONTokener tokener = new JSONTokener(page);
			JSONObject json = (JSONObject) tokener.nextValue();
			//use the RETORNO as a JSONArray
			JSONArray retorno = json.getJSONArray("retorno");
			// Seção que captura dados
			//get a JSONObject from the retorno
			JSONTokener tokener2 = new JSONTokener(retorno.getString(0));
			JSONObject prod = (JSONObject) tokener2.nextValue();
			ret_info = prod.getString("r");
			produtoid = prod.getString("id");
		} catch (Exception e) {
			Log.d("WSX",e.toString());
			erro_conexao = "SIM";
		}
	}
    
	/**
	 * Used for the first load and again after each import or deletion to rebuild the list. It
	 * dismisses pd, which onCreate shows; when other tasks start a reload, pd is already
	 * dismissed.
	 */
	public class loadPageTask extends AsyncTask<String, Void, Void> {
		    	@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected Void doInBackground(String... params) {
	    	BuscaDados();
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        if( pd!=null ) {
	            pd.dismiss();
	        }
	        // Only FAILURE is handled here. Any other non-SUCCESS value goes to MontaPagina with
	        // the arrays as they were.
	        if ( ret_info.equals("FAILURE") ) 
	        {	   
	        	// acaoseguinte is the next action that EcomAviso passes on.
	        	acaoseguinte = "Inicio";
		        // Equal to tara when the server answered r FAILURE with m 0, meaning a store with
		        // no categories. The arrays shrink to the four menu rows and the page is built;
		        // with contador 0, it then offers to add the first category.
		        if ( maxregativ == tara ) 
		        {	
		        	pNome = new String[tara];
		    		pId = new String[tara];
		    		pCat = new String[tara];
		    		pDn = new String[tara];
		        	MontaPagina();
		        } else {
		        	msgaviso = "Não foi possível acessar o banco de dados no momento.";
		        	msgadm = "Erro 1 ";
		        	// Pressing ok on this alert finishes the activity.
		        	MensagemAlertaVoltar("Houve um erro ao buscar os produtos. Tente novamente, se o problema persistir contate o suporte.");
		        }
	        } else {
	        	MontaPagina();
	        }	        
	    }
	}
	
	/**
	 * Asks the service to create a category for lojaid and opens the editor for it on success.
	 * ret_info and erro_conexao are cleared first, so values from an earlier request cannot be
	 * read as this one's outcome.
	 */
	public class AdicionarTask extends AsyncTask<String, Void, Void> {
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        pd.setMessage("Aguarde...");
	        pd.show();
	        ret_info = "";
		    erro_conexao = "";
	    }
	    
	    @Override
	    protected Void doInBackground(String... params) {			
			URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_categoria_adicionar.php?lojaid="+lojaid;
			Log.d("WSX",URL_WS);						
			JSONFileAd(URL_WS);			
			return null;
	    }			
		
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        if( pd!=null ) {
	            pd.dismiss();
	        }
	        // A thrown exception is reported first. Otherwise only r equal to SUCCESS, in any
	        // letter case, proceeds, with produtoid already set by JSONFileAd to the new id.
	        if ( erro_conexao.equals("SIM") ) 
			{
				MensagemAlerta("Aviso","Houve um erro ao adicionar o ítem");
			} else if ( ret_info.toUpperCase().equals("SUCCESS") ) 
			{
				ProdutoEditar();
			} else 
			{
				MensagemAlerta("Aviso","Houve um erro ao adicionar o ítem");
			}	        
	    }
	}
	
	/**
	 * Performs a blocking HTTP GET in its constructor and keeps the body in page, so it is built
	 * inside doInBackground by every caller. Any failure is logged and leaves page empty instead
	 * of propagating, and callers detect it when parsing that empty text throws.
	 */
	class GetHttp {
		public String page = "";

		public GetHttp(String pageUrl) throws Exception {
			BufferedReader in = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter( 
						"http.useragent", "android");
				HttpGet request = new HttpGet();
				request.setHeader("Content-Type", "text/plain; charset=utf-8");
				request.setURI(new URI(pageUrl));
				HttpResponse response = httpclient.execute(request);
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));						
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// readLine strips line endings, so each line gets the platform separator back and
				// the body keeps its line structure.
				String NL = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while((line = in.readLine()) != null) {
					sb.append(line + NL);
					Log.d("GetHttp", sb.toString());
				}
				in.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");
				page = sb.toString();
			}
			catch (Exception e) {
				Log.e("GetHttp", e.toString());
			} finally {
				if (in != null){
					try {
						in.close();
					} catch (IOException e) {
						Log.e("GetHttp", e.toString());
					}
				}
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		Sair();
	}
	
	public void Sair()
	{	
		this.finish();	
	}
	
	/**
	 * Closes this screen and opens EcomAvisoPlus with extras for the warning texts, the next
	 * action, the origin name and lojaid. msgaviso, msgadm and acaoseguinte must be set before the
	 * call.
	 */
	public void EcomAviso()
	{
		try {
			this.finish();
			Intent myIntent = new Intent(this, EcomAvisoPlus.class); 
			myIntent.setAction(Intent.ACTION_MAIN);
			myIntent.putExtra("msg", msgaviso);
			myIntent.putExtra("msgadm", msgadm);
			myIntent.putExtra("acaoseguinte",acaoseguinte);
			myIntent.putExtra("origem", activity_origem);
			myIntent.putExtra("lojaid", lojaid);
			startActivity(myIntent);
		} catch (Exception e) {
			MensagemAlerta("Erro","Erro ao abrir."+e);
		}	
	}
	
	
	/**
	 * Opens the category editor only when produtoid is neither 0 nor empty; otherwise nothing
	 * happens. finish runs before startActivity, so this screen is not on the back stack behind
	 * the editor.
	 */
	public void ProdutoEditar()
	{
		Log.d("WSX","produto id "+produtoid);	
		if ( (!produtoid.equals("0")) && (!produtoid.equals("")) )
		{
			this.finish();
			Log.d("WSX","finish");
			try {
				Intent myIntent = new Intent(this, EcomAdmCategoriaEditar.class); 
				myIntent.setAction(Intent.ACTION_MAIN);
				myIntent.putExtra("produtoid", produtoid);
				startActivity(myIntent);
				
			} catch (Exception e) {
				MensagemAlerta("Erro","Erro ao abrir." + e.toString() );
			}  
		}		
	}
	
	
	  /**
	   * Lists the entries JSONFileImpCon placed in cs. The tapped index selects the same index in
	   * pMODELNome and pMODELId, so all three arrays must come from the same query.
	   */
	  public void ListarExtras()
	  {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);
		builder.setTitle("Importar:");
		// add a list
		builder.setItems(cs, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	tabelaimportarnome = pMODELNome[which];
		    	tabelaimportar = pMODELId[which];
		    	ConfigurarImportacao();
		    }
		});
		
		// create and show the alert dialog
		androidx.appcompat.app.AlertDialog dialog = builder.create();
		dialog.show();
	  }	  
	  
	  public void run_remoto_importar() {
		// URL_WS is assigned inside the log call, so the URL is both stored and logged. It carries
		// the selected model id and the impfiltro chosen in ConfigurarImportacao.
		Log.d("WSX",URL_WS = conexdb+"services/ecom/adm/estilos/ecom_importar_extras_modelo.php?lojaid="+lojaid+ "&tabela="+tabelaimportar+"&filtro="+impfiltro); 
		JSONFileImp(URL_WS);
	  }
	  
	  /**
	   * erro_conexao and ret_info are preset to NÃO and FAILURE, so the caller always sees a
	   * defined outcome. A thrown exception switches erro_conexao to SIM, and ImportarExtrasTask
	   * shows ret_msg only while erro_conexao is NÃO.
	   */
	  private void JSONFileImp(String jsonurl) {

			try {
				
				erro_conexao = "NÃO";
				ret_info = "FAILURE";
					
				page = new GetHttp(jsonurl).page;		
										
				//new JSON parser      
				JSONTokener tokener = new JSONTokener(page);
				JSONObject json = (JSONObject) tokener.nextValue();
		        //use the RETORNO as a JSONArray
				JSONArray retorno = json.getJSONArray("retorno");
				
				// Seção que captura dados
				//get a JSONObject from the retorno
				JSONTokener tokener2 = new JSONTokener(retorno.getString(0));
				JSONObject prod = (JSONObject) tokener2.nextValue();
				ret_info = prod.getString("r");
				ret_msg = prod.getString("msg");
						
			} catch (Exception e) {
				Log.d("WSX",e.toString());
				erro_conexao = "SIM";
			}
		}



		/**
	 * Chama WebService
	 */
	private void JSONFileImpCon(String jsonurl) {
		
		// When r is SUCCESS, fills cs, pMODELNome and pMODELId with m entries, each label being >
		// followed by the name; m 2 with names A and B gives labels > A and > B. pMODELTipo is
		// left as it was. retorno is expected to hold m elements, because the arrays and cs are
		// sized by m.
		try {
		
				//GET external data
				page = new GetHttp(jsonurl).page;
	
				//new JSON parser      
				JSONTokener tokener = new JSONTokener(page);
				JSONObject json = (JSONObject) tokener.nextValue();
		        //use the RETORNO as a JSONArray
				JSONArray retorno = json.getJSONArray("retorno");
				
				// Seção que captura dados
				//get a JSONObject from the retorno
				JSONTokener tokener2 = new JSONTokener(retorno.getString(0));
				JSONObject prod = (JSONObject) tokener2.nextValue();
				ret_info = prod.getString("r");
				maxregmodel = Integer.valueOf(prod.getString("m"));
				
		        if ( ret_info.equals("SUCCESS") ) 
		        {
					maxregmodel = Integer.valueOf(prod.getString("m"));
					pMODELNome = new String[maxregmodel];
					pMODELId = new String[maxregmodel];		
					for (int i = 0; i < maxregmodel; i++) {
						pMODELNome[i] = "";
						pMODELId[i] = "";
					}
					cs = new String[maxregmodel]; // ARRAY QUE MOSTRA AS OPCOES NA LISTA
					
			        for (int i = 0; i < retorno.length(); i++) {
			        
					//new JSON parser
					JSONTokener tokener1 = new JSONTokener(retorno.getString(i));
					JSONObject produto = (JSONObject) tokener1.nextValue();
						
			        //Array de STRING	         
			        pMODELNome[i] = produto.getString("nm");
			        pMODELId[i] = produto.getString("id");	
					cs[i] = "> "+ pMODELNome[i];	
					Log.d("WSX ",pMODELNome[i]);
					Log.d("WSX ",pMODELId[i]);
					
			        }        
			}				
			Log.d("WSX ","Sincronizado com sucesso");
		} catch (Exception e) {   
			Log.d("WSX ",e.toString());
			MensagemAlerta("Oops!","Houve um erro ao consultar o banco de dados.");
		}
	}
	
	/**
	 * Chama WebService
	 */
	private void JSONFileConsultarTabelasModelo(String jsonurl) {
		
		// Unlike the other model queries, labels here come from the tp field, and m is read only
		// after r is SUCCESS. A thrown exception sets ret_info to ERRO, which
		// ImportarConsultarTabelasModeloTask reports as a query error, separate from a FAILURE
		// reply meaning no tables are available.
		try {
		
				//GET external data
				page = new GetHttp(jsonurl).page;
	
				//new JSON parser      
				JSONTokener tokener = new JSONTokener(page);
				JSONObject json = (JSONObject) tokener.nextValue();
		        //use the RETORNO as a JSONArray
				JSONArray retorno = json.getJSONArray("retorno");
				
				// Seção que captura dados
				//get a JSONObject from the retorno
				JSONTokener tokener2 = new JSONTokener(retorno.getString(0));
				JSONObject prod = (JSONObject) tokener2.nextValue();
				ret_info = prod.getString("r");
				Log.d("WSX ","ret_info "+ret_info);
		        if ( ret_info.equals("SUCCESS") ) 
		        {
					maxregmodel = Integer.valueOf(prod.getString("m"));
					pMODELNome = new String[maxregmodel];
					pMODELId = new String[maxregmodel];		
					pMODELTipo = new String[maxregmodel];
					for (int i = 0; i < maxregmodel; i++) {
						pMODELNome[i] = "";
						pMODELId[i] = "";
						pMODELTipo[i] = "";
					}
					cs = new String[maxregmodel]; // ARRAY QUE MOSTRA AS OPCOES NA LISTA
					
			        for (int i = 0; i < retorno.length(); i++) {
			        
					//new JSON parser
					JSONTokener tokener1 = new JSONTokener(retorno.getString(i));
					JSONObject produto = (JSONObject) tokener1.nextValue();
						
			        //Array de STRING	         
			        pMODELNome[i] = produto.getString("nm");
			        pMODELId[i] = produto.getString("id");	
			        pMODELTipo[i] = produto.getString("tp");
					cs[i] = "> "+ pMODELTipo[i];	
					Log.d("WSX ",pMODELNome[i]);
					Log.d("WSX ",pMODELId[i]);
					
			        }        
			}		
			Log.d("WSX ","Sincronizado com sucesso");
		} catch (Exception e) {   
			Log.d("WSX ",e.toString());
			ret_info = "ERRO";
		}
	}
	
	/**
	 * Chama WebService
	 */
	private void JSONFileImportarTabelaModelo(String jsonurl) {

		// Uses the same preset outcome as JSONFileImp and also reads msg_imp.
		// ImportarTabelaModeloTask appends msg_imp to its success message when it is not empty.
		try {
			
			erro_conexao = "NÃO";
			ret_info = "FAILURE";
				
			page = new GetHttp(jsonurl).page;		
									
			//new JSON parser      
			JSONTokener tokener = new JSONTokener(page);
			JSONObject json = (JSONObject) tokener.nextValue();
	        //use the RETORNO as a JSONArray
			JSONArray retorno = json.getJSONArray("retorno");
			
			// Seção que captura dados
			//get a JSONObject from the retorno
			JSONTokener tokener2 = new JSONTokener(retorno.getString(0));
			JSONObject prod = (JSONObject) tokener2.nextValue();
			ret_info = prod.getString("r");
			ret_msg = prod.getString("msg");
			ret_msg_imp = prod.getString("msg_imp");
					
		} catch (Exception e) {
			Log.d("WSX",e.toString());
			erro_conexao = "SIM";
		}
	}
	
	  /**
	   * Listagem de tabelas modelo importadas
	   */
	private void JSONFileConsultarTabelasModeloImportadas(String jsonurl) {
			
			// Fills the model arrays with the store's imports: name, id and tp. tp is the kind
			// that ConfirmarDeletar accepts only as tab or set, and labels show the name. A thrown
			// exception sets FAILURE, while a VAZIO reply stays in ret_info and the task reports
			// it as nothing to delete.
			try {
			
					//GET external data
					page = new GetHttp(jsonurl).page;
		
					//new JSON parser      
					JSONTokener tokener = new JSONTokener(page);
					JSONObject json = (JSONObject) tokener.nextValue();
			        //use the RETORNO as a JSONArray
					JSONArray retorno = json.getJSONArray("retorno");
					
					// Seção que captura dados
					//get a JSONObject from the retorno
					JSONTokener tokener2 = new JSONTokener(retorno.getString(0));
					JSONObject prod = (JSONObject) tokener2.nextValue();
					ret_info = prod.getString("r");
					maxregmodel = Integer.valueOf(prod.getString("m"));
					
			        if ( ret_info.equals("SUCCESS") ) 
			        {
						maxregmodel = Integer.valueOf(prod.getString("m"));
						pMODELNome = new String[maxregmodel];
						pMODELId = new String[maxregmodel];		
						pMODELTipo = new String[maxregmodel];
						for (int i = 0; i < maxregmodel; i++) {
							pMODELNome[i] = "";
							pMODELId[i] = "";
							pMODELTipo[i] = "";
						}
						cs = new String[maxregmodel]; // ARRAY QUE MOSTRA AS OPCOES NA LISTA
						
				        for (int i = 0; i < retorno.length(); i++) {
				        
						//new JSON parser
						JSONTokener tokener1 = new JSONTokener(retorno.getString(i));
						JSONObject produto = (JSONObject) tokener1.nextValue();
							
				        //Array de STRING	         
				        pMODELNome[i] = produto.getString("nm");
				        pMODELId[i] = produto.getString("id");	
				        pMODELTipo[i] = produto.getString("tp");
						cs[i] = "> "+ pMODELNome[i];	
						Log.d("WSX ",pMODELNome[i]);
						Log.d("WSX ",pMODELId[i]);
						
				        }        
				}		
				Log.d("WSX ","Sincronizado com sucesso");
			} catch (Exception e) {   
				Log.d("WSX ",e.toString());
				ret_info = "FAILURE";
			}
	 }
	  
	  /**
	   * Apaga a importação de tabela modelo selecionada
	   */
	private void JSONFileDeletarTabelasModelo(String jsonurl) {

			// Uses the same preset outcome as JSONFileImp: NÃO and FAILURE until the reply is
			// read, and SIM only on a thrown exception.
			try {
				
				erro_conexao = "NÃO";
				ret_info = "FAILURE";
					
				page = new GetHttp(jsonurl).page;		
										
				//new JSON parser      
				JSONTokener tokener = new JSONTokener(page);
				JSONObject json = (JSONObject) tokener.nextValue();
		        //use the RETORNO as a JSONArray
				JSONArray retorno = json.getJSONArray("retorno");
				
				// Seção que captura dados
				//get a JSONObject from the retorno
				JSONTokener tokener2 = new JSONTokener(retorno.getString(0));
				JSONObject prod = (JSONObject) tokener2.nextValue();
				ret_info = prod.getString("r");
				ret_msg = prod.getString("msg");
						
			} catch (Exception e) {
				Log.d("WSX",e.toString());
				erro_conexao = "SIM";
			}
		}
	  
	
	  /**
	   * Shows msgalerta with an ok button that only closes the dialog.
	   */
	  public  void MensagemAlerta(String titulo, String msgalerta)
		{
	  		androidx.appcompat.app.AlertDialog.Builder alerta = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);
			alerta.setMessage(msgalerta);
			alerta.setNeutralButton("ok", null);
			alerta.show();
		}	
	  
	  /**
	   * Same alert, but ok finishes the activity; loadPageTask uses it when the list cannot be
	   * loaded.
	   */
	  public  void MensagemAlertaVoltar(String msgalerta)
		{
		  	AlertDialog.Builder alerta = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
			alerta.setMessage(msgalerta);
	        alerta.setNeutralButton("ok", new DialogInterface.OnClickListener() 
	        {
				public void onClick(DialogInterface dialog, int which) {
		        	finish();
				}
			});
	        alerta.show();
		}	
	  
	  /**
	   * Offers three choices. Importing tables or products opens EcomAdmTabelasModelo, importing
	   * option sets opens EcomAdmTabelasSets, and deleting imports first queries the store's
	   * existing imports. tipoimp records the first two choices.
	   */
	  public void OpcoesTabelasModelo() 
		{	
			Log.d("WSX","OPCOES TABELAS MODELO DIALOG");
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.EcomAdmStyledOpcao); 
			builder.setTitle("Tabelas Modelo");  
			builder.setIcon(R.drawable.maisdetalhes);
			builder.setPositiveButton("\nImportar Tabelas ou Produtos\n", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   tipoimp = "tab";
	            	   ImportarConsultarTabelasModelo();
	               }
	           });
			builder.setNegativeButton("\nImportar Sets de Opções\n", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   tipoimp = "set";
	            	   ImportarConsultarSets();	            	   
	               }
	           });
			builder.setNeutralButton("\nApagar importações\n", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new ImportarConsultarTabelasModeloImportadasTask().execute();	            	   
				}
			});
			builder.show();
		}	
	  
	  /**
	   * Runs without the progress dialog. onPreExecute presets FAILURE and builds the URL before
	   * the query. SUCCESS lists the imports, VAZIO means none exist, and any other value,
	   * including FAILURE from a thrown exception, is reported as an error.
	   */
	  public class ImportarConsultarTabelasModeloImportadasTask extends AsyncTask<String, Void, Void> {
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        ret_info = "FAILURE";  
				URL_WS = conexdb+"services/ecom/adm/estilos/ecom_deletar_modelo_consultar.php?lojaid="+lojaid;
		        Log.d("WSX",URL_WS);	             
		    }
		    
		    @Override
		    protected Void doInBackground(String... params) {
		    	JSONFileConsultarTabelasModeloImportadas(URL_WS);
		        return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);
		        if ( ret_info.equals("SUCCESS") )
				{
		        	ListarTabelasModeloImportadas();
				} else if ( ret_info.equals("VAZIO")) {
		        	MensagemAlerta("Oops!","Você não temo tabelas importadas para deletar."); 
				} else 
				{
					MensagemAlerta("Oops!","Houve um erro ao verificar as tabelas já importadas.");
				}
		    }
		}
	  
	  /**
	   * Hands table import to EcomAdmTabelasModelo; this screen is not finished and stays
	   * underneath.
	   */
	  public void ImportarConsultarTabelasModelo() 
		{	
			try {
				Intent myIntent = new Intent(this, EcomAdmTabelasModelo.class); 
				myIntent.setAction(Intent.ACTION_MAIN);
				startActivity(myIntent);
			} catch (Exception e) {
				MensagemAlerta("Erro","Erro ao abrir."+e);
			}	
		}    
	  public void ImportarConsultarSets() 
		{	
			try {
				Intent myIntent = new Intent(this, EcomAdmTabelasSets.class); 
				myIntent.setAction(Intent.ACTION_MAIN);
				startActivity(myIntent);
			} catch (Exception e) {
				MensagemAlerta("Erro","Erro ao abrir."+e);
			}	
		}   
	  
	  
	  /**
	   * Fetches the model extras available to the store and lists them for import when r is
	   * SUCCESS. On any other outcome it shows ret_msg.
	   */
	  public class ImportarConsultarExtrasTask extends AsyncTask<String, Void, Void> {
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        pd.setMessage("Aguarde...");	        
		        pd.show();
		        ret_info = "FAILURE";  
				URL_WS = conexdb+"services/ecom/adm/estilos/ecom_importar_extras_modelo_consultar.php?lojaid="+lojaid;
		        Log.d("WSX",URL_WS);	             
		    }
		    
		    @Override
		    protected Void doInBackground(String... params) {
		    	JSONFileImpCon(URL_WS);
		        return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);
		        
		        if( pd!=null ) {
		            pd.dismiss();
		        }
		        
		        if ( ret_info.equals("SUCCESS") )
				{
					ListarExtras();
				} else 
				{
					MensagemAlerta("Oops!",ret_msg);
				}
		    }
		}
	  
	  /**
	   * Only tipoimp equal to pd runs ImportarTabelaModeloTask; every other value runs
	   * ImportarExtrasTask. Both tasks use tabelaimportar and impfiltro, which the list dialog and
	   * ConfigurarImportacao set.
	   */
	  public void ConfirmarImportar()
	  {

         androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);
         builder.setTitle("ATENÇÃO");
         
         builder.setMessage("A tabela modelo " + tabelaimportarnome + " será importada, confirmar importação ? ");
         builder.setIcon(R.drawable.ecomalerta);
         builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
              	   
	           		if ( tipoimp.equals("pd") ) {
	 					new ImportarTabelaModeloTask().execute();
	           		} else {
						new ImportarExtrasTask().execute();
	           		}	
               }
           });
         builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
               	   dialog.cancel();
               }
           });
         builder.show();
      }
	 
	  /**
	   * tipodel comes from the tp field of the tapped import. Only tab and set get a confirmation,
	   * each with its own warning. SIM starts DeletarTabelasModeloTask, which picks its endpoint
	   * by the same value.
	   */
	  public void ConfirmarDeletar()
	  {
        if ( (tipodel.equals("tab")) || (tipodel.equals("set")) )
	    {
	         androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);
	         builder.setTitle("ATENÇÃO");
	         
	         if ( tipodel.equals("tab") )
	         {
	        	 builder.setMessage("TODOS OS PRODUTOS DA TABELA <"+tabeladeletarnome+"> SERÃO APAGADOS. VOCÊ TEM CERTEZA QUE QUER DELETAR ? ");
	         } else if ( tipodel.equals("set") ) 
	         {
	        	 builder.setMessage("TODOS OS ÍTENS DO <"+tabeladeletarnome+"> SERÃO APAGADOS. VOCÊ TEM CERTEZA QUE QUER DELETAR ? ");
	         }	         
	         builder.setIcon(R.drawable.ecomalerta);
	         builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   
	            	   new DeletarTabelasModeloTask().execute();
	            	   
	               }
	           });
	         builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	               	   dialog.cancel();
	               }
	           });
	         builder.show();
	     } else {
	    	 MensagemAlerta("Erro","Houve um erro ao selecionar os impostados.");
	     }
      }
	  
	  /**
	   * Uses pMODELTipo as the shown name, matching the tp labels that
	   * JSONFileConsultarTabelasModelo put in cs, and takes the id at the same index.
	   */
	  public void ListarTabelasModelo()
	  {
			
		Log.d("WSX ", "ret_info "+ret_info);
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);		 
		builder.setTitle("Modelos de Tabelas para Importar");
		// add a list
		builder.setItems(cs, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {

		    	tabelaimportarnome = pMODELTipo[which];	    	
		    	tabelaimportar = pMODELId[which];
		    	ConfigurarImportacao();
		    }
		});
		// create and show the alert dialog
		androidx.appcompat.app.AlertDialog dialog = builder.create();
		dialog.show();

	  } 
	  
	  /**
	   * Maps the three buttons to impfiltro values: 1 for with price and available, 2 for without
	   * price and unavailable, 3 for with price and unavailable. Each button then asks for
	   * confirmation.
	   */
	  public void ConfigurarImportacao() 
	  {	
	         androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);
	         builder.setTitle("Configuração");
	         builder.setMessage("Deseja importar a tabela " + tabelaimportarnome + " de que forma ? ");
	         builder.setIcon(R.drawable.ecomalerta);
	         builder.setPositiveButton("Com Preço e Disponível", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	            	  impfiltro = "1";
	            	  ConfirmarImportar();
	              }
	          });
	         builder.setNegativeButton("Sem Preço e Não Disponível", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	              	  impfiltro = "2";
	              	  ConfirmarImportar();
	              }
	          });
	         builder.setNeutralButton("Com Preço e Não Disponível", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	             	  impfiltro = "3";
	             	  ConfirmarImportar();
	             }
	         });
					
		      builder.show();
	  }
	  
	  /**
	   * Queries the model tables open for import and lists them on SUCCESS. FAILURE, whether
	   * preset here or sent by the server, means none are available. ERRO from a thrown exception
	   * means the query failed.
	   */
	  public class ImportarConsultarTabelasModeloTask extends AsyncTask<String, Void, Void> {
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        pd.setMessage("Verificando tabelas modelo disponíveis para importação...");	        
		        pd.show();
		        ret_info = "FAILURE";  
				URL_WS = conexdb+"services/ecom/adm/estilos/ecom_importar_tabela_modelo_consultar.php?lojaid="+lojaid;
		        Log.d("WSX",URL_WS);	             
		    }
		    
		    @Override
		    protected Void doInBackground(String... params) {
		    	JSONFileConsultarTabelasModelo(URL_WS);
		        return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);
		        if( pd!=null ) {
		            pd.dismiss();
		        }  
		        if ( ret_info.equals("SUCCESS") )
				{
					ListarTabelasModelo();
				} else if ( ret_info.equals("FAILURE")) {
					MensagemAlerta("Oops!","Não encontrei tabelas modelo disponíveis no momento para sua loja. Consulte o suporte.");
				} else 
				{
					MensagemAlerta("Oops!","Houve um erro ao consultar o banco de dados.");
				}  			
		    }
		}
	  
	  /**
	   * Builds the URL in the background step from tabelaimportar and impfiltro. On success it
	   * shows the message, with msg_imp on a new line when present, and reloads the category list
	   * through loadPageTask.
	   */
	  public class ImportarTabelaModeloTask extends AsyncTask<String, Void, Void> {
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        pd.setMessage("Aguarde...");	        
		        pd.show();
		    }
		    
		    @Override
		    protected Void doInBackground(String... params) {
		        URL_WS = conexdb+"services/ecom/adm/estilos/ecom_importar_tabela_modelo.php?lojaid="+lojaid+"&lojamodelo="+tabelaimportar+"&filtro="+impfiltro;
		        Log.d("WSX",URL_WS);	             
		    	JSONFileImportarTabelaModelo(URL_WS);
		        return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);
		        if( pd!=null ) {
		            pd.dismiss();
		        }
		        
		        // erro_conexao is NÃO unless the request threw, because
		        // JSONFileImportarTabelaModelo presets it.
		        if ( erro_conexao.equals("NÃO") )
				{
					if ( ret_info.equals("SUCCESS") )
					{
						String txtmsg = "Tabela Importada.";
						if ( !ret_msg_imp.equals("") ) 
						{	
							txtmsg = txtmsg + "\n" + ret_msg_imp;
						} 					
						MensagemAlerta("Importação",txtmsg);	
						new loadPageTask().execute();
					} else 
					{
						MensagemAlerta("Oops!",ret_msg);
					}  			
				} else 
				{
					MensagemAlerta("Oops!","Houve um erro ao importar a tabela.");
				}
		    }
		}
	  
	  /**
	   * Runs run_remoto_importar in the background and reloads the list on success. JSONFileImp
	   * presets the outcome fields this task reads.
	   */
	  public class ImportarExtrasTask extends AsyncTask<String, Void, Void> {
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        pd.setMessage("Aguarde...");	        
		        pd.show();
		    }
		    
		    @Override
		    protected Void doInBackground(String... params) {
		    	run_remoto_importar();
		        return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);
		        if( pd!=null ) {
		            pd.dismiss();
		        }
		        
		        if ( erro_conexao.equals("NÃO") )
						{
							if ( ret_info.equals("SUCCESS") )
							{
								MensagemAlerta("Importação","Produtos importados");	
								new loadPageTask().execute();
							} else 
							{
								MensagemAlerta("Oops!",ret_msg);
							}  			
						} else 
					{
						MensagemAlerta("Oops!","Houve um erro ao importar a tabela.");
					}
		    }
		}
	  
	  
	  /**
	   * Deletes the selected import. tab uses the table endpoint and any other value uses the sets
	   * endpoint, each with tabeladeletarid as tabdel. RemoveEspacos then rewrites spaces and
	   * apostrophes anywhere in the whole URL, including conexdb.
	   */
	  public class DeletarTabelasModeloTask extends AsyncTask<String, Void, Void> {
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        pd.setMessage("Aguarde...");	        
		        pd.show();
		    }
		    
		    @Override
		    protected Void doInBackground(String... params) {
		    	
		    	if ( tipodel.equals("tab") )
		        {
		    		URL_WS = conexdb+"services/ecom/adm/estilos/ecom_deletar_importacao_tabela_modelo.php?lojaid="+lojaid+"&tabdel="+tabeladeletarid;
		        } else 
		        {
		        	URL_WS = conexdb+"services/ecom/adm/estilos/ecom_deletar_importacao_sets_modelo.php?lojaid="+lojaid+"&tabdel="+tabeladeletarid;
		        }
		        URL_WS = RemoveEspacos(URL_WS);
		        Log.d("WSX",URL_WS);	             
		        Log.d("WSX TIPODEL",tipodel);
		    	JSONFileDeletarTabelasModelo(URL_WS);
		        return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);
		        if( pd!=null ) {
		            pd.dismiss();
		        }
		        
		        if ( erro_conexao.equals("NÃO") )
				{
					if ( ret_info.equals("SUCCESS") )
					{
						MensagemAlerta("Informação","Importados apagadas da sua tabela.");	
						new loadPageTask().execute();
					} else 
					{
						MensagemAlerta("Oops!",ret_msg);
					}  			
				} else 
				{
					MensagemAlerta("Oops!","Houve um erro ao deletar os importadas.");
				}
		    }
		}
	  
	  /**
	   * Takes the name, kind and id of the tapped import from the same index in the three model
	   * arrays, then asks for confirmation.
	   */
	  public void ListarTabelasModeloImportadas()
	  {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);
		builder.setTitle("Tabelas para Deletar:");
		// add a list
		builder.setItems(cs, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	tabeladeletarnome = pMODELNome[which];
		    	tipodel = pMODELTipo[which];
		    	tabeladeletarid = pMODELId[which];
		    	ConfirmarDeletar();
		    }
		});
		// create and show the alert dialog
		androidx.appcompat.app.AlertDialog dialog = builder.create();
		dialog.show();

	  }
	  
		/**
		 * Replaces each apostrophe with an acute accent and each space with %20. Both patterns are
		 * plain characters, so replaceAll's regex matching works like a literal replace; for
		 * example, a b'c becomes a%20b´c.
		 */
		public String RemoveEspacos(String x)
		{
			x = x.replaceAll("'", "´");
			x = x.replaceAll(" ", "%20");
			return x;
		}
}
