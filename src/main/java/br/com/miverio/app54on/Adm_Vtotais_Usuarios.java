/*
 * Shows user statistics for a chosen time range, fetched as JSON from a remote server. onCreate
 * reads the server base address from the local "MiveRio" database and the editora value from the
 * "Usuario" database, then starts JsonBuscaDados. That task builds the request URL from these
 * values and faixa, and calls JSONFile on a background thread. JSONFile fetches through GetHttp
 * and copies the reply into the string fields. onPostExecute then shows either an alert or the
 * text built by MontaPagina. Each of the three buttons changes faixa, recolours the buttons and
 * runs a fresh task.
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
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The string fields below are written by JSONFile on the background thread and read by MontaPagina
 * on the UI thread only after onPostExecute, so each task's writes finish before the page is
 * drawn.
 */
public class Adm_Vtotais_Usuarios extends Activity {

	protected TextView txtlinha1;
	protected TextView txtlinha2;
	protected TextView txtlinha3;
	protected TextView txtlinha4;
	protected TextView txtlinha5;
	protected TextView txtlinha6;
	protected TextView txtlinha7;
	protected TextView txtlinha8;
	protected TextView txtlinha9;
	protected TextView txtlinha10;
	protected TextView txtlinha11;
	protected TextView txtlinha12;
	protected TextView txtlinha13;
	protected TextView txtlinha14;
    protected TextView txtlinha15;


	/**
	 * Every field starts as "", so a redraw before any successful reply shows the labels with
	 * blank values.
	 */
	String periodo = "";
	String uu = "";
	String uuA = "";
	String un = "";
	String unA = "";
    String uudif = "";
    String undif = "";
	String usuariosWEB = "";
	String usuariosAPP = "";

	String webpercent = "";
	String apppercent = "";

	String usuariosLINKS = "";
	String usuariosPREVIEW = "";
	String usuariosSITE = "";
	String usuariosLINKSVA = "";

	String linkspercent = "";
	String previewpercent = "";
	String sitepercent = "";
	String linksvapercent = "";

	Button button_7;
	Button button_30;
	Button button_hoje;

    /**
     * Sent as the faixa query parameter; the default of 7 is what the first request from onCreate
     * uses.
     */
    int faixa = 7; //7=7 dias, 30=30 dias, 1=hoje

    private String page;

    private String URL_WS;

	String ret_info = "";

	String editora = "";

	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodadosusuario = null;
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;

	Cursor cursor;

	// Variáveis Service
	String conexdb = "";

