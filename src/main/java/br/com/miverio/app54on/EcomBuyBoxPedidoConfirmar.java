package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Order placed (server-side basket). EcomBuyBoxPedidoEnviar starts this screen once the portal has
 * stored the order (ret_info SUCCESS, sit OPEN), with extras pedidoid, lojaid and contador. It
 * shows the new order's number and hands on to its status timeline, EcomBuyBoxPedidoConfirmado,
 * which needs the "origem" extra besides the order id.
 */
public class EcomBuyBoxPedidoConfirmar extends Activity {

	String activity_origem = "EcomBuyBoxPedidoConfirmar";
	String pedidoid;
	int lojaid;
	int contador;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecombuyboxpedidoconfirmar);

		Log.d("WSX ACTITIVY", "********************* EcomBuyBoxPedidoConfirmar");

		pedidoid = getIntent().getStringExtra("pedidoid");
		lojaid = getIntent().getIntExtra("lojaid", 0);
		contador = getIntent().getIntExtra("contador", 0);

		TextView aviso = (TextView) findViewById(R.id.aviso);
		aviso.setText("PEDIDO Nº " + pedidoid + " ENVIADO.");

		// Hands on at once, so this screen only shows briefly.
		EcomBuyBoxPedidoConfirmado();
	}

	public void EcomBuyBoxPedidoConfirmado() {

		// Finishing first means back from the timeline does not return here; startActivity still
		// works after finish.
		finish();

		try {
			Intent it = new Intent(EcomBuyBoxPedidoConfirmar.this, EcomBuyBoxPedidoConfirmado.class);
			it.setAction(Intent.ACTION_MAIN);
			it.putExtra("pedidoid", pedidoid);
			it.putExtra("lojaid", lojaid);
			it.putExtra("contador", contador);
			it.putExtra("origem", activity_origem);
			startActivity(it);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir." + e);
		}
	}

	public void MensagemAlerta(String strtitle, String strmsg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		alertDialog.setMessage(strmsg);
		alertDialog.setNeutralButton("ok", null);
		alertDialog.show();
	}

	/**
	 * Back does nothing while this screen is up.
	 */
	@Override
	public void onBackPressed() {
	}
}
