/*
 * Lets an administrator or an advertiser edit one contract's listing (name, slogan, phones,
 * e-mail, site, address, free text and coordinates) kept by a remote web service. onCreate reads
 * the service base URL and map key from the local MiveRio config table, and the user id, admin
 * level, editora and guia from the Usuario database. It then fetches the record on a worker thread
 * and fills the form on the UI thread. Saving runs Confirmar, then GravarDados, which geocodes the
 * typed address, then GravarFinal, which sends every field as query parameters. The class fields
 * carry the record between these steps, and the static loadingDialog is shown before each request
 * and closed by its post-execute or failure handler.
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
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance edits the contract named by the "cto" intent extra; the widget fields mirror the
 * layout and the string fields hold the same record as text between loading, confirming and
 * saving.
 */
public class Adm_Contrato_Editar extends Activity {
	private static final String TAG = "WSX ADM_CONTRATO_EDITAR";
	/**
	 * Static, so a single loading dialog is tracked for the whole class; each loadDataWithMessage
	 * call replaces the reference, and closeLoadingDialog dismisses whichever dialog was created
	 * last.
	 */
	private static AlertDialog loadingDialog;

	protected EditText edit_nome;
	protected EditText edit_slogan;
	protected EditText edit_fone1;
	protected EditText edit_fone2;
	protected EditText edit_fone3;
	protected EditText edit_cel1;
	protected EditText edit_cel2;
	protected EditText edit_cel3;
	protected EditText edit_email;
	protected EditText edit_site;
	protected EditText edit_logra;
	protected EditText edit_logradouro;
	protected EditText edit_numero;
	protected EditText edit_complemento;
	protected EditText edit_numcomp;
	protected EditText edit_bairro;
	protected EditText edit_cidade;
	protected EditText edit_cep;
	protected EditText edit_uf;
	protected EditText edit_pais;
	protected EditText edit_texto;
	protected EditText edit_demaisenderecos;
	protected TextView edit;
	protected TextView leg_edit_slogan;
	protected TextView leg_edit_demaisenderecos;
	protected TextView leg_edit_texto;
	protected TextView leg_edit_logra;
	protected TextView leg_edit_logradouro;
	protected TextView leg_edit_numero;
	protected TextView leg_edit_complemento;
	protected TextView leg_edit_numcomp;
	protected TextView leg_atividade;
	protected EditText editfield;
	ImageButton buttonVoltarPadrao;
	ImageButton buttondropdownatividade;
	Button button;
	ImageButton button_anexo;
	Spinner comboatividades;
	String atividade = "";
	/**
	 * Filled from the read reply's at_edt. "1" makes AdmEditorial leave for the editorials screen,
	 * while "0" lets an admin pick an activity and puts it in the confirmation text.
	 */
	String atividade_editar = "0";
	/**
	 * Filled from nm_edt. "1" disables the name field after loading, and "0" makes the
	 * confirmation text include the name line.
	 */
	String nome_editar = "0";
	String[] atividades;
	String erroconexao = "NÃO";
	private String page;
	private ProgressDialog pd;
	String conexdb = "";
	String keymapapi = "";
	/**
	 * Status of the last reply. The web service path compares it with "SUCCESS", while the
	 * geocoding path writes and reads "Success"/"Failure", so a change to either path must keep
	 * its own spelling.
	 */
	String ret_info = "Failure";
	String ret_msg = "";
	/**
	 * Set from the save reply; CadastroDetalhe2 passes it on with "00" in front.
	 */
	String andautonum = "";
	String msgerrodebug = "";
	String nomebanco = "MiveRio";
	String nomebancousuario="Usuario";
	Cursor cursor;
	SQLiteDatabase bancodados = null;
	SQLiteDatabase bancodadosusuario = null;
	/**
	 * Reassigned by every request: first the read URL, then the geocoding URL, then the save URL,
	 * because each Pre method stores the string it receives.
	 */
	private String URL_WS;
	
	String editora="";
	String codguia="";
	
