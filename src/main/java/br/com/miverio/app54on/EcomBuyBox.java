/*
 * Shows the user's basket for one store and lets them change quantities, remove items, pick a
 * delivery option and go on to payment. onCreate reads the server base address from the local
 * "MiveRio" database. BuscaDados then reads the user id from the "Usuario" database and starts
 * JsonBuyBox, whose reply fills the Pd lists that MontaPagina turns into views. JsonBuyBoxFretes
 * fills the Fr lists that label the three delivery radio buttons. Each change (quantity buttons,
 * deletion, delivery choice) is sent by an AsyncTask whose onPostExecute calls BuscaDados again,
 * so the page is rebuilt from the server's state. The tasks share this activity's fields: URLs,
 * status flags and lists are written in doInBackground and read in onPostExecute.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomBuyBox extends Activity {

    LinearLayout BuyBoxCanvas;
    ImageButton buttonVoltarPadrao, buttoneditarendereco;
    RadioGroup fretesgroup;
    int contadorlinha;
    /**
     * LinhatempX is the HTML that the next CriaTexto call renders, so callers must assign it right
     * before each CriaTexto call.
     */
    String LinhatempX;
    Button button, buttonFrete;
    protected TextView Texto, obs, entregarem_leg, entregarem_text;
    RadioButton opcao_entrega1, opcao_entrega2, opcao_entrega3;
    RelativeLayout entregarbox;
    ImageView ico_ecomuserconfere;

    String msgerrodebug;
    private String page;
    Cursor cursor;
    private ProgressDialog pd;
    /**
     * lojaid comes from the intent extra (0 if absent) and is passed on to EcomCad and
     * EcomMarketFeed. item holds the id of the cart row MontaPagina is currently building, and the
     * button builders read it.
     */
    int lojaid, item;
    float valor, pvalor;
    /**
     * While ecomuserid is "0", either its start value or what the server returns, both the address
     * button and the payment button send the user to EcomCad.
     */
    String ecomuserid = "0";
    /**
     * entregametodo holds a delivery service name that is matched verbatim against FrServicoNome
     * and the switch cases in SetOpcaoFretes and Atualiza_Msg_Frete. An empty value means no
     * delivery is chosen, and the payment button then refuses to proceed.
     */
    String sosuserid, pnome = "", popcoes = "", entregametodo = "", subtotal = "", valortotal = "", entregavalor = "", entregaprazo = "", msgaviso = "", acaoseguinte = "Inicio", sit = "", sitobs = "";
    String msgerrojson = "";
    String valorminimoOK = "", classe = "";

    /**
     * Each request has its own group of fields: ret_info fields carry the server's "ri" status,
     * and erroconexao fields become "SIM" when the download or parsing throws.
     */
    private String URL_WS_frete_seleciona = "";
    String ret_info_frete_seleciona = "";
    String erroconexao_frete_seleciona = "";
    String ret_msg_frete_seleciona = "";


    private String URL_WS_atualizar = "";
    String ret_info_atualizar = "";
    String erroconexao_atualizar = "";
    String ret_msg_atualizar = "";

    private String URL_WS_fretes = "";
    String ret_info_fretes = "";
    String erroconexao_fretes = "";


    private String URL_WS = "";
    String ret_info = "";
    String erroconexao = "";

    // Nomes dos bancos de dados locais
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;

    String estoque = "";
    /**
     * contador_cesta is the number of elements in the cart reply and bounds the MontaPagina loop.
     * contador_fretes is the number of freight entries and is 0 unless the freight reply was
     * SUCCESS.
     */
    int contador_cesta = 0, contador_fretes = 0;
    String conexdb = "";
    String origem = "";
    String entregarem = "";
    /**
     * 0 until the first onResume after onCreate; any later onResume restarts the activity.
     */
    int resume=0;
    String pcodigo;
    int pquantidade;

    String ecomuserconfere = "";

    /**
     * The Pd lists are parallel: index i of each list describes the same cart row, and all of them
     * are cleared and refilled together.
     */
    ArrayList<String> PdIdArray = new ArrayList<>();//esse ID é o PEDIDOITEMID
    ArrayList<String> PdNomeArray = new ArrayList<>();
    ArrayList<String> PdOpcoesArray = new ArrayList<>();
    ArrayList<String> PdCodigoArray = new ArrayList<>();
    ArrayList<String> PdPrecoArray = new ArrayList<>();
    ArrayList<String> PdQuantidadeArray = new ArrayList<>();
    ArrayList<String> PdImgArray = new ArrayList<>();

    /**
     * The Fr lists are parallel per freight option, kept in the order the server sends them.
     */
    ArrayList<String> FrStatus = new ArrayList<>();
    ArrayList<String> FrServicoNome = new ArrayList<>();
    ArrayList<String> FrPrazo = new ArrayList<>();
    ArrayList<String> FrValor = new ArrayList<>();
    ArrayList<String> FrTexto = new ArrayList<>();


    String buyboxid = "";
    /**
     * "1" makes the next cart load fetch freight options too. JsonBuyBoxFreteSeleciona sets "0" so
     * the reload after a delivery choice keeps the current options, and JsonBuyBox puts it back to
     * "1" right after skipping the fetch.
     */
    String recalcularfretes = "1";
    String urlimglojasthumbs = "";



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ecombuybox);

        Log.e("WSX", "********************* EcomBuyBox ********************* ");

        // A single dialog is reused by every task, and each task's setMessage replaces the
        // previous text.
        pd = new ProgressDialog(EcomBuyBox.this, R.style.EcomStyledDialog);

        lojaid = getIntent().getIntExtra("lojaid", 0);

        urlimglojasthumbs = getString(R.string.urlimglojasthumbs);


        BuyBoxCanvas = findViewById(R.id.LinearAdd);
        fretesgroup = findViewById(R.id.fretesgroup);

        opcao_entrega1 = findViewById(R.id.radio_telentrega);
        opcao_entrega2 = findViewById(R.id.radio_pac);
        opcao_entrega3 = findViewById(R.id.radio_sedex);


        setTitle("Carregando...");
        //abrindo o banco de dados para ler url conexao
        try {

            // conexdb is the prefix of every service URL and is read from the first row of config.
            // If this read fails it stays empty, and the cart request built without a host fails
            // into its error dialog.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);

            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception erro) {
            Log.d("WSX", ("Erro ao buscar CONEXDB"));
        } finally {
            bancodados.close();
        }


        msgerrodebug = getResources().getString(R.string.msgerrodebug);


        obs = findViewById(R.id.obs);
        buttonFrete = findViewById(R.id.buttonFrete);
        buttoneditarendereco = findViewById(R.id.buttoneditarendereco);
        ico_ecomuserconfere = findViewById(R.id.ico_ecomuserconfere);


        //Obtendo os dados do usuario
        BuscaDados();


    } //onCreate


    @Override
    public void onBackPressed() {
        Voltar();
    }

    @Override
    public void onResume () {
        super.onResume();
        // The first onResume follows onCreate and only sets the flag. Any later one, such as on
        // returning from a screen opened here, finishes this instance and starts the same intent
        // again, so a fresh onCreate reloads basket and address. FLAG_ACTIVITY_NO_ANIMATION hides
        // the swap.
        if (resume == 0) {
            resume = 1;
        }
        else {
            Log.d("WSX", "********************** ON RESUME do EcomBuyBox, RECARREGANDO...");
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Log.d("WSX", "Finish");
            finish();
            startActivity(intent);
        }
        Log.e("WSX", "********************** FIM DO ON RESUME do EcomBuyBox, RECARREGANDO...");
    }



    /**
     * free1 from the login table is used as the user id in every service URL. It is read only when
     * there is exactly one login row; otherwise sosuserid keeps its old value, null on first load,
     * which string concatenation writes as "null" in the URL. The cart request below starts even
     * after a read error has shown its dialog.
     */
    public  void BuscaDados() {
        try {
                bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
                cursor = bancodadosusuario.rawQuery("select free1 from login", null);

                if(cursor.getCount()==1) {
                    cursor.moveToFirst();
                    sosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                }
        } catch (Exception erro2) {
            MensagemAlertaVoltar("Houve um erro inesperado ao recuperar seus dados de login.");
        } finally {
            bancodadosusuario.close();
        }

        new EcomBuyBox.JsonBuyBox().execute();
    }




