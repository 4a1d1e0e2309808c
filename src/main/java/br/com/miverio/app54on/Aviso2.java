/*
 * Shows the screen that invites establishments to register in the guide. onCreate reads the server
 * base conexdb and three identifiers from the local config, fills the text views and attaches the
 * two button listeners. The register button joins conexdb and those identifiers into a web link
 * and hands it to the browser. The contact button opens a fixed contact page. The identifiers are
 * fields shared between onCreate and the listeners, so a failed read leaves them null, or empty
 * for conexdb, and the link is still built from whatever they hold.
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
import android.widget.Button;
import android.widget.TextView;

/**
 * Screen inviting establishments to register; reads the server base address and identifiers from
 * the local "MiveRio" config table to build the registration link.
 */
public class Aviso2 extends Activity {

	String nomebanco= "MiveRio";
	SQLiteDatabase bancodados = null;
	String codigoguia;
	String versaoapp;
	String versaodb;
	protected TextView TextoDisclaimer;
	protected TextView appver;
	protected TextView TextoRemover;
	protected TextView TextoContato;
	String txtdisclaimer="Figure neste Guia:";
	String txtremover="Se você é proprietário, responsável ou representante de algum estabelecimento e quer figurar gratuitamente neste guia,  aperte o botão CADASTRAR e você será direcionado para uma página da WEB a fim de realizar esta solicitação.";
	String txtcontato="Caso você queira mais informarções, acesse nossa página de contato no site.";
	String txtappversao="Guia SOS é marca registrada no INPI sob os números 901444278 e 901465305, de 05/03/2013.";
	Cursor cursor;
	Button button;
	/**
	 * Starts empty so the register link can still be concatenated if the config read below fails.
	 */
	String conexdb="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.aviso2);
	    Log.d("WSX","***** AVISO2");
		try {	
		
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null
					); 								
			// The server base is read in its own open and close cycle; a failure is only logged,
			// and conexdb keeps its empty default.
			cursor= bancodados.rawQuery("select conexdb from config",null);
			cursor.moveToFirst();			
			conexdb=cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));				
			
		} catch(Exception erro) {
			Log.d("WSX","Erro ao buscar CONEXDB");		
		} finally {					
			bancodados.close();				
		}		
		
		bancodados = openOrCreateDatabase(nomebanco,
				Context.MODE_PRIVATE, null); 		
				
		// Reopens the database for the remaining columns; only the first config row is used.
		cursor= bancodados.rawQuery("select * from config",null);
		cursor.moveToFirst();			
		
		try {	
			codigoguia=cursor.getString(cursor.getColumnIndexOrThrow("codigoguia"));				
			versaoapp=cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));
			versaodb=cursor.getString(cursor.getColumnIndexOrThrow("versaodb"));
		} catch(Exception erro) {
			// A failed read leaves the three fields null, so the version label would then read
			// "Versão app: null".
			MensagemAlerta("Erro", "Não foi possível ler db. "+erro);		
		}

		// The listeners read the fields only when clicked, so attaching them before the texts are
		// set changes nothing.
		addListenerOnButton();
		
		TextoDisclaimer=(TextView) findViewById(R.id.TextoDisclaimer);
		TextoDisclaimer.setText(txtdisclaimer);
		TextoRemover=(TextView) findViewById(R.id.TextoRemover);
		TextoRemover.setText(txtremover);
		TextoContato=(TextView) findViewById(R.id.TextoContato);
		TextoContato.setText(txtcontato);
		appver=(TextView) findViewById(R.id.Appver);
		appver.setText("Versão app: "+versaoapp);			
		
	}
	
	public void addListenerOnButton() {
		 
		button = (Button) findViewById(R.id.buttonremover);		
		button.setOnClickListener(new View.OnClickListener() {	 
			@Override
			public void onClick(View v) {			
				try {
					
					// Example: codigoguia 12, versaoapp 3 and versaodb 4 give the suffix
					// apps/update.asp?sbj=cadastrar&cg=12&app=3&vdb=4, which is appended straight
					// to conexdb with no separator added.
					Uri uri= Uri.parse(conexdb+  "apps/update.asp?sbj=cadastrar&cg="+codigoguia+"&app="+versaoapp+"&vdb="+versaodb);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);	
					
					
				} catch (Exception erro) {
				 	// Any failure here, such as no activity able to view the URI, is shown in an
				 	// alert instead of ending the app.
				 	MensagemAlerta("Erro", "Não foi possível atualizar. "+erro);	 
				}						
			}		 
		});	
		
		button = (Button) findViewById(R.id.buttoncontato);		
		button.setOnClickListener(new View.OnClickListener() {	 
			@Override
			public void onClick(View v) {			
				try {
					
					final String get_link="https://contato.example/index.php/contact-us";					
					Uri uri= Uri.parse(get_link);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);	
					
					
				} catch (Exception erro) {
				 	MensagemAlerta("Erro", "Não foi possível navegar. "+erro);	 
				}						
			}		 
		});		
		
 
	}
	
	/**
	 * Shared error dialog: a titled message with one neutral button that only dismisses it.
	 */
	public void MensagemAlerta (String titulo,String msg){
		AlertDialog.Builder alertMsg = new AlertDialog.Builder(this);
		alertMsg.setTitle(titulo);
		alertMsg.setMessage(msg);	
		alertMsg.setNeutralButton("ok",null);

		alertMsg.show();		
	} 	
	

}
