package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Order placed (local basket). EcomPedidoEnviar, EcomPedidoRepetir and PedidoEnviar start this
 * screen once ret_pedido_enviar2 has stored the order, all with the same extras: pedidoid (String),
 * lojaid (int) and contador (int 0). The basket in pedido/pedido_item has become that order, so it
 * is emptied, and the screen hands on to the confirmation screen the order calls for:
 * - a payment of the account area (pedido_usuario.tipopagto CTO, PROMOGRA or PROMOVENCIMENTOS, set
 *   by Adm_Contrato_Pagar, OfertaAssinante and Adm_Faturamento_Detalhe before PedidoEnviar) goes to
 *   PedidoConfirmado, which accounts for it;
 * - a shop order of classe "Delivery" (temporaria) goes to EcomPedidoConfirmadoD;
 * - any other shop order goes to the status timeline EcomPedidoConfirmadoP.
 */
public class EcomPedidoConfirmar extends Activity {

	String activity_origem = "EcomPedidoConfirmar";
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	Cursor cursor;

	String pedidoid;
	int lojaid;
	int contador;
	String tipopagto = "";
	String classe = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecompedidoconfirmar);

		Log.d("WSX ACTITIVY", "********************* EcomPedidoConfirmar");

		pedidoid = getIntent().getStringExtra("pedidoid");
		lojaid = getIntent().getIntExtra("lojaid", 0);
		contador = getIntent().getIntExtra("contador", 0);

		TextView aviso = (TextView) findViewById(R.id.aviso);
		aviso.setText("PEDIDO Nº " + pedidoid + " ENVIADO.");

		try {
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

			cursor = bancodados.rawQuery("select tipopagto from pedido_usuario", null);
			// Only the first row is read. A missing row or a null column leaves "".
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				tipopagto = cursor.getString(0);
			}
			cursor.close();

			cursor = bancodados.rawQuery("select classe from temporaria", null);
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				classe = cursor.getString(0);
			}
			cursor.close();

			// o pedido foi enviado: a cesta local que o formou fica vazia
			bancodados.execSQL("DELETE FROM pedido");
			bancodados.execSQL("DELETE FROM pedido_item");
		} catch (Exception e) {
			Log.d("WSX", "Erro ao ler pedido_usuario/temporaria " + e);
		} finally {
			if (bancodados != null) bancodados.close();
		}

		Confirmado();
	}

	public void Confirmado() {

		// Finished before the next screen starts, so back never lands here.
		finish();

		try {
			Intent it;
			// Account-area payments are checked first and win over a Delivery classe.
			if (tipopagto.equals("CTO") || tipopagto.equals("PROMOGRA") || tipopagto.equals("PROMOVENCIMENTOS")) {
				it = new Intent(this, PedidoConfirmado.class);
			} else if (classe.equals("Delivery")) {
				it = new Intent(this, EcomPedidoConfirmadoD.class);
			} else {
				it = new Intent(this, EcomPedidoConfirmadoP.class);
			}
			it.setAction(Intent.ACTION_MAIN);
			it.putExtra("pedidoid", pedidoid);
			it.putExtra("lojaid", lojaid);
			it.putExtra("contador", contador);
			// The next screen is told which screen opened it.
			it.putExtra("origem", activity_origem);
			startActivity(it);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir." + e);
		}
	}

	public void MensagemAlerta(String Titulo, String Msg) {
		AlertDialog.Builder popup = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		popup.setMessage(Msg);
		popup.setNeutralButton("ok", null);
		popup.show();
	}

	@Override
	public void onBackPressed() {
	}
}
