/*
 * Settings screen for a search radius and a search mode, stored in the preferences table of the
 * MiveRio database. onCreate shows the user's city and neighborhood from the Usuario config table,
 * loads raio and pesquisa, and checks the matching radio buttons. Each radio click writes the new
 * value at once through Gravar or Gravar2. Leaving by the button or by Back goes through Sair,
 * which sets the atualizar flag. Sair then either just finishes or restarts Home, depending on the
 * values remembered on entry.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

public class ConfigDestaques extends Activity {

	Button button;
	Cursor cursor;
	protected TextView meulocal;

	String
			nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;

	String
			nomebancousuario = "Usuario";

	SQLiteDatabase bancodadosusuario = null;

	String
			cad_cidade = "",
			cad_bairro = "";

	int raio = 9999;
	String pesquisa = "G";

	/**
	 * Values on entry, compared in Sair. They stay 0 and "" when preferences has no row, so that
	 * case always goes back to Home.
	 */
	int raioaoentrar = 0;
	String pesquisaaoentrar = "";

	/**
	 * The value 999000 makes Sair always open Home.
	 */
	int btautonum = 0;

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configdestaques);

		Intent intent = getIntent();
		btautonum = intent.getIntExtra("btautonum",0);

		// When the msgerrodebug string is On, the title shows the class name instead of the
		// user-facing title.
		if  (getResources().getString(R.string.msgerrodebug).equals("On")) setTitle("ConfigDestaques");
		else setTitle("Configuração");

		try {
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE,
					null);

			cursor = bancodadosusuario.rawQuery("SELECT bairro, cidade FROM config", null);

			if (cursor.getCount() == 1) {

				cursor.moveToFirst();

				cad_cidade = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
				cad_bairro = cursor.getString(cursor.getColumnIndexOrThrow("bairro"));

				meulocal = (TextView) findViewById(R.id.MeuLocal);
				meulocal.setText(cad_cidade + " - " + cad_bairro);
				Log.d("WSX x1", cad_cidade + "-" + cad_bairro);
			}

			bancodadosusuario.close();

		} catch (Exception ee) {
			Log.d("WSX", "erro ao recuperar dados do banco de dados " + ee.toString());

		}


		//dados preferenciais
		try {
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE,
					null);

			cursor = bancodados.rawQuery("SELECT raio,pesquisa FROM preferences", null);

			// With no row the defaults are 9999 and "D", which differ from the field initializers
			// 9999 and "G".
			if ((cursor.moveToFirst()) )
			{
				raio = cursor.getInt(cursor.getColumnIndexOrThrow("raio"));
				pesquisa = cursor.getString(cursor.getColumnIndexOrThrow("pesquisa"));

				raioaoentrar = raio;
				pesquisaaoentrar = pesquisa;

			}
			else
			{
				//valores padrão
				raio = 9999;
				pesquisa = "D";

			}
		}
		finally {
			bancodados.close();
		}

		// Only 3, 5, 10 and 9999 map to a button. Any other stored radius leaves all four
		// unchecked.
		switch (raio) {
			case 3:
				((RadioButton) findViewById(R.id.bt_1)).setChecked(true);
				break;
			case 5:
				((RadioButton) findViewById(R.id.bt_2)).setChecked(true);
				break;
			case 10:
				((RadioButton) findViewById(R.id.bt_3)).setChecked(true);
				break;
			case 9999:
				((RadioButton) findViewById(R.id.bt_4)).setChecked(true);
				break;
		}
		switch (pesquisa) {
			case "D":
				((RadioButton) findViewById(R.id.bt_sim)).setChecked(true);
				break;
			case "G":
				((RadioButton) findViewById(R.id.bt_nao)).setChecked(true);
				break;
		}

		addListenerOnButton();

	} //onCreate

	public void addListenerOnButton() {
		button = (Button) findViewById(R.id.button2);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConfigDestaques.this.Sair();
			}
		});
	}

	@Override
	public void onBackPressed() {

		ConfigDestaques.this.Sair();
	} //onBackPressed

	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
			case R.id.bt_1:
				// Gravar runs even when the button reports unchecked, and then writes the current
				// raio again.
				if (checked)	raio = 3;
				Gravar();
				break;
			case R.id.bt_2:
				if (checked)	raio = 5;
				Gravar();
				break;
			case R.id.bt_3:
				if (checked)	raio = 10;
				Gravar();
				break;
			case R.id.bt_4:
				if (checked)	raio = 9999;
				Gravar();
				break;
			case R.id.bt_nao:
				if (checked)	pesquisa = "G";
				Gravar2();
				break;

			case R.id.bt_sim:
				if (checked)	pesquisa = "D";
				Gravar2();
				break;


		}
	}

	public void MensagemAlerta(String errtitle, String texto) {

		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle(errtitle);
		myAlertDialog.setMessage(texto);

		myAlertDialog.setNeutralButton("ok", null);

		myAlertDialog.show();
	}


	public void Gravar() {

		try {
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE,
					null);

			// The UPDATE has no WHERE, so it sets every preferences row and writes nothing if the
			// table is empty. raio is an int, so the concatenation builds a plain number.
			String comando = "UPDATE preferences SET raio = " + raio;
			bancodados.execSQL(comando);

			Log.d("WSX CONFIGDESTAQUES", "GRAVANDO RAIO " + raio);

		} finally {
			bancodados.close();
		}

	}

	public void Gravar2() {

		try {
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE,
					null);

			// pesquisa is quoted as a string literal, giving for example UPDATE preferences SET
			// pesquisa = 'D'.
			String comando = "UPDATE preferences SET pesquisa = '" + pesquisa + "'";
			bancodados.execSQL(comando);

			Log.d("WSX CONFIGDESTAQUES", "GRAVANDO PESQUISA " + pesquisa);

		} finally {
			bancodados.close();
		}

	}


	public void Sair() {
		try {
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			// atualizar is set to '1' on every exit, whether or not a value changed.
			String comando = "UPDATE preferences set atualizar = '1'";
			bancodados.execSQL(comando);


		} finally {
			bancodados.close();
		}

		//Se o raio não diminuiu e a pesquisa não mudou, apenas fecha; senão volta para a Home


		if ((raio >= raioaoentrar) && (btautonum != 999000) && (pesquisaaoentrar.equals(pesquisa))) finish(); //fechar apenas a activity
		else {

			try {

				// Initiating Intent
				Intent home;
				home = new Intent(ConfigDestaques.this, Home.class);

				// Setting local defined action
				home.setAction("android.intent.action.MAIN");
				// Firing the intent
				startActivity(home);

				finish();

			} catch (Exception ex) {
				MensagemAlerta("Erro", "Não foi possível avançar" + ex);
			}

		}

	}
}
