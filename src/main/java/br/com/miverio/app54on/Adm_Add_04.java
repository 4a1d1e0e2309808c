/*
 * Runs step 4 of 6 of an admin flow in which the user picks one or more activities for a new
 * contract. On create it reads the web-service base URL from the local MiveRio database. It reads
 * the publisher, guide, admin, user and entity ids from the Usuario database, shows the current
 * draft selection and fetches credentials in the background. Text typed or dictated into the
 * search box starts a debounced background query whose JSON reply fills the list. Tapping an item
 * and confirming marks it in adm_atividades and writes the semicolon-joined ids into the
 * adm_novocli draft row, and advancing stores them with the user id and opens step 5.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import android.widget.Toast;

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
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen state is held in fields shared by the UI thread, the search and credential tasks, and the
 * dialog callbacks, so the order in which they run decides what each one sees.
 */
public class Adm_Add_04 extends Activity {
    private AutoCompleteTextView actv;
    ListView listView;
    /**
     * Index of the list row last tapped, used to read the same slot of both parallel arrays.
     */
    int posicao;
    Cursor cursor;
    /**
     * Request code sent with the speech intent and matched again in onActivityResult.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private ImageButton btnSpeak_texto;

    /**
     * Names the field that receives dictated text; onActivityResult acts only on "atividade".
     */
    String campo_ouvir = "";
    /**
     * Becomes 1 once the OK button is pressed, so BuscaRascunho warns about an empty selection
     * only after a user action and not on the first load.
     */
    int btokpressionado = 0;
    protected TextView label, dica, textoop, campo,label_bt_apagar;
    protected ImageButton bt_apagar;

