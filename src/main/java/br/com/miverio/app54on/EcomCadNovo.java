/*
 * Registration screen for a new shopper account. onCreate reads the service base address and a
 * class value from the local SQLite database, wires the form, and MontaPagina shows the terms text
 * and attaches the buttons. When the email field loses focus, TaskJsonVerificaEmail asks a web
 * service whether that email is free. The main button, once the terms box is ticked, builds a
 * registration URL and runs TaskJson. Both tasks share state only through fields: URL_WS is set
 * just before execute, the background JSONFile* methods fill ret_info, ret_erro, ret_erro_cod and
 * erroconexao, and onPostExecute reads them on the UI thread.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomCadNovo extends Activity {
	/**
	 * Single slot shared by both tasks. doInBackground reads this field at run time rather than a
	 * copy, so it must be assigned immediately before each execute call.
	 */
	private String URL_WS;
	/**
	 * Created in TaskJson.onPreExecute and dismissed at the start of its onPostExecute.
	 */
	private ProgressDialog pd;
	/**
	 * Raw body of the last GetHttp response, written from background threads by JSONFile and
	 * JSONFileEmail.
	 */
	private String page;
    ProgressBar progressbar;

	/**
	 * Name of the local SQLite database; each access opens it with openOrCreateDatabase and closes
	 * it afterwards.
	 */
	String nomebanco = "MiveRio";
	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodados = null;
	SQLiteDatabase bancodadosusuario = null;

	
	Cursor cursor;	
	
	ImageButton buttonVoltarPadrao;
	Button button;
	
    String activity_origem = "CadEnd2New";
	
	String acaoseguinte = "Inicio";
	
	/**
	 * Read from a string resource; the value "On" switches the title and pre-fills the form with
	 * sample data.
	 */
	String msgerrodebug;
	
	/**
	 * Taken from the "ec" key of the responses; both tasks treat "1" as "email already
	 * registered".
	 */
	String ret_erro_cod;
	
	String msgaviso;
	/**
	 * Upper-cased status from the response; only "SUCCESS" counts as success. Both tasks reset it
	 * to "" in onPreExecute.
	 */
	String ret_info = "";
	String ret_erro;
	String msgadm;
	String texto = "";
		
	String email = "";
	protected EditText edit_email;
	protected EditText edit_nome;
	protected EditText edit_ddd;
	protected EditText edit_fone;
	protected EditText edit_senha;
	protected EditText edit_senha2;
	protected EditText edit_temp;//: Auxiliar para mudar entre os campos
	protected TextView textoaviso;//: Define um bloco de texto para ser mostrado no layout
	protected TextView Temp1;
	
	// Dados digitados pelo usuario
	String nomedigitado = "";
	String emaildigitado = "";
	String senhadigitado = "";
	String senha2digitado = "";
	String ddddigitado = "";
	String fonedigitado = "";
	
	/**
	 * Defaults to 0 when the intent carries no "lojaid" extra; forwarded to EcomMarketFeed outside
	 * the Delivery case.
	 */
	int lojaid;
	/**
	 * "" means the last request parsed fine; the JSONFile* catch blocks set "SIM".
	 */
	String erroconexao = "";

	String nome = "";

	String ecomuserid = "";
	String ecomuserendid = "";
	String sosuserid = "";
	String origem = "";
	/**
	 * Base address read from the config table; service paths are appended with no separator, e.g.
	 * conexdb + "services/ecom/...".
	 */
	String conexdb = "";
	/**
	 * Read from the temporaria table; EcomProdutos compares it with "Delivery" to choose the feed
	 * start page.
	 */
	String classe = "";
	String newURLsite = "";
	String titlenewURLsite = "";

	/**
	 * The cad_* values are filled by JSONFile from the registration response; Sair forwards most
	 * of them to the address confirmation screen.
	 */
	String cad_pais = "";
	String cad_uf = "";
	String cad_cidade = "";
	String cad_bairro = "";
	String cad_cep = "";
	String cad_logradouro = "";
	String cad_numero = "";
	String cad_complemento = "";
	String cad_lat = "";
	String cad_lng = "";
		
