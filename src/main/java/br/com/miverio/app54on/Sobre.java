/*
 * An about screen. On creation it reads configuration, login, shop and last-store data from two
 * local SQLite databases into fields, closes both, and fills text views with disclaimer, credits,
 * version, user, buyer and seller sections built as small HTML snippets. Three buttons use those
 * fields: two open browser pages keyed by the guide code and user id, and one starts the Editoras
 * activity. Last, it requests a JSON web service on a background thread, parses the reply there,
 * and then sets the editoras button visible on the UI thread when the reply allows it.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class Sobre extends Activity {

    /**
     * Defaults of "" let the later TextUtils.isEmpty checks treat a missing or multi-row table as
     * an absent buyer or seller section.
     */
    String ecomlojaid = "";
    String ecomlojanome = "";
    String ecomuserid = "";

    Cursor cursor;
    public Context context;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    String userid;
    String versaodb;
    String versaoapp;
    String url = "";
    /**
     * Overwritten by processarJsonLer, and TaskJsonLerPostExecute compares it case-sensitively
     * with "SUCCESS", so this initial value never shows the editoras button.
     */
    String ret_info = "Failure";

    String erroconexao = "NÃO";

    protected TextView TextoDisclaimer;
    protected TextView TextoRemover;
    protected TextView TextoContato;
    protected TextView TextoUserId;
    protected TextView TextoCreditosCapa;
    protected TextView TextoCreditosGuia;
    protected TextView appver;

    int lojaid;
    String classe;
    String opcaodetalhe; // free1
    String codigo;

    String nome ="";
    int admin = 0;
    String codguia = "";
    String guialogado;
    String entidade_id;
    String hbeditora;
    String hbguia;

    private String page;

    Button bt_editoras;
    Button button;
    /**
     * Set only from a reply entry whose ret_info is SUCCESS; the editoras button needs exactly
     * "1".
     */
    String architect = "";


    String txtremover = "Se você é proprietário, responsável ou representante de algum estabelecimento ou profissional cadastrado no nosso guia e quer solicitar a remoção do seu cadastro, aperte o botão REMOVER e você será direcionado para nossa página de Política de Privacidade onde você pode solicitar a sua remoção.";
    String txtcontato = "Caso queira mais informações, acesse nossa página de contato no site.";

    String URL_WS;
    private static final String TAG = "WSX";
    int versaonumero;
    /**
     * If reading config fails, these stay "", so URL_WS becomes "services/ret_sobre.php?...",
     * which has no protocol; new URL then throws, and the background catch logs it.
     */
    String conexdb = "", urlasp = "";
    String msgerrodebug = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sobre);

        Log.d(TAG, "*************** SOBRE *************");

        bt_editoras = (Button) findViewById(R.id.buttoneditoras);

        //Acessa o banco de dados
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb,urlasp from config", null);
            // On an empty config table moveToFirst returns false and the next getString throws,
            // which lands in the catch below and only logs.
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            urlasp = cursor.getString(cursor.getColumnIndexOrThrow("urlasp"));
        } catch (Exception ee) {
            Log.d(TAG, "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        String disclaimer = getResources().getString(R.string.sobre);
        String creditoscapa = getResources().getString(R.string.creditoscapa);
        String creditosguia = getResources().getString(R.string.creditosguia);

        //Acessa o banco de dados usuário
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
        // Values are read only when login has exactly one row; zero or several rows leave nome "",
        // admin 0 and the rest null, which show as "null" in the HTML below.
        cursor = bancodadosusuario.rawQuery("select nome,admin,free1,free4,entidade_id,codigo from login", null);
        int resultadoUsuario = cursor.getCount();
        if (resultadoUsuario == 1) {
            cursor.moveToFirst();
            try {
                nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
                admin = cursor.getInt(cursor.getColumnIndexOrThrow("admin"));
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                entidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
                codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                guialogado = cursor.getString(cursor.getColumnIndexOrThrow("free4"));
            } catch (Exception e) {
                // A failing column shows a dialog but onCreate goes on with whatever fields were
                // already set.
                MensagemAlerta("Erro", "Não foi possível ler db usuario. "+ e);
            }
        }

        //Lê variáveis de usuário tabela Config
        cursor = bancodadosusuario.rawQuery("select free1,guia,editora from config", null);
        int resultado = cursor.getCount();
        if (resultado == 1) {
            cursor.moveToFirst();
            try {
                opcaodetalhe = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                hbguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
                hbeditora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            } catch (Exception e) {
                MensagemAlerta("Erro", "Não foi possível ler db usuario. "+ e);
            }
        }
        // Closed before the main database is reopened, so every read below uses bancodados only.
        bancodadosusuario.close();


        //Acessa o banco de dados
        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
        // A single row marks this device as a seller; its id and name feed the VENDEDOR section.
        cursor = bancodados.rawQuery("select * from ecomlojistaadmin", null);
        int resultadoAdmin = cursor.getCount();
        if (resultadoAdmin == 1) {
            cursor.moveToFirst();
            try {
                ecomlojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
                ecomlojanome = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojanome"));
            } catch (Exception e) {
                MensagemAlerta("Erro", "Não foi possível ler db usuario. "+ e);
            }
        }

        // A single row gives the buyer id; without it the COMPRADOR section is not built.
        cursor = bancodados.rawQuery("select * from ecomuser", null);
        int resultadoEcomuser = cursor.getCount();
        if (resultadoEcomuser == 1) {
            cursor.moveToFirst();
            try {
                ecomuserid = cursor.getString(cursor.getColumnIndexOrThrow("ecomuserid"));
            } catch (Exception e) {
                MensagemAlerta("Erro", "Não foi possível ler db usuario. "+ e);
            }
        }

        // No row-count check here, so an empty table makes getString throw, which is caught and
        // shown as a dialog.
        cursor = bancodados.rawQuery("select * from config", null);
        cursor.moveToFirst();
        try {
            versaoapp = cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));
            versaonumero = cursor.getInt(cursor.getColumnIndexOrThrow("versaonumero"));
            versaodb = cursor.getString(cursor.getColumnIndexOrThrow("versaodb"));
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ler db. "+ e);
        }

        //Acessa a tabela temporaria
        cursor = bancodados.rawQuery("select loja,classe from temporaria where id=1", null);
        int resultadoTemp = cursor.getCount();
        if (resultadoTemp == 1) {
            cursor.moveToFirst();
            try {
                lojaid = cursor.getInt(cursor.getColumnIndexOrThrow("loja"));
                classe = cursor.getString(cursor.getColumnIndexOrThrow("classe"));
            } catch (Exception e) {
                MensagemAlerta("Erro", "Não foi ler db.");
            }
        }
        // All database reads end here, before any view is filled.
        bancodados.close();


        addListenerOnButton();

        TextoDisclaimer = (TextView) this.findViewById(R.id.TextoDisclaimer);
        TextoDisclaimer.setText(disclaimer);

        TextoRemover = (TextView) this.findViewById(R.id.TextoRemover);
        TextoRemover.setText(txtremover);

        TextoContato = (TextView) this.findViewById(R.id.TextoContato);
        TextoContato.setText(txtcontato);

        TextoCreditosCapa = (TextView) this.findViewById(R.id.CreditosCapa);
        TextoCreditosCapa.setText(creditoscapa);

        TextoCreditosGuia = (TextView) this.findViewById(R.id.CreditosGuia);
        TextoCreditosGuia.setText(creditosguia);


        // Concatenating null yields "null", so a missing guide code shows as "Guia:null".
        String html = "<b>APLICATIVO:</b>";
        html += "<br>Versão do app: " + versaonumero;
        html += "<br>Db Int:" + versaodb;
        html += "<br>Guia:" + hbguia;
        html += "<br>Editora:" + hbeditora;
        appver = (TextView) this.findViewById(R.id.Appver);
        appver.setText(Html.fromHtml(html));


        html = "<b>USUÁRIO</b>";
        html += "<br>Código do Usuário: " + userid;
        if (!TextUtils.isEmpty(guialogado)) {
            html += "<br>Login no Guia:" + guialogado;
        }

        if (!TextUtils.isEmpty(nome)) {
            // The card code is masked for the SERVIDOR login and shown as stored for any other
            // non-empty name.
            if (nome.equals("SERVIDOR")) {
                html += "<br>Codigo/Cartão: *** *** *** ***";
            } else {
                html += "<br>Codigo/Cartão:" + codigo;
            }
        }

        if (!TextUtils.isEmpty(entidade_id)) {
            html += "<br>Ent id:" + entidade_id;
        }

        TextoUserId = (TextView) this.findViewById(R.id.Userid);
        TextoUserId.setText(Html.fromHtml(html));


        // When ecomuserid is empty, html keeps the USUÁRIO text built above.
        if (!TextUtils.isEmpty(ecomuserid)) {
            html = "<b>COMPRADOR</b>";

            html += "<br>EcomUserId:" + ecomuserid;
            html += "<br>Última Loja:";
            html += "<br>Lojaid:" + lojaid;
            html += "<br>Classe:" + classe;
        }

        // The seller lines are appended to whatever html holds: the buyer block, or the user block
        // when no buyer id exists.
        if (!TextUtils.isEmpty(ecomlojaid)) {
            html += "<br><br><b>VENDEDOR:</b>";
            html += "<br>Ecomlojaid:" + ecomlojaid;
            html += "<br>Ecomlojanome:" + ecomlojanome;
            // The EcomUser view is filled only here, so the buyer lines appear only when a seller
            // id also exists.
            TextoUserId = (TextView) this.findViewById(R.id.EcomUser);
            TextoUserId.setText(Html.fromHtml(html));
        }

        // When debug logging is enabled for TAG, writes every table, column and value of the user
        // database to the log, including login data.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            DisplayAllTablesUSUARIO();
        }

        URL_WS = conexdb + "services/ret_sobre.php?userid=" + userid;

        Log.d(TAG, URL_WS);

        // Returns at once because the request runs on its own thread; the button update arrives
        // later through runOnUiThread.
        TaskJsonLerPre();


    }


    /**
     * Logs each table name of the user database. It then queries each table's columns and logs
     * every value column by column, and closes the database at the end.
     */
    public void DisplayAllTablesUSUARIO() {
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
        Log.d(TAG, "******** BANCO DE DADOS USUARIO");
        Cursor c = bancodadosusuario.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        // iterate over the table names
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                Log.d(TAG, "Tabela nome => " + c.getString(0));
                c.moveToNext();
            }
        }
        Cursor dbCursor = bancodadosusuario.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        ArrayList<Object> result = new ArrayList<Object>();
        // The sqlite_master query returns one column, so the inner loop below runs once per table,
        // with rowData[0] as the table name.
        result.add(dbCursor.getColumnNames());
        dbCursor.moveToFirst();
        while (!dbCursor.isAfterLast()) {
            int totalColumn = dbCursor.getColumnCount();
            String[] rowData = new String[totalColumn];
            for (int i = 0; i < totalColumn; i++) {
                rowData[i] = dbCursor.getString(i);
                Log.d(TAG, "--------------------- TABLE - " + rowData[i]);

                // Selects all columns only to learn the table's column names.
                Cursor dbCValores = bancodadosusuario.rawQuery("SELECT * FROM " + rowData[i], null);
                dbCValores.moveToFirst();

                String[] neoColumns = dbCValores.getColumnNames();
                for (int n = 0; n < neoColumns.length; n++) {
                    dbCValores.move(n);
                    Log.d(TAG, "COLUMN - " + neoColumns[n]);

                    // Table and column names are spliced into the SQL text because SQLite bind
                    // parameters cannot stand for identifiers.
                    Cursor dbCursorColumn = bancodadosusuario.rawQuery("SELECT " + neoColumns[n] + " FROM " + rowData[i], null);
                    if (dbCursorColumn.moveToFirst()) {
                        while (!dbCursorColumn.isAfterLast()) {
                            Log.d(TAG, " Conteudo " + dbCursorColumn.getString(dbCursorColumn.getColumnIndex(neoColumns[n])));
                            dbCursorColumn.moveToNext();
                        } //while
                    } //if
                } //for
            } //for
            result.add(rowData);
            dbCursor.moveToNext();

        } //while
        bancodadosusuario.close();
    } //fim DisplayAllTablesUSUARIO

    /**
     * Does the same dump for the main database, but reads values through a checked column index
     * inside a do-while.
     */
    public void DisplayAllTablesSOS() {
        bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
        Log.d(TAG, "******** BANCO DE DADOS SOS");

        //nomes das tabelas
        Cursor c = bancodados.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        // iterate over the table names
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                Log.d(TAG, "Tabela nome => " + c.getString(0));
                c.moveToNext();
            }
        }

        Cursor dbCursor = bancodados.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

        //armazenar os nomes
        ArrayList<Object> result = new ArrayList<Object>();
        result.add(dbCursor.getColumnNames());

        //navegar entre tabelas
        dbCursor.moveToFirst();
        while (!dbCursor.isAfterLast()) {
            int totalColumn = dbCursor.getColumnCount();
            String[] rowData = new String[totalColumn];
            for (int i = 0; i < totalColumn; i++) { //navegar campos

                rowData[i] = dbCursor.getString(i);
                Log.d(TAG, "--------------------- TABLE - " + rowData[i]);


                Cursor dbCValores = bancodados.rawQuery("SELECT * FROM " + rowData[i], null);
                dbCValores.moveToFirst();


                String[] neoColumns = dbCValores.getColumnNames();

                for (int n = 0; n < neoColumns.length; n++) {

                    dbCValores.move(n);

                    Log.d(TAG, "COLUMN - " + neoColumns[n]);

                    Cursor dbCursorColumn1 = bancodados.rawQuery("SELECT " + neoColumns[n] + " FROM " + rowData[i], null);
                    if (dbCursorColumn1.moveToFirst()) {
                        // getColumnIndex returns -1 when the name is not found, and the check
                        // skips logging for that column.
                        int coluna = dbCursorColumn1.getColumnIndex(neoColumns[n]);
                        if (coluna >= 0) {
                            do {
                                Log.d(TAG, " Conteudo " + dbCursorColumn1.getString(coluna));
                            } while (dbCursorColumn1.moveToNext());
                        }
                    }

                } //for

            } //for

            result.add(rowData);
            dbCursor.moveToNext();

        } //while
        bancodados.close();
    } //fim DisplayAllTablesSOS


    /**
     * The same button field is reassigned for each view; each listener calls its own method, so
     * reassignment does not affect earlier listeners.
     */
    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.buttonremover);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PoliticaPrivacidade();
            }
        });

        button = (Button) findViewById(R.id.buttoncontato);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Contato();
            }
        });

        button = (Button) findViewById(R.id.buttoneditoras);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editoras();
            }
        });

    }


    /**
     * Starts the Editoras screen with an explicit intent; any launch failure is shown as a dialog.
     */
    public void Editoras() {
        try {

            Intent it = new Intent(Sobre.this, Editoras.class);
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);

        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar"+ e);
        }

    }//Editoras

    /** Show simple alert message **/
    public void MensagemAlerta(String titulo, String mensagem) {
        // The neutral "ok" button has a null listener, so tapping it just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setNeutralButton("ok", null);
        builder.show();
    }

    /**
     * The toast is shown before the try, so it appears even when no browser can open the page.
     */
    public void PoliticaPrivacidade() {

        Toast.makeText(this, "Abrindo seu navegador padrão...", Toast.LENGTH_SHORT).show();
        try {

            // Values are not URL-encoded; for example hbguia "2" and userid "42" give
            // ".../index2.php?codguia=2&userid=42&secao=exclusao".
            String url = "https://www.portal.example/apps/politica/index"+hbguia+".php?codguia=" + hbguia + "&userid="+ userid +"&secao=exclusao";

            Log.d(TAG, url);

            // If no app handles ACTION_VIEW, startActivity throws ActivityNotFoundException, which
            // is only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.d("WSX ", e.toString());
        }
    }

    /**
     * Same as PoliticaPrivacidade, but the page section is faleconosco.
     */
    public void Contato() {
        Toast.makeText(this, "Abrindo seu navegador padrão...", Toast.LENGTH_SHORT).show();
        try {

            String url = "https://www.portal.example/apps/politica/index"+hbguia+".php?codguia=" + hbguia + "&userid="+ userid +"&secao=faleconosco";

            Log.d(TAG, url);

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.d("WSX ", e.toString());
        }
    }



    /**
     * Logs the service URL and starts the fetch with it.
     */
    public void TaskJsonLerPre() {
        Log.d(TAG, "LoadPageTaskPre URL_WS: " + URL_WS);
        TaskJsonLerNovo(URL_WS);
    } //LoadPageTaskPre


    /**
     * Runs the request on a plain thread because network calls are not allowed on the main thread.
     * Any failure, including a non-200 status, only logs, so the button update never runs.
     */
    private void TaskJsonLerNovo(final String url) {
        Thread thread = new Thread(() -> {
            BufferedReader bufferedReader = null;
            HttpURLConnection conn = null;
            try {
                URL url1 = new URL(url);
                conn = (HttpURLConnection) url1.openConnection();
                // Both timeouts are 10 seconds; a read timeout raises SocketTimeoutException,
                // which the first catch logs.
                conn.setConnectTimeout(10000); // Tempo limite de conexão
                conn.setReadTimeout(10000); // Tempo limite de leitura

                // getResponseCode performs the request; anything but 200 returns early without
                // parsing.
                int responseCode = conn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    return;
                }

                bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder jsonBuilder = new StringBuilder();
                String line;
                // Lines are joined without separators, which keeps the JSON valid because line
                // breaks between its tokens are only whitespace.
                while ((line = bufferedReader.readLine()) != null) {
                    jsonBuilder.append(line);
                }

                processarJsonLer(jsonBuilder.toString());
            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
            } finally {
                // The reader and the connection are released on every path, including the early
                // return.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
        thread.start();
    }

    /**
     * Runs on the background thread and writes ret_info and architect before posting the UI step.
     * With several entries the last one's ret_info decides, while architect keeps the value from
     * the last SUCCESS entry.
     */
    private void processarJsonLer(String json) {
        try {
            // Reset first, so a reply with an empty retorno array counts as failure.
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");
            int count = jsonArray.length();

            for (int i = 0; i < count; i++) {
                ret_info = jsonArray.getJSONObject(i).getString("ret_info");

                // The match here ignores case, but TaskJsonLerPostExecute checks for exactly
                // "SUCCESS"; a reply of "success" sets architect but does not show the button.
                if (ret_info.equalsIgnoreCase("SUCCESS")) {
                    architect = jsonArray.getJSONObject(i).getString("architect");
                }
            }

            // Atualiza a UI na thread principal
            runOnUiThread(() -> TaskJsonLerPostExecute());
        } catch (JSONException e) {
            // A missing retorno array or ret_info key also lands here, and no UI update is posted.
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
        }
    }

    /**
     * For example, a reply with one entry {"ret_info":"SUCCESS","architect":"1"} makes bt_editoras
     * visible. Nothing here sets it back to hidden.
     */
    public void TaskJsonLerPostExecute() {
        if (ret_info.equals("SUCCESS")) {
            Log.d(TAG, "json retorna:" + ret_info);
            if (architect.equals("1")) {
                Log.d(TAG, "arquiteto tem permissao para trocar editora");
                bt_editoras.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "arquiteto retorna:" + architect);
            }
        }
    }


}
