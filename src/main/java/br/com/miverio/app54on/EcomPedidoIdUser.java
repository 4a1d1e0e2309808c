/*
 * Shows the checkout summary of a store order and, once confirmed, passes the assembled order text
 * on to the sending screen. onCreate reads the web service base address from the local config
 * table, the store contact data from temporaria and the payment and delivery choices from
 * pedido_usuario, then starts loadPageTask. That task builds a GET query from those values and
 * runs it off the main thread through JSONFile and GetHttp, which fill the delivery, store and
 * contact fields from the first entry of the "retorno" array. When ret_info comes back neither
 * empty nor "Failure", MontaPagina reads the pedido and pedido_item tables to build both the
 * on-screen HTML summary and the pedido string. The confirm button stores the invoice document
 * note and the summary fields in pedido_usuario before EcomPedidoEnviar opens the next screen.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomPedidoIdUser extends Activity {
	
	protected TextView Linha1;
	protected TextView Linha2;
	protected TextView Linha3;
	protected TextView Linha4;
	protected TextView Linha5;
	protected TextView Linha6;
	protected TextView Linha7;
	protected TextView Texto;
    Button button;
    ImageButton buttondropdwn;
	String endereco;
	String fone;
	String msg;

	String pnome;
    String pcodigo;
    String pdescricao;
    /**
     * The summary fields saved into pedido_usuario on confirm. ped_produto and ped_quantidade come
     * from the first product only. ped_detalhe is overwritten for each product that has complement
     * rows, so it ends up holding the first complement of the last such product. ped_valor is the
     * grand total including delivery.
     */
    String ped_produto;
    String ped_detalhe;
    int ped_quantidade;
    Float ped_valor;
    int pitem;
    int pid;
	int pquantidade;
	int item;
	String LinhatempX;
	private String URL_WS;
	int ecomuserendid;
	String userid;
	String cli;
	/**
	 * Labels for the installment spinner, rebuilt by SpinnerParcelas with one entry per allowed
	 * installment count.
	 */
	String[] parcelas;
	String erro;
	String cad_fone;
	String cad_nome;
    String cad_complemento="";
    String cad_sem_complemento="";
    String complementodigitado="";
	float valor;
	float valortotal;
	float valorentrega;
	float valorminimo;
	float pvalor;
	String msgaviso;
	String msgadm;
	String msgerrodebug;
	String lojanome;
	int lojaid;
	String classe;
	String logado;
	/**
	 * HTML summary rendered into Linha1; rebuilt from empty at the start of MontaPagina's product
	 * loop.
	 */
	String Linhadados = "";
	String observacoes = "";
	String dadosbancarios = "";
	/**
	 * HTML order text that grows through MontaPagina and the confirm handler and is handed to
	 * EcomPedidoEnviar as the "pedido" extra.
	 */
	String pedido = "";
	String entrega = "";
	String entregaextenso = "";
	String formapagto = "";
	String formapagtocod = "";
	String troco = "";
	String obs = "";
	String dadoscartao = "";
	String cartaotemp = "";
	/**
	 * Name of the local SQLite database, which each step opens and closes again around its own
	 * queries.
	 */
	String nomebanco = "MiveRio";
	Cursor cursor;
	SQLiteDatabase bancodados = null;
	Cursor cursortemp;
	CheckBox fee_checkbox;
	TextView edit_complemento;
	Spinner combo1;
	int contadorlinha;
	int prazoentrega;
	int margem_telentrega;
	String endentrega;
	String dicaentrega;
	String activity_origem = "EcomPedidoIdUser";
	/**
	 * Passed as "acaoseguinte" to EcomAvisoPlus; set back to "Inicio" on the error paths.
	 */
	String acaoseguinte;
	/**
	 * Stays empty until the service answer is parsed; onPostExecute decides between the alert and
	 * building the page from this value.
	 */
	String ret_info;
	String demo;
	String conexdb;
	/**
	 * parcelasescolhidas is the installment count picked in the spinner; parcelasmax is the limit
	 * read from pedido_usuario. Both start at 1, which means paying in full and no spinner.
	 */
	int parcelasescolhidas;
	int parcelasmax;

