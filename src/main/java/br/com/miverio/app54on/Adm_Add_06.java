/*
 * Runs the last step of the admin's new-client sign-up. onCreate reads settings from the local
 * "Usuario" and "MiveRio" SQLite databases and loads the draft row of adm_novocli (selecionado=1)
 * into the form. It then builds the product, edition and payment spinners, first asking the web
 * service for a default product and edition if the draft has none. The OK button saves the form
 * back to the draft and shows two confirmation dialogs. Gravar then packs every draft field into
 * one GET URL that Json_Gravar sends off the UI thread; on SUCCESS the draft is deleted and
 * CadastroDetalhe2 opens. URL_WS, ret_info, erroconexao and the chosen values are plain fields
 * shared between the UI thread and the background tasks.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Adm_Add_06 extends Activity {
 
 /**
  * Form inputs bound in onCreate; their text is copied into the matching String fields only when
  * the OK button is pressed.
  */
 protected EditText edit_cto;
 protected EditText edit_autorizante;
 protected EditText edit_cargo;
 protected EditText edit_valor;
 protected EditText edit_vezes;
 protected EditText edit_valparcela;
 protected EditText edit_iniciopagto;
 
 protected EditText edit_desconto;
 protected EditText edit_senha; 
 protected EditText edit_entrada; 
 
 protected TextView campo; 
 
 /**
  * Arrays backing the three spinners: index 0 holds the current or default value, and the real
  * choices start at index 1.
  */
 String[] modpagtos;
 String[] edicoes;
 String[] produtos;

 /**
  * Shared cursor, reassigned by every query in this class.
  */
 Cursor cursor;
 Button button;
 ProgressBar progressbar;
 /**
  * Built on the UI thread and read by both background tasks in doInBackground, instead of the
  * argument passed to execute.
  */
 private String URL_WS;
 private String page;
 private ProgressDialog pd;
 
 private ImageButton btnSpeak_autorizante;
 private ImageButton btnSpeak_cargo;

 /**
  * Request code that onActivityResult matches to pick out speech-recognition results.
  */
 private final int REQ_CODE_SPEECH_INPUT = 100;
 /**
  * Names the field ("autorizante" or "cargo") that receives recognized speech; myButtonListener
  * sets it just before starting recognition.
  */
 String campo_ouvir = "";
 
 /**
  * Counts how many times Json_Gravar has started.
  */
 int contador_gravar =0;
 /**
  * Semicolon-joined ids of the selected activities, built in onCreate and sent to the server as
  * ativid.
  */
 String cats="";
 /**
  * Defaults returned by the product/edition service; a spinner uses them as entry 0 when the draft
  * has no product or edition.
  */
 String produto_padrao = "";
 String edicao_padrao = "" ;
 
 /**
  * Set to "SIM" by the JSON readers on any exception; Gravar resets it to "NÃO" before each send,
  * and Json_Gravar checks it first.
  */
 String erroconexao = "NÃO";
 /**
  * Base address read from the MiveRio config table; every service path is appended to it.
  */
 String conexdb="";
 
 /**
  * Reset to "Failure" in each task's onPreExecute, so only a "SUCCESS" from the current response
  * leads to finishing.
  */
 String ret_info="Failure";
 String ret_msg="";
 /**
  * Client id returned by the server after a save, later passed on with a "00" prefix.
  */
 String andautonum="";
 String msgerrodebug ="";
 
 /**
  * Database names passed to openOrCreateDatabase, for the app data and the logged-in user data.
  */
 String nomebanco = "MiveRio";
 String nomebancousuario = "Usuario";
 
 SQLiteDatabase bancodados= null;
 SQLiteDatabase bancodadosusuario= null;
 
 String editora ="";
 String codguia ="";
 String userid="";
 String nome ="";
 String slogan ="";
 String fone1="";
 String fone2="";
 String fone3="";
 String cel1="";
 String cel2="";
 String cel3="";
 String email ="";
 String email_tipo ="";
 String site ="";
 String ativid="";
 String pais="";
 String uf ="";
 String cep="";
 String cidade="";
 String logradouro="";
 String bairro="";
 String numero="";
 String complemento="";
 String lat ="";
 String lng ="";
 String cto = "";
 String valor = "";
 String autorizante = "";
 String cargo = "";
 String modpagto = "";
 String vezes = "";
 String valparcela = "";
 String entrada = "";
 String iniciopagto ="";
 String desconto = "";
 String senha = "";
 
 /**
  * Shown in the step label as "Etapa 6 de 6".
  */
 String etapaatual ="6";
 String totaletapas ="6";
	
 /**
  * Current product and edition; BuscaRascunho loads them, the spinners change them, and while
  * either is empty the defaults are fetched from the server.
  */
 String produto ="";
 String edicao ="";
 String sigla ="";
 String nomeadmin ="";
 /**
  * Editora code read at startup; FormataFone uses it to choose the phone separator.
  */
 String cli ="";
 
 @Override
