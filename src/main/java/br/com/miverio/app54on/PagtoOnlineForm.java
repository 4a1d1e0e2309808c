/*
 * Runs the online payment screen: it collects the buyer's data and either a saved card or a new
 * card, then records the choice locally. onCreate reads the service base URL, the buyer id and the
 * demo flag from local SQLite tables, then starts loadPageTask. That task fetches the buyer's
 * profile and saved cards through GetHttp into parallel arrays, and MontaPagina turns them into up
 * to three card radio buttons plus a "new card" option. The submit button validates the input with
 * MoipValidator, updates pedido_usuario and opens PedidoIdUser. Deleting a card confirms first,
 * calls the service in the background and recreates the activity, so JSONFile must finish before
 * MontaPagina or any click handler reads the shared fields.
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
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.moip.encryption.entities.types.CreditCardBrand;
import br.com.moip.encryption.helper.MoipValidator;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One activity holds all state in fields, and its methods and inner tasks read and overwrite those
 * fields, including the selected card, the buyer profile and the last service reply.
 */
public class PagtoOnlineForm extends Activity {

    protected TextView Temp1;
    protected EditText Temp1ed;
    protected TextView Temp2;
    protected EditText Temp2ed;
    protected TextView Temp3;
    protected EditText Temp3ed;
    EditText EditNomeTitular;
    EditText EditDataNasc;
    ImageView Cardbrandimage;
    ProgressBar progressbar;
    protected TextView ecomuserref;
    protected TextView Texto;
    String msgerro = "";
    /**
     * The card arrays are parallel: index i of each one describes the i-th element of the
     * service's "retorno" array. JSONFile allocates them only when regs is not "0".
     */
    String[] creditcardmoipid;
    String[] cnumber;
    String[] clast4;
	private String page;

    /**
     * Number of saved cards, parsed from "regs". It stays 0 if JSONFile fails before that point,
     * and only indices 0 to 2 ever get a radio button.
     */
    int n;
	private ProgressDialog pd;
    
	String data = "";
	String valor =  "";
    String produto = "";
    String produtoid = "";
    String id_ref_pagto = "";
	String cartaoexcluir = "";
    String regs;
	/**
	 * "SIM" while the new-card form is open (set by abrir_formulario) and "NÃO" once a saved card
	 * is chosen (set by fechar_formulario). The submit handler branches on it.
	 */
	String novocartao;
	String userid;
	String cardmoipid = "";
	String moip_id_cliente = "";
    String cardnumber ;
    String [] cfirst4;
    String [] cbrand;
    String [] cbillingaddress;
    String cardfirst4;
    String cardlast4;
    String cardbrand;
    String [] cexpirationmonth;
    String [] cexpirationyear;
    String expirationmonth;
    String expirationyear;
    String birthdate;
    String fullname;
    String billingaddress;
	String phonenumber;
	String [] cfullname;
	String [] cdocumentnumber;
	String documentnumber;
	String phoneareacode;
	String phonecountrycode;
	String [] cdocumenttype;
	String documenttype;
    /**
     * Name of a drawable resource, resolved at runtime with getIdentifier instead of an R.drawable
     * constant.
     */
    String brandimagecod;
    String nome;
    String email = "";
    String dadoscartao = "";
    String ret_info = "";
	String erroconexao = "NÃO";
	String activity_origem = "PagtoOnlineForm";
	int ecomuserid = 0;
	String msgadm ;
	String msgaviso ;
    String msgerrodebug;
    String erro = ""; 
    String retornomoip = "SEM RETORNO";
    /**
     * Base URL of the web service, read from the config table. Every request URL is this value
     * with a "services/ecom/..." path appended.
     */
    String conexdb = "";
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
	String texto = "";
	String [] cbirthdate;    
	RadioButton bTemp1;
	Button button;
    Cursor cursor;
	String acaoseguinte;
	int lojaid;
    String identidade; 
    String sit ; 
    String sitobs; 
    String ret_info_busca_cliente_card = "";
    String erro_conexao_busca_cliente_card = "";
	String id_ref_promo = "";
	/**
	 * Defaults to "True" and is replaced by the temporaria row when exactly one row exists. While
	 * it equals "True", MontaPagina shows the simulation notice.
	 */
	String demo = "True";
	
	/**
	 * Shared request URL. onDelButtonClicked and loadPageTask each overwrite it, and the
	 * confirmation dialog and doInBackground read it later.
	 */
	private String URL_WS ;

    CheckBox doc1_checkbox;
    CheckBox doc2_checkbox;

	// Shows the brand of the card being typed as soon as the first 4 digits are known
	private TextWatcher filterTextWatcher = new TextWatcher() {
public void afterTextChanged(Editable s) {}
public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
// The brand is recomputed on every change once the text has at least four characters, always from
// the first four. For example, typing the fourth digit makes the length 4 and triggers the first
// lookup, and later digits repeat it with the same prefix.
public void onTextChanged(CharSequence text, int start,
                                      int before,int count) {
	  Log.d("WSX","Tamanho é: "+text.toString().length());
			   if (text.toString().length() > 3) {
				String teste = text.toString().substring(0, 4);
				CreditCardBrand brand = MoipValidator.quicklyBrand(teste);
				Log.d("WSX", "BRAND É : " + brand.toString());
				// The switch matches the upper-cased toString of CreditCardBrand, so it depends on
				// that exact text form. Any brand not listed falls to "INVÁLIDO" and the cfp000
				// image.
				switch (brand.toString().toUpperCase()) {
					case "CREDITCARDBRAND{DESCRIPTION='VISA'}":
						cardbrand = "VISA";
						brandimagecod = "cfp001";
						break;

					case "CREDITCARDBRAND{DESCRIPTION='MASTERCARD'}":
						cardbrand = "MASTERCARD";
						brandimagecod = "cfp002";
						break;


					case "CREDITCARDBRAND{DESCRIPTION='DINERS'}":
						cardbrand = "DINERS";
						brandimagecod = "cfp003";
						break;

					case "CREDITCARDBRAND{DESCRIPTION='AMEX'}":
						cardbrand = "AMEX";
						brandimagecod = "cfp004";
						break;

					case "CREDITCARDBRAND{DESCRIPTION='ELO'}":
						cardbrand = "ELO";
						brandimagecod = "cfp005";
						break;

					case "CREDITCARDBRAND{DESCRIPTION='HIPERCARD'}":
						cardbrand = "HIPERCARD";
						brandimagecod = "cfp022";
						break;

					case "CREDITCARDBRAND{DESCRIPTION='HIPER'}":
						cardbrand = "HIPER";
						brandimagecod = "cfp023";
						break;

					default:
						cardbrand = "INVÁLIDO";
						brandimagecod = "cfp000";
						break;
				}
				Cardbrandimage = (ImageView) findViewById(R.id.cardbrandimage);
				// getIdentifier returns 0 when no drawable has that name, so each brandimagecod
				// value must exist as a drawable resource.
				Cardbrandimage.setImageResource(getApplicationContext().getResources().getIdentifier(brandimagecod, "drawable", getApplicationContext().getPackageName()));
				Cardbrandimage.setVisibility(View.VISIBLE);
				Cardbrandimage.requestLayout();
			}
       }
	  }; 
	
