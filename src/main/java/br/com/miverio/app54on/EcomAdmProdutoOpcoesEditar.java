/*
 * Edits one custom option of a product against a remote web service: it loads the option's data,
 * lets the user change and save it or delete it, can open the photo screen, and returns to the
 * option list. onCreate reads the service base address from the local SQLite config table and
 * starts loadPageTask, whose result fills the form through MontaPagina. Saving and deleting go
 * through SalvaTask and ApagarTask. These share URL_WS, ret_info and erro_conexao with the load:
 * each task resets the flags in onPreExecute, fetches on a background thread through GetHttp, and
 * decides the outcome on the UI thread.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Expects the launching Intent to carry customid, customopcaoid, produtoid, produtoopcao and
 * preco_calculado as String extras. customopcaoid identifies the record for load, save, delete and
 * photos, preco_calculado steers the price fields, and the other extras are passed back to the
 * option list on exit.
 */
public class EcomAdmProdutoOpcoesEditar extends Activity {

    ProgressBar progressbar;
    /**
     * Request URL handed from the UI thread to a task's doInBackground, so it must be set before
     * the background step starts: either in the task's onPreExecute or, for saving, by the button
     * listener just before execute().
     */
    private String URL_WS;
    /**
     * Form values: filled from the load response, shown by MontaPagina, then overwritten from the
     * widgets when saving; cad_disponivel holds the text "True" or "False".
     */
    String cad_id, cad_descricao, cad_nome, cad_quant, cad_codigo, cad_seucodigo, cad_disponivel;
    /**
     * cad_tamanho picks the single price field MontaPagina reveals ("1" to "5"), and
     * cad_valorallsizes equal to "True" forces the first one.
     */
    String cad_tamanho, cad_valor_1, cad_valor_2, cad_valor_3, cad_valor_4, cad_valor_5, cad_valorallsizes;
    String customid, customopcaoid, produtoid;
    /**
     * Photo index sent to the photo screen; the photos button sets it to 1 before opening it.
     */
    int foto;
    String nomebanco = "MiveRio";
    /**
     * Local SQLite database, opened only in onCreate to read the service base address and closed
     * right after.
     */
    SQLiteDatabase bancodados = null;
    Cursor cursor;
    String activity_origem = "EcomAdmProdutoOpcoesEditar";
    /**
     * Status shared by all three tasks: ret_info holds the last "r" value from the service,
     * erro_conexao becomes "SIM" when the request or JSON parsing fails, and estoque equal to
     * "False" locks the quantity field.
     */
    String ret_info = "", erro_conexao = "", estoque = "";
    CheckBox checkbox2;
    ImageButton buttonVoltarPadrao;
    Button button;
    /**
     * preco_calculado comes from the Intent, and only "custom_preco" or "divisao_tipo" make a
     * price field visible; msgerrodebug comes from a string resource.
     */
    String preco_calculado = "", msgerrodebug;
    protected EditText editfield;
    protected TextView field, Texto;
    String produtoopcao = "";
    /**
     * Base address prepended to every service path; it stays empty if reading the config table
     * fails.
     */
    String conexdb = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmprodutoopcoeseditar);
        Log.e("WSX ACTITIVY", "********************* EcomAdmProdutoOpcoesEditar *********************");
        try {
            // Reads the first row of the config table; any failure is only logged and leaves
            // conexdb empty.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            String sql;
            sql = "select conexdb from config";
            cursor = bancodados.rawQuery(sql, null);
            cursor.moveToFirst();
            int conexdbIndex = cursor.getColumnIndexOrThrow("conexdb");
            conexdb = cursor.getString(conexdbIndex);
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        setTitle("Carregando...");
        Resources res = getResources();
        msgerrodebug = res.getString(R.string.msgerrodebug);
        // A resource value equal to "On" shows the activity name as the title; any other value
        // shows "Produtos".
        if (msgerrodebug.equals("On")) {
            setTitle("" + activity_origem);
        } else {
            setTitle("Produtos");
        }
        Intent intent = getIntent();
        customid = intent.getStringExtra("customid");
        customopcaoid = intent.getStringExtra("customopcaoid");
        produtoid = intent.getStringExtra("produtoid");
        produtoopcao = intent.getStringExtra("produtoopcao");
        Intent intent2 = getIntent();
        preco_calculado = intent2.getStringExtra("preco_calculado");
        Log.d("WSX", "preco_calculado " + preco_calculado);
        Log.d("WSX customopcaoid ", customopcaoid);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Sair();
            }
        });
        // The save button gets its listener only in MontaPagina, so nothing can be saved until
        // this load succeeds.
        loadPageTask task = new loadPageTask();
        task.execute();
    }

    @Override
    public void onBackPressed() {
        Sair();
    }

    /**
     * Runs on the background thread: fetches the URL and expects an object with a "retorno" array
     * whose entries are JSON objects or strings holding them, copying each entry's keys into the
     * cad_ fields. With several entries the last one wins. A failed request leaves the body empty,
     * and parsing an empty or non-JSON body throws, which sets erro_conexao to "SIM".
     */
    public void JSONFileLer(String params) {
        try {
            page = new GetHttp(params).page;
            JSONObject obj = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray itens = obj.getJSONArray("retorno");
            String item;
            for (int i = 0; i < itens.length(); i++) {
                item = itens.getString(i);
                JSONObject objitem = (JSONObject) new JSONTokener(item).nextValue();
                // ---- Retorno 
                ret_info = objitem.getString("r");
                // ---- Informacoes    
                estoque = objitem.getString("est");
                // getString throws for a missing key, so an entry lacking any of these keys aborts
                // the read and sets erro_conexao; numbers or booleans in the reply come back as
                // their text.
                cad_id = objitem.getString("id");
                cad_nome = objitem.getString("nm");
                cad_codigo = objitem.getString("cd");
                cad_seucodigo = objitem.getString("scd");
                cad_quant = objitem.getString("qt");
                cad_descricao = objitem.getString("ds");
                cad_disponivel = objitem.getString("dp");
                cad_tamanho = objitem.getString("tm");
                cad_valor_1 = objitem.getString("v1");
                cad_valor_2 = objitem.getString("v2");
                cad_valor_3 = objitem.getString("v3");
                cad_valor_4 = objitem.getString("v4");
                cad_valor_5 = objitem.getString("v5");
                cad_valorallsizes = objitem.getString("va");
            }
            Log.d("WSX", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erro_conexao = "SIM";
        }
    }

    /**
     * Runs on the UI thread after a successful load and reuses the editfield and field members as
     * scratch references while copying each cad_ value into its widget.
     */
    public void MontaPagina() {
        Texto = (TextView) findViewById(R.id.id);
        String tid = "ID: " + cad_id;
        Texto.setText(tid);
        editfield = (EditText) findViewById(R.id.nome);
        editfield.setText(cad_nome);
        // A blank name gets focus and asks for the soft keyboard, so the user can type the name
        // first.
        if (cad_nome.equals("")) {
            editfield.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(editfield, InputMethodManager.SHOW_IMPLICIT);
        }
        // The code is shown but disabled; the save listener still reads it back and sends it
        // unchanged.
        field = (EditText) findViewById(R.id.codigo);
        field.setText(cad_codigo);
        field.setEnabled(false);
        editfield = (EditText) findViewById(R.id.seucodigo);
        editfield.setText(cad_seucodigo);
        editfield = (EditText) findViewById(R.id.quant);
        editfield.setText(cad_quant);
        // With est equal to "False" the quantity is shown but cannot be edited, and its loaded
        // value is still sent on save.
        if (estoque.equals("False")) {
            editfield = (EditText) findViewById(R.id.quant);
            editfield.setEnabled(false);
        }
        editfield = (EditText) findViewById(R.id.descricao);
        editfield.setText(cad_descricao);
        editfield = (EditText) findViewById(R.id.valor_1);
        editfield.setText(cad_valor_1);
        editfield = (EditText) findViewById(R.id.valor_2);
        editfield.setText(cad_valor_2);
        editfield = (EditText) findViewById(R.id.valor_3);
        editfield.setText(cad_valor_3);
        editfield = (EditText) findViewById(R.id.valor_4);
        editfield.setText(cad_valor_4);
        editfield = (EditText) findViewById(R.id.valor_5);
        editfield.setText(cad_valor_5);
        Log.d("WSX", "preco_calculado: " + preco_calculado + " cad_tamanho:" + cad_tamanho);
        // The pt-BR locale makes MoneyTextWatcher format with a comma as the decimal separator and
        // R$ as the currency symbol.
        final Locale myLocale = new Locale("pt", "BR");
        // At most one price field is revealed, and the first matching test wins: cad_tamanho "3"
        // with cad_valorallsizes "True" reveals valor_1, while a cad_tamanho outside "1" to "5"
        // reveals none. All five values are still filled above and sent on save.
        if (preco_calculado.equals("custom_preco") || preco_calculado.equals("divisao_tipo")) {
            if (cad_tamanho.equals("1") || cad_valorallsizes.equals("True")) {
                field = (TextView) findViewById(R.id.leg_valor_1);
                field.setVisibility(View.VISIBLE);
                editfield = (EditText) findViewById(R.id.valor_1);
                editfield.setVisibility(View.VISIBLE);
                editfield.addTextChangedListener(new MoneyTextWatcher(editfield, myLocale));
                addListenerOnButton();
            } else {
                if (cad_tamanho.equals("2")) {
                    field = (TextView) findViewById(R.id.leg_valor_2);
                    field.setVisibility(View.VISIBLE);
                    editfield = (EditText) findViewById(R.id.valor_2);
                    editfield.setVisibility(View.VISIBLE);
                    editfield.addTextChangedListener(new MoneyTextWatcher(editfield, myLocale));
                    addListenerOnButton();
                } else {
                    if (cad_tamanho.equals("3")) {
                        field = (TextView) findViewById(R.id.leg_valor_3);
                        field.setVisibility(View.VISIBLE);
                        editfield = (EditText) findViewById(R.id.valor_3);
                        editfield.setVisibility(View.VISIBLE);
                        editfield.addTextChangedListener(new MoneyTextWatcher(editfield, myLocale));
                        addListenerOnButton();
                    } else {
                        if (cad_tamanho.equals("4")) {
                            field = (TextView) findViewById(R.id.leg_valor_4);
                            field.setVisibility(View.VISIBLE);
                            editfield = (EditText) findViewById(R.id.valor_4);
                            editfield.setVisibility(View.VISIBLE);
                            editfield.addTextChangedListener(new MoneyTextWatcher(editfield, myLocale));
                            addListenerOnButton();
                        } else {
                            if (cad_tamanho.equals("5")) {
                                field = (TextView) findViewById(R.id.leg_valor_5);
                                field.setVisibility(View.VISIBLE);
                                editfield = (EditText) findViewById(R.id.valor_5);
                                editfield.setVisibility(View.VISIBLE);
                                editfield.addTextChangedListener(new MoneyTextWatcher(editfield, myLocale));
                                addListenerOnButton();
                            }
                        }
                    }
                }
            }
        }
        checkbox2 = (CheckBox) findViewById(R.id.checkBoxDisponivel);
        // Only the exact text "True" checks the box; anything else, including "true", leaves it
        // unchecked.
        if (cad_disponivel.equals("True")) {
            checkbox2.setChecked(true);
        } else {
            checkbox2.setChecked(false);
        }
        button = (Button) findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);
        ImageButton buttonApagar = (ImageButton) findViewById(R.id.buttonApagar);
        buttonApagar.setVisibility(View.VISIBLE);
        buttonApagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Confirmar_Apagar();
            }
        });
        ImageButton buttonFotos;
        buttonFotos = (ImageButton) findViewById(R.id.buttonFotos);
        buttonFotos.setVisibility(View.VISIBLE);
        buttonFotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                foto = 1;
                Foto();
            }
        });
        // setOnClickListener replaces any earlier listener, so the call inside the price branch
        // and this one leave a single save handler.
        addListenerOnButton();
    }

    /**
     * Keeps cad_disponivel in step with the checkbox, so the save URL sends "True" or "False" as
     * the disp parameter.
     */
    public void checkbox_clicked_disponivel(View v) {
        checkbox2 = (CheckBox) findViewById(R.id.checkBoxDisponivel);
        if (checkbox2.isChecked()) {
            cad_disponivel = "True";
        } else {
            cad_disponivel = "False";
        }
    }

    /**
     * The save handler reads every widget at click time, so edits made after MontaPagina are
     * picked up. It builds URL_WS itself because SalvaTask, unlike the other two tasks, does not
     * build its own URL.
     */
    public void addListenerOnButton() {
        Log.d("WSX ", "botao gravar");
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // post form dados
                editfield = (EditText) findViewById(R.id.nome);
                cad_nome = editfield.getText().toString();
                field = (TextView) findViewById(R.id.codigo);
                cad_codigo = field.getText().toString();
                editfield = (EditText) findViewById(R.id.seucodigo);
                cad_seucodigo = editfield.getText().toString();
                editfield = (EditText) findViewById(R.id.quant);
                cad_quant = editfield.getText().toString();
                editfield = (EditText) findViewById(R.id.preco);
                editfield = (EditText) findViewById(R.id.descricao);
                cad_descricao = editfield.getText().toString();
                editfield = (EditText) findViewById(R.id.valor_1);
                cad_valor_1 = editfield.getText().toString();
                editfield = (EditText) findViewById(R.id.valor_2);
                cad_valor_2 = editfield.getText().toString();
                editfield = (EditText) findViewById(R.id.valor_3);
                cad_valor_3 = editfield.getText().toString();
                editfield = (EditText) findViewById(R.id.valor_4);
                cad_valor_4 = editfield.getText().toString();
                editfield = (EditText) findViewById(R.id.valor_5);
                cad_valor_5 = editfield.getText().toString();

                // SalvaTask.onPreExecute resets this again to empty, and only a failed request or
                // parse then sets "SIM".
                erro_conexao = "NÃO";
                URL_WS = "";
                // customopcaoid goes into pid without encoding, while every user value below
                // passes through codificaParametro.
                URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_customopcoes_gravar.php?pid=" + customopcaoid;
                // nome,codigo,seucodigo,quant,desc,disp
                URL_WS = URL_WS + "&nome=" + codificaParametro(cad_nome) + "&codigo=" + codificaParametro(cad_codigo) + "&seucodigo=" + codificaParametro(cad_seucodigo) + "&quant=" + codificaParametro(cad_quant) + "&desc=" + codificaParametro(cad_descricao) + "&disp=" + codificaParametro(cad_disponivel);
                URL_WS = URL_WS + "&v1=" + codificaParametro(cad_valor_1) + "&v2=" + codificaParametro(cad_valor_2) + "&v3=" + codificaParametro(cad_valor_3) + "&v4=" + codificaParametro(cad_valor_4) + "&v5=" + codificaParametro(cad_valor_5) + "&v5=" + codificaParametro(cad_valor_5);
                // After encoding, the user values hold no spaces or apostrophes, so this pass only
                // changes such characters in the conexdb prefix.
                URL_WS = RemoveEspacos(URL_WS);
                Log.d("WSX ", URL_WS);
                SalvaTask task = new SalvaTask();
                task.execute();
            }
        });
    }

    /**
     * Loads the option's current data. URL_WS is built in onPreExecute, which runs on the UI
     * thread before doInBackground reads it.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            erro_conexao = "";
            ret_info = "";
            URL_WS = "";
            // cid carries the option id and pid the product id, both taken from the Intent.
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_customopcoes_busca.php?cid=" + customopcaoid + "&pid=" + produtoid;
            Log.d("WSX", "loadPageTask:" + URL_WS);
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONFileLer(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            // A transport or parse failure and an explicit FAILURE reply show the same alert, and
            // MontaPagina, which fills the form and wires the buttons, does not run.
            if (erro_conexao.equals("SIM")) {
                MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.");
            } else {
                if (ret_info.equals("FAILURE")) {
                    MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.");
                } else {
                    MontaPagina();
                }
            }
        }
    }

    /**
     * Sends the save URL prepared by the save button's listener and shows a toast and leaves the
     * screen only on an explicit SUCCESS reply.
     */
    public class SalvaTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            ret_info = "";
            erro_conexao = "";
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d("WSX", "SalvaTask : URL_WS " + URL_WS);
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("WSX", "erro_conexao" + erro_conexao);
            Log.d("WSX", "ret_info" + ret_info);
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            // A reply whose retorno array is empty leaves ret_info empty, which is not SUCCESS, so
            // the error alert appears.
            if (erro_conexao.equals("SIM")) {
                MensagemAlerta("Aviso", "Houve um erro ao gravar");
            } else {
                if (ret_info.equals("SUCCESS")) {
                    Toast.makeText(EcomAdmProdutoOpcoesEditar.this, "Produto Atualizado", Toast.LENGTH_SHORT).show();
                    Sair();
                } else {
                    MensagemAlerta("Aviso!", "Houve um erro ao gravar");
                }
            }
        }
    }

    /**
     * A null value becomes the literal text "null" in the query. Otherwise apostrophes become
     * acute accents, the text is UTF-8 form-encoded, and the encoder's '+' for spaces is turned
     * into %20; a typed '+' was already encoded as %2B and is untouched. Example: "a b'c" becomes
     * "a%20b%C2%B4c".
     */
    private String codificaParametro(String valor) {
        if (valor == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(valor.replace("'", "´"), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return valor;
        }
    }

    /**
     * Applied to the whole URL after encoding; neither pattern holds regex metacharacters, so
     * replaceAll acts as a plain literal replace here.
     */
    public String RemoveEspacos(String texto) {
        // troca apostrofo por acento agudo e espacos por %20
        texto = texto.replaceAll("'", "´");
        texto = texto.replaceAll(" ", "%20");
        return texto;
    }

    /**
     * finish() only marks the activity to close; the rest of the method still runs and opens the
     * option list with the product, custom and option ids, so going back, saving and deleting all
     * land there.
     */
    public void Sair() {
        finish();
        try {
            Intent i = new Intent(EcomAdmProdutoOpcoesEditar.this, EcomAdmProdutosOpcoes.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("produtoid", produtoid);
            i.putExtra("customid", customid);
            i.putExtra("produtoopcao", produtoopcao);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao sair.");
        }
    }

    /**
     * Opens the photo upload screen for this option: customopcaoid is passed under the produtoid
     * key together with the prefix "ps" and the current foto index. Any exception is swallowed, so
     * a failed launch does nothing.
     */
    public void Foto() {
        try {
            Intent is = new Intent(EcomAdmProdutoOpcoesEditar.this, EcomAdmEnviarFotos.class);
            is.setAction(Intent.ACTION_MAIN);
            is.putExtra("produtoid", customopcaoid);
            is.putExtra("prefix", "ps");
            is.putExtra("foto", foto);
            startActivity(is);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the message with a single ok button; the null listener means the button only dismisses
     * the dialog.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertDialog.setMessage(mensagem);
        alertDialog.setNeutralButton("ok", null);
        alertDialog.show();
    }

    /**
     * The dialog cannot be cancelled with back or an outside touch, and OK closes the activity.
     */
    public void MensagemAlertaLogin(String titulo, String mensagem) {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertDialog.setMessage(mensagem);
        alertDialog.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        alertDialog.show();
    }

    /**
     * Reformats a price field as the user types, treating the typed digits as an amount in cents.
     * It holds the EditText through a WeakReference so the listener does not keep the view alive,
     * and it does nothing once the view is gone.
     */
    public class MoneyTextWatcher implements TextWatcher {

        private final WeakReference<EditText> editTextWeakReference;
        private final Locale locale;

        /**
         * A null locale falls back to the device default.
         */
        public MoneyTextWatcher(EditText editText, Locale locale) {
            editTextWeakReference = new WeakReference<>(editText);
            if (locale == null) {
                locale = Locale.getDefault();
            }

            this.locale = locale;
        }

        public MoneyTextWatcher(EditText editText) {
            editTextWeakReference = new WeakReference<EditText>(editText);
            locale = Locale.getDefault();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            EditText editText = editTextWeakReference.get();
            if (editText == null) {
                return;
            }

            editText.removeTextChangedListener(this);
            BigDecimal parsed = parseToBigDecimal(editable.toString(), locale);
            Log.d("WSX", "parsed: " + parsed);
            String formatted = NumberFormat.getCurrencyInstance(locale).format(parsed);
            Log.d("WSX", "formatted: " + formatted);
            // The symbol is placed in a regex character class, so each of its characters is
            // removed separately wherever it appears; any space the formatter put after the symbol
            // stays, and the next parse drops it.
            String replaceable = String.format("[%s]", NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
            Log.d("WSX", "replaceable2: " + replaceable);
            String cleanString = formatted.replaceAll(replaceable, "");
            Log.d("WSX", "cleanString2: " + cleanString);
            editText.setText(cleanString);
            // Puts the cursor at the end so the next typed digit is appended as the new last cent.
            editText.setSelection(cleanString.length());
            editText.addTextChangedListener(this);
        }

        /**
         * The character class removes the symbol's characters, commas, dots, ordinary whitespace
         * and the no-break space U+00A0. Anything else left over, such as a letter, makes new
         * BigDecimal throw NumberFormatException. The quotient keeps the dividend's scale of 2,
         * and because the digits form an integer, dividing by 100 is exact: "1234" gives 1234.00
         * and then 12.34.
         */
        private BigDecimal parseToBigDecimal(String value, Locale locale) {
            String replaceable = String.format("[%s,.\\s\\u00A0]",
                    NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
            Log.d("WSX", "replaceable: " + replaceable);
            String cleanString = value.replaceAll(replaceable, "");
            Log.d("WSX", "cleanString: " + cleanString);
            if (cleanString.isEmpty()) {
                cleanString = "0";
            }
            // Strips the currency symbol, commas, dots and whitespace, so every typed digit counts
            // as a cent: "R$ 12,34" plus a typed "5" becomes "123455", then 1234.55. Input with no
            // digits left (the user clears the field) is read as zero.
            return new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR)
                    .divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
        }

    }

    /**
     * Last raw response body, written by both JSON readers on background threads and parsed right
     * after by the same call.
     */
    private String page;

    /**
     * Performs a blocking GET inside its constructor, so it must run off the UI thread, as it does
     * in the tasks' doInBackground. The whole body is read line by line, with the system line
     * separator appended after each line. Any error is logged and swallowed, which leaves page
     * empty; the JSON readers then fail to parse it and report erro_conexao "SIM".
     */
    class GetHttp {

        public String page = "";

        public GetHttp(String params) throws Exception {
            BufferedReader input = null;
            try {
                HttpClient clienter = new DefaultHttpClient();
                clienter.getParams().setParameter("http.useragent", "android");
                HttpGet getter = new HttpGet();
                getter.setHeader("Content-Type", "text/plain; charset=utf-8");
                getter.setURI(new URI(params));
                HttpResponse response = clienter.execute(getter);
                input = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String LS = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = input.readLine()) != null) {
                    sb.append(line + LS);
                    Log.d("GetHttp", sb.toString());
                }
                input.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                // Closes the reader when an error came after it was opened; after a normal read it
                // is already closed, and closing a BufferedReader again has no effect.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ex) {
                        Log.e("GetHttp", ex.toString());
                    }
                }
            }
        }
    }

    /**
     * Deletion runs only after the SIM button; NÃO cancels the dialog and nothing is sent.
     */
    public void Confirmar_Apagar() {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertDialog.setTitle("Aviso");
        alertDialog.setMessage("Deseja excluir este ítem em definitivo ?");
        alertDialog.setIcon(R.drawable.ecomalertagrave);
        alertDialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ApagarTask task = new ApagarTask();
                task.execute();
            }
        });
        alertDialog.setNegativeButton("NÃO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Sends the delete request for customopcaoid and, as with saving, shows a toast and returns to
     * the option list only on an explicit SUCCESS reply.
     */
    public class ApagarTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            ret_info = "";
            erro_conexao = "";
            URL_WS = "";
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_customopcoes_apagar.php?copcaoid=" + customopcaoid;
            Log.d("WSX", URL_WS);
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            if (erro_conexao.equals("SIM")) {
                MensagemAlerta("Oops!", "Houve um erro ao apagar este ítem");
            } else {

                if (ret_info.equals("SUCCESS")) {
                    Toast.makeText(EcomAdmProdutoOpcoesEditar.this, "Ítem apagado", Toast.LENGTH_SHORT).show();
                    Sair();
                } else {
                    MensagemAlerta("Oops!", "Houve um erro ao apagar este ítem");
                }
            }
        }
    }

    /**
     * Reads only the "r" status from each retorno entry and keeps the last one, because the save
     * and delete replies carry no form data. An empty or non-JSON body throws and sets
     * erro_conexao to "SIM", while an empty array leaves ret_info as onPreExecute reset it.
     */
    private void JSONFile(String params) {
        try {
            page = new GetHttp(params).page;
            JSONObject obj = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray itens = obj.getJSONArray("retorno");
            String item;
            int i;
            for (i = 0; i < itens.length(); i++) {
                item = itens.getString(i);
                JSONObject objitem = (JSONObject) new JSONTokener(item).nextValue();
                ret_info = objitem.getString("r");
            }
            Log.d("WSX", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erro_conexao = "SIM";
        }
    }
}