public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.adm_add_06);
	 Log.d("WSX ACTITIVY","********************* ADM_ADD_06 ***************");
	 
	 // Created once here and reused by Json_Gravar to block the screen while saving.
	 pd = new ProgressDialog(this, R.style.EcomStyledDialog);
	 
	 // Reads cli only when config has exactly one row; any exception is swallowed and cli stays
	 // empty.
	 try 
	{
		bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
		cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
		if (cursor.getCount() ==1)
		{
			cursor.moveToFirst();
			cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));	
		}
	} catch (Exception e) {} finally {
	bancodadosusuario.close();
	}	 
	 
	 try {
		bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
		// If the config table is empty, getString throws, the catch logs it, and conexdb stays
		// empty.
		cursor = bancodados.rawQuery("select conexdb from config", null);
		cursor.moveToFirst();
		conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} catch (Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		} finally {
		bancodados.close();
		}
		
	progressbar = (ProgressBar) findViewById(R.id.loadingBar);
	addListenerOnButton();
	
	campo = (TextView) findViewById(R.id.leg_etapa);
	campo.setText("Etapa "+etapaatual+" de "+totaletapas);	
	
	edit_cto = (EditText) findViewById(R.id.cto);
	edit_autorizante = (EditText) findViewById(R.id.autorizante);
	edit_cargo = (EditText) findViewById(R.id.cargo);
	edit_valor = (EditText) findViewById(R.id.preco);
	edit_vezes = (EditText) findViewById(R.id.vezes);
	edit_valparcela = (EditText) findViewById(R.id.valparcela);
	edit_iniciopagto = (EditText) findViewById(R.id.iniciopagto);
	edit_entrada = (EditText) findViewById(R.id.entrada);  
	
	edit_cto.requestFocus(); 
	
	// When the msgerrodebug string resource is "On", the form is prefilled with sample values;
	// BuscaRascunho below can still overwrite them from the draft row.
	msgerrodebug = getResources().getString(R.string.msgerrodebug);
	
	if (msgerrodebug.equals("On")) {
	   setTitle("Adm_Add_06");
	   edit_cto.setText("X100");
	   edit_autorizante.setText("Fulano de Tal");
	   edit_cargo.setText("Dir Coml");
	   edit_valor.setText("150,00");
	   }
	
	// With pt-BR, MoneyTextWatcher treats typed digits as cents and shows the amount with the
	// Brazilian separators; the date field gets a two-two-four digit slash mask.
	Locale myLocale = new Locale("pt", "BR");
	
	edit_valor.addTextChangedListener(new MoneyTextWatcher(edit_valor, myLocale));
	edit_valparcela.addTextChangedListener(new MoneyTextWatcher(edit_valparcela, myLocale));		     
    edit_entrada.addTextChangedListener(new MoneyTextWatcher(edit_entrada, myLocale));
    edit_iniciopagto.addTextChangedListener(Mask.insert("##/##/####", edit_iniciopagto));
     
	
	// userid (free1) and nomeadmin (free5) come from login, and editora and codguia from config,
	// each only when its table has exactly one row.
	try 
	{
		bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
		cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
		
		if (cursor.getCount() ==1)
		{
			cursor.moveToFirst();
			userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
			nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
				
		}
		cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
		if (cursor.getCount() ==1)
		{
			
			cursor.moveToFirst();
			editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
			codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
					
		}
	} catch (Exception e) {} finally {
	bancodadosusuario.close();
	}
	
	
	
	// The draft's city is sent to the default product/edition service.
	try 
	{
		bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
		cursor = bancodados.rawQuery("SELECT cidade FROM adm_novocli WHERE selecionado=1", null);
		if (cursor.getCount() ==1)
		{
			
			cursor.moveToFirst();
			cidade = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
		}
	}catch (Exception e) {
		Log.d("WSX", "Erro ao buscar CONEXDB");
		} finally {
	bancodados.close();
	}
	// Replaces any debug title with the admin's name.
	setTitle("ADM: "+nomeadmin);
	 
	 btnSpeak_autorizante = (ImageButton) findViewById(R.id.btnSpeak_autorizante);
	 btnSpeak_cargo = (ImageButton) findViewById(R.id.btnSpeak_cargo);		         
	 btnSpeak_autorizante.setOnClickListener(myButtonListener);
	 btnSpeak_cargo.setOnClickListener(myButtonListener);  
	 
	 // Must run after the EditTexts are bound and after userid, editora and cidade are loaded,
	 // because it fills the fields and may start the default fetch that uses those values.
	 BuscaRascunho();
	 
	 
	 // Joins the selected activity ids, adding ";" before every id after the first; for ids 3, 7
	 // and 12, cats becomes "3;7;12".
	 String v;
     int contador = 0;
     bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
     cursor = bancodados.rawQuery("SELECT id FROM adm_atividades WHERE selecionado=1", null);
     cats = "";
     if  (cursor.moveToFirst()) 
     {
     do { 
     v=""; 
     ++contador; 
     if (contador > 1) {v =";";} v += cursor.getString(cursor.getColumnIndexOrThrow("id"));
     cats += v;					
		} while (cursor.moveToNext());		
     
	}
	// An empty selection only triggers a warning; it does not stop the user from saving.
	if (cats.equals(""))
		{
		 MensagemAlertaGrave("Erro","Houve um problema com as atividades que você selecionou, volte e selecione novamente.");
		}
		
}


/**
 * Builds the default product/edition URL, URL-encoding only the city; if encoding fails, the city
 * parameter is left out. The result comes back through produto_padrao and edicao_padrao.
 */
public void BuscaProdutoEdicaoPadrao()
{  
  String passcidade="";
  try {
	 passcidade = "&cidade="+URLEncoder.encode(cidade, "utf-8");
  } catch (UnsupportedEncodingException e) {e.printStackTrace();}  
  URL_WS = conexdb+"services/adm/adm_produto_padrao_cidade.php?userid="+userid;
  URL_WS+="&cli="+editora;
  URL_WS+=passcidade;
  Log.d("WSX Json",URL_WS);
  new Json_ProdutoEdicao().execute(URL_WS);
}	

/**
 * Fetches the defaults in the background, then builds all three spinners on the UI thread once the
 * fields are set.
 */
public class Json_ProdutoEdicao extends AsyncTask<String, Void, Void> {
		 
		@Override
		protected void onPreExecute() {
		 super.onPreExecute();
		 progressbar.setVisibility(View.VISIBLE);
		 ret_info="Failure";}
		 
		@Override
		protected Void doInBackground(String... arg0) {
		JSONFileProdutoEdicao(URL_WS);
		return null;}
		 
		@Override
		protected void onPostExecute(Void result) {
		  super.onPostExecute(result);
		  // Hides the loading bar only if it is visible.
		  if (progressbar.isShown()) {progressbar.setVisibility(View.GONE);}
		  SpinnerProduto();
			SpinnerEdicao();
			SpinnerModpagto();
		   }
	    }
	
