/*
 * Runs a help screen whose search box suggests help topics from a web service, and whose list
 * shows past searches from a local SQLite table while the box is nearly empty. onCreate reads the
 * service base and the user profile from two local databases, derives logadotipo, wires the
 * buttons and attaches SugestaoTextWatcher. Typing four or more characters starts a loadPageTask,
 * either at once or after an 800 ms pause posted through mHandler. Its background step builds the
 * query URL and calls JSONFile, which fetches through GetHttp into the novo arrays. onPostExecute
 * copies those arrays into the data arrays that the list shows. Tapping a row calls AjudaTopico,
 * which records the search unless the row came from the history, then opens the topic screen.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Ajuda extends Activity {

    /**
     * Raw response body of the latest GetHttp fetch; JSONFile parses it.
     */
    private String page;
    private AutoCompleteTextView actv;
    ListView listView;
    int posicao;
    ProgressBar progressbar;
    protected TextView label;
    protected TextView label_bt_apagar;
    protected ImageButton bt_apagar;
    protected TextView textoop;
    Cursor cursor;
    String msgerrodebug = "";
    /**
     * The suggestion task that is running; AdapterHistorico and the row click cancel it, so its
     * onPostExecute does not replace the list.
     */
    private AsyncTask TaskBusca;
    String suporte = "";
    String procurar = "";

    /**
     * Starting length of the four arrays; AdapterHistorico, LimparAdapter and JSONFile replace
     * them with arrays of at least ten slots.
     */
    int maxreg = 3;
    /**
     * Parallel with dataAutonumArray: index i holds the row text shown in the list and the topic
     * id for that row, and the click handler reads both at the clicked position.
     */
    String[] dataSugestaoArray = new String[maxreg]; // variável de todos dados da busca
    String[] dataAutonumArray = new String[maxreg]; // variável de todos dados da busca
    /**
     * Written on the background thread by JSONFile; onPostExecute copies them to the data arrays
     * only when the reply status is Success.
     */
    String[] novaSugestaoArray = new String[maxreg]; // resultado da busca em segundo plano
    String[] novoAutonumArray = new String[maxreg]; // resultado da busca em segundo plano
    private String URL_WS;
    String andautonum = "";
    /**
     * Number of entries in the last service reply; showing the history resets it to 0.
     */
    int sugestao = 0;
    /**
     * The "ri" status of the first entry of the last reply, which onPostExecute compares with
     * "Success".
     */
    String ret_info = "";
    /**
     * Current text of the search box, set by the watcher and by the keyboard search action; a row
     * click uses it in place of the row text when it is not empty.
     */
    String texto_busca = "";
    /**
     * Topic id of the chosen row, sent to the topic screen and stored in the history.
     */
    String texto_autonum_busca = "";
    /**
     * Service base read from the config table; the request path is appended directly to it.
     */
    String conexdb="";
    String userid="";



    /**
     * Holds the config table and the buscaajuda history table; each use opens it and closes it
     * again.
     */
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    //////
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    /////


    String origem = ""; // para distinguir se é histórico ou uma nova busca
    /**
     * Length and text of the last search that reached doInBackground; the watcher compares new
     * text with them to throttle requests.
     */
    int ultbuscacomp = 0;
    String ultbuscatxt = "";
    /**
     * Search term that AjudaTopico saves to the history and passes to the topic screen.
     */
    String digitado = "";
    /**
     * entidade_id from the login row; together with codigo it picks logadotipo, and it is sent as
     * a query parameter.
     */
    String filtro="";
    /**
     * codguia and cli come from the user database config and go into the service and page URLs.
     */
    String codguia="";
    String cli="";

    /**
     * Created on the UI thread, so mFilterTask posted through it runs on the UI thread.
     */
    private Handler mHandler = new Handler();





    ///// variaveis do ADM
    String logadotipo="";
    String urlasp="";
    String entidade_id="";
    ///////


    String codigo = "";
    /**
     * "SIM" when a user code was found, otherwise "NÃO".
     */
    String logado = "";
    /**
     * An admin value of 8 forces logadotipo to ADM, whatever the code and filter say.
     */
    int admin=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loads settings and profile first, because the click handlers and the search URL read the
        // fields set here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ajuda);

        Log.d("WSX ACTITIVY", "********************* Ajuda");

        setTitle("AJUDA");
        // Extra from the caller; AdapterHistorico below overwrites it with HISTORICO when stored
        // searches exist.
        origem = getIntent().getStringExtra("origem");

        label = (TextView) findViewById(R.id.label);
        label_bt_apagar = (TextView) findViewById(R.id.label_bt_apagar);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        suporte = getResources().getString(R.string.suportewhatsapp);


        ////////////////////////////////// CONFIGURAÇÕES INICIAIS ///////////////////////
                try {
                    // Reads the first config row; if the table is empty or missing, the exception
                    // is only logged and conexdb and urlasp stay empty.
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    String ConsultaConexao = "";
                    ConsultaConexao = "select conexdb,urlasp from config";
                    cursor = bancodados.rawQuery(ConsultaConexao, null);
                    cursor.moveToFirst();

                    conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
                    urlasp = cursor.getString(cursor.getColumnIndexOrThrow("urlasp"));



                } catch (Exception e) {
                    Log.d("WSX", "Erro ao buscar CONEXDB");
                } finally {
                    bancodados.close();
                }

                try {

                    bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);

                    String ConsultaAdmin = "SELECT admin,nome,codigo,entidade_id,free1,free2,free3 FROM login";
                    cursor = bancodadosusuario.rawQuery(ConsultaAdmin, null);

                    // The profile is read only when the login table has exactly one row; otherwise
                    // codigo stays empty and the user counts as not logged in.
                    if (cursor.getCount() == 1) {

                        cursor.moveToFirst();

                        filtro = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
                        codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                        admin = cursor.getInt(cursor.getColumnIndexOrThrow("admin"));
                        userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));



                    } // buscar codigo usuario e admin

                    String ConsultaConfiguracao = "SELECT editora,guia FROM config";
                    cursor = bancodadosusuario.rawQuery(ConsultaConfiguracao, null);
                    // Editora and guide come from a single-row config table; with zero or several
                    // rows both stay empty.
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();


                        codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
                        cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));


                    } // fim busca configuracao

                    /// variaveis
                    if(codigo==null||codigo.length()==0|| codigo.equals("null")) {
                        logado="NÃO";
                        logadotipo="GUIA";}
                    else{
                        // usuario conectado
                        logado="SIM";
                        if (!filtro.equals("")) {
                            if( codigo.length()==12) {
                                if (filtro.equals("19")) logadotipo = "ASSOCIADODIRETO";
                                else logadotipo = "ASSOCIADO";
                            }// conectado

                            else if( codigo.length()<12) {
                                if (filtro.equals("19")) logadotipo = "CONVENIADODIRETO";
                                else logadotipo = "CONVENIADO";
                            }

                        }
                        else {
                            logadotipo = "ANUNCIANTE";
                            if (codigo.equals("ADMIN")) logadotipo = "ADM";
                        }
                    }

                    // Checked last, so it overrides every case above.
                    if (admin == 8) {
                        logadotipo = "ADM";
                    }

                    Log.d("WSX", "c\u00f3digo cliente " + codigo + " LOGADO:" + logado);
                    Log.d("WSX", "CODIGO " + codigo);
                    Log.d("WSX", "logadotipo " + logadotipo);
                    Log.d("WSX", "filtro " + filtro);
                    Log.d("WSX", "admin " + admin);
                    Log.d("WSX", "origem " + origem);

                } catch (Exception e) {
                    Log.e("WSX 3", e.toString());
                } finally {
                    bancodadosusuario.close();
                }


                ////////////////////// FIM ///////////////////////



        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_press_animation);


        // The three link buttons share one press animation and then open an external page.
        final ImageButton button = (ImageButton) findViewById(R.id.bt_faq);
        button.setOnClickListener(v -> {
            button.startAnimation(animation);

            Faq();
        });


        final ImageButton bt = (ImageButton) findViewById(R.id.bt_pp);
        bt.setOnClickListener(v -> {
            bt.startAnimation(animation);

            PoliticaPrivacidade();
        });

        final ImageButton bt1 = (ImageButton) findViewById(R.id.bt_whatsapp);
        bt1.setOnClickListener(v -> {
            bt1.startAnimation(animation);

            Whatsapp();
        });



        bt_apagar = (ImageButton) findViewById(R.id.bt_apagar);
        // Deleting the history always goes through a confirmation dialog first.
        bt_apagar.setOnClickListener(v -> ConfirmarLimparHistorico());

        ImageButton b = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        b.setOnClickListener(v -> Voltar());


        textoop = (TextView) findViewById(R.id.busca);
        // The keyboard search action only copies the box text; returning false keeps the default
        // action handling.
        textoop.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    texto_busca = textoop.getText().toString();
                }
                return false;
            }
        });


        // Same view as textoop; the watcher, not the search action, starts requests.
        actv = (AutoCompleteTextView) findViewById(R.id.busca);
        actv.addTextChangedListener(new SugestaoTextWatcher(actv));

        listView = (ListView) findViewById(R.id.listfeed);
        // Dragging the list hides the keyboard; returning false still lets the list scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textoop.getWindowToken(), 0);
                }
                return false;
            }

        });


        // The screen opens on the stored search history.
        AdapterHistorico();

    }



    /**
     * Shows the pressed arrow image, then closes the screen.
     */
    public void Voltar() {

        ImageButton b = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        b.setImageResource(R.drawable.arrowpreviousredpressed);
        finish();

    }

    ///////////////////////////////// AJUDA


    public void RefreshAdapter() {
        // Marks the list as search results, so a tapped row is recorded in the history by
        // AjudaTopico.
        origem = "BUSCA";
        Log.d("WSX  ", "Refresh adapter");

        listView.invalidateViews();
        label.setText("");
        label_bt_apagar.setVisibility(View.GONE);
        bt_apagar.setVisibility(View.GONE);



        listView = (ListView) findViewById(R.id.listfeed);
        Spanned[] spannedArray = new Spanned[dataSugestaoArray.length];
        // Braces from the service mark the highlighted run: "ab{cd}ef" becomes "ab<font
        // color=#ff0000>cd<font color=#000000>ef", so cd shows in red; the tags are written back
        // into dataSugestaoArray itself.
        for(int i = 0; i < dataSugestaoArray.length; i++) {
            // "{" e "}" marcam o trecho destacado em vermelho
            dataSugestaoArray[i] = dataSugestaoArray[i].replaceAll("[{]","<font color=#ff0000>").replaceAll("[}]","<font color=#000000>");
            spannedArray[i] = Html.fromHtml(dataSugestaoArray[i]);
        }

        ArrayAdapter<?> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                spannedArray );
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the overload with the legacy mode flag on API 24 and above, and the single-argument
     * form on older versions.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }


    /**
     * Shows ten blank rows; their topic ids are empty, so tapping one opens nothing.
     */
    public void LimparAdapter() {
        Log.d("WSX  ", "Limpar AdapterHistorico "+ dataSugestaoArray.length);
        listView.invalidateViews();
        dataSugestaoArray = new String[10];
        dataAutonumArray = new String[10];
        for (int i = 0; i < 10; i++) {
            dataSugestaoArray[i] = "";
            dataAutonumArray[i] = "";
        }

        listView = (ListView) findViewById(R.id.listfeed);
        ArrayAdapter<?> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                dataSugestaoArray );
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        label.setText("");
        label_bt_apagar.setVisibility(View.GONE);
        bt_apagar.setVisibility(View.GONE);
    }


    /**
     * SIM runs LimparHistorico; NÃO only dismisses the dialog.
     */
    public void ConfirmarLimparHistorico() {


        // Usa o construtor para instaciar o AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);

        //define o título
        builder.setTitle("Aviso");
        //define a mensagem
        builder.setMessage("Quer apagar o hist\u00f3rico de buscas ?");

        //define um ícone
        builder.setIcon(R.drawable.ecomalerta);

        //define a ação botão OK
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                LimparHistorico();
            }
        });

        //define a ação botão Cancelar
        builder.setNegativeButton("N\u00c3O", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        //cria o AlertDialog
        AlertDialog alerta = builder.create();
        //Exibe
        alerta.show();


    }


    public void LimparHistorico() {
        // The finally block clears the list even when the delete throws, and the exception then
        // still propagates.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            String consulta = "DELETE FROM buscaajuda";
            bancodados.execSQL(consulta);

        } finally {
            bancodados.close();
            LimparAdapter();
        }
    }

    public void AdapterHistorico() {
          Log.d("WSX  ", "AdapterHistorico");
        // With ultbuscacomp at 0, the next text of seven or more characters searches at once
        // instead of waiting for the pause.
        ultbuscacomp = 0; // zerar o campo
        ultbuscatxt = ""; // zerar o campo


        // Stops a pending search so that its result does not replace the history list.
        if (TaskBusca != null) {

            TaskBusca.cancel(true);
        }
        sugestao = 0;

        listView = (ListView) findViewById(R.id.listfeed);

        int i;
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // One row per distinct text, ordered newest first by autonum; entries without a topic
            // id are left out.
            String ConsultaRegistros = "SELECT texto,andautonum FROM buscaajuda WHERE andautonum <> ''  GROUP BY texto ORDER by autonum DESC";
            cursor = bancodados.rawQuery(ConsultaRegistros, null);
            // Rows are counted first to size the arrays: 3 rows give 10 slots with slots 3 to 9
            // set to "", while 15 rows give 15 slots.
            int reg = 0;

            if (cursor.moveToFirst()) {
                do {
                    reg++;
                } while (cursor.moveToNext());

            }

            if (reg < 10) {
                dataSugestaoArray = new String[10];
                dataAutonumArray = new String[10];
            } else {
                dataSugestaoArray = new String[reg];
                dataAutonumArray = new String[reg];
            }

            i = 0;
            if (cursor.moveToFirst()) {
                do {

                    dataSugestaoArray[i] = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                    dataAutonumArray[i] = cursor.getString(cursor.getColumnIndexOrThrow("andautonum"));
                    i++;
                } while (cursor.moveToNext());

            }
            if (i < 10) {
                for (int h = i; h < 10; h++) {
                    dataSugestaoArray[h] = "";
                    dataAutonumArray[h] = "";
                }
            }

        } finally {
            bancodados.close();
        }
        // With no history the label and delete button are hidden and the list adapter is left as
        // it was.
        if(i==0){
            label.setText("");
            label_bt_apagar.setVisibility(View.GONE);
            bt_apagar.setVisibility(View.GONE);
        }
        else {
            // HISTORICO tells AjudaTopico not to insert the chosen entry again.
            origem = "HISTORICO";
            label.setText("Hist\u00f3rio de Buscas");
            label_bt_apagar.setVisibility(View.VISIBLE);
            bt_apagar.setVisibility(View.VISIBLE);
            ArrayAdapter<?> adapter1 = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1,
                    dataSugestaoArray);
            listView.setAdapter(adapter1);
        }
        // One handler serves both history rows and search results, reading the data arrays as they
        // are at click time.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {

                Log.d("WSX  ", "selecionou da relacao, pode ser historico ou encontrados");
                if (TaskBusca != null) {
                    TaskBusca.cancel(true);
                }
                posicao = position;
                Log.d("WSX  ", "position " + position);




                // With an empty box the row text becomes the term; otherwise the typed text is
                // used, so typing "senha" and tapping "Trocar {senha}" records "senha".
                if (texto_busca.equals("")) {

                    digitado = dataSugestaoArray[posicao];
                } else {
                    digitado = texto_busca;
                }

                texto_autonum_busca = dataAutonumArray[posicao];
                // Padding rows carry an empty id and are ignored.
                if (!texto_autonum_busca.equals("")) {
                    AjudaTopico();
                }
            }
        });
    }



    /**
     * Runs on the background thread: expects an object whose "retorno" array holds one entry per
     * topic, each re-parsed from its string form, with the status in the first entry.
     */
    private void JSONFile(String URL) {


        try {
            page = new GetHttp(URL).page;

            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");
            JSONObject json_report;
            json_report = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();
            for(int i1 = 0; i1<novaSugestaoArray.length; i1++) {
                novaSugestaoArray[i1] ="";
                novoAutonumArray[i1]="";
            }
            int tam = jsonArray.length();
            sugestao = jsonArray.length();


            // Sized like the history: at least ten slots, and unused slots are set to "" only when
            // the status is Success.
            if (tam < 10) {
                novaSugestaoArray = new String[10];
                novoAutonumArray = new String[10];
            } else {
                novaSugestaoArray = new String[tam];
                novoAutonumArray = new String[tam];
            }


            // Only the first entry's "ri" is checked; on any other status the new arrays are left
            // unfilled and onPostExecute does not copy them.
            ret_info = json_report.getString("ri");
            if (ret_info.equals("Success")) {

                Log.d("WSX", "wsx success");

                for (int i = 0; i < tam; i++) {
                    json_report = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
                    novaSugestaoArray[i] = json_report.getString("texto");
                    novoAutonumArray[i] = json_report.getString("id");
                }
                if (tam < 10) {
                    for (int h = tam; h < 10; h++) {
                        novaSugestaoArray[h] = "";
                        novoAutonumArray[h] = "";
                    }
                }

            }else {
                Log.d("WSX", "Failure");

            }

        } catch (Exception e) {
            Log.d("WSX erro", e.toString());
        }
    }

    /**
     * Holds the box through a weak reference; only afterTextChanged does any work.
     */
    public class SugestaoTextWatcher implements TextWatcher {

        private final WeakReference<EditText> editTextWeakReference;

        public SugestaoTextWatcher(EditText editText) {
            editTextWeakReference = new WeakReference<EditText>(editText);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            EditText editText = editTextWeakReference.get();
            texto_busca = editable.toString();

            // Under four characters no request is made; under two the history is shown again, and
            // at two or three the list is left as it is.
            if (texto_busca.length() < 4) {

                Log.d("WSX", "Textwhatcher return " + texto_busca.length());
                // exibe o histórico do banco de dados
                if (texto_busca.length() < 2) {
                    AdapterHistorico();
                }
                return;
            }

            int comp = texto_busca.length();
            if (texto_busca.length() >= 4) {
                // Example: after a search for "abcd" (4), typing up to 11 characters exceeds 4 + 6
                // and searches at once, while 5 characters restart an 800 ms timer on each
                // keystroke, so the search starts only after a pause.
                if (comp > (ultbuscacomp + 6)) {

                    Log.d("WSX", "Textwhatcher FOR\u00c7AR BUSCA Comp= " + comp + " ultbuscacomp = " + ultbuscacomp);
                    TaskBusca = new loadPageTask().execute(texto_busca);

                } else {
                    Log.d("WSX", "Textwhatcher INICIAR MHANDLER 800 ms Comp= " + comp + " ultbuscacomp = " + ultbuscacomp);

                    // No timer is started when the text equals the last searched text.
                    if (!ultbuscatxt.equals(texto_busca)) {
                        mHandler.removeCallbacks(mFilterTask);
                        mHandler.postDelayed(mFilterTask, 800);
                    } else {
                        Log.d("WSX", "Textwhatcher NAO INICIOU TIMES, pesquisa = ultimo pesquisado.");
                    }
                }

            } else {

                Log.d("WSX", "Textwhatcher  curto demais " + texto_busca + " " + comp);

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runnable que dispara a busca depois da pausa na digitação
        Runnable mFilterTask = new Runnable() {

            @Override
            public void run() {

                // Checked again because the text may have shrunk below four characters during the
                // delay, since the watcher's early return does not remove the posted callback.
                if (texto_busca.length() >= 4) {
                    TaskBusca = new loadPageTask().execute(texto_busca);
                }
            }
        };
    }

    /**
     * One search per instance; the single parameter is the query text.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            Log.d("WSX", "Json texto busca no pre exec " + texto_busca);

        }


        @Override
        protected Void doInBackground(String... strings) {
            // A task cancelled before it started returns without making a request.
            if (isCancelled()) return null;
            Log.d("WSXXX param 0 ", strings[0]);
            procurar = strings[0];

            ultbuscacomp = procurar.length(); // para evitar buscas iguais ou muito próximas no database (throttle)
            ultbuscatxt = procurar; // para evitar buscas iguais ou muito próximas no database (throttle)
            Log.d("WSX", "Json procurar no background " + procurar);

            // remove acentos antes de montar a URL
            procurar = procurar.replaceAll("[\u00e0\u00e1\u00e2\u00e3\u00e4\u00c0\u00c1\u00c2\u00c3\u00c4]", "A");
            // Accented letters of either case become an uppercase plain letter while other letters
            // keep their case, so "ação" ends these steps as "aCAo".
            procurar = procurar.replaceAll("[\u00e8\u00e9\u00ea\u00eb\u00c8\u00c9\u00ca\u00cb]", "E");
            procurar = procurar.replaceAll("[\u00ec\u00ed\u00ee\u00ef\u00cc\u00cd\u00ce\u00cf]", "I");
            procurar = procurar.replaceAll("[\u00f2\u00f3\u00f4\u00f5\u00f6\u00d2\u00d3\u00d4\u00d5\u00d6]", "O");
            procurar = procurar.replaceAll("[\u00f9\u00fa\u00fb\u00fc\u00d9\u00da\u00db\u00dc]", "U");
            procurar = procurar.replaceAll("[\u00e7\u00c7]", "C");
            procurar = procurar.replaceAll("[\u00f1\u00d1]", "N");
            // Spaces become %20, and every other character goes into the URL as it is.
            procurar = procurar.replaceAll(" ", "%20");
            procurar = procurar.replaceAll("\u00e9", "E");

            // Parameters are joined as plain strings without encoding; conexdb is used directly as
            // the prefix of the path.
            URL_WS =conexdb+"services/ret_ajuda_sugestao2.php?cli="+cli+"&codguia="+codguia+"&userid="+userid+"&tipo="+logadotipo+"&filtro="+filtro+"&busca="+procurar+"";
            // Blocks this worker thread for the whole request and parse.
            JSONFile(URL_WS);
            Log.d("WSX", URL_WS);
            return null;

        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread only when the task was not cancelled.
            super.onPostExecute(aVoid);

            Log.d("WSX", " post execute, vai para  ");
            progressbar.setVisibility(View.GONE);
            if (ret_info.equals("Success")) {
                // Copies are taken, so the tag substitution in RefreshAdapter changes only the
                // displayed arrays.
                dataSugestaoArray = novaSugestaoArray.clone();
                dataAutonumArray = novoAutonumArray.clone();
                RefreshAdapter();
            }
            else {
                // A failed or non-Success reply shows the ten blank rows.
                LimparAdapter();

            }

        }


        @Override
        protected void onCancelled() {
            // Only logs; the list and the progress bar are left as they were.
            Log.d("WSX", "CANCELANDO TAREFA ASSYNC json sugest\u00e3o");
        }
    }

    /**
     * The constructor performs a blocking GET; page stays "" on any failure, and JSONTokener then
     * fails on it inside JSONFile, which logs the error.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                // An address that is not a valid URI throws here, is logged, and leaves page
                // empty.
                request.setURI(new URI(url));

                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // The platform line separator is appended after every line, including the last
                // one.
                String NL = System.getProperty("line.separator");
                Log.d("WSX GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                }
                in.close();

                page = sb.toString();
            } catch (Exception ex) {
                Log.d("WSX GetHttp", ex.toString());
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


    /**
     * Relies on the click handler having set digitado and texto_autonum_busca just before.
     */
    public void AjudaTopico() {


        // Rows from search results are saved to the history, and origem is cleared afterwards;
        // rows from the history are not saved again.
        if (!origem.equals("HISTORICO")) {

            Log.d("WSX ", "REGISTRO NO HISTORICO: Registrando a busca no db interno id do topico " + texto_autonum_busca + " busca por " + texto_busca);
            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

                String insertbuscapatro = "INSERT INTO buscaajuda (texto,andautonum) VALUES (?,?)";
                bancodados.execSQL(insertbuscapatro, new Object[]{digitado, texto_autonum_busca});
            } finally {
                bancodados.close();
            }
            // resetar origem
            origem = "";
        } else
            Log.d("WSX ", "REGISTRO NO HISTORICO: Vindo do historico, N\u00c3O vou registrar " + texto_autonum_busca + " busca por " + texto_busca);

        try {
            // The topic screen receives the topic id, the user id and the search term as extras.
            Intent IntentAtividade = new Intent(this, AjudaTopico.class);
            IntentAtividade.setAction(Intent.ACTION_MAIN);
            IntentAtividade.putExtra("id", texto_autonum_busca);
            IntentAtividade.putExtra("gsosuserid", userid);
            IntentAtividade.putExtra("procurar", digitado);
            startActivity(IntentAtividade);
        } catch (Exception e) {
            // A failure to start the topic screen is shown in a dialog instead of being thrown.
            String title = "Erro";
            String texto = "Erro ao abrir Patro Ativ." +e;

            MensagemAlerta(title, texto);
        }

    }

    /**
     * The page query carries the guide, user id and user type; if no app can open the link, the
     * error is only logged.
     */
    public void Faq() {

        Toast.makeText(this, "Abrindo seu navegador padr\u00e3o...", Toast.LENGTH_SHORT).show();
        try {
            String url = "https://www.portal.example/apps/faq/index.php?codguia=" + codguia + "&userid=" + userid + "&tipo=" + logadotipo;

            Log.d("WSX", url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        catch (Exception e) {
            Log.d("WSX ",  e.toString());
        }
    }

    public void PoliticaPrivacidade() {

        Toast.makeText(this, "Abrindo seu navegador padr\u00e3o...", Toast.LENGTH_SHORT).show();
        try {
            String url;
            // Guide "54" gets a fixed page without parameters; every other guide gets a page whose
            // name includes its code.
            if(codguia.equals("54"))
                url = "https://www.directory.example/apps/politica/index.php";
            else url = "https://www.portal.example/apps/politica/index"+codguia+".php?codguia=" + codguia + "&userid=" + userid + "&tipo=" + logadotipo;


            Log.d("WSX", url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        catch (Exception e) {
            Log.d("WSX ",  e.toString());
        }
    }

    public void Whatsapp() {

        try {
            // Opens a chat link with a fixed number through whichever app handles the link, and
            // errors are only printed.
            String url = "https://api.whatsapp.com/send?phone=5500000000000";
             Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            Log.d("WSX whatsapp ",  url);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A plain dialog whose neutral "ok" button only dismisses it.
     */
    public void MensagemAlerta(String title, String texto) {

        AlertDialog.Builder dialogo = new AlertDialog.Builder(Ajuda.this);
        dialogo.setTitle(title);
        dialogo.setMessage(texto);
        dialogo.setNeutralButton("ok", null);
        dialogo.show();
    }


}