	 @Override
     public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, including the one inside the
		// text watcher.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagtoonlineform);
		Log.e("WSX ACTIVITY","********************* PagtoOnlineForm *********************");
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		if(msgerrodebug.equals("On")){   
		 setTitle("PagtoOnlineForm");
		}else{setTitle("Pagamento Online");}
		Intent activityThatCalled = getIntent();
        // The intent extra defaults to 0 when absent; userid is later forwarded unchanged to
        // PedidoIdUser.
        lojaid = activityThatCalled.getIntExtra("lojaid",0);
		userid = activityThatCalled.getStringExtra("userid");		
		Log.d("WSX","idrefpagto:" + id_ref_pagto);		
		// If the config table cannot be read, conexdb stays "" and the error is only logged, so
		// the later request URL has no host.
		try {
 				bancodados = openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE, null);  
  				cursor = bancodados.rawQuery("select conexdb from config", null );
  				cursor.moveToFirst(); 
				conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
				} catch(Exception e) {
				Log.d("WSX", "Erro ao buscar CONEXDB");
				} finally {
				 bancodados.close();
				} 
   EditText editText = ( EditText) findViewById(R.id.cartaonumero);
   // The watcher is attached once here, so brand detection works whenever the card number field is
   // visible.
   editText.addTextChangedListener(filterTextWatcher);
		 
   // Permits every operation on the main thread, so StrictMode does not flag disk or network work
   // done there.
   StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
   StrictMode.setThreadPolicy(policy);
   progressbar = (ProgressBar)findViewById(R.id.loadingBar);  	
   
   try 
	{
    	bancodados = openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE, null);  
    	cursor = bancodados.rawQuery("select ecomuserid,id_ref_pagto,id_ref_promo from pedido_usuario", null );
    	// Buyer data is loaded only when pedido_usuario has exactly one row. With zero or several
    	// rows, ecomuserid stays 0 and the ids keep their defaults.
    	if(cursor.getCount() == 1){
			cursor.moveToFirst();
    		ecomuserid = cursor.getInt(cursor.getColumnIndexOrThrow("ecomuserid"));
  			id_ref_pagto = cursor.getString(cursor.getColumnIndexOrThrow("id_ref_pagto"));
  			id_ref_promo  = cursor.getString(cursor.getColumnIndexOrThrow("id_ref_promo"));
   		}
   	}
	catch(Exception e) { msgaviso = "Houve um erro ao buscar os dados do comprador.";
		msgadm = "erro ao recuperar ecomuserid na tabela pedido_usuario"+e.toString() ;
		MensagemAlerta("ATENÇÃO",msgaviso);
	} finally{bancodados.close();}
   
   ecomuserref = (TextView) findViewById(R.id.ecomuserref);  	
   // The buyer id is shown in a TextView, so a 0 here means the lookup above found no single row.
   ecomuserref.setText(Integer.toString(ecomuserid));

	 try 
	{
   	bancodados = openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE, null);  
   	cursor = bancodados.rawQuery("select demo from temporaria", null );
   	if(cursor.getCount() == 1){
		cursor.moveToFirst();
  		demo= cursor.getString(cursor.getColumnIndexOrThrow("demo"));
   		}
   	}
	catch(Exception e) {
		MensagemAlerta("ATENÇÃO","Houve um erro ao buscar os dados da loja.");
	}
	finally{bancodados.close();}
	// Started last, because its onPreExecute builds the URL from conexdb and ecomuserid, which the
	// reads above set.
	new loadPageTask().execute();
	 		 
	}
		

	/**
	 * Runs on the UI thread after JSONFile. The "new card" option is always shown; with n > 0,
	 * cards 0 to 2 get labelled radio buttons with brand icons and delete buttons, and otherwise
	 * the new-card form opens. It ends by wiring the submit button.
	 */
	public void MontaPagina()
	{
		String opcao = "" ;
		if(demo.equals("True")){
			Texto = (TextView) findViewById(R.id.texto);
			Texto.setVisibility(View.VISIBLE);
			Texto.setText("<< ESTE PAGAMENTO É UMA SIMULAÇÃO, NÃO USE DADOS REAIS" +
					"\n\nSolicite ao suporte um cartão de simulação para prosseguir.");
		}
		bTemp1 = (RadioButton) findViewById(R.id.bt_card4);
		 opcao = "Inserir um cartão";
		bTemp1.setText(opcao);
		bTemp1.setVisibility(View.VISIBLE);
	  	if (n > 0 )
		{
		// Seeds the selection fields from card 0, so a single saved card is usable without a
		// click.
		cardmoipid = creditcardmoipid[0];	
		expirationmonth = cexpirationmonth[0];
		expirationyear = cexpirationyear[0];
		fullname = cfullname[0];
		billingaddress = cbillingaddress[0];
		cardnumber = cnumber[0];
		cardlast4 = clast4[0];
		cardfirst4 = cfirst4[0];
		cardbrand = cbrand[0];
		Log.d("WSX----1"," cardbrand: " + cardbrand);
		Log.d("WSX","cartão : "+cardlast4);
		
		// Label shows only the last four digits. For example, last4 "4321" gives " **** 4321".
		opcao = " **** " + cardlast4 ;  
		bTemp1 = (RadioButton) findViewById(R.id.bt_card1);
		bTemp1.setText(opcao);
		bTemp1.setVisibility(View.VISIBLE);
		ImageButton bTemp1x = (ImageButton) findViewById(R.id.bt_card1x);
 		bTemp1x.setVisibility(View.VISIBLE);
		Log.d("WSX", "brand vindo do site: " + cardbrand);
		Log.d("WSX", "primeiros 4 vindo do site: " + cardfirst4);

		// When the service sends an empty brand, it is derived from the first four digits. That
		// yields the toString form, which is why each case below also accepts a
		// "CREDITCARDBRAND{DESCRIPTION='...'}" label.
		if (cardbrand.equals("") ) {
				final CreditCardBrand brand = MoipValidator.quicklyBrand(cardfirst4);
		cardbrand = brand.toString().toUpperCase();
				Log.d("WSX", "brand pelos 4 primeiros moip quicly: " + cardbrand);
		Log.d("WSX", "brand pelo moip: " + cardbrand);
		}

			Log.d("WSX", "brand agora é: " + cardbrand);

			// Normalizes cardbrand to a plain name, for example "VISA", and puts the brand icon at
			// the left of the radio button. Unmatched values become "INVÁLIDO" with the cfp000
			// icon.
			switch (cardbrand){

				case "CREDITCARDBRAND{DESCRIPTION='VISA'}":
				case "VISA":
				cardbrand = "VISA";
				bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp001, 0, 0, 0);
				break;

				case "CREDITCARDBRAND{DESCRIPTION='MASTERCARD'}":
				case "MASTERCARD":
			    cardbrand = "MASTERCARD";
		        bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp002, 0, 0, 0);
				break;

                case "DINERS":
 				case "CREDITCARDBRAND{DESCRIPTION='DINERS'}":
				cardbrand = "DINERS";
				bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp003, 0, 0, 0);
				break;

                case "AMEX":
				case "CREDITCARDBRAND{DESCRIPTION='AMEX'}":
				cardbrand = "AMEX";
			    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp004, 0, 0, 0);
				break;

                case "ELO":
				case "CREDITCARDBRAND{DESCRIPTION='ELO'}":
				cardbrand = "ELO";
			    bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp005, 0, 0, 0);
				break;

                case "HIPERCARD":
				case "CREDITCARDBRAND{DESCRIPTION='HIPERCARD'}":
				  bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp022, 0, 0, 0);
				cardbrand = "HIPERCARD";
				break;

				case "HIPER":
				case "CREDITCARDBRAND{DESCRIPTION='HIPER'}":
				bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp023, 0, 0, 0);
				cardbrand = "HIPER";
				break;
				
				default:
		        cardbrand = "INVÁLIDO";
				bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp000, 0, 0, 0);  
				break;
			}
			
			 Log.d("WSX", "cardbrand : " + cardbrand);
	  		// With exactly one card, that card is preselected, its fields are loaded again
	  		// (cardnumber becomes the last four digits) and the form collapses to the CVV field.
	  		if (n == 1 )
	  			{
	  			bTemp1.setChecked(true); 
 	  			cardmoipid = creditcardmoipid[0];
			    cardnumber = clast4[0];
			    cardbrand = cbrand[0];
   	  			expirationmonth = cexpirationmonth[0];
				expirationyear = cexpirationyear[0];
				fullname = cfullname[0];
				billingaddress = cbillingaddress[0];
				fechar_formulario();
	  				}	
	  		
	  		
	  		// From here on, cardnumber, cardbrand and the other fields hold the display values of
	  		// the card being labelled. onRadioButtonClicked reloads them for the card the user
	  		// actually picks.
	  		if (n > 1)    //2
	  		{
       		cardnumber = cnumber[1];
			cardfirst4 = cfirst4[1];
			cardlast4 = clast4[1];
			cardbrand = cbrand[1];
			Log.d("WSX----2"," cardbrand: " + cardbrand);
		   Log.d("WSX","cartão : "+cardlast4);
       
			opcao = " **** " + cardlast4 ;	
        	bTemp1 = (RadioButton) findViewById(R.id.bt_card2);
        	bTemp1.setText(opcao);
        	bTemp1.setVisibility(View.VISIBLE);
			ImageButton bTemp2x = (ImageButton) findViewById(R.id.bt_card2x);
 			bTemp2x.setVisibility(View.VISIBLE);

				if (cardbrand.equals("") ) {
					final CreditCardBrand brand = MoipValidator.quicklyBrand(cardfirst4);
				cardbrand = brand.toString().toUpperCase() ;
					Log.d("WSX", "brand pelos 4 primeiros moip quicly: "+ cardbrand);
			Log.d("WSX", "brand pelo moip: " + cardbrand);
			}

				Log.d("WSX", "brand agora é: " + cardbrand);
        		
        		// Same brand normalization as for card 0, applied to the bt_card2 button.
        		switch (cardbrand){

					case "CREDITCARDBRAND{DESCRIPTION='VISA'}":
					case "VISA":
  					cardbrand = "VISA";
   					bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp001, 0, 0, 0);
        			break;

					case "CREDITCARDBRAND{DESCRIPTION='ELO'}":
					case "ELO":
           			cardbrand = "ELO";
           			bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp005, 0, 0, 0);
        			break;

					
 					case "CREDITCARDBRAND{DESCRIPTION='MASTERCARD'}":
					case "MASTERCARD":
           			cardbrand = "MASTERCARD";
			   		bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp002, 0, 0, 0);
        			break;
        			
 					case "AMEX":
					case "CREDITCARDBRAND{DESCRIPTION='AMEX'}":
          			cardbrand = "AMEX";
          			bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp004, 0, 0, 0);
        			break;

					case "CREDITCARDBRAND{DESCRIPTION='DINERS'}":
					case "DINERS":
          			cardbrand = "DINERS";
        			bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp003, 0, 0, 0);
        			break;

 					case "HIPER":
					case "CREDITCARDBRAND{DESCRIPTION='HIPER'}":
           			bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp023, 0, 0, 0);
           			cardbrand = "HIPER";
        			break;
           			
 					case "HIPERCARD":
				 	case "CREDITCARDBRAND{DESCRIPTION='HIPERCARD'}":
           			 bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp022, 0, 0, 0);
          			cardbrand = "HIPERCARD";
        			break;

          			default:
            		cardbrand = "INVÁLIDO";
           			bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp000, 0, 0, 0);  
           			break;
      			}
        		 
        			
        		 Log.d("WSX", "cardbrand : " + cardbrand);
	  			}
   // 3
      		
	  		if (n > 2 )
	  		{
       		cardnumber = cnumber[2];
			cardfirst4 = cfirst4[2];
			cardlast4 = clast4[2];
			cardbrand = cbrand[2];
		   Log.d("WSX----3"," cardbrand: " + cardbrand);
       		Log.d("WSX","cartão primeiros 4 : "+cardfirst4);

			opcao = " **** " + cardlast4 ;	
    		bTemp1 = (RadioButton) findViewById(R.id.bt_card3);
        bTemp1 = (RadioButton) findViewById(R.id.bt_card3);
    		bTemp1.setText(opcao);
    		bTemp1.setVisibility(View.VISIBLE);
			ImageButton bTemp3x = (ImageButton) findViewById(R.id.bt_card3x);
 			bTemp3x.setVisibility(View.VISIBLE);

			if (cardbrand.equals("") ) {
				final CreditCardBrand brand = MoipValidator.quicklyBrand(cardfirst4);
			cardbrand = brand.toString().toUpperCase() ;
				Log.d("WSX----3", "brand pelos 4 primeiros moip quicly: "+ cardbrand);
		Log.d("WSX", "brand pelo moip: " + cardbrand);
		}

			Log.d("WSX", "brand agora é: " + cardbrand);
        	   			// Same brand normalization, applied to the bt_card3 button.
        	   			switch (cardbrand){

						case "CREDITCARDBRAND{DESCRIPTION='VISA'}":
						case "VISA":
          			  cardbrand = "VISA";
           			 bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp001, 0, 0, 0);
       				 break;

						case "CREDITCARDBRAND{DESCRIPTION='ELO'}":
						case "ELO":
           			cardbrand = "ELO";
           			bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp005, 0, 0, 0);
       				 break;
       				 
 						case "CREDITCARDBRAND{DESCRIPTION='MASTERCARD'}":
						case "MASTERCARD":
        			   cardbrand = "MASTERCARD";
			   			bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp002, 0, 0, 0);
        				break;
       				 
 						case "AMEX":
						case "CREDITCARDBRAND{DESCRIPTION='AMEX'}":
         		   cardbrand = "AMEX";
          			bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp004, 0, 0, 0);
       				 break;

						case "DINERS":
						case "CREDITCARDBRAND{DESCRIPTION='DINERS'}":
         		   cardbrand = "DINERS";
        			bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp003, 0, 0, 0);
       				 break;
       				 
 						case "HIPER":
						case "CREDITCARDBRAND{DESCRIPTION='HIPER'}":
           			bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp023, 0, 0, 0);
		            cardbrand = "HIPER";
        			break;

 						case "HIPERCARD":
						case "CREDITCARDBRAND{DESCRIPTION='HIPERCARD'}":
            bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp022, 0, 0, 0);
        			cardbrand = "HIPERCARD";
        				break;

          				default:
            			cardbrand = "INVÁLIDO";
           				bTemp1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cfp000, 0, 0, 0);  
           				break;
      					}
        		 
        			
	      		
	  			}
		} else {
		// With no saved cards, the new-card option is checked and the full form opens, which also
		// sets novocartao to "SIM".
		bTemp1 = (RadioButton) findViewById(R.id.bt_card4);
		bTemp1.setChecked(true);	
		abrir_formulario();
		}
	  	
	 	// Wired after the page is built, because the click handler reads novocartao and the fields
	 	// set above.
	 	addListenerOnButton();
	} // fim MontaPagina
	 	
    
    /**
     * Together with checkbox_clicked_cnpj, this keeps the CPF and CNPJ boxes mutually exclusive.
     * Checking one unchecks the other and sets documenttype. Unchecking a box changes neither the
     * other box nor documenttype.
     */
    public void checkbox_clicked_cpf(View view) {
    	doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCPF);
    	doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxCNPJ);
    	if (doc1_checkbox.isChecked())
    		{
    		documenttype = "CPF";
    		doc2_checkbox.setChecked(false);
    		}
    }
    
    /**
     * Mirror of checkbox_clicked_cpf for CNPJ.
     */
    public void checkbox_clicked_cnpj(View view) {
    	doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCPF);
       	doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxCNPJ);
       	if (doc2_checkbox.isChecked()) 
    		{
    		documenttype = "CNPJ";
    		doc1_checkbox.setChecked(false);
    		}
     }


    
    /**
     * Installs the submit handler. Each failed check appends text to msgerro, and the order row is
     * written only when msgerro is still empty after all checks.
     */
    public void addListenerOnButton() {
    	 button = (Button) findViewById(R.id.button);
    	 button.setOnClickListener(new View.OnClickListener() {
    	 @Override
    	 public void onClick(View v) {
         // Reset on each click, so messages from an earlier attempt do not block this one.
         msgerro = "";
    	 // A new card is validated field by field. For a saved card, only the CVV below is
    	 // checked, and the stored card data comes from the selected index.
    	 if(novocartao.equals("SIM")) {
    		 Temp1ed  = (EditText) findViewById(R.id.cartaonumero);    		
    		 cardnumber = Temp1ed.getText().toString();
			 EditNomeTitular = (EditText) findViewById(R.id.nometitular);
    		 fullname = EditNomeTitular.getText().toString().toUpperCase();
 			if (fullname.length() == 0) { 
 				Log.d("WSX", "fullname lenght:" + fullname.length());
 				msgerro = msgerro + " Informe o nome."; }

 			Temp3ed  = (EditText) findViewById(R.id.datanasc);    		
            birthdate =  Temp3ed.getText().toString();	
            Log.d("WSX", "birthdate lenght:"+ birthdate.length());
            // Converts dd/MM/yyyy to yyyy-MM-dd by position. For example, "25/12/1990" gives year
            // "1990", day "25", month "12", so "1990-12-25". Any length other than 10 is an error.
            if (birthdate.length() == 10) {
            String newstring = birthdate.substring(6,10);
            String day = birthdate.substring(0, 2);
            String month = birthdate.substring(3,5);
            birthdate = newstring + "-" + month + "-" + day;
            Log.d("WSX", "birthdate:"+ birthdate);}
            else {
           	msgerro = msgerro + " Data de nascimento incorreta."; 
           	Log.d("WSX", "birthdate erro lenght:"+ msgerro);	 
            }
    		Temp1ed  = (EditText) findViewById(R.id.documento);    		
    		documentnumber = Temp1ed.getText().toString();
    		
    		doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxCPF);
         	// CPF must have 11 characters. When CPF is not checked, CNPJ is assumed and needs 14,
         	// even if neither box is checked.
         	if (doc1_checkbox.isChecked()) {
         		documenttype = "CPF";
         		if (!(documentnumber.length() == 11) ) 
         		{
         		msgerro = msgerro + "CPF precisa ser informado com 11 dígitos.";
         		}
    		}
         	 else
         	 {
         	 
         	 	documenttype = "CNPJ";
         		if (!(documentnumber.length() == 14) ) 
         		{
         		msgerro = msgerro + "CNPJ precisa ser informado com 14 dígitos.";
         		}
         	 
         	 } // fim do else do documenttype

    		Temp1ed  = (EditText) findViewById(R.id.expirationmonth);    		
    		expirationmonth = Temp1ed.getText().toString();
    		Temp1ed  = (EditText) findViewById(R.id.expirationyear);    		
    		expirationyear = Temp1ed.getText().toString();
    		Temp1ed  = (EditText) findViewById(R.id.email);    		
    		email = Temp1ed.getText().toString();
   			if (email.length() == 0) { 
   				msgerro = msgerro + " Informe o seu email."; }
    		Temp1ed  = (EditText) findViewById(R.id.ddd);    		
    		phoneareacode = Temp1ed.getText().toString();
    		Temp1ed  = (EditText) findViewById(R.id.fone);    		
    		phonenumber = Temp1ed.getText().toString();
   			if (phonenumber.length() == 0) { 
   				msgerro = msgerro + " Informe o seu telefone."; }
			 // Each card check shows its own dialog right away and also appends to msgerro, so one
			 // click can stack several dialogs and then the summary dialog.
			 if(MoipValidator.isValidCreditCard(cardnumber) == false)
			 {
				 MensagemAlerta("ATENÇÃO", "O número do cartão informado não é válido.");
				 msgerro = msgerro + " O número do cartão informado não é válido.";
			 }
			 if (!MoipValidator.isValidMonth(expirationmonth))
			 {
				 MensagemAlerta("ATENÇÃO", "O mês de validade não é válido.");
				 msgerro = msgerro + " O mês de validade não é válido.";

			 }

			 if (!MoipValidator.isValidYear(expirationyear))
			 {
				 MensagemAlerta("ATENÇÃO", "O ano de validade não é válido.");
				 msgerro = msgerro + " O ano de validade não é válido.";

			 }

			 Log.d("WSX","valido cartao: "+ MoipValidator.isValidCreditCard(cardnumber)) ;

    	
   				} // fim if novocartao
    		
    		// The CVV is read and checked on both paths.
    		Temp1ed  = (EditText) findViewById(R.id.cvv);    		
    		String cvv = Temp1ed.getText().toString();
			if (!MoipValidator.isValidCVC(cvv))
			{
				MensagemAlerta("ATENÇÃO","O código de segurança não é válido.");
				msgerro = msgerro+" O código de segurança não é válido.";
			}
			if (msgerro.equals("")) 
			   {	   	  
       			try {
    		   bancodados = openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE, null);
    		   // The update has no WHERE clause, so it sets these columns on every row of
    		   // pedido_usuario, the table onCreate reads as a single order row.
    		   String cmd_1 = "UPDATE pedido_usuario" +
    		   " SET cartaomoipid=?" +
    		   ",moip_id_cliente=?" +
    		   ",cartaobrand=?" +
    		   ",cartaonovo=?" +
    		   ",ecomusernome=?" +
    		   ",ecomuseremail=?" +
    		   ",phonenumber=?" +
    		   ",phoneareacode=?" +
    		   ",phonecountrycode=?" +
    		   ",datanasc=?" +
    		   ",cartaoname=?" +
    		   ",cartaonumber=?" +
    		   ",cartaoexpmonth=?" +
     		   ",cartaoexpyear=?" +
     		   ",cartaodoc=?" + 	
    		   ",cartaotype=?" +
    		   ",cartaocvv=?";
    		   // String.valueOf stores missing values as the text "null"
    		   // of the card only the first 4 and last 4 digits are kept; the CVV is not stored
    		   Object[] cmd_1_args = new Object[] {
    		   String.valueOf(cardmoipid),
    		   String.valueOf(moip_id_cliente),
    		   String.valueOf(cardbrand),
    		   String.valueOf(novocartao),
    		   String.valueOf(fullname),
    		   RemoveAcentos(email.toLowerCase()),
    		   String.valueOf(phonenumber),
    		   String.valueOf(phoneareacode),
    		   String.valueOf(phonecountrycode),
    		   String.valueOf(birthdate),
    		   fullname.toUpperCase(),
    		   String.valueOf(cardnumber).replaceAll("(?<=.{4}).(?=.{4})", "*"),
    		   String.valueOf(expirationmonth),
    		   String.valueOf(expirationyear),
    		   String.valueOf(documentnumber),
    		   String.valueOf(documenttype),
    		   "" };

				Log.d("WSX ",cmd_1);
				Log.d("WSX ","cartaomoipid "+cardmoipid);
				Log.d("WSX ","moip_id_cliente "+moip_id_cliente);
				Log.d("WSX ","cartaobrand "+ cardbrand);
				Log.d("WSX ","cartaonovo "+ novocartao);
				Log.d("WSX ","ecomusernome "+ nome);
				Log.d("WSX ","ecomuseremail "+ email);
				Log.d("WSX ","phonenumber "+ phonenumber);
				Log.d("WSX ","phoneareacode "+ phoneareacode);
				Log.d("WSX ","phonecountrycode "+ phonecountrycode);
				Log.d("WSX ","datanasc "+ birthdate );
				Log.d("WSX ","cartaoname "+fullname.toUpperCase() );
				Log.d("WSX ","cartaoexpmonth "+ expirationmonth );
				Log.d("WSX ","cartaoexpyear "+expirationyear );
				Log.d("WSX ","cartaodoc "+ documentnumber );
				Log.d("WSX ","cartaotype "+ documenttype);
				// The 17 placeholders and the 17 arguments line up by position. The mask regex
				// stars each character that has at least four before and four after it, so
				// "1234567890123456" becomes "1234********3456". A saved card's four-digit
				// cardnumber is left unchanged.
				bancodados.execSQL(cmd_1, cmd_1_args);
				// Reached only if execSQL did not throw. In the catch, msgerro is still empty, so
				// the error dialog has no detail.
				PedidoIdUser();
				} catch(Exception e)
      			{
      				MensagemAlerta("Erro","Não foi possível registrar o seu pagamento: " + msgerro);
      			}
      			
    		}
    		else          {MensagemAlerta("Erro","Não foi possível registrar o seu pagamento: " + msgerro);} 
    	  	} //fim do onclick
    	 });

    	} // fim addlistenerbutton

	/**
	 * Returns the Base64 of the UTF-8 bytes. For example, "ab" gives "YWI=" followed by the line
	 * break that Base64.DEFAULT appends. If getBytes fails, the empty array is encoded instead.
	 */
	private String encodeString(String str) {
		String encodedString = null;
		byte[] data = {};
		try {
			data = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("WSX erro ", "1");
		} finally {
			encodedString = Base64.encodeToString(data, Base64.DEFAULT);
		}
		return encodedString;
	}

	/**
	 * Reverses encodeString. If the bytes cannot be read as UTF-8, it returns "". The return
	 * inside finally makes that the result in every case.
	 */
	private String decodeString(String str) {
		byte[] data = Base64.decode(str, Base64.DEFAULT);
		String text = "";
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			return text;
		}
	}
	
	
	
	
	/**
	 * Runs on the background thread. It fetches the page, expects {"retorno":[...]} and reads
	 * buyer fields and regs from element 0, then card fields from every element. Each element is
	 * read with getString and parsed again, so an element works whether it is a JSON object or a
	 * string holding JSON.
	 */
	private void JSONFile(String conexdb) {
   try {
     final JSONArray allPedidos;
    	
     GetHttp getpage = new GetHttp(conexdb);
		page = getpage.page;
     JSONObject jso = (JSONObject) new JSONTokener(this.page).nextValue();
     allPedidos = jso.getJSONArray("retorno");
     JSONObject jso2 = (JSONObject) new JSONTokener(allPedidos.getString(0)).nextValue();
     moip_id_cliente = jso2.getString("moip_id_cliente");
     phonecountrycode = jso2.getString("phonecountrycode");
     phoneareacode = jso2.getString("phoneareacode");
     phonenumber = jso2.getString("phonenumber");
     email = jso2.getString("email");
     nome = jso2.getString("nome");
     birthdate = jso2.getString("birthdate");
     Log.d("WSX","birthdate:" + birthdate);
     if (!birthdate.equals(""))
     {
     // Turns the ISO date from the service into the form's layout. For example, "1990-12-25" gives
     // "25/12/1990", which abrir_formulario puts in the date field.
     birthdate = birthdate.substring(8, 10)+"/"+birthdate.substring(5, 7)+"/"+birthdate.substring(0, 4);
     Log.d("WSX","birthdate:" + birthdate);
     }
     
     documentnumber = jso2.getString("documentnumber");
     documenttype = jso2.getString("documenttype");
     regs = jso2.getString("regs");
   	 // Integer.valueOf throws for non-numeric text, and that exception goes to the catch below,
   	 // leaving n at its earlier value.
   	 n = Integer.valueOf(regs);
   	 Log.d("WSX num de cartoes ", ":" + n);
     ret_info = jso2.getString("ret_info");
   	 ret_info = ret_info.toUpperCase();
   	 // The arrays have size n while the loop walks allPedidos.length(), so the service's count and
   	 // list length are expected to match.
   	 if(!regs.equals("0")) {
   	 cnumber = new String[n];
   	 clast4 = new String[n];
   	 cfirst4 = new String[n];
   	 creditcardmoipid = new String[n];
   	 cbrand = new String[n];
   	 cexpirationmonth = new String[n];
   	 cexpirationyear = new String[n];
   	 cfullname = new String[n];
   	cbillingaddress = new String[n];
    	 for(int i=0; i<allPedidos.length(); i++) {
    		 jso2 = (JSONObject) new JSONTokener(allPedidos.getString(i)).nextValue();
       		cnumber[i] = jso2.getString("number");
			clast4[i] = jso2.getString("last4");
			cfirst4[i] = jso2.getString("first4");
       		creditcardmoipid[i] = jso2.getString("creditcardmoipid");
       		Log.d("WSX CARTÃO ", ":" + i + " "+ cfirst4[i]+ "****" + clast4[i]);
       		cbrand[i] = jso2.getString("brand");
       		cexpirationmonth[i] = jso2.getString("brand");
       		cexpirationmonth[i] = jso2.getString("expirationmonth");
       		cexpirationyear[i] = jso2.getString("expirationyear");
       		cfullname[i] = jso2.getString("fullname");   
       		cbillingaddress[i] = jso2.getString("billingaddress");   
   	 				}// fim do for
   	 			}
   	   	 
    Log.d("WS","Sincronizado com sucesso");
  } catch (Exception e) {
	  acaoseguinte = "Inicio"; 
	  msgaviso = "Houve um erro ao acessar o banco de dados.";
	  msgadm = "Erro 2 "+e.toString() ; 
	  Log.d("WSX",msgadm);	
	  }
  
}

	/**
	 * Calls the card deletion service and keeps only "ret_info" from the first element of
	 * "retorno". On failure, ret_info keeps its previous value.
	 */
	private void JSONFileDelCartao(String conexdb) {
		try {
			final JSONArray allPedidos;

			GetHttp getpage = new GetHttp(conexdb);
			page = getpage.page;
			JSONObject jso = (JSONObject) new JSONTokener(this.page).nextValue();
			allPedidos = jso.getJSONArray("retorno");
			JSONObject jso2 = (JSONObject) new JSONTokener(allPedidos.getString(0)).nextValue();
			ret_info = jso2.getString("ret_info");
			Log.d("WSX","Sincronizado com sucesso");
		} catch (Exception e) {
			acaoseguinte = "Inicio";
			msgaviso = "Houve um erro ao acessar o banco de dados.";
			msgadm = "WSX Erro 2 "+e.toString() ;
		}

	}
	
 /**
  * Maps each delete button to the card index of its position, 0 to 2. It builds the deletion URL,
  * for example conexdb + "services/ecom/ret_pagtoonline_del_card.php?ecomuserid=7&card=" + the
  * card's id, remembers the last four digits for the prompt, and asks for confirmation.
  */
 public void onDelButtonClicked(View view) {
		 
		 
		    switch(view.getId()) 
		    {
		    case R.id.bt_card1x:
    		   	URL_WS = conexdb+"services/ecom/ret_pagtoonline_del_card.php?ecomuserid="+ecomuserid+
				"&card="+creditcardmoipid[0];
				cartaoexcluir = clast4[0];
       		    Confirmar_Excluir();
			break;

		    case R.id.bt_card2x:
				URL_WS = conexdb+"services/ecom/ret_pagtoonline_del_card.php?ecomuserid="+ecomuserid+
						"&card="+creditcardmoipid[1];
				cartaoexcluir =  clast4[1];
       		    Confirmar_Excluir();
			break;

		    case R.id.bt_card3x:
				URL_WS = conexdb+"services/ecom/ret_pagtoonline_del_card.php?ecomuserid="+ecomuserid+
						"&card="+creditcardmoipid[2];
				cartaoexcluir = clast4[2];
       		  Confirmar_Excluir();
			break;
		    	
		    } // fim do switch
		  
	  } // fim do onDelButtonClicked
	  
