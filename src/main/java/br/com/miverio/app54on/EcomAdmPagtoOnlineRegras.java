/*
 * Reads the server base address, the store id and the logged-in user's ids from local SQLite
 * databases, then fetches a rules text from a web service and shows it in a TextView. onCreate
 * fills the shared fields conexdb, ecomlojaid and gsosuserid before it starts TaskJsonLer. Its
 * doInBackground builds the URL from those fields and calls JSONFileLer, which downloads the body
 * through GetHttp. JSONFileLer leaves either txt1 or the "SIM" flag in erroconexao, and
 * onPostExecute reads them on the UI thread to pick the message shown.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmPagtoOnlineRegras extends Activity
{
    private String page;
    protected TextView Texto;
    String ret_info;
    Cursor cursor;
    String gsosuserid,codigo;
    String editora;
    private ProgressDialog pd;
    ProgressBar progressbar;
    private String URL_WS;

    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";

    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;

    /**
     * Base address used as the URL prefix; it stays empty if the config lookup fails.
     */
    String conexdb = "";
    String txt1 = "";
    /**
     * Holds "NÃO" or "SIM" rather than a boolean; only "SIM" switches the screen to the error
     * message.
     */
    String erroconexao = "";
    String ecomlojaid = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmpagtoonline);

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        Log.d("WSX ACTITIVY", "********************* ECOMADMPAGTOONLINEREGRAS *********************");
        setTitle("Marketplace GUIA SOS");

        try
        {
            // If config has no row, moveToFirst fails and getString throws, which the catch logs,
            // so conexdb stays "".
            bancodados = EcomAdmPagtoOnlineRegras.this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

            String querystring = "select conexdb from config";
            cursor = bancodados.rawQuery(querystring, null);
            cursor.moveToFirst();

            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }
        catch(Exception e)
        {
            Log.d("WSX","Erro ao buscar CONEXDB");
        }
        finally
        {
            bancodados.close();
        }

        try
        {
            bancodados = EcomAdmPagtoOnlineRegras.this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

            String querystring ="SELECT * from ecomlojistaadmin";
            cursor = bancodados.rawQuery(querystring, null);

            // Only exactly one row is accepted; zero or several rows leave ecomlojaid as "", and
            // that empty value is still sent in the request.
            if(cursor.getCount()==1)
            {
                cursor.moveToFirst();
                ecomlojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));

                Log.d("WSX","ECOMLOJAID "+ecomlojaid);
            }
            else
            {
                Log.d("WSX","ERRO AO BUSCAR ECOMLOJAID");
            }

            bancodadosusuario = EcomAdmPagtoOnlineRegras.this.openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);

            String querystringub="SELECT free1 FROM login";
            cursor = bancodadosusuario.rawQuery(querystringub, null);

            if(cursor.getCount()==1)
            {
                cursor.moveToFirst();

                gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        }
        catch(Exception e)
        {
            Log.e("WSX 1", e.toString());
        }
        finally
        {
            bancodados.close();
        }

        bancodadosusuario = EcomAdmPagtoOnlineRegras.this.openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);

        String querystringub="SELECT editora FROM config";
        cursor = bancodadosusuario.rawQuery(querystringub, null);

        if(cursor.getCount()==1)
        {
            cursor.moveToFirst();

            editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
        }

        bancodadosusuario = EcomAdmPagtoOnlineRegras.this.openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);

        // Reads free1 again, now together with codigo, so gsosuserid ends up with this query's
        // value whatever the earlier read found.
        querystringub = "SELECT free1,codigo FROM login";
        cursor = bancodadosusuario.rawQuery(querystringub, null);

        if(cursor.getCount()==1)
        {
            cursor.moveToFirst();

            gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
        }

        Texto = (TextView) findViewById(R.id.Texto);

        // Started only after every lookup above, because the background task reads these fields to
        // build its URL.
        new TaskJsonLer().execute();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    private class TaskJsonLer extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            // Reset on each run so a failure from an earlier run does not carry over.
            ret_info = "";
            erroconexao = "NÃO";

            // Values are appended as they are and conexdb must supply its own trailing slash; for
            // example ecomlojaid "7" and gsosuserid "42" give the query
            // "?ecomlojaid=7&gsosuserid=42".
            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_cconline_regras_ler.php?ecomlojaid="+ecomlojaid+"&gsosuserid="+gsosuserid;
            Log.d("WSX", URL_WS);

            JSONFileLer(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (progressbar.isShown())
            {
                progressbar.setVisibility(View.GONE);
            }

            // "SIM" is set only in JSONFileLer's catch; otherwise txt1 is shown, which is "" on a
            // first run whose "retorno" array is empty.
            if(erroconexao.equals("SIM"))
            {
                Texto.setText("Houve um erro inesperado, tente novamente.");
            }
            else
            {
                Texto.setText(txt1);
            }
        }
    }

    /**
     * Expects a JSON object whose "retorno" array holds objects with "ri" and "txt1". Any network,
     * parse, cast or missing-key failure ends in the catch and sets erroconexao to "SIM".
     */
    private void JSONFileLer(String URL)
    {
        try
        {
            GetHttp http = new GetHttp(URL);

            // GetHttp logs its own errors and leaves page as "", so a failed download makes
            // nextValue below throw and lands in the same catch.
            page = http.page;

            JSONTokener tokener = new JSONTokener(page);

            JSONObject jObjectRegras = (JSONObject) tokener.nextValue();
            JSONArray jArrayRegras = jObjectRegras.getJSONArray("retorno");

            for (int a = 0; a < jArrayRegras.length(); a++)
            {
                // getString returns an element's JSON text, which is parsed again here; this lets
                // an element be either an object or a string holding object JSON.
                tokener = new JSONTokener(jArrayRegras.getString(a));
                jObjectRegras = (JSONObject) tokener.nextValue();

                // Each pass overwrites both fields, so with several elements only the last one's
                // values remain.
                ret_info= jObjectRegras.getString("ri");
                txt1= jObjectRegras.getString("txt1");
            }
        }
        catch (Exception e)
        {
            Log.e("WSX", e.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Does a blocking GET inside its constructor and leaves the body in page, so it has to be
     * built off the main thread, as it is here from doInBackground.
     */
    class GetHttp
    {
        public String page = "";

        public GetHttp(String _url) throws Exception
        {
            BufferedReader in = null;

            try
            {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,"android");

                HttpGet request = new HttpGet();

                request.setHeader("Content-Type", "text/plain; charset=utf-8");

                request.setURI(new URI(_url));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");

                String line = "";
                // Each line is rejoined with the platform separator, so the body ends with a
                // trailing separator; JSON parsing skips it as whitespace.
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = in.readLine()) != null)
                {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }

                // The finally block closes the reader a second time; closing an already closed
                // BufferedReader has no further effect.
                in.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();
            }
            catch (Exception e)
            {
                // Errors are logged and not rethrown despite the throws clause, so callers get
                // page as "" instead of an exception.
                Log.e("GetHttp", e.toString());
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }
}
