/*
 * Shows an Android screen that lists the card sales of one billing period, fetched as JSON from a
 * remote service. onCreate reads the service base URL from the "MiveRio" database's config table
 * and the user's codigo and entidade_id from the "Usuario" database's login table, then Carregar
 * builds the query URL and starts loadPageTask. In the background, JSONFile fills the parallel
 * data arrays and novasLinhas; onPostExecute moves those lines into dataTxtArray on the UI thread
 * and either builds the list through MontaPagina or notifies the adapter. The next and previous
 * buttons set move and call Reiniciar, which clears every list and fetches again. Tapping a row
 * shows details read from the arrays at that position.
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

public class ConsultaVendasFatura extends Activity
{
    /**
     * These nine arrays get one entry per returned row that has a transacao, plus one placeholder for the total line.
     * They must always grow and clear together.
     */
    ArrayList<String> dataAutonumArray = new ArrayList<String>();
    ArrayList<String> dataDataArray = new ArrayList<String>();
    ArrayList<String> dataNomeArray = new ArrayList<String>();
    ArrayList<String> dataTransacaoArray = new ArrayList<String>();
    ArrayList<String> dataCartaoArray = new ArrayList<String>();
    ArrayList<String> dataValorCompraArray = new ArrayList<String>();
    ArrayList<String> dataValorArray = new ArrayList<String>();
    ArrayList<String> dataValorReceberArray = new ArrayList<String>();
    ArrayList<String> dataParcelasArray = new ArrayList<String>();
    /**
     * Backs the adapter. A row is added only when "transacao" is non-empty, as are the data array
     * entries, so a list position matches the data arrays.
     */
    ArrayList<String> dataTxtArray = new ArrayList<String>();
    /**
     * Lines built in the background, moved into dataTxtArray on the UI thread.
     */
    ArrayList<String> novasLinhas = new ArrayList<String>();

    /**
     * Name of the local SQLite database whose login table supplies codigo, free1 and entidade_id.
     */
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;

    String msgerrodebug;

    /**
     * Counts every row JSONFile walks, including rows without a transacao, across all loads;
     * Reiniciar does not reset it and it is only logged.
     */
    int contador = 0;
    /**
     * Stays "0" until MontaPagina runs, so onPostExecute builds the adapter and listeners only on
     * the first successful load.
     */
    String Listamontar = "0";
    /**
     * Sent as the promolines query parameter on every request.
     */
    String linesbuscar = "99999";
    String filtro = "";

    String selectedValue = "";
    String msg = "";
    String msgadm;
    String msgaviso;
    String cli;
    String codigo = "";
    String entidade_id = "";
    String userid;
    /**
     * Starts as "Failure" and is replaced by the first element's "ri"; if JSONFile throws before
     * reading it, the previous value stays.
     */
    String ret_info = "Failure";
    /**
     * Set back to "NAO" at the start of every JSONFile and to "SIM" by its catch; onPostExecute
     * checks it before ret_info.
     */
    String erroconexao = "NAO";
    String urlasp = "";
    /**
     * Sent in the query; JSONFile overwrites it with each row's "offset", so after a load it holds
     * the last row's value until Reiniciar sets it back to "0".
     */
    String offset = "0";
    /**
     * Holds offset as it was before the latest fetch.
     */
    String ultimooffset = "0";
    String promolines = "0";
    String valor_total = "";
    String valor_total_receber = "";

    /**
     * Empty before the first load, so the first query sends empty inicio and fim; later requests
     * send the period last reported by the service.
     */
    String data_inicio = "";
    String data_fim = "";
    /**
     * "1" for the next button, "0" for the previous one; sent as the move parameter together with
     * the current period dates.
     */
    String move = "1";
    String fatura_periodo_br = "";

    int scrollcontador = 0;
    /**
     * URL_WS is written by Carregar before the task starts and read on the background thread; page
     * holds the raw response text.
     */
    private String URL_WS, page;
    private ProgressDialog pd;
    private ArrayAdapter<String> adapter;
    ListView listview;
    /**
     * List position of the last tap, written by the click listener just before Opcao reads it.
     */
    int posicao;

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.consultavendasfatura);
        setTitle("Carregando...");

        msgerrodebug=getResources().getString(R.string.msgerrodebug);

        // If this lookup throws, only a log is written and urlasp keeps "", so the request URL
        // starts directly with the services path.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select urlasp from config", null);
            cursor.moveToFirst();
            urlasp = cursor.getString(cursor.getColumnIndexOrThrow("urlasp"));
        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar urlasp");
        } finally {
            bancodados.close();
        }
        // Created before Carregar runs, because the task's onPreExecute shows it.
        pd = new ProgressDialog(this,R.style.EcomStyledDialog);

        Log.d("WSX ACTITIVY", "********************* ConsultaVendasFatura");

        // The title depends on the msgerrodebug string resource; onPostExecute later replaces it
        // with the period text on success.
        if (msgerrodebug.equals("On")) {
            setTitle("consulta Vendas fatura");
        }
        else {
            setTitle("FATURA");
        }

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login",null);
            // With no login rows the alert is shown, but the getString calls below still run on an
            // unpositioned cursor and throw, so the catch shows its alert too and userid, codigo
            // and entidade_id stay unset.
            if(cursor.getCount()==0)
            {
                MensagemAlerta("Erro","Houve um erro ao consultar seu cadastro.");
            }
            else
            {
                cursor.moveToFirst();
            }
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
            entidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
            bancodadosusuario.close();
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível verificar a forma de pagamento."); }
        finally { bancodadosusuario.close(); }

        // Runs whether or not the lookups above succeeded, using whatever codigo, entidade_id and
        // urlasp hold.
        Carregar();
    }

    public void MontaPagina() {
        Listamontar = "1";
        // The adapter wraps dataTxtArray itself, so later addAll or clear calls on that list show
        // up after notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(this, R.layout.simplerow, R.id.rowTextView, dataTxtArray);
        final ListView listfeed = (ListView) findViewById(R.id.listfeed);

        listfeed.setAdapter(adapter);

        listfeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Stored in a field because Opcao takes no argument and reads posicao.
                posicao = position;
                // the total line (autonum "0") has no details
                if (!dataAutonumArray.get(position).equals("0")) {
                    Opcao();
                }
            }
        });
        FloatingActionButton btproximo = findViewById(R.id.bt_faturaproxima);
        btproximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                move = "1";
                Reiniciar();
            }
        });
        FloatingActionButton btanterior = findViewById(R.id.bt_faturaanterior);
        btanterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                move = "0";
                Reiniciar();
            }
        });

        // onLoadMore fetches nothing and returns true, so once the end of the list is near, the
        // listener stays in its loading state until the item count grows again.
        listfeed.setOnScrollListener(new EndlessScrollListener(){
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                Log.d("WSX","wsx setOnScrollListener");
                Log.d("WSX", "wsx busca mais");
                Log.d("WSX", "wsx busca mais CANCELADO");
                return true;
            }
        });
    }
    /**
     * Multiplies the list view's own measured height by the item count and adds one divider per
     * item; for example, a height of 100, 4 items and a divider of 2 give 400 + 8 = 408.
     */
    private int getListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();

        int totalHeight = listView.getMeasuredHeight() * adapter.getCount();
        int totalDividerHeight = listView.getDividerHeight() *(adapter.getCount());
        totalHeight += totalDividerHeight;

        return totalHeight;
    }
    /**
     * Called from doInBackground; URL_WS must already be set by Carregar.
     */
    public void run_busca_remoto() { JSONFile(URL_WS); }

    /**
     * Runs on the AsyncTask background thread. It appends list lines to novasLinhas, which
     * onPostExecute moves into the adapter's list and then notifies. Any exception, including an empty page from
     * GetHttp, sets erroconexao to "SIM".
     */
    private void JSONFile(String file) {
        try {
            erroconexao="NAO";
            // Keeps the offset that was sent, before the loop overwrites offset with the rows'
            // values.
            ultimooffset = offset;
                // GetHttp does the blocking request here on the background thread and leaves page
                // "" on any error.
                GetHttp read_json = new GetHttp(file);
                page = read_json.page;

                // The response must be an object whose "retorno" array holds JSON objects or their
                // text; getString(i) yields the text form, which is parsed again below.
                JSONTokener jsontokener = new JSONTokener(page);
                JSONObject json_obj = (JSONObject) jsontokener.nextValue();

                String array = "retorno";
                JSONArray retorno_array = json_obj.getJSONArray(array);

                // Element 0 carries the period and "ri", and it is also walked as an ordinary row
                // in the loop.
                JSONTokener jsontokenerretorno_array = new JSONTokener(retorno_array.getString(0));
                JSONObject jsonoverview = (JSONObject) jsontokenerretorno_array.nextValue();
                // An empty data_inicio leaves the previous period, dates and title text in place.
                if (!jsonoverview.getString("data_inicio").equals("")) {
                    data_inicio = jsonoverview.getString("data_inicio");
                    data_fim = jsonoverview.getString("data_fim");
                    fatura_periodo_br = jsonoverview.getString("inicio_br") + " - " + jsonoverview.getString("fim_br");
                }
                Log.d("WSX fatura inicio/fim ", data_inicio + "/" + data_fim);
                ret_info = jsonoverview.getString("ri");

                // Only "Success" adds rows; any other "ri" goes to the else branch and adds
                // nothing.
                if (ret_info.equals("Success")) {
                    Log.d("WSX ret info", ret_info);
                    Log.d("WSX", "lenght: " + String.valueOf(retorno_array.length()));
                    String linha = "";
                    for (int i = 0; i < retorno_array.length(); i++) {
                        JSONTokener jsontokenerretorno_array_i = new JSONTokener(retorno_array.getString(i));
                        JSONObject obj = (JSONObject) jsontokenerretorno_array_i.nextValue();

                        // Overwritten by each row, so the last row's offset and promolines win.
                        offset = obj.getString("offset");
                        promolines = obj.getString("promolines");

                        // Rows with an empty transacao add neither array entries nor a line, but
                        // they still count and still supply the totals.
                        if (!obj.getString("transacao").equals("")) {
                        dataAutonumArray.add(obj.getString("autonum"));
                        dataDataArray.add(obj.getString("data"));
                        dataNomeArray.add(obj.getString("nome"));
                        dataTransacaoArray.add(obj.getString("transacao"));
                        dataCartaoArray.add(obj.getString("cartao"));
                        dataValorArray.add(obj.getString("valorconta"));
                        dataValorCompraArray.add(obj.getString("valorcompra"));
                        dataValorReceberArray.add(obj.getString("valorreceber"));
                        dataParcelasArray.add(obj.getString("parcelas"));
                        }
                        contador++;
                        // Read from every row; the last row's totals are the ones shown.
                        valor_total = obj.getString("valorcontatotal");
                        valor_total_receber = obj.getString("valorrecebertotal");

                        Log.d("WSX CONTADOR ", contador + "");
                        if (!obj.getString("transacao").equals("")) {
                                // For example, nome "N", valorconta "10,00", parcelas "ÚNICA" and
                                // transacao "5" give "N\n10,00  (ÚNICA) Autoriz.:  5".
                                linha = obj.getString("nome") + "\n" + obj.getString("valorconta") + "  (" + obj.getString("parcelas") + ") Autoriz.:  " + obj.getString("transacao");
                            novasLinhas.add(linha);
                        }
                        // For a skipped row this logs the previous row's line, since linha is not
                        // cleared.
                        Log.d("WSX ", linha);
                    }
                    // placeholder entries so the total line lines up with the data arrays
                    dataAutonumArray.add("0");
                    dataDataArray.add("");
                    dataNomeArray.add("");
                    dataTransacaoArray.add("");
                    dataCartaoArray.add("");
                    dataValorArray.add("");
                    dataValorCompraArray.add("");
                    dataValorReceberArray.add("");
                    dataParcelasArray.add("");
                    String linhatotal = "";
                    // With an empty valor_total, "0,00" is shown and the empty total appended adds
                    // nothing; the receber part likewise shows "0,00" followed by
                    // valor_total_receber. Otherwise, totals "150,00" and "140,00" appear as
                    // given. The Taxa Adm line is a fixed label with no value.
                    if (valor_total.equals("")) {linhatotal = "                 Valor Total: 0,00" + valor_total + "\n                 - Taxa Adm" + "\n                 A receber: 0,00" + valor_total_receber; } else {
                        linhatotal = "                 Valor Total: " + valor_total + "\n                 - Taxa Adm" + "\n                 A receber: " + valor_total_receber; }

                    novasLinhas.add(linhatotal);
                } else { // if failure
                    // No placeholder or total line is added here, so the arrays and novasLinhas
                    // stay as they were.
                    scrollcontador++;
                    Log.d("WSX", "wsx failure");
                }
        }  catch (Exception e) {
            Log.d("WSX erro json ", e.toString());
            erroconexao = "SIM";
        }
    }
    public void onBackPressed()
    {
        // The activity finishes first, and MenuVendas is then started with ACTION_MAIN; if that
        // start throws, the alert shows selectedValue and the exception text.
        finish();
        try
        {
            Intent intent = new Intent(this,MenuVendas.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }
        catch (Exception e)
        {
            MensagemAlerta("Erro","Erro ao abrir."+selectedValue+e);
        }
    }
    public void Opcao() {
        String linhavenda = "";
            // Single-payment sales show "Parcela Única"; any other parcelas value is shown after
            // "Parcela ", so "2/3" gives "Parcela 2/3".
            if ((dataParcelasArray.get(posicao).equals("ÚNICA"))) {
                linhavenda = "Autorização: " + dataTransacaoArray.get(posicao)
                        + "\nData Venda: " + dataDataArray.get(posicao)
                        + "\nValor Venda: " + dataValorCompraArray.get(posicao)
                        + "\n\nParcela Única"
                        + "\nComprador: " + dataNomeArray.get(posicao) + " (" + dataCartaoArray.get(posicao) + ")"; }
        else
            {  linhavenda = "Autorização: " + dataTransacaoArray.get(posicao) + "\nData Venda:" + dataDataArray.get(posicao)
                    + "\nValor Venda: " + dataValorCompraArray.get(posicao)
                    + "\n\nParcela " + dataParcelasArray.get(posicao)
                    + "\nComprador: " + dataNomeArray.get(posicao) + " (" + dataCartaoArray.get(posicao) + ")"; }

        final AlertDialog.Builder alertadm = new AlertDialog.Builder(this,R.style.ConvStyledDialog);

        alertadm.setTitle("DETALHES");
        alertadm.setMessage(linhavenda);
        alertadm.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { dialog.cancel(); } });

        alertadm.show();
    }
    public void MensagemAlerta(String titulo, String mensagem) {
        final AlertDialog.Builder alerta = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        alerta.setTitle(titulo);
        alerta.setMessage(mensagem);
        // A null listener on the neutral button just closes the dialog.
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }
    public void Reiniciar() {
        // Clears all ten lists and notifies before fetching, so the old period's rows disappear
        // while the new one loads; data_inicio, data_fim and move are kept, so the next query
        // carries the current period and direction.
        offset = "0";
        ultimooffset = "0";
        dataAutonumArray.clear();
        dataDataArray.clear();
        dataNomeArray.clear();
        dataTransacaoArray.clear();
        dataCartaoArray.clear();
        dataValorArray.clear();
        dataValorCompraArray.clear();
        dataValorReceberArray.clear();
        dataParcelasArray.clear();
        dataTxtArray.clear();
        if (adapter != null) { adapter.notifyDataSetChanged(); }
        Carregar();
    }
    public void Carregar() {
        // On a first load with codigo "7" and entidade_id "3" this yields
        // "codigo=7&offset=0&entidade=3&promolines=99999&inicio=&fim=&move=1".
        String buscar = "codigo=" + codigo;
        buscar += "&offset=" + offset;
        buscar += "&entidade=" + entidade_id;
        buscar += "&promolines=" + linesbuscar;
        buscar += "&inicio=" + data_inicio;
        buscar += "&fim=" + data_fim;
        buscar += "&move=" + move;

        URL_WS = urlasp + "services/convenios/comandos/consulta_vendas_fatura.asp?" + buscar;
        Log.d("WSX",URL_WS);
        // Each call starts a new task; the rows arrive in onPostExecute.
        new loadPageTask().execute();
    }

    public void AvisoVoltar() {
        final AlertDialog.Builder alerta = new AlertDialog.Builder(this,R.style.EcomAdmStyledOpcao);
        alerta.setTitle("Aviso");
        alerta.setMessage("Você ainda não possui vendas para associados desta entidade.");
        alerta.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                finish();
            }
        });
        alerta.show();
    }
    /**
     * The constructor performs a synchronous GET, so it must run off the UI thread, as it does
     * inside doInBackground.
     */
    class GetHttp {
        public String page = "";
        public GetHttp( String url_target) throws Exception {
            BufferedReader reader = null;
            try {
                HttpClient defaultClient = new DefaultHttpClient();
                defaultClient.getParams().setParameter("http.useragent", "android");
                HttpGet httpGetRequest = new HttpGet();
                httpGetRequest.setHeader("Content-Type", "text/plain; charset=utf-8");
                httpGetRequest.setURI(new URI(url_target));
                HttpResponse response = defaultClient.execute(httpGetRequest);
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Each line read gets the platform line separator back, since readLine drops it.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + NL);
                    // Logs the whole accumulated buffer after every line.
                    Log.d("GetHttp", sb.toString());
                }
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            }
            catch (Exception ex)
            {
                // Any failure is only logged; page keeps "", which makes the JSON parse in
                // JSONFile throw.
                Log.e("GetHttp", ex.toString());
            }
            finally
            {
                // Closes the reader again even when it was already closed on the normal path,
                // logging any IOException.
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException ioe)
                    {
                        Log.e("GetHttp", ioe.toString());
                    }
                }
            }
        }
    }
    public class loadPageTask extends AsyncTask<String, Void, Void> { // INICIO com AsyncTask
        /**
         * Runs on the UI thread before the background work, so the dialog shows while the request
         * is in progress.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Carregando Dados ...");
            pd.show();
        }
        protected Void doInBackground(String... args) {
            run_busca_remoto();
            return null;


        }
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (pd != null) {
                pd.dismiss();
            }
            // The adapter's list is changed only here, on the UI thread, and novasLinhas is
            // emptied so the next load starts fresh.
            dataTxtArray.addAll(novasLinhas);
            novasLinhas.clear();
            // Notifies even on error or failure, so rows cleared by Reiniciar or partly added
            // before a throw are redrawn.
            if (adapter != null) { adapter.notifyDataSetChanged(); }
                // The error check comes first, because ret_info may still hold a value from an
                // earlier load.
                if (erroconexao.equals("SIM")) {
                    MensagemAlerta("Aviso", "Houve um erro ao consultar o banco de dados.");
                } else if (ret_info.equals("Failure")) {
                    // nothing is shown when the service reports failure
                } else {
                    setTitle(fatura_periodo_br);
                    if (Listamontar.equals("0")) {
                        MontaPagina();
                    } else {
                        // The adapter already wraps dataTxtArray, so the rows appended above
                        // appear only after a notify.
                        adapter.notifyDataSetChanged();
                    }
                }
        }
    }// FINAL com AsyncTask
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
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

        public EndlessScrollListener() { }
        public EndlessScrollListener(int visibleThreshold) { this.visibleThreshold = visibleThreshold; }
        /**
         * Setting both startingPageIndex and currentPage makes a list reset return to startPage.
         */
        public EndlessScrollListener(int visibleThreshold, int startPage) {
            this.visibleThreshold = visibleThreshold;
            this.startingPageIndex = startPage;
            this.currentPage = startPage;
        }
        // This happens many times a second during a scroll, so be wary of the code you place here.
        // We are given a few useful parameters to help us work out if we need to load some more data,
        // but first we check if we are waiting for the previous load to finish.

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Log.d("WSX","wsx onScroll");
            // If the total item count is smaller than the previous one, assume the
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
            if ((!loading) && ( (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount)) {
                // onLoadMore's result becomes the loading flag; for example, with firstVisibleItem
                // 10, 5 visible items and a threshold of 5 the sum 20 reaches a total of 20, so it
                // fires.
                loading = onLoadMore(currentPage + 1, totalItemCount);
                Log.d("WSX","wsx onLoadMore");
            }
        }
        // Defines the process for actually loading more data based on page
        // Returns true if more data is being loaded; returns false if there is no more data to load.
        public abstract boolean onLoadMore(int page, int totalItemsCount);

        /**
         * Scroll state changes are ignored; all the work happens in onScroll.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
