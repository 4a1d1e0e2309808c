/*
 * Collects the street number and complement for an address that arrives in the Intent, asks the
 * user to confirm them, and writes the full address and coordinates into the selected adm_novocli
 * row of the local MiveRio database. It then opens the next step screen. onCreate loads the map
 * key from the config table and the title data from the Usuario database, then fills the form. The
 * OK button validates the input. When captacao is "Adm_CadEnd", an AsyncTask first geocodes the
 * address on a background thread and replaces Lat and Lng; otherwise the Intent's coordinates are
 * kept. Both paths reach TratarRetorno, then the confirmation dialog, then Confirmado, which saves
 * the row and picks the next screen by editora.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import org.json.JSONObject;
import org.json.JSONTokener;

public class Adm_CadEndConfFinal extends Activity {

    Button button;
    protected TextView campo;
    Cursor cursor;
    String msgerrodebug;
    String nome;
    String userid;
    String origem;
    String msgaviso;
    String msgadm;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    ProgressBar progressbar;
    String recheck_frete = "";

    String url_var = "";
    String texto = "";
    String email = "";
    String ecomuserendid = "";
    TextView edit_complemento;
    TextView edit_numero;
    TextView end1;
    TextView end2;
    TextView end3;
    CheckBox fee_checkbox;

    String numerodigitado = "";
    String complementodigitado = "";
    String semcomplementodigitado = "";
    String erroconexao = "NÃO";
    String ret_erro = "";
    protected TextView textoaviso;
    String Pais = "";
    String Cep = "";
    String Uf = "";
    String Cidade = "";
    String Logradouro = "";
    String Bairro = "";
    String cad_numero = "";
    String cad_complemento = "";
    /**
     * Nothing fills this from the Intent, so it stays "" and the test in onCreate leaves the
     * checkbox unchecked on every start.
     */
    String cad_sem_complemento = "";
    String Lat = "";
    String Lng = "";
    String erro = "";
    String activity_origem = "Adm_CadEndConfFinal";
    String acaoseguinte = "Inicio";
    /**
     * Written by Json_Google on the AsyncTask's worker thread and read in onPostExecute on the UI
     * thread. It keeps its previous value when the request or JSON parsing throws before it is
     * assigned.
     */
    String ret_info = "Failure";
    String keymapapi="";
    String captacao="";
    String conexdb="";
    /**
     * Together with totaletapas, this only builds the "Etapa 4 de 6" label shown in leg_etapa.
     */
    String etapaatual="4";
    String totaletapas="6";
    String editora="";
    String nomeadmin="";

    private String URL_WS;
    private String page;
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_cadendconffinal);

        Log.d("WSX", "********************* Adm_CadEndConfFinal ****************");

        try {
            // keymapapi is needed later to build the geocoding URL. If the config query throws,
            // the exception is only logged, and keymapapi and conexdb stay "".
            bancodados = openOrCreateDatabase(nomebanco, android.content.Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select * from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            keymapapi = cursor.getString(cursor.getColumnIndexOrThrow("keymapapi"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        campo = (TextView) findViewById(R.id.leg_etapa);
        campo.setText("Etapa "+etapaatual+" de "+totaletapas);

        //recuperado endereco ou adm****************************************
        userid = getIntent().getStringExtra("userid");
        origem = getIntent().getStringExtra("origem");
        captacao = getIntent().getStringExtra("captacao");
        Logradouro = getIntent().getStringExtra("Logradouro");
        Bairro = getIntent().getStringExtra("Bairro");
        Cep = getIntent().getStringExtra("Cep");
        Cidade = getIntent().getStringExtra("Cidade");
        Uf = getIntent().getStringExtra("Uf");
        Pais = getIntent().getStringExtra("Pais");
        cad_numero = getIntent().getStringExtra("cad_numero");
        cad_complemento = getIntent().getStringExtra("cad_complemento");

        Lat = getIntent().getStringExtra("Latitude");
        Lng = getIntent().getStringExtra("Longitude");

        texto = Logradouro;
        texto += "\nBairro: " + Bairro;
        texto += "\nCidade: " + Cidade;
        texto += "\nCEP: " + Cep + " Uf: " + Uf + " " + Pais;

        if (cad_sem_complemento == null) cad_sem_complemento = "False";

        if (ecomuserendid == null) ecomuserendid = "0";

        fee_checkbox = (CheckBox) this.findViewById(R.id.checkBox1);
        //recarrega
        if (cad_sem_complemento.equals("True")) {
            fee_checkbox.setChecked(true);
        } else {
            fee_checkbox.setChecked(false);
        }

        edit_numero = (TextView) this.findViewById(R.id.numero);
        // Both fields are filled before filterTextWatcher is attached, so restoring the complement
        // does not uncheck the checkbox.
        edit_numero.setText(cad_numero);
        edit_complemento = (TextView) this.findViewById(R.id.complemento);
        edit_complemento.setText(cad_complemento);

        edit_complemento.addTextChangedListener(filterTextWatcher);
        addListenerOnButton();


        String modoDebug = getResources().getString(R.string.msgerrodebug);
        // When the msgerrodebug resource equals "On", sample values are typed in. The complement
        // is set after the watcher is attached, so this also unchecks Sem Complemento.
        if (modoDebug.equals("On")) {
            edit_numero.setText("1405");
            edit_complemento.setText("ap 201");
        }

        //titulo online
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, android.content.Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT editora FROM config", null);

            int i = cursor.getCount();
            // The title name is read only when the table has exactly one row. With zero or several
            // rows, editora stays "" and Confirmado sends the user to Adm_Add_06.
            if (i == 1) {
                cursor.moveToFirst();
                editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            }
        } catch (Exception e) {

        } finally {
            bancodadosusuario.close();
        }
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, android.content.Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free5 FROM login", null);

            int i = cursor.getCount();
            if (i == 1) {
                cursor.moveToFirst();
                nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
            }
        } catch (Exception e) {

        } finally {
            bancodadosusuario.close();
        }
        // The same debug flag also switches the title to show the class name alongside the admin
        // name.
        if (modoDebug.equals("On")) {
            setTitle("Adm_CadEndConfFinal " +nomeadmin);
        } else {
            setTitle("ADM: "+nomeadmin);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not handled by a child view land here and close the soft keyboard. Returning
        // true marks the event as consumed.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View foco = getCurrentFocus();
        if (foco != null) {
            imm.hideSoftInputFromWindow(foco.getWindowToken(), 0);
        }
        return true;
    }

    public void checkbox_clicked(View view) {

        // Hiding the complement field does not clear its text. The OK handler ignores that text
        // instead, by blanking complementodigitado whenever the box is checked.
        if (fee_checkbox.isChecked()) {
            edit_complemento.setVisibility(View.GONE);

        } else {
            edit_complemento.setVisibility(View.VISIBLE);

        }

    }

    public void addListenerOnButton() {

        button = (Button) findViewById(R.id.buttonok);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Values are read at click time into fields, so later steps (TratarRetorno,
                // Confirmar, Confirmado) use what was on screen when OK was pressed.
                numerodigitado = edit_numero.getText().toString();
                complementodigitado = edit_complemento.getText().toString();

                CheckBox mCheckBox = (CheckBox) findViewById(R.id.checkBox1);
                if (mCheckBox.isChecked()) {
                    complementodigitado = "";
                }

                // The complement is checked before the number, so an empty form reports the
                // complement error first.
                if (mCheckBox.isChecked() == false && complementodigitado.equals("")) {
                    MensagemAlerta("Erro", "Digite o complemento ou marque a opção Sem Complemento");
                } else if (!numerodigitado.matches("[0-9]+") || numerodigitado.length() <= 0) {
                    MensagemAlerta("Erro", "Digite o número");
                } else {

                    if (captacao.equals("Adm_CadEnd")) {
                        String address = "";
                        try {
                            // URLEncoder turns spaces into "+". For example, Logradouro "Rua A",
                            // number "10" and city "Rio" give "address=Rua+A+10+Rio".
                            address = "address=" + URLEncoder.encode(Logradouro + " " + numerodigitado + " " + Cidade, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String sensor = "sensor=false";
                        String key = "key="+keymapapi;
                        String language = "language=pt-BR";
                        String region = "region=br";

                        // The full URL, key included, is kept in the URL_WS field because
                        // doInBackground reads the field rather than its params.
                        URL_WS = "https://maps.googleapis.com/maps/api/geocode/json?" + address + "&" + sensor + "&" + key + "&" + language + "&" + region;
                        // a chave da API fica fora do log
                        Log.d("WSX", "https://maps.googleapis.com/maps/api/geocode/json?" + address + "&" + sensor + "&" + language + "&" + region);

                        new Json_Busca_Lat_Lng_Google_Api().execute(URL_WS);
                    } else {
                        // Without geocoding, the Lat and Lng received in the Intent are saved
                        // unchanged.
                        TratarRetorno();
                    }

                }
            }
        });
    }


    public void TratarRetorno() {

        // The number is read from the view again, but the complement is not. complementodigitado
        // keeps the value set by the OK handler, blanked here again if the box is checked.
        edit_numero = (TextView) findViewById(R.id.numero);
        numerodigitado = edit_numero.getText().toString();

        CheckBox mCheckBox = (CheckBox) findViewById(R.id.checkBox1);

        if (mCheckBox.isChecked()) {

            complementodigitado = "";

        }

        //Salvar e terminar================================================================

        Confirmar();


    }

    /**
     * Any edit to the complement field unchecks Sem Complemento, so typing a complement cancels
     * that choice.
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

    public void Confirmar() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed before the dialog so the summary is not covered.
        imm.hideSoftInputFromWindow(edit_numero.getWindowToken(), 0);

        String pergunta = "\nNúmero: " + numerodigitado;


        // An empty complement is shown as "Sem Complemento". This matches the checked box, where
        // the OK handler has already set it to "".
        if (complementodigitado.equals("")) {
            pergunta += "\nSem Complemento";
        } else {
            pergunta += "\nComplemento: " + complementodigitado;
        }


        AlertDialog.Builder dialog = new AlertDialog.Builder(Adm_CadEndConfFinal.this, R.style.EcomStyledDialog);
        dialog.setTitle("Confirmar");
        dialog.setMessage("O que você digitou está correto ?" + "\n" + pergunta);
        dialog.setIcon(R.drawable.ecomalerta);
        dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               // Nothing is saved until the user answers SIM. NÃO only closes the dialog and
               // leaves the form open for edits.
               Confirmado();
            }

        });
        dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // trata o resultado negativo;
                dialog.cancel();
            }

        });

        dialog.show();
    }

    public void Confirmado() {
        //Grava Endereco

        bancodados = openOrCreateDatabase(nomebanco, android.content.Context.MODE_PRIVATE, null);

        // Only rows with selecionado=1 are updated. If no row has that flag, the statement changes
        // nothing and the flow still moves on.
        String StringUpdate = "UPDATE adm_novocli set lat = ?";
        StringUpdate += ", lng = ?";
        StringUpdate += ", logradouro = ?";
        StringUpdate += ", numero = ?";
        StringUpdate += ", complemento = ?";
        StringUpdate += ", bairro = ?";
        StringUpdate += ", cep = ?";
        StringUpdate += ", cidade = ?";
        StringUpdate += ", uf = ?";
        StringUpdate += ", pais = ?";
        StringUpdate += " WHERE selecionado=1";

        // The values are bound as parameters. String.valueOf on a null String, such as a Lat
        // missing from the Intent, stores the text "null".
        bancodados.execSQL(StringUpdate, new Object[]{
                String.valueOf(Lat), String.valueOf(Lng), String.valueOf(Logradouro),
                String.valueOf(numerodigitado), String.valueOf(complementodigitado), String.valueOf(Bairro),
                String.valueOf(Cep), String.valueOf(Cidade), String.valueOf(Uf), String.valueOf(Pais)});
        bancodados.close();
        Log.d("WSX", "Gravando db " + StringUpdate);

        // editoras "7" and "10" route to the supplier variant of step 06, as in Adm_CadEditar. Any
        // other value, including "", goes to Adm_Add_06.
        if (editora.equals("7") || editora.equals("10")) { //forn
            Adm_Add_06forn();
        } else { //admfix
            Adm_Add_06();
        }
    }

    public void Adm_Add_06() {

        try {

            // finish() only marks this activity to close, so startActivity still runs. Back from
            // the next screen does not return here.
            finish();
            Intent it = new Intent(Adm_CadEndConfFinal.this, Adm_Add_06.class);
            it.setAction(android.content.Intent.ACTION_MAIN);
            startActivity(it);
        } catch (Exception e) {

            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }
    public void Adm_Add_06forn() {
        try {

            finish();
            Intent it = new Intent(Adm_CadEndConfFinal.this, Adm_Add_06forn.class);
            it.setAction(android.content.Intent.ACTION_MAIN);
            startActivity(it);
        } catch (Exception e) {

            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * titulo is not used. The dialog shows only the message, with a single ok button that
     * dismisses it.
     */
    public void MensagemAlerta(String titulo, String erro) {

        AlertDialog.Builder mensagem = new AlertDialog.Builder(Adm_CadEndConfFinal.this, R.style.EcomStyledDialog);
        mensagem.setMessage(erro);
        mensagem.setNeutralButton("ok", null);
        mensagem.show();
    }

    /**
     * Runs on the AsyncTask worker thread. It makes a blocking HTTP GET and then, unless the reply
     * contains ZERO_RESULTS in any case, cuts the coordinates out of the JSON text by string
     * search rather than by walking the object tree.
     */
    private void Json_Google(String URL_WS) {

        String lat = "";
        String lng = "";
        try {

            GetHttp conn = new GetHttp(URL_WS);
            page = conn.page;

            // If GetHttp failed, page is "" and nextValue throws. The outer catch then logs the
            // error, leaving ret_info, Lat and Lng as they were.
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();

            String json_texto = json.toString();

            Log.d("WSX", "objeto so string  :" + json_texto);

            ret_info = "Success";
            // Any reply without ZERO_RESULTS is marked Success, whatever its status field says.
            if (json_texto.toLowerCase().contains("ZERO_RESULTS".toLowerCase())) {
                ret_info = "Failure";
                String codigo = json.getString("status");
                Log.d("WSX", "erro cod:" + codigo);
            } else {

                String status = json.getString("status");
                Log.d("WSX", "-- STATUS: " + status);

                try {

                    String txt_pesquisa = "location";
                    String locationjson = "";
                    int indexobj;
                    indexobj = json_texto.indexOf(txt_pesquisa);
                    int indexfim = json_texto.length();
                    // Cutting at the first "location" makes the following searches for "lat" and
                    // "lng" find the coordinates after that key. If "location" is absent, indexOf
                    // gives -1, substring throws, and the inner catch logs it.
                    locationjson = json_texto.substring(indexobj, indexfim);// extraido location
                    json_texto = locationjson;
                    txt_pesquisa = "lat";
                    indexobj = json_texto.indexOf(txt_pesquisa);
                    // Assumes the compact JSON text has the key in quotes followed by a colon, so
                    // the value starts 5 characters after the first letter of "lat" (for
                    // "lat":-23.5, the offset lands on the minus sign). At most 10 characters are
                    // then taken, stopping before the first one that cannot be part of a number,
                    // so a longer number is cut off.
                    int index_latini = indexobj + 5; // pula o nome, as aspas e os dois pontos
                    int index_latfim = fimNumero(json_texto, index_latini);
                    lat = json_texto.substring(index_latini, index_latfim);

                    txt_pesquisa = "lng";
                    indexobj = json_texto.indexOf(txt_pesquisa);
                    // Same fixed offset and 10-character limit as for lat. The search runs
                    // inside the text cut at the first "location", so the first "lng" found after
                    // that point is the one used.
                    int index_lng_ini = indexobj + 5; // pula o nome, as aspas e os dois pontos
                    int index_lng_fim = fimNumero(json_texto, index_lng_ini);
                    lng = json_texto.substring(index_lng_ini, index_lng_fim);


                } catch (Exception e) {
                    Log.e("WSX erro gps", e.toString());
                }


                Log.d("WSX", "lat: :" + lat + "lng: :" + lng);
                // lat and lng start as "" and are never null here, so every reply that reaches
                // this point replaces Lat and Lng. If extraction threw, they become "".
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
     * Returns the index just past the numeric run that starts at ini. It stops at the first
     * character outside "+-.0123456789eE", after 10 characters, or at the end of s. For "12.5,",
     * starting at the "1", it returns ini + 4.
     */
    private static int fimNumero(String s, int ini) {
        int fim = ini;
        while (fim < s.length() && fim < ini + 10 && "+-.0123456789eE".indexOf(s.charAt(fim)) >= 0) {
            fim++;
        }
        return fim;
    }

    /**
     * Performs a GET and stores the whole body in page. Each line ends with the platform line
     * separator. The constructor blocks on the network, so it must run off the UI thread.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader reader = null;
            try {
                // Define o httpClient
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                // Define a url para GET e o content/type
                HttpGet get = new HttpGet();
                get.setHeader("Content-Type", "text/plain; charset=utf-8");
                get.setURI(new URI(url));
                // Dispara o get e pega a resposta
                HttpResponse response = client.execute(get);
                // Pega todo o conteúdo do resultado e coloca na variavel page
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                // The whole buffer so far is logged after each line, so long replies produce long,
                // repeated log output.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + NL);
                    Log.d("GetHttp", buffer.toString());
                }
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = buffer.toString();
            } catch (Exception e) {
                Log.d("GetHttp", e.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException err) {
                        Log.d("GetHttp", err.toString());
                    }
                }
            }
        }
    }//GETHTTP

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker. This keeps the network call off the UI thread while the field writes in Json_Google
     * are visible by the time onPostExecute runs.
     */
    public class Json_Busca_Lat_Lng_Google_Api extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {

            // a chave da API fica fora do log
            Log.d("WSX Json", "Buscando latitude e longitude");
            // The varargs params are not used. The URL comes from the URL_WS field set just before
            // execute.
            Json_Google(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(progressbar.isShown()) {
               progressbar.setVisibility(View.GONE);
            }

            // Success and Failure both go on to TratarRetorno. On Failure, Lat and Lng keep their
            // earlier values, so the address is still confirmed and saved.
            if (ret_info.equals("Failure")) {
                TratarRetorno();
            } else {

                TratarRetorno();
            }

        }

    }
    //FIM DA BUSCA API GOOGLE LAT E LNG<-----------------------------------------------------------------------
}
