/*
 * Shows a paged list of one store's messages fetched as JSON from a web service, and lets the
 * admin open a message for editing. onCreate reads the service base address from the local config
 * table, zeroes temp_varios, reads the store id and user id from two local databases, then calls
 * Carregar. Carregar builds the request URL from offset and the page size and starts loadPageTask.
 * The task's background step parses the "retorno" array into parallel lists, staging the display
 * columns in the ...Novos lists; onPostExecute moves them into the lists the adapter reads, then
 * builds the page once or notifies the adapter. Scrolling near the end calls Carregar again with
 * the offset the server returned, and onResume copies read/replied flags left in temp_varios into
 * the row at the stored index.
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
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmMensagens extends Activity {
    /**
     * Index of the last clicked row; Opcao and EcomAdmMensagensEditar use it to read the parallel
     * lists.
     */
    int posicao;
    ListView listview;
    /**
     * Parallel lists: index i in each one refers to the same message. autonum, ecuid, comentario,
     * data and horario are appended directly on the background thread.
     */
    ArrayList<String> autonum = new ArrayList<String>();
    ArrayList<String> ecuid = new ArrayList<String>();
    ArrayList<String> ecnome = new ArrayList<String>();
    ArrayList<String> comentario = new ArrayList<String>();
    ArrayList<String> lido = new ArrayList<String>();
    ArrayList<String> respondido = new ArrayList<String>();
    ArrayList<String> data = new ArrayList<String>();
    ArrayList<String> horario = new ArrayList<String>();
    ArrayList<String> dataTxtArray = new ArrayList<String>();
    /**
     * Staging lists filled by JSONFile off the UI thread; onPostExecute appends them to ecnome,
     * lido, respondido and dataTxtArray and clears them, so the adapter's lists change only on the
     * UI thread.
     */
    ArrayList<String> ecnomeNovos = new ArrayList<String>();
    ArrayList<String> lidoNovos = new ArrayList<String>();
    ArrayList<String> respondidoNovos = new ArrayList<String>();
    ArrayList<String> dataTxtNovos = new ArrayList<String>();
    private ArrayAdapter<String> MyEcomadapter;
    /**
     * Raw response body of the last request.
     */
    private String page;
    private String URL_WS;
    private ProgressDialog pd;
    String msgaviso, msgerrodebug, msgadm, cli, userid;
    Cursor cursor;
    String nomebancousuario="Usuario";
    SQLiteDatabase bancodadosusuario=null;
    String nomebanco="MiveRio";
    SQLiteDatabase bancodados=null;

    int contador=0;
    /**
     * Listamontar stays "0" until MontaPagina runs and is "1" afterwards, so later pages only
     * notify the adapter; linesbuscar is the page size sent as promolines.
     */
    String Listamontar="0", linesbuscar="10", filtro="", selectedValue="";


    /**
     * ret_info holds the "ri" status of the last parsed response and starts as "FAILURE"; conexdb
     * is the base URL prefix read from the config table.
     */
    String msg="", ret_info = "FAILURE", conexdb = "";
    /**
     * offset is sent with each request and replaced by the "offset" field of every row received,
     * so the next request starts where the server says.
     */
    String offset="0", ultimooffset="0", promolines="0";
    String start="", gsosuserid="", ecomlojaid = "";
    int scrollcontador = 0;
    String permiteavaliar="";

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listjustlist);
        setTitle("Carregando...");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);


        // If the config table or its row is missing, the exception is only logged and conexdb
        // stays "".
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch(Exception tabela){
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }


        pd = new ProgressDialog(EcomAdmMensagens.this, R.style.EcomStyledDialog);


        Log.e("WSX ACTITIVY", "********************* EcomAdmMensagens (flow) *********************");


        // The msgerrodebug resource set to "On" shows the class name as the title.
        if(msgerrodebug.equals("On")) {
            setTitle("EcomAdmMensagens");
        } else {
            setTitle("MENSAGENS");
        }

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // Resets the shared temp_varios row so onResume does not apply read/replied flags left
            // over from an earlier visit.
            bancodados.execSQL("UPDATE temp_varios SET numero = 0,texto='',texto1=''");
        }finally{
            bancodados.close();
        }

        try {

            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * FROM ecomlojistaadmin", null);
            // Only exactly one row is accepted; with zero or several rows, ecomlojaid stays "" and
            // is sent empty.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();

                ecomlojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
                Log.d("WSX", "ECOMLOJAID " + ecomlojaid );

            } else {
                Log.d("WSX", "ERRO AO BUSCAR ECOMLOJAID");
            }

            // Column free1 of the login table supplies the gsosuserid sent to the service.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        } catch (Exception tabela) {
            Log.e("WS", tabela.toString());
        }



        // Requests the first page, with offset "0".
        Carregar();



    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("WSX", "resumindo, gera novamente a lista");


        // onResume also runs right after onCreate; temp_varios was just zeroed then, so both flags
        // are '' and nothing changes.
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT numero,texto,texto1 FROM temp_varios", null);
            if(cursor.moveToFirst() ){

                int numero = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                String valorlido = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                String valorrespondido = cursor.getString(cursor.getColumnIndexOrThrow("texto1"));

                // Only a "1" in either column triggers an update; e.g. numero 3, texto "1", texto1
                // "" sets lido[3] to "1" and respondido[3] to "".
                if(valorlido.equals("1") || valorrespondido.equals("1")) {

                    Log.d("WSX", " alterando celula como lido " + valorlido + " da celula " + numero);
                    Log.d("WSX", " alterando celula como respondido " + valorrespondido + " da celula " + numero);

                    lido.set(numero, valorlido);
                    respondido.set(numero, valorrespondido);

                    // Clears the flags so the same change is not applied again on the next resume;
                    // numero is left as it is.
                    bancodados.execSQL("UPDATE temp_varios SET texto='', texto1=''");

                    MyEcomadapter.notifyDataSetChanged();
                }
            }
        }finally{
            bancodados.close();
        }


    }


	//-------------- Monta lista, carrega List Adapter ----------------//
    public void MontaPagina() {
	
	// Marks the list as built, so later pages take the notify branch in onPostExecute instead of
	// calling this again.
	Listamontar = "1";
	
    ListView listview = (ListView) findViewById(R.id.listfeed);
    // The adapter holds the same list objects that onPostExecute moves each page's rows into
    // (JSONFile fills the ...Novos lists), so a later notifyDataSetChanged shows new rows.
    MyEcomadapter = new EcomAdmMensagensAdapter(this,lido,respondido,ecnome,dataTxtArray);
    listview.setAdapter(MyEcomadapter);

    	
    	
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick(AdapterView<?> listview, View view,
        				 int position, long id) {

       				posicao = position;

       				// Rows whose id is empty are not opened.
       				if(!autonum.get(posicao).equals("")) {
                        EcomAdmMensagensEditar();
                    }

        		}
	          
	    	});

        // Each time the user scrolls within the threshold of the end, the next page is requested
        // with the current offset; returning true keeps the listener waiting until the row count
        // grows.
        listview.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                Log.d("WSX", "wsx setOnScrollListener");
                Log.d("WSX", "wsx busca mais");


                Carregar();
                return true; // ONLY if more data is actually being loaded; false otherwise.
            }
        });


    }

    //-------------- Calcula altura do ListView ----------------//
    private int getListViewHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Multiplies the item count by the list's own measured height plus the divider; e.g. 10
        // items, 80 px height and 2 px divider give 820.
        int totalHeight = (adapter.getCount() * list.getMeasuredHeight()) + (adapter.getCount() * list.getDividerHeight());

        return totalHeight;
    }



    //-------------- RUN BUSCA REMOTO -------------// 
    public void run_busca_remoto() {
    	
    	JSONFile(URL_WS);
    	
	}
    
    
    //-------------- CARREGA JSON -------------// 
    private void JSONFile(String URL)
    {
        try {
        	
        	// Keeps the offset this request was sent with, before the rows overwrite offset.
        	ultimooffset = offset;
    	    // GetHttp leaves page as "" when the request fails; the tokenizer then throws, the
    	    // catch below only logs it, and ret_info keeps its previous value.
    	    page = new GetHttp(URL).page;
    	    JSONArray dataJsonArr = null;
    	
    	    JSONObject ob = (JSONObject) new JSONTokener(page).nextValue();
    	    dataJsonArr = ob.getJSONArray("retorno");
    	    
   	   		// Each element of "retorno" is itself a JSON-encoded string, hence a second tokenizer;
   	   		// the status is the "ri" field of the first element.
   	   		ret_info = ((JSONObject) new JSONTokener(dataJsonArr.getString(0)).nextValue()).getString("ri");
    	    
    	    
		    if(!ret_info.equals("SUCCESS")) { 
                // Counts responses whose status is not SUCCESS; no rows are added for them.
                scrollcontador++;

                Log.d("WSX", "wsx failure");





            } else {
	
		   		Log.d("WSX ret info",ret_info);
		   		Log.d("WSX","lenght: "+dataJsonArr.length());
    	    	
    		   	// On SUCCESS every element, the first included, is read as a message row.
    		   	for (int iContador = 0; iContador < dataJsonArr.length(); iContador++){



                    JSONTokener json_tokens = new JSONTokener(dataJsonArr.getString(iContador));
               		JSONObject json_data = (JSONObject) json_tokens.nextValue();


               		// Overwritten for each row, so after the loop offset and promolines hold the
               		// last row's values.
               		offset = json_data.getString("offset");
                    promolines = json_data.getString("promolines");

                    autonum.add(json_data.getString("id"));
                    ecuid.add(json_data.getString("id")); // igual ao reg id
                    ecnomeNovos.add(json_data.getString("ecnome"));
                    comentario.add(json_data.getString("txt"));
                    lidoNovos.add(json_data.getString("li"));
                    respondidoNovos.add(json_data.getString("re"));
                    data.add(json_data.getString("da"));
                    horario.add(json_data.getString("h"));


                    int count = autonum.size();



                    contador ++;
                    Log.d("WSX CONTADOR ", "" + contador);
                    // Builds the HTML block the adapter shows under "Data:": time, a break, the
                    // date in black, then two more breaks.
                    String item = "" +
                            "" + "<font color=#000000>" +
                            json_data.getString("h") + "<br>" +
                            json_data.getString("da") +
                            "</font><br>";

                    String dataTxt = item + "<br>";
                    dataTxtNovos.add(dataTxt );
                    Log.d("WSX ", dataTxt );

            	}
            
		   	}
		   	
        } catch (Exception e) {
			Log.d("WSX erro json ",e.toString()); 
		}
		    
    }
    
	/**
	 * Performs a blocking GET in its constructor and keeps the body in page, so it must run off
	 * the main thread, as loadPageTask does; a request error is logged and leaves page as "".
	 */
	class GetHttp
	{	
		public String page = "";
		
		@SuppressWarnings("deprecation")
        public GetHttp(String url)
		throws Exception
		{
			BufferedReader br = null;
			try 
			{
					HttpClient cliente = new DefaultHttpClient();
					cliente.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
					HttpGet httpget = new HttpGet();
					httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
					
					httpget.setURI(new URI(url));
					HttpResponse resposta = cliente.execute(httpget);
					
					br = new BufferedReader(new InputStreamReader(resposta.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					// Every line, the last one included, gets the platform line separator
					// appended, so the body keeps its line breaks.
					String separar = System.getProperty("line.separator");
					
		    		Log.d("GetHttp", "Iniciando leitura de buffer.");
		    		
					while ((line = br.readLine()) != null)
					{
						sb.append(line + separar);
						Log.d("GetHttp", sb.toString());
					}
		    		br.close();
		    		Log.d("GetHttp", "Leitura de buffer finalizada");
		    		page = sb.toString();
			}
			catch(Exception e)
			{
				Log.e("GetHttp", e.toString());
			}
			finally
			{
				if(br != null)
				{
					try
					{
						br.close();
					}
					catch(IOException ex)
					{
						Log.e("GetHttp", ex.toString());
					}
				}
			}
		}
	}

    //-------------- Ao pressionar voltar ----------------//
    public void onBackPressed() {

        // With status "VAZIO" the activity is closed with finish(); otherwise the default back
        // handling runs.
        if(ret_info.equals("VAZIO")){

            finish();

        } else {

            super.onBackPressed();
        }
    }

    //-------------- Opcao OFERTA App  ----------------// 
    public void Opcao(){   
    	
    	// Reads the row chosen by the last click through posicao.
    	String detalhes = 
				"\nData Compra: "+ data.get(posicao) +
				"\n: "+ horario.get(posicao)+")\n";
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmMensagens.this, R.style.ConvStyledDialog);                        
    	builder.setTitle("DETALHES");
    	builder.setMessage(detalhes);
    	  

		// Both buttons have empty handlers, so pressing them only dismisses the dialog.
		builder.setNegativeButton("             ALTERAR STATUS", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		
		builder.setPositiveButton("             + DETALHES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setNeutralButton("              ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
			}
		});

		// setNeutralButton replaces the neutral button set just above, so VOLTAR is the one shown.
		builder.setNeutralButton("             VOLTAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
			}
		});
		

		builder.show();
    }
    
    
    
