/*
 * Shows the delivery settings menu, whose four buttons open the settings screen or the delivery
 * list for the CORREIOS or the TELENTREGA type. Both list buttons open the same
 * EcomAdmEntregaLista, and the tipodeentrega extra tells it which type to load; it forwards that
 * value to the web service. onCreate must set the layout before addListenerOnButton looks up the
 * buttons. Launch failures are caught and ignored, so a failed click does nothing.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class EcomAdmEntregaMenu extends Activity {
    String msgerrodebug = "";
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    ImageButton buttonVoltarPadrao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmentregamenu);
        Log.d("WSX ACTITIVY", "********************* EcomAdmEntregaMenu ***************");
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Voltar();
            }
        });

        addListenerOnButton();
    }

    /**
     * The hardware back key and the back image button both end in Voltar, which finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        Voltar();
        super.onBackPressed();
    }

    public void Voltar() {
        finish();
    }
    /**
     * button1 and button3 open the settings screens for each type; button2 and button4 open the
     * list with CORREIOS or TELENTREGA.
     */
    public void addListenerOnButton() {

        button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EcomAdmEntregaCorreios();
            }

        });
        button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EcomAdmEntregaListaCorreios();

            }
        });
        button3 = (Button) findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EcomAdmEntregaTelentrega();
            }

        });
        button4 = (Button) findViewById(R.id.button4);
        button4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EcomAdmEntregaListaTelentrega();

            }
        });

    }

    public void EcomAdmEntregaCorreios() {
        try {
            Intent intent = new Intent(this, EcomAdmEntregaCorreios.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception e) { }
    }
    public void EcomAdmEntregaListaCorreios() {
        try {
            Intent intent = new Intent(this, EcomAdmEntregaLista.class);
            intent.setAction(Intent.ACTION_MAIN);
            // EcomAdmEntregaLista sends this string unchanged to the service as its tipo
            // parameter.
            intent.putExtra("tipodeentrega", "CORREIOS" );
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void EcomAdmEntregaTelentrega() {
        try {
            Intent intent = new Intent(this, EcomAdmEntregaTelentrega.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception e) { }
    }
    public void EcomAdmEntregaListaTelentrega() {
        try {
            Intent intent = new Intent(this, EcomAdmEntregaLista.class);
            intent.setAction(Intent.ACTION_MAIN);
            // Same list screen as button2; only this type value differs.
            intent.putExtra("tipodeentrega", "TELENTREGA" );
            startActivity(intent);
        } catch (Exception e) {
        }
    }
}
