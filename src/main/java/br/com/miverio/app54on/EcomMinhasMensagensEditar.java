/*
 * Shows the message thread for one order reference and lets the user send a reply to the store,
 * with optional voice input. onCreate reads the server base URL (conexdb) and the user's
 * ecomuserid from the local SQLite database, builds the fetch URL from the "ref" extra and starts
 * TaskBuscar. TaskBuscar runs JSONBuscar on a background thread, which fills the store and product
 * fields and the HTML thread in celltxt; onPostExecute then shows either an error dialog or the
 * page via MontaPagina. A reply goes through TaskJsonResponder, which rewrites URL_WS into the
 * reply URL, runs JsonResponder in the background and picks a dialog from ret_info. URL_WS, page
 * and ret_info are shared fields, written on the background thread and read on the UI thread only
 * after onPostExecute.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomMinhasMensagensEditar extends Activity {

	private ProgressDialog pd;
	/**
	 * Holds the thread fetch URL first; TaskJsonResponder.onPreExecute overwrites it with the
	 * reply URL, which JsonResponder then reads.
	 */
	private String URL_WS;
	/**
	 * Raw body of the last GET, set from GetHttp.page by JSONBuscar and JsonResponder.
	 */
	private String page;

	// IMAGENS
	private ImageButton btnEnviar;
	private ImageButton btnSpeak;

	// VARIAVEIS
	/**
	 * PROCESSAMENTO DA ENTRADA DE VOZ
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;

	/**
	 * VARIÁVEL QUE ARMAZENA O NOME DO BANCO DE DADOS DA APLICAÇÃO
	 */
	String nomebanco = "MiveRio";
	/**
	 * BANCO DE DADOS DA APLICAÇÃO
	 */
	SQLiteDatabase bancodados = null;

	/**
	 * VARIÁVEL QUE SERVIRÁ PARA A MANIPULAÇÃO DOS DADOS DO BANCO
	 */
	Cursor cursor;

	/**
	 * JSONBuscar adds each message's "id" here and its "li" to lido. After each message it also
	 * adds the whole celltxt so far to dataTxtArray, so with two messages entry 0 holds the header
	 * plus message 1 and entry 1 holds the header plus both messages.
	 */
	ArrayList<String> autonum = new ArrayList<String>();
	ArrayList<String> ecuid = new ArrayList<String>();
	ArrayList<String> ecunome = new ArrayList<String>();
	ArrayList<String> lido = new ArrayList<String>();
	ArrayList<String> envia = new ArrayList<String>();
	ArrayList<String> dataTxtArray = new ArrayList<String>();

	/**
	 * MENSAGENS PARA TESTES DE COMPILAÇÃO
	 */
	String msgerrodebug = "";

	/**
	 * NOME DO BANCO DE DADOS DO USUÁRIO
	 */
	String nomebancousuario = "Usuario";
	/**
	 * BANCO DE DADOS DO USUÁRIO
	 */
	SQLiteDatabase bancodadosusuario = null;

	// VARIAVEIS TELA
	protected TextView texto;
	protected TextView texto2;
	protected TextView ecomuser;
	protected TextView interacoes;
	protected EditText mensagem_edit;

	// DADOS RECEBIDOS DA ACTIVITY ANTERIOR
	int indexlista = 0;
	String ref = "";
	String pedidoid = "";
	String celltxt = "";

