/*
 * Shows the text of a push notification received through Intent extras and reports to the server
 * that it was read. onCreate loads the server base URL and the user id from two local SQLite
 * databases, builds a registra_notificacao_lida URL and starts Registraleitura, which fetches it
 * on a worker thread through GetHttp and logs the ri field of the first retorno entry. When the
 * text contains ">", the part after the first ">" is treated as a link, and a second button opens
 * it. The main button leads to Home or Home_Anunciante according to acaoseguinte, while the back
 * key always leads to Home.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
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

public class Notificacao extends Activity {

    Button button,buttonsite;
    /**
     * Filled from the Intent extras in onCreate; acaoseguinte decides where the main button leads.
     */
    String notificacaotexto="", acaoseguinte="",origem="",pushid="";

    String nomebanco="MiveRio";
    SQLiteDatabase bancodados=null;
    String nomebancousuario="Usuario";
    SQLiteDatabase bancodadosusuario=null;
    Cursor cursor;

    protected TextView TextoContato;
    String conexurl="", userid="", url="";

    /**
     * This class only ever assigns "0" here, so WebPage takes the external browser branch.
     */
    String UsarWebView="0";

    private String page;
    private String URL_WS;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificacao);

        Log.d("WSX ACTITIVY", "********************* NOTIFICACAO");

        try{
            //SQLite.Cria o banco de dados caso não exista
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            // Only the first config row is used; if the lookup fails, conexurl stays "" and the
            // read receipt URL has no base.
            conexurl = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }catch(Exception e){
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        /*******************************************/
        try{
            //SQLite.Cria o banco de dados caso não exista
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            //PREPARANDO PARA ENCONTRAR O ID
            cursor = bancodadosusuario.rawQuery("select admin,free1,entidade_id,free2,codigo from login", null);

            //ENCONTRANDO PARAMENTROS
            cursor.moveToFirst();
            // Only the first login row is read, even if several exist; with no rows the lookup
            // throws, and userid stays "".
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));

        }catch(Exception e){
            Log.d("WSX", "Erro ao buscar userid");
        } finally {
            bancodados.close();
        }
        /*******************************************/

        notificacaotexto = getIntent().getStringExtra("msg");
        Log.d("WSX", "notificacaotexto:"+notificacaotexto);

        // A missing origem becomes the marker NAOSEI; nothing else in this class reads it.
        origem = getIntent().getStringExtra("origem");
        if (origem == null){
            origem="NAOSEI";
        }
        pushid = getIntent().getStringExtra("pushid");
        acaoseguinte = getIntent().getStringExtra("acaoseguinte");

        // An empty acaoseguinte falls back to Home, which is the first value the main button
        // tests.
        if (acaoseguinte.equals("")) {
            acaoseguinte = "Home";
        }
        Log.d("WSX ", "ACAOSEGUINTE "+acaoseguinte);

        URL_WS = conexurl+"services/registra_notificacao_lida.php?sis=AND&userid="+userid+"&pushid="+pushid;
        Log.d("WSX",URL_WS);

        // The read receipt runs in the background and its result is only logged, so the screen is
        // built without waiting for it.
        new Registraleitura().execute();

        //HABILITANDO E PINTANDO OS BOTOES
        button=(Button) findViewById(R.id.button);
        button.setBackgroundResource(R.drawable.botao_verde_rounded);
        buttonsite=(Button) findViewById(R.id.buttonSite);
        buttonsite.setBackgroundResource(R.drawable.botao_vermelho_palido_rounded);


        //VERIFICANDO SE A NOTIFICAÇÃO CONTÉM UM LINK
        if ((notificacaotexto.contains(">"))) {
            Log.d("WSX", "notificacaotexto contem http");
            url= (notificacaotexto.split(">", -1))[1].toString();
        }else{
            Log.d("WSX", "notificacaotexto NÃO contem http");
            url="";
        }


        //MOSTRANDO O ALERTA
        TextoContato=(TextView)findViewById(R.id.Mensagem);
        // The full text is shown, including the ">" and the link.
        TextoContato.setText(notificacaotexto);

        //MOSTRANDO O BOTÃO DE ACESSAR SITE
        if (!url.equals("")){
            // The site button is only ever made visible here; when there is no link, its
            // visibility comes from the layout.
            buttonsite.setVisibility(View.VISIBLE);
        }

        addListenerOnButton();

    }

    /*********************************/
    /** BOTÕES DA ACTIVITY          **/
    /*********************************/

    public void addListenerOnButton() {

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try
                {
                    // Any acaoseguinte other than Home or homean leaves this button doing nothing.
                    // finish() only schedules the close, so the next activity still starts from
                    // this context.
                    if ( acaoseguinte.equals("Home") ) {
                        finish();
                        Home();
                    }else if ( acaoseguinte.equals("homean") ){
                        finish();
                        CentraldoAnunciante();
                    }

                } catch (Exception e) {
                    MensagemAlerta("Erro", "Erro inesperado. "+e);
                }
            }

        });

        buttonsite.setOnClickListener(new View.OnClickListener() {

            @Override
            //ABRIR UMA PAGINA
            public void onClick(View v) {
                WebPage();
            }

        });


    }

    /*********************************/
    /** BOTÃO VOLTAR PELO CELULAR   **/
    /*********************************/

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished by the back key and stays beneath
        // Home.
        Home();
    }


    /***************************************************/
    /**   OUTROS MÉTODOS GLOBAIS                      **/
    /***************************************************/

    private void JSONFile(String param) {


        try {
            page = new GetHttp(param).page;
            // Expects {"retorno":[...]} whose first element is read back as text through
            // getString(0) and parsed again to get ri; any failure, including an empty page, is
            // only logged.
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = json.getJSONArray("retorno");

            JSONObject jsonObject = (JSONObject) new JSONTokener(jsonArray.getString(0)).nextValue();
            Log.e("WSX",jsonObject.getString("ri"));

        } catch (Exception e) {
            Log.e("WSX",e.toString());
        }

    }

    /**
     * The same blocking GET helper as in the token service: errors are logged and leave page
     * empty.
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

                // readLine drops line endings, so each line is written back with the platform
                // separator.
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

    /*****************************************/
    /**  MÉTODO DE MENSAGEM DE ERRO         **/
    /*****************************************/
    public void MensagemAlerta(String titulo, String corpo){
        // Shows a dismissible alert with a single ok button; the main button and the navigation
        // methods use it to report errors.
        AlertDialog.Builder builderAlerta = new AlertDialog.Builder(this);
        builderAlerta.setTitle(titulo);
        builderAlerta.setMessage(corpo);
        builderAlerta.setNeutralButton("ok", null);
        builderAlerta.show();
    }

    /*****************************************/
    /**   TELA INICIAL                      **/
    /*****************************************/
    public void Home() {
        try {

            // ACTION_MAIN is set on an explicit intent, so Home is still chosen by its class.
            Intent intent = new Intent(this, Home.class);
            intent.setAction(Intent.ACTION_MAIN);

            startActivity(intent);

        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar."+e );
        }
    }

    public void CentraldoAnunciante() {
        try {
            // Finishes this screen before opening Home_Anunciante; when it is reached from the
            // main button, finish() has already been called, and calling it again has no further
            // effect.
            finish();
            Intent intent = new Intent(this, Home_Anunciante.class);
            intent.setAction(Intent.ACTION_MAIN);

            startActivity(intent);

        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar." + e);
        }
    }

    /*****************************************/
    /** WEBPAGE                              */
    /*****************************************/
    public void WebPage()
    {
        // Chooses between the in-app Webview screen and the device browser.
        if (UsarWebView == "1") {

            try {
                finish();
                Intent intent = new Intent(this, Webview.class);
                intent.setAction(Intent.ACTION_MAIN);

                //chamar a proxima janela passando um valor a ser obtido
                intent.putExtra("url",url);
                // The link is passed both as the address and as the title.
                intent.putExtra("titleurl",url);

                startActivity(intent);

            } catch (Exception e) {
                Log.d("WSX ABERTURA", "appLinkData webpage "+e.toString());

            }
        } else {
            Log.d("WSX : ", "abrir um site direto no browser");
            try
            {
                // A url that no app can handle, for example one without a scheme, throws
                // ActivityNotFoundException, which is shown in the alert.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            } catch (Exception e) {
                MensagemAlerta("Erro","Não foi possível avançar" +e );
            }

        }

    }

    //ACESSAR O WEBBROWSER DO APARELHO
    public void WebPageDireto(){
        // Opens url in the browser like WebPage's else branch, but nothing here catches a failure
        // to find an app.
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse(url));
        startActivity(browser);
    }



    /**
     * Runs JSONFile on the URL_WS built in onCreate; execute is called with no parameters, and
     * nothing is done on completion.
     */
    public class Registraleitura extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONFile(URL_WS);
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

}