////////////////////////////////////////////////////////////////////	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecompedidoiduser);
		// Resets the state the later steps compare against, so an early failure leaves known
		// values ("" for ret_info and demo) instead of nulls.
		ret_info="";
		acaoseguinte="Inicio";
		demo="";
		conexdb="";
		parcelasmax=1;
		parcelasescolhidas=1;
		
		Log.d("WSX", "********************* EcomPedidoIdUser");
		// lojaid falls back to 0 when the extra is absent; a missing userid stays null and is
		// concatenated into the service URL as the text "null".
		lojaid = getIntent().getIntExtra("lojaid", 0);
		userid = getIntent().getStringExtra("userid");
		
		Log.d("WSX", "Origem: NÃO É NECESSÁRIO");
		Log.d("WSX", "recheck_frete: NÃO É NECESSÁRIO");
		
		combo1 = (Spinner) findViewById(R.id.parcela);
		buttondropdwn = (ImageButton) findViewById(R.id.buttondropdown);
		
		/////////busca qual url usar para chamar webservice
		try {
			// The stored conexdb value is placed directly in front of the service path in
			// doInBackground, so any trailing slash has to be part of the stored value. If the
			// query fails, conexdb stays "".
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config",null);
			cursor.moveToFirst();
			conexdb=cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} catch (Exception e) {
			Log.d("WSX","Erro ao buscar CONEXDB");
		}finally{
			bancodados.close();
		}
		// The value "On" in this string resource makes onPostExecute use the class name as the
		// window title instead of the customer-facing one.
		msgerrodebug=getResources().getString(R.string.msgerrodebug);
		setTitle("Carregando...");
		Log.d("WSX moip conta ", getResources().getString(R.string.moipconta));
		// verifica se já tem dados na temporária
		try {
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select margem_telentrega,fone,endereco,msg,demo from temporaria", null);
			// Store data is taken only when temporaria holds exactly one row; otherwise these
			// fields keep their previous values.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				margem_telentrega = cursor.getInt(cursor.getColumnIndexOrThrow("margem_telentrega"));
				fone = cursor.getString(cursor.getColumnIndexOrThrow("fone"));
				endereco = cursor.getString(cursor.getColumnIndexOrThrow("endereco"));
				msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				demo = cursor.getString(cursor.getColumnIndexOrThrow("demo"));
			}		
		} catch (Exception e) {
			msgaviso="Houve um erro ao buscar os dados da loja.";
			msgadm="erro ao recuperar user temp loja "+e.toString();	
			MensagemAlerta("Aviso",msgaviso);
		}finally{
			bancodados.close();
	
		}
		
		//recupera os dados da tabela pedido_usuario
		try {
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select * from pedido_usuario", null);
			// Only the first row of pedido_usuario is read. Its formapagto and ecomuserendid go
			// into the service query, and its delivery price, delivery time and installment limit
			// feed MontaPagina.
			if (cursor.getCount()!=0){
				cursor.moveToFirst();
				troco = cursor.getString(cursor.getColumnIndexOrThrow("troco"));
				parcelasmax=cursor.getInt(cursor.getColumnIndexOrThrow("parcelasmax"));
				formapagto = cursor.getString(cursor.getColumnIndexOrThrow("formapagto"));
				formapagtocod = cursor.getString(cursor.getColumnIndexOrThrow("formapagtocod"));
				ecomuserendid = cursor.getInt(cursor.getColumnIndexOrThrow("ecomuserendid"));
				valorentrega = cursor.getFloat(cursor.getColumnIndexOrThrow("valorentrega"));
				prazoentrega = cursor.getInt(cursor.getColumnIndexOrThrow("prazoentrega"));
				cartaotemp = cursor.getString(cursor.getColumnIndexOrThrow("cartaonumber"));
				// Builds the label shown for an online card payment (the only one that shows it)
				// as the brand plus the last four digits of the stored number. A number shorter
				// than four characters throws here, and the catch below shows the alert instead.
				if (formapagto.equals("PAGAMENTO ONLINE"))
				dadoscartao=cursor.getString(cursor.getColumnIndexOrThrow("cartaobrand"))+ " Final " +cartaotemp.substring(cartaotemp.length()- 4, cartaotemp.length());
				}	
		}catch (Exception e) {
			msgaviso="Houve um erro ao fechar o pedido";
			msgadm="Impossível abrir pedido "+e.toString();	 
			MensagemAlerta("Aviso",msgaviso);
		} finally {
				bancodados.close();
			}
	
	    // Started last so that the URL built in doInBackground can use ecomuserendid and
	    // formapagto loaded above.
	    loadPageTask task = new loadPageTask();
	    task.execute();
	}
	
	/**
	 * Runs on the task's background thread. It fetches the response synchronously and expects a
	 * JSON object whose "retorno" array holds, as its first element, a JSON object encoded as a
	 * string, which is then tokenized a second time.
	 */
	private void JSONFile(String url){
		try {
			page = new GetHttp(url).page; //Recebendo o texto retornado pelo webservice
			JSONArray jArray  = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
		
			JSONObject jsonObj = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            
            // Replaces the payment method read from pedido_usuario with the server's value, and
            // MontaPagina's payment branches use this value.
            formapagto = jsonObj.getString("pagamentometodo");
			
			entregaextenso = jsonObj.getString("entregaextenso");
			entrega = jsonObj.getString("entregametodo");
			lojanome = jsonObj.getString("lojanome");
			classe = jsonObj.getString("classe");
			// The minimum value arrives as text; a non-numeric value throws NumberFormatException
			// and ends up in the catch below.
			valorminimo=Float.valueOf(jsonObj.getString("valorminimo"));
			ret_info=jsonObj.getString("ret_info");
			endentrega = jsonObj.getString("endentrega");
			dicaentrega = jsonObj.getString("dicaentrega");
			cad_nome = jsonObj.getString("cad_nome");
			cad_fone = jsonObj.getString("cad_fone");

			dadosbancarios = jsonObj.getString("dadosbancarios");
			
			Log.d("WS","Sincronizado com sucesso");
			
		} catch (Exception e) {
			// Any missing key, bad JSON or empty page ends up here. The activity is finished, and
			// ret_info keeps its earlier value, which is "" unless the ret_info key had already
			// been read before the failure.
			finish();
			msgaviso="Houve um erro ao consultar o bando de dados.";
			msgadm="Erro Json "+e.toString();	
		}
	}
 
	/** 
	 * Classe responsável por ler o resultado do webservice. 
	 */  
	class GetHttp {
		public String page = "";
		/**
		 * Any failure while connecting or reading is only logged, so page stays "" and the parse
		 * in JSONFile then fails and runs its catch.
		 */
		public GetHttp(String url) throws Exception {
			BufferedReader in = null;
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent", "android");
				HttpGet request = new HttpGet();
				request.setHeader("Content-Type", "text/plain; charset=utf-8");
				request.setURI(new URI(url)); 
				HttpResponse response = client.execute(request);
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// Each line read gets the platform line separator appended, so the page text ends
				// with a separator.
				String NL = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);		
					Log.d("GetHttp", sb.toString());
				}
				// Closed here on success and again in finally; a second close of a BufferedReader
				// has no effect.
				in.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");
				page = sb.toString();
				
				} catch (Exception e) {
				
					Log.e("GetHttp", e.toString());
				} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e("GetHttp", e.toString());
					}
				}
					
			}
		}
		
	}
	
	/**
	 * Called only from onPostExecute after a successful answer, on the UI thread. It needs the
	 * server fields (entrega, classe, lojanome, endentrega) and the pedido_usuario fields to be
	 * loaded already.
	 */
	public void MontaPagina(){
		
		Linha1 = (TextView)findViewById (R.id.linha1) ;
		Linha2 = (TextView)findViewById (R.id.linha2) ;
		Linha3 = (TextView)findViewById (R.id.linha3) ;
		Linha4 = (TextView)findViewById (R.id.linha4) ;
		Linha5 = (TextView)findViewById (R.id.linha5) ;
		Linha6 = (TextView)findViewById (R.id.linha6) ;
		Linha7 = (TextView)findViewById (R.id.linha7) ;

    	///monta o cabeçalho e endereço
    	Texto = (TextView) findViewById(R.id.endereco);
    	Texto.setText(endereco);
    	Texto = (TextView) findViewById(R.id.fone);
    	Texto.setText(fone);
    	Texto = (TextView) findViewById(R.id.msg);
    	Texto.setText(msg);
    	
    	///monta os dados do pedido
    	bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
		// Ordering by id keeps products in the order they were added; each product's complements
		// are then read from pedido_item by its item number.
		cursortemp = bancodados.rawQuery("select * from pedido order by id", null);
		DecimalFormat formatador = new DecimalFormat("0.00");	
		try {

			cursortemp.moveToFirst();
			Linhadados = "";

			for (int i = 0; i < cursortemp.getCount(); i++) {
				// valor is reset for each product and sums the values of its complement rows,
				// giving the unit price that is then multiplied by quantity.
				valor=0;
				pquantidade=cursortemp.getInt(cursortemp.getColumnIndex("quantidade"));
				item=cursortemp.getInt(cursortemp.getColumnIndex("item"));
				pnome=cursortemp.getString(cursortemp.getColumnIndex("nome"));
				pcodigo=cursortemp.getString(cursortemp.getColumnIndex("codigo"));
				observacoes = cursortemp.getString(cursortemp.getColumnIndex("obs"));
				if (i==0){
					ped_produto=pnome;
					ped_quantidade=pquantidade;
				}
				// Only the first product is written without the leading blank lines.
				if (pedido.equals("")) {
					pedido = pedido + "[" + pcodigo + "] " + pnome;
				} else {
					pedido = pedido + "<br><br>[" + pcodigo + "] " + pnome;
				}

				Linhadados = Linhadados + "<font color=#000000><b>[" + pcodigo + "] " + pnome + "</b></font>"+ "<br>";
				// Buscar itens para cada item do pedido
				cursor = bancodados.rawQuery("select * from pedido_item WHERE item="+ item + " order by id", null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					LinhatempX = "";
					for (int i1 = 0; i1 < cursor.getCount(); i1++) {
						contadorlinha++;
						pid = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
						pcodigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
						pitem = cursor.getInt(cursor.getColumnIndexOrThrow("item"));
						pnome = cursor.getString(cursor.getColumnIndexOrThrow("complemento"));
						// Values are stored as text and parsed here, and a non-numeric value
						// throws into the outer catch. Example: complements worth 10.00 and 2.50
						// with quantity 3 give valor 12.50, a line value of 37.50, and 37.50 added
						// to valortotal.
						pvalor = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valor")));
						valor =valor + pvalor;
						Log.d("WSX for i", "" + i1);
						Log.d("WSX pnome", pnome);
						
						if (i1==0){
							ped_detalhe=pnome;
							Log.d("WSX pnome", ped_detalhe);
						}
						

						// A complement with an empty name still counts toward the price but adds
						// no text.
						if (!pnome.equals("")) {
							LinhatempX=LinhatempX+pnome+", ";
							pedido = pedido + "<br>[" + pcodigo + "] " + pnome;
						}

						cursor.moveToNext();
					}
					
					if (!LinhatempX.equals("")){
						// Drops the trailing ", " left by the loop above.
						Linhadados = Linhadados + LinhatempX.substring(0, LinhatempX.length() - 2) + "<br>";
					}
					// Reached only when the product has complement rows, so a product without any
					// rows shows no quantity line and adds nothing to the total.
					Linhadados = Linhadados + "Quant: " + pquantidade + " Valor: "+ formatador.format(valor * pquantidade) + "<br>";
					valortotal = valortotal + valor * pquantidade;

					pedido = pedido + "<br>Quant: " + pquantidade + " Valor: "+ formatador.format(valor * pquantidade);
				}

				if (!observacoes.equals("")) {
					Linhadados = Linhadados + "Obs.: " + observacoes + "<br>";
					pedido = pedido + "<br>Obs.: " + observacoes;
				}
				cursortemp.moveToNext();
			}
			// Shipping methods PAC and SEDEX are shown with a "CORREIOS " prefix; any other method
			// is shown as is.
			if (entrega.equals("PAC") || entrega.equals("SEDEX")) {
				obs = "CORREIOS ";
			} else {
				obs = "";
			}

			Linhadados = Linhadados + "<br><b>ENTREGA:</b> " + obs + entrega;			
			pedido = pedido + "<br><br><b>ENTREGA:</b> " + obs + " " + entrega;
			Linhadados = Linhadados + "<BR>Valor R$: "+ formatador.format(valorentrega) + "<br>";			
			pedido = pedido + "<br><br><b>Valor Entrega R$:</b> " + formatador.format(valorentrega);
			
			// For Delivery stores the time is a range in minutes: with prazoentrega 40 and
			// margem_telentrega 15 the text reads "40-55 min.". Any other class shows prazoentrega
			// as days.
			if (classe.equals("Delivery")){
				int prazo=prazoentrega+margem_telentrega;
				Linhadados=Linhadados+"Tempo estimado de entrega: "+prazoentrega+"-"+prazo+" min.";
				pedido = pedido + "<br>Tempo estimado de entrega: "+prazoentrega+"-"+prazo+" min.";
			} else {
				Linhadados=Linhadados+"Prazo : "+prazoentrega+" dias<br>";
				pedido = pedido + "<br>Prazo : "+prazoentrega+" dias";
			}
			
			if (formapagto.equals("DEPÓSITO BANCÁRIO")) {
				Linhadados = Linhadados + "Adicione 1 a 2 dias no prazo de entrega para confirmação do depósito<br>";
				pedido = pedido + "<br>Adicione 1 a 2 dias no prazo de entrega para confirmação do depósito";
			}
			
			if (formapagto.equals("BOLETO BANCÁRIO")) {
				Linhadados = Linhadados + "Adicione 1 a 2 dias no prazo de entrega para confirmação do pagamento.<br>";
				pedido = pedido + "<br>Adicione 1 a 2 dias no prazo de entrega para confirmação do pagamento";
			}
			
			// Example: a product total of 37.50 plus delivery of 5.00 shows 42.50. The "0.00"
			// pattern always prints two decimals.
			Linhadados = Linhadados + "<br>Total: R$ <b><big><font color=#FF0000>"
					+ formatador.format(valortotal + valorentrega)+ "</font></b>";
			pedido = pedido + "<br>Valor Total:"+ formatador.format(valortotal + valorentrega);
			// SpinnerParcelas divides this total, so it has to be set before the spinner is built
			// below.
			ped_valor=valortotal + valorentrega;

		} catch (Exception e) {
			acaoseguinte="Inicio";
			msgaviso = "Houve um erro ao gerar o seu pedido";
			msgadm="Erro 1 " + e.toString();
			MensagemAlerta("Aviso", msgaviso);
		}

		bancodados.close();
    
		Texto = (TextView) findViewById(R.id.loja);
	    Texto.setText(lojanome);
	    Texto = (TextView) findViewById(R.id.titulo);	
	    if (demo.equals("True")){
	    	Texto.setText("RESUMO DO SEU PEDIDO:"+"\n"+"*** ESTE PEDIDO É UMA SIMULAÇÃO ***");
	    }else{
	    	Texto.setText("RESUMO DO SEU PEDIDO:");
	    } 
		
		Linha1.setText(Html.fromHtml(Linhadados));
		
		// The installment spinner and its caption appear only when pedido_usuario allows more than
		// one installment.
		if (parcelasmax>1){
			Texto = (TextView) findViewById(R.id.leg_parcelamento);
			Texto.setText("PARCELAMENTO");
			Texto.setVisibility(View.VISIBLE);
			Log.d("WSX","É permitido parcelar, vai abrir o spinner");
			SpinnerParcelas();
		}else{
			Log.d("WSX","VENDA A VISTA NÃO É permitido parcelar");
		 }
		
		LinhatempX = "";
		Linha2.setText("PAGAMENTO");	
		// The "pay on delivery" banner appears only for Telentrega with a payment that is not
		// online.
		if (entrega.equals("Telentrega")&&!formapagto.equals("PAGAMENTO ONLINE")){
		obs="<font color=#D0640D><<< PAGUE NA ENTREGA >>></font><br>";
		}else{
		obs="";	
		}
		
		// Each payment type adds its own detail to both the order text and the screen: bank
		// details for deposit, the change note for cash, the card label for online payment, and
		// nothing more otherwise.
		if (formapagto.equals("DEPÓSITO BANCÁRIO")){
			pedido=pedido+"<br>Pagto:" + formapagto+"<br>" + dadosbancarios;
			Linha3.setText(Html.fromHtml(formapagto+"<br>" + dadosbancarios));
		}else if (formapagto.equals("DINHEIRO")){
			pedido=pedido+"<br>Pagto:" + formapagto+"<br>" + troco;
			Linha3.setText(Html.fromHtml(obs+formapagto+"<br>" + troco));
			
		}else if (formapagto.equals("PAGAMENTO ONLINE")){
			pedido=pedido+"<br>Pagto:" + formapagto+"<br>" + dadoscartao;
			Linha3.setText(Html.fromHtml(obs+formapagto+"<br>Cartão: " + dadoscartao));
		}else{
			pedido=pedido+"<br>Pagto:" + formapagto;
			Linha3.setText(Html.fromHtml(obs+formapagto));
		}
		
		// The icon is looked up by name at runtime as "cfp" followed by the payment code, so a
		// drawable with that name is needed for the icon to appear.
		final ImageView imagem = (ImageView) findViewById(R.id.imagePagto);	
		imagem.setImageResource(getApplicationContext().
				getResources().
				getIdentifier("cfp"+formapagtocod ,  "drawable", getApplicationContext().getPackageName()));
		// endereço de entrega
		LinhatempX = "ENDEREÇO PARA ENTREGA";
		Linha4.setText(Html.fromHtml("ENDEREÇO PARA ENTREGA"));
		LinhatempX = endentrega;
		Linha5.setText(Html.fromHtml(LinhatempX));
		pedido=pedido+"<br><br>Entrega em:" + endentrega;
		
		LinhatempX = "Contato: " + cad_nome + " Tel: " + cad_fone;
		Linha6.setText(Html.fromHtml(LinhatempX));
		pedido=pedido+"<br>Contato: " + cad_nome + " Tel: " + cad_fone;

	    button = (Button) findViewById(R.id.button);
	    button.setVisibility(View.VISIBLE);	
	    button = (Button) findViewById(R.id.buttonCont);
	    button.setVisibility(View.VISIBLE);	
	    Texto = (TextView) findViewById(R.id.legnota);
		Texto.setVisibility(View.VISIBLE);
	    Texto = (TextView) findViewById(R.id.leg_complemento);
 	    Texto.setVisibility(View.VISIBLE);
        Texto = (TextView) findViewById(R.id.complemento);
        Texto.setVisibility(View.VISIBLE);
        Texto = (TextView) findViewById(R.id.checkBox1);
        Texto.setVisibility(View.VISIBLE);
        edit_complemento = (TextView) findViewById(R.id.complemento);
        edit_complemento.setText(cad_complemento);
        edit_complemento.setVisibility(View.VISIBLE);
        fee_checkbox = (CheckBox) findViewById(R.id.checkBox1);
		//se tiver marcada a opção sem complemento, ocultar o complemento
		if (cad_sem_complemento.equals("True")){
			edit_complemento.setVisibility(View.GONE);
			fee_checkbox.setChecked(true);
		}else{
			fee_checkbox.setChecked(false);
			edit_complemento.setVisibility(View.VISIBLE);
		}

		// The image button opens the installment spinner's dropdown by simulating a click on it.
		buttondropdwn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				combo1.performClick();
			}

		});
	   addListenerOnButton();
	}

	/**
	 * Keeps the document field hidden while the "no document" box is checked and shows it again
	 * when unchecked.
	 */
	public void checkbox_clicked(View view) {
		if (fee_checkbox.isChecked()){
			edit_complemento.setVisibility(View.GONE);	
		}else{
			edit_complemento.setVisibility(View.VISIBLE);
		}
	}


	public void addListenerOnButton() {

	button = (Button) findViewById(R.id.button);
    	button.setOnClickListener(new View.OnClickListener() {
     	@Override
		public void onClick(View arg0) {
				bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
				edit_complemento = (TextView) findViewById(R.id.complemento);
				complementodigitado = edit_complemento.getText().toString();
				//pegar o estado do check box
				boolean check = ((CheckBox) findViewById(R.id.checkBox1)).isChecked();
				// Confirmation requires either the "no document" box to be checked or a typed
				// document; otherwise only the alert is shown and nothing is saved.
				if (!check && complementodigitado.equals("")){
					MensagemAlerta("Aviso", "Caso não deseje doc. na nota fiscal, marque a opção sem doc.");
				}else{

					// Builds the invoice note text stored in docnotafiscal and appended to the
					// order text.
					if (check){
						complementodigitado="NÃO PRECISA CPF/CNPJ NA NOTA";
					}else{
						complementodigitado="CPF/CNPJ na nota: "+complementodigitado;
					}

					pedido=pedido+"<br>"+"cpf/cnpj na nota: "+complementodigitado;

					try{ 
						bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
						cursor = bancodados.rawQuery("select * from pedido_usuario",null);
						if (cursor.getCount()==0){
							MensagemAlerta("Erro","Não foi possível registrar doc nota fiscal."+erro);
						}else{
							// The UPDATE has no WHERE clause, so it writes these values and clears
							// sms on every row of pedido_usuario. The values are bound as
							// parameters.
							bancodados.execSQL("UPDATE pedido_usuario SET sms='',docnotafiscal=?, " +
									"ped_produto=?," +
									"ped_detalhe=?," +
									"ped_quantidade=?," +
									"ped_valor=?",
									new Object[]{complementodigitado, ped_produto, ped_detalhe, ped_quantidade, ped_valor});
						}
						bancodados.close();
					} catch (Exception e) {
						MensagemAlerta("Erro","Não foi possível registrar doc nota fiscal."+e);
					}
					// The installment count is added to the order text only when more than one was
					// chosen.
					if (parcelasescolhidas>1){
						pedido = pedido + "<br>Pacelamento: "+parcelasescolhidas+" X";
					}
					// Runs even if the update above failed, because the catch only shows an alert.
					EcomPedidoEnviar();
				}
			}
		});
	
	button = (Button) findViewById(R.id.buttonCont);
	//VOLTAR
    	button.setOnClickListener(new View.OnClickListener() {
     	@Override
		public void onClick(View arg0) {
					onBackPressed();
			}
		});
	}

	/**
	 * Finishes this screen, then opens EcomPedidoEnviar with the store, user, assembled order
	 * text, delivery hint and demo flag as extras.
	 */
	public void EcomPedidoEnviar() {
		finish();
		
		try {
					
				Intent thisIntent = new Intent(
						EcomPedidoIdUser.this,
						EcomPedidoEnviar.class);
				thisIntent.setAction(android.content.Intent.ACTION_MAIN);							
				thisIntent.putExtra("lojaid", lojaid);
				thisIntent.putExtra("userid", userid);	
				thisIntent.putExtra("pedido", pedido);
				thisIntent.putExtra("dicaentrega", dicaentrega);
				thisIntent.putExtra("demo", demo);
				startActivity(thisIntent);
		}
		catch(Exception e){
			MensagemAlerta("Erro","Erro ao abrir."+e);	 		
		}
		
	}
	
	/**
	 * Back does not fall through to the default handling; it closes this screen and reopens
	 * EcomPedidoCheck with only lojaid.
	 */
	@Override
	public void onBackPressed() {
		finish();
		try {
				Intent thisIntent = new Intent(
						EcomPedidoIdUser.this,
						EcomPedidoCheck.class);
				thisIntent.setAction(android.content.Intent.ACTION_MAIN);							
				thisIntent.putExtra("lojaid", lojaid);
				startActivity(thisIntent);
		}
		catch(Exception e){
			MensagemAlerta("Erro","Erro ao abrir EcomPedidoCheck."+e);	 		
		}
	}

	// spinner de opções de parcelas
	public void SpinnerParcelas() {
		    // Entries run from most to fewest installments. Example: with parcelasmax 3 and
		    // ped_valor 90 they read "3 x de 30.00", "2 x de 45.00" and "1 x de 90.00", with
		    // separators following the default locale.
		    NumberFormat formatter = new DecimalFormat("###,###,##0.00");	 
		    parcelas=new String[parcelasmax];
		    for (int i = 0; i < parcelasmax; i++) {
		    	String temp=formatter.format(ped_valor/(parcelasmax-i));
		    	parcelas[i]=(parcelasmax-i)+" x de "+temp;
		    	Log.d("WSX", i +" "+ parcelas[i]);
		    }
		    combo1.setVisibility(View.VISIBLE);

		    ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(this,R.layout.my_spinner_item_adm,parcelas);

		    dataAdapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
		    combo1.setAdapter(dataAdapter);
		    
		    combo1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    	 @Override
		    	 public void onItemSelected(AdapterView<?> arg0, View view, int i, long l) {
		    		// Index 0 is the largest count, so the count chosen is parcelasmax minus the
		    		// position, and it is written to every row of pedido_usuario.
		    		parcelasescolhidas=parcelasmax-i;

			    	 ///registra o parcelamento escolhido na tabela
				    	try {
							bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
					    	bancodados.execSQL("update pedido_usuario set parcelas="+parcelasescolhidas);
					    	Log.d("WSX", "escolhido parcelamento pelo usuario update pedido_usuario set parcelas="+parcelasescolhidas);
				    	} catch (Exception e) {
					    	Log.d("WSX", activity_origem + e.toString());
						} finally {
							bancodados.close();
						}
					}

		    	 @Override
		    	 public void onNothingSelected(AdapterView<?> arg0) {
		    	 }
		    	});
		 buttondropdwn.setVisibility(View.VISIBLE);

		}
	
	/**
	 * Turns accented letters, Ç and Ñ into plain ASCII letters and spaces into %20, so a payment
	 * name such as "DEPÓSITO BANCÁRIO" becomes "DEPOSITO%20BANCARIO". Other characters are left as
	 * they are.
	 */
	public String RemoveAcentos ( String str )
	{
		       return  str.replaceAll( "[ÀÁÂÃÄ]", "A")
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
	
	/**
	 * Closes this screen and opens EcomAvisoPlus with the user and admin messages, the next action
	 * and this activity's name as origin.
	 */
	public void EcomAviso() {
		try {
			finish();		
			Intent thisIntent = new Intent(
			EcomPedidoIdUser.this,
					EcomAvisoPlus.class);

			thisIntent.setAction(android.content.Intent.ACTION_MAIN);							
			thisIntent.putExtra("msg", msgaviso);
			thisIntent.putExtra("msgadm", msgadm);
			thisIntent.putExtra("acaoseguinte", acaoseguinte);
			thisIntent.putExtra("origem", activity_origem);
			thisIntent.putExtra("lojaid", lojaid);
			
			startActivity(thisIntent);
		}
		catch(Exception e){
			MensagemAlerta("Erro","Erro ao abrir."+e);	 		
		}
    }
	
	/**
	 * Shows msgUser in a styled dialog whose single "ok" button only dismisses it.
	 */
	public void MensagemAlerta(String tituloUSer, String msgUser){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        builder.setMessage(msgUser);
        builder.setNeutralButton("ok", null);
        builder.show();
	}
	
    /**
     * Raw text of the last service response, written by JSONFile.
     */
    private String page;
    private ProgressDialog pd;
 
    public class loadPageTask extends AsyncTask<String, Void, Void> {
 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
 
        @Override
        protected Void doInBackground(String... args) {

            // Query values are joined in unescaped; RemoveAcentos then turns accents and spaces in
            // the whole URL into a form that new URI accepts.
            URL_WS=conexdb+"services/ecom/ret_pedido_check_idend.php?edi="+ecomuserendid+"&lojaid="+lojaid+"&userid="+userid+"&pagto="+formapagto;
    		URL_WS=RemoveAcentos(URL_WS);
        	
    		Log.d("WSX",URL_WS);	
            JSONFile(URL_WS);
 
            return null;
        }
 
 
        @Override
        protected void onPostExecute(Void t) {
            super.onPostExecute(t);
            
            // An empty ret_info means the service answer was not parsed, and "Failure" means the
            // server rejected the check. Both show only an alert and leave the page unbuilt; any
            // other value builds it.
            if (ret_info.equals("")){
				msgaviso="Houve um erro ao verificar o pedido.";
				msgadm=userid+"/"+lojaid+" Não foi possível verificar o pedido.";
				MensagemAlerta("Aviso",msgaviso);
			}else if (ret_info.equals("Failure")){
				acaoseguinte="Inicio";
				msgaviso="Houve um erro ao verificar o pedido.";
				msgadm="Erro 1 ";
				MensagemAlerta("Aviso",msgaviso);
			}else{
				if (msgerrodebug.equals("On")){
					setTitle("EcomPedidoIdUser");
				}else{
					setTitle("Confira seu Pedido");
				}

				if (pd != null) {pd.dismiss();}
				MontaPagina();
			}
        }
 
    }

}
