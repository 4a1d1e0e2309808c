/*
 * Collects a rating for an order or purchase (a two-choice answer, one to five stars, a one-to-ten
 * app score and a free comment) and sends it as query parameters of an HTTP GET to a web service
 * whose base address comes from the local config table. onCreate reads that address and the intent
 * extras and wires the listeners, which fill the string fields resposta1, estrela and nota. The
 * send button checks those fields, builds URL_WS and starts TaskJsonAvaliar. Its background step
 * calls JsonAvaliar, which fetches through GetHttp and stores the reply's "ri" in ret_info. Back
 * on the UI thread, the task either shows an error or records indexlista in temp_varios and shows
 * a thank-you dialog that closes the screen.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Silences warnings for deprecated APIs used here, such as ProgressDialog and AsyncTask.
 */
@SuppressWarnings("deprecation")
public class Avaliar extends Activity{
	/**
	 * texto is reused: it first holds the title view and then the question view.
	 */
	protected TextView texto, texto1, texto2;
	protected EditText comentario_digitado = null;
	Cursor cursor;
	Button button;
	String msgerrodebug="";
	String nomebancousuario="Usuario";
	SQLiteDatabase bancodadosusuario=null;
	String nomebanco="MiveRio";
	SQLiteDatabase bancodados=null;
	private ProgressDialog pd; 
	/**
	 * URL_WS is built by the send button and read by JsonAvaliar on the background thread; page
	 * holds the raw reply text.
	 */
	private String URL_WS,page;
	String market_cod="";
	String gsosuser_id="";
	String guia_cod="";
	String ecomuser_id="";
	String loja_id="";
	String loja_tipo="";
	/**
	 * Written into temp_varios only after a successful send.
	 */
	int indexlista=0;
	/**
	 * An empty string in resposta1, estrela or nota means "not chosen yet", and the send button's
	 * checks depend on that.
	 */
	String pedido_id = "";
	String resposta1 = "";
	String estrela = "";
	String nota = "";
	String comentario = "";
	/**
	 * JsonAvaliar resets this to "" before each request, so a failed request leaves "" and
	 * onPostExecute reports an error.
	 */
	String ret_info = "Failure";
	/**
	 * Prefix of every request URL; it stays empty if the config query fails.
	 */
	String conexdb="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avaliar);
		// One dialog instance is created here and reused by each TaskJsonAvaliar run.
		pd= new ProgressDialog(this,R.style.EcomStyledDialog);
		try{
			bancodados=this.openOrCreateDatabase(nomebanco, this.MODE_PRIVATE, null);
			// Only the first row of config is read; if the table is empty, getString throws and
			// the catch leaves conexdb empty.
			cursor=bancodados.rawQuery("select conexdb from config",null);
			cursor.moveToFirst();
			conexdb=cursor.getString(cursor.getColumnIndexOrThrow("conexdb")); // Leitura do item "conexdb" da tabela config
		}catch (Exception e){ Log.d("WSX","Erro ao buscar CONEXDB"); }
		finally{bancodados.close();}
		
		msgerrodebug=this.getResources().getString(R.string.msgerrodebug);		
		// The title text depends on a resource string being exactly "On".
		if(msgerrodebug.equals("On")){
		setTitle("AVALIAR");}
		else{setTitle("AVALIAÇÃO");}
		Log.d("WSX ACTITIVY","********************* AVALIAR*");
		
		// getStringExtra returns null for a missing extra, so market_cod and loja_tipo must be
		// supplied, since equals is called on them below.
		market_cod=getIntent().getStringExtra("market_cod");
		gsosuser_id=getIntent().getStringExtra("gsosuser_id");
		guia_cod=getIntent().getStringExtra("guia_cod");
		ecomuser_id=getIntent().getStringExtra("ecomuser_id");
		loja_id=getIntent().getStringExtra("loja_id");
		loja_tipo=getIntent().getStringExtra("loja_tipo");
		pedido_id=getIntent().getStringExtra("pedido_id");
		indexlista=getIntent().getIntExtra("indexlista",0);
		
