/*
 * Lets a shop administrator change or delete one payment entry, identified by the itemid extra,
 * and choose its card option from a server-supplied list. onCreate reads the service base URL, the
 * administered shop id and the user id from local SQLite databases, then starts Json_Ler, which
 * fetches the entry's current card and the option names; on success MontaPagina fills the spinner
 * and shows the save and delete buttons. Saving goes through Gravar and Json_Gravar, and deleting
 * through Confirmar_Deletar and Json_Apagar; on SUCCESS each ends in Sair, which returns to the
 * list screen. The background tasks pass results to their onPostExecute only through shared fields
 * (URL_WS, page, ret_info, ret_msg, erroconexao, lsopcao, opcao).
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

public class EcomAdmPagtoEditar extends Activity {

    /**
     * Shows the lsopcao entries; its selection listener copies the chosen entry into opcao, which
     * is the value Gravar sends.
     */
    Spinner combo0;
    ProgressBar progressbar;

    private ProgressDialog pd;

    int contador_gravar = 0;

    /**
     * Failure flag for the save and delete requests, set to "SIM" when the request or its parsing
     * throws. Json_Gravar resets it to "" and treats anything except "SIM" as reached; Json_Apagar
     * resets it to "NÃO" and treats only "NÃO" as reached.
     */
    String erroconexao = "NÃO";
    /**
     * Base address read from the config table in onCreate. Every web service URL starts with it,
     * so it stays empty if that read fails.
     */
    String conexdb = "";

    /**
     * ret_info holds the server's "ri" status, which is compared with "SUCCESS" and "FAILURE";
     * ret_msg holds "re", shown to the user when a save fails.
     */
    String ret_info = "", ret_msg = "";

    String msgerrodebug = "";
    /**
     * lsopcao stays null until File_JSON_Ler allocates it, and Json_Ler checks that to detect a
     * failed load.
     */
    String[] lsopcao, lstestado;

    protected TextView Titulo, textoInstrucoes, leg_prazo, leg_valor;

    protected EditText edit_bairro, edit_cidade, edit_prazo, edit_valor;

    /**
     * page is the raw body of the last response; URL_WS is the last request URL built, and the
     * doInBackground methods read it back from this field.
     */
    private String page, URL_WS;

    String nomebanco = "MiveRio", nomebancousuario = "Usuario";
    Cursor cursor;
    SQLiteDatabase bancodados = null, bancodadosusuario = null;

    // Captura o código e editora do banco de dados
    String editora = "", codguia = "", userid = "", itemid = "", tipodepagto = "", lojaid = "";

    /**
     * Card name sent by Gravar. File_JSON_Ler first sets it to the entry's current card, and the
     * spinner later overwrites it.
     */
    String opcao = "";

    ImageButton buttonVoltarPadrao;

    Button button;

    CheckBox checkboxprazo;

    /**
     * The three database reads run synchronously before Json_Ler starts, so the URL it builds
     * already has conexdb, lojaid and userid. itemid and tipodepagto come from the launching
     * intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmpagtoeditar);

        Log.d("WSX ACTITIVY","********************* EcomAdmPagtoEditar ***************");

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        itemid = getIntent().getStringExtra("itemid");
        tipodepagto = getIntent().getStringExtra("tipodepagto");

        combo0 = (Spinner) findViewById(R.id.spinner);


        pd = new ProgressDialog(EcomAdmPagtoEditar.this, R.style.EcomStyledDialog);
        textoInstrucoes = (TextView) findViewById(R.id.textoInstrucoes);
        leg_prazo = (TextView) findViewById(R.id.leg_prazo);
        Titulo = (TextView) findViewById(R.id.titulo);

        // #### Conexao #####
        try {
            // Each lookup opens the database and closes it in its finally block, so each block
            // stands alone.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            //#### Pegar a URL da Conexão #####
            cursor = bancodados.rawQuery("select conexdb from config", null);
            // If config has no row, getString throws; the catch only logs, and conexdb stays "".
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // ### Pegar o ID da Loja Administrada ###
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            cursor = bancodados.rawQuery("SELECT * " +
                    "from ecomlojistaadmin", null);

            // lojaid is taken only when exactly one admin row exists; zero or several rows leave
            // it "".
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();

                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        } catch (Exception e) {
            Log.e("WS 1", e.toString());
        } finally {
            bancodados.close();
        }


        // #### Captura o código da editora e do guia do banco de dados #####
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);

            //Pega Autenticação
            cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();

                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }

            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            // Second query on the user database. editora and codguia are filled only for a single
            // config row, and the empty catch leaves them "" on any error.
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();

                editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }
        } catch (Exception e) {
        } finally {
            bancodadosusuario.close();
        }

        // ### Botão voltar
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Voltar();
            }
        });

        new Json_Ler().execute();
    }

    /**
     * Voltar already calls finish(); the default back handling then runs as well, and the activity
     * closes either way.
     */
    @Override
    public void onBackPressed() {
        Voltar();
        super.onBackPressed();
    }

    public void Voltar() {
        finish();
    }

    /**
     * Called only from Json_Ler.onPostExecute after lsopcao has been built, so the spinner never
     * gets a null array. The save and delete buttons become visible only here, so neither action
     * is possible before the data loads.
     */
    public void MontaPagina() {

        SpinnerOpcao();

        ImageButton buttonspinner = (ImageButton) findViewById(R.id.buttonspinner);
        buttonspinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the spinner's dropdown by simulating a tap on it.
                combo0.performClick();
            }
        });

        textoInstrucoes.setText("");

        button = (Button) findViewById(R.id.buttonok);
        button.setVisibility(View.VISIBLE);
        addListenerOnButton();

        ImageButton imageButtonLixeira = (ImageButton) findViewById(R.id.buttonApagar);
        imageButtonLixeira.setVisibility(View.VISIBLE);
        imageButtonLixeira.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Confirmar_Deletar();
            }
        });
    }

    /**
     * Binds lsopcao to the spinner. When the spinner is laid out it reports its initial selection,
     * position 0, so opcao is reassigned from lsopcao[0] before any user action.
     */
    public void SpinnerOpcao() {
        // ======= PREENCHER COMBO
        ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, lsopcao);
        adapter0.setDropDownViewResource(R.layout.my_spinner_item_adm);
        combo0.setAdapter(adapter0);


        combo0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the current value loaded from the server; any selection, including
                // position 0, sets opcao to the chosen entry.
                opcao = lsopcao[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Deletion runs only after the user confirms; "NÃO" just dismisses the dialog.
     */
    public void Confirmar_Deletar() {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialogo.setTitle("Aviso");
        dialogo.setMessage("Deseja excluir este ítem em definitivo ?");
        dialogo.setIcon(R.drawable.ecomalertagrave);
        dialogo.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new Json_Apagar().execute();
            }
        });
        dialogo.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialogo.show();

    }

    public void addListenerOnButton() {

        button = (Button) findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gravar();
            }
        });

    }

    // Ler o arquivo Json do servidor
    private void File_JSON_Ler(String url_address) {

        // Runs on the worker thread of Json_Ler. The expected response is {"retorno":[...]}, where
        // the first element carries "ri", "cartao" and the option count "m", and every element
        // carries a "nome". Any exception (network, JSON, a missing key) is only logged, so
        // lsopcao can stay null for Json_Ler to report.
        try {
            GetHttp http = new GetHttp(url_address);
            page = http.page;

            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray retorno = json.getJSONArray("retorno");

            // Each element is read as a string and parsed again, so an element may arrive either
            // as an object or as JSON text.
            JSONObject atual = (JSONObject) new JSONTokener(retorno.getString(0)).nextValue();

            ret_info = atual.getString("ri");

            opcao = atual.getString("cartao");

            // One extra slot sits in front of the names. For example, m = "3" with three elements
            // gives [cartao, nome0, nome1, nome2].
            lsopcao = new String[Integer.valueOf(atual.getString("m")) + 1];

            // Index 0 shows the card already saved for this item, so choosing position 0 again
            // sets opcao back to it.
            lsopcao[0] = opcao;

            // Names are copied only when ri is SUCCESS; otherwise only slot 0 is set and the rest
            // stay null.
            if (ret_info.equals("SUCCESS")) {
                for (int i = 0; i < retorno.length(); i++) {
                    JSONObject inner_Atual_Obj = (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();
                    lsopcao[i + 1] = inner_Atual_Obj.getString("nome");
                }
            }

            Log.d("WS", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSXp", e.toString());
        }
    }

    /**
     * Only cartao is URL-encoded; userid, lojaid and itemid are appended as they are. The "?" is
     * followed directly by "&". For example, opcao "Visa Crédito" is sent as
     * cartao=Visa+Cr%C3%A9dito.
     */
    public void Gravar() {

        URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_pagto_editar_gravar.php?";

        //userid
        URL_WS += "&userid=" + userid;

        //lojaid
        URL_WS += "&lojaid=" + lojaid;

        //id
        URL_WS += "&id=" + itemid;

        //cartao
        try {
            URL_WS += "&cartao=" + URLEncoder.encode(opcao,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        Log.d("WSX Json", URL_WS);

        // An AsyncTask instance can execute only once, so each tap creates a new task.
        Json_Gravar json_gravar = new Json_Gravar();
        json_gravar.execute(URL_WS);
    }

    /**
     * The URL is passed to execute, but doInBackground reads the URL_WS field instead.
     */
    public class Json_Gravar extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {

            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);

            // Clears flags left over from the load so that only this request's outcome is judged.
            // An empty ret_info counts as not successful.
            erroconexao = "";
            ret_info = "";
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            // "SIM" means the request or its parsing failed. Otherwise the server status decides:
            // SUCCESS shows a toast and leaves the screen, and anything else shows the server's
            // "re" message.
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Erro", "Houve um erro inesperado.");
            } else {

                // Checar se existe erro no webservice
                if (ret_info.equals("SUCCESS")) {
                    Toast.makeText(EcomAdmPagtoEditar.this, "Ítem Atualizado", Toast.LENGTH_SHORT).show();
                    Sair();
                } else {
                    MensagemAlertaGrave("Erro", ret_msg);
                }
            }
        }

        @Override
        protected Void doInBackground(String... arg0) {

            File_Json_Gravar(URL_WS);

            return null;
        }
    }

    /**
     * The loop overwrites ret_info and ret_msg on each element, so with several elements the last
     * one wins. An empty array leaves ret_info "", which onPostExecute reports as a server error.
     */
    private void File_Json_Gravar(String url_address) {
        try {
            GetHttp http = new GetHttp(url_address);
            page = http.page;

            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray retorno = json.getJSONArray("retorno");


            for (int i = 0; i < retorno.length(); i++) {
                JSONObject inner_Atual_Obj = (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();

                ret_info = inner_Atual_Obj.getString("ri");
                ret_msg = inner_Atual_Obj.getString("re");
            }

            Log.d("WSX", " Sincronizado com sucesso");

        } catch (Exception e) {

            Log.d("WSX", " erro " + e.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Loads the entry and its card options. The URL is built on the worker thread, and tipodepagto
     * is the only encoded parameter.
     */
    public class Json_Ler extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            // Checar se existe erro no webservice
            if (ret_info.equals("FAILURE") || lsopcao == null) {
                MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
            } else {
                //Monta a Página
                MontaPagina();
            }
        }

        @Override
        protected Void doInBackground(String... arg0) {

            // #### Montar a URL do WS ####
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_pagto_editar_ler.php?";

            //userid
            URL_WS += "&userid="+userid;

            //lojaid
            URL_WS += "&lojaid="+lojaid;

            //id
            URL_WS += "&id="+itemid;

            // TIPO
            try{
                URL_WS+= "&tipo="+ URLEncoder.encode(tipodepagto, "utf-8");
            }catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }

            Log.d("WSX", URL_WS);

            File_JSON_Ler(URL_WS);

            return null;
        }
    }

    /**
     * Deletes the entry. Unlike the other tasks, it builds its URL on the UI thread in
     * onPreExecute, with id as the first query parameter.
     */
    public class Json_Apagar extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            erroconexao = "NÃO";
            ret_info = "";
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_pagto_editar_apagar.php?id=" + itemid;

            //userid
            URL_WS += "&userid="+userid;

            //lojaid
            URL_WS += "&lojaid="+lojaid;

            progressbar.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressbar.setVisibility(View.GONE);

            // Both a failed request and a non-SUCCESS status show the same generic message;
            // ret_msg is not shown here.
            if (erroconexao.equals("NÃO")) {

                // Checar se existe erro no webservice
                if (ret_info.equals("SUCCESS")) {
                    Toast.makeText(EcomAdmPagtoEditar.this, "Ítem apagado", Toast.LENGTH_SHORT).show();
                    Sair();
                } else {
                    MensagemAlerta("Oops!", "Houve um erro ao deletar este ítem");
                }
            } else {
                MensagemAlerta("Oops!", "Houve um erro ao deletar este ítem");
            }
        }

        @Override
        protected Void doInBackground(String... arg0) {

            Log.d("WSX", URL_WS);

            File_Json_Apagar(URL_WS);

            return null;
        }
    }

    /**
     * Only the first element of retorno is read. An empty array throws, which sets erroconexao to
     * "SIM".
     */
    private void File_Json_Apagar(String url_address) {
        try {
            GetHttp http = new GetHttp(url_address);
            page = http.page;

            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray retorno = json.getJSONArray("retorno");

            JSONObject atual = (JSONObject) new JSONTokener(retorno.getString(0)).nextValue();
            ret_info = atual.getString("ri");
            ret_msg = atual.getString("re");

        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erroconexao = "SIM";
        }
    }

    // Método do Get Http
    class GetHttp {
        /**
         * Stays "" when the request fails.
         */
        public String page = "";

        /**
         * Performs a blocking GET inside the constructor, so it is only created from
         * doInBackground. Every exception is swallowed, leaving page empty; callers then fail to
         * parse it and fall into their own catch blocks.
         */
        public GetHttp(String storeURL) throws Exception {
            BufferedReader reader = null;

            try {
                HttpClient httpClient = new DefaultHttpClient();
                // The user agent sent with every request is "android".
                httpClient.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(storeURL));
                HttpResponse responseGet = httpClient.execute(request);
                reader = new BufferedReader(new InputStreamReader(responseGet.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                String LineSep = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                // readLine strips line endings, so each line is re-appended with the system line
                // separator. The whole accumulated buffer is logged after every line.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + LineSep);
                    Log.d("GetHttp", sb.toString());
                }
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();
            } catch (Exception e) {
                Log.d("GetHttp", e.toString());
            } finally {
                // Also closes the reader on the failure path. After a normal read it is already
                // closed, and closing a BufferedReader again does nothing.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException io) {
                        Log.d("GetHttp", io.toString());
                    }
                }
            }
        }
    }

    /**
     * Mild notice with the ordinary alert icon; its "ok" button only dismisses the dialog.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmPagtoEditar.this, R.style.EcomStyledDialog);

        builder.setMessage(mensagem);
        builder.setTitle("Aviso");
        builder.setIcon(R.drawable.ecomalerta);
        builder.setNeutralButton("ok", null);

        builder.show();
    }

    /**
     * Same dialog with the severe icon; Json_Gravar uses it for the server's error text.
     */
    public void MensagemAlertaGrave(String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmPagtoEditar.this, R.style.EcomStyledDialog);

        builder.setMessage(mensagem);
        builder.setTitle("Aviso");
        builder.setIcon(R.drawable.ecomalertagrave);
        builder.setNeutralButton("ok", null);

        builder.show();
    }

    /**
     * Its "ok" button finishes the activity; Json_Ler uses it when loading fails, since the page
     * cannot work without data.
     */
    public void MensagemAlertaVoltar(String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmPagtoEditar.this, R.style.EcomStyledDialog);

        builder.setMessage(mensagem);
        builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.show();
    }

    /*Formatação*/
    public String RemoveAcentos(String str) {

        // Each replaceAll uses a regex character class to map accented Latin letters to their base
        // letter; the last step turns spaces into "%20". For example, "São João" becomes
        // "Sao%20Joao".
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
     * Finishes this screen and opens EcomAdmPagtoLista, passing the same tipodepagto it was
     * started with. If starting the list fails, an alert is shown instead.
     */
    public void Sair() {
        finish();

        try {
            Intent intent = new Intent(EcomAdmPagtoEditar.this, EcomAdmPagtoLista.class);
            intent.setAction(Intent.ACTION_MAIN);

            intent.putExtra("tipodepagto", tipodepagto);

            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao sair.");
        }
    }
}
