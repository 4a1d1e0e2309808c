/*
 * Fetches a Meta access token and linked page and account details for a client, then hands them
 * back to whichever activity started this one. onCreate reads the server base address from the
 * "MiveRio" database and the editor and user id from the "Usuario" database. It combines these
 * with the "codcli" extra into a GET URL and starts a background request. The worker thread fills
 * the instance fields from the JSON reply. TaskJsonLerPostExecute then runs on the UI thread and
 * returns those fields as RESULT_OK extras.
 */
package br.com.miverio.app54on;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdmMetaGetToken extends AppCompatActivity {
    private static final String TAG = "WSX";
    /**
     * These fields take their values from the last element of the "retorno" array. They stay "" if
     * that array is empty.
     */
    String userName = "";
    String userPicture = "";
    String userIdProfile = "";
    String isValid = "";
    String facebook_page = "";
    String instagram_account = "";

    String userid = "";

    Cursor cursor, cursorop1, cursorop2;
    SQLiteDatabase bancodadosusuario = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    String nomebanco = "MiveRio";

    String cli = "";
    String codguia = "";

    String URL_WS = "", conexdb = "", ret_info = "", ret_msg = "";

    String codcli = "";
    String criptokey = "";
    String accessTokenEncripted = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the extra is absent this is null, and string concatenation later turns it into the
        // text "null" in the query.
        codcli = getIntent().getStringExtra("codcli");

        Log.e("WSX ACTITIVY", "********************* AdmGetTokenMeta (chamado internamente por AdmMeta");

        try {

            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Only conexdb is used from this row. moveToFirst is not checked, so on an empty table
            // getString throws, the catch runs, and conexdb stays "". The URL is then relative,
            // new URL throws, and the activity finishes.
            cursor = bancodados.rawQuery("select versaoapp,conexdb,urlasp from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception ignored) {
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
            // The "editora" column feeds the cli query parameter. codguia is read but not sent.
            cli = cursorop1.getString(cursorop1.getColumnIndexOrThrow("editora"));
            codguia = cursorop1.getString(cursorop1.getColumnIndexOrThrow("guia"));

        } catch (Exception ignored) {
        } finally {
            if (cursorop1 != null) cursorop1.close();
        }

        // This query runs outside any try, so it needs bancodadosusuario to have opened above.
        cursorop2 = bancodadosusuario.rawQuery("select free1,codigo from login", null);
        cursorop2.moveToFirst();

        try {

            userid = cursorop2.getString(cursorop2.getColumnIndexOrThrow("free1"));

        } catch (Exception ex) {
            Log.d("WSX CADASTRODETALHE2", "Não foi possível ler UserId " + ex);
        } finally {
            // The user database stays open until here because cursorop2 reads from it.
            cursorop2.close();
            bancodadosusuario.close();
        }


        criptokey = getString(R.string.criptokey);

        // Values are appended as they are, for example userid=5, cli=ab and codcli=7 give
        // "userid=5&cli=ab&codcli=7".
        String WS_STRING = "userid=" + userid;
        WS_STRING = WS_STRING + "&cli=" + cli;
        WS_STRING = WS_STRING + "&codcli=" + codcli;

        // conexdb is joined directly to the relative path, so it must end with a separator for a
        // well-formed URL.
        String URL = conexdb + "services/adm/facebook_get_token.php?" + WS_STRING;
        TaskJsonLerPre(URL);

    }

    public void TaskJsonLerPre(String URL_FINAL) {
        URL_WS = URL_FINAL;
        Log.d(TAG, "TaskJsonLerPre URL_WS: " + URL_WS);
        TaskJsonLerNovo(URL_WS);
    }

    private void TaskJsonLerNovo(String urlString) {
        // Android forbids network I/O on the main thread, so the request and the parsing run here.
        // Every UI step is posted back through runOnUiThread.
        new Thread(() -> {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Both connecting and reading give up after 30 seconds. A read timeout lands in
                // the SocketTimeoutException branch.
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);

                // Verifica o código de resposta
                int responseCode = urlConnection.getResponseCode();
                // Any status other than 200 returns without reading a body and finishes the
                // activity without a result.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    runOnUiThread(() -> finish());
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder result = new StringBuilder();
                String line;
                // readLine drops line breaks, so the lines are joined without separators, which
                // JSON parsing tolerates.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                // Processar o JSON diretamente
                processarJsonLer(result.toString());

            } catch (SocketTimeoutException e) {
                // Lidar com timeout de leitura
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                runOnUiThread(() -> finish());
            } catch (Exception e) {
                // Outro erro
                Log.i(TAG, "Erro ao acessar o JSON", e);
                runOnUiThread(() -> finish());
            } finally {
                // This cleanup also runs after the early return on a non-200 status.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread, so the fields it writes are read later on the UI thread.
     */
    private void processarJsonLer(String resultado) {
        try {
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(resultado);
            JSONArray nameArray = jsonObject.getJSONArray("retorno");
            for (int i = 0; i < nameArray.length(); i++) {
                // getString turns each element into text, whether it is a nested object or a
                // string holding JSON, and it is then re-parsed. A non-object value makes the cast
                // throw ClassCastException. That escapes this catch and reaches TaskJsonLerNovo's
                // generic handler, which finishes.
                JSONTokener tokener = new JSONTokener(nameArray.getString(i));
                JSONObject object = (JSONObject) tokener.nextValue();
                // Each getString throws JSONException if its key is missing, so every listed key
                // is required in each element.
                ret_info = object.getString("ret_info");
                Log.d(TAG, "ret_info: " + ret_info);
                userName = object.getString("userName");
                userPicture = object.getString("userPicture");
                userIdProfile = object.getString("userIdProfile");
                accessTokenEncripted = object.getString("accessTokenEncripted");
                isValid = object.getString("isValid");
                facebook_page = object.getString("facebook_page");
                // Each pass overwrites the fields, so with two elements the second one's values
                // are returned.
                instagram_account = object.getString("instagram_account");

            }
            // The result is delivered on the UI thread only after a successful parse; on a JSON
            // error, a non-200 status or a network failure the activity finishes without
            // setResult.
            runOnUiThread(() -> TaskJsonLerPostExecute());
        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            runOnUiThread(() -> finish());
        }
    }

    /**
     * Logs the page, account and validity values, then packs every parsed field into the result
     * intent.
     */
    public void TaskJsonLerPostExecute() {
        Log.d("TAG", "TaskJsonLerPostExecute facebook_page: "+ facebook_page);
        Log.d("TAG", "TaskJsonLerPostExecute instagram_account: "+ instagram_account);
        Log.d("TAG", "TaskJsonLerPostExecute isValid: "+ isValid);

        Intent intentResultado = new Intent();
        intentResultado.putExtra("accessTokenEncripted", accessTokenEncripted);
        intentResultado.putExtra("facebook_page", facebook_page);
        intentResultado.putExtra("instagram_account", instagram_account);
        intentResultado.putExtra("isValid", isValid);
        // Putting the same key again replaces it with the same value, so the intent holds one
        // accessTokenEncripted entry.
        intentResultado.putExtra("accessTokenEncripted", accessTokenEncripted);
        intentResultado.putExtra("userName", userName);
        intentResultado.putExtra("userPicture", userPicture);
        intentResultado.putExtra("userIdProfile", userIdProfile);
        // The result must be set before finish for it to reach the starting activity.
        setResult(RESULT_OK, intentResultado);
        finish();
    }
}
