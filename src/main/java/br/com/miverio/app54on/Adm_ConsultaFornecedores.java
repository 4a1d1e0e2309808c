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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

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

/*
Consulta os contratos de um anunciante ou fornecedor e retorna em uma listview editável.
Botao flutuante > AdmBusca
*/
public class Adm_ConsultaFornecedores extends Activity {
	
	String cli;
	private ProgressDialog pd;

	private String page;
	/**
	 * These lists are kept in step: every row added to dataTxtArray gets one entry in each of the
	 * others at the same index, so a list position also indexes the id, date, value and seller of
	 * that row.
	 */
	ArrayList<String> dataAutonumArray = new ArrayList<String>();
	ArrayList<String> dataDataArray = new ArrayList<String>();
	ArrayList<String> dataRepresArray = new ArrayList<String>();

	ArrayList<String> dataAnuncianteArray = new ArrayList<String>();
	ArrayList<String> dataAutArray = new ArrayList<String>();
	ArrayList<String> dataValorArray = new ArrayList<String>();
	ArrayList<String> dataAnexoArray = new ArrayList<String>();
	ArrayList<String> dataTxtArray = new ArrayList<String>();

	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodadosusuario = null;
	Cursor cursor;

	private ArrayAdapter<String> adapter;
	ListView listview;
	int contador = 0;
	String Listamontar = "0";
	String linesbuscar = "5";
	private String URL_WS; // url webservice
	String filtro = ""; //msg resultados totais
	String selectedValue = "";
	String msg = "";
	String gsosuserid = ""; // login do usuario
	String codigo = ""; // login codigo do usuario
	String lojaid = ""; // loja login do usuario
	String entidade_id = ""; // login entidade do usuario

	String ret_info = "";
	String erroconexao = "NAO";
	String msgadm;
	String msgaviso;
	String msgerrodebug;
	
	String conexdb = "";
	String offset = "0"; // página que esta exibindo na lista
	String ultimooffset = "0";
	String promolines = "0";

	// usados no filtro de data
	String valor_total = "";
	String data_inicio = "";
	String data_fim = "";
	String inicio_br = "";
	String fim_br = "";	
	String move = "1";
	String fatura_periodo_br = "";	
	String total_contratos = "";
	String taxa_adm = "";
	String valor_total_pagar = "";

	// ele é usado para o alerta do click na listmsg
	int posicao = 0;

	//Gerenciar exibição da lista
	int scrollcontador = 0;
	
	String nomeadmin = "";
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;


	// ----------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adm_consultacontratos);
		setTitle("Carregando...");

		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		
		// Recupera CONEXDB
		try{
			// The server base address is read from the app's own MiveRio database before any
			// request is built.
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();			
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		}catch(Exception e){
			Log.d("WSX","Erro ao buscar CONEXDB");
		}finally{
			bancodados.close();
		}

		pd = new ProgressDialog(Adm_ConsultaFornecedores.this,
				R.style.EcomStyledDialog);

		Log.d("WSX ACTITIVY","*********************" + " AdmConsultaFornecedores");

		if (msgerrodebug.equals("On"))
			setTitle("AdmConsultaFornecedores");

		// inicio DB usuario
		try {
			bancodadosusuario = openOrCreateDatabase(nomebancousuario,
					Context.MODE_PRIVATE, null);

			cursor = bancodadosusuario.rawQuery(
					"select editora from config", null);
			cursor.moveToFirst();
			cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
			Log.d("WSX cli no Usuario", cli);
			
			// The login row supplies the admin name, user id, code and entity sent with each
			// query. An empty table shows the alert, and the reads that follow then fall into the
			// catch.
			cursor = bancodadosusuario.rawQuery(
					"select free5,codigo,free1,entidade_id from login", null);
			if (cursor.getCount() == 0) {
				MensagemAlerta(
						"Erro",
						"Houve um problema ao consultar o banco de dados. Se o problema persistir, recomendo fazer o logoff e login novamente ou ainda reinstalar o app.");
			} else {
				cursor.moveToFirst();
			}
			nomeadmin = cursor.getString(cursor
					.getColumnIndexOrThrow("free5"));
			gsosuserid = cursor.getString(cursor
					.getColumnIndexOrThrow("free1"));
			codigo = cursor.getString(cursor
					.getColumnIndexOrThrow("codigo"));
			entidade_id = cursor.getString(cursor
					.getColumnIndexOrThrow("entidade_id"));				

			bancodadosusuario.close();

		} catch (Exception e) {
			MensagemAlerta(
					"Erro",
					"Houve um problema ao consultar o banco de dados. Se o problema persistir, recomendo fazer o logoff e login novamente ou ainda reinstalar o app.");
		} finally {
			bancodadosusuario.close();
		}
		
