/*
 * Shows step 5 of 6 of an admin flow for a new-client draft, offering three buttons that open a
 * geo-capture screen, a CEP-lookup address screen or an address editor. onCreate reads conexdb
 * from the MiveRio config table and the admin name from the Usuario login table, sets the step
 * label and title, then calls BuscaRascunho to load the selected draft from adm_novocli. Every
 * screen it launches receives the userid and origem fields; userid is set only from the draft row,
 * and origem keeps its empty default here.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Adm_Add_05 extends Activity {

    protected TextView Text;
    String logradouro = "";
    String ret_info="Failure";
    protected TextView TextoContato;
    private String URL_WS;
    private String page;
    private ProgressDialog pd;
    String userid,codguia,origem="";
    Cursor cursor;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    protected TextView campo;
    String conexdb="";
    String etapaatual="5",totaletapas="6";String msgaviso;
    String msgadm;
    String nomeadmin="";
    String msgerrodebug;
    ProgressBar progressbar;String acaoseguinte;


    /**
     * One listener serves all three image buttons and picks the screen to open by the clicked
     * view's id, so a new button needs both a case here and a setOnClickListener call in onCreate.
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.button1:
                    GeoCaptura();
                    break;

                case R.id.button2:
                    Adm_CadEnd();
                    break;

                case R.id.button3:
                    Adm_CadEditar();
                    break;


            }
        }
    };
    String ret_sit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_add_05);

        // Any failure here is only logged and conexdb keeps its empty default; the finally block
        // closes the database even when the query throws.
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE,
                    null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally { bancodados.close();}

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        progressbar = ((ProgressBar) findViewById(R.id.loadingBar));

        Log.d("WSX ACTITIVY","********************* Adm_Add_05");

        // nomeadmin is filled only when the login table has exactly one row; zero or several rows,
        // or any exception, leave it empty and the title shows just the prefix.
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE,
                    null);
            cursor = bancodadosusuario.rawQuery("SELECT free5 FROM login", null);
            if(cursor.getCount()==1){
                cursor.moveToFirst();
                nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));}
        } catch (Exception e) {
        } finally {
            bancodadosusuario.close();
        }

        //Cálculo etapa
        campo = (TextView) findViewById(R.id.leg_etapa);
        campo.setText("Etapa " + etapaatual + " de " + totaletapas);

        // The msgerrodebug string resource switches the title: "On" shows the screen name for
        // debugging, any other value shows the "ADM: " form.
        if(msgerrodebug.equals("On")) setTitle("Adm_Menu " + nomeadmin);
        else setTitle("ADM: " + nomeadmin);

        ImageButton imageButton = (ImageButton) findViewById(R.id.button1);
        imageButton.setOnClickListener(myButtonListener);

        ImageButton imageButton2 = (ImageButton) findViewById(R.id.button2);
        imageButton2.setOnClickListener(myButtonListener);

        ImageButton imageButton3 = (ImageButton) findViewById(R.id.button3);
        imageButton3.setOnClickListener(myButtonListener);

        BuscaRascunho();
    }

    //Mensagem de Alerta
    public void MensagemAlerta(String titulo,String mensagem){
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle(titulo);
        alerta.setMessage(mensagem);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

    public void Adm_CadEnd() {
        try {
            Intent it = new Intent(this, Adm_CadEnd.class);
            it.setAction(android.content.Intent.ACTION_MAIN);
            it.putExtra("userid",userid);
            it.putExtra("origem",origem);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro","N\u00e3o foi poss\u00edvel avan\u00e7ar" + e);
        }
    }

    public void Adm_CadEditar() {
        try {
            Intent it = new Intent(this, Adm_CadEditar.class);
            it.setAction(android.content.Intent.ACTION_MAIN);
            it.putExtra("userid",userid);
            it.putExtra("origem",origem);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro","N\u00e3o foi poss\u00edvel avan\u00e7ar" + e);
        }
    }

    /**
     * Unlike the other two launchers, geo-capture also receives a contador extra that starts at 1.
     */
    public void GeoCaptura() {
        try {
            Intent it = new Intent(this, Adm_GeoCaptura.class);
            it.setAction(android.content.Intent.ACTION_MAIN);
            it.putExtra("contador",1);
            it.putExtra("userid",userid);
            it.putExtra("origem",origem);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro","N\u00e3o foi poss\u00edvel avan\u00e7ar" + e);
        }
    }

    /**
     * Takes the draft row flagged selecionado=1 and copies its street and userid, but only when
     * exactly one row matches. With no row or several, userid stays null and all three buttons
     * forward null.
     */
    public void BuscaRascunho() {
        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE,
                null);
        cursor = bancodados.rawQuery("SELECT * FROM adm_novocli WHERE selecionado=1", null);
        if(cursor.getCount()==1){
            cursor.moveToFirst();
            logradouro = cursor.getString(cursor.getColumnIndexOrThrow("logradouro"));
            userid = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
        }
        bancodados.close();

        // A non-empty street means this draft already has an address, so the user is warned to
        // edit or confirm it rather than capture a new one.
        if(!logradouro.equals(""))
            MensagemAlerta("Aten\u00e7\u00e3o", "Voc\u00ea j\u00e1 tem um endere\u00e7o digitado neste rascunho.\nPara editar ou confirmar este endere\u00e7o, use a op\u00e7\u00e3o Digitar um Endere\u00e7o");

    }


}
