/*
 * Lists the orders of the merchant's store in pages fetched from the web service. onCreate reads
 * the base address, the store id and the user id from the local databases and calls Carregar,
 * which builds the request from the current offset and runs loadPageTask. JSONFile parses the
 * reply off the UI thread into the *Novos lists, and onPostExecute moves those entries onto the
 * end of the shown lists. The first page that is not a failure builds the list in MontaPagina;
 * later pages, asked for by EndlessScrollListener near the end of the list, only refresh it.
 */
package br.com.miverio.app54on;

import android.app.Activity;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

/**
 * The store's orders, page by page, on the same pattern as EcomAdmAvaliacoes. The lists are
 * parallel: index i in each one describes the same order. A row opens the status screen
 * (EcomAdmMeusPedidosAltStatus) or the order text (EcomAdmPedido); the status screen writes the
 * row index and the new status into temp_varios, which onResume applies to the row.
 */
public class EcomAdmMeusPedidos extends Activity {

    ArrayList<String> pedidoid = new ArrayList<String>();
    ArrayList<String> status = new ArrayList<String>();
    ArrayList<String> data = new ArrayList<String>();
    ArrayList<String> cancelado = new ArrayList<String>();
    ArrayList<String> pagto = new ArrayList<String>();
    /**
     * Filled on the background thread, then moved to the shown lists and cleared in onPostExecute
     * on the UI thread, so the lists the adapter shows change only on the UI thread.
     */
    ArrayList<String> pedidoidNovos = new ArrayList<String>();
    ArrayList<String> statusNovos = new ArrayList<String>();
    ArrayList<String> dataNovos = new ArrayList<String>();
    ArrayList<String> canceladoNovos = new ArrayList<String>();
    ArrayList<String> pagtoNovos = new ArrayList<String>();

