/*
 * Builds the sales menu for the logged-in supplier and trims it to what that supplier's
 * negotiation allows. onCreate reads the server base from the local config table and the supplier
 * code and entity from the login table, composes URL_WS and starts JsonTask. JsonTask runs
 * JSONFile on a background thread, which fills the shared string fields negociacao, condicoes,
 * entidade and ret_info, or sets erroconexao to SIM. onPostExecute then reads those fields on the
 * UI thread and either shows an alert or goes through jsonRetorno to Continuar. The four buttons
 * share one listener that opens the matching screen through an Intent.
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
import android.widget.Button;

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

/**
 * Sales menu screen. On create it reads the server base address from the MiveRio config table and
 * the logged-in supplier from the Usuario login table. It then fetches the negotiation rules in
 * the background and hides the authorization and sales buttons when the negotiation is DIRETA.
 */
public class MenuVendas extends Activity {

    /**
     * Full request address, built once in onCreate and read by JsonTask; the task's own params are
     * ignored.
     */
    private String URL_WS;
    /**
     * Raw response body copied from GetHttp, left empty when the request failed.
     */
    private String page;
    Cursor cursor;
    ProgressDialog dialog;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    /**
     * Shared state between onCreate, the background JSONFile and the UI-thread callbacks; starting
     * each at an empty string lets the equals checks run before any value arrives. erroconexao is
     * the failure flag: NÃO before the request, SIM once JSONFile catches any error.
     */
    String codigo_fornecedor = "", erroconexao = "", ret_info = "", negociacao = "", condicoes = "", entidade = "", conexdb="", msg="", msgerrodebug;
    /**
     * Holds the config table with the server base address; the login table lives in the separate
     * Usuario database.
     */
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menuvendas);
        Log.d("WSX ACTITIVY", "********************* MENUVENDAS");

        Button autorizar = (Button) findViewById(R.id.buttonautorizacao);
        Button vendas = (Button) findViewById(R.id.buttonvendas);
        Button cancelar = (Button) findViewById(R.id.buttoncancelar);
        Button total = (Button) findViewById(R.id.buttonfaturas);

        autorizar.setOnClickListener(myButtonListener);
        vendas.setOnClickListener(myButtonListener);
        cancelar.setOnClickListener(myButtonListener);
        total.setOnClickListener(myButtonListener);
        total.setOnClickListener(myButtonListener);

        try {

            // Any failure in this block is only logged, including an empty config table that
            // leaves no row to read. conexdb then stays empty, so the request path is built with
            // no server address.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

            cursor = bancodados.rawQuery("select conexdb from config", null);

            cursor.moveToFirst();

            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {

            Log.d("WSX", "Erro ao buscar CONEXDB");

        } finally {

            bancodados.close();

        }

        // A resource string used as a switch: On shows the class name as the title instead of the
        // entity.
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

//        ****************************************************************
//        Verificando conexão e carregando informações do atendente
//        ***************************************************************

        dialog  = new ProgressDialog(MenuVendas.this, R.style.SOSStyledAlertDialog);

//       ****************** Consultando usuario logado **********

        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);

        // codigo is the supplier code sent to the server and free2 the entity shown as the title.
        // Both are read only when the table holds exactly one row; otherwise they stay empty and
        // the request goes out with an empty codfor.
        cursor = bancodadosusuario.rawQuery("select codigo,free2 from login", null);

        if (cursor.getCount() == 1){

            try {

                cursor.moveToFirst();

                codigo_fornecedor = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                entidade = cursor.getString(cursor.getColumnIndexOrThrow("free2"));

                // Both branches only log, so a null, literal null or empty code still goes on to
                // the request.
                if (codigo_fornecedor == null || codigo_fornecedor.equals("null") || codigo_fornecedor.equals("")){

                    Log.d("WSX 1", "codigo "+codigo_fornecedor);

                }else{

                    Log.d("WSX 2", "codigo "+codigo_fornecedor);

                }

            } catch (Exception e) {

                MensagemAlerta("Erro", "Não foi possível fazer. "+e);

            }

        }

        if (msgerrodebug.equals("On")){

            setTitle("menuVendas.java");

        }else{

            setTitle(entidade);

        }

        // Reset before the request so a SIM can only come from this run's JSONFile.
        erroconexao = "NÃO";

        // The path is appended with no separator, so conexdb must carry its own trailing slash;
        // the code is appended unencoded, e.g. supplier 42 gives codfor=42.
        URL_WS = conexdb+"services/convenios/comandos/ret_menu_autoriza.php?codfor="+codigo_fornecedor;

        Log.d("WSX", URL_WS);

        JsonTask jsonTask = new JsonTask();

        // Runs asynchronously, so all four buttons stay visible and usable until onPostExecute
        // decides whether to hide two of them.
        jsonTask.execute();

    }

    public class JsonTask extends AsyncTask<String, Void, Void> {

        @Override

        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override

        protected Void doInBackground(String... params) {

            // Network access and parsing happen here, off the UI thread; JSONFile reports back
            // only through the shared fields.
            JSONFile(URL_WS);

            return null;

        }

        @Override

        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // erroconexao is checked here and again in jsonRetorno; a SIM here gives the internet
            // warning, so jsonRetorno's alert appears only for a Failure value in ri.
            if (erroconexao.equals("SIM")) {

                MensagemAlerta("AVISO", "Houve um erro ao acessar a internet.");

            } else {

                jsonRetorno();

            }

        }

    }

