/*
 * Shows one list of choices for a product option group, fetched as JSON from a web service, and
 * records each tapped choice in the local pedido_item table. onCreate reads the intent extras and
 * local tables, clears earlier rows for this item and group, then starts loadPageTask; its
 * background step calls JSONFile to fill the parallel p* arrays, and MontaPagina hands those
 * arrays to the adapter. Each valid tap inserts one row, then either redraws the list for the next
 * pick while opcaoatual is below customxmax, or calls Redir. Redir may first raise every row of
 * the group to the highest price, then opens the next option screen chosen by custom and the
 * opcao/opcaoesc extras, or closes. State such as custom, opcaoatual, contador and the arrays is
 * shared by all these steps through fields.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomBuyBoxProdutoOpcao3 extends ListActivity {
    /**
     * Shown at the start of onCreate and dismissed in loadPageTask.onPostExecute, so it covers the
     * whole load.
     */
    private ProgressDialog pd;
    private String URL_WS;
    String tipo;
    String userid,msgadm,logado,custom;
    /**
     * item_opcao is custom parsed to a number and, together with item, identifies the option group
     * in every delete, insert and update on pedido_item; posicao is the row index of the last tap.
     */
    int item_opcao,posicao;
    /**
     * The default is replaced by the extra in onCreate; "1" and "0" are the values tested in
     * onBackPressed and Redir.
     */
    String pTemp,opcoes_mobilidade="1";
    String pAllsizes,pTamanho ;



    /**
     * Redir and Sair treat opcaoN equal to "0" as step N being absent, and use opcaoNesc ("1", "2"
     * or "3") to pick which screen class handles step N.
     */
    String opcao1,opcao1esc,opcao2,opcao2esc,opcao3,opcao3esc;
    String customx;
    String msgaviso,cli;
    Float pValor,pPrecoTemp;
    ProgressBar progressbar;

    /**
     * Opened and closed again around every database use rather than kept open between calls.
     */
    SQLiteDatabase bancodados = null;
    Cursor cursor,cursortemp;


    /**
     * Created as a field, so it is bound to the thread that builds the activity; the delayed
     * runnables after a tap run there.
     */
    private Handler mHandler = new Handler();
    /**
     * opcaoatual counts picks within the group starting at 1, customxmax is how many picks the
     * group needs, and maxregativ becomes the length of the p* arrays.
     */
    int opcaoatual,item,produtoid,lojaid,maxregativ,customxmax;
    /**
     * Holds the string "True" when Redir must even out prices; any other value skips that step.
     */
    String preco3max;



    String produtonome;




    String classe = "";
    String estoque = "";


    //Dados do WebService
    private String page;
    /**
     * One-element placeholders until JSONFile allocates arrays of the real size; index 0 and 1 are
     * later taken by the back row and the header row.
     */
    int pmaxreg = 1;
    String[] pNome = new String[1];
    String[] pId = new String[1];
    String[] pPreco = new String[1];
    String[] pDescricao = new String[1];
    String[] pCodigo = new String[1];
    String[] pImagem = new String[1];
    //Fim dados do WebService



    String codguia;

    String msgerrodebug;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Reads a string resource through getResources, which is usable once super.onCreate has
        // run.
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        Log.e("WSX ACTITIVY", "********************* EcomProdutoOpcao3");

        setTitle("Carregando...");
        pd = new ProgressDialog(this,R.style.SOSStyledAlertDialog);
        pd.setMessage("Carregando...");
        pd.show();

        lojaid = getIntent().getIntExtra("lojaid", 0);
        item = getIntent().getIntExtra("item", 0);
        produtoid = getIntent().getIntExtra("produtoid", 0);
        produtonome = getIntent().getStringExtra("produtonome");
        opcaoatual = getIntent().getIntExtra("opcaoatual", 0);
        custom = getIntent().getStringExtra("custom");
        // Integer.parseInt throws NumberFormatException for a null or non-numeric custom extra,
        // and nothing here catches it.
        item_opcao = Integer.parseInt(custom);
        opcao1 = getIntent().getStringExtra("opcao1");
        opcao1esc = getIntent().getStringExtra("opcao1esc");
        opcao2 = getIntent().getStringExtra("opcao2");
        opcao2esc = getIntent().getStringExtra("opcao2esc");
        opcao3 = getIntent().getStringExtra("opcao3");
        opcao3esc = getIntent().getStringExtra("opcao3esc");
        preco3max = getIntent().getStringExtra("preco3max");
        opcoes_mobilidade = getIntent().getStringExtra("opcoes_mobilidade");

        Log.d("WSX","preco3max "+preco3max);
        Log.d("WSX custom ",custom);
        Log.d("WSX opcao atual ", opcaoatual+"");

        //Busca variaveis da tabela CONFIG
        try {
            // conexdb is the prefix of the service URL; if this read fails it keeps its ""
            // initializer and the request goes to the bare relative path.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }catch (Exception e){
            Log.e("WSX", "Erro ao buscar CONEXDB onCreate"+e.toString());
        }finally {
            // Runs even when the query throws, so the database is never left open.
            bancodados.close();
        }




        try{
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // Only the first row of temporaria is read; classe later decides where Sair sends the
            // user.
            cursortemp = bancodados.rawQuery("select classe,estoque from temporaria", null);
            cursortemp.moveToFirst();
            classe = cursortemp.getString(cursortemp.getColumnIndex("classe"));
            estoque = cursortemp.getString(cursortemp.getColumnIndex("estoque"));

        }catch (Exception e){
            MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.");
        }finally {
            bancodados.close();
        }



        //Delete item após trazer todos dados e variaveis necessarias
        try{
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // Rows of this item and option group from an earlier pass are removed, so entering the
            // screen again starts the group over instead of adding to old choices.
            bancodados.execSQL("DELETE FROM pedido_item WHERE item="+item+" and item_opcao="+item_opcao);
        }catch (Exception e){
            MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.");
        }finally {
            bancodados.close();
        }


        // The list is filled only in onPostExecute, after the network call finishes.
        new loadPageTask().execute();

    }


    /**
     * These fields are initialized when the object is constructed, so they already hold their
     * values when onCreate runs even though they are declared after it.
     */
    String nomebanco = "MiveRio";
    String texto_busca = "";

    /**
     * JSONFile writes with a pre-increment, so the first JSON entry lands at index 1, not 0.
     */
    int contador = 0;
    String filtro = "";
    String opcaodetalhe = "1";
    String selectedValue = "";

    String activity_origem = "EcomProdutoOpcao3";
    String acaoseguinte = "Menu Inicial";

    /**
     * Only the value "SUCCESS" from the service, in any letter case, lets the page be built.
     */
    String ret_info = "Failure";



    String codigo = "", andautonum = "", nome = "", desctemp="";
    int registros = 0;
    String conexdb="", erroconexao="";

    /**
     * onPreExecute and onPostExecute run on the UI thread, while doInBackground runs the blocking
     * HTTP call off it.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void>  {
        protected void onPreExecute() {
            super.onPreExecute();
            // For produtoid 12 and custom "3" this gives conexdb +
            // "services/ecom/ret_produto_opcoes3.php?produtoid=12&custom=3".
            URL_WS = conexdb + "services/ecom/ret_produto_opcoes3.php?produtoid="+produtoid+"&custom="+custom;
            Log.d("WSX",URL_WS);
            // Both flags are cleared before each load so a result from a previous run can't decide
            // this one.
            ret_info = "";
            erroconexao = "";
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONFile(URL_WS);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd!=null) {pd.dismiss();}
            // erroconexao is "SIM" only when JSONFile hit an exception; otherwise ret_info must
            // read "SUCCESS", and a parse that stopped before setting it leaves "" and shows the
            // same alert.
            if (erroconexao.equals("SIM")) {
                MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.");
            } else {
                if ( ret_info.toUpperCase().equals("SUCCESS")) {
                    MontaPagina();
                } else {
                    MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.");
                }
            }
        }
    }


    /**
     * Runs on the background thread and reports only through fields: page, the p* arrays,
     * maxregativ, tipo, customxmax, ret_info and erroconexao.
     */
    private void JSONFile(String URL) {
        try {
            JSONObject obj;
            JSONArray arr;
            // The constructor performs the whole request; on failure page stays "", and parsing an
            // empty page throws, which lands in the catch below.
            GetHttp http = new GetHttp(URL);
            page = http.page;

            obj = (JSONObject) new JSONTokener(page).nextValue();
            arr = obj.getJSONArray("retorno");
            // Each entry of retorno is parsed again as its own JSON value; entry 0 carries the
            // metadata fields maxregativ, tipo, ret_info and custom3max.
            obj = (JSONObject) new JSONTokener(arr.getString(0)).nextValue();
            maxregativ = Integer.valueOf(obj.getString("maxregativ"));
            tipo = obj.getString("tipo");
            ret_info = obj.getString("ret_info");
            customxmax = Integer.valueOf(obj.getString("custom3max"));

            // The array gets two extra slots and at least 20 in total; for example maxregativ 5
            // becomes 7 and then 20, while 30 becomes 32.
            maxregativ = maxregativ+ 2;
            if (maxregativ < 20) {
                maxregativ = 20 ;
            }

            pNome = new String[maxregativ];
            pPreco = new String[maxregativ];
            pId = new String[maxregativ];
            pCodigo = new String[maxregativ];
            pImagem = new String[maxregativ];
            pDescricao = new String[maxregativ];




            // Every slot starts as two spaces, the marker onListItemClick treats as an empty row.
            for (int i = contador; i < maxregativ; i++) {
                pNome[i] = "  ";
                pId[i] = "  ";
                pPreco[i] = "  ";
                pCodigo[i] = "  ";
                pImagem[i] = "  ";
                pDescricao[i] = "";
            }

            // Entry j goes to index j+1, so entry 0 fills index 1, which MontaPagina then
            // overwrites with the header; getString throws on any missing key and sends the whole
            // load to the catch.
            for (int j = 0; j < arr.length(); j++) {
                obj = (JSONObject) new JSONTokener(arr.getString(j)).nextValue();
                pNome[++contador] = obj.getString("opcao");
                pId[contador] = obj.getString("id");
                pPreco[contador] = obj.getString("valor");
                pCodigo[contador] = obj.getString("codigo");
                pImagem[contador] = obj.getString("imagem");
                pDescricao[contador] = obj.getString("descricao");
            }

            Log.d("WSX", "Sincronizado com sucesso");
        }

        catch (Exception e){
            erroconexao = "SIM";
            Log.e("WSX", "Erro no json buscar opções: "+e.toString());
        }
    };




    /**
     * Rewrites rows 0 and 1 and rebuilds the adapter from the arrays; the option rows themselves
     * are not reloaded, so a redraw after a pick shows the same choices with a new header.
     */
    public void MontaPagina(){
        int lin=0;

        pNome[lin] = "Voltar";
        pId[lin] = "";
        pPreco[lin] = "";
        pDescricao[lin]= "";
        pCodigo[lin]="";
        pImagem[lin]="";

        lin++;

        // With tipo "Sabor", opcaoatual 2 and customxmax 3 the header reads "Escolha sua
        // preferência (Sabor) Opção < 2 > de 3".
        pNome[lin] = "Escolha sua preferência ("+tipo+") Opção < "+ opcaoatual+" > de "+customxmax;
        pId[lin] = "";
        pPreco[lin] = "";
        pDescricao[lin]= "";
        pCodigo[lin]="";
        pImagem[lin]="";

        EcomBuyBoxProdutoOpcao3_Adapter adapter = new EcomBuyBoxProdutoOpcao3_Adapter(
                this, pNome, pPreco, pId, pDescricao,pCodigo, pImagem);
        setListAdapter(adapter);
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The cast depends on the adapter's getItem returning a String; the value is stored as
        // complemento and compared with the padding marker below.
        String selectedValue = (String) getListAdapter().getItem(position);
        posicao = position;
        if (position==0){ //Botao Voltar
            RedirRecuar();
        }
        else if (position==1) { //Alerta que clicou na linha 1
            Toast toast;
            toast = Toast.makeText(this, "Escolha uma opção válida.", Toast.LENGTH_SHORT);
            toast.show();
        }
        else  if (selectedValue.equals("  ")) {
            Toast toast;
            toast = Toast.makeText(this, "Nenhuma Opção Selecionada.", Toast.LENGTH_SHORT);
            toast.show();
        }
        else {

            v.setBackgroundResource(R.drawable.celulaselecionada);
            //Efetua Inserção Complemento
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // The numeric parts are joined into the text, while produtoid, complemento, valor and
            // codigo are bound to the four placeholders in that order; descricao, obs and nome are
            // stored empty.
            String query ="INSERT INTO pedido_item (lojaid,item,item_opcao,descricao, produtoid,complemento,valor,codigo,obs,nome) "+
                "VALUES ( "+
                lojaid+","+
                item+","+
                item_opcao+
                ",''," +
                "CAST(? AS NUMERIC) ,?, "+
                "CAST(? AS NUMERIC) ,?," +
                "'','')";
            Log.d("WSX",query);
            bancodados.execSQL(query, new Object[]{pId[posicao], selectedValue, pPreco[posicao], pCodigo[posicao]});
            bancodados.close();

            // With customxmax 2, the first tap moves opcaoatual from 1 to 2 and redraws; the
            // second tap finds them equal and moves on through Redir.
            if (opcaoatual==customxmax  ){
                // The 500 ms delay keeps the highlighted row on screen before the next step
                // replaces it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EcomBuyBoxProdutoOpcao3.this.Redir();
                    }
                }, 500);
            } else{
                opcaoatual = opcaoatual + 1;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EcomBuyBoxProdutoOpcao3.this.LoopOpcao();
                    }
                }, 500);
            }

        }

    }

    /**
     * Both branches end the activity, since RedirRecuar only calls finish.
     */
    public void onBackPressed() {
        if (opcoes_mobilidade.equals("1")) {
            RedirRecuar();
        }
        else {
            finish();
        }
    }

    public void ProdutoCheck() {
        finish();
    }

    public void Redir(){
        Log.d("WSX","precomax="+preco3max);
        // When preco3max is "True", every row of this item and option group is set to the highest
        // valor found among them. The select orders by valor descending and reads the first
        // row.
        if (preco3max.equals("True") ) { //Precisa ajustar mairo preço
            Log.d("WSX","sim, precisa ajustar precomax");
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // The rows are ordered by valor descending, so the first row holds the maximum; it
            // exists because onListItemClick has just inserted at least one row.
            cursor = bancodados.rawQuery("select valor from pedido_item where item=? and item_opcao=? order by valor desc", new String[]{String.valueOf(item), String.valueOf(item_opcao)});
            cursor.moveToFirst();
            String valormax = cursor.getString(cursor.getColumnIndexOrThrow("valor"));
            bancodados.execSQL("UPDATE pedido_item SET valor=? WHERE item="+item+" and item_opcao="+item_opcao, new Object[]{valormax});
            Log.d("WSX","preco3max sql UPDATE pedido_item SET valor='"+valormax+"' WHERE item="+item+" and item_opcao="+item_opcao);
            bancodados.close();
        }

        String resposta;

        // The next step is chosen from custom: after step 1 go to step 2 if opcao2 is not "0",
        // else to step 3 if present; after step 2 go to step 3 if present; after step 3, or when
        // opcoes_mobilidade is "0", close.
        if (!opcoes_mobilidade.equals("0") && !custom.equals("3")) {

            if (custom.equals("2")){
                if (opcao3.equals("0")) { //Não existe 3a opção ou anteriores
                    finish();
                } else {
                    // custom is changed before the screen method runs, because that method sends
                    // custom to the next screen as the group it must show.
                    custom = "3";
                    if (opcao3esc.equals("1")) {
                        EcomProdutoOpcao1();
                        }
                    if (opcao3esc.equals("2")) {
                        EcomProdutoOpcao2();
                        }
                    if (opcao3esc.equals("3")) {
                        EcomProdutoOpcao3();
                        }
                    }

                }

             // This check follows the block above, which can only set custom to "3", so at most
             // one of the two blocks starts a screen.
             if (custom.equals("1") ){
                 resposta = "N";
                 if (opcao2.equals("0")) //Não existe 2a opção ou anteriores
                 {
                     if (!opcao3.equals("0")) { //Vai para 3a
                         custom = "3";
                         if (opcao3esc.equals("1")) {
                             EcomProdutoOpcao1();
                             }
                         if (opcao3esc.equals("2")) {
                             EcomProdutoOpcao2();
                             }
                         if (opcao3esc.equals("3")) {
                             EcomProdutoOpcao3();
                             }
                         } else {
                         // No later step exists, so the screen just closes below.
                         resposta = "S";
                         }

                 } else
                 {

                     // For example opcao2esc "3" reopens this same class with custom "2" and
                     // opcaoatual 1.
                     custom = "2";
                     if (opcao2esc.equals("1")) {
                         EcomProdutoOpcao1();
                         }
                     if (opcao2esc.equals("2")) {
                         EcomProdutoOpcao2();
                         }
                     if (opcao2esc.equals("3")) {
                         EcomProdutoOpcao3();
                         }
                     }


             } else {
                 resposta = "S";
             }
        } else {
            finish();
            resposta = "S";
        }

        // When a screen was started above, the activity has already been finished by the screen
        // method.
        if  ( resposta.equals("S")) {
            finish();
        }
    }

    public void RedirRecuar(){
        finish();

    }

    /**
     * Steps back one group: from step 1 to the market feed, from step 2 to step 1 if it exists,
     * and from step 3 to step 2, or step 1 when step 2 is absent.
     */
    public void Sair() {
        if  (custom.equals("1")){
            finish();
            //Redireciona tela anterior Ecom Market Feed
            if (classe.equals("Delivery") ) {
                try {
                    Intent myIntent = new Intent(this, EcomMarketFeed.class);
                    myIntent.setAction(Intent.ACTION_MAIN);
                    myIntent.putExtra("classe", "Delivery");
                    myIntent.putExtra("start", "LOJAS");
                    myIntent.putExtra("filtro", "");
                    startActivity(myIntent);
                } catch (Exception e) {
                    MensagemAlerta("Erro", "Erro ao abrir." + e);
                }
            }
            else {
                try {
                    Intent myIntent = new Intent(this, EcomMarketFeed.class);
                    myIntent.setAction(Intent.ACTION_MAIN);
                    myIntent.putExtra("lojaid", lojaid);
                    myIntent.putExtra("classe", classe);
                    myIntent.putExtra("start", "PROD_DSTKS");
                    myIntent.putExtra("filtro", "");
                    startActivity(myIntent);
                } catch (Exception e) {
                    MensagemAlerta("Erro", "Erro ao abrir." + e);
                }
            }
        }


        // The blocks run in order and a later block never tests a value an earlier one sets, so at
        // most one of them acts.
        if ( (custom.equals("2")) && (!opcao1.equals("0")) ){
            custom = "1";
            if (opcao1esc.equals("1")) {
                EcomProdutoOpcao1();
                }
            if (opcao1esc.equals("2")) {
                EcomProdutoOpcao2();
                }
            if (opcao1esc.equals("3")) {
                EcomProdutoOpcao3();
                }
            }

        if  (custom.equals("3")){
            if (!opcao2.equals("0")) {
                custom = "2";
                if (opcao2esc.equals("1")) {
                    EcomProdutoOpcao1();
                }
                if (opcao2esc.equals("2")) {
                    EcomProdutoOpcao2();
                }
                if (opcao2esc.equals("3")) {
                    EcomProdutoOpcao3();
                }
            } else
            if (!opcao1.equals("0")) {
                custom = "1";
                if (opcao1esc.equals("1")) {
                    EcomProdutoOpcao1();
                }
                if (opcao1esc.equals("2")) {
                    EcomProdutoOpcao2();
                }
                if (opcao1esc.equals("3")) {
                    EcomProdutoOpcao3();
                }
            }

            }

        }






    /**
     * opcaoatual was already increased in onListItemClick, so the redraw changes only the header
     * number.
     */
    public void LoopOpcao(){
        MontaPagina();
    }


    /**
     * Restarts this screen from its extras, ending the current instance first.
     */
    public void LoopOpcaox(){
        try {
            finish();
            Intent myIntent = new Intent(this, EcomBuyBoxProdutoOpcao3.class);
            myIntent.setAction(Intent.ACTION_MAIN);
            myIntent.putExtra("produtoid", produtoid);
            myIntent.putExtra("lojaid", lojaid);
            myIntent.putExtra("produtonome", produtonome);
            myIntent.putExtra("opcaoatual", opcaoatual);
            myIntent.putExtra("custom", custom);
            myIntent.putExtra("item", item);
            myIntent.putExtra("opcao1", opcao1);
            myIntent.putExtra("opcao1esc", opcao1esc);
            myIntent.putExtra("opcao2", opcao2);
            myIntent.putExtra("opcao2esc", opcao2esc);
            myIntent.putExtra("opcao3", opcao3);
            myIntent.putExtra("opcao3esc", opcao3esc);
            myIntent.putExtra("preco3max", preco3max);
            startActivity(myIntent);
        }catch (Exception e){
            MensagemAlerta("Erro", "Erro ao abrir LoopOpcao."+e);
        }
    }
    /**
     * Each of these three methods ends this activity and starts the target screen with all state
     * as extras; custom tells it which group to load.
     */
    public void EcomProdutoOpcao1(){
        try {
            finish();
            Intent myIntent = new Intent(this, EcomBuyBoxProdutoOpcao1.class);
            myIntent.setAction(Intent.ACTION_MAIN);
            myIntent.putExtra("lojaid", lojaid);
            myIntent.putExtra("item", item);
            myIntent.putExtra("produtoid", produtoid);
            myIntent.putExtra("produtonome", produtonome);
            myIntent.putExtra("custom", custom);
            myIntent.putExtra("opcao1", opcao1);
            myIntent.putExtra("opcao1esc", opcao1esc);
            myIntent.putExtra("opcao2", opcao2);
            myIntent.putExtra("opcao2esc", opcao2esc);
            myIntent.putExtra("opcao3", opcao3);
            myIntent.putExtra("opcao3esc", opcao3esc);
            myIntent.putExtra("preco3max", preco3max);
            myIntent.putExtra("opcoes_mobilidade", opcoes_mobilidade);
            startActivity(myIntent);
        }catch (Exception e){
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutoOpcao1."+e);
        }
    }
    public void EcomProdutoOpcao2(){
        try {
            finish();
            Intent myIntent = new Intent(this, EcomBuyBoxProdutoOpcao2.class);
            myIntent.setAction(Intent.ACTION_MAIN);
            myIntent.putExtra("lojaid", lojaid);
            myIntent.putExtra("item", item);
            myIntent.putExtra("produtoid", produtoid);
            myIntent.putExtra("produtonome", produtonome);
            myIntent.putExtra("custom", custom);
            myIntent.putExtra("opcao1", opcao1);
            myIntent.putExtra("opcao1esc", opcao1esc);
            myIntent.putExtra("opcao2", opcao2);
            myIntent.putExtra("opcao2esc", opcao2esc);
            myIntent.putExtra("opcao3", opcao3);
            myIntent.putExtra("opcao3esc", opcao3esc);
            myIntent.putExtra("preco3max", preco3max);
            myIntent.putExtra("opcoes_mobilidade", opcoes_mobilidade);
            startActivity(myIntent);
        }catch (Exception e){
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutoOpcao2."+e);
        }
    }
    public void EcomProdutoOpcao3(){
        try {
            finish();
            Intent myIntent = new Intent(this, EcomBuyBoxProdutoOpcao3.class);
            myIntent.setAction(Intent.ACTION_MAIN);
            myIntent.putExtra("lojaid", lojaid);
            myIntent.putExtra("item", item);
            myIntent.putExtra("produtoid", produtoid);
            myIntent.putExtra("produtonome", produtonome);
            // The next group always starts counting picks from 1, while the other two screen
            // methods send no opcaoatual.
            myIntent.putExtra("opcaoatual", 1);
            myIntent.putExtra("custom", custom);
            myIntent.putExtra("opcao1", opcao1);
            myIntent.putExtra("opcao1esc", opcao1esc);
            myIntent.putExtra("opcao2", opcao2);
            myIntent.putExtra("opcao2esc", opcao2esc);
            myIntent.putExtra("opcao3", opcao3);
            myIntent.putExtra("opcao3esc", opcao3esc);
            myIntent.putExtra("preco3max", preco3max);
            myIntent.putExtra("opcoes_mobilidade", opcoes_mobilidade);
            startActivity(myIntent);
        }catch (Exception e){
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutoOpcao3."+e);
        }
    }

    /**
     * Shows textomsg with a single ok button that only closes the dialog.
     */
    public void MensagemAlerta( String textotitulo, String textomsg ) {

        AlertDialog.Builder msgBox = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        msgBox.setMessage(textomsg);
        msgBox.setNeutralButton("ok", null);
        msgBox.show();
    }

    /**
     * Used for load and database errors, where pressing ok also closes the activity and returns to
     * the previous screen.
     */
    public void MensagemAlertaVoltar(String textomsg){

        AlertDialog.Builder msgBox = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        msgBox.setMessage(textomsg);
        msgBox.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        msgBox.show();
    }
    /**
     * The request runs inside the constructor and blocks, so it is only built from doInBackground;
     * errors are logged and leave page as "".
     */
    class GetHttp{
        public String page = "";
        public GetHttp(String url) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type","text/plain; charset=utf-8");
                // URI construction throws on a malformed address, which the catch below logs.
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    // readLine drops line endings, so each line is rejoined with the system line
                    // separator.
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
                        // Closes the reader again when the read ended in an exception before the
                        // close above.
                        in.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }

            }
        }
    }

}
