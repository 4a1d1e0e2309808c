/*
 * Step three of a six-step admin wizard: it collects an email address, a website and a flag for
 * hiding the email, for the row marked selecionado=1 in the adm_novocli table. onCreate reads the
 * admin name from the login table for the title, wires the buttons, then fills the fields from any
 * saved draft through BuscaRascunho. The OK button shows a confirmation dialog. "SIM" writes the
 * three values with an UPDATE and opens Adm_Add_04, while "NÃO" returns focus to the email field.
 * The microphone buttons start speech recognition, and onActivityResult appends the top recognized
 * phrase to the field named by campo_ouvir.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Adm_Add_03 extends Activity {
		
    CheckBox fee_checkbox;	
	protected TextView campo;
	protected EditText edit_email;
	protected EditText edit_site;
	Button button;
	Cursor cursor;
	
	private ImageButton btnSpeak_email;
	private ImageButton btnSpeak_site;
	
	/**
	 * Request code given to startActivityForResult and matched in onActivityResult, so only speech
	 * results are handled there.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	
	/**
	 * Set to "email" or "site" just before recognition starts; onActivityResult uses it to pick
	 * the target field, and the empty default matches no case.
	 */
	String campo_ouvir = "";

	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	
	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodadosusuario = null;
	
	/**
	 * email_tipo is "1" when the email must not be published and "0" otherwise; it is stored as
	 * text in the email_tipo column.
	 */
	String nome = "", fone1 = "", fone2 ="", fone3 = "", cel1 = "", cel2 = "", cel3 = "", email="", email_tipo="0", 
	site= "";
	String etapaatual = "3";
	String totaletapas = "6";
	String nomeadmin="";
	String msgerrodebug ="";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_add_03);
	    
		Log.d("WSX ACTITIVY", "********************* ADM_ADD_03 ***************");
		
		//Banco2
				try {
					bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
		            
					cursor = bancodadosusuario.rawQuery("SELECT free5 FROM login", null);
					  // The name is taken only when exactly one login row exists; with zero or
					  // several rows nomeadmin stays empty and the title reads "ADM: ". Any
					  // exception from the query is swallowed.
					  if (cursor.getCount() == 1){
					         cursor.moveToFirst();
					         nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
					         
					  }
			          	          
			        } catch (Exception e) {

			    	    } finally {
			            bancodadosusuario.close();
			        }
        
		campo = (TextView) findViewById(R.id.leg_etapa);
		campo.setText("Etapa " + etapaatual + " de " + totaletapas);
		
		addListenerOnButton();
		
		edit_email = (EditText) findViewById(R.id.email);
		edit_email.requestFocus();
		fee_checkbox = (CheckBox) findViewById(R.id.checkBox1);
		
		edit_site = (EditText) findViewById(R.id.site);
		
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		
		// Must run after the login query above, since that query is what fills nomeadmin.
		setTitle("ADM: "+nomeadmin);
		
		btnSpeak_email = (ImageButton) findViewById(R.id.btnSpeak_email);
		btnSpeak_site = (ImageButton) findViewById(R.id.btnSpeak_site);
		btnSpeak_email.setOnClickListener(myButtonListener);
		btnSpeak_site.setOnClickListener(myButtonListener);
		
		// Must come after the findViewById calls, because BuscaRascunho writes into edit_email,
		// edit_site and fee_checkbox.
		BuscaRascunho();
		
	}//onCreate
	

		public void addListenerOnButton() {
				button = (Button) findViewById(R.id.buttonok);
				button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Confirmar();
						}

					});//button
			}//addListener
		
		//Checkbox
		public void checkbox_clicked(View v) {
		        // Keeps email_tipo in step with the checkbox on user clicks; BuscaRascunho sets
		        // email_tipo itself when it restores the checkbox.
		        if (fee_checkbox.isChecked()) {
		        	email_tipo = "1";
		           
		        } else {
		        		email_tipo = "0";
		           
		        }
	    }
		
		public void Confirmar() {
			
			//Esconde o teclado
			
			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit_email.getWindowToken(), 0);
		
			
			// The values are captured when the dialog opens, and Adm_Add_04 writes these captured
			// values, not whatever the fields hold later.
			email = edit_email.getText().toString();
			site = edit_site.getText().toString();
			
			String dados = email;
			
			if (email_tipo.equals("1")){
				dados = dados +"\n" +"(Não divulgar o email)";
			}
			dados = dados  +"\n" + site;
			
			AlertDialog.Builder dlg = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		      dlg.setTitle("Confirmar");
		      dlg.setMessage("O que você digitou está correto ?"+"\n\n" + dados);
		      dlg.setIcon(R.drawable.ecomalerta);
		      dlg.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
			        	  
			        Adm_Add_04();
			        	  
		        }
		      });
		      dlg.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	Editar();
			        }
			      });
		      dlg.show();

		
		}//Confirmar
		
		public void Editar(){
			edit_email.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edit_email, InputMethodManager.SHOW_IMPLICIT);
		}
		
		
		public void Adm_Add_04(){ //Banco
			
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			// The placeholders are bound in order email, site, email_tipo. Every row with
			// selecionado=1 is updated; if there is none, nothing changes, yet navigation still
			// proceeds.
			String sql = "UPDATE adm_novocli set email = ?";
			sql = sql + ", site = ?";
			sql = sql + ", email_tipo = ?";
			
			sql = sql + " WHERE selecionado=1";
			// This call is outside the try, so an SQL error propagates out of the dialog click
			// instead of reaching MensagemAlerta.
			bancodados.execSQL(sql, new Object[]{email, site, email_tipo});
			bancodados.close();
			
			Log.d("WSX sql", sql);
			
			try{
			
			Intent	fomr = new Intent(this,Adm_Add_04.class);
			fomr.setAction(Intent.ACTION_MAIN);
			
			startActivity(fomr);
			
			}catch (Exception e) {MensagemAlerta("Erro", "Não foi possível avançar" + e);}
			
		}
		
		/**
		 * Shows mensagem with one "ok" button that only dismisses the dialog.
		 */
		public void MensagemAlerta(String titulo,String mensagem){
			AlertDialog.Builder dlg = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
	        dlg.setMessage(mensagem);
	        dlg.setNeutralButton("ok",null);
	        dlg.show();
		}
		
		public void BuscaRascunho(){ //Banco
					
				bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
				
				// Fields are filled only when exactly one draft row matches; otherwise they keep
				// their layout defaults and email_tipo stays "0".
				cursor = bancodados.rawQuery("SELECT * FROM adm_novocli WHERE selecionado=1", null);
				  if (cursor.getCount() == 1){
				         cursor.moveToFirst();
				         
				         email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
				         site = cursor.getString(cursor.getColumnIndexOrThrow("site"));
				         email_tipo = cursor.getString(cursor.getColumnIndexOrThrow("email_tipo"));
				         
				         // An empty stored flag counts as "0"; any value other than "0" checks the
				         // box below.
				         if (email_tipo.equals("")){email_tipo = "0";}
				         
				         edit_email.setText(email);
				         edit_site.setText(site);
				         
				         if( email_tipo.equals("0")){
				         fee_checkbox.setChecked(false);
				         }else {
				        	 fee_checkbox.setChecked(true);
				        	 }

				  }
				  
				  bancodados.close(); 
			}
