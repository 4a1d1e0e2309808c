/*
 * Lets a user view and edit a hotel's amenity list as a grid of checkboxes, kept in step with a
 * remote web service. onCreate reads the service base address from the local config table, binds
 * the views, takes the ids from the intent and starts a read request. The read runs on a
 * background thread and parses the reply into ret_info and extras. It then hands over to the UI
 * thread, which ticks the boxes named in extras, enables the form and attaches the save listener.
 * Saving rebuilds extras from the boxes and sends it, and on success it updates the local
 * temp_varios table and closes the screen when the user confirms. Both requests share URL_WS,
 * ret_info, extras and the static loading dialog.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdmComodidadesHotel extends Activity {	
	
	ProgressBar progressbar;
	
	/**
	 * Rebuilt from scratch by each Pre method: conexdb, then the service path, then the query
	 * parameters.
	 */
	private String URL_WS;
	private String page;
	
	String erroconexao = "NÃO";
	/**
	 * Base address read from the config table in onCreate. It stays empty if that read fails; the
	 * request address is then relative, so new URL throws and the catch turns it into a failure.
	 */
	String conexdb = "";
	
	/**
	 * Result flag of the latest request. Both PostExecute methods test it against exactly
	 * "SUCCESS", and both processors and both failure helpers first reset it to "FAILURE".
	 */
	String ret_info = "Failure";
	String ret_msg = "";
	
	String msgerrodebug = "";
	
	/**
	 * The ids come from the intent extras and go unchanged into every query string; an absent
	 * extra is null, which string concatenation writes as the text "null".
	 */
	String codcli = "";
	String codclipromo = "";
	String userid = "";
	String origem = "";

	//extras
	String extraseditados = "";
	/**
	 * Slash-separated amenity codes. The read reply fills it, and a click on Gravar rebuilds it
	 * from the boxes; for example, with c540 and c504 checked it becomes "540/504".
	 */
	String extras = "";
	
	ImageButton buttonVoltarPadrao;
	Button buttonGravar;	
	
	//extras
	CheckBox c540,c528,c504,c519,c543,c523,c524,c510,c541,c538,c505,c503,c509,c530,c531,c534,c535,c513,c512,c521,c520,c533,c529,c507,c522,c539,c537,c518,c508,c532,c511,c527,c526,c501,c502,c506,c514,c515,c542;
	
	//db temp de alterações
	Cursor cursor;
	/**
	 * Local SQLite database, opened in onCreate and again after a successful save, and closed
	 * after each use.
	 */
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	

    /**
     * One shared slot: loadDataWithMessage overwrites it, so closeLoadingDialog can only dismiss
     * the most recently shown dialog.
     */
    private static AlertDialog loadingDialog;
	
	private static final String TAG = "WSX ADMCOMODIDADESHOTEL";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admcomodidadeshotel);
		Log.d("WSX ACTITIVY","********************* ADMCOMODIDADESHOTEL ***************");

		// Loaded before anything else so it is ready whenever a save is built.
		this.extraseditados = getResources().getString(R.string.extrascomodidadeshotelaria);

		//recuperar dados do banco de dados
		try {
			// Reads only the first row of config. If the table is empty, moveToFirst returns false
			// and getString throws; that exception is logged and conexdb keeps "".
			this.bancodados = this.openOrCreateDatabase(this.nomebanco, MODE_PRIVATE, null);
			this.cursor = bancodados.rawQuery("select conexdb from config", null);
			this.cursor.moveToFirst();	
			this.conexdb = this.cursor.getString(this.cursor.getColumnIndexOrThrow("conexdb"));			
			
		} catch (Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		}finally {
			this.bancodados.close();
		}
		
		this.progressbar = (ProgressBar) findViewById(R.id.loadingBar); 

		// These must be read before TaskJsonLerPre runs at the end of onCreate, because the URL is
		// built from them.
		this.codcli = getIntent().getStringExtra("codcli");
		this.codclipromo = getIntent().getStringExtra("codclipromo");
		this.userid = getIntent().getStringExtra("userid");
		this.origem = getIntent().getStringExtra("origem");
		
		// Each field cNNN is bound to view id cNNN, and NNN is the code that the read matches in
		// extras and the save writes back.
		c540 = (CheckBox) findViewById(R.id.c540);
		c528 = (CheckBox) findViewById(R.id.c528);
		c504 = (CheckBox) findViewById(R.id.c504);
		c519 = (CheckBox) findViewById(R.id.c519);
		c543 = (CheckBox) findViewById(R.id.c543);
		c523 = (CheckBox) findViewById(R.id.c523);
		c524 = (CheckBox) findViewById(R.id.c524);
		c510 = (CheckBox) findViewById(R.id.c510);
		c541 = (CheckBox) findViewById(R.id.c541);
		c538 = (CheckBox) findViewById(R.id.c538);
		c505 = (CheckBox) findViewById(R.id.c505);
		c503 = (CheckBox) findViewById(R.id.c503);
		c509 = (CheckBox) findViewById(R.id.c509);
		c530 = (CheckBox) findViewById(R.id.c530);
		c531 = (CheckBox) findViewById(R.id.c531);
		c534 = (CheckBox) findViewById(R.id.c534);
		c535 = (CheckBox) findViewById(R.id.c535);
		c513 = (CheckBox) findViewById(R.id.c513);
		c512 = (CheckBox) findViewById(R.id.c512);
		c521 = (CheckBox) findViewById(R.id.c521);
		c520 = (CheckBox) findViewById(R.id.c520);
		c533 = (CheckBox) findViewById(R.id.c533);
		c529 = (CheckBox) findViewById(R.id.c529);
		c507 = (CheckBox) findViewById(R.id.c507);
		c522 = (CheckBox) findViewById(R.id.c522);
		c539 = (CheckBox) findViewById(R.id.c539);
		c537 = (CheckBox) findViewById(R.id.c537);
		c518 = (CheckBox) findViewById(R.id.c518);
		c508 = (CheckBox) findViewById(R.id.c508);
		c532 = (CheckBox) findViewById(R.id.c532);
		c511 = (CheckBox) findViewById(R.id.c511);
		c527 = (CheckBox) findViewById(R.id.c527);
		c526 = (CheckBox) findViewById(R.id.c526);
		c501 = (CheckBox) findViewById(R.id.c501);
		c502 = (CheckBox) findViewById(R.id.c502);
		c506 = (CheckBox) findViewById(R.id.c506);
		c514 = (CheckBox) findViewById(R.id.c514);
		c515 = (CheckBox) findViewById(R.id.c515);
		c542 = (CheckBox) findViewById(R.id.c542);
		
		this.buttonGravar = (Button) findViewById(R.id.buttonok);
		
		this.msgerrodebug = getResources().getString(R.string.msgerrodebug);
		// Only the exact value "On" selects the debug title.
		if(this.msgerrodebug.equals("On")){
			setTitle("AdmComodidades");//debug
		}else{
			setTitle("Comodidades");
		}		
		
        //botão voltar
		this.buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        this.buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	AdmComodidadesHotel.this.finish();
            }
        });
		
		// Called last because the result path touches the progress bar, the checkboxes and
		// buttonGravar, which must already be bound.
		TaskJsonLerPre();
	}
	

	public void TaskJsonLerPre(){
		// The progress bar is shown only for the read; both PostExecute methods hide it only if it
		// is visible.
		this.progressbar.setVisibility(View.VISIBLE);
		
		// The query values are appended as they are, with no encoding of their characters.
		this.URL_WS = this.conexdb + "services/adm/adm_anunciante_comodidades_ler.php";
		
		this.URL_WS += "?userid=" + this.userid;
		this.URL_WS += "&cli=" + this.codclipromo;
		this.URL_WS += "&codcli=" + this.codcli;
		
		Log.d(TAG, "TaskJsonLerPre URL_WS: " + this.URL_WS);
		
		// The dialog cannot be cancelled, so the screen stays blocked until TaskJsonLerPostExecute
		// runs. Success, HTTP error, timeout and parse error all end there.
		loadDataWithMessage(this, "Aguarde...");
		
	   	this.TaskJsonLerNovo(this.URL_WS);
	}
	
	private void TaskJsonLerNovo(String endereco) {
	    // Network access must stay off the main thread on Android, so the request runs on a plain
	    // background thread. Its result reaches the screen through processarJsonLer, or through
	    // falhaLer when the request or the parsing fails.
	    new Thread(() -> {
	        HttpURLConnection urlConnection = null;
	        BufferedReader reader = null;
	        try {
	            URL url = new URL(endereco);
	            urlConnection = (HttpURLConnection) url.openConnection();
	            // A connect or read that takes longer than this raises SocketTimeoutException,
	            // which the first catch handles.
	            urlConnection.setConnectTimeout(30000); // 30 segundos
	            urlConnection.setReadTimeout(30000);    // 30 segundos
	            
	            // Verificar o código de resposta HTTP
	            int responseCode = urlConnection.getResponseCode();
	            // Only a 200 reply is parsed. Any other code, a timeout or an exception is logged
	            // and reported as a failure through the post-execute step.
	            if (responseCode == HttpURLConnection.HTTP_OK) {
	                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
	        		StringBuilder sb = new StringBuilder();
	        		String line;
	        		// readLine drops the line breaks, so the lines are joined with nothing between
	        		// them; JSON does not depend on them.
	        		while ((line = reader.readLine()) != null) {
	        			sb.append(line);
	        		}

	        		String json = sb.toString();
	        		// Parsing runs on this background thread; only the final UI step is posted to
	        		// the main thread.
	        		this.processarJsonLer(json);
	            } else {
	                Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
	                this.falhaLer();
	            }
	        } catch (SocketTimeoutException e) {
	            Log.i(TAG, "Timeout ao ler o InputStream", e);
	            this.falhaLer();
	        } catch (Exception e) {
	            Log.i(TAG, "Erro ao acessar o JSON", e);
	            this.falhaLer();
	        } finally {
	            // Runs after success and after failure alike: the reader is closed first, then the
	            // connection.
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch (IOException e) {
	                    Log.e(TAG, "Erro ao fechar o BufferedReader", e);
	                }
	            }
	            if (urlConnection != null) {
	                urlConnection.disconnect();
	            }
	        }
	    }).start();
	}

	/**
	 * Expects {"retorno":[...]}. Each element goes through getString, which yields the element's
	 * text whether it is an object or a string holding one, and JSONTokener parses that text
	 * again.
	 */
	private void processarJsonLer(String json) {
	    try {
	        // Reset first, so an empty retorno array leaves the read as a failure while extras
	        // keeps its earlier value.
	        this.ret_info = "FAILURE";
	        JSONObject jsonObject = new JSONObject(json);
	        JSONArray dados = jsonObject.getJSONArray("retorno");

	        // Processar os dados do JSON
	        for (int i = 0; i < dados.length(); i++) {
	            JSONTokener token = new JSONTokener(dados.getString(i));
	            // An element that is not an object throws ClassCastException. That is not a
	            // JSONException, so it leaves this method and the catch(Exception) in
	            // TaskJsonLerNovo reports it through falhaLer.
	            JSONObject retorno = (JSONObject) token.nextValue();
	            // With several elements, the last one sets both fields. A missing "extras" key
	            // throws JSONException, and falhaLer then overrides the ret_info just set.
	            this.ret_info = retorno.getString("ret_info");
	            this.extras = retorno.getString("extras");
				Log.d("WSX","recebendo extras: " + this.extras);
	            }

	        // Atualiza a UI na thread principal
	        runOnUiThread(() -> TaskJsonLerPostExecute());

	    } catch (JSONException e) {
	        Log.e(TAG, "Erro ao analisar o JSON", e);
	        this.falhaLer();
	    }
	}
	
	/**
	 * Always runs on the UI thread, posted either by processarJsonLer or by falhaLer.
	 */
	public void TaskJsonLerPostExecute(){
		closeLoadingDialog();
		if(this.progressbar.isShown()){
			this.progressbar.setVisibility(View.GONE);
		}
			
		if(this.ret_info.equals("SUCCESS")){
			//preenche com os dados
			
			if(this.extras.contains("540")){
				this.c540.setChecked(true);
			}
			if(this.extras.contains("528")){
				this.c528.setChecked(true);
			}
			if(this.extras.contains("504")){
				this.c504.setChecked(true);
			}
			if(this.extras.contains("519")){
				this.c519.setChecked(true);
			}
			if(this.extras.contains("543")){
				this.c543.setChecked(true);
			}
			if(this.extras.contains("523")){
				this.c523.setChecked(true);
			}
			if(this.extras.contains("524")){
				this.c524.setChecked(true);
			}
			if(this.extras.contains("510")){
				this.c510.setChecked(true);
			}
			if(this.extras.contains("541")){
				this.c541.setChecked(true);
			}
			if(this.extras.contains("538")){
				this.c538.setChecked(true);
			}
			if(this.extras.contains("505")){
				this.c505.setChecked(true);
			}
			if(this.extras.contains("503")){
				this.c503.setChecked(true);
			}
			if(this.extras.contains("509")){
				this.c509.setChecked(true);
			}
			if(this.extras.contains("530")){
				this.c530.setChecked(true);
			}
			if(this.extras.contains("531")){
				this.c531.setChecked(true);
			}
			if(this.extras.contains("534")){
				this.c534.setChecked(true);
			}
			if(this.extras.contains("535")){
				this.c535.setChecked(true);
			}
			if(this.extras.contains("513")){
				this.c513.setChecked(true);
			}
			if(this.extras.contains("512")){
				this.c512.setChecked(true);
			}
			if(this.extras.contains("521")){
				this.c521.setChecked(true);
			}
			if(this.extras.contains("520")){
				this.c520.setChecked(true);
			}
			if(this.extras.contains("533")){
				this.c533.setChecked(true);
			}
			if(this.extras.contains("529")){
				this.c529.setChecked(true);
			}
			if(this.extras.contains("507")){
				this.c507.setChecked(true);
			}
			if(this.extras.contains("522")){
				this.c522.setChecked(true);
			}
			if(this.extras.contains("539")){
				this.c539.setChecked(true);
			}
			if(this.extras.contains("537")){
				this.c537.setChecked(true);
			}
			if(this.extras.contains("518")){
				this.c518.setChecked(true);
			}
			if(this.extras.contains("508")){
				this.c508.setChecked(true);
			}
			if(this.extras.contains("532")){
				this.c532.setChecked(true);
			}
			if(this.extras.contains("511")){
				this.c511.setChecked(true);
			}
			if(this.extras.contains("527")){
				this.c527.setChecked(true);
			}
			if(this.extras.contains("526")){
				this.c526.setChecked(true);
			}
			if(this.extras.contains("501")){
				this.c501.setChecked(true);
			}
			if(this.extras.contains("502")){
				this.c502.setChecked(true);
			}		
			if(this.extras.contains("506")){
				this.c506.setChecked(true);
			}
			if(this.extras.contains("514")){
				this.c514.setChecked(true);
			}
			if(this.extras.contains("515")){
				this.c515.setChecked(true);
			}
			if(this.extras.contains("542")){
				this.c542.setChecked(true);
			}
			
			//habilitar campos e botao gravar
			this.c540.setEnabled(true);
			this.c528.setEnabled(true);
			this.c504.setEnabled(true);
			this.c519.setEnabled(true);
			this.c543.setEnabled(true);
			this.c523.setEnabled(true);
			this.c524.setEnabled(true);
			this.c510.setEnabled(true);
			this.c541.setEnabled(true);
			this.c538.setEnabled(true);
			this.c505.setEnabled(true);
			this.c503.setEnabled(true);
			this.c509.setEnabled(true);
			this.c530.setEnabled(true);
			this.c531.setEnabled(true);
			this.c534.setEnabled(true);
			this.c535.setEnabled(true);
			this.c513.setEnabled(true);
			this.c512.setEnabled(true);
			this.c521.setEnabled(true);
			this.c520.setEnabled(true);
			this.c533.setEnabled(true);
			this.c529.setEnabled(true);
			this.c507.setEnabled(true);
			this.c522.setEnabled(true);
			this.c539.setEnabled(true);
			this.c537.setEnabled(true);
			this.c518.setEnabled(true);
			this.c508.setEnabled(true);
			this.c532.setEnabled(true);
			this.c511.setEnabled(true);
			this.c527.setEnabled(true);
			this.c526.setEnabled(true);
			this.c501.setEnabled(true);
			this.c502.setEnabled(true);
			this.c506.setEnabled(true);
			this.c514.setEnabled(true);
			this.c515.setEnabled(true);
			this.c542.setEnabled(true);
			this.buttonGravar.setEnabled(true);
			
			//listener de acions click
			this.addListenerOnButtonClick();
		
		}else{
			//exibir msg de erro
			this.MensagemAlertaGrave("Erro", "Houve um erro ao atualizar os dados.");

		}
		
	}
	
	//gravação
	public void TaskJsonGravarPre(){
		// Uses the same base address and ids as the read and adds the new codes. For example,
		// extras "540/504" is sent as extras=540/504 together with extraseditados and the fixed
		// d=HOTEL.
		this.URL_WS = this.conexdb + "services/adm/adm_anunciante_comodidades_gravar.php";
		
		this.URL_WS += "?userid=" + this.userid;
		this.URL_WS += "&cli=" + this.codclipromo;
		this.URL_WS += "&codcli=" + this.codcli;
		this.URL_WS += "&extras=" + this.extras;
		this.URL_WS += "&extraseditados=" + this.extraseditados;
		this.URL_WS += "&d=" + "HOTEL";
		
		Log.d(TAG, "TaskJsonGravarPre URL_WS: " + this.URL_WS);
		
		// Shares the static dialog slot with the read; TaskJsonGravarPostExecute closes it on
		// every outcome.
		loadDataWithMessage(this, "Aguarde...");
		
	   	this.TaskJsonGravarNovo(this.URL_WS);
	}

	/**
	 * Same request steps as TaskJsonLerNovo, except that a reply goes to processarJsonGravar and
	 * every failure goes to falhaGravar.
	 */
	private void TaskJsonGravarNovo(String endereco) {
	    new Thread(() -> {
	        HttpURLConnection urlConnection = null;
	        BufferedReader reader = null;
	        try {
	            URL url = new URL(endereco);
	            urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setConnectTimeout(30000); // 30 segundos
	            urlConnection.setReadTimeout(30000);    // 30 segundos

				// Verificar o código de resposta HTTP
				int responseCode = urlConnection.getResponseCode();
	            if (responseCode == HttpURLConnection.HTTP_OK) {
		            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		    		StringBuilder sb = new StringBuilder();
		    		String line;
		    		while ((line = reader.readLine()) != null) {
		    			sb.append(line);
		    		}

		    		String json = sb.toString();
		    		this.processarJsonGravar(json);
	            } else {
	                Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
	                this.falhaGravar();
	            }
	        } catch (SocketTimeoutException e) {
	            Log.i(TAG, "Timeout ao ler o InputStream", e);
	            this.falhaGravar();
	        } catch (Exception e) {
	            Log.i(TAG, "Erro ao acessar o JSON", e);
	            this.falhaGravar();
	        } finally {
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch (IOException e) {
	                    Log.e(TAG, "Erro ao fechar o BufferedReader", e);
	                }
	            }
	            if (urlConnection != null) {
	                urlConnection.disconnect();
	            }
	        }
	    }).start();
	}

	/**
	 * Same reply format as the read, but only ret_info is taken; the last element in retorno
	 * decides the result.
	 */
	private void processarJsonGravar(String json) {
	    try {
	        this.ret_info = "FAILURE";
	        JSONObject jsonObject = new JSONObject(json);
	        JSONArray dados = jsonObject.getJSONArray("retorno");

	        // Processar os dados do JSON
	        for (int i = 0; i < dados.length(); i++) {
	            JSONTokener token = new JSONTokener(dados.getString(i));
	            JSONObject retorno = (JSONObject) token.nextValue();
	            this.ret_info = retorno.getString("ret_info");
	            Log.d("WSX","resultado da gravacao: " + this.ret_info);
	        }

	        // Atualiza a UI na thread principal
	        runOnUiThread(() -> TaskJsonGravarPostExecute());

	    } catch (JSONException e) {
	        Log.e(TAG, "Erro ao analisar o JSON", e);
	        // A ClassCastException from the cast above goes instead to the catch in
	        // TaskJsonGravarNovo, which also calls falhaGravar.
	        this.falhaGravar();
	    }
	}

	public void TaskJsonGravarPostExecute(){
		closeLoadingDialog();
		if(this.progressbar.isShown()){
			this.progressbar.setVisibility(View.GONE);
		}
			
		if(this.ret_info.equals("SUCCESS")){
			//exibir msg confirmacao
			this.MensagemAlertaVoltar("Dados atualizados com Sucesso.");

			try{
				// texto1 is '1' when at least one amenity was saved and '0' when extras is empty.
				// The UPDATE has no WHERE clause, so it applies to every row of temp_varios.
				String sql="UPDATE temp_varios SET texto='update_hotelaria',texto1='1'";
				this.bancodados = this.openOrCreateDatabase(this.nomebanco, MODE_PRIVATE, null);
				if(this.extras.equals("")){//sem extras marcados, seta 0
					sql = "UPDATE temp_varios SET texto='update_hotelaria',texto1='0'";
				}
				this.bancodados.execSQL(sql);
				
				Log.d("WSX", sql);
								
			}finally{
				// There is no catch block; the finally only makes sure the database is closed
				// after the update.
				this.bancodados.close();

			}
			
		}else{
			//exibir msg de erro
			this.MensagemAlertaGrave("Erro", "Houve um erro ao atualizar os dados.");

		}
		
	}
	
	
