/*
 * Shows a paged list of vouchers fetched from a web service and loads more rows as the user
 * scrolls. onCreate reads the service base address and the user ids from two local SQLite
 * databases, wires the floating buttons and calls Carregar. Carregar builds the query URL and
 * starts JsonCarregar, whose background step runs JsonCarregarFile to fetch through GetHttp and
 * parse rows into the temp lists. On the UI thread the rows then move into the main lists, and
 * either the list is built once (MontaPagina) or the adapter is notified. The scroll listener,
 * Refresh and onResume re-enter Carregar, and all of these share the paging fields offset,
 * ret_info and contadorxx.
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
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class Home_Anunciante_Voucher extends Activity {

    private Handler mHandler = new Handler();

    /**
     * Created only in MontaPagina, so it stays null until the first accepted response; Refresh
     * checks for that before notifying.
     */
    private ArrayAdapter<String> MyEcomadapter;
    String msgerrodebug;
    ListView listView;
    String msgvazio = "";
    private ProgressDialog pd;
    /**
     * Row index of the last tapped item, read by Editar when it builds the edit intent.
     */
    int posicao;
    /**
     * While this is 1, the next parsed response first adds the header row built from "mi"; each
     * parse increments it and Refresh sets it back to 1.
     */
    int contadorxx = 1;

    /**
     * The three main lists are parallel: one index addresses the same row in all of them. Index 0
     * is the header row, which has an empty id.
     */
    ArrayList<String> ecuid= new ArrayList<String>();
    ArrayList<String> ecnome= new ArrayList<String>();
    ArrayList<String> dataTxtArray = new ArrayList<String>();

    /**
     * Filled by the background thread and moved into the main lists only in onPostExecute, so the
     * lists the adapter reads change only on the UI thread.
     */
    ArrayList<String> ecuidtemp= new ArrayList<String>();
    ArrayList<String> ecnometemp= new ArrayList<String>();
    ArrayList<String> dataTxtArraytemp = new ArrayList<String>();

    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario=null;

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados=null;
    Cursor cursor;

    int contador = 0;
    /**
     * "N" until MontaPagina has built the adapter, then "Y"; this decides between building the
     * list and notifying it.
     */
    String MontouPagina = "N";

    /**
     * Rows requested per page, sent as the lb parameter.
     */
    String linesbuscar = "10";

    String codigoanunciante = "";
    String editora = "";
    String gsosuserid = "";
    private String URL_WS;
    String msg = "";

    /**
     * Last "ri" value from the server. Carregar stops paging once it is "VAZIO" or "FAILURE", and
     * only Refresh clears it.
     */
    String ret_info = "";
    /**
     * Set to "SIM" when JsonCarregarFile throws; onPostExecute then merges nothing.
     */
    String erro_conexao = "";
    private String page;
    String conexdb = "";

    String subir = "0";

    /**
     * Paging cursor sent to the server, replaced with the "offset" field of each row received.
     */
    String offset = "0";
    String ultimooffset = "0";
    String promolines = "0";
    int scrollcontador = 0;

    /**
     * Sent unchanged as the fv and rb query parameters.
     */
    String filtro_visualizacao = "1";
    String filtro_robot = "1";

    String codcli = "";
    String codclipromo = "";

    public class JsonCarregar extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {

            super.onPreExecute();
            // Cleared before every run, so an error from an earlier load does not suppress this
            // one's result.
            erro_conexao = "";

            pd.setMessage("Carregando Dados ...");
            Log.d("WSX","JsonCarregar onPreExecute() " + URL_WS);

            pd.show();
        }

        @Override
        protected Void doInBackground(String... args) {
            // The args are not used; the URL comes from the URL_WS field, which Carregar sets just
            // before execute.
            JsonCarregarFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pd!=null) {
                pd.dismiss();
            }

            if (erro_conexao.equals("SIM")) {
                Log.d("WSX"," >>>>> erro_conexao");

            } else {

                // An empty result is still merged because the header row may have been added to
                // the temp lists, so the list can show the "mi" message with no vouchers.
                if ((ret_info.equals("SUCCESS")) || (ret_info.equals("VAZIO"))) {
                    Log.d("WSX"," >>>>> VAZIO " + msgvazio);

                    if (ret_info.equals("VAZIO")) {
                        // The dialog offers to create the first coupon, with the server's "mv"
                        // text as its message.
                        ConfirmarCriarCupom();
                    }

                    //Passa os itens do array temporario para o array principal
                    for (int i=0; i < ecuidtemp.size(); i++) {
                        ecuid.add(ecuidtemp.get(i));
                        ecnome.add(ecnometemp.get(i));
                        dataTxtArray.add(dataTxtArraytemp.get(i));
                    }
                    ecnometemp.clear();
                    ecuidtemp.clear();
                    dataTxtArraytemp.clear();

                    // Only the first accepted response builds the ListView adapter; later pages
                    // just notify it, since the adapter holds the same list instances.
                    if (MontouPagina.equals("N")) {
                        Log.d("WSX"," >>>>>  --- SUCCESS, VAI PARA MONTA PAGINA");
                        MontaPagina();
                    } else {
                        Log.d("WSX"," >>>>>  --- SUCCESS, NOTIFICAR ADAPTADOR");
                        MyEcomadapter.notifyDataSetChanged();
                    }
                } else {
                    Log.d("WSX"," >>>>>  --- FAILURE, NÃO tem notificação");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeanunciantevoucher);

        setTitle("Carregando...");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        //CONEXDB
        try {
            // The first row of config supplies conexdb, the prefix for every service URL. If the
            // query fails, conexdb stays "" and the URL starts at the path.
            bancodados=openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        Intent t = getIntent();
        // A missing extra gives null, which string concatenation in Carregar turns into the text
        // "null" in the query.
        codcli = t.getStringExtra("codcli");
        codclipromo = t.getStringExtra("codclipromo");

        pd = new ProgressDialog(Home_Anunciante_Voucher.this, R.style.EcomStyledDialog);

        Log.e("WSX ACTITIVY","********************* Home_Anunciate_Voucher (flow)");

        // With the debug string resource set to "On", the title shows the class name instead of
        // the user-facing title.
        if (msgerrodebug.equals("On")) {
            setTitle("Home_Anunciate_Voucher");
        } else {
            setTitle("Lista de Vouchers");
        }

        try {
            bancodados=openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            //Apagar linha do arrayList utilizada por getintent (navegacao)
            bancodados.execSQL("UPDATE temp_varios SET numero = 0,texto=''");
        } finally {
            bancodados.close();
        }

        bancodadosusuario=openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery("SELECT editora FROM config", null);
        // editora is read only when config holds exactly one row.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
        }
        cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login", null);
        // The ids are read only when login holds exactly one row; otherwise codigoanunciante and
        // gsosuserid stay "" and are sent empty.
        if (cursor.getCount() == 1) {
            try {
                cursor.moveToFirst();
                codigoanunciante = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));

                if (codigoanunciante != null) {
                    if (codigoanunciante.length() != 0) {
                    }
                }

            } catch (Exception e) {
                MensagemAlerta("Erro","Erro interno, relate erro nº 1: " + e);
            }
        }
        bancodadosusuario.close();
        Log.d("WSX","codigoanunciante " + codigoanunciante);
        Log.d("WSX","gsosuserid " + gsosuserid);

        //FLOATING BUTTON
        FloatingActionButton refresh = (FloatingActionButton) findViewById(R.id.bt_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Refresh();
            }
        });
        FloatingActionButton subir = (FloatingActionButton) findViewById(R.id.bt_subir);
        subir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });

        FloatingActionButton ajuda = (FloatingActionButton) findViewById(R.id.bt_ajuda);
        ajuda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Adm_Ajuda();
            }
        });
        FloatingActionButton adicionar = (FloatingActionButton) findViewById(R.id.bt_novo);
        adicionar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AdicionarRegistro();
            }
        });
        FloatingActionButton config = (FloatingActionButton) findViewById(R.id.bt_config);
        config.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Config();
            }
        });
        //-------------------------

        //Carregar apenas uma vez no onCreate depois pelo listener de scroll
        Log.d("WSX",">>>>>> Vai para Carregar() pela primeira vez ao final do OnCreate");
        // This is the only direct load from onCreate; later pages come from the scroll listener,
        // Refresh or onResume.
        Carregar();
    }

    public void onResume() {
        // onResume also runs right after onCreate. numero is 0 and MontouPagina is "N" at that
        // point, so nothing is removed or reloaded twice.
        super.onResume();

        try {
            bancodados=openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT numero FROM temp_varios", null);
            if (cursor.moveToFirst()) {
                //Se voltou e lembra indice para rodar o notify e atualizar o array de acordo
                int numeroposicao = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                // Index 0 is the header row, so only values above 0 count as a row to drop. For
                // example, numero 3 removes the third voucher (index 3) from all three lists, and
                // resetting numero to 0 applies the removal once.
                if (numeroposicao > 0) {
                    Log.d("WSX"," >>>>>  --- onResume, apagar arraylist " + numeroposicao);
                    ecuid.remove(numeroposicao);
                    ecnome.remove(numeroposicao);
                    dataTxtArray.remove(numeroposicao);
                    bancodados.execSQL("UPDATE temp_varios SET numero= 0");
                    MyEcomadapter.notifyDataSetChanged();
                } else {
                    // Editou mas não apagou
                    Log.d("WSX","onResume, ********************* Home_Anunciate_Voucher (flow)");
                    //Refresh() so funciona se MontouPagina = "Y"
                    if (MontouPagina.equals("Y")) {
                        Log.d("WSX"," >>>>>  --- onResume, NOTIFICAR ADAPTADOR");
                        // Any other return reloads the whole list from offset 0 once the page has
                        // been built.
                        Refresh(); //usando Refresh() em vez de Carregar()
                    } else {
                        Log.d("WSX"," >>>>>  --- onResume, NAI VAI NOTIFICAR, MONTOUPAGINA=" + MontouPagina);
                    }
                }
            }
        } finally {
            bancodados.close();
        }
    }

    //Executado uma unica vez, depois apenas notify
    public void MontaPagina() {

        Log.d("WSX","**********MONTA PAGINA, chama o adapter uma vez so agora, depois so notify");
        // Set before the adapter exists, so onResume and onPostExecute treat the page as built
        // from here on.
        MontouPagina = "Y";

        listView = (ListView) findViewById(R.id.listfeed);

        Log.d("WSX",">>>>> Criando o adapter no OnCreate");
        // The adapter gets the main list instances, so rows added later appear after
        // notifyDataSetChanged without a new adapter.
        MyEcomadapter = new Home_Anunciante_Voucher_Adapter(
                this,
                ecnome,
                dataTxtArray,
                ecuid
        );

        Log.d("WSX",">>>>> Aplicando o novo adapter (MyEcomadapter) ao listview");
        listView.setAdapter(MyEcomadapter);

        //clicou no item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                posicao =  position;

                // Tapping the header row closes the screen; a row with an empty id does nothing.
                if (posicao == 0) {
                    Sair(); //Clicou na primeira linha
                } else {
                    if (!ecuid.get(posicao).equals("")) {
                        Editar();
                    }
                }
            }
        });

        //Aplicando o leitor de scroll
        Log.d("WSX",">>>>>> Criando o leitor de scrool (setOnScrollListener) no OnCreate");
        // Returning true from onLoadMore keeps the listener's loading flag set until the item
        // count grows, so one scroll position starts only one load.
        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                Log.d("WSX",">>>>>> (setOnScrollListener) ativado, detectou um scrooll e vai para Carregar()");
                Log.d("WSX",">>>>>> (setOnScrollListener) ativado, page=" + page);
                Log.d("WSX",">>>>>> (setOnScrollListener) ativado, totalItemsCount=" + totalItemsCount);
                Log.d("WSX",">>>>>> (setOnScrollListener) VAI PARA CARREGAR()");
                Carregar();
                return true;
            }
        });
    }

    //Json
    private void JsonCarregarFile(String filedownload){

        try {
            Log.d("WSX","(BACKGROUND) JsonCarregarFile " + URL_WS);

            ultimooffset = offset;
            page = (new GetHttp(filedownload)).page;
            JSONArray jArray = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");

            //Primeira linha
            String tag = jArray.getString(0);
            JSONObject jObject = (JSONObject) new JSONTokener(tag).nextValue();

            //Mensagem de retorno
            ret_info = jObject.getString("ri");
            //Mensagem de retorno primeira linha
            String mi = jObject.getString("mi");
            //Mensagem de retorno primeira linha SE POSTO VAZIO
            msgvazio = jObject.getString("mv");

            // The header row is added only on the first parse after onCreate or Refresh.
            if (contadorxx == 1) {
                Log.d("WSX",">>>>>>>>>>>>>>>>>>>>>>>>>> contadorxx no jsoncarregar adicionando a primeira linha " + contadorxx);
                ecuidtemp.add("");
                ecnometemp.add(mi);
                dataTxtArraytemp.add("");
            }

            contadorxx = contadorxx + 1;

            if (ret_info.equals("SUCCESS")) {

                // The loop starts at 0, so the element that carried ri, mi and mv is also added as
                // a data row.
                for (int i=0; i < jArray.length(); i++) {
                    tag = jArray.getString(i);
                    jObject = (JSONObject) new JSONTokener(tag).nextValue();

                    //Atualiza offset pois se rodar 2 vezes o JsOn, o offset muda!
                    offset = jObject.getString("offset");
                    promolines = jObject.getString("promolines");
                    //Adiciona no array temp, depois no fim do adapter joga tudo pro array principal
                    contador+=1;

                    // Builds the HTML text for a row: the "h" and "da" fields in black, separated
                    // and followed by line breaks.
                    tag = "<font color=#000000>" + jObject.getString("h") + "<br>" + jObject.getString("da") + "</font><br>";
                    tag = tag + "<br>";

                    dataTxtArraytemp.add(tag);
                    ecnometemp.add(jObject.getString("ecnome"));
                    ecuidtemp.add(jObject.getString("id"));

                    Log.d("WSX","(BACKGROUND) JsonCarregarFile Adicionando ARRAY " + jObject.getString("ecnome"));

                }
            } else {
                // Counts responses other than SUCCESS.
                scrollcontador+=1;
            }
        } catch (Exception e) {
            //Vai ser ignorado no onPostExecute, para a pagina inicial nao ser atrapalhada
            Log.d("WSX","Erro json " + e.toString());
            // Any exception (network, empty body, missing key) lands here. ret_info keeps whatever
            // value it had before the failing step.
            erro_conexao = "SIM";
        }
    }

    //Avisos
    @Override
    public void onBackPressed() {
        // After an empty result the activity finishes directly instead of taking the default back
        // handling.
        if (ret_info.equals("VAZIO")) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
    public void MensagemAlerta(String titulo,String texto) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(texto);
        alerta.setNeutralButton("ok",null);
        alerta.show();
    }

    /**
     * Shows the msg field and closes the activity when OK is pressed.
     */
    public void AvisoVoltar() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);

        dialog.setTitle("Aviso");
        dialog.setMessage(msg);
        dialog.setIcon(R.drawable.ecomalerta);

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
            finish();
        }});

        dialog.show();
    }

    //Outros
    public void Carregar() {
        //debug
        Log.d("WSX",">>>>>> Carregar(): ret_info ANTERIOR " + ret_info);
        // Once the server has answered "VAZIO" or "FAILURE", scroll-triggered calls do nothing
        // until Refresh clears ret_info.
        if ((ret_info.equals("VAZIO")) || (ret_info.equals("FAILURE"))) {
            //nao faz nada pois ta vazio
            Log.d("WSX",">>>>>> Carregar() contador " + contadorxx + " CANCELADO PORQUE JA TINHA VINDO VAZIO");
        } else {
            Log.d("WSX",">>>>>> Carregar() " + contadorxx + " monta a URL e vai para o Json...");

            String paramsget = "";

            paramsget = "offset=" + offset;
            paramsget = paramsget  + "&lb=" + linesbuscar;
            paramsget = paramsget  + "&gsosuserid=" + gsosuserid;

            paramsget = paramsget  + "&cli=" + codclipromo;
            paramsget = paramsget  + "&codcli=" + codcli;

            paramsget = paramsget  + "&fv=" + filtro_visualizacao;
            paramsget = paramsget  + "&rb=" + filtro_robot;

            // For a first load with default filters, the query starts "offset=0&lb=10&gsosuserid="
            // followed by the id, then the cli, codcli, fv=1 and rb=1 pairs.
            URL_WS = conexdb + "services/adm/voucher_flow.php" + "?" + paramsget;
            // Each call starts a new task, and nothing here waits for a task that is still
            // running.
            new JsonCarregar().execute();
        }
    }

    public void Config() {
        try {

            // The config screen receives the same user and client ids this list uses.
            Intent i = new Intent(this, Home_Anunciante_Voucher_Config.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("gsosuserid", gsosuserid );

            i.putExtra("codcli", codcli );
            i.putExtra("codclipromo", codclipromo );

            startActivity(i);

        } catch (Exception e) {
            MensagemAlerta("Erro","Erro ao avançar");
        }

    }

    public void AdicionarRegistro() {

        try {
            Intent i = new Intent(this, Home_Anunciante_Voucher_Editar.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("gsosuserid", gsosuserid );

            i.putExtra("codcli", codcli );
            i.putExtra("codclipromo", codclipromo );

            //Novo registro
            i.putExtra("docid", "0" );
            i.putExtra("indexlista", 0 );

            startActivity(i);

        } catch (Exception e) {
            MensagemAlerta("Erro","Erro ao avançar");
        }

    }

    public void Editar() {

        try {
            Intent i = new Intent(this, Home_Anunciante_Voucher_Editar.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("gsosuserid", gsosuserid );

            i.putExtra("codcli", codcli );
            i.putExtra("codclipromo", codclipromo );

            // Sends the tapped row's server id and its position in the three lists.
            i.putExtra("docid", ecuid.get(posicao) );
            i.putExtra("indexlista", posicao );
            startActivity(i);

        } catch (Exception e) {
            MensagemAlerta("Erro","Erro ao avançar");
        }

    }

    public void Refresh() {
        // Resets all paging state so the next Carregar asks for the first page and adds the header
        // row again.
        contadorxx = 1;
        subir = "1";
        offset = "0";
        ultimooffset = "0";
        ret_info = "";

        // The lists are emptied and the adapter notified before reloading, so the view is empty
        // until the new data arrives.
        ecnome.clear();
        ecuid.clear();
        dataTxtArray.clear();
        if (MyEcomadapter != null) {
            MyEcomadapter.notifyDataSetChanged();
        }

        Log.d("WSX",">>>>>> Vai para o Carregar(), pois teve o Refresh() chamado");
        Carregar();

    }

    public void Adm_Ajuda() {
        try {
            Intent it = new Intent(this, AjudaTopico.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("id", "78");
            it.putExtra("gsosuserid", gsosuserid);
            it.putExtra("procurar", "Voucher" );
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity"+e);
        }
    }

    public void Sair() {
        finish();
    }

    //Lista vazia: oferece criar um cupom
    public void ConfirmarCriarCupom() {
        // Uses the framework AlertDialog builder, unlike the other dialogs here; its message is
        // the server's "mv" text.
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(Home_Anunciante_Voucher.this, R.style.EcomStyledDialog);

        alert.setTitle("Criador de Cupons");
        alert.setMessage(msgvazio);
        alert.setIcon(R.drawable.ecomalerta);
        alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
            // Choosing to create opens the editor for a new record, the same as the add button.
            AdicionarRegistro();
        }});
        alert.setNegativeButton("MAIS TARDE",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
        });
        alert.show();
    }

    //LIB-ENDLESS (scrooling)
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

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // If the total item count dropped, assume the list is invalidated
            // and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount) {
                // A drop in the count, such as Refresh clearing the lists, resets the page index.
                // Loading is forced back on only when the list is completely empty.
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }
            // If it’s still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the
            // current page
            // number and total item count.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                // The first growth after a load ends the wait. For example, with
                // previousTotalItemCount 0 and 11 items arriving, loading becomes false,
                // previousTotalItemCount becomes 11 and currentPage becomes 1.
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }

            // Example: firstVisibleItem 3, visibleItemCount 8 and threshold 5 give 16, which meets
            // a total of 16 and triggers another load.
            if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
                // The result of onLoadMore becomes the loading flag; this activity's onLoadMore
                // always returns true, so the next trigger waits for the count to grow.
                loading = onLoadMore(currentPage + 1, totalItemCount);
                Log.d("WSX","EndlessScrollListener/onScroll ativado");
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Don't take any action on changed
        }

        /**
         * page is the next page index and totalItemsCount the item count at the moment of the
         * call.
         */
        public abstract boolean onLoadMore(int page, int totalItemsCount);
    }
    //LIB-ENDLESS (scrooling)

    class GetHttp {

        public String page = "";

        /** Método construtor */
        public GetHttp(String url) throws Exception {

            BufferedReader in = null;
            try {

                //Variaveis de objeto para efetuar a conexão e ler a resposta HTTP
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                // Any failure from here on is logged and leaves page as "", which the JSON parse
                // in JsonCarregarFile then rejects, marking a connection error.
                HttpResponse response = client.execute(request);

                //Aqui você pega o objeto e pega a resposta HTTP que preferir
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Lines are rejoined with the platform separator; the extra line breaks do not
                // affect the JSON parse.
                String NL = System.getProperty("line.separator");

                //Lendo a resposta
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    // Logs the whole accumulated buffer after each line read, not just the new
                    // line.
                    Log.d("GetHttp", sb.toString());
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");

                //defino a string page com o resultado do buffer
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


}
