/*
 * Records the choice made in EntidadesAdapter and moves on to Home without showing a layout of its
 * own. The autonum and sigla extras are written to the entidade_id and free2 columns of the login
 * table in the user database, every row of categorias in the other database is deleted, and Home
 * is started with ACTION_MAIN. If starting Home throws, an alert is shown instead.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

public class EntidadesSelecionada extends Activity {

    String SQLupdate;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;

    //-----------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WSX ACTITIVI", "********************* ENTIDADESSELECIONADA");

        String andautonum = getIntent().getStringExtra("autonum");
        String sigla = getIntent().getStringExtra("sigla");

        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
        // The UPDATE has no WHERE clause, so it changes every row of login.
        SQLupdate = "UPDATE login SET  entidade_id=?";
        // Values go in as bind arguments; a missing extra is bound as null and stores NULL.
        bancodadosusuario.execSQL(SQLupdate, new Object[]{andautonum});
        SQLupdate = "UPDATE login SET  free2 =?";
        bancodadosusuario.execSQL(SQLupdate, new Object[]{sigla});

        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
        try {
            // Removes every row of categorias.
            bancodados.execSQL("DELETE from categorias");
            bancodados.close();
            Log.d("WSX", "TITULOS APAGADOS");
        } catch (Exception e) {
            Log.d("WSX", "ERRO AO APAGAR TITULOS " + e);
        }

        // Closes the database on the path where the delete threw as well.
        bancodados.close();

        try {
            // execSQL runs synchronously, so both writes and the delete are done before Home
            // starts.
            Intent it = new Intent(this, Home.class);
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Aviso", "Não foi possível abrir o aplicativo para esta " +
                    "Entidade.");
            Log.d("WSX", "ERRO: " + e);
        }
    }
    //-----------------------------------------------------------------------------------
    public void MensagemAlerta(String titulo, String texto)
    {
        // The alert is built without a custom style and its "ok" button only dismisses it.
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle(titulo);
        alerta.setMessage(texto);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }
}  // Main
