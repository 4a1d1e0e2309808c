/*
 * Loads one business's page from the web service and fills the screen with it. onCreate reads the
 * service base address from the MiveRio config table and the user id, publisher and guide codes
 * from the Usuario database, builds the request URL and fetches it on a background thread with
 * GetHttp. MontaPagina then runs on the UI thread, stores the business's fields and lays out its
 * posts. The button handlers share those stored fields, so Mapa, Ligar, Compartilhar and Favorito
 * use what the last successful page set, or the empty defaults before it arrives.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A business's page (the "anúncio"): name, activity, address, phones, its posts, and the buttons
 * for its map, favourite and share. cadastro_nome is a packed key whose characters 2-9 are the
 * business's andautonum ("09"/"00" + andautonum, or a menu_cadastro / menu_favoritos row).
 */
public class CadastroDetalhe2 extends Activity {
    private static final String TAG = "WSX";
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    String conexdb = "";
    String userid = "";
    String cli = "";
    String codguia = "";

    String cadastro_nome = "";
    String andautonum = "";
    String origem = "";
    String clickorigem = "";
    String shareid = "";
    String pushid = "";
    String ordenacao = "";
    String acaoseguinte = "";
    int ordem = 0;

    String nome = "", atividade = "", endereco = "", bairro = "", cidade = "", uf = "", cep = "";
    /**
     * fav is "1" when the business is among the user's favourites; it starts at "0" and changes
     * only from the page or from a successful Favorito.
     */
    String fone = "", fone2 = "", lat = "", lng = "", linkshare = "", fav = "0";