/**
 * Expects an object whose "retorno" array holds the reply entries; with several entries, the last
 * one's values win. On any failure, erroconexao becomes "SIM" and the defaults keep their old
 * values, so spinner entry 0 may be empty.
 */
private void JSONFileProdutoEdicao(String url) {
	  try
	   {
	   GetHttp getHttp = new GetHttp(url);
	   page = getHttp.page; 
	   JSONTokener jsontokener = new JSONTokener(page);		
	   JSONObject  jsonobject_locais = (JSONObject) jsontokener.nextValue();
	   JSONArray jsonarray_produtos = jsonobject_locais.getJSONArray("retorno");
		  
		for (int s2 = 0; s2 < jsonarray_produtos.length(); s2++)
		{
			// Each element is turned into text and parsed again, which works whether the entry is
			// a nested object or a string holding JSON.
			JSONTokener jsontokener_retorno = new JSONTokener(jsonarray_produtos.getString(s2));
            JSONObject  jsonobject_retorno = (JSONObject) jsontokener_retorno.nextValue();
			ret_info = jsonobject_retorno.getString("ret_info");
			produto_padrao = jsonobject_retorno.getString("pd");
			edicao_padrao = jsonobject_retorno.getString("ed");
			}
		 } catch (Exception e) 
			{
			Log.d("WSX",e.toString());
			erroconexao = "SIM";
			}					 
	}

/**
 * Saves every field to the draft row before checking required fields, so the typed data is kept
 * even when the check fails. Values go in as bound arguments.
 */
public void addListenerOnButton() 
{	
	button = (Button) findViewById(R.id.buttonok);
	button.setOnClickListener(new View.OnClickListener() {
	 public void onClick(View arg0) {		
		
		 cto = edit_cto.getText().toString();
		 valor = edit_valor.getText().toString();
		 valparcela = edit_valparcela.getText().toString();
		 entrada = edit_entrada.getText().toString();
		 autorizante = edit_autorizante.getText().toString();		 
		 cargo = edit_cargo.getText().toString();
		 vezes = edit_vezes.getText().toString();
		 iniciopagto = edit_iniciopagto.getText().toString();
		 
		 
		 //ATUALZIA BANCO LOCAL
		 bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
		 String sql = "UPDATE adm_novocli set cto =?" ;
		 sql += ", valor =?" ;
		 sql += ", autorizante =?" ;
		 sql += ", cargo_autoriz =?" ;
		 sql += ", valparcela =?" ;
		 sql += ", vezes =?" ;
		 sql += ", iniciopagto =?" ;
		 sql += ", entrada =?" ;
		 sql += ", produto =?" ;
		 sql += ", edicao =?" ;
		 sql += ", modpagto =?";
		 sql += " WHERE selecionado=1" ;
		 bancodados.execSQL(sql, new Object[]{cto, valor, autorizante, cargo, valparcela, vezes, iniciopagto, entrada, produto, edicao, modpagto});
		 Log.d("WSX","Gravando db "+sql);
		 bancodados.close();
				 
		 // Required fields: autorizante, cto, produto and edicao; only when all are non-empty does
		 // the flow continue to Confirmar.
		 if(autorizante.equals("") || cto.equals("") || produto.equals("") || edicao.equals("")) {
         MensagemAlerta("Aviso", "Os campos AUTORIZANTE, CTO, PRODUTO e EDIÇÃO são obrigatórios");} 
		 else { Confirmar();}				
	}});
}

/**
 * Hides the keyboard and shows a summary of the entered values; "SIM" leads to ConfirmarGravar,
 * "NÃO" returns to editing.
 */
public void Confirmar()
 {	
 	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(edit_valor.getWindowToken(), 0);
    
    String strinfo = "Cto: "+cto;
    strinfo +="\nAutorizante: "+autorizante;
    strinfo +="\nCargo: "+cargo;
   	strinfo +="\nProduto: "+produto;
   	strinfo +="\nEdição: "+edicao;
   	strinfo +="\nValor: "+valor;
   	strinfo +="\nCobrança: "+modpagto;
   	strinfo +="\nVezes: "+vezes;
   	strinfo +="\nValor Parcela: "+valparcela;
   	strinfo +="\nInício de Pagto: "+iniciopagto;
   	strinfo +="\nValor da Entrada: "+entrada;
   	 	
	AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
	dialog.setTitle("Confirmar");
	dialog.setMessage("O que você digitou está correto ?\n\n"+strinfo);
	dialog.setIcon(R.drawable.ecomalerta);
	dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {ConfirmarGravar();}});
	dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {Editar();}});
	dialog.show();
}
	
/**
 * Second confirmation before anything is sent; only "SIM" here calls Gravar.
 */
public void ConfirmarGravar()
{
	AlertDialog.Builder dialog_2 = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
	dialog_2.setTitle("Aviso");
	dialog_2.setMessage("Cliente novo seré enviado para o servidor. Aguarde o final do processamento.  posso continuar ?");
	dialog_2.setIcon(R.drawable.upload);
	dialog_2.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {Gravar();}});
	dialog_2.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {Editar();}});
	dialog_2.show();	
}
	
/**
 * Returns focus to the CTO field and asks for the soft keyboard.
 */
public void Editar()
 {
 	edit_cto.requestFocus();
 	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    imm.showSoftInput(edit_cto, InputMethodManager.SHOW_IMPLICIT); 	
 }
 
/**
 * Reads the save reply the same way as the default fetch, but takes ret_info, ret_msg and
 * andautonum. An empty page from GetHttp makes nextValue throw, so network failures also end here
 * with erroconexao set to "SIM".
 */