/*-------------------------------------------------------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomcadnovo);
		Log.d("WSX", "********************* ECOMCADNOVO");		
					
		//Instanciar variaveis*************************************************************************
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		Intent intent = getIntent();
		lojaid = intent.getIntExtra("lojaid", 0);

		//Pré Definições
		email = getIntent().getStringExtra("email");
		// Sent as a query parameter to both services and forwarded as "userid"; if the extra is
		// absent it is null, and string concatenation writes the text "null" into the URL.
		sosuserid = getIntent().getStringExtra("sosuserid");
		origem = getIntent().getStringExtra("origem");
		Log.d("WSX", "Origem: "+origem+ " (extra)");
		Log.d("WSX", "reche_frete:  desnecessária");
		
		//Buscar dados no banco de dados************************************************************************
    	try{
	 		// Reads the first config row. A failure is only logged, leaving conexdb as "" so later
	 		// URLs have no host; finally closes the database either way.
	 		bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config", null);	
			cursor.moveToFirst();
    		conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
	    	}catch (Exception e){
    		Log.d("WSX", "Erro ao buscar CONEXDB");    			
    		}finally{
    			bancodados.close();
    		}
    	//Buscar a classe

		bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
		cursor = bancodados.rawQuery("select classe from temporaria", null);
		cursor.moveToFirst();
		classe = cursor.getString(cursor.getColumnIndexOrThrow("classe"));		
		bancodados.close();


		
		//-------------------------------------------------------------------------------------------------------		
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);

		//--------------------------------------------------------------------------------------------------------
		// Avançar para o próximo campo ao preencher o primeiro
        final EditText fieldnumber = (EditText) this.findViewById(R.id.ddd);
        // The DDD field gets filterTextWatcher, which moves focus to the phone field after two
        // characters.
        fieldnumber.addTextChangedListener(filterTextWatcher);
	
        //Preencher o campo quando for debug
        edit_email = (EditText)findViewById(R.id.email);
		// With debug on, every field gets sample values so the form can be submitted without
		// typing.
		if (msgerrodebug.equals("On"))  {edit_email.setText("usuario.teste@example.com");}
		
        edit_nome = (EditText)findViewById(R.id.nome);
		if (msgerrodebug.equals("On"))  {edit_nome.setText("Usuario Teste");}
		
		edit_ddd = (EditText)findViewById(R.id.ddd);
		if (msgerrodebug.equals("On"))  {edit_ddd.setText("51");}
				
		edit_fone = (EditText)findViewById(R.id.fone);
		if (msgerrodebug.equals("On"))  {edit_fone.setText("900000000");}
		
		edit_senha = (EditText)findViewById(R.id.senha);
		if (msgerrodebug.equals("On"))  {edit_senha.setText("12345678");}
		
		edit_senha2 = (EditText)findViewById(R.id.senha2);
		if (msgerrodebug.equals("On"))  {edit_senha2.setText("12345678");}
		
	//Verifica se o Email é existente --------------------------------------------------------------------------------------------------------	
		//Verifica o email inserido somente ao perder o foco (Terminar de digitar ou ao trocar de campo)
	   edit_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        // The check runs only when focus leaves the field, and only for a non-empty value, so
	        // typing does not fire one request per keystroke.
	        public void onFocusChange(View v, boolean hasFocus) {
	            if(!hasFocus) {
	            	emaildigitado = edit_email.getText().toString();
	            	if (!emaildigitado.equals("")) {
	           			// The email is percent-encoded before RemoveAcentos runs, so only the
	           			// unencoded parts of the URL can still contain accents or spaces.
	           			URL_WS = conexdb+"services/ecom/ret_ecomuser_newcad_email.php?sosuserid="+sosuserid+"&email="+ Uri.encode(emaildigitado);
           				URL_WS = RemoveAcentos(URL_WS);
           				Log.d("WSX", "verificando o email "+URL_WS);
           				Log.d("WSX", "verificando o email "+emaildigitado+" em segundo plano");
           				// The request runs in the background; its outcome is handled in
           				// TaskJsonVerificaEmail.onPostExecute.
           				new TaskJsonVerificaEmail().execute(); 
	            	}
	            }
	        }
	   });	
		
    		//BANNER-------------------------------------------------------------------------------------------------------------------------------------------------------
    	 	//Botão voltar
    	 	buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
    	 	buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
    		    	@Override
    		    public void onClick(View v) {
    		    	Voltar();
    		    	}
    	 	});    		
    	 	//Final Botão voltar
    	 	//Final Banner-------------------------------------------------------------------------------------------------------------------------------------------------
	
   		//Monta a página	***************************************************************************************************
		MontaPagina();
	}	
	//Se o usuário apertar a opção voltar do celular
	@Override
	public void onBackPressed() {
		// The back key goes through Voltar, which only finishes this screen.
		Voltar();
		}	
	
	// Ao digitar 2 caracteres no DDD, o foco passa para o campo do telefone
	private TextWatcher filterTextWatcher = new TextWatcher() {
		
		@Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {	      
			Log.d("WSX", "Tamanho é: "+s.toString().length());
			// Fires on every change, deletions included: typing "519" and then deleting back to
			// "51" moves focus to the phone field again.
			if (s.toString().length()==2) {
				Log.d("WSX", "mudar de campo");
           		// Looks the phone field up again instead of using edit_fone; both refer to the
           		// same view id.
           		edit_temp = (EditText)findViewById  (R.id.fone);
               	edit_temp.requestFocus();				
			}
	    }	      
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}	      
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	
	// Fecha a tela atual	
	public void Voltar() {
		Log.d("WSX", "Finish");
		finish();
	    }
	
	//Monta a página - BUSCAR TEXTOS DE EXIBIÇÃO 
	public void MontaPagina() {
		//Titulo------------------------------------------------------------------------------------------------------------------
		if (msgerrodebug.equals("On")) {
			setTitle("EcomCadNovo");
		}
		else {
			setTitle("Cadastre-se");
		}

		textoaviso = (TextView)findViewById(R.id.textoaviso);
    	texto = "<b>RESUMO DOS TERMOS DE USO:</b>";
    	texto = texto +"Você está fazendo um cadastro para poder fazer compras em qualquer loja deste aplicativo.";
		texto = texto + "<BR>- A veracidade dos dados informados são de sua total responsabilidade.";		
		texto = texto + "<BR>- O Aplicativo Guia SOS não participa em nenhuma parte das negociações realizados entre comprador e lojas.";		
		texto = texto + "<BR>- A responsabilidade pelos produtos ofertados, preços, qualidade, prazos, garantia, devoluções de produtos ou valores e entrega são de total responsabilidade das lojas.";		
		texto = texto + "<BR>- Em caso de dúvida, utilize o telefone de cadastro do lojista para tirar qualquer dúvida ou realizar qualquer solicitação ou reclamação.";		
		texto = texto + "<BR>- LEIA O CONTRATO.";	
		// Html.fromHtml renders the <b> and <BR> tags built into texto above.
		textoaviso.setText(Html.fromHtml(texto));		
		addListenerOnButton();		
	}

	
	public void Cadastro_nok() {
		try{
			Intent intent = new Intent(this, Aviso.class);
			intent.setAction(android.content.Intent.ACTION_MAIN);
			intent.putExtra ("msg",URL_WS);
			intent.putExtra ("acaoseguinte","Home");
			startActivity(intent);	
		}catch(Exception e){
			MensagemAlerta("Erro", "Erro ao abrir."+e);	          			  
		}		
	}
	
	/**
	 * Opens the address confirmation screen with the address returned by the registration service;
	 * any exception is swallowed without a message.
	 */
	public void Sair() {
		try{

			Log.d("WSX", "Finish");
			// finish() only marks this activity to close, so the startActivity call below still
			// runs from this context.
			finish();

			Intent intent = new Intent(this, EcomCadEndConfFinal.class);
			intent.setAction(android.content.Intent.ACTION_MAIN);
			intent.putExtra ("userid",sosuserid);
			intent.putExtra ("Pais", cad_pais);
			intent.putExtra ("Cidade",cad_cidade);
			intent.putExtra ("Cep", cad_cep);
			intent.putExtra ("Bairro", cad_bairro);
			intent.putExtra ("Uf", cad_uf);
			intent.putExtra ("Logradouro", cad_logradouro);
			intent.putExtra ("cad_numero",cad_numero);
			intent.putExtra ("cad_complemento",cad_complemento);
			// The complement flag, reference and captacao extras are always sent empty.
			intent.putExtra ("cad_sem_complemento","");
			intent.putExtra ("cad_referencia","");
			intent.putExtra ("ecomuserendid",ecomuserendid);
			intent.putExtra ("origem","EcomCadNovo");
			intent.putExtra ("captacao","");
			startActivity(intent);
		}catch(Exception e){
		}
	}
	public void EcomProdutos() {
		Log.d("WSX", "Finish");
		finish();// Finaliza a tela atual	

		// Delivery opens the store list ("LOJAS") without lojaid; any other class opens the
		// product page ("PROD_DSTKS") for lojaid.
		if (classe.equals("Delivery")) {
				try{
					Intent intent = new Intent(this, EcomMarketFeed.class);
					intent.setAction(android.content.Intent.ACTION_MAIN);
					intent.putExtra ("classe","Delivery");
					intent.putExtra ("start","LOJAS");
					intent.putExtra ("filtro","");
					startActivity(intent);

				}catch(Exception e){
					MensagemAlerta("Erro", "Erro ao abrir."+e);
				}
			}
		else {
			try{
				Intent intent = new Intent(this, EcomMarketFeed.class);
				intent.setAction(android.content.Intent.ACTION_MAIN);
				intent.putExtra ("lojaid",lojaid);
				intent.putExtra ("classe",classe);
				intent.putExtra ("start","PROD_DSTKS");
				intent.putExtra ("filtro","");
				startActivity(intent);
			}catch(Exception e){
				MensagemAlerta("Erro", "Erro ao abrir."+e);
			}
		}	
	}
	
	
	//JSON  Cadastro***************************************************************************************************************************************************
	private void JSONFile(String URIWebServices) {
	    try {
	        //Obtendo Dados JSON via GetHttp e tratando Excessões
	        page = new GetHttp(URIWebServices).page;
	 
	        //Tratanto string Json
	        JSONArray dados = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
	        for(int i=0;i < dados.length();i++){
	        	//RETORNOS
	            JSONObject json_data = (JSONObject) new JSONTokener(dados.getString(i)).nextValue();
	            // getString throws when a key is missing, so a reply lacking any of these keys is
	            // treated as a connection error even if the server answered.
	            ret_info = json_data.getString("ret_info");	        	
	            // Upper-casing lets "success" in any letter case match the "SUCCESS" check.
	            ret_info = ret_info.toUpperCase();
	        	ret_erro = json_data.getString("ret_erro");
	        	ecomuserid = json_data.getString("ecomuserid"); 
	        	ecomuserendid = json_data.getString("ecomuserendid");
	        	ret_erro_cod = json_data.getString("ec");
	        	cad_pais = json_data.getString("cad_pais");
	        	cad_uf = json_data.getString("cad_uf");
	        	cad_cidade = json_data.getString("cad_cidade");
	        	cad_bairro = json_data.getString("cad_bairro");
	        	cad_cep = json_data.getString("cad_cep");
	        	cad_logradouro = json_data.getString("cad_logradouro");
	        	cad_numero = json_data.getString("cad_numero");
	        	cad_complemento = json_data.getString("cad_complemento");
	        	cad_lat = json_data.getString("cad_lat");
	        	cad_lng = json_data.getString("cad_lng");
            }
	        	        
	        Log.d("WSX", "Sincronizado com sucesso");	    	
	        return;
	    	} 
	    	catch (Exception e) { 
	        Log.e("WS", e.toString()); 
			erroconexao="SIM";
			return;
	    	}
	}
	
	//JSON  Verifica Email ***************************************************************************************************************************************************	
	private void JSONFileEmail(String URIWebServices) {
	    try {
	        //Obtendo Dados JSON via GetHttp e tratando Excessões
	        page = new GetHttp(URIWebServices).page;
	 
	        //Tratanto string Json
	        JSONArray dados = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
	        // If "retorno" is empty, ret_info stays "" from onPreExecute, so the result is treated
	        // as neither success nor error.
	        for(int i=0;i < dados.length();i++){
	        	//RETORNOS
	            JSONObject json_data = (JSONObject) new JSONTokener(dados.getString(i)).nextValue();
	            ret_info = json_data.getString("ret_info");	        	
	            ret_info = ret_info.toUpperCase();
	        	ret_erro = json_data.getString("ret_erro");
	        	ret_erro_cod = json_data.getString("ec");  
            }
	        	        
	        Log.d("WS", "Sincronizado com sucesso");	    	
	    	} 
	    	catch (Exception e) { 
	        Log.e("WS", e.toString()); 
			erroconexao="SIM";
	    	}
	}

	//Sair ou cadastrar ***************************************************************************************************************************************************
	public void addListenerOnButton() {
		// Both buttons are assigned to this one field in turn; replacing the reference does not
		// detach a listener already set.
		button = (Button) findViewById(R.id.button);
		
		button.setOnClickListener(new View.OnClickListener() {	
		    @Override
		    public void onClick(View v) {

		    	CheckBox checkconcordo = (CheckBox) findViewById(R.id.checkBox);

		    	// Nothing is sent until the terms checkbox is ticked.
		    	if (!checkconcordo.isChecked()) {
		    		MensagemAlerta("Aviso","Você precisa concordar com os termos para continuar.");
		    	}
		    	else {  
		    	
		    	//Abertura do banco de Dados
		    	bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
		    	
		    	//RECEBIMENTO DOS DADOS DIGITADOS************************************************************************************************************************
				nomedigitado = edit_nome.getText().toString();
				emaildigitado = edit_email.getText().toString();
				senhadigitado = edit_senha.getText().toString();
				senha2digitado = edit_senha2.getText().toString();
		    	ddddigitado = edit_ddd.getText().toString();
		    	fonedigitado = edit_fone.getText().toString();
		    			
		    	// Reset before the request; TaskJson.onPreExecute resets it again.
		    	erroconexao="";
		    		    	
		    	// Chamar a rotina de cadastro do usuario************************************************************************************************************

    				URL_WS = conexdb+"services/ecom/ret_ecomuser_newcad.php?sosuserid="+sosuserid+"&nome="+Uri.encode(nomedigitado)+"&senha="+Uri.encode(senhadigitado);
    				URL_WS = URL_WS+"&senha2="+Uri.encode(senha2digitado)+"&ddd="+Uri.encode(ddddigitado)+"&fone="+Uri.encode(fonedigitado)+"&email="+Uri.encode(emaildigitado);

    				// After encoding, this mainly affects conexdb and sosuserid, the only raw
    				// parts of the URL.
    				URL_WS = RemoveAcentos(URL_WS)	;		    				
					new TaskJson().execute();  							
		    	}
		    	}
			});	
	
		button = (Button) findViewById(R.id.buttonCto);

		button.setOnClickListener(new View.OnClickListener() {	
		    @Override
		    public void onClick(View v) {
		    	
		    	// The contract page lives under the same base address as the services.
		    	newURLsite = conexdb+"miverio/sisapp/contrato-comprador.asp";
		    	titlenewURLsite = "Contrato";
		    	Webpage();
		    	}
			});		
	}	
	
	
	//Função para remover o acento do URL (os campos digitados já vão codificados com Uri.encode) ***************************************************************************************************
	public String RemoveAcentos(String str) {

		// Each replaceAll takes a regex character class, mapping accented Latin letters to their
		// base letter and spaces to %20; e.g. "São João" becomes "Sao%20Joao". Spaces must go
		// because java.net.URI rejects them in GetHttp.
		return str.replaceAll("[ÀÁÂÃÄ]", "A")
        .replaceAll("[àáâãä]", "a")
        .replaceAll("[ÈÉÊË]", "E")
        .replaceAll("[èéêë]", "e")
        .replaceAll("[ÌÍÎÏ]", "I")
        .replaceAll("[ìíîï]", "i")
        .replaceAll("[ÒÓÔÕÖ]", "O")
        .replaceAll("[òóôõö]", "o")
        .replaceAll("[ÙÚÛÜ]", "U")
        .replaceAll("[ùúûü]", "u")
        .replaceAll("[Ç]", "C")
        .replaceAll("[ç]", "c")
        .replaceAll("[Ñ]", "N")
        .replaceAll("[ñ]", "n")
        .replaceAll(" ", "%20");
	}					
	

	//MENSAGEM DE ALERTA AO USUARIO **********************************************************************************************************************************************************
	public void MensagemAlerta(String title, String msg) {
		// Tapping the neutral "ok" button only dismisses the dialog.
		AlertDialog.Builder menssagem = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		menssagem.setMessage(msg);
		menssagem.setNeutralButton("ok",null);
		menssagem.show();
		}		
	
	//MENSAGEM DE ALERTA AO USUARIO PARA LOGIN **************************************************************************************************************************************************
	public void MensagemAlertaLogin(String title, String msg) {
		// Not cancelable, so the only way out is OK, which finishes this screen and returns to the
		// previous one; both tasks use it when the email is already registered.
		AlertDialog.Builder menssagem = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		menssagem.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Log.d("WSX", "Finish");
				finish();
			}
		});
		menssagem.show();
	}
		
	public void Webpage() {
		try{
			Intent intent = new Intent(this, Webview.class);
			intent.setAction(android.content.Intent.ACTION_MAIN);
			intent.putExtra ("url",newURLsite);
			intent.putExtra ("titleurl",titlenewURLsite);
			startActivity(intent);
		}catch(Exception e){
			MensagemAlerta("Erro", "Não foi possível avançar"+e);	          			  
		}		
	}		

	//Classe GetHTTP **********************************************************************************************************************************************
	class GetHttp {
	    public String page = "";
	 
	    //Classe responsavel por obter uma pagina HTML
	    public GetHttp(String URIPage) throws Exception {
	    //Referência para pegar todo o pacote HTML
	    BufferedReader in = null;
	    try {
	        HttpClient client = new DefaultHttpClient();
	        client.getParams().setParameter("http.useragent", "android");
	        HttpGet request = new HttpGet();
	        request.setHeader("Content-Type", "text/plain; charset=utf-8");

	        // A URL containing illegal characters makes new URI throw; the catch below leaves page
	        // empty.
	        request.setURI(new URI(URIPage));
	        HttpResponse response = client.execute(request);
	        in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	 
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        String NL = System.getProperty("line.separator");
	 
	        Log.d("GetHttp","Iniciando leitura de buffer.");
	        // Each line is re-joined with the system line separator, so the body keeps its line
	        // structure.
	        while ((line = in.readLine()) != null) {
	            sb.append(line + NL);
	            // Logs the whole accumulated buffer after each line, so long responses produce
	            // repeated, growing log entries.
	            Log.d("GetHttp",sb.toString());
	        }
	        in.close();
	        Log.d("GetHttp","Leitura de buffer finalizada");
	        page = sb.toString();
	    } catch (Exception e) {
	        Log.e("GetHttp", e.toString());
	    } finally {
	        try {
	            // in is null when the failure happened before the response stream opened.
	            if (in != null)
	                in.close();
	        } catch (IOException e) {
	                Log.e("GetHttp", e.toString());
	        }
	    }
	    }
	}

    /**
     * Email check with no progress dialog. A message appears only when the reply is SUCCESS and
     * carries a non-empty ret_erro, or when the request failed.
     */
    private class TaskJsonVerificaEmail extends AsyncTask<Void, Void, Void> {   
		@Override
	    protected void onPreExecute() {
	    super.onPreExecute();
		erroconexao="";
		// Clearing ret_info stops a SUCCESS left over from an earlier request from being read as
		// this request's result.
		ret_info = "";// limpa a variavel...... necessário para não verificar uma ja existente....
		Log.d("WSX", "TaskJsonVerificaEmail "+URL_WS);    
		}   
		@Override
		protected Void doInBackground(Void... params) {
			//Verificar se o email já está cadastrado........
			JSONFileEmail(URL_WS);
		    return null;
			}	
		@Override
		protected void onPostExecute(Void result) {
			Log.d("WSX", "retorno do email : "+ret_erro);
			if (erroconexao.equals("")) {//SE não houve erro de conexão..........................
				if (ret_info.equals("SUCCESS")) {//SE O RETORNO FOI DADOS CORRETO..................
					if (!ret_erro.equals("")) {
						// Code "1" means the email is already registered: the login dialog closes
						// this screen. Any other error is shown and the user stays on the form.
						if (ret_erro_cod.equals("1")) {// Se o email ja tiver cadastrado, fecha a tela
							MensagemAlertaLogin("Aviso",ret_erro);
							}
						else {
							MensagemAlerta("Oops!",ret_erro);
						}
					}			
				}
			} else MensagemAlerta("Oops!","Não foi possível conectar o banco de dados. Tente novamente ou consulte o suporte.");
		}		
	}	
	
