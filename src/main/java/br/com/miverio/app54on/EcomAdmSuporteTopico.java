/*
 * Shows one help topic fetched from a web service and lets the user jump to related topics.
 * onCreate reads the service base URL from the local SQLite config table, takes the topic id, user
 * id and search text from the intent, and starts loadPageTask. The task builds the URL and shows a
 * progress dialog on the UI thread. It then runs the download and JSON parsing in the background,
 * which fills the title, text and the two parallel "see also" arrays. Back on the UI thread,
 * MontaPagina renders those fields and, through PopulateAdapter, lists the related topics. Tapping
 * a related topic replaces id and runs a fresh task, so the same fields are overwritten on each
 * load.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmSuporteTopico extends Activity {

    protected TextView texto;
    ProgressBar progressbar;
    ProgressDialog pd;

    ListView listView;

    String titulo="";
    String subtitulo="";
    String textoajuda="";
    String tags="";
    String erro="";
    String id="";
    String activity_origem="EcomAdmSuporteTopico";
    String acaoseguinte="Menu Inicial";
    String ret_info="Failure";
    String conexdb="";
    String procurar="";
    String gsosuserid="";

    /**
     * A parsed maxreg of 0 makes MontaPagina leave the related list hidden.
     */
    int maxreg=1;
    /**
     * Text size applied to the help text; the letter-size button cycles it through 16..25.
     */
    int lettersize=16;

    String msgerrodebug;

    /**
     * Parallel arrays: index i pairs a related topic's label with the id sent back to the service
     * when it is tapped.
     */
    String[] VejaTambemArray;
    String[] VejaTambemIdArray;
    Button button;

    String msgaviso;
    String msgadm;
    protected TextView label_lista;

    private String URL_WS;
    private String page;

    String nomebanco="MiveRio";
    SQLiteDatabase bancodados=null;
    Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmsuportetopico);

        /** ******************************************************************************************************   CONFIG */
        try {
            // If this block fails, conexdb stays "" and the request URL starts directly with
            // "services/".
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            // With an empty config table the getString below throws, and the error is only logged.
            cursor.moveToFirst();
            conexdb=cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception erro) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // The extras go into the request URL as given, spaces of the search text as %20; a missing
        // extra is appended as the text "null".
        id=getIntent().getStringExtra("id");
        gsosuserid=getIntent().getStringExtra("gsosuserid");
        procurar=getIntent().getStringExtra("procurar");


        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        Log.d("WSX ACTITIVY", "********************* ECOMADMSUPORTETOPICO");

        Log.d("WSX", "--> id "+id);
        Log.d("WSX", "--> gsosuserid "+gsosuserid);
        Log.d("WSX", "--> procurar "+procurar);


        // The title depends on the msgerrodebug string resource being exactly "On".
        if (msgerrodebug.equals("On"))  setTitle("ecomadmlogin.java");
        else setTitle("AJUDA");


        // AsyncTask instances run only once, so every load creates a new task.
        loadPageTask loadpagetask = new loadPageTask();
        loadpagetask.execute();
    }
    //fim do oncreate

    public void MontaPagina(){

        texto = (TextView) findViewById(R.id.titulo);
        texto.setText(Html.fromHtml("<b>"+titulo+"<br>"+subtitulo+"</b>"));

        texto = (TextView) findViewById(R.id.texto);

        // replaceAll takes regular expressions, so the braces are wrapped in character classes;
        // "{" opens red text and "}" switches back to black without closing the font tag.
        textoajuda=textoajuda.replaceAll("iBRi", "\n");
        textoajuda=textoajuda.replaceAll("[{]", "<font color=#ff0000>");
        textoajuda=textoajuda.replaceAll("[}]", "<font color=#000000>");

        texto.setText(Html.fromHtml(textoajuda));

        button=(Button) findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);
        // setOnClickListener replaces any earlier listener, so repeated MontaPagina calls after
        // related-topic loads do not stack handlers.
        addListenerOnButton();


        ImageButton buttonlettersize = (ImageButton) findViewById(R.id.buttonlettersize);
        buttonlettersize.setVisibility(View.VISIBLE);
        buttonlettersize.setOnClickListener(myButtonListener);


        // maxreg starts at 1 and is only replaced by a successful parse; the list is built only
        // once the arrays exist.
        if(maxreg>0 && VejaTambemArray!=null) PopulateAdapter();
    }

    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v.getId() == R.id.buttonlettersize){
                // Example: at 25 a click gives 26, which resets to 16; from 16 it goes to 17.
                lettersize++;
                if(lettersize>25) lettersize=16;

                Log.d("WSX", "lettersize "+lettersize);
                texto= (TextView) findViewById(R.id.texto);
                texto.setTextSize(lettersize);
            }
        }
    };


    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The button just closes the screen, like the back key below.
                finish();
            }
        });
    }


    public void onBackPressed() {
        finish();
    }


    /**
     * Runs on the AsyncTask worker thread; any exception is logged and the page keeps its previous
     * values.
     */
    public void run_busca_remoto(){
        try {
            JSONFile(URL_WS);
        } catch (Exception e) {
            Log.d("WSX ERRO JSON ", e.toString());
        }
    }



    private void JSONFile(String SetURL) {

        try {

            // GetHttp logs its own failures and leaves page as "", so the parse below then throws
            // into the catch and the fields from an earlier load stay in place.
            page = (new GetHttp(SetURL)).page;
            JSONObject jsonResponse = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonMainNode= jsonResponse.getJSONArray("retorno");

            // Each element of "retorno" is read as a string and parsed again, so an element may be
            // an object or a string holding JSON.
            JSONObject jsonChildNode = (JSONObject)new JSONTokener(jsonMainNode.getString(0)).nextValue();
            // Only the first element carries maxreg; the arrays are sized from it, so a response
            // with more "see also" entries than maxreg throws out of the loop after the earlier
            // entries were stored.
            maxreg= Integer.valueOf(jsonChildNode.getString("maxreg"));

            VejaTambemArray= new String[maxreg];
            VejaTambemIdArray= new String[maxreg];
            int n=0;

            for (int i = 0; i < jsonMainNode.length(); i++) {
                jsonChildNode = (JSONObject)new JSONTokener(jsonMainNode.getString(i)).nextValue();

                // Only the first element supplies ri, texto, titulo and subtitulo; every element
                // may add a related topic.
                if(i==0) {

                    ret_info = jsonChildNode.getString("ri");
                    textoajuda = jsonChildNode.getString("texto");

                    titulo = jsonChildNode.getString("titulo");
                    subtitulo = jsonChildNode.getString("subtitulo");

                }

                // Entries with an empty vjt are skipped; kept entries are stored contiguously and
                // the arrays are trimmed to them after the loop.
                if (!jsonChildNode.getString("vjt").equals("")) {
                    VejaTambemArray[n] = jsonChildNode.getString("vjt");
                    VejaTambemIdArray[n++] = jsonChildNode.getString("vjtid");
                }
            }
            // Example: maxreg 5 with three non-empty vjt entries leaves both arrays with length 3.
            VejaTambemArray = Arrays.copyOf(VejaTambemArray, n);
            VejaTambemIdArray = Arrays.copyOf(VejaTambemIdArray, n);

            Log.d("WS", "Sincronizado com sucesso");

        } catch (Exception ex) {
            Log.d("WSX", ex.toString());
        }
    }

    /**
     * The constructor performs a blocking GET, so it must be created off the main thread; the body
     * is rebuilt line by line with the system line separator after each line.
     */
    class GetHttp {

        public String page="";

        public GetHttp(String uri) throws Exception{

            BufferedReader reader = null;

            try{
                HttpClient httpClient = new DefaultHttpClient();
                // Sends "android" as the User-Agent on every request.
                httpClient.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(uri));
                HttpResponse response = httpClient.execute(request);
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer stringBuffer = new StringBuffer("");
                String line = "";
                String LineSep = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = reader.readLine()) != null){
                    stringBuffer.append(line + LineSep);

                    Log.d("GetHttp", stringBuffer.toString());
                }
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = stringBuffer.toString();
            }catch(Exception ex){

                Log.e("GetHttp", ex.toString());
            }finally{
                if(reader != null){
                    try{
                        reader.close();
                    }catch(IOException ex){
                        Log.e("GetHttp", ex.toString());
                    }
                }
            }

        }
    }



    /**
     * The URL is rebuilt in onPreExecute from the current id, so a related-topic click only needs
     * to set id and execute a new instance.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // conexdb must end with "/" because "services/" is appended directly.
            URL_WS=conexdb+"services/ret_ajuda.php?gsosuserid="+gsosuserid+"&id="+id+"&procurar="+String.valueOf(procurar).replace(" ", "%20");
            Log.d("WSX", URL_WS);

            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            pd = ProgressDialog.show(EcomAdmSuporteTopico.this, "", "Carregando...", true, false);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Writes the activity fields off the UI thread; they are read only after onPostExecute
            // starts.
            run_busca_remoto();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null){
                pd.dismiss();
            }

            // Renders on the UI thread after the background work has finished.
            MontaPagina();
        }

    }



    /**
     * Builds a new adapter on every call, so the list always reflects the latest VejaTambemArray.
     */
    public void PopulateAdapter() {
        label_lista = (TextView) findViewById(R.id.label_lista);
        label_lista.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.listfeed);
        listView.setVisibility(View.VISIBLE);

        // Both arrays have the same length, so list positions index VejaTambemIdArray directly.
        Spanned[] VejaTambemArrayHtml= new Spanned[VejaTambemArray.length];
        for(int i=0; i<VejaTambemArray.length; i++) {
            // Each label is wrapped in a blue-grey font tag before being converted to a Spanned.
            VejaTambemArrayHtml[i]=Html.fromHtml("<font color=#607a9e>"+VejaTambemArray[i]+"</fon>");
        }

        ArrayAdapter<Spanned> adapter;
        adapter = new ArrayAdapter<Spanned>(this, android.R.layout.simple_list_item_1, VejaTambemArrayHtml);

        // Assign adapter to ListView
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Log.d("WSX  ", "selecionou da relacao, pode ser historico ou encontrados");

                // The click parameter named id shadows the field, so the field is assigned through
                // the outer instance.
                EcomAdmSuporteTopico.this.id=VejaTambemIdArray[position];

                loadPageTask loadpagetask = new loadPageTask();
                loadpagetask.execute();
            }
        });


        ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
        // Scrolls back to the top so a newly loaded topic is shown from its start.
        sv.smoothScrollTo(0,sv.getChildAt(0).getTop());

    }




    /**
     * Opens EcomAvisoPlus with the current notice texts and "finish" as the next action; if the
     * launch throws, the error is shown in an alert.
     */
    public void EcomAviso(){

        try{
            Intent intent = new Intent(this, EcomAvisoPlus.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("msg", msgaviso);
            intent.putExtra("msgadm", msgadm);
            intent.putExtra("acaoseguinte", "finish");
            intent.putExtra("origem", activity_origem);
            startActivity(intent);

        } catch (Exception e) {
            this.MensagemAlerta("Erro", "Erro ao abrir."+e);
        }
    }



    /**
     * The neutral "ok" button has no listener, so it only dismisses the dialog; the message uses
     * the EcomStyledDialog style.
     */
    public void  MensagemAlerta( String Titulo, String Mensagem) {

        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(Mensagem);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

}
