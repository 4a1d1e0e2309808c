/*
 * Loads one manufacturer record for a store from a web service and lets the user edit it, delete
 * it or open photo upload for it. onCreate reads the service base address and the store id from
 * the local SQLite database, then LerTask fetches the record and MontaPagina fills the form and
 * wires the save, delete and photo buttons. SalvaTask and DeletarTask send the edits or the delete
 * as GET query strings; on success both return to EcomAdmFabricantes through Sair. The tasks share
 * URL_WS, ret_info and erro_conexao as plain fields, so each task resets them in onPreExecute
 * before its request runs. Speech input can append recognised text to the name or description
 * fields.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmFabricanteEditar extends Activity {

    ImageButton buttondropdwnordem, buttonVoltarPadrao;
    Spinner combo_ordem;
    ProgressBar progressbar;
    Button button;
    Cursor cursor;
    protected TextView field;
    protected EditText editfield, descricao_edit, email_edit, nome_edit;
    protected TextView Texto, txtaviso;
    int foto;
    String[] ordem_combo;
    private String page;
    private String URL_WS;
    private ProgressDialog pd;
    private ImageButton btnSpeak_nome, btnSpeak_descricao;
    /**
     * Request code passed to startActivityForResult for speech; onActivityResult only handles
     * results carrying this same value.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    String produtoid,  nomebanco = "MiveRio", msgerrodebug;
    SQLiteDatabase bancodados = null;
    /**
     * ret_info holds the "r" field of the last service reply, and a task treats the call as
     * successful only when it equals "SUCCESS"; msg holds the server text shown when a save is
     * rejected.
     */
    String ret_info = "", msg = "";
    String alerta = "0";
    /**
     * Set to "SIM" by the JSON readers when the request or the parsing throws; the onPostExecute
     * methods check it before looking at ret_info.
     */
    String erro_conexao = "";
    /**
     * cad_* hold the record as loaded and, after a save click, as edited; conexdb is the base
     * address every service URL starts with, and campo_ouvir names which field speech results go
     * into.
     */
    String cad_id="",cad_nome="", cad_ordem="", cad_email="", cad_descricao="",conexdb="",lojaid="",campo_ouvir="",
            textoaviso1="",cat_cliente="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmfabricanteeditar);

        Log.d("WSX ACTITIVY", "********************* EcomAdmFabricanteEditar *********************");

        // id produto
        Intent intent = getIntent();
        // Record id passed in by the caller; it is sent as the pid parameter on every load, save
        // and delete request.
        produtoid = intent.getStringExtra("produtoid");

        // edittex
        nome_edit = (EditText) findViewById(R.id.nome);
        email_edit = (EditText) findViewById(R.id.email);
        descricao_edit = (EditText) findViewById(R.id.descricao);

        // ONLINE - ou OFFLINE
        try {
            // The config table's conexdb value must be read before LerTask starts, because LerTask
            // builds its URL from it; if the read fails conexdb stays "" and only a log line
            // records it.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // mensagem erro debug
        msgerrodebug = this.getResources().getString(R.string.msgerrodebug);

        // ID
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
            // The store id is taken only when the table has exactly one row; with zero or several
            // rows lojaid stays "" and is sent empty.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        } catch (Exception e) {
            Log.e("WSX 1", e.toString());
        } finally {
            bancodados.close();
        }

        // SPINNER
        combo_ordem = (Spinner) findViewById(R.id.spinner_ordem);
        buttondropdwnordem = (ImageButton) findViewById(R.id.buttondropdownordem);
        // The small arrow button just opens the spinner's own dropdown, so both controls open the
        // same list.
        buttondropdwnordem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                combo_ordem.performClick();
            }
        });

        btnSpeak_nome = (ImageButton) findViewById(R.id.btnSpeak_nome);
        btnSpeak_nome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers the target field before speech starts, since the result comes back
                // later in onActivityResult.
                campo_ouvir="nome";
                promptSpeechInput();
            }
        });
        btnSpeak_descricao = (ImageButton) findViewById(R.id.btnSpeak_descricao);
        btnSpeak_descricao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                campo_ouvir="descricao";
                promptSpeechInput();
            }
        });


        // progressbar
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // BOTAO VOLTAR
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Sair();
            }
        });

        // buscar JSON
        LerTask task = new LerTask();
        // Runs after conexdb, lojaid and produtoid are set, which the task needs when it builds
        // its URL.
        task.execute();

    }

    public class LerTask extends AsyncTask<String, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            ret_info = "";
            erro_conexao = "";
            alerta = "";
            // Address of the load service, built on the UI thread before doInBackground reads it.
            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_fabricante_busca.php?pid=" + produtoid+"&lojaid="+lojaid;
            Log.d("WSX", URL_WS);
        }

        /**
         * GetHttp blocks on the network, so the request is made here rather than on the UI thread.
         */
        protected Void doInBackground(String... urls) {
            JsonFileLer(URL_WS);
            return null;
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // A connection or parse failure gets its own message; otherwise the form is built only
            // when the server answered "SUCCESS".
            if (erro_conexao.equals("SIM")) {
                MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do frabricante.");
            } else {
                if (ret_info.equals("SUCCESS"))
                    MontaPagina();
                else
                   MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do fabricante.");

                if (progressbar.isShown())
                    progressbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the page and copies the record fields out of the "retorno" array into the cad_*
     * fields; any exception, including one thrown when GetHttp left page empty, sets erro_conexao.
     */
    private void JsonFileLer(String FileUrl) {
        try {
            GetHttp gethttp = new GetHttp(FileUrl);
            page = gethttp.page;

            // An empty page (GetHttp swallowed an error) makes nextValue throw, so a failed
            // request ends in the catch below.
            JSONObject jsonObject = (JSONObject)new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            // Each array element is read as text and parsed again as an object; every pass
            // overwrites the same fields, so with several elements the last one wins.
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject2 = (JSONObject)new JSONTokener(jsonArray.getString(i)).nextValue();
                ret_info = jsonObject2.getString("r");
                textoaviso1 = jsonObject2.getString("txt");
                cad_id = jsonObject2.getString("id");
                cad_nome = jsonObject2.getString("nm");
                cad_ordem = jsonObject2.getString("od");
                cad_email = jsonObject2.getString("em");
                cad_descricao = jsonObject2.getString("de");
                // Comma-separated list of order choices used to fill the spinner.
                cat_cliente = jsonObject2.getString("catcli");
            }
            Log.d("WSX", "Sincronizado com sucesso");
        } catch(Exception e) {
            Log.e("WSX", e.toString());
            erro_conexao = "SIM";
        }
    }

    /**
     * Fills the form from the loaded fields and shows the controls that stay hidden until a record
     * has loaded; called only after a "SUCCESS" reply.
     */
    public void MontaPagina() {
        SpinnerOrdem();
        if (!textoaviso1.equals("")) {
            field = (TextView)findViewById(R.id.textoaviso1);
            // The notice text is rendered as HTML and the view is shown only when the server sent
            // a non-empty text.
            field.setText(Html.fromHtml(textoaviso1));
            field.setVisibility(View.VISIBLE);
        }
        field = (TextView)findViewById(R.id.id);
        field.setText("ID: "+cad_id);
        nome_edit.setText(cad_nome);
        email_edit.setText(cad_email);
        descricao_edit.setText(cad_descricao);
        // An empty name is taken as a blank record, so the cursor goes straight to the name field.
        if (cad_nome.equals(""))
            nome_edit.requestFocus();
        button = (Button) findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);
        ImageButton buttonApagar = (ImageButton)findViewById(R.id.buttonApagar);
        buttonApagar.setVisibility(View.VISIBLE);
        buttonApagar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deleting asks for confirmation first; the delete task starts only from the
                // dialog's positive button.
                Confirmar_Deletar();
            }
        });
        ImageButton buttonFotos = (ImageButton)findViewById(R.id.buttonFotos);
        buttonFotos.setVisibility(View.VISIBLE);
        buttonFotos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Photo slot number passed on to the upload screen.
                foto=1;
                Foto();
            }
        });
        Locale ptBR = new Locale("pt", "BR");
        // escutar o botao
        addListenerOnButton();
    }

    /**
     * Builds the order spinner with the current value first, then the server's choices, so the
     * loaded order stays selected until the user picks another.
     */
    public void SpinnerOrdem() {

        // Example: cad_ordem "2" and catcli "1,2,3" give the list ["2", "1", "2", "3"]; an empty
        // catcli splits to one empty string, giving ["2", ""].
        String[] valores_cat = cat_cliente.split(",");

        this.ordem_combo = new String[1+valores_cat.length];
        this.ordem_combo[0] = cad_ordem;
        for (int x=0; x<valores_cat.length; x++) {
            this.ordem_combo[x+1] = valores_cat[x];
        }

        combo_ordem.setVisibility(View.VISIBLE);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, this.ordem_combo);
        adapter2.setDropDownViewResource(R.layout.my_spinner_item_adm);
        combo_ordem.setAdapter(adapter2);
        combo_ordem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // Position 0 is the value loaded with the page; the selected entry always becomes
                // cad_ordem.
                cad_ordem = ordem_combo[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }

        });
        buttondropdwnordem.setVisibility(View.VISIBLE);

    }

    public void onBackPressed() {
        Sair();
    }

    /**
     * Closes this screen and opens the manufacturer list; it is used by back, the back button and
     * both successful tasks.
     */
    public void Sair() {
        // finish only marks the activity to close, so starting the next activity afterwards still
        // works from this context.
        finish();
        Log.d("WSX", "finish");
        try {
            Intent i = new Intent(this, EcomAdmFabricantes.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro","Erro ao sair.");
        }
    }



    /**
     * Same reading pattern as JsonFileLer, but the save reply only carries the result code and a
     * message for the user.
     */
    private void JSONFileGravar(String FileUrl) {
        try {
            GetHttp gethttp = new GetHttp(FileUrl);
            page = gethttp.page;

            JSONObject jsonObject = (JSONObject)new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject2 = (JSONObject)new JSONTokener(jsonArray.getString(i)).nextValue();
                ret_info = jsonObject2.getString("r");
                msg = jsonObject2.getString("msg");
            }
            Log.d("WSX", "Sincronizado com sucesso");
        } catch(Exception e) {
            Log.d("WSX", e.toString());
            erro_conexao = "SIM";
        }
    }


    /**
     * Sends the save request already assembled in URL_WS by the save button's listener, which must
     * set URL_WS before calling execute.
     */
    public class SalvaTask extends AsyncTask<String, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            ret_info = "";
            erro_conexao = "";
            alerta = "";
        }
        protected Void doInBackground(String... urls) {
            JSONFileGravar(URL_WS);
            return null;
        }
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            progressbar.setVisibility(View.GONE);
            if (erro_conexao.equals("SIM")) {
                MensagemAlerta("Aviso","Houve um erro ao gravar");
            } else {
                // On success the screen closes; otherwise the server's own msg text is shown,
                // which may be empty if the reply had none.
                if (ret_info.equals("SUCCESS")) {
                    Sair();
                }
                else {
                    MensagemAlerta("Aviso",msg);
                }
            }
        }
    }

    /**
     * Attaches the save action: it reads the current field values, builds the save URL and starts
     * SalvaTask.
     */
    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cad_nome = nome_edit.getText().toString();
                cad_email = email_edit.getText().toString();
                cad_descricao = descricao_edit.getText().toString();

                // Base of the save URL; the edited fields are appended as encoded query parameters
                // below.
                URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_fabricante_gravar.php?pid="+produtoid+"&lojaid="+lojaid;
                String query="";

                try {
                    // Each value is URL-encoded as UTF-8, so spaces become "+" and reserved
                    // characters become %XX before the string reaches RemoveEspacos.
                    query += "&nome="+URLEncoder.encode(cad_nome, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    query += "&email="+URLEncoder.encode(cad_email, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    query += "&desc="+URLEncoder.encode(cad_descricao, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                try {
                    // cad_ordem is not read from a text field; it holds whatever the spinner
                    // listener last stored, or the loaded value if nothing else was picked.
                    query += "&ordem="+URLEncoder.encode(cad_ordem, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                URL_WS += query;

                // After encoding, only the unencoded parts of the URL (conexdb, produtoid, lojaid)
                // can still contain spaces or apostrophes for this to replace.
                URL_WS = RemoveEspacos(URL_WS);
                Log.d("WSX url final ", URL_WS);
                SalvaTask task = new SalvaTask();
                task.execute();
            }
        });
    }

    /**
     * Deletes the current record; unlike SalvaTask it builds its own URL in onPreExecute, so it
     * does not depend on URL_WS set elsewhere.
     */
    public class DeletarTask extends AsyncTask<String, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_fabricante_apagar.php?pid="+produtoid+"&lojaid="+lojaid;
            Log.d("WSX", URL_WS);
            ret_info = "";
            erro_conexao = "";
            progressbar.setVisibility(View.VISIBLE);
        }
        protected Void doInBackground(String... urls) {
            JSONFileAd(URL_WS);
            return null;
        }
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            progressbar.setVisibility(View.GONE);
            if (erro_conexao.equals("SIM")) {
                MensagemAlerta("Aviso","Houve um erro ao deletar este ítem");
            } else {
                if (ret_info.equals("SUCCESS")) {
                    Toast.makeText(EcomAdmFabricanteEditar.this, "Ítem apagado", Toast.LENGTH_SHORT).show();
                    Sair();
                }
                else
                    MensagemAlerta("Aviso","Houve um erro ao deletar este ítem");
            }
        }
    }

    /**
     * Reads only the first element of "retorno"; an empty array makes getString(0) throw, which
     * counts as a connection error.
     */
    private void JSONFileAd(String FileUrl) {
        try {
            GetHttp gethttp = new GetHttp(FileUrl);
            page = gethttp.page;

            JSONObject jsonObject = (JSONObject)new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            JSONObject jsonObject2 = (JSONObject)new JSONTokener(jsonArray.getString(0)).nextValue();
            ret_info = jsonObject2.getString("r");
        } catch(Exception e) {
            Log.d("WSX", e.toString());
            erro_conexao = "SIM";
        }
    }

    /**
     * Performs a blocking HTTP GET in its constructor and leaves the body in page; on any error it
     * logs and page stays "", so callers detect failure when parsing.
     */
    class GetHttp {
        public String page="";

        /**
         * Declared to throw but catches everything inside, so construction itself returns normally
         * even when the request fails.
         */
        public GetHttp(String str) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(str));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                // readLine drops line endings, so each line is re-joined with the platform
                // separator; the body is rebuilt line by line.
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp",sb.toString());
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                // Closes the reader when an exception skipped the close above; closing twice is
                // harmless for BufferedReader.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Opens the photo upload screen for this record with prefix "fab" and the slot in foto; if the
     * start throws, nothing is shown.
     */
    public void Foto() {
        try {
            Intent i = new Intent(this, EcomAdmEnviarFotos.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("produtoid", produtoid);
            i.putExtra("prefix", "fab");
            i.putExtra("foto", foto);
            startActivity(i);
        } catch (Exception e) {
        }
    }

    /**
     * Plain dialog with the message and one "ok" button that just dismisses it.
     */
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alert.setMessage(msg);
        alert.setNeutralButton("ok", null);
        alert.show();
    }

    /**
     * Same as MensagemAlerta but with the fixed title "Aviso" and the serious-alert icon.
     */
    public void MensagemAlertaGrave(String titulo, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alert.setMessage(msg);
        alert.setTitle("Aviso");
        alert.setIcon(R.drawable.ecomalertagrave);
        alert.setNeutralButton("ok", null);
        alert.show();
    }

    /**
     * Confirmation dialog; "SIM" starts DeletarTask, and "NÃO" only closes the dialog.
     */
    public void Confirmar_Deletar() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alert.setTitle("Aviso");
        alert.setMessage("Deseja excluir este fabricante em definitivo ?");
        alert.setIcon(R.drawable.ecomalertagrave);
        alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DeletarTask task = new DeletarTask();
                task.execute();
            }
        });
        alert.setNegativeButton("NÃO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alert.show();
    }

    // remove espaços url
    public String RemoveEspacos(String str) {
        // Example: "a b'c" becomes "a%20b´c"; apostrophes are replaced by an acute accent rather
        // than percent-encoded.
        str = str.replaceAll("'", "´");
        str = str.replaceAll(" ", "%20");
        return str;
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("WSX", "Tamanho é: "+s.toString().length());
            if (s.toString().length()==4)  {
                String preco = s.toString().substring(0, 4);
                Log.d("WSX", "preco digitado É : " + s);
            }
        }

        public void afterTextChanged(Editable s) {}

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    };

    /**
     * Builds TextWatchers that rewrite an EditText to follow a pattern in which '#' takes one
     * typed character and any other character is inserted as a literal separator.
     */
    private static class Mask
    {
        public static TextWatcher insert(final String mask, final EditText ediTxt)
        {
            return new TextWatcher() {
                boolean isUpdating;
                String old = "";
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Separators are stripped first so the typed characters can be laid into the
                    // pattern again from the start.
                    String str = Mask.unmask(s.toString());
                    String mascara = "";
                    // setText below fires this callback again; the flag makes that second call
                    // only record the new text as old and return.
                    if (isUpdating) {
                        old = str;
                        isUpdating = false;
                        return;
                    }
                    int i = 0;
                    for (char m : mask.toCharArray()) {
                        // Separators are added only while the text is growing; when it shrinks
                        // they are skipped and mask positions are filled from str alone, so
                        // deleting does not re-insert them.
                        if (m != '#' && str.length() > old.length()) {
                            mascara += m;
                            continue;
                        }
                        try {
                            mascara += str.charAt(i);
                        } catch (Exception e) {
                            // Running past the typed characters ends the pattern there. Example
                            // with "###.###": typing "1234" gives "123", then ".", then "4", and
                            // stops at "123.4".
                            break;
                        }
                        i++;
                    }

                    // Set before setText so the re-entrant call triggered by it is ignored.
                    isUpdating = true;
                    ediTxt.setText(mascara);
                    ediTxt.setSelection(mascara.length());
                }
                public void afterTextChanged(Editable s)
                {}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            };
        }

        private static String unmask(String s)
        {
            // Removes '.', '-', '/', '(' and ')', the separators the patterns use; other
            // characters are kept.
            return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
        }

    }

    /**
     * Formats an EditText as a currency amount without the currency symbol, treating every digit
     * typed as cents.
     */
    public class MoneyTextWatcher implements TextWatcher {

        /**
         * Holds the field weakly so the watcher does not keep the view alive; afterTextChanged
         * does nothing once it is gone.
         */
        private final WeakReference<EditText> editTextWeakReference;
        private final Locale locale;

        public MoneyTextWatcher(EditText editText, Locale l) {
            editTextWeakReference = new WeakReference<EditText>(editText);
            // A null locale falls back to the device default.
            locale = l != null ? l : Locale.getDefault();
        }

        public MoneyTextWatcher(EditText editText) {
            editTextWeakReference = new WeakReference<EditText>(editText);
            locale = Locale.getDefault();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            EditText editText = editTextWeakReference.get();
            if (editText == null) return;
            // The listener is removed while setText runs and added back after, so the rewrite does
            // not trigger this method again.
            editText.removeTextChangedListener(this);
            BigDecimal parsed = parseToBigDecimal(editable.toString(), locale);
            Log.d("WSX", "parsed: " + parsed);
            String formatted = NumberFormat.getCurrencyInstance(locale).format(parsed);
            Log.d("WSX", "formatted: " + formatted);
            // The symbol is wrapped in a character class, so each of its characters is removed on
            // its own wherever it appears in the formatted text.
            String replaceable = String.format("[%s]", NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
            Log.d("WSX", "replaceable2: " + replaceable);
            String cleanString2 = formatted.replaceAll(replaceable, "");
            Log.d("WSX", "cleanString2: " + cleanString2);
            editText.setText(cleanString2);
            editText.setSelection(cleanString2.length());
            editText.addTextChangedListener(this);
        }

        private BigDecimal parseToBigDecimal(String value, Locale locale) {
            // Strips the currency symbol characters, commas, dots and whitespace, leaving only the
            // digits; text left empty or with other characters makes the BigDecimal constructor
            // throw NumberFormatException.
            String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
            Log.d("WSX", "replaceable: " + replaceable);
            String cleanString = value.replaceAll(replaceable, "");
            Log.d("WSX", "cleanString: " + cleanString);
            // Example: "1234" becomes 1234.00 and, divided by 100 with floor rounding at scale 2,
            // gives 12.34; typing another "5" turns "12.34" into "12345" and so 123.45.
            return (new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR)).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

    }

    /**
     * Starts the system speech recogniser for Brazilian Portuguese free-form speech; if no
     * recogniser is installed the start throws and a toast is shown instead.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Cancelled or empty results are ignored, and the field is left unchanged.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String mudaletra = result.get(0);
                    // Only the top recognition result is used, with its first letter capitalised:
                    // "azul claro" becomes "Azul claro".
                    mudaletra = mudaletra.substring(0,1).toUpperCase() + mudaletra.substring(1);

                    // NOME
                    if (campo_ouvir.equals("nome")) {
                        // An empty field takes the text as is; otherwise it is appended after a
                        // space, so several dictations build up one value.
                        if (nome_edit.getText().toString().equals(""))
                            nome_edit.setText(mudaletra);
                        else
                            nome_edit.setText(nome_edit.getText().toString() + " " + mudaletra);
                    }
                    // DESCRIÇÃO
                    else {
                        if (descricao_edit.getText().toString().equals(""))
                            descricao_edit.setText(mudaletra);
                        else
                            descricao_edit.setText(descricao_edit.getText().toString() + " " + mudaletra);
                    }

                }
                break;
            }

        }
    }

    static String[] convert(String... values) {
        return values;
    }

}