//=======================================================================================
//LEITURA DA DIRETRIZ json
//=======================================================================================

    public class JsonBuyBox extends AsyncTask<String, Void, Void> {
        /**
         * Runs on the UI thread before the download. Clearing ret_info and erroconexao here stops
         * a status left by an earlier load from steering this load's onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Carregando ítens da cesta ...");
            pd.show();

            Log.d("WSX", "ESTOQUE: " + estoque);
            ret_info = "";
            erroconexao = "";
            URL_WS = (conexdb + "services/ecom/v2/ecombuybox.php?gsosuserid=" + sosuserid);
            Log.d("WSX", "url_ws: " + URL_WS);
        }
        @Override
        protected Void doInBackground(String... params) {
            // Download and parsing run on the worker thread; results reach onPostExecute only
            // through the shared fields.
            JsonBuyBoxLeitura(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // There are three outcomes: an exception during download or parsing ("SIM"), a status
            // exactly equal to "Failure", or anything else, which renders the page. In the render
            // branch MontaPagina dismisses the dialog.
            if (erroconexao.equals("SIM")) {
                if (pd != null) {
                    pd.dismiss();
                }
                MensagemAlertaVoltar("Houve um erro ao consultar o sistema para avançar com o seu pedido.");
            } else if (ret_info.equals("Failure")) {
                msgaviso = "Houve um erro ao consultar o sistema para avançar com o seu pedido.";
                if(!msgerrojson.equals("")) {
                    msgaviso =  msgaviso + "/n" + msgerrojson;
                }
                MensagemAlertaVoltar(msgaviso);
            } else {

                if(!sitobs.equals("")) {
                    obs.setText(Html.fromHtml(sitobs));
                }

                // Freight options arrive asynchronously. MontaPagina below runs first with the
                // current Fr lists, and Atualiza_Msg_Frete relabels the radio buttons once the
                // freight task finishes.
                if (recalcularfretes.equals("1")) {
                    Log.d("WSX", "Precisa recalcular os fretes");
                    new EcomBuyBox.JsonBuyBoxFretes().execute();
                }
                else
                {
                    Log.d("WSX", "NÃO Precisa recalcular os fretes");
                    recalcularfretes = "1";
                }

                MontaPagina();
            }



        }
    }


    /**
     * Performs a blocking HTTP GET inside its constructor and keeps the whole body in page,
     * appending a line separator after each line. Any failure is logged and swallowed, leaving
     * page as "". Callers then throw when JSONTokener parses "", and that is how download errors
     * reach their erroconexao flags.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response
                        .getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line;
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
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
    }


    /**
     * Expects {"retorno":[...]}, where element 0 carries "ri" and the basket header fields. Under
     * SUCCESS every element, element 0 included, is also read as a cart row, so each one needs the
     * item keys; a missing key throws and marks the load as a connection error, even if the lists
     * are already partly filled.
     */
    private void JsonBuyBoxLeitura(String url) {
        try {
            GetHttp httpGet = new GetHttp(url);
            page = httpGet.page;
            JSONObject jObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jObject.getJSONArray("retorno");

            //informações
            JSONObject jsX = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();

            ret_info = jsX.getString("ri");
            // An empty basket ("VAZIO") leaves through Voltar without touching the lists.
            if(ret_info.equals("VAZIO"))
            {
                Voltar();
            } else if (ret_info.equals("SUCCESS"))
            {

                // Counts all elements: with three elements, MontaPagina draws rows 0, 1 and 2.
                contador_cesta = jsonArray.length();

                sitobs = jsX.getString("sitobs");
                sit = jsX.getString("sit");

                classe = jsX.getString("classe");

                ecomuserid = jsX.getString("ecomuserid");
                ecomuserconfere = jsX.getString("ecomuserconfere");

                buyboxid = jsX.getString("buyboxid");

                entregarem = jsX.getString("entregarem");
                subtotal = jsX.getString("subtotal");
                valortotal = jsX.getString("valortotal");
                entregametodo = jsX.getString("entregametodo");

                valorminimoOK = jsX.getString("valorminimoOK");


                // Cleared before refilling so a reload after a deletion does not keep the removed
                // row.
                PdIdArray.clear();
                PdNomeArray.clear();
                PdOpcoesArray.clear();
                PdCodigoArray.clear();
                PdPrecoArray.clear();
                PdQuantidadeArray.clear();
                PdImgArray.clear();

                for (int i = 0; i < contador_cesta; i++) {
                    JSONObject jsItem = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

                    PdIdArray.add(jsItem.getString("pedidoitemid"));
                    Log.d("WSx", "json adicionando array item " + jsItem.getString("pedidoitemid"));

                    PdNomeArray.add(jsItem.getString("nome"));
                    PdOpcoesArray.add(jsItem.getString("opcoes"));
                    PdCodigoArray.add(jsItem.getString("codigo"));
                    PdPrecoArray.add(jsItem.getString("preco"));
                    PdQuantidadeArray.add(jsItem.getString("quantidade"));
                    PdImgArray.add(jsItem.getString("img"));

                }

            }
        } catch (Exception e) {
            erroconexao = "SIM";
            Log.d("WSx", "Erro JsonBuyBoxLeitura " + e.toString());
        }
    }

//=======================================================================================
//LEITURA DE FRETES E CONFIGURACOOES
//=======================================================================================

    public class JsonBuyBoxFretes extends AsyncTask<String, Void, Void> {
        /**
         * buyboxid must already be set by the cart reply; this task is only started from
         * JsonBuyBox's render branch, where that holds. No progress dialog is shown for it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            URL_WS_fretes = (conexdb + "services/ecom/v2/ecombuyboxfretes.php?buyboxid=" + buyboxid + "&gsosuserid=" + sosuserid);
            Log.d("WSX", "URL_WS_fretes: " + URL_WS_fretes);
        }
        @Override
        protected Void doInBackground(String... params) {
            JsonBuyBoxFretesLeitura(URL_WS_fretes);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Only a SUCCESS status relabels the radio buttons; other outcomes leave them as they
            // were.
            if (erroconexao_fretes.equals("SIM")) {

                //fazer alguma condutca de erro

            } else if (ret_info_fretes.equals("SUCCESS")) {

                recalcularfretes = "1";
                Atualiza_Msg_Frete();

            }
        }
    }

    /**
     * Same envelope as the cart reply: element 0 holds "ri", and under SUCCESS each element,
     * element 0 included, is one freight option with status, serviconome, prazo, valor and
     * textobotao.
     */
    private void JsonBuyBoxFretesLeitura(String url) {
        try {
            GetHttp httpGet = new GetHttp(url);
            page = httpGet.page;
            JSONObject jObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jObject.getJSONArray("retorno");

            //informações
            JSONObject jsX = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();

            ret_info_fretes = jsX.getString("ri");
            contador_fretes = ret_info_fretes.equals("SUCCESS") ? jsonArray.length() : 0;
            Log.d("WSX", "URL_WSJsonBuyBoxFretesLeitura, var contador_fretes= " + contador_fretes);

            // The lists are cleared even when "ri" is not SUCCESS, so a failed freight reading
            // leaves no stale options. contador_fretes is 0 in that case.
            FrStatus.clear();
            FrServicoNome.clear();
            FrPrazo.clear();
            FrValor.clear();
            FrTexto.clear();


            if (ret_info_fretes.equals("SUCCESS")) {

                for (int i = 0; i < contador_fretes; i++) {
                    JSONObject jsItem = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
                    FrStatus.add(jsItem.getString("status"));
                    FrServicoNome.add(jsItem.getString("serviconome"));
                    FrPrazo.add(jsItem.getString("prazo"));
                    FrValor.add(jsItem.getString("valor"));
                    FrTexto.add(jsItem.getString("textobotao"));

                }

            }

        } catch (Exception e) {
            Log.d("WSx", "Erro JsonBuyBoxFretesLeitura " + e.toString());
        }
    }



//=======================================================================================
//LEITURA DE ATUALIZACAO DA BUYBOX
//=======================================================================================

    public class JsonBuyBoxAtualizar extends AsyncTask<String, Void, Void> {
        /**
         * The URL is not built here; btnclick assigns URL_WS_atualizar before execute, so that
         * field must hold the intended add, sub or del URL at that moment.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Atualizando cesta ...");
            pd.show();

            ret_info_atualizar = "";
            ret_msg_atualizar = "";
            erroconexao_atualizar = "";
            Log.d("WSX", "URL_WS_atualizar: " + URL_WS_atualizar);
        }
        @Override
        protected Void doInBackground(String... params) {
            JsonBuyBoxAtualizarLeitura(URL_WS_atualizar);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pd != null) {
                pd.dismiss();
            }

            // Errors only raise an alert. BuscaDados below runs in every case, so the page shows
            // the server's current quantities.
            if (erroconexao_atualizar.equals("SIM")) {

                MensagemAlerta("Atenção", "Houve um erro ao atualizar a quantidade");

            } else if (ret_info_atualizar.equals("FAILURE")) {

                MensagemAlerta("Atenção", "Houve um erro ao atualizar a quantidade");

            }

            BuscaDados();

        }
    }


    /**
     * Reads "ri" and "ret_msg" from element 0. Only an exception sets erroconexao_atualizar, and
     * any status other than "FAILURE" counts as success in onPostExecute.
     */
    private void JsonBuyBoxAtualizarLeitura(String url) {
        try {
            GetHttp httpGet = new GetHttp(url);
            page = httpGet.page;

            JSONObject jObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jObject.getJSONArray("retorno");
            JSONObject jsX = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();

            ret_info_atualizar = jsX.getString("ri");
            ret_msg_atualizar = jsX.getString("ret_msg");
            Log.d("WSx", "JsonBuyBoxAtualizarLeitura ret_msg_atualizar" + ret_msg_atualizar);

        } catch (Exception e) {
            acaoseguinte = "Inicio";
            erroconexao_atualizar = "SIM";
            Log.d("WSx", "Erro JsonBuyBoxAtualizarLeitura " + e.toString());
        }

    }

    //========================================================================================
// Aqui é para a atualização da forma de entrega

    public class JsonBuyBoxFreteSeleciona extends AsyncTask<String, Void, Void> {
        /**
         * Sends the chosen service together with the value and deadline that MetododeEntrega
         * copied from the Fr lists. Only these three values are URL-encoded: for "Correios PAC"
         * the query gains &opcaoentrega=Correios+PAC, because URLEncoder turns spaces into plus
         * signs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            String URL_WS_fretes_p = "";
            pd.setMessage("Atualizando opção de Entrega");
            pd.show();

            ret_info_frete_seleciona = "";
            erroconexao_frete_seleciona = "";
            URL_WS_frete_seleciona = (conexdb + "services/ecom/v2/ecombuyboxfreteseleciona.php?buyboxid=" + buyboxid + "&gsosuserid=" + sosuserid);


            try {
                URL_WS_fretes_p = "&opcaoentrega=" + URLEncoder.encode(entregametodo, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                URL_WS_fretes_p = URL_WS_fretes_p + "&valor=" + URLEncoder.encode(entregavalor, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                URL_WS_fretes_p = URL_WS_fretes_p + "&prazo=" + URLEncoder.encode(entregaprazo, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            URL_WS_frete_seleciona = URL_WS_frete_seleciona + URL_WS_fretes_p;

            Log.d("WSX", "URL_WS_frete_seleciona: " + URL_WS_frete_seleciona);
        }
        @Override
        protected Void doInBackground(String... params) {
            JsonBuyBoxFreteSelecionaGravar(URL_WS_frete_seleciona);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            if (pd != null) {
                pd.dismiss();
            }

            // On failure the radio selection is cleared, so no option appears chosen that the
            // server did not store.
            if (erroconexao_frete_seleciona.equals("SIM")) {

                fretesgroup.clearCheck();
                Log.d("WSX", "Colocando false em todas entregas / erroconexao_frete_seleciona");
                MensagemAlerta("Atenção", "Houve um erro ao selecionar a opção de entrega");

            } else if (ret_info_frete_seleciona.equals("FAILURE")) {

                fretesgroup.clearCheck();
                Log.d("WSX", "Colocando false em todas entregas / ret_info_frete_seleciona");
                MensagemAlerta("Atenção", "Houve um erro ao selecionar a opção de entrega");

            }

            // Set before reloading, so the following cart load skips the freight fetch and keeps
            // the current options.
            recalcularfretes = "0";
            BuscaDados();

        }
    }




    /**
     * Only "ri" is read from the reply; an exception sets erroconexao_frete_seleciona.
     */
    private void JsonBuyBoxFreteSelecionaGravar(String url) {
        try {
            GetHttp httpGet = new GetHttp(url);
            page = httpGet.page;

            JSONObject jObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jObject.getJSONArray("retorno");
            JSONObject jsX = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();

            ret_info_frete_seleciona = jsX.getString("ri");

            Log.d("WSx", "JsonBuyBoxAtualizarLeitura ret_msg_atualizar" + ret_msg_atualizar);

        } catch (Exception e) {
            erroconexao_frete_seleciona = "SIM";
            Log.d("WSx", "Erro JsonBuyBoxFreteSelecionaGravar " + e.toString());
        }

    }










    /**
     * Rebuilds the whole basket view from the Pd lists and header fields, so it must run after
     * JsonBuyBoxLeitura has filled them. Clearing BuyBoxCanvas first keeps repeated calls from
     * stacking rows. Each row adds, in this order: name, thumbnail, options (if any), reference
     * and unit price, quantity, line total, the sub/add/remove buttons and a divider.
     */
    public void MontaPagina() {

        // "0.00" always prints two decimals using the default locale's separator. For example,
        // unit price 12.5 times quantity 3 prints 37.50, or 37,50 under a Portuguese locale.
        DecimalFormat decimalFormat=new DecimalFormat("0.00");

        BuyBoxCanvas.removeAllViews();


        Log.d("WSX", "MONTA PAGINA contador_cesta=" + contador_cesta);

        if (pd != null) {
            pd.dismiss();
        }

        for (int i = 0; i < contador_cesta; i++) {
            valor = 0;
            pnome = PdNomeArray.get(i);
            popcoes = PdOpcoesArray.get(i);
            // item is a field because CriaBotaoMenosMais and CriaBotaoMiniatura read it, so it
            // must be set before they run. A non-numeric id, quantity or price throws here, and
            // this method does not catch it.
            item = Integer.parseInt(PdIdArray.get(i));
            pquantidade = Integer.parseInt(PdQuantidadeArray.get(i));
            pcodigo = (PdCodigoArray.get(i));
            pvalor = Float.valueOf(PdPrecoArray.get(i));


            //nome
            LinhatempX = "<font color=#000000><b><br>" + pnome + "</b></font>";
            CriaTexto();


            CriaBotaoMiniatura(PdImgArray.get(i));
            //opcoes
            if(!popcoes.equals("")) {
                LinhatempX = "<font color=#000000><br>" + popcoes + "</font>";
                CriaTexto();
            }

            //CODIGO E PREÇO
            LinhatempX = "<font color=#000000>Ref: " + pcodigo + "("+ item +") " + "Preço: " + decimalFormat.format(pvalor) + "</font>";
            CriaTexto();

            //Quantidade
            LinhatempX = "<font color=#000000>Quant: <b>" + pquantidade + "</b></font>";
            CriaTexto();

            //Total
            LinhatempX =  "<font color=#000000>Total: </font>" + "<font color=#008000><big> " + decimalFormat.format(pvalor * pquantidade) + "</font>";
            CriaTexto();


            //botoes de - e +
            CriaBotaoMenosMais();
            CriaLinha();

        }

        // subtotal, like valortotal, is shown exactly as the server sends it and is not summed
        // from the rows.
        LinhatempX = "<font color=#000000>Subtotal do Pedido: <big><b><font color=#008000>R$ " + subtotal + "</font</b>";
        CriaTexto();




        // Only the exact string "False" shows this warning; BotaoFecharPedido applies the same
        // check to block checkout.
        if (valorminimoOK.equals("False")) {
            LinhatempX = "<br><font color=#f57722> O valor atual do pedido (sem contar o valor da entrega) é inferior ao valor Mínimo.</font><br>";
            CriaTexto();
        }




        button = findViewById(R.id.buttonFPagto);
        button.setVisibility(View.VISIBLE);

        entregarbox = findViewById(R.id.entregarbox);
        entregarbox.setVisibility(View.VISIBLE);

        entregarem_leg = findViewById(R.id.entregarem_leg);
        entregarem_leg.setVisibility(View.VISIBLE);

        entregarem_text = findViewById(R.id.entregarem);
        entregarem_text.setVisibility(View.VISIBLE);

        // "0" shows the not-OK icon and asks for an address; any other value shows the OK icon and
        // the server's address HTML.
        if(ecomuserconfere.equals("0")){
            ico_ecomuserconfere.setImageResource(R.drawable.ico_nok);
            entregarem_text.setText(Html.fromHtml("Atualize seu endereço de entrega"));

        }else  {
            ico_ecomuserconfere.setImageResource(R.drawable.ico_ok);
            entregarem_text.setText(Html.fromHtml(entregarem));
        }


        // Runs on every rebuild. setOnClickListener replaces the earlier listener, so handlers do
        // not pile up.
        addListenerOnButton();

        Log.d("WSX", "MontaPagina entregametodo:" + entregametodo);

        // Restores the radio selection from the entregametodo the server returned, then shows the
        // total.
        SetOpcaoFretes();
        AtualizaValorTotal();


    }


    /**
     * For each freight entry, labels and shows the radio button whose service name matches
     * serviconome. Names other than the three known ones are ignored, and buttons with no matching
     * entry keep their previous text and visibility.
     */
    public void Atualiza_Msg_Frete(){

        String entregador;
        Log.d("WSX", "Atualizando mensagem dos fretes");

        for (int i = 0; i < contador_fretes; i++) {

            entregador = "<font color=#000000>" + FrTexto.get(i);
            switch (FrServicoNome.get(i)) {

                case "Telentrega":
                    opcao_entrega1.setText(Html.fromHtml(entregador));
                    opcao_entrega1.setVisibility(View.VISIBLE);
                    break;

                case "Correios PAC":
                    opcao_entrega2.setText(Html.fromHtml(entregador));
                    opcao_entrega2.setVisibility(View.VISIBLE);
                    break;

                case  "Correios SEDEX":
                    opcao_entrega3.setText(Html.fromHtml(entregador));
                    opcao_entrega3.setVisibility(View.VISIBLE);
                    break;
            }

        }
        Log.d("WSX", "Atualiza_Msg_Frete, entregametodo:" + entregametodo);
    }


    /**
     * clearCheck comes first, so an empty or unknown entregametodo leaves no option checked. A
     * programmatic setChecked does not fire click listeners, so this does not send a new choice to
     * the server.
     */
    public void SetOpcaoFretes() {

            Log.d("WSX", "ATUALIZANDO BOTOES DE ESCOLHA DO FRETE " + entregametodo );

            fretesgroup.clearCheck();

            switch (entregametodo) {

                case "Telentrega":
                    opcao_entrega1.setChecked(true);
                    Log.d("WSX", "MontaPagina Colocando true opcao_entrega1,false em 2 e 3");
                    break;

                case "Correios PAC":
                    opcao_entrega2.setChecked(true);
                    Log.d("WSX", "MontaPagina Colocando true opcao_entrega2, false em 1 e 3");
                    break;

                case  "Correios SEDEX":
                    opcao_entrega3.setChecked(true);
                    Log.d("WSX", "MontaPagina Colocando true opcao_entrega3, false em 1 e 2");
                    break;
            }
        }


    /**
     * Opens the address screen. On return, onResume restarts this activity, so the new address is
     * loaded.
     */
    public void EcomMeusEnds() {
        try {
            Intent intent = new Intent(this, EcomMeusEnds.class);
            intent.putExtra("userid", sosuserid);
            intent.putExtra("origem", origem);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception erro){
            MensagemAlerta("Erro", "Não foi possível avançar" + erro);
        }
    }

    public void addListenerOnButton() {

        buttoneditarendereco.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Without an account, editing the address goes through registration first.
                if (ecomuserid.equals("0")) {
                    EcomCad();
                } else {
                    EcomMeusEnds();
                }
            }
        });


        button = (Button) findViewById(R.id.buttonFPagto);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checkout needs an account (ecomuserid not "0") and a chosen delivery method. The
                // warning text depends on whether any freight option was offered.
                if (!ecomuserid.equals("0")) {
                    if (entregametodo.equals("")) {
                        if (contador_fretes > 0) {
                            MensagemAlerta("AVISO", "Selecione a forma de entrega.");
                        } else {
                            MensagemAlerta("AVISO", "É necessário selecionar uma forma de entrega para prosseguir.");
                        }
                    } else {
                        BotaoFecharPedido();
                    }
                } else {
                    EcomCad();
                }

            }
        });


        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Voltar();
            }
        });

        buttonFrete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
               //fazer alguma coisa
            }
        });

    }//ListenerOnButton


    /**
     * Opens registration with origem "pedidofechto", the store id, the user id and an empty email.
     */
    public void EcomCad() {
        try {
            Intent intent = new Intent(this, EcomCad.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("lojaid", lojaid);
            intent.putExtra("origem", "pedidofechto");
            intent.putExtra("sosuserid", sosuserid);
            intent.putExtra("email", "");
            startActivity(intent);

        } catch (Exception erro) {
            MensagemAlerta("Erro","Erro ao abrir." + erro);
        }
    }

    /**
     * Maps each radio id to the service name the freight reply uses, then saves the choice on the
     * server through MetododeEntrega.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId()) {

            case R.id.radio_telentrega:

                entregametodo = "Telentrega";
                Log.d("WSX", "botao " + entregametodo);
                MetododeEntrega();
                break;

            case R.id.radio_pac:

                entregametodo = "Correios PAC";
                Log.d("WSX", "botao " + entregametodo);
                MetododeEntrega();
                break;

            case R.id.radio_sedex:

               entregametodo = "Correios SEDEX";
               Log.d("WSX", "botao " + entregametodo);
               MetododeEntrega();
                break;

        }
    }

    /**
     * Copies the value and deadline of the freight entry whose name equals entregametodo. If
     * several entries match, the last one wins; if none matches, the previous entregavalor and
     * entregaprazo are sent unchanged. The server update starts immediately, and its completion
     * reloads the basket.
     */
    public void MetododeEntrega() {

        Log.d("WSX", "Metodo de entrega() opcao selecionada é: " + entregametodo);

        for (int i = 0; i < contador_fretes; i++) {

            Log.d("WSX", "loop " + i + " testando opcao: " + FrServicoNome.get(i));

            if(FrServicoNome.get(i).equals(entregametodo)) {

                entregavalor = FrValor.get(i);
                entregaprazo = FrPrazo.get(i);

                Log.d("WSX", "loop " + i + " ENCONTROU!!: " + FrServicoNome.get(i));
            }
        }

        new EcomBuyBox.JsonBuyBoxFreteSeleciona().execute(); // Quando a pessoa seleciona um frete, já atualiza no servidor

    }

    public void AtualizaValorTotal() {

        // Shows the server's valortotal, which already includes delivery when the server counts
        // it.
        String txttotal = "<font color=#000000><b>Total: R$   </font><big><big><font color=#FF0000>" + valortotal + "</big></b>";
        Texto = findViewById(R.id.total);
        Texto.setText(Html.fromHtml(txttotal));

        Log.d("WSX", "Atualizando valor total...");

    }


    public void Voltar () {

        // modovisualizacao is read from the first row of temporaria. "CAPA" finishes this screen
        // and opens EcomMarketFeed for lojaid, with classe from the last basket load and start
        // "PROD_DSTKS"; any other value only finishes. Reached from the back key, the back button,
        // MensagemAlertaVoltar and PedidoMinimo.
        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE,null);
        cursor = bancodados.rawQuery("select modovisualizacao from temporaria",null);
        cursor.moveToFirst();
        String  modovisualizacao3 = cursor.getString(cursor.getColumnIndexOrThrow("modovisualizacao"));

        if (modovisualizacao3.equals("CAPA")) {

            try {
                //modo CAPA: a loja ainda nao foi aberta, entao abre o EcomMarketFeed no modo loja
                Log.d("WSX", "Como ainda nao tinha aberto a loja, vai abrir EcomMarktFeed no modo loja");

                Log.d("WSX", "Finish");
                finish();

                Intent intent = new Intent(this, EcomMarketFeed.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("lojaid", lojaid);
                intent.putExtra("classe", classe);
                intent.putExtra("start", "PROD_DSTKS");
                intent.putExtra("filtro", "");
                startActivity(intent);

            } catch (Exception erro) {

                MensagemAlerta("Erro","Erro ao abrir." + erro);

            }
        } else {
            //caso o contexto da loja ja estivesse montado, apenas vai sair da tela da buybox
            Log.d("WSX", "Finish");
            finish();
            Log.d("WSX", "Como ja estava com a loja aberta, vai apenas dar finish aqui no ecomprodutocheck");
        }
    }//Voltar

    //==============================================================================
    //ITENS DA LISTA
    //==============================================================================

    public void CriaTexto() {
        // Appends one TextView rendering LinhatempX as HTML to BuyBoxCanvas; errors raise an alert
        // instead of propagating.
        try {

            TextView textView = new TextView(this);
            textView.setText(Html.fromHtml(LinhatempX));
            textView.setId(contadorlinha);
            BuyBoxCanvas.addView(textView);
        } catch (Exception erro){
            MensagemAlerta("Erro","Erro ao criar texto." + erro);
        }
    }


    /**
     * A light grey divider that is 2 raw pixels high, not 2 dp.
     */
    public void CriaLinha() {
        try {
            View v = new View(this);
            v.setBackgroundColor(Color.LTGRAY);

            LinearLayout.LayoutParams paramentros = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            paramentros.setMargins(0,0,0,0);

            v.setLayoutParams(paramentros);
            BuyBoxCanvas.addView(v);
        } catch (Exception erro){
            MensagemAlerta("Erro","Erro ao criar texto." + erro);
        }
    }


//=======================================================================
//CRIA BOTÃO MENOS E MAIS
//=======================================================================

    View.OnClickListener btnclick = new View.OnClickListener() {
        // One listener serves every row button. The view id is the cart row id set by the
        // builders, and the tag picks the action. Add and subtract send at once; for delete the
        // URL is stored first and ConfirmarDelItem sends it only after "SIM". Example: buyboxid
        // 12, row 57, tag "add" requests conexdb +
        // services/ecom/v2/ecombuyboxquantadd.php?buyboxid=12&item=57.
        public void onClick(View v) {
            int id = v.getId();
            String tag = (String) v.getTag();

            Log.d("WSX", "btnTag clicked ecom_produtos_Id: " + id);


            if (tag.equals("add")) {
                URL_WS_atualizar = (conexdb + "services/ecom/v2/ecombuyboxquantadd.php?buyboxid=" + buyboxid + "&item=" + id);
                new EcomBuyBox.JsonBuyBoxAtualizar().execute();

            } else if (tag.equals("sub")) {
                URL_WS_atualizar = (conexdb + "services/ecom/v2/ecombuyboxquantsub.php?buyboxid=" + buyboxid + "&item=" + id);
                new EcomBuyBox.JsonBuyBoxAtualizar().execute();

            } else if (tag.equals("del")) {
                URL_WS_atualizar = (conexdb + "services/ecom/v2/ecombuyboxquantdel.php?buyboxid=" + buyboxid + "&item=" + id);
                ConfirmarDelItem();

            } else if (tag.equals("img")) {
                EcomProduto(id);

            }
        }
    };


    /**
     * The three buttons share the same id, the current item, and differ only by tag (sub, add,
     * del), so btnclick tells them apart by tag alone.
     */
    public void CriaBotaoMenosMais() {
        try {
            LinearLayout llbutton = new LinearLayout(this);
            LinearLayout.LayoutParams pslb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            pslb.setMargins(0,0,0,0);
            pslb.gravity = Gravity.RIGHT;
            llbutton.setLayoutParams(pslb);

            for (int x = 0; x < 3; x++) {
                ImageButton b = new ImageButton(this);
                b.setBackgroundColor(Color.TRANSPARENT);
                b.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                b.setOnClickListener(btnclick);

                if (x == 0) {
                    b.setImageResource(R.drawable.bt_sub);
                    b.setId(item);
                    b.setTag("sub");
                    Log.d("WSX", "btnTag sub item: " + item);

                } else if (x == 1) {
                    b.setImageResource(R.drawable.bt_sum);
                    b.setId(item);
                    b.setTag("add");
                    Log.d("WSX", "btnTag sum item: " + item);

                } else {
                    b.setImageResource(R.drawable.bt_remover);
                    b.setId(item);
                    b.setTag("del");
                    Log.d("WSX", "btnTag del item: " + item);

                }

                llbutton.addView(b);

            }
            BuyBoxCanvas.addView(llbutton);

        } catch (Exception erro){
            MensagemAlerta("Erro","Erro ao create botão." + erro);
        }
    }

    /**
     * The thumbnail button sits in a 250x250-pixel box, with id item and tag "img", so a tap opens
     * the product page.
     */
    public  void  CriaBotaoMiniatura(String img){

        try {
            LinearLayout llbutton = new LinearLayout(this);
            ViewGroup.LayoutParams pslb = new ViewGroup.LayoutParams(250, 250);
            llbutton.setLayoutParams(pslb);


            ImageButton b = new ImageButton(this);
            b.setBackgroundColor(Color.TRANSPARENT);
            b.setScaleType(ImageView.ScaleType.CENTER_INSIDE); // matriz centralizada na imagem do bt
            b.setOnClickListener(btnclick);

            b.setId(item);
            b.setTag("img");
            Log.d("WSX", "btnTag img item: " + item);

            llbutton.addView(b);
            BuyBoxCanvas.addView(llbutton);


            // The image name from the reply is appended to the thumbnail base URL taken from
            // resources.
            String imagem =  urlimglojasthumbs + img;


            Log.d("WSX", "Glide vai abrir: " + imagem);
            // Both the disk and memory caches are skipped, so every rebuild downloads the image
            // again. The loading drawable shows meanwhile, and ecomimagene replaces it on failure.
            Glide.with(this)
                    .load(imagem)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.imagem_loading_adm0)
                    .error(R.drawable.ecomimagene)
                    .into(b);

        } catch (Exception erro){
            MensagemAlerta("Erro","Erro ao create botão." + erro.toString());
        }
    }



    public void ConfirmarDelItem() {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setTitle("Aviso");
        alerta.setMessage("Deseja remover este ítem da cesta ?");
        alerta.setIcon(R.drawable.ecomalerta);
        alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // Sends whatever URL_WS_atualizar holds when "SIM" is pressed, which is the delete
                // URL btnclick stored unless another row button was used in between.
                new EcomBuyBox.JsonBuyBoxAtualizar().execute();


            }
        });
        alerta.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alerta.show();

    }


    //=======================================================================
