/*
 * Shows the text from the msg extra in a dialog that can be closed only with its retry button,
 * which closes this screen and starts Abertura again.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AvisoX extends Activity {
	
	String txtcontato="";
	String acaoseguinte="";

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.avisox);
	    Log.d("WSX ACTITIVY","********************* AVISOX");
	    txtcontato=getIntent().getStringExtra("msg");
	    acaoseguinte=getIntent().getStringExtra("acaoseguinte");
	    MensagemAlertaVoltar(txtcontato);
	}
	
	public void Encerrar ()
	{
		finish();
	}

	
	public void MensagemAlertaVoltar (String msg){
		AlertDialog.Builder alertMsg = new AlertDialog.Builder(this,R.style.Transparente);
		// Because the dialog is non-cancelable, back or a tap outside it won't dismiss it, and the
		// retry button is the only way out.
		alertMsg.setCancelable(false);
		alertMsg.setMessage(msg);
	    alertMsg.setNeutralButton(" TENTAR NOVAMENTE ", new DialogInterface.OnClickListener() {			
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    	Reiniciar();
	    }
	    });
		alertMsg.show();
	}	
	
	public void Reiniciar()
	{
	    try {
	    	
			// finish() runs first, but the method continues, so Abertura still starts while this
			// screen leaves the back stack.
			finish();
			Intent newIntent = new Intent(this, Abertura.class);
	        newIntent.setAction("android.intent.action.MAIN");	        			
			startActivity(newIntent);				
			
		} catch (Exception ErroTryCatch) {			
			Log.d("WSX","Erro "+ErroTryCatch.toString());
		}
		
	}
			
	
	
}
