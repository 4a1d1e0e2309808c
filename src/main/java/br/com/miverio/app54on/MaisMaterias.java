/*
 * Shows one post (text only, photo or video) fetched from a web service, and lets the user step to
 * the previous or next post, enlarge the media or share it. onCreate reads the service base
 * address from the local SQLite config table and the caller's intent extras, then calls
 * TaskJsonLerPre, which opens a blocking dialog and starts a background fetch. processarJsonLer
 * copies the response into activity fields and posts TaskJsonLerPostExecute to the UI thread,
 * which closes the dialog and lays out the page through MontaPagina and AbreFoto1. The arrows
 * repeat the same fetch with the neighbour's ordem value. At most one ExoPlayer is held in
 * Player1m, and PlayersDestroi releases it before another post is shown and when the screen is
 * left.
 */
package br.com.miverio.app54on;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaisMaterias extends Activity {
    /**
     * Static, so it is shared by every instance of this screen; loadDataWithMessage replaces it
     * and closeLoadingDialog dismisses whichever dialog it holds at the time.
     */
    private static AlertDialog loadingDialog;
    protected TextView Title, Foto1Texto, Foto1Legenda, FotoVLegenda, FotoVTexto;
    private static final String TAG = "WSX ADMMETADADOS";
    private Animation buttonPressAnimation;
    PlayerView PlayerView1m;
    ExoPlayer Player1m;
    String CadastroFoto1Texto,CadastroFoto1Legenda;
    String nomebanco = "MiveRio";
    String NewFotos,CadastroImg1,SharePhoto;
    int Cadastroheighimg1;
    SQLiteDatabase bancodados = null;
    Cursor cursor;
    /**
     * ret_info is written on the worker thread and read on the UI thread by
     * TaskJsonLerPostExecute; only the exact value "FAILURE" counts as an error there.
     */
    String ret_info,cli,andautonum,conexdb,userid,imagem,imagemcompartilhar = "",urlimg;
    /**
     * foto1is holds the server's "f1" value: "0" text only, "1" photo, "2" video, as branched on
     * in AbreFoto1, Sharefoto and the click handler.
     */
    String local = "",fone = "", social4 = "", logo = "",filebitmap= "", linkshare ,foto1is;
    ImageView buttonFoto1,btAmpliarFoto,btAmpliarVideo;
    ImageButton buttonshareallfoto1,buttonshareinstafoto1,buttonsharefacefoto1,buttonsharewhatsfoto1,setadir,setaesq;
    private String page;
    ProgressDialog pd;
    String URL_WS;
    String exectime;
    /**
     * Tracks whether the three per-network share buttons are showing; the share-all button flips
     * it for non-video posts.
     */
    Boolean isShare1Visible = false;
    String codguia="",codcli="",CadastroCto="",  CadastroNome="";
    /**
     * proximo and anterior are the ordem values of the neighbouring posts as reported by the
     * server; a value above zero shows the matching arrow and lets Proximo or Anterior fetch it.
     */
    int sharesugestao=0,ordem=0,proximo=0,anterior=0;
    String matid1="",origem="",ShareId="";
    /**
     * orientacao "H" opens the horizontal video screen in AmpliarVideo; any other value, including
     * the default "V", opens the vertical one.
     */
    String orientacao = "V", postadoa = "";
    Context context = this;


    @Override
    public void onResume() {
        super.onResume();
        // The first onResume follows onCreate, so only later ones, after coming back from a screen
        // such as the enlarged view, run the block below.
        contador++;
        Log.d("WSX MAIS MATERIAS","ONRESUME");
        if (contador > 1) {
            // A screen opened from a push notification does not stay on return; ButtonVoltar
            // closes it and, for this origin, opens CadastroDetalhe2.
            if(origem.equals("PushNotifications")) {
                ButtonVoltar();
            } else {
                Log.d("WSX MAIS MATERIAS","ONRESUME CONTADOR>1");
                //mostra a imagem de ampliar novamente
                if (foto1is.equals("1")) {
                    btAmpliarFoto.setImageResource(R.drawable.ampliar);
                } else {
                    btAmpliarVideo.setImageResource(R.drawable.ampliar);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the activity is torn down.
        PlayersDestroi();
        super.onDestroy();
    }

    private Handler mHandlerSHAREPHOTO = new Handler();
    /**
     * Number of onResume calls since this instance was created.
     */
    int contador=0;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.maismaterias);
        Log.e("WSX ACTITIVY", "********************* MAISMATERIAS *********************");

        buttonPressAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_press_animation);

        pd = new ProgressDialog(this, R.style.EcomStyledDialog);

        //clica no X ou voltar
        ImageButton bt = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        bt.setOnClickListener(myButtonListener);

        //setas
        setadir = (ImageButton) findViewById(R.id.setadir);
        setadir.setOnClickListener(myButtonListener);
        setaesq = (ImageButton) findViewById(R.id.setaesq);
        setaesq.setOnClickListener(myButtonListener);

        try {
            // Reads conexdb, the web service base address, from the first row of the config table;
            // a failure is only logged, and the database is closed in finally in both cases.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        //pega os dados da tela anterior
        userid = getIntent().getStringExtra("userid");
        andautonum = getIntent().getStringExtra("andautonum");
        cli = getIntent().getStringExtra("cli");
        origem = getIntent().getStringExtra("origem");
        // pushid is read only for push-notification launches; for any other origin it keeps its ""
        // initializer, which runs before onCreate.
        if(origem.equals("PushNotifications")) {
            pushid = getIntent().getStringExtra("pushid");
        }
        ordem = getIntent().getIntExtra("ordem", 0);
        ShareId = getIntent().getStringExtra("shareid");
        Log.d("WSX MAIS MATERIAS","origem: "+origem+" / ordem:"+ordem);
        //chamada do WS para buscar os dados do banco SQL
        if (ordem==0) ordem=1;
        // The intent values are appended to the query string as they are; origem here lets the
        // server know how the screen was opened.
        URL_WS = conexdb + "services/ret_cadastro_materia.php?cli="+cli+"&userid="+userid+"&andautonum="+andautonum+"&ordem="+ordem+"&origem="+origem;
        if(pushid != "") {
            URL_WS += "&pushid="+pushid;
        }
        // Prefix joined with the server's media path (urlimg1) to form the full photo or video
        // address.
        urlimg = getString(R.string.urlimg);

        Foto1Legenda = (TextView) findViewById(R.id.Foto1Legenda);
        Foto1Texto = (TextView) findViewById(R.id.Foto1Texto);
        FotoVLegenda = (TextView) findViewById(R.id.FotoVLegenda);
        FotoVTexto = (TextView) findViewById(R.id.FotoVTexto);
        Title = (TextView) findViewById(R.id.title);

        buttonFoto1 = (ImageView) findViewById(R.id.buttonFoto1);

        PlayerView1m = findViewById(R.id.videoview1);

        buttonshareallfoto1 = (ImageButton) findViewById(R.id.buttonshareallfoto1);
        buttonshareinstafoto1 = (ImageButton) findViewById(R.id.buttonshareinstafoto1);
        buttonsharefacefoto1 = (ImageButton) findViewById(R.id.buttonsharefacefoto1);
        buttonsharewhatsfoto1 = (ImageButton) findViewById(R.id.buttonsharewhatsfoto1);

        buttonshareallfoto1.setOnClickListener(myButtonListener);
        buttonshareinstafoto1.setOnClickListener(myButtonListener);
        buttonsharefacefoto1.setOnClickListener(myButtonListener);
        buttonsharewhatsfoto1.setOnClickListener(myButtonListener);

        //ampliar
        btAmpliarFoto = findViewById(R.id.btampliarfoto);
        btAmpliarFoto.setOnClickListener(myButtonListener);
        btAmpliarVideo = findViewById(R.id.btampliarvideo);
        btAmpliarVideo.setOnClickListener(myButtonListener);

        final FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.bt_voltar);
        // The floating back button plays the press animation, then leaves through ButtonVoltar
        // like the other back paths.
        floatingActionButton.setOnClickListener(view -> {
            floatingActionButton.startAnimation(buttonPressAnimation);
            ButtonVoltar();
        });

        // Starts the first fetch; nothing in the content area is filled until the response reaches
        // TaskJsonLerPostExecute.
        TaskJsonLerPre(URL_WS);
    }

    /**
     * Stores the URL, opens the non-cancelable "Aguarde..." dialog and starts the fetch; the
     * arrows call TaskJsonLerNovo directly and so show no dialog.
     */
    public void TaskJsonLerPre(String url) {
        URL_WS = url;
        Log.d(TAG, "TaskJsonLerPre URL_WS: " + URL_WS);
        loadDataWithMessage(this, "Aguarde...");
        TaskJsonLerNovo(URL_WS);
    }

    /**
     * Runs the request on a new thread, so a slow or failing network call never blocks the UI. A
     * non-200 status, a timeout or any exception is logged and posted as a FAILURE, so the loading
     * dialog opened by TaskJsonLerPre is closed and the error toast shown.
     */
    private void TaskJsonLerNovo(String urlString) {
        new Thread(() -> {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(30000); // tempo limite de conexão
                urlConnection.setReadTimeout(30000); // tempo limite de leitura

                // getResponseCode sends the request; any status other than 200, for example 404,
                // posts FAILURE and returns without reading the body, while finally still
                // disconnects.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(this::TaskJsonLerPostExecute);
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder jsonString = new StringBuilder();
                String line;

                // readLine drops line breaks, which the JSON parser does not need between tokens.
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line);
                }

                // On success the parser posts the UI update itself, so nothing is posted from
                // here.
                processarJsonLer(jsonString.toString());

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonLerPostExecute);
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonLerPostExecute);
            } finally {
                // Runs on every path, including the early return, so the reader and connection are
                // closed whatever the outcome.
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

    /**
     * Expects an object with a "retorno" array and copies each SUCCESS entry's fields into
     * activity fields, so with several entries the last successful one wins. Integer.parseInt
     * throws NumberFormatException, which is not a JSONException, so a non-numeric height or ordem
     * escapes this catch and reaches the catch (Exception) in TaskJsonLerNovo, which posts FAILURE
     * as well.
     */
    private void processarJsonLer(String jsonString) {
        try {
            // Starts as FAILURE, so an empty "retorno" array leads TaskJsonLerPostExecute to show
            // the error toast. If the parse fails, the catch below posts FAILURE as well.
            ret_info = "FAILURE";

            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jArray = jsonObject.getJSONArray("retorno");

            for (int i = 0; i < jArray.length(); ++i) {
                // Each entry overwrites ret_info, so after the loop it holds the last entry's
                // status; for entries [SUCCESS, FAILURE] the fields come from the first entry, but
                // FAILURE is reported.
                ret_info = jArray.getJSONObject(i).getString("ret_info");

                if (ret_info.equals("SUCCESS")) {
                    CadastroImg1 = jArray.getJSONObject(i).getString("urlimg1");
                    // heightimg1 later becomes the player view's layout height in pixels in
                    // AbreFoto1.
                    Cadastroheighimg1 = Integer.parseInt(jArray.getJSONObject(i).getString("heightimg1"));
                    orientacao =  jArray.getJSONObject(i).getString("orientacao");

                    CadastroFoto1Legenda = jArray.getJSONObject(i).getString("f1leg");
                    CadastroFoto1Texto = jArray.getJSONObject(i).getString("f1txt");

                    linkshare = jArray.getJSONObject(i).getString("linkshare");
                    NewFotos = jArray.getJSONObject(i).getString("newfotos");

                    // Replaces ordem with the server's position for the post now shown.
                    ordem = Integer.parseInt(jArray.getJSONObject(i).getString("ordem"));
                    foto1is = jArray.getJSONObject(i).getString("f1");
                    matid1 = jArray.getJSONObject(i).getString("matid");
                    exectime = jArray.getJSONObject(i).getString("exectime");
                    SharePhoto = jArray.getJSONObject(i).getString("sharephoto");
                    local = jArray.getJSONObject(i).getString("local");
                    logo = jArray.getJSONObject(i).getString("imglogo");
                    fone = jArray.getJSONObject(i).getString("fone");
                    social4 = jArray.getJSONObject(i).getString("social4");

                    CadastroNome = jArray.getJSONObject(i).getString("nome");

                    // Zero or less means no neighbour on that side, which hides the matching arrow
                    // in MontaPagina.
                    proximo = Integer.parseInt(jArray.getJSONObject(i).getString("proximo"));
                    anterior = Integer.parseInt(jArray.getJSONObject(i).getString("anterior"));

                    postadoa = jArray.getJSONObject(i).getString("pa");
                }
            }

            // Como estamos em outra thread, é necessário rodar o TaskJsonLerPostExecute na thread principal (UI thread).
            runOnUiThread(this::TaskJsonLerPostExecute);

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(this::TaskJsonLerPostExecute);
        }
    }

    /**
     * Runs on the UI thread; the dialog is closed before the branch so it disappears on success
     * and on failure.
     */
    public void TaskJsonLerPostExecute() {

        closeLoadingDialog();

        // Any value other than "FAILURE", SUCCESS included, builds the page from the fields
        // processarJsonLer stored.
        if (ret_info.equals("FAILURE")) {
            Toast toast = Toast.makeText(getApplicationContext(), "Houve um erro ao acessar este cadastro.", Toast.LENGTH_LONG);
            toast.show();
        } else {
            MontaPagina();
        }

    }

    /**
     * A video post opened from a push notification goes straight to the full-screen player without
     * building this page. Otherwise it sets the arrows, releases any previous player, hides every
     * caption, text, share button and the player view, and lets AbreFoto1 show again only the
     * views that fit the media type.
     */
    public  void MontaPagina() {
        if (origem.equals("PushNotifications") && foto1is.equals("2")) {
            AmpliarVideo();
        } else {
            Log.d("WSX", "MontaPagina");
            Log.d("WSX", "anterior " + anterior);
            //seta esquerda
            if (anterior > 0) {
                // INVISIBLE rather than GONE keeps each arrow's space in the layout, so the other
                // arrow does not shift.
                setaesq.setVisibility(View.VISIBLE);
            } else {
                setaesq.setVisibility(View.INVISIBLE);
            }
            //seta direita
            if (proximo > 0) {
                setadir.setVisibility(View.VISIBLE);
            } else {
                setadir.setVisibility(View.INVISIBLE);
            }
            // Releases the previous post's player before AbreFoto1 may build a new one, so only
            // one ExoPlayer exists at a time.
            PlayersDestroi();

            FotoVLegenda.setText("");
            FotoVLegenda.setVisibility(View.GONE);
            FotoVTexto.setText("");
            FotoVTexto.setVisibility(View.GONE);

            Foto1Legenda.setText("");
            Foto1Legenda.setVisibility(View.GONE);
            Foto1Texto.setText("");
            Foto1Texto.setVisibility(View.GONE);
            buttonshareinstafoto1.setVisibility(View.GONE);
            buttonsharefacefoto1.setVisibility(View.GONE);
            buttonsharewhatsfoto1.setVisibility(View.GONE);
            buttonshareallfoto1.setVisibility(View.GONE);
            PlayerView1m.setVisibility(View.GONE);
            AbreFoto1();
            Title.setText(CadastroNome);
        }
    }

    /**
     * Clears the same views as MontaPagina while the next post loads, and fades the photo from
     * alpha 1.0 to 0.1 over 500 ms; ImagesAtualizarTask1 fades it back from 0.3 to 1.0 when the
     * new bitmap arrives.
     */
    public void Shadow() {
        FotoVLegenda.setText("");
        FotoVLegenda.setVisibility(View.GONE);
        FotoVTexto.setText("");
        FotoVTexto.setVisibility(View.GONE);

        Foto1Legenda.setText("");
        Foto1Legenda.setVisibility(View.GONE);
        Foto1Texto.setText("");
        Foto1Texto.setVisibility(View.GONE);

        buttonshareinstafoto1.setVisibility(View.GONE);
        buttonsharefacefoto1.setVisibility(View.GONE);
        buttonsharewhatsfoto1.setVisibility(View.GONE);
        buttonshareallfoto1.setVisibility(View.GONE);
        PlayerView1m.setVisibility(View.GONE);
        View v = findViewById(R.id.buttonFoto1);
        // Looked up by id; this is the same view as buttonFoto1.
        crossfadeOut(v);
    }

    public void AbreFoto1() {

        Log.d("WSX", "************************************** abrefoto1");

        // The three checks are independent; a foto1is outside "0", "1" and "2" leaves every view
        // hidden by MontaPagina. For text-only posts the share-all button stays hidden, so such
        // posts cannot be shared.
        if (foto1is.equals("0")) {
            Log.d("WSX", "APENAS TEXTO");
            // Html.fromHtml(String, int) exists only from API 24 (N), so older devices take the
            // single-argument form with a font tag for the highlighted postadoa header.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String abbrev = "<span style=\"background-color:#f3f402;\">"+postadoa+"</span><br>"+CadastroFoto1Legenda;
                Foto1Legenda.setText(Html.fromHtml(abbrev, Html.FROM_HTML_MODE_LEGACY));
            } else {
                String abbrev ="<font color='#f3f402'>"+postadoa+"</font>"+CadastroFoto1Legenda+"<br>";
                Foto1Legenda.setText(Html.fromHtml(abbrev));
            }
            Foto1Legenda.setText(Html.fromHtml(CadastroFoto1Legenda+"<br>"+postadoa));
            Foto1Legenda.setVisibility(View.VISIBLE);

            Foto1Texto.setText(CadastroFoto1Texto);
            Foto1Texto.setVisibility(View.VISIBLE);

            // Text-only posts show no image area.
            buttonFoto1.setVisibility(View.GONE);
        }
        if (foto1is.equals("1")) {
            Log.d("WSX", "É UMA FOTO");

            // A photo post hides the video's enlarge button, and the video branch hides the
            // photo's, so only one enlarge button shows.
            btAmpliarVideo.setVisibility(View.GONE);

            buttonFoto1.setVisibility(View.VISIBLE);
            // Full address of the photo; the same concatenation is passed to the enlarged view.
            imagem = urlimg + CadastroImg1;
            Log.d("WSX", "Imagem 1 " + imagem);
            // Filled only while imagemcompartilhar is still empty, so it keeps the path of the
            // first photo post shown on this screen.
            if (imagemcompartilhar.equals("")) imagemcompartilhar=CadastroImg1;
            buttonshareallfoto1.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String abbrev = "<span style=\"background-color:#f3f402;\">"+postadoa+"</span><br>"+CadastroFoto1Legenda;
                Foto1Legenda.setText(Html.fromHtml(abbrev, Html.FROM_HTML_MODE_LEGACY));
            } else {
                String abbrev ="<font color='#f3f402'>"+postadoa+"</font><br>"+CadastroFoto1Legenda;
                Foto1Legenda.setText(Html.fromHtml(abbrev));
            }
            Foto1Legenda.setVisibility(View.VISIBLE);

            Foto1Texto.setText(CadastroFoto1Texto);
            Foto1Texto.setVisibility(View.VISIBLE);

            // Downloads on a background thread; the enlarge button appears at once, before the
            // bitmap has arrived.
            new ImagesAtualizarTask1(buttonFoto1).execute(imagem);
            btAmpliarFoto.setVisibility(View.VISIBLE);
        }
        if (foto1is.equals("2")) { //É UM VIDEO
            Log.d("WSX", "É UM VÍDEO");
            Log.d("WSX", "Imagem 1 " + urlimg + CadastroImg1);
            buttonshareallfoto1.setVisibility(View.VISIBLE);
            btAmpliarFoto.setVisibility(View.GONE);

            buttonFoto1.setVisibility(View.GONE);
            PlayerView1m.setVisibility(View.VISIBLE);
            // The player height comes from the server in pixels, for example heightimg1 600 makes
            // the view 600 px tall, while the width stays as set in the layout.
            ViewGroup.LayoutParams params = PlayerView1m.getLayoutParams();
            params.height = Cadastroheighimg1;
            PlayerView1m.setLayoutParams(params);
            PlayerView1m.requestLayout();

            // The controls show no next or previous buttons; moving between posts is left to the
            // arrows.
            PlayerView1m.setShowNextButton(false);
            PlayerView1m.setShowPreviousButton(false);

            // A fresh player for each video post, built with the activity context; MontaPagina has
            // already released the previous one.
            Player1m = new ExoPlayer.Builder(context).build();
            PlayerView1m.setPlayer(Player1m);

            Uri uri = Uri.parse(urlimg + CadastroImg1);
            MediaItem mediaItem = MediaItem.fromUri(uri);
            Player1m.addMediaItem(mediaItem);

            // prepare starts loading the single media item, and play starts playback once it is
            // ready, without a tap.
            Player1m.prepare();
            Player1m.setVolume(5f);
            Player1m.play();

            Log.e("WSX", "PLAYER 1: largura MATCH_PARENT X " + Cadastroheighimg1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String abbrev = "<span style=\"background-color:#f3f402;\">"+postadoa+"</span><br>"+CadastroFoto1Legenda;
                FotoVLegenda.setText(Html.fromHtml(abbrev, Html.FROM_HTML_MODE_LEGACY));
            } else {
                String abbrev ="<font color='#f3f402'>"+postadoa+"</font><br>"+CadastroFoto1Legenda;
                FotoVLegenda.setText(Html.fromHtml(abbrev));
            }
            FotoVLegenda.setVisibility(View.VISIBLE);

            FotoVTexto.setText(CadastroFoto1Texto);
            FotoVTexto.setVisibility(View.VISIBLE);

            btAmpliarVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when the server reported a next post; it releases the player, fades the page out
     * and fetches ordem=proximo, for example proximo 7 gives &ordem=7. This URL carries neither
     * origem nor pushid, and no loading dialog opens. The response replaces ordem, proximo and
     * anterior, so repeated taps keep walking the list.
     */
    public void Proximo() {
        if(proximo>0) {
            PlayersDestroi();
            Shadow();
            URL_WS = conexdb + "services/ret_cadastro_materia.php?cli=" + cli + "&userid=" + userid + "&andautonum=" + andautonum+"&ordem="+proximo;
            TaskJsonLerNovo(URL_WS);
        }
    }

    /**
     * Mirror of Proximo for the previous post, fetching ordem=anterior when anterior is above
     * zero.
     */
    public void Anterior() {
        if(anterior>0) {
            PlayersDestroi();
            Shadow();
            URL_WS = conexdb + "services/ret_cadastro_materia.php?cli=" + cli + "&userid=" + userid + "&andautonum=" + andautonum+"&ordem="+anterior;
            TaskJsonLerNovo(URL_WS);
        }
    }



    /**
     * The hardware back key uses the same path as the on-screen buttons, so the player is released
     * and the push-notification origin is honoured.
     */
    public void onBackPressed() {
        //para botão físico
        ButtonVoltar();
    }

    /**
     * Alert whose ok button leaves the screen through ButtonVoltar.
     */
    public void MensagemAlertaVoltar(String msg) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        bld.setMessage(msg);
        bld.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ButtonVoltar();
            }
        });
        bld.show();
    }

    /**
     * Alert whose ok button only dismisses it.
     */
    public void MensagemAlerta(String title, String msg) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        bld.setTitle(title);
        bld.setMessage(msg);
        bld.setNeutralButton("ok", null);
        bld.show();
    }

    /**
     * First reports the click by passing a registra_click URL to UrlManager.acionarUrl, with cto
     * and nome URL-encoded as UTF-8, a charset every Java platform must support. The origem
     * parameter is the network name from the click handler ("face", "whats", "insta" or "all") and
     * shadows the field. A photo ("1") is saved as a PNG and handed to sharephoto; a video ("2")
     * is shared as a plain-text link through the system chooser.
     */
    public void Sharefoto(String origem, String ref1, String f1, String matid1) {
        String msg;

        URL_WS = conexdb+"services/registra_click.php?objeto=SPH&ref1="+ref1+"&ref2="+origem+"&codcli="+codcli+"&andautonum="+andautonum+"&codguia="+codguia+"&userid="+userid+"&cli="+cli;
        try {
            URL_WS += "&cto=" + URLEncoder.encode(CadastroCto,"utf-8");
            URL_WS += "&nome=" + URLEncoder.encode(CadastroNome,"utf-8");
        } catch (UnsupportedEncodingException e) {
            //do nothing.
        }
        UrlManager.acionarUrl(URL_WS);

        Uri bmpUri;
        if (f1.equals("1")) {
            // getLocalBitmapUri returns null when the view holds no bitmap yet (still loading or
            // failed to load) or when writing the file failed, which leads to the error dialog
            // below.
            bmpUri = getLocalBitmapUri(buttonFoto1);
            msg=CadastroFoto1Texto;
            if (bmpUri != null) {
                if (msg.length() > 255) msg.substring(0, 255);
                try {
                    Intent intent = new Intent(this, sharephoto.class);
                    intent.setAction(Intent.ACTION_MAIN);

                    intent.putExtra("destino", origem);
                    intent.putExtra("fundo", "");
                    // filebitmap is set by getLocalBitmapUri as a side effect, so the path passed
                    // here belongs to the file just written.
                    intent.putExtra("filepath",filebitmap);
                    intent.putExtra("linkshare",linkshare);
                    intent.putExtra("nome", local);
                    intent.putExtra("fone", fone);
                    intent.putExtra("social4", social4);
                    intent.putExtra("legenda", CadastroFoto1Legenda);
                    intent.putExtra("texto", CadastroFoto1Texto);
                    intent.putExtra("logo", logo);

                    startActivity(intent);
                } catch (Exception e) {
                    MensagemAlerta("Erro", "Erro ao abrir:" + e);
                }

            } else {
                Log.d("WSX","Erro ao buscar thumb do mapa");
                MensagemAlerta("Erro","Não foi possível compartilhar, tente novamente.");
            }
        }

        if (f1.equals("2")) {
            try {
                Log.d("WSX CADASTRODETALHE2", "compartilhar share all ok");
                // Keeps the part of linkshare before the first '?' and appends the post id; for
                // example "base?a=1" with matid1 "42" becomes "base?post=42".
                String compartilhealink = linkshare.split("\\?")[0]+"?post="+matid1;
                Log.d("WSX CADASTRODETALHE2", "link compartilhar " + compartilhealink);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, compartilhealink);
                startActivity(Intent.createChooser(intent, "Share via"));
            } catch(Exception e) {
                Log.e("WSX CADASTRODETALHE2",e.toString());
            }
        }

    }

    // Returns the URI path to the Bitmap displayed in specified ImageView
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // Only a BitmapDrawable can be saved; any other drawable, or none at all, returns null at
        // once.
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image to default external storage directory
        Uri bmpUri = null;
        try {
            // Use methods on Context to access package-specific directories on external storage.
            // This way, you don't need to request external read/write permission.

            File file =  new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");

            Log.d("WSX ADMMETADADOS","This way, you don't need to request external read/write permission."+file);

            // PNG is lossless, so the quality value 100 has no effect on the output.
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The authority is the package name plus ".provider", which has to match a
            // FileProvider declared with that authority; each call writes a new file named with
            // the current time in milliseconds.
            bmpUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            filebitmap = file.toString();
            Log.d("WSX", "File share_image:"+filebitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    private void crossfadeOut(View view) {
        // Fades the view from alpha 1.0 to 0.1 over 500 ms; the alpha is left at 0.1 when the
        // animation ends.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.1F);
        objectAnimator.setDuration(500L);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animatorSet.start();
    }

    /**
     * Downloads a bitmap on a new thread and applies it through the view's post, which runs on the
     * UI thread; the WeakReference does not keep the ImageView reachable while the download runs.
     */
    public class ImagesAtualizarTask1
    {
        private final WeakReference<ImageView> imageViewReference;

        public ImagesAtualizarTask1(ImageView imageView) {
            this.imageViewReference = new WeakReference<>(imageView);
        }

        public void execute(final String imagem) {
            new Thread(new Runnable() {
                public void run() {
                    final Bitmap bmp = ImagesAtualizarTask1.this.loadImage(imagem);
                    ImagesAtualizarTask1.this.imageViewReference.get().post(new Runnable() {
                        public void run() {
                            // A failed download gives null, so the view keeps its previous image
                            // and the alpha Shadow left it with.
                            if (bmp != null) {
                                ImagesAtualizarTask1.this.imageViewReference.get().setImageBitmap(bmp);
                                ImagesAtualizarTask1.this.imageViewReference.get().requestLayout();
                                View view = MaisMaterias.this.findViewById(R.id.buttonFoto1);
                                ImagesAtualizarTask1.this.crossfadeIn(view);
                                Log.d("WSX", "requestLayout");
                            }
                        }
                    });
                }
            }).start();
        }

        /**
         * URL.getContent opens the stream that BitmapFactory decodes; any exception, including an
         * undecodable stream, is logged and null is returned.
         */
        private Bitmap loadImage(String imagem) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream((InputStream)(new URL(imagem)).getContent());
            } catch (Exception exception) {
                Log.d("WSX", "erro imagem foto " + exception);
            }
            return bitmap;
        }


        private void crossfadeIn(View view) {
            // Fades the view from alpha 0.3 to 1.0 over 1000 ms.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1.0f);
            objectAnimator.setDuration(1000L);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(objectAnimator);
            animatorSet.start();
        }

    }

    /**
     * One listener for every button: it plays the press animation on the tapped view, then
     * dispatches by id.
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.startAnimation(buttonPressAnimation);
            switch (v.getId()) {
                case R.id.buttonsharefacefoto1:
                    Sharefoto("face","1", foto1is,matid1);
                    break;

                case R.id.buttonsharewhatsfoto1:
                    Sharefoto("whats","1", foto1is,matid1);
                    break;

                case R.id.buttonshareinstafoto1:
                    Sharefoto("insta","1", foto1is,matid1);
                    break;

                case R.id.buttonshareallfoto1:
                    // For a video the share-all button shares the link at once; for a photo it
                    // toggles the three per-network buttons.
                    if(foto1is.equals("2")) {
                        Sharefoto("all", "1", foto1is, matid1);
                    } else {
                        if (isShare1Visible) {
                            buttonshareinstafoto1.setVisibility(View.GONE);
                            buttonsharefacefoto1.setVisibility(View.GONE);
                            buttonsharewhatsfoto1.setVisibility(View.GONE);
                            isShare1Visible = false;
                        } else {
                            buttonshareinstafoto1.setVisibility(View.VISIBLE);
                            buttonsharefacefoto1.setVisibility(View.VISIBLE);
                            buttonsharewhatsfoto1.setVisibility(View.VISIBLE);
                            isShare1Visible = true;
                        }
                    }
                    break;

                case R.id.setaesq:
                    Anterior();
                    break;

                case R.id.setadir:
                    Proximo();
                    break;

                case R.id.btampliarfoto:
                    // The selected icon marks the tap; onResume restores the normal one on return.
                    btAmpliarFoto.setImageResource(R.drawable.ampliarselected);
                    AmpliarFoto();
                    break;

                case R.id.btampliarvideo:
                    btAmpliarVideo.setImageResource(R.drawable.ampliarselected);
                    AmpliarVideo();
                    break;

                case R.id.buttonvoltarpadrao:
                    Log.d("WSX", "buttonvoltarpadrao / OU VOLTAR");
                    ImageButton bt = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
                    bt.setImageResource(R.drawable.arrowpreviousredpressed);
                    try {
                        bancodados.close();
                        ButtonVoltar();
                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Erro ao abrir."+e);
                    }
                    break;
            }
        }
    };

    /**
     * Finishes this screen and opens CadastroDetalhe2 with cadastro_nome built as "09" plus
     * andautonum, for example "123" becomes "09123", plus the share id received in the intent.
     */
    private void CadastroDetalhe() {
        try {
            finish();
            Intent it = new Intent(this, CadastroDetalhe2.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("cadastro_nome","09"+andautonum);
            it.putExtra("origem","PushNotifications");
            it.putExtra("shareid",ShareId);
            startActivity(it);
        } catch (Exception e) {
            Log.d("WSX ABERTURA", "appLinkData Cadastro_Detalhe2_Direto erro "+e);
        }
    }

    /**
     * Releases the player, then finishes; a push-notification launch also opens CadastroDetalhe2,
     * so the user lands on the detail screen instead of leaving the app.
     */
    public void ButtonVoltar() {
        PlayersDestroi();
        finish();
        Log.d("WSX MAIS MATERIAS","Origem "+origem);
        if(origem.equals("PushNotifications")) {
            CadastroDetalhe();
        } else {
            finish();
        }
    }

    /**
     * Pauses rather than releases, so the inline player keeps its position; the full-screen
     * activity gets the media address and orientation, and orientation "H" chooses videoH.
     */
    public void AmpliarVideo() {
        PlayersPausar();

        try {
            Intent it;
            if (orientacao.equals("H")) {
                it = new Intent(this, videoH.class);
            } else {
                it = new Intent(this, videoV.class);
            }
            it.putExtra("uriimg",  urlimg + CadastroImg1);
            it.putExtra("orientacao", orientacao);
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir."+e);
        }
    }

    /**
     * Same as AmpliarVideo, but the Foto activity is always used, whatever the orientation.
     */
    public void AmpliarFoto() {
        PlayersPausar();

        try {
            Intent it = new Intent(this, Foto.class);
            it.putExtra("uriimg",  urlimg + CadastroImg1);
            it.putExtra("orientacao", orientacao);
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir."+e);
        }
    }

    /**
     * Stops playback but keeps the player and its position; with no player it only logs.
     */
    public void PlayersPausar() {
        Log.d("WSX MAISMATERIAS", "PlayersParar");
        if(Player1m != null) {
            Player1m.setPlayWhenReady(false);
            Player1m.pause();
        } else {
            Log.d("WSX","PlayersParar desnecessario, não existe player");
        }
    }

    /**
     * After release the player cannot be used again, so the field is set to null; later calls then
     * skip this block, and AbreFoto1 builds a new player.
     */
    public void PlayersDestroi() {
        Log.d("WSX MAISMATERIAS", "PlayersDestroi");
        if(Player1m != null) {
            Player1m.setPlayWhenReady(false);
            Player1m.stop();
            Player1m.seekTo(0);
            Player1m.release();
            Player1m = null;
        } else {
            Log.d("WSX","PlayersDestroi desnecessario, não existe player");
        }
    }

    /**
     * Builds a dialog that a tap outside cannot cancel and stores it in the static field; each
     * call replaces the stored reference, and closeLoadingDialog acts only on that last one.
     */
    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false); // Impede que o diálogo seja cancelado ao clicar fora dele

        loadingDialog = builder.create();
        loadingDialog.show();
    }

    /**
     * Has no effect when no dialog was stored or it is already dismissed, as after responses to
     * the arrows, which open none.
     */
    public static void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Stays "" unless the screen was opened from a push notification; like every field initializer
     * it runs before onCreate.
     */
    String pushid="";
}
