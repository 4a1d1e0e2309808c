/*
 * Loads a list of items from a web service and shows it as a horizontal list. onCreate reads the
 * service base address from the config table of one SQLite database and the request parameters
 * from the config and login tables of another, attaches EntidadesAdapter to movieList and starts
 * FileHorizontal. That task builds the URL on a worker thread and calls JSONFileHorizontal, which
 * fetches the body through GetHttp and appends one MovieModel per element to movieList. On the UI
 * thread, the flag ret_info_horizontal then chooses between refreshing the adapter and a retry
 * dialog that runs a fresh task through Loop.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Entidades extends Activity {

    /**
     * nomebanco holds the config table with conexdb; nomebancousuario holds the config and login
     * tables read for the request parameters.
     */
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;

    /**
     * userid, cli and codguia are filled in onCreate and read by FileHorizontal.doInBackground; if
     * their reads fail they stay null and string concatenation writes them into the URL as "null".
     */
    String userid;
    String cli;
    String codguia;
    String filtro = "";

    private String URL_WS_temp;
    /**
     * Prefix of every request URL; it stays "" when the config row cannot be read.
     */
    String conexdb = "";
    /**
     * Success flag shared across threads: cleared in onPreExecute, set from the first element's
     * "ri" in the background, and tested in onPostExecute, where only "1" counts as success.
     */
    String ret_info_horizontal = "";

    ProgressDialog pd;
    ProgressBar progressbar;
    /**
     * Taken from the "tit" key of the first element only.
     */
    String Titulo = "";
    String msgerrodebug;

    /**
     * Raw response body of the latest fetch, or "" when GetHttp failed.
     */
    private String page;

    private EntidadesAdapter mAdapter;
    /**
     * The adapter is given this same list, so items appended in the background appear once
     * notifyDataSetChanged runs; the list is never cleared, so a retry after a partial parse adds
     * to what is already there.
     */
    private List<MovieModel> movieList = new ArrayList<>();

    //-----------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WSX ACTITIVI", "********************* ENTIDADES");
        setContentView(R.layout.entidades);

        try
        {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            // If config has no rows, moveToFirst returns false and the getString below throws,
            // which the catch turns into a log line with conexdb left "".
            cursor.moveToFirst();

            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        }
        catch (Exception e)
        {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }

        finally
        {
            bancodados.close();
        }

        // Obtained here but not read by any code in this class.
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        progressbar = findViewById(R.id.loadingBar);

        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
        // This local cursor shadows the field of the same name for the rest of onCreate.
        Cursor cursor = bancodadosusuario.rawQuery("select operadora,editora,guia,bairro,cidade from config", null);
        cursor.moveToFirst();

        try
        {
            // getColumnIndex returns -1 for a missing column and getString then throws; an empty
            // config table throws the same way, and both cases end in the alert below.
            cli = cursor.getString(cursor.getColumnIndex("editora"));
            codguia = cursor.getString(cursor.getColumnIndex("guia"));
        }
        catch (Exception e)
        {
            // The alert shows the exception text, and onCreate continues with cli and codguia
            // still null.
            MensagemAlerta("Erro", "Não foi possível ler operadora " + e);
        }

        //------------------------------------------------
        cursor = bancodadosusuario.rawQuery("select admin,free1,entidade_id,free2,codigo from login", null);
        cursor.moveToFirst();

        try
        {
            userid = cursor.getString(cursor.getColumnIndex("free1"));
            // entidade_id is the column EntidadesSelecionada overwrites when a row is tapped.
            filtro = cursor.getString(cursor.getColumnIndex("entidade_id"));
        }
        catch (Exception e)
        {
            MensagemAlerta("Erro", "Não foi possível ler UserId" + e);
            Log.d("WSX", "Não foi possível ler UserId " + e.toString());
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new EntidadesAdapter(movieList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Horizontal orientation makes the rows scroll sideways.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Started after the adapter is attached, so the notifyDataSetChanged in onPostExecute has
        // a list to refresh.
        FileHorizontal dh = new FileHorizontal();
        dh.execute();

    }  // ON CREATE

    //================================================================================
    //-----------------------------------------------------------------------------------
    private void JSONFileHorizontal(String url)
    {
        // Runs on the worker thread and expects a body like {"retorno":[{...},{...}]}. Only the
        // first element's "ri" decides: when it is "1", every element, the first included, becomes
        // a MovieModel. For three elements with ri "1", three models are added and Titulo comes
        // from the first. A missing key throws midway; the catch only logs, so models already
        // added stay in the list.
        String descricao;
        String sigla;
        String nome;
        String id;

        try
        {
            // GetHttp swallows its own errors and leaves page as "", and nextValue on an empty
            // string throws, so a failed request lands in the catch with the flag still "".
            page = (new GetHttp(url)).page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jArray = json.getJSONArray("retorno");

            // getString turns the element back into JSON text, which is parsed again; the cast
            // fails if the element is not an object, and an empty array throws on index 0.
            JSONObject json_data = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            ret_info_horizontal = json_data.getString("ri");

            if (ret_info_horizontal.equals("1"))
            {
                for (int c = 0; c < jArray.length(); c++)
                {
                    json_data = (JSONObject) new JSONTokener(jArray.getString(c)).nextValue();

                    if (c == 0)
                        Titulo = json_data.getString("tit");

                    nome = json_data.getString("nome");
                    id = json_data.getString("id");
                    sigla = json_data.getString("sigla");
                    descricao = json_data.getString("descricao");
                    // Arguments go in the order nome, sigla, descricao, id.
                    MovieModel movie = new MovieModel(nome, sigla, descricao, id);
                    movieList.add(movie);
                }
            }

        }
        catch (Exception e)
        {
            Log.e("WSX", "erro horizontal " + e.toString());
        }

    }
    //-----------------------------------------------------------------------------------
    public void MensagemAlerta(String titulo, String texto)
    {
        // A null listener on the neutral button means "ok" just dismisses the dialog.
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setTitle(titulo);
        alerta.setMessage(texto);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }
    //-----------------------------------------------------------------------------------
    public void Confirmar_NovaTentativa()
    {
        // Shown when the fetch did not set the flag to "1"; SIM starts a new task through Loop,
        // and NÃO cancels the dialog and finishes the activity.
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setTitle("Aviso");
        alerta.setMessage("Não foi possível abrir este Menu. Tentar novamente ?");
        alerta.setIcon(R.drawable.ecomalerta);

        alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog1, int which)
            {
                Loop();
            }
        });

        alerta.setNegativeButton("NÃO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                SairAbandonar();
            }
        });

        alerta.show();
    }
    //-----------------------------------------------------------------------------------
    public void Loop()
    {
        // A new task is created each time because an AsyncTask instance can run execute only once.
        FileHorizontal dx = new FileHorizontal();
        dx.execute();
    }
    //-----------------------------------------------------------------------------------
    public void SairAbandonar()
    {
        this.finish();
    }
    //====================================================================================
    //-----------------------------------------------------------------------------------
    class GetHttp
    {
        /**
         * Stays "" when the request fails, because the constructor catches every exception itself;
         * callers detect failure only when parsing the empty text.
         */
        public String page = "";

        public GetHttp(String url) throws Exception
        {
            BufferedReader in = null;
            try
            {
                HttpClient client = new DefaultHttpClient();
                // The client sends "android" as its user agent.
                client.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                // Each line read gets the platform line separator appended, so the body always
                // ends with a separator and line endings are normalised; on Android "a\r\nb"
                // becomes "a\nb\n".
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null)
                {
                    sb.append(line + NL);
                    // Logs the whole buffer so far after every line, so long bodies are logged
                    // many times.
                    Log.d("GetHttp", sb.toString());
                }

                // The finally block closes the reader again; a second close of a BufferedReader
                // has no effect.
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            }
            catch (Exception e)
            {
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
    //===================================================================================
    //-----------------------------------------------------------------------------------
    public class FileHorizontal extends AsyncTask<String, Void, Void>
    {
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Clearing the flag first keeps a "1" from an earlier run from counting as success for
            // this one.
            ret_info_horizontal = "";
        }

        @Override
        protected Void doInBackground(String... params)
        {
            // Values are concatenated without URL encoding. With cli "7", codguia "3" and userid
            // "12", the URL is conexdb followed by
            // services/ret_busca_entidades.php?sis=AND&cli=7&codguia=3&userid=12.
            URL_WS_temp = conexdb +
                    "services/ret_busca_entidades.php?" +
                    "sis=AND" +
                    "&cli=" + cli +
                    "&codguia=" + codguia +
                    "&userid=" + userid;

            Log.d("WSXXX + horizontal ", URL_WS_temp);

            // The result comes back only through movieList, Titulo and ret_info_horizontal; the
            // task itself returns null.
            JSONFileHorizontal(URL_WS_temp);
            return null;
        }
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skips the adapter refresh and the dialog once the activity is finishing.
            if (isFinishing()) return;

            if (ret_info_horizontal.equals("1")) {
                Log.d( "WSX ENTIDADES", "json horiz concluido com sucesso");
                mAdapter.notifyDataSetChanged();
            } else {
                Log.e("WSX", "erro horizontal failure");
                Confirmar_NovaTentativa();
            }
        }
    }


}  // MAIN
