/*
 * Shows the user's current location as returned by a web service and offers ways onward: capture a
 * location, enter an address, or, for a logged-in user, list saved addresses. onCreate sets
 * recheck_frete in the local SQLite table temporaria, reads the service base URL conexdb from
 * config, then starts a background HTTP request whose JSON reply fills meu_local and atualizado.
 * Whatever that request's outcome, control returns to the UI thread, closes the progress dialog
 * and calls MontaPagina to render the page. Each button handler finishes this screen and starts
 * another activity, passing userid along. A second request chain, TaskJson_Ler_Pre through
 * TaskJson_Ler_PostExecute, queries another endpoint and renders the page only on Success.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CadEndOpcoes extends Activity {
	
	 private static final String TAG = "WSX";
	
	/**
	 * Reassigned by each query in onCreate and MontaPagina.
	 */
	Cursor cursor;
	
	/**
	 * These three are filled when TaskJson_Ler_PostExecute sees a failure, and Aviso forwards them
	 * to AvisoPlus as msg, msgadm and acaoseguinte.
	 */
	String msgaviso;
	String msgadm;
	String acaoseguinte;

	private String page;
	ImageButton buttonVoltarPadrao;
	
	/**
	 * Set from the last record of the meu_local reply; both stay empty if the reply has no records
	 * or the request fails, and MontaPagina then shows only the heading.
	 */
	String meu_local="";
	String atualizado= "";	
	
	String activity_origem="CadEndOpcoes";
	protected TextView TextoContato;
	
	protected TextView meulocal;
	private String URL_WS;
	
	/**
	 * Compared case-sensitively with "Success", so this initial value and the "FAILURE" reset both
	 * count as failure.
	 */
	String ret_info="Failure";
	String userid;
	String msgerrodebug;
	String ret_sit;
	ProgressBar progressbar;
	String origem="";	
	/**
	 * Shared by both request chains; the dialog shown by the last Pre method is the one its
	 * PostExecute closes.
	 */
	MyProgressDialog progressDialog;

	String nomebanco="MiveRio";
	/**
	 * Opened and closed around each query rather than held open across the activity.
	 */
	SQLiteDatabase bancodados = null;
	/**
	 * Base URL of the web services, read from config in onCreate; stays empty if that read fails.
	 */
	String conexdb="";
	
	@Override
	public void onCreate (Bundle instance){
		
		super.onCreate(instance);
		setContentView(R.layout.cadendopcoes);

		Log.e("WSX CADENDOPCOES", "********************* CadEndOpcoes *********************");
		// pega userid
		Intent myCallerIntent = getIntent();
		// Either extra may be null; string concatenation later turns a null userid into the text
		// "null" in request URLs.
		userid = myCallerIntent.getStringExtra("userid");
		origem = myCallerIntent.getStringExtra("origem");
		Log.d("WSX CADENDOPCOES", "Origem: " + origem + " (extra)");

		// reinicia controle do recheck frete
		Log.d("WSX CADENDOPCOES", "recheck_frete:  desnecessária");
		

		try {
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null); 
			// Has no WHERE clause, so every row of temporaria gets recheck_frete set to True each
			// time this screen is created.
			bancodados.execSQL("update temporaria set recheck_frete='True'");			
			Log.d("WSX CADENDOPCOES", "update temporaria set recheck_frete='True'");

		} catch (Exception e) {
			Log.e("WSX CADENDOPCOES",activity_origem + " "+e.toString());
		} finally{
			// Closed in finally so the next block reopens the database even when the update
			// failed.
			bancodados.close();
		}
		

		Log.d("WSX CADENDOPCOES", "recheck_frete:  forçando sempre que entra aqui para:'True' ");
		
		try {
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			// Only the first config row is read; with no rows getString throws, the catch logs it
			// and conexdb stays empty, so the later URL has no protocol, new URL throws, and the
			// request falls into the PostExecute path.
			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		      
		} catch (Exception e) {
			Log.d("WSX CADENDOPCOES","Erro ao buscar CONEXDB");
		} finally{
			bancodados.close();	
		}
		
	
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		        
		setTitle("Localização");
				
		ImageButton bcaptura = (ImageButton) findViewById(R.id.button1);
		// button1 and button2 share one listener that dispatches on view id; button3 joins it only
		// in MontaPagina.
		bcaptura.setOnClickListener(myButtonListener);
		
		ImageButton button2 = (ImageButton) findViewById(R.id.button2);
		button2.setOnClickListener(myButtonListener);
		
		buttonVoltarPadrao= (ImageButton) findViewById(R.id.buttonvoltarpadrao);
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				finish();
			}
		});
		
		// Must run after conexdb is loaded above, since the request URL is built from it.
		TaskJson_LerMeuLocal_Pre();	
		
	}
	
	//BOTOES CENTRAIS
	//**************************************************************************************************************************************************************************************

		
	private View.OnClickListener myButtonListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
							
			switch (v.getId()) {
								
				case R.id.button1:
					// finish() only marks the activity to close, so GeoCaptura can still start its
					// intent from this instance afterwards.
					finish();
					GeoCaptura();
					break;
				
				case R.id.button2:
					CadEnd();
					break;					
				
				case R.id.button3:
					EcomMeusEnds();
					break;
			}
		}
	};
	
	/**
	 * Runs on the UI thread after a request; for example meu_local "Rua A" and atualizado "hoje"
	 * give the heading, then Rua A, then hoje, each on its own line.
	 */
	public void MontaPagina(){
		
		 TextoContato = (TextView)findViewById(R.id.Mensagem);
		 TextoContato.setGravity(Gravity.CENTER_HORIZONTAL);
		 TextoContato.setVisibility(View.VISIBLE);
		
		 String exibir = "LOCALIZAÇÃO ATUAL:\n"+meu_local+"\n";
			
		 exibir= exibir + atualizado ;
			
		 meulocal = (TextView)findViewById(R.id.MeuLocal);
		 meulocal.setText(exibir);
		 
		 	// verifica se já está logado para mostrar botão de lista de endereços por usuario		
			String usuario_logado="0";
			try {
				bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
				cursor = bancodados.rawQuery("select ecomuserid from ecomuser", null);
				// Only exactly one ecomuser row counts as logged in; zero or several rows leave
				// usuario_logado at "0".
				if (cursor.getCount() == 1){
					cursor.moveToFirst();			
					usuario_logado = cursor.getString(cursor.getColumnIndexOrThrow("ecomuserid"));
				}
			      
			} catch (Exception e) {
				Log.e("WSX CADENDOPCOES","Erro ao buscar CONEXDB onCreate2"+e.toString());
			} finally{
				bancodados.close();	
			}
			
		 	// For a logged-in user reveals button3 and its divider fio4 and wires button3 to the
		 	// shared listener; otherwise both keep the visibility the layout gives them.
		 	if (!usuario_logado.equals("0")){
		 					
				ImageView button = (ImageView) findViewById(R.id.button3);				
				button.setImageResource(R.drawable.localizacao3);				
				
				button.setVisibility(View.VISIBLE);
				
				View fio4 = findViewById(R.id.fio4);
				fio4.setVisibility(View.VISIBLE);
				
				// Same view as the ImageView fetched above, cast again only to attach the
				// listener.
				ImageButton button3 = (ImageButton) findViewById(R.id.button3);
				button3.setOnClickListener(myButtonListener);
			}
			
						
	}

		
	/**
	 * Shows a dialog whose single ok button only dismisses it; the navigation methods use it to
	 * report a failure to start the next activity.
	 */
	public void MensagemAlerta(String titulo, String msg){
		AlertDialog.Builder alerta = new AlertDialog.Builder(CadEndOpcoes.this,R.style.EcomStyledDialog);				
		alerta.setTitle(titulo);
		alerta.setMessage(msg);
		alerta.setNeutralButton("ok" , null);
		alerta.show(); 									
}
	
	//**************************************************
	//				Métodos Internos
	//**************************************************
	
	//************************************************************************************************************************************************************************************************
	
	public void CadEnd (){
		// Finishing before starting CadEnd means going back from CadEnd does not return to this
		// screen.
		finish();
		
		try {
		
			Intent myIntent = new Intent(CadEndOpcoes.this, CadEnd.class);
					
			myIntent.setAction(Intent.ACTION_MAIN);
			myIntent.putExtra("userid", userid); 		
			myIntent.putExtra("origem", origem);
			startActivity(myIntent);
			
		} catch (Exception e) {
			MensagemAlerta("Erro","Não foi possível avançar"+e);
		}
	}
	
	//************************************************************************************************************************************************************************************************

	
	public void EcomMeusEnds (){
		
		finish();
		try {
		
			// Only userid is passed here; origem is not forwarded to EcomMeusEnds.
			Intent myIntent = new Intent(CadEndOpcoes.this, EcomMeusEnds.class);					
			myIntent.setAction(Intent.ACTION_MAIN);
			myIntent.putExtra("userid", userid);
			startActivity(myIntent);
			
		} catch (Exception e) {
			MensagemAlerta("Erro","Não foi possível avançar"+e);
		}
	}
	
	//************************************************************************************************************************************************************************************************	
	
	public void GeoCaptura (){
		
		
		try {
		
			// Unlike CadEnd and EcomMeusEnds, this method does not finish the screen itself; the
			// button1 handler does that before calling it.
			Intent myIntent = new Intent(CadEndOpcoes.this, GeoCaptura.class);
					
			myIntent.setAction(Intent.ACTION_MAIN);
			myIntent.putExtra("contador", 1);
			myIntent.putExtra("userid", userid); 					
			myIntent.putExtra("origem", origem);
			
			startActivity(myIntent);
			
		} catch (Exception e) {
			MensagemAlerta("Erro","Não foi possível avançar"+e);
		}
	}
	
			
	public void Aviso (){
		try {
			finish();
			
			Intent myIntent = new Intent(CadEndOpcoes.this, AvisoPlus.class);
			myIntent.setAction(Intent.ACTION_MAIN);
			myIntent.putExtra("msg", msgaviso);
			myIntent.putExtra("msgadm", msgadm); 					
			myIntent.putExtra("acaoseguinte", acaoseguinte);
			// origem here is this screen's own name, not the origem received in the intent.
			myIntent.putExtra("origem", activity_origem);
			
			startActivity(myIntent);
		}
		catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir." + e);
			
		}
	}

	
	public void TaskJson_Ler_Pre() {
		progressDialog = new MyProgressDialog(CadEndOpcoes.this, "Aguarde...");
		progressDialog.show();
		
		// Builds conexdb + services/ecom/ret_ecom_ends_yn.php?userid=<userid>, with userid
		// appended without URL encoding.
		URL_WS = conexdb + "services/ecom/ret_ecom_ends_yn.php";
		URL_WS = URL_WS + "?userid=" + userid;
				
		Log.d("WSX", "TaskJson_Ler_Pre URL_WS: "+URL_WS);
		

		TaskJson_Ler_Novo(URL_WS); // Executa a task TaskJson_Ler
		
	}

	private void TaskJson_Ler_Novo(String url_ws) {
		
		// The request runs on a plain background thread; only a 200 reply reaches processar_Ler,
		// and only a reply that parses from there posts TaskJson_Ler_PostExecute.
		Thread thread = new Thread(() -> {
			HttpURLConnection connection = null;
			BufferedReader reader = null;

			try {
				URL url = new URL(url_ws);
				connection = (HttpURLConnection) url.openConnection();
				// Each of connecting and reading may take up to 10 seconds before a
				// SocketTimeoutException.
				connection.setConnectTimeout(10000); // Tempo limite de conexão definido
				connection.setReadTimeout(10000);    // Tempo limite de leitura definido

				// Verifica o código de resposta da conexão HTTP
				int responseCode = connection.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					Log.i("WSX", "Erro na requisição HTTP, Código: " + responseCode);
					return;
				}

				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;

				// Lê o conteúdo do JSON
				while ((line = reader.readLine()) != null) {
					// readLine strips line breaks, so the lines are joined without them, which
					// JSON parsing tolerates.
					sb.append(line);
				}

				processar_Ler(sb.toString());

			} catch (SocketTimeoutException e) {
				Log.i("WSX", "Timeout ao ler o InputStream", e);
			} catch (Exception e) {
				Log.i("WSX", "Erro ao acessar o JSON", e);
			} finally {
				// Fecha o BufferedReader se estiver aberto
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.e("WSX", "Erro ao fechar o BufferedReader", e);
					}
				}
				// Fecha a conexão se estiver aberta
				if (connection != null) {
					connection.disconnect();
				}
			}
		});

		// Inicia a thread
		thread.start();
	}
	
	private void processar_Ler(String jsonString) {
		try {
			// Reset before parsing so an empty retorno array still ends as failure.
			ret_info = "FAILURE"; // Padrão para erro

			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray registros = jsonObject.getJSONArray("retorno");

			int tamanho_registros = registros.length();

			// Each record overwrites the previous values, so the last record in retorno decides
			// ret_info and ret_sit.
			for (int i = 0; i < tamanho_registros; i++) {
				JSONObject jsonRegistro = registros.getJSONObject(i);

				// Atualiza os valores de ret_info e ret_sit
				ret_info = jsonRegistro.getString("ret_info");
				ret_sit = jsonRegistro.getString("ret_sit");
			}

			// Executa a atualização da UI na thread principal
			runOnUiThread(() -> {
				TaskJson_Ler_PostExecute();
			});
		} catch (JSONException e) {
			Log.e("WSX", "Erro ao analisar o JSON", e);
			// On a parse error ret_info stays FAILURE and TaskJson_Ler_PostExecute is not posted.
			ret_info = "FAILURE";
		}
	}

	
	
	public void TaskJson_Ler_PostExecute() {
		
		if (progressDialog != null)
			progressDialog.close();
		
		// Only the exact string Success renders the page; anything else fills the aviso fields and
		// shows a toast.
		if (ret_info.equals("Success")) {		
			MontaPagina();
				
		} else {
			acaoseguinte = "Menu Inicial";
			msgaviso = "Houve um erro ao acessar o banco de dados.";
			msgadm = "Erro 1 json";	
			
			Toast.makeText(getApplicationContext(), "Houve um erro ao buscar endereços previamente usados.", Toast.LENGTH_LONG).show(); 
		}
	}
	

	//***************************************************
	//leitura 
	//***************************************************
	public void TaskJson_LerMeuLocal_Pre() {
		progressDialog = new MyProgressDialog(CadEndOpcoes.this, "Aguarde...");
		progressDialog.show();
		
		// Builds conexdb + services/meu_local.php?userid=<userid>, the same pattern as
		// TaskJson_Ler_Pre.
		URL_WS = conexdb + "services/meu_local.php";
		URL_WS = URL_WS + "?userid=" + userid;
				
		Log.d("WSX", "TaskJson_LerMeuLocal_Pre URL_WS: "+URL_WS);
		
		TaskJson_LerMeuLocal_Novo(URL_WS); // Executa a task TaskJson_LerMeuLocal
		
	}

	private void TaskJson_LerMeuLocal_Novo(String url_ws) {

		Thread thread = new Thread(() -> {
			HttpURLConnection connection = null;
			BufferedReader reader = null;

			try {
				URL url = new URL(url_ws);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(10000); // Tempo limite de conexão definido
				connection.setReadTimeout(10000);    // Tempo limite de leitura definido

				// Verifica o código de resposta da conexão HTTP
				int responseCode = connection.getResponseCode();
				// Unlike TaskJson_Ler_Novo, each failure caught here also posts
				// TaskJson_LerMeuLocal_PostExecute, so the dialog closes and the page is drawn
				// with whatever meu_local holds.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					Log.i("WSX", "Erro na requisição HTTP, Código: " + responseCode);
					runOnUiThread(() -> {
						TaskJson_LerMeuLocal_PostExecute();
					});
					return;
				}

				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;

				// Lê o conteúdo do JSON
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				// processar_LerMeuLocal posts the UI update itself on both success and parse
				// failure, so nothing is posted after it here.
				processar_LerMeuLocal(sb.toString());

			} catch (SocketTimeoutException e) {
				Log.i("WSX", "Timeout ao ler o InputStream", e);
				runOnUiThread(() -> {
					TaskJson_LerMeuLocal_PostExecute();
				});
			} catch (Exception e) {
				Log.i("WSX", "Erro ao acessar o JSON", e);
				runOnUiThread(() -> {
					TaskJson_LerMeuLocal_PostExecute();
				});
			} finally {
				// Fecha o BufferedReader se estiver aberto
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.e("WSX", "Erro ao fechar o BufferedReader", e);
					}
				}
				// Fecha a conexão se estiver aberta
				if (connection != null) {
					connection.disconnect();
				}
			}
		});

		// Inicia a thread
		thread.start();
	}

	private void processar_LerMeuLocal(String jsonString) {
		try {
			ret_info = "FAILURE"; // Padrão para erro

			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray registros = jsonObject.getJSONArray("retorno");

			int tamanho_registros = registros.length();

			for (int i = 0; i < tamanho_registros; i++) {
				JSONObject jsonRegistro = registros.getJSONObject(i);

				// Atualiza os valores de ret_info, meu_local e atualizado
				ret_info = jsonRegistro.getString("r");
				meu_local = jsonRegistro.getString("meu_local");
				atualizado = jsonRegistro.getString("atualizado");

			}

			// Executa a atualização da UI na thread principal
			runOnUiThread(() -> {
				TaskJson_LerMeuLocal_PostExecute();
			});
		} catch (JSONException e) {
			Log.e("WSX", "Erro ao analisar o JSON", e);
			ret_info = "FAILURE";
			// Still posts PostExecute so the dialog closes and the page renders with the values
			// from before the failed parse.
			runOnUiThread(() -> {
				TaskJson_LerMeuLocal_PostExecute();
			});
		}
	}


	public void TaskJson_LerMeuLocal_PostExecute() {

		if (progressDialog != null)
			progressDialog.close();


		// Renders regardless of ret_info, so a failed read shows the heading with empty or earlier
		// location text.
		MontaPagina();


	}
	
	
}