//    ************************************************************************************************************************
//      FUNÇÕES
//    ************************************************************************************************************************

    private void JSONFile (String URL){

        // Expects a body with a retorno array whose elements each carry negociacao, condicoes,
        // entidade and ri. When GetHttp failed, page is empty and does not parse to an object, so
        // the catch below sets erroconexao to SIM; a missing key ends the same way.
        try {

            GetHttp http = new GetHttp(URL);

            page = http.page;

            // Transforma a String em um JSONObject

            JSONObject jObj = (JSONObject) new JSONTokener(page).nextValue();

            // Carrega o Array de mensagens

            JSONArray jArray = jObj.getJSONArray("retorno");

            // Each element overwrites the same fields, so the last one wins: with two entries,
            // negociacao comes from the second. With an empty array nothing is assigned, ri stays
            // empty and entidade keeps the login value, so jsonRetorno proceeds and Continuar
            // hides nothing.
            for (int i = 0; i < jArray.length(); i++) {

                String json = jArray.getString(i);

                jObj = (JSONObject) new JSONTokener(json).nextValue();

                // Tags dos valores retornados

                negociacao = jObj.getString("negociacao");
                condicoes = jObj.getString("condicoes");
                // Replaces the entity read from the login table; the new value feeds the DIRETA
                // message, but the title set in onCreate is not updated.
                entidade = jObj.getString("entidade");
                ret_info = jObj.getString("ri");

            }

            Log.d("WSX", "Sincronizado com sucesso");

        } catch (Exception e) {

            Log.d("WSX ERRO LOGIN JSONSILE", e.toString()); erroconexao = "SIM";

        }

    }

    /**
     * Gate between the fetch and the button logic: the literal Failure in ri or a failed
     * connection shows a retry message, and anything else goes to Continuar.
     */
    public void jsonRetorno (){

        if (ret_info.equals("Failure") || erroconexao.equals("SIM")){

            MensagemAlerta("AVISO","Houve um erro ao buscar informações do banco de dados. Tente novamente ou procure ajuda com o suporte");

        } else {

            Continuar();

        }

    }

    /**
     * Only the exact uppercase value DIRETA changes the screen: the authorization and sales
     * buttons are hidden, cancel and invoices remain, and a notice naming the entity sends the
     * user to Home once OK is pressed.
     */
    public void Continuar() {

        // Negociação direta: sem venda com desconto em Folha.
        if (negociacao.equals("DIRETA")){

            Button b1 =  (Button) this.findViewById(R.id.buttonautorizacao);
            b1.setVisibility(View.GONE);

            Button b2 =  (Button) this.findViewById(R.id.buttonvendas);
            b2.setVisibility(View.GONE);

            // msg is a field because MsgAlertaPlus reads it instead of taking a parameter, so it
            // must be set before that call.
            msg = entidade + " não autoriza a venda com desconto em Folha. Você pode realizar venda com outras formas de pagamento sem realizar o pedido de autorização.";

            MsgAlertaPlus ();

        }

    }

//    ************************************************************************************************************************

    private View.OnClickListener myButtonListener = new View.OnClickListener() {

        @Override

        public void onClick(View v) {

            // Routes by view id, and an unmatched id does nothing. Three cases wrap their call in
            // try/catch, although each target method already catches its own exceptions and shows
            // an alert.
            switch (v.getId()) {

                // ------------------- Menu autoriza ------------------

                case R.id.buttonautorizacao:

                    Autorizacao();

                    break;

                // ------------------- consulta vendas ------------------

                case R.id.buttonvendas:

                    try {

                        ConsultaVendas();

                    } catch (Exception e) {

                        MensagemAlerta("Erro", "Erro "+e);

                    }

                    break;

                // ------------------- cancelamento ------------------

                case R.id.buttoncancelar:

                    try {

                        Cancelamento ();

                    } catch (Exception e) {

                        MensagemAlerta("Erro", "Erro "+e);

                    }

                    break;

                case R.id.buttonfaturas:

                    try {

                        Faturas ();

                    } catch (Exception e) {

                        MensagemAlerta("Erro", "Erro "+e);

                    }

                    break;

            }

        }

    };


