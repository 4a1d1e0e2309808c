/*
 * Shows the about screen. onCreate reads the server base address and the app and database versions
 * from the MiveRio database, and the logged-in user and hub settings from the Usuario database. It
 * then fills the text views with fixed texts, resource strings and diagnostic lines built from
 * those values. Two buttons open web pages in the browser, and the remover button builds its
 * address from fields loaded in onCreate. Read failures are logged or shown in an alert, and any
 * value that is not read stays null.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class EcomAjuda extends Activity {
	Button button;
	protected TextView TextoRemover;
	protected TextView TextoContato;
	protected TextView TextoCustos;
	protected TextView TextoDisclaimer;
	protected TextView TextoCreditosCapa;
	protected TextView TextoCreditosGuia;
	protected TextView appver;
	protected TextView TextoUserId;
	public Context context;
	String nomebanco = "MiveRio";
	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodados = null;
	SQLiteDatabase bancodadosusuario = null;
	Cursor cursor;
	String txtremover = "Se você é proprietário, responsável ou representante de algum estabelecimento ou profissional cadastrado no nosso guia e quer solicitar a remoção do seu cadastro aperte o botão REMOVER e você será direcionado para uma página da WEB a fim de realizar esta solicitação.";
	String txtcontato = "Caso queira mais informações, acesse nossa página de contato no site.";

	String conexdb = "";
	String hbguia;
	String hbeditora;
	String opcaodetalhe;

	String guialogado;
	String entidade_id;
	String userid;
	String codigo;
	String codigoapp;
	String codigoguia;
	String versaoapp;
	String versaodb;
	String conexaotipo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aviso1);

		// Ler conex db

		try {
			bancodados = openOrCreateDatabase(nomebanco,
					SQLiteDatabase.OPEN_READWRITE, null);
			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

		} catch (Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		} finally {
			bancodados.close();
		}

		String avisotitulo = getResources().getString(R.string.sobre);
		String creditoscapa = getResources().getString(R.string.creditoscapa);
		String creditosguia = getResources().getString(R.string.creditosguia);
		String custos = getResources().getString(R.string.custos);

		// bancodados consulta usuario
		bancodadosusuario = openOrCreateDatabase(nomebancousuario,
				SQLiteDatabase.OPEN_READWRITE, null);
		cursor = bancodadosusuario.rawQuery(
				"select free1,free4,entidade_id,codigo from login", null);
		// The login values are taken only when the table has exactly one row; with none or several
		// they stay null and print as "null" in the user line below.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			try {
				userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
				entidade_id = cursor.getString(cursor
						.getColumnIndexOrThrow("entidade_id"));
				codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
				guialogado = cursor.getString(cursor
						.getColumnIndexOrThrow("free4"));

			} catch (Exception e) {
				// The alert is shown but onCreate carries on, so fields assigned before the
				// failing column keep their values and the rest stay null.
				MensagemAlerta("Erro", "Não foi possível ler db usuario. " + e);
			}
		}

		// bancodados consulta usuario
		cursor = bancodadosusuario.rawQuery(
				"select free1,guia,editora from config", null);
		// The same single-row rule applies to the Usuario config. free1, guia and editora feed the
		// diagnostic lines, and guia also goes into the removal address.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			try {

				opcaodetalhe = cursor.getString(cursor
						.getColumnIndexOrThrow("free1"));
				hbguia = cursor
						.getString(cursor.getColumnIndexOrThrow("guia"));
				hbeditora = cursor.getString(cursor
						.getColumnIndexOrThrow("editora"));

			} catch (Exception e) {
				MensagemAlerta("Erro", "Não foi possível ler db usuario. " + e);
			}
		}
		bancodadosusuario.close();

		// bancodados consulta config
		bancodados = openOrCreateDatabase(nomebanco,
				SQLiteDatabase.OPEN_READWRITE, null);
		cursor = bancodados.rawQuery("select * from config", null);
		cursor.moveToFirst();
		try {
			// The code shown as Cod.APP comes from the codigoguia column.
			codigoapp = cursor.getString(cursor
					.getColumnIndexOrThrow("codigoguia"));
			versaoapp = cursor.getString(cursor
					.getColumnIndexOrThrow("versaoapp"));
			versaodb = cursor.getString(cursor.getColumnIndexOrThrow("versaodb"));
		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível ler db. " + e);
		}
		bancodados.close();

		// The click handlers read conexdb, hbguia, versaoapp and versaodb when tapped, not when
		// they are attached.
		addListenerOnButton();

		TextoDisclaimer = (TextView) findViewById(R.id.TextoDisclaimer);
		TextoDisclaimer.setText(avisotitulo);

		TextoCustos = (TextView) findViewById(R.id.TextoCustos);
		TextoCustos.setText(custos);

		TextoRemover = (TextView) findViewById(R.id.TextoRemover);
		TextoRemover.setText(txtremover);

		TextoContato = (TextView) findViewById(R.id.TextoContato);
		TextoContato.setText(txtcontato);

		TextoCreditosCapa = (TextView) findViewById(R.id.CreditosCapa);
		TextoCreditosCapa.setText(creditoscapa);

		TextoCreditosGuia = (TextView) findViewById(R.id.CreditosGuia);
		TextoCreditosGuia.setText(creditosguia);

		appver = (TextView) findViewById(R.id.Appver);
		// Unread values appear as "null" here through string concatenation.
		appver.setText("Cod.APP:" + codigoapp + " / Versão APP:" + versaoapp
				+ " / DB INT:" + versaodb + " / Free1(fotos):" + opcaodetalhe);
		TextoUserId = (TextView) findViewById(R.id.Userid);
		TextoUserId.setText("User Id:" + userid + " | " + "[ LOGADO: Codigo :"
				+ codigo + " | Ent id:" + entidade_id + " | Guia:" + guialogado
				+ "] | " + "Hub Guia:" + hbguia + " | Hub Editora:" + hbeditora);

	}

	public void addListenerOnButton() {
		button = (Button) findViewById(R.id.buttonremover);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {

					// For example, with versaoapp "3" and versaodb "7", the query string ends in
					// "&app=3&vdb=7".
					Uri uri = Uri.parse(conexdb + "apps/update.asp?sbj=remover"
							+ "&cg=" + hbguia + "&app=" + versaoapp + "&vdb="
							                + versaodb);
					Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(myIntent);

				} catch (Exception e) {
					MensagemAlerta("Erro", "Não foi possível atualizar. " + e);
				}

			}

		});
		
		button = (Button) findViewById(R.id.buttoncontato);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {

					Uri uri = Uri.parse("https://app-site.example/index.php/contact-us");
					Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(myIntent);

				} catch (Exception e) {
					MensagemAlerta("Erro", "Não foi possível navegar. "
							+ e);
				}

			}

		});

	}

	/**
	 * Shows texto in a dialog using the app's dialog style, with a single ok button that only
	 * closes it.
	 */
	public void MensagemAlerta(String tit, String texto) {
		AlertDialog.Builder alerta = new AlertDialog.Builder(this,
				R.style.EcomStyledDialog);
		alerta.setMessage(texto);
		alerta.setNeutralButton("ok", null);

		alerta.show();
	}

}
