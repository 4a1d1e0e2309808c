/*
 * Shows the order and payment confirmation screen before the order is sent. onCreate reads the
 * editora code, server base address, delivery margin, payment choices and store id from local
 * SQLite tables into fields, then starts loadPageTask. That task builds a query URL, fetches JSON
 * on a background thread through GetHttp and JSONFile, and on success calls MontaPagina to render
 * items, totals, payment and contact data. The fields are the shared state: onCreate and JSONFile
 * write them, and MontaPagina, SpinnerParcelas and the button handler read them. Pressing the
 * button stores first-item data in pedido_usuario and hands the HTML order text to PedidoEnviar.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

//tela de confirmação do pedido e do pagamento
public class PedidoIdUser extends Activity {
	
    private ProgressDialog pd; // Variavel ProgressDialog
    /**
     * Full query address, built in doInBackground from conexdb and the order fields.
     */
    private String URL_WS;//recebe endereço da página
    /**
     * Raw response text copied from GetHttp before it is parsed as JSON.
     */
    private String page;//recebe conteúdo da página
    
    protected TextView Texto;
    /**
     * tipopagto "PROMOGRA" selects the other server endpoint and adds the phone, email and name
     * parameters. Linhadados collects the HTML shown in Linha1.
     */
    String logado,erro,msg,msgaviso,msgadm,tipopagto="",phoneareacode="",phonenumber="",ecomuseremail="",ecomusernome="",id_ref_pagto="",id_ref_promo="",desconto="",Linhadados="";
    Cursor cursor;
    Cursor cursortemp;
    /**
     * The installment count defaults to 1, and the installment spinner is built only when
     * parcelasmax from pedido_usuario is above 1.
     */
    int margem_telentrega,parcelasescolhidas=1,parcelasmax=1;
	int contadorlinha,item,pitem,pid,pquantidade,ecomuserendid,prazoentrega,ecomuserid,lojaid; 
	Float ped_valor;
	/**
	 * valortotal starts at 0 and MontaPagina adds each product's value times its quantity to it.
	 * Delivery is kept apart in valorentrega and added only for the grand total.
	 */
	float valor,valorentrega,valortotal,valorminimo,pvalor;
	protected TextView fios,Linha1,Linha2,Linha3,Linha4,Linha5,Linha6,Linha7;
	/**
	 * pedido accumulates the order text, with <br> separators, that is handed to the sending
	 * screen. cartaotemp ends up holding only the last four card digits.
	 */
	String cad_nome,cad_fone,cad_email,endentrega,observacoes="",dadosbancarios="",lojanome,lojaendereco,lojafone,lojamsg="",classe,pcodigo,pnome,pdescricao,pedido="",entrega="",formapagto="",formapagtocod="",troco="",obs="",dadoscartao="",cartaotemp="",dicaentrega,cli,userid,LinhatempX ;
	Button button;
    String[] parcelas;
    Spinner combo1;
	ImageButton buttondropdwn;
	/**
	 * Names of the two local SQLite databases: nomebanco holds the order tables, nomebancousuario
	 * holds the user config.
	 */
	String nomebanco="MiveRio";
	String nomebancousuario="Usuario";
    SQLiteDatabase bancodados=null;	
    SQLiteDatabase bancodadosusuario=null;	
	String msgerrodebug;
	/**
	 * Prefix for log messages written when a local update fails.
	 */
	String activity_origem="PedidoIdUser";
	String acaoseguinte="Inicio";
    String ret_info="";
    /**
     * demo equal to "True" shows the simulation title. conexdb is the server base address that
     * every query URL is appended to.
     */
    String demo="",conexdb="";
    String cardbrand="";
    String brandimagecod="";
    ProgressBar progressbar;
	String ped_produto;
	String ped_detalhe;
	int ped_quantidade;
	String fone;
	String endereco;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedidoiduser);
		Log.e("WSX ACTIVITY", "********************* PedidoIdUser *********************");
		progressbar=(ProgressBar) findViewById(R.id.loadingBar);
		combo1 = (Spinner)findViewById(R.id.parcela);		
		buttondropdwn=(ImageButton) findViewById(R.id.buttondropdown);
	    // When this string resource is "On", the class name is shown as the title instead of the
	    // user-facing text.
	    msgerrodebug=getResources().getString(R.string.msgerrodebug);
	    if (msgerrodebug.equals("On")){    	
	    	setTitle("PedidoIdUser");    	
	    }
	    else {	
	    	setTitle("Confirmação do Pagamento");    	
	    }
	    
	    // pega o codigo da editora
	    bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
	    // cli is read only when config has exactly one row, and otherwise stays null.
	    cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config",null);
	    if (cursor.getCount()==1) {
	    	cursor.moveToFirst();
	    	cli=cursor.getString(cursor.getColumnIndexOrThrow("editora")); 
	    }
	    // If this read fails, only a log line is written and conexdb keeps its empty default.
	    try {
	    	bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
	    	//Traz a conexão do BD Cliente
	    		cursor = bancodados.rawQuery("select conexdb from config",null);
	    		cursor.moveToFirst();
	    		conexdb=cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));	    		
	    }catch(Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");	    	
		}finally {
			bancodados.close();
		}
	    // Passed by the calling screen and sent both to the server and to PedidoEnviar.
	    userid=getIntent().getStringExtra("userid");	
	    Log.d("WSX", "idrefpagto:"+id_ref_pagto);
	  //verifica se esiste registros
	    try {
	    	bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);      
		    // Only margem_telentrega is used from this row, and only when the table holds exactly
		    // one row; otherwise the margin stays 0.
		    cursor = bancodados.rawQuery("select margem_telentrega,fone,endereco,msg,demo from temporaria",null);
		    if (cursor.getCount()==1) {         
		       cursor.moveToFirst();
		       margem_telentrega=cursor.getInt(cursor.getColumnIndexOrThrow("margem_telentrega"));
			}
		       
	   }catch(Exception e) {
		 msgaviso="Houve um erro ao buscar os dados da loja.";	       	
		 msgadm="erro ao recuperar user temp loja "+e.toString();			
		 MensagemAlerta("Aviso",msgaviso);			       
		}finally {
			bancodados.close();
		}
	  
	    try {       	
	       bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null); 
	       // Only the first row is read. Its values are the delivery and payment choices made on
	       // earlier screens.
	       cursor = bancodados.rawQuery("select * from pedido_usuario",null);
	       if (cursor.getCount()!=0) {         //verifica se existe registros
	    	   cursor.moveToFirst();   
	    	   tipopagto=cursor.getString(cursor.getColumnIndexOrThrow("tipopagto")); 
	    	   id_ref_pagto=cursor.getString(cursor.getColumnIndexOrThrow("id_ref_pagto"));
	    	   id_ref_promo=cursor.getString(cursor.getColumnIndexOrThrow("id_ref_promo"));
	    	   desconto=cursor.getString(cursor.getColumnIndexOrThrow("desconto"));	
	    	   entrega=cursor.getString(cursor.getColumnIndexOrThrow("formaentrega"));
	    	   formapagto=cursor.getString(cursor.getColumnIndexOrThrow("formapagto"));	    	   
	    	   formapagtocod=cursor.getString(cursor.getColumnIndexOrThrow("formapagtocod"));	
	    	   // The stored delivery value is text, so Float.valueOf throws on null or non-numeric
	    	   // text, and the catch below shows the alert.
	    	   valorentrega=Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valorentrega")));
	    	   prazoentrega=cursor.getInt(cursor.getColumnIndexOrThrow("prazoentrega"));
	    	   troco=cursor.getString(cursor.getColumnIndexOrThrow("troco"));
	    	   ecomuserendid=cursor.getInt(cursor.getColumnIndexOrThrow("ecomuserendid"));
	    	   ecomuserid=cursor.getInt(cursor.getColumnIndexOrThrow("ecomuserid"));
	    	   parcelasmax=cursor.getInt(cursor.getColumnIndexOrThrow("parcelasmax"));	    	   
	    	   if (formapagto.equals("PAGAMENTO ONLINE")) {	//pegar dados do cartao na tabela	
	    		   cardbrand=cursor.getString(cursor.getColumnIndexOrThrow("cartaobrand"));			    		   
				   Log.d("WSX ",cardbrand); 	         		   
				   Log.d("WSX", "Cartao lido do pedido");
				   cartaotemp=cursor.getString(cursor.getColumnIndexOrThrow("cartaonumber"));				   
				   // Builds brand plus the last four digits, so a number ending in 1234 with brand
				   // VISA gives "VISA Final 1234". substring throws when the stored number has
				   // fewer than four characters.
				   dadoscartao=cursor.getString(cursor.getColumnIndexOrThrow("cartaobrand"))+" Final "+cartaotemp.substring(cartaotemp.length()-4,cartaotemp.length());
				   cartaotemp=cartaotemp.substring(cartaotemp.length()-4,cartaotemp.length());
				   Log.d("WSX ", "cartaotemp "+cartaotemp); 					
	    	   }	    	   
	    	   // These contact fields are read only for this payment type, because only its URL
	    	   // sends them.
	    	   if (tipopagto.equals("PROMOGRA")) {
	    		   phoneareacode=cursor.getString(cursor.getColumnIndexOrThrow("phoneareacode"));
	    		   phonenumber=cursor.getString(cursor.getColumnIndexOrThrow("phonenumber"));	
	    		   ecomuseremail=cursor.getString(cursor.getColumnIndexOrThrow("ecomuseremail"));
	    		   ecomusernome=cursor.getString(cursor.getColumnIndexOrThrow("ecomusernome"));	    		   
	    	   }
	       }    		 
	   }catch(Exception e) {
		 msgaviso="Houve um erro ao fechar o pedido";	       	
		 msgadm="Impossível abrir pedido "+e.toString();			
		 MensagemAlerta("Aviso",msgaviso);			       
	}finally {
		bancodados.close();
	}
	    //traz dados do banco sobre o pedido
	    try {       	
	       bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null); 
	       // lojaid comes from the first row of pedido; it stays 0 when the table is empty.
	       cursor = bancodados.rawQuery("select * from pedido",null);
	       if (cursor.getCount()!=0) {//verifica se existe registros
	    	   cursor.moveToFirst();   
	    	   lojaid=cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")); 	
	    	   		    	   
	       }
	   }catch(Exception e) {
		 msgaviso="Houve um erro ao fechar o pedido";	       	
		 msgadm="Impossível abrir pedido "+e.toString();			
		 MensagemAlerta("Aviso",msgaviso);			       
		}finally {
			bancodados.close();
		}	      		

		   // Started last because doInBackground reads every field loaded above.
		   new loadPageTask().execute();
		
	    
	
	}
	/**
	 * Runs on the UI thread after the server check succeeds, so the store and contact fields set
	 * by JSONFile are already filled. It builds two texts in parallel: Linhadados for this screen
	 * and pedido for the sending screen.
	 */
	public void MontaPagina(){	
		fios=(TextView)findViewById(R.id.fio0);
		fios.setVisibility(View.VISIBLE);
		fios=(TextView)findViewById(R.id.fio1);
		fios.setVisibility(View.VISIBLE);
		Linha1=(TextView)findViewById(R.id.linha1);
		Linha2=(TextView)findViewById(R.id.linha2);
		Linha3=(TextView)findViewById(R.id.linha3);
		Linha4=(TextView)findViewById(R.id.linha4);
		Linha5=(TextView)findViewById(R.id.linha5);
		Linha6=(TextView)findViewById(R.id.linha6);
		Linha7=(TextView)findViewById(R.id.linha7);
		
		//exibe dados na tela
		Texto=(TextView)findViewById(R.id.loja);
		Texto.setText(lojanome);	
		Texto=(TextView)findViewById(R.id.endereco);
		Texto.setText(lojaendereco);		
		Texto=(TextView)findViewById(R.id.fone);
		Texto.setText(lojafone);		
		Texto=(TextView)findViewById(R.id.msg);
		Texto.setText(lojamsg);			
		
	   //grava o endereço retornado pelo servidor
	    bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null); 
	    try {
	    	   bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null); 
	    	   // Stores the address id returned by the server. There is no WHERE clause, so every
	    	   // pedido_usuario row is updated.
	    	   bancodados.execSQL("update pedido_usuario set ecomuserendid="+ecomuserendid);
	    	   Log.d("WSX","inicialmente coloca o numero max permitido em: update pedido_usuario set ecomuserendid="+ecomuserendid);
	   }catch(Exception e) {
		 Log.d("WSX", activity_origem+e.toString());		 
	   }
		   // Each pedido row is one product. Its parts are the pedido_item rows that share its
		   // item number.
		   cursortemp = bancodados.rawQuery("select * from pedido order by id",null); //apenas a lista de itens do pedido
		   DecimalFormat df = new DecimalFormat("0.00");
		   try {			   
			   cursortemp.moveToFirst();//Efetua uma consulta para pegar os itens do pedido
			   Linhadados="";
			   		for (int i=0;i<cursortemp.getCount();i++) {
			   			valor=0;	
						pquantidade=cursortemp.getInt(cursortemp.getColumnIndex("quantidade"));
						item=cursortemp.getInt(cursortemp.getColumnIndex("item"));
						pnome=cursortemp.getString(cursortemp.getColumnIndex("nome"));
						pcodigo=cursortemp.getString(cursortemp.getColumnIndex("codigo"));
						observacoes=cursortemp.getString(cursortemp.getColumnIndex("obs"));
						// The first product's name and quantity are kept so the button handler can
						// store them in pedido_usuario.
						if (i==0) {//pegar dados do primeiro produto
							ped_produto=pnome;
							ped_quantidade=pquantidade;
							
						}
						// No separator goes before the first product; later products are preceded
						// by a blank line.
						if (pedido.equals("")) {
							pedido=pedido+pnome;
						}else {
							pedido=pedido+"<br><br>"+pnome;
						}
						
						   Linhadados=Linhadados+"<font color=#000000><b>"+pnome+"</b></font><br>";						
						    // Efetua uma consulta para pegar os itens do produto
						   cursor = bancodados.rawQuery("select * from pedido_item WHERE item="+item+" order by id",null); 
						   if (cursor.getCount()>0) {				
							   cursor.moveToFirst();							   
							   LinhatempX="";	
							   for (int j=0;j<cursor.getCount();j++) {//Nome dos itens do pedido
								   contadorlinha++;
								   pid=cursor.getInt(cursor.getColumnIndexOrThrow("id"));	
								   pcodigo=cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
								   pitem=cursor.getInt(cursor.getColumnIndexOrThrow("item"));
								   pnome=cursor.getString(cursor.getColumnIndexOrThrow("complemento"));
								   // The product's unit value is the sum of its parts' values,
								   // reset to 0 for each product.
								   pvalor=Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valor")));
								   valor=valor+pvalor;
								    Log.d("WSX for i",""+j);
								    Log.d("WSX pnome",pnome);
							   	if (j==0) {//pegar dados do primeiro item
							   		ped_detalhe=pnome;
								   Log.d("WSX" ,"pnome"+pnome); 								    
							   	}
								// Parts with an empty complemento are left out of the text, but
								// their value is still added above.
								if (pnome.equals("")) { 
									  
								}else {
									   LinhatempX=LinhatempX+pnome+", ";	
									   pedido=pedido+"<br>"+pnome;
								}
								   cursor.moveToNext();								   
							   	
							}//fim for itens produto
							   // Drops the trailing ", " left by the loop, so "Large, Cheese, "
							   // becomes "Large, Cheese".
							   if (!LinhatempX.equals("")){//retira a virgula final 
								   Linhadados=Linhadados+LinhatempX.substring(0,LinhatempX.length()-2)+"<br>";	
							   }								
								   // Parts worth 10.00 and 2.50 with quantity 2 give a line value
								   // of 25.00.
								   valortotal=valortotal+(valor*pquantidade);
								   pedido=pedido+"<br> Valor: "+df.format(valor*pquantidade);								   
						}//fim busca produto
						if (!observacoes.equals("")) {
							Linhadados=Linhadados+"Obs.: "+observacoes+"<br>";
							pedido=pedido+"<br>Obs.: "+observacoes;
						}
						cursortemp.moveToNext();
					}//fim for principal
			   obs="";
			   if (entrega.equals("PAC") || entrega.equals("SEDEX")) {
				 obs="CORREIOS ";
			   }
			   // For Delivery stores the estimate is a range from prazoentrega to prazoentrega
			   // plus the margin, so 40 and 15 give "40-55 min.".
			   if (classe.equals("Delivery")) { //soma tempo margem de erro se delivery
				   int tempinicial=prazoentrega+margem_telentrega;
				   Linhadados=Linhadados+"Tempo estimado de entrega: "+prazoentrega+"-"+tempinicial+" min.";		
				   pedido=pedido+"<br>Tempo estimado de entrega: "+prazoentrega+"-"+tempinicial+" min.";
			   }
			   if (formapagto.equals("DEPÓSITO BANCÁRIO")) {
				   Linhadados=Linhadados+"Adicione 1 a 2 dias no prazo de entrega para confirmação do depósito<br>";		
				   pedido=pedido+"<br>Adicione 1 a 2 dias no prazo de entrega para confirmação do depósito";				   
			   }	
			   if (formapagto.equals("BOLETO BANCÁRIO")) {
				   Linhadados=Linhadados+"Adicione 1 a 2 dias no prazo de entrega para confirmação do pagamento.<br>";		
				   pedido=pedido+"<br>Adicione 1 a 2 dias no prazo de entrega para confirmação do pagamento";				   
			   }
				
			   // Grouping and decimal symbols follow the device locale. The grand total includes
			   // the delivery value.
			   DecimalFormat dex = new DecimalFormat("###,###,##0.00");	
				String  totalgrande =  dex.format(valortotal+valorentrega);
			    Linhadados=Linhadados+"<br>Total: R$ <b><big><font color=#FF0000>"+totalgrande+"</font></b>"; 
			    pedido=pedido+"<br>Valor Total:"+totalgrande; 
			    // Kept boxed so later code can tell, by null, that the total was never reached.
			    ped_valor= valortotal+valorentrega;
		   }catch(Exception e){ 							
				 acaoseguinte="Inicio";
				 msgaviso="Houve um erro ao gerar o seu pedido";				    							  
				 msgadm="Erro 1 "+e.toString();
				 MensagemAlerta("Aviso",msgaviso);							    				 							 							
		   }    		
		   
		   bancodados.close();		   				
			   		Texto=(TextView)findViewById(R.id.titulo);
			   		if (demo.equals("True")) {
			   			Texto.setText("*** SIMULAÇÃO ***");		
			   			Log.d("WSX", "MOIP CONTA SANDBOX");
			   		}else {
			   			Texto.setVisibility(View.GONE);				   			
			   			Log.d("WSX", "ATENÇÃO COMPRA EM LOJA REAL - ********************* MOIP CONTA REAL");
			   		}
				    Linha1.setText(Html.fromHtml(Linhadados));
				    
				    // The null check covers the case where the catch above ran before ped_valor
				    // was set.
				    if (parcelasmax>1 && ped_valor!=null) { //Spinner 	
				    	Texto=(TextView)findViewById(R.id.leg_parcelamento);
				    	Texto.setText("PARCELAMENTO");
				    	Texto.setVisibility(View.VISIBLE);
				    	Log.d("WSX", "É permitido parcelar, vai abrir o spinner");
				    	SpinnerParcelas();				    	
				    }else {
				    	Log.d("WSX", "VENDA A VISTA NÃO É permitido parcelar");
				    }				    
				    
				    LinhatempX="";			    
				    Linha2.setText("PAGAMENTO");
				    // The pay-on-delivery note appears only for Telentrega orders that are not
				    // paid online.
				    if (entrega.equals("Telentrega") && !formapagto.equals("PAGAMENTO ONLINE")  ) {
				    	obs="<font color=#D0640D><<< PAGUE NA ENTREGA >>></font><br>";
				    }else {
				    	obs="";
				    }
				    // Bank deposit shows the bank data without the delivery note, cash shows the
				    // change text, online shows the card summary, and any other method shows its
				    // name alone.
				    if (formapagto.equals("DEPÓSITO BANCÁRIO")) {
				    	pedido=pedido+"<br>Pagto:"+formapagto+"<br>"+dadosbancarios;
				    	Linha3.setText(Html.fromHtml(formapagto+"<br>"+dadosbancarios));
				    }else {						    		    	    					
				    	if (formapagto.equals("DINHEIRO")) {
				    		pedido=pedido+"<br>Pagto:"+formapagto+"<br>"+troco;
				    		Linha3.setText(Html.fromHtml(obs+formapagto+"<br>"+troco));					    		
				    	}else {	
				    		if (formapagto.equals("PAGAMENTO ONLINE")) {
					    		pedido=pedido+"<br>Pagto:"+formapagto+"<br>"+dadoscartao;
					    		Linha3.setText(Html.fromHtml(obs+formapagto+"<br>Cartão: "+dadoscartao));					    			
				    		}else {
				    			pedido=pedido+"<br>Pagto:"+formapagto;
				    			Linha3.setText(Html.fromHtml(obs+formapagto));						    			
				    		}		    		
				    	}
				    }				
				    //escolhe a imagem conforme a bandeira do cartao
				    switch (cardbrand) {
						case "VISA":
							    brandimagecod="cfp001";
								break;
						case "MASTERCARD":
							   brandimagecod="cfp002";
							    break;
						case "DINERS":
							    brandimagecod="cfp003";
							    break;						
						case "AMEX":
							   brandimagecod="cfp004";
							    break;
						case "HIPERCARD":
							    brandimagecod="cfp022";
							    break;						
						case "HIPER":
							   // sem imagem para esta bandeira
							    cardbrand="HIPER";
							    break;
						case "ELO":
						    brandimagecod="cfp005";
						    break;
						default:
							// a bandeira não existe
							cardbrand="INVÁLIDO";
							brandimagecod="cfp000";
							break;
				    }
					ImageView img = (ImageView)findViewById(R.id.imagePagto);	
					Resources res = getApplicationContext().getResources();	
					int resId = 0;
					// getIdentifier looks the drawable up by name and returns 0 when none exists,
					// as with the empty name left for HIPER.
					resId = res.getIdentifier(brandimagecod, "drawable", getApplicationContext().getPackageName());
					img.setImageResource(resId);					
					LinhatempX ="Contato: "+cad_nome+"<br>Tel: "+cad_fone+"<br>Email: "+cad_email;
					Linha6.setText(Html.fromHtml(LinhatempX));				
				    pedido=pedido+"<br>Contato: "+cad_nome+" Tel: "+cad_fone+" Email: "+cad_email;
				    button=(Button)findViewById(R.id.button);
				    button.setVisibility(View.VISIBLE);
				    // The dropdown icon opens the installment spinner, which stays hidden unless
				    // SpinnerParcelas ran.
				    buttondropdwn.setOnClickListener(new View.OnClickListener() {
						@Override
					    public void onClick(View view) {							
							combo1.performClick();
						}
					    });
				    // The send button gets its handler only after the page is built, so it cannot
				    // act on unloaded data.
				    addListenerOnButton();		
	}		
	
	/**
	 * The click stores the first product summary and total, adds the chosen installments to the
	 * text, and always goes on to PedidoEnviar, even after a storage error alert.
	 */
	public void addListenerOnButton() {
				button = (Button) findViewById(R.id.button);
		        button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bancodados = openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE, null);	
						//grava os dados do pedido antes de enviar
				    	try {
					       bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);    
					       cursor = bancodados.rawQuery("select * from pedido_usuario",null);
					       // Without a pedido_usuario row nothing is stored. Otherwise every row
					       // gets the first product data and the total as bound arguments, and sms
					       // and docnotafiscal are cleared.
					       if (cursor.getCount()==0) {         //verifica se existe registros
					    	   MensagemAlerta("Erro", "Não foi possível registrar doc nota fiscal."+erro);	   
					       }else{
						    	//grava dados do primeiro produto
						    	bancodados.execSQL("UPDATE pedido_usuario SET sms='',docnotafiscal='', ped_produto=?,ped_detalhe=?,ped_quantidade=?,ped_valor=?",
						    			new Object[]{ped_produto, ped_detalhe, ped_quantidade, ped_valor});
					       }		    		
					       bancodados.close();	
					   }catch(Exception e) {
						 MensagemAlerta("Erro", "Não foi possível registrar doc nota fiscal."+e);	       	
						}	
				    	// The installment line is added to the order text only when more than one
				    	// installment was chosen.
				    	if (parcelasescolhidas>1) {//gravar o parcelamento
				    		pedido=pedido+"<br>Pacelamento: "+parcelasescolhidas+" X";
				    	}							
						PedidoEnviar();
					}
				});				
		    }			
	    //Função para ler os dados do webservice	 
	    private void JSONFile(String URL){ 
	   		 // Expects a top-level object whose "retorno" array holds, as its first element, JSON
	   		 // text that is parsed again. Fields are set in order, so a missing key leaves the
	   		 // earlier ones set and turns ret_info into "FAILURE".
	   		 try{
	   			 JSONObject json;
	   			 // Blocking network read, which is why this runs only from doInBackground. An
	   			 // empty page makes the parsing throw and ends in the catch.
	   			 GetHttp http = new GetHttp(URL);
	   			 page = http.page;
	   			 JSONObject jsonT = (JSONObject) new JSONTokener(page).nextValue();
	   			 JSONArray jArray = jsonT.getJSONArray("retorno");
	   			 json = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
	   			 // Replaces the address id read locally; MontaPagina then writes this value back
	   			 // to pedido_usuario.
	   			 ecomuserendid = Integer.valueOf(json.getString("ecomuserendid"));
	   			 demo = json.getString("demo");
	   			 lojanome = json.getString("lojanome");
	   			 lojaendereco = json.getString("lojaendereco");
	   			 lojafone = json.getString("lojafone");
	   			 lojamsg = json.getString("lojamsg");
	   			 classe = json.getString("classe");
	   			 valorminimo = Float.valueOf(json.getString("valorminimo"));
	   			 ret_info = json.getString("ret_info");	 
	   			 endentrega = json.getString("endentrega"); 
	   			 dicaentrega = json.getString("dicaentrega");
	   			 cad_nome = json.getString("cad_nome");
	   			 cad_fone = json.getString("cad_fone");
	   			 cad_email = json.getString("cad_email");
	   			 dadosbancarios = json.getString("dadosbancarios");
			 	 					
	   			 Log.d("WSx", "Sincronizado com sucesso");
	   				
	   		 }catch(Exception e) { 
	   			 msgaviso="Houve um erro ao consultar o bando de dados.";	       	
	   			 msgadm="Erro Json "+e.toString();
	   			 ret_info="FAILURE"; 
	   		 }    	     
	     }
	    /********************************************************************/
	    //CONEXÃO COM O WEBSERVICE DE VERIFICAÇÃO DO PEDIDO
	    public class loadPageTask extends AsyncTask<String, Void, Void> { 
	         	
    	/**
    	 * Shows the loading bar before the background request.
    	 */
    	@Override
             protected void onPreExecute() {
                super.onPreExecute();                
                progressbar.setVisibility(View.VISIBLE);
             }    	     
             @Override
             protected Void doInBackground(String... strings) {
                    // PROMOGRA orders use the endpoint that also receives cli and the user contact
                    // data; all other orders send only ids and the payment method.
                    if (tipopagto.equals("PROMOGRA")) {
                    URL_WS = conexdb+"services/ecom/ret_pedido_check_idend_atualiza.php?cli="+cli+"&tipopagto="+tipopagto+"&ecomuserid="+ecomuserid+"&edi="+ecomuserendid+"&lojaid="+lojaid+"&userid="+userid+"&pagto="+formapagto;   
                    URL_WS = URL_WS+"&phoneareacode="+phoneareacode;  
                    URL_WS = URL_WS+"&phonenumber="+phonenumber; 
                    URL_WS = URL_WS+"&ecomuseremail="+ecomuseremail;
                    URL_WS = URL_WS+"&ecomusernome="+ecomusernome;                    
                    }else {
                    URL_WS = conexdb+"services/ecom/ret_pedido_check_idend.php?ecomuserid="+ecomuserid+"&edi="+ecomuserendid+"&lojaid="+lojaid+"&userid="+userid+"&pagto="+formapagto;    	
                    }
                    // Strips accents and turns spaces into %20, so "DEPÓSITO BANCÁRIO" becomes
                    // "DEPOSITO%20BANCARIO".
                    URL_WS= RemoveAcentos(URL_WS);	 		    		 
            	    	Log.d( "WSX", URL_WS );
            	    // JSONFile fills the fields off the UI thread; onPostExecute reads them after
            	    // this returns.
            	    JSONFile(URL_WS); 
                 return null;                 
             }
        	 
             @Override
             protected void onPostExecute(Void param) {
                 super.onPostExecute(param);
                 // Hides the loading bar whatever the outcome.
                 if (progressbar.isShown()) { 
                	 progressbar.setVisibility(View.GONE);
                 }
                 // An empty ret_info shows an alert that leaves the screen open. FAILURE, in any
                 // letter case, shows an alert whose ok closes the screen. Any other value builds
                 // the page.
                 if (ret_info.equals("")){                 
 					 msgaviso="Houve um erro ao verificar o pedido.";				    	
 					 msgadm=userid+"/"+lojaid+" Não foi possível verificar o pedido.";		 
 			    	 MensagemAlerta("Aviso", msgaviso);         
                 }else {
                    	 if (ret_info.toUpperCase().equals("FAILURE")) { 
                    		 acaoseguinte="Inicio";                 				 
                 			 msgaviso="Houve um erro ao verificar o pedido.";				    	
                 			 msgadm="Erro 1 ";		 
                 	    	 MensagemAlertaVoltar(msgaviso);                  	    	 
                    	 }else {
                    		 MontaPagina();
                    	 }
                 }
             }
    }
    
    /**
     * Performs one blocking GET and keeps the body in page. Every exception is caught and logged,
     * so on failure page stays empty.
     */
    class GetHttp {
		public String page = "";

		public GetHttp(String URL) throws Exception {

			BufferedReader reader = null;
			try {

				// defaultHttpClient
				HttpClient sslClient = new DefaultHttpClient();

				// Sets the user agent sent with the request.
				sslClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
						"android");				
				HttpGet httpget = new HttpGet();
				// adiciona os cabeçalhos
				httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
				httpget.setURI(new URI(URL));
				HttpResponse response = sslClient.execute(httpget);
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");
				String line = "";
				// Lines are rejoined with the platform separator, so the stored page ends with
				// one.
				String NL = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");

				while ((line = reader.readLine()) != null) {
					sb.append(line + NL);
					// Logs the whole buffer built so far after each line read.
					Log.d("GetHttp",sb.toString());				
				}
				
				reader.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");

				page = sb.toString();

			} catch (Exception ex) {
				Log.e("GetHttp", ex.toString());
			} finally {
				// Closes the reader again when the read failed midway; closing an already-closed
				// BufferedReader has no effect.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
						// swallow, since not much we can do
						Log.e("GetHttp", ex.toString());
					}
				}
			}

		}
	}
	/** Monta o spinner de parcelamento **/   
    public void SpinnerParcelas() {
		//cria msg parcelas
	    DecimalFormat df = new DecimalFormat("###,###,##0.00");	  
	   // Options run from most to fewest installments, so parcelasmax 3 and a total of 90 give "3
	   // x de 30,00", "2 x de 45,00" and "1 x de 90,00" (decimal symbol by locale).
	   parcelas = new String[parcelasmax];
	   for (int b=0;b<parcelasmax;b++){
		  String fp =  df.format(ped_valor/(parcelasmax-b));
		  parcelas[b]=(parcelasmax-b)+" x de "+fp;
		  Log.d("WSX",b+" "+parcelas[b]);	 
	   }  
	   combo1.setVisibility(View.VISIBLE);
	    // Aplicando o adapter
	   ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, parcelas);
	    adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
	    combo1.setAdapter(adapter);   	    
	    combo1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
	            	 // a lista vai do maior para o menor numero de parcelas
	            	 parcelasescolhidas=parcelasmax-position;
					  try {
						   bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);   
						   // Written to every pedido_usuario row. A failure is only logged.
						   bancodados.execSQL("update pedido_usuario set parcelas="+parcelasescolhidas);
						   Log.d("WSX", "escolhido parcelamento pelo usuario update pedido_usuario set parcelas="+parcelasescolhidas);
					  }catch(Exception e) {
					    Log.d("WSX", activity_origem+e.toString()); 
					  }finally {
						  bancodados.close();
					  }
	            }

	            public void onNothingSelected(AdapterView<?> parent) {
	            	// nenhum item foi selecionado
	            }
	   });		    
	   // The dropdown icon is shown only together with the spinner.
	   buttondropdwn.setVisibility(View.VISIBLE);
	    
	}  
	/**
	 * Only the listed accented letters and spaces are changed; any other character is left as it
	 * is in the URL.
	 */
	public String RemoveAcentos(String str) {
		 return str.replaceAll("[ÀÁÂÃÄ]", "A")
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
	 * The dialog only closes itself; the screen stays open.
	 */
	public void MensagemAlerta(String titulo,String texto){		
		// Instancia um AlertDialog.Builder com esta Activity
		AlertDialog.Builder builder = new AlertDialog.Builder(PedidoIdUser.this,R.style.EcomStyledDialog);
		builder.setMessage(texto);
		// Adciona o botão neutro.
		// Este botao simplesmente fecha a caixa de dialogo
		builder.setNeutralButton("ok", null);
		builder.show();
	}
	/**
	 * Pressing ok closes this activity, going back to the previous screen.
	 */
	public void MensagemAlertaVoltar(String texto){		
		// Instancia um AlertDialog.Builder com esta Activity
		AlertDialog.Builder builder = new AlertDialog.Builder(PedidoIdUser.this,R.style.EcomStyledDialog);
		builder.setMessage(texto);
		// Adciona o botão neutro.
		// Este botao fecha a tela
		builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface conf,int arg) {   
				 finish();						
			}
			});					
		builder.show();  
	}
    /**
     * finish only marks this screen to close, so startActivity below still runs from it. The next
     * screen gets the store and user ids, the order text, the delivery hint and the demo flag.
     */
    public void PedidoEnviar(){		 
    	finish();    	
    	//abre a tela de envio do pedido
    	try {
    		Intent it01 = new Intent(this, PedidoEnviar.class);  
    		it01.setAction(Intent.ACTION_MAIN);
    		it01.putExtra("lojaid",lojaid);
    		it01.putExtra("userid",userid);  
    		it01.putExtra("pedido",pedido);    			
    		it01.putExtra("dicaentrega",dicaentrega);    			
    		it01.putExtra("demo",demo); 
    		startActivity(it01);
    	} catch (Exception e) {
    		MensagemAlerta("Erro","Erro ao abrir."+e);
    	}   
    }
	    
}
