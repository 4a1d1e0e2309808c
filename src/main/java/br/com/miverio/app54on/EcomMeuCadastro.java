/*
 * Shows and edits the signed-in e-commerce customer's profile: name, email, phone, birthday, and a
 * document with its CPF/CNPJ type. onCreate reads the server base address from the "MiveRio"
 * database, and the user id, code and "editora" value from the "Usuario" database. loadPageTask
 * then downloads the profile. If the server says no registration exists, the flow either logs in a
 * cli "7" associate directly or hands off to EcomCadVerifica; otherwise MontaPagina fills the form
 * and wires its buttons. Background tasks and UI code share results only through fields such as
 * URL_WS, ret_info and erroconexao, so each URL must be set before its task starts and results
 * read only in onPostExecute.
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
import android.text.InputType;
import android.util.Log;
import android.view.View;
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
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomMeuCadastro extends Activity {

	ImageButton buttonVoltarPadrao;
	ProgressBar progressbar;
	Cursor cursor;
	Button button;
	/**
	 * Local SQLite database that holds the config table with conexdb, plus the pedido_usuario and
	 * ecomuser tables updated after a save or an associate login.
	 */
	String nomebanco="MiveRio";
	/**
	 * Local SQLite database whose config (editora) and login (free1, codigo) rows are read once in
	 * onCreate.
	 */
	String nomebancousuario="Usuario";
	SQLiteDatabase bancodados = null;
	SQLiteDatabase bancodadosusuario = null;
	/**
	 * Only forwarded to EcomAvisoPlus by EcomAviso; no code here changes it.
	 */
	String acaoseguinte="Inicio";
	private ProgressDialog pd;
	private String page;
	/**
	 * Result flag parsed from the server. loadPageTask compares it with "Failure", SalvaTask with
	 * "Success" and TaskJsonAssociado with "SUCCESS", each through String.equals.
	 */
	String ret_info="Failure";
	String texto="",email="",nomedigitado="",emaildigitado="",ddddigitado="",fonedigitado="";
	/**
	 * erroconexao becomes "SIM" whenever a download or JSON parse throws; each task checks it
	 * before any other result field.
	 */
	String erroconexao="",ret_erro_cod="",ret_erro="";
	String cad_nome="",cad_email="",cad_ddd="",cad_fone="",
			cad_birthdayday="",cad_birthdaymonth="",cad_birthdayyear="",
			cad_document="",cad_documenttype="";
	CheckBox doc1_checkbox,doc2_checkbox;
	/**
	 * Never reassigned in this class, so EcomCad and EcomAviso always send 0.
	 */
	int lojaid=0;
	/**
	 * Server-side customer id. Every JSON parser here overwrites it, and it is sent back in update
	 * and password requests.
	 */
	String ecomuserid="";
	/**
	 * Taken from login.free1; identifies the user in the profile, address and logoff requests.
	 */
	String sosuserid="";
	String origem="";
	String msgadm;
	String msgaviso;
	String msgerrodebug;
	/**
	 * Base address that every service path is appended to; it stays "" if the config row cannot be
	 * read.
	 */
	String conexdb="";
	/**
	 * Value of config.editora. "7" locks the name field and enables the direct associate login.
	 */
	String cli="";
	String codigo="",logado="",logadotipo="";
	protected EditText editfield,edit_nome,edit_email,edit_ddd,edit_fone;
	protected TextView leg_temp;
	protected TextView Texto;

	/**
	 * URL for the next request: written on the UI thread just before a task starts, and read by
	 * that task's doInBackground.
	 */
	private String URL_WS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		setContentView(R.layout.ecommeucadastro);

		Log.d("WSX", "********************* ECOMMEUCADASTRO ***************");

		// getStringExtra returns null when the extra is absent; the value is only logged and
		// forwarded to later screens.
		origem = getIntent().getStringExtra("origem");
		Log.d("WSX", "Origem: " + origem + " (extra)");

		Log.d("WSX", "recheck_frete:  desnecessária");

		msgerrodebug = getResources().getString(R.string.msgerrodebug);

		setTitle("Meu Cadastro");

		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		pd = new ProgressDialog(this, R.style.SOSStyledAlertDialog);

		// If the config table is empty, moveToFirst returns false and getString throws; the catch
		// below absorbs that and leaves conexdb as "".
		try {
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config",
					null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor
					.getColumnIndexOrThrow("conexdb"));

		} catch (Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		} finally {
			bancodados.close();
		}


		try {

			// Buscando CONFIG do USUARIO
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
			cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config",
					null);
			// Only a single config row is accepted; zero or several rows leave cli as "".
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));


			}
			// Same single-row rule: without exactly one login row, sosuserid and codigo stay "",
			// which marks the user as not logged in below.
			cursor = bancodadosusuario.rawQuery("select free1,codigo from login",
					null);
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				sosuserid = cursor.getString(cursor
						.getColumnIndexOrThrow("free1"));
				codigo = cursor.getString(cursor
						.getColumnIndexOrThrow("codigo"));

			}


		} catch (Exception erro) {
			Log.e("WSX 2", erro.toString());
		} finally {
			bancodadosusuario.close();
		}


		// codigo com 12 caracteres indica associado
		if (null != codigo && codigo.length() != 0 && !codigo.equals("null")) {

			// Reached when codigo is non-empty and not the text "null". For example,
			// "123456789012" (12 characters) gives ASSOCIADO and "12345" gives ANUNCIANTE.
			logado="SIM";
			if (codigo.length() == 12) {
				logadotipo = "ASSOCIADO";
			}else {
				logadotipo = "ANUNCIANTE"; 		}
		} else {
			logado="NÃO";
		}

		Log.d("WSX", "CLI (EDITORA):" +cli) ;
		Log.d("WSX", "LOGADO:" +logado) ;
		Log.d("WSX", "LOGADOTIPO:" +logadotipo) ;
		Log.d("WSX", "codigo:" +codigo) ;

		// Everything else happens after this load finishes: its onPostExecute chooses between
		// filling the form, the direct associate login and the registration check.
		new loadPageTask().execute();
	}


	/**
	 * finish() only schedules closing, so the code after it still runs and starts the verification
	 * screen in place of this one.
	 */
	public void EcomCadVerifica() {
		Log.d("WSX", "Finish");

		EcomMeuCadastro.this.finish();
		try {
			Intent Intent = new Intent(EcomMeuCadastro.this,
					EcomCadVerifica.class);
			Intent.setAction("android.intent.action.MAIN");
			Intent.putExtra("lojaid", 0);
			Intent.putExtra("origem", origem);

			EcomMeuCadastro.this.startActivity(Intent);

		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir." + e);
		}

	}


	/**
	 * Runs only after a profile load that was not a "NoCad" failure. It copies the cad_* values
	 * parsed by JSONFile2 into the form. It must run before addListenerOnButton, whose save
	 * handler reads edit_nome, edit_email, edit_ddd and edit_fone.
	 */
	public void MontaPagina(){

		//nome
		leg_temp = (TextView) findViewById(R.id.leg_nome);
		leg_temp.setVisibility(View.VISIBLE);
		edit_nome = (EditText) findViewById(R.id.nome);
		edit_nome.setText(cad_nome);
		edit_nome.setVisibility(View.VISIBLE);
		// For editora "7" the name is shown but cannot be edited; its current text is still sent
		// on save.
		if (cli.equals("7")){
			edit_nome.setEnabled(false);
		}


		//email
		leg_temp = (TextView) findViewById(R.id.leg_email);
		leg_temp.setVisibility(View.VISIBLE);
		edit_email = (EditText) findViewById(R.id.email);
		edit_email.setText(cad_email);
		edit_email.setVisibility(View.VISIBLE);

		//ddd
		leg_temp = (TextView) findViewById(R.id.leg_email);
		leg_temp.setVisibility(View.VISIBLE);
		edit_ddd = (EditText) findViewById(R.id.ddd);
		edit_ddd.setText(cad_ddd);
		edit_ddd.setVisibility(View.VISIBLE);

		//fone
		leg_temp = (TextView) findViewById(R.id.leg_fone);
		leg_temp.setVisibility(View.VISIBLE);
		edit_fone = (EditText) findViewById(R.id.fone);
		edit_fone.setText(cad_fone);
		edit_fone.setVisibility(View.VISIBLE);

		Texto = (TextView) findViewById(R.id.ecomuserid);
		Texto.setText("Cód.:"+ecomuserid);

		// The birthday block is made visible only when the server returned a non-empty day.
		if (!cad_birthdayday.equals("")){
			//dia / mes / ano
			//birthday
			leg_temp= (TextView) findViewById(R.id.leg_birthday);
			leg_temp.setVisibility(View.VISIBLE);
			//birthday_day
			editfield = (EditText)this.findViewById(R.id.birthday_day);
			editfield.setText(cad_birthdayday);
			editfield.setVisibility(View.VISIBLE);
			//birthday_month
			editfield = (EditText)this.findViewById(R.id.birthday_month);
			editfield.setText(cad_birthdaymonth);
			editfield.setVisibility(View.VISIBLE);
			//birthday_year
			editfield = (EditText)this.findViewById(R.id.birthday_year);
			editfield.setText(cad_birthdayyear);
			editfield.setVisibility(View.VISIBLE);
		}

		if (!cad_document.equals("")){
			//document
			leg_temp= (TextView) findViewById(R.id.leg_document);
			leg_temp.setVisibility(View.VISIBLE);
			editfield = (EditText)this.findViewById(R.id.document);
			editfield.setText(cad_document);
			editfield.setVisibility(View.VISIBLE);

			doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCPF);
			doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxCNPJ);
			doc1_checkbox.setVisibility(View.VISIBLE);
			// Sets the two boxes from cad_documenttype so at most one is checked; any other value,
			// such as "", leaves both unchecked.
			if (cad_documenttype.equals("CPF")){
				doc1_checkbox.setChecked(true);
			} else {
				doc1_checkbox.setChecked(false);
			}
			doc2_checkbox.setVisibility(View.VISIBLE);
			if (cad_documenttype.equals("CNPJ")){
				doc2_checkbox.setChecked(true);
			} else {
				doc2_checkbox.setChecked(false);
			}
		}

		// Makes the four action buttons visible only once the form holds the loaded data.
		button= (Button) findViewById(R.id.button);
		button.setVisibility(View.VISIBLE);
		button= (Button) findViewById(R.id.buttonsenha);
		button.setVisibility(View.VISIBLE);
		button= (Button) findViewById(R.id.buttonmeusenderecos);
		button.setVisibility(View.VISIBLE);
		button= (Button) findViewById(R.id.buttonlogoff);
		button.setVisibility(View.VISIBLE);

		addListenerOnButton();
	}



	/**
	 * Checking CPF makes it the document type and clears CNPJ. Unchecking it changes nothing, so
	 * the previous cad_documenttype is still sent on save.
	 */
	public void checkbox_clicked_cpf(View view) {

		doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCPF);
		doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxCNPJ);

		if (doc1_checkbox.isChecked()) {
			cad_documenttype="CPF";
			MensagemAlerta("Aviso","Você está se cadastrando como pessoa física");
			doc2_checkbox.setChecked(false);
		}
	}

	/**
	 * Mirror of the CPF handler: checking CNPJ sets the type and clears CPF, and unchecking keeps
	 * the old type.
	 */
	public void checkbox_clicked_cnpj(View view) {

		doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCPF);
		doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxCNPJ);

		if (doc2_checkbox.isChecked()) {
			MensagemAlerta("Aviso","Você está se cadastrando como pessoa jurídica");
			cad_documenttype="CNPJ";
			doc1_checkbox.setChecked(false);
		}
	}


    public void Sair() {
		Log.d("WSX", "Finish");
		EcomMeuCadastro.this.finish();
    }

	/**
	 * Profile parser. It expects a top-level object with a "retorno" array; each element is turned
	 * into a string and parsed again, and the last element's values win. A missing key, a
	 * non-object reply, or the empty page left by a failed request throws. That sets erroconexao
	 * to "SIM" and keeps whatever fields were already assigned.
	 */
	private void JSONFile2(String url) {
		try {
			page = new GetHttp(url).page;
			JSONObject json; // JSON Object

			JSONArray jsonArray = null;
			JSONTokener jsonTokener = new JSONTokener(page);
			json = (JSONObject) jsonTokener.nextValue();
			jsonArray = json.getJSONArray("retorno");
			JSONObject jObject = null;

			for (int i = 0; i < jsonArray.length(); i++) {
				jObject = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

				ret_info = jObject.getString("ret_info");
				ret_erro = jObject.getString("ret_erro");

				ecomuserid = jObject.getString("id");
				cad_nome = jObject.getString("nome");
				cad_email = jObject.getString("email");
				cad_ddd= jObject.getString("ddd");
				cad_fone = jObject.getString("fone");
				cad_birthdayday= jObject.getString("birthdayday");
				cad_birthdaymonth= jObject.getString("birthdaymonth");
				cad_birthdayyear= jObject.getString("birthdayyear");
				cad_document= jObject.getString("document");
				Log.d("WSX tipo doc", cad_document);
				cad_documenttype= jObject.getString("documenttype");
				Log.d("WSX nome ecomuser", cad_nome);

			}

			Log.d("WS", "Sincronizado com sucesso");
		} catch (Exception e) {
			Log.d("WSX", e.toString());
			erroconexao = "SIM";
		}
	}

	/**
	 * Save-result parser with the same "retorno" layout as JSONFile2. It reads ret_info, the error
	 * code "rc" into ret_erro_cod, and the customer id.
	 */
	private void JSONFile(String url) {
		try {
			page = new GetHttp(url).page;
			JSONObject json; // JSON Object

			JSONArray jsonArray = null;
			JSONTokener jsonTokener = new JSONTokener(page);
			json = (JSONObject) jsonTokener.nextValue();
			jsonArray = json.getJSONArray("retorno");
			JSONObject jObject = null;

			for (int i = 0; i < jsonArray.length(); i++) {
				jObject = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

				ret_info = jObject.getString("ret_info");
				ret_erro_cod = jObject.getString("rc");
				ecomuserid = jObject.getString("ecomuserid");

			}

			Log.d("WSX", "Sincronizado com sucesso");
		} catch (Exception e) {
			Log.d("WSX", e.toString());
			erroconexao = "SIM";
		}
	}


	/**
	 * Wires the five buttons. It must be called after the edit_* fields are assigned, which
	 * MontaPagina does just before.
	 */
	public void addListenerOnButton() {


		button = (Button) this.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

				nomedigitado = edit_nome.getText().toString();
				emaildigitado = edit_email.getText().toString();
				ddddigitado = edit_ddd.getText().toString();
				fonedigitado = edit_fone.getText().toString();
				String birthdaydigitado ="", documentdigitado="";

				editfield = (EditText)findViewById(R.id.birthday_day);
				String bd = editfield.getText().toString();
				// The birthday is sent only when the day is filled; an empty day sends "" even if
				// month and year were typed.
				if (!bd.equals("")){

					if (bd.length()==1){
						bd ="0" + bd;
						editfield.setText(bd);
					}
					editfield = (EditText)findViewById(R.id.birthday_month);
					String bm = editfield.getText().toString();
					if (bm.length()==1){
						bm ="0" + bm;
						editfield.setText(bm);
					}
					editfield = (EditText)findViewById(R.id.birthday_year);
					String bano = editfield.getText().toString();
					// Two-digit years get "20" in front. For example, 5 / 3 / 91 is padded to 05,
					// 03, 2091 and sent as "2091-03-05", and the padded text is written back into
					// the fields.
					if (bano.length()==2){
						bano ="20" + bano;
						editfield.setText(bano);
					}
					birthdaydigitado = bano +  "-" + bm + "-" + bd;//ano-mes-dia
				}

				editfield = (EditText)findViewById(R.id.document);
				documentdigitado =  editfield.getText().toString();

				// Reset so a failure left by an earlier request does not decide this save's
				// result.
				erroconexao = "NÃO";
				// Each value goes through Uri.encode before RemoveEspacos runs on the whole
				// address. The document type sent is the one held in cad_documenttype, not read
				// back from the checkboxes.
				URL_WS=conexdb + "services/ecom/ret_ecomuser_update.php?ecomuserid=" + Uri.encode(ecomuserid) + "&nome=" +Uri.encode(nomedigitado);
				URL_WS = URL_WS + "&ddd=" + Uri.encode(ddddigitado) + "&fone=" + Uri.encode(fonedigitado)+ "&email=" + Uri.encode(emaildigitado) + "&birthday=" + Uri.encode(birthdaydigitado) + "&document=" + Uri.encode(documentdigitado) + "&documenttype=" +Uri.encode(cad_documenttype);
				URL_WS=RemoveEspacos(URL_WS);

				Log.d("WSX", URL_WS);

				// SalvaTask reads URL_WS in the background, so the assignment above must come
				// before execute.
				new SalvaTask().execute();
			}

		});


		button = (Button) this.findViewById(R.id.buttonsenha);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				EcomUserSenha();
			}

		});

		button = (Button) this.findViewById(R.id.buttonmeusenderecos);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				EcomMeusEnderecos();
			}

		});



		buttonVoltarPadrao = (ImageButton) this
				.findViewById(R.id.buttonvoltarpadrao);
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Sair();
			}

		});

		button = (Button) this.findViewById(R.id.buttonlogoff);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				EcomLogoff();
			}

		});

	}


	public void EcomUserSenha() {
		try {
			Intent Intent = new Intent(this, EcomUserSenha.class);

			Intent.putExtra("ecomuserid", ecomuserid);

			Intent.setAction("android.intent.action.MAIN");
			EcomMeuCadastro.this.startActivity(Intent);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível avançar"
					+ e);
		}
	}
	/**
	 * The address screen gets sosuserid under the key "userid", while the logoff screen receives
	 * it as "sosuserid".
	 */
	public void EcomMeusEnderecos() {
		try {
			Intent Intent = new Intent(this, EcomMeusEnds.class);

			Intent.putExtra("userid", sosuserid);
			Intent.putExtra("origem", origem);
			Intent.setAction("android.intent.action.MAIN");
			EcomMeuCadastro.this.startActivity(Intent);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível avançar"
					+ e);
		}
	}

	public void EcomLogoff() {
		try {
			Intent Intent = new Intent(this, EcomLogoff.class);

			Intent.putExtra("sosuserid", sosuserid);
			Intent.putExtra("origem", origem);
			Intent.setAction("android.intent.action.MAIN");
			EcomMeuCadastro.this.startActivity(Intent);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível avançar"
					+ e);
		}
	}

	/**
	 * Reached from the duplicate-email dialog; passes the email just typed, along with origin and
	 * user id.
	 */
	public void EcomCad() {
		try {
			Intent Intent = new Intent(this, EcomCad.class);

			Intent.putExtra("lojaid", lojaid);
			Intent.putExtra("origem", origem);
			Intent.putExtra("sosuserid", sosuserid);
			Intent.putExtra("email", emaildigitado);

			Intent.setAction("android.intent.action.MAIN");
			EcomMeuCadastro.this.startActivity(Intent);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível avançar"
					+ e);
		}
	}

	/**
	 * Uri.encode leaves apostrophes as they are, so an apostrophe typed in a field reaches this
	 * point and becomes the acute accent U+00B4. Spaces inside encoded values are already %20, so
	 * the space rule only affects unencoded parts such as conexdb.
	 */
	public String RemoveEspacos(String nomeurl) {
		// Tira aspas se tiver
		nomeurl = nomeurl.replaceAll("'", "\u00b4");

		// Tira espaços se tiver
		nomeurl = nomeurl.replaceAll(" ", "%20");

		return nomeurl;
	}


	/**
	 * Closes this screen and opens EcomAvisoPlus with msgaviso, msgadm and acaoseguinte, an empty
	 * origin, and lojaid 0.
	 */
	public void EcomAviso() {
		try {

			Log.d("WSX", "Finish");

			EcomMeuCadastro.this.finish();
			Intent Intent = new Intent(EcomMeuCadastro.this,
					EcomAvisoPlus.class);
			Intent.setAction("android.intent.action.MAIN");

			Intent.putExtra("msg", msgaviso);
			Intent.putExtra("msgadm", msgadm);
			Intent.putExtra("acaoseguinte", acaoseguinte);

			Intent.putExtra("origem", "");
			Intent.putExtra("lojaid", lojaid);

			EcomMeuCadastro.this.startActivity(Intent);

		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir." + e);
		}
	}


	/**
	 * Informational dialog that shows only msg; pressing ok just dismisses it.
	 */
	public void MensagemAlerta(String titulo, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		builder.setMessage(msg);
		builder.setNeutralButton("ok", null);
		builder.show();
	}

	/**
	 * Not cancelable, so the user must press OK, which closes this screen and opens the
	 * registration screen.
	 */
	public void MensagemAlertaLogin(String titulo, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,	R.style.EcomStyledDialog);
		builder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("WSX", "Finish");
				EcomMeuCadastro.this.finish();
				EcomCad();
			}
		});
		builder.show();
	}

	/**
	 * Pressing ok closes this screen; dismissing the dialog in another way, such as Back, leaves
	 * the screen open.
	 */
	public void MensagemAlertaVoltar(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,	R.style.EcomStyledDialog);
		builder.setMessage(msg).setNeutralButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("WSX", "Finish");
				EcomMeuCadastro.this.finish();
			}
		});
		builder.show();
	}

	/**
	 * Entry point for the direct associate login. loadPageTask calls it for a cli "7" associate
	 * without a registration, and InformarEmail calls it again. email is "" on the first call, and
	 * it is the only value URL-encoded here.
	 */
	public void LoginDiretoAssociado() {

		URL_WS = conexdb
				+ "services/ecom/adm/ret_ecom_user_novo_login_associado.php?&gsosuserid="
				+ sosuserid + "&cli=" + (cli) + "&codigo=" + codigo
				+ "&email=" + Uri.encode(email);

		Log.d("WSX", URL_WS);

		new TaskJsonAssociado().execute();

	}

	private class TaskJsonAssociado extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// ret_info is not reset here, so it keeps the value left by the previous parse until
			// JSONFileAssociado overwrites it.
			erroconexao = "";
			ret_erro = "";
			Toast.makeText(EcomMeuCadastro.this, "Aguarde...",
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONFileAssociado(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (erroconexao.equals("SIM")) {
				Log.d("WSX", "erro conexao, vai para confirmar perguntar logar");
				MensagemAlerta("Erro", "Houve um erro inesperado.");
			} else if (ret_info.equals("SUCCESS")) {

					// On success the new id is stored locally and the profile is loaded again from
					// the server. The reload also runs when the local write fails.
					try {

						// registrar ecomuserid no banco local
						bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
						// Integer.valueOf throws for a non-numeric id, which lands in the catch
						// and shows the error alert. With no WHERE clause, every row of the table
						// gets the id.
						String strSQL = "UPDATE pedido_usuario set ecomuserid="
								+ Integer.valueOf(ecomuserid);
						Log.d("WSX", strSQL);
						bancodados.execSQL(strSQL);

						String strSQL2 = "UPDATE ecomuser set ecomuserid=?";
						Log.d("WSX", strSQL2);
						bancodados.execSQL(strSQL2, new Object[] { ecomuserid });

					} catch (Exception e) {
						Log.d("WSX", "erro gravar db ecomuser apos json "
								+ e.toString());
						MensagemAlerta("Erro", "Houve um erro inesperado.");
					} finally {
						bancodados.close();
					}

					Log.d("WSX", "volta ao inicio...");
					new loadPageTask().execute();

				} else {
					// Any other reply asks for a contact email, and sending it repeats the
					// associate login. This can repeat until the server reports success or the
					// user cancels.
					InformarEmail();
					Log.d("WSX", "vai para Confirmar_Perguntar_Logar");
				}

		}

	}

	/**
	 * Same "retorno" layout as the other parsers, but the result flag comes from the key "ri".
	 */
	private void JSONFileAssociado(String url) {
		try {
			page = new GetHttp(url).page;
			JSONObject json; // JSON Object

			JSONArray jsonArray = null;
			JSONTokener jsonTokener = new JSONTokener(page);
			json = (JSONObject) jsonTokener.nextValue();
			jsonArray = json.getJSONArray("retorno");
			JSONObject jObject = null;

			for (int i = 0; i < jsonArray.length(); i++) {
				jObject = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

				ret_info = jObject.getString("ri");
				ecomuserid = jObject.getString("ecomuserid");

				ret_erro = jObject.getString("ret_erro");

				Log.d("WSX", "ret_info " + ret_info);
				Log.d("WSX", "ecomuserid " + ecomuserid);
			}

			Log.d("WSX", URL_WS);


		} catch (Exception e) {
			Log.e("WSX", "ERRO NO JSON " + e.toString());
			erroconexao = "SIM";
		}
	}

	/**
	 * Builds an email prompt. ENVIAR stores the text, even if empty, in email and repeats
	 * LoginDiretoAssociado; CANCELAR closes this screen.
	 */
	public void InformarEmail() {

		final EditText taskEditText = new EditText(this);
		taskEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		AlertDialog dialog = new AlertDialog.Builder(this,	R.style.EcomStyledDialog).setTitle("Email para contato")
				.setMessage("Informe um email de contato para o seu cadastro:")
				.setView(taskEditText)
				.setPositiveButton("ENVIAR",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								email = String.valueOf(taskEditText.getText());
								LoginDiretoAssociado();
							}
						})
				.setNegativeButton("CANCELAR",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {

								Log.d("WSX", "Finish");
								EcomMeuCadastro.this.finish();

							}
						}).create();
		dialog.show();

	}

	/**
	 * Sends the save request built by the save button's listener and reports its outcome with
	 * dialogs.
	 */
	public class SalvaTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {

			JSONFile(URL_WS);

			return null;
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


			// Close progressbar
			if (progressbar.isShown()) {
				progressbar.setVisibility(View.GONE);
			}



			if (!erroconexao.equals("SIM")) {
				if (ret_info.equals("Success")) {

					try {
						bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
						// Neither UPDATE has a WHERE clause, so every row of pedido_usuario and
						// ecomuser receives the id; the name and email stored are the typed ones.
						bancodados.execSQL("UPDATE pedido_usuario set ecomuserid=?"
								+ ", ecomuseremail=?, ecomusernome=?",
								new Object[] { Integer.valueOf(ecomuserid), emaildigitado, nomedigitado });

						bancodados.execSQL("UPDATE ecomuser set ecomuserid=?",
								new Object[] { ecomuserid });

						// close database connection
						bancodados.close();

						MensagemAlerta("", "Dados atualizados.");

					} catch (Exception erro) {
						MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.\nNão foi possível verificar seu cadastro neste momento.");
					}

				} else if(ret_erro_cod.equals("1")) {
					// Server code "1" means the email belongs to another registration, so the user
					// is offered the registration screen.
					MensagemAlertaLogin("Aviso",
							"Este email já está cadastrado.");
				} else {
					MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.\nNão foi possível verificar seu cadastro neste momento.");

				}

			} else {
				MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.\nNão foi possível verificar seu cadastro neste momento.");
			}

		}
	}


	/**
	 * Loads the profile for sosuserid; started from onCreate and again after a successful
	 * associate login.
	 */
	public class loadPageTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			erroconexao = "NÃO";
			ret_info="";
			// sosuserid is appended without encoding, and an empty id still sends the request.
			URL_WS=conexdb + "services/ecom/ret_ecomuser.php?userid="+sosuserid;

			Log.d("WSX", URL_WS);

			progressbar.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(String... params) {
			JSONFile2(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Close progressbar
			if (progressbar.isShown()) {
				progressbar.setVisibility(View.GONE);
			}

			Log.d("WSX RET_INFO ", ret_info);
			Log.d("WSX RET_ERRO ", ret_erro);
			Log.d("WSX ERRO CONEXAO ", erroconexao);


			if (!erroconexao.equals("SIM")) {

				// Only this exact pair counts as "no registration". Any other reply without a
				// connection error, including other failures, shows the form with whatever cad_*
				// values were parsed.
				if (ret_info.equals("Failure") && ret_erro.equals("NoCad")){
					Log.d("WSX ECOMCADVERIFICA ", "");

					// associado da editora 7 entra direto
					if (cli.equals("7") && logadotipo.equals("ASSOCIADO")){
						// Together with the 12-character codigo rule in onCreate, this limits the
						// direct login to associates of editora "7"; everyone else goes through
						// EcomCadVerifica.
						LoginDiretoAssociado();
					} else {
						EcomCadVerifica();
					}

				} else {
					MontaPagina();

				}

			} else {
				MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.\nNão foi possível verificar seu cadastro neste momento.");
			}
		}
	}


	/**
	 * Performs a blocking HTTP GET inside its constructor, so it is only built from the
	 * doInBackground methods. Any failure is logged and swallowed, leaving page as "", so the
	 * caller's JSON parse throws and reports the connection error.
	 */
	class GetHttp {

		public String page = "";

		public GetHttp(String url) throws Exception {
			BufferedReader reader = null;
			String line;
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent", "android");
				HttpGet get = new HttpGet();
				get.setHeader("Content-Type", "text/plain; charset=utf-8");
				get.setURI(new URI(url));
				HttpResponse response = client.execute(get);
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				line = null;
				StringBuffer buffer = new StringBuffer("");
				// Lines are rejoined with the platform separator, which the JSON tokener treats as
				// whitespace.
				String separator = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((line = reader.readLine()) != null) {
					buffer.append(line + separator);
					Log.d("GetHttp", buffer.toString());
				}
				reader.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");
				this.page = buffer.toString();
			} catch (Exception e) {
				Log.e("GetHttp", e.toString());
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.e("GetHttp", e.toString());
					}
				}
			}
		}
	}

}
