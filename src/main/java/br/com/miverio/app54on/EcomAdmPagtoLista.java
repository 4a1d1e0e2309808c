/*
 * Shows a store's payment methods of one type as a list fetched from a web service, and lets the
 * admin add a new one or open an existing one for editing. onCreate reads the service base
 * address, store id and user id from two local SQLite databases, shows a progress dialog and
 * starts loadPageTask, whose background step calls JSONFile to fill the parallel arrays pNome, pId
 * and pDn; onPostExecute then builds the list with MontaPagina. The first tara rows are fixed
 * (back, add, hint) and server entries start after them. Tapping the add row runs AdicionarTask,
 * which asks the server to create an item and then opens the editor with the returned id, sharing
 * ret_info and itemid with the UI callbacks.
 */
package br.com.miverio.app54on;

import android.annotation.SuppressLint;
import android.app.ListActivity;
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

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

public class EcomAdmPagtoLista extends ListActivity {

    Cursor cursor;

    private String URL_WS;
    private ProgressDialog pd;
    private String page;

    String userid;
    String lojaid;
    String demo="False";

    /**
     * Initial capacity of the row arrays, used only until a server response replaces them with
     * arrays sized to the result.
     */
    int pmaxreg=100;
    /**
     * Parallel arrays: the same index in pNome, pId and pDn describes one list row (label shown,
     * id passed to the editor, and the server's "codigo").
     */
    String[] pNome= new String[pmaxreg];
    String[] pId= new String[pmaxreg];
    String[] pDn= new String[pmaxreg];

    /**
     * Set by JSONFile to the server count "m" plus tara; onPostExecute compares it with tara to
     * tell an empty result (m is 0) from a failed request, where it stays 0.
     */
    int maxregativ;
    int posicao;
    int item;

    String nomebanco="MiveRio";
    SQLiteDatabase bancodados = null;
    String nomebancousuario="Usuario";
    SQLiteDatabase bancodadosusuario = null;

    /**
     * Zero until a successful load, then tara plus the number of server entries read; MontaPagina
     * uses zero to show the hint dialog.
     */
    int contador=0;
    /**
     * Number of fixed rows at the top of the list, so server entries begin at index 3.
     */
    int tara=3;
    String cattemp="";

    String msg="Ocorreu um erro ao consultar as formas de pagto. desta loja. ";
    String acaoseguinte="EcomAdm";
    /**
     * Starts as FAILURE so that a request or parse that throws before the status is read is
     * treated as a failure in onPostExecute.
     */
    String ret_info="FAILURE";

    String msgaviso;
    String msgadm;
    String msgerrodebug;
    String erro_conexao="";
    String itemid="";

