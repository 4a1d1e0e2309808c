/*
 * Shows and edits a store's postal shipping settings. onCreate reads the server base address,
 * store id and user id from two local SQLite databases, then starts Json_Ler. Json_Ler fetches the
 * current settings on a background thread and, unless they failed, passes them to MontaPagina to
 * fill the form. The fields such as correios_ativo, pac and sedex hold the settings as
 * "True"/"False" strings and are shared by the parsers, the checkbox handlers and the dialogs. OK
 * copies the text boxes into those fields, Confirmar asks for confirmation, and SIM calls Gravar,
 * which sends the values as query parameters through Json_Gravar and closes the screen when the
 * server answers SUCCESS.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class EcomAdmEntregaCorreios extends Activity {

	Button button;
	ImageButton buttonVoltarPadrao ;
	private ProgressDialog pd;
	ProgressBar progressbar;

	CheckBox checkbox_correios_ativo, checkbox_correios_telentrega, checkbox_pac, checkbox_sedex ;
	protected TextView textoInstrucoes ;

	protected EditText edit_margem_correios, edit_contrato_correios, edit_senha_correios, edit_cep_despacho ;

	int contador_gravar = 0 ;

	/**
	 * Set to "SIM" by either JSON method when anything in the request or parse throws; the
	 * post-execute handlers test only for "SIM", so "NÃO" and "" both mean no error.
	 */
	String erroconexao = "NÃO" ;
	/**
	 * Holds the "r" value of the last parsed entry and is compared with "SUCCESS" and "FAILURE";
	 * ret_msg holds the matching "re" text, which is shown to the user when a save is refused.
	 */
	String ret_info = "" ;
	String ret_msg = "" ;

	// formato do ret_info é:
	// 'SUCCESS' é sucesso no processo de operação
	// OUTROS
	// FAILURE - Algum problema com a operação
	
	String msgerrodebug = "" ;


	/**
	 * Raw body of the most recent HTTP response, or "" when GetHttp failed.
	 */
	private String page ;
	/**
	 * Shared by Gravar and Json_Ler. Json_Gravar reads this field rather than its execute
	 * argument, so it must not be reassigned between Gravar and the save finishing.
	 */
	private String URL_WS ;


	Cursor cursor;
	String nomebanco = "MiveRio" ;
	String nomebancousuario = "Usuario" ;
	SQLiteDatabase bancodados=null;
	SQLiteDatabase bancodadosusuario = null ;

	/**
	 * Base URL read from the config table; the service paths are appended to it directly, so it
	 * has to end with a path separator.
	 */
	String conexdb = "" ;
	String editora = "" ;
	String codguia = "" ;

	String userid = "" ;
	String lojaid = "" ;

	/**
	 * Boolean settings use the strings "True" and "False". Every check is equals("True"), so any
	 * other value, including "" before loading, counts as off.
	 */
	String correios_ativo = "" ;
	String margem_correios = "" ;
	String contrato_correios = "" ;
	String senha_correios = "" ;
	String cep_despacho = "" ;
	String correios_telentrega = "" ;
	String pac = "" ;
	String sedex = "" ;



	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomadmentregacorreios);
		Log.d("WSX ACTITIVY", "********************* EcomAdmEntregaCorreios ***************");
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);

		pd = new ProgressDialog(EcomAdmEntregaCorreios.this, R.style.EcomStyledDialog);

		textoInstrucoes = (TextView) findViewById(R.id.textoInstrucoes);

		// If config has no row, moveToFirst fails, getString throws, and the catch leaves conexdb
		// as "".
		try{
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} catch (Exception erro) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		}
		finally {
			bancodados.close();
		}

		try{
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);

			// lojaid is taken only when exactly one admin row exists; with zero or several rows it
			// stays "".
			if (cursor.getCount() == 1){
				cursor.moveToFirst();
				lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
			}
		} catch (Exception erro) {
			Log.e("WS 1", erro.toString());
		}
		finally {
			bancodados.close();
		}

		edit_margem_correios = (EditText) findViewById(R.id.margem_correios);
		edit_contrato_correios = (EditText) findViewById(R.id.contrato_correios);
		edit_senha_correios = (EditText) findViewById(R.id.senha_correios);
		edit_cep_despacho = (EditText) findViewById(R.id.cep_despacho);

		checkbox_correios_ativo = (CheckBox) findViewById(R.id.checkbox_correios_ativo);
		checkbox_correios_telentrega = (CheckBox) findViewById(R.id.checkbox_correios_telentrega);
		checkbox_pac = (CheckBox) findViewById(R.id.checkbox_pac);
		checkbox_sedex = (CheckBox) findViewById(R.id.checkbox_sedex);

		// Reads free1 from login as userid, and editora and guia from config; each is taken only
		// on exactly one row. Errors are swallowed and leave the values at "".
		try{
			bancodadosusuario = openOrCreateDatabase (nomebancousuario, Context.MODE_PRIVATE, null);
			cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login",null);
			if (cursor.getCount() == 1){
				cursor.moveToFirst();
				userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
			}

			cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
				codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
			}
		}
		catch(Exception erro){
		}
		finally {
			bancodadosusuario.close() ;
		}

		// msgerrodebug starts as "" and is compared with "On" here, which picks the title.
		if(msgerrodebug.equals("On")){
			setTitle("EcomAdmLojaConfigGeral");
		} else {
			setTitle("Configuração Geral");
		}

		// botão voltar //
		buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Voltar();
			}
		});


		// chama página de WS para ler os dados //
		new Json_Ler().execute();


	}

	/**
	 * Voltar finishes the activity before the default back handling runs.
	 */
	public void onBackPressed() {

		Voltar () ;

		super.onBackPressed();
	}

	public void Voltar(){
		finish();
	}

	/**
	 * Keeps correios_ativo in step with the checkbox, so Confirmar and Gravar read the field
	 * instead of the view. It also tells the user whether shipping is now active or suspended.
	 */
	public void checkbox_clicked_correios_ativo(View view) {

		if (checkbox_correios_ativo.isChecked()) {
			correios_ativo = "True";
			MensagemAlerta("Aviso", "O envio pelos Correios está ativo");
		} else {
			correios_ativo = "False";
			MensagemAlerta("Aviso", "O envio pelos Correios está suspenso");
		}

	}

	/**
	 * Same pattern as the other checkbox handlers: the field becomes "True" or "False" from the
	 * current checked state.
	 */
	public void checkbox_clicked_correios_telentrega(View view) {

		if (checkbox_correios_telentrega.isChecked()) {
			correios_telentrega = "True";
		} else {
			correios_telentrega = "False";
		}
	}

	public void checkbox_clicked_pac(View view) {

		if (checkbox_pac.isChecked()) {
			pac = "True";
		} else {
			pac = "False";
		}
	}

	public void checkbox_clicked_sedex(View view) {

		if (checkbox_sedex.isChecked()) {
			sedex = "True";
		} else {
			sedex = "False";
		}
	}

	/**
	 * Runs on the UI thread after a load that did not fail. Checkboxes are only ever set to
	 * checked, never cleared, so an off setting keeps the layout's default state. The OK button is
	 * shown and wired only here, so saving is impossible until a load has completed.
	 */
	public void MontaPagina() {

		String texto = "Além de habilitar a entrega pelos Correios é necessário adicionar um ítem em ÁREAS ENTREGA CORREIOS." ;
		texto = texto + "\nSe você tem um contrato com o Correios, informe o número do contrato e senha para o sistema realizar o cálculo de valor e prazo para as entregas, baseado no seu contrato." ;
		texto = texto + "\nCaso você não tenha um contrato com o Correios, o cálculo será pelo preço de 'balcão', ou seja, o valor padrão dos Correios." ;
		texto = texto + "\nNão esqueça que para o cálculo dos Correios, para cada produto da loja, você precisará informar os dados da embalagem, como altura, largura, comprimento e peso do pacote." ;

		texto = texto + "\nSe você quiser suspender temporariamente a entrega pelos correios na loja, desabilite o entrega abaixo. Não é necessário remover o ítem da área de entrega dos Correios." ;

		texto = texto + "\nO Cep de despacho é o cep de onde você fará o despacho dos pedidos, e servirá para o cálculo dos Correios, deste cep até o cep do comprador." ;

		texto = texto + "\nAdicionar margem significa que o comprador será informado que a entrega se dará do dia previsto pelo correios mais a margem." ;

		textoInstrucoes.setText(texto);

		// exibir os dados //
		edit_margem_correios.setText(margem_correios);
		edit_contrato_correios.setText(contrato_correios);
		edit_senha_correios.setText(senha_correios);
		edit_cep_despacho.setText(cep_despacho);

		if(correios_ativo.equals("True")) {
			checkbox_correios_ativo.setChecked(true);
		}

		if(correios_telentrega.equals("True")) {
			checkbox_correios_telentrega.setChecked(true);
		}

		if(pac.equals("True")) {
			checkbox_pac.setChecked(true);
		}

		if(sedex.equals("True")) {
			checkbox_sedex.setChecked(true);
		}

		button = (Button) findViewById(R.id.buttonok);
		button.setVisibility(View.VISIBLE) ;
		addListenerOnButton() ;

	}
	/**
	 * The checkbox fields are already current from their click handlers, so only the four text
	 * boxes need copying before confirmation.
	 */
	public void addListenerOnButton() {

		button = (Button) findViewById(R.id.buttonok);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// acertar os dados que o usuário preencheu //
				margem_correios = edit_margem_correios.getText().toString();
				contrato_correios = edit_contrato_correios.getText().toString();
				senha_correios = edit_senha_correios.getText().toString();
				cep_despacho = edit_cep_despacho.getText().toString();

				// confirmar os dados digitados //
				Confirmar() ;
			}

		});

	}

	/**
	 * Hides the keyboard and lists every value for the user to check. For example, correios_ativo
	 * "True" and pac "" give "Envio Correios: SIM" and "PAC: NÃO", because anything other than
	 * "True" prints NÃO. SIM saves; NÃO returns to editing.
	 */
	public void Confirmar() {

		// tirar teclado da frente //
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(edit_margem_correios.getWindowToken(), 0);

		String texto = "O que você digitou está correto ?";

		texto = texto + "\n\n" ;

		if(correios_ativo.equals("True")) {
			texto = texto + "\nEnvio Correios: SIM" ;
		} else {
			texto = texto + "\nEnvio Correios: NÃO" ;
		}

		texto = texto + "\nMargem: " + margem_correios ;
		texto = texto + "\nContrato: " + contrato_correios ;
		texto = texto + "\nSenha: " + senha_correios ;
		texto = texto + "\nCep: " + cep_despacho ;

		if(correios_telentrega.equals("True")) {
			texto = texto + "\nTele: SIM" ;
		} else {
			texto = texto + "\nTele: NÃO" ;
		}

		if(pac.equals("True")) {
			texto = texto + "\nPAC: SIM";
		} else {
			texto = texto + "\nPAC: NÃO";
		}

		if(sedex.equals("True")) {
			texto = texto + "\nSEDEX: SIM";
		} else {
			texto = texto + "\nSEDEX: NÃO";
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmEntregaCorreios.this,R.style.EcomStyledDialog);
		builder.setTitle("Confirmar");
		builder.setMessage(texto);
		builder.setIcon(R.drawable.ecomalerta);

		builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				Gravar() ;

			}
		});
		builder.setNegativeButton("NÃO",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				Editar() ;

			}
		});
		builder.show();

	}

	/**
	 * Nothing is saved; focus returns to the margin field with the keyboard shown, and OK must be
	 * pressed again.
	 */
	public void Editar() {

		edit_margem_correios.requestFocus() ;
		InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		lManager.showSoftInput(edit_margem_correios, InputMethodManager.SHOW_IMPLICIT);

	}

	/**
	 * Runs on the background thread. It expects {"retorno":[{"r":..,"re":..}]} and keeps the r/re
	 * of the last array element. An empty array leaves ret_info "", which the caller treats as a
	 * refusal. An empty page makes JSONTokener throw, which sets erroconexao.
	 */
	private void File_Json_Gravar(String parURL_WS) {

		try {
			JSONObject recuperaJsonPrincipal ;

			GetHttp httpObject = new GetHttp(parURL_WS);
			page = httpObject.page;

			recuperaJsonPrincipal = (JSONObject) new JSONTokener( page ).nextValue();
			JSONArray recuperaArray = recuperaJsonPrincipal.getJSONArray("retorno");

			for (int count = 0; count < recuperaArray.length(); count++) {

				JSONObject jsonChildNode = (JSONObject) new JSONTokener(recuperaArray.getString(count)).nextValue();
				ret_info = jsonChildNode.getString("r");
				ret_msg = jsonChildNode.getString("re");
			}

			Log.d("WSX", " Sincronizado com sucesso");

		}
		catch ( Exception parError ) {
			Log.e ("WSX", " erro " + parError.toString() );
			erroconexao = "SIM" ;

		}
	}

	/**
	 * Status comes from the first array element. Only on "SUCCESS" are the eight setting keys read
	 * from every element, with the last one winning, so each element must carry all eight keys; a
	 * missing key throws and sets erroconexao. An empty array also throws at index 0.
	 */
	private void File_JSON_Ler(String parURL_WS) {

		try {
			JSONObject recuperaJsonPrincipal ;
			GetHttp httpObject = new GetHttp(parURL_WS);
			page = httpObject.page;

			recuperaJsonPrincipal = (JSONObject) new JSONTokener( page ).nextValue();
			JSONArray recuperaArray = recuperaJsonPrincipal.getJSONArray("retorno");
			JSONObject jsonChildNode = (JSONObject) new JSONTokener(recuperaArray.getString(0)).nextValue();
			ret_info = jsonChildNode.getString("r");
			ret_msg = jsonChildNode.getString("re");

			JSONObject jsonChildNode2; // definir para pegar os dados do Json

			if(ret_info.equals("SUCCESS") ) {
				for (int count = 0; count < recuperaArray.length(); count++) {

					jsonChildNode2 = (JSONObject) new JSONTokener(recuperaArray.getString(count)).nextValue();

					correios_ativo = jsonChildNode2.getString("correios_ativo");
					margem_correios = jsonChildNode2.getString("margem_correios");
					contrato_correios = jsonChildNode2.getString("contrato_correios");
					senha_correios = jsonChildNode2.getString("senha_correios");
					cep_despacho = jsonChildNode2.getString("cep_despacho");
					correios_telentrega = jsonChildNode2.getString("correios_telentrega");
					pac = jsonChildNode2.getString("pac");
					sedex = jsonChildNode2.getString("sedex");

				}
			}
		}
		catch ( Exception parError ) {
			Log.e ("WSX", parError.toString() );
			erroconexao = "SIM" ;
		}
	}


	// grava na base
	public void Gravar(){

		URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_loja_correios_gravar.php?" ;
		URL_WS = URL_WS + "&userid=" + userid ;
		URL_WS = URL_WS + "&lojaid=" + lojaid ;

		URL_WS = URL_WS + "&ativo=" + correios_ativo ;
		URL_WS = URL_WS + "&cep=" + cep_despacho ;
		URL_WS = URL_WS + "&tele=" + correios_telentrega ;

		URL_WS = URL_WS + "&pac=" + pac ;
		URL_WS = URL_WS + "&sedex=" + sedex ;

		try {
			String real_margem_correios = URLEncoder.encode(margem_correios, "utf-8");
			URL_WS = URL_WS + "&margem=" + real_margem_correios ;
		} catch (UnsupportedEncodingException parError) {
			parError.printStackTrace();
		}

		try {
			String real_contrato_correios = URLEncoder.encode(contrato_correios, "utf-8");
			URL_WS = URL_WS + "&cto=" + real_contrato_correios ;
		} catch (UnsupportedEncodingException parError) {
			parError.printStackTrace();
		}

		try {
			String real_senha_correios = URLEncoder.encode(senha_correios, "utf-8");
			URL_WS = URL_WS + "&ctopw=" + real_senha_correios ;
		} catch (UnsupportedEncodingException parError) {
			parError.printStackTrace();
		}

		// a senha do contrato não vai para o log //
		Log.d("WSX Json", URL_WS.replaceAll("&ctopw=[^&]*", "&ctopw=***"));
		// The URL passed here is ignored by doInBackground, which reads the URL_WS field instead.
		new Json_Gravar().execute(URL_WS);

	}


	/**
	 * Saves the settings. onPreExecute runs on the UI thread: it shows the dialog and clears
	 * erroconexao and ret_info so results from the load cannot count as this save's result.
	 * onPostExecute shows a generic error on failure, closes the screen on SUCCESS, and otherwise
	 * shows the server's message.
	 */
	public class Json_Gravar extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			contador_gravar = contador_gravar + 1 ;

			pd.setMessage("Aguarde, atualizando configuração da loja.");
			pd.show();

			erroconexao = "" ;
			ret_info = "" ;
		}

		@Override
		protected Void doInBackground(String... urls) {

			File_Json_Gravar(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			pd.dismiss();

			if (erroconexao.equals("SIM")) {
				MensagemAlerta("Erro", "Houve um erro inesperado.");
			}

			else {

				if (ret_info.equals("SUCCESS")) {
					Toast.makeText(EcomAdmEntregaCorreios.this, "Configuração Atualizada", Toast.LENGTH_SHORT).show();
					Voltar();

				} else {
					MensagemAlertaGrave("Erro", ret_msg);
				}
			}

		}
	}

	/**
	 * Loads the settings. The URL is built inside doInBackground from values filled in onCreate.
	 * erroconexao is not reset here and starts as "NÃO". FAILURE shows a dialog that closes the
	 * screen. Any other status, including an empty one, still builds the page.
	 */
	public class Json_Ler extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			progressbar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... urls) {

			URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_loja_correios_ler.php" ;
			URL_WS = URL_WS + "?userid=" + userid ;
			URL_WS = URL_WS + "&lojaid=" + lojaid ;

			Log.d("WSX", URL_WS);

			File_JSON_Ler(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			if (progressbar.isShown()){
				progressbar.setVisibility(View.GONE);
			}

			if (erroconexao.equals("SIM")) {
				MensagemAlerta("Erro", "Houve um erro inesperado.");
			} else {
				if (ret_info.equals("FAILURE")){
					MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
				} else {
					MontaPagina();
				}
			}
		}
	}

	/**
	 * The constructor performs the whole blocking GET, so it may only run off the UI thread, which
	 * is why it is called from doInBackground. Every exception is logged and swallowed, leaving
	 * page as "", so the caller's JSON parse is what reports the failure.
	 */
	class GetHttp {
		public String page = "";

		public GetHttp(String URL) throws Exception {
			BufferedReader in = null;
			try {
				HttpClient client = new DefaultHttpClient();

				client.getParams().setParameter("http.useragent", "android");

				HttpGet request = new HttpGet();
				request.setHeader("Content-Type",
						"text/plain; charset=utf-8");
				request.setURI(new URI(URL));

				HttpResponse response = client.execute(request);
				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				// Each line is stored with the system line separator appended, so the body always
				// ends with one; the JSON parser ignores that whitespace.
				StringBuffer sb = new StringBuffer("");
				String l = "";
				String nl = System.getProperty("line.separator");

				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((l = in.readLine()) != null) {
					sb.append(l + nl);
					// Only line lengths are logged, not the response content.
					Log.d("GetHttp", "Linha lida: " + l.length() + " caracteres");
				}

				in.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");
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

	// correção de acento e espaço //
	public String RemoveAcentos(String str) {
		str = str.replaceAll("[ÀÁÂÃÄ]", "A");
		str = str.replaceAll("[àáâãä]", "a");
		str = str.replaceAll("[ÈÉÊË]", "E");
		str = str.replaceAll("[èéêë]", "e");

		str = str.replaceAll("[ÌÍÎÏ]", "I");
		str = str.replaceAll("[ìíîï]", "i");

		str = str.replaceAll("[ÒÓÔÕÖ]", "O");
		str = str.replaceAll("[òóôõö]", "o");

		str = str.replaceAll("[ÙÚÛÜ]", "U");
		str = str.replaceAll("[ùúûü]", "u");
		str = str.replaceAll("[Ç]", "C");
		str = str.replaceAll("[ç]", "c");
		str = str.replaceAll("[Ñ]", "N");
		str = str.replaceAll("[ñ]", "n");
		str = str.replaceAll(" ", "%20");


		return str;
	}

	/**
	 * Shows a dialog whose ok button only closes it; the activity stays open.
	 */
	public void MensagemAlerta(String titulo, String mensagem) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmEntregaCorreios.this,R.style.EcomStyledDialog);
		builder.setMessage(mensagem );
		builder.setTitle("Aviso");
		builder.setIcon(R.drawable.ecomalerta);
		builder.setNeutralButton("ok", null);
		builder.show();

	}

	/**
	 * Same as MensagemAlerta but with the severe-alert icon; used for a message returned by the
	 * server.
	 */
	public void MensagemAlertaGrave(String titulo, String mensagem) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmEntregaCorreios.this,R.style.EcomStyledDialog);
		builder.setMessage(mensagem );
		builder.setTitle("Aviso");
		builder.setIcon(R.drawable.ecomalertagrave);
		builder.setNeutralButton("ok", null);
		builder.show();

	}

	/**
	 * The ok button finishes the activity. It is used when loading returned FAILURE, so the form
	 * cannot be edited without data.
	 */
	public void MensagemAlertaVoltar(String mensagem) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmEntregaCorreios.this,R.style.EcomStyledDialog);
		builder.setMessage( mensagem );

		builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				finish();

			}
		});
		builder.show();

	}

}
