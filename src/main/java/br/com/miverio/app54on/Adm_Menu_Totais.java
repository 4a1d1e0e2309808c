/*
 * Menu with three buttons that open the totals screens for users, views and clicks. One shared
 * listener picks the screen from the clicked view's id.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Adm_Menu_Totais extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_menu_totais);

        Button bt1 = (Button) findViewById(R.id.bt1);
        Button bt2 = (Button) findViewById(R.id.bt2);
        Button bt3 = (Button) findViewById(R.id.bt3);

        bt1.setOnClickListener(myButtonListener);
        bt2.setOnClickListener(myButtonListener);
        bt3.setOnClickListener(myButtonListener);

    }

    /**
     * A view id that matches none of the cases does nothing.
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt1:
                    Usuarios();
                    break;
                case R.id.bt2:
                    Visualizacoes();
                    break;
                case R.id.bt3:
                    Clicks();
                    break;
            }
        }
    };

    /**
     * An exception while starting the screen is caught and ignored, so the user stays on this menu
     * with no message; Visualizacoes and Clicks work the same way.
     */
    public void Usuarios()
    {
        try
        {
            Intent intent = new Intent(this, Adm_Vtotais_Usuarios.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }
        catch(Exception erro)
        {
        }
    }

    public void Visualizacoes()
    {
        try
        {
            Intent intent = new Intent(this, Adm_Vtotais_Visualizacoes.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }
        catch(Exception erro)
        {
        }
    }

    public void Clicks()
    {
        try
        {
            Intent intent = new Intent(this, Adm_Votais_Clicks.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }
        catch(Exception erro)
        {
        }
    }

}
