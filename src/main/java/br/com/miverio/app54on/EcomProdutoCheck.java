/*
 * Shows the detail page for one product, lets the user buy it and keeps a local SQLite order line
 * for it. onCreate reads connection and login data from two local databases, then
 * BuscaDadosProdutoOnline starts TaskJson2, which fetches product and store delivery data on a
 * worker thread. On success it stores that data, creates the order line when item is 0, starts the
 * stock and postal freight checks (ConsultaFreteeEstoque) and draws the page (MontaPagina).
 * MontaPagina runs again in onResume after the option screens write pedido_item rows, recomputing
 * price and option-button state. Background tasks and UI callbacks share many plain fields, so
 * each task's result is only read in its onPostExecute or later.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A single Activity holds all state; the int item is the key that ties the pedido row and its
 * pedido_item rows together in the local database.
 */
public class EcomProdutoCheck extends Activity {


    /**
     * Shows the store's general notice (avisogeral), rendered as HTML in MontaPagina.
     */
    protected TextView Aviso;

    ProgressBar progressbar;
    ProgressBar spinnerfoto;
    ProgressBar spinnerfretes;
    protected TextView Linha1;
    protected TextView texto;
    String Linhatemp;


    ImageView Waiting;
    protected TextView FretesTexto;
    protected TextView leg_opcoes;

    protected TextView ValorUnitario;
    protected TextView ValorUnitariopromo;
    protected TextView ValorTotal;
    protected TextView Quantidade;
    TextView edit_observacoes;
    protected TextView Leg_Observacoes;

    ProgressDialog pd;
    /**
     * Delivery-address id from the product reply; it is written to pedido_usuario as an Integer,
     * so an empty or non-numeric value makes that update throw.
     */
    String ecomuserendid = "";
    String msgerrofrete = "";
    String ret_info_correios = "";
    private String URL_WS;
    String URL_WS5;
    /**
     * Passed to the option screens; BotoesOpcoesAtualizarEstado sets "1" while no option is chosen
     * yet and "0" once at least one is.
     */
    String opcoes_mobilidade = "1";
    /**
     * Server flag; "1" shows the read-more button, except for Delivery stores.
     */
    String pBtMais = "0";
    private String page;
    String p1nome;
    String p1descricao;
    String p1codigo;
    /**
     * Display order of the product, stored as the integer column ordem; it must be numeric or the
     * insert throws.
     */
    String PSq;//sequencial
    /**
     * HTML text built from the complemento of each pedido_item row, one "<br>"-prefixed line per
     * chosen option.
     */
    String Linhadados = "";
    /**
     * "1" makes the order notes field and its label visible.
     */
    String pAo = "0";
    String pTamanho;
    String pCustom1;
    String pCustom2;
    String pCustom3;
    String pCustom1_id;
    String pCustom2_id;
    String pCustom3_id;

    /**
     * Per option slot, selects which option screen opens: "1", "2" or "3"; with "3" the slot needs
     * at least the matching max count of rows.
     */
    String pCustom1_esc;
    String pCustom2_esc;
    String pCustom3_esc;

    /**
     * Minimum number of pedido_item rows a slot with selection type "3" needs before its button
     * turns green; parsed with Integer.parseInt.
     */
    String pCustom1max;
    String pCustom2max;
    String pCustom3max;

    String pItens;
    String pPreco;
    /**
     * Pricing mode from the server; "unico" makes PreInsereProduto insert a priced pedido_item row
     * at once, and "custom_preco" prefixes the shown price with "A partir de".
     */
    String pPreco_Calculado;
    String pCodigo;
    String pId;
    String pDescricao;
    String pCat;
    String pDestaque;
    String pQuant;
    String pPromoNome;
    String pPromoArquivo;
    /**
     * pmaiorvalor is never read or written again after this declaration in the shown code.
     */
    float pmaiorvalor = 0;
    String fretes = "";

    String imagem = "";
    String imagemurl = "";

    String foto1is = "";
    /**
     * Index of the photo currently shown in the large view ("1" to "4"), handed to the zoom
     * screen.
     */
    String foto = "1";
    String CadastroArquivo = "";

    int qtitens = 0;
    String imagemexiste = "";
    /**
     * Stock control flag from the store data: "1" means stock is checked and limits the plus
     * button.
     */
    String estoque = ""; // controle de estoque 0-não 1-sim

    String activity_origem = "EcomProcutoCheck";
    String acaoseguinte = "Menu Inicial";
    /**
     * The three ids below start from the launching Intent; lojaid and produtoid can be overwritten
     * later by server data and by the pedido row.
     */
    int lojaid;// id da loja clicada
    int item; // item clicado
    int produtoid; //id do produto clicado
    String origem = "";
    int pid;
    int pitem;
    String pcodigo;
    String pcomplemento;
    float pvalor;
    int produtosubid;

    /**
     * Shared result code: TaskJson2, the stock reply, the login replies and the click-registration
     * reply all overwrite it, and onResume rebuilds the page only while it reads "SUCCESS".
     */
    String ret_info = "Failure";
    /**
     * Store delivery status from the product reply; "SUCCESS" is needed for the add button to be
     * shown in MontaPagina.
     */
    String ret_entrega = "";
    String ret_erro = "";
    String ret_info_json5 = "";
    String msgerrojson5 = "";
    String msgadm;
    String msgaviso;
    String msgerrodebug;
    String alguma_entrega;
    String erro;
    String exist;
    /**
     * Units in stock from the stock service; stays 0 until that reply arrives.
     */
    int quant_disponivel;

    int altura;
    int largura;
    /**
     * Name of the app's main database, opened and closed around each query; nomebancousuario names
     * the separate database with login data.
     */
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    Cursor cursortemp;
    String ecomuserid = "";
    String transportadora = "";
    int prazosedex = 0;
    int prazopac = 0;
    float valorsedex = 0;
    float valorpac = 0;
    String erropac = "";
    String errosedex = "";
    String msgerrosedex = "";
    String msgerropac = "";

    /**
     * Row count of the last query, reused by several methods.
     */
    int registros = 0;
    /**
     * Quantity of the order line; loaded from pedido, changed by the plus and minus buttons and
     * saved back by Refresh.
     */
    int pquantidade;

    String str;
    /**
     * Unit price of the order line: the sum of the valor column of all its pedido_item rows,
     * computed in MontaPagina.
     */
    float valor;
    String desctemp = "";
    String observacoesdigitado = "";
    String email = "";
    String complemento = "";
    int contador = 0;
    /**
     * Number of postal freight replies received; freight error alerts appear only from the second
     * reply onward.
     */
    int jsoncorreioscontador = 0;
    /**
     * Set to 1 when the postal freight request or its parsing fails, which keeps the freight text
     * and button visible.
     */
    int json_erro_correios = 0;


    /* MENSAGENS */
    String fretesmsg = "";
    /**
     * Postal freight text built by Atualiza_Msg_Frete and appended after the home-delivery line.
     */
    String fretesmsgcorreios = "";
    String buttonCestaShow = "True";

    String msgloja = "";

    /**
     * Step flags: etapaestoque and etapacorreios become 1 when the stock or freight step is done
     * or not needed; etapaopcoes is 1 only when every option slot is complete.
     */
    int etapaestoque = 0;
    int etapacorreios = 0;
    int etapaopcoes = 0;
    /**
     * Set to "1" by LiberaBotaoAdicionar and never reset, so once any condition holds the add
     * button stays allowed.
     */
    String oktogo = "";
    String conexdb = "";
    String cli = "";
    String codguia = "";
    String sqlstring = "";

    String userid;

    /**
     * mHandleradm holds the delayed share tip; every button click and the exit paths cancel it
     * with removeCallbacksAndMessages(null).
     */
    private Handler mHandler = new Handler();
    private Handler mHandleradm = new Handler();
    /**
     * "True" tells the user the line is charged at the highest option price; it is also passed to
     * the option screens.
     */
    String preco3max;

    /**
     * Old price shown struck through as "De" when not empty; the current sum is then shown as
     * "Por".
     */
    String pPrecopromo = "";
    String pPprecopromodata = "";


    String pTipo1 = "";
    String pTipo2 = "";
    String pTipo3 = "";

    String URL_WS2 = "";

    String pImagemProduto = "";

    String erro_conexao = "";
    String lojanome = "";
    String classe = "";
    String categoria = "";
    String sitobs = "";
    String sit = "";
    String fone = "";
    String endereco = "";
    String demo = "";
    String vitrine = "";

    /**
     * Delivery availability per channel from the server, "OK" or "NOK"; when home delivery is
     * "NOK" its fee, days and margin are forced to zero.
     */
    String entrega_correios = "NOK";
    String entrega_transportadora = "NOK";
    String entrega_telentrega = "NOK";
    Float tx_telentrega;
    int prazo_telentrega;
    int margem_telentrega;
    String freterepetir = "";
    String codigo = "";
    String logado = "";
    String logadotipo = "";
    String erroconexao = "";


    String custom = "";
    String valorminimo;
    String avisogeral = "";

    float scale;
    /**
     * Copies of the ids the screen was opened with, kept before later code overwrites lojaid, item
     * and produtoid.
     */
    int entradalojaid = 0;
    int entradaitem = 0;
    int entradaprodutoid = 0;


    /**
     * Share-tip settings: the tip shows only for origin "preview" with share "1" and event "0",
     * after sugestaotimer milliseconds.
     */
    String sugestaoshare = "0";
    String sugestaoevento = "0";
    String sugestaotimer = "0";

    String sharecount = "";

    ImageView buttonFoto;
    ImageView buttonFoto1;
    ImageView buttonFoto2;
    ImageView buttonFoto3;
    ImageView buttonFoto4;

    /**
     * Per-photo flags; "1" means the matching thumbnail is loaded.
     */
    String f1 = "0";
    String f2 = "0";
    String f3 = "0";
    String f4 = "0";

    /**
     * Image file names appended to the base image URL from resources.
     */
    String f1arq = "";
    String f2arq = "";
    String f3arq = "";
    String f4arq = "";

    String imgtemp = "";

    protected TextView Texto;

    Button button;
    Button buttonLoja;
    Button buttonAdicionar;
    Button buttonPerguntar;
    Button buttonLeiaMais;
    ImageButton buttonMais;
    ImageButton buttonMenos;
    Button buttonFrete;
    Button buttonOpcao1;
    Button buttonOpcao2;
    Button buttonOpcao3;

    String urlimg;
    String urlimgthumbs;

    ImageButton buttonVoltarPadrao;
    ImageButton buttonShareAll;
    protected TextView ShareNumber;

    /**
     * Wires the screen, reads connection and login data, then starts the online product fetch;
     * every later step runs from that fetch's callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomprodutocheck);
        Log.e("WSX", "********************* EcomProdutoCheck *********************");

        /* RECEBE OS VALORES DAS INTENTS ANTERIORES */
        lojaid = getIntent().getIntExtra("lojaid", 0);
        // An item of 0 means no order line exists yet; PreInsereProduto then creates one after the
        // fetch.
        item = getIntent().getIntExtra("item", 0);
        produtoid = getIntent().getIntExtra("produtoid", 0);
        // origem controls several branches: "lojasadapter" empties the basket here,
        // "ecommarketfeed" hides the store button and "preview" enables the share tip.
        origem = getIntent().getStringExtra("origem");

        Log.d("WSX", "Origem: " + origem + " (extra)");

