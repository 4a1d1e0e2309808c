package br.com.miverio.app54on;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Free-text search of the guide's businesses: the user types a name or an activity and
 * menu_cadastro lists the results. Home finishes itself before opening it, so Back returns to
 * Home. BuscaAviso reopens it with ativ "volta do aviso".
 */
public class Busca extends Activity {

    EditText textobusca;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busca);
        Log.d("WSX ACTITIVY", "********************* BUSCA");
        textobusca = findViewById(R.id.textobusca);
        // Comparing from the literal keeps a missing ativ extra (null) from throwing; the extra
        // only changes the hint text.
        if ("volta do aviso".equals(getIntent().getStringExtra("ativ"))) {
            ((TextView) findViewById(R.id.textoinicial)).setText("Tente outra palavra ou o nome de uma atividade.");
        }
        findViewById(R.id.buttonbuscanome).setOnClickListener(v -> Buscar("livre"));
        findViewById(R.id.buttonbuscaatividade).setOnClickListener(v -> Buscar("atividade"));
        ((ImageButton) findViewById(R.id.buttonvoltarpadrao)).setOnClickListener(v -> onBackPressed());
    }

    /** tipopesquisa "atividade" searches by activity; anything else searches the businesses' names. */
    public void Buscar(String tipopesquisa) {
        String pesquisa = textobusca.getText().toString().trim();
        // Text is trimmed first, so empty or all-space input, or a single character, gets only the
        // toast and menu_cadastro is never opened.
        if (pesquisa.length() < 2) {
            Toast.makeText(this, "Digite o que você procura.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent it = new Intent(this, menu_cadastro.class);
        it.setAction(Intent.ACTION_MAIN);
        it.putExtra("pesquisa", pesquisa);
        it.putExtra("tipopesquisa", tipopesquisa);
        startActivity(it);
    }

    @Override
    public void onBackPressed() {
        // Calling finish() before starting Home takes this screen off the back stack, so Back from
        // Home cannot return here.
        finish();
        Intent it = new Intent(this, Home.class);
        it.setAction(Intent.ACTION_MAIN);
        startActivity(it);
    }
}
