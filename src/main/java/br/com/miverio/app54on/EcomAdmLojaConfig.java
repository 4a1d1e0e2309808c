/*
 * Shows the store's general settings menu, where each of five buttons opens a separate
 * configuration activity. Every launch builds an explicit Intent with ACTION_MAIN and swallows any
 * failure, so a screen that cannot start simply does nothing. The image button and the back key
 * both leave through Voltar, which finishes this activity.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class EcomAdmLojaConfig extends Activity
{
    Button button1,button2,button4,button5,button6;
    ImageButton buttonVoltarPadrao;
    String msgerrodebug = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ecomadmlojaconfig);

        Log.d("WSX ACTITIVY","********************* EcomAdmLojaConfig ***************");

        // In debug mode ("On") the title shows the class name instead of the user-facing title.
        msgerrodebug 		= getResources().getString(R.string.msgerrodebug);

        /* ativa se debug */
        if (msgerrodebug.equals("On"))
        {
            setTitle("EcomAdmLojaConfig");
        } else {
            setTitle("Configuração Geral");
        }
        /* fim escolha titulo */

        buttonVoltarPadrao= (ImageButton) this.findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Voltar();
            }
        });

        addListenerOnButton();
    }

    @Override
    public void onBackPressed()
    {
        // Voltar finishes the activity first, and then the default back handling runs as well.
        Voltar();
        super.onBackPressed();
    }

    public void Voltar()
    {
        finish();
    }

    public void addListenerOnButton()
    {
        // The buttons are looked up here rather than in onCreate, so this must run after
        // setContentView.
        button1     = (Button) findViewById(R.id.button1);
        button2     = (Button) findViewById(R.id.button2);
        button4     = (Button) findViewById(R.id.button4);
        button5     = (Button) findViewById(R.id.button5);
        button6     = (Button) findViewById(R.id.button6);


        button1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EcomAdmLojaConfigGeral();
            }
        });

        button2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EcomAdmLojaConfigContato();
            }
        });

        button4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EcomAdmLojaConfigCheckout();
            }
        });

        // button SEO
        button5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EcomAdmLojaConfigSEO();
            }
        });


        button6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EcomAdmSenha();
            }
        });

    }

    /**
     * A failed launch is caught and ignored, so the user sees no message; the four launchers below
     * follow the same pattern.
     */
    public void EcomAdmLojaConfigGeral()
    {
        try {
            Intent i = new Intent(EcomAdmLojaConfig.this,EcomAdmLojaConfigGeral.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {

        }
    }

    public void EcomAdmLojaConfigContato()
    {
        try {
            Intent i = new Intent(EcomAdmLojaConfig.this,EcomAdmLojaConfigContato.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {

        }
    }

    public void EcomAdmLojaConfigCheckout()
    {
        try {
            Intent i = new Intent(EcomAdmLojaConfig.this,EcomAdmLojaConfigCheckout.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {

        }
    }

    public void EcomAdmLojaConfigSEO()
    {
        try {
            Intent i = new Intent(EcomAdmLojaConfig.this,EcomAdmLojaConfigSEO.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {

        }
    }

    public void EcomAdmSenha()
    {
        try {
            Intent i = new Intent(EcomAdmLojaConfig.this,EcomAdmSenha.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {

        }
    }
}
