/*
 * Shows a paged list of sales authorizations fetched as JSON from a remote service and lets the
 * user cancel one. onCreate reads the service base URL from the local "config" table and the
 * user's identifiers from the "login" table, then calls Carregar. Carregar builds the query URL
 * and starts loadPageTask. That task fetches on a background thread into the data*Novos staging
 * lists, then moves them into the data*Array lists on the UI thread and builds the page on the
 * first load. Scrolling near the end calls Carregar again with the offset the server returned.
 * Tapping a row opens a details dialog, and a confirmed cancel runs TaskJsonCancelar, whose
 * success path removes the row and then reloads from offset zero through Reiniciar.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConsultaVendasx extends Activity {

    /**
     * The data*Array lists are parallel: index i in each one describes the same sale, and the
     * adapter and the dialogs address them by list position. Every add, remove and clear must
     * touch all eight lists so they stay the same length.
     */
    ArrayList<String> dataAutonumArray = new ArrayList<String>();
    ArrayList<String> dataDataArray    = new ArrayList<String>();
    ArrayList<String> dataNomeArray    = new ArrayList<String>();
    ArrayList<String> dataCartaoArray  = new ArrayList<String>();
    ArrayList<String> dataValorArray   = new ArrayList<String>();
    ArrayList<String> dataParcelasArray = new ArrayList<String>();
    ArrayList<String> dataDeletarArray = new ArrayList<String>();
    ArrayList<String> dataTxtArray     = new ArrayList<String>();
    /**
     * The data*Novos lists are staging buffers. JSONFile fills them on the background thread, and
     * loadPageTask.onPostExecute appends them to the matching data*Array list and empties them.
     */
    ArrayList<String> dataTxtNovos     = new ArrayList<String>();
    ArrayList<String> dataAutonumNovos = new ArrayList<String>();
    ArrayList<String> dataDataNovos    = new ArrayList<String>();
    ArrayList<String> dataNomeNovos    = new ArrayList<String>();
    ArrayList<String> dataCartaoNovos  = new ArrayList<String>();
    ArrayList<String> dataValorNovos   = new ArrayList<String>();
    ArrayList<String> dataParcelasNovos = new ArrayList<String>();
    ArrayList<String> dataDeletarNovos = new ArrayList<String>();

    String nomebancousuario = "Usuario";
    SQLiteDatabase   bancodadosusuario = null;
    private ProgressDialog pd;
    ListView listview;
    ListView listviewCustom;
    Cursor cursor;
    private ConsultaVendasAdapter adapter;
    private String page;
    /**
     * Running row number put into each row's text by JSONFile; it grows by one per row received.
     */
    int contador=0;
    /**
     * "0" until MontaPagina first runs, "1" after. onPostExecute uses it to choose between
     * building the layout and only refreshing the adapter.
     */
    String Listamontar="0";
    /**
     * Sent as the promolines parameter of each page request.
     */
    String linesbuscar="10";
    String filtro = "";
    String selectedValue="";
    String msg ="";
    String codigo = "";
    String entidade_id = "";
    /**
     * Holds the "ri" value of the last response from either service. loadPageTask and
     * TaskJsonCancelar both read it in onPostExecute.
     */
    String ret_info = "Failure";
    String msgadm;
    String msgaviso;
    String urlasp="";
    /**
     * Offset for the next page request. It starts at "0" and is replaced by the "offset" field of
     * each row in a successful response, so the last row's value is the one sent next.
     */
    String offset="0";
    String ultimooffset="0";
    String promolines = "0";
    int    scrollcontador = 0;
    /**
     * Comes from the intent extra. "1" selects the "FATURA ATUAL" title and lets the cancel button
     * appear, and the value is sent as the del parameter.
     */
    String permitedeletar="";

    String nomebanco = "MiveRio";
    SQLiteDatabase   bancodados = null;

    private String URL_WS;

    String userid;
    int posicao;
    String cli;
    String msgerrodebug;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Carregando...");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        //pegando a url
        try {
            // Takes urlasp from the first config row. If the query fails, urlasp stays "" and the
            // service URLs built later hold only their relative paths.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select urlasp from config", null);
            cursor.moveToFirst();
            urlasp = cursor.getString(cursor.getColumnIndexOrThrow("urlasp"));
        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar urlasp");
        } finally {
            bancodados.close();
        }

        Intent intent = getIntent();
        // The caller must supply this extra, because the title choice below calls equals on it
        // whenever msgerrodebug is not "On".
        permitedeletar = intent.getStringExtra("permitedeletar");

        pd = new ProgressDialog(ConsultaVendasx.this, R.style.EcomStyledDialog);

        Log.d("WSX ACTITIVY", "********************* ConsultaVendas");

        if (msgerrodebug.equals("On")) {
            setTitle("consulta vendas");
        } else {
            if (permitedeletar.equals("1")) {
               setTitle("FATURA ATUAL");
            } else {
               setTitle("VENDAS");
            }
        }

        //dados do usuario logado
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            // Reads the first login row: free1 goes to userid, and codigo and entidade_id go into
            // every request. With no row, the alert is shown, and the getString calls then fail
            // into the catch, which shows its own alert.
            cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login", null);
            int validado = cursor.getCount();
            if (validado == 0) {
                MensagemAlerta("Erro", "Houve um erro ao consultar seu cadastro.");
            } else {
                cursor.moveToFirst();
            }
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
            entidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
            bancodadosusuario.close();
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível verificar a forma de pagamento.");
        } finally {
            bancodadosusuario.close();
        }
        // Starts the first page load. It has to come after the two reads above, because Carregar
        // puts urlasp, codigo and entidade_id into the URL.
        Carregar();
    }

    /**
     * Sets the layout once and binds an adapter to the activity's own dataTxtArray and
     * dataDeletarArray. Later changes to those lists reach the screen through
     * notifyDataSetChanged.
     */
    public void MontaPagina(){

        Listamontar="1";
        setContentView(R.layout.consulta_vendas_list);
        listview = (ListView) findViewById(R.id.listfeed);

        listview.setAdapter(adapter = new ConsultaVendasAdapter(this, dataTxtArray, dataDeletarArray));

        listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Kept in a field because Opcao, CancelarConfirmar, JsonCancelar and
                // TaskJsonCancelar all read it later to address the same row.
                posicao = position;
                String autonum = dataAutonumArray.get(position);
                Opcao();
            }
        });

        //onloadmore
        listview.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                Log.d("WSX","wsx setOnScrollListener");
                Log.d("WSX","wsx busca mais");
                Carregar();
                return true;
            }

        });

    }


    /**
     * Returns (measured height × item count) + (divider height × item count); for example, a 500
     * px list with a 2 px divider and 10 items gives 5020.
     */
    private int getListViewHeight(ListView lv) {
        ListAdapter la = lv.getAdapter();
        int c = la.getCount();
        int lvh = lv.getMeasuredHeight();
        int lvdh = lv.getDividerHeight();
        return (lvh*c)+(lvdh*c);
    }

    /**
     * Fetches whatever URL_WS was last set to; Carregar sets it just before starting loadPageTask.
     */
    public void run_busca_remoto() {

        JSONFile(URL_WS);
    }

    private void JSONFile(String urlx) {

        try {
            // Records the offset this request was sent with, before the response replaces it.
            ultimooffset = offset;
            page = (new GetHttp(urlx)).page;

            // The expected body is an object with a "retorno" array. Each element is read as a
            // string and parsed again, and only element 0's "ri" decides success. An empty body
            // from GetHttp makes this parse throw, and the empty catch below ends the call.
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonMainNode = json.getJSONArray("retorno");

            JSONObject c = (JSONObject) new JSONTokener(jsonMainNode.getString(0)).nextValue();
            ret_info = c.getString("ri");
            if (ret_info.equals("Success")) {
                Log.d("WSX","wsx success");
                // On success every element, including element 0, becomes a row, and each one must
                // carry all the fields read below. A missing field throws and stops the loop, and
                // rows staged before it stay in the lists.
                for (int i = 0; i < jsonMainNode.length(); i++) {

                    c = (JSONObject) new JSONTokener(jsonMainNode.getString(i)).nextValue();
                    offset = c.getString("offset");
                    promolines = c.getString("promolines");

                    dataAutonumNovos.add(c.getString("autonum"));
                    dataDataNovos.add(c.getString("data"));
                    dataNomeNovos.add(c.getString("nome"));
                    dataCartaoNovos.add(c.getString("cartao"));
                    dataValorNovos.add(c.getString("valor"));
                    dataParcelasNovos.add(c.getString("parcelas"));
                    dataDeletarNovos.add(c.getString("deletar"));

                    contador++;

                    // For example, contador 3, autonum "123", valor "50,00" and parcelas "2" give
                    // "\n3) Autorização N.:123\n<data>\n50,00 em 2 x\n".
                    String proximalinha = "\n" + Integer.toString(contador) + ") Autorização N.:" + c.getString("autonum") + "\n" + c.getString("data") + "\n" + c.getString("valor") + " em " + c.getString("parcelas") + " x" +  "\n";
                    dataTxtNovos.add(proximalinha);
                    Log.d("WSX", proximalinha);
                }
            } else {
                // Counts responses whose ri is not "Success"; no rows are staged for them.
                scrollcontador = scrollcontador + 1;
                Log.d("WSX","wsx failure");
            }
        }
        catch(Exception ex){}
    }

    /**
     * Runs on the background thread from TaskJsonCancelar and sends the autonum of the row at
     * posicao. It also overwrites URL_WS, which the next Carregar sets again before any page load.
     */
    private void JsonCancelar() {

        try {
            // Cleared first so that a "Success" left over from loading the list cannot be read as
            // the cancel result.
            ret_info = "";

            String campos = "codigo=" + codigo;
            campos += "&" + "autorizacao=" + dataAutonumArray.get(posicao);
            campos += "&" + "motivo=app";

            URL_WS = urlasp + "services/convenios/comandos/autorizacao_cancelar.asp" + "?" + campos;
            page = (new GetHttp(URL_WS)).page;

            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonMainNode = json.getJSONArray("retorno");

            JSONObject c = (JSONObject) new JSONTokener(jsonMainNode.getString(0)).nextValue();
            ret_info = c.getString("ri");
        }catch(Exception e){
            // The cancel result screen treats any ri value other than "Success" as an error.
            ret_info = "Failure";
            Log.e("WSX", e.toString());
        }
    }

    /**
     * Finishes this screen and explicitly starts MenuVendas, instead of relying on the back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        try {
            Intent i = new Intent(ConsultaVendasx.this, MenuVendas.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + selectedValue + e);
        }
    }


    /**
     * Builds the details text from the row at posicao. The cancel button is added only when that
     * row's deletar value is "SIM" and permitedeletar is "1". The blank negative button only adds
     * space between the other two.
     */
    public void Opcao() {

        AlertDialog.Builder alert = new AlertDialog.Builder(ConsultaVendasx.this,R.style.ConvStyledDialog);

        alert.setTitle("DETALHES");
        alert.setMessage("AUTORIZAÇÃO " + dataAutonumArray.get(posicao) + "\n" + dataValorArray.get(posicao) + "\n" + dataNomeArray.get(posicao) + "\n" + dataCartaoArray.get(posicao) + "\n");

        //Mostrar opção deletar
        if (dataDeletarArray.get(posicao).equals("SIM") && permitedeletar.equals("1")) {
            alert.setPositiveButton("             CANCELAR VENDA", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    CancelarConfirmar();
                }
            });
            alert.setNeutralButton("             VOLTAR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            //Espaço intermediário
            alert.setNegativeButton("                 ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        } else {
            alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
        }
        alert.show();
    }


    /**
     * Second step of cancelling: only the positive button goes on to Cancelar, and both other
     * buttons just close the dialog.
     */
    public void CancelarConfirmar() {

        AlertDialog.Builder alert = new AlertDialog.Builder(ConsultaVendasx.this,R.style.ConvStyledDialog);

        alert.setTitle("CANCELAMENTO VENDA");
        alert.setMessage("CONFIRMAR: Deseja confirmar o cancelamento da venda autorização " + dataAutonumArray.get(posicao) + " no valor de " + dataValorArray.get(posicao) + " para " + dataNomeArray.get(posicao)+ " ?\nApós o cancelamento, esta operação não poderá ser revertida.");

        alert.setPositiveButton("CONFIRMAR CANCELAMENTO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Cancelar();
            }
        });

        alert.setNeutralButton("             VOLTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        //Espaço intermediário
        alert.setNegativeButton("                 ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Shown after a successful cancel; its OK button reloads the whole list through Reiniciar.
     */
    public void AvisoContinuar() {

        AlertDialog.Builder alert = new AlertDialog.Builder(ConsultaVendasx.this,R.style.ConvStyledDialog);

        alert.setMessage("VENDA CANCELADA");

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Reiniciar();
            }
        });
        alert.show();
    }

    /**
     * Shows msgmens in a dialog whose ok button only closes it.
     */
    public void MensagemAlerta(String msgerro, String msgmens) {

        AlertDialog.Builder alert = new AlertDialog.Builder(ConsultaVendasx.this,R.style.EcomStyledDialog);

        alert.setMessage(msgmens);

        alert.setNeutralButton("ok",null);
        alert.show();
    }


    /**
     * Starts TaskJsonCancelar for the row at posicao.
     */
    public void Cancelar(){
        new ConsultaVendasx.TaskJsonCancelar().execute();
    }

    /**
     * Resets paging to offset zero and empties the display lists, then loads the first page again.
     * It needs adapter to exist, which holds here because Reiniciar is only reached from a dialog
     * opened from the list built by MontaPagina.
     */
    public void Reiniciar(){

        offset="0";
        ultimooffset="0";
        dataAutonumArray.clear();
        dataDataArray.clear();
        dataNomeArray.clear();
        dataCartaoArray.clear();
        dataValorArray.clear();
        dataParcelasArray.clear();
        dataDeletarArray.clear();
        dataTxtArray.clear();
        adapter.notifyDataSetChanged();
        Carregar();
    }

    /**
     * For example, codigo 7, offset 0, entidade_id 3 and permitedeletar "1" give
     * "<urlasp>services/convenios/comandos/consulta_vendas.asp?codigo=7&offset=0&entidade=3&promolines=10&del=1".
     * The values are joined as they are, without URL encoding.
     */
    public void Carregar(){
        String is    = "codigo=" + codigo;
        is += "&" + "offset=" + offset;
        is += "&" + "entidade=" + entidade_id;
        is += "&" + "promolines=" + linesbuscar;
        is += "&" + "del=" + permitedeletar;

        URL_WS = urlasp + "services/convenios/comandos/consulta_vendas.asp" + "?" + is;
        Log.d("WSX",URL_WS);

        // Each call starts a new task. Overlapping tasks write to the same offset and staging lists
        // from background threads.
        new ConsultaVendasx.loadPageTask().execute();
    }

    // loadPageTask
    public class loadPageTask extends AsyncTask<String, Void, Void> {
        /**
         * Shows the shared progress dialog; onPostExecute dismisses it.
         */
        protected void onPreExecute(){
            super.onPreExecute();

            pd.setMessage("Carregando Dados ...");
            pd.show();

        }
        @Override
        protected Void doInBackground(String... params) {

            // Runs on a background thread; the new rows wait in the data*Novos lists and reach the
            // data*Array lists, which the adapter and the dialogs read, only on the UI thread in
            // onPostExecute.
            run_busca_remoto();
            return null;

        }
        protected void onPostExecute(Void unused){
            super.onPostExecute(unused);

            if (pd!=null) {
                pd.dismiss();
            }
            // Merging on the UI thread keeps the lists the adapter reads from changing during a
            // layout pass.
            dataAutonumArray.addAll(dataAutonumNovos);
            dataAutonumNovos.clear();
            dataDataArray.addAll(dataDataNovos);
            dataDataNovos.clear();
            dataNomeArray.addAll(dataNomeNovos);
            dataNomeNovos.clear();
            dataCartaoArray.addAll(dataCartaoNovos);
            dataCartaoNovos.clear();
            dataValorArray.addAll(dataValorNovos);
            dataValorNovos.clear();
            dataParcelasArray.addAll(dataParcelasNovos);
            dataParcelasNovos.clear();
            dataDeletarArray.addAll(dataDeletarNovos);
            dataDeletarNovos.clear();
            dataTxtArray.addAll(dataTxtNovos);
            dataTxtNovos.clear();
            // Only the exact value "Failure" skips the screen update. Any other ri value builds
            // the page on the first load or refreshes the adapter after that. The lists were
            // merged above either way.
            if (ret_info.equals("Failure")) {
            }else {
                if (Listamontar.equals("0")) {
                    MontaPagina();
                } else {
                    adapter.notifyDataSetChanged();;
                }
            }
        }

    }

    /**
     * Sends the cancel request for the row at posicao in the background, then updates the lists
     * and dialogs on the UI thread.
     */
    public class TaskJsonCancelar extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("CANCELANDO VENDA ...");
            pd.show();

        }

        @Override
        protected Void doInBackground(String... params) {

            JsonCancelar();
            return null;

        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            if (pd!=null) {
                pd.dismiss();
            }

            // Only "Success" counts as done; an empty ri or any other value shows the generic
            // error.
            if (!ret_info.equals("Success")) {
                MensagemAlerta("Erro","Houve um erro, a operação não foi concluída.");
            } else {
                // Removes index posicao from all eight lists so they stay aligned. The OK on the
                // notice that follows then reloads everything from offset zero.
                dataAutonumArray.remove(posicao);
                dataDataArray.remove(posicao);
                dataNomeArray.remove(posicao);
                dataCartaoArray.remove(posicao);
                dataValorArray.remove(posicao);
                dataParcelasArray.remove(posicao);
                dataDeletarArray.remove(posicao);
                dataTxtArray.remove(posicao);

                    adapter.notifyDataSetChanged();

                    AvisoContinuar();
            }
        }
    }

    /**
     * The constructor performs a blocking GET, so it must run off the UI thread, as both tasks do.
     * On any error page stays "", and the caller's JSON parsing then fails into its own catch.
     */
    class GetHttp {
        public String page = "";


        public GetHttp(String url) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                // Use a get method.
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");

                HttpGet request = new HttpGet();

                // Add header information
                request.setHeader("Content-Type", "text/plain; charset=utf-8");

                // Set URI and execute request
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = in.readLine()) != null) {
                    // Each line gets the platform line separator added back, because readLine
                    // strips line endings.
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
    } // GetHttp

    /**
     * Calls onLoadMore once the last visible row comes within visibleThreshold rows of the end. It
     * cannot fire again until totalItemCount grows past the count recorded at the last load. For
     * example, with threshold 5, first visible 0, 8 visible and 10 in total, 0 + 8 + 5 = 13 ≥ 10,
     * so it fires. Because loading starts as true, nothing fires until the list has first grown
     * above zero.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 5;
        // Current page index
        private int currentPage = 0;
        // If loading items, the total number of items after the last received (after last page)
        private int previousTotalItemCount = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;
        // Sets the starting page index
        private int startingPageIndex = 0;

        public EndlessScrollListener() { }
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        public EndlessScrollListener(int visibleThreshold, int startPage) {
            this.visibleThreshold = visibleThreshold;
            this.startingPageIndex = startPage;
            this.currentPage = startPage;
        }
        // This happens many times a second during a scroll, so be wary of the code you place here.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Log.d("WSX","wsx onScroll");
            // If the total item count is zero and the previous isn't, assume the
            // list is invalidated and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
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
                // The page number passed here is ignored by the subclass in MontaPagina, which
                // pages by the server offset instead.
                loading = onLoadMore(currentPage + 1, totalItemCount);
                Log.d("WSX","wsx onLoadMore");
            }
        }

        // Defines the process for actually loading more data based on page
        // Returns true if more data is being loaded; returns false if there is no more data to load.
        public abstract boolean onLoadMore(int page, int totalItemsCount);

        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
            // Don't take any action on changes in the scroll state.
        }
    }


    /**
     * Reads the activity's own lists through the references passed in, so getCount follows
     * dataTxtArray as it changes. Each getView inflates a new row instead of reusing convertView.
     */
    class ConsultaVendasAdapter extends BaseAdapter {

        Context mContext;
        ArrayList<String> dataTxtArray;
        ArrayList<String> dataDeletarArray;

        public ConsultaVendasAdapter(Context context, ArrayList<String> dataTxtArray1, ArrayList<String> dataDeletarArray1) {

            mContext = context;
            dataTxtArray = dataTxtArray1;
            dataDeletarArray = dataDeletarArray1;
        }

        @Override
        public int getCount() {
            return dataTxtArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.consultavendas, parent, false);
            TextView label = (TextView)convertView.findViewById(R.id.label);
            TextView label2 = (TextView)convertView.findViewById(R.id.label2);

            // label shows the row's raw deletar value, and label2 shows the text built in
            // JSONFile.
            label.setText(dataDeletarArray.get(position));

            label2.setText(dataTxtArray.get(position));

            return convertView;
        }

    }



}