		Log.d("WSX ","RECEBENDO dados: market_cod: "+market_cod);
		Log.d("WSX ","RECEBENDO dados: gsosuser_id: "+gsosuser_id);
		Log.d("WSX ","RECEBENDO dados: guia_cod: "+guia_cod);
		Log.d("WSX ","RECEBENDO dados: ecomuser_id: "+ecomuser_id);
		Log.d("WSX ","RECEBENDO dados: loja_id: "+loja_id);
		Log.d("WSX ","RECEBENDO dados: loja_tipo: "+loja_tipo);
		Log.d("WSX ","RECEBENDO dados: pedido_id: "+pedido_id);
		Log.d("WSX ","RECEBENDO dados: indexlista: "+indexlista);		
		// ACERTOS DE TEXTOS > INICIO
		texto = (TextView)findViewById(R.id.titulo);		
		// market_cod "1" selects the purchase wording; any other value selects the order wording.
		if(market_cod.equals("1")){texto.setText("AVALIE A SUA COMPRA");}
		else{texto.setText("AVALIE O SEU PEDIDO");}
		
		
		texto = (TextView)findViewById(R.id.pergunta1);		
		// loja_tipo "3" asks about satisfaction; any other value asks whether delivery was on
		// time.
		if(loja_tipo.equals("3")){texto.setText("Sua compra ocorreu de forma satisfatória ?");}
		else{texto.setText("Seu pedido foi entregue no prazo ?");}
		
		texto1 = (TextView)findViewById(R.id.p1_1);
		texto2 = (TextView)findViewById(R.id.p1_2);		
		
		// All five stars share myButtonListener, which tells them apart by view id.
		ImageButton buttonEstrela1 = (ImageButton)this.findViewById(R.id.estrela1);
		buttonEstrela1.setOnClickListener(myButtonListener);
		ImageButton buttonEstrela2 = (ImageButton)this.findViewById(R.id.estrela2);
		buttonEstrela2.setOnClickListener(myButtonListener);
		ImageButton buttonEstrela3 = (ImageButton)this.findViewById(R.id.estrela3);
		buttonEstrela3.setOnClickListener(myButtonListener);
		ImageButton buttonEstrela4 = (ImageButton)this.findViewById(R.id.estrela4);
		buttonEstrela4.setOnClickListener(myButtonListener);
		ImageButton buttonEstrela5 = (ImageButton)this.findViewById(R.id.estrela5);
		buttonEstrela5.setOnClickListener(myButtonListener);
		
		// All ten score buttons share NotaListener in the same way.
		ImageButton buttonAva01 = (ImageButton)this.findViewById(R.id.ava01);
		buttonAva01.setOnClickListener(NotaListener);
		ImageButton buttonAva02 = (ImageButton)this.findViewById(R.id.ava02);
		buttonAva02.setOnClickListener(NotaListener);
		ImageButton buttonAva03 = (ImageButton)this.findViewById(R.id.ava03);
		buttonAva03.setOnClickListener(NotaListener);
		ImageButton buttonAva04 = (ImageButton)this.findViewById(R.id.ava04);
		buttonAva04.setOnClickListener(NotaListener);
		ImageButton buttonAva05 = (ImageButton)this.findViewById(R.id.ava05);
		buttonAva05.setOnClickListener(NotaListener);
		ImageButton buttonAva06 = (ImageButton)this.findViewById(R.id.ava06);
		buttonAva06.setOnClickListener(NotaListener);
		ImageButton buttonAva07 = (ImageButton)this.findViewById(R.id.ava07);
		buttonAva07.setOnClickListener(NotaListener);
		ImageButton buttonAva08 = (ImageButton)this.findViewById(R.id.ava08);
		buttonAva08.setOnClickListener(NotaListener);
		ImageButton buttonAva09 = (ImageButton)this.findViewById(R.id.ava09);
		buttonAva09.setOnClickListener(NotaListener);
		ImageButton buttonAva10 = (ImageButton)this.findViewById(R.id.ava10);
		buttonAva10.setOnClickListener(NotaListener);
		

		
		
