package br.com.miverio.app54on;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP(S) GET for the web services. Called off the UI thread; returns the body as UTF-8
 * text, or "" when the request fails or the server answers with an error status, since the callers
 * feed the result straight to their JSON parsers.
 */
public class GetUrl {

    public static String getUrlContents(String theUrl) {
        HttpURLConnection conexao = null;
        try {
            conexao = (HttpURLConnection) new URL(theUrl).openConnection();
            // After 15 s to connect or 30 s without data the call throws, and the caller gets "".
            conexao.setConnectTimeout(15000);
            conexao.setReadTimeout(30000);
            conexao.setInstanceFollowRedirects(true);
            // 4xx and 5xx answers return "" instead of the error body, so callers see no JSON.
            if (conexao.getResponseCode() >= 400) {
                Log.d("WSX GetUrl", "HTTP " + conexao.getResponseCode() + " em " + theUrl);
                return "";
            }
            InputStream in = conexao.getInputStream();
            ByteArrayOutputStream corpo = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) != -1) {
                corpo.write(buffer, 0, lidos);
            }
            in.close();
            // The bytes are decoded as UTF-8 whatever charset the server declares.
            return corpo.toString("UTF-8");
        } catch (Exception e) {
            Log.d("WSX GetUrl", "erro em " + theUrl + ": " + e);
            return "";
        } finally {
            if (conexao != null) conexao.disconnect();
        }
    }
}
