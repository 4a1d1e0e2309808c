/*
 * Runs the login screen. On start it reads the server base address and app version from the
 * MiveRio config table, and the client and guide identifiers and saved login row from the Usuario
 * database. It then adapts the code field for client "7" and asks the server for help settings
 * that decide whether the help button appears. On login, the typed code and password are passed
 * through codia, URL-encoded into a query string and sent on a background thread; the JSON reply
 * fills shared fields, and a PostExecute posted to the UI thread writes the result to the local
 * login tables and opens the next activity. The help button lets the user ask for credentials by
 * SMS or email through the same thread, parse and post cycle, with URL_WS, ret_info and
 * erroconexao shared between the builders, the worker threads and the UI callbacks.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alirezaashrafi.library.Codia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
    protected EditText textocodigo, textosenha;
    protected TextView texto, codigolegenda, DicaPcp;
    Button button, buttonhelp;
    /**
     * Full request address; each builder overwrites it just before calling its Pre method, which
     * hands the value to the worker thread as a parameter, so a later overwrite does not change a
     * request already running.
     */
    private String URL_WS;
    String msg, msgerrodebug;
    private static final String TAG = "WSX";
    Codia codia;

    String nomebanco = "MiveRio", nomebancousuario = "Usuario", versaoapp, UserId, SQLupdate;
    SQLiteDatabase bancodados = null, bancodadosusuario = null;
    Cursor cursor;
    /**
     * erroconexao uses "SIM" to mark a transport or parse failure; both PostExecute methods check
     * it before reading any other result field.
     */
    String associado_nome = "", erroconexao = "", ret_erro_cod = "";
    /**
     * codigo starts as the typed code in upper case but is overwritten by the "cartao" value of
     * the login reply, and Sair branches on its length.
     */
    String codigo = "", nome = "", autonum = "", entidade = "", entidade_id, codguia = "", cli = "", ret_info = "";
    String conexdb = "", suportewhatsapp = "";
    String Dica = "";
    private String page;
    /**
     * Read from string resources in onCreate and given to the Codia instance that encodes every
     * login parameter.
     */
    String criptokey = "";
    MyProgressDialog progressDialog;
    /**
     * encontrou is "0" while the server has not found the contact; TaskJson_RecuperaSenha_Pre
     * resets it before each recovery request.
     */
    String ajuda_msg = "", opcoescompletion = "", opcoescompletiontxt = "", msgajudasms = "", msgajudaemail = "", encontrou = "0";
    String opcaocontato = "", contatobusca = "";

    @Override
    public void onCreate(Bundle mybundle) {
        super.onCreate(mybundle);
        setContentView(R.layout.login);
        // The key must be read before any click, because the login listener calls codia.encode.
        criptokey = this.getString(R.string.criptokey);
        codia = new Codia(criptokey);

        // Reads the first config row; if the table is missing or empty, the exception is only
        // logged and conexdb stays "", so every service address becomes just the relative path.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select versaoapp,conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            versaoapp = cursor.getString(cursor.getColumnIndexOrThrow("versaoapp"));
        } catch (Exception e) {
            Log.d(TAG, "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        suportewhatsapp = getResources().getString(R.string.suportewhatsapp);

        Log.e("WSX ACTITIVY", "********************* LOGIN *********************");

        textocodigo = findViewById(R.id.codigo);
        textosenha = findViewById(R.id.senha);

        // With the debug resource set to "On" the title shows the file name instead of "Login".
        if (msgerrodebug.equals("On")) {
            this.setTitle("login.java");
        } else {
            this.setTitle("Login");
        }

        addListenerOnButton();

        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);

        // cli and codguia are read only when the config table holds exactly one row; otherwise
        // both stay "" and the non-"7" layout is used.
        cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
        }

        codigolegenda = findViewById(R.id.codigo_leg);
        DicaPcp = findViewById(R.id.dicapcp);

        // Client "7" gets a numeric keypad, the card-or-code label and the help hint from
        // resources; every other client gets the email keyboard variation and an empty hint.
        if (cli.equals("7")) {
            DicaPcp.setVisibility(View.VISIBLE);
            Dica = getResources().getString(R.string.loginassociados);
            codigolegenda.setText("Cartão ou Código");
            textocodigo.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            textocodigo.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            codigolegenda.setText("Código / Email");
        }

        // Loads the saved login row only when exactly one exists; with none, UserId stays null and
        // the plain-text help URLs carry the text "null" for userid.
        cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login", null);
        int numreg = cursor.getCount();
        if (numreg == 1) {
            try {
                cursor.moveToFirst();
                nome = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                UserId = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                entidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
                Log.d("WSX LOGIN", "nome " + nome);
                Log.d("WSX LOGIN", "userid " + UserId);
                Log.d("WSX LOGIN", "entidade_id " + entidade_id);

                if (nome != null && !nome.equals("null") && !nome.equals("")) {
                    Log.d("WSX LOGIN2", "NOME " + nome);
                    if (cli.equals("7") || cli.equals("10")) {
                        if (entidade_id != null) {
                            entidade_id.length();
                        }
                    }
                } else {
                    Log.d("WSX LOGIN1", "NOME " + nome);
                }
            } catch (Exception e) {
                // Any failure while reading the saved row is shown to the user in a dialog instead
                // of closing the screen.
                MensagemAlerta("Erro", "Não foi possível fazer. " + e);
            }
        }

        texto = findViewById(R.id.leg_buttonhelp);
        // Dica is non-empty only for client "7", so other clients see just the two blank lines.
        texto.setText(Dica + "\n\n");

        // Touching the password field hides imageView after 800 ms, which frees space once the
        // keyboard opens.
        textosenha.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        findViewById(R.id.imageView).setVisibility(View.GONE);
                    }
                }, 800);
                // Returning false lets the touch go on to the EditText, so it still takes focus
                // and places the cursor.
                return false;
            }
        });

        buttonhelp = findViewById(R.id.buttonhelp);
        // The button is only shown later, by TaskJsonCheckMediaPostExecute, when the help settings
        // reply is SUCCESS.
        buttonhelp.setOnClickListener(v -> Ajuda());

        // Must run after conexdb, UserId, codguia and cli are loaded above, since the request
        // address is built from them.
        TaskJsonCheckMediaPre();
    }

    // importante, linka o botao da activity com este java
    public void addListenerOnButton() {
        // The click handler validates both fields, builds the login query in URL_WS and starts the
        // request; nothing is sent while either field is empty.
        button = findViewById(R.id.button2);
        button.setOnClickListener(v -> {
            String digitado, digitado_senha;
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            digitado = textocodigo.getText().toString();
            // The code is upper-cased before sending, and the shortcut "00000" becomes "ADMIN" so
            // it is routed to the admin service below.
            codigo = digitado.toUpperCase();
            if (codigo.equals("00000"))
                codigo = "ADMIN";

            digitado_senha = textosenha.getText().toString();

            String RetornoCampos;
            // Both branches apply the same empty-field rule; only the wording differs, matching
            // the card-or-code label used for client "7".
            if (cli.equals("7")) {
                if (digitado.equals("") || digitado_senha.equals("")) {
                    MensagemAlerta("Atenção", "Digite Código/Cartão e Senha");
                    RetornoCampos = "0";
                } else {
                    RetornoCampos = "1";
                }
            } else {
                if (digitado.equals("") || digitado_senha.equals("")) {
                    MensagemAlerta("Atenção", "Digite Código e Senha");
                    RetornoCampos = "0";
                } else {
                    RetornoCampos = "1";
                }
            }

            if (digitado_senha.equals(""))
                RetornoCampos = "0";

            if (RetornoCampos == "1") {
                // Clears the failure flag so a failure from an earlier attempt does not make this
                // reply look like a connection error.
                erroconexao = "NÃO";
                // sis and vapp are added as they are; every later value is encoded with codia and
                // then URL-encoded as UTF-8, so reserved characters in the encoded text survive
                // the query string.
                URL_WS = "sis=" + codia.encode("AND");
                URL_WS += "&vapp=" + versaoapp;

                try {
                    URL_WS += "&cli=" + URLEncoder.encode(codia.encode(cli), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    URL_WS += "&userid=" + URLEncoder.encode(codia.encode(UserId), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    URL_WS += "&codigo=" + URLEncoder.encode(codia.encode(codigo), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    URL_WS += "&senha=" + URLEncoder.encode(codia.encode(digitado_senha), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The admin request goes to the admin service without codguia; every other code
                // also sends codguia and goes to the general login service.
                if (codigo.toUpperCase().equals("ADMIN")) {
                    URL_WS = conexdb + "services/adm/ret_login_adm2.php?" + URL_WS;
                } else {
                    try {
                        URL_WS += "&codguia=" + URLEncoder.encode(codia.encode(codguia), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        URL_WS += "&codigo=" + URLEncoder.encode(codia.encode(codigo), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    URL_WS = conexdb + "services/ret_login_allpromo10.php?" + URL_WS;
                }
                // Only the part before '?' is logged, so the encoded code and password never reach
                // the log.
                Log.d("WSX LOGIN", enderecoSemParametros(URL_WS));

                TaskJson_Login_Pre();
            }
        });

    }

    /**
     * Runs on the UI thread after a reply was parsed. Any-case "FAILURE" shows the
     * wrong-credentials message. Otherwise an ADMIN code records the admin login, and a non-admin
     * reply needs "SUCCESS" in any case; any other ret_info value shows nothing at all.
     */
    public void TratarRetornoLogin() {
        if (ret_info.toUpperCase().equals("FAILURE")) {
            if (cli.equals("7"))
                MensagemAlerta("Oops!", "Número ou Senha incorretos.\nTente novamente");
            else
                MensagemAlerta("Oops!", "Código ou Senha incorretos.\nTente novamente");
        } else {
            // codigo here holds the "cartao" value from the reply whenever the reply array had
            // elements, so the admin branch depends on what the server returned rather than only
            // on what was typed.
            if (codigo.equalsIgnoreCase("ADMIN")) {
                // The UPDATE has no WHERE clause, so admin=8 and the returned name in free5 are
                // written to every login row.
                SQLupdate = "UPDATE login SET admin=8, free5=?";
                bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
                bancodadosusuario.execSQL(SQLupdate, new Object[]{associado_nome});
                bancodadosusuario.close();
                Log.d(TAG, "dbint registrando login " + SQLupdate);

                msg = "Olá " + associado_nome + "\nVocê fez o login de Administrador.";
                Admin_Wellcome();
            } else {
                if (ret_info.equalsIgnoreCase("SUCCESS")) {
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    // Clears the store fields in every ecomlojistaadmin row, so no store selection
                    // from a previous user remains after a new login.
                    SQLupdate = "UPDATE ecomlojistaadmin SET ecomlojaid=null, ecomlojanome=null,chave=null";
                    Log.d(TAG, "dbint apagando dados da loja " + SQLupdate);
                    bancodados.execSQL(SQLupdate);
                    bancodados.close();

                    // Writes the returned identity to every login row; onCreate reads it back only
                    // when the table holds exactly one row.
                    SQLupdate = "UPDATE login SET nome=?,codigo=?,entidade_id=?,free2=?,free3=?,free4=?";
                    Log.d(TAG, "dbint registrando login " + SQLupdate);
                    bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
                    bancodadosusuario.execSQL(SQLupdate, new Object[]{associado_nome, codigo, entidade_id, entidade, autonum, codguia});

                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    // For clients "7" and "10" the cached categorias table is emptied after a
                    // login; a failure is only logged and the login goes on.
                    if((cli.equals("7")) || (cli.equals("10"))) {
                        try {
                            bancodados.execSQL("DELETE from categorias");

                            bancodados.close();
                            Log.d("WSX LOGIN", "TITULOS APAGADOS");
                        } catch (Exception e) {
                            Log.d("WSX LOGIN", "ERRO AO APAGAR TITULOS " + e);
                        }
                    }

                    bancodados.close();

                    // login_multi keeps one row per codigo and entidade_id pair; the lookup before
                    // the insert stops a repeated login from adding duplicates, and codguia is
                    // stored in its guia column.
                    bancodadosusuario.execSQL("CREATE TABLE IF NOT EXISTS login_multi (admin INTERGER, codigo TEXT, nome TEXT, entidade_id TEXT, entidade TEXT, autonum TEXT, guia TEXT, codguia TEXT)");
                    cursor = bancodadosusuario.rawQuery("select entidade_id from login_multi where codigo=? and entidade_id=?", new String[]{codigo, entidade_id});
                    if (cursor.getCount() > 0) {
                        Log.d("WSX LOGIN", "nao vai inserir registro, ja tem esta entidade no login_multi");
                    } else {
                        Log.d("WSX LOGIN", "Incluindo em login_multi");
                        bancodadosusuario.execSQL("INSERT INTO login_multi (nome,codigo,entidade_id,entidade,autonum,guia) VALUES (?,?,?,?,?,?)", new Object[]{associado_nome, codigo, entidade_id, entidade, autonum, codguia});
                    }

                    bancodadosusuario.close();

                    Sair();
                }

            }
        }
    }

    /**
     * Builds the welcome text and picks the destination. Example: cli "7" with a 12-character
     * codigo such as "123456789012" goes to Associado_Wellcome and then Abertura; cli "7" with any
     * other length, and every other cli, goes to Home_Anunciante_Wellcome.
     */
    public void Sair() {
        Log.d("WSX LOGIN", "digitado " + codigo);
        Log.d("WSX LOGIN", "digitado comprimento" + codigo.length());
        Log.d("WSX LOGIN", "cli " + cli);
        Log.d("WSX LOGIN", "associado_nome " + associado_nome);

        msg = associado_nome + ", você fez seu login com sucesso";
        // Only clients "7" and "10" add the entity abbreviation, for example "Ana, você fez seu
        // login com sucesso para XYZ".
        if ((cli.equals("7")) || (cli.equals("10"))) {
            msg += " para " + entidade;
        }

        if (cli.equals("7")) {
            Log.d("WSX LOGIN", "4");
            if (codigo.length() == 12) {
                Log.d("WSX LOGIN", "5");
                Associado_Wellcome();
            } else {
                Log.d("WSX LOGIN", "6");
                Home_Anunciante_Wellcome();
            }
        }

        // Checked separately from the block above, so each login follows exactly one welcome path.
        if (!cli.equals("7")) {
            Log.d("WSX LOGIN", "7");
            Home_Anunciante_Wellcome();
        }
    }

    /**
     * Hides the soft keyboard before the admin notice; OK opens Adm_Menu without finishing this
     * activity, so Back returns to the login screen.
     */
    public void Admin_Wellcome() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        AlertDialog.Builder dialog = new AlertDialog.Builder(Login.this, R.style.EcomStyledDialog);
        dialog.setTitle("Aviso");
        dialog.setMessage(msg);
        dialog.setIcon(R.drawable.ecomalerta);
        dialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Adm_Menu();
                    }
                });
        dialog.show();
    }

    /**
     * Member welcome; OK moves on to Abertura, which closes this screen.
     */
    public void Associado_Wellcome() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(Login.this, R.style.EcomStyledDialog);
        dialog.setTitle("LOGIN");
        dialog.setMessage(msg);
        dialog.setIcon(R.drawable.hello);
        dialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Abertura();
                    }
                });
        dialog.show();
    }

    /**
     * Dismisses the dialog before navigating, so it is gone by the time this activity finishes
     * inside Home_Anunciante.
     */
    public void Home_Anunciante_Wellcome() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(Login.this, R.style.EcomStyledDialog);
        dialog.setTitle("LOGIN");
        dialog.setMessage(msg);
        dialog.setIcon(R.drawable.hello);
        dialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Home_Anunciante();
                    }
                });
        dialog.show();
    }

    /**
     * finish only schedules closing, so startActivity still runs and the login screen is removed
     * from the back stack.
     */
    public void Abertura() {
        finish();

        try {
            Intent i = new Intent(Login.this, Abertura.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    /**
     * Sets reiniciar='1' in preferences before opening Home_Anunciante; the finally closes the
     * database even if the update throws, but the exception still leaves the method and no
     * navigation happens.
     */
    public void Home_Anunciante() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            bancodados.execSQL("UPDATE preferences set reiniciar='1'");
        } finally {
            bancodados.close();
        }

        try {
            finish();
            Intent i = new Intent(Login.this, Home_Anunciante.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    /**
     * Closes the login screen and opens Home.
     */
    public void Home() {
        finish();

        try {
            Intent i = new Intent(Login.this, Home.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    /**
     * Same navigation as Home: this screen closes and Home opens.
     */
    public void Voltar() {
        finish();

        try {
            Intent i = new Intent(Login.this, Home.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    /**
     * Opens the admin menu while keeping the login screen underneath.
     */
    public void Adm_Menu() {
        try {
            Intent i = new Intent(Login.this, Adm_Menu.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    // ---------------- bloco de recuperacao de email e senha -- inicio ---------
    public void Ajuda() {
        // Starting a fresh help session clears the last contact, so the input dialog opens empty;
        // a retry from MensagemAlertaRetry skips this and keeps the previous entry.
        contatobusca = "";

        String opcoes = opcoescompletion.replaceAll("'", "\"");
        opcoes = opcoes.replaceAll(" ", "");

        Log.d(TAG, opcoes);
        final String[] opcoes_split = opcoes.split(",");

        String opcoes_txt = opcoescompletiontxt.replaceAll("'", "\"");

        Log.d(TAG, opcoes_txt);
        final String[] opcoes_txt_split = opcoes_txt.split(",");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setTitle("SENHA");

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_message_lista_ajuda, null);
        builder.setView(dialogView);

        TextView messageTextView = dialogView.findViewById(R.id.messageTextView);
        ListView optionsListView = dialogView.findViewById(R.id.optionsListView);

        messageTextView.setText("Selecione como quer receber seu código e senha:");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, opcoes_txt_split);
        optionsListView.setAdapter(adapter);

        final AlertDialog dialog = builder.create();

        // Configurar o listener de clique na lista de opções
        optionsListView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position picks the code at the same index in the code list, and that code
            // is kept in opcaocontato so a retry can reopen the same dialog.
            opcaocontato = opcoes_split[position];
            RedirecionarAcao(opcaocontato);

            // Fechar o AlertDialog
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * The match is exact and case-sensitive: "SMS" opens the SMS dialog, "CANCELAR" does nothing,
     * and any other code opens the email dialog.
     */
    private void RedirecionarAcao(String acao) {
        if (acao.equals("SMS")) {
            AjudaSMS();
        } else if (!acao.equals("CANCELAR")) {
            AjudaEmail();
        }
    }

    /**
     * Asks for the email, prefilled with the last attempt; an empty entry sends nothing and just
     * closes the dialog.
     */
    public void AjudaEmail() {
        final EditText taskEditText = new EditText(this);
        taskEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        taskEditText.setText(contatobusca);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog)
                .setTitle("EMAIL")
                .setMessage(msgajudaemail)
                .setView(taskEditText)
                .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        contatobusca = String.valueOf(taskEditText.getText());
                        if (!contatobusca.equals("")) {
                            // The contact, codguia, cli and UserId go into the query as plain
                            // text, unlike the login parameters.
                            URL_WS = conexdb + "services/ret_user_senha_mail.php?contato=" + contatobusca + "&codguia=" + codguia + "&cli=" + cli + "&userid=" + UserId;
                            Log.d("WSX email comodidades ", URL_WS);
                            TaskJson_RecuperaSenha_Pre();
                        }
                    }
                })
                .setNegativeButton("CANCELAR", null)
                .create();
        dialog.show();
    }

    public void AjudaSMS() {
        final EditText taskEditText = new EditText(this);
        // The two input type flags are added together to give a phone keypad for the number.
        taskEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS + InputType.TYPE_CLASS_PHONE);
        taskEditText.setText(contatobusca);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog)
                .setTitle("SMS")
                .setMessage(msgajudasms)
                .setView(taskEditText)
                .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        contatobusca = String.valueOf(taskEditText.getText());
                        if (!contatobusca.equals("")) {
                            try {
                                // After this step contatobusca holds the URL-encoded form, for
                                // example "+55 21" becomes "%2B55+21", and a retry prefills the
                                // field with that encoded text.
                                contatobusca = URLEncoder.encode(contatobusca, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            URL_WS = conexdb + "services/ret_user_senha_sms_and_check.php?contato=" + contatobusca + "&codguia=" + codguia + "&cli=" + cli + "&userid=" + UserId;
                            TaskJson_RecuperaSenha_Pre();
                        }
                    }
                })
                .setNegativeButton("CANCELAR", null)
                .create();
        dialog.show();
    }

    /**
     * Notice whose OK reopens the contact dialog chosen last, using the code saved in
     * opcaocontato, so the user can correct the entry.
     */
    public void MensagemAlertaRetry(String msg1, String msg2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(msg1);
        builder.setMessage(msg2);

        // Configurar o botão neutro
        builder.setNeutralButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RedirecionarAcao(opcaocontato);
                    }
                }
        );

        // Mostrar o AlertDialog
        builder.show();
    }

    /**
     * Plain notice; the null listener lets the ok button just close the dialog.
     */
    public void MensagemAlerta(String msg1, String msg2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg1);
        builder.setMessage(msg2);
        builder.setNeutralButton("ok", null);
        builder.show();
    }

    /**
     * Asks the help-settings service whether recovery is offered for this user, guide and client,
     * with the values sent as plain text.
     */
    public void TaskJsonCheckMediaPre() {
        URL_WS = conexdb + "services/ret_login_ajuda_medias.php?userid=" + UserId + "&codguia=" + codguia + "&cli=" + cli;
        Log.d(TAG, "LoadPageTaskPre URL_WS: " + URL_WS);
        TaskJsonCheckMediaNovo(URL_WS);
    }

    /**
     * Fetches the help settings on a new thread with 10-second timeouts; only an HTTP 200 body is
     * read and parsed, and every other outcome is just logged, so the help button stays hidden.
     */
    private void TaskJsonCheckMediaNovo(final String url) {
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;
            try {
                URL urlObj = new URL(url);
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setConnectTimeout(10000); // Timeout de 10 segundos
                urlConnection.setReadTimeout(10000); // Timeout de 10 segundos

                int responseCode = urlConnection.getResponseCode(); // Verifica o código de resposta HTTP
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder content = new StringBuilder();
                    String line;

                    // readLine drops line breaks, so the body is joined on one line; JSON parsing
                    // does not depend on them.
                    while ((line = reader.readLine()) != null) {
                        content.append(line);
                    }

                    processarCheckMedia(content.toString());

                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                }

            } catch (SocketTimeoutException e) {
                // Tratar erro de timeout
                Log.i(TAG, "Timeout ao ler o InputStream", e);
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
            } finally {
                // Fechar o BufferedReader
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }

                // Desconectar a conexão
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread and expects an object whose "retorno" array holds items with "r".
     * ret_info ends as the last item's "r", and the four help texts come from each item whose "r"
     * is SUCCESS in any case. On a parse error nothing is posted, so the button stays hidden.
     */
    private void processarCheckMedia(String result) {
        try {
            ret_info = "FAILURE";

            JSONObject jsonResponse = new JSONObject(result);
            JSONArray dataArray = jsonResponse.getJSONArray("retorno");

            for (int i = 0; i < dataArray.length(); i++) {
                ret_info = dataArray.getJSONObject(i).getString("r");
                if (ret_info.equalsIgnoreCase("SUCCESS")) {
                    msgajudaemail = dataArray.getJSONObject(i).getString("msgajudaemail");
                    msgajudasms = dataArray.getJSONObject(i).getString("msgajudasms");
                    opcoescompletion = dataArray.getJSONObject(i).getString("opcoescompletion");
                    opcoescompletiontxt = dataArray.getJSONObject(i).getString("opcoescompletiontxt");
                }
            }

            // Only the view change is posted to the UI thread, because views may not be touched
            // from the worker thread.
            runOnUiThread(() -> TaskJsonCheckMediaPostExecute());

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
        }
    }

    public void TaskJsonCheckMediaPostExecute() {
        // Needs exactly "SUCCESS" here, while the parser accepted any case, so a lowercase reply
        // fills the texts but leaves the button hidden.
        if (ret_info.equals("SUCCESS")) {
            buttonhelp.setVisibility(View.VISIBLE); // comentar para teste
        }
    }
    // ---------------- bloco de recuperacao de email e senha -- final ---------

    public void TaskJson_RecuperaSenha_Pre() {
        // Resets both result flags so a failure or a found contact from an earlier request does
        // not decide this reply.
        erroconexao = "";
        encontrou = "0";
        Log.d("WSX LOGIN URL", URL_WS);
        // The progress dialog opened here is closed by TaskJson_RecuperaSenha_PostExecute, which
        // every outcome of the request posts.
        progressDialog = new MyProgressDialog(this, "Aguarde...");
        progressDialog.show();
        Log.d(TAG, "LoadPageTaskPre URL_WS: " + URL_WS);
        TaskJson_RecuperaSenha_Novo(URL_WS);
    }

    /**
     * Same fetch as the help settings but with 60-second timeouts; a non-200 status, a timeout and
     * any other exception all set "SIM" and post the PostExecute, so the progress dialog always
     * closes.
     */
    private void TaskJson_RecuperaSenha_Novo(final String url) {
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;
            try {
                URL urlObj = new URL(url);
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setConnectTimeout(60000); // Timeout de 60 segundos
                urlConnection.setReadTimeout(60000); // Timeout de 60 segundos

                int responseCode = urlConnection.getResponseCode(); // Verifica o código de resposta HTTP
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder content = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        content.append(line);
                    }

                    processar_RecuperaSenha(content.toString());

                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    erroconexao = "SIM";
                    runOnUiThread(() -> TaskJson_RecuperaSenha_PostExecute());
                }

            } catch (SocketTimeoutException e) {
                // Tratar erro de timeout
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                erroconexao = "SIM";
                runOnUiThread(() -> TaskJson_RecuperaSenha_PostExecute());
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                erroconexao = "SIM";
                runOnUiThread(() -> TaskJson_RecuperaSenha_PostExecute());
            } finally {
                // Fechar o BufferedReader
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }

                // Desconectar a conexão
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Parses the recovery reply on the worker thread. ajuda_msg and encontrou are read only from
     * SUCCESS items; with none, encontrou stays "0" and ajuda_msg keeps its previous value
     * (initially ""), so the retry notice appears. A missing key throws JSONException and counts
     * as a connection error.
     */
    private void processar_RecuperaSenha(String result) {
        try {
            ret_info = "FAILURE";

            JSONObject jsonResponse = new JSONObject(result);
            JSONArray dataArray = jsonResponse.getJSONArray("retorno");

            for (int i = 0; i < dataArray.length(); i++) {
                ret_info = dataArray.getJSONObject(i).getString("r");
                if (ret_info.equalsIgnoreCase("SUCCESS")) {
                    ajuda_msg = dataArray.getJSONObject(i).getString("msg");
                    encontrou = dataArray.getJSONObject(i).getString("encontrou");
                }
            }

            runOnUiThread(() -> TaskJson_RecuperaSenha_PostExecute());

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            erroconexao = "SIM";
            runOnUiThread(() -> TaskJson_RecuperaSenha_PostExecute());
        }
    }

    /**
     * Closes the progress dialog first. "SIM" shows the error text with the support number;
     * encontrou "0" shows the server message with a retry that reopens the contact dialog; any
     * other value shows the message with a plain OK.
     */
    public void TaskJson_RecuperaSenha_PostExecute() {
        if(progressDialog!=null)
            progressDialog.close();

        if (erroconexao.equals("SIM")) {
            MensagemAlerta("Oops!", "Houve um erro ao tentar localizar seu cadastro.\nTente novamente.\nSe o problema persistir contate o suporte via Whatsapp " + suportewhatsapp);
        } else {
            if (encontrou.equals("0")) {
                MensagemAlertaRetry("Aviso", ajuda_msg);
            } else {
                MensagemAlerta("Aviso", ajuda_msg);
            }
        }
    }

    /**
     * Shows the progress dialog that TaskJson_Login_PostExecute closes, then starts the login
     * request with the address built in the click handler.
     */
    public void TaskJson_Login_Pre() {
        progressDialog = new MyProgressDialog(this, "Aguarde...");
        progressDialog.show();
        Log.d(TAG, "TaskJson_Login_Pre URL_WS: " + enderecoSemParametros(URL_WS));
        TaskJson_Login_Novo(URL_WS);
    }

    /**
     * Returns the text before the first '?'. For example "a/b.php?x=1" gives "a/b.php"; an address
     * without '?' is returned whole and null is returned as null.
     */
    private static String enderecoSemParametros(String url) {
        if (url == null) {
            return null;
        }
        int pos = url.indexOf('?');
        return pos >= 0 ? url.substring(0, pos) : url;
    }

    /**
     * Login request with 10-second timeouts; every failure path sets "SIM" and posts
     * TaskJson_Login_PostExecute, so the progress dialog always closes and the user gets a
     * message.
     */
    private void TaskJson_Login_Novo(final String url) {
        new Thread(() -> {
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;
            try {
                URL urlObj = new URL(url);
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setConnectTimeout(10000); // Timeout de 10 segundos
                urlConnection.setReadTimeout(10000); // Timeout de 10 segundos

                int responseCode = urlConnection.getResponseCode(); // Verifica o código de resposta HTTP
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder content = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        content.append(line);
                    }

                    processar_Login(content.toString());

                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    erroconexao = "SIM";
                    runOnUiThread(() -> TaskJson_Login_PostExecute());
                }

            } catch (SocketTimeoutException e) {
                // Tratar erro de timeout
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                erroconexao = "SIM";
                runOnUiThread(() -> TaskJson_Login_PostExecute());
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                erroconexao = "SIM";
                runOnUiThread(() -> TaskJson_Login_PostExecute());
            } finally {
                // Fechar o BufferedReader
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }

                // Desconectar a conexão
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Each "retorno" item overwrites all six fields, so the last item wins. An empty array leaves
     * ret_info at "FAILURE" and keeps the earlier values, which shows the wrong-credentials
     * message. A missing key throws JSONException and is reported as a connection problem.
     */
    private void processar_Login(String result) {
        try {
            ret_info = "FAILURE";

            JSONObject jsonResponse = new JSONObject(result);
            JSONArray dataArray = jsonResponse.getJSONArray("retorno");

            for (int i = 0; i < dataArray.length(); i++) {
                ret_info = dataArray.getJSONObject(i).getString("ret_info");
                codigo  = dataArray.getJSONObject(i).getString("cartao");
                entidade_id  = dataArray.getJSONObject(i).getString("entidade_id");
                associado_nome  = dataArray.getJSONObject(i).getString("nome");
                entidade  = dataArray.getJSONObject(i).getString("sigla");
                autonum  = dataArray.getJSONObject(i).getString("autonum");
            }

            runOnUiThread(() -> TaskJson_Login_PostExecute());

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            // Tratar o erro conforme necessário
            ret_info = "FAILURE";
            erroconexao = "SIM";
            runOnUiThread(() -> TaskJson_Login_PostExecute());
        }
    }

    /**
     * Runs on the UI thread. A transport or parse failure shows the generic problem message;
     * anything else goes to TratarRetornoLogin, which reads the fields the parser filled.
     */
    public void TaskJson_Login_PostExecute() {
        if(progressDialog!=null)
            progressDialog.close();

        if (erroconexao.equals("SIM")) {
            MensagemAlerta("Oops!", "Houve um problema ao tentar realizar o seu login.\nTente novamente.\nSe o problema persistir tente mais tarde ou solicite ajuda do administrador.");
        } else {
            TratarRetornoLogin();
        }
    }
}
