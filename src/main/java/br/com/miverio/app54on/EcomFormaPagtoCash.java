/*
 * Asks how much change a cash payment needs and stores the answer in the order before moving on.
 * onCreate shows the layout and runs loadPageTask, which reads lojaid and userid from the intent
 * in the background. On the UI thread it then sets the title, prepares the amount field and the
 * checkbox, and wires the button. The button writes a troco text into pedido_usuario and hands
 * over to PedidoIdUser, finishing this screen.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EcomFormaPagtoCash extends Activity {
	TextView edit_complemento;
	Button button;
	String nomebanco = "MiveRio";
	String nomebancousuario = "Usuario";
	SQLiteDatabase db = null;
	SQLiteDatabase dbu = null;
	Cursor cursor;
    int lojaid; 
    ProgressBar progressbar;
    String texto = "", email = "", complementodigitado = "";
    String nome, msgerrodebug, msgadm, msgaviso, origem, acaoseguinte;
	String activity_origem = "EcomFormaPagtoCash";
	String ret_info = "Failure";
	String erroconexao = "NÃO"; 
	String userid;
	/**
	 * Nothing in this class changes these two fields, so MontaPagina starts with an empty, visible
	 * amount field and the checkbox unchecked.
	 */
	String cad_complemento = "";
	String cad_sem_complemento = "";
	String erro = "";
	private ProgressDialog pd;
	private String URL_WS, page;
	CheckBox fee_checkbox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomformapagtocash);
		setTitle(" Carregando ...");
		
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		
	    new loadPageTask().execute();
	}
	
	
	public class loadPageTask extends AsyncTask<String, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute();
			// Start progress bar
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... paramss) {
			
			BuscaDados();
			
			return null;
		}

		protected void onPostExecute(Void resultado) {
			super.onPostExecute(resultado);
			
			// The title shows the class name only when the msgerrodebug string resource is On.
			if (msgerrodebug.equals("On")) {
				setTitle("EcomFormaPagtoCash");	
			} else {
				setTitle("Troco");
			}
			
			MontaPagina();
			
			// Stop progress bar
			if (progressbar.isShown()) {
				progressbar.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Runs on the background thread but only reads intent extras; PedidoIdUser needs lojaid and
	 * userid later.
	 */
	public void BuscaDados(){
		lojaid = getIntent().getIntExtra("lojaid", 0);
		userid = getIntent().getStringExtra("userid");
	}

	
	public void MontaPagina(){
		edit_complemento = (TextView) findViewById(R.id.complemento);
		edit_complemento.setText(cad_complemento);
		
		fee_checkbox = (CheckBox) findViewById(R.id.checkBox1);
			
		if (cad_sem_complemento.equals("True")) {
			edit_complemento.setVisibility(View.GONE);
			fee_checkbox.setChecked(true);
		} else {
			fee_checkbox.setChecked(false);	
			edit_complemento.setVisibility(View.VISIBLE);
		}
		
		addListenerOnButton();
		
	}
	
	/**
	 * Checking the box hides the amount field, since no amount is needed then; the view argument
	 * is not used.
	 */
	public void checkbox_clicked(View view) {
		if (fee_checkbox.isChecked()) {
			edit_complemento.setVisibility(View.GONE);
		} else {
			edit_complemento.setVisibility(View.VISIBLE);
		}
	}
	
	public void addListenerOnButton() {

	    button = (Button) findViewById(R.id.button);

	    button.setOnClickListener(new View.OnClickListener() {

		@Override
			public void onClick(View arg0) {
			
		    	
			db=openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			edit_complemento = (TextView) findViewById(R.id.complemento);
			complementodigitado = edit_complemento.getText().toString();
			
			CheckBox vfee_checkbox = (CheckBox) findViewById(R.id.checkBox1);
			boolean semtroco = vfee_checkbox.isChecked(); 
		
				
	    		// Stops only when no text was typed and the box is unchecked; any typed text is
	    		// accepted as it is.
	    		if (complementodigitado.equals("") && semtroco==false ) {
					MensagemAlerta("Erro","Digite um valor ou marque a opção SEM TROCO.");
					
	    		} else {
	    			
	    			// The checkbox takes precedence over typed text. Example: typing 50 with the
	    			// box unchecked stores TROCO P/ 50, while a checked box stores NÃO PRECISA
	    			// TROCO whatever was typed.
	    			if (semtroco) {
	    				complementodigitado = "NÃO PRECISA TROCO";
	    			} else {
	    				complementodigitado = "TROCO P/ "+complementodigitado;
	    			}
								
	    			try {
		    			db=openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
		    			// With no WHERE clause, every pedido_usuario row gets this troco;
		    			// EcomFormaPagto cleared the column before sending the user here.
		    			String sqlupdate = "UPDATE pedido_usuario SET troco = ?";
		    			db.execSQL(sqlupdate, new Object[] { complementodigitado }); 
		    			db.close();
		    			// RETORNA PARA O PEDIDOIDUSER
		    			PedidoIdUser(); // verifica / cadastra id / user
		    			// RETORNA PARA O PEDIDOIDUSER
		    		} catch (Exception e) {
		    			MensagemAlerta("Erro","Não foi possível registrar a forma de pagamento."+e);
		    		}
	    		}
			}
	    });
	}
	
	/**
	 * Finishes before starting the order summary: EcomBuyBoxPedidoIdUser with the buyboxid when
	 * started from the basket (EcomBuyBoxMetodoPagto), else EcomPedidoIdUser with the same lojaid
	 * and userid this screen received.
	 */
	public void PedidoIdUser(){  
		finish();
	    try {
			String buyboxid = getIntent().getStringExtra("buyboxid");
			Intent screen = new Intent(this, buyboxid == null ? EcomPedidoIdUser.class : EcomBuyBoxPedidoIdUser.class);
			screen.putExtra("buyboxid", buyboxid);
			screen.setAction(Intent.ACTION_MAIN);
		    screen.putExtra("lojaid", lojaid);
		    screen.putExtra("userid", userid);
		    startActivity(screen);
	    } catch (Exception e) {
	    	MensagemAlerta("Erro","Erro ao abrir."+e);   		
	    }
	}
	
	
	/**
	 * Opens EcomAvisoPlus with this screen's name as origem and the msgaviso, msgadm and
	 * acaoseguinte values as they currently stand.
	 */
	public void EcomAviso(){
		try {
			finish();
			Intent screen = new Intent(this, EcomAvisoPlus.class);
			screen.setAction(Intent.ACTION_MAIN);
			screen.putExtra("msg", msgaviso);
			screen.putExtra("msgadm", msgadm);
		    screen.putExtra("acaoseguinte", acaoseguinte);
		    screen.putExtra("origem", activity_origem);
		    screen.putExtra("lojaid", lojaid);
		    startActivity(screen);
		} catch (Exception e) {
		   	MensagemAlerta("Erro","Erro ao abrir."+e);   		
		}
	}
	
	
	/**
	 * Shows texto with one ok button that only dismisses; titulo is not displayed.
	 */
	public void MensagemAlerta(String titulo,String texto){    
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		dialog.setMessage(texto);
		dialog.setNeutralButton("ok", null);
		dialog.show();
	}
	
}
