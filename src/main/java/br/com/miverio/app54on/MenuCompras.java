/*
 * Shows a card holder's balance screen. On create it reads the service base URL from the config
 * table of the "MiveRio" database and the signed-in user's row from the login table of the
 * "Usuario" database, then greets the user. It then fetches a balance reply from a web service on
 * a worker thread. The first element of the reply's "retorno" array fills the shared string
 * fields, and the result is posted to the UI thread. There it either shows a warning or builds the
 * page, whose card image button opens a card screen carrying those values.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all screen state in plain fields. The worker thread writes them and the UI thread reads
 * them only after runOnUiThread posts TaskJson_Ler_PostExecute.
 */
public class MenuCompras extends Activity {

    String TAG="WSX";
    ProgressBar progressbar;
    Cursor cursor;
    String nomebancousuario="Usuario";
    /**
     * Stays "" when the config lookup fails. The request URL then has no protocol, new URL throws,
     * and the fetch ends as "FAILURE".
     */
    String urlasp="";
    SQLiteDatabase bancodadosusuario =null;
    private String page;
    private String URL_WS ;
    String msgerrodebug;
    String cartaoimagem="";
    String erroconexao = "";
    /**
     * Any value that equals "Failure" ignoring case shows the warning. Any other value, normally
     * the reply's "ri", builds the page.
     */
    String ret_info = "";
    String negociacao="";
    String condicoes="";
    String entidade="";
    String msg="",nome="",primeironome="";
    String entidade_id="";
    String limitetotal="";
    String limitedisponivel="";
    String acumulado="";
    String datafechto="";
    String demo="";
    /**
     * Card code from the login row. It is sent in the request and passed on to the card screen.
     */
    String cartao="";
    /**
     * Starts equal to cartao and is replaced by the reply's "cartao1". This is the number shown on
     * the card.
     */
    String cartao1="";
    String userid="";
    protected TextView legstatus;
    protected TextView txtnome;
    protected TextView txtcartao;
    protected TextView txtmsgcartao;

    String nomebanco="MiveRio";
    SQLiteDatabase bancodados =null;
    /**
     * "WHITE" turns the name and card number white. Any other value leaves the layout's text
     * colour.
     */
    String cartaoletracor="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menucompras);
        Log.d("WSX ACTITIVY", "********************* MENUCOMPRAS");
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        // buscar Parametros no BD
        try {
            bancodados =  openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select urlasp from config", null);
            // With an empty config table moveToFirst returns false and getString throws. The catch
            // only logs, so urlasp keeps "".
            cursor.moveToFirst();
            urlasp = cursor.getString(cursor.getColumnIndexOrThrow("urlasp"));
        } catch (Exception e) {
            //Exceção ao fazer a consulta
            Log.d("WSX", "Erro ao buscar urlasp");
        } finally {
            // Fecha o banco para liberar recursos
            bancodados.close();
        }

        // Variáveis de configuracao
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // The resource value "On" puts the class name in the title instead of the normal caption.
        if (msgerrodebug.equals("On")){
            setTitle("MenuCompras.java");
        }
        else{
            setTitle("MEU CARTÃO");
        }

        bancodadosusuario =  openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery("select nome,codigo,entidade_id,free1,free2 from login", null);
        // The login row is read only when there is exactly one. With zero or several rows, nome,
        // userid, cartao and the rest keep "", and the greeting shows "Olá, " alone.
        if (cursor.getCount() == 1){
            try {
                cursor.moveToFirst();
                nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
                Log.d("WSX", "nome:" + nome + ":");
                int i = 0;
                // A first space after position 0 cuts the first name, so "Maria Silva" gives i = 5
                // and "Maria". No space (-1) or a leading space (0) keeps the whole name.
                i = nome.indexOf(' ');
                Log.d("WSX", "i " + i );
                if (i > 0) {
                    primeironome = nome.substring(0,i);
                } else {
                    primeironome = nome;
                }
                Log.d("WSX", "primeironome " + primeironome );
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                cartao1 = cartao = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
                entidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
                entidade = cursor.getString(cursor.getColumnIndexOrThrow("free2"));
                // Both branches only log. A missing card code is not stopped here, so it is sent
                // as "null" or "" in the request.
                if (cartao == null || cartao.equals("null") || cartao.equals("") ) {
                    Log.d("WSX 1", "cartao " + cartao);
                } else {
                    Log.d("WSX 2", "cartao " + cartao);
                }
            } catch (Exception e){
                MensagemAlerta("Erro", "Não foi possível fazer. " + e);
            }
        }
        erroconexao = "NÃO";

