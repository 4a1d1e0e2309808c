/*
 * Shows one store product fetched from a web service and lets the user choose options and a
 * quantity, see the price and total, get a shipping quote, add the item to the cart, share a
 * photo, or contact the store. onCreate reads the intent extras and two local SQLite databases to
 * get the service base URL and the user identifiers, clears leftover option rows for item 0, and
 * starts JsonEcomProduto. That task fills many string fields on a background thread, then on the
 * main thread starts ConsultaFretes and MontaPagina. MontaPagina rebuilds the whole screen from
 * those fields and runs again in every onResume, so choices made in the option screens (rows in
 * pedido_item) are counted again. The AsyncTasks share plain fields (URL_WS, page, ret_info and
 * the status flags) with the UI code, and bancodados is opened and closed around each use.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Esta activity exibe detalhes de um produto.
 */

public class EcomProduto extends Activity {
    /**
     * Request URL shared by the add-to-cart, login, shipping and click-registration flows. Each
     * caller assigns it just before starting its task, and RegistraClicks, TaskJson and
     * TaskJsonAssociado read the field in the background rather than a task argument, so they use
     * whatever value it holds when they run.
     */
    private String URL_WS;
    /**
     * Product query URL. BuscaDadosProdutoOnline builds it and JsonEcomProduto reads it.
     */
    String URL_WS2 = "";
    /**
     * Raw body of the most recent GetHttp response. Every JSON reader in the class overwrites it
     * before parsing.
     */
    private String page;
    String host = "";
    /**
     * Path of the PNG that getLocalBitmapUri writes. Sharefoto passes it to sharephoto as
     * "filepath".
     */
    String filebitmap = "";

    String pcomplemento;
    String Linhadados = "", Linhatemp;
    /**
     * lojaid starts from the intent extra and is replaced by "ljid" from the product and
     * add-to-cart responses. item is fixed at 0 and is the key for every pedido_item query and for
     * the DELETE in onCreate.
     */
    int lojaid, pid, item, prazo_telentrega;
    /**
     * pBtMais holds the "btlm" response value. "1" shows the read-more button for stores whose
     * class is not Delivery.
     */
    String origem = "", pBtMais = "0";
    /**
     * Quantity, starting at 1. SubtraiUmaUnidade never lowers it below 1, and AdicionaUmaUnidade
     * caps it at quant_disponivel only when estoque is "1".
     */
    int pquantidade = 1;
    String pItens, pAo = "0", CadastroArquivo = "";
    String PSq, pDestaque;
    int produtoid;
    /**
     * Unit price parsed from pPreco in MontaPagina. Zero hides the add controls, and Refresh
     * multiplies it by pquantidade for the total.
     */
    float valor;
    TextView tv_nome, tv_descricao, tv_codigo, tv_linha1;
    protected TextView texto;
    protected TextView FretesTexto, FretesMsg;
    protected TextView Leg_Observacoes;
    ImageView Waiting;
    protected TextView ValorUnitario, Linha1;
    protected TextView ValorUnitariopromo;
    protected TextView ValorTotal;
    protected TextView Aviso;
    protected TextView Quantidade;
    protected TextView leg_opcoes;
    Button button, buttonFrete, buttonLoja, buttonAdicionar, buttonLeiaMais, buttonOpcao1, buttonOpcao2, buttonOpcao3;
    ImageButton buttonMais, buttonMenos, buttonShareAll, buttonVoltarPadrao;
    ImageView buttonFoto, buttonFoto1, buttonFoto2, buttonFoto3, buttonFoto4;
    ProgressBar spinnerfoto, spinnerfretes;
    TextView edit_observacoes;
    protected TextView ShareNumber;
    String imagem = "", imagemurl = "";
    String foto = "1";
    protected TextView Texto;
    /**
     * Both handles are reopened and closed around each use. bancodados points at the database
     * named in nomebanco, bancodadosusuario at the one named in nomebancousuario.
     */
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    ProgressBar progressbar;

    /**
     * Both come from the product response ("social4" and "email"). An empty CadastroSocial4 hides
     * the whole floating-button group in MontaPagina, and an empty CadastroEmail makes the
     * question button show a toast instead.
     */
    String CadastroSocial4 = "", CadastroEmail = "";
    String ecomuserendid = "";
    /**
     * Scratch counter of pedido_item rows for one option slot, reset before each count in
     * BotoesOpcoesAtualizarEstado.
     */
    int contador = 0;
    String buttonCestaShow = "True";
    String alguma_entrega;
    String msgerrofrete = "";
    String opcoes_mobilidade = "1";

    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    Cursor cursor;
    String userid;
    String email = "";
    DecimalFormat precision;
    String observacoesdigitado = "";

    /**
     * etapaopcoes becomes 1 only when BotoesOpcoesAtualizarEstado finds every configured option
     * satisfied. While it stays 0, including before the page is first built, the add button shows
     * a prompt instead of calling Adicionar.
     */
    int etapaestoque = 0, etapacorreios = 0, etapaopcoes = 0;
    /**
     * Status strings that onPostExecute handlers compare. The *erro_conexao* / erroconexao values
     * are set to "SIM" when a request or its parsing fails, and the ret_info* values hold the "ri"
     * result, such as "SUCCESS" or "VAZIO".
     */
    String erroconexao = "", ret_info_JsonEcomProduto = "", erro_conexao_JsonEcomProduto = "", msgaviso, entrega_correios = "NOK", entrega_transportadora = "NOK",
            entrega_telentrega = "NOK",
            msgerro_JsonEcomProduto = "", ret_info_JsonAddBuybox = "", erro_conexao_JsonAddBuybox = "",
            msgerro_JsonAddBuybox = "", avisogeral = "", classe = "", categoria = "", estoque = "", ret_info = "Failure", ret_entrega = "", ret_erro = "";
    /**
     * Upper bound on pquantidade, applied only when estoque equals "1".
     */
    int quant_disponivel;
    Float tx_telentrega;
    int prazosedex = 0, prazopac = 0;
    int margem_telentrega = 0;
    float valorsedex = 0, valorpac = 0;
    String oktogo = "", conexdb = "", cli = "", codguia = "", ecomuserid = "", sqlstring = "", msgloja = "", demo = "", vitrine = "", lojanome = "", logado = "", logadotipo = "",
            preco3max, valorminimo;
    private Handler mHandler = new Handler();
    /**
     * Carries the delayed share tip scheduled in MontaPagina. Most button branches and Sair clear
     * its queue, so the tip does not appear after the user has started interacting or left the
     * screen.
     */
    private Handler mHandleradm = new Handler();
    String pTamanho, pCodigo, pId, pPreco, pDescricao, pCat, pPreco_Calculado, pPrecopromo = "", pPprecopromodata = "",
            pTipo1 = "", pTipo2 = "", pTipo3 = "",
            pCustom1_id, pCustom2_id, pCustom3_id, pCustom1, pCustom2, pCustom3, pCustom1_esc, pCustom2_esc, pCustom3_esc, pCustom1max, pCustom2max,
            pCustom3max, pImagemProduto = "", pPromoNome;
    String p1nome, freterepetir = "";
    String msgerrodebug, str, valorunitariotxt = "";
    String sitobs = "", sit = "", fone = "", endereco = "";
    String pushid = "", codigo = "";
    int qtitens = 0;
    int buyboxid = 0;
    String cep_destino = "";

    /**
     * Whether the two secondary floating buttons are currently expanded. The main floating button
     * flips it on each tap.
     */
    Boolean isAllFabsVisible;

    FloatingActionButton mAddAlarmFab,mAddPersonFab;
    ExtendedFloatingActionButton mAddFab;

    TextView addAlarmActionText,addPersonActionText;

    String urlimg,urlimgthumbs;
    /**
     * A value of "1" in f1..f4 means that photo slot exists. The matching f*arq file name is
     * appended to urlimg to build the image URL.
     */
    String f1 = "0", f2 = "0", f3 = "0", f4 = "0";

    /**
     * The share tip is scheduled only when sugestaoshare is "1", sugestaoevento is "0" and origem
     * is "preview". sugestaotimer is the delay in milliseconds, parsed with Integer.valueOf.
     */
    String sugestaoshare = "0", sugestaoevento = "0", sugestaotimer = "0", sharecount = "";

    /**
     * Whether the three share-target buttons are visible. The share-all button toggles it and
     * swaps its icon.
     */
    Boolean isShare1Visible = false;

    String f1arq="",f2arq="",f3arq="",f4arq="",imgtemp="";
    /**
     * Option slot ("1", "2" or "3") most recently opened by SelecionarOpcaoN. It is forwarded to
     * the option screen as the "custom" extra.
     */
    String custom="";

    ImageButton buttonsharefacefoto1,buttonshareinstafoto1,buttonsharewhatsfoto1;
    ExtendedFloatingActionButton buttonSocial4;
    /**
     * entidade_id from the login table. Sharefoto adds it to the logo name only when cli is "7".
     */
    String filtro="";
    float scale = 0;
    String query = "";

