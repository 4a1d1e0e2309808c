/*
 * Shows a list of category titles and their activities, loaded from a web service, and opens a
 * feed screen when an activity is tapped. onCreate reads the service base address from the local
 * "MiveRio" database, then BuscaDados reads the user's config and login rows from the "Usuario"
 * database and builds the request URL. TaskJsonLerPre shows a wait dialog, TaskJsonLerNovo
 * downloads the JSON on a background thread, and processarJsonLer fills six parallel lists on the
 * UI thread. TaskJsonLerPostExecute then alerts or calls MontaAssunto, whose click handler either
 * reloads with one category expanded or collapsed, or calls Feed.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscaAssunto extends Activity {

	/**
	 * Shared by every query in the class; each block reassigns it, so only the last cursor opened
	 * in BuscaDados is closed there.
	 */
	Cursor cursor;
	ListView listView;
	/**
	 * categoriaaberta starts as "999" so the first tap on any title counts as opening, not
	 * closing; it holds the category code of the expanded title, or "" once that title is
	 * collapsed.
	 */
	String nome = "", bairro, cli, meulocal, cidade, codguia, entidade_id = "", entidade_nome, codapp, userid, cattemp = "", categoriaaberta = "999", fechando = "0", // "1" quando a categoria aberta está sendo fechada
			andautonum = "", criado = "0", logado, logadotipo = "", cadastrotipo = "";
	int maxreg = 11,
			maxregativ;
	/**
	 * Parallel lists: index i in all six describes the same list row (text, description, category
	 * or icon code, cats value, novo flag, closed flag). The adapter holds these same instances,
	 * so they are refilled in place and never reassigned.
	 */
	ArrayList<String> CATEGORIASx = new ArrayList<String>();
	ArrayList<String> CATEGORIASxDesc = new ArrayList<String>();
	ArrayList<String> CATEGORIA = new ArrayList<String>();
	ArrayList<String> CATSELECTED = new ArrayList<String>();
	ArrayList<String> NOVO = new ArrayList<String>();
	ArrayList<String> CLOSED = new ArrayList<String>();
	private ArrayAdapter<String> adapteratividades;
	/**
	 * Static, so one reference serves every instance; each loadDataWithMessage call replaces it,
	 * and closeLoadingDialog can only dismiss the most recently created dialog.
	 */
	private static AlertDialog loadingDialog;
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodadosusuario = null;
	int contador = 0;
	String filtro = "", opcaodetalhe = "1";
	int posicao = 0;
	String codigo = "";

	String[] elements;

	private static final String TAG = "WSX BUSCAASSUNTO";

	private String URL_WS;

	int busca_titulos = 0;
	String title = "BUSCA POR ASSUNTO";
	String ret_info = "";
	int contador_resume = 0;
	String conexdb = "";

	@Override
	public void onResume() {
		super.onResume();
		contador_resume++;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ImageButton buttonvoltarpadrao;

		Log.e("WSX ACTITIVY", "*************************** BUSCAASSUNTO ************************************");

		setContentView(R.layout.buscaassunto);

		listView = (ListView) findViewById(R.id.listfeed);

		// The adapter receives the list objects themselves, so later clear/add calls followed by
		// notifyDataSetChanged redraw the list without a new adapter.
		adapteratividades = new AdapterAssunto(this, CATEGORIASx, CATEGORIASxDesc, CATEGORIA, CATSELECTED, NOVO, CLOSED);

		listView.setAdapter(adapteratividades);

		buttonvoltarpadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
		buttonvoltarpadrao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		try {
			// conexdb is the prefix of every request URL; if the query fails it stays "" and only
			// a log line is written.
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} catch (Exception e) {
			Log.d("WSX BUSCAASSUNTO", "Erro ao buscar CONEXDB");
		} finally {
			bancodados.close();
		}

		// Título da janela
		if (getResources().getString(R.string.msgerrodebug).equals("On")) {
			setTitle("BuscaAssunto");
		} else {
			setTitle("BUSCA POR ASSUNTO");
			title = "BUSCA POR ASSUNTO";
		}
		// Runs after conexdb is read, because BuscaDados builds the request URL from it.
		BuscaDados();

		// Botão Voltar Floating Action Button
		FloatingActionButton bt_voltar = (FloatingActionButton) findViewById(R.id.bt_voltar);
		bt_voltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Gathers user context, then starts the first load with an empty busca parameter, so no
	 * category is expanded yet. The values read here (cli, codguia, entidade_id, userid, conexdb)
	 * are reused by MontaAssunto whenever a title is tapped.
	 */
	public void BuscaDados() {

		// **************************************************************
		// APAGA A TABELA cadastros
		// **************************************************************
		bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
		try {
			// Empties the cadastros table in the MiveRio database before each fresh search; a
			// failure is only logged.
			bancodados.execSQL("DELETE FROM cadastros");
		} catch (Exception e) {
			Log.e("WS 1", e.toString());
		} finally {
			bancodados.close();
		} // FIM da exclusão da tabela cadastros

		// **************************************************************
		// Vetor para armazenamento das atividades
		// **************************************************************
		elements = new String[maxregativ];

		// **************************************************************
		// BUSCA CLI, CODGUIA, BAIRRO E CIDADE
		// **************************************************************
		try {
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
			cursor = bancodadosusuario.rawQuery("SELECT * FROM config", null);

			// Fields are read only when config has exactly one row; with zero or several rows they
			// keep their previous values.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
				codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
				bairro = cursor.getString(cursor.getColumnIndexOrThrow("bairro"));
				cidade = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));

				codapp = codguia;

				// For guide "53" the entity id is forced to "53", and it is sent later as the guia
				// parameter.
				if (codapp.equals("53")) {
					entidade_id = "53";
				}
				// Interpretação do Bairro
				if (bairro == null || bairro.length() == 0) {
					meulocal = "Sem bairro definido. " + cidade;
				} else {
					meulocal = bairro + " | " + cidade;
				}

			} // cursor

		} catch (Exception e) {
			Log.e("WS 2", e.toString());
		} finally {
			bancodadosusuario.close();
		} // FIM da BUSCA CLI, CODGUIA, BAIRRO E CIDADE

		// Only client codes "7" and "10" are treated as FORNECEDOR; every other value is GUIA.
		if (cli.equals("7") || cli.equals("10")) {
			cadastrotipo = "FORNECEDOR";
		} else {
			cadastrotipo = "GUIA";
		}
		// **************************************************************
		// AVERIGUA SE O USUÁRIO ESTÁ LOGADO E TAMBÉM A OPÇÃO DE DETALHES.
		// **************************************************************
		try {
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
			cursor = bancodadosusuario.rawQuery("SELECT nome,codigo,entidade_id,free1,free2,free3 FROM login", null);

			if (cursor.getCount() == 1) {
				cursor.moveToFirst();

				// Only FORNECEDOR logins take entidade_id and the other entity fields from the
				// login row; andautonum is free3 with "0000" in front, e.g. free3 "12" becomes
				// "000012".
				if (cadastrotipo.equals("FORNECEDOR")) {
					filtro = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
					entidade_nome = cursor.getString(cursor.getColumnIndexOrThrow("free2"));
					entidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
					codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
					nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
					andautonum = "0000" + cursor.getString(cursor.getColumnIndexOrThrow("free3"));
				}

				// userid comes from free1 for both account types and is sent in every request URL.
				userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));

				codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
				nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));

			} // cursor

			// SQLite returns null for a NULL column, and the literal text "null" is also treated
			// as logged out.
			if (codigo == null || codigo.length() == 0 || codigo.equals("null")) {
				logado = "NÃO";
			} else { // Está logado - define o tipo de login
				logadotipo = "ANUNCIANTE";
				// Example: a FORNECEDOR whose codigo has 12 characters is ASSOCIADO; any other
				// logged-in user is ANUNCIANTE. codigo is non-null here, so both operands of the
				// non-short-circuit & are evaluated without error.
				if (cadastrotipo.equals("FORNECEDOR") & codigo.length() == 12) {
					logadotipo = "ASSOCIADO";
				}
				logado = "SIM";
			} // FIMIF logado

			Log.d("WS", "código cliente " + codigo + " LOGADO:" + logado);

			// Busca a opção de detalhe (free1) da config
			cursor = bancodadosusuario.rawQuery("SELECT free1 FROM config", null);

			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				opcaodetalhe = cursor.getString(cursor.getColumnIndexOrThrow("free1"));

				// The stored value is set to '2', but opcaodetalhe keeps the empty or null value
				// it just read for the rest of this run.
				if (opcaodetalhe == null || opcaodetalhe.equals("")) { // inicializando o campo free1
					bancodadosusuario.execSQL("UPDATE config set free1='2'");
				}

			} // FIMIF cursor

		} catch (Exception e) {
			Log.e("WSX", e.toString());
		} finally {
			cursor.close();
			bancodadosusuario.close();
		}

		// **************************************************************
		// MONTAR TODAS AS ATIVIDADES
		// **************************************************************

		contador = -1;
		// Monta a URL para carregar as informações
		URL_WS = conexdb + "services/ret_busca_atividades.php?userid=" + userid + "&cli=" + cli + "&codguia=" + codguia + "&guia=" + entidade_id + "&busca=";

		TaskJsonLerPre(URL_WS); // Chama o PRE-EXECUTE

	} // Função BuscaDados

	@Override
	public void onBackPressed() { // botão Voltar físico
		finish();
	}

	public void MensagemAlerta(String title, String message) {
		// Criar um contexto com o tema desejado
		android.view.ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);

		// Cria um AlertDialog: Mensagem de alerta
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(cw);

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setNeutralButton("ok", null);
		alertDialog.show();
	}

	/**
	 * Stores the URL, shows a modal non-cancelable dialog, then starts the download. On the shown
	 * paths the dialog is closed by TaskJsonLerPostExecute, by a JSON parse error, or by the
	 * download's error branches.
	 */
	public void TaskJsonLerPre(String url) {
		this.URL_WS=url;
		Log.d(TAG,"TaskJsonLerPre URL_WS: "+ this.URL_WS);
		// Mostra um diálogo de espera enquanto carrega
		loadDataWithMessage(this,"Aguarde...");

		TaskJsonLerNovo(URL_WS);


	}
		////////////////////////////////////////////////////////
		//DESENVOLVIMENTO EM JAVA SEM O ASYNCTASK
		///////////////////////////////////////////////////////

		private void TaskJsonLerNovo(String url) {
			// Network I/O runs on a plain thread, and every UI change goes back through
			// runOnUiThread.
			new Thread(() -> {
				HttpURLConnection urlConnection = null;
				BufferedReader reader = null;

				try {
					URL requestUrl = new URL(url);
					urlConnection = (HttpURLConnection) requestUrl.openConnection();
					// Connect and read are limited to 30 s each. On timeout, on a non-200 status
					// or on any exception, the error is logged, the wait dialog is closed, and
					// processarJsonLer is not called.
					urlConnection.setConnectTimeout(30000); // 30 segundos (para a conexão)
					urlConnection.setReadTimeout(30000);    // 30 segundos (para a resposta)

					int responseCode = urlConnection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
						StringBuilder stringBuilder = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							// Lines are joined without separators, which does not affect JSON
							// parsing.
							stringBuilder.append(line);
						}
						String jsonString = stringBuilder.toString();
						// Parsing is moved to the UI thread because it mutates the lists the
						// adapter is reading.
						runOnUiThread(() -> processarJsonLer(jsonString)); // Processar o JSON e atualizar a UI
					} else {
						Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
						runOnUiThread(BuscaAssunto::closeLoadingDialog);
					}
				} catch (SocketTimeoutException e) {
					Log.i(TAG, "Timeout ao ler o InputStream", e);
					runOnUiThread(BuscaAssunto::closeLoadingDialog);

				} catch (Exception e) {
					Log.i(TAG, "Erro ao acessar o JSON", e);
					runOnUiThread(BuscaAssunto::closeLoadingDialog);
				} finally {
					// The reader and the connection are released whether the request succeeded or
					// failed.
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							Log.e(TAG, "Erro ao fechar o BufferedReader", e);
						}
					}
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}).start();
		}

		// Método para processar o JSON e atualizar a UI
		private void processarJsonLer(String json) {
			try {
				// catatual starts as "x" so the first element always gets a header row.
				String catatual = "x", cats = "";

				ret_info = "FAILURE"; // Inicializa como falha

				// Limpar listas antes de adicionar novos dados
				CATEGORIASx.clear();
				CATEGORIASxDesc.clear();
				CATEGORIA.clear();
				CATSELECTED.clear();
				NOVO.clear();
				CLOSED.clear();

				JSONObject obj = new JSONObject(json);
				JSONArray array = obj.getJSONArray("retorno");

				int cont = array.length();

				for (int i = 0; i < cont; i++) {

					if (i == 0) {
						ret_info = array.getJSONObject(0).getString("ri");
					}

					final String cat = array.getJSONObject(i).getString("cat");
					// Reassigned for every element, so a header row stores the cats value of the
					// first activity in its group.
					cats = array.getJSONObject(i).getString("cats");

					// Grouping relies on the server's order: a category that appears again after a
					// different one gets a second header.
					if (!cat.equals(catatual)) {
						String c;
						String ctd = "";
						String ico = "";

						// Guide "53" knows codes "21" to "25", and any other code yields an empty
						// text with no leading "_", so that row is not treated as a title when
						// tapped. Other guides know "0" to "9", "11" and "12", and unknown codes
						// become "_Erro".
						if (codguia.equals("53")) {
							switch (cat) {
								case "21":
									c = "_Publicidade e Propaganda";
									ctd = "Agências de Comunicação, Jingles, Marketing, Modelos e Atores, Vídeo-Produtoras, Web Design";
									ico = "21";
									break;
								case "22":
									c = "_Promoção de Eventos";
									ico = "22";
									ctd = "Buffet, Espaços para Eventos, Locação e Material, Ingressos, Controle de Acesso, Som, Iluminação e Multimídia...";
									break;
								case "23":
									c = "_Promoção de Vendas";
									ico = "23";
									ctd = "Bolsas e Sacolas Promocioais, Brindes, Camisetas e Bonés Promocionais...";
									break;
								case "24":
									c = "_Artes Gráficas";
									ico = "24";
									ctd = "Gráficas, Material e Equipamento, Plastificação, Rótulos, Adesivos, Máquinas e Equipamentos para Corte e Vindo, Papel para Impressão...";
									break;
								case "25":
									c = "_Sinalização";
									ico = "25";
									ctd = "Busdoor, Faixas Comemorativas e Promocionais, Luminosos, Placas, Signs, Material e Equipamento...";
									break;
								default:
									c = "";
									break;
							}
						} else { // Guia SOS
							switch (cat) {
								case "0":
									c = "_Conveniados";
									ico = "0";
									ctd = "Para você, empresa, lar, saúde, Eventos etc...";
									break;
								case "1":
									c = "_Alimentação";
									ico = "1";
									ctd = "Restaurantes, Churrascarias, Pizzarias, Lanches, Bebidas, Congelados, Hortifrutigranjeiros...";
									break;
								case "2":
									c = "_Saúde";
									ico = "2";
									ctd = "Médicos, Farmácias, Laboratórios, Clínicas, Terapias, Óticas, Profissionais de Saúde...";
									break;
								case "3":
									c = "_Para o Lar";
									ico = "3";
									ctd = "Água e Gás, Desentupidoras, Limpeza, Chaveiros, Ar Condicionado, Consertos em Geral...";
									break;
								case "4":
									c = "_Para a Empresa";
									ico = "4";
									ctd = "Advogados, Máquinas, Uniformes, Contabilidade, Informática, Marketing, Vigilância, Equipamentos...";
									break;
								case "5":
									c = "_Turismo/Eventos";
									ico = "5";
									ctd = "Hotéis, Pousadas, Agência de Viagens, Buffet, Eventos, Festas, Sonorização, Iluminação...";
									break;
								case "6":
									c = "_Para Você";
									ico = "6";
									ctd = "Cabeleireiros, Vestuário, Calçados, Presentes, Cursos, Floriculturas, Jóias...";
									break;
								case "7":
									c = "_Veículos";
									ico = "7";
									ctd = "Auto-Peças, Som e Alarmes, Mecânica, Chaveiros, Despachantes, Auto-Escolas, Vans e Ônibus, Bicicletas...";
									break;
								case "8":
									c = "_Animais";
									ico = "8";
									ctd = "Pet Shop, Clínica Veterinária, Adestramento, Aquários, Agropecuária...";
									break;
								case "9":
									c = "_Esportes";
									ico = "9";
									ctd = "Academias, Caça e Pesca, Natação, Quadras, Camping, Roupas...";
									break;
								case "11":
									c = "_Construção e Reforma";
									ico = "11";
									ctd = "Material de Construção, Decoração, Móveis, Serralheiros, Vidraçarias, Segurança...";
									break;
								case "12":
									c = "_Telefones Úteis";
									ico = "12";
									ctd = "Associações, Cartórios, Consulados, Emergência, Utilidade Pública, Funerárias";
									break;
								default:
									c = "_Erro";
									ico = "0";
									ctd = "_Erro cat=" + cat;
							}
						}

						// Adicionando dados às listas
						CATEGORIASx.add(c);
						CATEGORIASxDesc.add(ctd);
						CATEGORIA.add(ico);
						CATSELECTED.add(cats);
						NOVO.add("");
						CLOSED.add("0");
						catatual = cat;
					}

					// Adicionando atividades
					CATEGORIASx.add(array.getJSONObject(i).getString("atividade"));
					CATEGORIASxDesc.add("");
					CATEGORIA.add(array.getJSONObject(i).getString("cat"));
					CATSELECTED.add(cats);
					NOVO.add(array.getJSONObject(i).getString("novo"));
					CLOSED.add(array.getJSONObject(i).getString("closed"));
				}

				// Atualizar a UI na thread principal
				runOnUiThread(() -> TaskJsonLerPostExecute());

			} catch (JSONException e) {
				Log.e(TAG, "Erro ao analisar o JSON", e);
				// Lists may be partly filled when parsing stops, so the list is refreshed to match
				// them.
				adapteratividades.notifyDataSetChanged();
				closeLoadingDialog();
			}
		}






	// ****************************** Termina Leitura do JSON *
	// **************************************************************
	// *************************** funções a serem executadas depois do JSON
	// *****************************
	public void TaskJsonLerPostExecute() {
	closeLoadingDialog();
		if (ret_info.equals("FAILURE")) { // Falha no JSON
			adapteratividades.notifyDataSetChanged();
			MensagemAlerta("Ooops", "Não foi possível encontrar resultado para esta categoria perto de você no momento.");
		} else {
			Log.d(TAG, "cattemp " + cattemp);
			Log.d(TAG, "Vai para MontaAssunto");
			// Constrói Atividades Por Categoria
			MontaAssunto();
		}

	} // FIM JSON

	/**
	 * Marks the list as built, refreshes it and installs the row click handler again on each load,
	 * replacing the previous one.
	 */
	public void MontaAssunto() {

		Log.d(TAG, "MontaAssunto" + busca_titulos);
		criado = "1";
		adapteratividades.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				posicao = position;

				final String ativ = CATEGORIASx.get(position);

				if (view != null) {

					// Title rows are highlighted; activity rows get the seen icon from their own
					// row view.
					if (ativ.startsWith("_")) {

						view.setBackgroundResource(R.color.blueish);

					} else { // Atualiza ícone de atividades já vistas
						// anteriormente
						ImageView atividadevisto = (ImageView) view.findViewById(R.id.visto);
						atividadevisto.setImageResource(R.drawable.icovisto);
					}
				}

				// The Conveniados title neither expands nor opens a feed; only the highlight above
				// applies.
				if (ativ.startsWith("_Conveniados")) {

					Log.d(TAG, "Não abre na categoria para conveniados");

					// ----- Clicou em TÍTULO ( categoria ) ---
				} else if (ativ.startsWith("_")) {

					cattemp = CATEGORIA.get(posicao);

					// Tapping the expanded title collapses it by reloading with an empty busca;
					// tapping another title expands it. Example: with categoriaaberta "999",
					// tapping Saúde (code "2") loads busca=2 and stores "2"; tapping it again
					// loads busca empty and stores "".
					if (cattemp.equals(categoriaaberta)) {
						fechando = "1";
						categoriaaberta = "";
						URL_WS = conexdb + "services/ret_busca_atividades.php?userid=" + userid + "&cli=" + cli + "&codguia=" + codguia + "&guia=" + entidade_id + "&busca=";
					} else {
						fechando = "0";
						categoriaaberta = cattemp;
						URL_WS = conexdb + "services/ret_busca_atividades.php?userid=" + userid + "&cli=" + cli + "&codguia=" + codguia + "&guia=" + entidade_id + "&busca=" + cattemp;

					}

					// The window title is the row text without its leading "_".
					final String t = ativ.substring(1);
					setTitle(t);
					Log.d(TAG, "Vai para TaskJsonLerPre");
					TaskJsonLerPre(URL_WS);

				} else { // ---- Se não for um título, chama a atividade ---
					Log.d(TAG, "Vai para Feed");
					// For activity rows CATEGORIA holds the element's cat code, which Feed turns
					// into an icon key.
					Feed(ativ, CATEGORIA.get(posicao));
				}
			}
		});

	}

	/**
	 * Opens the feed screen for one activity, passing its name, an empty search and an icon key.
	 * The key is "cat56", "cat53" or "catxx" followed by the category, e.g. guide "56" with
	 * category "3" gives "cat563" and guide "10" gives "catxx3".
	 */
	public void Feed(String ativ, String categoria) {

		Log.d(TAG, "Acionou o Feed");

		String catico = "";

		if (codguia.equals("56")) {
			catico = "cat56" + categoria;
		}

		if (codguia.equals("53")) {
			catico = "cat53" + categoria;
		}

		if (!codguia.equals("53") && !codguia.equals("56")) {
			catico = "catxx" + categoria;
		}

		try {
			Intent intent = new Intent(this, feed.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("ativ", ativ);
			intent.putExtra("search", "");
			intent.putExtra("catico", catico);
			startActivity(intent);
		} catch (Exception e) {
			// Any failure to start the feed screen is shown to the user with the activity name and
			// the exception text.
			MensagemAlerta("Erro Banco de Dados", "Erro inesperado ao abrir " + ativ + e);

		}

	}

	/**
	 * Non-cancelable, so the back button does not dismiss it; only closeLoadingDialog does.
	 */
	public static void loadDataWithMessage(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(false);

		loadingDialog = builder.create();
		loadingDialog.show();
	}

	public static void closeLoadingDialog() {
		// Does nothing when no dialog was created or it is already dismissed, so it can be called
		// from several paths.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
