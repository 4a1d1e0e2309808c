/*
 * Shows an administrator the data of one free plan, picked by the "codigo" intent extra, and lets
 * them delete it through two remote services. onCreate reads the server base address from the
 * MiveRio database and the client, guide, admin name and user id from the Usuario database, then
 * starts a read request. Each request builds its query string into the shared URL_WS field and
 * runs an AsyncTask. The task's background step fetches the page with GetHttp and parses its
 * "retorno" array into the shared ret_info, ret_msg and dados_gra fields. Its post-execute step
 * closes the shared progress dialog and reports a connection error, the server message or the
 * result.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

/**********************************************************************************************
 * Propósito - Permite que Administrador veja e delete o plano Gratuito
 * Serviço - adm_gratuito_ler.php adm_gratuito_deletar.php
 *********************************************************************************************/
public class Adm_Gratuito_Menu extends Activity {

	//Variaveis
	Cursor cursor;  //para acessar banco de dados
	/**
	 * Raw body of the last response; it is parsed right after GetHttp returns.
	 */
	private String page;
	/**
	 * Full request address shared by both requests; doInBackground reads this field itself, so it
	 * must be set before execute is called.
	 */
	private String URL_WS;
	/**
	 * One progress dialog serves both tasks; each task's onPreExecute shows it and its
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog pd;   //Thread
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
	SQLiteDatabase bancodadosusuario = null;
    
    //Dados enviados e recebidos
    String erroconexao = "";
	String cli="";    
	String guia="";
    String conexdb="";
    String nomeadmin="";
    String nome = "";
    String codigo = "";
    /**
     * UserId has no initial value; if the login table has no single row it stays null, and string
     * concatenation then puts the text "null" into the userid parameter.
     */
    String UserId;

    // Dados recebidos
  	String ret_info="";
	/**
	 * Taken from the last element of the server's retorno array; ret_info is compared with SUCCESS
	 * to choose the outcome.
	 */
	String ret_msg="";
	/**
	 * Free-plan text from the read service, shown on screen only when the read succeeds.
	 */
	String dados_gra="";
	protected TextView texto;
	protected TextView textoop;
	protected TextView txt_dados_gra; 
	Button buttonDeletar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   setContentView(R.layout.adm_gratuito_menu);
			  
