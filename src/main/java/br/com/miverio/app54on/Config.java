/*
 * Shows and edits the operadora value kept in the config table of the Usuario SQLite database.
 * onCreate loads the current value into the CEP field. The button writes the edited text back and
 * then opens Home through Sair.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Config extends Activity {
	Button button;

	Cursor cursor;
	protected TextView texto;
	protected TextView textoop;

	String
	nomebancousuario = "Usuario";

	SQLiteDatabase bancodadosusuario = null;
	String Texto = "Caso queira adicionar um número (ddd ou operadora) que será adicionado ao telefone do estabelecimento no momento que realizar uma ligação. digite no campo abaixo e clique no botão para Gravar.";

	String TextoOp = "00000";

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);

		addListenerOnButton();
		texto = (TextView) findViewById(R.id.TextoConfig);
		texto.setText(Texto);

		textoop = (TextView) findViewById(R.id.CEP);

		bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE,
				null);

		// With an empty config table, getString fails on the unpositioned cursor. The exception is
		// caught and shown in an alert, and the field keeps its layout text.
		cursor = bancodadosusuario.rawQuery("select operadora from config", null);
		cursor.moveToFirst();

		try {
			textoop.setText(cursor.getString(cursor.getColumnIndexOrThrow("operadora")));		
	
		}	catch(Exception ex){ 
			MensagemAlerta("Erro", "Não foi possível fazer. " + ex);
		}


		
	}



	public void addListenerOnButton() {

		button = (Button) findViewById(R.id.button2);

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {


				bancodadosusuario = openOrCreateDatabase(nomebancousuario,
						MODE_PRIVATE, null);

				textoop = (TextView) findViewById(R.id.CEP);
				// This local hides the TextoOp field, which keeps its initial value.
				String TextoOp = textoop.getText().toString();
			
				// An UPDATE with no WHERE sets operadora in every config row and changes nothing
				// if the table is empty. The text is bound as a parameter.
				String comando = "UPDATE config set operadora = ?";
				bancodadosusuario.execSQL(comando, new Object[]{TextoOp});					

				Config.this.Sair();

			}

		});

	}

	public void MensagemAlerta(String errtitle, String texto)
	{

		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle(errtitle);
		myAlertDialog.setMessage(texto);

		myAlertDialog.setNeutralButton("ok",null);

		myAlertDialog.show();
	}

	public void Sair()
	{

		try { 

			// Initiating Intent    
			Intent home;    
			// Home is started with action MAIN, but this activity is not finished, so it stays on
			// the back stack.
			home = new Intent(Config.this, Home.class);    

			// Setting local defined action   
			home.setAction("android.intent.action.MAIN");    
			// Firing the intent     
			startActivity(home); 

		}   
		catch (Exception ex) 
		{   
			MensagemAlerta("Erro","Não foi possível ir para outra activity" + ex);
		} 


	}



}