//FIM BOTAO MENOS E MAIS
//=======================================================================

    //===========================================================================
//Apoio
//===========================================================================





    public void PedidoMinimo() {
        // Shown at checkout when the minimum is not reached. "SIM" leaves through Voltar so more
        // products can be added; "NÃO" stays on the basket.
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setTitle("Aviso");
        alerta.setMessage("Seu pedido está com valor abaixo do valor mínimo para um pedido. Deseja adicionar mais produtos ?");
        alerta.setIcon(R.drawable.ecomalerta);
        alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Voltar();

            }
        });
        alerta.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alerta.show();

    }


    public void MensagemAlerta(String titulo,String mensagem) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setTitle(titulo);
        alerta.setIcon(R.drawable.ecomalerta);
        alerta.setMessage(mensagem);
        // A neutral button with no listener only dismisses the dialog.
        alerta.setNeutralButton("ok", null);
        alerta.show();

    }

    public void MensagemAlertaVoltar(String mensagem) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setTitle("Aviso");
        alerta.setIcon(R.drawable.ecomalertagrave);
        alerta.setMessage(mensagem);
        // Only the OK button calls Voltar; a dialog dismissed with the back key leaves the user on
        // this screen.
        alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Voltar();
            }
        });
        alerta.show();

    }


    //================================================================================================
    //Botões de opções no layout criado dinamicamente
    //ao clicar na imagem da lista vai para a página do produto
    //===============================================================================================



    public void EcomProduto(int id) {
        // produtoid is the tapped thumbnail's view id, the value taken from PdIdArray; item and
        // lojaid are sent as 0 and origem as "buybox".
        Intent intent = new Intent(this, EcomProduto.class);
        intent.putExtra("item", 0);
        intent.putExtra("lojaid", 0);
        intent.putExtra("produtoid", id);
        intent.putExtra("origem", "buybox");
        startActivity(intent);

    }


    //===========================================================================================================================
    public void BotaoFecharPedido (){

        // The checks run in order: a pending msgerrojson, the store closed (sit "CLOSED"), then
        // the minimum not reached. Only when all of them pass is this activity finished and
        // EcomBuyBoxMetodoPagto opened with buyboxid.
        if(!msgerrojson.equals("")) {
            MensagemAlerta("Aviso", msgerrojson);
        } else {
            if (sit.equals("CLOSED")) {
                msgaviso = "Esta loja está fechada agora. Não é possível enviar seu pedido.";
                MensagemAlertaVoltar(msgaviso);
            } else if (valorminimoOK.equals("False")){

                PedidoMinimo();
            } else {
                    Log.d("WSX", "Finish");
                    finish();

                    Log.d("WSX", "Indo para EcomBuyBoxMetodoPagto, buyboxid=" + buyboxid);
                    try {
                        Intent intent = new Intent(this, EcomBuyBoxMetodoPagto.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.putExtra("buyboxid", buyboxid);
                        startActivity(intent);
                    } catch (Exception erro) {

                        MensagemAlerta("Erro", "Erro ao abrir." + erro);
                    }
            }
        }

    }


}//class
