/*
 * Shows up to five route entries fetched from a remote JSON service, each with a title, a text, a
 * link label, a link button and a photo. onCreate reads the service base URL (conexdb) from one
 * local database and reads cli and codguia from the config table of the "Usuario" database. It
 * then shows a progress dialog that cannot be cancelled and starts loadPageTask, whose background
 * thread runs BuscaDados and JSONFile; those store the parsed values in the activity's fields.
 * loadPageTask.onPostExecute reads the same fields on the main thread: on the error flag it opens
 * AvisoPlus, and on "Success" it fills the screen and starts one ImagesTask1 per photo.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen listing up to five tourist routes for the current guide. Data comes from a remote JSON
 * service whose base URL is read from the local "MiveRio" database, with photos loaded afterwards.
 */
public class Turismo extends Activity {

    Drawable drawable;
    /**
     * Every ImagesTask1 writes "exist" or "not" here in doInBackground, and the value is only
     * logged; all five tasks share this one field, so the logged value is whichever task wrote
     * last.
     */
    String imagemexiste;
    ImageView imageView;

    public Context context;
    /**
     * Shown in onCreate and dismissed only in loadPageTask.onPostExecute.
     */
    ProgressDialog pd;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    /**
     * cli and codguia come from the config row read in onCreate, and userid comes from the login
     * table in BuscaDados; all three are appended to URL_WS as they are, so a missing value
     * appears as the text "null".
     */
    String cli,userid,codguia;
    /**
     * Takes the "ret_info" of the last element of "retorno"; the page is filled only when that
     * value is exactly "Success", so an empty array keeps "Failure" and leaves the screen unfilled
     * with no notice.
     */
    String ret_info = "Failure";
    String URL_WS;
    private String page;
    /**
     * Only JSONFile's catch sets this to "SIM"; loadPageTask checks it before ret_info, so any
     * fetch or parse failure opens the notice screen even if some fields were already assigned.
     */
    String erroconexao = "NÃO";
    /**
     * Prefix of URL_WS; it stays empty when the config read in onCreate fails, which leaves URL_WS
     * a relative path.
     */
    String conexdb = "";

    // Variaveis especificas da App
    String tit1,tit2,tit3,tit4,tit5,txt1,txt2,txt3,txt4,txt5,link1,link2,link3,link4,link5;
    String link1_txt,link2_txt,link3_txt,link4_txt,link5_txt;
    /**
     * When this string resource is "On", the window title is shown in capitals.
     */
    String msgerrodebug;

    protected TextView texto;
    protected TextView titulo, link;
    String newURLsite="",titlenewURLsite="";

