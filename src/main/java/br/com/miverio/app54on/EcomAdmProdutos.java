/*
 * Lists a store's products for administration and drives product creation and the import or
 * deletion of model tables and option sets, all through a remote web service. onCreate reads the
 * service base address from the local SQLite config table. loadPageTask then reads the store id
 * and fetches the product list off the main thread, and MontaPagina fills the list under four
 * fixed top rows. Every remote call goes through GetHttp and a JSONFile* parser that writes its
 * outcome into shared fields such as ret_info, erro_conexao, ret_msg, cs and the pMODEL* arrays,
 * which the matching task's onPostExecute reads afterwards. Dialogs chain the import path from a
 * list choice through ConfigurarImportacao and ConfirmarImportar to an import task.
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
import android.text.Html;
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

/**
 * ListActivity whose rows come from the parallel arrays pNome, pId, pCat and pDn: index i in each
 * of the four describes the same row, so they must always be resized and written together.
 */
public class EcomAdmProdutos extends ListActivity{

    String userid, lojaid;
    String demo = "False";
    String codguia;
    private ProgressDialog pd;
    private String page;
    /**
     * Only sets the first capacity of the four row arrays; JSONFile replaces them with arrays of
     * exactly maxregativ entries on every load, so this size never limits a loaded list.
     */
    int pmaxreg = 100; //Prever a quantidade maxima de produtos
    String[] pNome = new String[pmaxreg];
    String[] pId = new String[pmaxreg];
    String[] pCat = new String[pmaxreg];
    String[] pDn = new String[pmaxreg];

    /**
     * Entries from the last model query; cs holds their labels in the same order, so the index a
     * list dialog returns picks the matching name, id and type.
     */
    String[] pMODELNome = new String[2];
    String[] pMODELId = new String[2];
    String[] pMODELTipo = new String[2];
    int maxregmodel = 0;

    int posicao;
    Cursor cursor;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    ProgressBar progressbar;
    /**
     * Next row JSONFile writes. It stays 0 until a load answers SUCCESS, then restarts at tara and
     * ends one past the last row written; MontaPagina reads 0 as no products loaded yet.
     */
    int contador = 0;
    /**
     * Number of fixed rows at the top of the list, indices 0 to 3, which MontaPagina always fills;
     * product and header rows start at this index.
     */
    int tara = 4;

    String estoque = "";
    String cli;
    String filtro = "";
    String opcaodetalhe = "1";
    String selectedValue = "";
    String cattemp = "";

    String msgadm, msgaviso, msgerrodebug;

    CharSequence[] cs;
    int item;

    /**
     * Row count of the last load, server "m" + tara, or 0 when the load failed. It equals tara
     * only when the server reported 0 products.
     */
    int maxregativ;

    String msg = "Ocorreu um erro ao consultar as formas de pagto. desta loja. ";
    String activity_origem ="EcomAdmProdutos";
    String logado;
    /**
     * Passed to EcomAvisoPlus by EcomAviso; loadPageTask sets it to "Inicio" when the list answer
     * is FAILURE.
     */
    String acaoseguinte = "EcomAdm"; //Pra onde volta
    private String URL_WS;
    String ret_info = "";
    String erro_conexao = "";
    String produtoid = "";
    String conexdb = "";
    /**
     * Selection state shared between dialogs and tasks: the import pair is set by ListarExtras or
     * ListarTabelasModelo and read by ConfirmarImportar and the import URLs; the delete pair is
     * set by ListarTabelasModeloImportadas and read by ConfirmarDeletar and
     * DeletarTabelasModeloTask.
     */
    String tabelaimportar = "", tabelaimportarnome = "", tabeladeletarnome = "", tabeladeletarid = "";
    String ret_msg="";
    String dica="";
    String ret_msg_imp = "";
    String del = "0";
    /**
     * impfiltro holds "1", "2" or "3" from ConfigurarImportacao and goes out as the filtro
     * parameter; tipoimp selects the import task in ConfirmarImportar, and tipodel selects the
     * delete endpoint.
     */
    String impfiltro = "", tipoimp = "";
    String tipodel = "";

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setTitle("Carregando...");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        Log.d("WSX", "oncreate contador:" + contador);

        /**ECOM**/
        ////////////////////SQLITE DENTRO DO APP
        try{
            // Loads the web-service base address. Every URL in this class is conexdb followed by a
            // services path, so if this read fails conexdb stays empty and each later URL lacks
            // its base address.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            // On an empty config table moveToFirst finds no row, getString throws, and the catch
            // leaves conexdb empty.
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        }catch (Exception e){
            Log.d("WSX", "Erro ao buscar CONEXDB");

        }finally {
            bancodados.close();
        }

        // One dialog object serves every task in this class; each task sets its own message before
        // show() and dismisses it in onPostExecute.
        pd= new ProgressDialog(EcomAdmProdutos.this, R.style.EcomStyledDialog);
        Log.e("WSX ACTITIVY", "********************* ECOMADMPRODUTOS");

        pd.setMessage("Carregando...");
        pd.show();

