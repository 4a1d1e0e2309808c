/*
 * Edits or deletes one delivery-fee entry of a store: its area (UF, city, neighbourhood), delivery
 * time and price, which are loaded from and saved to a web service by HTTP GET. onCreate reads the
 * service base URL and store id from the local MiveRio database and the user id from the Usuario
 * database, then starts Json_Ler, whose result MontaPagina turns into the form. Saving goes from
 * the button listener to Confirmar, then Gravar, which builds a query-string URL for Json_Gravar;
 * deleting goes from Confirmar_Deletar to Json_Apagar. The form values, URL_WS, page and the
 * status strings ret_info, ret_msg and erroconexao are shared fields: background methods write
 * them and each task's onPostExecute reads them. Every request URL depends on conexdb, userid and
 * lojaid, so these are loaded before the first task starts.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
 * Keeps all state in instance fields instead of passing it between steps; the AsyncTask inner
 * classes reach these fields through the enclosing instance, so a task's background work and its
 * UI callbacks see the same values.
 */
public class EcomAdmEntregaEditar extends Activity {

    int contador_gravar = 0;
    ProgressBar progressbar;
    /**
     * Connection-failure flag compared as text. Json_Gravar resets it before each save and
     * File_Json_Gravar sets SIM on any exception; Json_Apagar sets it to NÃO and treats any other
     * value as a failure.
     */
    String erroconexao = "NÃO";
    /**
     * Base URL read from the config table of the MiveRio database. Every service URL is this
     * prefix followed by a services/ecom/adm path, so it must be set before any task runs.
     */
    String conexdb = "";
    /**
     * Progress dialog shown only while Json_Gravar saves; the delete task uses progressbar
     * instead.
     */
    private ProgressDialog pd;
    /**
     * Value of key r in the service reply; the code treats SUCCESS as success, and File_JSON_Ler
     * writes FAILURE itself when the request or the parsing throws.
     */
    String ret_info = "";
    String ret_msg = "";
    /**
     * Text of the msgerrodebug string resource; when it equals On, the window title shows the
     * class name instead of the user-facing title.
     */
    String msgerrodebug = "";
    Button button;
    /**
     * Local SQLite database names: nomebanco holds the config and ecomlojistaadmin tables, and
     * nomebancousuario holds login and its own config table.
     */
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;

    String editora = "";
    String codguia = "";
    String cli = "";
    /**
     * Full request URL of the current operation. Gravar, Json_Ler and Json_Apagar each build it
     * just before the background step that reads it.
     */
    private String URL_WS;
    /**
     * Raw response text of the latest request; it is reset to null before each request and then
     * replaced by GetHttp's result.
     */
    private String page;

    /**
     * userid and lojaid come from local tables. uf, cidade, bairro, prazo, valor and tipo come
     * from the service, and the form overwrites them when the user saves.
     */
    String userid = "";
    String uf = "";
    String cidade = "";
    String bairro = "";
    String valor = "";
    String prazo = "";
    /**
     * Identifier of the delivery entry, taken from the Intent extra id; it goes into the read,
     * save and delete URLs.
     */
    String id = "";
    /**
     * Delivery type read from the service. The values Correios and Telentrega change the layout,
     * labels, validation and confirmation text.
     */
    String tipo = "";
    String lojaid = "";

    protected EditText edit_cidade;
    protected EditText edit_bairro;
    protected EditText edit_prazo;
    protected EditText edit_valor;

    protected TextView leg_prazo;
    protected TextView leg_valor;
    protected TextView Titulo;
    protected TextView textoInstrucoes;

    /**
     * Spinner options; slot 0 holds the entry's current UF so the spinner opens on it.
     */
    String[] lstestado;
    CheckBox checkboxprazo;

    /**
     * Performs a blocking HTTP GET inside its constructor and leaves the body in page. It must
     * therefore only be built off the main thread, which the File_* methods do from
     * doInBackground.
     */
    class GetHttp {

        public String page = "";

