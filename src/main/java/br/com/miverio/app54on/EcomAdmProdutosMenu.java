/*
 * Admin products menu: three buttons open the categories, manufacturers and products screens, and
 * the back button closes the menu. onCreate loads the layout, wires the back button and then calls
 * addListenerOnButton. Each launcher swallows any exception from startActivity, so a failed launch
 * leaves the menu unchanged with no message.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class EcomAdmProdutosMenu extends Activity {

    Button button1;
    Button button2;
    Button buttonFabricantes;
    ImageButton buttonVoltarPadrao;

    String msgerrodebug="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmprodutosmenu);

        Log.d("WSX ACTITIVY","********************* EcomAdmProdutosMenu ***************");

        // BUSCAR MENSAGENS DE STRINGS
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        buttonVoltarPadrao=(ImageButton)findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Voltar();
            }
        });

        // Botões
        addListenerOnButton();

    }

    @Override
    public void onBackPressed() {
        // Voltar finishes the activity, and the default handler then runs as well.
        Voltar();
        super.onBackPressed();
    }

    public void Voltar() {
        finish();
    }

    /**
     * The three ids must exist in ecomadmprodutosmenu, or findViewById returns null and setting
     * the listener throws.
     */
    public void addListenerOnButton() {

        // Categorias
        button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EcomAdmCategorias();
            }
        });

        // Fabricantes
        buttonFabricantes = (Button) findViewById(R.id.buttonFabricantes);
        buttonFabricantes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EcomAdmFabricantes();
            }
        });

        // Produtos
        button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EcomAdmProdutos();
            }
        });

    }

    /**
     * Launched with ACTION_MAIN; an exception, such as an activity missing from the manifest, is
     * caught and ignored.
     */
    public void EcomAdmCategorias() {
        try {
            final Intent abrir = new Intent(this, EcomAdmCategorias.class);
            abrir.setAction(Intent.ACTION_MAIN);
            startActivity(abrir);
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as EcomAdmCategorias, for the manufacturers screen.
     */
    public void EcomAdmFabricantes() {
        try {
            final Intent abrir = new Intent(this, EcomAdmFabricantes.class);
            abrir.setAction(Intent.ACTION_MAIN);
            startActivity(abrir);
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern again, for the product list screen.
     */
    public void EcomAdmProdutos() {
        try {
            final Intent abrir = new Intent(this, EcomAdmProdutos.class);
            abrir.setAction(Intent.ACTION_MAIN);
            startActivity(abrir);
        } catch (Exception e) {
        }
    }

}
