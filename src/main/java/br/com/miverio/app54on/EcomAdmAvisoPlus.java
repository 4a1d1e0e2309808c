/*
 * Shows a message and its origin taken from the intent, with a debug title and extra admin text
 * when the msgerrodebug resource is "On". The button acts only when acaoseguinte is "Inicio": it
 * then closes this screen and opens EcomAdm.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class EcomAdmAvisoPlus extends Activity {
	   String msgerrodebug;
	   protected TextView Texto; 
	   String acaoseguinte="";
	   String msg="";
	   String origem="";
	

	   Button button;
	@Override
    public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState); 
            setContentView(R.layout.ecomavisoplus);
            msgerrodebug = getResources().getString(R.string.msgerrodebug);
            if(msgerrodebug.equals("On")){
           	 setTitle("EcomAvisoPlus");
            }
            else{ 
           	 setTitle("Mensagem");
            }
    		msg = getIntent().getStringExtra("msg");
    		if(msgerrodebug.equals("On")){ 
            	// In debug mode the "msgadm" extra goes on a new line; if that extra is absent,
            	// string concatenation appends "null".
            	msg = msg+"\n"+getIntent().getStringExtra("msgadm");
    		}
    		origem = getIntent().getStringExtra("origem");
    		acaoseguinte = getIntent().getStringExtra("acaoseguinte");

    		// An empty acaoseguinte becomes "Inicio", so only a non-empty value other than
    		// "Inicio" leaves the button doing nothing.
    		if(acaoseguinte.equals("")){
    			acaoseguinte = "Inicio";
    		}

    		Texto = (TextView) this.findViewById(R.id.Mensagem);
            Texto.setText(msg);
            // The same field is reused for the second view once the first one is filled.
            Texto = (TextView) this.findViewById(R.id.Origem);
            Texto.setText(origem);
            addListenerOnButton();

        }
	   
	    public void addListenerOnButton() {
 
			   button = (Button) findViewById(R.id.button);
                button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                        	try{

                        		if(acaoseguinte.equals("Inicio")){
                  	               	 // finish() only marks the activity to close, so EcomAdm is
                  	               	 // still started on the next line.
                  	               	 finish();
                       	  		     EcomAdm();
                        		};                        	}
                        	                        	catch (Exception e){MensagemAlerta("Erro", "Não foi possível atualizar. "+e);};
                        	
                                }
                       });
   
				

        }
	    public void EcomAdm() {
	    		Intent i = new Intent(this,EcomAdm.class);
	    	    i.setAction(Intent.ACTION_MAIN);
	    	    startActivity(i);
	    }
		  public void MensagemAlerta(String TituloMensagem, String corpomensagem) {
		        android.app.AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		        dlgAlert.setMessage(corpomensagem);
		        dlgAlert.setNeutralButton("ok", null);
		        dlgAlert.show();
		  }
}
