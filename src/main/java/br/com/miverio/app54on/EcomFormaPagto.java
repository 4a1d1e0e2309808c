/*
 * Lists a store's payment methods for the current order and saves the one the user taps. onCreate
 * reads the service base address, the classe value and the order's delivery mode from the local
 * MiveRio SQLite database, shows a progress dialog and starts JsonLer. JsonLer's background step
 * fetches and parses the list into the parallel p* arrays. Its UI step then either builds the list
 * through MontaPagina or shows an alert that leads back to EcomPedidoCheck. Rows 0 and 1 are
 * header rows, so parsed entries start at index 2, and a tap writes the choice into pedido_usuario
 * before finishing and opening the cash, online or order-identification screen.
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
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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

public class EcomFormaPagto extends ListActivity {
	Cursor cursor;
	
	/**
	 * Only the initial size; JSONFile replaces every p* array with arrays sized from the count the
	 * server returns.
	 */
	int pmaxreg = 100;
	/**
	 * Parallel arrays indexed by list row, so row i of each array describes the same entry: name,
	 * code, category, classe and maximum installments.
	 */
	String[] pNome =  new String[pmaxreg];
	String[] pCodigo =  new String[pmaxreg];
	String[] pCat =  new String[pmaxreg];
	String[] pClasse =  new String[pmaxreg];
	String[] pParcelas =  new String[pmaxreg];
	
	/**
	 * maxregativ is the array length computed in JSONFile; posicao keeps the last tapped row.
	 */
	int maxregativ, lojaid, posicao;
	String nomebanco = "MiveRio";
	SQLiteDatabase db = null;
	String userid, msgerrodebug;
	/**
	 * Next free row in the p* arrays; it is set to 2 before the download so the two header rows
	 * stay free.
	 */
	int contador = 0;
	String selectedValue = "";
	String cattemp = "";
	String msg =  "Ocorreu um erro ao consultar as formas de pagto. desta loja. ";
	
	String activity_origem = "EcomFormaPagto";
	private ProgressDialog pd;
	String ret_info = "";
	String erroconexao = "";
	private String URL_WS, page;
	String classe = "";
	String formaentrega = "";
	String conexdb = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    Log.d("WSX", "********************* EcomFormaPagto"); 
	    setTitle ("Carregando...");
	    
	    msgerrodebug = getResources().getString(R.string.msgerrodebug);
	  
	    lojaid = getIntent().getIntExtra("lojaid", 0); 
	    
	    userid = getIntent().getStringExtra("userid");
	    
	    Log.d("WSX", "Origem: NÃO É NECESSÁRIO"); 
  	    Log.d("WSX", "recheck_frete: NÃO É NECESSÁRIO"); 
 	  	
  	    // RECUPERANDO CONEXDB
 	 	try { 			
 		    // conexdb is the base prefix of the web service address, put in front of the script
 		    // path below; if this read fails it stays empty.
 		    db=this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
 		    String sqlconexdb = "select conexdb from config";  
 			cursor = db.rawQuery(sqlconexdb,null);
			cursor.moveToFirst(); 	
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb")); 
 		} catch (Exception e) { 	
 	        Log.d("WSX", "Erro ao buscar CONEXDB"); 
 		} finally {	
 	        db.close();  
 		}   // CONEXDB

 	    // CARREGA DADOS DA TABELA TEMPORARIA
 		try { 			
 		    db=this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
 		    // classe is copied into every payment row and both header rows, so the adapter gets it
 		    // per row.
 		    String sqlcarrega = "select classe from temporaria"; 
 		   			    
 			cursor = db.rawQuery(sqlcarrega,null);
 			if (cursor.getCount() == 0 ){
 				classe = "?";
 			} else {
 				cursor.moveToFirst();
 			}

 		    classe = cursor.getString(cursor.getColumnIndexOrThrow("classe"));
 		    db.close();
 			
 		} catch (Exception e) {
 			MensagemAlerta("Erro", "Não foi possível verificar a forma de pagamento."); 	
 		} finally { 		
 			db.close();
 		}  // CARREGA DADOS DA TABELA TEMPORARIA
 		
 		// CARREGA FORMA DE ENTREGA DO PEDIDO
 		try { 			
 		    db=this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
 		    // The delivery mode read here is sent to the server as the entrega query parameter.
 		    String sqlcarrega = "select formaentrega from pedido_usuario"; 
 		   			    
 			cursor = db.rawQuery(sqlcarrega,null);
 			if (cursor.getCount() == 0 ){
 				formaentrega = "?";
 			} else {
 				cursor.moveToFirst();
 			}

 		    formaentrega = cursor.getString(cursor.getColumnIndexOrThrow("formaentrega"));
 			
 		} catch (Exception e) {
 			MensagemAlerta("Erro", "Não foi possível verificar a forma de pagamento."); 	
 		} finally { 		
 			db.close();
 		}  // CARREGA FORMA DE ENTREGA DO PEDIDO
 		
 		   pd = new ProgressDialog(this, R.style.EcomStyledDialog);
           pd.setMessage("Carregando...");
           pd.show();
 		  
 		  contador = 2;	  	     	  
 		  // Example: with lojaid 7 and formaentrega X, the query ends in ?lojaid=7&entrega=X; both
 		  // values are appended as they are, without encoding.
 		  URL_WS = conexdb + "services/ecom/ret_ecom_formapagto.php?lojaid=" +lojaid+ "&entrega=" +formaentrega; 
 		  Log.d("WSX", URL_WS);
		  // GetHttp blocks, so the download has to run off the UI thread; the screen is filled
		  // only in JsonLer's onPostExecute.
		  new JsonLer().execute();
		
}

	/**
	 * Runs the fetch and parse in the background, then on the UI thread dismisses the progress
	 * dialog and either builds the list or shows an alert that navigates back.
	 */
	public class JsonLer extends AsyncTask<String, Void, Void> {
	
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset so a result from an earlier run cannot be taken for this one's.
			erroconexao = "";
			ret_info = "";
		}
	
		protected Void doInBackground(String... arg0) {
			JSONFile(URL_WS);
			return null;
		}
	
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (erroconexao.equals("SIM")) {
				MensagemAlertaVoltar("Não foi possível obter as formas de pagamento para esta loja.");
			} else {
				// ret_info is compared case-insensitively; any other value counts as failure,
				// including the empty string left when parsing stopped before ret_info was read.
				if (ret_info.toUpperCase().equals("SUCCESS")) {
					MontaPagina();	
				} else {
					MensagemAlertaVoltar("Não foi possível obter as formas de pagamento para esta loja.");
				}
			}
		}
	}

	/**
	 * Expects a JSON object whose retorno array holds JSON-encoded strings, one per payment
	 * method, and parses each string again as an object. The first element also carries maxregativ
	 * and ret_info. Any exception, including the one from parsing an empty page returned by
	 * GetHttp, sets erroconexao to SIM.
	 */
	private void JSONFile(String url) {
		try {
			JSONObject jsonobj,jsonretorno,jsonretorno2;
			JSONArray jsonlista;
	
			GetHttp xjson = new GetHttp(url);
			page = xjson.page;
	
			JSONTokener jsonparse = new JSONTokener(page);
			jsonobj = (JSONObject) jsonparse.nextValue();
			jsonlista = jsonobj.getJSONArray("retorno");
			    
			jsonparse = new JSONTokener(jsonlista.getString(0));
			jsonretorno = (JSONObject) jsonparse.nextValue();
			
		 	// Adds three slots: two header rows plus one possible online-payment note. Example:
		 	// maxregativ 4 gives arrays of length 7, with rows 2 to 5 for the methods and row 6
		 	// for the note. If the list holds more entries than the count, the write past the end
		 	// throws into the catch below.
		 	maxregativ = Integer.valueOf(jsonretorno.getString("maxregativ"))+1+1+1;
		 	ret_info = jsonretorno.getString("ret_info");
		 	
			pNome = new String[maxregativ];
		 	pCodigo = new String[maxregativ];
		 	pCat = new String[maxregativ];
		 	pClasse = new String[maxregativ];
		 	pParcelas = new String[maxregativ];
		 	
		 	// Pre-fills rows from 2 with two spaces; onListItemClick treats that text as not
		 	// selectable, so an unused slot (row 6 when no online method is listed) does nothing
		 	// when tapped.
		 	for (int i = contador; i < maxregativ; i++) {
	        	pNome[i]="  ";
	        	pCodigo[i]="  ";
	        	pCat[i]="  ";
	        	pClasse[i]="  ";
	        	pParcelas[i]="  ";
	        }
	        
			boolean temornline = false;
			for (int i = 0; i < jsonlista.length(); i++) {
			    jsonparse = new JSONTokener(jsonlista.getString(i));
			    jsonretorno2 = (JSONObject) jsonparse.nextValue();
  
			    pNome[contador] = jsonretorno2.getString("comodidade");
	        	
	        	// Exact, case-sensitive match; only then is the note row added after the last
	        	// method.
	        	if (pNome[contador].equals("PAGAMENTO ONLINE")) {
	        		temornline = true;
	        	}
	        	
	        	pCodigo[contador] = jsonretorno2.getString("codigo");
				pCat[contador] = jsonretorno2.getString("cat");
				pParcelas[contador] = jsonretorno2.getString("parcelasmax");
				pClasse[contador] = classe;
	        	cattemp = pCat[contador];
	        	contador++;
			}	
       
        	// The note row gets category 0, and onListItemClick ignores taps on that category.
        	if (temornline) { 
	    		Log.d("WSX", "ACRESCENTANDO OBS PAGTO ONLINE LINHA "+contador);  
	        	pNome[contador] = "OBS: Pagto Online Visa, Mastercard, Hiper, Dinners Club, American Express, Elo e Hipercard.";
	        	pCodigo[contador] = "0";
				pCat[contador] = "0";
				pClasse[contador] = "0";
	        	pParcelas[contador] = "0";
	        	cattemp = pCat[contador];
	        	contador++;
	    		Log.d("WSX", "Sincronizado com sucesso");  
	        }
		} catch (Exception e) { 
		   	Log.e("WSX", "ERRO JSON  " + e.toString());
		   	erroconexao = "SIM";
		}
	}
 	
	
	// MONTA PAGE
	public void MontaPagina(){
		
		// CABEÇALHO
        pNome[0]="Voltar";
        // The header rows are written here and not in JSONFile, because JSONFile recreates the
        // arrays; row 0 carries the back action and row 1 the title.
        pCodigo[0]="  ";
        pCat[0]="  ";
        pClasse[0]=classe;
        pParcelas[0]="";
        
        pNome[1]="Selecione a Forma de Pagamento";
        pCodigo[1]="  ";
        pCat[1]="  ";
        pClasse[1]=classe;
        pParcelas[1]="";
			  
		// pParcelas is not passed to the adapter; onListItemClick reads it back by row index.
		AdapterEcomFormaPagto adapter = new AdapterEcomFormaPagto(this,pNome,pCat,pCodigo,pClasse);
		setListAdapter(adapter);
		
	} // MONTA PAGE

	/** Called when a user clicks an item in the list */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row text comes from the adapter, but the checks below also index the arrays by
		// position, so both must describe the same row.
		String item = (String) getListAdapter().getItem(position);
		posicao = position;
		if (item.equals("Voltar")) {
			PedidoCheck();
		} else {
			// Position 1 is the title row; two-space text marks an empty slot.
			if (item.equals("  ") || posicao == 1) {
				Toast.makeText(this, "Nenhuma Opção Selecionada.", Toast.LENGTH_SHORT).show();
			} else {
				if (!pCat[posicao].equals("") && pNome[posicao].equals("")) {
					Toast.makeText(this, "Nenhuma Opção Selecionada.", Toast.LENGTH_SHORT).show();
				} else {
					// Category 0 marks the online-payment note row.
					if (pCat[posicao].equals("0")) {
						// linha de observação, não selecionável
					} else {
						// TRATA RETORNO
			            String nome = pNome[posicao];
			            String codigo = pCodigo[posicao];
			            String parcelas = pParcelas[posicao];
						v.setBackgroundResource(R.color.amarelo);
						// GRAVA NO BANCO E SEGUE PARA A PRÓXIMA ETAPA
						try {
				    	    db=this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null); 
				    	    // With no WHERE clause, every row of pedido_usuario gets the method;
				    	    // troco is cleared here, and EcomFormaPagtoCash sets it again when
				    	    // cash is chosen.
				    	    String sqlupdate = "UPDATE pedido_usuario SET parcelasmax=?,formapagto = ?,formapagtocod=?,troco=''";
				    	    db.execSQL(sqlupdate, new Object[] { parcelas, nome, codigo });
				    	    db.close(); 
				    	    // Branches on the exact method name: DINHEIRO asks for change,
				    	    // PAGAMENTO ONLINE opens the card form, and any other name goes
				    	    // straight to order identification.
				    	    if (nome.equals("DINHEIRO")) {
								Log.d("WSX", "pagto cash "+nome);
				    	    	Cash(); // calcula troco
				    	    } else {
				    	    	if (nome.equals("PAGAMENTO ONLINE")) {
									Log.d("WSX", "pagto online "+nome);
				    	    		Online();
				    	    	} else {
				    	    		Log.d("WSX", "outro pagamento "+nome);
								    PedidoIdUser();		
				    	    	}
				    	    }
				    	} catch (Exception e) {
							MensagemAlerta("Erro","Não foi possível registrar a forma de pagamento."+e);
				    	} 	
					}
				}
 			}
		}
	}
	
	/**
	 * finish() only schedules the close, so the intent below still starts; the next screen gets
	 * the same lojaid and userid.
	 */
	public void PedidoIdUser(){  
	   	Log.d("WSX", "Finish");	
	   	finish();
	    try {
			Intent screen = new Intent(this, EcomPedidoIdUser.class);
			screen.setAction(Intent.ACTION_MAIN);
		    screen.putExtra("lojaid", lojaid);
		    screen.putExtra("userid", userid);
		    startActivity(screen);
	    } catch (Exception e) {
			MensagemAlerta("Erro","Erro ao abrir."+e);   		
	    }
	}

	public void Cash(){  
	   	Log.d("WSX", "Finish");	
		finish();
	    try {
			Intent screen = new Intent(this, EcomFormaPagtoCash.class);
			screen.setAction(Intent.ACTION_MAIN);
		    screen.putExtra("lojaid", lojaid);
		    screen.putExtra("userid", userid);
		    startActivity(screen);
	    } catch (Exception e) {
	    	MensagemAlerta("Erro","Erro ao abrir."+e);   		
	    }
	}
	
	
	public void Online(){  
	   	Log.d("WSX", "Finish");	
		finish();
	    try {
			Intent screen = new Intent(this, EcomPagtoOnlineForm.class);
			screen.setAction(Intent.ACTION_MAIN);
		    screen.putExtra("lojaid", lojaid);
		    screen.putExtra("userid", userid);
		    startActivity(screen);
	    } catch (Exception e) {
	    	MensagemAlerta("Erro","Erro ao abrir."+e);   		
	    }
	}
	
	
	// Abre activity CHECK
	public void PedidoCheck(){
		// Only lojaid is passed here; userid is not sent on to EcomPedidoCheck.
		Log.d("WSX", "Finish");	
		finish();
		try {
			Intent screen = new Intent(this, EcomPedidoCheck.class);
			screen.setAction(Intent.ACTION_MAIN);
		    screen.putExtra("lojaid", lojaid);
			startActivity(screen);
		} catch (Exception e) {
			MensagemAlerta("Erro","Erro ao abrir."+e);   		
		}
	}
	
	// ACAO NO BOTAO VOLTAR
	@Override
	public void onBackPressed() {
		// Back always leads to EcomPedidoCheck, just like the Voltar row and the failure alert.
		Log.d("WSX", "Finish");
		finish();
	    try {
			Intent screen = new Intent(this, EcomPedidoCheck.class);
			screen.setAction(Intent.ACTION_MAIN);
		    screen.putExtra("lojaid", lojaid);
			startActivity(screen);
	    } catch (Exception e) {
	    	MensagemAlerta("Erro","Erro ao abrir."+selectedValue+e);   		
	    }
	}
	
		
	/**
	 * Shows texto with a single ok button that only dismisses; titulo is not displayed.
	 */
	public void MensagemAlerta(String titulo,String texto){    
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		dialog.setMessage(texto);
		dialog.setNeutralButton("ok", null);
		dialog.show();
	}
		
	public void MensagemAlertaVoltar(String texto) {
		AlertDialog.Builder mensagemalerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		mensagemalerta.setTitle("Aviso");
		mensagemalerta.setMessage(texto);
		mensagemalerta.setIcon(R.drawable.ecomalerta);
		// OK goes through onBackPressed, so a failed load leaves this screen for EcomPedidoCheck.
		mensagemalerta.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
			  onBackPressed();
		  }
		});
		mensagemalerta.show();
	} // MENSAGEM ALERTA  VOLTAR
	
	/**
	 * Runs a blocking HTTP GET in its constructor and keeps the body in page, so it may only be
	 * built off the UI thread, as doInBackground does.
	 */
	class GetHttp { 
		public String page = "";

		public GetHttp(String url) throws Exception {
			BufferedReader in = null;
			try { 
				HttpClient client = new DefaultHttpClient(); 
				client.getParams().setParameter("http.useragent", "android");
	
				// create get object
				HttpGet request = new HttpGet();
				request.setHeader("Content-Type", "text/plain; charset=utf-8");
				
				request.setURI(new URI(url));
	
				HttpResponse response = client.execute(request);
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// readLine strips line endings, so each line gets the platform separator back.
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
					}
					catch (IOException e) {
						Log.e("GetHttp", e.toString());
					}
				}
			}
		}
	}
	
}
