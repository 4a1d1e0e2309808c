/*
 * Searches a remote web service for listings that match a term passed in by the caller, stores the
 * results in the local "cadastros" table and shows them as a list. onCreate reads the service base
 * address from the local config and starts a background task. That task runs BuscaDados, which
 * builds the request URL and calls JSONFile to fetch the JSON and insert the rows; the list is
 * then built from the table on the UI thread. Fields hold the shared state between steps: the
 * parallel row arrays, the counters and the sort order kept in the config table.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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

/**
 * List screen that keeps one result row per position in five parallel arrays (empresas,
 * distancias, sitopen, cidades, bairros), all sized to maxreg and all indexed by contador. The
 * intent must carry "pesquisa" and "tipopesquisa": both are dereferenced without null checks.
 */
public class menu_cadastro extends ListActivity {
    Cursor cursor;
    String nomelista;
    Cursor cursortemp1;
    String ativ ="";
    String texto_busca = "";
    /**
     * Local database holding the service base address, the sort setting and the cadastros table
     * that each search rebuilds.
     */
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;

    /**
     * Second local database; its config and login tables supply the user's city, district code,
     * guide and entity ids used to build the request.
     */
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    String bairrousuario = "00";
    String cidadeusuario = "00";
    String nome;
    String dst;
    String pesquisa;
    String tipopesquisa;
    String codguia;
    String guia;
    String cli;
    String fotos;
    String tele;
    String erro;

    String linhaextrachamada;
    String bairro;
    String cidade;
    String bairrocod;
    String andautonum;
    String appendix;
    String tipoad;
    String linhaextra ="";
    String remissivo ="";

    ProgressDialog pd;
    /**
     * Number of records the server reported for the last successful search, before maxreg is
     * padded.
     */
    int reglidos = 0;
    /**
     * Row capacity of the arrays: the server's count plus two, plus one more if a cross-reference
     * text is present, never below 20; it is also where the filler loop stops.
     */
    int maxreg;
    String ordenacao="nome";
    /**
     * Next free array position; position 0 always holds the "ORDENADO POR" header row.
     */
    int contador = 0;
    String[] distancias;
    String[] sitopen;
    String[] empresas;
    String[] bairros;
    String[] cidades;
    int contador_empresas = 0;
    /**
     * Stays "0" for every row count the filler loop can reach, so the call-to-action row can be
     * written at position 14.
     */
    String Anuncie = "0";
    String bairrostatus = "N3";

    String filtro= "";
    String opcaodetalhe = "1";
    String selectedValue = "";
    String acaoseguinte = "Home";
    int index = 0;
    String proximos;
    String msggps = "NãO";
    String cadastrotipo = "";
    /**
     * Base address of the web service; each request URL appends "services/..." to it.
     */
    String conexdb = "";

    private String URL_WS;
    private String page;
    String ret_info ="";
    /**
     * Left empty until a server reply has been parsed, then set to "NãO"; onPostExecute reads an
     * empty value as a failed fetch or parse.
     */
    String erro_conexao ="";
    String userid;
    String entidade_id;
    Double dstnumber;
    String open;


