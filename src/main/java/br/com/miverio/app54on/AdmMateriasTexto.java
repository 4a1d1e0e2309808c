/*
 * Loads a record's caption and body text from a web service, lets the user edit them by keyboard
 * or speech recognition, and saves them back with a second service call. The server base address
 * comes from the conexdb column of the local config table, read in onCreate. Each request is built
 * as a GET query in the shared URL_WS field, run on a new thread with HttpURLConnection, parsed
 * from a "retorno" JSON array, and handed back to the UI thread through a PostExecute method. A
 * modal "Aguarde..." dialog, held in a static field, is shown before each request and closed by
 * that request's result or failure path. When the server marks the assistant online, a pulsing
 * button opens dialogs that send the current text, or a typed or spoken hint, to a
 * text-improvement service and put the reply in the editor, keeping the earlier text so it can be
 * discarded.
 */
package br.com.miverio.app54on;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdmMateriasTexto extends Activity {

    private static final String TAG = "WSX AdmMateriasTexto";
    /**
     * Shared by the read, save and assistant flows. Each builder overwrites it, and
     * TaskJsonGravarPre sends whatever the save click last stored here.
     */
    private String URL_WS;
    private AnimatorSet animatorSet;
    private Animation buttonPressAnimation;

    /**
     * Matched in onActivityResult to recognise results coming back from the speech recognizer.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    protected TextView logdata;
    protected TextView leg_legenda;
    protected TextView leg_texto;
    protected EditText legenda_edit;
    protected EditText texto_edit;
    private String page;
    private ImageButton btnSpeak_legenda;
    private ImageButton btnSpeak_texto;
    Button button;
    Button buttonDescartar;
    ProgressBar progressbar;
    protected TextView charCount;
    /**
     * Maximum length of the body text, parsed from the server's "maxchar" field. It feeds both the
     * length filter and the "n/max" counter.
     */
    int maxchar;
    String msgerrodebug;
    ImageButton buttonVoltarPadrao;
    Cursor cursor;
    /**
     * Target of the next speech result: "legenda", "texto" or "chatai". The button that starts
     * recognition sets it, and onActivityResult reads it.
     */
    String campo_ouvir = "";
    String nomebanco = "MiveRio";
    String activity_origem = "AdmCadastroMaterias";
    /**
     * Status of the last response. Each parser resets it to "FAILURE", and only the exact string
     * "SUCCESS" counts as success.
     */
    String ret_info = "Failure";
    String ret_msg = "";
    ImageView Waiting;
    String legenda = "";
    String texto = "";

    String erroconexao = "";
    String conexdb = "";
    String codcli = "";
    String codclipromo = "";
    String andautonum = "";
    String codguia = "";
    String userid = "";
    String editar = "";
    String logservidor = "";

    /**
     * Editor text captured just before each assistant request, so DescartaTexto can put it back.
     */
    String textooriginal = "";
    ImageButton buttonchatai;
    protected TextView balloontexto;
    String chataionline = "0";
    String chatainivel = "0";
    String chataiengine = "";
    String materiaid = "";
    /**
     * Hint sent to the assistant: typed in a dialog, spoken, or copied from the editor when the
     * mode is not "NOVO".
     */
    String textodica = "";
    String ordem = "";
    String chatAItext = "";
    String chatAImsg = "";
    /**
     * Opened only in onCreate, to read the server base address.
     */
    SQLiteDatabase bd_MiveRio = null; // Intanciar o Banco de Dados
    /**
     * Continuous 360-degree spin of the assistant button while an assistant request runs.
     * TaskJsonLerChatAIPre starts it, and the end of the request cancels it and resets the
     * rotation to 0.
     */
    ObjectAnimator animator;
    /**
     * Static so the static helpers can reach it. Only one loading dialog is tracked at a time;
     * each new one replaces the reference.
     */
    private static AlertDialog loadingDialog;
    /**
     * Comma-separated action codes and their display labels from the server. chatAIModo splits
     * both on commas and pairs them by position.
     */
    String opcoescompletion = "";
    String opcoescompletiontxt = "";
    String modo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.admmateriastexto);

        Waiting = findViewById(R.id.waiting);
        // Animated loading image, shown until the page data is applied or the read fails.
        Glide.with(this).load(R.drawable.loading4).into(Waiting);

        buttonPressAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_press_animation);

        buttonchatai = findViewById(R.id.bt_chatai);
        balloontexto = findViewById(R.id.balloontexto);
        // Makes the assistant button grow to 1.2x and back, 2 seconds each way, repeating forever
        // after a half-second delay. The first click on the button cancels it.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(buttonchatai, "scaleX", 1.2f);
        scaleXAnimator.setDuration(2000);
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(buttonchatai, "scaleY", 1.2f);
        scaleYAnimator.setDuration(2000);
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setStartDelay(500); // Atraso em milissegundos
        animatorSet.start();

        // Built here but started only when an assistant request begins.
        animator = ObjectAnimator.ofFloat(buttonchatai, "rotation", 0f, 360f);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(1000);

        Log.e("WSX ACTITIVY", "********************* AdmMateriasTexto");

        // codguia and ordem are compared with equals right below, so the caller must supply both
        // extras.
        Intent it = getIntent();
        ordem =  it.getStringExtra("ordem");
        codcli =  it.getStringExtra("codcli");
        codclipromo = it.getStringExtra("codclipromo");
        userid =  it.getStringExtra("userid");
        andautonum =  it.getStringExtra("andautonum");
        codguia =  it.getStringExtra("codguia");
        editar =  it.getStringExtra("editar");

        leg_legenda = findViewById(R.id.leg_legenda);
        leg_texto = findViewById(R.id.leg_texto);
        charCount = findViewById(R.id.charCount);
        logdata = findViewById(R.id.log);
        legenda_edit = findViewById(R.id.legenda);
        texto_edit = findViewById(R.id.texto);

        // Apenas para SLOGANS
        if (codguia.equals("56")) {
            // The caption filter set here stays in place. MontaPagina replaces only the body
            // field's filters.
            if (ordem.equals("0")) { // Slogan
                leg_legenda.setText("Slogan");
                leg_texto.setText("Texto Introdução (até 200 letras)");
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(200); // Limita a 200 caracteres
                legenda_edit.setFilters(filters);
            }
        }

        // Reads the server base address from the first config row. If this fails, conexdb stays
        // "", the read URL has no scheme, new URL throws, and the general catch in TaskJsonLerNovo
        // ends in the error alert.
        try {
            bd_MiveRio = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null); // Abrir o Banco
            cursor = bd_MiveRio.rawQuery("select conexdb from config", null);// String de pesquisa
            if (cursor != null) cursor.moveToFirst(); // Primeiro registro
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bd_MiveRio.close(); // Fechar o Banco
        }

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        btnSpeak_legenda = (ImageButton) findViewById(R.id.btnSpeak_legenda);
        // Both speech buttons share promptSpeechInput. The field name stored first tells
        // onActivityResult where the recognised text goes.
        btnSpeak_legenda.setOnClickListener(view -> {
            btnSpeak_legenda.startAnimation(buttonPressAnimation);
            campo_ouvir = "legenda";
            promptSpeechInput();
        });

        btnSpeak_texto = (ImageButton) findViewById(R.id.btnSpeak_texto);
        btnSpeak_texto.setOnClickListener(view -> {
            btnSpeak_texto.startAnimation(buttonPressAnimation);
            campo_ouvir = "texto";
            promptSpeechInput();
        });

        buttonVoltarPadrao = findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(view -> {
            buttonVoltarPadrao.startAnimation(buttonPressAnimation);
            Voltar();
        });

        // Loading starts last, after every view and conexdb are ready.
        TaskJsonLerPre();
    }

    // Dados ---------------------------------------------------------------------------------------
    public void TaskJsonLerPre() {

        Waiting.setVisibility(View.VISIBLE);

        // Identifiers from the intent are appended as received, with no URL encoding.
        URL_WS = conexdb+"services/adm/adm_materia_ler2.php?";
        URL_WS = URL_WS + "editar=" + editar;
        URL_WS = URL_WS + "&ordem=" + ordem;
        URL_WS = URL_WS + "&codcli=" + codcli;
        URL_WS = URL_WS + "&codclipromo=" + codclipromo;
        URL_WS = URL_WS + "&andautonum=" + andautonum;
        URL_WS = URL_WS + "&userid=" + userid;
        URL_WS = URL_WS + "&codguia=" + codguia;
        Log.d(TAG,"TaskJsonLerPre URL_WS: "+URL_WS);

        // The dialog is shown on the UI thread before the worker starts, so every result path has
        // a dialog to close.
        loadDataWithMessage(AdmMateriasTexto.this, "Aguarde...");
        TaskJsonLerNovo(URL_WS);
    }

    /**
     * Runs the GET on a new thread. Every outcome (non-200 status, timeout, any other exception,
     * or a parsed body) ends in TaskJsonLerPostExecute on the UI thread, through processarJsonLer
     * or falhaLer.
     */
    private void TaskJsonLerNovo(String getUrl) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            BufferedReader bufferedReader = null;

            try {
                URL url = new URL(getUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);

                // Any status other than 200 skips reading the body and takes the failure path.
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    falhaLer();
                    return;
                }

                bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;

                // readLine drops line breaks, so a multi-line body is joined into one string.
                // Breaks between JSON tokens are only whitespace, so parsing is unaffected.
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }

                processarJsonLer(result.toString());
            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                falhaLer();
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                falhaLer();
            } finally {
                // The finally block runs on every path, including the early return after a non-200
                // status.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread, and only the UI update is posted. Each "retorno" element is read
     * as text and parsed again with JSONTokener. Every element overwrites the same fields, so only
     * the last element's values remain, and an empty array leaves ret_info at "FAILURE".
     */
    private void processarJsonLer(String jsonStr) {
        try {
            ret_info = "FAILURE";

            JSONObject jsonResponse = new JSONObject(jsonStr);
            JSONArray vetorret = jsonResponse.getJSONArray("retorno");

            for (int i = 0; i < vetorret.length(); i++) {
                String jsonTexto = vetorret.getString(i);
                JSONObject json = (JSONObject) new JSONTokener(jsonTexto).nextValue();

                // Every key below must be present; a missing one throws JSONException, and
                // falhaLer then resets ret_info to "FAILURE".
                ret_info = json.getString("ri");
                legenda = json.getString("leg");
                texto = json.getString("txt");
                ordem = json.getString("ordem");
                materiaid = json.getString("materiaid");
                opcoescompletion = json.getString("opcoescompletion");
                opcoescompletiontxt = json.getString("opcoescompletiontxt");
                logservidor = json.getString("log");
                chataionline = json.getString("chataionline");
                chatainivel = json.getString("chatainivel");
                chataiengine = json.getString("chataiengine");
                chatAImsg = json.getString("chatAImsg");
                String maxcharTemp = json.getString("maxchar");
                // A non-numeric maxchar throws NumberFormatException. The JSONException catch does
                // not handle it, so it reaches the general catch in TaskJsonLerNovo, which also
                // calls falhaLer.
                maxchar = Integer.parseInt(maxcharTemp);
            }
            runOnUiThread(this::TaskJsonLerPostExecute);
        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            falhaLer();
        }
    }

    /**
     * Forces the failure branch of TaskJsonLerPostExecute. The network, timeout and parse error
     * paths all share it.
     */
    private void falhaLer() {
        ret_info = "FAILURE";
        runOnUiThread(this::TaskJsonLerPostExecute);
    }

    /**
     * Stops the spin and resets the button angle before the error alert, the same cleanup
     * TaskJsonLerChatAIPostExecute does.
     */
    private void falhaChatAI(String message) {
        runOnUiThread(() -> {
            closeLoadingDialog();
            animator.cancel();
            buttonchatai.setRotation(0);
            MensagemAlertaAI("Erro", message);
        });
    }

    /**
     * Must run on the UI thread. It closes the loading dialog, then either fills the page or hides
     * the spinner and alerts.
     */
    public void TaskJsonLerPostExecute() {

        closeLoadingDialog();

        if (ret_info.equals("SUCCESS")) {
            MontaPagina();
        }else {
            Waiting.setVisibility(View.GONE);
            MensagemAlerta("Oops!","Houve um erro ao buscar os dados.");
        }
    }

    /**
     * Fills the editors and wires the save, discard and assistant buttons only after a successful
     * read, so none of them act before data has loaded.
     */
    public void MontaPagina() {

        logdata.setText(logservidor);
        legenda_edit.setText(legenda);
        texto_edit.setText(texto);

        // Set after setText, so it limits only later changes; text already loaded above is not
        // trimmed.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxchar); // Limita a maxchar caracteres
        texto_edit.setFilters(filters);

        // Initial counter; for example, 45 loaded characters with maxchar 300 show "45/300".
        int currentLength = texto_edit.getText().toString().length();
        charCount.setText(currentLength + "/" + maxchar);

        // Adiciona um ouvinte de alteração de texto
        texto_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Obtém o número atual de caracteres e atualiza o contador
                int currentLength = charSequence.length();
                // Recomputed from the whole sequence on every change, so typing, pasting, speech
                // input and assistant replacements all update the count.
                charCount.setText(currentLength + "/" + maxchar);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        addListenerOnButton();

        buttonDescartar = findViewById(R.id.buttonDescartar);
        buttonDescartar.setOnClickListener(view -> {
            DescartaTexto();
        });

        // The first click stops the pulsing set for good; later taps only play the press
        // animation.
        buttonchatai.setOnClickListener(view -> {
            buttonchatai.startAnimation(buttonPressAnimation);
            animatorSet.cancel();
            ChatAI();
        });

        AtualizaIconeTextoChatai();

        Waiting.setVisibility(View.GONE);
    }
    // Dados ---------------------------------------------------------------------------------------

    // ChatAI --------------------------------------------------------------------------------------
    public void AtualizaIconeTextoChatai() {
        // Online "1" with level "1" or "2" shows the button and fills the balloon. Online "1" with
        // any other level changes nothing here. Any other online value hides the button and clears
        // the balloon.
        if(chataionline.equals("1")) {

            if(chatainivel.equals("1")) {
                buttonchatai.setVisibility(View.VISIBLE);
                // Sem dica, aguardando comando do usuário
                BalaoAI();
            }

            if(chatainivel.equals("2")) {
                buttonchatai.setVisibility(View.VISIBLE);
                // Já tem dica no chatAImsg, usar ela no balão
                BalaoAI();
            }
        }else {
            buttonchatai.setVisibility(View.GONE);
            balloontexto.setText("");
        }
    }

    /**
     * Shows the server's chatAImsg in the balloon, or clears the balloon when that message is
     * empty.
     */
    private void BalaoAI() {
        if(chatAImsg.equals("")) {
            balloontexto.setText("");
        }else {
            balloontexto.setText(chatAImsg);
        }
    }

    /**
     * Sends the URL the save click just stored in URL_WS. It must run right after that URL is
     * built, because assistant requests overwrite the same field.
     */
    public void TaskJsonGravarPre() {
        Log.d(TAG,"TaskJsonGravarPre URL_WS: "+URL_WS);
        loadDataWithMessage(AdmMateriasTexto.this, "Aguarde...");
        TaskJsonGravarNovo(URL_WS);
    }

    /**
     * Same request pattern as the read. Failures only close the dialog and show a toast, so the
     * page keeps the user's edits.
     */
    private void TaskJsonGravarNovo(String getUrl) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            BufferedReader bufferedReader = null;

            try {
                // Abrir conexão com a URL
                URL url = new URL(getUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30000);  // 30 segundos para conectar
                connection.setReadTimeout(30000);     // 30 segundos para ler

                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    notifyUserOnUiThread("Houve um erro ao gravar os dados.");
                    return;
                }

                // Ler a resposta do servidor
                bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }

                // Processar JSON em outro método
                processarJsonGravar(result.toString());
            }
            catch (SocketTimeoutException e) {
                // Log do timeout
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                notifyUserOnUiThread("Houve um erro ao gravar os dados.");
            }
            catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                notifyUserOnUiThread("Houve um erro ao gravar os dados.");
            }
            finally {
                // Fechar recursos
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Only ri, msg, ordem and materiaid are read. The returned ordem and materiaid replace the
     * current ones, and Voltar later passes them on.
     */
    private void processarJsonGravar(String jsonStr) {
        try {
            ret_info = "FAILURE";

            // Converter a string para JSONObject
            JSONObject jsonResponse = new JSONObject(jsonStr);

            // Obter o array "retorno" e iterar sobre os elementos
            JSONArray vetorret = jsonResponse.getJSONArray("retorno");

            for (int n = 0; n < vetorret.length(); n++) {
                String jsonTexto = vetorret.getString(n);
                // Usar JSONTokener para criar o JSONObject
                JSONObject json = (JSONObject) new JSONTokener(jsonTexto).nextValue();

                // Extrair os valores do JSONObject
                ret_info = json.getString("ri");
                ret_msg = json.getString("msg");
                ordem = json.getString("ordem");
                materiaid = json.getString("materiaid");
            }

            // Executar o método post-execution na UI thread usando runOnUiThread
            runOnUiThread(this::TaskJsonGravarPostExecute);
        }
        catch (JSONException e) {
            // Log do erro
            Log.e(TAG, "Erro ao analisar o JSON", e);
            notifyUserOnUiThread("Houve um erro ao gravar os dados.");
        }
    }


    /**
     * Shows the server's msg whatever ri says; ret_info is not checked here.
     */
    public void TaskJsonGravarPostExecute() {

        closeLoadingDialog();
        MensagemAlerta("", ret_msg);
    }

    public void addListenerOnButton() {

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // Both editors are read at click time, so the save sends exactly what is on
                // screen.
                legenda = legenda_edit.getText().toString();
                texto = texto_edit.getText().toString();
                String campos = "";

                try {
                    // UTF-8 is a charset every Java platform must support, so these catches do not
                    // fire in practice.
                    campos = campos + "&legenda="+URLEncoder.encode(legenda, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    campos = campos + "&texto=" + URLEncoder.encode(texto, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Only the caption and body are URL-encoded; the identifiers go in as received.
                URL_WS = conexdb+"services/adm/adm_materia_gravar2.php?";
                URL_WS = URL_WS + "editar=" + editar;
                URL_WS = URL_WS + "&ordem=" + ordem;
                URL_WS = URL_WS + "&codcli=" + codcli;
                URL_WS = URL_WS + "&codclipromo=" + codclipromo;
                URL_WS = URL_WS + "&andautonum=" + andautonum;
                URL_WS = URL_WS + "&userid=" + userid;
                URL_WS = URL_WS + "&codguia=" + codguia;
                URL_WS = URL_WS + campos;
                // URLEncoder has already turned spaces into "+" and apostrophes into "%27", so
                // this pass only changes characters in conexdb and the unencoded identifiers.
                URL_WS = RemoveEspacos(URL_WS);

                Log.d("WSX url final ",URL_WS);


                TaskJsonGravarPre();
            }

        });

    }

    /**
     * Replaces each apostrophe with an acute accent and each space with %20; for example, "a b'c"
     * becomes "a%20b´c".
     */
    public String RemoveEspacos(String s)
    {
        s = s.replaceAll("'", "´");
        s = s.replaceAll(" ", "%20");
        return s;
    }

    /**
     * Shows only the message, with one "ok" button that just closes the alert.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        mAlertDialog.setMessage(mensagem);
        mAlertDialog.setNeutralButton("ok", null);
        mAlertDialog.show();
    }
    // Dados ---------------------------------------------------------------------------------------

    private void promptSpeechInput() {
        // Asks for free-form Brazilian Portuguese speech. The result comes back in
        // onActivityResult under REQ_CODE_SPEECH_INPUT.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            String erromsg = a.toString();
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
            Log.d("WSX erro", erromsg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Cancelled recognition, or a result with no data, is ignored.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList < String > result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the top result is used, with its first letter upper-cased; for example,
                    // "bolo de milho" becomes "Bolo de milho".
                    String voicefinal = result.get(0);
                    String voicecapitalize = voicefinal.substring(0, 1).toUpperCase() + voicefinal
                            .substring(1);
                    switch (campo_ouvir) {
                        case "legenda":
                            // Fills an empty field, or appends to existing text with one space;
                            // for example, "Promoção" plus "hoje" gives "Promoção Hoje".
                            if (legenda_edit.getText()
                                    .toString()
                                    .equals("")) {
                                legenda_edit.setText(voicecapitalize, TextView.BufferType.EDITABLE);
                            }else{
                                legenda_edit.setText(legenda_edit.getText().toString() + " " + voicecapitalize,
                                        TextView.BufferType.EDITABLE);
                            }
                            break;
                        case "texto":
                            if (texto_edit.getText()
                                    .toString()
                                    .equals("")) {
                                texto_edit.setText(voicecapitalize, TextView.BufferType.EDITABLE);
                            }else{
                                texto_edit.setText(texto_edit.getText().toString() + " " + voicecapitalize,
                                        TextView.BufferType.EDITABLE);
                            }
                            break;
                        // A spoken assistant hint is sent at once in mode "NOVO", with no
                        // confirmation dialog.
                        case "chatai":
                            textodica = voicecapitalize;
                            TaskJsonLerChatAIPre("NOVO");
                            break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Voltar asks to finish and starts the next screen; super then handles back as usual.
        Voltar();
        super.onBackPressed();
    }

    public void Voltar() {

        Log.d("WSX", "******************* AdmCadastroImagens()");
        // finish only marks the activity to close once the current call returns, so the code below
        // still runs and the next screen still starts.
        finish();

        // An ordem of "-1" makes the next screen receive materiaid "-1", whatever the read or save
        // returned.
        if (ordem.equals("-1")) {
            materiaid = "-1";
        }

        Log.d("WSX", "******* AdmCadastroImagens()");
        Log.d("WSX", "******* putExtra origem: "+"Home_Anunciante");
        Log.d("WSX", "******* putExtra andautonum: "+andautonum);
        Log.d("WSX", "******* putExtra gsosuserid: "+userid);
        Log.d("WSX", "******* putExtra codcli: "+codcli);
        Log.d("WSX", "******* putExtra codclipromo: "+codclipromo);
        Log.d("WSX", "******* putExtra materiaid: "+materiaid);

        // Any exception while building or starting the intent is swallowed; this screen is already
        // finishing.
        try {
            Intent intent = new Intent(AdmMateriasTexto.this, AdmCadastroImagens.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("origem", "Home_Anunciante");
            intent.putExtra("andautonum", andautonum);
            intent.putExtra("gsosuserid", userid);
            intent.putExtra("codcli", codcli);
            intent.putExtra("codclipromo", codclipromo);
            intent.putExtra("materiaid", materiaid);
            startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * Mode codes picked in chatAIModo may still carry quotes, because that method turns
     * apostrophes into double quotes. Removing quotes and spaces leaves the bare code; for
     * example, 'X' in opcoescompletion becomes "X" there and X here.
     */
    public void TaskJsonLerChatAIPre(String modo) {

        animator.start();
        modo = modo.replaceAll("\"", "");
        modo = modo.replaceAll(" ", "");

        URL_WS = conexdb+"services/includes/openai/_melhorartexto.php";
        URL_WS = URL_WS + "?userid="+userid;
        URL_WS = URL_WS + "&cli="+codclipromo;
        URL_WS = URL_WS + "&codguia="+codguia;
        URL_WS = URL_WS + "&codcli="+codcli;
        URL_WS = URL_WS + "&modo="+modo;
        // Captured before the request so Descartar can bring back the text from before the
        // assistant ran.
        textooriginal = texto_edit.getText().toString();
        // Mode "NOVO" sends the typed or spoken hint. Every other mode, including an empty one,
        // replaces the hint with the current editor text.
        if(modo.equals("NOVO")) {
            // Não alterar nada caso a modo seja NOVO, a textodica contém o texto que veio do botão secundário onResult
        }else {
            textodica = textooriginal;
        }
        String campos = "&texto=";
        try {
            // Only the hint is URL-encoded; the identifiers and the mode go in as they are.
            campos = "&texto=" + URLEncoder.encode(textodica, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS + campos;
        URL_WS = RemoveEspacos(URL_WS);

        Log.d(TAG,"TaskJsonLerChatAIPre URL_WS: "+URL_WS);
        loadDataWithMessage(AdmMateriasTexto.this, "Aguarde...");
        TaskJsonLerChatAINovo(URL_WS);
    }

    /**
     * Uses 15-second timeouts, shorter than the 30 seconds for read and save. A non-200 status and
     * general errors go to falhaChatAI; a timeout goes to notifyUserOnUiThread, which closes the
     * dialog and shows a toast.
     */
    private void TaskJsonLerChatAINovo(String getUrl) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            BufferedReader bufferedReader = null;

            try {
                // Abrir conexão com a URL
                URL url = new URL(getUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(15000);  // 15 segundos para conectar
                connection.setReadTimeout(15000);     // 15 segundos para ler

                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    falhaChatAI("Houve um erro ao buscar os dados.");
                    return;
                }

                // Ler a resposta do servidor
                bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }

                // Processar JSON em outro método
                processarJsonLerChatAI(result.toString());
            }
            catch (SocketTimeoutException e) {
                // Log do timeout
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                // Notificar o usuário
                notifyUserOnUiThread("Tempo de espera excedido. Verifique sua conexão com a internet.");
            }
            catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                falhaChatAI("Houve um erro ao buscar os dados.");
            }
            finally {
                // Fechar recursos
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * This response reports status under "ret_info", not "ri" as the read and save responses do.
     * chataionline is refreshed here, and AtualizaIconeTextoChatai uses it after a success;
     * chatainivel is not updated.
     */
    private void processarJsonLerChatAI(String jsonStr) {
        try {
            ret_info = "FAILURE";

            // Converter a string para JSONObject
            JSONObject jsonResponse = new JSONObject(jsonStr);

            // Obter o array "retorno" e iterar sobre os elementos
            JSONArray vetorret = jsonResponse.getJSONArray("retorno");

            for (int n = 0; n < vetorret.length(); n++) {
                String jsonTexto = vetorret.getString(n);
                // Usar JSONTokener para criar o JSONObject
                JSONObject json = (JSONObject) new JSONTokener(jsonTexto).nextValue();

                // Extrair os valores do JSONObject
                ret_info = json.getString("ret_info");
                chatAItext = json.getString("chatAItext");
                chatAImsg = json.getString("chatAImsg");
                chataionline = json.getString("chataionline");
            }

            // Executar o método post-execution na UI thread usando runOnUiThread
            runOnUiThread(this::TaskJsonLerChatAIPostExecute);
        }
        catch (JSONException e) {
            // Log do erro
            Log.e(TAG, "Erro ao analisar o JSON", e);
            falhaChatAI("Houve um erro ao buscar os dados.");
        }
    }


    /**
     * On success the editor takes the returned text, Descartar appears and the balloon shows the
     * new chatAImsg. On failure chatAImsg is shown as the error and Descartar is hidden.
     */
    public void TaskJsonLerChatAIPostExecute() {

        closeLoadingDialog();
        animator.cancel();
        buttonchatai.setRotation(0);

        if (ret_info.equals("SUCCESS")) {
            // setText runs through the body's length filter, so a longer reply is cut; for
            // example, 350 characters with maxchar 300 keeps the first 300.
            texto_edit.setText(chatAItext);
            buttonDescartar.setVisibility(View.VISIBLE);
            AtualizaIconeTextoChatai();
        }else {
            MensagemAlertaAI("Erro",chatAImsg);
            buttonDescartar.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the text captured by the last assistant request and clears the balloon.
     */
    private void DescartaTexto() {
        texto_edit.setText(textooriginal);
        balloontexto.setText("");
        buttonDescartar.setVisibility(View.GONE);
    }

    private void ChatAI() {
        balloontexto.setText("");

        // Non-empty text with a level other than "1" opens the action menu. Empty text, or level
        // "1", asks for a new hint instead.
        if(!texto_edit.getText().toString().equals("")
        && !chatainivel.equals("1")) { // Usuário já tem um texto, vamos montar um menu com opções de modo
            chatAIModo();
        }else { // Texto vazio "", vamos solicitar informação novo NOVO
            chatAINovo();
        }
    }

    // Modelos de Dialogs --------------------------------------------------------------------------
    public void ChatAIDialogoCriar() {
        // Same hint dialog as chatAINovo, but with the dialog_with_imagebutton layout. OK passes
        // an empty mode, which TaskJsonLerChatAIPre handles as a non-"NOVO" mode.
        modo = "NOVO";
        // Criar um layout personalizado para o diálogo
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_with_imagebutton, null);
        EditText dica_edit = dialogView.findViewById(R.id.edit_text);
        dica_edit.requestFocus();
        ImageButton imageButton = dialogView.findViewById(R.id.image_button);

        // Configurar o AlertDialog com o layout personalizado
        AlertDialog.Builder builder = new AlertDialog.Builder(AdmMateriasTexto.this,R.style.EcomStyledDialog);
        builder.setView(dialogView)
                .setIcon(R.drawable.bt_chatai)
                .setTitle(chataiengine)
                .setMessage("Escreva (ou fale) algumas características do produto ou serviço para o qual você deseja um texto.")

                .setPositiveButton("OK", (dialog, id) -> {
                    textodica = String.valueOf(dica_edit.getText());
                    if(!textodica.equals("")) {
                        TaskJsonLerChatAIPre("");
                    }else {
                        Toast.makeText(getApplicationContext(), "Eu não entendi", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("CANCELAR", null) ;

        // Criar e mostrar o AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // The microphone button switches to speech: this dialog closes without its OK action, and
        // onActivityResult sends the spoken hint in mode "NOVO".
        imageButton.setOnClickListener(buttonView -> {
            campo_ouvir = "chatai";
            promptSpeechInput();
            dialog.dismiss();
        });
    }

    public void chatAINovo() {
        // Set here and passed on OK, so the typed hint, not the editor text, becomes the request
        // body.
        modo = "NOVO";

        // Criar um layout personalizado para o diálogo
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_message_edit, null);
        EditText dica_edit = dialogView.findViewById(R.id.edit_text);
        dica_edit.requestFocus();
        ImageButton imageButton = dialogView.findViewById(R.id.image_button);

        // Configurar o AlertDialog com o layout personalizado
        AlertDialog.Builder builder = new AlertDialog.Builder(AdmMateriasTexto.this,R.style.EcomStyledDialog);
        builder.setView(dialogView)
                .setIcon(R.drawable.bt_chatai)
                .setTitle(chataiengine)
                .setMessage("Escreva (ou fale) algumas características do produto ou serviço para o qual você deseja um texto.")

                .setPositiveButton("OK", (dialog, id) -> {
                    textodica = String.valueOf(dica_edit.getText());
                    // Empty input shows a toast and sends nothing.
                    if(!textodica.equals("")) {
                        TaskJsonLerChatAIPre(modo);
                    }else {
                        Toast.makeText(getApplicationContext(), "Eu não entendi", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("CANCELAR", null) ;

        // Criar e mostrar o AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
        imageButton.setOnClickListener(buttonView -> {
            campo_ouvir = "chatai";
            promptSpeechInput();
            dialog.dismiss();
        });
    }

    public void chatAIModo() {

        // Codes and labels are paired by position, so both server lists must match in count and
        // order. For example, "NOVO, X" gives codes "NOVO" and "X" once spaces are removed.
        String codes = opcoescompletion.replaceAll("'", "\"");
        codes = codes.replaceAll(" ", "");
        Log.d("WSX",codes);
        String[] values = codes.split(",");

        String labels = opcoescompletiontxt.replaceAll("'", "\"");
        Log.d("WSX",labels);
        // Labels keep their spaces, so the text after each comma keeps its leading space on
        // screen.
        String[] labelsArray = labels.split(",");;


        AlertDialog.Builder builder = new AlertDialog.Builder(AdmMateriasTexto.this,R.style.EcomStyledDialog);
        builder.setTitle(chataiengine);

        // Inflar o layout personalizado
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_message_lista, null);
        builder.setView(dialogView);

        // Referenciar os elementos do layout personalizado
        TextView messageTextView = dialogView.findViewById(R.id.messageTextView);
        ListView optionsListView = dialogView.findViewById(R.id.optionsListView);

        // Configurar a mensagem central
        messageTextView.setText("Olá, estou aqui para ajudar. O que você quer fazer com o texto ?");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(AdmMateriasTexto.this, android.R.layout.simple_list_item_1, labelsArray);
        optionsListView.setAdapter(adapter);

        AlertDialog dialog = builder.create();
        // The tapped row's position picks the code at the same index, and the menu closes after
        // dispatch.
        optionsListView.setOnItemClickListener((parent, view, position, id) -> {
            String selectedValue = values[position];
            RedirecionarAcao(selectedValue);
            dialog.dismiss(); // Fechar o diálogo ao selecionar uma opção
        });

        // Mostrar o diálogo
        dialog.show();
    }

    /**
     * "NOVO" opens the hint dialog, "CANCELAR" does nothing, and any other code is sent as the
     * mode, with the editor text as the hint.
     */
    private void RedirecionarAcao(String value) {
        if(value.equals("NOVO")) { // Solicita uma dica e insere sobre o campo de texto
            chatAINovo();
        }else {
            if(value.equals("CANCELAR")) {
                // Não tomar nenhuma ação
            }else {
                TaskJsonLerChatAIPre(value);
            }
        }
    }

    /**
     * Assistant messages use the assistant icon, with the engine name from the server as title.
     */
    public void MensagemAlertaAI(String titulo, String mensagem) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(AdmMateriasTexto.this,R.style.EcomStyledDialog);
        mAlertDialog.setIcon(R.drawable.bt_chatai);
        mAlertDialog.setTitle(chataiengine);
        mAlertDialog.setMessage(mensagem);
        mAlertDialog.setNeutralButton("ok", null);
        mAlertDialog.show();
    }
    // Modelos de Dialogs --------------------------------------------------------------------------

    class GetHttp{

        public String page = "";

        public GetHttp(String url) throws Exception{

            BufferedReader reader = null;

            try{

                HttpClient client = new DefaultHttpClient();

                client.getParams().setParameter("http.useragent", "android");

                HttpGet requisicao = new HttpGet();
                requisicao.setHeader("Content-Type", "text/plain; charset=utf-8");
                requisicao.setURI(new URI(url));

                HttpResponse response = client.execute(requisicao); // Obter a resposta

                reader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";

                String separador = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while((line = reader.readLine()) != null) {

                    // readLine strips line breaks, so the separator is added back after each line.
                    sb.append(line + separador);

                    Log.d("GetHttp", sb.toString());

                }
                reader.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                this.page = sb.toString();

            } catch(Exception e){

                Log.e("GetHttp", e.toString());

            } finally {

                if(reader != null){

                    try {

                        reader.close();

                    } catch(IOException e){

                        Log.e("GetHttp", e.toString());

                    }

                }

            }

        }

    }

    /**
     * The dialog is not cancelable, so the user cannot dismiss it; it stays until
     * closeLoadingDialog runs.
     */
    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);

        loadingDialog = builder.create();
        loadingDialog.show();
    }

    public static void closeLoadingDialog() {
        // Does nothing when no dialog was created or it is already closed, so failure paths can
        // call it without checks.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Called from worker threads. It posts to the main looper so the dialog and toast are touched
     * only on the UI thread.
     */
    private void notifyUserOnUiThread(String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                closeLoadingDialog();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
