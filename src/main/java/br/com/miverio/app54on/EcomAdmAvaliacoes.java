/*
 * Shows a store administrator's reviews as a list that grows while the user scrolls. onCreate
 * reads the service base address, the store id and the user id from local SQLite databases, then
 * calls Carregar. Carregar builds the request URL from the current offset and starts loadPageTask.
 * Its background step JSONFile fetches and parses one page, and onPostExecute, on the UI thread,
 * merges the new rows and either builds the list once or refreshes the adapter. Near the end of
 * the list the scroll listener calls Carregar again; tapping a row opens the edit screen, and
 * onResume later marks that row as read.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * Lists a store's reviews page by page from the web service. The ArrayLists from autonum to
 * dataTxtArray are parallel: each gets one entry per row (those the adapter reads through their
 * ...Novos lists, once the page is done), so index i in any list describes the same review.
 */
public class EcomAdmAvaliacoes extends Activity {

    ArrayList<String> autonum = new ArrayList<String>();
    ArrayList<String> ecuid = new ArrayList<String>();
    ArrayList<String> pedidoid = new ArrayList<String>();
	ArrayList<String> estrela = new ArrayList<String>();
	ArrayList<String> resposta1 = new ArrayList<String>();
	ArrayList<String> comentario = new ArrayList<String>();
    ArrayList<String> lido = new ArrayList<String>();
    ArrayList<String> data = new ArrayList<String>();
	ArrayList<String> horario = new ArrayList<String>();
	ArrayList<String> classe = new ArrayList<String>();
    ArrayList<String> dataTxtArray = new ArrayList<String>();
    ArrayList<String> pedidoidNovos = new ArrayList<String>();
    ArrayList<String> estrelaNovos = new ArrayList<String>();
    ArrayList<String> lidoNovos = new ArrayList<String>();
    ArrayList<String> classeNovos = new ArrayList<String>();
    ArrayList<String> dataTxtNovos = new ArrayList<String>();

	String userid;
	String nomebancousuario="Usuario";
	SQLiteDatabase bancodadosusuario = null;
	String nomebanco="MiveRio";
	SQLiteDatabase bancodados = null;
	Cursor cursor;
	/**
	 * Running count of rows parsed across all pages; it is never reset, not even by Reiniciar.
	 */
	int contador=0;
	private String URL_WS;
	/**
	 * Stays "0" until MontaPagina first builds the list and sets it to "1". onPostExecute checks
	 * it to choose between building the list and only notifying the adapter.
	 */
	String Listamontar="0";
	private ProgressDialog pd;

	/**
	 * Page size, sent to the service as the promolines query parameter, so each request asks for
	 * 10 rows.
	 */
	String linesbuscar="10";
	String filtro="";
	String selectedValue = "";
	String msg="";
	/**
	 * Starts as "Failure", so if the first page never parses, onPostExecute takes the branch that
	 * shows nothing. JSONFile leaves it unchanged on any exception, and onBackPressed also reads
	 * it.
	 */
	String ret_info = "Failure";
	/**
	 * Base address read from the config table in onCreate. Carregar puts it in front of every
	 * request path, so if the read fails the URL starts with the bare path.
	 */
	String conexdb="";
	
	/**
	 * Paging cursor sent with each request. JSONFile replaces it with the "offset" field of the
	 * last parsed row, and Reiniciar puts it back to "0".
	 */
	String offset= "0";
	String ultimooffset= "0";
	String promolines = "0";
    String start = "";

    private String page;
    private ArrayAdapter<String> MyEcomadapter;
    ListView listview;
    String gsosuserid="";
    String ecomlojaid="";
    /**
     * Index of the tapped row. The click listener sets it before EcomAdmEditar or
     * EcomAdmPedidoStatus read the parallel lists at that index.
     */
    int posicao;
    String moip_status_pagto="";

    String retornomoip="SEM RETORNO";
    String PUBLIC_KEY="";
    String moipid="";
    int scrollcontador=0;
    String permiteavaliar="";

    String msgadm;
    String msgaviso;
    String msgerrodebug;

