/*
 * Shows the login record stored on the device. onCreate opens the private Usuario SQLite database
 * and reads the login table. Only when that table holds exactly one row does it copy nome, codigo
 * and free2 into fields and call MontaPagina. MontaPagina formats the card code, hides or relabels
 * fields for the SERVIDOR account, and wires both buttons to one shared listener, which opens
 * LogoffPF or LoginMulti. Failures while reading or navigating are shown in an alert dialog.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class LoginA extends Activity {

    // dados banco usuario
    String nomebancousuario = "Usuario";
    /**
     * Opened in onCreate and kept as a field together with its cursor. MODE_PRIVATE keeps the
     * database file private to this app.
     */
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    protected TextView txtnome;
    protected TextView txtcartao;
    protected TextView legname;
    protected TextView legcard;
    String entidade = "";
    String codigo = "";
    String nome = "";
    String acaoseguinte = "Home";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logina);

        Log.e("WSX ACTITIVY", "********************* LoginA");
        // modo debug: mostra o nome da activity no titulo
        if (getResources().getString(R.string.msgerrodebug).equals("On")) {
            setTitle("LoginA");
        }

        //Chama banco de dados do usuario
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);

        cursor = bancodadosusuario.rawQuery("select nome,codigo,free2" +
                " ,entidade_id from login", null);
        // With zero rows or several rows the page is never filled, so the layout keeps its default
        // texts and the buttons get no listener.
        if (cursor.getCount() == 1) {
            try {
                cursor.moveToFirst();
                nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
                codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                entidade = cursor.getString(cursor.getColumnIndexOrThrow("free2"));

                Log.d("WSX ACTITIVY", "nome " + nome);
                Log.d("WSX ACTITIVY", "codigo " + codigo);
                Log.d("WSX ACTITIVY", "free2 " + entidade);
                MontaPagina();
            } catch (Exception e) {
                // Any failure here is caught and shown as a dialog with the exception text,
                // including a missing column from getColumnIndexOrThrow or a null codigo reaching
                // codigo.length() in MontaPagina.
                MensagemAlerta("Erro", "Houve um erro ao consultar o cadastro neste aparelho. " + e);
            }
        }
    }

    public void MontaPagina() {
        txtnome = (TextView) findViewById(R.id.name);
        txtnome.setText(nome);
        // A code of exactly 12 characters is treated as a card number. A code of any other length
        // is shown unchanged.
        if (codigo.length()==12) {
            txtcartao = (TextView) findViewById(R.id.card);
            // For the SERVIDOR account the name label is hidden and the number is masked. If the
            // entity is also ASSTBM, the card label changes to Código.
            if (nome.equals("SERVIDOR")) {
                legname = (TextView) findViewById(R.id.leg_name);
                legname.setVisibility(View.GONE);
                txtcartao.setText("*** *** *** ***");
                if (entidade.equals("ASSTBM")) {
                    legcard = (TextView) findViewById(R.id.leg_card);
                    legcard.setText("Código");
                }
            } else {
                // Example: codigo 123456789012 is shown as "123 456 789 012".
                txtcartao.setText(codigo.substring(0, 3) +
                        " " + codigo.substring(3, 6) +
                        " " + codigo.substring(6, 9) +
                        " " + codigo.substring(9, 12));
            }
        }else{
            txtcartao = (TextView) findViewById(R.id.card);
            txtcartao.setText(codigo);
        }
        // The txtnome field is reused for the entity view, so after this call txtnome no longer
        // refers to the name view.
        txtnome = (TextView) findViewById(R.id.entidade);
        txtnome.setText(entidade);


        Button btnlogoff = (Button) findViewById(R.id.button_logoff);
        // Both buttons share myButtonListener, which chooses the action from the id of the clicked
        // view.
        btnlogoff.setOnClickListener(myButtonListener);

        ImageButton btnloginmulti = (ImageButton) findViewById(R.id.button_loginmulti);
        btnloginmulti.setOnClickListener(myButtonListener);

    }

    //Cria click dos botoes
    private OnClickListener myButtonListener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_logoff:
                    Logoff();
                    break;
                case R.id.button_loginmulti:
                    GoLoginmulti();
                    break;
            }
        }
    };


    //Cria mensagem de alerta caixa de texto
    public void MensagemAlerta(String titulo, String mensagem) {
        // The local variable named AlertDialog hides the class name but is a Builder. The neutral
        // button has a null listener, so pressing it only closes the dialog.
        Builder AlertDialog = new AlertDialog.Builder(this);
        AlertDialog.setTitle(titulo);
        AlertDialog.setMessage(mensagem);
        AlertDialog.setNeutralButton("ok", null);
        AlertDialog.show();
    }

    // Botao volta do celular
    @Override
    public void onBackPressed() {
        // Replaces the default back handling but ends the same way, by finishing this activity.
        Sair();
    }

    //Fecha a activity
    public void Sair() {
        this.finish();
    }

    public void GoLoginmulti() {
        try {
            Intent it = new Intent(this, LoginMulti.class);
            // The intent is explicit, so the target class alone decides which activity opens;
            // ACTION_MAIN does not change that.
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir.");
        }
    }

    public void Logoff() {
        try {
            Intent it2 = new Intent(this, LogoffPF.class);
            it2.setAction(Intent.ACTION_MAIN);
            startActivity(it2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    /**
     * Opens the Aviso screen with a fixed no-connection message and acaoseguinte. Nothing in this
     * class changes acaoseguinte, so it is still Home.
     */
    public void Cadastro_nok() {
        try {
            Intent it2 = new Intent(this, Aviso.class);
            it2.setAction(Intent.ACTION_MAIN);
            it2.putExtra("msg", "Não foi possível acessar a internet neste momento, verifique sua conexão.");
            it2.putExtra("acaoseguinte", acaoseguinte);
            startActivity(it2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }

    }
}