    /**
     * Reads the service address first, because BuscaDados needs it to build the URL. The progress
     * dialog is shown before the task starts and is dismissed only in onPostExecute.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the config read fails, conexdb stays empty and the request URL starts with
            // "services/..." alone, which makes the fetch fail later.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb  = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }finally {
            bancodados.close();
        }
        linhaextrachamada = getString(R.string.linhaextrachamada);
        // Obter a passagem dos dados
        pesquisa = getIntent().getStringExtra("pesquisa");
        // No null check here: a missing "pesquisa" extra throws in setTitle, and a missing
        // "tipopesquisa" extra throws later inside BuscaDados.
        tipopesquisa = getIntent().getStringExtra("tipopesquisa");
        setTitle(pesquisa.toUpperCase());
        Log.d("WSX ACTITIVY", "********************* MENU_CADASTRO");
        pd = ProgressDialog.show(this, "", "Buscando " + pesquisa.toUpperCase(), true, false);
        new loadPageTask().execute();
        // With the debug string set to "On", the screen title shows the activity name instead of
        // the search term.
        if (getResources().getString(R.string.msgerrodebug).equals("On")) {
            setTitle("menu_cadastro");
        }else {setTitle(pesquisa);}
    }

    /**
     * Runs on the background thread, called from loadPageTask.doInBackground. It prepares the
     * search text, empties cadastros, gathers the user's ids and picks one of four URLs before
     * handing off to JSONFile.
     */
    public void BuscaDados() {

        //TRATA AJUSTE PARA NÃO QUEBRAR BUSCA POR CARACTERE ESPECIAIS.
        texto_busca = pesquisa;
        // Accented vowels, ç and ñ are mapped to plain uppercase letters, so "café" becomes
        // "cafE". Other characters are sent as they are.
        texto_busca = texto_busca.replaceAll("[àáâãäÀÁÂÃÄ]", "A");
        texto_busca = texto_busca.replaceAll("[èéêëÈÉÊË]", "E");
        texto_busca = texto_busca.replaceAll("[ìíîïÌÍÎÏ]", "I");
        texto_busca = texto_busca.replaceAll("[òóôõöÒÓÔÕÖ]", "O");
        texto_busca = texto_busca.replaceAll("[ùúûüÙÚÛÜ]", "U");
        texto_busca = texto_busca.replaceAll("[çÇ]", "C");
        texto_busca = texto_busca.replaceAll("[ñÑ]", "N");
        // Spaces are the only characters percent-encoded; "pão doce" ends up as "pAO%20doce".
        texto_busca = texto_busca.replaceAll(" ", "%20");
        texto_busca = texto_busca.replaceAll("é", "E");

        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        //limpar tabela
        try {
            // Rows from the previous search are dropped first, so the table only ever holds the
            // current result set.
            bancodados.execSQL("DELETE FROM cadastros");
        } catch (Exception e) {
            erro ="del cadastros" + e.toString();
            Cadastro_nok();
        }
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        // The user settings are read only when the table has exactly one row; otherwise
        // bairrousuario and cidadeusuario keep "00" and the ids stay null, and null is then
        // concatenated into the URL.
        cursor = bancodadosusuario.rawQuery("SELECT guia,editora,bairro,bairro_cod,cidade,free1  FROM config", null);
        if (cursor.getCount()  == 1) {
            cursor.moveToFirst();
            bairrousuario = cursor.getString(cursor.getColumnIndexOrThrow("bairro_cod"));
            cidadeusuario = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
            cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            guia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            opcaodetalhe = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
        }
        // An "editora" value of 7 or 10 chooses the supplier URLs, which add the user's entity id
        // as "filtro"; any other value chooses the guide URLs, which send "guia" instead.
        if ("7".equals(cli) || "10".equals(cli) ) {
            cadastrotipo ="FORNECEDOR";
        }else{
            cadastrotipo ="GUIA";
        }
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        // Both filtro and entidade_id take the same entidade_id column; userid comes from
        // login.free1.
        cursor = bancodadosusuario.rawQuery("SELECT free1,entidade_id FROM login", null);
        if (cursor.getCount()  == 1) {
            cursor.moveToFirst();
            filtro = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            entidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
        }
        bancodadosusuario.close();

        // "atividade" searches go to the by-activity endpoint; any other tipopesquisa value uses
        // the direct-search endpoint.
        if (cadastrotipo.equals("FORNECEDOR")) {
            if (tipopesquisa.equals("atividade")) {
                URL_WS = conexdb + "services/ret_busca_poratividade10.php?" +
                        "codguia=" + codguia +
                        "&userid=" + userid +
                        "&cli=" + cli +
                        "&filtro=" + filtro +
                        "&busca=" + texto_busca;
            }else {
                URL_WS = conexdb + "services/ret_busca_direta9a.php?" +
                        "codguia=" + codguia +
                        "&userid=" + userid +
                        "&cli=" + cli +
                        "&codguia=" + codguia +
                        "&filtro=" + entidade_id +
                        "&busca=" + texto_busca;
            }
            Log.d("WSX", URL_WS);
        }else {
            if (tipopesquisa.equals("atividade")) {
                URL_WS = conexdb + "services/ret_busca_poratividade10.php?" +
                        "codguia=" + codguia +
                        "&userid=" + userid +
                        "&cli=" + cli +
                        "&guia=" + guia +
                        "&busca=" + texto_busca;
            }else {
                URL_WS = conexdb + "services/ret_busca_direta9a.php?" +
                        "codguia=" + codguia +
                        "&userid=" + userid +
                        "&cli=" + cli +
                        "&codguia=" + codguia +
                        "&busca=" + texto_busca;
            }
            Log.d("WSX", URL_WS);
        }
        // Fetching, parsing and inserting all happen inside JSONFile; its failures are caught
        // there and reported only through erro, erro_conexao and ret_info.
        JSONFile(URL_WS);

        bancodados.close();
        bancodadosusuario.close();
    }