	/**
	 * A single dialog is reused by every task; onDestroy sets it to null, and a task that finishes
	 * later checks for that.
	 */
	ProgressDialog pd;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.adm_vtotais_usuarios);		
		
		Log.d("WSX ACTITIVY", "********************* ADM_VTOTAIS ********************** ");


		pd = new ProgressDialog(Adm_Vtotais_Usuarios.this, R.style.EcomStyledDialog);

		button_7 = (Button) findViewById(R.id.bt_7);
		button_30 = (Button) findViewById(R.id.bt_30);
		button_hoje  = (Button) findViewById(R.id.bt_hoje);

		// Buscando o endereço do servidor (conexdb)
		try {
			
			// Only the first row of config is read. If the table is empty or missing, the
			// exception is logged and conexdb stays "", so the request URL later has no server
			// address.
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			
			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();


			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
			
		} catch(Exception e) {					
			Log.d("WSX", "Erro ao buscar CONEXDB");
		} finally {
			bancodados.close();	
		}

		// Buscando a editora do usuário
		try {

			bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);

			cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);

			// The editora value is read only when config has exactly one row; otherwise it stays
			// "" and the request is sent with an empty ed parameter.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
			}

		} catch(Exception e) {
			Log.d("WSX", "Erro ao buscar editora no db int");
		} finally {
			bancodadosusuario.close();
		}




		
		// Listeners can be attached before the text views are looked up, because a click can only
		// arrive after onCreate returns.
		addListenerOnButton();
		
		txtlinha1 = (TextView) findViewById(R.id.txtlinha1);
		txtlinha2 = (TextView) findViewById(R.id.txtlinha2);
		txtlinha3 = (TextView) findViewById(R.id.txtlinha3);
		txtlinha4 = (TextView) findViewById(R.id.txtlinha4);
		txtlinha5 = (TextView) findViewById(R.id.txtlinha5);
		txtlinha6 = (TextView) findViewById(R.id.txtlinha6);
		txtlinha7 = (TextView) findViewById(R.id.txtlinha7);
		txtlinha8 = (TextView) findViewById(R.id.txtlinha8);
		txtlinha9 = (TextView) findViewById(R.id.txtlinha9);
		txtlinha10 = (TextView) findViewById(R.id.txtlinha10);
		txtlinha11 = (TextView) findViewById(R.id.txtlinha11);
		txtlinha12 = (TextView) findViewById(R.id.txtlinha12);
		txtlinha13 = (TextView) findViewById(R.id.txtlinha13);
		txtlinha14 = (TextView) findViewById(R.id.txtlinha14);
		txtlinha15 = (TextView) findViewById(R.id.txtlinha15);


		// Sincronizando dados
		new JsonBuscaDados().execute();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here stops the dialog from outliving the activity, and the null makes a
		// pending onPostExecute return without touching the UI.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		super.onDestroy();
	}

	// Tratando os dados do JSON ----------------------- Tratar dados do JSON
	private void JSONFile(String url) {

		// The reply is expected as an object whose "retorno" array holds JSON objects, or strings
		// of JSON. getString on an object element returns its text, which is then parsed again.
		try {

			// Alimentando a string page, com todo o retorno da página
			page = new GetHttp(url).page;



			// If GetHttp failed, page is the empty string and nextValue throws; the catch below
			// logs it and sets ret_info to "FAILURE"; all display fields keep their prior values.
			JSONObject mainJsonObject = (JSONObject) new JSONTokener(page).nextValue();

			JSONArray values = mainJsonObject.getJSONArray("retorno");

			JSONTokener jt = new JSONTokener(values.getString(0));
			JSONObject jo = (JSONObject) jt.nextValue();
			// Only the first element's "ri" decides the outcome. A value other than SUCCESS leaves
			// every display field as it was and only sets ret_info.
			ret_info = jo.getString("ri");

			//**********************************************************

            if (ret_info.toUpperCase().equals("SUCCESS")){

                // Each element overwrites the same fields, so the last element's values are the
                // ones shown; with two elements, the second element's uu is displayed. If an
                // element lacks any key, getString throws, and the fields already assigned keep
                // their new values.
                for (int i = 0; i < values.length(); i++) {
                    JSONTokener jt1 = new JSONTokener(values.getString(i));
                    JSONObject jo1 = (JSONObject) jt1.nextValue();

                    periodo = jo1.getString("periodo");
                    uu = jo1.getString("uu");
                    uuA = jo1.getString("uuA");
                    uudif = jo1.getString("uudif");
                    un = jo1.getString("un");
                    unA = jo1.getString("unA");
                    undif = jo1.getString("undif");

                    usuariosWEB = jo1.getString("usuariosWEB");
                    usuariosAPP = jo1.getString("usuariosAPP");

					webpercent = jo1.getString("webpercent");
					apppercent = jo1.getString("apppercent");

                    usuariosLINKS = jo1.getString("usuariosLINKS");
                    usuariosPREVIEW = jo1.getString("usuariosPREVIEW");
                    usuariosSITE = jo1.getString("usuariosSITE");
                    usuariosLINKSVA = jo1.getString("usuariosLINKSVA");

					linkspercent = jo1.getString("linkspercent");
					previewpercent = jo1.getString("previewpercent");
					sitepercent = jo1.getString("sitepercent");
					linksvapercent = jo1.getString("linksvapercent");


                }

                Log.d("WSX", "Sincronizado com sucesso");

            }

		} catch (Exception e) {
			Log.d("WSX erro json", e.toString());
			ret_info = "FAILURE";
		}

	}

	/**
	 * Called on the UI thread from onPostExecute. Values are shown as the server sent them, with "
	 * %" appended, so uu "120", uuA "100" and uudif "20" give "120 | 100 (20 %)".
	 */
	public void MontaPagina() {

		// ***************************************************************

		Log.d("WSX", "MontaPagina na faixa " + faixa);

		txtlinha1.setText(periodo);
		txtlinha2.setText("Usuários Únicos x Anterior (Dif)");
		txtlinha3.setText(uu + " | " + uuA + " (" + uudif + " %)");
		txtlinha4.setText("Usuários Novos x Anterior (Dif)");
		txtlinha5.setText(un + " | " + unA + " (" + undif + " %)");

		txtlinha6.setText("Usuários por PLATAFORMA:");
		txtlinha7.setText("APP: " + usuariosAPP + " (" + apppercent + " %)");
		txtlinha8.setText("WEB: " + usuariosWEB + " (" + webpercent + " %)");

		txtlinha9.setText("Usuários por ORIGEM:");
		txtlinha10.setText("Google Site: " + usuariosLINKS + " (" + linkspercent + " %)");
		txtlinha11.setText("Google Guia SOS: " + usuariosPREVIEW + " (" + previewpercent + " %)");
		txtlinha12.setText("Site: " + usuariosSITE + " (" + sitepercent + " %)");
		txtlinha13.setText("Site Antigo: " + usuariosLINKSVA + " (" + linksvapercent + " %)");


		//******************************************************************

	}

	// Cliques nos botões
	public void addListenerOnButton() {


		// Each button handler sets faixa before starting the task, because doInBackground reads
		// faixa when it builds the URL. The chosen button turns red with white text and the other
		// two turn grey with black text.
		this.button_7.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				faixa = 7;


				button_7.setBackgroundColor(getResources().getColor(R.color.vermelho));
				button_7.setTextColor(getResources().getColor(R.color.branco));
				button_30.setBackgroundColor(getResources().getColor(R.color.grey));
				button_30.setTextColor(getResources().getColor(R.color.preto));
				button_hoje.setBackgroundColor(getResources().getColor(R.color.grey));
				button_hoje.setTextColor(getResources().getColor(R.color.preto));


				new JsonBuscaDados().execute();



			}

		});


		// Same pattern for the 30-day range: faixa 30, this button highlighted.
		this.button_30.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				faixa = 30;


				button_7.setBackgroundColor(getResources().getColor(R.color.grey));
				button_7.setTextColor(getResources().getColor(R.color.preto));
				button_30.setBackgroundColor(getResources().getColor(R.color.vermelho));
				button_30.setTextColor(getResources().getColor(R.color.branco));
				button_hoje.setBackgroundColor(getResources().getColor(R.color.grey));
				button_hoje.setTextColor(getResources().getColor(R.color.preto));

				new JsonBuscaDados().execute();



			}

		});

		// Same pattern for the current day: faixa 1, this button highlighted.
		this.button_hoje.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				faixa = 1;


				button_7.setBackgroundColor(getResources().getColor(R.color.grey));
				button_7.setTextColor(getResources().getColor(R.color.preto));
				button_30.setBackgroundColor(getResources().getColor(R.color.grey));
				button_30.setTextColor(getResources().getColor(R.color.preto));
				button_hoje.setBackgroundColor(getResources().getColor(R.color.vermelho));
				button_hoje.setTextColor(getResources().getColor(R.color.branco));

				new JsonBuscaDados().execute();



			}

		});

	}
	
	// Buscando dados do servidor *************************************************************************
	public class JsonBuscaDados extends AsyncTask <String, Void, Void>{

		/**
		 * Runs on the UI thread before the background work, showing the shared dialog while the
		 * request is in progress.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setMessage("Carregando Dados ...");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			// conexdb is joined directly to the path, so it must end with "/". With editora "X"
			// and faixa 30, the query ends "?ed=X&faixa=30". The values are inserted without URL
			// encoding.
			URL_WS = conexdb + "services/adm/ret_vtotais_faixa.php?ed=" + editora + "&faixa=" + faixa;


			Log.d("WSX", URL_WS);

			// The network call and parsing run here, off the UI thread; JSONFile reports its
			// outcome only through ret_info and the fields.
			JSONFile(URL_WS);


			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// pd is null only after onDestroy, so this return skips all UI work for a destroyed
			// activity.
			if (pd == null){
				return;
			}
			pd.dismiss();


			// A "FAILURE" reply, a failed network call or malformed JSON shows the alert; any
			// other outcome redraws the page with whatever the fields already hold.
			if (ret_info.toUpperCase().equals("FAILURE")){

				MensagemAlertaVoltar("Houve um erro ao buscar as informações do banco de dados remoto.");

			} else {

                MontaPagina();

			}

		}

	}

	
	
	// Quando o servidor não retorna os dados importantes
	public void MensagemAlertaVoltar(String mensagem) {

		// The alert's only button calls finish, so a failed load closes this screen instead of
		// showing stale values.
		AlertDialog.Builder builder2 = new AlertDialog.Builder(Adm_Vtotais_Usuarios.this, R.style.EcomStyledDialog);

		builder2.setMessage(mensagem);
		builder2.setNeutralButton("ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				
				finish();

				return;

			}
		});

				
		// Show it
		builder2.show();
	}

	/**
	 * The constructor performs the whole GET synchronously. Any error is caught and logged,
	 * leaving page as "" for JSONFile to reject.
	 */
	class GetHttp{
		public String page = "";
		
		// Alimentando a string page com todo o retorno da página
		public GetHttp(String url) throws Exception{		
			BufferedReader reader =null;
			try {		        
		        HttpClient client = new DefaultHttpClient();
		        // Sets the client's user-agent parameter to "android" for every request.
		        client.getParams().setParameter("http.useragent", "android");
		        HttpGet httpget = new HttpGet();
		        
		        httpget.setHeader("Content-Type","text/plain; charset=utf-8");
		        		        	        	        
		        httpget.setURI(new URI(url));
		        
		        HttpResponse response = client.execute(httpget);
		          
		        reader = new BufferedReader(							        		
				new InputStreamReader(
				response.getEntity().getContent()));
	
				StringBuffer stringBuffer = new StringBuffer("");						
				String line = "";
				// Lines are joined again with the platform separator, so the text gains a trailing
				// newline, which the JSON tokener treats as whitespace.
				String LineSeparator = System.getProperty("line.separator");
				Log.d("GetHttp","Iniciando leitura de buffer.");
				
				while ((line = reader.readLine()) != null) {
					stringBuffer.append(line +	LineSeparator);
					Log.d("GetHttp",stringBuffer.toString());
				}
	
				reader.close();
				Log.d("GetHttp","Leitura de buffer finalizada");
				// page is assigned only after the whole body has been read, so a failure partway
				// through still leaves it as "".
				page = stringBuffer.toString();
				
				
			}
			catch(Exception ex)				
			{
				Log.d("GetHttp", ex.toString());
			}
			
			finally 
			{
				try
				{
					// The finally block closes the reader when an exception skipped the close
					// inside the try; a failure while closing is only logged.
					if(reader != null)
					{
						reader.close();							
					}
				} 
				catch (IOException e) 
				{
					Log.d("GetHttp", e.toString());
				}
			}
		}
	}

}