/**
 * Nothing is sent until SIM is pressed. The SIM handler reads URL_WS at that moment, so it uses
 * the URL set by the most recent onDelButtonClicked.
 */
public void Confirmar_Excluir() {
		  
		 	  AlertDialog.Builder alerta = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		      alerta.setTitle("Aviso");
		      alerta.setMessage("Você quer excluir o cartão de final "+ cartaoexcluir + " do seu cadastro ?");
		      alerta.setIcon(R.drawable.ecomalerta);
		      
	      
		      alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
			  @Override
		      public void onClick(DialogInterface dialog, int id) {
			  new Json_Deleta_Cartao().execute(URL_WS);		
}
		      });
	            
		      alerta.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
	    	   @Override
	    	   public void onClick(DialogInterface dialog, int id) {
	    	     // Ação quando o usuário pressiona o botão Cancelar
                 dialog.cancel();
	    	   }
		      });
		      alerta.show();
		    
		  } // fim Confirmar_Excluir
	  
	  
/**
 * Keeps the four options exclusive by unchecking the other three by hand. Choosing a card loads
 * its fields from the arrays and collapses the form. cardnumber changes only when the button ends
 * up checked, while the other fields are loaded either way.
 */
public void onRadioButtonClicked(View view) {
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    switch(view.getId()) {
	        case R.id.bt_card1:
	            bTemp1 = (RadioButton) findViewById(R.id.bt_card4); 
	        	bTemp1.setChecked(false);
	            bTemp1 = (RadioButton) findViewById(R.id.bt_card2); 
	        	bTemp1.setChecked(false);
	        	bTemp1 = (RadioButton) findViewById(R.id.bt_card3); 
	        	bTemp1.setChecked(false);
	        	if(checked){
	        	cardnumber = clast4[0];	
	        	}
        	  	cardbrand = cbrand[0];
       	  		cardmoipid = creditcardmoipid[0];
    	  		expirationmonth = cexpirationmonth[0];
       	  		expirationyear = cexpirationyear[0];
       	  		fullname = cfullname[0];
       	  		billingaddress = cbillingaddress[0];
       	  		Log.d("WSX cartao selecionado", cardnumber+" "+cardbrand);
       	  		fechar_formulario();
	    	
	            break;
	    
	        case R.id.bt_card2:
	        	bTemp1 = (RadioButton) findViewById(R.id.bt_card4); 
	        	bTemp1.setChecked(false);
	            bTemp1 = (RadioButton) findViewById(R.id.bt_card1); 
	        	bTemp1.setChecked(false);
	        	bTemp1 = (RadioButton) findViewById(R.id.bt_card3); 
	        	bTemp1.setChecked(false);
	        	if(checked){
	        	cardnumber = clast4[1];
	        	}	        	  
              	cardbrand = cbrand[1];
       	  		cardmoipid = creditcardmoipid[1];
       	  		expirationmonth = cexpirationmonth[1];
       	  		expirationyear = cexpirationyear[1];
       	  		fullname = cfullname[1];
       	  		billingaddress = cbillingaddress[1];
       	  		Log.d("WSX cartao selecionado", cardnumber+" "+cardbrand);
       	  		fechar_formulario();
	          	
	            break;
	            
	        case R.id.bt_card3: 
	        bTemp1 = (RadioButton) findViewById(R.id.bt_card4); 
	        	bTemp1.setChecked(false);
	            bTemp1 = (RadioButton) findViewById(R.id.bt_card2); 
	        	bTemp1.setChecked(false);
	        	bTemp1 = (RadioButton) findViewById(R.id.bt_card1); 
	        	bTemp1.setChecked(false);
		    if (checked){
	    	cardnumber = clast4[2];
		    }
          	cardbrand = cbrand[2];
          	cardmoipid = creditcardmoipid[2];
          	expirationmonth = cexpirationmonth[2];
          	expirationyear = cexpirationyear[2];
          	fullname = cfullname[2];
          	billingaddress = cbillingaddress[2];
          	Log.d("WSX cartao selecionado", cardnumber+" "+cardbrand);
          	fechar_formulario();
       	  		
	            break;
	            
	        // The new-card option opens the full form only when it ends up checked.
	        case R.id.bt_card4: 
	          bTemp1 = (RadioButton) findViewById(R.id.bt_card1); 
	        	bTemp1.setChecked(false);
	            bTemp1 = (RadioButton) findViewById(R.id.bt_card2); 
	        	bTemp1.setChecked(false);
	        	bTemp1 = (RadioButton) findViewById(R.id.bt_card3); 
	        	bTemp1.setChecked(false);
	        if (checked){
	        	abrir_formulario();
        	}
      	  		
	            break;
	    }
	}
	  
	  /**
	   * Runs the card deletion off the UI thread and shows the progress bar meanwhile.
	   */
	  public class Json_Deleta_Cartao extends AsyncTask<String, Void, Void> {
	      @Override
	      protected void onPreExecute() {
	        super.onPreExecute();
	         progressbar.setVisibility(View.VISIBLE);
	       }
	      @Override
	      protected Void doInBackground(String...arg0) {
	      String link=arg0[0];
	      Log.d("WSX",link);
	       try
	      {
	       JSONFileDelCartao(link);
	      } 
	       catch(Exception e) {}	    
	       return null;
	      }
	      @Override
	      protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        if(progressbar.isShown()) {
	        progressbar.setVisibility(View.GONE);
	        } // fim do if shown
	        // The comparison with "Failure" is case-sensitive on the raw ret_info. Any other
	        // value, including one left from an earlier request, triggers recreate(), which reruns
	        // onCreate and reloads the card list.
	        if (ret_info.equals("Failure"))
	        {
	        	MensagemAlerta("Erro","Houve um erro ao apagar o cartão, tente novamente, se o problema persistir, contate o suporte");
	        }
	        
	        else {
	          	recreate();
	          }

	      } // fim onPostExecute
	       } // fim Json_Deleta_Cartao
  
	
	
	/**
	 * Switches to new-card entry. It sets novocartao, clears cardnumber and cardbrand, shows every
	 * form field and pre-fills them from the profile JSONFile fetched. When msgerrodebug is "On",
	 * fixed sample values replace those.
	 */
	public void abrir_formulario(){

    novocartao = "SIM";
    cardnumber = "";
    cardbrand = "";
	Temp1 = (TextView) findViewById(R.id.leg_nome);
	Temp1.setVisibility(View.VISIBLE);	    
	EditNomeTitular = (EditText) findViewById(R.id.nometitular);
	EditNomeTitular.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	EditNomeTitular.setVisibility(View.VISIBLE);
    if(msgerrodebug.equals("On")){
    	EditNomeTitular.setText("JOÃO DA SILVA");
    }
		EditNomeTitular.requestFocus();
    Temp1 = (TextView) findViewById(R.id.leg_cartaonumero);
    Temp1.setVisibility(View.VISIBLE);	    
    Temp1ed = (EditText) findViewById(R.id.cartaonumero);
    Temp1ed.setInputType(InputType.TYPE_CLASS_NUMBER);
	Temp1ed.setText("");
    if(msgerrodebug.equals("On")){
    	Temp1ed.setText("5555666677778884");
    	}
	Temp1ed.setVisibility(View.VISIBLE);
	Temp1 = (TextView) findViewById(R.id.leg_datanasc);
	Temp1.setVisibility(View.VISIBLE);	    
	EditDataNasc = (EditText) findViewById(R.id.datanasc);
	EditDataNasc.setVisibility(View.VISIBLE);
	// birthdate was already converted to dd/MM/yyyy by JSONFile, which matches the mask added
	// below.
	EditDataNasc.setText(this.birthdate);
    if(msgerrodebug.equals("On")){
    	EditDataNasc.setText("01/03/1956");
        }
	// Each call adds another mask watcher, since addTextChangedListener keeps listeners already
	// attached.
	EditDataNasc.addTextChangedListener(Mask.insert("##/##/####", EditDataNasc));
 	Temp1 = (TextView) findViewById(R.id.leg_expiration);
 	Temp1.setVisibility(View.VISIBLE);
 	Temp1ed = (EditText) findViewById(R.id.expirationmonth);
    if(msgerrodebug.equals("On")){
    	Temp1ed.setText("12");
        }
	Temp1ed.setVisibility(View.VISIBLE);
	Temp1ed = (EditText) findViewById(R.id.expirationyear);
    if(msgerrodebug.equals("On")){
    	Temp1ed.setText("2022");
        }
	Temp1ed.setVisibility(View.VISIBLE);
	Temp1 = (TextView) findViewById(R.id.leg_cvv);
	Temp1.setVisibility(View.VISIBLE);
	Temp1ed = (EditText) findViewById(R.id.cvv);
	Temp1ed.setText("");
	if(msgerrodebug.equals("On")){
		Temp1ed.setText("123");
	}
	Temp1ed.setVisibility(View.VISIBLE);
	 Temp1 = (TextView) findViewById(R.id.leg_doc);
	 Temp1.setVisibility(View.VISIBLE);
	 Temp1 = (TextView) findViewById(R.id.checkBoxCPF);
	 Temp1.setVisibility(View.VISIBLE);
	 Temp1 = (TextView) findViewById(R.id.checkBoxCNPJ);
	 Temp1.setVisibility(View.VISIBLE);
    Temp1ed = (EditText) findViewById(R.id.documento);
    Temp1ed.setText(this.documentnumber);
    if(msgerrodebug.equals("On")){
    	Temp1ed.setText("12345678901");
        }
    Temp1ed.setVisibility(View.VISIBLE);
	Temp1 = (TextView) findViewById(R.id.leg_email);
	Temp1.setVisibility(View.VISIBLE);	    
	Temp1 = (TextView) findViewById(R.id.leg_fone);
	Temp1.setVisibility(View.VISIBLE);	    
	Temp1ed = (EditText) findViewById(R.id.email);
	Temp1ed.setVisibility(View.VISIBLE);
    Temp1ed.setText(this.email);
    if(msgerrodebug.equals("On")){
    	Temp1ed.setText("usuario.teste@mail.example");
        }
    Temp1ed = (EditText) findViewById(R.id.ddd);
    Temp1ed.setVisibility(View.VISIBLE);
    Temp1ed.setText(this.phoneareacode);
    if(msgerrodebug.equals("On")){
    	Temp1ed.setText("51");
    }
    Temp1ed = (EditText) findViewById(R.id.fone);
    Temp1ed.setText(this.phonenumber);
    if(msgerrodebug.equals("On")){
    	Temp1ed.setText("981112222");
    }
    Temp1ed.setVisibility(View.VISIBLE);
    // Resets the brand image to cfp000 until the text watcher detects a brand from the new number.
    brandimagecod = "cfp000";
 	Cardbrandimage = (ImageView) findViewById(R.id.cardbrandimage);
 	Cardbrandimage.setImageResource(getApplicationContext().getResources().getIdentifier(brandimagecod, "drawable", getApplicationContext().getPackageName()));
    button = (Button) findViewById(R.id.button);
	button.setVisibility(View.VISIBLE);
		   	 
} // fim do abrir_formulario
	


