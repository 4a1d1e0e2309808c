/*
 * Shows a paged list of documents fetched as JSON from a web service, with a header row at
 * position 0, and opens editor, configuration or help screens from floating buttons. onCreate
 * reads the service base address and the user's login fields from local SQLite databases, wires
 * the list and buttons, then calls Carregar. Carregar builds the request URL from the current
 * offset and starts JsonCarregar. Its background step runs JsonCarregarFile to fetch and parse
 * rows into the temp lists, and its UI-thread step copies them into the four index-aligned lists
 * behind the adapter. EndlessScrollListener calls Carregar again as the user nears the end, and
 * Refresh clears the lists and state so loading restarts from offset 0. The next offset comes from
 * the last response, contadorxx decides whether the header row is added, and a VAZIO or FAILURE
 * result stops further requests.
 */
package br.com.miverio.app54on;

import android.annotation.SuppressLint;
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

public class Home_Anunciante_PortalDoc extends Activity {
    ListView listView;
    String msgerrodebug = "";
    /**
     * Row index of the last tapped list item; Editar reads it to pick the document id from ecuid.
     */
    int posicao;
    private ProgressDialog pd;
    /**
     * Equals 1 only before the first parse after creation or Refresh; JsonCarregarFile adds the
     * header row while it is 1 and then increments it, so later pages add no header.
     */
    int contadorxx = 1;
    /**
     * Four index-aligned lists given to the adapter: entry i of each describes row i, so they must
     * always grow and shrink together. Row 0 is the header built from the response's mi value,
     * with an empty id.
     */
    ArrayList<String> ecuid = new ArrayList<String>();
    ArrayList<String> ecnome = new ArrayList<String>();
    ArrayList<String> lido = new ArrayList<String>();
    ArrayList<String> dataTxtArray = new ArrayList<String>();

    /**
     * Staging lists filled by JsonCarregarFile on the background thread; onPostExecute copies them
     * into the visible lists on the UI thread and clears them, so the adapter's lists only change
     * on the UI thread.
     */
    ArrayList<String> ecuidtemp = new ArrayList<String>();
    ArrayList<String> ecnometemp = new ArrayList<String>();
    ArrayList<String> lidotemp = new ArrayList<String>();
    ArrayList<String> dataTxtArraytemp = new ArrayList<String>();

    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    Cursor cursor;
    int contador = 0;
    String Listamontar = "0";
    /**
     * Sent as the promolines query parameter on every request; the promolines field instead
     * receives the value each response returns.
     */
    String linesbuscar = "10";
    private ArrayAdapter<String> MyEcomadapter;

    String selectedValue = "";
    String codigoanunciante="";
    String editora = "";

    String gsosuserid = "";
    String msg = "";
    /**
     * Last "ri" status from the service. SUCCESS merges rows, VAZIO shows the offer dialog and
     * makes Back finish directly, and VAZIO or FAILURE stop Carregar from requesting again.
     */
    String ret_info = "";

