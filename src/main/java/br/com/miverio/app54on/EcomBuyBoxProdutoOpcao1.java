/*
 * Shows one list of customization choices for a product in an order item, stores the tapped choice
 * locally, and then opens the screen for the next option or closes. onCreate reads the service
 * base URL from the local config table, deletes any earlier pedido_item row for the same item and
 * option slot, and starts JsonOpcao1Ler. That task fetches the choices over HTTP through GetHttp
 * in the background and fills the parallel pNome/pPreco/pId/pCodigo/pImagem arrays; on success
 * MontaPagina puts the back and title rows into slots 0 and 1 and binds the arrays to the list. A
 * tap on a choice inserts a pedido_item row and, half a second later, Redir uses the
 * opcaoN/opcaoNesc extras and the custom slot to pick the next screen, passing the same extras
 * along. The arrays, contador, URL_WS and the status strings are fields shared between the UI
 * thread and the background task, so this call order matters.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ListActivity;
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
import android.widget.ListView;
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

/**
 * ListActivity whose rows come from five parallel string arrays. Row 0 acts as the back row, row 1
 * as the title, and rows from 2 on as choices.
 */
public class EcomBuyBoxProdutoOpcao1 extends ListActivity{

    String msgerrodebug;
    private Handler mHandler = new Handler();
    /**
     * Order item number from the intent. Together with item_opcao it keys the pedido_item rows
     * this screen deletes and inserts.
     */
    int item;
    int lojaid;
    int produtoid;
    String produtonome;
    /**
     * Per-option extras. opcaoN equal to "0" means the product has no option N, and opcaoNesc
     * ("1", "2" or "3") picks which screen class Redir opens for option N.
     */
    String opcao1;
    String opcao1esc;
    String opcao2;
    String opcao2esc;
    String opcao3;
    String opcao3esc;
    String preco3max;
    /**
     * Replaced in onCreate by the intent extra. A value of "0" makes Redir close after one choice
     * instead of chaining to further option screens.
     */
    String opcoes_mobilidade="1";
    String tipo;
    String classe="";
    /**
     * Set from the service reply. A value of "1" limits the local query in BuscaDadosDbInt to
     * choices whose quantidade is above zero.
     */
    String estoque="";
    /**
     * Array length: the choice count from the service or cursor plus two leading rows.
     */
    int maxregativ;
    String msgaviso;
    String msgadm;
    ProgressDialog pd;
    private String page;
    int pmaxreg=1;
    /**
     * Parallel arrays indexed by list position. The one-element initial arrays are replaced by
     * FileJsonOpcao1Ler or BuscaDadosDbInt before the list is shown.
     */
    String[] pNome = new String[1];
    String[] pId = new String[1];
    String[] pPreco = new String[1];
    String[] pCodigo = new String[1];
    String[] pImagem = new String[1];
    int posicao;
    SQLiteDatabase bancodados = null;
    Cursor cursor;
    Cursor cursortemp;
    String nomebanco="MiveRio";
    String texto_busca ="";
    /**
     * Shared write index. onCreate sets it to 1 so that the pre-increment in FileJsonOpcao1Ler
     * puts the first choice at index 2. BuscaDadosDbInt uses it first as a row counter and then as
     * the index.
     */
    int contador = 0;
    String filtro = "";
    String pTemp;
    Float pPrecoTemp;
    Float pValor;
    String pAllsizes;
    String pTamanho;
    /**
     * Numeric form of custom, the option slot this screen fills. Redir moves custom through "1",
     * "2" and "3".
     */
    int item_opcao;

    String opcaodetalhe="1";
    String selectedValue="";