//    ************************************************************************************************************************

    public void MensagemAlerta(String title, String mensagem) {

        // One-button alert used on every error path; the neutral button has no listener, so it
        // only dismisses the dialog.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(title);

        alert.setMessage(mensagem);

        alert.setNeutralButton("ok", null);

        alert.show();

    }

//    ************************************************************************************************************************
//        MENSAGEM ALERTA ANTES DE CHAMAR MÉTODO
//    ************************************************************************************************************************

    public void MsgAlertaPlus () {

        // Unlike MensagemAlerta, the OK button here navigates away through Voltar rather than just
        // closing.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);

        alertDialog.setTitle("Aviso");

        // display a message on screen

        alertDialog.setMessage(msg);

        alertDialog.setIcon(R.drawable.ecomalerta);

        // OK volta para a Home

        alertDialog.setPositiveButton("OK",

                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,int id) {

                        Voltar ();

                    } });

        AlertDialog alertD = alertDialog.create();

        alertD.show();

    }

//    ************************************************************************************************************************

    public void Voltar (){

        try {

            // Starts Home on top of this screen without finishing it.
            Intent it = new Intent(MenuVendas.this, Home.class);

            it.setAction(Intent.ACTION_MAIN);

            startActivity(it);

        } catch (Exception e) {

            MensagemAlerta("Erro", "Não foi possível avançar "+e.toString());

        }

    }

//    ************************************************************************************************************************

    public void Autorizacao() {

        try {

            Intent it = new Intent(MenuVendas.this, Vendas.class);

            it.setAction(Intent.ACTION_MAIN);

            startActivity(it);

        } catch (Exception e) {

            MensagemAlerta("Erro", "Não foi possível avançar "+e.toString());

        }

    }

// ************************************************************************************************************************

    public void ConsultaVendas() {

        try {

            Intent it = new Intent(MenuVendas.this, ConsultaVendas.class);

            it.setAction(Intent.ACTION_MAIN);

            // The extra value 0 is the only difference from Cancelamento, which opens the same
            // ConsultaVendas screen with 1.
            it.putExtra("permitedeletar", "0");

            startActivity(it);

        } catch (Exception e) {

            MensagemAlerta("Erro", "Não foi possível avançar "+e.toString());

        }

    }

//    ************************************************************************************************************************

    public void Cancelamento() {

        try {

            Intent it = new Intent(MenuVendas.this, ConsultaVendas.class);

            it.setAction(Intent.ACTION_MAIN);

            it.putExtra("permitedeletar", "1");

            startActivity(it);

        } catch (Exception e) {

            MensagemAlerta("Erro", "Não foi possível avançar "+e.toString());

        }

    }

// ************************************************************************************************************************

    public void Faturas() {

        try {

            // Opens the separate ConsultaVendasFatura screen with no extras.
            Intent it = new Intent(MenuVendas.this, ConsultaVendasFatura.class);

            it.setAction(Intent.ACTION_MAIN);

            startActivity(it);

        } catch (Exception e) {

            MensagemAlerta("Erro", "Não foi possível avançar "+e.toString());

        }

    }

//    ************************************************************************************************************************

    @Override
    public void onBackPressed() {

        // Back does not just pop this screen: it finishes it and explicitly starts Home, with
        // ACTION_MAIN like the other navigations.
        finish();

        try {

            Intent it = new Intent(MenuVendas.this, Home.class);

            it.setAction(Intent.ACTION_MAIN);

            startActivity(it);

        } catch (Exception e) {

            MensagemAlerta("Erro", "Não foi possível avançar "+e.toString());

        }

    }

//    ************************************************************************************************************************

    class GetHttp {

        /**
         * Stays empty whenever the request or read fails, because the constructor logs and
         * swallows those exceptions instead of throwing them.
         */
        public String page="";

        public GetHttp(String url) throws Exception {

            BufferedReader br = null;

            try{

                // The whole request runs synchronously on the calling thread, so this object must
                // only be built off the UI thread, as JSONFile does from JsonTask.
                HttpClient client = new DefaultHttpClient();

                client.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();

                request.setHeader("Content-Type", "text/plain; charset=utf-8");

                request.setURI(new URI(url));

                HttpResponse response = client.execute(request);

                br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");

                String line = "";

                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                // Each line gets the platform separator appended, so the body always ends with one
                // and line endings are normalised; the whole accumulated buffer is logged after
                // every line.
                while ((line = br.readLine()) != null) {

                    sb.append(line + NL);

                    Log.d("GetHttp", sb.toString());

                }

                br.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();

            } catch(Exception e){

                Log.e("GetHttp", e.toString());

            } finally {

                // Closes the reader if an exception skipped the close above; closing an already
                // closed BufferedReader again does nothing.
                if(br != null){

                    try {

                        br.close();

                    }catch (IOException ioe){

                        Log.e("GetHttp", ioe.toString());

                    }

                }

            }

        }

    }

//    ************************************************************************************************************************

}