    ArrayList<String> FrStatus = new ArrayList<>();
    ArrayList<String> FrServicoNome = new ArrayList<>();
    ArrayList<String> FrPrazo = new ArrayList<>();
    ArrayList<String> FrValor = new ArrayList<>();
    ArrayList<String> FrTexto = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomproduto);
        Log.e("WSX", "********************* EcomProduto *********************");

        //resgatar informaçoes da act anterior
        lojaid = getIntent().getIntExtra("lojaid", 0);
        // Always item 0 on this screen. pedido_item rows for the current product are keyed by this
        // value.
        item = 0;
        produtoid = getIntent().getIntExtra("produtoid", 0);
        origem = getIntent().getStringExtra("origem");

        // pushid is read only for the push-notification origin. BuscaDadosProdutoOnline later
        // appends it to the product URL.
        if (origem.equals("PushNotifications")) {
            pushid = getIntent().getStringExtra("pushid");
        }

        Log.d("WSX","Origem: " + origem + " (extra)");
        Log.d("WSX","lojaid : " + lojaid + " (extra)");
        Log.d("WSX","item : " + item + " (extra)");
        Log.d("WSX","produtoid : " + produtoid + " (extra)");
        Log.d("WSX","origem : " + origem + " (extra)");

        // Base URL for full-size images. MontaPagina and the thumbnail handlers append the f*arq
        // file names to it.
        urlimg = getString(R.string.urlimglojas);
        urlimgthumbs = getString(R.string.urlimglojasthumbs);

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Sair();
            }
        });

        // The animated loading image stays visible until MontaPagina hides it at the end of a
        // successful build.
        Waiting = (ImageView) findViewById(R.id.waiting);
        Glide.with(getApplicationContext())
                .load(R.drawable.loading2)
                .placeholder(R.drawable.loading2)
                .into(Waiting);

        origem.equals("lojasadapter");

        //preparando variaveis para codificar descricao
        scale = getResources().getDisplayMetrics().density;
        // Two-decimal pattern used for the promotional "De/Por" prices. For example, 15 is
        // formatted as 15.00, with the decimal separator taken from the default locale.
        precision = new DecimalFormat("0.00");

        //inicializando objetos de comunicação com o layout
        tv_nome = (TextView) findViewById(R.id.nome);
        tv_descricao = (TextView) findViewById(R.id.descricao);
        tv_codigo = (TextView) findViewById(R.id.codigo);
        tv_linha1 = (TextView) findViewById(R.id.codigo);

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        spinnerfoto = (ProgressBar) findViewById(R.id.spinnerfoto);
        spinnerfretes = (ProgressBar) findViewById(R.id.spinnerfretes);

        buttonShareAll = (ImageButton) findViewById(R.id.buttonShareAll);
        buttonShareAll.setOnClickListener(myButtonListener);

        buttonshareinstafoto1 = (ImageButton) findViewById(R.id.buttonshareinstafoto1);
        buttonsharefacefoto1 = (ImageButton) findViewById(R.id.buttonsharefacefoto1);
        buttonsharewhatsfoto1 = (ImageButton) findViewById(R.id.buttonsharewhatsfoto1);
        buttonshareinstafoto1.setOnClickListener(myButtonListener);
        buttonsharefacefoto1.setOnClickListener(myButtonListener);
        buttonsharewhatsfoto1.setOnClickListener(myButtonListener);

        ShareNumber = (TextView) findViewById(R.id.sharenumber);

        buttonLoja = (Button) findViewById(R.id.buttonLoja);
        buttonAdicionar = (Button) findViewById(R.id.buttonAdicionar);
        buttonAdicionar.setOnClickListener(myButtonListener);
        Log.d("WSX", "Botao adicionar é identificado, partindo sempre de visible GONE");
        buttonLeiaMais = (Button) findViewById(R.id.buttonleiamais);
        buttonMais = (ImageButton) findViewById(R.id.buttonMais);
        buttonMenos = (ImageButton) findViewById(R.id.buttonMenos);
        buttonFrete = (Button) findViewById(R.id.buttonFrete);
        FretesTexto = (TextView) findViewById(R.id.fretes);
        FretesMsg = (TextView) findViewById(R.id.fretes_msg);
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

        // conexdb e ID do usuário ecom
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            cursor = bancodados.rawQuery("select ecomuserid from ecomuser", null);
            cursor.moveToFirst();
            ecomuserid = cursor.getString(cursor.getColumnIndexOrThrow("ecomuserid"));
            Log.d("WSX", "ECOMUSERID " + ecomuserid);
        } catch (Exception e) {
            Log.e("WSX", "Erro ao buscar CONEXDB onCreate" + e.toString());
        } finally {
            bancodados.close();
        }

        // cli, codguia, userid, codigo and filtro are set only when their table has exactly one
        // row. With zero or several rows they keep their previous values, and userid stays null.
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }
            cursor = bancodadosusuario.rawQuery("select free1,codigo,entidade_id from login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                filtro = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
            }
        } catch (Exception eu) {
            Log.e("WSX", eu.toString());
        } finally {
            bancodadosusuario.close();
        }

        // Login state is derived from codigo. Null, empty or the literal text "null" means not
        // logged in. A 12-character code marks an ASSOCIADO, for example, and any other length
        // marks an ANUNCIANTE. ProdutoPerguntar uses these values to choose the login flow.
        if (codigo==null||codigo.length()==0||codigo.equals("null")){
            logado = "NÃO";
        }else{
            logado = "SIM";
            if (codigo.length()==12){
                logadotipo = "ASSOCIADO";
            }else{
                logadotipo = "ANUNCIANTE";
            }
        }

        Log.d("WSX", "CODGUIA:" + codguia);
        Log.d("WSX", "CLI (EDITORA):" + cli);
        Log.d("WSX", "LOGADO:" + logado);
        Log.d("WSX", "LOGADOTIPO:" + logadotipo);
        Log.d("WSX", "codigo:" + codigo);

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        buttonFoto = (ImageView) findViewById(R.id.buttonFoto);
        buttonFoto1 = (ImageView) findViewById(R.id.buttonFoto1);
        buttonFoto2 = (ImageView) findViewById(R.id.buttonFoto2);
        buttonFoto3 = (ImageView) findViewById(R.id.buttonFoto3);
        buttonFoto4 = (ImageView) findViewById(R.id.buttonFoto4);

        buttonFoto.setOnClickListener(myButtonListener);
        buttonFoto1.setOnClickListener(myButtonListener);
        buttonFoto2.setOnClickListener(myButtonListener);
        buttonFoto3.setOnClickListener(myButtonListener);
        buttonFoto4.setOnClickListener(myButtonListener);

        // Clears leftover option selections for item 0 so each product starts with none chosen.
        // The option screens write rows back, and onResume counts them through MontaPagina. If the
        // delete fails, the alert closes the activity when dismissed.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            query = "DELETE FROM pedido_item WHERE item=" + item;
            Log.d("WSX", "Query " + query);
            bancodados.execSQL(query);
        } catch (Exception eu) {
            MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.");
        } finally {
            bancodados.close();
        }

        // The product request starts before the floating buttons are looked up. This works because
        // onPostExecute runs on the main thread only after onCreate returns, so mAddFab is already
        // assigned when MontaPagina uses it.
        BuscaDadosProdutoOnline();

        //FLOAT BUTTONS
        mAddFab = findViewById(R.id.add_fab);
        mAddAlarmFab = findViewById(R.id.add_alarm_fab);
        mAddPersonFab = findViewById(R.id.add_person_fab);
        addAlarmActionText = findViewById(R.id.add_alarm_action_text);
        addPersonActionText = findViewById(R.id.add_person_action_text);
        mAddAlarmFab.setVisibility(View.GONE);
        mAddPersonFab.setVisibility(View.GONE);
        addAlarmActionText.setVisibility(View.GONE);
        addPersonActionText.setVisibility(View.GONE);
        isAllFabsVisible = false;
        mAddFab.shrink();
        mAddFab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When expanding, the contact button is shown only if a phone is known.
                        // Otherwise it is kept INVISIBLE, which keeps its place in the layout
                        // while hiding it.
                        if (!isAllFabsVisible) {
                            if (CadastroSocial4.equals("")){
                                mAddAlarmFab.setVisibility(View.INVISIBLE);
                                addAlarmActionText.setVisibility(View.INVISIBLE);
                            }else{
                                mAddAlarmFab.show();
                                addAlarmActionText.setVisibility(View.VISIBLE);
                            }
                            mAddPersonFab.show();
                            addPersonActionText.setVisibility(View.VISIBLE);
                            mAddFab.extend();
                            isAllFabsVisible = true;
                        } else {
                            mAddAlarmFab.hide();
                            mAddPersonFab.hide();
                            addAlarmActionText.setVisibility(View.GONE);
                            addPersonActionText.setVisibility(View.GONE);
                            mAddFab.shrink();
                            isAllFabsVisible = false;
                        }
                    }
                });

        mAddPersonFab.setOnClickListener(
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asking a question needs a store email. The menu collapses before
                // ProdutoPerguntar, which may first run a login request.
                if (!CadastroEmail.equals("")) {
                    mAddAlarmFab.hide();
                    mAddPersonFab.hide();
                    addAlarmActionText.setVisibility(View.GONE);
                    addPersonActionText.setVisibility(View.GONE);
                    mAddFab.shrink();
                    ProdutoPerguntar();
                }else{
                    Toast.makeText(EcomProduto.this,"Contato por Email não disponível",Toast.LENGTH_LONG).show();
                }
            }
        });

        mAddAlarmFab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Contacting the store needs the "social4" number. The menu collapses and
                        // AbrirWhatsapp registers a click and opens the message link.
                        if (!CadastroSocial4.equals("")) {
                            mAddAlarmFab.hide();
                            mAddPersonFab.hide();
                            addAlarmActionText.setVisibility(View.GONE);
                            addPersonActionText.setVisibility(View.GONE);
                            mAddFab.shrink();
                            AbrirWhatsapp();
                        }else{
                            Toast.makeText(EcomProduto.this,"Contato por Whatsapp não disponível",Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * One listener for all clickable views, dispatched on the view id. Most branches first clear
     * mHandleradm's pending callbacks so a scheduled share tip cannot pop up over what the user
     * just opened. The share-toggle and share-target branches do not clear it.
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.buttonAdicionar:
                    Log.d("WSX", "BOTAO ADICIONAR APERTADO");
                    mHandleradm.removeCallbacksAndMessages(null);
                    // Adding is blocked until BotoesOpcoesAtualizarEstado has set etapaopcoes to
                    // 1, meaning every configured option has enough rows in pedido_item.
                    if (etapaopcoes == 0) {
                        MensagemAlerta("", "Selecione todas as opções necessárias");
                    } else {
                        Adicionar();
                    }
                    break;
                case R.id.buttonLoja:
                    Log.d("WSX", "BOTAO LOJA APERTADO");
                    mHandleradm.removeCallbacksAndMessages(null);
                    Loja();
                    break;
                case R.id.buttonFrete:
                    mHandleradm.removeCallbacksAndMessages(null);
                    VerFrete();
                    break;
                case R.id.buttonleiamais:
                    mHandleradm.removeCallbacksAndMessages(null);
                    LeiaMais();
                    break;
                case R.id.buttonMais:
                    mHandleradm.removeCallbacksAndMessages(null);
                    AdicionaUmaUnidade();
                    break;
                case R.id.buttonMenos:
                    mHandleradm.removeCallbacksAndMessages(null);
                    SubtraiUmaUnidade();
                    break;
                case R.id.buttonShareAll:
                    Log.d("WSX", "LISTENER buttonshareallfoto1");
                    Log.d("WSX", "isShare1Visible:" + isShare1Visible);
                    if (isShare1Visible) {
                        buttonshareinstafoto1.setVisibility(View.GONE);
                        buttonsharefacefoto1.setVisibility(View.GONE);
                        buttonsharewhatsfoto1.setVisibility(View.GONE);
                        buttonShareAll.setImageResource(R.drawable.sharealloff);
                        isShare1Visible = false;
                    } else {
                        buttonshareinstafoto1.setVisibility(View.VISIBLE);
                        buttonsharefacefoto1.setVisibility(View.VISIBLE);
                        buttonsharewhatsfoto1.setVisibility(View.VISIBLE);
                        buttonShareAll.setImageResource(R.drawable.shareall);
                        isShare1Visible = true;
                    }
                    break;
                case R.id.buttonsharefacefoto1:
                    Sharefoto("face");
                    break;
                case R.id.buttonshareinstafoto1:
                    Sharefoto("insta");
                    break;
                case R.id.buttonsharewhatsfoto1:
                    Sharefoto("whats");
                    break;
                // -------------------------------------------------
                // apenas abrir algumas imagens
                // ------------------------------------------------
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
                    // Each thumbnail loads its photo into the main image and records its index in
                    // foto for Img_ampliacao. Disk and memory caching are turned off, so every tap
                    // fetches the image again.
                    foto = "1";
                    try {
                        imagemurl = urlimg + f1arq;
                        Glide.with(getApplicationContext())
                                .load(imagemurl)
                                .placeholder(R.drawable.dstimgna80x80)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .error(R.drawable.dstimgna)
                                .into(buttonFoto);
                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Erro ao abrir." + e);
                    }
                    break;
                case R.id.buttonFoto2:
                    mHandleradm.removeCallbacksAndMessages(null);
                    // Thumbnail 1 is made visible so the user can switch back to the first photo
                    // after picking another.
                    buttonFoto1.setVisibility(View.VISIBLE);
                    try {
                        foto = "2";
                        imagemurl = urlimg + f2arq;
                        Glide.with(getApplicationContext())
                                .load(imagemurl)
                                .placeholder(R.drawable.dstimgna80x80)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .error(R.drawable.dstimgna)
                                .into(buttonFoto);
                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Erro ao abrir." + e);
                    }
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
                case R.id.buttonFoto3:
                    mHandleradm.removeCallbacksAndMessages(null);
                    buttonFoto1.setVisibility(View.VISIBLE);
                    try {
                        foto = "3";
                        imagemurl = urlimg + f3arq;
                        Glide.with(getApplicationContext())
                                .load(imagemurl)
                                .placeholder(R.drawable.dstimgna80x80)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .error(R.drawable.dstimgna)
                                .into(buttonFoto);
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
                        Glide.with(getApplicationContext())
                                .load(imagemurl)
                                .placeholder(R.drawable.dstimgna80x80)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .error(R.drawable.dstimgna)
                                .into(buttonFoto);
                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Erro ao abrir." + e);
                    }
                    break;
            }
        }
    };

    /*
     * DETECTA botão voltar
     */
    @Override
    public void onBackPressed() {
        // Back goes through Sair, which decides between returning to Home and simply finishing.
        Sair();
    }

    /*
        WEB SERVICE
            CONSULTAR DADOS DO PRODUTO
     */
    public void BuscaDadosProdutoOnline() {
        Log.d("WSX","BuscaDadosProdutoOnline()");
        // Both flags are cleared so that a failure from an earlier request cannot affect the new
        // result.
        ret_info_JsonEcomProduto = "";
        erro_conexao_JsonEcomProduto = "";

        URL_WS2 = conexdb + "services/ecom/v2/ecomproduto.php?userid=" + userid + "&pid=" + produtoid + "&cat=0&codguia=" + codguia + "&origem=" + origem;
        // mensagem pushid
        if (pushid != "") {
            URL_WS2 = URL_WS2 + "&pushid=" + pushid;
        }
        new JsonEcomProduto().execute();
    }
    /**
     * Runs JsonEcomProdutoLeitura off the main thread, then acts on the fields it filled.
     */
    private class JsonEcomProduto extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("WSX", "BACKGROUND taskjson2 " + URL_WS2);
        }
        @Override
        protected Void doInBackground(Void... params) {
            JsonEcomProdutoLeitura(URL_WS2);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // A connection or parse error is checked first, so a response that failed midway is
            // never shown. "SUCCESS" builds the page. "VAZIO" means the product is no longer
            // available. Any other value gets the generic error.
            if (erro_conexao_JsonEcomProduto.equals("SIM")) {
                MensagemAlerta("Erro", "Houve um erro ao recuperar os dados deste produto");
            } else {
                if (ret_info_JsonEcomProduto.toUpperCase().equals("SUCCESS")) {
                    // If delivery info came back as SUCCESS, any sitobs text is shown as a notice.
                    // Otherwise, for non-showcase stores, the user is told shipping cannot be
                    // calculated, with the server's msg_erro appended when present.
                    if (ret_entrega.toUpperCase().equals("SUCCESS")){
                        if (!sitobs.equals("")){
                            MensagemAlerta("Aviso", sitobs);
                        }
                    }else{
                        //fretes
                        if (vitrine.equals("False")) {
                            msgaviso = "Não foi possível calcular valor e formas de entrega no momento.";
                            //adicionando mensagem de erro do json ao alert
                            if (!msgerro_JsonEcomProduto.equals("")) {
                                msgaviso = msgaviso + "\n" + msgerro_JsonEcomProduto;
                            }
                            //alert de aviso
                            MensagemAlerta("Aviso", msgaviso);
                        }
                    }
                    // Shipping is quoted only when vitrine is "False". The quote task finishes
                    // after MontaPagina has drawn the page and then updates the shipping text.
                    if (vitrine.equals("False")) {
                        Log.d("WSX", "NÃO VITRINE, vai consultar frete do correios");
                        //consulta frete do correios
                        ConsultaFretes();
                    } else {
                        Log.d("WSX", "É VITRINE, NÃO vai consultar frete do correios");
                    }
                    MontaPagina();
                } else if (ret_info_JsonEcomProduto.toUpperCase().equals("VAZIO")) {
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
     * Runs on a background thread. It expects an object whose "retorno" array holds JSON objects
     * encoded as strings, which is why each element is parsed a second time. Any missing key or
     * unparsable number throws and is recorded as erro_conexao_JsonEcomProduto = "SIM".
     */
    private void JsonEcomProdutoLeitura(String URL_WS2) {
        try {
            GetHttp perform = new GetHttp(URL_WS2);
            page = perform.page;
            // Create a JSON object that hold the incoming dataFull
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            // json message will have a "key" {"retorno":...}
            JSONArray retorno = json.getJSONArray("retorno");
            // Get the JSONArray that is stored under the key "retorno"
            JSONObject obj = (JSONObject) new JSONTokener(retorno.getString(0)).nextValue();
            ret_info_JsonEcomProduto = obj.getString("ri");
            // "ljid" must be numeric. Any other value throws NumberFormatException and takes the
            // error path.
            lojaid = Integer.valueOf(obj.getString("ljid"));

            Log.d("WSX", "init read ecom_produtos");

            // abrir banco de dados
            Log.d("WSX", "abrindo banco de dados...");
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            if (ret_info_JsonEcomProduto.equals("SUCCESS")) {
                // varrer json lendo os dados do produto
                for (int i = 0; i < retorno.length(); i++) {
                    obj = (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();
                    pPromoNome = obj.getString("nm");
                    ecomuserendid = obj.getString("ecomuserendid");
                    Log.d("WSX", "produto " + pPromoNome);
                    pCodigo = obj.getString("cd");
                    pId = obj.getString("id");
                    pDescricao = obj.getString("ds");
                    pBtMais = obj.getString("btlm");
                    pPreco = obj.getString("pr");
                    pPrecopromo = obj.getString("pp");
                    pPprecopromodata = obj.getString("ppd");
                    pCat = obj.getString("ct");
                    pDestaque = obj.getString("dt");
                    pPreco_Calculado = obj.getString("pc");
                    pTipo1 = obj.getString("tipo1");
                    pTipo2 = obj.getString("tipo2");
                    pTipo3 = obj.getString("tipo3");
                    pCustom1_id = obj.getString("i1");
                    pCustom2_id = obj.getString("i2");
                    pCustom3_id = obj.getString("i3");
                    pCustom1_esc = obj.getString("e1");
                    pCustom2_esc = obj.getString("e2");
                    pCustom3_esc = obj.getString("e3");
                    pTamanho = obj.getString("to");
                    pCustom1 = obj.getString("c1");
                    pCustom2 = obj.getString("c2");
                    pCustom3 = obj.getString("c3");
                    pCustom1max = obj.getString("x1");
                    pCustom2max = obj.getString("x2");
                    pCustom3max = obj.getString("x3");
                    pItens = obj.getString("i");
                    pAo = obj.getString("ao");
                    PSq = obj.getString("sq");
                    pImagemProduto = obj.getString("img");
                    sugestaoshare = obj.getString("sush");
                    sugestaoevento = obj.getString("sushev");
                    sugestaotimer = obj.getString("sushtm");
                    f1 = obj.getString("f1");
                    f2 = obj.getString("f2");
                    f3 = obj.getString("f3");
                    f4 = obj.getString("f4");
                    f1arq = obj.getString("f1arq");
                    f2arq = obj.getString("f2arq");
                    f3arq = obj.getString("f3arq");
                    f4arq = obj.getString("f4arq");
                    sharecount = obj.getString("shcnt");
                    ret_entrega = obj.getString("ret_entrega");
                    msgerro_JsonEcomProduto = obj.getString("msg_erro");
                    demo = obj.getString("demo");
                    vitrine = obj.getString("vitrine");
                    lojanome = obj.getString("lojanome");
                    CadastroSocial4 = obj.getString("social4");
                    Log.d("WSX", "CadastroSocial4 " + CadastroSocial4);
                    CadastroEmail = obj.getString("email");
                    fone = obj.getString("fn");
                    endereco = obj.getString("ed");
                    msgloja = obj.getString("mg");
                    estoque = obj.getString("estoque");
                    // org.json's getInt accepts a number or a numeric string. Anything else throws
                    // and marks the whole read as failed.
                    quant_disponivel = obj.getInt("qt");
                    preco3max = obj.getString("px3");
                    classe = obj.getString("classe");
                    sit = obj.getString("sit");
                    sitobs = obj.getString("sitobs");
                    categoria = obj.getString("cat");
                    alguma_entrega = obj.getString("tx_res");

                    entrega_correios = obj.getString("tx_res_correios");
                    entrega_transportadora = obj.getString("tx_res_transportadora");
                    entrega_telentrega = obj.getString("tx_res_telentrega");
                    // A telentrega status of "NOK" zeroes the rate, the time and the margin. Any
                    // other status requires all three fields to parse, or the read fails.
                    if (entrega_telentrega.equals("NOK")){
                        tx_telentrega = Float.valueOf("0.00");
                        prazo_telentrega = 0;
                        margem_telentrega = 0;
                    }else{
                        tx_telentrega = Float.valueOf(obj.getString("tx_telentrega"));
                        prazo_telentrega = Integer.parseInt(obj.getString("prazo_telentrega"));
                        margem_telentrega = Integer.parseInt(obj.getString("margem_telentrega"));
                    }
                    valorminimo = obj.getString("valorminimo");

                    avisogeral = obj.getString("avisogeral");
                }
                Log.d("WSX", "Sincronizado ecom:ecom_produtos com sucesso");
            }
        } catch (Exception e) {
            Log.e("WSX", "JsonEcomProdutoLeitura: " + e.toString());
            // The flag is set even if "ri" was already read as SUCCESS. onPostExecute tests this
            // flag first, so partial data is not displayed.
            erro_conexao_JsonEcomProduto = "SIM";
        } finally {
            // fechar banco de dados
            Log.d("WSX", "fechando banco de dados...");
            bancodados.close();
        }
    }

    /*
        WEB SERVICE
            BUYBOX - JsonEcomProdutoAddBuyBox JsonEcomProdutoAddBuyBoxGravacao
                Adicionando item ao buybox
     */
    private class JsonEcomProdutoAddBuyBox extends AsyncTask<String, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            erro_conexao_JsonAddBuybox = "";
        }
        @Override
        protected Void doInBackground(String... urls) {
            String url = urls[0];
            Log.d("WSX", url);
            try {
                JsonEcomProdutoAddBuyBoxGravacao(url);
            } catch (Exception eu) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // erro_conexao_JsonAddBuybox is reset to "" in onPreExecute, so each add reports only
            // the result of its own request.
            if (erro_conexao_JsonAddBuybox.equals("SIM")) {
                MensagemAlerta("Erro", "Houve um erro adicionar este ítem");
            } else {
                if (ret_info_JsonAddBuybox.toUpperCase().equals("SUCCESS")) {
                    BuyBox();
                } else {
                    MensagemAlerta("Erro", "Houve um erro adicionar este ítem");
                }
            }
        }
    }
    /**
     * Reads "ri" from the first element. Only on SUCCESS does it take the new lojaid and buyboxid.
     * An empty or malformed body throws inside the tokenizer and sets the error flag.
     */
    private void JsonEcomProdutoAddBuyBoxGravacao(String url) {
        try {
            GetHttp perform = new GetHttp(url);
            page = perform.page;
            // Create a JSON object that hold the incoming dataFull
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            // json message will have a "key" {"retorno":...}
            JSONArray retorno = json.getJSONArray("retorno");
            // Get the JSONArray that is stored under the key "retorno"
            JSONObject obj = (JSONObject) new JSONTokener(retorno.getString(0)).nextValue();
            ret_info_JsonAddBuybox = obj.getString("ri");
            if (ret_info_JsonAddBuybox.equals("SUCCESS")) {
                Log.d("WSX", "JsonEcomProdutoAddBuyBoxGravacao lojaid: " + obj.getString("ljid"));
                Log.d("WSX", "JsonEcomProdutoAddBuyBoxGravacao buyboxid: " + obj.getString("buyboxid"));
                lojaid = Integer.valueOf(obj.getString("ljid"));
                buyboxid = Integer.valueOf(obj.getString("buyboxid"));
            }
        } catch (Exception e) {
            Log.e("WSX", "JsonEcomProdutoAddBuyBoxGravacao: " + e.toString());
            erro_conexao_JsonAddBuybox = "SIM";
        }
    }


    /******************************************************************************************************
     *
     * Montagem da tela de produto
     *
     *****************************************************************************************************/
    public void MontaPagina() {
        // Without a contact number the entire floating menu is hidden, including the ask-question
        // button.
        if (CadastroSocial4.equals("")){
            mAddFab.setVisibility(View.GONE);
        }
        //Imagem
        Log.d("WSX itens: ",qtitens+"");

        // On each rebuild, including after returning from an option screen, the main image goes
        // back to photo 1.
        imagemurl = urlimg + f1arq;
                Log.d("WSX", "Abrindo imagem com Glide f1arq: " + imagemurl);
                    Glide.with(getApplicationContext())
                            .load(imagemurl)
                            .placeholder(R.drawable.dstimgna80x80)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.drawable.dstimgna80x80)
                            .into(buttonFoto);

        //Botoes
        Log.d("WSX f1arq: ",f1arq);
        // Each thumbnail is loaded only when its slot flag is "1". Slots flagged otherwise keep
        // whatever the layout shows.
        if (f1.equals("1")) {
            imagemurl = urlimg + f1arq;
                Glide.with(getApplicationContext())
                        .load(imagemurl)
                        .placeholder(R.drawable.dstimgna80x80)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.drawable.dstimgna80x80)
                        .into(buttonFoto1);
        }
        Log.d("WSX f2arq: ",f2arq);
        if (f2.equals("1")) {
            imagemurl = urlimg + f2arq;
            Glide.with(this)
                    .load(imagemurl)
                    .placeholder(R.drawable.dstimgna80x80)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.dstimgna80x80)
                    .into(buttonFoto2);
        }
        Log.d("WSX f3arq: ",f3arq);
        if (f3.equals("1")) {
            imagemurl = urlimg + f3arq;
                Glide.with(this)
                        .load(imagemurl)
                        .placeholder(R.drawable.dstimgna80x80)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.drawable.dstimgna80x80)
                        .into(buttonFoto3);
        }
        Log.d("WSX f4arq: ",f4arq);
        if (f4.equals("1")) {
            imagemurl = urlimg + f4arq;
                Glide.with(this)
                        .load(imagemurl)
                        .placeholder(R.drawable.dstimgna80x80)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.drawable.dstimgna80x80)
                        .into(buttonFoto4);
        }

        String modovisualizacao = "COMPLETO";

        // Expects a row in temporaria. There is no try block here, so an empty table throws out of
        // MontaPagina.
        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        cursor = bancodados.rawQuery("select modovisualizacao from temporaria", null);
        cursor.moveToFirst();
        modovisualizacao = cursor.getString(cursor.getColumnIndexOrThrow("modovisualizacao"));

        Log.e("WSX", "modovisualizacao:" + modovisualizacao);
        bancodados.close();

        // The go-to-store button appears in CAPA mode or when the screen was opened from
        // lojasadapter. Loja applies the same test to decide between opening the store and just
        // finishing.
        if ((modovisualizacao.equals("CAPA")) || origem.equals("lojasadapter")) {
            //se a visualizaçao for cápsula ou se a origem é lojasadapter
            buttonLoja.setVisibility(View.VISIBLE);
            buttonLoja.setOnClickListener(myButtonListener);
        }

        buttonFrete.setOnClickListener(myButtonListener);
        // inicializar botões que existem em qualquer loja
        buttonMais.setVisibility(View.VISIBLE);
        buttonMais.setOnClickListener(myButtonListener);
        buttonMenos.setVisibility(View.VISIBLE);
        buttonMenos.setOnClickListener(myButtonListener);

        // The share counter is shown unless the server reports "0".
        if (!sharecount.equals("0")) {
            ShareNumber.setText(sharecount);
        }

        /**************************************************************************
         * carregar itens em descricao
         */
        Log.d("WSX", "MontaPagina");
        // Price and text accumulators are reset because this method runs repeatedly.
        valor = 0;
        pcomplemento = "";
        Linhadados = "";
        Linhatemp = "";
        Linha1 = (TextView) findViewById(R.id.linha1);

        tv_nome.setText(Html.fromHtml("<b>" + pPromoNome + "</b><br>" +  lojanome));
        if (preco3max.equals("True")) {
            tv_codigo.setText(Html.fromHtml("Código:" + pCodigo + "<BR>O preço será cobrado pelo maior valor dos ítens"));
        }else{
            tv_codigo.setText(Html.fromHtml("Código:" + pCodigo));
        }

        Log.d("WSX", "ATENÇÃO: O preço será cobrado pelo maior valor dos ítens");
        tv_descricao.setText(Html.fromHtml(pDescricao));
        // pPreco must be numeric. Float.valueOf throws on anything else, and nothing here catches
        // it.
        valor = Float.valueOf(pPreco);

        // Non-zero price. With no promo value, it uses pt-BR currency format with extra spaces
        // after the symbol. For example, 10 becomes "R$" followed by the padded 10,00.
        if (valor != 0 && valor != 0.00) {
            /*************************************************************************
             * monta preço efetivo a partir do preço base
             */
            if (pPrecopromo.equals("")) {
                str = NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valor);
                str = str.replace("R$", "R$  ");
                ValorUnitario.setText(Html.fromHtml(str + "</strike>"));
                valorunitariotxt = str;
            } else {
                float preco = Float.valueOf(pPrecopromo);
                ValorUnitario.setText(Html.fromHtml("<font color=#ff0000>De " + precision.format(preco) + "</font>"));
                ValorUnitario.setPaintFlags(ValorUnitario.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ValorUnitariopromo.setText(Html.fromHtml("<font color=#008000>Por " + precision.format(valor) + "</font>"));
                valorunitariotxt = "De " + precision.format(preco) + " por " + precision.format(valor);
            }
            Log.d("WSX", "aplicando na tela Quantidade:" + pquantidade);
            Quantidade.setText(Html.fromHtml("<b><font color=#607a9e>" + pquantidade + "</font><b>"));
        } else {
            // preço zerado
            String complemento = "";
            if (pPreco_Calculado.equals("custom_preco")) {
                complemento = "A partir de ";
            }
            Log.d("WSX", "var pPreco=" + pPreco);
            if (pPreco.equals("0.00") || pPreco.equals("0.0")) {
                ValorUnitario.setText(Html.fromHtml(complemento + "R$: Consulte"));
                valorunitariotxt= complemento + "R$: Consulte";
            } else {
                ValorUnitario.setText(Html.fromHtml(complemento + "R$: " + pPreco));
                valorunitariotxt = complemento + "R$: " + pPreco;
            }
        }
        /************************************************************************************************************
         * preço total
         */
        Log.d("WSX", "var valor:" + valor);
        // Total is unit price times quantity. For example, 12.5 × 3 gives 37.5, formatted as R$
        // 37,50 with the extra spacing.
        if (valor != 0 && valor != 0.00) {
            str = NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valor * pquantidade);
            str = "<b><font color=#008000>" + str + "</font></b>";
            str = str.replace("R$","R$  ");
        } else {
            str = "<b><font color=#008000>R$: Consulte</font></b>";
        }
        ValorTotal.setText(Html.fromHtml(str));
        Log.d("WSX", "xaplicando na tela ValorTotal:" + str);
        // se o correios não tiver retornado, atualizar msg.
        if (!entrega_correios.equals("OK")) {
            Atualiza_Msg_Frete();
        }

        //msg aviso da loja
        if (!avisogeral.equals("")){
            Aviso.setVisibility(View.GONE);
            Aviso.setText(Html.fromHtml(avisogeral));
        }

        //botao mais
        if (!classe.equals("Delivery") && (pBtMais.equals("1"))) {
            buttonLeiaMais.setVisibility(View.VISIBLE);
            buttonLeiaMais.setOnClickListener(myButtonListener);
        }
        // observacoes
        if ((pAo.equals("1")) && (vitrine.equals("FALSE"))) {
            Leg_Observacoes.setVisibility(View.VISIBLE);
            edit_observacoes.setVisibility(View.VISIBLE);
        }

        // Delivery stores do not show the shipping text.
        if (classe.equals("Delivery")) {
            FretesTexto.setVisibility(View.GONE);
        }

        Log.d("WSX IMAGEM final é: ", imagem);

        // Runs after the observation fields were set above, so a zero price or a showcase store
        // hides them again together with the add controls. PermitirAdicionarProdutoOn makes them
        // visible regardless of pAo.
        if ((valor == 0) || (vitrine.equals("True"))) {
            // Desabilitar botao adicionar
            Log.d("WSX", "VALOR É ZERO (0.00) OU É Vitrine, Desabilitando o botão adicionar");
            PermitirAdicionarProdutoOff();
        } else {
            // Habilitar botao adicionar
            Log.d("WSX", "VALOR NÃO É ZERO (0.00), habilitando o botão adicionar");
            PermitirAdicionarProdutoOn();
        }

        // dica de compartilhamento apos o tempo definido pelo servidor
        if (origem.equals("preview")) {
            if ((sugestaoshare.equals("1")) && (sugestaoevento.equals("0"))) {
                mHandleradm.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DicaCompartilhar();
                    }
                }, Integer.valueOf(sugestaotimer));
            }
        }

        // Counts option selections and sets etapaopcoes, which the add button checks.
        BotoesOpcoesAtualizarEstado();
        buttonShareAll.setVisibility(View.VISIBLE);
        ShareNumber.setVisibility(View.VISIBLE);

        Waiting.setVisibility(View.GONE);
    } //fim montar página

    /******************************************************************************************************
     *
     * Consultar valor do FRETE
     *
    */
    private void ConsultaFretes() {
        buttonCestaShow = "False";
        new JsonProdutoFretes().execute(URL_WS);
    }

    private String URL_WS_fretes = "";
    String ret_info_fretes = "Failure", erroconexao_fretes = "", ret_msg_fretes = "";
    String ret_frete_opcoes = "";

    public class JsonProdutoFretes extends AsyncTask<String, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and a "Calculando..." label on the button while the quote is
            // pending. onPostExecute restores the label.
            spinnerfretes.setVisibility(View.VISIBLE);
            buttonFrete.setText("Calculando...");
            URL_WS_fretes = conexdb + "services/ecom/v2/ecomprodutofretes.php?userid=" + userid + "&produtoid=" + produtoid + "&quant=" + pquantidade;
            Log.d("WSX", "URL_WS_fretes: " + URL_WS_fretes);
        }
        @Override
        protected Void doInBackground(String... urls) {
            JsonProdutoFretesLeitura(URL_WS_fretes);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            buttonFrete.setText(" FRETE ");
            // esconder carregando
            if (spinnerfretes.isShown()) {
                spinnerfretes.setVisibility(View.GONE);
            }
            // On a connection error the previous shipping text stays. Otherwise Atualiza_Msg_Frete
            // shows the new quote if it succeeded.
            if (erroconexao_fretes.equals("SIM")) {
                Log.d("WSX", "JsonBuyBoxFretes: erro conexao");
            } else {
                Atualiza_Msg_Frete();
            }
        }
    }

    /**
     * With stock control (estoque "1"), adding beyond quant_disponivel shows a message and keeps
     * the quantity. For example, with 3 available and 3 chosen, the quantity stays 3. Without
     * stock control there is no upper bound. Each accepted change runs Refresh, which also
     * requests a new shipping quote.
     */
    public void AdicionaUmaUnidade() {
        Log.d("WSX", "estoque " + estoque);
        Log.d("WSX", "pquantidade " + pquantidade);
        Log.d("WSX", "quant_disponivel " + quant_disponivel);
        // ---------------------------------------------------
        // ESTOQUE CONTROL
        // ---------------------------------------------------
        if (estoque.equals("1")) {
            // mensagem de erro
            if ((pquantidade + 1) > quant_disponivel) {
                MensagemAlerta("Desculpe", "Desculpe, não temos esta quantidade em estoque");
            } else { // quantidade não excedida
                pquantidade = pquantidade + 1;
                Refresh();
            }
        } else {
            pquantidade = pquantidade + 1;
            Refresh();
        }
    }
    /**
     * The quantity never drops below 1: at 1, the test (1-1) > 0 fails, the value stays 1, and
     * Refresh still runs. The stock branch shows a message only when the lowered value would still
     * exceed quant_disponivel.
     */
    public void SubtraiUmaUnidade() {
        Log.d("WSX", "estoque " + estoque);
        Log.d("WSX", "pquantidade " + pquantidade);
        Log.d("WSX", "quant_disponivel " + quant_disponivel);
        if (estoque.equals("1")) {
            // mensagem de erro
            if ((pquantidade - 1) > quant_disponivel) {
                MensagemAlerta("Desculpe", "Não temos esta quantidade em estoque");
            } else {
                if ((pquantidade - 1) > 0) {
                    pquantidade = pquantidade - 1;
                }
                Refresh();
            }
        } else {
            if ((pquantidade - 1) > 0) {
                pquantidade = pquantidade - 1;
            }
            Refresh();
        }
    }

    /**
     * Hides everything needed to buy: add, plus/minus, quantity, total and the observation field.
     */
    public void PermitirAdicionarProdutoOff() {
        buttonAdicionar.setVisibility(View.GONE);
        buttonMais.setVisibility(View.GONE);
        buttonMenos.setVisibility(View.GONE);
        Quantidade.setVisibility(View.GONE);
        ValorTotal.setVisibility(View.GONE);
        Leg_Observacoes.setVisibility(View.GONE);
        edit_observacoes.setVisibility(View.GONE);
    }
    /**
     * Shows the same set of views, including the observation field, whatever pAo says.
     */
    public void PermitirAdicionarProdutoOn() {
        buttonAdicionar.setVisibility(View.VISIBLE);
        buttonMais.setVisibility(View.VISIBLE);
        buttonMenos.setVisibility(View.VISIBLE);
        Quantidade.setVisibility(View.VISIBLE);
        ValorTotal.setVisibility(View.VISIBLE);
        Leg_Observacoes.setVisibility(View.VISIBLE);
        edit_observacoes.setVisibility(View.VISIBLE);
    }



	/*
		REFRESH DADOS DA TELA COM LÓGICA E RENDERIZACAO
	 */
    public void Refresh() {
        str = NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valor*pquantidade);
        ValorTotal.setText(Html.fromHtml("<b><font color=#008000>" + str + "</font></b>"));
        Quantidade.setText(Html.fromHtml("<b><font color=#607a9e>" + pquantidade + "</font><b>"));
        if (!classe.equals("Delivery")) {
            ConsultaFretes();
        }
    }

    /**
     * Opens the system share chooser with the product link as plain text, then always registers
     * the share click in the finally block. RegistraClicks reads URL_WS as assigned here.
     */
    public void ShareAll() {
        Log.d("WSX", "compartilhar SHARE ALL ok");
        try {
            Log.d("WSX", "compartilhar share all ok");

            String linkshare = "http://www.vitrine.example/marketplace/loja/produto.php?pid="+produtoid;
            Log.d("WSX", "link compartilhar " + linkshare);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, linkshare);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        } finally {
            bancodados.close();
            URL_WS = conexdb+"services/registra_click.php?objeto=SALP&codcli=&andautonum="+pid+"&codguia="+codguia+"&userid="+userid;

            try {
                URL_WS = URL_WS+"&cto="+ URLEncoder.encode("","utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Log.d("WSX url login ", URL_WS);
            new RegistraClicks().execute();
        }
    }

    /**
     * Passes all four photo file names and the current index, so the zoom screen can start on the
     * photo shown in the main image.
     */
    public void Img_ampliacao() {
        Log.d("WSX", "foto " + foto);
        try {
            Intent intent = new Intent(this, EcomImageweb.class);
            intent.putExtra("img", CadastroArquivo);
            intent.putExtra("foto", foto);
            intent.putExtra("foto1is","SIM");
            intent.putExtra("f1arq",f1arq);
            intent.putExtra("f2arq",f2arq);
            intent.putExtra("f3arq",f3arq);
            intent.putExtra("f4arq",f4arq);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * Serializes every row of pedido_item, in id order, as item_opcao:produtoid:1:valor;. For
     * example, rows (1, 55, "2.00") and (2, 56, "0") give "1:55:1:2.00;2:56:1:0;". The loop's
     * local produtoid and valor shadow the fields only inside the loop, so the URL below uses the
     * product's produtoid.
     */
    public void Adicionar() {
        Log.d("WSX", "Preparando string para enviar as opções");
        String opcoes_selecionadas = "";
        // levantar todas as linhas do pedido
        // selecionadas
        int selecionados_s = 0;
        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        cursor = bancodados.rawQuery("select * from pedido_item order by id", null);
        selecionados_s = cursor.getCount();
        if (selecionados_s > 0)
        {
            // juntar as opcoes selecionadas para envio ao buybox
            cursor.moveToFirst();
            for (int ix = 0; ix < cursor.getCount(); ix++) {
                int item_opcao = cursor.getInt(cursor.getColumnIndexOrThrow("item_opcao"));
                int produtoid = cursor.getInt(cursor.getColumnIndexOrThrow("produtoid"));
                String valor = cursor.getString(cursor.getColumnIndexOrThrow("valor"));
                opcoes_selecionadas = opcoes_selecionadas + "" + item_opcao + ":" + produtoid + ":1:" + valor + ";";
                cursor.moveToNext();
            }
        }
        bancodados.close();
        Log.d("WSX", "String opcoes_selecionadas:" + opcoes_selecionadas);
        // ----------------------------------------------------------------
        // web services envio de dados
        // ----------------------------------------------------------------
        observacoesdigitado = edit_observacoes.getText().toString();
        Log.d("WSXxx obs do pedido: ", observacoesdigitado);
        URL_WS = conexdb + "services/ecom/v2/ecomprodutoaddbuybox.php?userid=" + userid;
        URL_WS = URL_WS + "&pid=" + produtoid;
        URL_WS = URL_WS + "&qtd=" + pquantidade;
        URL_WS = URL_WS + "&opcoes=" + opcoes_selecionadas;
        URL_WS = URL_WS + "&ecomuserid=" + ecomuserid;
        try {
            // Only the observations are URL-encoded. The options string is appended as built
            // above.
            URL_WS = URL_WS + "&obs=" + URLEncoder.encode(observacoesdigitado, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new JsonEcomProdutoAddBuyBox().execute(URL_WS);
    }
    /**
     * Opened only after a successful add. This screen stays underneath in the back stack.
     */
    public void BuyBox() {
        try {
            Intent intent = new Intent(this, EcomBuyBox.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }
    //Msg de frete
    public void Atualiza_Msg_Frete() {
        if (ret_info_fretes.equals("SUCCESS")) {
            FretesTexto.setText(Html.fromHtml(ret_frete_opcoes));
            FretesMsg.setText(ret_msg_fretes);
        }
        Log.d("WSx", "Atualiza_Msg_Frete fretetexto=" + ret_frete_opcoes);
        Log.d("WSx", "Atualiza_Msg_Frete ret_msg_fretes=" + ret_msg_fretes);
    }
    /**
     * Runs in the background. On any parse failure it only logs, so the previous values, initially
     * "Failure" and empty strings, remain.
     */
    private void JsonProdutoFretesLeitura(String URL_WS_fretes) {
        try {
            GetHttp perform = new GetHttp(URL_WS_fretes);
            page = perform.page;
            // Create a JSON object that hold the incoming dataFull
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            // json message will have a "key" {"retorno":...}
            JSONArray retorno = json.getJSONArray("retorno");
            // Get the JSONArray that is stored under the key "retorno"
            JSONObject obj = (JSONObject) new JSONTokener(retorno.getString(0)).nextValue();
            ret_info_fretes = obj.getString("ri");
            ret_msg_fretes = obj.getString("ret_msg");
            Log.d("WSx", "ret_msg_fretes " + ret_msg_fretes);
            ret_frete_opcoes = obj.getString("ret_frete_opcoes");
            Log.d("WSx", "ret_frete_opcoes " + ret_frete_opcoes);
        } catch (Exception e) {
            Log.d("WSx", "Erro JsonBuyBoxFretesLeitura " + e.toString());
        }
    }
    //Msg de erro
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertbox.setMessage(msg);
        alertbox.setNeutralButton("ok", null);
        alertbox.show();
    }
    /**
     * The OK button goes through onBackPressed, and so through Sair.
     */
    public void AvisoPlusVoltar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Aviso");
        builder.setMessage(msgerrofrete);
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onBackPressed();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Replaces accented Latin letters with their base letters, and º and ª with "o." and "a.". For
     * example, "Ação nº" becomes "Acao no.".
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
     * Without an ecom user id ("0" or ""), a logged-in user first gets one through the associate
     * or advertiser login request, whose success path calls this method again, now with the id
     * set. An anonymous user goes straight to the question screen.
     */
    public void ProdutoPerguntar() {
        if ((ecomuserid.equals("0")) || (ecomuserid.equals(""))) {
            if (logado.equals("SIM")){
                if (logadotipo.equals("ASSOCIADO")){
                    LoginEcomUserDiretoAssociado();
                }else{
                    LoginEcomUserDiretoAnunciante();
                }
            }else{
                EcomProdutoPerguntar();
            }
        } else {
            EcomProdutoPerguntar();
        }
    }

    /**
     * Opens the question form with the store, user and product identifiers and the product name.
     */
    public void EcomProdutoPerguntar() {
        Intent intent = new Intent(this, EcomProdutoPerguntar.class);
        intent.putExtra("lojaid", lojaid);
        intent.putExtra("ecomuserid", ecomuserid);
        intent.putExtra("produtoid", produtoid);
        intent.putExtra("produtonome", pPromoNome);
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }
    /**
     * Lets the user choose buyer registration, advertiser login, or cancel. Only the first two
     * open another screen.
     */
    public void Confirmar_Perguntar_Logar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setTitle("Aviso");
        builder.setMessage("Para receber uma resposta você precisa fazer o login de comprador ou anunciante. Quer fazer seu login para Prosseguir ?");
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("LOGIN COMPRADOR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EcomCadVerifica();
            }
        });
        builder.setNeutralButton("LOGIN ANUNCIANTE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Login();
            }
        });
        builder.setNegativeButton("NÃO QUERO FAZER LOGIN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Advertiser login request built from the stored user id, editora value and login code.
     * TaskJson reads URL_WS when it runs.
     */
    public void LoginEcomUserDiretoAnunciante() {
        URL_WS = conexdb + "services/ecom/adm/ret_ecom_user_novo_login.php?" + "&gsosuserid=" + userid + "&cli=" + cli + "&codigo="+codigo;
        Log.d("WSX", URL_WS);
        new TaskJson().execute();
    }
    public void LoginEcomUserDiretoAssociado() {
        // email is empty on the first try and holds the typed address after InformarEmail. It is
        // appended URL-encoded.
        URL_WS = conexdb + "services/ecom/adm/ret_ecom_user_novo_login_associado.php?"	+ "&gsosuserid=" + userid + "&cli=" + cli + "&codigo="+ codigo + "&email="+Uri.encode(email);
        Log.d("WSX", URL_WS);
        new TaskJsonAssociado().execute();
    }
    /**
     * Advertiser login. On a connection error or non-SUCCESS it offers the login choices. On
     * success it stores the returned ecomuserid in pedido_usuario and ecomuser, then retries
     * ProdutoPerguntar.
     */
    private class TaskJson extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            erroconexao = "";
            ret_erro = "";
            Toast toast = Toast.makeText(EcomProduto.this, "Aguarde...", Toast.LENGTH_LONG);
            toast.show();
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
                Confirmar_Perguntar_Logar();
            } else {
                if (ret_info.toUpperCase().equals("SUCCESS")) {
                    // conectado com sucesso, apenas guarda o ecomuserid
                    try {
                        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                        // Integer.valueOf keeps only a number in the concatenated SQL. A
                        // non-numeric id throws into the catch, which shows the login choices.
                        sqlstring = "UPDATE pedido_usuario set ecomuserid=" + Integer.valueOf(ecomuserid);
                        Log.d("WSX",sqlstring);
                        bancodados.execSQL(sqlstring);
                        sqlstring = "UPDATE ecomuser set ecomuserid=?";
                        Log.d("WSX",sqlstring);
                        bancodados.execSQL(sqlstring, new Object[]{ecomuserid});
                    } catch (Exception eu) {
                        Log.d("WSX", "erro gravar db ecomuser apos json " + eu.toString());
                        Confirmar_Perguntar_Logar();
                    } finally {
                        bancodados.close();
                    }

                    Log.d("WSX","vai para ProdutoPerguntar");
                    ProdutoPerguntar();

                } else {
                    // caso alguma falha de algum tipo como senha e token
                    Confirmar_Perguntar_Logar();
                    Log.d("WSX","vai para Confirmar_Perguntar_Logar");
                }
            }
        }
    }
    /**
     * Associate login. It differs from TaskJson in its failure handling: a connection error shows
     * a generic alert, and a non-SUCCESS reply asks for a contact email and then retries the
     * request with it.
     */
    private class TaskJsonAssociado extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            erroconexao = "";
            ret_erro = "";
            Toast toast = Toast.makeText(EcomProduto.this, "Aguarde...", Toast.LENGTH_LONG);
            toast.show();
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
                MensagemAlerta("Erro","Houve um erro inesperado.");
            } else {
                if (ret_info.toUpperCase().equals("SUCCESS")) {
                    // conectado com sucesso, apenas guarda o ecomuserid
                    try {
                        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                        sqlstring = "UPDATE pedido_usuario set ecomuserid=" + Integer.valueOf(ecomuserid);
                        Log.d("WSX",sqlstring);
                        bancodados.execSQL(sqlstring);
                        sqlstring = "UPDATE ecomuser set ecomuserid=?";
                        Log.d("WSX",sqlstring);
                        bancodados.execSQL(sqlstring, new Object[]{ecomuserid});
                    } catch (Exception eu) {
                        Log.d("WSX", "erro gravar db ecomuser apos json " + eu.toString());
                        MensagemAlerta("Erro","Houve um erro inesperado.");
                    } finally {
                        bancodados.close();
                    }

                    Log.d("WSX","vai para ProdutoPerguntar");
                    ProdutoPerguntar();

                } else {
                    // pede um email de contato e tenta novamente
                    InformarEmail();
                }
            }
        }
    }
    /**
     * Reads "ri", "ecomuserid" and "ret_erro" from each element, so the last element wins.
     * ecomuserid is overwritten even when "ri" is not SUCCESS. A parse failure sets erroconexao to
     * "SIM".
     */
    private void JSONFile(String URL_WS2) {
        try {
            GetHttp perform = new GetHttp(URL_WS2);
            page = perform.page;
            // Create a JSON object that hold the incoming dataFull
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            // json message will have a "key" {"retorno":...}
            JSONArray retorno = json.getJSONArray("retorno");
            // Get the JSONArray that is stored under the key "retorno"
            for (int i = 0; i < retorno.length(); i++) {
                JSONObject obj = (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();
                ret_info = obj.getString("ri");
                ecomuserid = obj.getString("ecomuserid");
                ret_erro = obj.getString("ret_erro");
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
     * Opens buyer registration with lojaid 0 and forwards origem.
     */
    public void EcomCadVerifica(){
        mHandleradm.removeCallbacksAndMessages(null);
        try {
            Intent intent = new Intent(this, EcomCadVerifica.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("lojaid", 0);
            intent.putExtra("origem", origem);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    public void Login(){
        mHandleradm.removeCallbacksAndMessages(null);
        try {
            Intent intent = new Intent(this, Login.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * The typed address is stored in email and the associate login is retried. Empty input is sent
     * as an empty parameter. CANCELAR just closes the dialog.
     */
    public void InformarEmail() {
        final EditText taskEditText = new EditText(this);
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
                }).setNegativeButton("CANCELAR", null)
                .create();
        dialog.show();
    }

    /**
     * Share tip. SIM runs ShareAll, which also registers the click.
     */
    public void DicaCompartilhar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setIcon(R.drawable.ecomalerta);
        builder.setTitle("Uma dica");
        builder.setMessage("Vamos compartilhar isto na sua rede social ?");
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ShareAll();
            }
        });
        builder.setNegativeButton("Agora NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs without waiting for a result. The URL comes from URL_WS at run time, not from the task
     * argument.
     */
    public class RegistraClicks extends AsyncTask<String, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(String... urls) {
            JSONFileRegistraClicks(URL_WS);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Stores the "r" reply in the shared ret_info field. Failures are only logged.
     */
    private void JSONFileRegistraClicks(String URL_WS2) {
        try {
            GetHttp perform = new GetHttp(URL_WS2);
            page = perform.page;
            // Create a JSON object that hold the incoming dataFull
            JSONObject jsonresposta = (JSONObject) new JSONTokener(page).nextValue();
            // json message will have a "key" {"retorno":...}
            JSONArray retorno = jsonresposta.getJSONArray("retorno");
            // Get the JSONArray that is stored under the key "retorno"
            JSONObject obj = (JSONObject) new JSONTokener(retorno.getString(0)).nextValue();
            ret_info = obj.getString("r");
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        }
    }


    /* Desabilita o botao de Adicionar produto */
    //not used
    private void DesabilitarBotaoAdicionar() {
        Log.d("WSX", "Desabilitando o botao adicionar, na funcao DesabilitarBotaoAdicionar. Vindo do json entrega");
        buttonAdicionar.setVisibility(View.GONE);
    }

    /**
     * The slot's "e" code selects the screen: "1" opens EcomProdutoOpcao1, "2" the select-type
     * screen, "3" the checkbox-type screen. Any other code does nothing. custom is set first so
     * the chosen screen knows which slot it is editing.
     */
    private void SelecionarOpcao1() {
        custom = "1";
        if (pCustom1_esc.equals("1")) {
            EcomProdutoOpcao1();
        } else
            // 2 = tipo SELECT
            if (pCustom1_esc.equals("2")) {
                EcomProdutoOpcao2();
            } else
            // 3 = tipo CHECKBOX
            if (pCustom1_esc.equals("3")) {
                EcomProdutoOpcao3();
            }
    }
    private void SelecionarOpcao2() {
        custom = "2";
        if (pCustom2_esc.equals("1")) {
            EcomProdutoOpcao1();
        } else
            // 2 = tipo SELECT
            if (pCustom2_esc.equals("2")) {
                EcomProdutoOpcao2();
            } else
            // 3 = tipo CHECKBOX
            if (pCustom2_esc.equals("3")) {
                EcomProdutoOpcao3();
            }

    }
    private void SelecionarOpcao3() {
        custom = "3";
        if (pCustom3_esc.equals("1")) {
            EcomProdutoOpcao1();
        } else
            // 2 = tipo SELECT
            if (pCustom3_esc.equals("2")) {
                EcomProdutoOpcao2();
            } else
            // 3 = tipo CHECKBOX
            if (pCustom3_esc.equals("3")) {

                EcomProdutoOpcao3();
            }
    }

    /**
     * Abre a selecao de opcoes do tipo 1
     */
    public void EcomProdutoOpcao1() {
        try {
            Intent intent = new Intent(this, EcomBuyBoxProdutoOpcao1.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("lojaid", lojaid);
            intent.putExtra("item", item);
            intent.putExtra("produtoid", Integer.valueOf(pId));
            intent.putExtra("produtonome", pPromoNome);
            intent.putExtra("opcaoatual", 1);
            intent.putExtra("custom", custom);
            //opcao 1
            intent.putExtra("opcao1", pCustom1_id);
            intent.putExtra("opcao1esc", pCustom1_esc);
            //opcao 2
            intent.putExtra("opcao2", pCustom2_id);
            intent.putExtra("opcao2esc", pCustom2_esc);
            //opcao 3
            intent.putExtra("opcao3", pCustom3_id);
            intent.putExtra("opcao3esc", pCustom3_esc);
            intent.putExtra("preco3max", preco3max);
            intent.putExtra("opcoes_mobilidade", opcoes_mobilidade);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutoOpcao1." + e);
        }
    }
    /**
     * Abre a selecao de opcoes do tipo 2
     */
    public void EcomProdutoOpcao2() {
        try {
            Intent intent = new Intent(this, EcomBuyBoxProdutoOpcao2.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("lojaid", lojaid);
            intent.putExtra("item", item);
            intent.putExtra("produtoid", Integer.valueOf(pId));
            intent.putExtra("produtonome", pPromoNome);
            intent.putExtra("opcaoatual", 1);
            intent.putExtra("custom", custom);
            //opcao 1
            intent.putExtra("opcao1", pCustom1_id);
            intent.putExtra("opcao1esc", pCustom1_esc);
            //opcao 2
            intent.putExtra("opcao2", pCustom2_id);
            intent.putExtra("opcao2esc", pCustom2_esc);
            //opcao 3
            intent.putExtra("opcao3", pCustom3_id);
            intent.putExtra("opcao3esc", pCustom3_esc);
            intent.putExtra("preco3max", preco3max);
            intent.putExtra("opcoes_mobilidade", opcoes_mobilidade);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutoOpcao2." + e);
        }
    }
    /**
     * Abre a selecao de opcoes do tipo 3
     */
    public void EcomProdutoOpcao3() {
        try {
            Intent intent = new Intent(this, EcomBuyBoxProdutoOpcao3.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("lojaid", lojaid);
            intent.putExtra("item", item);
            intent.putExtra("produtoid", Integer.valueOf(pId));
            intent.putExtra("produtonome", pPromoNome);
            intent.putExtra("opcaoatual", 1);
            intent.putExtra("custom", custom);
            //opcao 1
            intent.putExtra("opcao1", pCustom1_id);
            intent.putExtra("opcao1esc", pCustom1_esc);
            //opcao 2
            intent.putExtra("opcao2", pCustom2_id);
            intent.putExtra("opcao2esc", pCustom2_esc);
            //opcao 3
            intent.putExtra("opcao3", pCustom3_id);
            intent.putExtra("opcao3esc", pCustom3_esc);
            intent.putExtra("preco3max", preco3max);
            intent.putExtra("opcoes_mobilidade", opcoes_mobilidade);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutoOpcao3." + e);
        }
    }
    /**
     * Also runs right after onCreate, before the product has loaded. ret_info_JsonEcomProduto is
     * still empty then, so the page is built only after a successful fetch and rebuilt whenever an
     * option screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("WSX", "on resume  ********************* EcomProduto *********************");

        if (ret_info_JsonEcomProduto.toUpperCase().equals("SUCCESS")) {
            Log.d("WSX", "on resume. monta a pagina, calculando novamente apos escolhas de opcoes");
            MontaPagina();
        } else {
            Log.d("WSX","ret_info_JsonEcomProduto"+ret_info_JsonEcomProduto);
        }
    }

    /**
     * For each slot whose id is not "0", counts pedido_item rows for item 0 and that slot. Zero
     * rows means not chosen. A checkbox slot (code "3") also needs at least its x value in rows:
     * with max "2", 1 row stays red and 2 rows turn green with ":  OK". etapaopcoes starts at 1
     * and any unmet slot sets it to 0, so a product without options can be added right away.
     */
    private void BotoesOpcoesAtualizarEstado() {
        etapaopcoes = 1;
        // contador_isset_opcoes: opcoes existentes; contador_isready: opcoes ja preenchidas
        int contador_isset_opcoes = 0, contador_isready = 0;
        if (!pCustom1_id.equals("0")) {
            // mostrar botao opcao1
            buttonOpcao1.setVisibility(View.VISIBLE);
            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                cursor = bancodados.rawQuery("SELECT complemento FROM pedido_item WHERE item=" + item + " and item_opcao=1", null);
                contador = 0;
                if (cursor.moveToFirst()) {
                    do {
                        contador++;
                    } while (cursor.moveToNext());
                }
                if (contador == 0) {
                    etapaopcoes = 0;
                    Log.d("WSX", "contador" + contador);
                    // ainda nao selecionou nada
                    buttonOpcao1.setText(pTipo1);
                    buttonOpcao1.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
                } else {
                    // checkbox exige o minimo de selecoes
                    if (pCustom1_esc.equals("3") && (contador < Integer.parseInt(pCustom1max))) {
                        etapaopcoes = 0;
                        buttonOpcao1.setText(pTipo1);
                        buttonOpcao1.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
                    } else {
                        Log.d("WSX", "contador" + contador);
                        buttonOpcao1.setBackgroundResource(R.drawable.botao_verde_rounded);
                        buttonOpcao1.setText(pTipo1 + ":  OK");
                        contador_isready = contador_isready + 1;
                    }
                }
            } catch (Exception e) {
            } finally {
                bancodados.close();
            }
            contador_isset_opcoes = contador_isset_opcoes + 1;
        }
        if (!pCustom2_id.equals("0")) {
            buttonOpcao2.setVisibility(View.VISIBLE);
            contador_isset_opcoes = contador_isset_opcoes + 1;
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
                    // significa que ainda nao selecionou alguma coisa
                    etapaopcoes = 0;
                    buttonOpcao2.setText(pTipo2);
                    buttonOpcao2.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
                } else {
                    if (pCustom2_esc.equals("3") && (contador < Integer.parseInt(pCustom2max))) {
                        etapaopcoes = 0;
                        buttonOpcao2.setText(pTipo2);
                        buttonOpcao2.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
                    } else {
                        Log.d("WSX", "contador" + contador);
                        buttonOpcao2.setBackgroundResource(R.drawable.botao_verde_rounded);
                        buttonOpcao2.setText(pTipo2 + ":  OK");
                        contador_isready = contador_isready + 1;
                    }
                }
            } catch (Exception e) {
            } finally {
                bancodados.close();
            }
        }
        if (!pCustom3_id.equals("0")) {
            buttonOpcao3.setVisibility(View.VISIBLE);
            contador_isset_opcoes = contador_isset_opcoes + 1;
            //tratar opçoes
            try {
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
                    // significa que ainda nao selecionou alguma coisa
                    etapaopcoes = 0;
                    buttonOpcao3.setText(pTipo3);
                    buttonOpcao3.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
                } else {
                    if (pCustom3_esc.equals("3") && (contador < Integer.parseInt(pCustom3max))) {
                        etapaopcoes = 0;
                        buttonOpcao3.setText(pTipo3);
                        buttonOpcao3.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
                    } else {
                        Log.d("WSX", "contador" + contador);
                        buttonOpcao3.setBackgroundResource(R.drawable.botao_verde_rounded);
                        buttonOpcao3.setText(pTipo3 + ":  OK");
                        contador_isready = contador_isready + 1;
                    }
                }
            } catch (Exception e) {
            } finally {
                bancodados.close();
            }
        }
        //tratar mensagem de legenda de opcoes
        if (contador_isset_opcoes > 0) {
            leg_opcoes.setVisibility(View.VISIBLE);
            //verificar se alguma opcao tem algum valor...
            if (contador_isready == 0) {
                buttonOpcao1.setText("Opções");
                buttonOpcao1.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);
                buttonOpcao2.setVisibility(View.GONE);
                buttonOpcao3.setVisibility(View.GONE);
                opcoes_mobilidade = "1";
            } else {
                opcoes_mobilidade = "0";
            }
        }
    }


    /**
     * The dismiss button finishes the activity, so callers use this for errors the screen cannot
     * recover from.
     */
    public void MensagemAlertaVoltar(String msg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertbox.setMessage(msg);
        alertbox.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        alertbox.show();
    }

    /**
     * Registers the contact click in the background, then opens a send-message link that prefixes
     * "55" to the store number and adds the product name as text.
     */
    public void AbrirWhatsapp(){
        Log.d("WSX url login ", URL_WS = conexdb+"services/ecom/v2/registra_click_ecom.php?objeto=WHA&lojaid="+lojaid+"&pid="+pid+"&userid="+userid+"&cli="+cli);
        new RegistraClicks().execute();

        try {
            String numero = "55"+CadastroSocial4;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone="+ numero +"&text=ref. produto/serviço "+pPromoNome));
            startActivity(intent);
            Log.d("WSX whatsapp ", "https://api.whatsapp.com/send?phone=" + numero);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the detailed description for the same store, item and product.
     */
    public void LeiaMais() {
        Intent intent = new Intent(this, EcomProdutoCheckDetails.class);
        intent.putExtra("lojaid", lojaid);
        intent.putExtra("item", item);
        intent.putExtra("produtoid", produtoid);
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }
    /**
     * Reveals the shipping text and hides the button that revealed it.
     */
    public void VerFrete() {
        Texto = (TextView) findViewById(R.id.fretes);
        Texto.setVisibility(View.VISIBLE);
        buttonFrete.setVisibility(View.GONE);
    }

    /**
     * Uses the same CAPA / lojasadapter test as MontaPagina. In that case it writes the store id,
     * the start section, the class and an empty filter into ecommarketfeed, opens the market feed
     * and finishes. Otherwise the store is already underneath, so finishing is enough.
     */
    public void Loja() {
        String modovisualizacao = "COMPLETO";

        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        cursor = bancodados.rawQuery("select modovisualizacao from temporaria", null);
        cursor.moveToFirst();
        modovisualizacao = cursor.getString(cursor.getColumnIndexOrThrow("modovisualizacao"));

        Log.e("WSX", "modovisualizacao:" + modovisualizacao);
        bancodados.close();

        // Grava a lojaid e a classe na tabela ecommarketfeed antes de abrir a loja
        if ((modovisualizacao.equals("CAPA")) || origem.equals("lojasadapter")) {
            // se a visualizaçao for cápsula ou se a origem é lojasadapter
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            sqlstring = "UPDATE ecommarketfeed set lojaid='"+lojaid+"',start='PROD_DSTKS', classe=?, filtro ='" + "'";
            Log.e("WSX", sqlstring);
            // classe is bound as a parameter, and lojaid is an int concatenated into the text.
            bancodados.execSQL(sqlstring, new Object[]{classe});
            bancodados.close();
            try {
                Log.d("WSX", "Como ainda nao tinha aberto a loja, vai abrir EcomMarktFeed no modo loja");
                Intent intent = new Intent(this, EcomMarketFeed.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("origem",origem);
                startActivity(intent);
                Log.d("WSX", "Finish");
                finish();
            } catch (Exception e) {
                MensagemAlerta("Erro", "Erro ao abrir." + e);
            }
        } else {
            //se a visualizaçao for completo, vai apenas tirar a pagina produto
            Log.d("WSX", "Como ja estava com a loja aberta, vai apenas dar finish aqui no ecomprodutocheck");
            Log.d("WSX", "Finish");
            finish();
        }
    }

    /**
     * A pending share tip is cleared first. With the applinks flag "1" or a push origin there may
     * be no Home underneath, so Home is opened. Otherwise the screen just finishes.
     */
    public void Sair() {
        mHandleradm.removeCallbacksAndMessages(null);
        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        cursor = bancodados.rawQuery("select applinks from temp_varios", null);
        cursor.moveToFirst();
        String applinks = cursor.getString(cursor.getColumnIndexOrThrow("applinks"));
        bancodados.close();

        if (applinks.equals("1") || origem.equals("PushNotifications")) {
            Log.d("WSX", "fechar lojas saindo para home, home nunca tinha sido aberto.");
            Home();
        } else {
            Log.d("WSX", "fechar lojas saindo para home, home ja tinha sido aberto, apenas FINISH " + applinks);
            Log.d("WSX", "Finish");
            finish();
        }
    }

    /**
     * finish() only marks the activity to close, so the startActivity that follows still launches
     * Home, carrying the current lojaid.
     */
    public void Home() {
        //abrir o home
        Log.d("WSX", "FINISH()  e vai para HOME");
        Log.d("WSX", "Finish");
        finish();
        try {
            Intent intent = new Intent(this, Home.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("lojaid", lojaid);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir.");
        }
    }

    /**
     * Builds the logo name. When cli is "7" and filtro is set, codguia "12" and filtro "4" give
     * "logo_12_4". Otherwise it is "logo_12". The main image must already hold a bitmap, or
     * getLocalBitmapUri returns null and an alert is shown.
     */
    public void Sharefoto(String destino) {
        String linkshare = "http://www.vitrine.example/marketplace/loja/produto.php?pid="+produtoid;
        Log.d("WSX", "link compartilhar " + linkshare);

        //checar logo
        String logo = "";
        if (cli.equals("7")){
            if (filtro.equals("")){
                logo = "logo_"+codguia;
            }else{
                logo = "logo_"+codguia+"_"+filtro;
            }
        }else{
            logo = "logo_"+codguia;
        }
        Uri imagemgif = getLocalBitmapUri(buttonFoto);
        if (imagemgif != null) {
            try {
                //passar o tipo de compartilhamento
                Intent intent = new Intent(this, sharephoto.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("destino",destino);
                intent.putExtra("filepath", filebitmap);
                intent.putExtra("linkshare", linkshare);
                intent.putExtra("nome", pPromoNome);
                intent.putExtra("fone", fone);
                intent.putExtra("social4", CadastroSocial4);
                intent.putExtra("legenda", valorunitariotxt+"\n"+lojanome);
                intent.putExtra("texto", pDescricao);
                intent.putExtra("logo", logo);
                startActivity(intent);
            } catch (Exception e) {
                MensagemAlerta("Erro", "Erro ao abrir:" + e);
            }
        }else{
            Log.d("WSX", "Erro ao buscar thumb do mapa");
            MensagemAlerta("Erro","Não foi possível compartilhar, tente novamente.");
        }
    }
    //CONVERTER imagemView EM uri
    public Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        Uri bmpUri = null;
        if (drawable instanceof BitmapDrawable){
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            try {
                // Grava a imagem no diretorio de imagens do app
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
                FileOutputStream out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                bmpUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                filebitmap = file.toString();
                Log.d("WSX","File share_image:"+filebitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmpUri;
    }

    /*
        Requisicao GET simples, o conteudo da resposta fica em page
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line;
                // Lines are rejoined with the platform line separator. Every line, including the
                // last, gets one appended.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                // page is assigned only after the whole body has been read, so a failure partway
                // leaves it empty.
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
