/*
 * Shows a paged list of the user's messages, fetched as JSON from a web service. onCreate reads
 * the server base address from the config table of the "MiveRio" database and the user id from the
 * login table of "Usuario", clears temp_varios, then calls Carregar, which builds the request URL
 * from offset and starts loadPageTask. The task downloads the body through GetHttp off the UI
 * thread, then JSONFile appends each record to parallel lists; the first non-empty answer builds
 * the ListView through MontaPagina, later ones only notify the adapter. Scrolling near the end
 * calls Carregar again, and onResume uses temp_varios to mark one row as read.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class EcomMinhasMensagens extends Activity {

	private ArrayAdapter<String> MyEcomadapter;

	int posicao;

	/**
	 * Parallel lists: each Success record appends one entry to each list, so index i in all of
	 * them is the same message and the same ListView position.
	 */
	ArrayList<String> autonum = new ArrayList<String>();
	ArrayList<String> pedidoid = new ArrayList<String>();
	ArrayList<String> ecuid = new ArrayList<String>();
	ArrayList<String> ecnome = new ArrayList<String>();
	ArrayList<String> comentario = new ArrayList<String>();
	ArrayList<String> lido = new ArrayList<String>();
	ArrayList<String> data = new ArrayList<String>();
	ArrayList<String> horario = new ArrayList<String>();
	ArrayList<String> classe = new ArrayList<String>();
	/**
	 * One HTML time/date string per row; while it is empty, a "Vazio" answer counts as having no
	 * messages at all.
	 */
	ArrayList<String> dataTxtArray = new ArrayList<String>();

	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodadosusuario = null;

	Cursor cursor;

	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;

	private ProgressDialog pd;

	int contador = 0;

	/**
	 * Stays "0" until MontaPagina has run once, then "1", so later pages reuse the existing
	 * adapter instead of building a new one.
	 */
	String Listamontar = "0";

	/**
	 * Sent as the promolines parameter, the number of rows asked for per request.
	 */
	String linesbuscar = "10";

	private String page;
	private String URL_WS;
	String msg = "";
	String msgerrodebug;
	String ret_info = "Failure";
	String conexdb = "";
	/**
	 * Offset sent with the next request; JSONFile replaces it with the value from the last record
	 * of each Success answer, so every page continues where the previous one stopped.
	 */
	String offset = "0";
	String ultimooffset = "0";
	String promolines = "0";

	String gsosuserid = "";
	
	int scrollcontador = 0;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.listjustlist2);

		setTitle("Carregando...");

		msgerrodebug = getResources().getString(R.string.msgerrodebug);

		// If this read fails, conexdb stays empty and Carregar builds the URL from the service
		// path alone.
		try {
			bancodados = openOrCreateDatabase(
					nomebanco, MODE_PRIVATE, null);

			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor
					.getColumnIndexOrThrow("conexdb"));

		} catch (Exception ex) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		} finally {
			bancodados.close();
		}

		pd = new ProgressDialog(EcomMinhasMensagens.this,
				R.style.EcomStyledDialog);

		Log.d("WSX ACTITIVY", "********************* EcomMinhasMensagens (flow)");

		if (msgerrodebug.equals("On")) {
			setTitle("EcomMinhasMensagens");
		} else {
			setTitle("MENSAGENS");
		}

		try {
			bancodados = openOrCreateDatabase(nomebanco,
					MODE_PRIVATE, null);
			// onResume runs right after onCreate while lido is still empty, so a leftover texto
			// here would make lido.set fail on the first resume.
			bancodados.execSQL("UPDATE temp_varios SET numero = 0,texto=''");
		} finally {
			bancodados.close();
		}

		try {
			bancodadosusuario = openOrCreateDatabase(
					nomebancousuario, MODE_PRIVATE, null);

			cursor = bancodadosusuario.rawQuery(
					"select free1 from login", null);
			if (cursor.getCount() == 0) {
				MensagemAlerta("Erro",
						"Houve um erro ao consultar seu cadastro.");
			} else {
				cursor.moveToFirst();
			}
			gsosuserid = cursor.getString(cursor
					.getColumnIndexOrThrow("free1"));

		} catch (Exception ex) {
			MensagemAlerta(
					"Erro",
					"Não foi possível verificar a forma de pagamento.");
		} finally {
			bancodadosusuario.close();
		}

		// Runs after gsosuserid is read because the user id is part of the request URL.
		Carregar();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("WSX", "resumindo, gera novamente a lista");

		String texto;

		try {

			bancodados = openOrCreateDatabase(nomebanco,
					MODE_PRIVATE, null);

			cursor = bancodados.rawQuery(
					"SELECT numero,texto FROM temp_varios", null);

			if (cursor.moveToFirst()) {

				int numero = cursor.getInt(cursor
						.getColumnIndexOrThrow("numero"));
				texto = cursor.getString(cursor
						.getColumnIndexOrThrow("texto"));

				if (!texto.equals("")) {
					Log.d("WSX", " alterando celula como lido " + texto
							+ " da celula " + numero);

					// numero is a list position and must be below lido.size(); for example numero
					// 3 sets the fourth row's read flag to "1" and the redraw shows it as read.
					lido.set(numero, "1");
					MyEcomadapter.notifyDataSetChanged();
				}
			}

		} finally {

			bancodados.close();

		}

	}

	public void MontaPagina() {

		Listamontar = "1";
		ListView LV = (ListView) findViewById(R.id.listfeed);

		// The adapter is given the same list objects that JSONFile appends to, which is why later
		// pages only call notifyDataSetChanged.
		MyEcomadapter = new EcomMinhasMensagensAdapter(this, lido, ecnome,
				dataTxtArray, classe, pedidoid);

		LV.setAdapter(MyEcomadapter);

		LV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				posicao = position;

				// position indexes the parallel lists directly; a row whose id is empty does not
				// open the editing screen.
				if (!autonum.get(posicao).equals("")) {
					EcomMinhasMensagensEditar();
				}
			}
		});

		LV.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				Log.d("WSX", "wsx setOnScrollListener");
				Log.d("WSX", "wsx busca mais");
				Carregar();
				return true;
			}
		});

	}

	private int getListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;

		// Estimates total height from one measured height per item plus one divider each; for
		// example 100 px measured, 8 items and 2 px dividers give 800 + 16 = 816.
		height = listView.getMeasuredHeight() * adapter.getCount();
		height = height + (adapter.getCount() * listView.getDividerHeight());

		return height;

	}

	public class loadPageTask extends AsyncTask<String, Void, Void> {
		private String pagina;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setMessage("Carregando Dados ...");
			pd.show();

		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				// Any exception during the request turns into a null page, which onPostExecute
				// reports with an alert instead of parsing.
				pagina = new GetHttp(URL_WS).page;
			} catch (Exception e) {
				pagina = null;
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pd != null) {
				pd.dismiss();
			}

			if (pagina == null) {
				MensagemAlerta("Erro",
						"Não foi possível carregar as mensagens.");
				return;
			}
			page = pagina;
			// Parsing runs here on the UI thread and sets ret_info, which the checks below read.
			run_busca_remoto();

			// If parsing fails before "ri" is read, ret_info keeps its previous value, starting as
			// "Failure", and nothing is built or refreshed.
			if ((!ret_info.equals("Failure"))) {
				// Only when no message is listed yet; a further page's empty answer keeps the list.
				if (ret_info.equals("Vazio") && dataTxtArray.isEmpty()) {
					msg = "Você ainda não tem mensagens.";
					AvisoVoltar();
				} else {

					if (Listamontar.equals("0")) {
						Log.d("WSX >>>>> ", "MONTAR");
						MontaPagina();
					} else {
						Log.d("WSX >>>>> ", "NOTIFY");
						MyEcomadapter.notifyDataSetChanged();
					}

				}
			}

		}
	}

	public void run_busca_remoto() {
		JSONFile(URL_WS);
	}

	class GetHttp {

		public String page = "";

		/**
		 * Reads the body line by line, adding the platform line separator after each line; any
		 * failure is logged and rethrown to doInBackground.
		 */
		public GetHttp(String urlstr) throws Exception {
			BufferedReader in = null;
			try {

				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				client.getParams().setParameter("http.useragent",
						"android");

				request.setHeader("Content-Type",
						"text/plain; charset=utf-8");
				request.setURI(new URI(urlstr));

				HttpResponse response = client.execute(request);

				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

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
				throw e;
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

	private void JSONFile(String WebURL) {

		try {

			// Captura o OFFSET da ultima busca
			ultimooffset = offset;

			// Expects an object whose "retorno" array holds one record per element; each element
			// is read as a string and parsed again, and the "ri" of element 0 decides the outcome
			// for the whole batch.
			JSONObject json = (JSONObject) new JSONTokener(page)
					.nextValue();
			JSONArray mensagem = json.getJSONArray("retorno");

			JSONObject c = (JSONObject) new JSONTokener(
					mensagem.getString(0)).nextValue();
			ret_info = c.getString("ri");

			if ((ret_info.equals("Success"))) {

				Log.d("WSX ret info", ret_info);
				Log.d("WSX", "lenght: " + mensagem.length());

				// Every element must carry all keys read below; a missing key throws out of the
				// loop into the catch, which only logs it.
				for (int i = 0; (i < mensagem.length()); i++) {

					c = (JSONObject) new JSONTokener(mensagem.getString(i))
							.nextValue();

					
					// Pega valores do retorno do PHP para gravar no array
					offset = c.getString("offset");
					// Overwritten on each element, so the last record's offset is the one used by
					// the next request.
					promolines = c.getString("promolines");

					autonum.add(c.getString("id"));
					pedidoid.add(c.getString("pid"));
					ecuid.add(c.getString("id"));
					ecnome.add(c.getString("ecnome"));
					comentario.add(c.getString("txt"));
					lido.add(c.getString("li"));
					data.add(c.getString("da"));
					horario.add(c.getString("h"));
					classe.add(c.getString("cl"));

					autonum.size();

					contador++;
					Log.d("WSX CONTADOR ", "" + contador);
					// Cria string para dados
					String datahora = "<font color=#000000>"
							+ c.getString("h") + "<br>"
							+ c.getString("da") + "</font><br>";

					String dados = datahora + "<br>";

					// Grava dados da linha no array
					dataTxtArray.add(dados);
					Log.d("WSX ", dados);
				}

			} else {
				// Counts answers whose "ri" is anything other than Success, including "Vazio".
				scrollcontador ++;
				Log.d("WSX", "wsx failure");
			}
		} catch (Exception ex) {
			Log.d("WSX erro json ", ex.toString());
		}
	}

	// Ao clicar no botão BACK
	@Override
	public void onBackPressed() {
		// With an empty result the activity is closed outright.
		if (ret_info.equals("Vazio")) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	public void Opcao() {
		// Reads data and horario at posicao, so posicao must point at a row already loaded.
		String msg = "\nData Compra: " + data.get(posicao) + "\n: "
				+ horario.get(posicao) + ")\n";

		AlertDialog.Builder adb = new AlertDialog.Builder(this,
				R.style.ConvStyledDialog);
		adb.setTitle("DETALHES");
		adb.setMessage(msg);

		adb.setNegativeButton("             ALTERAR STATUS",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		adb.setPositiveButton("             + DETALHES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		adb.setNeutralButton("              ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// A second setNeutralButton replaces the first, so the dialog shows only VOLTAR as its
		// neutral button.
		adb.setNeutralButton("             VOLTAR",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		adb.show();
	}

	public void MensagemAlerta(String title, String msg) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this,
				R.style.EcomStyledDialog);
		adb.setMessage(msg);
		// A null listener means the button only closes the dialog.
		adb.setNeutralButton("ok", null);
		adb.show();
	}

	public void AvisoVoltar() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				EcomMinhasMensagens.this, R.style.EcomStyledDialog);
		builder.setTitle("Aviso");
		builder.setMessage(msg);
		builder.setIcon(R.drawable.ecomalerta);
		// Closing the notice also closes the activity, since there is nothing to list.
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.show();
	}

	/**
	 * Resets paging to offset 0, clears the row lists and reloads the first page.
	 */
	public void Reiniciar() {
		offset = "0";
		ultimooffset = "0";

		autonum.clear();
		pedidoid.clear();
		ecnome.clear();
		comentario.clear();
		lido.clear();
		data.clear();
		horario.clear();

		dataTxtArray.clear();

		Carregar();
	}

	public void Carregar() {
		// For example offset "20" gives ...?gsosuserid=<id>&offset=20&promolines=10 appended to
		// conexdb.
		URL_WS = conexdb
				+ "services/ecom/ret_ecom_minhas_mensagens_flow.php?gsosuserid="
				+ gsosuserid + "&offset=" + offset + "&promolines="
				+ linesbuscar;

		Log.d("WSX", URL_WS);

		loadPageTask jsonFileTask = new loadPageTask();
		jsonFileTask.execute();

	}

	/**
	 * Calls onLoadMore when the last visible row comes within visibleThreshold rows of the end,
	 * and then waits until the item count grows before it can call again.
	 */
	public abstract class EndlessScrollListener implements
			OnScrollListener {

		// the minimum amount of items to have below your current
		// scroll position
		// before loading more.
		private int visibleThreshold = 5;
		// the current offset index of data you have loaded
		private int currentPage = 0;
		// the total number of items in the dataset after the last load
		private int previousTotalItemCount = 0;
		// true if we are still waiting for the last set of data to
		// load.
		private boolean loading = true;
		// sets the starting page index
		private int startingPageIndex = 0;

		/**
		 * Keeps the defaults: threshold 5, starting page 0.
		 */
		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		public EndlessScrollListener(int visibleThreshold,
				int startPage) {
			this.visibleThreshold = visibleThreshold;
			this.startingPageIndex = startPage;
			this.currentPage = startPage;
		}

		@Override
		public void onScrollStateChanged(AbsListView view,
				int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			Log.d("WSX", "wsx onScroll");

			// If the total item count dropped, assume the list is
			// invalidated and should be reset back to initial state
			if (totalItemCount < previousTotalItemCount) {
				this.currentPage = this.startingPageIndex;
				this.previousTotalItemCount = totalItemCount;
				if (totalItemCount == 0) {
					// With an empty list, loading stays set until rows arrive, so no load is asked
					// for on an empty list.
					this.loading = true;
				}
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
			if (!loading
					&& (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {

				// The returned value becomes the loading flag; true blocks further calls until
				// totalItemCount rises above previousTotalItemCount.
				loading = onLoadMore(currentPage + 1, totalItemCount);
				Log.d("WSX", "wsx onLoadMore");
			}
		}

		// Defines the process for actually loading more data based on page
		public abstract boolean onLoadMore(int page, int totalItemsCount);
	}

	public void EcomMinhasMensagensEditar() {

		// Opens the editing screen for the tapped row, passing its id, order id and list index as
		// "indexlista", with posicao as set by the item click.
		Intent inte = new Intent(EcomMinhasMensagens.this,
				EcomMinhasMensagensEditar.class);
		inte.setAction("android.intent.action.MAIN");
		inte.putExtra("contador", "0");
		inte.putExtra("userid", gsosuserid);
		inte.putExtra("ref", autonum.get(posicao));
		inte.putExtra("pedidoid", pedidoid.get(posicao));
		inte.putExtra("indexlista", posicao);
		inte.putExtra("origem", "ecomadmmensagens");

		startActivity(inte);

	}

}