    String conexdb ="";
    String dica="";
    String tipodepagto="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Carregando...");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        Intent intent = getIntent();
        tipodepagto=intent.getStringExtra("tipodepagto");

        //Pegar o conexdb
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // Only the first config row is read; on an empty or missing table the exception is
            // logged and conexdb stays "", so the URL has no host part.
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception erro) {Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {bancodados.close();}


        //Pegar os IDs das tabelas

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
            // lojaid is set only when exactly one row exists; otherwise it stays null and string
            // concatenation puts "null" into the URL.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        } catch (Exception erro) {
            Log.e("WS 1", erro.toString());

        } finally {
            bancodados.close();
        }

        try{  // tablela: login
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
            // Same single-row rule for the user id taken from column free1.
            if (cursor.getCount()==1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            };
        }
        catch (Exception erro) {}
        finally{ bancodadosusuario.close(); }

        pd = new ProgressDialog(this,R.style.EcomStyledDialog);
        Log.e("WSX ACTITIVY", "********************* EcomAdmPagtoLista *****************");

        pd.setMessage("Carregando...");
        // The dialog is shown here and dismissed in loadPageTask.onPostExecute, once the page is
        // ready or has failed.
        pd.show();
        new loadPageTask().execute();

    }

    @Override
    public void onBackPressed() {

        Voltar();
        super.onBackPressed();
    }

    public void Voltar() {

        // The current activity is finished and the payment menu started as a new activity, so
        // going back does not return to this list.
        finish();

        try{

            Intent it1 = new Intent(EcomAdmPagtoLista.this, EcomAdmPagtoMenu.class);
            it1.setAction(android.content.Intent.ACTION_MAIN);
            startActivity(it1);

        } catch (Exception e) {
            Log.e("WSX ", e.toString());
        } finally {
            bancodados.close();
        }
    }

    public class loadPageTask extends AsyncTask<String, Void, Void> {
        @SuppressLint("WrongThread")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(String... args) {
            // Built on the background thread because JSONFile does a blocking network call; tipo
            // selects which payment type the server lists.
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_pagto_lista_menu.php?userid=" + userid + "&lojaid="+lojaid+"&tipo="+tipodepagto;
            Log.d("WSX", URL_WS);
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            super.onPostExecute(args);
            if (pd!=null) {pd.dismiss();}

            // With m of "0" and a non-SUCCESS status, maxregativ is 0+3=3, equal to tara, so the
            // fixed rows are still shown; if parsing failed before m was read, maxregativ is 0 and
            // the error dialog appears.
            if ((ret_info.equals("FAILURE"))) {

                if (maxregativ==tara){

                    // Arrays shrink to exactly the three fixed rows that MontaPagina fills.
                    pNome= new String[3];
                    pId= new String[3];
                    pDn= new String[3];

                    MontaPagina();

                } else {

                    msgaviso="Não foi possível acessar o banco de dados no momento.";
                    msgadm="Erro 1 ";
                    MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");

                }

            } else {

                // On SUCCESS JSONFile has already sized the arrays and written the server rows
                // from index tara.
                MontaPagina();

            }

        }
    }

    public class AdicionarTask extends AsyncTask<String, Void, Void> {
        @SuppressLint("WrongThread")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the dialog created in onCreate.
            pd.setMessage("Aguarde...");
            pd.show();

        }

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(String... args) {
            //get WS
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_pagto_adicionar.php?userid=" + userid + "&lojaid="+lojaid+"&tipo="+tipodepagto;
            Log.d("WSX", URL_WS);
            // JSONFileAd sets erro_conexao, ret_info and itemid, which onPostExecute reads on the
            // UI thread.
            JSONFileAd(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);
            if (pd!=null) {pd.dismiss();}

            // The editor opens only if the request parsed and the server answered SUCCESS; both
            // failure paths show the same alert.
            if (erro_conexao.equals("NÃO")) {

                if ((ret_info.equals("SUCCESS"))) {
                    ItemEditar();
                } else {
                    MensagemAlerta("Oops!", "Houve um erro ao adicionar o ítem");
                }

            } else {
                MensagemAlerta("Oops!", "Houve um erro ao adicionar o ítem");
            }

        }

    }// FIM class AdicionarTask

    private void JSONFileAd(String url){

        try {
            // Set first so that any exception in the request or parse below flips it to "SIM";
            // GetHttp logs its own errors and leaves page as "", so a failed request surfaces as a
            // parse failure here.
            erro_conexao="NÃO";
            GetHttp gt = new GetHttp(url);
            page = gt.page;

            // Expected reply: an object with array "retorno" whose first element carries status
            // "r" and the new item's "id".
            JSONArray retorno = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");

            // The element is read as a string and tokenized again, so it parses whether the server
            // sends a nested object or JSON text inside a string.
            JSONTokener r1 = new JSONTokener(retorno.getString(0));
            JSONObject info = (JSONObject)r1.nextValue();

            ret_info=info.getString("r");
            itemid=info.getString("id");

        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erro_conexao="SIM";
        }

    }

    public void ItemEditar(){

        // Finishes this list and opens the editor with the current itemid and payment type.
        finish();

        try{

            Intent it1 = new Intent(EcomAdmPagtoLista.this, EcomAdmPagtoEditar.class);
            it1.setAction(android.content.Intent.ACTION_MAIN);
            it1.putExtra("itemid", itemid);
            it1.putExtra("tipodepagto",tipodepagto);
            startActivity(it1);

        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir."+e);
        }
    }

    /**
     * Writes the three fixed rows and leaves rows from index tara as JSONFile set them; row 2 is
     * blank with a hint dialog when nothing was loaded (contador 0), otherwise it asks the user to
     * pick an item.
     */
    public void MontaPagina(){

        pNome[0]="";
        pId[0]="  ";
        pDn[0]="  ";

        pNome[1]="Adicionar Cartão";
        pId[1]="  ";
        pDn[1]="  ";

        if (contador==0){

            pNome[2]=" ";
            pId[2]="  ";
            pDn[2]="  ";

        } else {

            pNome[2]="Selecione um ítem p/ editar";
            pId[2]="  ";
            pDn[2]="  ";

        }

        setListAdapter(new AdapterEcomAdmPagtoLista(this,pNome,pId,pDn));
        Log.d("WSX","Contador "+contador);
        if (contador==0){
            MensagemAlerta("Dica",dica);
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // The label is compared with the text MontaPagina wrote in row 1 to detect the add row.
        String item = (String) getListAdapter().getItem(position);
        posicao= position;

        if (posicao==0){
            Voltar();
        } else if (item.equals("Adicionar Cartão")){

            new AdicionarTask().execute();

        } else if ((pDn[posicao].equals("")) || (posicao==2)) {

            // Row 2 and any row whose code is empty are not editable.
            Toast.makeText(EcomAdmPagtoLista.this, "Nenhuma Opção Selecionada.", Toast.LENGTH_SHORT).show();

        } else {

            // The tapped row's server id is what the editor receives.
            itemid=pId[posicao];
            ItemEditar();

        }

    }

    private void JSONFile(String url){

        try {

            GetHttp gt = new GetHttp(url);
            page = gt.page;

            // Element 0 of "retorno" carries the status "ri", "demo", the hint "dica" and the
            // count "m"; the loop below also reads "nome", "id" and "codigo" from every element,
            // element 0 included.
            JSONArray retorno = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");

            JSONTokener r1 = new JSONTokener(retorno.getString(0));
            JSONObject info = (JSONObject)r1.nextValue();

            ret_info=info.getString("ri");
            demo=info.getString("demo");
            dica=info.getString("dica");

            // Computed before the status check so onPostExecute can detect the m = 0 case even
            // when the status is not SUCCESS.
            maxregativ= Integer.valueOf(info.getString("m")) + tara;

            if (ret_info.equals("SUCCESS")) {

                maxregativ= Integer.valueOf(info.getString("m")) + tara;

                pNome= new String[maxregativ];
                pId= new String[maxregativ];
                pDn= new String[maxregativ];

                // contador is 0 on the first load, so every row is blanked before the server rows
                // are written.
                for (int i = contador; i < maxregativ; i++) {
                    pNome[i]="  ";
                    pId[i]="  ";
                    pDn[i]="  ";
                }

                contador=tara;

                // Example: m "2" with two elements gives maxregativ 5, fills rows 3 and 4 and
                // leaves contador at 5; retorno must not hold more than m elements or the index
                // leaves the arrays and the exception is logged below.
                for (int i = 0; i < retorno.length(); i++) {

                    JSONTokener nome = new JSONTokener(retorno.getString(i));
                    JSONObject r = (JSONObject)nome.nextValue();

                    pNome[contador]=r.getString("nome");
                    pId[contador]=r.getString("id");
                    pDn[contador]=r.getString("codigo");

                    contador=contador+1;

                }

            }

            Log.d("WS", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSXp", e.toString());
        }

    }

    /**
     * Performs a blocking GET in its constructor and exposes the body in page; errors are logged
     * rather than rethrown, so callers see page as "" on failure.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader in = null;
            try {

                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter( "http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);

                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // readLine strips line terminators, so each line is re-terminated with the
                // platform separator.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();

            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                // Closes the reader again when an exception skipped the close inside the try.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog.
     */
    public void MensagemAlerta(String titulo, String msg){

        AlertDialog.Builder alerta = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        alerta.setMessage(msg);
        alerta.setNeutralButton("ok",null);
        alerta.show();

    }

    /**
     * Pressing OK closes this activity; used when the list cannot be loaded.
     */
    public void MensagemAlertaVoltar(String msg){

        android.app.AlertDialog.Builder mensagem = new android.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);
        mensagem.setMessage(msg);

        mensagem.setNeutralButton("ok",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });

        mensagem.show();
    }

    /**
     * Replaces apostrophes with an acute accent and spaces with %20, e.g. "a b'c" becomes
     * "a%20b´c".
     */
    public String RemoveEspacos(String textoComEspaco){
        String linha=textoComEspaco;
        linha = linha.replaceAll("\\'","´" );
        linha = linha.replaceAll(" ","%20" );
        return linha;
    }

}// FIM DA CLASS;
