/*
 * Lets an advertiser edit a voucher layout, which is text laid over a background picture, and save
 * it through a web service. onCreate reads ids, the user id and the server base address from local
 * SQLite databases, then starts JsonLer. When the server answers SUCCESS, AtribuirLayout inflates
 * the layout resource named in the reply and MontaPagina binds the loaded text, sizes, colours,
 * visibility flags and background. Editing goes through focus-driven floating buttons, template
 * and upload lists, a gallery picker and voice input, and all of them write into shared activity
 * fields. Gravar sends those fields as GET parameters. After a SUCCESS reply the window is
 * captured to a JPEG and uploaded by UploadArq, and then the activity finishes.
 */
package br.com.miverio.app54on;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;
import cz.msebera.android.httpclient.protocol.HTTP;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import petrov.kristiyan.colorpicker.ColorPicker;

/**
 * The String flags in this class are compared with equals against one value such as "Y", "SUCCESS"
 * or "SIM". Any other text, including an empty string, falls into the other branch wherever only
 * the positive value is tested.
 */
public class Home_Anunciante_Voucher_Layout extends Activity {
    private static final String TAG = "WSX";
    protected EditText top1center_edit;
    protected EditText top2center_edit;
    protected EditText centrobig_edit;
    protected EditText bottom1left_edit;
    protected EditText bottom1centro_edit;
    protected EditText bottomBigdireita_edit;
    protected EditText rodape1centro_edit;
    protected EditText codigo_edit;
    protected TextView assinatura_edit;
    protected EditText validade_edit;
    protected TextView validade_leg;
    protected EditText validade_edit_digitacao;
    protected TextView buscarimagem_leg;
    protected EditText buscarimagem;
    protected TextView dados;
    /**
     * Copied from the reply's padrao key. A "Y" here, or the msgerrodebug string resource equal to
     * "On", makes checkbox_padrao visible in MontaPagina.
     */
    String padrao = "N";
    /**
     * Becomes "Y" on the first change to the typed expiry date, so the hint toast about the date
     * field shows only once for each activity instance.
     */
    String avisovalidade = "N";
    /**
     * Counts failed AtribuirLayout attempts. Nothing resets it. When it reaches 3 the retries stop
     * and a dialog appears that closes the screen.
     */
    int tentativa = 0;
    private PhotoView mPhotoView;
    private ProgressDialog pd;
    private ProgressDialog pd1;
    ImageButton buttonCod1, buttonCod2, buttonCod3, buttonCod4, buttonCod5, buttonCod6, buttonCod7, buttonCod8, buttonAss1, buttonAss2, buttonAss3, buttonAss4, buttonAss5, buttonAss6, buttonAss7, buttonAss8;
    Button buttonGravar;
    private RelativeLayout paineltop, painelbottom;
    /**
     * Zoom mode flag that buttonZoom toggles. While it is "Y" the PhotoView accepts pinch and drag
     * gestures and every text field is hidden.
     */
    String aplicarzoom = "N";
    String msgerrodebug = "";
    /**
     * Comes from the launching intent. It is stored in temp_varios.texto2 and sent with both the
     * read request and the save request.
     */
    String templateid = "";
    String erroconexao = "";
    /**
     * Holds the ri status of the last layout read or save reply. JsonLer and JsonGravar treat the
     * reply as good only when this equals SUCCESS.
     */
    String ret_info = "";
    /**
     * Shared request URL. Gravar, TakeScreenshot, onActivityResult, JsonLer.onPreExecute and
     * ApagarTask.doInBackground each write it, and the task started next reads it, so a writer
     * must assign it right before starting its own task.
     */
    String URL_WS = "";
    //CONFIG
    String conexdb = "";
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    String nomebancousuario = "Usuario";
    /**
     * Taken from column free1 of the login table, and only when that table holds exactly one row;
     * otherwise it stays empty and is sent empty in every request.
     */
    String userid = "";
    //FIM CONFIG
    String entidadeid = "";
    /**
     * Starts as temp_varios.texto, is replaced by the id in the server reply, and MontaPagina
     * writes that id back to temp_varios.texto. Every later request sends this value.
     */
    String docid = "";
    String novo = "";
    Cursor cursor;
    /**
     * Raw body of the last GetHttp reply. Each JSON reader overwrites it, including readers
     * running on other background tasks at the same time.
     */
    String page;
    /**
     * Name of a layout resource, supplied by the server. AtribuirLayout resolves it at run time
     * with getIdentifier, so the name must match a layout in the app's resources.
     */
    String nomexml = "";
    String top1center = "";
    String top2center = "";
    String centrobig = "";
    String bottom1left = "";
    String bottom1centro = "";
    String bottomBigdireita = "";
    String rodape1centro = "";
    /**
     * The FC fields hold text colours as strings for Color.parseColor, for example "#FF0000". They
     * are loaded from the reply, changed by FonteTrocarCor and sent back encoded in Gravar.
     */
    String FCvalidade = "";
    String FCcodigo = "";
    String FCassinatura = "";
    String FCtop1center = "";
    String FCtop2center = "";
    String FCcentrobig = "";
    String FCbottom1left = "";
    String FCbottom1centro = "";
    String FCbottomBigdireita = "";
    String FCrodape1centro = "";
    /**
     * Base address for background pictures, from a string resource. The reply's URLimgfundo is
     * appended to it, and a list tap appends templates/imagem/ or personal/imagem/ plus the file
     * name.
     */
    String urlimgfotos = "";
    String URLimgfundo = "";
    /**
     * File name of the current background. A tap in either list replaces it, and Gravar sends it
     * as imgfundo.
     */
    String imgfundo = "";
    /**
     * Name of an ImageView.ScaleType taken from the reply. AplicarImagemdeFundo maps the eight
     * known names and leaves the current scale type alone for any other text.
     */
    String imgfundoscale = "";
    String codigo_cupom = "";
    /**
     * Expiry date as typed, in DD/MM/AAAA form. On screen it appears in validade_edit after the
     * prefix "Válido até ", while Gravar sends the bare typed text.
     */
    String validade = "";
    private ScrollView mScrollView;
    private Handler mHandler = new Handler();
    private Home_Anunciante_Voucher_ImgFundo_Adapter mAdapterTemplates;
    private Home_Anunciante_Voucher_Uploads_Adapter mAdapterUploads;
    /**
     * These two lists are the same objects the adapters hold. The list tasks replace their
     * contents on the UI thread and then notify the adapter, so they must not be reassigned.
     */
    private List<Home_Anunciante_Voucher_ImgFundo_Adapter_Model> templatelist = new ArrayList<>();
    private List<Home_Anunciante_Voucher_Uploads_Adapter_Model> uploadslist = new ArrayList<>();
    /**
     * Hand-off slots for the list tasks. The background parse stores a finished list here, and
     * onPostExecute moves it into the shown list and sets the slot back to null.
     */
    private List<Home_Anunciante_Voucher_ImgFundo_Adapter_Model> templatesNovos;
    private List<Home_Anunciante_Voucher_Uploads_Adapter_Model> uploadsNovos;
    RecyclerView recyclerViewTemplates, recyclerViewUploads;
    /**
     * Last template search started by the search watcher. It is kept so that it can be cancelled
     * when the search text shrinks below two characters.
     */
    private AsyncTask TaskBusca;
    ImageButton buttonGaleria, buttonTemplates, buttonUploads, buttonBrilho, buttonZoom, buttonTeclado, btnSpeak_texto, buttonVoltarPadrao, buttonFSizeMais, buttonFSizeMenos, buttonFColor;
    /**
     * Panel flags. At most one of viewtemplates and viewuploads is "Y" at a time, because opening
     * one panel closes the other.
     */
    String viewtemplates = "N";
    String viewuploads = "N";
    /**
     * Help texts read from the first element of the uploads and templates replies. They are shown
     * in instrucoes_text while the matching panel is open and cleared when it closes.
     */
    String instrucoes_uploads = "";
    String instrucoes_templates = "";
    String texto_busca = "";
    /**
     * Only the value "1" lets the search watcher start template searches. This class never assigns
     * it again, so automatic search stays on.
     */
    String buscarautomatico = "1";
    /**
     * Length and text of the last filter JsonTemplates sent. The search watcher compares new text
     * against them to decide whether to search at once, wait, or skip.
     */
    int ultbuscacomp = 0;
    String ultbuscatxt = "";
    TextView instrucoes_text;
    TextView leg_uploads;
    TextView leg_templates;
    TextView leg_brilho;
    TextView leg_zoom;
    /**
     * Background opacity step from 0 to 10. The alpha is brilho / 10, and the button icon is the
     * drawable named bt_brilho followed by the step number.
     */
    int brilho = 0;
    /**
     * Signature text from the reply. MontaPagina shows it padded with two spaces on each side, and
     * Gravar does not send it back.
     */
    String assinatura = "";
    /**
     * Style codes "1" to "8", set by the eight style buttons of each kind. AssinaturaEstiloAplica
     * and CodigoEstiloAplica use them to choose background drawables.
     */
    String assestilo = "";
    String codestilo = "";
    /**
     * Text sizes passed to setTextSize, which reads them as scaled pixels. Each plus or minus tap
     * changes the focused field's value by one, and Gravar sends them as plain integers.
     */
    int FSassinatura, FScodigo, FSvalidade;
    int FStop1center, FStop2center, FScentrobig, FSbottom1left, FSbottom1centro, FSbottomBigdireita, FSrodape1centro;
    /**
     * Visibility flags for the seven free text areas, from the reply. CamposVisiveisYN shows a
     * field only for exactly "Y".
     */
    String YNtop1center = "";
    String YNtop2center = "";
    String YNcentrobig = "";
    String YNbottom1left = "";
    String YNbottom1centro = "";
    String YNbottomBigdireita = "";
    String YNrodape1centro = "";
    /**
     * Keyboard state as this class tracks it. The floating-button helpers also set it on every
     * focus change, so it follows focus as well as the keyboard button.
     */
    String teclado = "N";
    String edittextemuso = "0";
    /**
     * Inclusion flags for the signature, the code and the expiry date. They are sent on save as
     * ia, ic and iv, and the three checkboxes rewrite them.
     */
    String incluir_assinatura = "";
    String incluir_codigo = "";
    String incluir_validade = "";
    /**
     * Sent as pt with both the save request and the screenshot upload. Only checkbox_padrao
     * changes it.
     */
    String padraotemplate = "N";
    CheckBox checkbox_assinatura, checkbox_codigo, checkbox_validade, checkbox_padrao;
    ProgressBar progressbar;
    ImageView Waiting;
    String campo = "";
    String estado = "";
    String comando = "";
    /**
     * Free text from the reply's dadosdolayout key, shown as-is in the dados view.
     */
    String dadosdolayout = "";
    /**
     * imgtroca and comando come from the launching intent and go only into the first JsonLer
     * request. That request's onPreExecute empties both, so a reload after an upload sends them
     * empty.
     */
    String imgtroca = "";
    // color picker
    String ultimacorselecionada = "";
    /**
     * Rebuilt on every colour button tap, with colorsHexList from the vouchercores array resource
     * as its palette.
     */
    ColorPicker colorPicker;
    ArrayList colorsHexList;
    // fim color picker
    private Matrix mCurrentDisplayMatrix = null;
    //TROCA DE FUNDO
    String imgfundomatrix = "";
    //FIM TROCA DE FUNDO
    //INI ATTACHERS GLIDE
    Float imgmatrixleft = (float)0;
    /**
     * imgmatrixtop and the three fields around it hold the corners of the saved image rectangle
     * read from the reply. AplicarImagemdeFundo maps the view rectangle onto them to rebuild the
     * saved zoom.
     */
    Float imgmatrixtop = (float)0;
    Float imgmatrixright = (float)0;
    Float imgmatrixbottom = (float)0;
    //FIM ATTACHERS GLIDE
    String etapazoom = "";
    //INI ARQUIVO
    String mPath;
    /**
     * File that UploadArq sends, set together with mPath by TakeScreenshot or onActivityResult. It
     * must be assigned before new UploadArq() runs, because the task copies it when it is built.
     */
    File imageFile;
    //FIM ARQUIVO
    private final int REQ_CODE_SPEECH_INPUT = 100;
    String campo_ouvir = "";
    //mascara DD/MM/AAAA para a digitacao da validade
    private TextWatcher mDateEntryWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This watcher is the input mask for validade_edit_digitacao. It inserts the slashes
            // of DD/MM/AAAA after the day and after the month and checks each part as it is
            // completed. Calling setText from here re-enters onTextChanged with the new text;
            // "12/" has length 3, which matches no branch, so the nesting stops there.
            String working = s.toString();
            boolean isValid = true;
            // Runs only when a character was added with nothing replaced (before == 0), so
            // deleting never adds a slash back. Example: typing the second digit of "12" gives day
            // 12, which is within 1 to 31, and the text becomes "12/" with the cursor at the end.
            if (working.length() == 2 && before == 0) {
                if (Integer.parseInt(working) >= 1 && Integer.parseInt(working) <= 31) {
                    working += "/";
                    validade_edit_digitacao.setText(working);
                    validade_edit_digitacao.setSelection(working.length());
                }
                else {isValid = false;}
            }
            else if (working.length() == 5 && before == 0) {
                // For "12/05" the month is substring(3, 5) = "05", which parses to 5 and is within
                // 1 to 12, so the text becomes "12/05/".
                String enteredMonth = working.substring(3, 5);
                Log.d("WSX", "*******************  enteredMonth " + enteredMonth);
                if (Integer.parseInt(enteredMonth) >= 1 && Integer.parseInt(enteredMonth) <= 12) {
                    working += "/";
                    validade_edit_digitacao.setText(working);
                    validade_edit_digitacao.setSelection(working.length());
                }
                else {isValid = false;}
            }
            else if (working.length() == 10 && before == 0) {
                // For "12/05/2030" the year is substring(6) = "2030". A year below the current
                // calendar year marks the entry invalid, and the current year itself is accepted.
                String enteredYear = working.substring(6);
                Log.d("WSX", "*******************  enteredYear " + enteredYear);
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                if (Integer.parseInt(enteredYear) < currentYear) {isValid = false;}
            }
            // Any text shorter than ten characters keeps the error hint, so the hint shows during
            // typing. It clears only when a full date has passed the check made for its last step.
            if (working.length() != 10 || !isValid) {
                validade_edit_digitacao.setError("Entre uma data válida:\nDD/MM/AAAA");
            }
            else {
                validade_edit_digitacao.setError(null);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate reads local state in a fixed order: templateid is stored first, then docid,
        // entidadeid, the server base and the user id are read. All of this happens before JsonLer
        // builds its URL from those fields in onPreExecute.
        super.onCreate(savedInstanceState);
        Log.e("WSX ACTITIVY", "********************* Home_Anunciante_Voucher_Layout");
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // The loading dialog stays on screen until MontaPagina dismisses it at the end of a
        // successful layout build.
        pd = new ProgressDialog(this,R.style.EcomStyledDialog);pd.setMessage("Carregando Layout...");pd.show();
        urlimgfotos = getString(R.string.urlimgvoucher);
        // getStringExtra gives null for a missing extra. String.valueOf and urlParam turn that
        // null into the text "null" when it is stored or sent.
        imgtroca = getIntent().getStringExtra("imgtroca");
        comando = getIntent().getStringExtra("comando");
        templateid = getIntent().getStringExtra("templateid");
        // The UPDATE has no WHERE clause, so templateid lands in texto2 of every temp_varios row.
        // The finally block closes the database even if execSQL throws.
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            String sql = "UPDATE temp_varios SET texto2=?";
            bancodados.execSQL(sql, new Object[]{String.valueOf(templateid)});
        }
        finally {bancodados.close();}
        ////////////////////////////////////////////////
        try {
            // Only the first row of temp_varios is read. On an empty table moveToFirst fails,
            // getString throws, and the catch only logs, so docid and entidadeid stay empty.
            bancodados = openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select texto,texto1 from temp_varios", null);
            cursor.moveToFirst();
            //pegar docid
            docid = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
            //pegar entidadeid
            entidadeid = cursor.getString(cursor.getColumnIndexOrThrow("texto1"));
        }
        catch (Exception e){Log.d("WSX", "Erro ao buscar temp_varios");}
        finally {bancodados.close();}
        // conexdb comes from the config table. If it cannot be read it stays empty, and every
        // later URL then starts directly with the services path.
        try {
            bancodados = openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            //pegar
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }
        catch (Exception e){Log.d("WSX", "Erro ao buscar CONEXDB");}
        finally {bancodados.close();}
        // userid stays empty unless the login table has exactly one row. A read failure shows a
        // dialog, but onCreate still goes on to start JsonLer.
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario,Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login", null);
            if (cursor.getCount() == 1){
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
                }
        catch (Exception e){MensagemAlerta("Erro","Erro interno, relate erro nº 1: " + e);}
        finally {bancodadosusuario.close();}
        // Everything that follows depends on this task. Its onPostExecute either calls
        // AtribuirLayout or shows the dialog that closes the screen.
        JsonLer JsonLer = new JsonLer();JsonLer.execute();
     }
    /**
     * Inflates the layout named by nomexml and builds the page. getIdentifier returns 0 for an
     * unknown name, which makes setContentView throw; that exception, or any from MontaPagina,
     * schedules a retry 3 seconds later. Trace: failures 1 and 2 retry, and failure 3 sets
     * tentativa to 3 and shows the closing dialog, so at most three attempts run.
     */
    public void AtribuirLayout(){
        try {
            int resID = getResources().getIdentifier(nomexml, "layout",getPackageName());
                            setContentView(resID);
                            MontaPagina();
                        }
        catch (Exception e){
            tentativa = tentativa + 1;
            Log.d("WSX", "ERRO Aplicando layout: voucher_layout_5: Tentativa:"+tentativa+" "+e.getMessage());
                                // The retry runs through mHandler on the UI thread. Each retry
                                // calls setContentView again, so views that a failed MontaPagina
                                // bound only partly are replaced.
                                mHandler.postDelayed(new Runnable(){public void run() {
                                    if (tentativa == 3){
                                        MensagemAlertaVoltar("Houve um erro ao abrir o layout, tente novamente.");
                                    }
                                    else {
                                          AtribuirLayout();
                                    }
                                           }
                                }, 3000);
                }
    }
    /**
     * Binds the freshly inflated layout to the values JsonLerFile loaded. It must run after
     * setContentView, because every findViewById here looks up views of the new layout, and it
     * runs again after each reload.
     */
    public void MontaPagina() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            // Writes the docid from the server reply back into temp_varios.texto of every row, so
            // the next onCreate starts from that id.
            String sql = "UPDATE temp_varios SET texto=?";
            bancodados.execSQL(sql, new Object[]{String.valueOf(docid)});
        }
        finally {bancodados.close();}
        // ini ATTACHERS GLIDE
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        // The PhotoView starts disabled so it ignores gestures. buttonZoom enables it only while
        // zoom mode is on.
        mPhotoView = (PhotoView) findViewById(R.id.ImgFundo);
        mPhotoView.setOnMatrixChangeListener(new MatrixChangeListener());
        mPhotoView.setEnabled(false);
        // The background is loaded before the lists and fields are bound, because
        // AplicarImagemdeFundo needs only mPhotoView and the values from the reply.
        AplicarImagemdeFundo();
        // fim ATTACHERS GLIDE
        /////////////////////////////// recyclerviewhorizontal ///////////
        recyclerViewTemplates = (RecyclerView) findViewById(R.id.recyclerViewTemplates);
        // New adapters are built over the long-lived lists, so after a reload they show whatever
        // the list tasks last put into those lists.
        mAdapterTemplates = new Home_Anunciante_Voucher_ImgFundo_Adapter(templatelist);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getApplicationContext());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewTemplates.setLayoutManager(horizontalLayoutManager);
        recyclerViewTemplates.setItemAnimator(new DefaultItemAnimator());
        recyclerViewTemplates.setAdapter(mAdapterTemplates);
        /////////////////////////////// recyclerviewhorizontal uploads ///////////
        recyclerViewUploads = (RecyclerView) findViewById(R.id.recyclerViewUploads);
        mAdapterUploads = new Home_Anunciante_Voucher_Uploads_Adapter(uploadslist);
        LinearLayoutManager horizontalLayoutManagerUploads = new LinearLayoutManager(getApplicationContext());
        horizontalLayoutManagerUploads.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewUploads.setLayoutManager(horizontalLayoutManagerUploads);
        recyclerViewUploads.setItemAnimator(new DefaultItemAnimator());
        recyclerViewUploads.setAdapter(mAdapterUploads);
        //botões de assinatura / corpo
        buttonAss1 = (ImageButton) findViewById(R.id.buttonAss1);
        buttonAss2 = (ImageButton) findViewById(R.id.buttonAss2);
        buttonAss3 = (ImageButton) findViewById(R.id.buttonAss3);
        buttonAss4 = (ImageButton) findViewById(R.id.buttonAss4);
        buttonAss5 = (ImageButton) findViewById(R.id.buttonAss5);
        buttonAss6 = (ImageButton) findViewById(R.id.buttonAss6);
        buttonAss7 = (ImageButton) findViewById(R.id.buttonAss7);
        buttonAss8 = (ImageButton) findViewById(R.id.buttonAss8);
        //botões de código
        buttonCod1 = (ImageButton) findViewById(R.id.buttonCod1);
        buttonCod2 = (ImageButton) findViewById(R.id.buttonCod2);
        buttonCod3 = (ImageButton) findViewById(R.id.buttonCod3);
        buttonCod4 = (ImageButton) findViewById(R.id.buttonCod4);
        buttonCod5 = (ImageButton) findViewById(R.id.buttonCod5);
        buttonCod6 = (ImageButton) findViewById(R.id.buttonCod6);
        buttonCod7 = (ImageButton) findViewById(R.id.buttonCod7);
        buttonCod8 = (ImageButton) findViewById(R.id.buttonCod8);

        // Gravar hides these panels and the scroll view, and PrepararTelaParaEditar shows the
        // panels again.
        paineltop = (RelativeLayout) findViewById(R.id.paineltop);
        painelbottom = (RelativeLayout) findViewById(R.id.painelbottom);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        //botão gravar
        buttonGravar = (Button) findViewById(R.id.buttongravar);

        //botao galeria
        buttonGaleria = (ImageButton) findViewById(R.id.buttonGaleria);
        buttonGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbrirGaleria();
            }
        });
        //botao templates
        buttonUploads = (ImageButton) findViewById(R.id.buttonUploads);
        buttonTemplates = (ImageButton) findViewById(R.id.buttonTemplates);
        leg_brilho = (TextView) findViewById(R.id.leg_brilho);
        leg_templates = (TextView) findViewById(R.id.leg_templates);
        leg_uploads = (TextView) findViewById(R.id.leg_uploads);
        leg_zoom = (TextView) findViewById(R.id.leg_zoom);
        buttonBrilho = (ImageButton) findViewById(R.id.buttonBrilho);
        buttonZoom = (ImageButton) findViewById(R.id.buttonZoom);
        buttonTeclado = (ImageButton) findViewById(R.id.buttonTeclado);
        btnSpeak_texto = (ImageButton) findViewById(R.id.btnSpeak_texto);
        buttonFSizeMais = (ImageButton) findViewById(R.id.buttonFsizeMais);
        buttonFSizeMenos = (ImageButton) findViewById(R.id.buttonFsizeMenos);
        buttonFColor = (ImageButton) findViewById(R.id.buttonFColor);
        instrucoes_text = (TextView) findViewById(R.id.instrucoes);
        //botao voltar
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        // The back button only finishes the activity. Nothing is saved on the way out.
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {Sair();}
        });
        //CAMPOS
        assinatura_edit = (TextView) findViewById(R.id.assinatura_edit);
        codigo_edit = (EditText) findViewById(R.id.codigo_edit);
        validade_leg = (TextView) findViewById(R.id.validade_leg);
        validade_edit_digitacao = (EditText) findViewById(R.id.validade_edit_digitacao);
        validade_edit = (EditText) findViewById(R.id.validade_edit);
        buscarimagem_leg = (TextView) findViewById(R.id.buscarimagem_leg);
        buscarimagem = (EditText) findViewById(R.id.buscarimagem);
        dados = (TextView) findViewById(R.id.dados);
        top1center_edit = (EditText) findViewById(R.id.top1center);
        top2center_edit = (EditText) findViewById(R.id.top2center);
        centrobig_edit = (EditText) findViewById(R.id.centrobig);
        bottom1left_edit = (EditText) findViewById(R.id.bottom1left);
        bottom1centro_edit = (EditText) findViewById(R.id.bottom1centro);
        bottomBigdireita_edit = (EditText) findViewById(R.id.bottomBigdireita);
        rodape1centro_edit = (EditText) findViewById(R.id.rodape1centro);
        assinatura_edit = (TextView) findViewById(R.id.assinatura_edit);
        //CAMPOS VISIVEIS
        CamposVisiveisYN();
        //CAMPOS VALUES
        codigo_edit.setText(codigo_cupom);
        validade_edit.setText("Válido até " + validade);
        // All field values are set before addListenerOnButton attaches the watchers. Loading them
        // therefore neither runs the date mask nor shows the one-time toast.
        validade_edit_digitacao.setText(validade);
        // The signature is padded with two spaces on each side, so its style background extends
        // past the text.
        assinatura_edit.setText("  " + assinatura + "  ");
        top1center_edit.setText(top1center);
        top2center_edit.setText(top2center);
        centrobig_edit.setText(centrobig);
        bottom1left_edit.setText(bottom1left);
        bottom1centro_edit.setText(bottom1centro);
        bottomBigdireita_edit.setText(bottomBigdireita);
        rodape1centro_edit.setText(rodape1centro);
        //TAMANHO FONTES
        codigo_edit.setTextSize(FScodigo);
        // setTextSize(float) reads the value as scaled pixels, so an FS value of 18 shows as 18sp.
        validade_edit.setTextSize(FSvalidade);
        assinatura_edit.setTextSize(FSassinatura);
        top1center_edit.setTextSize(FStop1center);
        top2center_edit.setTextSize(FStop2center);
        centrobig_edit.setTextSize(FScentrobig);
        bottom1left_edit.setTextSize(FSbottom1left);
        bottom1centro_edit.setTextSize(FSbottom1centro);
        bottomBigdireita_edit.setTextSize(FSbottomBigdireita);
        rodape1centro_edit.setTextSize(FSrodape1centro);
        //COR FONTE
        codigo_edit.setTextColor(Color.parseColor(FCcodigo));
        // Color.parseColor throws for text it cannot parse. Such an exception ends MontaPagina and
        // counts as a failed AtribuirLayout attempt.
        validade_edit.setTextColor(Color.parseColor(FCvalidade));
        assinatura_edit.setTextColor(Color.parseColor(FCassinatura));
        top1center_edit.setTextColor(Color.parseColor(FCtop1center));
        top2center_edit.setTextColor(Color.parseColor(FCtop2center));
        centrobig_edit.setTextColor(Color.parseColor(FCcentrobig));
        bottom1left_edit.setTextColor(Color.parseColor(FCbottom1left));
        bottom1centro_edit.setTextColor(Color.parseColor(FCbottom1centro));
        bottomBigdireita_edit.setTextColor(Color.parseColor(FCbottomBigdireita));
        rodape1centro_edit.setTextColor(Color.parseColor(FCrodape1centro));
        // checkbox_padrao is left at its layout visibility unless the condition below shows it.
        checkbox_assinatura = (CheckBox) findViewById(R.id.checkbox_assinatura);
        checkbox_codigo = (CheckBox) findViewById(R.id.checkbox_codigo);
        checkbox_validade = (CheckBox) findViewById(R.id.checkbox_validade);
        checkbox_padrao = (CheckBox) findViewById(R.id.checkbox_padrao);
        // The default-template checkbox appears when the debug string resource is "On" or the
        // layout is marked padrao "Y".
        if ((msgerrodebug.equals("On")) || (padrao.equals("Y"))) {
            checkbox_padrao.setVisibility(View.VISIBLE);
        }
        // The styles are applied directly here. The checkboxes below are set before
        // addListenerOnButton attaches their listeners, so setting them does not run those
        // listeners; the expiry views are toggled by hand instead.
        CodigoEstiloAplica();
        AssinaturaEstiloAplica();
        //checkbox assinatura
        if (incluir_assinatura.equals("Y")) {checkbox_assinatura.setChecked(true);}
        else {checkbox_assinatura.setChecked(false);}
        //checkbox codigo
        if (incluir_codigo.equals("Y")) {checkbox_codigo.setChecked(true);}
        else {checkbox_codigo.setChecked(false);}
        //checkbox validade
        if (incluir_validade.equals("Y")) {checkbox_validade.setChecked(true);
                                           validade_leg.setVisibility(View.VISIBLE);
                                           validade_edit_digitacao.setVisibility(View.VISIBLE);}
        else {checkbox_validade.setChecked(false);
              validade_leg.setVisibility(View.GONE);
              validade_edit_digitacao.setVisibility(View.GONE);}
        // dados shows the reply's dadosdolayout text unchanged.
        dados.setText(dadosdolayout);
        //pegar brilho do BD
        buttonBrilho.setImageResource(getApplicationContext().getResources().getIdentifier("bt_brilho" + brilho, "drawable", getApplicationContext().getPackageName()));
        //recycler
        buscarimagem.addTextChangedListener(new SugestaoTextWatcher(buscarimagem));
        // The empty filter loads the unfiltered template list. It also resets ultbuscacomp to 0
        // and ultbuscatxt to "" in doInBackground.
        new JsonTemplates().execute("");
        new JsonUploads().execute();
        //cores
        Resources res = context.getResources();String[] colors = res.getStringArray(R.array.vouchercores);
        colorsHexList = new ArrayList();for (int i = 0; i < colors.length; i++){colorsHexList.add(colors[i]);}
        //prepara botoes
        addListenerOnButton();
        // Reached only when every binding step above succeeded; a failure earlier leaves the
        // dialog up while AtribuirLayout retries.
        pd.dismiss();
        }
    /**
     * Shows the floating editing buttons when a text field gains focus. All four helpers set
     * teclado, which OpenCloseTeclado reads to decide whether a tap closes or opens the keyboard.
     */
    public void BotoesFlutuantesOn (){Log.d("WSX","BotoesFlutuantesOn");teclado = "Y";buttonTeclado.setVisibility(View.VISIBLE);btnSpeak_texto.setVisibility(View.VISIBLE);
                                      buttonFColor.setVisibility(View.VISIBLE);buttonFSizeMenos.setVisibility(View.VISIBLE);buttonFSizeMais.setVisibility(View.VISIBLE);}
    public void BotoesFlutuantesOff(){Log.d("WSX","BotoesFlutuantesOff");teclado = "N";buttonTeclado.setVisibility(View.GONE);btnSpeak_texto.setVisibility(View.GONE);
                                      buttonFColor.setVisibility(View.GONE);buttonFSizeMenos.setVisibility(View.GONE);buttonFSizeMais.setVisibility(View.GONE);}
    /**
     * The "2" variants leave out the keyboard and speech buttons. Only the signature focus
     * listener uses them.
     */
    public void BotoesFlutuantes2On() {Log.d("WSX","BotoesFlutuante2sOn");teclado = "Y";buttonFColor.setVisibility(View.VISIBLE);buttonFSizeMenos.setVisibility(View.VISIBLE);buttonFSizeMais.setVisibility(View.VISIBLE);}
    public void BotoesFlutuantes2Off() {Log.d("WSX","BotoesFlutuantes2Off");teclado = "N";buttonFColor.setVisibility(View.GONE);buttonFSizeMenos.setVisibility(View.GONE);buttonFSizeMais.setVisibility(View.GONE);}
    public void ColorPicker(){
        colorPicker = new ColorPicker(this);
        colorPicker.setColors(colorsHexList);
        // ultimacorselecionada holds the last colour as "#RRGGBB"; when it is set, the picker
        // opens with that colour marked as the default.
        if (!ultimacorselecionada.equals("")){colorPicker.setDefaultColorButton(Color.parseColor(ultimacorselecionada));}
        colorPicker.show();
        // The listener is attached after show(). The choice is applied later, when the user picks,
        // to whichever field still has focus.
        colorPicker.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
            @Override
            public void onChooseColor(int position, int color) {
                String hexcolor = "";
                Log.d("WSX", "colorpicker cor escolhida " +color);
                // A color value of 0 is treated as "nothing chosen" and reuses the last color. If
                // there is none, hexcolor stays "" and the field keeps its color.
                if (color == 0){ //sem cor escolhida, reaproveita a ultima
                    if (!ultimacorselecionada.equals("")) {hexcolor = ultimacorselecionada;
                        Log.d("WSX", "nao obteve a cor, pega a ultima..." + hexcolor);}
                }
                else{
                    // The mask keeps the low 24 bits and drops alpha. Example: color 0xFFFF8000
                    // becomes "#FF8000".
                    hexcolor = String.format("#%06X", (0xFFFFFF & color));
                    Log.d("WSX", "obteve a cor..." + hexcolor);}
                //atualizando ultimacorselecionada
                ultimacorselecionada = hexcolor;
                // An empty hexcolor, which happens when the colour is 0 and nothing was picked
                // before, changes no field.
                if (!hexcolor.equals("")) {FonteTrocarCor(hexcolor);}
            }

            @Override
            public void onCancel(){
                Log.d("WSX", "colorpicker OnCancel");
            }
        });
    }
    /**
     * Each of the seven text areas is VISIBLE only for exactly "Y" and GONE for anything else,
     * including an empty flag. MontaPagina and the end of zoom mode both call this.
     */
    public void CamposVisiveisYN(){
        Log.d("WSX", "CamposVisiveisYN, aplicando nos campos");
        //visibilidade de todos os campos
        if (YNtop1center.equals("Y")) {top1center_edit.setVisibility(View.VISIBLE);}
        else {top1center_edit.setVisibility(View.GONE);}
        if (YNtop2center.equals("Y")) {top2center_edit.setVisibility(View.VISIBLE);}
        else {top2center_edit.setVisibility(View.GONE);}
        if (YNcentrobig.equals("Y")) {centrobig_edit.setVisibility(View.VISIBLE);}
        else {centrobig_edit.setVisibility(View.GONE);}
        if (YNbottom1left.equals("Y")) {bottom1left_edit.setVisibility(View.VISIBLE);}
        else {bottom1left_edit.setVisibility(View.GONE);}
        if (YNbottom1centro.equals("Y")) {bottom1centro_edit.setVisibility(View.VISIBLE);}
        else {bottom1centro_edit.setVisibility(View.GONE);}
        if (YNbottomBigdireita.equals("Y")) {bottomBigdireita_edit.setVisibility(View.VISIBLE);}
        else {bottomBigdireita_edit.setVisibility(View.GONE);}
        if (YNrodape1centro.equals("Y")) {rodape1centro_edit.setVisibility(View.VISIBLE);}
        else {rodape1centro_edit.setVisibility(View.GONE);}
        // Signature, code and expiry follow the incluir_ flags rather than YN fields; these are
        // the same flags the checkboxes write.
        if (incluir_assinatura.equals("Y")) {assinatura_edit.setVisibility(View.VISIBLE);}
        else {assinatura_edit.setVisibility(View.GONE);}
        if (incluir_codigo.equals("Y")) {codigo_edit.setVisibility(View.VISIBLE);}
        else {codigo_edit.setVisibility(View.GONE);}
        if (incluir_validade.equals("Y")) {validade_edit.setVisibility(View.VISIBLE);}
        else {validade_edit.setVisibility(View.GONE);}
        //fim visibilidade de todos os campos
        RemoverFocoTodosCampos();
    }
    /**
     * Undoes what Gravar hid. Every field gets the editing background back, which also replaces
     * the signature and code style backgrounds, and both panels return. It runs after a failed
     * save or upload.
     */
    public void PrepararTelaParaEditar(){
        Log.d("WSX", "PrepararTelaParaEditar iniciando, trazendo a edição de volta");
        top1center_edit.setBackgroundResource(R.drawable.edit_text_voucher_layout);
        top2center_edit.setBackgroundResource(R.drawable.edit_text_voucher_layout);
        centrobig_edit.setBackgroundResource(R.drawable.edit_text_voucher_layout);
        bottom1left_edit.setBackgroundResource(R.drawable.edit_text_voucher_layout);
        bottom1centro_edit.setBackgroundResource(R.drawable.edit_text_voucher_layout);
        bottomBigdireita_edit.setBackgroundResource(R.drawable.edit_text_voucher_layout);
        rodape1centro_edit.setBackgroundResource(R.drawable.edit_text_voucher_layout);
        codigo_edit.setBackgroundResource(R.drawable.edit_text_voucher_layout);
        assinatura_edit.setBackgroundResource(R.drawable.edit_text_voucher_layout);
        validade_edit.setBackgroundResource(R.drawable.edit_text_voucher_layout);
        paineltop.setVisibility(View.VISIBLE);
        painelbottom.setVisibility(View.VISIBLE);
     }
    /**
     * Second save step, run 3 seconds after a SUCCESS save reply, while the screen is still
     * stripped of panels and field backgrounds. It captures the window, writes the image to a file
     * and uploads it as VOUCHER.
     */
    private void TakeScreenshot() {
        Log.d("WSX", "Iniciando TakeScreenshot ...");
        Log.d("WSX", "Realizando uma captura da tela (TakeScreenshot)");
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());
        try {
            // The same file name is used on every save, so each capture overwrites the previous
            // one. If getExternalFilesDir returns null, the toString call throws, the Throwable
            // catch only prints the trace, and no upload starts.
            mPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+ "/" + "Voucher" + ".jpg";
            // create bitmap screen capture
            View v1 = getWindow().getDecorView().getRootView();
            // The drawing cache is switched on only long enough to copy it into a new Bitmap, so
            // the cache can be turned off right after.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            OutputStream fout = null;
            imageFile = new File(mPath);
            fout = new FileOutputStream(imageFile);
            // grava o bitmap no arquivo
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
            // The upload goes to savetofilevoucher with the user, the document and the pt flag.
            // The image itself travels in the multipart body built by UploadArq.
            URL_WS = conexdb + "services/adm/savetofilevoucher.php?userid=" + urlParam(userid) + "&docid=" + urlParam(docid);
            URL_WS = URL_WS + "&pt=" + padraotemplate;
            Log.d("WSX", "URL_WS "+URL_WS);
            // tipodeupload must be set before the upload, because UploadArq.onPostExecute reads it
            // to choose between finishing the screen and reloading the page.
            tipodeupload = "VOUCHER";
            Log.d("WSX", "Após capturar tela, comando NÃO É COMPARTILHAR, vai para UploadArq ...");
            Log.d("WSX", "Tipo de upload (tipodeupload) é VOUCHER ...");
            // mPath and imageFile were both set above, before the task is constructed, because the
            // task reads imageFile in its field initializer and mPath in doInBackground.
            UploadArq uploadarq = new UploadArq();uploadarq.execute();}
        catch (Throwable e) {e.printStackTrace();}
    }
    /**
     * Chooses the signature background from assestilo "1" to "8". Any other code leaves the
     * current background, and the focus listener swaps it for the editing background while the
     * signature has focus.
     */
    public void AssinaturaEstiloAplica(){
        switch (assestilo){
            case "1": assinatura_edit.setBackgroundResource(R.drawable.efeito_azul_half_rounded);break;
            case "2": assinatura_edit.setBackgroundResource(R.drawable.efeito_vermelho_half_rounded);break;
            case "3": assinatura_edit.setBackgroundResource(R.drawable.efeito_preto_half_rounded);break;
            case "4": assinatura_edit.setBackgroundResource(R.drawable.efeito_preto_square);break;
            case "5": assinatura_edit.setBackgroundResource(R.drawable.efeito_transparente_rounded);break;
            case "6": assinatura_edit.setBackgroundResource(R.drawable.efeito_vazado_sem_contorno);break;
            case "7": assinatura_edit.setBackgroundResource(R.drawable.efeito_amarelo_half_rounded);break;
            case "8": assinatura_edit.setBackgroundResource(R.drawable.efeito_verde_half_rounded);break;}
        }
    /**
     * Same scheme as the signature. Here codes 1, 2, 3, 7 and 8 use the fully rounded drawables
     * rather than the half-rounded ones.
     */
    public void CodigoEstiloAplica(){
        switch (codestilo){
            case "1": codigo_edit.setBackgroundResource(R.drawable.efeito_azul_rounded);break;
            case "2": codigo_edit.setBackgroundResource(R.drawable.efeito_vermelho_rounded);break;
            case "3": codigo_edit.setBackgroundResource(R.drawable.efeito_preto_rounded);break;
            case "4": codigo_edit.setBackgroundResource(R.drawable.efeito_preto_square);break;
            case "5": codigo_edit.setBackgroundResource(R.drawable.efeito_transparente_rounded);break;
            case "6": codigo_edit.setBackgroundResource(R.drawable.efeito_vazado_sem_contorno);break;
            case "7": codigo_edit.setBackgroundResource(R.drawable.efeito_amarelo_rounded);break;
            case "8": codigo_edit.setBackgroundResource(R.drawable.efeito_verde_rounded);break;}
        }
    /**
     * Wires every listener once the page is bound. It must run after MontaPagina's findViewById
     * calls and value setting, or the fields would be null or the watchers would fire while values
     * load.
     */
    public void addListenerOnButton() {
        // Two watchers end up on this field: the mask added here, and the mirror added further
        // down that copies the text into validade_edit.
        validade_edit_digitacao.addTextChangedListener(mDateEntryWatcher);
        //checkboxes
        this.checkbox_assinatura.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box writes the flag and re-applies the style before the signature
                // becomes visible. Unchecking only hides the signature, so its style code is kept
                // for later.
                if (isChecked) {
                    incluir_assinatura = "Y";
                    AssinaturaEstiloAplica();
                    assinatura_edit.setVisibility(View.VISIBLE);
                } else {
                    incluir_assinatura = "N";
                    assinatura_edit.setVisibility(View.GONE);
                }
            }
        });
        this.checkbox_codigo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {incluir_codigo = "Y";
                                codigo_edit.setVisibility(View.VISIBLE);}
                else {incluir_codigo = "N";
                     codigo_edit.setVisibility(View.GONE);}
            }
        });
        this.checkbox_validade.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {incluir_validade = "Y";
                                validade_edit.setVisibility(View.VISIBLE);
                                validade_edit_digitacao.setVisibility(View.VISIBLE);
                                validade_leg.setVisibility(View.VISIBLE);
                                }
                else {incluir_validade  = "N";
                      validade_edit.setVisibility(View.GONE);
                      validade_edit_digitacao.setVisibility(View.GONE);
                      validade_leg.setVisibility(View.GONE);
                }
            }
        });
        // padraotemplate changes only through this box, and its value is sent as pt on save and on
        // the screenshot upload.
        this.checkbox_padrao.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    padraotemplate = "Y";
                }
                else {
                    padraotemplate = "N";
                }
            }
        });
        //preparando todos os focus handler
        this.assinatura_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        // The signature swaps between its style background while it does not have focus and the
        // plain editing background while it does. It uses the reduced button set, which has no
        // keyboard or speech buttons.
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus==false) {
                Log.d("WSX","*******************  SEM FOCUS lendo assinatura_edit"); //ocorre toda vez q for pra outro edittext
                BotoesFlutuantes2Off();
                Log.d("WSX","*******************  COM FOCUS lendo assinatura_edit >> APLICANDO ASSINATURA");
                AssinaturaEstiloAplica();
            }
            else {
                Log.d("WSX","*******************  COM FOCUS lendo assinatura_edit");
                BotoesFlutuantes2On();
                Log.d("WSX","*******************  COM FOCUS lendo assinatura_edit >> TROCANDO ESTILO DA ASSINATURA PELO PADRAO");
                assinatura_edit.setBackgroundResource(R.drawable.edit_text_voucher_layout);
            }
         }
        });
        // Focus on the displayed expiry text brings up the size and colour buttons. The date
        // itself is typed in validade_edit_digitacao.
        this.validade_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus==false) {
                    Log.d("WSX","******************* SEM FOCUS lendo validade_edit");
                    BotoesFlutuantesOff();
                }
                else {
                    Log.d("WSX","******************* COM FOCUS lendo validade_edit");
                    BotoesFlutuantesOn();
                }
            }
        });
        // Mirror watcher: every change to the typed date, including the slashes the mask inserts,
        // is copied into validade_edit after the prefix "Válido até ". Example: "12/" shows
        // "Válido até 12/".
        this.validade_edit_digitacao.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Log.d("WSX","******************* validade_edit afterTextChanged");
                // The toast appears only on the first change, because avisovalidade becomes "Y"
                // right after it.
                if (avisovalidade.equals("N")) {Toast.makeText(Home_Anunciante_Voucher_Layout.this,"Altere aqui tamanho e cor da leta. Para alterar a data, use o campo no final da página.",Toast.LENGTH_LONG).show();
                                               avisovalidade = "Y";
                                               }
                validade_edit.setText("Válido até " + s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        // The code field and the seven text areas share one focus rule: gaining focus shows the
        // full floating button set and losing it hides that set.
        this.codigo_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus==false) {
                    Log.d("WSX","******************* SEM FOCUS lendo codigo_edit");
                    BotoesFlutuantesOff();}
                else {
                    Log.d("WSX","******************* COM FOCUS lendo codigo_edit");
                    BotoesFlutuantesOn();
                    }
            }
        });
        this.top1center_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus==false) {
                    Log.d("WSX","******************* SEM FOCUS lendo top1center_edit");
                    BotoesFlutuantesOff();}
                else {
                    Log.d("WSX","******************* COM FOCUS lendo top1center_edit");
                    BotoesFlutuantesOn();
                    }
            }
        });
        this.top2center_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus==false) {
                    Log.d("WSX","******************* SEM FOCUS lendo top2center_edit");
                    BotoesFlutuantesOff();}
                else {
                    Log.d("WSX","******************* COM FOCUS lendo top2center_edit");
                    BotoesFlutuantesOn();

                }
            }
        });
        this.centrobig_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) { //ocorre toda vez q for pra outro edittext
                if (hasFocus==false) {
                    Log.d("WSX","******************* SEM FOCUS lendo centrobig_edit");
                    BotoesFlutuantesOff();}
                else {
                    Log.d("WSX","******************* COM FOCUS lendo centrobig_edit");
                    BotoesFlutuantesOn();
                }
            }
        });
        this.bottom1left_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus==false) {
                    Log.d("WSX","******************* SEM FOCUS lendo bottom1left_edit");
                    BotoesFlutuantesOff();}
                else {
                    Log.d("WSX","******************* COM FOCUS lendo bottom1left_edit");
                    BotoesFlutuantesOn();
                    }
            }
        });
        this.bottom1centro_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) { //ocorre toda vez q for pra outro edittext
                if (hasFocus==false) {
                    Log.d("WSX","******************* SEM FOCUS lendo bottom1centro_edit");
                    BotoesFlutuantesOff();}
                else {
                    Log.d("WSX","******************* COM FOCUS lendo bottom1centro_edit");
                    BotoesFlutuantesOn();
                }
            }
        });
        this.bottomBigdireita_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus==false) {
                    Log.d("WSX","******************* SEM FOCUS lendo bottomBigdireita_edit");
                    BotoesFlutuantesOff();}
                else {
                    Log.d("WSX","******************* COM FOCUS lendo bottomBigdireita_edit");
                    BotoesFlutuantesOn();
                }
            }
        });
        this.rodape1centro_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus==false) {
                    Log.d("WSX","******************* SEM FOCUS lendo rodape1centro_edit");
                    BotoesFlutuantesOff();}
                else {
                    Log.d("WSX","******************* COM FOCUS lendo rodape1centro_edit");
                    BotoesFlutuantesOn();

                }
            }
        });
        // Each style button stores its code and re-applies it at once. The code is also sent on
        // save.
        buttonAss1.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {assestilo = "1";AssinaturaEstiloAplica();}});
        buttonAss2.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {assestilo = "2";AssinaturaEstiloAplica();}});
        buttonAss3.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {assestilo = "3";AssinaturaEstiloAplica();}});
        buttonAss4.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {assestilo = "4";AssinaturaEstiloAplica();}});
        buttonAss5.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {assestilo = "5";AssinaturaEstiloAplica();}});
        buttonAss6.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {assestilo = "6";AssinaturaEstiloAplica();}});
        buttonAss7.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {assestilo = "7";AssinaturaEstiloAplica();}});
        buttonAss8.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {assestilo = "8";AssinaturaEstiloAplica();}});
        buttonCod1.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {codestilo = "1";CodigoEstiloAplica();}});
        buttonCod2.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {codestilo = "2";CodigoEstiloAplica();}});
        buttonCod3.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {codestilo = "3";CodigoEstiloAplica();}});
        buttonCod4.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {codestilo = "4";CodigoEstiloAplica();}});
        buttonCod5.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {codestilo = "5";CodigoEstiloAplica();}});
        buttonCod6.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {codestilo = "6";CodigoEstiloAplica();}});
        buttonCod7.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {codestilo = "7";CodigoEstiloAplica();}});
        buttonCod8.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {codestilo = "8";CodigoEstiloAplica();}});
        // Gravar starts the two-step save: the layout values first, then the screenshot upload.
        buttonGravar.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {Gravar();}});
        // Opening the template, upload or brightness controls hides the size and colour buttons,
        // which are tied to field focus.
        buttonTemplates.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {buttonFSizeMenos.setVisibility(View.GONE);buttonFSizeMais.setVisibility(View.GONE);buttonFColor.setVisibility(View.GONE);OpenCloseTemplates();}});
        buttonUploads.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {buttonFSizeMenos.setVisibility(View.GONE);buttonFSizeMais.setVisibility(View.GONE);buttonFColor.setVisibility(View.GONE);OpenCloseUploads();}});
        buttonBrilho.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {buttonFSizeMenos.setVisibility(View.GONE);buttonFSizeMais.setVisibility(View.GONE);buttonFColor.setVisibility(View.GONE);Brilho();}});
        // Zoom mode hides every text field and enables the PhotoView. The second tap restores
        // visibility from the saved flags through CamposVisiveisYN and disables the view again.
        buttonZoom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (aplicarzoom .equals("N")) {
                    Log.d("WSX",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Criando ambiente para dar o zoom na foto");
                    // hideSoftKeyboard clears focus from all fields, which also runs their focus
                    // listeners and hides the floating buttons.
                    mPhotoView.setEnabled(true);aplicarzoom  = "Y";BotoesFlutuantesOff();hideSoftKeyboard();
                    instrucoes_text.setText("Use indicador e polegar para mudar o zoom. Arraste a imagem para descolocar em qualquer direção. Ao final, aperte novamente no botão de zoom.");
                    assinatura_edit.setVisibility(View.GONE);buttonZoom.setImageResource(R.drawable.zoomon);
                    buttonFSizeMenos.setVisibility(View.GONE);buttonFSizeMais.setVisibility(View.GONE);buttonFColor.setVisibility(View.GONE);
                    codigo_edit.setVisibility(View.GONE);validade_edit.setVisibility(View.GONE);top1center_edit.setVisibility(View.GONE);top2center_edit.setVisibility(View.GONE);centrobig_edit.setVisibility(View.GONE);bottom1left_edit.setVisibility(View.GONE);bottom1centro_edit.setVisibility(View.GONE);bottomBigdireita_edit.setVisibility(View.GONE);rodape1centro_edit.setVisibility(View.GONE);
                }
                else {
                    Log.d("WSX",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Criando o ambiente apos dar o zoom");
                    CamposVisiveisYN();
                    instrucoes_text.setText("");aplicarzoom = "N";buttonZoom.setImageResource(R.drawable.zoomoff);mPhotoView.setEnabled(false);
                }
            }
        });
        // Taps go to OpenCloseTeclado, whose behaviour depends on teclado and on which field has
        // focus.
        buttonTeclado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {OpenCloseTeclado();}
        });
        btnSpeak_texto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice input is offered for the search box, the code and the seven text areas.
                // The signature and the displayed expiry cannot take dictation.
                if (
                        (buscarimagem.hasFocus()) ||
                                (codigo_edit.hasFocus()) ||
                                (top1center_edit.hasFocus()) ||
                                (top2center_edit.hasFocus()) ||
                                (centrobig_edit.hasFocus()) ||
                                (bottom1left_edit.hasFocus()) ||
                                (bottom1centro_edit.hasFocus()) ||
                                (bottomBigdireita_edit.hasFocus()) ||
                                (rodape1centro_edit.hasFocus())
                   )
                {
                    promptSpeechInput();
                }
                else{
                    MensagemAlerta("Aviso", "Selecione um campo para editar.");
                }
            }
        });
        //color picker
        buttonFColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour, plus and minus buttons accept the ten layout fields but not the
                // search box, and they apply the change to whichever of those fields has focus.
                if (
                        (assinatura_edit.hasFocus()) ||
                                (codigo_edit.hasFocus()) ||
                                (validade_edit.hasFocus()) ||
                                (top1center_edit.hasFocus()) ||
                                (top2center_edit.hasFocus()) ||
                                (centrobig_edit.hasFocus()) ||
                                (bottom1left_edit.hasFocus()) ||
                                (bottom1centro_edit.hasFocus()) ||
                                (bottomBigdireita_edit.hasFocus()) ||
                                (rodape1centro_edit.hasFocus())
                        )
                {
                    ColorPicker();
                }
                else{
                    MensagemAlerta("Aviso", "Selecione um campo para editar.");
                }
            }
        });
        buttonFSizeMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (
                        (assinatura_edit.hasFocus()) ||
                                (codigo_edit.hasFocus()) ||
                                (validade_edit.hasFocus()) ||
                                (top1center_edit.hasFocus()) ||
                                (top2center_edit.hasFocus()) ||
                                (centrobig_edit.hasFocus()) ||
                                (bottom1left_edit.hasFocus()) ||
                                (bottom1centro_edit.hasFocus()) ||
                                (bottomBigdireita_edit.hasFocus()) ||
                                (rodape1centro_edit.hasFocus())
                        )
                {
                        FonteAumentaLetra();
                }
                else{
                    MensagemAlerta("Aviso", "Selecione um campo para editar.");
                }
            }
        });
        buttonFSizeMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (
                        (assinatura_edit.hasFocus()) ||
                                (codigo_edit.hasFocus()) ||
                                (validade_edit.hasFocus()) ||
                                (top1center_edit.hasFocus()) ||
                                (top2center_edit.hasFocus()) ||
                                (centrobig_edit.hasFocus()) ||
                                (bottom1left_edit.hasFocus()) ||
                                (bottom1centro_edit.hasFocus()) ||
                                (bottomBigdireita_edit.hasFocus()) ||
                                (rodape1centro_edit.hasFocus())
                        )
                {
                    FonteDiminuiLetra();
                }
                else{
                    MensagemAlerta("Aviso", "Selecione um campo para editar.");
                }
            }
        });
    }
    /**
     * Runs in JsonLer's background thread. Each element of retorno is parsed and later elements
     * overwrite earlier ones. A missing key, or a non-number in brilho, the FS fields or the
     * matrix corners, throws; the catch marks erroconexao, and the fields read before the bad key
     * keep their new values.
     */
    private void JsonLerFile(String crwurl) {try {GetHttp geturl_handle = new GetHttp(crwurl);page = geturl_handle.page;
                JSONObject json_object = (JSONObject) new JSONTokener(page).nextValue();
                JSONArray Jarray = json_object.getJSONArray("retorno");for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject object = (JSONObject) new JSONTokener(Jarray.getString(i)).nextValue();
                    ret_info = object.getString("ri");
                    docid = object.getString("id");
                    assinatura = object.getString("assinatura");
                    dadosdolayout = object.getString("dadosdolayout");
                    padrao = object.getString("padrao");
                    nomexml = object.getString("nomexml");
                    imgfundo = object.getString("imgfundo");
                    URLimgfundo = object.getString("URLimgfundo");
                    // The reply gives a relative picture address, and the base from the string
                    // resource is put in front of it.
                    URLimgfundo = urlimgfotos + URLimgfundo;
                    imgfundoscale = object.getString("imgfundoscale");
                    //enviando para matrix
                    imgfundomatrix = object.getString("imgfundomatrix");
                    Log.d("WSX","imgfundomatrix: "+imgfundomatrix);
                    // The four corners are sent as strings and parsed as floats. They are used
                    // only when imgfundomatrix is not empty.
                    imgmatrixleft = Float.parseFloat(object.getString("imgmatrixleft"));imgmatrixtop = Float.parseFloat(object.getString("imgmatrixtop"));imgmatrixright = Float.parseFloat(object.getString("imgmatrixright"));imgmatrixbottom = Float.parseFloat(object.getString("imgmatrixbottom"));
                    Log.d("WSX","imgmatrixleft: "+imgmatrixleft);
                    Log.d("WSX","imgmatrixtop: "+imgmatrixtop);
                    Log.d("WSX","imgmatrixright: "+imgmatrixright);
                    Log.d("WSX","imgmatrixbottom: "+imgmatrixbottom);
                    //fim enviando para matrix
                    brilho = Integer.parseInt(object.getString("brilho"));
                    top1center = object.getString("top1center");
                    top2center = object.getString("top2center");
                    centrobig = object.getString("centrobig");
                    bottom1left = object.getString("bottom1left");
                    bottom1centro = object.getString("bottom1centro");
                    bottomBigdireita = object.getString("bottomBigdireita");
                    rodape1centro = object.getString("rodape1centro");
                    FScodigo = Integer.parseInt(object.getString("FScodigo"));FSvalidade = Integer.parseInt(object.getString("FSvalidade"));FSassinatura = Integer.parseInt(object.getString("FSassinatura"));
                    FStop1center = Integer.parseInt(object.getString("FStop1center"));
                    FStop2center = Integer.parseInt(object.getString("FStop2center"));
                    FScentrobig = Integer.parseInt(object.getString("FScentrobig"));
                    FSbottom1left = Integer.parseInt(object.getString("FSbottom1left"));
                    FSbottom1centro = Integer.parseInt(object.getString("FSbottom1centro"));
                    FSbottomBigdireita = Integer.parseInt(object.getString("FSbottomBigdireita"));
                    FSrodape1centro = Integer.parseInt(object.getString("FSrodape1centro"));
                    FCcodigo = object.getString("FCcodigo");
                    FCvalidade = object.getString("FCvalidade");
                    FCassinatura = object.getString("FCassinatura");
                    FCtop1center = object.getString("FCtop1center");
                    FCtop2center = object.getString("FCtop2center");
                    FCcentrobig = object.getString("FCcentrobig");
                    FCbottom1left = object.getString("FCbottom1left");
                    FCbottom1centro = object.getString("FCbottom1centro");
                    FCbottomBigdireita = object.getString("FCbottomBigdireita");
                    FCrodape1centro = object.getString("FCrodape1centro");
                    YNtop1center = object.getString("YNtop1center");
                    YNtop2center = object.getString("YNtop2center");
                    YNcentrobig = object.getString("YNcentrobig");
                    YNbottom1left = object.getString("YNbottom1left");
                    YNbottom1centro = object.getString("YNbottom1centro");
                    YNbottomBigdireita = object.getString("YNbottomBigdireita");
                    YNrodape1centro = object.getString("YNrodape1centro");
                    incluir_assinatura = object.getString("incluir_assinatura");
                    assestilo = object.getString("assestilo");
                    incluir_codigo = object.getString("incluir_codigo");
                    codestilo = object.getString("codestilo");
                    incluir_validade = object.getString("incluir_validade");
                    codigo_cupom = object.getString("codigo_cupom");
                    validade = object.getString("validade");
                }//fim dados
                // Reached only when the whole reply parsed. A reply without a retorno array throws
                // before this point.
                Log.d("WSX", "Sincronizado com sucesso");
            } catch (Exception e) {Log.d("WSX", e.toString());erroconexao = "SIM";}
        }
    // A late answer, after the user left, shows no dialog on the finished screen.
    public void MensagemAlerta(String titulo, String msg) {if (isFinishing()) return;AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);alertDialog.setMessage(msg);alertDialog.setNeutralButton("ok", null);alertDialog.show();}
    /**
     * Same guard as MensagemAlerta. Its ok button finishes the activity, which is how failed
     * layout reads leave the screen.
     */
    public void MensagemAlertaVoltar(String msg) {if (isFinishing()) return;AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);alertDialog.setMessage(msg);alertDialog.setNeutralButton("ok", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {finish();}});alertDialog.show();}
    /**
     * First save step. It strips the screen down for the later capture, collects the field texts
     * into their String fields, encodes them into the save URL and starts JsonGravar.
     */
    public void Gravar() {
        Log.d("WSX", "Começando a gravar...");
        Log.d("WSX", "imgfundomatrix:" + imgfundomatrix);
        hideSoftKeyboard();
        // Panels, floating buttons and field backgrounds are removed so the later capture shows
        // only the voucher. The code and signature keep their style backgrounds, because those
        // belong in the picture.
        mScrollView.setVisibility(View.GONE);
        paineltop.setVisibility(View.GONE);
        painelbottom.setVisibility(View.GONE);
        buttonFSizeMais.setVisibility(View.GONE);
        buttonFSizeMenos.setVisibility(View.GONE);
        buttonTeclado.setVisibility(View.GONE);
        btnSpeak_texto.setVisibility(View.GONE);
        validade_edit.setBackground(null);
        top1center_edit.setBackground(null);
        top2center_edit.setBackground(null);
        centrobig_edit.setBackground(null);
        bottom1left_edit.setBackground(null);
        bottom1centro_edit.setBackground(null);
        bottomBigdireita_edit.setBackground(null);
        rodape1centro_edit.setBackground(null);
        mScrollView.setVisibility(View.VISIBLE);
        top1center = top1center_edit.getText().toString();
        top2center = top2center_edit.getText().toString();
        centrobig = centrobig_edit.getText().toString();
        bottom1left = bottom1left_edit.getText().toString();
        bottom1centro = bottom1centro_edit.getText().toString();
        bottomBigdireita = bottomBigdireita_edit.getText().toString();
        rodape1centro = rodape1centro_edit.getText().toString();
        codigo_cupom = codigo_edit.getText().toString();
        // The date is taken from the typing field, not from validade_edit, so the "Válido até"
        // prefix is never sent.
        validade = validade_edit_digitacao.getText().toString();
        // Text values go through URLEncoder. Example: "Festa & Cia" is sent as "Festa+%26+Cia", so
        // an & in the text cannot split the query.
        String parametros = "&brilho=" + brilho;
        try {parametros = parametros + "&top1center=" + URLEncoder.encode(top1center, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&top2center=" + URLEncoder.encode(top2center, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&centrobig=" + URLEncoder.encode(centrobig, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&bottom1left=" + URLEncoder.encode(bottom1left, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&bottom1centro=" + URLEncoder.encode(bottom1centro, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&bottomBigdireita=" + URLEncoder.encode(bottomBigdireita, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&rodape1centro=" + URLEncoder.encode(rodape1centro, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&codigo_cupom=" + URLEncoder.encode(codigo_cupom, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&validade=" + URLEncoder.encode(validade, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&imgfundomatrix=" + URLEncoder.encode(imgfundomatrix, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        // The URL is built in pieces: ids and the background name first, then the plain size
        // numbers, then the encoded text and colour parameters, then the style and inclusion
        // flags.
        URL_WS = conexdb + "services/adm/voucher_layout_gravar.php?docid=" + urlParam(docid) + "&userid=" + urlParam(userid);
        URL_WS = URL_WS + "&imgfundo=" + urlParam(imgfundo);
        // The sizes are ints, so they are appended without encoding.
        URL_WS = URL_WS + "&FScodigo=" + FScodigo;
        URL_WS = URL_WS + "&FSvalidade=" + FSvalidade;
        URL_WS = URL_WS + "&FSassinatura=" + FSassinatura;
        URL_WS = URL_WS + "&FStop1center=" + FStop1center;
        URL_WS = URL_WS + "&FStop2center=" + FStop2center;
        URL_WS = URL_WS + "&FScentrobig=" + FScentrobig;
        URL_WS = URL_WS + "&FSbottom1left=" + FSbottom1left;
        URL_WS = URL_WS + "&FSbottom1centro=" + FSbottom1centro;
        URL_WS = URL_WS + "&FSbottomBigdireita=" + FSbottomBigdireita;
        URL_WS = URL_WS + "&FSrodape1centro=" + FSrodape1centro;
        try {parametros = parametros + "&FCcodigo=" + URLEncoder.encode(FCcodigo, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&FCvalidade=" + URLEncoder.encode(FCvalidade, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&FCassinatura=" + URLEncoder.encode(FCassinatura, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&FCtop1center=" + URLEncoder.encode(FCtop1center, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&FCtop2center=" + URLEncoder.encode(FCtop2center, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&FCcentrobig=" + URLEncoder.encode(FCcentrobig, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&FCbottom1left=" + URLEncoder.encode(FCbottom1left, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&FCbottom1centro=" + URLEncoder.encode(FCbottom1centro, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&FCbottomBigdireita=" + URLEncoder.encode(FCbottomBigdireita, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {parametros = parametros + "&FCrodape1centro=" + URLEncoder.encode(FCrodape1centro, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        // parametros starts with brilho and gathers every text and colour value encoded above.
        URL_WS = URL_WS + parametros;
        URL_WS = URL_WS + "&assestilo=" + urlParam(assestilo);
        URL_WS = URL_WS + "&ia=" + urlParam(incluir_assinatura);
        URL_WS = URL_WS + "&ic=" + urlParam(incluir_codigo);
        URL_WS = URL_WS + "&codestilo=" + urlParam(codestilo);
        URL_WS = URL_WS + "&iv=" + urlParam(incluir_validade);
        URL_WS = URL_WS + "&templateid=" + urlParam(templateid);
        URL_WS = URL_WS + "&pt=" + padraotemplate;
        // The reply is checked in JsonGravar.onPostExecute, which decides between the screenshot
        // step and restoring the editing screen.
        JsonGravar JsonGravar = new JsonGravar();JsonGravar.execute();
    }
    /**
     * The URL is built on the UI thread from the fields onCreate filled. imgtroca and comando are
     * used once and then emptied, and ret_info and erroconexao are reset so an earlier result
     * cannot leak into this one.
     */
    public class JsonLer extends AsyncTask < String,Void, Void > {@Override protected void onPreExecute() {super.onPreExecute();erroconexao = "";ret_info = "";URL_WS = conexdb + "services/adm/voucher_layout_ler.php?imgtroca="+urlParam(imgtroca)+"&comando="+urlParam(comando)+"&entidadeid="+urlParam(entidadeid)+"&templateid="+urlParam(templateid)+"&docid="+urlParam(docid)+"&userid="+urlParam(userid);imgtroca="";comando="";Log.d("WSX",URL_WS);}
         @Override protected Void doInBackground(String...arg0) {JsonLerFile(URL_WS);return null;}
         /**
          * A connection or parse error and a non-SUCCESS status both end in the closing dialog.
          * Only SUCCESS builds the page.
          */
         @Override protected void onPostExecute(Void result) {super.onPostExecute(result);if (erroconexao.equals("SIM")) {MensagemAlertaVoltar("Houve um erro ao buscar os dados.");} else {if (ret_info.equals("SUCCESS")) {AtribuirLayout();} else {MensagemAlertaVoltar("Houve um erro ao buscar os dados.");}}}
        }
    /**
     * Save reply parser running in the background. Only ri is read, and any exception, including
     * an empty page that fails to parse, marks erroconexao.
     */
    private void JsonGravarFile(String crwurl) {try {GetHttp geturl_handle = new GetHttp(crwurl);page = geturl_handle.page;
                JSONObject json_object = (JSONObject) new JSONTokener(page).nextValue();
                JSONArray Jarray = json_object.getJSONArray("retorno");for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject object = (JSONObject) new JSONTokener(Jarray.getString(i)).nextValue();
                    ret_info = object.getString("ri");
                }
                Log.d("WSX", "Sincronizado com sucesso");
            } catch (Exception e) {Log.d("WSX", e.toString());erroconexao = "SIM";}
        }
    /**
     * Runs the save request built by Gravar. The status fields are reset before it starts, so only
     * this reply decides the outcome.
     */
    public class JsonGravar extends AsyncTask < String,Void, Void > {@Override protected void onPreExecute() {super.onPreExecute();erroconexao = "";ret_info = "";}
         @Override protected Void doInBackground(String...arg0) {Log.d("WSX",URL_WS);JsonGravarFile(URL_WS);return null;}
         /**
          * On SUCCESS the screenshot runs 3 seconds later through mHandler, with the screen still
          * stripped. Any failure shows an alert and restores the editing screen.
          */
         @Override protected void onPostExecute(Void result) {super.onPostExecute(result);if (erroconexao.equals("SIM")) {MensagemAlerta("Oops!","Houve um erro ao gravar os dados.");PrepararTelaParaEditar();} else {if (ret_info.equals("SUCCESS")) {Log.d("WSX","Gravado com SUCESSO, vai para TakeScreenshot...");mHandler.postDelayed(new Runnable() {public void run() {TakeScreenshot();}}, 3000);} else {MensagemAlerta("Oops!","Houve um erro ao gravar os dados.");PrepararTelaParaEditar();}}}
        }
    private void openScreenshot(File imageFile) {
        Log.d("WSX", "Abrindo arquivo na tela " + imageFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }
    /**
     * Leaves without saving.
     */
    public void Sair(){Log.d("WSX","public sair com finish");finish();}
    /**
     * Encodes one query value as UTF-8. A null becomes the text "null" through String.valueOf, and
     * the unreachable encoding error yields an empty string.
     */
    private static String urlParam(String value) {
        try {return URLEncoder.encode(String.valueOf(value), "utf-8");}
        catch (UnsupportedEncodingException e) {e.printStackTrace();return "";}
    }
    //INI GALERIA
    public void AbrirGaleria(){Log.d("WSX","AbrirGaleria");SelecionarArquivos();}
    /**
     * Request code that verifyStoragePermissions passes to requestPermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code for the gallery chooser. onActivityResult tells it apart from speech input,
     * which uses 100.
     */
    int SELECT_PICTURES = 0;
    /**
     * Asks any app that can supply JPEG content to return pictures through a chooser. The result
     * arrives in onActivityResult under SELECT_PICTURES.
     */
    public void SelecionarArquivos() {
        Intent intent = new Intent();
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURES);
    }
    /**
     * Upload kind, "VOUCHER" or "FUNDO". It is set just before each UploadArq starts and read when
     * the upload ends.
     */
    String tipodeupload = "";
    /**
     * Handles two results: a picture to upload as a new background, and speech text to put into
     * the focused field. Both arrive on the UI thread.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //ini fotos
        Log.i("WSX", "onActivityResult: " + this);
        Log.d("WSX", "onActivityResult request code: " + requestCode + " resultcode: " + resultCode);
        if (requestCode == SELECT_PICTURES) {
            Log.d("WSX", "*************** multi pic");
            if (resultCode == RESULT_OK) {
                // Only the single URI from getData is used. When it is null, nothing is uploaded.
                if (null != data.getData()) {
                    Log.d("WSX", "*************** data.getData() != null");
                    // Needs a real file path, because UploadArq reads a File. getPath returns null
                    // for unsupported URIs (a cloud gallery's, for one), whose picture is then
                    // copied to a file of the app.
                    mPath = getPath(context, data.getData());
                    if (mPath == null) {
                        // Fallback copy into the cache directory under a fixed name, overwritten
                        // on each use. If the copy fails, a toast appears and the method returns
                        // without uploading.
                        mPath = getCacheDir() + "/Fundo.jpg";
                        try (InputStream in = getContentResolver().openInputStream(data.getData());
                             OutputStream out = new FileOutputStream(mPath)) {
                            byte[] buf = new byte[8192];
                            // The loop writes only the bytes each read returned and stops when
                            // read returns 0 or -1.
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                        } catch (Exception e) {
                            Toast.makeText(Home_Anunciante_Voucher_Layout.this, "Erro ao enviar arquivo", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Log.d("WSX", "*************** imagePath imagePathFuncao : " + mPath);
                    imageFile = new File(mPath);
                    // A FUNDO upload goes to the personal files service. When it succeeds,
                    // UploadArq reloads the layout so the new picture appears.
                    tipodeupload = "FUNDO";
                    URL_WS = conexdb + "services/adm/savetofilevoucherpersonal.php?tipo=" + tipodeupload + "&userid=" + urlParam(userid) + "&docid=" + urlParam(docid);
                    Log.d("WSX", "URL_WS "+URL_WS);
                    UploadArq uploadarq = new UploadArq();uploadarq.execute();
                }
            }
        }
        //fim fotos
        //reconhecimento de voz
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // The recognizer's first result is the one used.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String COLAR = result.get(0);
                    // Only the first letter is raised. Example: "promoção de verão" becomes
                    // "Promoção de verão".
                    String initialCapCampo = COLAR.substring(0, 1).toUpperCase() + COLAR.substring(1);

                    // Each field checked here gets the text when it has focus: it replaces an
                    // empty field or is appended after a space. The signature and expiry fields
                    // are not among them.
                    if (codigo_edit.hasFocus()) {
                        if (codigo_edit.getText().toString().equals("")) {codigo_edit.setText(initialCapCampo);}
                        else {codigo_edit.setText(codigo_edit.getText().toString() + " " + initialCapCampo);}
                    }
                    if (buscarimagem.hasFocus()) {
                        if (buscarimagem.getText().toString().equals("")) {buscarimagem.setText(initialCapCampo);}
                        else {buscarimagem.setText(buscarimagem.getText().toString() + " " + initialCapCampo);}
                    }
                    if (top1center_edit.hasFocus()) {
                        if (top1center_edit.getText().toString().equals("")) {top1center_edit.setText(initialCapCampo);}
                        else {top1center_edit.setText(top1center_edit.getText().toString() + " " + initialCapCampo);}
                    }
                    if (top2center_edit.hasFocus()) {
                        if (top2center_edit.getText().toString().equals("")) {top2center_edit.setText(initialCapCampo);}
                        else {top2center_edit.setText(top2center_edit.getText().toString() + " " + initialCapCampo);}
                    }
                    if (centrobig_edit.hasFocus()) {
                        if (centrobig_edit.getText().toString().equals("")) {centrobig_edit.setText(initialCapCampo);}
                        else {centrobig_edit.setText(centrobig_edit.getText().toString() + " " + initialCapCampo);}
                    }
                    if (bottom1left_edit.hasFocus()) {
                        if (bottom1left_edit.getText().toString().equals("")) {bottom1left_edit.setText(initialCapCampo);}
                        else {bottom1left_edit.setText(bottom1left_edit.getText().toString() + " " + initialCapCampo);}
                    }
                    if (bottom1centro_edit.hasFocus()) {
                        if (bottom1centro_edit.getText().toString().equals("")) {bottom1centro_edit.setText(initialCapCampo);}
                        else {bottom1centro_edit.setText(bottom1centro_edit.getText().toString() + " " + initialCapCampo);}
                    }
                    if (bottomBigdireita_edit.hasFocus()) {
                        if (bottomBigdireita_edit.getText().toString().equals("")) {bottomBigdireita_edit.setText(initialCapCampo);}
                        else {bottomBigdireita_edit.setText(bottomBigdireita_edit.getText().toString() + " " + initialCapCampo);}
                    }
                    if (rodape1centro_edit.hasFocus()) {
                        if (rodape1centro_edit.getText().toString().equals("")) {rodape1centro_edit.setText(initialCapCampo);}
                        else {rodape1centro_edit.setText(rodape1centro_edit.getText().toString() + " " + initialCapCampo);}
                    }
                }
                break;
            }
        }
    }
    //fim reconhecimento de voz
    //////////////////////// ENCONTRANDO O CAMINHO ESPECIFICO DO ARQUIVO - INI
    public static String getPath(final Context context, final Uri uri) {final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {if (isExternalStorageDocument(uri)) {final String docId = DocumentsContract.getDocumentId(uri);final String[] split = docId.split(":");final String type = split[0];if ("primary".equalsIgnoreCase(type)) {return Environment.getExternalStorageDirectory() + "/" + split[1];}} else if (isDownloadsDocument(uri)) {final String id = DocumentsContract.getDocumentId(uri);final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));return getDataColumn(context, contentUri, null, null);} else if (isMediaDocument(uri)) {final String docId = DocumentsContract.getDocumentId(uri);final String[] split = docId.split(":");final String type = split[0];Uri contentUri = null;if ("image".equals(type)) {contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;} else if ("video".equals(type)) {contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;} else if ("audio".equals(type)) {contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;}final String selection = "_id=?";final String[] selectionArgs = new String[]{split[1]};return getDataColumn(context, contentUri, selection, selectionArgs);}} else if ("content".equalsIgnoreCase(uri.getScheme())) {return getDataColumn(context, uri, null, null);} else if ("file".equalsIgnoreCase(uri.getScheme())) {return uri.getPath();}return null;}
    /**
     * Queries the single _data column and returns the first row's value, or null when the cursor
     * is null or empty. The finally block closes the cursor in every case.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {Cursor cursor = null;final String column = "_data";final String[] projection = {column};try {cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);if (cursor != null && cursor.moveToFirst()) {final int index = cursor.getColumnIndexOrThrow(column);return cursor.getString(index);}} finally {if (cursor != null) {cursor.close();}}return null;}
    /**
     * Each of these helpers compares the URI authority with one fixed provider name, and getPath
     * uses them to choose its lookup.
     */
    public static boolean isExternalStorageDocument(Uri uri) {return "com.android.externalstorage.documents".equals(uri.getAuthority());}
    public static boolean isDownloadsDocument(Uri uri) {return "com.android.providers.downloads.documents".equals(uri.getAuthority());}
    public static boolean isMediaDocument(Uri uri) {return "com.android.providers.media.documents".equals(uri.getAuthority());}
    //////////////////////// ENCONTRANDO O CAMINHO ESPECIFICO DO ARQUIVO - FIM
    public static void verifyStoragePermissions(Activity activity) {
        // Requests both storage permissions when write permission is not yet granted. The answer
        // arrives under REQUEST_EXTERNAL_STORAGE.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
    /**
     * Field initializers run during construction, so context is the activity itself from the
     * start.
     */
    Context context = this;
    /**
     * HTTP status of the last upload, written on the upload thread and used only for logging.
     */
    int serverResponseCode = 0;
    /**
     * Upload result flag. Only "FAILURE" counts as failure in onPostExecute, and onPreExecute
     * resets it before each upload.
     */
    String ret_info_upload = "";
    String progressperfile = "SIM";
    /**
     * Sends imageFile as a multipart POST to URL_WS and shows a progress dialog sized in bytes.
     * When it ends it either finishes the screen after a VOUCHER upload or reloads the layout
     * after a FUNDO one.
     */
    private class UploadArq extends AsyncTask<Void, Integer, Void> implements DialogInterface.OnCancelListener {
        private ProgressDialog progressDialog;
        /**
         * Copied from imageFile when the task object is built, so a later change to imageFile does
         * not affect a task that already exists.
         */
        File sourceFile = imageFile;
        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
            dialog.dismiss();
        }
         @Override
        protected void onPreExecute() {
            // The progress bar and the dialog appear on the UI thread. The dialog's maximum is the
            // file length, so progress values are byte counts.
            super.onPreExecute();
            Log.d("WSX", "Iniciando o upload do arquivo (UploadArq)");
             progressbar.setVisibility(View.VISIBLE);
             progressDialog = new ProgressDialog(context,R.style.EcomStyledDialog);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Gravando arquivo, aguarde...");
            progressDialog.setMax((int) sourceFile.length());
            progressDialog.setCancelable(false);
            progressDialog.show();
             Log.d("WSX", "*************** sourceFile.length: " + sourceFile.length());
             ret_info_upload = "";
        }
        @Override
        protected Void doInBackground(Void... params1) {
            // The path written into the multipart filename is mPath as it was when the task
            // started on the background thread.
            String sourceFileUri = mPath;
            // The request body has one part named myFile with boundary "*****", sent between CRLF
            // lines. The file is read in chunks of at most 1 MiB as reported by available().
            // Example: for a 2.5 MiB file, with available() reporting the remaining bytes, the
            // chunks are 1, 1 and 0.5 MiB.
            HttpURLConnection conn = null;DataOutputStream dos = null;String lineEnd = "\r\n";String twoHyphens = "--";String boundary = "*****";int bytesRead, bufferSize;byte[] buffer;int maxBufferSize = 1 * 1024 * 1024;if (!sourceFile.isFile()) {runOnUiThread(new Runnable() {public void run() {ret_info_upload = "FAILURE";} });
                } else {try {FileInputStream fileInputStream = new FileInputStream(sourceFile);URL url = new URL(URL_WS);conn = (HttpURLConnection) url.openConnection();conn.setDoInput(true);conn.setDoOutput(true);conn.setUseCaches(false);conn.setRequestMethod("POST");conn.setRequestProperty("Connection", "Keep-Alive");conn.setRequestProperty("ENCTYPE", "multipart/form-data");conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);conn.setRequestProperty("filename", sourceFileUri);Log.e("WSX", "filename" + sourceFileUri);dos = new DataOutputStream(conn.getOutputStream());dos.writeBytes(twoHyphens + boundary + lineEnd);dos.writeBytes("Content-Disposition: form-data; name=\""+ "myFile" +"\";filename=\""+ sourceFileUri +"\""+ lineEnd);dos.writeBytes(lineEnd);int bytes = 0;bufferSize = Math.min(fileInputStream.available(), maxBufferSize);buffer = new byte[bufferSize];bytesRead = fileInputStream.read(buffer, 0, bufferSize);bytes = bytesRead;
                    while (bytesRead > 0) {
                    // After the last chunk the closing boundary ends the body. getResponseCode
                    // sends the request and waits; an HTTP 200 only adds a log line, and the
                    // result flag is not changed.
                    dos.write(buffer, 0, bufferSize);bufferSize = Math.min(fileInputStream.available(), maxBufferSize);bytesRead = fileInputStream.read(buffer, 0, bufferSize);Log.e("WSX", "bytesRead " + bytesRead);bytes += bytesRead;Log.d("WSX", "*************** progress " + bytes);publishProgress(bytes);}dos.writeBytes(lineEnd);dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);serverResponseCode = conn.getResponseCode();String serverResponseMessage = conn.getResponseMessage();Log.i("WSX", "HTTP Response is : " + serverResponseCode + ": " + serverResponseCode);Log.i("WSX", "HTTP Response is : " +serverResponseMessage + ": " + serverResponseMessage);if (serverResponseCode == HttpURLConnection.HTTP_OK) {runOnUiThread(new Runnable() {public void run() {Log.e("WSX","File Upload Complete.");}});}fileInputStream.close();dos.flush();dos.close();} catch (MalformedURLException ex) {ex.printStackTrace();runOnUiThread(new Runnable() {public void run() {Log.e("WSX","MalformedURLException");}});Log.e("WSX", "Upload file to server rror: " +ex.getMessage(), ex);}
                catch (Exception e) {ret_info_upload = "FAILURE";e.printStackTrace();runOnUiThread(new Runnable() {public void run() {Log.e("WSX", "Got Exception : see logcat");}});Log.e("WSX", " file to server Exception/Exception : " +e.toString());}
            }return null;}
        @Override
        protected void onProgressUpdate(Integer... values) {progressDialog.setProgress(values[0]);}
        /**
         * The progress dialog is closed, then the result decides the next step: a failure shows a
         * toast and restores the editing screen.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (progressbar.isShown()) {progressbar.setVisibility(View.GONE);}
            if (progressperfile.equals("SIM")) {progressDialog.dismiss();}
            if (ret_info_upload.equals("FAILURE")) {
                Toast.makeText(Home_Anunciante_Voucher_Layout.this,"Erro ao enviar arquivo", Toast.LENGTH_SHORT).show();
                Log.d("WSX", "Deu erro no upload, então reestabelece os botoes em PrepararTelaParaEditar");
                PrepararTelaParaEditar();
                                                           }
            else {
                // A VOUCHER upload is the last save step, so the screen closes.
                if (tipodeupload.equals("VOUCHER")) {
                    Log.d("WSX", "Dá um finish apos o upload com tipodeupload = VOUCHER");
                    finish();
                }
                else{
                        // After a FUNDO upload, JsonLer reads the layout again so the server's new
                        // background shows. AtribuirLayout then rebuilds every view, and the
                        // uploads panel is toggled.
                        JsonLer JsonLer = new JsonLer();JsonLer.execute();
                        OpenCloseUploads();
                        Log.d("WSX", "Faz um novo JsonLer, apos upload, pq tipodeupload não é VOUCHER, é fundo e precisa atualizar a pagina");
                     }
                    }
                }
            }
    /**
     * The constructor performs the whole GET before returning, so it must run off the UI thread;
     * every caller here runs inside doInBackground. On any exception only a log line is written
     * and page stays "".
     */
    class GetHttp{public String page="";public GetHttp(String crwurl) throws Exception {String tag = "GetHttp";BufferedReader reader = null;HttpClient httpclient;
            try {
                // Create client and set our specific user-agent string
                httpclient = new DefaultHttpClient();httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");HttpGet request = new HttpGet();request.setHeader(HTTP.CONTENT_TYPE, "text/plain; charset=utf-8");request.setURI(new URI(crwurl));HttpResponse response = httpclient.execute(request);
                // Lines are joined with the system line separator. The body is not parsed here;
                // callers hand page to JSONTokener.
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));StringBuffer sb = new StringBuffer("");String line = "";String NL = System.getProperty("line.separator");Log.d(tag, "Iniciando leitura de buffer.");while ((line = reader.readLine()) != null) {
                    sb.append(line);sb.append(NL);Log.d(tag, sb.toString());}reader.close();Log.d(tag, "Leitura de buffer finalizada");page = sb.toString();
            }
            catch(Exception ex){Log.e(tag, ex.toString());}
            finally {if (reader != null) {try {reader.close();}catch(IOException ex){Log.e(tag, ex.toString());}}}
        }}
     //RECYCLER
    public class JsonTemplates extends AsyncTask < String,Void, Void > {
        /**
         * Lists background templates, optionally filtered by the search text given as the single
         * execute argument. Every call in this class passes exactly one string.
         */
        @Override protected void onPreExecute() {
            super.onPreExecute();ret_info_templates = "";}
         @Override protected Void doInBackground(String...filtro) {
             // A search cancelled by the watcher before it started does no network call.
             if (isCancelled() == true){ return null; }
            Log.d("WSXXX param 0 ", filtro[0]);
             // The last-search markers are updated on the background thread, before the request.
             // Example: a search for "praia" sets ultbuscacomp to 5.
             texto_busca = filtro[0];
             ultbuscacomp = texto_busca.length();
             ultbuscatxt = texto_busca;
             String encoded_busca = "";
             // The filter is encoded, so an empty search sends "&filtro=" with no value.
             try {encoded_busca = "&filtro=" + URLEncoder.encode(texto_busca, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
             String Url2 = conexdb + "services/adm/voucher_imgfundo.php?userid=" + urlParam(userid) + encoded_busca;
             Log.d("WSX", Url2 + " *** TEMPLATES ***");
             JsonFileTemplates(Url2);return null;}
        /**
         * Runs on the UI thread. The shown list changes only when the parse left a new list, so a
         * failed request keeps the old rows.
         */
        @Override protected void onPostExecute(Void result) {super.onPostExecute(result);if (templatesNovos != null) {templatelist.clear();templatelist.addAll(templatesNovos);templatesNovos = null;mAdapterTemplates.notifyDataSetChanged();}if (ret_info_templates.equals("SUCCESS")) {Log.d("WSX", "json horiz templates com sucesso");}}
    }
    /**
     * Lists the pictures this user uploaded for the current docid. It is started once per page
     * build and reads no arguments.
     */
    public class JsonUploads extends AsyncTask < String,Void, Void > {
        @Override protected void onPreExecute() {
            super.onPreExecute();ret_info_uploads = "";}
         @Override protected Void doInBackground(String...filtro) {
             String Url2 = conexdb + "services/adm/voucher_uploads.php?userid=" + urlParam(userid) + "&docid="+urlParam(docid);
             Log.d("WSX", Url2 + " *** TEMPLATES ***");
             JsonFileUploads(Url2);return null;
        }
        /**
         * Same hand-off as the templates task: the upload rows are replaced only when a new list
         * was parsed.
         */
        @Override protected void onPostExecute(Void result) {super.onPostExecute(result);if (uploadsNovos != null) {uploadslist.clear();uploadslist.addAll(uploadsNovos);uploadsNovos = null;mAdapterUploads.notifyDataSetChanged();}if (ret_info_uploads.equals("SUCCESS")) {Log.d("WSX", "json horiz uploads com sucesso");}}
    }
    /**
     * Status of the last template reply. It is null until the first JsonTemplates.onPreExecute
     * sets it to "".
     */
    String ret_info_templates;
    /**
     * Parses a template reply in the background. Element 0 carries the status ri and the help text
     * it, and rows are read only when ri is SUCCESS.
     */
    private void JsonFileTemplates(String crwurl) {
        try {
            GetHttp geturl_handle = new GetHttp(crwurl);page = geturl_handle.page;
            JSONObject json_object = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray Jarray = json_object.getJSONArray("retorno");
            //primeiro do array é informaçoes
            JSONObject object = (JSONObject) new JSONTokener(Jarray.getString(0)).nextValue();ret_info_templates = object.getString("ri");
            // The help text is stored even when the status is not SUCCESS.
            instrucoes_templates = object.getString("it");
            // The rows are built off the UI thread in a list of their own; onPostExecute moves
            // them into templatelist, on the UI thread, and tells the adapter.
            List<Home_Anunciante_Voucher_ImgFundo_Adapter_Model> novos = new ArrayList<>();
            if (ret_info_templates.equals("SUCCESS")){
                // The loop starts at index 0, the same element the header came from, and each
                // element it reads must have id, nome, img and novo.
                for (int i = 0; i < Jarray.length(); i++) {object = (JSONObject) new JSONTokener(Jarray.getString(i)).nextValue();
                    Home_Anunciante_Voucher_ImgFundo_Adapter_Model itemArray = new Home_Anunciante_Voucher_ImgFundo_Adapter_Model(object.getString("id"),object.getString("nome"),object.getString("img"),object.getString("novo"));novos.add(itemArray);
                }
            }
            // The list is stored only after every row parsed. An exception in any row leaves
            // templatesNovos null, so onPostExecute keeps the shown list as it was.
            templatesNovos = novos;
        } catch (Exception e) {Log.d("WSX", "erro horizontal "+e.toString());}finally {}
    }
    String ret_info_uploads;
    /**
     * Same layout as the template reply, except that the help text key is iu.
     */
    private void JsonFileUploads(String crwurl) {
        try {
            GetHttp geturl_handle = new GetHttp(crwurl);page = geturl_handle.page;
            JSONObject json_object = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray Jarray = json_object.getJSONArray("retorno");
            //primeiro do array é informaçoes
            JSONObject object = (JSONObject) new JSONTokener(Jarray.getString(0)).nextValue();
            ret_info_uploads = object.getString("ri");
            instrucoes_uploads = object.getString("iu");
            List<Home_Anunciante_Voucher_Uploads_Adapter_Model> novos = new ArrayList<>();
            if (ret_info_uploads.equals("SUCCESS")){
                for (int i = 0; i < Jarray.length(); i++) {object = (JSONObject) new JSONTokener(Jarray.getString(i)).nextValue();
                    Home_Anunciante_Voucher_Uploads_Adapter_Model itemArray = new Home_Anunciante_Voucher_Uploads_Adapter_Model(object.getString("id"),object.getString("nome"),object.getString("img"),object.getString("novo"));novos.add(itemArray);
                }
                                                    }
            // As with templates, a failure at any row leaves uploadsNovos null and the shown
            // uploads unchanged.
            uploadsNovos = novos;
            }
        catch (Exception e) {Log.d("WSX", "erro horizontal "+e.toString());}finally {}
    }
    /**
     * Turns typing in the search box into template searches. Long jumps in length search at once,
     * small changes wait 800 ms for typing to pause, and text equal to the last search is skipped.
     */
    public class SugestaoTextWatcher implements TextWatcher {
        private final WeakReference < EditText > editTextWeakReference;
        public SugestaoTextWatcher(EditText editText) {
            editTextWeakReference = new WeakReference < EditText > (editText);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            final EditText editText = editTextWeakReference.get();
            // Texts shorter than 3 characters never search. Shrinking to 0 or 1 character also
            // clears the last-search markers and cancels the running search, while 2 characters
            // keeps them.
            texto_busca = s.toString();
            //se o texto tiver menos de 3 caracteres, retorna
            if (texto_busca.length() < 3) {
                Log.d("WSX","Textwhatcher return "+texto_busca.length());
                if (texto_busca.length() < 2) {
                    ultbuscacomp = 0;
                    ultbuscatxt = "";
                    if (TaskBusca != null) {TaskBusca.cancel(true);}
                }
                return;
            }
            // The length is compared with the last searched length, which JsonTemplates sets.
            int compcons = texto_busca.length();
            if ((texto_busca.length() >= 3)) {
                // Searches at once when the text grew by more than 6 characters since the last
                // search. Example: after "" (0), pasting "pizzaria" (8) searches at once because 8
                // > 6; then typing a ninth letter waits, since 9 is not above 14.
                if (compcons > ultbuscacomp + 6){
                    Log.d("WSX","Textwhatcher FORÇAR BUSCA Comp= " + compcons + " ultbuscacomp = "+ultbuscacomp);
                    if (buscarautomatico.equals("1")) {TaskBusca = new JsonTemplates().execute(texto_busca);}
                }
                else {
                    Log.d("WSX","Textwhatcher INICIAR MHANDLER 800 ms Comp= " + compcons + " ultbuscacomp = "+ultbuscacomp);
                    // The same text as the last search starts no timer. Any other text resets the
                    // single pending timer, so only the last pause of 800 ms triggers a search.
                    if (ultbuscatxt.equals(texto_busca)){
                        Log.d("WSX","Textwhatcher NAO INICIOU TIMES, pesquisa = ultimo pesquisado.");
                    }
                    else{
                          mHandler.removeCallbacks(mFilterTask);
                          mHandler.postDelayed(mFilterTask, 800L);
                        }
                     }
                               }

            else {
                   Log.d("WSX","Textwhatcher  curto demais " + texto_busca + " " + compcons);
                 }
        }
        /**
         * The delayed search also needs at least 4 characters. Example: "sol" waits 800 ms and
         * then does nothing, while "sola" searches.
         */
        Runnable mFilterTask = new Runnable() {@Override
            public void run() {
            if (buscarautomatico.equals("1")) {if (texto_busca.length() >= 4) {TaskBusca = new JsonTemplates().execute(texto_busca);}}
           }};
    }
    /**
     * Toggles the template panel. Opening it shows the list, the search box and the template help
     * text, and also closes the uploads panel and hides the gallery button.
     */
    public void OpenCloseTemplates(){
        Log.d("WSX","openclosetemplates()");
        if (viewtemplates.equals("Y")) {
            recyclerViewTemplates.setVisibility(View.GONE);
            leg_templates.setTypeface(leg_templates.getTypeface(), Typeface.NORMAL);
            instrucoes_text.setText("");viewtemplates = "N";buttonTemplates.setImageResource(R.drawable.imgfundooff);
            buscarimagem_leg.setVisibility(View.GONE);buscarimagem.setVisibility(View.GONE);
        }
        else {instrucoes_text.setText(instrucoes_templates);leg_templates.setTypeface(leg_templates.getTypeface(), Typeface.BOLD);leg_uploads.setTypeface(leg_templates.getTypeface(), Typeface.NORMAL);
              // Opening sets the flag and icon to the on state; closing reverses both and clears
              // the help text.
              recyclerViewTemplates.setVisibility(View.VISIBLE);buscarimagem_leg.setVisibility(View.VISIBLE);buscarimagem.setVisibility(View.VISIBLE);viewtemplates = "Y";buttonTemplates.setImageResource(R.drawable.imgfundoon);
            //encerrando uploads...
              recyclerViewUploads.setVisibility(View.GONE);buttonGaleria.setVisibility(View.GONE);viewuploads = "N";buttonUploads.setImageResource(R.drawable.uploadsoff);
            }
        }
    /**
     * Shows template thumbnails in a horizontal list. A tap makes the tapped file the background.
     */
    public class Home_Anunciante_Voucher_ImgFundo_Adapter extends RecyclerView.Adapter<Home_Anunciante_Voucher_ImgFundo_Adapter.MyViewHolder> {
        /**
         * context is taken from the first inflated item view and used for Glide in
         * onBindViewHolder.
         */
        static final String TAG = "WSX";Context context;class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView,imageNovo;public TextView nome,id;MyViewHolder(View view) {
                super(view);
                id = (TextView) view.findViewById(R.id.id);imageNovo = (ImageView) view.findViewById(R.id.novo);imageView = (ImageView) view.findViewById(R.id.image);nome = (TextView) view.findViewById(R.id.nome);}
         }

        /**
         * Keeps the list it is given rather than a copy, so changes made by JsonTemplates show
         * after notifyDataSetChanged.
         */
        private List<Home_Anunciante_Voucher_ImgFundo_Adapter_Model> templatelist;public Home_Anunciante_Voucher_ImgFundo_Adapter(List<Home_Anunciante_Voucher_ImgFundo_Adapter_Model> templatelist){this.templatelist = templatelist;}
        @Override public Home_Anunciante_Voucher_ImgFundo_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_anunciante_voucher_imgfundo_adapter_list, parent, false);context = itemView.getContext();return new Home_Anunciante_Voucher_ImgFundo_Adapter.MyViewHolder(itemView);
        }
        /**
         * The placeholder resource is set before each load, so a recycled row never shows the
         * previous row's picture while the new one loads.
         */
        @Override public void onBindViewHolder(final Home_Anunciante_Voucher_ImgFundo_Adapter.MyViewHolder holder, final int position) {
            String img = templatelist.get(position).getImg();
            //IMAGEM GLIDE
            holder.imageView.setImageResource(R.drawable.n5);
            // Thumbnails come from a fixed address in this adapter, not from urlimgfotos. The full
            // background that a tap selects is built from urlimgfotos.
            String fotos_url = "http://www.voucher-images.example/voucher/arquivos/templates/imagem/" +img;
            Log.d(TAG, "imagem " + fotos_url);Log.d(TAG, "imagem posicao:"+position);
            // Glide loads a half-size thumbnail first and shows error drawables if the load fails.
            Glide.with(context).load(fotos_url)
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.dstimgna80x80)
                    .error(R.drawable.dstimgna80x80noimage)
                    .into(holder.imageView);
            holder.nome.setText(img);
            //botao para selecionar a imagem de fundo
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //selecionar aqui
                    Log.d(TAG, "IMAGEM SELECIONADA "+img);
                    // Selecting a template replaces the background name and its address, then
                    // shows it and closes the panel.
                    imgfundo = img;
                    URLimgfundo = urlimgfotos + "templates/imagem/" + img;
                    // Emptying the saved zoom means AplicarImagemdeFundo will not restore the old
                    // rectangle on the new picture.
                    imgfundomatrix = "";
                    //jogar na tela de fundo, desobscurecendo tudo.
                    AplicarImagemdeFundo();
                    OpenCloseTemplates();
                          }
                    });
       }
        @Override
        public int getItemCount() {return templatelist.size();}
      }
    /**
     * Same structure as the template adapter, but for the user's own uploads. A long press here
     * asks whether to delete the file.
     */
    public class Home_Anunciante_Voucher_Uploads_Adapter extends RecyclerView.Adapter<Home_Anunciante_Voucher_Uploads_Adapter.MyViewHolder> {
        Context context;
        class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView, imageNovo;public TextView nome,id;MyViewHolder(View view) {
                super(view);
                id = (TextView) view.findViewById(R.id.id);imageNovo = (ImageView) view.findViewById(R.id.novo);imageView = (ImageView) view.findViewById(R.id.image);nome = (TextView) view.findViewById(R.id.nome);}
        }
        private List<Home_Anunciante_Voucher_Uploads_Adapter_Model> uploadslist;
        public Home_Anunciante_Voucher_Uploads_Adapter(List<Home_Anunciante_Voucher_Uploads_Adapter_Model> uploadslist) {
            this.uploadslist = uploadslist;
        }
        @Override
        public Home_Anunciante_Voucher_Uploads_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_anunciante_voucher_uploads_adapter_list, parent, false);
            context = itemView.getContext();return new Home_Anunciante_Voucher_Uploads_Adapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final Home_Anunciante_Voucher_Uploads_Adapter.MyViewHolder holder, final int position) {
            final String img = uploadslist.get(position).getImg();
            //IMAGEM GLIDE
            holder.imageView.setImageResource(R.drawable.n5);
            // Upload thumbnails come from the personal folder of the same fixed address.
            String fotos_url = "http://www.voucher-images.example/voucher/arquivos/personal/imagem/" + img;
            Log.d(TAG, "imagem " + fotos_url);Log.d(TAG, "imagem posicao:" + position);
            Glide.with(context).load(fotos_url)
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.dstimgna80x80)
                    .error(R.drawable.dstimgna80x80noimage)
                    .into(holder.imageView);
            holder.nome.setText(img);
            //botao para selecionar a imagem
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //selecionar aqui
                    Log.d(TAG, "IMAGEM SELECIONADA " + img);
                    // The picked upload becomes the background through urlimgfotos plus
                    // personal/imagem/.
                    imgfundo = img;
                    URLimgfundo = urlimgfotos + "personal/imagem/" + img;
                    imgfundomatrix = "";
                    //jogar na tela de fundo, desobscurecendo tudo.
                    AplicarImagemdeFundo();
                    OpenCloseUploads();
                }
            });
            //botao para ABRIR MENU DE APAGAR
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //perguntar se deseja remover a imagem
                    Confirmar_Apagar(img,position);
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return uploadslist.size();
        }
    }
    /**
     * Mirror of OpenCloseTemplates. Opening uploads shows the gallery button and the upload help
     * text and closes the template panel and the search box.
     */
    public void OpenCloseUploads(){
        Log.d("WSX","ALTERNA, SE VEM Y FICA N E VICE-VERSA var viewuploads: "+viewuploads);
        if (viewuploads.equals("Y")) {
                     recyclerViewUploads.setVisibility(View.GONE);
            leg_uploads.setTypeface(leg_templates.getTypeface(), Typeface.NORMAL);
            instrucoes_text.setText("");buttonGaleria.setVisibility(View.GONE);viewuploads = "N";buttonUploads.setImageResource(R.drawable.uploadsoff);
            }
        else {
                    recyclerViewUploads.setVisibility(View.VISIBLE);
            leg_uploads.setTypeface(leg_templates.getTypeface(), Typeface.BOLD);leg_templates.setTypeface(leg_templates.getTypeface(), Typeface.NORMAL);
                     instrucoes_text.setText(instrucoes_uploads);buttonGaleria.setVisibility(View.VISIBLE);viewuploads = "Y";buttonUploads.setImageResource(R.drawable.uploadson);
            //encerrando buscas...
                     recyclerViewTemplates.setVisibility(View.GONE);buscarimagem_leg.setVisibility(View.GONE);buscarimagem.setVisibility(View.GONE);viewtemplates = "N";buttonTemplates.setImageResource(R.drawable.imgfundooff);
            }
         }
    /**
     * Starts the system speech recognizer in Brazilian Portuguese. The text comes back in
     * onActivityResult under REQ_CODE_SPEECH_INPUT.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            // On a device with no recognizer the call throws ActivityNotFoundException, and the
            // user gets a toast instead.
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Cycles the background opacity by one step per tap. Trace: 9 becomes 10 (alpha 1.0), and the
     * next tap gives 11, which wraps to 0 (alpha 0.0, fully transparent).
     */
    public void Brilho(){
        brilho = brilho + 1;
        if (brilho > 10){brilho = 0;}
        Log.d("WSX"," brilho "+brilho);
        // Integer brilho is cast to float before dividing. Example: 7 gives 0.7 rather than
        // integer 0.
        Float brilho2 = (float) brilho/10;
        //brilho imagem de fundo
        mPhotoView.setAlpha(brilho2);
        Log.d("WSX","Aplicando brilho na imagem do fundo"+brilho2);
        String brilhotexto = String.valueOf(brilho);
        leg_brilho.setText("Brilho ("+brilhotexto+")");
        // The icon is looked up by name. Example: step 4 uses drawable bt_brilho4, so each of the
        // eleven steps needs its own drawable.
        buttonBrilho.setImageResource(getApplicationContext().getResources().getIdentifier("bt_brilho"+brilho,"drawable", getApplicationContext().getPackageName()));
        }
    /**
     * With teclado "Y", a tap closes the keyboard only when one of the seven text areas has focus,
     * and does nothing otherwise. With any other value it opens the keyboard on a text area.
     */
    public void OpenCloseTeclado() {
        //se o teclado esta aberto, fecha somente se algum campo de texto tiver foco; senao abre o teclado
        if (teclado.equals("Y")) {
            if ((top1center_edit.hasFocus()) ||
                (top2center_edit.hasFocus()) ||
                (centrobig_edit.hasFocus()) ||
                (bottom1left_edit.hasFocus()) ||
                (bottom1centro_edit.hasFocus()) ||
                (bottomBigdireita_edit.hasFocus()) ||
                (rodape1centro_edit.hasFocus())
            ) {
                hideSoftKeyboard();
                teclado = "N";buttonTeclado.setImageResource(R.drawable.bt_teclado_off);
            }
            }
        else {showKeyboard();teclado = "Y";buttonTeclado.setImageResource(R.drawable.bt_teclado_on);}
        }
    /**
     * Clearing focus runs each field's focus listener with hasFocus false, so the floating buttons
     * are hidden and the signature style is put back.
     */
    public void RemoverFocoTodosCampos(){
        assinatura_edit.clearFocus();
        codigo_edit.clearFocus();
        validade_edit.clearFocus();
        top1center_edit.clearFocus();
        top2center_edit.clearFocus();
        centrobig_edit.clearFocus();
        bottom1left_edit.clearFocus();
        bottom1centro_edit.clearFocus();
        bottomBigdireita_edit.clearFocus();
        rodape1centro_edit.clearFocus();
    }
    private void closeKeyboard() {View view = getCurrentFocus();if (view != null) {InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(view.getWindowToken(), 0);}
        }
    /**
     * Focus is cleared first. If no view holds focus afterwards, getCurrentFocus is null and no
     * hide request is sent.
     */
    public void hideSoftKeyboard() {RemoverFocoTodosCampos();View view = this.getCurrentFocus();if (view != null) {InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(view.getWindowToken(), 0);}}
    /**
     * The keyboard opens on top1center when its flag is "Y", otherwise on top2center, whatever
     * that field's visibility is.
     */
    public void showKeyboard() {InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);if (YNtop1center.equals("Y")){top1center_edit.requestFocus();inputMethodManager.showSoftInput(top1center_edit, InputMethodManager.SHOW_IMPLICIT);}
                               else{top2center_edit.requestFocus();inputMethodManager.showSoftInput(top2center_edit, InputMethodManager.SHOW_IMPLICIT);}
    }
    /**
     * Stores the colour in the FC field of every focused field and repaints it. Gravar later sends
     * the stored value.
     */
    public void FonteTrocarCor(String hexcolor){
        //aplica a cor no campo que estiver com foco
        Log.d("WSX", "APLICANDO A COR " + hexcolor);
        if (validade_edit.hasFocus())     {FCvalidade = hexcolor;Log.d("WSX", "APLICANDO COR FCvalidade:"+FCvalidade);validade_edit.setTextColor(Color.parseColor(FCvalidade));}
        if (codigo_edit.hasFocus())       {FCcodigo = hexcolor;Log.d("WSX", "APLICANDO COR FCcodigo:"+FCcodigo);codigo_edit.setTextColor(Color.parseColor(FCcodigo));}
        if (assinatura_edit.hasFocus())   {FCassinatura = hexcolor;Log.d("WSX", "APLICANDO COR FCassinatura:"+FCassinatura);assinatura_edit.setTextColor(Color.parseColor(FCassinatura));}
        if (top1center_edit.hasFocus())   {FCtop1center = hexcolor;Log.d("WSX", "APLICANDO COR FCtop1center:"+FCtop1center);top1center_edit.setTextColor(Color.parseColor(FCtop1center));}
        if (top2center_edit.hasFocus())   {FCtop2center = hexcolor;top2center_edit.setTextColor(Color.parseColor(hexcolor));
        }
        if (centrobig_edit.hasFocus())    {FCcentrobig = hexcolor;centrobig_edit.setTextColor(Color.parseColor(hexcolor));
        }
        if (bottom1left_edit.hasFocus())  {FCbottom1left = hexcolor;bottom1left_edit.setTextColor(Color.parseColor(hexcolor));
        }
        if (bottom1centro_edit.hasFocus()){FCbottom1centro = hexcolor;bottom1centro_edit.setTextColor(Color.parseColor(hexcolor));
        }
        if (bottomBigdireita_edit.hasFocus()){FCbottomBigdireita = hexcolor; bottomBigdireita_edit.setTextColor(Color.parseColor(hexcolor));
        }
        if (rodape1centro_edit.hasFocus())   {FCrodape1centro = hexcolor;rodape1centro_edit.setTextColor(Color.parseColor(hexcolor));
        }
    }
    /**
     * Adds one scaled pixel to the focused field and stores it for saving. Example: 18 becomes 19.
     * No upper limit is applied.
     */
    public void FonteAumentaLetra(){if (codigo_edit.hasFocus())          {FScodigo += 1;codigo_edit.setTextSize(FScodigo);}
                                    if (validade_edit.hasFocus())        {FSvalidade += 1; validade_edit.setTextSize(FSvalidade);}
                                    if (assinatura_edit.hasFocus())      {FSassinatura += 1; assinatura_edit.setTextSize(FSassinatura);}
                                    if (top1center_edit.hasFocus())      {FStop1center += 1; top1center_edit.setTextSize(FStop1center);}
                                    if (top2center_edit.hasFocus())      {FStop2center += 1; top2center_edit.setTextSize(FStop2center);}
                                    if (centrobig_edit.hasFocus())       {FScentrobig += 1; centrobig_edit.setTextSize(FScentrobig);
                                    }
                                    if (bottom1left_edit.hasFocus())     {FSbottom1left += 1; bottom1left_edit.setTextSize(FSbottom1left);
                                    }
                                    if (bottom1centro_edit.hasFocus())   {FSbottom1centro += 1; bottom1centro_edit.setTextSize(FSbottom1centro);
                                    }
                                    if (bottomBigdireita_edit.hasFocus()){FSbottomBigdireita += 1; bottomBigdireita_edit.setTextSize(FSbottomBigdireita);
                                    }
                                    if (rodape1centro_edit.hasFocus())   {FSrodape1centro += 1; rodape1centro_edit.setTextSize(FSrodape1centro);
                                    }
                                    }
    /**
     * Removes one scaled pixel from the focused field. No lower limit is applied here.
     */
    public void FonteDiminuiLetra(){if (codigo_edit.hasFocus())           {FScodigo -= 1;codigo_edit.setTextSize(FScodigo);}
                                    if (validade_edit.hasFocus())         {FSvalidade -= 1; validade_edit.setTextSize(FSvalidade);}
                                    if (assinatura_edit.hasFocus())       {FSassinatura -= 1; assinatura_edit.setTextSize(FSassinatura);}
                                    if (top1center_edit.hasFocus())       {FStop1center -= 1; top1center_edit.setTextSize(FStop1center);}
                                    if (top2center_edit.hasFocus())       {FStop2center -= 1; top2center_edit.setTextSize(FStop2center);}
                                    if (centrobig_edit.hasFocus())        {FScentrobig -= 1; centrobig_edit.setTextSize(FScentrobig);
                                    }
                                    if (bottom1left_edit.hasFocus())      {FSbottom1left -= 1; bottom1left_edit.setTextSize(FSbottom1left);
                                    }
                                    if (bottom1centro_edit.hasFocus())    {FSbottom1centro -= 1; bottom1centro_edit.setTextSize(FSbottom1centro);
                                    }
                                    if (bottomBigdireita_edit.hasFocus()) {FSbottomBigdireita -= 1; bottomBigdireita_edit.setTextSize(FSbottomBigdireita);
                                    }
                                    if (rodape1centro_edit.hasFocus())    {FSrodape1centro -= 1; rodape1centro_edit.setTextSize(FSrodape1centro);
                                    }
                                    }
    /**
     * Records the PhotoView's displayed rectangle as text in imgfundomatrix, which Gravar sends as
     * the saved zoom. Changes are ignored until etapazoom is "Y", so the image load and the
     * restore of the saved zoom do not overwrite it first.
     */
    private class MatrixChangeListener implements OnMatrixChangedListener {
        @Override
        public void onMatrixChanged(RectF rect) {
            if (etapazoom.equals("Y")) {
                String matrixstr = rect.toString();
                Log.d("WSX", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> listener do foco (matrix changed) " + imgfundomatrix);
                // The comparison is on the exact toString text, so any other rectangle, even one
                // that differs by a fraction, is stored.
                if (!matrixstr.equals("RectF(-10.0, 0.0, 690.0, 1000.0)")) {
                    //ignora a matrix do fundo vazio
                    imgfundomatrix = matrixstr;
                }
            }
        }
    }
    /**
     * Loads URLimgfundo into the PhotoView, applies the scale type and the brightness, and then
     * either restores the saved zoom or directly allows zoom recording.
     */
    public void AplicarImagemdeFundo(){
        Log.d("WSX", "Colocando imagem de fundo pelo glide "+URLimgfundo);
        // With no disk or memory cache, every call downloads the picture again, so a file replaced
        // under the same name shows its new content.
        Glide.with(this)
                .load(URLimgfundo)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.dstimgna80x80noimage)
                .into(mPhotoView);
        // An empty scale name, or one not in the list, keeps the PhotoView's current scale type.
        if (!imgfundoscale.equals("")){
            switch (imgfundoscale){
                case "CENTER_CROP": mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);break;
                case "FIT_END": mPhotoView.setScaleType(ImageView.ScaleType.FIT_END);break;
                case "FIT_START": mPhotoView.setScaleType(ImageView.ScaleType.FIT_START);break;
                case "FIT_CENTER": mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);break;
                case "CENTER_INSIDE": mPhotoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);break;
                case "CENTER": mPhotoView.setScaleType(ImageView.ScaleType.CENTER);break;
                case "FIT_XY": mPhotoView.setScaleType(ImageView.ScaleType.FIT_XY);break;
                case "MATRIX": mPhotoView.setScaleType(ImageView.ScaleType.MATRIX);break;
            }
        }
        //pegar brilho do BD
        Float brilho2 = (float) brilho/10;
        //brilho imagem de fundo
        mPhotoView.setAlpha(brilho2);
        // The brightness from the reply is applied here as well. Example: brilho 7 gives alpha
        // 0.7.
        Log.d("WSX","Aplicando brilho na imagem do fundo"+brilho2);
        // A non-empty imgfundomatrix means a zoom was saved. The restore waits one second, because
        // getWidth and getHeight are 0 until the view has been laid out.
        if (!imgfundomatrix.equals("")) {
            //aguarda 1 seg e aplica
            Log.d("WSX","ajustando zoom pelo imgfundomatrix: "+imgfundomatrix);
            // setRectToRect with CENTER scales the view rectangle uniformly onto the saved
            // corners. Example: a 700×1000 view and corners (0, 0, 1400, 2000) give a scale of 2.
            // Recording starts only afterwards.
            mHandler.postDelayed(new Runnable(){public void run() {RectF viewRect = new RectF(0, 0, mPhotoView.getWidth(), mPhotoView.getHeight());RectF imgRect = new RectF(imgmatrixleft, imgmatrixtop, imgmatrixright, imgmatrixbottom);Matrix mMatrix = new Matrix();mMatrix.setRectToRect(viewRect, imgRect, Matrix.ScaleToFit.CENTER);mPhotoView.setImageMatrix(mMatrix);etapazoom = "Y";}}, 1000);
        }
        else{
            // Without a saved zoom, recording is enabled at once.
            Log.d("WSX","imgfundomatrix vazio, nao vai ajustar zoom");
            etapazoom = "Y";
        }
    }
    /**
     * Asks for confirmation before a deletion that cannot be undone. Only the SIM button starts
     * ApagarTask, with the file name and the position as text.
     */
    public void Confirmar_Apagar(String img, int posicao) {
        final String posicaoapagar = String.valueOf(posicao);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        alertDialog.setTitle("Confirmação"); // Setting Dialog Title
        alertDialog.setMessage("Deseja excluir o arquivo em definitivo ?"); // Setting Dialog Message
        alertDialog.setIcon(R.drawable.ecomalertagrave); // Setting Icon to Dialog
        alertDialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int which) {ApagarTask ApagarTask = new ApagarTask(); ApagarTask.execute(img,posicaoapagar);}});
        alertDialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {dialog.cancel();}});
        alertDialog.show();// Showing Alert Message
        }
    /**
     * Reads only the ri status of element 0. Any exception, including an empty reply, marks
     * erroconexao_apagar.
     */
    private void JSONFileApagar(String crwurl) {
        try {
                erroconexao_apagar = "";
                GetHttp geturl_handle = new GetHttp(crwurl);page = geturl_handle.page;
                
                JSONObject json_object = (JSONObject) new JSONTokener(page).nextValue();
                JSONArray Jarray = json_object.getJSONArray("retorno");
                JSONObject object = (JSONObject) new JSONTokener(Jarray.getString(0)).nextValue();ret_info_apagar = object.getString("ri");
        } catch (Exception e) {Log.d("WSX", "Exception " + e.toString());erroconexao_apagar = "SIM";}
        finally {}
    }
    String ret_info_apagar = "";
    String erroconexao_apagar = "";
    /**
     * Deletes one uploaded file on the server and, on SUCCESS, removes its row from the uploads
     * list.
     */
    public class ApagarTask extends AsyncTask < String,Void, String > {
        /**
         * The status fields are reset before the request, and the progress bar shows while it
         * runs.
         */
        @Override protected void onPreExecute() {erroconexao_apagar = "";ret_info_apagar = "";super.onPreExecute();progressbar.setVisibility(View.VISIBLE);}
         /**
          * Returns the position string unchanged, so onPostExecute knows which row to remove.
          */
         @Override protected String doInBackground(String...arr) {Log.d("WSX", "background img para apagar "+arr[0]);Log.d("WSX", "background posicao na array"+arr[1]);URL_WS = conexdb + "services/adm/voucher_arquivo_personal_apagar.php?arq="+urlParam(arr[0])+"&userid="+urlParam(userid);JSONFileApagar(URL_WS);return arr[1];}
         @Override protected void onPostExecute(String id) {
            super.onPostExecute(id);
            if (erroconexao_apagar.equals("SIM")) {
                progressbar.setVisibility(View.GONE);
                MensagemAlerta("Oops!","Houve um erro ao apagar este arquivo");
            }
             else {
                // The position is parsed back to an int and that index is removed from
                // uploadslist, followed by a full adapter refresh.
                if (ret_info_apagar.equals("SUCCESS")) {
                    int posicao = Integer.parseInt(id);uploadslist.remove(posicao);
                    mAdapterUploads.notifyDataSetChanged();
                }
                else {
                    progressbar.setVisibility(View.GONE);
                    MensagemAlerta("Oops!", "Houve um erro ao apagar este arquivo");
                }
            }
        }
        }
}