    /**
     * Status string ("ri") from the last JSON reply. It is written by both the search and the
     * credential parsing, and the search checks "Success" while the credentials check "SUCCESS".
     */
    String ret_info = "";
    String texto_busca = "";
    String texto_autonum_busca = "";
    /**
     * Base URL from the config table; service paths such as "services/adm/..." are appended to it
     * without a separator.
     */
    String conexdb = "";
    /**
     * cats holds the ids of the selected activities joined by ";" (e.g. "3;8"), and cats_ntitulo
     * holds their names as lines prefixed by "- ".
     */
    String cats = "", cats_ntitulo = "";
    //Banco de Dados
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    /**
     * Initial size of the two parallel arrays below; JSONFile and LimparAdapter later replace them
     * with arrays of at least 10 slots.
     */
    int maxreg = 3;
    String[] dataSugestaoArray = new String[maxreg], dataAutonumArray = new String[maxreg];
    Button button;
    ImageButton button_add;
    String cli = "";
    String codguia = "";
    String filtro = "", entidade_id = "";
    String userid = "";
    String dicaadm = "";
    //retorno da task
    String page;
    private String URL_WS;
    /**
     * Last search task started, kept so a tap on a result can cancel it.
     */
    private AsyncTask TaskBusca;
    ProgressBar progressbar;
    /**
     * Length and text of the last query sent, recorded in the background task; the text watcher
     * uses them to decide whether to search now, wait or skip.
     */
    int ultbuscacomp = 0;
    String ultbuscatxt = "";
    //timer para iniciar a busca de sugestoes depois do usuario interromper a digitacao
    private Handler mHandler = new Handler();
    /**
     * Number of elements in the last search reply.
     */
    int sugestao = 0;
    String nome = "", fone1 = "", fone2 = "", fone3 = "", cel1 = "", cel2 = "", cel3 = "";
    String email = "", email_tipo = "", site = "", ativid = "";
    /**
     * Step counters shown in the header as "Etapa 4 de 6"; totaletapas is also passed on to the
     * next screen.
     */
    String etapaatual = "4", totaletapas = "6";
    String nomeadmin = "";
    /**
     * Resource flag; when it is "On" the screen fills the search box with a sample term.
     */
    String msgerrodebug = "";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.adm_add_04);
        Log.d("WSX ACTITIVY","********************* ADM_ADD_04 ***************");
        campo = (TextView) findViewById(R.id.leg_etapa);
        campo.setText("Etapa "+etapaatual+" de "+totaletapas);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        // The finally block closes the database even if the query fails, in which case conexdb
        // stays "" and every later URL lacks its host part.
        try{
            bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }catch (Exception e){Log.d("WSX", "Erro ao buscar CONEXDB");
        }finally {bancodados.close();}
        dica = (TextView) findViewById(R.id.dica);
        label = (TextView) findViewById(R.id.label);
        label_bt_apagar = (TextView) findViewById(R.id.label_bt_apagar);
        button_add = (ImageButton) findViewById(R.id.buttonadd);

        //LENDO DATABASE USUARIO
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, SQLiteDatabase.OPEN_READWRITE, null);
        cursor = bancodadosusuario.rawQuery("SELECT guia,editora FROM config", null);
        if ( cursor.getCount() ==1 ) {cursor.moveToFirst();cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));}
        cursor = bancodadosusuario.rawQuery("SELECT free5,free1,entidade_id FROM login", null);
        if ( cursor.getCount() ==1 ) {cursor.moveToFirst();nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));entidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
            // A null entity id is turned into "" because string concatenation would otherwise send
            // the literal "null" as the filtro parameter.
            if (entidade_id == null)entidade_id ="";}
        bancodadosusuario.close();
        //BUSCANDO DADOS DO BANCO CONFIG USUARIO - FIM
        Locale locale = new Locale("pt", "BR");
        actv = (AutoCompleteTextView) findViewById(R.id.busca);
        // The watcher attached here drives every search started by typing, and also searches
        // triggered by setText calls later in this method and in the speech result.
        actv.addTextChangedListener(new SugestaoTextWatcher(actv));
        listView = (ListView) findViewById(R.id.listfeed);
        //EVITAR TECLADO NA BASE DA TELA
        textoop = (TextView) findViewById(R.id.busca);
        // Hides the soft keyboard as soon as the result list is dragged; returning false lets the
        // list still handle the touch and scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textoop.getWindowToken(), 0);}
                return false;}
        });

         /// titulo da tela
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // The watcher is already attached here, so the sample "Marketing" (9 chars) is more than
        // ultbuscacomp 0 + 6 and starts a search at once.
        if (msgerrodebug.equals("On")) {this.setTitle("ADM "+ "adm_add_04");textoop.setText("Marketing");}
        this.setTitle("ADM: "+nomeadmin);
        btnSpeak_texto = (ImageButton) findViewById(R.id.btnSpeak_texto);
        btnSpeak_texto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {campo_ouvir = "atividade";promptSpeechInput();}
        });
        // Must run after button_add is looked up, since it attaches a listener to it.
        addListenerOnButton();
        //ABRIR RASCUNHO DE ATIVIDADES SELECIONADAS
            BuscaRascunho();
        //credenciais de usuario
        URL_WS = conexdb + "services/adm/adm_credenciais.php?userid=" + userid + "&cli=" + cli;
        new TaskCredenciais().execute(URL_WS);
    }

    /**
     * The OK button re-runs the draft check with the pressed flag set, so an empty selection now
     * gets an alert. The add button opens the first of two warnings that lead to registering a new
     * activity.
     */
    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {btokpressionado = 1;BuscaRascunho();}});
        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DICA DE SELECAO DE ATIVIDADE
                AjudaDigitacao();}});}
    ///LISTA DE RESULTADOS WEB
    public void RefreshAdapter() {
        Log.d("WSX  ", "Refresh adapter");
        listView = (ListView) findViewById(R.id.listfeed);
        final ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.listjustlist_greydark, R.id.ativ, dataSugestaoArray);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Log.d("WSX  ", "selecionou da relacao, pode ser historico ou encontrados");
                // Cancelling the running search means its onPostExecute is skipped, so a late
                // reply cannot swap the arrays while the user confirms.
                if (TaskBusca != null) {TaskBusca.cancel(true);}
                posicao = position;
                Log.d("WSX  ", "position " + position);
                Log.d("WSX  ", " dataSugestaoArray[posicao] " + dataSugestaoArray[posicao]);
                Log.d("WSX  ", " dataAutonumArray[posicao] " + dataAutonumArray[posicao]);
                texto_busca = dataSugestaoArray[posicao];
                ativid = dataAutonumArray[posicao];
                    // Padding rows hold "", so a tap on one opens no dialog. For example, with 3
                    // results rows 0 to 2 hold names and a tap on row 5 does nothing.
                    if (!texto_busca.equals("")) {Confirmar();}}});}

    /**
     * Replaces both arrays with 10 blank entries and rebinds the list, so it shows empty rows
     * whose taps are ignored.
     */
    public void LimparAdapter() {
        Log.d("WSX  ", "Limpar AdapterHistorico " + dataSugestaoArray.length);
        listView.invalidateViews();
        dataSugestaoArray = new String[10];
        dataAutonumArray = new String[10];
        for (int i = 0; i < 10; i++) {dataSugestaoArray[i] = "";dataAutonumArray[i] = "";}
        listView = (ListView) findViewById(R.id.listfeed);
        final ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.listjustlist_greydark, R.id.ativ, dataSugestaoArray);
        listView.setAdapter(adapter);;
        adapter.notifyDataSetChanged();}

    /**
     * Runs on the search task's background thread. It expects {"retorno":[...]} where element 0
     * carries the status "ri" and every element has "nome" and "ativid". Any failure (network,
     * parsing, empty array) is only logged, and ret_info then keeps its previous value.
     */
    private void JSONFile(String params) {
        try {
            page = new GetHttp(params).page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray arr = json.getJSONArray("retorno");
            JSONObject c0 = (JSONObject) new JSONTokener(arr.getString(0)).nextValue();

            // Blanks the arrays the list adapter still points to before new arrays are assigned
            // below.
            for (int i = 0; i < dataSugestaoArray.length; i++) {dataSugestaoArray[i] = "";dataAutonumArray[i] = "";}
            // This local maxreg hides the field of the same name and holds the reply's element
            // count.
            int maxreg = arr.length();
            sugestao =  arr.length();
            // Arrays get at least 10 slots: 4 results give arrays of 10 with slots 4 to 9 padded
            // below, while 15 results give arrays of 15.
            if (maxreg < 10)  {dataSugestaoArray = new String[10];dataAutonumArray = new String[10];}
            else {dataSugestaoArray = new String[maxreg];dataAutonumArray = new String[maxreg];}
            ret_info = c0.getString("ri");
            // Rows are copied only when the first element reports "Success"; otherwise
            // onPostExecute clears the list.
            if (ret_info.equals("Success")){
                Log.d("WSX", "wsx success");
                for (int i=0;i < maxreg;i++) {
                    JSONObject  c = (JSONObject) new JSONTokener(arr.getString(i)).nextValue();
                    dataSugestaoArray[i] = c.getString("nome");
                    dataAutonumArray[i] = c.getString("ativid");
                }
                if (maxreg < 10) { for (int i=maxreg;i<10;i++) {
                    dataSugestaoArray[i] = "";
                    dataAutonumArray[i] = "";}}}
            else { Log.d("WSX", "Failure"); }
        }
        catch (Exception e) {
            Log.d("WSX erro", e.toString());
        }
    }

    /**
     * Background search: the progress bar is shown before the request, the query is normalised and
     * fetched off the UI thread, and the list is refreshed or cleared on the UI thread afterwards.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            Log.d("WSX", "Json texto busca no pre exec " + texto_busca);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled()) return null;
            Log.d("WSXXX param 0 ", params[0]);
            String busca = params[0];
            // Recorded before the request so the text watcher can compare later input with this
            // query.
            ultbuscacomp = busca.length();
            ultbuscatxt = busca;
            Log.d("WSX", "Json procurar no background " + busca);
            // Accented letters become the plain uppercase letter and spaces become %20, so "ação
            // x" becomes "aCAo%20x"; other characters are placed in the URL as they are.
            String busca_ajust = busca.replaceAll("[àáâãäÀÁÂÃÄ]", "A");
            busca_ajust = busca_ajust.replaceAll("[èéêëÈÉÊË]", "E");
            busca_ajust = busca_ajust.replaceAll("[ìíîïÌÍÎÏ]", "I");
            busca_ajust = busca_ajust.replaceAll("[òóôõöÒÓÔÕÖ]", "O");
            busca_ajust = busca_ajust.replaceAll("[ùúûüÙÚÛÜ]", "U");
            busca_ajust = busca_ajust.replaceAll("[çÇ]", "C");
            busca_ajust = busca_ajust.replaceAll("[ñÑ]", "N");
            busca_ajust = busca_ajust.replaceAll(" ", "%20");
            busca_ajust = busca_ajust.replaceAll("é", "E");
            // The entity id is sent as filtro, together with the user, publisher and guide ids.
            URL_WS = conexdb +"services/adm/ret_atividade_sugestao2.php?userid=" + userid+"&cli="+cli+"&codguia="+codguia+"&filtro="+entidade_id+"&busca=" + busca_ajust;
            JSONFile(URL_WS);
            Log.d("WSX", URL_WS);
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("WSX", " post execute, vai para  ");
            progressbar.setVisibility(View.GONE);
            // Runs on the UI thread after the request; a non-success status blanks the list rather
            // than keeping old results.
            if (ret_info.equals("Success")) {RefreshAdapter();}else{LimparAdapter(); }
        }

        @Override protected void onCancelled() {Log.d("WSX", "CANCELANDO TAREFA ASSYNC json sugestão");}
    }

    /**
     * Plain alert whose single button, having no listener, just dismisses it.
     */
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(titulo);
        dialog.setMessage(msg);
        dialog.setNeutralButton("ok", null);
        dialog.show();}

    /**
     * Asks to confirm the tapped activity; SIM stores the id held in ativid by the list click.
     */
    public void Confirmar() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        dialog.setTitle("Confirmar inclusão");
        dialog.setMessage("Selecionar esta atividade para inclusão do contrato ?\n\n" + texto_busca);
        dialog.setIcon(R.drawable.ecomalerta);
        dialog.setPositiveButton("SIM",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    IncluirAtividade();
                }});
        dialog.setNegativeButton("NÃO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {dialog.cancel();}});
        dialog.show();}

    /**
     * Marks the chosen activity and rebuilds cats from every marked row, so earlier selections are
     * kept. It writes the list into the draft row, then BuscaRascunho re-reads the draft and shows
     * the updated summary.
     */
    public void IncluirAtividade() {
        //GRAVAR
        bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
        String sql = "UPDATE adm_atividades set selecionado =1 where id=?";
        // The activity id is bound as a parameter instead of being concatenated into the SQL.
        bancodados.execSQL(sql, new Object[]{ativid});
        Log.d("WSX", "Gravando db "+sql);
        String qry1 = "SELECT id,atividade FROM adm_atividades WHERE selecionado=1";
        cursor = bancodados.rawQuery(qry1, null);
        cats = "";cats_ntitulo="";
        if (cursor.moveToFirst()) {
            int num = 0;
            do {
                num++;
                // A separator goes before each item except the first: ids 3 and 8 named A and B
                // give cats "3;8" and cats_ntitulo "- A\n- B".
                if (num > 1){
                    cats_ntitulo += "\n";
                    cats = cats +";";
                }
                cats_ntitulo +="- "+cursor.getString(cursor.getColumnIndexOrThrow("atividade"));
                cats = cats + cursor.getString(cursor.getColumnIndexOrThrow("id"));
            } while (cursor.moveToNext());
        }
        String qry3 = "UPDATE adm_novocli set atividade='"+ cats+"' WHERE selecionado=1";
            bancodados.execSQL(qry3);
        BuscaRascunho();
    }

    /**
     * Rebuilds the selection list from the marked rows through the bancodados handle as it stands,
     * so that handle must be open when this runs. An empty list gives an alert, and otherwise a
     * confirm dialog leads to Adm_Add_05.
     */
    public void ConfirmarAvancar() {
        String qry1 = "SELECT id,atividade FROM adm_atividades WHERE selecionado=1";
        cursor = bancodados.rawQuery(qry1, null);
        cats = "";cats_ntitulo="";
        if (cursor.moveToFirst()) {
            int num = 0;
            do {
                num++;
                if (num > 1){
                    cats_ntitulo += "\n";
                    cats = cats +";";
                }
                cats_ntitulo +="- "+cursor.getString(cursor.getColumnIndexOrThrow("atividade"));
                cats = cats + cursor.getString(cursor.getColumnIndexOrThrow("id"));
            } while (cursor.moveToNext());
        }
        if (cats.equals("")){
            MensagemAlerta("Ooopss","Selecione pelo menos uma atividade clicando em uma atividade da lista.");
        }else{
            AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
            dialog.setTitle("Confirmar");
            dialog.setMessage("As seguintes atividades estão selecionadas para este contrato.\n\n" + cats_ntitulo+"\n\nAvançar para a próxima etapa ? (Responda NÃO caso queira selecionar mais atividades.");
            dialog.setIcon(R.drawable.ecomalerta);
            dialog.setPositiveButton("SIM",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.d("WSX", "??? confirmaravancar ");
                            Adm_Add_05();
                        }});
            dialog.setNegativeButton("NÃO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {dialog.cancel();}});
            dialog.show();
        }}

    /**
     * Second confirmation before the screen for registering a new activity is opened.
     */
    public void ConfirmarCadastrar() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        dialog.setTitle("Aviso");
        dialog.setMessage("Não encontrou a atividade desejada ? Tem certeza que ela não existe e quer cadastrar no sistema uma atividade nova ?");
        dialog.setIcon(R.drawable.ecomalerta);
        dialog.setPositiveButton("SIM",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {AddAtividade();}});
        dialog.setNegativeButton("NÃO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {dialog.cancel();}});
        dialog.show();}

    /**
     * Copies the user id and the current cats into the selected draft row, closes the database and
     * opens step 5. cats must already hold the ids from the last rebuild in BuscaRascunho or
     * IncluirAtividade.
     */
    public void Adm_Add_05() {
        //GRAVAR USERID NA TABELA NOVOCLI
        Log.d("WSX", "??? Adm_Add_05 ");
        bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
        String qry3 = "UPDATE adm_novocli set userid ='"+userid+"'";
        qry3 += ", atividade ='"+cats+"'";
        qry3 += " WHERE selecionado=1";
                bancodados.execSQL(qry3);
                bancodados.close();
                Log.d("WSX sql", qry3);
                try {Intent it = new Intent(this, Adm_Add_05.class);
                    it.setAction( android.content.Intent.ACTION_MAIN );
                    // The next screen receives the total step count so its header can show the
                    // same total.
                    it.putExtra("totaletapas", totaletapas);
                    startActivity(it);
                } catch (Exception e) {MensagemAlerta("Erro", "Não foi possível avançar" + e);}

    }

    /**
     * Opens the screen for registering a new activity; a launch failure is shown in an alert
     * instead of ending the app.
     */
    public void AddAtividade() {
        try {Log.d("WSX", "AddAtividade");
            Intent it = new Intent(this, Adm_Add_04_nova.class);
            it.setAction( android.content.Intent.ACTION_MAIN );
            startActivity(it);
        } catch (Exception e) {MensagemAlerta("Erro", "Não foi possível avançar" + e);}

    }

    /**
     * Turns edits to the search box into searches: texts under 4 chars never search, large jumps
     * search at once, and smaller changes wait for an 800 ms pause in typing.
     */
    public class SugestaoTextWatcher implements TextWatcher {
        private final WeakReference<EditText> editTextWeakReference;

        public SugestaoTextWatcher(EditText editText) {
            editTextWeakReference = new WeakReference<>(editText);
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override public void afterTextChanged(Editable editable) {
            EditText textView = editTextWeakReference.get();
            int dif;
            // texto_busca is shared with the search task and the delayed runnable, which both read
            // its value at the moment they run.
            texto_busca = editable.toString();
            if (!texto_busca.equals("")) {dica.setText("Se não encontrar a atividade, procure reduzir o número de palavras digitadas.");}
            else  dica.setText(dicaadm);
            // Under 4 characters nothing is sent, and any timer already posted will find the text
            // too short when it fires.
            if (texto_busca.length() < 4) {
                Log.d("WSX", "Textwhatcher return " + texto_busca.length());
                return;
            }
            int textcomp = texto_busca.length();
            if (texto_busca.length() >= 4) {
                dif = ultbuscacomp + 6;
                // Example: after a search for "pint" (4), "pintura d" (9) is not more than 10 and
                // waits, while "pintura de p" (12) searches at once. With ultbuscacomp still 0,
                // pasted or dictated text of 7 or more chars also searches at once.
                if (textcomp > dif) {//se o texto passou mais de 6 letras alem da ultima busca web, faz a busca agora
                    Log.d("WSX", "Textwhatcher FORÇAR BUSCA Comp= " + textcomp + " ultbuscacomp = " + ultbuscacomp);
                    TaskBusca = new loadPageTask().execute(texto_busca);
                } else {
                    Log.d("WSX", "Textwhatcher INICIAR MHANDLER 800 ms Comp= " + textcomp + " ultbuscacomp = " + ultbuscacomp);
                    if (!ultbuscatxt.equals(texto_busca)) {
                        // Removing the pending callback before posting restarts the 800 ms wait,
                        // so only a pause in typing lets the search fire.
                        mHandler.removeCallbacks(mFilterTask);
                        mHandler.postDelayed(mFilterTask, 800);
                    }
                    else{
                        Log.d("WSX", "Textwhatcher NAO INICIOU TIMES, pesquisa = ultimo pesquisado.");
                    }}}else{ Log.d("WSX", "Textwhatcher  curto demais " + texto_busca + " " + textcomp);}
        }

        //SUGESTOES DA NET
        Runnable mFilterTask = new Runnable() {
            @Override public void run() {
                if (texto_busca.length() >= 4) {
                TaskBusca = new loadPageTask().execute(texto_busca);
                }
            }
        };
    };
/////////////////// BANCO LOCAL
public void BuscaRascunho () {
        //Abrir Banco
        int num = 0;
        Log.d("WSX", "Abrindo rascunho de atividades...");
        bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
        //ZERAR A LISTA TOTAL PARA DESMARCAR CHECKBOXES
        bancodados.execSQL("UPDATE adm_atividades set selecionado=0");
        //rEMARCAR SELECIONADOS OLHANDO O RASCUNHOS
    String busca_rasc = "SELECT atividade FROM adm_novocli WHERE selecionado=1";
    cursor = bancodados.rawQuery(busca_rasc, null);
    // Draft ids are restored only when exactly one draft row is selected; with zero or several
    // rows every activity stays unmarked.
    if ( cursor.getCount() == 1) {
        cursor.moveToFirst();
        do {
            cats = cursor.getString(cursor.getColumnIndexOrThrow("atividade"));
            Log.d("WSX", "Cats:"+cats);
        } while (cursor.moveToNext());
        if (!cats.equals("")) {
            // StringTokenizer skips empty tokens, so "3;;8" re-marks ids 3 and 8 only.
            StringTokenizer tokens = new StringTokenizer(cats, ";");
            while (tokens.hasMoreTokens()) {
                String atual = tokens.nextToken();
                String qry1 = "UPDATE adm_atividades set selecionado=1 WHERE id=" + atual;
                Log.d("WSX","SQLupdate: "+qry1);
                bancodados.execSQL(qry1);
            }
        }
        else{
            Log.d("WSX","Não tem atividades no rascunho");
        }
    }

        // cats is rebuilt from rows that were actually marked, so a draft id with no matching
        // activity row drops out of the list.
        String qry1 = "SELECT id,atividade FROM adm_atividades WHERE selecionado=1";
        cursor = bancodados.rawQuery(qry1, null);
        cats = "";cats_ntitulo="";
        if (cursor.moveToFirst()) {
            do {
                num++;
                if (num > 1){
                    // "<br>" is used here because the message goes through Html.fromHtml, unlike
                    // the "\n" used in the plain-text dialogs.
                    cats_ntitulo += "<br>";
                    cats = cats +";";
                }
                cats_ntitulo +="- "+cursor.getString(cursor.getColumnIndexOrThrow("atividade"));
                cats = cats + cursor.getString(cursor.getColumnIndexOrThrow("id"));
            } while (cursor.moveToNext());
        }
        if (!cats.equals("")) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        dialog.setTitle("Rascunho");
        // For cli "7" the wording is singular and only the clear option is offered besides
        // advancing.
        if (cli.equals("7")) {
            dialog.setMessage(Html.fromHtml("As seguinte atividade está selecionada para este contrato:<br><font color='red'>"+cats_ntitulo+ "</font><br><br>AVANÇAR para a próxima etapa ?"));
        }
        else{
            dialog.setMessage(Html.fromHtml("As seguintes atividades estão selecionadas para este contrato:<br><font color='red'>"+cats_ntitulo+ "</font><br><br>SELECIONAR mais atividades ou AVANÇAR para a próxima etapa ?"));
              }
        dialog.setIcon(R.drawable.ecomalerta);
        dialog.setPositiveButton("AVANÇAR",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("WSX", "??? buscarascunho ");
                        Adm_Add_05();
                    }
                });
         if (cli.equals("7")) {
            dialog.setNeutralButton("APAGAR SELECIONADA",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ConfirmarZerar();
                        }
                    });
        }else{
            dialog.setNegativeButton("SELECIONAR +",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }});
            dialog.setNeutralButton("APAGAR SELECIONADAS",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ConfirmarZerar();
                        }
                    });
        }
            dialog.show();
    }
        else if (btokpressionado ==1 && cats.equals("")) {
            MensagemAlerta("Ooopss","Selecione pelo menos uma atividade clicando em uma atividade da lista.");
        }
}

    /**
     * First of two warnings before registering a new activity: CADASTRAR NOVA leads to
     * ConfirmarCadastrar and from there to AddAtividade.
     */
    public void AjudaDigitacao() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        dialog.setTitle("ATENÇÃO");
        dialog.setMessage("Só prossiga para cadastrar uma atividade nova se realmente ela não existir. É provável que a maioria das atividades desejadas já estejam cadastradas. Somente como último recurso opte por Cadastrar Nova."+
                "Se realmente você precisar cadastrar no sistema uma atividade nova, clique no botão CADASTRAR.");
        dialog.setIcon(R.drawable.ecomalerta);
        dialog.setPositiveButton("CADASTRAR NOVA",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {ConfirmarCadastrar();}});
        dialog.setNegativeButton("PROCURAR NOVAMENTE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {dialog.cancel();}});
        dialog.show();}

    /**
     * Asks before clearing; SIM runs ZerarSelecionadas.
     */
    public void ConfirmarZerar() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        dialog.setTitle("APAGAR SELECIONADAS");
        dialog.setMessage("As atividades já selecionadas para este contrato serão eliminadas e você precisará selecionar novamente. Tem certeza ?");
        dialog.setIcon(R.drawable.ecomalerta);
        dialog.setPositiveButton("SIM",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {ZerarSelecionadas();}});
        dialog.setNegativeButton("NÃO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {dialog.cancel();
                    }
                });
        dialog.show();}

    /**
     * Clears every selection flag and empties the draft's id list, then reports it in an alert.
     */
    public void ZerarSelecionadas() {
        //GRAVAR
        bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE, null);
        bancodados.execSQL("UPDATE adm_atividades set selecionado =0");
        bancodados.execSQL("UPDATE adm_novocli set atividade ='' WHERE selecionado=1");
        bancodados.close();
        Log.d("WSX", "Gravando db " + "UPDATE adm_novocli set atividade ='' WHERE selecionado=1");
        MensagemAlerta("Zerar Selecionadas", "As atividades selecionadas foram canceladas.");
    }

    // Showing speech input dialog
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getString(R.string.speech_prompt));
        try {startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);} catch (ActivityNotFoundException a) {String erro =  a.toString();Toast t = Toast.makeText(getApplicationContext(),getString(R.string.speech_not_supported),Toast.LENGTH_SHORT);t.show();Log.d("WSX erro", erro);}}
    // Receiving speech input
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) { case REQ_CODE_SPEECH_INPUT: {if (resultCode == RESULT_OK && null != data) {ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);String texto = (result.get(0));
            String texto_letra_maiuscula = texto.substring(0, 1).toUpperCase() + texto.substring(1);
            if (campo_ouvir.equals("atividade")) {if (textoop.getText().toString().equals("")) { textoop.setText(texto_letra_maiuscula);}else{textoop.setText(textoop.getText().toString() + " " + texto_letra_maiuscula);}
            }
        }
            break;}}
    }

    /**
     * Fetches the admin's credentials in the background; only a "SUCCESS" status shows the add
     * button and puts the returned hint on screen.
     */
    public class TaskCredenciais extends AsyncTask<String, Void, Void> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled()) return null;
            Log.d("WSX", "buscando credenciais url: " + params[0]);
            TaskFileCredenciais(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
             progressbar.setVisibility(View.GONE);
            if (ret_info.equals("SUCCESS")) {
                button_add.setVisibility(View.VISIBLE);
                dica.setText(dicaadm);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Reads "ri" and "dica" from the first element of "retorno". On any failure it only logs, so
     * both fields keep their earlier values.
     */
    private void TaskFileCredenciais(String params) {
        try {
            page = new GetHttp(params).page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray arr = json.getJSONArray("retorno");
            JSONObject c0 = (JSONObject) new JSONTokener(arr.getString(0)).nextValue();
            ret_info = c0.getString("ri");
            dicaadm = c0.getString("dica");
        } catch (Exception e) {
            Log.d("WSX", e.toString());
        }
    }

    //metodo retornar todo html do endereco chamado cliente http
    class GetHttp {
        public String page = "";
        public GetHttp(String url) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                // Every request is sent with the User-Agent "android".
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line = "";
                StringBuffer sb = new StringBuffer("");
                // Lines are joined with the platform line separator, which is also added after the
                // last line.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());}}}}}
}
