/*
 * Shows a store administrator the delivery entries of one delivery type, fetched from a web
 * service, and lets them open an entry for editing or add a new one. onCreate reads the service
 * base address, store id and user id from local SQLite tables, then starts loadPageTask: its
 * background step calls JSONFile to fill the parallel row arrays, and its UI step calls
 * MontaPagina to bind those arrays to the list. Clicking the add row runs AdicionarTask, which
 * requests a new entry through JSONFileAd and then opens the editor through ItemEditar. Both tasks
 * share the fields URL_WS, page, ret_info and itemid, and they share one progress dialog.
 */
package br.com.miverio.app54on;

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

import androidx.appcompat.app.AlertDialog;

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

public class EcomAdmEntregaLista extends ListActivity {

    Cursor cursor;
    SQLiteDatabase bancodados;
    private ProgressDialog pd;
    private String URL_WS;
    private String page;
    /**
     * Number of list rows: the server's "m" plus the tara fixed rows. It stays 0 when the response
     * could not be read, and onPostExecute treats that as an error.
     */
    int maxregativ;
    String demo = "False";
    int item, pmaxreg = 100, posicao;
    /**
     * The five arrays are parallel: index i of each holds the name, id, category, dn and prazo of
     * list row i. They start with pmaxreg slots, but JSONFile or onPostExecute replaces them
     * before they are shown.
     */
    String pNome[] = new String[pmaxreg], pId[] = new String[pmaxreg], pCat[] = new String[pmaxreg],
            pDn[] = new String[pmaxreg], pPrazo[] = new String[pmaxreg];
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodadosusuario = null;
    String nomebancousuario = "Usuario";
    /**
     * contador counts filled rows and stays 0 until a successful load; MontaPagina uses that 0 to
     * decide whether to show the hint. tara is the number of fixed rows (indexes 0 to 2) at the
     * top of the list.
     */
    int contador = 0, tara = 3;
    String cattemp = "";
    String userid, lojaid, msgadm, msgaviso, msg = "Ocorreu um erro ao consultar as formas de pagto. desta loja. ", acaoseguinte = "EcomAdm",
            ret_info = "FAILURE", erro_conexao = "";
    String msgerrodebug, itemid = "", conexdb = "";
    String dica = "Você ainda não inseriu um ítem";
    String tipodeentrega = "" ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Carregando...");
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // Set by EcomAdmEntregaMenu to CORREIOS or TELENTREGA and sent as the tipo parameter of
        // both service calls.
        tipodeentrega = getIntent().getStringExtra("tipodeentrega");
        /*LISTA CONFIGURAÇÕES DO APP*/
        try {
            // Each query reuses the shared cursor field and closes its database in finally. A
            // failure here is only logged and leaves conexdb empty, so the service URLs then lack
            // their base address.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null); //cria o cursor do DB
            cursor.moveToFirst(); //move o cursor para o primeiro resultado
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        /*LISTA LOJA SELECIONADA PELO ADM*/
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null); //cria o cursor do DB
            // The store id and the user id are taken only when their table holds exactly one row.
            // Otherwise they stay null, and string concatenation writes them into the URLs as the
            // text null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst(); //move o cursor para o primeiro resultado
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        } catch (Exception e) {
            Log.e("WS 1", e.toString());
        } finally {
            bancodados.close();
        }
        /*LISTA USUÁRIO*/
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null); //cria o cursor do DB
            if (cursor.getCount() == 1) {
                cursor.moveToFirst(); //move o cursor para o primeiro resultado
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }

        } catch (Exception e) {
        } finally {
            bancodadosusuario.close();
        }
        if (msgerrodebug.equals("On")) {
            setTitle("EcomAdmEntregaLista");
        } else {
            setTitle("Área de Entrega/Taxas");
        }
        // The dialog is shown before the task starts and is dismissed in onPostExecute;
        // AdicionarTask reuses the same instance.
        pd = new ProgressDialog(this, R.style.EcomStyledDialog);
        Log.e("WSX ACTITIVY", "********************* ECOMADMENTREGALISTA *****************");
        pd.setMessage("Carregando...");
        pd.show();
        new loadPageTask().execute();

    }

    @Override
    public void onBackPressed() {
        Voltar();
        super.onBackPressed();
    }

    public void Voltar() {
        finish();
    }

    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs off the main thread because GetHttp does blocking network I/O.
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_entrega_lista_menu.php?sis=AND&userid=" + userid + "&lojaid=" + lojaid + "&tipo=" + tipodeentrega;
            Log.d("WSX", URL_WS);
            JSONFile(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // Three outcomes: SUCCESS shows the loaded rows. FAILURE with m equal to 0 (maxregativ
            // == tara) shows only the three fixed rows. Any other failure, including an unreadable
            // response where maxregativ stays 0, shows an alert whose ok button closes the screen.
            if (ret_info.equals("FAILURE")) {
                acaoseguinte = "Inicio";
                if (maxregativ == tara) {
                    // The arrays are cut to the three fixed rows, so the adapter gets no leftover
                    // slots from the initial pmaxreg size.
                    pNome = new String[3];
                    pId = new String[3];
                    pCat = new String[3];
                    pDn = new String[3];
                    pPrazo = new String[3];
                    MontaPagina();
                } else {
                    msgaviso = "Não foi possível acessar o banco de dados no momento.";
                    msgadm = "Erro 1 ";
                    MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
                }
            } else {
                MontaPagina();
            }
        }
    }


    /**
     * Fills the three fixed rows on top of what JSONFile wrote from index tara on. Row 0 is blank
     * and acts as back, row 1 is the add action, and row 2 holds a prompt only when entries were
     * loaded (contador not 0).
     */
    public void MontaPagina() {
        Log.d("WSX", "MontaPagina ");
        Log.d("WSX", "contador " + contador);
        pNome[0] = "";
        pId[0] = "  ";
        pCat[0] = "  ";
        pDn[0] = "  ";
        pPrazo[0] = "  ";
        pNome[1] = "Adicionar Entrega";
        pId[1] = "  ";
        pCat[1] = "  ";
        pDn[1] = "  ";
        pPrazo[1] = "  ";
        if (contador == 0) {
            pNome[2] = " ";
            pId[2] = "  ";
            pCat[2] = "  ";
            pDn[2] = "  ";
            pPrazo[2] = "  ";
        } else {
            pNome[2] = "Selecione um ítem p/ editar";
            pId[2] = "  ";
            pCat[2] = "  ";
            pDn[2] = "  ";
            pPrazo[2] = "  ";
        }
        setListAdapter(new AdapterEcomAdmEntregaLista(this, pNome, pCat, pId, pDn, pPrazo));
        // When nothing was loaded, the hint text from the server's dica field, or the default
        // text, is shown.
        if (contador == 0) {
            MensagemAlerta("Dica", dica);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The add row is matched by its label, so this text must equal the one set in MontaPagina.
        String item = (String) getListAdapter().getItem(position);
        posicao = position;
        if (position == 0) {
            Voltar();
        } else if (item.equals("Adicionar Entrega")) {
            new AdicionarTask().execute();
        } else if (pDn[posicao].equals("") || posicao == 2) {
            Toast.makeText(this, "Nenhuma Opção Selecionada.", Toast.LENGTH_SHORT).show();
        } else {
            itemid = pId[posicao];
            ItemEditar();
        }

    }

    /**
     * Parses the list response: an object whose "retorno" array holds one element per entry, with
     * the first element also carrying the status (ri), the demo flag, the hint text and the count
     * m. Any network or parse error is only logged and leaves the fields as they were, so ret_info
     * keeps its earlier value.
     */
    private void JSONFile(String str) {
        try {
            GetHttp gethttp = new GetHttp(str);
            page = gethttp.page;
            JSONArray jArray = ((JSONObject) new JSONTokener(page).nextValue())
                    .getJSONArray("retorno");

            // Each array element is read as a string and then parsed again, so an element may be a
            // JSON object or a string that holds JSON.
            JSONObject json_data = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            // cattemp is reset to a fixed marker, so the first entry gets a category header unless
            // its category equals that marker.
            cattemp = "345sdgg523";
            ret_info = json_data.getString("ri");
            demo = json_data.getString("demo");
            dica = json_data.getString("dica");
            maxregativ = Integer.valueOf(json_data.getString("m")) + tara;
            Log.d("WSX", "ret_info " + ret_info);
            if (ret_info.equals("SUCCESS")) {

                maxregativ = Integer.valueOf(json_data.getString("m")) + tara;

                // The arrays are sized from m, which must cover the entries plus one header per
                // category change; writing past the end throws, and the catch stops the filling.
                // Example: m = 5 with two entries in category A and then one in B gives maxregativ
                // 8, with row 3 header A, rows 4-5 the A entries, row 6 header B and row 7 the B
                // entry.
                pNome = new String[maxregativ];
                pId = new String[maxregativ];
                pCat = new String[maxregativ];
                pDn = new String[maxregativ];
                pPrazo = new String[maxregativ];
                // Pads every row with blanks; contador is 0 here on the first load, so every row
                // is covered.
                for (contador = contador; contador < maxregativ; contador++) {
                    pNome[contador] = "  ";
                    pId[contador] = "  ";
                    pCat[contador] = "  ";
                    pDn[contador] = "  ";
                    pPrazo[contador] = "  ";
                }
                // Entries start right after the fixed rows.
                contador = tara;

                for (int i = 0; i < jArray.length(); i++)
                {
                    json_data = (JSONObject) new JSONTokener(jArray.getString(i)).nextValue();
                    // linha de cabeçalho quando muda a categoria
                    if (!cattemp.equals(json_data.getString("ct"))) {
                        pNome[contador] = json_data.getString("ct");
                        pId[contador] = "0";
                        pCat[contador] = "0";
                        pDn[contador] = "";
                        pPrazo[contador] = "";
                        // A header row stores category "0", so cattemp is "0" until the entry row
                        // below sets it to the real category.
                        cattemp = pCat[contador];
                        contador = contador + 1;
                    }
                    pNome[contador] = json_data.getString("nm");
                    pId[contador] = json_data.getString("id");
                    pCat[contador] = json_data.getString("ct");
                    pDn[contador] = json_data.getString("dn");
                    pPrazo[contador] = json_data.getString("prazo");
                    cattemp = pCat[contador];
                    contador = contador + 1;
                }
            }

            Log.d("WS", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSXp", e.toString());
        }

    }

    /**
     * Asks the service to create a new delivery entry and, on success, opens that entry in the
     * editor using the id the service returned.
     */
    public class AdicionarTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_entrega_adicionar.php?userid=" + userid + "&lojaid=" + lojaid + "&tipo=" + tipodeentrega;
            Log.d("WSX", URL_WS);
            JSONFileAd(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // Success needs both a readable response (erro_conexao "NÃO") and a status of SUCCESS.
            // ret_info is shared with the list load and is overwritten by JSONFileAd.
            if (erro_conexao.equals("NÃO")) {
                if (ret_info.equals("SUCCESS")) {
                    ItemEditar();
                } else {
                    MensagemAlerta("Oops!", "Houve um erro ao adicionar o ítem");
                }
            } else {
                MensagemAlerta("Oops!", "Houve um erro ao adicionar o ítem");
            }
        }
    }

    /**
     * Reads the status from "r" (the list response uses "ri") and the new entry's id. erro_conexao
     * is set to NÃO first and to SIM on any exception; an unreachable server leaves page empty,
     * parsing that empty text throws, and so that case also ends as SIM.
     */
    private void JSONFileAd(String str) {
        try {
            erro_conexao = "NÃO";
            GetHttp gethttp = new GetHttp(str);
            page = gethttp.page;

            JSONArray jArray = ((JSONObject) new JSONTokener(page).nextValue())
                    .getJSONArray("retorno");

            JSONObject json_data = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            ret_info = json_data.getString("r");
            itemid = json_data.getString("id");

        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erro_conexao = "SIM";
        }
    }

    /**
     * Closes this list before starting the editor, so going back from the editor does not return
     * here. The editor gets itemid either from a clicked row or from AdicionarTask.
     */
    public void ItemEditar() {
        finish();
        try {
            Intent intent = new Intent(this, EcomAdmEntregaEditar.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("id", itemid);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * Shows msg with a single ok button; tipo is not used, so no title appears.
     */
    public void MensagemAlerta(String tipo, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setMessage(msg);
        builder.setNeutralButton("ok", null);
        builder.show();
    }

    /**
     * Unlike MensagemAlerta, pressing ok closes the screen; it is used when the list could not be
     * loaded.
     */
    public void MensagemAlertaVoltar(String msg) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setMessage(msg);
        builder.setNeutralButton("ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Replaces apostrophes with an acute accent and spaces with %20, e.g. "o'k a" becomes
     * "o´k%20a".
     */
    public String RemoveEspacos(String str) {
        String newstr;
        newstr = str.replaceAll("'", "´");
        newstr = newstr.replaceAll(" ", "%20");
        return newstr;
    }

    /**
     * Performs a blocking HTTP GET in its constructor and stores the response body in page, so it
     * has to be created off the main thread.
     */
    class GetHttp {

        public String page = "";

        public GetHttp(String whereToGo) throws Exception {

            BufferedReader in = null;

            try {
                HttpClient client = new DefaultHttpClient();

                client.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(whereToGo));

                HttpResponse response = client.execute(request);

                in = new BufferedReader(new InputStreamReader(response.getEntity()
                        .getContent()));

                StringBuffer sb = new StringBuffer("");

                String line = "";

                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                // Each line read gets the platform line separator appended, so the body's own line
                // endings are replaced.
                while ((line = in.readLine()) != null) {

                    sb.append(line + NL);

                    Log.d("GetHttp", sb.toString());

                }

                in.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();

            } catch (Exception e) {

                // A failure is only logged here and page stays empty; callers notice it when
                // parsing the empty text fails.
                Log.e("GetHttp", e.toString());

            } finally {

                if (in != null) {

                    try {

                        in.close();

                    } catch (IOException e) {

                        Log.e("GetHttp", e.toString());

                    }

                }

            }

        }
    }

}
