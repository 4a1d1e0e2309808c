/*
 * Shows a one-button message screen. The text comes from the msg extra, and the msgadm extra is
 * appended on a new line when the msgerrodebug resource is "On". The acaoseguinte extra picks
 * where the button leads, with an empty value meaning "Inicio". lojaid is passed on to the product
 * feed.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class EcomAviso extends Activity {
	Button button;
	int lojaid;
	protected TextView Texto;
	String acaoseguinte = "";
	String msg = "";
	String msgerrodebug;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomaviso);

		// mensagens
		msgerrodebug = getResources().getString(R.string.msgerrodebug);

		msg = getIntent().getStringExtra("msg");

		if (msgerrodebug.equals("On")) {
			msg = msg + "\n" + getIntent().getStringExtra("msgadm");
		}

		acaoseguinte = getIntent().getStringExtra("acaoseguinte");
		// lojaid is 0 when the extra is absent.
		lojaid = getIntent().getIntExtra("lojaid", 0);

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

					// finish() only schedules the close, so the startActivity that follows still
					// runs, and this notice leaves the back stack. Any value other than "Inicio"
					// or "Menu Inicial" makes the button do nothing.
					if (acaoseguinte.equals("Inicio")) {
						finish();
						EcomProdutos();
					}

					if (acaoseguinte.equals("Menu Inicial")) {
						finish();
						MenuCategorias();
					}

				} catch (Exception e) {
					MensagemAlerta("Erro", "Não foi possível atualizar. " + e);
				}

			}

		});

	}

	public void EcomProdutos() {
		try {

			Intent myIntentBill = new Intent(this, EcomMarketFeed.class);
			myIntentBill.setAction("android.intent.action.MAIN");

			myIntentBill.putExtra("lojaid", lojaid);
			startActivity(myIntentBill);

		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível ir para outra activity"
					+ e);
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
	
	
	public void MensagemAlerta(String tit, String texto) {
		AlertDialog.Builder alerta = new AlertDialog.Builder(this,
				R.style.EcomStyledDialog);
		alerta.setMessage(texto);
		alerta.setNeutralButton("ok", null);

		alerta.show();
	}

}