//-------------- AVALIAR ----------------// 
    public void Avaliar() {
        
    	try {
    		
    		Intent it = new Intent(this, Avaliar.class);     
    		it.setAction(Intent.ACTION_MAIN);
    		
    		// Fixed codes plus an empty ecomuser_id are passed to the rating screen; any exception
    		// opening it is shown in an alert.
    		it.putExtra("market_cod", "1");
    		it.putExtra("gsosuser_id", userid);
    		it.putExtra("guia_cod", "56");
    		it.putExtra("ecomuser_id", "");
    		
    		
    		
    	    startActivity(it);
    	    
        }catch (Exception e) {
        	MensagemAlerta("Erro", "Erro ao abrir." + selectedValue + e);
        }
	}

    
	
	
    
    
    
    //-------------- Aviso CONTINUAR ----------------// 
    public void AvisoContinuar()	{
            
    	AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmMensagens.this, R.style.ConvStyledDialog);
    	builder.setMessage("VENDA CANCELADA");

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
            
			    // OK reloads the list from the first page through Reiniciar.
			    Reiniciar();
				
			}
		});
		builder.show();
		
    }
    
    
    //-------------- Mensagem Alerta ----------------// 
    public void MensagemAlerta(String Title, String msgdialog)	{

    	
    	AlertDialog.Builder builder2 = new AlertDialog.Builder(EcomAdmMensagens.this, R.style.EcomStyledDialog);
    	builder2.setMessage(msgdialog);

    	// A null listener makes the button only dismiss the dialog.
    	builder2.setNeutralButton("ok", null);
		builder2.show();
		
    }
    

    //-------------- Reiniciar variaveis ----------------//
    public void Reiniciar(){

        // Resetting offset and emptying the lists makes the next Carregar start at the first page;
        // the smaller row count makes EndlessScrollListener reset its page counter.
        offset="0";
        ultimooffset=offset;

        autonum.clear();
        ecnome.clear();
        comentario.clear();
        lido.clear();
        respondido.clear();
        data.clear();
        horario.clear();
        dataTxtArray.clear();

        Carregar();

    }
    
	//-------------- Carregar ----------------// 
    public void Carregar()	{

        String urlrecursovariaveis = "";



        // OFFSET
        urlrecursovariaveis = urlrecursovariaveis+"&offset="+offset;
        // END

        // PROMO LINES
        urlrecursovariaveis = urlrecursovariaveis+"&promolines="+linesbuscar;
        // END

        URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_mensagens_flow.php?gsosuserid="+gsosuserid+"&ecomlojaid="+ecomlojaid+urlrecursovariaveis;

        Log.d("WSX", URL_WS);
        // Every call starts a new task, which shows the progress dialog until its result is
        // applied.
        new loadPageTask().execute();

    }
    
    
    
  //-------------- AUTO RECALL LIST SCROLL ----------------//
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

        /**
         * loading starts true and previousTotalItemCount at 0, so the first scroll event with rows
         * only records the count and moves to page 1 instead of loading.
         */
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

        // This happens many times a second during a scroll, so be wary of the code you place here.
        // We are given a few useful parameters to help us work out if we need to load some more data,
        // but first we check if we are waiting for the previous load to finish.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            Log.d("WSX", "wsx onScroll");
            // If the total item count is zero and the previous isn't, assume the
            // list is invalidated and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) { this.loading = true; }
            }
            // If it's still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }

            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
                // E.g. first visible 2, 5 visible, threshold 5 and 12 rows give 12 >= 12, so a
                // load starts; its return value becomes loading and blocks further loads until the
                // row count grows.
                loading = onLoadMore(currentPage + 1, totalItemCount);
                Log.d("WSX", "wsx onLoadMore");


            }
        }

        // Defines the process for actually loading more data based on page
        // Returns true if more data is being loaded; returns false if there is no more data to load.
        public abstract boolean onLoadMore(int page, int totalItemsCount);

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Don't take any action on changed
        }
    }

    //-------------- Editar ----------------//
    public void EcomAdmMensagensEditar(){

        Intent it = new Intent(this, EcomAdmMensagensEditar.class);
        it.setAction(Intent.ACTION_MAIN);
        it.putExtra("contador", "0");
        it.putExtra("lojaid", ecomlojaid);
        // ref carries the message id and indexlista the row position as an int extra.
        it.putExtra("ref", autonum.get(posicao));
        it.putExtra("indexlista", posicao );
        it.putExtra("origem", "ecomadmmensagens");


        startActivity(it);
    }


    //-------------- Carrega dados em segundo plano -------------//
    public class loadPageTask extends AsyncTask<String, Void, Void>
    {  
        @Override  
        protected void onPreExecute() {  
              super.onPreExecute();

              pd.setMessage("Carregando Dados ...");
              pd.show();

        }  

          

      @Override  
      protected Void doInBackground(String... params) {
    	  
    	  // Network and parsing run on the worker thread; the adapter's lists are not touched
    	  // here, only the staging lists.
    	  run_busca_remoto();
    	  
        return null;  
      }   
      
      @Override  
      protected void onPostExecute(Void result) {
          super.onPostExecute(result);

          if (pd != null)
              pd.dismiss();

          // Staged values are moved on the UI thread before any notify; this runs for every
          // outcome, appending nothing when no rows were parsed.
          ecnome.addAll(ecnomeNovos);
          ecnomeNovos.clear();
          lido.addAll(lidoNovos);
          lidoNovos.clear();
          respondido.addAll(respondidoNovos);
          respondidoNovos.clear();
          dataTxtArray.addAll(dataTxtNovos);
          dataTxtNovos.clear();

          	// "Vazio" in any letter case means the store has no messages: a notice is shown and
          	// its OK closes the activity.
          	if (ret_info.equalsIgnoreCase("Vazio")){

                msg = "Você ainda não tem mensagens.";
                AvisoVoltar();


            }
          	else if (!ret_info.equalsIgnoreCase("Failure")){

                if(Listamontar.equals("0")){
                  	Log.d("WSX >>>>> ","MONTAR");
                    MontaPagina();
                } else {
                	Log.d("WSX >>>>> ","NOTIFY");
                    MyEcomadapter.notifyDataSetChanged();

                }


          	}


      }
    }
    
    //-------------- Aviso VOLTAR ----------------// 
    public void AvisoVoltar()	{
            
    	AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmMensagens.this, R.style.EcomStyledDialog);
    	builder.setTitle("Aviso");
    	builder.setMessage(msg);
    	builder.setIcon(R.drawable.ecomalerta);
    	
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
            
				finish();

			}
		});
		builder.show();
    }    
    
    
}
