/*
 * Runs a client search screen that mixes a local history of past searches with live results from a
 * web service. onCreate first reads the service base URL, the cli and codguia values and the user
 * id from two local SQLite databases, and then shows the history list. Each edit of the search box
 * goes to SugestaoTextWatcher, which may start a loadPageTask after a pause or at once. That task
 * fetches JSON through GetHttp and JSONFile, copies the results and swaps them into the shared
 * data arrays that the list and its click listener read. Tapping a row that has a code opens the
 * Adm_Renovar screen for that row's cto.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen state sits in fields shared by the UI thread, the delayed handler task and background
 * AsyncTask threads, so any method may find the arrays replaced since it last ran.
 */
public class AdmBusca_Clientes extends Activity {
	protected TextView label;
	protected TextView textoop;
	protected TextView label_bt_apagar;
	protected EditText editfield;
	protected ImageButton bt_apagar;
	Cursor cursor;
	ProgressDialog pd;
    int posicao;
	/**
	 * ret_info holds the "ri" status of the last parsed response and decides between refreshing
	 * and clearing the list. texto_busca always mirrors the current search box text. conexdb is
	 * the base URL prefix read in onCreate.
	 */
	String ret_info = "", erroconexao = "", caminho ="", msg_erro = "", texto_busca = "", texto_codigo_busca = "", texto_cto_busca = "",
			conexdb = "";
	/**
	 * Keeps the most recently started search so that reloading the history or tapping a row can
	 * cancel it before it overwrites the list.
	 */
	private AsyncTask TaskBusca;
	private String URL_WS, page;
	Button button;
	ListView listView;
	ProgressBar progressbar;


	/**
	 * The five data arrays are parallel: index i of each describes the same list row, and only
	 * dataSugestaoArray is displayed.
	 */
	String[] dataSugestaoArray;
	String[] dataCodigoArray;
	String[] dataCtoArray;
	String[] dataGuiaArray;
	String[] dataEdicaoArray;
	/**
	 * Filled by JSONFile on the background thread and cloned by loadPageTask before being
	 * published to the data arrays.
	 */
	String[] buscaSugestaoArray = new String[0], buscaCodigoArray = new String[0], buscaCtoArray = new String[0],
			buscaGuiaArray = new String[0], buscaEdicaoArray = new String[0];
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodadosusuario = null;
    int maxreg = 3;

    String cli="", codguia="", filtro = "", entidade_id = "", userid = "", nomeadmin="", cto="";
    private AutoCompleteTextView actv;

    /**
     * ultbuscacomp and ultbuscatxt record the length and text of the last search sent, and the
     * watcher uses them to throttle new searches.
     */
    int resultados = 0, ultbuscacomp = 0;
    String ultbuscatxt ="";

	/**
	 * Created on the UI thread, so the delayed search task posted to it also runs there.
	 */
	private Handler mHandler = new Handler();	
	int sugestao = 0;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // These three-slot arrays are only placeholders: AdapterHistorico, called at the end of
        // onCreate, replaces them with arrays of at least ten slots.
        dataSugestaoArray  =  new String[3]; dataCodigoArray = new String[3]; dataCtoArray = 	new String[3]; dataGuiaArray = 	new String[3]; dataEdicaoArray = new String[3];

		
		setContentView(R.layout.admbusca_clientes);

        Log.d("WSX ACTITIVY", "********************* ADMBUSCA_CLIENTES");

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        // Shared progress dialog, shown and dismissed by JsonClonar.
        pd = new ProgressDialog(this,
                R.style.EcomStyledDialog);

        // If the config table or its row is missing, the exception is only logged and conexdb
        // stays "", so later request URLs start with "services/adm/".
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // The resource string switches between a debug-style title and the normal title.
        if (getResources().getString(R.string.msgerrodebug).equals("On")) {
            setTitle("ADMBUSCA_CLIENTES");
        } else
            setTitle("ADM BUSCA CLIENTES");

		label = (TextView) findViewById(R.id.label);
		label_bt_apagar = (TextView) findViewById(R.id.label_bt_apagar);


