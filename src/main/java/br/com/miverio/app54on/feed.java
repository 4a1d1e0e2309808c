/*
 * Shows a vertically scrolling feed of cards that are fetched page by page from a web service,
 * staged in the local SQLite table destaquesfeed and then turned into views appended to the
 * LinearAdd layout. A fetch runs BuscarFeed, TaskJsonLerPre, a worker thread in TaskJsonLerNovo
 * and processarJsonLer, then TaskJsonLerPostExecute and MontaPagina back on the UI thread.
 * MontaPagina schedules onUserInteraction, which autoplays the first visible video on one shared
 * ExoPlayer and asks for the next page when a trigger card comes into view. Paging state lives in
 * shared fields such as offset, ultimooffset, chegouaofim and contador_materias, and each card's
 * views carry its autonum plus a fixed ID band.
 */
package br.com.miverio.app54on;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every card view ID comes from the row's autonum. The photo button and the video PlayerView use
 * autonum itself, the video thumbnail adds 1000000, the logo 2000000, the caption button 3000000,
 * the empty caption button 4000000 and the load-more button 50000. myButtonListener and the video
 * code rely on these bands to find a card's views with findViewById and to map a clicked view back
 * to its row.
 */
public class feed extends AppCompatActivity {

    private static final String TAG = "WSX FEED";
    /**
     * xlat and xlng hold the last known coordinates as text, loaded from table temporaria or from
     * a new fix, and are sent as the lat and lng query parameters. When they are empty and the
     * sort order is dst, onCreate asks for location before loading. GPSatualizado becomes "1" once
     * GpsAtualizarExecutar stores a fix.
     */
    String GPSatualizado= "0", xlat= "",xlng="" ;
    /**
     * ordenacao is the persisted sort order, which onCreate keeps to "nome" or "dst". searchtemp
     * remembers the last text typed in the search dialog, so reopening the dialog shows it again.
     */
    String ordenacao ="" ,searchtemp="";
    /**
     * searchverificar is "1" while a search probe request is in flight. During a probe,
     * TaskJsonLerPre forces offset 0 and shows the blocking dialog, and processarJsonLer inserts
     * no rows. ret_msg and ret_msg_local come from the first element of each response and are
     * cleared before every request.
     */
    String searchverificar="0",ret_msg="", ret_msg_local="", search="" ;
    String emateria ="";
    /**
     * Counts onResume calls. The first call comes right after onCreate, which has already started
     * the initial fetch, so onResume ignores it.
     */
    int contador_resume =0;
    /**
     * chegouaofim is the server's end-of-feed flag: while it is "1", BuscarFeed sends nothing and
     * MontaPagina adds no load-more button. Setting stoplisteningonuserinteraction to "1" makes
     * onUserInteraction do nothing. It is set before the activity restarts, before it opens a
     * detail screen and when it is destroyed.
     */
    String chegouaofim = "0",stoplisteningonuserinteraction="0",reiniciar="0";
    /**
     * Number of rows inserted into destaquesfeed since the table was last cleared.
     * processarJsonLer adds one per element and Loop resets it to 0.
     */
    int contador_materias =0;
    /**
     * Paging cursor as returned by the server in each response; it is sent back as the of
     * parameter of the next request.
     */
    String offset= "0";
    /**
     * Value of offset when the last request was made. While it still equals offset, a request for
     * that page is already pending or done, so neither the scroll trigger nor the load-more click
     * sends another.
     */
    String ultimooffset= "0";
    /**
     * Rows per page. Every element of a response carries it and each one overwrites this field;
     * MontaPagina uses it to read back just the newest page.
     */
    String promolines="1";
    String materia="",legenda="", nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String nomebancousuario="Usuario";
    SQLiteDatabase bancodadosusuario = null;

    /**
     * Separate handle used by onUserInteraction alone, so its open and close cycles leave the
     * bancodados field used by the other methods alone.
     */
    SQLiteDatabase bancodadosT=null;      //banco temporario


    /**
     * filtro comes from the login row's entidade_id and is sent as a query parameter. andautonum
     * first holds the login free3 value with "0000" in front; Cadastro_Detalhe2 later overwrites
     * it with the clicked row's value. clickorigem is passed on to the detail screen.
     */
    String filtro="",codigo="",andautonum="",nome="" ,logadotipo="",opcaodetalhe="1",clickorigem="";
    String Linhatemp="";
    /**
     * Display density, read in onCreate and used to turn the 100 dp height of the load-more button
     * into pixels.
     */
    float scale=0;
    int admin=0;
    String admin_status="";
    String  msgadmin ="";
    String cadastrotipo="";
    /**
     * Set to 1 whenever a new page is requested and cleared by the next MontaPagina, so its scroll
     * block runs at most once per request.
     */
    int rolar=0;
    String firebasetoken="";
    String  conexdb="",conexdbalt="",urlimgfotos="",urlimgfotosthumbs="",urlimgfolder ="", urlimglojas ="";
    /**
     * autonum_ultimo is the last row built by MontaPagina, and autonum_novojson is the third row
     * (index 2), or the last row when a page has fewer than three. onUserInteraction asks for the
     * next page when either card's logo is on screen. Both are 0 until a page has been built.
     */
    int    autonum_ultimo=0 ;
    String autonum_ultimo_nome="";
    int    autonum_novojson=0 ;
    String autonum_novojson_nome="";
    /**
     * Counts MontaPagina runs and is only written to the log.
     */
    int    contadorflow=0;
    /**
     * Search radius, sent as raio. onCreate sets it to 5; onResume and onUserInteraction reload it
     * from table preferences and fall back to 5 when that table has no row.
     */
    int    raio=10;
    /**
     * atualizar and reiniciar are one-shot requests stored in preferences. onResume reads both and
     * writes them back as "0", and onUserInteraction does the same for atualizar. ret_info holds
     * the response status: "SUCCESS" builds a page and any other value is handled as a failure.
     */
    String atualizar="0",pesquisa="D",ret_info="";
    /**
     * idultimoajuste is the ID of the newest load-more button (its row autonum plus 50000) and is
     * 0 before one exists. subirdescerbt drives the scroll button: 1 means the next press scrolls
     * down and sets it to 0, and 0 means a press scrolls up and reloads.
     */
    int    idprimeirodst=0,idultimoajuste=0,subirdescerbt=1;




    private GPSTracker gps;

    Cursor cursor,cursorT;


    protected TextView  TituloCategoria;
    ImageButton  configtemp,buttonupdate;
     ScrollView mScrollView;
    FloatingActionButton bt_filtro, bt_ordenacao;
         /**
          * Posts the delayed onUserInteraction call after each page is built.
          */
         private Handler mHandler = new Handler();
    private Handler VisibleHandler = new Handler();
    private Handler VideoThumbsHandler = new Handler();
    ProgressBar progressbar;
    Context context = this;
    SwipeRefreshLayout swipeLayout;
    PlayerView PlayerView1;
    /**
     * One player serves the whole feed. PlayerAbre attaches it to whichever PlayerView it opens,
     * so only one video item is loaded at a time, and onDestroy releases it.
     */
    ExoPlayer player1;

    /**
     * 0 means no video card is open. PlayerAbre sets this to the row's plain autonum and
     * PlayerFecharUltimoPlayer resets it to 0.
     */
    int autonumvideoplaying=0;  //Ficará com o ID do view do video atual de player.
    String autonumvideoplayingnome="";
    String playerhabilitado="1";

    ImageView Waiting;
    int playback = 0 ;

    String  versaoapp,versaodb,dst;
    int     versaonumero;
    String cli, codguia, userid;
    String entidade_nome;
    int    autonum;

    String ativ="",catico="";

    /**
     * Holds the most recent request URL. TaskJsonLerPre logs it before rebuilding it, so that log
     * line shows the previous request.
     */
    private String URL_WS ;