// --------------------------------------------- mensagens----------------------------------------------
	
	public void MensagemAlerta(String titulo,String msg){
		AlertDialog.Builder adb = new AlertDialog.Builder(this,R.style.EcomStyledDialog);				
    	adb.setMessage(msg);
    	adb.setNeutralButton("ok", null); 
    	adb.show();
	}
	
	/**
	 * The dialog title is the fixed text "Aviso" with the alert icon, so callers vary only the
	 * message.
	 */
	public void MensagemAlertaGrave(String titulo,String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		
			builder.setMessage(msg)
		       .setTitle("Aviso")
		       .setIcon(R.drawable.ecomalertagrave)
		       .setNeutralButton("ok", null);

				builder.show();
	}
	
	/**
	 * Used after a successful save: tapping ok closes the activity and returns to the previous
	 * screen.
	 */
	public void MensagemAlertaVoltar(String msg){
		AlertDialog.Builder adb = new AlertDialog.Builder(this,R.style.EcomStyledDialog);				
    	adb.setMessage(msg);
    	adb.setNeutralButton("ok", new DialogInterface.OnClickListener(){

        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		AdmComodidadesHotel.this.finish();

				
        	}
    	}); 
    	adb.show();
	}


	// ao clicar no botao gravar
	public void addListenerOnButtonClick(){
		this.buttonGravar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//adc extras				
				extras = "";
				
				// Codes are added in this fixed order, each with a leading slash; with c540 and
				// c504 checked the string becomes "/540/504".
				if(c540.isChecked()){
					extras += "/540";
				}
				if(c528.isChecked()){
					extras += "/528";
				}
				if(c504.isChecked()){
					extras += "/504";
				}
				if(c519.isChecked()){
					extras += "/519";
				}
				if(c543.isChecked()){
					extras += "/543";
				}
				if(c523.isChecked()){
					extras += "/523";
				}
				if(c524.isChecked()){
					extras += "/524";
				}
				if(c510.isChecked()){
					extras += "/510";
				}
				if(c541.isChecked()){
					extras += "/541";
				}
				if(c538.isChecked()){
					extras += "/538";
				}
				if(c505.isChecked()){
					extras += "/505";
				}
				if(c503.isChecked()){
					extras += "/503";
				}
				if(c509.isChecked()){
					extras += "/509";
				}
				if(c530.isChecked()){
					extras += "/530";
				}
				if(c531.isChecked()){
					extras += "/531";
				}
				if(c534.isChecked()){
					extras += "/534";
				}
				if(c535.isChecked()){
					extras += "/535";
				}
				if(c513.isChecked()){
					extras += "/513";
				}
				if(c512.isChecked()){
					extras += "/512";
				}
				if(c521.isChecked()){
					extras += "/521";
				}
				if(c520.isChecked()){
					extras += "/520";
				}
				if(c533.isChecked()){
					extras += "/533";
				}
				if(c529.isChecked()){
					extras += "/529";
				}
				if(c507.isChecked()){
					extras += "/507";
				}
				if(c522.isChecked()){
					extras += "/522";
				}
				if(c539.isChecked()){
					extras += "/539";
				}
				if(c537.isChecked()){
					extras += "/537";
				}
				if(c518.isChecked()){
					extras += "/518";
				}
				if(c508.isChecked()){
					extras += "/508";
				}
				if(c532.isChecked()){
					extras += "/532";
				}
				if(c511.isChecked()){
					extras += "/511";
				}
				if(c527.isChecked()){
					extras += "/527";
				}
				if(c526.isChecked()){
					extras += "/526";
				}
				if(c501.isChecked()){
					extras += "/501";
				}
				if(c502.isChecked()){
					extras += "/502";
				}
				if(c506.isChecked()){
					extras += "/506";
				}
				if(c514.isChecked()){
					extras += "/514";
				}
				if(c515.isChecked()){
					extras += "/515";
				}
				if(c542.isChecked()){
					extras += "/542";
				}

				
				//tira a 1° barra se necessario
				if(extras.length() > 0){
					extras = extras.substring(1, extras.length());//tira a barra
				}
				
				TaskJsonGravarPre();
			}
		});		
	}
	
    /**
     * May be called from the background thread, so it sets only the flag and posts the UI work to
     * the main thread.
     */
    private void falhaLer() {
        this.ret_info = "FAILURE";
        runOnUiThread(() -> TaskJsonLerPostExecute());
    }

    /**
     * Like falhaLer, but it ends in the save result handler, which shows the error dialog.
     */
    private void falhaGravar() {
        this.ret_info = "FAILURE";
        runOnUiThread(() -> TaskJsonGravarPostExecute());
    }

    /**
     * Static, so it works with any Context. Touching outside the dialog does not close it, and
     * each call replaces loadingDialog with a new dialog.
     */
    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false); // Impede que o diálogo seja fechado ao tocar fora da caixa de diálogo
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    public static void closeLoadingDialog() {
        // Safe to call when no dialog was ever shown or when it is already dismissed; it then does
        // nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
