/*
 * Runs the second of six steps for adding a client, where up to three landline and three mobile
 * numbers are entered. onCreate reads the editora value from config and the admin name from login,
 * and attaches a formatting watcher to each phone field. It then fills sample numbers in debug
 * mode and lets BuscaRascunho load the adm_novocli row marked selecionado=1. While the user types,
 * the watchers rewrite the digits as "(DD) part-part". Confirmar shows the numbers through
 * FormataFone for checking, and on a yes Adm_Add_03 saves the raw field texts and opens the next
 * step.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class Adm_Add_02 extends Activity {

    Button button;

    protected EditText edit_fone1;
    protected EditText edit_fone2;
    protected EditText edit_fone3;
    protected EditText edit_cel1;
    protected EditText edit_cel2;
    protected EditText edit_cel3;
    protected EditText edit_dddfone1;
    protected TextView campo;

    Cursor cursor;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;

    String nome="";

    String fone1 = "";
    String fone2 = "";
    String fone3 = "";
    String cel1 = "";
    String cel2 = "";
    String cel3 = "";

    /**
     * Fixed step numbers for the leg_etapa label, shown as "Etapa 2 de 6".
     */
    String etapaatual = "2";
    String totaletapas = "6";
    String nomeadmin = "";

    String msgerrodebug = "";//colocar em modo de desenvolvimento
    /**
     * Holds the editora value from config; FormataFone uses a dash as separator when it is "7" and
     * a space otherwise.
     */
    String cli = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_add_02);

        Log.d("WSX ACTITIVY", "********************* ADM_ADD_02 ***************");

        //1-------------Ver a editora ----------------------------------------------------
        try {
            // If the query fails or config does not hold exactly one row, cli stays empty and
            // FormataFone separates with spaces.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                cli=cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            }//if  com sql ok

        } catch (Exception ex) { //sql

        } finally {
            bancodadosusuario.close();
        }//sql