/**
 * Hides the new-card fields and leaves only a cleared CVV field. It focuses that field and asks
 * for the soft keyboard, because a saved card only needs its CVV.
 */
public void fechar_formulario(){
	novocartao = "NÃO";
	Temp1 = (TextView) findViewById(R.id.leg_cartaonumero);
	Temp1.setVisibility(View.GONE);	    
	Temp1ed = (EditText) findViewById(R.id.cartaonumero);
	Temp1ed.setVisibility(View.GONE);
	Temp1 = (TextView) findViewById(R.id.leg_nome);
	Temp1.setVisibility(View.GONE);	    
	EditNomeTitular = (EditText) findViewById(R.id.nometitular);
	EditNomeTitular.setVisibility(View.GONE);
	Temp1 = (TextView) findViewById(R.id.leg_datanasc);
	Temp1.setVisibility(View.GONE);	    
	Temp1ed = (EditText) findViewById(R.id.datanasc);
	Temp1ed.setVisibility(View.GONE);
 	Temp1 = (TextView) findViewById(R.id.leg_expiration);
 	Temp1.setVisibility(View.GONE);
 	Temp1ed = (EditText) findViewById(R.id.expirationmonth);
	Temp1ed.setVisibility(View.GONE);
	Temp1ed = (EditText) findViewById(R.id.expirationyear);
	Temp1ed.setVisibility(View.GONE);
    Temp1 = (TextView) findViewById(R.id.leg_doc);
	Temp1.setVisibility(View.GONE);
	Temp1 = (TextView) findViewById(R.id.checkBoxCPF);
	Temp1.setVisibility(View.GONE);
	Temp1 = (TextView) findViewById(R.id.checkBoxCNPJ);
	Temp1.setVisibility(View.GONE);
	Temp1ed = (EditText) findViewById(R.id.documento);
	Temp1ed.setVisibility(View.GONE);
    Temp1 = (TextView) findViewById(R.id.leg_cvv);
    Temp1.setVisibility(View.VISIBLE);
    Temp1ed = (EditText) findViewById(R.id.cvv);
    Temp1ed.setText("");
 	Cardbrandimage = (ImageView) findViewById(R.id.cardbrandimage);
 	Cardbrandimage.setVisibility(View.GONE);
 	Temp1 = (TextView) findViewById(R.id.leg_cvv);
 	Temp1.setVisibility(View.VISIBLE);
 	Temp1ed = (EditText) findViewById(R.id.cvv);
 	Temp1ed.setText("");
	Temp1ed.setVisibility(View.VISIBLE);
	Temp1ed.requestFocus();
	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.showSoftInput(Temp1ed, InputMethodManager.SHOW_IMPLICIT);
    button = (Button) findViewById(R.id.button);
	button.setVisibility(View.VISIBLE);
		   	 
} // fim do fechar_formulario
	
	
 	/**
 	 * The dialog is non-modal for the caller: show() returns at once, and code after the call
 	 * keeps running.
 	 */
 	public void MensagemAlerta(String titulo,String texto){
 	      AlertDialog.Builder alerta = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
 	      alerta.setMessage(texto);
 	      alerta.setNeutralButton("ok", null);
 	      alerta.show();
   	   } // fim MensagemAlerta
 	
 	
 	 /**
 	  * finish() only schedules this activity to close, so the new activity still starts below.
 	  * userid is passed on as received.
 	  */
 	 public void PedidoIdUser(){
		 finish();
 	  	  try 
 	         {
 	        	 Intent myIntent = new Intent(PagtoOnlineForm.this, PedidoIdUser.class);
 	        	 myIntent.setAction(Intent.ACTION_MAIN);
 	        	 myIntent.putExtra("userid",userid);
 	        	 startActivity(myIntent);
 	        	 } catch(Exception e) {MensagemAlerta("Erro","Erro ao abrir."+e);}
 	}
 	
 	
 	  
 	  