//variaveis página
	String cadastro = "";
	String ecomlojaid = "";
	String ecomlojanome = "";
	String ecomlojaemail = "";
	String ecomlojafone = "";
	String produtoid = "";
	String produtonome = "";
	String comentario = "";

	/**
	 * Starts as "Failure" and stays so if the fetch fails before "ri" is read, which sends
	 * TaskBuscar to AvisoVoltar.
	 */
	String ret_info = "Failure";

	String ecomuserid = "";
	String userid = "";

	/**
	 * Base URL prefix for every web service path; stays "" if the config lookup fails.
	 */
	String conexdb = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomminhasmensagenseditar);

		pd = new ProgressDialog(EcomMinhasMensagensEditar.this, R.style.EcomStyledDialog);

		// A failure here is only logged, so the screen carries on with an empty conexdb.
		try {
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			String sql = "select conexdb from config";
			cursor = bancodados.rawQuery(sql, null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} catch (Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		} finally {
			bancodados.close();
		}

		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		if (msgerrodebug.equals("On"))
			setTitle("ECOMMINHASMENSAGENSEDITAR");
		else
			setTitle("MENASGENS");

		Log.d("WSX ACTITIVY", "********************* ECOMMINHASMENSAGENSEDITAR *********************");

		// The "ref" extra becomes cadastro, the cad parameter of both the fetch and reply URLs.
		pedidoid = getIntent().getStringExtra("pedidoid");
		ref = getIntent().getStringExtra("ref");
		userid = getIntent().getStringExtra("userid");
		indexlista = getIntent().getIntExtra("indexlista", 0);

		cadastro = ref;

		bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
		String sql = "select ecomuserid from ecomuser";
		cursor = bancodados.rawQuery(sql, null);
		cursor.moveToFirst();

		// First row's ecomuserid, later sent as ecuid in the reply URL.
		ecomuserid=cursor.getString(cursor.getColumnIndexOrThrow("ecomuserid"));
		
		Log.d("WSX ECOMUSERID ", ecomuserid);


		Log.d("WSX ", "RECEBENDO dados: ref: " + cadastro);
		Log.d("WSX ", "RECEBENDO dados: pedido: " + pedidoid);

		texto = (TextView) findViewById(R.id.titulo);
		texto.setText("EDITAR");

		mensagem_edit = (EditText) findViewById(R.id.comentario);

		URL_WS = conexdb + "services/ecom/ret_ecom_minhas_mensagens_busca.php?cad="
				+ cadastro;

		Log.d("WSX", URL_WS);

		// The listeners below only read fields when clicked, so they can be set after the fetch
		// starts.
		new TaskBuscar().execute();

		btnEnviar = (ImageButton) findViewById(R.id.btnEnviar);
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				comentario = mensagem_edit.getText().toString();

				// The button sends any non-empty text and shows no warning, while the keyboard
				// action below also needs at least three characters.
				if (!comentario.equals("")) {
					// ENVIAR RESPOSTA AO WS
					new TaskJsonResponder().execute();
				}

			}
		});

		btnSpeak = (ImageButton) findViewById(R.id.btnSpeak);
		btnSpeak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptSpeechInput();
			}
		});

		mensagem_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {

				// Any editor action hides the voice button for the rest of the screen's life.
				btnSpeak.setVisibility(View.GONE);

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					comentario = mensagem_edit.getText().toString();

					// For example "ok" (length 2) shows the alert instead of sending.
					if (!comentario.equals("") && comentario.length() >= 3) {
						// ENVIAR RESPOSTA AO WS
						new TaskJsonResponder().execute();
					} else
						MensagemAlerta("Aviso", "Digite algo para responder");
				}
				// Returning false leaves the action to the default editor handling as well.
				return false;
			}
		});

	}

	/**
	 * Writes indexlista and the text 'lido' into every row of temp_varios, since the UPDATE has no
	 * WHERE clause, then renders the seller block and the thread HTML built by JSONBuscar.
	 */
	public void MontaPagina() {

		try {

			bancodados= openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			String sql = "UPDATE temp_varios SET numero = "+indexlista+",texto='lido'";
			bancodados.execSQL(sql);

		} finally {
			bancodados.close();
		}

		// Store values are HTML-encoded so a '<' or '&' in them is shown as text, not parsed as
		// markup by Html.fromHtml.
		String dadosuser = "<font color=#0000000>Vendedor:<br></font>"
				+ "<font color=#607a9e>" + TextUtils.htmlEncode(ecomlojanome) + "<br>"
				+ TextUtils.htmlEncode(ecomlojafone) + "<br>"
				+ TextUtils.htmlEncode(ecomlojaemail) + "</font>";

		ecomuser = (TextView) findViewById(R.id.ecomuser);
		ecomuser.setText(Html.fromHtml(dadosuser));

		interacoes = (TextView) findViewById(R.id.interacoes);
		interacoes.setText(Html.fromHtml(celltxt));

	}

	// ENVIAR RESPOSTA AO WEBSERVICE ...........................................................................

	private void JsonResponder() {
		// The response is an object whose "retorno" array holds JSON strings; the first one is
		// parsed again to read "ri".
		try {

			// Cleared first so a failed request leaves "" and onPostExecute reports an error
			// instead of reusing the fetch's "Success".
			ret_info = "";

			GetHttp gethttp = new GetHttp(URL_WS);
			// GetHttp logs its own errors and leaves page as "", which then fails to parse and
			// lands in the catch below.
			page = gethttp.page;

			JSONTokener tokener = new JSONTokener(page);

			JSONObject objects = (JSONObject) tokener.nextValue();

			JSONArray array = objects.getJSONArray("retorno");

			tokener = new JSONTokener(array.getString(0));
			JSONObject object = (JSONObject) tokener.nextValue();

			ret_info = object.getString("ri");

			// ret_info is already set, so a missing "email_result" only logs an exception and does
			// not turn a sent reply into an error.
			Log.d("WSX", "email result " + object.getString("email_result"));

			Log.d("WSX", "ret_info " + ret_info);

		} catch (Exception e) {
			Log.d("WSX", e.toString());
		}
	}

	public class TaskJsonResponder extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setMessage("Enviando mensagem ...");

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mensagem_edit.getWindowToken(), 0);

			// Line breaks are removed and apostrophes become an acute accent before encoding, so
			// "a'b\nc" is sent as "a´bc".
			comentario = mensagem_edit.getText().toString();
			comentario = comentario.replaceAll("\r", "");
			comentario = comentario.replaceAll("\n", "");
			comentario = comentario.replaceAll("'", "´");

			String dados = "&co=" + Uri.encode(comentario);

			// ecomlojaid comes from the fetch, so a reply sent before TaskBuscar finishes carries
			// an empty lojaid; the other ids are appended as received.
			URL_WS = conexdb + "services/ecom/ret_ecom_minhas_mensagens_resposta.php?mk=1"
					+ "&pid=" + pedidoid
					+ "&cad=" + cadastro
					+ "&ecuid=" + ecomuserid
					+ "&lojaid=" + ecomlojaid
					+ RemoveEspaco(dados);

			Log.d("WSX ", URL_WS);

			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			JsonResponder();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pd != null) {
				pd.dismiss();
			}

			// Anything other than "Failure" or "", for example "Success", counts as sent.
			if (ret_info.equals("Failure") || ret_info.equals(""))
				MensagemAlerta("Erro", "Houve um erro, a operação não foi concluída.");

			else
				AvisoContinuar();

		}
	}

	// BUSCAR DADOS .............................................................................................
	private void JSONBuscar(String url) {
		// The first element supplies "ri" plus the store and product fields; the loop then reads
		// every element, the first included, as a message.
		try {
			JSONArray array;
			JSONTokener tokener;
			JSONObject object;

			GetHttp gethttp = new GetHttp(url);
			page = gethttp.page;

			tokener = new JSONTokener(page);
			object = (JSONObject) tokener.nextValue();
			array = object.getJSONArray("retorno");

			tokener = new JSONTokener(array.getString(0));
			object = (JSONObject) tokener.nextValue();

			// A missing key throws here, leaving later fields at their previous values and celltxt
			// unchanged.
			ret_info = object.getString("ri");

			ecomlojaid = object.getString("ecomlojaid");
			ecomlojanome = object.getString("ecomlojanome");
			ecomlojafone = object.getString("ecomlojafone");
			ecomlojaemail = object.getString("ecomlojaemail");

			produtonome = object.getString("produtonome");
			produtoid = object.getString("produtoid");

			// Only "Success" builds the thread; TaskBuscar still shows the page for any value
			// other than "Failure".
			if (ret_info.equals("Success")) {

				Log.d("WSX ret info", ret_info);
				Log.d("WSX", "lenght: " + array.length());

				celltxt= "Ref ao produto id " + TextUtils.htmlEncode(produtoid) + " " + TextUtils.htmlEncode(produtonome) + "<br>";

				for (int c = 0; c < array.length(); c++) {

					tokener = new JSONTokener(array.getString(c));
					object = (JSONObject) tokener.nextValue();

					autonum.add(object.getString("id"));
					lido.add(object.getString("li"));

					// Messages with "en" equal to "0" are laid out left in green, all others right
					// in blue.
					if(object.getString("en").equals("0")) {
						celltxt = celltxt + "<br>"  + "<div style=\"text-align: left\"><small><font color=#008000>"
								+ TextUtils.htmlEncode(object.getString("da")) + " | "
								+ TextUtils.htmlEncode(object.getString("h"));
						celltxt = celltxt + "<br><big>" + TextUtils.htmlEncode(object.getString("txt")) + "</font></div>";					}
					else {
						celltxt = celltxt + "<br>"  + "<div style=\"text-align: right\"><small><font color=#3d5b8e>"
								+ TextUtils.htmlEncode(object.getString("da")) + " | "
								+ TextUtils.htmlEncode(object.getString("h"));
						celltxt = celltxt + "<br><big>" + TextUtils.htmlEncode(object.getString("txt")) + "</font></div>";					}
					
					dataTxtArray.add(celltxt);

				}
			} else
				Log.d("WSX", "wsx failure");
		} catch (Exception e) {
			Log.d("WSX erro json ", e.toString());
		}
	}

	public class TaskBuscar extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Carregando Dados ...");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			JSONBuscar(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pd != null) {
				pd.dismiss();
			}

			// Only the exact value "Failure" counts as a fetch error here.
			if (ret_info.equals("Failure")) {
				AvisoVoltar();
			} else {
				MontaPagina();
			}
		}
	}

	// FUNÇÕES GERAIS ..................................................................................................
	class GetHttp {

		public String page = "";

		/**
		 * Performs a blocking GET, so callers run it inside doInBackground; errors are logged
		 * rather than rethrown, so callers see an empty page, not an exception.
		 */
		public GetHttp(String url) throws Exception {

			BufferedReader bufferedReader = null;
			try {

				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent",
						"android");

				HttpGet method = new HttpGet();
				method.setHeader("Content-Type", "text/plain; charset=utf-8");
				method.setURI(new URI(url));

				HttpResponse getResponse = client.execute(method);

				bufferedReader = new BufferedReader(new InputStreamReader(
						getResponse.getEntity().getContent()));

				StringBuffer stringBuffer = new StringBuffer("");
				String line = "";

				// Each line is re-joined with the platform separator, leaving trailing whitespace
				// that the JSON tokenizer skips.
				String LS = System.getProperty("line.separator");

				Log.d("GetHttp", "Iniciando leitura de buffer.");

				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line + LS);
					Log.d("GetHttp", stringBuffer.toString());
				}

				bufferedReader.close();

				Log.d("GetHttp", "Leitura de buffer finalizada");

				page = stringBuffer.toString();
			} catch (Exception e) {
				Log.e("GetHttp", e.toString());
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						Log.e("GetHttp", e.toString());
					}
				}
			}
		}
	}

	/**
	 * Confirms a sent reply; OK closes the screen through onBackPressed.
	 */
	public void AvisoContinuar() {
		AlertDialog.Builder alerta = new AlertDialog.Builder(EcomMinhasMensagensEditar.this, R.style.EcomStyledDialogSemTitulo);
		alerta.setMessage("MENSAGEM ENVIADA.");
		alerta.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {

						onBackPressed();

					}
				});
		alerta.show();
	}

	/**
	 * Shown when the thread fetch returns "Failure"; OK closes the screen.
	 */
	public void AvisoVoltar() {
		AlertDialog.Builder alerta = new AlertDialog.Builder(EcomMinhasMensagensEditar.this, R.style.ConvStyledDialog);
		alerta.setTitle("ERRO.");
		alerta.setMessage("Houve um erro ao enviar seu texto, verifique se ele foi gravado.");
		alerta.setIcon(R.drawable.ecomalerta);
		alerta.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {

						onBackPressed();

					}
				});
		alerta.show();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void MensagemAlerta(String titulo, String mensagem) {
		AlertDialog.Builder alerta = new AlertDialog.Builder(EcomMinhasMensagensEditar.this, R.style.EcomStyledDialog);
		alerta.setTitle(titulo);
		alerta.setMessage(mensagem);
		alerta.setNeutralButton("ok", null);
		alerta.show();
	}

	/**
	 * Replaces only spaces, for example "a b" becomes "a%20b"; other characters pass unchanged.
	 */
	public String RemoveEspaco(String enderecourl) {
		String enderecofinal = enderecourl.replaceAll(" ", "%20");
		return (enderecofinal);

	}

	/**
	 * Asks the system recognizer for free-form Brazilian Portuguese speech; if no app handles the
	 * intent, a toast is shown instead.
	 */
	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));

		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQ_CODE_SPEECH_INPUT: {
				// Only the first recognition result is used, and it replaces whatever text the
				// field held.
				if (resultCode == RESULT_OK && null != data) {
					ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					mensagem_edit.setText(result.get(0));
				}
				break;
			}
		}
	}
}