    /**
     * Loads settings from the Usuario and MiveRio databases, wires the toolbar and floating
     * buttons, and creates the shared player. It then starts the first fetch, or first asks for
     * location when sorting by distance. Each database read opens and closes its own handle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "********************* FEED *********************");



            // These three extras are passed back unchanged whenever the activity relaunches
            // itself, so a restart keeps the same ativ, catico and search.
            ativ = getIntent().getStringExtra("ativ");
            catico = getIntent().getStringExtra("catico");
            search = getIntent().getStringExtra("search");

            Log.d(TAG, "get ativ:" + ativ);
            Log.d(TAG, "get catico:" + catico);
            Log.d(TAG, "get search:" + search);

            this.getWindow().setWindowAnimations(android.R.style.Animation_Activity);


            Log.d(TAG, "pesquisa:" + pesquisa);
            // The night-mode branch only writes to the log and changes no view.
            switch (getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    Log.d(TAG, "Night mode is active, we're using dark theme");
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    Log.d(TAG, "Night mode is not active, we're using the light theme");
                    break;

            }

        try {
            // The single config row supplies cli and codguia for the request URL. A cli of "7" or
            // "10" sets cadastrotipo to FORNECEDOR; any other value sets GUIA.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT * FROM config", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));

                if ((cli.equals("7")) || (cli.equals("10")))
                    cadastrotipo = "FORNECEDOR";
                else
                    cadastrotipo = "GUIA";

            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            cursor.close();
            bancodadosusuario.close();
        }



        //apaga os destaques anteriores e lê a última posição GPS guardada
        try {
            // Starting each instance with an empty destaquesfeed keeps the table in step with
            // contador_materias, which starts at 0. MontaPagina's page offset depends on the two
            // agreeing.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            bancodados.execSQL("DELETE from destaquesfeed");
            // Coordinates are taken only when temporaria has exactly one row; otherwise xlat and
            // xlng stay empty.
            cursor = bancodados.rawQuery("select lat,lng from temporaria",null);
            if(cursor.getCount()==1) {
                cursor.moveToFirst();
                try {
                    xlat = cursor.getString(cursor.getColumnIndexOrThrow("lat"));
                    xlng = cursor.getString(cursor.getColumnIndexOrThrow("lng"));


                } catch (Exception e) {
                    Log.d(TAG, "erro db int " + e.toString());
                }
            }


        } catch (Exception erro) {
            Log.d(TAG, "ERRO deletando destaquesfeed.");
        }finally {
            cursor.close();
            bancodados.close();
        }



        Log.d(TAG, "GPS utilizado quando em por distância: "+xlat+","+xlng);

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT admin,nome,codigo,entidade_id,free1,free2,free3 FROM login", null);
            // Only a single login row is used. A null entidade_id or free2 becomes an empty
            // string, so the URL gets an empty filtro instead of the text null that string
            // concatenation would produce.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                filtro = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
                if (filtro == null) {
                    filtro = "";
                }
                entidade_nome = cursor.getString(cursor.getColumnIndexOrThrow("free2"));
                if (entidade_nome == null) {
                    entidade_nome = "";
                }
                andautonum = cursor.getString(cursor.getColumnIndexOrThrow("free3"));
                andautonum = "0000" + andautonum;

                admin = cursor.getInt(cursor.getColumnIndexOrThrow("admin"));
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));

            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            cursor.close();
            bancodadosusuario.close();
        }






        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free1 FROM config", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                // An empty or missing free1 is written back as "2" in the table. The opcaodetalhe
                // field keeps the value that was just read.
                opcaodetalhe = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                if ((opcaodetalhe==null) || (opcaodetalhe.equals("")) ){
                    String sql ="UPDATE config set free1='"+"2"+"'";
                    bancodadosusuario.execSQL(sql);
                }

            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            cursor.close();
            bancodadosusuario.close();
        }


        // The layout must be inflated here, before any of the findViewById calls below.
        setContentView(R.layout.feed);


//------------------ Setar o layout.
        ImageButton buttonvoltarpadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonvoltarpadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        mScrollView = (ScrollView)findViewById(R.id.scrollView);


        buttonupdate = (ImageButton) findViewById(R.id.botaoUpdate);
        // catico names a drawable. getIdentifier looks that name up in this package and returns 0
        // when no drawable has it.
        if(!(catico.equals("")))
          buttonupdate.setImageResource(this.getApplicationContext().getResources().getIdentifier(catico, "drawable", this.getApplicationContext().getPackageName()));

        TituloCategoria = (TextView) findViewById(R.id.titlecategoria);
        TituloCategoria.setText(ativ);



        // pull dow refresh --------------------
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Pull-to-refresh restarts paging from the first page through Loop. A timer turns the
        // spinner off after 4 seconds, whether or not the new page has arrived.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "SwipeRefreshLayout");
                Log.d(TAG, "EXECUTA SwipeRefreshLayout");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                }, 4000); // Delay in millis
                Loop();

            }
        });

        //---------------

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);   // barra de progresso

        Waiting = (ImageView) findViewById(R.id.waiting);
        // The animated loading image stays up until the first response reaches
        // TaskJsonLerPostExecute, which hides it.
        Glide.with(this)
                .load(R.drawable.loading1)
                .placeholder(R.drawable.loading1)
                .into(Waiting);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);




        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // conexdb is the base of the service URL. The image base URLs come from string
            // resources, not from this table.
            cursor = bancodados.rawQuery("select conexdb,conexdbalt,urlimages from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            conexdbalt = cursor.getString(cursor.getColumnIndexOrThrow("conexdbalt"));
            urlimglojas= getString(R.string.urlimglojas);
            urlimgfotos= getString(R.string.urlimgfotos);
            urlimgfotosthumbs= getString(R.string.urlimgthumbs);
            urlimgfolder= getString(R.string.urlimgfolder);

        } catch (Exception e) {
            Log.d(TAG, "Erro ao buscar CONEXDB");
        } finally {
            cursor.close();
            bancodados.close();
        }



        // Request defaults, used until onResume or onUserInteraction reload them from preferences.
        raio=5;
        pesquisa="D";

            scale = getResources().getDisplayMetrics().density; // recurso para ajustar a altura de linha corretamente.


            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                // Any sort order other than "nome" or "dst", an empty one included, is replaced by
                // "nome" both here and in config. A read error in this block is ignored and leaves
                // the fields as they were.
                cursor = bancodados.rawQuery("select * from config", null);
                cursor.moveToFirst();
                try {
                    admin_status = cursor.getString(cursor.getColumnIndexOrThrow("admin_status"));
                    versaoapp = cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));
                    versaonumero = cursor.getInt(cursor.getColumnIndexOrThrow("versaonumero"));
                    versaodb = cursor.getString(cursor.getColumnIndexOrThrow("versaodb"));

                    ordenacao = cursor.getString(cursor.getColumnIndexOrThrow("ordenacao"));
                    if((!ordenacao.equals("nome"))&&(!ordenacao.equals("dst"))) {
                        ordenacao = "nome";
                        String sql ="UPDATE config set ordenacao='"+ordenacao+"'";
                        bancodados.execSQL(sql);
                    }
                    Log.d(TAG, "ordenacao no db int : "+ ordenacao);

                } catch (Exception e) {
                }
            } finally {
                cursor.close();
                bancodados.close();
            }


        //imagem do scroll
        ImageButton configScroll = (ImageButton) findViewById(R.id.bt_scroll);
        // The scroll button starts as a down arrow, matching subirdescerbt = 1.
        configScroll.setImageResource(R.drawable.descer_red);

        bt_ordenacao= (FloatingActionButton) findViewById(R.id.ordenacao);
            bt_ordenacao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MudarOrdenacao();
                    Log.d(TAG, "botao ordenacao:");


                }
            });



            bt_filtro = (FloatingActionButton) findViewById(R.id.filtro);
            bt_filtro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty argument opens the search dialog with just the default hint.
                    DialogoBusca("");


                }
            });




        ((FloatingActionButton) findViewById(R.id.bt_scroll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first press scrolls to the bottom. After that, or after the load-more
                // trigger has set subirdescerbt to 0, each press scrolls to the top and reloads
                // from the first page.
                if(subirdescerbt==0) {
                    Subir();
                }else {
                    subirdescerbt=0;
                    Descer();
                }
            }
        });


        ((FloatingActionButton) findViewById(R.id.bt_voltar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });




        //--------------------
        player1 = new ExoPlayer.Builder(context).build();
        // player1 is built once, just above. PlayerView1 is replaced by each video card that
        // CriaImagemBotaoTempVideo builds and again by PlayerAbre.
        PlayerView1 = new PlayerView( this);



        // Distance order needs coordinates. With a stored position the feed loads at once. Without
        // one, AtualizaGps asks for location permission; granting it stores a fix and restarts the
        // activity, whose onCreate then has coordinates. Name order, or an empty order, fetches
        // right away.
        if(ordenacao.equals("dst")) {
            Log.d(TAG, "Ordenação padrão (dbint) é DST");
            bt_ordenacao.setImageResource(R.drawable.ordenar_proximidade);

            if((!xlat.equals("")) && (!xlng.equals("")) ) {
                Log.d(TAG, "GPS ATUALIZADO, vai para BuscarFeed()");
                BuscarFeed();
            }else{
                Log.d(TAG, "Não tem GPS atualizado, vai para Atualizar GPS e reiniciar após");
                AtualizaGps("1");

            }
        }else{ //OU NAO TEM ordenacao != DST  ou é primeira vez.....
            Log.d(TAG, "Ordenação padrão (dbint) não é GPS, VAI PARA BuscarFeed()");
            bt_ordenacao.setImageResource(R.drawable.ordenar_nome);
            BuscarFeed();
        }


    }


    /**
     * Flips the persisted sort order. Switching to dst updates config and the icon, then asks for
     * location and leaves the permission result to restart the activity. Switching to nome
     * restarts at once, with visibility checks stopped. GpsAtualizarExecutar also calls this when
     * no location is available, which moves a stored dst order back to nome.
     */
    public void MudarOrdenacao(){

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // The value stored in config takes precedence over the field when that row exists, so
            // the toggle starts from what is persisted.
            cursor = bancodados.rawQuery("select ordenacao,vezes from config", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                ordenacao = cursor.getString(cursor.getColumnIndexOrThrow("ordenacao"));
            }

            if (ordenacao.equals("nome")) {
                String sql = "UPDATE config set ordenacao='dst'";
                bancodados.execSQL(sql);




                Log.d("WSX1", "trocar ordenacao para proximidade");
                ordenacao = "dst";
                bt_ordenacao.setImageResource(R.drawable.ordenar_proximidade);
                AtualizaGps("1");


            } else {
                String sql = "UPDATE config set ordenacao='nome'";
                bancodados.execSQL(sql);


                Log.d("WSX1", "trocar ordenacao para alfabetica");
                ordenacao = "nome";
                bt_ordenacao.setImageResource(R.drawable.ordenar_nome);
                stoplisteningonuserinteraction="1";
                NovoReiniciar();

            }



            cursor.close();
            bancodados.close();

        } catch (Exception erro) {
            // Any failure while reading or writing config shows a generic alert instead.
            MensagemAlerta("Erro", "Não foi possível ordenar" );
        }



    }

