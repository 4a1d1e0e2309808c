/*
 * Support screen where the user searches help topics by typing, sees past topic searches as a
 * history list, and opens FAQ pages, help pages and a chat link. Each edit of the search box goes
 * through SugestaoTextWatcher. It either reloads the history from the local SQLite table
 * buscaajuda, or starts a loadPageTask that fetches JSON suggestions over HTTP with GetHttp and
 * parses them in JSONFile. Results return to the UI thread in onPostExecute, where RefreshAdapter
 * draws them or LimparAdapter wipes the list. Every path shares the parallel arrays
 * dataSugestaoArray and dataAutonumArray, where one index gives both the shown text and the topic
 * id opened on click. TaskBusca holds the running search so that later searches and history
 * reloads can cancel it.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmSuporte extends Activity {

    /**
     * Compared to "On" in onCreate to choose the window title.
     */
    String msgerrodebug = "";
    String suporte = "";


    protected TextView textoop;
    String procurar = "";
    ListView listView;
    /**
     * Only sizes the first arrays; AdapterHistorico replaces them in onCreate with arrays of at
     * least ten entries.
     */
    int maxreg = 3;
    /**
     * Index k holds the text of list row k, and dataAutonumArray[k] the topic id that row opens;
     * padding rows hold "" in both arrays.
     */
    String[] dataSugestaoArray = new String[maxreg];
    String[] dataAutonumArray = new String[maxreg];

    String andautonum = "";
    int sugestao = 0;
    int posicao;

    //JSon data
    private String URL_WS;
    private String page;
    String ret_info = "";
    /**
     * Current content of the search box, written by afterTextChanged; when it is empty, a list
     * click uses the row text as the search term instead.
     */
    String texto_busca = "";
    /**
     * Topic id of the clicked row, passed as the "id" extra to the topic screen.
     */
    String texto_autonum_busca = "";

    //login
    String conexdb = "";
    /**
     * Read from login.free1, sent as a query parameter and as the gsosuserid extra; stays ""
     * unless login has exactly one row.
     */
    String userid = "";

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    protected TextView label;
    protected TextView label_bt_apagar;
    protected ImageButton bt_apagar;

    private AutoCompleteTextView actv;
    /**
     * Created with the activity on the UI thread, so mFilterTask also runs there.
     */
    private Handler mHandler = new Handler();
    ProgressBar progressbar;
    /**
     * Search in progress, if any; it is cancelled before each new search, on each history reload
     * and on each list click, so that a late reply cannot replace the list.
     */
    private AsyncTask TaskBusca;
    /**
     * "HISTORICO" while the list shows saved searches and "BUSCA" after search results are drawn;
     * EcomAdmSuporteTopico writes history only when it is not "HISTORICO".
     */
    String origem="";
    /**
     * Length and text of the last search sent, set in doInBackground and reset by
     * AdapterHistorico; the watcher uses them to force an early search or to skip a repeat.
     */
    int ultbuscacomp=0;
    String ultbuscatxt="";
    /**
     * Term saved to the history and passed as "procurar" to the topic screen.
     */
    String digitado="";
    // resultado da busca preparado em segundo plano, entregue ao loadPageTask
    private String[] resultadoSugestaoArray = new String[0];
    private String[] resultadoAutonumArray = new String[0];
    private String resultadoRetInfo = "";
    private int resultadoSugestao = 0;

    /**
     * Reads configuration and the user id from two local databases, wires the buttons and
     * listeners, then fills the list from history with AdapterHistorico.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmsuporte);
        label = (TextView) findViewById(R.id.label);
        label_bt_apagar = (TextView) findViewById(R.id.label_bt_apagar);

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        //######## VERIFICAR CONEXDB PASTA SERVICES
        try {
            // If the database or config table cannot be read, the error is only logged; conexdb
            // stays "", so later URLs begin directly with their path.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        //######################

        //MSG ERRO DEBUG INI
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        suporte = getResources().getString(R.string.suportewhatsapp);
        Log.d("WSX ACTITIVY", "********************* ECOMADMSUPORTE");

        if (msgerrodebug.equals("On")) {
            setTitle("ecomadmlogin.java");
        } else {
            setTitle("AJUDA");
        }
        //MSG ERRO DEBUG FIM

        //ler login do usuario
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
        // Only a single login row is accepted; zero rows or several rows leave userid as "".
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
        }
        bancodadosusuario.close();

        ImageButton bt_faq = (ImageButton) findViewById(R.id.bt_faq);
        bt_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EcomAdmSuporte.this.Faq();
            }
        });
        ImageButton bt_ajuda = (ImageButton) findViewById(R.id.bt_ajuda);
        bt_ajuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EcomAdmSuporte.this.Ajuda();
            }
        });
        ImageButton bt_whatsapp = (ImageButton) findViewById(R.id.bt_whatsapp);
        bt_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EcomAdmSuporte.this.Whatsapp();
            }
        });
        bt_apagar = (ImageButton) findViewById(R.id.bt_apagar);
        bt_apagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EcomAdmSuporte.this.ConfirmarLimparHistorico();
            }
        });

        textoop = (TextView) findViewById(R.id.busca);
        // handled stays false for every action, so the keyboard's search key keeps its default
        // handling; the text watcher drives the searching.
        textoop.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    texto_busca = textoop.getText().toString();
                    if (!texto_busca.equals("")) {
                        if (texto_busca.length() < 4) {
                        }
                    }
                }
                return handled;
            }
        });
//INICIO AUTOCOMPLETE
        actv = findViewById(R.id.busca);
        // Every edit of the box goes through SugestaoTextWatcher, which chooses between history, a
        // delayed search and an immediate search.
        actv.addTextChangedListener(new SugestaoTextWatcher(actv));

        listView = (ListView) findViewById(R.id.listfeed);
        // Hides the keyboard while the user drags the list; returning false leaves the touch to
        // the list so that it still scrolls.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(textoop.getWindowToken(), 0);
                        break;

                }

                return false;
            }
        });

        // The first content is the saved history; this call also installs the row click listener
        // that later serves search results too.
        AdapterHistorico();


    }//##### onCREATE

    //invalidate adapter
    public void RefreshAdapter() {
        origem="BUSCA";
        Log.d("WSX  ", "Refresh adapter");
        listView.invalidateViews();
        label.setText("");
        label_bt_apagar.setVisibility(View.GONE);
        bt_apagar.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listfeed);
        Spanned[] dataSugestaoArrayHtml = new Spanned[dataSugestaoArray.length];
        for (int k = 0; k < dataSugestaoArray.length; k++) {

            // Braces in the server text mark highlighted parts: "{abc}def" becomes "<font
            // color=#ff0000>abc<font color=#000000>def", so abc shows red and def black. The array
            // entries are changed in place and keep the tags.
            dataSugestaoArray[k] = dataSugestaoArray[k].replaceAll("[{]", "<font color=#ff0000>");
            dataSugestaoArray[k] = dataSugestaoArray[k].replaceAll("[}]", "<font color=#000000>");
            dataSugestaoArrayHtml[k] = Html.fromHtml(dataSugestaoArray[k]);
        }
        ;
        ArrayAdapter adapter = new ArrayAdapter<>(EcomAdmSuporte.this,
                android.R.layout.simple_list_item_1, dataSugestaoArrayHtml);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    //invalidate adapter
    public void LimparAdapter() {

        Log.d("WSX  ", "Limpar AdapterHistorico " + dataSugestaoArray.length);
        listView.invalidateViews();
        dataSugestaoArray = new String[10];
        dataAutonumArray = new String[10];
        for (int k = 0; k < 10; k++) {
            dataSugestaoArray[k] = "";
            dataAutonumArray[k] = "";
        }
        listView = (ListView) findViewById(R.id.listfeed);
        ArrayAdapter adapter = new ArrayAdapter<>(EcomAdmSuporte.this,
                android.R.layout.simple_list_item_1, dataSugestaoArray);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        label.setText("");
        label_bt_apagar.setVisibility(View.GONE);
        bt_apagar.setVisibility(View.GONE);

    }

    /**
     * Asks for confirmation first; only SIM clears the history, and NÃO just dismisses the dialog.
     */
    public void ConfirmarLimparHistorico() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setTitle("Aviso");
        builder.setMessage("Quer apagar o histórico de buscas ?");
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                EcomAdmSuporte.this.LimparHistorico();

            }
        });
        builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    /**
     * Deletes every row of buscaajuda and then empties the list; LimparAdapter sits in the finally
     * block, so it runs even when the delete throws.
     */
    public void LimparHistorico() {

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            bancodados.execSQL("DELETE FROM buscaajuda");
        } finally {
            bancodados.close();
            LimparAdapter();
        }
    }

    /**
     * Rebuilds the list from saved searches and resets the search state. Setting ultbuscacomp to 0
     * and ultbuscatxt to "" makes the next typed search count from scratch, and any running search
     * is cancelled so that its reply cannot replace the history.
     */
    public void AdapterHistorico() {

        Log.d("WSX  ", "AdapterHistorico");
        ultbuscacomp=0;
        ultbuscatxt="";

        if (TaskBusca != null) {
            TaskBusca.cancel(true);
        }
        sugestao = 0;
        listView = (ListView) findViewById(R.id.listfeed);
        int contador = 0;
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // Skips rows with an empty topic id and merges repeated texts into one row, newest
            // first by autonum.
            cursor = bancodados.rawQuery("SELECT texto,andautonum FROM buscaajuda WHERE andautonum <> ''  GROUP BY texto ORDER by autonum DESC", null);
            // The first pass only counts rows to size the arrays; the second pass fills them.
            int sregistros=0;
            if (cursor.moveToFirst()) {
                do {
                    sregistros+=1;
                } while (cursor.moveToNext());
            }
            // Arrays always have at least ten slots: 3 rows give length 10 with slots 3 to 9 set
            // to "", while 12 rows give length 12 with no padding.
            if(sregistros<10){
                dataSugestaoArray = new String[10];
                dataAutonumArray = new String[10];
            }else{
                dataSugestaoArray = new String[sregistros];
                dataAutonumArray = new String[sregistros];
            };
            if (cursor.moveToFirst()) {
                do {
                    dataSugestaoArray[contador] = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                    dataAutonumArray[contador] = cursor.getString(cursor.getColumnIndexOrThrow("andautonum"));
                    Log.d("WSX", "Db int contador " + contador + dataSugestaoArray[contador]);
                    Log.d("WSX", "Db int contador " + contador + dataAutonumArray[contador]);
                    contador += 1;
                } while (cursor.moveToNext());
            }
            if (contador < 10 ) {
                for (int k = contador; k < 10; k++) {
                    dataSugestaoArray[k] = "";
                    dataAutonumArray[k] = "";
                    Log.d("WSX", "Db int contador " + k + dataSugestaoArray[k]);
                    Log.d("WSX", "Db int contador " + k + dataAutonumArray[k]);
                }
            }
        } finally {
            bancodados.close();
        }
        // With no history, the header and delete button are hidden and the adapter is not
        // replaced, so the list keeps whatever it showed before.
        if (contador == 0) {
            label.setText("");
            label_bt_apagar.setVisibility(View.GONE);
            bt_apagar.setVisibility(View.GONE);
        } else {
            origem="HISTORICO";
            label.setText("Histório de Buscas");
            label_bt_apagar.setVisibility(View.VISIBLE);
            bt_apagar.setVisibility(View.VISIBLE);
            ArrayAdapter adapter = new ArrayAdapter<>(EcomAdmSuporte.this,
                    android.R.layout.simple_list_item_1, dataSugestaoArray);
            listView.setAdapter(adapter);

        }


        // One listener serves both modes, because history rows and search results live in the same
        // arrays.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // abre o tópico do item clicado (histórico ou resultado da busca)
                Log.d("WSX  ", "selecionou da relacao, pode ser historico ou encontrados");
                if (TaskBusca != null) {
                    TaskBusca.cancel(true);
                }
                posicao = position;
                Log.d("WSX  ", "position " + position);
                // With an empty box, the row text itself becomes the term to save; otherwise the
                // typed text is saved, not the suggestion text.
                if (texto_busca.equals("")) {
                    digitado=dataSugestaoArray[posicao];
                } else {
                    digitado=texto_busca;
                }
                texto_autonum_busca = dataAutonumArray[posicao];

                // Padding rows have an empty id and are ignored.
                if(!texto_autonum_busca.equals("")){
                    EcomAdmSuporteTopico();
                }
            }

        });


    }

    /**
     * Runs on the background thread from loadPageTask; it fills local arrays only and leaves them
     * in the resultado fields, which onPostExecute copies to the fields the UI thread reads.
     */
    private void JSONFile(String url) {

        String[] novaSugestaoArray = new String[0];
        String[] novoAutonumArray = new String[0];
        String novoRetInfo = "";
        int novaSugestao = 0;

        try {

            // GetHttp leaves page as "" when the request fails; parsing "" throws, which lands in
            // the catch below with an empty ret_info.
            page = new GetHttp(url).page;
            JSONObject jo = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray ja = jo.getJSONArray("retorno");


            // Only element 0 is read before the arrays are created, so an empty "retorno" array
            // throws here and the catch reports an empty ret_info.
            JSONObject TodosRegistros = (JSONObject) new JSONTokener(ja.getString(0)).nextValue();
            int contador = ja.length();
            novaSugestao = ja.length();
            // Same padding rule as the history: 4 results give arrays of length 10 with slots 4 to
            // 9 set to "".
            if (contador < 10) {
                novaSugestaoArray = new String[10];
                novoAutonumArray = new String[10];
            } else {
                novaSugestaoArray = new String[contador];
                novoAutonumArray = new String[contador];
            }
            ;

            // ret_info is read from the first element only, and onPostExecute picks RefreshAdapter
            // or LimparAdapter from it; a failed parse reports an empty value, so the list is
            // cleared.
            novoRetInfo = TodosRegistros.getString("ri");
            // When ri is not "Success", the arrays stay allocated but unfilled; onPostExecute does
            // not use them in that case.
            if (novoRetInfo.equals("Success")) {

                Log.d("WSX", "wsx success");

                for (int i = 0; i < contador; i++) {
                    // Each element of "retorno" is a string holding JSON, so it is parsed again;
                    // "texto" is the shown text and "id" the topic id.
                    TodosRegistros = (JSONObject) new JSONTokener(ja.getString(i)).nextValue();
                    novaSugestaoArray[i] = TodosRegistros.getString("texto");
                    novoAutonumArray[i] = TodosRegistros.getString("id");

                }
                if (contador < 10) {
                    for (int i = contador; i < 10; i++) {
                        novaSugestaoArray[i] = "";
                        novoAutonumArray[i] = "";
                    }
                }
            } else {

                Log.d("WSX", "Failure");
            }

        } catch (Exception e) {

            novoRetInfo = "";
            Log.d("WSX erro", e.toString());

        }

        // The results are published only here, at the end; on any failure the published ret_info
        // is "", so onPostExecute ignores the arrays.
        resultadoSugestaoArray = novaSugestaoArray;
        resultadoAutonumArray = novoAutonumArray;
        resultadoRetInfo = novoRetInfo;
        resultadoSugestao = novaSugestao;
    }

    /**
     * Saves the search to the history unless the click came from the history list, then opens the
     * topic screen.
     */
    public void EcomAdmSuporteTopico() {
        //GRAVAR NO BANCO A BUSCA PARA USAR EM PROX VEZ
        if (!origem.equals("HISTORICO")){
        Log.d("WSX ", "REGISTRO NO HISTORICO: Registrando a busca no db interno id do topico " + texto_autonum_busca + " busca por " + texto_busca);
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            String gravar = "INSERT INTO buscaajuda (texto,andautonum) VALUES (?,?)";
            // Values are bound as parameters, so quotes in the typed text do not break the
            // statement.
            bancodados.execSQL(gravar, new Object[]{digitado, texto_autonum_busca});
        } finally {
            bancodados.close();
        }
        origem="";}else{
            Log.d("WSX ", "REGISTRO NO HISTORICO: Vindo do historico, NÃO vou registrar " + texto_autonum_busca + " busca por " + texto_busca);
        }

        try {
            // Extras sent: "id" is the topic, "gsosuserid" the user, and "procurar" the search
            // term.
            Intent intent2 = new Intent(this, EcomAdmSuporteTopico.class);
            intent2.setAction("android.intent.action.MAIN");
            intent2.putExtra("id", texto_autonum_busca);
            intent2.putExtra("gsosuserid", userid);
            intent2.putExtra("procurar", digitado);
            startActivity(intent2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir Patro Ativ." + e);
        }

    }

    /**
     * Opens the in-app Webview on the FAQ page under conexdb for type VENDEDOR; errors are only
     * logged.
     */
    public void Faq() {
        try {

            Intent intent2 = new Intent(this, Webview.class);
            intent2.putExtra("url", conexdb + "site/ajuda/faq.asp?tipo=VENDEDOR");
            intent2.putExtra("titleurl", "FAQ");
            intent2.setAction("android.intent.action.MAIN");
            startActivity(intent2);
        } catch (Exception e) {
            Log.d("WSX ", e.toString());
        }

    }

    /**
     * Works like Faq but opens the help index page.
     */
    public void Ajuda() {
        try {

            Intent intent2 = new Intent(this, Webview.class);
            intent2.putExtra("url", conexdb + "site/ajuda/index.asp?tipo=VENDEDOR");
            intent2.putExtra("titleurl", "AJUDA");
            intent2.setAction("android.intent.action.MAIN");
            startActivity(intent2);
        } catch (Exception e) {
            Log.d("WSX ", e.toString());
        }

    }

    /**
     * Opens the support chat link with ACTION_VIEW; if no app handles it, the exception is printed
     * and nothing else happens.
     */
    public void Whatsapp() {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=5500000000000"));
            startActivity(sendIntent);
            Log.d("WSX whatsapp ", "https://api.whatsapp.com/send?phone=5500000000000");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Plain alert whose only button, ok, just closes it.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(EcomAdmSuporte.this);
        alertDialog.setTitle(titulo);
        alertDialog.setMessage(mensagem);

        alertDialog.setNeutralButton("ok", null);
        alertDialog.show();

    }

    //INICIO PESQUISA ASSYNC
    //IMPLEMENTS AUTOCOMPLETE

    public class loadPageTask extends AsyncTask<String, Void, Void> {

        /**
         * Copies of the result owned by this task, taken under the lock in doInBackground and
         * applied on the UI thread in onPostExecute, so another task writing the shared resultado
         * fields cannot change what this one posts.
         */
        private String[] sugestaoResultado = new String[0];
        private String[] autonumResultado = new String[0];
        private String retInfoResultado = "";
        private int sugestaoQtd = 0;

        /**
         * Shows the progress bar while the search runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            Log.d("WSX", "Json texto busca no pre exec " + texto_busca);
        }

        @Override
        protected Void doInBackground(String... params) {
            // A task cancelled before it starts returns at once, without a request.
            if (isCancelled()) return null;
            Log.d("WSXXX param 0 ", params[0]);
            EcomAdmSuporte.this.procurar = params[0];
            // Records the raw term before normalization, so the watcher compares later input
            // against what was typed.
            EcomAdmSuporte.this.ultbuscacomp=EcomAdmSuporte.this.procurar.length();
            EcomAdmSuporte.this.ultbuscatxt=EcomAdmSuporte.this.procurar;

            Log.d("WSX", "Json procurar no background " + procurar);

            // Accented letters of either case become plain capitals and spaces become %20, while
            // other letters keep their case: "ação" is sent as "aCAo".
            procurar = procurar.replaceAll("[àáâãäÀÁÂÃÄ]", "A");
            procurar = procurar.replaceAll("[èéêëÈÉÊË]", "E");
            procurar = procurar.replaceAll("[ìíîïÌÍÎÏ]", "I");
            procurar = procurar.replaceAll("[òóôõöÒÓÔÕÖ]", "O");
            procurar = procurar.replaceAll("[ùúûüÙÚÛÜ]", "U");
            procurar = procurar.replaceAll("[çÇ]", "C");
            procurar = procurar.replaceAll("[ñÑ]", "N");
            procurar = procurar.replaceAll(" ", "%20");
            procurar = procurar.replaceAll("é", "E");
            // The lock on the activity keeps two tasks from interleaving JSONFile with the reads
            // of the resultado fields it writes.
            synchronized (EcomAdmSuporte.this) {
                URL_WS = conexdb + "services/ret_ajuda_sugestao.php?userid=" + userid + "&tipo=VENDEDOR&busca=" + procurar;
                EcomAdmSuporte.this.JSONFile(URL_WS);
                Log.d("WSX", URL_WS);
                sugestaoResultado = resultadoSugestaoArray;
                autonumResultado = resultadoAutonumArray;
                retInfoResultado = resultadoRetInfo;
                sugestaoQtd = resultadoSugestao;
            }


            return null;
        }

        /**
         * Runs on the UI thread; AsyncTask skips it for a cancelled task, so a search that was
         * replaced does not touch the list.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("WSX", " post execute, vai para  ");
            progressbar.setVisibility(View.GONE);
            ret_info = retInfoResultado;
            sugestao = sugestaoQtd;
            // Any answer other than Success, including a failed request, ends with an empty list.
            if (ret_info.equals("Success")) {
                dataSugestaoArray = sugestaoResultado;
                dataAutonumArray = autonumResultado;
                EcomAdmSuporte.this.RefreshAdapter();
            } else {
                EcomAdmSuporte.this.LimparAdapter();
            }

        }

        /**
         * Called instead of onPostExecute after a cancel; it only logs.
         */
        @Override
        protected void onCancelled() {
            Log.d("WSX", "CANCELANDO TAREFA ASSYNC json sugestão");
        }
    }

    //AUTO COMPLETE INICIO
    public class SugestaoTextWatcher implements TextWatcher {

        private final WeakReference<EditText> editTextWeakReference;

        public SugestaoTextWatcher(EditText editText) {
            editTextWeakReference = new WeakReference<EditText>(editText);
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        /**
         * Decides what to do with each edit from the text's length and the last search sent.
         */
        @Override
        public void afterTextChanged(Editable editable) {

            EditText editText = editTextWeakReference.get();

            texto_busca = editable.toString();

            // Under four characters nothing is searched; under two the history comes back, so
            // deleting down to one character shows it, while two or three characters keep the
            // current list.
            if (texto_busca.length() < 4) {

                Log.d("WSX", "Textwhatcher return " + texto_busca.length());

                if(texto_busca.length()<2){
                    AdapterHistorico();
                }


                return;
            }

            int comp = texto_busca.length();

            //ESPERAR 800 MS VALIDANDO O QUE FOI DIGITADO

            if (EcomAdmSuporte.this.texto_busca.length() >= 4) {

                // A jump of more than six characters since the last search, as with a paste,
                // searches at once. With ultbuscacomp at 0, pasting 7 characters forces a search,
                // while typing a fourth character waits; after a 5-character search, 12 characters
                // are needed.
                if (comp>(ultbuscacomp+6)){
                    Log.d("WSX", "Textwhatcher FORÇAR BUSCA Comp= "+comp+" ultbuscacomp = "+ultbuscacomp);
                    mHandler.removeCallbacks(mFilterTask);
                    if (TaskBusca != null) {
                        TaskBusca.cancel(true);
                    }
                    TaskBusca = new loadPageTask().execute(EcomAdmSuporte.this.texto_busca);
                }else{
                    Log.d("WSX", "Textwhatcher INICIAR MHANDLER 800 ms Comp= "+comp+" ultbuscacomp = "+ultbuscacomp);
                    // Each new edit restarts the 800 ms timer, so the search runs 800 ms after
                    // typing stops; text equal to the last search starts no timer.
                    if (!ultbuscatxt.equals(texto_busca)){
                        mHandler.removeCallbacks(mFilterTask);
                        mHandler.postDelayed(mFilterTask, 800);
                    }else{
                        Log.d("WSX", "Textwhatcher NAO INICIOU TIMES, pesquisa = ultimo pesquisado.");

                    }
                }
            } else {
                Log.d("WSX", "Textwhatcher  curto demais " + EcomAdmSuporte.this.texto_busca + " " + comp);
            }
        }

        /**
         * Runs on the UI thread through mHandler. The length is checked again because the text may
         * have shrunk below four during the wait, and that path leaves this callback scheduled.
         */
        Runnable mFilterTask = new Runnable() {

            @Override
            public void run() {

                if (EcomAdmSuporte.this.texto_busca.length() >= 4) {
                    if (TaskBusca != null) {
                        TaskBusca.cancel(true);
                    }
                    TaskBusca = new loadPageTask().execute(EcomAdmSuporte.this.texto_busca);
                }
            }
        };

    }


    //--> WebService
    class GetHttp {
        /**
         * Response body with one line separator after each line; stays "" on any failure.
         */
        public String page = "";

        /**
         * Performs a blocking GET on the caller's thread, so it runs inside doInBackground through
         * JSONFile; every exception is caught and logged here, leaving page as "".
         */
        public GetHttp(String path) throws Exception {
            BufferedReader in = null;

            try {
                HttpClient client = new DefaultHttpClient();
                // Sends "android" as the User-Agent.
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(path));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Lines are rejoined with the platform separator, so line endings may differ from
                // the server's bytes; JSON parsing is unaffected.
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
}//####### FIM
