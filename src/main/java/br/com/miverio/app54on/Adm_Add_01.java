/*
 * Runs the first of six steps for adding a client from the admin area, where the client's name and
 * slogan are typed or dictated. onCreate reads the admin name from the login table of the Usuario
 * database for the title. It then wires the buttons and calls BuscaRascunho to fill both fields
 * from the adm_novocli row marked selecionado=1 in the MiveRio database. On a yes in Confirmar,
 * Adm_Add_02 writes both values back to that row and opens the next step. Speech buttons record
 * the target field in campo_ouvir, and onActivityResult reads it to know where to append the heard
 * text.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Adm_Add_01 extends Activity {

    Button button;

    protected EditText edit_campo;
    protected EditText edit_campo_slogan;
    protected TextView campo;

    Cursor cursor;
    /**
     * Name of the database holding the login table read for the admin name; onCreate opens it and
     * closes it again.
     */
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;

    /**
     * Database with the adm_novocli draft table that this step both reads and updates; each use
     * opens it and closes it again.
     */
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;


    /**
     * Request code that onActivityResult matches to recognise replies from the speech recognizer.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;//reconhece voz
    private ImageButton btnSpeak_texto;
    private ImageButton btnSpeak_slogan;
    /**
     * Set to "nome" or "slogan" just before recognition starts; onActivityResult appends the heard
     * text only to the matching field, and any other value drops the result.
     */
    String campo_ouvir = "";// verificar qual campo esta sendo digitado para ouvir


    String nome = "";
    String slogan = "";


    /**
     * Fixed step numbers for the leg_etapa label, which reads "Etapa 1 de 6(Nome e Slogan)".
     */
    String etapaatual = "1";
    String totaletapas = "6";
    String nomeadmin = "";

    /**
     * Loaded from the msgerrodebug string resource; only the exact value "On" switches the title
     * to the screen name.
     */
    String msgerrodebug = "";//colocar em modo de desenvolvimento

    private View.OnClickListener myButtonListener = v -> {
        int id = v.getId();
        if (id == R.id.btnSpeak_nome) {
            campo_ouvir = "nome";
            promptSpeechInput();
        } else if (id == R.id.btnSpeak_slogan) {
            campo_ouvir = "slogan";
            promptSpeechInput();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_add_01);

        Log.d("WSX ACTITIVY", "********************* ADM_ADD_01 ***************");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

//1-------------Ver o nome do usuario ----------------------------------------------------
        try {
            // If the query fails or login does not hold exactly one row, nomeadmin stays empty and
            // the title shows only its prefix.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free5 FROM login", null);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                nomeadmin=cursor.getString(cursor.getColumnIndexOrThrow("free5"));
            }//if  com sql ok

        } catch (Exception ex) { //sql

        } finally {
            bancodadosusuario.close();
        }//sql
//1-------------Ver o nome do usuario ----------------------------------------------------
        if (msgerrodebug.equals("On")) {
            setTitle("Adm_Add_01"+""+nomeadmin);
        }else{
            setTitle("ADM: "+nomeadmin);
        }


        addListenerOnButton();
        campo = (TextView) findViewById(R.id.leg_etapa);
        campo.setText("Etapa "+etapaatual+" de "+totaletapas+"(Nome e Slogan)");

        edit_campo = (EditText) findViewById(R.id.nome);
        edit_campo_slogan = (EditText) findViewById(R.id.slogan);
        // Focus starts on the name field, the only one Confirmar requires.
        edit_campo.requestFocus();

        btnSpeak_texto = (ImageButton) findViewById(R.id.btnSpeak_texto);
        btnSpeak_texto.setOnClickListener(v -> {
            campo_ouvir = "nome";
            promptSpeechInput();
        });
        btnSpeak_slogan = (ImageButton) findViewById(R.id.btnSpeak_slogan);
        btnSpeak_slogan.setOnClickListener(v -> {
            campo_ouvir = "slogan";
            promptSpeechInput();
        });

        // Runs after the fields are found because it writes the draft into them; a saved draft
        // replaces whatever the fields held.
        BuscaRascunho();
    }//on create

    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                Confirmar();
            }//onclik
        });

    }//addListenerOnButton


    /**
     * Reads both fields and refuses an empty name with a message. Otherwise it asks for
     * confirmation, showing name and slogan on separate lines; SIM saves and advances, NÃO returns
     * focus to the name field.
     */
    public void Confirmar() {
        //esconder o teclado
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_campo.getWindowToken(), 0);//esconder o teclado


        nome = edit_campo.getText().toString();
        slogan = edit_campo_slogan.getText().toString();

        String mensagem = nome+"\n"+slogan;


        // Only an exactly empty name is refused; a name made of spaces passes, and the slogan may
        // be empty.
        if (nome.equals("")) {
            MensagemAlerta("Digite o nome do cliente.");
        }else{

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
            builder.setTitle("Confirmar");
            builder.setMessage("O que você digitou está correto ?\n\n" + mensagem);
            builder.setIcon(R.drawable.ecomalerta);

            builder.setPositiveButton("SIM", (dialog, which) -> {
                Adm_Add_02();
            });

            builder.setNegativeButton("NÃO", (dialog, which) -> {
                Editar();
            });

            builder.show();
        }//if digitou o nome

    }//Confirmar

    /**
     * Puts focus back on the name field and asks the keyboard to show, so the entry can be
     * corrected after NÃO.
     */
    public void Editar() {
        edit_campo.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_campo, InputMethodManager.SHOW_IMPLICIT);
    }//Editar

    /**
     * Saves the confirmed values into every adm_novocli row with selecionado=1 and then opens the
     * Adm_Add_02 screen; if no row is marked, the update changes nothing and the screen still
     * advances.
     */
    public void Adm_Add_02() {

        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);