//=======================================================================================================


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        contador_resume++;
        if(contador_resume > 1) {
            Log.d(TAG, "********************************FEED onResume() não é o primeira,vez...");

            playerhabilitado="1";
            Log.d(TAG, "******************************** Habilitando novamente o player");


            Log.d(TAG, "Activity resumed :contador=" + contador_resume);


            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                cursor = bancodados.rawQuery("SELECT reiniciar,raio,pesquisa,atualizar FROM preferences", null);
                // When preferences has no row, the defaults are used and reiniciar keeps its
                // previous value.
                if (cursor.moveToFirst()) {
                    raio = cursor.getInt(cursor.getColumnIndexOrThrow("raio"));
                    atualizar = cursor.getString(cursor.getColumnIndexOrThrow("atualizar"));
                    pesquisa = cursor.getString(cursor.getColumnIndexOrThrow("pesquisa"));
                    reiniciar = cursor.getString(cursor.getColumnIndexOrThrow("reiniciar"));
                    Log.d(TAG, "Raio km " + raio);
                } else {
                    raio = 5;
                    atualizar = "0";
                    pesquisa = "D";
                    Log.d(TAG, "erro ao buscar raio no db int");
                }
            } finally {
                cursor.close();
                bancodados.close();
            }
            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                // Both flags are cleared before they are acted on, so each request left by another
                // screen is handled once.
                bancodados.execSQL("UPDATE preferences set atualizar='"+"0"+"',reiniciar='"+"0"+"'");

            } finally {
                bancodados.close();
            }



            // reiniciar takes precedence over atualizar.
            if(reiniciar.equals("1")) {
                Log.d(TAG, "Reiniciar");
                Reiniciar();  // indo para reiniciar a activity
            }else if (atualizar.equals("1")) {
                Log.d(TAG, "resuming - indo para BuscaMaisDestaques ");
                BuscarFeed();

            }else {
                Log.d(TAG, "resuming - indo para onuserinteraction ");
                onUserInteraction();
            }

        } else {
            Log.d(TAG, "onResume() CANCELADO, está abrindo a atividade pela primeira vez");
        }
    }



    @Override
    protected void onDestroy() {
        stoplisteningonuserinteraction="1";
        if (player1 != null) {
            player1.release();
        }
        super.onDestroy();
    }

    /**
     * Relaunches this activity with the same extras and finishes the current one. The new instance
     * clears destaquesfeed and loads from the first page.
     */
    public void Reiniciar(){
        Log.d(TAG, "reinciando feed por motivo login");

        Intent intent = new Intent(this, feed.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("ativ", ativ);
        intent.putExtra("search", search);
        intent.putExtra("catico", catico);

        startActivity(intent);

        finish();
    }




    /**
     * Builds the views for the newest page only. It reads the last promolines rows of
     * destaquesfeed in autonum order and appends each card's views to LinearAdd. It then records
     * which cards trigger the next fetch, adds the load-more button unless the feed has ended, and
     * schedules the next visibility check.
     */
    public void MontaPagina() {
        Log.d(TAG, "********************************** MONTA PAGINA:");

        // Reset so that a page with fewer than three rows falls back to autonum_ultimo below.
        autonum_novojson=0;




            LinearLayout LayoutBaseBotoes = (LinearLayout) findViewById(R.id.LinearAdd);

            Log.d(TAG, "montapagina: contador_materias " + contador_materias);
            Log.d(TAG, "montapagina: promolines " + promolines);
            Log.d(TAG, "montapagina: offset " + offset);

            // The newest page is the last promolines rows in autonum order. With 30 rows counted
            // and promolines "10", it reads rows 20 to 29. contador_materias counts every row
            // inserted since the table was last cleared.
            int offset_temp = contador_materias - Integer.parseInt(promolines);

            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                cursor = bancodados.rawQuery(  "select * from destaquesfeed order by autonum limit "+promolines+" offset "+offset_temp,null);



                if (cursor != null) {
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {

                        // autonum is the class field, so after the loop it still holds the last
                        // row's autonum, which the load-more button is built from. On an empty
                        // page it keeps its previous value, and CriaImagemBotaoAjuste then finds
                        // the ID it already made.
                        autonum = (cursor.getInt(cursor.getColumnIndexOrThrow("autonum")));
                        String emateria = (cursor.getString(cursor.getColumnIndexOrThrow("emateria")));
                        String urlimglogo = (cursor.getString(cursor.getColumnIndexOrThrow("urlimglogo")));
                        String urlimgpcp = (cursor.getString(cursor.getColumnIndexOrThrow("urlimgpcp")));
                        String nome = (cursor.getString(cursor.getColumnIndexOrThrow("nome")));
                        String tipo = (cursor.getString(cursor.getColumnIndexOrThrow("tipo")));
                        // height is stored as text. A non-numeric value throws, and the catch
                        // below skips the rest of this page.
                        int height = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("height")));

                        if(i==2) {   // o terceiro item da página dispara a busca seguinte
                            autonum_novojson = (cursor.getInt(cursor.getColumnIndexOrThrow("autonum")));
                            autonum_novojson_nome =nome;
                        }

                        autonum_ultimo = (cursor.getInt(cursor.getColumnIndexOrThrow("autonum")));
                        autonum_ultimo_nome = nome;


                        // Caption markup for the text button: the legend in black, materia in
                        // grey, then a Veja + prompt. CriaBotaoTexto renders it through
                        // Html.fromHtml.
                        Linhatemp = "";
                        Linhatemp = Linhatemp + "<font color=#000000>" + (cursor.getString(cursor.getColumnIndexOrThrow("legenda"))) + "</font>";
                        Linhatemp = Linhatemp + "<br><font color=#9A9A9A>" + (cursor.getString(cursor.getColumnIndexOrThrow("materia"))) + "</font>";
                        Linhatemp = Linhatemp + "<font color=#FF6347><br><big> Veja +</big></font>";

                        String matteria_temp =  cursor.getString(cursor.getColumnIndexOrThrow("materia"));

                        // Each row builds its card top to bottom. First comes a store-style header
                        // for emateria "2" or a top line, then the logo row. Next comes the video
                        // thumbnail and player for tipo "2", or the photo for tipo "1". Last come
                        // the caption (a 1-pixel empty button for tipo "0") and a bottom line,
                        // except for emateria "2".
                        if(emateria.equals("2")) {
                            CriaMaskLojaTop();
                        }else{
                            CriaMask("TOP");
                        }

                        CriaLogo(autonum,urlimglogo, nome);


                        if (tipo.equals("2")) {
                            CriaImagemBotaoTempVideo(i,autonum,urlimgpcp,height,nome);
                        }

                        if (tipo.equals("1"))   {
                            Log.d(TAG, "FOTO: materia: "+matteria_temp);
                            CriaImagemBotaoTemp( i, autonum,urlimgpcp,emateria);
                        }


                        if (tipo.equals("0"))   {
                            CriaBotaoTextoVazio(autonum,"");
                        } else {
                            CriaBotaoTexto(autonum,Linhatemp);
                        }





                        if(emateria.equals("2")) {


                        }else{

                            CriaMask("BOTTOM");
                        }

                        cursor.moveToNext();
                    }

                    // When a page has fewer than three rows, the last row acts as the trigger. For
                    // example, a two-row page sets autonum_novojson to autonum_ultimo.
                    if (autonum_novojson == 0) {
                        autonum_novojson = autonum_ultimo;
                    }
                    Log.d(TAG, "----------------------mnt pagina, json trigger é autonum_novojson" + autonum_novojson + " " + autonum_novojson_nome);
                    Log.d(TAG, "----------------------mnt pagina, json trigger tb é ultimo é " + autonum_ultimo + " " + autonum_ultimo_nome);
                }

            } catch (Exception erro) {
                Log.d(TAG, "ERRO ao buscar destaques " + erro);
            } finally {
                cursor.close();
                bancodados.close();
            }

            Log.d(TAG, "************** rola1 "+ rolar);

            Log.d(TAG, "************** idprimeirodst "+ idprimeirodst);
            // rolar is cleared here, so this block runs at most once per request.
            if(rolar==1) {
                rolar = 0;
                if (idprimeirodst>0) {
                    Log.d(TAG, "************** primeiro destque montado ...");

                    ImageButton mTagBotao = (ImageButton) findViewById(idultimoajuste);
                    if (mTagBotao!=null){
                        Rect ImageRect = new Rect();
                        mTagBotao.getHitRect(ImageRect);
                        if (mTagBotao.getLocalVisibleRect(ImageRect)) {
                            View view = findViewById(idprimeirodst);
                            view.getParent().requestChildFocus(view,view);
                            Log.d("WSXXX ", "ROLANDO ATE EM BAIXO");
                        }
                    }
                }

            }
                contadorflow++;
                Log.d(TAG, "CONTADOR FLOW criando botao de ajuste ***************************************** "+contadorflow);
                // While the feed has not ended, a load-more button goes after the last card, built
                // from the last row's autonum.
                if (chegouaofim.equals("0")) {
                    CriaImagemBotaoAjuste(autonum);
                }





        Linhatemp = "";


        // An admin message is shown once and then cleared.
        if (!(msgadmin.equals(""))) {
            MensagemAlerta("Aviso",msgadmin  );
            msgadmin = "";
        }



                // Posting with a delay instead of calling directly lets the new views be laid out
                // first, since the visibility checks read their on-screen rectangles.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUserInteraction();
                    }
                }, 3000); // 3 segundos até verificar novamente os itens visíveis




    }

    /**
     * Starts loading the next page unless the server has reported the end. It records the offset
     * being requested so the scroll trigger does not repeat it, and puts the waiting icon on the
     * load-more button. TaskJsonLerPostExecute builds the page later, on the UI thread.
     */
    public void BuscarFeed(){

        if(chegouaofim.equals("1")) {
            Log.d(TAG, "*****cancelando BuscarFedd chegouaofim= " + chegouaofim);
        }else{

            Log.d(TAG, "BuscarFeed offset " + offset+" ultimo offset "+ultimooffset);
            ultimooffset=offset;
            rolar=1;

            //Troca ajuste por icone que simboliza que esta baixando mais conteudo.
            ImageButton mTagBotao = (ImageButton) findViewById(idultimoajuste);
            if (mTagBotao!=null)
                mTagBotao.setImageResource(R.drawable.aguarde_peq);



            //Ao termino chamara TaskJsonLerPostExecute()
            TaskJsonLerPre();

        }


    }


    /**
     * Returns true when the view exists, is VISIBLE and has at least part of itself on screen
     * according to getLocalVisibleRect; the autonum argument is only logged. A GONE PlayerView, as
     * every video is before PlayerAbre, counts as not visible, so its thumbnail decides.
     */
    private boolean isViewVisible(View view,int autonum) {
        Log.d(TAG, "isViewVisible(): autonum:"+ autonum);
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            view.getDrawingRect(rect);

            return  view.getLocalVisibleRect(rect);
        }
        return false;
    }


    /**
     * Appends a 40-pixel strip with the top or bottom card border image to the end of LinearAdd.
     * Any POSICAO other than "TOP" gives the bottom image. A failure is logged and the card
     * carries on without the strip.
     */
    public void CriaMask(String POSICAO) {
        try {
            LinearLayout mBase = (LinearLayout) findViewById(R.id.LinearAdd);

            LinearLayout mLayoutReal = new LinearLayout(this);
            ViewGroup.LayoutParams rparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40);
            mLayoutReal.setLayoutParams(rparams);


            //Create the Button:
            ImageView mImageReal = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40);
            // These margins and the 40 height are raw pixels, not dp.
            layoutParams.setMargins(10, 10,8, 0);// X ,y ,z, a
            mImageReal.setLayoutParams(layoutParams);
            mImageReal.setScaleType(ImageView.ScaleType.FIT_XY);

            if (POSICAO.equals("TOP")) {
                mImageReal.setImageResource(R.drawable.cardtopline);
            }else{
                mImageReal.setImageResource(R.drawable.cardbottomline);
            }

            //Adicionando o botao

            mLayoutReal.addView(mImageReal);

            mBase.addView(mLayoutReal);//Adicionando na base

        } catch (Exception erro) {
            Log.d("WSX ", erro.toString());
        }

    }



    /**
     * Appends the 120-pixel store header image, centred with 50-pixel side margins. It is used
     * instead of the top line for emateria "2" rows.
     */
    public void CriaMaskLojaTop() {
        try {
            LinearLayout mBase = (LinearLayout) findViewById(R.id.LinearAdd);

            LinearLayout mLayoutReal = new LinearLayout(this);
            ViewGroup.LayoutParams rparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
            mLayoutReal.setLayoutParams(rparams);


            //Create the Button:
            ImageView mImageReal = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
            layoutParams.setMargins(50, 0,50, 0);// X ,y ,z, a
            mImageReal.setLayoutParams(layoutParams);
            mImageReal.setBackgroundColor(Color.TRANSPARENT);
            mImageReal.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            mImageReal.setImageResource(R.drawable.cardtoplineloja);     ///top line inteligente


            //Adicionando o botao

            mLayoutReal.addView(mImageReal);

            mBase.addView(mLayoutReal);//Adicionando na base

        } catch (Exception erro) {
            Log.d("WSX ", erro.toString());
        }

    }


    /**
     * Appends the logo row: a 140-pixel logo image with ID autonum + 2000000 and a button showing
     * the name with ID autonum + 3000000. Both clicks go to myButtonListener. onUserInteraction
     * checks the logo ID, so the logo is the view that must reach the screen to trigger the next
     * page.
     */
    public void CriaLogo(int autonum, String urlimglogo, String nome) {
        try {
            LinearLayout mBase = (LinearLayout) findViewById(R.id.LinearAdd);
            LinearLayout mBaseLogo = new LinearLayout(this);
            ViewGroup.LayoutParams rparamsbase = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBaseLogo.setLayoutParams(rparamsbase);



            //Create the Button:
            ImageView btnTagLogo = new ImageView(this);
            btnTagLogo.setId(autonum+2000000);
            Log.d(TAG, "CriaLogo btnTagLogo.setId novo id autonum="+autonum+"+2000000="+(autonum+2000000));
            btnTagLogo.setOnClickListener(myButtonListener);
            btnTagLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            btnTagLogo.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams layoutParamsLogo = new LinearLayout.LayoutParams(140, 140);
            layoutParamsLogo.setMargins(40, 0,0, 0);// X ,y ,z, a
            btnTagLogo.setLayoutParams(layoutParamsLogo);

            // Glide loads the logo asynchronously with disk and memory caching off, so each build
            // fetches it again. thumbnail(0.5f) requests a half-size version alongside the full
            // image.
            Glide.with(this) //ASSINCRONO
                    .load(urlimglogo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .thumbnail(0.5f)
                    .into(btnTagLogo);

            //Create the Button:
            Button btnTagtxt = new Button(this);
            // CriaBotaoTexto gives the caption button this same ID, so both map back to the same
            // autonum when clicked.
            btnTagtxt.setId(autonum+3000000);
            Log.d(TAG, "CriaLogo btnTagtxt.setId novo id autonum="+autonum+"+3000000="+(autonum+3000000));
            btnTagtxt.setOnClickListener(myButtonListener);
            btnTagtxt.setBackgroundColor(Color.TRANSPARENT);
            btnTagtxt.setTransformationMethod(null);

            ViewGroup.LayoutParams paramstxt = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,150);
            btnTagtxt.setLayoutParams(paramstxt);

            LinearLayout.LayoutParams layoutParamstxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 150);
            layoutParamstxt.setMargins(20, 0, 50, 0);
            btnTagtxt.setLayoutParams(layoutParamstxt);

            btnTagtxt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            // The name is parsed as HTML, so any markup in it is rendered.
            btnTagtxt.setText(Html.fromHtml(nome));
            Log.d(TAG, "logo texto: "+nome);


            //Adicionando o botao

            mBaseLogo.addView(btnTagLogo);
            mBaseLogo.addView(btnTagtxt);

            mBase.addView(mBaseLogo);//Adicionando na base

        } catch (Exception erro) {
            Log.d("WSX ", erro.toString());
        }

    }




    /**
     * Appends a full-width button only 1 pixel high with ID autonum + 4000000. It stands in for
     * the caption on tipo "0" rows, and texto is still parsed as HTML even though it arrives
     * empty.
     */
    public void CriaBotaoTextoVazio(int autonumbotao, String texto) {

        //criar novo botao aqui!!
        try {
            LinearLayout mBase = (LinearLayout) findViewById(R.id.LinearAdd);
            LinearLayout mLayoutReal = new LinearLayout(this);
            ViewGroup.LayoutParams rparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutReal.setLayoutParams(rparams);

            //Create the Button:
            Button btnTag = new Button(this);
            btnTag.setBackgroundColor(Color.TRANSPARENT);
            btnTag.setTransformationMethod(null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.setMargins(50, 0, 50, 0);// X ,y ,z, a
            btnTag.setLayoutParams(layoutParams);
            btnTag.setText(Html.fromHtml(texto));

            btnTag.setOnClickListener(myButtonListener);
            btnTag.setId(autonumbotao + 4000000); //+4milhoes.
            mLayoutReal.addView(btnTag);

            mBase.addView(mLayoutReal);//Adicionando na base

        } catch (Exception erro) {
            Log.d("WSX ", erro.toString());
        }
    }




    /**
     * Appends the caption button with the HTML built from Linhatemp and ID autonum + 3000000. For
     * example, autonum 12 gives ID 3000012, which a click maps back to 12.
     */
    public void CriaBotaoTexto(int autonumbotao, String texto) {

        //criar novo botao aqui!!
        try {
            LinearLayout mBase = (LinearLayout) findViewById(R.id.LinearAdd);
            LinearLayout mLayoutReal = new LinearLayout(this);
            ViewGroup.LayoutParams rparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutReal.setLayoutParams(rparams);

            //Create the Button:
            Button btnTag = new Button(this);
            btnTag.setBackgroundColor(Color.TRANSPARENT);
            btnTag.setTransformationMethod(null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(50, 0, 50, 0);// X ,y ,z, a
            btnTag.setLayoutParams(layoutParams);


            btnTag.setText(Html.fromHtml(texto));

            btnTag.setOnClickListener(myButtonListener);

            btnTag.setId(autonumbotao + 3000000); //+3milhoes.
            Log.d(TAG, "CriaBotaoTexto btnTagtxt.setId novo id autonum="+autonumbotao+"+3000000="+(autonumbotao+3000000));

            mLayoutReal.addView(btnTag);

            mBase.addView(mLayoutReal);//Adicionando na base
            Log.d(TAG, "Criando btnTagtxt legenda");

        } catch (Exception erro) {
            Log.d("WSX ", erro.toString());
        }
    }


    /**
     * Appends the photo button, using the row's plain autonum as its ID. A non-empty URL shows a
     * loading image and Glide then fades the photo in; an empty URL leaves the not-available
     * image. emateria "2" scales the image to fit, and any other value centres it unscaled.
     */
    public void CriaImagemBotaoTemp(int id,int autonum, String urlimglogo, String emateria) {
        Log.d(TAG, "CriaImagemBotaoTemp: "+urlimglogo);
        try {
            LinearLayout mBase = (LinearLayout) findViewById(R.id.LinearAdd);
            LinearLayout mLayoutReal = new LinearLayout(this);
            ViewGroup.LayoutParams rparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutReal.setLayoutParams(rparams);


            //Create the Button:
            ImageButton btnTag = new ImageButton(this);
            if(emateria.equals("2")) {
                btnTag.setScaleType(ImageButton.ScaleType.FIT_CENTER);
            }else{
                btnTag.setScaleType(ImageButton.ScaleType.CENTER);
            }
            btnTag.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(50, 0, 50, 0);// X ,y ,z, a
            btnTag.setLayoutParams(layoutParams);

            btnTag.setOnClickListener(myButtonListener);

            if(!urlimglogo.equals("")) {
                btnTag.setImageResource(R.drawable.imagem_loading3);
            }else{
                btnTag.setImageResource(R.drawable.dstimgna);   }



            //Assign ID
            btnTag.setId(autonum);
            Log.d(TAG, "CriaImagemBotaoTemp btnTag.setId  autonum="+autonum);

            mLayoutReal.addView(btnTag);

            mBase.addView(mLayoutReal);//Adicionando na base

            if(id==0) {
                idprimeirodst=id;
            }


            if (!(urlimglogo.equals(""))) {

                Log.d(TAG, "******************************* FOTO Criando IMAGEBUTTON com id: " + autonum + " / Imagem:" + urlimglogo);

                // The button was just added to the hierarchy, so looking it up by autonum returns
                // it to Glide.
                ImageButton imagem_temporaria = (ImageButton) findViewById(autonum);
                // Caching is off as for the logo. The error drawable is looked up by name at run
                // time.
                Glide.with(this)
                        .load(urlimglogo)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.drawable.aguarde_peq2)
                        .error(this.getApplicationContext().getResources().getIdentifier("dstimgna80x80", "drawable", this.getApplicationContext().getPackageName()))
                        .into(imagem_temporaria);

            }



        } catch (Exception erro) {
            Log.d("WSX ", erro.toString());
        }
    }


    /**
     * Appends a row altura pixels high holding the video thumbnail (ID autonum + 1000000,
     * centre-cropped) and a PlayerView inflated from simple_exoplayer, with ID and tag set to
     * autonum. The player starts GONE so the thumbnail fills the row, and PlayerAbre later shows
     * it and fades the thumbnail. PlayerView1 ends up pointing at the last video built.
     */
    public void CriaImagemBotaoTempVideo(int id,int autonum, String urlimglogo,int altura,String nome) {
        try {

            LinearLayout mBase = (LinearLayout) findViewById(R.id.LinearAdd);
            mBase.setOrientation(LinearLayout.VERTICAL);
            LinearLayout mLayoutReal = new LinearLayout(this);
            ViewGroup.LayoutParams rparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, altura);
            mLayoutReal.setLayoutParams(rparams);


            //Create the Button:
            ImageButton btnTag = new ImageButton(this);
            btnTag.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, altura);
            layoutParams.setMargins(50, 0, 50, 0);// X ,y ,z, a
            btnTag.setLayoutParams(layoutParams);

            btnTag.setOnClickListener(myButtonListener);
            int qualID =1000000+autonum;


            //Assign ID
            btnTag.setId(qualID );
            Log.d(TAG, "CriaImagemBotaoTempVideo btnTag.setId novo id autonumthumbs+1000000="+(qualID));

            mLayoutReal.addView(btnTag);

            mBase.addView(mLayoutReal);//Adicionando na base


            if(id==0) {
                idprimeirodst=id;
            }

            Log.d(TAG, "******************************* Criando IMAGEBUTTON do Video com id: " + qualID + " / Imagem:" + urlimglogo);

            ImageButton imagem_temporaria = (ImageButton) findViewById(qualID);
            Glide.with(this)
                    .load(urlimglogo)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.aguarde_peq2)
                    .error(this.getApplicationContext().getResources().getIdentifier("dstimgna80x80", "drawable", this.getApplicationContext().getPackageName()))
                    .into(imagem_temporaria);


            Log.d(TAG,"******************************* Criando PLAYERVIEW  p/"+urlimglogo+" largura MATCH_PARENT X "+altura);
             PlayerView1= new PlayerView( this);

            // The view is inflated without a parent and is not attached yet, so getRootView
            // returns the inflated PlayerView itself.
            PlayerView1 =  (PlayerView) LayoutInflater.from(context).inflate(R.layout.simple_exoplayer, null, false).getRootView();
            PlayerView1.setVisibility(View.GONE);


            PlayerView1.setId( autonum);
            Log.d(TAG, "CriaImagemBotaoTempVideo PlayerView1.setId autonum="+autonum);

            // The tag keeps autonum so that VideoCliqueSurface can find the row.
            PlayerView1.setTag(autonum);
            Log.d(TAG, "CriaImagemBotaoTempVideo PlayerView1.setId não,mas setTag autonum="+autonum);

            Log.d(TAG, "VideoCliqueSurface  tag: "+ autonum+ " vai para "+nome);


            // Controls are hidden, and RESIZE_MODE_ZOOM fills the row, cropping the video when its
            // aspect ratio differs.
            PlayerView1.setUseController(false);
            PlayerView1.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

            LinearLayout.LayoutParams layoutParamsVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, altura);
            layoutParamsVideo.setMargins(25, 0,25 , 0);// X ,y ,z, a
            PlayerView1.setLayoutParams(layoutParamsVideo);

            mLayoutReal.addView(PlayerView1);

            Log.d(TAG,"******************CRIANDO PLAYERVIEW DO VIDEO COM "+altura+" de altura.");



        } catch (Exception erro) {
            Log.d("WSX ", erro.toString());
        }
    }


    /**
     * Android calls this on each touch and key event, and the code also calls it after a page is
     * built and on resume. Unless stopped, it plays the first visible video and enables
     * pull-to-refresh only while buttonupdate is on screen. It then reloads preferences and asks
     * for the next page when a trigger card is visible.
     */
    @Override
    public void onUserInteraction() {
        Log.d(TAG, "*** onUserInteraction()");



        String visivel= "0";


           if(stoplisteningonuserinteraction.equals("1")) {
                Log.d(TAG, "onUserIntera CANCELADO stoplisteningonuserinteraction=1");
            } else {


               Log.d(TAG, "FEED) onUserInteraction VIDEO INÍCIO DO LOOP pelo db destaquesfeed **************************");


               try {
                   bancodadosT = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                   // Only video rows are scanned, in autonum order, so the earliest visible video
                   // in the feed is the one chosen.
                   cursorT = bancodadosT.rawQuery(  "select * from destaquesfeed WHERE tipo='2' order by autonum",null);

                   if (cursorT != null) {
                       cursorT.moveToFirst();


                           for (int i = 0; i < cursorT.getCount(); i++) {

                               int idatual_ = (cursorT.getInt(cursorT.getColumnIndex("autonum")));
                               String nome = (cursorT.getString(cursorT.getColumnIndex("nome")));
                               int play = (cursorT.getInt(cursorT.getColumnIndex("play")));

                               int autonumthumbs = idatual_ + 1000000;

                               visivel = "0";
                               // Either the player or the thumbnail counts as visible. Before
                               // PlayerAbre the player is GONE, so the thumbnail decides.
                               if (isViewVisible(findViewById(idatual_), idatual_)) {
                                   visivel = "1";
                               }


                               if (isViewVisible(findViewById(autonumthumbs), autonumthumbs)) {
                                   visivel = "1";
                               }


                               // o primeiro vídeo visível encerra a busca; abre-o se ainda não estiver tocando
                               if (visivel.equals("1")) {
                                   // The checks compare as strings against both the player ID and
                                   // the thumbnail ID; autonumvideoplaying holds the plain
                                   // autonum. play stays 0 until PlayerAbre marks the row, so each
                                   // video starts by itself once per load. If row 40 played and
                                   // was closed, scrolling back to it does not start it again.
                                   if (!String.valueOf(autonumvideoplaying).equals(String.valueOf(idatual_))) {
                                       if (!String.valueOf(autonumvideoplaying).equals(String.valueOf(autonumthumbs))) {
                                           if (play == 0) {
                                               autonumvideoplayingnome = nome;
                                               PlayerAbre(idatual_, cursorT.getString(cursorT.getColumnIndex("urlimgvideo")));  //abre codigo mais abaixo
                                           }
                                       }
                                   }
                                   i = cursorT.getCount();   //escapando do LOOP
                               }

                               cursorT.moveToNext();
                           }

                           // When no video row is visible, including when there are no video rows
                           // at all, the open player is closed and its thumbnail comes back.
                           if (visivel.equals("0")) {
                               PlayerFecharUltimoPlayer();
                           }


                   }
               } catch (Exception erro) {
                       Log.d(TAG, "ERRO ao buscar destaques " + erro);
                   } finally {
                       cursorT.close();
                       bancodadosT.close();
                   }



               Rect scrollBounds = new Rect();
               buttonupdate.getHitRect(scrollBounds);
               if (buttonupdate.getLocalVisibleRect(scrollBounds)) {
                   swipeLayout.setEnabled(true);
               } else {
                   swipeLayout.setEnabled(false); // false, ScrollView will receive all touch events from SwipeRefreshLayout
               }



               //Verifica se houve uma busca manual ou gps e reiniciar a activity.
               try {


                   bancodadosT = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                   cursorT = bancodadosT.rawQuery("SELECT raio,pesquisa,atualizar FROM preferences", null);
                   if (cursorT.moveToFirst()) {
                       raio = cursorT.getInt(cursorT.getColumnIndex("raio"));
                       atualizar = cursorT.getString(cursorT.getColumnIndex("atualizar"));
                       pesquisa = cursorT.getString(cursorT.getColumnIndex("pesquisa"));


                   } else {
                       raio = 5;
                       atualizar = "0";
                       pesquisa = "D";
                   }
                   // atualizar is consumed here: it is read into the field, then reset in the
                   // table so it is acted on once.
                   bancodadosT.execSQL("UPDATE preferences set atualizar=0");
               } catch (Exception erro) {
                   Log.d(TAG, "ERRO ao buscar raio " + erro);
               } finally {
                   cursorT.close();
                   bancodadosT.close();
               }








               Log.d(TAG, "configtemp aidultimoajuste:"+ idultimoajuste);
               // configtemp keeps its previous value while no load-more button exists.
               if(idultimoajuste>0)
               configtemp = findViewById(idultimoajuste);

               Log.d(TAG, "autonum_novojson:"+ autonum_novojson);
               Log.d(TAG, "autonum_ultimo:"+ autonum_ultimo);
                // Both triggers exist only after a page has been built. Before that, the load-more
                // button is just hidden.
                if((autonum_novojson!=0)&&(autonum_ultimo!=0)) {

                    int ultimovisivel=0,novojsonvisivel=0;
                    // Visibility is judged on the logo (autonum + 2000000) of the last card and of
                    // the third card.
                    View mTagBotao = findViewById(autonum_ultimo + 2000000);
                    if (mTagBotao != null) {
                        Rect ImageRect = new Rect();
                        mTagBotao.getHitRect(ImageRect);
                        if (mTagBotao.getLocalVisibleRect(ImageRect)) {
                            Log.d(TAG, " promo ultimo visivel: ultimo=1");
                            ultimovisivel = 1;
                        }
                    }
                    View mTagBotao2 = findViewById(autonum_novojson + 2000000);
                    if (mTagBotao2 != null) {
                        Rect ImageRect2 = new Rect();
                        mTagBotao2.getHitRect(ImageRect2);
                        if (mTagBotao2.getLocalVisibleRect(ImageRect2)) {
                            Log.d(TAG, " promo 3 (0-1-2) visivel: novojson=1");
                            novojsonvisivel = 1;
                        }
                    }


                    if ((ultimovisivel == 1) || (novojsonvisivel==1)) {

                        // Example: the first request sent offset "0" and its response set offset
                        // to "10". ultimooffset "0" now differs, so a trigger fetches page "10".
                        // Until that response changes offset again, both fields are "10" and no
                        // duplicate request goes out. atualizar "1" forces a new request anyway.
                        if (ultimooffset.equals(offset)&&(!atualizar.equals("1"))) {
                            if (configtemp != null)
                                configtemp.setVisibility(View.GONE);
                        } else {
                            ultimooffset = offset;
                            rolar = 1;
                            // An empty offset from the server means no further page is requested,
                            // and the button is hidden.
                            if (offset.equals("")) {
                                if (configtemp != null)
                                    configtemp.setVisibility(View.GONE);
                            } else {

                                // The scroll button turns into an up arrow, and subirdescerbt 0
                                // makes its next press return to the top and reload.
                                ImageButton configScroll = (ImageButton) findViewById(R.id.bt_scroll);
                                configScroll.setImageResource(R.drawable.subir);
                                configScroll.setVisibility(View.VISIBLE);

                                subirdescerbt=0;
                                BuscarFeed();

                            }


                        }
                    }


                }else{
                    if (configtemp != null) {
                        configtemp.setVisibility(View.GONE);
                    }
                }






   }
    }

    /**
     * Appends the load-more button after the last card with ID autonum + 50000 and records that ID
     * in idultimoajuste. A second call for the same autonum adds nothing.
     */
    public void CriaImagemBotaoAjuste(int autonum) {
        try {

            Log.d(TAG, "****************************** criando boatao IMAGEM AJUSTE ***************************************");
            int autonumajuste=autonum+50000;

            if(autonumajuste==idultimoajuste){
                Log.d(TAG, "oops, ja tinha criado este botao ajusta de autonum+5000= "+idultimoajuste);

            }else {
                LinearLayout mBase = (LinearLayout) findViewById(R.id.LinearAdd);
                mBase.setOrientation(LinearLayout.VERTICAL);
                LinearLayout mLayoutReal = new LinearLayout(this);
                ViewGroup.LayoutParams rparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mLayoutReal.setLayoutParams(rparams);

                //Create the Button:
                ImageButton btnTag = new ImageButton(this);

                btnTag.setBackgroundColor(Color.TRANSPARENT);

                // Converts 100 dp to pixels with rounding: at scale 2.0, 100 × 2.0 + 0.5 = 200.5,
                // which truncates to 200.
                int altura_ = (int) (100 * scale + 0.5f);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, altura_);
                btnTag.setLayoutParams(layoutParams);


                btnTag.setScaleType(ImageButton.ScaleType.FIT_CENTER);

                btnTag.setOnClickListener(myButtonListener);

                btnTag.setImageResource(R.drawable.handmove);



                //Assign ID
                btnTag.setId(autonumajuste);
                mLayoutReal.addView(btnTag);

                mBase.addView(mLayoutReal);//Adicionando na base


                // myButtonListener and BuscarFeed find the button through this field.
                // TaskJsonLerPostExecute hides it before MontaPagina makes the next one.
                idultimoajuste = autonumajuste;


                Log.e(TAG, "***************************CRIANDO BT IMAGEM AJUSTE: " + autonum + " 50000 =" + idultimoajuste);
            }

        } catch (Exception erro) {
            Log.d("WSX ", erro.toString());
        }

    }


    /**
     * Parses HTML with the legacy flag on Android N and later, and with the one-argument form on
     * older versions.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result =Html.fromHtml(html);
        }
        return result;
    }




    /**
     * Builds the request URL from the current state and starts the background request. A search
     * probe asks for offset 0 and shows a blocking dialog, while a normal fetch sends the stored
     * offset.
     */
    public  void TaskJsonLerPre(){

        Log.d(TAG, "TaskJsonLerPre URL_WS: " + URL_WS);
        // Cleared so that a failed request does not show the previous response's messages.
        ret_info="";
        ret_msg = "";
        ret_msg_local = "";


       if(searchverificar.equals("1")) {
           loadDataWithMessage(feed.this, "Aguarde...");
       }
        String searchverificaroffset=offset;
        if (searchverificar.equals("1"))
            searchverificaroffset="0";

        // Values go into the query string without URL encoding. Only RemoveAcentos touches them
        // afterwards, stripping accents and turning spaces into %20.
        URL_WS      = conexdb+"services/feed.php?of="+searchverificaroffset+"&order="+ordenacao+"&search="+search+"&ativ="+ativ+"&sis=AND&psq="+pesquisa+"&raio="+raio+"&demo=NAO&cli="+cli+"&codguia="+codguia+"&userid="+userid+"&filtro="+filtro+"&lat="+xlat+"&lng="+xlng;

        // Applies to the whole URL, base included. For example, search "são paulo" becomes
        // "sao%20paulo".
        URL_WS = RemoveAcentos(URL_WS);

        TaskJsonLerNovo(URL_WS);
    }

    /**
     * Runs on a new thread, so the network call never blocks the UI. Only an HTTP 200 body reaches
     * processarJsonLer; timeouts, other status codes and exceptions are logged and only close the
     * loading dialog, the UI callback is not posted.
     */
    private void TaskJsonLerNovo(final String url) {
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection connection = null;

            try {
                // URL para fazer a requisição
                URL urlAux = new URL(url);
                connection = (HttpURLConnection) urlAux.openConnection();

                // Timeout para conseguir ler o InputSteam.
                // Depois começarão as tentativas de leitura para efetuar o parser
                connection.setConnectTimeout(30 * 1000); // 30 segundos
                connection.setReadTimeout(30 * 1000); // 30 segundos

                // getResponseCode opens the connection and waits for the status line within the
                // timeouts set above.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without separators, and line breaks are not significant in
                    // the JSON.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    // Parser de uma String para JSON e após isso a manipulação do JSON
                    String jsonStr = sb.toString();
                    // processarJsonLer runs on this worker thread, database writes included, and
                    // posts the UI step itself.
                    processarJsonLer(jsonStr);

                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    runOnUiThread(() -> closeLoadingDialog());
                }
            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                runOnUiThread(() -> closeLoadingDialog());
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                runOnUiThread(() -> closeLoadingDialog());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        ).start();
    }



    /**
     * Parses the response and, for a normal fetch, inserts every element of retorno into
     * destaquesfeed before posting TaskJsonLerPostExecute to the UI thread. The first element
     * carries the status ri, the messages, offset, chegouaofim and playback, as well as its own
     * row data. A JSONException reports FAILURE through the same post. Other exceptions, such as a
     * non-numeric ordem or playback, reach TaskJsonLerNovo's handler, which only closes the
     * dialog, so no page is built.
     */
    private void processarJsonLer(String json) {
        SQLiteDatabase bancodadosW = null;
        try {

            // Preset so that anything failing before ri is read counts as a failure.
            ret_info="FAILURE";

            Log.d(TAG, "processarJsonLer...offset= "+offset);

            // The worker uses its own handle, so UI-thread code that reopens or closes the
            // field does not affect it.
            Log.e(TAG, "BACKGROUND, abrindo banco..." );
            bancodadosW = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            String urlimglogo,urlimgpcp,andautonum,atividade,tipo,height,nomelogo;
            int ordem;

            // Reset before parsing. A search probe never reads the flag, so it stays "0".
            chegouaofim="0";
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray =jsonObject.getJSONArray("retorno");
            ret_info=jsonArray.getJSONObject(0).getString("ri");
            Log.d(TAG, "processarJsonLer...ret_info= "+ret_info);

            ret_msg=jsonArray.getJSONObject(0).getString("ret_msg");
            Log.d(TAG, "processarJsonLer...ret_msg= "+ret_msg);

            ret_msg_local=jsonArray.getJSONObject(0).getString("ret_msg_local");
            Log.d(TAG, "processarJsonLer...ret_msg_local= "+ret_msg_local);

            Log.d(TAG, "processarJsonLer...searchverificar= "+searchverificar);
            // A search probe only checks the status. On SUCCESS it clears the flag and relaunches
            // the activity with the search term; nothing is inserted.
            if(searchverificar.equals("1")) {

                if (ret_info.equals("SUCCESS")){

                    searchverificar = "0";
                    SearchExecutar();

                }

            } else {

                offset=jsonArray.getJSONObject(0).getString("offset");
                chegouaofim=jsonArray.getJSONObject(0).getString("chegouaofim");
                playback= Integer.parseInt(jsonArray.getJSONObject(0).getString("playback"));

                if (ret_info.equals("SUCCESS")){
                    // Every element becomes a row, the first one included.
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {


                        nomelogo=jsonArray.getJSONObject(i).getString("nomelogo");
                        Log.e(TAG, "nome:" + nomelogo);

                        andautonum=jsonArray.getJSONObject(i).getString("andautonum");
                        atividade=jsonArray.getJSONObject(i).getString("atividade");
                        height=jsonArray.getJSONObject(i).getString("height");
                        emateria=jsonArray.getJSONObject(i).getString("emateria");

                        legenda=jsonArray.getJSONObject(i).getString("leg");
                        materia=jsonArray.getJSONObject(i).getString("txt");
                        ordem     =Integer.parseInt(jsonArray.getJSONObject(i).getString("ordem"));
                        dst=jsonArray.getJSONObject(i).getString("end");

                        urlimglogo=jsonArray.getJSONObject(i).getString("urlimglogo");
                        urlimgpcp=jsonArray.getJSONObject(i).getString("urlimgpcp");

                        String urlimgvideo=jsonArray.getJSONObject(i).getString("urlimgvideo");
                        tipo =jsonArray.getJSONObject(i).getString("tipo");
                        // Incremented once per element, matching the rows inserted, which
                        // MontaPagina's page offset relies on.
                        contador_materias++;
                        // Each element overwrites promolines, so the last one's value sets the
                        // page size.
                        promolines=jsonArray.getJSONObject(i).getString("promolines");

                        // Values are bound as parameters. sitopen is fixed to OPEN, and the play
                        // column is not set here.
                        String sql ="INSERT INTO destaquesfeed (emateria,ordem,height,tipo,legenda,materia,nome,andautonum,atividade,dst,urlimglogo,urlimgpcp,urlimgvideo,sitopen) " +
                                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,'OPEN')";

                        Log.e(TAG,sql);
                        bancodadosW.execSQL(sql, new Object[]{
                                emateria,
                                ordem,
                                height,
                                tipo,
                                legenda,
                                materia,
                                nomelogo,
                                andautonum,
                                atividade,
                                dst,
                                urlimglogo,
                                urlimgpcp,
                                urlimgvideo
                        });
                    }
                }

            }

            bancodadosW.close();

            // The UI step is posted after the handle is closed, so every insert is done before
            // MontaPagina reads the table.
            runOnUiThread(() -> {
                TaskJsonLerPostExecute();
            });

        }  catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            if (bancodadosW != null) {
                bancodadosW.close();
            }
            ret_info="FAILURE";
            runOnUiThread(() -> {
                TaskJsonLerPostExecute();
            });
        }

    }

    /**
     * Runs on the UI thread after each response. It closes the dialog, hides the current load-more
     * button (MontaPagina adds a new one), clears the search term after a failed probe, hides the
     * loading image and toasts ret_msg_local. It then builds the page on SUCCESS or reopens the
     * search dialog with ret_msg.
     */
    public void TaskJsonLerPostExecute(){


        closeLoadingDialog();






        ImageButton mTagBotao = (ImageButton) findViewById(idultimoajuste);
        if (mTagBotao!=null)
            mTagBotao.setVisibility(View.GONE);



        // searchverificar is still "1" here only when a probe did not succeed, because success
        // resets it before relaunching.
        if(searchverificar.equals("1")){
            search="";
        }
        Waiting.setVisibility(View.GONE);

        if(!ret_msg_local.equals("")) {
            Toast.makeText(context, ret_msg_local, Toast.LENGTH_LONG).show();
        }

        if (ret_info.equals("SUCCESS")){
            MontaPagina();
        }

        else{
            // A failure with no ret_msg shows nothing beyond the toast.
            if(!ret_msg.equals("")) {
                if(searchverificar.equals("1")) {
                    searchverificar = "0";
                }
                DialogoBusca(ret_msg);  //dialogo busca.pesquisa !!
            }

        }

    }

    /**
     * Shows the message in a styled dialog whose single ok button just closes it.
     */
    public void MensagemAlerta(String Titulo, String mens) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        alert.setMessage(mens);
        alert.setNeutralButton("ok", null);
        alert.show();
    }

    /**
     * Scrolls to the top of the content and hides the scroll button. Through Loop it then clears
     * destaquesfeed and requests the first page again.
     */
    public void Subir(){
        Log.d(TAG, "SUBIR");

            ScrollView scrollview = (ScrollView) findViewById(R.id.scrollView);
            scrollview.smoothScrollTo(0, scrollview.getChildAt(0).getTop());
            ImageButton configScroll = (ImageButton) findViewById(R.id.bt_scroll);
            configScroll.setVisibility(View.GONE);


            Loop();  // recarrega o feed desde o início


    }

    /**
     * Scrolls to the bottom of the content and turns the scroll button into an up arrow, matching
     * the subirdescerbt 0 set by its caller.
     */
    public void Descer(){
        Log.d(TAG, "DESCER");
        ScrollView scrollview = (ScrollView) findViewById(R.id.scrollView);
        scrollview.smoothScrollTo(0, scrollview.getChildAt(0).getBottom());
        ImageButton configScroll = (ImageButton) findViewById(R.id.bt_scroll);
        configScroll.setVisibility(View.VISIBLE);
        configScroll.setImageResource(R.drawable.subir);

    }

    /**
     * Replaces accented Latin vowels, Ç and Ñ with their plain letters, and spaces with %20; every
     * other character is left as it is. For example, "Açaí Bar" becomes "Acai%20Bar".
     */
    public String RemoveAcentos(String str) {

        str = str.replaceAll("[ÀÁÂÃÄ]", "A");
        str = str.replaceAll("[àáâãä]", "a");

        str = str.replaceAll("[ÈÉÊË]", "E");
        str = str.replaceAll("[èéêë]", "e");

        str = str.replaceAll("[ÌÍÎÏ]", "I");
        str = str.replaceAll("[ìíîï]", "i");

        str = str.replaceAll("[ÒÓÔÕÖ]", "O");
        str = str.replaceAll("[òóôõö]", "o");

        str = str.replaceAll("[ÙÚÛÜ]", "U");
        str = str.replaceAll("[ùúûü]", "u");

        str = str.replaceAll("[Ç]", "C");
        str = str.replaceAll("[ç]", "c");

        str = str.replaceAll("[Ñ]", "N");
        str = str.replaceAll("[ñ]", "n");

        str = str.replaceAll(" ", "%20");
        return str;

        }

    /**
     * Clears destaquesfeed and resets the paging fields to the first page before fetching.
     * chegouaofim must go back to "0" because BuscarFeed sends nothing while it is "1", and
     * contador_materias must match the emptied table.
     */
    public void Loop(){   //zerar tudo
        //apaga os destaques e recomeça do primeiro offset

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            bancodados.execSQL("DELETE from destaquesfeed");
        } catch (Exception erro) {
            Log.d(TAG, "ERRO deletando destaquesfeed.");
        }finally {
            bancodados.close();
        }


        offset = "0";
        contador_materias = 0;
        chegouaofim = "0";
        BuscarFeed();


    }

    /**
     * Opens one video card. It pauses the shared player, closes the card opened before, and
     * attaches player1 to the PlayerView whose ID is autonum. It then plays the URL muted, shows
     * the view and fades the thumbnail. Marking the row play=1 keeps onUserInteraction from
     * reopening it.
     */
    public void PlayerAbre(int autonum, String urlimgvideo){

        Log.d(TAG, "******************************* PlayerAbre() autonum "+autonum +" urlvideo "+urlimgvideo);


        // Rewinds and pauses first, so the previous video stops before the media item is swapped.
        PlayerPausar();

        int autonumthumbs=1000000+autonum;




        // 0 means no card is open, so there is nothing to close.
        if(autonumvideoplaying>0){
            PlayerFechar(autonumvideoplaying);
        }

        autonumvideoplaying=autonum;


        PlayerView1 = (PlayerView)findViewById( autonum);
        PlayerView1.setPlayer(player1);
        Uri uri = Uri.parse(urlimgvideo);
        MediaItem mediaItem = MediaItem.fromUri(uri);
        player1.setMediaItem(mediaItem);

        player1.prepare();
        // Volume 0 keeps autoplay silent.
        player1.setVolume(0 );

        player1.play();


        PlayerView1.setVisibility(View.VISIBLE);


        //transparecia
        Log.d(TAG, "TORNANDO VIDEO VISIVEL , de view id = autonum :" + autonum);
        Log.d(TAG, "COLOCANDO O THUMBS DO VIDEO INVISIVEL, de view id = autonumthumbs:" + autonumthumbs);
        View fromView = findViewById(autonumthumbs);
        crossfadeOut(fromView);

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            bancodados.execSQL("update destaquesfeed set play=1 WHERE autonum="+autonum);
        } catch (Exception erro) {
            Log.d(TAG, "ERRO:" + erro.toString());
        } finally {
            bancodados.close();
        }

    }



    /**
     * Fades the view from full opacity to 0.3 over 500 ms, then sets it GONE. PlayerFechar and
     * PlayerFecharUltimoPlayer restore alpha 1 when they show it again.
     */
    private void crossfadeOut(final View myView) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(myView, "alpha", 1f, .3f);
        fadeOut.setDuration(500);
        final AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(fadeOut);
        mAnimationSet.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                myView.setVisibility(View.GONE);
            }
        });
        mAnimationSet.start();
    }

    /**
     * Maps any clicked feed view back to its row autonum by removing the ID offset band. For
     * example, 3000037 becomes 37. An ID of 0 does nothing. The "load more" button requests the
     * next page instead.
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int idclicado = v.getId();
            switch(idclicado){
                case 0:
                    Log.d(TAG,"*************************** NÃO VAI HA LUGAR ALGUM *************************");
                    break;
                default:
                    // The load-more button fetches only if the offset has moved since the last
                    // request, and it does not open a detail screen.
                    if (idclicado == idultimoajuste) {
                        if (!ultimooffset.equals(offset))
                            BuscarFeed();
                        break;
                    }
                    // Stopping the checks first keeps a pending visibility check from starting a
                    // video behind the detail screen.
                    stoplisteningonuserinteraction="1";
                    Log.d(TAG,"*************************** set stoplisteningonuserinteraction=1 *************************");

                    int getid = v.getId();
                    // The bounds are exclusive, so an ID sitting exactly on a band edge, such as
                    // 2000000, is not reduced. IDs below 1000000, the photo and player IDs, pass
                    // through unchanged. Example: 2000012 from a logo gives 12.
                    if((getid>1000000)&&(getid<2000000)) {
                        getid =getid-1000000;
                    }
                    if((getid>2000000)&&(getid<3000000)) {
                        getid =getid-2000000;
                    }

                    if((getid>3000000)&&(getid<4000000)) {
                        getid =getid-3000000;
                    }

                    if((getid>4000000)&&(getid<5000000)) {
                        getid =getid-4000000;
                    }

                    Log.e(TAG,"***************************GETID Cadastro_Detalhe2: "+getid+" *************************");



                    Cadastro_Detalhe2(getid);



                    break;
            }


        }


    };




    /**
     * Shows the search prompt with the last search prefilled, adding the server's message below
     * the hint when ret is not empty. OK with non-empty text starts a search probe. OK with empty
     * text, or CANCELAR, only closes the dialog.
     */
    public void DialogoBusca(String ret) {
        String texto_dialogo;
        if(ret.equals("")) {
            texto_dialogo="Tente buscar por nomes ou palavras-chaves";
        }else {
            texto_dialogo = "Tente buscar por nomes ou palavras-chaves"+"\n"+"\n" + ret;
        }

        final EditText taskEditText = new EditText(this);
        taskEditText.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE );
        taskEditText.setText(searchtemp);



        AlertDialog dialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog)
                .setTitle("Buscar")
                .setMessage(texto_dialogo)
                .setView(taskEditText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        search = String.valueOf(taskEditText.getText());
                        if (!(search.equals(""))) {
                            searchtemp=search;
                            Search();

                        }
                    }
                })
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Log.d(TAG, "ESVAZIANDO VARIAVEIS DO SEARCH...");
                    }
                })


                .create();
        dialog.show();
    }


    /**
     * Marks the next request as a search probe. TaskJsonLerPre sends it from offset 0, and
     * processarJsonLer relaunches the activity with the term if the server reports SUCCESS.
     */
    public void Search() {
           searchverificar = "1";
           TaskJsonLerPre();
        }

    /**
     * Finishes this instance and starts a new one whose search extra is the entered term. The new
     * instance's onCreate clears destaquesfeed and fetches the filtered feed.
     */
    public void SearchExecutar() {

        finish();
        try {
            Intent intent = new Intent(this, feed.class);


            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("ativ", ativ);
            intent.putExtra("search", search);
            intent.putExtra("catico", catico);

            startActivity(intent);

        } catch (Exception erro) {
            MensagemAlerta("Erro Banco de Dados", "Erro inesperado ao abrir " + ativ+erro);
        }

        }


    /**
     * The same relaunch as SearchExecutar, used after the sort order or location changes; search
     * keeps its current value.
     */
    public void NovoReiniciar(){

        finish();
        try {
            Intent intent = new Intent(this, feed.class);


            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("ativ", ativ);
            intent.putExtra("search", search);
            intent.putExtra("catico", catico);

            startActivity(intent);

        } catch (Exception erro) {
            MensagemAlerta("Erro Banco de Dados", "Erro inesperado ao abrir " + ativ+erro);
        }



    }

     /**
      * Asks for fine and coarse location with request code 1, but only when preferences.local is
      * "1". With any other value, or when the read fails and local stays empty, nothing further
      * happens and no feed is fetched. The flow continues in onRequestPermissionsResult, and
      * reiniciar_ is only logged here.
      */
     public void AtualizaGps(String reiniciar_){
        Log.d(TAG, "*** AtualizaGps("+reiniciar_+")");

        String local="";
        try {
            bancodados = openOrCreateDatabase(nomebanco, android.content.Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select local from preferences", null);
            cursor.moveToFirst();
            local = cursor.getString(cursor.getColumnIndexOrThrow("local"));
        } catch (Exception erro) {
            Log.d(TAG, "ERRO Confirmar_Geocaptura local " + erro);
        } finally {
            cursor.close();
            bancodados.close();
        }

                    Log.d(TAG, "LOCAL="+local+" (DB INT) 1:default 0:não perguntar novamente");

                if(local.equals("1")) {
                    Log.d(TAG, "sdkVersion "+Build.VERSION.SDK_INT);
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }



    }



    /**
     * Takes a location fix through GPSTracker and stores it. When canGetLocation is false, it
     * toggles the sort order through MudarOrdenacao and warns the user. Otherwise it saves the
     * coordinates to temporaria row 1 and, for reiniciar_ "1", restarts so that onCreate loads the
     * feed with them.
     */
    public void GpsAtualizarExecutar(String reiniciar_){

        //----------------------------------------- se gps não pode ser usado.
        gps = new GPSTracker(feed.this);
        if(!gps.canGetLocation()) {
            Log.d(TAG, "GPS canGetLocation NÃO FOI POSSIVEL");

            MudarOrdenacao();
            Log.d(TAG, "FORÇA MUDANÇA PARA ALFABÉTICA.");

            Toast.makeText(this, "Localização não disponível.Verifique a configuração de Localização do aparelho.", Toast.LENGTH_LONG).show();
        } else {

            // quando GPS possivel ex: seta variaveis, atualiza banco de dados.
            gps.refresh();

            double xlat_ = gps.getLatitude(); // returns latitude
            double xlng_ = gps.getLongitude(); // returns longitude

            xlat=String.valueOf(xlat_);
            xlng=String.valueOf(xlng_);
            GPSatualizado="1";

            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                // The UPDATE changes only an existing row with id 1, and onCreate reads the
                // coordinates only when temporaria has exactly one row.
                String sql="UPDATE temporaria set lat='"+xlat+"',lng='"+xlng+"' where id=1";
                bancodados.execSQL(sql);

            } finally {
                bancodados.close();
            }


            Log.d(TAG, "GPSatualizado "+GPSatualizado+" GPS: "+xlat+","+xlng);
            if(reiniciar_.equals("1")){
                stoplisteningonuserinteraction="1";
                Log.d(TAG, "*** VAI PARA NovoReiniciar()");
                NovoReiniciar();
            }



        }
    }



    /**
     * Handles request code 1 from AtualizaGps and checks only the first result, fine location.
     * When granted, it stores a fix and restarts. When denied, or when the result array is empty,
     * it shows a notice and loads the feed with whatever coordinates are stored, while the order
     * stays dst.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)      {
            case 1:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)             {
                    // permissão obtida com sucesso

                    GpsAtualizarExecutar("1");
                    Log.d(TAG, "*** onRequestPermissionsResult: concedido pelo usuairo, vai para AtualizaGps e reiniciar activity");


                }  else        {
                    Toast.makeText(this, "Ordenação por proximidade está desativada.", Toast.LENGTH_LONG).show();
                    BuscarFeed();
                    Log.d(TAG, "*** onRequestPermissionsResult: não concedido/ou ja negado pelo usuaro, vai para BuscarFeed");

                }
        }   }

    /**
     * Makes a tap on PlayerView1's video surface open the row stored in its tag; a missing tag
     * gives -1, which matches no row. It binds to whichever view PlayerView1 points to when it is
     * called.
     */
    public void VideoCliqueSurface() {

        PlayerView1.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.e(TAG, "VideoCliqueSurface setOnClickListener clicked!" );
                int id=-1;
                if(PlayerView1.getTag() == null) {
                    id = -1;
                }else{
                     id = (int) PlayerView1.getTag();
                }
                Log.d(TAG, "VideoCliqueSurface NÃO sabendo o id pega o tag: "+id);
                Cadastro_Detalhe2(id);

            }
        });
    }




    /**
     * Opens the detail for row getid. It closes and pauses the video and reads the row. For
     * emateria "2" it starts EcomProduto with andautonum as produtoid; otherwise it starts
     * CadastroDetalhe2 with "09" + andautonum, ordem and clickorigem. If no row matches, the read
     * fails and is logged, emateria stays empty and the CadastroDetalhe2 branch runs.
     */
    public void Cadastro_Detalhe2(int getid) {
        Log.d(TAG, "public void Cadastro_Detalhe2: "+getid);

        playerhabilitado="0";
        PlayerFecharUltimoPlayer();

        PlayerPausar();
          int     ordem = 0;
         String emateria = "";

            try {
                bancodados = openOrCreateDatabase(nomebanco,android.content.Context.MODE_PRIVATE,null);
                String sql = "select * from destaquesfeed where autonum=" + getid;
                Log.d(TAG, "sql "+ sql);

                cursor = bancodados.rawQuery(sql, null);
                if(cursor != null) {
                    cursor.moveToFirst();
                    emateria = cursor.getString(cursor.getColumnIndexOrThrow("emateria"));
                    // Stored in the shared andautonum field, replacing the value set from the
                    // login row.
                    andautonum = cursor.getString(cursor.getColumnIndexOrThrow("andautonum"));
                    clickorigem = cursor.getString(cursor.getColumnIndexOrThrow("materia"));
                    ordem     =Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("ordem")));

                    // An empty materia is reported as PROMO.
                    if(clickorigem.equals("")) {
                        clickorigem="PROMO";
                    }

                }

            } catch (Exception erro) {
                Log.d(TAG, "ERRO ao buscar o cadastro: "+erro );
            }finally {
                bancodados.close();
            }

            if(emateria.equals("2")) {


                Log.d(TAG, "vai abrir o produtoid "+andautonum);

            Intent go1 = new Intent(this, EcomProduto.class);

             go1.setAction(Intent.ACTION_MAIN);
             go1.putExtra("item", 0);
             go1.putExtra("lojaid",0  );
             go1.putExtra("produtoid",Integer.valueOf(andautonum)  );
             go1.putExtra("origem","lojasadapter");


             context.startActivity(go1);

        }else{

                Log.d(TAG, "vai abrir CadastroDetalhe2: "+ andautonum+ " da materia de orgem"+ordem);
                try{
                    Intent go1 = new Intent(this, CadastroDetalhe2.class);
                    go1.setAction(Intent.ACTION_MAIN);
                    go1.putExtra("cadastro_nome", "09" + andautonum);
                    go1.putExtra("ordem", ordem );
                    go1.putExtra("origem", "Feed");

                    go1.putExtra("clickorigem", clickorigem);
                    startActivity(go1);

                } catch (Exception erro) {
                    MensagemAlerta("Erro", "Houve um erro ao abrir este cadastro. Tente novamente." );
                }

            }


    }

    /**
     * Shows card autonum's thumbnail again at full opacity and hides its player. player1 is not
     * stopped here; PlayerAbre pauses it before calling this.
     */
    public void PlayerFechar(int autonum){

        Log.d(TAG, "******************************** PlayerFechar()"+autonum);
        View mTagBotaoThumb =  findViewById(1000000+autonum);
        mTagBotaoThumb.setVisibility(View.VISIBLE);
        mTagBotaoThumb.setAlpha(1);
        findViewById(autonum).setVisibility(View.GONE);

    }

    /**
     * Does the same for the open card and clears autonumvideoplaying; with no card open it only
     * logs.
     */
    public void PlayerFecharUltimoPlayer(){

        if(autonumvideoplaying>0){
            Log.d(TAG, "PlayerFecharUltimoPlayer() "+autonumvideoplaying+" "+autonumvideoplayingnome+" e colocando o thumbs de volta." );
            int autonumvideoplayingthumbs=1000000+autonumvideoplaying;
            View mTagBotao =  findViewById(autonumvideoplayingthumbs);
            mTagBotao.setVisibility(View.VISIBLE);
            mTagBotao.setAlpha(1);
            Log.d(TAG, "PlayerFecharUltimoPlayer  TORNANDO O VIEW "+autonumvideoplaying + "1000000 VISIBLE");

            findViewById(autonumvideoplaying).setVisibility(View.GONE);


            Log.d(TAG, "PlayerFecharUltimoPlayer  TORNANDO O VIEW "+autonumvideoplaying + " GONE");
            autonumvideoplaying=0;
        }else{
            Log.d(TAG, "PlayerFecharUltimoPlayer, Nenhum player ativo para fechar...");
        }

    }


    /**
     * Seeks player1 to 1 ms and pauses it, and does nothing when player1 is null.
     */
    public void PlayerPausar(){
        Log.d(TAG, "******************************* PlayerPausar().");
        if (player1!=null) {
            player1.seekTo(1);
            player1.pause();
        }
    }

    /**
     * Static, so one reference is shared by every instance of this activity.
     */
    private static AlertDialog loadingDialog;

    /**
     * Shows a non-cancelable message dialog and keeps it in loadingDialog. closeLoadingDialog
     * removes it after the response or a request failure.
     */
    public static void loadDataWithMessage(Context context, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mensagem);
        builder.setCancelable(false); // Impede que o usuário feche o diálogo pressionando fora da área do diálogo
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    /**
     * Dismisses the dialog if one is showing and does nothing otherwise, so every response path
     * can call it.
     */
    public static void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
