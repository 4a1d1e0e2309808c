/*
 * Lets a store administrator view and change the PIX payment setting (an active flag and an
 * account key) through a remote web service. onCreate reads the service base address, the store id
 * and the user id from two local SQLite databases, then runs Json_Ler in the background; on
 * SUCCESS, MontaPagina fills the form. The checkbox and OK button update pix_ativo and pix_conta,
 * Confirmar asks for confirmation, and Gravar builds the save URL and runs Json_Gravar, which
 * returns to EcomAdmPagtoMenu on SUCCESS. The fields erroconexao, ret_info and ret_msg carry
 * results from background parsing to each task's onPostExecute, and URL_WS is shared between
 * Gravar and Json_Gravar.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmPagtoPix extends Activity {

    /**
     * URL_WS is written by Gravar on the main thread and by Json_Ler's doInBackground, and
     * Json_Gravar reads this field rather than its execute argument.
     */
    private String URL_WS, page;
    protected EditText edit_pix_conta;
    Button button;
    ImageButton buttonVoltarPadrao;
    CheckBox checkbox_online_ativo;
    ProgressBar progressbar;
    /**
     * erroconexao becomes "SIM" whenever either parser throws; pix_ativo holds the strings "True"
     * or "False" exactly as exchanged with the service.
     */
    String erroconexao = "NÃO", conexdb = "", ret_info = "", ret_msg = "", pix_conta = "", pix_ativo = "";
    String nomebanco = "MiveRio", nomebancousuario = "Usuario";
    /**
     * Each lookup block in onCreate opens its own handle and closes it in finally, so no database
     * stays open between queries.
     */
    SQLiteDatabase bancodados = null, bancodadosusuario = null;
    Cursor cursor;
    String userid = "", lojaid = "", dica = "";
    protected TextView textoInstrucoes;
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmpagtopix);
        Log.d("WSX ACTITIVY", "********************* EcomAdmPagtoPix ***************");
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        pd = new ProgressDialog(EcomAdmPagtoPix.this,R.style.EcomStyledDialog);
        textoInstrucoes = (TextView)findViewById(R.id.textoInstrucoes);

        // CONEXÃO DB
        try {
            // conexdb comes from the first config row and is concatenated directly with
            // "services/...", so it must already end with the path separator.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // LOJAID
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
            // lojaid is only filled when exactly one admin row exists; otherwise it stays empty
            // and is sent as an empty lojaid parameter.
            if (cursor.getCount() == 1){
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        }catch (Exception e){
            Log.e("WS 1", e.toString());
        }finally {
            bancodados.close();
        }

        checkbox_online_ativo = (CheckBox) findViewById(R.id.checkbox_online_ativo);
        edit_pix_conta = (EditText) findViewById(R.id.pix_conta);

        // USERID
        try {
            bancodadosusuario  = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            // Of the four selected columns only free1 is used, as userid, and only when the login
            // table has exactly one row.
            cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        } catch (Exception e){
        } finally {
            bancodadosusuario.close();
        }

        // BOTÃO VOLTAR
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Voltar();
            }
        });


        // BUSCAR DADOS
        new Json_Ler().execute();
    }


    @Override
    public void onBackPressed() {
        // Voltar already finishes this screen and opens the menu before the default back handling
        // runs.
        Voltar();
        super.onBackPressed();
    }

    public void Voltar() {
        // finish() only marks the activity to close, so the menu intent below is still started
        // from this context.
        finish();
        try {
            Intent it = new Intent(this, EcomAdmPagtoMenu.class);
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);
        } catch (Exception e) {
            Log.e("WSX ", e.toString());
        } finally {
            bancodados.close();
        }
    }
    /**
     * The new flag is only kept in pix_ativo; nothing reaches the service until the user confirms
     * in Confirmar and Gravar runs.
     */
    public void checkbox_clicked_online_ativo(View v) {
        if (checkbox_online_ativo.isChecked()) {
            pix_ativo = "True";
            MensagemAlerta("Aviso", "Ao gravar você estará autorizando pagamento com PIX");
        } else {
            pix_ativo = "False";
            MensagemAlerta("Aviso", "Ao gravar você estará suspendendo o pagamento com PIX");
        }
    }
    public void MontaPagina() {
        textoInstrucoes.setText(dica);
        edit_pix_conta.setText(pix_conta);
        // Only the exact string "True" checks the box; any other value leaves the checkbox in its
        // layout state.
        if(pix_ativo.equals("True")) checkbox_online_ativo.setChecked(true);
        button = (Button) findViewById(R.id.buttonok);
        button.setVisibility(View.VISIBLE);
        addListenerOnButton();
    }

    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed key is copied into pix_conta at click time, so both the confirmation
                // text and the save URL use the current field contents.
                pix_conta = edit_pix_conta.getText().toString();
                Confirmar();
            }
        });
    }
    public void Confirmar(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard so it does not cover the confirmation dialog.
        imm.hideSoftInputFromWindow(edit_pix_conta.getWindowToken(), 0);
        String msg = "";
        if(pix_ativo.equals("True"))msg = "PIX Ativo: SIM";
        else msg = "PIX Ativo: NÃO";
        msg+="\nConta PIX: " + pix_conta;
        AlertDialog.Builder osBuilder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        osBuilder.setTitle("Confirmar");
        osBuilder.setMessage("O que você digitou está correto ?\n\n" + msg);
        osBuilder.setIcon(R.drawable.ecomalerta);
        osBuilder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the SIM button saves; NÃO just closes the dialog and leaves the form as
                // edited.
                Gravar();
            }
        });
        osBuilder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        osBuilder.show();
    }

    /**
     * Runs on Json_Gravar's background thread. GetHttp catches its own errors and leaves page as
     * "", so a failed request surfaces here as a parse exception and sets erroconexao to "SIM".
     */
    private void File_Json_Gravar(String url) {
        GetHttp httpGet;
        JSONArray contatos;
        try {
            httpGet = new GetHttp(url);
            page = httpGet.page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            contatos = json.getJSONArray("retorno");
            // When retorno has several entries, each overwrites ret_info and ret_msg, so the last
            // one decides; with two entries, index 1 wins.
            for (int i = 0; i < contatos.length(); i++) {
                JSONObject obj = (JSONObject) new JSONTokener(contatos.getString(i)).nextValue();
                ret_info = obj.getString("r");
                ret_msg = obj.getString("re");
            }
            Log.d("WSX", " Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WSX", " erro " + e.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Status is taken from retorno element 0; only on SUCCESS are pix_ativo, pix_conta and dica
     * read, with later elements overwriting earlier ones. A missing key throws and is treated as a
     * connection error.
     */
    private void File_JSON_Ler(String url) {
        GetHttp httpGet;
        JSONArray contatos;
        try {
            httpGet = new GetHttp(url);
            page = httpGet.page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            contatos = json.getJSONArray("retorno");
            JSONObject obj = (JSONObject) new JSONTokener(contatos.getString(0)).nextValue();
            ret_info = obj.getString("r");
            ret_msg = obj.getString("re");
            if (ret_info.equals("SUCCESS")) {
                for (int i = 0; i < contatos.length(); i++) {
                    JSONObject obj2 = (JSONObject) new JSONTokener(contatos.getString(i)).nextValue();
                    pix_ativo = obj2.getString("pix_ativo");
                    pix_conta = obj2.getString("pix_conta");
                    dica = obj2.getString("dica");
                }
            }
        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao = "SIM";
        }
    }

    public void Gravar() {
        // Only pix_conta is URL-encoded; userid, lojaid and pix_ativo are appended as they are.
        // For example, a key "a b@c" is sent as "a+b%40c".
        URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_pagto_pix_gravar.php?";
        URL_WS+="userid="+userid;
        URL_WS+="&lojaid="+lojaid;
        URL_WS+="&pa="+pix_ativo;
        String chave = "";
        try{
            chave = "&pix_conta=" + URLEncoder.encode(pix_conta, "utf-8");
        }catch (UnsupportedEncodingException e){
            // If encoding fails, chave stays empty and the pix_conta parameter is left out of the
            // URL.
            e.printStackTrace();
        }
        URL_WS+=chave;
        Log.d("WSX Json", URL_WS);
        // The argument is passed for form only; Json_Gravar's doInBackground reads URL_WS
        // directly.
        new Json_Gravar().execute(URL_WS);
    }

    /**
     * Ignores its params and builds the read URL itself inside doInBackground, from userid and
     * lojaid loaded in onCreate.
     */
    public class Json_Ler extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_pagto_pix_ler.php?";
            URL_WS+="userid="+userid;
            URL_WS+="&lojaid="+lojaid;
            Log.d("WSX", URL_WS);
            File_JSON_Ler(URL_WS);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressbar.isShown()) progressbar.setVisibility(View.GONE);
            // A connection error is checked before the service status; both failure paths use
            // MensagemAlertaVoltar, which closes the screen, because there is no data to edit.
            if (erroconexao.equals("SIM")) {
                MensagemAlertaVoltar("Houve um erro inesperado.");
            } else if (ret_info.equals("SUCCESS")) {
                MontaPagina();
            } else {
                MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
            }
        }
    }

    public class Json_Gravar extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde, atualizando configuração da loja.");
            pd.show();
            // Clearing these before the save means that an empty retorno array, which sets
            // nothing, falls into the failure branch instead of reusing the SUCCESS left by the
            // earlier read.
            erroconexao = "";
            ret_info = "";
        }

        @Override
        protected Void doInBackground(String... params) {
            File_Json_Gravar(URL_WS);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any outcome message so that the message is not hidden
            // behind it.
            pd.dismiss();
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Erro", "Houve um erro inesperado.");
            } else if (ret_info.equals("SUCCESS")) {
                Toast.makeText(EcomAdmPagtoPix.this, "Configuração Atualizada", Toast.LENGTH_SHORT).show();
                // After a successful save the screen closes and the menu opens, so the user
                // doesn't stay on a form that is already saved.
                Voltar();
            } else {
                MensagemAlerta("Erro", "Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
            }
        }
    }

    //ABRIR AS PÁGINAS***********************************************************
    class GetHttp {
        /**
         * page stays "" after any failure, because the constructor catches every exception itself.
         */
        public String page = "";

        /**
         * Performs a blocking HTTP GET, so it has to be constructed off the main thread, as both
         * AsyncTasks do; despite the throws clause, errors are only logged.
         */
        public GetHttp(String url) throws Exception {

            BufferedReader in = null;
            try {

                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);

                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");

                String line = "";
                // Each line read loses its terminator, so the platform separator is added back;
                // the JSON parse doesn't depend on it.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    // Logs the whole accumulated buffer after every line, so a response of n lines
                    // is logged n times with growing length.
                    Log.d("GetHttp", sb.toString());
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception e) {
                Log.d("GetHttp", e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.d("GetHttp", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Replaces accented Latin vowels, Ç and Ñ with their base letters and spaces with %20; for
     * example, "São João" becomes "Sao%20Joao".
     */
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
     * The dialog title is always "Aviso", whatever titulo is passed, and the neutral button only
     * dismisses the dialog.
     */
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertbox.setMessage(msg);
        alertbox.setTitle("Aviso");
        alertbox.setIcon(R.drawable.ecomalerta);
        alertbox.setNeutralButton("ok", null);
        alertbox.show();
    }

    /**
     * Same as MensagemAlerta, but with the ecomalertagrave icon.
     */
    public void MensagemAlertaGrave(String titulo, String msg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertbox.setMessage(msg);
        alertbox.setTitle("Aviso");
        alertbox.setIcon(R.drawable.ecomalertagrave);
        alertbox.setNeutralButton("ok", null);
        alertbox.show();
    }

    /**
     * The OK button finishes the activity, which is used when loading fails, so the user leaves
     * the screen instead of editing empty fields.
     */
    public void MensagemAlertaVoltar(String msg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertbox.setMessage(msg);
        alertbox.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        alertbox.show();
    }

}