        public GetHttp(String pagename) throws Exception {

            BufferedReader in = null;
            StringBuffer sb = null;

            try {

                // A new client is made for each request, and the user agent is set to android
                // through the client parameters.
                HttpClient httpClient = new DefaultHttpClient();

                httpClient.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");

                // pagename must be a complete absolute URL; the URI constructor throws on
                // characters that are not legal in a URI, and that exception ends up in the catch
                // below.
                request.setURI(new URI(pagename));
                HttpResponse response = httpClient.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                sb = new StringBuffer("");
                String line = "";
                // Every line, the last one included, gets the system line separator appended, so
                // page ends with a separator.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception e) {
                Log.d("GetHttp", e.toString());
            } finally {
                // The reader may be closed twice, once in the try and once here; closing an
                // already closed BufferedReader has no effect.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    Log.d("GetHttp", e.toString());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmentregaeditar);

        Log.d("WSX ACTITIVY", "********************* EcomAdmEntregaEditar ***************");
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        Intent i = getIntent();
        id = i.getStringExtra("id");

        pd = new ProgressDialog(this, R.style.EcomStyledDialog);

        textoInstrucoes = (TextView) findViewById(R.id.textoInstrucoes);
        leg_prazo = (TextView) findViewById(R.id.leg_prazo);
        Titulo = (TextView) findViewById(R.id.titulo);

        //NOME DO BANCO
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // The store id is taken only when ecomlojistaadmin has exactly one row; with zero rows or
        // several rows, lojaid keeps its initial value.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        } catch (Exception e) {
            Log.e("WS 1", e.toString());
        } finally {
            bancodados.close();
        }


        edit_cidade = (EditText) findViewById(R.id.cidade);
        edit_bairro = (EditText) findViewById(R.id.bairro);
        leg_prazo = (TextView) findViewById(R.id.leg_prazo);
        leg_valor = (TextView) findViewById(R.id.leg_valor);
        edit_prazo = (EditText) findViewById(R.id.prazo);
        edit_valor = (EditText) findViewById(R.id.valor);
        checkboxprazo = (CheckBox) findViewById(R.id.checkBoxPrazo);
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        // Instantiating the class MoneyTextWatcher to EditText
        Locale ptBrLocale = new Locale("pt", "BR");
        // Reformats the price field on every edit as a pt-BR amount without the currency symbol.
        edit_valor.addTextChangedListener(new MoneyTextWatcher(edit_valor, ptBrLocale));

        // userid (column free1) is read only when login has exactly one row, and editora and
        // codguia only when this database's config table has exactly one row. Errors in this block
        // are swallowed without a log.
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));

            }
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }
        } catch (Exception e) {

        } finally {
            bancodadosusuario.close();
        }

        // When msgerrodebug is On, the class name is shown as the title.
        if (msgerrodebug.equals("On")) {
            this.setTitle("EcomAdmEntregaEditar");
        } else {
            this.setTitle("Editar Taxa");
        }
        // Started last because its URL uses the conexdb, userid and lojaid loaded above; the form
        // is filled only when this task finishes.
        new Json_Ler().execute();
    }

    @Override
    public void onBackPressed() {
        // Voltar finishes the activity; super then runs the default back handling.
        Voltar();
        super.onBackPressed();
    }

    public void Voltar() {
        finish();
    }

    /**
     * Has the public void (View) signature used by layout onClick handlers. Checking the box hands
     * price and time to the Correios calculation: prazo is set to 0, valor to 0.00, and both
     * fields and their labels are hidden. Unchecking shows the fields again without changing their
     * text.
     */
    public void checkbox_clicked_prazo(View view) {

        if (checkboxprazo.isChecked()) {
            edit_prazo.setText("0");

            leg_prazo.setVisibility(View.GONE);
            edit_prazo.setVisibility(View.GONE);

            edit_valor.setText("0.00");
            edit_valor.setVisibility(View.GONE);
            leg_valor.setVisibility(View.GONE);

            MensagemAlerta("Aviso", "Valor e Prazo do frete será calculado pelo sistema dos Correios.");
        } else {
            leg_prazo.setVisibility(View.VISIBLE);
            leg_valor.setVisibility(View.VISIBLE);
            edit_prazo.setVisibility(View.VISIBLE);
            edit_valor.setVisibility(View.VISIBLE);

            MensagemAlerta("Aviso", "Você está inforamando o prazo e valor do frete manualmente.");
        }
    }

    /**
     * Runs on the UI thread after Json_Ler succeeds and turns the loaded fields into the form. For
     * Correios, an empty or zero prazo or valor means the Correios calculation is in use, so the
     * checkbox starts checked and the fields are hidden; any other type hides the checkbox.
     * Example: tipo Correios with prazo 5 and valor 0.00 gives a checked box, because one zero
     * value is enough.
     */
    public void MontaPagina() {

        Titulo.setText("Entrega: " + tipo);
        String msgmanual = "";
        if (tipo.equals("Correios")) {
            if (prazo.equals("") || prazo.equals("0") ||
                    valor.equals("") || valor.equals("0.00")) {
                checkboxprazo.setChecked(true);
                edit_prazo.setText("0");
                leg_prazo.setVisibility(View.GONE);
                edit_prazo.setVisibility(View.GONE);
                edit_valor.setText("0.00");
                leg_valor.setVisibility(View.GONE);
                edit_valor.setVisibility(View.GONE);
            } else {
                checkboxprazo.setChecked(false);
            }
        } else {
            checkboxprazo.setVisibility(View.GONE);
        }


        // Telentrega times are in minutes and all other types in days; only the label changes, and
        // the value is sent unchanged.
        if (tipo.equals("Telentrega")) {
            leg_prazo.setText("Prazo (em Minutos)");
        } else {
            leg_prazo.setText("Prazo (em Dias)");
        }

        if (tipo.equals("Telentrega")) {
            msgmanual = msgmanual + "Para informar entrega em todo o Brasil, sem exceção, coloque BR no campo UF e deixe os campos cidade e bairro em branco.";
            msgmanual = msgmanual + "\nPara informar entrega em todo o estado, informe a UF desejada e deixe os campos cidade e bairro em branco.";
            msgmanual = msgmanual + "\nPara informar entrega em uma cidade específica, sem exceção de bairros, informe a UF desejada, a cidade desejada e deixe o bairro em branco.";
            msgmanual = msgmanual + "\nPara informar entrega em apenas alguns bairros da cidade, informe a UF, Cidade e bairros desejados.";

            msgmanual = msgmanual + "\n * Caso você tenha entrega por um valor padrão na maioria dos bairros da cidade, e um outro valor em um número menor de bairros,";
            msgmanual = msgmanual + "\n * Coloque PADRÃO no campo bairro e acrescente mais ítens informando os demais bairros.";

        }

        if (tipo.equals("Correios")) {

            msgmanual = msgmanual + "O valor da taxa e o prazo de entrega dos Correios pode ser calculado automaticamente, através do sistema dos Correios.";


            msgmanual = msgmanual + "Marque a opção abaixo para que o sistema dos Correios calcule.";
            msgmanual = msgmanual + "Somente no caso de você ter uma taxa fixa informe o valor e prazo.";

            msgmanual = msgmanual + "Para informar entrega em todo o Brasil, sem exceção, coloque BR no campo UF e deixe os campos cidade e bairro em branco.";
            msgmanual = msgmanual + "\nPara informar entrega em todo o estado, informe a UF desejada e deixe os campos cidade e bairro em branco.";
            msgmanual = msgmanual + "\nPara informar entrega em uma cidade específica, sem exceção de bairros, informe a UF desejada, a cidade desejada e deixe o bairro em branco.";
            msgmanual = msgmanual + "\nPara informar entrega em apenas alguns bairros da cidade, informe a UF, Cidade e bairros desejados.";

            msgmanual = msgmanual + "\n * Caso você tenha entrega por um valor padrão na maioria dos bairros da cidade, e um outro valor em um número menor de bairros,";
            msgmanual = msgmanual + "\n * Coloque PADRÃO no campo bairro e acrescente mais ítens informando os demais bairros.";

        } else {
            msgmanual = msgmanual + "Para informar entrega em todo o Brasil, sem exceção, coloque BR no campo UF e deixe os campos cidade e bairro em branco.";
            msgmanual = msgmanual + "\nPara informar entrega em todo o estado, informe a UF desejada e deixe os campos cidade e bairro em branco.";
            msgmanual = msgmanual + "\nPara informar entrega em uma cidade específica, sem exceção de bairros, informe a UF desejada, a cidade desejada e deixe o bairro em branco.";
            msgmanual = msgmanual + "\nPara informar entrega em apenas alguns bairros da cidade, informe a UF, Cidade e bairros desejados.";

            msgmanual = msgmanual + "\n * Caso você tenha entrega por um valor padrão na maioria dos bairros da cidade, e um outro valor em um número menor de bairros,";
            msgmanual = msgmanual + "\n * Coloque PADRÃO no campo bairro e acrescente mais ítens informando os demais bairros.";

        }
        textoInstrucoes.setText(msgmanual);

        // SpinnerUf must run after the fetch so its first option is the loaded uf; the text fields
        // then show the loaded values.
        SpinnerUf();
        edit_cidade.setText(cidade);
        edit_bairro.setText(bairro);
        edit_prazo.setText(prazo);
        edit_valor.setText(valor);

        // The save and delete buttons are made visible here, after the entry has loaded, so their
        // actions act on loaded values.
        button = (Button) findViewById(R.id.buttonok);
        button.setVisibility(View.VISIBLE);
        addListenerOnButton();
        ImageButton but = (ImageButton) findViewById(R.id.buttonApagar);
        but.setVisibility(View.VISIBLE);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Confirmar_Deletar();
            }
        });
    }

    //Pede confirmação antes de apagar este ítem de entrega
    public void Confirmar_Deletar() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(EcomAdmEntregaEditar.this, R.style.EcomStyledDialog);
        dialog.setTitle("Aviso");
        dialog.setMessage("Deseja excluir este ítem em definitivo ?");
        dialog.setIcon(R.drawable.ecomalertagrave);
        //define o botão positivo da caixa de diálogo
        dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the SIM button starts the delete request; NÃO just closes the dialog.
                new Json_Apagar().execute();
            }
        });
        //define o botão negativo da caixa de diálogo
        dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Sets the save handler. On click it copies the four text fields into the shared fields that
     * Gravar later encodes, then validates: uf must not be empty, and a Telentrega entry must not
     * have prazo 0. Messages from failed checks are joined with no separator and shown together;
     * Confirmar runs only when both checks pass.
     */
    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cidade = edit_cidade.getText().toString();
                bairro = edit_bairro.getText().toString();
                valor = edit_valor.getText().toString();
                prazo = edit_prazo.getText().toString();
                String msg = "";
                // flag 1 means all checks passed; any failed check sets it to 0.
                String flag = "1";

                if (uf.equals("")) {
                    msg = "É preciso informar o estado ou BR para entrega todo o país.";
                    flag = "0";
                }

                if (tipo.equals("Telentrega")) {
                    if (prazo.equals("0")) {
                        msg = msg + "É preciso informar o prazo médio para a entrega.";
                        flag = "0";
                    }
                }

                if (flag.equals("0")) {
                    MensagemAlerta("Aviso", msg);
                } else {
                    Confirmar();
                }
            }
        });
    }


    /**
     * Hides the keyboard and asks the user to confirm a summary of the values. SIM calls Gravar,
     * which sends them; NÃO calls Editar to return to the form without saving.
     */
    public void Confirmar() {

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edit_valor.getWindowToken(), 0);

        String msg = "Uf: " + uf;
        msg = msg + "\nCidade: " + cidade;
        msg = msg + "\nBairro: " + bairro;

        // For Correios with an empty or zero prazo or valor, the summary says the Correios system
        // computes both, matching the rule in MontaPagina; other types list prazo and valor as
        // typed.
        if (tipo.equals("Correios")) {
            if (prazo.equals("") || prazo.equals("0") ||
                    valor.equals("") || valor.equals("0.00")) {
                msg = msg + "\nPrazo e Valor: Calculado pelos Correios";
            }
        } else {
            msg = msg + "\nPrazo: " + prazo;
            msg = msg + "\nValor: " + valor;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialog.setTitle("Confirmar");
        dialog.setMessage("O que você digitou está correto ?\n\n" + msg);
        dialog.setIcon(R.drawable.ecomalerta);
        //define o botão positivo da caixa de diálogo
        dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EcomAdmEntregaEditar.this.Gravar();
            }
        });
        //define o botão negativo da caixa de diálogo
        dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Editar();
            }
        });
        dialog.show();

    }

    /**
     * Puts focus on the city field and asks for the soft keyboard so the user can correct the
     * entry.
     */
    public void Editar() {

        //Editar CAmpos para alterar opções
        edit_cidade.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(edit_cidade, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Runs on the background thread of Json_Gravar. The reply must be an object with a retorno
     * array. Each element is read as text and parsed again as an object, and its r and re keys
     * overwrite ret_info and ret_msg, so the last element decides the result. Any exception,
     * whether from the request or from a missing key, sets erroconexao to SIM.
     */
    private void File_Json_Gravar(String file_url) {

        try {
            page = null;
            GetHttp gt = new GetHttp(file_url);
            page = gt.page;

            JSONObject Str = new JSONObject(page);
            JSONArray retorno = Str.getJSONArray("retorno");

            for (int i = 0; i < retorno.length(); i++) {
                String Str2 = retorno.getString(i);
                JSONTokener tokener3 = new JSONTokener(Str2);
                JSONObject retorno3 = new JSONObject(tokener3);
                ret_info = retorno3.getString("r");
                ret_msg = retorno3.getString("re");

            }
            Log.d("WSX", " Sincronizado com sucesso");

        } catch (Exception e) {
            Log.d("WSX", " erro " + e.toString());
            erroconexao = "SIM";
        }
    }


    /**
     * Runs on the background thread of Json_Ler. Element 0 of retorno carries the status, and the
     * entry fields are read only when it is SUCCESS. The loop starts at 0 and overwrites the
     * fields for each element, so the last element's values win and every element, the first
     * included, must carry all six keys. Any exception sets ret_info to FAILURE, which makes
     * Json_Ler close the screen.
     */
    private void File_JSON_Ler(String file_url) {
        try {

            page = null;
            GetHttp gt = new GetHttp(file_url);
            page = gt.page;

            JSONObject Str = new JSONObject(page);
            JSONArray retorno = Str.getJSONArray("retorno");

            /*************************************************************************
             * RETORNO STATUS
             *
             */
            String Str2 = retorno.getString(0);
            JSONTokener tokener2 = new JSONTokener(Str2);
            JSONObject retorno2 = new JSONObject(tokener2);
            ret_info = retorno2.getString("r");
            ret_msg = retorno2.getString("re");
            if (ret_info.equals("SUCCESS")) {
                for (int i = 0; i < retorno.length(); i++) {
                    String Str3 = retorno.getString(i);
                    JSONTokener tokener3 = new JSONTokener(Str3);
                    JSONObject retorno3 = new JSONObject(tokener3);
                    tipo = retorno3.getString("tipo");
                    uf = retorno3.getString("uf");
                    cidade = retorno3.getString("cidade");
                    bairro = retorno3.getString("bairro");
                    prazo = retorno3.getString("prazo");
                    valor = retorno3.getString("valor");
                }
            }

            /*************************************************************************
             * FIM RETORNO
             *
             */

            Log.d("WS", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSXp", e.toString());
            ret_info = "FAILURE";
        }
    }

    /**
     * Runs on the background thread of Json_Apagar and reads only the status element 0. Failures
     * are only logged: ret_info then keeps the value Json_Apagar set before the request, which is
     * not SUCCESS, so the user still gets the delete error.
     */
    private void File_Json_Apagar(String file_url) {
        try {

            page = null;
            GetHttp gt = new GetHttp(file_url);
            page = gt.page;

            JSONObject Str = new JSONObject(page);
            JSONArray retorno = Str.getJSONArray("retorno");

            /*************************************************************************
             * RETORNO STATUS
             *
             */
            String Str2 = retorno.getString(0);
            JSONTokener tokener2 = new JSONTokener(Str2);
            JSONObject retorno2 = new JSONObject(tokener2);
            ret_info = retorno2.getString("r");
            ret_msg = retorno2.getString("re");
            /*************************************************************************
             * FIM RETORNO
             *
             */
        } catch (Exception e) {
            Log.d("WSX", e.toString());
        }
    }


    /**
     * Builds the save URL from the shared fields. id, userid and lojaid are appended as they are;
     * pais is fixed to Brasil, and uf, cidade, bairro and prazo are URL-encoded as UTF-8, so São
     * Paulo becomes S%C3%A3o+Paulo.
     */
    public void Gravar() {

        URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_entrega_editar_gravar.php?id=" + id;
        URL_WS += "&userid=" + userid;
        URL_WS += "&lojaid=" + lojaid;

        String urlParameters = "";
        try {
            urlParameters += "&pais=" + URLEncoder.encode("Brasil", "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            urlParameters += "&uf=" + URLEncoder.encode(uf, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            urlParameters += "&cidade=" + URLEncoder.encode(cidade, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            urlParameters += "&bairro=" + URLEncoder.encode(bairro, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            urlParameters += "&prazo=" + URLEncoder.encode(prazo, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // valor keeps only digits, dots and commas and is sent without encoding, so a field
        // showing 1.234,56 is sent as 1.234,56 with its pt-BR separators.
        valor = valor.replaceAll("[^0-9.,]", "");

        urlParameters += "&valor=" + valor;

        URL_WS += urlParameters;
        Log.d("WSX Json", URL_WS);

        // Json_Gravar's background step reads the URL from URL_WS, which is set just above.
        new Json_Gravar().execute(URL_WS);
    }

    /**
     * Replaces accented vowels, Ç and Ñ, in either case, with their plain letters, and replaces
     * each space with %20. Example: São João becomes Sao%20Joao.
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
     * Shows a dialog with the ecomalerta icon whose OK button only dismisses it. show returns at
     * once, so code after the call keeps running while the dialog is open.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        //criando a caixa de diálogo
        AlertDialog.Builder caixaAlerta = new AlertDialog.Builder(EcomAdmEntregaEditar.this, R.style.EcomStyledDialog);
        //define a mensagem
        caixaAlerta.setMessage(mensagem);
        //define o titulo
        caixaAlerta.setTitle("Aviso");
        //define o icone
        caixaAlerta.setIcon(R.drawable.ecomalerta);

        //define um botão neutro
        caixaAlerta.setNeutralButton("ok", null);
        //cria e mostra!
        caixaAlerta.show();
    }

    /**
     * Same dialog as MensagemAlerta, but with the ecomalertagrave icon.
     */
    public void MensagemAlertaGrave(String titulo, String mensagem) {
        //criando a caixa de diálogo
        AlertDialog.Builder caixaAlerta = new AlertDialog.Builder(EcomAdmEntregaEditar.this, R.style.EcomStyledDialog);
        //define a mensagem
        caixaAlerta.setMessage(mensagem);
        //define o titulo
        caixaAlerta.setTitle("Aviso");
        //define o icone
        caixaAlerta.setIcon(R.drawable.ecomalertagrave);
        //define um botão neutro
        caixaAlerta.setNeutralButton("ok", null);
        //cria e mostra!
        caixaAlerta.show();
    }

    /**
     * Rebuilds the UF spinner with five options: the current uf followed by BR, RS, SC and PR. If
     * the current uf is one of those four it appears twice. If it is empty, keeping the first
     * option leaves uf empty and the save check rejects it.
     */
    public void SpinnerUf() {

        lstestado = new String[5];
        lstestado[0] = uf;
        lstestado[1] = "BR";
        lstestado[2] = "RS";
        lstestado[3] = "SC";
        lstestado[4] = "PR";

        Spinner spinner = (Spinner) findViewById(R.id.uf);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.my_spinner_item_adm, lstestado);
        adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // a primeira posição é a UF atual; a escolhida sempre vira uf
                uf = lstestado[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Save task. onPreExecute shows the progress dialog and resets the status fields on the UI
     * thread. The request reads URL_WS, which Gravar sets just before execute. onPostExecute maps
     * the outcome: SIM is a connection error, SUCCESS shows a toast and closes the screen, and
     * anything else asks the user to retry.
     */
    public class Json_Gravar extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Aguarde, atualizando configuração da loja.");
            pd.show();
            // Reset before each save so that a previous attempt's result cannot decide this one.
            erroconexao = "";
            ret_info = "";
        }

        @Override
        protected Void doInBackground(String... strings) {
            File_Json_Gravar(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            pd.dismiss();
            if (erroconexao.equals("SIM")) {

                MensagemAlerta("Erro", "Houve um erro inesperado.");
            } else {
                if (ret_info.equals("SUCCESS")) {


                    Toast.makeText(EcomAdmEntregaEditar.this, "Configuração Atualizada", Toast.LENGTH_SHORT).show();
                    Voltar();

                } else {
                    MensagemAlerta("Erro", "Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
                }
            }
        }
    }

    /**
     * Load task started from onCreate. The URL is built on the background thread from id, userid
     * and lojaid. Only the exact status FAILURE stops the form from being built, and in that case
     * the dialog closes the screen.
     */
    public class Json_Ler extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_entrega_editar_ler.php?id=" + id;
            URL_WS += "&userid=" + userid;
            URL_WS += "&lojaid=" + lojaid;
            Log.d("WSX", URL_WS);
            File_JSON_Ler(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (ret_info.equals("FAILURE")) {
                MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
            } else {
                MontaPagina();
            }
        }
    }

    /**
     * Error dialog whose OK button finishes the activity; it is used when the entry cannot be
     * loaded, so the user is not left on an empty form.
     */
    public void MensagemAlertaVoltar(String mensagem) {
        //criando a caixa de diálogo
        AlertDialog.Builder caixaAlerta = new AlertDialog.Builder(EcomAdmEntregaEditar.this, R.style.EcomStyledDialog);
        //define a mensagem
        caixaAlerta.setMessage(mensagem);
        //define um botão neutro que fecha a tela
        caixaAlerta.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        //cria e mostra!
        caixaAlerta.show();
    }

    /**
     * Keeps a price EditText formatted as money while typing: each edit is read as a count of
     * cents and rewritten in the locale's currency format without the symbol. Example in pt-BR:
     * with 1,23 shown, typing 4 gives 1,234, which is read as 1234 cents and shown as 12,34.
     */
    public class MoneyTextWatcher implements TextWatcher {

        /**
         * Weak reference so the watcher does not keep the EditText alive; if the field has been
         * collected, afterTextChanged does nothing.
         */
        private final WeakReference<EditText> editTextWeakReference;
        private final Locale locale;

        public MoneyTextWatcher(EditText editText, Locale locale) {
            editTextWeakReference = new WeakReference<EditText>(editText);
            // A null locale falls back to the device default.
            this.locale = locale == null ? Locale.getDefault() : locale;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {
            final EditText editText = editTextWeakReference.get();
            if (editText == null) return;
            // The watcher is detached while rewriting, because setText would otherwise call
            // afterTextChanged again and loop; it is attached again at the end.
            editText.removeTextChangedListener(this);

            BigDecimal parsed = parseToBigDecimal(editable.toString(), locale);
            Log.d("WSX", "parsed: " + parsed);
            String formatted = NumberFormat.getCurrencyInstance(locale).format(parsed);
            Log.d("WSX", "formatted: " + formatted);

            // Character class built from the currency symbol, so each character of the symbol is
            // removed wherever it appears, not the symbol as a whole word.
            String replaceable = String.format("[%s]", NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
            Log.d("WSX", "replaceable2: " + replaceable);
            String cleanString = formatted.replaceAll(replaceable, "");
            Log.d("WSX", "cleanString2: " + cleanString);

            Log.d("WSX", "formatted: " + cleanString);
            editText.setText(cleanString);
            // Moves the cursor to the end so the next typed digit is appended.
            editText.setSelection(cleanString.length());
            editText.addTextChangedListener(this);

        }

        private BigDecimal parseToBigDecimal(String value, Locale locale) {
            // Characters removed before parsing: the currency symbol's characters, commas, dots,
            // whitespace and the no-break space U+00A0 that currency formats can insert. Any other
            // character, such as a letter, reaches BigDecimal and makes it throw
            // NumberFormatException.
            String replaceable = String.format("[%s,.\\s\\u00A0]", NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
            Log.d("WSX", "replaceable: " + replaceable);
            String cleanString = value.replaceAll(replaceable, "");
            Log.d("WSX", "cleanString: " + cleanString);
            if (cleanString.isEmpty()) {
                cleanString = "0";
            }

            // Strips the currency symbol, commas, dots and whitespace so only digits remain, then
            // divides by 100 so the last two typed digits become cents. Example: "R$ 12,34"
            // becomes "1234", then 12.34. An input with nothing left after stripping is read as
            // zero.
            return new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
        }
    }

    /**
     * Delete task. onPreExecute runs on the UI thread: it resets the status fields, builds the
     * delete URL from id, userid and lojaid, and shows the progress bar. Success needs both
     * erroconexao NÃO and ret_info SUCCESS; then a toast is shown and the screen closes, and
     * otherwise the same error message appears.
     */
    public class Json_Apagar extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            erroconexao = "NÃO";
            ret_info = "";

            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_entrega_editar_apagar.php?id=" + id;
            URL_WS += "&userid=" + userid;
            URL_WS += "&lojaid=" + lojaid;

            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... arg0) {

            Log.d("WSX", URL_WS);
            File_Json_Apagar(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressbar.setVisibility(View.GONE);
            if (erroconexao.equals("NÃO")) {
                if (ret_info.equals("SUCCESS")) {
                    Toast.makeText(EcomAdmEntregaEditar.this, "Ítem apagado", Toast.LENGTH_SHORT).show();
                    Voltar();

                } else {
                    MensagemAlerta("Oops!", "Houve um erro ao deletar este ítem");
                }
            } else {
                MensagemAlerta("Oops!", "Houve um erro ao deletar este ítem");
            }
        }
    }

    private TextWatcher filterTextWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("WSX", "Tamanho é: " + s.toString().length());
            if (s.toString().length() == 4) {
                String preco2= s.toString().substring(0, 4);
                Log.d("WSX", "preco digitado É : " + s);
            }
        }
    };


    /**
     * Builds TextWatchers that apply a pattern in which # takes the next input character and every
     * other character is a literal.
     */
    private static class Mask {
        public static TextWatcher insert(final String mask, final EditText ediTxt) {
            return new TextWatcher() {
                boolean isUpdating;
                String oldTxt = "";

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // On each change the literals are stripped and the text is rebuilt against the
                    // mask. Literals are added only while the text is growing, so deleting does
                    // not put them back, and the walk ends when input runs out, through the caught
                    // charAt exception. Example: mask ###.### with 1234 typed gives 123.4.
                    String str = Mask.unmask(s.toString());
                    String maskCurrent = "";
                    // The setText below fires onTextChanged again; isUpdating makes that second
                    // call only record the new unmasked text in oldTxt and return.
                    if (isUpdating) {
                        oldTxt = str;
                        isUpdating = false;
                        return;
                    }
                    int i = 0;
                    for (char m : mask.toCharArray()) {
                        if (m != '#' && str.length() > oldTxt.length()) {
                            maskCurrent += m;
                            continue;
                        }
                        try {
                            maskCurrent += str.charAt(i);
                        } catch (Exception e) {
                            break;
                        }
                        i++;
                    }
                    isUpdating = true;
                    ediTxt.setText(maskCurrent);
                    ediTxt.setSelection(maskCurrent.length());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
        }

        /**
         * Removes dots, hyphens, slashes and parentheses.
         */
        private static String unmask(String s) {
            return s.replaceAll("[.]", "").replaceAll("[-]", "")
                    .replaceAll("[/]", "").replaceAll("[(]", "")
                    .replaceAll("[)]", "");
        }
    }
}
