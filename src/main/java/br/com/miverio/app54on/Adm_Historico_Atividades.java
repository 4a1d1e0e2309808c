/*
 * Shows a paged list of activity-history entries fetched as JSON from a web service, whose base
 * address comes from the local "MiveRio" database and whose user and client identifiers come from
 * the "Usuario" database. onCreate reads that configuration and calls Carregar, which builds
 * URL_WS and starts JsonCarregar; the task fetches through GetHttp, parses rows in
 * JsonCarregarFile, and on the UI thread appends them to parallel lists before either building the
 * list (MontaPagina) or notifying the adapter. Scrolling near the end calls Carregar again through
 * EndlessScrollListener, and tapping a row runs CarregarDetalhes and JsonDetalhe to show an HTML
 * detail dialog. Refresh and Reiniciar clear the lists and bump geracao, so rows from loads
 * started earlier are not appended. The tasks communicate through shared activity fields such as
 * URL_WS, ret_info, erro_conexao and offset.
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
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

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

public class Adm_Historico_Atividades extends Activity{


    /**
     * Created in MontaPagina and null before it runs; code that may run before the first build
     * checks it for null.
     */
    private ArrayAdapter<String> MyEcomadapter;
	private ProgressDialog pd;
	ListView listView;
	/**
	 * Parallel lists: index i in each list describes the same row, because onPostExecute appends
	 * to each of them together and Reiniciar and Refresh clear each of them together.
	 */
	ArrayList<String> autonum = new ArrayList<String>();
	ArrayList<String> pedidoid = new ArrayList<String>();
	ArrayList<String> ecuid = new ArrayList<String>();
	ArrayList<String> ecnome = new ArrayList<String>();
	ArrayList<String> comentario = new ArrayList<String>();
	ArrayList<String> lido = new ArrayList<String>();
	ArrayList<String> bot = new ArrayList<String>();
	ArrayList<String> data = new ArrayList<String>();
	ArrayList<String> horario = new ArrayList<String>();
	ArrayList<String> classe = new ArrayList<String>();
	ArrayList<String> dataTxtArray = new ArrayList<String>();
	String nomebancousuario="Usuario";
	SQLiteDatabase bancodadosusuario = null;
	String nomebanco="MiveRio";
	SQLiteDatabase bancodados = null;
	Cursor cursor;
	/**
	 * Counts parsed rows across all loads and is only logged.
	 */
	int contador=0;
	int posicao;
	/**
	 * "0" until MontaPagina runs, then "1"; onPostExecute uses it to choose between building the
	 * list and notifying the adapter.
	 */
	String Listamontar="0";
	/**
	 * Page size, sent to the service as the promolines parameter.
	 */
	String linesbuscar="10";
	String selectedValue="";
	String codigoanunciante="";
	String editora="";
	String gsosuserid="";
	private String URL_WS;
	private String page;
	String msg="";
	String msgerrodebug="";
	/**
	 * Starts as "Failure" and is set from the "ri" field by whichever fetch parsed last; if a
	 * fetch throws before reaching "ri", it keeps its earlier value.
	 */
	String ret_info="Failure";
	String erro_conexao="";
	String conexdb="";
	String subir ="0";
	/**
	 * Sent as the offset parameter, then replaced by the "offset" of the last row received, so the
	 * next Carregar continues after the rows already shown; reset to "0" by Reiniciar and Refresh.
	 */
	String offset = "0";
	String ultimooffset="0";
	String promolines="0";
	int scrollcontador=0;
	/**
	 * Generation counter; a JsonCarregar created under an older value drops its rows.
	 */
	int geracao=0;
	/**
	 * Swapped for a fresh list at the start of each JsonCarregarFile and read right after it in
	 * doInBackground.
	 */
	ArrayList<String[]> linhasRecebidas = new ArrayList<String[]>();

	String detalhe_autonum ="";
	String detalhe_dados ="";

	/**
	 * Filter flags use "1" for on and "0" for off; the first two are sent as the fv and rb query
	 * parameters.
	 */
	String filtro_visualizacao="1";
	String filtro_robot = "1";
	String filtro_update = "1";



	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listadmhistorico);
		setTitle("Carregando...");
		// The "On" value of this resource selects the alternate title below.
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		// If this read fails, conexdb stays empty and the service paths are appended to an empty
		// base.
		try{
	         bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
	         cursor = bancodados.rawQuery("select conexdb from config", null);
	         cursor.moveToFirst();
	         conexdb =cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		}catch(Exception e){
			Log.d("WSX","Erro ao buscar CONEXDB");
		}finally{
	        bancodados.close();
		 }

		pd = new ProgressDialog(this,R.style.EcomStyledDialog);
		Log.d("WSX ACTITIVY","********************* Adm_Historico_Atividades (flow)");




		if(msgerrodebug.equals("On")){
			setTitle("EcomMinhasMensagens");
		}else{
			setTitle("Histórico de Atividades");
		}
		
		//Limpa dados temporários
		try{
	        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);  
	        String sql2="UPDATE temp_varios SET numero = 0,texto=''";
	        bancodados.execSQL(sql2);
		}finally{
			bancodados.close();
		}
		//Carrega dados de configuração
		 bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
		 cursor = bancodadosusuario.rawQuery("SELECT editora FROM config", null); 
		 // Only a single config row is used; with zero or several rows editora stays empty.
		 if(cursor.getCount()==1){  
			cursor.moveToFirst();    
	        editora=cursor.getString(cursor.getColumnIndexOrThrow("editora"));
		 }
		//Carrega dados do login
		cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login", null); 
		// As with config, only a single login row fills codigoanunciante and gsosuserid.
		if(cursor.getCount()==1){
			try{
			    cursor.moveToFirst();    
				codigoanunciante=cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
				gsosuserid=cursor.getString(cursor.getColumnIndexOrThrow("free1"));
				if((codigoanunciante!=null)&&(codigoanunciante.length()>0)){
				}
			}catch (Exception e) {
				MensagemAlerta("Erro", "Erro interno, relate erro nº 1: "+e);
			} 	
		}
		Log.d("WSX","codigoanunciante "+codigoanunciante);
		Log.d("WSX","gsosuserid "+gsosuserid);

		// The first load starts before the list exists; MontaPagina runs when that load completes
		// successfully.
		Carregar();

		FloatingActionButton bt_refresh = (FloatingActionButton)findViewById(R.id.bt_refresh);
		bt_refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Refresh();
			}});

		FloatingActionButton bt_subir = (FloatingActionButton)findViewById(R.id.bt_subir);
		bt_subir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listView.smoothScrollToPosition(0);
			}});

		FloatingActionButton bt_ajuda = (FloatingActionButton)findViewById(R.id.bt_ajuda);
		bt_ajuda.setOnClickListener(new FloatingActionButton.OnClickListener() {
			public void onClick(View v) {
				Adm_Ajuda();
			}});

		final FloatingActionButton bt_filtro_visualizacao = (FloatingActionButton)findViewById(R.id.bt_visualizacao);
		bt_filtro_visualizacao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click flips the flag, swaps the icon and reloads from offset 0 through
				// Reiniciar, so the new filter applies to the whole list.
				if(filtro_visualizacao.equals("0")){// 0 desligado, 1 ligado
					filtro_visualizacao="1";
					bt_filtro_visualizacao.setImageResource(R.drawable.historico_visualizacao);
					Reiniciar();
				}else{
					bt_filtro_visualizacao.setImageResource(R.drawable.historico_visualizacao_off);
					filtro_visualizacao="0";
					Reiniciar();
				}
			}});

		final FloatingActionButton bt_filtro_robot = (FloatingActionButton)findViewById(R.id.bt_robot);
		bt_filtro_robot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(filtro_robot.equals("0")){// 0 desligado, 1 ligado
					filtro_robot="1";
					bt_filtro_robot.setImageResource(R.drawable.historico_robot);
					Reiniciar();
				}else{
					bt_filtro_robot.setImageResource(R.drawable.historico_robot_off);
					filtro_robot="0";
					Reiniciar();
				}
			}});


	}    


	//Função no retorno da activity atualiza a celula lida se tiver sido lida
	@Override
	public void onResume() {
		super.onResume();
		Log.d("WSX","resumindo, gera novamente a lista");
		// When temp_varios holds a non-empty texto, the row at index numero is marked read by
		// setting its lido entry to "1"; numero must be a valid index into lido.
		try{
	         bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);  
	         cursor = bancodados.rawQuery("SELECT numero,texto FROM temp_varios", null);
	         if (cursor.moveToFirst())
	         {
	      		int POSICAO=cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
	    		String VALOR=cursor.getString(cursor.getColumnIndexOrThrow("texto"));
	            if(!VALOR.equals("")){
	            //Altera dados da celula do adaper indicando que a mensagem já foi lida
	            Log.d("WSX"," alterando celula como lido "+VALOR+" da celula "+POSICAO);
	            lido.set(POSICAO, "1");
	            MyEcomadapter.notifyDataSetChanged();
	            }
	         }
		}finally{
	        bancodados.close();
		}
	}

	public void MontaPagina(){
		// Set first, so that later loads notify the adapter instead of building the list again.
		Listamontar="1";
			//Instancia componente da lista e o html das celulas
		listView = (ListView) findViewById(R.id.listfeed);
	    // The adapter receives the same list objects, so appending to or clearing them and then
	    // calling notifyDataSetChanged updates the rows.
	    MyEcomadapter = new Adm_Historico_Atividades_Adapter(Adm_Historico_Atividades.this,lido,ecnome,dataTxtArray,classe,pedidoid,ecuid,bot);
		       
			listView.setAdapter(MyEcomadapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> parent, final View view,int Position, long id) {

	            	posicao=Position;

	            	// The tapped position is kept in posicao, which CarregarDetalhes reads; rows
	            	// with an empty id open no detail.
	            	if(!(autonum.get(posicao)).equals("")){
						CarregarDetalhes();
					}
			    }
			});

			// onLoadMore ignores page because Carregar pages by the offset field; returning true
			// keeps the listener from asking again until the item count grows.
			listView.setOnScrollListener(new EndlessScrollListener() {
			    @Override
			    public boolean onLoadMore(int page, int totalItemsCount) {
					Log.d("WSX","wsx setOnScrollListener");
					Log.d("WSX","wsx busca mais");
					Carregar();
			        return true;
			    }
			});	

	
	}
	//Calcula a altura total da lista
	private int getListViewHeight(ListView list) {
	    ListAdapter adapter = list.getAdapter();

	     // Uses the list's own measured height for every item, e.g. 10 items, height 800 and
	     // divider 2 give 8000 + 20 = 8020.
	     int listviewElementsheight =adapter.getCount()*list.getMeasuredHeight();

	     int dividerHeight = (adapter.getCount())*list.getDividerHeight();
	    int totalHeight = listviewElementsheight+dividerHeight;

	    return totalHeight;
	}	
	
    /**
     * Performs a blocking GET inside the constructor and leaves the body in page, so it must run
     * off the UI thread, as it does from doInBackground.
     */
    class GetHttp {
    	public String page="";
        public GetHttp(String URL_WS) throws Exception 
        {
            BufferedReader in = null;
            try{
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL_WS));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp","Iniciando leitura de buffer.");
                // Each line is appended with the platform line separator, so the body keeps its
                // line breaks.
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp",sb.toString());
                }
                in.close();
                Log.d("GetHttp","Leitura de buffer finalizada");
                page=sb.toString();
            }catch (Exception e) {
            	Log.e("GetHttp",e.toString());
            } 
            finally{
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    	Log.e("GetHttp",e.toString());
                    }
                }
            }
        }
    }
	public class JsonCarregar extends AsyncTask<String, Void, Void> {
		/**
		 * Captured when Carregar creates the task on the UI thread, before any later Reiniciar or
		 * Refresh can bump geracao.
		 */
		int geracaoTarefa = geracao;
		ArrayList<String[]> linhas = new ArrayList<String[]>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			erro_conexao="";
			pd.setMessage("Carregando Dados ...");
			pd.show();

		}
		@Override
		protected Void doInBackground(String... args) {
			JsonCarregarFile(URL_WS);
			// Keeps this load's own list, so a later task that replaces linhasRecebidas doesn't
			// change what this one appends.
			linhas = linhasRecebidas;
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd != null) {
		        pd.dismiss();
		    }
			// The rows this load received are added whatever the shared flags below say, as
			// another task (JsonDetalhe) may have changed them meanwhile.
			if(geracaoTarefa==geracao && !linhas.isEmpty()){
				for(String[] r : linhas){
					// Overwritten row by row, so offset and promolines end holding the last row's
					// values.
					offset=r[0];
					promolines=r[1];
					autonum.add(r[2]);
					pedidoid.add(r[3]);
					// ecuid gets the same id as autonum.
					ecuid.add(r[2]);
					ecnome.add(r[4]);
					comentario.add(r[5]);
					lido.add(r[6]);
					data.add(r[7]);
					horario.add(r[8]);
					classe.add(r[9]);
					bot.add(r[10]);
					dataTxtArray.add(r[11]);
				}
				if(MyEcomadapter!=null){
					MyEcomadapter.notifyDataSetChanged();
				}
			}
			// On a connection or parse error, or "Failure", only the progress dialog is dismissed;
			// "Vazio" shows msg and closes the screen on OK; any other value builds or refreshes
			// the list.
			if(!erro_conexao.equals("SIM")){
				if(!ret_info.equals("Failure")){
					if(ret_info.equals("Vazio")){
						msg="Você ainda não tem mensagens ou ainda não fez o seu login no Marketplace Guia SOS.";
						AvisoVoltar();
					}else{
						//Montando página
						if(Listamontar.equals("0")){
							Log.d("WSX >>>>> ","MONTAR");
							MontaPagina();
						}else{
							Log.d("WSX >>>>> ","NOTIFY");
							MyEcomadapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	private void JsonCarregarFile(String URL) {
		ArrayList<String[]> novas = new ArrayList<String[]>();
		// Published before the fetch, so an exception leaves the task with only the rows parsed up
		// to that point.
		linhasRecebidas = novas;
		try {
			ultimooffset = offset;
			GetHttp http = new GetHttp(URL);
			page=http.page;
			// Expected shape is an object whose "retorno" array has JSON elements; each element's
			// text is parsed again with JSONTokener, and element 0 carries "ri".
			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray JSONretorno = json.getJSONArray("retorno");
			JSONObject json_data_retorno = (JSONObject) new JSONTokener(JSONretorno.getString(0)).nextValue();
			ret_info=json_data_retorno.getString("ri" );
			// Any other "ri", such as "Vazio", adds no rows and is counted in scrollcontador.
			if(ret_info.equals("Success")){
				Log.d("WSX ret info",ret_info);
				
				Log.d("WSX","lenght: "+JSONretorno.length());
				// Every element, including index 0 that carries "ri", is read as a full row. The
				// rows are collected here and appended to the lists on the UI thread, so loads
				// accumulate. offset and promolines end up holding the values from the last element.
				for(int i=0;i<JSONretorno.length();i++){
					json_data_retorno = (JSONObject) new JSONTokener(JSONretorno.getString(i)).nextValue();
					// Row layout: 0 offset, 1 promolines, 2 id, 3 pid, 4 ecnome, 5 txt, 6 li, 7
					// da, 8 h, 9 cl, 10 bot, 11 cell HTML; onPostExecute reads it by these
					// indexes.
					String[] linha = new String[12];
					// A missing key throws JSONException: rows already in novas are still
					// appended, while erro_conexao stops the build or notify step.
					linha[0]=json_data_retorno.getString("offset" );
					linha[1]=json_data_retorno.getString("promolines" );
					linha[2]=json_data_retorno.getString("id" );//ID_MSG
					linha[3]=json_data_retorno.getString("pid" ); //ID_PEDIDO
					linha[4]=json_data_retorno.getString("ecnome" ); //ec_nome
					linha[5]=json_data_retorno.getString("txt" );
					linha[6]=json_data_retorno.getString("li" );
					linha[7]=json_data_retorno.getString("da" );
					linha[8]=json_data_retorno.getString("h" );
					linha[9]=json_data_retorno.getString("cl" );
					linha[10]=json_data_retorno.getString("bot" );

					int unidade = novas.size();
					contador++;
					Log.d("WSX CONTADOR ",""+contador);

					String celltxt = "";
					// With h "H" and da "D" the cell becomes "<font
					// color=#000000>H<br>D</font><br><br>".
					String titulo = "<font color=#000000>"+json_data_retorno.getString("h" )+"<br>"+json_data_retorno.getString("da" )+"</font><br>";

					celltxt=titulo+"<br>";

					linha[11]=celltxt;
					novas.add(linha);
					Log.d("WSX","celltxt: "+celltxt);
				}


			}else{
				scrollcontador++;
				Log.d("WSX","wsx failure");
			}
		} catch (Exception e) {
			Log.d("WSX","Erro json "+e.toString());
			erro_conexao="SIM";
		}
	}

	public class JsonDetalhe extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			erro_conexao="";
			pd.setMessage("Carregando Dados ...");
			pd.show();

		}
		@Override
		protected Void doInBackground(String... args) {
			JsonDetalheFile(URL_WS);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd != null) {
		        pd.dismiss();
		    }
			// Any "ri" other than "Failure" shows the dialog with the current detalhe_dados, which
			// keeps its earlier value if no row was parsed.
			if(!erro_conexao.equals("SIM")){
				if(!ret_info.equals("Failure")){

						MensagemAlertaHTML("Detalhe", ""+detalhe_dados);
				}
			}
		}
	}
	private void JsonDetalheFile(String URL) {
		try {
			ultimooffset = offset;
			GetHttp http = new GetHttp(URL);
			page=http.page;
			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray JSONretorno = json.getJSONArray("retorno");
			JSONObject json_data_retorno = (JSONObject) new JSONTokener(JSONretorno.getString(0)).nextValue();
			ret_info=json_data_retorno.getString("ri" );
			if(ret_info.equals("Success")){
				Log.d("WSX ret info",ret_info);

				Log.d("WSX","lenght: "+JSONretorno.length());
				// Each element overwrites detalhe_dados, so the last element's "dados" is shown;
				// element 0 must also have "dados" or the parse stops with an error.
				for(int i=0;i<JSONretorno.length();i++){
					json_data_retorno = (JSONObject) new JSONTokener(JSONretorno.getString(i)).nextValue();
					detalhe_dados = json_data_retorno.getString("dados" );

					Log.d("WSX","dados: "+detalhe_dados);

				}


			}else{
				Log.d("WSX","wsx failure");
			}
		} catch (Exception e) {
			Log.d("WSX","Erro json "+e.toString());
			erro_conexao="SIM";
		}
	}


	@Override
	public void onBackPressed() {
	    //Fecha a tela direto se a lista estiver vazia
		if(ret_info.equals("Vazio")){
			finish();
		}else{
			super.onBackPressed();
		}
	}

	public void Opcao(){
		// Built from the data and horario entries at the last tapped position.
		String mensagem="\n"
				+   "Data Compra: "+data.get(posicao)+"\n"
				+": "+horario.get(posicao)+")\n";
		AlertDialog.Builder builder = new AlertDialog.Builder(Adm_Historico_Atividades.this, R.style.ConvStyledDialog);
		builder.setTitle("DETALHES");  
		builder.setMessage(mensagem); 
			builder.setNegativeButton("             ALTERAR STATUS",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
				}
			});
			builder.setPositiveButton("             + DETALHES",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
				}
			});
		builder.setNeutralButton("              ",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.cancel();
			}
		});
			// A builder keeps one neutral button, so this one replaces the blank one set just
			// above.
			builder.setNeutralButton("             VOLTAR",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.cancel();
				}
			});
		builder.show();
	}

	
	public  void MensagemAlerta(String titulo,String mensagem){
		AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);  	
	    alerta.setMessage(mensagem);
	    // A null listener makes "ok" just dismiss the dialog.
	    alerta.setNeutralButton("ok",null);
		alerta.show();
	}
	
	public  void MensagemAlertaHTML(String titulo,String mensagem){
		AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);  	
		// The server's markup is rendered through Html.fromHtml rather than shown as raw tags.
		alerta.setMessage(Html.fromHtml(mensagem));
		alerta.setNeutralButton("ok",null);
		alerta.show();
	}
	public void AvisoVoltar(){
		AlertDialog.Builder alertas = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertas.setTitle("Aviso");
        alertas.setMessage(msg);
        alertas.setIcon(R.drawable.ecomalerta);
        // OK closes the screen; this is reached when the first load reports "Vazio".
        alertas.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	finish();
        }});
        alertas.show();
	}
	
	public void Reiniciar(){
		// Bumping geracao makes any load still in flight drop its rows; offset returns to "0" so
		// Carregar asks for the first page, and the adapter is notified first so the list shows
		// empty meanwhile.
		geracao++;
		offset = "0";
		ultimooffset="0";
		autonum.clear();
		pedidoid.clear();
		ecnome.clear();
		ecuid.clear();
		classe.clear();
		comentario.clear();
		lido.clear();
		bot.clear();
		data.clear();
		horario.clear();
		dataTxtArray.clear();
		if (MyEcomadapter != null) MyEcomadapter.notifyDataSetChanged();
		Carregar();
	}

	public void Carregar(){
		// For example, offset "0" and linesbuscar "10" start the query as
		// "offset=0&promolines=10", followed by the user, client and filter values.
		String p = "offset="+offset;
		p += "&promolines="+linesbuscar;
		p += "&gsosuserid="+gsosuserid;
		p += "&cli="+editora;
		p += "&fv="+filtro_visualizacao;
		p += "&rb="+filtro_robot;
		URL_WS = conexdb+"services/adm/historico_flow.php?" + p;
		Log.d("WSX",URL_WS);
		new JsonCarregar().execute();
	}

	public void CarregarDetalhes(){
		// Asks for the detail of the tapped row by its id from autonum.
		String p="gsosuserid="+gsosuserid;
		p += "&cli="+editora;
		p += "&id="+autonum.get(posicao);
		URL_WS = conexdb+"services/adm/historico_detalhe.php?"+ p ;
		Log.d("WSX",URL_WS);
		new JsonDetalhe().execute();
	}

	public void Refresh(){
		geracao++;
		// Same reset as Reiniciar, and it also sets subir.
		subir="1";
		offset = "0";
		ultimooffset="0";
		autonum.clear();
		pedidoid.clear();
		ecnome.clear();
		ecuid.clear();
		classe.clear();
		comentario.clear();
		lido.clear();
		bot.clear();
		data.clear();
		horario.clear();
		dataTxtArray.clear();
		if (MyEcomadapter != null) MyEcomadapter.notifyDataSetChanged();
		Carregar();
	}

	public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Extra rows beyond the visible ones that may remain below before another load is
		 * requested.
		 */
		private int visibleThreshold = 5;
		private int currentPage = 0;
		private int previousTotalItemCount = 0;
		private boolean loading = true;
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
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {


			Log.d("WSX","wsx onScroll");
			// A shrinking count means the lists were cleared, so paging restarts; at zero items
			// loading turns true, so the next growth is read as a finished load.
			if (totalItemCount < previousTotalItemCount) {
				this.currentPage = this.startingPageIndex;
				this.previousTotalItemCount = totalItemCount;
				if (totalItemCount == 0) {
					this.loading = true;
				}
			} 

		    // Growth while loading means the pending load has finished, so the new count is
		    // recorded and the page advances.
		    if (loading && (totalItemCount > previousTotalItemCount)) { 
				loading = false; 
				previousTotalItemCount = totalItemCount; 
				currentPage++; 
			} 
			
			
			// With threshold 5, first 0, visible 8 and total 10: 0 + 8 + 5 = 13 >= 10, so another
			// load starts; if a load adds no rows the count never grows and no further loads are
			// asked for.
			if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) { 
           		loading = onLoadMore(currentPage + 1, totalItemCount);
           		Log.d("WSX","wsx onLoadMore");
			} 
		
		}





		public abstract boolean onLoadMore(int page, int totalItemsCount);

		@Override
		public void onScrollStateChanged(AbsListView view,
				int scrollState) {

		}
	}


	public void Adm_Ajuda(){
		try {
			// Opens the help screen with a fixed topic id, the user id and a search text; if the
			// start fails, the error is shown in an alert.
			Intent act = new Intent(Adm_Historico_Atividades.this, AjudaTopico.class);
			act.setAction(android.content.Intent.ACTION_MAIN);
			act.putExtra("id", "76");
			act.putExtra("gsosuserid", gsosuserid);
			act.putExtra("procurar", "Relatório de Atividades");
			startActivity(act);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível ir para outra activity"+e);
		}
	}

}
