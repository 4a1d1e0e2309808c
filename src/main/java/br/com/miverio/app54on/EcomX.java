/*
 * Android screen that shows a loading bar while a background task runs, then hides it, retitles
 * the window and builds the page. A separate path fetches JSON over HTTP GET through the inner
 * GetHttp class, walks the "retorno" array and copies each element's "nome" into the nome array.
 * Failures along that path open the EcomAviso activity with an error message and a follow-up
 * action.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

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

public class EcomX extends Activity {
    /**
     * erroplus is set only when msgerrodebug equals "Off", so in any other case the error screen
     * receives whatever value it already holds, null by default.
     */
    String erro,userid,erroplus,codguia,msgerrodebug;
    ProgressBar progressbar;
    Cursor cursor;


    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    int  maxregativ = 0;
    /**
     * nome holds 100 entries, so a "retorno" array with 101 or more elements throws at index 100,
     * and JSONFile's catch turns that into the error screen.
     */
    String nome[] = new String[100];

    private String page;
    private ProgressDialog pd;
    private String URL_WS;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomx);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        // The string resource acts as a switch: the value "Off" selects the generic connection
        // message in EcomAviso().
        msgerrodebug = "" + getResources().getString(R.string.msgerrodebug);
        setTitle("Carregando...");
        // onPreExecute shows the bar on the UI thread before doInBackground runs, and
        // onPostExecute hides it after.
        new loadPageTask().execute();


    }


    @Override
    public void onBackPressed() {
        // super is not called, so pressing back only resets the title and leaves the activity
        // open.
        setTitle(R.string.guianome);
    }

    public void BuscaDados(){

    }

    public void run_busca_remoto ()
    {
        try{
            JSONFile(URL_WS);
        } catch (Exception e)      {Log.e("WS", e.toString()); EcomAviso();}
    }
    private void JSONFile(String URL_WS) {

        try {
            page=new GetHttp(URL_WS).page;
            // A page that is empty or not a JSON object makes this parse or cast throw, which
            // leads to EcomAviso().
            JSONObject json =(JSONObject) new JSONTokener(page).nextValue();
            JSONArray jArray = json.getJSONArray("retorno");
            for (int i = 0; i < jArray.length(); i++) {
                // Each element is re-parsed from its string form, so every element must itself be
                // an object with a "nome" key, or getString throws.
                JSONObject json_data = (JSONObject) new JSONTokener(jArray.getString(i)).nextValue();

                nome[i] = json_data.getString("nome");
            }
        } catch (Exception e)      {  EcomAviso(); }
    }


    public void EcomAviso(){
        try {
            if(msgerrodebug.equals("Off")){erroplus="Houve um erro ao conectar o servidor.";}
            Intent i = new Intent(this, EcomAviso.class);

            // The extras msg, acaoseguinte "Inicio" and lojaid 0 are what the EcomAviso activity
            // receives.
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("msg", erroplus);
            i.putExtra("acaoseguinte","Inicio");
            i.putExtra("lojaid",0);
            startActivity(i);
        } catch (Exception e) {
        }
    }
    public void MontaPagina(){

    }

    public class loadPageTask extends AsyncTask<String, Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);


        }
        @Override
        protected Void doInBackground(String... params) {

            BuscaDados();
            return null;

        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // onPostExecute skips the title change and MontaPagina() when the bar is not visible.
            if(progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
                setTitle("EcomCapaX");
                MontaPagina();

            }
        }



    }

    class GetHttp {
        public String page = "";

        public GetHttp(String URL_WS) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                // The client sends the user agent "android" with each request.
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL_WS));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                // The platform separator is appended after every line that readLine strips, so a
                // two-line body yields two separators and page ends with one.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                // The finally block closes the reader a second time, and closing a BufferedReader
                // again has no effect.
                in.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
                // On failure page keeps its "" default, so JSONFile's parse fails next and calls
                // EcomAviso() again.
                EcomAviso();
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
