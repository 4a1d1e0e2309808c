/*
 * Shows a list of business listings, either featured ones or the user's own, followed by fixed
 * menu rows. onCreate reads the server base address from the "MiveRio" database and starts
 * loadPageTask. On a background thread, BuscaDados reads guide and login data from the "Usuario"
 * database, picks a web service URL, fills the parallel Promo arrays from the JSON reply and
 * builds the row texts in CATEGORIASx. Back on the UI thread, onPostExecute sets the title and
 * binds those arrays to MeuLoginAdapter. Taps are routed by the row's text, and every target is
 * reached by starting another activity.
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

public class menu_login extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the server base address from the local config
		try {
			// If this read fails, conexdb keeps its empty default, so every service URL built
			// later has no base address.
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE,
					null);
			cursor = bancodados
					.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} catch (Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		} finally {
			bancodados.close();
		}

		Log.d("WSX ACTITIVY", "********************* MENU_LOGIN");
		this.setTitle("Carregando...");

		msgerrodebug = getResources()
				.getString(R.string.msgerrodebug);

		// "XXXX" selects featured-listings mode; any other code lists that login's own listings.
		login_codigo = getIntent().getStringExtra("login_codigo");

		// The network fetch and database reads run off the UI thread, and onPostExecute only runs
		// after BuscaDados has filled the fields it reads.
		new loadPageTask().execute();
	}

	public class loadPageTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			BuscaDados();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With the debug string set to "On", the title shows the class name instead of the
			// user-facing caption.
			if (msgerrodebug.equals("On")) {
				menu_login.this.setTitle("menu_login");
			} else {
				if (login_codigo.equals("XXXX")) {
					menu_login.this.setTitle("ANÚNCIOS DESTAQUE");
				} else
					menu_login.this.setTitle("MEU LOGIN");
			}
			MontaPagina();
		}
	}

	ProgressBar progressbar;

	/**
	 * Reads the guide and login data of the user, fetches the listings and builds the menu entries.
	 */
	public void BuscaDados() {
		// Reads the user's data, fetches the listings and builds the rows before the UI thread
		// binds them.
		elements = new String[maxregativ];

		bancodadosusuario = openOrCreateDatabase(nomebancousuario,
				MODE_PRIVATE, null);
		// The config table is expected to hold exactly one row; with any other count cli and
		// codguia stay unset.
		cursor = bancodadosusuario.rawQuery("SELECT guia,editora FROM config", null);
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			cli = cursor.getString(cursor.getColumnIndexOrThrow("editora")); // editora
			codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia")); // guia
		}
		bancodadosusuario.close();

		bancodadosusuario = openOrCreateDatabase(nomebancousuario,
				MODE_PRIVATE, null);
		cursor = bancodadosusuario.rawQuery("SELECT nome,codigo,entidade_id,free1,free2,free3 FROM login", null);
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			// For publishers "7" and "10", the entity id, entity name, code, name and a
			// zero-padded free3 value are also kept for building the URL and the LOGOFF row.
			if (cli.equals("7") || cli.equals("10")) {
				filtro = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id")); // entidade_id
				entidade_nome = cursor.getString(cursor.getColumnIndexOrThrow("free2"));

				codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo")); // codigo

				nome = cursor.getString(cursor.getColumnIndexOrThrow("nome")); // nome

				// The "0000" prefix is fixed: free3 "85" gives filter "000085", sent only to the
				// promoMaisForn service.
				andautonum = "0000" + cursor.getString(cursor.getColumnIndexOrThrow("free3"));

			}
			userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));

		}

		cursor = bancodadosusuario.rawQuery("SELECT free1 FROM config", null);
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			opcaodetalhe = cursor.getString(cursor.getColumnIndexOrThrow("free1"));

			if (opcaodetalhe == null || opcaodetalhe.equals("")) {
				// Stores '2' as the default detail option when none is set; opcaodetalhe itself is
				// not updated in this run.
				bancodadosusuario.execSQL("UPDATE config set free1='2'");
			}

		}

		bancodadosusuario.close();

		// Example: code "XXXX", cli "7" and a login code 8 characters long call promoMaisForn
		// filtered by andautonum. A code of 12 or more characters, or any other cli, calls
		// promoMais2a filtered by entidade_id. Any non-"XXXX" code calls MeusAnuncios_v2 with that
		// code.
		if (login_codigo.equals("XXXX")) {
			if (cli.equals("7") || cli.equals("10")) {
				if (codigo.length()<12) {
					URL_WS = conexdb+"services/ret_busca_promoMaisForn.php?cli="+cli+"&codguia="+codguia+"&userid="+userid+"&filtro="+andautonum;
				} else {
					URL_WS = conexdb+"services/ret_busca_promoMais2a.php?promo=SIM&cli="+cli+"&codguia="+codguia+"&userid="+userid+"&filtro="+filtro;
				}
			} else {
			URL_WS = conexdb+"services/ret_busca_promoMais2a.php?promo=SIM&cli="+cli+"&codguia="+codguia+"&userid="+userid+"&filtro="+filtro;
			}
		} else {
			URL_WS = conexdb+"services/ret_busca_MeusAnuncios_v2.php?cli="+cli+"&codguia="+codguia+"&userid="+userid+"&codigo="+login_codigo;
		}
		Log.d("WSX URL", URL_WS);

		// Blocks until the reply has been read, and sets promolines from the reply.
		run_busca_remoto_promo();
		// Listings take indexes 0 to promolines-1 and up to seven fixed rows follow, so with
		// promolines 40 the last row is index 46 of a 47-slot array. Below 23 listings the size
		// stays at 30.
		CATEGORIASx = new String[Math.max(30, promolines + 7)];

		// PROMOCOES
		for (int i = 0; i < promolines; i++) {
			// A "|" row marks a listing; its position is also the index into the Promo and
			// CadastroAutonum arrays.
			CATEGORIASx[i] = "|";
			contador = i;
		}

		contador = contador + 1;
		// This help text is longer than 20 characters, so tapping it only shows the "no option"
		// toast.
		CATEGORIASx[contador] = "Você pode trocar suas fotos e atualizar suas comodidades a qualquer momento e sem custo algum, basta selecionar seu anúncio em Veja + e na parte mais inferior da página do seu anúncio, clique no botão Informar Comodidades.";

		if (!cli.equals("7") || cli.equals("10")) {
			contador = contador + 1;
			CATEGORIASx[contador] = " ";

			contador = contador + 1;
			CATEGORIASx[contador] = "Loja Virtual";
		}

		contador = contador + 1;
		CATEGORIASx[contador] = " ";

		contador = contador + 1;
		if (entidade_nome == null) {
			CATEGORIASx[contador] = "LOGOFF";
		} else {
			// The LOGOFF prefix is kept so the click handler can match it with startsWith whatever
			// entity name follows.
			CATEGORIASx[contador] = "LOGOFF" + " " + entidade_nome;
		}

		contador = contador + 1;
		CATEGORIASx[contador] = " ";

		contador = contador + 1;
		CATEGORIASx[contador] = "Trocar Login";

		// Pads the remaining slots with a single space, which onListItemClick treats as a row
		// with no action.
		for (int i = contador + 1; i < CATEGORIASx.length; i++) {
			CATEGORIASx[i] = " ";
		}

		for (int i = 0; i < maxregativ; i++) {
			elements[i] = "";
		}
		// Resets the shared counter, which JSONFile also writes.
		contador = 0;
	}

	public void MontaPagina() {
		MeuLoginAdapter campoadapter = new MeuLoginAdapter(this, CATEGORIASx, PromoArquivo, PromoNome, PromoAtividade);
		setListAdapter(campoadapter);
	}

	/**
	 * Fields below are written by BuscaDados on the background thread and read on the UI thread
	 * once the task has finished.
	 */
	String userid;
	String cli;
	String codguia;
	private ProgressDialog pd;
	/**
	 * Starts at 1 so one listing row is built even when the reply sets no count.
	 */
	int promolines = 1;
	/**
	 * Fixed capacity of the parallel listing arrays; a reply with more entries fails in
	 * JSONFilePromo.
	 */
	int maxreg = 50;
	String[] PromoNome = new String[maxreg];
	String[] CadastroAutonum = new String[maxreg];
	String[] PromoAtividade = new String[maxreg];
	String[] PromoArquivo = new String[maxreg];

	String[] CATEGORIASx = new String[30];
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;

	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodadosusuario = null;
	Cursor cursor;
	String msgerrodebug;

	String texto_busca = "";
	private String URL_WS;
	int catloop = 1;
	int cats = 1;
	int oldcats = 1;

	int maxregativ;
	String[] elements;
	int contador = 0;
	String barra_guia;

	String filtro = "";
	String opcaodetalhe = "1";
	String selectedValue = "";
	private String page;
	String codigo = "";
	String andautonum = "";
	String nome = "";
	String ecomuser;
	String ecomusertype = "";
	String ecomuserchave = "";
	String login_codigo = "";
	String entidade_nome;
	/**
	 * Position of the last tapped row, read by Cadastro_Detalhe2 to pick the listing number.
	 */
	int posicao;
	String conexdb = "";

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so this activity is not finished; Home is started on
		// top of it.
		setTitle(R.string.guianome);

		try {
			Intent intent = new Intent(this, Home.class);
			intent.setAction(Intent.ACTION_MAIN);
			startActivity(intent);
		} catch (Exception e1) {
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// The row text alone decides the action, so the texts set in BuscaDados must match the
		// strings tested below.
		String item = (String) getListAdapter().getItem(position);

		posicao = position;

		// Listing rows open the listing detail screen for the tapped position.
		if (item.substring(0, 1).equals("|")) {
			Cadastro_Detalhe2();
		} else {
			// Voltar
			if (item.equals("Voltar")) {
				try {
					Intent intent = new Intent(this, Home.class);
					intent.setAction(Intent.ACTION_MAIN);
					startActivity(intent);

				} catch (Exception e) {
					MensagemAlerta("Erro", "Erro ao abrir ajuda." + item + e);
				}
			} else {
				// Trocar Login
				if (item.equals("Trocar Login")) {
					try {
						Intent intent = new Intent(this, LoginMulti.class);
						intent.setAction(Intent.ACTION_MAIN);
						startActivity(intent);

					} catch (Exception e) {
						MensagemAlerta("Erro", "Erro ao abrir ajuda." + item + e);
					}
				} else {

					// Loja Virtual
					if (item.equals("Loja Virtual")) {
						EcomAdmCheck();
					} else {
						// LOGOFF
						if (item.startsWith("LOGOFF")) {
							try {
								Intent intent = new Intent(this, Logoff.class);
								intent.setAction(Intent.ACTION_MAIN);
								startActivity(intent);

							} catch (Exception e) {
								MensagemAlerta("Erro", "Erro ao abrir ajuda." + item + e);
							}
						} else {

							// Blank rows and long text rows such as the help paragraph are treated
							// as having no action.
							if (item.equals(" ") || item.length() > 20) {
								Toast.makeText(this, "Nenhuma Opção selecionada.", Toast.LENGTH_SHORT).show();
							} else {
								if (item.equals("  ")) {
									Toast.makeText(this, "Nenhuma Opção Selecionada.", Toast.LENGTH_SHORT).show();
								} else {
									try {
										Intent intent = new Intent(this, Aviso.class);

										// The row text minus its first character is passed on as
										// "ativ".
										String ativ = item.substring(1, item.length());

										intent.setAction(Intent.ACTION_MAIN);
										intent.putExtra("acaoseguinte", "abertura");
										intent.putExtra("ativ", ativ);
										startActivity(intent);

									} catch (Exception e) {

										Toast.makeText(this, "Nenhuma Opção Selecionada.", Toast.LENGTH_SHORT).show();

									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the store admin screen when a stored key exists, otherwise its login screen.
	 */
	public void EcomAdmCheck() {
		try {

			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE,
					null);
			cursor = bancodados.rawQuery("SELECT * FROM ecomlojistaadmin", null);

			if (cursor.getCount() == 0) {
				EcomAdmLogin();
			} else {
				cursor.moveToFirst();
				ecomuserchave = cursor.getString(cursor.getColumnIndexOrThrow("chave"));

				// A null key, an empty key and the literal text "null" all count as missing.
				if (ecomuserchave == null || ecomuserchave.length() == 0 || ecomuserchave.equals("null")) {
					EcomAdmLogin();
				} else {
					EcomAdm();
				}
			}
			bancodados.close();
		} catch (Exception e) {
			Log.d("WS 3", "erro:" + e.toString());
		}
	}

	public void EcomAdmLogin() {
		// Loja Virtual
		Intent intent = new Intent(this, EcomAdmLogin.class);
		intent.setAction(Intent.ACTION_MAIN);
		startActivity(intent);
	}

	/**
	 * Same check as EcomAdmCheck, but it does nothing when no key is stored instead of asking for
	 * login.
	 */
	public void EcomAdmAutomatico() {
		try {

			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE,
					null);
			cursor = bancodados.rawQuery("SELECT * FROM ecomlojistaadmin", null);

			if (cursor.getCount() == 0) {

			} else {
				cursor.moveToFirst();
				ecomuserchave = cursor.getString(cursor.getColumnIndexOrThrow("chave"));

				if (ecomuserchave == null || ecomuserchave.length() == 0 || ecomuserchave.equals("null")) {
				
				} else {
					EcomAdm();
				}
			}
			bancodados.close();
		} catch (Exception e) {
			Log.d("WS 3", "erro:" + e.toString());
		}
	}

	public void EcomAdm() {
		// Loja Virtual
		Intent intent = new Intent(this, EcomAdm.class);
		intent.setAction(Intent.ACTION_MAIN);
		startActivity(intent);
	}

	public void Cadastro_Detalhe2() {
		try {
			Intent intent = new Intent(this, CadastroDetalhe2.class);
			intent.setAction(Intent.ACTION_MAIN);
			// The listing number for the tapped row is sent with the prefix "09", e.g. "09" +
			// "1234" gives "091234".
			intent.putExtra("cadastro_nome", "09" + CadastroAutonum[posicao]);
			intent.putExtra("origem", "meu_login");

			startActivity(intent);

		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir Patro Ativ." + e);
		}
	}

	public void Patro_Abrir() {
		try {

			Intent intent = new Intent(this, Aviso.class);
			intent.putExtra("acaoseguinte", "abertura");
			intent.setAction(Intent.ACTION_MAIN);
			startActivity(intent);
		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir Patro Cata." + e);
		}
	}

	public void MensagemAlerta(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(title);
		alert.setMessage(message);

		alert.setNeutralButton("ok", null);

		alert.show();
	}

	public void run_busca_remoto_promo() {
		JSONFilePromo(URL_WS);

	}

	/**
	 * Runs a blocking GET in its constructor and keeps the body in page. On any failure the error
	 * is logged and page stays "", which makes the callers' JSON parsing fail.
	 */
	class GetHttp {
		public String page = "";

		public GetHttp(String url) throws Exception {

			BufferedReader reader = null;

			try {
				HttpClient cliente = new DefaultHttpClient();
				cliente.getParams().setParameter("http.useragent", "android");

				HttpGet get = new HttpGet();
				get.setHeader("Content-Type", "text/plain; charset=utf-8");
				get.setURI(new URI(url));

				HttpResponse response = cliente.execute(get);

				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				StringBuffer strBuffer = new StringBuffer("");
				String linha = "";
				// Lines are rejoined with the platform separator, so the body's line endings may
				// change, which does not matter to the JSON parser.
				String newLine = System.getProperty("line.separator");

				Log.d("GetHttp", "Iniciando leitura de buffer.");

				while ((linha = reader.readLine()) != null) {
					strBuffer.append(linha + newLine);
					Log.d("GetHttp", strBuffer.toString());
				}

				reader.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");

				this.page = strBuffer.toString();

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
	 * Fills PromoNome, CadastroAutonum, PromoAtividade and PromoArquivo at the same index for each
	 * entry, keeping them aligned with the listing rows.
	 */
	private void JSONFilePromo(String url) {
		try {
			page = new GetHttp(url).page;

			// Expects an object whose "retorno" array holds one listing per entry. Entries past
			// maxreg (50) throw and lead to Cadastro_nok.
			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray jsonArray = json.getJSONArray("retorno");

			for (int i = 0; i < jsonArray.length(); i++) {
				// Each entry is read as a string and parsed again, so it must hold a JSON object.
				JSONObject jsonObjectLoop = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

				PromoNome[i] = jsonObjectLoop.getString("nome");
				CadastroAutonum[i] = jsonObjectLoop.getString("andautonum");
				
				PromoAtividade[i] = jsonObjectLoop.getString("atividade");
				// Example: fotosreg "12" and logo "abc" give the image name "12_abc.jpg".
				PromoArquivo[i] = jsonObjectLoop.getString("fotosreg")+"_"+jsonObjectLoop.getString("logo")+".jpg";

				// Read on every entry, so the value from the last entry is the one kept.
				promolines = Integer.valueOf((jsonObjectLoop.getString("promolines"))).intValue();
			}

		} catch (Exception e) {
			Log.e("WS", e.toString());
			// Any failure, including an empty reply or a missing key, leads to the
			// connection-error screen.
			Cadastro_nok();
		}
	}

	public void run_busca_remoto() {
		try {
			JSONFile(URL_WS);
		} catch (Exception e) {
			Log.e("WS", e.toString());
			this.setTitle("Erro...run busca remoto");
		}

	}

	private void JSONFile(String url) {
		try {
			page = new GetHttp(url).page;

			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray jsonArray = json.getJSONArray("retorno");

			// PEGA MAXREGATIV
			JSONObject jsonObjectWS = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();
			// The row count comes from the first entry and is raised to at least 20, e.g. "5"
			// becomes 20.
			maxregativ = Integer.valueOf((jsonObjectWS.getString("maxregativ"))).intValue();

			if (maxregativ < 20)
				maxregativ = 20;

			elements = new String[maxregativ];

			// INICIA COM ESPACOS
			for (int i = 0; i < maxregativ; i++) {
				// Two spaces mark unused rows, which the click handler answers with the "no
				// option" toast.
				elements[i] = "  ";
			}
			contador = 0;

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectLoop = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

				Log.d("WS", "[Retorno do WS]");
				Log.d("WS", "Retorno: " + jsonObjectLoop.getString("novo"));
				Log.d("WS", "Retorno: " + jsonObjectLoop.getString("atividade"));
				Log.d("WS", "[/Retorno do WS]");

				// Row text is "novo" followed by "atividade"; more entries than maxregativ throw
				// and go to Cadastro_nok.
				elements[i] = jsonObjectLoop.getString("novo") + jsonObjectLoop.getString("atividade");

				contador = i;
			}

			Log.d("WS", "Sincronizado com sucesso");
		} catch (Exception e) {
			Cadastro_nok();
		}
	}

	/**
	 * Shows the connection-failure message through Aviso, telling it to go to Home next.
	 */
	public void Cadastro_nok() {
		try {
			Intent intent = new Intent(this, Aviso.class);
			intent.setAction(Intent.ACTION_MAIN);

			intent.putExtra("msg", "Não foi possível acessar a internet neste momento, verifique sua conexão.");

			intent.putExtra("acaoseguinte", "Home");
			startActivity(intent);

		} catch (Exception e) {
			MensagemAlerta("Erro", "Erro ao abrir." + e);
		}
	}

}