    /**
     * Builds the row arrays from the cadastros table on the UI thread. It runs after a successful
     * search and again after each change of sort order, so it rewrites the arrays from position 0.
     */
    public void MontaPagina() {
        // The handle is closed and reopened so that a fresh connection is used, whichever path
        // left it open or closed.
        bancodados.close();
        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        contador =0;
        cursor = bancodados.rawQuery("select ordenacao,vezes from config", null);
        if (cursor.getCount()  == 1) {
            cursor.moveToFirst();
            ordenacao =cursor.getString(cursor.getColumnIndexOrThrow("ordenacao"));
            Log.d("WSX1 ORDEN CONFIG ", ordenacao);
        }

        // Position 0 is a header row with distance "0" and status "ND"; a click on it toggles the
        // sort order.
        distancias[contador] ="0";
        sitopen[contador] ="ND";
        bairros[contador] ="";
        empresas[contador]  ="ORDENADO POR";
        cidades[contador]  ="";
        contador = contador +1;

        // ACRESCENTAR VALOR ALTO NOS CASOS IGUAL A 99999
        cursor = bancodados.rawQuery("select * from cadastros order by cidade,dstnumber COLLATE UNICODE", null);
        while( cursor.moveToNext()) {
            String cidade_auxiliar = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
            //Sem distancia: recebe a maior distancia da mesma cidade + 1
            if (cursor.getString(cursor.getColumnIndexOrThrow("dst")).equals("99999")) {
                Double novo_dst;
                cursortemp1 = bancodados.rawQuery("select nome,dst,dstnumber from cadastros where dst<>'99999' and cidade=? order by dstnumber desc limit 1", new String[]{cidade_auxiliar});
                if (cursortemp1.getCount() == 1) {
                    cursortemp1.moveToFirst();
                    Log.d("WSX","novo ultima dst :" + cursortemp1.getString(cursortemp1.getColumnIndex("nome")) + " " + cursortemp1.getString(cursortemp1.getColumnIndex("dst")));
                    // The stored dst text is read as a localized number: dots are removed and the
                    // comma becomes the decimal point, so "1.234,5" gives 1234.5 and then 1235.5
                    // after adding 1.
                    novo_dst = Double.valueOf(cursortemp1.getString(cursortemp1.getColumnIndex("dst")).replace(".","").replace(",",".")) +1;
                }else{
                    // When no row in the same city has a known distance, the sentinel value stays
                    // as the sort key.
                    novo_dst = 99999.0;
                }
                Log.d("WSX","novo ultima dst :" + novo_dst );
                bancodados.execSQL("UPDATE cadastros set dstnumber=" + String.valueOf(novo_dst) + " where autonum=" + cursor.getInt(cursor.getColumnIndexOrThrow("autonum")) );
            }
        }
        // The sort column comes from config: "nome" or "dstnumber". It is concatenated into the
        // SQL, not bound as a parameter.
        String parametros = ordenacao;
        // SE FOR ALFABETICO AGRUPA PELA CIDADE E NOME, SE PROXIMIDADE USA O PARAMETRO DE ORDENAÇÃO DE PROXIMIDADE
        if (ordenacao.equals("nome") && "52".equals(codguia) ) {
            parametros = "cidade,nome";
        }
        cursor = bancodados.rawQuery("select * from cadastros order by " +  parametros + " COLLATE UNICODE", null);
        Log.d("WSX ORDENACAO ", ":select * from cadastros order by " +  parametros + " COLLATE UNICODE");
        while( cursor.moveToNext()) {
            Log.d("WSX registro ciade: ", ":" + cursor.getString(cursor.getColumnIndexOrThrow("cidade"))+ " / dstnumber: " + cursor.getString(cursor.getColumnIndexOrThrow("dstnumber")));
            // Proximity code put into each row: 5 = another city, 3 = the user's city, 1 = the
            // user's city and district. A row with an empty city is forced to 3.
            bairrostatus = "5";
            if (cidadeusuario.equalsIgnoreCase(cursor.getString(cursor.getColumnIndexOrThrow("cidade")))) {
                bairrostatus = "3";
            }
            if (bairrousuario.equalsIgnoreCase(cursor.getString(cursor.getColumnIndexOrThrow("bairrocod")))) {
                if (cidadeusuario.equalsIgnoreCase(cursor.getString(cursor.getColumnIndexOrThrow("cidade")))) {
                    bairrostatus = "1";
                }
            }

            //TRATA CADASTROS SEM CIDADE
            if (cursor.getString(cursor.getColumnIndexOrThrow("cidade")).equals("")) {
                bairrostatus = "3";
            }
            //TRATA TIPO IMAGEM DA LISTA
            if (cursor.getString(cursor.getColumnIndexOrThrow("tele")).equals("SIM")) {
                if (cursor.getString(cursor.getColumnIndexOrThrow("fotos")).equals("True")) {
                    appendix = "9";
                }else{
                    appendix = "1";
                }
            }else {
                if (cursor.getString(cursor.getColumnIndexOrThrow("fotos")).equals("True")) {
                    appendix = "8";
                }else{
                    appendix = "0";
                }
            }
            Log.d("WS DST CONTADOR", ":" + contador);
            //TRATA DISTANCIAS
            distancias[contador] =  cursor.getString(cursor.getColumnIndexOrThrow("dst"));
            sitopen[contador] =  cursor.getString(cursor.getColumnIndexOrThrow("sitopen"));
            bairros[contador] =  cursor.getString(cursor.getColumnIndexOrThrow("bairro"));

            // Each row becomes one string, built by plain concatenation with no separators: icon
            // code, tipoad, andautonum, district code, proximity code, then the name. This string
            // is what a click passes on to the detail screen.
            empresas[contador]  =  appendix + cursor.getString(cursor.getColumnIndexOrThrow("tipoad")) + cursor.getString(cursor.getColumnIndexOrThrow("andautonum"))+  cursor.getString(cursor.getColumnIndexOrThrow("bairrocod"))+ bairrostatus + cursor.getString(cursor.getColumnIndexOrThrow("nome"));
            cidades[contador]  =  cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
            Log.d("WS", "CONTADOR:" + contador);
            Log.d("WS", empresas[contador]);
            Log.d("WS", cidades[contador]);
            Log.d("WS", bairros[contador]);
            contador++;

        }
        cursor.close();
        // Marks where real rows end (header plus data). The "Veja também" row is placed relative
        // to this position.
        contador_empresas = contador;
        // LINHA EXTRA CASO A QUANTIDADE MINIMA NÃO FOR ATINGIDA.
        do{
        linhaextra = "";
        if ( contador < 0) {
            linhaextra = "0909999999993" + getString(R.string.linhaextrachamada);
            Anuncie = "1";
        }else if (contador < 14){
            linhaextra = "0909999999993 ";
        }else{
            // The call-to-action text is written only at position 14, so lists with more real rows
            // than that never show it.
            if (contador == 14 || contador == maxreg ){
                if (Anuncie.equals("0")) {
                    linhaextra = "0909999999993" + getString(R.string.linhaextrachamada);
                }else{
                    linhaextra = "0909999999993 ";
                }
            }else{
                linhaextra = "0909999999993 ";
            }
        }
        // A non-empty cross-reference replaces the filler one place after the last real row; with
        // contador_empresas 6 it lands at position 7.
        if (!remissivo.equals("")) {
            if (contador == contador_empresas+1) {
                linhaextra = "0r09999999993Veja também<br>" + remissivo;
            }
        }
        // Filler rows leave cidades and bairros at the empty strings set in JSONFile. Because the
        // loop is a do-while, at least one filler row is always written.
        empresas[contador]  = linhaextra;
        distancias[contador] =  "0";
        sitopen[contador] ="ND";
        contador++;
        }while(contador<maxreg);
        if (contador == 0) {
            AvisoBusca();
        }
        // The adapter receives the arrays themselves plus the current sort mode.
        setListAdapter(new AdapterCadastro(this, empresas, distancias, sitopen, cidades, bairros, ordenacao));
        final ProgressDialog loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Aguarde, por favor ...");
        loadingDialog.show();
        loadingDialog.dismiss();

    }