//1-------------Ver a editora ----------------------------------------------------

        //1-------------Ver o nome do usuario ----------------------------------------------------
        try {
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


        //Recebendo os argumentos passados
        Intent intent = getIntent();
        nome = intent.getStringExtra("nome");


        campo = (TextView) findViewById(R.id.leg_etapa);
        campo.setText("Etapa "+etapaatual+" de "+totaletapas);

        addListenerOnButton();

        edit_fone1 = (EditText) findViewById(R.id.fone1);
        // Landline fields get the watcher that picks the split point from the third digit, so they
        // also take mobile numbers; the mobile fields below always split after seven digits.
        edit_fone1.addTextChangedListener(new FoneFixoeCelTextWatcher(edit_fone1));

        edit_fone2 = (EditText) findViewById(R.id.fone2);
        edit_fone2.addTextChangedListener(new FoneFixoeCelTextWatcher(edit_fone2));

        edit_fone3 = (EditText) findViewById(R.id.fone3);
        edit_fone3.addTextChangedListener(new FoneFixoeCelTextWatcher(edit_fone3));

        edit_cel1 = (EditText) findViewById(R.id.cel1);
        edit_cel1.addTextChangedListener(new FoneCelTextWatcher(edit_cel1));
        edit_cel2 = (EditText) findViewById(R.id.cel2);
        edit_cel2.addTextChangedListener(new FoneCelTextWatcher(edit_cel2));
        edit_cel3 = (EditText) findViewById(R.id.cel3);
        edit_cel3.addTextChangedListener(new FoneCelTextWatcher(edit_cel3));

        edit_fone1.requestFocus();

        // Debug samples are set before BuscaRascunho, so each setText runs through the watchers:
        // "3999 9999" in fone1 becomes "(39) 99999-99", since its third digit is 9. A saved draft
        // then replaces them.
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        if (msgerrodebug.equals("On")) {
            edit_fone1.setText("3999 9999");
            edit_fone2.setText("3999 9998");
            edit_fone3.setText("3999 9997");
            edit_cel1.setText("9999 9999");
            edit_cel2.setText("9999 9998");
            edit_cel3.setText("9999 9997");
        }

        if (msgerrodebug.equals("On")) {
            setTitle("Adm_Add_02"+" "+nomeadmin);
        }else{
            setTitle("ADM: "+nomeadmin);
        }

        // Runs last, so a saved draft overrides the debug samples.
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
     * Lays out a number by its length alone, with the separator chosen from cli. Eight characters
     * give 4+4 ("39999999" becomes "3999 9999") and nine give 5+4. Ten give 2+4+4 ("2133334444"
     * becomes "21 3333 4444") and eleven give 2+5+4 ("21987654321" becomes "21 98765 4321"). Any
     * other length, such as the 15-character "(21) 98765-4321" the watchers produce, is returned
     * unchanged.
     */
    public String FormataFone(String fone){

        String tracomarca = " ";
        if (cli.equals("7")) {
            tracomarca = "-";
        }

        int x = fone.length();
        Log.d("WSX", "fone:"+fone+" comprimento:"+String.valueOf(x));

        switch(x)
        {
            case 8:
                fone = fone.substring(0, 4) +tracomarca+  fone.substring(4);
                Log.d("WSX", "x=8 lenght fone");
                break;

            case 9:
                fone = fone.substring(0, 5) +tracomarca+  fone.substring(5);
                Log.d("WSX", "x=9 lenght fone");
                break;

            case 10:
                //fixo
                fone = fone.substring(0, 2) + tracomarca + fone.substring(2,6) + tracomarca + fone.substring(6);
                Log.d("WSX", "x=10 lenght fone");
                break;
            case 11:
                //celular
                fone = fone.substring(0, 2) + tracomarca + fone.substring(2,7) + tracomarca + fone.substring(7);
                Log.d("WSX", "x=11 lenght fone");
                break;
            default :
                break;
        }

        return fone;
    }//FormataFone

    /**
     * Reads all six fields into the values Adm_Add_03 saves and lists each through FormataFone on
     * its own line; that formatting affects only the dialog. No field is required, so empty
     * numbers show as blank lines. SIM saves and advances, NÃO focuses the first landline field.
     */
    public void Confirmar() {
        //esconder o teclado
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_fone1.getWindowToken(), 0);//esconder o teclado

        fone1 = edit_fone1.getText().toString();
        fone2 = edit_fone2.getText().toString();
        fone3 = edit_fone3.getText().toString();
        cel1 = edit_cel1.getText().toString();
        cel2 = edit_cel2.getText().toString();
        cel3 = edit_cel3.getText().toString();

        String mensagem = FormataFone(fone1)+"\n"+FormataFone(fone2)+"\n"+FormataFone(fone3)+"\n"+FormataFone(cel1)+"\n"+FormataFone(cel2)+"\n"+FormataFone(cel3);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setTitle("Confirmar");
        builder.setMessage("O que você digitou está correto ?\n\n" + mensagem);
        builder.setIcon(R.drawable.ecomalerta);

        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Adm_Add_03();

            }
        });


        builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Editar();
            }
        });

        builder.show();

    }//Confirmar

    /**
     * Returns focus to the first landline field and asks the keyboard to show, so entries can be
     * corrected after NÃO.
     */
    public void Editar() {
        edit_fone1.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_fone1, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Writes the six raw field texts, watcher formatting included, into every adm_novocli row with
     * selecionado=1, then opens Adm_Add_03; if no row is marked nothing is saved, but the screen
     * still advances.
     */
    public void Adm_Add_03() {

        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

////grv1/////////////////
        //pegar dados do formulario ------------------------------------------
        String sql = "UPDATE adm_novocli set fone1 =?";
        sql = sql +", fone2 =?";
        sql = sql +", fone3 =?";
        sql = sql +", cel1 =?";
        sql = sql +", cel2 =?";
        sql = sql +", cel3 =?";

        sql = sql + " WHERE selecionado=1";

        bancodados.execSQL(sql, new Object[]{fone1, fone2, fone3, cel1, cel2, cel3});
        bancodados.close();
        Log.d("WSX sql", sql);
////fim grv1/////////////////

        try {
            Intent intent = new Intent(this, br.com.miverio.app54on.Adm_Add_03.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception e) {
            // A failure to start the next screen is reported in an alert rather than ending this
            // activity.
            MensagemAlerta("Erro", "Não foi possível avançar" + e);
        }

    }//Adm_Add_03


    /**
     * Shows info in a dialog whose single ok button only dismisses it.
     */
    public void MensagemAlerta(String titulo, String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setMessage(info);
        builder.setNeutralButton("ok", null);
        builder.show();
    }//mensagem alerta

    /**
     * Fills the six fields from the draft only when exactly one row is marked selecionado=1;
     * otherwise the fields keep their text.
     */
    public void BuscaRascunho() {

////busca1/////////////////
        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
        cursor = bancodados.rawQuery("SELECT * FROM adm_novocli WHERE selecionado=1", null);
        if (cursor.getCount() == 1) {

            //busca os dados
            cursor.moveToFirst();

            fone1 = cursor.getString(cursor.getColumnIndexOrThrow("fone1"));
            fone2 = cursor.getString(cursor.getColumnIndexOrThrow("fone2"));
            fone3 = cursor.getString(cursor.getColumnIndexOrThrow("fone3"));

            cel1 = cursor.getString(cursor.getColumnIndexOrThrow("cel1"));
            cel2 = cursor.getString(cursor.getColumnIndexOrThrow("cel2"));
            cel3 = cursor.getString(cursor.getColumnIndexOrThrow("cel3"));

            // Spaces are stripped before the texts go back into the fields, where setText triggers
            // the watchers. Stored "(21) 98765-4321" becomes "(21)98765-4321", and its digits
            // "21987654321" are laid out again as "(21) 98765-4321". A replacement shorter than
            // the text already in the field counts as a deletion and is left as set.
            fone1 = fone1.replaceAll(" ","");
            fone2 = fone2.replaceAll(" ","");
            fone3 = fone3.replaceAll(" ","");
            cel1 = cel1.replaceAll(" ","");
            cel2 = cel2.replaceAll(" ","");
            cel3 = cel3.replaceAll(" ","");

            edit_fone1.setText(fone1);
            edit_fone2.setText(fone2);
            edit_fone3.setText(fone3);
            edit_cel1.setText(cel1);
            edit_cel2.setText(cel2);
            edit_cel3.setText(cel3);

        }//if  com dados no banco


        bancodados.close();
////fim busca1/////////////////
    }//BuscaRascunho


    //FONES TEXTWATCHERS------------------------------------------------
    public class FoneFixoeCelTextWatcher implements TextWatcher
    {
        /**
         * Reformats its field as the user types, keeping only digits and laying them out as "(DD)
         * rest" or "(DD) part-part". The split falls after six digits when the third digit is not
         * 9 and after seven when it is. So "2133334444" gives "(21) 3333-4444" and "21987654321"
         * gives "(21) 98765-4321".
         */
        private final WeakReference<EditText> editTextWeakReference;
        /**
         * Set in beforeTextChanged when a change removes more characters than it inserts; such
         * deletions are never reformatted, so the user can erase through the parentheses and dash.
         */
        private boolean backspacingFlag = false;
        /**
         * Raised just before the watcher's own setText, which calls this watcher again; that
         * nested call only clears the flag, so the formatted text is not processed a second time.
         */
        private boolean editedFlag = false;
        /**
         * Number of characters after the cursor before the change; setSelection later puts the
         * cursor the same distance from the end of the new text.
         */
        private int cursorComplement;

        public FoneFixoeCelTextWatcher(EditText editText) {
            editTextWeakReference = new WeakReference<EditText>(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            EditText editText = editTextWeakReference.get();
            cursorComplement = s.length()-editText.getSelectionStart();
            // verificar caso seja  BackSpacing ou DELETE
            if (count > after) {
                backspacingFlag = true;
            } else {
                backspacingFlag = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        @Override
        public void afterTextChanged(Editable s) {

            EditText editText = editTextWeakReference.get();
            // Every non-digit is dropped, so the watcher's own parentheses, space and dash never
            // build up: "(21) 9876" yields "219876".
            String phone = s.toString().replaceAll("[^\\d]", "");

            int posicaoCelular = 6;//prreencher antes do 9


            // With fewer than three digits the split stays at 10, which is never used because the
            // full layout needs at least seven digits.
            if (phone.length() >= 3) {
                String cortar = phone.substring(2, 3);
                if (cortar.equals("9")) {
                    posicaoCelular = 7;//prreencher antes do 9
                } else {
                    posicaoCelular = 6;//prreencher antes do 9
                }
            } else {
                posicaoCelular = 10;//prreencher antes do 9
            }


            if (!editedFlag) {

                // Seven or more digits are split into area code, first part and rest, and the rest
                // may be shorter or longer than four: "2133334" gives "(21) 3333-4".
                if (phone.length() >= 7 && !backspacingFlag) {
                    editedFlag = true;
                    String ddd = phone.substring(0, 2);
                    String cel1 = phone.substring(2, posicaoCelular);
                    String cel2 = phone.substring(posicaoCelular);

                    String phoneFormatted = "("+ddd+") " + cel1 + "-" + cel2;

                    editText.setText(phoneFormatted);
                    editText.setSelection(editText.getText().length() - cursorComplement);
                } else if(phone.length() >= 2 && !backspacingFlag){
                    editedFlag = true;
                    String ddd = phone.substring(0, 2);
                    String firstPart = phone.substring(2);
                    String phoneFormatted = "("+ddd+") " + firstPart;

                    editText.setText(phoneFormatted);
                    editText.setSelection(editText.getText().length() - cursorComplement);
                }

            } else {
                // This is the nested call caused by the setText above; clearing the flag lets the
                // next real edit be formatted.
                editedFlag = false;
            }
        }

    }//FoneFixoeCelTextWatcher



    /**
     * Same mechanics as FoneFixoeCelTextWatcher, but the split always falls after seven digits
     * whatever the third digit is. "21987654321" gives "(21) 98765-4321", while a ten-digit
     * "2133334444" gives "(21) 33334-444".
     */
    public class FoneCelTextWatcher implements TextWatcher
    {
        private final WeakReference<EditText> editTextWeakReference;
        private boolean backspacingFlag = false;
        private boolean editedFlag = false;
        private int cursorComplement;

        public FoneCelTextWatcher(EditText editText) {
            editTextWeakReference = new WeakReference<EditText>(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            EditText editText = editTextWeakReference.get();
            cursorComplement = s.length()-editText.getSelectionStart();
            // verificar caso seja  BackSpacing ou DELETE
            if (count > after) {
                backspacingFlag = true;
            } else {
                backspacingFlag = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        @Override
        public void afterTextChanged(Editable s) {

            EditText editText = editTextWeakReference.get();
            String phone = s.toString().replaceAll("[^\\d]", "");

            int posicaoCelular = 7;//prreencher antes do 9

            if (!editedFlag) {

                if (phone.length() >= 7 && !backspacingFlag) {
                    editedFlag = true;
                    String ddd = phone.substring(0, 2);
                    String cel1 = phone.substring(2, posicaoCelular);
                    String cel2 = phone.substring(posicaoCelular);

                    String phoneFormatted = "("+ddd+") " + cel1 + "-" + cel2;

                    editText.setText(phoneFormatted);
                    editText.setSelection(editText.getText().length() - cursorComplement);
                } else if(phone.length() >= 2 && !backspacingFlag){
                    editedFlag = true;
                    String ddd = phone.substring(0, 2);
                    String firstPart = phone.substring(2);
                    String phoneFormatted = "("+ddd+") " + firstPart;

                    editText.setText(phoneFormatted);
                    editText.setSelection(editText.getText().length() - cursorComplement);
                }

            } else {
                editedFlag = false;
            }
        }

    }//FoneCelTextWatcher

    /**
     * Variant whose full layout starts as soon as the digits reach the split point, not at seven.
     * Six digits suffice when the third is not 9, so "213333" gives "(21) 3333-" with an empty
     * second part. A third digit 9 moves the split to seven.
     */
    public class FoneTextWatcher implements TextWatcher
    {
        private final WeakReference<EditText> editTextWeakReference;
        private boolean backspacingFlag = false;
        private boolean editedFlag = false;
        private int cursorComplement;

        public FoneTextWatcher(EditText editText) {
            editTextWeakReference = new WeakReference<EditText>(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            EditText editText = editTextWeakReference.get();
            cursorComplement = s.length()-editText.getSelectionStart();
            // verificar caso seja  BackSpacing ou DELETE
            if (count > after) {
                backspacingFlag = true;
            } else {
                backspacingFlag = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }//onTextChanged

        @Override
        public void afterTextChanged(Editable s) {

            EditText editText = editTextWeakReference.get();
            String phone = s.toString().replaceAll("[^\\d]", "");

            int posicao = 6;//prreencher antes do 9
            // Fewer than three digits keep the split at 6, so only the area-code branch can apply.
            if (phone.length() >= 3) {
                String cortar = phone.substring(2, 3);

                if (cortar.equals("9")) {
                    posicao = 7; //inserir traço ou espaço depois do 5 digito
                    Log.d("WSX", "Fone é celular");
                } else {
                    Log.d("WSX", "Fone é Fixo");
                }
            }


            if (!editedFlag) {

                // Unlike the other watchers, this threshold follows the split point, so a fixed
                // number formats one digit earlier than a mobile one.
                if (phone.length() >= posicao && !backspacingFlag) {
                    editedFlag = true;
                    String ddd = phone.substring(0, 2);
                    String cel1 = phone.substring(2, posicao);
                    String cel2 = phone.substring(posicao);

                    String phoneFormatted = "("+ddd+") " + cel1 + "-" + cel2;


                    editText.setText(phoneFormatted);
                    editText.setSelection(editText.getText().length() - cursorComplement);
                } else if(phone.length() >= 2 && !backspacingFlag){
                    editedFlag = true;
                    String ddd = phone.substring(0, 2);
                    String firstPart = phone.substring(2);
                    String phoneFormatted = "("+ddd+") " + firstPart;

                    editText.setText(phoneFormatted);
                    editText.setSelection(editText.getText().length() - cursorComplement);

                }

            } else {
                editedFlag = false;
            }
        }//afterTextChanged
    }//FoneTextWatcher

    //FIM FONES TEXTWATCHERS------------------------------------------------

}
