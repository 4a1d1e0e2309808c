/*
 * Registers a refreshed Firebase messaging token with the app's server. When a new token arrives,
 * it reads the server base URL from the config table of one local SQLite database and the user id
 * from the login table of another, then builds a GET URL carrying both. An AsyncTask sends that
 * URL on a worker thread through GetHttp and checks the reply for a JSON object holding a retorno
 * array. URL_WS is set on the calling thread and read later by the worker, so it must be assigned
 * before JsonToken is executed. Incoming messages are only passed to the superclass.
 */
package br.com.miverio.app54on;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Names of the two local databases opened in sendRegistrationToServer: this one holds the
     * server base URL, and nomebancousuario holds the login row.
     */
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String userid;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    /**
     * page keeps the last response body, and URL_WS keeps the request URL that run_token reads on
     * the worker thread.
     */
    private String page, URL_WS;
    /**
     * Stays empty if the config lookup fails, and the token URL is then built with no base in
     * front of services/.
     */
    String conexdb = "";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.e("WSX", "ACTIVITY: ********************* MyFirebaseInstanceIDService ********************");
        // Get updated InstanceID token.
        String token = s;
        String refreshedToken = token;
        Log.d("WSX", "NOVO TOKEN FIREBASE:" + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    /**
     * Reads the server base URL from the MiveRio database and the user id from the Usuario
     * database, then sends the token in the background. Failures are only logged, so the token is
     * not retried here.
     */
    public void sendRegistrationToServer(String token) {

        /***PEGANDO DADOS DA URL NO BD LOCAL ***/
        try {
            //SQLite.Cria o banco de dados caso não exista
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Only the first config row is read; a missing table or an empty result makes the
            // lookup throw, which is caught, and conexdb keeps its previous value.
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        /*******************************************/

        /***PEGANDO DADOS DO USUARIO NO BD LOCAL ***/
        try {
            //SQLite.Cria o banco de dados caso não exista
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            //PREPARANDO PARA ENCONTRAR O USERID
            cursor = bancodadosusuario.rawQuery("SELECT free1 from login", null);
            int numberOfRecordsinDatabase = cursor.getCount();

            // The token is sent only when exactly one login row exists. With zero or several
            // rows, nothing is sent and nothing is logged.
            if (numberOfRecordsinDatabase == 1) {
                cursor.moveToFirst();
                //ENCONTRANDO PARAMENTROS
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                try {
                    URL_WS = conexdb+"services/token.php?userid=" + userid + "&token=" + token;

                    Log.d("WSX", URL_WS);

                    Log.e("WSX", "fazendo update a partir do MyFirebaseInstanceIDService");

                    // execute() returns at once; the request runs later on a worker thread and
                    // reads URL_WS from the field rather than from a parameter.
                    new JsonToken().execute();

                } catch (Exception ex) {
                    Log.d("WSX ERRO ", ex.toString());
                }
            } // fim do if sql
        } catch (Exception e) {
            Log.d("WSX ERRO ", e.toString());
        }

        /****************************************/

    }


    /***************************************************/
    /**   OUTROS METODOS                              **/
    /***************************************************/

    public class JsonToken extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The task takes no parameters, returns nothing and does no work in onPostExecute, so
            // the outcome of the request shows only in the log.
            run_token();
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }


    /**
     * Catches anything that JSONFileToken lets through, so a failed request ends the background
     * task with just a log line.
     */
    public void run_token() {
        Log.d("WSX ", URL_WS);
        try {
            JSONFileToken(URL_WS);
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        }

    }

    private void JSONFileToken(String param) {


        try {
            page = new GetHttp(param).page;
            // An empty page, as GetHttp leaves it after an error, makes nextValue throw, and a
            // reply that is not an object fails the cast; both are caught below.
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            // só valida que a resposta contém o array "retorno"
            json.getJSONArray("retorno");

        } catch (Exception e) {
            Log.e("WSX", "erro token " + e.toString());
        }


    }

    /**
     * Performs a blocking GET inside its constructor and leaves the body in page; errors are
     * logged instead of thrown, so page stays "" when the request fails.
     */
    class GetHttp {

        public String page = "";

        public GetHttp(String URL) throws Exception {


            BufferedReader in = null;
            String str = "";
            StringBuffer buffer = null;

            try {

                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL));


                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                buffer = new StringBuffer("");

                // readLine strips line endings, so the platform separator is appended after every
                // line, and a non-empty body always ends with one.
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((str = in.readLine()) != null) {

                    buffer.append(str + NL);

                    Log.d("GetHttp", buffer.toString());
                }

                in.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = buffer.toString();

            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {

                // Closes the reader again for the error path; closing a BufferedReader that is
                // already closed has no effect.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioe) {
                        Log.e("GetHttp", ioe.toString());
                    }
                }
            }
        }
    }

}
