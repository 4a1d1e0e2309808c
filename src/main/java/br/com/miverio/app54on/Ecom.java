/*
 * Runs as an Activity that first reads the service base address from the config table, wipes the
 * local catalogue tables and then starts TaskJson2. Each task's doInBackground calls a
 * run_busca_remotoN wrapper, which calls JSONFileN. That method downloads a page through GetHttp,
 * parses its "retorno" array and either inserts rows or fills fields. Each onPostExecute reads
 * ret_info, resets it to "Failure", builds the next URL and starts the next task, so the four
 * requests run one after another. The last step writes the store data into the temporaria table
 * and calls Sair, which picks the next screen from origem and classe, while ImagesTask1 and
 * loadImageTask may replace the placeholder logo meanwhile.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Loads one store's catalogue in four chained background requests (products, custom fields, field
 * options, store and delivery data), copying the results into the local MiveRio database. It then
 * hands off to the next screen. Every step shares the fields below, so only one chain may run at a
 * time.
 */
public class Ecom extends Activity {

    /**
     * Incremented on every products request and only written to the log.
     */
    int contadorespecial = 0;
    String sqltemp = "";
    /**
     * Name of the app database that holds config, the ecom_ tables, the pedido tables and
     * temporaria; bancodados is opened on it and closed again around each use instead of being
     * kept open.
     */
    String nomebanco = "MiveRio";
    /**
     * Name of the database holding the login table, from whose free1 column BuscaDados reads
     * userid.
     */
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    /**
     * Sent as the "origem" extra when EcomAviso opens EcomAvisoPlus.
     */
    String activity_origem = "Ecom";
    String pImagemProduto = "";
    String pImagem = "";
    /**
     * Status shared by every step of the chain. Each background call writes it and the next
     * onPostExecute reads it. The comparisons are case-sensitive ("SUCCESS", "VAZIO", "Vazio"),
     * except in TaskJson5, which upper-cases it first, and the "FAILURE" checks, which ignore case.
     */
    String ret_info = "FAILURE";
    /**
     * Comes from the "lojaid" intent extra, 0 when absent, and is appended to every service URL
     * and passed on to the next screens.
     */
    int lojaid = 0;
    String lojanome = "";
    /**
     * Stays null unless the login table has exactly one row and its free1 read succeeds; a null is
     * then concatenated into URL_WS5 as the text "null".
     */
    String userid;
    String urlimglojas;
    /**
     * Starts as the "classe" intent extra, but JSONFile5 overwrites it with the store's class
     * before Sair reads it to choose the next screen.
     */
    String classe = "";
    String categoria = "";
    /**
     * Set to "SIM" or "NÃO" by Img1 and read by ImagesTask1 to decide which logo URL to load.
     */
    String fotopromo;
    String sitobs = "";
    String sit = "";
    String fone = "";
    String endereco = "";
    String msg = "";
    /**
     * Written from the products response and again from the store data; only the value "False"
     * after the products step starts the logo download, and the final value is stored in
     * temporaria.
     */
    String demo = "";
    String estoque;
    String codcli;
    String cli;
    /**
     * The three delivery flags default to "NOK" and are replaced by the tx_res_* values of the
     * store data; a telentrega value of "NOK" makes JSONFile5 zero the fee, deadline and margin.
     */
    String entrega_correios = "NOK";
    String entrega_transportadora = "NOK";
    String entrega_telentrega = "NOK";
    String ret_entrega;
    /**
     * Concatenated as text into the temporaria update, so a fee of 5.5f is written as '5.5'.
     */
    Float tx_telentrega;
    int prazo_telentrega;
    int margem_telentrega = 0;
    String editora;
    String cadastro_nome;
    String origem;
    String msgadm;
    String msgaviso;
    String erro;
    String imagem;
    /**
     * Becomes "True" only when origem is "repetir_pedido"; TaskJson5 writes it to the
     * recheck_frete column.
     */
    String freterepetir = "";
    String valorminimo;
    String acaoseguinte;
    /**
     * Base address read from config in onCreate and used as the prefix of all four service URLs;
     * it stays empty when that read fails.
     */
    String conexdb = "";
    String msgerrodebug;

    /**
     * loadImageTask posts a delayed Runnable on this handler, and Sair removes every pending
     * callback before leaving.
     */
    private Handler mHandler = new Handler();
    /**
     * Reused for both the config query in onCreate and the login query in BuscaDados.
     */
    Cursor cursor;

