/*
 * Loads a store's payment-method settings from a web service, shows them as checkboxes plus a
 * maximum-installments field, and sends the edited values back. onCreate reads the service base
 * address, store id and user id from two local SQLite databases and then starts Json_Ler.
 * Json_Ler's background step calls File_JSON_Ler to fill the string flag fields, and its UI step
 * calls MontaPagina. The checkbox handlers rewrite those same "True"/"False" strings. The OK
 * button, made visible only by MontaPagina, leads through Confirmar to Gravar, which builds a
 * query string and runs Json_Gravar, whose background step calls File_Json_Gravar. The flag
 * fields, ret_info, ret_msg and erroconexao are written on background threads and read afterwards
 * in onPostExecute.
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
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmPagtoGeral extends Activity {
    /**
     * Counts the save tasks started; Json_Gravar.onPreExecute adds one each time Gravar runs.
     */
    int contador_gravar = 0;
    Button button;
    ImageButton buttonVoltarPadrao;
    ProgressBar progressbar;
    Cursor cursor;
    private ProgressDialog pd;
    private String URL_WS;
    /**
     * Raw response text of the most recent GetHttp call, shared by both JSON readers and
     * overwritten by each request.
     */
    private String page;
    /**
     * Set to "SIM" by either JSON reader on any exception, whether network, parse or missing key.
     * onPostExecute tests only for "SIM", so the initial "NÃO" and the "" written before a save
     * both count as no error.
     */
    String erroconexao = "NÃO";
    /**
     * Base address read from the config table. Service paths are appended straight after it, so
     * any separator before "services/" must already be part of the stored value. If the read fails
     * it stays "" and the request fails downstream.
     */
    String conexdb = "";
    /**
     * Hold the "r" and "re" values of the service's status object, as read by the last JSON call.
     */
    String ret_info = "", ret_msg = "";
    /**
     * Compared with "On" to choose the window title; with its initial empty value the friendly
     * title is used.
     */
    String msgerrodebug = "";
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    String editora  = "";
    String codguia = "";
    String userid = "";
    String lojaid  = "";
    /**
     * The flag fields keep the service's text form, "True" or "False". They start empty, and every
     * comparison checks only for "True", so an empty flag is treated like "False" on screen and in
     * the summary but is sent as an empty value.
     */
    String pagamento_online_ativo = "";
    /**
     * Kept as text: taken verbatim from the JSON on load and from the edit box on OK, and
     * URL-encoded only when sent.
     */
    String parcelasmax = "";
    String cartao_credito_ativo = "";
    String cartao_debito_ativo = "";
    String deposito_bancario_ativo = "";
    String boleto_bancario_ativo = "";
    String pix_ativo = "";
    String dinheiro_ativo = "";

    //=========================================
    protected TextView textoInstrucoes ;
    CheckBox checkbox_pagamento_online_ativo;
    CheckBox checkbox_cartao_credito_ativo;
    CheckBox checkbox_cartao_debito_ativo;
    CheckBox checkbox_deposito_bancario_ativo;
    CheckBox checkbox_boleto_bancario_ativo;
    CheckBox checkbox_pix_ativo;
    CheckBox checkbox_dinheiro_ativo;
    protected EditText edit_parcelasmax;
    //=========================================


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView( R.layout.ecomadmpagtogeral);
        Log.d("WSX ACTITIVY","********************* EcomAdmpagtoGeral ***************");

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        // Created once here and reused by every save, which sets its message and shows it again.
        pd = new ProgressDialog(this, R.style.EcomStyledDialog);
        textoInstrucoes = (TextView) findViewById(R.id.textoInstrucoes);

        //............................................................................................
        // Busca CONEXDB.
        //............................................................................................
        try {
            // If the config table has no row, moveToFirst fails and getString throws, so the catch
            // leaves conexdb as "".
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery( "select conexdb from config",null);
            cursor.moveToFirst();
            conexdb = cursor.getString( cursor.getColumnIndexOrThrow("conexdb") );
        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        //............................................................................................
        // Busca ecomlojaid.
        //............................................................................................
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // The store id is taken only when exactly one admin row exists. With zero or several
            // rows lojaid stays "" and is sent empty.
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
            int qtd = cursor.getCount();
            if( qtd == 1) {
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        } catch (Exception e) {
            Log.e("WS 1", e.toString());
        } finally {
            bancodados.close();
        }

        //============================================================================================
        edit_parcelasmax = (EditText)findViewById(R.id.parcelasmax);
        checkbox_pagamento_online_ativo = (CheckBox)findViewById(R.id.checkbox_pagamento_online_ativo);
        checkbox_cartao_credito_ativo = (CheckBox)findViewById(R.id.checkbox_cartao_credito_ativo);
        checkbox_cartao_debito_ativo = (CheckBox)findViewById(R.id.checkbox_cartao_debito_ativo);
        checkbox_boleto_bancario_ativo = (CheckBox)findViewById(R.id.checkbox_boleto_bancario_ativo);
        checkbox_deposito_bancario_ativo = (CheckBox)findViewById(R.id.checkbox_deposito_bancario_ativo);
        checkbox_pix_ativo = (CheckBox)findViewById(R.id.checkbox_pix_ativo);
        checkbox_dinheiro_ativo = (CheckBox)findViewById(R.id.checkbox_dinheiro_ativo);
        //============================================================================================


        //............................................................................................
        //Carregar dados da tabela login e config do SQLite
        //............................................................................................
        try {

            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            // Four columns are selected, but only free1 is kept, as userid, and only when the
            // login table has exactly one row.
            cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
            int qtd = cursor.getCount();

            if( qtd == 1){
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
            // Reopens the same database to read the config row. Any exception in this block is
            // swallowed, leaving userid, editora and codguia as they were.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery( "SELECT editora,guia FROM config", null);
            qtd = cursor.getCount();
            if( qtd == 1){
                cursor.moveToFirst();
                editora = cursor.getString( cursor.getColumnIndexOrThrow("editora") );
                codguia = cursor.getString( cursor.getColumnIndexOrThrow("guia") );
            }

        } catch (Exception e) {
        } finally {
            bancodadosusuario.close();
        }

        // msgerrodebug is never "On" unless something sets it, so the "Configuração Geral" branch
        // is the normal one.
        if( msgerrodebug.equals("On")) {
            setTitle("EcomAdmLojaConfigGeral");
        }else {
            setTitle("Configuração Geral");
        }

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        // The back arrow follows the same path as the system back key: Voltar, which closes this
        // screen and opens the payment menu.
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Voltar();
            }
        });

        //============================================================================================
        Json_Ler xx = new Json_Ler();
        // Started only after the synchronous database reads above, because doInBackground builds
        // its URL from conexdb, userid and lojaid.
        xx.execute();
        //============================================================================================
    }


    @Override
    public void onBackPressed() {
        // Voltar already finishes the activity and opens the menu; the default handling then runs
        // on an activity that is already finishing.
        Voltar();
        super.onBackPressed();
    }

    //==============================================================================================
    // Voltar - Sair da Ativity
    //==============================================================================================
    public void Voltar() {
        // finish only marks the activity for closing; the rest of this method still runs, so the
        // menu screen is started afterwards.
        finish();
        try {
            Intent Intent = new Intent(this, EcomAdmPagtoMenu.class);
            // The intent names its target class explicitly; the ACTION_MAIN action is added on top
            // of that.
            Intent.setAction(Intent.ACTION_MAIN);
            startActivity(Intent);
        } catch (Exception e) {
            Log.e("WSX ",e.toString());
        } finally {
            bancodados.close();
        }
    }
    //==============================================================================================


    //============================================================================================
    //Eventos CheckBox
    //============================================================================================
    public void checkbox_clicked_pagamento_online_ativo(View v) {
        // Each handler has the (View) signature Android uses for layout onClick attributes. It
        // reads the box state after the click and stores "True" or "False", the strings
        // MontaPagina, Confirmar and Gravar compare and send.
        if (checkbox_pagamento_online_ativo.isChecked()) {
            pagamento_online_ativo = "True";
        }else{
            pagamento_online_ativo = "False";
        }
    }
    public void checkbox_clicked_cartao_credito_ativo(View v) {
        if (checkbox_cartao_credito_ativo.isChecked()) {
            cartao_credito_ativo = "True";
        }else{
            cartao_credito_ativo = "False";
        }
    }
    public void checkbox_clicked_cartao_debito_ativo(View v) {
        if (checkbox_cartao_debito_ativo.isChecked()) {
            cartao_debito_ativo = "True";
        }else{
            cartao_debito_ativo = "False";
        }
    }
    public void checkbox_clicked_deposito_bancario_ativo(View v) {
        if (checkbox_deposito_bancario_ativo.isChecked()) {
            deposito_bancario_ativo = "True";
        }else{
            deposito_bancario_ativo = "False";
        }
    }
    public void checkbox_clicked_boleto_bancario_ativo(View v) {
        if (checkbox_boleto_bancario_ativo.isChecked()) {
            boleto_bancario_ativo = "True";
        }else{
            boleto_bancario_ativo = "False";
        }
    }
    public void checkbox_clicked_pix_ativo(View v) {
        if (checkbox_pix_ativo.isChecked()) {
            pix_ativo = "True";
        }else{
            pix_ativo = "False";
        }
    }
    public void checkbox_clicked_dinheiro_ativo(View v) {
        if (checkbox_dinheiro_ativo.isChecked()) {
            dinheiro_ativo = "True";
        }else{
            dinheiro_ativo = "False";
        }
    }


    //==============================================================================================
    // MontaPagina Preencher página com o os dados retornados
    //==============================================================================================
    public void MontaPagina() {
        //............................................................................................
        // Instruções Parcelas Máximas
        //............................................................................................
        textoInstrucoes.setText("");

        //............................................................................................
        //Preencher página com o os dados retornados
        //............................................................................................
        edit_parcelasmax.setText(parcelasmax);

        // Boxes are only ever checked here, never unchecked. Any value other than the exact string
        // "True", such as "true", "1" or "", leaves the box in its layout default state.
        if( pagamento_online_ativo.equals("True") ) {
            checkbox_pagamento_online_ativo.setChecked(true);
        }
        if( cartao_credito_ativo.equals("True") ) {
            checkbox_cartao_credito_ativo.setChecked(true);
        }
        if( cartao_debito_ativo.equals("True") ) {
            checkbox_cartao_debito_ativo.setChecked(true);
        }
        if( deposito_bancario_ativo.equals("True") ) {
            checkbox_deposito_bancario_ativo.setChecked(true);
        }
        if( boleto_bancario_ativo.equals("True") ) {
            checkbox_boleto_bancario_ativo.setChecked(true);
        }
        if( pix_ativo.equals("True") ) {
            checkbox_pix_ativo.setChecked(true);
        }
        if( dinheiro_ativo.equals("True") ) {
            checkbox_dinheiro_ativo.setChecked(true);
        }

        //............................................................................................
        //Exibir botão ok
        //............................................................................................
        button = (Button) findViewById(R.id.buttonok);
        // The OK button becomes visible only after a load that was not a "FAILURE", so a save
        // cannot start before the fields are filled.
        button.setVisibility(View.VISIBLE);
        // Attaching again replaces any earlier listener, so repeated calls still give a single
        // handler.
        addListenerOnButton();
    }
    //==============================================================================================


    //==============================================================================================
    //CLICK BUTTON
    //==============================================================================================
    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View arg0) {
                // The installment text is copied at click time, so Confirmar and Gravar see what
                // the user typed, such as "12" or "", not the loaded value.
                parcelasmax = edit_parcelasmax.getText().toString();
                Confirmar( );
            }
        });
    }
    //==============================================================================================


    //==============================================================================================
    // Confirmar - Etapa que confirma os dados digitados pelo usuário
    //==============================================================================================
    public void Confirmar() {

        String aviso = "";

        //............................................................................................
        //Fecha o teclado virtual
        //............................................................................................
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard opened by the installment field so it does not cover the
        // confirmation dialog.
        imm.hideSoftInputFromWindow(edit_parcelasmax.getWindowToken(), 0);
        //............................................................................................

            aviso += "Pagamento Online Ativo:";
            // Builds a readable summary, one line per option. For example, online and credit set
            // to "True", "6" installments and the rest "False" gives "Pagamento Online Ativo:
            // SIM", "Cartão de Crédito Ativo: SIM", "Parcelas Cartão: 6", then NÃO for the other
            // four.
            if( pagamento_online_ativo.equals("True") ){
                aviso += " SIM";
            }else{
                aviso += " NÃO";
            }

            aviso += "\nCartão de Crédito Ativo:";
            if( cartao_credito_ativo.equals("True") ){
                aviso += " SIM";
            }else{
                aviso += " NÃO";
            }

        // The installment text is inserted exactly as typed; an empty field shows as "Parcelas
        // Cartão: " with nothing after it.
        aviso += "\nParcelas Cartão: " + parcelasmax;

        aviso += "\nCartão de Débito Ativo:";
        if( cartao_debito_ativo.equals("True") ){
            aviso += " SIM";
        }else{
            aviso += " NÃO";
        }

        aviso += "\nDepósito Bancário Ativo:";
        if( deposito_bancario_ativo.equals("True") ){
            aviso += " SIM";
        }else{
            aviso += " NÃO";
        }

        aviso += "\nBoleto Bancário Ativo:";
        if( boleto_bancario_ativo.equals("True") ){
            aviso += " SIM";
        }else{
            aviso += " NÃO";
        }

        aviso += "\nPIX Ativo:";
        if( pix_ativo.equals("True") ){
            aviso += " SIM";
        }else{
            aviso += " NÃO";
        }

        aviso += "\nDinheiro Ativo:";
        if( dinheiro_ativo.equals("True") ){
            aviso += " SIM";
        }else{
            aviso += " NÃO";
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alert.setTitle("Confirmar");
        alert.setMessage("O que você digitou está correto ?\n\n" + aviso);

        alert.setIcon(R.drawable.ecomalerta);

        // Only "SIM" starts the save. "NÃO" just closes the dialog, keeping the user's edits on
        // screen for another try.
        alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Gravar();

            }
        });

        alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }
    //==============================================================================================


    //==============================================================================================
    //GetHttp - Lê o conteúdo de uma URL
    //==============================================================================================
    class GetHttp {

        /**
         * Starts as "" and is set only after the whole body has been read. Every exception inside
         * the constructor is caught and logged, so on failure callers get "", and JSONTokener then
         * throws on that empty text, which the readers turn into erroconexao = "SIM".
         */
        public String page = "";

        public GetHttp(String url) throws Exception {

            BufferedReader bufferReader = null;

            try {

                HttpClient httpClient = new DefaultHttpClient();
                // Sends "android" as the User-Agent header on each request.
                httpClient.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));

                HttpResponse httpResponse = httpClient.execute(request);

                // No charset is given, so the platform default is used, which is UTF-8 on Android.
                bufferReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                StringBuffer stringBuffer = new StringBuffer("");

                String line = "";
                // readLine strips line terminators, so the separator is added back after each
                // line. The body therefore ends with one extra separator, which the JSON tokener
                // skips as whitespace.
                String LineSeparator = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while( (line = bufferReader.readLine() ) != null) {
                    stringBuffer.append(line + LineSeparator);
                    Log.d("GetHttp", stringBuffer.toString());
                }
                // Closed here on success and again in finally; closing a BufferedReader that is
                // already closed has no effect.
                bufferReader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = stringBuffer.toString();

            } catch (Exception e) {
                Log.d("GetHttp", e.toString());
            } finally {

                if (bufferReader != null) {
                    try {
                        bufferReader.close();
                    } catch (IOException e) {
                        Log.d("GetHttp", e.toString());
                    }
                }

            }

        }
    };
    //----------------------------------------------------------------------------------------------
    private void File_Json_Gravar( String url){
        //------------------------------------------------------------------------------------------
        try {
            //..........................................................................................
            //Abre URL
            //..........................................................................................
            page = new EcomAdmPagtoGeral.GetHttp( url ).page;
            //----------------------------------------------------------------------------------
            //Pega Array de um vetor JsonObject
            //----------------------------------------------------------------------------------
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            // Expects an object with a "retorno" array. A top-level value that is not an object
            // fails the cast, and a missing key throws; both are caught below.
            JSONArray jsonArray = json.getJSONArray("retorno");
            //----------------------------------------------------------------------------------
            //Navega pelo objeto
            //----------------------------------------------------------------------------------
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned to text and parsed again, which works whether the element
                // is an object or a string holding an object.
                JSONObject jsonGetRoot = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
                // Each pass overwrites the status, so the last element's "r" and "re" decide the
                // outcome. An empty array leaves ret_info as the "" set in onPreExecute, which
                // onPostExecute reports as an error showing ret_msg.
                ret_info = jsonGetRoot.getString("r");
                ret_msg = jsonGetRoot.getString("re");
            }

            // Logged whenever parsing completes, whatever "r" holds; onPostExecute judges success
            // from ret_info.
            Log.d("WSX", " Sincronizado com sucesso");

        }catch( Exception e){
            Log.e("WSX"," erro "+e.toString());
            erroconexao = "SIM";
        }

    }
    //==============================================================================================




    //==============================================================================================
    //File_JSON_Ler - Ler Json da configuração de pagamentos
    //==============================================================================================
    private void File_JSON_Ler( String url){
        try {
            //----------------------------------------------------------------------------------
            //Abre URL
            //----------------------------------------------------------------------------------
            page = new EcomAdmPagtoGeral.GetHttp( url ).page;
            //----------------------------------------------------------------------------------
            //Pega Array de um vetor JsonObject
            //----------------------------------------------------------------------------------
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            // Same expected shape as a save response: an object whose "retorno" array starts with
            // the status entry.
            JSONArray jsonArray = json.getJSONArray("retorno");
            //----------------------------------------------------------------------------------
            //Primeira linha traz o status do retorno
            //----------------------------------------------------------------------------------
            JSONObject jsonGetRoot = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();
            // The status comes from element 0 only; the loop below does not change ret_info.
            ret_info = jsonGetRoot.getString("r");
            ret_msg = jsonGetRoot.getString("re");
            //----------------------------------------------------------------------------------
            if( ret_info.equals("SUCCESS") ){
                //------------------------------------------------------------------------------
                //Navega pelo objeto
                //------------------------------------------------------------------------------
                for ( int i = 0 ; i < jsonArray.length() ; i++){
                    //--------------------------------------------------------------------------
                    JSONObject jsonGetRoot1 = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();
                    //..........................................................................
                    pagamento_online_ativo = jsonGetRoot1.getString("pagamento_online_ativo");
                    // The loop starts at 0, so element 0 must also carry all eight setting keys,
                    // or getString throws and the load is reported as an error. With several
                    // elements the last one's values win. Example:
                    // [{"r":"SUCCESS","re":"","pix_ativo":"True",...,"parcelasmax":"10"}] sets
                    // pix_ativo to "True" and parcelasmax to "10".
                    cartao_credito_ativo = jsonGetRoot1.getString("cartao_credito_ativo");
                    cartao_debito_ativo = jsonGetRoot1.getString("cartao_debito_ativo");
                    deposito_bancario_ativo = jsonGetRoot1.getString("deposito_bancario_ativo");
                    boleto_bancario_ativo = jsonGetRoot1.getString("boleto_bancario_ativo");
                    pix_ativo = jsonGetRoot1.getString("pix_ativo");
                    dinheiro_ativo = jsonGetRoot1.getString("dinheiro_ativo");
                    parcelasmax = jsonGetRoot1.getString("parcelasmax");
                    //--------------------------------------------------------------------------
                }
                //------------------------------------------------------------------------------
            }
            //----------------------------------------------------------------------------------
        }catch( Exception e){
            //----------------------------------------------------------------------------------
            Log.e("WSX",e.toString());
            //----------------------------------------------------------------------------------
            erroconexao = "SIM";
        }
    }
    //==============================================================================================


    //==============================================================================================
    // Json_Ler
    //==============================================================================================
    public class Json_Ler extends AsyncTask< String, Void, Void> {

        /**
         * Runs on the UI thread before the background work, so the spinner is visible during the
         * request.
         */
        @Override
        protected void onPreExecute() {
            //............................................................................................
            //Exibir progressbar
            //............................................................................................
            progressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground( String... params) {
            //----------------------------------------------------------------------
            //Montar URL
            //----------------------------------------------------------------------
            URL_WS = conexdb  + "services/ecom/adm/ret_ecom_adm_pagto_geral_ler.php" ;
            // userid and lojaid are appended without URL encoding.
            URL_WS += "?userid=" + userid;
            URL_WS += "&lojaid=" + lojaid;
            Log.d("WSX", URL_WS);
            //----------------------------------------------------------------------
            //Ler Json
            //----------------------------------------------------------------------
            File_JSON_Ler(URL_WS);
            //----------------------------------------------------------------------
            return null;
        }

        @Override
        protected void onPostExecute( Void unused) {
            super.onPostExecute(unused);
            //............................................................................................
            //Fim do processo, esconder a bara de progresso
            //............................................................................................
            if( progressbar.isShown() ){
                // isShown is true only if the bar and all its parents are visible.
                progressbar.setVisibility(View.GONE);
            }
            //----------------------------------------------------------------------
            if( erroconexao.equals("SIM") ){
                // Only the exact status "FAILURE" counts as a server error here. Any other value,
                // such as "ERROR" or "", still reaches MontaPagina, which then shows whatever the
                // fields held before the load.
                MensagemAlerta("Erro","Houve um erro inesperado.");
            }else {
                //------------------------------------------------------------------
                if (!ret_info.equals("FAILURE")) {
                    //--------------------------------------------------------------
                    //Exibir dados da página
                    //--------------------------------------------------------------
                    MontaPagina();
                    //--------------------------------------------------------------
                } else {
                    //Houve um erro ao buscar os dados
                    MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
                }
                //------------------------------------------------------------------------------
            }
            //------------------------------------------------------------------------------
        }
    }
    //==============================================================================================

    //==============================================================================================
    // EcomAdmPagtoGravar - Grava configuração geral da loja e de pagamentos
    //==============================================================================================
    public void Gravar() {
        //----------------------------------------------------------------------------------------------
        //Grava Configuração Geral
        //----------------------------------------------------------------------------------------------
        URL_WS  = conexdb + "services/ecom/adm/ret_ecom_adm_pagto_geral_gravar.php?";
        // The base path already ends with "?", so the query starts "?&userid=". All flags are sent
        // as their stored strings, and an empty string if never set.
        URL_WS += "&userid=" + userid;
        URL_WS += "&lojaid=" + lojaid;
        URL_WS += "&po=" + pagamento_online_ativo;
        URL_WS += "&cc=" + cartao_credito_ativo;
        URL_WS += "&cd=" + cartao_debito_ativo;
        URL_WS += "&bb=" + boleto_bancario_ativo;
        URL_WS += "&db=" + deposito_bancario_ativo;
        URL_WS += "&px=" + pix_ativo;
        URL_WS += "&dn=" + dinheiro_ativo;

        try {
            // Only the installment text is encoded, since it is typed freely. For example "1 2"
            // becomes "1+2". If the encoding threw, the pm parameter would be left off entirely.
            URL_WS += "&pm=" + URLEncoder.encode( parcelasmax , "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("WSX Json", URL_WS);
        //----------------------------------------------------------------------------------------------
        Json_Gravar xx = new Json_Gravar();
        // The finished URL is passed as the task's only argument, read back as url[0] in
        // doInBackground.
        xx.execute(URL_WS);
        //----------------------------------------------------------------------------------------------
    }


    //======================================================================================
    // Json_Gravar
    //======================================================================================
    public class Json_Gravar extends AsyncTask< String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //............................................................................................
            //Exibir pd
            //............................................................................................
            contador_gravar++;
            pd.setMessage("Aguarde, atualizando configuração da loja.");
            pd.show();
            //............................................................................................
            erroconexao = "";
            ret_info = "";
            //............................................................................................
        }

        @Override
        protected Void doInBackground( String... url) {
            //--------------------------------------------------------------------------------------
            // Processar dados lançados
            //--------------------------------------------------------------------------------------
            File_Json_Gravar( url[0]);
            //--------------------------------------------------------------------------------------
            return null;
        }

        @Override
        protected void onPostExecute( Void unused) {
            super.onPostExecute(unused);
            //------------------------------------------------------------------------------------------
            //Fim do processo, esconder a pd
            //------------------------------------------------------------------------------------------
            pd.dismiss();
            //------------------------------------------------------------------------------------------
            if( erroconexao.equals("SIM") ) {
                //----------------------------------------------------------------
                MensagemAlerta("Erro", "Houve um erro inesperado.");
                //----------------------------------------------------------------
            }else {
                //----------------------------------------------------------------
                if (ret_info.equals("SUCCESS")) {
                    //----------------------------------------------------------------
                    Toast.makeText(EcomAdmPagtoGeral.this, "Configuração Atualizada", Toast.LENGTH_SHORT).show();
                    //----------------------------------------------------------------
                    Voltar();
                    //----------------------------------------------------------------
                } else {
                    //----------------------------------------------------------------
                    MensagemAlertaGrave("Erro",ret_msg);
                    //----------------------------------------------------------------
                }
                //------------------------------------------------------------------
            }
        }
    }


    //==============================================================================================
    //RemoveAcentos
    //==============================================================================================
    public String RemoveAcentos(String str) {
        // Replaces accented Latin letters with their base letter and spaces with "%20"; for
        // example "São João" becomes "Sao%20Joao". Each replaceAll works on the result of the
        // previous one.
        str = str.replaceAll("[ÀÁÂÃÄ]", "A");
        str = str.replaceAll("[àáâãä]", "a");
        str = str.replaceAll("[ÈÉÊË]",  "E");
        str = str.replaceAll("[èéêë]",  "e");
        str = str.replaceAll("[ÌÍÎÏ]",  "I");
        str = str.replaceAll("[ìíîï]",  "i");
        str = str.replaceAll("[ÒÓÔÕÖ]", "O");
        str = str.replaceAll("[òóôõö]", "o");
        str = str.replaceAll("[ÙÚÛÜ]",  "U");
        str = str.replaceAll("[ùúûü]",  "u");
        str = str.replaceAll("[Ç]",     "C");
        str = str.replaceAll("[ç]",     "c");
        str = str.replaceAll("[Ñ]",     "N");
        str = str.replaceAll("[ñ]",     "n");
        str = str.replaceAll(" ", "%20");
        return str;
    }
    //==============================================================================================


    //==============================================================================================
    //DIALOG - Mensagem de Alerta
    //==============================================================================================
    public void MensagemAlerta( String Titulo, String msg ){
        //............................................................................................
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        // The dialog title is always "Aviso"; the Titulo argument is not used in building the
        // dialog.
        alerta.setMessage(msg);
        alerta.setTitle("Aviso");
        alerta.setIcon(R.drawable.ecomalerta);
        // A null listener just closes the dialog, leaving the activity as it was.
        alerta.setNeutralButton("ok", null);
        alerta.show();
        //............................................................................................
    }
    //----------------------------------------------------------------------------------------------
    //DIALOG - Mensagem de Alerta Grave
    //----------------------------------------------------------------------------------------------
    public void MensagemAlertaGrave( String Titulo,String msg ){
        //............................................................................................
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(msg);
        alerta.setTitle("Aviso");
        // Same as MensagemAlerta except for the severe-alert icon, used when the server rejects a
        // save.
        alerta.setIcon(R.drawable.ecomalertagrave);
        alerta.setNeutralButton("ok", null);
        alerta.show();
        //............................................................................................
    }
    //----------------------------------------------------------------------------------------------
    //DIALOG - Mensagem de Alerta - Voltar
    //----------------------------------------------------------------------------------------------
    public void MensagemAlertaVoltar( String msg ){
        //............................................................................................
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(msg);
        // Pressing ok closes this activity but, unlike Voltar, does not open the payment menu.
        alerta.setNeutralButton("ok",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                //------------------------------------------------------------------------------
                finish();
                //------------------------------------------------------------------------------
            }
        });
        alerta.show();
        //............................................................................................
    }
    //==============================================================================================

}