////grv1/////////////////
            //pegar dados do formulario ------------------------------------------
        nome = nome.replaceAll("'","´");

        String sql = "UPDATE adm_novocli set nome =?,slogan=?";
        sql = sql + " WHERE selecionado=1";

        // Values go in as bound arguments, passed separately from the SQL text.
        bancodados.execSQL(sql, new Object[]{nome, slogan});
        bancodados.close();
        Log.d("WSX sql", sql);
////fim grv1/////////////////

        try {
            // Any exception from starting the next screen is shown in an alert instead of ending
            // this one.
            Intent intent = new Intent(this, br.com.miverio.app54on.Adm_Add_02.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Não foi possível avançar" + e);
        }

    }//Adm_Add_02


    public void MensagemAlerta(String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setMessage(info);
        builder.setNeutralButton("ok", null);
        builder.show();
    }//mensagem alerta

    /**
     * Loads the draft only when exactly one adm_novocli row is marked selecionado=1; with none or
     * several, the fields keep their current text.
     */
    public void BuscaRascunho() {

////busca1/////////////////
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * FROM adm_novocli WHERE selecionado=1", null);
            if (cursor.getCount() == 1) {

                //busca os dados
                cursor.moveToFirst();

                nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
                edit_campo.setText(nome);
                slogan = cursor.getString(cursor.getColumnIndexOrThrow("slogan"));
                edit_campo_slogan.setText(slogan);

            }//if  com dados no banco


            bancodados.close();
////fim busca1/////////////////
    }//BuscaRascunho


    /**
     * Launches the system speech recognizer for free-form Brazilian Portuguese; the reply arrives
     * in onActivityResult under REQ_CODE_SPEECH_INPUT. Devices without a recognizer get a short
     * toast, and the error is logged.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            String errorMessage = a.toString();
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
            Log.d("WSX erro", errorMessage);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQ_CODE_SPEECH_INPUT: {

                // A cancelled recognition or one without data leaves both fields unchanged.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first candidate is used, with its first letter upper-cased: "casa
                    // azul" becomes "Casa azul".
                    String GoogleResult = result.get(0);

                    String strDestaque = GoogleResult.substring(0, 1).toUpperCase() + GoogleResult.substring(1);

                    // An empty field takes the text as is; otherwise it is appended after a space,
                    // so a field holding "Loja" becomes "Loja Casa azul".
                    if (campo_ouvir.equals("nome")) {
                        if (edit_campo.getText().toString().equals("")) {
                            edit_campo.setText(strDestaque);
                        } else {
                            GoogleResult = edit_campo.getText().toString() + " " + strDestaque;
                            edit_campo.setText(GoogleResult);
                        }
                    }//ouvir nome

                    if (campo_ouvir.equals("slogan")) {
                        if (edit_campo_slogan.getText().toString().equals("")) {
                            edit_campo_slogan.setText(strDestaque);
                        } else {
                            GoogleResult = edit_campo_slogan.getText().toString() + " " + strDestaque;
                            edit_campo_slogan.setText(GoogleResult);
                        }
                    }//ouvir slogan

                }//if resultado ok
                break;
            }

        }//switch (requestCode) {

    }//onActivityResult


}
