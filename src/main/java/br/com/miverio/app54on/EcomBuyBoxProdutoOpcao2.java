/*
 * Shows one step of a product's option choices as a tappable list, loading the options from a web
 * service and saving each chosen option as a pedido_item row in the local SQLite database.
 * onCreate reads the step number ("custom") and the related extras, reads the service base address
 * from the config table, clears rows already saved for this item and step, and then starts
 * loadPageTask. That task fetches JSON through GetHttp on a worker thread, JSONFile fills the
 * parallel pNome/pPreco/pId/pCodigo/pImagem arrays, and MontaPagina binds them to the list. Taps
 * add or remove rows in pedido_item, and the AVANÇAR row calls Redir, which uses opcao2/opcao3 and
 * their *esc values to pick the next option screen and passes the same extras with the step
 * advanced.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ListActivity;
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

public class EcomBuyBoxProdutoOpcao2 extends ListActivity {
	/**
	 * Step-chaining flag, overwritten from the intent in onCreate. In Redir, "0" ends the flow
	 * after this step; it is forwarded to every next screen.
	 */
	String opcoes_mobilidade="1";
	/**
	 * Created on the UI thread; onListItemClick uses it to run Redir 500 ms after the AVANÇAR tap.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Runs on the loadPageTask worker thread. Reads maxregativ, tipo and ret_info from the first
	 * record of "retorno" only, then sizes and fills the five parallel arrays. Any failure
	 * (request, parse, missing key) sets erroconexao to "SIM", which onPostExecute turns into a
	 * closing alert.
	 */
	private void JSONFile(String URL_WS) {
		try{
			// GetHttp logs its own errors and leaves page empty, so a failed request shows up here
			// as a JSON parse exception.
			page = new GetHttp(URL_WS).page;
			
			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray jsonArray = json.getJSONArray("retorno");
			
			for (int i = 0; i < 1; i++) {
				json = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
				maxregativ=Integer.valueOf(json.getString("maxregativ"));
				tipo=json.getString("tipo");
				ret_info=json.getString("ret_info");
			}
			// Two slots more than the record count, one at index 0 and one for the AVANÇAR row at
			// the end. Example: maxregativ 3 gives arrays of 5, three records land at indexes 1 to
			// 3, and AVANÇAR at 4.
			maxregativ=maxregativ+2;
			pNome =  new String[maxregativ];
			pPreco =  new String[maxregativ];
			pId =  new String[maxregativ];
			pCodigo =  new String[maxregativ];
			pImagem =  new String[maxregativ];
			
			// Pre-fills every slot with the two-space placeholder, which onListItemClick answers
			// with "Nenhuma Opção Selecionada". contador is 0 here on a freshly created activity.
			for (int y = contador; y < maxregativ; y++){
				pNome[y]="  ";
				pId[y]="  ";
				pPreco[y]="  ";
				pCodigo[y]="  ";
				pImagem[y]="  ";
			}
			
			for (int i = 0; i < jsonArray.length(); i++) {
				json = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
				// contador is incremented before the write, so records start at index 1 and
				// contador always points at the last filled slot.
				contador++;
				pNome[contador]=json.getString("opcao");
				pId[contador]=json.getString("id");
				pPreco[contador]=json.getString("valor");
				pCodigo[contador]=json.getString("codigo");
				pImagem[contador]=json.getString("imagem");
			}
			// The slot after the last record becomes the AVANÇAR row, which onListItemClick
			// matches by its text to call Redir.
			contador++;
			pNome[contador]="AVANÇAR";
			pId[contador]="";
			pPreco[contador]="";
			pCodigo[contador]="";
			pImagem[contador]="  ";
			Log.d("WSX", "Sincronizado com sucesso");
		}
		catch(Exception e){
			erroconexao="SIM";
			Log.e("WSX","Erro no json buscar opções: " + e.toString());
		}
	}
	ProgressBar progressbar;
	String pTemp,pTamanho;
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so the
	 * blocking request in JSONFile never runs on the UI thread, and the result flags are read only
	 * after it ends.
	 */
	public class loadPageTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Built from conexdb, read from the config table in onCreate, plus the product id and
			// current step.
			URL_WS = conexdb + "services/ecom/ret_produto_opcoes1.php?produtoid="+produtoid+"&custom="+custom; 
			Log.d("WSX", URL_WS);
			// Resets both flags so onPostExecute judges only this run.
			ret_info="";
			erroconexao="";
		}
		@Override
		protected Void doInBackground(String... params) {
			JSONFile(URL_WS);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd!=null) { pd.dismiss(); }
			
			if (erroconexao.equals("SIM")) 
					{
					MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.");
					} 
			else
    		{
					// Only ret_info equal to "SUCCESS", ignoring case, builds the list; any other
					// value closes the screen through the alert.
					if(ret_info.toUpperCase().equals("SUCCESS")) 
					{
						MontaPagina();
					} 
					else 
					{
						MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.");
					}
    		}
		}
	}  
	/**
	 * In Redir, opcaoN is "0" when step N has no options, opcaoNesc picks which screen class (1, 2
	 * or 3) shows that step, and custom is the current step as a string.
	 */
	String codguia,cli,logado,userid,classe="",estoque="",opcao1,opcao2,opcao3,opcao1esc,opcao2esc,opcao3esc,
		   preco3max,produtonome,custom,msgaviso,msgadm,pAllsizes;
	/**
	 * erroconexao is only ever "" or "SIM". ret_info starts as "Failure" so an unset value fails
	 * the success check.
	 */
	String tipo,ret_info="Failure",conexdb="",erroconexao="";
	private String page,URL_WS;
	Cursor cursor,cursortemp;
	SQLiteDatabase bancodados = null;
	String nomebanco = "MiveRio";
	String nomebancousuario = "Usuario";	
	/**
	 * item and item_opcao together key this step's pedido_item rows; item_opcao is custom parsed
	 * as an int.
	 */
	int lojaid,maxregativ,produtoid,item,item_opcao,posicao;Float pValor,pPrecoTemp;
	int contador = 0;
	/**
	 * One-element arrays that JSONFile replaces before MontaPagina runs on success.
	 */
	String[] pNome = new String[1];String[] pId = new String[1];String[] pPreco = new String[1];String[] pCodigo = new String[1];
	String[] pImagem = new String[1];
	String msgerrodebug;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgerrodebug=getResources().getString(R.string.msgerrodebug);
		
		setTitle("Carregando...");
        // Stays up until onPostExecute dismisses it.
        pd = new ProgressDialog(EcomBuyBoxProdutoOpcao2.this,R.style.SOSStyledAlertDialog);
		pd.setMessage("Carregando...");
		pd.show();
				
		lojaid=getIntent().getIntExtra("lojaid", 0);
		item=getIntent().getIntExtra("item", 0);
		produtoid=getIntent().getIntExtra("produtoid", 0);
		produtonome=getIntent().getStringExtra("produtonome");
		
		custom=getIntent().getStringExtra("custom");
		// custom must be a decimal integer string; a missing or non-numeric extra throws here
		// before the screen is built.
		item_opcao=Integer.parseInt(custom);
		
		opcao1=getIntent().getStringExtra("opcao1");
		opcao1esc=getIntent().getStringExtra("opcao1esc");
		opcao2=getIntent().getStringExtra("opcao2");
		opcao2esc=getIntent().getStringExtra("opcao2esc");
		opcao3=getIntent().getStringExtra("opcao3");
		opcao3esc=getIntent().getStringExtra("opcao3esc");
		preco3max=getIntent().getStringExtra("preco3max");
		opcoes_mobilidade=getIntent().getStringExtra("opcoes_mobilidade");
		Log.d("WSX","preco3max "+ preco3max);
		/*******************
		 * LEITURA DA TABELA CONFIG
		 ****************/ 
		
		         
		try {        	
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);        	
			// conexdb is the base address that loadPageTask prefixes to the service path.
			cursor = bancodados.rawQuery("select conexdb from config", null);  
			cursor.moveToFirst();            	
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
			
		} catch (Exception e) {
			Log.e("WSX","Erro ao buscar CONEXDB onCreate"+e.toString());
		} finally{
			bancodados.close();
		}
		 
        /*******************
         * LEITURA DA TABELA TEMPORARIA
         ****************/

         
		try {        	
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			// A failure reading the temporaria row shows an alert whose ok closes the screen;
			// onCreate still goes on and starts the task below.
			cursortemp = bancodados.rawQuery("select classe,estoque" + " from temporaria", null);
			cursortemp.moveToFirst();            	
			classe = cursortemp.getString(cursortemp.getColumnIndex("classe"));
			estoque = cursortemp.getString(cursortemp.getColumnIndex("estoque"));
		} catch (Exception e) {
			MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.");
		} finally{
			bancodados.close();
		}
			
        try{
        	bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);
			// Clears this step's earlier choices for the item, so the toggles in onListItemClick
			// start from an empty selection each time the step opens.
			bancodados.execSQL("DELETE FROM pedido_item WHERE item="+item+" and item_opcao="+item_opcao);
		}
		catch (Exception e){
			MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.");
		} finally{
			bancodados.close();
		}
        
        new loadPageTask().execute();

	}
	private ProgressDialog pd;
	/**
	 * Overwrites indexes 0 and 1 with the back row and the instruction row, which onListItemClick
	 * handles by position, then binds the five arrays to the adapter.
	 */
	public void MontaPagina(){
		pNome[0]="Voltar";
		pId[0]="";
		pPreco[0]="";
		pCodigo[0]="";
		pImagem[0]="";
		pNome[1]="Selecione uma ou mais opções e clique em AVANÇAR";
		pId[1]="";
		pPreco[1]="";
		pCodigo[1]="";
		pImagem[1]="";
		
		setListAdapter(new EcomBuyBoxProdutoOpcao2_Adapter(this, pNome,pPreco,pId,pCodigo,pImagem));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// This local item shadows the int field, which the SQL below reaches as this.item. The
		// local value is stored in the complemento column.
		String item = (String) getListAdapter().getItem(position);
		posicao = position;   
        
		if (position==0) {
        	RedirRecuar();
        } else if(position==1) { 
        	Toast.makeText(EcomBuyBoxProdutoOpcao2.this, "Escolha uma opção válida.",Toast.LENGTH_SHORT).show(); 
        } else if(item.equals("AVANÇAR")) { 
        	mHandler.postDelayed(new Runnable() {
        		public void run() {
        			Redir();
        		}
        	}, 500);
        } else if(item.equals("  ")) {
        	Toast.makeText(EcomBuyBoxProdutoOpcao2.this, "Nenhuma Opção Selecionada.",Toast.LENGTH_SHORT).show();
        } else { 
        	Log.d("WSX", "SELECIONANDO");
    		/*************************
    		 verificando se esta opção já foi selecionada
    		 **************************/

        	bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);        	
        	// The option id is bound as a parameter, while the int item and step are concatenated
        	// into the query text.
        	cursortemp = bancodados.rawQuery("select * from pedido_item where item="+this.item+" and item_opcao= "+item_opcao+" and produtoid=?", new String[]{pId[posicao]});
        	
        	if (cursortemp.getCount()==0)
			{
        		Log.d("WSX", "AMARELANDO");
				v.setBackgroundResource(R.drawable.celulaselecionada);
				/**************
				 * INSERINDO A OPÇÃO NO PEDIDO_ITEM
				 *************/			

            try {
				bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);
				
				bancodados.execSQL("INSERT INTO pedido_item (lojaid,item,item_opcao,descricao, produtoid,complemento,valor,codigo,obs,nome)" + 
									" VALUES ( "+lojaid+","+this.item+","+item_opcao+",'',? ,?, ?,?,'','')",
									new Object[]{pId[posicao], item, pPreco[posicao], pCodigo[posicao]});
				
				bancodados.close();
				
            } catch (Exception e) {
        		Toast.makeText(EcomBuyBoxProdutoOpcao2.this, "Erro ao Avançar.",Toast.LENGTH_SHORT).show();
            }	
			} else {
				
				cursortemp.moveToFirst();
				// Deletes by the row's own id, so one tap removes exactly one row even if several
				// match.
				int idloop=cursortemp.getInt(cursortemp.getColumnIndex("id"));
				
				try{
					bancodados.execSQL("DELETE FROM pedido_item WHERE id="+idloop);
					bancodados.close();
				}
				catch (Exception e){
					Toast.makeText(EcomBuyBoxProdutoOpcao2.this, "Erro ao cancelar selecionar.",Toast.LENGTH_SHORT).show();
				}
				
				Log.d("WSX", "DELETANDO INSERÇÃO "+idloop);
				v.setBackgroundResource(R.color.branco);
			}
        }
    }
	// ______________________________________________________________________________ BACK KEY DO SMARTPHONE E REDIRECIONAMENTOS
	@Override
	public void onBackPressed() {		
		// Both branches end in finish(), the first through RedirRecuar.
		if(opcoes_mobilidade.equals("1")){
			RedirRecuar();
		}
		else {
			finish();
		}
	}
	/**
	 * Moves on only when at least one choice was saved, otherwise shows an alert whose ok closes
	 * the screen.
	 */
	public void Redir() { 
		
    	bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);        	
    	// Counts rows for the item in any step, not only the current one.
    	cursortemp = bancodados.rawQuery("select * from pedido_item where item="+this.item, null);
		if(cursortemp.getCount()==0) {
			MensagemAlertaVoltar("Nenhum ítem selecionado.");
		}
		else {
			boolean remover=true;
			// remover = true ou false dependendo da etapa de quando vai sair
			if (opcoes_mobilidade.equals("0") || custom.equals("3")){
				finish();
			} 
			else {
			
				// From step 2, go to step 3 unless opcao3 is "0"; opcao3esc picks the screen
				// class. remover stays true on this path, so finish() below also runs.
				if (custom.equals("2")) {
					if (opcao3.equals("0")){
						finish();
					} else {
						custom="3";
						if (opcao3esc.equals("1")) { EcomProdutoOpcao1(); }
						if (opcao3esc.equals("2")) { EcomProdutoOpcao2(); }
						if (opcao3esc.equals("3")) { EcomProdutoOpcao3(); }
					} 
				} 
				// Checked after the step-2 block, so a step set to "2" here is not advanced again
				// in the same call. Example: custom "1", opcao2 not "0", opcao2esc "3" sets custom
				// to "2", opens EcomBuyBoxProdutoOpcao3, and remover false skips the final finish.
				// If opcao2 is "0", step 2 is skipped and step 3 opens when opcao3 is not "0".
				if (custom.equals("1")) {
					if(opcao2.equals("0")){ 
						if(!opcao3.equals("0")){
							custom="3";
							if (opcao3esc.equals("1")) { EcomProdutoOpcao1(); } 
							if (opcao3esc.equals("2")) { EcomProdutoOpcao2(); }
							if (opcao3esc.equals("3")) { EcomProdutoOpcao3(); }
							remover=false;
						}
					} else {
						custom="2";
						if (opcao2esc.equals("1")) { EcomProdutoOpcao1(); }
						if (opcao2esc.equals("2")) { EcomProdutoOpcao2(); }
						if (opcao2esc.equals("3")) { EcomProdutoOpcao3(); }
						remover=false;
					}
				} 
			}
			// Reached with remover true when no next step was opened, or after step 2.
			if (remover==true) {
				finish();
			}
			
		}
	}	
	public void RedirRecuar() {
		finish();
	}
	/**
	 * Each of the three launchers finishes this screen first, so the next step replaces it in the
	 * back stack, and forwards every extra with the already advanced custom value.
	 */
	public void EcomProdutoOpcao1(){
		try {
			finish();
			Intent intent = new Intent(EcomBuyBoxProdutoOpcao2.this, EcomBuyBoxProdutoOpcao1.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("lojaid", lojaid);
			intent.putExtra("item", item);
			intent.putExtra("produtoid", produtoid);
			intent.putExtra("produtonome", produtonome);
			intent.putExtra("custom", custom);
			intent.putExtra("opcao1", opcao1);	
			intent.putExtra("opcao1esc", opcao1esc);
			intent.putExtra("opcao2", opcao2);		
			intent.putExtra("opcao2esc", opcao2esc);
			intent.putExtra("opcao3", opcao3);		
			intent.putExtra("opcao3esc", opcao3esc);
			intent.putExtra("preco3max", preco3max);
			intent.putExtra("opcoes_mobilidade", opcoes_mobilidade);
			startActivity(intent);
		}
		catch(Exception e)
		{
			MensagemAlerta("Erro","Erro ao abrir EcomProdutoOpcao1."+e);
		}		
	}
	public void EcomProdutoOpcao2(){
		try {
			finish();
			// Starts a new instance of this same class for the next step.
			Intent intent = new Intent(EcomBuyBoxProdutoOpcao2.this, EcomBuyBoxProdutoOpcao2.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("lojaid", lojaid);
			intent.putExtra("item", item);
			intent.putExtra("produtoid", produtoid);
			intent.putExtra("produtonome", produtonome);
			intent.putExtra("custom", custom);
			intent.putExtra("opcao1", opcao1);	
			intent.putExtra("opcao1esc", opcao1esc);
			intent.putExtra("opcao2", opcao2);		
			intent.putExtra("opcao2esc", opcao2esc);
			intent.putExtra("opcao3", opcao3);		
			intent.putExtra("opcao3esc", opcao3esc);
			intent.putExtra("preco3max", preco3max);
			intent.putExtra("opcoes_mobilidade", opcoes_mobilidade);
			startActivity(intent);
		}
		catch(Exception e)
		{
			MensagemAlerta("Erro","Erro ao abrir EcomProdutoOpcao2."+e);
		}		
	}	
	public void EcomProdutoOpcao3(){
		try {
			finish();
			Intent intent = new Intent(EcomBuyBoxProdutoOpcao2.this, EcomBuyBoxProdutoOpcao3.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("lojaid", lojaid);
			intent.putExtra("item", item);
			intent.putExtra("produtoid", produtoid);
			intent.putExtra("produtonome", produtonome);
			// Of the three launchers, only this one also sends opcaoatual, set to 1.
			intent.putExtra("opcaoatual", 1);
			intent.putExtra("custom", custom);
			intent.putExtra("opcao1", opcao1);	
			intent.putExtra("opcao1esc", opcao1esc);
			intent.putExtra("opcao2", opcao2);		
			intent.putExtra("opcao2esc", opcao2esc);
			intent.putExtra("opcao3", opcao3);		
			intent.putExtra("opcao3esc", opcao3esc);
			intent.putExtra("preco3max", preco3max);
			intent.putExtra("opcoes_mobilidade", opcoes_mobilidade);
			startActivity(intent);
		}
		catch(Exception e)
		{
			MensagemAlerta("Erro","Erro ao abrir EcomProdutoOpcao3."+e);
		}		
	}
	
	
	// ______________________________________________________________________________ MENSAGENS DE DIALOGO
	public void MensagemAlerta(String titulo,String mensagem)
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(EcomBuyBoxProdutoOpcao2.this,R.style.EcomStyledDialog);
        alert.setMessage(mensagem); alert.setNeutralButton("ok",null);
        alert.show();
    }
    /**
     * ok closes the screen; used for every load and database error in this class.
     */
    public void MensagemAlertaVoltar(String mensagem)
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(EcomBuyBoxProdutoOpcao2.this,R.style.EcomStyledDialog);
        alert.setMessage(mensagem);
        alert.setNeutralButton("ok",
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog,int whichButton) {
        				finish();
        			}
        		}
        		);
        alert.show();
    }
	/**
	 * The constructor does a blocking GET, so it must be built off the UI thread, as JSONFile is
	 * through loadPageTask. It joins the whole body line by line with the platform line separator
	 * into page. Any exception is logged and leaves page as "".
	 */
	class GetHttp {
		public String page = "";

		public GetHttp(String reqAddress) throws Exception {
			BufferedReader reader = null;
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent", "android");
				HttpGet request = new HttpGet();
				request.setHeader("Content-Type", 	"text/plain; charset=utf-8");
				request.setURI(new URI(reqAddress));

				HttpResponse response = client.execute(request);
				
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");				

				Log.d("GetHttp","Iniciando leitura de buffer.");
				String line = "", LineSeparator = System.getProperty("line.separator");
	             while ((line = reader.readLine()) != null) {
	               sb.append(line + LineSeparator);
	    			      			   
	               // Logs the whole accumulated buffer after each line, not just the new line.
	               Log.d("GetHttp",sb.toString());
	               
	             }
				reader.close();
				
				Log.d("GetHttp","Leitura de buffer finalizada");
				page = sb.toString();

			} catch (Exception e) {
				Log.e("GetHttp", e.toString());
			} finally {
				// Closing again after the explicit close above is harmless; this path matters when
				// an exception skipped that close.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ioe) {
						Log.e("GetHttp", ioe.toString());
					}
				}
			}
		}
	}	
}