	String  userid = "";
	String  nome = "";
	String  slogan = "";
	String  fone1 = "";
	String  fone2 = "";
	String  fone3 = "";
	String  cel1 = "";
	String  cel2 = "";
	String  cel3 = "";
	String  email = "";
	String  site = "";
	String  pais = "";
	String  uf = "";
	String  cep = "";
	String  cidade = "";
	String  logra = "";
	String  logradouro = "";
	String  bairro = "";
	String  numero = "";
	String  complemento = "";
	String  numcomp = "";
	String  demaisenderecos = "";
	String  texto = "";
	String  cto = "";
	String  codcli ="";
	String nomeadmin = "";
	/**
	 * Read from the login table. A value above 0 sends the screen down the activity-editing path
	 * and adds at and edit_at to the save request.
	 */
	int admin = 0;
	String origem = "";
	/**
	 * Start with the coordinates from the read reply and are replaced only when the geocoder
	 * yields values, so a failed lookup sends the loaded coordinates back unchanged.
	 */
	String Lat = "";
	String Lng = "";
	String endereco_entrada = "";
	/**
	 * Holds "0" until a geocode finishes, then "1" on success or "2" on failure; "2" only adds a
	 * toast in GravarFinal, and the save still goes ahead.
	 */
	String alterar_gps = "0";
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adm_contrato_editar);

		Log.d("WSX ACTITIVY","********************* ADM_CONTRATO_EDITAR ***************");
		// Reads the first config row. If the row is missing, getString throws, the exception is
		// only logged, and conexdb stays empty, so later URLs start with the bare service path.
		try {
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select * from config",null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
			keymapapi = cursor.getString(cursor.getColumnIndexOrThrow("keymapapi"));
		} catch (Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		}finally {
			bancodados.close();
		}

		// Kept for Tabelas_Internas, which reuses it to show a fixed message.
		pd = new ProgressDialog(this,R.style.EcomStyledDialog);
		Intent intent = this.getIntent();
		cto = intent.getStringExtra("cto");
		origem = intent.getStringExtra("origem");
		Log.d("WSX", "origem "+origem);
		// Accepts only a single login row. With zero or several rows, userid stays empty and admin
		// stays 0, which puts the screen on the advertiser path.
		try {
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
			cursor = bancodadosusuario.rawQuery("SELECT admin,free1,free5 FROM login", null);
			int contar_registros = cursor.getCount();
			if (contar_registros==1) {
				cursor.moveToFirst();
				userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
				nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
				admin = cursor.getInt(cursor.getColumnIndexOrThrow("admin"));
			}
		}catch (Exception e) {
		}finally {
			bancodadosusuario.close();
		}
		Log.d("WSX", "admin:"+admin);
		Log.d("WSX", "dbint nome admin:"+nomeadmin);

		// Same single-row rule for the Usuario config table. editora "7" then switches the code
		// label, the visible address inputs and the service scripts used for reading and saving.
		try {
			bancodadosusuario = openOrCreateDatabase("Usuario", Context.MODE_PRIVATE, null);
			cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
			int contar_registros = cursor.getCount();
			if (contar_registros==1) {
				cursor.moveToFirst();
				editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
				codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
			}
		}catch (Exception e) {
		}finally {
			bancodadosusuario.close();
		}

		edit = (TextView)findViewById(R.id.leg_cto);
		if (editora.equals("7")){
			edit.setText("Código no. "+cto);
		}else{
			edit.setText("Cto no. "+cto);
		}

		edit_nome = (EditText) findViewById(R.id.nome);
		edit_slogan = (EditText) findViewById(R.id.slogan);
		edit_fone1 = (EditText) findViewById(R.id.fone1);
		// Fixed-line inputs get the watcher that picks the dash position from the third digit, and
		// cell inputs get the one that places it after seven digits; both add the area-code
		// parentheses while typing.
		edit_fone1.addTextChangedListener(new FoneFixoeCelTextWatcher(edit_fone1));
		edit_fone2 = (EditText) findViewById(R.id.fone2);
		edit_fone2.addTextChangedListener(new FoneFixoeCelTextWatcher(edit_fone2));
		edit_fone3 = (EditText) findViewById(R.id.fone3);
		edit_fone3.addTextChangedListener(new FoneFixoeCelTextWatcher(edit_fone3));
		edit_cel1 = (EditText) findViewById(R.id.cel1);
		edit_cel1.addTextChangedListener(new FoneCelTextWatcher(edit_cel1));
		edit_cel2 = (EditText) findViewById(R.id.cel2);
		edit_cel2.addTextChangedListener(new FoneCelTextWatcher(edit_cel2));
		edit_cel3 = (EditText) findViewById(R.id.cel3);
		edit_cel3.addTextChangedListener(new FoneCelTextWatcher(edit_cel3));
		edit_email = (EditText) findViewById(R.id.email);
		edit_site = (EditText) findViewById(R.id.site);
		edit_logra = (EditText) findViewById(R.id.logra);
		edit_logradouro = (EditText) findViewById(R.id.logradouro);
		edit_numero = (EditText) findViewById(R.id.numero);
		edit_complemento = (EditText) findViewById(R.id.complemento);
		edit_numcomp = (EditText) findViewById(R.id.numcomp);
		edit_bairro = (EditText) findViewById(R.id.bairro);
		edit_cidade = (EditText) findViewById(R.id.cidade);
		edit_cep = (EditText) findViewById(R.id.cep);
		edit_uf = (EditText) findViewById(R.id.uf);
		edit_pais = (EditText) findViewById(R.id.pais);
		edit_texto = (EditText) findViewById(R.id.texto);
		edit_demaisenderecos = (EditText) findViewById(R.id.demaisenderecos);
		leg_edit_slogan = (TextView) findViewById(R.id.leg_slogan);
		leg_edit_demaisenderecos = (TextView) findViewById(R.id.leg_demaisenderecos);
		leg_edit_texto = (TextView) findViewById(R.id.leg_texto);
		leg_edit_logra = (TextView) findViewById(R.id.leg_logra);
		leg_edit_logradouro = (TextView) findViewById(R.id.leg_logradouro);
		leg_edit_numero = (TextView) findViewById(R.id.leg_numero);
		leg_edit_complemento = (TextView) findViewById(R.id.leg_complemento);
		leg_edit_numcomp = (TextView) findViewById(R.id.leg_numcomp);
		// With editora "7", street type, number and number-complement inputs are hidden and
		// logradouro carries street and number together; otherwise the extra-addresses input is
		// hidden. Hidden inputs are still read and sent on save.
		if (editora.equals("7")){
			edit_logra.setVisibility(View.GONE);
			edit_numero.setVisibility(View.GONE);
			edit_numcomp.setVisibility(View.GONE);
			leg_edit_logra.setVisibility(View.GONE);
			leg_edit_numero.setVisibility(View.GONE);
			leg_edit_numcomp.setVisibility(View.GONE);
			leg_edit_logradouro.setText("Logradouro e número");
			leg_edit_complemento.setText("Complemento (Sala,Loja)");
		}else{
			edit_demaisenderecos.setVisibility(View.GONE);
			leg_edit_demaisenderecos.setVisibility(View.GONE);
		}

		// "On" turns on the debug title, which shows the admin name.
		msgerrodebug = this.getResources().getString(R.string.msgerrodebug);

		String cto_seg = "";
		try {
			// Only the cto value is percent-encoded here; the fixed part and userid are left for
			// RemoveAcentos.
			cto_seg = "&cto="+( URLEncoder.encode(cto, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		// The read script depends on editora; GravarFinal uses the same rule to choose the save
		// script.
		if (editora.equals("7")) {
			URL_WS = conexdb+ "services/adm/adm_contrato_busca_cli7.php?userid=" + userid;
		}else{
			URL_WS = conexdb+ "services/adm/adm_contrato_busca_nmedit.php?userid=" + userid;
		}

		URL_WS = URL_WS + "&cli="+editora;
		URL_WS = URL_WS + cto_seg;
		// URLEncoder output contains neither spaces nor accented letters, so this pass changes
		// only the unencoded parts, such as the base address and userid.
		URL_WS = RemoveAcentos(URL_WS);
		Log.d("WSX Json", URL_WS);

		button = (Button) findViewById(R.id.buttonok);
		button_anexo = (ImageButton) findViewById(R.id.buttonanexo);
		if (msgerrodebug.equals("On")) {
			setTitle("ADM_CONTRATO_EDITAR "+nomeadmin);
		}else{
			setTitle("Cadastro");
		}
		Log.d("WSX", "nomeadmin "+nomeadmin);
		Log.d("WSX", "admin "+admin);

		// Botao Voltar padrao (sem soft key de voltar ou hardkey)
		buttonVoltarPadrao = this.findViewById(R.id.buttonvoltarpadrao);
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The read starts before the button listeners are attached; the OK button is made visible
		// in TaskJsonLerPostExecute only after a successful read.
		TaskJsonLerPre(URL_WS);

		// ----------- listener button
		addListenerOnButton();

	}// On create fim

	/**
	 * OK opens the confirmation dialog, and the attachment button opens the photo screen for this
	 * contract.
	 */
	public void addListenerOnButton() {

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Confirmar();

			}

		});

		button_anexo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Anexos();

			}

		});


	}// Fim listner on button

	/**
	 * Passes cto as docnumero, editora as codclipromo, and this class's name as origem to
	 * AdmAnexoFotos; a failure to start it only shows an alert.
	 */
	public void Anexos() {
		try {
			Intent i = new Intent(this, AdmAnexoFotos.class);
			i.putExtra("foto", "1");
			i.putExtra("docnumero", cto);
			i.putExtra("codclipromo",editora);
			i.putExtra("userid",userid);
			i.putExtra("origem","Adm_Contrato_Editar");
			i.setAction(Intent.ACTION_MAIN);
			startActivity(i);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir."+ e);
		}
	}

	/**
	 * Inserts separators by digit count, using a dash for editora "7" and a space otherwise. With
	 * a space, "21987654321" (11 digits) becomes "21 98765 4321" and "12345678" becomes "1234
	 * 5678". Any other length, including text the watchers already formatted such as "(21)
	 * 98765-4321", comes back unchanged.
	 */
	public String FormataFone(String fone) {
		String fone_interno = fone;
		String s2 = " ";
		if (editora.equals("7")) {
			s2 = "-";
		} else {
			s2 = " ";
		}
		switch (fone_interno.length()) {
			case 8: {
				fone_interno = fone_interno.substring(0, 4) + s2 + fone_interno.substring(4);
				break;
			}
			case 9: {
				fone_interno = fone_interno.substring(0, 5) + s2 + fone_interno.substring(5);
				break;
			}
			case 10: {
				fone_interno = fone_interno.substring(0, 2) + s2 + fone_interno.substring(2, 6)
						+ s2 + fone_interno.substring(6);
				break;
			}
			case 11: {
				fone_interno = fone_interno.substring(0, 2) + s2 + fone_interno.substring(2, 7)
						+ s2 + fone_interno.substring(7);
				break;
			}
		}
		return fone_interno;
	}



	/**
	 * Copies every input into the class strings and reformats phones and cep, then builds a
	 * preview for the dialog; nothing is sent until SIM starts the geocode-then-save chain.
	 */
	public void Confirmar() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_nome.getWindowToken(),0);
		nome = edit_nome.getText().toString();
		fone1 = edit_fone1.getText().toString();
		fone1 = FormataFone(fone1);
		fone2 = edit_fone2.getText().toString();
		fone2 = FormataFone(fone2);
		fone3 = edit_fone3.getText().toString();
		fone3 = FormataFone(fone3);
		cel1 = edit_cel1.getText().toString();
		cel1 = FormataFone(cel1);
		cel2 = edit_cel2.getText().toString();
		cel2 = FormataFone(cel2);
		cel3 = edit_cel3.getText().toString();
		cel3 = FormataFone(cel3);
		email = edit_email.getText().toString();
		site = edit_site.getText().toString();
		logra = edit_logra.getText().toString();
		logradouro = edit_logradouro.getText().toString();
		numero = edit_numero.getText().toString();
		complemento = edit_complemento.getText().toString();
		numcomp = edit_numcomp.getText().toString();
		bairro = edit_bairro.getText().toString();
		cidade = edit_cidade.getText().toString();
		slogan = edit_slogan.getText().toString();
		demaisenderecos = edit_demaisenderecos.getText().toString();
		texto = edit_texto.getText().toString();
		cep = edit_cep.getText().toString();
		// Only an 8-digit cep gets a dash after the fifth digit, so 20040002 becomes 20040-002;
		// other lengths stay as typed.
		if (cep.length()==8){
			cep = cep.substring(0,5)+"-"+cep.substring(5);
		}
		uf = edit_uf.getText().toString();
		pais = edit_pais.getText().toString();

		// The activity line appears only for an admin who may change it (atividade_editar "0").
		String ativ = "";
		if(admin>0 && atividade_editar.equals("0")){
			ativ = "\n"+atividade;
		}else{
			ativ = "";
		}
		// nm starts with the activity part, either empty or a newline plus the activity, and adds
		// the name only when nome_editar is "0".
		String nm = nome_editar.equals("0") ? ""+ativ+"\n"+nome : ativ;
		String slo = slogan.equals("") ?nm : nm+"\n"+slogan; // se for vazio nao traz nada senao traz com / slogan
		// The first phone line is added even when empty. Second and third phones, cells, e-mail
		// and site are appended only when non-empty.
		String f1 = slo + "\n" + fone1;
		String f2 = fone2.length()>0 ?f1+"\n" + fone2 : f1;
		String f3 = fone3.length()>0 ?f2+"\n" + fone3 : f2;
		String c1 = cel1.length()>0 ? f3+"\n" + cel1 : f3;
		String c2 = cel2.length()>0 ?c1+"\n" + cel2 : c1;
		String c3 = cel3.length()>0 ? c2+"\n" + cel3 : c2;
		String e1 = email.length()>0 ? c3+"\n" + email : c3;
		String sit = site.length()>0 ? e1+"\n" + site : e1;
		// The address, district and cep, city, state and country, extra addresses and text lines
		// are appended unconditionally, so blank inputs appear as blank lines in the preview.
		String lo = sit+"\n" + logra+" "+logradouro+" "+ numero+" "+ complemento+" "+ numcomp;
		String bai = lo+"\n" + bairro+" "+ cep;
		String cid = bai+"\n" + cidade;
		String ui =cid+ "\n" + uf+ " "+ pais;
		String dem = ui+ "\n" + demaisenderecos;
		String te = dem+ "\n" + texto;

		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		builder.setTitle("Confirmar");
		builder.setMessage("O que você digitou está correto ?"+ "\n\n" + te);

		builder.setIcon(R.drawable.upload);
		builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				GravarDados();

		  }
		});
		builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Shows the non-cancelable wait dialog before the worker thread starts; the dialog is closed
	 * by TaskJsonGravarPostExecute or falhaRequisicao.
	 */
	public void TaskJsonGravarPre(String str) {
		this.URL_WS = str;
		Log.d("WSX url final ",str);
		Log.d(TAG,"TaskJsonGravarPre URL_WS: "+URL_WS);

		loadDataWithMessage(Adm_Contrato_Editar.this, "Aguarde...");
		TaskJsonGravarNovo(URL_WS);
	}

	/**
	 * Runs the save on a new thread with 30-second connect and read timeouts. A non-200 status, a
	 * timeout or any other exception, including one thrown while parsing, goes to falhaRequisicao,
	 * which returns to the UI thread.
	 */
	private void TaskJsonGravarNovo(String str) {
		new Thread(() -> {
			HttpURLConnection urlConnection = null;
			BufferedReader reader = null;

			try {
				URL url = new URL(str);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(30000);
				urlConnection.setReadTimeout(30000);

				int responseCode = urlConnection.getResponseCode();

				if (responseCode != HttpURLConnection.HTTP_OK) {
					Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
					falhaRequisicao();
					return;
				}

				// Lines are joined without separators; line breaks between JSON tokens carry no
				// meaning, so the parse is unaffected.
				reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				StringBuilder sb = new StringBuilder();
				String line;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				String jsonString = sb.toString();

				processarJsonGravar(jsonString);

			} catch (SocketTimeoutException e) {
				Log.i(TAG, "Timeout ao ler o InputStream", e);
				falhaRequisicao();
			} catch (Exception e) {
				Log.i(TAG, "Erro ao acessar o JSON", e);
				falhaRequisicao();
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
	 * Expects an object whose "retorno" array holds objects. Each element is turned back into text
	 * and re-parsed, and the loop keeps the last element's values. With an empty array, ret_info
	 * stays "FAILURE" and the error dialog shows whatever ret_msg already holds. A non-object
	 * element throws ClassCastException, which the thread's catch sends to falhaRequisicao.
	 */
	private void processarJsonGravar(String jsonString) {
		try {
			ret_info = "FAILURE";
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonMainNode = jsonObject.getJSONArray("retorno");

			for (int i = 0; i < jsonMainNode.length(); i++) {
				String jsonObjectString = jsonMainNode.getString(i);
				JSONObject jsonFinalObject = (JSONObject) new JSONTokener(jsonObjectString).nextValue();
				ret_info = jsonFinalObject.getString("ret_info");
				ret_msg = jsonFinalObject.getString("ret_msg");
				andautonum = jsonFinalObject.getString("andautonum");
			}

			// The outcome is handled on the UI thread because it shows dialogs and may finish the
			// activity.
			runOnUiThread(() -> TaskJsonGravarPostExecute());

		} catch (JSONException e) {
			Log.e(TAG, "Erro ao analisar o JSON", e);
			falhaRequisicao();
		}
	}

	/**
	 * Only the exact text "SUCCESS" closes the screen; any other value keeps the form open and
	 * shows the server message.
	 */
	public void TaskJsonGravarPostExecute() {
		closeLoadingDialog();
		if (ret_info.equals("SUCCESS")) {
			finish();
		} else{
			MensagemAlertaGrave("Erro", ret_msg);
		}
	}

	/**
	 * Saving goes through the geocoder first. GravarFinal is reached from
	 * TaskJsonGoogleAPIGPSPostExecute whether coordinates were found or not.
	 */
	public void GravarDados() {
		BuscarGPS();
	}

	/**
	 * Builds the save URL from the strings Confirmar stored and the Lat/Lng left by the geocode
	 * step, so it must run after both.
	 */
	public void GravarFinal() {

		if(alterar_gps.equals("2")){
			Toast.makeText(Adm_Contrato_Editar.this, "Não foi possível encontrar o novo GPS para este endereço, solicite ajuda ao Administrador do sistema.", Toast.LENGTH_LONG).show();
		}
		erroconexao = "NÃO";
		if (editora.equals("7")) {
			URL_WS = conexdb+ "services/adm/adm_contrato_gravar_cli7.php?userid=" + userid;
		}else{
			URL_WS = conexdb+ "services/adm/adm_contrato_gravar_nmedit.php?userid=" + userid;
		}
		URL_WS = URL_WS + "&cli="+editora;

		String cto_seg = "";
		String dados_seg = "";
		try {
			cto_seg = "&cto="+( URLEncoder.encode(cto, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			// Each value is percent-encoded on its own as UTF-8. If one encoding fails, only that
			// parameter is left out, because the append happens after the encode call returns.
			dados_seg = "&nm="+( URLEncoder.encode(nome, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&edit_nm="+( URLEncoder.encode(nome_editar, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// Activity and its edit flag are sent only for admins; an advertiser's save carries no at
		// or edit_at.
		if ( admin >0) {
			try {
				dados_seg += "&at=" + (URLEncoder.encode(atividade, "utf-8"));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			try {
				dados_seg += "&edit_at=" + (URLEncoder.encode(atividade_editar, "utf-8"));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
		}
		try {
			dados_seg += "&f1="+( URLEncoder.encode(fone1, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&f2="+( URLEncoder.encode(fone2, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&f3="+( URLEncoder.encode(fone3, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&c1="+( URLEncoder.encode(cel1, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&c2="+( URLEncoder.encode(cel2, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&c3="+( URLEncoder.encode(cel3, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&em="+( URLEncoder.encode(email, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&st="+( URLEncoder.encode(site, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&lo="+( URLEncoder.encode(logra, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&lg="+( URLEncoder.encode(logradouro, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&nu="+( URLEncoder.encode(numero, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&cm="+( URLEncoder.encode(complemento, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&nc="+( URLEncoder.encode(numcomp, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&cp="+( URLEncoder.encode(cep, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&br="+( URLEncoder.encode(bairro, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&cd="+( URLEncoder.encode(cidade, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&uf="+( URLEncoder.encode(uf, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&ps="+( URLEncoder.encode(pais, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			// The coordinates sent are either the fresh geocoder values or the ones loaded with
			// the record.
			dados_seg += "&lat="+( URLEncoder.encode(Lat, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&lng="+( URLEncoder.encode(Lng, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&sl="+( URLEncoder.encode(slogan, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&de="+( URLEncoder.encode(demaisenderecos, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			dados_seg += "&ti="+( URLEncoder.encode(texto, "utf-8") );
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}


		URL_WS = URL_WS + cto_seg;
		URL_WS = URL_WS + dados_seg;
		URL_WS = RemoveAcentos(URL_WS);
		Log.d("WSX Json", URL_WS);

		// Sends the finished URL through the same dialog-and-thread pattern used for reading.
		TaskJsonGravarPre(URL_WS);

	}
	/**
	 * Replaces accented Latin letters with plain ones, one character class at a time, then turns
	 * spaces into %20; "São João" becomes "Sao%20Joao". Other non-ASCII characters pass through
	 * unchanged.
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


		// outros caracteres

		str = str.replaceAll(" ","%20");
		return str;
	}

	public void Adm_Menu() {
		finish();
	}

	/**
	 * The title argument is not used; the dialog is titled "Aviso" and the OK button only closes
	 * it.
	 */
	public void MensagemAlerta(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		builder.setMessage(msg);
		builder.setTitle("Aviso");
		builder.setIcon(R.drawable.ecomalerta);
		builder.setNeutralButton("ok", null);
		builder.show();
	}
	public void MensagemAlertaGrave(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		builder.setMessage(msg);
		builder.setTitle("Aviso");
		builder.setIcon(R.drawable.ecomalertagrave);
		builder.setNeutralButton("ok", null);
		builder.show();
	}
	/**
	 * Closing this dialog also closes the screen; it is used when a non-admin receives a non-empty
	 * message after loading.
	 */
	public void MensagemAlertaVoltar(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		builder.setMessage(msg);
		builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
		  }
		});
		builder.show();
	}

	/**
	 * Reached only for admins after a successful read.
	 */
	public void AdmEditorial() {
		if(atividade_editar.equals("1")){
			Log.d("WSX", "e o administrador NÃO PODE editar as atividades, vai para o editorial");
			// finish() only marks the activity to end, so the startActivity call that follows
			// still runs from this context.
			finish();
			Adm_Contrato_Editoriais();
		}else{
			Log.d("WSX", "O administrador PODE editar as atividades, vai abrir o spinner de atividades");
			SpinnerAtividades();
		}

	}


	/**
	 * Opens the detail screen for the saved record with its number prefixed by "00" and the origem
	 * received in the intent.
	 */
	public void CadastroDetalhe2() {
		try {
			Intent ii = new Intent(this, CadastroDetalhe2.class);
			ii.setAction(Intent.ACTION_MAIN);
			ii.putExtra("cadastro_nome", "00" + andautonum);
			ii.putExtra("origem", origem);
			ii.putExtra("ordenacao", "nome");
			startActivity(ii);
		} catch (Exception e) {
			MensagemAlerta("Erro","Não foi possível ir para outra activity"+e);
		}
	}

	public void Adm_Contrato_Editoriais() {
		try {
			Intent ii = new Intent(this, Adm_Contrato_Editoriais.class);
			ii.setAction(Intent.ACTION_MAIN);
			ii.putExtra("cto", cto);
			startActivity(ii);
		} catch (Exception e) {
			MensagemAlerta("Erro","Não foi possível ir para outra activity"+e);
		}
	}

	/**
	 * Stores the URL, shows the wait dialog and starts the read thread; the dialog is closed by
	 * TaskJsonLerPostExecute or falhaRequisicao.
	 */
	public void TaskJsonLerPre(String str) {
		this.URL_WS = str;
		Log.d(TAG,"TaskJsonLerPre URL_WS: "+URL_WS);

		loadDataWithMessage(Adm_Contrato_Editar.this, "Aguarde...");
		TaskJsonLerNovo(URL_WS);
	}

	/**
	 * Same pattern as the save thread: 30-second timeouts, and failures go to falhaRequisicao.
	 */
	private void TaskJsonLerNovo(String str) {
		new Thread(() -> {
			HttpURLConnection urlConnection = null;
			BufferedReader reader = null;

			try {
				URL url = new URL(str);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(30000);
				urlConnection.setReadTimeout(30000);

				int responseCode = urlConnection.getResponseCode();

				if (responseCode != HttpURLConnection.HTTP_OK) {
					Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
					falhaRequisicao();
					return ;
				}

				reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				StringBuilder sb = new StringBuilder();
				String line;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				String jsonString = sb.toString();

				processarJsonLer(jsonString);

			} catch (SocketTimeoutException e) {
				Log.i(TAG, "Timeout ao ler o InputStream", e);
				falhaRequisicao();
			} catch (Exception e) {
				Log.i(TAG, "Erro ao acessar o JSON", e);
				falhaRequisicao();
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
	 * Fills every record field from the last element of "retorno". A missing key throws
	 * JSONException, so the values read before it stay set and the rest keep their old contents.
	 */
	private void processarJsonLer(String jsonString) {
		try {
			ret_info = "FAILURE";
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonMainNode = jsonObject.getJSONArray("retorno");

			for (int i = 0; i < jsonMainNode.length(); i++) {
				String jsonObjectString = jsonMainNode.getString(i);
				JSONObject jsonFinalObject = (JSONObject) new JSONTokener(jsonObjectString).nextValue();
				ret_info = jsonFinalObject.getString("ret_info");
				ret_msg = jsonFinalObject.getString("ret_msg");
				cto = jsonFinalObject.getString("cto");
				nome = jsonFinalObject.getString("nm");
				atividade = jsonFinalObject.getString("at");
				email = jsonFinalObject.getString("em");
				site = jsonFinalObject.getString("st");
				fone1 = jsonFinalObject.getString("f1");
				fone2 = jsonFinalObject.getString("f2");
				fone3 = jsonFinalObject.getString("f3");
				cel1 = jsonFinalObject.getString("c1");
				cel2 = jsonFinalObject.getString("c2");
				cel3 = jsonFinalObject.getString("c3");
				logra = jsonFinalObject.getString("lo");
				logradouro = jsonFinalObject.getString("lg");
				numero = jsonFinalObject.getString("nu");
				complemento = jsonFinalObject.getString("cm");
				numcomp = jsonFinalObject.getString("nc");
				bairro = jsonFinalObject.getString("br");
				cidade = jsonFinalObject.getString("cd");
				cep = jsonFinalObject.getString("cp");
				uf = jsonFinalObject.getString("uf");
				pais = jsonFinalObject.getString("ps");
				slogan = jsonFinalObject.getString("sl");
				demaisenderecos = jsonFinalObject.getString("de");
				texto = jsonFinalObject.getString("ti");
				Lat = jsonFinalObject.getString("lat");
				Lng = jsonFinalObject.getString("lng");

				// Phones and cep are reduced to digits so that setText lets the watchers rebuild
				// the mask; "(21) 2222-3333" becomes "2122223333".
				fone1 = fone1.replaceAll("[^\\d]", "");// nao numero
				fone2 = fone2.replaceAll("[^\\d]", "");// nao numero
				fone3 = fone3.replaceAll("[^\\d]", "");// nao numero
				cel1 = cel1.replaceAll("[^\\d]", "");// nao numero
				cel2 = cel2.replaceAll("[^\\d]", "");// nao numero
				cel3 = cel3.replaceAll("[^\\d]", "");// nao numero
				cep = cep.replaceAll("[^\\d]", "");// nao numero
				// The edit flags are read last, so they are set only when every earlier key was
				// present.
				nome_editar = jsonFinalObject.getString("nm_edt");
				atividade_editar = jsonFinalObject.getString("at_edt");
			}

			runOnUiThread(() -> TaskJsonLerPostExecute());

		} catch (JSONException e) {
			Log.e(TAG, "Erro ao analisar o JSON", e);
		}
	}

	/**
	 * The setText calls on phone inputs fire their watchers. Loaded digits "2122223333" come out
	 * as "(21) 2222-3333" in a fixed-line input because the third digit is not 9.
	 */
	public void TaskJsonLerPostExecute() {
		closeLoadingDialog();
		if (ret_info.equals("SUCCESS")) {
			endereco_entrada = logradouro+numero+cidade;
			button.setVisibility(View.VISIBLE);

			edit_nome.setText(nome);
			edit_fone1.setText(fone1);
			edit_fone2.setText(fone2);
			edit_fone3.setText(fone3);
			edit_cel1.setText(cel1);
			edit_cel2.setText(cel2);
			edit_cel3.setText(cel3);
			edit_email.setText(email);
			edit_site.setText(site);
			edit_logra.setText(logra);
			edit_logradouro.setText(logradouro);
			edit_numero.setText(numero);
			edit_complemento.setText(complemento);
			edit_numcomp.setText(numcomp);
			edit_cep.setText(cep);
			edit_bairro.setText(bairro);
			edit_uf.setText(uf);
			edit_cidade.setText(cidade);
			edit_pais.setText(pais);
			edit_slogan.setText(slogan);
			edit_demaisenderecos.setText(demaisenderecos);
			edit_texto.setText(texto);



			// A name that may not be edited is shown in a darker grey and cannot be changed.
			if (nome_editar.equals("1")){
				edit_nome.setEnabled(false);
				edit_nome.setTextColor(getResources().getColor(R.color.greydark));
			}
			// Admins continue to the activity or editorial step. Non-admins with a non-empty
			// ret_msg get a dialog whose OK closes the screen.
			if (admin>0){
				AdmEditorial();
			}else{
				if(!ret_msg.equals("")) {
					MensagemAlertaVoltar(ret_msg);
					Log.d("WSX","Não pode ser editado pelo anunciante");
				}
			}
		}else{
			MensagemAlertaGrave("Aviso", ret_msg);
		}
	}


	/**
	 * Builds the geocoding query from logra, logradouro, numero and cidade, each encoded and
	 * joined with "+", with keymapapi as the key and a Portuguese/Brazil bias; bairro, cep and uf
	 * are not part of it.
	 */
	public void BuscarGPS() {

		StringBuilder stringBuilder = new StringBuilder("https://maps.googleapis.com/maps/api/geocode/json?address=");

		try {
			stringBuilder.append(URLEncoder.encode(logra, "UTF-8"))
					.append("+")
					.append(URLEncoder.encode(logradouro, "UTF-8"))
					.append("+")
					.append(URLEncoder.encode(numero, "UTF-8"))
					.append("+")
					.append(URLEncoder.encode(cidade, "UTF-8"))
					.append("&sensor=false")
					.append("&key=")
					.append(URLEncoder.encode(keymapapi, "UTF-8"))
					.append("&language=pt-BR&region=br");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("BuscarGPS", "Erro ao encodar URL", e);
			return;
		}

		String str = stringBuilder.toString();
		Log.d("WSX", str);
		TaskJsonGoogleAPIGPSPre(str);
	}

	/**
	 * Shows the wait dialog before the lookup; TaskJsonGoogleAPIGPSPostExecute closes it.
	 */
	public void TaskJsonGoogleAPIGPSPre(String str) {
		this.URL_WS = str;
		Log.d(TAG,"TaskJsonLerPre URL_WS: "+URL_WS);

		loadDataWithMessage(Adm_Contrato_Editar.this, "Aguarde...");
		TaskJsonGoogleAPIGPSNovo(URL_WS);
	}

	/**
	 * Uses shorter 10-second timeouts. Failures go to falhaGPS instead of falhaRequisicao, so the
	 * save continues without new coordinates.
	 */
	private void TaskJsonGoogleAPIGPSNovo(String str) {
		new Thread(() -> {
			HttpURLConnection urlConnection = null;
			BufferedReader reader = null;

			try {
				URL url = new URL(str);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000);

				int responseCode = urlConnection.getResponseCode();

				if (responseCode != HttpURLConnection.HTTP_OK) {
					Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
					falhaGPS();
					return ;
				}

				reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				StringBuilder sb = new StringBuilder();
				String line;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				String jsonString = sb.toString();

				processarJsonGoogleAPIGPS(jsonString);

			} catch (SocketTimeoutException e) {
				Log.i(TAG, "Timeout ao ler o InputStream", e);
				falhaGPS();
			} catch (Exception e) {
				Log.i(TAG, "Erro ao acessar o JSON", e);
				falhaGPS();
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
	 * Works on the JSON text rather than the parsed tree. Any reply that contains ZERO_RESULTS
	 * anywhere, in any letter case, counts as a failed lookup.
	 */
	private void processarJsonGoogleAPIGPS(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Re-serializing removes the reply's whitespace, so in "lat":-22.9 the number begins
			// exactly five characters after the l of lat, the offset the extraction below relies
			// on.
			String str = jsonObject.toString();
			Log.d("WSX", "objeto do string  :"+str);

			String lat_google = "";
			String lng_google = "";

			// Starts as "Success". Another status such as REQUEST_DENIED still reaches the
			// extraction; if its text has no "location", indexOf gives -1, substring throws, and
			// ret_info becomes "Failure".
			ret_info = "Success";

			if (str.toLowerCase().contains("ZERO_RESULTS".toLowerCase())) {
				ret_info = "Failure";
				Log.d("WSX", "erro cod:"+jsonObject.getString("status"));
			} else {
				Log.d("WSX","-- STATUS: "+jsonObject.getString("status"));
				try{
					// extrai lat/lng do texto a partir do bloco "location"
					str = str.substring(str.indexOf("location"), str.length());
					int lat_indexOf = str.indexOf("lat");
					int lng_indexOf = str.indexOf("lng");
					// At most 10 characters are taken for each coordinate, up to the following
					// comma or brace. Example: from lat":-23.5505199 it keeps "-23.550519".
					lat_google = str.substring(lat_indexOf+5, lat_indexOf+15).split("[,}\"]")[0];

					lng_google = str.substring(lng_indexOf + 5, lng_indexOf + 15).split("[,}\"]")[0];

				} catch (Exception erro) {
					Log.e("WSX erro gps",erro.toString());
					lat_google = null;
					lng_google = null;
					ret_info = "Failure";
				}
				Log.d("WSX", "lat: :"+lat_google+"lng: :"+lng_google);

				// The values are null only after a failed extraction, and in that case the loaded
				// coordinates are kept.
				if(lat_google!=null) {
					Lat = lat_google;
				}
				if(lng_google!=null) {
					Lng = lng_google;
				}
			}
			// Runs only when the reply parsed as JSON. The post-execute step is what continues the
			// save; an HTTP error or a timeout reaches it through falhaGPS, while an unparseable
			// reply leaves the loading dialog open and nothing is saved.
			runOnUiThread(() -> TaskJsonGoogleAPIGPSPostExecute());


		} catch (Exception e) {
			Log.e("WSX",e.toString());
		}
	}


	/**
	 * Turns the lookup outcome into alterar_gps and continues the save in every case;
	 * GravarFinal's request later overwrites ret_info.
	 */
	public void TaskJsonGoogleAPIGPSPostExecute() {
		closeLoadingDialog();
		if(ret_info.equals("Failure")){
			alterar_gps = "2";
		}else{
			alterar_gps = "1";
		}
		GravarFinal();
	}

	/**
	 * Builds the activity picker. Index 0 holds the current activity, and the rows of
	 * adm_atividades follow in UNICODE collation order. A first pass counts the rows to size the
	 * array, and a second pass fills it.
	 */
	public void SpinnerAtividades() {

		leg_atividade = (TextView) findViewById(R.id.leg_atividade);
		comboatividades = (Spinner) findViewById(R.id.spinner_atividade);

		buttondropdownatividade = (ImageButton) findViewById(R.id.buttondropdownatividade);
		buttondropdownatividade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					comboatividades.performClick();
			}
		});

		// --- alterar estilo
		leg_atividade.setVisibility(View.VISIBLE);
		comboatividades.setVisibility(View.VISIBLE);
		// When editing is locked, the spinner and its button are disabled and the button is
		// hidden.
		if (atividade_editar.equals("1")){
			comboatividades.setEnabled(false);
			buttondropdownatividade.setEnabled(false);
			buttondropdownatividade.setVisibility(View.GONE);
		}else{
			buttondropdownatividade.setVisibility(View.VISIBLE);
		}

		int contar_registros = 0;

		try {
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("SELECT atividade FROM adm_atividades" +
					" order by atividade COLLATE UNICODE", null);
			if (cursor.moveToFirst()) {
				do {
					contar_registros++;

				} while (cursor.moveToNext());
			}
			Log.d("WSX", "SPINNER atividade:" + contar_registros);
			// One extra slot reserves index 0 for the activity already in use, so the current
			// value is offered even if the table lacks it.
			atividades = new String[contar_registros + 1];
			atividades[0] = atividade;

			cursor.moveToFirst();
			// tabela vazia gera excecao aqui e cai no aviso de atualizar o banco interno
			int i = 1;
			do {
				atividades[i] = cursor.getString(cursor.getColumnIndexOrThrow("atividade"));
				i++;
			} while (cursor.moveToNext());

		} catch (Exception e) {
			// The alert and the permanent message from Tabelas_Internas both tell the user the
			// local table must be refreshed.
			MensagemAlerta("Erro", "Erro ao abrir atividade." + e);
			Tabelas_Internas();
		} finally {
			bancodados.close();
		}
		Spinner spinner = (Spinner) findViewById(R.id.spinner_atividade);
		// The adapter gets whatever the atividades array holds when the try block ends.
		ArrayAdapter<String> adapter_at = new ArrayAdapter<String>(this, R.layout.adm_spinner_atividades, atividades);
		adapter_at.setDropDownViewResource(R.layout.my_spinner_item_adm);
		spinner.setAdapter(adapter_at);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the activity already in use; the entry picked always becomes
				// atividade.
				atividade = atividades[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		//indice do spinner
		if (atividade_editar.equals("1")){
			spinner.setSelection(0, true);
			View v = spinner.getSelectedView();
			((TextView) v).setTextColor(getResources().getColor(R.color.grey));
		}
	}

	/**
	 * Reuses pd to show a fixed instruction to refresh the local database from the admin menu.
	 */
	public void Tabelas_Internas() {
		pd.setMessage("É necessário atualizar o banco de dados interno. Vá no menu do administrador e clique em ATUALIZAR");
		pd.show();
	}


	/**
	 * The dialog cannot be cancelled, so the user cannot close it while a request runs; it is
	 * stored in the static field for closeLoadingDialog.
	 */
	public static void loadDataWithMessage(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(false);
		loadingDialog = builder.create();
		loadingDialog.show();
	}

	/**
	 * Does nothing when no dialog was created or the last one is already closed.
	 */
	public static void closeLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Called from worker threads, so the dialog work is moved to the UI thread.
	 */
	private void falhaRequisicao() {
		runOnUiThread(() -> {
			closeLoadingDialog();
			MensagemAlertaGrave("Erro", "Não foi possível concluir a comunicação com o servidor. Tente novamente.");
		});
	}

	/**
	 * Marks the lookup as failed on the worker thread, then continues on the UI thread so the save
	 * goes ahead with the existing coordinates.
	 */
	private void falhaGPS() {
		ret_info = "Failure";
		runOnUiThread(() -> TaskJsonGoogleAPIGPSPostExecute());
	}

	/**
	 * Masks phones while typing: the area code goes in parentheses, and the dash follows digit 7
	 * when the third digit is 9, otherwise digit 6. "21987654321" gives "(21) 98765-4321", and
	 * "2122223333" gives "(21) 2222-3333".
	 */
	public class FoneFixoeCelTextWatcher implements TextWatcher{

		/**
		 * A weak reference avoids keeping the view alive through the watcher.
		 */
		private final WeakReference<EditText> editTextWeakReference;

		public FoneFixoeCelTextWatcher(EditText editText) {
			editTextWeakReference = new WeakReference<EditText>(editText);
		}

		/**
		 * Set when the change removes more characters than it adds, which skips formatting so that
		 * a deleted separator is not put straight back.
		 */
		private boolean backspacingFlag = false;
		/**
		 * setText inside afterTextChanged re-enters this watcher; the flag makes that nested call
		 * only clear itself instead of formatting again.
		 */
		private boolean editedFlag = false;
		/**
		 * Number of characters after the cursor before the change. Restoring the selection at the
		 * length minus this value keeps the cursor at the same distance from the end.
		 */
		private int cursorComplement;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

			EditText editText = editTextWeakReference.get();
			cursorComplement = s.length()-editText.getSelectionStart();
			if(count > after){
				backspacingFlag = true;
			}else{
				backspacingFlag = false;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			EditText editText = editTextWeakReference.get();

			String string = s.toString();
			String phone = string.replaceAll("[^\\d]", "");

			if (!editedFlag) {
				// 10 stays only when there are fewer than 3 digits, and then the 7-digit branch
				// cannot run, so it never reaches substring.
				int SeisouSete = 10;
				if (phone.length() >= 3) {
					String b = phone.substring(2,3);
					if (b.equals("9")){
						SeisouSete = 7;
					}else{
						SeisouSete = 6;
					}
				}

				if (phone.length() >= 7 && !backspacingFlag) {
					editedFlag = true;
					String formatado = "("+ phone.substring(0,2)+")"+" "+phone.substring(2,(SeisouSete)) + "-" + phone.substring((SeisouSete));
					editText.setText(formatado);
					editText.setSelection(editText.getText().length() - cursorComplement);
				} else if (phone.length() >= 2 && !backspacingFlag) {
					editedFlag = true;
					String formatado = "("+ phone.substring(0,2)+")"+" "+phone.substring(2);
					editText.setText(formatado);
					editText.setSelection(editText.getText().length() - cursorComplement);
				}
			} else {
				// Clears the flag on the nested call caused by setText, so the next user edit is
				// formatted again.
				editedFlag = false;
			}
		}
	}

	/**
	 * Puts the dash after digit 7 in every case: "21987654321" gives "(21) 98765-4321", and 10
	 * digits "2122223333" give "(21) 22223-333". Seven digits "2198765" give "(21) 98765-" with an
	 * empty tail.
	 */
	public class FoneCelTextWatcher implements TextWatcher{

		/**
		 * Weak reference, with the same flags and cursor rule as the fixed-line-or-cell watcher.
		 */
		private final WeakReference<EditText> editTextWeakReference;

		public FoneCelTextWatcher(EditText editText) {
			editTextWeakReference = new WeakReference<EditText>(editText);
		}

		private boolean backspacingFlag = false;
		private boolean editedFlag = false;
		private int cursorComplement;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

			EditText editText = editTextWeakReference.get();
			cursorComplement = s.length()-editText.getSelectionStart();
			if(count > after){
				backspacingFlag = true;
			}else{
				backspacingFlag = false;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			EditText editText = editTextWeakReference.get();

			String string = s.toString();
			String phone = string.replaceAll("[^\\d]", "");

			if (!editedFlag) {
				// The 7-digit threshold matches the split point, so substring(2, 7) never runs
				// past the digits.
				if (phone.length() >= 7 && !backspacingFlag) {
					editedFlag = true;
					String formatado = "("+ phone.substring(0,2)+")"+" "+phone.substring(2,7) + "-" + phone.substring(7);
					editText.setText(formatado);
					editText.setSelection(editText.getText().length() - cursorComplement);
				} else if (phone.length() >= 2 && !backspacingFlag) {
					editedFlag = true;
					String formatado = "("+ phone.substring(0,2)+")"+" "+phone.substring(2);
					editText.setText(formatado);
					editText.setSelection(editText.getText().length() - cursorComplement);
				}
			} else {
				editedFlag = false;
			}
		}
	}
	/**
	 * Puts the dash after digit 6 in every case: "2122223333" gives "(21) 2222-3333", and six
	 * digits "212222" give "(21) 2222-" with an empty tail.
	 */
	public class FoneFixoTextWatcher implements TextWatcher{

		private final WeakReference<EditText> editTextWeakReference;

		public FoneFixoTextWatcher(EditText editText) {
			editTextWeakReference = new WeakReference<EditText>(editText);
		}

		private boolean backspacingFlag = false;
		private boolean editedFlag = false;
		private int cursorComplement;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

			EditText editText = editTextWeakReference.get();
			cursorComplement = s.length()-editText.getSelectionStart();
			if(count > after){
				backspacingFlag = true;
			}else{
				backspacingFlag = false;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			EditText editText = editTextWeakReference.get();

			String string = s.toString();
			String phone = string.replaceAll("[^\\d]", "");

			if (!editedFlag) {
				// The 6-digit threshold matches the split point, so substring(2, 6) never runs
				// past the digits.
				if (phone.length() >= 6 && !backspacingFlag) {
					editedFlag = true;
					String formatado = "("+ phone.substring(0,2)+")"+" "+phone.substring(2,6) + "-" + phone.substring(6);
					editText.setText(formatado);
					editText.setSelection(editText.getText().length() - cursorComplement);
				} else if (phone.length() >= 2 && !backspacingFlag) {
					editedFlag = true;
					String formatado = "("+ phone.substring(0,2)+")"+" "+phone.substring(2);
					editText.setText(formatado);
					editText.setSelection(editText.getText().length() - cursorComplement);
				}
			} else {
				editedFlag = false;
			}
		}
	}
}
