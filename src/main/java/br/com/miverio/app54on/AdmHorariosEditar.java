/*
 * An Android screen for editing one opening-hours entry. onCreate reads the web-service base
 * address from the local SQLite config table, then fills the time fields and weekday radio button
 * from the launching Intent; the times are chosen through 24-hour pickers. Confirmar validates the
 * input and asks for confirmation. On yes, TaskJsonGravarPre builds a GET URL, TaskJsonGravarNovo
 * calls it on a background thread and processarJsonGravar parses the reply.
 * TaskJsonGravarPostExecute then runs on the UI thread to hide the loading indicators and either
 * alert or go back. The hora_*, dia_semana and ret_info fields carry state between these steps,
 * and an id extra of "0" adds a second open/close pair.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdmHorariosEditar extends Activity {


    /**
     * Log tag used by the network and parsing code; onCreate logs under its own literal tags.
     */
    private static final String TAG = "WSX ADMHORARIOSEDITAR" ;
    private String page;
    protected EditText edit_horaabrir;
    protected EditText edit_horafechar;
    protected EditText edit_horaabrir2;
    protected EditText edit_horafechar2;
    String msgerrodebug;
    String erroconexao = "NÃO";

    int contador = 1, item = 1;
    protected TextView Opcao;
    protected TextView as2;
    protected TextView TextoContato;
    String bttxt = "";
    int ii;
    int maxregativ = 1;
    /**
     * Base URL prefix for the save request, read in onCreate. It stays "" if the config lookup
     * fails; the request URL then starts with "services/", new URL rejects it and the save ends as
     * "Failure".
     */
    String conexdb = "";
    String ret_info;
    String ret_sit;
    int color = 0;
    String nomebanco = "MiveRio";
    int itemtemp;
    private String URL_WS;
    String itemacao;
    Cursor cursor;
    /**
     * Opened and closed within onCreate only; no other method touches the database.
     */
    SQLiteDatabase bancodados = null;
    String origem = "";
    String userid;
    String codcli = "", codclipromo = "";
    String btn;
    /**
     * Period code sent as the ds parameter, e.g. "SEG" or "SEG-SEX". It starts from the Intent and
     * is replaced by onRadioButtonClicked.
     */
    String dia_semana = "";
    String hora_abrir = "";
    String hora_fechar = "";
    /**
     * The second pair stays "" unless id is "0", and is still sent as empty ha2/hf2 parameters in
     * that case.
     */
    String hora_abrir2 = "";
    String hora_fechar2 = "";
    String minute_fechar = "";

    String id = "";
    /**
     * Raw hour extras from the Intent, copied into hora_abrir/hora_fechar only as a complete pair.
     */
    String tempabrir = "";
    String tempfechar = "";

    Button buttonGravar;
    ImageButton buttonVoltarPadrao;
    Animation animation;
    ProgressBar progressbar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admhorarioseditar);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_press_animation);
        try {
            // Reads the service base address from the first row of config. Any failure is only
            // logged and leaves conexdb empty.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (final Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        progressbar = findViewById(R.id.loadingBar);



        // With the debug flag "On", the title shows the internal screen name instead of the
        // user-facing one.
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        if (msgerrodebug.equals("On")) {
            setTitle("AdmHorarios");
        } else {
            setTitle("Horários");
        }

        Log.d("WSX ACTITIVY", "********************* ADMHORARIOSEDITAR *****************");
        progressbar = findViewById(R.id.loadingBar);

        // The extras id, dia_semana, hora_abrir and hora_fechar are dereferenced below, so the
        // caller must supply them.
        codcli = getIntent().getStringExtra("codcli");
        codclipromo = getIntent().getStringExtra("codclipromo");
        userid = getIntent().getStringExtra("userid");
        origem = getIntent().getStringExtra("origem");
        id = getIntent().getStringExtra("id");

        dia_semana = getIntent().getStringExtra("dia_semana");
        tempabrir= getIntent().getStringExtra("hora_abrir");
        tempfechar = getIntent().getStringExtra("hora_fechar");

        // Both times must be non-empty to prefill the fields; e.g. "08:00" with "" leaves both
        // fields blank.
        if(tempabrir.length() > 0 && tempfechar.length() > 0) {
            hora_abrir = tempabrir;
            hora_fechar = tempfechar;
        }else{
            hora_abrir = "";
            hora_fechar = "";
        }

        Log.d("WSX origem", origem);

        buttonGravar = findViewById(R.id.buttonok);

        edit_horaabrir = findViewById(R.id.hora_abre);
        edit_horafechar = findViewById(R.id.hora_fecha);

        edit_horaabrir.setText(hora_abrir);
        edit_horafechar.setText(hora_fechar);

        // Only when id is "0" are the second-pair fields looked up, shown and given listeners.
        // Otherwise edit_horaabrir2/edit_horafechar2 stay null, which is why Confirmar reads them
        // only under the same check.
        if(id.equals("0")){
            edit_horaabrir2 = findViewById(R.id.hora_abre2);
            as2 = findViewById(R.id.as2);
            edit_horafechar2 = findViewById(R.id.hora_fecha2);
            edit_horaabrir2.setVisibility(View.VISIBLE);
            as2.setVisibility(View.VISIBLE);
            edit_horafechar2.setVisibility(View.VISIBLE);

            edit_horaabrir2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 13 and 30 only set the picker's starting position; the field changes only
                    // when the user confirms a time.
                    mostrarTimePickerDialog(edit_horaabrir2 , 13 , 30 );
                    Log.d("WSX ADMHORARIOSEDITAR", "ABRE mostrarTimePickerDialog");
                }
            });

            edit_horafechar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostrarTimePickerDialog(edit_horafechar2 , 18 , 00 );
                    Log.d("WSX ADMHORARIOSEDITAR", "ABRE mostrarTimePickerDialog");
                }
            });
        }
        edit_horaabrir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker opens at 09:00 for the first opening time and at 12:00 for the first
                // closing time below.
                mostrarTimePickerDialog(edit_horaabrir , 9 , 00);
                Log.d("WSX ADMHORARIOSEDITAR", "ABRE mostrarTimePickerDialog");
            }
        });

        edit_horafechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarTimePickerDialog(edit_horafechar , 12 , 00 );
                Log.d("WSX ADMHORARIOSEDITAR", "ABRE mostrarTimePickerDialog");
            }
        });


        // Preselects the radio button matching the Intent's code. An unknown code checks nothing
        // but leaves dia_semana as passed, so Confirmar still accepts and sends it.
        switch (dia_semana){
            case "DOM" :
                RadioButton button = (RadioButton) findViewById(R.id.bt_dom);
                button.setChecked(true);
                break;
            case "SEG" :
                button = (RadioButton) findViewById(R.id.bt_seg);
                button.setChecked(true);
                break;
            case "TER" :
                button = (RadioButton) findViewById(R.id.bt_ter);
                button.setChecked(true);
                break;
            case "QUA" :
                button = (RadioButton) findViewById(R.id.bt_qua);
                button.setChecked(true);
                break;
            case "QUI" :
                button = (RadioButton) findViewById(R.id.bt_qui);
                button.setChecked(true);
                break;
            case "SEX" :
                button = (RadioButton) findViewById(R.id.bt_sex);
                button.setChecked(true);
                break;
            case "SÁB" :
                button = (RadioButton) findViewById(R.id.bt_sab);
                button.setChecked(true);
                break;
            case "SEG-SEX" :
                button = (RadioButton) findViewById(R.id.bt_segsex);
                button.setChecked(true);
                break;
            case "SÁB-DOM" :
                button = (RadioButton) findViewById(R.id.bt_sabdom);
                button.setChecked(true);
                break;
            case "SEG-DOM" :
                button = (RadioButton) findViewById(R.id.bt_segdom);
                button.setChecked(true);
                break;
        }


        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);

        // The toolbar back button plays the press animation and leaves through the same Voltar
        // path as the system back key.
        buttonVoltarPadrao.setOnClickListener(view -> {
            buttonVoltarPadrao.startAnimation(animation);
            Voltar();
        });


        // The save button's listener is attached separately, after all views are bound.
        addListenerOnButton();

    }
    /**
     * Opens a 24-hour TimePickerDialog at the given start time. On selection it writes zero-padded
     * "HH:mm" into the field; e.g. hour 9, minute 5 becomes "09:05".
     */
    private void mostrarTimePickerDialog(EditText editText , int hora , int minuto) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this,
                (view, hourOfDay, minuteOfHour) -> {
                    // Ação a ser executada quando o usuário selecionar a hora
                    // Aqui você pode atualizar seu EditText com o horário selecionado
                    editText.setText(String.format("%02d:%02d", hourOfDay, minuteOfHour));
                },
                hora,
                minuto,
                true // 24 horas
        );

        timePickerDialog.show(); // Mostra o TimePickerDialog

    }
    /**
     * Hides the soft keyboard attached to the given view's window; Confirmar does the same inline
     * for edit_horaabrir.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void addListenerOnButton() {

        // Gravar runs Confirmar, which only opens the confirmation dialog; nothing is sent until
        // the user answers yes.
        buttonGravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Confirmar();
            }
        });
    }
    /**
     * Receives the clicked RadioButton and maps its id to the same period codes that onCreate's
     * switch recognizes. Each break sits outside its if, so an unchecked event changes nothing.
     */
    public void onRadioButtonClicked(View view) {
        // sempre que houver uma nova seleção, este método sera chamado.
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.bt_seg:
                if (checked)
                    dia_semana = "SEG";
                break;
            case R.id.bt_ter:
                if (checked)
                    dia_semana = "TER";
                break;
            case R.id.bt_qua:
                if (checked)
                    dia_semana = "QUA";
                    break;
            case R.id.bt_qui:
                if (checked)
                    dia_semana = "QUI";
                    break;
            case R.id.bt_sex:
                if (checked)
                    dia_semana = "SEX";
                    break;
            case R.id.bt_sab:
                if (checked)
                    dia_semana = "SÁB";
                    break;
            case R.id.bt_dom:
                if (checked)
                    dia_semana = "DOM";
                    break;
            case R.id.bt_segsex:
                if (checked)
                    dia_semana = "SEG-SEX";
                    break;
            case R.id.bt_sabdom:
                if (checked)
                    dia_semana = "SÁB-DOM";
                    break;
            case R.id.bt_segdom:
                    if (checked)
                        dia_semana = "SEG-DOM";
                        break;

        }
    }

    /**
     * Runs each check in turn, and a later failure overwrites v_msg. With no period and empty
     * times, only the hours message is shown.
     */
    public void Confirmar() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edit_horaabrir.getWindowToken(), 0);
        // String flag: "1" means valid; any failed check sets it to "0".
        String validou = "1" ;
        String v_msg = "";

        hora_abrir = edit_horaabrir.getText().toString();
        hora_fechar = edit_horafechar.getText().toString();

        ///      *** valida o período
        if (dia_semana.equals("")){
            validou = "0";
            v_msg = "Informe o período da semana";
        }
        ///      *** valida o hora inicial e final
        if (hora_abrir.equals("") || hora_fechar.equals("")   ){
            validou = "0";
            v_msg = "Informe o horário inicial e final.";
            Log.d("WSX ADMHORARIOSEDITAR", "hora_abrir: " + hora_abrir );
            Log.d("WSX ADMHORARIOSEDITAR", "hora_fechar: " + hora_fechar);
        }
        // In the second pair, an opening time without a closing time fails. A closing time alone
        // passes, is left out of the summary and is still sent as hf2.
        if (id.equals("0")){
            hora_abrir2 = edit_horaabrir2.getText().toString();
            hora_fechar2 = edit_horafechar2.getText().toString();
            if (!hora_abrir2.equals("")){
                if (!hora_fechar2.equals("")){

                }else{
                    validou = "0";
                    v_msg = "Informe o horário inicial e final.";
                    Log.d("WSX ADMHORARIOSEDITAR", "hora_abrir2: " + hora_abrir2);
                    Log.d("WSX ADMHORARIOSEDITAR", "hora_fechar2: " + hora_fechar2);
                }
            }
        }
        // On failure only the alert is shown; no request is made.
        if (validou.equals("0")) {
            MensagemAlerta("", v_msg);
        } else {
            String mensa;
            mensa = dia_semana ;
            mensa = mensa + "\nAbre: " + hora_abrir;
            mensa = mensa + "\nFecha: " +  hora_fechar;
            // The second pair appears in the summary only when its opening time was filled.
            if (id.equals("0") && !hora_abrir2.equals("")){
                mensa = mensa + "\nAbre: " + hora_abrir2;
                mensa = mensa + "\nFecha: " + hora_fechar2;
            }

            // Shows the period and times for review; only "SIM" proceeds to TaskJsonGravarPre,
            // while "NÃO" just closes the dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
            dialog.setTitle("Confirmar");
            dialog.setMessage("O que você digitou está correto ?" + "\n" + "\n" +mensa);
            dialog.setIcon(R.drawable.ecomalerta);
            dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TaskJsonGravarPre();
                }
            });
            dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }
    /**
     * Shows the progress bar and a non-cancelable loading dialog, then builds the URL from the
     * shared fields. Only ds is URL-encoded; the other values are concatenated as they are, e.g.
     * "ha=09:00".
     */
    public void TaskJsonGravarPre(){
        progressbar.setVisibility(View.VISIBLE);
        URL_WS = conexdb + "services/adm/adm_anunciante_horario_gravar.php?cli=" + codclipromo + "&userid=" + userid  + "&codcli=" + codcli + "&ha=" + hora_abrir + "&hf=" + hora_fechar + "&ha2=" + hora_abrir2 + "&hf2=" + hora_fechar2 + "&id=" + id ;
        try {
            // Encoding keeps the accented codes valid in a query; e.g. "SÁB-DOM" becomes
            // "S%C3%81B-DOM".
            URL_WS = URL_WS+ "&ds=" + java.net.URLEncoder.encode(dia_semana, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("WSX ADMHORARIOSEDITAR" , "TaskJsonGravarPre URL_WS: " + URL_WS);
        // The dialog is held in a static field so TaskJsonGravarPostExecute can close it later via
        // closeLoadingDialog.
        AdmHorariosEditar.loadDataWithMessage(this , "Aguarde...");
        TaskJsonGravarNovo(URL_WS);


    }
    //####################### NOVO GRAVAR#######
    private void TaskJsonGravarNovo(String url) {
        // Android forbids network calls on the main thread, so the request runs here. Every
        // outcome, including parse errors thrown from processarJsonGravar, ends by posting
        // TaskJsonGravarPostExecute to the UI thread so the loading dialog is closed.
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;

            try {
                URL urlObj = new URL(url);
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                // Both limits are 30000 ms; exceeding either surfaces as SocketTimeoutException.
                urlConnection.setConnectTimeout(30000); // 30 segundos de timeout
                urlConnection.setReadTimeout(30000);    // 30 segundos de timeout

                // Any status other than 200 is treated as failure without reading the body.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // readLine drops line breaks, so the lines are joined into one string, which
                    // is harmless for JSON.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    // Processar o resultado ainda nesta thread
                    processarJsonGravar(result.toString());
                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "Failure";
                    runOnUiThread(() -> TaskJsonGravarPostExecute());
                }
            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "Failure";
                runOnUiThread(() -> TaskJsonGravarPostExecute());
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "Failure";
                runOnUiThread(() -> TaskJsonGravarPostExecute());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Expects {"retorno":[...]}, whose first element may be a nested object or a string holding
     * JSON; getString(0) yields text in both cases, which is tokenized again. A non-object first
     * element throws ClassCastException, which reaches the Exception catch in TaskJsonGravarNovo
     * and sets "Failure" there.
     */
    private void processarJsonGravar(String result){
        try{
            // Overwritten by the server value or by "Failure" before any post-execute is
            // scheduled.
            ret_info="FAILURE";
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");
            JSONObject mainObject = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();

            // Only the exact value "Failure" is treated as an error later. Any other server text,
            // e.g. "OK", counts as success.
            ret_info = mainObject.getString("ret_info");

            // Agora chame o método de pós-execução na UI Thread
            runOnUiThread(() -> TaskJsonGravarPostExecute());

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "Failure";
            runOnUiThread(() -> TaskJsonGravarPostExecute());
        }
    }
    public void TaskJsonGravarPostExecute(){
        AdmHorariosEditar.closeLoadingDialog();
        // Hides the inline progress bar as well as the static loading dialog, since
        // TaskJsonGravarPre showed both.
        if(progressbar.isShown()) {progressbar.setVisibility(View.GONE);}

        // On failure the user stays on the screen with the entered values intact and can try
        // again.
        if (ret_info.equals("Failure")){
            MensagemAlerta("", "Houve um erro ao editar este horário");
        }else{
            Voltar();
        }
    }


    //###################################### Botão Voltar #######################
    public void onBackPressed() {
        // The system back key leaves through Voltar, so the list screen is relaunched instead of
        // simply popping this one.
        Voltar();
    }
    /**
     * Finishes this screen and starts AdmHorarios with the client identifiers and a fixed origem
     * of "Home_Anunciante". The edited id and times are not passed back.
     */
    public void Voltar() {
        try {
            finish();
            Intent objIntent = new Intent(AdmHorariosEditar.this, AdmHorarios.class);
            objIntent.putExtra("codcli", codcli);
            objIntent.putExtra("codclipromo", codclipromo);
            objIntent.putExtra("userid", userid);
            objIntent.putExtra("origem", "Home_Anunciante");
            objIntent.setAction(Intent.ACTION_MAIN);
            startActivity(objIntent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }
    /**
     * Restarts this screen with its original Intent and no transition animation, so the original
     * extras are read again.
     */
    public void Refresh() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }
    /**
     * Generic alert whose single "ok" button only dismisses it; used for validation and save
     * errors.
     */
    public void MensagemAlerta(String titulo , String msg){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialog.setTitle(titulo);
        dialog.setMessage(msg);
        dialog.setNeutralButton("ok", null);
        dialog.show();
    }


    /**
     * Static so the static helpers can reach it. It holds only the most recently created dialog,
     * so a second loadDataWithMessage replaces the reference.
     */
    private static AlertDialog loadingDialog;

    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setMessage(message);
        dlgAlert.setCancelable(false);

        // Create the dialog but don't show it yet
        loadingDialog = dlgAlert.create();

        // Now show the dialog
        loadingDialog.show();
    }

    /**
     * The null and isShowing checks make this a no-op when no dialog was created or it is already
     * gone.
     */
    public static void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


}
