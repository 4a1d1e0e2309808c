/*
 * Loads and saves one store checkout setting through a web service: whether taxes are shown in the
 * cart. onCreate reads the service base URL and store id from the "MiveRio" SQLite database and
 * the user id from the "Usuario" database, then starts Json_Ler. Json_Ler calls the read service
 * off the UI thread and then either fills the checkbox and shows the OK button, or shows an alert
 * that closes the screen. Toggling the checkbox updates mostrarimpostocarrinho, and OK asks for
 * confirmation before Gravar runs Json_Gravar. The fields URL_WS, page, ret_info, ret_msg and
 * erroconexao carry each request's result from doInBackground to onPostExecute.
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
import android.widget.CheckBox;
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
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmLojaConfigCheckout extends Activity {

	/**
	 * Shown only while Json_Gravar is saving; the read task uses progressbar instead.
	 */
	private ProgressDialog pd;
	ProgressBar progressbar;
	Button button;
	ImageButton buttonVoltarPadrao;
	CheckBox checkboxmostrarimpostocarrinho;
	Cursor cursor;
	protected TextView textoInstrucoes;

	/**
	 * Incremented once per save in Json_Gravar.onPreExecute.
	 */
	int contador_gravar = 0;
	/**
	 * Set to "SIM" by File_Json_Gravar on any failure; Json_Gravar clears it before each save, so
	 * a past error does not block a later save.
	 */
	String erroconexao = "NÃO";
	/**
	 * Service paths are appended to this with no separator, so a missing or empty row leaves the
	 * request URLs relative and the request fails.
	 */
	String conexdb = "";
	private String page, URL_WS;
	/**
	 * ret_info holds the "r" status of the last reply and ret_msg its "re" message.
	 */
	String ret_info = "";
	String ret_msg = "";
	String msgerrodebug = "";
	String nomebanco = "MiveRio"; // DB ROOT
	String nomebancousuario = "Usuario"; // DB USER

	SQLiteDatabase bancodados = null, bancodadosusuario = null;
	String editora = "", codguia = "", userid = "", lojaid = "";
	/**
	 * Starts empty, so unless the read service supplies a value or the box is toggled, Confirmar
	 * shows "NÃO" and Gravar sends an empty value.
	 */
	String mostrarimpostocarrinho = ""; //True ou False
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Configura o layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomadmlojaconfigcheckout);
		
		Log.d("WSX ACTITIVY", "********************* EcomAdmLojaConfigCheckout ***************");
		
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		pd = new ProgressDialog(this, R.style.EcomStyledDialog);
		textoInstrucoes = (TextView) findViewById(R.id.textoInstrucoes);
		
				//BUSCA CONEXAO
				try {
					// Only the first config row is used; an empty table makes getString throw,
					// which is logged and leaves conexdb as "".
					bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
					// BUSCAR A URL DE CONEXÃO WEBSERVICE
					cursor = bancodados.rawQuery(
							"select conexdb from config", null);
					cursor.moveToFirst();
					conexdb = cursor.getString(cursor
							.getColumnIndexOrThrow("conexdb"));
				} catch (Exception erro1) {
					Log.d("WSX", "Erro ao buscar CONEXDB");
				} finally {
					bancodados.close();
				}			
				
				
				// Buscar dados da loja
				try {
					bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

					cursor = bancodados
							.rawQuery(
									"SELECT * from ecomlojistaadmin", null);
					int qtdeRegistro = cursor.getCount();
					// The store id is taken only when exactly one row exists; with zero or several
					// rows lojaid stays "".
					if (qtdeRegistro == 1) {
						cursor.moveToFirst();
						lojaid = cursor.getString(cursor
								.getColumnIndexOrThrow("ecomlojaid"));
					}
				} catch (Exception ex) {
					Log.e("WS 1",ex.toString());
				} finally {
					bancodados.close();
				}	
		
		// The string "On" switches the title to the class name.
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		
		try {

			bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);


			cursor = bancodadosusuario.rawQuery(
					"SELECT free5,entidade_id,free1,free2 FROM login", null);
			int qtdeRegistro = cursor.getCount();
			// The user id comes from column free1 only when there is exactly one login row; any
			// exception here is swallowed without logging.
			if (qtdeRegistro == 1) {
				cursor.moveToFirst();
				userid = (cursor.getString(cursor
						.getColumnIndexOrThrow("free1")));
			}
	
			cursor = bancodadosusuario.rawQuery(
					"SELECT editora,guia FROM config", null);
			qtdeRegistro = cursor.getCount();
			// As above, the values are read only from a single config row.
			if (qtdeRegistro == 1) {
				cursor.moveToFirst();
				editora = (cursor.getString(cursor
						.getColumnIndexOrThrow("editora")));
				codguia = (cursor.getString(cursor
						.getColumnIndexOrThrow("guia")));
			}
		} catch (Exception e) {
		} finally {
			bancodadosusuario.close();
		}

		if (msgerrodebug.equals("On")) {
			setTitle("EcomAdmLojaConfigCheckout");
		} else {
			setTitle("Configuração Geral");
		}
		
		
		
		buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Voltar();
			}
		});
		
		checkboxmostrarimpostocarrinho = (CheckBox) findViewById(R.id.checkboxmostrarimpostocarrinho);
		
		// Executar aplicacao
		EcomAdmLojaConfigCheckout.Json_Ler PegarDados = new EcomAdmLojaConfigCheckout.Json_Ler();
		// Started last because doInBackground builds its URL from conexdb, userid and lojaid,
		// which the database reads above must fill first.
		PegarDados.execute(new String[] {});
		
	}

	@Override
	public void onBackPressed() {
		// finish() runs first; super.onBackPressed() then acts on a finishing activity.
		Voltar();
		super.onBackPressed();
	}

	public void Voltar() {
		finish();
	}

	/**
	 * Only changes the local value and tells the user; nothing is sent until Confirmar is answered
	 * with SIM.
	 */
	public void checkbox_clicked_mostrarimpostonocarrinho(View view) {
		if (checkboxmostrarimpostocarrinho.isChecked()) {
			this.mostrarimpostocarrinho = "True";
			MensagemAlerta("Aviso", "Impostos serão mostrados no carrinho.");
		} else {
			this.mostrarimpostocarrinho = "False";
			MensagemAlerta("Aviso", "Impostos não serão mostrados no carrinho.");
		}
	}
	
	/**
	 * Called from Json_Ler.onPostExecute when the read did not report FAILURE; the box is ticked
	 * only for the exact string "True", otherwise the layout's state is kept.
	 */
	public void MontaPagina() {
		if (mostrarimpostocarrinho.equals("True")) {
			checkboxmostrarimpostocarrinho.setChecked(true);
		}

		button = (Button) findViewById(R.id.buttonok);
		button.setVisibility(View.VISIBLE);
		addListenerOnButton();
	}

	public void addListenerOnButton() {

		// Looked up again, which gives the same view that MontaPagina just made visible.
		button = (Button) findViewById(R.id.buttonok);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Confirmar();
			}
		});
	}

	
	public void Confirmar() {

		String impostocarrinho = "";
		
		// Any value other than "True", including "" or "False", is shown as "NÃO".
		if (mostrarimpostocarrinho.equals("True")) {
			impostocarrinho = "\nMostrar impostos no carrinho: SIM";
		} else {
			impostocarrinho = "\nMostrar impostos no carrinho: NÃO";
		}
		
		AlertDialog.Builder dialogo = new AlertDialog.Builder(EcomAdmLojaConfigCheckout.this, R.style.EcomStyledDialog);
		dialogo.setTitle("Confirmar");
		dialogo.setMessage("O que você digitou está correto ?\n\n" + impostocarrinho);
		dialogo.setIcon(R.drawable.ecomalerta);
		dialogo.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The save runs only after this explicit confirmation.
				Gravar();

			}
		});
		dialogo.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialogo.show();

	}

	
	
	// ---------------------------------------------------------------------------------------------------------------------------------
	// MÉTODO PARA LEITURA E TRATAMENTO DO JSON COM MENSAGEM DE
	// RETORNO ---- R E RE
	// ---------------------------------------------------------------------------------------------------------------------------------

	private void File_Json_Gravar(String uRL_WS) {
		// Runs on the Json_Gravar background thread, so it only sets fields and never touches
		// views.
		try {

			// Obtém o objeto JSON do código fonte da página
			page = new GetHttp(uRL_WS).page;
			// GetHttp leaves page as "" on a network error, and parsing "" throws, so both network
			// and parse errors end in erroconexao = "SIM".
			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			// Obtém os dados de retorno do WEB_SERVICE
			JSONArray retorno = json.getJSONArray("retorno");
			// Faz um laço para percorrer todo o array
			for (int i = 0; i < retorno.length(); i++) {
				// Obtém o item de retorno
				JSONObject result = (JSONObject) new JSONTokener(
						retorno.getString(i)).nextValue();

				// Recebe dados de retorno junto ao SITE
				ret_info = result.getString("r");
				// Each item overwrites the previous one, so the last item's "r" and "re" win; a
				// missing key throws and counts as a connection error.
				ret_msg = result.getString("re");
			}
			Log.d("WSX", " Sincronizado com sucesso");

		} catch (Exception e) {
			Log.e("WSX", " erro " + e.toString());
			erroconexao = "SIM";
		}

	}

	private void File_JSON_Ler(String uRL_WS) {

		// Runs on the Json_Ler background thread. The status comes from the first array item, so
		// an empty "retorno" array throws and ends as FAILURE.
		try {

			// Obtém o objeto JSON do código fonte da página
			page = new GetHttp(uRL_WS).page;
			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();

			// Obtém os dados de retorno do WEB_SERVICE
			JSONArray retorno = json.getJSONArray("retorno");

			// Recebe o status de retorno do primeiro item
			JSONObject result = (JSONObject) new JSONTokener(
					retorno.getString(0)).nextValue();

			ret_info = result.getString("r");
			ret_msg = result.getString("re");

			// Example: {"retorno":[{"r":"SUCCESS","re":"","mostrarimpostocarrinho":"True"}]} sets
			// the field to "True". Any other status leaves the field unchanged, and onPostExecute
			// still builds the page unless the status is "FAILURE".
			if (ret_info.equals("SUCCESS")) {

				// Faz um laço para percorrer todo o array
				for (int i = 0; i < retorno.length(); i++) {
					// Obtém o item de retorno
					result = (JSONObject) new JSONTokener(
							retorno.getString(i)).nextValue();

					// Recebe dados de retorno junto ao SITE
					mostrarimpostocarrinho = result.getString("mostrarimpostocarrinho");
				}

			}

		} catch (Exception e) {
			Log.e("WSX", e.toString());
			ret_info = "FAILURE";
		}

	}
	
	public void Gravar() {
		// The path ends in "?" and every parameter is added with "&", so the query begins
		// "?&userid="; the values are concatenated without URL encoding.
		URL_WS = conexdb
				+ "services/ecom/adm/ret_ecom_adm_loja_config_checkout_gravar.php?";
		URL_WS = URL_WS + "&userid=" + userid;
		URL_WS = URL_WS + "&lojaid=" + lojaid;
		URL_WS = URL_WS + "&mostrarimpostocarrinho=" + mostrarimpostocarrinho;
		Log.d("WSX Json", URL_WS);

		// Executar aplicacao
		EcomAdmLojaConfigCheckout.Json_Gravar AppStart = new EcomAdmLojaConfigCheckout.Json_Gravar();
		// URL_WS is the shared field, and Json_Gravar.doInBackground reads the field rather than
		// this argument.
		AppStart.execute(new String[] { URL_WS });
	}
	
	class GetHttp {
		public String page = "";

		/**
		 * Performs a blocking GET inside the constructor, so it may only be used off the UI
		 * thread.
		 */
		public GetHttp(String endereco) throws Exception {
			BufferedReader in = null;
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent", "android");
				HttpGet request = new HttpGet();
				request.setHeader("Content-Type",
						"text/plain; charset=utf-8");
				request.setURI(new URI(endereco));
				// The response status is not checked, so an error page body is read like any other
				// and fails later at JSON parsing.
				HttpResponse response = client.execute(request);
				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				StringBuffer stringBuffer = new StringBuffer("");
				String line = "";
				String lineSeparator = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((line = in.readLine()) != null) {
					stringBuffer.append(line + lineSeparator);
					// Logs the whole buffer so far on every line, so large replies produce
					// repeated log output.
					Log.d("GetHttp", stringBuffer.toString());
				}
				in.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");
				page = stringBuffer.toString();
				return;
			} catch (Exception e) {
				// Swallows the error and leaves page as "", so callers see the failure only when
				// parsing.
				Log.d("GetHttp", e.toString());
				return;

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

	// -----------------------------------------------------------------------------

	public String RemoveAcentos(String str) {

		// Maps accented Latin vowels, Ç and Ñ to plain letters and encodes spaces as "%20"; for
		// example, "São João" becomes "Sao%20Joao".
		String nomeFormatado = str;

		nomeFormatado = nomeFormatado.replaceAll(
				"[ÂÀÁÄÃ]", "A");
		nomeFormatado = nomeFormatado.replaceAll(
				"[âãàáä]", "a");
		nomeFormatado = nomeFormatado.replaceAll(
				"[ÊÈÉË]", "E");
		nomeFormatado = nomeFormatado.replaceAll(
				"[êèéë]", "e");
		nomeFormatado = nomeFormatado.replaceAll(
				"[ÎÌÍÏ]", "I");
		nomeFormatado = nomeFormatado.replaceAll(
				"[îìíï]", "i");
		nomeFormatado = nomeFormatado.replaceAll(
				"[ÔÒÓÖÕ]", "O");
		nomeFormatado = nomeFormatado.replaceAll(
				"[ôòóöõ]", "o");
		nomeFormatado = nomeFormatado.replaceAll(
				"[ÛÙÚÜ]", "U");
		nomeFormatado = nomeFormatado.replaceAll(
				"[ûúùü]", "u");
		nomeFormatado = nomeFormatado.replaceAll(
				"[Ç]", "C");
		nomeFormatado = nomeFormatado.replaceAll("[ç]",
				"c");
		nomeFormatado = nomeFormatado.replaceAll(
				"[Ñ]", "N");
		nomeFormatado = nomeFormatado.replaceAll("[ñ]",
				"n");
		nomeFormatado = nomeFormatado.replaceAll(" ",
				"%20");

		return nomeFormatado;
	}

	// -----------------------------------------------------------------------------

	public class Json_Ler extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressbar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			// Unlike Gravar, this URL starts its query with "?userid=".
			URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_loja_config_checkout_ler.php";
			URL_WS = URL_WS + "?userid=" + userid;
			URL_WS = URL_WS + "&lojaid=" + lojaid;
			Log.d("WSX",URL_WS);
			File_JSON_Ler(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The bar is hidden before either outcome, so it never stays visible over the error
			// alert.
			if (progressbar.isShown()) {
				progressbar.setVisibility(View.GONE);
			}
			
			// Only an explicit "FAILURE" blocks the page. A network or parse error sets ret_info
			// to "FAILURE" in File_JSON_Ler, so it blocks the page as well.
			if (ret_info.equals("FAILURE")){
				MensagemAlertaVoltar("Houve um erro ao buscar os dados. " + "Tente novamente, se o problema persistir contate o suporte.");
			} else {
				MontaPagina();
			}
		}
	}

	// -----------------------------------------------------------------------------

	public class Json_Gravar extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			contador_gravar++;
			pd.setMessage("Aguarde, atualizando configuração da loja.");
			pd.show();

			// Cleared so that a previous save's status cannot be mistaken for this one's.
			erroconexao = "";
			ret_info = "";

		}

		@Override
		protected Void doInBackground(String... params) {

			File_Json_Gravar(URL_WS);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Bar stop
			pd.dismiss();

			// A connection error takes precedence; otherwise only "SUCCESS" closes the screen, and
			// any other status shows the server's "re" message.
			if (erroconexao.equals("SIM")) {
				MensagemAlerta("Erro", "Houve um erro inesperado.");
			} else {
				if (ret_info.equals("SUCCESS")) {
					Toast.makeText(EcomAdmLojaConfigCheckout.this, "Configuração Atualizada",
							Toast.LENGTH_SHORT).show();
					Voltar();
				} else {
					MensagemAlertaGrave("Erro", ret_msg);
				}
			}

		}
	}

	// -----------------------------------------------------------------------------

	public void MensagemAlerta(String titulo, String texto) {

		// The titulo argument is not used; the dialog is always titled "Aviso".
		AlertDialog.Builder dialogo = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		dialogo.setMessage(texto);
		dialogo.setTitle("Aviso");
		dialogo.setIcon(R.drawable.ecomalerta);
		dialogo.setNeutralButton("ok", null);
		dialogo.show();

	}

	public void MensagemAlertaGrave(String titulo, String texto) {

		// Same as MensagemAlerta but with the more serious icon; titulo is likewise ignored.
		AlertDialog.Builder dialogo = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		dialogo.setMessage(texto);
		dialogo.setTitle("Aviso");
		dialogo.setIcon(R.drawable.ecomalertagrave);
		dialogo.setNeutralButton("ok", null);
		dialogo.show();

	}

	public void MensagemAlertaVoltar(String texto) {

		// Shown without a title or icon; its only button closes the activity, so the user cannot
		// stay on a page whose data failed to load.
		AlertDialog.Builder dialogo = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		dialogo.setMessage(texto);
		dialogo.setNeutralButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});

		dialogo.show();
	}

}