//BIBLIOTECA TASKJSON**********************************************************************************************************************************************************
    private class TaskJson extends AsyncTask<Void, Void, Void> {   
		@Override
	    protected void onPreExecute() {
	    super.onPreExecute();
	    ret_info = "";// limpa a variavel...... necessário para não verificar uma ja existente....
		erroconexao="";
		// The dialog blocks the screen during the request and is dismissed first thing in
		// onPostExecute.
		pd = new ProgressDialog(EcomCadNovo.this,R.style.EcomStyledDialog);
		pd.setMessage("Aguarde, registrando seu cadastro");
		pd.show();
		Log.d("WSX", "TaskJson");    
		}   
		@Override
		protected Void doInBackground(Void... params) {
			//Cadastrar o usuario.........
			JSONFile(URL_WS);
		    return null;
		}	
		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			if (erroconexao.equals("")) {//SE não houve erro de conexão..........................
				if (ret_info.equals("SUCCESS")) {//SE O RETORNO FOI DADOS CORRETO..................
					try{	          
						bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
						// These UPDATEs have no WHERE clause, so they set ecomuserid on every row
						// of pedido_usuario and ecomuser.
						bancodados.execSQL("UPDATE pedido_usuario set ecomuserid=?", new Object[]{ecomuserid});
            			bancodados.execSQL("UPDATE ecomuser set ecomuserid=?", new Object[]{ecomuserid});
					}
		    		catch (Exception e){ 
		    			msgaviso = "Houve um erro ao gravar o banco de dados.";
		    			MensagemAlerta("Oops!", msgaviso);		    			
		    			}
		    		finally{
		    			bancodados.close();
		    			// Sair runs from finally, so navigation happens even after a database
		    			// error, right after the error alert is shown.
		    			Sair();
		    			}      				
					}
				else if ("1".equals(ret_erro_cod)) {// Se o email ja tiver cadastrado, fecha a tela
					MensagemAlertaLogin("Aviso","Este email já está cadastrado.\nVocê será redirecionado agora para a página de login.");
					}
				else {
					// Any other failure shows the server's ret_erro text and keeps the form open
					// so the user can correct it.
					MensagemAlerta("Oops!","Houve um erro ao gerar o seu cadastro: "+ret_erro);
					}
				}
			else {//SE houve ERRO de conexão..........................
			// Reached when GetHttp or the JSON parsing failed in the background.
			msgaviso = "Houve um erro ao acessar o banco de dados.";
			MensagemAlerta("Oops!", msgaviso);
			}
		}		
	}	



}