        // cli and codguia are taken only when config has exactly one row; with zero or several
        // rows they stay "" and go into the query string empty.
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery("SELECT guia,editora FROM config", null);
        if (cursor.getCount()==1)
        {
            cursor.moveToFirst();
            cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
        }

        bancodadosusuario = openOrCreateDatabase(nomebancousuario,
                Context.MODE_PRIVATE, null);
        // The same exactly-one-row rule applies to login: userid comes from free1 and nomeadmin
        // from free5, and a null entidade_id becomes "".
        cursor = bancodadosusuario.rawQuery(
                "SELECT free1,free5,entidade_id FROM login", null);

        if (cursor.getCount()==1)
        {
            String rentidade_id;
            cursor.moveToFirst();
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
            rentidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
            if (rentidade_id==null) {rentidade_id = "";}
            entidade_id = rentidade_id;
        }

        bancodadosusuario.close();
		
		Locale locBR = new Locale("pt", "BR");

		textoop = (TextView) findViewById(R.id.busca);
		
    	// Pressing the keyboard search action only shows a hint and returns false so default
    	// handling continues; searching is driven by the text watcher instead.
    	textoop.setOnEditorActionListener(new TextView.OnEditorActionListener() {

    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    texto_busca = textoop.getText().toString();

                    MensagemAlerta("Aviso",
                            "Mude o texto para procura até obter uma lista de resultados e selecione um registro da lista");

                }
                return false;
            }
    	});
    	
		
    	// add a click listener to the button
		addListenerOnButton();

        // Same view as textoop (R.id.busca), cast to attach the suggestion watcher, which fires on
        // every edit.
        actv = (AutoCompleteTextView) findViewById(R.id.busca);
        actv.addTextChangedListener(new SugestaoTextWatcher(actv));
				
				
		listView = (ListView) findViewById(R.id.listfeed);
        // Hides the keyboard while the list is dragged; returning false lets the list still
        // scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textoop.getWindowToken(), 0);
                }
                return false;
            }
        });
		
		
       bt_apagar = (ImageButton) findViewById(R.id.bt_apagar);
   	   
        bt_apagar.setOnClickListener(new View.OnClickListener() {

                @Override
  	            public void onClick(View v) {

                    ConfirmarApagarHistorico();
           	
                }
  	    });

		// Fills the list with history and installs the row click listener, which stays in place
		// for both history rows and search results.
		AdapterHistorico();
		
	}
	
	/**
	 * Shows the current dataSugestaoArray, already replaced by loadPageTask.onPostExecute, and
	 * hides the history label and delete button because the list now holds search results.
	 */
	public void RefreshAdapter() {
        Log.d("WSX  ", "Refresh adapter");
        listView.invalidateViews();
		label.setText("");
		label_bt_apagar.setVisibility(View.GONE);
		bt_apagar.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.listfeed);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dataSugestaoArray);

		listView.setAdapter(arrayAdapter);
		arrayAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Replaces all five arrays with ten empty strings, so the list shows ten blank rows; tapping
	 * one finds both an empty code and empty text, and the click listener then does nothing.
	 */
	public void LimparAdapter() {
        Log.d("WSX  ", "Limpar AdapterHistorico " + dataSugestaoArray.length);
        listView.invalidateViews();

		dataSugestaoArray = new String[10];
		dataCodigoArray = new String[10];
		dataCtoArray = new String[10];
		dataGuiaArray = new String[10];
		dataEdicaoArray = new String[10];

		for (int i = 0; i < 10; i++) {
			dataSugestaoArray[i] = "";
			dataCodigoArray[i] = "";
			dataCtoArray[i] = "";
			dataGuiaArray[i] = "";
			dataEdicaoArray[i] = "";

		}
		
		listView = (ListView) findViewById(R.id.listfeed);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dataSugestaoArray);

		listView.setAdapter(arrayAdapter);
		arrayAdapter.notifyDataSetChanged();
		label.setText("");
		label_bt_apagar.setVisibility(View.GONE);
		bt_apagar.setVisibility(View.GONE);

	}
	
	/**
	 * Resetting ultbuscacomp and ultbuscatxt makes the watcher treat the next typed text as new,
	 * and cancelling TaskBusca stops onPostExecute from replacing the history with late results.
	 */
	public void AdapterHistorico() {
        Log.d("WSX  ", "AdapterHistorico");
    	ultbuscacomp = 0;
    	ultbuscatxt ="";
        if (TaskBusca != null) TaskBusca.cancel(true);
		sugestao = 0;

		TextView labelo;

			int i = 0;

			listView = (ListView) findViewById(R.id.listfeed);
			try {
				bancodados = openOrCreateDatabase(nomebanco,
						Context.MODE_PRIVATE, null);
				// One row per distinct texto, newest autonum first.
				cursor = bancodados.rawQuery("SELECT * FROM admbuscaclientes GROUP BY texto ORDER by autonum DESC",
						null);
				// Rows are counted in a first pass so the arrays can be sized before the second
				// pass fills them.
				int total = 0;
				if (cursor.moveToFirst()) {
					do {
						total++;
					} while (cursor.moveToNext());
				}

	       			
				// Arrays never have fewer than ten slots: with 3 history rows they get 10 slots,
				// and slots 3 to 9 are blanked below; with 15 rows they get exactly 15.
				if (total < 10) {
					dataSugestaoArray = new String[10];
					dataCodigoArray = new String[10];
					dataCtoArray = new String[10];
					dataGuiaArray = new String[10];
					dataEdicaoArray = new String[10];
				} else {
					dataSugestaoArray = new String[total];
					dataCodigoArray = new String[total];
					dataCtoArray = new String[total];
					dataGuiaArray = new String[total];
					dataEdicaoArray = new String[total];

				}

				if (cursor.moveToFirst()) {

					

					do {

						dataSugestaoArray[i] = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
						dataCodigoArray[i] = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
						dataCtoArray[i] = cursor.getString(cursor.getColumnIndexOrThrow("cto"));
						dataGuiaArray[i] = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
						dataEdicaoArray[i] = cursor.getString(cursor.getColumnIndexOrThrow("edicao"));


						i++;

					} while (cursor.moveToNext());
				}

				//ZERAR REGISTROS VAZIOS
				if (i < 10) {
					// Blanks every slot from i up to 9, so for i = 3 slots 3 to 9 become "" and
					// the list shows no null rows.
					for (int c = 0; c < 10; c++) {
						if (c >= i) {
							dataSugestaoArray[c] = "";
							dataCodigoArray[c] = "";
							dataCtoArray[c] = "";
							dataGuiaArray[c] = "";
							dataEdicaoArray[c] = "";

						}

					}
				}

			} finally {
				bancodados.close();
			}

			labelo = (TextView) findViewById(R.id.label);
			// With no history at all, the heading and the delete controls are hidden.
			if (i == 0) {
				labelo.setText("");
				label_bt_apagar.setVisibility(View.GONE);
				bt_apagar.setVisibility(View.GONE);
			} else {
				labelo.setText("Histórico de Busca");

				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_list_item_1,
						dataSugestaoArray);

				listView.setAdapter(arrayAdapter);
				
			}


		// The listener reads the data arrays at click time, so it acts on whichever set, history
		// or results, was published last.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View view,
									int position, long id) {
                Log.d("WSX  ","selecionou da relacao, pode ser historico ou encontrados");

                // Cancels any pending search so its results cannot replace the list after the user
                // has chosen a row.
                if (TaskBusca != null) {
                    TaskBusca.cancel(true);
                }
                posicao = position;

                Log.d("WSX  ","position "+position);

                // A row without a code, as history rows and padding rows have, only shows the Sair
                // message, and only when its text is non-empty.
                if (TextUtils.isEmpty(dataCodigoArray[posicao])) {
                    texto_busca = dataSugestaoArray[posicao];
                    Log.d("WSX","TEXTOBUSCA...");
                    Log.d("WSX",texto_busca);
                    if (!TextUtils.isEmpty(dataSugestaoArray[posicao]))
                        Sair();
                } else {

                            // A row with a code is a search result: its text, code and cto are
                            // kept, and Adm_Renovar reads the same row through posicao.
                            texto_busca = dataSugestaoArray[posicao];
                            texto_codigo_busca = dataCodigoArray[posicao];
                            texto_cto_busca = dataCtoArray[posicao];
                            cto = texto_cto_busca;
                            Adm_Renovar();
                }
			}
		});
	}
	
	/**
	 * Expects a JSON object whose "retorno" array holds one record per client; the first record's
	 * "ri" field gives the status. Any exception is only logged, leaving resultados, the busca
	 * arrays and ret_info at whatever values they had reached.
	 */
	private void JSONFile(final String url) {
		try {

            resultados = 0;

            GetHttp httpGet = new GetHttp(url);
            // GetHttp leaves page as "" on network failure, and parsing "" then throws, which ends
            // up in the catch below.
            page = httpGet.page;

            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();

            JSONArray empArray = json.getJSONArray("retorno");
            // Each array element is read as a string and tokenized again, so elements may be
            // either nested objects or JSON text.
            JSONObject registro = (JSONObject) new JSONTokener(
                    empArray.getString(0)).nextValue();

            //ZERAR VARIAVEIS CACHE

            for (int i=0; i < buscaSugestaoArray.length; i++) {
                // This blanks the arrays from the previous call; the last task has already cloned
                // them, so its published rows are unaffected.
                buscaSugestaoArray[i] = "";
                buscaCodigoArray[i] = "";
                buscaCtoArray[i] = "";
                buscaGuiaArray[i] = "";
                buscaEdicaoArray[i] = "";

            }

            resultados = empArray.length();
            sugestao = empArray.length();

            // Same ten-slot minimum as the history: 4 results give 10 slots, and 25 results give
            // 25.
            if (resultados < 10) {
                buscaSugestaoArray= new String[10];
                buscaCodigoArray  = new String[10];
                buscaCtoArray     = new String[10];
                buscaGuiaArray    = new String[10];
                buscaEdicaoArray  = new String[10];
            }
            else
            {
                buscaSugestaoArray= new String[resultados];
                buscaCodigoArray  = new String[resultados];
                buscaCtoArray     = new String[resultados];
                buscaGuiaArray    = new String[resultados];
                buscaEdicaoArray  = new String[resultados];
            }
            // The status is read only after the new, still-null arrays are allocated.
            ret_info = registro.getString("ri");

            if (ret_info.equals("SUCCESS")) {
                Log.d("WSX", "wsx SUCCESS");
                for (int i = 0; i < resultados; i++) {
                    JSONObject empJSON = (JSONObject) new JSONTokener(
                            empArray.getString(i)).nextValue();
                    // Builds a multi-line row label; cto "123", nome "ANA", guia "G1" and edicao
                    // "5" become "CTO: 123\nANA\nG1 / 5\n".
                    buscaSugestaoArray[i] = "CTO: " + empJSON.getString("cto") + "\n" + empJSON.getString("nome") + "\n" +
                            empJSON.getString("guia") + " / " + empJSON.getString("edicao") + "\n";
                    buscaCodigoArray[i] = empJSON.getString("codigo");
                    buscaCtoArray[i] = empJSON.getString("cto");
                    buscaGuiaArray[i] = empJSON.getString("guia");
                    buscaEdicaoArray[i] = empJSON.getString("edicao");
                }

                // Pads the unused slots with "" so the list shows blank rows instead of nulls.
                if (resultados < 10) {
                    for (int c=0;c < 10; c++) {
                        if (c >= resultados) {
                            buscaSugestaoArray[c] = "";
                            buscaCodigoArray[c] = "";
                            buscaCtoArray[c] = "";
                            buscaGuiaArray[c] = "";
                            buscaEdicaoArray[c] = "";
                        }
                    }
                }
            } else {
                Log.d("WSX","Failure");
            }

    	} catch (Exception e) {
            Log.d("WSX erro", e.toString());
        }
    }	
	
	/**
	 * Performs one search off the UI thread and publishes its results on the UI thread. The fields
	 * are private copies, so a later task refilling the busca arrays cannot change rows this task
	 * is about to show.
	 */
	public class loadPageTask extends AsyncTask<String, Void, Void> {
		String[] sugestoes, codigos, ctos, guias, edicoes;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar is hidden again only in onPostExecute.
			progressbar.setVisibility(View.VISIBLE);
            Log.d("WSX", "Json texto busca no pre exec " + texto_busca);

		}

		@Override
		protected Void doInBackground(String... args) {

            // A task cancelled before it starts skips the network request.
            if (isCancelled()) {
                return null;
            }
            Log.d("WSXXX param 0 ",args[0]);

            String textobusca = args[0];
            // Recorded before the request so the watcher measures further typing against this
            // search, even while it is still running.
            ultbuscacomp = textobusca.length();
            ultbuscatxt = textobusca;

            Log.d("WSX", "Json procurar no background "+textobusca);

            // The base URL comes from conexdb, and userid, cli and codguia come from the databases
            // read in onCreate; the search text is appended last.
            URL_WS = conexdb + "services/adm/"
                    + "ret_admbusca_clientes_sugestao2.php?userid="
                    + userid + "&cli="
                    + cli + "&codguia=" + codguia + "&busca=";

            // Spaces become %20 and accented letters become plain uppercase letters, while
            // unaccented letters stay as typed: "são joão" becomes "sAo%20joAo". Other characters
            // are appended without encoding.
            String str = textobusca
                    .replaceAll(" ", "%20");
            str = str.replaceAll("é", "E");
            str = str.replaceAll("[àáâãäÀÁÂÃÄ]", "A");
            str = str.replaceAll("[èéêëÈÉÊË]", "E");
            str = str.replaceAll("[ìíîïÌÍÎÏ]", "I");
            str = str.replaceAll("[òóôõöÒÓÔÕÖ]", "O");
			str = str.replaceAll("[ùúûüÙÚÛÜ]","U");
			str = str.replaceAll("[çÇ]","C");
			str = str.replaceAll("[ñÑ]", "N");

			URL_WS += str;
            JSONFile(URL_WS);
            // Results are copied here and only shown in onPostExecute, which does not run after cancel.
            sugestoes = buscaSugestaoArray.clone(); codigos = buscaCodigoArray.clone(); ctos = buscaCtoArray.clone();
            guias = buscaGuiaArray.clone(); edicoes = buscaEdicaoArray.clone();

            Log.d("WSX", URL_WS);

                    return null;

		}

		/**
		 * Runs on the UI thread, and only when the task was not cancelled.
		 */
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
            Log.d("WSX", " post execute, vai para  ");

			progressbar.setVisibility(View.GONE);
            // Swapping in the copies is what makes the click listener and RefreshAdapter see this
            // search's rows.
            dataSugestaoArray = sugestoes; dataCodigoArray = codigos; dataCtoArray = ctos;
            dataGuiaArray = guias; dataEdicaoArray = edicoes;

            // The status is upper-cased first, so "success" in any letter case is accepted.
            if (ret_info.toUpperCase().equals("SUCCESS")) {
                RefreshAdapter();
            }
            else
			    LimparAdapter();

		}

        @Override
        protected void onCancelled() {
            Log.d("WSX", "CANCELANDO TAREFA ASSYNC json sugestão");
        }

	}

	/**
	 * Does a blocking HTTP GET in its constructor and exposes the body as page. Every failure,
	 * including a malformed URL, is caught and logged, leaving page as "".
	 */
	class GetHttp {
		public String page = "";

		public GetHttp(String url) throws Exception {
			BufferedReader in = null;
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent", "android");
				HttpGet request = new HttpGet();
				// The reader uses the platform default charset and ignores any charset the
				// response declares.
				request.setHeader("Content-Type", "text/plain; charset=utf-8");
				request.setURI(new URI(url));
				HttpResponse response = client.execute(request);
				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// The separator is appended after every line, including the last, so a one-line
				// body ends with a newline.
				String NL = System.getProperty("line.separator");
				Log.d("WSX GetHttp", "Iniciando leitura de buffer.");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();

                page = sb.toString();
            } catch (Exception e) {
                Log.d("WSX GetHttp", e.toString());

			} finally {
				// Closes the reader on paths where reading failed before the in-block close;
				// closing it a second time after success has no effect.
				if (in != null) {
					try {
						in.close();

					} catch (IOException e) {
						Log.d("WSX GetHttp", e.toString());
                    }
                }
            }

        }
    }
	
	
	/**
	 * Decides when typing triggers a search. Under 2 characters it reloads the history, 2 or 3 do
	 * nothing, and 4 or more search at once if the text grew by more than 6 characters since the
	 * last search, otherwise after an 800 ms pause. Example: after searching "joao" (4), typing
	 * "joao silva" (10) waits, since 10 is not above 4 + 6, while "joao silva" plus one more
	 * character (11) searches at once.
	 */
	public class SugestaoTextWatcher implements TextWatcher{
		
				private final WeakReference<EditText> editTextWeakReference;

				public SugestaoTextWatcher(EditText editText) {
					editTextWeakReference = new WeakReference<EditText>(editText);
				}
				
				
				
				/**
				 * Reads texto_busca when it runs, not when posted, so the text present after the
				 * pause is searched; the length is checked again because it may have shrunk.
				 */
				Runnable mFilterTask = new Runnable() {
                    public void run() {
                        if (texto_busca.length() >= 4)
                            TaskBusca = new loadPageTask().execute(texto_busca);
                    }
                };

	

				@Override
				public void afterTextChanged(Editable s) {
					EditText editText = editTextWeakReference.get();
					int comp;
					// Stored in the shared field that the button, the search key and the delayed
					// task read.
					texto_busca = s.toString();

                    if (texto_busca.length() >= 4) {

                        comp = texto_busca.length();

                        if (texto_busca.length() >= 4) {

                            if (comp > ((ultbuscacomp) + 6)) {
                                Log.d("WSX", "Textwhatcher FORÇAR BUSCA Comp= " + comp + " ultbuscacomp = " + ultbuscacomp);
                                TaskBusca = new loadPageTask().execute(texto_busca);
                            } else {
                                Log.d("WSX", "Textwhatcher INICIAR MHANDLER 800 ms Comp= " + comp + " ultbuscacomp = " + ultbuscacomp);
                                if (!(ultbuscatxt.equals(texto_busca))) {
                                    //Prevenção de multiplo start  no mesmo texto de busca
                                    mHandler.removeCallbacks(mFilterTask);
                                    // Removing and reposting restarts the 800 ms wait on each
                                    // keystroke, so only a pause in typing starts the search.
                                    mHandler.postDelayed(mFilterTask, 800);
                                } else {Log.d("WSX", "Textwhatcher NAO INICIOU TIMES, pesquisa = ultimo pesquisado.");

                                }
                            }


                        } else {
                            Log.d("WSX","Textwhatcher  curto demais "+texto_busca+" "+comp);
                        }

                    }
                    else {

                        Log.d("WSX","Textwhatcher return "+texto_busca.length());

                        // Clearing back to under two characters brings the history back, and with
                        // it the reset of the throttle state.
                        if (texto_busca.length() < 2) {
                            AdapterHistorico();
                        }

                    }


				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}

			}

	/**
	 * The button never searches: it validates the current text and, for four or more characters,
	 * shows the Sair message.
	 */
	public void addListenerOnButton() {

        button = (Button) findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    Log.d("WSX", "texto_busca:" + texto_busca);

                    if (texto_busca.equals("")) {
                        MensagemAlerta("Aviso", "Digite algo para procurar");
					} else {
                        if (texto_busca.length() < 4) {
                            MensagemAlerta("Aviso", "Digite algo com pelo menos 4 letras para procurar");

                        } else
                            Sair();
                    }

				}

			});

    }
	

	/**
	 * Only the "SIM" answer deletes; "NÃO" just closes the dialog.
	 */
	public void ConfirmarApagarHistorico() {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					AdmBusca_Clientes.this,
					R.style.EcomStyledDialog);

			alertDialog.setTitle("Aviso");
			alertDialog.setMessage("Quer apagar o histórico de buscas ?");
			alertDialog.setIcon(R.drawable.ecomalerta);

			alertDialog.setPositiveButton("SIM",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

                            ApagarHistorico();
						}
					});

			alertDialog.setNegativeButton("NÃO",
					new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog,
                                            final int which) {
							dialog.cancel();
						}
					});

			alertDialog.show();
    }	
	
	/**
	 * Deletes every history row. Because the close and the list clearing sit in finally, they run
	 * even when the delete throws, and the exception still propagates.
	 */
	public void ApagarHistorico() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            bancodados.execSQL("DELETE FROM admbuscaclientes");
		} finally {
			bancodados.close();
			LimparAdapter();
    	}
    }
	
    /**
     * Plain alert whose ok button only dismisses it.
     */
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle(titulo);
        alerta.setMessage(msg);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

	/**
	 * Only shows a message telling the user to search again.
	 */
	public void Sair() {
    	MensagemAlerta("Erro","Este 'atalho' não esta mais disponivel, realize uma busca digitando novamente");

    }	

    /**
     * Shows msg in the styled dialog with the grave icon, always under the title "Aviso" whatever
     * titulo holds.
     */
    public void MensagemAlertaGrave(String titulo, String msg) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this,
                R.style.EcomStyledDialog);
        alerta.setMessage(msg);
        alerta.setTitle("Aviso");
        alerta.setIcon(R.drawable.ecomalertagrave);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }
	
	
	/**
	 * Maps cli to the caminho path segment; any cli other than "1", "2" or "12" leaves caminho as
	 * it was. ENVIAR leads to Adm_Renovar.
	 */
	public void Renovar() {

        switch (cli) {
            case "1":
                caminho = "crtel/";
                break;
            case "2":
                caminho = "listasul/";
                break;
            case "12":
                caminho = "12/";
                break;
        }

        final EditText taskEditText = new EditText(this);
        taskEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        AlertDialog dialog = new AlertDialog.Builder(this,
                R.style.EcomStyledDialog)
                .setTitle("RENOVAR")
                .setMessage("Informe o número do novo contrato: "+cto)
                .setView(taskEditText)
                .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String task = String.valueOf(taskEditText.getText());

                        Log.d("WSX","Clonar cto "+URL_WS);

                        Adm_Renovar();
                    }
                })
                .setNegativeButton("CANCELAR", null)
                .create();
        dialog.show();
    }

    /**
     * Clears the three status fields before showing the dialog, so each run reports only its own
     * outcome.
     */
    public class JsonClonar extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

            erroconexao = "";
            ret_info = "";
            msg_erro = "";

            super.onPreExecute();

            pd.setMessage("Aguarde, renovando contrato...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... args) {

            // Uses whatever URL_WS was last built.
            JSONFileClonar(URL_WS);
            return null;
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (pd != null)
                pd.dismiss();

            // The connection error is checked first, so it wins over any status that was also set.
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Aviso",
                        "Houve um erro ao renovar este contrato.");
            } else if (ret_info.equals("SUCCESS")) {
                MensagemAlerta("Aviso", "Contrato Renovado.");
            } else {
                MensagemAlertaGrave("Aviso", msg_erro);
            }

        }

    }

    /**
     * Parses the same "retorno" envelope and reads "ri", then "msg_erro". Any exception sets
     * erroconexao to "SIM"; because ret_info is assigned first, a reply with ri SUCCESS but no
     * msg_erro still ends in the error message.
     */
    private void JSONFileClonar(final String url) {
        try {
            page = new GetHttp(url).page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray empArray = json.getJSONArray("retorno");
            JSONObject registro;

            registro = (JSONObject) new JSONTokener(empArray.getString(0))
                    .nextValue();
            ret_info = registro.getString("ri");
            msg_erro = registro.getString("msg_erro");

        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erroconexao = "SIM";

        }

    }

	    /**
	     * Starts the Adm_Renovar screen with the cto and row text of the row at posicao, so
	     * posicao must already be set by a row click; if the start fails, the exception text is
	     * shown in an alert.
	     */
	    public void Adm_Renovar() {

            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

            try {

                Intent intent = new Intent(AdmBusca_Clientes.this, Adm_Renovar.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("cto", dataCtoArray[posicao]);
                intent.putExtra("dadosclonado",dataSugestaoArray[posicao]);
                startActivity(intent);

            } catch (Exception e) {
                MensagemAlerta("Erro",
                        "Não foi possível avançar" + e);

            }
        }


}
