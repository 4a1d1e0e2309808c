/*
 * Shows the text from the "msg" extra with one button; when tapped, the activity finishes itself
 * and starts the next screen chosen by the "acaoseguinte" extra. "patroguia", "busca",
 * "menu_favoritos", "menu_login" and "abertura" each map to their own screen, and any other value
 * goes to Home. Only the login screen also receives the "codigo" extra, forwarded as
 * "login_codigo", and a failure to start a screen is shown in an alert.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class Aviso extends Activity {
	protected TextView TextoContato;
	Button button;
	String txtcontato = "";
	String acaoseguinte="";
	String codigo="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aviso);
		Log.d("WSX ACTITIVY","********************* AVISO");
		txtcontato=getIntent().getStringExtra("msg");
		acaoseguinte=getIntent().getStringExtra("acaoseguinte");
	    codigo=getIntent().getStringExtra("codigo");
	    // acaoseguinte must be supplied, since equals is called on it; an empty value already
	    // falls into the Home branch, and this line only makes the log show "Home".
	    if(acaoseguinte.equals("")){ acaoseguinte="Home"; }
		TextoContato=(TextView)findViewById(R.id.Mensagem);
		TextoContato.setText(txtcontato);
		Log.d("WSX ","ACAOSEGUINTE "+acaoseguinte);
		
		addListenerOnButton();
	}
	
	public void addListenerOnButton() {
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			try{
				// finish runs before the next screen starts, so that screen replaces this one and
				// back does not return here.
				if(acaoseguinte.equals("patroguia")){finish();PatroGuia(); }
				else if(acaoseguinte.equals("busca")){finish();Sair_Busca();} 
				else if(acaoseguinte.equals("menu_favoritos")){finish();Sair_favoritos();}
				else if(acaoseguinte.equals("menu_login")){finish();Sair_menulogin();}
				else if(acaoseguinte.equals("abertura")){finish();Sair_abertura();}
				else{finish();Sair_categorias();  }
			}catch (Exception e){ MensagemAlerta("Erro","Não foi possível atualizar. "+e);}
		  }
		});	
	  }	
    /**
     * Uses the platform AlertDialog with the default theme; "ok" only dismisses it.
     */
    public void MensagemAlerta(String titulo,String mensagem){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	dialog.setTitle(titulo); 
    	dialog.setMessage(mensagem); 
    	dialog.setNeutralButton("ok", null);
    	dialog.show();}	    
	
	/**
	 * Each navigation method starts its target by explicit class, with ACTION_MAIN set.
	 */
	public void PatroGuia(){		
		try{
			Intent it = new Intent(this,PatroGuia.class);
			it.setAction(Intent.ACTION_MAIN);		
			startActivity(it);
		}catch(Exception e){MensagemAlerta("Erro","Não foi possível ir para outra activity"+e);}
		}		

	public void Sair_abertura(){		
	try{
		Intent it = new Intent(this,Abertura.class);
		it.setAction(Intent.ACTION_MAIN);		
		startActivity(it);
	}catch(Exception e){MensagemAlerta("Erro","Não foi possível ir para outra activity"+e);}
	}		
	
	public void Sair_favoritos(){		
			try{
				Intent it = new Intent(this,menu_favoritos.class);
				it.setAction(Intent.ACTION_MAIN);		
				startActivity(it);
			}catch(Exception e){MensagemAlerta("Erro","Não foi possível ir para outra activity"+e);}
			}	

	public void Sair_categorias(){		
		try{
			Intent it = new Intent(this,Home.class);
			it.setAction(Intent.ACTION_MAIN);		
			startActivity(it);
		}catch(Exception e){MensagemAlerta("Erro","Não foi possível ir para outra activity"+e);}
		}
	
	public void Sair_Busca(){		
		try{
			Intent it = new Intent(this,Busca.class);
			it.setAction(Intent.ACTION_MAIN);		
			startActivity(it);
		}catch(Exception e){MensagemAlerta("Erro","Não foi possível ir para outra activity"+e);}
		}	

	public void Sair_menulogin(){		
		try{
			Intent it = new Intent(this,menu_login.class);
			it.setAction(Intent.ACTION_MAIN);
            // Passes codigo on as "login_codigo"; it is null if the "codigo" extra was missing.
            it.putExtra("login_codigo", codigo);
			startActivity(it);
		}catch(Exception e){MensagemAlerta("Erro","Não foi possível ir para outra activity"+e);}
		}	
	
	
	
	
}
