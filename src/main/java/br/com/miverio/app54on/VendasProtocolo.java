/*
 * Shows the authorization code passed in the "protocolo" extra and replaces back navigation with a
 * return to MenuVendas. The title shows the class name when the msgerrodebug resource is "On".
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class VendasProtocolo extends Activity {

    String msgerrodebug;

    protected TextView valor_protocolo;

    String protocolo = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendasprotocolo);

        Log.d("WSX ACTITIVY", "********************* VENDASPROTOCOLO");

        // recebe as informacoes da activity anterior
        this.protocolo = getIntent().getStringExtra("protocolo");

        this.valor_protocolo = ((TextView) findViewById(R.id.protocolo));
        this.valor_protocolo.setText(this.protocolo);

        this.msgerrodebug = getResources().getString(R.string.msgerrodebug);

        if (this.msgerrodebug.equals("On")) {
            setTitle("vendasprotocolo.java");
        } else {
            setTitle("AUTORIZAÇÃO");
        }

    }

    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle(titulo);
        alerta.setMessage(msg);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

    /**
     * Back finishes this screen and starts MenuVendas instead of going back to Vendas3, which
     * finished itself before starting this one.
     */
    public void onBackPressed() {
        finish();

        try {
            Intent i = new Intent(this, MenuVendas.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch(Exception e) {
            MensagemAlerta("Erro", "Erro ao voltar." + e);
        }
    }

}