    /**
     * Set to "SIM" when fetching or parsing throws and cleared in onPreExecute before each load;
     * while it is "SIM", onPostExecute leaves the visible lists unchanged.
     */
    String erro_conexao = "";
    /**
     * Base address read from the config table in onCreate; Carregar puts it in front of the
     * service path, so it stays empty if that read failed.
     */
    String conexdb="";
    private String URL_WS;
    private String page;
    String subir = "0";
    /**
     * Paging position sent with each request; each SUCCESS response overwrites it with the offset
     * of its last element, and Refresh or Reiniciar set it back to "0".
     */
    String offset = "0";
    String ultimooffset = "0";
    String promolines = "0";
    int scrollcontador = 0;
    /**
     * The first two filters are sent as fv and rb in every request URL.
     */
    String filtro_visualizacao = "1";
    String filtro_robot = "1";
    String filtro_update = "1";
    String codcli = "";
    String codclipromo = "";

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeanuncianteportaldoc);
        setTitle("Carregando...");
        msgerrodebug = this.getResources().getString(R.string.msgerrodebug);

        // Reads the service base address; if the config table is missing or empty the exception is
        // only logged and conexdb stays empty, so later request URLs lack the base address.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb=cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception erro) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // Both extras go unchanged into the request URL and to the opened screens; if the caller
        // did not set one it is null, and string concatenation then puts the text null in the URL.
        codcli=this.getIntent().getStringExtra("codcli");
        codclipromo=this.getIntent().getStringExtra("codclipromo");

        pd = new ProgressDialog(Home_Anunciante_PortalDoc.this, R.style.EcomStyledDialog);

        Log.d("WSX ACTITIVY", "********************* Home_Anunciate_PortalDoc (flow)");
        // The title shows the class name only when the msgerrodebug string resource is "On".
        if (msgerrodebug.equals("On")) {
            this.setTitle("Home_Anunciate_PortalDoc");
        } else {
            this.setTitle("Lista de Documentos");
        }

        try {
            // zera os valores temporarios
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Zeroes numero and empties texto in every row of temp_varios before the list loads.
            bancodados.execSQL("UPDATE temp_varios SET numero = 0,texto=''");
        } finally {
            bancodados.close();
        }

        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);

        // editora and the login fields are read only when the table has exactly one row; with zero
        // or several rows the empty-string defaults remain.
        cursor = bancodadosusuario.rawQuery("SELECT editora FROM config", null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
        }
        cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login", null);
        if (cursor.getCount() == 1) {
            try {
                cursor.moveToFirst();
                this.codigoanunciante = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                // free1 is the user id sent as gsosuserid in every request and to every opened
                // screen.
                this.gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                if (this.codigoanunciante != null && this.codigoanunciante.length() != 0) {

                }
            } catch (Exception ex) {
                MensagemAlerta("Erro", "Erro interno, relate erro nº 1: " + ex);
            }
        }
        Log.d("WSX","codigoanunciante " + codigoanunciante);
        Log.d("WSX","gsosuserid " + gsosuserid);

        FloatingActionButton bt_refresh = (FloatingActionButton) findViewById(R.id.bt_refresh);
        bt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Refresh();
            }
        });

        FloatingActionButton bt_subir = (FloatingActionButton) findViewById(R.id.bt_subir);
        bt_subir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });

        FloatingActionButton bt_ajuda = (FloatingActionButton) findViewById(R.id.bt_ajuda);
        bt_ajuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Adm_Ajuda();
            }
        });

        FloatingActionButton bt_novo = (FloatingActionButton) findViewById(R.id.bt_novo);
        bt_novo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdicionarRegistro();
            }
        });

        FloatingActionButton bt_config = (FloatingActionButton) findViewById(R.id.bt_config);
        bt_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config();
            }
        });

        listView = (ListView) findViewById(R.id.listfeed); //pega o id através da instância do ListView
        // The adapter receives the lists in the order lido, ecnome, dataTxtArray, ecuid;
        // onPostExecute adds to these same list objects and then calls notifyDataSetChanged.
        MyEcomadapter = new Home_Anunciante_PortalDoc_Adapter(Home_Anunciante_PortalDoc.this, lido, ecnome, dataTxtArray, ecuid);
        listView.setAdapter(MyEcomadapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                posicao = position;
                // Position 0 is the header row, so tapping it closes the screen; other rows open
                // the editor only when they carry a non-empty id.
                if (posicao == 0) {
                    Sair();
                } else {
                    if (!ecuid.get(posicao).equals("")) {
                        Editar();
                    }
                }
            }
        });

        // Each time the user scrolls near the end, the next page is requested from the current
        // offset; returning true keeps the listener waiting until the row count grows.
        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                Log.d("WSX", "wsx setOnScrollListener");
                Log.d("WSX", "wsx busca mais");
                Carregar();
                return true;
            }

        });
        // Initial load from offset 0; it adds the header row because contadorxx is still 1.
        Carregar();
    }

    /**
     * Asks for more rows when the last visible row comes within visibleThreshold rows of the end,
     * and allows a new request only after the row count has grown since the previous one.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

        // The minimum number of items to have below your current scroll position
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

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        /**
         * startPage becomes both the current page and the value a reset returns to.
         */
        public EndlessScrollListener(int visibleThreshold, int startPage) {
            this.visibleThreshold = visibleThreshold;
            this.startingPageIndex = startPage;
            this.currentPage = startPage;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // If the total item count is zero and the previous isn't, assume the
            // list is invalidated and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount) {
                // A shrinking count, such as the drop to zero after Refresh clears the lists and
                // notifies the adapter, resets paging; loading becomes true only for a count of
                // zero, so the next rows to arrive count as a finished load.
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
                // Example: firstVisibleItem 3, visibleItemCount 8 and threshold 5 give 16, which
                // is at least a totalItemCount of 15, so onLoadMore runs. The overrides here
                // always return true and ignore page, paging by offset instead; if a load adds no
                // rows the listener stays waiting until the count changes.
                loading = onLoadMore(currentPage + 1, totalItemCount);
                Log.d("WSX", "wsx onLoadMore");
            }
        }

        // Defines the process for actually loading more data based on page
        // Returns true if more data is being loaded; returns false if there is no more data to load.
        public abstract boolean onLoadMore(int page, int totalItemsCount);

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Don't take any action on changed
        }
    }


    /**
     * Rebuilds the adapter and listeners as onCreate does and sets Listamontar to "1", showing the
     * offer dialog first when the last status was VAZIO. The new scroll listener starts with fresh
     * counters, so its first scroll event with rows present counts as a finished load.
     */
    public void MontaPagina() {
        Log.d("WSX", "**********MONTA PAGINA, chama o adapter uma vez so agora, depois so notify");

        if (ret_info.equals("VAZIO")) {
            msg = "Aproveite 1 ano grátis de utilização do serviço Portal DOC, mais informações no botão ? abaixo. Para adicionar clique em +";
            MensagemAlerta("Oferta", "Aproveite 1 ano grátis de utilização do serviço Portal DOC, mais informações no botão ? abaixo. Para adicionar clique em +");
        }
        Listamontar = "1";
        listView = (ListView) findViewById(R.id.listfeed); //pega o id através da instância do ListView
        MyEcomadapter = new Home_Anunciante_PortalDoc_Adapter(Home_Anunciante_PortalDoc.this, lido, ecnome, dataTxtArray, ecuid);
        listView.setAdapter(MyEcomadapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                posicao = position;
                if (posicao == 0) {
                    Sair();
                } else {
                    if (!ecuid.get(posicao).equals("")) {
                        Editar();
                    }
                }
            }
        });

        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                Log.d("WSX", "wsx setOnScrollListener");
                Log.d("WSX", "wsx busca mais");
                Carregar();
                return true;
            }
        });
    }


    /**
     * Estimates the full list height by taking the ListView's own measured height for every row
     * and adding one divider per row; with a measured height of 100, 3 rows and 2-pixel dividers
     * it returns 300 + 6 = 306. An adapter must already be set.
     */
    private int getListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = listView.getMeasuredHeight() * listAdapter.getCount();
        int numberOfDividers = listAdapter.getCount();
        totalHeight += listView.getDividerHeight() * numberOfDividers;
        return totalHeight;
    }

    //JSON
    private void JsonCarregarFile(String URL_WS) {

        // Runs on the JsonCarregar background thread and only writes fields and the temp lists,
        // never the views.
        JSONArray retorno;

        try {
            String texto = "", palavraslidas = "";
            String id = "", ecnome = "", li = "";
            // Keeps the offset this request was built with, before the loop below overwrites
            // offset.
            ultimooffset = offset;

            // GetHttp leaves page empty when the request fails, and parsing an empty string
            // throws, so a network failure ends in the catch below with erro_conexao set.
            page = new GetHttp(URL_WS).page; // file json

            //***************************** leitura do json
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            // The body must be an object whose retorno array holds one element per row, each
            // re-parsed from its string form; element 0 also carries the status ri and the header
            // text mi.
            retorno = json.getJSONArray("retorno");
            JSONObject retornoItens = (JSONObject) new JSONTokener(retorno.getString(0)).nextValue();

            ret_info = retornoItens.getString("ri");
            String mi = retornoItens.getString("mi");

            // monta a primeira linha da lista no primeiro carregamento
            if (contadorxx == 1) {
                Log.d("WSX", ">>>>>>>>>>>>>>>>>>>>>>>>>> contadorxx no jsoncarregar adicionando a primeira linha " + contadorxx);
                ecuidtemp.add("");
                ecnometemp.add(mi);
                dataTxtArraytemp.add("");
                lidotemp.add("");
            }
            contadorxx++;

            if (ret_info.equals("SUCCESS")) {
                // Element 0 serves both as the status source above and as the first data row;
                // offset is overwritten on each pass, so the next request continues from the last
                // element's offset.
                for (int i = 0; i < retorno.length(); i++) {
                    JSONObject temp = (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();

                    offset = temp.getString("offset");
                    promolines = temp.getString("promolines");
                    contador = contador + 1;
                    // ecnome here is the local String declared above, which hides the list field
                    // of the same name.
                    ecnome = temp.getString("ecnome");
                    id = temp.getString("id");
                    li = temp.getString("li");

                    // Row text is HTML in black font: the h value, a line break, the da value,
                    // then two more line breaks.
                    texto = "<font color=#000000>" + temp.getString("h") + "<br>" +
                            temp.getString("da") + "</font>" + "<br>";
                    palavraslidas = "" + "<br>";
                    texto = texto + palavraslidas;
                    dataTxtArraytemp.add(texto);
                    ecnometemp.add(ecnome);
                    ecuidtemp.add(id);
                    lidotemp.add(li);

                }
            } else {
                // Counts responses whose status was not SUCCESS.
                scrollcontador++;
            }

        } catch (Exception e) {
            // Any exception from the request, a missing key or a non-object value lands here; rows
            // staged before the failure stay in the temp lists, and ret_info keeps whatever was
            // already read.
            Log.d("WSX", "Erro json " + e.toString());
            erro_conexao = "SIM";
        }
    }

    /**
     * After an empty (VAZIO) result Back finishes the activity directly; otherwise the default
     * Back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (ret_info.equals("VAZIO")) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows msg in a dialog whose single ok button only dismisses it.
     */
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(Home_Anunciante_PortalDoc.this, R.style.EcomStyledDialog);
        alerta.setMessage(msg);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

    /**
     * Shows the current msg field under the title Aviso; pressing OK finishes the activity.
     */
    public void AvisoVoltar() {

        AlertDialog.Builder alerta = new AlertDialog.Builder(Home_Anunciante_PortalDoc.this, R.style.EcomStyledDialog);
        alerta.setTitle("Aviso");
        alerta.setMessage(msg);
        alerta.setIcon(R.drawable.ecomalerta);
        alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
                return;
            }
        });
        alerta.show();
    }

    /**
     * Reloads from offset 0 after clearing the visible lists but keeps contadorxx and the temp
     * lists, so no header row is staged again; Refresh is the full reset.
     */
    public void Reiniciar() {
        offset = "0";
        ultimooffset = "0";
        ecnome.clear();
        ecuid.clear();
        lido.clear();
        dataTxtArray.clear();
        Carregar();
    }

    public void Carregar() {

        Log.d("WSX", "contadorxx no Carregar " + contadorxx);
        Log.d("WSX", "ret_info ANTERIOR no Carregar " + ret_info);
        // Once the server answered VAZIO or FAILURE no more pages are requested; Reiniciar does
        // not reset ret_info, while Refresh does, so only a refresh requests again.
        if (ret_info.equals("VAZIO") || ret_info.equals("FAILURE")) {
            Log.d("WSX", "NÃO BUSCA MAIS PORQUE JA TINHA VINDO VAZIO");
        } else {

            URL_WS = "";
            // Example: with offset "0" the query starts offset=0&promolines=10&gsosuserid=,
            // followed by cli, codcli, fv=1 and rb=1. Values are joined without URL encoding, so a
            // space or other character illegal in a URI makes GetHttp fail and the load ends with
            // erro_conexao set.
            URL_WS = conexdb+"services/adm/portaldoc_flow.php?" + "offset=" + offset + "&promolines=" + linesbuscar + "&gsosuserid=" + gsosuserid  + "&cli=" + codclipromo  + "&codcli=" + codcli + "&fv=" + filtro_visualizacao  + "&rb=" + filtro_robot;
            new JsonCarregar().execute(); //main
        }
    }

    /**
     * Finishes this screen before opening the editor for the tapped row's id with novo N, so Back
     * from the editor does not return to this list instance.
     */
    public void Editar() {
        finish();
        try {
            Intent it = new Intent(Home_Anunciante_PortalDoc.this, Home_Anunciante_PortalDoc_Editar.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("gsosuserid", this.gsosuserid);
            it.putExtra("codcli", this.codcli);
            it.putExtra("codclipromo", this.codclipromo);
            it.putExtra("docid", ecuid.get(posicao));
            it.putExtra("novo", "N");
            startActivity(it);
        } catch (Exception erro) {
            MensagemAlerta("Erro", "Erro ao avançar");
        }
    }

    /**
     * Unlike Editar and AdicionarRegistro, leaves this screen open, so Back from the configuration
     * screen returns to the current list.
     */
    public void Config() {
        try {
            Intent it = new Intent(Home_Anunciante_PortalDoc.this, Home_Anunciante_PortalDoc_Config.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("gsosuserid", this.gsosuserid);
            it.putExtra("codcli", this.codcli);
            it.putExtra("codclipromo", this.codclipromo);
            startActivity(it);
        } catch (Exception erro) {
            MensagemAlerta("Erro", "Erro ao avançar");
        }
    }

    /**
     * Opens the editor for a new document with docid "0" and novo Y, finishing this screen first
     * as Editar does.
     */
    public void AdicionarRegistro() {
        finish();
        try {
            Intent it = new Intent(Home_Anunciante_PortalDoc.this, Home_Anunciante_PortalDoc_Editar.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("gsosuserid", this.gsosuserid);
            it.putExtra("codcli", this.codcli);
            it.putExtra("codclipromo", this.codclipromo);
            it.putExtra("docid", "0");
            it.putExtra("novo", "Y");
            startActivity(it);
        } catch (Exception erro) {
            MensagemAlerta("Erro", "Erro ao avançar");
        }
    } // AdicionarRegistro()

    /**
     * Resets contadorxx so the reload adds the header row again after the lists are cleared, and
     * notifies the adapter of the cleared lists.
     */
    public void Refresh() {
        contadorxx = 1;
        ret_info = "";
        ecnometemp.clear();
        ecuidtemp.clear();
        dataTxtArraytemp.clear();
        lidotemp.clear();
        subir = "1";
        offset = "0";
        ultimooffset = "0";
        ecnome.clear();
        ecuid.clear();
        lido.clear();
        dataTxtArray.clear();
        // Notifying with zero rows lets the scroll listener see the count drop and reset its
        // paging state before the new rows arrive.
        if (MyEcomadapter != null) {
            MyEcomadapter.notifyDataSetChanged();
        }
        Carregar();

    }


    /**
     * Passes id "77", the user id and procurar "Portal Doc" to AjudaTopico while this screen stays
     * open.
     */
    public void Adm_Ajuda() {
        try {
            Intent it = new Intent(Home_Anunciante_PortalDoc.this, AjudaTopico.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("id", "77");
            it.putExtra("gsosuserid", this.gsosuserid);
            it.putExtra("procurar", "Portal Doc");
            startActivity(it);

        } catch (Exception erro) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + erro);
        }
    }

    public void Sair() {
        finish();
    }

    /**
     * Performs a blocking GET in its constructor and stores the whole body in page, each line
     * followed by the platform line separator; any failure is logged and leaves page empty instead
     * of throwing. Because it blocks, it must be created off the UI thread, as JsonCarregarFile
     * does.
     */
    class GetHttp {
        public String page = "";

        @SuppressWarnings("deprecation")
        public GetHttp(String URL) throws Exception {
            BufferedReader in = null;

            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL));

                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    // Logs the whole accumulated body after every line, so a long response appears
                    // in the log many times in growing pieces.
                    Log.d("GetHttp", sb.toString());
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                // in may already be closed by the try block; closing a BufferedReader a second
                // time has no effect.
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
     * Runs one page load: shows the progress dialog, fetches and parses on a background thread,
     * then merges the staged rows and reports the result on the UI thread. Arguments to execute
     * are ignored; the URL comes from the URL_WS field that Carregar sets.
     */
    public class JsonCarregar extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            erro_conexao = "";
            pd.setMessage("Carregando Dados ...");
            Log.d("WSX", "carregar " + URL_WS);
            pd.show();
        } // onPreExecute

        @Override
        protected Void doInBackground(String... params) {
            JsonCarregarFile(URL_WS);
            return null;
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pd != null) {
                pd.dismiss();
            }

            // A connection or parse error leaves the visible lists untouched and shows no message,
            // only a log line.
            if ((erro_conexao.equals("SIM"))) {
                Log.d("WSX", " >>>>> erro_conexao");
            } else {
                if ((ret_info.equals("SUCCESS"))) {
                    // Copies the staged rows in order so the four visible lists stay
                    // index-aligned, then clears the staging lists so the next page starts empty.
                    for (int i = 0; i < ecuidtemp.size(); i++) {
                        ecuid.add(ecuidtemp.get(i));
                        ecnome.add(ecnometemp.get(i));
                        lido.add(lidotemp.get(i));
                        dataTxtArray.add(dataTxtArraytemp.get(i));
                    }

                    ecnometemp.clear();
                    ecuidtemp.clear();
                    dataTxtArraytemp.clear();
                    lidotemp.clear();
                    MyEcomadapter.notifyDataSetChanged();

                    if (Listamontar.equals("0")) {
                        Log.d("WSX", " >>>>> MONTAR");
                    } else {
                        Log.d("WSX", " >>>>> NOTIFY --- SUCCESS");
                    }

                } else {
                    // An empty result shows the free-year offer and stores its text in msg; any
                    // other non-SUCCESS status is only logged.
                    if (ret_info.equals("VAZIO")) {
                        msg = "Aproveite 1 ano grátis de utilização do serviço Portal DOC, mais informações no botão ? abaixo. Para adicionar clique em +";
                        MensagemAlerta("Oferta", msg);
                    } else {
                        Log.d("WSX", " >>>>>  --- FAILURE");
                    }
                }
            }
        } // onPostExecute
    } // JsonCarregar

} // PRINCIPAL