    String cli;
    String moip_id_pagto;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.listjustlist);
        setTitle("Carregando...");

        // When this string resource is "On", the title shows the class name instead of the screen
        // title.
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        try{
            // Reads the config row. If the table is empty or missing, the exception is only logged
            // and conexdb stays "". The finally block closes the handle before the next block
            // reopens it.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }catch(Exception erro){
            Log.d("WSX","Erro ao buscar CONEXDB");
        }finally {
            bancodados.close();
        }

        pd = new ProgressDialog(EcomAdmAvaliacoes.this,
                R.style.EcomStyledDialog);

		Log.d("WSX ACTITIVY","********************* EcomAdmAvaliacoes (flow)");

        if (msgerrodebug.equals("On")) {
            setTitle("EcomAdmAvaliacoes");
        }else{
            setTitle("AVALIAÇÕES / MENSAGENS");
        }

		try{
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			// Blanks the temp_varios hand-off row. onResume runs right after onCreate, before any
			// data arrives, and texto '' keeps it from indexing the still empty lido list.
			bancodados.execSQL("UPDATE temp_varios SET numero = 0,texto=''");

        }finally{
			bancodados.close();
		}
		
		try{
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * FROM ecomlojistaadmin", null);
            // The store id is read only when exactly one admin row exists; with zero or several
            // rows it stays "" and is sent empty.
            if(cursor.getCount()==1){
			    cursor.moveToFirst();  
			    ecomlojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));  
                Log.e("WSX","ECOMLOJAID "+ecomlojaid);
            }else{
                Log.e("WSX","ERRO AO BUSCAR ECOMLOJAID" );
            }
			
			// The user id comes from column free1 of the login table in the separate user
			// database, again only when exactly one row exists.
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
			cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
			if(cursor.getCount()==1){
				cursor.moveToFirst();
                gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }            
        }catch(Exception e){
            Log.e("WS",e.toString());
        }

        // Requests the first page; the scroll listener requests later pages.
        Carregar();
        
    }
   
    /**
     * Applies what the edit screen left behind. It reads the first temp_varios row, and when texto
     * is non-empty it treats numero as a list index and sets lido there to "1", so the adapter
     * draws the read icon. For example, numero 3 with any non-empty texto redraws row 3 with
     * lido1.
     */
    public void onResume() {
    	
		super.onResume();

        Log.d("WSX","resumindo, gera novamente a lista");

        String txt = "";
        int numero =0;
       
        try{            
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor   = bancodados.rawQuery("SELECT numero,texto FROM temp_varios", null);
            if (cursor.moveToFirst()) {
                numero = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                txt = cursor.getString(cursor.getColumnIndexOrThrow("texto"));    
                if(!txt.equals("")){
                	 Log.d("WSX"," alterando celula como lido "+txt+ " da celula "+numero);
                     lido.set(numero, "1");
                     MyEcomadapter.notifyDataSetChanged();
                }
            } 
        }finally{
            bancodados.close();            
        }

    }
    
    /**
     * Builds the ListView once. The adapter wraps the shared lists; pedidoid sets the row count
     * and dataTxtArray supplies the date text. The method also attaches the click and scroll
     * listeners, and setting Listamontar makes later pages refresh the list instead of rebuilding
     * it.
     */
    public void MontaPagina(){
        
        Listamontar="1";

        ListView listview = (ListView) findViewById(R.id.listfeed);
        MyEcomadapter = new EcomAdmAvaliacoesAdapter(this,pedidoid,lido,dataTxtArray,estrela,ecuid,classe);
        listview.setAdapter(MyEcomadapter);    
                
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			
                posicao = position;

                // Rows whose review id is empty do not open the editor.
                if(!autonum.get(posicao).equals("")){                    
                    EcomAdmEditar();
                }
    		}
    		
    	});

        // Uses the default threshold of 5 rows. Because onLoadMore always returns true, the
        // listener waits until the item count grows before it can ask again.
        listview.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                // Triggered only when new data needs to be appended to the list
                Log.d("WSX","wsx setOnScrollListener");

                Log.d("WSX","wsx busca mais");
                Carregar();

               return true; // ONLY if more data is actually being loaded; false otherwise.
            }
        });

    } // FIM MONTAR PAGINA
    
    /**
     * Multiplies the list's own measured height by the row count and adds one divider per row. For
     * example, a height of 100, 3 rows and a divider of 2 give 3*100 + 3*2 = 306.
     */
    private int getListViewHeight(ListView listview) {
        ListAdapter adapter = listview.getAdapter();

        int totalHeight = listview.getMeasuredHeight() * adapter.getCount()
                + (listview.getDividerHeight() * adapter.getCount());

        return totalHeight;

    }
    
    /**
     * Runs on the background thread. The lists the adapter reads get their rows through the
     * ...Novos lists, which onPostExecute moves in on the UI thread; the others are appended to
     * directly. Any parse or network error is only logged, and ret_info keeps its previous value.
     */
    private void JSONFile(String URL_WS){

        int qntlistaantes = autonum.size();

    	try{

            // Records the offset this request is using before the loop overwrites offset.
            ultimooffset = offset;
            // GetHttp leaves page as "" on a network error. Parsing "" then throws, so control
            // lands in the catch below with ret_info unchanged.
            page = new GetHttp(URL_WS).page;
            // The reply must be an object whose "retorno" array holds one element per row. Each
            // element is turned to text with getString and parsed again.
            JSONArray jArray = ((JSONObject)new JSONTokener(page).nextValue()).getJSONArray("retorno");
            JSONObject json_data = null;

            // The status comes from field "ri" of the first element. On Success that same element
            // is also the first review, because the loop starts at index 0.
            ret_info = ((JSONObject)new JSONTokener(jArray.getString(0)).nextValue()).getString("ri");

            if(ret_info.equals("Success")){
                Log.d("WSX ret info",ret_info);
                Log.d("WSX","lenght: "+String.valueOf(jArray.length()));

                for(int i=0;i<jArray.length();i++){

                    json_data = (JSONObject)new JSONTokener(jArray.getString(i)).nextValue();
                    
                    // These are overwritten on every row, so after the loop they hold the last
                    // row's values. If the last row carries offset "20", the next Carregar sends
                    // offset=20.
                    offset = json_data.getString("offset");
                    promolines = json_data.getString("promolines");

                    // The review id goes into both autonum and ecuid, keeping those two lists the
                    // same length as the others.
                    autonum.add(json_data.getString("id"));
                    ecuid.add(json_data.getString("id"));
                    pedidoidNovos.add(json_data.getString("pd"));
                    estrelaNovos.add(json_data.getString("es"));
                    resposta1.add(json_data.getString("r1"));
                    comentario.add(json_data.getString("txt"));                    
                    lidoNovos.add(json_data.getString("li"));
                    data.add(json_data.getString("da"));
                    horario.add(json_data.getString("h"));
                    classeNovos.add(json_data.getString("ce"));
                    
                    qntlistaantes=autonum.size();

                    contador++;

                    Log.d("WSX CONTADOR ",""+contador);

                    // Builds the HTML date cell: the "h" value, a break, the "da" value in black,
                    // then two breaks. The adapter shows it under its "Data:" label.
                    String dataSize = "<font color=#000000>";
                    dataSize = dataSize+json_data.getString("h")+"<br>"+json_data.getString("da")+"</font><br>";

                    String dataTxt = dataSize+"<br>";

                    dataTxtNovos.add(dataTxt);

                    Log.d("WSX ",dataTxt);

                }

            }else{

                // Counts responses whose status was not Success.
                scrollcontador++;

                Log.d("WSX","wsx failure");
           
            }    	

    	}catch(Exception erro){
    		Log.d("WSX erro json ",erro.toString());
        
        }
        
    } //JSONFile
    
    /**
     * When the last status was "Vazio" the screen finishes directly; otherwise the default back
     * handling runs.
     */
    @Override
    public void onBackPressed(){

        if(ret_info.equals("Vazio")){
            finish();
        }else{
            super.onBackPressed();
        }

    }
    
    /**
     * Shows a notice whose OK button calls Reiniciar, reloading the list from the first page.
     */
    public void AvisoContinuar(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ConvStyledDialog);
         
        builder.setMessage("VENDA CANCELADA");
         
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
     
                public void onClick(DialogInterface dialog, int which) {
                    Reiniciar();

                }
        });

        builder.show();
         
    }

    public void MensagemAlerta(String titulo, String texto){

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);

        builder.setMessage(texto);

        builder.setNeutralButton("ok", null);

        builder.show();


    }
    
    /**
     * Resets paging and empties the lists, then requests page one. Listamontar stays "1", so the
     * fresh rows appear through notifyDataSetChanged on the existing adapter.
     */
    public void Reiniciar(){
        
    	offset="0"; 
        ultimooffset="0";

        autonum.clear();
        ecuid.clear();
        pedidoid.clear();
        estrela.clear();
        resposta1.clear();
        comentario.clear();
        lido.clear();
        data.clear();
        horario.clear();
        classe.clear();
        dataTxtArray.clear();

        Carregar();
    }

    /**
     * Builds the request by plain concatenation; with the initial offset the query ends in
     * &offset=0&promolines=10. URL_WS is stored in the field because loadPageTask reads it from
     * there.
     */
    public void Carregar(){
        
    	URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_avaliacoes_flow.php?gsosuserid="+gsosuserid;
        URL_WS = URL_WS+"&ecomlojaid="+ecomlojaid;
        URL_WS = URL_WS+"&offset="+offset;
        URL_WS = URL_WS+"&promolines="+linesbuscar;
        Log.d("WSX",URL_WS);
        new loadPageTask().execute();
        
    }

    /**
     * Performs a blocking GET inside its constructor, so it must run off the UI thread, as it does
     * inside loadPageTask. The caller reads page afterwards, and on any failure page stays "".
     */
    class GetHttp {
    
        public String page = "";

        public GetHttp(String address) throws Exception {

            BufferedReader reader = null;

            try {

                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(address));

                HttpResponse response = client.execute(request);

                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Each line read is followed by the platform line separator, so line breaks in the
                // body are kept in page.
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = reader.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }

                reader.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();

            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }
    
    /**
     * Opens the edit screen for the tapped review, passing the order id, the review id as "ref"
     * and the list index as the int extra "indexlista".
     */
    public void EcomAdmEditar(){

        Intent act = new Intent(this, EcomAdmAvaliacoesEditar.class);
        act.setAction(Intent.ACTION_MAIN);
        act.putExtra("contador", "0");
        act.putExtra("pedidoid", pedidoid.get(posicao));
        act.putExtra("ref", autonum.get(posicao));
        act.putExtra("indexlista", posicao);
        act.putExtra("origem", "ecomadmavaliacoes");        
        startActivity(act);

    }

    /**
     * Opens the order screen for the order at posicao.
     */
    public void EcomAdmPedidoStatus(){

        Intent act = new Intent(this, EcomAdmPedido.class);
        act.setAction(Intent.ACTION_MAIN);
        act.putExtra("contador", "0");
        act.putExtra("pedidoid",   pedidoid.get(posicao));
        act.putExtra("origem", "ecommeuspedidosadm");        
        startActivity(act);

    }

    /**
     * Shows msg in a warning dialog; OK finishes the activity.
     */
    public void AvisoVoltar(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
                
        builder.setTitle("Aviso");
        builder.setMessage(msg);
        builder.setIcon(R.drawable.ecomalerta);    

        // Adicionar o botão
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Criar o AlertDialog
        AlertDialog dialog = builder.show();        

    }

    /**
     * Shows a progress dialog, runs JSONFile in the background, then merges and displays rows on
     * the UI thread. execute gets no arguments; the URL comes from the URL_WS field that Carregar
     * sets.
     */
    public class loadPageTask extends AsyncTask<String,
			Void, Void> {

        @Override
        protected void onPreExecute() {

          super.onPreExecute();

          pd.setMessage("Carregando Dados ...");
          pd.show();
          
        }

        protected Void doInBackground(String... args) {

          JSONFile(URL_WS);

          return null;
        }

        @Override
        protected void onPostExecute(Void result) {

          super.onPostExecute(result);

          if(pd!=null){
            pd.dismiss();
          }

          // The adapter's lists change only here, on the UI thread, and only after the parse is
          // done, so the ListView never sees a half-added page.
          pedidoid.addAll(pedidoidNovos);
          pedidoidNovos.clear();
          estrela.addAll(estrelaNovos);
          estrelaNovos.clear();
          lido.addAll(lidoNovos);
          lidoNovos.clear();
          classe.addAll(classeNovos);
          classeNovos.clear();
          dataTxtArray.addAll(dataTxtNovos);
          dataTxtNovos.clear();

          // "Vazio" shows the no-reviews message and a dialog that closes the screen. "Failure",
          // including the initial value when the first fetch fails, does nothing. Any other
          // status, such as Success, builds or refreshes the list.
          if(ret_info.equalsIgnoreCase("Vazio")){
              msg="Você ainda não tem avaliações.";
              AvisoVoltar();

          }else if(ret_info.equalsIgnoreCase("Failure")){            
              
          }else{

              if(Listamontar.equals("0")){
                  Log.d("WSX >>>>> ", "MONTAR");
                  MontaPagina();  
              } else {
                  Log.d("WSX >>>>> ", "NOTIFY");
                  MyEcomadapter.notifyDataSetChanged();
              }

          }
                    
        }

    } // loadPageTask

    /**
     * Tracks the item count so that one scroll burst asks for one page. For example, when the
     * first 10 rows arrive the count rises from 0, loading turns false and currentPage becomes 1.
     * Once 0 + 6 visible + 5 >= 10, onLoadMore runs and loading turns true again until the count
     * goes above 10.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    // The minimum number of items to have below your current scroll position
    // before loading more.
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
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        Log.d("WSX","wsx onScroll");
        
        // If the total item count is zero and the previous isn't, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) { this.loading = true; }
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
            // The return value becomes loading. Since this screen's override returns true, a fetch
            // that adds no rows leaves the count unchanged, loading stays true and no further load
            // fires.
            loading = onLoadMore(currentPage + 1, totalItemCount);
            Log.d("WSX","wsx onLoadMore");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Don't take any action on changed
    }

    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
    
    
    

}
