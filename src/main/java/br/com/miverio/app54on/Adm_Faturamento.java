/*
 * Shows an administrator's invoice list, loaded page by page from a web service and shown in a
 * scrolling list. onCreate reads the server base address and the user's login values from two
 * local SQLite databases, then calls Carregar. Carregar builds the request URL and starts
 * loadPageTask, which fetches the body through GetHttp off the UI thread. JSONFile then parses the
 * body in onPostExecute and appends rows to ten parallel lists. The list view is built once
 * (MontaPagina) and afterwards only refreshed. Scrolling near the end calls Carregar again, and
 * tapping a data row opens a detail screen with that row's values.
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
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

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

public class Adm_Faturamento extends Activity {


    private ArrayAdapter<String> adapter;
    private ProgressDialog pd;
    private String URL_WS;
    private String page;


    /**
     * Index of the last tapped row, set by the item click listener and read by Detalhe to pick the
     * same index from every parallel list.
     */
    int posicao =0;
    /**
     * These ten lists are parallel: each add path in JSONFile appends exactly one entry to every
     * list, so index i in every list describes the same row. Detalhe depends on this when it reads
     * all lists at posicao.
     */
    ArrayList<String> dataAutonumArray = new ArrayList<String>();
    ArrayList<String> dataVencimentoArray = new ArrayList<String>();
    ArrayList<String> dataValorArray = new ArrayList<String>();
    ArrayList<String> dataObsArray = new ArrayList<String>();
    ArrayList<String> dataSituacaoArray = new ArrayList<String>();
    ArrayList<String> dataPagavelArray = new ArrayList<String>();
    ArrayList<String> dataProdutoArray = new ArrayList<String>();
    ArrayList<String> dataDataPagoArray = new ArrayList<String>();
    ArrayList<String> dataFormaPagoArray = new ArrayList<String>();
    ArrayList<String> dataTxtArray = new ArrayList<String>();


    String nomebancousuario="Usuario";
    SQLiteDatabase bancodadosusuario= null;

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados= null;

    String cli;
    Cursor cursor;

    String msgadm;
    String msgaviso;


    int contador = 0;
    /**
     * "0" until MontaPagina first runs, then "1". onPostExecute uses it to choose between building
     * the list and refreshing the existing adapter.
     */
    String Listamontar = "0";
    /**
     * Page size sent to the server as the promolines parameter on every request.
     */
    String linesbuscar = "20";
    String filtro ="";
    String selectedValue ="";
    String msg ="";


    String gsosuserid ="";
    String codigo ="";
    String lojaid = "";
    String entidade_id ="";
    /**
     * Status string from the server's "ri" field. JSONFile branches on SUCCESS, FIM and VAZIO, and
     * the scroll callback stops requesting more once it is VAZIO or FIM.
     */
    String ret_info ="";
    String msg_erro ="";
    /**
     * Set to "NAO" at the start of each parse and to "SIM" when parsing throws. onPostExecute
     * checks it to show an error instead of updating the list.
     */
    String erroconexao = "NAO";
    /**
     * Server base address from the local config table. Carregar appends the service path directly,
     * so it must already end with a slash.
     */
    String conexdb ="";
    /**
     * Paging cursor sent to the server. It starts at "0" and after each successful page holds the
     * "of" value of the last row parsed.
     */
    String offset = "0";
    String ultimooffset = "0";
    String promolines = "0";
    String valor_total = "";
    String data_inicio = "";
    String data_fim = "";
    String inicio_br = "";
    String fim_br = "";
    String move = "1";//3 quando offset diferente de 0

    String fatura_periodo_br = "";
    String total_contratos = "";
    String valor_total_pagar = "";


    int scrollcontador = 0;

    String produto = "";

    String nomeadmin ="";


    String msgerrodebug = "";
    //Fim variaveis...




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listjustlist2);


        setTitle("Carregando...");


        // String resource that switches the activity titles to debug labels when it equals "On".
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        pd = new ProgressDialog(this,R.style.EcomStyledDialog);



        Log.d("WSX ACTITIVY","********************* Adm_Faturamento");

        // Reads the server base address. The database is closed in finally whether or not the
        // query succeeds, and a failure leaves conexdb empty.
        try{
            //Abrir conexao local bd
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            //Variaveis bd
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow ("conexdb"));

            //Fim variaveis bd
        }catch (Exception erroInserir) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        }
        finally {
            //Fechar conexao local bd
            bancodados.close();
        }


        //MSGERRODEBUG
        if(msgerrodebug.equals("On")){setTitle("Adm_Faturamento");}




        //Abrir banco de dados
        try {

            // The "Usuario" database supplies the client code (editora) and the logged-in user's
            // values used in every request.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);

            cursor = bancodadosusuario.rawQuery("select editora from config", null);
            cursor.moveToFirst();
            cli = cursor.getString(cursor.getColumnIndexOrThrow ("editora"));

            Log.d("WSX cli no Usuario",cli);

            // Only the first row of login is read. An empty table triggers the alert, and the
            // reads below then throw into the catch, which shows the alert again.
            cursor = bancodadosusuario.rawQuery("select free5,codigo,free1,entidade_id from login", null);
            if (cursor.getCount() == 0) {

                MensagemAlerta("Erro", "Houve um problema ao consultar o banco de dados. Se o problema persistir, recomendo fazer o logoff e login novamente ou ainda reinstalar o app.");
            } else {
                cursor.moveToFirst();

            }

            // free5 becomes the admin name in the title, and free1 is sent as gsosuserid.
            nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
            gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));

            bancodadosusuario.close();


        } catch (Exception erroInserir) {
            MensagemAlerta("Erro", "Houve um problema ao consultar o banco de dados. Se o problema persistir, recomendo fazer o logoff e login novamente ou ainda reinstalar o app.");
        }
        finally {
            bancodadosusuario.close();
        }

        // captura a lojaid
        lojaid = getIntent().getStringExtra("lojaid");
        // The lojaid extra is read here; a missing extra yields null.
        Log.d("WSX","lojaid "+lojaid);



        // Replaces the provisional "Carregando..." title and the earlier debug title once the
        // admin name is known.
        if(msgerrodebug.equals("On")){setTitle("Adm_Faturamento "+nomeadmin);}
        else{setTitle("ADM: "+nomeadmin);}


        // First request, with offset "0", so the parser adds the header row before the data rows.
        Carregar();

    }

    public void BuscaCliente(){

        try{
            Intent i = new Intent(this,AdmBusca.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        }catch(Exception erro){

        }

    }

    /**
     * Builds the list view over the parallel lists and installs the click and scroll listeners.
     * Reiniciar calls it again, which installs a fresh scroll listener with reset paging state.
     */
    public void MontaPagina(){

        Listamontar = "1";

        ListView myList=(ListView)findViewById(R.id.listfeed);
        // Six of the ten lists feed the adapter. Later pages append to these lists and call
        // notifyDataSetChanged instead of creating a new adapter.
        adapter = new Adm_Faturamento_Adapter(this, dataAutonumArray, dataProdutoArray, dataVencimentoArray,dataTxtArray,dataSituacaoArray,dataObsArray);
        myList.setAdapter(adapter);




        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(
                    AdapterView<?> parent,
                    View v,
                    int spos,
                    long id) {

                // The "" and "000" ids mark the header, end-of-list and empty-period rows, so only
                // rows carrying a server id open Detalhe.
                posicao = spos;

                // linhas "" e "000" sao cabecalho/rodape, sem detalhe
                if(dataAutonumArray.get(posicao).equals("")||dataAutonumArray.get(posicao).equals("000")){

                }else{

                    Detalhe();

                }

            }
        });



        ListView list = (ListView)findViewById(R.id.listfeed);


        // The page argument is not used here; the next request position comes from the offset
        // field kept by JSONFile.
        list.setOnScrollListener(new EndlessScrollListener()
        {
            public boolean onLoadMore(int page, int totalItemCount)
            {
                Log.d("WSX", "wsx setOnScrollListener");
                // After the server answers VAZIO or FIM, further scroll-end events do nothing, so
                // paging stops until Reiniciar.
                if(!ret_info.equals("VAZIO")&&(!ret_info.equals("FIM"))){
                    Log.d("WSX", "wsx busca mais");
                    Carregar();

                }else{

                    Log.d("WSX", "ret_info VAZIO OU FIM, nao busca mais");

                }

                // Returning true sets the listener's loading flag, which blocks another call until
                // the item count grows past the count recorded at this call.
                return true; // ONLOADMORE É BOOLEANO
            }
        });

    }

    /**
     * Estimates the total height as row height times count plus one divider per row. For example,
     * a measured height of 100, 3 items and divider 2 give 100*3 + 3*2 = 306.
     */
    private int getListViewHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return list.getMeasuredHeight() * adapter.getCount() + adapter.getCount()* list.getDividerHeight();
    }


    //Json das faturas
    private void JSONFile(String url){


        // Parses the latest response held in page. The first element of "retorno" carries the
        // status and period totals, and rows are appended according to the status.
        Log.d("WSX", "JSONFile...");

        try {

            // json object
            JSONObject json = null;
            // json array
            JSONArray jsonarray = null;

            erroconexao = "NAO";

            // ultimooffset keeps the offset this page was requested with. offset itself is
            // overwritten by each parsed row.
            ultimooffset = offset;

            // A fresh listing (offset "0") restarts the row counter.
            if(ultimooffset.equals("0")){

                contador = 0;

            }

            // page is fetched by loadPageTask before this runs. GetHttp swallows network errors and
            // leaves page empty, so a failed request surfaces here as a parse exception and sets erroconexao.
            JSONTokener jsonTokener = new JSONTokener(page);
            json = (JSONObject)jsonTokener.nextValue();
            jsonarray = json.getJSONArray("retorno");

            // Element 0 of "retorno" is a JSON string that itself holds the info object, hence the
            // second tokenizer.
            JSONTokener jsonTokener_temp_info = new JSONTokener(jsonarray.getString(0));
            JSONObject json_temp_info = (JSONObject)jsonTokener_temp_info.nextValue();

            // getString throws when a key is missing, so each of ri, pr, vt and vtp must be
            // present or the whole page counts as a connection error.
            ret_info = json_temp_info.getString("ri");
            Log.d("WSX", "ret_info: "+ret_info);

            promolines = json_temp_info.getString("pr");
            valor_total = json_temp_info.getString("vt");


            valor_total_pagar = json_temp_info.getString("vtp");



            // The period fields are updated only when "di" is non-empty. Otherwise the previous
            // period is kept and sent again by Carregar.
            if(!json_temp_info.getString("di").equals("")){


                data_inicio = json_temp_info.getString("di");
                data_fim = json_temp_info.getString("df");


                fatura_periodo_br = json_temp_info.getString("dibr")+" até "+json_temp_info.getString("dfbr");


                total_contratos = json_temp_info.getString("tp");


                inicio_br = json_temp_info.getString("dibr");
                fim_br = json_temp_info.getString("dfbr");

            }

            Log.d("WSX Período inicio/fim ",""+data_inicio+"/"+data_fim);



            // Only SUCCESS adds data rows. FIM and VAZIO add at most one marker row, and any other
            // status adds nothing.
            if(ret_info.equals("SUCCESS")){


                Log.d("WSX", "ret_info is success: "+ret_info);
                Log.d("WSX", "lenght: "+jsonarray.length());


                // On the first page a header row with id "000" is prepended, showing the period
                // and the overdue total. Its other nine fields are blank, which keeps the lists
                // aligned.
                if(offset.equals("0")){
                    Log.d("WSX", "offset: "+offset);

                    //add a column id in position 0
                    dataAutonumArray.add("000");

                    dataPagavelArray.add("");
                    dataSituacaoArray.add("");
                    dataVencimentoArray.add("");
                    dataProdutoArray.add("");
                    dataDataPagoArray.add("");
                    dataObsArray.add("");
                    dataValorArray.add("");
                    dataFormaPagoArray.add("");
                    String valortxttemporario ="";
                    valortxttemporario = fatura_periodo_br+"<BR>             <big>Valor Total Vencido:<br>             <b>R$ "+valor_total+"</b>";


                    dataTxtArray.add(valortxttemporario);
                }


                // Every element from index 0 on is parsed as a row and must carry id, pag, anx,
                // dt, vr, eu, datapago, formapago, aut and of; any missing key aborts the parse
                // through the catch.
                for(int i=0;i<jsonarray.length();i++){


                    JSONTokener jsonTokener_temp_os = new JSONTokener(jsonarray.getString(i));
                    JSONObject json_temp_os = (JSONObject)jsonTokener_temp_os.nextValue();


                    dataAutonumArray.add(json_temp_os.getString("id"));//0 Autonum

                    dataPagavelArray.add(json_temp_os.getString("pag"));//1 Pagavel

                    dataSituacaoArray.add(json_temp_os.getString("anx"));//2 Anexo Situacao

                    dataVencimentoArray.add(json_temp_os.getString("dt"));//3 Vencimento

                    dataValorArray.add(json_temp_os.getString("vr"));//4 Valor

                    dataProdutoArray.add(json_temp_os.getString("eu"));//5 Produto ou Equipamento

                    dataDataPagoArray.add(json_temp_os.getString("datapago"));//6 Data Pago

                    dataFormaPagoArray.add(json_temp_os.getString("formapago"));//7 Forma de Pagamento cartao/boleto

                    dataObsArray.add(json_temp_os.getString("aut"));//8 Obs ou Autorizacao

                    contador++;

                    // After the loop, offset holds the last row's "of", which Carregar sends for
                    // the next page.
                    offset = json_temp_os.getString("of");


                    Log.d("WSX CONTADOR ",""+contador);


                    String valortxtarray ="";

                    // The row text is HTML-style markup: due date, bold product, then the value.
                    // For example, dt "10/05", eu "Plano", vr "50,00" give "10/05 |
                    // <b>Plano</b><br>R$ <big>…50,00…".
                    valortxtarray = json_temp_os.getString("dt")+" | <b>"+json_temp_os.getString("eu")+"</b><br>R$ <big><font color=##3CB371>"+json_temp_os.getString("vr")+"</font><br>";

                    // A PAGO status is drawn in green; any other status text is shown bold in the
                    // default color.
                    if(json_temp_os.getString("anx").equals("PAGO")){


                        valortxtarray = valortxtarray+"<b><font color=#3CB371>"+json_temp_os.getString("anx")+"</font></b>";


                    }else{

                        valortxtarray = valortxtarray+"<b>"+json_temp_os.getString("anx")+"</b>";


                    }

                    // A non-empty aut value (stored as obs) adds a "+ DETALHES" hint.
                    if(!json_temp_os.getString("aut").equals("")){

                        valortxtarray = valortxtarray+"<br><br>+ DETALHES";

                    }

                    // The pay-online hint appears only for unpaid rows whose pag flag is exactly
                    // "1".
                    if(!json_temp_os.getString("anx").equals("PAGO")){

                        if(json_temp_os.getString("pag").equals("1")){

                            valortxtarray = valortxtarray+"<br><br><font color=#FF0000>[PAGAR ONLINE]</font>";

                        }

                    }else{

                    }


                    dataTxtArray.add(valortxtarray+"");

                    Log.d("WSX ",valortxtarray);

                }


            }else{


                Log.d("WSX", "ret_info is NOT success: "+ret_info);


                // Counts responses that were not SUCCESS.
                scrollcontador++;

                Log.d("WSX", ret_info);


                // FIM appends one "000" row with the no-more-records text, so it cannot be tapped.
                if(ret_info.equals("FIM")){


                    dataAutonumArray.add("000");

                    dataPagavelArray.add("");
                    dataSituacaoArray.add("");
                    dataVencimentoArray.add("");
                    dataProdutoArray.add("");
                    dataDataPagoArray.add("");
                    dataObsArray.add("");
                    dataValorArray.add("");
                    dataFormaPagoArray.add("");

                    String valortxtarray ="";

                    valortxtarray = "NÃO HÁ MAIS REGISTROS";

                    dataTxtArray.add(valortxtarray);

                }


                // VAZIO on the first page shows a "no invoices in this period" row with id "000",
                // like the header rows, so tapping it opens nothing.
                if(ret_info.equals("VAZIO") &&(offset.equals("0"))){

                    Log.d("WSX", "ret_info is VAZIO: "+ret_info);

                    String valortxtarray ="";

                    valortxtarray = inicio_br+" até "+fim_br+"<br>NÃO HÁ FATURAS NESTE PERÍODO";


                    dataAutonumArray.add("000");

                    dataPagavelArray.add("");
                    dataSituacaoArray.add("");
                    dataVencimentoArray.add("");
                    dataProdutoArray.add("");
                    dataDataPagoArray.add("");
                    dataObsArray.add("");
                    dataValorArray.add("");
                    dataFormaPagoArray.add("");

                    dataTxtArray.add(valortxtarray);

                }


                // VAZIO after some pages appends a blank "000" row instead of the empty-period
                // message.
                if(ret_info.equals("VAZIO") &&(!offset.equals("0"))){


                    dataAutonumArray.add("000");

                    dataPagavelArray.add("");
                    dataSituacaoArray.add("");
                    dataVencimentoArray.add("");
                    dataProdutoArray.add("");
                    dataDataPagoArray.add("");
                    dataObsArray.add("");
                    dataValorArray.add("");
                    dataFormaPagoArray.add("");

                    dataTxtArray.add("");

                }

            }

        } catch (Exception e) {
            // Any parse or type failure, including an empty page after a network error, is
            // reported through erroconexao rather than thrown.
            Log.d("WSX erro json ",e.toString());
            erroconexao = "SIM";
        }

    }

    //Requisicao HTTP GET
    class GetHttp{

        /**
         * Holds the response body, and stays "" when the request fails, because the catch below
         * only logs.
         */
        public String page = "";

        /**
         * The request runs entirely inside the constructor, so it must be built off the UI thread,
         * as doInBackground does.
         */
        public GetHttp(String url) throws Exception{


            BufferedReader in = null;

            try {

                // A new client is created for every request and sends the user agent "android".
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");

                // new URI throws on characters not allowed in a URI, which also leaves page empty.
                request.setURI(new URI(url));


                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // readLine strips line endings, so the platform separator is added back after each
                // line.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                // page is assigned only after the whole body has been read, so a failure midway
                // leaves it "".
                page = sb.toString();

            } catch(Exception e) {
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


    //Voltar
    @Override
    public void onBackPressed(){
        // Back simply closes this activity.
        finish();
    }

    //Controlar Mensagens de Erro
    public void MensagemAlerta(String title,String msg){

        // Informational dialog with a single ok button that only dismisses it.
        AlertDialog.Builder alerta2 = new AlertDialog.Builder(this,R.style.EcomStyledDialog);

        alerta2.setTitle(title);
        alerta2.setMessage(msg);
        alerta2.setNeutralButton("ok", null);
        alerta2.show();


    }


    /**
     * Starts the listing over: clears every parallel list and resets the offsets, then rebuilds
     * the view and requests the first page again, which prepends a new header row. move, ret_info
     * and the period dates are left as they are.
     */
    public void Reiniciar(){

        offset = "0";
        ultimooffset = "0";
        dataAutonumArray.clear();
        dataPagavelArray.clear();
        dataSituacaoArray.clear();
        dataVencimentoArray.clear();
        dataProdutoArray.clear();
        dataDataPagoArray.clear();
        dataObsArray.clear();
        dataValorArray.clear();
        dataFormaPagoArray.clear();
        dataTxtArray.clear();
        // Called before Carregar, so Listamontar is already "1" when the response arrives and
        // onPostExecute only refreshes the adapter.
        MontaPagina();
        Carregar();
    }


    /**
     * Builds the GET URL from the current state and starts one background fetch. Each call runs a
     * new loadPageTask.
     */
    public void Carregar(){

        // move becomes "3" the first time offset is non-zero. For example, offset "0" sends
        // move=1, and after a page ending with of "20" the next call sends offset=20&move=3.
        if(!offset.equals("0")){ move = "3"; }


        String params = "cli="+cli;
        params = params+"&gsosuserid="+gsosuserid;
        params = params+"&offset="+offset;
        params = params+"&entidade="+entidade_id ;
        params = params+"&promolines="+linesbuscar;

        // inicio and fim are empty on the first request and afterwards repeat the period the
        // server returned.
        params = params+"&inicio="+data_inicio;
        params = params+"&fim="+data_fim;

        params = params+"&move="+move ;



        // Parameter values are appended as they stand.
        URL_WS = conexdb+"services/adm/ret_adm_faturamento3.php?"+params;


        Log.d("WSX", URL_WS);
        new loadPageTask().execute();

    }


    //Clique
    public void Detalhe(){

        // posicao must be a valid index for all lists. Header and marker rows never reach here
        // because the click listener filters ids "" and "000".
        Log.d("WSX detalhe",dataObsArray.get(posicao));


        try{


            // Passes all nine per-row values of the tapped index as string extras. Any failure is
            // shown in an alert instead of crashing.
            Intent i = new Intent(this,Adm_Faturamento_Detalhe.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("produto",dataProdutoArray.get(posicao));
            i.putExtra("autonum",dataAutonumArray.get(posicao));
            i.putExtra("vencimento",dataVencimentoArray.get(posicao));
            i.putExtra("valor",dataValorArray.get(posicao));

            i.putExtra("obs",dataObsArray.get(posicao));
            i.putExtra("situacao",dataSituacaoArray.get(posicao));
            i.putExtra("pagavel",dataPagavelArray.get(posicao));
            i.putExtra("datapago",dataDataPagoArray.get(posicao));
            i.putExtra("formapago",dataFormaPagoArray.get(posicao));


            startActivity(i);
        }catch(Exception erro){

            MensagemAlerta("Erro","Não foi possível avançar"+erro);

        }

    }


    public void MensagemAlertaGrave(String title,String msg){

        // Uses the framework AlertDialog with the grave-warning icon and the fixed title "Aviso".
        android.app.AlertDialog.Builder alerta = new android.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);

        alerta.setMessage(msg);
        alerta.setTitle("Aviso");
        alerta.setIcon(R.drawable.ecomalertagrave);
        alerta.setNeutralButton("ok", null);
        alerta.show();

    }


    //Mensagem que fecha a tela ao confirmar
    public void MensagemAlertaVoltar(String msg){

        android.app.AlertDialog.Builder alerta = new android.app.AlertDialog.Builder(this,R.style.EcomStyledDialog);

        alerta.setMessage(msg);
        // Confirming the dialog finishes the activity and returns to the previous screen.
        alerta.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alerta.show();

    }


    //Json para acesso servidor
    public class loadPageTask extends AsyncTask<String,Void, Void> {

        /**
         * The progress dialog is shown for every page request, including pages loaded while
         * scrolling.
         */
        protected void onPreExecute() {
            Log.d("WSX", "loadPageTask");
            super.onPreExecute();

            pd.setMessage("Carregando Dados ...");
            pd.show();

        }

        protected Void doInBackground(String... args) {

            // Only the request runs on the worker thread; JSONFile fills the lists backing the
            // adapter in onPostExecute on the UI thread.
            try {
                // Writes the outer activity's page field, which JSONFile reads after this method
                // returns.
                page = new GetHttp(URL_WS).page;
            } catch (Exception e) {
                page = "";
            }
            return null;

        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("WSX", "POST EXECUTE loadPageTask");


            if (pd!=null)

            {


                // Dismissed before parsing, so it also closes when the request or the parse
                // failed.
                pd.dismiss();
            }

            JSONFile(URL_WS);

            // On a parse error the list is neither built nor refreshed, though rows appended
            // before the failure stay in the lists.
            if(erroconexao.equals("SIM")){


                MensagemAlerta("Aviso","Houve um erro ao consultar o banco de dados.");

            }else{

                // The first successful response builds the list view. Later ones only notify the
                // existing adapter of appended rows.
                if(Listamontar.equals("0")){

                    MontaPagina();

                }else{

                    adapter.notifyDataSetChanged();

                }

            }

        }

    }


    //Incrementar Paginas
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener
    {

        /**
         * Rows still left below the visible ones when the next page is requested.
         */
        private int visibleThreshold = 5;
        /**
         * Page counter advanced each time the item count grows. It is passed to onLoadMore.
         */
        private int currentPage = 0;
        /**
         * Item count recorded when the last growth was seen. A load is considered finished once
         * the count exceeds it.
         */
        private int previousTotalItemCount = 0;
        /**
         * True while a request is considered in flight. It starts true so that the first batch of
         * rows is treated as a completed load.
         */
        private boolean loading = true;
        private int startingPageIndex = 0;

        public EndlessScrollListener() {}

        /**
         * Same as the default constructor but with a custom threshold.
         */
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        /**
         * startPage is both the first page number and the value currentPage returns to when the
         * list shrinks.
         */
        public EndlessScrollListener(int visibleThreshold, int startPage) {
            this.visibleThreshold = visibleThreshold;
            this.startingPageIndex = startPage;
            this.currentPage = startPage;
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            Log.d("WSX", "wsx onScroll");

            // If the total item count is smaller than the previous one, assume the
            // list is invalidated and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount)
            {

                // A shrinking count, for example after Reiniciar clears the lists, resets the page
                // counter. An empty list also re-arms loading so the next rows count as a finished
                // load.
                Log.d("WSX", "wsx onScroll1");
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0)
                {

                    Log.d("WSX", "wsx onScroll2");
                    this.loading = true;
                }
            }

            Log.d("WSX0", "totalItemCount "+totalItemCount);
            Log.d("WSX0", "previousTotalItemCount "+previousTotalItemCount);


            // For example, with previousTotalItemCount 0 and 21 rows arriving, loading becomes
            // false, previousTotalItemCount 21 and currentPage 1.
            if (loading && (totalItemCount > previousTotalItemCount))
            {

                //soma mais 1 na pagina
                Log.d("WSX", "wsx onScroll3");
                Log.d("WSX", "totalItemCount "+totalItemCount);
                Log.d("WSX", "previousTotalItemCount "+previousTotalItemCount);
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;


            }

            // With 21 rows and threshold 5, this fires when firstVisibleItem + visibleItemCount
            // reaches 16, for example rows 4 to 15 on screen.
            if (!loading && (firstVisibleItem+visibleItemCount+visibleThreshold >= totalItemCount))
            {

                Log.d("WSX", "wsx onScroll4");

                // The return value becomes the new loading flag. A true return waits for the count
                // to grow again before another call is possible.
                loading = onLoadMore(currentPage+1, totalItemCount);

                Log.d("WSX", "wsx onLoadMore");

            }


        }


        /**
         * Scroll state changes are ignored; paging is driven only by onScroll.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Don't take any action on changed
            Log.d("WSX", "Don't take any action on changed");
        }


        // Called when scrolling gets close to the last item
        public abstract boolean onLoadMore(int page, int totalItemsCount);



    }

}