        //Inicia processo de carregamento dos produtos.
        new loadPageTask().execute();

    }

    ///ASSINCRONO
    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs BuscaDados, network request included, on the background thread; it only fills
         * fields, which onPostExecute then reads on the main thread.
         */
        @Override
        protected Void doInBackground(String... parameter){

            BuscaDados();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after BuscaDados returns, so ret_info, maxregativ and the
            // row arrays are the values JSONFile has just set.
            super.onPostExecute(result);
            if (pd!=null) {
                pd.dismiss();
            }

            Log.d("WSX", "postexecuted ret_info:" + ret_info);

            // Any other ret_info, SUCCESS included, goes straight to MontaPagina. Within FAILURE
            // only an empty store reaches the page: a FAILURE with m of 3 gives maxregativ 7, not
            // tara, and ends in the alert that closes the screen, as does an exception.
            if (ret_info.equals("FAILURE")) {

                acaoseguinte = "Inicio";

                Log.d("WSX", "postexecuted maxregativ:" + maxregativ);
                Log.d("WSX", "postexecuted tara:" + tara);

                /*Sem produtos: monta a pagina so com as linhas fixas do topo
                 */
                if (maxregativ == tara) {

                    // Sizes the arrays to exactly the fixed rows, which MontaPagina fills. On a
                    // first load contador is still 0 here, so MontaPagina also asks to add the
                    // first product.
                    pNome = new String[tara];
                    pId = new String[tara];
                    pCat = new String[tara];
                    pDn = new String[tara];

                    MontaPagina();

                } else {

                    msgaviso = "Não foi possível acessar o banco de dados no momento.";
                    msgadm = "Erro 1 ";

                    // The ok button of this alert finishes the activity, so the user leaves the
                    // screen instead of seeing an empty list.
                    MensagemAlertaVoltar("Houve um erro ao buscar os produtos. Tente novamente, se o problema persistir contate o suporte.");

                }

            } else {

                MontaPagina();

            }
        }
    }

    ////////////////////////////////SQLITE

    public void BuscaDados(){

        //BANCO DE DADOS
        try{

            // The store id is taken only when ecomlojistaadmin holds exactly one row; with zero or
            // several rows lojaid keeps its earlier value, null on the first load, which string
            // concatenation appends as the text "null".
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
            int contar = cursor.getCount();
            if (contar == 1) {
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        }
        catch(Exception e){
            Log.e("WS 1", e.toString());
        }finally{
            bancodados.close();
        }

        // JSONFile blocks until the whole response is read, and Android rejects network access on
        // the main thread, so BuscaDados must only run from a background thread such as
        // loadPageTask's.
        URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produtos.php?lojaid=" + lojaid;
        Log.d("WSX", URL_WS);
        JSONFile(URL_WS);

    }

    /**
     * Writes the four fixed rows over indices 0 to 3 and hands the arrays to the adapter; it
     * relies on the arrays being at least tara long, as JSONFile and the FAILURE branch size them.
     */
    public void MontaPagina(){

        Log.d("WSX", "array" + pNome.length);

        // Row 0 has a blank name; onListItemClick sends any tap on index 0 to Sair, whatever the
        // row shows.
        pNome[0] = "";
        pId[0] = "  ";
        pCat[0] = "  ";
        pDn[0] = "  ";

        // demo comes from the last JSONFile answer; in demo mode row 1 gets "  " instead of the
        // label that onListItemClick matches to open the model-table menu.
        if(demo.equals("True")){
            pNome[1] = "  ";
        }else{
            pNome[1] = "Tabelas Modelo";

        }
        pId[1] = "  ";
        pCat[1] = "  ";
        pDn[1] = "  ";

        pNome[2] = "Adicionar Produto";
        pId[2] = "  ";
        pCat[2] = "  ";
        pDn[2] = "  ";

        Log.d("WSX", "MontaPagina contador:" + contador);

        // contador is 0 only when no load has answered SUCCESS, so row 3 stays blank and, once the
        // adapter is set, the user is asked to add a first product; otherwise row 3 carries the
        // bold hint markup.
        if(contador == 0){
            pNome[3] = " ";
            pId[3] = "  ";
            pCat[3] = "  ";
            pDn[3] = "  ";
        }else{
            pNome[3] = "<b>Selecione um produto para editar</b>";
            pId[3] = "  ";
            pCat[3] = "  ";
            pDn[3] = "  ";
        }

        // The adapter takes names, categories, ids and dn values in that argument order, which
        // differs from the order of the fields.
        EcomAdmProdutosAdapter adapter = new EcomAdmProdutosAdapter(this, pNome, pCat, pId, pDn);
        setListAdapter(adapter);

        if(contador == 0){
            VamosAdicionar();
        }



    }

    /**
     * Asks to create the first product: SIM runs AdicionarTask, whose success opens the editor for
     * the new product, and NÃO only closes the dialog.
     */
    public void VamosAdicionar(){

        AlertDialog.Builder criar = new AlertDialog.Builder(EcomAdmProdutos.this, R.style.EcomStyledDialog);
        criar.setIcon(R.drawable.ecomalertagrave);
        criar.setMessage(Html.fromHtml("Vamos inserir o seu primeiro produto/serviço na loja ?"));

        criar.setPositiveButton("SIM", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                new AdicionarTask().execute();
            }
        });

        criar.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });
        criar.show();

    }

    /**
     * Dispatches by row: index 0 closes the screen, the two action labels open their flows, blank
     * cells and the hint row at index 3 show a toast, and any other row opens the editor for pId
     * at that index. Category header rows carry id "0", which ProdutoEditar ignores, so tapping a
     * header does nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int posicao, long id) {

        // The branches compare the adapter's item for the row with the labels MontaPagina writes;
        // the cast requires the adapter to return a String here.
        String item = (String) getListAdapter().getItem(posicao);

        // The parameter of the same name hides the field inside this method, hence the explicit
        // this.
        this.posicao = posicao;

        if(posicao == 0){

            Sair();

        }else if(item.equals("Tabelas Modelo")){

            Log.d("WSX", "OPCOES TABELAS MODELO");
            OpcoesTabelasModelo();

        }else if(item.equals("Adicionar Produto")){

            new AdicionarTask().execute();

        }else  if(item.equals("  ") || posicao == 3){

            Toast.makeText(EcomAdmProdutos.this, "Nenhuma Opção Selecionada.", Toast.LENGTH_SHORT).show();

        }else{

            produtoid = pId[posicao];

            ProdutoEditar();

        }
    }

    ////////////////////////////////JSON
    private void JSONFile(String url){

        // Parses the list answer: "retorno" holds JSON strings; element 0 also carries r, demo,
        // dica and m, and every element, the first included, is read as one product with nm, id,
        // ct, dn and del.
        try{
            final GetHttp connect = new GetHttp(url);
            page =  connect.page;

            // The body must be a JSON object: an array fails the cast and an empty page fails to
            // parse, and both end in the catch that marks the load as failed.
            JSONObject object = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray json = object.getJSONArray("retorno");

            // Each element is JSON text inside a string, so it is tokenized a second time to get
            // an object.
            object = (JSONObject) new JSONTokener(json.getString(0)).nextValue();

            // cattemp starts at a sentinel that the first ct is compared with, so unless a
            // category equals that sentinel the first product gets a header row.
            cattemp = "345sdgg523";

            ret_info = object.getString("r");
            demo = object.getString("demo");
            dica = object.getString("dica");
            // m arrives as text; a non-numeric m throws NumberFormatException into the catch. With
            // m 3 and tara 4 maxregativ is 7, so the arrays get indices 0 to 6.
            maxregativ = Integer.valueOf(object.getString("m")).intValue() + tara;

            Log.d("WSX", "JSONFile maxregativ:" + maxregativ);

            // Fresh arrays on each load drop every row of the earlier load; any cell not written
            // below stays null.
            pNome = new String[maxregativ];
            pId = new String[maxregativ];
            pCat = new String[maxregativ];
            pDn = new String[maxregativ];

            if (ret_info.equals("SUCCESS")){

                // The blank fill starts at contador, which is 0 on the first load but the earlier
                // row count on a reload, so on a reload only cells from that count on are
                // pre-filled.
                for(int j = contador; j<maxregativ; j++){

                    pNome[j] = "  ";
                    pId[j] = "  ";
                    pCat[j] = "  ";
                    pDn[j] = "  ";

                }

                // Rows are written right after the fixed rows, whatever contador held before.
                contador = tara;
                Log.d("WSX", "JSONFile contador:" + contador);

                for (int i = 0; i < json.length(); i++) {

                    object = (JSONObject) new JSONTokener(json.getString(i)).nextValue();

                    // Nova categoria: insere uma linha de cabecalho antes do produto
                    if(!cattemp.equals(object.getString("ct"))){

                        // A change of ct inserts a header row: the category as its name, and id
                        // and category "0", which ProdutoEditar refuses to open. cattemp briefly
                        // becomes "0" and the product row below sets it to the real ct. For
                        // example, categories A, A, B from row 4 give header A at 4, products at 5
                        // and 6, header B at 7 and its product at 8.
                        pNome[contador] = object.getString("ct");
                        pId[contador] = "0";
                        pCat[contador] = "0";
                        pDn[contador] = "";
                        cattemp = pCat[contador];

                        contador++;

                    }

                    pNome[contador] = object.getString("nm");
                    pId[contador] = object.getString("id");
                    pCat[contador] = object.getString("ct");
                    pDn[contador] = object.getString("dn");
                    // del is overwritten for each product, so after the loop it holds the last
                    // product's value.
                    del =  object.getString("del");
                    cattemp = pCat[contador];
                    contador++;
                    Log.d("WSX", "JSONFile contador somando mais 1:" + contador);

                }
            }

            Log.d("WS", "Sincronizado com sucesso");

        }catch(Exception e) {

            Log.d("WSX", e.toString());
            // A failed load is a FAILURE with no row count, so loadPageTask tells the error.
            ret_info = "FAILURE";
            maxregativ = 0;

        }

    }

    /**
     * Parses the add answer: r goes to ret_info and id becomes produtoid, the id ProdutoEditar
     * opens next. Failures only set erro_conexao, which is why AdicionarTask clears both flags
     * before each call.
     */
    private void JSONFileAd(String url){

        try{
            final GetHttp connect = new GetHttp(url);
            page =  connect.page;

            JSONObject object = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray json = object.getJSONArray("retorno");

            object = (JSONObject) new JSONTokener(json.getString(0)).nextValue();

            ret_info = object.getString("r");
            produtoid = object.getString("id");

        }catch(Exception e) {

            Log.d("WSX", e.toString());

            erro_conexao = "SIM";

        }

    }

    /**
     * Back goes through Sair, the same exit as a tap on row 0.
     */
    @Override
    public void onBackPressed() {

        Sair();

    }

    public void Sair(){

        finish();

    }

    /**
     * Closes this screen and opens EcomAvisoPlus with the warning texts, the next action and the
     * store id; msgaviso, msgadm and acaoseguinte must be set before the call.
     */
    public void EcomAviso(){

        try {

            finish();
            Intent iniciarapp = new Intent(EcomAdmProdutos.this, EcomAvisoPlus.class);
            iniciarapp.setAction(Intent.ACTION_MAIN);
            iniciarapp.putExtra("msg", msgaviso);
            iniciarapp.putExtra("msgadm", msgadm);
            iniciarapp.putExtra("acaoseguinte", acaoseguinte);
            iniciarapp.putExtra("origem", activity_origem);
            iniciarapp.putExtra("lojaid", lojaid);

            startActivity(iniciarapp);

        } catch (Exception e) {

            MensagemAlerta("Erro", "Erro ao abrir." + e);

        }

    }

    public void ProdutoEditar(){

        Log.d("WSX", "produto id " + produtoid);

        // Ignores "0", the id of category header rows, and "", so neither a header tap nor an add
        // answer without id leaves the screen.
        if (!produtoid.equals("0") && !produtoid.equals("")) {

            // finish only schedules the close, so the intent below still starts from this
            // activity, and back from the editor does not return to this list.
            finish();
            Log.d("WSX", "finish");

            try {

                Intent iniciarapp = new Intent(EcomAdmProdutos.this, EcomAdmProdutoEditar.class);
                iniciarapp.setAction(Intent.ACTION_MAIN);
                iniciarapp.putExtra("produtoid", produtoid);

                startActivity(iniciarapp);

            } catch (Exception e) {

                MensagemAlerta("Erro", "Erro ao abrir." + e);

            }
        }

    }

    /**
     * Shows the labels in cs built by JSONFileImpCon; the index chosen reads pMODELNome and
     * pMODELId, filled in the same order, and continues to ConfigurarImportacao.
     */
    public void ListarExtras() {

        androidx.appcompat.app.AlertDialog.Builder mensagem = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmProdutos.this, R.style.EcomStyledDialog);

        mensagem.setTitle("Importar:");
        mensagem.setItems(cs, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                tabelaimportarnome = pMODELNome[which];
                tabelaimportar = pMODELId[which];
                ConfigurarImportacao();

            }
        });
        androidx.appcompat.app.AlertDialog alert = mensagem.create();
        alert.show();
    }

    /**ADICIONAR**/
    public class AdicionarTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.setMessage("Aguarde...");
            pd.show();

            // Resets both results so onPostExecute judges only this request's outcome and no
            // earlier value leaks in.
            ret_info = "";
            erro_conexao = "";
        }

        @Override
        protected Void doInBackground(String... parameter){

            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_adicionar.php?lojaid=" + lojaid;
            Log.d("WSX", URL_WS);
            JSONFileAd(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd!=null) {
                pd.dismiss();
            }

            // A parse failure shows the error; otherwise r is upper-cased before the check, so
            // "success" passes too, and success opens the editor for the id just parsed.
            if(erro_conexao.equals("SIM")){

                MensagemAlerta("Aviso", "Houve um erro ao adicionar o ítem");

            }else{

                if(ret_info.toUpperCase().equals("SUCCESS")){

                    ProdutoEditar();

                }else{

                    MensagemAlerta("Aviso", "Houve um erro ao adicionar o ítem");

                }
            }

        }

    }

    /*RUN REMOTO IMPORTAR FAMILIA*/
    public void run_remoto_importar() {

        /**REMOTO ECOM**/
        URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_extras_modelo.php?lojaid=" + lojaid + "&tabela=" +
                tabelaimportar + "&filtro=" + impfiltro;
        // The endpoint receives the store id, the model table chosen in a list dialog and the
        // price and availability filter from ConfigurarImportacao.
        Log.d("WSX", URL_WS);

        JSONFileImp(URL_WS);
    }

    private void JSONFileImp(String url){

        try{

            // erro_conexao stays "NÃO" only if the parse below runs to its end; ret_info starts at
            // FAILURE so no earlier SUCCESS carries over.
            erro_conexao = "NÃO";
            ret_info = "FAILURE";

            final GetHttp connect = new GetHttp(url);
            page =  connect.page;

            JSONObject object = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray json = object.getJSONArray("retorno");

            object = (JSONObject) new JSONTokener(json.getString(0)).nextValue();
            ret_info = object.getString("r");
            ret_msg = object.getString("msg");

        }catch(Exception e) {

            Log.d("WSX", e.toString());
            erro_conexao = "SIM";

        }

    }

    public class ImportarExtrasTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... parameter){

            run_remoto_importar();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd!=null) {
                pd.dismiss();
            }

            // On success the list is reloaded with loadPageTask, which reuses the shared progress
            // dialog and fields; otherwise the server's msg or a fixed text is shown.
            if(erro_conexao.equals("NÃO")){

                if(ret_info.equals("SUCCESS")){

                    MensagemAlerta("Importação", "Produtos importados");
                    new loadPageTask().execute();

                }else{

                    MensagemAlerta("Oops!", ret_msg);

                }

            }else{

                MensagemAlerta("Oops!", "Houve um erro ao importar a tabela.");

            }

        }

    }

    private void JSONFileImpCon(String url){

        try{
            final GetHttp connect = new GetHttp(url);
            page =  connect.page;

            JSONObject object = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray json = object.getJSONArray("retorno");

            object = (JSONObject) new JSONTokener(json.getString(0)).nextValue();
            ret_info = object.getString("r");

            // m is read before r is checked, so a non-numeric m fails the whole call even when the
            // answer is not SUCCESS.
            maxregmodel = Integer.valueOf(object.getString("m")).intValue();

            if (ret_info.equals("SUCCESS")){

                maxregmodel = Integer.valueOf(object.getString("m")).intValue();

                // The arrays get m slots while the loop below walks every element of retorno, the
                // first included, writing the same index in names, ids and cs.
                pMODELNome = new String[maxregmodel];
                pMODELId = new String[maxregmodel];

                /*Monta array de modelos*/
                for(int j = 0; j<maxregmodel; j++){

                    pMODELNome[j] = "";
                    pMODELId[j] = "";
                }

                cs = new String[maxregmodel];

                for (int i = 0; i < json.length(); i++) {

                    object = (JSONObject) new JSONTokener(json.getString(i)).nextValue();

                    pMODELNome[i] = object.getString("nm");
                    pMODELId[i] = object.getString("id");
                    cs[i] = "> " + pMODELNome[i];

                    Log.d("WSX ", pMODELNome[i]);
                    Log.d("WSX ", pMODELId[i]);

                }
            }

            Log.d("WSX ", "Sincronizado com sucesso");

        }catch(Exception e) {

            Log.d("WSX ", e.toString());
            MensagemAlerta("Oops!", "Houve um erro ao consultar o banco de dados.");

        }
    }

    public class ImportarConsultarExtrasTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();
            // ret_info and the URL are set on the main thread before doInBackground reads URL_WS;
            // starting at FAILURE means only a parsed SUCCESS opens the list.
            ret_info = "FAILURE";

            URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_extras_modelo_consultar.php?lojaid=" + lojaid;
            Log.d("WSX", URL_WS);
        }

        @Override
        protected Void doInBackground(String... parameter){

            /**REMOTO ECOM**/
            JSONFileImpCon(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd!=null) {
                pd.dismiss();
            }

            if(ret_info.equals("SUCCESS")){
                ListarExtras();
            }else{
                MensagemAlerta("Oops!", ret_msg);

            }

        }

    }

    private void JSONFileConsultarTabelasModelo(String url){

        try{
            final GetHttp connect = new GetHttp(url);
            page =  connect.page;

            JSONObject object = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray json = object.getJSONArray("retorno");

            object = (JSONObject) new JSONTokener(json.getString(0)).nextValue();
            ret_info = object.getString("r");

            Log.d("WSX ", "ret_info " + ret_info);

            /*Array Modelo Disponível*/
            if (ret_info.equals("SUCCESS")){

                // Here m is read only after the SUCCESS check. Labels in cs use tp, the type,
                // which ListarTabelasModelo also uses as the table name in its dialogs.
                maxregmodel = Integer.valueOf(object.getString("m")).intValue();

                pMODELNome = new String[maxregmodel];
                pMODELId = new String[maxregmodel];
                pMODELTipo = new String[maxregmodel];

                /*Monta array de modelos*/
                for(int j = 0; j<maxregmodel; j++){

                    pMODELNome[j] = "";
                    pMODELId[j] = "";
                    pMODELTipo[j] = "";

                }

                cs = new String[maxregmodel];

                for (int i = 0; i < json.length(); i++) {

                    object = (JSONObject) new JSONTokener(json.getString(i)).nextValue();

                    pMODELNome[i] = object.getString("nm");
                    pMODELId[i] = object.getString("id");
                    pMODELTipo[i] = object.getString("tp");
                    cs[i] = "> " + pMODELTipo[i];

                    Log.d("WSX ", pMODELNome[i]);
                    Log.d("WSX ", pMODELId[i]);

                }
            }


            Log.d("WSX ", "Sincronizado com sucesso");

        }catch(Exception e) {

            Log.d("WSX ", e.toString());
            // ERRO marks an exception, which ImportarConsultarTabelasModeloTask reports as a
            // database error, apart from a server FAILURE meaning no tables are available.
            ret_info = "ERRO";

        }

    }

    /*RUN REMOTO IMPORTAR TABELA MODELO*/
    private void JSONFileImportarTabelaModelo(String url){

        try{

            // Same flag scheme as JSONFileImp, plus msg_imp, an extra note
            // ImportarTabelaModeloTask appends to its success message when it is not empty.
            erro_conexao = "NÃO";
            ret_info = "FAILURE";

            final GetHttp connect = new GetHttp(url);
            page =  connect.page;

            JSONObject object = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray json = object.getJSONArray("retorno");

            object = (JSONObject) new JSONTokener(json.getString(0)).nextValue();
            ret_info = object.getString("r");
            ret_msg = object.getString("msg");
            ret_msg_imp = object.getString("msg_imp");

        }catch(Exception e) {

            Log.d("WSX", e.toString());
            erro_conexao = "SIM";

        }

    }

    /*CONSULTAR TABELAS JA IMPORTADAS P/ DELETAR*/
    private void JSONFileConsultarTabelasModeloImportadas(String url){

        try{

            final GetHttp connect = new GetHttp(url);
            page =  connect.page;

            JSONObject object = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray json = object.getJSONArray("retorno");

            object = (JSONObject) new JSONTokener(json.getString(0)).nextValue();
            ret_info = object.getString("r");

            // An r of SUCCESS fills the imported tables with name, id and tp;
            // ImportarConsultarTabelasModeloImportadasTask treats VAZIO as nothing to delete and
            // any other value, including the FAILURE set on exception, as an error.
            maxregmodel = Integer.valueOf(object.getString("m")).intValue();

            if (ret_info.equals("SUCCESS")){

                maxregmodel = Integer.valueOf(object.getString("m")).intValue();

                pMODELNome = new String[maxregmodel];
                pMODELId = new String[maxregmodel];
                pMODELTipo = new String[maxregmodel];

                /*Monta array de modelos*/
                for(int j = 0; j<maxregmodel; j++){

                    pMODELNome[j] = "";
                    pMODELId[j] = "";
                    pMODELTipo[j] = "";
                }

                cs = new String[maxregmodel];

                for (int i = 0; i < json.length(); i++) {

                    object = (JSONObject) new JSONTokener(json.getString(i)).nextValue();

                    pMODELNome[i] = object.getString("nm");
                    pMODELId[i] = object.getString("id");
                    pMODELTipo[i] = object.getString("tp");
                    cs[i] = "> " + pMODELNome[i];

                    Log.d("WSX ", pMODELNome[i]);
                    Log.d("WSX ", pMODELId[i]);

                }
            }

            Log.d("WSX ", "Sincronizado com sucesso");

        }catch(Exception e) {

            Log.d("WSX ", e.toString());
            ret_info = "FAILURE";

        }
    }

    /*DELETAR TABELAS MODELO IMPORTADAS*/
    private void JSONFileDeletarTabelasModelo(String url){

        try{

            // Same flags as JSONFileImp; ret_msg carries the server's text, shown when the answer
            // is not SUCCESS.
            erro_conexao = "NÃO";
            ret_info = "FAILURE";

            final GetHttp connect = new GetHttp(url);
            page =  connect.page;

            JSONObject object = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray json = object.getJSONArray("retorno");

            object = (JSONObject) new JSONTokener(json.getString(0)).nextValue();
            ret_info = object.getString("r");
            ret_msg =  object.getString("msg");

        }catch(Exception e) {

            Log.d("WSX", e.toString());
            erro_conexao = "SIM";

        }

    }


    /****************************
    FUNCOES DE CONTROLE
    ****************************/

    public void MensagemAlerta(String titulo, String conteudo) {

        // Shows conteudo in a dialog whose ok button only closes it and leaves the screen as it
        // is.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.EcomStyledDialog);

        builder.setMessage(conteudo);
        builder.setNeutralButton("ok", null).show();

    }

    public void MensagemAlertaVoltar(String mensagem) {

        // Unlike MensagemAlerta, ok here finishes the activity; loadPageTask uses it when the list
        // cannot be shown at all.
        AlertDialog.Builder criar = new AlertDialog.Builder(EcomAdmProdutos.this, R.style.EcomStyledDialog);

        criar.setMessage(mensagem);

        criar.setNeutralButton("ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                //Volta
                finish();

            }
        });

        criar.show();
    }

    /**
     * Performs a blocking GET in its constructor and leaves the body in page, each line followed
     * by the platform line separator. Request or read errors are logged and swallowed, leaving
     * page as "", so the caller's JSON parse fails and its own catch handles the outcome.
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
                String line = "";
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = in.readLine()) != null) {

                    sb.append(line + NL);

                    Log.d("GetHttp", sb.toString());

                }

                in.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();

            } catch (Exception e) {

                Log.e("GetHttp", e.toString());

            } finally {

                // Closes the reader again when an exception ended the read early; closing a reader
                // twice is harmless.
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

    /**DELETAR**/
    public class DeletarTabelasModeloTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... parameter){

            /**REMOTO ECOM**/
            if(tipodel.equals("tab")){

                URL_WS = conexdb + "services/ecom/adm/estilos/ecom_deletar_importacao_tabela_modelo.php?lojaid=" + lojaid + "&tabdel=" + tabeladeletarid;

            }else{

                URL_WS = conexdb + "services/ecom/adm/estilos/ecom_deletar_importacao_sets_modelo.php?lojaid=" + lojaid + "&tabdel=" + tabeladeletarid;

            }

            // Spaces become %20 because java.net.URI rejects a raw space, and apostrophes become
            // ´; this is the only URL in the class passed through RemoveEspacos.
            URL_WS = RemoveEspacos(URL_WS);

            Log.d("WSX", URL_WS);
            Log.d("WSX TIPODEL", tipodel);

            JSONFileDeletarTabelasModelo(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd!=null) {
                pd.dismiss();
            }

            if(erro_conexao.equals("NÃO")){

                if(ret_info.equals("SUCCESS")){

                    // A successful delete reloads the product list so removed items disappear from
                    // the rows.
                    MensagemAlerta("Informação", "Importados apagadas da sua tabela.");
                    new loadPageTask().execute();

                }else{

                    MensagemAlerta("Oops!", ret_msg);

                }

            }else{

                MensagemAlerta("Oops!", "Houve um erro ao deletar os importadas.");

            }

        }

    }

    /**IMPORTAR**/
    public class ImportarTabelaModeloTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... parameter){

            // lojamodelo is the id picked in ListarTabelasModelo or ListarExtras, and filtro the
            // code chosen in ConfigurarImportacao.
            URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_tabela_modelo.php?lojaid=" + lojaid + "&lojamodelo=" +
                    tabelaimportar + "&filtro=" + impfiltro;

            Log.d("WSX", URL_WS);

            JSONFileImportarTabelaModelo(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd!=null) {
                pd.dismiss();
            }

            if(erro_conexao.equals("NÃO")){

                if(ret_info.equals("SUCCESS")){

                    String msgimp= "Tabela Importada.";

                    // An empty msg_imp keeps the short message; otherwise the note goes on a
                    // second line.
                    if(!ret_msg_imp.equals("")){

                        msgimp = "Tabela Importada.\n" + ret_msg_imp;

                    }

                    MensagemAlerta("Importação", msgimp);

                    new loadPageTask().execute();

                }else{

                    MensagemAlerta("Oops!", ret_msg);

                }

            }else{

                MensagemAlerta("Oops!", "Houve um erro ao importar a tabela.");

            }

        }

    }

    public class ImportarConsultarTabelasModeloTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.setMessage("Verificando tabelas modelo disponíveis para importação...");
            pd.show();
            // Starting at FAILURE means only a parsed SUCCESS opens the list of available tables.
            ret_info = "FAILURE";

            URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_tabela_modelo_consultar.php?lojaid=" + lojaid;
            Log.d("WSX", URL_WS);
        }

        @Override
        protected Void doInBackground(String... parameter){

            /**REMOTO ECOM**/
            JSONFileConsultarTabelasModelo(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd!=null) {
                pd.dismiss();
            }

            // Three outcomes: SUCCESS lists the tables, FAILURE from the server means none are
            // available, and ERRO from an exception is reported as a database error.
            if(ret_info.equals("SUCCESS")){

                ListarTabelasModelo();

            }else{

                if(ret_info.equals("FAILURE")){

                    MensagemAlerta("Oops!", "Não encontrei tabelas modelo disponíveis no momento para sua loja. Consulte o suporte.");

                }else{

                    MensagemAlerta("Oops!", "Houve um erro ao consultar o banco de dados.");

                }

            }

        }

    }

    /*CONSULTAR TABELAS JA IMPORTADAS P/ DELETAR*/
    public class ImportarConsultarTabelasModeloImportadasTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starting at FAILURE means an answer that never parses is reported as an error, not
            // as an empty list; this query shows no progress dialog.
            ret_info = "FAILURE";

            URL_WS = conexdb + "services/ecom/adm/estilos/ecom_deletar_modelo_consultar.php?lojaid=" + lojaid;
            Log.d("WSX", URL_WS);
        }

        @Override
        protected Void doInBackground(String... parameter){

            /**REMOTO ECOM**/
            JSONFileConsultarTabelasModeloImportadas(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(ret_info.equals("SUCCESS")){

                ListarTabelasModeloImportadas();

            }else{

                if(ret_info.equals("VAZIO")){

                    MensagemAlerta("Oops!", "Você não temo tabelas importadas para deletar.");

                }else{

                    MensagemAlerta("Oops!", "Houve um erro ao verificar as tabelas já importadas.");

                }

            }

        }

    }

    /*PERSONALIZADOS*/
    public void OpcoesTabelasModelo() {

        // Three choices: the positive and negative buttons record tipoimp and open separate
        // screens for tables or sets, and the neutral button queries the imported tables to offer
        // them for deletion.
        Log.d("WSX", "OPCOES TABELAS MODELO DIALOG");

        androidx.appcompat.app.AlertDialog.Builder criar = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.EcomAdmStyledOpcao);

        criar.setTitle("Tabelas Modelo");
        criar.setIcon(R.drawable.maisdetalhes);

        criar.setPositiveButton("\nImportar Tabelas ou Produtos\n", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                tipoimp = "tab";
                ImportarConsultarTabelasModelo();

            }
        });

        criar.setNegativeButton("\nImportar Sets de Opções\n", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                tipoimp = "set";
                ImportarConsultarSets();

            }
        });

        criar.setNeutralButton("\nApagar importações\n", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                new ImportarConsultarTabelasModeloImportadasTask().execute();

            }
        });

        criar.show();

    }

    public void ConfirmarDeletar(){

        // Only "tab" and "set" get a confirmation; any other tp from the server shows an error and
        // deletes nothing. SIM starts DeletarTabelasModeloTask with the selection fields already
        // set.
        if(tipodel.equals("tab") || tipodel.equals("set")){

            androidx.appcompat.app.AlertDialog.Builder criar = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmProdutos.this, R.style.EcomStyledDialog);

            criar.setTitle("ATENÇÃO");

            if(tipodel.equals("tab")){

                criar.setMessage("TODOS OS PRODUTOS DA TABELA <" + tabeladeletarnome + "> SERÃO APAGADOS. VOCÊ TEM CERTEZA QUE QUER DELETAR ? ");

            }else if(tipodel.equals("set")){

                criar.setMessage("TODOS OS ÍTENS DO <" + tabeladeletarnome + "> SERÃO APAGADOS. VOCÊ TEM CERTEZA QUE QUER DELETAR ? ");

            }

            criar.setIcon(R.drawable.ecomalerta);

            criar.setPositiveButton("SIM", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    new DeletarTabelasModeloTask().execute();

                }
            });

            criar.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();

                }
            });

            criar.show();

        }else{

            MensagemAlerta("Erro", "Houve um erro ao selecionar os impostados.");

        }

    }

    public void ListarTabelasModeloImportadas() {

        androidx.appcompat.app.AlertDialog.Builder mensagem = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmProdutos.this, R.style.EcomStyledDialog);

        mensagem.setTitle("Tabelas para Deletar:");
        mensagem.setItems(cs, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // The index maps into the arrays JSONFileConsultarTabelasModeloImportadas filled
                // in the same order as cs.
                tabeladeletarnome = pMODELNome[which];
                tipodel = pMODELTipo[which];
                tabeladeletarid = pMODELId[which];

                ConfirmarDeletar();

            }
        });

        androidx.appcompat.app.AlertDialog alert = mensagem.create();
        alert.show();
    }

    public void ConfirmarImportar(){

        androidx.appcompat.app.AlertDialog.Builder criar = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmProdutos.this, R.style.EcomStyledDialog);

        criar.setTitle("ATENÇÃO");
        criar.setMessage("A tabela modelo " + tabelaimportarnome +  " será importada, confirmar importação ? ");
        criar.setIcon(R.drawable.ecomalerta);

        criar.setPositiveButton("SIM", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // A tipoimp of "pd" runs the full table import; any other value runs the extras
                // import, which sends tabelaimportar as its tabela parameter.
                if(tipoimp.equals("pd")){

                    new ImportarTabelaModeloTask().execute();

                }else{

                    new ImportarExtrasTask().execute();

                }



            }
        });

        criar.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });

        criar.show();

    }

    public void ListarTabelasModelo() {

        Log.d("WSX ", "ret_info " + ret_info);

        androidx.appcompat.app.AlertDialog.Builder mensagem = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmProdutos.this, R.style.EcomStyledDialog);

        mensagem.setTitle("Modelos de Tabelas para Importar");
        mensagem.setItems(cs, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // The type tp is used as the table name, matching the label cs shows in this list.
                tabelaimportarnome = pMODELTipo[which];
                tabelaimportar = pMODELId[which];
                ConfigurarImportacao();

            }
        });

        androidx.appcompat.app.AlertDialog alert = mensagem.create();

        alert.show();

    }

    /**
     * Each button stores a filter code and goes on to ConfirmarImportar: "1" with price and
     * available, "2" without price and not available, "3" with price but not available.
     */
    public void ConfigurarImportacao(){

        androidx.appcompat.app.AlertDialog.Builder criar = new androidx.appcompat.app.AlertDialog.Builder(EcomAdmProdutos.this, R.style.EcomStyledDialog);
        criar.setTitle("Configuração");
        criar.setMessage("Deseja importar a tabela " + tabelaimportarnome + " de que forma ? ");
        criar.setIcon(R.drawable.ecomalerta);

        criar.setPositiveButton("Com Preço e Disponível", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                impfiltro = "1";
                ConfirmarImportar();

            }
        });

        criar.setNegativeButton("Sem Preço e Não Disponível", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                impfiltro = "2";
                ConfirmarImportar();

            }
        });

        criar.setNeutralButton("Com Preço e Não Disponível", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                impfiltro = "3";
                ConfirmarImportar();

            }
        });

        criar.show();

    }

    /**
     * replaceAll takes regular expressions, but neither the apostrophe nor the space is special in
     * them, so both are replaced literally wherever they occur.
     */
    public String RemoveEspacos(String newvalue){

        newvalue = newvalue.replaceAll("'", "´");
        newvalue = newvalue.replaceAll(" ", "%20");

        return newvalue;
    }

    /**
     * Opens EcomAdmTabelasModelo without extras and without finish, so this list stays underneath,
     * unlike the path through ProdutoEditar.
     */
    public void ImportarConsultarTabelasModelo(){

        try {

            Intent iniciarapp = new Intent(EcomAdmProdutos.this, EcomAdmTabelasModelo.class);
            iniciarapp.setAction(Intent.ACTION_MAIN);

            startActivity(iniciarapp);

        } catch (Exception e) {

            MensagemAlerta("Erro", "Erro ao abrir." + e);

        }

    }

    /**
     * Opens EcomAdmTabelasSets the same way, keeping this list open underneath.
     */
    public void ImportarConsultarSets(){

        try {

            Intent iniciarapp = new Intent(EcomAdmProdutos.this, EcomAdmTabelasSets.class);
            iniciarapp.setAction(Intent.ACTION_MAIN);

            startActivity(iniciarapp);

        } catch (Exception e) {

            MensagemAlerta("Erro", "Erro ao abrir." + e);

        }

    }

}