    /**
     * Dispatches on the text of the clicked row: header, cross-reference, the two kinds of
     * call-to-action, the blank filler, or a real listing.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        selectedValue = (String) getListAdapter().getItem(position);
        // Only the header starts with this text; real rows start with an icon digit.
        if (selectedValue.startsWith("ORDENADO " )) {
            MudarOrdenacao();
        }else if (selectedValue.contains("Veja também"))  {
            try {
                Intent it = new Intent(this, menu_cadastro.class);
                // "0r09999999993Veja também<br>" is 28 characters long, so cutting at 28 leaves
                // only the cross-reference text, which becomes the new activity search.
                String pesquisalink = selectedValue.substring(28, selectedValue.length());
                it.setAction(Intent.ACTION_MAIN);
                it.putExtra("pesquisa",  pesquisalink);
                it.putExtra("tipopesquisa",  "atividade");
                startActivity(it);
            } catch (Exception e) {
                MensagemAlerta("Erro Banco de Dados", "Erro ao puxar cadastro da atividade " + selectedValue + erro);
            }

        }else if (selectedValue.equals("0909999999993" + getString(R.string.linhaextrachamada)) && getString(R.string.linhaextrachamada).contains("gratuitamente"))   {
            try {
                Intent it = new Intent(this, Aviso2.class);
                it.setAction(Intent.ACTION_MAIN);
                startActivity(it);
            } catch (Exception e) {
                MensagemAlerta("Erro Banco de Dados", "Erro ao acessar esta informação " + selectedValue + e);
            }
        }else if (selectedValue.equals("0909999999993" + getString(R.string.linhaextrachamada)) && getString(R.string.linhaextrachamada).contains("Saiba +"))  {
            try {
                Intent it = new Intent(this, Aviso2a.class);
                it.setAction(Intent.ACTION_MAIN);
                startActivity(it);
            } catch (Exception e) {
                MensagemAlerta("Erro Banco de Dados", "Erro ao acessar esta informação " + selectedValue + e);
            }
        }else if (selectedValue.equals("0909999999993 "))  {
            Toast.makeText(this, "Nenhua opção selecionada." , Toast.LENGTH_SHORT).show();
        }else {
            // Any other row is taken as a listing and its encoded string is passed on.
            Cadastro_Detalhe2();
        }

    }

    //chama proxima ativyade
    public void Cadastro_Detalhe2() {
        // Passes the encoded row string, the current sort mode and this screen as the origin to
        // the detail activity.
        try {
            Intent it = new Intent(this, CadastroDetalhe2.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("cadastro_nome", selectedValue);
            it.putExtra("ordenacao", ordenacao);
            it.putExtra("origem", "menu_cadastro");
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir Patro Ativ." + e);
        }
    }
    /**
     * Plain dialog with a single button that only closes it.
     */
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle(titulo);
        alerta.setMessage(msg);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }


    /**
     * Fetches the URL, parses the reply and fills cadastros. It also sizes and clears the row
     * arrays, which MontaPagina then writes into. The expected reply is an object whose "retorno"
     * array has one entry per listing; the first entry also carries "maxreg", "ri" and "ro".
     */
    private void JSONFile(String url){
        String sql;

        try {
            contador = 0;
            contador_empresas = 0;
            GetHttp get_http = new GetHttp(url);
            // GetHttp swallows its own errors and leaves page empty. Parsing an empty page then
            // throws, so erro_conexao stays empty and onPostExecute shows the "no result" dialog.
            page = get_http.page;
            // Each array entry is read as text and parsed again, so entries may arrive as JSON
            // objects or as strings that contain JSON.
            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();

            JSONArray jArray = jsonObject.getJSONArray("retorno");
            JSONObject json_data2 = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            // A non-numeric maxreg throws here, before erro_conexao is set, and the result is
            // handled the same way as a failed fetch.
            maxreg = Integer.valueOf(json_data2.getString("maxreg"));
            ret_info = json_data2.getString("ri");
            Log.d("WSX", "maxreg " + maxreg);
            Log.d("WSX", "ret_info " + ret_info);
            // Set as soon as the first entry parses, whether ri reports success or failure;
            // onPostExecute then checks ri and maxreg.
            erro_conexao = "NãO";
            if (ret_info.toUpperCase().equals("SUCCESS")) {
                reglidos = maxreg;
                if (maxreg >= 1) {
                    // Two extra positions are for the header and at least one filler row, and one
                    // more is added for the cross-reference. Example: 30 listings with "ro"
                    // present give 33, while 5 listings give 7, which is raised to the minimum of
                    // 20.
                    maxreg = maxreg + 1 + 1;
                    if (!json_data2.getString("ro").equals("")) {
                        maxreg = maxreg +1;
                    }
                    if (maxreg < 20) {
                        maxreg = 20;
                    }
                    // The arrays are allocated only when at least one record is reported. With
                    // maxreg below 1 they stay unallocated, and onPostExecute sends that case to
                    // AvisoBusca instead of MontaPagina.
                    empresas = new String[maxreg];
                    distancias = new String[maxreg];
                    sitopen = new String[maxreg];
                    cidades = new String[maxreg];
                    bairros = new String[maxreg];
                    for (int j = 0; j < maxreg; j++) {
                        empresas[j] = "";
                        distancias[j] = "";
                        sitopen[j] = "";
                        cidades[j] = "";
                        bairros[j] = "";
                    }
                    Log.d("WSX", "maxreg " + maxreg);
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    // The number of rows inserted follows the array length, not maxreg.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = (JSONObject) new JSONTokener(jArray.getString(i)).nextValue();
                        fotos = json_data.getString("fotos");
                        // Overwritten on every entry, so the cross-reference of the last entry is
                        // the one kept.
                        remissivo = json_data.getString("ro");
                        tele = json_data.getString("tele");
                        dst = json_data.getString("dst");
                        open = json_data.getString("open");
                        // A known distance on any entry sets msggps to "SIM"; the values 99999,
                        // 99998 and 0 are treated as no distance.
                        if (!dst.equals("99999") && !dst.equals("99998") && !dst.equals("0")) {
                            msggps = "SIM";
                        }
                        // Only the comma is converted here, so "2,5" gives 2.5. Text that does not
                        // parse falls back to 99999.99, which sorts these rows last by distance.
                        try {
                        dstnumber = Double.valueOf(dst.replace(",","."));
                        }catch (Exception e) {
                            Log.d("WS", "erro double dst " + dst + e.toString());
                            dstnumber = 99999.99;
                        }
                        Log.d("WSS", "dst: " + dst);
                        Log.d("WSS", "dstUMBER: " + dstnumber);
                        cidade = json_data.getString("cd");
                        bairro = json_data.getString("br");
                        bairrocod = json_data.getString("bc");
                        andautonum = json_data.getString("andautonum");
                        nome = json_data.getString("nome");
                        tipoad = json_data.getString("tipoad");
                        sql = "INSERT INTO cadastros (tipoad,nome,andautonum,dst,sitopen," +
                                "dstnumber,fotos,remissivo,tele,cidade,bairro,bairrocod) " +
                                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
                        // Values are bound as parameters. The server's "open" field is stored in
                        // the sitopen column.
                        bancodados.execSQL(sql, new Object[]{tipoad, nome, andautonum, dst, open, dstnumber, fotos, remissivo, tele, cidade, bairro, bairrocod});
                        Log.d("WSX", sql);

                    } //END FOR

                }
                Log.d("WSX", "Sincronizado com sucesso");
            } //END SUCCESS


        } catch (Exception e) {
            Log.d("WS", e.toString());
            erro = "json " + e.toString();
        }
    }

    /**
     * Opens the generic notice screen with a no-connection message plus the stored error text.
     * BuscaDados calls it when the table cannot be emptied, and the search still continues
     * afterwards.
     */
    public void Cadastro_nok() {
        try {
            Intent it = new Intent(this, Aviso.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("msg", "Não foi possível acessar a internet neste momento, verifique sua conexão." + erro);
            it.putExtra("acaoseguinte", acaoseguinte);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }

    }

    /**
     * Opens the "no results" notice, asking it to return to the search screen, and closes this
     * list.
     */
    public void AvisoBusca() {
        try {
            Intent it = new Intent(this, AvisoPlus.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("msg", "Não achei qualquer resultado para sua procura, por favor tente novamente.");
            it.putExtra("acaoseguinte", "Busca");
            it.putExtra("msgadm",  "menu_cadastro");
            it.putExtra("lojaid",  0);
            startActivity(it);
            finish();
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível abrir aviso" + e);
        }
    }

    /**
     * Toggles the stored sort mode between "nome" and "dstnumber", reading the current value from
     * config first, and then rebuilds the list from the table without a new server request.
     */
    public void MudarOrdenacao() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select ordenacao,vezes from config", null);
            if (cursor.getCount()  == 1) {
                cursor.moveToFirst();
                ordenacao =cursor.getString(cursor.getColumnIndexOrThrow("ordenacao"));
            }
            // Any value other than "nome" is treated as proximity, so the toggle always ends on
            // one of the two known modes.
            if (ordenacao.equals("nome")) {
                bancodados.execSQL("UPDATE config set ordenacao='dstnumber'");
                Log.d("WSX1", "trocar ordenacao para proximidade");
            }else{
                bancodados.execSQL("UPDATE config set ordenacao='nome'");
                Log.d("WSX1", "trocar ordenacao para alfabetica");

            }
            bancodados.close();
            MontaPagina();
        } catch (Exception e) {
            MensagemAlerta("Erro","Não foi possível ordenar" );
        }
    }

    /**
     * Dialog whose button closes this screen, used when a search returns nothing usable.
     */
    public void MensagemAlertaVoltar(String msg) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(msg);
        alerta.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alerta.show();
    }

    //*****************************************************************************************************************************************************************
    class GetHttp {
        /**
         * Holds the full response body, with the platform line separator after each line. It stays
         * empty if any step of the request fails.
         */
        public String page = "";
        /**
         * Blocking HTTP GET that runs inside the constructor, so it must run off the main thread,
         * as it does through loadPageTask. Errors are logged and not rethrown, even though the
         * constructor declares Exception.
         */
        public GetHttp(String URL) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                // The buffer is logged again after every line, so each log entry contains the
                // whole response read so far.
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception e) {
                Log.d("GetHttp", e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.d("GetHttp", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Runs the search off the UI thread and then chooses, on the UI thread, which screen or dialog
     * to show.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting to empty lets onPostExecute tell whether JSONFile ever parsed a reply.
            erro_conexao = "";
        }

        /**
         * Network and database work both run here; all UI work waits for onPostExecute.
         */
        @Override
        protected Void doInBackground(String... param) {
            //Realiza a busca do JSON
            BuscaDados();
            return null;
        }

        /**
         * Order of checks: no parsed reply, then a FAILURE status, then zero records, then build
         * the list. Example: a SUCCESS reply with maxreg 0 reaches AvisoBusca.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // An empty value means the fetch or the first parse failed, so the user gets a dialog
            // that closes the screen.
            if (erro_conexao.equals("")){
                MensagemAlertaVoltar("Não foi possível localizar um resultado para esta busca.");
            }else if (ret_info.toUpperCase().equals("FAILURE")) {
                MensagemAlertaVoltar("Não foi possível localizar um resultado para esta busca.");
            }else if (maxreg < 1) {
                AvisoBusca();
            }else {
                MontaPagina();
            }
        }
    }

}
