/*
 * Lists template tables that a remote service returns page by page for the current store, and lets
 * the user import one of them. onCreate reads the service base URL, the store id and the user id
 * from local SQLite databases and then calls Carregar. Carregar builds the query from the current
 * offset and runs loadPageTask. That task's worker parses the JSON into staging lists, and its
 * onPostExecute appends them to the lists the adapter shows, building the ListView on the first
 * success; scrolling near the end calls Carregar again through EndlessScrollListener. Tapping a
 * row leads through two dialogs that set impfiltro, then runs one of two import tasks chosen by
 * the row's type. Status values, offsets and the request URL are instance fields shared by the UI
 * thread and the tasks' worker threads.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmTabelasModelo extends Activity {
    /**
     * The adapter reads the Novo, Resumo, Nome, NumItens, Type and Baixado lists, which grow only
     * in loadPageTask.onPostExecute; pMODELId, pMODELTipo and pMODELAtualizado are appended
     * directly on the worker thread. All of them must stay index-aligned, because the click
     * handler and the import tasks read pMODELNome, pMODELId, pMODELType and pMODELBaixado at one
     * shared position.
     */
    ArrayList<String> pMODELNome = new ArrayList<>();
    ArrayList<String> pMODELId = new ArrayList<>();
    ArrayList<String> pMODELTipo = new ArrayList<>();
    ArrayList<String> pMODELResumo = new ArrayList<>();
    ArrayList<String> pMODELNovo = new ArrayList<>();
    ArrayList<String> pMODELAtualizado = new ArrayList<>();
    ArrayList<String> pMODELNumItens = new ArrayList<>();
    ArrayList<String> pMODELType = new ArrayList<>();
    ArrayList<String> pMODELBaixado = new ArrayList<>();
    /**
     * Holds one HTML snippet per parsed row, with the name and summary in black; Reiniciar clears
     * it along with the display lists.
     */
    ArrayList<String> dataTxtArray = new ArrayList<>();
    /**
     * Staging lists filled on the worker thread; onPostExecute appends each one to its display
     * counterpart and then empties it.
     */
    ArrayList<String> pMODELNomeNovos = new ArrayList<>();
    ArrayList<String> pMODELResumoNovos = new ArrayList<>();
    ArrayList<String> pMODELNovoNovos = new ArrayList<>();
    ArrayList<String> pMODELNumItensNovos = new ArrayList<>();
    ArrayList<String> pMODELTypeNovos = new ArrayList<>();
    ArrayList<String> pMODELBaixadoNovos = new ArrayList<>();
    /**
     * Two local databases: MiveRio holds the config and ecomlojistaadmin tables, and Usuario holds
     * the login table.
     */
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    Cursor cursor;
    private ArrayAdapter<String> MyEcomadapter;
    ListView listview;
    private ProgressDialog pd;
    /**
     * Counts the rows parsed across all pages; Reiniciar does not reset it.
     */
    int contador = 0;
    /**
     * Stays "0" until MontaPagina builds the adapter; after that, onPostExecute only notifies the
     * adapter.
     */
    String Listamontar = "0";
    String linesbuscar = "10"; // quantidade de linhas a retornar por página
    String filtro = "";
    String selectedValue = "";
    String msg = "";
    String ret_info = "";
    String conexdb = "";
    /**
     * Offset sent with the next list request, where "0" means the first page; each parsed row
     * overwrites it.
     */
    String offset = "0";
    String ultimooffset = "0";
    /**
     * Taken from each response row, while the request itself sends linesbuscar as promolines.
     */
    String promolines = "0";
    String start = "";
    String gsosuserid = "";
    String ecomlojaid = "";
    String msgadm;
    String msgaviso;
    String tabelaimportar = "";
    String tabelaimportarnome = "";
    String tabeladeletarnome = "";
    String ret_msg = "";
    String erro_conexao = "";
    String ret_msg_imp = "";
    /**
     * Index of the tapped row, read later by ImportarTabelaModeloRedirecionarTask and by the
     * import tasks.
     */
    int posicao;
    /**
     * Counts list responses whose first element is not SUCCESS.
     */
    int scrollcontador = 0;
    /**
     * Set to 4 or 2 by the configuration dialog and sent as filtro with the import request.
     */
    String impfiltro = "";
    /**
     * Request URL shared by every task: Carregar writes it on the UI thread, and the import tasks
     * write it in doInBackground.
     */
    private String URL_WS;
    private String page;
    String cli;
    String msgerrodebug;
    String userid;

    /**
     * Reads the base URL, store id and user id before calling Carregar, because Carregar builds
     * its URL from these three fields. A failed read leaves the field empty instead of stopping
     * the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //
        setContentView(R.layout.listjustlist);
        //
        setTitle("Carregando...");
        //
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // PEGAR O CONEXDB
        try {
            // If the config table has no row, moveToFirst fails and getString throws into the
            // catch. conexdb then stays empty, and later URLs start with the service path alone.
            bancodados=openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            String buscarconexdb = "select conexdb from config";
            cursor = bancodados.rawQuery(buscarconexdb, null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        // --------------------------------------------------
        pd = new ProgressDialog(this, R.style.EcomStyledDialog);
        //
        Log.d("WSX ACTITIVY", "********************* " + this.getClass().getSimpleName() + " (flow)");
        // mudar o titulo da tela
        if (msgerrodebug.equals("On")) {
            // Shown only when the msgerrodebug resource equals On; any other value shows the
            // user-facing title.
            setTitle("EcomAdmTabelasModelo"); // msgerrodebug
        } else {
            setTitle("MENSAGENS"); // msgerrodebug
        }
        // PEGAR DADOS EXTERNOS E O USERID
        try {
            bancodados=openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor=bancodados.rawQuery("SELECT * FROM ecomlojistaadmin", null);
            // The store id is read only when the table has exactly one row; with zero or several
            // rows ecomlojaid stays empty and is sent empty as lojaid.
            if (cursor.getCount()==1) {
                cursor.moveToFirst();
                ecomlojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
                Log.e("WSX","ECOMLOJAID "+ecomlojaid);
            } else {
                Log.e("WSX","ERRO AO BUSCAR ECOMLOJAID");
            }
            bancodadosusuario=openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor=bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
            // The login table follows the same one-row rule; otherwise gsosuserid stays empty.
            if (cursor.getCount()==1) {
                cursor.moveToFirst();
                gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        } catch (Exception e) {
            Log.e("WS", e.toString());
        }
        // carregar do servidor
        Carregar();
    }

    /**
     * Builds the adapter once over the display lists, so later appends need only
     * notifyDataSetChanged; it also installs the row-click and endless-scroll listeners.
     */
    public void MontaPagina() {
        Listamontar = "1";
        ListView listview = (ListView) findViewById(R.id.listfeed);
        MyEcomadapter = new EcomAdmTabelasModeloAdapter(this, pMODELNovo, pMODELResumo, pMODELNome, pMODELNumItens, pMODELType, pMODELBaixado);
        listview.setAdapter(MyEcomadapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                posicao = position;
                // Name and id are copied now because the dialogs and import tasks run later and
                // read these fields, not the list.
                tabelaimportarnome = pMODELNome.get(posicao);
                tabelaimportar = pMODELId.get(posicao);
                ConfigurarImportacao();
            }
        });
        // carregar mais
        listview.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                Log.d("WSX", "wsx setOnScrollListener");
                Log.d("WSX", "wsx busca mais");
                // The page number is ignored, since Carregar pages by the offset the last response
                // set. Returning true keeps the listener from requesting again until the item
                // count grows.
                Carregar();
                return true; // true indica que o carregamento está em andamento
            }
        });
    }
    // classe iniciar
    private int getListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        // Multiplies the item count by the list's own measured height plus the divider height. For
        // example, 3 items, a 200 px height and 2 px dividers give 3*200 + 3*2 = 606.
        totalHeight = listView.getMeasuredHeight() * adapter.getCount() + ((adapter.getCount()) * listView.getDividerHeight());
        return totalHeight;
    }
    // PEGAR TABELAS MODELO
    private void ImportarConsultarTabelasModeloTask(String resource) {
        // Runs on the AsyncTask worker thread; the lists the adapter reads get their rows through
        // the ...Novos lists, which onPostExecute moves in on the UI thread. The next page's offset
        // comes from the last row read, and ultimooffset keeps the value sent with this request.
        try {
            ultimooffset = offset;
            GetHttp getter = new GetHttp(resource);
            this.page = getter.page;
            // The reply must be an object whose retorno array holds JSON strings, one per row. An
            // empty page from a failed GetHttp makes this throw, which leaves ret_info at its
            // previous value.
            JSONArray jArray = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
            JSONObject json = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            // The status is read from the first element only, and the loop below parses that same
            // element again as the first row.
            ret_info = json.getString("ri");
            //
            if (ret_info.equals("SUCCESS")) {
                //
                Log.d("WSX ret info", ret_info);
                Log.d("WSX", "lenght: " + jArray.length());
                for (int i = 0; i < jArray.length(); i++) {
                    // Each element is a JSON string parsed on its own. A missing key throws and
                    // ends the loop, keeping the earlier rows of this page. offset is overwritten
                    // for each row, so the last row's value goes out with the next request.
                    json = (JSONObject) new JSONTokener(jArray.getString(i)).nextValue();
                    //
                    offset = json.getString("offset");
                    promolines = json.getString("promolines");
                    //
                    pMODELNomeNovos.add(json.getString("nm"));
                    pMODELId.add(json.getString("id"));
                    pMODELTipo.add(json.getString("tp"));
                    pMODELResumoNovos.add(json.getString("re"));
                    pMODELNovoNovos.add(json.getString("nv"));
                    pMODELAtualizado.add(json.getString("at"));
                    pMODELNumItensNovos.add(json.getString("ci"));
                    pMODELTypeNovos.add(json.getString("ty"));
                    pMODELBaixadoNovos.add(json.getString("bx"));
                    // fim
                    //
                    contador++;
                    Log.d("WSX CONTADOR ", "" + contador);
                    // Descrição dos dados
                    String txt = "<font color=#000000>" + json.getString("nm")
                            + "<br>" + json.getString("re")
                            + "</font><br>";
                    // PULAR LINHA
                    txt = txt + "<br>";
                    // COLOCAR NO ARRAYLIST
                    dataTxtArray.add(txt);
                    Log.d("WSX ", txt);
                }
            } else {
                // Any status other than SUCCESS adds no rows and only bumps scrollcontador;
                // onPostExecute then acts on ret_info.
                scrollcontador++;
                Log.d("WSX", "wsx FAILURE");
            }
        } catch (Exception e) {
            Log.d("WSX erro1 json ", e.toString());
        }
    }

    public void onBackPressed() {
        // ret_info is shared with the import tasks, so after an import it holds the import status.
        // Only VAZIO simply closes the screen; any other value goes to EcomAdmProdutos.
        if (ret_info.equals("VAZIO")){
            finish();
        } else {
            EcomAdmProdutos();
        }
    }

    public void MensagemAlerta(String titulo, String mensagem) {
        // The ok button only closes the dialog and the activity stays open, unlike
        // MensagemAlertaVoltar.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        //
        StringBuilder alertDialogMensagemAlerta = new StringBuilder();
        alertDialogMensagemAlerta.append(mensagem);
        alertDialog.setMessage(alertDialogMensagemAlerta);
        //
        alertDialog.setNeutralButton("ok", null);
        alertDialog.show();
    }

    /**
     * Restarts the list from the first page. Listamontar stays 1, so onPostExecute reuses the
     * existing adapter through notifyDataSetChanged, and EndlessScrollListener sees the count drop
     * and resets its page counter. The staging lists need no clearing here because onPostExecute
     * already empties them.
     */
    public void Reiniciar() {

        // limpar o offset
        offset = "0";
        ultimooffset = "0";

        // limpar os arrayList
        pMODELNome.clear();
        pMODELId.clear();
        pMODELTipo.clear();
        pMODELResumo.clear();
        pMODELNovo.clear();
        pMODELAtualizado.clear();
        pMODELNumItens.clear();
        pMODELType.clear();
        pMODELBaixado.clear();
        dataTxtArray.clear();

        // re-consultar para criar nova lista
        Carregar();
    }

    /**
     * Builds the list query from the current offset; for example, offset 0 gives
     * ?gsosuserid=<id>&lojaid=<loja>&offset=0&promolines=10. It then starts loadPageTask. The
     * values are concatenated as they are.
     */
    public void Carregar() {
        String urlparam = "gsosuserid=" + gsosuserid;
        urlparam = urlparam + "&lojaid=" + ecomlojaid;
        urlparam = urlparam + "&offset=" + offset;
        urlparam = urlparam + "&promolines=" + linesbuscar;
        //
        URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_tabela_modelo_consultar_flow.php?" + urlparam;
        Log.d("WSX", URL_WS);
        // carregar página
        new loadPageTask().execute();

    }

    /**
     * Runs one list request: it shows the progress dialog, fetches on the worker thread, then
     * merges the rows and builds the page on the UI thread.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Carregando Dados ...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The fetch and parse run off the UI thread, and their results come back only through
            // the shared fields and staging lists.
            ImportarConsultarTabelasModeloTask(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }

            // Moving rows here, after the worker is done, keeps the adapter's lists from changing
            // off the UI thread while the ListView reads them.
            pMODELNome.addAll(pMODELNomeNovos);
            pMODELNomeNovos.clear();
            pMODELResumo.addAll(pMODELResumoNovos);
            pMODELResumoNovos.clear();
            pMODELNovo.addAll(pMODELNovoNovos);
            pMODELNovoNovos.clear();
            pMODELNumItens.addAll(pMODELNumItensNovos);
            pMODELNumItensNovos.clear();
            pMODELType.addAll(pMODELTypeNovos);
            pMODELTypeNovos.clear();
            pMODELBaixado.addAll(pMODELBaixadoNovos);
            pMODELBaixadoNovos.clear();

            // An empty status means the fetch or parse failed before any status was read. That is
            // treated as fatal only while offset is still 0, through an alert whose ok closes the
            // screen; FAILURE shows nothing.
            if (ret_info.equals("")) {
                if (offset.equals("0")){
                    MensagemAlertaVoltar("Houve um problema ao consultar o banco de dados.");
                }
            } else if (ret_info.equals("FAILURE")) {
                // nada a fazer
            } else if (ret_info.equals("VAZIO")) {
                // VAZIO closes the screen through MensagemAlertaVoltar on whichever page is
                // loading.
                MensagemAlertaVoltar("Ainda não há tabelas disponíveis para a sua classe de loja.  Consulte o suporte sobre a disponibilidade de tabelas para sua loja");
            } else {
                // Any other status, including SUCCESS or one kept from an earlier page, builds the
                // page the first time and only refreshes it afterwards.
                if (Listamontar.equals("0")) {

                    // montar página
                    Log.d("WSX >>>>> ", "MONTAR");
                    MontaPagina();
                    //
                } else {
                    // atualiza a lista quando há adição de itens além dos primeiros
                    Log.d("WSX >>>>> ", "NOTIFY");
                    // Redraws the list after new rows were appended to the display lists.
                    MyEcomadapter.notifyDataSetChanged();
                }
            }
        }
    }



// Classe Gethttp
    class GetHttp {
        /**
         * The whole response body, with each line followed by the platform line separator; it
         * stays empty when the request or read fails.
         */
        public String page = "";

        /**
         * Performs a blocking GET inside the constructor, so it has to run on a worker thread, as
         * both callers do. Every exception inside is caught and logged, so callers detect failure
         * only through the empty page and the JSON parse that then throws.
         */
        public GetHttp(String URL) throws Exception {

            URI uri;
            HttpResponse response;
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                uri = new URI(URL);
                request.setURI(uri);
                response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                // Reads the body line by line, logging the accumulated text at each step.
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
    // fim do gethttp
    //==================================================================================================
    /// IMPORTAR TABELA MODELO
    private void JSONFileImportarTabelaModelo(String resource) {
        // Resets erro_conexao and ret_info before fetching, so a failure is not mistaken for an
        // earlier result. Any exception sets erro_conexao to SIM even if ri was already read,
        // including one from a missing msg or msg_imp key.
        try {
            erro_conexao = "NÃO";
            ret_info = "";
            GetHttp getter = new GetHttp(resource);
            this.page = getter.page;
            JSONArray jArray = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
            JSONObject json_data = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            ret_info = json_data.getString("ri");
            ret_msg = json_data.getString("msg");
            ret_msg_imp = json_data.getString("msg_imp");
        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erro_conexao = "SIM";
        }
    }

    private void JSONFileImportarExtras(String resource) {
        // Works like JSONFileImportarTabelaModelo, except that ret_info starts as FAILURE instead
        // of empty; onPostExecute checks erro_conexao first either way.
        try {
            erro_conexao = "NÃO";
            ret_info = "FAILURE";
            GetHttp getter = new GetHttp(resource);
            this.page = getter.page;
            JSONArray jArray = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
            JSONObject json_data = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            ret_info = json_data.getString("ri");
            ret_msg = json_data.getString("msg");
            ret_msg_imp = json_data.getString("msg_imp");
        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erro_conexao = "SIM";
        }
    }

    /**
     * Calls onLoadMore when the user scrolls to within visibleThreshold rows of the end, then
     * waits for the item count to grow before asking again.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
        // no caso do GridView, o numero do 'visibleThreshold' deve considerar o numero das colunas
        // Quantidade mínima de itens restantes abaixo da posição atual antes de carregar mais
        private int visibleThreshold = 5;
        // O indice atual dos dados que voce carrega
        private int currentPage = 0;
        // Se seus dados são paginados, você pode especificar o inicio da paginação (normalmente 0 ou 1)
        private int startingPageIndex = 0;
        // Total de itens após o último carregamento
        private int previousTotalItemCount = 0;
        // Verdadeiro se ainda estiver esperando por carregar mais itens
        private boolean loading = true;
        //
        // Construtor
        public EndlessScrollListener() {
        }
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }
        public EndlessScrollListener(int visibleThreshold, int startPage) {
            this.visibleThreshold = visibleThreshold;
            this.startingPageIndex = startPage;
            this.currentPage = startPage;
        }
        //
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Log.d("WSX", "wsx onScroll");
            // Se o total de itens diminuiu, a lista foi reiniciada
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }
            // Se ainda estiver esperando por carregar mais itens, veja se o data set mudou
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }
            // Se não está carregando e está perto do fim da lista, carregar mais dados
            if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
                loading = onLoadMore(currentPage + 1, totalItemCount);
                Log.d("WSX", "wsx onLoadMore");
            }
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}
        //
        public abstract boolean onLoadMore(int page, int totalItemsCount);
    }

    //
    // ENVIAR DATA QUANDO IMPORTAR
    public void ImportarTabelaModeloRedirecionarTask() {
        // Rows whose type is 1 go to the table-model import and any other value to the extras
        // import; posicao must still point at the tapped row.
        if (pMODELType.get(posicao).equals("1")) {
            Log.d("WSX", "ImportarTabelaModeloTask()");
            new ImportarTabelaModeloTask().execute();
        } else {
            Log.d("WSX", "ImportarExtraTask()");
            new ImportarExtraTask().execute();
        }
    }

    public class ImportarTabelaModeloTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();
        }
        @Override
        protected Void doInBackground(String... params) {
            // lojamodelo carries the id of the tapped row, and filtro carries the dialog choice.
            URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_tabela_modelo.php?lojaid=" + ecomlojaid + "&lojamodelo=" + tabelaimportar + "&filtro=" + impfiltro;
            Log.d("WSX", URL_WS);
            //
            JSONFileImportarTabelaModelo(URL_WS);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // erro_conexao is checked first, so a network or parse failure shows the generic text
            // even when ri was read.
            if (erro_conexao.equals("NÃO")) {
                if (ret_info.equals("SUCCESS")) {
                    // Marking the row as downloaded and notifying the adapter redraws it without
                    // reloading the list.
                    pMODELBaixado.set(posicao,"1");
                    MyEcomadapter.notifyDataSetChanged(); // atualiza itens da ListView
                    // msg
                    String mensagem;
                    // The server's msg_imp is appended below the fixed text only when it is
                    // non-empty.
                    if (!ret_msg_imp.equals("")) {
                        mensagem = "Operação Concluída.\n" + ret_msg_imp;
                    } else {
                        mensagem = "Operação Concluída.";
                    }
                    MensagemAlerta("Importação", mensagem);
                } else {
                    MensagemAlerta("Oops!", ret_msg);
                }
            } else {
                MensagemAlerta("Oops!", "Houve um erro ao importar a tabela.");
            }
        }
    }

    public class ImportarExtraTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();
        }
        @Override
        protected Void doInBackground(String... params) {
            // Same request as the table-model import, but the id goes to the extras endpoint in
            // the tabela parameter.
            URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_extras_modelo.php?lojaid=" + ecomlojaid + "&tabela=" + tabelaimportar + "&filtro=" + impfiltro;
            Log.d("WSX", URL_WS);
            //
            JSONFileImportarExtras(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // Handles the reply exactly as ImportarTabelaModeloTask does.
            if (erro_conexao.equals("NÃO")) {
                if (ret_info.equals("SUCCESS")) {
                    pMODELBaixado.set(posicao,"1");
                    MyEcomadapter.notifyDataSetChanged(); // atualiza itens da ListView
                    // msg
                    String mensagem;
                    if (!ret_msg_imp.equals("")) {
                        mensagem = "Operação Concluída.\n" + ret_msg_imp;
                    } else {
                        mensagem = "Operação Concluída.";
                    }
                    MensagemAlerta("Importação", mensagem);
                } else {
                    MensagemAlerta("Oops!", ret_msg);
                }
            } else {
                MensagemAlerta("Oops!", "Houve um erro ao importar a tabela.");
            }
        }
    }

    // IMPORTAR TABELAS
    public void ConfigurarImportacao() {
        // Tenta alertar com o custom dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomAdmStyledOpcao);
        // First of two dialogs: the positive and negative buttons set impfiltro to 4 or 2 and open
        // the confirmation. The neutral button shows the help, whose OK reopens this dialog.
        builder.setTitle("Configuração");
        builder.setMessage("Deseja importar a tabela <" + tabelaimportarnome + "> com os produtos marcados como:");
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("Disponível", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                impfiltro = "4";
                ConfirmarImportar();
            }
        });
        builder.setNegativeButton("Não Disponível", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                impfiltro = "2";
                ConfirmarImportar();
            }
        });
        builder.setNeutralButton("AJUDA: Explique a diferença", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AjudaImportacaoDisponivel();
                return;
            }
        });
        builder.show();
    }

    public void ConfirmarImportar() {
        // Second dialog: only SIM starts the import, using the posicao, tabelaimportar and
        // impfiltro set earlier, while NÃO just cancels.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setTitle("ATENÇÃO");
        builder.setMessage("A tabela modelo <" + tabelaimportarnome + "> será importada, confirmar importação ? ");
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ImportarTabelaModeloRedirecionarTask();

            }
        });
        builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                return;
            }
        });
        builder.show();
    }

    public void AjudaImportacaoDisponivel() {
        // Explains the two import choices, and its OK returns to ConfigurarImportacao so the user
        // can still choose.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        //
        msg = "Importar a tabela com os produtos marcados como Disponível, fará com que imediatamente após a importação todos os novos produtos importados estejam disponíveis na sua loja, mas estarão ainda sem preço. E talvez você não queira que todos apareçam, talvez você só tenha alguns dos produtos em estoque.";
        msg = msg + "\nImportar a tabela com os produtos marcados como Não Disponivel é a forma mais segura, pois nenhum produto aparecerá imediatamente na loja. Após importar você deverá selecionar os produtos importados e marcá-los como disponível para que apareçam na loja.";
        //
        builder.setTitle("AJUDA");
        builder.setMessage(msg);
        builder.setIcon(R.drawable.ecomalerta);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfigurarImportacao();
            }
        });
        builder.show();
    }

    public void MensagemAlertaVoltar(String mensagem) {
        // Uses the framework AlertDialog rather than the appcompat one used elsewhere. Only the ok
        // button finishes the activity, so dismissing the dialog with back leaves the screen open.
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this, R.style.EcomStyledDialog);
        //
        StringBuilder alertDialogMensagemAlerta = new StringBuilder();
        alertDialogMensagemAlerta.append(mensagem);
        alertDialog.setMessage(alertDialogMensagemAlerta);
        //
        alertDialog.setNeutralButton("ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });
        alertDialog.show();
    }

    public void EcomAdmProdutos() {
        // finish() only schedules the close, so the startActivity below still runs; this screen
        // closes and the product admin screen opens.
        try {
            finish();
            //
            Intent EcomAdmProdutos = new Intent(this, EcomAdmProdutos.class);
            EcomAdmProdutos.setAction(Intent.ACTION_MAIN);
            startActivity(EcomAdmProdutos);
        } catch (Exception e) {
            MensagemAlerta("Erro",  "Erro ao abrir." + e);
        }
    }

}
