/*
 * Lets a store admin view and edit bank deposit payment settings through a web service. These
 * settings are bank, branch, account, payee and an on/off flag. onCreate reads the service base
 * URL and store id from one local SQLite database and the user id from another, then starts
 * Json_Ler, which fetches the current settings in the background and fills the form through
 * MontaPagina on a SUCCESS reply. Pressing OK copies the fields back, Confirmar shows them for
 * approval, and Gravar builds a query-string URL that Json_Gravar sends. Both tasks share URL_WS,
 * ret_info and erroconexao, which their onPostExecute reads to choose between an alert and the
 * next screen.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmPagtoDepositoBancario extends Activity {

    int contador_gravar;

    /**
     * Holds the last request URL built; Gravar and Json_Ler's background step each overwrite it,
     * and Json_Gravar reads this field rather than its execute argument.
     */
    private String URL_WS;

    /**
     * erroconexao becomes "SIM" when a request or its JSON parsing fails; ret_info holds the
     * server's "r" status, compared to "SUCCESS"; conexdb is the service base URL and stays empty
     * if the config read fails.
     */
    String erroconexao = "NÃO", conexdb = "", ret_info = "", ret_msg = "", msgerrodebug = "";

    private String page;

    Button button;
    ImageButton buttonVoltarPadrao;

    private ProgressDialog pd;
    ProgressBar progressbar;

    CheckBox checkbox_online_ativo;

    /**
     * Form values: loaded from the read reply, shown by MontaPagina, then replaced by the edited
     * text before saving.
     */
    String banco = "", agencia = "", conta = "", favorecido = "";
    /**
     * Sent as the dba parameter; the checkbox handler sets "True" or "False", and the loaded value
     * is compared against "True".
     */
    String deposito_bancario_online_ativo = "";

    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";

    Cursor cursor;
    SQLiteDatabase bancodados=null;
    SQLiteDatabase bancodadosusuario=null;

    protected EditText edit_banco, edit_agencia, edit_conta, edit_favorecido;
    protected TextView textoInstrucoes;

    /**
     * userid comes from column free1 of the login table and lojaid from ecomlojaid; each stays
     * empty unless its table holds exactly one row.
     */
    String userid = "";
    String lojaid = "";
    String dica = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmpagtodepositobancario);

        Log.d("WSX ACTITIVY","********************* EcomAdmPagtoDepositoBancario ***************");

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        pd = new ProgressDialog(this, R.style.EcomStyledDialog);

        textoInstrucoes = (TextView) findViewById(R.id.textoInstrucoes);

        // Only the first config row is read; if the table is missing or empty the exception is
        // logged and conexdb keeps its empty value, leaving every request URL without its base.
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
            // A count other than one, whether zero or several admin rows, leaves lojaid empty
            // instead of picking a row.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                lojaid=cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        }
        catch(Exception e)
        {
            Log.e("WS 1", e.toString());
        }
        finally
        {
            bancodados.close();
        }

        checkbox_online_ativo = (CheckBox) findViewById(R.id.checkbox_online_ativo);

        edit_banco = (EditText) findViewById(R.id.banco);
        edit_agencia = (EditText) findViewById(R.id.agencia);
        edit_conta = (EditText) findViewById(R.id.conta);
        edit_favorecido = (EditText) findViewById(R.id.favorecido);

        // capturar dados do login
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);

            // Of the selected columns only free1 is used.
            cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                // userid
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            bancodadosusuario.close();
        }

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Voltar();
            }

        });

        // Loading runs off the main thread; the OK button gets its listener only after this load
        // succeeds.
        new Json_Ler().execute();
    }

    @Override
    public void onBackPressed() {
        Voltar();
        super.onBackPressed();
    }

    /**
     * Closes this screen and starts the payment menu screen; it runs on back navigation and after
     * a successful save.
     */
    public void Voltar()
    {
        // finish only schedules the close, so the menu activity below is still started.
        this.finish();

        try {
            Intent openMenuLojaOn = new Intent(this, EcomAdmPagtoMenu.class);
            openMenuLojaOn.setAction(Intent.ACTION_MAIN);
            EcomAdmPagtoDepositoBancario.this.startActivity(openMenuLojaOn);
        } catch (Exception e) {
            Log.e("WSX ", e.toString());
        } finally {
            bancodados.close();
        }
    }

    /**
     * Changes the flag only in memory and warns about the effect; nothing is sent until the user
     * confirms a save.
     */
    public void checkbox_clicked_online_ativo(View view)
    {
        if (checkbox_online_ativo.isChecked() == true) {
            deposito_bancario_online_ativo = "True";
            MensagemAlerta("Aviso","Ao gravar você estará autorizando pagamento com Depósito Bancário");
        } else {
            deposito_bancario_online_ativo = "False";
            MensagemAlerta("Aviso","Ao gravar você estará suspendendo o pagamento com Depósito Bancário");
        }
    }

    /**
     * Runs on the main thread from Json_Ler.onPostExecute after a SUCCESS reply.
     */
    public void MontaPagina()
    {

        textoInstrucoes.setText(dica);

        edit_banco.setText(banco);
        edit_agencia.setText(agencia);
        edit_conta.setText(conta);
        edit_favorecido.setText(favorecido);

        // Only an exact "True" checks the box; any other value leaves the checkbox as it was.
        if (deposito_bancario_online_ativo.equals("True")) {
            checkbox_online_ativo.setChecked(true);
        }

        // fazer botao aparecer

        button = (Button)findViewById(R.id.buttonok);
        // The button is made visible and gets its listener only here, so a save can only follow a
        // successful load.
        button.setVisibility(View.VISIBLE);

        addListenerOnButton();
    }

    public void addListenerOnButton() {

        button = (Button) findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The typed text replaces the loaded values, so Confirmar and Gravar both work
                // with what the user entered.
                banco = edit_banco.getText().toString();
                agencia = edit_agencia.getText().toString();
                conta = edit_conta.getText().toString();
                favorecido = edit_favorecido.getText().toString();

                Confirmar();

            }

        });

    }

    public void Confirmar()
    {
        // Hides the keyboard so it does not cover the confirmation dialog.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_banco.getWindowToken(), 0);

        AlertDialog.Builder alertaconfirmar = null;
        alertaconfirmar = new AlertDialog.Builder(EcomAdmPagtoDepositoBancario.this, R.style.EcomStyledDialog);

        // For example, flag "True" and banco "001" give "Depósito Bancário Ativo: SIM" then
        // "Banco: 001", followed by the other three lines.
        String lista = "";

        if (deposito_bancario_online_ativo.equals("True")){
            lista = lista + "Depósito Bancário Ativo: SIM";
        } else {
            lista = lista + "Depósito Bancário Ativo: NÃO";
        }

        lista = lista + "\n" + "Banco: " + banco;
        lista = lista + "\n" + "Agência: " + agencia;
        lista = lista + "\n" + "Conta: " + conta;
        lista = lista + "\n" + "Favorecido: " + favorecido;

        alertaconfirmar.setTitle("Confirmar");
        alertaconfirmar.setMessage("O que você digitou está correto ?\n\n" + lista);
        alertaconfirmar.setIcon(R.drawable.ecomalerta);

        alertaconfirmar.setPositiveButton("SIM",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {

                        // Only SIM leads to the request; NÃO just closes the dialog and nothing is
                        // sent.
                        Gravar();

                    }
                });

        alertaconfirmar.setNegativeButton("NÃO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.cancel();
                    }
                });

        alertaconfirmar.show();
    }

    // ////////////////////// BASE DE DADOS WEB SERVIÇO
    // //////////////////////////////////////////

    private void File_Json_Gravar(String s) {

        // Runs on the background thread. If GetHttp fails, page stays empty and the tokenizer
        // throws, so any network or parse failure ends in the catch that sets erroconexao to
        // "SIM".
        try {

            GetHttp gt = new GetHttp(s);
            page = gt.page;

            JSONObject root = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = root.getJSONArray("retorno");

            // Each element overwrites ret_info and ret_msg, so the last element of "retorno"
            // decides the outcome; an empty array leaves ret_info empty, which onPostExecute
            // reports as a failed save.
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements are read as strings and parsed again, so each may be either a nested
                // object or a JSON-encoded string holding one.
                JSONObject c = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

                ret_info = c.getString("r");

                ret_msg = c.getString("re");

            }

            Log.d("WSX", " Sincronizado com sucesso");

        } catch (Exception e) {
            Log.e("WSX", " erro " + e.toString());
            erroconexao = "SIM";
        }

    }

    private void File_JSON_Ler(String s) {

        // The status is taken from element 0 first; an empty "retorno" array makes getString(0)
        // throw, which is reported the same way as a connection error.
        try {

            GetHttp gt = new GetHttp(s);
            page = gt.page;

            JSONObject root = (JSONObject) new JSONTokener(page).nextValue();

            JSONArray jsonArray = root.getJSONArray("retorno");

            JSONObject c = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();

            ret_info = c.getString("r");
            ret_msg = c.getString("re");

            if (ret_info.equals("SUCCESS") == true){

                // On success every element is read and each overwrites the form fields, so with
                // several elements the last one wins; a missing key throws and sets erroconexao,
                // though fields already assigned keep their new values.
                for (int i = 0; i < jsonArray.length(); i++) {
                    c = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

                    deposito_bancario_online_ativo = c.getString("dba");

                    banco = c.getString("banco");
                    agencia = c.getString("agencia");
                    conta = c.getString("conta");
                    favorecido = c.getString("favorecido");

                    dica = c.getString("dica");

                }
            }

        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao = "SIM";
        }

    }

    /**
     * Builds the save URL from the current fields and starts Json_Gravar; userid, lojaid and dba
     * are appended as they are, while the four typed values are UTF-8 URL-encoded.
     */
    public void Gravar()
    {

        // conexao ws

        URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_pagto_deposito_bancario_gravar.php?";

        String a = URL_WS;

        URL_WS = a + "userid=" + userid;
        URL_WS = URL_WS + "&lojaid=" + lojaid;
        URL_WS = URL_WS + "&dba=" + deposito_bancario_online_ativo;

        // a is reused from here on to collect only the encoded part.
        a = "";

        try {
            // For example banco "Caixa Federal" becomes "&banco=Caixa+Federal", because URLEncoder
            // writes a space as a plus sign.
            a = "&banco=" + URLEncoder.encode(banco, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so these catches are not
            // expected to run; if one did, that parameter would be left out.
            e.printStackTrace();
        }

        try {
            a = a + "&agencia=" + URLEncoder.encode(agencia, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            a = a + "&conta=" + URLEncoder.encode(conta, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            a = a + "&favorecido=" + URLEncoder.encode(favorecido, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        URL_WS = URL_WS + a;

        Log.d("WSX Json",URL_WS);

        new Json_Gravar().execute(URL_WS);

    }

    /**
     * Sends the save request in the background while the progress dialog covers the screen.
     */
    public class Json_Gravar extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde, atualizando configuração da loja.");
            pd.show();

            // Resetting both values keeps the outcome of an earlier request from being read as
            // this one's.
            erroconexao = "";
            ret_info = "";
        }

        @Override
        protected Void doInBackground(String... params) {

            // Uses the field set by Gravar just before execute; the params argument is not read.
            File_Json_Gravar(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // para animação
            pd.dismiss();

            // A connection or parse error is checked first; otherwise only a "SUCCESS" status
            // returns to the menu, and any other status keeps the screen open so the user can
            // retry.
            if (erroconexao.equals("SIM")){
                MensagemAlerta("Erro", "Houve um erro inesperado.");
            } else {

                if (ret_info.equals("SUCCESS") == true){
                    Toast.makeText(EcomAdmPagtoDepositoBancario.this, "Configuração Atualizada", Toast.LENGTH_SHORT).show();
                    Voltar();
                } else {
                    MensagemAlerta("Erro", "Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
                }
            }
        }
    }

    /**
     * Performs a blocking GET inside its constructor and keeps the body in page, so it must be
     * created off the main thread.
     */
    class GetHttp {

        public String page = "";

        /**
         * Errors are logged inside and not rethrown, so callers see a failure only through page
         * staying empty.
         */
        public GetHttp(String url_webservice) throws Exception {
            HttpClient httpclient = null;
            HttpGet httpget = null;
            HttpResponse response = null;
            BufferedReader reader = null;

            try {
                httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
                        "android"); // Nomeando o user agent

                httpget = new HttpGet();

                // Adicionando encoding, para evitar erros com os acentos.
                httpget.setHeader("Content-Type", "text/plain; charset=utf-8");

                URI website = new URI(url_webservice); // Adicionando a URL.
                httpget.setURI(website);

                response = httpclient.execute(httpget);

                reader = new BufferedReader(new InputStreamReader(response
                        .getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";

                // Each line is rejoined with the platform separator, so the body ends with a
                // trailing separator, which JSONTokener skips as whitespace.
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = reader.readLine()) != null) {

                    sb.append(line + NL);
                    // Logs the whole body read so far after every line.
                    Log.d("GetHttp", sb.toString());

                }
                reader.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();

            } catch (Exception ex) {
                Log.d("GetHttp", ex.toString());

            } finally {
                // The reader may already have been closed in the try block; closing a
                // BufferedReader a second time has no effect.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.d("GetHttp", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Loads the current settings. Its URL is built inside doInBackground from conexdb, userid and
     * lojaid, so onCreate must have read them before execute.
     */
    public class Json_Ler extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

            progressbar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_pagto_deposito_bancario_ler.php?";

            String a = URL_WS;

            URL_WS = a + "userid=" + userid;
            URL_WS = URL_WS + "&lojaid=" + lojaid;

            Log.d("WSX", URL_WS);

            File_JSON_Ler(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            super.onPostExecute(unused);

            // The progress bar is hidden on every outcome before any dialog appears.
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            // Both failure paths use MensagemAlertaVoltar, which finishes the activity when
            // dismissed, so a failed load never leaves an editable form.
            if (erroconexao.equals("SIM")){
                MensagemAlertaVoltar("Houve um erro inesperado.");
            } else {
                if (ret_info.equals("SUCCESS") == true){
                    MontaPagina();
                } else {
                    MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
                }
            }
        }
    }

    /**
     * Replaces accented Latin letters with their base letter and each space with "%20"; for
     * example "São João" becomes "Sao%20Joao".
     */
    public String RemoveAcentos(String s) {
        return s.replaceAll("[ÀÁÂÃÄ]", "A").replaceAll("[àáâãä]", "a")
                .replaceAll("[ÈÉÊË]", "E").replaceAll("[èéêë]", "e")
                .replaceAll("[ÌÍÎÏ]", "I").replaceAll("[ìíîï]", "i")
                .replaceAll("[ÒÓÔÕÖ]", "O").replaceAll("[òóôõö]", "o")
                .replaceAll("[ÙÚÛÜ]", "U").replaceAll("[ùúûü]", "u")
                .replaceAll("[Ç]", "C").replaceAll("[ç]", "c")
                .replaceAll("[Ñ]", "N").replaceAll("[ñ]", "n")
                .replaceAll(" ", "%20");
    }

    /**
     * Shows the message under the fixed title "Aviso" with a single ok button that only closes the
     * dialog.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        android.app.AlertDialog.Builder alerta=new AlertDialog.Builder(EcomAdmPagtoDepositoBancario.this, R.style.EcomStyledDialog);
        alerta.setMessage(mensagem);
        alerta.setTitle("Aviso");
        alerta.setIcon(R.drawable.ecomalerta);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

    /**
     * Same as MensagemAlerta but with the ecomalertagrave icon.
     */
    public void MensagemAlertaGrave(String titulo, String mensagem) {
        android.app.AlertDialog.Builder alerta=new AlertDialog.Builder(EcomAdmPagtoDepositoBancario.this, R.style.EcomStyledDialog);
        alerta.setMessage(mensagem);
        alerta.setTitle("Aviso");
        alerta.setIcon(R.drawable.ecomalertagrave);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

    /**
     * Unlike the other alerts, its ok button also finishes the activity, without going through
     * Voltar, so the menu screen is not started.
     */
    public void MensagemAlertaVoltar(String mensagem)
    {
        android.app.AlertDialog.Builder alerta=new AlertDialog.Builder(EcomAdmPagtoDepositoBancario.this, R.style.EcomStyledDialog);

        alerta.setMessage(mensagem);

        alerta.setNeutralButton("ok",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                EcomAdmPagtoDepositoBancario.this.finish();

            }
        });

        alerta.show();
    }
}
