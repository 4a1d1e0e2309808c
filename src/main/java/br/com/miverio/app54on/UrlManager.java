/*
 * Sends a request to a given URL on a new background thread and returns to the caller at once,
 * without passing back any result or error. The connection uses 30-second connect and read
 * timeouts. A 200 response has its body read and discarded, any other status code is only logged,
 * and exceptions are logged too. The reader and the connection are closed in the finally block
 * whether or not the request succeeded.
 */
package br.com.miverio.app54on;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class UrlManager {
    private static final String TAG = "WSX UrlManager";

    /**
     * No HTTP method is set, so the connection uses the default GET. The caller cannot tell
     * whether the request succeeded, because the outcome only reaches the log.
     */
    public static void acionarUrl(String url) {
        Log.i(TAG,"acionarUrl executada do módulo UrlManager: "+ url);
        new Thread(() -> {
            HttpURLConnection conn = null;
            BufferedReader br = null;

            try {
                URL obj = new URL(url);
                conn = (HttpURLConnection) obj.openConnection();
                conn.setConnectTimeout(30000); // 30 segundos de timeout
                conn.setReadTimeout(30000); // 30 segundos de timeout

                // Reading the status code is what actually connects and sends the request, so a
                // timeout or network error can surface here as well as while reading.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // The body is read to the end so that the server's full response is consumed
                    // before the connection is disconnected.
                    while (br.readLine() != null) {
                        // A resposta é apenas consumida
                    }
                } else {
                    Log.i(TAG,"Erro na requisição HTTP, Código: " + responseCode);
                }

            } catch (SocketTimeoutException e) {
                Log.i(TAG,"Timeout ao ler o InputStream", e);
            } catch (Exception e) {
                Log.i(TAG,"Erro ao acessar o JSON", e);
            } finally {
                // Both null checks are needed because an exception can happen before the reader or
                // the connection is created.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }
}