		addListenerOnButton();
		

		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) { //tela detecta o toque
		 InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 View focus = getCurrentFocus();
		 if (focus != null) { m.hideSoftInputFromWindow(focus.getWindowToken(), 0); }
		 return true;}	
	/**
	 * Casts the view to RadioButton; p1_1 sets resposta1 to "1" and p1_2 to "2", and an unchecked
	 * event leaves the previous value.
	 */
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.p1_1:
	            if (checked)
	                 resposta1 = "1";
	                 
	            break;
	        case R.id.p1_2:
	            if (checked)
	        	 resposta1 = "2";
	            break;
	    }
	}	
	
	public void addListenerOnButton() {

		 
		button = (Button) findViewById(R.id.button);
	
		button.setOnClickListener(new OnClickListener() {
	
		  public void onClick(View v) {
			  
			 // Set by the first missing field, so at most one alert is shown per tap, in the order
			 // question, stars, score.
			 boolean camponecessario=false;
			  comentario_digitado = (EditText) findViewById(R.id.comentario); //recebendo valor do comentario do xml
			  comentario = comentario_digitado.getText().toString(); // passando valor para a variavel global
			  // Line breaks and single quotes are stripped or replaced before the text goes into
			  // the query string. The comment is then percent-encoded when the parameter is built.
			  comentario = comentario.replaceAll("\r", ""); //ajusta texto.
			  comentario = comentario.replaceAll("\n", ""); //ajusta texto.
			  comentario = comentario.replaceAll("'", "´"); //ajusta texto.
			  
			  Log.d("WSX resposta1 ",resposta1);
			  Log.d("WSX estrelas ",estrela);
			  Log.d("WSX comentario  ", comentario);
			  Log.d("WSX nota app ",nota);
			  
				if(resposta1.equals("")){ MensagemAlerta("Atenção","Responda a pergunta.");camponecessario=true;} // bloqueio caso não tiver escolhido a pergunta
				if(estrela.equals("") && camponecessario==false){ MensagemAlerta("Atenção","Dê 1 a 5 estrelas e avalie.");camponecessario=true;}
				if(nota.equals("") && camponecessario==false){ MensagemAlerta("Atenção","Dê uma nota de 1 a 10 para o aplicativo.");camponecessario=true;}

				if(camponecessario==false){
				// Example: resposta1 "1", estrela "4", comment "ok bom" and nota "9" start the
				// query as "re=1&es=4&co=ok%20bom&no=9&pi=…", followed by the identifiers from the
				// intent.
				String var_url="";
				var_url="re="+resposta1;
				var_url+="&es="+estrela;
				var_url+="&co="+Uri.encode(comentario);
				var_url+="&no="+nota;
				var_url+="&pi="+pedido_id;
				var_url+="&mk="+market_cod;
				var_url+="&gu="+gsosuser_id;
				var_url+="&gc="+guia_cod;
				var_url+="&ei="+ecomuser_id;
				var_url+="&li="+loja_id;
				var_url+="&lt="+loja_tipo;
				// conexdb is prefixed directly, so it must already end with the separator that
				// goes before "services".
				URL_WS= conexdb+"services/ecom/ret_ecom_avaliacao_compra.php?";
				// The comment is already percent-encoded; in the other values only spaces are
				// encoded. Characters that are not allowed in a URI make new URI() fail inside
				// GetHttp, and the send is reported as an error.
				var_url = RemoveEspaco(var_url);
				URL_WS+=var_url;
				Log.d("WSX",URL_WS);
				
            	// A fresh task is created on each tap because an AsyncTask instance can execute
            	// only once.
            	new TaskJsonAvaliar().execute();


        }
// fim if camponecessario
		  }
	
		});	
	
	  }
	
	// TASKJSON > INICIO
	public class TaskJsonAvaliar extends AsyncTask<String, Void, Void> {
     @Override
    protected void onPreExecute() {
         super.onPreExecute();
         pd.setMessage("Enviando avaliação ...");
         pd.show();
     }

     @Override
    protected Void doInBackground(String... arg) {
    	JsonAvaliar();
         return null;
     }

     @Override
    protected void onPostExecute(Void result) {
         super.onPostExecute(result);
         if(pd!=null){pd.dismiss();}
         // Any other "ri" value counts as success.
         if(ret_info.equals("Failure") || ret_info.equals("")) { MensagemAlerta("Erro","Houve um erro, a operação não foi concluída.");}
         else { 
        	 // atualizando index, mensagem enviada!
            try{
  			  bancodados=openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE,null);
  			  // Has no WHERE clause, so every row of temp_varios is changed; with indexlista 3 the
  			  // statement is "UPDATE temp_varios SET numero = 3,texto='1'".
  			  String SQL = "UPDATE temp_varios SET numero = "+indexlista+",texto='1'"; 
  			  bancodados.execSQL(SQL);
  			    
              }
              finally{ bancodados.close(); } 
            // The thank-you dialog appears only after the table update has run.
            AvisoContinuar(); 
        	 }
     }

	}
	// fim task
	// WEBSERVICE > JSON AVALIAR > INICIO
	private void JsonAvaliar() {
		 
	    try {    	
	    	ret_info="";
	    	// GetHttp catches its own errors and leaves page empty; parsing an empty page throws,
	    	// and the catch below keeps ret_info at "".
	    	page = new GetHttp(URL_WS).page; // >>> Leitura do retorno webservice		    	
	    	
	    	// Expects an object whose "retorno" array has a first element that is a string or an
	    	// object; getString(0) turns an object back into JSON text, which is parsed again. For
	    	// example, {"retorno":[{"ri":"x"}]} yields ret_info "x".
	    	JSONObject json= (JSONObject) new JSONTokener(page).nextValue();
	        JSONArray json_request = json.getJSONArray("retorno"); 
			JSONObject item; 
			String jsonstring ="";
			jsonstring=json_request.getString(0);    			
			item = (JSONObject) new JSONTokener(jsonstring).nextValue();
			ret_info=item.getString("ri");
	        
	    } catch (Exception e) {
	         Log.e("WSX",e.toString());
	    }
	}	
	// fim	
	
	// BUTTON ESTRELAS > INICIO	