        // The card code gets "00009" appended, so card "3456" is sent as codigo=345600009.
        // TaskJson_Ler_Pre builds the same string again before the request.
        URL_WS = urlasp + "services/convenios/comandos/app_saldo1.asp?userid=" + userid + "&codigo=" + cartao + "00009";
        Log.d("WSX",URL_WS);

        // The image name is built from the entity id, so id "15" loads "cartoes/7-15.jpg" under
        // the image folder resource.
        cartaoimagem = getString(R.string.urlimgfolder) + "cartoes/7-" + entidade_id + ".jpg";
        Log.d("WSX", cartaoimagem);

        legstatus = (TextView) findViewById(R.id.olanome);
        legstatus.setText( "Olá, " + primeironome);

        legstatus = (TextView) findViewById(R.id.entidade);
        legstatus.setText( "ASSOCIADO " + entidade);

        // Returns at once. The rest of the page appears only when the reply is posted back.
        TaskJson_Ler_Pre();
    }
    /**
     * Dispatches by view id. It is attached only in MontaPaginaAtualizacao, so the buttons do
     * nothing until a successful reply.
     */
    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.buttonvendas:
                    try {
                        ConsultaCompras();
                    }  catch (Exception e) {
                        MensagemAlerta("Erro", "Erro " + e );
                    }
                    break;
                case R.id.buttonfaturas:
                    try {
                         ConsultaFatura();
                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Erro " + e );
                    }
                    break;
                case R.id.buttoncartao:
                    EcomCard();
                    break;
            }
        }
    };
    /**
     * Runs on the UI thread after a reply not marked as failure. It copies the fetched fields into
     * the views.
     */
    public void MontaPaginaAtualizacao(){
        legstatus = (TextView) findViewById(R.id.msg);
        legstatus.setText(msg);
        // Only the exact value "FOLHA" fills and shows the balance, limit, accumulated and
        // closing-date views and the two query buttons. Other values leave them as the layout sets
        // them.
        if (negociacao.equals("FOLHA") ){
            legstatus = (TextView) findViewById(R.id.saldo);
            legstatus.setText(limitedisponivel);
            legstatus = (TextView) findViewById(R.id.limite);
            legstatus.setText(limitetotal);
            legstatus = (TextView) findViewById(R.id.acumulado);
            legstatus.setText(acumulado);
            legstatus = (TextView) findViewById(R.id.datafechto);
            legstatus.setText(datafechto);
            legstatus = (TextView) findViewById(R.id.saldo);
            legstatus.setVisibility(View.VISIBLE);
            legstatus = (TextView) findViewById(R.id.limite);
            legstatus.setVisibility(View.VISIBLE);
            legstatus = (TextView) findViewById(R.id.acumulado);
            legstatus.setVisibility(View.VISIBLE);
            legstatus = (TextView) findViewById(R.id.leg_saldo);
            legstatus.setVisibility(View.VISIBLE);
            legstatus = (TextView) findViewById(R.id.leg_datafechto);
            legstatus.setVisibility(View.VISIBLE);
            legstatus = (TextView) findViewById(R.id.leg_limite);
            legstatus.setVisibility(View.VISIBLE);
            legstatus = (TextView) findViewById(R.id.leg_acumulado);
            legstatus.setVisibility(View.VISIBLE);
            Button buttonvendas =  findViewById(R.id.buttonvendas);
            buttonvendas.setVisibility(View.VISIBLE);
            Button buttonfaturas =  findViewById(R.id.buttonfaturas);
            buttonfaturas.setVisibility(View.VISIBLE);
            buttonvendas = (Button) findViewById(R.id.buttonvendas);
            buttonvendas.setOnClickListener(myButtonListener);
            buttonvendas.setVisibility(View.VISIBLE);
            buttonfaturas = (Button) findViewById(R.id.buttonfaturas);
            buttonfaturas.setOnClickListener(myButtonListener);
            buttonfaturas.setVisibility(View.VISIBLE);
        }
        legstatus = (TextView) findViewById(R.id.leg_acumulado);
        txtmsgcartao = (TextView) findViewById(R.id.msgcartao);
        txtmsgcartao.setVisibility(View.VISIBLE);
        txtnome = (TextView) findViewById(R.id.nome);
        txtnome.setText(nome);
        txtcartao = (TextView) findViewById(R.id.cartao);
        txtcartao.setText(cartao1);
        if (cartaoletracor.equals("WHITE")){
            txtnome.setTextColor(Color.WHITE);
            txtcartao.setTextColor(Color.WHITE);
        }
        txtnome.setVisibility(View.VISIBLE);
        txtcartao.setVisibility(View.VISIBLE);
        ImageButton cartaobutton =  findViewById(R.id.buttoncartao);
        cartaobutton.setOnClickListener(myButtonListener);
        // Caching is off for both memory and disk, so the card image is downloaded again on each
        // build. The placeholder shows until it loads, and the corners are rounded with radius 20.
        Glide.with(this).load(cartaoimagem)
                .fitCenter()
                .placeholder(R.drawable.aguarde_peq2)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new RoundedCorners(20))
                .into(cartaobutton);
    }
    /**
     * Shows a dialog with a single "ok" button that just dismisses it.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setNeutralButton("ok", null);
        builder.show();
    }
    /**
     * Opens Home without finishing this screen, so this screen stays on the back stack.
     */
    public void Voltar(){
        try {
            Intent atyMenuConv = new Intent(MenuCompras.this, Home.class);
            atyMenuConv.setAction(Intent.ACTION_MAIN);
            startActivity(atyMenuConv);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar " + e);
        }
    }
    /**
     * Passes the fetched values to the card screen. cartao is the login code, and cartao1, demo
     * and cartaoletracor come from the reply.
     */
    public void EcomCard(){
        try {
            Intent atyMenuConv = new Intent(MenuCompras.this, EcomCard.class);
            atyMenuConv.putExtra("cartaoimagem", cartaoimagem);
            atyMenuConv.putExtra("nome", nome);
            atyMenuConv.putExtra("demo", demo);
            atyMenuConv.putExtra("cartao", cartao);
            atyMenuConv.putExtra("cartao1", cartao1);
            atyMenuConv.putExtra("cartaoletracor", cartaoletracor);
            atyMenuConv.setAction(Intent.ACTION_MAIN);
            startActivity(atyMenuConv);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível exibir o cartão" + e);
        }
    }
    public void ConsultaCompras(){
        try {
            Intent atyMenuConv = new Intent(MenuCompras.this, ConsultaCompras.class);
            atyMenuConv.setAction(Intent.ACTION_MAIN);
            startActivity(atyMenuConv);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar " + e);
        }
    }
    public void ConsultaFatura(){
        try {
            Intent atyMenuConv = new Intent(MenuCompras.this, ConsultaComprasFatura.class);
            atyMenuConv.setAction(Intent.ACTION_MAIN);
            startActivity(atyMenuConv);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar " + e);
        }
    }
    @Override
    public void onBackPressed() {
        // Calling finish first makes isFinishing true, so a reply arriving afterwards is ignored
        // by TaskJson_Ler_PostExecute.
        finish();
        try {
            Intent atyMenuConv = new Intent(MenuCompras.this, Home.class);
            atyMenuConv.setAction(Intent.ACTION_MAIN);
            startActivity(atyMenuConv);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar " + e);
        }
    }

    // ler JSON
    public void TaskJson_Ler_Pre() {
        // The bar stays visible until TaskJson_Ler_PostExecute hides it, on success or failure.
        progressbar.setVisibility(View.VISIBLE);
        URL_WS = urlasp + "services/convenios/comandos/app_saldo1.asp?userid=" + userid + "&codigo=" + cartao + "00009";
        Log.d(TAG, "TaskJson_Ler_Pre URL_WS: " + URL_WS);
        TaskJson_Ler_Novo(URL_WS);
    }

    private void TaskJson_Ler_Novo(String url) {
        // Android forbids network access on the main thread, so the request runs on a new thread.
        // Each call starts its own thread, and nothing cancels it.
        new Thread(() -> {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url1 = new URL(url);
                urlConnection = (HttpURLConnection) url1.openConnection();
                // 10 000 ms each for connecting and reading; a timeout shows the same warning as a
                // failed reply.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);

                // Only status 200 has its body read. Any other code is logged and treated as
                // failure.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so the lines are joined with no separator. This
                    // is harmless for JSON.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // Parsing also runs on the worker thread, and processar_Ler posts the UI
                    // update itself.
                    processar_Ler(response.toString());
                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> TaskJson_Ler_PostExecute());
                }
            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJson_Ler_PostExecute());
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> TaskJson_Ler_PostExecute());
            } finally {
                // The reader and the connection are released on every path, including after a
                // failure.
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

    private void processar_Ler(String response) {
        try {
            // Preset so that a reply with an empty array, such as {"retorno":[]}, leaves "FAILURE"
            // and shows the warning.
            ret_info = "FAILURE";
            JSONObject jsonwholeObject = new JSONObject(response);
            // A missing "retorno" key or a body that is not JSON throws JSONException, which is
            // handled below.
            JSONArray jsonarray = jsonwholeObject.getJSONArray("retorno");
            if (jsonarray.length() > 0) {
                // Only the first element is used, and any further elements are ignored. If a key
                // is missing, the fields read before it keep their new values, and the catch
                // resets ret_info.
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                condicoes = jsonObject.getString("condicoes");
                entidade = jsonObject.getString("sigla");
                ret_info = jsonObject.getString("ri");
                nome = jsonObject.getString("nome");
                limitetotal = jsonObject.getString("limitetotal");
                limitedisponivel = jsonObject.getString("limitedisponivel");
                // The reply's "futuro" value is what the page shows as the accumulated amount.
                acumulado = jsonObject.getString("futuro");
                datafechto = jsonObject.getString("datafechto");
                demo = jsonObject.getString("demo");
                cartao1 = jsonObject.getString("cartao1");
                msg = jsonObject.getString("msg");
                negociacao = jsonObject.getString("negociacao");
                cartaoletracor = jsonObject.getString("cartaoletracor");

            }
            // A parse error, HTTP error or timeout posts it too, with ret_info "FAILURE", so the
            // progress bar is hidden and the warning shown.
            runOnUiThread(() -> TaskJson_Ler_PostExecute());
        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> TaskJson_Ler_PostExecute());
        }
    }

    public void TaskJson_Ler_PostExecute() {
        // A reply that arrives after the user left the screen is dropped: its window is gone.
        if (isFinishing()) return;
        progressbar.setVisibility(View.GONE);
        // The comparison ignores case, so the local "FAILURE" and a server "ri" such as "failure"
        // both show the warning.
        if (ret_info.equalsIgnoreCase("Failure")) {
            MensagemAlerta("AVISO", "Houve um erro ao buscar informações do banco de dados. Tente novamente ou procure ajuda com o suporte");
        } else {
            MontaPaginaAtualizacao();
        }
    }

}
