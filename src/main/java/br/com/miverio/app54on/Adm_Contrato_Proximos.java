/*
 * Shows on a Google map the clients near a given contract, or near the user's own position, within
 * a radius picked on a seek bar. On creation it reads the server base address from the local
 * "MiveRio" database and the publisher, guide and user id from the "Usuario" database. LerDados
 * then builds a GET URL from those values plus tipo, meugps, raio and cto, and runs Json_Ler,
 * whose background step LerCto fetches the page through GetHttp and fills seven parallel lists
 * with one entry per client. Back on the UI thread, onPostExecute shows an error, shows a notice,
 * or calls AtualizarMapa to draw one marker per list index. Tapping a marker uses its title, which
 * is that index, to choose a dialog and the next activity, while the seek bar and the two buttons
 * re-run the query or leave for GPS capture.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Adm_Contrato_Proximos extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady delivers the map; LerDados checks it before clearing.
     */
    private GoogleMap mMap;
    /**
     * nomebanco names the local database whose config table holds the server base address; page
     * keeps the raw text of the last response.
     */
    String page, nomebanco = "MiveRio" ;
    String nomebancousuario = "Usuario" ;
    Cursor cursor ;
    private ProgressDialog pd;
    SQLiteDatabase bancodados = null, bancodadosusuario = null;
    private String URL_WS  ;
    /**
     * conexdb is the server prefix for every request; erroconexao is the "SIM"/"NÃO" flag set by
     * LerCto; ret_info and ret_msg come from the first element of the reply.
     */
    String conexdb = "", dica="" , ret_info = "", ret_msg = "",  erroconexao ="", cto = "" ;
    String cli = "", userid = "", codguia = "" ;
    /**
     * The lists below are parallel: index i in each one describes the same client, and that index
     * also becomes the marker title.
     */
    private ArrayList<LatLng> locationArrayList;
    private ArrayList<String> aaArrayList, atualArrayList, infoArrayList;
    private ArrayList<String> icoArrayList,  ctoArrayList , alfhaArrayList;
    float zoom = 3;
    SeekBar seekBar;
    LatLng sydney = new LatLng(-34, 151);
    LatLng TamWorth = new LatLng(-31.083332, 150.916672);
    LatLng NewCastle = new LatLng(-32.916668, 151.750000);
    LatLng Brisbane = new LatLng(-27.470125, 153.021072);
    Button buttonMGPS, buttonNaoRenov;
    /**
     * Starts at 999, is replaced by the server's "ra" value on each successful parse, and is
     * changed by the seek bar.
     */
    int raio = 999 ;
    /**
     * "1" asks the server for clients around the user's location, "0" for clients around contract
     * cto.
     */
    String meugps = "0" ;
    /**
     * Sent as the tipo parameter; starts as "AMO" and becomes "CLI" once buttonNaoRenov is
     * pressed.
     */
    String tipo = "AMO";
    TextView tvProgressLabel, tvZoom ;
    /**
     * Counts calls to AtualizarMapa; zero means nothing drawn yet, which gates the seek bar setup
     * and the tip toast.
     */
    int contadorjson = 0 ;

    /**
     * Handler usado para exibir a dica com atraso.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_contrato_proximos);
        Log.d("WSX ACTITIVY", "********************* ADM_CONTRATO_PROXIMOS ********************** ");

        pd = new ProgressDialog(this,R.style.EcomStyledDialog );

        // Pega o contrato recebido da outra activity
        Intent it = getIntent();
        cto = it.getStringExtra("cto");
        // A contract of "0" means no contract was chosen, so the search is centred on the user's
        // position instead.
        if ( cto.equals("0") ) {
            meugps = "1" ;
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, independently of the query started below.
        mapFragment.getMapAsync(this);

        seekBar       = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        seekBar.getProgress();

        tvProgressLabel = findViewById(R.id.textView);
        tvZoom          = findViewById(R.id.zoom);

        // If the config read fails, conexdb stays empty and the request URL starts directly with
        // the services path.
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            // Runs whether or not the query succeeded, so the database is closed on both paths.
            bancodados.close();
        }

        bancodadosusuario     = openOrCreateDatabase(nomebancousuario,Context.MODE_PRIVATE, null);
        // CARREGA DADOS DO CONFIG USUARIO
        cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
        // Only a single-row config is used; with zero or several rows cli and codguia stay empty.
        if ( cursor.getCount() == 1 ) {
            cursor.moveToFirst();
            cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
        }
        cursor = bancodadosusuario.rawQuery("select nome,free5,free1 from login", null);
        if (cursor.getCount() == 1 ) {
            try {
                cursor.moveToFirst();
                // The user id sent to the server is taken from the free1 column of the login row.
                userid    = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            } catch ( Exception e) {
                MensagemAlerta ("Erro", "Não foi possível fazer. " + e );            }
        }

        addListenerOnButton();
        // First query at startup, with tipo "AMO" and the initial radius.
        LerDados();

    } // FIM DO ONCREATE

    /**
     * buttonMGPS switches to own-location mode and leaves for GPS capture; buttonNaoRenov switches
     * tipo to "CLI" and reloads with the same radius and centre.
     */
    public void addListenerOnButton() {

        buttonMGPS = (Button) findViewById(R.id.buttonMGPS);
        buttonMGPS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                meugps = "1";
                BuscarGPS() ;
            }
        });

        buttonNaoRenov = (Button) findViewById(R.id.buttonNaoRenov);
        buttonNaoRenov.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tipo = "CLI" ;
                LerDados();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnMarkerClickListener( new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick (Marker marker){

                String codigo  = marker.getTitle();
                VisualizarDadosMarker(codigo);

                // Returning true consumes the click, so the map does not open its own info window
                // or move the camera.
                return true;
            }
        });
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            private float currentZoom = -1;
            @Override
            public void onCameraChange(CameraPosition pos) {
                if (pos.zoom != currentZoom){
                    currentZoom = pos.zoom;
                }
            }
        });
    }

    /**
     * The title is the decimal index set in AtualizarMapa, so title "3" reads entry 3 of each
     * list; an atual value of "1" opens the info-only dialog, any other value opens the one
     * offering client details.
     */
    public void VisualizarDadosMarker(String s) {
        int s_int = Integer.valueOf(s);
        if ( atualArrayList.get(s_int).equals("1") ) {
            VisualizarDadosMarker1(s_int);
        } else {
            VisualizarDadosMarker0( s_int);
        }

    }

    /**
     * Choosing SIM opens the contract menu with the contract code stored at index s.
     */
    public void VisualizarDadosMarker2(int s) {
        AlertDialog.Builder dialog = new AlertDialog.Builder( this,R.style.EcomStyledDialog );
        dialog.setTitle("Informação");
        dialog.setMessage(infoArrayList.get(s) + "\nQuer ver os dados deste contrato ?" );
        dialog.setIcon(R.drawable.adm_maisinfo);
        dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Adm_Contrato_Menu(s);
            }
        });
        dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Choosing SIM opens the client detail screen for the client stored at index s.
     */
    public void VisualizarDadosMarker0(int s) {
        AlertDialog.Builder dialog = new AlertDialog.Builder( this,R.style.EcomStyledDialog );
        dialog.setTitle("Informação");
        dialog.setMessage(infoArrayList.get(s) + "\nQuer visualizar este cliente ?" );
        dialog.setIcon(R.drawable.adm_maisinfo);
        dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Cadastro_Detalhe2(s);
            }
        });
        dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Shows the client text only; OK just closes the dialog.
     */
    public void VisualizarDadosMarker1(int s) {
        AlertDialog.Builder dialog = new AlertDialog.Builder( this,R.style.EcomStyledDialog );
        dialog.setTitle("Informação");
        dialog.setMessage(infoArrayList.get(s) );
        dialog.setIcon(R.drawable.adm_maisinfo);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            // raio and its label follow the thumb while dragging, but no request is sent until the
            // thumb is released.
            raio = i ;
            tvProgressLabel.setText("Raio de " + raio + " km ");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // One reload per drag, using the final radius.
            LerDados();
        }
    };

    public void Cadastro_Detalhe2(int s) {
        Log.d("WSX" , "Vai para CadastroDetalhe2:" + aaArrayList.get(s)  );
        try {
            Intent it1 = new Intent(this, CadastroDetalhe2.class);
            it1.setAction(Intent.ACTION_MAIN);
            // The aa value is prefixed with "00", so "123" is passed as "00123".
            it1.putExtra("cadastro_nome", "00" + aaArrayList.get(s) );
            startActivity(it1);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir Patro Ativ." + e);
        }
    }

    public void Adm_Contrato_Menu(int s) {
        try {
            Intent it1 = new Intent(this, Adm_Contrato_Menu.class);
            it1.setAction(Intent.ACTION_MAIN);
            it1.putExtra("cto", ctoArrayList.get(s) );
            startActivity(it1);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir Patro Ativ." + e);
        }
    }

    public void AtualizarMapa(){
        // Incremented before the tip check below, so the first drawing sees a count of 1.
        contadorjson++;
        // Removes the markers of the previous result before drawing the new set.
        mMap.clear();

        tvZoom.setText(locationArrayList.size() + " clientes ");

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for(int i=0; i<locationArrayList.size(); i++){
            // Every point is added to the bounds so the final camera frames all markers.
            builder.include(locationArrayList.get(i));   // Enquanto le os contratos vai montando o builder para centralizar.

            // The server's alpha text becomes marker opacity, for example "0.5" for half
            // transparent.
            float alpha = Float.parseFloat(alfhaArrayList.get(i)) ;

            String codigo = String.valueOf(i);

            // ico holds the name of a drawable resource in this app, looked up by name at run
            // time.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource( getApplicationContext().getResources().getIdentifier( icoArrayList.get(i) ,
                    "drawable", getApplicationContext().getPackageName()));
            MarkerOptions marker;
            marker = new MarkerOptions(). position(locationArrayList.get(i)). title( codigo). alpha(alpha). icon(icon);
            mMap.addMarker(marker);

        }

        //Centraliza o mapa na primeira posição do Marker
        mMap.moveCamera(CameraUpdateFactory.newLatLng( locationArrayList.get(0)  ) );
        Log.d("WSX", "Ao final do loop pelos clientes, da o zoom para todos markers");
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 45   );
        mMap.animateCamera(cu);

        // The tip is shown only after the first drawing and only when the server sent one, 4000 ms
        // later via mHandler.
        if ( contadorjson == 1 && !dica.equals("") ){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(),dica,Toast.LENGTH_LONG).show();
                }
            }, 4000 );
        }

    }

    public void LerDados(){
        if (mMap != null) {
            mMap.clear();
        }
        // Fresh lists are created for each query so LerCto appends only the new result.
        locationArrayList = new ArrayList<LatLng>();
        infoArrayList     = new ArrayList<String>();
        icoArrayList      = new ArrayList<String>();
        aaArrayList       = new ArrayList<String>();
        atualArrayList    = new ArrayList<String>();
        alfhaArrayList    = new ArrayList<String>();
        ctoArrayList      = new ArrayList<String>();
        // Reset so an error from an earlier request does not affect this one.
        erroconexao       = "NÃO" ;
        // For example, tipo "AMO", meugps "0" and raio 999 yield
        // "...adm_contrato_proximos.php?tipo=AMO&userid=..&cli=..&codguia=..&meugps=0&raio=999&cto=..".
        URL_WS =   conexdb + "services/adm/adm_contrato_proximos.php?";
        URL_WS = URL_WS + "tipo=" + tipo;
        URL_WS = URL_WS + "&userid=" + userid;
        URL_WS = URL_WS + "&cli=" + cli;
        URL_WS = URL_WS + "&codguia=" + codguia;
        URL_WS = URL_WS + "&meugps="+ meugps;
        URL_WS += "&raio=" + raio;
        String valorURL="" ;
        try {
            // cto is percent-encoded as UTF-8; if encoding throws, the cto parameter is left out.
            valorURL = "&cto=" + URLEncoder.encode(cto,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS + valorURL ;
        Log.d("WSX Json", URL_WS);
        // ABRE CONEXÃO PARA CHAMAR O SERVIÇO
        Json_Ler json = new Json_Ler();
        json.execute(URL_WS);
    }

    public class Json_Ler extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Starts as "Failure" so a reply that never sets ri leads to the notice path, not to
            // drawing.
            ret_info = "Failure";

            String msg = "" ;
            if ( meugps.equals("0") ) {
                msg = "Buscando clientes próximos deste cliente." ;
            } else {
                msg = "Buscando cliente próximos da sua localização" ;
            }
            pd.setMessage(msg);
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {

            // Reads the URL from the field set by LerDados, which is the same value passed to
            // execute.
            LerCto(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pd != null) { pd.dismiss();}

            // Any exception in LerCto lands here; closing this dialog finishes the activity.
            if ( erroconexao.equals("SIM") ) {
                MensagemAlertaVoltar ("Houve um erro ao ler. Tente novamente e se o problema persistir, avise o administrador do sistema." );
                Log.d("WSX", "Erro conexao");
            } else {

                if ( contadorjson == 0 ) {
                    Log.d("WSX", "atualizando seekbar so a primeira vez" );
                    // setProgress calls onProgressChanged, which copies the value back into raio,
                    // but not onStopTrackingTouch, so this does not trigger another load.
                    seekBar.setProgress(raio) ;
                    tvProgressLabel.setText("Raio de " + raio + " km ");
                }

                if ( ret_info.equals("SUCCESS"  )   ){
                    AtualizarMapa();
                } else { //Nenhum cliente encontrado
                    // Shows the server's rm text, for example when no client was found.
                    MensagemAlerta ("Aviso", ret_msg );
                }

            }
        }
    }

    /**
     * Runs on the background thread and writes the shared fields that onPostExecute reads
     * afterwards.
     */
    private void LerCto(String URL_getData) {

        try {
            GetHttp get = new GetHttp(URL_getData);
            page = get.page;
            // The reply must be an object with a "retorno" array; each element is read as a string
            // and parsed again as an object.
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray contat = json.getJSONArray("retorno") ;

            for(int i=0; i<contat.length(); i++) {

                json = (JSONObject) new JSONTokener(contat.getString(i)).nextValue();

                if (i == 0) {
                    // The first element carries the header fields ri, rm, dica and ra, and ra
                    // replaces the current radius.
                    ret_info = json.getString("ri");
                    ret_msg = json.getString("rm");
                    dica = json.getString("dica");
                    String ra = json.getString("ra");
                    raio = Integer.parseInt(ra);
                }

                // With ri equal to "SUCCESS", every element, the first one included, is also a
                // client with the keys read below.
                if ( ret_info.equals("SUCCESS") ) {

                    if (i == 0) {
                        zoom = Float.parseFloat(json.getString("zoom"));
                    }

                    String lat2       = json.getString("lat");
                    String lon2       = json.getString("lng");
                    // A missing key or unparsable number throws, ending the loop through the catch
                    // below.
                    Double latitude   = Double.parseDouble( lat2 );
                    Double longitude  = Double.parseDouble( lon2 );

                    LatLng location   = new LatLng(latitude, longitude);
                    locationArrayList .add (location);
                    infoArrayList     .add (json.getString("info"));
                    icoArrayList      .add (json.getString("ico"));
                    aaArrayList       .add (json.getString("aa"));
                    atualArrayList    .add (json.getString("atual"));
                    alfhaArrayList    .add (json.getString("alpha"));
                    ctoArrayList      .add (json.getString("cto"));

                }
            }
            Log.d("WSX" , " Sincronizado com sucesso");

        } catch (Exception e) {
            Log.d("WSX" , " erro " + e.toString() );
            // Any failure, including an empty page from GetHttp, sets the error flag read by
            // onPostExecute.
            erroconexao = "SIM" ;
        }
    }

    public void MensagemAlerta(String titulo, String msg){
        // Uses the default dialog theme, unlike the other dialogs here.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this );
        dialog.setTitle(titulo);
        dialog.setMessage( msg  );
        dialog.setNeutralButton("ok",null);
        dialog.show();
    }

    /**
     * Its OK button finishes this activity, returning to the previous screen.
     */
    public void MensagemAlertaVoltar(String msg){

        AlertDialog.Builder dialog = new AlertDialog.Builder( this,R.style.EcomStyledDialog);
        dialog.setMessage( msg  );
        dialog.setNeutralButton("ok", new DialogInterface.OnClickListener()
        { @Override  public void onClick(DialogInterface dialog, int which) {
            finish();
        }
        });
        dialog.show();
    }

    public void BuscarGPS() {
        Log.d("WSX", "ABRINDO GEOCAPTURA ADM" );
        // This activity is finished first so it is not left behind the capture screen; the origin
        // extra tells the next screen which activity sent it.
        this.finish() ;
        Intent it = null ;
        try {
            it = new Intent(this, GeoCapturaAdm.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("contador", 1);
            it.putExtra("origem", "Adm_Contrato_Proximos");
            it.putExtra("userid", userid);
            it.putExtra("codcli", "0");
            it.putExtra("codclipromo", "0");
            it.putExtra("andautonum", "0");
            it.putExtra("cadastro_nome", "0");
            startActivity(it);
        } catch ( Exception e) {
            MensagemAlerta ("Erro", "Erro ao abrir." + e );
        }
    }

    /**
     * Performs a blocking GET in the constructor; on any failure the exception is swallowed and
     * page stays empty, which then fails JSON parsing in LerCto.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String address) throws Exception {
            BufferedReader reader = null;
            try {
                HttpClient client = new DefaultHttpClient();
                // Sets the user agent through the client parameter map before the request is
                // executed.
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(address));
                HttpResponse response = client.execute(request);
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Lines are rejoined with the platform line separator, so the text keeps its line
                // structure.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = reader.readLine()) != null) {
                    sb.append(line + NL);
                }
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = sb.toString();

            } catch (Exception e) {
                // falha na leitura: page fica vazia
            } finally {
                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.d("GetHttp", e.toString());
                    }
            }
        }
    }
}