		Intent myintent = getIntent();
		// lojaid arrives from the launching activity and may be null if the extra was not set.
		lojaid = myintent.getStringExtra("lojaid");	
		Log.d("WSX","lojaid " + lojaid);

		if (msgerrodebug.equals("On"))
			setTitle("Adm_ConsultaFornecedores " + nomeadmin);
		else
			setTitle("ADM: " + nomeadmin);

		
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.busca);
		fab.setOnClickListener(new View.OnClickListener() {
			   
            public void onClick(View v) {
               BuscaCliente();
            }
        });
		
		// The first load starts here. MontaPagina runs from onPostExecute once data has arrived.
		Carregar();
	}


	// ----------------------------------
	public void BuscaCliente() {
		try {
			Intent it = new Intent(this,
					AdmBusca.class);
			it.setAction(Intent.ACTION_MAIN);
			startActivity(it);
		} catch (Exception e) {
		}
	}

	// -----------------------------------------------------------
	public void MontaPagina() {
		// After the first build, later loads only notify the adapter instead of rebuilding the
		// list and its listeners.
		Listamontar = "1";
		// The adapter wraps dataTxtArray itself, so rows appended by parsePage show up after
		// notifyDataSetChanged without creating a new adapter.
		adapter = new ArrayAdapter<String>(this, R.layout.simplerow,
				R.id.rowTextView, dataTxtArray);
		final ListView listview = (ListView) findViewById(R.id.listfeed);
		listview.setAdapter(adapter);

		// --------------- obtém cliente da linha selecionada
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				posicao = arg2; // para o alerta saber
				// The summary row at index 0 and the trailing message rows carry an empty id, so
				// tapping them opens nothing; only real contract rows lead to the options dialog.
				if(!dataAutonumArray.get(posicao).equals(""))
					OpcaoAvancar();
			}
					
		});

		// --------------fim - obtém cliente da linha selecionada
		
		// ---------- botao fatura anterior
		FloatingActionButton fat_anterior = (FloatingActionButton) findViewById(R.id.bt_faturaanterior);
		fat_anterior.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// movimenta o período
				move = "0";
				Reiniciar();
			}
		});
		// --------------fim botao fatura anterior
		
		// ---------- botao fatura atual / proxima
		FloatingActionButton fat_atual = (FloatingActionButton) findViewById(R.id.bt_faturaproxima);
		fat_atual.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// movimenta o período
				move = "1";
				Reiniciar();
			}
		});
		
		// --------------fim - botao fatura atual / proxima
		
		// ---------- scroll no listfeed carrega novos registros
		listview.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				Log.d("WSX", "wsx setOnScrollListener");
				if (!ret_info.equals("VAZIO") && !ret_info.equals("FIM")) {
					Log.d("WSX", " busca mais");
					// chama a api para buscar mais registros
					Carregar();
				} else {
					Log.d("WSX", "ret_info VAZIO OU FIM, nao busca mais");
				}
				return true;
			}
		});
		// --------------fim - scroll no listfeed carrega novos registros
	}

	// ----------------------------------------------------------------
	
	private int getListViewHeight(ListView listView) {
		ListAdapter listadp = listView.getAdapter();  

        // One divider height is counted per item. For example, 4 items with a measured height of
        // 100 and a divider of 2 give 4*100 + 4*2 = 408.
        int divider = listadp.getCount() * listView.getDividerHeight();

        int totalHeight = listView.getMeasuredHeight()*listadp.getCount() + divider;

		return totalHeight;

	}

	// ----------------------------------------------------------------
	public void run_busca_remoto() {
		JSONFile(URL_WS);
	}

	// ----------------------------------------------------------------
	private void JSONFile(String jsonURL) {

		try {
			erroconexao = "NAO"; 

			// Keeps the offset used for this request before the loop below replaces offset with
			// the value from the returned rows.
			ultimooffset = offset;
			GetHttp getHttpObject = new GetHttp(jsonURL);
			page = getHttpObject.page;
		} catch (Exception ex) {
			Log.d("WSX erro json ", ex.toString());
			erroconexao = "SIM";
		}
	}

	// Interpreta a pagina recebida e preenche as listas; roda na thread de UI.
	private void parsePage() {
		try {
			// If GetHttp failed, page is still an empty string and nextValue throws. The catch
			// below then flags erroconexao so onPostExecute shows the error alert.
			JSONObject json = (JSONObject) new JSONTokener(this.page)
					.nextValue();

			JSONArray retorno_info = json.getJSONArray("retorno");
			JSONObject object = (JSONObject) new JSONTokener(
					retorno_info.getString(0)).nextValue();

			ret_info = object.getString("ri"); // INFOS OK SUCCESS OU VAZIO

			promolines = object.getString("pr"); // linhas retornadas

			valor_total = object.getString("vt"); // somatoria dos contratos do
													// periodo
			taxa_adm = object.getString("ta"); // taxa adm do fornecedor
			valor_total_pagar = object.getString("vtp"); // valor a pagar menos a
															// taxa adm

			// recupera período apenas 1 vez
			if (!object.getString("di").equals("")) {
				data_inicio = object.getString("di"); // valor used p paginacao
				data_fim = object.getString("df"); // valor used p paginacao
				fatura_periodo_br = object.getString("dibr") + " até "
						+ object.getString("dfbr");
				total_contratos = object.getString("tp");

				inicio_br = object.getString("dibr");
				fim_br = object.getString("dfbr");
			}
			Log.d("WSX Período inicio/fim ", data_inicio + "/" + data_fim);

			if (ret_info.equals("SUCCESS")) {
				Log.d("WSX ret info", ret_info);
				Log.d("WSX", "lenght: " + retorno_info.length());
				
				// ------ seta o valor total assim
				if (offset.equals("0")) {
					dataAutonumArray.add("");
					dataDataArray.add("");
					dataAnexoArray.add("");
					dataRepresArray.add("");
					dataAnuncianteArray.add("");
					dataAutArray.add("");
					dataValorArray.add("");
					
					String inicio = "Período de " + fatura_periodo_br + "\n";
					
					inicio += "\n             Valor Total: " + valor_total + " (" + total_contratos + " Ctos)";
					inicio += "\n             Taxa Adm: " + taxa_adm;
					inicio += "\n             A Pagar: " + valor_total_pagar;

					dataTxtArray.add(inicio);
				}
				// ------fim - seta o valor total 

				for (int i = 0; i < retorno_info.length(); i++) {

					object = (JSONObject) new JSONTokener(
							retorno_info.getString(i)).nextValue();

					dataAutonumArray.add(object.getString("id"));
					dataDataArray.add(object.getString("dt"));
					dataAnexoArray.add(object.getString("anx"));
					dataValorArray.add(object.getString("vr"));

					dataRepresArray.add(object.getString("eu"));
					dataAnuncianteArray.add(object.getString("an"));
					dataAutArray.add(object.getString("aut"));
					contador++;
					// The server sends the paging cursor on every row; the last row's value is the
					// one sent as offset on the next scroll request.
					offset = object.getString("of");

					Log.d("WSX CONTADOR ", "" + contador);

					String linha = "Código: " + object.getString("id")
							+ "\n" + object.getString("dt") + " | "
							+ object.getString("eu") + "\nR$ " + object.getString("vr")+ "\n" + object.getString("an")
							+ "\n" + object.getString("aut");

					// se o cto tem anexo
					if (object.getString("anx").equals("1"))
						linha += "\n(ANEXO)";

					dataTxtArray.add(linha);
					Log.d("WSX ", linha);

				} // fim metodo for

			} else {
				scrollcontador++;
				Log.d("WSX",ret_info);
				// These status branches only add placeholder rows to keep the parallel lists
				// aligned. The scroll listener's onLoadMore stops requesting once ret_info is
				// VAZIO or FIM.
				if (ret_info.equals("FIM")) {
					dataAutonumArray.add("");
					dataDataArray.add("");
					dataAnexoArray.add("");
					dataRepresArray.add("");
					dataAnuncianteArray.add("");
					dataAutArray.add("");
					dataValorArray.add("");
					dataTxtArray.add("NÃO HÁ MAIS REGISTROS");
				}
				
				// ----- mostra msg em branco
				if (ret_info.equals("VAZIO") && offset.equals("0")) {
					String vazio = "Período de " + inicio_br + " até " + fim_br + "\n";
					vazio += "NÃO HÁ CONTRATOS NESTE PERÍODO";

					dataAutonumArray.add("");
					dataDataArray.add("");
					dataAnexoArray.add("");
					dataRepresArray.add("");
					dataAnuncianteArray.add("");
					dataAutArray.add("");
					dataValorArray.add("");
					dataTxtArray.add(vazio);
				}
				// ----- fim - mostra msg em branco
				// ----- se vazio e offset diferente de 0, exibe mensagem em branco
				if (ret_info.equals("VAZIO") && !offset.equals("0")) {
					dataAutonumArray.add("");
					dataDataArray.add("");
					dataAnexoArray.add("");
					dataRepresArray.add("");
					dataAnuncianteArray.add("");
					dataAutArray.add("");
					dataValorArray.add("");
					dataTxtArray.add("");
				}
				// ----- fim-ultima msg em branco

			} // fim da verificacao else

		} catch (Exception ex) {
			Log.d("WSX erro json ", ex.toString());
			erroconexao = "SIM";
		}
		
	} // --- fim do metodo

	// ----------------------------------------------------------------
	@Override
	public void onBackPressed() {
		finish();
		return;
	}

	// ----------------------------------------------------------------
	public void Opcao() {
		// exibe os detalhes do contrato selecionado

		String Msgdialog = "Código: " + dataAutonumArray.get(posicao) + "\n" + "Data Venda: "
				+ dataDataArray.get(posicao) + "\n" + "R$ "
				+ dataValorArray.get(posicao) + "\n" + "Vendedor: "
				+ dataRepresArray.get(posicao);

		AlertDialog.Builder alertbox = new AlertDialog.Builder(
				this, R.style.ConvStyledDialog);
		alertbox.setTitle("DETALHES");
		alertbox.setMessage(Msgdialog);
			
		alertbox.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
					}
				});

		alertbox.show();
	}

	// ----------------------------------------------------------------
	public void MensagemAlerta(String titulo, String texto) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this, R.style.EcomStyledDialog);
		builder.setTitle(titulo);
		builder.setMessage(texto);
		builder.setNeutralButton("ok", null);
		builder.show();
		
	}

	// ----------------------------------------------------------------
	class GetHttp {

		public String page = "";

		/**
		 * Never throws from a failed request. Errors are only logged, and page stays "" when
		 * nothing was read.
		 */
		public GetHttp(String jsonURL) throws Exception {
			BufferedReader bReader = null;
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams()
				.setParameter(CoreProtocolPNames.USER_AGENT,
						"android");

				HttpGet get = new HttpGet();

				get.setHeader("Content-Type",
				"text/plain; charset=utf-8");

				URI jsonURI = new URI(jsonURL);

				get.setURI(jsonURI);

				HttpResponse resp = client.execute(get);			

				bReader = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
				
				StringBuffer sBuffer = new StringBuffer("");
				String linha = "";
				String fimlinha = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((linha = bReader.readLine()) != null) {
					// readLine strips line breaks, so the platform separator is added back to each
					// line.
					sBuffer.append(linha + fimlinha);
					Log.d("GetHttp", sBuffer.toString());
				}
				bReader.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");
				page = sBuffer.toString();				

			} catch (Exception e) {
				Log.e("GetHttp", e.toString());
			} finally {
				if (bReader != null) {
					try {
						bReader.close();
					} catch (IOException e) {
						Log.e("GetHttp", e.toString());
					}
				}
			}
		}
	}

	// ----------------------------------------------------------------
	public void Reiniciar() {
		// Resetting offset to "0" makes the next response add a fresh summary row and send the
		// period move instead of "3".
		offset = "0";
		ultimooffset = "0";

		dataAutonumArray.clear();
		dataDataArray.clear();
		dataAnexoArray.add("");
		dataRepresArray.clear();
		dataAnuncianteArray.clear();
		dataAutArray.clear();
		dataValorArray.clear();
		dataTxtArray.clear();

		MontaPagina();
		Carregar();

	}

	// ----------------------------------------------------------------
	// carrega dados pela API
	public void Carregar() {

		// quando realiza scroll no listfeed
		if (!offset.equals("0"))
			move = "3";

		// The query mixes stored login data, the paging cursor and the period. linesbuscar ("5")
		// is the page size, sent as promolines.
		String args = "cli=" + cli;
		args = args + "&gsosuserid=" + gsosuserid;
		args = args + "&offset=" + offset;
		args = args + "&entidade=" + entidade_id;

		args = args + "&promolines=" + linesbuscar;

		args = args + "&inicio=" + data_inicio;
		args = args + "&fim=" + data_fim;
		args = args + "&move=" + move;

		// conexdb comes from the local config table in onCreate. If that read failed, it is empty
		// and the URL has no host.
		URL_WS = conexdb
				+ "services/adm/ret_consulta_fornecedores_v4.php?" + args;
		Log.d("WSX", URL_WS);
		// The request runs on a background thread. The parallel lists are filled and the
		// adapter is notified later on the UI thread in onPostExecute.
		new loadPageTask().execute();
	}
	
	// -------------------  análise quando clica na lista


	public void OpcaoAvancar() {

		// seleciona a opcao central do anunciante / editar

		android.app.AlertDialog alert = new android.app.AlertDialog.Builder(this, R.style.EcomStyledDialog).setTitle("Opção")
                .setMessage("Você quer editar os dados deste cliente ou ir para a Central do Anunciante ?")
                .setNeutralButton("CENTRAL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Home_Anunciante();
                    }
                })
                .setNegativeButton("EDITAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Editar();
                    }
                }).setPositiveButton("SAIR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        alert.show();

	}

	// ----------------------------------------------------------------
	/* Direciona para a Central do Anunciante */
	public void Home_Anunciante() {

		// posicao is the row last tapped, so it indexes the matching contract id.
		Log.d("WSX", "home_anunciante cto " + dataAutonumArray.get(posicao));
		try {
			Intent it = new Intent(this, Home_Anunciante.class);
			it.setAction(Intent.ACTION_MAIN);
			it.putExtra("login_codigo", dataAutonumArray.get(posicao));
			startActivity(it);
		} catch (Exception e) {
		}

	}
	
	
	// ----------------------------------------------------------------
	public void Editar() {
		try {
			Intent it = new Intent(this, Adm_Fornecedor_Editar.class);
			it.setAction(Intent.ACTION_MAIN);
			it.putExtra("cto", dataAutonumArray.get(posicao));
			startActivity(it);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Não foi possível avançar" + e);
		}

	}

	// ----------------------------------------------------------------
	public abstract class EndlessScrollListener implements
			AbsListView.OnScrollListener {
		// sets the initial threashold
		private int visibleThreshold = 5;
		// sets the current page, initialising at zero
		private int currentPage = 0;
		// set a default page irrelevant value
		private int previousTotalItemCount = 0;
		// set the default loading to true
		private boolean loading = true;
		// set the page count to initial 0
		private int startingPageIndex = 0;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		public EndlessScrollListener(int visibleThreshold, int startPage) {
			this.visibleThreshold = visibleThreshold;
			this.startingPageIndex = startPage;
			// currentPage starts at startPage and is reset to startingPageIndex when the list
			// shrinks.
			this.currentPage = startPage;
		}

		// This happens many times a second during a scroll, so be wary of the
		// code you place here.
		// We are given a few useful parameters to help us work out if we need
		// to load some more data,
		// but first we check if we are waiting for the previous load to finish.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.d("WSX","wsx onScroll");
			// If the total item count is zero and the previous isn't, assume
			// the
			// list is invalidated and should be reset back to initial state
			if (totalItemCount < previousTotalItemCount) {
				Log.d("WSX","wsx onScroll1");
				this.currentPage = this.startingPageIndex;
				this.previousTotalItemCount = totalItemCount;
				if (totalItemCount == 0) {
					Log.d("WSX","wsx onScroll2");
					this.loading = true;
				}
			}


			// If it’s still loading, we check to see if the dataset count has
			// changed, if so we conclude it has finished loading and update the
			// current page number and total item count.
			if (loading && (totalItemCount > previousTotalItemCount)) {
				// A load counts as finished once the item count rises past the last recorded
				// total; only then does the page number advance.
				Log.d("WSX","wsx onScroll3");
				loading = false;
				previousTotalItemCount = totalItemCount;
				currentPage++;
			}

			// If it isn’t currently loading, we check to see if we have
			// breached the visibleThreshold and need to reload more data.
			// If we do need to reload some more data,
			// we execute onLoadMore to fetch the data.
			if (!loading
					&& (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
				Log.d("WSX","wsx onScroll4");
				loading = onLoadMore(currentPage + 1, totalItemCount);				
				Log.d("WSX","wsx onLoadMore");
			}
		}

		public abstract boolean onLoadMore(int page, int totalItemsCount);

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Don't take any action on changed
		}
	}

	// --------------------------------- asyncronicos
	public class loadPageTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setMessage("Carregando Dados ...");
			pd.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			run_busca_remoto();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pd != null) {
				pd.dismiss();
			}

			parsePage();

			if (erroconexao.equals("SIM")) {
				MensagemAlerta(
						"Aviso",
						"Houve um erro ao consultar o banco de dados.");
			} else {
				if (ret_info.equals("Vazio") || ret_info.equals("Failure")) {

					return;
				}

				// The first successful load builds the list and attaches the listeners; every
				// later load only refreshes the existing adapter.
				if (Listamontar.equals("0")) {
					MontaPagina();
				} else {
					// notifica o listview para novos dados
					adapter.notifyDataSetChanged();
				}

			}   

		}
	}
	
	
} // --------------------- fim da classe