		   //Carrega conexdb
		   try {
				   bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE, null);
				   cursor = bancodados.rawQuery("select conexdb from config", null);
				   cursor.moveToFirst();
				   // On an empty config table moveToFirst fails and getString throws, so conexdb
				   // stays empty and every service address starts with the bare path.
				   this.conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb")); 
		   } catch (Exception e) {
			    Log.d("WSX", "Erro ao buscar CONEXDB");
		   } finally {
				   bancodados.close();
		   } 
		   
		   	Log.d("WSX ACTITIVY", "********************* ADM_GRATUITO_MENU ********************** ");

			String msg_debug = getResources().getString(R.string.msgerrodebug);
			// Identifies the free plan and is sent as the codigo parameter in both requests.
			codigo = getIntent().getStringExtra("codigo"); 		
			Log.d("WSX","codigo:"+codigo);
		   
	        // Informa nome e editora n/banco
			bancodadosusuario = openOrCreateDatabase(nomebancousuario,MODE_PRIVATE, null);
			cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config" , null);
			// Exactly one config row is required; with zero or several rows cli and guia stay
			// empty strings.
			if (cursor.getCount() == 1){ 
					cursor.moveToFirst();   	
					cli= cursor.getString(cursor.getColumnIndexOrThrow("editora"));
					guia= cursor.getString(cursor.getColumnIndexOrThrow("guia"));
			}  
	        
			cursor = bancodadosusuario.rawQuery("select nome,free5,free1 from login", null);
		
			if (cursor.getCount() == 1){ //se achou
				try {
	            	 cursor.moveToFirst();
	                 nome= cursor.getString(cursor.getColumnIndexOrThrow("nome"));
	                 // The free5 column supplies the admin name used in the title bar.
	                 nomeadmin=cursor.getString(cursor.getColumnIndexOrThrow("free5"));
	                 UserId=cursor.getString(cursor.getColumnIndexOrThrow("free1"));
				} catch (Exception e) {
							MensagemAlerta("Erro", "Não foi possível fazer. "+e);
				}
			}
		
		   
		   //Coloca nome do administrador na barra de titulo
		   if (msg_debug.equals("On")) {
			   	setTitle("Adm_Menu" + " "+ nomeadmin);
		   } else {
			   	setTitle("ADM:" + " "+ nomeadmin);
		   }
		   
		   bancodadosusuario.close();  
		   
			txt_dados_gra=(TextView)findViewById(R.id.dados_cto);
			// Must exist before LerDados runs, because Json_Ler's onPreExecute calls pd.show.
			pd = new ProgressDialog(this,R.style.EcomStyledDialog);	
			buttonDeletar = (Button) findViewById(R.id.buttonDeletar);
			// Called after findViewById, since the listener is attached to buttonDeletar.
			addListenerOnButton();
			
			// The read starts at once; the text view is filled only when Json_Ler ends with
			// SUCCESS.
			LerDados();							

	}	   

	//Botao de voltar atras nativo
	@Override 
	 public void onBackPressed() { 
		finish();
		super.onBackPressed();
	}
	 
	@Override
	public void onResume() { 
		 super.onResume(); 
		 Log.d("WSX ", "ONRESUME ABRE O MENU");
	}
	
	
	//Butao deletar 
	public void addListenerOnButton() {
		buttonDeletar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletion takes two confirmations: SIM here opens a second dialog, and only SIM
				// there sends the request.
				ConfirmarDeletarGratuito();
			}
		});
	}

	public void ConfirmarDeletarGratuito() {
	   	//Crie o gerador do AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        //define o titulo
        builder.setTitle("Exclusão do Gratuito");
        //define a mensagem
        builder.setMessage("Quer realmente deletar o gratuito ?");
        builder.setIcon(R.drawable.ecomalerta);
        //define um botao como positivo
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {	            	
            	 ConfirmarDeletrarGratuitoCerteza();
            }
        });         
    	 //define um botao como negativo.
        builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Closes the dialog with no request sent.
            	dialog.cancel();			
            }
        });
        //cria o AlertDialog
        builder.show();
	}
	
	
	
	public void ConfirmarDeletrarGratuitoCerteza() {
	   	//Crie o gerador do AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        //define o titulo
        builder.setTitle("Confirmação da Exclusão");
        //define a mensagem
        builder.setMessage("Tem certeza ?");
        builder.setIcon(R.drawable.ecomalerta);
        //define um botao como positivo
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {	            	
            	DeletarGrauito();
            }
        });         
    	 //define um botao como negativo.
        builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();			
            }
        });
        //cria o AlertDialog
        builder.show();
	}
	
	
	public void DeletarGrauito()	{
	    // Example: cli "A", guia "7", UserId "9" and codigo "x y" give conexdb +
	    // "services/adm/adm_gratuito_deletar.php?cli=A&codguia=7&userid=9&codigo=x+y"; only codigo
	    // is URL-encoded, the other values are appended as they are.
	    URL_WS = conexdb+"services/adm/adm_gratuito_deletar.php";
        URL_WS = URL_WS + "?cli="+cli;   
	    URL_WS = URL_WS + "&codguia="+guia;   
	    URL_WS = URL_WS + "&userid="+UserId;
		//Codifica o codigo para a URL; sem codificacao o parametro e omitido
		String vcod="";
		try {
			 vcod = "&codigo=" + URLEncoder.encode(this.codigo,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}						    	        
        URL_WS = URL_WS + vcod;   
        
        Log.d("WSX Json", URL_WS);
		// The argument and the URL_WS field hold the same value, since doInBackground reads the
		// field.
		new Json_Cancelar().execute(URL_WS);	  
	}	
	
	
	//Mensagem de mostrar o alerta
	public void MensagemAlerta(String titulo,String mensa)	{
		// Plain dialog with no style or icon, used for local read errors.
		AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
		mensagem.setTitle(titulo);
		mensagem.setMessage(mensa);
		mensagem.setNeutralButton("ok", null);
		mensagem.show();
	}

	public void MensagemAlertaGrave(String titulo,String mensa)	{
		// Styled dialog with the severe-alert icon, used for server and connection errors.
		AlertDialog.Builder mensagem = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		mensagem.setMessage(mensa);
		mensagem.setTitle("Aviso");
		mensagem.setIcon(R.drawable.ecomalertagrave);
		mensagem.setNeutralButton("ok", null);
		mensagem.show();
	}	

	
	//Mensagem de mostrar o alerta e fechar a tela
	public void MensagemAlertaVoltar(String mensa)	{
		AlertDialog.Builder mensagem = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		mensagem.setMessage(mensa);
		mensagem.setNeutralButton("ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Closes this screen once the user acknowledges; shown after a successful
					// deletion.
					finish();  
				}
			}
		);
		mensagem.show();
	}	


	
	private void Cancelar(String urlcompleta) {
		try {
			// GetHttp catches its own errors, so a failed request leaves page empty; nextValue on
			// an empty string then throws and the catch below sets erroconexao to SIM.
			GetHttp httpget = new GetHttp(urlcompleta);
			page = httpget.page;		
		
			JSONTokener jsonParser = new JSONTokener(page);
			JSONObject root = (JSONObject) jsonParser.nextValue();
			
			JSONArray retorno = root.getJSONArray("retorno");
			
			for(int i = 0; i < retorno.length(); i++)
			{
			    // Each element is read as a string and tokenized again, so it may be a nested
			    // object or a string holding JSON; with several elements the last one wins.
			    jsonParser = new JSONTokener(retorno.getString(i));
			    JSONObject registro = (JSONObject) jsonParser.nextValue();
				ret_info = registro.getString("ret_info");
				ret_msg = registro.getString("ret_msg");
			}	           
		    // Logged whenever parsing completes, even when ret_info is not SUCCESS.
		    Log.d("WSX", " Sincronizado com sucesso");

		} catch (Exception e) {
			    Log.d("WSX", " erro "+e.toString());
			    // Network failures, a non-JSON body and a missing key all end here and are
			    // reported alike.
			    this.erroconexao="SIM";
		}   
   	}
	
	//Inicializandoa classe
    public class Json_Cancelar extends AsyncTask<String, Void, Void> {
        @Override    
        protected void onPreExecute() {
        	super.onPreExecute();
        	pd.setMessage("Deletando gratuito, aguarde ...");
        	erroconexao = "NÃO";
            pd.show(); 
            // Reset so an empty retorno array, which never assigns ret_info, is reported as a
            // failure with whatever ret_msg already holds.
            ret_info="Failure";            
        }
        
        @Override
        protected Void doInBackground(String... url) {                
    	   // Runs off the main thread and only writes fields; the dialogs are shown later in
    	   // onPostExecute.
    	   Cancelar(URL_WS);						
			return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
    				
    			// Fechar a caixa de Progresso
    			if(pd!=null) {
                    // Dismissed before any alert is shown, so the progress dialog does not cover
                    // it.
                    pd.dismiss();
                    }
    			
    			// erroconexao is set back to "NÃO" in onPreExecute, so only this delete's own
    			// connection error is reported here.
    			if (erroconexao.equals("SIM")) {
    				MensagemAlertaGrave("Erro", "Houve um erro ao gravar. Tente novamente ou mais tarde e, se o problema persistir, avise o administrador do sistema.");
    			    Log.d("WSX", "Erro conexao");   			
    			} else {
    				// Exact, case-sensitive match; any other value shows the server's ret_msg.
    				if (ret_info.equals("SUCCESS")) {
    					MensagemAlertaVoltar("Gratuito deletado");
    				} else {
    					MensagemAlertaGrave("Erro",ret_msg);
    				}
    			}
        }
    }	
  	
    
	public void LerDados()	{
        // Reset here before execute, because Json_Ler's onPreExecute does not reset it.
        erroconexao = "NÃO";
	    URL_WS = conexdb+"services/adm/adm_gratuito_ler.php";
        // The read service gets userid first, unlike the delete request, which starts with cli.
        URL_WS = URL_WS + "?userid="+UserId;  //deve vir do bancodelocal
        URL_WS = URL_WS + "&cli="+cli;   
        URL_WS = URL_WS + "&codguia="+guia;   
	    String vcod="";
		   try {	        
			   vcod = "&codigo=" + URLEncoder.encode(this.codigo,"utf-8");
          } catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
          }	
		   // If encoding fails, vcod stays empty and codigo is left out of the request.
		   URL_WS = URL_WS + vcod; 
	       Log.d("WSX Json", URL_WS);
	     	new Json_Ler().execute(URL_WS);	  
	}	    
	
	//inicializandoa classe
    public class Json_Ler extends AsyncTask<String, Void, Void> {
        @Override    
        protected void onPreExecute() {
        	super.onPreExecute();
        	// As in the delete task, an empty retorno array leaves this value and counts as a
        	// failure.
        	ret_info="Failure";
            //Iniciando dialog 
        	pd.setMessage("Aguarde ...");
            pd.show(); 
        }
        
        @Override
        protected Void doInBackground(String... url) {                
    	   LerCto(URL_WS);						
			return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
    				
			// Fechar a caixa de Progresso
			if(pd!=null) {
                pd.dismiss();
                }

			if (erroconexao.equals("SIM")) {
				MensagemAlertaGrave("Erro", "Houve um erro ao ler. Tente novamente e se o problema persistir, avise o administrador do sistema.");
			    Log.d("WSX", "Erro conexao");   			
			} else {
				if (ret_info.equals("SUCCESS")) {   
					// The server text goes unchanged into the dados_cto view.
					txt_dados_gra.setText(dados_gra);
				} else {
					MensagemAlertaGrave("Erro",ret_msg);
				}
			}
         }
    }	
	
    
    
	private void LerCto(String urlcompleta) {
		try {
			GetHttp httpget = new GetHttp(urlcompleta);
			page = httpget.page;		
		
			JSONTokener jsonParser = new JSONTokener(page);
			JSONObject root = (JSONObject) jsonParser.nextValue();
			
			JSONArray retorno = root.getJSONArray("retorno");
			
			for(int i = 0; i < retorno.length(); i++)
			{
			    jsonParser = new JSONTokener(retorno.getString(i));
			    JSONObject registro = (JSONObject) jsonParser.nextValue();
				ret_info = registro.getString("ret_info");
				// dados_gra must be in every element; if it is missing, getString throws after
				// ret_info was already set, and the erroconexao check in onPostExecute takes
				// precedence over SUCCESS.
				dados_gra = registro.getString("dados_gra");
				ret_msg = registro.getString("ret_msg");   	
			}	           
		    Log.d("WSX", " Sincronizado com sucesso");

		} catch (Exception e) {
			    Log.d("WSX", " erro "+e.toString());
			    this.erroconexao="SIM";
		}   
		
   	}
	
   	
    //Classe de GetHTTP
    class GetHttp {
    	public String page = "";
        public GetHttp(String url) throws Exception {
        	   BufferedReader in = null;
        	   try {
        	      HttpClient client = new DefaultHttpClient();
        	      // Sends "android" as the user agent.
        	      client.getParams().setParameter("http.useragent", "android");
        	      HttpGet request = new HttpGet();
        	      request.setHeader("Content-Type", "text/plain; charset=utf-8");
        	      request.setURI(new URI(url));
        	      HttpResponse response = client.execute(request);
        	      in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        	      StringBuffer sb = new StringBuffer("");
        	      String line = "";
        	      // Every line, the last included, gets the platform separator, so the page ends
        	      // with a line break, which the JSON tokenizer skips as whitespace.
        	      String NL = System.getProperty("line.separator");
        	      Log.d("GetHttp", "Iniciando leitura de buffer.");
        	      while ((line = in.readLine()) != null) {
        	         sb.append(line + NL);
        	         // Logs the whole body read so far after each line.
        	         Log.d("GetHttp", sb.toString());
        	      }
        	      in.close();
        	      Log.d("GetHttp", "Leitura de buffer finalizada");
        	      this.page = sb.toString();
        	   } catch (Exception e) {
        	      // Errors are logged and not rethrown, so page keeps its empty initial value.
        	      Log.d("GetHttp", e.toString());
        	   } finally {
        	      // Fecha o objeto BufferedReader
        	      if (in != null) {
        	         try {
        	            // Runs on both success and failure paths; closing a BufferedReader a
        	            // second time has no effect.
        	            in.close();
        	         } catch (IOException ex) {
        	            Log.d("GetHttp", ex.toString());
        	         }
        	      }
        	   }
        }
    }   
    
}
