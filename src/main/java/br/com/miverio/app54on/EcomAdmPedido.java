/*
 * Loads one order's status text from the web service and shows it on screen. onCreate reads the
 * base URL from the local SQLite config table, takes the order id from the launching Intent, then
 * starts loadPageTask. That task builds the request URL on the UI thread and fetches the reply on
 * a worker thread through JSONFile and GetHttp. Back on the UI thread it either shows an alert or
 * calls MontaPagina. The steps pass results to each other only through shared fields: URL_WS,
 * ret_info, pedido_string and the erroconexacao flag.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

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
 * Read-only status screen for one order, driven by the "pedidoid" Intent extra.
 */
public class EcomAdmPedido extends Activity {

    /**
     * Raw body of the last HTTP reply, set in JSONFile before parsing.
     */
    private String page;
    private String URL_WS;
    Cursor cursor;
    /**
     * lojaid is filled only by JSONFile, so the debug title set in onCreate before the task runs
     * shows its default 0.
     */
    int contador, lojaid;
    TextView Text;
    ProgressBar progressbar;
    String activity_origem="EcomAdmPedidoStatus";
    String acaoseguinte="Inicio";
    String ret_info="";
    String erroconexacao ="";
    String texto ="", pedido_string;
    String msgaviso, msgadm, msgerrodebug, origem;
    String erroconexao ="";
    String pedido_data, pedido_horario, sit_obs;
    String classe = "";
    String rastreio = "";
    /**
     * Base URL prefix for every service call; stays "" if the config read fails, which makes the
     * later request fail and leads to the error alert.
     */
    String conexdb = "";
    String SQLupdate, pedidoid;
    private ProgressDialog pd;
    private Handler mHandler = new Handler();
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmpedido);
        Log.d("WSX ACTITIVY", "********************* EcomAdmPedido");

        // Takes the first config row; with no row, getString throws, the catch logs it and conexdb
        // keeps "".
        try{
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        pedidoid = getIntent().getStringExtra("pedidoid");
        Log.d("WS", pedidoid);

        contador = getIntent().getIntExtra("contador",0);
        origem = getIntent().getStringExtra("origem");

        // DEBUG
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // Debug mode is on only when the msgerrodebug resource is exactly "On".
        if(msgerrodebug.equals("On")) {
            setTitle("(" + lojaid + ")" + activity_origem + ")");
        } else {
            setTitle("Status do Pedido");
        }

        // CHAMA THREAD
        new loadPageTask().execute();
    }

    /**
     * Called only from onPostExecute, after it has checked that pedido_string is not null.
     */
    public void MontaPagina()
    {
        Text = (TextView) findViewById(R.id.aviso);
        Text.setText("PEDIDO Nº: "+pedidoid);

        // The server sends the marker "iBRi" where the text has line breaks, so each marker is
        // turned back into "\n" before display.
        pedido_string = pedido_string.replaceAll("iBRi", "\n");
        Text = (TextView) findViewById(R.id.pedidostring);
        Text.setText(pedido_string);
    }

    public class loadPageTask extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both result fields are reset before each run, so a flag left from an earlier run
            // cannot trigger or hide an alert.
            progressbar.setVisibility(View.VISIBLE);
            erroconexacao ="";
            ret_info ="";

            // With pedidoid "123", the query part becomes "?pedidoid=123&tipo=1", appended to
            // conexdb.
            URL_WS = conexdb+"services/ecom/ret_pedido_status.php?pedidoid="+pedidoid+"&tipo=1";
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs off the UI thread because GetHttp does blocking network I/O; its results reach
            // onPostExecute through the fields JSONFile writes.
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressbar.isShown()) { progressbar.setVisibility(View.GONE); }

            // An exception is checked first. After that, a "FAILURE" reply or an empty "retorno"
            // array (which leaves pedido_string null) gives the same alert. Only the remaining
            // case renders the page.
            if(erroconexacao.equals("SIM")) {
                MensagemAlerta("Erro", "Houve um erro inesperado");
            }  else if(ret_info.equals("FAILURE") || pedido_string == null) {
                MensagemAlerta("Erro", "Houve um erro inesperado");
            }  else {
                MontaPagina();
            }
        }
    }

    /**
     * Expects {"retorno":[...]}. Every element overwrites the same fields, so the last element
     * wins. A missing key, a non-numeric "lojaid" or a non-object top level throws, and the catch
     * sets erroconexacao to "SIM".
     */
    private void JSONFile(String url){

        int i ;

        try {
            GetHttp http = new GetHttp(url);
            page = http.page;

            JSONTokener tokener = new JSONTokener(page);
            JSONObject objetoJSON = (JSONObject) tokener.nextValue();
            JSONArray retorno = objetoJSON.getJSONArray("retorno");

            for (i = 0; i < retorno.length(); i++) {
                // getString gives the element's text whether it is a nested object or a string
                // holding one, and the new tokener parses it back into an object.
                tokener = new JSONTokener(retorno.getString(i));
                JSONObject jsonObject = (JSONObject) tokener.nextValue();

                // Storing each json item in variable
                ret_info = jsonObject.getString("ret_info");
                // Upper-casing lets "failure" in any case match the "FAILURE" check in
                // onPostExecute.
                ret_info = ret_info.toUpperCase();
                Log.d("WS", ret_info);
                sit_obs = jsonObject.getString("sit_obs");
                pedido_data = jsonObject.getString("pedido_data");
                pedido_horario = jsonObject.getString("pedido_horario");
                pedido_string = jsonObject.getString("pedido");
                classe = jsonObject.getString("classe");
                rastreio = jsonObject.getString("rastreio");
                lojaid = Integer.parseInt(jsonObject.getString("lojaid"));
            }

            Log.d("WS","Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WS", e.toString());
            erroconexacao = "SIM";
        }
    }

    /**
     * Calls finish() first, then starts EcomAvisoPlus carrying the message fields and lojaid;
     * finish only schedules closing, so startActivity still runs.
     */
    public void EcomAviso() {
        try {

            finish();
            Intent Aviso = new Intent(EcomAdmPedido.this, EcomAvisoPlus.class);
            Aviso.setAction(Intent.ACTION_MAIN);
            Aviso.putExtra("msg", msgaviso);
            Aviso.putExtra("msgadm", msgadm);
            Aviso.putExtra("acaoseguinte", acaoseguinte);
            Aviso.putExtra("origem", activity_origem);
            Aviso.putExtra("lojaid", lojaid);
            startActivity(Aviso);

        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * Shows msg in the styled dialog; the neutral button has no listener, so it only dismisses.
     */
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder( EcomAdmPedido.this, R.style.EcomStyledDialog);
        alertDialog.setMessage(msg);
        alertDialog.setNeutralButton("ok",null);
        alertDialog.show();
    }

    /**
     * The constructor performs the whole GET synchronously, so it must run off the main thread.
     * Any failure is logged and leaves page as "", and parsing that in the caller then throws.
     */
    class GetHttp {

        public String page = "";

        public GetHttp(String url) throws Exception
        {
            BufferedReader reader = null;

            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer stringBuffer = new StringBuffer("");
                String line = "";
                String LineSep = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                // readLine strips line endings and each line gets the system separator back, so
                // "a\r\nb" becomes "a\nb\n" on Android.
                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line + LineSep);
                    Log.d("GetHttp", stringBuffer.toString());
                }

                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = stringBuffer.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            }
            finally {
                // Closes again for the exception path; closing an already closed BufferedReader
                // has no effect.
                if(reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }
}
