/*
 * Shows the items of one product customization as an admin list and lets the user add, configure
 * or open an item for editing. onCreate reads the server base address from the local config table,
 * and the store id and stock flag from the admin table. It then takes customid, produtoid and
 * produtoopcao from the intent and starts loadPageTask. That task fetches JSON in the background
 * and fills the parallel pNome/pId/pQuant/pPreco/pDn arrays; on success MontaPagina writes four
 * fixed rows and binds the arrays to EcomAdmProdutosOpcoesAdapter. The fields erro_conexao and
 * ret_info carry each background result to its onPostExecute, and every navigation away calls
 * finish first.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class EcomAdmProdutosOpcoes extends ListActivity {

    private String URL_WS, page;

    Cursor cursor;

    String customid,produtoid,produtoopcao;

    private ProgressDialog pd;
    ProgressBar progressbar;

    /**
     * Initial capacity only; JSONFile replaces all five arrays with ones sized to the server's
     * item count plus the four fixed rows.
     */
    int pmaxreg=100;
    String[] pNome=new String[pmaxreg];
    String[] pId=new String[pmaxreg];
    String[] pQuant=new String[pmaxreg];
    String[] pPreco=new String[pmaxreg];
    String[] pDn=new String[pmaxreg];

    String nomebanco="MiveRio";
    SQLiteDatabase bancodados = null;

    String nomebancousuario="Usuario";
    SQLiteDatabase bancodadosusuario = null;

    String userid;

    /**
     * maxregativ is the server count plus 4 fixed rows, contador is the next row index to fill
     * (items start at 4), and posicao is the last clicked row.
     */
    int maxregativ,contador=0,posicao;
    /**
     * Set to "SIM" by either JSON parser when any step of fetching or parsing throws; left empty
     * otherwise.
     */
    String erro_conexao="";

    String filtro="";
    String opcaodetalhe="1";

    int item;
    String selectedValue ="";

    String msg="Ocorreu um erro ao consultar as formas de pagto. desta loja. ";
    String activity_origem="EcomAdmProdutosOpcoes";
    String acaoseguinte="Inicio";

    String codguia,ret_info="",lojaid;

    String cli;
    String msgerrodebug;
    String msgadm,msgaviso;

    String estoque="",classe="",customopcaoid="",preco_calculado = "";
    String conexdb="";
    String cad_custom_nome="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WSX ACTITIVY","********************* EcomAdmProdutosOpcoes *********************");

        // busca dados da tabela de config  ****************************************************************
        try {

            // conexdb is the base URL prefix that both tasks put in front of the service paths; if
            // this read fails it stays empty.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor =  bancodados.rawQuery("select conexdb from config",null);
            cursor.moveToFirst();

            conexdb   = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        }catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }
        finally{

            bancodados.close();
        }
        // fim busca dados da tabela de config 

        try {

            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor =  bancodados.rawQuery("SELECT ecomlojaid,estoque from ecomlojistaadmin",null);

            // lojaid and estoque are taken only when the admin table holds exactly one row;
            // otherwise estoque stays "" and quantities are not shown.
            if(cursor.getCount() == 1) {

                cursor.moveToFirst();

                lojaid    = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
                estoque   = cursor.getString(cursor.getColumnIndexOrThrow("estoque"));

            }

        }
        catch (Exception e) {
            Log.e("WSX", "BuscaDados "+e.toString());
        }
        finally{

            bancodados.close();
        }

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        customid = getIntent().getStringExtra("customid");
        produtoid = getIntent().getStringExtra("produtoid");
        produtoopcao = getIntent().getStringExtra("produtoopcao");

        Log.d("WSX", "produtoopcao pelo extra "+produtoopcao);

        // carrega a lista de opções
        pd = new ProgressDialog(this,R.style.EcomStyledDialog);  // se for usa outro Dialog, usar esse comando para mudar o tema personalizado
        // pd has to exist before execute, because onPreExecute sets its message and shows it.
        new loadPageTask().execute();

    }

    //******************************************************************************************
    //JSON ************************************************************************************

    private void JSONFileAd(String URL_WS){


        try{

            // The GetHttp constructor does the network request synchronously, so this runs only
            // from doInBackground.
            GetHttp http = new GetHttp(URL_WS);

            page = http.page;

            JSONObject json = null;
            JSONArray child = null;

            json = (JSONObject) new JSONTokener(page).nextValue();


            // nome da matriz, mesmo nome do PHP
            child = json.getJSONArray("retorno");

            // Only the first element of "retorno" is read here: "r" is the result code and "id"
            // the new item's id, which ProdutoEditar later passes on as customopcaoid.
            json = (JSONObject) new JSONTokener(child.getString(0)).nextValue();

            ret_info    = json.getString("r");

            customopcaoid    = json.getString("id");





        }catch(Exception e){

            Log.d("WSX", e.toString());

            erro_conexao="SIM";

        }

    }

    /**
     * Resets the status fields and shows the dialog on the UI thread, fetches and parses off it,
     * then back on the UI thread either alerts or builds the list.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            erro_conexao="";
            ret_info="";
            pd.setMessage("Carregando opções...");
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            // cid and pid are appended to the query string without encoding.
            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_produtos_opcoes.php?cid="+customid+"&pid="+produtoid;

            Log.d("WSX", URL_WS);

            JSONFile(URL_WS);

            return null;

        }

        @Override
        protected void onPostExecute(Void ret) {
            super.onPostExecute(ret);
            if (pd!=null) {pd.dismiss();}

            // Both a parse or network failure and any "r" other than "SUCCESS" lead to the same
            // alert, and no list is built.
            if(erro_conexao.equals("SIM")) {

                MensagemAlerta("Aviso", "Não foi possível acessar o banco de dados no momento.");

            } else {

                if(ret_info.equals("SUCCESS")) {

                    MontaPagina();

                }else{

                    MensagemAlerta("Aviso", "Não foi possível acessar o banco de dados no momento.");

                }
            }
        }

    }

    /**
     * Reads the whole response body line by line into page, ending every line with the platform
     * line separator. Any error is only logged and page stays "", so the caller's JSONTokener
     * fails on empty input and the caller sets erro_conexao.
     */
    class GetHttp {

        public String page = "";

        public GetHttp(String URL_WS) throws Exception {

            BufferedReader br = null;

            try {

                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet httpGet = new HttpGet();
                httpGet.setHeader("Content-Type", "text/plain; charset=utf-8");

                httpGet.setURI(new URI(URL_WS));

                HttpResponse response = client.execute(httpGet);

                br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String newLine = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = br.readLine()) != null) {
                    sb.append(line + newLine);
                    // Logs the whole accumulated buffer after each line, not just the new line.
                    Log.d("GetHttp", sb.toString());
                }

                br.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                this.page = sb.toString();

            } catch (Exception e) {

                Log.e("GetHttp", e.toString());
            }
            finally{

                if(br != null){
                    try{
                        br.close();
                    }catch(IOException e){

                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Asks the server to create a new item for customid in store lojaid, then opens the editor on
     * the id it returns.
     */
    public class AdicionarTask extends AsyncTask <String,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();
        }
        @Override
        protected Void doInBackground(String... params) {


            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_produto_customopcoes_adicionar.php?cid="+customid+"&lojaid="+lojaid;

            Log.d("WSX", URL_WS);

            // Unlike loadPageTask, the status fields are reset here on the background thread
            // before parsing.
            erro_conexao="";
            ret_info="";

            JSONFileAd(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pd!=null) {pd.dismiss();}

            if(erro_conexao.equals("SIM")) {
                MensagemAlerta("Aviso", "Houve um erro ao adicionar o ítem");

            }else {

                if(ret_info.equals("SUCCESS")) {

                    ProdutoEditar();

                }else{

                    MensagemAlerta("Aviso", "Houve um erro ao adicionar o ítem");

                }
            }
        }
    }

    /**
     * Overwrites rows 0 to 3 with the fixed entries: the customization name used as the back row,
     * "add", "configure" and a header. Rows from 4 on keep the items JSONFile wrote. For example,
     * m=0 gives maxregativ 4, so the header asks the user to add an item; m=2 gives 6 rows.
     */
    public void MontaPagina() {

        pNome[0] = cad_custom_nome;
        pId[0] = "  ";
        pQuant[0] = "  ";
        pPreco[0] = "  ";
        pDn[0] = "  ";
        pNome[1] = "Adicionar ítem";
        pId[1] = "  ";
        pQuant[1] = "  ";
        pPreco[1] = "  ";
        pDn[1] = "  ";
        pNome[2] = "Configurar";
        pId[2] = "  ";
        pQuant[2] = "  ";
        pPreco[2] = "  ";
        pDn[2] = "  ";
        if(maxregativ==4) {
            pNome[3] = "Ainda sem ítens, adicione um ítem";
        }else{
            pNome[3] = "Selecione um ítem para editar";
        }
        pId[3] = "  ";
        pQuant[3] = "  ";
        pPreco[3] = "  ";
        pDn[3] = "  ";

        setListAdapter(new EcomAdmProdutosOpcoesAdapter(EcomAdmProdutosOpcoes.this, pNome, pQuant, pPreco, pId, pDn));

    }

    /**
     * Rows 0 to 2 are actions. Row 3 and blank padding rows only show a toast, and any other row
     * opens the editor with the pId at that position.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // The adapter is backed by pNome, so item is the row's name; "  " marks an empty slot.
        String item = (String) getListAdapter().getItem(position);

        posicao=position;

        if(position==0) {

            Sair();

        }else{

            if(position==1) {

                new AdicionarTask().execute();

            }else{

                if(position==2) {

                    ConfigOpcoes();

                }else{

                    if(item.equals("  ") || posicao==3) {

                        Toast.makeText(EcomAdmProdutosOpcoes.this,"Nenhuma Opção Selecionada.",Toast.LENGTH_SHORT).show();

                    }else{

                        customopcaoid=pId[posicao];

                        ProdutoEditar();

                    }

                }
            }
        }

    }

    /**
     * Parses the option list. Element 0 of "retorno" carries pc, m, r and nm for the whole list.
     * The item loop starts at i=0, so every element, including the first, must also carry nm, id
     * and dn.
     */
    private void JSONFile(String URL_WS){

        try{

            GetHttp http = new GetHttp(URL_WS);

            page = http.page;

            JSONObject json = null;
            JSONArray child = null;

            json = (JSONObject) new JSONTokener(page).nextValue();


            // nome da matriz, mesmo nome do PHP
            child = json.getJSONArray("retorno");

            json = (JSONObject) new JSONTokener(child.getString(0)).nextValue();

            // pc equal to "custom_preco" turns on per-item prices below.
            preco_calculado    = json.getString("pc");
            Log.d("WSX preco_calculado ", preco_calculado);
            Log.d("WSX customopcaoid ", customopcaoid);

            // as 4 primeiras linhas da lista são fixas
            maxregativ = Integer.valueOf(json.getString("m"))+4;

            Log.d("WSX num de opoces ", ""+ maxregativ);

            ret_info    = json.getString("r");

            cad_custom_nome = json.getString("nm");

            // Sized to maxregativ, so m=3 gives 7-slot arrays, with items going into slots 4 to 6.
            pNome=new String[maxregativ];
            pId=new String[maxregativ];
            pQuant=new String[maxregativ];
            pPreco=new String[maxregativ];
            pDn=new String[maxregativ];

            // Fills every slot with "  ", which the adapter draws as a collapsed empty row;
            // contador is 0 here on the first load.
            for(int k=contador;k<maxregativ;k++) {
                pNome[k]="  ";
                pId[k]="  ";
                pQuant[k]="  ";
                pPreco[k]="  ";
                pDn[k]="  ";
            }

            contador=4;

            // Each element of child takes the next slot from 4 on, so child.length() must not
            // exceed m. A write past the end throws, and the catch sets erro_conexao.
            if(maxregativ!=4) {

                for(int i=0; i<child.length(); i++){

                    json = (JSONObject) new JSONTokener(child.getString(i)).nextValue();
                    pNome[contador] = json.getString("nm");
                    pId[contador] = json.getString("id");
                    pDn[contador] = json.getString("dn");

                    if(preco_calculado.equals("custom_preco")) {

                        pPreco[contador] = json.getString("pr");

                    }else{

                        // An empty string tells the adapter to leave out the price.
                        pPreco[contador] = "";

                    }

                    // estoque comes from the local admin table, and only the exact string "True"
                    // shows quantities.
                    if(estoque.equals("True")) {

                        pQuant[contador] = json.getString("qt");

                    }else{

                        pQuant[contador] = "";

                    }

                    contador=contador+1;

                }
            }
            Log.d("WS", "Sincronizado com sucesso");

        }catch(Exception e){

            Log.d("WSXp", e.toString());
            erro_conexao="SIM";

        }

    }

    @Override
    public void onBackPressed() {

        Sair();

    }

    public void Sair() {

        Log.d("WSX", "finish");

        finish();

    }

    /**
     * finish only marks this activity to close, so startActivity still runs. The editor gets the
     * item id, the product and customization ids, and the price mode.
     */
    public void ProdutoEditar() {
        finish();

        Log.d("WSX", "finish");

        try {

            Intent in = new Intent(this, EcomAdmProdutoOpcoesEditar.class);
            in.setAction(Intent.ACTION_MAIN);
            in.putExtra("customopcaoid", customopcaoid);
            in.putExtra("produtoid", produtoid);
            in.putExtra("customid", customid);
            in.putExtra("preco_calculado", preco_calculado);
            in.putExtra("produtoopcao", produtoopcao);

            Log.d("WSX", "preco_calculado "+preco_calculado);

            startActivity(in);


        } catch (Exception e) {
            MensagemAlerta("Erro","Erro ao abrir."+e);
        }

    }

    /**
     * Opens the option configuration screen for the product; any exception here is ignored without
     * a message.
     */
    public void ConfigOpcoes() {

        try {

            finish();

            Log.d("WSX", "finish");

            Intent in = new Intent(this, EcomAdmProdutoConfigOpcaoEditar.class);
            in.setAction(Intent.ACTION_MAIN);

            in.putExtra("produtoid", produtoid);
            in.putExtra("produtoopcao", produtoopcao);

            startActivity(in);


        }catch(Exception e) {}
    }

    /**
     * Shows a styled alert whose single "ok" button only dismisses it.
     */
    public void MensagemAlerta(String titulo,String conteudo){

        AlertDialog.Builder msg=new AlertDialog.Builder(EcomAdmProdutosOpcoes.this,R.style.EcomStyledDialog); // se mudar o css ou tema usa o mesmo do style
        msg.setMessage(conteudo);
        msg.setNeutralButton("ok", null);
        msg.show();

    }

}
