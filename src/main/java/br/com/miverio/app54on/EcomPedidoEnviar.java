/*
 * Sends the shopping cart kept in the local SQLite database to a web service and then opens a
 * confirmation screen or a notice screen, depending on the reply. onCreate reads the service base
 * address from config and the payment and delivery choices from pedido_usuario. dbInt flattens the
 * pedido and pedido_item rows into txtpedido and txtpedidoitem, and onCreate then assembles a GET
 * query in URL_WS and starts TaskJson. TaskJson runs JSONFile on a worker thread. JSONFile fetches
 * the reply through GetHttp and stores ret_info_enviar2, sit, sitobs and pedidoid in fields, which
 * onPostExecute reads on the UI thread to choose the next screen.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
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

public class EcomPedidoEnviar extends Activity {

	private String URL_WS;
	/**
	 * Raw response body of the last request, set by JSONFile before it is parsed.
	 */
	private String page;
	
	Button button;
	
	/**
	 * Reused for two jobs: after the pedido_usuario query it flags "sem registro", and inside
	 * dbInt it is the buffer each record string is built in.
	 */
	String msg;
	/**
	 * msgadm and msgaviso are handed to EcomAvisoPlus as the extras "msgadm" and "msg".
	 */
	String	msgadm;
	String	msgaviso;
	String  msgerrodebug;
	
	int	lojaid;
	String	userid;
	
	protected TextView Texto;
	
	int item;
	
	/**
	 * Written at the start of every record that dbInt builds, so each record in txtpedido and
	 * txtpedidoitem begins with "-001;".
	 */
	String versaopedido = "001";
		
	String activity_origem = "EcomPedidoEnviar";
	/**
	 * Sent to EcomAvisoPlus as "acaoseguinte" whenever a notice is shown.
	 */
	String acaoseguinte = "Inicio";
	
	// ###############################
	String ret_info_enviar2 = "Failure";
	/**
	 * Filled from the reply's "sit" key; onPostExecute opens the confirmation only when this is
	 * "OPEN" and ret_info_enviar2 is "Success".
	 */
	String sit;
	
	// ###############################
	
	String pedido;
	/**
	 * Read from pedido_usuario; it keeps the int default 0 when that table is empty, and that
	 * value sends the user to the notice screen.
	 */
	int ecomuserid;
	int ecomuserendid;
	String dicaentrega;
	/**
	 * These Float fields are concatenated into the URL as Float text, so a value of 12.5 is sent
	 * as "12.5".
	 */
	Float 	ped_valor;	
	Float 	ped_frete;	
	String 	cli;	
	String 	parcelas = "1";
	
	String 	formapagto = "";
	String	troco = "";
	String	logado;
	String	formaentrega = "";
	int		prazoentrega = 0;

	/**
	 * When payment is online, dadoscartao becomes the card brand number, a slash, and the last
	 * four digits of cartaotemp.
	 */
	String cartaotemp = "";
	String dadoscartao = "";
	String sms = "";
	String docnotafiscal = "";
	
	String pcodigo;
	int pid;
	
	String demo;
	Cursor cursor;
	
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	
	/**
	 * Starts empty so that onPostExecute shows its generic error text when neither the server nor
	 * JSONFile supplies one.
	 */
	String sitobs = "";

	String pedidoid;
	
	/**
	 * These stay empty when a table has no rows, because dbInt copies msg into them only on the
	 * non-empty branch.
	 */
	String txtpedido = "";
	String txtpedidoitem = "";
	
	/**
	 * Base address of the web service; it stays empty if reading the config table fails.
	 */
	String conexdb = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {     	
		
	super.onCreate(savedInstanceState);

	setContentView(R.layout.ecompedidoenviar);
	
	Log.d("WSX ACTITIVY", "********************* EcomPedidoEnviar");	
	
	// Only the first row of config is used; a failure is logged and not rethrown, so the screen
	// carries on with an empty conexdb.
	try {				
		bancodados=openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);			
			
		cursor = bancodados.rawQuery("select conexdb from config",null);	
		cursor.moveToFirst();
		conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
			
	} catch (Exception e) {			
		Log.d("WSX","Erro ao buscar CONEXDB");			
	} finally {
		// fecha conexao
		bancodados.close();
	}	
	
	msgerrodebug = getResources().getString(R.string.msgerrodebug);		
	// The title shows the class name only when the msgerrodebug string resource is "On".
	if ( msgerrodebug.equals("On") ) {
		this.setTitle("EcomPedidoEnviar");	
	} else {
		this.setTitle("Enviando Pedido");	
	}
	
	// Recebe Codigo da tela anterior
	lojaid = getIntent().getIntExtra("lojaid",0);		
	userid = getIntent().getStringExtra("userid");	
	pedido = getIntent().getStringExtra("pedido");	
	dicaentrega = getIntent().getStringExtra("dicaentrega");	
		
	// Demo
	demo =  getIntent().getStringExtra("demo");	
		
	bancodados=openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);	
	cursor = bancodados.rawQuery("select * from pedido_usuario",null);		
	
	msg = "";
	if (cursor.getCount() == 0) {
		msg = "sem registro";											
	} else {									
		cursor.moveToFirst();
		
		formapagto = cursor.getString(cursor.getColumnIndexOrThrow("formapagto"));
		// valorentrega and ped_valor are read as text and parsed with Float.valueOf, so text that
		// is not numeric throws NumberFormatException here.
		ped_frete = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valorentrega")));
		ped_valor = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("ped_valor")));
		parcelas = cursor.getString(cursor.getColumnIndexOrThrow("parcelas"));
		troco = cursor.getString(cursor.getColumnIndexOrThrow("troco"));		
		formaentrega = cursor.getString(cursor.getColumnIndexOrThrow("formaentrega"));
		prazoentrega = cursor.getInt(cursor.getColumnIndexOrThrow("prazoentrega"));
		sms = cursor.getString(cursor.getColumnIndexOrThrow("sms"));
		docnotafiscal = cursor.getString(cursor.getColumnIndexOrThrow("docnotafiscal"));
		
		ecomuserid = cursor.getInt(cursor.getColumnIndexOrThrow("ecomuserid"));
		ecomuserendid = cursor.getInt(cursor.getColumnIndexOrThrow("ecomuserendid"));
		
		// Deteccao do cartao
		if (formapagto.equals("PAGAMENTO ONLINE")) {
			
			// numero do cartao (usa os 4 ultimos digitos)
			cartaotemp = cursor.getString(cursor.getColumnIndexOrThrow("cartaonumber"));
			
			// bandeira do cartao
			int cartaobrand = cursor.getInt(cursor.getColumnIndexOrThrow("cartaobrand"));
			
			// For example, brand 2 with card text "1234567890123456" gives "2/3456"; the card text
			// must have at least four characters for substring to succeed.
			dadoscartao = cartaobrand + "/" + cartaotemp.substring(cartaotemp.length()-4, cartaotemp.length());
			
		}				

		Log.d("WS1","ecomuserid "+ecomuserid);
		Log.d("WS","Sincronizado com sucesso "+msg);					
	} 	

	// Either condition shows the notice and returns before any URL is built or any request is
	// started.
	if ( ( ecomuserid < 1 ) || (msg.equals("sem registro") ) ) {

		// Sem cadastro de usuario volte
			
		acaoseguinte = "Inicio";
		msgaviso = "Houve um erro no seu cadastro, contate o suporte por favor.";		
		msgadm = "Erro 1 ecomuserid=0 ";					
		EcomAviso();
		
		return;

	} else {					

		this.dbInt();
			
		// #########
		//    URL
		// #########
			
		msgerrodebug = getResources().getString(R.string.msgerrodebug);		
		String sistema = getResources().getString(R.string.sistema);		
		String ecom = getResources().getString(R.string.ecom);	

		// Text fields pass through RemoveURL for escaping; the ids, demo, dadoscartao, parcelas,
		// sms and the resource strings are appended as they are.
		URL_WS = "?lojaid=" + lojaid;
		URL_WS += "&userid=" + userid;
		
		URL_WS += "&demooverride=" + demo;
		
		URL_WS += "&ecomuserid=" + ecomuserid;
		URL_WS += "&ecomuserendid=" + ecomuserendid;
		
		URL_WS += "&pedido=" + RemoveURL(pedido);
		URL_WS += "&dicaentrega=" + RemoveURL(dicaentrega);
		
		URL_WS += "&formapagto=" + RemoveURL(formapagto);
		URL_WS += "&formaentrega=" + RemoveURL(formaentrega);
		URL_WS += "&prazoentrega=" + prazoentrega;		
		
		URL_WS += "&dadoscartao=" + dadoscartao;
		
		URL_WS += "&ped_frete=" + ped_frete + "&ped_valor=" + ped_valor;
		URL_WS += "&parcelas=" + parcelas;
		
		URL_WS += "&sis=" + sistema + "&ecom=" + ecom;
		
		URL_WS += "&troco=" + RemoveURL(troco);
		
		URL_WS += "&sms=" + sms;
		
		URL_WS += "&docnotafiscal=" + RemoveURL(docnotafiscal);

		URL_WS += "&txtpedido=" + RemoveURL(txtpedido);
		URL_WS += "&txtpedidoitem=" + RemoveURL(txtpedidoitem);

		// The assignment inside the log call builds the final URL and logs it in a single
		// statement.
		Log.d("WSX",URL_WS = conexdb + "services/ecom/ret_pedido_enviar2.php" + URL_WS);

		// The request runs off the UI thread; the result is handled in TaskJson.onPostExecute.
		new TaskJson().execute();

	} 	
		
	} // create
			
	// #########################
	// Enviar pedido com sucesso
	// #########################
	public void EcomPedidoConfirmar(){	
			
		// finish only schedules this activity to close, so the startActivity call below still
		// runs.
		finish();
		
		try {
			
			Intent it = new Intent(this,EcomPedidoConfirmar.class);				
			it.setAction(Intent.ACTION_MAIN);	
			
			// pedidoid comes from the server reply that JSONFile parsed.
			it.putExtra("pedidoid",pedidoid);	
			
			it.putExtra("lojaid",lojaid);
			it.putExtra("contador",0);	
			
			startActivity(it);				
				
		} catch (Exception e) {				
			MensagemAlerta("Erro","Erro ao abrir." + e);			
		}
			
	} 
	
	// ##########
	// Sair
	// ##########
	public void Sair(){	
			
		try {
			
			// Starts a new instance of this same activity, passing only lojaid and userid as
			// extras.
			Intent it = new Intent(this,EcomPedidoEnviar.class);				
			it.setAction(Intent.ACTION_MAIN);					

			// Caminho inicial e pagina inicial
			it.putExtra("lojaid",lojaid);
			it.putExtra("userid",userid);
				
			startActivity(it);				
				
		} catch (Exception e) {			
			MensagemAlerta("Erro","Erro ao abrir." + e);			
		}
			
	} 	
	
	// #########################
	// Gera JSON do URL do Host
	// #########################
	private void JSONFile(String URL) {
		
		try {					
			
			GetHttp hht;		
			
			// #########################   
			// Recebe o JSON do Host
			hht = new GetHttp(URL);
							
			// #########################  	
			// Insere no page o retorno da hht.page
			this.page = hht.page;
		
			// #########################   
			// Analise dos dados a partir do page
			JSONTokener jsonParser = new JSONTokener(this.page);		
			
			// Expects a top-level object whose "retorno" array holds a first element that is
			// parsed again as JSON; both strings and objects work, because getString returns the
			// element's JSON text.
			JSONObject ObjetoSuperior = (JSONObject) jsonParser.nextValue();
			JSONArray ParametrosArray = ObjetoSuperior.getJSONArray("retorno");
			
			// #########################   
			// Proximo 
			JSONObject ParametrosObjeto = (JSONObject) new JSONTokener(ParametrosArray.getString(0)).nextValue();							 
			// A missing key throws JSONException, which moves execution to the catch block below,
			// so the reply must contain all four keys.
			ret_info_enviar2 = ParametrosObjeto.getString("ret_info");					
			sit = ParametrosObjeto.getString("sit");					
			sitobs = ParametrosObjeto.getString("sitobs");					
			pedidoid = ParametrosObjeto.getString("pedidoid");					
			
			// ###################
			Log.d("WS","Sincronizado com sucesso");		
			
			} catch (Exception erro1) {	
				// Runs on the worker thread for any failure, including the empty page GetHttp
				// leaves after a network error; setting ret_info_enviar2 to "Failure" forces
				// onPostExecute into the error branch, which then shows sitobs.
				this.finish();
				ret_info_enviar2 = "Failure";
				this.sitobs =  "Houve um erro ao consultar o banco de dados.";			
				this.msgadm = "Erro Json " + erro1.toString();		
				
			}
			
		}
			
	/**
	 * Builds txtpedido from pedido and txtpedidoitem from pedido_item. Each record is written as
	 * "-001;" followed by ';'-separated fields and ends with '!'; for example, lojaid 5, item 1
	 * and nome "Pizza" start the record "-001;5;1;Pizza;". Text fields go through RemoveEspecial
	 * so that their own '-', ';' and '!' characters cannot be mistaken for separators.
	 */
	public void dbInt() {

		Log.d("WSX","dbint");

		try {
					
		bancodados=openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
		// Rows are read in id order, so the records follow the order of the id column.
		cursor = bancodados.rawQuery("select * from pedido order by id",null);

			msg = "";

			if (cursor.getCount() == 0) {						
				Log.d("WSX","dbint zero registros");
				// The "*" marker stays in msg only; txtpedido keeps its empty initial value.
				msg = "*";
			} else {

				cursor.moveToFirst();
				Log.d("WSX","dbint primeiro registro");

				for(int i=0; i<cursor.getCount();i++) {

					Log.d("WSX","dbint loop " + i);

					msg += "-" + versaopedido + ";";

					// builde string
					msg += cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")) + ";";
					msg += cursor.getInt(cursor.getColumnIndexOrThrow("item"))  + ";";

					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("nome"))) + ";" ;
					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("descricao"))) + ";" ;
					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("produtoid"))) + ";" ;
					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("complemento"))) + ";";
					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("valor"))) + ";";
					msg += cursor.getInt(cursor.getColumnIndexOrThrow("quantidade"))  + ";";
					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("codigo"))) + ";";
					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("obs"))) + "!";

					Log.d("WSX","1" + cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")));
					Log.d("WSX","2" + cursor.getInt(cursor.getColumnIndexOrThrow("item")));
					Log.d("WSX","3" + cursor.getString(cursor.getColumnIndexOrThrow("nome")));
					Log.d("WSX","4" + cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
					Log.d("WSX","5" + cursor.getString(cursor.getColumnIndexOrThrow("produtoid")));
					Log.d("WSX","6" + cursor.getString(cursor.getColumnIndexOrThrow("complemento")));
					Log.d("WSX","7" + cursor.getString(cursor.getColumnIndexOrThrow("valor")));
					Log.d("WSX","8" + cursor.getInt(cursor.getColumnIndexOrThrow("codigo")));
					Log.d("WSX","9" + cursor.getString(cursor.getColumnIndexOrThrow("obs")));								
					Log.d("WSX","10" + cursor.getString(cursor.getColumnIndexOrThrow("nome")));								
					
					Log.d("WSX","STRING MONTADA 1 " + msg);
				
					cursor.moveToNext();					

				}		

				// Atualiza texto original
				txtpedido = msg;

			}					

			// ###############################
			// PEDIDOITEM
			// ###############################

			cursor = bancodados.rawQuery("select * from pedido_item",null);

			// msg is cleared so that pedido_item records do not append to the pedido string.
			msg = "";

			if (cursor.getCount() == 0) {						
				msg = "*";		
				Log.d("WSX","dbint nao existe registro no pedido_item");
			} else {

				cursor.moveToFirst();
				Log.d("WSX","pedido_item vai para o primeiro registro");

				for(int i=0; i<cursor.getCount();i++) {

					Log.d("WSX","dbint loop pedido_item " + i);

					// pedido_item records use a different field order:
					// lojaid;item;item_opcao;descricao;produtoid;complemento;valor;codigo;obs;nome!,
					// with no quantity field.
					msg += "-" + versaopedido + ";";

					// builde string
					msg += cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")) + ";";

					Log.d("WSX","11 " + cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")));
					Log.d("WSX","12 " + cursor.getInt(cursor.getColumnIndexOrThrow("item")));

					msg += cursor.getInt(cursor.getColumnIndexOrThrow("item"))  + ";";

					Log.d("WSX","13 " + cursor.getInt(cursor.getColumnIndexOrThrow("item_opcao")));

					msg += cursor.getInt(cursor.getColumnIndexOrThrow("item_opcao"))  + ";";

					Log.d("WSX","14 " + cursor.getString(cursor.getColumnIndexOrThrow("descricao")));

					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("descricao"))) + ";" ;

					Log.d("WSX","15 " + cursor.getString(cursor.getColumnIndexOrThrow("produtoid")));

					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("produtoid"))) + ";" ;

					Log.d("WSX","16 " + cursor.getString(cursor.getColumnIndexOrThrow("complemento")));

					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("complemento"))) + ";";

					// Unlike the other text fields, valor is appended without passing through
					// RemoveEspecial.
					msg += cursor.getString(cursor.getColumnIndexOrThrow("valor")) + ";";

					Log.d("WSX","17 " + cursor.getColumnIndexOrThrow("valor"));

					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("codigo"))) + ";";

					Log.d("WSX","18 " + cursor.getString(cursor.getColumnIndexOrThrow("codigo")));

					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("obs"))) + ";";

					Log.d("WSX","19 " + cursor.getString(cursor.getColumnIndexOrThrow("obs")));

					msg += RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("nome"))) + "!";

					Log.d("WSX","20 " + cursor.getString(cursor.getColumnIndexOrThrow("nome")));

					Log.d("WSX","STRING MONTADA 2 " + msg);

					cursor.moveToNext();					

				}			

				// Atualiza texto original
				txtpedidoitem = msg;

			}		

		} catch (Exception e) {			
			// An exception partway through leaves whatever txtpedido and txtpedidoitem last held,
			// which is empty if it happens before they are assigned.
			Log.d("WSX","Erro ao gerar txtpedido " + e);			
		} finally {
			// fecha conexao
			bancodados.close();
		}	

	}
			
	/**
	 * Maps accented Latin letters to their plain forms, then applies the same space, comma and
	 * HTML replacements as RemoveURL, without the percent escapes.
	 */
	public String RemoveAcentos(String str) {

		str = str.replaceAll("[ÀÁÂÃÄ]","A");
		str = str.replaceAll("[àáâãä]","a");

		str = str.replaceAll("[ÈÉÊË]","E");
		str = str.replaceAll("[èéêë]","e");

		str = str.replaceAll("[ÌÍÎÏ]","I");
		str = str.replaceAll("[ìíîï]","i");

		str = str.replaceAll("[ÒÓÔÕÖ]","O");
		str = str.replaceAll("[òóôõö]","o");

		str = str.replaceAll("[ÙÚÛÜ]","U");
		str = str.replaceAll("[ùúûü]","u");

		str = str.replaceAll("[Ç]","C");
		str = str.replaceAll("[ç]","c");

		str = str.replaceAll("[Ñ]","N");
		str = str.replaceAll("[ñ]","n");

		str = str.replaceAll("´"," ");
		// Runs after the acute accent has become a space, so an acute accent also ends up as
		// "%20".
		str = str.replaceAll(" ","%20");

		str = str.replaceAll(",",".");

		// html
		str = str.replaceAll("<B>","");
		str = str.replaceAll("</B>","");
		str = str.replaceAll("<b>","");
		str = str.replaceAll("</b>","");
		str = str.replaceAll("<br>","iBRi");
		str = str.replaceAll("<BR>","iBRi");

		return str;
	}	

	/**
	 * Percent-escapes characters that would break a query string. '%' is escaped first so that the
	 * "%26" and "%20" added later are not escaped a second time; for example, "a & b" becomes
	 * "a%20%26%20b". Commas become dots, so "10,50" becomes "10.50", bold tags are removed, and
	 * <br> turns into the marker "iBRi".
	 */
	public String RemoveURL(String str) {
		str = str.replaceAll("%","%25");
		str = str.replaceAll("&","%26");
		str = str.replaceAll("#","%23");
		str = str.replaceAll("\"","%22");
		str = str.replaceAll("'","%27");
		str = str.replaceAll("´"," ");
		str = str.replaceAll(" ","%20");

		str = str.replaceAll(",",".");

		// html
		str = str.replaceAll("<B>","");
		str = str.replaceAll("</B>","");
		str = str.replaceAll("<b>","");
		str = str.replaceAll("</b>","");
		str = str.replaceAll("<br>","iBRi");
		str = str.replaceAll("<BR>","iBRi");

		return str;
	}	

	/**
	 * A null value becomes a single space so the record keeps its field position; otherwise the
	 * three separator characters become spaces, so "queijo; extra" becomes "queijo  extra".
	 */
	public String RemoveEspecial(String str) {

		if ( str == null) {
			str = " ";
		} else {
			str = str.replaceAll("-"," ");
			str = str.replaceAll("!"," ");
			str = str.replaceAll(";"," ");
		}
		
		return str;
	}	
	
	// ###################################
	// Aviso
	// ###################################
	public void EcomAviso() {
			
		try {		
			Intent it2 = new Intent(EcomPedidoEnviar.this,EcomAvisoPlus.class);				
			it2.setAction(Intent.ACTION_MAIN);					

			it2.putExtra("msg",msgaviso);		
			it2.putExtra("msgadm",msgadm);
			it2.putExtra("acaoseguinte",acaoseguinte);			
			it2.putExtra("origem",activity_origem);
			it2.putExtra("lojaid",lojaid);		
			
			startActivity(it2);		
			finish();
		} catch (Exception e) {			
			MensagemAlerta("Erro","Erro ao abrir." + e);
		}	
	
	}	
	
	// Janela de Dialogo
	public void MensagemAlerta(String Titulo, String Msg){
	
		// Shows Msg in a dialog whose single "ok" button has no listener, so pressing it only
		// closes the dialog.
		AlertDialog.Builder popup = new AlertDialog.Builder(this,R.style.EcomStyledDialog);

		popup.setMessage(Msg);
		
		popup.setNeutralButton("ok",null );
				
		popup.show();
		
	} // MensagemAlerta
	
	// botao voltar desabilitado nesta tela
	@Override
	public void onBackPressed() {
		// Returns without calling super, so the back key has no effect while the order is being
		// sent.
		return;
	}		

	/**
	 * Runs JSONFile on a worker thread; the fields it writes are read in onPostExecute on the UI
	 * thread after it finishes.
	 */
	private class TaskJson extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			JSONFile(URL_WS);
			
			return null;
			
		}

		@Override
		protected void onPostExecute(Void result) {
			// "Success" with sit "OPEN" opens the confirmation screen; "Success" with any other
			// sit shows the store-closed notice; any other result shows sitobs, or the generic
			// text when sitobs is empty.
			if (ret_info_enviar2.equals("Success")) {
				if ( sit.equals("OPEN") ) {
					EcomPedidoConfirmar();				
				} else {
					msgaviso = "Esta loja está fechada no momento e é impossível enviar seu pedido.";									
					EcomAviso();
				}
			} else {
				if ( sitobs.equals("") ) {
					msgaviso = "Desculpe, mas houve um erro ao enviar o seu pedido. Volte e tente novamente por favor.";	
				} else {
					msgaviso = sitobs;	
				}

				EcomAviso();	
				
			} 
			
		}
		
	} // TaskJson
	
	// Classe de Acesso a Web
	class GetHttp {
	
		/**
		 * Stays empty when the request fails, because the constructor logs the exception and does
		 * not rethrow it.
		 */
		public String page = "";
	
		/**
		 * Performs the whole GET inside the constructor, on the calling thread, and leaves the
		 * response body in page.
		 */
		public GetHttp(String url) throws Exception {
	
			BufferedReader rd = null;
	
			try {
	
				HttpClient hc = new DefaultHttpClient();
				hc.getParams().setParameter("http.useragent", "android");
	
				HttpGet get = new HttpGet();
	
				get.setHeader("Content-Type", "text/plain; charset=utf-8");
	
				get.setURI(new URI(url));
	
				HttpResponse rp = hc.execute(get);
	
				// InputStreamReader uses the platform's default charset to decode the response.
				rd = new BufferedReader(new InputStreamReader(rp.getEntity().getContent()));
	
				StringBuffer sb = new StringBuffer("");
	
				String line = "";
	
				String NL = System.getProperty("line.separator");
				
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				
				while ((line = rd.readLine()) != null) {
	
					// readLine drops the line endings, so the system line separator is appended
					// after each line to rebuild the body.
					sb.append(line + NL);
					
					Log.d("GetHttp", sb.toString());
					
				}
	
				rd.close();
				
				Log.d("GetHttp", "Leitura de buffer finalizada");
				
				page = sb.toString();                
				                
	
			} catch (Exception e) {
				
				Log.e("GetHttp", e.toString());
	
			} finally {
	
				if (rd != null) {
					try {
						rd.close();
					} catch (IOException e) {
						Log.e("GetHttp", e.toString());
					}
				}
			}
		}
	}	
	
}