    ProgressBar progressbar;
    LinearLayout materias;
    Button buttonfavorito;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastrodetalhe2);
        Log.d("WSX ACTITIVY", "********************* CADASTRODETALHE2");

        Intent intent = getIntent();
        // Texto turns a missing extra into "", so the substring work below and the URL never meet
        // null.
        cadastro_nome = Texto(intent.getStringExtra("cadastro_nome"));
        origem = Texto(intent.getStringExtra("origem"));
        clickorigem = Texto(intent.getStringExtra("clickorigem"));
        shareid = Texto(intent.getStringExtra("shareid"));
        pushid = Texto(intent.getStringExtra("pushid"));
        ordenacao = Texto(intent.getStringExtra("ordenacao"));
        acaoseguinte = Texto(intent.getStringExtra("acaoseguinte"));
        ordem = intent.getIntExtra("ordem", 0);
        // Example: cadastro_nome "0912345678abc" (13 chars) gives "12345678", "00123" gives "123",
        // and anything of two chars or fewer gives "".
        andautonum = cadastro_nome.length() > 10 ? cadastro_nome.substring(2, 10)
                : cadastro_nome.length() > 2 ? cadastro_nome.substring(2) : "";

        // If config can't be read, conexdb stays "" and the URL below has no scheme, so new URL
        // throws inside GetHttp and the page ends in the connection message.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d(TAG, "Erro ao buscar CONEXDB");
        } finally {
            if (bancodados != null) bancodados.close();
        }
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("select free1 from login", null);
            // Each value is read only when its table has a row; otherwise it stays "" and is sent
            // empty in the requests.
            if (cursor.moveToFirst()) userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            cursor = bancodadosusuario.rawQuery("select guia,editora from config", null);
            if (cursor.moveToFirst()) {
                cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }
        } catch (Exception e) {
            Log.d(TAG, "Erro ao ler Usuario " + e);
        } finally {
            if (bancodadosusuario != null) bancodadosusuario.close();
        }

        progressbar = findViewById(R.id.loadingBar);
        materias = findViewById(R.id.materias);
        buttonfavorito = findViewById(R.id.buttonfavorito);
        ((ImageButton) findViewById(R.id.buttonvoltarpadrao)).setOnClickListener(v -> onBackPressed());
        // The handlers read the fields when tapped, not now, so they see the values MontaPagina
        // fills in later.
        buttonfavorito.setOnClickListener(v -> Favorito());
        findViewById(R.id.buttonmapa).setOnClickListener(v -> Mapa());
        findViewById(R.id.buttonligar).setOnClickListener(v -> Ligar(fone));
        findViewById(R.id.buttonshare).setOnClickListener(v -> Compartilhar());

        // Free-text values go through Codifica; cli, codguia, userid and ordem are appended as
        // they are.
        String url = conexdb + "services/ret_cadastro_detalhe.php?cli=" + cli + "&codguia=" + codguia
                + "&userid=" + userid + "&andautonum=" + Codifica(andautonum) + "&origem=" + Codifica(origem)
                + "&clickorigem=" + Codifica(clickorigem) + "&ordem=" + ordem + "&shareid=" + Codifica(shareid)
                + "&pushid=" + Codifica(pushid);
        Log.d(TAG, "CadastroDetalhe2 URL_WS: " + url);
        // The GET blocks, so it runs on a plain thread, and the result goes back to the UI thread
        // because MontaPagina touches views.
        new Thread(() -> {
            String page = GetHttp(url);
            runOnUiThread(() -> MontaPagina(page));
        }).start();
    }

    static String Texto(String s) {
        return s == null ? "" : s;
    }

    static String Codifica(String s) {
        try {
            // If the encoding is refused, the raw text is returned so the URL can still be built.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Blocking GET; "" on any error. Runs off the UI thread. */
    static String GetHttp(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait up to 15 seconds, so a dead server ends in ""
            // instead of holding the thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 gives "", the same as a network error, and MontaPagina
            // treats both as no connection.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            Log.d(TAG, "GetHttp " + e);
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** retorno[0] is the business (ri, its data, fav); the items after it are its posts. */
    public void MontaPagina(String page) {
        // The reply can arrive after the user has left, and a finishing activity's views are left
        // alone.
        if (isFinishing()) return;
        progressbar.setVisibility(View.GONE);
        JSONArray retorno;
        JSONObject cad;
        try {
            // An empty or malformed reply, a missing retorno or a missing required key all throw
            // here and end in the connection message; only a readable ri other than SUCCESS gets
            // the not-found message.
            retorno = new JSONObject(page).getJSONArray("retorno");
            cad = retorno.getJSONObject(0);
            if (!cad.getString("ri").equalsIgnoreCase("SUCCESS")) {
                MensagemAlertaVoltar("Não foi possível encontrar este cadastro.");
                return;
            }
            nome = cad.getString("nome");
            atividade = cad.getString("atividade");
            endereco = cad.getString("endereco");
            bairro = cad.getString("bairro");
            cidade = cad.getString("cidade");
            uf = cad.getString("uf");
            cep = cad.getString("cep");
            fone = cad.getString("fone");
            // fone2 is optional: optString gives "" when the key is absent, which keeps the second
            // number and its tap handler off the screen.
            fone2 = cad.optString("fone2");
            lat = cad.getString("lat");
            lng = cad.getString("lng");
            linkshare = cad.getString("linkshare");
            fav = cad.getString("fav");
        } catch (Exception e) {
            Log.d(TAG, "CadastroDetalhe2 json " + e);
            MensagemAlertaVoltar("Não foi possível acessar a internet neste momento, verifique sua conexão.");
            return;
        }
        setTitle(nome);
        ((TextView) findViewById(R.id.nome)).setText(nome);
        ((TextView) findViewById(R.id.atividade)).setText(atividade);
        ((TextView) findViewById(R.id.endereco)).setText(EnderecoCompleto());
        ((TextView) findViewById(R.id.fone)).setText(fone2.equals("") ? fone : fone + "\n" + fone2);
        if (!fone2.equals("")) {
            TextView tv2 = findViewById(R.id.fone);
            tv2.setOnClickListener(v -> Ligar(fone2));
        }
        // Without a latitude there is nothing to place on the map, so its button is hidden.
        findViewById(R.id.buttonmapa).setVisibility(lat.equals("") ? View.GONE : View.VISIBLE);
        MostraFavorito();
        // urlimglogo is optional too and yields "" when absent; the placeholder shows while
        // loading and the other image when the load fails.
        Glide.with(this).load(cad.optString("urlimglogo")).placeholder(R.drawable.dstimgna80x80)
                .error(R.drawable.dstimgna80x80noimage).into((ImageView) findViewById(R.id.logo));

        // Emptied first so a second call does not show the posts twice.
        materias.removeAllViews();
        // Index 0 is the business, so posts start at 1; a post that fails to parse is logged and
        // skipped without dropping the others.
        for (int i = 1; i < retorno.length(); i++) {
            try {
                JSONObject m = retorno.getJSONObject(i);
                final int ordemmateria = m.getInt("ordem");
                TextView tv = new TextView(this);
                tv.setText(m.getString("leg") + " - Veja +");
                tv.setTextSize(18f);
                tv.setPadding(8, 16, 8, 16);
                // ordemmateria is captured per item, so each row opens its own post.
                tv.setOnClickListener(v -> Materia(ordemmateria));
                materias.addView(tv);
            } catch (Exception e) {
                Log.d(TAG, "CadastroDetalhe2 materia " + e);
            }
        }
        // The heading shows only when at least one post made it onto the screen.
        findViewById(R.id.titulomaterias).setVisibility(materias.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty parts are left out with their separators, e.g. "Rua A, 10", "Centro", "Rio", "RJ" and
     * an empty cep give "Rua A, 10 - Centro - Rio/RJ".
     */
    String EnderecoCompleto() {
        String s = endereco;
        if (!bairro.equals("")) s = s + " - " + bairro;
        if (!cidade.equals("")) s = s + " - " + cidade;
        if (!uf.equals("")) s = s + "/" + uf;
        if (!cep.equals("")) s = s + " - CEP " + cep;
        return s;
    }

    void MostraFavorito() {
        buttonfavorito.setText(fav.equals("1") ? "Remover dos favoritos" : "Adicionar aos favoritos");
    }

    /** Adds or removes this business from the user's favourites on the server (menu_favoritos lists them). */
    public void Favorito() {
        // novo is the opposite of the current state; fav takes it only after the server answers
        // SUCCESS, so a failed request leaves the button as it was.
        final String novo = fav.equals("1") ? "0" : "1";
        final String url = conexdb + "services/ret_cadastro_favorito.php?userid=" + userid + "&cli=" + cli
                + "&codguia=" + codguia + "&andautonum=" + Codifica(andautonum) + "&fav=" + novo;
        // Kept disabled until the answer arrives, so a second tap can't send the same toggle again
        // from the unchanged fav.
        buttonfavorito.setEnabled(false);
        new Thread(() -> {
            String page = GetHttp(url);
            String ri = "";
            try {
                // An empty or malformed reply leaves ri as "" and counts as failure.
                ri = new JSONObject(page).getJSONArray("retorno").getJSONObject(0).getString("ri");
            } catch (Exception e) {
                Log.d(TAG, "favorito " + e);
            }
            final boolean ok = ri.equalsIgnoreCase("SUCCESS");
            runOnUiThread(() -> {
                buttonfavorito.setEnabled(true);
                if (ok) {
                    fav = novo;
                    MostraFavorito();
                    Toast.makeText(this, novo.equals("1") ? "Adicionado aos favoritos." : "Removido dos favoritos.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Não foi possível atualizar seus favoritos.", Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    public void Mapa() {
        try {
            Intent it = new Intent(this, Cadastro_Detalhe_Mapa.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("CadastroLat", lat);
            it.putExtra("CadastroLng", lng);
            it.putExtra("CadastroNome", nome);
            it.putExtra("CadastroEndereco", endereco);
            it.putExtra("CadastroCidade", cidade);
            it.putExtra("endcompleto", EnderecoCompleto());
            it.putExtra("CadastroMapaZoom", "16");
            it.putExtra("codcli", andautonum);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível abrir o mapa. " + e);
        }
    }

    public void Ligar(String numero) {
        if (numero.equals("")) return;
        // Everything but digits and "+" is stripped, e.g. "(21) 2222-3333" becomes
        // "tel:2122223333"; ACTION_DIAL only opens the dialer with the number.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numero.replaceAll("[^0-9+]", ""))));
    }

    public void Compartilhar() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, nome);
        // Name, activity, first phone, full address and link go one per line; an empty field still
        // leaves its line.
        share.putExtra(Intent.EXTRA_TEXT, nome + "\n" + atividade + "\n" + fone + "\n" + EnderecoCompleto() + "\n" + linkshare);
        startActivity(Intent.createChooser(share, "Compartilhar"));
    }

    /** Opens one of the business's posts. */
    public void Materia(int ordemmateria) {
        try {
            Intent it = new Intent(this, MaisMaterias.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("userid", userid);
            it.putExtra("andautonum", andautonum);
            it.putExtra("cli", cli);
            it.putExtra("ordem", ordemmateria);
            it.putExtra("origem", "CadastroDetalhe2");
            it.putExtra("shareid", shareid);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível abrir a publicação. " + e);
        }
    }

    /** Opened by a push or a link, nothing is behind this screen: Back goes to Home. */
    @Override
    public void onBackPressed() {
        // The activity closes in every case; for a push or an app link Home is opened as well.
        finish();
        if (origem.equals("PushNotifications") || origem.equals("AppLinks")) {
            Intent it = new Intent(this, Home.class);
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);
        }
    }

    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialog.setTitle(titulo);
        dialog.setMessage(msg);
        dialog.setNeutralButton("ok", null);
        dialog.show();
    }

    public void MensagemAlertaVoltar(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialog.setMessage(msg);
        // Not cancellable, so OK is the only way out, and it leaves through onBackPressed, which
        // also reaches Home when the page came from a push or link.
        dialog.setCancelable(false);
        dialog.setNeutralButton("ok", (d, w) -> onBackPressed());
        dialog.show();
    }
}