private void GravarFile(String url) {
	  try
	   {				  
	   GetHttp getHttp = new GetHttp(url);
	   page = getHttp.page; 
	   JSONTokener jsontokener = new JSONTokener(page);		
	   JSONObject  jsonobject_locais = (JSONObject) jsontokener.nextValue();
	   JSONArray jsonarray_produtos = jsonobject_locais.getJSONArray("retorno");
		  
		for (int s2 = 0; s2 < jsonarray_produtos.length(); s2++)
		{
			JSONTokener jsontokener_retorno = new JSONTokener(jsonarray_produtos.getString(s2));
            JSONObject  jsonobject_retorno = (JSONObject) jsontokener_retorno.nextValue();
			ret_info = jsonobject_retorno.getString("ret_info");
			ret_msg = jsonobject_retorno.getString("ret_msg");
			andautonum = jsonobject_retorno.getString("andautonum");
			}
		Log.d("WSX"," Sincronizado com sucesso"); 
		 } catch (Exception e) 
			{
			Log.d("WSX"," erro "+e.toString());
			erroconexao = "SIM";
			}					 
}
	
/**
 * Reloads the full draft row, formats the phones, and builds the save URL. userid, cli, codguia,
 * lat and lng are appended as they stand, text fields are URL-encoded one by one, and the money
 * fields are appended as stripped strings. If no single draft row exists, the fields keep their
 * previous values.
 */
