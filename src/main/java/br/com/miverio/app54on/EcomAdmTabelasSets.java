/*
 * Lists template tables fetched page by page from a web service and lets the user import one into
 * the store. onCreate reads the service base address, the store id and the user id from local
 * SQLite databases. Carregar then builds the query URL and runs loadPageTask, whose background
 * step parses a JSON page into staging lists that onPostExecute moves into the displayed lists on
 * the UI thread. The first successful page builds the list view, and later pages requested by the
 * scroll listener only refresh the adapter. Tapping a row records its position and id, then a
 * chain of dialogs picks a filter and asks for confirmation before ImportarTabelaModeloTask calls
 * the import service and marks that row as downloaded.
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

public class EcomAdmTabelasSets extends Activity {

	/**
	 * Shared progress dialog that both AsyncTasks show in onPreExecute and dismiss in
	 * onPostExecute.
	 */
	private ProgressDialog pd;
	ListView listview;
	/**
	 * Set only in MontaPagina; later page loads and imports call notifyDataSetChanged on it, so
	 * MontaPagina must have run first.
	 */
	private ArrayAdapter<String> MyEcomadapter;

	// ArrayList ListView
	ArrayList<String> pMODELNome = new ArrayList<String>();
	/**
	 * pMODELId and pMODELAtualizado are filled directly on the background thread, while the five
	 * lists given to the adapter are filled only through their Novos staging lists.
	 */
	ArrayList<String> pMODELId = new ArrayList<String>();
	ArrayList<String> pMODELTipo = new ArrayList<String>();
	ArrayList<String> pMODELResumo = new ArrayList<String>();
	ArrayList<String> pMODELNovo = new ArrayList<String>();
	ArrayList<String> pMODELAtualizado = new ArrayList<String>();
	ArrayList<String> pMODELNumItens = new ArrayList<String>();
	ArrayList<String> pMODELBaixado = new ArrayList<String>();
	ArrayList<String> dataTxtArray = new ArrayList<String>();
	/**
	 * Staging lists filled on the background thread, moved into the matching display lists in
	 * onPostExecute and then cleared.
	 */
	ArrayList<String> pMODELNomeNovos = new ArrayList<String>();
	ArrayList<String> pMODELResumoNovos = new ArrayList<String>();
	ArrayList<String> pMODELNovoNovos = new ArrayList<String>();
	ArrayList<String> pMODELNumItensNovos = new ArrayList<String>();
	ArrayList<String> pMODELBaixadoNovos = new ArrayList<String>();

	// DEFINE USUARIO E NOME DBs
	String nomebanco_usuario = "Usuario";
	SQLiteDatabase db_usuario = null;

	// DEFINE USUARIO E NOME DBs
	String nomebanco = "MiveRio";
	SQLiteDatabase db = null;

	// Parse
	private String URL_WS;
	/**
	 * Raw response body from the last GetHttp call, overwritten by each request.
	 */
	private String page;

	/**
	 * Running count of rows parsed across all pages, used only in logs.
	 */
	int contador = 0;
	/**
	 * Stays "0" until MontaPagina runs and then becomes "1", so onPostExecute knows whether to
	 * build the list or just refresh it; Reiniciar does not reset it.
	 */
	String Listamontar = "0";
	/**
	 * Page size sent as the promolines query parameter on every listing request.
	 */
	String linesbuscar = "10";
	String msgerrodebug;
	String filtro = "";
	String selectedValue = "";
	String msg = "";
	/**
	 * Last "ri" status from a listing or import response; onPostExecute and onBackPressed branch
	 * on it, and it keeps its previous value when a listing request throws before "ri" is read.
	 */
	String ret_info = "";
	String conexdb = "";
	/**
	 * Offset sent with the next listing request; after a successful page it holds the "offset" of
	 * the last row parsed, and Reiniciar sets it back to "0".
	 */
	String offset = "0";
	String ultimooffset = "0";
	/**
	 * Overwritten from each parsed row, while requests send linesbuscar instead.
	 */
	String promolines = "0";
	String start = "";
	String gsosuserid = "";
	String ecomlojaid = "";
	String tabelaimportar = "";
	String tabelaimportarnome = "";
	String tabeladeletarnome = "";
	String ret_msg = "";
	String erro_conexao = "";
	String ret_msg_imp="";
	/**
	 * Counts listing responses whose status is not SUCCESS.
	 */
	int scrollcontador = 0;
	/**
	 * Filter code chosen in ConfigurarImportacao ("4" or "2") and sent as the filtro parameter.
	 */
	String impfiltro ="";

	Cursor cursor;
	/**
	 * Index of the last tapped row; the import task later marks pMODELBaixado at this index.
	 */
	int posicao;
	String cli, msgaviso;
	String msgadm;
	String userid;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listjustlist);
		setTitle("Carregando...");

		// DEBUG MSG (ATIVAR/DESATIVAR)
		msgerrodebug = getResources().getString(R.string.msgerrodebug);

		// BUSCAR CONEXDB
		try {
			db = this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE,null);
			cursor = db.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			// If this lookup fails, conexdb stays empty and each request URL is only the relative
			// service path.
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} catch (Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		} finally {
			db.close();
		}

		pd = new ProgressDialog(EcomAdmTabelasSets.this,R.style.EcomStyledDialog);

		Log.d("WSX ACTITIVY", "********************* EcomAdmTabelasSets (flow)");

		if (msgerrodebug.equals("On")) {
			setTitle("EcomAdmTabelasSets");
		} else {
			setTitle("MENSAGENS");
		}

		// BUSCAR LOJA E USUARIO
		try {

			db = this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE,null);
			cursor = db.rawQuery("SELECT * FROM ecomlojistaadmin", null);

			// Only a single-row table is accepted; with zero or several rows ecomlojaid stays
			// empty and lojaid is sent blank.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();

				ecomlojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
				Log.e("WSX", "ECOMLOJAID " + ecomlojaid);
			} else {
				Log.e("WSX", "ERRO AO BUSCAR ECOMLOJAID");
			}

			// BUSCAR USUARIO LOGADO
			db_usuario = this.openOrCreateDatabase(nomebanco_usuario, Context.MODE_PRIVATE,null);
			cursor = db_usuario.rawQuery("SELECT free1 FROM login", null);

			// gsosuserid likewise stays empty unless login has exactly one row.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
			}

		} catch (Exception e) {
			Log.e("WS", e.toString());
		}

		// Runs after the ids are read, because Carregar puts them into the first request URL.
		Carregar();
	}

	public void MontaPagina() {
		Listamontar = "1";
		EcomAdmTabelasSetsAdapter adaptador;
		ListView listview;

		// CRIA LISTA
		listview = (ListView) findViewById(R.id.listfeed);
		// The adapter receives the five display lists in this order; onPostExecute appends to
		// these same list objects before it notifies the adapter.
		adaptador = new EcomAdmTabelasSetsAdapter(this, pMODELNovo, pMODELResumo, pMODELNome,pMODELNumItens,pMODELBaixado);
		MyEcomadapter = adaptador;
		listview.setAdapter(MyEcomadapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				// Both lookups index by the tapped position, relying on the lists being aligned
				// row by row.
				posicao = position;
				tabelaimportarnome = pMODELNome.get(posicao);
				tabelaimportar = pMODELId.get(posicao);

				// OPÇÕES
				ConfigurarImportacao();
			}
		});

		// CARREGAR MAIS AO ROLAR
		listview.setOnScrollListener(new EndlessScrollListener() {
			// Returning true keeps the listener in its loading state until the item count grows;
			// the page argument is ignored because Carregar pages by the offset field.
			public boolean onLoadMore(int page, int totalItemsCount) {
				Log.d("WSX", "wsx setOnScrollListener");
				Log.d("WSX", "wsx busca mais");
				Carregar();
				return true;
			}
		});
	}

	/**
	 * Multiplies the list's measured height by the item count and adds one divider per item; for
	 * 10 items, 100 px and 2 px dividers it returns 10*100 + 2*10 = 1020.
	 */
	private int getListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = listAdapter.getCount() * listView.getMeasuredHeight();
		int total = totalHeight + (listView.getDividerHeight()* listAdapter.getCount());
		return total;
	}

	/**
	 * Runs on the background thread: fetches one page, checks the status in element 0 and appends
	 * rows to the staging lists; ultimooffset keeps the offset this request was sent with.
	 */
	private void ImportarConsultarTabelasModeloTask(String linkwebservice) {
		try {
			ultimooffset = offset;

			GetHttp httpget = new GetHttp(linkwebservice);
			page = httpget.page;

			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray jdata = json.getJSONArray("retorno");
			JSONObject c;

			// Element 0 carries the status, and on SUCCESS it is read again below as a data row,
			// so it must hold all the row fields too.
			c = (JSONObject) new JSONTokener(jdata.getString(0)).nextValue();
			ret_info = c.getString("ri");

			// Any other status, such as VAZIO or FAILURE, adds no rows; onPostExecute picks what
			// to show from ret_info.
			if (ret_info.equals("SUCCESS")) {

				Log.d("WSX ret info", ret_info);
				Log.d("WSX", "lenght: " + jdata.length());

				// Every element of "retorno" is read as a row, including element 0 whose "ri" was
				// just checked. All eight lists get one entry per row (the five the adapter reads
				// through their ...Novos lists, moved in by onPostExecute on the UI thread), so they
				// stay aligned by index; the adapter and the click handler rely on that alignment.
				for (int i = 0; i < jdata.length(); i++) {
					// Pega apenas 1 elemento do JSON Array
					c = (JSONObject) new JSONTokener(jdata.getString(i)).nextValue();

					// Each row overwrites offset, so the next request continues from the last
					// row's value.
					offset = c.getString("offset");
					promolines = c.getString("promolines");

					pMODELNomeNovos.add(c.getString("nm"));
					pMODELId.add(c.getString("id"));
					pMODELResumoNovos.add(c.getString("re"));
					pMODELNovoNovos.add(c.getString("nv"));
					pMODELAtualizado.add(c.getString("at"));
					pMODELNumItensNovos.add(c.getString("ci"));
					pMODELBaixadoNovos.add(c.getString("bx"));

					contador = contador + 1;
					Log.d("WSX CONTADOR ", "" + contador);

					// Builds one HTML text line per row from its name and summary.
					String txt = "<font color=#000000>" + c.getString("nm") + "<br>" + c.getString("re") + "</font><br>";
					String txtlinha = txt + "<br>";

					dataTxtArray.add(txtlinha);

					// Show Log
					Log.d("WSX ", txtlinha);

				}
			} else {
				scrollcontador = scrollcontador + 1;
				Log.d("WSX", "wsx FAILURE");
			}

		} catch (Exception e) {
			// Falha na conexão ou no parse do JSON
			Log.d("WSX erro json ", e.toString());
		}
	}

	/**
	 * VAZIO means no tables were found, so back just closes; otherwise it moves to
	 * EcomAdmProdutos, which also finishes this activity.
	 */
	public void onBackPressed() {
		if (ret_info.equals("VAZIO")) {
			finish();
		} else {
			EcomAdmProdutos();
		}
	}

	public void Opcao() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(EcomAdmTabelasSets.this, R.style.ConvStyledDialog);

		alertDialog.setTitle("DETALHES");
		alertDialog.setMessage("");

		// Setting Negative "NO" Button
		alertDialog.setNegativeButton("             ALTERAR STATUS", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Setting Positive "YES" Button
		alertDialog.setPositiveButton("             + DETALHES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Setting Neutral Button
		alertDialog.setNeutralButton("              ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Setting Neutral "VOLTAR" Button
		alertDialog.setNeutralButton("             VOLTAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Shows a cancellation notice whose OK reloads the list from the start through Reiniciar.
	 */
	public void AvisoContinuar() {
		AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmTabelasSets.this, R.style.ConvStyledDialog);
		builder.setMessage("VENDA CANCELADA");

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Reiniciar();
					}
				});
		builder.show();
	}

	public void MensagemAlerta(String title, String msgalerta) {

		// The ok button has a null listener, so it only closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(EcomAdmTabelasSets.this, R.style.EcomStyledDialog);
		dialog.setMessage(msgalerta);

		dialog.setNeutralButton("ok", null);

		dialog.show();
	}

	/**
	 * Resets paging and empties the display lists before reloading page one; Listamontar stays
	 * "1", so the reload refreshes the existing adapter instead of rebuilding it.
	 */
	public void Reiniciar() {
		// LIMPA STRING
		offset = "0";
		ultimooffset = "0";

		pMODELNome.clear();
		pMODELId.clear();
		pMODELTipo.clear();
		pMODELResumo.clear();
		pMODELNovo.clear();
		pMODELAtualizado.clear();
		pMODELNumItens.clear();
		pMODELBaixado.clear();
		dataTxtArray.clear();
		// CARREGAR TABELAS
		Carregar();

	}

	public void Carregar() {

		// Built from the current offset, so a call from the scroll listener fetches the next page;
		// with offset "10" the URL ends in &offset=10&promolines=10.
		URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_sets_modelo_consultar_flow.php?";
		URL_WS = URL_WS + "gsosuserid=" + gsosuserid;
		URL_WS = URL_WS + "&lojaid=" + ecomlojaid;
		URL_WS = URL_WS + "&offset=" + offset;
		URL_WS = URL_WS + "&promolines=" + linesbuscar;
		Log.d("WSX", URL_WS);

		// Carregar dados
		new loadPageTask().execute();
	} // Encerra CARREGAR

	/**
	 * Fetches one listing page off the UI thread and merges it into the display lists.
	 */
	public class loadPageTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setMessage("Carregando Dados ...");
			pd.show();

		}

		@Override
		protected Void doInBackground(String... args) {

			// obter dados
			ImportarConsultarTabelasModeloTask(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pd != null) {
				pd.dismiss();
			}

			// The merge happens here on the UI thread, and notifyDataSetChanged follows only in
			// the SUCCESS branch below.
			pMODELNome.addAll(pMODELNomeNovos);
			pMODELNomeNovos.clear();
			pMODELResumo.addAll(pMODELResumoNovos);
			pMODELResumoNovos.clear();
			pMODELNovo.addAll(pMODELNovoNovos);
			pMODELNovoNovos.clear();
			pMODELNumItens.addAll(pMODELNumItensNovos);
			pMODELNumItensNovos.clear();
			pMODELBaixado.addAll(pMODELBaixadoNovos);
			pMODELBaixadoNovos.clear();

			// An empty status means no response has been parsed yet; it is reported only on the
			// first page (offset "0"), while later paging failures show nothing.
			if (ret_info.equals("")) {
				if (offset.equals("0")) {
					MensagemAlertaVoltar("Houve um problema ao consultar o banco de dados.");
				}
			} else if (ret_info.equals("FAILURE")) {

			} else if (ret_info.equals("VAZIO")) {
				// MensagemAlertaVoltar closes the screen once the user taps ok.
				MensagemAlertaVoltar("Ainda não há tabelas disponíveis para a sua classe de loja.  Consulte o suporte sobre a disponibilidade de tabelas para sua loja");

			} else {
				// Any other status, SUCCESS included, shows the rows: the first time builds the
				// list, later pages refresh it.
				if (Listamontar.equals("0")) {
					Log.d("WSX >>>>> ", "MONTAR");
					// MONTA PAGINA LOJA
					MontaPagina();
				} else {
					Log.d("WSX >>>>> ", "NOTIFY");
					// DATANOTIFIER
					MyEcomadapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Calls onLoadMore when the user scrolls within visibleThreshold items of the end, then waits
	 * for the item count to grow before it can call again.
	 */
	public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

		// The minimum amount of items to have below your current scroll
		// position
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

		/**
		 * With the default threshold 5, the first callback with 10 items clears loading and sets
		 * currentPage to 1; firstVisibleItem 3 and visibleItemCount 3 give 3+3+5 = 11 >= 10, so
		 * onLoadMore(2, 10) runs. If that load adds no rows, loading stays true and no further
		 * load starts until the count changes.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.d("WSX", "wsx onScroll");
			// If the total item count dropped, assume the
			// list is invalidated and should be reset back to initial state
			if (totalItemCount < previousTotalItemCount) {
				// A drop in count, as when Reiniciar empties the lists, restarts page numbering;
				// at zero items loading is set so the next growth counts as a finished load.
				this.currentPage = this.startingPageIndex;
				this.previousTotalItemCount = totalItemCount;
				if (totalItemCount == 0) {
					this.loading = true;
				}
			}
			// If it’s still loading, we check to see if the dataset count has
			// changed, if so we conclude it has finished loading and update the
			// current page
			// number and total item count.
			if (loading && (totalItemCount > previousTotalItemCount)) {
				loading = false;
				previousTotalItemCount = totalItemCount;
				currentPage++;
			}

			// If it isn’t currently loading, we check to see if we have
			// breached
			// the visibleThreshold and need to reload more data.
			// If we do need to reload some more data, we execute onLoadMore to
			// fetch the data.
			if (!loading
					&& (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
				loading = onLoadMore(currentPage + 1, totalItemCount);
				Log.d("WSX", "wsx onLoadMore");
			}
		}

		/**
		 * Returns whether a load was started; true puts the listener into its loading state.
		 */
		public abstract boolean onLoadMore(int page, int totalItemsCount);

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	// GetHTTP GetHTTP GetHTTP GetHTTP GetHTTP GetHTTP
	class GetHttp {
		/**
		 * Stays empty when the request or the read fails, so the caller's JSON parse then throws
		 * and its own catch handles it.
		 */
		public String page = "";

		/**
		 * Performs the whole GET inside the constructor on the calling thread; both callers run it
		 * from doInBackground.
		 */
		public GetHttp(String linkwebservice) throws Exception {
			BufferedReader inBuff = null;

			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,"android");

				HttpGet request = new HttpGet();
				request.setHeader("Content-Type", "text/plain; charset=utf-8");
				request.setURI(new URI(linkwebservice));
				HttpResponse response = client.execute(request);
				inBuff = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				StringBuffer strBuff = new StringBuffer("");
				// Lines are joined again with the platform separator, so the body keeps its line
				// breaks.
				String NL = System.getProperty("line.separator");
				String line = "";

				Log.d("GetHttp", "Iniciando leitura de buffer.");

				while ((line = inBuff.readLine()) != null) {
					strBuff.append(line + NL);
					Log.d("GetHttp", strBuff.toString());
				}

				inBuff.close();

				Log.d("GetHttp", "Leitura de buffer finalizada");

				page = strBuff.toString();

			} catch (Exception ex) {
				Log.e("GetHttp", ex.toString());
			} finally {
				if (inBuff != null) {
					try {
						inBuff.close();
					} catch (IOException ex) {
						Log.e("GetHttp", ex.toString());
					}
				}
			}
		}
	}

	/**
	 * Imports the selected template table for the store with the chosen filter and reports the
	 * result.
	 */
	public class ImportarTabelaModeloTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setMessage("Aguarde...");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... args) {

			// Uses tabelaimportar and impfiltro set by the row click and the configuration dialog;
			// URL_WS is shared with the listing task.
			URL_WS = conexdb + "services/ecom/adm/estilos/ecom_importar_sets_modelo.php?";
			URL_WS = URL_WS + "lojaid=" + ecomlojaid;
			URL_WS = URL_WS + "&tabela=" + tabelaimportar;
			URL_WS = URL_WS + "&filtro=" + impfiltro;
			Log.d("WSX", URL_WS);

			JSONFileImportarTabelaModelo(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pd != null) {
				pd.dismiss();
			}
			// erro_conexao "NÃO" means the response was fetched and parsed, and only then are ri
			// and the messages read.
			if (erro_conexao.equals("NÃO")) {
				if (ret_info.equals("SUCCESS")) {
					// ATUALIZA ON BAIXADO NO ARRAY
					pMODELBaixado.set(posicao, "1");
					MyEcomadapter.notifyDataSetChanged();

					if(!ret_msg_imp.equals("")){
						MensagemAlerta("Importação",   "Operação Concluída.\n" + ret_msg_imp);
					}else{
						MensagemAlerta("Importação",   "Operação Concluída.");
					}

				} else {
					MensagemAlerta("Oops!", ret_msg);
				}
			} else {
				MensagemAlerta("Oops!", "Houve um erro ao importar a tabela.");
			}
		}
	}

	/**
	 * Sets FAILURE before the request, so an exception leaves ret_info FAILURE and erro_conexao
	 * "SIM"; ri, msg and msg_imp must all be present, and a missing one also counts as a
	 * connection error even when ri was read.
	 */
	private void JSONFileImportarTabelaModelo(String linkwebservice) {
		try {
			erro_conexao = "NÃO";
			ret_info = "FAILURE";

			GetHttp httpget = new GetHttp(linkwebservice);
			page = httpget.page;

			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray jdata = json.getJSONArray("retorno");
			JSONObject c;

			c = (JSONObject) new JSONTokener(jdata.getString(0)).nextValue();
			ret_info = c.getString("ri");
			ret_msg = c.getString("msg");
			ret_msg_imp = c.getString("msg_imp");

		} catch (Exception e) {
			Log.d("WSX", e.toString());
			erro_conexao = "SIM";
		}
	}

	/**
	 * First dialog of the import chain: each filter button sets impfiltro and moves on to
	 * ConfirmarImportar, and AJUDA opens the help dialog, whose OK returns here.
	 */
	public void ConfigurarImportacao() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(EcomAdmTabelasSets.this, R.style.EcomAdmStyledOpcao);

		alertDialog.setTitle("Configuração");
		alertDialog.setMessage("Deseja importar a tabela <" + tabelaimportarnome + "> com os produtos marcados como:");

		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.ecomalerta);

		// Setting Positive "Disponível" Button
		alertDialog.setPositiveButton("Disponível",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						impfiltro = "4";
						ConfirmarImportar();
					}
				});

		// Setting Negative "Não Disponível" Button
		alertDialog.setNegativeButton("Não Disponível",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						impfiltro = "2";
						ConfirmarImportar();
					}
				});

		// Setting Neutral "AJUDA" Button
		alertDialog.setNeutralButton("AJUDA: Explique a diferença", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AjudaImportacaoDisponivel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	public void ConfirmarImportar() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(EcomAdmTabelasSets.this, R.style.EcomStyledDialog);

		alertDialog.setTitle("ATENÇÃO");
		alertDialog.setMessage("A tabela modelo <" + tabelaimportarnome + "> será importada, confirmar importação ? ");

		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.ecomalerta);

		// Setting Positive "Sim" Button
		alertDialog.setPositiveButton("SIM",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Starts the import for the row last tapped, reading tabelaimportar and
						// posicao as they are when the task runs.
						new ImportarTabelaModeloTask().execute();
					}
				});

		// Setting Negative "Não" Button
		alertDialog.setNegativeButton("NÃO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	public void AjudaImportacaoDisponivel() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(EcomAdmTabelasSets.this, R.style.EcomStyledDialog);

		msg = "Importar a tabela com os produtos marcados como Disponível, fará com que imediatamente após a importação todos os novos produtos importados estejam disponíveis na sua loja, mas estarão ainda sem preço. E talvez você não queira que todos apareçam, talvez você só tenha alguns dos produtos em estoque.";

		msg = msg + "\nImportar a tabela com os produtos marcados como Não Disponivel é a forma mais segura, pois nenhum produto aparecerá imediatamente na loja. Após importar você deverá selecionar os produtos importados e marcá-los como disponível para que apareçam na loja.";

		dialog.setTitle("AJUDA");
		dialog.setMessage(msg);

		// Setting Icon to Dialog
		dialog.setIcon(R.drawable.ecomalerta);

		// Setting Neutral "OK" Button (volta para a configuração)
		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				ConfigurarImportacao();
			}
		});

		dialog.show();
	}

	/**
	 * Uses the framework AlertDialog builder; its ok button closes the whole activity, which the
	 * empty-result and first-page error cases rely on.
	 */
	public void MensagemAlertaVoltar(String msgalerta) {

		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
				EcomAdmTabelasSets.this, R.style.EcomStyledDialog);
		dialog.setMessage(msgalerta);

		dialog.setNeutralButton("ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});

		dialog.show();
	}

	/**
	 * Replaces this screen with EcomAdmProdutos by finishing this activity and starting the new
	 * one with ACTION_MAIN; any exception is shown in an error dialog.
	 */
	public void EcomAdmProdutos() {

		try {
			Intent it = new Intent(this, EcomAdmProdutos.class);
			finish();
			it.setAction(android.content.Intent.ACTION_MAIN);
			startActivity(it);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir." + e);
		}
	}
}
