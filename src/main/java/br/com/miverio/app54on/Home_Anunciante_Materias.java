/*
 * Shows an advertiser's list of items, fetched page by page as JSON from a web service, and lets
 * the user add, edit or schedule items from it. onCreate reads the service base URL and the user's
 * ids from two local SQLite databases and starts the first load. Carregar builds the page URL, a
 * worker thread downloads it, processarJsonCarregar stages the rows, and
 * TaskJsonCarregarPostExecute moves them into ten parallel lists on the UI thread, building the
 * adapter on the first result and only notifying it afterwards. Editar stores the tapped row's
 * index and id in temp_varios; on return, onResume reads them back and CarregarLabel refetches
 * that single row and overwrites it in place. An endless-scroll listener requests the next page
 * near the list's end, and loading stops after a VAZIO or FAILURE status until Refresh resets the
 * paging state.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alirezaashrafi.library.Codia;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Home_Anunciante_Materias extends Activity {

    /**
     * Counts responses parsed since the last reset. A value of 1 means the next response is the
     * first one, so processarJsonCarregar adds the header row at index 0. Refresh sets it back to
     * 1.
     */
    int contador_flow = 1;
    ListView listView;
    Cursor cursor;
    /**
     * The ten j* lists are parallel columns: index i in each one describes the same row, so every
     * add, set and clear must touch all of them together. Row 0 is the header, and its id is
     * empty.
     */
    ArrayList<String> jid = new ArrayList<>();
    ArrayList<String> jcol1 = new ArrayList<>();
    ArrayList<String> jcol2 = new ArrayList<>();
    ArrayList<String> jarq = new ArrayList<>();
    ArrayList<String> jfixar = new ArrayList<>();
    ArrayList<String> jpublicar = new ArrayList<>();
    ArrayList<String> jpi = new ArrayList<>();// publicar inicio
    ArrayList<String> jpf = new ArrayList<>();// publicar final
    ArrayList<String> jpip = new ArrayList<>();// publicar inicio
    ArrayList<String> jpfp = new ArrayList<>();// publicar final
    /**
     * Index of the last row tapped in the list. The item click listener writes it, and Editar uses
     * it to index jid and stores it in temp_varios.
     */
    int posicao;
    /**
     * Item id read back from temp_varios.numero1 in onResume and sent as materiaid to the label
     * service.
     */
    int materiaid;
    private ArrayAdapter<String> myadapter;
    ImageButton ShareMeta;
    /**
     * Staging copies of the visible lists. processarJsonCarregar fills them, and
     * TaskJsonCarregarPostExecute appends them to the visible lists and then clears them.
     */
    ArrayList<String> jidtemp = new ArrayList<String>();
    ArrayList<String> jcol1temp = new ArrayList<String>();
    ArrayList<String> jcol2temp = new ArrayList<String>();
    ArrayList<String> jarqtemp = new ArrayList<String>();
    ArrayList<String> jfixartemp = new ArrayList<String>();
    ArrayList<String> jpublicartemp = new ArrayList<String>();
    ArrayList<String> jpitemp = new ArrayList<String>();
    ArrayList<String> jpftemp = new ArrayList<String>();
    ArrayList<String> jpiptemp = new ArrayList<String>();
    ArrayList<String> jpfptemp = new ArrayList<String>();
    private ProgressDialog pd;
    String msgerrodebug;
    /**
     * The user database holds the config (editora, guia) and login tables. The database named by
     * nomebanco holds config.conexdb and the temp_varios scratch row.
     */
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    int contador=0;
    /**
     * Stays "N" until MontaPagina has run once. After that, new pages only call
     * notifyDataSetChanged on the existing adapter.
     */
    String MontouPagina="N";
    /**
     * Page size, sent as the lb parameter of every page request.
     */
    String linesbuscar="20";
    String codcli="";
    String codclipromo="";
    String codigoanunciante="";
    String editora="";
    String gsosuserid="";
    String msg="";
    /**
     * Status ("ri") of the last parsed response. While it is "VAZIO" or "FAILURE", Carregar sends
     * no request. Refresh clears it to an empty string, which lets loading proceed.
     */
    String ret_info = "";
    String erro_conexao = "";
    String conexdb="";
    String subir="0";
    private String URL_WS;
    /**
     * Offset sent with the next page request. A successful response replaces it with the "offset"
     * field of each item in turn, so the last item's value is used.
     */
    String offset="0";
    String ultimooffset="0";
    String promolines="0";
    int scrollcontador = 0;
    String codguia;
    Codia codia;
    private String page;
    String andautonum="";
    /**
     * Receives the "n" field of each page's first element.
     */
    String janelanovo="1";
    int novo=0;
    /**
     * Row index read from temp_varios.numero in onResume. CarregarLabel overwrites the visible
     * lists at this index.
     */
    int posicaocel=0;
    /**
     * Set from the "shp" field of the first response. "1" makes MontaPagina show the share button
     * and its tooltip.
     */
    String sharep="";
    //---------------------------------------------FLOW ViewMoreList------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("WSX ACTITIVY", "********************* Home_Anunciate_Materias (flow)");

        setContentView(R.layout.homeanunciantematerias);
        setTitle("Carregando...");

        bancodados = this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        bancodados.execSQL("UPDATE temp_varios SET numero=0");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        try{
            // conexdb is the base URL that both service URLs are built on. If the query throws,
            // conexdb stays an empty string and only a debug line is logged.
            bancodados = this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }catch(Exception e){
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }
        finally {

            if(bancodados!=null){
                bancodados.close();
            }
        }

        // These extras are passed on to the screens opened by Adicionar, Editar and AdmMeta.
        // codcli and codclipromo also go into every service URL.
        codcli = getIntent().getStringExtra("codcli");
        codclipromo = getIntent().getStringExtra("codclipromo");
        andautonum = getIntent().getStringExtra("andautonum");

        Log.d("WSX", "andautonum:" + andautonum);
        Log.d("WSX", "codcli:" + codcli);

        pd = new ProgressDialog(this, R.style.EcomStyledDialog);

        // With the debug string resource set to "On", the class name is shown as the title instead
        // of the user-facing one.
        if(msgerrodebug.equals("On")){
            setTitle("Home_Anunciate_Materias");
        }
        else{
            setTitle("Lista de Materias");
        }

        try{
            bancodados = this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Also clears texto, so temp_varios starts each visit with numero 0 and an empty
            // texto.
            bancodados.execSQL("UPDATE temp_varios SET numero = 0,texto=''");
        }
        finally {
            if(bancodados!=null){
                bancodados.close();
            }
        }

        bancodadosusuario = this.openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
        // editora and guia are read only when config has exactly one row. Otherwise codguia stays
        // null, and string concatenation puts the text "null" into the service URLs.
        if(cursor.getCount()==1) {
            cursor.moveToFirst();
            editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            codguia= cursor.getString(cursor.getColumnIndexOrThrow("guia")); // GUIA ATIVO AKI, PEGO PEGO PEGO
        }

        try{
            // Fields are read only when login has exactly one row; free1 becomes gsosuserid. A
            // failure while reading a column shows an alert numbered 1 instead of ending onCreate.
            cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login",null);
            if(cursor.getCount()==1){
                try {
                    cursor.moveToFirst();
                    codigoanunciante=cursor.getString(cursor.getColumnIndexOrThrow("codigo"));

                    gsosuserid=cursor.getString(cursor.getColumnIndexOrThrow("free1"));

                    if ((codigoanunciante != null) && (codigoanunciante.length() > 0)) {
                    }
                }
                catch (Exception e){
                    MensagemAlerta("Erro","Erro interno, relate erro nº 1: "+e);
                }
            }
        }
        finally {
            if(bancodadosusuario!=null){
                bancodadosusuario.close();
            }
        }

        Log.d("WSX","codigoanunciante "+codigoanunciante);
        Log.d("WSX","gsosuserid "+gsosuserid);

        FloatingActionButton bt_refresh = findViewById(R.id.bt_refresh);
        bt_refresh.setOnClickListener(v -> {
            Refresh();
        });

        FloatingActionButton bt_subir = findViewById(R.id.bt_subir);
        // Scrolls the list smoothly back to its first row, the header.
        bt_subir.setOnClickListener(v -> listView.smoothScrollToPosition(0));

        FloatingActionButton bt_novo = findViewById(R.id.bt_novo);
        // Setting novo to 1 makes onResume, after the editor returns, run a full Refresh instead
        // of a single-row reload. The new item's position in the list is not known here.
        bt_novo.setOnClickListener(v -> {
            Animation animacao = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_press_animation);
            bt_novo.startAnimation(animacao);
            novo=1;
            Adicionar();
        });

        ShareMeta = findViewById(R.id.bt_sharemeta);
        ShareMeta.setOnClickListener(v -> {
            Animation animacao= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.button_press_animation);
            ShareMeta.startAnimation(animacao);
            AdmMeta();
        });


        Log.d("WSX",">>>>>> Vai para Carregar() pela primeira vez ao final do OnCreate");
        // The adapter does not exist yet at this point. It is created when the first response
        // arrives, in TaskJsonCarregarPostExecute.
        Carregar();
    }// ---------------------------------------- FIM ONCREATE ----------------------------------------

    @Override
    public void onResume(){
        super.onResume();

        Log.d("WSX","onResume()");

        // onResume also runs right after onCreate. There, novo is 0 and numero was zeroed, so
        // neither a Refresh nor a label reload happens.
        if(novo==1){
            Refresh();
        }
        else{
            try {
                bancodados = this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                String selectindex = "SELECT numero,numero1 FROM temp_varios";
                Log.d("WSX", selectindex);
                cursor = bancodados.rawQuery(selectindex,null);

                if(cursor.moveToFirst()){
                    // numero and numero1 are written by Editar just before it opens the editor.
                    posicaocel = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                    materiaid = cursor.getInt(cursor.getColumnIndexOrThrow("numero1"));
                    Log.d("WSX", "posicao:" + posicao);
                    Log.d("WSX", "materiaid:" + materiaid);
                    // The bounds check guards against a stale index from temp_varios, for example
                    // after the lists were cleared. onCreate zeroes numero, and the header row 0 is
                    // never edited, so with no edit this check fails.
                    if(posicaocel >0 && posicaocel <jpublicar.size()){
                        Log.d("WSX","vai para carregarlabel");
                        CarregarLabel();
                    }
                }
            }
            finally {
                if(bancodados!=null){
                    bancodados.close();
                }
            }
        }
    }

    // Crio este método para que o flow controle quando a página será efetivamente montada ou dada um notifydatasetchanged
    public void MontaPagina(){
        // tooltip de compartilhar meta
        if(sharep.equals("1")){
            ShareMeta.setVisibility(View.VISIBLE);

            // The isTooltipShown flag in tooltip_prefs persists across launches. It decides
            // whether the one-time listener and dismiss handler are installed.
            SharedPreferences prefs = getSharedPreferences("tooltip_prefs", MODE_PRIVATE);
            boolean isTooltipShown = prefs.getBoolean("isTooltipShown", false);

            LayoutInflater inflaterratinginfo = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View tooltipView = inflaterratinginfo.inflate(R.layout.tooltip_layout, null);
            TextView text = tooltipView.findViewById(R.id.tooltip_text);
            text.setText("Agendar para seu perfil");
            PopupWindow popupWindow = new PopupWindow(tooltipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A negative y offset lifts the popup from the anchor's bottom edge. For example, with
            // a button 56 px tall the offset is -76, so the popup starts 20 px above the button's
            // top. The x offset of -150 shifts it left.
            int posicaototal= -(ShareMeta.getHeight() + 20);
            // This first show happens on every MontaPagina run with sharep "1", whatever the
            // stored flag says.
            popupWindow.showAsDropDown(ShareMeta, -150, posicaototal);

            if (!isTooltipShown) {
                // The listener removes itself on its first call, so it runs once. After the next
                // layout pass it shows the popup again and makes a tap on the tooltip dismiss it.
                ShareMeta.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ShareMeta.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        popupWindow.showAsDropDown(ShareMeta, -150, posicaototal);
                        // Adiciona um listener de clique para fechar o Tooltip ao clicar
                        tooltipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                    }
                });

                // Marcar como exibido
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isTooltipShown", true);
                        editor.apply();
                    }
                });
            }
        }

        Log.d("WSX","**********MONTA PAGINA, chama o adapter uma vez so agora, depois so notify");
        // Set before the adapter is built, so every later SUCCESS or VAZIO response takes the
        // notifyDataSetChanged branch instead.
        MontouPagina="Y";

        listView = this.findViewById(R.id.listfeed);

        Log.d("WSX",">>>>> Criando o adapter no OnCreate");
        // The adapter is passed jpf before jpi and jpfp before jpip. Keep this argument order in
        // step with Home_Anunciante_Materias_Adapter's constructor.
        myadapter = new Home_Anunciante_Materias_Adapter(this,jarq,jcol1,jcol2,jid,jfixar,jpublicar,jpf,jpi,jpfp,jpip);
        listView.setAdapter(myadapter);

        // Tapping row 0, the header, closes the screen. Rows with an empty id are ignored, and any
        // other row opens the editor.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            posicao = position;
            if(position==0){
                Sair();
            }
            else{
                if(jid.get(posicao).equals("")){
                    // loading
                }
                else{
                    Editar();
                }
            }
        });

        Log.d("WSX",">>>>>> Criando o leitor de scrool (setOnScrollListener) no OnCreate");

        // onLoadMore returns true, which marks the listener as loading. No further call happens
        // until the list's item count grows.
        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                Log.d("WSX",">>>>>> (setOnScrollListener) ativado, detectou um scrooll e vai para Carregar()");
                Log.d("WSX",">>>>>> (setOnScrollListener) ativado, page="+page);
                Log.d("WSX",">>>>>> (setOnScrollListener) ativado, totalItemsCount="+totalItemsCount);
                Log.d("WSX",">>>>>> (setOnScrollListener) VAI PARA CARREGAR()");
                // Carregar itself sends no request after a VAZIO or FAILURE status, so scrolling
                // past the last page makes no request.
                Carregar();
                return true;
            }
        });
    }

    /**
     * The blocking dialog is shown on the UI thread before the worker starts. Each outcome of the
     * worker or the parser closes it again.
     */
    public void TaskJsonCarregarPre(){
        Log.d("WSX", "TaskJsonFavoritoPre URL_WS: " + URL_WS);
        loadDataWithMessage(this, "Carregando matérias...");
        TaskJsonCarregarNovo(URL_WS);
    }

    private void TaskJsonCarregarNovo(String url) {
        // The request runs on its own thread because Android rejects network calls made on the
        // main thread.
        Thread thread = new Thread(() -> {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL urlObject = new URL(url);
                connection = (HttpURLConnection) urlObject.openConnection();

                connection.setConnectTimeout(30000); // Timeout de conexão de 30 segundos
                connection.setReadTimeout(30000);    // Timeout de leitura de 30 segundos

                int responseCode = connection.getResponseCode();
                // Non-200 responses and exceptions are logged and only close the loading dialog
                // opened by the caller.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are joined without separators. This keeps the JSON valid because line
                    // breaks in JSON are only whitespace.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // Parsing runs on this worker thread. Only the post-processing is posted back
                    // to the UI thread.
                    processarJsonCarregar(response.toString());
                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    runOnUiThread(() -> closeLoadingDialog());
                }

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                runOnUiThread(() -> closeLoadingDialog());
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                runOnUiThread(() -> closeLoadingDialog());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
        thread.start();
    }

    private void processarJsonCarregar(String result) {
        try {
            // Preset to FAILURE so that a parse error before "ri" is read leaves loading blocked
            // in Carregar until Refresh.
            ret_info = "FAILURE";
            // Saves the offset this request was sent with before the items overwrite offset.
            ultimooffset=offset;

            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            // Each array element is read as a string and parsed again with JSONTokener. The first
            // element carries the response-wide fields ri, n, mi and shp.
            JSONObject c = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();
            ret_info = c.getString("ri");
            janelanovo = c.getString("n");
            String mi = c.getString("mi");

            // The header row is staged only on the first response since the last reset, with mi as
            // its col1 and every other column empty. For example, a first page of 20 items stages
            // 21 rows.
            if(contador_flow==1){
                Log.d("WSX",">>>>>>>>>>>>>>>>>>>>>>>>>> "+"contador_flow no jsoncarregar adicionando a primeira linha "+contador_flow);
                jidtemp.add("");
                jcol1temp.add(mi);
                jcol2temp.add("");
                jarqtemp.add("");
                jfixartemp.add("");
                jpublicartemp.add("");
                jpftemp.add("");
                jpitemp.add("");
                jpfptemp.add("");
                jpiptemp.add("");
                sharep = c.getString("shp");
                Log.i(TAG, "sharep  " +sharep);
            }

            // Incremented whatever the status is, so later pages never stage a second header row.
            contador_flow++;

            if(ret_info.equals("SUCCESS")){

                // Every element, including element 0 with the status fields, becomes a data row.
                for (int i=0;i<jsonArray.length();i++) {

                    c = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

                    // Overwritten by each item, so the last item's offset is sent next. For
                    // example, if the last item carries "40", the next URL has offset=40.
                    offset = c.getString("offset");
                    promolines = c.getString("promolines");

                    //----------------------------

                    contador = contador + 1;

                    jidtemp.add(c.getString("id"));

                    String col1=c.getString("col1");
                    col1 = "" + col1;
                    jcol1temp.add(col1);

                    String col2=c.getString("col2");
                    col2 = "" + col2;
                    jcol2temp.add(col2);

                    jarqtemp.add(c.getString("arq"));
                    jfixartemp.add(c.getString("fixar"));
                    jpublicartemp.add(c.getString("publicar"));
                    jpftemp.add(c.getString("pf"));
                    jpitemp.add(c.getString("pi"));
                    jpfptemp.add(c.getString("pfp"));
                    jpiptemp.add(c.getString("pip"));

                    //----------------------------
                }
            }
            else {
                scrollcontador++;
            }

            // All list and view changes must happen on the UI thread, so post-processing is handed
            // back there. When a JSONException is thrown, only the loading dialog is closed.
            runOnUiThread(this::TaskJsonCarregarPostExecute);

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            runOnUiThread(() -> closeLoadingDialog());
        }
    }

    public void TaskJsonCarregarPostExecute() {
        Log.e("WSX","TaskJsonCarregarPostExecute");
        // The dialog is closed first, whatever branch follows.
        closeLoadingDialog();
        //------------MSG-ERRO--------------
        if(erro_conexao.equals("SIM")){
            Log.d("WSX"," >>>>> erro_conexao");
        }
        else if (ret_info.equals("SUCCESS") || ret_info.equals("VAZIO")) {

            Log.d("WSX"," >>>>> VAZIO ");

            if(ret_info.equals("VAZIO")){
                ConfirmarCriarMateria();
            }

            // Rows are appended in order to all ten lists together. The staging lists are then
            // cleared, so the next page starts from empty staging.
            for(int i=0;i< jidtemp.size();i++){
                jid.add(jidtemp.get(i));
                jcol1.add(jcol1temp.get(i));
                jcol2.add(jcol2temp.get(i));
                jarq.add(jarqtemp.get(i));
                jfixar.add(jfixartemp.get(i));
                jpublicar.add(jpublicartemp.get(i));
                jpf.add(jpftemp.get(i));
                jpi.add(jpitemp.get(i));
                jpfp.add(jpfptemp.get(i));
                jpip.add(jpiptemp.get(i));
            }
            jidtemp.clear();
            jcol1temp.clear();
            jcol2temp.clear();
            jarqtemp.clear();
            jfixartemp.clear();
            jpublicartemp.clear();
            jpftemp.clear();
            jpitemp.clear();
            jpfptemp.clear();
            jpiptemp.clear();

            // The first SUCCESS or VAZIO response builds the adapter and listeners. Every later
            // one only refreshes the existing adapter.
            if(MontouPagina.equals("N")) {
                Log.d("WSX"," >>>>>  --- SUCCESS, VAI PARA MONTA PAGINA");
                MontaPagina();
            }
            else {
                Log.d("WSX"," >>>>>  --- SUCCESS, NOTIFICAR ADAPTADOR");
                Log.d("WSX"," >>>>>  notifyDataSetChanged TaskJsonCarregarPostExecute");
                myadapter.notifyDataSetChanged();
            }
        }
        else{
            Log.d("WSX"," >>>>>  --- FAILURE, NÃO tem notificação");
        }
    }

    //------------------------------------

    @Override
    public void onBackPressed(){
        if(ret_info.equals("VAZIO")){
            finish();
        }
        else{
            super.onBackPressed();
        }
    }

    //-------------------------------------

    public void MensagemAlerta(String erro, String msg){
        // Shows msg with one ok button that only closes the alert.
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alert.setMessage(msg);
        alert.setNeutralButton("ok",null);
        alert.show();
    }

    public void AvisoVoltar(){
        // The text comes from the msg field, and OK finishes the activity.
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setTitle("Aviso");
        alerta.setMessage(msg);
        alerta.setIcon(R.drawable.ecomalerta);

        alerta.setPositiveButton("OK", (dialog, arg1) -> finish());

        alerta.show();
    }

    public void Carregar(){
        Log.d("WSX",">>>>>> Carregar(): ret_info ANTERIOR "+ret_info);
        // This gate stops both endless scrolling and Refresh-less reloads once the server has
        // answered VAZIO or FAILURE. For example, after Refresh the offset is "0" and ret_info is
        // empty, so the URL begins materias_flow.php?offset=0&lb=20 and the request goes out.
        if(ret_info.equals("VAZIO")==false && ret_info.equals("FAILURE")==false) {
            Log.d("WSX", ">>>>>> Carregar() " + contador_flow + " monta a URL e vai para o Json...");
            URL_WS =  conexdb + "services/adm/materias_flow.php?" + "offset=" + offset;
            URL_WS += "&lb=" + linesbuscar;
            URL_WS += "&gsosuserid=" +  gsosuserid;
            URL_WS += "&cli=" +  codclipromo;
            URL_WS += "&codguia=" +  codguia;
            URL_WS += "&codcli="+  codcli;

            TaskJsonCarregarPre();
        }
        else{
            Log.d("WSX",">>>>>> Carregar() contador "+contador_flow+" CANCELADO PORQUE JA TINHA VINDO VAZIO");
        }

    }

    /**
     * Opens the editor for a new item, passing materiaid "-1" where Editar passes a row id. Both
     * callers set novo to 1 first, so a Refresh follows on return.
     */
    public void Adicionar(){
        try{
            Intent intent = new Intent(this, AdmCadastroImagens.class);
            intent.setAction("android.intent.action.MAIN");
            intent.putExtra("origem", "Home_Anunciante");
            intent.putExtra("gsosuserid", gsosuserid);
            Log.d("WSX","andautonum:"+andautonum);
            intent.putExtra("andautonum", andautonum);
            intent.putExtra("codcli", codcli);
            intent.putExtra("codclipromo", codclipromo);
            intent.putExtra("materiaid", "-1");
            intent.putExtra("indexlista",0);
            startActivity(intent);
        }
        catch (Exception e){
            MensagemAlerta("Erro","Erro ao avançar");
        }
    }

    /**
     * Opens the scheduling screen, passing only andautonum and codcli.
     */
    public void AdmMeta(){
        try{
            Intent intent = new Intent(this, AdmMeta.class);
            intent.setAction("android.intent.action.MAIN");
            Log.d("WSX","andautonum:"+andautonum);
            intent.putExtra("andautonum", andautonum);
            intent.putExtra("codcli", codcli);
            Log.d("WSX","codcli:"+codcli);
            startActivity(intent);
        }
        catch (Exception e){
            MensagemAlerta("Erro","Erro ao avançar");
        }
    }

    public void Editar(){
        // novo 0 tells onResume to reload only the edited row instead of the whole list.
        novo=0;

        try{
            bancodados = this.openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // The row index and id are stored before the editor starts. They are then in
            // temp_varios when onResume runs on return, where numero becomes posicaocel and
            // numero1 becomes materiaid.
            String updateindex = "UPDATE temp_varios SET numero=" + posicao + ",numero1=?";
            // o id vem do servidor, por isso vai como parâmetro
            bancodados.execSQL(updateindex, new Object[]{jid.get(posicao)});
            Log.d("WSX", "indexlista: "+updateindex);
        }
        finally {
            if(bancodados!=null){
                bancodados.close();
            }
        }
        try{
            Intent intent = new Intent(this, AdmCadastroImagens.class);
            intent.setAction("android.intent.action.MAIN");
            intent.putExtra("origem", "Home_Anunciante");
            Log.d("WSX","andautonum:"+andautonum);
            intent.putExtra("andautonum", andautonum);
            intent.putExtra("gsosuserid", gsosuserid);
            intent.putExtra("codcli", codcli);
            intent.putExtra("codclipromo", codclipromo);
            intent.putExtra("materiaid", jid.get(posicao));
            startActivity(intent);
        }
        catch (Exception e){
            MensagemAlerta("Erro","Erro ao avançar");
        }
    }


    /**
     * Resets the paging state to match a fresh onCreate, so the next response adds the header row
     * again and starts at offset 0. The visible lists are cleared and the adapter is notified
     * before the load.
     */
    public void Refresh(){
        contador_flow=1;
        subir="1";
        offset = "0";
        ultimooffset="0";
        // Clearing the status reopens the Carregar gate after a VAZIO or FAILURE response.
        ret_info="";
        jid.clear();
        jcol1.clear();
        jcol2.clear();
        jarq.clear();
        jfixar.clear();
        jpublicar.clear();
        jpf.clear();
        jpi.clear();
        jpfp.clear();
        jpip.clear();
        // The adapter is null until the first MontaPagina, so a Refresh before any result only
        // clears the lists.
        if(myadapter!=null){
            myadapter.notifyDataSetChanged();
        }

        Log.d("WSX",">>>>>> Vai para o Carregar(), pois teve o Refresh() chamado");
        Carregar();
    }

    public void Sair(){
        finish();
    }

    /**
     * Shown when the first page answers VAZIO. SIM follows the same path as the new-item button,
     * including novo=1, and MAIS TARDE only closes the dialog.
     */
    public void ConfirmarCriarMateria(){
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setTitle("Matéria");
        alerta.setMessage("Adicionar a primeira matéria ?");
        alerta.setIcon(R.drawable.ecomalerta);

        alerta.setPositiveButton("SIM", (dialog, i) -> {
            novo=1;
            Adicionar();
        });

        alerta.setNegativeButton("MAIS TARDE", (dialog, i) -> dialog.cancel());

        alerta.show();
    }

    //-----------------------------------------------------------------------------

    public void CarregarLabel(){

        // Uses materiaid and posicaocel from onResume. It overwrites the shared URL_WS, which the
        // next Carregar call rebuilds.
        URL_WS = conexdb + "services/adm/materias_label.php?" + "gsosuserid=" +  gsosuserid;
        URL_WS += "&cli=" +  codclipromo;
        URL_WS += "&codcli=" +  codcli;
        URL_WS += "&materiaid=" +   materiaid;
        URL_WS += "&codguia=" +   codguia;


        TaskJsonCarregarLabelPre();
        Log.d("WSX","URL_WS "+URL_WS);
    }

    /**
     * Same dialog-then-worker sequence as TaskJsonCarregarPre, but aimed at the single-row label
     * request.
     */
    public void TaskJsonCarregarLabelPre() {
        Log.d("WSX", "TaskJsonCarregarLabelPre URL_WS: " + URL_WS);
        loadDataWithMessage(this, "Carregando matérias...");
        TaskJsonCarregarLabelNovo(URL_WS);
    }

    /**
     * Same download pattern as TaskJsonCarregarNovo: 30000 ms timeouts, HTTP 200 only, and every
     * failure just closes the loading dialog.
     */
    private void TaskJsonCarregarLabelNovo(String url) {
        Thread thread = new Thread(() -> {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL urlObject = new URL(url);
                connection = (HttpURLConnection) urlObject.openConnection();

                connection.setConnectTimeout(30000); // Timeout de conexão de 30 segundos
                connection.setReadTimeout(30000);    // Timeout de leitura de 30 segundos

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // Processar a resposta JSON
                    processarJsonCarregarLabel(response.toString());
                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    runOnUiThread(() -> closeLoadingDialog());
                }

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                runOnUiThread(() -> closeLoadingDialog());
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                runOnUiThread(() -> closeLoadingDialog());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });

        thread.start();
    }

    private void processarJsonCarregarLabel(String result) {
        try {
            // This writes the same ret_info that Carregar's gate reads, so a FAILURE here also
            // blocks further page loads until Refresh.
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            JSONObject c = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();
            ret_info = c.getString("ri");

            if(ret_info.equals("SUCCESS")) {

                for (int i=0;i<jsonArray.length();i++) {

                    c = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

                    // When the returned row is pinned, every row's fixar is first reset to "0", so
                    // only the updated row stays pinned. For example, if rows 3 and 5 hold "1" and
                    // row 5 comes back as "1", all rows are zeroed and then row 5 is set back to
                    // "1".
                    if(c.getString("fixar").equals("0")==false){
                        // limpa todos que estavam fixados
                        for ( int j = 0; j < jfixar.size(); j++ )
                            jfixar.set(j, "0");
                    }

                    // Every column except the id is overwritten at posicaocel. If the array holds
                    // several elements, the last one's values remain.
                    jarq.set(posicaocel,c.getString("arq"));
                    jfixar.set(posicaocel,c.getString("fixar"));
                    jcol1.set(posicaocel,c.getString("col1"));
                    jcol2.set(posicaocel,c.getString("col2"));
                    jpublicar.set(posicaocel,c.getString("publicar"));
                    jpf.set(posicaocel,c.getString("pf"));
                    jpi.set(posicaocel,c.getString("pi"));
                    jpfp.set(posicaocel,c.getString("pfp"));
                    jpip.set(posicaocel,c.getString("pip"));
                }

            }

            // The adapter is notified on the UI thread once the row has been updated.
            runOnUiThread(this::TaskJsonCarregarLabelPostExecute);

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            runOnUiThread(() -> closeLoadingDialog());
        }
    }

    public void TaskJsonCarregarLabelPostExecute() {
        // Closes the dialog first. The list is redrawn only on SUCCESS.
        closeLoadingDialog();

        if(erro_conexao.equals("SIM")){
            Log.d("WSX"," >>>>> erro_conexao");
        }
        else if (ret_info.equals("SUCCESS")){
            Log.d("WSX"," >>>>>  notifyDataSetChanged TaskJsonCarregarLabelPostExecute ");
            myadapter.notifyDataSetChanged();
        } else {
            Log.d("WSX"," >>>>>  --- FAILURE");
        }
    }

    //----------------- INICIO DO ViewMoreList ----------------------------

    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position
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

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // If the total item count is zero and the previous isn't, assume the
            // list is invalidated and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount) {
                // A drop in item count, such as Refresh clearing the lists, resets the page
                // counter. A drop to zero also re-arms loading, so the refilled list is recorded
                // before more loads are requested.
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) { this.loading = true; }
            }
            // If it's still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }
            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
                // onLoadMore's return value becomes the loading flag, so returning true suppresses
                // further calls until the item count grows.
                loading = onLoadMore(currentPage + 1, totalItemCount);
                Log.d("WSX", "EndlessScrollListener/onScroll ativado");
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        public abstract boolean onLoadMore(int page, int totalItemsCount);
    }

    /**
     * The dialog is kept in the static loadingDialog so closeLoadingDialog, posted from the worker
     * threads, can find it. Each call replaces that reference with the new dialog.
     */
    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false); // Impede que o usuário cancele o diálogo ao tocar fora dele
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so both the parser and the
     * post-execute paths may call it.
     */
    public static void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    /**
     * Log tag used by the network and parsing code.
     */
    private static final String TAG = "WSX";
    private static AlertDialog loadingDialog;
}
