/*
 * Shows a server-provided explanatory text about the Facebook link and lets the user disconnect
 * the account. onCreate reads the server base address from the MiveRio database and the editora,
 * guia and login free1 values from the Usuario database, then downloads the text with
 * FetchTextTask. Confirming Desconectar builds a query from those stored values plus the codcli
 * extra, calls the cancel service on a plain thread, parses the reply and hands the shared
 * ret_info and ret_msg fields to TaskJson_Desconectar_PostExecute on the UI thread. On SUCCESS it
 * logs out of the Facebook SDK and finishes after leaving the "Desconectado" marker in DataHolder.
 */
package br.com.miverio.app54on;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class facebook_saibamais extends AppCompatActivity {

    private static final String TAG = "WSX";
    private TextView textViewContent;
    private Button desconectarButton;

    ImageButton buttonVoltarPadrao;

    private TextView intro;
    MyProgressDialog progressDialog;

    /**
     * Filled from the Intent extra of the same name and sent, URL-encoded, as the only query
     * parameter of the text download.
     */
    String issued_at = "";
    /**
     * Base URL read from the config table; TaskJson_Desconectar_Pre appends a path to it directly,
     * so it must already end with the separator.
     */
    String conexdb = "";
    /**
     * Written on the background thread by falhaDesconectar or processar_Desconectar and read on
     * the UI thread by TaskJson_Desconectar_PostExecute; only the exact value "SUCCESS" counts as
     * a completed disconnect.
     */
    String ret_info = "";
    String ret_msg = "";
    String userid = "";
    SQLiteDatabase bancodadosusuario = null;
    String nomebancousuario = "Usuario";
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String cli = "";
    String codguia = "";
    String codcli = "";
    String andautonum = "";

    Cursor cursor;
    Cursor cursorop1;
    Cursor cursorop2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_saibamais);
        Log.e("WSX ACTITIVY", "********************* facebook_saibamais");

        textViewContent = findViewById(R.id.texto);
        Intent intent = getIntent();
        issued_at = intent.getStringExtra("issued_at");
        andautonum = intent.getStringExtra("andautonum");
        codcli = intent.getStringExtra("codcli");

        Log.d(TAG, "issued_at " + issued_at);

        buttonVoltarPadrao =  findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(v -> Voltar());

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select versaoapp,conexdb,urlasp from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception EX1) {
            Log.d("WSX CADASTRODETALHE2", "Erro ao buscar CONEXDB");
        } finally {
            // If openOrCreateDatabase or rawQuery throws, cursor is still null here, so close
            // is skipped.
            if (cursor != null) cursor.close();
        }

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursorop1 = bancodadosusuario.rawQuery("select operadora,editora,guia,bairro,cidade from config", null);
            cursorop1.moveToFirst();
            cli = cursorop1.getString(cursorop1.getColumnIndexOrThrow("editora"));
            codguia = cursorop1.getString(cursorop1.getColumnIndexOrThrow("guia"));
        } catch (Exception SQLExcept) {
            MensagemAlerta("Erro", "Não foi possível ler operadora " + SQLExcept);
        } finally {
            if (cursorop1 != null) cursorop1.close();
        }

        // If login has no rows, moveToFirst returns false and the getString below throws, which
        // the catch turns into an alert while userid stays "".
        cursorop2 = bancodadosusuario.rawQuery("select free1,codigo from login", null);
        cursorop2.moveToFirst();
        try {
            userid = cursorop2.getString(cursorop2.getColumnIndexOrThrow("free1"));
        } catch (Exception EX) {
            MensagemAlerta("Erro", "Não foi possível ler UserId" + EX);
            Log.d("WSX CADASTRODETALHE2", "Não foi possível ler UserId " + EX);
        } finally {
            cursorop2.close();
            // The user database is closed here, so every value the disconnect request needs has to
            // be read before this point.
            bancodadosusuario.close();
        }

        desconectarButton = findViewById(R.id.bt_desconectar);
        desconectarButton.setOnClickListener(v -> Desconectar());

        String encodedIssuedAt = "";
        try {
            // Encoding keeps reserved characters in the value from breaking the query, e.g. "a
            // b:c" becomes "a+b%3Ac"; UTF-8 is always supported, so the catch only turns the
            // checked exception into an unchecked one.
            encodedIssuedAt = URLEncoder.encode(issued_at, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        String urlString = "https://www.portal-servicos.example/services/adm/facebook_saibamais.php?issued_at=" + encodedIssuedAt;
        Log.d(TAG, "urlString " + urlString);

        new FetchTextTask().execute(urlString);

    }

    private class FetchTextTask extends AsyncTask<String, Void, String> {
        /**
         * Runs off the UI thread; any failure, including a non-2xx status that makes
         * getInputStream throw, returns null so onPostExecute shows the error text.
         */
        @Override
        protected String doInBackground(String... params) {
            String urlString = params[0];
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                while ((inputLine = bufferedReader.readLine()) != null) {
                    // readLine strips line terminators, so "\n" is added back to keep the text's
                    // line breaks in the TextView.
                    result.append(inputLine).append("\n");
                }
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                textViewContent.setText(result);
                // Mostrar o botão desconectar após o carregamento
                desconectarButton.setVisibility(Button.VISIBLE);
            } else {
                textViewContent.setText("Erro ao carregar o texto.");
            }
        }
    }


    /**
     * Only asks for confirmation; nothing is sent unless the user taps SIM.
     */
    private void Desconectar() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setTitle("ATENÇÃO");
        builder.setMessage("Tem certeza que deseja desconectar sua conta do Facebook ?");
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("SIM", (dialog, which) -> TaskJson_Desconectar_Pre());
        builder.setNegativeButton("NÃO", (dialog, which) -> dialog.cancel());
        builder.show();

    }

    /**
     * Runs on the UI thread, so the progress dialog is shown before the background request starts;
     * TaskJson_Desconectar_PostExecute closes it.
     */
    public void TaskJson_Desconectar_Pre() {

        progressDialog = new MyProgressDialog(this, "Aguarde...");
        progressDialog.show();

        String params = "";
        // Values are concatenated as stored and in this order, e.g. userid "u1", cli "c", codguia
        // "g", codcli "k" give "gsosuserid=u1&cli=c&codguia=g&codcli=k&plataforma=APP".
        params = "gsosuserid=" + userid;
        params = params + "&cli=" + cli;
        params = params + "&codguia=" + codguia;
        params = params + "&codcli=" + codcli;
        params = params + "&plataforma=APP";

        String URL_WS = conexdb + "services/adm/facebook_cancel_accesstoken.php?" + params;
        Log.d(TAG, "URL " + URL_WS);
        TaskJson_Desconectar_Novo(URL_WS);

    }

    /**
     * Runs on a plain thread; on a non-200 status, timeout or I/O error it logs and reports the
     * failure on the UI thread, which closes the progress dialog.
     */
    private void TaskJson_Desconectar_Novo(String url) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL urlObj = new URL(url);
                connection = (HttpURLConnection) urlObj.openConnection();
                // Both the connection setup and each read wait at most 10 seconds; a read that
                // exceeds this raises SocketTimeoutException.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                // getResponseCode sends the request and waits for the status, so the body is only
                // read after a 200.
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    falhaDesconectar();
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String linea;
                while ((linea = reader.readLine()) != null) {
                    // Lines are joined without separators, which the JSON parser does not need.
                    stringBuilder.append(linea);
                }

                // Called on the background thread; it schedules the UI update itself, so nothing
                // more is posted here.
                processar_Desconectar(stringBuilder.toString());

            } catch (SocketTimeoutException se) {
                Log.i(TAG, "Timeout ao ler o InputStream", se);
                falhaDesconectar();
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                falhaDesconectar();
            } finally {
                // The finally block also runs after the early return on a non-200 status, so the
                // connection is released on every path.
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
     * Sets the shared result fields before posting, so the UI-thread handler sees FAILURE and this
     * message.
     */
    private void falhaDesconectar() {
        ret_info = "FAILURE";
        ret_msg = "Não foi possível desconectar. Tente novamente.";
        runOnUiThread(this::TaskJson_Desconectar_PostExecute);
    }

    private void processar_Desconectar(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // FAILURE is the default, so an empty "retorno" array is reported as a failure; a
            // missing key throws and goes to falhaDesconectar.
            ret_info = "FAILURE";

            JSONArray jsonArray = jsonObject.getJSONArray("retorno");
            // Each entry overwrites the previous one, so only the last entry decides, e.g.
            // [FAILURE, SUCCESS] ends as SUCCESS.
            for (int i = 0, tamanho = jsonArray.length(); i < tamanho; i++) {
                ret_info = jsonArray.getJSONObject(i).getString("ret_info");
                ret_msg = jsonArray.getJSONObject(i).getString("ret_msg");
            }

            runOnUiThread(this::TaskJson_Desconectar_PostExecute);

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            falhaDesconectar();
        }
    }


    public void TaskJson_Desconectar_PostExecute() {

        if (progressDialog != null) {
            progressDialog.close();
        }

        if (ret_info.equals("SUCCESS")) {
            // Clears the Facebook SDK's local login after the server has confirmed the
            // cancellation.
            LoginManager.getInstance().logOut();
            MensagemAlertaVoltar("Conta desconectada.");
        } else {
            MensagemAlerta("Aviso",ret_msg);
        }

    }

    public void Voltar(){
        buttonVoltarPadrao.setImageResource(R.drawable.arrowpreviousredpressed);
        finish();
    }

    public void VoltarDesconectado(){
        buttonVoltarPadrao.setImageResource(R.drawable.arrowpreviousredpressed);
        // Leaves the "Desconectado" marker in the shared DataHolder singleton before closing, for
        // whatever screen reads it next.
        DataHolder.getInstance().setData("Desconectado");
        finish();
    }


    public void MensagemAlerta(String titulo, String mensagem){
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(facebook_saibamais.this, R.style.EcomStyledDialog);
        alert.setTitle(titulo);
        alert.setMessage(mensagem);
        alert.setNeutralButton("ok", null);
        alert.show();
    }

    public void MensagemAlertaVoltar(String mensagem){
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(facebook_saibamais.this, R.style.EcomStyledDialog);
        alert.setMessage(mensagem);
        alert.setNeutralButton("ok", (dialog, which) -> VoltarDesconectado());
        alert.show();
    }

}
