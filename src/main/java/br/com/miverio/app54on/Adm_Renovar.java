/*
 * Creates a new contract from an existing one whose number arrives as the intent extra "cto". On
 * create it reads the server base addresses and the user and publisher codes from two local SQLite
 * databases, then JsonAutoriz downloads the old contract's data and prefills the form. Pressing OK
 * copies the views into the String fields, two confirmation dialogs lead to Renovar, which builds
 * a GET address, and JsonClonar sends it and then opens the new record. The tasks share URL_WS,
 * erroconexao, ret_info and msg_erro: the background half writes them and onPostExecute reads them
 * on the UI thread.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Adm_Renovar extends Activity {
	Cursor cursor;
	/**
	 * Set to "SIM" when a request or its JSON parsing fails; each task resets it to "" before
	 * running, and onPostExecute checks it before ret_info.
	 */
	String erroconexao = "NÃO";
	String conexdb = "";
	String urlasp = "";
	/**
	 * Holds the server's "ri" value; only "SUCCESS" counts as success, and each task clears it
	 * before its request.
	 */
	String ret_info = "Failure";
	String ret_msg = "";
	/**
	 * Number returned for the newly created contract; CadastroDetalhe passes it on with "09" in
	 * front.
	 */
	String andautonum = "";

	String msgerrodebug = "";

	protected TextView campo;
	private String URL_WS;
	private String page;
	ProgressBar progressbar;
	ProgressDialog pd;
	Button button;

	String cto = "";
	String autorizante = "";
	String cargo = "";
	String modpagto = "";
	String valortotal = "";
	String desconto = "";
	String valorfinal = "";
	String entrada = "";
	String valparcela = "";
	String vezes = "";
	String iniciopagto = "";
	String datavenda = "";

	protected EditText edit_cto;
	protected EditText edit_autorizante;
	protected EditText edit_cargo;
	protected EditText edit_valor_total;
	protected EditText edit_desconto;
	protected EditText edit_valor_final;
	protected EditText edit_entrada;
	protected EditText edit_valparcela;
	protected EditText edit_vezes;
	protected EditText edit_iniciopagto;
	protected EditText edit_datavenda;

	String nomebanco = "MiveRio";
	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodados = null;
	SQLiteDatabase bancodadosusuario = null;
	String editora = "";
	String codguia = "";
	String userid = "";
	String nomeadmin = "";
	String caminho = "";
	String msg_erro = "";
	String instrucoes = "";
	String dica = "";
	/**
	 * Number of the contract being copied, taken from the intent; both request URLs send it, as
	 * "cto".
	 */
	String ctoclonado = "";
	String nomeaut = "";
	String cargoaut = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adm_renovar);
		Log.d("WSX ACTITIVY","********************* ADM_RENOVAR ***************");

		Intent intent1 = getIntent();
		ctoclonado = intent1.getStringExtra("cto");

		// CORPO PARA SINCRONIZAÇÃO - PUXA CONEXDB DA TABELA DE CONFIG
		// *************************************************************************
		try {
			// pegar conexdb e urlasp
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			StringBuilder sql = new StringBuilder();
			sql.append("select conexdb,urlasp from config");
			cursor = bancodados.rawQuery(sql.toString(), null);
			cursor.moveToFirst();

			conexdb = cursor
					.getString(cursor.getColumnIndexOrThrow("conexdb"));
			urlasp = cursor
					.getString(cursor.getColumnIndexOrThrow("urlasp"));

		} catch (Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		} finally {
			bancodados.close();
		}
		// *************************************************************************

		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		// One dialog shared by both tasks: each onPreExecute sets its message and shows it, and
		// each onPostExecute dismisses it.
		pd = new ProgressDialog(Adm_Renovar.this, R.style.EcomStyledDialog);

		addListenerOnButton();

		edit_cto = (EditText) findViewById(R.id.cto);
		edit_autorizante = (EditText) findViewById(R.id.autorizante);
		edit_cargo = (EditText) findViewById(R.id.cargo);
		edit_valor_total = (EditText) findViewById(R.id.valortotal);
		edit_desconto = (EditText) findViewById(R.id.desconto);
		edit_valor_final = (EditText) findViewById(R.id.valorfinal);
		edit_entrada = (EditText) findViewById(R.id.entrada);
		edit_valparcela = (EditText) findViewById(R.id.valparcela);
		edit_vezes = (EditText) findViewById(R.id.vezes);
		edit_iniciopagto = (EditText) findViewById(R.id.iniciopagto);
		edit_datavenda = (EditText) findViewById(R.id.datavenda);

		msgerrodebug = getResources().getString(R.string.msgerrodebug);

		// Brazilian Portuguese locale, so money shows a comma as the decimal separator and dots as
		// thousands separators.
		Locale current = new Locale("pt", "BR");
		edit_valor_total.addTextChangedListener(new MoneyTextWatcher(edit_valor_total, current));
		edit_desconto.addTextChangedListener(new MoneyTextWatcher(edit_desconto, current));
		edit_valor_final.addTextChangedListener(new MoneyTextWatcher(edit_valor_final, current));
		edit_valparcela.addTextChangedListener(new MoneyTextWatcher(edit_valparcela, current));
		edit_entrada.addTextChangedListener(new MoneyTextWatcher(edit_entrada, current));

		// Masks both date fields as two digits, two digits and four digits separated by slashes.
		edit_iniciopagto.addTextChangedListener(Mask.insert("##/##/####", edit_iniciopagto));
		edit_datavenda.addTextChangedListener(Mask.insert("##/##/####", edit_datavenda));

		try {
			bancodadosusuario = openOrCreateDatabase(nomebancousuario,
					MODE_PRIVATE, null);
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT free5,entidade_id,free1,free2 FROM login");
			cursor = bancodadosusuario.rawQuery(sql.toString(), null);

			// Values are read only when there is exactly one login row; with zero or several rows
			// userid and nomeadmin stay "".
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				userid = cursor.getString(cursor
						.getColumnIndexOrThrow("free1"));
				nomeadmin = cursor.getString(cursor
						.getColumnIndexOrThrow("free5"));
			}

			bancodadosusuario = openOrCreateDatabase(nomebancousuario,
					MODE_PRIVATE, null);
			sql = new StringBuilder();
			// editora later picks the path segment in Renovar and is sent as "cli" by JsonAutoriz.
			sql.append("SELECT editora,guia FROM config");
			cursor = bancodadosusuario.rawQuery(sql.toString(), null);

			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				editora = cursor.getString(cursor
						.getColumnIndexOrThrow("editora"));
				codguia = cursor.getString(cursor
						.getColumnIndexOrThrow("guia"));
			}

		} catch (Exception e) {
		} finally {
			bancodadosusuario.close();
		}

		if (msgerrodebug.equals("On")) {
			setTitle("Adm_Renovar " + nomeadmin);
		} else {
			setTitle("ADM: " + nomeadmin);
		}

		// The form is filled only when this request finishes with "SUCCESS"; until then the fields
		// are empty.
		new JsonAutoriz().execute();
	}

	// OBJECT CLICK EVENT
	public void addListenerOnButton() {

		button = (Button) findViewById(R.id.buttonok);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Copies every view into a String field; Confirmar and Renovar read these copies,
				// not the views, so edits made after this click are not sent.
				cto = edit_cto.getText().toString();
				datavenda = edit_datavenda.getText().toString();
				valortotal = edit_valor_total.getText().toString();
				desconto = edit_desconto.getText().toString();
				valorfinal = edit_valor_final.getText().toString();
				entrada = edit_entrada.getText().toString();
				valparcela = edit_valparcela.getText().toString();
				vezes = edit_vezes.getText().toString();
				iniciopagto = edit_iniciopagto.getText().toString();
				autorizante = edit_autorizante.getText().toString();
				cargo = edit_cargo.getText().toString();

				// The new contract number is the only field checked; every other field may be
				// empty.
				if (cto.equals("")) {
					MensagemAlerta("Aviso", "Informe o número do novo contrato.");
				} else {
					Confirmar();
				}

			}
		});
	}

	/**
	 * Hides the keyboard and lists the captured values; SIM moves to a second confirmation, and
	 * NÃO calls Editar, which does nothing, so the dialog closes and the form stays as typed.
	 */
	public void Confirmar() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_valor_total.getWindowToken(), 0);
		String msg = "";

		msg = "Cto: " + cto;
		msg = msg + "\nData Venda: " + datavenda;
		msg = msg + "\nAutorizante: " + autorizante;
		msg = msg + "\nCargo: " + cargo;

		msg = msg + "\nModo de Pagto: " + modpagto;
		msg = msg + "\nValor Total: " + valortotal;
		msg = msg + "\nDesconto: " + desconto;
		msg = msg + "\nValor Final: " + valorfinal;
		msg = msg + "\nValor da Entrada: " + entrada;
		msg = msg + "\nValor Parcela: " + valparcela;
		msg = msg + "\nVezes: " + vezes;
		msg = msg + "\nInício de Pagto: " + iniciopagto;

		AlertDialog.Builder dialog = new AlertDialog.Builder(Adm_Renovar.this, R.style.EcomStyledDialog);
		dialog.setTitle("Confirmar");
		dialog.setMessage("O que você digitou está correto ?\n\n" + msg);
		dialog.setIcon(R.drawable.ecomalerta);
		dialog.setPositiveButton("SIM",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						ConfirmarGravar();
					}
				});
		dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Editar();
			}
		});
		dialog.show();
	}

	/**
	 * Second confirmation before the network call; only SIM reaches Renovar.
	 */
	public void ConfirmarGravar() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(Adm_Renovar.this,
				R.style.EcomStyledDialog);
		dialog.setTitle("Aviso");
		dialog.setMessage("Aguarde o processamento terminar, isto podemorar algum tempo.  posso continuar ?");
		dialog.setIcon(R.drawable.upload);
		dialog.setPositiveButton("SIM",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						Renovar();
					}
				});
		dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Editar();
			}
		});
		dialog.show();
	}

	/**
	 * Replaces accented letters and Ç/Ñ with plain letters and spaces with %20, for example "João
	 * Silva" becomes "Joao%20Silva"; other characters pass through unchanged.
	 */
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
	 * Shows the message under the title "Aviso" with one ok button that only closes the dialog.
	 */
	public void MensagemAlerta(String m_title, String m_message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		alert.setMessage(m_message);
		alert.setTitle("Aviso");
		alert.setIcon(R.drawable.ecomalerta);
		alert.setNeutralButton("ok", null);
		alert.show();
	}

	/**
	 * Same as MensagemAlerta but with the grave icon; JsonClonar uses it when the server reports a
	 * failure.
	 */
	public void MensagemAlertaGrave(String m_title, String m_message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		alert.setMessage(m_message);
		alert.setTitle("Aviso");
		alert.setIcon(R.drawable.ecomalertagrave);
		alert.setNeutralButton("ok", null);
		alert.show();
	}

	public void Adm_Menu() {
		finish();
		try {
			Intent myIntent = new Intent(Adm_Renovar.this, Adm_Menu.class);
			myIntent.setAction(Intent.ACTION_MAIN);
			startActivity(myIntent);

		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível avançar" + e);
		}
	}

	public void Editar() {
	}

	// SPINNER -----------------------------------------------
	String modpagtos[] = null;

	public void SpinnerModpagto() {
		// Index 0 holds the value loaded from the server, so the spinner opens already showing it.
		// The option picked, the loaded one included, becomes modpagto.
		modpagtos = new String[] { modpagto, "A VISTA", "BONIFICAÇÃO",
				"BANCÁRIA", "CHEQUE", "CARTÃO DE CRÉDITO", "CONTRA ENTREGA",
				"EDIÇÃO", "EM CARTEIRA", "NOTA PROMISSÓRIA", "PERMUTA" };
		// The spinner selects position 0 by default, which fires onItemSelected and keeps modpagto
		// at the loaded value.
		Spinner spinner = (Spinner) findViewById(R.id.modpagto);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.my_spinner_item_adm, modpagtos);
		adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
		spinner.setAdapter(adapter);

		// SELECAO
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				modpagto = modpagtos[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	// -----------------------
	public void Renovar() {
		// Maps the publisher code to a path segment; any other code leaves caminho unchanged, ""
		// unless set before.
		switch (editora) {
		case "1":
			caminho = "aletel/";
			break;

		case "12":
			caminho = "12/";
			break;

		case "2":
			caminho = "listasul/";
			break;
		}

		// ----
		String query = "&repres=" + RemoveAcentos(nomeadmin);
		query = query + "&autoriz=" + RemoveAcentos(autorizante);
		query = query + "&cargo=" + RemoveAcentos(cargo);
		query = query + "&modpagto=" + RemoveAcentos(modpagto);

		// Keeps only digits, dots and commas, so " 1.234,56" becomes "1.234,56"; the cleaned value
		// is also stored back into the field.
		valortotal = valortotal.replaceAll("[^0-9.,]", "");
		query = query + "&valortotal=" + valortotal;

		desconto = desconto.replaceAll("[^0-9.,]", "");
		query = query + "&desconto=" + desconto;

		valorfinal = valorfinal.replaceAll("[^0-9.,]", "");
		query = query + "&valorfinal=" + valorfinal;

		entrada = entrada.replaceAll("[^0-9.,]", "");
		query = query + "&entrada=" + entrada;

		valparcela = valparcela.replaceAll("[^0-9.,]", "");
		query = query + "&valparcela=" + valparcela;

		try {
			// URLEncoder turns each slash into %2F, so a masked dd/mm/yyyy value is sent with %2F
			// between the parts.
			query = query + "&vezes=" + URLEncoder.encode(vezes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			query = query + "&iniciopagto=" + URLEncoder.encode(iniciopagto, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			query = query + "&datavenda="
					+ URLEncoder.encode(datavenda, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// This request uses urlasp plus the publisher path, while JsonAutoriz uses conexdb; cto
		// and ctoclonado are inserted without encoding.
		URL_WS = urlasp +caminho+ "sistema/adm_contrato_clonar_criar_app.asp?cto=" + ctoclonado + "&cto_novo="
				+ cto + "&gsosuserid=" + userid + query;

		// Turns any space left, such as in a typed contract number, into %20.
		URL_WS = URL_WS.replaceAll(" ", "%20");
		Log.d("WSX", "Clonar cto " + URL_WS);

		// URL_WS must be set before this call, because JsonClonar reads it in doInBackground.
		new JsonClonar().execute();
	}

	/**
	 * Runs on the background thread. The response must be an object whose "retorno" array has a
	 * string first element that holds another JSON object with "ri", "msg_erro" and
	 * "novo_andautonum". A network failure leaves page "", so the tokener throws; that, a wrong
	 * shape or a missing key all set erroconexao to "SIM".
	 */
	private void JSONFileClonar(String url) {
		try {
			GetHttp gethttp = new GetHttp(url);
			page = gethttp.page;

			JSONTokener tokener = new JSONTokener(page);
			JSONObject jsonroot = (JSONObject) tokener.nextValue();
			JSONArray jsonarray = jsonroot.getJSONArray("retorno");
			JSONTokener tokener2 = new JSONTokener(jsonarray.getString(0));
			JSONObject jsonoData = (JSONObject) tokener2.nextValue();

			ret_info = jsonoData.getString("ri");
			msg_erro = jsonoData.getString("msg_erro");
			andautonum = jsonoData.getString("novo_andautonum");

		} catch (Exception e) {
		Log.d("WSX", e.toString());	
			erroconexao = "SIM";
		}
	}

	/**
	 * Same response shape as JSONFileClonar; it fills the String fields that JsonAutoriz then
	 * copies into the views, and any failure sets erroconexao to "SIM".
	 */
	private void JSONFileAutoriz(String url) {
		try {
			GetHttp gethttp = new GetHttp(url);
			page = gethttp.page;

			JSONTokener tokener = new JSONTokener(page);
			JSONObject jsonroot = (JSONObject) tokener.nextValue();
			JSONArray jsonarray = jsonroot.getJSONArray("retorno");
			JSONTokener tokener2 = new JSONTokener(jsonarray.getString(0));
			JSONObject jsonoData = (JSONObject) tokener2.nextValue();

			ret_info = jsonoData.getString("ri");
			nomeaut = jsonoData.getString("nomeaut");
			cargoaut = jsonoData.getString("cargoaut");
			modpagto = jsonoData.getString("modpagto");
			valortotal = jsonoData.getString("valortotal");
			desconto = jsonoData.getString("desconto");
			valorfinal = jsonoData.getString("valorfinal");
			entrada = jsonoData.getString("entrada");
			valparcela = jsonoData.getString("valparcela");
			vezes = jsonoData.getString("vezes");
			iniciopagto = jsonoData.getString("iniciopagto");
			datavenda = jsonoData.getString("iniciopagto");
			instrucoes = jsonoData.getString("instrucoes");
			dica = jsonoData.getString("dica");

		} catch (Exception e) {
			Log.d("WSX", e.toString());
			erroconexao = "SIM";
		}
	}

	// REDIRECT
	public void CadastroDetalhe() {
		Log.d("WSX", "cadastro_nome: 09" + andautonum);
		finish();
		try {
			Intent myIntent = new Intent(Adm_Renovar.this,
					CadastroDetalhe2.class);
			myIntent.setAction(Intent.ACTION_MAIN);
			myIntent.putExtra("cadastro_nome", "09" + andautonum);
			myIntent.putExtra("origem", "Home_Anunciante");
			startActivity(myIntent);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir Patro Ativ." + e);
		}
	}

	/**
	 * Shown after a successful copy; its ok button leads straight to CadastroDetalhe.
	 */
	public void MensagemAlertaRedirect(String m_message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(Adm_Renovar.this, R.style.EcomStyledDialog);

		alert.setMessage(m_message);
		alert.setNeutralButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				CadastroDetalhe();
			}
		});
		alert.show();
	}

	/**
	 * Used when the contract data can't be loaded; ok closes this screen, so no empty form is left
	 * behind.
	 */
	public void MensagemAlertaVoltar(String m_message) { // voltar para tela
															// anterior

		AlertDialog.Builder alert = new AlertDialog.Builder(Adm_Renovar.this, R.style.EcomStyledDialog);
		alert.setMessage(m_message);

		alert.setNeutralButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		alert.show();
	}

	// JsonAutoriz -----------------------------------------------------
	public class JsonAutoriz extends AsyncTask<String, Void, Void> {

		/**
		 * Runs on the UI thread before the download. It builds the address from conexdb and resets
		 * ret_info and erroconexao so an earlier result can't carry over.
		 */
		protected void onPreExecute() {

			// PEGAR ENDERECO
			URL_WS = conexdb + "services/adm/ret_clonar_autoriz.php?userid="
					+ userid + "&cto=" + ctoclonado + "&cli=" + editora;

			URL_WS = URL_WS.replaceAll(" ", "%20");
			Log.d("WSX", URL_WS);

			ret_info = "";
			erroconexao = "";

			super.onPreExecute();
			pd.setMessage("Aguarde, preparando cto para renovação...");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			JSONFileAutoriz(URL_WS);

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			if (pd != null) {
				pd.dismiss();
			}

			// If there is no connection error but ret_info is not "SUCCESS", nothing is shown and
			// the form stays empty.
			if (erroconexao.equals("SIM")) {
				MensagemAlertaVoltar("Houve um erro ao recuperar os dados deste contrato."
						+ "\nTente novamente."
						+ "\nSe o problema persistir solicite ajuda do administrador.");
			} else {
				if (ret_info.equals("SUCCESS")) {
					campo = (TextView) findViewById(R.id.leg_renovacao);
					campo.setText(instrucoes);

					campo = (TextView) findViewById(R.id.dica);
					campo.setText(dica);
					
					// vars
					SpinnerModpagto();
					edit_autorizante.setText(nomeaut);
					edit_cargo.setText(cargoaut);
					// setText fires MoneyTextWatcher, which rereads the digits as cents: a server
					// value "150.00" becomes 15000 and is shown as 150,00.
					edit_valor_total.setText(valortotal);
					edit_desconto.setText(desconto);
					edit_valor_final.setText(valorfinal);
					edit_entrada.setText(entrada);
					edit_valparcela.setText(valparcela);
					edit_vezes.setText(vezes);
					edit_cargo.setText(cargoaut);
					// setText also goes through the date Mask watcher, which reformats the loaded
					// digits.
					edit_iniciopagto.setText(iniciopagto);
					edit_datavenda.setText(datavenda);

				}
			}
		}
	}

	// jsonclonar -----------------------------------------------------
	public class JsonClonar extends AsyncTask<String, Void, Void> {
		/**
		 * Clears the shared result fields so that onPostExecute reflects only this request.
		 */
		protected void onPreExecute() {
			erroconexao = "";
			ret_info = "";
			msg_erro = "";
			erroconexao = "";
			super.onPreExecute();
			pd.setMessage("Aguarde, renovando contrato...");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			JSONFileClonar(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			if (pd != null) {
				pd.dismiss();
			}
			Log.d("WSX","onPostExecute");
			Log.d("WSX ret_info",ret_info);
			Log.d("WSX msg_erro",msg_erro);
			Log.d("WSX erroconexao",erroconexao);
						
			// A connection or parse error takes priority; otherwise "SUCCESS" redirects, with
			// msg_erro appended as a warning when it is not empty, and anything else shows
			// msg_erro as a grave alert.
			if (erroconexao.equals("SIM")) {
				MensagemAlerta("Aviso","Houve um erro ao renovar este contrato. Contate o suporte e informe o número do cto antigo e novo.");
			} else {
						if (ret_info.equals("SUCCESS")) {
							if (msg_erro.equals("")){
						     MensagemAlertaRedirect("Contrato Renovado.");
								} else {
						     MensagemAlertaRedirect("Contrato Renovado, PORÉM, " + msg_erro);			
								}
						} else {
								MensagemAlertaGrave("Aviso",msg_erro);	
						}					
				 }
			}
	}

	// -------------------
	class GetHttp {
		public String page = "";

		public GetHttp(String s) throws Exception {
			BufferedReader reader = null;
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent", "android");
				HttpGet httpget = new HttpGet();
				httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
				httpget.setURI(new URI(s));
				HttpResponse response = client.execute(httpget);
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");
				String line = "";
				String LineSep = System.getProperty("line.separator");

				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((line = reader.readLine()) != null) {
					sb.append(line + LineSep);
					Log.d("GetHttp", sb.toString());
				}
				reader.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");

				this.page = sb.toString();

			} catch (Exception e) {
				Log.d("GetHttp", e.toString());
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					Log.d("GetHttp", e.toString());
				}
			}
		}

	}

	/**
	 * Logs the text length on each change and, when the length is exactly four, the text itself.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			Log.d("WSX", "Tamanho é: " + s.toString().length());
			if (s.toString().length() == 4) {
				CharSequence minhasSequencia = s.toString().substring(0, 4);
				Log.d("WSX", "preco digitado É : " + s);
			}
		}
	};

	// aplica mascara de digitacao
	private static class Mask {
		/**
		 * Returns a watcher that rebuilds the text from its digits on each change. Typing "0102"
		 * into "##/##/####" gives "01/02", because literal mask characters are inserted only while
		 * the text grows. Deleting from "01/02" gives unmasked "010", which is not longer than
		 * old, so literals take digits and the result is "010". Digits beyond the mask's length
		 * are dropped when the loop ends.
		 */
		public static TextWatcher insert(final String mask, final EditText ediTxt) {

			return new TextWatcher() {
				boolean isUpdating;
				String old = "";

				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					String str = Mask.unmask(s.toString());
					String mascara = "";
					// setText below triggers onTextChanged again; this flag makes that nested call
					// only record the new value and return, so there is no endless loop.
					if (isUpdating) {
						old = str;
						isUpdating = false;
						return;
					}
					int i = 0;
					for (char m : mask.toCharArray()) {
						if (m != '#' && str.length() > old.length()) {
							mascara += m;
							continue;
						}
						try {
							mascara += str.charAt(i);
						} catch (Exception e) {
							break;
						}
						i++;
					}
					isUpdating = true;
					ediTxt.setText(mascara);
					ediTxt.setSelection(mascara.length());
				}

				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}

			};
		}

		/**
		 * Removes dots, hyphens, slashes and parentheses, leaving the typed characters that the
		 * mask rebuilds from.
		 */
		private static String unmask(String s) {
			return s.replaceAll("[.]", "").replaceAll("[-]", "")
					.replaceAll("[/]", "").replaceAll("[(]", "")
					.replaceAll("[)]", "");

		}
	}
	
	/**
	 * Reformats a money field after each edit so the digits read as cents. It holds the EditText
	 * through a weak reference, so the watcher alone does not keep the view alive.
	 */
	public class MoneyTextWatcher implements TextWatcher {
		private final WeakReference<EditText> editTextWeakReference;
		private final Locale locale;

		public MoneyTextWatcher(EditText editText, Locale locale) {
			this.editTextWeakReference = new WeakReference<>(editText);
			this.locale = locale != null ? locale : Locale.getDefault();
		}

		public MoneyTextWatcher(EditText editText) {
			this.editTextWeakReference = new WeakReference<>(editText);
			this.locale = Locale.getDefault();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			EditText editText = editTextWeakReference.get();
			if (editText == null) {
				return;
			}
			// The watcher removes itself before setText and adds itself back afterwards; without
			// this, setText would call afterTextChanged again without end.
			editText.removeTextChangedListener(this);

			// Typing 1 gives 0.01, and then typing 2 gives "0,012", which is stripped to 0012 and
			// becomes 0.12.
			BigDecimal parsed = parseToBigDecimal(editable.toString(), locale);
			Log.d("WSX", "parsed: " + parsed);

			String formatted = NumberFormat.getCurrencyInstance(locale).format(parsed);
			Log.d("WSX", "formatted: " + formatted);

			// Builds a character class from the currency symbol, for example "R$" gives "[R$]", so
			// each of those characters is removed from the formatted text.
			String replaceable2 = String.format("[%s]", NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
			Log.d("WSX", "replaceable2: " + replaceable2);

			String cleanString2 = formatted.replaceAll(replaceable2, "");
			Log.d("WSX", "cleanString2: " + cleanString2);


			editText.setText(cleanString2);		
			// Moves the cursor to the end, so the next digit is always added at the right.
			editText.setSelection(cleanString2.length());
			editText.addTextChangedListener(this);


		}

		/**
		 * Removes the currency symbol's characters, commas, dots, whitespace and no-break spaces.
		 * Any other non-digit that remains, such as a letter or minus sign, makes the BigDecimal
		 * constructor throw. setScale(2) and division by 100 with ROUND_FLOOR keep two decimal
		 * places.
		 */
		private BigDecimal parseToBigDecimal(String value, Locale locale) {
			String replaceable = String.format("[%s,.\\s\\u00A0]",
					NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());

			Log.d("WSX", "replaceable: " + replaceable);

			String cleanString = value.replaceAll(replaceable, "");
			Log.d("WSX", "cleanString: " + cleanString);

			// Strips every separator, so the typed digits are read as cents: "1.234,5" becomes
			// 12345, then 123.45. An empty string, such as a fully cleared field, is read as zero.
			if (cleanString.isEmpty()) {
				cleanString = "0";
			}
			return new BigDecimal(cleanString).setScale(
					2, BigDecimal.ROUND_FLOOR).divide(
					new BigDecimal(100), BigDecimal.ROUND_FLOOR);

		}
	}

	
}
