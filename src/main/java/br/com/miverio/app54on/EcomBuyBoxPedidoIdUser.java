/*
 * Shows a buy-box order summary and collects the buyer's last choices before the order is sent.
 * onCreate reads the server base URL from the local SQLite config table and the stored card from
 * pedido_usuario. It then shows a progress dialog and runs EcomPedidoIdUserler, which fetches the
 * order JSON through GetHttp and parses it into the activity's fields. When the task ends,
 * onPostExecute either alerts on failure or calls MontaPagina to fill the screen. MontaPagina
 * reads those shared fields, so it must run only after a successful parse.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Confirming the order finishes this screen and starts EcomBuyBoxPedidoEnviar with the buy-box id,
 * invoice text, installments, payment method and card digits. Changing the order goes back to
 * EcomBuyBox.
 */
public class EcomBuyBoxPedidoIdUser extends Activity {
	protected TextView Linha1;
	protected TextView Linha3;
	private ProgressDialog pd;
	/**
	 * Raw response body from the last GetHttp call, kept so the parse step can tokenize it.
	 */
	private String page;
	private String URL_WS;
	protected TextView Linha2;
	protected TextView Texto;
	protected TextView Linha4;
	protected TextView Linha5;
	protected TextView Linha6;
	protected TextView Linha7;

	TextView edit_complemento;
	Button bt_FazerPedido;
	Button bt_ModificarPedido;
	
	/**
	 * Scratch string reused in MontaPagina to build each line's HTML before it is set on a
	 * TextView.
	 */
	String LinhatempX;
	
	String cad_complemento = "";
	/**
	 * Compared with "True" in MontaPagina to pick the checkbox's starting state; any other value
	 * leaves it unchecked with the field shown.
	 */
	String cad_sem_complemento = "";
	String complementodigitado = "";
	String cad_nome;
	String cad_fone;
	
	String dadosbancarios = "";
	/**
	 * HTML text that MontaPagina appends the delivery address and contact to, so each call adds
	 * another copy.
	 */
	String pedido = "";
	String entrega = "";
	String formapagto = "";
	String formapagtoicone = "";
	String troco = "";
	String obs = "";
	/**
	 * Card summary built in onCreate as brand + " Final " + last four digits, shown only for
	 * online payment.
	 */
	String dadoscartao = "";
	String cartaotemp = "";
	String nomebanco = "MiveRio";
	Cursor cursor;
	Cursor cursortemp;
	String userid;
	String demo = "";
	String classe;
	Float valortotal;
	
	ImageButton buttondropdwn;
	ImageButton buttonVoltarPadrao;	
	/**
	 * Starts at 1, so a cash sale with no spinner still sends one installment.
	 */
	int parcelasescolhidas = 1;
	/**
	 * Highest installment count allowed by the server; also the size of the spinner's list.
	 */
	int parcelasmax = 1;
	
	String endentrega;
	String buyboxid = "";

	String lojanome;
	String lojaendereco;
	String lojafone;
	String lojamsg;	
	int lojaid;
	
	/**
	 * The server's status string; "FAILURE" makes onPostExecute show ret_msg instead of building
	 * the page.
	 */
	String ret_info = "";
	String ret_msg = "";
	String cli;
	
	String msgadm;
	String msgaviso;
	
	String activity_origem = "EcomPedidoIdUser";
	
	Spinner combo1;
	String[] parcelas;
	
	CheckBox fee_checkbox;
	String erro;
	String conexdb = "";
	
	String msgerrodebug;
	String acaoseguinte = "Inicio";
	
	int ecomuserendid;
	
	String logado;
	SQLiteDatabase bancodados = null;
	/**
	 * Set to "SIM" when fetching or parsing fails. It is cleared in onPreExecute and checked in
	 * onPostExecute.
	 */
	String erro_conexao = "";
	
