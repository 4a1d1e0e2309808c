/*
 * Shows the "advertise in this guide" screen, with its texts, phone number and site taken from
 * string resources and the version read from local config. onCreate attaches one shared listener
 * to both image buttons and reads the dialing prefix operadora from the Usuario database. It then
 * reads the version fields from the MiveRio database and fills the text views. On click, the
 * listener either dials operadora followed by the phone number or, through WebPage, opens the site
 * in the app's Webview screen.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class Aviso2a extends Activity {

	String nomebanco= "MiveRio";
	SQLiteDatabase bancodados = null;
	String nomebancousuario= "Usuario";
	SQLiteDatabase bancodadosusuario = null;	
	String operadora="";	
	String codigoguia;
	String versaoapp;
	String versaodb;
	protected TextView TextoDisclaimer;
	protected TextView appver;
	protected TextView TextoRemover;
	protected TextView TextoContato;
	String txtremover="";	
	String CadastroFone="";
	String siteanuncie="";
	String txtdisclaimer="Figure neste Guia:";	
	String txtcontato="Caso você queira informações técnicas ou especificamente sobre o funcionamento e atualização do aplicativo, acesse nossa página de contato no site.";	
	String txtappversao="Guia SOS é marca registrada no INPI sob os números 901444278 e 901465305, de 05/03/2013.";
	Cursor cursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.aviso2a);
	    Log.d("WSX","***** AVISO2A");
	    
	    txtremover=getResources().getString(R.string.textoanuncie);
	    CadastroFone=getResources().getString(R.string.foneanuncie);
	    siteanuncie=getResources().getString(R.string.siteanuncie);
	    ImageButton buttoncall = (ImageButton) findViewById(R.id.buttonCallan); 
	    ImageButton buttonurlan = (ImageButton) findViewById(R.id.buttonUrlan);
	    buttoncall.setOnClickListener(myButtonListener);
	    buttonurlan.setOnClickListener(myButtonListener);
	    // When the phone resource equals 00000000, the call button is shrunk to 1x1 pixel and
	    // given a transparent image, which hides it, though its listener stays attached.
	    if (CadastroFone.equals("00000000"))
	    {
	    	buttoncall.getLayoutParams().height = 1;
	    	buttoncall.getLayoutParams().width = 1;
	    	buttoncall.requestLayout();
	    	buttoncall.setImageResource(R.drawable.transparent);
	    }
	    
		
		//OPERADORA_BANCODADOS
    	bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null); 		
		// Only the first row of the Usuario config is read; if the read fails, operadora stays
		// empty and the dialed number is just the phone resource.
		Cursor cursoroperadora = bancodadosusuario.rawQuery("select operadora from config",null);
        cursoroperadora.moveToFirst();        
        
        try {
        	// getColumnIndex returns -1 for a missing column, which makes getString throw and
        	// lands in the catch below.
        	operadora=cursoroperadora.getString(cursoroperadora.getColumnIndex("operadora"));       
		} catch(Exception erro) {
		    MensagemAlerta ("Erro","Não foi possível ler operadora "+erro);		     
		}
        
		bancodados = openOrCreateDatabase(nomebanco,
				Context.MODE_PRIVATE, null); 		
				
		// Same first-row read from the main config; versaoapp feeds the version label.
		cursor= bancodados.rawQuery("select * from config",null);
		cursor.moveToFirst();			
		
		try {	
			versaoapp=cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));
			versaodb=cursor.getString(cursor.getColumnIndexOrThrow("versaodb"));
		} catch(Exception erro) {
			MensagemAlerta("Erro", "Não foi possível ler db. "+erro);		
		}
		
		
		
		TextoDisclaimer=(TextView) findViewById(R.id.TextoDisclaimer);
		TextoDisclaimer.setText(txtdisclaimer);
		TextoRemover=(TextView) findViewById(R.id.TextoRemover);
		TextoRemover.setText(txtremover);
		
				
		TextoContato=(TextView) findViewById(R.id.TextoContato);
		TextoContato.setText(txtcontato);
		appver=(TextView) findViewById(R.id.Appver);
		appver.setText("Versão app: "+versaoapp);			
		
	}
	
	public void MensagemAlerta (String titulo,String msg){
		AlertDialog.Builder alertMsg = new AlertDialog.Builder(this);
		alertMsg.setTitle(titulo);
		alertMsg.setMessage(msg);	
		alertMsg.setNeutralButton("ok",null);

		alertMsg.show();		
	}
	
	/**
	 * One listener serves both buttons by switching on the clicked view's id; any other id falls
	 * through with no action.
	 */
	private View.OnClickListener myButtonListener = new View.OnClickListener (){
    	@Override
        public void onClick(View arg0) {
            switch(arg0.getId()){
                case R.id.buttonUrlan:
                   WebPage();
                   break;
                case R.id.buttonCallan:
                	 try {
                		 
 		     			// Example: operadora 015 and CadastroFone 33334444 give tel:01533334444.
 		     			// ACTION_CALL places the call directly instead of opening the dialer, and
 		     			// a failure such as a refused call permission ends in the alert.
 		     			Uri uri = Uri.parse("tel:"+operadora+CadastroFone);  				
 		    			Intent i = new Intent(Intent.ACTION_CALL,uri);  			
 		    			startActivity(i);
 		    			
 		    			
 		    	    } catch (Exception erro) {
 		    	     MensagemAlerta("Erro", "Não foi possível ligar ."+erro);	    	
 		    	    }				
                   break;
            }
        }
    };

		
	/**
	 * Opens the site inside the app: Webview receives the address under "url" and the title "SITE"
	 * under "titleurl"; failures are only logged.
	 */
	public void WebPage()
	{
		try {			
			Intent newIntent = new Intent(this, Webview.class);
	        newIntent.putExtra("url", siteanuncie);
	        newIntent.putExtra("titleurl", "SITE");
	        newIntent.setAction("android.intent.action.MAIN");	        			
			startActivity(newIntent);
			
		}catch (Exception e) {
			Log.d("WSX ", ""+e.toString());
		}
		
	}	
	

}
