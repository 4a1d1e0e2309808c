/*
 * Activity that loads one store's general settings from a web service, shows them for editing and
 * sends the edited values back. onCreate reads the service base URL, the store id and the user id
 * from local SQLite tables, then starts Json_Ler. Json_Ler fetches the reply on a background
 * thread through GetHttp, File_JSON_Ler copies it into the activity's string fields, and
 * MontaPagina fills the views from those fields. The save button copies the text fields, Confirmar
 * asks for confirmation, Gravar builds the save URL and Json_Gravar sends it and reports the
 * outcome. The background tasks and the UI handlers all exchange data only through the shared
 * instance fields.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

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

public class EcomAdmLojaConfigGeral extends Activity {
    @Override
    public void onBackPressed() {
        Voltar();
        super.onBackPressed();
    }

    public void Voltar() {
        finish();
    }

    /**
     * Watcher that only logs: it reports the length of the text and, when the text is exactly 4
     * characters long, logs those characters; it changes nothing in the field.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("WSX", "Tamanho é: " + s.toString().length());
            String string = "";
            if(s.toString().length() == 4) {
                string = s.toString().substring(0,4);
                Log.d("WSX", "preco digitado É : " + string);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Builds watchers that reformat an EditText's content to a pattern in which '#' marks a slot
     * filled from the typed characters and every other pattern character is a literal.
     */
    private static class Mask
    {
        public static TextWatcher insert(final String mask, final EditText ediTxt)
        {
            return new TextWatcher() {
                boolean isUpdating;
                String old = "";
                // Example with mask "##-##": the text "1" gives "1"; typing "2" gives "12-",
                // because the literal is added once the slots before it are filled and the text
                // grew; typing "3" then gives "12-3".
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = unmask(s.toString());
                    String mascara = "";
                    // setText below fires this method again at once; that nested call only records
                    // the new unmasked text as old and returns, so the field is not reformatted
                    // twice.
                    if (isUpdating) {
                        old = str;
                        isUpdating = false;
                        return;
                    }
                    int i = 0;
                    for (char m : mask.toCharArray()) {
                        // Literals are added only while the text is growing; on deletion every
                        // pattern position takes the next typed character, so the literals drop
                        // out of the result.
                        if (m != '#' && str.length() > old.length()) {
                            mascara += m;
                            continue;
                        }

                        // Running past the end of the typed characters throws, and the break ends
                        // the pattern there.
                        try {
                            mascara += str.charAt(i);
                        } catch (Exception e)
                        {
                            break;
                        }
                        i++;
                    }
                    // The flag has to be set before setText, because setText triggers the nested
                    // call at once.
                    isUpdating = true;
                    ediTxt.setText(mascara);
                    ediTxt.setSelection(mascara.length());
                }

                // Strips the characters used as literals in masks (dot, hyphen, slash and
                // parentheses) so only typed content is laid out again.
                private String unmask(String s) {
                    return s.toString().replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
        }
    };


    /**
     * Runs a blocking HTTP GET in its constructor and leaves the body in page, so it has to be
     * created off the main thread; both callers create it inside doInBackground.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String URL) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Each line read loses its terminator, so the platform separator is added back
                // after every line, including the last.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                // When an exception skips this close, the finally block closes the reader; closing
                // it a second time has no effect.
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();
            } catch (Exception e) {
                // Any failure, from the URI to the read, only gets logged, and page stays empty;
                // JSONTokener.nextValue then throws on the empty text, so the callers treat it as
                // a failed request.
                Log.d("GetHttp", e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.d("GetHttp", e.toString());
                    }
                }
            }
        }
    }

    protected TextView textoInstrucoes;
    /**
     * Incremented each time a save task starts.
     */
    int contador_gravar =0;
    Cursor cursor;
    /**
     * Set to "SIM" by File_Json_Gravar when the save request or its reply fails, and cleared
     * before each save.
     */
    String erroconexao = "NÃO";
    /**
     * Base URL from the local config table; service paths are appended to it directly, so it must
     * end with a path separator.
     */
    String conexdb = "";
    /**
     * Status "r" from the last reply, or "FAILURE" set locally when loading fails; the two tasks
     * decide what to show by this value.
     */
    String ret_info = "";
    String ret_msg = "";
    String msgerrodebug = "";
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    String editora = "";
    String codguia = "";
    String userid = "";
    String lojaid = "";
    String nomeloja = "";
    String msgoffline = "";
    String razaosocial = "";
    /**
     * The three flags hold the text "True" or "False": the load fills them from the server, the
     * checkbox handlers change them, and Gravar sends them back unchanged.
     */
    String online = "";
    String aceite = "";
    String estoque = "";
    String aberto247 = "";
    String valor = "";
    String vitrine = "";
    String classe = "";
    protected EditText edit_valor;
    protected EditText edit_msgoffline;
    protected EditText edit_nomeloja;
    protected EditText edit_razaosocial;
    /**
     * Rebuilt by Json_Ler and by Gravar; Json_Gravar reads this field, not its execute argument.
     */
    private String URL_WS;
    private String page;
    Spinner comboAceite;
    CheckBox checkboxonline;
    CheckBox checkboxestoque;
    CheckBox checkboxaberto247;
    Button button;
    private ProgressDialog pd;
    ProgressBar progressbar;
    ImageButton buttonVoltarPadrao;

    /**
     * The local reads must finish before Json_Ler starts, because the load URL is built from
     * conexdb, userid and lojaid; any value not found stays empty and is sent as is.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmlojaconfiggeral);
        Log.d("WSX ACTITIVY", "********************* EcomAdmLojaConfigGeral ***************");

        progressbar = findViewById(R.id.loadingBar);
        comboAceite = (Spinner) findViewById(R.id.aceite);
        pd = new ProgressDialog(EcomAdmLojaConfigGeral.this, R.style.EcomStyledDialog);
        textoInstrucoes = findViewById(R.id.textoInstrucoes);
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            // On an empty table moveToFirst returns false and getString throws; the catch only
            // logs, so conexdb stays empty and the load then fails.
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
            // The store id is taken only when the table holds exactly one row; with none or
            // several it stays empty.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        } catch (Exception e) {
            Log.e("WS 1", e.toString());
        } finally {
            bancodados.close();
        }
        edit_valor = (EditText) findViewById(R.id.valor);
        checkboxonline = (CheckBox) findViewById(R.id.checkboxonline);
        checkboxestoque = (CheckBox) findViewById(R.id.checkboxestoque);
        checkboxaberto247 = (CheckBox) findViewById(R.id.checkboxaberto247);

        edit_msgoffline = (EditText) findViewById(R.id.msgoffline);
        edit_nomeloja = (EditText) findViewById(R.id.nomeloja);
        edit_razaosocial = (EditText) findViewById(R.id.razaosocial);
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        Locale ptBr = new Locale("pt", "BR");
        // Every edit of the minimum value goes through MoneyTextWatcher with Brazilian formatting,
        // and so does the setText in MontaPagina.
        edit_valor.addTextChangedListener(new MoneyTextWatcher(edit_valor, ptBr));
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);
            // The user id comes from column free1, again only when exactly one login row exists.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
            // editora and codguia are read only when the user database's config table has exactly
            // one row.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                editora = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }
        } catch (Exception e) {

        } finally {
            bancodadosusuario.close();
        }
        // The debug string resource "On" puts the class name in the title instead of the screen
        // name.
        if (msgerrodebug.equals("On")) {
            setTitle("EcomAdmLojaConfigGeral");
        } else {
            setTitle("Configuração Geral");
        }
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Voltar();
            }
        });
        new Json_Ler().execute();
    }

    public class Json_Ler extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        /**
         * The ids go into the query string without encoding.
         */
        @Override
        protected Void doInBackground(String... urls) {
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_loja_config_ler.php";
            URL_WS += "?userid=" + userid;
            URL_WS += "&lojaid=" + lojaid;
            Log.d("WSX", URL_WS);
            File_JSON_Ler(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(progressbar.isShown()){
                progressbar.setVisibility(View.GONE);
            }
            // A "FAILURE" status, a failed request or an unparsable reply shows the error;
            // otherwise the page is built from the loaded values.
            if (ret_info.equals("FAILURE")) {
                MensagemAlertaVoltar("Houve um erro ao buscar os dados. Tente novamente, se o problema persistir contate o suporte.");
            } else {
                MontaPagina();
            }
        }
    }
    /**
     * Runs on the main thread after a load that did not fail. The save button is made visible only
     * here, once the fields hold loaded values. Checkboxes are only ever checked here, so a flag
     * other than "True" keeps the layout's default state.
     */
    public void MontaPagina() {
        String instrucoes = "Desmarcando a opção LOJA ONLINE, a mesma não vai mais aparecer nas buscas.\nId da Loja: " + lojaid;
        textoInstrucoes.setText(instrucoes);
        SpinnerAceite();
        // This setText goes through MoneyTextWatcher, so the loaded value is shown reformatted;
        // with "10.50" the watcher strips the dot, reads 1050 and shows 10,50.
        edit_valor.setText(valor);
        edit_msgoffline.setText(msgoffline);
        edit_nomeloja.setText(nomeloja);
        edit_razaosocial.setText(razaosocial);
        if (online.equals("True")) {
            checkboxonline.setChecked(true);
        }
        if (estoque.equals("True")) {
            checkboxestoque.setChecked(true);
        }
        if (aberto247.equals("True")) {
            checkboxaberto247.setChecked(true);
        }
        button = (Button) findViewById(R.id.buttonok);
        button.setVisibility(View.VISIBLE);
        addListenerOnButton();

        ImageButton buttonaceite = (ImageButton) findViewById(R.id.buttonaceite);
        buttonaceite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                comboAceite.performClick();
            }
        });
    }

    public class Json_Gravar extends AsyncTask<String, Void, Void> {
        /**
         * Shows the blocking progress dialog and clears erroconexao and ret_info, so this
         * request's result is not mixed with an earlier one.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            contador_gravar++;
            pd.setMessage("Aguarde, atualizando configuração da loja.");
            pd.show();
            erroconexao = "";
            ret_info = "";
        }

        @Override
        protected Void doInBackground(String... urls) {
            File_Json_Gravar(URL_WS);
            return null;
        }

        /**
         * A failed request gives a generic error; "SUCCESS" shows a toast and closes the screen;
         * any other status, including an empty one from an empty reply array, shows the server's
         * message "re".
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Erro", "Houve um erro inesperado.");
            } else {
                if (ret_info.equals("SUCCESS")) {
                    Toast.makeText(EcomAdmLojaConfigGeral.this, "Configuração Atualizada", Toast.LENGTH_SHORT).show();
                    Voltar();
                } else {
                    MensagemAlertaGrave("Erro", ret_msg);
                }
            }
        }
    }
    /**
     * The click copies the four text fields into the shared strings before Confirmar, which reads
     * the strings rather than the views; the checkbox and spinner values are already in their
     * fields.
     */
    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.buttonok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                valor = edit_valor.getText().toString();
                nomeloja = edit_nomeloja.getText().toString();
                msgoffline = edit_msgoffline.getText().toString();
                razaosocial = edit_razaosocial.getText().toString();
                Confirmar();
            }
        });
    }
    /**
     * Hides the keyboard, then builds a summary of every value that Gravar will send; SIM sends it
     * and NÃO returns focus to the minimum value field.
     */
    public void Confirmar() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_valor.getWindowToken(), 0);
        String sonline;
        String sestoque;
        String saberto247;
        if (online.equals("True")) {
            sonline = "\nLoja Online: SIM";
        } else {
            sonline = "\nLoja Online: NÃO";
        }
        if (estoque.equals("True")) {
            sestoque = sonline + "\nControle de Estoque: SIM";
        } else {
            sestoque = sonline + "\nControle de Estoque: NÃO";
        }
        if (aberto247.equals("True")) {
            saberto247 = sestoque + "\nAbreta 24/7: SIM";
        } else {
            saberto247 = sestoque + "\nAbreta 24/7: NÃO";
        }
        String svalor = saberto247 + "\nValor Mínimo: " + valor;
        String saceite = svalor + "\nAceito do Pedido: " + aceite;
        String smsg = saceite + "\nMsg Offline: " + msgoffline;
        String snome = smsg + "\nNome: " + nomeloja;
        String srazaosocial = snome + "\nRazão Social: " + razaosocial;
        AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmLojaConfigGeral.this, R.style.EcomStyledDialog);
        builder.setTitle("Confirmar");
        builder.setMessage("O que você digitou está correto ?\n\n" + srazaosocial);
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Gravar();

            }
        });
        builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Editar();
            }
        });
        builder.show();
    }
    /**
     * Puts the cursor back in the minimum value field and asks for the keyboard so the user can
     * correct the entries.
     */
    public void Editar() {
        edit_valor.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_valor, InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     * Expects a JSON object whose "retorno" array holds objects with keys "r" and "re"; each
     * element is turned into text and parsed again, and the last element's values win.
     */
    private void File_Json_Gravar(String URL) {
        try {
            page = new GetHttp(URL).page;
            JSONTokener tokener = new JSONTokener(page);
            JSONObject finalResult = (JSONObject) tokener.nextValue();
            JSONArray jsonMainNode = finalResult.getJSONArray("retorno");
            for (int cont = 0; cont < jsonMainNode.length(); cont++) {
                JSONObject aJSONObject = (JSONObject) new JSONTokener(jsonMainNode.getString(cont)).nextValue();
                ret_info = aJSONObject.getString("r");
                ret_msg = aJSONObject.getString("re");
            }
            Log.d("WSX", " Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WSX", " erro " + e.toString());
            // Any exception, from the request, the JSON shape or a missing key, marks the save as
            // failed for onPostExecute.
            erroconexao = "SIM";
        }
    }
    /**
     * Reads the status from the first "retorno" element and, only when it is "SUCCESS", copies the
     * settings from every element, so the last element's values are the ones kept.
     */
    private void File_JSON_Ler(String URL) {
        try {
            page = new GetHttp(URL).page;
            JSONTokener tokener = new JSONTokener(page);
            JSONObject finalResult = (JSONObject) tokener.nextValue();
            JSONArray jsonMainNode = finalResult.getJSONArray("retorno");
            int cont;
            // An empty array makes getString(0) throw, and the load ends as "FAILURE"; a missing
            // key in any element does the same.
            JSONObject aJSONObject = (JSONObject) new JSONTokener(jsonMainNode.getString(0)).nextValue();
            ret_info = aJSONObject.getString("r");
            ret_msg = aJSONObject.getString("re");
            if (ret_info.equals("SUCCESS")) {
                for (cont = 0; cont < jsonMainNode.length(); cont++) {
                    aJSONObject = (JSONObject) new JSONTokener(jsonMainNode.getString(cont)).nextValue();
                    online = aJSONObject.getString("online");
                    aceite = aJSONObject.getString("aceite");
                    estoque = aJSONObject.getString("estoque");
                    aberto247 = aJSONObject.getString("aberto247");
                    valor = aJSONObject.getString("valor");
                    vitrine = aJSONObject.getString("vitrine");
                    classe = aJSONObject.getString("valor");
                    nomeloja = aJSONObject.getString("nome");
                    msgoffline = aJSONObject.getString("msgoffline");
                    razaosocial = aJSONObject.getString("razaosocial");
                }
            }
        } catch (Exception e) {
            Log.e("WSX", e.toString());
            ret_info = "FAILURE";
        }
    }
    /**
     * Builds the save URL from the current fields: ids and flags are appended raw, and the three
     * free-text fields are URL-encoded as UTF-8.
     */
    public void Gravar() {
        URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_loja_config_gravar.php?";
        URL_WS += "&userid=" + userid;
        URL_WS += "&lojaid=" + lojaid;
        URL_WS += "&online=" + online;
        URL_WS += "&aceite=" + aceite;
        URL_WS += "&estoque=" + estoque;
        URL_WS += "&aberto247=" + aberto247;
        // Keeps only digits, dots and commas, so a shown value " 10,50" is sent as "10,50", with
        // the comma as the decimal separator.
        valor = valor.replaceAll("[^0-9.,]", "");
        URL_WS += "&valor=" + valor;
        try {
            URL_WS += "&nomeloja=" + URLEncoder.encode(nomeloja, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS += "&msgoffline=" + URLEncoder.encode(msgoffline, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            URL_WS += "&razaosocial=" + URLEncoder.encode(razaosocial, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("WSX Json", URL_WS);
        // The task runs File_Json_Gravar on this URL_WS field.
        new Json_Gravar().execute(URL_WS);
    }
    /**
     * Replaces accented Latin vowels, Ç and Ñ with plain letters and each space with "%20"; for
     * example "São João" becomes "Sao%20Joao".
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
    //############ Mensagem de Alerta ###################
    public void MensagemAlerta(String titulo, String mensagem) {
        // Shows the message with a single ok button that only closes the dialog; the title shown
        // is "Aviso".
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setMessage(mensagem);
        builder.setTitle("Aviso");
        builder.setIcon(R.drawable.ecomalerta);
        builder.setNeutralButton("ok", null);
        builder.show();
    }
    public void MensagemAlertaGrave(String titulo, String mensagem) {
        // Same dialog as MensagemAlerta with the severe-alert icon; used for the server's message
        // when a save is refused.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setMessage(mensagem);
        builder.setTitle("Aviso");
        builder.setIcon(R.drawable.ecomalertagrave);
        builder.setNeutralButton("ok", null);
        builder.show();
    }
    /**
     * Stores the new checkbox state as "True" or "False" for the next save and tells the user what
     * it means.
     */
    public void checkbox_clicked_online(View v) {
        if (checkboxonline.isChecked()) {
            online = "True";
            MensagemAlerta("Aviso", "A loja está online");
        } else {
            online = "False";
            MensagemAlerta("Aviso", "A LOJA ESTÁ OFFLINE.");
        }
    }
    public void checkbox_clicked_estoque(View v) {
        if (checkboxestoque.isChecked()) {
            estoque = "True";
            // The stock messages appear only when vitrine is "False", so with vitrine "True" or
            // not loaded the change is silent.
            if (vitrine.equals("False")) {
                MensagemAlerta("Aviso", "A loja tem controle de estoque para venda.");
            }
        } else {
            estoque = "False";
            if (vitrine.equals("False")) {
                MensagemAlerta("Aviso", "CONTROLE DE ESTOQUE PARA VENDA DESATIVADO");
            }
        }
    }
    public void checkbox_clicked_aberto247(View v) {
        if (checkboxaberto247.isChecked()) {
            aberto247 = "True";
            MensagemAlerta("Aviso", "A loja está aberta o tempo todo.");
        } else {
            aberto247 = "False";
            MensagemAlerta("Aviso", "A loja estará aberta segundo a configuração de horário de funcionamento.");
        }
    }
    String[] lsaceite;
    /**
     * Loads the spinner with the current mode first and the other mode second, so the spinner
     * opens on the value loaded with the page.
     */
    public void SpinnerAceite() {
        // Any value other than the two known modes, including an empty one, is treated as
        // "AUTOMATICO".
        if (aceite.equals("MANUAL") || aceite.equals("AUTOMATICO")) {
        } else {
            aceite = "AUTOMATICO";
        }
        lsaceite = new String[2];
        lsaceite[0] = aceite;
        if (aceite.equals("AUTOMATICO")) {
            lsaceite[1] = "MANUAL";
        } else {
            lsaceite[1] = "AUTOMATICO";
        }
        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(EcomAdmLojaConfigGeral.this, R.layout.my_spinner_item_adm, lsaceite);
        dataAdapter.setDropDownViewResource(R.layout.my_spinner_item_adm);
        comboAceite.setAdapter(dataAdapter);
        comboAceite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {
                // Position 0 is the value loaded with the page and position 1 the other mode; the
                // selected entry always becomes aceite.
                aceite = lsaceite[arg2];
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows the field as a money amount in which typed digits fill from the right: after "10,50",
     * typing 3 shows 105,03 and deleting the 0 shows 1,05.
     */
    public class MoneyTextWatcher implements TextWatcher {
        /**
         * A weak reference, so the watcher does not keep the EditText alive by itself; a cleared
         * reference makes afterTextChanged return without doing anything.
         */
        private final WeakReference<EditText> editTextWeakReference;
        private final Locale locale;

        public MoneyTextWatcher(EditText editText, Locale locale) {
            editTextWeakReference = new WeakReference<EditText>(editText);
            this.locale = (locale != null) ? locale : Locale.getDefault();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * The listener is removed before setText and added back after it; otherwise setText would
         * call this method again for its own change.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            EditText editText = editTextWeakReference.get();
            if (editText == null) return;

            editText.removeTextChangedListener(this);

            BigDecimal parsed = parseToBigDecimal(editable.toString(), locale);
            Log.d("WSX", "parsed: " + parsed);
            String formatted = NumberFormat.getCurrencyInstance(locale).format(parsed);
            Log.d("WSX", "formatted: " + formatted);
            String replaceable = String.format("[%s]", NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
            Log.d("WSX", "replaceable2: " + replaceable);
            // Only the symbol's characters are removed, so any separator the currency format puts
            // after the symbol stays in the field.
            String cleanString2 = formatted.replaceAll(replaceable, "");
            Log.d("WSX", "cleanString2: " + cleanString2);
            Log.d("WSX", "formatted: " + cleanString2);

            editText.setText(cleanString2);
            editText.setSelection(cleanString2.length());
            editText.addTextChangedListener(this);
        }

        /**
         * Drops the currency symbol's characters, commas, dots and whitespace (including the
         * non-breaking space), then reads the remaining digits as cents.
         */
        private BigDecimal parseToBigDecimal(String value, Locale locale) {
            String replaceable = String.format("[%s,.\\s\\u00A0]", NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
            Log.d("WSX", "replaceable: " + replaceable);
            String cleanString = value.replaceAll(replaceable, "");
            Log.d("WSX", "cleanString: " + cleanString);
            // an emptied field counts as zero
            if (cleanString.isEmpty()) {
                cleanString = "0";
            }

            // The text left must be plain digits for the BigDecimal constructor to accept it. The
            // scale is 2 before the division, so 1050 becomes 1050.00 and then 10.50, and the
            // floor rounding never drops a digit here.
            return new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
        }
    }

    /**
     * Error dialog whose ok button closes the activity; the load failure uses it so the screen is
     * not left without data.
     */
    public void MensagemAlertaVoltar(String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EcomAdmLojaConfigGeral.this, R.style.EcomStyledDialog);
        builder.setMessage(mensagem);
        builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }
}