// Fim Rascunho	
		
		
	/**
     * Showing google speech input dialog
     * */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks for free-form recognition in Brazilian Portuguese, with the prompt text taken from
        // resources.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            String apaerro =a.toString();
        	Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        	Log.d("WSX erro", apaerro);
        }
    }
    
    private OnClickListener myButtonListener = new OnClickListener() {
        public void onClick(View v) {
            // Records which field the speech should fill, keyed by the id of the button pressed,
            // before the recognizer is launched.
            switch(v.getId()) {
                case R.id.btnSpeak_email:
                    campo_ouvir = "email";
                	promptSpeechInput();
                	break;
                case R.id.btnSpeak_site:
                	campo_ouvir = "site";
                	promptSpeechInput();
                	break;
            }
        }
    };
    
    /**
     * Receiving speech input
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQ_CODE_SPEECH_INPUT: {
            // A cancelled recognition or a missing result intent is ignored, and the fields are
            // left unchanged.
            if (resultCode == RESULT_OK && null != data) {

                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first entry is used as the recognizer's top candidate and is lowercased.
                // Example: saying "Gmail" gives "gmail".
                String apa = result.get(0).toLowerCase();
                
                switch(campo_ouvir) {
                case "email":
                	if (edit_email.getText().toString().equals("")){
                    	edit_email.setText(apa);
                    }else {
                    	// A non-empty field is extended rather than replaced. Example: "joao" plus
                    	// spoken "arroba" becomes "joao arroba".
                    	edit_email.setText(edit_email.getText().toString() + " " + apa);
                    }
                	
                	
                	break;
                case "site":
                	if (edit_site.getText().toString().equals("")){
                    	edit_site.setText(apa);
                    }else {
                    	edit_site.setText(edit_site.getText().toString() + " " + apa);
                    }
                	
                	
                	break;
                }
                
                
            }
            break;
        }

        }
    }

}//MAIN
