/*
 * Runs a search screen for client records that shows the local search history while the field
 * holds fewer than two characters, and server suggestions once at least four are typed. onCreate
 * reads the server base URL from the local config table and the user and guide ids from the user
 * database. It then wires the shared search field, the list and the buttons. Typing drives
 * SugestaoTextWatcher, which starts a loadPageTask either at once or after an 800 ms pause. On the
 * background thread, JSONFile fetches the reply and stages the results; onPostExecute then moves
 * them into the three parallel data arrays that the list shows. Picking a row that has a code
 * stores it in the admbusca history table and opens the contract menu.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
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

public class AdmBusca extends Activity {

    /**
     * Holds the most recently started loadPageTask so that AdmBusca can cancel it when history is
     * shown or a row is picked; each new task replaces the reference.
     */
    private AsyncTask TaskBusca;

	/**
	 * Status of the last applied reply; onPostExecute compares it with SUCCESS to choose between
	 * showing results and clearing the list.
	 */
	String ret_info = "";
    /**
     * Staging fields, written by JSONFile on the background thread and copied into the live fields
     * by onPostExecute only when novaSugestaoArray is non-null.
     */
    String novoRetInfo = "";
    String[] novaSugestaoArray = null;
    String[] novoCodigoArray = null;
    String[] novoCtoArray = null;
    /**
     * Current text of the search field, set by the watcher and overwritten with the label of a
     * picked row; it serves both as the query and as the "anunciante_nome" extra.
     */
    String texto_busca = "";
    String texto_codigo_busca = "";
    String texto_cto_busca = "";
    /**
     * Base URL prefix read in onCreate; it stays empty when the config read fails, and the request
     * URL then begins with the relative service path.
     */
    String conexdb = "";

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados=null;
    Cursor cursor;

    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario=null;

    ListView listView ;
    Button button;

    protected TextView textoop;
    
    protected TextView label;
    protected TextView label_bt_apagar;
    protected ImageButton bt_apagar;

    protected EditText editfield;
    private AutoCompleteTextView actv;

    /**
     * Parallel arrays indexed by list position, holding the label, code and cto. A clicked
     * position indexes all three, so they are always replaced together and have the same length.
     */
    String[] dataSugestaoArray = new String[3];
    String[] dataCodigoArray = new String[3];
    String[] dataCtoArray = new String[3];

    int maxreg = 3;

    private String page;
    /**
     * Read from the user config only when exactly one row exists; cli also decides which edit
     * screen Editar opens.
     */
    String cli ="";
    String codguia ="";
    String filtro ="";
    String entidade_id ="";
    String userid ="";
    private String URL_WS;

    /**
     * Number of elements in the "retorno" array of the last parsed reply.
     */
    int resultados = 0;

    ProgressBar progressbar;
    int posicao;

    /**
     * Length and text of the last query sent, written in doInBackground. The watcher uses them to
     * skip repeats and to decide when to force an immediate search, and AdapterHistorico resets
     * them.
     */
    int ultbuscacomp = 0;
    String ultbuscatxt = "";

    /**
     * Created with the activity on the main thread, so mFilterTask posted here runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler();

    int sugestao = 0;

    @Override
	 public void onCreate(Bundle savedInstanceState) { 
       super.onCreate(savedInstanceState);
       setContentView(R.layout.admbusca);
        
	   Log.d("WSX ACTITIVY", "********************* ADMBUSCA");

	   progressbar = (ProgressBar) this.findViewById(R.id.loadingBar);

        try {
            // Reads the first config row; a missing table or empty result throws, which is only
            // logged, and finally still closes the database.
            this.bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE, null);

            this.cursor = bancodados.rawQuery("select conexdb from config", null);
            this.cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            this.bancodados.close();
        }

        // The title depends on whether the msgerrodebug resource string is exactly "On".
        if (this.getResources().getString(R.string.msgerrodebug).equals("On")){
        	this.setTitle("ADMBUSCA");    
        } else {
            this.setTitle("BUSCA");
        }       

        label = (TextView) this.findViewById(R.id.label);
        label_bt_apagar = (TextView) this.findViewById(R.id.label_bt_apagar);
        bt_apagar = (ImageButton) this.findViewById(R.id.bt_apagar);

        this.bancodadosusuario = openOrCreateDatabase(nomebancousuario,MODE_PRIVATE, null);

        // guia and editora are taken only when exactly one row exists; otherwise codguia and cli
        // keep "".
        this.cursor = this.bancodadosusuario.rawQuery("SELECT guia,editora FROM config", null);
        if (this.cursor.getCount()==1) {
            this.cursor.moveToFirst();
            cli = this.cursor.getString(this.cursor.getColumnIndexOrThrow("editora"));
            codguia = this.cursor.getString(this.cursor.getColumnIndexOrThrow("guia"));
        }

        this.bancodadosusuario = openOrCreateDatabase(nomebancousuario,MODE_PRIVATE, null);
        // The login row supplies userid from free1 and entidade_id, and a null entidade_id is
        // replaced by "".
        this.cursor = this.bancodadosusuario.rawQuery("SELECT free1,entidade_id FROM login", null);
        if (this.cursor.getCount()==1) {
            this.cursor.moveToFirst();
            this.userid = this.cursor.getString(this.cursor.getColumnIndexOrThrow("free1"));
            this.entidade_id = this.cursor.getString(this.cursor.getColumnIndexOrThrow("entidade_id"));
            if (this.entidade_id == null){
                this.entidade_id = "";
            }
        }

        bancodadosusuario.close();
        Locale ptBr = new Locale("pt", "BR");

        textoop = (TextView) this.findViewById(R.id.busca);
        // The keyboard search action only records the text and shows a hint; returning false lets
        // the default action handling continue.
        textoop.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    texto_busca = textoop.getText().toString();
                    MensagemAlerta("Aviso", "Mude o texto para procura até obter uma lista de resultados e selecione um registro da lista");
                }
                return false;
            }
        });

        addListenerOnButton();

        // Uses the same view id as textoop, so the watcher observes the same field that the
        // editor-action listener handles.
        actv = (AutoCompleteTextView) findViewById(R.id.busca);
        actv.addTextChangedListener(new SugestaoTextWatcher(actv));

        listView = (ListView) findViewById(R.id.listfeed);

        // esconde o teclado ao rolar a lista
        listView.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_MOVE hides the keyboard; every path returns false, so the list still
                // scrolls and receives clicks.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        break;

                    case MotionEvent.ACTION_MOVE:

                        InputMethodManager inputManager = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(textoop.getWindowToken(), 0);
                        break;

                    case (MotionEvent.ACTION_SCROLL):
                        return false;

                    default:
                        break;
                }

                return false;
            }
        });

        bt_apagar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConfirmarApagarHistorico();
            }
        });

        // AdapterHistorico also installs the row click listener, so rows are not clickable until
        // it has run once.
        AdapterHistorico();
    }

    //REFRESH ADAPTER QUANDO PROCURA ALGUMA COISA
    public void RefreshAdapter(){
        Log.d("WSX  ", "Refresh adapter");

        listView.invalidateViews();
        label.setText("");
        label_bt_apagar.setVisibility(View.GONE);
        bt_apagar.setVisibility(View.GONE);

        listView  = (ListView) findViewById(R.id.listfeed);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,dataSugestaoArray);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Replaces all three arrays with 10 empty strings. A later click on any row then finds both an
     * empty code and an empty label, so it only sets texto_busca to "" and does nothing else.
     */
    public void LimparAdapter(){
        Log.d("WSX  ", "Limpar AdapterHistorico "+dataSugestaoArray.length);

        listView.invalidateViews();

        dataSugestaoArray = new String[10];
        dataCodigoArray = new String[10];
        dataCtoArray = new String[10];
        for(int f=0; f<10; f++) {

            dataSugestaoArray[f] = "";
            dataCodigoArray[f] = "";
            dataCtoArray[f] = "";
        }

        listView  = (ListView) findViewById(R.id.listfeed);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,dataSugestaoArray);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        label.setText("");
        label_bt_apagar.setVisibility(View.GONE);
        bt_apagar.setVisibility(View.GONE);

    }

    /**
     * Cancels the running task and loads history grouped by texto, newest first, in two passes:
     * one counts the rows and one fills the arrays. Example: 3 rows give arrays of 10, where 0..2
     * hold data and 3..9 hold "". It also reinstalls the click listener each time it is called.
     */
    public void AdapterHistorico(){
        Log.d("WSX  ", "AdapterHistorico");

        // After this reset the watcher measures from zero: 4 to 6 characters are debounced, and a
        // length of 7 or more forces an immediate search.
        ultbuscacomp = 0;
        ultbuscatxt = "";

        //CARREGA ADAPTER COM ITENS DO HISTORICO DE BUSCA

        if(TaskBusca !=null){
            TaskBusca.cancel(true);
        }
        sugestao = 0;

        listView = (ListView) findViewById(R.id.listfeed);

        int int_contador = 0;

        try {
            bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE, null);
            // GROUP BY texto shows a label that was stored several times as a single row.
            cursor = bancodados.rawQuery("SELECT texto,codigo,cto FROM admbusca GROUP BY texto ORDER by autonum DESC", null);

            if (cursor.moveToFirst()) {
                do {
                    int_contador ++;
                } while(cursor.moveToNext());
            }

            // Arrays always have at least 10 slots, so the list shows a fixed minimum of rows.
            if (int_contador<10){
                dataSugestaoArray = new String[10];
                dataCodigoArray = new String[10];
                dataCtoArray = new String[10];
            } else {
                dataSugestaoArray = new String[int_contador];
                dataCodigoArray = new String[int_contador];
                dataCtoArray = new String[int_contador];
            }

            int_contador = 0;

            if (cursor.moveToFirst()) {
                do {
                    dataSugestaoArray[int_contador] = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                    dataCodigoArray[int_contador] = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                    dataCtoArray[int_contador] = cursor.getString(cursor.getColumnIndexOrThrow("cto"));

                    Log.d("WSX", "Db int contador " + int_contador + dataSugestaoArray[int_contador]);
                    Log.d("WSX", "Db int contador " + int_contador + dataCodigoArray[int_contador]);
                    Log.d("WSX", "Db int contador " + int_contador + dataCtoArray[int_contador]);

                    int_contador++;

                } while(cursor.moveToNext());
            }

            if (int_contador<10) {
                for(int f=int_contador; f<10; f++) {

                    dataSugestaoArray[f] = "";
                    dataCodigoArray[f] = "";
                    dataCtoArray[f] = "";

                    Log.d("WSX", "Db int contador " + f + dataSugestaoArray[f]);
                    Log.d("WSX", "Db int contador " + f + dataCodigoArray[f]);
                    Log.d("WSX", "Db int contador " + f + dataCtoArray[f]);

                }
            }
        } finally{
            bancodados.close();
        }// FINALLY

        // With no history rows the label and delete button are hidden and the adapter is not
        // replaced, so the list keeps its previous contents.
        if (int_contador==0){
            label.setText("");
            label_bt_apagar.setVisibility(View.GONE);
            bt_apagar.setVisibility(View.GONE);
        } else {
            label.setText("Histórico de Busca");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,dataSugestaoArray);
            listView.setAdapter(adapter);

        }

        // ListView Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("WSX  ", "selecionou da relacao, pode ser historico ou encontrados");
                if(TaskBusca !=null){
                    TaskBusca.cancel(true);
                }

                posicao = position;
                Log.d("WSX  ", "position "+position);
                // An empty or null code marks a padding row or a codeless entry; only a non-empty
                // label then reaches Sair.
                if (TextUtils.isEmpty(dataCodigoArray[posicao])) {

                    Log.d("WSX  ", " dataSugestaoArray[posicao] "+dataSugestaoArray[posicao]);
                    Log.d("WSX  ", " dataCodigoArray[posicao] "+dataCodigoArray[posicao]);
                    Log.d("WSX  ", " dataCtoArray[posicao] "+dataCtoArray[posicao]);

                    texto_busca = dataSugestaoArray[posicao];

                    Log.d("WSX","TEXTOBUSCA...");
                    Log.d("WSX",texto_busca);

                    if (!TextUtils.isEmpty(dataSugestaoArray[posicao])) {
                        Sair();
                    }
                } else {
                    texto_busca = dataSugestaoArray[posicao];

                    texto_codigo_busca = dataCodigoArray[posicao];
                    texto_cto_busca = dataCtoArray[posicao];

                    Log.d("WSX  ", " dataSugestaoArray[posicao] "+dataSugestaoArray[posicao]);
                    Log.d("WSX  ", " dataCodigoArray[posicao] "+dataCodigoArray[posicao]);
                    Log.d("WSX  ", " dataCtoArray[posicao] "+dataCtoArray[posicao]);

                    // Each pick is inserted again even if it already exists; the GROUP BY in
                    // AdapterHistorico merges the duplicates when the history is shown.
                    try {
                        bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE, null);

                        String command;
                        command = "INSERT INTO admbusca (texto,codigo,cto) VALUES (?,?,?)";

                        bancodados.execSQL(command, new Object[]{texto_busca, texto_codigo_busca, texto_cto_busca});
                        Log.d("WSX  ", "Guardando no admbusca "+dataCtoArray[posicao]);

                    } finally{
                        bancodados.close();
                    }// FINALLY
                    Adm_Contrato_Menu();
                }

            }
        });
    }

    /**
     * Runs on the background thread and prepares new parallel arrays that onPostExecute applies.
     * Any failure (network, parse, missing "retorno" or "ri") is only logged, so ret_info and the
     * arrays can keep values from an earlier call.
     */
    private void JSONFile(String url) {
        try{
            // Resetting the staging array means onPostExecute applies nothing unless this call
            // reaches the end of the try block.
            resultados = 0;
            novaSugestaoArray = null;

            // GetHttp leaves page as "" on network errors, which makes the JSONObject constructor
            // throw into the catch below.
            this.page = new GetHttp(url).page;
            JSONObject jsonResponse = new JSONObject(new JSONTokener(this.page));
            JSONArray jsonMainNode = jsonResponse.getJSONArray("retorno");

            // The reply status is read only from the first element's "ri"; an empty "retorno"
            // array throws here.
            JSONObject oo = new JSONObject(new JSONTokener(jsonMainNode.getString(0)));

            String[] sugestaoArray;
            String[] codigoArray;
            String[] ctoArray;

            // Example: 3 elements give arrays of 10, where slots 0..2 are filled and 3..9 become
            // "".
            resultados = jsonMainNode.length();
            sugestao = jsonMainNode.length();

            if (resultados <10){
                sugestaoArray = new String[10];
                codigoArray = new String[10];
                ctoArray = new String[10];

            } else {
                sugestaoArray = new String[resultados];
                codigoArray = new String[resultados];
                ctoArray = new String[resultados];
            }

            // When the status is not SUCCESS, the arrays stay full of nulls but are still
            // published; onPostExecute then sees a non-success ret_info and clears the list.
            String retorno = oo.getString("ri");
            if (retorno.toUpperCase().equals("SUCCESS")){
                Log.d("WSX","wsx success");

                for(int l=0; l<resultados; l++) {
                    // Each element is fetched as a string and parsed again; a missing "nome",
                    // "codigo" or "cto" throws, so nothing from this reply is published.
                    JSONObject oo2 = new JSONObject(new JSONTokener(jsonMainNode.getString(l)));

                    sugestaoArray[l]  = oo2.getString("nome");
                    codigoArray[l]  = oo2.getString("codigo");
                    ctoArray[l]  = oo2.getString("cto");

                }

                if(resultados <10){
                    for(int f=resultados; f<10; f++) {
                        sugestaoArray[f] = "";
                        codigoArray[f] = "";
                        ctoArray[f] = "";
                    }
                }
            } else {
                Log.d("WSX","Failure");
            }

            novoRetInfo = retorno;
            novoCodigoArray = codigoArray;
            novoCtoArray = ctoArray;
            novaSugestaoArray = sugestaoArray;
        } catch (Exception e) {
            Log.d("WSX erro",e.toString());
        }
    }


    /**
     * Validates texto_busca on press: empty and shorter than 4 characters each show a hint, and
     * anything longer reaches Sair. Example: "abc" shows the 4-letter hint.
     */
    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("WSX", "texto_busca:"+texto_busca);

                if(texto_busca.equals("")){
                    MensagemAlerta("Aviso", "Digite algo para procurar");
                } else if(texto_busca.length() <4) {
                    MensagemAlerta("Aviso", "Digite algo com pelo menos 4 letras para procurar");
                } else {
                    Sair();
                }
            }
        });

    }


    /**
     * Decides after each edit whether to show history, do nothing, debounce a search or search at
     * once.
     */
    public class SugestaoTextWatcher implements TextWatcher {
        /**
         * Checks the length again when it runs and reads texto_busca at that moment, so it
         * searches the latest text rather than the text present when it was posted.
         */
        Runnable mFilterTask = new Runnable() {
            @Override
            public void run() {
                if (texto_busca.length() >= 4) {
                    TaskBusca = new loadPageTask().execute(texto_busca);
                }
            }
        };

        private final WeakReference<EditText> editTextWeakReference;
        public SugestaoTextWatcher(EditText editText) {
            editTextWeakReference = new WeakReference<EditText>(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            final EditText editText = editTextWeakReference.get();
            // Saved on every change so that the delayed task and the button read the current text.
            texto_busca = editable.toString();

            //Buscar por digitação
            if (texto_busca.length() <4) {

                Log.d("WSX", "Textwhatcher return " + texto_busca.length());
                // Fewer than 2 characters reloads the history; 2 or 3 characters leave the current
                // list unchanged.
                if (texto_busca.length() <2){
                    AdapterHistorico();
                }

            } else {

                int datacompr = texto_busca.length();


                // Searches without delay when the text is more than 6 characters longer than the
                // last query. Example: after "casa" (4), a jump to 11 characters starts at once
                // because 11 > 10, while 10 characters is debounced.
                if (texto_busca.length() >= 4) {
                    //Para não rolar MHandler se ja tem muitas letras digitadas
                    if (datacompr > ultbuscacomp+6) {

                                Log.d("WSX", "Textwhatcher " + "FORÇAR BUSCA Comp= "+ datacompr+" ultbuscacomp = "+ultbuscacomp);
                                TaskBusca = new loadPageTask().execute(texto_busca);

                    } else {
                        //Para não rolar MHandler se procurou a mesma expressão
                        Log.d("WSX", "Textwhatcher " + "INICIAR MHANDLER 800 ms Comp= "+ datacompr+" ultbuscacomp = "+ultbuscacomp);

                        // Text equal to the last query starts no timer. Otherwise removing the
                        // pending callback first keeps at most one search queued and restarts the
                        // 800 ms window on each keystroke.
                        if(!ultbuscatxt.equals(texto_busca)) {

                            mHandler.removeCallbacks(mFilterTask);
                            mHandler.postDelayed(mFilterTask, 800);
                        } else {
                            Log.d("WSX", "Textwhatcher " + "NAO INICIOU TIMES, pesquisa = ultimo pesquisado.");
                        }
                    }
                } else {
                    Log.d("WSX", "Textwhatcher " + " curto demais " + texto_busca+" "+datacompr);
                }
            }
        }
    }

    /**
     * Asks for confirmation; only "SIM" deletes, and "NÃO" simply dismisses the dialog.
     */
    public void ConfirmarApagarHistorico(){
        AlertDialog.Builder confirmacao = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        confirmacao.setTitle("Aviso");

        confirmacao.setMessage("Quer apagar o histórico de buscas ?");
        confirmacao.setIcon(R.drawable.ecomalerta);

        confirmacao.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                ApagarHistorico();
            }
        });

        confirmacao.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        confirmacao.show();
    }

    /**
     * Deletes every history row. LimparAdapter runs in finally, so the list is cleared even if the
     * delete throws, and the exception still propagates afterwards.
     */
    public void ApagarHistorico(){
        try {
            bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE,null);
            bancodados.execSQL("DELETE FROM admbusca");

        } finally{
            bancodados.close();

            LimparAdapter();
        }
    }

    /**
     * The neutral button has a null listener, so tapping "ok" only dismisses the dialog.
     */
    public void MensagemAlerta(String titulo, String texto){

		AlertDialog.Builder confirmacao = new AlertDialog.Builder(this);
        confirmacao.setTitle(titulo);
        confirmacao.setMessage(texto);

        confirmacao.setNeutralButton("ok", null);
        confirmacao.show();
    }


    /**
     * Only shows an error message and navigates nowhere.
     */
    public void Sair(){
        MensagemAlerta("Erro", "Este 'atalho' não esta mais disponivel, realize uma busca digitando novamente");
        return;
    }

    /**
     * Passes the picked row's cto, code and label as extras; any exception from startActivity is
     * swallowed without a message.
     */
    public void Adm_Contrato_Menu() {
        Log.d("WSX", "cto"+texto_cto_busca);
        Log.d("WSX", "login_codigo"+texto_codigo_busca);

        try {
            Intent intent  = new Intent(AdmBusca.this,Adm_Contrato_Menu.class);

            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("cto",texto_cto_busca);
            intent.putExtra("login_codigo",texto_codigo_busca);
            intent.putExtra("anunciante_nome",texto_busca);
            AdmBusca.this.startActivity(intent);
        }catch (Exception e){}
    }

    /**
     * When cli is "7" or "10", the supplier editor opens with the row code in the "cto" extra;
     * otherwise the contract editor opens with the row's cto.
     */
    public void Editar() {
        if((cli.equals("7")) || cli.equals("10")) {
            try {
                Intent intent = new Intent(AdmBusca.this,Adm_Fornecedor_Editar.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("cto",texto_codigo_busca);
                intent.putExtra("origem","Home_Anunciante");
                AdmBusca.this.startActivity(intent);
            } catch (Exception e) {
                MensagemAlerta("Erro","Não foi possível avançar"+e);
            }
        }
        else {
            try {
                Intent intent = new Intent(AdmBusca.this,Adm_Contrato_Editar.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("cto",texto_cto_busca);
                intent.putExtra("origem","Home_Anunciante");
                AdmBusca.this.startActivity(intent);
            } catch (Exception e) {
                MensagemAlerta("Erro","Não foi possível avançar"+e);
            }
        }
    }


    /**
     * Performs a blocking GET in its constructor, so it must run off the main thread, as it does
     * from doInBackground. A line separator is appended after every line, and on any error page
     * stays "".
     */
    class GetHttp
    {
        public String page;
        public GetHttp(String url) throws Exception
        {
            super();
            page = "";
            BufferedReader inStream = null;
            try
            {
                HttpClient httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = httpclient.execute(request);
                inStream = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = inStream.readLine()) != null)
                {
                    sb.append(line + NL);
                }
                inStream.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                this.page = sb.toString();
            }
            catch (Exception ee){
                Log.e("GetHttp", ee.toString());
            }
            finally {
                if (inStream != null)
                {
                    try
                    {
                        inStream.close();
                    }
                    catch (IOException e) { Log.e("GetHttp", e.toString()); }
                }
            }
        }
    }


    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread; onPostExecute hides the bar again.
            progressbar.setVisibility (View.VISIBLE);

            Log.d("WSX", "Json texto busca no pre exec "+texto_busca);
        }

        @Override
        protected Void doInBackground(String... params) {
            // This only checks cancellation before the request. A task cancelled while the HTTP
            // call is running still makes the request, but its results are not applied.
            if (isCancelled()){
                return null;
            }

            Log.d("WSXXX param 0 ", params[0]);

            String busca = params[0];

            // Recorded before the request so that the watcher can compare later text against this
            // query.
            ultbuscacomp = busca.length();
            ultbuscatxt = busca;

            Log.d("WSX", "Json procurar no background " + busca);
            // Accented letters become their uppercase base letter and spaces become %20, while
            // other case is kept. Example: "São José" becomes "SAo%20JosE".
            busca = (busca).replaceAll("[àáâãäÀÁÂÃÄ]", "A");
           busca = (busca).replaceAll("[èéêëÈÉÊË]", "E");
            busca = (busca).replaceAll("[ìíîïÌÍÎÏ]", "I");
            busca = (busca).replaceAll("[òóôõöÒÓÔÕÖ]", "O");
           busca = (busca).replaceAll("[ùúûüÙÚÛÜ]", "U");
            busca = (busca).replaceAll("[çÇ]", "C");
            busca = (busca).replaceAll("[ñÑ]", "N");
            busca = (busca).replaceAll(" ", "%20");
            busca = (busca).replaceAll("é", "E");

            // The query string is built by plain concatenation, and no characters are encoded
            // beyond the replacements above.
            URL_WS = conexdb + "services/adm/ret_admbusca_clientes_sugestao2.php?userid="+userid+"&cli="+cli+"&codguia="+codguia+"&busca="+busca;
            JSONFile(URL_WS);
            Log.d("WSX", URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.d("WSX", " post execute, vai para  ");

            progressbar.setVisibility (View.GONE);

            // Applies the staged results only when JSONFile completed; otherwise ret_info keeps
            // its previous value, which still decides the branch below.
            if (novaSugestaoArray != null) {
                ret_info = novoRetInfo;
                dataSugestaoArray = novaSugestaoArray;
                dataCodigoArray = novoCodigoArray;
                dataCtoArray = novoCtoArray;
                novaSugestaoArray = null;
            }

            // The comparison ignores case because both sides are uppercased.
            if (ret_info.toUpperCase().equals("SUCCESS")){
                //ADAPTER DE RESULTADOS
                RefreshAdapter();
            } else {
                LimparAdapter();
            }
        }

        @Override
        protected void onCancelled() {
            Log.d("WSX","CANCELANDO TAREFA ASSYNC json sugestão");
        }
    }
	// loadPageTask

}