    String userid;
    String nomebancousuario="Usuario";
    SQLiteDatabase bancodadosusuario = null;
    String nomebanco="MiveRio";
    SQLiteDatabase bancodados = null;
    Cursor cursor;
    private String URL_WS;
    /**
     * "0" until MontaPagina has built the list, then "1", so later pages only notify the adapter.
     */
    String Listamontar="0";
    private ProgressDialog pd;
    /**
     * Rows asked for per page, sent as promolines.
     */
    String linesbuscar="10";
    String msg="";
    /**
     * Holds the ri of the last reply that could be parsed; it starts as "Failure", so a first
     * request that can't be parsed builds no list.
     */
    String ret_info = "Failure";
    String conexdb="";
    /**
     * Replaced by each parsed order's offset, so the next request continues after the last order
     * received.
     */
    String offset= "0";
    String classe = "";
    private String page;
    private ArrayAdapter<String> MyEcomadapter;
    String gsosuserid="";
    String ecomlojaid="";
    int posicao;
    String msgerrodebug;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.listjustlist);
        setTitle("Carregando...");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        try{
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }catch(Exception erro){
            Log.d("WSX","Erro ao buscar CONEXDB");
        }finally {
            bancodados.close();
        }

        pd = new ProgressDialog(EcomAdmMeusPedidos.this, R.style.EcomStyledDialog);

        Log.d("WSX ACTITIVY","********************* EcomAdmMeusPedidos (flow)");

        // With the debug string set to "On", the title shows the class name instead of the
        // screen's label.
        if (msgerrodebug.equals("On")) {
            setTitle("EcomAdmMeusPedidos");
        }else{
            setTitle("PEDIDOS DA LOJA");
        }

        // Clears the hand-off row the status screen fills in, so onResume changes no row of an
        // earlier list.
        try{
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            bancodados.execSQL("UPDATE temp_varios SET numero = 0,texto=''");
        }finally{
            bancodados.close();
        }

        try{
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * FROM ecomlojistaadmin", null);
            // The store id and user id are read only when their table holds exactly one row;
            // otherwise they stay "" and are sent empty.
            if(cursor.getCount()==1){
                cursor.moveToFirst();
                ecomlojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
            bancodados.close();

            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
            if(cursor.getCount()==1){
                cursor.moveToFirst();
                gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
            bancodadosusuario.close();
        }catch(Exception e){
            Log.e("WS",e.toString());
        }

        Carregar();
    }

    /**
     * temp_varios holds the row index (numero) and what the status screen did (texto): the new
     * status "3", "4" or "5", "CANCELADO", or the former status when a cancellation was undone.
     */
    public void onResume() {

        super.onResume();

        // onResume also runs right after onCreate, when texto was just cleared to "" and the list
        // is empty, so nothing changes then. The row isn't cleared here, so a later resume applies
        // the same values again, which leaves the order as it is.
        try{
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT numero,texto FROM temp_varios", null);
            if (cursor.moveToFirst()) {
                int numero = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                String txt = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                // numero < pedidoid.size() keeps set inside the lists; pedidoid has rows only
                // after onPostExecute has also built the adapter, so the adapter exists here.
                if(!txt.equals("") && numero < pedidoid.size()){
                    if (txt.equals("CANCELADO")) {
                        cancelado.set(numero, "1");
                    } else {
                        // Any other text means the order is not cancelled: it is either the new
                        // status or the one restored.
                        cancelado.set(numero, "0");
                        status.set(numero, txt);
                    }
                    MyEcomadapter.notifyDataSetChanged();
                }
            }
        }finally{
            bancodados.close();
        }
    }

    public void MontaPagina(){

        Listamontar="1";

        ListView listview = (ListView) findViewById(R.id.listfeed);
        MyEcomadapter = new EcomAdmMeusPedidosAdapter(this, pedidoid, status, data, cancelado, pagto, classe);
        listview.setAdapter(MyEcomadapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped index is kept in posicao for Opcao and for both screens it can open.
                posicao = position;
                Opcao();
            }
        });

        // Each time the user nears the end, another page is requested with the offset of the last
        // order received.
        listview.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                Carregar();
                return true;
            }
        });
    }

    private void JSONFile(String URL_WS){

        try{
            page = new GetHttp(URL_WS).page;
            // The reply is an object whose retorno array holds one object per order; each element
            // is read as text and parsed again.
            JSONArray jArray = ((JSONObject)new JSONTokener(page).nextValue()).getJSONArray("retorno");
            JSONObject json_data = (JSONObject)new JSONTokener(jArray.getString(0)).nextValue();

            // ri comes from the first element, and when the reply can't be parsed ret_info keeps
            // its previous value.
            ret_info = json_data.getString("ri");

            // Only an exact "Success" fills the lists; "Vazio", "Failure" or any other value is
            // only kept in ret_info for onPostExecute.
            if(ret_info.equals("Success")){
                classe = json_data.getString("classe");
                // Every element, the first included, is an order; classe is taken from the first
                // only.
                for(int i=0;i<jArray.length();i++){
                    json_data = (JSONObject)new JSONTokener(jArray.getString(i)).nextValue();
                    offset = json_data.getString("offset");
                    pedidoidNovos.add(json_data.getString("id"));
                    statusNovos.add(json_data.getString("st"));
                    // Date and hour are joined with "<br>"; Opcao swaps it for a space in its
                    // dialog.
                    dataNovos.add(json_data.getString("da")+"<br>"+json_data.getString("h"));
                    canceladoNovos.add(json_data.getString("c"));
                    pagtoNovos.add(json_data.getString("ps"));
                }
            }
        }catch(Exception erro){
            Log.d("WSX erro json ",erro.toString());
        }
    }

    @Override
    public void onBackPressed(){
        // With no orders the screen is simply closed.
        if(ret_info.equals("Vazio")){
            finish();
        }else{
            super.onBackPressed();
        }
    }

    public void Opcao(){

        // posicao was set by the row tap just before, so the text and both follow-up screens refer
        // to the tapped order.
        String line = "Pedido número: " + pedidoid.get(posicao) + "\n";
        line += "Data: " + data.get(posicao).replace("<br>", " ") + "\n";
        if (cancelado.get(posicao).equals("1")) line += "*** PEDIDO CANCELADO ***\n";

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ConvStyledDialog);
        builder.setTitle("PEDIDO");
        builder.setMessage(line);
        builder.setPositiveButton("STATUS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EcomAdmAltStatus();
            }
        });
        builder.setNeutralButton("VER PEDIDO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EcomAdmPedidoStatus();
            }
        });
        builder.setNegativeButton("OK", null);
        builder.show();
    }

    public void EcomAdmAltStatus(){
        Intent act = new Intent(this, EcomAdmMeusPedidosAltStatus.class);
        act.setAction(Intent.ACTION_MAIN);
        act.putExtra("contador", 0);
        act.putExtra("pedidoid", pedidoid.get(posicao));
        // indexlista is the row index the status screen writes back into temp_varios for onResume.
        act.putExtra("indexlista", posicao);
        act.putExtra("origem", "ecommeuspedidosadm");
        act.putExtra("statusatual", status.get(posicao));
        startActivity(act);
    }

    public void EcomAdmPedidoStatus(){
        Intent act = new Intent(this, EcomAdmPedido.class);
        act.setAction(Intent.ACTION_MAIN);
        act.putExtra("contador", 0);
        act.putExtra("pedidoid", pedidoid.get(posicao));
        act.putExtra("origem", "ecommeuspedidosadm");
        startActivity(act);
    }

    public void AvisoVoltar(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        builder.setTitle("Aviso");
        builder.setMessage(msg);
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    public void Carregar(){
        // With offset "0", the first request ends in "&offset=0&promolines=10"; later calls carry
        // the offset of the last order received.
        URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_meus_pedidos_flow.php?gsosuserid="+gsosuserid;
        URL_WS = URL_WS+"&ecomlojaid="+ecomlojaid;
        URL_WS = URL_WS+"&offset="+offset;
        URL_WS = URL_WS+"&promolines="+linesbuscar;
        Log.d("WSX",URL_WS);
        // A fresh task on every call, since an AsyncTask can be executed only once.
        new loadPageTask().execute();
    }

    class GetHttp {

        public String page = "";

        /**
         * Any error is logged and leaves page as "", which JSONFile then fails to parse.
         */
        public GetHttp(String address) throws Exception {
            BufferedReader reader = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(address));
                HttpResponse response = client.execute(request);
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null) {
                    // Each line gets the system line separator back, which is whitespace to the
                    // JSON parser.
                    sb.append(line + NL);
                }
                reader.close();
                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }

    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Carregando Dados ...");
            // The progress dialog stays up for the whole request and is dismissed in
            // onPostExecute.
            pd.show();
        }

        protected Void doInBackground(String... args) {
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(pd!=null){
                pd.dismiss();
            }
            // Each buffer is emptied right after it is appended, so the next page starts from
            // empty buffers.
            pedidoid.addAll(pedidoidNovos);
            pedidoidNovos.clear();
            status.addAll(statusNovos);
            statusNovos.clear();
            data.addAll(dataNovos);
            dataNovos.clear();
            cancelado.addAll(canceladoNovos);
            canceladoNovos.clear();
            pagto.addAll(pagtoNovos);
            pagtoNovos.clear();
            // "Vazio": the store has no orders, a notice closes the screen. "Failure" (also the end
            // of the pages) leaves the list as it is.
            if(ret_info.equalsIgnoreCase("Vazio")){
                msg="Você ainda não tem pedidos.";
                AvisoVoltar();
            }else if(!ret_info.equalsIgnoreCase("Failure")){
                // The first page that is neither "Vazio" nor "Failure" builds the list; every
                // later one only refreshes it.
                if(Listamontar.equals("0")){
                    MontaPagina();
                } else {
                    MyEcomadapter.notifyDataSetChanged();
                }
            }
        }
    }

    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * A new page is asked for once the last visible row is within 5 rows of the end.
         */
        private int visibleThreshold = 5;
        private int currentPage = 0;
        private int previousTotalItemCount = 0;
        /**
         * Starts true, so the first call with rows only records the count instead of asking for
         * more.
         */
        private boolean loading = true;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A shrinking count means the list was replaced, so the counters start over.
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = 0;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) { this.loading = true; }
            }
            // A count above the one recorded means the awaited page arrived, so loading ends.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }
            // Example: 10 rows, first visible 0, 6 visible: 0+6+5 = 11 >= 10, so a page is asked
            // for and loading turns true until the count passes 10; a page that adds no rows
            // leaves loading true, so no more requests follow.
            if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
                loading = onLoadMore(currentPage + 1, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * The return value becomes loading; true waits for the count to grow before asking again.
         */
        public abstract boolean onLoadMore(int page, int totalItemsCount);
    }
}
