/*
 * Edits the address step of a new-client draft kept in local SQLite and saves it with map
 * coordinates. onCreate reads the config values (including the map key), the editora value and an
 * admin name, loads the adm_novocli row flagged selecionado=1 into the form, and fills the city
 * spinner from adm_cidades. Pressing OK validates the form and geocodes street, number and city on
 * an AsyncTask that writes the shared Lat, Lng and ret_info fields; TratarRetorno then asks for
 * confirmation. On SIM the draft row is updated and the next activity, chosen by editora, starts.
 * Speech buttons fill one field each through onActivityResult, and two text watchers capitalise
 * the last word typed in street and neighbourhood.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Adm_CadEditar extends Activity {

    String userid, origem, recheck_frete="", url_var = "", texto = "", email ="";
    /**
     * numerodigitado and complementodigitado hold the values captured on OK and are what
     * Confirmado writes; semcomplemento is "1" or "0" after a checkbox click, or whatever the
     * draft row held.
     */
    String numerodigitado = "", complementodigitado = "", semcomplemento = "";
    String erroconexao = "N\u00c3O", ret_erro = "";
    CheckBox fee_checkbox;
    TextView edit_numero, edit_complemento, edit_uf, edit_pais, edit_cep, edit_cidade;
    private String page;
    private ProgressDialog pd;
    ProgressBar progressbar;
    Button button;
    /**
     * Address values shared by the form, the draft row and the UPDATE in Confirmado; Cidade is set
     * only by the draft, the spinner or speech, never from a text field.
     */
    String Pais = "Brasil", Cep = "", Uf = "", Cidade = "", Logradouro = "", Bairro ="", cad_numero = "", cad_complemento = "", Lat = "", Lng = "";
    protected TextView textoaviso;
    protected TextView campo;
    /**
     * Built by the OK handler and read by the background task directly, not through its
     * parameters.
     */
    private String URL_WS;
    /**
     * ret_info is set by Json_Google; captacao is not reassigned in this class, so its initial
     * value decides which OK branch runs.
     */
    String ret_info = "Failure", keymapapi = "", captacao = "Digitar";
    Spinner combo5;
    /**
     * Spinner entries: index 0 is the draft's city and 1..n the adm_cidades rows, so spinner
     * positions index straight into this array.
     */
    String[] cidades;
    /**
     * Request code that onActivityResult matches to pick out speech results.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private ImageButton btnSpeak_bairro;
    private ImageButton btnSpeak_cidade;
    private ImageButton btnSpeak_complemento;
    private ImageButton btnSpeak_logradouro;
    protected EditText edit_logradouro;
    protected EditText edit_bairro;
    /**
     * Names the field the next speech result goes to; set by myButtonListener just before
     * recognition is launched.
     */
    String campo_ouvir = "";
    String nomebanco = "MiveRio", nomebancousuario = "Usuario", conexdb = "";
    SQLiteDatabase bancodados = null, bancodadosusuario = null;
    Cursor cursor;
    /**
     * Shown as the step caption, giving "Etapa 4 de 6".
     */
    String etapaatual ="4",totaletapas="6";
    String msg = "", editora="", nomeadmin = "";
    String msgerrodebug;

    /**
     * Setup order: config, views and listeners, debug sample values, editora and admin name,
     * speech buttons, then the draft and the city list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_cadeditar);

        Log.d("WSX", "********************* Adm_CadEditar ****************");

        // Reads conexdb and keymapapi from the first config row; if the read fails they keep their
        // initial values and only a log line is written.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select * from config", null);
            cursor.moveToFirst();

            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            keymapapi = cursor.getString(cursor.getColumnIndexOrThrow("keymapapi"));

        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");

        }finally {
            bancodados.close();
        }

        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        progressbar = (ProgressBar)findViewById(R.id.loadingBar);
        campo = (TextView) findViewById(R.id.leg_etapa);
        campo.setText("Etapa "+etapaatual+" de "+totaletapas);

        Intent it = getIntent();
        userid = it.getStringExtra("userid");
        origem = it.getStringExtra("origem");
        // Starts unchecked; BuscaRascunho may check it later from the draft's semcomplemento.
        fee_checkbox = (CheckBox) findViewById(R.id.checkBox1);
        fee_checkbox.setChecked(false);

        edit_logradouro = (EditText) findViewById(R.id.logradouro);
        // The street and neighbourhood watchers capitalise the last word as text changes,
        // including text set by code.
        edit_logradouro.addTextChangedListener(watcher);

        edit_numero = (TextView) findViewById(R.id.numero);

        edit_complemento = (TextView) findViewById(R.id.complemento);
        // Any change to the complement text unchecks the no-complement box.
        edit_complemento.addTextChangedListener(filterTextWatcher);
        edit_bairro = (EditText) findViewById(R.id.bairro);
        edit_bairro.addTextChangedListener(watcherbairro);
        combo5 = (Spinner) findViewById(R.id.cidade);

        edit_cep = (TextView) findViewById(R.id.cep);
        edit_uf = (TextView) findViewById(R.id.uf);
        edit_pais = (TextView) findViewById(R.id.pais);
        addListenerOnButton();

        // With the msgerrodebug resource set to "On" the form gets sample values; BuscaRascunho
        // runs later and overwrites them when a draft row exists.
        if (getResources().getString(R.string.msgerrodebug).equals("On")) {
            edit_logradouro.setText("Rua Exemplo");
            edit_numero.setText("100");
            edit_complemento.setText("ap 101");
            edit_bairro.setText("Centro");
            edit_cep.setText("00000000");
            edit_uf.setText("RS");
            edit_pais.setText("Brasil");

        }

        // editora and nomeadmin are read only when the table has exactly one row; otherwise they
        // stay empty, which sends Confirmado to Adm_Add_06.
        try {
            //Busca nome da editora
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT editora FROM config", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            }

        } catch (Exception e) {

        }finally {
            bancodadosusuario.close();
        }

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free5 FROM login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
            }

        } catch (Exception e) {

        }finally {
            bancodadosusuario.close();
        }

        setTitle("ADM: "+nomeadmin);

        btnSpeak_logradouro = (ImageButton) findViewById(R.id.btnSpeak_logradouro);
        btnSpeak_complemento = (ImageButton) findViewById(R.id.btnSpeak_complemento);
        btnSpeak_bairro = (ImageButton) findViewById(R.id.btnSpeak_bairro);
        btnSpeak_cidade = (ImageButton) findViewById(R.id.btnSpeak_cidade);

        // One listener serves all four speech buttons and tells them apart by view id.
        btnSpeak_logradouro.setOnClickListener(myButtonListener);
        btnSpeak_complemento.setOnClickListener(myButtonListener);
        btnSpeak_bairro.setOnClickListener(myButtonListener);
        btnSpeak_cidade.setOnClickListener(myButtonListener);

        // Order matters: BuscaRascunho sets Cidade before SpinnerCidade copies it into slot 0 of
        // the city list.
        BuscaRascunho();
        SpinnerCidade();

    }
    /**
     * Records the target field and launches recognition; the transcript arrives later in
     * onActivityResult, which reads campo_ouvir to place it.
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSpeak_logradouro: {
                    campo_ouvir = "logradouro";
                    promptSpeechInput();
                    break;
                }
                case R.id.btnSpeak_complemento: {
                    campo_ouvir = "complemento";
                    promptSpeechInput();
                    break;
                }
                case R.id.btnSpeak_bairro: {
                    campo_ouvir = "bairro";
                    promptSpeechInput();
                    break;
                }
                case R.id.btnSpeak_cidade: {
                    campo_ouvir = "cidade";
                    promptSpeechInput();
                    break;
                }
            }
        }
    };
    /**
     * Called for touches that no view handled; it hides the keyboard from the focused view and
     * always reports the event as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) { //teclado desaparece ao tocar na tela
        View foco = getCurrentFocus();
        if (foco != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(foco.getWindowToken(), 0);
        }
        return true;
    }

    /**
     * Keeps semcomplemento and the complement's visibility in step with the box: checked gives "1"
     * and hides the field, unchecked gives "0" and shows it.
     */
    public void checkbox_clicked(View view) {
        if (fee_checkbox.isChecked()) {
            semcomplemento = "1";
            edit_complemento.setVisibility(View.GONE);
        } else {
            semcomplemento = "0";
            edit_complemento.setVisibility(View.VISIBLE);
        }
    }
    /**
     * OK runs a chain of checks, each failure showing a dialog and stopping: a city must be set, a
     * complement typed unless the box is checked, and the number must be all digits; only then
     * does geocoding start.
     */
    public void addListenerOnButton() {

        button = (Button) findViewById(R.id.buttonok);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Cidade is empty when neither the draft nor a spinner or speech selection
                // supplied a city, since slot 0 then holds the empty draft value.
                if (Cidade.equals("")) {
                    msg = "Selecione o nome da cidade.";
                    MsgAlertaPlus();

                } else {

                    //RECUPERANDO OS DADOS DA TELA
                    Logradouro = edit_logradouro.getText().toString();
                    numerodigitado = edit_numero.getText().toString();
                    complementodigitado = edit_complemento.getText().toString();
                    Bairro = edit_bairro.getText().toString();
                    Cep = edit_cep.getText().toString();
                    Uf = edit_uf.getText().toString();
                    Pais = edit_pais.getText().toString();

                    //Verifica se sem complemento está checked.
                    CheckBox chkSemComplemento = (CheckBox) findViewById(R.id.checkBox1);
                    // A checked box clears the complement so hidden text is not saved, and it also
                    // satisfies the complement check below.
                    boolean checked = chkSemComplemento.isChecked();
                    if (checked)
                        complementodigitado = "";

                    // Complement is required only with the box unchecked. The number must then
                    // match [0-9]+: "100" passes, while "100A" or an empty field shows "Digite o
                    // número".
                    if (!checked && complementodigitado.equals("")) {
                        MensagemAlerta("Erro", "Digite o complemento ou marque a opção Sem Complemento");
                    } else {
                        //VERIFICA SE O NÚMERO DIGITADO CONTÉM APENAS DÍGITOS
                        if (numerodigitado.matches("[0-9]+") && numerodigitado.length() > 0) {
                            //INICIA A VERIFICAÇÃO DO ENDEREÇO DIGITADO
                            //VERIFICA A EXISTENCIA NO GOOGLE MAPS

                            if (captacao.equals("Adm_CadEnd") || (captacao.equals("Digitar"))) {

                                // Street, number and city are joined with spaces and URL-encoded
                                // as UTF-8; "Rua Exemplo", "100" and "Porto Alegre" become
                                // address=Rua+Exemplo+100+Porto+Alegre.
                                String parametros = "";
                                try {
                                    parametros = "address=" + URLEncoder.encode(Logradouro + " " + numerodigitado + " " + Cidade, "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // Appends the config key, a pt-BR response language and a Brazil
                                // region bias.
                                String outrosparametros = "sensor=false&key=" + keymapapi + "&language=pt-BR&region=br";
                                URL_WS = "https://maps.googleapis.com/maps/api/geocode/json?" + parametros + "&" + outrosparametros;
                                Log.d("WSX", parametros);
                                // TratarRetorno is called from onPostExecute, so the confirmation
                                // dialog appears only after the request ends, whatever its
                                // outcome.
                                new Json_Busca_Lat_Lng_Google_Api().execute(URL_WS);
                            } else {
                                // Goes to confirmation without geocoding, with Lat and Lng as they
                                // already are.
                                TratarRetorno();

                            }
                        } else {
                            MensagemAlerta("Erro", "Digite o número");

                        }
                    }
                }
            }
        });
    }

    /**
     * Re-reads only the number from the screen and re-applies the no-complement rule; every other
     * field keeps what OK captured.
     */
    public void TratarRetorno() {
        edit_numero = (TextView) findViewById(R.id.numero);
        numerodigitado = edit_numero.getText().toString();
        //Verifica se sem complemento está checked.
        CheckBox chkSemComplemento = (CheckBox) findViewById(R.id.checkBox1);
        boolean checked = chkSemComplemento.isChecked();
        if (checked)
            complementodigitado = "";
        Confirmar();

    }

    /**
     * Hides the keyboard, then lists every captured field in a yes/no dialog. Only SIM continues
     * to Confirmado; NÃO closes the dialog and leaves the form editable.
     */
    public void Confirmar() {
        //TECLADO DEVERÁ SER ESCODIDO
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_numero.getWindowToken(), 0);

        //PedirConfirmação
        String confirma_msg = "";
        confirma_msg = "\n"+"Logradouro: "+Logradouro;
        confirma_msg = confirma_msg + "\n"+"Número: "+numerodigitado;
        // An empty complement here means the box was checked, because OK refuses an empty
        // complement otherwise.
        if (complementodigitado.equals(""))
            confirma_msg = confirma_msg + "\n"+"Sem Complemento";
        else
            confirma_msg = confirma_msg + "\n"+"Complemento: "+complementodigitado;
        confirma_msg = confirma_msg + "\n"+"Bairro: "+Bairro;
        confirma_msg = confirma_msg + "\n"+"Cidade: "+Cidade;
        confirma_msg = confirma_msg + "\n"+"CEP: "+Cep;
        confirma_msg = confirma_msg + "\n"+"UF: "+Uf;
        confirma_msg = confirma_msg + "\n"+"Pais: "+Pais;

        AlertDialog.Builder builder = new AlertDialog.Builder(Adm_CadEditar.this,R.style.EcomStyledDialog);
        builder.setTitle("Confirmar");
        builder.setMessage("O que você digitou está correto ?" + "\n" + confirma_msg);
        builder.setIcon(R.drawable.ecomalerta);

        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Confirmado();
            }
        }).setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }
    /**
     * Writes the address and coordinates into the adm_novocli row flagged selecionado=1, the row
     * BuscaRascunho loaded, then moves to the next screen.
     */
    public void Confirmado(){

        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

        // ATUALIZAR O REGISTRO NO BANCO DE DADOS
        String sql = "UPDATE adm_novocli";
        sql = sql+" set lat = ?";
        sql = sql+", lng = ?";
        sql = sql+", logradouro = ?";
        sql = sql+", numero = ?";
        sql = sql+", complemento = ?";
        sql = sql+", semcomplemento = ?";
        sql = sql+", bairro = ?";
        sql = sql+", cidade = ?";
        sql = sql+", cep = ?";
        sql = sql+", uf = ?";
        sql = sql+", pais = ?";
        // If no row has selecionado=1 the UPDATE changes nothing and raises no error.
        sql = sql+" WHERE selecionado="+1;

        bancodados.execSQL(sql, new Object[]{Lat, Lng, Logradouro, numerodigitado, complementodigitado,
                semcomplemento, Bairro, Cidade, Cep, Uf, Pais});
        bancodados.close();
        Log.d("WSX", "Gravando db " + sql);

        // editora "7" or "10" leads to Adm_Add_06forn; any other value, including an empty one,
        // leads to Adm_Add_06.
        if (editora.equals("7") || editora.equals("10"))
            Adm_Add_06forn();

        else
            Adm_Add_06();

    }
    /**
     * finish() comes first, so this screen leaves the back stack once the next activity is started
     * with ACTION_MAIN.
     */
    public void Adm_Add_06(){
        try {
            finish();
            Intent it = new Intent(this, Adm_Add_06.class);
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }

    }

    public void Adm_Add_06forn(){
        try {
            finish();
            Intent it = new Intent(this, Adm_Add_06forn.class);
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }

    }

    /**
     * Shows message in the styled dialog with a single ok button that only dismisses it.
     */
    public void MensagemAlerta(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Adm_CadEditar.this,R.style.EcomStyledDialog);
        builder.setMessage(message);
        builder.setNeutralButton("ok", null);
        builder.show();

    }

    /**
     * Returns the end index of a value that starts at inicio. It advances until a comma, closing
     * brace or quote, the end of s, or 10 characters, whichever comes first. For "lat":12.5, the
     * comma stops it after 4 characters; for "lng":-51.2176584} the cap cuts the value to
     * -51.217658.
     */
    private int fimValor(String s, int inicio) {
        int fim = inicio;
        while (fim < s.length() && fim < inicio + 10 && s.charAt(fim) != ',' && s.charAt(fim) != '}' && s.charAt(fim) != '"') {
            fim++;
        }
        return fim;
    }

    /**
     * Runs on the worker thread. It downloads the reply, parses it as a JSON object and then
     * searches its text. Text containing ZERO_RESULTS in any letter case gives Failure and empty
     * Lat and Lng; any other parsed reply gives Success, and coordinates are cut from its text.
     */
    private void Json_Google(String URL)
    {
        try {
            String lat = "";
            String lng = "";
            //Consultar WebServices
            GetHttp gh = new GetHttp(URL);
            //Pagina HTML
            page = gh.page;
            // An empty or non-object page throws here, so ret_info, Lat and Lng keep whatever
            // values they already had.
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();

            // JSONObject.toString() produces compact text without whitespace, and the position
            // offsets below depend on that layout.
            String str = json.toString();
            Log.d("WSX", "objeto so string  :" + str);

            // Success is set before the ZERO_RESULTS test, so any parsed reply without that marker
            // counts as success.
            ret_info = "Success";
            if (str.toLowerCase().contains("ZERO_RESULTS".toLowerCase())) {
                ret_info = "Failure";
                Lat = "";
                Lng = "";
                Log.d("WSX", "erro cod:" + json.getString("status"));
            } else {
                Log.d("WSX", "-- STATUS: " + json.getString("status"));
                try {
                    // Extrai lat/lng por posição fixa a partir do trecho "location"
                    String sub = str.substring(str.indexOf("location"), str.length());
                    // The lat/lng values are cut out of the serialized JSON text by position, not
                    // read as JSON fields. The code takes the first "lat" and "lng" after the
                    // first "location". Each value is at most the 10 characters that start 5 past
                    // the key, which skips the key's remaining letters, the closing quote and the
                    // colon. For "lat":-30.0346471 that gives -30.034647. Shorter numbers stop
                    // before the following comma, brace or quote. If any index is out of range,
                    // the catch leaves lat/lng empty.
                    Integer latinicial = sub.indexOf("lat");
                    Integer lnginicial = sub.indexOf("lng");
                    lat = sub.substring(latinicial + 5, fimValor(sub, latinicial + 5));
                    lng = sub.substring(lnginicial + 5, fimValor(sub, lnginicial + 5));
                } catch (Exception err1) {
                    Log.e("WSX erro gps", err1.toString());
                }
                Log.d("WSX", "lat: " + lat + " lng: " + lng);
                // lat and lng start as empty strings and are never null, so these copies always
                // run; when extraction fails, Lat and Lng become empty.
                if (lat != null) {
                    Lat = lat;
                }
                if (lng != null) {
                    Lng = lng;
                }
            }
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        }
    }

    /**
     * Fires on every complement change, including setText from the draft or speech, and unchecks
     * the no-complement box each time.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            fee_checkbox.setChecked(false);
        }
    };

    /**
     * Performs a blocking GET inside its constructor and leaves the body in page. It is called
     * only from doInBackground. Any error is logged and page stays "", so callers get an empty
     * page instead of an exception.
     */
    class GetHttp {
        public String page="";
        public GetHttp(String URL) throws Exception
        {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type","text/plain; charset=utf-8");
                request.setURI(new URI(URL));
                HttpResponse response = client.execute(request);
                in = new BufferedReader
                        (new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // readLine strips line endings, so each line gets the platform separator back; the
                // JSON parser ignores these.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null)
                {
                    sb.append(line + NL);
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page=sb.toString();

            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }
    /**
     * Shows the progress bar, runs Json_Google on a worker thread, then on the main thread hides
     * the bar and always calls TratarRetorno.
     */
    public class Json_Busca_Lat_Lng_Google_Api extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(String... params) {
            Log.d("WSX Json", "Consultando geocode");
            // Reads the URL_WS field rather than params[0]; the OK handler passes that same value.
            Json_Google(URL_WS);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            if(ret_info.equals("Failure")){
            }
            TratarRetorno();

        }
    }

    /**
     * Counts the adm_cidades rows in one pass, sizes cidades to count+1 and puts the current
     * Cidade in slot 0, then copies the names sorted by the query into slots 1..n. With 3 rows the
     * array has 4 entries, and spinner position 2 is the second city alphabetically.
     */
    public void SpinnerCidade() {

        //Buscar as cidades na tabela adm_cidades no sqlite
        int y = 0;
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT cidade FROM adm_cidades order by cidade", null);

            if (cursor.moveToFirst()) {
                do {
                    y++;
                } while (cursor.moveToNext());
            }
            Log.d("WSX", "SPINNER cidades:" + y);

            // The extra slot holds the draft's city, which may be empty and may also appear again
            // among the table rows.
            cidades = new String[y+1];
            cidades[0] = Cidade;
            int i = 1;
            cursor.moveToFirst();
            // With zero rows, reading the empty cursor throws and the catch shows an error dialog;
            // cidades then holds only slot 0, so the spinner offers just the current city.
            do {
                //insere nova cidade
                cidades[i] = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
                i++;
            } while (cursor.moveToNext());

        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir cidades." + e);

        }finally {
            bancodados.close();
        }

        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.my_spinner_item_adm, cidades);
        adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
        combo5.setAdapter(adapter);
        // A spinner reports its initial position once laid out, so Cidade is first set to slot 0,
        // the value it already holds.
        combo5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Slot 0 is the city loaded with the draft; the entry picked always becomes Cidade.
                Cidade = cidades[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows whatever the msg field holds, so callers assign msg before calling.
     */
    public void MsgAlertaPlus(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        builder.setTitle("Aviso");
        builder.setMessage(msg);
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        builder.show();
    }

    /**
     * Capitalises the first letter of the last word in the street field. Typing "rua da praia"
     * letter by letter gives "Rua Da Praia", but setting "avenida brasil" in one step gives
     * "avenida Brasil".
     */
    TextWatcher watcher = new TextWatcher() {
        int mStart = 0;
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records where the edit ended: insertion start plus inserted length.
            mStart = start + count;
        }

        public void afterTextChanged(Editable s) {

            String origString = s.toString();
            if (origString.length()>=1) {
                // Single-character text takes the one-word branch even if it contains a space.
                if (origString.length()>1 && origString.contains(" ")){
                    // Contém + de uma palavra e espaços
                    String ultimaPalavra;
                    String ultimaPalavraFormatada;
                    String primeiras = origString.substring(0, origString.lastIndexOf(" ")+1);
                    // When the text ends in a space, primeiras is the whole text and nothing is
                    // changed, which keeps a just-typed space as it is.
                    if(primeiras.length()==origString.length()) {
                        origString = primeiras;
                    }
                    else {
                        ultimaPalavra = origString.substring(origString.lastIndexOf(" ") + 1);
                        ultimaPalavraFormatada = ultimaPalavra.substring(0, 1).toUpperCase() + ultimaPalavra.substring(1);
                        origString = primeiras + ultimaPalavraFormatada;
                    }

                } else {
                    //Contém apenas uma palavra
                    origString = origString.substring(0, 1).toUpperCase() + origString.substring(1);
                }

            }

            String capString = origString;
            // setText fires this watcher again; this equality test stops the recursion because the
            // second pass finds nothing to change.
            if (!capString.equals(edit_logradouro.getText().toString())) {
                // A one-shot watcher is added just before setText, and it moves the cursor and
                // then removes itself. By then the nested setText has set mStart to 0 plus the new
                // length, so the cursor lands at the end of the text.
                edit_logradouro.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        edit_logradouro.setSelection(mStart);
                        edit_logradouro.removeTextChangedListener(this);

                    }
                });

                edit_logradouro.setText(capString);
            }

        }
    };
    /**
     * Same capitalisation and cursor handling as watcher, applied to the neighbourhood field with
     * its own mStart.
     */
    TextWatcher watcherbairro = new TextWatcher() {
        int mStart = 0;
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mStart = start + count;
        }

        public void afterTextChanged(Editable s) {

            String origString = s.toString();
            if (origString.length()>=1) {
                if (origString.length()>1 && origString.contains(" ")){
                    // Contém + de uma palavra e espaços
                    String ultimaPalavra;
                    String ultimaPalavraFormatada;
                    String primeiras = origString.substring(0, origString.lastIndexOf(" ")+1);
                    if(primeiras.length()==origString.length()) {
                        origString = primeiras;
                    }
                    else {
                        ultimaPalavra = origString.substring(origString.lastIndexOf(" ") + 1);
                        ultimaPalavraFormatada = ultimaPalavra.substring(0, 1).toUpperCase() + ultimaPalavra.substring(1);
                        origString = primeiras + ultimaPalavraFormatada;
                    }

                } else {
                    //Contém apenas uma palavra
                    origString = origString.substring(0, 1).toUpperCase() + origString.substring(1);
                }

            }

            String capString = origString;
            if (!capString.equals(edit_bairro.getText().toString())) {
                edit_bairro.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        edit_bairro.setSelection(mStart);
                        edit_bairro.removeTextChangedListener(this);

                    }
                });

                edit_bairro.setText(capString);
            }

        }
    };

    /**
     * Loads the draft row flagged selecionado=1 into the shared fields and the form; with zero or
     * several matching rows nothing is loaded and every field keeps its default.
     */
    public void BuscaRascunho(){

        //SQLITE
        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        cursor = bancodados.rawQuery("SELECT * FROM adm_novocli WHERE selecionado=1", null);

        //Verifica se o rascunho existe
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();

            Logradouro = cursor.getString(cursor.getColumnIndexOrThrow("logradouro"));
            cad_numero = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
            cad_complemento = cursor.getString(cursor.getColumnIndexOrThrow("complemento"));
            semcomplemento = cursor.getString(cursor.getColumnIndexOrThrow("semcomplemento"));

            Bairro = cursor.getString(cursor.getColumnIndexOrThrow("bairro"));
            Cidade = cursor.getString(cursor.getColumnIndexOrThrow("cidade"));
            Cep = cursor.getString(cursor.getColumnIndexOrThrow("cep"));
            Uf = cursor.getString(cursor.getColumnIndexOrThrow("uf"));
            Pais = cursor.getString(cursor.getColumnIndexOrThrow("pais"));

            // This setText runs the capitalisation watcher, so the screen may show the last word
            // capitalised while Logradouro keeps the stored text until OK re-reads it.
            edit_logradouro.setText(Logradouro);
            edit_numero.setText(cad_numero);
            edit_complemento.setText(cad_complemento);
            edit_bairro.setText(Bairro);
            edit_cep.setText(Cep);
            edit_uf.setText(Uf);
            // The screen always shows Brasil, even though Pais holds the stored value; OK later
            // re-reads Pais from this field.
            edit_pais.setText("Brasil");

            // The box is set after the complement text because that setText fires
            // filterTextWatcher, which would otherwise uncheck it again.
            if (semcomplemento.equals("1")) {
                fee_checkbox.setChecked(true);
                edit_complemento.setVisibility(View.GONE);

            } else {
                fee_checkbox.setChecked(false);
                edit_complemento.setVisibility(View.VISIBLE);
            }
        }

        bancodados.close();
    }

    //-----------INICIO: VOICE INPUT-------------------------------------------------------------------

    /**
     * Showing google speech input dialog
     * */
    private void promptSpeechInput() {
        // Requests free-form recognition in pt-BR; if no app handles the intent, a toast says
        // speech is not supported and nothing else changes.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            String erro = a.toString();
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
            Log.d("WSX erro", erro);
        }
    }

    /**
     * Receiving speech input
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Only the top-ranked transcript is used, lower-cased; it fills an empty field or
                // is appended after a space.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String resposta = result.get(0).toLowerCase();

                    //Coloca na String do campo escolhido...
                    switch (campo_ouvir) {
                        // The street watcher then capitalises the new last word: an empty field
                        // and the spoken "Avenida Ipiranga" end as "avenida Ipiranga".
                        case "logradouro":
                            if (edit_logradouro.getText().toString().equals(""))
                                edit_logradouro.setText(resposta);
                            else
                                edit_logradouro.setText(edit_logradouro.getText().toString()+" "+resposta);
                            break;

                        // Setting complement text also fires filterTextWatcher, which unchecks the
                        // no-complement box.
                        case "complemento":
                            if (edit_complemento.getText().toString().equals(""))
                                edit_complemento.setText(resposta);
                            else
                                edit_complemento.setText(edit_complemento.getText().toString()+" "+resposta);
                            break;

                        case "bairro":
                            if (edit_bairro.getText().toString().equals(""))
                                edit_bairro.setText(resposta);
                            else
                                edit_bairro.setText(edit_bairro.getText().toString()+" "+resposta);
                            break;

                        // Compares case-insensitively against every entry, slot 0 included. A
                        // match sets Cidade and moves the spinner, which fires onItemSelected.
                        // When several entries match the last one wins, and with no match Cidade
                        // and the spinner stay as they were.
                        case "cidade":
                            Log.d("WSX", "Tratando voice para Cidade: "+resposta);
                            try {
                                int tamanho = cidades.length;
                                Log.d("WSX", "String cidades size=: "+tamanho);

                                for (int i = 0; i < tamanho; i++) {
                                    if (cidades[i].toUpperCase().equals(resposta.toUpperCase())) {
                                        Log.d("WSX", "Cidade encontrada na String[]: "+cidades[i]+" index da string "+i);
                                        Cidade = cidades[i];
                                        Log.d("WSX", "Selecionando o combo");
                                        combo5.setSelection(i);
                                    }
                                }

                            } catch (Exception e) {
                                MensagemAlerta("Erro", "Erro ao abrir cidades." + e);

                            } finally {
                                bancodados.close();
                            }

                            break;
                    }

                }
                break;
            }

        }
    }
    //-----------FIM: VOICE INPUT-------------------------------------------------------------------
}
