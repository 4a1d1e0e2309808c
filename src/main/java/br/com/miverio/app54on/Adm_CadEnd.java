/*
 * Asks for an 8-digit CEP, looks it up on the ViaCEP web service in a background task and, once
 * the user confirms the returned address, hands it to Adm_CadEndConfFinal. onCreate reads client
 * and guide codes from the Usuario config table and the user id and admin name from its login
 * table. The OK button shows the progress bar and calls ConsultarCep, which builds URL_WS and
 * starts TaskJson. The task's background step fills the address fields and the status strings
 * ret_info, cepunico and erroconexao through JSONFile and GetHttp, and onPostExecute passes them
 * to TratarRetorno on the UI thread. Because these shared fields carry results between the
 * threads, ConsultarCep resets the status strings it relies on before each lookup.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Adm_CadEnd extends Activity {

    private String URL_WS;
    private String page;
    private ProgressDialog pd;
    Cursor cursor; Button button;
    String nomebanco="MiveRio";
    String nomebancousuario="Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    protected EditText editcep;
    String data = "",texto="",erroconexao="";
    String cli="",guia="";
    String nome="",cidade="",uf="",cep="",logra="",logradouro="";
    String bairro="",bairro_cod="";
    String cepunico="";
    String ret_info="";
    String re="";
    String id="";
    String msgerrodebug="",origem="";
    protected TextView campo,textoinicial;
    String etapaatual="5",totaletapas="6";
    String nomeadmin="";
    ProgressBar progressbar;

    String userid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("WSX ACTITIVY","********************* ADM_CadEnd");

        setContentView(R.layout.adm_cadend);

        campo = (TextView) findViewById(R.id.leg_etapa);
        campo.setText("Etapa " + etapaatual + " de " + totaletapas);

        progressbar = ((ProgressBar) findViewById(R.id.loadingBar));

        addListenerOnButton();
        textoinicial = (TextView) findViewById(R.id.TxtDica);
        // Starts from the caller's userid; a single login row read below replaces it.
        userid = getIntent().getStringExtra("userid");

        origem = getIntent().getStringExtra("origem"); Log.d("WSX origem",origem);

        editcep = (EditText) findViewById(R.id.edittextcep);

        //*************************************
        //(Optional) carregar automatico o cep
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // In debug mode the CEP field is pre-filled with a fixed test value so the lookup can be
        // run without typing.
        if(msgerrodebug.equals("On"))
            editcep.setText("91910530");
        //*************************************



        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE,
                null);
        // Here the config table is read from the Usuario database, not from MiveRio; cli and guia
        // are set only when exactly one config row exists.
        String SQL = "SELECT editora,guia FROM config";
        cursor = bancodadosusuario.rawQuery(SQL, null);
        if(cursor.getCount()==1){
            cursor.moveToFirst();
            cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            guia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));}

        cursor = bancodadosusuario.rawQuery("select free5,free1 from login", null);
        // When there is exactly one login row, its free1 column overrides the userid received in
        // the intent, and free5 gives the admin name shown in the title.
        if(cursor.getCount()==1){try {
            cursor.moveToFirst();
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));}
        catch (Exception e){ MensagemAlerta("Erro", "Erro interno, relate erro n\u00ba 1: " + e);}}

        if(msgerrodebug.equals("On")) setTitle("Adm_CadEnd " + nomeadmin);
        else setTitle("ADM: " + nomeadmin);
    }

    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // The bar is shown before validation, so every later path must hide it:
                    // MensagemAlerta does so for errors and onPostExecute does so after the
                    // lookup.
                    progressbar.setVisibility(View.VISIBLE);
                    ConsultarCep();
                    }
        });
    }

    public void ConsultarCep() {
        Log.d("WSX consultar cep()",origem);
        editcep = (EditText) findViewById(R.id.edittextcep);
        cep = editcep.getText().toString();

        // Only the length is checked: a 7-character entry is rejected here, while the content is
        // never checked for digits.
        if(cep.length()<8){
            MensagemAlerta("Oops!","Seu CEP deve conter 8 d\u00edgitos");
        }else{
            // Reset before each lookup so an error or a street-less result from an earlier query
            // does not carry over; JSONFile sets erroconexao to "SIM" on any exception and sets
            // cepunico to "True" for a result with no street.
            erroconexao = "N\u00c3O";
            cepunico = "";

            // The text is placed in the URL path exactly as typed.
            URL_WS = "https://viacep.com.br/ws/" + cep + "/json/";

            Log.d("WSx", URL_WS);

            new TaskJson().execute();

        }
    }

    /**
     * doInBackground runs the HTTP request off the UI thread; onPostExecute runs back on the UI
     * thread, where showing dialogs and changing views is allowed.
     */
    private class TaskJson extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            run_busca_viacep();

            return null;
        }
        @Override
        protected void onPostExecute(Void resultado) {
            if(progressbar.isShown())progressbar.setVisibility(View.GONE);
            TratarRetorno();

        }
    }

    /**
     * Checks run in a fixed order: a connection error or a result other than "Success" both give
     * "not found"; a success with cepunico "True" (the CEP has no street) is refused; only a
     * success with a street reaches Confirmar.
     */
    public void TratarRetorno(){
        Log.d("WSx tratar retorno()",origem);
        Log.d("WSx RE",re);
        if(erroconexao.equals("N\u00c3O")){
            if(ret_info.equals("Success")){
                if(cepunico.equals("True")){
                    Log.d("WSX","CEP UNICO");
                    MensagemAlerta("Oops!","S\u00f3 \u00e9 poss\u00edvel cadastrar-se com cep por ruas.");
                }else{
                    Confirmar();
                }
            }else{
                MensagemAlerta("Oops!","N\u00e3o foi poss\u00edvel encontrar este cep.");
            }
        }else{
            MensagemAlerta("Oops!","N\u00e3o foi poss\u00edvel encontrar este cep.");
        }


    }

    /**
     * Builds a multi-line summary; for example street "Rua A", district "Centro", city "X", CEP
     * 12345678 and state "RS" give "Rua A\nBairro: Centro\nCidade: X\nCEP: 12345678 Uf: RS
     * Brasil".
     */
    public void Confirmar() {
        //Fecha Teclado
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(editcep.getWindowToken(), 0);

        texto = logradouro;
        texto=texto+"\nBairro: "+ bairro;
        texto=texto+"\nCidade: "+ cidade;
        texto=texto+"\nCEP: "+ cep + " Uf: " + uf + " Brasil";

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);

        builder.setTitle("Confirmar");
        builder.setMessage("O endere\u00e7o est\u00e1 correto ?\n\n" + texto);
        builder.setIcon(R.drawable.ecomalerta);

        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                Adm_EcomCadEndConfFinal();
            }
        });
        // Declining only closes the dialog, leaving the CEP field available for a new query.
        builder.setNegativeButton("N\u00c3O", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * finish() only marks this screen for closing, so the intent below is still started and this
     * screen is not left in the back stack. The captacao extra tells the next screen which screen
     * the address came from; any exception is ignored without a message.
     */
    public void Adm_EcomCadEndConfFinal() {
        try {
            finish();
            Intent it = new Intent(this, Adm_CadEndConfFinal.class);
            it.setAction(android.content.Intent.ACTION_MAIN);
            it.putExtra("userid", userid);
            it.putExtra("Pais", "Brasil");
            it.putExtra("Cidade", cidade);
            it.putExtra("Cep", cep);
            it.putExtra("Bairro",bairro);
            it.putExtra("Uf",uf);
            it.putExtra("Logradouro", logradouro);
            it.putExtra("origem", origem);
            it.putExtra("captacao","Adm_CadEnd");
            startActivity(it);
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the background thread; JSONFile handles its own errors, so this catch is reached
     * only by exceptions outside it.
     */
    public void run_busca_viacep() {
        try {
            JSONFile(URL_WS);

            Log.d("run_busca_viacep",origem);

        } catch (Exception e) {
            Log.e("WSx",e.toString());
            setTitle("Erro...run busca remoto");
        }
    }

    /**
     * Fetches the page, parses it as a JSON object and copies the street, district, city and state
     * into the shared fields for TratarRetorno to read.
     */
    private void JSONFile(String ADD) {

        try {
            GetHttp gethttp = new GetHttp(ADD);

            page = gethttp.page;

            JSONObject json = (JSONObject)new JSONTokener(page).nextValue();

            Log.d("WS LINE","ret_info:"+json);

            // ViaCEP answers an unknown CEP with an erro flag; here only a body whose JSON text is
            // exactly that is treated as failure.
            if(json.toString().equals("{\"erro\":true}")){
                ret_info="Failure";
                Log.d("WSX","Failure");

            }else{
                logradouro=json.getString("logradouro");
                bairro     =json.getString("bairro");
                cidade     =json.getString("localidade");
                uf     =json.getString("uf");

                // Status is derived from the fields: street "" and city "X" give cepunico "True"
                // and ret_info "Success" (later refused as street-less); both empty give
                // "Failure"; a filled street and city give "Success".
                if(logradouro.equals("")) cepunico="True";

                if(!cidade.equals("")) ret_info="Success";

                if(cidade.equals("") && logradouro.equals("")) ret_info="Failure";

            }

            Log.d("WS LINE","ret_info:"+ret_info);
            Log.d("WS LINE","CIDADE:"+cidade);
            Log.d("WS LINE","LOGRADOURO:"+logradouro);

            Log.d("WSC",ADD);

        } catch (Exception e) {
            Log.e("WSC",e.toString());
            erroconexao="SIM";
            Log.d("WSX ", "erroconexao:" + erroconexao);
        }
    }

    /**
     * The constructor performs the whole GET request and joins the response lines with the
     * platform line separator into page. On any error it only logs, leaving page empty, so the
     * failure shows up when JSONFile parses the empty text.
     */
    class GetHttp {
        public String page = "";
        public GetHttp(String ADD) throws Exception {

            BufferedReader reader = null;
            try{
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                HttpGet httpget = new HttpGet();

                httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
                httpget.setURI(new URI(ADD));
                HttpResponse response = client.execute(httpget);

                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + NL);
                }
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            }catch(Exception ex){
                Log.e("GetHttp",ex.toString());
            } finally{
                // Closes the reader even when reading failed part-way; after the normal close
                // inside the try, a second close of a BufferedReader has no effect.
                if(reader != null){
                    try{
                        reader.close();
                    }catch(IOException ex){
                        Log.e("GetHttp",ex.toString());
                    }
                }
            }
        }
    }

    public void MensagemAlerta(String titulo,String mensagem){
        // Hides the progress bar so that every error path, including the short-CEP check, ends the
        // loading indicator.
        if(progressbar.isShown())progressbar.setVisibility(View.GONE);
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(mensagem);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

}