/**
 * Loads the buyer and card data. The URL is built on the UI thread, the fetch runs in
 * doInBackground and the page is built in onPostExecute.
 */
public class loadPageTask extends AsyncTask<String, Void, Void> {

	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressbar.setVisibility(View.VISIBLE);
    	Log.d("WSX","loadPageTask");
	  	ret_info_busca_cliente_card = "";
    	erro_conexao_busca_cliente_card = "";
		// Example: with ecomuserid 7, the URL ends in
		// "ret_pagtoonline_busca_cliente_card.php?ecomuserid=7".
		URL_WS =  conexdb+"services/ecom/ret_pagtoonline_busca_cliente_card.php?ecomuserid="+ecomuserid;
		Log.d("WSX", URL_WS );
		
    } // fim do onpreexecute
   
	@Override
    protected Void doInBackground(String... params) {
    	JSONFile(URL_WS);
        return null;
    }
 
    @Override
    protected void onPostExecute(Void result) {
    	super.onPostExecute(result);
	    if(progressbar.isShown()) {
	   	progressbar.setVisibility(View.GONE);
	    } // fim do if ativa progressbar 			
		if(ret_info_busca_cliente_card.equals("FAILURE"))
		{	
		}
      	if(erro_conexao_busca_cliente_card.equals("FAILURE"))
      	{
      		Log.d("WSX","ERRO CONEXAO busca_cliente_card");
      	}
        // Called whether or not JSONFile succeeded, so MontaPagina sees n = 0 and opens the
        // new-card form when the fetch failed early.
        MontaPagina();
       
    } //fim do postexecute
    
    
	} // fim LoadPageTAsk
		
		
		
	/**
	 * Performs a blocking GET inside the constructor and stores the body in page, with each line
	 * ending in the system line separator. On any error, the exception is logged and page stays
	 * "", which then fails JSON parsing in the caller.
	 */
	class GetHttp{
		public String page = "";

		public GetHttp(String url) throws Exception {
			BufferedReader in = null;
			try{ 
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent", "android");
				HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
				// new URI throws for characters that are illegal in a URI, such as a raw space,
				// and that is caught below like a network error.
				request.setURI(new URI(url));
				HttpResponse response = client.execute(request);
				in = new BufferedReader
				(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while((line = in.readLine()) != null){
					sb.append(line + NL);
					Log.d("GetHttp", "Linha lida, tamanho " + line.length());
				}

				in.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");
				page = sb.toString();
			}catch(Exception e){
				Log.e("GetHttp", e.toString());
			}finally{
				if(in != null)
					try {
						in.close();
					} catch (IOException e) {
						Log.e("GetHttp", e.toString());
					}
			}
		}
	}
	
	/**
	 * Builds a TextWatcher that rewrites the field to follow a pattern in which '#' takes the next
	 * typed character and any other character is inserted as a separator.
	 */
	private static class Mask {
	    public static TextWatcher insert(final String mask, final EditText editText) {
	        return new TextWatcher() {
	            String old = "";
	            boolean isUpdating;

	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                String str = unmask( s.toString() );
	                String mascara = "";
	                if ( isUpdating ) {
	                    old = str;
	                    isUpdating = false;
	                    return;
	                }
	                int i = 0;
	                for(char m : mask.toCharArray()){
	                    if(m != '#' && str.length() > old.length()){
	                        mascara += m;
	                        continue;
	                    }
	                    try{
	                    	mascara += str.charAt(i);
	                    	i++;
	                    } catch(Exception e){
	                        break;
	                    }
	                }
	                isUpdating = true;
	                editText.setText( mascara );
	                editText.setSelection( mascara.length() );
	            }
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	            }
	        };
	    }
	    /**
	     * Strips . - / ( and ) so only the typed characters remain. For example, "25/12/1990"
	     * becomes "25121990".
	     */
	    private static String unmask(String s) {
	        return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
	    }
	}
	
	
	/**
	 * Maps accented Latin vowels, Ç and Ñ to their plain letters in both cases, then encodes
	 * spaces as "%20". For example, "ação pé" becomes "acao%20pe". Characters not listed pass
	 * through unchanged.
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
	}