private OnClickListener myButtonListener = new OnClickListener() {
// Greys all five stars, then lights only the tapped one; estrela records its position from "1" to
// "5".
public void onClick(View v) {

	
	ImageButton buttonEstrela1 = (ImageButton)findViewById(R.id.estrela1);
	buttonEstrela1.setImageResource(R.drawable.estrela_avaliacao_cinza);
	
	ImageButton buttonEstrela2 = (ImageButton)findViewById(R.id.estrela2);
	buttonEstrela2.setImageResource(R.drawable.estrela_avaliacao_cinza);
	
	ImageButton buttonEstrela3 = (ImageButton)findViewById(R.id.estrela3);
	buttonEstrela3.setImageResource(R.drawable.estrela_avaliacao_cinza);
	
	ImageButton buttonEstrela4 = (ImageButton)findViewById(R.id.estrela4);
	buttonEstrela4.setImageResource(R.drawable.estrela_avaliacao_cinza);
	
	ImageButton buttonEstrela5 = (ImageButton)findViewById(R.id.estrela5);
	buttonEstrela5.setImageResource(R.drawable.estrela_avaliacao_cinza);

	switch(v.getId()){
	case R.id.estrela1:
	    estrela="1";
	    buttonEstrela1.setImageResource(R.drawable.estrela_avaliacao);

	    break;
	case R.id.estrela2:
	    estrela="2";
	    buttonEstrela2.setImageResource(R.drawable.estrela_avaliacao);
	    break;
	case R.id.estrela3:
	    estrela="3";
	    buttonEstrela3.setImageResource(R.drawable.estrela_avaliacao);
	    break;
	case R.id.estrela4:
	    estrela="4";
	    buttonEstrela4.setImageResource(R.drawable.estrela_avaliacao);
	    break;
	case R.id.estrela5:
	    estrela="5";
	    buttonEstrela5.setImageResource(R.drawable.estrela_avaliacao);
	    break;
	  // Only the five star buttons use this listener, so this branch is not reached from them.
	  default:
	    break;

	}
	
	}
	};	
	
	// BUTTON NOTA APP > INICIO	
	private OnClickListener NotaListener = new OnClickListener() {
		 // Resets each score button to its own plain image, then switches the tapped one to its
		 // "on" image and stores its value from "1" to "10" in nota.
		 public void onClick(View v) {		
	ImageButton buttonAva01 = (ImageButton)findViewById(R.id.ava01);
	buttonAva01.setImageResource(R.drawable.ava01);
	
	ImageButton buttonAva02 = (ImageButton)findViewById(R.id.ava02);
	buttonAva02.setImageResource(R.drawable.ava02);
	
	ImageButton buttonAva03 = (ImageButton)findViewById(R.id.ava03);
	buttonAva03.setImageResource(R.drawable.ava03);
	
	ImageButton buttonAva04 = (ImageButton)findViewById(R.id.ava04);
	buttonAva04.setImageResource(R.drawable.ava04);
	
	ImageButton buttonAva05 = (ImageButton)findViewById(R.id.ava05);
	buttonAva05.setImageResource(R.drawable.ava05);
	
	ImageButton buttonAva06 = (ImageButton)findViewById(R.id.ava06);
	buttonAva06.setImageResource(R.drawable.ava06);
	
	ImageButton buttonAva07 = (ImageButton)findViewById(R.id.ava07);
	buttonAva07.setImageResource(R.drawable.ava07);
	
	ImageButton buttonAva08 = (ImageButton)findViewById(R.id.ava08);
	buttonAva08.setImageResource(R.drawable.ava08);

	ImageButton buttonAva09 = (ImageButton)findViewById(R.id.ava09);
	buttonAva09.setImageResource(R.drawable.ava09);
	
	ImageButton buttonAva10 = (ImageButton)findViewById(R.id.ava10);
	buttonAva10.setImageResource(R.drawable.ava10);

	switch(v.getId()){
	case R.id.ava01:
	    nota="1";
	    buttonAva01.setImageResource(R.drawable.ava01on);

	    break;
	case R.id.ava02:
	    nota="2";
	    buttonAva02.setImageResource(R.drawable.ava02on);
	    break;
	case R.id.ava03:
	    nota="3";
	    buttonAva03.setImageResource(R.drawable.ava03on);
	    break;
	case R.id.ava04:
	    nota="4";
	    buttonAva04.setImageResource(R.drawable.ava04on);
	    break;
	case R.id.ava05:
	    nota="5";
	    buttonAva05.setImageResource(R.drawable.ava05on);
	    break;
	case R.id.ava06:
	    nota="6";
	    buttonAva06.setImageResource(R.drawable.ava06on);
	    break;
	case R.id.ava07:
	    nota="7";
	    buttonAva07.setImageResource(R.drawable.ava07on);
	    break;
	case R.id.ava08:
	    nota="8";
	    buttonAva08.setImageResource(R.drawable.ava08on);
	    break;

	case R.id.ava09:
	    nota="9";
	    buttonAva09.setImageResource(R.drawable.ava09on);
	    break;	    

	case R.id.ava10:
	    nota="10";
	    buttonAva10.setImageResource(R.drawable.ava10on);
	    break;
	  default:
	    break;

	}
	      
	}
	};		
	
	// fim
	

	
   // WebServices GET > INICIO
   class GetHttp{
	    public String page = "";
	    public GetHttp(String webpage) throws Exception{
	      page = "";	       
	         BufferedReader entrada = null;
	         try{
	        	    HttpClient httpClient = new DefaultHttpClient();
	        	    // Sends "android" as the User-Agent header.
	        	    httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,"android");
	        	    HttpGet httpGet = new HttpGet();
	        	    httpGet.setHeader("Content-Type", "text/plain; charset=utf-8");
	        	    httpGet.setURI(new URI(webpage));
	        	    HttpResponse response = httpClient.execute(httpGet);
	        	    entrada = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        	    StringBuffer buffer = new StringBuffer("");
	        	    String line = "";
	        	    // Each line is rejoined with the platform separator, so the text ends with
	        	    // one; the JSON parser ignores that trailing whitespace.
	        	    String NL = System.getProperty("line.separator");  
	        	    Log.d("GetHttp","Iniciando leitura de buffer.");
	        	    while ((line = entrada.readLine()) != null) {
	        	        buffer.append(line + NL);
	        	        // Logs the whole buffer so far after each line.
	        	        Log.d("GetHttp",buffer.toString());
	        	    }
	        	    entrada.close();
	        	    Log.d("GetHttp","Leitura de buffer finalizada");
	        	    page = buffer.toString();}
	         catch (Exception e){ Log.e("GetHttp",e.toString());}
	         finally{
	                   // Closes the reader when an exception skipped the close above; closing an
	                   // already closed BufferedReader again has no effect.
	                   if (entrada != null){ try{ entrada.close();}
	                   catch (IOException e){Log.e("GetHttp",e.toString());}
	               }
	           }   
	    }
	}

	// fim  		
	
	
	public void AvisoContinuar()  {
		// Shown after a successful send; OK calls onBackPressed, which finishes this activity.
		final AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.ConvStyledDialog);
		alert.setTitle("OBRIGADO.");
		alert.setMessage("COMPRA AVALIADA");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int whichButton) {
						   onBackPressed();
					   }
					});	
		alert.show();
	    }		
	
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	// MENSAGEMALERTA
	public void MensagemAlerta(String titulo,String mensagem){
		// The null listener means "ok" only dismisses the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		dialog.setTitle(titulo); 
		dialog.setMessage(mensagem); 
		dialog.setNeutralButton("ok", null);
		dialog.show();}	
	
	/**
	 * replaceAll takes a regex, but a single space matches only itself; "a b" becomes "a%20b".
	 */
	public String RemoveEspaco(String link){
		String varweb_=link; 
		varweb_=varweb_.replaceAll(" ", "%20");
		return varweb_;
	}		
	
	
}
