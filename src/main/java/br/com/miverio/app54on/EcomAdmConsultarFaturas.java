/*
 * Shows a store's payout invoices, fetched from a web service as a list that loads more rows as
 * the user scrolls. onCreate reads the server base URL and the user ids from two local SQLite
 * databases and takes lojaid from the Intent, then calls Carregar. Carregar builds a query from
 * shared fields (offset, period dates, move) and runs loadPageTask, whose background step JSONFile
 * appends rows to five parallel lists. Its UI step builds the ListView on the first load and
 * refreshes the adapter after that. Near the end of the list another Carregar runs; the next and
 * previous buttons reset state through Reiniciar, and tapping an order row runs TaskDetalhe to
 * show that order's detail text.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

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

public class EcomAdmConsultarFaturas extends Activity
{

    private ArrayAdapter<String> adapter;
    ListView listview;
    Cursor cursor;
    int posicao;
    private ProgressDialog pd;
    /**
     * Parallel lists: index i of each list describes the same list row. Summary, end and blank
     * rows get "" in the id list, which the click handler uses to ignore them.
     */
    ArrayList<String> dataAutonumArray = new ArrayList<String>();
    ArrayList<String> dataDataArray = new ArrayList<String>();
    ArrayList<String> dataEcomUserIdArray = new ArrayList<String>();
    ArrayList<String> dataValorArray = new ArrayList<String>();
    ArrayList<String> dataTxtArray = new ArrayList<String>();
    //*************CURSOR USUARIO
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    int contador = 0;
    /**
     * Stays "0" until MontaPagina first runs, then "1". loadPageTask checks it to decide between
     * building the page and only refreshing the adapter.
     */
    String Listamontar = "0";
    /**
     * Sent as the promolines query parameter on every list request.
     */
    String linesbuscar = "3";
    String filtro = "";
    String selectedValue = "";
    String msg = "";
    String userid = "";
    String codigo = "";
    String lojaid = "";
    String entidade_id = "";
    /**
     * Status "ri" from the most recent response. Both JSONFile and JSONFileDetalhe overwrite it,
     * so the scroll check sees whichever ran last. The values compared include SUCCESS, FIM and
     * VAZIO.
     */
    String ret_info = "";
    /**
     * Set to "SIM" when the last request or parse threw, and reset to "NAO" at the start of each
     * parse.
     */
    String erroconexao = "NAO";
    String conexdb = "";
    /**
     * "0" means the first page of a period. After each parsed row it takes that row's "of" value,
     * so the next Carregar continues from the last row received.
     */
    String offset = "0";
    String ultimooffset = "0";
    String promolines = "0";
    String valor_total = "";
    /**
     * Period bounds returned by the server. Carregar sends them back on every request along with
     * move.
     */
    String data_inicio = "";
    String data_fim = "";
    String inicio_br="";
    String fim_br="";
    /**
     * Set to "1" by the next-invoice button and "0" by the previous-invoice button, and sent as
     * the move parameter.
     */
    String move="1";
    String fatura_periodo_br = "";
    String total_pedidos = "";
    String taxa_adm = "";
    String valor_total_pagar = "";
    int scrollcontador = 0;
    //******CONSULTA BANCO DE DADOS LOCAL
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String msgadm,msgaviso,msgerrodebug;
    String cli;
    //**************************************************WEB SERVICES*****************************************************************************************
    private String URL_WS;
    private String page;
    String detalhe="";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmconsultafaturas);
        setTitle("Carregando...");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        //******************************Consulta Web Service********************************************************************************************
        try{
            // Reads the server base URL from the config table; it prefixes every service path in
            // Carregar and TaskDetalhe. If this fails, conexdb stays "" and the error is only
            // logged.
            bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow
                    ("conexdb"));
        }
        catch(Exception e){
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }
        finally{
            bancodados.close();
        }
        pd = new ProgressDialog(EcomAdmConsultarFaturas.this, R.style.EcomStyledDialog);
        Log.d("WSX ACTITIVY", "********************* EcomAdmConsultaFaturas");
        // The title depends on the msgerrodebug string resource: the class name when it is "On",
        // otherwise "FATURAS".
        if(msgerrodebug.equals("On")){setTitle("EcomAdmConsultaFaturas");}else {setTitle("FATURAS");}
        //******************************Consulta Usuario****************************************************************************************************
        try{
            //******CONSULTA BANCO DE DADOS LOCAL
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, SQLiteDatabase.OPEN_READWRITE, null);
            // Uses the first row of the login table: free1 goes to userid and codigo to codigo.
            cursor = bancodadosusuario.rawQuery("select codigo,free1 from login", null);
            if(cursor.getCount()==0){
                MensagemAlerta("Erro", "Houve um erro ao consultar seu cadastro.");
            }else
            {cursor.moveToFirst();}
            userid=cursor.getString(cursor.getColumnIndexOrThrow
                    ("free1"));
            codigo=cursor.getString(cursor.getColumnIndexOrThrow
                    ("codigo"));
            bancodadosusuario.close();
        }

        catch (Exception e)
        {MensagemAlerta("Erro", "Não foi possível verificar a forma de pagamento.");
        }
        finally{
            bancodadosusuario.close();
        }

        // Store id passed by the calling activity and included in every list and detail request.
        lojaid = getIntent().getStringExtra("lojaid");
        Log.d("WSX","lojaid " + lojaid);

        // First request of the screen, made with offset "0", so it starts with the invoice summary
        // row.
        Carregar();
    }

    public void MontaPagina()
    {
        Listamontar = "1";
        // The adapter gets its own copy of dataTxtArray. Later additions to the field only show
        // once loadPageTask clears the adapter and re-adds the whole list.
        adapter = new ArrayAdapter<String>(this,R.layout.simplerow,R.id.rowTextView,new ArrayList<String>(dataTxtArray));
        final ListView listview = (ListView) findViewById(R.id.listfeed);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> clickView, View v, final int position, long id) {
                posicao=position;
                // An empty id marks a summary, end or blank row, which opens no detail. posicao is
                // stored first because TaskDetalhe reads it when building its URL.
                if(!dataAutonumArray.get(posicao).equals("")){
                    new TaskDetalhe().execute();
                }

            }
        });

        FloatingActionButton bt_faturaproxima = (FloatingActionButton) findViewById(R.id.bt_faturaproxima);
        bt_faturaproxima.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Resets the list and asks for the adjacent invoice in the "1" direction.
                move="1";
                Reiniciar();
            }
        });

        FloatingActionButton bt_faturaanterior = (FloatingActionButton) findViewById(R.id.bt_faturaanterior);
        bt_faturaanterior.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Same reset as the other button, but sends move "0".
                move="0";
                Reiniciar();
            }
        });

        listview.setOnScrollListener(new EndlessScrollListener()
        {

            @Override
            public boolean onLoadMore(int page, int totalItemsCount)
            {

                Log.d("WSX","wsx setOnScrollListener");
                // No further fetch once the last response was VAZIO or FIM. Returning true in
                // every case keeps the listener in loading state until the item count grows.
                if(ret_info.equals("VAZIO") || ret_info.equals("FIM"))
                {
                    Log.d("WSX","ret_info VAZIO OU FIM, nao busca mais");
                }else
                {
                    Log.d("WSX","wsx busca mais");
                    Carregar();
                }
                return true;
            }
        });

    }

    /**
     * Multiplies the list's own measured height by the item count and adds one divider per item.
     * For example, 100 px, 4 items and 2 px dividers give 408.
     */
    private int getListViewHeight(ListView list){
        ListAdapter listAdapter = list.getAdapter();
        int totalHeight = list.getMeasuredHeight() * listAdapter.getCount() +
                ((listAdapter.getCount()) * list.getDividerHeight());
        return totalHeight;
    }

    public void Opcao()
    {
        // Builds the message from the four parallel lists at the last clicked position.
        String item = "Pedido: "+dataAutonumArray.get(posicao)+"\nData Venda: "+dataDataArray.get(posicao)+"\nR$ "+dataValorArray.get(posicao)+"\nComprador: "+dataEcomUserIdArray.get(posicao);
        AlertDialog.Builder dialogo = new AlertDialog.Builder(EcomAdmConsultarFaturas.this, R.style.ConvStyledDialog);
        dialogo.setTitle("DETALHES");
        dialogo.setMessage(item);

        dialogo.setNegativeButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                arg0.cancel();
            }
        });
        dialogo.show();
    }

    /**
     * Runs on the TaskDetalhe background thread. The response is an object whose "retorno" array
     * holds, at index 0, an object with the status "ri" and, on success, "detalhe".
     */
    private void JSONFileDetalhe(String url){

        try {
            erroconexao = "NAO";
            page = new GetHttp(url).page;
            JSONArray jsonArray;
            JSONObject retorno;
            JSONObject resultado = (JSONObject) new JSONTokener(page).nextValue();
            jsonArray = resultado.getJSONArray("retorno");
            retorno = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();
            ret_info=retorno.getString("ri");
            Log.d("WSX","ret_info " + ret_info);
            // Cleared before the status check, so a non-success reply never shows the previous
            // order's text.
            detalhe = "";
            if (ret_info.equals("SUCCESS"))
            {
                detalhe = retorno.getString("detalhe");
                Log.d("WSX ", detalhe);

            }
        } catch (Exception e)
        {
            Log.d("WSX","Erro json detalhe" + e.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Runs on the loadPageTask background thread and only appends to the parallel lists; the UI
     * update happens in onPostExecute.
     */
    private void JSONFile(String url){

        try {
            erroconexao = "NAO";
            // Keeps the offset this request was sent with, before the row loop moves offset
            // forward.
            ultimooffset = offset;
            page = new GetHttp(url).page;
            String linha="";
            JSONArray jsonArray;
            JSONObject retorno;
            JSONObject resultado = (JSONObject) new JSONTokener(page).nextValue();
            jsonArray = resultado.getJSONArray("retorno");
            // Element 0 of "retorno" carries the status and invoice totals. The period fields are
            // replaced only when "di" is non-empty, so an empty value keeps the previous period
            // bounds.
            retorno = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();
            ret_info=retorno.getString("ri");
            promolines=retorno.getString("pr");
            valor_total=retorno.getString("vt");
            taxa_adm=retorno.getString("ta");
            valor_total_pagar=retorno.getString("vtp");
            if(!retorno.getString("di").equals("")){
                data_inicio=retorno.getString("di");
                data_fim=retorno.getString("df");
                fatura_periodo_br=retorno.getString("dibr") + " até " + retorno.getString("dfbr");
                total_pedidos=retorno.getString("tp");
                inicio_br = retorno.getString("dibr");
                fim_br = retorno.getString("dfbr");
            }
            Log.d("WSX fatura inicio/fim ", data_inicio +"/"+data_fim);
            if (ret_info.equals("SUCCESS"))
            {
                Log.d("WSX ret info", ret_info);
                Log.d("WSX","lenght: "+jsonArray.length());
                int i;
                JSONObject item;

                // On the first page of a period, a summary row is added with empty metadata, so it
                // is not clickable.
                if(offset.equals("0")){
                    dataAutonumArray.add("");
                    dataDataArray.add("");
                    dataEcomUserIdArray.add("");
                    dataValorArray.add("");
                    String fatura="";
                    fatura=fatura+"Fatura de " + fatura_periodo_br+"\n";
                    fatura=fatura+"\n             Valor Total: " + valor_total + " ("+total_pedidos+" Pedidos)";
                    fatura=fatura+"\n             Taxa Adm: " + taxa_adm;
                    fatura=fatura+"\n             A Receber: " + valor_total_pagar;
                    fatura=fatura+"\n             Obs: Pagto C.Créd.Online 10% + R$ 0.69";
                    dataTxtArray.add(fatura);
                }

                // Every element of "retorno", starting at index 0, is read as an order row with
                // id, date, value, buyer and reference. Any missing key throws, which sets
                // erroconexao.
                for (i=0; i<jsonArray.length(); i++)
                {
                    item=(JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
                    dataAutonumArray.add(item.getString("id"));
                    dataDataArray.add(item.getString("dt"));
                    dataValorArray.add(item.getString("vr"));
                    dataEcomUserIdArray.add(item.getString("eu"));
                    contador++;
                    // After the loop, offset holds the last row's "of". For example, rows with of
                    // 3 and 6 make the next Carregar send offset=6.
                    offset=item.getString("of");
                    Log.d("WSX CONTADOR ", "" + contador);
                    linha="";
                    linha=linha+"Pedido: "+item.getString("id")+"\n";
                    linha=linha+item.getString("dt")+" | "+item.getString("eu")+" | "+item.getString("ref");
                    linha=linha+"\nR$ "+item.getString("vr");
                    // A "saque" value of "Y" adds a SACADO line to the row text.
                    if(item.getString("saque").equals("Y")){
                        linha=linha+"\nSACADO";
                    }
                    dataTxtArray.add(linha);
                    Log.d("WSX ", linha);
                }

            }else {
                scrollcontador++;
                Log.d("WSX",ret_info);
                // FIM adds a closing row, and onLoadMore then stops asking for more.
                if(ret_info.equals("FIM")){
                    dataAutonumArray.add("");
                    dataDataArray.add("");
                    dataEcomUserIdArray.add("");
                    dataValorArray.add("");
                    dataTxtArray.add("NÃO HÁ MAIS FATURAS");
                }
                // VAZIO on the first page shows the period with a no-orders message. The same
                // status on a later page only adds a blank row.
                if (ret_info.equals("VAZIO") && offset.equals("0")){
                    String item="Fatura de " + inicio_br + " até " + fim_br + "\nNÃO HÁ PEDIDOS NESTA FATURA";
                    dataAutonumArray.add("");
                    dataDataArray.add("");
                    dataEcomUserIdArray.add("");
                    dataValorArray.add("");
                    dataTxtArray.add(item);
                }
                if (ret_info.equals("VAZIO") && !offset.equals("0")){
                    dataAutonumArray.add("");
                    dataDataArray.add("");
                    dataEcomUserIdArray.add("");
                    dataValorArray.add("");
                    dataTxtArray.add("");

                }
            }

        } catch (Exception e)
        {
            Log.d("WSX erro json ",""+e.toString());
            erroconexao = "SIM";
        }
    }

    @Override
    public void onBackPressed()
    {
        // Closes this screen and opens EcomAdm as a main action. A failure to start it is shown in
        // an alert.
        finish();
        try
        {
            Intent principal = new Intent(this, EcomAdm.class);
            principal.setAction(Intent.ACTION_MAIN);
            startActivity(principal);

        } catch (Exception e)
        {

            MensagemAlerta("Erro", "Erro ao abrir." + selectedValue + e);
        }
    }

    public void MensagemAlerta(String Titulo, String Texto)
    {
        // The neutral button has no listener, so it only dismisses the dialog.
        final AlertDialog.Builder dialogo = new AlertDialog.Builder(EcomAdmConsultarFaturas.this, R.style.EcomStyledDialog);
        dialogo.setTitle(Titulo);
        dialogo.setMessage(Texto);

        dialogo.setNeutralButton("ok", null);
        dialogo.show();
    }

    public void Reiniciar()
    {
        // Resets paging and clears all five lists and the adapter, so the next response starts
        // again with a summary row. data_inicio and data_fim are kept and sent with move.
        offset = "0";
        ultimooffset = "0";
        dataAutonumArray.clear();
        dataDataArray.clear();
        dataEcomUserIdArray.clear();
        dataValorArray.clear();
        dataTxtArray.clear();
        adapter.clear();
        Carregar();
    }

    public void Carregar(){
        // With lojaid 12, offset 0, empty entidade and dates and move 1, the query becomes
        // lojaid=12&offset=0&entidade=&promolines=3&inicio=&fim=&move=1. Values are concatenated
        // without encoding.
        String page1 = "lojaid=" + lojaid;
        String page2 = page1 + "&offset=" + offset;
        String page3 = page2 + "&entidade=" + entidade_id;
        String page4 = page3 + "&promolines=" + linesbuscar;
        String page5 = page4 + "&inicio=" + data_inicio;
        String page6 = page5 + "&fim=" + data_fim;
        String page7 = page6 + "&move=" + move;
        URL_WS = conexdb + "services/ecom/adm/ret_fin_pagar.php?" + page7;
        Log.d("WSX",URL_WS);
        // The task reads the URL from the shared URL_WS field rather than from a parameter.
        new loadPageTask().execute();

    }


    //**************************************************WEB SERVICES*****************************************************************************************
    class GetHttp {
        public String page = "";
        /**
         * Performs a blocking GET inside the constructor, so it must run off the UI thread. On any
         * error it logs and leaves page as "", and the caller's JSONTokener then throws on empty
         * input.
         */
        public GetHttp(String url) throws Exception {
            BufferedReader input = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = httpClient.execute(request);
                input = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = input.readLine()) != null) {
                    // A line separator is appended after each line, including the last one. The
                    // buffer so far is logged on every line.
                    buffer.append(line + NL);
                    Log.d("GetHttp",buffer.toString());
                }
                input.close();
                Log.d("GetHttp","Leitura de buffer finalizada");
                page = buffer.toString();
            } catch(Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if (input!=null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        Log.e("GetHttp",e.toString());
                    }
                }
            }
        }
    }

    public class TaskDetalhe extends AsyncTask<String, Void, Void>
    {

        public TaskDetalhe()
        {
            super();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd.setMessage("Carregando Dados ...");
            pd.show();

            // The URL is built on the UI thread from the clicked row's order id before the
            // background request starts.
            String page1 = "lojaid=" + lojaid;
            String page2 = page1 + "&pedidoid=" + dataAutonumArray.get(posicao);
            URL_WS = conexdb + "services/ecom/adm/ret_fin_pagar_detalhe.php?" + page2;
            Log.d("WSX",URL_WS);


        }

        @Override
        protected Void doInBackground(String... params)
        {

            JSONFileDetalhe(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            if (pd != null)
            {
                pd.dismiss();
            }
            // A connection or parse error and a non-success status show the same warning; only
            // SUCCESS shows the detail text.
            if (erroconexao.equals("SIM"))
            {
                MensagemAlerta("Aviso", "Houve um erro ao consultar o detalhe deste pedido.");
                Log.e("WSX","ERRO CONEXÃO");
            } else if (ret_info.equals("SUCCESS"))
            {
                MensagemAlerta("Dealhe do Pedido",detalhe);
            }else
            {
                MensagemAlerta("Aviso", "Houve um erro ao consultar o detalhe deste pedido.");
                Log.e("WSX","ERRO FAILURE");
            }
        }
    }
    public class loadPageTask extends AsyncTask<String, Void, Void>
    {

        public loadPageTask()
        {
            super();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shows the progress dialog before the background fetch; onPostExecute dismisses it
            // whatever the result.
            pd.setMessage("Carregando Dados ...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params)
        {

            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            if (pd != null)
            {
                pd.dismiss();
            }
            // On error the lists may already hold part of the rows, but the adapter is not
            // refreshed in this branch.
            if (erroconexao.equals("SIM"))
            {
                MensagemAlerta("Aviso", "Houve um erro ao consultar o banco de dados.");
            } else if (ret_info.equals("Vazio") || ret_info.equals("Failure"))
            {
            }else
            {

                //******************ATUALIZAR***************
                if (Listamontar.equals("0"))
                {
                    MontaPagina();
                } else
                {
                    //MAIS_ITENS
                    adapter.clear();
                    // Refreshes by replacing the adapter contents with the whole current
                    // dataTxtArray, because the adapter holds its own copy.
                    adapter.addAll(dataTxtArray);
                }

            }
        }
    }

    /**
     * Watches scroll positions and calls onLoadMore when the last visible item comes within
     * visibleThreshold rows of the end.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener
    {
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 5;
        // The current offset index of data you have loaded
        private int currentPage = 0;
        // The total number of items in the dataset after the last load
        private int previousTotalItemCount = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;
        // Sets the starting page index
        private int startingPageIndex = 0;

        public EndlessScrollListener() {
        }

        /**
         * The default constructor keeps a threshold of 5 and a starting page of 0.
         */
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        public EndlessScrollListener(int visibleThreshold, int startPage) {
            this.visibleThreshold = visibleThreshold;
            this.startingPageIndex = startPage;
            this.currentPage = startPage;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Log.d("WSX","wsx onScroll");
            // If the total item count is zero and the previous isn't, assume the
            // list is invalidated and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) { this.loading = true; }
            }
            // If it's still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }

            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
                loading = onLoadMore(currentPage + 1, totalItemCount);
                Log.d("WSX","wsx onLoadMore");
            }
        }

        // Defines the process for actually loading more data based on page
        // Returns true if more data is being loaded; returns false if there is no more data to load.
        public abstract boolean onLoadMore(int page, int totalItemsCount);
    }

}