public void Gravar()
{
	//DADOS DO CADASTRO TEMPORARIO 
		bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
		cursor = bancodados.rawQuery("SELECT * FROM adm_novocli WHERE selecionado=1", null);
		
		if (cursor.getCount() ==1)
		{
			
			cursor.moveToFirst();
			userid =  cursor.getString(cursor.getColumnIndexOrThrow("userid"));
			nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
			slogan = cursor.getString(cursor.getColumnIndexOrThrow("slogan"));
			fone1 = cursor.getString(cursor.getColumnIndexOrThrow("fone1"));
			fone2 = cursor.getString(cursor.getColumnIndexOrThrow("fone2"));
			fone3 = cursor.getString(cursor.getColumnIndexOrThrow("fone3"));
			cel1 = cursor.getString(cursor.getColumnIndexOrThrow("cel1"));
			cel2 = cursor.getString(cursor.getColumnIndexOrThrow("cel2"));
			cel3 = cursor.getString(cursor.getColumnIndexOrThrow("cel3"));
			email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
			email_tipo = cursor.getString(cursor.getColumnIndexOrThrow("email_tipo"));	
			site = cursor.getString(cursor.getColumnIndexOrThrow("site"));
			// The activity list comes from cats, built in onCreate, not from the draft row.
			ativid = cats;
			pais = cursor.getString(cursor.getColumnIndexOrThrow("pais"));
			uf = cursor.getString(cursor.getColumnIndexOrThrow("uf"));
			cep = cursor.getString(cursor.getColumnIndexOrThrow("cep"));
			uf = cursor.getString(cursor.getColumnIndexOrThrow("uf"));
			cidade = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
			bairro = cursor.getString(cursor.getColumnIndexOrThrow("bairro"));
			logradouro = cursor.getString(cursor.getColumnIndexOrThrow("logradouro"));
			numero = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
			complemento = cursor.getString(cursor.getColumnIndexOrThrow("complemento"));
			lat = cursor.getString(cursor.getColumnIndexOrThrow("lat"));
			lng = cursor.getString(cursor.getColumnIndexOrThrow("lng"));	
					
		}
		bancodados.close();
		
		
		// Formatting happens before encoding, so the separators become part of the values sent.
		fone1 = FormataFone(fone1);
		fone2 = FormataFone(fone2);
		fone3 = FormataFone(fone3);
		cel1 = FormataFone(cel1);
		cel2 = FormataFone(cel2);
		cel3 = FormataFone(cel3);
		
		// Reset before the task starts so an error from an earlier attempt does not decide this
		// one.
		erroconexao = "NÃO";
    
		URL_WS = conexdb+"services/adm/adm_novo_cliente.php";
		URL_WS +="?userid="+userid;
		URL_WS +="&cli="+editora+"&codguia="+codguia;
		URL_WS +="&lat="+lat+"&lng="+lng;
	
		String parametros = "";

		try {
			parametros +="&cto="+URLEncoder.encode(cto, "utf-8");
			} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&pais="+URLEncoder.encode(pais, "utf-8");
			} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&uf="+URLEncoder.encode(uf, "utf-8");
			} catch (UnsupportedEncodingException e) {e.printStackTrace();}	
		try {
			parametros +="&cidade="+URLEncoder.encode(cidade, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&bairro="+URLEncoder.encode(bairro, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}	
		try {
			parametros +="&cep="+URLEncoder.encode(cep, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}	
	
		try {
			parametros +="&logradouro="+URLEncoder.encode(logradouro, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&numero="+URLEncoder.encode(numero, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&comp="+URLEncoder.encode(complemento, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&nome="+URLEncoder.encode(nome, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&slogan="+URLEncoder.encode(slogan, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&fone1="+URLEncoder.encode(fone1, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&fone2="+URLEncoder.encode(fone2, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&fone3="+URLEncoder.encode(fone3, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
			
		try {
			parametros +="&cel1="+URLEncoder.encode(cel1, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&cel2="+URLEncoder.encode(cel2, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&cel3="+URLEncoder.encode(cel3, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&email="+URLEncoder.encode(email, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&email_tipo="+URLEncoder.encode(email_tipo, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&site="+URLEncoder.encode(site, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
			
		try {
			parametros +="&ativid="+URLEncoder.encode(cats, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
				
		try {
			parametros +="&autoriz="+URLEncoder.encode(autorizante, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&cargo="+URLEncoder.encode(cargo, "utf-8");
			} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&pd="+URLEncoder.encode(produto, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&ed="+URLEncoder.encode(edicao, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&modpagto="+URLEncoder.encode(modpagto, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		try {
			parametros +="&vezes="+URLEncoder.encode(vezes, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
			
		// Keeps only digits, dots and commas; a displayed amount such as "R$ 1.234,56" is sent as
		// "1.234,56".
		valor = valor.replaceAll("[^0-9.,]", "");
		parametros +="&valor="+valor;
				
		valparcela = valparcela.replaceAll("[^0-9.,]", "");
		parametros +="&valparcela="+valparcela;
		
		entrada = entrada.replaceAll("[^0-9.,]", "");
		parametros +="&entrada="+entrada;
			
		try {
			parametros +="&iniciopagto="+URLEncoder.encode(iniciopagto, "utf-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}	
		
		URL_WS +=parametros;
		Log.d("WSX Json",URL_WS);
		// The task reads URL_WS itself; the argument is only passed along.
		new Json_Gravar().execute(URL_WS);
}
/**
 * Replaces accented Latin letters with their base letters and spaces with "%20"; for example, "São
 * João" becomes "Sao%20Joao".
 */
public String RemoveAcentos(String str)
{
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
 * Dialog with only a dismiss button, the normal alert icon and the fixed title "Aviso".
 */
public void MensagemAlerta(String titulo, String msg)
{
	AlertDialog.Builder dialog = new AlertDialog.Builder(Adm_Add_06.this, R.style.EcomStyledDialog);
	dialog.setMessage(msg );
	dialog.setTitle("Aviso");
	dialog.setIcon(R.drawable.ecomalerta);
	dialog.setNeutralButton("ok",null);
	dialog.show();
 }
	
 /**
  * Same as MensagemAlerta but with the severe-alert icon.
  */
 public void MensagemAlertaGrave(String titulo, String msg)
 {
 	AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
    	dialog.setMessage(msg );
 	dialog.setTitle("Aviso");
 	dialog.setIcon(R.drawable.ecomalertagrave);
 	dialog.setNeutralButton("ok",null);
 	dialog.show();
 }
	
 /**
  * Deletes the draft and clears every activity selection so the next registration starts empty,
  * then opens the new client's details.
  */
 public void Finalizado_Ir()
{
	//APAGA O CLIENTE
	bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
	bancodados.execSQL("DELETE FROM adm_novocli WHERE selecionado=1");
	Log.d("WSX sql","DELETE FROM adm_novocli WHERE selecionado=1");
	bancodados.execSQL("UPDATE adm_atividades set selecionado =0");
	bancodados.close();
	Log.d("WSX","Gravando db UPDATE adm_atividades set selecionado =0");
	
	CadastroDetalhe2();
}
/**
 * Closes this screen and opens the photo-attachment screen, passing cto as the document number;
 * finish only schedules the close, so startActivity still runs.
 */
public void Anexos()
{
    finish();
	try {
	  Intent intent = new Intent(Adm_Add_06.this, AdmAnexoFotos.class);
	  intent.putExtra("foto", "1");
	  intent.putExtra("docnumero",cto);
	  intent.putExtra("codclipromo",editora);
	  intent.putExtra("userid",userid);
	  intent.putExtra("origem", "Adm_Add_06");
	  intent.setAction("android.intent.action.MAIN");
	  startActivity(intent);
	 } catch (Exception e) {MensagemAlerta("Erro","Erro ao abrir." +e );}		
}

/**
 * Closes this screen and returns to the admin menu.
 */
public void Adm_Menu()
{
	  finish();  
	  try {
	  Intent intent = new Intent(Adm_Add_06.this, Adm_Menu.class);
	  intent.setAction("android.intent.action.MAIN");
	  startActivity(intent);	
	 	} catch (Exception e) {MensagemAlerta("Erro","Não foi possível avançar" +e );}				
}
 
//IR PARA OS DETALHES DO CLIENTE

 public void CadastroDetalhe2(){
			 	
					// Opens the client details for the server-assigned id with a "00" prefix; for
					// example, andautonum "123" is sent as "00123".
					finish(); 
					try {
						Intent intent = new Intent(this,CadastroDetalhe2.class);
					    intent.setAction("android.intent.action.MAIN");
					    intent.putExtra("cadastro_nome","00"+andautonum);
					    intent.putExtra("origem","ADMNEW");
					    intent.putExtra("ordenacao", "nome");
					    startActivity(intent);	
					} catch (Exception e) {MensagemAlerta("Erro","Não foi possível ir para outra activity" +e );}
				
				}

//CARRREGANDO O SPINNER DOS PRODUTOS
	public void SpinnerProduto() {
		// Counts the rows first to size the array (count + 1), then rewinds and fills from index
		// 1. For rows A, B, C with an empty produto and default X, the list is [X, A, B, C] and
		// produto becomes X. With no rows, the fill loop throws and the catch shows a toast.
		int numero_registros2 = 0;
		try {
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("SELECT produto FROM adm_produtos order by produto", null);
			
			if  (cursor.moveToFirst()) 
			{
				do{
				 Log.d("WSX","Produto: "+cursor.getString(cursor.getColumnIndexOrThrow("produto")));
				 ++numero_registros2;
			}while (cursor.moveToNext());}			
			Log.d("WSX","SPINNER produtos numero de registros:"+numero_registros2);
			
			produtos = new String[numero_registros2+1];
			
	    	int contador=1;
	    	if (produto.equals("")) {
            produtos[0]=produto_padrao;
            produto=produtos[0];
            } else { produtos[0]=produto;}
	    	
		    //Volta para o indice ZERO
		    cursor.moveToFirst();
	    	
		    	do {
		            produtos[contador] = cursor.getString(cursor.getColumnIndexOrThrow("produto"));
		            ++contador;
				} while (cursor.moveToNext());		
		
			Spinner spinner_produtos= (Spinner) findViewById(R.id.produto);
		    ArrayAdapter <String>  myAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, produtos);
		    myAdapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
		    spinner_produtos.setAdapter(myAdapter);
		    
		    spinner_produtos.setOnItemSelectedListener(new OnItemSelectedListener() {
	        
	        @Override
	        public void onItemSelected(AdapterView<?> arg0, View arg1,
	                int arg2, long arg3) {
					
	            // Position 0 is the value already held, so only other positions change produto;
	            // this also ignores the first callback fired right after setAdapter.
	            if ( arg2 != 0) {//NÃO É EU MESMO
	            produto = produtos[arg2];
				}
	            
	        }
	        
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {}});  
									
		} catch (Exception e) {
		Toast.makeText(this,"Oops! Houve um erro ao ler a lista de Produtos. Informe esta msg ao administrador: "+e,Toast.LENGTH_SHORT).show();
		}
		finally {
			bancodados.close();
			}
        
	}

//CARRREGANDO O SPINNER DAS EDICOES 
	public void SpinnerEdicao() {
		// Same layout as SpinnerProduto, for editions. Errors show an alert dialog instead of a
		// toast, and the adapter is attached after the database is closed.
		int numero_registros2 = 0;
		try {
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

			cursor = bancodados.rawQuery("SELECT edicao FROM adm_edicoes order by edicao", null);
			
			if  (cursor.moveToFirst()) 
			{
				do{
				 ++numero_registros2;
				
				} while (cursor.moveToNext());
				
			}
			Log.d("WSX","SPINNER edicao numero de regsitros:"+numero_registros2);
			edicoes = new String[numero_registros2+1];
			
			int contador=1;
		    	if (edicao.equals("")) {
	            edicoes[0]=edicao_padrao;
	            edicao=edicoes[0];
	            } else { edicoes[0]=edicao;}
		    	
			//Volta para o indice ZERO
			cursor.moveToFirst();
		    	
		    do {
		            edicoes[contador] = cursor.getString(cursor.getColumnIndexOrThrow("edicao"));
		            ++contador;
					} while (cursor.moveToNext());		

		} catch (Exception e) {
			MensagemAlerta("Erro","Erro ao abrir edicao." +e );
		}
		finally {
			bancodados.close();
			}
		
		Spinner spinner_edicoes= (Spinner) findViewById(R.id.edicao);
	    ArrayAdapter <String>  myAdapter;
	    myAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, edicoes);
	    myAdapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
	    spinner_edicoes.setAdapter(myAdapter);
	    spinner_edicoes.setOnItemSelectedListener(new OnItemSelectedListener() {
        
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                int arg2, long arg3) {
				
            if ( arg2 != 0) {//NÃO É EU MESMO
            edicao = edicoes[arg2];
			}
            
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {}});  
      
	}
	
	/**
	 * Fixed list of ten payment modes, with the current modpagto (possibly empty) placed as entry
	 * 0.
	 */
	public void SpinnerModpagto()
	{
		modpagtos = new String[11];
	    	
	    	modpagtos[0]=modpagto;
	    	modpagtos[1]="A VISTA";
	    	modpagtos[2]="BONIFICAÇÃO";
	    	modpagtos[3]="BANCÁRIA";
	    	modpagtos[4]="CHEQUE";
	    	modpagtos[5]="CARTÃO DE CRÉDITO";
	    	modpagtos[6]="CONTRA ENTREGA";
	    	modpagtos[7]="EDIÇÃO";
	    	modpagtos[8]="EM CARTEIRA";
	    	modpagtos[9]="NOTA PROMISSÓRIA";
	    	modpagtos[10]="PERMUTA";
	    	
	    	Spinner spinner_modpagtos = (Spinner) findViewById(R.id.modpagto);
		    ArrayAdapter <String>  myAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, modpagtos);
		    myAdapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
		    spinner_modpagtos.setAdapter(myAdapter);
	    	
		    spinner_modpagtos.setOnItemSelectedListener(new OnItemSelectedListener() {
	        
	        @Override
	        public void onItemSelected(AdapterView<?> arg0, View arg1,
	                int arg2, long arg3) {
					
	            if ( arg2 != 0) 
	            {modpagto = modpagtos[arg2];}
	        }
	        
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {}});  
	}
	
	/**
	 * Loads the draft's deal fields into the form. Money and date fields are set only when
	 * non-empty, because setting an empty text would make the money watcher show a zero amount.
	 */
	public void BuscaRascunho()
	{
		bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
		cursor = bancodados.rawQuery("SELECT * FROM adm_novocli WHERE selecionado=1", null);
		
		if (cursor.getCount() ==1)
		{
			cursor.moveToFirst();
			cto = cursor.getString(cursor.getColumnIndexOrThrow("cto"));
			autorizante = cursor.getString(cursor.getColumnIndexOrThrow("autorizante"));
			cargo = cursor.getString(cursor.getColumnIndexOrThrow("cargo_autoriz"));
			
			
			produto = cursor.getString(cursor.getColumnIndexOrThrow("produto"));
			edicao = cursor.getString(cursor.getColumnIndexOrThrow("edicao"));
			modpagto = cursor.getString(cursor.getColumnIndexOrThrow("modpagto"));
			vezes = cursor.getString(cursor.getColumnIndexOrThrow("vezes"));
			valor = cursor.getString(cursor.getColumnIndexOrThrow("valor"));
			valparcela = cursor.getString(cursor.getColumnIndexOrThrow("valparcela"));
			entrada = cursor.getString(cursor.getColumnIndexOrThrow("entrada"));
			iniciopagto = cursor.getString(cursor.getColumnIndexOrThrow("iniciopagto"));
			
			edit_cto.setText(cto);
			edit_autorizante.setText(autorizante);
			edit_cargo.setText(cargo);
			edit_vezes.setText(vezes);
			if (!valor.equals("")) {edit_valor.setText(valor);}
			if (!valparcela.equals("")) {edit_valparcela.setText(valparcela);}
			if (!entrada.equals("")) {edit_entrada.setText(entrada);}
			if (!iniciopagto.equals("")) {edit_iniciopagto.setText(iniciopagto);}
							
		}
		bancodados.close();
		
		// Exactly one spinner build happens: either directly here, or in
		// Json_ProdutoEdicao.onPostExecute after the defaults arrive.
		if (produto.equals("") || edicao.equals("")) 
		{
			Log.d("WSX","Ainda não tem produto ou edição,então vai fazer json para ver qual o padrão");
			BuscaProdutoEdicaoPadrao();
		}else
		{
			SpinnerProduto();
			SpinnerEdicao();
			SpinnerModpagto();
		}
		
	}
	
/**
 * Uses "-" as separator when cli is "7", otherwise a space, and splits by length. With a space,
 * "12345678" becomes "1234 5678", "123456789" becomes "12345 6789", "1123456789" becomes "11 2345
 * 6789" and "11987654321" becomes "11 98765 4321"; any other length is returned unchanged.
 */
public String FormataFone(String str_fone)
{
 
 String separador="";
 if (cli.equals("7")) 
 {separador = "-";}else {separador = " ";} 
 
 switch  (str_fone.length()) 
	{
	 case 8:
	 str_fone = str_fone.substring(0, 4) + separador + str_fone.substring(4);
	 break;
	 case 9:
	 str_fone = str_fone.substring(0, 5) + separador + str_fone.substring(5);
	 break;
	 case 10: ///FIXO: DDD + 4 + 4
	 str_fone = str_fone.substring(0, 2) + separador + str_fone.substring(2, 6)+ separador + str_fone.substring(6);
	 break;
	 case 11: ///CELULAR: DDD + 5 + 4
	 str_fone = str_fone.substring(0, 2) + separador + str_fone.substring(2, 7)+ separador + str_fone.substring(7);
	 break;
	}
return str_fone;		
}

//SPEECH

private void promptSpeechInput() 
  {
	// Asks for free-form recognition in pt-BR; the text comes back in onActivityResult under
	// REQ_CODE_SPEECH_INPUT. If no recognizer is installed, a toast is shown instead.
	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
	intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getString(R.string.speech_prompt));
	try {
	 startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
	 } catch (ActivityNotFoundException a) {
	 String erro = a.toString();
	 
	 Toast.makeText(getApplicationContext(),getString(R.string.speech_not_supported),Toast.LENGTH_SHORT).show();
	 Log.d("WSX erro",erro);
	}
 }
 
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) 
 {
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) 
	{
	 case REQ_CODE_SPEECH_INPUT: 
	 {
		if (resultCode == RESULT_OK && null != data) 
		{
		 // Only the first (best) candidate is used.
		 ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		 String texto_digitado = result.get(0);
		 
		 // Capitalizes the first letter; for example, "diretor" becomes "Diretor".
		 String texto_digitado_maiusculo = texto_digitado.substring(0, 1).toUpperCase() + texto_digitado.substring(1);
		
		// The recognized text replaces an empty field or is appended after a space; "Diretor"
		// added to "Gerente" gives "Gerente Diretor".
		switch (campo_ouvir)
		{
		 case "autorizante":
		 
		 if (edit_autorizante.getText().toString().equals(""))
			{edit_autorizante.setText(texto_digitado_maiusculo);}
			else{edit_autorizante.setText((edit_autorizante.getText().toString())+" "+texto_digitado_maiusculo);}
			break;
		 
		 case "cargo":
		 
		 if (edit_cargo.getText().toString().equals(""))
		 {edit_cargo.setText(texto_digitado_maiusculo);}
		 else{edit_cargo.setText((edit_cargo.getText().toString())+" "+texto_digitado_maiusculo);}
		 break;		
		 
		}	   		 		 
	   }
	 }
   }			
}

//Watcher que apenas registra no log o tamanho do texto digitado
private TextWatcher filterTextWatcher = new TextWatcher() 
 {
 @Override
 public void onTextChanged(CharSequence s, int start, int before, int count) 
 {
  Log.d("WSX","Tamanho é: "+s.toString().length());
  if (s.toString().length() == 4)
   {
   s.toString().substring(0, 4);
   Log.d("WSX","preco digitado É : "+s);
   }
 }

 @Override
 public void afterTextChanged(Editable s) {}

 @Override
 public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
};

/**
 * Shared by both microphone buttons; it records the target field before starting recognition so
 * the result lands in the right EditText.
 */
private View.OnClickListener myButtonListener = new View.OnClickListener() 
 {
 @Override
 public void onClick(View v) 
 {
  switch (v.getId()) 
   {
	  case R.id.btnSpeak_autorizante:
	   campo_ouvir="autorizante";
	   promptSpeechInput();
	   break;
	  
	   case R.id.btnSpeak_cargo:
		   campo_ouvir="cargo";
		   promptSpeechInput();
		   break;
		  
	  
	}
  }
};	

/**
 * Shows the blocking dialog, sends the save request in the background, then decides the outcome. A
 * connection or parse error gives a generic alert, "SUCCESS" finishes the flow, and any other
 * ret_info shows the server's ret_msg.
 */
public class Json_Gravar extends AsyncTask<String, Void, Void> {
	 
	@Override
	protected void onPreExecute() {
	 super.onPreExecute(); 
	 contador_gravar++;
	 pd.setMessage("Aguarde, gravando os dados. Ao final, você será direcionado para o cadastro do cliente."); 
	 pd.show();
	 ret_info="Failure";}
	 
	@Override
	protected Void doInBackground(String... arg0) {
	GravarFile(URL_WS);
	return null;}
	 
	@Override
	protected void onPostExecute(Void result) {
	  super.onPostExecute(result);
	  pd.dismiss();
	  if (erroconexao.equals("SIM")) 
		{
		MensagemAlerta("Erro", "Houve um erro ao incluir este cliente.");
		} else 
		{ if (ret_info.equals("SUCCESS")) 
			{
			Toast.makeText(Adm_Add_06.this, "CLIENTE INSERIDO !",Toast.LENGTH_LONG).show();
			Finalizado_Ir();
			} else 
			{
			MensagemAlertaGrave("Erro", ret_msg);
			}	
		}
		
	   }
    }

    /**
     * Performs a blocking GET and stores the whole body in page, adding the platform line
     * separator after each line. It is created only inside doInBackground, which keeps the network
     * call off the UI thread. Any error is logged and leaves page empty.
     */
    class GetHttp
 {         
 public String page="";
 public GetHttp(String url) throws Exception
 { 
  BufferedReader bufferedreader = null;
  try 
   {
   HttpClient httpclient = new DefaultHttpClient();
   // Sends "android" as the User-Agent header.
   httpclient.getParams().setParameter("http.useragent", "android");
   HttpGet httpget = new HttpGet();
   httpget.setHeader("Content-Type","text/plain; charset=utf-8");
   httpget.setURI(new URI(url));
   HttpResponse httpresponse = httpclient.execute(httpget);
  
   bufferedreader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
   StringBuffer stringbuffer = new StringBuffer("");
   String line = "";
   String NL = System.getProperty("line.separator");
   Log.d("GetHttp","Iniciando leitura de buffer.");
   while ((line = bufferedreader.readLine()) != null) 
	{stringbuffer.append(line + NL);}
   bufferedreader.close();
   Log.d("GetHttp","Leitura de buffer finalizada");
    
   page = stringbuffer.toString();
  
   } catch (Exception e) 
    {
    Log.e("GetHttp", e.toString());
    } finally {
    try {
	  if (bufferedreader != null) {bufferedreader.close();}
	 }catch (IOException e) 
	{Log.e("GetHttp", e.toString());}
	}
 }
}
    /**
     * Treats the typed digits as cents and rewrites the field as a locale-formatted amount without
     * the currency symbol. The EditText is held weakly, so the watcher does not keep the view
     * alive.
     */
    public class MoneyTextWatcher implements TextWatcher 
    {
    	private final WeakReference<EditText> editTextWeakReference;
    	private final Locale locale;
    	public MoneyTextWatcher(EditText editText,Locale locale) 
    	{
    	 editTextWeakReference = new WeakReference<EditText>(editText);
    	 this.locale = locale != null ? locale:Locale.getDefault();
    	}
    	 // TEM PESSOAS QUE COLOCAM PONTO AO INVES DE VIRGULA ESTA FORMA ABAIXO IRÁ PERMITIR OS DOIS TIPOS
    	@Override
    	public void onTextChanged(CharSequence charSequence, int start,int before, int count) {}
    	
    	@Override
    	public void beforeTextChanged(CharSequence charSequence, int start,int count,int after) {}
    	
    	@Override
    	public void afterTextChanged(Editable editable) 
    	{
    	 EditText editText = editTextWeakReference.get();
    	 if (editText == null) return;
    	 // Detaching first stops setText below from calling this watcher again in an endless loop;
    	 // it is attached again at the end.
    	 editText.removeTextChangedListener(this);
    	
    	 BigDecimal parsed = parseToBigDecimal(editable.toString(), locale);
    	 Log.d("WSX","parsed: "+parsed);
    	 String formatted = NumberFormat.getCurrencyInstance(locale).format(parsed);
    	 Log.d("WSX","formatted: "+formatted);
    	 // Builds a character class from the currency symbol so every symbol character is removed
    	 // from the formatted text.
    	 String replaceable = String.format("[%s]",NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
         Log.d("WSX","replaceable2: "+replaceable);
         String cleanString = formatted.replaceAll(replaceable, "");
         Log.d("WSX","cleanString2: "+cleanString);
         Log.d("WSX","formatted: "+cleanString);
         editText.setText(cleanString);
    	 // Moves the cursor to the end, since digits are always added on the right.
    	 editText.setSelection(cleanString.length());
    	 editText.addTextChangedListener(this);
    	}
    	private BigDecimal parseToBigDecimal(String value, Locale locale) 
    	{
    	 // Removes the currency symbol characters, commas, dots, whitespace and no-break spaces,
    	 // leaving digits read as cents. "150,00" becomes "15000", which gives 150.00; typing a 7
    	 // after it gives "150007", which gives 1500.07. Empty input becomes 0.00. Any other
    	 // character left over makes the BigDecimal constructor throw NumberFormatException.
    	 String replaceable = String.format("[%s,.\\s\\u00A0]",NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
    	 Log.d("WSX","replaceable: "+replaceable);
    	 String cleanString = value.replaceAll(replaceable, "");
    	 Log.d("WSX","cleanString: "+cleanString);
    	 if (cleanString.isEmpty()) {cleanString = "0";}
    	 // setScale(2) on a whole number only adds zeros, and dividing by 100 at that scale moves
    	 // the decimal point two places.
    	 BigDecimal parsed = new BigDecimal(cleanString)
    	 .setScale(2, BigDecimal.ROUND_FLOOR)
         .divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
         return parsed;
    	}
    } 
    
/**
 * Fills a pattern with the unmasked characters. Literal characters are added only while the text
 * grows, so typing "1", "2", "0" gives "1", "12/", "12/0". Deleting the "0" from "12/0" gives
 * "12", because the slash is not added back when shrinking.
 */
private static class Mask 
{	
 public static TextWatcher insert(final String mask,final EditText ediTxt) 
   {
     return new TextWatcher() 
	 { 
	 String oldTxt = "";
	 boolean isUpdating;
	 @Override
	 public void onTextChanged(CharSequence s, int start,int before, int count) 
	 {
	  String str = Mask.unmask(s.toString());
      // The setText below triggers this callback again; that pass only records the unmasked text
      // as oldTxt and clears the flag.
      if (isUpdating) 
       { 
	   oldTxt = str;
	   isUpdating = false;
	   return;
	   }
	  int index = 0;
	  String mascara = "";
	  for (char m : mask.toCharArray())
	   {
	   if (m != '#' && str.length() > oldTxt.length())
	    {
		mascara += m;
		continue; 
		}
	  
	  try 
	   {
	   // Stops at the first position with no character left to place.
	   mascara += str.charAt(index);
	   } catch (Exception e) 
	    {
	    break;
	    }
		index++;
	  }
      isUpdating = true;
	  ediTxt.setText(mascara);
	  ediTxt.setSelection(mascara.length());
	}
	
	 @Override
	 public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	
	 @Override
	 public void afterTextChanged(Editable s) {}
    };

 }
	/**
	 * Removes dots, hyphens, slashes and parentheses, leaving the raw characters the mask works
	 * on.
	 */
	private static String unmask(String s) 
	{
	 return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]","").replaceAll("[(]", "").replaceAll("[)]", "");
	}

 }
}
