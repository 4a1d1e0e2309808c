/*
 * Lets the user pick a source/guide from a list fetched from a web service and saves the choice
 * locally. onCreate reads the service base address from the config table of the MiveRio database,
 * fetches JSON synchronously through GetHttp and JSONFile, and binds the result to AdapterFontes.
 * JSONFile fills five parallel arrays indexed by record. A list click looks the chosen name up in
 * those arrays, writes the matching codigo and codigo_cliente into the config table of the Usuario
 * database, then Sair opens the next screen. A fetch or parse failure goes to Cadastro_nok, which
 * opens the Aviso screen.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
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

public class ConfigFonte extends ListActivity {
    int contador = 0;
    String guiaselecionado = "";
    String editoraselecionada = "";
    Cursor cursor;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    String userid ="";
    private ProgressDialog pd;
    private String page;
    private String URL_WS;
    String acaoseguinte = "Home";
    String conexdb = "";
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    /**
     * Record count announced by the server; it sizes the arrays and bounds the lookup in
     * onListItemClick.
     */
    int maxreg;
    /**
     * Parallel arrays: index i in each one holds a field of the same record i.
     */
    String[] guia;
    String[] codigo;
    String[] codigo_cliente;
    String[] guia_name;
    String[] descricao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // Only the first row of config is read; if the table is empty or missing, the
            // exception is caught and conexdb stays empty.
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }finally {
            bancodados.close();
        }
        MensagemAlerta("Abrangência:","Selecione a Editora / Região abrangida para consulta");
        // If conexdb is empty this is only a relative path, so the request fails inside GetHttp,
        // page stays empty, parsing throws and the Aviso route is taken.
        URL_WS = conexdb + "services/ret_busca_fontes.php?userid="+userid;
        // The fetch below runs on the main thread, where the platform refuses network access
        // unless the thread policy permits it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        run_busca_remoto(); //--------PEGAR FONTES / GUIAS---------

        // A failed fetch has already opened the Aviso screen (Cadastro_nok), so this one closes.
        if (guia == null) {finish(); return;}
        // A single record is listed as it is. A blank second entry is taken as "no sources", so
        // the Aviso screen opens and this activity finishes.
        if (guia.length > 1 && guia[1].equals("")){
            finish();
            acaoseguinte = "Home";
            Cadastro_nok();
        }

        // The same arrays passed here are searched again on click, so they must stay unchanged
        // while the list is shown.
        AdapterFontes adapter = new AdapterFontes(this, guia_name, codigo, descricao);
        setListAdapter(adapter);
    }

    protected void onListItemClick (ListView l, View v, int position, long id){
        String selecao = (String) getListAdapter().getItem(position);
        Toast.makeText(this, selecao, Toast.LENGTH_SHORT).show();
        // An item equal to a single space is ignored: nothing is saved and no screen opens.
        if (!selecao.equals(" ")) {
            // Linear scan over the first maxreg names; if several records share the name the last
            // match wins, and if none matches the previous values (initially empty strings) are
            // saved.
            for (int i=0; i <= maxreg - 1; i++) {
                if (guia_name[i].equals(selecao)) {
                    guiaselecionado = codigo[i];
                    editoraselecionada = codigo_cliente[i]; //codigo_cliente (web) = editora (emulador)
                }
            }
            try {
                bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
                // There is no WHERE clause, so every row of config receives the values.
                String sql = "UPDATE config set guia =?,editora=?";
                bancodadosusuario.execSQL(sql, new Object[]{guiaselecionado, editoraselecionada});
            } catch (Exception e) {
                MensagemAlerta("Erro Banco de Dados", "Não foi possível gravar config. do bairro" + e);
            } finally {
                bancodadosusuario.close();
                // Sair sits in finally, so navigation happens even when the write failed and the
                // error alert was shown.
                Sair();
            }
        }
    }

    public void run_busca_remoto(){
        try{
            JSONFile(URL_WS);
        }catch(Exception ex) {
            Log.e("WS",ex.toString());
            setTitle("Erro...run busca remoto");
            Cadastro_nok();
        }
    }

    class GetHttp {
        public String page = "";
        /**
         * The whole GET runs in the constructor; any failure is only logged, and page then stays
         * an empty string.
         */
        public GetHttp(String pagina) throws Exception {
            BufferedReader br = null;
            try{
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter("http.useragent", "android");
                HttpGet httpget = new HttpGet();
                httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
                httpget.setURI(new URI(pagina));
                HttpResponse resp = httpClient.execute(httpget);
                br = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String LS = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                // Each line gets the platform line separator appended, and the log prints the
                // whole buffer so far on every line.
                while((line = br.readLine()) != null) {sb.append(line + LS);Log.d("GetHttp", sb.toString());}
                br.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                this.page = sb.toString();
            } catch (Exception ex) {Log.e("GetHttp", ex.toString());
            } finally {
                try{
                    if(br != null)br.close();
                }catch (IOException ex){Log.e("GetHttp", ex.toString());}
            }
        }
    }

    private void JSONFile(String URL) {
        try {
            this.page = new GetHttp(URL).page;
            JSONObject json = (JSONObject) (new JSONTokener(this.page)).nextValue(); //obj principal
            JSONArray retorno = json.getJSONArray("retorno");//objeto retorno
            // Element 0 of retorno supplies maxreg here and is also read as the first record in
            // the loop below.
            JSONObject pagina1 = (JSONObject) (new JSONTokener(retorno.getString(0)).nextValue()); //pagina principal
            String maxreg_string = pagina1.getString("maxreg");
            maxreg = Integer.valueOf(maxreg_string);

            // For example, maxreg "3" with two records leaves slot 2 as "" in every array because
            // of the blanking loop. A non-numeric maxreg throws NumberFormatException, which is
            // caught below.
            guia = new String[maxreg];
            codigo = new String[maxreg];
            codigo_cliente = new String[maxreg];
            guia_name = new String[maxreg];
            descricao = new String[maxreg];

            for (int j = 0; j < maxreg; j++){
                guia[j] = "";
                codigo[j] = "";
                codigo_cliente[j] = "";
                guia_name[j] = "";
                descricao[j] = "";
            }
            // The loop bound is the length of retorno, not maxreg, so more records than maxreg
            // throws ArrayIndexOutOfBoundsException; it is caught below, Aviso opens, and the
            // arrays stay allocated with the records read so far.
            for (int i = 0; i < retorno.length(); i++) //Registros
            {
                JSONObject jsonSwitch = (JSONObject) (new JSONTokener(retorno.getString(i)).nextValue());
                guia[i]  = jsonSwitch.getString("guia");
                codigo[i] = jsonSwitch.getString("codigo");
                codigo_cliente[i] = jsonSwitch.getString("codigo_cliente"); //web
                guia_name[i] = jsonSwitch.getString("guia_name");
                descricao[i] = jsonSwitch.getString("descricao");
            }

        } catch (Exception e) {
            // Errors end here, so onCreate learns of a failure only by finding guia still null.
            Cadastro_nok();
        }
    }

    public void MensagemAlerta(String nomealerta, String mensagem){
        AlertDialog.Builder alerta = new AlertDialog.Builder(ConfigFonte.this);
        // The listener is null, so ok only dismisses the dialog.
        alerta.setTitle(nomealerta).setMessage(mensagem).setNeutralButton("ok", null);
        alerta.show();
    }//Fim mensagemalerta

    public void Sair (){
        // Editora code "7" opens Login; every other value, including an empty one, opens
        // GeoCaptura. Both screens receive an empty login_usuario.
        if (editoraselecionada.equals("7")){
            try{
                Intent it=new Intent(ConfigFonte.this, Login.class);
                it.setAction(Intent.ACTION_MAIN);
                it.putExtra("login_usuario", "");
                startActivity(it); //Fim Login
            }catch (Exception e){
                MensagemAlerta("Erro","Erro ao abrir." + e);
            }
        } else{
            try{
                Intent it=new Intent(ConfigFonte.this, GeoCaptura.class);
                it.setAction(Intent.ACTION_MAIN);
                it.putExtra("login_usuario", "");
                startActivity(it);
            }catch (Exception e){
                MensagemAlerta("Erro","Erro ao abrir." + e);
            }
        }
    }

    public void Cadastro_nok(){
        //tela de nao cadastro(RECARREGAR) - Tela Erro (intent)
        try{
            Intent it=new Intent(ConfigFonte.this, Aviso.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("msg", "Não foi possível acessar a internet neste momento, verifique sua conexão.");
            // Forwards acaoseguinte to Aviso; it holds "Home" on every path shown here.
            it.putExtra("acaoseguinte", acaoseguinte);
            startActivity(it); //Fim
        }catch (Exception e){
            MensagemAlerta("Erro","Erro ao abrir." + e);
        }
    }

}
