/*
 * Shows a paged, scrollable market feed of products or stores that it downloads as JSON and keeps
 * partly in local SQLite. onCreate restores the saved store id, listing mode (start), class and
 * filter from the ecommarketfeed table, reads the base URL, buyer id and user ids, picks a header
 * mode (CAPA for all stores, LOJA for one store), and then calls BuscarFlow. BuscarFlow builds
 * URL_WS and runs TaskLoadFeed. Its background step JsonTaskLoadFeed parses rows into parallel
 * arrays and staging lists, and onPostExecute moves them into the adapter lists and builds the
 * header on the first page. The scroll listener asks for further pages with the offset the server
 * returned, and TaskConfereCesta separately updates the basket icon from a second service.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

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

public class EcomMarketFeed extends Activity {

    /**
     * Fetches the basket item count for the current user and store in the background, then picks
     * the basket icon on the UI thread.
     */
    public class TaskConfereCesta extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before each run so that a failed request leaves it empty and onPostExecute
            // keeps the current icon rather than reusing an earlier SUCCESS.
            ret_info_cesta = "";
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Both parameters are plain concatenated values; conexdb is the base read from the
            // config table in onCreate, so this task must start after that read.
            URL_WS_cesta = conexdb + "services/ecom/v2/ecombuyboxconferecesta.php?userid=" + userid;
            URL_WS_cesta += "&lojaid=" + lojaid;

            Log.d("WSX", "URL_WS_cesta: " + URL_WS_cesta);
            TaskConfereCestaLeitura(URL_WS_cesta);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Compares with the exact uppercase "SUCCESS" sent by the basket service. Counts 0 to
            // 3 have their own icons; anything else, including 4 and up or a negative number,
            // falls to the full-basket icon, so totalcesta 5 shows cestamktcheia.
            if (ret_info_cesta.equals("SUCCESS")) {
                switch (totalcesta) {
                    case 0:
                        btcesta.setImageResource(R.drawable.cestamkt);
                        break;

                    case 1:
                        btcesta.setImageResource(R.drawable.cestamkt1);
                        Log.d("WSX", "Alterando o icone da cesta para cesta com 1 ítem");
                        break;

                    case 2:
                        btcesta.setImageResource(R.drawable.cestamkt2);
                        break;

                    case 3:
                        btcesta.setImageResource(R.drawable.cestamkt3);
                        break;

                    default:
                        btcesta.setImageResource(R.drawable.cestamktcheia);
                }
            }

        }
    }

    /**
     * Loads one page of the feed: shows the waiting image, runs JsonTaskLoadFeed off the UI
     * thread, then merges the staged rows into the adapter lists and either refreshes the list or
     * builds the page header.
     */
    public class TaskLoadFeed extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ret_info_loadfeed = "";
            // GlideAguarde touches views, which is why it runs here on the UI thread rather than
            // in doInBackground.
            GlideAguarde();
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.e("WSX", "TaskLoadFeed In background URL_WS " + URL_WS);
            // Reset so that a message from the previous page is not toasted again when this
            // response carries none or fails before ret_msg is read.
            ret_msg_loadfeed = "";

            // Uses the URL_WS field rather than the passed argument; BuscarFlow sets the field and
            // passes the same value.
            JsonTaskLoadFeed(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // JsonTaskLoadFeed sets limparlista to "1" when it fetched offset "0", meaning a new
            // listing. The adapter lists are cleared here on the UI thread, so that listing
            // replaces the old rows, and the flag goes back to "0" so that later pages are
            // appended.
            if (limparlista.equals("1")) {
                dataLogoArray.clear();
                dataTxtArray.clear();
                dataPrecoArray.clear();
                dataSitArray.clear();
                limparlista = "0";
            }
            dataLogoArray.addAll(dataLogoNovos);
            dataTxtArray.addAll(dataTxtNovos);
            dataPrecoArray.addAll(dataPrecoNovos);
            dataSitArray.addAll(dataSitNovos);
            // The staging lists are emptied after the copy so that the next page does not append
            // the same rows twice.
            dataLogoNovos.clear();
            dataTxtNovos.clear();
            dataPrecoNovos.clear();
            dataSitNovos.clear();

            Waiting.setVisibility(View.GONE);
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            Log.d("WSXXX ", "postexecute  " + start);
            Log.d("WSXXX ", "PaginaMontada  " + PaginaMontada);
            Log.d("WSXXX ", "ultimooffset  " + ultimooffset);

            // entregarem is only updated on a successful response, so after a failure the previous
            // delivery address text stays.
            EntregarEm.setText("Entregar em " + entregarem);

            Log.d("WSXr", "inicia tratamento post execute json " + buscatipo);

            // Any server message is shown whether the request succeeded or not.
            if (!ret_msg_loadfeed.equals("")) {
                Toast.makeText(EcomMarketFeed.this, ret_msg_loadfeed, Toast.LENGTH_LONG).show();
            }

            if (ret_info_loadfeed.equals("Success")) {
                // When classe was empty at start, the class reported by the server in the header
                // (classetemp) is saved with start into row id=1 of temporaria.
                if (classe.equals("")) {
                    //GRAVA TIPO DE MERCADO
                    bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    sqlstring = "update temporaria set start=?, classe=? where id=1";
                    Log.d("WSX", "sqlstring: " + sqlstring);
                    bancodados.execSQL(sqlstring, new Object[]{start, classetemp});
                    bancodados.close();
                }

                // ultimooffset is the offset this request was sent with. Anything other than "0"
                // means a further page, so only the list is refreshed. "0" means a new listing, so
                // the header and tabs are built for product or store mode.
                if (!ultimooffset.equals("0")) {
                    Log.d("WSXXXX ", "ao final do json, quando trouxe algo. apenas refresh adapter");
                    myadapter.notifyDataSetChanged();
                } else {
                    if (start.equals("PROD_DSTKS")) {
                        Log.d("WSXXXX ", "vai para montapagina" + start);
                        MontaPaginaProduto();
                    } else {
                        Log.d("WSXXXX ", "vai para montapagina" + start);
                        MontaPaginaLoja();
                    }
                }
            } else {
                //aqui quando nao encontra dados
                if (ultimooffset.equals("0") && buscatipo.equals("USUARIO")) {
                    start = start_temp;
                    start_temp = "";
                }

                if (!ret_msg.equals("")) {
                    Toast.makeText(EcomMarketFeed.this, ret_msg, Toast.LENGTH_LONG).show();
                }
                // After a failed first page whose header was parsed, limparlista already emptied
                // the adapter lists above, so this refresh shows an empty list.
                myadapter.notifyDataSetChanged();
            }

        }
    }

    ListView mylistview;
    ProgressBar progressbar;

    String acaoseguinte;
    String msgaviso, msgadm, userid, msgerrodebug;
    /**
     * "1" once MontaPaginaLoja or MontaPaginaProduto has built the header; set back to "0" before
     * each new listing.
     */
    String PaginaMontada = "0";
    String nomebanco = "MiveRio", erro;
    private String page;
    SQLiteDatabase bancodados = null;
    ImageButton buttonmc, buttonVoltarPadrao, btcesta;
    Button buttonend;
    RadioButton RadioButtonProdutos, RadioButtonLojas;
    EditText texto_busca;
    protected TextView legMensagens, LegPedidos, LegMeuCadastro, DadosLoja, DadosEntrega, EntregarEm;
    ImageView Waiting;
    LinearLayout layout;
    private ProgressDialog pd;
    private String URL_WS, URL_WS_cesta;

    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;

    String activity = "EcomMarketFeed";
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private ImageButton btnSpeak;
    Cursor cursor;

    String ecomuserid = "";
    int lojaid = 0, lojaidtemp = 0, item;
    String filtro = "", classe = "", classetemp = "";
    String ret_msg = "";
    String entregarem = "", buscar = "", imgexist = "0";
    float scale = 0;
    /**
     * start selects the listing: "PROD_DSTKS" for products and "LOJAS" for stores. It picks the
     * service in BuscarFlow, the row format in JsonTaskLoadFeed and what a tap opens. start_temp
     * holds start during a user search, and conexdb is the base URL read from the config table.
     */
    String start = "PROD_DSTKS", start_temp = "", conexdb = "";
    int contador_db_lidos = 0;
    /**
     * offset is the paging position sent as "of"; "0" starts a new listing, and after each
     * successful response it takes the header's offset. ultimooffset copies the value that was
     * sent, so onPostExecute can tell a first page from a later one.
     */
    String offset = "0", ultimooffset = "0", promolines = "1", Linhatemp = "";
    int idbtconfigpressed = 0, idprimeirodst = 0, idultimoajuste = 0, autonum_ultimo = 0, autonum_novojson = 0;
    int contadorflow = 0;
    int rolar = 0, y1 = 0;
    String atualizar = "0";
    /**
     * "GERAL" for the general listing and "USUARIO" for a typed or spoken search; BuscarFlow picks
     * the endpoint from it.
     */
    String buscatipo = "GERAL";
    int msgs = 0, contador_progressbar = 0, pid;
    private RelativeLayout top, toploja;

    RadioButton buttonestaloja;
    Button LegLojaTitulo;
    String modovisualizacao = "";
    ImageView CartolaLoja;
    String urlimglojas = "", cartola = "", dadosloja = "";
    String urlimgprodutos = "";

    String sqlstring = "";
    protected TextView Texto;
    ImageButton buttonlojainfo, bt_mmensagens, bt_mp, buttonlimpabusca, buttonmcloja;

    /**
     * Parallel per-row arrays filled by JsonTaskLoadFeed in the same order as the staged display
     * rows. The index of a row in the list is its index here, and the item click reads
     * dataPidArray and dataLojaidArray by that position.
     */
    ArrayList<String> dataNomeArray = new ArrayList<>();
    ArrayList<String> dataCaptionArray = new ArrayList<>();
    ArrayList<String> dataDemoArray = new ArrayList<>();
    ArrayList<String> dataPnomeArray = new ArrayList<>();
    ArrayList<String> dataPidArray = new ArrayList<>();
    ArrayList<String> dataPrecoArray = new ArrayList<>();
    ArrayList<String> dataApartirdeArray = new ArrayList<>();
    ArrayList<String> dataPrecoMedio = new ArrayList<>();
    ArrayList<String> dataTipoArray = new ArrayList<>();
    ArrayList<String> dataPrazoArray = new ArrayList<>();
    ArrayList<String> dataFreteArray = new ArrayList<>();
    ArrayList<String> dataSitArray = new ArrayList<>();
    ArrayList<String> dataDstArray = new ArrayList<>();
    ArrayList<String> dataLojaidArray = new ArrayList<>();
    ArrayList<String> dataDescArray = new ArrayList<>();
    ArrayList<String> dataIgArray = new ArrayList<>();
    ArrayList<String> dataLocalArray = new ArrayList<>();
    /**
     * dataLogoArray, dataTxtArray, dataPrecoArray and dataSitArray are the lists handed to the
     * adapter. The four ...Novos lists below stage the rows of the page being parsed until
     * onPostExecute moves them over.
     */
    ArrayList<String> dataLogoArray = new ArrayList<>();
    ArrayList<String> dataTxtArray = new ArrayList<>();
    ArrayList<String> dataLogoNovos = new ArrayList<>();
    ArrayList<String> dataTxtNovos = new ArrayList<>();
    ArrayList<String> dataPrecoNovos = new ArrayList<>();
    ArrayList<String> dataSitNovos = new ArrayList<>();
    String limparlista = "0";

    private ArrayAdapter<String> myadapter;

    int posicao = 0;
    /**
     * Shared click handler for the header buttons, dispatched by view id. An ecomuserid of "0"
     * means no buyer is logged in, so addresses, messages and orders are replaced by a prompt or
     * by the registration screen.
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonend:
                    Log.d("WSX ", "bt meus enderecos no alto da pagina");
                    if (ecomuserid.equals("0")) {
                        Toast.makeText(EcomMarketFeed.this, "Faça o seu login de comprador para acessar seus endereços", Toast.LENGTH_LONG).show();
                    } else {
                        EcomMeusEnderecos();
                    }
                    break;

                case R.id.buttonmmensagens:

                    if (ecomuserid.equals("0")) {
                        Meu_Cadastro();
                    } else {
                        Minhas_Mensagens();
                    }
                    break;

                case R.id.buttonmp:

                    if (ecomuserid.equals("0")) {
                        Meu_Cadastro();
                    } else {
                        Meus_Pedidos();
                    }
                    break;

                case R.id.buttonmc:
                    Meu_Cadastro();
                    break;

                case R.id.buttonmcloja:
                    Meu_Cadastro();
                    break;

                // Clears the search and reloads. Reiniciar sets start again from modovisualizacao
                // and classe, so that value is the one the reload uses.
                case R.id.bt_limpabusca:
                    contador_progressbar = 0;

                    if (classe.equals("Standard")) {
                        start = "PROD_DSTKS";
                    } else {
                        start = "LOJAS";
                    }
                    buscar = "";
                    TextView texto_busca2 = (TextView) findViewById(R.id.busca);
                    texto_busca2.setText("");
                    buttonlimpabusca.setVisibility(View.GONE);

                    Log.d("WSX limpar busca: ", start);
                    Reiniciar();
                    break;

                case R.id.buscaok:
                    Log.d("WSX ", "botao OK start " + start);
                    // Reset so that the next first page rebuilds the header.
                    PaginaMontada = "0";
                    BuscaUsuario();
                    break;

                case R.id.lojatitulo:
                    EcomLojaInfo();
                    break;

                case R.id.buttonlojainfo:
                    EcomLojaInfo();
                    break;

                case R.id.buttonvoltarpadrao:
                    Log.d("WSX", "BOTAO VOLTAR PADRAO APERTADO");
                    Voltar();

                    break;

                case R.id.bt_cestamkt:

                    // totalcesta is the count from the last TaskConfereCesta run, so the basket
                    // opens only when that check saw at least one item.
                    if (totalcesta > 0) {
                        Log.d("WSX ", "cesta com " + totalcesta + " ítens. Vai para cesta");
                        EcomBuyBox();
                    } else {
                        Toast.makeText(EcomMarketFeed.this, "A Cesta está vazia.", Toast.LENGTH_LONG).show();
                        Log.d("WSX ", "cesta com " + totalcesta + " ítens. Não vai para cesta");
                    }
                    break;
            }
        }
    };

    String cli = "", entidade_id = "";
    int totalcesta = 0;
    String origem = "", ret_info_loadfeed = "", ret_info_cesta = "", ret_msg_loadfeed = "";
    int resume = 0;


    /**
     * Order matters here. The saved store, mode and filter are read first because they decide the
     * header and the first request. conexdb and the user ids must be loaded before
     * TaskConfereCesta and BuscarFlow build their URLs, and myadapter must be set before any
     * TaskLoadFeed finishes, because onPostExecute calls notifyDataSetChanged on it.
     */
    @Override
    public
    void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WSX", "********************* EcomMarketFeed *********************");
        setContentView(R.layout.ecommarketfeed);

        layout = (LinearLayout) findViewById(R.id.LinearAdd);

        btcesta = (ImageButton) findViewById(R.id.bt_cestamkt);
        btcesta.setOnClickListener(myButtonListener);

        RadioButtonProdutos = (RadioButton) findViewById(R.id.bt_produtos);
        RadioButtonLojas = (RadioButton) findViewById(R.id.bt_lojas);

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(myButtonListener);

        EntregarEm = (TextView) findViewById(R.id.entregarem);
        legMensagens = (TextView) findViewById(R.id.legmmensagens);
        LegPedidos = (TextView) findViewById(R.id.legmp);
        LegMeuCadastro = (TextView) findViewById(R.id.legmc);
        buttonend = (Button) findViewById(R.id.buttonend);

        bt_mmensagens = (ImageButton) findViewById(R.id.buttonmmensagens);
        bt_mp = (ImageButton) findViewById(R.id.buttonmp);

        buttonmc = (ImageButton) findViewById(R.id.buttonmc);
        buttonmcloja = (ImageButton) findViewById(R.id.buttonmcloja);
        bt_mmensagens.setOnClickListener(myButtonListener);
        bt_mp.setOnClickListener(myButtonListener);
        buttonmc.setOnClickListener(myButtonListener);
        buttonmcloja.setOnClickListener(myButtonListener);

        buttonlojainfo = (ImageButton) findViewById(R.id.buttonlojainfo);
        buttonlojainfo.setOnClickListener(myButtonListener);

        CartolaLoja = (ImageView) findViewById(R.id.CartolaLoja);

        LegLojaTitulo = (Button) findViewById(R.id.lojatitulo);
        LegLojaTitulo.setOnClickListener(myButtonListener);

        buttonlimpabusca = (ImageButton) findViewById(R.id.bt_limpabusca);
        buttonlimpabusca.setOnClickListener(myButtonListener);

        buttonestaloja = (RadioButton) findViewById(R.id.bt_estaloja);

        urlimglojas = getString(R.string.urlimglojas) + "logos/";
        urlimgprodutos = getString(R.string.urlimglojas);

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        //verifica se aplicativo veio de notificacao, por exemplo
        if (getIntent().getStringExtra("origem") != null) {
            // origem tells where the activity was opened from; it later changes the back
            // behaviour, the buttons shown and how a store tap is handled.
            origem = getIntent().getStringExtra("origem");
        } else {
            origem = "";
        }
        Log.d("WSX", "origem " + origem);

        //LE ULTIMA LOJA/START QUE FORAM CRIADAS
        try {
            bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            // Opened with origem "marketfeedestaloja", the saved state is reset to the all-stores
            // product listing before it is read.
            if (origem.equals("marketfeedestaloja")) {
                //GRAVA LOJA = 0
                sqlstring = "update ecommarketfeed set lojaid=0,start='PROD_DSTKS',classe='Standard',filtro=''";
                Log.d("WSX", "********************* sqlstring: " + sqlstring);
                bancodados.execSQL(sqlstring);
            }

            // Only the first row of ecommarketfeed is read. If the table is empty, moveToFirst
            // fails and the getInt throws; the catch then leaves lojaid 0, start "PROD_DSTKS",
            // empty classe and empty filtro.
            cursor = bancodados.rawQuery("SELECT * from ecommarketfeed", null);
            cursor.moveToFirst();
            lojaid = cursor.getInt(cursor.getColumnIndexOrThrow("lojaid"));
            start = cursor.getString(cursor.getColumnIndexOrThrow("start"));
            classe = cursor.getString(cursor.getColumnIndexOrThrow("classe"));
            filtro = cursor.getString(cursor.getColumnIndexOrThrow("filtro"));


        } catch (Exception e) {
            Log.e("WSX", "Erro db int" + e.toString());
        } finally {
            bancodados.close();
        }

        Log.d("WSX", "lojaid: " + lojaid);
        Log.d("WSX", "classe: " + classe);
        Log.d("WSX", "start: " + start);
        Log.d("WSX", "filtro: " + filtro);

        // An empty saved mode falls back to the product listing.
        if (start.equals("")) {
            start = "PROD_DSTKS";
        }

        // A saved filter turns the first load into a user search over products for that text.
        if (!filtro.equals("")) {
            buscar = filtro;
            buscatipo = "USUARIO";
            start = "PROD_DSTKS";
        }

        btnSpeak = (ImageButton) findViewById(R.id.btnSpeak);
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });

        top = (RelativeLayout) findViewById(R.id.top);
        toploja = (RelativeLayout) findViewById(R.id.toploja);

        // Store id 0 means the all-stores front page (CAPA) with the general top bar; any other id
        // shows the store header. Each branch writes the mode into temporaria, where
        // ReabrirMarketFeedUmaLoja later reads it.
        if (lojaid == 0) {
            modovisualizacao = "CAPA";
            setTitle("Loja " + lojaid);

            top.setVisibility(View.VISIBLE);
            toploja.setVisibility(View.GONE);

            GravaAbreCapa();
        } else {
            modovisualizacao = "LOJA";
            top.setVisibility(View.GONE);
            toploja.setVisibility(View.VISIBLE);
            setTitle("Market Feed");
            GravaAbreLoja();
        }

        Waiting = (ImageView) findViewById(R.id.waiting);

        Glide.with(EcomMarketFeed.this).load(R.drawable.loading1).placeholder(R.drawable.loading1).into(Waiting);

        DadosLoja = (TextView) findViewById(R.id.dadosloja);
        DadosEntrega = (TextView) findViewById(R.id.dadosentrega);

        try {
            bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // conexdb is the base for every service URL built in this activity; if this read fails
            // it stays empty.
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.e("WSX", "Erro ao buscar CONEXDB onCreate1" + e.toString());
        } finally {
            bancodados.close();
        }

        scale = EcomMarketFeed.this.getResources().getDisplayMetrics().density;
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        pd = new ProgressDialog(this, R.style.EcomStyledDialog);


        // This handle is opened outside the try, reused for the ecomuser query below and closed in
        // that try's finally.
        bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        sqlstring = "update temporaria set start=?, classe=? where id=1";
        Log.d("WSX", "sqlstring: " + sqlstring);
        bancodados.execSQL(sqlstring, new Object[]{start, classe});

        //BUSCA ECOMUSERID
        ecomuserid = "0";
        try {
            // The buyer counts as logged in only when ecomuser has exactly one row; otherwise
            // ecomuserid keeps "0".
            cursor = bancodados.rawQuery("select ecomuserid from ecomuser", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                ecomuserid = cursor.getString(cursor.getColumnIndexOrThrow("ecomuserid"));
            }
        } catch (Exception e) {
            Log.e("WSX", "Erro ao buscar CONEXDB onCreate2" + e.toString());
        } finally {
            bancodados.close();
        }

        //LE BD DE USUARIO
        if (userid == null) {
            try {
                bancodadosusuario = EcomMarketFeed.this.openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
                cursor = bancodadosusuario.rawQuery("select free1 from login", null);
                if ((cursor.getCount() == 1)) {
                    cursor.moveToFirst();
                    userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                }
            } catch (Exception e) {
                Log.e("WSX", "Erro ao buscar CONEXDB busca usuario" + e.toString());
            } finally {
                bancodadosusuario.close();
            }
        }

        legMensagens.setText("Mensagens");
        LegPedidos.setText("Pedidos");
        LegMeuCadastro.setText("Cadastro");

        BotoesEcomuser();

        Log.d("WSX", "ecomuserid:" + ecomuserid);
        Log.d("WSX", "GET classe:" + classe);
        texto_busca = (EditText) findViewById(R.id.busca);

        texto_busca.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action starts the search; returning false lets the default
                // handling of the action go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //Ao realizar a ação de pesquisa, executa o código abaixo:
                    BuscaUsuario();
                }
                return false;
            }
        });

        try {
            bancodadosusuario = EcomMarketFeed.this.openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            // Reads userid again together with entidade_id, and cli from the Usuario config table;
            // these go into every feed URL as userid, ent and cli.
            cursor = bancodadosusuario.rawQuery("select free1,entidade_id from login", null);
            if ((cursor.getCount() == 1)) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                entidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
            }
            cursor = bancodadosusuario.rawQuery("SELECT editora FROM config", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            }

        } catch (Exception e) {
            Log.e("WSX", "Erro ao buscar CONEXDB onCreate3" + e.toString());
        } finally {
            bancodadosusuario.close();
        }

        // The basket check starts right after this, once userid and conexdb are known.
        Log.d("WSX", "userid: " + userid);

        //executa a verificacao de cesta na execucao da tarefa
        new TaskConfereCesta().execute();

        Log.d("WSXr", "inicializa myadapter");

        mylistview = (ListView) findViewById(R.id.listfeed);

        // The adapter is chosen once, from classe as read at startup. Delivery gets the variant
        // that also takes the price list; any other class gets the one without prices.
        if (classe.equals("Delivery") ) {
            Log.d("WSX", "Usando adapter exclusivo para Delivery: EcomMarketFeed_AdapterD");
            myadapter = new EcomMarketFeed_AdapterD(EcomMarketFeed.this, dataLogoArray, dataTxtArray, dataPrecoArray, dataSitArray);
        } else {
            myadapter = new EcomMarketFeed_Adapter(EcomMarketFeed.this, dataLogoArray, dataTxtArray, dataSitArray);
            Log.d("WSX", "Usando adapter padrão: EcomMarketFeed_Adapter");
        }

        mylistview.setAdapter(myadapter);

        mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // position indexes the parallel arrays. Rows skipped in store mode are left out of
                // both those arrays and the display lists, so the indexes stay aligned. A pid or
                // lojaid that is not a number makes parseInt throw.
                posicao = position;

                pid = Integer.parseInt(dataPidArray.get(posicao));
                lojaidtemp = Integer.parseInt(dataLojaidArray.get(posicao));
                Log.d("WSX", "lojaid " + lojaidtemp);
                Log.d("WSX", "pid " + pid);

                // In store mode a tap opens that store; in product mode it opens the product
                // screen with the pid just read.
                if (start.equals("LOJAS")){
                    Log.d("WSX", "selecionado, start " + start);
                    ReabrirMarketFeedUmaLoja();

                }

                if (start.equals("PROD_DSTKS")) {
                    Log.d("WSX", "selecionado, start " + start);
                    ProdutoCheck();
                }
            }
        });

        // Further pages come from BuscarFlow with the current search type and the offset from the
        // last response. Returning true keeps the listener waiting until the item count grows.
        mylistview.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                Log.d("WSX", "wsx setOnScrollListener");
                BuscarFlow(buscatipo);
                return true; // ONLY if more data is actually being loaded; false otherwise.
            }
        });

        buttonend.setOnClickListener(myButtonListener);

        Log.d("WSX", "scroll inicia, vai para buscaflow " + buscatipo);
        // First page; from here on the scroll listener asks for the rest.
        BuscarFlow(buscatipo);
    }

    /**
     * Marks store mode in temporaria. The update has no WHERE clause, so it sets every row.
     */
    public void GravaAbreLoja() {
        try {
            bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            sqlstring = "update temporaria set modovisualizacao='LOJA'";
            Log.d("WSX", "********************* sqlstring: " + sqlstring);
            bancodados.execSQL(sqlstring);
        } catch (Exception e) {
            Log.e("WSX", "GravaAbreLoja " + e.toString());
        } finally {
            bancodados.close();
        }
    }

    /**
     * Returns temporaria row id=1 to front-page mode and blanks the store-specific columns
     * (category, minimum value, delivery options, contact and message), so none of the previous
     * store's data carries over.
     */
    public void GravaAbreCapa() {
        try {
            bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            sqlstring = "update temporaria set modovisualizacao='CAPA',categoria='',valorminimo='',vitrine='',demo='',recheck_frete='',  estoque='0',lojanome='',loja='',sit='', sitobs='', correios='',transportadora='',telentrega='',tx_telentrega='',prazo_telentrega= 0 ,margem_telentrega= 0 ,fone= '' ,endereco= '' ,msg= '' where id=1";
            Log.d("WSX", "********************* sqlstring: " + sqlstring);
            bancodados.execSQL(sqlstring);
        } catch (Exception e) {
            Log.e("WSX", "GravaAbreLoja " + e.toString());
        } finally {
            bancodados.close();
        }
    }

    /**
     * Builds URL_WS for the current mode and paging position and starts TaskLoadFeed. A general
     * listing uses the stores service when start is LOJAS in any letter case, and the
     * featured-products service otherwise. A search uses the search service with buscar. For
     * example start "LOJAS", lojaid 0 and offset "0" give a lojas_flow URL ending in
     * "&classe=...&of=0".
     */
    public void BuscarFlow(String tipo) {

        // Remembered so that onPostExecute can tell whether this response is a first page, after
        // offset has been replaced by the server's value.
        ultimooffset = offset;
        rolar = 1;
        buscatipo = tipo;

        if (buscatipo.equals("GERAL")) {
            if (start.toUpperCase().equals("LOJAS")) {
                URL_WS = conexdb + "services/ecom/v2/ret_ecom_mkt_feed_lojas_flow.php?start=" + start + "&lojaid=" + lojaid + "&ent=" + entidade_id + "&cli=" + cli + "&userid=" + userid + "&classe=" + classe + "&of=" + offset;
            } else {
                URL_WS = conexdb + "services/ecom/v2/ret_ecom_mkt_feed_destaques_flow.php?start=" + start + "&lojaid=" + lojaid + "&ent=" + entidade_id + "&cli=" + cli + "&userid=" + userid + "&classe=" + classe + "&of=" + offset;
            }
        } else {
            contador_progressbar = 0;
            // Uri.encode percent-encodes the search text, accents and spaces included.
            // RemoveAcentos then acts on the rest of the URL, such as cli, userid or classe, which
            // are concatenated unencoded and whose spaces would make the URI parsing in GetHttp
            // fail.
            URL_WS = conexdb + "services/ecom/v2/ret_ecom_mkt_feed_busca_usuario_flow.php?start=" + start + "&lojaid=" + lojaid + "&ent=" + entidade_id + "&cli=" + cli + "&userid=" + userid + "&classe=" + classe + "&busca=" + Uri.encode(buscar) + "&of=" + offset;
            URL_WS = RemoveAcentos(URL_WS);
            Log.d("WSX", "classe  " + classe);
        }

        //executa o feed com loading da imagem
        new EcomMarketFeed.TaskLoadFeed().execute(URL_WS);
    }

    /**
     * Runs in the background. The reply is an object whose "retorno" array holds, as its first
     * element, an object or a JSON text of one with "ri" and "totalcesta". Any network or parse
     * failure is logged, and ret_info_cesta stays empty.
     */
    private void TaskConfereCestaLeitura(String URL_WS_cesta) {
        try {
            page = new GetHttp(URL_WS_cesta).page;

            Object json0;

            // getString followed by a new tokenizer accepts the first element whether the server
            // sends it as an object or as a string that contains JSON.
            json0 = new JSONTokener(page).nextValue();
            JSONObject json = (JSONObject) json0;
            JSONArray itemlist = json.getJSONArray("retorno");
            json = (JSONObject) new JSONTokener(itemlist.getString(0)).nextValue();
            ret_info_cesta = json.getString("ri");
            totalcesta = json.getInt("totalcesta");

        } catch (Exception e) {
            Log.e("WSX", "Erro ao buscar CONEXDB json TaskConfereCestaLeitura " + e.toString());
        } finally {
            bancodados.close();
        }
    }

    public void GlideAguarde() {
        Waiting.setVisibility(View.VISIBLE);
        Glide.with(EcomMarketFeed.this).load(R.drawable.loading1).placeholder(R.drawable.loading1).into(Waiting);
    }

    public void GlideAguardeOff() {
        Waiting.setVisibility(View.GONE);
    }

    /**
     * Runs in the background and fills the parallel arrays and staging lists from one page of the
     * feed. Element 0 of "retorno" is the header with ret_info, msgs, ret_msg and offset, plus
     * entregarem, classe and ecomuserid on success. Store rows are also written to ecom_lojas.
     */
    private void JsonTaskLoadFeed(String URL_WS) {

        try {
            Log.e("WSX", "JsonTaskLoadFeed " + URL_WS);

            // GetHttp leaves page empty on failure, so the tokenizer then throws and the catch at
            // the end ends this page with nothing parsed.
            page = new GetHttp(URL_WS).page;

            Object json0;

            json0 = new JSONTokener(page).nextValue();
            JSONObject json = (JSONObject) json0;
            JSONArray itemlist = json.getJSONArray("retorno");
            json = (JSONObject) new JSONTokener(itemlist.getString(0)).nextValue();
            // primeiro elemento do retorno, de onde vem o offset
            JSONObject cabecalho = json;
            ret_info_loadfeed = json.getString("ret_info");
            msgs = json.getInt("msgs");
            ret_msg_loadfeed = json.getString("ret_msg");
            ret_msg_loadfeed = json.getString("ret_msg");


            if (ret_info_loadfeed.equals("Success")) {
                entregarem = json.getString("entregarem");

                // The server's class is kept in classetemp and saved by onPostExecute; classe
                // itself is not changed here.
                if (classe.equals("")){
                    classetemp = json.getString("classe");
                }

                // The server's buyer id is taken only when no local buyer id was found.
                if (ecomuserid.equals("0")){
                    ecomuserid = json.getString("ecomuserid");
                }
            }


            Log.d("WSX ECOMKARKETFEED", "JSONFILE ret_info_loadfeed: " + ret_info_loadfeed);
            Log.d("WSX ECOMKARKETFEED", "JSONFILE MSGS: " + msgs);
            Log.d("WSX ECOMKARKETFEED", "JSONFILE ENTREGAR EM: " + entregarem);

            bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            // An offset of "0" means a new listing, not a further page, so the stored store list
            // and every row array start empty. On later pages the rows are appended to what is
            // already there. The four lists the adapter reads (logo, txt, preco, sit) are only
            // touched on the UI thread: their rows go to the ...Novos lists here, and
            // onPostExecute empties them (limparlista) and moves the new rows in.
            if (offset.equals("0")){
                sqlstring = "DELETE from ecom_lojas";
                Log.d("WSX", "sqlstring: " + sqlstring);
                bancodados.execSQL(sqlstring);

                limparlista = "1";
                dataLogoNovos.clear();
                dataTxtNovos.clear();

                dataNomeArray.clear();
                dataCaptionArray.clear();
                dataDemoArray.clear();
                dataPnomeArray.clear();
                dataPidArray.clear();
                dataPrecoNovos.clear();
                dataApartirdeArray.clear();
                dataPrecoMedio.clear();
                dataTipoArray.clear();
                dataPrazoArray.clear();
                dataFreteArray.clear();
                dataSitNovos.clear();
                dataDstArray.clear();
                dataLojaidArray.clear();
                dataDescArray.clear();
                dataIgArray.clear();

            }

            // The loop starts at index 0, so the header element is read as a row as well. An
            // element missing any field asked for by getString throws and ends the loop; rows
            // added before it stay and are merged by onPostExecute.
            if (ret_info_loadfeed.equals("Success")) {
                for (int i = 0; i < itemlist.length(); i++) {
                    json = (JSONObject) new JSONTokener(itemlist.getString(i)).nextValue();
                    String exibir = "1";
                    //EM LOJAS NAO EXIBE LOJA QUE JA EXISTA NA BASE
                    if (start.equals("LOJAS")) {
                        cursor = bancodados.rawQuery("select lojaid from ecom_lojas where lojaid=?", new String[]{json.getString("lojaid")});
                        exibir = "1";
                        if (cursor.moveToFirst()) {
                            exibir = "0";
                        }
                    }

                    if (!ret_info_loadfeed.equals("failure")) {
                        // Every row goes into ecom_lojas, including rows hidden by the check
                        // above.
                        sqlstring = "INSERT INTO ecom_lojas (lojaid,pid,pimg,demo,pnome,nome,preco,pp,preco_medio,tipo,prazo,sit,dst,descricao,ig,apd) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        Log.d("WSX", "sqlstring: " + sqlstring);
                        bancodados.execSQL(sqlstring, new Object[]{json.getString("lojaid"), json.getString("pid"), json.getString("pimg"), json.getString("demo"), json.getString("pnome"), json.getString("nome"), json.getString("preco"), json.getString("pp"), json.getString("preco_medio"), json.getString("tipo"), json.getString("prazo"), json.getString("sit"), json.getString("dst"), json.getString("desc"), json.getString("ig"), json.getString("apd")});
                    }

                    // The store banner and store details keep the last non-empty value across
                    // rows; MostraCabecalhoLoja shows them.
                    String f0arq = json.getString("cartola");
                    if (!f0arq.equals("")){
                        cartola = f0arq;
                    }

                    f0arq = json.getString("dadosloja");
                    if (!f0arq.equals("")){
                        dadosloja = f0arq;
                    }


                    promolines = json.getString("promolines");
                    // Read again for each row but always from the header, so the next BuscarFlow
                    // sends the offset the server gave for this page. If no row is read, offset
                    // keeps its old value.
                    offset = cabecalho.getString("offset");


                    Log.d("WSX promolines ", promolines);
                    Log.d("WSXr", "lendo do json " + json.getString("pnome"));

                    // All parallel arrays and staging lists are appended in the same order, so one
                    // index refers to the same row in each.
                    if (exibir.equals("1")) {
                        dataNomeArray.add(json.getString("nome"));
                        dataCaptionArray.add(json.getString("caption"));
                        dataDemoArray.add(json.getString("demo"));
                        dataPnomeArray.add(json.getString("pnome"));
                        dataPidArray.add(json.getString("pid"));
                        dataApartirdeArray.add(json.getString("apd"));
                        dataPrecoMedio.add(json.getString("preco_medio"));
                        dataTipoArray.add(json.getString("tipo"));
                        dataPrazoArray.add(json.getString("prazo"));
                        dataFreteArray.add(json.getString("frete"));
                        dataSitNovos.add(json.getString("sit"));
                        dataDstArray.add(json.getString("dst"));
                        dataLojaidArray.add(json.getString("lojaid"));
                        dataDescArray.add(json.getString("desc"));
                        dataIgArray.add(json.getString("ig"));

                        json.getString("demo").equals("True");

                        String apartirde = "";
                        // apd "1" puts "A partir de " in front of the price.
                        if (json.getString("apd").equals("1")) {
                            apartirde = "A partir de ";
                            Log.d("WSX","A partir de: " + json.getString("apd"));
                        }  else {
                            Log.d("WSX","A partir de: " + json.getString("apd"));
                        }

                        Log.d("WSX","apd: " + apartirde);
                        Log.d("WSX","start: " + start);

                        // Product rows are HTML. Delivery shows only the product name; other
                        // classes show the name and a green price, or, when pp (the old price) is
                        // set, a red "De pp" and a green "Por preco". A non-empty description is
                        // added in grey. For example pnome "Pão", preco "5,00", empty pp and apd
                        // "1" give the name followed by a green "A partir de R$ 5,00".
                        if (start.equals("PROD_DSTKS")) {

                            String preco = json.getString("preco");
                            // The price text "Consulte" is shown smaller.
                            if (preco.equals("Consulte")) {
                                preco = "<small>" + preco + "</small>";
                            }

                            String Linhatemp = "";

                            if (classe.equals("Delivery")) {
                                Linhatemp = "<font color=#3f3f3f>" + json.getString("pnome") + "<small></font><br>";
                            } else {
                                if (json.getString("pp").equals("")) {
                                    Linhatemp = "<font color=#3f3f3f><big>" + json.getString("pnome") + "</font><br><font color=#008000>" + apartirde + "<b>R$ " + preco + "</b><small></font><br>";
                                } else {
                                    Linhatemp = "<font color=#3f3f3f><big>" + json.getString("pnome") + "</font><br><b><font color=#ff0000>De " + json.getString("pp") + "</font><font color=#008000> Por " + preco + "</b><small></font><br>"; //promo
                                }
                            }
                            if (!json.getString("desc").equals("")) {
                                Linhatemp = Linhatemp + "<font color=#545454>" + json.getString("desc") + "</font><br>";
                            }

                            dataTxtNovos.add(Linhatemp);
                            dataLogoNovos.add(urlimgprodutos + json.getString("pimg"));
                            // The price is staged as well, for the Delivery adapter.
                            dataPrecoNovos.add(preco);

                            Log.d("WSX", "definindo LinhatempP como dataTxtArray : " + Linhatemp);

                        } else {
                            String logo;
                            String Linhatemp  = "";

                            if (classe.equals("Delivery")) {
                                if (json.getString("sit").equals("OPEN")) {
                                    Linhatemp = json.getString("nome") + "<small><br>" + json.getString("tipo") + "</font><br>De " + json.getString("preco_medio") + "km, em " + json.getString("dst") + " min,</small> <font color=#008000><b>pedido mínimo R$ " + json.getString("prazo") + "</font><br></b>";
                                } else {
                                    Linhatemp = "<font color=#777777>" + json.getString("nome") + "<small><br>" + json.getString("tipo") + "</font><br>De " + json.getString("preco_medio") + "km, em " + json.getString("dst") + " min,</small> <font color=#008000><b>pedido mínimo R$ " + json.getString("prazo") + "</font><br></b><small><font color=#ff0000>Fechado</small></font><br>";
                                }
                            } else {
                                if (json.getString("sit").equals("OPEN")) {
                                    Linhatemp = json.getString("nome") + "<small><br>" + json.getString("tipo") + "</font><br></small>";
                                } else {
                                    Linhatemp = "<font color=#777777>" + json.getString("nome") + "<small><br>" + json.getString("tipo") + "</font><br></small><small><font color=#ff0000>Fechado</small></font><br>";
                                }
                            }

                            Linhatemp = json.getString("caption");
                            // The store logo is "ljico" plus the store id plus ".jpg" under the
                            // logos folder; store 12 gives urlimglojas + "ljico12.jpg".
                            logo = ("ljico" + json.getString("lojaid") + ".jpg");
                            dataLogoNovos.add(urlimglojas + logo);
                            dataTxtNovos.add(Linhatemp);
                            Log.d("WSX", "definindo LinhatempL como dataTxtArray : " + Linhatemp);
                            // An empty price keeps the staged price list the same length as the
                            // logo and text lists.
                            dataPrecoNovos.add("");
                        }

                    }

                }

            }

        } catch (Exception e) {
            Log.e("WSX", "Erro ao buscar JsonTaskLoadFeed " + e);
        } finally {
            bancodados.close();
        }

    }

    /**
     * Starts a search for the text in the box as a new listing. start is saved so that
     * onPostExecute can restore it if nothing is found. An empty box sends no request, but
     * buscatipo and offset are already changed.
     */
    public void BuscaUsuario() {
        start_temp = start;
        buscar = texto_busca.getText().toString();
        buscatipo = "USUARIO";
        filtro = "";
        offset = "0";

        // Hides the soft keyboard so that the results are not covered.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(texto_busca.getWindowToken(), 0);

        if (!buscar.equals("")) {
            BuscarFlow(buscatipo);
        }
    }

    /**
     * Shows the single-store header: the banner image from cartola, skipping Glide's memory and
     * disk caches so a changed image shows, the store name taken from the first row, the store
     * details when present and, for Delivery, time and delivery fee from the first row. At least
     * one row must be loaded, or the get(0) calls throw.
     */
    public void MostraCabecalhoLoja(){
        String PhotoUrl = urlimglojas + cartola;

        Log.d("WSX", "Abrindo imagem com Glide f1arq: " + PhotoUrl);
        Glide.with(getApplicationContext()).load(PhotoUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(CartolaLoja);

        top.setVisibility(View.GONE);
        toploja.setVisibility(View.VISIBLE);


        LegLojaTitulo.setText(dataNomeArray.get(0));

        if (dadosloja.equals("")){
            DadosLoja.setVisibility(View.GONE);
        } else {
            DadosLoja.setText(Html.fromHtml(dadosloja));
            DadosLoja.setVisibility(View.VISIBLE);
        }

        String dadosdelivery = "";
        if (classe.equals("Delivery")){
            dadosdelivery = dataPrazoArray.get(0) + " min  " + "R$ " + dataFreteArray.get(0);
        }
        if (dadosdelivery.equals("")){
            DadosEntrega.setVisibility(View.GONE);
        } else {
            DadosEntrega.setText(dadosdelivery);
            DadosEntrega.setVisibility(View.VISIBLE);
        }

        buttonestaloja.setVisibility(View.VISIBLE);
        buttonestaloja.setChecked(true);
    }

    /**
     * Builds the page for the first page in store mode. It sets the header by view mode, refreshes
     * the list and the message icon, checks the stores tab, shows the mode tabs only on the front
     * page, names them by class and shows the clear-search button when a search is active.
     */
    public void MontaPaginaLoja() {
        Log.d("WSX", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> MONTAPAGINALOJA ()");

        GlideAguarde();

        Log.d("WSX", " Start: " + start);
        Log.d("WSX", " classe: " + classe);
        Log.d("WSX", " buscatipo: " + buscatipo);
        Log.d("WSX", " buscar: " + buscar);
        Log.d("WSX", " modovisualizacao: " + modovisualizacao);
        Log.d("WSX", " origem: " + origem);
        Log.d("WSX", " lojaid: " + lojaid);


        BotoesEcomuser();

        if (modovisualizacao.equals("CAPA")) {
            top.setVisibility(View.VISIBLE);
            toploja.setVisibility(View.GONE);
            buttonestaloja.setVisibility(View.GONE);
        } else {
            MostraCabecalhoLoja();
        }

        autonum_novojson = 0;
        myadapter.notifyDataSetChanged();

        BotoesMensagens();

        RadioButtonLojas.setChecked(true);
        RadioButtonProdutos.setChecked(false);

       if (modovisualizacao.equals("CAPA")) {
            RadioButtonLojas.setVisibility(View.VISIBLE);
            RadioButtonProdutos.setVisibility(View.VISIBLE);
            buttonestaloja.setVisibility(View.GONE);
        } else {
            RadioButtonLojas.setVisibility(View.GONE);
            RadioButtonProdutos.setVisibility(View.GONE);
            buttonestaloja.setVisibility(View.VISIBLE);
            buttonestaloja.setChecked(true);
        }

        if (classe.equals("Delivery")) {
            RadioButtonLojas.setText(Html.fromHtml("Restaurantes"));
            RadioButtonProdutos.setText(Html.fromHtml("Pratos"));
        } else {
            RadioButtonLojas.setText(Html.fromHtml("Lojas"));
            RadioButtonProdutos.setText(Html.fromHtml("Produtos"));
        }

        if (buscar.equals("")) {
            buttonlimpabusca.setVisibility(View.GONE);
        } else {
            buttonlimpabusca.setVisibility(View.VISIBLE);
        }

        PaginaMontada = "1";

        GlideAguardeOff();
    }

    /**
     * Same page build as MontaPaginaLoja, but for product mode, with the products tab checked. The
     * tab, label and clear-search part runs only while contadorflow is 0, which Reiniciar sets.
     */
    public void MontaPaginaProduto(){
        Log.d("WSX","********************* MONTAPAGINAPRODUTO");
        GlideAguarde();

        BotoesEcomuser();

        Log.d("WSX", " Start: " + start);
        Log.d("WSX", " classe: " + classe);
        Log.d("WSX", " buscatipo: " + buscatipo);
        Log.d("WSX", " buscar: " + buscar);
        Log.d("WSX", " modovisualizacao: " + modovisualizacao);
        Log.d("WSX", " origem: " + origem);
        Log.d("WSX", " lojaid: " + lojaid);

        if (modovisualizacao.equals("CAPA")) {
            top.setVisibility(View.VISIBLE);
            toploja.setVisibility(View.GONE);
            buttonestaloja.setVisibility(View.GONE);
        } else {
            MostraCabecalhoLoja();
        }

        BotoesMensagens();

        autonum_novojson = 0;
        Log.d("WSXXX MNTPAGPRODUTO ", " Start: " + start);
        myadapter.notifyDataSetChanged();

        Log.d("WSX","CONTADOR FLOW " + contadorflow );

        if (contadorflow==0) {
            RadioButtonLojas.setChecked(false);
            RadioButtonProdutos.setChecked(true);

            if (modovisualizacao.equals("CAPA")) {
                RadioButtonLojas.setVisibility(View.VISIBLE);
                RadioButtonProdutos.setVisibility(View.VISIBLE);
                buttonestaloja.setVisibility(View.GONE);
            } else {
                RadioButtonLojas.setVisibility(View.GONE);
                RadioButtonProdutos.setVisibility(View.GONE);
                buttonestaloja.setVisibility(View.VISIBLE);
                buttonestaloja.setChecked(true);
            }

            if (classe.equals("Delivery")) {
                RadioButtonLojas.setText(Html.fromHtml("Restaurantes"));
                RadioButtonProdutos.setText(Html.fromHtml("Pratos"));
            } else {
                RadioButtonLojas.setText(Html.fromHtml("Lojas"));
                RadioButtonProdutos.setText(Html.fromHtml("Produtos"));
            }

            if (buscar.equals("")) {
                buttonlimpabusca.setVisibility(View.GONE);
            } else {
                buttonlimpabusca.setVisibility(View.VISIBLE);
            }
        }

        PaginaMontada = "1";

        GlideAguardeOff();
    }

    /**
     * Leaving the current store: the view returns to the front page with store 0, temporaria is
     * reset, the search is cleared and Reiniciar reloads. On the front page Reiniciar shows stores
     * for Delivery and products for any other class.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.bt_estaloja:
                modovisualizacao = "CAPA";
                lojaid = 0;
                GravaAbreCapa();
                Log.d("WSX", "************** bt_excluirloja");
                LegLojaTitulo.setVisibility(View.GONE);
                buttonestaloja.setVisibility(View.GONE);
                contador_progressbar = 0;

                if (classe.equals("Standard")) {
                    start = "PROD_DSTKS";
                } else {
                    start = "LOJAS";
                }

                buscar = "";
                TextView texto_busca = (TextView) findViewById(R.id.busca);
                texto_busca.setText("");
                buttonlimpabusca.setVisibility(View.GONE);

                Reiniciar();

            break;
        }
    }

    /**
     * Switches between the stores and products tabs. Both branches start a new listing at offset
     * "0", as a search when the box has text and as a general listing otherwise. The stores branch
     * changes start only when the button is checked; the products branch always sets product mode.
     */
    public void onRadioButtonClicked2(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.bt_lojas:

                Log.d("WSX", "Apertou botão LOJAS/RESTAURANTES");

                if (checked) {
                    start = "LOJAS";
                }

                Log.d("WSX ", "botao bt_lojas fazendo nova pesquisa " + start);

                PaginaMontada = "0";
                offset = "0";
                buscar = texto_busca.getText().toString();
                if (buscar.equals("")) {
                    BuscarFlow("GERAL");
                } else {
                    BuscaUsuario();
                }

                break;

            case R.id.bt_produtos:

                if (checked) {
                    Log.d("WSX", "Apertou botão PRODUTOS/PRATOS");
                }

                start = "PROD_DSTKS";

                Log.d("WSX ", "botao bt_produtos fazendo nova pesquisa " + start);

                PaginaMontada = "0";
                offset = "0";
                buscar = texto_busca.getText().toString();
                if (buscar.equals("")) {
                    BuscarFlow("GERAL");
                } else {
                    BuscaUsuario();
                }

                break;
        }
    }

    /**
     * Clears the adapter lists and parallel arrays at once on the UI thread, resets paging and the
     * search type, picks the mode from the view and the class, and loads the first page. The
     * staging lists are not cleared here.
     */
    public void Reiniciar() {

        Log.d("WSX ECOMKARKETFEED", "REINICIANDO... ");

        dataLogoArray.clear();
        dataTxtArray.clear();

        dataNomeArray.clear();
        dataCaptionArray.clear();
        dataDemoArray.clear();
        dataPnomeArray.clear();
        dataPidArray.clear();
        dataPrecoArray.clear();
        dataApartirdeArray.clear();
        dataPrecoMedio.clear();
        dataTipoArray.clear();
        dataPrazoArray.clear();
        dataFreteArray.clear();
        dataSitArray.clear();
        dataDstArray.clear();
        dataLojaidArray.clear();
        dataDescArray.clear();
        dataIgArray.clear();
        myadapter.notifyDataSetChanged();

        contadorflow = 0;
        offset = "0";
        PaginaMontada = "0";
        buscatipo = "GERAL";

        if (modovisualizacao.equals("CAPA")){
            if (classe.equals("Delivery")) {
                start = "LOJAS";
            } else {
                start = "PROD_DSTKS";
            }

        } else {
            start = "PROD_DSTKS";
        }

        contador_db_lidos = 0;

        BuscarFlow(buscatipo);

    }

    /**
     * Opens the tapped store (lojaidtemp). On the front page, or when opened with origem
     * "lojasadapter", the store is saved to ecommarketfeed in product mode with no filter, and a
     * new instance of this activity is started; its onCreate then reads the non-zero store id and
     * opens in store mode. Otherwise this instance only finishes.
     */
    public void ReabrirMarketFeedUmaLoja(){
        //LE MODO DE VISUALIZACAO
        bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        // Only the first row of temporaria is read for the mode.
        cursor = bancodados.rawQuery("select modovisualizacao from temporaria", null);
        cursor.moveToFirst();
        String modo = cursor.getString(cursor.getColumnIndexOrThrow("modovisualizacao"));
        Log.e("WSX", "modovisualizacao:" + modo);
        bancodados.close();

        //CASO A LOJA ESTEJA FECHADA, ABRE A LOJA
        if ((modo.equals("CAPA")) || (origem.equals("lojasadapter"))) {
            //GRAVA NOVA LOJA ANTES DE ABRIR O EcomMarketFeed
            bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            String sqlupdate = "UPDATE ecommarketfeed set lojaid=?,start='PROD_DSTKS', classe=?, filtro =''";
            Log.e("WSX", sqlupdate);
            bancodados.execSQL(sqlupdate, new Object[]{String.valueOf(lojaidtemp), classe});
            bancodados.close();

            try {
                Log.d("WSX", "Como ainda nao tinha aberto a loja, vai abrir EcomMarktFeed no modo loja");
                Intent marketintent = new Intent(EcomMarketFeed.this, EcomMarketFeed.class);
                marketintent.setAction(Intent.ACTION_MAIN);
                startActivity(marketintent);
                Log.d("WSX", "Finish");
            } catch (Exception e) {
                MensagemAlerta("Erro", "Erro ao abrir." + e);
            }
        } else {
        //CASO JA TENHA ABERTO ENTAO EXECUTA APENAS O FINISH
            Log.d("WSX", "Como ja estava com a loja aberta, vai apenas dar finish aqui no ecomprodutocheck");
            Log.d("WSX", "Finish");
            finish();
        }
    }

    /**
     * Counts the buyer as logged in only with exactly one ecomuser row and a non-empty id. It
     * queries the current bancodados handle without opening it, so the caller must have it open.
     */
    public Boolean isLogado() {
        Log.d("WSX", "isLogado()");

        Boolean loginok = false;
        //VERIFICA SE JA ESTA LOGADO
        cursor = bancodados.rawQuery("select * from ecomuser", null);
        if ((cursor.getCount() == 1)) {
            //LOGADO
            cursor.moveToFirst();
            try {
                ecomuserid = cursor.getString(cursor.getColumnIndexOrThrow("ecomuserid"));
            }catch (Exception e) {
                MensagemAlerta("Erro", "Não foi possível ler db usuario. " + e);
            }
            if (ecomuserid.equals("")) {
            } else {
                loginok = true;
            }
        }
        return loginok;
    }

    /**
     * When opened from the advertiser home (origem "Home_Anunciante") the buyer controls are
     * hidden and the registration button disabled. Otherwise that button is enabled. The store
     * registration button is hidden in both cases.
     */
    public void BotoesEcomuser() {
        buttonmcloja.setVisibility(View.GONE);

        buttonmc.setEnabled(false);

        if (origem.equals("Home_Anunciante")) {
            legMensagens.setVisibility(View.GONE);
            LegPedidos.setVisibility(View.GONE);
            LegMeuCadastro.setVisibility(View.GONE);

            EntregarEm.setVisibility(View.GONE);

            buttonend.setVisibility(View.GONE);
            bt_mmensagens.setVisibility(View.GONE);
            bt_mp.setVisibility(View.GONE);

            buttonmc.setEnabled(false);
            buttonmcloja.setVisibility(View.GONE);

        } else {
            buttonmc.setEnabled(true);
            if (ecomuserid.equals("0")) {
            } else {
            }
        }
    }

    public void BotoesMensagens() {
        bt_mmensagens.setImageResource(R.drawable.mavisos);
        Log.d("WSx", "msgs novas: "+msgs );
        // msgs is the count of new messages from the last feed header. Counts 0 to 5 have their
        // own icons; anything else, including 6 and up or a negative number, shows mavisosmais6.
        switch (msgs) {
            case 0:
                bt_mmensagens.setImageResource(R.drawable.mavisos);
                break;
            case 1:
                bt_mmensagens.setImageResource(R.drawable.mavisosmais1);
                break;
            case 2:
                bt_mmensagens.setImageResource(R.drawable.mavisosmais2);
                break;
            case 3:
                bt_mmensagens.setImageResource(R.drawable.mavisosmais3);
                break;
            case 4:
                bt_mmensagens.setImageResource(R.drawable.mavisosmais4);
                break;
            case 5:
                bt_mmensagens.setImageResource(R.drawable.mavisosmais5);
                break;
            default:
                bt_mmensagens.setImageResource(R.drawable.mavisosmais6);
        }
    }

    /**
     * finish only marks this activity to close, so the Home start that follows still runs; Home
     * receives the current store id.
     */
    public void Home() {
        Log.d("WSX", "Finish");
        this.finish();

        Log.d("WSX","HOME.CLASS");
        try {
            Intent intent = new Intent(EcomMarketFeed.this, Home.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("lojaid", lojaid);
            startActivity(intent);

        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir.");
        }

    }

    /**
     * Resets ultimo in temporaria and atualizar in preferences before opening the orders screen
     * with the current class and mode; without a buyer id it only shows a login notice.
     */
    public void Meus_Pedidos() {
        if (!ecomuserid.equals("0")) {
            try {
                bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                sqlstring = "update temporaria SET ultimo=0";
                Log.d("WSX", "sqlstring: " + sqlstring);
                bancodados.execSQL(sqlstring);
                sqlstring = "UPDATE preferences set atualizar=0";
                Log.d("WSX", "sqlstring: " + sqlstring);
                bancodados.execSQL(sqlstring);

                Intent meuspedidosintent = new Intent(EcomMarketFeed.this, EcomMeusPedidos.class);
                meuspedidosintent.putExtra("classe", classe);
                meuspedidosintent.putExtra("start", start);
                meuspedidosintent.setAction(Intent.ACTION_MAIN);
                startActivity(meuspedidosintent);

            } catch (Exception e) {
                Log.e("WSX", "Erro ao buscar CONEXDB meus pedidos " + e.toString());
            }
        } else {
            MensagemAlerta("Aviso", "Faça seu login");
        }
    }

    /**
     * Same reset of temporaria and preferences as Meus_Pedidos before opening the messages screen
     * with the current class and mode.
     */
    public void Minhas_Mensagens() {
        if (!ecomuserid.equals("0")) {
            try {
                bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                sqlstring = "update temporaria SET ultimo=0";
                Log.d("WSX", "sqlstring: " + sqlstring);
                bancodados.execSQL(sqlstring);
                sqlstring = "UPDATE preferences set atualizar=0";
                bancodados.execSQL("UPDATE preferences set atualizar=0");
                Log.d("WSX", "sqlstring: " + sqlstring);
                bancodados.close();

                Intent minhasmensagens = new Intent(EcomMarketFeed.this, EcomMinhasMensagens.class);
                minhasmensagens.putExtra("classe", classe);
                minhasmensagens.putExtra("start", start);
                minhasmensagens.setAction(Intent.ACTION_MAIN);
                startActivity(minhasmensagens);

            } catch (Exception e) {
                Log.e("WSX ", e.toString());
            }
        } else {
            MensagemAlerta("Aviso", "Faça seu login");
        }
    }

    /**
     * Replaces accented Latin letters, Ç and Ñ with their plain forms, turns the acute accent sign
     * into a space, then every space into %20. The order matters: the accent sign first becomes a
     * space and then %20 as well. For example "São Paulo" becomes "Sao%20Paulo".
     */
    public String RemoveAcentos(String str) {
        str = str.replaceAll("[ÀÁÂÃÄ]", "A");
        str = str.replaceAll("[àáâãä]", "a");
        str = str.replaceAll("[ÈÉÊË]", "E");
        str = str.replaceAll("[èéêë]", "e");
        str = str.replaceAll("[ÌÍÎÏ]", "I");
        str = str.replaceAll("[ìíîï]", "i");
        str = str.replaceAll("[ÒÓÔÕÖ]", "O");
        str = str.replaceAll("[òóôõö]", "o");
        str = str.replaceAll("[ÙÚÛÜ]", "U");
        str = str.replaceAll("[ùúûü]", "u");
        str = str.replaceAll("[Ç]", "C");
        str = str.replaceAll("[ç]", "c");
        str = str.replaceAll("[Ñ]", "N");
        str = str.replaceAll("[ñ]", "n");
        str = str.replaceAll("´", " ");
        str = str.replaceAll(" ", "%20");

        return str;
    }

    /**
     * Blocking HTTP GET done in the constructor; page holds the response body with a line
     * separator added after each line. Any error is logged and page stays empty, which callers
     * then see as a parse failure. Both callers run it from doInBackground, since network work on
     * the main thread is not allowed.
     */
    class GetHttp {
        public GetHttp(String url)
                throws Exception
        {
            BufferedReader br = null;
            try
            {
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter("http.useragent", "android");

                HttpGet method = new HttpGet();

                method.setHeader("Content-Type", "text/plain; charset=utf-8");

                // java.net.URI rejects raw spaces and some other characters, and the exception is
                // caught below and leaves page empty.
                method.setURI(new URI(url));

                HttpResponse response = httpClient.execute(method);

                br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line;

                String separator = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = br.readLine()) != null)
                {
                    sb.append(line + separator);
                }

                br.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                this.page = sb.toString();
            }
            catch (Exception e){
                Log.e("GetHttp",e.toString());
            }
            finally {
                if (br != null) {
                    try {
                        br.close();
                    }catch (IOException e)
                    {
                        Log.e("GetHttp",e.toString());
                    }
                }
            }
        }

        public String page = "";
    }

    /**
     * Asks for more rows once the last visible row comes within visibleThreshold rows of the end
     * and no load is pending; a load counts as finished when the item count grows. With 20 rows
     * loaded, first visible row 10 and 6 visible, 10+6+5=21 is at least 20, so onLoadMore runs.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position before loading more.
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
            // A shrinking count means the list was cleared or replaced, as Reiniciar does. Paging
            // restarts, and an empty list is treated as loading so that the next growth is counted
            // as a finished load.
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }
            // If it’s still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }

            // If it isn’t currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
                // onLoadMore here always returns true, so if a page adds no rows the count never
                // grows and no further page is asked for until it changes.
                loading = onLoadMore(currentPage + 1, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Log.d("WSX", "onScrollStateChanged ");
        }

        // Defines the process for actually loading more data based on page
        // Returns true if more data is being loaded; returns false if there is no more data to load.
        public abstract boolean onLoadMore(int page, int totalItemsCount);
    }

    /**
     * Closes this screen and opens the notice screen with the message, the admin text prefixed
     * with this activity's name, the follow-up action and the store id.
     */
    public void EcomAviso() {
        try {
            Log.d("WSX", "Finish");
            this.finish();

            Intent avisoadm = new Intent(EcomMarketFeed.this, EcomAvisoPlus.class);
            avisoadm.setAction(Intent.ACTION_MAIN);
            avisoadm.putExtra("msg", msgaviso);
            avisoadm.putExtra("msgadm", activity + "\n" + msgadm);
            avisoadm.putExtra("acaoseguinte", acaoseguinte);
            avisoadm.putExtra("lojaid", lojaid);
            startActivity(avisoadm);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    @Override
    public void onBackPressed() {
        Voltar();
    }

    /**
     * On the front page back just closes the screen. Inside a store, an order with status
     * 'fechado' means the basket has content, so the user must confirm that leaving loses it; with
     * none the store closes directly.
     */
    private void Voltar () {
        //DEFINE QUAIS ACOES IRAO SER TOMADAS AO SE APERTAR O BOTAO BACK
        if (modovisualizacao.equals("CAPA")) {
            Log.d("WSX","É capa, sai...conm finish");

            finish();

        } else {
            try {
                bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                cursor = bancodados.rawQuery("SELECT item from pedido where status='fechado'", null);
                if ((cursor.getCount()==0)) {
                    Fechar_Loja();
                } else {
                    Confirmar_Sair();
                }
            } catch (Exception e) {
                Log.d("WSX", "Erro ao buscar CONEXDB onBackPressed" + e.toString());
            } finally {
                bancodados.close();
            }
        }
    }

    /**
     * Returns temporaria to front-page mode, then reads applinks from the first row of
     * temp_varios. When applinks is "1" or the screen came from a push notification it goes to
     * Home; otherwise it just finishes.
     */
    public void Fechar_Loja() {
        Log.d("WSX", "Fechar_Loja");
        GravaAbreCapa();

        bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        cursor = bancodados.rawQuery("select applinks from temp_varios", null);
        cursor.moveToFirst();
        String applinks = cursor.getString(cursor.getColumnIndexOrThrow("applinks"));
        bancodados.close();

        //origem PushNotifications é da mensagem push
        if ((applinks.equals("1")) || (origem.equals("PushNotifications"))) {
            Log.d("WSX","Veio de applinks, vai para home");
            Home();
        } else {
            Log.d("WSX","Applinks nao é igual a 1" + applinks);
            Log.d("WSX", "Finish");
            this.finish();
        }
    }

    public void Confirmar_Sair() {
        // Leaving is asked for only when a basket exists; "SIM" runs Fechar_Loja and "NÃO" closes
        // the dialog and stays.
        AlertDialog.Builder msg = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        msg.setTitle("Aviso");
        msg.setMessage("Saindo da Loja você perderá as informações da sua cesta. Você quer sair ?");
        msg.setIcon(R.drawable.ecomalerta);
        msg.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Fechar_Loja();
            }
        });
        msg.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }});
        msg.show();
    }

    /**
     * Simple dialog with a title, a message and an ok button that only closes it.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);

        alerta.setTitle(titulo);

        alerta.setMessage(mensagem);
        alerta.setNeutralButton("ok", null);

        alerta.show();
    }

    /**
     * The first call, right after onCreate, is skipped with the resume flag because onCreate
     * already did this work. On each later return the open order is deleted, the buyer id is read
     * again, the buttons are updated and the basket icon is checked again.
     */
    @Override
    public void onResume() {  // After a pause OR at startup
        super.onResume();

        if (resume == 0) {
            resume = 1;
        } else {

            Log.d("WSX", "ON RESUME do ECOMMARKETFEDD");

            Log.d("WSX", "ON RESUME do ECOMMARKETFEDD loja: " + lojaid);
            Log.d("WSX", "ON RESUME do ECOMMARKETFEDD start: " + start);

            //APAGA PEDIDO ABERTO E SEUS ITENS
            bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from pedido where status='aberto'", null);
            if ((cursor.getCount() != 0)) {
                cursor.moveToFirst();
                // Only the item of the first 'aberto' order loses its item rows, while the next
                // statement deletes every 'aberto' order.
                sqlstring = "DELETE FROM pedido_item WHERE item=" + cursor.getInt(cursor.getColumnIndexOrThrow("item")) + "";
                Log.d("WSX", "sqlstring: " + sqlstring);
                bancodados.execSQL(sqlstring);
                sqlstring = "DELETE from pedido where status='aberto'";
                Log.d("WSX", "sqlstring: " + sqlstring);
                bancodados.execSQL(sqlstring);
            }
            bancodados.close();


            //BUSCA ECOMUSERID
            ecomuserid = "0";
            try {
                    bancodados = EcomMarketFeed.this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    cursor = bancodados.rawQuery("select ecomuserid from ecomuser", null);
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        ecomuserid = cursor.getString(cursor.getColumnIndexOrThrow("ecomuserid"));
                    }
            } catch (Exception e) {
                Log.e("WSX", "Erro ao buscar CONEXDB onCreate2" + e.toString());
            } finally {
                bancodados.close();
            }

            Log.d("WSX", "Atualizando botoes ecomuser");
            BotoesEcomuser();

            new EcomMarketFeed.TaskConfereCesta().execute();

        }
    }

    /**
     * Restarts this activity with the intent that opened it and no transition animation, so
     * onCreate reads the saved state again.
     */
    public void Refresh() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Log.d("WSX", "FUNCAO REFRESH ATENÇÃO, ESTÁ DANDO FINISH E REINICIANDO A ATIVIDADE ECOMKARKETFEED");
        Log.d("WSX", "Finish");
        this.finish();
        startActivity(intent);

    }

    /**
     * Opens the product screen for the pid of the tapped row, with store and item 0 and this
     * screen as the origin.
     */
    public void ProdutoCheck() {
        try {
            Intent produtocheck = new Intent(EcomMarketFeed.this, EcomProduto.class);
            produtocheck.setAction(Intent.ACTION_MAIN);
            produtocheck.putExtra("lojaid", 0);
            produtocheck.putExtra("item", 0);
            produtocheck.putExtra("produtoid",pid );
            produtocheck.putExtra("origem", "ecommarketfeed");
            startActivity(produtocheck);

        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir EcomProduto" + e);
        }
    }

    /**
     * Opens the basket for the current store id.
     */
    public void EcomBuyBox() {
        try {
            Log.d("WSX", "Abrindo EcomBuyBox.class loja id=" + lojaid);
            Intent ecombuybox = new Intent(EcomMarketFeed.this, EcomBuyBox.class);
            ecombuybox.putExtra("lojaid", lojaid);
            ecombuybox.setAction(Intent.ACTION_MAIN);
            startActivity(ecombuybox);

        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir EcomBuyBox." + e);
        }
    }

    /**
     * Opens the registration screen with the user id and this activity as the origin.
     */
    public void Meu_Cadastro () {
        try {
            Intent meucadastroaction = new Intent(EcomMarketFeed.this, EcomMeuCadastro.class);
            meucadastroaction.putExtra("userid", userid);
            meucadastroaction.putExtra("origem", "EcomMarketFeed");
            meucadastroaction.setAction(Intent.ACTION_MAIN);
            startActivity(meucadastroaction);

        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB Meu_Cadastro" + e.toString());
        }
    }

    public void EcomMeusEnderecos() {
        try {
            Intent e = new Intent(EcomMarketFeed.this, EcomMeusEnds.class);
            e.putExtra("userid", userid);
            e.setAction(Intent.ACTION_MAIN);
            startActivity(e);

        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar" + e);
        }
    }

    /**
     * Opens the store information screen for the current store id.
     */
    public void EcomLojaInfo() {
        try {
            Intent loja_info = new Intent(EcomMarketFeed.this, EcomLojaInfo.class);
            loja_info.setAction(Intent.ACTION_MAIN);
            loja_info.putExtra("lojaid", lojaid);
            startActivity(loja_info);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutosInfo." + e);
        }
    }

    /**
     * Starts free-form speech recognition in Brazilian Portuguese; a device without a recognizer
     * gets a short toast instead. The result arrives in onActivityResult under
     * REQ_CODE_SPEECH_INPUT.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    @Override // Override onActivityResult method
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // The first recognition result, the best match, goes into the search box, and the
                // search runs as if typed.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    texto_busca.setText(result.get(0));

                    BuscaUsuario();
                }
                break;
            }
        }
    }


}