    /**
     * These p fields hold the current JSON row's values just before its insert. They are
     * overwritten on every row and shared by JSONFile2, JSONFile3 and JSONFile4, with pId,
     * pCodigo, pQuant and pDescricao used by more than one of them.
     */
    String pPromoNome;
    String pCodigo;
    String pId;
    String pDescricao;
    String pPromoArquivo;
    String pPreco;
    String pCat;
    String pDestaque;
    String pPreco_calculado;
    String pCustom1_id, pCustom2_id, pCustom3_id;
    String pCustom1_esc, pCustom2_esc, pCustom3_esc;
    String pTamanho;
    String pCustom1, pCustom2, pCustom3;
    String pCustom1max, pCustom2max, pCustom3max;
    String pPrecomax1, pPrecomax2, pPrecomax3;
    String pItens;
    String pAo;
    String PSq;
    String pQuant;
    String pLoja_id;
    String pTipo, pMsg, pComvalor, pEscolha, pObs;
    String pCustom_id, pNome, pValor_1, pValor_2, pValor_3, pValor_4, pValor_5, pValor_allsizes;
    String pValor_6, pValor_7, pValor_8, pValor_9, pValor_10;
    String PPreco_max;
    /**
     * Read from the "produtoid" extra, default 0, and forwarded unchanged as "pid" to
     * EcomMarketFeed.
     */
    int pid; // PRODUTO ID PARA FILTRAR

    /**
     * Opens the URL's content as a stream and decodes it into a Drawable; any exception, such as a
     * malformed URL or a failed connection, yields null. It does network work, so it is called
     * from loadImageTask's background thread.
     */
    public static Drawable LoadImageFromWeb(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    ImageView imgLogo;
    ProgressDialog pd;
    /**
     * Body of the latest GetHttp response; every JSONFile method overwrites it before parsing.
     */
    private String page;
    /**
     * Each URL is built just before the task that reads it on the background thread is started:
     * the first in BuscaDados, the others in the previous step's onPostExecute.
     */
    private String URL_WS2, URL_WS3, URL_WS4, URL_WS5;
    ProgressBar progressbar;

    /**
     * Hold the f1 to f4 values of the product being inserted; after the loop they keep the last
     * product's values.
     */
    String f1 = "0";
    String f2 = "0";
    String f3 = "0";
    String f4 = "0";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.ecom);
        try {
            // Reads conexdb from the first row of config. An empty table makes moveToFirst return
            // false and getString throw, which the catch only logs, leaving conexdb empty.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception erroDBx) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            // The handle is closed right away; every later step reopens the database itself.
            bancodados.close();
        }

        Log.e("WSX ACTITIVY", "********************* ECOM ***************");
        urlimglojas = getString(R.string.urlimglojas);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        // The loading bar is hidden only by loadImageTask, so it stays visible whenever no logo
        // download is started.
        progressbar.setVisibility(View.VISIBLE);
        lojaid = this.getIntent().getIntExtra("lojaid", 0);
        Log.d("WSX", "loja " + Integer.toString(lojaid));
        cli = this.getIntent().getStringExtra("cli");
        codcli = this.getIntent().getStringExtra("codcli");
        // BuscaDados and Sair call equals on origem, and Sair also on classe, so callers must
        // supply these extras.
        origem = this.getIntent().getStringExtra("origem");
        cadastro_nome = this.getIntent().getStringExtra("cadastro_nome");
        classe = this.getIntent().getStringExtra("classe");
        pid = this.getIntent().getIntExtra("produtoid", 0);
        Log.d("WSX 1", "pid:" + pid);
        imgLogo = (ImageView) findViewById(R.id.imagePatro1);

        Log.d("WSX", "Loja é DEMO");
        // imagem has not been assigned yet, so this logs "null"; the bundled lj0 drawable is shown
        // until a downloaded logo replaces it.
        Log.d("WSX", "Logo PADRÃO da loja: " + imagem);
        imgLogo.setImageResource(R.drawable.lj0);

        Toast toast = Toast.makeText(this, "Carregando dados da Loja", Toast.LENGTH_LONG);
        toast.show();