        Log.d("WSX", "recheck_frete:  desnecessária");

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Sair();
            }
        });


        Waiting = (ImageView) findViewById(R.id.waiting);
        RequestBuilder<Drawable> requestBuilder =
                Glide.with(this)
                        .load(R.drawable.loading2)
                        .placeholder(R.drawable.loading2);
        requestBuilder.into(Waiting);

        urlimg = getString(R.string.urlimglojas);
        urlimgthumbs = getString(R.string.urlimglojasthumbs);


        //Esvazia a CESTA quando chega da Home (lojasadapter.java)
        if (origem.equals("lojasadapter")) {
            Log.d("WSX", "Esvaziando CESTA porque veio da Home (lojasadapter.java)");
            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                sqlstring = "DELETE from pedido";
                Log.d("WSX", "sqlstring: " + sqlstring);
                bancodados.execSQL(sqlstring);
                sqlstring = "DELETE from pedido_item";
                Log.d("WSX", "sqlstring: " + sqlstring);
                bancodados.execSQL(sqlstring);
            } catch (Exception e) {
                MensagemAlerta("Erro", "Erro ao fechar loja." + e);
            } finally {
                bancodados.close();
            }
        }

        // Keeps the launch values before the server reply and PreInsereProduto change lojaid, item
        // and produtoid.
        entradalojaid = lojaid;
        entradaitem = item;
        entradaprodutoid = produtoid;

        Log.d("WSX", "lojaid : " + lojaid);
        Log.d("WSX", "item : " + item);
        Log.d("WSX", "produtoid : " + produtoid);
        Log.d("WSX", "origem : " + origem);


        // Screen density; stored in scale, which no shown method reads.
        scale = getResources().getDisplayMetrics().density;

        //SETA FORMATAÇÃO DO VALOR MONETÁRIO
        precision = new DecimalFormat("0.00");

        //progress bar principal e auxiliar de fotos
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        // The main progress bar is hidden by TaskJson5; the freight spinner is hidden when the
        // postal freight reply arrives.
        spinnerfoto = (ProgressBar) findViewById(R.id.spinnerfoto);
        spinnerfretes = (ProgressBar) findViewById(R.id.spinnerfretes);

        buttonShareAll = (ImageButton) findViewById(R.id.buttonShareAll);
        buttonShareAll.setOnClickListener(myButtonListener);
        ShareNumber = (TextView) findViewById(R.id.sharenumber);

        buttonLoja = (Button) findViewById(R.id.buttonLoja);

        buttonAdicionar = (Button) findViewById(R.id.buttonAdicionar);
        buttonAdicionar.setOnClickListener(myButtonListener);
        // The add button starts hidden; only MontaPagina and LiberaBotaoAdicionar make it visible.
        Log.d("WSX", "Botao adicionar é identificado, partindo sempre de visible GONE");

        buttonPerguntar = (Button) findViewById(R.id.buttonPerguntar);
        buttonLeiaMais = (Button) findViewById(R.id.buttonleiamais);
        buttonMais = (ImageButton) findViewById(R.id.buttonMais);
        buttonMenos = (ImageButton) findViewById(R.id.buttonMenos);
        buttonFrete = (Button) findViewById(R.id.buttonFrete);
        FretesTexto = (TextView) findViewById(R.id.fretes);
        leg_opcoes = (TextView) findViewById(R.id.leg_opcoes);
        buttonOpcao1 = (Button) findViewById(R.id.buttonOpcao1);
        buttonOpcao1.setOnClickListener(myButtonListener);
        buttonOpcao2 = (Button) findViewById(R.id.buttonOpcao2);
        buttonOpcao2.setOnClickListener(myButtonListener);
        buttonOpcao3 = (Button) findViewById(R.id.buttonOpcao3);
        buttonOpcao3.setOnClickListener(myButtonListener);

        Aviso = (TextView) findViewById(R.id.aviso);

        ValorUnitario = (TextView) findViewById(R.id.valorunitario);
        ValorUnitariopromo = (TextView) findViewById(R.id.valorunitariopromo);
        ValorTotal = (TextView) findViewById(R.id.valortotal);
        Quantidade = (TextView) findViewById(R.id.quantidade);
        edit_observacoes = (TextView) findViewById(R.id.observacoes);
        Leg_Observacoes = (TextView) findViewById(R.id.leg_observacoes);


        // BUSCA O CONEXDB PARA CONEXÃO EXTERNA
        try {
            // conexdb is the base URL every web-service call is built on; if this read fails it
            // stays empty and all later requests fail.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config",
                    null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor
                    .getColumnIndexOrThrow("conexdb"));
            // ecomuserid identifies the buyer; "0" or empty makes ProdutoPerguntar try a direct
            // login before opening the question screen.
            cursor = bancodados.rawQuery("select ecomuserid from ecomuser",
                    null);
            cursor.moveToFirst();
            ecomuserid = cursor.getString(cursor
                    .getColumnIndexOrThrow("ecomuserid"));
            Log.d("WSX", "ECOMUSERID " + ecomuserid);
        } catch (Exception e) {
            Log.e("WSX", "Erro ao buscar CONEXDB onCreate" + e.toString());
        } finally {
            bancodados.close();
        }

        // BUSCA VALORES EDITORA, GUIA E LOGIN
        try {
            // Login data lives in its own database; the values are read only when exactly one row
            // exists, otherwise they keep their defaults.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);

            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
            registros = cursor.getCount();
            if (registros == 1) {
                cursor.moveToFirst();
                cli = cursor.getString(cursor
                        .getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor
                        .getColumnIndexOrThrow("guia"));
            }

            cursor = bancodadosusuario.rawQuery("select free1,codigo from login", null);
            registros = cursor.getCount();
            if (registros == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor
                        .getColumnIndexOrThrow("free1"));
                // CODIGO DO ASSOCIADO OU ANUNCIANTE
                codigo = cursor.getString(cursor
                        .getColumnIndexOrThrow("codigo"));
            }

        } catch (Exception e) {
            Log.e("WSX 2", e.toString());
        } finally {
            bancodadosusuario.close();
        }
        // Login kind follows the length of codigo: null, empty or the text "null" means not logged
        // in, 12 characters means ASSOCIADO and any other length means ANUNCIANTE, e.g. a
        // 6-character code gives ANUNCIANTE.
        if (codigo == null || codigo.length() == 0 || codigo.equals("null")) {
            logado = "NÃO";
        } else {
            logado = "SIM";
            if (codigo.length() == 12) {
                logadotipo = "ASSOCIADO";
            } else {
                logadotipo = "ANUNCIANTE";
            }
        }

        Log.d("WSX", "CODGUIA:" + codguia);
        Log.d("WSX", "CLI (EDITORA):" + cli);
        Log.d("WSX", "LOGADO:" + logado);
        Log.d("WSX", "LOGADOTIPO:" + logadotipo);
        Log.d("WSX", "codigo:" + codigo);

        // TITULO DA PAGINA - PRODUTO
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // The debug resource flag puts the item number in the title.
        if (msgerrodebug.equals("On")) {
            setTitle("ecomprodutocheck " + item);
        } else {
            setTitle("Detalhes do Produto");
        }

        //INICIA VARIAVEIS IMG
        buttonFoto = (ImageView) findViewById(R.id.buttonFoto);
        buttonFoto1 = (ImageView) findViewById(R.id.buttonFoto1);
        buttonFoto2 = (ImageView) findViewById(R.id.buttonFoto2);
        buttonFoto3 = (ImageView) findViewById(R.id.buttonFoto3);
        buttonFoto4 = (ImageView) findViewById(R.id.buttonFoto4);

        // One shared listener handles every button, switching on the view id.
        buttonFoto.setOnClickListener(myButtonListener);
        buttonFoto1.setOnClickListener(myButtonListener);
        buttonFoto2.setOnClickListener(myButtonListener);
        buttonFoto3.setOnClickListener(myButtonListener);
        buttonFoto4.setOnClickListener(myButtonListener);
        BuscaDadosProdutoOnline();
    }

    /**
     * Back deletes the current order line and leaves through Sair, so an item that was not added
     * does not stay in the basket.
     */
    @Override
    public void onBackPressed() {
        RemoveItem();
    }

    /**
     * Builds the product request URL from the connection base, user, product, guide and origin,
     * then fetches it on a worker thread.
     */
    public void BuscaDadosProdutoOnline() {
        Log.d("WSX", "BuscaDadosProdutoOnline()");
        // Reset first so an earlier success cannot be read as the result of this request.
        ret_info = "Failure";
        erro_conexao.equals("NÃO");
        URL_WS2 = conexdb + "services/ecom/ret_produto_check.php?" + "userid=" + userid + "&pid=" + produtoid + "&cat=0&codguia=" + codguia + "&origem=" + origem;
        new TaskJson2().execute();
    }

    /**
     * Fetches the product; the worker thread only parses and stores, and all UI work and follow-up
     * steps run in onPostExecute on the main thread.
     */
    private class TaskJson2 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("WSX", "BACKGROUND taskjson2 " + URL_WS2);
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONFile2(URL_WS2);
            return null;
        }

        /**
         * Success: store data in temporaria and pedido_usuario, create the order line if needed,
         * start stock and freight checks and draw the page; "VAZIO" means the product is no longer
         * offered.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (erro_conexao.equals("SIM")) {
                MensagemAlerta("Erro", "Houve um erro ao recuperar os dados deste produto");
            } else {
                if (ret_info.toUpperCase().equals("SUCCESS")) {

                    // Store delivery data is written to the single temporaria row (id=1) that
                    // other screens read; sitobs, when not empty, is shown as a notice.
                    if (ret_entrega.toUpperCase().equals("SUCCESS")) {
                        try {

                            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                            //UPDATE TEMPORARIA TABELA
                            sqlstring = "UPDATE temporaria set categoria=?,valorminimo=?,vitrine=?,demo=?,recheck_frete=?,  estoque=?,lojanome=?,loja=?,classe=?,sit=?, sitobs=?, correios=?,transportadora=?,telentrega=?,tx_telentrega=?,prazo_telentrega= ? ,margem_telentrega= ? ,fone= ? ,endereco= ? ,msg= ? where id=1";
                            bancodados.execSQL(sqlstring, new Object[]{categoria, valorminimo, vitrine, demo, freterepetir, estoque, lojanome, String.valueOf(lojaid), classe, sit, sitobs, entrega_correios, entrega_transportadora, entrega_telentrega, String.valueOf(tx_telentrega), prazo_telentrega, margem_telentrega, fone, endereco, msgloja});
                            Log.d("WSX", sqlstring);
                            // UPDATE PEDIDO ECOMUSERENDID
                            sqlstring = "update pedido_usuario set ecomuserendid=?";
                            // ecomuserendid is converted to Integer, so a non-numeric value throws
                            // here and is only logged, leaving pedido_usuario unchanged.
                            bancodados.execSQL(sqlstring, new Object[]{Integer.valueOf(ecomuserendid)});
                            Log.d("WSX", activity_origem + " " + sqlstring);

                        } catch (Exception e) {
                            Log.d("WSX erro", activity_origem + e.toString());
                        } finally {
                            bancodados.close();
                        }
                        bancodados.close();
                        Log.d("WSX", "estoque " + estoque);
                        if (!sitobs.equals("")) {
                            MensagemAlerta("Aviso", sitobs);
                        }
                    } else {// problema com os dados de entrega
                        // Without delivery data a non-showcase store warns the user, adding the
                        // server message on a new line when present; the add button is hidden
                        // either way.
                        if (vitrine.equals("False")) {
                            msgaviso = "Não foi possível calcular valor e formas de entrega no momento.";
                            if (!msgerrojson5.equals("")) {
                                msgaviso = msgaviso + "\n" + msgerrojson5;
                            }
                            MensagemAlerta("Aviso", msgaviso);
                        }
                        DesabilitarBotaoAdicionar();
                    }
                    //item 0: ainda nao existe linha do pedido, cria
                    if (item == 0) {
                        // Only a new visit needs an order line; when item came from the Intent the
                        // existing line is reused.
                        PreInsereProduto();
                    }
                    // Freight and stock checks start before the page is drawn and finish later,
                    // each calling Atualiza_Msg_Frete or setting step flags on return.
                    ConsultaFreteeEstoque();
                    MontaPagina();

                } else if (ret_info.toUpperCase().equals("VAZIO")) {
                    Log.d("WSX", "ret info VAZIO");
                    MensagemAlerta("Erro", "Desculpe, mas este produto não está mais disponível.");
                } else {
                    Log.d("WSX", "ret info nao sei");
                    MensagemAlerta("Erro", "Houve um erro ao recuperar os dados deste produto");
                }
            }
        }
    }

    /**
     * Parses the product reply: a "retorno" array whose first element carries the status "r" and
     * the store id "ljid"; on success each element is inserted into ecom_produtos and copied into
     * fields, so the last element's values win.
     */
    private void JSONFile2(String string) {
        try {
            // GetHttp yields an empty page on any network error, so the tokenizer throws and
            // ret_info stays "Failure".
            page = new GetHttp(string).page;
            JSONArray jArray = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
            JSONObject object;
            object = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            ret_info = object.getString("r");
            // The store id from the server replaces the one from the Intent and is what later
            // requests and inserts use.
            lojaid = Integer.valueOf(object.getString("ljid"));
            Log.d("WSX", "init read ecom_produtos");

            Log.d("WSX", "abrindo banco de dados...");
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // This test is case-sensitive, unlike the uppercase comparison in onPostExecute, so
            // only an exact "SUCCESS" stores anything.
            if (ret_info.equals("SUCCESS")) {
                for (int i = 0; i < jArray.length(); i++) {
                    object = (JSONObject) new JSONTokener(jArray.getString(i)).nextValue();

                    pPromoNome = object.getString("nm");
                    ecomuserendid = object.getString("ecomuserendid");

                    Log.d("WSX", "produto " + pPromoNome);

                    pCodigo = object.getString("cd");
                    pId = object.getString("id");
                    pDescricao = object.getString("ds");
                    pBtMais = object.getString("btlm");
                    // The file name is the product id plus "_1.jpg", e.g. id 57 gives "57_1.jpg".
                    pPromoArquivo = object.getString("id") + "_1.jpg";
                    pPreco = object.getString("pr");
                    pPrecopromo = object.getString("pp");
                    pPprecopromodata = object.getString("ppd");
                    pCat = object.getString("ct");
                    pDestaque = object.getString("dt");
                    pPreco_Calculado = object.getString("pc");

                    pTipo1 = object.getString("tipo1");
                    pTipo2 = object.getString("tipo2");
                    pTipo3 = object.getString("tipo3");

                    pCustom1_id = object.getString("i1");
                    pCustom2_id = object.getString("i2");
                    pCustom3_id = object.getString("i3");

                    pCustom1_esc = object.getString("e1");
                    pCustom2_esc = object.getString("e2");
                    pCustom3_esc = object.getString("e3");

                    pTamanho = object.getString("to");

                    pCustom1 = object.getString("c1");
                    pCustom2 = object.getString("c2");
                    pCustom3 = object.getString("c3");

                    pCustom1max = object.getString("x1");
                    pCustom2max = object.getString("x2");
                    pCustom3max = object.getString("x3");

                    pItens = object.getString("i");

                    pAo = object.getString("ao");
                    PSq = object.getString("sq");
                    pQuant = object.getString("qt"); // QUANTIDADE

                    preco3max = object.getString("px3");
                    pImagemProduto = object.getString("img");

                    sugestaoshare = object.getString("sush");
                    sugestaoevento = object.getString("sushev");
                    sugestaotimer = object.getString("sushtm");

                    f1 = object.getString("f1");
                    f2 = object.getString("f2");
                    f3 = object.getString("f3");
                    f4 = object.getString("f4");

                    f1arq = object.getString("f1arq");
                    f2arq = object.getString("f2arq");
                    f3arq = object.getString("f3arq");
                    f4arq = object.getString("f4arq");

                    sharecount = object.getString("shcnt");

                    sqlstring = "INSERT INTO ecom_produtos (f1,f2,f3,f4,nome,codigo,id,descricao,arquivo,preco,cat,destaque,preco_calculado, custom1_id, custom2_id, custom3_id, custom1_esc, custom2_esc, custom3_esc,tamanho,custom1, custom2, custom3, custom1max, custom2max, custom3max, preco3max,itens,ao,ordem,quantidade,imagem) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    Log.d("WSX", "sqlstring: " + sqlstring);

                    Log.d("WSX", "inserindo no banco de dados...");
                    // ordem and quantidade are converted with Integer.valueOf, so a non-numeric sq
                    // or qt throws and stops the loop before the delivery fields are read.
                    bancodados.execSQL(sqlstring, new Object[]{f1, f2, f3, f4, pPromoNome, pCodigo, pId, pDescricao, pPromoArquivo, pPreco, pCat, pDestaque, pPreco_Calculado, pCustom1_id, pCustom2_id, pCustom3_id, pCustom1_esc, pCustom2_esc, pCustom3_esc, pTamanho, pCustom1, pCustom2, pCustom3, pCustom1max, pCustom2max, pCustom3max, preco3max, pItens, pAo, Integer.valueOf(PSq), Integer.valueOf(pQuant), pImagemProduto});
                    //DADOS DE ENTREGA DA LOJA
                    ret_entrega = object.getString("ret_entrega");
                    msgerrojson5 = object.getString("msg_erro");
                    demo = object.getString("demo");
                    vitrine = object.getString("vitrine");
                    lojanome = object.getString("lojanome");
                    fone = object.getString("fn");
                    endereco = object.getString("ed");
                    msgloja = object.getString("mg");
                    estoque = object.getString("estoque");
                    classe = object.getString("classe");
                    sit = object.getString("sit");
                    sitobs = object.getString("sitobs");
                    categoria = object.getString("cat");
                    alguma_entrega = object.getString("tx_res");

                    entrega_correios = object.getString("tx_res_correios");
                    entrega_transportadora = object.getString("tx_res_transportadora");

                    entrega_telentrega  = object.getString("tx_res_telentrega");

                    // When home delivery is "NOK" its fee, days and margin are zeroed without
                    // reading their keys, which may be absent.
                    if(entrega_telentrega.equals("NOK")){
                        tx_telentrega = Float.valueOf("0.00");
                        prazo_telentrega = 0;
                        margem_telentrega=0;
                    }else{
                        tx_telentrega = Float.valueOf( object.getString("tx_telentrega"));
                        prazo_telentrega=Integer.parseInt(object.getString("prazo_telentrega"));
                        margem_telentrega = Integer.parseInt(object.getString("margem_telentrega"));
                    }

                    valorminimo = object.getString("valorminimo");
                    avisogeral = object.getString("avisogeral");

                }
                Log.d("WSX", "Sincronizado ecom:ecom_produtos com sucesso");
            }
        } catch (Exception e) {
            Log.e("WSX 2", e.toString());
        } finally {
            Log.d("WSX", "fechando banco de dados...");
            bancodados.close();
        }
    }


    /**
     * Replaces any open order line with a new one: deletes open lines and their options, picks the
     * next item number after the closed ones and inserts pedido plus, when the price is fixed, one
     * pedido_item row.
     */
    public void PreInsereProduto() {
        // DELETA PEDIDOS ANTIGOS/OPCOES ANTIGAS/ITENS ANTIGOS
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from pedido where status='aberto'", null);
            registros = cursor.getCount();
            //SE TIVER UM PEDIDO ABERTO
            if (registros != 0) {
                // Only the first open line's options are deleted; the pedido delete below then
                // removes every open line.
                cursor.moveToFirst();
                int dbitem_aberto = cursor.getInt(cursor
                        .getColumnIndexOrThrow("item"));
                //APAGA TODAS OPCOES REFERENTES A ESSE ITEM
                sqlstring = "DELETE FROM pedido_item WHERE item=" + dbitem_aberto;
                Log.d("WSX", "sqlstring: " + sqlstring);
                bancodados.execSQL(sqlstring);
            }
            sqlstring = "DELETE from pedido where status='aberto'";
            Log.d("WSX", "sqlstring: " + sqlstring);
            bancodados.execSQL(sqlstring);
        } catch (Exception e) {
            Log.e("WSX", "erro: " + e.toString());
        } finally {
            cursor.close();
            bancodados.close();
        }

        //GERA A VARIAVEL GLOBAL ITEM QUE ENVIAREI PARA PROXIMAS ACTIVITYS
        try {

            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // The new item number is the highest closed item plus one, e.g. closed items 1, 2 and
            // 5 give 6; with no closed line it is 1.
            cursor = bancodados.rawQuery("SELECT item from pedido where status='fechado' order by item desc limit 1", null);
            registros = cursor.getCount();
            if (registros == 1) {
                cursor.moveToFirst();
                item = cursor.getInt(cursor
                        .getColumnIndexOrThrow("item"));
                item++;
            } else {
                item = 1;
            }
        } catch (Exception e) {
            Log.e("WSX", "erro: " + e.toString());
        } finally {
            cursor.close();
            bancodados.close();
        }


        // INSERE O PEDIDO PARA INICIAR O PEDIDO NA TABELA
        try {
            Log.d("WSX", " pid: " + pId + " loja: " + lojaid);

            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // lojaid and item go straight into the SQL text while user-visible fields are bound;
            // the line starts with quantity 1 and valor 0 because the price lives in pedido_item.
            sqlstring = "INSERT INTO pedido (lojaid,item,nome, descricao,produtoid,complemento,valor,quantidade,codigo ) VALUES ( " + lojaid + "," + item + ",?,?,?,'',0,1,?)";
            Log.d("WSX", "sqlstring: " + sqlstring);
            bancodados.execSQL(sqlstring, new Object[]{pPromoNome, pDescricao, Integer.valueOf(pId), pCodigo});

            //INSERE UM ITEM IGUAL AO PRODUTO QUANDO O PRECO E UNICO
            Log.d("WSX", " pPreco_Calculado:" + pPreco_Calculado);
            // A fixed-price product gets one pedido_item row carrying the product price, so
            // MontaPagina's sum is that price at once.
            if (pPreco_Calculado.equals("unico")) {
                sqlstring = "INSERT INTO pedido_item (lojaid,item,nome,produtoid, descricao,complemento,valor,codigo,obs) VALUES ( ";
                sqlstring = sqlstring + lojaid + "," + item + ",'',? ,?,'', ?,?,'')";
                Log.d("WSX", "sqlstring: " + sqlstring);
                bancodados.execSQL(sqlstring, new Object[]{Integer.valueOf(pId), pPromoNome, Double.valueOf(pPreco), pCodigo});
            }

            //PRODUTO SEM OPCOES
            if (pCustom1_id.equals("0") && pCustom2_id.equals("0") && pCustom3_id.equals("0")) {
                // A product without options and without fixed price also gets one priced row; a
                // product with options and no fixed price gets none until an option screen adds
                // rows.
                if (!pPreco_Calculado.equals("unico")) {
                    sqlstring = "INSERT INTO pedido_item (lojaid,item,nome, descricao, produtoid,complemento,valor,codigo,obs) VALUES ( ";
                    sqlstring = sqlstring + lojaid + "," + item + ",'',? ,?,'', ?,?,'')";
                    Log.d("WSX sql: ", sqlstring);
                    bancodados.execSQL(sqlstring, new Object[]{Integer.valueOf(pId), pPromoNome, Double.valueOf(pPreco), pCodigo});
                }

                Log.d("WSX 000: ", "VAI PARA PRODUTOCHECK");
            }
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir Seleciona e Avança." + e);
        } finally {
            bancodados.close();
        }
    }


    /**
     * Draws the page from the stored order line: loads photos, reads pedido and pedido_item for
     * item, sums the option prices into valor, shows unit and total price, then sets the
     * visibility of purchase controls and option buttons.
     */
    public void MontaPagina() {
        String prefixo = "";
        Log.d("WSX itens: ", "" + qtitens);
        // COLOCA FOTO NA TELA
        imagemurl = urlimg + f1arq;

        // The main photo always uses f1arq; Glide disk and memory caches are off so a replaced
        // server image is fetched again.
        Log.d("WSX", "Abrindo imagem com Glide f1arq: " + imagemurl);
        RequestBuilder<Drawable> requestBuilder =
                Glide.with(this)
                        .load(imagemurl)
                        .placeholder(R.drawable.dstimgna80x80)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.drawable.dstimgna80x80noimage);
        requestBuilder.into(buttonFoto);


        Log.d("WSX f1arq: ", f1arq);

        // Each thumbnail loads only when its flag is "1", using the same uncached request.
        if (f1.equals("1")) {
            imagemurl = urlimg + f1arq;

            /* Glide Library para abrir imagem */
            RequestBuilder<Drawable> requestBuilder1 =
                    Glide.with(this)
                            .load(imagemurl)
                            .placeholder(R.drawable.dstimgna80x80)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.drawable.dstimgna);
            requestBuilder1.into(buttonFoto1);
        }

        Log.d("WSX f2arq: ", f2arq);
        if (f2.equals("1")) {
            imagemurl = urlimg + f2arq;

            /* Glide Library para abrir imagem */
            RequestBuilder<Drawable> requestBuilder2 =
                    Glide.with(this)
                            .load(imagemurl)
                            .placeholder(R.drawable.dstimgna80x80)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.drawable.dstimgna);
            requestBuilder2.into(buttonFoto2);
        }
        Log.d("WSX f3arq: ", f3arq);
        if (f3.equals("1")) {
            imagemurl = urlimg + f3arq;

        /* Glide Library para abrir imagem */
            RequestBuilder<Drawable> requestBuilder3 =
                    Glide.with(this)
                            .load(imagemurl)
                            .placeholder(R.drawable.dstimgna80x80)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.drawable.dstimgna);
            requestBuilder3.into(buttonFoto3);
        }

        Log.d("WSX f4arq: ", f4arq);
        if (f4.equals("1")) {
            imagemurl = urlimg + f4arq;

        /* Glide Library para abrir imagem */
            RequestBuilder<Drawable> requestBuilder4 =
                    Glide.with(this)
                            .load(imagemurl)
                            .placeholder(R.drawable.dstimgna80x80)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.drawable.dstimgna);
            requestBuilder4.into(buttonFoto4);
        }


        // The store button is made visible only when the screen was not opened from the store
        // feed.
        if(!origem.equals("ecommarketfeed")){
            buttonLoja.setVisibility(View.VISIBLE);
            buttonLoja.setOnClickListener(myButtonListener);
        }
        buttonFrete.setOnClickListener(myButtonListener);

        buttonPerguntar.setVisibility(View.VISIBLE);
        buttonPerguntar.setOnClickListener(myButtonListener);

        buttonMais.setVisibility(View.VISIBLE);
        buttonMais.setOnClickListener(myButtonListener);
        buttonMenos.setVisibility(View.VISIBLE);
        buttonMenos.setOnClickListener(myButtonListener);

        ShareNumber.setText(sharecount);


        Log.d("WSX", "MontaPagina");

        //SISTEMA_INICIALIZA
        valor = 0;
        // Totals are reset because MontaPagina runs again on every resume and would otherwise add
        // the rows twice.
        pcomplemento = "";
        Linhadados = "";
        Linhatemp = "";
        Linha1 = (TextView) findViewById(R.id.linha1);

        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        // item is concatenated into the SQL; it is always an int, either from the Intent or from
        // PreInsereProduto.
        sqlstring = "select * from pedido WHERE item=" + item + " order by id";
        cursortemp = bancodados.rawQuery(sqlstring, null);
        registros = cursortemp.getCount();

        // No pedido row for item means the order line is missing, so only an alert is shown and
        // the rest of the page is left as is.
        if (registros <= 0) {
            MensagemAlerta("Aviso", "Houve um erro inesperado ao gerar esta página");
        } else {
            cursortemp.moveToFirst();
            pquantidade = cursortemp.getInt(cursortemp
                    .getColumnIndex("quantidade"));

            Log.d("WSX", "pquantidade: " + pquantidade);

            p1codigo = cursortemp.getString(cursortemp
                    .getColumnIndex("codigo"));

            p1nome = cursortemp.getString(cursortemp
                    .getColumnIndex("nome"));

            p1descricao = cursortemp.getString(cursortemp
                    .getColumnIndex("descricao"));
            produtoid = cursortemp.getInt(cursortemp
                    .getColumnIndex("produtoid"));
            // Rows are ordered by item_opcao so option text lines appear in slot order.
            cursor = bancodados.rawQuery("select * from pedido_item WHERE item=" + item + " order by item_opcao", null);
            cursor.moveToFirst();
            //quant sub produtos
            Log.d("WSX", "quant sub produtos: " + cursor.getCount());

            qtitens = cursor.getCount();

            if ("0" == "1") {
                if (qtitens > 2) {
                    Log.d("WSX itens: ", "" + qtitens);
                    CadastroArquivo = "p" + produtoid;
                    imagem = "p" + produtoid + "_1.jpg";
                    imagemurl = urlimg + imagem;
                    Log.d("WSX IMAGEM: ", imagem);
                }
                if (qtitens == 2) {
                    Log.d("WSX itens: ", "" + qtitens);
                    imagem = "ps" + produtosubid + "_1.jpg";
                    imagemurl = urlimg + imagem;
                    CadastroArquivo = "ps" + produtosubid;
                    Log.d("WSX IMAGEM: ", imagem);
                    RequestBuilder<Drawable> requestBuilderfoto1 =
                            Glide.with(getApplicationContext())
                                    .load(imagemurl)
                                    .placeholder(R.drawable.dstimgna80x80)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .error(R.drawable.dstimgna);
                    requestBuilderfoto1.into(buttonFoto);

                    if (imagemexiste.equals("not")) {
                        imagem = "p" + produtoid + "_1.jpg";
                        imagemurl = urlimg + imagem;
                        CadastroArquivo = "p" + produtoid;
                    }
                }
            }


            // Adds every row's valor to the unit price and collects the text of rows with a
            // complemento, e.g. rows 10.00 and 2.50 give valor 12.50.
            for (int i = 0; i < cursor.getCount(); i++) {

                pid = cursor.getInt(cursor.getColumnIndexOrThrow("produtoid"));
                pitem = cursor.getInt(cursor.getColumnIndexOrThrow("item"));
                pcodigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                pvalor = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valor")));
                Log.d("WSX", "VARRENDO os itens: preço : " + pvalor);
                //PREENCHE AS VARIAVEIS DE ITENS EM COMPLEMENTO
                if (!cursor.getString(cursor.getColumnIndexOrThrow("complemento")).equals("")) {
                    // Delivery stores show the option text alone; other stores prefix it with the
                    // row's product id, e.g. "[ Cód.42 ] Azul".
                    if(classe.equals("Delivery")){
                        pcomplemento=cursor.getString(cursor.getColumnIndexOrThrow("complemento"));
                    }else{
                        produtosubid = cursor.getInt(cursor.getColumnIndexOrThrow("produtoid"));
                        Log.d("WSX", "produto sub id: " + produtosubid);
                        pcomplemento = "[ Cód." + produtosubid + " ] " + cursor.getString(cursor.getColumnIndexOrThrow("complemento"));
                    }

                    Linhatemp = pcomplemento;
                    Linhadados = Linhadados + "<br>" + Linhatemp;
                }

                valor += pvalor;


                cursor.moveToNext();
            }

            Log.d("WSX", "VARREU todos itens: valor : " + valor);

            texto = (TextView) findViewById(R.id.nome);
            texto.setText(Html.fromHtml("<b>" + p1nome + "</b>"));
            texto = (TextView) findViewById(R.id.codigo);
            // When preco3max is "True" the code line also states that the highest item price is
            // charged.
            if(preco3max.equals("True")){
                texto.setText(Html.fromHtml("Código:" + p1codigo+"<BR>O preço será cobrado pelo maior valor dos ítens"));
            }else{
                texto.setText(Html.fromHtml("Código:" + p1codigo));
            }
            Log.d("WSX", "ATENÇÃO: O preço será cobrado pelo maior valor dos ítens");
            texto = (TextView) findViewById(R.id.descricao);
            texto.setText(Html.fromHtml(p1descricao));
            Linha1.setText(Html.fromHtml(Linhadados));

            // With a price sum, a promo price shows it struck through in red as "De" and the sum
            // in green as "Por"; otherwise the sum is formatted as Brazilian currency, e.g. 12.5
            // becomes "R$ 12,50".
            if (valor != 0.00 && valor != 0) {

                if (!pPrecopromo.equals("")) {
                    float PrecoAntigotmp = Float.valueOf(pPrecopromo);
                    ValorUnitario.setText(Html.fromHtml("<font color=#ff0000>De " + precision.format(PrecoAntigotmp) + "</font>"));
                    ValorUnitario.setPaintFlags(ValorUnitario.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    ValorUnitariopromo.setText(Html.fromHtml("<font color=#008000>Por " + precision.format(valor) + "</font>"));
                } else {
                    str = NumberFormat.getCurrencyInstance(new java.util.Locale("pt", "BR")).format(valor);
                    ValorUnitario.setText(Html.fromHtml(str + "</strike>"));
                }
                Log.d("WSX", "aplicando na tela Quantidade:" + pquantidade);

                Quantidade.setText(Html.fromHtml("<b><font color=#607a9e>" + pquantidade + "</font><b>"));

            } else {

                // With no priced rows the product price is shown instead: "0.00" or "0.0" shows
                // "Consulte", and custom_preco adds the "A partir de" prefix.
                if (pPreco_Calculado.equals("custom_preco")) {
                    prefixo = "A partir de ";
                }
                Log.d("WSX", "var pPreco=" + pPreco);

                //FORMATA E COLOCA VALORES NA TELA
                if (pPreco.equals("0.00") || pPreco.equals("0.0")) {
                    ValorUnitario.setText(Html.fromHtml(prefixo.concat("R$: Consulte")));
                } else {
                    ValorUnitario.setText(Html.fromHtml(prefixo + "R$: " + pPreco));
                }
            }

            Log.d("WSX", "var valor=:" + valor);

            // The total is unit price times quantity, e.g. 12.50 × 3 = "R$ 37,50"; with no price
            // it shows "Consulte".
            if (valor != 0.00 && valor != 0) {
                str = NumberFormat.getCurrencyInstance(new java.util.Locale("pt", "BR")).format(valor * pquantidade);

                str = "<b><font color=#008000>" + str + "</font></b>";

                ValorTotal.setText(Html.fromHtml(str));
            } else {
                str = "<b><font color=#008000>R$: Consulte</font></b>";
                ValorTotal.setText(Html.fromHtml("<b><font color=#008000>R$: Consulte</font></b>"));
            }

            Log.d("WSX", "aplicando na tela ValorTotal:" + str);

            bancodados.close();

            //Atualiza MSG FRETE
            if (!entrega_correios.equals("OK")){
                // When postal freight is not offered no freight reply will arrive to refresh the
                // text, so it is built here.
                Atualiza_Msg_Frete();
            }

            Aviso.setText(Html.fromHtml(avisogeral));


            //LIBERA O BOTAO DE LEIA MAIS CONFORME O SERVIDOR
            if(!classe.equals("Delivery") && pBtMais.equals("1")) {
                // Read-more is shown only for non-Delivery stores whose server flag is "1".
                buttonLeiaMais.setVisibility(View.VISIBLE);
                buttonLeiaMais.setOnClickListener(myButtonListener);
            }
            //LIBERA E VEJA OBSERVAÇÕES
            if (pAo.equals("1")) {
                Leg_Observacoes.setVisibility(View.VISIBLE);
                edit_observacoes.setVisibility(View.VISIBLE);
            }

            // Delivery stores never show the freight text.
            if(classe.equals("Delivery")){
                FretesTexto.setVisibility(View.GONE);
            }

            Log.d("WSX IMAGEM final é: ", imagem);

            // A zero price hides quantity, total, notes and the add button, so an unpriced item
            // cannot be ordered.
            if (valor == 0) {
                Log.d("WSX", "VALOR É ZERO (0.00), Desabilitando o botão adicionar");
                buttonAdicionar.setVisibility(View.GONE);
                buttonMais.setVisibility(View.GONE);
                buttonMenos.setVisibility(View.GONE);
                Quantidade.setVisibility(View.GONE);
                ValorTotal.setVisibility(View.GONE);
                Leg_Observacoes.setVisibility(View.GONE);
                edit_observacoes.setVisibility(View.GONE);
            } else {
                Log.d("WSX", "VALOR NÃO É ZERO (0.00), habilitando o botão adicionar");
                // With a price, the add button still needs a non-showcase store and delivery data
                // that loaded with success.
                if (!vitrine.equals("True") && ret_entrega.toUpperCase().equals("SUCCESS")) {
                    buttonAdicionar.setVisibility(View.VISIBLE);
                }
                buttonMais.setVisibility(View.VISIBLE);
                buttonMenos.setVisibility(View.VISIBLE);
                Quantidade.setVisibility(View.VISIBLE);
                ValorTotal.setVisibility(View.VISIBLE);
                Leg_Observacoes.setVisibility(View.VISIBLE);
                edit_observacoes.setVisibility(View.VISIBLE);
            }
        }


        //Dica de compartilhar o Produto
        if(origem.equals("preview") &&  sugestaoshare.equals("1") && sugestaoevento.equals("0")) {
            // The share tip is delayed by sugestaotimer milliseconds; Integer.valueOf throws if it
            // is not numeric.
            mHandleradm.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DicaCompartilhar();
                }
            }, Integer.valueOf(sugestaotimer));
        }

        // Option buttons are evaluated last; they update etapaopcoes, which the add button's click
        // checks.
        BotoesOpcoesAtualizarEstado();
        buttonShareAll.setVisibility(View.VISIBLE);
        ShareNumber.setVisibility(View.VISIBLE);
        Waiting.setVisibility(View.GONE);
    }


    /**
     * Starts stock and postal freight checks, but only for Standard stores; other store classes
     * leave both step flags at 0.
     */
    private void ConsultaFreteeEstoque(){
        if (classe.equals("Standard")) {

            Log.d("WSX", "Estoque " + estoque);

            // LOJA COM CONTROLE DE ESTOQUE
            if (estoque.equals("1")) {
                // With stock control the available amount is fetched in the background; without it
                // the stock step counts as done.
                URL_WS = conexdb + "services/ecom/ret_produtos_quantidade.php?" + "produtoid=" + produtoid;
                Log.d("WSX", "URL ESTOQUE " + URL_WS);
                new Json_Estoque().execute(URL_WS);
            } else {
                //RELACIONA COMO ESTOQUE LIBERADO QUANDO NAO EXISTE CONTROLE
                etapaestoque = 1;
            }

            //TEM FRETE pelo CORREIOS direto no produto?
            if (entrega_correios.equals("OK")) {
                // The quantity is reread from pedido so the freight quote is for the stored
                // quantity of this line.
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                Cursor cursorquant = bancodados.rawQuery("select quantidade from pedido WHERE item=?", new String[]{String.valueOf(item)});
                if (cursorquant.moveToFirst()) {
                    pquantidade = cursorquant.getInt(0);
                }
                cursorquant.close();
                bancodados.close();
                URL_WS = conexdb + "services/ecom/ret_correios_frete_prazo.asp?" + "userid=" + userid + "&produtoid=" + produtoid + "&quant=" + pquantidade;
                Log.d("WSX", URL_WS);
                buttonCestaShow = "False";
                // The reply sets etapacorreios, saves the quotes and rebuilds the freight text.
                new Json_Correios().execute(URL_WS);

            } else {
                Log.d("WSX", "NÃO TEM entrega pelos CORREIOS");
                // No postal delivery counts as a finished freight step, which lets
                // LiberaBotaoAdicionar allow adding.
                etapacorreios = 1;
                buttonFrete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the system share chooser with a text link to this product's web page, then registers
     * the click on the server.
     */
    public void ShareAll() {
        Log.d("WSX", "compartilhar SHARE ALL ok");
        try {
            Log.d("WSX", "compartilhar share all ok");
            String link_completo = "http://www.marketplace.example/marketplace/loja/produto.php?pid=" + produtoid;
            Log.d("WSX", "link compartilhar " + link_completo);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, link_completo);
            startActivity(Intent.createChooser(share, "Share via"));
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        } finally {
            // Click registration sits in finally, so it is sent even when opening the chooser
            // fails; pid is the product id of the last pedido_item row MontaPagina read.
            bancodados.close();
            /* Registro de Clicks */
            URL_WS = conexdb + "services/registra_click.php?objeto=SALP&codcli=&andautonum=" + pid + "&codguia=" + codguia + "&userid=" + userid;
            try {
                URL_WS = URL_WS + "&cto=" + URLEncoder.encode("" , "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.d("WSX url login ", URL_WS);
            // RegistraClicks reads URL_WS when its worker runs, so the URL must be set before
            // execute.
            new RegistraClicks().execute();

        }
    }
    /**
     * Opens the zoom screen with the index of the photo now shown and all four file names so it
     * can page through them.
     */
    public void Img_ampliacao() {
        Log.d("WSX", "foto " + foto);
        try {

            Intent intent = new Intent(this, EcomImageweb.class);
            intent.putExtra("img", CadastroArquivo);
            intent.putExtra("foto", foto);
            intent.putExtra("foto1is", "SIM");
            intent.putExtra("f1arq", f1arq);
            intent.putExtra("f2arq", f2arq);
            intent.putExtra("f3arq", f3arq);
            intent.putExtra("f4arq", f4arq);
            intent.setAction("android.intent.action.MAIN");
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * Adding marks the line "fechado", which keeps PreInsereProduto from deleting it and makes its
     * item count when numbering the next line; the typed notes are saved too.
     */
    public void Adicionar() {
        //QUANDO ADICIONA AO CARRINHO O STATUS SERA FECHADO AO INVES DE ABERTO
        try {
            observacoesdigitado  = edit_observacoes.getText().toString();
            Log.d("WSXxx obs do pedido: ", observacoesdigitado);
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Status is set before the notes; if the notes update fails the line is already closed
            // but the error alert still shows.
            sqlstring = "UPDATE pedido set status='fechado' WHERE item=" + item;
            Log.d("WSX", "sqlstring: " + sqlstring);
            bancodados.execSQL(sqlstring);
            sqlstring = "UPDATE pedido set obs=? WHERE item=" + item;
            Log.d("WSX", "sqlstring: " + sqlstring);
            bancodados.execSQL(sqlstring, new Object[]{observacoesdigitado});
            // Leaving through Loja finishes this screen after a successful add.
            Loja();
        } catch (Exception e) {
            Log.d("WSX", "Erro2 button status fechado");
            MensagemAlerta("Erro", "Desculpe, ocorreu um erro inesperado ao adicionar");
        } finally {
            bancodados.close();
        }
    }

    /**
     * Leaves the screen: cancels the pending share tip, then reads applinks from temp_varios; "1"
     * goes to Home, any other value just finishes.
     */
    public void Sair() {
        mHandleradm.removeCallbacksAndMessages(null);
        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        cursor = bancodados.rawQuery("select applinks from temp_varios", null);
        cursor.moveToFirst();
        String applinks = cursor.getString(cursor.getColumnIndexOrThrow("applinks"));
        bancodados.close();

        if (applinks.equals("1")) {
            Log.d("WSX", "fechar lojas saindo para home, home nunca tinha sido aberto.");
            Home(); //Home nao tinha sido aberta, vai para a HOME
        } else {
            Log.d("WSX", "fechar lojas saindo para home, home ja tinha sido aberto, apenas FINISH " + applinks);
            Log.d("WSX", "Finish");
            finish();
        }
    }
    //-------------------------------------------------------
    public void Home() {
        // Finishes this screen and opens Home for the same store; used when Home is not already
        // below in the back stack.
        Log.d("WSX", "FINISH()  e vai para HOME");
        Log.d("WSX", "Finish");
        finish();
        try {
            Intent intent = new Intent(this, Home.class);
            intent.setAction("android.intent.action.MAIN");
            intent.putExtra("lojaid", lojaid);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir.");
        }
    }

    /**
     * Deletes the order line and its option rows for item, then leaves through Sair; used by back,
     * by the minus button at zero quantity and by AvisoPlusVoltar.
     */
    public void RemoveItem() {
        try {
            //Remove item da Lista de Itens Adicionados
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            sqlstring = "DELETE FROM pedido WHERE item=" + item;
            Log.d("WSX", "sqlstring: " + sqlstring);
            bancodados.execSQL(sqlstring);

            //Remove as opcoes do item
            sqlstring = "DELETE FROM pedido_item WHERE item=" + item;
            Log.d("WSX", "sqlstring: " + sqlstring);
            bancodados.execSQL(sqlstring);

            // Sair runs only after both deletes succeed; on failure the user stays on the page
            // with an alert.
            Sair();
        } catch (Exception e) {
            Log.d("WSX", "Erro5 delete item pedido");
            MensagemAlerta("Erro", "Desculpe, ocorreu um erro inesperado ao apagar");
        }
    }
    //-------------------------------------------------------
    public void LeiaMais() {
        // Opens the full product description for the same store, item and product.
        Intent intent = new Intent(this, EcomProdutoCheckDetails.class);
        intent.putExtra("lojaid", lojaid);
        intent.putExtra("item", item);
        intent.putExtra("produtoid", produtoid);

        intent.setAction("android.intent.action.MAIN");
        startActivity(intent);
    }
    //-------------------------------------------------------
    public void VerFrete() {
        // Shows the freight text and hides the button that revealed it.
        Texto = (TextView) findViewById(R.id.fretes);
        Texto.setVisibility(View.VISIBLE);
        buttonFrete.setVisibility(View.GONE);
    }
    //-------------------------------------------------------
    public void LiberaBotaoAdicionar() {
        //Habilita ou desabilita o botao adicionar
        if (etapacorreios == 1) {
            // Three cases allow adding: the freight step is done, a Delivery store has home
            // delivery, or store delivery data failed to load; showcase stores still never show
            // the button.
            oktogo = "1";
        }
        if(classe.equals("Delivery") && entrega_telentrega.equals("OK")){
            oktogo = "1";
        }

        if (ret_entrega.equals("Failure")) {
            oktogo = "1";
        }

        // habilita o botao adicionar
        if (oktogo.equals("1")) {
            if (vitrine.equals("True")) {
                //desabilita o botão adicionar mas não os botões de maior e menor
                Log.d("WSX", "Iria exibir o botao de adicionar, mas é VITRINE, entao some com o botao");
                buttonAdicionar.setVisibility(View.GONE);
            } else {
                Log.d("WSX", "Habilitando o botao adicionar, pois oktogo=1 e loja nao é vitrine");
                buttonAdicionar.setVisibility(View.VISIBLE);
            }
        } else { // Desabilita o botao adicionar
            Log.d("WSX", "Desabilitando o botao adicionar, oktogo esta 0, problemas provavelmente na entrega");
            buttonAdicionar.setVisibility(View.GONE);
            if (!vitrine.equals("True")) {
                // The toast tells non-showcase stores that no delivery method was found for the
                // user's address.
                Toast.makeText(EcomProdutoCheck.this, "Não foi possível verificar uma forma de entrega para o seu endereço.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //-------------------------------------------------------
    public void Refresh() {
        //Atualiza a quantidade e os valores na tela
        try {
            // Saves the new quantity, redraws the total from the stored unit price and rebuilds
            // the freight text, whose prices scale with quantity.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            sqlstring = "UPDATE pedido set quantidade=" + pquantidade + " WHERE item=" + item;
            Log.d("WSX", "sqlstring: " + sqlstring);
            bancodados.execSQL(sqlstring);
            //FORMATA E COLOCA VALORES NA TELA
            str = NumberFormat.getCurrencyInstance(new java.util.Locale("pt", "BR")).format(valor * pquantidade);
            ValorTotal.setText(Html.fromHtml("<b><font color=#008000>" + str + "</font></b>"));
            Quantidade.setText(Html.fromHtml("<b><font color=#607a9e>" + pquantidade + "</font><b>"));

            //Atualiza o txtfrete
            Atualiza_Msg_Frete();
        } catch (Exception e) {
            Log.d("WSX", "Erro6 update quantidade");
            MensagemAlerta("Erro", "Desculpe, ocorreu um erro inesperado ao atualizar");
        } finally {
            bancodados.close();
        }
    }
    //-------------------------------------------------------
    public void Loja() {
        // Finishes first, then decides whether to open the store feed: view mode "CAPA" or arrival
        // from the store list opens it in store mode, otherwise the store screen already
        // underneath is shown.
        Log.d("WSX", "Finish");
        finish();
        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        cursor = bancodados.rawQuery("select modovisualizacao from temporaria", null);
        cursor.moveToFirst();
        String modovisualizacao = cursor.getString(cursor.getColumnIndexOrThrow("modovisualizacao"));

        if (modovisualizacao.equals("CAPA") || origem.equals("lojasadapter")) {
            try {
                Log.d("WSX", "Como ainda nao tinha aberto a loja, vai abrir EcomMarktFeed no modo loja");
                Intent intent = new Intent(this, EcomMarketFeed.class);
                intent.setAction("android.intent.action.MAIN");
                intent.putExtra("lojaid", lojaid);
                intent.putExtra("classe", classe);
                intent.putExtra("start", "PROD_DSTKS");
                intent.putExtra("filtro", "");
                startActivity(intent);
            } catch (Exception e) {
                MensagemAlerta("Erro", "Erro ao abrir." + e);
            }
        } else {
            Log.d("WSX", "Como ja estava com a loja aberta, vai apenas dar finish aqui no ecomprodutocheck");
        }
    }

    /**
     * Fetches stock in the background with no UI step; the plus button reads quant_disponivel once
     * it arrives.
     */
    public class Json_Estoque extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The URL comes in params, unlike the other tasks that read a field.
            String result = params[0];
            Log.d("WSXX estoque chegou ", result);
            try {
                JsonFileEstoque(result);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Parses the stock reply; etapaestoque becomes 1 only when both fields parse, and ret_info is
     * overwritten with the stock status.
     */
    private void JsonFileEstoque(String string) {
        // BUSCA ESTOQUE
        try {
            page = new GetHttp(string).page;
            JSONArray jArray = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
            JSONObject object;
            object = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            ret_info = object.getString("ret_info");
            // Until this reply arrives quant_disponivel is 0, so with stock control the plus
            // button refuses any increase.
            quant_disponivel = Integer.valueOf(object.getString("quantidade"));
            etapaestoque = 1;

            Log.d("WSX", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSX", "erro 8 " + e.toString());
        }
    }
    //--------------------------------------------------------
    public void Atualiza_Msg_Frete() {

        // Builds the freight text from home-delivery data and the last postal quotes, and sets
        // freight button visibility; the add-button check runs first on every call.
        LiberaBotaoAdicionar();
        Log.d("WSX ", "******* Atualiza_Msg_Frete");
        Log.d("WSX ", "atualizando msg frete ");
        Log.d("WSX ", "etapaestoque " + etapaestoque);
        Log.d("WSX ", "etapacorreios " + etapacorreios);
        Log.d("WSX ", "json erro correios " + json_erro_correios);
        Log.d("WSX ", "telentrega " + entrega_telentrega);
        Log.d("WSX ", "fretesmsgcorreios " + fretesmsgcorreios);
        Log.d("WSX ", "jsoncorreioscontador " + jsoncorreioscontador);
        Log.d("WSX ", "msg loja" + msgloja);

        //reinicia opcao de frete
        buttonFrete.setText(" Frete Correios ");
        // The button is shown first and may be hidden again below when no freight error is
        // pending.
        buttonFrete.setVisibility(View.VISIBLE);

        fretesmsg = "";

        //TELENTREGA DA LOJA
        if(classe.equals("Standard") && entrega_telentrega.equals("OK")){

            // Home delivery for Standard stores: a zero fee shows "GRÁTIS" and zero days omit the
            // deadline, e.g. fee 8 and 2 days gives "Telentrega: R$8.00 Prazo: 2 dias." with the
            // device's decimal separator.
            String prazo_txt;
            if(prazo_telentrega==0){prazo_txt="";}else{prazo_txt="Prazo: "+prazo_telentrega+" dias.";}
            if(tx_telentrega==0) {
                fretesmsg = fretesmsg + "Telentrega: GRÁTIS " + prazo_txt;
            }else{
                fretesmsg = fretesmsg + "Telentrega: R$" + precision.format(tx_telentrega) + " " + prazo_txt;
            }
        }

        //FRETE POR CORREIOS
        fretesmsgcorreios = "";
        // Postal quotes appear only after a successful reply; an error message "PARADO" drops that
        // service silently, any other message shows that it cannot be quoted.
        if(entrega_correios.equals("OK")) {
            Log.d("WSX ", "ret_info_correios " +ret_info_correios);
            Log.d("WSX ", "msgerropac " +msgerropac);
            Log.d("WSX ", "msgerrosedex " +msgerrosedex);
            if (ret_info_correios.toUpperCase().equals("SUCCESS")) {
                if (!msgerropac.equals("")) {
                    if (msgerropac.equals("PARADO")) {
                        fretesmsgcorreios = "" + fretesmsgcorreios;
                    } else {
                        fretesmsgcorreios = fretesmsgcorreios + "PAC: Não é possível calcular o frete.\n";
                    }
                } else {
                    // Quotes are per unit and multiplied by quantity, e.g. 20.50 × 2 prints 41.00
                    // with the device's decimal separator.
                    fretesmsgcorreios = fretesmsgcorreios + "PAC R$: " + precision.format(valorpac * pquantidade) + " Prazo:" + prazopac + " dias\n";
                }

                if (!msgerrosedex.equals("")) {
                    if (msgerrosedex.equals("PARADO")) {
                        fretesmsgcorreios = "" + fretesmsgcorreios;
                    } else {
                        fretesmsgcorreios = fretesmsgcorreios + "SEDEX: Não é possível calcular o frete.";
                    }
                } else {
                    fretesmsgcorreios = fretesmsgcorreios + "Sedex R$: " + precision.format(valorsedex * pquantidade) + " Prazo:" + prazosedex + " dias";
                }
            }
        }

        fretesmsg = fretesmsg + "\n" + fretesmsgcorreios;

        FretesTexto.setText(fretesmsg);


        // Without a freight request error the button is hidden and the text shown when not empty;
        // after an error both stay visible.
        if (json_erro_correios == 0) {
            //SE OPCOES DE FRETE VAZIO ESCONDE A MSG FRETE
            if (fretesmsg.equals("")) {
                FretesTexto.setVisibility(View.GONE);
            } else {
                FretesTexto.setText(fretesmsg);
                FretesTexto.setVisibility(View.VISIBLE);
            }
            buttonFrete.setVisibility(View.GONE);
        }else{
            FretesTexto.setText(fretesmsg);
            FretesTexto.setVisibility(View.VISIBLE);
            buttonFrete.setVisibility(View.VISIBLE);
        }

        // Freight error alerts are suppressed for the first reply and shown only from the second
        // one onward.
        if (jsoncorreioscontador > 1) {
            if (!msgerrofrete.equals("")) {
                MensagemAlerta("Ooops", msgerrofrete);
            }
        }
    }

    /**
     * Direct login for an advertiser: on success saves the returned buyer id locally and retries
     * the question flow; on failure or a network error asks the user to log in.
     */
    private class TaskJson extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            erroconexao = "";
            ret_erro = "";
            Toast.makeText(EcomProdutoCheck.this, "Aguarde...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // JSONFile sets erroconexao on any exception and overwrites ret_info and ecomuserid.
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (erroconexao.equals("SIM")) {
                Log.d("WSX", "erro conexao, vai para confirmar perguntar logar");
                Confirmar_Perguntar_Logar();
            } else {
                if (ret_info.toUpperCase().equals("SUCCESS")) {
                    try {
                        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                        // The buyer id goes into pedido_usuario and ecomuser; a save failure shows
                        // the login prompt, and ProdutoPerguntar still runs afterward.
                        sqlstring = "UPDATE pedido_usuario set ecomuserid=" + Integer.valueOf(ecomuserid);
                        Log.d("WSX", sqlstring);
                        bancodados.execSQL(sqlstring);
                        sqlstring = "UPDATE ecomuser set ecomuserid=?";
                        Log.d("WSX", sqlstring);
                        bancodados.execSQL(sqlstring, new Object[]{ecomuserid});
                    } catch (Exception e) {
                        Log.d("WSX", "erro gravar db ecomuser apos json " + e.toString());
                        Confirmar_Perguntar_Logar();
                    } finally {
                        bancodados.close();
                    }
                    Log.d("WSX", "vai para ProdutoPerguntar");
                    ProdutoPerguntar();

                } else {
                    Confirmar_Perguntar_Logar();
                    Log.d("WSX", "vai para Confirmar_Perguntar_Logar");
                }
            }
        }
    }

    //--------------------------------------------------------
    public void MensagemAlerta(String titulo, String msg) {
        // Shows msg in a dialog with one ok button that only dismisses it; the call does not
        // block, so code after it keeps running.
        AlertDialog.Builder builder = new AlertDialog.Builder(EcomProdutoCheck.this, R.style.EcomStyledDialog);
        builder.setMessage(msg)
                .setNeutralButton("ok", null);
        builder.show();
    }

    //--------------------------------------------------------
    public void AvisoPlusVoltar() {
        //MENSAGEM ERRO DE FRETE E VOLTA
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // After a freight error message, OK calls onBackPressed, which deletes the order line and
        // leaves.
        builder.setTitle("Aviso");
        builder.setMessage(msgerrofrete);
        builder.setIcon(R.drawable.ecomalerta);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });

        builder.show();
    }

    /**
     * Replaces accented Latin letters with their base letter and ordinal marks with letter plus
     * dot, e.g. "Ação nº1" becomes "Acao no.1".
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
        str = str.replaceAll("º", "o.");
        str = str.replaceAll("ª", "a.");
        str = str.replaceAll("[ç]", "c");

        str = str.replaceAll("[Ñ]", "N");
        str = str.replaceAll("[ñ]", "n");

        return str;
    }

    /**
     * Two-decimal format built in onCreate and used for promo prices and freight values; the
     * separator follows the device locale.
     */
    DecimalFormat precision;

    /**
     * Refetches only store delivery data for lojaid, stores it in temporaria, then runs the same
     * freight, stock and page steps as the product fetch.
     */
    private class TaskJson5 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ret_info_json5 = "";
            msgerrojson5 = "";
            // The URL is built on the main thread before the worker starts, from the current user
            // and store.
            URL_WS5 = conexdb + "services/ecom/ret_ecom_entrega.php?userid=" + userid + "&lojaid=" + lojaid;
            Log.d("WSX", "BACKGROUND taskjson5 " + URL_WS5);

        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONFile5(URL_WS5);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            // Unlike TaskJson2, success here does not touch pedido_usuario; failure always warns,
            // adding the server message when present, and hides the add button.
            if (ret_info_json5.toUpperCase().equals("SUCCESS")) {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                //UPDATE TEMPORARIA TABELA
                sqlstring = "UPDATE temporaria set categoria=?,valorminimo=?,vitrine=?,demo=?,recheck_frete=?,  estoque=?,lojanome=?,loja=?,classe=?,sit=?, sitobs=?, correios=?,transportadora=?,telentrega=?,tx_telentrega=?,prazo_telentrega= ? ,margem_telentrega= ? ,fone= ? ,endereco= ? ,msg= ? where id=1";
                bancodados.execSQL(sqlstring, new Object[]{categoria, valorminimo, vitrine, demo, freterepetir, estoque, lojanome, String.valueOf(lojaid), classe, sit, sitobs, entrega_correios, entrega_transportadora, entrega_telentrega, String.valueOf(tx_telentrega), prazo_telentrega, margem_telentrega, fone, endereco, msgloja});
                Log.d("WSX", sqlstring);
                bancodados.close();
                Log.d("WSX", "estoque " + estoque);
                if (!sitobs.equals("")) {
                    MensagemAlerta("Aviso", sitobs);
                }
            } else {// problema com os dados de entrega
                msgaviso = "Não foi possível calcular valor e formas de entrega no momento.";
                if (!msgerrojson5.equals("")) {
                    msgaviso = msgaviso + "\n" + msgerrojson5;
                }
                MensagemAlerta("Aviso", msgaviso);
                DesabilitarBotaoAdicionar();
            }
            // Runs after both branches, so the page is redrawn even when delivery data failed.
            ConsultaFreteeEstoque();
            MontaPagina();
        }
    }

    /**
     * Parses the delivery reply into the shared store fields; each element overwrites the
     * previous, so the last wins, and any parse error is only logged.
     */
    private void JSONFile5(String string) {
        try {
            page = new GetHttp(string).page;
            JSONArray jArray = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject object;
                object = (JSONObject) new JSONTokener(jArray.getString(i)).nextValue();
                ret_info_json5 = object.getString("ret_info");
                msgerrojson5 = object.getString("msg_erro");
                demo = object.getString("demo");
                vitrine = object.getString("vitrine");
                lojanome = object.getString("lojanome");
                fone = object.getString("fn");
                endereco = object.getString("ed");
                msgloja = object.getString("mg");
                estoque = object.getString("estoque");
                classe = object.getString("classe");
                sit = object.getString("sit");
                sitobs = object.getString("sitobs");
                categoria = object.getString("cat");
                alguma_entrega = object.getString("tx_res");
                entrega_correios = object.getString("tx_res_correios");
                entrega_transportadora = object.getString("tx_res_transportadora");

                entrega_telentrega  = object.getString("tx_res_telentrega");

                // Same rule as the product reply: home delivery "NOK" zeroes fee, days and margin
                // without reading them.
                if(entrega_telentrega.equals("NOK")){
                    tx_telentrega = Float.valueOf("0.00");
                    prazo_telentrega = 0;
                    margem_telentrega=0;
                }else{
                    tx_telentrega = Float.valueOf( object.getString("tx_telentrega"));
                    prazo_telentrega=Integer.parseInt(object.getString("prazo_telentrega"));
                    margem_telentrega=Integer.parseInt(object.getString("margem_telentrega"));
                }

                valorminimo = object.getString("valorminimo");
                avisogeral = object.getString("avisogeral");
            }
            Log.d("WSX", "Sincronizado com sucesso");
            Log.d("WSX", "Entrega Correios" + entrega_correios);
            Log.d("WSX", "Sit " + sit);
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        }
    }

    //--------------------------------------------------------
    public void ProdutoPerguntar() {
        // Without a buyer id a logged-in user is logged in directly by account type; a user not
        // logged in, or one with a buyer id, goes straight to the question screen.
        if (ecomuserid.equals("0") || ecomuserid.equals("")) {
            if (logado.equals("SIM")) {
                if (logadotipo.equals("ASSOCIADO")) {
                    LoginEcomUserDiretoAssociado();
                } else {
                    LoginEcomUserDiretoAnunciante();
                }
            } else {
                EcomProdutoPerguntar();
            }
        } else {//ja logado
            EcomProdutoPerguntar();
        }
    }

    /**
     * Opens the question screen with store, buyer, product id and product name.
     */
    public void EcomProdutoPerguntar() {
        //inicia a proxima activity

        Intent intent = new Intent(this, EcomProdutoPerguntar.class);
        intent.putExtra("lojaid", lojaid);
        intent.putExtra("ecomuserid", ecomuserid);
        intent.putExtra("produtoid", produtoid);
        intent.putExtra("produtonome", p1nome);
        intent.setAction("android.intent.action.MAIN");
        startActivity(intent);
    }

    /**
     * Offers buyer login, advertiser login or cancel; reached when direct login fails or no
     * connection is available.
     */
    public void Confirmar_Perguntar_Logar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setTitle("Aviso");
        builder.setMessage("Para receber uma resposta você precisa fazer o login de comprador ou anunciante. Quer fazer seu login para Prosseguir ?");
        builder.setIcon(R.drawable.ecomalerta);

        builder.setPositiveButton("LOGIN COMPRADOR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EcomCadVerifica();
            }
        });

        builder.setNeutralButton("LOGIN ANUNCIANTE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Login();
            }
        });

        builder.setNegativeButton("NÃO QUERO FAZER LOGIN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Direct advertiser login using the stored user id, publisher and code; the reply is handled
     * by TaskJson.
     */
    public void LoginEcomUserDiretoAnunciante() {
        URL_WS = conexdb + "services/ecom/adm/ret_ecom_user_novo_login.php?&gsosuserid=" + userid + "&cli=" + cli + "&codigo=" + codigo;
        Log.d("WSX", URL_WS);
        new TaskJson().execute();

    }

    /**
     * Direct associate login with the contact email URL-encoded at the end; email is empty on the
     * first try, and a failed reply asks for it through InformarEmail, which calls this method
     * again.
     */
    public void LoginEcomUserDiretoAssociado() {
        URL_WS = conexdb + "services/ecom/adm/ret_ecom_user_novo_login_associado.php?&gsosuserid=" + userid + "&cli=" + cli + "&codigo=" + codigo + "&email=";
        try {
            URL_WS = URL_WS + URLEncoder.encode(email, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("WSX", URL_WS);
        new TaskJsonAssociado().execute();
    }



    /**
     * Associate login: like TaskJson, but a non-success reply asks for a contact email instead of
     * showing the login prompt, and errors show a plain alert.
     */
    private class TaskJsonAssociado extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            erroconexao = "";
            ret_erro = "";
            Toast.makeText(EcomProdutoCheck.this, "Aguarde...", Toast.LENGTH_LONG).show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (erroconexao.equals("SIM")) {
                Log.d("WSX", "erro conexao, vai para confirmar perguntar logar");
                MensagemAlerta("Erro", "Houve um erro inesperado.");
            } else {
                if (ret_info.toUpperCase().equals("SUCCESS")) {
                    try {
                        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                        sqlstring = "UPDATE pedido_usuario set ecomuserid=" + Integer.valueOf(ecomuserid);
                        Log.d("WSX", sqlstring);
                        bancodados.execSQL(sqlstring);
                        sqlstring = "UPDATE ecomuser set ecomuserid=?";
                        Log.d("WSX", sqlstring);
                        bancodados.execSQL(sqlstring, new Object[]{ecomuserid});
                    } catch (Exception e) {
                        Log.d("WSX", "erro gravar db ecomuser apos json " + e.toString());
                        MensagemAlerta("Erro", "Houve um erro inesperado.");
                    } finally {
                        bancodados.close();
                    }
                    Log.d("WSX", "vai para ProdutoPerguntar");
                    ProdutoPerguntar();

                } else {
                    // The email dialog's send button retries the login, so the loop ends only on
                    // success or cancel.
                    InformarEmail();
                }
            }
        }
    }

    /**
     * Shared parser for both login replies; each element overwrites ri, ecomuserid and ret_erro,
     * and any failure, including an empty page, marks a connection error.
     */
    private void JSONFile(String string) {
        try {
            page = new GetHttp(string).page;
            JSONArray jArray = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject object;
                object = (JSONObject) new JSONTokener(jArray.getString(i)).nextValue();
                ret_info = object.getString("ri");
                ecomuserid = object.getString("ecomuserid");
                ret_erro = object.getString("ret_erro");

                Log.d("WSX", "ret_info " + ret_info);
                Log.d("WSX", "ecomuserid " + ecomuserid);

            }
            Log.d("WSX", URL_WS);
        } catch (Exception e) {
            Log.e("WSX", "ERRO NO JSON " + e.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Opens buyer registration or login with store 0 and the current origin, cancelling the
     * pending share tip first.
     */
    public void EcomCadVerifica() {
        mHandleradm.removeCallbacksAndMessages(null);
        try {
            Intent intent = new Intent(this, EcomCadVerifica.class);
            intent.setAction("android.intent.action.MAIN");
            intent.putExtra("lojaid", 0);
            intent.putExtra("origem", origem);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * Opens advertiser login after cancelling the pending share tip.
     */
    public void Login() {
        mHandleradm.removeCallbacksAndMessages(null);
        try {
            Intent intent = new Intent(this, Login.class);
            intent.setAction("android.intent.action.MAIN");
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    public void InformarEmail() {
        //pede um email de contato
        final EditText taskEditText = new EditText(this);
        // The field takes an email; its text is stored in email before the associate login is
        // retried.
        taskEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog)
                .setTitle("Email para contato")
                .setMessage("Informe um email de contato para o seu cadastro:")
                .setView(taskEditText)
                .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        email = String.valueOf(taskEditText.getText());
                        LoginEcomUserDiretoAssociado();
                    }
                })
                .setNegativeButton("CANCELAR", null)
                .create();
        dialog.show();
    }

    //---------------------------------------------------------------
    public void DicaCompartilhar() {
        // Asks whether to share the product; yes runs ShareAll, no only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(EcomProdutoCheck.this, R.style.EcomStyledDialog);
        builder.setIcon(R.drawable.ecomalerta);
        builder.setTitle("Uma dica");
        String msgtmp = "Vamos compartilhar isto na sua rede social ?";
        builder.setMessage(msgtmp);
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ShareAll();
            }
        });
        builder.setNegativeButton("Agora NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Sends the click registration in the background; the reply only overwrites ret_info.
     */
    public class RegistraClicks extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Reads the URL_WS field instead of params, so it uses whatever URL_WS holds when the
            // worker starts.
            JSONFileRegistraClicks(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Reads the status "r" of the first reply element into the shared ret_info; errors are only
     * logged.
     */
    private void JSONFileRegistraClicks(String string) {
        try {
            page = new GetHttp(string).page;
            JSONArray jArray = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
            ret_info = ((JSONObject) new JSONTokener(jArray.getString(0)).nextValue()).getString("r");
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        }
    }

    /**
     * Hides the add button when store delivery data could not be loaded.
     */
    private void DesabilitarBotaoAdicionar() {
        Log.d("WSX", "Desabilitando o botao adicionar, na funcao DesabilitarBotaoAdicionar. Vindo do json entrega");
        buttonAdicionar.setVisibility(View.GONE);
    }

    /**
     * Every branch first cancels the pending share tip, so any click stops it from appearing
     * later.
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonleiamais:
                    mHandleradm.removeCallbacksAndMessages(null);
                    LeiaMais();
                    break;
                case R.id.buttonAdicionar:
                    Log.d("WSX", "BOTAO ADICIONAR APERTADO");
                    mHandleradm.removeCallbacksAndMessages(null);

                    // Adding is blocked while any visible option slot is incomplete, as last
                    // computed by BotoesOpcoesAtualizarEstado.
                    if(etapaopcoes==0){
                        MensagemAlerta("","Selecione todas as opções necessárias");
                    }else{
                        Adicionar();
                    }
                    break;
                case R.id.buttonLoja:
                    Log.d("WSX", "BOTAO LOJA APERTADO");
                    mHandleradm.removeCallbacksAndMessages(null);
                    Loja();
                    break;
                case R.id.buttonOpcao1:
                    mHandleradm.removeCallbacksAndMessages(null);
                    SelecionarOpcao1();
                    break;
                case R.id.buttonOpcao2:
                    mHandleradm.removeCallbacksAndMessages(null);
                    SelecionarOpcao2();
                    break;
                case R.id.buttonOpcao3:
                    mHandleradm.removeCallbacksAndMessages(null);
                    SelecionarOpcao3();
                    break;
                case R.id.buttonFrete:
                    mHandleradm.removeCallbacksAndMessages(null);
                    VerFrete();
                    break;
                case R.id.buttonFoto:
                    mHandleradm.removeCallbacksAndMessages(null);
                    try {
                        Img_ampliacao();
                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Erro ao abrir." + e);
                    }
                    break;
                case R.id.buttonFoto1:
                    mHandleradm.removeCallbacksAndMessages(null);
                    // Each thumbnail click records its index for the zoom screen and loads that
                    // image into the main photo without caching.
                    foto = "1";
                    try {
                        imagemurl = urlimg + f1arq;

                        RequestBuilder<Drawable> requestBuilder1 =
                                Glide.with(getApplicationContext())
                                        .load(imagemurl)
                                        .placeholder(R.drawable.dstimgna80x80)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .error(R.drawable.dstimgna);
                        requestBuilder1.into(buttonFoto);
                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Erro ao abrir." + e);
                    }
                    break;
                case R.id.buttonFoto2:
                    mHandleradm.removeCallbacksAndMessages(null);
                    // Clicking photos 2 to 4 makes the first thumbnail visible so the user can
                    // return to it.
                    buttonFoto1.setVisibility(View.VISIBLE);
                    try {
                        foto = "2";

                        imagemurl = urlimg + f2arq;

                        RequestBuilder<Drawable> requestBuilder2 =
                                Glide.with(getApplicationContext())
                                        .load(imagemurl)
                                        .placeholder(R.drawable.dstimgna80x80)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .error(R.drawable.dstimgna);
                        requestBuilder2.into(buttonFoto);
                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Erro ao abrir." + e);
                    }
                    break;
                case R.id.buttonFoto3:
                    mHandleradm.removeCallbacksAndMessages(null);
                    buttonFoto1.setVisibility(View.VISIBLE);
                    try {
                        foto = "3";

                        imagemurl = urlimg + f3arq;

                        RequestBuilder<Drawable> requestBuilder3 =
                                Glide.with(getApplicationContext())
                                        .load(imagemurl)
                                        .placeholder(R.drawable.dstimgna80x80)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .error(R.drawable.dstimgna);
                        requestBuilder3.into(buttonFoto);
                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Erro ao abrir." + e);
                    }
                    break;
                case R.id.buttonFoto4:
                    mHandleradm.removeCallbacksAndMessages(null);
                    buttonFoto1.setVisibility(View.VISIBLE);
                    try {
                        foto = "4";

                        imagemurl = urlimg + f4arq;

                        RequestBuilder<Drawable> requestBuilder4 =
                                Glide.with(getApplicationContext())
                                        .load(imagemurl)
                                        .placeholder(R.drawable.dstimgna80x80)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .error(R.drawable.dstimgna);
                        requestBuilder4.into(buttonFoto);
                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Erro ao abrir." + e);
                    }
                    break;
                case R.id.buttonMais:
                    mHandleradm.removeCallbacksAndMessages(null);
                    Log.d("WSX", "estoque " + estoque);
                    Log.d("WSX", "pquantidade " + pquantidade);
                    Log.d("WSX", "quant_disponivel " + quant_disponivel);

                    try {
                        //SE EXISTE CONTROLE DE ESTOQUE, VERIFICA SE JA NAO EXCEDEU O LIMITE
                        if (estoque.equals("1")) {
                            // With stock control an increase is refused when it would exceed
                            // stock, e.g. 3 in stock and quantity 3 refuses the fourth.
                            if (pquantidade + 1 > quant_disponivel) {
                                MensagemAlerta("Desculpe", "Desculpe, não temos esta quantidade em estoque");
                            } else {
                                pquantidade++;
                                Refresh();
                            }
                        } else {
                            //SEM CONTROLE DE ESTOQUE, APENAS ADICIONA
                            pquantidade++;
                            Refresh();
                        }
                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Erro ao Somar." + e);
                    }
                    break;
                case R.id.buttonMenos:
                    mHandleradm.removeCallbacksAndMessages(null);
                    try {
                        // Going below 1 deletes the whole order line and leaves the screen instead
                        // of saving a zero quantity.
                        pquantidade--;
                        if (pquantidade < 1) {
                            RemoveItem();
                        } else {
                            Refresh();
                        }
                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Erro ao Subtrair." + e);
                    }
                    break;
                case R.id.buttonShareAll:
                    Log.d("WSX", "BOTAO SHARE ALL APERTADO");
                    mHandleradm.removeCallbacksAndMessages(null);
                    ShareAll();
                    break;
                case R.id.buttonPerguntar:
                    Log.d("WSX", "BOTAO PERGUNTAR APERTADO");
                    mHandleradm.removeCallbacksAndMessages(null);
                    ProdutoPerguntar();
                    break;
            }
        }
    };

    /**
     * Records slot 1 in custom and opens the option screen named by its selection type "1", "2" or
     * "3"; any other value opens nothing.
     */
    private void SelecionarOpcao1(){
        custom="1";
        //ENCAMINHA O USUARIO PARA A PAGINA ONDE O USUARIO SELECIONARÁ A OPCAO DO PRODUTO
        if(pCustom1_esc.equals("1")){
            EcomProdutoOpcao1();
        }
        if(pCustom1_esc.equals("2")){
            EcomProdutoOpcao2();
        }
        if (pCustom1_esc.equals("3")) {
            EcomProdutoOpcao3();
        }

    }
    /**
     * Same routing for slot 2, keyed on its own selection type.
     */
    private void SelecionarOpcao2(){
        custom="2";
        //ENCAMINHA O USUARIO PARA A PAGINA ONDE O USUARIO SELECIONARÁ A OPCAO DO PRODUTO
        if(pCustom2_esc.equals("1")){
            EcomProdutoOpcao1();
        }
        if(pCustom2_esc.equals("2")){
            EcomProdutoOpcao2();
        }
        if (pCustom2_esc.equals("3")) {
            EcomProdutoOpcao3();
        }

    }
    /**
     * Same routing for slot 3, keyed on its own selection type.
     */
    private void SelecionarOpcao3(){
        custom="3";
        //ENCAMINHA O USUARIO PARA A PAGINA ONDE O USUARIO SELECIONARÁ A OPCAO DO PRODUTO
        if(pCustom3_esc.equals("1")){
            EcomProdutoOpcao1();
        }
        if(pCustom3_esc.equals("2")){
            EcomProdutoOpcao2();
        }
        if (pCustom3_esc.equals("3")) {
            EcomProdutoOpcao3();
        }

    }

    /**
     * Opens the first option screen with the order line, product, chosen slot in custom and all
     * three slot ids and types, so it can write pedido_item rows under this item.
     */
    public void EcomProdutoOpcao1() {
        try {
            Intent intent = new Intent(this, EcomBuyBoxProdutoOpcao1.class);
            intent.setAction("android.intent.action.MAIN");
            intent.putExtra("lojaid", lojaid);
            intent.putExtra("item", item);
            // pId is converted with Integer.valueOf, so a non-numeric id throws and shows the
            // alert below.
            intent.putExtra("produtoid", Integer.valueOf(pId));
            intent.putExtra("produtonome", pPromoNome);
            // opcaoatual is always 1 here and in the other two option screens; the slot picked by
            // the user travels in custom.
            intent.putExtra("opcaoatual", 1);
            intent.putExtra("custom", custom);
            intent.putExtra("opcao1",pCustom1_id);
            intent.putExtra("opcao1esc",pCustom1_esc);
            intent.putExtra("opcao2",pCustom2_id);
            intent.putExtra("opcao2esc",pCustom2_esc);
            intent.putExtra("opcao3",pCustom3_id);
            intent.putExtra("opcao3esc",pCustom3_esc);
            intent.putExtra("preco3max", preco3max);
            intent.putExtra("opcoes_mobilidade", opcoes_mobilidade);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutoOpcao1." + e);
        }
    }

    /**
     * Same extras as EcomProdutoOpcao1, opening the second option screen.
     */
    public void EcomProdutoOpcao2() {
        try {
            Intent intent = new Intent(this, EcomBuyBoxProdutoOpcao2.class);
            intent.setAction("android.intent.action.MAIN");
            intent.putExtra("lojaid", lojaid);
            intent.putExtra("item", item);
            intent.putExtra("produtoid", Integer.valueOf(pId));
            intent.putExtra("produtonome", pPromoNome);
            intent.putExtra("opcaoatual", 1);
            intent.putExtra("custom", custom);
            intent.putExtra("opcao1",pCustom1_id);
            intent.putExtra("opcao1esc",pCustom1_esc);
            intent.putExtra("opcao2",pCustom2_id);
            intent.putExtra("opcao2esc",pCustom2_esc);
            intent.putExtra("opcao3",pCustom3_id);
            intent.putExtra("opcao3esc",pCustom3_esc);
            intent.putExtra("preco3max", preco3max);
            intent.putExtra("opcoes_mobilidade", opcoes_mobilidade);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutoOpcao2." + e);
        }
    }

    /**
     * Same extras as EcomProdutoOpcao1, opening the third option screen.
     */
    public void EcomProdutoOpcao3() {
        try {
            Intent intent = new Intent(this, EcomBuyBoxProdutoOpcao3.class);
            intent.setAction("android.intent.action.MAIN");
            intent.putExtra("lojaid", lojaid);
            intent.putExtra("item", item);
            intent.putExtra("produtoid", Integer.valueOf(pId));
            intent.putExtra("produtonome", pPromoNome);
            intent.putExtra("opcaoatual", 1);
            intent.putExtra("custom", custom);
            intent.putExtra("opcao1",pCustom1_id);
            intent.putExtra("opcao1esc",pCustom1_esc);
            intent.putExtra("opcao2",pCustom2_id);
            intent.putExtra("opcao2esc",pCustom2_esc);
            intent.putExtra("opcao3",pCustom3_id);
            intent.putExtra("opcao3esc",pCustom3_esc);
            intent.putExtra("preco3max", preco3max);
            intent.putExtra("opcoes_mobilidade", opcoes_mobilidade);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutoOpcao3." + e);
        }
    }


    /**
     * Returning from an option screen rebuilds the page so new pedido_item rows change price and
     * button colors; the first resume after onCreate skips this because ret_info is still
     * "Failure".
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("WSX", "on resume  ********************* EcomProdutoCheck *********************");
        // Any task that wrote ret_info last decides this, so a non-success stock, login or click
        // reply also skips the rebuild.
        if (ret_info.toUpperCase().equals("SUCCESS")) {
            //refresca pagina
            Log.d("WSX", "on resume. monta a pagina, calculando novamente apos escolhas de opcoes");
            MontaPagina();
        }else{
            Log.d("WSX", "ret_info"+ret_info);
        }
    }

    /**
     * Colors each option button by whether its slot has enough pedido_item rows: green with ":
     * OK" when complete, pale red otherwise; any incomplete visible slot sets etapaopcoes to 0.
     */
    private void BotoesOpcoesAtualizarEstado(){
        //PERMITE O USUARIO CLICAR NO BOTÃO ADICIONAR APENAS QDO TODOS BOTOES ESTIVEREM EM COR VERDE
        etapaopcoes=1;
        // contadorbt counts completed slots and totalbt counts slots the product has, where an id
        // of "0" means no slot.
        int contadorbt=0; // opcoes ja selecionadas
        int totalbt=0; // opcoes existentes no produto
        if (!pCustom1_id.equals("0")) {
            //EXISTE OPCAO BOTAO 1
            buttonOpcao1.setVisibility(View.VISIBLE);
            totalbt++;
            //VERIFICA SE EXISTE REGISTRO DE OPCOES SELECIONADA PARA ESTE ITEM
            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                // item is an int concatenated into the SQL; rows are matched by item and slot
                // number.
                cursor = bancodados.rawQuery("SELECT complemento FROM pedido_item WHERE item=" + item + " and item_opcao=1", null);
                contador = 0;
                if (cursor.moveToFirst()) {
                    do {
                        contador++;
                    } while (cursor.moveToNext());
                }
                // A slot is incomplete with no rows, or, for type "3", with fewer rows than its
                // max, e.g. max 2 and 1 row stays red.
                if (contador == 0) {
                    etapaopcoes = 0;
                    Log.d("WSX", "contador" + contador);
                    buttonOpcao1.setText(pTipo1);
                    buttonOpcao1.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
                } else if (pCustom1_esc.equals("3") && contador < Integer.parseInt(pCustom1max)) {
                    etapaopcoes = 0;
                    buttonOpcao1.setText(pTipo1);
                    buttonOpcao1.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
                } else {
                    Log.d("WSX", "contador" + contador);
                    buttonOpcao1.setBackgroundResource(R.drawable.botao_verde_rounded);
                    buttonOpcao1.setText(pTipo1 + ":  OK");
                    contadorbt++;
                }
            } catch (Exception e) {
            } finally {
                bancodados.close();
            }
        }
        // BOTAO 2
        if (!pCustom2_id.equals("0")){
            //EXISTE OPCAO BOTAO 2
            buttonOpcao2.setVisibility(View.VISIBLE);
            totalbt++;
            //VERIFICA SE EXISTE REGISTRO DE OPCOES SELECIONADA PARA ESTE ITEM
            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                cursor = bancodados.rawQuery("SELECT complemento FROM pedido_item WHERE item=" + item + " and item_opcao=2", null);
                contador = 0;
                if (cursor.moveToFirst()) {
                    do {
                        contador++;
                    } while (cursor.moveToNext());
                }
                if (contador == 0) {
                    Log.d("WSX", "contador" + contador);
                    etapaopcoes = 0;
                    buttonOpcao2.setText(pTipo2);
                    buttonOpcao2.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
                } else if (pCustom2_esc.equals("3") && contador < Integer.parseInt(pCustom2max)) {
                    etapaopcoes = 0;
                    buttonOpcao2.setText(pTipo2);
                    buttonOpcao2.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
                } else {
                    Log.d("WSX", "contador" + contador);
                    buttonOpcao2.setBackgroundResource(R.drawable.botao_verde_rounded);
                    buttonOpcao2.setText(pTipo2 + ":  OK");
                    contadorbt++;
                }
            }catch(Exception e){
            }finally {
                bancodados.close();
            }
        }

        // BOTAO 3
        if (!pCustom3_id.equals("0")) {
            //EXISTE OPCAO BOTAO 3
            buttonOpcao3.setVisibility(View.VISIBLE);
            totalbt++;
            //VERIFICA SE EXISTE REGISTRO DE OPCOES SELECIONADA PARA ESTE ITEM

            try{
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                cursor = bancodados.rawQuery("SELECT complemento FROM pedido_item WHERE item=" + item + " and item_opcao=3", null);
                contador = 0;
                if (cursor.moveToFirst()) {
                    do {
                        contador++;
                    } while (cursor.moveToNext());
                }


            if (contador == 0) {
                Log.d("WSX", "contador" + contador);
                etapaopcoes = 0;
                buttonOpcao3.setText(pTipo3);
                buttonOpcao3.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
            } else if (pCustom3_esc.equals("3") && contador < Integer.parseInt(pCustom3max)) {
                etapaopcoes= 0;
                buttonOpcao3.setText(pTipo3);
                buttonOpcao3.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
            }else{
                Log.d("WSX", "contador" + contador);
                buttonOpcao3.setBackgroundResource(R.drawable.botao_verde_rounded);
                buttonOpcao3.setText(pTipo3+":  OK");
                contadorbt++;
            }
            }catch(Exception e){
            }finally{
                bancodados.close();
            }
        }


        //Se tem opcoes seta o label e libera para selecionar opcoes
        if (totalbt > 0) {
            // With slots present, the label appears; if none is complete only the first button
            // stays, relabelled "Opções", and opcoes_mobilidade becomes "1".
            leg_opcoes.setVisibility(View.VISIBLE);
            //SE NENHUM ITEM FOI SELECIONADO TODOS BOTÕES DEVEM SUMIR MENOS O PRIMEIRO
            if(contadorbt==0){

                buttonOpcao1.setText("Opções");
                buttonOpcao1.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
                buttonOpcao2.setVisibility(View.GONE);
                buttonOpcao3.setVisibility(View.GONE);
                opcoes_mobilidade="1";

            }else{
                opcoes_mobilidade="0";
            }
        }
    }

    /**
     * Minimal blocking HTTP GET returning the whole response body in page; it must run off the
     * main thread, as every task here does.
     */
    class GetHttp {
        public String page = "";

        /**
         * Errors are caught inside, so the constructor never throws despite its signature; on
         * failure page stays empty and the caller's JSON parsing fails.
         */
        public GetHttp(String string) throws Exception {

            BufferedReader reader = null;
            try {

                HttpClient client = new DefaultHttpClient();
                // Sends the user agent "android" and a plain-text UTF-8 content type header.
                client.getParams().setParameter("http.useragent", "android");

                HttpGet get = new HttpGet();
                get.setHeader("Content-Type", "text/plain; charset=utf-8");
                get.setURI(new URI(string));

                HttpResponse response = client.execute(get);

                reader = new BufferedReader(new InputStreamReader(response.
                        getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Each line is followed by the system line separator, so the body ends with one;
                // the JSON tokenizer ignores trailing whitespace.
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = reader.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");

                // page is set only after the whole body is read.
                page = sb.toString();

            } catch (Exception e) {
                Log.e("WSX", "erro: " + e.toString());
            } finally {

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

    /**
     * Fetches postal freight quotes in the background, saves successful quotes on the order line
     * and rebuilds the freight text on the main thread.
     */
    public class Json_Correios extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Error flags and the last status are cleared before each request so an older result
            // cannot be read as this one.
            buttonFrete.setText("Calculando...");
            msgerrofrete = "";
            json_erro_correios = 0;
            ret_info_correios="";
        }

        @Override
        protected Void doInBackground(String... params) {
            String result = params[0];
            Log.d("WSX", "URL CORREIOS " + result);

            try {
                JsonFileCorreios(result);
            } catch (Exception e) {
                json_erro_correios = 1;
                Log.e("WSX", "JSON CORREIOS ERRO " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The counter grows on every reply, success or not, and decides in Atualiza_Msg_Frete
            // whether errors are alerted.
            jsoncorreioscontador++;

            // The freight step counts as done even after a failure, so LiberaBotaoAdicionar can
            // still allow adding.
            etapacorreios=1;
            if (ret_info_correios.toUpperCase().equals("SUCCESS")) {

                // Each service's quote is saved on the pedido row for item only when it has no
                // error message.
                if (msgerropac.equals("")) {
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    bancodados.execSQL("UPDATE pedido set  pacvalor = '" + valorpac + "', pacprazo = " + prazopac + " WHERE item=" + item);
                    bancodados.close();

                }
                if (msgerrosedex.equals("")) {
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    bancodados.execSQL("UPDATE pedido set sedexvalor='" + valorsedex + "',sedexprazo=" + prazosedex + " WHERE item=" + item);
                    bancodados.close();

                }
            } else {
                // On failure the message depends on home delivery: without it the user is told to
                // contact the store, with it the user is asked to try again.
                fretesmsgcorreios="";

                if(entrega_telentrega.equals("NOK")){
                    //SEM TELENTREGA
                    msgerrofrete = "Não é possível calcular o frete. Entre em contato com a loja.";
                }else{
                    //TEM TELENTREGA COMO ALTERNATIVA
                    msgerrofrete = "Não foi possível calcular o frete via Correios no momento.  Tente novamente.";
                }


            }
            if(spinnerfretes.isShown()){
                spinnerfretes.setVisibility(View.GONE);
            }

            // Runs for success and failure, so the text, button and any error alert always reflect
            // this reply.
            Atualiza_Msg_Frete();

        }
    }

    /**
     * Parses the first reply element into the pac and sedex fields; ret_info_correios is read
     * last, so any earlier parse failure leaves it empty and the reply is treated as failed.
     */
    private void JsonFileCorreios(String string) {
        try {
            page = new GetHttp(string).page;
            JSONArray jArray = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
            JSONObject object;
            object = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();

            //PAC
            valorpac = Float.valueOf(object.getString("valorpac"));
            // Values and days are parsed as numbers; a non-numeric field throws here and sets
            // json_erro_correios.
            prazopac = Integer.parseInt(object.getString("prazopac"));
            erropac = object.getString("erropac");
            msgerropac = object.getString("msgerropac");

            //SEDEX
            valorsedex = Float.valueOf(object.getString("valorsedex"));
            prazosedex = Integer.parseInt(object.getString("prazosedex"));
            errosedex = object.getString("errosedex");
            msgerrosedex = object.getString("msgerrosedex");

            // Only this status decides success; the erropac and errosedex fields are stored but
            // never read in the shown methods.
            ret_info_correios = object.getString("ret_info");

            Log.d("WSX", "Correios, Sincronizado com sucesso valorsedex " + valorsedex);
            Log.d("WSX", "Correios, Sincronizado com sucesso valorpac" + valorpac);

        } catch (Exception e) {
            Log.d("WSX", "erro 9 " + e.toString());
            json_erro_correios = 1;
        }
    }

}
