/*
 * Runs the app's home screen: it reads login and settings from the local SQLite databases
 * "Usuario" and "MiveRio", then builds the toolbar, drawer menu, floating buttons and social links
 * from cli, codigo and admin. Feed pages come from the server on a background thread; each JSON
 * response is stored in the destaques table and handed back to the UI thread, where MontaPagina
 * reads the new rows and appends their views to LinearAdd. Every generated view gets an id derived
 * from its row's autonum, so onUserInteraction can find the visible video to play in the one
 * shared ExoPlayer and can tell when the last rows are on screen and the next page is needed,
 * while myButtonListener maps a click back to its row. Delayed work runs on mHandler, and every
 * query uses the single cursor field, so each query closes it before the next one opens.
 */
package br.com.miverio.app54on;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The one ExoPlayer shared by every video row. It is built at the end of onCreate, attached to
     * whichever PlayerView PlayerAbre opens, and released in onDestroy.
     */
    ExoPlayer player1;
    /**
     * Holds the PlayerView of the most recently built video row, and after PlayerAbre the one that
     * is playing. VideoCliqueSurface reads its tag to find the row to open.
     */
    PlayerView PlayerView1;
    /**
     * The pulse on the followus button. It starts in onCreate, is cancelled while the social
     * buttons are shown, and is restarted when they are hidden again.
     */
    AnimatorSet animatorSet;

    /**
     * Both are read from the single row of the Usuario config table. cli "7" selects the
     * associate/advertiser rules throughout the class, and codguia picks the "53" banner variants
     * and is sent in every server address.
     */
    String cli, codguia;
    /**
     * One cursor shared by every query in the class. Each block reassigns it and closes it in its
     * finally, so two queries must never be open at the same time through this field.
     */
    Cursor cursor;
    private static final String TAG = "WSX HOME";

    /**
     * Autonum of the row MontaPagina is drawing. After the loop it holds the last row's value,
     * which CriaImagemBotaoAjuste adds 50000 to for the adjust button's id.
     */
    int autonum;
    /**
     * Set to "1" by the category button. From then on onUserInteraction returns at once, and
     * nothing in this class sets it back to "0".
     */
    String stoplisteningonuserinteraction = "0", dst;

    /**
     * contador_resume counts onResume calls so that the first one, which follows onCreate, does no
     * extra work. msgs and msgsnaolidas come from the server header and choose the notification
     * icon.
     */
    int contador_resume = 0, msgs = 0, msgsnaolidas = 0;
    String newURLsite = "", titlenewURLsite = "", CadastroSite = "";
    SwipeRefreshLayout swipeLayout;
    protected TextView TituloFeedMaterias, TituloFeedUpdates, local;
    ScrollView mScrollView;
    ImageButton button3, button4, buttonmsg, buttonupdate;
    ImageButton buttonBuscaCategorias, followus, followusinsta, followusface, followusyou, followusx;
    ImageView Waiting, IcoVideo;

    String applabel = "", apptitestilo = "";
    private String page;

    /**
     * titulohorizupdates comes from the first update item of a feed response. buscarhorizupdates
     * stays "SIM" unless a cli 7 advertiser is logged in, and it decides which server request
     * onCreate starts.
     */
    String titulohorizupdates = "", buscarhorizupdates = "SIM";
    /**
     * Backing list of the horizontal updates strip. It is changed in place, first with
     * placeholders and then with server items on the UI thread, so the adapter must be notified
     * after each change.
     */
    private List<UpdateModel> updateList = new ArrayList<>();
    private UpdatesAdapter mAdapterUpdates;

    String reiniciar = "0";
    /**
     * Counts every feed row inserted since the activity started. MontaPagina subtracts promolines
     * from it to find where the newest page starts in destaques.
     */
    int contador_materias = 0;
    /**
     * offset is the paging cursor the server returns with each feed response; "0" means the first
     * page, and BuscarFeed then empties destaques. ultimooffset is the offset last requested, and
     * onUserInteraction compares the two to avoid asking for the same page twice. promolines is
     * the number of rows to draw, taken from the last feed row received.
     */
    String offset = "0", offsetloja = "0", ultimooffset = "0", promolines =  "1", emateria = "0";
    String materia = "", legenda = "";

    /**
     * Read from the temporaria table in onCreate; only viewupdates takes part in choosing how the
     * page starts.
     */
    String viewbt = "", viewbs = "", viewupdates = "", viewlojas = "", viewnovos = "";

    /**
     * bancodadosHome is opened once in onCreate and kept open for the activity's life, while
     * bancodadosusuario is opened and closed around each read.
     */
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodadosHome = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    String filtro = "", codigo = "", andautonum = "", nome = "", logadotipo = "", opcaodetalhe = "1";
    String cad_cidade = "", cad_bairro = "", cad_estado = "";
    /**
     * The most recently built server address. Each request builder overwrites it, including
     * sendRegistrationToServer.
     */
    private String URL_WS;
    String entidade_nome, clickorigem = "";

    String classe = "Destaques";

    String versaoapp, versaodb;
    String Linhatemp = "";
    /**
     * Screen density, used to turn the adjust button's 100 dp height into pixels.
     */
    float scale = 0;
    /**
     * admin comes from the login table and is overwritten by the "a" field of every server header;
     * above 0 it shows the admin menu item at start. versaonumero is the installed version from
     * config, compared with ultimaversaonumero from the server.
     */
    int admin = 0, versaonumero;
    String admin_status = "";

    /**
     * Message from the server header, shown once in a dialog by MontaPagina and then cleared.
     */
    String msgadmin = "";

    String cadastrotipo = "", logado = "";
    String appname = "", appdownload = "";
    /**
     * Set to 1 before each feed request; MontaPagina consumes it and resets it to 0.
     */
    int rolar = 0;

    /**
     * userid comes from the login table and is sent in every server address. A tokenstatus of "0"
     * from the server makes MontaPagina ask for a push token once; a showfollowus of "1" schedules
     * the social buttons to open.
     */
    String userid, firebasetoken = "", tokenstatus = "1", showfollowus = "0";
    /**
     * A value above 0 from the server header makes MontaPagina schedule the advertiser login
     * prompt once.
     */
    int perfil = 0;

    int ultimaversaonumero;
    String conexdb = "", conexdbalt = "";

    String urlimgfotos = "", urlimgfotosthumbs = "", urlimgfolder = "", urlimglojas = "";

    /**
     * autonum_ultimo is the last row drawn and autonum_novojson the row whose logo triggers the
     * next page; onUserInteraction watches both. contadorflow counts pages drawn.
     */
    int autonum_ultimo = 0;
    int autonum_novojson = 0;
    int contadorflow = 0;

    /**
     * Search radius in km and search mode, both sent in the feed address; onResume and
     * onUserInteraction reload them from the preferences table.
     */
    int raio = 10;
    String atualizar = "0", pesquisa = "D", ret_info = "";

    /**
     * idultimoajuste is the id of the newest adjust button (last autonum + 50000); BuscarFeed and
     * onUserInteraction show the waiting image on it.
     */
    int idprimeirodst = 0, idultimoajuste = 0;
    /**
     * 1 until the scroll button is first pressed or a new page is requested; at 0, the next press
     * scrolls to the top.
     */
    int subirdescerbt = 1;

    /**
     * Main-thread handler for every delayed step in the class; onDestroy removes all of its
     * callbacks at once.
     */
    private Handler mHandler = new Handler();
    /**
     * Delays in milliseconds: 1000 before the login prompt, 10000 before the social buttons open,
     * 1900 while they stay open, and 10000 between banner swaps. timerRedesSome takes no part in
     * the shown code.
     */
    int timerPerfil = 1000, timerRedesInicio = 10000, timerRedesAparece = 1900, timerRedesSome = 20000, timer = 10000;
    /**
     * Which of the two category banner images is showing, 1 or 2; TrocaAssunto flips it.
     */
    int bannerassunto = 1;

    Context context = this;
    /**
     * Autonum of the PlayerView that is showing video, or 0 when none is open. PlayerAbre sets it
     * and PlayerFecharUltimoPlayer clears it.
     */
    int autonumvideoplaying = 0;
    String autonumvideoplayingnome = "";
    /**
     * Set to "0" when a detail screen opens and back to "1" on later resumes.
     */
    String playerhabilitado = "1";
    int playback = 0;

    /**
     * primeiraview and cachedestaques describe destaques rows left from an earlier run. While
     * cachedestaques is above 0, MontaPagina draws three cached rows first and clears them when
     * the first real page arrives.
     */
    int primeiraview = 0, cachedestaques=0;
    /**
     * Stays "0" until the first successful feed response, which hides the loading image and
     * re-enables the category banner once.
     */
    String offsettemp = "0";

    /**
     * noturno and the drawable names below are switched in night mode; the names are resolved at
     * runtime with getIdentifier, so each one must match a drawable in the package.
     */
    String noturno = "0";
    String arqcardtopline = "cardtopline", arqcardbottomline = "bottomline";
    String arqcardtoplineloja = "cardtoplineloja";
    String arqhandmove = "handmove";

    private Animation buttonPressAnimation;

    /**
     * Social handles from string resources; the follow button appears only if at least one is
     * non-empty.
     */
    String urlinstagram = "";
    String urlfacebook = "";
    String urlyoutube = "";
    String urltwitter = "";


    @Override
    public void onDestroy() {
        // Removes the self-rescheduling banner swap, the social toggle and other delayed runnables
        // so none of them touches views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (player1 != null) {
            player1.release();
        }
        super.onDestroy();
    }

    /**
     * Reads the local data first, because the layout choices that follow depend on cli, codguia,
     * codigo, admin and the night flag, then builds the screen and starts the first server
     * request. The player is built last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setWindowAnimations(android.R.style.Animation_Activity);

        Log.e(TAG, "********************* HOME *********************");

        // Only warns; startup continues without a connection, and the later requests just fail in
        // the background and log.
        if (NetworkUtils.isInternetAvailable(getApplicationContext())) {
            Log.d(TAG, "App tem conexão com internet.");
        } else {
            Toast.makeText(this, "*** SEM CONEXÃO COM A INTERNET", Toast.LENGTH_LONG).show();
        }

        buttonPressAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.button_press_animation);

        urlinstagram = getString(R.string.urlinstagram);
        urlfacebook = getString(R.string.urlfacebook);
        urlyoutube = getString(R.string.urlyoutube);
        urltwitter = getString(R.string.urltwitter);

        // tema noturno usa os recursos com sufixo "noturno"
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            Log.d(TAG, "Night mode is active, we're using dark theme");
            noturno = "1";
            arqcardtopline = "cardtoplinenoturno";
            arqcardbottomline = "cardbottomlinenoturno";
            arqcardtoplineloja = "cardtoplinelojanoturno";
            arqhandmove = "handmovenoturno";
        } else if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            Log.d(TAG, "Night mode is not active, we're using the light theme");
        }

        // alternar o banner de busca por assunto
        mHandler.postDelayed(new Runnable() { public void run() {
            TrocaAssunto(); } } ,timer);

        try {
            // The config table must hold exactly one row; if it does not, cli and codguia stay
            // null, and the later equals calls on them throw.
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            this.cursor = bancodadosusuario.rawQuery("SELECT * FROM config", null);
            if (this.cursor.getCount() == 1) {
                this.cursor.moveToFirst();
                cli = this.cursor.getString(this.cursor.getColumnIndexOrThrow("editora"));
                codguia = this.cursor.getString(this.cursor.getColumnIndexOrThrow("guia"));
                Log.d(TAG, "x1 CODGUIA:" + codguia);
                Log.d(TAG, "x1 CLI (EDITORA):" + cli);
                // Only cli "7" is marked as FORNECEDOR; any other value is GUIA.
                if (cli.equals("7")) {
                    cadastrotipo = "FORNECEDOR";
                } else {
                    cadastrotipo = "GUIA";
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao buscar cli " + e);
        } finally {
            this.cursor.close();
            bancodadosusuario.close();
        }

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            this.cursor = bancodadosusuario.rawQuery("SELECT admin,nome,codigo,entidade_id,free1,free2,free3 FROM login", null);
            if (this.cursor.getCount() == 1) {
                this.cursor.moveToFirst();
                filtro = this.cursor.getString(this.cursor.getColumnIndexOrThrow("entidade_id"));
                // A null entity id is turned into "" so that the string comparisons and the feed
                // address below work without null checks.
                if (filtro == null) {
                    filtro = "";
                }
                entidade_nome = this.cursor.getString(this.cursor.getColumnIndexOrThrow("free2"));
                if (entidade_nome == null) {
                    entidade_nome = "";
                }
                andautonum = this.cursor.getString(this.cursor.getColumnIndexOrThrow("free3"));
                // free3 is prefixed with four zeros. Example: "452" becomes "0000452".
                andautonum = "0000" + andautonum;
                admin = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("admin"));
                userid = this.cursor.getString(this.cursor.getColumnIndexOrThrow("free1"));
                codigo = this.cursor.getString(this.cursor.getColumnIndexOrThrow("codigo"));
                nome = this.cursor.getString(this.cursor.getColumnIndexOrThrow("nome"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao buscar filtro " + e);
        } finally {
            this.cursor.close();
            bancodadosusuario.close();
        }

        // When free1 is empty, the default '2' is written to the table, but opcaodetalhe in memory
        // keeps the empty or null value read here until the next start.
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            this.cursor = bancodadosusuario.rawQuery("SELECT free1 FROM config", null);
            if (this.cursor.getCount() == 1) {
                this.cursor.moveToFirst();
                opcaodetalhe = this.cursor.getString(this.cursor.getColumnIndexOrThrow("free1"));
                if (opcaodetalhe == null || opcaodetalhe.equals("")) {
                    bancodadosusuario.execSQL("UPDATE config set free1='2'");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao buscar free1 " + e);
        } finally {
            this.cursor.close();
            bancodadosusuario.close();
        }

        // The layout is set only after the night flag is known, because the scroll view's
        // background colour below depends on it.
        setContentView(R.layout.home);

        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        if (noturno.equals("1")) {
            mScrollView.setBackgroundColor(Color.BLACK);
        } else {
            mScrollView.setBackgroundColor(Color.WHITE);
        }

        buttonupdate = (ImageButton) findViewById(R.id.botaoUpdate);
        swipeLayout =  (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Pulling down restarts the whole activity through Loop. The spinner is stopped after 4 s
        // by a separate Handler, not mHandler, so onDestroy does not remove that callback.
        swipeLayout.setOnRefreshListener(() -> {
            Log.d(TAG,"SwipeRefreshLayout");
            Log.d(TAG,"EXECUTA SwipeRefreshLayout");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                }
            }, 4000);
            Loop();
        });

        Waiting = (ImageView) findViewById(R.id.waiting);

        // The animated loading image stays until the first successful feed response hides it, or
        // until the advertiser branch below hides it.
        Glide.with(this).load(R.drawable.loading1).placeholder(R.drawable.loading1).into(Waiting);

        buttonmsg = (ImageButton) findViewById(R.id.buttonmensagens);

        buttonBuscaCategorias = (ImageButton) findViewById(R.id.botaoCategorias);
        buttonBuscaCategorias.setOnClickListener(myButtonListener);

        // Guide "53" uses its own banner images; TrocaAssunto makes the same choice each time it
        // swaps.
        if (codguia.equals("53")) {
            buttonBuscaCategorias.setImageResource(R.drawable.bt_busca_assunto_horizontal_53);
        } else {
            buttonBuscaCategorias.setImageResource(R.drawable.bt_busca_assunto_horizontal);
        }

        // The updates strip scrolls horizontally and shows updateList through UpdatesAdapter.
        RecyclerView recyclerView = findViewById(R.id.recyclerViewUpdates);
        mAdapterUpdates = new UpdatesAdapter(updateList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapterUpdates);


        // Starts the ads SDK; the completion callback does nothing.
        MobileAds.initialize(this, initializationStatus -> {
        });

        FirebaseApp.initializeApp(Home.this);

        try {
            // bancodadosHome stays open from here until the activity ends. The two updates clear
            // recheck_frete and set applinks back to '0' each time Home starts.
            bancodadosHome = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            Log.d(TAG, "UPDATE temporaria set recheck_frete =''");

            bancodadosHome.execSQL("UPDATE temporaria set recheck_frete =''");
            bancodadosHome.execSQL("update temp_varios set applinks='0'");
            Log.d(TAG, "Atribuindo o para o applinks 0 no home em temp_varios");

            // conexdb is the base address that every server request here is built on.
            cursor = bancodadosHome.rawQuery("select conexdb,conexdbalt,urlimages from config", null);
            cursor.moveToFirst();

            conexdb = this.cursor.getString(this.cursor.getColumnIndexOrThrow("conexdb"));
            conexdbalt = this.cursor.getString(this.cursor.getColumnIndexOrThrow("conexdbalt"));

            cursor.close();

            urlimglojas = getString(R.string.urlimglojas);
            urlimgfotos = getString(R.string.urlimgfotos);
            urlimgfotosthumbs = getString(R.string.urlimgthumbs);
            urlimgfolder = getString(R.string.urlimgfolder);

            // Rows left in destaques by an earlier run: the first one's autonum and the count are
            // kept so MontaPagina can show them while the fresh page loads.
            cursor = bancodadosHome.rawQuery("SELECT * FROM destaques", null);
            if (this.cursor.getCount() > 0) {
                this.cursor.moveToFirst();
                primeiraview = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("autonum"));
                cachedestaques = this.cursor.getCount();
                Log.e(TAG, "primeiraview " + primeiraview);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao buscar CONEXDB " + e);
        } finally {
            this.cursor.close();
        }

        try {
            // The guide's label, used by MontaPagina for the window title.
            String sql = "SELECT applabel FROM guiasdados WHERE codigo='" + codguia + "'";
            this.cursor = bancodadosHome.rawQuery(sql, null);
            if (this.cursor.moveToFirst()) {
                applabel = this.cursor.getString(this.cursor.getColumnIndexOrThrow("applabel"));
            }
        } catch (Exception e) {
            Log.d(TAG, "Erro ao buscar applabel " + e);
        } finally {
            this.cursor.close();
        }

        try {
            // Startup always uses a 5 km radius and mode "D"; the values stored in preferences are
            // read only on later resumes and interactions.
            raio = 5; pesquisa = "D";
            Log.d(TAG,"raio esta fixado em 5km, mais tarde colocar novamente config... ?");

            this.cursor = bancodadosHome.rawQuery("SELECT viewbt,viewbs,viewupdates,viewlojas,viewnovos FROM temporaria",
                    null);
            if (this.cursor.moveToFirst()) {
                viewbt = this.cursor.getString(this.cursor.getColumnIndexOrThrow("viewbt"));
                viewbs = this.cursor.getString(this.cursor.getColumnIndexOrThrow("viewbs"));
                viewupdates = this.cursor.getString(this.cursor.getColumnIndexOrThrow("viewupdates"));
                viewlojas = this.cursor.getString(this.cursor.getColumnIndexOrThrow("viewlojas"));
                viewnovos = this.cursor.getString(this.cursor.getColumnIndexOrThrow("viewnovos"));

                Log.d(TAG, "viewbt " + viewbt);
                Log.d(TAG, "viewbs " + viewbs);
                Log.d(TAG, "viewupdates " + viewupdates);
                Log.d(TAG, "viewlojas " + viewlojas);
                Log.d(TAG, "viewnovos " + viewnovos);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao buscar viewbt" + e);
        } finally {
            this.cursor.close();
        }

        // The scroll button starts with the downward icon; Descer and onUserInteraction switch it
        // to the upward one.
        ImageButton bot = (ImageButton) findViewById(R.id.bt_scroll);
        bot.setImageResource(R.drawable.descer_red);

        button3 = (ImageButton) findViewById(R.id.botao3);
        button4 = (ImageButton) findViewById(R.id.botao4);

        // Display density for dp-to-pixel sizes, e.g. 2.0 on a 320 dpi screen.
        scale = this.getResources().getDisplayMetrics().density;

        // Reads the installed version (versaonumero) that MontaPagina and AppUpdte compare with
        // the server's latest version.
        cursor = bancodadosHome.rawQuery("select * from config", null);
        cursor.moveToFirst();
        try {
            admin_status = this.cursor.getString(this.cursor.getColumnIndexOrThrow("admin_status"));
            versaoapp = this.cursor.getString(this.cursor.getColumnIndexOrThrow("versaoapp"));
            versaonumero = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("versaonumero"));
            versaodb = this.cursor.getString(this.cursor.getColumnIndexOrThrow("versaodb"));

        } catch (Exception e) {
            Log.d(TAG, "Erro ao buscar admin_status " + e);
        } finally {
            this.cursor.close();
        }

        try {
            // appname and appdownload only go into the share message in Compartilhar.
            cursor = bancodadosHome.rawQuery("select appname,appdownload from guiasdados WHERE codigo='" + codguia + "'", null);
            cursor.moveToFirst();

            appname = this.cursor.getString(this.cursor.getColumnIndexOrThrow("appname"));
            appdownload = this.cursor.getString(this.cursor.getColumnIndexOrThrow("appdownload"));
            Log.d(TAG, "appname:" + appname);
            Log.d(TAG, "appdownload:" + appdownload);
        } catch (Exception e) {
            Log.e(TAG, "Erro ao buscar appname " + e);
        } finally {
            this.cursor.close();
        }

        // Login classification. No codigo, or the literal text "null", means not logged in. With
        // cli "7", a 12-character codigo is an associate and a shorter one an advertiser; any
        // other cli logged in is an advertiser. Example: codigo "267" with cli "7" has length 3,
        // so it is an advertiser and the updates strip is turned off.
        if (codigo == null || codigo.length() == 0 || codigo.equals("null")) {
            logado = "NÃO";
            Log.d(TAG, "LOGADO NÃO");
        } else {
            if (cli.equals("7") & codigo.length() == 12) {
                Log.d(TAG, "CLIENTE 7 ASSOCIADO");
                logadotipo = "ASSOCIADO";
            } else {
                if (cli.equals("7") & codigo.length() < 12) {
                    Log.d(TAG, "CLIENTE 7 ANUNCIANTE");
                    logadotipo = "ANUNCIANTE";
                    // Turns the strip off, so onCreate ends with the header-only request, and
                    // swaps the category banner for botao3 and botao4, which myButtonListener
                    // sends to Login and Vendas.
                    buscarhorizupdates = "NÃO";
                    Waiting.setVisibility(View.GONE);
                    buttonBuscaCategorias.setVisibility(View.GONE);
                    button3.setOnClickListener(myButtonListener);
                    button3.setVisibility(View.VISIBLE);
                    button4.setOnClickListener(myButtonListener);
                    button4.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG, "ANUNCIANTE");
                    logadotipo = "ANUNCIANTE";
                }
            }
            logado = "SIM";
            Log.d(TAG, "LOGADO SIM");
        }

        Log.d(TAG, "código cliente " + codigo + " LOGADO:" + logado);
        Log.d(TAG, "logadotipo " + logadotipo);
        Log.d(TAG, "logado " + logado);
        Log.d(TAG, "admin " + admin);
        Log.d(TAG, "admin_status " + admin_status);

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            // The user's neighbourhood, city and state; an empty or ".." bairro makes BuscaLojas
            // ask for a login instead of opening the marketplace.
            this.cursor = bancodadosusuario.rawQuery("SELECT bairro, cidade, estado FROM config", null);
            if (this.cursor.getCount() == 1) {
                this.cursor.moveToFirst();

                cad_cidade = this.cursor.getString(this.cursor.getColumnIndexOrThrow("cidade"));
                cad_bairro = this.cursor.getString(this.cursor.getColumnIndexOrThrow("bairro"));
                cad_estado = this.cursor.getString(this.cursor.getColumnIndexOrThrow("estado"));

                Log.d(TAG, cad_bairro + "-" + cad_cidade + "-" + cad_estado);
            }
        } catch (Exception e) {
            Log.d(TAG, "erro ao recuperar dados do banco de dados " + e);
        } finally {
            this.cursor.close();
            bancodadosusuario.close();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // fab3 opens search, fab4 scrolls, and fab6 always opens Login, whatever the login state.
        FloatingActionButton fab3 = (FloatingActionButton) findViewById(R.id.bt_busca);
        FloatingActionButton fab4 = (FloatingActionButton) findViewById(R.id.bt_scroll);
        FloatingActionButton fab6 = (FloatingActionButton) findViewById(R.id.bt_profile);
        fab6.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        fab6.setOnClickListener(v -> Login());

        // Only a logged-in user gets the create button and a profile photo on fab6.
        if (logado.equals("SIM")) {
            FloatingActionButton fab5 = (FloatingActionButton) findViewById(R.id.bt_create);
            fab5.setVisibility(View.VISIBLE);
            fab5.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            fab5.setOnClickListener(v -> Adicionar());

            String resultURL = getString(R.string.urlimg);
            // Long.parseLong throws when codigo is not numeric; an associate's card has 12 digits.
            // Example: codigo "267" with cli "7" gives "00000267-7".
            String codigofoto = String.format("%08d", Long.parseLong(codigo)) + "-" + cli;
            // Appends the photo suffix. Example: "00000267-7" becomes "00000267-7_0.jpg" after the
            // urlimg base.
            resultURL = resultURL + codigofoto + "_" + "0" + ".jpg";

            // A signature of the current time plus no disk cache forces a fresh download each time
            // Home is created, so a new photo shows at once. The custom target puts the drawable
            // on the FAB, and a failed load leaves ic_profile.
            Glide.with(this)
                    .load(resultURL)
                    .placeholder(R.drawable.ic_profile)
                    .error(R.drawable.ic_profile)
                    .circleCrop() // Isso recorta a imagem em um círculo
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            fab6.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // Quando o carregamento da imagem é limpo, redefina o ImageButton para o placeholder
                            fab6.setImageDrawable(placeholder);
                        }
                    });

        } else {
            // Sets a 230 px end margin on fab3 when no user is logged in, so fab5 stays hidden.
            ViewGroup.MarginLayoutParams mp = ((ViewGroup.MarginLayoutParams)fab3.getLayoutParams());
            mp.setMarginEnd(230);
        }

        followus = (ImageButton) findViewById(R.id.followus);
        followusinsta = (ImageButton) findViewById(R.id.followusinsta);
        followusface = (ImageButton) findViewById(R.id.followusface);
        followusyou = (ImageButton) findViewById(R.id.followusyou);
        followusx = (ImageButton) findViewById(R.id.followusx);

        // Pulsar logo da FAB
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(followus, "scaleX", 1.2f);
        scaleX.setDuration(1000);
        scaleX.setRepeatCount(1);
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(followus, "scaleY", 1.2f);
        scaleY.setDuration(1000);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);

        animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setStartDelay(500);
        animatorSet.start();

        // The block runs when at least one handle is set. Inside, the Instagram, Facebook and
        // YouTube buttons are always shown together, and only the X button checks its own handle.
        if (!urlfacebook.equals("") || !urlinstagram.equals("") || !urlyoutube.equals("") || !urltwitter.equals("")) {
            followus.setVisibility(View.VISIBLE);
            followus.setOnClickListener(v -> {
                // The Instagram button's visibility serves as the open/closed state; TrocaRedes
                // toggles the same way.
                if (followusinsta.getVisibility() == View.VISIBLE) {
                    // Ocultar botões
                    followusinsta.setVisibility(View.GONE);
                    followusface.setVisibility(View.GONE);
                    followusyou.setVisibility(View.GONE);
                    followusx.setVisibility(View.GONE);
                    followus.setAlpha(Float.valueOf("1.0"));

                    animatorSet.start(); // Recomeçar o pulsar
                } else {
                    // Mostrar botões
                    followusinsta.setVisibility(View.VISIBLE);
                    followusface.setVisibility(View.VISIBLE);
                    followusyou.setVisibility(View.VISIBLE);
                    if (!urltwitter.equals("")) {
                        followusx.setVisibility(View.VISIBLE);
                    }
                    followus.setAlpha(Float.valueOf("0.5"));

                    animatorSet.cancel(); // Parar o pulsar
                }
            });

            followusinsta.setOnClickListener(v -> {
                followusinsta.startAnimation(buttonPressAnimation);
                Log.d(TAG, "abrir " + urlinstagram);
                // Tente abrir diretamente no aplicativo do Instagram
                Intent intentapp = new Intent(Intent.ACTION_VIEW);
                // The intent is tied to the Instagram app package; when that app cannot handle it,
                // resolveActivity returns null and the click does nothing.
                intentapp.setData(Uri.parse("https://www.instagram.com/" + urlinstagram));
                intentapp.setPackage("com.instagram.android"); // Especifica o aplicativo Instagram
                if (intentapp.resolveActivity(getPackageManager()) != null) {
                    startActivity(intentapp); // Abre diretamente no aplicativo Instagram
                }
            });

            followusx.setOnClickListener(v -> {
                followusx.startAnimation(buttonPressAnimation);

                Log.d(TAG, "abrir https://www.x.com/" + urltwitter);
                Intent intent;

                String url = "https://www.twitter.com/" + urltwitter;
                try {
                    if (isAppInstalled(getApplicationContext(), "com.twitter.android")) {
                        int app_ver = getPackageManager().getPackageInfo("com.twitter.android", 0).versionCode;
                        Log.d("WSX APP VERSION : ", app_ver + "");

                        if (getPackageManager().getApplicationInfo("com.twitter.android", 0).enabled) {
                            Uri uri = Uri.parse("twitter://user?screen_name=" + urltwitter);
                            Log.d("WSX abrindo app: ", uri.toString() + "");
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } catch (Exception e) {
                    MensagemAlerta("Oops!", "Erro ao tentar acessar:" + e);
                }
            });

            followusface.setOnClickListener(v -> {
                followusface.startAnimation(buttonPressAnimation);
                try {
                    String url = "https://www.facebook.com/" + urlfacebook;
                    String page = urlfacebook;

                    Log.d("WSX FACEBOOK_URL: ", url);
                    Log.d("WSX FACEBOOK_PAGE: ", page);

                    String tipo_facebook = "1";
                    // identificador numérico usa fb://page/
                    if (page.trim().matches("^[0-9]*$")) {
                        tipo_facebook = "0";
                    }

                    if (isAppInstalled(getApplicationContext(), "com.facebook.katana")) {
                        int app_ver = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                        Log.d("WSX FACE VERSION : ", app_ver + "");

                        if (getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
                            if (app_ver >= 3002850) {
                                if (tipo_facebook.equals("1")) {
                                    Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url); // Opens in-app browser
                                    Log.d("WSX", "facebook webmodal 1: "+ uri);
                                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                } else {
                                    // Identificador do facebook
                                    Uri uri = Uri.parse("fb://page/" + page);
                                    Log.d("WSX", "facebook webmodal 0: "+ uri);
                                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                }
                            } else {
                                String facebookUrl = "fb://page/" + page;
                                Uri uri = Uri.parse(facebookUrl);
                                Log.d("WSX", "facebook: app " + uri.toString());
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                        }
                    } else {
                        // Facebook is not installed. Open the browser
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+urlfacebook)));
                    }
                } catch (Exception e) {
                    MensagemAlerta("Oops!", "Erro ao tentar acessar:" + e);
                }
            });

            followusyou.setOnClickListener(v -> {
                followusyou.startAnimation(buttonPressAnimation);
                Log.d(TAG, "abrir " + urlyoutube);
                try {
                    // The @handle address is first tied to the YouTube app package; if no activity
                    // handles it, the same address is started again without a package, so a
                    // browser can open it.
                    Intent intenty = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/@" + urlyoutube));
                    intenty.setPackage("com.google.android.youtube");
                    startActivity(intenty);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/@" + urlyoutube)));
                }
            });
        } // fim social media

        // A cli 7 advertiser gets neither the search nor the scroll button; everyone else gets
        // both wired up.
        if (cli.equals("7") && logadotipo.equals("ANUNCIANTE")) {
            Log.d(TAG, "nao gera botao bt_busca ");
            fab3.setVisibility(View.GONE);
            fab4.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "nao gera botao bt_busca");
            fab3.setOnClickListener(v -> BuscaSugestao());

            // The first press scrolls to the bottom and sets subirdescerbt to 0. Nothing in this
            // class sets it back to 1, so every later press scrolls to the top.
            fab4.setOnClickListener(v -> {
                if (subirdescerbt == 0) {
                    Subir();
                } else {
                    subirdescerbt = 0;
                    Descer();
                }
            });
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // botão acessar site NavigationView
        View headerLayout = navigationView.getHeaderView(0); // 0-index header
        TextView urlsite = (TextView) headerLayout.findViewById(R.id.urlsite);
        urlsite.setOnClickListener(v -> {
            urlsite.setBackgroundColor(Color.LTGRAY);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    urlsite.setBackgroundColor(Color.TRANSPARENT);
                    String url = urlsite.getText().toString();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }, 500);
        });

        // MENU OFF
        Menu nav_Menu = navigationView.getMenu();
        // Delivery, stores and tourism are hidden for every user; the later branches hide more
        // items but never show these again.
        nav_Menu.findItem(R.id.nav_delivery).setVisible(false);
        nav_Menu.findItem(R.id.nav_lojas).setVisible(false);

        nav_Menu.findItem(R.id.nav_turismo).setVisible(false);

        // Se adm > 0
        if (admin > 0) {
            nav_Menu.findItem(R.id.nav_admin).setVisible(true);
        } else {
            nav_Menu.findItem(R.id.nav_admin).setVisible(false);
        }

        // For cli 7, an advertiser loses buying, login, call and favourites; an associate keeps
        // them and sees "Login". The SERVIDOR associate with entity filter "25" also loses
        // nav_cartao. Every other cli loses nav_cartao.
        if (cli.equals("7")) {
            nav_Menu.findItem(R.id.nav_turismo).setVisible(false);

            if (logadotipo.equals("ANUNCIANTE")) {
                nav_Menu.findItem(R.id.nav_cartao).setVisible(false);// Comprar
                nav_Menu.findItem(R.id.nav_login).setVisible(false);
                nav_Menu.findItem(R.id.nav_chamada).setVisible(false);
                nav_Menu.findItem(R.id.nav_favoritos).setVisible(false);
            } else {// cliente7 associado
                nav_Menu.findItem(R.id.nav_login).setTitle("Login");

                if (logadotipo.equals("ASSOCIADO") && nome.equals("SERVIDOR")) {
                    nav_Menu.findItem(R.id.nav_delivery).setVisible(false);
                    nav_Menu.findItem(R.id.nav_lojas).setVisible(false);

                    if (filtro.equals("25")) {
                        nav_Menu.findItem(R.id.nav_cartao).setVisible(false);
                    }
                }
            }
        } else {
            nav_Menu.findItem(R.id.nav_cartao).setVisible(false);
        }
        // **************************************************************
        TituloFeedMaterias = (TextView) findViewById(R.id.titulofeedmaterias);
        TituloFeedUpdates = (TextView) findViewById(R.id.titulofeedupdates);
        // Picks the startup path. With the strip visible, placeholders fill it, MontaPagina draws
        // cached rows, and BuscarFeed asks for page 0. Example: with 12 cached rows and offset
        // "0", promolines becomes "3", the window starts at 0-3 clamped to 0, and rows 1 to 3 show
        // while the table is emptied for the fresh page. Otherwise the header-only request runs
        // first and decides afterwards.
        if (buscarhorizupdates.equals("SIM")) {
            if (viewupdates.equals("1")) {
                UpdatesWhiteLabel();
                MontaPagina();
                BuscarFeed();
            } else {
                Log.d(TAG,"executa entao Home.loadPageTaskHome().execute() pq updates nao é visivel");
                loadPageTaskHomePre();
            }
        } else {
            Log.d(TAG, "executa entao Home.loadPageTaskHome().execute() pq updates nao é visivel");
            loadPageTaskHomePre();
        }

        // The player is created only once the views exist; PlayerView1 here is a placeholder that
        // each video row replaces.
        player1 = new ExoPlayer.Builder(context).build();
        PlayerView1 = new PlayerView(this);
    }

    /**
     * Closes Home before opening AdmMeta, so returning from AdmMeta does not come back to this
     * instance.
     */
    public void Teste3() {
        finish();
        try {
            Intent yt = new Intent(Home.this, AdmMeta.class);
            yt.setAction(Intent.ACTION_MAIN);
            startActivity(yt);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Houve um erro ao abrir este cadastro. Tente novamente.");
        }
    }

    /**
     * Opens the advertiser articles screen with fixed extras: codigotemp "267", codclipromo "12"
     * and andautonum "00000452".
     */
    public void Teste1() {
        try {
            Intent yt = new Intent(Home.this, Home_Anunciante_Materias.class);
            yt.setAction(Intent.ACTION_MAIN);
            yt.putExtra("codigotemp", "267");
            yt.putExtra("codclipromo", "12");
            yt.putExtra("andautonum", "00000452");
            startActivity(yt);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Houve um erro ao abrir este cadastro. Tente novamente.");
        }
    }

    /**
     * Opens the advertiser home with a fixed login_codigo of "267".
     */
    public void Teste2() {
        try {
            Intent yt = new Intent(Home.this, Home_Anunciante.class);
            yt.setAction(Intent.ACTION_MAIN);
            yt.putExtra("login_codigo", "267");
            startActivity(yt);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Houve um erro ao abrir este cadastro. Tente novamente.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pre-increment makes the first resume count 1, and that resume, which follows
        // onCreate, is skipped because onCreate already started loading.
        if (++contador_resume > 1) {
            Log.d(TAG, "********************************HOME onResume() não é o primeira,vez...");

            // Undoes the dimming the category button applies when pressed.
            buttonBuscaCategorias.setAlpha(Float.valueOf("1.0"));

            playerhabilitado = "1";
            Log.d(TAG, "******************************** Habilitando novamente o player");
            Log.d(TAG, "Activity resumed :contador=" + contador_resume);

            try {
                // Preferences are read before being reset to '0' so that each request made by
                // another screen is acted on once. reiniciar wins over atualizar, and with neither
                // flag set, only the visibility check runs.
                this.cursor = bancodadosHome.rawQuery("SELECT reiniciar,raio,pesquisa,atualizar FROM preferences", null);
                if (this.cursor.moveToFirst()) {
                    raio = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("raio"));
                    atualizar = this.cursor.getString(this.cursor.getColumnIndexOrThrow("atualizar"));
                    pesquisa = this.cursor.getString(this.cursor.getColumnIndexOrThrow("pesquisa"));
                    reiniciar = this.cursor.getString(this.cursor.getColumnIndexOrThrow("reiniciar"));
                    Log.d(TAG, "Raio km " + raio);
                } else {
                    // With no preferences row, the startup defaults of 5 km, mode "D" and no
                    // update are used.
                    raio = 5;
                    atualizar = "0";
                    pesquisa = "D";
                    Log.d(TAG, "erro ao buscar raio no db int");
                }
            } catch (Exception e) {
                Log.d(TAG, "erro ao buscar raio " + e);
            } finally {
                this.cursor.close();
            }

            try {
                // Clears both flags so the next resume does not repeat a restart or a reload.
                bancodadosHome.execSQL("UPDATE preferences set atualizar='0',reiniciar='0'");
            } catch (Exception e) {
                Log.d(TAG, "erro ao buscar preferences " + e);
            }

            if (reiniciar.equals("1")) {
                Log.d(TAG, "Reiniciar");
                Reiniciar();
            } else {
                if (atualizar.equals("1")) {
                    Log.d(TAG, "resuming - indo para BuscaMaisDestaques ");
                    BuscarFeed();
                } else {
                    Log.d(TAG, "resuming - indo para onuserinteraction ");
                    onUserInteraction();
                }
            }

            try {
                // Counts saved in temp_varios by MontaPagina, read back so the icon stays right
                // after other screens.
                this.cursor = bancodadosHome.rawQuery("SELECT msgs,msgsnaolidas FROM temp_varios", null);
                if (this.cursor.moveToFirst()) {
                    msgs = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("msgs"));
                    msgsnaolidas = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("msgsnaolidas"));
                    AtualizarIconeMensagens();
                }
            } catch (Exception e) {
                Log.d(TAG, "erro ao buscar msgs " + e);
            } finally {
                this.cursor.close();
            }
        }
    }

    /**
     * Starts a fresh Home and finishes this one, so onCreate reads the login data again.
     */
    public void Reiniciar() {
        Log.d(TAG, "reinciando home por motivo login");
        Intent reinicio = new Intent(Home.this, Home.class);
        reinicio.setAction(Intent.ACTION_MAIN);
        startActivity(reinicio);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_categorias, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        PlayerParar();
        int id = item.getItemId();

        if (id == R.id.nav_favoritos) {
            Favoritos();
        } else if (id == R.id.nav_meulocal) {
            MeuLocal();
        } else if (id == R.id.nav_sobre) {
            Sobre();
        } else if (id == R.id.nav_ajuda) {
            Ajuda();
        } else if (id == R.id.nav_admin) {
            Admin();
        } else if (id == R.id.nav_turismo) {
            Turismo();
        } else if (id == R.id.nav_lojas) {
            BuscaLojas();
        } else if (id == R.id.nav_cartao) {
            Vendas();
        } else if (id == R.id.nav_delivery) {
            BuscaDelivery();
        } else if (id == R.id.nav_login) {
            Login();
        } else if (id == R.id.nav_chamada) {
            Config();
        } else if (id == R.id.nav_share) {
            Compartilhar();
        } else if (id == R.id.nav_send) {
            Contato();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each launcher below swallows a failed start and leaves Home as it was.
     */
    public void Config() {
        try {
            Intent tela = new Intent(Home.this, Config.class);
            tela.setAction(Intent.ACTION_MAIN);
            startActivity(tela);
        } catch (Exception e) {
        }
    }

    public void Favoritos() {
        try {
            Intent tela = new Intent(Home.this, menu_favoritos.class);
            tela.setAction(Intent.ACTION_MAIN);
            startActivity(tela);
        } catch (Exception e) {
        }
    }

    public void Sobre() {
        try {
            Intent tela = new Intent(Home.this, Sobre.class);
            tela.setAction(Intent.ACTION_MAIN);
            startActivity(tela);
        } catch (Exception e) {
        }
    }

    public void Ajuda() {
        try {
            Intent tela = new Intent(Home.this, Ajuda.class);
            tela.setAction(Intent.ACTION_MAIN);
            tela.putExtra("origem", "HOME");
            startActivity(tela);
        } catch (Exception e) {
        }
    }

    /**
     * An advertiser goes to the sales menu. For any other user, SERVIDOR only gets a message and
     * other associates go to the purchase menu. The two ifs are exclusive because they test the
     * same condition.
     */
    public void Vendas() {
        Log.d(TAG, "Vendas / anunciante");
        if (logadotipo.equals("ANUNCIANTE")) {
            try {
                Intent tela = new Intent(Home.this, MenuVendas.class);
                tela.setAction(Intent.ACTION_MAIN);
                startActivity(tela);
            } catch (Exception e) {
            }
        }

        if (!logadotipo.equals("ANUNCIANTE")) {
            if (nome.equals("SERVIDOR")) {
                MensagemAlerta("Olá", "Consulte a sua entidade para solicitar um cartão.");
            } else {// associado
                try {
                    Intent tela = new Intent(Home.this, MenuCompras.class);
                    tela.setAction(Intent.ACTION_MAIN);
                    startActivity(tela);
                } catch (Exception e) {
                }
            }
        }
    }

    public void Admin() {
        // Checks admin again because the server header can change it after the menu was built.
        if (admin > 0) {
            Log.d(TAG, "admin " + admin);
            try {
                Intent tela = new Intent(Home.this, Adm_Menu.class);
                tela.setAction(Intent.ACTION_MAIN);
                startActivity(tela);
            } catch (Exception e) {
                MensagemAlerta("Erro", "Erro ao abrir." + e);
            }
        } else {
            MensagemAlerta("Aviso", "Você não tem acesso de administrador. Faça seu login de administrador.");
        }
    }

    public void Login() {
        Log.d(TAG, "login");
        Log.d(TAG, "cli:" + cli);
        Log.d(TAG, "logado:" + logado);
        Log.d(TAG, "logadotipo:" + logadotipo);
        if (logado.equals("SIM")) {
            Log.d(TAG, "logado sim como " + logadotipo);

            // An advertiser leaves Home for Home_Anunciante; an associate opens LoginA on top of
            // Home. A logged-in user always has one of these two types, because onCreate sets
            // logadotipo whenever logado is "SIM".
            switch (logadotipo) {
                case "ANUNCIANTE": {
                    Log.d(TAG, "anunciante");
                    finish();
                    try {
                        Intent tela = new Intent(Home.this, Home_Anunciante.class);
                        tela.setAction(Intent.ACTION_MAIN);
                        startActivity(tela);
                    } catch (Exception e) {
                    }
                }
                break;
                case "ASSOCIADO":
                    Log.d(TAG, "associado");
                    try {
                        Intent tela = new Intent(Home.this, LoginA.class);
                        tela.setAction(Intent.ACTION_MAIN);
                        startActivity(tela);
                    } catch (Exception e) {
                    }
                    break;
            }
        } else {
            try {
                Intent tela = new Intent(Home.this, Login.class);
                tela.setAction(Intent.ACTION_MAIN);
                startActivity(tela);
            } catch (Exception e) {
                Log.d(TAG, "erro  Login");
            }
        }
    }

    public void MontaPagina() {
        // Both timers are armed once per server value and the flag is reset, so later calls to
        // MontaPagina do not stack more runnables until a new header sets it again; cli 7 never
        // sees either.
        if (showfollowus.equals("1") && !cli.equals("7")) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    TrocaRedes();
                }
            }, timerRedesInicio);
            showfollowus = "0";
        }

        if (perfil > 0 && !cli.equals("7")) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    Perfil();
                }
            }, timerPerfil);
            perfil = 0;
        }

        Log.d(TAG, "********************************** MONTA PAGINA:");

        Log.d(TAG, "MontaPagina tokenstatus " + tokenstatus);
        // The server reports "0" when it has no token for this user. The flag is set to "1" before
        // the asynchronous request so another page drawn meanwhile does not ask again.
        if (tokenstatus.equals("0")) { // not have token
            // Get token
            tokenstatus = "1";
            Log.d(TAG, "MontaPagina tokenstatus precisa gerar firebasetoken");
            Home.this.GeraFirebaseToken();
        } else {
            Log.d(TAG, "MontaPagina tokenstatus nao precisa gerar firebasetoken");
        }

        Log.d(TAG, "apptitestilo " + apptitestilo);
        Log.d(TAG, "entidade_nome " + entidade_nome);
        Log.d(TAG, "applabel " + apptitestilo);
        // Example with applabel "Guia" and entidade_nome "ABC": the "entidadeguia" style gives
        // "ABC (Guia)", other styles give "Guia (ABC)", and an empty entity name gives just
        // "Guia".
        if (apptitestilo.equals("entidadeguia")) {
            setTitle(entidade_nome + " (" + applabel + ")");
        } else {
            if (entidade_nome.equals("")) {
                setTitle(applabel);
            } else {
                setTitle(applabel + " (" + entidade_nome + ")");
            }
        }
        // Reset so the loop below can pick this page's trigger row.
        autonum_novojson = 0;// reset
        // Atualiza o valores mensagens
        try {
            // Persists the header counts so onResume can restore the icon.
            bancodadosHome.execSQL("update temp_varios set msgs=" + msgs + ",msgsnaolidas=" + msgsnaolidas);
            Log.d(TAG, "Grava db int msgs");
        } catch (Exception e) {
            Log.d(TAG, "Erro ao Grava db int msgs " + e);
        }
        buttonmsg.setOnClickListener(myButtonListener);
        AtualizarIconeMensagens();

        buttonupdate.setOnClickListener(myButtonListener);
        Log.d(TAG, "versao aparelho " + versaonumero);
        Log.d(TAG, "versao ultima (do db site) " + ultimaversaonumero);

        // The update button is always shown; only its image says whether the installed version is
        // behind the server's.
        if (versaonumero < ultimaversaonumero) {
            buttonupdate.setImageResource(R.drawable.appnotupdated);
            buttonupdate.setVisibility(View.VISIBLE);
        } else {
            buttonupdate.setImageResource(R.drawable.appupdated);
            buttonupdate.setVisibility(View.VISIBLE);
        }

        // No feed is drawn for cli 7, except for an associate whose codigo has 12 characters;
        // every other cli gets the feed.
        String buscaflow = "1";

        if (cli.equals("7")) {// anunciante
            buscaflow = "0";
        }

        if (cli.equals("7") && codigo != null && codigo.length() == 12) {// cliente associado
            buscaflow = "1";
        }

        if (buscaflow.equals("0")) {
            Log.d(TAG, "NAO CRIA FLOW PARA ANUNCIANTES CONVENIAR");
        } else {
            // Variavel de limpar
            if (cachedestaques > 0 && !offset.equals("0")) {
                Log.e(TAG, "--------------------------- limpar todas as views do  LinearAdd");
                cachedestaques = 0;
                LinearLayout linear = (LinearLayout) findViewById(R.id.LinearAdd); // ParentLayout
                linear.removeAllViews();
            }
            if (cachedestaques > 0 && offset.equals("0")) {
                promolines = "3";// primeira view
            }


            Log.d(TAG, "montapagina: contador_materias " + contador_materias);
            Log.d(TAG, "montapagina: promolines " + promolines);
            Log.d(TAG, "montapagina: offset " + offset);
            int offset_temp = 0;
            // The newest page is the last promolines rows inserted. Example: after 10 rows and
            // promolines "5", the window starts at 5 and rows 6 to 10 by autonum are drawn. This
            // assumes destaques holds exactly the rows counted since it was last emptied, in
            // autonum order.
            offset_temp = contador_materias - Integer.parseInt(promolines);
            if (offset_temp < 0) {
                offset_temp = 0;
            }

            // Rows are read in autonum order, so the window lines up with the order in which they
            // were inserted.
            String sql = "select * from destaques order by autonum limit "+promolines+ " offset " + offset_temp;
            try {
                cursor = bancodadosHome.rawQuery(sql, null);
                Log.d(TAG, "MONTA PAGINA SQL " + sql);
                if (cursor != null) {
                    cursor.moveToFirst();
                    for(int i=0; i < cursor.getCount(); i++) {
                        autonum = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("autonum"));
                        String emateria = this.cursor.getString(this.cursor.getColumnIndexOrThrow("emateria"));
                        String dst_img = this.cursor.getString(this.cursor.getColumnIndexOrThrow("urlimglogo"));
                        String dst_backup = this.cursor.getString(this.cursor.getColumnIndexOrThrow("urlimgpcp"));
                        // These locals shadow the fields of the same names, so the login name in
                        // the field nome is not changed here.
                        String nome = this.cursor.getString(this.cursor.getColumnIndexOrThrow("nome"));
                        String tpo = this.cursor.getString(this.cursor.getColumnIndexOrThrow("tipo"));
                        // height is stored as text; a non-numeric value throws, and the catch
                        // below ends the page at that row.
                        int height = Integer.parseInt(this.cursor.getString(this.cursor.getColumnIndexOrThrow("height")));
                        // The third row of the page becomes the trigger for the next request, so
                        // loading starts before the reader reaches the end. A page with fewer than
                        // three rows uses its last row instead.
                        if (i==2) {
                            autonum_novojson = autonum;
                            Log.d(TAG, "mnt pagina, json trigger é autonum_novojson"+autonum_novojson);
                        }
                        autonum_ultimo = autonum;// pega  o autonum
                        Log.d(TAG, "mnt pagina, ultimo é " + autonum_ultimo);

                        Linhatemp = "";
                        // Caption in black, article text in grey and a red "Veja +" line, rendered
                        // from HTML by CriaBotaoTexto.
                        Linhatemp = Linhatemp + "<font color=#000000>" + this.cursor.getString(this.cursor.getColumnIndexOrThrow("legenda")) + "</font>";
                        Linhatemp = Linhatemp + "<br><font color=#9A9A9A>" + this.cursor.getString(this.cursor.getColumnIndexOrThrow("materia")) + "</font>";
                        Linhatemp = Linhatemp + "<font color=#FF6347><br><big> Veja +</big></font>";
                        String materia = this.cursor.getString(this.cursor.getColumnIndexOrThrow("materia"));

                        // Each row is drawn top to bottom as a mask, a logo row, the image or
                        // video, the text, and a bottom mask; store rows ("2") use their own top
                        // mask and have no bottom mask.
                        if (emateria.equals("2")) {// LOJA MASK MODELO
                            // MASK TOP
                            CriaMaskLojaTop();
                        } else {
                            // MASK TOP
                            CriaMask("TOP");
                        }
                        // LOGO TIPO class=CriaLogo
                        CriaLogo(autonum,dst_img,nome);

                        // Type "2" rows get a thumbnail plus a hidden PlayerView; all others get a
                        // plain image button.
                        if (tpo.equals("2")) { // VIDEO
                            CriaImagemBotaoTempVideo(i, autonum, dst_backup,height, nome);
                            Log.d(TAG, "CriaImagemBotaoTempVideo VideoCliqueSurface c/ altura de "+ height+" para " + nome);
                        } else {
                            Log.d(TAG, "FOTO: materia: " + materia);
                            CriaImagemBotaoTemp(i, autonum, dst_backup, emateria);
                        }

                        CriaBotaoTexto(autonum, Linhatemp);

                        if (!emateria.equals("2")) {// LOJA MASK MODELO
                            // MASK BOTTOM
                            CriaMask("BOTTOM");
                        }

                        cursor.moveToNext();
                    }
                    // No third row means the last row drawn triggers the next page.
                    if (autonum_novojson == 0) {
                        autonum_novojson = autonum_ultimo;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "ERRO ao buscar destaques " + e);
            } finally {
                this.cursor.close();
            }

            Log.d(TAG, "************** rola1 " + rolar);
            Log.d(TAG, "************** idprimeirodst " + idprimeirodst);

            // rolar is set by each request; the check below runs once per page and only when the
            // previous adjust button is in view.
            if (rolar == 1) {
                rolar = 0;
                if (idprimeirodst > 0) {
                    Log.d(TAG, "************** primeiro destque montado ...");
                    ImageButton ajuste1 = (ImageButton) findViewById(idultimoajuste);
                    if (ajuste1 != null) {
                        Rect scrollBounds = new Rect();
                        ajuste1.getHitRect(scrollBounds);
                        if (ajuste1.getLocalVisibleRect(scrollBounds)) {
                            View android1 = findViewById(idprimeirodst);
                            android1.getParent().requestChildFocus(android1, android1);
                            Log.d("WSXXX ", "ROLANDO ATE EM BAIXO");
                        }
                    }
                }
            }
            // A new adjust button is appended after every page; its id replaces idultimoajuste,
            // and the previous one was hidden when the response arrived.
            contadorflow++;
            Log.d(TAG, " CONTADOR FLOW criando botao de ajuste ***************************************** " + contadorflow);
            // AJUSTE BUTTON
            CriaImagemBotaoAjuste();
            Linhatemp = "";
        }

        // The admin message is shown once and then cleared, so later redraws do not repeat it.
        if (!msgadmin.equals("")) {
            MensagemAlertaAdm(msgadmin);
            msgadmin = ""; // reseta
        }

        // Runs the visibility check 3 s after drawing so a visible video starts, and the next page
        // can load, without the user touching the screen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUserInteraction();
            }
        }, 3000);
    }

    /**
     * Records the offset being requested, asks MontaPagina to check scrolling, and shows the
     * waiting image on the last adjust button. Page "0" empties destaques first, so MontaPagina's
     * window only covers fresh rows.
     */
    public void BuscarFeed() {
        Log.d(TAG, "NOVO FEED, Traz na primeira vez os atualizados recentemente quando offset=0 /  offset " + offset+ " ultimo offset "+ultimooffset);
        ultimooffset = offset;
        rolar = 1;
        ImageButton ajuste1 = (ImageButton) findViewById(idultimoajuste);
        if (ajuste1 != null) {
            ajuste1.setImageResource(R.drawable.aguarde_peq);
        }
        if (offset.equals("0")) {
            try {
                bancodadosHome.execSQL("DELETE FROM destaques");
                Log.d(TAG, "DELETANDO A TABELA DO FEED");
            } catch (Exception e) {
                Log.d(TAG, "ERRO ao deletar destaques " + e);
            }
        }
        BuscarFeedAsyncPre();
    }

    private boolean isViewVisible(View view, int autonum) {
        Log.d(TAG, "isViewVisible(): autonum:" + autonum);
        // getLocalVisibleRect is true when any part of the view is on screen; a missing view or
        // one that is not VISIBLE counts as not visible, and autonum is used only in the log.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Rect scrollBounds = new Rect();
            view.getDrawingRect(scrollBounds);
            if (view.getLocalVisibleRect(scrollBounds)) {
                return true; // A view está parcialmente ou totalmente visível na tela
            }
        }
        return false; // A view não está visível na tela
    }

    //function to set layout margins
    private void setMargins(View v, int l, int t, int r, int b) {
        // Only layout params that support margins are changed; any other kind is left alone.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public void CriaMask(String mod) {
        // Appends a 40 px row with the top or bottom card line. Every top mask gets id 9000001 and
        // every bottom mask 9000002, so these ids do not identify one row.
        try {
            LinearLayout linear = (LinearLayout) findViewById(R.id.LinearAdd); // ParentLayout
            LinearLayout newLayout = new LinearLayout(this);
            newLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));

            ImageView btnTag = new ImageView(this);
            if (mod.equals("TOP")) {
                btnTag.setId(9000001);}
            else {
                btnTag.setId(9000002);}

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40);
            // setMargins left, top, right, bottom
            params2.setMargins(10, 10, 8, 0);
            btnTag.setLayoutParams(params2);
            // Scale
            btnTag.setScaleType(ImageView.ScaleType.FIT_XY);
            if (mod.equals("TOP")) {
                btnTag.setImageResource(this.getApplicationContext().getResources().getIdentifier(arqcardtopline,
                        "drawable", this.getApplicationContext().getPackageName()));}
            else {
                btnTag.setImageResource(this.getApplicationContext().getResources().getIdentifier(arqcardbottomline,
                        "drawable", this.getApplicationContext().getPackageName()));}

            newLayout.addView(btnTag);
            linear.addView(newLayout); // add button
        } catch (Exception ex) {
            Log.d("WSX ", ex.toString());
        }
    }

    public void CriaMaskLojaTop() {
        // A 120 px store header row, centred with 50 px side margins.
        try {
            LinearLayout linear = (LinearLayout) findViewById(R.id.LinearAdd); // ParentLayout
            LinearLayout newLayout = new LinearLayout(this);
            newLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));

            ImageView btnTag = new ImageView(this);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
            // setMargins left, top, right, bottom
            params2.setMargins(50, 0, 50, 0);
            btnTag.setLayoutParams(params2);
            btnTag.setBackgroundColor(Color.TRANSPARENT);
            // Scale
            btnTag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            btnTag.setImageResource(this.getApplicationContext().getResources().getIdentifier(arqcardtoplineloja,
                    "drawable", this.getApplicationContext().getPackageName()));

            newLayout.addView(btnTag);
            linear.addView(newLayout); // add button
        } catch (Exception ex) {
            Log.d("WSX ", ex.toString());
        }
    }

    public void CriaMaskLojaBottom() {
        try {
            LinearLayout linear = (LinearLayout) findViewById(R.id.LinearAdd); // ParentLayout
            LinearLayout newLayout = new LinearLayout(this);
            newLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));

            ImageView btnTag = new ImageView(this);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50);
            // setMargins left, top, right, bottom
            params2.setMargins(50, 0, 50, 0);
            btnTag.setLayoutParams(params2);
            btnTag.setId(0);
            btnTag.setBackgroundColor(Color.TRANSPARENT);
            // Scale
            btnTag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            btnTag.setImageResource(R.drawable.cardbottomlineloja);

            linear.addView(newLayout); // add button
        } catch (Exception ex) {
            Log.d("WSX ", ex.toString());
        }
    }

    public void CriaLogo(int id, String resultlogo, String dstnome) {
        // Appends the logo and name row. The logo id is autonum + 2000000, which onUserInteraction
        // watches to decide when to load the next page. The name button uses autonum + 3000000,
        // the same id as the row's text button, and myButtonListener maps either back to autonum.
        // Example: autonum 123 gives ids 2000123 and 3000123.
        try {
            LinearLayout linear = (LinearLayout) findViewById(R.id.LinearAdd); // ParentLayout
            LinearLayout newLayout = new LinearLayout(this);
            newLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView btnTagLogo = new ImageView(this);
            btnTagLogo.setId(id + 2000000);// set id = autonum + 2000000
            Log.d(TAG, "CriaLogo btnTagLogo.setId novo id autonum=" + id + "+2000000=" + (id + 2000000));
            btnTagLogo.setOnClickListener(myButtonListener);
            // Scale
            btnTagLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            btnTagLogo.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(140, 140);
            // setMargins left, top, right, bottom
            params2.setMargins(40, 0, 0, 0);
            btnTagLogo.setLayoutParams(params2);
            Log.d(TAG, "******************************* (COM GLIDE)CriaLogo ");
            // Caching is off in memory and on disk, so each redraw downloads the logo again;
            // thumbnail(0.5f) shows a half-size version first.
            Glide.with(this).load(resultlogo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .thumbnail(0.5f)
                    .into(btnTagLogo);

            Button btnTagtxt = new Button(this);
            btnTagtxt.setId(id + 3000000);// set id = autonum + 3000000
            Log.d(TAG, "CriaLogo btnTagtxt.setId novo id autonum=" + id + "+3000000=" + (id + 3000000));
            btnTagtxt.setOnClickListener(myButtonListener);
            btnTagtxt.setBackgroundColor(Color.TRANSPARENT);
            btnTagtxt.setTransformationMethod(null);
            btnTagtxt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 150);
            // setMargins left, top, right, bottom
            params3.setMargins(20, 0, 50, 0);
            btnTagtxt.setLayoutParams(params3);
            btnTagtxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // if htmlcode
            btnTagtxt.setText(Html.fromHtml(dstnome));
            Log.d(TAG, "logo texto: " + dstnome);

            // add button
            newLayout.addView(btnTagLogo);
            newLayout.addView(btnTagtxt);
            linear.addView(newLayout); // add button
        } catch (Exception ex) {
            Log.d("WSX ", ex.toString());
        }
    }

    public void CriaBotaoTexto(int id, String btntxt) {
        // Appends the caption, article text and "Veja +" as one transparent button with id autonum
        // + 3000000; its click opens the row's detail.
        try {
            LinearLayout linear = (LinearLayout) findViewById(R.id.LinearAdd); // ParentLayout
            LinearLayout newLayout = new LinearLayout(this);
            newLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Button btnTagtxt = new Button(this);
            btnTagtxt.setBackgroundColor(Color.TRANSPARENT);
            btnTagtxt.setTransformationMethod(null);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // setMargins left, top, right, bottom
            params3.setMargins(50, 0, 50, 0);
            btnTagtxt.setLayoutParams(params3);
            // if htmlcode
            btnTagtxt.setText(Html.fromHtml(btntxt));
            // onclick listner
            btnTagtxt.setOnClickListener(myButtonListener);
            btnTagtxt.setId(id + 3000000);// set id = autonum + 3000000
            Log.d(TAG, "CriaBotaoTexto btnTagtxt.setId novo id autonum=" + id + "+3000000=" + (id + 3000000));
            // add button
            newLayout.addView(btnTagtxt);
            linear.addView(newLayout); // add button
            Log.d(TAG, "Criando btnTagtxt legenda");
        } catch (Exception ex) {
            Log.d("WSX ", ex.toString());
        }
    }

    public void CriaImagemBotaoTemp(int i, int id, String URL, String emateria) {
        // Builds the image row for non-video rows. The button's id is autonum itself, which
        // myButtonListener passes through unchanged. An empty address shows dstimgna and is not
        // loaded; otherwise a loading image shows until Glide finishes, and a failure shows
        // dstimgna80x80.
        Log.d(TAG, "CriaImagemBotaoTemp: " + URL);
        try {
            LinearLayout linear = (LinearLayout) findViewById(R.id.LinearAdd); // ParentLayout
            LinearLayout newLayout = new LinearLayout(this);
            newLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageButton btnTag = new ImageButton(this);
            btnTag.setScaleType(ImageView.ScaleType.CENTER);
            btnTag.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins left(lado esquerdo), top(em cima), right(direito), bottom(em baixo)
            params2.setMargins(50, 0, 50, 0);
            btnTag.setLayoutParams(params2);

            // onclick listner
            btnTag.setOnClickListener(myButtonListener);
            if (!URL.equals("")) {
                btnTag.setImageResource(R.drawable.imagem_loading3);// loading
            } else {
                btnTag.setImageResource(R.drawable.dstimgna);
            }
            btnTag.setId(id);// set id = autonum
            Log.d(TAG, "CriaImagemBotaoTemp btnTag.setId  autonum=" + id);
            newLayout.addView(btnTag);
            linear.addView(newLayout); // add button

            if (i == 0) {
                idprimeirodst = i;
            }

            if (!URL.equals("")) {
                // GLIDE
                Log.d(TAG, "******************************* (COM GLIDE) FOTO Criando IMAGEBUTTON com id: " + id + " / Imagem:" + URL);
                // The button is already in the layout, so findViewById returns the button just
                // created, the one the Glide request targets.
                ImageButton ib = (ImageButton) findViewById(id);
                Glide.with(this).load(URL)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.drawable.aguarde_peq2)
                        .error(this.getApplicationContext().getResources().getIdentifier("dstimgna80x80","drawable", this.getApplicationContext().getPackageName()))
                        .into(ib);
            }
        } catch (Exception ex) {
            Log.d("WSX ", ex.toString());
        }
    }

    public void CriaImagemBotaoTempVideo(int i, int id, String urlvideo, int heighttemp, String nome) {
        // Builds a video row. The thumbnail has id autonum + 1000000 and the PlayerView has id
        // autonum, both in the same row with the server's height in pixels. The PlayerView starts
        // hidden and without controls; PlayerAbre shows it and fades the thumbnail out. Example:
        // autonum 57 gives thumbnail 1000057 and player 57.
        int altura = heighttemp;
        try {
            LinearLayout linear = (LinearLayout) findViewById(R.id.LinearAdd); // ParentLayout
            linear.setOrientation(LinearLayout.VERTICAL);
            LinearLayout newLayout = new LinearLayout(this);
            newLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, altura));
            ImageButton btnTag = new ImageButton(this);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, altura);
            // setMargins left(lado esquerdo), top(em cima), right(direito), bottom(em baixo)
            params2.setMargins(50, 0, 50, 0);
            btnTag.setLayoutParams(params2);
            // onclick listner
            btnTag.setOnClickListener(myButtonListener);
            // miniatura do video: id = autonum + 1000000
            btnTag.setId(id + 1000000);
            Log.d(TAG, "CriaImagemBotaoTempVideo btnTag.setId novo id autonumthumbs+1000000="+(id+1000000));

            newLayout.addView(btnTag);
            linear.addView(newLayout); // add button

            if (i == 0) {
                idprimeirodst = i;
            }

            Log.d(TAG, "******************************* (COM GLIDE) Criando IMAGEBUTTON do Video com id: " + (1000000+id) + " / Imagem:" + urlvideo);
            ImageButton imgbt = (ImageButton) findViewById(id + 1000000);
            Glide.with(this).load(urlvideo)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.aguarde_peq2)
                    .error(this.getApplicationContext().getResources().getIdentifier("dstimgna80x80","drawable", this.getApplicationContext().getPackageName()))
                    .into(imgbt);

            Log.d(TAG, "******************************* Criando PLAYERVIEW  p/" + urlvideo + " largura MATCH_PARENT X " + altura);
            PlayerView1 = new PlayerView(this);
            // A view inflated without a parent is its own root, so getRootView returns the
            // PlayerView from simple_exoplayer.
            PlayerView1 = (PlayerView) LayoutInflater.from(context).inflate(R.layout.simple_exoplayer, null, false).getRootView();
            PlayerView1.setVisibility(View.GONE);
            PlayerView1.setId(id);// set id = autonum
            Log.d(TAG, "CriaImagemBotaoTempVideo PlayerView1.setId autonum=" + id);
            // The tag holds the autonum as an Integer, which VideoCliqueSurface reads back.
            PlayerView1.setTag(id);
            Log.d(TAG, "CriaImagemBotaoTempVideo PlayerView1.setId não,mas setTag autonum=" + id);
            Log.d(TAG, "VideoCliqueSurface  tag: " + id + " vai para " + nome);
            PlayerView1.setUseController(false);
            PlayerView1.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, altura);
            // setMargins left(lado esquerdo), top(em cima), right(direito), bottom(em baixo)
            params3.setMargins(25, 0, 25, 0);
            PlayerView1.setLayoutParams(params3);
            newLayout.addView(PlayerView1); // from player
            Log.d(TAG, "******************CRIANDO PLAYERVIEW DO VIDEO COM " + altura + " de altura.");

        } catch (Exception ex) {
            Log.d("WSX ", ex.toString());
        }
    }

    @Override
    public void onUserInteraction() {
        // The Activity calls this on every touch and key event, and Home also calls it after
        // drawing and resuming. It plays the first visible video, toggles pull-to-refresh, reloads
        // preferences and decides whether to fetch the next page.
        if (stoplisteningonuserinteraction.equals("1")) {
            Log.d(TAG, "onUserIntera CANCELADO ja chegou ao fim");
            return;
        }
        Log.d(TAG, "-------------------------------------------- onUserInteraction");
        Log.d(TAG, "HOME) onUserInteraction VIDEO INÍCIO DO LOOP pelo db DESTAQUES **************************");
        boolean stop = false;
        int itemautonum;
        int itemautonum_backup;
        try {
            // Only video rows are scanned, in the order they were drawn, and the scan stops at the
            // first one on screen.
            cursor = bancodadosHome.rawQuery("select * from destaques WHERE tipo='2' order by autonum", null);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    itemautonum = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("autonum"));
                    String nome = this.cursor.getString(this.cursor.getColumnIndexOrThrow("nome"));
                    // play becomes 1 once PlayerAbre has opened a row, so each video starts by
                    // itself only once until destaques is emptied.
                    int play = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("play"));

                    // id da miniatura do video
                    itemautonum_backup = (1000000 + itemautonum);

                    boolean visible = false;
                    // A row counts as visible when either its PlayerView (id autonum) or its
                    // thumbnail (autonum + 1000000) is on screen.
                    View view = findViewById(itemautonum);
                    visible = isViewVisible(view,itemautonum);

                    view = findViewById(itemautonum_backup);
                    if (isViewVisible(view, itemautonum_backup)) {
                        visible = true;
                    }

                    // A visible row ends the scan even when it is already playing or was played
                    // before; only a new, unplayed row opens the player.
                    if (visible) {
                        if (autonumvideoplaying != itemautonum && autonumvideoplaying != itemautonum_backup) {
                            if (play == 0) {
                                autonumvideoplayingnome = nome;
                                String urlvideo = this.cursor.getString(this.cursor.getColumnIndexOrThrow("urlimgvideo"));
                                PlayerAbre(itemautonum, urlvideo);
                            }
                        }
                        stop = true;
                    }

                    // Pushing i to the count ends the for loop after this pass.
                    if (stop) {// ja existe um video visivel, sair do loop
                        i = cursor.getCount();
                    }
                    cursor.moveToNext();
                }
                // FECHAR PLAYER
                if (!stop) {
                    // With no video row on screen, the open player's thumbnail comes back and the
                    // player hides.
                    PlayerFecharUltimoPlayer();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "ERRO ao buscar destaques " + e);
        } finally {
            this.cursor.close();
        }

        // Pull-to-refresh is allowed only while the update button, which sits at the top of the
        // page, is visible, so pulling inside the list does not restart Home.
        Rect scrollBounds = new Rect();
        buttonupdate.getHitRect(scrollBounds);
        if (buttonupdate.getLocalVisibleRect(scrollBounds)) {
            swipeLayout.setEnabled(true);
            Log.d(TAG, "Habilita swipeLayout");
        } else {
            swipeLayout.setEnabled(false);
            Log.d(TAG, "Desabilita swipeLayout");
        }

        try {
            // Picks up values another screen may have written, with the same defaults as onResume
            // when no row exists.
            this.cursor = bancodadosHome.rawQuery("SELECT raio,pesquisa,atualizar FROM preferences", null);
            if (this.cursor.moveToFirst()) {
                raio = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("raio"));
                atualizar = this.cursor.getString(this.cursor.getColumnIndexOrThrow("atualizar"));
                pesquisa = this.cursor.getString(this.cursor.getColumnIndexOrThrow("pesquisa"));
            } else {
                raio = 5;
                atualizar = "0";
                pesquisa = "D";
            }
        } catch (Exception e) {
            Log.d(TAG, "ERRO ao buscar raio " + e);
        } finally {
            this.cursor.close();
        }

        try {
            // Clears atualizar in the table while the value just read stays in memory for the
            // paging test below.
            bancodadosHome.execSQL("UPDATE preferences set atualizar=0");
        } catch (Exception e) {
            Log.d(TAG, "ERRO ao UPDATE preferences " + e);
        }

        // verificar se ultimo ou o gatilho do proximo json estao visiveis
        Log.d(TAG, " user interac checkin autonum_novojson :" + autonum_novojson);
        Log.d(TAG, " user interac checkin autonum_ultimo :" + autonum_ultimo);
        // Both ids are 0 until a page has been drawn, and then nothing is fetched.
        if (autonum_novojson != 0 && autonum_ultimo != 0) {
            boolean temp_show = false;
            boolean temp_show2 = false;
            // The logo id (autonum + 2000000) of the last row drawn, and below that of the trigger
            // row, are tested for visibility.
            View ultimo = findViewById(autonum_ultimo+ 2000000);
            if (ultimo != null) {
                scrollBounds = new Rect();
                ultimo.getHitRect(scrollBounds);
                if (ultimo.getLocalVisibleRect(scrollBounds)) {
                    Log.d(TAG, " promo ultimo visivel: ultimo=1");
                    temp_show = true;
                }
            }

            // Promocao primeira view
            ultimo = findViewById(autonum_novojson+ 2000000);
            if (ultimo != null) {
                scrollBounds = new Rect();
                ultimo.getHitRect(scrollBounds);
                if (ultimo.getLocalVisibleRect(scrollBounds)) {
                    Log.d(TAG, " promo 3 (0-1-2) visivel: novojson=1");
                    temp_show2 = true;
                }
            }

            if (temp_show || temp_show2) {
                // A fetch goes out only when the server's offset differs from the last one
                // requested, or when atualizar asks for it. Example: after requesting "0" the
                // server returns "10", so "10" is requested next; if the answer is "10" again, no
                // more pages are requested.
                if (ultimooffset.equals(offset) && (!atualizar.equals("1") )) {// se o offset nao mudou e atualizar está zerado, então saia
                    Log.d(TAG, "Não há mais destaques");
                    return;
                } else {
                    ultimooffset = offset;
                }
                rolar = 1;
                // An empty offset from the server also means there are no more rows.
                if (ultimooffset.equals("")) {
                    Log.d(TAG, "Não há mais destaques");
                    return;
                }
                // The waiting image replaces the hand on the newest adjust button while the page
                // loads.
                ImageButton ajuste = (ImageButton) findViewById(idultimoajuste);
                ajuste.setImageResource(R.drawable.aguarde_peq);

                // tambem trocar icone desce
                ImageButton bot = (ImageButton) findViewById(R.id.bt_scroll);
                // The scroll button switches to "up", and the next press returns to the top.
                bot.setImageResource(R.drawable.subir);
                bot.setVisibility(View.VISIBLE);
                subirdescerbt = 0;

                Log.d(TAG, " intereaction vai pra json");
                BuscarFeedAsyncPre();
                return;
            } else {
                return;
            }
        }
        Log.d(TAG, " Não há destaques disponíveis");
    }

    // BOTAO IMAGEM AJUSTE
    public void CriaImagemBotaoAjuste() {
        // Appends the button that ends each page. Its height is 100 dp in pixels, e.g. (int)(100 *
        // 2.75 + 0.5) = 275. Its id is the page's last autonum + 50000, e.g. 123 gives 50123, and
        // myButtonListener checks that id before reversing any other.
        try {
            Log.d(TAG, "****************************** criando boatao IMAGEM AJUSTE ***************************************");

            LinearLayout linear = (LinearLayout) findViewById(R.id.LinearAdd); // ParentLayout
            linear.setOrientation(LinearLayout.VERTICAL);
            LinearLayout newLayout = new LinearLayout(this);
            newLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageButton btnTag = new ImageButton(this);
            btnTag.setBackgroundColor(Color.TRANSPARENT);
            int altura = (int) (100 * scale + 0.5f);
            btnTag.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, altura));
            btnTag.setScaleType(ImageView.ScaleType.FIT_CENTER);
            btnTag.setOnClickListener(myButtonListener);
            btnTag.setImageResource(this.getApplicationContext().getResources().getIdentifier(arqhandmove,
                    "drawable", this.getApplicationContext().getPackageName()));

            btnTag.setId(autonum + 50000);// set id
            newLayout.addView(btnTag);
            linear.addView(newLayout); // add button
            idultimoajuste = autonum + 50000;
            Log.e(TAG, "***************************CRIANDO BT IMAGEM AJUSTE: " + autonum + " 50000" + " =" + idultimoajuste);
        } catch (Exception ex) {
            Log.d("WSX ", ex.toString());
        }
    }

    /**
     * Chooses the legacy HTML mode on Android N and later and the one-argument form on older
     * versions.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    public void BuscarFeedAsyncPre() {
        // Accents are stripped and spaces encoded in filtro before it goes into the query string;
        // RemoveAcentos shows an example. The other values are added as they are.
        filtro = RemoveAcentos(filtro);
        URL_WS = conexdb + "services/home.php?sis=AND&psq=" + pesquisa + "&raio=" + raio + "&of=" + offset + "&ofloja=" + offsetloja + "&demo=NAO&cli=" + cli + "&codguia=" + codguia + "&userid=" + userid + "&filtro=" + filtro;
        Log.d(TAG, "BuscarFeedAsyncPre URL_WS: " + URL_WS);
        BuscarFeedAsyncNovo(URL_WS);
    }

    private void BuscarFeedAsyncNovo(String urlString) {
        // Each request runs on a new thread with 30 s connect and read timeouts. Only an HTTP 200
        // body is parsed, with its lines joined without separators. Any other code, a timeout or
        // an exception is only logged, so the waiting image stays and nothing is redrawn.
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    processarJsonBuscarFeedAsync(result.toString());
                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                }
            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }

    private void processarJsonBuscarFeedAsync(String resultado) {
        try {
            // Starts as "FAILURE" so a response whose "ri" is missing or different does not count
            // as a success.
            ret_info = "FAILURE";
            // Cria o objeto JSON e pega o array com nome "retorno"
            JSONObject json = new JSONObject(resultado);
            JSONArray jArray = json.getJSONArray("retorno");

            if (bancodadosHome.isOpen()) {
                Log.e(TAG, "BACKGROUND, bancodados ainda aberto");
            } else {
                Log.e(TAG, "BACKGROUND, bancodados fechado, abrindo...");
            }

            // The first element carries the status, the next offset and playback. A non-numeric
            // playback throws NumberFormatException, which is not caught here; it reaches the
            // catch in BuscarFeedAsyncNovo and is logged, and the UI is not updated.
            ret_info = jArray.getJSONObject(0).getString("ri");
            offset = jArray.getJSONObject(0).getString("offset");
            playback = Integer.parseInt(jArray.getJSONObject(0).getString("playback"));

            int header = 0;
            // The strip's rows are gathered here and moved into updateList on the UI thread.
            List<UpdateModel> updates = null;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);

                // Elements with m equal to "X" are feed articles; every other element is an item
                // of the updates strip.
                if (jObject.getString("m").equals("X")) {
                    // materia do feed
                    String nome = jObject.getString("nomelogo");
                    String andautonum_temp = jObject.getString("andautonum");
                    String atividade = jObject.getString("atividade");
                    String height = jObject.getString("height");
                    emateria = jObject.getString("emateria");
                    legenda = jObject.getString("leg");
                    materia = jObject.getString("txt");
                    int ordem = Integer.parseInt(jObject.getString("ordem"));
                    dst = jObject.getString("end");
                    String dst_img = jObject.getString("urlimglogo");
                    String dst_backup = jObject.getString("urlimgpcp");
                    String urlimgvideo = jObject.getString("urlimgvideo");
                    String tipo = jObject.getString("tipo");
                    offsetloja = jObject.getString("offsetloja");
                    promolines = jObject.getString("promolines");
                    // Counted once per inserted row, which is what MontaPagina's window relies on.
                    // offsetloja and promolines are overwritten by each row, so the last article
                    // decides them.
                    contador_materias++;
                    String var = " VALUES ('" + emateria + "'," + ordem + ",'" + nome + "','" + tipo + "','" + legenda + "','" + materia + "','" + height + "','" + andautonum_temp + "','" + atividade + "','" + dst + "','" + dst_img + "','" + dst_backup + "','" + urlimgvideo + "','OPEN')";
                    // The values are bound through the argument array; the var string built above
                    // is only logged.
                    bancodadosHome.execSQL("INSERT INTO destaques (emateria,ordem,nome,tipo,legenda,materia,height,andautonum,atividade,dst,urlimglogo,urlimgpcp,urlimgvideo,sitopen) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,'OPEN')",
                            new Object[]{emateria, ordem, nome, tipo, legenda, materia, height, andautonum_temp, atividade, dst, dst_img, dst_backup, urlimgvideo});
                    Log.d(TAG, var); // LOG ESPECIAL LINHA A LINHA
                } else {
                    // o primeiro item de atualizacao traz o cabecalho
                    if (header == 0) {
                        // Only the first strip item carries the header fields: admin flag, admin
                        // message, title style, latest version, message counts, token status and
                        // the follow and profile flags.
                        titulohorizupdates = jObject.getString("t");
                        admin = Integer.parseInt(jObject.getString("a"));
                        msgadmin = jObject.getString("ma");
                        apptitestilo = jObject.getString("e");
                        ultimaversaonumero = Integer.parseInt(jObject.getString("u"));
                        msgs = Integer.parseInt(jObject.getString("ms"));
                        msgsnaolidas = Integer.parseInt(jObject.getString("mn"));
                        tokenstatus = jObject.getString("k");
                        showfollowus = jObject.getString("fw");
                        perfil = Integer.parseInt(jObject.getString("pf"));
                        Log.d(TAG,"JSONFeed tokenstatus "+tokenstatus);
                        updates = new ArrayList<>();
                        header++;
                    }
                    // Every strip item, the first included, becomes an UpdateModel built from n,
                    // c, i, m and h.
                    UpdateModel item = new UpdateModel(jObject.getString("n"), jObject.getString("c"),
                            jObject.getString("i"), jObject.getString("m"), jObject.getString("h"));
                    updates.add(item);
                }
            }

            // Stays null when the response has no strip items; the UI thread then keeps the
            // current strip.
            final List<UpdateModel> novos = updates;
            // The database work happened on this background thread; the list swap and page drawing
            // move to the UI thread because the adapter and views may only be changed there.
            Home.this.runOnUiThread(() -> {
                if (novos != null) {
                    updateList.clear();
                    updateList.addAll(novos);
                    mAdapterUpdates.notifyDataSetChanged();
                }
                TaskJsonBuscarFeedAsyncPostExecute();
            });
        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
        }
    }


    public void TaskJsonBuscarFeedAsyncPostExecute() {
        // The old adjust button is hidden in any case; MontaPagina appends a new one after the new
        // rows.
        ImageButton ajuste1 = (ImageButton) findViewById(idultimoajuste);
        if (ajuste1 != null) {
            ajuste1.setVisibility(View.GONE);
        }

        // Anything but "SUCCESS" leaves the page without new rows.
        if (ret_info.equals("SUCCESS")) {
            // Runs only for the first successful response: the loading image goes away and the
            // category banner is fully opaque again.
            if (offsettemp.equals("0")) {
                Waiting.setVisibility(View.GONE);
                buttonBuscaCategorias.setAlpha(Float.valueOf("1.0"));

                mAdapterUpdates.notifyDataSetChanged();
                offsettemp = "1";
            }

            MontaPagina();
        }
    }

    public void loadPageTaskHomePre() {
        // Asks only for the header values, without feed rows.
        URL_WS = conexdb + "services/ret_busca_home_2020.php?cli=" + cli + "&codguia=" + codguia + "&userid=" + userid;
        Log.d(TAG, "BuscarFeedAsyncPre URL_WS: " + URL_WS);

        TaskJsonloadPageTaskHomeNovo(URL_WS);
    }

    private void TaskJsonloadPageTaskHomeNovo(String urlString) {
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    processarJsonloadPageTaskHome(result.toString());
                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                }
            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }

    private void processarJsonloadPageTaskHome(String resultado) {
        try {
            ret_info = "FAILURE";
            // Cria o objeto JSON e pega o array com nome "retorno"
            JSONObject json = new JSONObject(resultado);
            JSONArray jArray = json.getJSONArray("retorno");
            // Every element overwrites the same fields, so the last one decides them. Follow and
            // profile flags are not read here.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                admin = Integer.parseInt(jObject.getString("a"));
                msgadmin = jObject.getString("ma");
                apptitestilo = jObject.getString("e");
                ultimaversaonumero = Integer.parseInt(jObject.getString("u"));
                msgs = Integer.parseInt(jObject.getString("ms"));
                msgsnaolidas = Integer.parseInt(jObject.getString("mn"));
                tokenstatus = jObject.getString("k");
                Log.d(TAG, "JSONHome tokenstatus " + tokenstatus);
            }
            Home.this.runOnUiThread(() -> TaskJsonRegistraPostExecute());
        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
        }
    }

    public void TaskJsonRegistraPostExecute() {
        // A cli 7 advertiser only needs MontaPagina for the title, messages and update icon, since
        // it draws no feed; everyone else now requests feed page "0".
        if (cli.equals("7") && logadotipo.equals("ANUNCIANTE")) {
            MontaPagina();
        } else {
            BuscarFeed();
        }
    }

    public void AppUpdte() {
        Log.d(TAG, "versaonumero " + versaonumero);
        Log.d(TAG, "ultimaversaonumero " + ultimaversaonumero);
        // An update is offered only when the server's version is higher; the Play Store page is
        // opened through a market URI.
        if (versaonumero < ultimaversaonumero) {
            Log.d(TAG, "versaonumero < ultimaversaonumero ");
            try {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(gotoMarket);
            } catch (Exception e) {
                MensagemAlerta("Erro", "Não foi possível acessar o Google Play");
            }
        } else {
            MensagemAlerta("Aviso", "Versão instalada " + versaonumero + "\nSeu aplicativo está atualizado");
        }
    }

    public void MeuLocal() {
        PlayerParar();
        try {
            Intent yt = new Intent(Home.this, CadEndOpcoes.class);
            yt.setAction(Intent.ACTION_MAIN);
            yt.putExtra("userid", userid);
            yt.putExtra("origem", "Home");
            startActivity(yt);
        } catch (Exception e) {}
    }

    public void BuscaAssunto() {
        PlayerParar();
        // A cli 7 advertiser gets a message instead of the subject search.
        if (cli.equals("7") & logadotipo.equals("ANUNCIANTE")) {
            MensagemAlerta("Oops!", "Busca por convenidados restrita apenas a Associados " + entidade_nome);
        } else {
            try {
                Intent yt = new Intent(Home.this, BuscaAssunto.class);
                yt.setAction(Intent.ACTION_MAIN);
                yt.putExtra("userid", userid);
                yt.putExtra("origem", "Home");
                startActivity(yt);
            } catch (Exception e) {
            }
        }
    }

    public void BuscaSugestao() {
        PlayerParar();
        if (cli.equals("7") && logadotipo.equals("ANUNCIANTE")) {
            MensagemAlerta("Aviso", "A consulta de empresas e profissionais conveniados é exclusiva para associados.");
        } else {
            // Home is finished before the search screen starts, so going back does not return to
            // this instance.
            finish();
            try {
                Intent yt = new Intent(Home.this, Busca.class);
                yt.setAction(Intent.ACTION_MAIN);
                startActivity(yt);
            } catch (Exception e) {
            }
        }
    }

    public void Turismo() {
        PlayerParar();
        try {
            Intent yt = new Intent(Home.this, Turismo.class);
            yt.setAction(Intent.ACTION_MAIN);
            yt.putExtra("userid", userid);
            yt.putExtra("origem", "Home");
            startActivity(yt);
        } catch (Exception e) {
        }
    }

    protected void BuscaLojas() {
        PlayerParar();
        Log.d(TAG, "BUSCA LOJAS");
        Log.d(TAG, "classe: " + classe);
        try {
            // Stores "Standard" as the class before the marketplace opens; the classe field is
            // only logged.
            bancodadosHome.execSQL("update temporaria set classe='Standard'");
        } catch (Exception e) {
            Log.d(TAG, "ERRO ao buscar destaques " + e);
        }

        // An unknown address ("" or "..") asks for a marketplace login first.
        if (cad_bairro.equals("") || cad_bairro.equals("..")) {
            SemEndereco();
        } else {
            try {
                Intent yt = new Intent(Home.this, EcomMarketFeed.class);
                yt.setAction(Intent.ACTION_MAIN);
                yt.putExtra("classe","Standard");
                yt.putExtra("start","PROD_DSTKS");
                yt.putExtra("filtro","");
                startActivity(yt);
            } catch (Exception e) {}
        }
    }

    public void SemEndereco() {
        // Only "SIM" continues to the marketplace login; "NÃO" just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this, R.style.EcomStyledDialog);
        builder.setTitle("Aviso");
        builder.setMessage("Como não sabemos sua localização, para o Marketplace localizar as lojas que atendem você,"+
        " primeiro precisamos fazer o seu login. Podemos prosseguir ? ");
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            EcomLogin();
            }
        });
        builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            arg0.cancel();
            }
        });
        builder.show();
    }

    public void EcomLogin() {
        PlayerParar();
        try {
            Intent tela = new Intent(Home.this, EcomCad.class);
            tela.putExtra("lojaid", 0);
            tela.putExtra("origem", "MenuInicial");
            tela.putExtra("sosuserid", userid);
            tela.putExtra("email", "");
            tela.setAction(Intent.ACTION_MAIN);
            startActivity(tela);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar" + e);
        }
    }


    public void BuscaDelivery() {
        PlayerParar();
        // ir para o marketplace
        try {
            Intent yt = new Intent(Home.this, EcomMarketFeed.class);
            yt.setAction(Intent.ACTION_MAIN);
            yt.putExtra("classe","Delivery");
            yt.putExtra("start","LOJAS");
            yt.putExtra("filtro","");
            startActivity(yt);
        } catch (Exception e) {}
    }

    public void Compartilhar() {
        // Shares plain text with the app name and download address, letting the user choose the
        // app.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Faça o download grátis do app " + appname + ". Uma fonte de consulta ncessária.");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Disponível para Android e IOS " + appdownload);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    public void Contato() {
        String url = "";
        Toast toast = Toast.makeText(Home.this, "Abrindo seu navegador padrão...", Toast.LENGTH_SHORT);
        toast.show();
        try {
            // Builds the contact page address from codguia and userid and hands it to the browser.
            url = "https://www.portal.example/apps/politica/index" + codguia + ".php?codguia=" + codguia + "&userid=" + userid+"&secao=faleconosco";
            Log.d("WSX", url);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } catch (Exception ex) {
            Log.d("WSX ", ex.toString());
        }
    }

    public void Lojista() {
        Log.d(TAG, "VERIFICA SE É LOJISTA");
        String ecomlojaid, naoincomodar;
        try {
            // Opens the store admin when the single ecomlojistaadmin row has a store id and
            // naoincomodar is exactly "False"; with no row or more than one, nothing happens.
            cursor = bancodadosHome.rawQuery("select * from ecomlojistaadmin", null);
            if (cursor.getCount() == 1) {
                this.cursor.moveToFirst();
                ecomlojaid = this.cursor.getString(this.cursor.getColumnIndexOrThrow("ecomlojaid"));
                naoincomodar = this.cursor.getString(this.cursor.getColumnIndexOrThrow("naoincomodar"));

                if (ecomlojaid.equals("")) {
                    Log.d("WSX-", "NÃO É LOJISTA");
                } else {
                    if (naoincomodar.equals("False")) {
                        EcomAdm(ecomlojaid);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "ERRO ao buscar ecomlojaid " + e);
        }
    }

    public void EcomAdm(String ecomlojaid) {
        Log.d(TAG, "ECOMLOJAID " + ecomlojaid);
        //ECOM LOJAS
        Intent tela = new Intent(Home.this, EcomAdm.class);
        tela.setAction(Intent.ACTION_MAIN);
        startActivity(tela);
    }

    public void Subir() {
        Log.d(TAG, "SUBIR sem reiniciar");
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Scrolls to the top of the scroll view's content and hides the scroll button.
        scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getTop());
        ImageButton bot = (ImageButton) findViewById(R.id.bt_scroll);
        bot.setVisibility(View.GONE);
    }

    // desce até o fim da lista
    public void Descer() {
        // Scrolls to the bottom of the content and shows the scroll button with the upward icon.
        Log.d(TAG, "DESCER");
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getBottom());

        ImageButton bot = (ImageButton) findViewById(R.id.bt_scroll);
        bot.setVisibility(View.VISIBLE);
        bot.setImageResource(R.drawable.subir);
    }

    public void TrocaRedes() {
        // Opening the buttons schedules this method again after timerRedesAparece, which closes
        // them and restarts the pulse; the closing branch schedules nothing, so each server flag
        // gives one open-and-close cycle.
        if (followusinsta.getVisibility() == View.VISIBLE) {
            // Ocultar botões
            followusinsta.setVisibility(View.GONE);
            followusface.setVisibility(View.GONE);
            followusyou.setVisibility(View.GONE);
            followusx.setVisibility(View.GONE);
            followus.setAlpha(Float.valueOf("1.0"));

            animatorSet.start(); // Recomeçar o pulsar
        } else {
            // Mostrar botões
            followusinsta.setVisibility(View.VISIBLE);
            followusface.setVisibility(View.VISIBLE);
            followusyou.setVisibility(View.VISIBLE);
            if (!urltwitter.equals("")) {
                followusx.setVisibility(View.VISIBLE);
            }
            followus.setAlpha(Float.valueOf("0.5"));

            animatorSet.cancel(); // Parar o pulsar

            mHandler.postDelayed(new Runnable() {
                public void run() {
                    TrocaRedes();
                }
            }, timerRedesAparece);
        }
    }

    /**
     * Switches between two banner images every timer milliseconds; the runnable is rescheduled
     * on mHandler until onDestroy removes it.
     */
    public void TrocaAssunto() {// bannerassunto
        // Guide "53" swaps between its own two images; every other guide uses the standard pair.
        if (bannerassunto == 1) {
            if (codguia.equals("53")) {
                buttonBuscaCategorias.setImageResource(R.drawable.bt_busca_assunto_horizontal2_53);
            } else {
                buttonBuscaCategorias.setImageResource(R.drawable.bt_busca_assunto_horizontal2);
            }
            bannerassunto = 2;
        } else {
            bannerassunto = 1;
            if (codguia.equals("53")) {
                buttonBuscaCategorias.setImageResource(R.drawable.bt_busca_assunto_horizontal_53);
            } else {
                buttonBuscaCategorias.setImageResource(R.drawable.bt_busca_assunto_horizontal);
            }
        }
        mHandler.postDelayed(new Runnable() {
            public void run() {
                TrocaAssunto(); }
        }, timer);
    }

    public String RemoveAcentos(String str) {
        // Replaces accented vowels, Ç and Ñ with plain letters and spaces with "%20". Example:
        // "São José" becomes "Sao%20Jose".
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
        //troca " " por "%20"
        str = str.replaceAll(" ", "%20");
        return str;
    }
    public void Webpage() {
        // Opens Webview with newURLsite and titlenewURLsite as the address and title extras.
        try {Intent yt = new Intent(Home.this, Webview.class);
            yt.setAction(Intent.ACTION_MAIN);
            yt.putExtra("url", newURLsite);
            yt.putExtra("titleurl", titlenewURLsite);
            startActivity(yt);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar" + e);
        }
    }

    public void Loja() {
        try {
            Intent tela = new Intent(Home.this, EcomAdm.class);
            tela.setAction(Intent.ACTION_MAIN);
            startActivity(tela);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    public void GeraFirebaseToken() {
        // Get token
        Log.d(TAG, "Tentando recuperar firebasetoken");
        // The token arrives asynchronously; only a successful task sends it, and a failure is only
        // logged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "getInstanceId failed do firebasetoken", task.getException());
                        } else {
                            String refreshedToken = task.getResult();
                            tokenstatus = "1";
                            Log.d("wsx ", "Obteve: firebasetoken");
                            Home.this.sendRegistrationToServer(refreshedToken);
                        }
                    }
                });
    }

    // envia o novo firebasetoken ao servidor
    public void sendRegistrationToServer(String refreshedToken) {
        // Sends the token with userid through UrlManager.acionarUrl; this also overwrites URL_WS.
        Log.d(TAG, "Refreshed token recebido");
        URL_WS = conexdb + "services/token.php?userid=" + userid + "&token=" + refreshedToken;
        UrlManager.acionarUrl(URL_WS);
    }


    public void Mensagens() {
        try {
            Intent tela = new Intent(Home.this, Mensagens.class);
            tela.setAction(Intent.ACTION_MAIN);
            startActivity(tela);
        } catch (Exception ex) {
            Log.d("WSX ", ex.toString());
        }
    }

    public void AtualizarIconeMensagens() {
        Log.d(TAG, "VISIBLE total de msgs para o usuario é de " + msgs);
        Log.d(TAG, "Vtotal de msgs não lidas para o usuario é de " + msgsnaolidas);
        // The button is always shown. Example: msgsnaolidas 3 shows bt_notification3, 7 shows
        // bt_notification5mais, and 0 or no messages keeps the plain icon.
        buttonmsg.setVisibility(View.VISIBLE);
        buttonmsg.setImageResource(R.drawable.bt_notification);
        if (msgs > 0 && msgsnaolidas > 0) {
            switch (msgsnaolidas) {
                case 1:
                    buttonmsg.setImageResource(R.drawable.bt_notification1);
                    break;
                case 2:
                    buttonmsg.setImageResource(R.drawable.bt_notification2);
                    break;
                case 3:
                    buttonmsg.setImageResource(R.drawable.bt_notification3);
                    break;
                case 4:
                    buttonmsg.setImageResource(R.drawable.bt_notification4);
                    break;
                case 5:
                    buttonmsg.setImageResource(R.drawable.bt_notification5);
                    break;
                default:
                    buttonmsg.setImageResource(R.drawable.bt_notification5mais);
            }
        }
    }


    public void Loop() {
        // Starts a fresh Home and finishes this one, the same as Reiniciar; pull-to-refresh uses
        // it.
        Intent reiniciar = new Intent(Home.this, Home.class);
        reiniciar.setAction(Intent.ACTION_MAIN);
        startActivity(reiniciar);
        Log.d(TAG, "Reiniciando Home...");
        finish();
    }

    public void PlayerAbre(int autonum, String urlvideo) {
        // Pauses the player, restores the previous row's thumbnail, attaches the shared player to
        // the PlayerView whose id is this autonum, and plays the video muted. The thumbnail fades
        // out, and the row is marked play=1 so onUserInteraction does not open it again.
        Log.d("WSX2", "******************************* PlayerAbre() autonum " + autonum+" urlvideo "+urlvideo);
        // fechar o atual
        PlayerParar();// parar de tocar

        int autonumthumbs = 1000000 + autonum;
        // fechar o último
        if (autonumvideoplaying > 0) {
            PlayerFechar(autonumvideoplaying);
        }
        // setar esse agora
        autonumvideoplaying = autonum;
        // o PlayerView tem o id = autonum
        PlayerView1 = (PlayerView) findViewById(autonum);
        PlayerView1.setPlayer(player1);

        Uri mediaUri = Uri.parse(urlvideo);
        MediaItem mediaItem = MediaItem.fromUri(mediaUri);
        player1.setMediaItem(mediaItem);

        player1.prepare();
        player1.setVolume(0.f);// f=float type
        player1.play();

        PlayerView1.setVisibility(View.VISIBLE);
        Log.d(TAG, "TORNANDO VIDEO VISIVEL , de view id = autonum :" + autonum);

        Log.d(TAG, "COLOCANDO O THUMBS DO VIDEO INVISIVEL, de view id = autonumthumbs:" + autonumthumbs);
        // DESATIVO A THUMB PARA DAR LUGAR AO VIDEO, DA ANIMACAO FADEOUT
        crossfadeOut(findViewById(autonumthumbs));

        try {
            bancodadosHome.execSQL("update destaques set play=1 WHERE autonum=" + autonum);
        } catch (Exception e) {
            Log.d(TAG, "ERRO AO BUSCAR DESTAQUES " + e);
        }
    }

    private void crossfadeIn(View myView) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(myView, "alpha", 0.3f, 1f);
        fadeOut.setDuration(1000);
        final AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(fadeOut);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                myView.setVisibility(View.VISIBLE);
            }
        });
        mAnimationSet.start();
    }

    private void crossfadeOut(View myView) {
        // Fades from full to 0.3 alpha in 500 ms, then sets GONE; the alpha stays at 0.3 until
        // PlayerFechar resets it.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(myView, "alpha", 1f, 0.3f);
        fadeOut.setDuration(500);
        final AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(fadeOut);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                myView.setVisibility(View.GONE);
            }
        });
        mAnimationSet.start();
    }

    // mostra a miniatura e esconde o player do autonum
    public void PlayerFechar(int autonum) {
        // Shows the thumbnail at full alpha, undoing crossfadeOut, and hides the PlayerView. With
        // no thumbnail for that autonum, nothing changes.
        Log.d("WSX2", "******************************** PlayerFechar()" + autonum);
        int autonumthumbs = 1000000 + autonum;
        View view = findViewById(autonumthumbs);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1.0f); // if current state is invisible
            // fecha
            findViewById(autonum).setVisibility(View.GONE);
        }
    }
    // fechar o player a pedido
    public void PlayerFecharUltimoPlayer() {
        // Unlike PlayerFechar, this also resets autonumvideoplaying to 0, so the next visible
        // video counts as new.
        if (autonumvideoplaying > 0) {
            int autonumthumbs = 1000000 + autonumvideoplaying;
            View view = findViewById(autonumthumbs);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(1.0f); // if current state is invisible
                // fecha
                findViewById(autonumvideoplaying).setVisibility(View.GONE);
            }
            autonumvideoplaying = 0;
        }
    }

    public void PlayerParar() {
        Log.d(TAG, "******************************* PlayerParar().");
        // Seeks to 1 ms and pauses; the player keeps its media and is not released, so PlayerAbre
        // can reuse it.
        if (null != player1) {
            player1.seekTo(1);
            player1.pause();
        }
    }

    // clique na superficie do video abre o detalhe
    public void VideoCliqueSurface() {
        // Binds the click to the surface of the PlayerView currently in PlayerView1, whose tag is
        // the row's autonum; a missing tag stays -1 and opens nothing.
        PlayerView1.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e(TAG, "VideoCliqueSurface setOnClickListener clicked!");
                int tag = -1; // default tag
                if (PlayerView1.getTag() != null) {
                    tag = (Integer) PlayerView1.getTag();
                }
                if (tag == -1) {
                    Log.d(TAG, "VideoCliqueSurface  tag: " + tag);
                } else {
                    Log.d(TAG, "VideoCliqueSurface  tag: " + tag + " vai para Cadastro_Detalhe2()");
                    Cadastro_Detalhe2(tag);
                }
            }
        });
    }

    public void Cadastro_Detalhe2(int autonum) {
        Log.d("WSX FEED", "public void Cadastro_Detalhe2: " + autonum);
        // Stops video before leaving, so the player does not keep running behind the detail
        // screen.
        playerhabilitado="0";
        PlayerFecharUltimoPlayer();
        PlayerParar();
        int item = 0;
        String emateria = "";
        try {
            String sql = "select * from destaques where autonum=" + autonum;
            Log.d(TAG, "sql " + sql);

            // Reads the row's type, product or article code and order. If no row matches, the read
            // throws, emateria stays "", and the code from an earlier read in andautonum is used
            // for the article screen.
            this.cursor = bancodadosHome.rawQuery(sql, null);
            this.cursor.moveToFirst();

            emateria = this.cursor.getString(this.cursor.getColumnIndexOrThrow("emateria"));
            andautonum = this.cursor.getString(this.cursor.getColumnIndexOrThrow("andautonum"));
            item = Integer.parseInt(this.cursor.getString(this.cursor.getColumnIndexOrThrow("ordem")));
            // The origin becomes "FEED HOME" the first time and keeps that value afterwards.
            if (clickorigem.equals("")) {clickorigem = "FEED HOME";}
            Log.d(TAG, "nome:" + this.cursor.getString(this.cursor.getColumnIndexOrThrow("nome")));

        } catch (Exception e) {
            Log.d(TAG, "ERRO ao buscar emateria: " + e);
        } finally {
            this.cursor.close();
        }

        // Store rows ("2") open the product screen with andautonum as the product id;
        // Integer.valueOf needs it to be numeric.
        if (emateria.equals("2")) { // loja
            Log.d(TAG,"vai abrir o produtoid " + andautonum);
            Intent tela = new Intent(Home.this, EcomProduto.class);
            tela.setAction(Intent.ACTION_MAIN);
            tela.putExtra("item", 0);
            tela.putExtra("lojaid", 0);
            tela.putExtra("produtoid", Integer.valueOf(andautonum)); // vem do destaques andautonum
            tela.putExtra("origem", "Home"); // para onde voltar
            context.startActivity(tela);

        } else {
            Log.d(TAG,"vai abrir o MaisMaterias, andautonum: " + andautonum + " da materia de ordem: " + item);
            try {
                Intent yt = new Intent(Home.this, CadastroDetalhe2.class);
                yt.setAction(Intent.ACTION_MAIN);
                // The article screen gets "09" before the code. Example: "452" becomes "09452".
                yt.putExtra("cadastro_nome", "09" + andautonum);
                yt.putExtra("ordem", item);
                yt.putExtra("origem", "Home");
                yt.putExtra("clickorigem", clickorigem);
                startActivity(yt);
            } catch (Exception e) {
                MensagemAlerta("Erro", "Houve um erro ao abrir este cadastro. Tente novamente.");
            }
        }
    }

    public void UpdatesWhiteLabel() {
        // Adds three identical blank items so the strip has its shape before the first response
        // replaces them.
        String texto = " ";
        String tempo = "          ";
        String imgemerro = "imagenaHomeAtualizados.png";
        String idupdate = " ";
        String datacad = " ";
        UpdateModel item = new UpdateModel(texto, tempo, imgemerro, idupdate, datacad);
        updateList.add(item);

        item = new UpdateModel(texto, tempo, imgemerro, idupdate, datacad);
        updateList.add(item);

        item = new UpdateModel(texto, tempo, imgemerro, idupdate, datacad);
        updateList.add(item);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Any installed package, enabled or not, counts as installed; only NameNotFoundException
        // means it is absent.
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public void MensagemAlerta(String titulo, String texto) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialog.setTitle(titulo);
        dialog.setMessage(texto);
        dialog.setNeutralButton("ok", null);
        dialog.show();// display message
    }

    public void MensagemAlertaAdm(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AdmStyledDialog);
        // Shows the admin message as HTML inside a scrollable custom layout, centred on screen,
        // with a single "ok" button.
        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
        TextView messageTextView = dialogView.findViewById(R.id.message_text_view);
        messageTextView.setText(Html.fromHtml(msg));

        ScrollView scrollView = dialogView.findViewById(R.id.scroll_view);
        scrollView.setVerticalScrollBarEnabled(true);

        dialog.setView(dialogView);
        dialog.setNeutralButton("ok", null);
        AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();
    }

    public void Perfil() {
        // Only "SIM" goes to Login; "NÃO" just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setTitle("Aviso");
        builder.setMessage("Se você é anunciante, gostaria de fazer o seu login ?");
        builder.setIcon(R.drawable.bt_busca_mais_chaveiros);
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener()
        { //********************* ao clicar em sim ...
            public void onClick(DialogInterface arg0, int arg1) {
                Login();
            }
        });
        builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        });
        builder.show();
    }

    public void Adicionar() {
        // Opens the image registration screen for the logged-in codigo and cli, with materiaid
        // "-1" as a string and index 0.
        try {
            Intent yt = new Intent(Home.this, AdmCadastroImagens.class);
            yt.setAction(Intent.ACTION_MAIN);
            yt.putExtra("origem", "Home_Anunciante");
            yt.putExtra("gsosuserid", userid);
            Log.d("WSX", "andautonum:");
            yt.putExtra("codcli", codigo); // codcli é o codigo enviado por parâmetro ao ir para AdmCadastroImagens
            yt.putExtra("codclipromo", cli);
            yt.putExtra("materiaid", "-1");// espera um string
            yt.putExtra("indexlista", 0);
            startActivity(yt);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao avançar");
        }
    }

    /**
     * Back presses are consumed and do nothing, so Home stays open.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * One listener serves the fixed buttons and every generated feed view; the fixed ids are
     * matched first, and any other id is treated as a feed id.
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Switching on R.id values needs them to be compile-time constants, as they are in an
            // application module.
            switch (v.getId()) {
                case R.id.botao3:
                    Login();
                    break;
                case R.id.botao4:
                    Vendas();
                    break;
                case R.id.buttonmensagens:
                    Mensagens();
                    break;
                case R.id.botaoCategorias:
                    // The banner is dimmed until onResume, and the visibility check is turned off
                    // for the rest of this activity's life.
                    buttonBuscaCategorias.setAlpha(Float.valueOf("0.5"));
                    stoplisteningonuserinteraction="1";
                    BuscaAssunto();
                    break;
                case R.id.botaoUpdate:
                    AppUpdte();
                    break;
                default:
                    // ids das views do feed: autonum somado a 1000000, 2000000, 3000000 ou 4000000
                    int temporaria = v.getId();
                    // Id 0 opens nothing.
                    if (temporaria == 0) {
                        Log.e(TAG, "*************************** NÃO VAI HA LUGAR ALGUM *************************");
                    } else if (temporaria == idultimoajuste) {
                        // The adjust button (autonum + 50000) asks for the next page, as in feed.
                        if (!ultimooffset.equals(offset)) {BuscarFeed();}
                    } else {
                        // Reverses the id bases. Example: 2000123 becomes 123. Ids equal to a
                        // base, or at 5000000 and above, pass through unchanged.
                        if (temporaria > 1000000 && temporaria < 2000000) {temporaria = temporaria - 1000000;}
                        if (temporaria > 2000000 && temporaria < 3000000) {temporaria = temporaria - 2000000;}
                        if (temporaria > 3000000 && temporaria < 4000000) {temporaria = temporaria - 3000000;}
                        if (temporaria > 4000000 && temporaria < 5000000) {temporaria = temporaria - 4000000;}
                        Log.e(TAG, "***************************GETID Cadastro_Detalhe2: " + temporaria + " *************************");
                        // Every other id, after the reversal, is taken as a destaques autonum.
                        Cadastro_Detalhe2(temporaria);
                    }
                    break;
            }
        }
    };

}
