/*
 * Loads the signed-in user's delivery address from the server, shows it for review, and lets the
 * user fill in or save the number, complement and reference fields. onCreate reads the server base
 * URL and other values from the local SQLite database, then runs JsonLer, which fetches the
 * address through JSONFile and, on success, fills the screen in MontaPagina. The save button
 * builds a second URL from the typed values and runs JsonGravar, which reuses JSONFile and, on
 * success, stores the returned address id locally in Sair and closes the screen. Both tasks share
 * the fields URL_WS, erroconexao, ret_info and the cad_* values: the background step writes them
 * and onPostExecute reads them.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class EcomCadEndConfEditar extends Activity {
	
	String nomebanco="MiveRio";
	SQLiteDatabase bancodados=null;
	Cursor cursor;
	int lojaid;
	String userid,origem;
	/**
	 * Filled from the on-screen fields only when the save button is pressed, just before the save
	 * URL is built.
	 */
	String numerodigitado="",complementodigitado="",refdigitado="";
	Button button;
	TextView edit_numero,edit_complemento,edit_ref,end1,end2;
	CheckBox fee_checkbox;
	ProgressBar progressbar;
	ImageButton buttonVoltarPadrao; // Voltar
	protected TextView textoaviso;
	String msgaviso,msgerrodebug,msgadm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.ecomcadendconfeditar);	
			setTitle(" Carregando ...");	
			Log.d("WSX","********************* EcomCadEndConfEditar");
						
			Intent i = getIntent();
			lojaid = i.getIntExtra("lojaid", 0); 
			userid = getIntent().getStringExtra("userid");
			origem = getIntent().getStringExtra("origem");
			
			Log.d("WSX", "Origem: "+origem+" (extra)");
			bancodados=openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			// recheck_frete is taken only when temporaria holds exactly one row; with zero or
			// several rows it keeps its empty default.
			cursor=bancodados.rawQuery("select recheck_frete from temporaria", null);
			if(cursor.getCount()==1) {		
				cursor.moveToFirst();
				recheck_frete = cursor.getString(cursor.getColumnIndexOrThrow("recheck_frete"));		
			} 
			Log.d("WSX", "recheck_frete: "+recheck_frete);
			// CONEXDB
			try {
				bancodados=openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
				// If config cannot be read, conexdb stays empty and every request URL lacks the
				// server base, so the load reports the connection error dialog.
				cursor=bancodados.rawQuery("select conexdb from config", null);
				cursor.moveToFirst();
				conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));	
			} catch (Exception e) {		 
				Log.d("WSX","Erro ao buscar CONEXDB");	
			} finally { bancodados.close(); }
			
			bancodados=openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			// Unlike the read above, this query is not guarded: it expects temporaria to hold at
			// least one row.
			cursor=bancodados.rawQuery("select classe from temporaria", null);
			cursor.moveToFirst();
			classe = cursor.getString(cursor.getColumnIndexOrThrow("classe"));
			bancodados.close();  
			
			msgerrodebug = getResources().getString(R.string.msgerrodebug); 
			progressbar=(ProgressBar) findViewById(R.id.loadingBar);
		
			//buttonVoltarPadrao - voltar 
			buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
			buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Voltar();							
				}});	// voltar
			// Must run after conexdb and userid are set, because JsonLer.onPreExecute builds the
			// request URL from them.
			new JsonLer().execute();
			
	}//OnCreate
	/**
	 * Back leaves through Voltar, which only finishes, so nothing is written to pedido_usuario on
	 * this path.
	 */
	public void onBackPressed() {
		   Voltar();
	}	  
	
	public void Voltar() {
	            finish();
	}
	
	public void MontaPagina() 
	{	

		end1=(TextView)findViewById(R.id.end1);
		end1.setText(cad_logradouro);
		
		end2=(TextView)findViewById(R.id.end2);
		end2.setText("Bairro:"+cad_bairro+" CEP: "+cad_cep);
		
		// The end2 variable is reassigned to the third line of the address, which shows city and
		// UF.
		end2=(TextView)findViewById(R.id.end3);
		end2.setText("Cidade: "+cad_cidade+" UF: "+cad_uf);
		
		edit_numero=(TextView)findViewById(R.id.numero);
		edit_numero.setText(cad_numero);
		
		edit_complemento=(TextView)findViewById(R.id.complemento);
		edit_complemento.setText(cad_complemento);
		
		edit_ref=(TextView)findViewById(R.id.ref);
		edit_ref.setText(cad_referencia);
		
		//Bloqueia campo Complemento
		
		fee_checkbox=(CheckBox)findViewById(R.id.checkBox1); 
		// The match is exact and case-sensitive: only the server string "True" hides the
		// complement field and ticks the box; any other value shows it.
		if(cad_sem_complemento.equals("True")) { 
			edit_complemento.setVisibility(View.GONE);
			fee_checkbox.setChecked(true);
		} else {
			fee_checkbox.setChecked(false);
			edit_complemento.setVisibility(View.VISIBLE);
		}
		
		// The save and change buttons are wired only here, after a successful load, so
		// ecomuserendid already holds the server's value when the save URL is built.
		addListenerOnButton();
		
	}
	
	public void Sair() 
	{	
		 try {
			 bancodados=openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
				     // The statement has no WHERE clause, so the id is written to every row of
				     // pedido_usuario.
				     bancodados.execSQL("update pedido_usuario set ecomuserendid=?", new Object[]{ecomuserendid});
				   Log.d("WSX", activity_origem+"update pedido_usuario set ecomuserendid="+ecomuserendid);
			} catch(Exception e) {
				Log.d("WSX", activity_origem+e.toString());
			 } finally { bancodados.close(); }
		 finish();
	}
	
	public void CadEndOpcoes()
	{
		// The screen is closed before the options screen is started, so going back from the
		// options screen does not return here.
		finish();
		try {				
				Intent intent = new Intent(EcomCadEndConfEditar.this, CadEndOpcoes.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.putExtra("userid", userid);
				intent.putExtra("origem", "EcomCadEndConf");
				startActivity(intent);
			   } catch (Exception e) {
				  MensagemAlerta("Erro", "Erro ao abrir."+e);
				  return;
			   }
	}
	
		/**
		 * GetHttp swallows its own errors and leaves page empty, so a failed request surfaces here
		 * as a parse exception, which sets erroconexao to "SIM".
		 */
		private void JSONFile(String url) {
			try {
				GetHttp gethttp = new GetHttp(url);
				page = gethttp.page; 
				   JSONObject jsonResposta;
		           JSONArray jsonMainNode;
		       
				   jsonResposta = (JSONObject) new JSONTokener(page).nextValue();
			       jsonMainNode = jsonResposta.getJSONArray("retorno");
			       

				 // Each element is parsed as its own JSON object and overwrites the same fields,
				 // so with several elements the last one wins. With an empty array nothing is set
				 // and ret_info stays "" from onPreExecute, which the caller treats as a failure.
				 for (int i = 0; i < jsonMainNode.length(); i++) {
					  Object NextJSonItem = new JSONTokener(jsonMainNode.getString(i)).nextValue();

					  JSONObject jsonChildNode;
					  jsonChildNode = (JSONObject) NextJSonItem;
				    
					  /* CAD */ 
					  ret_info = jsonChildNode.getString("ret_info");
					  ret_erro = jsonChildNode.getString("ret_erro");
					  
					  cad_uf = jsonChildNode.getString("cad_uf"); 
					  cad_cep = jsonChildNode.getString("cad_cep");
					  cad_cidade = jsonChildNode.getString("cad_cidade");
					  cad_logra = jsonChildNode.getString("cad_logra");
					  cad_logradouro = jsonChildNode.getString("cad_logradouro"); 
					  cad_numero = jsonChildNode.getString("cad_numero");
					  cad_complemento = jsonChildNode.getString("cad_complemento");
					  
					  
					  cad_sem_complemento = jsonChildNode.getString("cad_sem_complemento");
					  
					  cad_bairro = jsonChildNode.getString("cad_bairro");
					  cad_referencia = jsonChildNode.getString("cad_referencia"); 
					  // JsonGravar also goes through this method, so the save response overwrites
					  // these fields too, and Sair stores whatever ecomuserendid that response
					  // carried.
					  ecomuserendid = jsonChildNode.getString("ecomuserendid");
				 
				  }
				 Log.d("WSX", activity_origem+" Sincronizado com sucesso");
				
			} catch (Exception e) {
				Log.e("WSX", "ERRO JSON  "+e.toString());
				erroconexao="SIM";
			}
			
		}
		
		
		private ProgressDialog pd;
		String ret_info="Failure";
		String classe="";
		private String URL_WS,page;
		/**
		 * Holds "SIM" only after a failure in JSONFile; both tasks reset it to "" before each
		 * request.
		 */
		String erroconexao="NÃO";
		String ret_erro="";
		String cad_cep ="",cad_uf ="",cad_cidade ="",cad_logra="",cad_logradouro = "",cad_numero = "",cad_complemento= "",cad_sem_complemento="";
		String cad_bairro ="",cad_referencia="";
		String conexdb ="",activity_origem="EcomCadEndConfEditar";
		String ecomuserendid;  
		String recheck_frete = "";
		
		public class JsonLer extends AsyncTask<String, Void, Void> {            
	         @Override
	         protected void onPreExecute() {
	        	  super.onPreExecute();
	        	  progressbar.setVisibility(View.VISIBLE);
	        	  // The URL is built on the UI thread before doInBackground, which then reads
	        	  // URL_WS.
	        	  URL_WS = conexdb+"services/ecom/ret_ecom_cad_end_conf.php?userid="+userid; //servidor
	        	  Log.d("WSX", URL_WS);
	        	  erroconexao="";
					ret_info="";
	         }

	         @Override
	         protected Void doInBackground(String... strings) {
	        	JSONFile(URL_WS);
	        	return null;
	         } 
	         @Override
	         protected void onPostExecute(Void result) {  	
	        	 super.onPostExecute(result);
	    		if (progressbar.isShown()) { progressbar.setVisibility(View.GONE); }
	    		
			 		// A transport or parse failure and a response whose ret_info is not "SUCCESS"
			 		// (compared case-insensitively) lead to the same dialog, and its OK closes the
			 		// screen.
			 		if(erroconexao.equals("SIM")) { // ERRO DE CONEXAO
			 			MensagemAlertaVoltar("Houve um erro ao confirmar seus dados para entrega.");
					} else  if (ret_info.toUpperCase().equals("SUCCESS")) {
						
						MontaPagina();
						
					} else {
						MensagemAlertaVoltar("Houve um erro ao confirmar seus dados para entrega.");
		        	}
	         }
	 	} // JsonLer	
		
		/**
		 * URL_WS must already hold the save URL built by the save button, because this task does
		 * not build one.
		 */
		private class JsonGravar extends AsyncTask<Void, Void, Void> {
	           @Override
	           protected void onPreExecute() {
	        	   super.onPreExecute();
				      erroconexao="";
						ret_info="";
	           }
	           @Override
	           protected Void doInBackground(Void... params) {
	        	   JSONFile(URL_WS);		   
	    		   return null;
	    	   }
	    	   @Override
	    	   protected void onPostExecute(Void result) {
	    			 if(erroconexao.equals("SIM")) { // ERRO DE CONEXAO
	    				
	    				 MensagemAlertaVoltar("Houve um erro ao confirmar seus dados para entrega.");
	    				 
	    				} else {
	    			  
	    					if (ret_info.toUpperCase().equals("SUCCESS")) {
	    					    	Sair();
	    					} else {
	    						
	    						MensagemAlertaVoltar("Houve um erro ao confirmar seus dados para entrega.");
	    					}
	    				} 
	    	   }
        }
	
		/**
		 * Keeps the complement field's visibility in step with the checkbox: checked hides it,
		 * unchecked shows it again.
		 */
		public void checkbox_clicked(View v) {
			
			if(fee_checkbox.isChecked()) {
				edit_complemento.setVisibility(View.GONE);
				
			} else { 
				edit_complemento.setVisibility(View.VISIBLE);
			}
		} 
		
		public void addListenerOnButton() 
		{	
			// Gravar Endereço
			
		  button = (Button) findViewById(R.id.button);
		  button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				   
				// COMPLEMENTO
				edit_complemento=(TextView)findViewById(R.id.complemento);
				complementodigitado = edit_complemento.getText().toString();
				CheckBox fee_checkbox=(CheckBox) findViewById(R.id.checkBox1);
				// When "no complement" is ticked, any text still in the hidden field is discarded
				// so it is not sent.
				if(fee_checkbox.isChecked()) {
					complementodigitado = "";
				}
				
				// An empty complement is accepted only when the box is ticked; otherwise the
				// request is not sent and a dialog explains why.
				if((!fee_checkbox.isChecked()) && (complementodigitado.equals(""))) {
					   MensagemAlerta("Erro", "Digite o complemento ou marque a opção Sem Complemento");
				} else {
					
				bancodados=openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);  	
								
				edit_numero=(TextView)findViewById(R.id.numero);
				numerodigitado = edit_numero.getText().toString();
				
				edit_ref=(TextView)findViewById(R.id.ref);
				refdigitado = edit_ref.getText().toString();
						
				erroconexao="NÃO";
				
				URL_WS = conexdb+"services/ecom/ret_ecom_cad_end_conf_cont.php?userid="+userid+"&ecomuserendid="+ecomuserendid;
				
				//Formata URL >>
				
				// Numero
				
				String encodedValue_numerodigitado = "";
					try {
						// URLEncoder turns spaces into "+" and escapes reserved characters, for
						// example "12 B" becomes "12+B". If the encoding were rejected, the
						// parameter would be sent empty.
						encodedValue_numerodigitado = URLEncoder.encode(numerodigitado, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				// Complemento
				
					String encodedValue_complementodigitado = "";
					try {
						encodedValue_complementodigitado = URLEncoder.encode(complementodigitado, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				
				// Ref
					String encodedValue_refdigitado = "";
					
					try {
						encodedValue_refdigitado = URLEncoder.encode(refdigitado, "utf-8");  
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					
				// semcomplemento is appended as the boolean text, "true" or "false", from the
				// checkbox state at the moment of saving.
				URL_WS+="&numero="+encodedValue_numerodigitado+"&complemento="+encodedValue_complementodigitado+"&ref="+encodedValue_refdigitado+"&semcomplemento="+fee_checkbox.isChecked();
				new JsonGravar().execute();
				}
				
		      }
	                        });
		
		  	button = (Button) findViewById(R.id.buttonTrocar);
			button.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
					CadEndOpcoes();
			   }
															});
			
		} //addListenerOnButton
		
		/**
		 * Replaces accented Latin letters with their base letters and spaces with "%20", for
		 * example "São João" becomes "Sao%20Joao". Other characters pass through unchanged.
		 */
		public String RemoveAcentos(String str) 
		{
			  str = str.replaceAll("[ÀÁÂÃÄ]","A");
			  str = str.replaceAll("[àáâãä]","a");
				   
			  str = str.replaceAll("[ÈÉÊË]","E");
			  str = str.replaceAll("[èéêë]","e");
				   
			  str = str.replaceAll("[ÌÍÎÏ]","I");
			  str = str.replaceAll("[ìíîï]","i");
				   
			  str = str.replaceAll("[ÒÓÔÕÖ]","O");
			  str = str.replaceAll("[òóôõö]","o");
				   
			  str = str.replaceAll("[ÙÚÛÜ]","U");
			  str = str.replaceAll("[ùúûü]","u");
				   
			  str = str.replaceAll("[Ç]","C");
			  str = str.replaceAll("[ç]","c");
			  
			  str = str.replaceAll("[Ñ]","N");
			  str = str.replaceAll("[ñ]","n");
				   
			  
			  str= str.replaceAll(" ","%20");
				   
			  return str;
		}
		
		/**
		 * Shows the message with a single "ok" button that only closes the dialog and leaves the
		 * screen open.
		 */
		public void MensagemAlerta(String titulo, String txt ) 
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
			alert.setMessage(txt);
			alert.setNeutralButton("ok", null);
			alert.show();
			
			return;
		}
		
		/**
		 * Unlike MensagemAlerta, confirming this dialog closes the screen through Voltar.
		 */
		public void MensagemAlertaVoltar(String mensagadm) {
 		
 		AlertDialog.Builder alertbox = new AlertDialog.Builder(EcomCadEndConfEditar.this,R.style.EcomStyledDialog);	
 		alertbox.setTitle("Aviso");
 		alertbox.setMessage(mensagadm);
 		alertbox.setIcon(R.drawable.ecomalerta);  	
 		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {  	 
 			public void onClick(DialogInterface arg0, int arg1) {
 				
 				Voltar();
 				
 	  		}
 		});
 		
 		alertbox.show();
 		
	}
		
	  /**
	   * Runs a blocking GET in its constructor, so it must be created off the UI thread, as
	   * JSONFile is from doInBackground.
	   */
	  class GetHttp {
		  public String page="";
		  
		  /**
		   * The throws clause never comes into play for request errors, because the body catches
		   * every exception, logs it and leaves page as "".
		   */
		  public GetHttp(String url) throws Exception{
			  BufferedReader in = null;
			  				  
			  try{
				  HttpClient client = new DefaultHttpClient();  
				  client.getParams().setParameter("http.useragent", "android");
				  HttpGet request = new HttpGet();
				  request.setHeader("Content-Type", "text/plain; charset=utf-8");
				  request.setURI(new URI(url));
				  HttpResponse response = client.execute(request);
				  in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				  StringBuffer sb = new StringBuffer("");
				  String linha = "";
				  // Each line read is rejoined with the platform line separator, so page holds the
				  // whole body with a separator after every line.
				  String NL = System.getProperty("line.separator");
				  Log.d("GetHttp", "Iniciando leitura de buffer.");
				  while ((linha = in.readLine()) != null) {
					  sb.append(linha + NL);
					  Log.d("GetHttp", sb.toString());
				  }
				  in.close();
				  Log.d("GetHttp", "Leitura de buffer finalizada");
				  // page is set only after the whole body has been read, so an error partway
				  // through leaves it empty rather than partial.
				  page = sb.toString(); 
					  
			  } catch (Exception e) {
				  Log.d("GetHttp", e.toString());
			  } finally {
				  if (in != null) {
					  try {
						  in.close();
					  } catch (IOException e) {
						  Log.d("GetHttp", e.toString());
					  }
				  }
			  }
		  }
}
}