	String resumodopedido = "";
	String instrucoesdepagamento = "";
	String cartaofirst4 = "";
	String cartaolast4 = "";
	String cartaobrand = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.ecombuyboxpedidoiduser);		

		Log.d("WSX", "********************* EcomBuyBoxPedidoIdUser");
		
		Intent intent0 = getIntent();
		// The id of the order this screen shows; it goes into the web-service URL and into the
		// next activity's extras.
		buyboxid = intent0.getStringExtra("buyboxid");
		
		combo1 = (Spinner)findViewById(R.id.parcela);
		
		buttondropdwn=(ImageButton)findViewById(R.id.buttondropdown);
		
		try
		{
			// If this read fails, conexdb stays "" and the request URL loses its host, so the
			// later fetch fails and the user sees the error alert.
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config",null);
			cursor.moveToFirst();
		    conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		}
		catch(Exception e)
		{
			Log.d("WSX", "Erro ao buscar CONEXDB");
		}
		finally
		{
			bancodados.close();
		}
		
		try
		{
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select * from pedido_usuario",null);
			
			// Only the first row is read; with no rows the card fields stay "" and the card line
			// is blank.
			if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					
					cartaotemp = cursor.getString(cursor.getColumnIndexOrThrow("cartaonumber"));
					

					cartaobrand = cursor.getString(cursor.getColumnIndexOrThrow("cartaobrand"));
					
					// Takes the last and first four characters of the stored number, e.g.
					// "1234567890123456" gives last4 "3456" and first4 "1234". A number shorter
					// than four characters throws here and lands in the catch that shows the
					// alert.
					cartaolast4 = cartaotemp.substring((cartaotemp.length()-4), cartaotemp.length()); 
					cartaofirst4 = cartaotemp.substring(0,4);		
					
					dadoscartao = cartaobrand+" Final "+cartaolast4 ;
					}	
				}
		
		catch(Exception e) {
			msgaviso = "Houve um erro ao fechar o pedido";
			msgadm = "Impossível abrir pedido " + e.toString();
			MensagemAlerta("Aviso",msgaviso);				
			} 
			finally {
				bancodados.close();			
				}	
		
		msgerrodebug = getResources().getString(R.string.msgerrodebug);	
		setTitle("Carregando...");		
		Log.d("WSX moip conta ", getResources().getString(R.string.moipconta));

		buttonVoltarPadrao = (ImageButton)findViewById(R.id.buttonvoltarpadrao);
		bt_FazerPedido = (Button) findViewById(R.id.bt_FazerPedido);
		bt_ModificarPedido = (Button) findViewById(R.id.bt_ModificarPedido);
				
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Voltar();
			}
				});
		
		// Shown before the task starts; onPostExecute dismisses it whatever the outcome.
		pd = new ProgressDialog(this,R.style.EcomStyledDialog);
        pd.setMessage("Carregando...");
        pd.show();
		new EcomPedidoIdUserler().execute();
	}
	
	public void Voltar() {
		finish();
		}
	
	
	 private void JSON_EcomPedidoIdUserler(String URL_WS) {
		 try {
			 // GetHttp swallows network errors and leaves page as "", so nextValue throws and
			 // failures of either kind reach the catch below.
			 page = new GetHttp(URL_WS).page;
			 final JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
	         final JSONArray jsonArray =  json.getJSONArray("retorno");
	         // Element 0 is read as a string and tokenized again, so it may arrive as a nested
	         // object or as a JSON text of one.
	         JSONObject obj = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();
	         
	         lojanome = obj.getString("lojanome");
	         classe = obj.getString("classe");
	         
	         // Both numbers arrive as strings; a non-numeric value throws and the whole response
	         // is treated as an error.
	         valortotal = Float.valueOf(obj.getString("valortotal"));
	         parcelasmax = Integer.valueOf(obj.getString("parcelasmax"));

	         instrucoesdepagamento = obj.getString("instrucoesdepagamento");
	     	         
	         ret_info = obj.getString("ret_info");  
	         ret_msg = obj.getString("ret_msg");
	         endentrega = obj.getString("endentrega");
	         cad_nome = obj.getString("cad_nome");
	         cad_fone = obj.getString("cad_fone");
	         dadosbancarios = obj.getString("dadosbancarios");
	         
	         resumodopedido = obj.getString("resumodopedido");
	         
	         formapagto = obj.getString("pagamentometodo");
	         formapagtoicone = obj.getString("img");
	        
	         lojaendereco = obj.getString("lojaendereco");
	         lojafone = obj.getString("lojafone");
	         lojamsg = obj.getString("lojamsg");	 
	         
	         Log.d("WSX", "Sincronizado com sucesso");
	         		 
		 }
		 catch(Exception e) {
			 // Fields parsed before the failing key keep their new values, but the "SIM" flag
			 // stops MontaPagina from running.
			 msgaviso = "Houve um erro ao consultar o bando de dados.";
			 msgadm = "Erro Json "+e.toString();
			 erro_conexao = "SIM";
			 Log.d("WSX", msgadm);
		 }
	 }


	public void MontaPagina() {
				
			Linha1 = (TextView) findViewById(R.id.linha1);
			Linha2 = (TextView) findViewById(R.id.linha2);
			Linha3 = (TextView) findViewById(R.id.linha3);
			Linha4 = (TextView) findViewById(R.id.linha4);
			Linha5 = (TextView) findViewById(R.id.linha5);
			Linha6 = (TextView) findViewById(R.id.linha6);
			Linha7 = (TextView) findViewById(R.id.linha7);
			
			Texto = (TextView) findViewById(R.id.endereco);
			Texto.setText(lojaendereco);			
			
			Texto = (TextView) findViewById(R.id.fone);
			Texto.setText(lojafone);
			
			// With an empty message the msg view keeps whatever visibility the layout gives it.
			if (!lojamsg.equals("")) {
				Texto = (TextView) findViewById(R.id.msg);
				Texto.setVisibility(TextView.VISIBLE);
				Texto.setText(lojamsg);		
				}
			
			Texto = (TextView) findViewById(R.id.loja);
			Texto.setText(lojanome);
			
			Linha1.setText(Html.fromHtml(resumodopedido));
			
			LinhatempX = "" ;
			Linha2.setText("PAGAMENTO");
			LinhatempX = formapagto ;
			
	         // The card line is added only for the exact text "PAGAMENTO ONLINE"; other methods
	         // show just the server's payment instructions.
	         if ((LinhatempX.equals("PAGAMENTO ONLINE")) )
	         {LinhatempX = LinhatempX+"<br>Cartão: "+dadoscartao ;}
					         
	        LinhatempX = LinhatempX+"<br>"+instrucoesdepagamento;
			Linha3.setText(Html.fromHtml(LinhatempX));
					
			ImageView im_img = (ImageView) findViewById(R.id.imagePagto);
				 // The server's "img" value is looked up by name as a drawable in this package.
				 im_img.setImageResource(getApplicationContext().getResources().getIdentifier(
						 			formapagtoicone,"drawable",getApplicationContext().getPackageName()));
				 Log.d("WSX", "icone do pagamento="+formapagtoicone);
		
			
			// The installment picker appears only when more than one installment is allowed;
			// otherwise parcelasescolhidas stays 1.
			if (parcelasmax > 1) 
				{
					Texto = (TextView) findViewById(R.id.leg_parcelamento);
					Texto.setText("PARCELAMENTO");
					Texto.setVisibility(TextView.VISIBLE);					
					Log.d("WSX", "É permitido parcelar, vai abrir o spinner");
					SpinnerParcelas();
				}
			else
				{
					Log.d("WSX", "VENDA A VISTA NÃO É permitido parcelar");	
				}
			
			LinhatempX = "ENDEREÇO PARA ENTREGA" ;
			Linha4.setText(Html.fromHtml(LinhatempX));
			LinhatempX = endentrega ;
			Linha5.setText(Html.fromHtml(LinhatempX));
			pedido = pedido + "<br><br>Entrega em:"+endentrega ;
			
			LinhatempX = "Contato: "+cad_nome+" Tel: "+cad_fone;
			Linha6.setText(Html.fromHtml(LinhatempX));				
			pedido = pedido + "<br>Contato: "+cad_nome+" Tel: "+cad_fone;
			
			bt_FazerPedido.setVisibility(View.VISIBLE);
			bt_ModificarPedido.setVisibility(View.VISIBLE);
			
			Texto = (TextView) findViewById(R.id.legnota);
			Texto.setVisibility(TextView.VISIBLE);
			
			Texto = (TextView) findViewById(R.id.leg_complemento);
			Texto.setVisibility(TextView.VISIBLE);
		
			Texto = (TextView) findViewById(R.id.complemento);
			Texto.setVisibility(TextView.VISIBLE);

			Texto = (TextView) findViewById(R.id.checkBox1);
			Texto.setVisibility(TextView.VISIBLE);
			
			edit_complemento = (TextView) findViewById(R.id.complemento);			
			edit_complemento.setText(cad_complemento);		
			edit_complemento.setVisibility(TextView.VISIBLE);
			
			fee_checkbox =(CheckBox) findViewById(R.id.checkBox1);
			// A checked box means no tax document goes on the invoice, so the entry field is
			// hidden.
			if (cad_sem_complemento.equals("True")) 
				{edit_complemento.setVisibility(TextView.GONE);fee_checkbox.setChecked(true);}
			else
				{fee_checkbox.setChecked(false); edit_complemento.setVisibility(TextView.VISIBLE);	}
			// The image button just opens the spinner's dropdown, as a larger tap target.
			buttondropdwn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				combo1.performClick();
				   }
				});
			
			addListenerOnButton();
		}

	
    /**
     * Keeps the document field hidden while the box is checked. It uses fee_checkbox and
     * edit_complemento, which are set only in MontaPagina.
     */
    public void checkbox_clicked(View v)
		{
		if(fee_checkbox.isChecked())
			{edit_complemento.setVisibility(TextView.GONE);}
		else	
			{edit_complemento.setVisibility(TextView.VISIBLE);}
		}
	
	public void addListenerOnButton() {
		bt_FazerPedido.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				edit_complemento = (TextView) findViewById(R.id.complemento);	
				complementodigitado = edit_complemento.getText().toString();
				
				CheckBox comarcadocheckbox =(CheckBox) findViewById(R.id.checkBox1);
				boolean checkedComplemento = comarcadocheckbox.isChecked();
				
				// The user must either type a document or check the box; an empty field with the
				// box unchecked only shows a warning and does not proceed.
				if (!checkedComplemento && complementodigitado.equals("")) {
					MensagemAlerta("Aviso", "Caso não deseje doc. na nota fiscal, marque a opção sem doc.");
					}
				
				else  {
					
					// The typed value is replaced by fixed text, so the next screen always gets a
					// readable invoice note rather than a bare number.
					if (checkedComplemento) 
					{complementodigitado = "NÃO PRECISA CPF/CNPJ NA NOTA";}
					else		
					{complementodigitado = "CPF/CNPJ na nota: "+complementodigitado;	}				
							
					 EcomBuyBoxPedidoEnviar();
					} 							
				} 
			});
		
		bt_ModificarPedido.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					
					 onBackPressed();
					} 
			});
		}
	
	/**
	 * Finishes this screen before starting the next, so going back from there does not return
	 * here. The installment count is sent as a string.
	 */
	public void EcomBuyBoxPedidoEnviar() {
		this.finish();
		 try {
			 Intent i = new Intent(this , EcomBuyBoxPedidoEnviar.class);
			 i.setAction(Intent.ACTION_MAIN);
			 i.putExtra("buyboxid", buyboxid);
			 i.putExtra("docnanota", complementodigitado);
			 i.putExtra("parcelamento", String.valueOf(parcelasescolhidas));	
			 i.putExtra("formapagto",formapagto);
			 i.putExtra("cartaobrand",cartaobrand);
			 i.putExtra("cartaolast4",cartaolast4);
			 i.putExtra("cartaofirst4",cartaofirst4);
			
			 startActivity(i);
			 } 
		 catch (Exception e) {
			 Log.d("WSX", "Erro ao abrir."+e);
			 }
		
			}

	@Override
		 public void onBackPressed() {
			 this.finish();
			 try {
				 Intent i = new Intent(this , EcomBuyBox.class);
				 i.setAction(Intent.ACTION_MAIN);
				 startActivity(i);
				 } 
			 catch (Exception e) {
				 Log.d("WSX", "Erro ao abrir EcomPedidoCheck."+e);
				 }
			 }
	
	
	/**
	 * Builds one label per installment option, from the most installments down to one. For
	 * example, valortotal 300 with parcelasmax 3 gives "3 x de 100.00", "2 x de 150.00" and "1 x
	 * de 300.00" (separators follow the device locale).
	 */
	public void SpinnerParcelas() {
		DecimalFormat formatter;	         
		formatter = new DecimalFormat("###,###,##0.00");
		parcelas = new String[parcelasmax];
		
		String moedastring;
		int parcelatemp;
		for (int i=0; i<(parcelasmax) ; i++)  {
			parcelatemp = parcelasmax - i; 
		    // Float division, so shares are rounded only by the two-decimal format, e.g. 100 / 3
		    // shows 33.33.
		    Float moeda = valortotal/parcelatemp;
		    moedastring =formatter.format(moeda);
	
			parcelas[i+0] = parcelasmax-i +" x de "+moedastring;
			Log.d("WSX", i+" "+parcelas[i+0]);
			 }
		
		combo1.setVisibility(View.VISIBLE);
		
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
		                (this, R.layout.my_spinner_item_adm, parcelas);
		        spinnerArrayAdapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
		        combo1.setAdapter(spinnerArrayAdapter);
		
	        combo1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				 @Override
				 public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				 // the list runs from the most installments down to one
				 parcelasescolhidas = parcelasmax -arg2;
				 
				 // Stores the choice in every row of pedido_usuario; a failure is only logged and
				 // the in-memory choice still goes to the next screen.
				 try {
					 
						bancodados= openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
						 bancodados.execSQL("update pedido_usuario set parcelas="+parcelasescolhidas);

						 Log.d("WSX", "escolhido parcelamento pelo usuario"+" update pedido_usuario set parcelas="+parcelasescolhidas);
						} 
				 	catch(Exception ex) {
						Log.d("WSX", activity_origem+ex.toString());
						} 
				 	finally {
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
 * Applied to the whole request URL: accented letters become their plain ASCII letters and spaces
 * become %20, e.g. "São Paulo" becomes "Sao%20Paulo". Other characters pass through unchanged.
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
    str = str.replaceAll(" ","%20");
    return str;
	}
	
/**
 * Finishes this screen and opens EcomAvisoPlus, passing the user and admin messages, the next
 * action, this screen's name and the store id. Any exception is ignored.
 */
public void EcomAviso() {
	 
	try {
		this.finish();
		 Intent intent = new Intent(EcomBuyBoxPedidoIdUser.this , EcomAvisoPlus.class);
		 intent.setAction(Intent.ACTION_MAIN);
		 intent.putExtra("msg", msgaviso);
		 intent.putExtra("msgadm", msgadm);
		 intent.putExtra("acaoseguinte", acaoseguinte);
		 intent.putExtra("origem", activity_origem);
		 intent.putExtra("lojaid", lojaid);
		 startActivity(intent);
		 }
	 catch(Exception e) {
	 }
}
/**
 * Shows a modal message whose single "ok" button only dismisses it.
 */
public void MensagemAlerta(String titulo, String msg) {
	
	AlertDialog.Builder alertadb = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
	alertadb.setMessage(msg);
	alertadb.setNeutralButton("ok", null);
	alertadb.show();
	
	}

	
 /**
  * Runs the fetch off the UI thread; onPostExecute then reads the fields set during the parse, on
  * the UI thread.
  */
 public class EcomPedidoIdUserler extends AsyncTask<String, Void, Void> {
	 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the error flag so a previous failure does not carry into this run.
			erro_conexao = "";
		}
		
		@Override
		protected Void doInBackground(String... arg0)  {
			
			// conexdb is used as a prefix, so it must end with a slash for the service path to
			// join correctly.
			URL_WS = conexdb + "services/ecom/v2/ecombuyboxpedidoiduser.php?buyboxid="+buyboxid;	
			URL_WS = RemoveAcentos(URL_WS);
			Log.d("WSX", URL_WS);
			
			JSON_EcomPedidoIdUserler(URL_WS);
			return null;				
		}
		@Override
		protected void onPostExecute(Void result)  {
			super.onPostExecute(result);
			if(pd!=null) {
				pd.dismiss();
				}
			
			// Errors are checked in order: a network or parse failure first, then a
			// server-reported failure, and only then is the page built.
			if(erro_conexao.equals("SIM"))
			{
				MensagemAlerta("Erro","Houve um erro ao processar o pedido. Tente novamente.");
			}
			else
			{	 
				if (ret_info.equals("FAILURE")==true) {
					msgaviso = "Houve um erro ao processar o pedido:"+ret_msg;
					MensagemAlerta("Aviso",msgaviso);
					}	
				
							
			else
			{
					MontaPagina();
			}
				}				
	}
}

 /**
  * Runs a blocking GET on the calling thread and joins the body's lines, each followed by the
  * system line separator. Any failure is logged and leaves page as "".
  */
 class GetHttp {
	    public String page = "";

	    public GetHttp(String URL_WS) throws Exception {
	        BufferedReader bufferedReader = null;            

	        try {
	        	HttpClient client = new DefaultHttpClient();
	            client.getParams().setParameter("http.useragent", "android");             
	                               
	            HttpGet request = new HttpGet();
	            request.setHeader("Content-Type", "text/plain; charset=utf-8");
	            request.setURI(new URI(URL_WS));                   
	                                
	            HttpResponse response = client.execute(request);
	            // The body is decoded with the platform default charset, whatever the response
	            // declares.
	            bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

	            StringBuffer stringBuffer = new StringBuffer("");
	            String line = "";
	            String LineSep = System.getProperty("line.separator");
	            
	            Log.d("GetHttp","Iniciando leitura de buffer.");
	            
	            while ((line = bufferedReader.readLine()) != null){
	                stringBuffer.append(line + LineSep);
	                Log.d("GetHttp",stringBuffer.toString());
	                }
	            
	            bufferedReader.close();
	            
	            Log.d("GetHttp","Leitura de buffer finalizada");
	            
	            page = stringBuffer.toString();
	                                    
	            } 
	        catch(Exception ex) {
	            Log.e("GetHttp",ex.toString());
	            } 
	        
	        finally {
	            // Closes the reader again if reading stopped partway; closing an already closed
	            // BufferedReader has no effect.
	            if (bufferedReader != null) {
	            try {
	            	bufferedReader.close();
	                }
	            
	            catch(IOException ex) {
	                	Log.e("GetHttp",ex.toString());
	                }
	            }
	            }
	        }
	    }
}
