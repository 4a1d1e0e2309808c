/*
 * Shows a message screen that has more follow-up actions and a class read from the database.
 * onCreate reads classe from the temporaria table, sets the title and message from the debug flag
 * and the intent extras, and wires the button. The button then dispatches on acaoseguinte to the
 * product feed, the home screen or the admin screen, or simply closes this screen.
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

public class EcomAvisoPlus extends Activity {
	Button button;
	int lojaid;
	protected TextView Texto;
	String acaoseguinte = "";
	String msg = "";
	String msgerrodebug;
	String origem = "";
	String classe = "";
	
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomavisoplus);

		// mensagens
		msgerrodebug = getResources().getString(R.string.msgerrodebug);

		// descobrir qual classe
		bancodados = openOrCreateDatabase(nomebanco,
				SQLiteDatabase.OPEN_READWRITE, null);
		// Only the first row of temporaria is read, and its classe decides which feed EcomProdutos
		// opens.
		cursor = bancodados.rawQuery("select classe from temporaria", null);
		cursor.moveToFirst();
		classe = cursor.getString(cursor.getColumnIndexOrThrow("classe"));
		bancodados.close();

		// Titulo tela
		if (msgerrodebug.equals("On")) {
			// With the debug flag on, the title names this screen instead of showing the generic
			// word.
			setTitle("EcomAvisoPlus");
		} else {
			setTitle("Mensagem");
		}

		msg = getIntent().getStringExtra("msg");

		if (msgerrodebug.equals("On")) {
			msg = msg + "\n" + getIntent().getStringExtra("msgadm");
		}

		origem = getIntent().getStringExtra("origem");
		acaoseguinte = getIntent().getStringExtra("acaoseguinte");
		lojaid = getIntent().getIntExtra("lojaid", 0);

		// An empty acaoseguinte falls back to "Inicio", which opens the product feed.
		if (acaoseguinte.equals("")) {
			acaoseguinte = "Inicio";

		}

		Texto = (TextView) findViewById(R.id.Mensagem);
		Texto.setText(msg);

		addListenerOnButton();

	}

	public void addListenerOnButton() {
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {

					if (acaoseguinte.equals("Inicio")) {
						finish();
						EcomProdutos();
					}

					if (acaoseguinte.equals("Menu Inicial")) {
						finish();
						MenuCategorias();
					}
					if (acaoseguinte.equals("finish")) {
						finish();
					}
					// EcomAdm is opened without finish(), so this screen stays underneath and back
					// returns here.
					if (acaoseguinte.equals("EcomAdm")) {
						
						EcomAdm();
					}

				} catch (Exception e) {
					MensagemAlerta("Erro", "Não foi possível atualizar. " + e);
				}

			}

		});

	}

	public void EcomProdutos() {
		
		// A "Delivery" class opens the feed at the store list with no lojaid. Any other class
		// opens the products view PROD_DSTKS with lojaid and the class, so lojaid 12 with classe
		// "X" gives extras lojaid=12 and classe=X.
		if (classe.equals("Delivery")) {
			try {

				Intent myIntentBill = new Intent(this, EcomMarketFeed.class);
				myIntentBill.setAction("android.intent.action.MAIN");
				myIntentBill.putExtra("classe", "Delivery");
				myIntentBill.putExtra("start", "LOJAS");
				myIntentBill.putExtra("filtro", "");

				startActivity(myIntentBill);

			} catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir." + e);
			}

		} else {
			try {

				Intent myIntentBill = new Intent(this, EcomMarketFeed.class);
				myIntentBill.setAction("android.intent.action.MAIN");
				myIntentBill.putExtra("lojaid", lojaid);
				myIntentBill.putExtra("classe", classe);
				
				myIntentBill.putExtra("start", "PROD_DSTKS");
				myIntentBill.putExtra("filtro", "");
				
				startActivity(myIntentBill);

			} catch (Exception e) {
				MensagemAlerta("Erro", "Erro ao abrir." + e);
			}
		}

	}

	public void MenuCategorias() {
		try {
			Intent myIntentBill = new Intent(this, Home.class);
			myIntentBill.setAction("android.intent.action.MAIN");
			startActivity(myIntentBill);

		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível ir para outra activity"
					+ e);
		}

	}

	public void EcomAdm() {
		Intent myIntentBill3 = new Intent(this, EcomAdm.class);
		myIntentBill3.setAction("android.intent.action.MAIN");
		startActivity(myIntentBill3);
	}
	

	public void MensagemAlerta(String tit, String texto) {
		AlertDialog.Builder alerta = new AlertDialog.Builder(this,
				R.style.EcomStyledDialog);
		alerta.setMessage(texto);
		alerta.setNeutralButton("ok", null);

		alerta.show();
	}

}