        // Starts the request chain; everything after this runs through the task callbacks.
        BuscaDados();

    }

    /**
     * Clears the local catalogue and reads userid, then starts the products request. It must run
     * before any task, since the tasks insert into tables that are expected to start empty.
     */
    public void BuscaDados() {
        Log.d("WSX", "Busca Dados, esvaziando tabelas internas.");
        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        bancodados.execSQL("DELETE from ecom_produtos");
        bancodados.execSQL("DELETE from ecom_customs");
        bancodados.execSQL("DELETE from ecom_customs_opcoes");
        // For "repetir_pedido" the pedido and pedido_item rows are kept and freterepetir is set;
        // any other origem discards the previous order.
        if (!origem.equals("repetir_pedido")) {
            bancodados.execSQL("DELETE FROM pedido");
            bancodados.execSQL("DELETE FROM pedido_item");
        } else {
            freterepetir = "True";
        }

        bancodados.close();

        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery("select free1 from login", null);
        // With zero or several login rows, userid is left unset and no error is shown.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            try {
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            } catch (Exception e) {
                //TRATAR ERRO
                acaoseguinte = "Menu Inicial";
                msgaviso = "Houve um erro ao acessar o banco de dados (Cod.DBint).";
                msgadm = "Erro 1 " + e.toString();
                // EcomAviso finishes this activity and opens the warning screen, but execution
                // continues below and the products request is still started.
                EcomAviso();
            }
        }
        bancodadosusuario.close();
        // Each step starts from "Failure", so a request or parse that throws before assigning
        // ret_info leaves a failure status instead of the previous step's result.
        ret_info = "Failure";
        // cat=0 is sent with every products request; the response is parsed by JSONFile2.
        URL_WS2 = conexdb + "services/ecom/ret_produtos_produtos.php?lojaid=" + lojaid + "&cat=0";
        TaskJson2 Buscar_Dados = new TaskJson2();
        Buscar_Dados.execute();
    }

    //SAIR QUE ABRE MARKET FEED CASO TUDO TENHA FUNCIONADO
    public void Sair() {
        Log.d("WSX", "SAIR");
        // Drops the delayed Runnable that loadImageTask may have posted.
        mHandler.removeCallbacksAndMessages(null);

        // This check is case-sensitive while TaskJson5 upper-cases first, so a store status of
        // "success" updates temporaria but still ends in the warning dialog.
        if (ret_info.equals("SUCCESS")) {

            // A repeated order opens EcomPedidoCheck with origem "pedidofechto" without calling
            // finish, so this screen stays on the back stack; the other two branches finish it
            // first.
            if (origem.equals("repetir_pedido")) {
                try {
                    Intent i = new Intent(Ecom.this, EcomPedidoCheck.class);
                    i.setAction(android.content.Intent.ACTION_MAIN);
                    i.putExtra("lojaid", lojaid);
                    i.putExtra("origem", "pedidofechto");
                    startActivity(i);
                } catch (Exception e) {
                    MensagemAlerta("Erro", "Erro ao abrir." + e);
                }
            } else if (classe.equals("Delivery")) {
                finish();
                Intent i = new Intent(Ecom.this, EcomMarketFeed.class);
                i.setAction(android.content.Intent.ACTION_MAIN);
                i.putExtra("classe", "Delivery");
                i.putExtra("start", "LOJAS");
                i.putExtra("filtro", "");
                startActivity(i);

            } else {
                finish();
                Intent i = new Intent(Ecom.this, EcomMarketFeed.class);
                i.setAction(android.content.Intent.ACTION_MAIN);
                i.putExtra("origem", origem);
                i.putExtra("lojaid", lojaid);
                i.putExtra("start", "PROD_DSTKS");
                i.putExtra("pid", pid);
                startActivity(i);
            }
        } else {
            EcomAvisoVoltar();
        }
    }


    //*************************************************** AVISO VOLTAR**********************************************

    public void EcomAvisoVoltar() {

        // Shows msgaviso; the OK button finishes this activity, returning to the previous screen.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Ecom.this, R.style.EcomStyledDialog);
        alertDialog.setTitle("Aviso");
        alertDialog.setMessage(msgaviso);
        alertDialog.setIcon(R.drawable.ecomalerta);
        //botao padrao
        alertDialog.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alertDialog.show();

    }

    /**
     * Downloads imagem only to learn whether it decodes: a non-null drawable sets fotopromo to
     * "SIM", and every null path sets "NÃO". The drawable itself is discarded. It runs on
     * ImagesTask1's background thread.
     */
    public void Img1() {

        Drawable drawablex = LoadImageFromWebOperations(imagem);
        if (drawablex != null) {
            try {
                fotopromo = "SIM";
            } catch (Exception e) {
                if (drawablex == null) {
                    fotopromo = "NÃO";
                }
            } finally {
                if (drawablex == null) {
                    fotopromo = "NÃO";
                }
            }

        } else {
            if (drawablex == null) {
                fotopromo = "NÃO";
            }
        }
    }

    /**
     * Same download and decode as LoadImageFromWeb, but the exception is printed to standard
     * output before null is returned.
     */
    private Drawable LoadImageFromWebOperations(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        } catch (Exception e) {
            System.out.println("Exc=" + e);

            return null;
        }
    }

    //busca lista
    public void run_busca_remoto2() {
        ++contadorespecial;
        Log.d("WSX  contadorespecial", "" + contadorespecial);

        try {
            Log.d("WSX BUCA REMOTO2", URL_WS2);
            JSONFile2(URL_WS2);
        } catch (Exception e) {
            Log.d("WSX  ecom.java", e.toString());
        }
    }

    /**
     * Expects an object whose "retorno" array holds one object per product; the first element also
     * carries the status "r" and "demo". Each element is read with getString and tokenized again,
     * which accepts both a nested object and a JSON string containing one.
     */
    private void JSONFile2(String URL_WS2) {
        try {

            GetHttp gethttp = new GetHttp(URL_WS2);
            page = gethttp.page;

            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray arrayRetorno = jsonObject.getJSONArray("retorno");
            JSONObject e = (JSONObject) new JSONTokener(arrayRetorno.getString(0)).nextValue();
            // If the page is empty or lacks "retorno", parsing throws before this line and
            // ret_info keeps "Failure".
            ret_info = e.getString("r");
            demo = e.getString("demo");
            Log.d("WSX", "init read ecom_produtos");
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // On "SUCCESS" every element, the first included, is inserted as a product, so the
            // first element must also carry all product keys.
            if (ret_info.equals("SUCCESS")) {
                for (int i = 0; i < arrayRetorno.length(); i++) {
                    // A missing key makes getString throw, which ends the loop; rows inserted
                    // earlier stay and ret_info remains "SUCCESS".
                    JSONObject ir = (JSONObject) new JSONTokener(arrayRetorno.getString(i)).nextValue();

                    pPromoNome = ir.getString("nm");
                    Log.d("WSX", "produto " + pPromoNome);
                    pCodigo = ir.getString("cd");
                    pId = ir.getString("id");
                    pDescricao = ir.getString("ds");
                    // The file name is derived from the id, so id "57" gives "57_1.jpg".
                    pPromoArquivo = ir.getString("id") + "_1.jpg";//add extensao .jpg
                    pPreco = ir.getString("pr");
                    pCat = ir.getString("ct");
                    pDestaque = ir.getString("dt");
                    pPreco_calculado = ir.getString("pc");
                    pCustom1_id = ir.getString("i1");
                    pCustom2_id = ir.getString("i2");
                    pCustom3_id = ir.getString("i3");
                    pCustom1_esc = ir.getString("e1");
                    pCustom2_esc = ir.getString("e2");
                    pCustom3_esc = ir.getString("e3");
                    pTamanho = ir.getString("to");
                    pCustom1 = ir.getString("c1");
                    pCustom2 = ir.getString("c2");
                    pCustom3 = ir.getString("c3");
                    pCustom1max = ir.getString("x1");
                    pCustom2max = ir.getString("x2");
                    pCustom3max = ir.getString("x3");
                    pItens = ir.getString("i");
                    pAo = ir.getString("ao");
                    PSq = ir.getString("sq");
                    pQuant = ir.getString("qt");
                    pPrecomax3 = ir.getString("px3");
                    pImagemProduto = ir.getString("img");
                    f1 = ir.getString("f1");
                    f2 = ir.getString("f2");
                    f3 = ir.getString("f3");
                    f4 = ir.getString("f4");
                    // Bound parameters: 32 columns, 32 placeholders and 32 values in the same
                    // order, where "sq" goes to ordem and "px3" to preco3max.
                    bancodados.execSQL("INSERT INTO ecom_produtos (" +
                                    "f1," +
                                    "f2," +
                                    "f3," +
                                    "f4," +
                                    "nome," +
                                    "codigo," +
                                    "id," +
                                    "descricao," +
                                    "arquivo," +
                                    "preco," +
                                    "cat," +
                                    "destaque," +
                                    "preco_calculado," +
                                    "custom1_id, " +
                                    "custom2_id, " +
                                    "custom3_id, " +
                                    "custom1_esc, " +
                                    "custom2_esc, " +
                                    "custom3_esc," +
                                    "tamanho," +
                                    "custom1, " +
                                    "custom2, " +
                                    "custom3, " +
                                    "custom1max, " +
                                    "custom2max, " +
                                    "custom3max, " +
                                    "preco3max," +
                                    "itens," +
                                    "ao," +
                                    "ordem," +
                                    "quantidade," +
                                    "imagem)" +
                                    " VALUES " +
                                    "(?,?,?,?,?,?,?,?," +
                                    "?,?,?,?,?,?,?,?," +
                                    "?,?,?,?,?,?,?,?," +
                                    "?,?,?,?,?,?,?,?)",
                            new Object[]{
                                    f1,
                                    f2,
                                    f3,
                                    f4,
                                    pPromoNome,
                                    pCodigo,
                                    pId,
                                    pDescricao,
                                    pPromoArquivo,
                                    pPreco,
                                    pCat,
                                    pDestaque,
                                    pPreco_calculado,
                                    pCustom1_id,
                                    pCustom2_id,
                                    pCustom3_id,
                                    pCustom1_esc,
                                    pCustom2_esc,
                                    pCustom3_esc,
                                    pTamanho,
                                    pCustom1,
                                    pCustom2,
                                    pCustom3,
                                    pCustom1max,
                                    pCustom2max,
                                    pCustom3max,
                                    pPrecomax3,
                                    pItens,
                                    pAo,
                                    PSq,
                                    pQuant,
                                    pImagemProduto});
                    Log.d("WSX", sqltemp);
                }

                Log.d("WSX", "Sincronizado ecom:ecom_produtos com sucesso");
            }
        } catch (Exception e) {
            Log.d("WSX 2", e.toString());
        } finally {
            bancodados.close();
        }
    }

    //busca catalogp produto

    public void run_busca_remoto3() {
        try {
            Log.d("WSX BUCA REMOTO3", URL_WS3);
            JSONFile3(URL_WS3);
        } catch (Exception e) {
            Log.e("WS  ecom.java", e.toString());
        }
    }

    /**
     * Same response shape as JSONFile2, with one custom-field row per element written to
     * ecom_customs.
     */
    private void JSONFile3(String URL_WS3) {
        try {

            GetHttp gethttp = new GetHttp(URL_WS3);
            page = gethttp.page;
            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray arrayRetorno = jsonObject.getJSONArray("retorno");
            JSONObject e = (JSONObject) new JSONTokener(arrayRetorno.getString(0)).nextValue();
            ret_info = e.getString("r");

            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            if (ret_info.equals("SUCCESS")) {
                for (int i = 0; i < arrayRetorno.length(); i++) {
                    JSONObject ir = (JSONObject) new JSONTokener(arrayRetorno.getString(i)).nextValue();
                    pId = ir.getString("id");
                    pLoja_id = ir.getString("li");
                    pTipo = ir.getString("t");
                    pMsg = ir.getString("m");
                    pComvalor = ir.getString("c");
                    pEscolha = ir.getString("e");
                    pObs = ir.getString("o");

                    // Seven bound values, in column order.
                    bancodados.execSQL("INSERT INTO ecom_customs" +
                            " (id," +
                            "loja_id," +
                            "tipo," +
                            "msg," +
                            "comvalor," +
                            "escolha," +
                            "obs)" +
                            " VALUES " +
                            "(?,?,?,?,?,?,?)",
                            new Object[]{
                            pId,
                            pLoja_id,
                            pTipo,
                            pMsg,
                            pComvalor,
                            pEscolha,
                            pObs});
                    Log.d("WS", "add ecom_customs:" + pTipo);
                }
            }

            // "Vazio" means the store has no custom fields; mapping it to "SUCCESS" lets TaskJson3
            // continue instead of stopping.
            if (ret_info.equals("Vazio")) {
                ret_info = "SUCCESS";
            }

            Log.d("WS", "Sincronizado ecom:ecom_customs  com sucesso");
        } catch (Exception e) {

            Log.d("WS 3", URL_WS3 + " " + e.toString());
        } finally {
            bancodados.close();
        }
    }

    //busca tipos de itens - no catalogo de produto - buscar com produto

    public void run_busca_remoto4() {

        try {
            JSONFile4(URL_WS4);
            Log.d("WSX", "URL_WS4:" + URL_WS4);
        } catch (Exception e) {
            Log.e("WSX  ecom.java", e.toString());
        }
    }

    /**
     * Same response shape again, writing one option row per element to ecom_customs_opcoes.
     */
    private void JSONFile4(String URL_WS4) {
        try {
            GetHttp gethttp = new GetHttp(URL_WS4);
            page = gethttp.page;
            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray arrayRetorno = jsonObject.getJSONArray("retorno");
            JSONObject e = (JSONObject) new JSONTokener(arrayRetorno.getString(0)).nextValue();
            ret_info = e.getString("r");
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            if (ret_info.equals("SUCCESS")) {
                for (int i = 0; i < arrayRetorno.length(); i++) {
                    JSONObject ir = (JSONObject) new JSONTokener(arrayRetorno.getString(i)).nextValue();
                    pId = ir.getString("id");
                    pLoja_id = ir.getString("li");
                    pCustom_id = ir.getString("ci");
                    pCodigo = ir.getString("cd");
                    pNome = ir.getString("nm");
                    pQuant = ir.getString("qt");
                    pDescricao = ir.getString("ds");
                    pValor_1 = ir.getString("v1");
                    pValor_2 = ir.getString("v2");
                    pValor_3 = ir.getString("v3");
                    pValor_4 = ir.getString("v4");
                    pValor_5 = ir.getString("v5");
                    pValor_allsizes = ir.getString("va");
                    pImagem = ir.getString("img");
                    // Empty price strings are stored as "0.00", so a v3 of "" becomes "0.00"; va
                    // is stored as received.
                    if (pValor_1.equals("")) {
                        pValor_1 = "0.00";
                    }
                    if (pValor_2.equals("")) {
                        pValor_2 = "0.00";
                    }
                    if (pValor_3.equals("")) {
                        pValor_3 = "0.00";
                    }
                    if (pValor_4.equals("")) {
                        pValor_4 = "0.00";
                    }
                    if (pValor_5.equals("")) {
                        pValor_5 = "0.00";
                    }
                    bancodados.execSQL("INSERT INTO ecom_customs_opcoes" +
                            " (id," +
                            "loja_id," +
                            "custom_id," +
                            "codigo," +
                            "nome," +
                            "quantidade," +
                            "descricao," +
                            "valor_1," +
                            "valor_2," +
                            "valor_3," +
                            "valor_4," +
                            "valor_5," +
                            "valor_allsizes," +
                            "imagem)" +
                            " VALUES " +
                            "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{
                            pId,
                            pLoja_id,
                            pCustom_id,
                            pCodigo,
                            pNome,
                            pQuant,
                            pDescricao,
                            pValor_1,
                            pValor_2,
                            pValor_3,
                            pValor_4,
                            pValor_5,
                            pValor_allsizes,
                            pImagem});
                    // Only a log: the values are pasted into a literal SQL text for reading, while
                    // the statement actually executed is the bound insert above.
                    Log.d("WSX", "INSERT INTO ecom_customs_opcoes" +
                            " (id," +
                            "loja_id," +
                            "custom_id," +
                            "codigo," +
                            "nome," +
                            "quantidade," +
                            "descricao," +
                            "valor_1," +
                            "valor_2," +
                            "valor_3," +
                            "valor_4," +
                            "valor_5," +
                            "valor_allsizes," +
                            "imagem)" +
                            " VALUES " +
                            "('" + pId + "','" +
                            pLoja_id + "','" +
                            pCustom_id + "','" +
                            pCodigo + "','" +
                            pNome + "'," +
                            pQuant + ",'" +
                            pDescricao + "','" +
                            pValor_1 + "','" +
                            pValor_2 + "','" +
                            pValor_3 + "','" +
                            pValor_4 + "','" +
                            pValor_5 + "','" +
                            pValor_allsizes + "','" +
                            pImagem + "'" +
                            ")");
                }
            }

            // As in JSONFile3, "Vazio" (no options) lets the chain continue.
            if (ret_info.equals("Vazio")) {
                ret_info = "SUCCESS";
            }
            Log.d("WS", "Sincronizado ecom:ecom_customs  com sucesso");
        } catch (Exception e) {
            Log.d("WS 4", e.toString());
        } finally {
            bancodados.close();
        }
    }

    //busca dados da loja
    public void run_busca_remoto5() {
        try {
            JSONFile5(URL_WS5);
            Log.e("WSX", "URL_WS5:" + URL_WS5);
        } catch (Exception e) {
            Log.d("WSX", e.toString());
        }
    }

    /**
     * Writes nothing to the database; it only fills fields that TaskJson5.onPostExecute stores.
     * Every element overwrites the same fields, so the last element wins, and an empty array
     * leaves ret_info at "Failure".
     */
    private void JSONFile5(String URL_WS5) {
        try {
            GetHttp gethttp = new GetHttp(URL_WS5);
            page = gethttp.page;
            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray arrayRetorno = jsonObject.getJSONArray("retorno");
            for (int i = 0; i < arrayRetorno.length(); i++) {
                JSONObject ir = (JSONObject) new JSONTokener(arrayRetorno.getString(i)).nextValue();
                demo = ir.getString("demo");
                lojanome = ir.getString("lojanome");
                fone = ir.getString("fn");
                endereco = ir.getString("ed");
                msg = ir.getString("mg");
                estoque = ir.getString("estoque");
                classe = ir.getString("classe");
                // The status comes from the element itself, so it is already set before the
                // delivery values below are parsed.
                ret_info = ir.getString("ret_info");
                sit = ir.getString("sit");
                sitobs = ir.getString("sitobs");
                categoria = ir.getString("cat");
                ret_info = ir.getString("ret_info");
                ret_entrega = ir.getString("tx_res");
                entrega_correios = ir.getString("tx_res_correios");
                entrega_transportadora = ir.getString("tx_res_transportadora");
                entrega_telentrega = ir.getString("tx_res_telentrega");
                valorminimo = ir.getString("valorminimo");
                // Only the exact text "NOK" skips the fee fields. Otherwise a bad number, such as
                // a prazo_telentrega of "abc", throws after tx_telentrega is set; the catch keeps
                // ret_info as read and margem_telentrega unchanged, so the data is still saved.
                if (entrega_telentrega.equals("NOK")) {
                    tx_telentrega = Float.valueOf("0.00");
                    prazo_telentrega = 0;
                    margem_telentrega = 0;
                } else {
                    tx_telentrega = Float.valueOf(ir.getString("tx_telentrega"));
                    prazo_telentrega = Integer.parseInt(ir.getString("prazo_telentrega"));
                    margem_telentrega = Integer.parseInt(ir.getString("margem_telentrega"));
                }
            }
            Log.d("WSX", "Sincronizado com sucesso");
            Log.d("WSX", "Entrega Correios" + entrega_correios);
            Log.d("WSX", "Sit " + sit);
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        }
    }

    //*************************** TASKS PARA BUSCAS REMOTAS *************************

    // LISTA PRODUTOS
    private class TaskJson2 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("WSX", "BACKGROUND taskjson2 " + URL_WS2);
            run_busca_remoto2();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Only the exact "VAZIO" stops here; any other status, including "Failure" after a
            // failed request, moves on to the custom-fields step.
            if (ret_info.equals("VAZIO")) {
                msgaviso = "Esta loja não tem produtos disponíveis no momento.";
                EcomAvisoVoltar();
            } else {
                //SE tudo ok carregar campos personalizados

                ret_info = "Failure";
                URL_WS3 = conexdb + "services/ecom/ret_produtos_ecom_customs.php?lojaid=" + lojaid;
                TaskJson3 Buscar_Dados = new TaskJson3();
                Buscar_Dados.execute();

                // Logs imagem before it is assigned. For a live store the logo URL follows the
                // store id, so lojaid 12 gives urlimglojas + "logos/ljico12.jpg"; ImagesTask1 then
                // probes it and shows it.
                if (demo.equals("False")) {
                    Log.d("WSX", "Logo da loja: " + imagem);
                    imagem = urlimglojas + "logos/" + "ljico" + lojaid + ".jpg";
                    ImagesTask1 tarefa1 = new ImagesTask1();
                    tarefa1.execute();
                }
            }


        }

    }

    //CAMPOS PERSONALIZADOS DOS PRODUTOS
    private class TaskJson3 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("WSX", "BACKGROUND taskjson3 " + URL_WS3);
            run_busca_remoto3();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // equalsIgnoreCase, so "Failure", "FAILURE" or "failure" all stop the chain with the
            // maintenance warning; any other text continues.
            if (ret_info.equalsIgnoreCase("FAILURE")) {
                msgaviso = "Esta loja está em manutenção neste momento, volte mais tarde.";
                EcomAvisoVoltar();
            } else {
                ret_info = "Failure";
                URL_WS4 = conexdb + "services/ecom/ret_produtos_ecom_customs_opcoes.php?lojaid=" + lojaid;
                TaskJson4 Buscar_Dados = new TaskJson4();
                Buscar_Dados.execute();
            }


        }

    }


    //ITENS PARA A OPCAO
    private class TaskJson4 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A second toast is shown as the options request begins.
            Toast toast = Toast.makeText(Ecom.this, "Carregando dados da Loja", Toast.LENGTH_SHORT);
            toast.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("WSX", "BACKGROUND taskjson4 " + URL_WS4);
            run_busca_remoto4();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (ret_info.equalsIgnoreCase("FAILURE")) {
                msgaviso = "Esta loja está em manutenção neste momento, volte mais tarde.";
                EcomAvisoVoltar();
            } else {
                ret_info = "Failure";
                // userid is sent with this request only.
                URL_WS5 = conexdb + "services/ecom/ret_ecom_entrega.php?userid=" + userid + "&lojaid=" + lojaid;
                TaskJson5 Buscar_Dados = new TaskJson5();
                Buscar_Dados.execute();
            }


        }

    }


    //DADOS DA LOJA

    private class TaskJson5 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("WSX", "BACKGROUND taskjson5 " + URL_WS5);
            run_busca_remoto5();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Upper-cased, so "success" in any case saves the data.
            if (ret_info.toUpperCase().equals("SUCCESS")) {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                // Updates only the temporaria row with id 1, so that row must already exist.
                // Fifteen values are bound, while lojaid, tx_telentrega, prazo_telentrega and
                // margem_telentrega are concatenated into the text instead.
                bancodados.execSQL("UPDATE temporaria set categoria=?" +
                        ",valorminimo=?" +
                        ",demo=?" +
                        ",recheck_frete=?" +
                        "," + " estoque=?" +
                        ",lojanome=?" +
                        ",loja='" + lojaid +
                        "',classe=?" +
                        ",sit=?" +
                        "," + " sitobs=?" +
                        "," + " correios=?" +
                        ",transportadora=?" +
                        ",telentrega=?" +
                        ",tx_telentrega='" + tx_telentrega +
                        "',prazo_telentrega= " + prazo_telentrega +
                        " ,margem_telentrega= " + margem_telentrega +
                        " ,fone= ?" +
                        " ,endereco= ?" +
                        " ,msg= ?" +
                        " where id=1",
                        new Object[]{categoria, valorminimo, demo, freterepetir, estoque, lojanome, classe,
                                sit, sitobs, entrega_correios, entrega_transportadora, entrega_telentrega,
                                fone, endereco, msg});
                bancodados.close();
                Log.d("WSX sit", sitobs + "/" + sit + " " + ret_info + ":" + URL_WS5);
                Log.d("WSX", "estoque " + estoque);

            } else {
                msgaviso = "Esta loja está em manutenção neste momento, volte mais tarde.";
                EcomAvisoVoltar();
            }

            //********************* AVANCA PARA A TELA DE ESCOLHA DE PRODUTOS *********************
            Sair();
        }
    }

    //************************************* MENSAGEM DE ALERTA *****************

    public void MensagemAlerta(String titulo, String mensagem) {
        // Shows mensagem with an "ok" button that only dismisses the dialog.
        AlertDialog.Builder help = new AlertDialog.Builder(Ecom.this, R.style.EcomStyledDialog);
        help.setMessage(mensagem);
        help.setNeutralButton("ok", null);
        help.show();
        return;
    }


    //******************************** AVISO GENERICO EcomAviso() *************
    public void EcomAviso() {
        // finish only schedules the close, so the code below still runs and starts EcomAvisoPlus.
        finish();
        try {
            Intent i = new Intent(Ecom.this, EcomAvisoPlus.class);
            i.setAction(android.content.Intent.ACTION_MAIN);
            i.putExtra("msg", msgaviso);
            i.putExtra("msgadm", msgadm);
            i.putExtra("acaoseguinte", acaoseguinte);
            i.putExtra("origem", activity_origem);
            i.putExtra("lojaid", lojaid);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);

        }

    }


    /**
     * Performs a blocking GET in its constructor and keeps the body in page, so it must be created
     * off the UI thread, as the tasks do.
     */
    class GetHttp {
        public String page = "";

        /**
         * Any failure is logged and leaves page as "", whose parse then throws in the calling
         * JSONFile method.
         */
        public GetHttp(String URL) throws Exception {
            String linha = "";
            BufferedReader buffer = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(
                        "http.useragent", "android");
                HttpGet get = new HttpGet();
                get.setHeader("Content-Type", "text/plain; charset=utf-8");
                get.setURI(new URI(URL));
                HttpResponse resp = client.execute(get);
                buffer = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
                StringBuffer sbuffer = new StringBuffer("");
                // Each line gets the separator appended, the last included, so lines "a" and "b"
                // give "a\nb\n".
                String linebreak = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                for (; (linha = buffer.readLine()) != null; ) {
                    sbuffer.append(linha + linebreak);
                }
                buffer.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sbuffer.toString();
            } catch (Exception e) {
                Log.d("GetHttp ecom.java", e.toString());
            } finally {
                // Closes again when the read stopped early; closing a BufferedReader a second time
                // has no further effect.
                if (buffer != null) {
                    try {
                        buffer.close();
                    } catch (IOException exIO) {
                        Log.d("erro GetHttp ecom.java", exIO.toString());
                    }
                }
            }
        }
    }

    /**
     * Downloads params[0] in the background, then shows it in imgLogo and hides the loading bar; a
     * null download leaves the view without an image.
     */
    public class loadImageTask extends AsyncTask<String, Void, Void> {

        Drawable imgLoad;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            imgLoad = LoadImageFromWeb(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            imgLogo.setVisibility(View.VISIBLE);
            imgLogo.setImageDrawable(imgLoad);
            imgLogo.requestLayout();

            // Posts an empty Runnable, which Sair removes if it is still pending.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }

    /**
     * Runs Img1 in the background, then loads urlimglojas + "lj0.png" when the probe failed, or
     * downloads the same logo URL a second time when it succeeded.
     */
    public class ImagesTask1 extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            Img1();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (fotopromo.equals("NÃO")) {

                imagem = urlimglojas + "lj0.png";
                // The view is looked up again before the load starts.
                imgLogo = (ImageView) findViewById(R.id.imagePatro1);
                Log.d("WSX logo padrao loja", imagem);

                new loadImageTask().execute(imagem);
            } else {
                imgLogo = (ImageView) findViewById(R.id.imagePatro1);
                Log.d("WSX logo padrao loja", imagem);

                new loadImageTask().execute(imagem);
            }

        }
    }

}
