package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CadEnd extends Activity {
	 String msgerrodebug;
	
	//Seta nome login
	protected TextView textologado;
	
	  //Seta texto inicial
	  protected TextView textoinicial;
	  
	  //Seta cep informado
	  protected TextView cepinformado;
	  
  //Botões
  Button button;
  ImageButton buttonVoltarPadrao;
  
  String nomebanco = "MiveRio";
  String nomebancousuario = "Usuario";
  SQLiteDatabase bancodados = null;
  SQLiteDatabase bancodadosusuario = null;
  private static final String TAG = "WSX";
	
	MyProgressDialog progressDialog;
    
	Cursor cursor;    
  String data = "";
    
  String texto = "";

  String erroconexao = "";
  String digitado = "";
  
  String cli = "";
  String guia = "";
  String nome = "";

  String cidade = "";
  String uf = "";
  String cep = "";
  String logra = "";
  String logradouro = "";
  String bairro = "";
  String bairro_cod = "";
  String cepunico = "";
  
  //Web Service
	private String URL_WS; //URL do WebService
	private String page;
  
	String userid;
	
	String ret_info = ""; 
	String re = "";  
	
	String id = "";
    String origem = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		Log.e(TAG, "********************* CadEnd ******************");
		setContentView(R.layout.cadend);
		
		 //Ler msgerrodebug
	 	 msgerrodebug = getResources().getString(R.string.msgerrodebug);
				 
	 	//Se for verdadeiro
		  if (msgerrodebug.equals("On")){
			  setTitle("CadEnd");
		  }
		  else
		  {
			  setTitle("Localização");
		  }
			  
			//Click
			addListenerOnButton();
		
		//Seta texto inicial
		 textoinicial = (TextView) findViewById(R.id.textoinicial);
		 
		 //Obtem USERID e ORIGEM do Intent que iniciou esta Activity
		 userid = getIntent().getStringExtra("userid");
		 origem = getIntent().getStringExtra("origem");
		 Log.d(TAG, "Origem: " + origem + " (extra)");
		 
			Log.d(TAG, "recheck_frete:  desnecessária");
		 
		 
		 //Mensagem inicial
		  texto = "Digite o cep do seu endereço.\n"
				   +"É necessário que sua cidade tenha ceps por rua." ;   
		  textoinicial.setText(texto);
		   
		   //Abrir e ler banco de dados
		   bancodadosusuario = this.openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
		    // The editora and guia values are read only when config has exactly one row. With none
		    // or several rows, cli and guia stay empty.
		    cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null); 
		    
		    //Código editora e guia
		    if(cursor.getCount()==1)
		    {
		         cursor.moveToFirst();
		         cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
		         guia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
		    }
		    
		    // A single login row replaces the userid that came in the Intent extra. With zero or
		    // several rows the extra is kept.
		    cursor = bancodadosusuario.rawQuery("select free1 from login", null);
			    if (cursor.getCount()==1)
			    {  
			    		    try {
					    		cursor.moveToFirst();		    	 
					    		userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
					    		} 
			    		catch (Exception e) {
			    			MensagemAlerta("Erro", "Erro interno, relate erro nº 1: " + e);
			    			
			    		}	
			    }
		   
		 //Seta digitado cep
		 cepinformado =  (TextView)findViewById(R.id.edittextcep); 
		 cepinformado.requestFocus();

	}	
	
	
	//Liga os cliques dos botões
	public void addListenerOnButton()
	{	

		button= (Button) findViewById(R.id.buttonconfirmar);
		
		button.setOnClickListener(v -> ConsultarCep());
		
		buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
		
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View arg0) 
			{
				//Fecha esta Activity e retornar
				finish();
			}
		});
	}		
	
	
	//Consultar Cep
	public void ConsultarCep()
	{
		 // Log.d throws on a null message, so a start without the "origem" extra makes this fail.
		 Log.d("WSX consultar cep()", origem);
		 
		//Seta digitado cep
		 cepinformado =  (TextView)findViewById(R.id.edittextcep); 
		 
		 //Captar digitado
		 digitado =  cepinformado.getText().toString();
		 
			//Menos que 8 avisar
	 		    if (digitado.length() < 8) {
	 	            MensagemAlerta("Oops!", "Seu CEP deve conter 8 dígitos");
	 	        } else{
	 	            TaskJson_Ler_Pre();
	 	        }	    
	}
    
	
	//Tratar Retorno
	public void TratarRetorno(){
		Log.d("WSx tratar retorno()", origem);
		Log.d("WSx RE", re);
		
		if (erroconexao.equals("NÃO")){
					 if ((ret_info).equals("Success"))
					 {
						 if (cepunico.equals("True"))
						 {
							 Log.d("WSX", "CEP UNICO");
							 //Avisar que este cep não pode ser usado, necessário usar por rua
							 MensagemAlerta("Oops!", "Só é possível cadastrar-se com cep por ruas.");
									
						 }
						 else //Avançar
						 {
							 Avancar();
						 }
							
					 }
						else
						{
							 MensagemAlerta("Oops!", "Não foi possível encontrar este cep.");
						}
			
		}
		else //Erro de conexão
		{
			MensagemAlerta("Oops!", "Não foi possível encontrar este cep.");
		}
	   
	}
	
	//Avançar
	public void Avancar()
	{
		//Avançar para correção da rua e confirmação de número
		String existe = "";
		
		try 
		{
		    bancodados = this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
		    // An ecomuserid row decides the route. Exactly one row skips to the final
		    // confirmation. No row, several rows or a query error sends the user to the full
		    // CadEnd1 form.
		    cursor = bancodados.rawQuery("select ecomuserid from ecomuser", null);  //isto vai criar o BD se nao existir
		    if (cursor.getCount() == 1) {
		    	cursor.moveToFirst();
		    	existe = cursor.getString(cursor.getColumnIndexOrThrow("ecomuserid"));
		    }
		    else //Cadastrar
		    {
		    	existe = "0";
		    	
		    }
		}
		    	
		 catch (Exception e) {
		    	
		    	Log.e(TAG, "Erro ao buscar CONEXDB onCreate2" + e.toString());
		    	existe = "0";
		    	
		    }
		finally {
		    // If openOrCreateDatabase itself throws, bancodados is still null here and this close
		    // fails.
		    bancodados.close();
		}
		
		
		//Redirecionar para cadastro quando 0
		if (existe.equals("0"))
		{
			CadEnd1();
		}
		else
		{
			//Já tem numero e complemento ir para final
			EcomCadEndConfFinal();
		}

	}
	
	

	
	public void EcomCadEndConfFinal() {
		
		try {
			Log.d("WSX", "Finish");
			// finish() comes before startActivity. The new screen still opens, and this one is not
			// left on the back stack.
			finish();
			
			
			Intent dados = new Intent(this, EcomCadEndConfFinal.class);
			dados.setAction(Intent.ACTION_MAIN);
			
			//Dados para registro de endereços
			dados.putExtra("origem", origem);
			dados.putExtra("userid" ,userid); //Vínculo com usuário
			dados.putExtra("Pais" ,"Brasil");
			dados.putExtra("Cidade" ,cidade);
			dados.putExtra("Cep" ,cep);
			dados.putExtra("Bairro" ,bairro);
			dados.putExtra("Uf" ,uf);
			dados.putExtra("Logradouro",logradouro);
			dados.putExtra("captacao", "CadEnd");
			//Novo cadastro vai sem estes dados
			dados.putExtra("ecomuserendid","0");
			dados.putExtra("cad_numero", "");
			dados.putExtra("cad_complemento", "");
			dados.putExtra("cad_sem_complemento", "");
			dados.putExtra("cad_referencia", "");
			dados.putExtra("Latitude", "");
			dados.putExtra("Longitude", "");
			 
			 //Ligar
			 startActivity(dados);

		} catch (Exception e) {
		}

	}
    
    //Avançar cadastro
    public void CadEnd1() {
		try {
			Log.d("WSX", "Finish");
			finish();

			Intent dados = new Intent(this, CadEnd1.class);
			dados.setAction(Intent.ACTION_MAIN);

			dados.putExtra("origem", origem); // Origem vinculada
			dados.putExtra("cidade", cidade);
			dados.putExtra("cep", cep);
			dados.putExtra("logradouro", logradouro);
			dados.putExtra("bairro", bairro);
			dados.putExtra("uf", uf);
			dados.putExtra("metodo", "cep");
			dados.putExtra("userid", userid);

			// Ligar
			startActivity(dados);

		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível avançar" + e);
		}

	}

	



	//MENSAGEM (o título não é exibido)
	public void MensagemAlerta(String titulo, String mensagem)
	{
		 AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		 dialog.setMessage(mensagem);
		 dialog.setNeutralButton("ok", null);
		 dialog.show();
	}
	
	
	
	
		//-----------------------------------------------------------------------------------------
		// INICIO TaskJson_Ler_PRE
		//-----------------------------------------------------------------------------------------
		public void TaskJson_Ler_Pre()
		{
			progressDialog = new MyProgressDialog(this, "Aguarde...");
	      	progressDialog.show();
			
			// Cleared on every lookup, because a failed earlier attempt leaves "SIM" in place.
			erroconexao = "NÃO";
			
			String cepCodificado;
			try {
				// Only the length is checked before this, so the typed text may contain anything.
				// Encoding keeps it from changing the URL path.
				cepCodificado = URLEncoder.encode(digitado, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				cepCodificado = "";
			}
			
			URL_WS = "https://viacep.com.br/ws/"+cepCodificado+"/json/"; 

					Log.d(TAG, "TaskJson_Ler_Pre URL_WS: " + URL_WS);
					
					TaskJson_Ler_Novo(URL_WS);
					
						
		}
		

		/**
		 * The request runs on a plain thread because the network cannot be used on the UI thread.
		 * Each attempt, whether a non-200 code, a timeout or another exception, ends in
		 * avisarFalhaConexao, so the dialog is always closed.
		 */
		private void TaskJson_Ler_Novo(final String url) {
		    new Thread(() -> {
		        HttpURLConnection connection = null;
		        BufferedReader reader = null;

		        try {
		            URL urlObj = new URL(url);
		            connection = (HttpURLConnection) urlObj.openConnection();
		            // Ten seconds each for connecting and for reading. A slow reply ends up as
		            // SocketTimeoutException and not as a hang.
		            connection.setConnectTimeout(10000); // Timeout de conexão
		            connection.setReadTimeout(10000);    // Timeout de leitura

		            int responseCode = connection.getResponseCode();
		            if (responseCode != HttpURLConnection.HTTP_OK) {
		                Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
		                avisarFalhaConexao();
		                return;
		            }

		            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		            StringBuilder response = new StringBuilder();
		            String line;

		            // Lê a resposta
		            while ((line = reader.readLine()) != null) {
		                response.append(line);
		            }

		            // Processa a resposta separadamente
		            processar_Ler(response.toString());

		        } catch (SocketTimeoutException e) {
		            Log.i(TAG, "Timeout ao ler o InputStream", e);
		            avisarFalhaConexao();
		        } catch (Exception e) {
		            Log.i(TAG, "Erro ao acessar o JSON", e);
		            avisarFalhaConexao();
		        } finally {
		            // Fecha o reader e desconecta a conexão no bloco finally
		            if (reader != null) {
		                try {
		                    reader.close();
		                } catch (IOException e) {
		                    Log.e(TAG, "Erro ao fechar o BufferedReader", e);
		                }
		            }
		            if (connection != null) {
		                connection.disconnect();
		            }
		        }
		    }).start(); // Inicia a execução em uma nova thread
		}
		
		// Marca erro de conexão e encerra a espera na thread principal
		private void avisarFalhaConexao() {
		    // Set before the UI hop, so TratarRetorno sees the connection error rather than
		    // ret_info left over from an earlier lookup.
		    erroconexao = "SIM";
		    runOnUiThread(() -> TaskJson_Ler_PostExecute());
		}
		
		/**
		 * Runs on the worker thread and writes the shared fields that TratarRetorno later reads on
		 * the UI thread. Every path, including a JSON parse error, must end with
		 * TaskJson_Ler_PostExecute, or the progress dialog stays open.
		 */
		private void processar_Ler(String resposta) {
		    try {

		        // Starts as "FAILURE" so that any outcome not matched below is not taken as
		        // success. TratarRetorno compares only against "Success", so both "FAILURE" and
		        // "Failure" mean not found.
		        ret_info = "FAILURE"; // Valor padrão
		        
		        
		        // Converte a string da resposta para um objeto JSON
		        JSONObject obj = new JSONObject(resposta);
		        
		        Log.d("WS LINE", "ret_info:"+obj); //LOG
		        
		        // Only the exact body {"erro":true} counts as a not-found reply. Any other shape
		        // reaches the field reads below, and a missing key there throws JSONException,
		        // which also ends as a failure.
		        if (obj.toString().equals("{\"erro\":true}")) {
		              ret_info = "Failure"; // Se o valor de "erro" for "true"
		              Log.d("WSX", "Failure");
		        }
		        else{
		        	cep = obj.getString("cep");
	            	logradouro = obj.getString("logradouro");
	            	bairro = obj.getString("bairro");
	            	cidade = obj.getString("localidade");
	            	uf = obj.getString("uf");
	            	
	            	//Cep unico
	            	cepunico = "";
	            	// An empty street with a filled city marks a citywide CEP. Success still gets
	            	// set for it, and TratarRetorno then rejects it with its own message.
	            	if (logradouro.equals(""))
	            	{
	            		cepunico = "True";
	            	}
	            	
	            	//Success
	            	if (!cidade.equals(""))
	            	{
	            		ret_info = "Success";
	            	}
	            	
	            	// Runs after the city check on purpose, so that a reply with neither city nor
	            	// street ends as a failure even though it is not the erro body.
	            	if (cidade.equals("") && logradouro.equals(""))
	            	{
	            		ret_info = "Failure";
	            	}
		        
		        }
		        Log.d("WS LINE", "ret_info:"+ret_info); //LOG
		        Log.d("WS LINE", "CIDADE:"+cidade); //LOG
		        Log.d("WS LINE", "LOGRADOURO:"+logradouro); //LOG
		            
		        Log.d("WSC", URL_WS); //LOG
		        
		        // Atualiza a UI na thread principal após o processamento
		        runOnUiThread(() -> TaskJson_Ler_PostExecute());

		    } catch (JSONException e) {
		        Log.e(TAG, "Erro ao analisar o JSON", e);
		        ret_info = "FAILURE"; // Se houver erro na análise do JSON, defina o erro
		        runOnUiThread(() -> TaskJson_Ler_PostExecute());
		    }
		}

		/**
		 * Always called on the UI thread, from both the success and the failure paths, so the
		 * dialog can be closed and alerts shown here.
		 */
		public void TaskJson_Ler_PostExecute() {
		    // Verifique se o progressDialog não é null antes de chamar o método close()
		    if (progressDialog != null) {
		        progressDialog.close();
		    }

		    // Trata o resultado (ret_info)
		    TratarRetorno();

		}
}