    String activity_origem="EcomProdutoOpcao1";
    String acaoseguinte="Menu Inicial";
    /**
     * Built on the UI thread before a task starts, and read by doInBackground.
     */
    private String URL_WS;
    /**
     * Status strings written by the background methods and read in onPostExecute. "SIM" in
     * erroconexao_* marks a failure, and ret_info must be "SUCCESS" for the page to be built.
     */
    String ret_info_ler="";
    String erroconexao_ler="";
    String ret_info_gravar="";
    String erroconexao_gravar="";
    String custom;
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setTitle("Carregando...");
        msgerrodebug= getResources().getString(R.string.msgerrodebug);
        Log.d("WSX ACTITIVY", "********************* EcomBuyBoxProdutoOpcao1 ****************");
        lojaid=getIntent().getIntExtra("lojaid",0);
        item=getIntent().getIntExtra("item", 0);
        produtoid= getIntent().getIntExtra("produtoid",0);
        produtonome= getIntent().getStringExtra("produtonome");
        custom= getIntent().getStringExtra("custom");
        // parseInt throws if the custom extra is missing or not numeric, and nothing here catches
        // that.
        item_opcao=Integer.parseInt(custom);
        opcao1= getIntent().getStringExtra("opcao1");
        opcao1esc=getIntent().getStringExtra("opcao1esc");
        opcao2= getIntent().getStringExtra("opcao2");
        opcao2esc=getIntent().getStringExtra("opcao2esc");
        opcao3= getIntent().getStringExtra("opcao3");
        opcao3esc=getIntent().getStringExtra("opcao3esc");
        preco3max=getIntent().getStringExtra("preco3max");
        opcoes_mobilidade=getIntent().getStringExtra("opcoes_mobilidade");
        Log.d("WSX","preco3max "+preco3max);
        try {
            // Only the first config row is used. If the table is empty, the read throws, the error
            // is logged and conexdb keeps its initial value.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.e("WSX", "Erro ao buscar CONEXDB onCreate" + e.toString());
        } finally {
            bancodados.close();
        }
        try{
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Removes any earlier choice for this item and option slot, so coming back to this
            // screen and choosing again leaves a single row for the slot.
            query="DELETE FROM pedido_item WHERE item="+item+" and item_opcao="+item_opcao;
            Log.d("WSX","Query "+query);
            bancodados.execSQL(query);
        }catch (Exception e){
            MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados1.");
        }finally {
            bancodados.close();
        }
        // The dialog stays up until the task's onPostExecute dismisses it.
        pd = new ProgressDialog(EcomBuyBoxProdutoOpcao1.this,  R.style.SOSStyledAlertDialog);
        pd.setMessage("Carregando...");
        pd.show();
        // Must be 1 before the task runs. FileJsonOpcao1Ler pads from this index and
        // pre-increments it, which places the first choice at index 2.
        contador=1;
        JsonOpcao1Ler task = new JsonOpcao1Ler();
        task.execute();
    }

    /**
     * Runs FileJsonOpcao1Ler off the UI thread. Back on the UI thread it either builds the list or
     * shows an alert whose ok button closes the screen.
     */
    public class JsonOpcao1Ler extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Example: with lojaid 5, produtoid 42 and custom "2", the text
            // ?lojaid=5&produtoid=42&custom=2 is appended to conexdb plus the service path.
            URL_WS = conexdb + "services/ecom/v2/ecombuyboxprodutoopcao1ler.php?lojaid="+ lojaid+"&produtoid="+produtoid+"&custom="+custom;
            Log.d("WSX",URL_WS);
            // Cleared before each run so that statuses from an earlier run cannot decide this one.
            ret_info_ler="";
            erroconexao_ler="";
        }
        @Override
        protected Void doInBackground(String... params)
        {
            FileJsonOpcao1Ler(URL_WS);
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if((pd!=null)){
                pd.dismiss();
            }
            // A parse or network failure is checked before ret_info. The page is built only after
            // a clean parse that returned ret_info "SUCCESS".
            if(erroconexao_ler.equals("SIM")){
                MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados2.");
            }else{
                if(ret_info_ler.equals("SUCCESS")){
                    MontaPagina();
                }else{
                    MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados3.");
                }
            }
        }
    }

    /**
     * Runs FileJsonOpcao1Gravar against whatever URL_WS holds when doInBackground starts. On
     * completion it dismisses pd and, like JsonOpcao1Ler, either alerts and closes or calls
     * MontaPagina.
     */
    public class JsonOpcao1Gravar extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ret_info_gravar="";
            erroconexao_gravar="";
        }
        @Override
        protected Void doInBackground(String... params)
        {
            FileJsonOpcao1Gravar(URL_WS);
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if((pd!=null)){
                pd.dismiss();
            }
            if(erroconexao_gravar.equals("SIM")){
                MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados4.");
            }else{
                if(ret_info_ler.equals("SUCCESS")){
                    MontaPagina();
                }else{
                    MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados5.");
                }
            }
        }
    }

    /**
     * Expects {"retorno":[...]}, where each element is an object, or a string holding one, with
     * opcao, id, valor, codigo and imagem. The first element also carries maxregativ, tipo,
     * ret_info, classe and estoque.
     */
    private void FileJsonOpcao1Ler( String str_url )
    {
        String opcao=new String();
        try
        {
            GetHttp http = new GetHttp( str_url );
            page = http.page;

            // Any exception in this block ends in the catch and sets erroconexao_ler. Causes
            // include an empty page after a failed GET, a missing key or a value that is not an
            // object.
            JSONObject jObj  = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonMainArr = jObj.getJSONArray("retorno");

            JSONObject jObjI  = (JSONObject) new JSONTokener(jsonMainArr.getString(0)).nextValue();

            // maxregativ arrives as a string and is parsed here. A non-numeric value also ends in
            // the catch.
            maxregativ=Integer.valueOf(jObjI.getString("maxregativ"));

            tipo=jObjI.getString("tipo");

            ret_info_ler=jObjI.getString("ret_info");

            classe=jObjI.getString("classe");

            estoque=jObjI.getString("estoque");

            // two extra slots for the back row and the title row
            maxregativ= maxregativ +2;

            pNome = new String[maxregativ];
            pPreco = new String[maxregativ];
            pId = new String[maxregativ];
            pCodigo = new String[maxregativ];
            pImagem = new String[maxregativ];

            // Pads from contador (1) upward. Index 0 stays null until MontaPagina fills it.
            for(int i=contador;i<maxregativ;i++){
                pNome[i]="  ";
                pId[i]="  ";
                pPreco[i]="  ";
                pCodigo[i]="  ";
                pImagem[i]="  ";
            }

                // Every element of retorno becomes a choice row, including the first one that also
                // carries the header fields. Example: maxregativ 3 with three elements gives
                // arrays of length 5 and choices at 2, 3 and 4. A fourth element would index 5,
                // throw, and be reported through erroconexao_ler.
                for(int i=0; i < jsonMainArr.length(); i++){
                    JSONObject jObj2  = (JSONObject) new JSONTokener(jsonMainArr.getString(i)).nextValue();
                    opcao=jObj2.getString("opcao");
                    pNome[++contador]=opcao;
                    pId[contador]=jObj2.getString("id");
                    pPreco[contador]=jObj2.getString("valor");
                    pCodigo[contador]=jObj2.getString("codigo");
                    pImagem[contador]=jObj2.getString("imagem");
                }

            Log.d("WSX","Sincronizado com sucesso");

        }catch (Exception e){
            erroconexao_ler="SIM";
            Log.e("WSX", "Erro no json buscar opções: " + e.toString());
        }
    }

    /**
     * Reads only ret_info from the first element of retorno into ret_info_gravar. Exceptions are
     * logged and set erroconexao_ler.
     */
    private void FileJsonOpcao1Gravar( String str_url )
    {

        try
        {
            GetHttp http = new GetHttp( str_url );
            page = http.page;

            JSONObject jObj  = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonMainArr = jObj.getJSONArray("retorno");

            JSONObject jObjF  = (JSONObject) new JSONTokener(jsonMainArr.getString(0)).nextValue();
            ret_info_gravar=jObjF.getString("ret_info");

            Log.d("WSX","Sincronizado com sucesso");

        }catch (Exception e){
            erroconexao_ler="SIM";
            Log.e("WSX", "Erro no json gravar opções: " + e.toString());
        }
    }

    /**
     * Must run after the arrays have been sized and filled, because it writes slots 0 and 1
     * directly. The adapter receives the arrays in the order names, prices, ids, codes, images.
     */
    public  void MontaPagina(){
        pNome[0] ="";
        pId[0] ="";
        pPreco[0] ="";
        pCodigo[0] ="";
        pImagem[0] ="";

        // Example: with tipo "Tamanho" the title row reads "Escolha sua preferência (Tamanho)".
        pNome[1] ="Escolha sua preferência ("+tipo+")";
        pId[1] ="";
        pPreco[1] ="";
        pCodigo[1] ="";
        pImagem[0] ="";


        EcomBuyBoxProdutoOpcao1_Adapter adapter = new EcomBuyBoxProdutoOpcao1_Adapter(EcomBuyBoxProdutoOpcao1.this, pNome,pPreco,pId,pCodigo, pImagem);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick( ListView l, View v, int position, long id )
    {
        // This local item shadows the item field. Here it is the adapter's string for the tapped
        // row, while this.item below is the order item number.
        final String item = ( String ) getListAdapter().getItem( position );
        posicao = position;
        Log.d("WSX valor selecionado ",pPreco[position]);

        // Position 0 goes back and position 1 is the title. A row whose adapter text is the
        // two-space padding has no choice behind it.
        if (posicao==0)
            RedirRecuar();
        else if(posicao==1){
            Toast.makeText(this, "Escolha uma opção válida.", Toast.LENGTH_SHORT).show();
        }else if(item.equals("  ")){
            Toast.makeText(this, "Nenhuma Opção Selecionada.", Toast.LENGTH_SHORT).show();
        }
        else {
            v.setBackgroundResource(R.drawable.celulaselecionada);

            // Derived again from custom because Redir may have changed custom on an earlier pass.
            item_opcao=Integer.parseInt(custom);
            try{
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                query="INSERT INTO pedido_item (lojaid,item,item_opcao,descricao, produtoid,complemento,valor,codigo,obs,nome) ";
                // Choice values are bound as parameters, while lojaid, item and item_opcao are
                // numbers concatenated into the SQL. produtoid takes the choice id, complemento
                // the row text, and descricao, obs and nome stay empty.
                query=query+"VALUES ( "+lojaid+","+this.item+","+item_opcao+",'',? ,?, ?,";
                query=query+ "?,'','')";
                Log.d("WSX","Query: "+query);
                bancodados.execSQL(query, new Object[]{pId[posicao], item, pPreco[posicao], pCodigo[posicao]});
                bancodados.close();
            }catch(Exception e){
                Toast.makeText(this, "Erro ao Avançar.", Toast.LENGTH_SHORT).show();
            }
            // Built from the same values as the insert, e.g. ...&item_opcao=2&produtoid=<choice
            // id>&complemento=<row text>&valor=<price>.
            URL_WS = conexdb + "services/ecom/v2/ecombuyboxprodutoopcao1gravar.php";
            URL_WS = URL_WS + "?lojaid=" + lojaid;
            URL_WS=URL_WS+"&item="+this.item;
            URL_WS=URL_WS+"&item_opcao="+item_opcao;
            URL_WS=URL_WS+"&descricao=";
            URL_WS=URL_WS+"&produtoid="+pId[posicao];
            URL_WS=URL_WS+"&complemento="+item;
            URL_WS=URL_WS+"&valor="+pPreco[posicao];
            URL_WS=URL_WS+"&codigo="+ pCodigo[posicao];
            URL_WS=URL_WS+"&obs=";
            URL_WS=URL_WS+"&nome=";
            // The half-second delay lets the selected-row background show before Redir closes or
            // replaces the screen. mHandler runs the callback on the UI thread.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Redir();
                }
            }, 500);
        }
    }

    /**
     * Builds the same arrays from the local database instead of the service, using the custom
     * slot, produtoid and estoque.
     */
    public void BuscaDadosDbInt(){
        try{
            bancodados = openOrCreateDatabase( nomebanco, MODE_PRIVATE, null );
            // custom picks the product column that links to ecom_customs; custom "2", for example,
            // joins on ecom_produtos.custom2_id. When estoque is "1", only choices with quantidade
            // above zero are kept. Rows are ordered by nome.
            if(estoque.equals("1"))
                cursor = bancodados.rawQuery( "select  ecom_produtos.preco_calculado,ecom_customs.tipo,ecom_customs_opcoes.*,ecom_produtos.tamanho from ecom_produtos inner join ecom_customs on ecom_produtos.custom"+custom+"_id=ecom_customs.Id inner join ecom_customs_opcoes on ecom_customs_opcoes.custom_id=ecom_customs.Id"+ " where ecom_customs_opcoes.quantidade>0 and ecom_produtos.id="+produtoid+" order by nome",null);
            else
                cursor = bancodados.rawQuery("select ecom_produtos.preco_calculado,ecom_customs.tipo,ecom_customs_opcoes.*,ecom_produtos.tamanho from ecom_produtos inner join ecom_customs on ecom_produtos.custom"+custom+"_id=ecom_customs.Id inner join ecom_customs_opcoes on ecom_customs_opcoes.custom_id=ecom_customs.Id"+ " where ecom_produtos.id="+produtoid+" order by nome",null);

            if(estoque.equals("1"))
                Log.d("WSX query", "select  ecom_produtos.preco_calculado,ecom_customs.tipo,ecom_customs_opcoes.*,ecom_produtos.tamanho from ecom_produtos inner join ecom_customs on ecom_produtos.custom"+custom+"_id=ecom_customs.Id inner join ecom_customs_opcoes on ecom_customs_opcoes.custom_id=ecom_customs.Id"+ " where ecom_customs_opcoes.quantidade>0 and ecom_produtos.id="+produtoid+" order by nome");
            else
                Log.d("WSX query", "select ecom_produtos.preco_calculado,ecom_customs.tipo,ecom_customs_opcoes.*,ecom_produtos.tamanho from ecom_produtos inner join ecom_customs on ecom_produtos.custom"+custom+"_id=ecom_customs.Id inner join ecom_customs_opcoes on ecom_customs_opcoes.custom_id=ecom_customs.Id"+ " where ecom_produtos.id="+produtoid+" order by nome");
            // The first pass only counts rows, so the arrays can be sized as that count plus the
            // two leading rows.
            contador=0;
            if ( cursor.moveToFirst() ){
                do {
                    contador++;
                } while ( cursor.moveToNext() );
            }

            maxregativ = contador+2;
            Log.d( "WSX ecprodopcao1.java", contador + " res puxados");

            pNome = new String[maxregativ];
            pId = new String[maxregativ];
            pPreco = new String[maxregativ];
            pCodigo = new String[maxregativ];
            pImagem = new String[maxregativ];

            for(int i=0;i<maxregativ;i++){
                pNome[i]="  ";
                pCodigo[i]="  ";
                pId[i]="  ";
                pPreco[i]="  ";
                pImagem[i]="  ";
            }
            // The second pass writes choices from index 2, matching the layout FileJsonOpcao1Ler
            // produces.
            contador=2;
            cursor.moveToFirst();
            do{
                tipo = cursor.getString( cursor.getColumnIndexOrThrow( "tipo" ) );
                pTemp = cursor.getString( cursor.getColumnIndexOrThrow( "preco_calculado" ) );
                pImagem[contador]= cursor.getString( cursor.getColumnIndexOrThrow( "imagem" ) );
                Log.d("WSXERRO ",pImagem[contador] +" contador "+ contador);
                pNome[contador]= cursor.getString( cursor.getColumnIndexOrThrow( "nome" ) );
                pCodigo[contador]= cursor.getString( cursor.getColumnIndexOrThrow( "codigo" ) );
                pId[contador]= cursor.getString( cursor.getColumnIndexOrThrow( "Id" ) );
                pAllsizes=cursor.getString( cursor.getColumnIndexOrThrow( "valor_allsizes" ) );
                pTamanho= cursor.getString( cursor.getColumnIndexOrThrow( "tamanho" ) );

                // When preco_calculado is "unico", the choice costs 0. Otherwise valor_allsizes
                // "True" takes valor_1, and if not, the product's tamanho "1" to "5" selects
                // valor_1 to valor_5. Example: tamanho "4" with valor_4 "3.5" stores "3.5".
                if(pTemp.equals("unico")) {
                    pValor = Float.valueOf(0);
                }
                else{
                    Log.d("WSX","pAllsizes t/f  "+pAllsizes);
                    if(pAllsizes.equals("True")) {
                        pValor = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valor_1")));
                        Log.d("WSX","PRECO tam all "+pValor);
                    }
                    else if(pTamanho.equals("1")) {
                        pValor = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valor_1")));
                        Log.d("WSX","PRECO tam 1 "+pValor);
                    }

                    else if(pTamanho.equals("2")) {
                        pValor = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valor_2")));
                        Log.d("WSX","PRECO tam 2 "+pValor);
                    }

                    else if(pTamanho.equals("3"))
                        pValor = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valor_3")));
                    else if(pTamanho.equals("4"))
                        pValor = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valor_4")));
                    else if(pTamanho.equals("5"))
                        pValor = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valor_5")));
                }

                pPreco[contador]= String.valueOf(pValor);
                Log.d("WSX ECOMBUYBOXPRODUTOOPCAO1","PRECO "+pValor);

                Log.d( "WS ecomprodutos.java", "contador "+contador +" adicionando do db para string []");
                contador++;
            }while (cursor.moveToNext());
        }catch(Exception e){
            // On any failure, acaoseguinte is set and the alert closes the screen. The finally
            // block closes both the database and the cursor.
            acaoseguinte="Inicio";
            MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados6.");
        }finally {
            bancodados.close();
            cursor.close();
        }
    }

    String codigo="";
    String andautonum="";
    String nome="";
    /**
     * Base URL for the web services, read from the config table in onCreate; every service URL
     * starts with it.
     */
    String conexdb="";
    String query="";

    /**
     * RedirRecuar only calls finish, so both branches close the screen. Because onCreate already
     * deleted this slot's row, leaving here keeps no choice for the slot.
     */
    @Override
    public void onBackPressed() {
        if(opcoes_mobilidade.equals("1"))
            RedirRecuar();
        else
            finish();
    }

    /**
     * Leaves the screen the same way the back row does.
     */
    public void ProdutoCheck(){
        RedirRecuar();
    }

    /**
     * Decides where to go after a choice. Slot "3" or opcoes_mobilidade "0" ends the chain. From
     * slot "1" it goes to option 2, or to option 3 if opcao2 is "0". From slot "2" it goes to
     * option 3 unless opcao3 is "0".
     */
    public void Redir(){
        boolean fecharActivity=true;
        if(opcoes_mobilidade.equals("0")){
            finish();
        }else if(custom.equals("3")){
            finish();
        }else{
            if(custom.equals("2")){
                if(opcao3.equals("0"))
                    finish();
                else{
                    // custom is changed before the launcher runs, because the launcher copies it
                    // into the intent as the next slot number.
                    custom="3";
                    if(opcao3esc.equals("1")){EcomProdutoOpcao1();}
                    if(opcao3esc.equals("2")){EcomProdutoOpcao2();}
                    if(opcao3esc.equals("3")){EcomProdutoOpcao3();}
                }
            }
            // The slot "2" branch may already have set custom to "3", so this test only matches a
            // screen that started on slot "1".
            if(custom.equals("1")){
                // the next option screen takes over; only close here when no further option exists
                fecharActivity=false;
                if(opcao2.equals("0")){
                    if(opcao3.equals("0"))
                        fecharActivity=true;
                    else {
                        custom="3";
                        if(opcao3esc.equals("1")){EcomProdutoOpcao1();}
                        if(opcao3esc.equals("2")){EcomProdutoOpcao2();}
                        if(opcao3esc.equals("3")){EcomProdutoOpcao3();}
                    }
                }else {
                    custom="2";
                    if(opcao2esc.equals("1")){EcomProdutoOpcao1();}
                    if(opcao2esc.equals("2")){EcomProdutoOpcao2();}
                    if(opcao2esc.equals("3")){EcomProdutoOpcao3();}
                }
            }
        }
        // The launchers call finish themselves; this covers the paths that reach here without
        // opening another screen.
        if(fecharActivity){
            finish();
        }
    }

    public void RedirRecuar() {
        finish();
    }

    /**
     * finish is called first; the activity still starts the next one and is then removed from the
     * back stack, so going back from the next screen does not return here.
     */
    public void EcomProdutoOpcao2(){
        try{
            finish();
            Intent it1 = new Intent(EcomBuyBoxProdutoOpcao1.this, EcomBuyBoxProdutoOpcao2.class);
            it1.setAction(android.content.Intent.ACTION_MAIN);
            it1.putExtra("lojaid",lojaid);
            it1.putExtra("item",item);
            it1.putExtra("produtoid",produtoid);
            it1.putExtra("produtonome",produtonome);
            it1.putExtra("custom",custom);
            it1.putExtra("opcao1",opcao1);
            it1.putExtra("opcao1esc",opcao1esc);
            it1.putExtra("opcao2",opcao2);
            it1.putExtra("opcao2esc",opcao2esc);
            it1.putExtra("opcao3",opcao3);
            it1.putExtra("opcao3esc",opcao3esc);
            it1.putExtra("preco3max",preco3max);
            it1.putExtra("opcoes_mobilidade",opcoes_mobilidade);
            startActivity(it1);
        }catch(Exception e){
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutoOpcao2." +e);
        }
    }

    /**
     * Reopens this same class. The new instance's onCreate reads the updated custom and loads that
     * option's list.
     */
    public void EcomProdutoOpcao1(){
        try{
            finish();
            Intent it1 = new Intent(EcomBuyBoxProdutoOpcao1.this, EcomBuyBoxProdutoOpcao1.class);
            it1.setAction(android.content.Intent.ACTION_MAIN);
            it1.putExtra("lojaid",lojaid);
            it1.putExtra("item",item);
            it1.putExtra("produtoid",produtoid);
            it1.putExtra("produtonome",produtonome);
            it1.putExtra("custom",custom);
            it1.putExtra("opcao1",opcao1);
            it1.putExtra("opcao1esc",opcao1esc);
            it1.putExtra("opcao2",opcao2);
            it1.putExtra("opcao2esc",opcao2esc);
            it1.putExtra("opcao3",opcao3);
            it1.putExtra("opcao3esc",opcao3esc);
            it1.putExtra("preco3max",preco3max);
            it1.putExtra("opcoes_mobilidade",opcoes_mobilidade);
            startActivity(it1);
        }catch(Exception e){
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutoOpcao1." +e);
        }
    }

    public void EcomProdutoOpcao3(){
        try{
            finish();
            Intent it1 = new Intent(EcomBuyBoxProdutoOpcao1.this, EcomBuyBoxProdutoOpcao3.class);
            it1.setAction(android.content.Intent.ACTION_MAIN);
            it1.putExtra("lojaid",lojaid);
            it1.putExtra("item",item);
            it1.putExtra("produtoid",produtoid);
            it1.putExtra("produtonome",produtonome);
            // Only the EcomBuyBoxProdutoOpcao3 intent carries opcaoatual; the other extras match
            // the other two launchers.
            it1.putExtra("opcaoatual",1);
            it1.putExtra("custom",custom);
            it1.putExtra("opcao1",opcao1);
            it1.putExtra("opcao1esc",opcao1esc);
            it1.putExtra("opcao2",opcao2);
            it1.putExtra("opcao2esc",opcao2esc);
            it1.putExtra("opcao3",opcao3);
            it1.putExtra("opcao3esc",opcao3esc);
            it1.putExtra("preco3max",preco3max);
            it1.putExtra("opcoes_mobilidade",opcoes_mobilidade);
            startActivity(it1);
        }catch(Exception e){
            MensagemAlerta("Erro", "Erro ao abrir EcomProdutoOpcao3." +e);
        }
    }

    /**
     * Shows msg with an ok button that only dismisses the dialog, leaving the screen open.
     */
    public void MensagemAlerta(String titulo,String msg){
        AlertDialog.Builder dialog = new AlertDialog.Builder( this, R.style.EcomStyledDialog );
        dialog.setMessage(msg);
        dialog.setNeutralButton( "ok",
                null );
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Used for failures that end the screen: tapping ok finishes the activity and returns to the
     * previous one.
     */
    public void MensagemAlertaVoltar(String msg){
        AlertDialog.Builder dialog = new AlertDialog.Builder( this, R.style.EcomStyledDialog );
        dialog.setMessage(msg);
        dialog.setNeutralButton( "ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Performs a blocking GET inside its constructor, so it must be built off the UI thread, as
     * the two doInBackground paths do. The response body ends up in page.
     */
    class GetHttp
    {
        public String page = "";
        public GetHttp( String str_url ) throws Exception
        {
            BufferedReader buff = null;
            try
            {
                HttpClient client;
                client = new DefaultHttpClient();
                client.getParams().setParameter( "http.useragent", "android" );
                HttpGet request = new HttpGet();
                request.setHeader( "Content-Type",
                        "text/plain; charset=utf-8" );
                // URI parsing throws on characters that are illegal in a URI. That exception is
                // caught below and leaves page empty.
                request.setURI( new URI( str_url ) );
                HttpResponse response = client.execute( request );
                buff = new BufferedReader(
                        new InputStreamReader( response.getEntity().getContent() ) );
                StringBuffer sb = new StringBuffer( "" );
                String line = "";
                String NL = System.getProperty( "line.separator" );
                Log.d( "GetHttp","Iniciando leitura de buffer." );
                while ( ( line = buff.readLine() ) != null )
                {
                    // Each line gets the platform separator appended, so a non-empty page ends
                    // with a separator.
                    sb.append( line + NL );
                    Log.d( "GetHttp",sb.toString() );
                }
                buff.close();
                Log.d( "GetHttp","Leitura de buffer finalizada" );
                page = sb.toString();
            }
            catch ( Exception ex )
            {
                // Errors are only logged and page stays empty. The caller's JSON parse then fails,
                // which is how a network error reaches erroconexao_ler.
                Log.e( "GetHttp",ex.toString() );
            }
            finally
            {
                // Closes the reader a second time in case an exception skipped the close above.
                if ( buff != null )
                {
                    try
                    {
                        buff.close();
                    }
                    catch ( IOException ex )
                    {
                        Log.e( "GetHttp",ex.toString() );
                    }
                }
            }
        }

    }
}
