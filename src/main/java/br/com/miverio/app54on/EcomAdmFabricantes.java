/*
 * Android list screen that shows a store's manufacturers from a web service, lets the user add one
 * or open one for editing, and manages the import and deletion of model tables and option sets.
 * onCreate reads the service base URL from a local SQLite config table. loadPageTask then reads
 * the store id, fetches the list through GetHttp and JSONFile, and MontaPagina builds four fixed
 * rows followed by one row per record. Each remote action runs as an AsyncTask whose background
 * step calls a JSONFile parser, and whose onPostExecute branches on the shared fields ret_info,
 * erro_conexao and ret_msg, so the parser must write them before the task reads them. Dialog
 * chains pass the user's choices through fields such as tipoimp, impfiltro, tabelaimportar,
 * tipodel and tabeladeletarid, which the later task uses to build its URL.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class EcomAdmFabricantes extends ListActivity {

    private final int REQ_CODE_SPEECH_INPUT = 100;


    /**
     * One progress dialog shared by onCreate and several tasks; each task sets its own message
     * before showing it, and its onPostExecute dismisses it when pd is not null.
     */
    private ProgressDialog pd;

    /**
     * Request URL shared by the tasks. Some tasks build it in onPreExecute on the UI thread and
     * read it in doInBackground; others build and read it in doInBackground.
     */
    private String URL_WS;
    /**
     * lojaid is read from the local ecomlojistaadmin table in BuscaDados and appended to every
     * service URL. If that table does not hold exactly one row, lojaid stays null, and string
     * concatenation writes it into the URLs as the text null.
     */
    String logado, codguia, lojaid, userid, cli;

    /**
     * Set from the list reply's demo key; only the exact value "True" blanks the Tabelas Modelo
     * row in MontaPagina.
     */
    String demo = "False";

    ProgressBar progressbar;
    int posicao;

    Cursor cursor;

    String msgaviso, msgadm;

    /**
     * Initial capacity of the row arrays; JSONFile replaces them with arrays sized to the reply's
     * record count plus tara.
     */
    int pmaxreg = 100;
    //LISTA
    String[] pNome = new String[pmaxreg];
    /**
     * Parallel arrays indexed by list row: pNome holds the displayed text, and pId holds the
     * record id that onListItemClick passes to the editor; pCat and pDn go to the adapter and are
     * filled here only with blanks or empty strings.
     */
    String[] pId = new String[pmaxreg];
    String[] pCat = new String[pmaxreg];
    String[] pDn = new String[pmaxreg];


    /**
     * Model arrays kept parallel by index with cs. Each model parser reallocates them to the
     * reply's m, so a dialog choice at index item maps back to the same record.
     */
    String[] pMODELNome = new String[2];
    String[] pMODELId = new String[2];
    String[] pMODELTipo = new String[2];

    int maxregmodel = 0;

    //DADOS LOCAIS
    String nomebanco = "MiveRio";
    /**
     * Local database holding the config table (conexdb) and the ecomlojistaadmin table (store id);
     * it is opened and closed around each read.
     */
    SQLiteDatabase bancodados = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;

    String msgerrodebug;

    /**
     * Next free list row. It is 0 only before any successful load, which MontaPagina uses to offer
     * adding a first manufacturer; after a successful load it equals tara plus the number of
     * records parsed.
     */
    int contador = 0;
    /**
     * Number of fixed rows at the top of the list (exit, model tables, add, hint); records start
     * at this index.
     */
    int tara = 4;
    int item;
    /**
     * Row count of the list: the reply's m plus tara, or 0 after a failed request. Example: m = 3
     * gives 7 rows, with records at 4, 5 and 6.
     */
    int maxregativ;

    /**
     * Labels for the current selection dialog. They are built by whichever model parser ran last
     * and stay parallel to the pMODEL arrays.
     */
    CharSequence[] cs;

    private ImageButton btnSpeak_nome;
    private ImageButton btnSpeak_descricao;


    String estoque = "";
    String filtro = "";
    String opcaodetalhe = "1";
    String selectedValue = "";
    String cattemp = "";

    String msg = "Ocorreu um erro ao consultar as formas de pagto. desta loja. ";

    private String page;

    String activity_origem = "EcomAdmFabricantes";
    String acaoseguinte = "EcomAdm";

    /**
     * Status (the r key) from the first row of the last reply. Every task's onPostExecute branches
     * on it, so several tasks reset it before their request to keep an earlier SUCCESS from being
     * read as their own.
     */
    String ret_info = "";
    /**
     * Holds SIM when the last add, import or delete request threw. The import and delete parsers
     * set NÃO before the request, so their callers can tell a parsed reply apart from an
     * exception.
     */
    String erro_conexao = "";
    /**
     * Manufacturer id handed to the edit screen; it is set either from the tapped row or from the
     * add reply.
     */
    String produtoid = "";

    /**
     * Base URL of the web service, read from config in onCreate; every service path is appended to
     * it, and it stays empty if that read fails.
     */
    String conexdb = "";

    /**
     * Choice made in a model dialog; it is carried to the confirm dialog and then into the import
     * task's URL.
     */
    String tabelaimportar = "";
    String tabelaimportarnome = "";
    /**
     * Chosen imported entry for deletion: its name is quoted in the warning, and its id goes into
     * the delete URL.
     */
    String tabeladeletarnome = "";
    String tabeladeletarid = "";

    String ret_msg = "";
    String dica = "";
    String ret_msg_imp = "";
    String del = "0";

    /**
     * impfiltro holds 1, 2 or 3 from ConfigurarImportacao; tipoimp selects the import task in
     * ConfirmarImportar; tipodel, either tab or set, selects the delete endpoint.
     */
    String impfiltro = "";
    String tipoimp = "";
    String tipodel = "";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setTitle("Carregando...");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        // Reads conexdb from the first config row before any request is built, since every service
        // URL starts with it; a failure is only logged.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));


        } catch (Exception r) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }


        // The dialog shown here is dismissed by loadPageTask.onPostExecute once the list request
        // finishes.
        pd = new ProgressDialog(this, R.style.EcomStyledDialog);

        Log.e("WSX ACTITIVY", "********************* EcomAdmFabricantes");

        pd.setMessage("Carregando...");

        pd.show();
        new loadPageTask().execute();
    }

    /**
     * Runs on the loadPageTask background thread: reads the store id locally, builds the list URL
     * and passes it to JSONFile, which fills the row arrays and the status fields that
     * onPostExecute then reads.
     */
    public void BuscaDados() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);

            // Only a single admin row is accepted; zero rows or several rows leave lojaid
            // unchanged.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));

            }
        } catch (Exception r) {
            String err = "WS 1";
            Log.e(err, r.toString());
        } finally {
            bancodados.close();
        }


        URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_fabricantes.php?lojaid=" + lojaid;


        Log.d("WSX", URL_WS);

        JSONFile(URL_WS);

    }

    /**
     * Writes the four fixed rows over indices 0 to 3 of whatever arrays JSONFile or the failure
     * path allocated, so those arrays need at least tara entries; rows from index 4 on keep the
     * parsed records.
     */
    public void MontaPagina() {

        pNome[0] = "";
        pId[0] = "  ";
        pCat[0] = "  ";
        pDn[0] = "  ";

        // Demo stores get a blank row here, which onListItemClick treats as no option.
        if (demo.equals("True")) {
            pNome[1] = "  ";
        } else {
            pNome[1] = "Tabelas Modelo";
        }
        pId[1] = "  ";
        pCat[1] = "  ";
        pDn[1] = "  ";

        pNome[2] = "Adicionar Fabricante";
        pId[2] = "  ";
        pCat[2] = "  ";
        pDn[2] = "  ";

        // The hint appears only after a successful load (contador non-zero); otherwise the row
        // stays blank and the user is asked to add a first manufacturer.
        if (contador == 0) {
            pNome[3] = " ";
            pId[3] = "  ";
            pCat[3] = "  ";
            pDn[3] = "  ";
        } else {
            pNome[3] = "<b>Selecione um fabricante para editar</b>";
            pId[3] = "  ";
            pCat[3] = "  ";
            pDn[3] = "  ";
        }


        // The adapter receives the arrays in the order name, cat, id, dn.
        setListAdapter(new EcomAdmFabricantesAdapter(EcomAdmFabricantes.this, pNome, pCat, pId, pDn));


        Log.d("WSX", "Contador " + contador);

        if (contador == 0) {
            VamosAdicionar();
        }
    }


    /**
     * Offers to create the first manufacturer; SIM runs AdicionarTask, which on success opens the
     * editor for the new id, and NÃO only closes the dialog.
     */
    public void VamosAdicionar() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EcomAdmFabricantes.this, R.style.EcomStyledDialog);
        alertDialogBuilder.setIcon(R.drawable.ecomalertagrave);

        alertDialogBuilder.setMessage(Html.fromHtml("Vamos inserir o primeiro fabricante ?"));

        alertDialogBuilder.setPositiveButton("SIM",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        new AdicionarTask().execute();

                    }

                });

        alertDialogBuilder.setNegativeButton("NÃO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.show();
    }


    /**
     * Dispatch goes by the row's text, not its position, except row 0 (exit) and row 3 (the hint); fixed rows
     * hold "  " so they fall into the no-option branch.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String selectedValue = (String) getListAdapter().getItem(position);

        posicao = position;

        // Row 0 is the blank exit row and closes the screen.
        if (position == 0) {
            Sair();
        } else if (selectedValue.equals("Tabelas Modelo")) {
            Log.d("WSX", "OPCOES TABELAS MODELO");
            OpcoesTabelasModelo();
        } else if (selectedValue.equals("Adicionar Fabricante")) {
            new AdicionarTask().execute();

        } else if (selectedValue.equals("  ") || position == 3) {
            Toast.makeText(EcomAdmFabricantes.this, "Nenhuma Opção Selecionada.", Toast.LENGTH_SHORT).show();

        } else {
            // Any other row is a record; its id is read from pId at the same index the adapter
            // displayed.
            produtoid = pId[posicao];

            ProdutoEditar();
        }
    }


    /**
     * Parses the list reply. The top-level object holds a retorno array whose elements are JSON
     * strings. Element 0 carries the status fields r, demo, dica and m, and because the record
     * loop starts at 0, it is also read as the first record.
     */
    private void JSONFile(String strurl) {

        try {

            JSONTokener tokener;
            JSONArray array;

            JSONObject rowobject;
            GetHttp gethttp = new GetHttp(strurl);

            page = gethttp.page;
            tokener = new JSONTokener(page);
            JSONObject root = (JSONObject) tokener.nextValue();
            array = root.getJSONArray("retorno");

            //Verificando se o servidor retornou informacoes validas

            rowobject = (JSONObject) new JSONTokener(array.getString(0)).nextValue();
            ret_info = rowobject.getString("r");

            demo = rowobject.getString("demo");

            dica = rowobject.getString("dica");

            // Computed before the SUCCESS check so that a FAILURE reply still gives onPostExecute
            // a row count; a FAILURE with m = 0 yields maxregativ == tara, which is the empty-list
            // case.
            maxregativ = Integer.valueOf(rowobject.getString("m")) + tara;

            if (ret_info.equals("SUCCESS")) {

                maxregativ = Integer.valueOf(rowobject.getString("m")) + tara;

                pNome = new String[maxregativ];
                pId = new String[maxregativ];
                pCat = new String[maxregativ];
                pDn = new String[maxregativ];

                // On the first load contador is 0, so every row of the new arrays starts as two
                // spaces before the records overwrite theirs.
                for (int i = contador; i < maxregativ; i++) {
                    pNome[i] = "  ";
                    pId[i] = "  ";
                    pCat[i] = "  ";
                    pDn[i] = "  ";
                }
                // Records are written from index tara onward, so the retorno array must have no
                // more than m elements to stay inside the arrays. Example: m = 2 with two elements
                // fills rows 4 and 5 and leaves contador at 6.
                contador = tara;

                //Obtendo apenas os dados que interessam. Estes dados serao atribuidos as variaveis.

                for (int i = 0; i < array.length(); i++) {
                    rowobject = (JSONObject) new JSONTokener(array.getString(i)).nextValue();

                    pNome[contador] = rowobject.getString("nm");
                    pId[contador] = rowobject.getString("id");

                    pCat[contador] = "";
                    pDn[contador] = "";
                    contador = contador + 1;

                }
            }
            Log.d("WSX", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.d("WSXp", e.toString());
            ret_info = "FAILURE";
            maxregativ = 0;
        }

    }

    /**
     * Parses the add reply: r goes into ret_info and the new record's id into produtoid, both read
     * by AdicionarTask.onPostExecute. An exception sets erro_conexao to SIM and leaves ret_info as
     * onPreExecute reset it.
     */
    private void JSONFileAd(String strurl) {

        try {

            JSONTokener tokener;
            JSONArray array;

            JSONObject rowobject;
            GetHttp gethttp = new GetHttp(strurl);

            page = gethttp.page;
            tokener = new JSONTokener(page);
            JSONObject root = (JSONObject) tokener.nextValue();
            array = root.getJSONArray("retorno");

            //Verificando se o servidor retornou informacoes validas

            rowobject = (JSONObject) new JSONTokener(array.getString(0)).nextValue();
            ret_info = rowobject.getString("r");

            produtoid = rowobject.getString("id");


        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erro_conexao = "SIM";
        }

    }

    /**
     * Loads and shows the manufacturer list; it is also started again after a successful import or
     * delete to refresh the list.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(String... params) {

            BuscaDados();

            return null;

        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            if (pd != null) {
                pd.dismiss();
            }

            // A failed request is reported as FAILURE with no record count; any other ret_info
            // falls through to building the page with whatever the arrays hold.
            if (ret_info.equals("FAILURE")) {
                acaoseguinte = "Inicio";

                // The server reported no records: the arrays are sized to the fixed rows only, and
                // the page is built normally.
                if (maxregativ == tara) {
                    pNome = new String[tara];
                    pId = new String[tara];
                    pCat = new String[tara];
                    pDn = new String[tara];

                    MontaPagina();
                } else {

                    msgaviso = "Não foi possível acessar o banco de dados no momento.";
                    msgadm = "Erro 1 ";

                    // With nothing to show, the screen closes when the user dismisses this
                    // message.
                    MensagemAlertaVoltar("Houve um erro ao buscar os produtos. Tente novamente, se o problema persistir contate o suporte.");
                }

            } else {

                MontaPagina();
            }

        }


    }


    @Override
    public void onBackPressed() {
        Sair();
    }

    public void Sair() {
        finish();
    }

    /**
     * Replaces this screen with EcomAvisoPlus, passing the warning texts, next action, origin and
     * store id as extras.
     */
    public void EcomAviso() {
        try {
            finish();

            Intent i = new Intent(EcomAdmFabricantes.this, EcomAvisoPlus.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("msg", msgaviso);
            i.putExtra("msgadm", msgadm);
            i.putExtra("acaoseguinte", acaoseguinte);
            i.putExtra("origem", activity_origem);
            i.putExtra("lojaid", lojaid);

            startActivity(i);
        } catch (Exception r) {
            MensagemAlerta("Erro", "Erro ao abrir." + r);
        }

    }


    /**
     * Asks the server to create a manufacturer, then opens the editor on the id it returns.
     */
    public class AdicionarTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();

            // Cleared so that a status left by an earlier request cannot be read as this one's.
            ret_info = "";
            erro_conexao = "";
        }

        @Override
        protected Void doInBackground(String... params) {

            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_fabricante_adicionar.php?lojaid=" + lojaid;

            Log.d("WSX", URL_WS);

            JSONFileAd(URL_WS);

            return null;

        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            if (pd != null) {
                pd.dismiss();
            }

            if (erro_conexao.equals("SIM")) {
                MensagemAlerta("Aviso", "Houve um erro ao adicionar o ítem");
            } else if (ret_info.toUpperCase().equals("SUCCESS")) {

                // produtoid was just set from the reply; ProdutoEditar does nothing if it is 0 or
                // empty.
                ProdutoEditar();

            } else {
                MensagemAlerta("Aviso", "Houve um erro ao adicionar o ítem");
            }

        }


    }


    /**
     * Opens the editor for produtoid and finishes this screen; the ids "0" and "" count as no
     * record, and the method then does nothing.
     */
    public void ProdutoEditar() {

        Log.d("WSX", "produto id " + produtoid);
        if (!produtoid.equals("0") && !produtoid.equals("")) {
            finish();
            Log.d("WSX", "finish");
            try {
                Intent i = new Intent(EcomAdmFabricantes.this, EcomAdmFabricanteEditar.class);
                i.setAction(Intent.ACTION_MAIN);
                i.putExtra("produtoid", produtoid);

                startActivity(i);

            } catch (Exception r) {
                MensagemAlerta("Erro", "Erro ao abrir." + r.toString());
            }
        }


    }


    /**
     * Shows the extras from cs. The tapped index picks the name and id from the pMODEL arrays
     * filled by JSONFileImpCon, so cs and those arrays must come from the same reply.
     */
    public void ListarExtras() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmFabricantes.this, R.style.EcomStyledDialog);
        builder.setTitle("Importar:");

        builder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {


                tabelaimportarnome = pMODELNome[item];
                tabelaimportar = pMODELId[item];

                ConfigurarImportacao();

            }

        });

        androidx.appcompat.app.AlertDialog alertQuantidade = builder.create();
        alertQuantidade.show();

    }


    /**
     * Builds the extras import URL from the chosen table id and impfiltro and parses the reply; it
     * runs on ImportarExtrasTask's background thread.
     */
    public void run_remoto_importar() {


        URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_extras_modelo.php?" + "lojaid=" + lojaid + "&tabela=" + tabelaimportar + "&filtro=" + impfiltro;

        Log.d("WSX", URL_WS);

        JSONFileImp(URL_WS);

    }


    private void JSONFileImp(String strurl) {

        try {

            // Preset so that a fully parsed reply leaves NÃO, a thrown exception leaves SIM, and
            // ret_info stays FAILURE unless the reply supplies a status.
            erro_conexao = "NÃO";
            ret_info = "FAILURE";

            JSONTokener tokener;
            JSONArray array;

            JSONObject rowobject;


            GetHttp gethttp = new GetHttp(strurl);

            page = gethttp.page;
            tokener = new JSONTokener(page);
            JSONObject root = (JSONObject) tokener.nextValue();
            array = root.getJSONArray("retorno");

            //Verificando se o servidor retornou informacoes validas

            rowobject = (JSONObject) new JSONTokener(array.getString(0)).nextValue();
            ret_info = rowobject.getString("r");

            ret_msg = rowobject.getString("msg");


        } catch (Exception e) {
            Log.d("WSX", e.toString());

            erro_conexao = "SIM";
        }

    }

    /**
     * Parses the extras available for import into the pMODEL arrays and cs, with each label
     * prefixed by "> ". m is read before the status check, so even a reply that is not SUCCESS
     * must carry a numeric m, or the catch block runs.
     */
    private void JSONFileImpCon(String strurl) {

        try {

            JSONTokener tokener;
            JSONArray array;

            JSONObject rowobject;


            GetHttp gethttp = new GetHttp(strurl);

            page = gethttp.page;
            tokener = new JSONTokener(page);
            JSONObject root = (JSONObject) tokener.nextValue();
            array = root.getJSONArray("retorno");

            //Verificando se o servidor retornou informacoes validas

            rowobject = (JSONObject) new JSONTokener(array.getString(0)).nextValue();
            ret_info = rowobject.getString("r");

            maxregmodel = Integer.valueOf(rowobject.getString("m"));


            if (ret_info.equals("SUCCESS")) {

                maxregmodel = Integer.valueOf(rowobject.getString("m"));

                pMODELNome = new String[maxregmodel];
                pMODELId = new String[maxregmodel];

                for (int i = 0; i < maxregmodel; i++) {

                    pMODELNome[i] = "";

                    pMODELId[i] = "";

                }

                // cs is indexed like pMODELNome; for example, m = 2 with entries named A and B
                // gives the labels "> A" and "> B".
                cs = new String[maxregmodel];

                //Obtendo apenas os dados que interessam. Estes dados serao atribuidos as variaveis.

                for (int i = 0; i < array.length(); i++) {
                    rowobject = (JSONObject) new JSONTokener(array.getString(i)).nextValue();


                    pMODELNome[i] = rowobject.getString("nm");
                    pMODELId[i] = rowobject.getString("id");

                    cs[i] = "> " + pMODELNome[i];
                    Log.d("WSX ", pMODELNome[i]);
                    Log.d("WSX ", pMODELId[i]);

                }
            }
            Log.d("WSX ", "Sincronizado com sucesso");

        } catch (Exception e) {

            Log.d("WSX ", e.toString());

            String msgerro = "Houve um erro ao consultar o banco de dados.";

            MensagemAlerta("Oops!", msgerro);

        }

    }


    /**
     * Parses the model tables available for import. Here m is read only on SUCCESS, so a FAILURE
     * reply needs no count. The cs labels come from the tp field instead of the name, and
     * ListarTabelasModelo takes the same tp value as the table's name.
     */
    private void JSONFileConsultarTabelasModelo(String strurl) {

        try {

            JSONTokener tokener;
            JSONArray array;

            JSONObject rowobject;


            GetHttp gethttp = new GetHttp(strurl);

            page = gethttp.page;
            tokener = new JSONTokener(page);
            JSONObject root = (JSONObject) tokener.nextValue();
            array = root.getJSONArray("retorno");

            //Verificando se o servidor retornou informacoes validas

            rowobject = (JSONObject) new JSONTokener(array.getString(0)).nextValue();
            ret_info = rowobject.getString("r");

            Log.d("WSX ", "ret_info " + ret_info);

            if (ret_info.equals("SUCCESS")) {

                maxregmodel = Integer.valueOf(rowobject.getString("m"));

                pMODELNome = new String[maxregmodel];
                pMODELId = new String[maxregmodel];
                pMODELTipo = new String[maxregmodel];

                for (int i = 0; i < maxregmodel; i++) {

                    pMODELNome[i] = "";

                    pMODELId[i] = "";

                    pMODELTipo[i] = "";

                }

                cs = new String[maxregmodel];

                //Obtendo apenas os dados que interessam. Estes dados serao atribuidos as variaveis.

                for (int i = 0; i < array.length(); i++) {
                    rowobject = (JSONObject) new JSONTokener(array.getString(i)).nextValue();

                    pMODELNome[i] = rowobject.getString("nm");
                    pMODELId[i] = rowobject.getString("id");
                    pMODELTipo[i] = rowobject.getString("tp");
                    cs[i] = "> " + pMODELTipo[i];

                    Log.d("WSX ", pMODELNome[i]);
                    Log.d("WSX ", pMODELId[i]);

                }
            }
            Log.d("WSX ", "Sincronizado com sucesso");

        } catch (Exception e) {

            Log.d("WSX ", e.toString());

            // ERRO separates an exception from a server FAILURE;
            // ImportarConsultarTabelasModeloTask shows a different message for each.
            ret_info = "ERRO";

        }

    }

    /**
     * Parses the model table import reply into the status, the message and a msg_imp line, which
     * ImportarTabelaModeloTask appends to its success text when that line is not empty.
     */
    private void JSONFileImportarTabelaModelo(String strurl) {

        try {
            erro_conexao = "NÃO";
            ret_info = "FAILURE";

            JSONTokener tokener;
            JSONArray array;

            JSONObject rowobject;


            GetHttp gethttp = new GetHttp(strurl);

            page = gethttp.page;
            tokener = new JSONTokener(page);
            JSONObject root = (JSONObject) tokener.nextValue();
            array = root.getJSONArray("retorno");

            //Verificando se o servidor retornou informacoes validas

            rowobject = (JSONObject) new JSONTokener(array.getString(0)).nextValue();
            ret_info = rowobject.getString("r");

            ret_msg = rowobject.getString("msg");

            ret_msg_imp = rowobject.getString("msg_imp");

        } catch (Exception e) {
            Log.d("WSX", e.toString());

            erro_conexao = "SIM";
        }

    }

    /**
     * Parses the imported entries that can be deleted, reading name, id and type for each, with cs
     * labelled by name. Because m is parsed before the status check, a VAZIO reply is reported as
     * VAZIO only if it also carries a numeric m; otherwise the catch block sets FAILURE.
     */
    private void JSONFileConsultarTabelasModeloImportadas(String strurl) {

        try {

            JSONTokener tokener;
            JSONArray array;

            JSONObject rowobject;


            GetHttp gethttp = new GetHttp(strurl);

            page = gethttp.page;
            tokener = new JSONTokener(page);
            JSONObject root = (JSONObject) tokener.nextValue();
            array = root.getJSONArray("retorno");

            //Verificando se o servidor retornou informacoes validas

            rowobject = (JSONObject) new JSONTokener(array.getString(0)).nextValue();
            ret_info = rowobject.getString("r");

            maxregmodel = Integer.valueOf(rowobject.getString("m"));


            if (ret_info.equals("SUCCESS")) {

                maxregmodel = Integer.valueOf(rowobject.getString("m"));

                pMODELNome = new String[maxregmodel];
                pMODELId = new String[maxregmodel];
                pMODELTipo = new String[maxregmodel];

                for (int i = 0; i < maxregmodel; i++) {

                    pMODELNome[i] = "";

                    pMODELId[i] = "";

                    pMODELTipo[i] = "";

                }

                cs = new String[maxregmodel];

                //Obtendo apenas os dados que interessam. Estes dados serao atribuidos as variaveis.

                for (int i = 0; i < array.length(); i++) {
                    rowobject = (JSONObject) new JSONTokener(array.getString(i)).nextValue();


                    pMODELNome[i] = rowobject.getString("nm");
                    pMODELId[i] = rowobject.getString("id");
                    pMODELTipo[i] = rowobject.getString("tp");

                    cs[i] = "> " + pMODELNome[i];
                    Log.d("WSX ", pMODELNome[i]);
                    Log.d("WSX ", pMODELId[i]);

                }
            }
            Log.d("WSX ", "Sincronizado com sucesso");

        } catch (Exception e) {

            Log.d("WSX ", e.toString());

            ret_info = "FAILURE";

        }

    }

    /**
     * Tapping an entry stores its name, type and id; ConfirmarDeletar and DeletarTabelasModeloTask
     * use these to word the warning, pick the endpoint and build the URL.
     */
    public void ListarTabelasModeloImportadas() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmFabricantes.this, R.style.EcomStyledDialog);
        builder.setTitle("Tabelas para Deletar:");

        builder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {


                tabeladeletarnome = pMODELNome[item];
                tipodel = pMODELTipo[item];
                tabeladeletarid = pMODELId[item];

                ConfirmarDeletar();

            }

        });

        androidx.appcompat.app.AlertDialog alertQuantidade = builder.create();
        alertQuantidade.show();

    }

    /**
     * Uses the same preset-then-parse pattern as JSONFileImp: NÃO and FAILURE before the request,
     * and SIM if anything throws.
     */
    private void JSONFileDeletarTabelasModelo(String strurl) {

        try {

            erro_conexao = "NÃO";
            ret_info = "FAILURE";

            JSONTokener tokener;
            JSONArray array;

            JSONObject rowobject;


            GetHttp gethttp = new GetHttp(strurl);

            page = gethttp.page;
            tokener = new JSONTokener(page);
            JSONObject root = (JSONObject) tokener.nextValue();
            array = root.getJSONArray("retorno");

            //Verificando se o servidor retornou informacoes validas

            rowobject = (JSONObject) new JSONTokener(array.getString(0)).nextValue();
            ret_info = rowobject.getString("r");

            ret_msg = rowobject.getString("msg");


        } catch (Exception e) {
            Log.d("WSX", e.toString());

            erro_conexao = "SIM";
        }

    }


    /**
     * Shows msg with an ok button that only closes the dialog.
     */
    public void MensagemAlerta(String titulo, String msg) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmFabricantes.this, R.style.EcomStyledDialog);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setNeutralButton("ok", null);
        alertDialogBuilder.show();
    }

    /**
     * Works like MensagemAlerta, except that ok also finishes the activity.
     */
    public void MensagemAlertaVoltar(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EcomAdmFabricantes.this, R.style.EcomStyledDialog);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Offers three choices. The two import choices record tipoimp and then open separate screens
     * for tables and for option sets; the delete choice first queries what has already been
     * imported.
     */
    public void OpcoesTabelasModelo() {

        Log.d("WSX", "OPCOES TABELAS MODELO DIALOG");

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmFabricantes.this, R.style.EcomAdmStyledOpcao);
        builder.setTitle("Tabelas Modelo");

        builder.setIcon(R.drawable.maisdetalhes);


        builder.setPositiveButton("\nImportar Tabelas ou Produtos\n", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                tipoimp = "tab";

                ImportarConsultarTabelasModelo();

            }
        });

        builder.setNegativeButton("\nImportar Sets de Opções\n", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                tipoimp = "set";

                ImportarConsultarSets();

            }
        });

        builder.setNeutralButton("\nApagar importações\n", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                new ImportarConsultarTabelasModeloImportadasTask().execute();

            }
        });

        final androidx.appcompat.app.AlertDialog alerta = builder.create();
        alerta.show();

    }

    /**
     * Fetches the imported entries: SUCCESS opens the delete list, VAZIO reports that nothing is
     * imported, and anything else is shown as an error.
     */
    public class ImportarConsultarTabelasModeloImportadasTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Preset so that only a parsed reply can produce SUCCESS or VAZIO.
            ret_info = "FAILURE";
            // The URL is built on the UI thread before doInBackground reads URL_WS.
            URL_WS = conexdb + "services/ecom/adm/estilos/ecom_deletar_modelo_consultar.php?lojaid=" + lojaid;

            Log.d("WSX", URL_WS);


        }

        @Override
        protected Void doInBackground(String... params) {

            JSONFileConsultarTabelasModeloImportadas(URL_WS);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (ret_info.equals("SUCCESS")) {
                ListarTabelasModeloImportadas();
            } else if (ret_info.equals("VAZIO")) {
                MensagemAlerta("Oops!", "Você não temo tabelas importadas para deletar.");
            } else {
                MensagemAlerta("Oops!", "Houve um erro ao verificar as tabelas já importadas.");
            }
        }

    }

    /**
     * Deletes one imported table or option set on the server and refreshes the list on success.
     */
    public class DeletarTabelasModeloTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {



            // tipodel tab uses the table delete service; any other value uses the sets service,
            // and since this task is started only after ConfirmarDeletar accepts tab or set, that
            // other value is set.
            if (tipodel.equals("tab")) {
                URL_WS = conexdb + "services/ecom/adm/estilos/ecom_deletar_importacao_tabela_modelo.php?lojaid=" + lojaid + "&tabdel=" + tabeladeletarid;
            } else {
                URL_WS = conexdb + "services/ecom/adm/estilos/ecom_deletar_importacao_sets_modelo.php?lojaid=" + lojaid + "&tabdel=" + tabeladeletarid;
            }

            // The id goes into the query string as it is, so spaces become %20 and apostrophes
            // become an acute accent.
            URL_WS = RemoveEspacos(URL_WS);


            Log.d("WSX", URL_WS);
            Log.d("WSX TIPODEL", tipodel);

            JSONFileDeletarTabelasModelo(URL_WS);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pd != null) {
                pd.dismiss();
            }

            // Only a parsed reply with SUCCESS refreshes the list; a parsed failure shows the
            // server's message, and an exception shows a fixed text.
            if (erro_conexao.equals("NÃO")) {
                if (ret_info.equals("SUCCESS")) {

                    MensagemAlerta("Informação", "Importados apagadas da sua tabela.");
                    loadPageTask importarproduto = new loadPageTask();
                    importarproduto.execute();
                } else {
                    MensagemAlerta("Oops!", ret_msg);
                }
            } else {
                MensagemAlerta("Oops!", "Houve um erro ao deletar os importadas.");
            }
        }

    }

    /**
     * Accepts only the types tab and set before offering the delete; the warning quotes the chosen
     * entry's name and differs by type.
     */
    public void ConfirmarDeletar() {
        if (tipodel.equals("tab") || tipodel.equals("set")) {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmFabricantes.this, R.style.EcomStyledDialog);
            alertDialogBuilder.setTitle("ATENÇÃO");

            if (tipodel.equals("tab")) {
                alertDialogBuilder.setMessage("TODOS OS PRODUTOS DA TABELA <" + tabeladeletarnome + "> SERÃO APAGADOS. VOCÊ TEM CERTEZA QUE QUER DELETAR ? ");
            } else if (tipodel.equals("set")) {
                alertDialogBuilder.setMessage("TODOS OS ÍTENS DO <" + tabeladeletarnome + "> SERÃO APAGADOS. VOCÊ TEM CERTEZA QUE QUER DELETAR ? ");
            }

            alertDialogBuilder.setIcon(R.drawable.ecomalerta);

            alertDialogBuilder.setPositiveButton("SIM",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // SIM starts the delete, which reads tipodel and tabeladeletarid as
                            // they were set by the list choice.
                            new DeletarTabelasModeloTask().execute();


                        }

                    });

            alertDialogBuilder.setNegativeButton("NÃO",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialogBuilder.show();
        } else {
            MensagemAlerta("Erro", "Houve um erro ao selecionar os impostados.");
        }
    }

    /**
     * Last confirmation before an import; the message names the table stored in
     * tabelaimportarnome.
     */
    public void ConfirmarImportar() {


        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmFabricantes.this, R.style.EcomStyledDialog);
        alertDialogBuilder.setTitle("ATENÇÃO");

        alertDialogBuilder.setMessage("A tabela modelo " + tabelaimportarnome + " será importada, confirmar importação ? ");


        alertDialogBuilder.setIcon(R.drawable.ecomalerta);

        alertDialogBuilder.setPositiveButton("SIM",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Only the exact value pd selects the model table import; every other
                        // value, including tab and set, runs the extras import.
                        if (tipoimp.equals("pd")) {
                            new ImportarTabelaModeloTask().execute();
                        } else {
                            new ImportarExtrasTask().execute();
                        }

                    }

                });

        alertDialogBuilder.setNegativeButton("NÃO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.show();

    }

    /**
     * Lists the model tables parsed by JSONFileConsultarTabelasModelo; the chosen entry's tp value
     * becomes its display name, and its id becomes the table to import.
     */
    public void ListarTabelasModelo() {
        Log.d("WSX ", "ret_info " + ret_info);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmFabricantes.this, R.style.EcomStyledDialog);
        builder.setTitle("Modelos de Tabelas para Importar");

        builder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {


                tabelaimportarnome = pMODELTipo[item];

                tabelaimportar = pMODELId[item];

                ConfigurarImportacao();

            }

        });

        androidx.appcompat.app.AlertDialog alertQuantidade = builder.create();
        alertQuantidade.show();

    }

    /**
     * Asks how imported items should arrive and stores the answer in impfiltro: 1 for with price
     * and available, 2 for without price and unavailable, 3 for with price and unavailable. Each
     * button then calls ConfirmarImportar.
     */
    public void ConfigurarImportacao() {


        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmFabricantes.this, R.style.EcomStyledDialog);
        alertDialogBuilder.setTitle("Configuração");

        alertDialogBuilder.setMessage("Deseja importar a tabela " + tabelaimportarnome + " de que forma ? ");


        alertDialogBuilder.setIcon(R.drawable.ecomalerta);

        alertDialogBuilder.setPositiveButton("Com Preço e Disponível",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        impfiltro = "1";

                        ConfirmarImportar();


                    }

                });

        alertDialogBuilder.setNegativeButton("Sem Preço e Não Disponível",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        impfiltro = "2";

                        ConfirmarImportar();

                    }

                });

        alertDialogBuilder.setNeutralButton("Com Preço e Não Disponível",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        impfiltro = "3";

                        ConfirmarImportar();


                    }

                });

        alertDialogBuilder.show();

    }


    /**
     * Imports the chosen model table into the store with the chosen filter and reloads the list on
     * success.
     */
    public class ImportarTabelaModeloTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();


        }

        @Override
        protected Void doInBackground(String... params) {


            // The chosen table id is sent as lojamodelo and impfiltro as filtro.
            URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_tabela_modelo.php?lojaid=" + lojaid + "&lojamodelo=" + tabelaimportar + "&filtro=" + impfiltro;


            Log.d("WSX", URL_WS);

            JSONFileImportarTabelaModelo(URL_WS);

            return null;


        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            if (erro_conexao.equals("NÃO")) {
                if (ret_info.equals("SUCCESS")) {

                    String msg_info = "Tabela Importada.";

                    // A non-empty msg_imp is added on its own line below the fixed success text.
                    if (!ret_msg_imp.equals("")) {
                        msg_info = msg_info + "\n" + ret_msg_imp;
                    }

                    MensagemAlerta("Importação", msg_info);
                    // A successful import reruns loadPageTask so the list shows the new records.
                    loadPageTask importarproduto = new loadPageTask();
                    importarproduto.execute();
                } else {
                    MensagemAlerta("Oops!", ret_msg);
                }
            } else {
                MensagemAlerta("Oops!", "Houve um erro ao importar a tabela.");
            }
        }

    }

    /**
     * Changes only apostrophes and spaces and passes every other character through unencoded.
     * Example: "a b'c" becomes "a%20b´c". Both patterns are plain characters, so replaceAll treats
     * them literally.
     */
    public String RemoveEspacos(String txt) {

        txt = txt.replaceAll("'", "´");
        txt = txt.replaceAll(" ", "%20");

        return txt;
    }


    /**
     * Opens the model table import screen; a failure to start it is shown in a dialog.
     */
    public void ImportarConsultarTabelasModelo() {
        try {


            Intent i = new Intent(EcomAdmFabricantes.this, EcomAdmTabelasModelo.class);
            i.setAction(Intent.ACTION_MAIN);

            startActivity(i);
        } catch (Exception r) {
            MensagemAlerta("Erro", "Erro ao abrir." + r);
        }
    }

    /**
     * Opens the option set import screen; a failure to start it is shown in a dialog.
     */
    public void ImportarConsultarSets() {
        try {


            Intent i = new Intent(EcomAdmFabricantes.this, EcomAdmTabelasSets.class);
            i.setAction(Intent.ACTION_MAIN);

            startActivity(i);
        } catch (Exception r) {
            MensagemAlerta("Erro", "Erro ao abrir." + r);
        }
    }


    /**
     * Queries the available model tables. SUCCESS lists them, FAILURE means the server has none
     * for this store, and ERRO, set after a parse or network exception, gets the generic database
     * message.
     */
    public class ImportarConsultarTabelasModeloTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Verificando tabelas modelo disponíveis para importação...");
            pd.show();

            // Preset so that a reply that never reaches the status key counts as no tables rather
            // than as an earlier success.
            ret_info = "FAILURE";
            URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_tabela_modelo_consultar.php?lojaid=" + lojaid;
            Log.d("WSX", URL_WS);

        }

        @Override
        protected Void doInBackground(String... params) {

            JSONFileConsultarTabelasModelo(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pd != null) {
                pd.dismiss();
            }

            if (ret_info.equals("SUCCESS")) {

                ListarTabelasModelo();

            } else if (ret_info.equals("FAILURE")) {
                String msgerro = "Não encontrei tabelas modelo disponíveis no momento para sua loja. Consulte o suporte.";

                MensagemAlerta("Oops!", msgerro);
            } else {
                String msgerro = "Houve um erro ao consultar o banco de dados.";

                MensagemAlerta("Oops!", msgerro);
            }
        }
    }

    /**
     * Queries the extras available for import through JSONFileImpCon and lists them on SUCCESS;
     * otherwise it shows ret_msg.
     */
    public class ImportarConsultarExtrasTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();

            ret_info = "FAILURE";
            URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_extras_modelo_consultar.php?lojaid=" + lojaid;
            Log.d("WSX", URL_WS);


        }

        @Override
        protected Void doInBackground(String... params) {

            JSONFileImpCon(URL_WS);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pd != null) {
                pd.dismiss();
            }

            if (ret_info.equals("SUCCESS")) {
                ListarExtras();
            } else {
                MensagemAlerta("Oops!", ret_msg);
            }
        }

    }

    /**
     * Runs the extras import for the chosen table and filter, and reloads the list on success.
     */
    public class ImportarExtrasTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();

        }

        @Override
        protected Void doInBackground(String... params) {

            run_remoto_importar();

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // NÃO means the reply was parsed; only then is the server status consulted, with its
            // message shown on failure.
            if (erro_conexao.equals("NÃO")) {
                if (ret_info.equals("SUCCESS")) {

                    MensagemAlerta("Importação", "Produtos importados");
                    loadPageTask importarproduto = new loadPageTask();
                    importarproduto.execute();
                } else {
                    MensagemAlerta("Oops!", ret_msg);
                }
            } else {
                MensagemAlerta("Oops!", "Houve um erro ao importar a tabela.");
            }
        }

    }

    /**
     * Performs a blocking GET in its constructor and keeps the response body in page, so it must
     * be built off the UI thread; every caller here does so inside a doInBackground.
     */
    class GetHttp {
        public String page = "";

        /**
         * Errors are logged rather than rethrown: on failure page stays empty, the caller gets no
         * JSON object from it, and its own catch block runs.
         */
        public GetHttp(String strurl) throws Exception {
            HttpClient httpClient;
            HttpGet httpRequest;
            HttpResponse httpResponse;

            BufferedReader reader = null;

            try {
                httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter("http.useragent", "android");
                httpRequest = new HttpGet();
                // A fixed user agent and a plain-text UTF-8 content type are sent with every
                // request.
                httpRequest.setHeader("Content-Type", "text/plain; charset=utf-8");
                httpRequest.setURI(new URI(strurl));
                httpResponse = httpClient.execute(httpRequest);
                reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                // Each line is followed by the platform line separator, so page ends with one; the
                // JSON tokenizer skips that whitespace.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());

                }



                reader.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();

            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                // Closes the reader again if reading threw before the close above.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ioe) {
                        Log.e("GetHttp", ioe.toString());
                    }
                }
            }

        }


    }


}
