/*
 * Shows a member card image with the holder's name and number, reports the device location for
 * that card to a web service, and closes itself after a delay. onCreate reads the service base
 * address from the config table, fills the views from intent extras, requests location permission
 * and schedules an automatic back press. When permission is granted, continue_localizar reads a
 * position from GPSTracker, builds the report URL in URL_WS and runs JsonTask. JsonTask's
 * background step calls JSONFile and GetHttp, and the outcome is only logged. Leaving, by hand or
 * by timer, goes through onBackPressed, which opens MenuCompras only when the two card extras
 * match.
 */
package br.com.miverio.app54on;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomCard extends Activity {

    ImageView imgLogo;
    String cartaoimagem;
    String fotopromo;
    String urlimg;
    private String page;
    ProgressBar progressbar;
    private String URL_WS;
    /**
     * This is the base address read from config; the report path is appended to it directly.
     */
    String urlasp = "";
    protected TextView txtnome;
    protected TextView txtcartao;
    String nome = "";
    String cartao = "";
    String cartao1 = "";
    String demo = "";
    /**
     * Nothing in this class changes this value before onCreate reads it, so location permission is
     * always requested.
     */
    String localizar = "SIM";
    private AsyncTask MyTaskEcomCard;
    private GPSTracker gps;
    String metodo = "";
    String xlat = "";
    String xlng = "";
    /**
     * Set to "SIM" after a failed report and reset to "NÃO" before each request.
     */
    String erroconexao = "";
    String imagem;
    String ret_info = "";

    private Handler mHandler = new Handler();
    /**
     * The delay is in milliseconds: 70000 closes the screen 70 seconds after onCreate, whether or
     * not the user interacts.
     */
    int timer = 70000;

    Cursor cursor;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;

    String cartaoletracor = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomcard);

        Log.e("WSX ACTITIVY","********************* ECOMCARD *********************");

        // OBTER URL DO WS ***************************************** OBTER URL DO WS
        try {
            // As with the other config reads, only the first row is used. An empty table throws,
            // the exception is caught, and urlasp stays "".
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select urlasp from config", null);
            cursor.moveToFirst();
            urlasp = cursor.getString(cursor.getColumnIndexOrThrow("urlasp"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar urlasp");
        } finally {
            bancodados.close();
        }
        // OBTER URL DO WS ***************************************** OBTER URL DO WS

        Intent i = getIntent();
        // cartao is the number sent in the report, and cartao1 is the one displayed. demo and
        // cartaoletracor must be present, since equals is called on them below.
        cartaoimagem = i.getStringExtra("cartaoimagem");
        nome = i.getStringExtra("nome");
        cartao = i.getStringExtra("cartao");
        cartao1 = i.getStringExtra("cartao1");
        demo = i.getStringExtra("demo");
        cartaoletracor = i.getStringExtra("cartaoletracor");

        progressbar = findViewById(R.id.loadingBar);
        progressbar.setVisibility(View.VISIBLE);
        Log.d("WSX ", "cartaoimagem : " + cartaoimagem);

        imgLogo = findViewById(R.id.imageView1);


        // Both caches are skipped, so the image is fetched again on every visit.
        // RoundedCorners(20) rounds each corner by 20 pixels.
        Glide.with(this).load(cartaoimagem).fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new RoundedCorners(20))
                .into(imgLogo);

        txtnome = (TextView) findViewById(R.id.nome);
        txtnome.setText(nome);

        txtcartao = (TextView) findViewById(R.id.cartao);
        txtcartao.setText(cartao1);

        // Only the exact value "WHITE" changes the text colours; any other value keeps the
        // layout's colours.
        if (cartaoletracor.equals("WHITE")) {
            txtnome.setTextColor(Color.WHITE);
            txtcartao.setTextColor(Color.WHITE);
        }

        // Only the exact value "SIM" shows the simulation label in the msg view.
        if (demo.equals("SIM")) {
            txtnome = (TextView) findViewById(R.id.msg);
            txtnome.setText("CARTÃO DE SIMULAÇÃO");
        }

        if (localizar.equals("SIM")) {
            Localizar();
        }

        // The pending callback is removed in onDestroy, so if the user leaves earlier it does not
        // run onBackPressed on the finished activity.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                Log.d("WSX ","voltando em alguns segundos");
                // This goes through onBackPressed, so the timer ends the screen exactly as the
                // back key does, including the jump to MenuCompras.
                onBackPressed();
            }
        }, timer);

    }



    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, not only the
        // auto-return runnable.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Hides the card views, then finishes. When cartao1 equals cartao (for example, both "1234"),
     * it also opens MenuCompras; otherwise the previous screen shows again. A failure to start the
     * menu is ignored.
     */
    @Override
    public void onBackPressed() {
        imgLogo.setVisibility(View.GONE);
        txtnome.setVisibility(View.GONE);
        txtcartao.setVisibility(View.GONE);
        if (cartao1.equals(cartao)) {
            finish();
            try {
                Intent menuint = new Intent(this, MenuCompras.class);
                menuint.setAction(Intent.ACTION_MAIN);
                startActivity(menuint);
            } catch (Exception e) {
            }
        } else {
            finish();
        }
    }

    public void Localizar() {
        Log.d("WSX", "sdkVersion " + Build.VERSION.SDK_INT);
        Log.d("WSX", "release " + Build.VERSION.RELEASE);
        // Request code 1 must match the case in onRequestPermissionsResult. The answer arrives
        // later through that callback, not as a return value.
        ActivityCompat.requestPermissions(this,
                new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION },
                1);
    }

    public void continue_localizar() {
        double latitude = 0;
        double longitude = 0;

        Log.d("WSX", "continue_localizar");

        gps = new GPSTracker(this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            // Coordinates become text through String.valueOf; a latitude of -22.9 becomes "-22.9".
            gps.refresh();
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            metodo = gps.getMetodo();
            xlat = String.valueOf(latitude);
            xlng = String.valueOf(longitude);
            Log.d("WSX", "latitude " + xlat);
            Log.d("WSX", "longitude " + xlng);
            Log.d("WSX", "vai para loadpagetask");


            // Reset before each request so a failure from an earlier report does not carry over.
            erroconexao = "NÃO";
            // The values are not URL-encoded. With cartao "1234", lat -22.9 and lng -43.2, the
            // query is "?cartao=1234&lat=-22.9&lng=-43.2".
            URL_WS = urlasp + "services/convenios/comandos/app_informar_local_cartao.asp?cartao=" + cartao + "&lat=" + xlat + "&lng=" + xlng;
            Log.d("WSX", "app_informar_local_cartao lat " + xlat + " lng " + xlng);
            // URL_WS must be assigned before execute, because doInBackground reads the field and
            // ignores its params.
            MyTaskEcomCard = new EcomCard.JsonTask().execute();



        } else {
            // When the tracker cannot provide a location, no report is sent; the user is offered
            // the settings screen instead.
            Alerta();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result decides, which is fine location because it is listed
                // first. An empty array, as happens when the request is interrupted, leads to the
                // toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    continue_localizar();
                } else {
                    Toast.makeText(this, "Localização do cartão não permitda.",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }

    public class JsonTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only a log line records the outcome; the screen shows nothing about whether the
            // report succeeded.
            if (erroconexao.equals("SIM")) {
                Log.d("WSX","Localização não informada");
            } else {
                Log.d("WSX","Localização informada");
            }
        }

    }



    /**
     * Expects {"retorno":[...]} and keeps the "ri" value of the last element in ret_info. Any
     * network, parse or missing-key failure sets erroconexao to "SIM".
     */
    private void JSONFile(String URL) {

        try {
            GetHttp getHttp = new GetHttp(URL);
            page = getHttp.page;
            JSONObject json =
                    (JSONObject) new JSONTokener(page).nextValue();
            JSONArray retorno = json.getJSONArray("retorno");

            for (int i = 0; i < retorno.length(); i++) {

                json =
                        (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();

                ret_info = json.getString("ri");
            }


            Log.d("WSX", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.d("WSX ERRO LOGIN JSONSILE", e.toString());
            erroconexao = "SIM";
        }

    }

    /**
     * The GET runs in the constructor and must stay off the UI thread. Failures are logged and
     * leave page as "", which JSONFile then fails to parse and flags as a connection error.
     */
    class GetHttp {

        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader reader = null;
            String NL = System.getProperty("line.separator");

            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);

                reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));

                StringBuffer buffer = new StringBuffer("");
                String line = "";

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = reader.readLine()) != null) {

                    buffer.append(line + NL);
                    Log.d("GetHttp", buffer.toString());

                }

                reader.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = buffer.toString();

            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
            }

        }
    }

    /**
     * The only button opens the system location settings. Nothing here retries the report when the
     * user comes back, so it is sent only after the screen is opened again.
     */
    public void Alerta() {

        AlertDialog.Builder PopUp;
        PopUp = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        PopUp.setTitle("CONFIGURAÇÃO");
        PopUp.setMessage("Para habilitar a localização do seu cartão é necessário mudar as configurações do aparelho.");
        PopUp.setPositiveButton("Configurar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(viewIntent);

                    }
                });
        PopUp.show();

    }

    /**
     * A blocking download that must run off the UI thread. It returns null on any failure, such as
     * a bad URL or undecodable data; "src name" is only a label passed to the decoder.
     */
    public static Drawable LoadImageFromWeb(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the image URL as params[0]. After the download, it hides the progress bar and shows
     * the drawable; a null result leaves the image view empty.
     */
    public class loadImageTask extends AsyncTask<String, Void, Void> {
        Drawable imgLoad;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            imgLoad = LoadImageFromWeb(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            imgLogo.setVisibility(View.VISIBLE);
            imgLogo.setImageDrawable(imgLoad);
            imgLogo.requestLayout();

        }

    }

}
