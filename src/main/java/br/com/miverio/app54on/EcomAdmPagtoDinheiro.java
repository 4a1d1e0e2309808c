/*
 * Android screen that reads and changes whether a store accepts cash payment, backed by two HTTP
 * services whose JSON replies hold a "retorno" array. onCreate loads the base URL, store id and
 * user id from local SQLite tables, then starts Json_Ler. Json_Ler fills the form through
 * MontaPagina. From there the OK button leads through Confirmar and Gravar to Json_Gravar. The
 * tasks share results with the screen through fields: erroconexao, ret_info, ret_msg,
 * dinheiro_ativo, dica, URL_WS and page. On a successful save, Voltar returns to EcomAdmPagtoMenu.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmPagtoDinheiro extends Activity {

    /**
     * Set to "SIM" by either JSON reader when a request or parse throws; the result handlers test
     * only for "SIM", so the initial value just means no failure yet.
     */
    String erroconexao="NÃO"; // SIM ou NAO
    /**
     * Base address read from the config table; both service URLs are built by appending a path
     * straight onto it.
     */
    String conexdb="";
    String ret_info=""; // SUCCESS ou Mensagem em caso de Erro
    String ret_msg=""; // Dados de retorno
    String msgerrodebug="";

    ImageButton buttonVoltarPadrao;
    Cursor cursor;

    private ProgressDialog pd;
    ProgressBar progressbar;

    /**
     * Holds "True" or "False" as text: first the server value from the read, then whatever the
     * checkbox sets; Gravar sends it unchanged as the da parameter.
     */
    String dinheiro_ativo = "";

     CheckBox checkbox_online_ativo;

     protected TextView textoInstrucoes;

    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;

    String userid = "";
    String lojaid="";

    String dica="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmpagtodinheiro);

        Log.d("WSX ACTITIVY", "********************* EcomAdmPagtoDinheiro ***************");

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        pd = new ProgressDialog(this, R.style.EcomStyledDialog);

        textoInstrucoes = (TextView) findViewById(R.id.textoInstrucoes);

        try {
            // Reads conexdb from the first row of config; if the table or row is missing, the
            // exception is only logged and conexdb stays "", so the later request fails and the
            // error dialog closes the screen.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config",null);
            cursor.moveToFirst();
            conexdb=cursor.getString( cursor.getColumnIndexOrThrow("conexdb") );
        } catch (Exception ex) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
            // The store id is taken only when ecomlojistaadmin has exactly one row; with zero or
            // several rows lojaid stays "" and is sent empty.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                lojaid=cursor.getString( cursor.getColumnIndexOrThrow("ecomlojaid") );
            }
        } catch (Exception e) {
            Log.e("WS 1",e.toString() );
        } finally {
            bancodados.close();
        }

        checkbox_online_ativo = (CheckBox) findViewById(R.id.checkbox_online_ativo);

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
            // As with the store, userid comes from column free1 only when login holds exactly one
            // row, and any error here is ignored silently.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        }catch (Exception e){
        }finally {
            bancodadosusuario.close();
        }

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Voltar();
            }
        });

        // The read task runs once per creation, and the form is only filled once it reports
        // SUCCESS.
        new Json_Ler().execute();

    }

    @Override
    public void onBackPressed() {
        // Voltar already finishes this screen and opens the menu; the super call then performs the
        // default back handling on top of that.
        Voltar();
        super.onBackPressed();
    }

    /**
     * Closes this screen and opens the payment menu as a new MAIN action, logging any launch
     * error.
     */
    public void Voltar() {
        this.finish();
        try {
            Intent i = new Intent(this, EcomAdmPagtoMenu.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception ex) {
            Log.e("WSX ",ex.toString());
        } finally {
            bancodados.close();
        }
    }

    public void checkbox_clicked_online_ativo(View v){


        // Only updates the pending value and warns about its effect; nothing is sent until the
        // user confirms through the OK button.
        if(checkbox_online_ativo.isChecked()){
            dinheiro_ativo="True";
            MensagemAlerta("Aviso","Ao gravar você estará autorizando pagamento em Dinheiro");
        }else{
            dinheiro_ativo="False";
            MensagemAlerta("Aviso","Ao gravar você estará suspendendo o pagamento em Dinheiro");
        }

    }

    Button button;

    public  void MontaPagina(){


        textoInstrucoes.setText(dica);

        // Only "True" ticks the box; any other server value leaves the checkbox in its layout
        // state, while dinheiro_ativo keeps that raw value.
        if(dinheiro_ativo.equals("True")){
            checkbox_online_ativo.setChecked(true);
        }

        // The OK button is shown and wired only here, that is, after a successful read, so a save
        // always starts from loaded data.
        button = (Button) findViewById(R.id.buttonok);
        button.setVisibility(View.VISIBLE);

        addListenerOnButton();

    }

    public void addListenerOnButton() {

        button = (Button) findViewById(R.id.buttonok);

        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Confirmar();
            }

        });

    }

    public  void Confirmar(){

        String avisoconfirmacao="";

        // Any value other than exactly "True", including a raw server value the checkbox never
        // touched, is shown to the user as NÃO.
        if(dinheiro_ativo.equals("True")){
            avisoconfirmacao="Dinheiro Ativo: SIM";
        }else{
            avisoconfirmacao="Dinheiro Ativo: NÃO";
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alert.setTitle("Confirmar");
        alert.setMessage("O que você digitou está correto ?\n\n"+avisoconfirmacao);
        alert.setIcon(R.drawable.ecomalerta);
        alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the SIM answer reaches the server; NÃO just dismisses the dialog and keeps
                // the edited value on screen.
                Gravar();
            }
        });

        alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });

        alert.show();

    }

    /**
     * Fetches the current setting off the main thread; the progress bar covers the request, and
     * the fields it fills are read in onPostExecute.
     */
    public class Json_Ler extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_pagto_dinheiro_ler.php?";
            URL_WS+="userid="+userid;
            URL_WS+="&lojaid="+lojaid;

            Log.d("WSX",URL_WS);

            File_JSON_Ler(URL_WS);

            return null;

        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            // A transport or parse failure is checked before the server status, so any "SIM" wins
            // even if ret_info was set before the throw.
            if (erroconexao.equals("SIM")) {
                MensagemAlertaVoltar("Houve um erro inesperado.");
            } else if (ret_info.equals("SUCCESS")) {
                MontaPagina();
            }else{
                // Both failure messages use MensagemAlertaVoltar, whose OK button finishes the
                // screen, so an unreadable setting can never be edited.
                MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
            }

        }

    }

    private String URL_WS;
    private String page;


    /**
     * Sends the save request and keeps r and re from the last element of "retorno"; for example,
     * with two entries, the second entry's values are the ones the result handler sees.
     */
    private void File_Json_Gravar(String url) {

        try {
            page = new GetHttp(url).page;
            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray tdinfo = jsonObject.getJSONArray("retorno");

            for (int j = 0; j < tdinfo.length(); j++) {
                String registro = tdinfo.getString(j);
                JSONObject td = (JSONObject) new JSONTokener(registro).nextValue();
                ret_info = td.getString("r");
                ret_msg = td.getString("re");
            }

            Log.d("WSX", " Sincronizado com sucesso");

        } catch (Exception ex) {
            Log.e("WSX", " erro "+ex.toString());
            erroconexao = "SIM";
        }

    }

    /**
     * The status is read from element 0 of "retorno"; an empty array makes getString(0) throw,
     * which is caught and marked as a connection error.
     */
    private void File_JSON_Ler(String url) {

        try {
            page = new GetHttp(url).page;
            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray tdinfo = jsonObject.getJSONArray("retorno");

            // If the request failed, page is "", and JSONTokener.nextValue throws on empty input,
            // so a failed fetch ends in the catch block rather than in an empty result.
            JSONObject td = (JSONObject) new JSONTokener(tdinfo.getString(0)).nextValue();
            ret_info = td.getString("r");
            ret_msg = td.getString("re");

            if (ret_info.equals("SUCCESS")) {

                // Each element overwrites dinheiro_ativo and dica, so with several entries the
                // last one wins; every element must carry both keys or the whole read counts as an
                // error.
                for (int j = 0; j < tdinfo.length(); j++) {
                    td = (JSONObject) new JSONTokener(tdinfo.getString(j)).nextValue();

                    dinheiro_ativo = td.getString("dinheiro_ativo");
                    dica = td.getString("dica");

                }
            }

        } catch (Exception ex) {
            Log.e("WSX", ex.toString());
            erroconexao = "SIM";
        }

    }

    /**
     * Performs a blocking GET and exposes the body in page; it must run off the main thread, as
     * both async tasks do.
     */
    class GetHttp {
        public String page;

        public GetHttp(String url) throws Exception {
            page = "";
            BufferedReader reader = null;

            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");

                request.setURI(new URI(url));
                // Any failure from here on is caught and only logged, so callers see page as ""
                // rather than an exception, even though the constructor declares throws.
                HttpResponse response = client.execute(request);

                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer ret = new StringBuffer("");
                String line = "";

                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = reader.readLine()) != null) {
                    // Each line is re-joined with the platform separator, so the body gains a
                    // trailing separator, which the JSON parser ignores.
                    ret.append(line + NL);
                    Log.d("GetHttp", ret.toString());
                }

                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = ret.toString();

            } catch (Exception e) {
                Log.d("GetHttp", e.toString());
            } finally {

                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.d("GetHttp", e.toString());
                    }

            }
        }
    }

    /**
     * Saves the setting in the background while the modal progress dialog blocks input.
     */
    public class Json_Gravar extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pd.setMessage("Aguarde, atualizando configuração da loja.");
            pd.show();
            // Clears the results left by the earlier read; otherwise its SUCCESS would be reported
            // as a successful save even when the save returned nothing.
            erroconexao = "";
            ret_info="";

        }

        @Override
        protected Void doInBackground(String... url) {

            // The URL comes from the URL_WS field set in Gravar, not from the execute argument, so
            // Gravar must assign it before starting this task.
            File_Json_Gravar(URL_WS);

            return null;

        }


        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            pd.dismiss();

                // A connection error shows a plain alert and keeps the screen open so the user can
                // retry; only SUCCESS confirms with a toast and returns to the menu.
                if (erroconexao.equals("SIM")) {
                    MensagemAlerta("Erro", "Houve um erro inesperado.");
                } else if (ret_info.equals("SUCCESS")) {
                    Toast.makeText(EcomAdmPagtoDinheiro.this, "Configuração Atualizada", Toast.LENGTH_SHORT).show();
                    Voltar();
                }else{
                    MensagemAlerta("Erro", "Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
                }

        }

    }

    public void Gravar() {

        // Builds the save request from the same user and store ids as the read, adding da with the
        // current "True" or "False" text.
        URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_pagto_dinheiro_gravar.php?";
        URL_WS+="userid="+userid;
        URL_WS+="&lojaid="+lojaid;
        URL_WS+="&da="+dinheiro_ativo;

        Log.d("WSX Json",URL_WS);

        new Json_Gravar().execute(URL_WS);

    }


    public String RemoveAcentos(String str) {
        str = str.replaceAll("[ÀÁÂÃÄ]", "A");
        str = str.replaceAll("[àáâãä]", "a");
        str = str.replaceAll("[ÈÉÊË]", "E");
        str = str.replaceAll("[èéêë]", "e");
        str = str.replaceAll("[ÌÍÎÏ]", "I");
        str = str.replaceAll("[ìíîï]", "i");
        str = str.replaceAll("[ÒÓÔÕÖ]", "O");
        str = str.replaceAll("[òóôõö]", "o");
        str = str.replaceAll("[ÙÚÛÜ]", "U");
        str = str.replaceAll("[ùúûü]", "u");
        str = str.replaceAll("[Ç]", "C");
        str = str.replaceAll("[ç]", "c");
        str = str.replaceAll("[Ñ]", "N");
        str = str.replaceAll("[ñ]", "n");
        str = str.replaceAll(" ", "%20");
        return str;
    }

    /**
     * Shows a dismiss-only dialog; the screen stays open after it.
     */
    public void MensagemAlerta(String titulo,String msg){

        AlertDialog.Builder alerta = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        alerta.setMessage(msg);
        alerta.setTitle("Aviso");
        alerta.setIcon(R.drawable.ecomalerta);
        alerta.setNeutralButton("ok", null);
        alerta.show();

    }

    public void MensagemAlertaGrave(String titulo,String msg){

        AlertDialog.Builder alerta = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        alerta.setMessage(msg);
        alerta.setTitle("Aviso");
        alerta.setIcon(R.drawable.ecomalertagrave);
        alerta.setNeutralButton("ok", null);
        alerta.show();

    }

    /**
     * The OK action finishes this screen, which is how failed reads leave without going back to
     * the menu.
     */
    public void MensagemAlertaVoltar(String msg){

        AlertDialog.Builder alerta = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        alerta.setMessage(msg);
        alerta.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        alerta.show();

    }

}
