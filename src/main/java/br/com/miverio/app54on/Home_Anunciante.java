/*
 * Administrative home screen for one advertiser record. onCreate reads the server base address and
 * the login and config rows from two local SQLite databases, then fetches the record as JSON on a
 * worker thread. processarJsonLoad copies the "retorno" entries into fields and per-entry arrays,
 * and TaskJsonLoadPostExecute, back on the UI thread, saves upload settings and calls MontaPagina
 * to bind the buttons. Atualiza_Botoes switches each section icon to its "_ok" drawable from the
 * update_* flags and picks a fill-level chart. onResume applies a single flag left in temp_varios,
 * so icons change without another request.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Home_Anunciante extends Activity {
	/**
	 * Log tag for the network and parsing path. The rest of the class logs under "WSX".
	 */
	private static final String TAG = "WSX HOMEANUNCIANTE";
		ProgressBar progressbar;
		ImageButton buttonRestaurantes, buttonHotelaria, buttonPagamento, buttonHorario, buttonMaterias,buttonComodidades, buttonLoja, buttonlogoff, buttontrocarlogin, buttonpagto; 
		ImageButton buttonLogotipo, buttonTrocarLogin, buttonRedesSociais, buttonVoltarPadrao, buttonMetadados, buttonMapa, buttonPortalDoc, buttonVoucher;
		ImageButton buttonMinhaFatura;
		ImageView img_grafico;
		Cursor cursor;
		private String URL_WS;
		protected TextView cadastro;
		CallbackManager callbackManager;
		ShareDialog shareDialog;
		String entidade_nome;

		/**
		 * Default image size, replaced by the server's "TW" and "TH" on a successful load and
		 * passed on to Home_Anunciante_Materias.
		 */
		String targetWIDTH = "640";
		String targetHEIGHT = "480";
		/**
		 * Parsed from "admin_nivel". When it is above 7 and admin_status is "0", MontaPagina only
		 * shows admin_msg and binds no section buttons.
		 */
		int admin_nivel = 0;
		String admin_status = "";
		String admin_msg = "";
		/**
		 * Holds "True", "False" or "" from the server. It sets the payment button image, whether
		 * the editing buttons get listeners, and which screen Pagto opens.
		 */
		String pagto = "";
		String recibo= "";
		String msg = "";
		String msgshare = "";
		/**
		 * When the server sends "1", the next resume shows the LetsShare prompt. LetsShare sets it
		 * back to "0", so the prompt appears once per load.
		 */
		String letshare = "0";
		String msgletshare = "";
		String msgerrodebug = "";
		/**
		 * Filled with Integer.valueOf. A non-numeric "ads" throws NumberFormatException, which
		 * processarJsonLoad does not catch, so the worker's catch-all shows the generic error
		 * alert.
		 */
		int ads = 1;
		
		String cli;
		String codguia;
		private String page;
		/**
		 * Sizes the parallel arrays below. processarJsonLoad writes slot i for entry i of
		 * "retorno", so a 51st entry would throw ArrayIndexOutOfBoundsException and end in the
		 * worker's error alert. The screen and every handler read only slot 0.
		 */
		int maxreg = 50;
		//arrays de 50 itens
		String[] PromoNome = new String[maxreg];
		String[] CadastroAutonum = new String[maxreg];
		String[] PromoAtividade = new String[maxreg];
		String[] PromoArquivo = new String[maxreg];
		String[] PromoCto = new String[maxreg];
		String[] URLShare = new String[maxreg];
		String[] ImagemShare = new String[maxreg];
		String[] Texto = new String[maxreg];

		String[] Fotosreg = new String[maxreg];	
		/**
		 * Store identifiers passed to EcomAdmContrato and EcomAdmLogin.
		 */
		String ecom_loja_la = "";
		String ecom_loja_id = "";
		/**
		 * "0" hides the store button in MontaPagina.
		 */
		String lojadisponivel = "0";
		/**
		 * "0" routes the store button to the contract screen. Before any load it is "", so
		 * EcomAdmCheck takes the signed path.
		 */
		String cto_assinado = "";

		String CadastroTipo = "";
		
		/**
		 * Server base read from config.conexdb. Every service URL appends "services/..." to it
		 * with no separator in between.
		 */
		String conexdb = "";
		/**
		 * "" before any load and "FAILURE" while parsing. After parsing it holds the "ri" of the
		 * last entry. Most handlers below do nothing unless it is "SUCCESS".
		 */
		String ret_info = "";
		
		/**
		 * Local database holding config, temp_varios, adm_home, preferences, upload_preferences
		 * and ecomlojistaadmin. Each use opens it into bancodados and closes it again.
		 */
		String nomebanco = "MiveRio";
		SQLiteDatabase bancodados = null;
		/**
		 * Second local database, with the config (guia, editora, free1) and login tables.
		 */
		String nomebancousuario = "Usuario";
		SQLiteDatabase bancodadosusuario = null;
		
		String filtro="";

		String codigo = "";
		String userid = "";
		/**
		 * Read from Usuario's config.free1. An empty value writes '2' back to the table, but this
		 * field stays empty for the current run.
		 */
		String opcaodetalhe = "1";
		/**
		 * Read from login.admin. Only when it is above zero may the "login_codigo" extra replace
		 * codigo.
		 */
		int admin = 0;
		
		/**
		 * The "login_codigo" intent extra. It may be null when the caller did not set it.
		 */
		String codigotemp = "";
		String ecomlojaid = "";
		String recarregar_json = "0";
		String ssl = "";
		
		//CONTROLE DO QUE SERA ATUALIZADO PARA NAO PRECEESAR TUDO
		String update_materias = "0";
		/**
		 * Section flags in which "1" selects the "_ok" icon. They are set by the server load, and
		 * eight of them (materias through metadados) can also come from the temp_varios handoff in
		 * onResume.
		 */
		String update_redesociais = "0";
		String update_comodidades = "0";
		String update_hotelaria = "0";
		String update_restaurantes = "0";
		String update_pagamento = "0";
		String update_horario = "0";
		String update_metadados = "0";
		String update_portaldoc = "0";
		String update_lojas = "0";
		String update_mapa = "0";
		String grafico_preenchimento = "";
		String update_voucher = "0";
		/**
		 * Upload compression settings. The server values overwrite these defaults, and
		 * TaskJsonLoadPostExecute writes them into upload_preferences.
		 */
		String compressfrom = "0", maxfileupload = "0", bitrate = "0",compressor = "1";
		/**
		 * 0 until the first onResume, which follows onCreate. That first pass clears temp_varios
		 * instead of reading it, so a row left from an earlier session is dropped rather than
		 * applied.
		 */
		int resume = 0;
		
		/**
		 * On later resumes this applies at most one flag from temp_varios. On every resume,
		 * including the first, it may reload everything when adm_home.fotos is "1".
		 */
		@Override
		public void onResume() {
		    super.onResume();
	        if (resume == 0){
	        	bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);	
	        	bancodados.execSQL("UPDATE temp_varios SET texto='', texto1=''");
	        	bancodados.close();	
	        	resume = 1;
	        }else{ 
	    		Log.d("WSX", "resumindo, verifica se houve alguma atualização");
	    		
	    		// Runs only on returns to this screen, never on its first display.
	    		if (letshare.equals("1")){
	    			LetsShare();
	    		}
	    		try{
	    			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
	    			cursor = bancodados.rawQuery("SELECT texto,texto1 FROM temp_varios", null);
	    			// Only the first row is read. An item name outside the eight handled below
	    			// changes no flag, but the row is still cleared.
	    			if(cursor.moveToFirst()){
	    				String item = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
	    				String valor = cursor.getString(cursor.getColumnIndexOrThrow("texto1"));
	    				Log.d("item ",item);
	    				Log.d("valor ",valor);
	    						    			
	    				if (item.equals("update_materias")) update_materias = valor;	    			    			
	    				if (item.equals("update_redesociais")) update_redesociais = valor;							
	    				if (item.equals("update_comodidades")) update_comodidades = valor;	    			
	    				if (item.equals("update_hotelaria")) update_hotelaria = valor;			    			
	    				if (item.equals("update_restaurantes")) update_restaurantes = valor;
	    				if (item.equals("update_pagamento")) update_pagamento = valor;		    			
	    				if (item.equals("update_horario")) update_horario = valor;		
	    				if (item.equals("update_metadados")) update_metadados = valor;
	    			    			
	    				// Clearing the row keeps the same flag from being applied again on every
	    				// later resume.
	    				bancodados.execSQL("UPDATE temp_varios SET texto='', texto1=''");
	    				bancodados.close();
						// Redraws the icons from the updated flag without another network request.
						Atualiza_Botoes();
	    			}
	    		}finally{
	    			bancodados.close();
	    		}
	        }
	        
	        //verifica se habilito atualizar app de fotos
	    	try{
	    		// adm_home.fotos "1" requests a full reload. It is reset to '0' before the load
	    		// starts, so the reload happens once.
	    		bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
   	    		cursor = bancodados.rawQuery("select fotos from adm_home", null);
   	    		cursor.moveToFirst();
   	    		// If adm_home has no row, getString throws. The catch only logs it and no reload
   	    		// happens.
   	    		if (cursor.getString(cursor.getColumnIndexOrThrow("fotos")).equals("1")){
   	    			bancodados.execSQL("UPDATE adm_home set fotos='0'");
   	    			TaskJsonLoadPre();
   	    		}
   	    	} catch (Exception e) {
   	    		Log.d("WSX", "Erro ao buscar fotos:" + e.toString());
   	    	}finally{
   	    		bancodados.close();
   	    	}
	    }

	
	
	/**
	 * The static-access warning comes from reading Intent.ACTION_MAIN through an instance, as
	 * every navigation method below does.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Log.e("WSX ACTITIVY", "********************* HOME_ANUNCIANTE *********************");

		// shareDialog is bound to this activity and is shown later by Sharefb.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);

		// The views must be looked up before any load finishes, because Atualiza_Botoes uses these
		// references directly.
		setContentView(R.layout.home_anunciante);
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
	
		buttonMaterias = (ImageButton)findViewById(R.id.bt_fotos);
		buttonRedesSociais = (ImageButton)findViewById(R.id.bt_redessociais);
		buttonComodidades = (ImageButton)findViewById(R.id.bt_comodidades);
		buttonHotelaria = (ImageButton)findViewById(R.id.bt_hotel);
		buttonRestaurantes = (ImageButton)findViewById(R.id.bt_restaurante);
		buttonHorario = (ImageButton)findViewById(R.id.bt_horario);
		buttonPagamento = (ImageButton)findViewById(R.id.bt_cartoes);	
		buttonMetadados = (ImageButton)findViewById(R.id.bt_metadados);
		buttonLogotipo = (ImageButton)findViewById(R.id.bt_logotipo);
		buttonMapa = (ImageButton)findViewById(R.id.bt_mapa);
		buttonPortalDoc = (ImageButton)findViewById(R.id.bt_portaldoc);
		buttonVoucher = (ImageButton)findViewById(R.id.bt_voucher);
		buttonMinhaFatura  = (ImageButton)findViewById(R.id.buttonfaturamento);
		img_grafico  = (ImageView)findViewById(R.id.img_grafico);
		
    	try {
    		bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
    		// Reads conexdb from the first config row. An empty table throws and leaves conexdb
    		// "".
    		cursor = bancodados.rawQuery("select conexdb from config", null);
    		cursor.moveToFirst();
    		conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));	
    		// ssl becomes "1" only when the stored server base is the https address. Pagto refuses
    		// an unpaid payment while ssl is "0". If the config read fails, ssl stays "" and that
    		// block does not apply.
    		if (conexdb.equals("https://www.portal.example/")){
    			ssl = "1";
    		}else{
    			ssl = "0";
    		}
    	} catch (Exception e) {
    		Log.d("WSX", "Erro ao buscar CONEXDB");
    	}finally{
    		bancodados.close();
    	}	

		// The "On" value of this string resource only switches the title text.
		msgerrodebug=getResources().getString(R.string.msgerrodebug);
		codigotemp = getIntent().getStringExtra("login_codigo");
		if (msgerrodebug.equals("On")){
			this.setTitle("HOME_ANUNCIANTE");	
		}else{
			this.setTitle("CENTRAL DO ANUNCIANTE");	
		}   
				
		//CAPTURA ARQUIVO DE CONFIGURACAO
		bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
		// editora and guia become cli and codguia, which are sent as query parameters in the
		// service URLs.
		cursor = bancodadosusuario.rawQuery("SELECT guia,editora FROM config", null);
		// cli and codguia are set only when config holds exactly one row. Otherwise they stay
		// null, and the switch-login button further down is hidden.
		if (cursor.getCount() == 1){
	    	cursor.moveToFirst();
			cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
			codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
		}	
		bancodadosusuario.close();

		//VERIFICA O LOGIN
		bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
		// The login table must have exactly one row. Otherwise codigo, userid and the other fields
		// keep their initial values.
		cursor = bancodadosusuario.rawQuery("SELECT admin, codigo,entidade_id,free1,free2 FROM login", null);
		if (cursor.getCount() == 1){
	    	cursor.moveToFirst();
	    	admin = cursor.getInt(cursor.getColumnIndexOrThrow("admin"));
	    	codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
	    	filtro = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
	    	entidade_nome = cursor.getString(cursor.getColumnIndexOrThrow("free2"));
	    	userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
		}

		// Next, when admin > 0, codigotemp replaces codigo unless it is null or "0". For example,
		// admin 1 and codigotemp "123" make codigo "123", while codigotemp "0" keeps the login
		// value.
		Log.d("WSX", "userid " + userid);
		
		//LE O CODIGO CASO O TEMPORARIO NAO ESTEJA VAZIO
		if (admin>0) {if (codigotemp !=null) if (!codigotemp.equals("0")) codigo = codigotemp;}
		
		Log.d("WSX", "codigo " + codigo);
		Log.d("WSX", "codigotemp " + codigotemp);
		Log.d("WSX", "admin " + admin);
		
		// codigo starts as "", so this is reached only when the single login row holds NULL in
		// codigo. No load is started and no buttons are bound.
		if (codigo == null){ 
			MensagemAlertaVoltar("Será preciso reinicar o app para confirmar sua credencial administrativa. Após reiniciar, se isto acontecer novamente, refaça o seu login.");
		}else{
			//VERIFICA TIPO DE DETALHE
			cursor = bancodadosusuario.rawQuery("SELECT free1 FROM config", null);
			// The default is written only when config has exactly one row.
			if (cursor.getCount() == 1){
		    	cursor.moveToFirst();
				opcaodetalhe = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
				//se vazio, grava o padrao
				if (opcaodetalhe==null || opcaodetalhe.equals("")){
					bancodadosusuario.execSQL("UPDATE config set free1='2'"); 
				}
			}	
			// This closes the Usuario connection that stayed open across the login and config
			// queries.
			bancodadosusuario.close();	
				
			buttonLoja = (ImageButton)findViewById(R.id.bt_loja);
			buttonpagto = (ImageButton)findViewById(R.id.bt_pagto);

			buttonTrocarLogin = (ImageButton)findViewById(R.id.bt_trocarlogin);
			// The switch-login button is shown only when cli equals "7". The literal goes first so
			// a null cli simply hides it.
			if (!"7".equals(cli))buttonTrocarLogin.setVisibility(View.GONE);
			
	    	//botoes do menu				 
			buttonlogoff = (ImageButton)findViewById(R.id.bt_logoff);
			// Only logoff, switch login and back get listeners here. The section buttons are bound
			// in MontaPagina after a successful load.
			buttonlogoff.setOnClickListener(myButtonListener);		
			
			buttontrocarlogin = (ImageButton)findViewById(R.id.bt_trocarlogin);
			buttontrocarlogin.setOnClickListener(myButtonListener);		
			
			buttonVoltarPadrao = (ImageButton)findViewById(R.id.buttonvoltarpadrao);
			buttonVoltarPadrao.setOnClickListener(myButtonListener);	
			
			//checa tudo e json
			TaskJsonLoadPre();
		}	
		
	} //fim oncreate



	/**
	 * Back goes through Sair, which opens Home.
	 */
	@Override
	public void onBackPressed() {
		Sair();
	}	
	
	/**
	 * Shows the progress bar and starts the fetch. Only codigo is URL-encoded; cli, codguia and
	 * userid are inserted as they are, and a null one becomes the text "null".
	 */
	public void TaskJsonLoadPre(){
		progressbar.setVisibility(View.VISIBLE);
		// For example, codigo "a b" becomes "&codigo=a+b". If encoding fails, the parameter is
		// left out of the URL.
		String codigoEncoded = "";
		try {
		    codigoEncoded = "&codigo=" + URLEncoder.encode(codigo, "utf-8");
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
		URL_WS = "";
		URL_WS =  conexdb + "services/adm/ret_busca_MeusAnuncios.php?cli="+ cli +"&codguia=" + codguia + "&userid=" + userid + codigoEncoded;
		Log.d(TAG, "TaskJsonLoadPre URL_WS: " + URL_WS);
		TaskJsonLoadNovo(URL_WS);
	}
	
	/**
	 * Runs the request on a new thread so the UI thread never blocks. Only the alerts and the
	 * post-execute step are posted back with runOnUiThread.
	 */
	private void TaskJsonLoadNovo(String URL_WS) {
	    new Thread(() -> {
	        HttpURLConnection urlConnection = null;
	        BufferedReader reader = null;
	        String jsonResult = "";

	        try {
	            URL url = new URL(URL_WS);
	            urlConnection = (HttpURLConnection) url.openConnection();
	            // Connecting and reading each wait at most 30 seconds. Past that, the
	            // SocketTimeoutException branch shows the connection alert.
	            urlConnection.setConnectTimeout(30000); 
	            urlConnection.setReadTimeout(30000);    

	            // Any status other than 200 shows an alert with the code and skips parsing.
	            int responseCode = urlConnection.getResponseCode();
	            if (responseCode == HttpURLConnection.HTTP_OK) {
	                // Decodes with the platform default charset, which is UTF-8 on Android.
	                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
	                StringBuilder stringBuilder = new StringBuilder();
	                String line;

	                // Lines are joined without their line breaks, which does not change a JSON
	                // document.
	                while ((line = reader.readLine()) != null) {
	                    stringBuilder.append(line);
	                }

	                jsonResult = stringBuilder.toString();
	                // Parsing runs on this worker thread. Fields it sets are read on the UI thread
	                // only after the post-execute step is queued.
	                processarJsonLoad(jsonResult);
	            } else {
	                Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
	                runOnUiThread(() -> {
	                    progressbar.setVisibility(View.GONE);
	                    MensagemAlerta("Erro", "Erro ao acessar o servidor, código HTTP: " + responseCode);
	                });
	            }
	        } catch (SocketTimeoutException e) {
	            // Only this branch and the one below catch failures from parsing too, such as
	            // NumberFormatException or a failed JSONObject cast.
	            Log.i(TAG, "Timeout ao ler o InputStream", e);
	            runOnUiThread(() -> {
	                progressbar.setVisibility(View.GONE);
	                MensagemAlerta("Erro de Conexão", "Tempo limite de conexão excedido. Verifique sua conexão e tente novamente.");
	            });
	        } catch (Exception e) {
	            Log.i(TAG, "Erro ao acessar o JSON", e);
	            runOnUiThread(() -> {
	                progressbar.setVisibility(View.GONE);
	                MensagemAlerta("Erro", "Ocorreu um erro ao acessar os dados. Tente novamente mais tarde.");
	            });
	        } finally {
	            // This cleanup runs on every path, including after errors.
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
	 * Expects {"retorno":[...]} and fills the fields from each entry. A missing key raises
	 * JSONException, which is logged here, and TaskJsonLoadPostExecute is then not scheduled.
	 */
	private void processarJsonLoad(String jsonResult) {
	    try {
	        // Setting this first means an empty "retorno" array ends as "FAILURE".
	        ret_info = "FAILURE";

	        JSONObject jsonRootObject = new JSONObject(jsonResult);
	        JSONArray jsonArray = jsonRootObject.getJSONArray("retorno");

	        for (int i = 0; i < jsonArray.length(); i++) {
	            // Each entry is fetched as text and parsed again, so an entry that arrives as a
	            // JSON-encoded string is read too. A value that is not an object fails the cast.
	            JSONTokener tokener = new JSONTokener(jsonArray.getString(i));
	            JSONObject jsonObject = (JSONObject) tokener.nextValue();
	            // Each entry overwrites ret_info, so the last entry decides. With entries
	            // [SUCCESS, FAILURE], slot 0 is filled but the screen is treated as a failure.
	            ret_info = jsonObject.getString("ri");

	            // Single-value fields are overwritten by each successful entry, so the last one
	            // wins. Array slots keep each entry at its own index, and slots for failed entries
	            // stay null.
	            if (ret_info.equals("SUCCESS")) {
	                targetWIDTH = jsonObject.getString("TW");
	                targetHEIGHT = jsonObject.getString("TH");
						CadastroTipo = jsonObject.getString("ct");
					msg = jsonObject.getString("msg");
						msgshare = jsonObject.getString("msgshare");
						msgletshare = jsonObject.getString("msgletshare");
						letshare = jsonObject.getString("letshare");
	      
	                // parseInt throws NumberFormatException on a non-numeric value. That exception
	                // escapes this method's JSONException catch.
	                admin_nivel = Integer.parseInt(jsonObject.getString("admin_nivel"));
					admin_status = jsonObject.getString("admin_status");
					admin_msg = jsonObject.getString("admin_msg");
									
					//ATUALIZACOES AO RETORNAR
					update_materias = jsonObject.getString("uma");
					update_redesociais = jsonObject.getString("urs");
					update_comodidades = jsonObject.getString("ucm");
					update_hotelaria = jsonObject.getString("uch");
					update_restaurantes = jsonObject.getString("ucr");
					update_pagamento = jsonObject.getString("upg");
					update_horario = jsonObject.getString("uho");	
					update_metadados = jsonObject.getString("umd");
					update_lojas = jsonObject.getString("ulj");
					update_mapa = jsonObject.getString("ump");
					grafico_preenchimento = jsonObject.getString("gfp");
					update_portaldoc = jsonObject.getString("pdoc");
					update_voucher = jsonObject.getString("voucher");
						
					pagto = jsonObject.getString("pagto");
					recibo = jsonObject.getString("recibo");
					msg = jsonObject.getString("msg");
								
					// Entry 0 of these arrays fills the name and code labels and the extras sent
					// to the editing screens.
					PromoNome[i] = jsonObject.getString("nome");
					CadastroAutonum[i] = jsonObject.getString("andautonum");
					PromoAtividade[i] = jsonObject.getString("atividade");
					PromoArquivo[i] = jsonObject.getString("newfotos");
					PromoCto[i] = jsonObject.getString("cto");
					
					ecom_loja_id = jsonObject.getString("ecom_loja_id");
					ecom_loja_la = jsonObject.getString("ecom_loja_la");
					cto_assinado = jsonObject.getString("cto_assinado");
					URLShare[i] = jsonObject.getString("urlshare");
						ImagemShare[i] = jsonObject.getString("previewimg");
						Fotosreg[i] = jsonObject.getString("fotosreg");
	 					
						compressfrom = jsonObject.getString("compressfrom");
						maxfileupload = jsonObject.getString("maxfileupload");
						bitrate = jsonObject.getString("bitrate");
						compressor = jsonObject.getString("compressor");
						Texto[i] = jsonObject.getString("txt");
	 					ads = Integer.valueOf(jsonObject.getString("ads"));
						lojadisponivel = jsonObject.getString("ld");
	 					
	            }
	        }
	        // View updates must happen on the UI thread, so the rest of the work is posted there.
	        runOnUiThread(() -> TaskJsonLoadPostExecute());
	    } catch (JSONException e) {
	        Log.e(TAG, "Erro ao analisar o JSON", e);
	    }
	}
	
	/**
	 * Called on the UI thread after a parse. On success it saves the upload settings and builds
	 * the page; otherwise it chooses between two alerts.
	 */
	public void TaskJsonLoadPostExecute() {
    	if(progressbar.isShown()) progressbar.setVisibility(View.GONE);
		if (ret_info.equals("SUCCESS")){
			
			//GRAVA
			bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);
			String sql="";
	    	sql="UPDATE upload_preferences SET compressor=?";
	    	sql=sql+", compressfrom=?,maxfileupload=?,bitrate=?";
			// Bound ? arguments keep server text containing quotes from breaking the statement.
			// Every row of upload_preferences is updated.
			bancodados.execSQL(sql, new Object[]{compressor, compressfrom, maxfileupload, bitrate});
			bancodados.close();
			
			MontaPagina();
		}
		else{
			// NetworkUtils decides whether the failure is shown as a server error or as a lost
			// connection.
			boolean result = NetworkUtils.isInternetAvailable(getApplicationContext());

	    	if (result){
	    		MensagemAlerta("Atenção", "Houve um erro ao consultar o registro do cliente, tente novamente, se o problema persistir contate o suporte");
	    	}else{
	    		MensagemAlerta("Atenção", "Sem acesso à internet, verifique a sua conexão por favor.");
	    	}	
		}
	}
	
	/**
	 * Alert whose ok button leaves this screen for Abertura.
	 */
	public void MensagemAlertaVoltar(String msg){
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		alert.setMessage(msg);
		alert.setNeutralButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Diagnostic text sent with the restart, carrying codigo, codigotemp and admin.
				String alerta = "Home Anunciante erro credencial codigo:" + codigo + " codigotemp:" + codigotemp + " admin:" + admin;	
				GoAbertura(alerta);
		    }
		});
		alert.show();
	}	
	
    /**
     * Closes this screen and opens Abertura, passing msgAlerta in the "errreinit" extra.
     */
    public void GoAbertura(String msgAlerta){
    	// finish() only marks the activity to close, so the intent below still starts.
    	finish();
		try {
		    Intent intent = new Intent(this, Abertura.class);
		    intent.setAction(intent.ACTION_MAIN);
		    intent.putExtra("errreinit", msgAlerta);
		    startActivity(intent);
		}
		catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao avançar");
		}
    }
	
	/**
	 * Builds the page after a successful load. For example, admin_nivel 8 with admin_status "0"
	 * shows admin_msg and returns without binding buttons or updating icons.
	 */
	public void MontaPagina(){	
		//ALERTA DE ADMIN 
		if (admin_nivel>7 && admin_status.equals("0")){
			MensagemAlerta("Erro", admin_msg);
		}else{
		
			// The payment button always gets its listener. Whether it is visible depends on the
			// recibo and pagto values below.
			buttonpagto = (ImageButton)findViewById(R.id.bt_pagto);
			buttonpagto.setOnClickListener(myButtonListener);		
			
			//trata recibo de pagto
			if (recibo.equals("1")){
				// Runs only when recibo is "1". "False" shows the pay image and "True" shows the
				// receipt image. Any other value leaves the button as the layout defines it.
				if (pagto.equals("False")){
					buttonpagto.setVisibility(View.VISIBLE);
					buttonpagto.setImageResource(R.drawable.home_anunciante_pagto);	
				}else{
					if (pagto.equals("True")){
						buttonpagto.setVisibility(View.VISIBLE);
						buttonpagto.setImageResource(R.drawable.home_anunciante_pagto_comprovante);	
					}
				}
			}	
			
			// The editing buttons get listeners only when pagto is "True" or "". With "False" they
			// stay unbound and taps do nothing.
			if (pagto.equals("True") || pagto.equals("")){
				buttonMaterias = (ImageButton) findViewById(R.id.bt_fotos);
				buttonMaterias.setOnClickListener(myButtonListener);		
				
				ImageButton ibcadastrodetalhe = (ImageButton)findViewById(R.id.bt_cadastrodetalhe);
				ibcadastrodetalhe.setOnClickListener(myButtonListener);				
	
		    	buttonRedesSociais = (ImageButton)findViewById(R.id.bt_redessociais);
		    	buttonRedesSociais.setOnClickListener(myButtonListener);				
				
		    	buttonComodidades = (ImageButton)findViewById(R.id.bt_comodidades);
		    	buttonComodidades.setOnClickListener(myButtonListener);		
		    	
	    		buttonHotelaria  = (ImageButton)findViewById(R.id.bt_hotel);
	    		buttonHotelaria.setOnClickListener(myButtonListener);
			
	    		buttonPagamento  = (ImageButton)findViewById(R.id.bt_cartoes);
	    		buttonPagamento.setOnClickListener(myButtonListener);		
			
		    	buttonHorario = (ImageButton)findViewById(R.id.bt_horario);
		    	buttonHorario.setOnClickListener(myButtonListener);			
			
		    	buttonRestaurantes  = (ImageButton)findViewById(R.id.bt_restaurante);
		    	buttonRestaurantes.setOnClickListener(myButtonListener);		
		    	
		    	buttonMetadados  = (ImageButton)findViewById(R.id.bt_metadados);
		    	buttonMetadados.setOnClickListener(myButtonListener);
		    	
				buttonLogotipo = (ImageButton)findViewById(R.id.bt_logotipo);
				buttonLogotipo.setOnClickListener(myButtonListener);
				
				buttonMapa = (ImageButton)findViewById(R.id.bt_mapa);
				buttonMapa.setOnClickListener(myButtonListener);
				
				buttonPortalDoc = (ImageButton)findViewById(R.id.bt_portaldoc);
				buttonPortalDoc.setOnClickListener(myButtonListener);
				
				buttonVoucher = (ImageButton)findViewById(R.id.bt_voucher);
				buttonVoucher.setOnClickListener(myButtonListener);		
		 
				ImageButton ibloja = (ImageButton)findViewById(R.id.bt_loja);
				ibloja.setOnClickListener(myButtonListener);		
				
				ImageButton iblocaltrocarsenha = (ImageButton)findViewById(R.id.bt_senha);
				iblocaltrocarsenha.setOnClickListener(myButtonListener);		
				
				ImageButton ibdadosbasicos = (ImageButton)findViewById(R.id.bt_dadosbasicos);
				ibdadosbasicos.setOnClickListener(myButtonListener);	
					
			}
 
			Log.d("WSX", "lojadisponivel:" + lojadisponivel);

			//TESTA SE PODE HABILITAR MODO LOJA
			if (lojadisponivel.equals("0")){
				// buttonLoja was looked up in onCreate on the same non-null-codigo path that leads
				// here.
				buttonLoja.setVisibility(View.GONE);	
			}	
			
			// Shows slot 0's name and the client code. A null name is printed as "null".
			cadastro = (TextView)findViewById(R.id.cadastro);
			cadastro.setText(PromoNome[0] +"\n"+ "Cód. Cliente:" + codigo) ;	
			cadastro = (TextView)findViewById(R.id.andautonum);
			cadastro.setText("\n"+ "Ad: " + CadastroAutonum[0]);	
				
			// The server "msg" is shown as a centered long toast only when it is not empty.
			if (!msg.equals("")){
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			//atualiza botoes
			Atualiza_Botoes();
		}
	}
	
	/**
	 * Sets each section icon from its flag. vezes counts nine of the flags (materias through
	 * lojas); portaldoc, voucher and mapa change only their icons.
	 */
	public void Atualiza_Botoes(){
		Log.d("WSX", "Atualizando botões");
		
		//PORTAL DOC
		if (update_portaldoc.equals("1")){
			buttonPortalDoc.setImageResource(R.drawable.home_anunciante_portaldoc_ok);
		}else{
			buttonPortalDoc.setImageResource(R.drawable.home_anunciante_portaldoc);	
		}
		
		//VOUCHER
		if (update_voucher.equals("1")){
				buttonVoucher.setImageResource(R.drawable.home_anunciante_voucher_ok);	
		}else{
			buttonVoucher.setImageResource(R.drawable.home_anunciante_voucher);	
		}
		
		//FOTOS
		int vezes = 0;
		// Only the exact string "1" counts. Values such as "true" or "2" show the plain icon.
		if (update_materias.equals("1")){
				vezes = vezes + 1;
				buttonMaterias.setImageResource(R.drawable.home_anunciante_fotos_ok);	
		}else{
			buttonMaterias.setImageResource(R.drawable.home_anunciante_fotos);	
		}

		//REDES SOCIAIS
		if (update_redesociais.equals("1")){
			vezes = vezes + 1;
			buttonRedesSociais.setImageResource(R.drawable.home_anunciante_social_ok);	
		}else{
			buttonRedesSociais.setImageResource(R.drawable.home_anunciante_social);				}

		//COMODIDADES
		if (update_comodidades.equals("1")){
			vezes = vezes + 1;
			buttonComodidades.setImageResource(R.drawable.home_anunciante_comodidades_ok);	
		}else{
			buttonComodidades.setImageResource(R.drawable.home_anunciante_comodidades);	
		}
		
		//HOTEL
		if (update_hotelaria.equals("1")){
			vezes = vezes + 1;
			buttonHotelaria.setImageResource(R.drawable.home_anunciante_hotel_ok);	
		}else{
			buttonHotelaria.setImageResource(R.drawable.home_anunciante_hotel);	
		}			
		
		//RESTAURANTES
		if (update_restaurantes.equals("1")){
			vezes = vezes + 1;
			buttonRestaurantes.setImageResource(R.drawable.home_anunciante_restaurante_ok);	
		}else{
			buttonRestaurantes.setImageResource(R.drawable.home_anunciante_restaurante);	
		}	
		
		//PAGAMENTO
		if (update_pagamento.equals("1")){
			vezes = vezes + 1;
			buttonPagamento.setImageResource(R.drawable.home_anunciante_cartoes_ok);	
		}else{
			buttonPagamento.setImageResource(R.drawable.home_anunciante_cartoes);	
		}

		//HORARIO 
		if (update_horario.equals("1")){
			vezes = vezes + 1;
			buttonHorario.setImageResource(R.drawable.home_anunciante_horario_ok);	
		}else{
			buttonHorario.setImageResource(R.drawable.home_anunciante_horario);	
		}

		//METADADOS
		if (update_metadados.equals("1")){
			vezes = vezes + 1;
			buttonMetadados.setImageResource(R.drawable.home_anunciante_metadados_ok);	
		}else{
			buttonMetadados.setImageResource(R.drawable.home_anunciante_metadados);	
		}
		
		//LOJA
		if (update_lojas.equals("1")){
			vezes = vezes + 1;
			buttonLoja.setImageResource(R.drawable.home_anunciante_loja_ok);	
		}else{
			buttonLoja.setImageResource(R.drawable.home_anunciante_loja);	
		}		
		
		//MAPA
		if (update_mapa.equals("1")){
			buttonMapa.setImageResource(R.drawable.home_anunciante_mapa_ok);	
		}else{
			buttonMapa.setImageResource(R.drawable.home_anunciante_mapa);	
		}
		
		//ATUALIZA GRAFICO DE PREENCHIMENTO GUIA
		grafico_preenchimento = "grafico_comodidades_fraco";
	    // vezes runs from 0 to 9, and every value has a case. For example, 4 flags at "1" select
	    // "grafico_comodidades_regular", and 8 select "grafico_comodidades_otimo".
	    switch (vezes) {
	        case 0:
	        case 1:
	        case 2: grafico_preenchimento = "grafico_comodidades_fraco";break;
	        case 3:
	        case 4:
	        case 5: grafico_preenchimento = "grafico_comodidades_regular";break;	
	        case 6:
	        case 7: grafico_preenchimento = "grafico_comodidades_bom";break;
	        case 8:
	        case 9: grafico_preenchimento = "grafico_comodidades_otimo";break;
	    }
	    // The drawable is found by its name at run time, so each chart name needs a matching
	    // resource in this package.
	    img_grafico.setImageResource(getApplicationContext().getResources().getIdentifier(grafico_preenchimento, "drawable", getApplicationContext().getPackageName()));  
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException when the package is not installed. That
	 * exception is the false result.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
	    try {
	        context.getPackageManager().getApplicationInfo(packageName, 0);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
    /**
     * Records the share click on the server, then opens the Facebook share dialog for the first
     * record's share URL, with the record's contract ("cto") and name ("nome").
     * If the Facebook app is absent, the alert that follows closes this screen and goes to
     * Abertura.
     */
    public void Sharefb(){
    	// The click is recorded and the dialog opened only when that package is installed.
    	if (isAppInstalled(getApplicationContext(), "com.facebook.katana")) {   	
			//registra click
			URL_WS = "";
			// codcli, andautonum, codguia, userid and cli are inserted as they are. Only cto and
			// nome are URL-encoded below.
			URL_WS = conexdb+ "services/registra_click.php?objeto=SFB&codcli="+codigo+"&andautonum=" +CadastroAutonum[0]+"&codguia="+codguia+"&userid="+userid+"&cli="+cli;
			try {
				URL_WS = URL_WS + "&cto=" + URLEncoder.encode(PromoCto[0], "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			try {
				URL_WS = URL_WS + "&nome=" + URLEncoder.encode(PromoNome[0], "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// UrlManager.acionarUrl is handed the registration URL. This method does not read any
			// reply from it.
			UrlManager.acionarUrl(URL_WS);
			Log.d("WSX","compartilhar facebook ok");
			
			// The shared link is slot 0's "urlshare" from the last load.
			String link = URLShare[0];
			Log.d("WSX","link compartilhar " + link);
	
			ShareLinkContent content = new ShareLinkContent.Builder()
			        .setContentUrl(Uri.parse(link))
				    .setQuote("")
			        .build();
			shareDialog.show(content);
    	}else{
			MensagemAlertaVoltar("Para realizar este compartilhamento, instale o aplicativo Facebook primeiro.");
    	}
    }
	
	//FUNCAO IR PARA ABA HOME OU VOLTAR
	public void Sair(){
		// Stays "0" when the preferences table is empty.
		String reiniciar = "0";
		try {
			bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);
			cursor = bancodados.rawQuery("SELECT reiniciar,raio,pesquisa,atualizar FROM preferences", null);
			if(cursor.moveToFirst()){
				reiniciar = cursor.getString(cursor.getColumnIndexOrThrow("reiniciar"));
			}	
		}finally{
		bancodados.close();	
		}

		// Both values of reiniciar start Home. Neither path finishes this activity.
		if (reiniciar.equals("1")){
			GoHome();
		}else{
			GoHome();
		}
	}
	
	 /**
	  * One listener serves every button and dispatches on the view id. As a field initializer it
	  * already exists when onCreate assigns it. Each case plays the press animation and then calls
	  * its handler.
	  */
	 private View.OnClickListener myButtonListener = new View.OnClickListener() {
		 public void onClick(View v) {
			 // The animation is loaded on every tap, including taps on ids that fall to default.
			 final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_press_animation);
			 switch (v.getId()) {
			 	case R.id.bt_senha:
			 		v.startAnimation(animation);
			 		TrocarSenha();
			 	break;
			 
			 	case R.id.bt_logoff:
			 		v.startAnimation(animation);
			 		Logoff();
				break;		
			
				case R.id.bt_trocarlogin:
					v.startAnimation(animation);
					LoginMulti();
				break;	 
				
				case R.id.bt_pagto:
					v.startAnimation(animation);
					Pagto();
				break;  
				
				case R.id.bt_fotos:
					v.startAnimation(animation);
					HomeAnuncianteMaterias();
				break;    
				
				case R.id.bt_logotipo:
					v.startAnimation(animation);
					AdmLogotipo();
				break;    
				
				case R.id.bt_redessociais:
					v.startAnimation(animation);
					RedesSociais();
				break;  
				
				case R.id.bt_comodidades:
					v.startAnimation(animation);
					Comodidades();
				break;
				
				case R.id.bt_loja:
					v.startAnimation(animation);
					EcomAdmCheck();
				break;

				case R.id.bt_hotel:
					v.startAnimation(animation);
					Hotel();
				break;
				
				case R.id.bt_cartoes:
					v.startAnimation(animation);
					Cartoes();
				break;
				
				case R.id.bt_restaurante:
					v.startAnimation(animation);
					Restaurante();
				break;
				
				case R.id.bt_horario:
					v.startAnimation(animation);
					Horario();
				break;     
				
				case R.id.bt_cadastrodetalhe:
					v.startAnimation(animation);
					CadastroDetalhe();
				break;     
				
				case R.id.bt_dadosbasicos:
					v.startAnimation(animation);
					DadosBasicos();
				break;         
				
				case R.id.bt_metadados:
					v.startAnimation(animation);
					AdmMetaDados();
				break;  

				case R.id.buttonvoltarpadrao:
					v.startAnimation(animation);
					Sair();
				break;    
				
				case R.id.bt_portaldoc:
					v.startAnimation(animation);
					PortalDoc();
				break;  		
				
				case R.id.bt_voucher:
					v.startAnimation(animation);
					Voucher();
				break;  		
				
				case R.id.bt_mapa:
					v.startAnimation(animation);
					Mapa();
			    break;      			
			    
			 	default:
			 	break;
			 }
		 }
	 };
	 
	 
	/**
	 * Routes the store button. An unsigned contract leads to the contract screen. Otherwise the
	 * first row of ecomlojistaadmin decides between the store login and the store admin.
	 */
	public void EcomAdmCheck(){	
		//se precisa assinar contrato
		if (cto_assinado.equals("0")){
    		EcomAdmContrato();
		}
		//esta assinado
		else{
			try {	
				bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);						
				// A failed query, for example a missing table, is only logged, and no screen
				// opens.
				cursor = bancodados.rawQuery("SELECT * FROM ecomlojistaadmin" , null);			
			    
				if (cursor.getCount() == 0){
					Log.d("WSX", "loja, nao ha registro db interno tabela ecomlojistaadim, vai para EcomAdmLogin");
					EcomAdmLogin();
				}else{
			    	cursor.moveToFirst();
					ecomlojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
			
					// The literal "null" check also covers an id that was stored as text.
					if (ecomlojaid==null || ecomlojaid.length()==0 || ecomlojaid.equals("null")){
						Log.d("WSX", "loja, db int ecomlojaid   vazio, vai para EcomAdmLogin");
						EcomAdmLogin();
					}else{
						Log.d("WSX", "loja, db int tabela ok, chave ok, vai para Loja");
						EcomAdm();
					}
				}				
				bancodados.close();
			} catch (Exception e) {	 	
				Log.d("WSX", "erro:" + e.toString());
			}		
		}
	}	
	/**
	 * Unlike most handlers, this does not check ret_info. Its button is bound only after a
	 * successful load.
	 */
	public void PortalDoc(){
		try {
			Intent intent = new Intent(this, Home_Anunciante_PortalDoc.class);  
			intent.setAction(intent.ACTION_MAIN);
		    intent.putExtra("codcli", codigo);
		    intent.putExtra("codclipromo", cli);	    
		    startActivity(intent);
		}
		catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao avançar");
		}
	}
	
	/**
	 * Passes slot 0's andautonum, which is null if no successful entry was parsed.
	 */
	public void Mapa(){
		try {
			Intent intent = new Intent(this, Adm_Mapa.class);  
			intent.setAction(intent.ACTION_MAIN);
			intent.putExtra("origem", "Home_Anunciante");
			intent.putExtra("andautonum", CadastroAutonum[0]);
			startActivity(intent);
		}
		catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir."+e);
		}
	}
	
	
	/**
	 * Like PortalDoc, this passes the client code and cli without checking ret_info.
	 */
	public void Voucher(){
		try {
			Intent intent = new Intent(this, Home_Anunciante_Voucher.class);  
			intent.setAction(intent.ACTION_MAIN);
		    intent.putExtra("codcli", codigo);
		    intent.putExtra("codclipromo", cli);	    
		    startActivity(intent);
		}
		catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao avançar");
		}
	}
	
	/**
	 * Closes this screen first. Returning from the contract screen therefore does not resume this
	 * instance.
	 */
	public void EcomAdmContrato(){
    	finish();
		try {
		    Intent intent = new Intent(this, EcomAdmContrato.class);
		    intent.setAction(intent.ACTION_MAIN);
		    intent.putExtra("ecomlojaid", ecom_loja_id);
		    intent.putExtra("codcli", codigo);
		    startActivity(intent);
		}
		catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao avançar");
		}
	}
	
	/**
	 * Passes the store id and the "ecom_loja_la" value from the last load.
	 */
	public void EcomAdmLogin(){
	    Intent intent = new Intent(this, EcomAdmLogin.class);
	    intent.setAction(intent.ACTION_MAIN);
	    intent.putExtra("ecomlojaid", ecom_loja_id);
	    intent.putExtra("ecomlojala", ecom_loja_la);
	    startActivity(intent);
	}
	
	/**
	 * Opens the store admin with no extras.
	 */
	public void EcomAdm(){
	    Intent intent = new Intent(this, EcomAdm.class);
	    intent.setAction(intent.ACTION_MAIN);
	    startActivity(intent);
	}	
	
	/**
	 * Same as GoHome, except this one also finishes this screen.
	 */
	public void AbrirHome(){
		finish();
	    try {
			Intent intent = new Intent(this, Home.class);  
			intent.setAction(intent.ACTION_MAIN);
			startActivity(intent);	    
		}catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir Patro Ativ." +e);
		}
	}	
	
	/**
	 * Starts Home and keeps this activity on the back stack.
	 */
	public void GoHome(){
	    try {
			Intent intent = new Intent(this, Home.class);  
			intent.setAction(intent.ACTION_MAIN);
			startActivity(intent);	    
		}catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir Patro Ativ." +e);
		}
	}	

	/**
	 * Opens the photos screen with slot 0's data and the target image size from the server.
	 */
	public void HomeAnuncianteMaterias(){
		if (ret_info.equals("SUCCESS")){
			try {
				Intent intent = new Intent(this, Home_Anunciante_Materias.class);
				intent.putExtra("img", PromoArquivo[0]);
				intent.putExtra("foto", "1");																				
				intent.putExtra("codcli", codigo);
				intent.putExtra("codclipromo", cli);
				Log.d("WSX","andautonum:" + CadastroAutonum[0]);	
			    intent.putExtra("andautonum", CadastroAutonum[0]);
				intent.putExtra("fotosreg", Fotosreg[0]);
			    intent.putExtra("origem", "Home_Anunciante");
			    intent.putExtra("ordenacao", "");
			    intent.putExtra("cadastro_nome", PromoNome[0]);
			    intent.putExtra("targetWIDTH", targetWIDTH);
			    intent.putExtra("targetHEIGHT", targetHEIGHT);
			    intent.setAction(intent.ACTION_MAIN);
				startActivity(intent);
			}	catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir."+e);
			}
		}
	}
	

	
	/**
	 * Opens the image editor for slot 0's record, with materiaid "0" and list index 0.
	 */
	public void AdmLogotipo(){
		if (ret_info.equals("SUCCESS")){
			try {	
				Intent intent = new Intent(this, AdmCadastroImagens.class);  
				intent.setAction(intent.ACTION_MAIN);
				intent.putExtra("origem", "Home_Anunciante");
				Log.d("WSX","andautonum:" + CadastroAutonum[0]);
				intent.putExtra("andautonum", CadastroAutonum[0]);
				intent.putExtra("gsosuserid", userid);
				intent.putExtra("codcli", codigo);
				intent.putExtra("codclipromo", cli);
				intent.putExtra("materiaid", "0");
				intent.putExtra("indexlista", 0);
				startActivity(intent);
			}
			catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao avançar");
			}		
		}
	}

	
	/**
	 * This and the section handlers below only act after a "SUCCESS" load and pass the same
	 * codcli, codclipromo, andautonum and userid extras.
	 */
	public void RedesSociais(){
		if (ret_info.equals("SUCCESS")){
			try {
				Intent intent= new Intent(this, AdmRedesSociais.class);  
				intent.putExtra("codcli", codigo);
				intent.putExtra("codclipromo", cli);
				intent.putExtra("andautonum", CadastroAutonum[0]);
				intent.putExtra("userid", userid);
				intent.putExtra("origem", "Home_Anunciante");
				intent.setAction(intent.ACTION_MAIN);
				startActivity(intent);
			}	catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir."+e);
			}
		}
	}


	/**
	 * Opens the amenities editor for slot 0's record.
	 */
	public void Comodidades(){
		if (ret_info.equals("SUCCESS")){
			try {
				Intent intent= new Intent(this, AdmComodidades.class);  
				intent.putExtra("codcli", codigo);
				intent.putExtra("codclipromo", cli);
				intent.putExtra("andautonum", CadastroAutonum[0]);
				intent.putExtra("userid", userid);
				intent.putExtra("origem", "Home_Anunciante");
				intent.setAction(intent.ACTION_MAIN);
				startActivity(intent);		    
			}	catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir."+e);
			}	
		}
	}
	
	/**
	 * Opens the hotel amenities editor.
	 */
	public void Hotel(){
		if (ret_info.equals("SUCCESS")){
			try {
				Intent intent= new Intent(this, AdmComodidadesHotel.class);  
				intent.putExtra("codcli", codigo);
				intent.putExtra("codclipromo", cli);
				intent.putExtra("andautonum", CadastroAutonum[0]);
				intent.putExtra("userid", userid);
				intent.putExtra("origem", "Home_Anunciante");
				intent.setAction(intent.ACTION_MAIN);
				startActivity(intent);		    
			}	catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir."+e);
			}
		}
	}	
	
	/**
	 * Opens the restaurant amenities editor.
	 */
	public void Restaurante(){
		if (ret_info.equals("SUCCESS")){
			try {
				Intent intent= new Intent(this, AdmComodidadesRestaurante.class);  
				intent.putExtra("codcli", codigo);
				intent.putExtra("codclipromo", cli);
				intent.putExtra("andautonum", CadastroAutonum[0]);
				intent.putExtra("userid", userid);
				intent.putExtra("origem", "Home_Anunciante");
				intent.setAction(intent.ACTION_MAIN);
				startActivity(intent);		    
			}	catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir."+e);
			}
		}
	}	
	
	
	/**
	 * Opens the card-payments editor.
	 */
	public void Cartoes(){
		if (ret_info.equals("SUCCESS")){
			try {
				Intent intent= new Intent(this, AdmCartoes.class);  
				intent.putExtra("codcli", codigo);
				intent.putExtra("codclipromo", cli);
				intent.putExtra("andautonum", CadastroAutonum[0]);
				intent.putExtra("userid", userid);
				intent.putExtra("origem", "Home_Anunciante");
				intent.setAction(intent.ACTION_MAIN);
		    	startActivity(intent);	  
			}	catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir."+e);
			}
		}
	}
	
	
	/**
	 * Opens the opening-hours editor.
	 */
	public void Horario(){
		if (ret_info.equals("SUCCESS")){
			try {
				Intent intent= new Intent(this, AdmHorarios.class);  
				intent.putExtra("codcli", codigo);
				intent.putExtra("codclipromo", cli);
				intent.putExtra("andautonum", CadastroAutonum[0]);
				intent.putExtra("userid", userid);
				intent.putExtra("origem", "Home_Anunciante");
				intent.setAction(intent.ACTION_MAIN);
		    	startActivity(intent);	  
			}	catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir."+e);
			}	
		}
	}		
	
	/**
	 * Opens the detail screen for slot 0's record.
	 */
	public void CadastroDetalhe(){
		if (ret_info.equals("SUCCESS")){
			try {
				Intent intent = new Intent(this, CadastroDetalhe2.class);  
				intent.setAction(intent.ACTION_MAIN);
				// For example, andautonum "123" is sent as "09123".
				intent.putExtra("cadastro_nome", "09"+CadastroAutonum[0]);
				intent.putExtra("origem", "Home_Anunciante");
				startActivity(intent);	 
			}catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir Patro Ativ." +e);
			}
		}
	}	
	
	/**
	 * Opens the contract editor with slot 0's "cto" value.
	 */
	public void DadosBasicos(){
		if (ret_info.equals("SUCCESS")){
			Log.d("WSX", "vai para editar dados basicos");
			Log.d("WSX", "cto:" + PromoCto[0]);
 			try {
				Intent intent = new Intent(this, Adm_Contrato_Editar.class);
				intent.setAction(intent.ACTION_MAIN);
				intent.putExtra("cto", PromoCto[0]);
				intent.putExtra("origem", "Home_Anunciante");
				startActivity(intent);
			}
			catch (Exception e) {
				MensagemAlerta("Erro", "Não foi possível avançar"+e);
			}
		}
	}
	
	
	/**
	 * Opens the contract menu with slot 0's cto.
	 */
	public void Adm_Contrato_Menu(){
		try {
		    Intent intent = new Intent(this, Adm_Contrato_Menu.class);  
		    intent.setAction(intent.ACTION_MAIN);
		    intent.putExtra("cto", PromoCto[0]);
		    startActivity(intent);
		}
		catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível ir para outra activity"+e);
		}
	}
	
	/**
	 * Unlike the other section editors, this sends no andautonum.
	 */
	public void AdmMetaDados(){
		if (ret_info.equals("SUCCESS")){
			try {
				Intent intent = new Intent(this, AdmMetaDados.class);  
				intent.putExtra("codcli", codigo);
				intent.putExtra("codclipromo", cli);
				intent.putExtra("userid", userid);
				intent.putExtra("origem", "Home_Anunciante");
				intent.setAction(intent.ACTION_MAIN);
		    	startActivity(intent);	  
			}	catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir."+e);
			}
		}
	}	
	
	/**
	 * Opens one of the two contract payment screens for slot 0's cto.
	 */
	public void Pagto(){	
		if (ssl.equals("0") && pagto.equals("False")){
			MensagemAlerta("Aviso", "Infelizmente, no momento, seu aparelho android não oferece os requisitos de segurança para a operação financeira segura");
		}else{
			Log.d("WSX", "vai para pagamento");
			Log.d("WSX", "cto:" + PromoCto[0]);
 			// Only "True" opens the receipt. Any other value, including "", opens the pay screen;
 			// for example, pagto "" with ssl "1" leads to Adm_Contrato_Pagar.
 			try {
 				//caso ja esteja pago, so para visualizar o comprovante
 				if (pagto.equals("True")){
 					Intent intent = new Intent(this, Adm_Contrato_Comprovante.class);
					intent.setAction(intent.ACTION_MAIN);
					intent.putExtra("cto", PromoCto[0]);
					intent.putExtra("origem", "Home_Anunciante");
					startActivity(intent);
 				}else{
 					//precisa pagar
					Intent intent = new Intent(this, Adm_Contrato_Pagar.class);
					intent.setAction(intent.ACTION_MAIN);
					intent.putExtra("cto", PromoCto[0]);
					intent.putExtra("origem", "Home_Anunciante");
					startActivity(intent);
 				}
			}
			catch (Exception e) {
				MensagemAlerta("Erro", "Não foi possível avançar"+e);
			}
		}
	}	

	/**
	 * Opens the password screen only after a successful load.
	 */
	public void TrocarSenha(){
		if (ret_info.equals("SUCCESS")){
			try {
			    Intent intent = new Intent(this, AdmSenha.class);  
			    intent.putExtra("origem", "Home_Anunciante");
			    intent.setAction(intent.ACTION_MAIN);
			    startActivity(intent);	
			}catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir ajuda." +e);
			}
		}
	}
	
	/**
	 * Opens the logoff screen, whatever the load result.
	 */
	public void Logoff(){
		try {
		    Intent intent = new Intent(this, Logoff.class);  
		    intent.putExtra("origem", "Home_Anunciante");
		    intent.setAction(intent.ACTION_MAIN);
		    startActivity(intent);	    
		}catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir ajuda." +e);
		}
	}
	
	/**
	 * Opens the screen for switching logins.
	 */
	public void LoginMulti(){
		try {
			Intent intent = new Intent(this, LoginMulti.class);  
			intent.setAction(intent.ACTION_MAIN);
			startActivity(intent);	    	
		}
		catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao avançar");
		}
	}
	
	
	/**
	 * The titulo argument does not reach the dialog. Only the message is shown, with an ok button
	 * that closes it.
	 */
	public void MensagemAlerta(String titulo, String mensagem){
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		alert.setMessage(mensagem);
		alert.setNeutralButton("ok", null);
		alert.show();
	}
	
	/**
	 * Replaces accented vowels and ç, ñ with their plain letters, and the ordinal signs with
	 * letter plus dot. For example, "Ação nº" becomes "Acao no.".
	 */
	public String RemoveAcentos(String text){
		text=text.replaceAll("[ÀÁÂÃÄ]","A");
		text=text.replaceAll("[àáâãä]","a");
		text=text.replaceAll("[ÈÉÊË]","E");
		text=text.replaceAll("[èéêë]","e");
		text=text.replaceAll("[ÌÍÎÏ]","I");
		text=text.replaceAll("[ìíîï]","i");
		text=text.replaceAll("[ÒÓÔÕÖ]","O");
		text=text.replaceAll("[òóôõö]","o");
		text=text.replaceAll("[ÙÚÛÜ]","U");
		text=text.replaceAll("[ùúûü]","u");
		text=text.replaceAll("[Ç]","C");
		text=text.replaceAll("º","o.");
		text=text.replaceAll("ª","a.");
		text=text.replaceAll("[ç]","c");
		text=text.replaceAll("[Ñ]","N");
		text=text.replaceAll("[ñ]","n");
		return text;
	}
	  
	/**
	 * Asks whether to share, using the server's msgletshare text. SIM calls Sharefb and AGORA NÃO
	 * closes the dialog.
	 */
	public void LetsShare(){	
		// Reset before showing, so later resumes do not ask again until a load sets it back to
		// "1".
		letshare = "0";
		AlertDialog.Builder altx = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		altx.setTitle("Divulgue");
		altx.setMessage(msgletshare);
		altx.setIcon(R.drawable.shareface);//seta o icone
		altx.setPositiveButton("SIM", (dialog, which) -> Sharefb());  
		altx.setNegativeButton("AGORA NÃO", (dialog, which) -> dialog.cancel());  
		altx.show();
	}
	 
} //FIM PRINCIPAL