    /**
     * urlimg is the photo base URL read from resources; imagem is rebuilt for each of the five
     * photos in loadPageTask.onPostExecute.
     */
    String imagem,urlimg;

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.turismo);

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            // The result of moveToFirst is not checked: with no config row, getString throws, the
            // catch logs it, and conexdb stays empty.
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }


        // get ProgressDialog
        pd = ProgressDialog.show(this, "", "Buscando ROTAS TURÍSTICAS", true, false);

        Log.e("WSX ACTITIVY", "********************* TURISMO");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        if (msgerrodebug.equals("On")) {
            setTitle("ROTAS TURÍSTICAS");
        } else {
            setTitle("Rotas Turísticas");
        }

        urlimg = getString(R.string.urlimgturismo);

        // Buscando guia e editora na tabela config do banco "Usuario"
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE,null);
        // cli and codguia are set only when there is exactly one config row; with zero rows or
        // several rows, both stay null.
        cursor = bancodadosusuario.rawQuery("SELECT guia,editora,bairro,bairro_cod,cidade,free1  FROM config", null);

        if (cursor.getCount() == 1) {
            cursor.moveToFirst();

            cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
        }

        // AsyncTask AQUI!!
        new loadPageTask().execute();



    }

    /**
     * Runs on loadPageTask's background thread and blocks that thread for the whole network call.
     * It takes free1 of the first login row as userid, which stays null when there is no row. It
     * then builds the query: codguia 7, userid 12 and cli 3 give conexdb followed by
     * "services/ret_turismo.php?codguia=7&userid=12&cli=3".
     */
    public void BuscaDados() {
        // buscando ID (userid) do usuario logado no Banco de Dados local
        try {

            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE,null);
            cursor = bancodadosusuario.rawQuery("select free1 from login", null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                try {
                    userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                } catch (Exception e) {
                    MensagemAlerta("Erro","Não foi possível ler UserId" + e);
                }
            }
        } catch (Exception e) {
        } finally {
            bancodadosusuario.close();
        }

        URL_WS = conexdb + "services/ret_turismo.php?codguia="+codguia+"&userid="+userid+"&cli="+cli;
        Log.d("WSX", URL_WS);

        // Returns only after the response has been parsed into the fields, so
        // loadPageTask.onPostExecute sees the final values.
        run_busca_remoto();
    }

    /**
     * Touches views, so it must run on the main thread; loadPageTask.onPostExecute calls it only
     * after ret_info is "Success". For each slot N it puts titN, txtN and linkN_txt into the views
     * with the matching ids.
     */
    public void MontaPagina() {
        // mostrando os dados buscados em elementos na tela

        titulo = findViewById(R.id.tit1);
        titulo.setText(tit1);

        texto = findViewById(R.id.txt1);
        texto.setText(txt1);

        link = findViewById(R.id.link1);
        link.setText(link1_txt);

        titulo = findViewById(R.id.tit2);
        titulo.setText(tit2);

        texto = findViewById(R.id.txt2);
        texto.setText(txt2);

        link = findViewById(R.id.link2);
        link.setText(link2_txt);

        titulo = findViewById(R.id.tit3);
        titulo.setText(tit3);

        texto = findViewById(R.id.txt3);
        texto.setText(txt3);

        link = findViewById(R.id.link3);
        link.setText(link3_txt);

        titulo = findViewById(R.id.tit4);
        titulo.setText(tit4);

        texto = findViewById(R.id.txt4);
        texto.setText(txt4);

        link = findViewById(R.id.link4);
        link.setText(link4_txt);

        titulo = findViewById(R.id.tit5);
        titulo.setText(tit5);

        texto = findViewById(R.id.txt5);
        texto.setText(txt5);

        link = findViewById(R.id.link5);
        link.setText(link5_txt);

        // The link buttons are made visible and wired only here, so they respond only after a
        // successful load.
        ImageButton link1click = (ImageButton) findViewById(R.id.link1click);
        link1click.setVisibility(View.VISIBLE);
        link1click.setOnClickListener(myButtonListener);

        ImageButton link2click = (ImageButton) findViewById(R.id.link2click);
        link2click.setVisibility(View.VISIBLE);
        link2click.setOnClickListener(myButtonListener);

        ImageButton link3click = (ImageButton) findViewById(R.id.link3click);
        link3click.setVisibility(View.VISIBLE);
        link3click.setOnClickListener(myButtonListener);

        ImageButton link4click = (ImageButton) findViewById(R.id.link4click);
        link4click.setVisibility(View.VISIBLE);
        link4click.setOnClickListener(myButtonListener);

        ImageButton link5click = (ImageButton) findViewById(R.id.link5click);
        link5click.setVisibility(View.VISIBLE);
        link5click.setOnClickListener(myButtonListener);


    }

    private View.OnClickListener myButtonListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Put code here to handle the click
            switch (v.getId()) {
                case R.id.link1click:
                    newURLsite = "http://"+link1;
                    titlenewURLsite = "Site";
                    Webpage();
                    break;
                case R.id.link2click:
                    newURLsite = "http://"+link2;
                    titlenewURLsite = "Site";
                    Webpage();
                    break;
                case R.id.link3click:
                    newURLsite = "http://"+link3;
                    titlenewURLsite = "Site";
                    Webpage();
                    break;
                case R.id.link4click:
                    newURLsite = "http://"+link4;
                    titlenewURLsite = "Site";
                    Webpage();
                    break;
                case R.id.link5click:
                    newURLsite = "http://"+link5;
                    titlenewURLsite = "Site";
                    Webpage();
                    break;
            }
        }
    };


    /**
     * Depends on newURLsite and titlenewURLsite being set just before the call; they go to Webview
     * as the "url" and "titleurl" extras.
     */
    public void Webpage() {

        try {
            Intent abrirwebpage = new Intent(Turismo.this, Webview.class);
            abrirwebpage.setAction(Intent.ACTION_MAIN);
            // Acrescentando valores a variável de acordo com o escolhido
            abrirwebpage.putExtra("url", newURLsite);
            abrirwebpage.putExtra("titleurl", titlenewURLsite);
            startActivity(abrirwebpage);

        } catch (Exception e) {
            MensagemAlerta("Erro","Não foi possível avançar"+e);
        }
    }


    //Bloco de rede
    public void run_busca_remoto()
    {
        try
        {
            // JSONFile catches its own exceptions and sets erroconexao, so this catch only logs
            // what escapes it.
            JSONFile(URL_WS);
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        }
    }

    //Função de interpretação do JSON
    private void JSONFile(String _url)
    {
        try
        {
            //utilizando GetHttp para buscar o arquivo no PHP
            page = (new GetHttp(_url)).page;

            //Interpreta o JSON
            JSONObject objRoot = (JSONObject) new JSONTokener(page).nextValue();

            //Pega a lista que está em ("retorno")
            JSONArray jsonArray = objRoot.getJSONArray("retorno");

            //Navega pela lista lendo os campos de cada item
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // getString gives the element's JSON text, which is parsed again, so an element
                // may be an object or a string that holds object text.
                JSONObject jsonObject = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

                // Every element writes the same fields, so with several elements only the last
                // one's values remain.
                ret_info = jsonObject.getString("ret_info");
                tit1 = jsonObject.getString("tit1");
                txt1 = jsonObject.getString("txt1");
                link1 = jsonObject.getString("link1");
                link1_txt = jsonObject.getString("link1_txt");
                tit2 = jsonObject.getString("tit2");
                txt2 = jsonObject.getString("txt2");
                link2 = jsonObject.getString("link2");
                link2_txt = jsonObject.getString("link2_txt");
                tit3 = jsonObject.getString("tit3");
                txt3 = jsonObject.getString("txt3");
                link3 = jsonObject.getString("link3");
                link3_txt = jsonObject.getString("link3_txt");
                tit4 = jsonObject.getString("tit4");
                txt4 = jsonObject.getString("txt4");
                link4 = jsonObject.getString("link4");
                link4_txt = jsonObject.getString("link4_txt");
                tit5 = jsonObject.getString("tit5");
                txt5 = jsonObject.getString("txt5");
                link5 = jsonObject.getString("link5");
                link5_txt = jsonObject.getString("link5_txt");

            }
            Log.d("WSX", "Sincronizado com sucesso");

        }
        catch (Exception e)
        {
            Log.e("WSX", e.toString());
            erroconexao = "SIM";
        }
    }

    /**
     * Downloads the URL's content as a drawable; any failure, including content that is not an
     * InputStream, returns null, and ImagesTask1 shows the placeholder photo for null.
     */
    private Drawable LoadImageFromWebOperations(String url) {
        try {

            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");

            return d;
        } catch (Exception e) {
            System.out.println("Exc="+e);
            return null;
        }
    }

    //Classe para LEITURA de DADOS do Servidor através de GET
    class GetHttp
    {
        //esta variável armazenará o resultado
        public String page = "";

        //Construtor
        public GetHttp(String URL) throws Exception
        {
            BufferedReader reader = null;
            try
            {
                //Cria cliente HTTP
                HttpClient client = new DefaultHttpClient();

                //Define o perfil (Android)
                client.getParams().setParameter("http.useragent", "android");

                //Cria um GET
                HttpGet request = new HttpGet();

                //Parametrização da requisição
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                // A URL that URI rejects, for example one containing a space, throws here and also
                // ends with an empty page.
                request.setURI(new URI(URL));

                //Resposta
                HttpResponse httpResp = client.execute(request);

                //Captura o resultado
                reader = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = reader.readLine()) != null)
                {
                    // Lines are rejoined with the platform separator, so the original line endings
                    // are not kept and the text always ends with a separator.
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                //Define para a página (retornada pela variável reader) que será lida pelo interpretador de JSON
                page = sb.toString();
            }
            catch (Exception ex)
            {
                Log.e("GetHttp", ex.toString());
            }
            finally
            {
                //fecha a conexão com o reader
                if (reader != null) {
                    // Closing an already closed BufferedReader has no effect; this close matters
                    // when an exception skipped the earlier one.
                    try{ reader.close();}
                    catch (IOException ex){
                        Log.e("GetHttp", ex.toString());
                    }
                }
            }
        }
    }



    /**
     * Loads one photo per instance; the ImageView is held weakly, so a pending download does not
     * keep the view alive after the screen goes away.
     */
    public class ImagesTask1 extends AsyncTask<String, Void, Drawable> {

        private final WeakReference<ImageView> imageViewReference;
        public ImagesTask1(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Drawable doInBackground(String... args) {
            // Only args[0] is used; it is the full photo URL built in loadPageTask.onPostExecute.
            Log.d("WSX RECEBENDO ",args[0]);

            // The result is a task local, returned to onPostExecute, so the five concurrent tasks
            // do not read each other's result.
            Drawable drawable = LoadImageFromWebOperations(args[0]);
            try {
                if (drawable == null) {
                    imagemexiste = "not";
                } else {
                    imagemexiste ="exist";
                }
                Log.d("WSX ",args[0] + " " + imagemexiste);
            }catch(Exception e){}
            return drawable;
        }

        protected void onPostExecute(Drawable result) {
            Log.d("WSX 2",imagemexiste);
            // get() returns null if the view was collected; there is nothing to show then.
            ImageView imageView = imageViewReference.get();
            if (imageView == null) {
                return;
            }
            // A null result means the download failed or gave nothing decodable, so the local
            // fotobco image is shown instead.
            if (result == null) {
                imageView.setImageResource(R.drawable.fotobco);
            } else {
                imageView.setImageDrawable(result);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The height of 500 is in pixels; the params object is changed in place, so
                // requestLayout is needed for the new height to take effect.
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = 500;
                imageView.requestLayout();
            }
        }
    }

    // Mostra mensagem de alerta
    public void MensagemAlerta(String titulomsg,String menssagem) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(Turismo.this);
        dialogo.setTitle(titulomsg);
        dialogo.setMessage(menssagem);
        dialogo.setNeutralButton("ok", null);
        dialogo.show();
    }

    /**
     * Opens AvisoPlus with a fixed message and then finishes this screen, removing it from the
     * back stack.
     */
    public void Aviso() {

        try {
            Intent abriraviso = new Intent(Turismo.this, AvisoPlus.class);
            abriraviso.setAction(Intent.ACTION_MAIN);
            // Acrescentando valores a variável de acordo com o escolhido
            abriraviso.putExtra("msg","Não consegui acessar os dados desta página, retorne mais tarde por favor.");
            abriraviso.putExtra("acaoseguinte", "");
            abriraviso.putExtra("msgadm", "turismo");
            abriraviso.putExtra("lojaid", 0);
            startActivity(abriraviso);

            finish();
        } catch (Exception e) {
            MensagemAlerta("Erro","Não foi possível abrir aviso"+e);
        }
    }

    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... arg0) {
            BuscaDados();
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            super.onPostExecute(Void);

            // Dismissed before any branch, so the dialog also closes when the load fails.
            if (pd != null) {
                pd.dismiss();
            }

            Log.d("WSX ERROCONEXAO",erroconexao);
            Log.d("WSX RET_INFO",ret_info);

            // The error flag takes precedence. With no error and a ret_info other than "Success",
            // nothing more happens and the screen keeps its layout defaults.
            if (erroconexao.equals("SIM")) {
                Aviso();
            } else {
                if (ret_info.equals("Success")) {
                    MontaPagina();

                    // Photo N is urlimg + codguia + "_N.jpg"; for example, codguia "7" gives
                    // urlimg followed by "7_3.jpg" for the third photo. Each task keeps the
                    // ImageView passed to its constructor, so reassigning the imageView field for
                    // the next photo does not affect earlier tasks.
                    imagem  =  urlimg + codguia + "_1.jpg";

                    imageView = findViewById(R.id.foto1);
                    new ImagesTask1(imageView).execute(
                            imagem
                    );

                    imagem  =  urlimg + codguia + "_2.jpg";

                    imageView = findViewById(R.id.foto2);
                    new ImagesTask1(imageView).execute(
                            imagem
                    );

                    imagem  =  urlimg + codguia + "_3.jpg";

                    imageView = findViewById(R.id.foto3);
                    new ImagesTask1(imageView).execute(
                            imagem
                    );

                    imagem  =  urlimg + codguia + "_4.jpg";

                    imageView = findViewById(R.id.foto4);
                    new ImagesTask1(imageView).execute(
                            imagem
                    );

                    imagem  =  urlimg + codguia + "_5.jpg";

                    imageView = findViewById(R.id.foto5);
                    new ImagesTask1(imageView).execute(
                            imagem
                    );
                }
            }


        }
    }

}
