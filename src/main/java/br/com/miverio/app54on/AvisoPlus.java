/*
 * Shows a message passed in the intent and, unless told otherwise, a button that leads to the next
 * screen. onCreate reads the extras msg, msgadm and acaoseguinte and normalizes acaoseguinte. The
 * click listener later reads acaoseguinte to pick Home, Busca or menu_favoritos.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AvisoPlus extends Activity {

	protected TextView Texto;
	String msg="";
	int lojaid;
	String acaoseguinte="";
	Button button;
	String msgerrodebug;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.avisoplus);
	    
	    msgerrodebug=getResources().getString(R.string.msgerrodebug);
	    
	    button = (Button) findViewById(R.id.button);
	    
	    msg=getIntent().getStringExtra("msg");	
	    // When the msgerrodebug resource is "On", the admin detail from msgadm is appended on a
	    // new line below the user message.
	    if (msgerrodebug.equals("On") )
	    {
	    	String msgadm=getIntent().getStringExtra("msgadm");
	    	msg = msg + "\n" + msgadm;
	    }
	    	
	    acaoseguinte=getIntent().getStringExtra("acaoseguinte");
	    lojaid=getIntent().getIntExtra("lojaid", 0);	    
	    
	    // The value * hides the button, so no next step is offered. It is tested before the
	    // mapping below, which turns both an empty value and Home into Menu Inicial, so either one
	    // leads to the Home screen.
	    if (acaoseguinte.equals("*")) button.setVisibility(View.GONE); 
	    if (acaoseguinte.equals("") || acaoseguinte.equals("Home") ) acaoseguinte="Menu Inicial";
	    
		Texto=(TextView) findViewById(R.id.Mensagem);
		Texto.setText(msg);	
 
		addListenerOnButton();
		
	}
	
	public void addListenerOnButton() {
		 
		button = (Button) findViewById(R.id.button);		
		button.setOnClickListener(new View.OnClickListener() {	 
			@Override
			public void onClick(View v) {			
				try {
					
					// Only these three values act; any other acaoseguinte makes the click do
					// nothing.
					if(acaoseguinte.equals("Menu Inicial")) MenuCategorias();		
					if(acaoseguinte.equals("Busca")) Busca();
					if(acaoseguinte.equals("menu_favoritos")) MenuFavoritos();
			    	
					
				} catch (Exception erro) {
				 	MensagemAlerta("Erro", "Não foi possível atualizar. "+erro);	 
				}						
			}		 
		});		
 
	}
	
	
	public void MensagemAlerta (String titulo,String msg){
		AlertDialog.Builder alertMsg = new AlertDialog.Builder(this);
		alertMsg.setTitle(titulo);
		alertMsg.setMessage(msg);	
		alertMsg.setNeutralButton("ok",null);

		alertMsg.show();		
	} 	
	
	public void MenuCategorias()
	{
		// finish() only marks this screen to close and the method keeps running, so the next
		// activity still starts and this notice does not stay on the back stack.
		finish();
	    try {			
			Intent newIntent = new Intent(this, Home.class);						
	        newIntent.setAction("android.intent.action.MAIN");	        			
			startActivity(newIntent);			
		}catch (Exception ErroTryCatch) {
			MensagemAlerta ("Erro","Não foi possível ir para outra activity" +ErroTryCatch);
		}
	    	    
	}
	
	public void Busca()
	{
		finish();
	    try {			
			Intent newIntent = new Intent(this, Busca.class);						
	        newIntent.setAction("android.intent.action.MAIN");	        			
			startActivity(newIntent);			
		}catch (Exception ErroTryCatch) {
			MensagemAlerta ("Erro","Não foi possível ir para outra activity" +ErroTryCatch);
		}
	    	    
	}	
	
	public void MenuFavoritos()
	{
		finish();
	    try {			
			Intent newIntent = new Intent(this, menu_favoritos.class);						
	        newIntent.setAction("android.intent.action.MAIN");	        			
			startActivity(newIntent);
		}catch (Exception ErroTryCatch) {
			MensagemAlerta ("Erro","Não foi possível ir para outra activity" +ErroTryCatch);
		}	    	    
	}		

}
