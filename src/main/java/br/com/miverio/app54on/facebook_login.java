/*
 * Reads connection and user settings from two local SQLite databases, asks the server for an
 * encoding key, and then lets the user sign in through a Facebook login button. On a successful
 * login it encodes the access token with that key, sends it with the user's identifiers to a web
 * service, and opens AdmMeta when the service answers SUCCESS. Both HTTP calls run on plain
 * background threads, store their results in shared fields such as ret_info, chavecodia and
 * versaokey, and hand control back with runOnUiThread. The key request must finish before a login
 * can be encoded.
 */
package br.com.miverio.app54on;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alirezaashrafi.library.Codia;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class facebook_login extends AppCompatActivity {

    private static final String TAG = "WSX";
    /**
     * Static, so one reference is shared by every instance of this activity; each
     * loadDataWithMessage call replaces it, and closeLoadingDialog dismisses only the latest one.
     */
    private static AlertDialog loadingDialog;
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    private AccessTokenTracker accessTokenTracker;
    AccessToken accessToken;
    Codia codia;

    Cursor cursor, cursorop1, cursorop2;

    /**
     * chavecodia and versaokey are written on a worker thread by processarJsonLer, then read on
     * the UI thread by the login callback and by Salvar.
     */
    String chavecodia = "", versaokey="", accessTokenEncripted="", userid = "";

    SQLiteDatabase bancodadosusuario = null;

    String nomebancousuario = "Usuario";
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    /**
     * ret_info is shared by the key request and the save request; each parser resets it to FAILURE
     * before reading the response.
     */
    String cli = "", codguia = "", URL_WS = "", conexdb = "", ret_info = "", ret_msg="", codcli = "";
    String appid = "", andautonum = "";

    @SuppressLint("PackageManagerGetSignatures")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_login);
        Log.e("WSX ACTITIVY", "********************* facebook_login");


        // Ativa o modo debug do SDK
        FacebookSdk.setIsDebugEnabled(true);

        try {
            PackageInfo info = getPackageManager().getPackageInfo("br.com.miverio.app52on", PackageManager.GET_SIGNATURES);
            for (android.content.pm.Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        andautonum = intent.getStringExtra("andautonum");
        codcli = intent.getStringExtra("codcli");

        Log.d(TAG, "andautonum:" + andautonum);
        Log.d(TAG, "codcli:" + codcli);


        // Trata da tabela CONFIG pra descobrir CONEXDB
        try {
            // The server base address, conexdb, comes from the first row of table config in
            // database MiveRio and later prefixes the key request URL.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            // The result of moveToFirst is not checked; on an empty table getString throws, the
            // catch logs it, and conexdb stays at its initial value.
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d(TAG + " CADASTRODETALHE2", "Erro ao buscar CONEXDB");
        } finally {
            if (cursor != null) cursor.close();
        }
        // FIM - Trata da tabela CONFIG pra descobrir CONEXDB


        // Trata da tabela CONFIG do BANCO USUARIO com operadora, cli, etc...
        try {

            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursorop1 = bancodadosusuario.rawQuery("select operadora,editora,guia,bairro,cidade from config", null);
            cursorop1.moveToFirst();

            // Of the five selected columns, only editora and guia are read, into cli and codguia,
            // which both later requests send.
            cli = cursorop1.getString(cursorop1.getColumnIndexOrThrow("editora"));
            codguia = cursorop1.getString(cursorop1.getColumnIndexOrThrow("guia"));

        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ler operadora " + e);
        } finally {
            if (cursorop1 != null) cursorop1.close();
        }

        cursorop2 = bancodadosusuario.rawQuery("select free1,codigo from login", null);
        cursorop2.moveToFirst();

        try {
            // userid comes from column free1 of the first login row; if the row is missing,
            // getString throws and the alert shows the exception text.
            userid = cursorop2.getString(cursorop2.getColumnIndexOrThrow("free1"));
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ler UserId" + e);
            Log.d(TAG + " CADASTRODETALHE2", "Não foi possível ler UserId " + e);
        } finally {
            cursorop2.close();
            bancodadosusuario.close();
        }

        // Must run after the database reads, because the URL is built from userid, cli, codguia,
        // codcli and conexdb. It returns at once, since the request runs on its own thread.
        TaskJsonLerPre();

        // appid is read after the key request has started, and only Salvar uses it.
        appid = getString(R.string.facebook_app_id);

        // Inicialize o CallbackManager
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.login_button);





        // These permissions are requested when the button starts the login, so the token returned
        // in onSuccess is granted only the scopes the user accepts from this list.
        loginButton.setPermissions(
                "business_management",
                "instagram_content_publish",
                "instagram_basic",
                "pages_show_list",
                "pages_read_engagement",
                "pages_manage_posts",
                "public_profile"
        );


        // Verifica o status de login; com um token válido, faz logout para forçar novo login
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            Log.d(TAG, "Não tem um token, precisa logar");
        } else {
            // Logging out here means a tap on the button starts a new login, so onSuccess receives
            // a fresh token to encode and send.
            LoginManager.getInstance().logOut();
        }



        // Callback de login
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Aqui você pode pegar o token de acesso
                AccessToken accessToken = loginResult.getAccessToken();
                String accessTokenString = accessToken.getToken();
                Log.d(TAG, "accessTokenString recebido");

                // Criptografar o token
                codia = new Codia(chavecodia);
                // The Codia instance is rebuilt on each login from the key stored by
                // processarJsonLer, so a login always uses the most recently fetched key.
                String accessTokenEncripted = codia.encode(accessTokenString);

                Log.d(TAG, "accessTokenEncripted gerado");
                try {
                    // The encoded token goes into a query string in Salvar, so it is URL-encoded
                    // here; if UTF-8 were unsupported, the unencoded value would be sent as is.
                    accessTokenEncripted = URLEncoder.encode(accessTokenEncripted, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Chama o webservice para gravar o token no servidor
                Salvar(accessTokenEncripted);

            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Login cancelado");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Erro no login: " + error.getMessage(), error);
            }
        });

        // Monitorar mudanças no token de acesso
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // Token changes are only logged; nothing here reacts to them.
                Log.e(TAG, "accessTokenTracker " + accessTokenTracker);
            }
        };
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tracker created in onCreate so it no longer receives token change
        // notifications after the activity is gone.
        accessTokenTracker.stopTracking(); // Parar o rastreamento de token ao destruir a atividade
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the CallbackManager pass the login outcome to the callback
        // registered in onCreate; without this line, onSuccess, onCancel and onError would not be
        // called from this path.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void Salvar(String accessTokenEncripted){
        // Builds a GET query in a fixed order. Only the token was URL-encoded beforehand; the
        // other values are appended exactly as stored, and versaokey is the one returned by the
        // key request.
        String parametros = "gsosuserid=" + userid;
        parametros = parametros + "&versaokey=" + versaokey;
        parametros = parametros + "&cli=" + cli;
        parametros = parametros + "&codguia=" + codguia;
        parametros = parametros + "&codcli=" + codcli;
        parametros = parametros + "&appid=" + appid;
        parametros = parametros + "&token=" + accessTokenEncripted;
        String url = "https://www.appservices.example/services/adm/facebook_login_salvar.php?";
        url = url + parametros;
        TaskJsonGravarPre(url);
    }

    public void TaskJsonGravarPre(String URL){
        URL_WS = URL;
        Log.d(TAG, "TaskJsonGravarPre");
        // The non-cancelable dialog is shown before the thread starts. Each outcome of
        // TaskJsonGravarNovo reaches TaskJsonGravarPostExecute, which closes it.
        loadDataWithMessage(this, "Aguarde...");
        TaskJsonGravarNovo(URL_WS);

    }


    private void TaskJsonGravarNovo(String urlWebService) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlWebService);

                // Abre a conexão
                connection = (HttpURLConnection) url.openConnection();
                // 30000 ms gives 30 seconds each for connecting and for reading.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);

                // Verifica o código de resposta
                int status = connection.getResponseCode();
                // A non-200 status skips the body, sets FAILURE and posts the result handler, so
                // the alert shows whatever ret_msg already held.
                if (status != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + status);
                    ret_info = "FAILURE";
                    runOnUiThread(this::TaskJsonGravarPostExecute);
                    return;
                }

                // Lê a resposta
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder jsonRespSB = new StringBuilder();
                String linha;
                while ((linha = reader.readLine()) != null) {
                    jsonRespSB.append(linha);
                }
                // Parsing still runs on the worker thread; processarJsonGravar itself posts the
                // result back to the UI thread.
                processarJsonGravar(jsonRespSB.toString());

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonGravarPostExecute);
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonGravarPostExecute);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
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
     * Expects an object whose array retorno holds one string per entry, each string being a JSON
     * object with ret_info and ret_msg.
     */
    private void processarJsonGravar(String jsonResp) {
        try {
            ret_info = "FAILURE";

            // Parse do JSON
            JSONObject jsonObject = new JSONObject(jsonResp);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            // Itera sobre os resultados
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array item is read as text and then parsed a second time into a JSON
                // object.
                Object obj = new JSONTokener(jsonArray.getString(i)).nextValue();
                JSONObject myJsonObject = (JSONObject) obj;
                ret_info = myJsonObject.getString("ret_info");
                ret_msg = myJsonObject.getString("ret_msg");
            }

            // Retorna para a thread principal
            runOnUiThread(this::TaskJsonGravarPostExecute);

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(this::TaskJsonGravarPostExecute);
        }
    }

    public void TaskJsonGravarPostExecute() {
        closeLoadingDialog();
        // Only the exact string SUCCESS counts; any other value, including a missing entry, shows
        // ret_msg in an alert.
        if (ret_info.equals("SUCCESS")) {
            finish();
            // AdmMeta calls finish again and starts the next screen; startActivity still works
            // after finish has been requested.
            AdmMeta();
            Log.i(TAG, "gravou o token, confira no db e no site...");
        } else {
            MensagemAlerta("Erro", ret_msg);
        }
    }


    /**
     * Static, so the dialog it builds depends only on the Context passed in. Because it cannot be
     * cancelled, only closeLoadingDialog removes it.
     */
    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    public static void closeLoadingDialog() {
        // The checks make this call harmless when no dialog was ever shown or it is already
        // dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format("%02x", b));
        }
        return result.toString();
    }

    public void MensagemAlerta(String titulo, String mensa) {
        // Has a single neutral button with no listener, so tapping it only closes the alert.
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setTitle(titulo);
        alerta.setMessage(mensa);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

    /**
     * Passes andautonum and codcli, received in onCreate, on to the next screen so it gets the
     * same identifiers.
     */
    public void AdmMeta() {
        finish();
        try {
            Intent i = new Intent(this, AdmMeta.class);
            i.putExtra("andautonum", andautonum);
            i.putExtra("codcli", codcli);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);

        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * The code value is fixed, and the host comes from conexdb, so if conexdb was not read the URL
     * has no host and the thread logs the error.
     */
    public void TaskJsonLerPre(){
        String parametros = "userid=" + userid;
        parametros = parametros + "&cli=" + cli;
        parametros = parametros + "&codguia=" + codguia;
        parametros = parametros + "&codcli=" + codcli;
        parametros = parametros + "&plataforma=" + "APP";
        parametros = parametros + "&code=" + "FULANA";

        String url = conexdb + "services/includes/criptografia/chaveatual.php?";
        url = url + parametros;
        Log.d(TAG, "TaskJsonLerPre URL_WS: " + url);
        TaskJsonLerNovo(url);
    }

    private void TaskJsonLerNovo(String urlWebService) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlWebService);

                // Abre a conexão
                connection = (HttpURLConnection) url.openConnection();
                // 60000 ms allows 60 seconds each for connecting and reading, twice the limit used
                // for saving.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);

                // Verifica o código de resposta
                int status = connection.getResponseCode();
                // Unlike the save request, a non-200 status returns without posting to the UI, so
                // no alert appears and the button stays as it was.
                if (status != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + status);
                    return;
                }

                // Lê a resposta
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder jsonRespSB = new StringBuilder();
                String linha;
                while ((linha = reader.readLine()) != null) {
                    jsonRespSB.append(linha);
                }
                processarJsonLer(jsonRespSB.toString());

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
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
     * Runs on the worker thread and writes chavecodia and versaokey before posting
     * TaskJsonLerPostExecute, so those fields are set by the time the handler runs.
     */
    private void processarJsonLer(String jsonResp) {
        try {
            ret_info = "FAILURE";

            // Parse do JSON
            JSONObject jsonObject = new JSONObject(jsonResp);
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");

            // Itera sobre os resultados
            for (int i = 0; i < jsonArray.length(); i++) {
                Object obj = new JSONTokener(jsonArray.getString(i)).nextValue();
                JSONObject myJsonObject = (JSONObject) obj;
                ret_info = myJsonObject.getString("ret_info");
                chavecodia = myJsonObject.getString("chavecodia");
                versaokey = myJsonObject.getString("versaokey");
            }

            // Retorna para a thread principal
            runOnUiThread(this::TaskJsonLerPostExecute);

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
        }
    }

    public void TaskJsonLerPostExecute() {
        Log.d(TAG,"TaskJsonLerPostExecute chavecodia recebida");
        if (ret_info.equals("SUCCESS")) {
            // Showing the button only after SUCCESS ties the login to a fetched key and version,
            // which onSuccess and Salvar need.
            loginButton.setVisibility(View.VISIBLE);
        } else {
            MensagemAlerta("Aviso", "Houve um erro. Volte e entre novamente, caso o problema persista, comunique o suporte");
        }
    }

}
