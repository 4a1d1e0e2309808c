/*
 * Shows an admin summary of unique users, new users and per-type click totals for a period of 7
 * days, 30 days or one day, fetched as JSON from a remote service. onCreate reads the service base
 * address from the local MiveRio database and an editora value from the Usuario database, then
 * starts JsonBuscaDados. That task shows the progress dialog, builds the request URL from those
 * two values and faixa, and has JSONFile fetch through GetHttp and copy the reply into the string
 * fields on the background thread. Back on the UI thread, onPostExecute either fills the eighteen
 * text lines through MontaPagina or shows an alert that closes the screen.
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
import android.view.View;
import android.widget.Button;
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

public class Adm_Votais_Clicks extends Activity {

    /**
     * The URL of the most recent request and the raw body of the most recent reply; each task run
     * overwrites both.
     */
    private String URL_WS;
    private String page;
    /**
     * One dialog is shared by every task run: onPreExecute shows it, and onPostExecute and
     * onDestroy dismiss it.
     */
    ProgressDialog pd;

    Button button_7, button_30, button_hoje;

    protected TextView txtlinha1;
    protected TextView txtlinha2;
    protected TextView txtlinha3;
    protected TextView txtlinha4;
    protected TextView txtlinha5;
    protected TextView txtlinha6;
    protected TextView txtlinha7;
    protected TextView txtlinha8;
    protected TextView txtlinha9;
    protected TextView txtlinha10;
    protected TextView txtlinha11;
    protected TextView txtlinha12;
    protected TextView txtlinha13;
    protected TextView txtlinha14;
    protected TextView txtlinha15;
    protected TextView txtlinha16;
    protected TextView txtlinha17;
    protected TextView txtlinha18;

    /**
     * Filled from the reply rows by JSONFile and read by MontaPagina. They stay empty until the
     * first SUCCESS reply, and they keep the previous reply's values when a later ri is neither
     * SUCCESS nor FAILURE.
     */
    String periodo = "", uu = "", uuA = "", un = "", unA = "", uudif = "", undif = "", cal = "", ins = "", you = "", wha = "", lin = "", twi = "", fac = "", sit = "", sal = "", sfb = "", ema = "";

    /**
     * The period sent as the faixa query parameter: 7, 30, or 1 for the today button. It starts at
     * 7, so the load started in onCreate asks for seven days.
     */
    int faixa = 7;
    /**
     * Holds the ri status of the reply's first row, or FAILURE when fetching or parsing throws;
     * onPostExecute uses it to choose between the alert and a redraw.
     */
    String ret_info = "";
    /**
     * Set in onDestroy so that a task finishing later leaves the dialogs and views of the
     * destroyed activity alone.
     */
    boolean destruida = false;

    /**
     * Sent as the ed query parameter; it stays empty unless the Usuario config table holds exactly
     * one row.
     */
    String editora = "";
    String nomebancousuario = "Usuario"; SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    String nomebanco = "MiveRio"; SQLiteDatabase bancodados = null;

    /**
     * The base address that the service path is joined to; it stays empty if the lookup below
     * throws.
     */
    String conexdb = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_vtotais_clicks);

        Log.d("WSX ACTITIVY", "********************* ADM_VCTOTAIS ********************** ");

        pd = new ProgressDialog(this, R.style.EcomStyledDialog);

        button_7 = (Button) findViewById(R.id.bt_7);
        button_30 = (Button) findViewById(R.id.bt_30);
        button_hoje = (Button) findViewById(R.id.bt_hoje);

        try {

            // Only the first config row is read. On an empty table getString throws, and the catch
            // leaves conexdb empty.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception ex) {
            Log.d("WSX", "Erro ao buscar CONEXDB");

        } finally {
            bancodados.close();
        }

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
            // With zero rows or several rows, editora is left empty rather than taking any one of
            // them.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            }
        } catch (Exception ex) {
            Log.d("WSX", "Erro ao buscar editora no db int");
        } finally {
            bancodadosusuario.close();
        }

        addListenerOnButton();

        txtlinha1 = (TextView) findViewById(R.id.txtlinha1);
        txtlinha2 = (TextView) findViewById(R.id.txtlinha2);
        txtlinha3 = (TextView) findViewById(R.id.txtlinha3);
        txtlinha4 = (TextView) findViewById(R.id.txtlinha4);
        txtlinha5 = (TextView) findViewById(R.id.txtlinha5);
        txtlinha6 = (TextView) findViewById(R.id.txtlinha6);
        txtlinha7 = (TextView) findViewById(R.id.txtlinha7);
        txtlinha8 = (TextView) findViewById(R.id.txtlinha8);
        txtlinha9 = (TextView) findViewById(R.id.txtlinha9);
        txtlinha10 = (TextView) findViewById(R.id.txtlinha10);
        txtlinha11 = (TextView) findViewById(R.id.txtlinha11);
        txtlinha12 = (TextView) findViewById(R.id.txtlinha12);
        txtlinha13 = (TextView) findViewById(R.id.txtlinha13);
        txtlinha14 = (TextView) findViewById(R.id.txtlinha14);
        txtlinha15 = (TextView) findViewById(R.id.txtlinha15);
        txtlinha16 = (TextView) findViewById(R.id.txtlinha16);
        txtlinha17 = (TextView) findViewById(R.id.txtlinha17);
        txtlinha18 = (TextView) findViewById(R.id.txtlinha18);

        // This first load uses the default faixa of 7.
        new JsonBuscaDados().execute();
    }

    @Override
    protected void onDestroy() {
        // Set before the dialog is dismissed, so a pending onPostExecute sees it and returns
        // early.
        destruida = true;
        if (pd != null)
            pd.dismiss();
        super.onDestroy();
    }

    /**
     * Writes the current field values into the eighteen lines: the period, the two user
     * comparisons as current | previous (difference %), then one line per click type. For example,
     * uu 120, uuA 100 and uudif 20 give 120 | 100 (20 %). It changes views, so it must run on the
     * UI thread.
     */
    public void MontaPagina() {
        Log.d("WSX", "MontaPagina na faixa "+faixa);
        txtlinha1.setText(periodo);
        txtlinha2.setText("Usuários Únicos x Anterior (Dif)");
        txtlinha3.setText(uu+" | "+uuA+" ("+uudif+" %)");
        txtlinha4.setText("Usuários Novos x Anterior (Dif)");
        txtlinha5.setText(un+" | "+unA+" ("+undif+" %)");
        txtlinha6.setText("Total de clicks por tipo de CLICK:");
        txtlinha7.setText("Ligar: "+cal);
        txtlinha8.setText("Instagram: "+ins);
        txtlinha9.setText("Youtube: "+you);
        txtlinha10.setText("Whatsapp: "+wha);
        txtlinha11.setText("Linkedin: "+lin);
        txtlinha12.setText("Twitter: "+twi);
        txtlinha13.setText("Youtube: "+you);
        txtlinha14.setText("Facebook: "+fac);
        txtlinha15.setText("Site: "+sit);
        txtlinha16.setText("Compartilhar tudo: "+sal);
        txtlinha17.setText("Compartilhar no Facebook: "+sfb);
        txtlinha18.setText("Email: "+ema);
    }

    /**
     * Expects a JSON object whose retorno array holds row objects, and lets the first row's ri
     * field decide success. It runs on the background thread and reports only through the fields
     * and ret_info.
     */
    private void JSONFile(String url) {

        JSONObject jsonObject;
        JSONArray jsonArray;

        try {
            GetHttp http = new GetHttp(url);
            page = http.page;

            // A failed fetch leaves page empty, which cannot parse as a JSON object, so the catch
            // turns it into FAILURE.
            jsonObject = (JSONObject) new JSONTokener(page).nextValue();
            jsonArray = jsonObject.getJSONArray("retorno");

            // Each element is read as a string and parsed again, so a row may arrive either as an
            // object or as JSON text holding an object.
            JSONObject row_item = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();
            ret_info = row_item.getString("ri");
            // The comparison ignores case. Any other ri value leaves the fields untouched and
            // reaches onPostExecute as it is.
            if (ret_info.toUpperCase().equals("SUCCESS")) {
                // Every row overwrites the same fields, so with several rows MontaPagina shows the
                // last one. A row missing any of these keys makes getString throw, and the whole
                // reply becomes FAILURE.
                for (int i = 0; i < jsonArray.length(); i++) {
                    row_item = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

                    periodo = row_item.getString("periodo");
                    uu = row_item.getString("uu");
                    uuA = row_item.getString("uuA");
                    uudif = row_item.getString("uudif");
                    un = row_item.getString("un");
                    unA = row_item.getString("unA");
                    undif = row_item.getString("undif");
                    cal = row_item.getString("cal");
                    ins = row_item.getString("ins");
                    you = row_item.getString("you");
                    wha = row_item.getString("wha");
                    lin = row_item.getString("lin");
                    twi = row_item.getString("twi");
                    fac = row_item.getString("fac");
                    sit = row_item.getString("sit");
                    sal = row_item.getString("sal");
                    sfb = row_item.getString("sfb");
                    ema = row_item.getString("ema");

                }
                Log.d("WSX", "Sincronizado com sucesso");
            }
        } catch (Exception ex) {
            Log.d("WSX erro json", ex.toString());
            ret_info = "FAILURE";
        }
    }

    /**
     * Each button sets faixa, gives itself the vermelho background with branco text, resets the
     * other two to grey with preto text, and starts a new fetch. faixa is read when doInBackground
     * builds the URL.
     */
    public void addListenerOnButton() {

        button_7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                faixa = 7;
                button_7.setBackgroundColor(getResources().getColor(R.color.vermelho));
                button_7.setTextColor(getResources().getColor(R.color.branco));
                button_30.setBackgroundColor(getResources().getColor(R.color.grey));
                button_30.setTextColor(getResources().getColor(R.color.preto));
                button_hoje.setBackgroundColor(getResources().getColor(R.color.grey));
                button_hoje.setTextColor(getResources().getColor(R.color.preto));
                new JsonBuscaDados().execute();
            }
        });

        button_30.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                faixa = 30;
                button_7.setBackgroundColor(getResources().getColor(R.color.grey));
                button_7.setTextColor(getResources().getColor(R.color.preto));
                button_30.setBackgroundColor(getResources().getColor(R.color.vermelho));
                button_30.setTextColor(getResources().getColor(R.color.branco));
                button_hoje.setBackgroundColor(getResources().getColor(R.color.grey));
                button_hoje.setTextColor(getResources().getColor(R.color.preto));
                new JsonBuscaDados().execute();
            }
        });

        button_hoje.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The today button asks for a one-day period.
                faixa = 1;
                button_7.setBackgroundColor(getResources().getColor(R.color.grey));
                button_7.setTextColor(getResources().getColor(R.color.preto));
                button_30.setBackgroundColor(getResources().getColor(R.color.grey));
                button_30.setTextColor(getResources().getColor(R.color.preto));
                button_hoje.setBackgroundColor(getResources().getColor(R.color.vermelho));
                button_hoje.setTextColor(getResources().getColor(R.color.branco));
                new JsonBuscaDados().execute();
            }

        });

    }


    /**
     * The task takes no parameters; the period, editora and base address all come from the
     * activity's fields when doInBackground runs.
     */
    public class JsonBuscaDados extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Carregando Dados ...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {

            // The service path is appended directly to conexdb, so conexdb must already end with
            // the path separator.
            URL_WS = conexdb + "services/adm/ret_vctotais_faixa.php?ed=" + editora+"&faixa="+faixa;
            Log.d("WSX", URL_WS);
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // After onDestroy the dialog is already dismissed, and returning here keeps the task
            // from showing an alert or writing to the views of a finished screen.
            if (destruida)
                return;

            if (pd != null)
                pd.dismiss();

            // A "FAILURE" reply, a network error or malformed JSON closes the screen; any other
            // result redraws the page from whatever the fields already hold.
            if (ret_info.toUpperCase().equals("FAILURE")) {
                MensagemAlertaVoltar("Houve um erro ao buscar as informações do banco de dados remoto.");
            } else {
                MontaPagina();
            }
        }
    }

    /**
     * Shows msg in a dialog whose single ok button finishes the activity.
     */
    public void MensagemAlertaVoltar(String msg) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(Adm_Votais_Clicks.this, R.style.EcomStyledDialog);
        dlg.setMessage(msg);
        dlg.setNeutralButton("ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dlg.show();
    }

    /**
     * Performs the GET inside its constructor and leaves the body in page. Every exception is
     * caught and logged, so despite the throws clause, callers see an empty page rather than an
     * exception.
     */
    class GetHttp {

        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader input = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                HttpGet request = new HttpGet();

                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                input = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // readLine strips line terminators, so each line gets the platform separator back;
                // JSON parsing ignores this whitespace.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = input.readLine()) != null) {
                    buffer.append(line + NL);
                    Log.d("GetHttp", buffer.toString());
                }
                // Closed here and again in finally; closing a BufferedReader that is already
                // closed has no effect.
                input.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = buffer.toString();
            } catch (Exception ex) {
                Log.d("GetHttp", ex.toString());
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ioex) {
                        Log.d("GetHttp", ioex.toString());
                    }
                }
            }
        }
    }

}
