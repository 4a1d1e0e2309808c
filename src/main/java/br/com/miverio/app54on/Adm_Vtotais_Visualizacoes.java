/*
 * Fetches view totals for one editora over a range chosen by button (faixa 1, 7 or 30) from a
 * remote PHP service and shows them as text lines. onCreate reads the service base address
 * (conexdb) from the MiveRio database and the editora from the Usuario database, binds the views
 * and starts a JsonBuscaDados task. That task shows the progress dialog and builds the URL in
 * doInBackground, and JSONFile downloads it through GetHttp and copies the JSON strings into this
 * activity's fields. onPostExecute then either shows an error dialog that closes the screen or
 * calls MontaPagina to write the fields out, and each button sets faixa, recolors the three
 * buttons and runs a new task.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Adm_Vtotais_Visualizacoes extends Activity {
    private String URL_WS;
    /**
     * These strings are copied unchanged from the service reply by JSONFile and written out by
     * MontaPagina; they keep the previous fetch's values until a successful fetch replaces them,
     * and start empty.
     */
    String periodo="";
    String uu ="";
    String uuA ="";
    String uudif="";
    String usuariosWEB ="";
    String usuariosAPP="";
    String webpercent="";
    String apppercent="";
    String usuariosLINKS="";
    String usuariosPREVIEW="";
    String usuariosSITE="";
    String usuariosLINKSVA="";
    String linkspercent="";
    String previewpercent="";
    String sitepercent="";
    String linksvapercent="";
    /**
     * Range sent as the faixa query parameter; it is 7 on first load, and the buttons set 7, 30 or
     * 1 before each fetch.
     */
    int faixa = 7;
    /**
     * Set from the "ri" field of the reply's first element, or to "FAILURE" by JSONFile on any
     * error; onPostExecute branches on it.
     */
    String ret_info="";
    String editora="";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    /**
     * Base address that the service path is appended to; it keeps its empty default if the config
     * query fails.
     */
    String conexdb = "";
    private String page;
    Cursor cursor;
    ProgressDialog pd;
    String dica="";
    Button button_7;
    Button button_30;
    Button button_hoje;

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
    protected TextView legdica;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_vtotais_visualizacoes);
        Log.d("WSX ACTITIVY","********************* ADM_VTOTAIS_VISUALIACOES ********************** ");
        // Created once and reused by every JsonBuscaDados task; onDestroy dismisses and nulls it,
        // and onPostExecute checks for that null.
        pd = new ProgressDialog(Adm_Vtotais_Visualizacoes.this,R.style.EcomStyledDialog);

        //INICIALIZA OBJETOS DOS BOTOES
        button_7 = (Button) findViewById(R.id.bt_7);
        button_30 = (Button) findViewById(R.id.bt_30);
        button_hoje = (Button) findViewById(R.id.bt_hoje);

        //RECUPERA CONEXDB
        try{
            // Only the first row of config is read; on an error it is logged and conexdb stays
            // empty.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config",null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }
        catch(Exception e){
            Log.d("WSX","Erro ao buscar CONEXDB");
        }
        finally
        {bancodados.close();}

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config",null);
            // editora is taken only when config has exactly one row; with zero or several rows it
            // stays empty and the request goes out with an empty ed parameter.
            if(cursor.getCount()==1) {
                //Existe a tabela, entao recupera info.
                cursor.moveToFirst();
                editora =  cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            }

        } catch(Exception e){
            Log.d("WSX","Erro ao buscar editora no db int");
        }finally{bancodadosusuario.close();}

        addListenerOnButton();

        //ALIMENTA OS TEXTOS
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
        legdica = (TextView) findViewById(R.id.legdica);

        // The first load uses the default faixa of 7.
        new JsonBuscaDados().execute();
    }



    @Override
    protected void onDestroy() {
        // Nulling pd lets a task that finishes after the activity is destroyed see null in
        // onPostExecute and skip the dialog and the views.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the UI thread after a fetch that did not end in FAILURE. For example, uu "120", uuA
     * "100" and uudif "20" make txtlinha3 read "120 | 100 (20 %)". It fills txtlinha1 to 3 and 6
     * to 13 plus legdica.
     */
    public void MontaPagina(){
        Log.d("WSX","MontaPagina na faixa "+faixa);
        txtlinha1.setText(periodo);
        txtlinha2.setText("Visualizações x Anterior (Dif)");
        txtlinha3.setText(uu+ " | "+ uuA + " ("+ uudif+" %)");
        txtlinha6.setText("Visualizações por PLATAFORMA:");
        txtlinha7.setText("APP: " + usuariosAPP + " ("+apppercent+" %)");
        txtlinha8.setText("WEB: " + usuariosWEB + " ("+webpercent+" %)");
        txtlinha9.setText("Visualizações por ORIGEM:");
        txtlinha10.setText("Google Site: " + usuariosLINKS + " ("+linkspercent+" %)");
        txtlinha11.setText("Google Guia SOS: " + usuariosPREVIEW + " ("+previewpercent+" %)");
        txtlinha12.setText("Site: " + usuariosSITE + " ("+sitepercent+" %)");
        txtlinha13.setText("Site Antigo: " + usuariosLINKSVA + " ("+linksvapercent+" %)");
        legdica.setText(dica);
    }

    /**
     * Runs on the background thread and only sets fields; the screen is updated later in
     * onPostExecute. Any network, parse or cast error is logged and sets ret_info to "FAILURE".
     */
    private void JSONFile(String URLDESTINO){
        try {
            //Recupera arquivo
            page = new GetHttp(URLDESTINO).page;

            //Identifica inicio do array "retorno"
            JSONObject obj = (JSONObject) new JSONTokener(page).nextValue();
            // The reply must be an object whose "retorno" member is an array of JSON objects; each
            // element is read back as a string and parsed again.
            JSONArray array = obj.getJSONArray("retorno");

            //Recupera Info de retorno
            String strring = array.getString(0);
            obj = (JSONObject) new JSONTokener(strring).nextValue();
            ret_info = obj.getString("ri");

            // An "ri" other than SUCCESS leaves the fields untouched without setting FAILURE, so
            // onPostExecute still calls MontaPagina and the previous values, or empty strings on
            // first load, are shown.
            if(ret_info.toUpperCase().equals("SUCCESS")){
                // The loop starts at 0, so the first element, which also carries "ri", must hold
                // every key below, or a missing key throws and the result becomes FAILURE. Each
                // element overwrites the same fields, so with several elements the last one is
                // what gets shown.
                for (int n = 0; n < array.length(); n++) {
                    //Recupera Array
                    String string = array.getString(n);
                    obj = (JSONObject) new JSONTokener(string).nextValue();
                    periodo = obj.getString("periodo");
                    uu = obj.getString("uu");
                    uuA = obj.getString("uuA");
                    uudif = obj.getString("uudif");
                    usuariosWEB = obj.getString("usuariosWEB");
                    usuariosAPP = obj.getString("usuariosAPP");
                    webpercent = obj.getString("webpercent");
                    apppercent = obj.getString("apppercent");
                    usuariosLINKS = obj.getString("usuariosLINKS");
                    usuariosPREVIEW = obj.getString("usuariosPREVIEW");
                    usuariosSITE = obj.getString("usuariosSITE");
                    usuariosLINKSVA = obj.getString("usuariosLINKSVA");
                    linkspercent = obj.getString("linkspercent");
                    previewpercent = obj.getString("previewpercent");
                    sitepercent = obj.getString("sitepercent");
                    linksvapercent = obj.getString("linksvapercent");
                    dica = obj.getString("dica");
                }
                Log.d("WSX","Sincronizado com sucesso");
            }
        }catch(Exception e){
            Log.d("WSX erro json",e.toString());
            ret_info = "FAILURE";
        }
    }


    /**
     * Downloads a URL into page with a blocking GET, so it must run off the UI thread, as it does
     * from doInBackground. Errors are logged inside the constructor and leave page as an empty
     * string.
     */
    class GetHttp {
        public String page = "";
        public GetHttp(String URL) throws Exception{
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL));

                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer buffi = new StringBuffer("");

                String line = "";
                // readLine strips line terminators, so the platform separator is appended back
                // after each line; the whole buffer so far is logged on every line.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while((line = in.readLine()) != null){
                    buffi.append(line + NL);
                    Log.d("GetHttp", buffi.toString());
                }
                in.close();
                Log.d("GetHttp","Leitura de buffer finalizada");
                this.page = buffi.toString();

            }catch(Exception e){
                Log.d("GetHttp",e.toString());
            }finally{
                if(in != null){
                    try{
                        in.close();
                    }catch (IOException ioe){
                        Log.d("GetHttp",ioe.toString());
                    }
                }
            }
        }
    }


    /**
     * The three listeners differ only in the faixa they set and in which button is drawn vermelho
     * on branco while the other two go grey with preto text. Each then starts a new fetch.
     */
    public void addListenerOnButton() {
        button_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Define faixa:
                faixa=7;
                //Trocar background para avisar usuario do botao selecionado
                button_7.setBackgroundColor(getResources().getColor(R.color.vermelho));
                button_7.setTextColor(getResources().getColor(R.color.branco));

                //Define as outras cores para o resto
                button_30.setBackgroundColor(getResources().getColor(R.color.grey));
                button_30.setTextColor(getResources().getColor(R.color.preto));
                button_hoje.setBackgroundColor(getResources().getColor(R.color.grey));
                button_hoje.setTextColor(getResources().getColor(R.color.preto));
                // execute() queues tasks on AsyncTask's serial executor, so quick taps run one
                // after another and the screen ends with the last task's result.
                new JsonBuscaDados().execute();
            }
        });

        button_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Define faixa:
                faixa=30;
                //Trocar background para avisar usuario do botao selecionado
                button_7.setBackgroundColor(getResources().getColor(R.color.grey));
                button_7.setTextColor(getResources().getColor(R.color.preto));

                //Define as outras cores para o resto
                button_30.setBackgroundColor(getResources().getColor(R.color.vermelho));
                button_30.setTextColor(getResources().getColor(R.color.branco));
                button_hoje.setBackgroundColor(getResources().getColor(R.color.grey));
                button_hoje.setTextColor(getResources().getColor(R.color.preto));
                new JsonBuscaDados().execute();
            }
        });

        button_hoje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Define faixa:
                faixa=1;
                //Trocar background para avisar usuario do botao selecionado
                button_7.setBackgroundColor(getResources().getColor(R.color.grey));
                button_7.setTextColor(getResources().getColor(R.color.preto));

                //Define as outras cores para o resto
                button_30.setBackgroundColor(getResources().getColor(R.color.grey));
                button_30.setTextColor(getResources().getColor(R.color.preto));
                button_hoje.setBackgroundColor(getResources().getColor(R.color.vermelho));
                button_hoje.setTextColor(getResources().getColor(R.color.branco));
                new JsonBuscaDados().execute();
            }
        });
    }

    public class JsonBuscaDados extends AsyncTask<String, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Carregando Dados ...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // faixa and editora are read here, when the task runs rather than when it was queued,
            // so a queued task uses the faixa of the latest tap. For example, faixa 30 gives a URL
            // ending in "&faixa=30". The values are joined in without URL encoding.
            URL_WS = conexdb + "services/adm/ret_vtotais_visualizacoes_faixa.php?ed="+ editora+"&faixa="+faixa;
            Log.d("WSX",URL_WS);
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null pd means onDestroy already ran, so neither the dialog nor the views are
            // touched.
            if (pd==null)
            {
                return;
            }
            pd.dismiss();
            // A "FAILURE" reply, a network error or malformed JSON shows the error dialog.
            if(ret_info.toUpperCase().equals("FAILURE")){
                MensagemAlertaVoltar("Houve um erro ao buscar as informações do banco de dados remoto.");
            }
            else MontaPagina();
        }
    }


    public void MensagemAlertaVoltar(String texto){
        AlertDialog.Builder dlg = new AlertDialog.Builder(Adm_Vtotais_Visualizacoes.this,R.style.EcomStyledDialog);
        dlg.setMessage(texto);
        // The only button calls finish(), so a failed fetch closes this screen instead of staying
        // for a retry with another range.
        dlg.setNeutralButton("ok", new AlertDialog.OnClickListener() {
            @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
            });
        dlg.show();
    }
}
