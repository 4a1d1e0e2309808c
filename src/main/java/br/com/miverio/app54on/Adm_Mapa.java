/*
 * Shows one draggable marker on a Google map for the record named by the "andautonum" extra, loads
 * its position, zoom, address and admin level from a web service, and saves a moved position back.
 * onCreate reads the client code and user id from the local "Usuario" database and the service
 * base URL from "MiveRio", then requests the map; onMapReady starts the read. The read and the
 * save each run an HTTP request on a background thread, parse a "retorno" array into shared fields
 * such as latitude, endereco and ret_info, and post back to the UI thread, where AtualizarMapa
 * redraws the marker. Dragging only updates novolat and novolng, and nothing is sent until the
 * confirm button builds the save URL from them and the current camera zoom.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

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

public class Adm_Mapa extends FragmentActivity implements OnMapReadyCallback
{

    /**
     * Set only in onMapReady; AtualizarMapa, TaskJsonGravarPre and TaskJsonGravarPostExecute use
     * it, so they must run after the map is ready.
     */
    private GoogleMap mMap;
    private ProgressDialog pd;

    Cursor cursor;
    Button buttonconfirmar, buttonmeugps;
    ImageButton buttonVoltarPadrao;
    TextView viewendereco, viewgps;

    /**
     * Static, so it is shared by every instance; each loadDataWithMessage call replaces the
     * reference, and closeLoadingDialog can only dismiss the most recent one.
     */
    private static AlertDialog loadingDialog;

    /**
     * lat and lng hold the marker position last drawn; novolat and novolng start equal to them and
     * follow drags, and only the new pair is sent by the save request.
     */
    Double lat, lng, novolat, novolng;
    private String page;
    /**
     * Kept as the strings received from the extras or the server and parsed only in AtualizarMapa.
     */
    String latitude = "";
    String longitude = "";
    String endereco = "";
    /**
     * When it is "GeoCapturaAdm", the first successful response keeps the coordinates from the
     * extras instead of the server's, then it is cleared.
     */
    String origem = "";
    String userid = "";
    String codcli = "";
    String cli = "";
    String andautonum = "";

    String URL_WS = "";
    String conexdb = "";
    /**
     * Written on the background thread and read on the UI thread in the PostExecute methods, which
     * runOnUiThread schedules after the write.
     */
    String ret_info = "";
    String ret_msg = "";
    String erroconexao = "";

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;

    String markerid = "";
    /**
     * Levels above 7 see raw coordinates, in the GPS text view and in the toast after a drag.
     */
    int admin_nivel = 0;
    /**
     * Filled from the read response, then replaced with the live camera zoom before each save, so
     * a redraw after saving keeps the user's zoom.
     */
    String mapzoom = "";

    private static final String TAG = "WSX ADM_MAPA";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_mapa);
        Log.d("WSX ACTITIVY", "********************* ADM_MAPA ********************** ");

        Intent intent = getIntent();
        origem = intent.getStringExtra("origem");
        andautonum = intent.getStringExtra("andautonum");
        Log.d("WSX", "recebe extra origem " + origem);
        Log.d("WSX", "recebe extra andautonum " + andautonum);

        pd = new ProgressDialog(this, R.style.EcomStyledDialog);

        viewendereco = findViewById(R.id.endereco);
        viewgps = findViewById(R.id.gps);
        buttonconfirmar = findViewById(R.id.buttonconfirmar);
        buttonmeugps = findViewById(R.id.buttonmeugps);
        buttonVoltarPadrao = findViewById(R.id.buttonvoltarpadrao);

        // With this origem the extras carry coordinates; the parse methods then skip the server's
        // lat and lng once.
        if (origem.equals("GeoCapturaAdm"))
        {
            Log.d("WSX", "voltou do geocaptura com o gps");
            latitude = getIntent().getStringExtra("latitude");
            longitude = getIntent().getStringExtra("longitude");
            Log.d("WSX", "voltou do geocaptura com a latitude:" + latitude);
            Log.d("WSX", "voltou do geocaptura com a longitude:" + longitude);
        }

        // The row count must be exactly 1 for cli to be set; with zero or several rows cli stays
        // "".
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery("SELECT  editora FROM config", null);
        if (cursor.getCount() == 1)
        {
            cursor.moveToFirst();
            cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
        }
        // The same database is opened again before the second query, and it is closed once the
        // user id is read.
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        cursor = bancodadosusuario.rawQuery("SELECT  free1 FROM login", null);
        if (cursor.getCount() == 1)
        {
            cursor.moveToFirst();
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
        }
        bancodadosusuario.close();

        // If this lookup fails, conexdb stays "" and the later URLs start with "services/", which
        // new URL rejects, so the request ends as FAILURE.
        try
        {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb  from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }
        catch(Exception e)
        {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }
        finally
        {
            bancodados.close();
        }

        // getMapAsync calls onMapReady later on the main thread, and that callback starts loading
        // the record.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        addListenerOnButton();

        // This progress dialog stays up until AtualizarMapa dismisses it, or until
        // TaskJsonLerPostExecute dismisses it on failure.
        pd.setMessage("Aguarde, carregando mapa.");
        pd.show();
    }

    public void addListenerOnButton()
    {
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Shows the pressed arrow image just before the screen closes.
                buttonVoltarPadrao.setImageResource(R.drawable.arrowpreviousredpressed);
                finish();
            }
        });

        buttonconfirmar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Saves the marker's current position and the camera zoom.
                TaskJsonGravarPre();
            }
        });

        buttonmeugps.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Closes this screen and opens the GPS capture screen.
                BuscarGPS();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        // Returning true consumes the click, so the default info window and camera move do not
        // happen; a dialog with the marker's coordinates shows instead.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                VisualizarDadosMarker("GPS: " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
                return true;
            }
        });

        Log.d("WSX", "Inicializou o googlemaps e vai para BuscaDados");
        // The read starts only here because its success path draws on mMap.
        TaskJsonLerPre();
    }

    public void AtualizarMapa()
    {

        Log.d("WSX", "AtualizarMapa()");

        // An empty address leaves the text view unchanged.
        if (!endereco.equals(""))
        {
            viewendereco.setText(endereco);
        }

        if (admin_nivel > 7)
        {
            viewgps.setText("GPS: " + latitude + "," + longitude);
        }

        // mapzoom is either the server's string or, after a save, String.valueOf(float), for
        // example "15.0", which parses back to 15.0f.
        float zoom = Float.parseFloat(mapzoom);
        lat = Double.parseDouble(latitude);
        lng = Double.parseDouble(longitude);
        // Resetting the new position means a save without a drag sends the drawn position.
        novolat = lat;
        novolng = lng;

        LatLng latlng = new LatLng(lat, lng);

        BitmapDescriptor bitmapDescriptor = null;

        // The icon is looked up by the name "mapmarker" at runtime; the drag end handler sets the
        // same drawable through R.drawable.mapmarker.
        bitmapDescriptor = BitmapDescriptorFactory.fromResource(getApplicationContext().getResources().getIdentifier("mapmarker", "drawable", getApplicationContext().getPackageName()));

        MarkerOptions mo = new MarkerOptions().position(latlng).draggable(true).title(endereco).alpha(0.70f).icon(bitmapDescriptor);

        // Adds a marker on every call, which is why the save path clears the map before calling
        // here.
        mMap.addMarker(mo);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));

        // Registered again on every redraw; setOnMarkerDragListener replaces the previous
        // listener.
        GoogleMap.OnMarkerDragListener markerDragListener = new GoogleMap.OnMarkerDragListener()
        {
            @Override
            public void onMarkerDragStart(Marker marker)
            {
                // The dot icon marks the drag in progress, and drag end restores the normal
                // marker.
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarkerdot));
            }

            @Override
            public void onMarkerDragEnd(Marker marker)
            {
                // Only stored here; the server sees it when the confirm button runs
                // TaskJsonGravarPre.
                novolat = marker.getPosition().latitude;
                novolng = marker.getPosition().longitude;
                if (admin_nivel > 7)
                {
                    Toast.makeText(getApplicationContext(), "GPS: " + novolat + "," + novolng, Toast.LENGTH_SHORT).show();
                }
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarker));
            }

            @Override
            public void onMarkerDrag(Marker marker) {}
        };

        mMap.setOnMarkerDragListener(markerDragListener);

        // Dismisses the progress dialog shown in onCreate; this runs after the first successful
        // read and after each successful save.
        pd.dismiss();
    }

    // GRAVAR ///////////////////////////////////////////////////////////////////////

    public void TaskJsonGravarPre()
    {
        // The zoom is taken from the live camera, for example 16.5, and stored in mapzoom as
        // "16.5" before it is added to the URL.
        CameraPosition cameraPosition = mMap.getCameraPosition();
        float zoom = cameraPosition.zoom;
        mapzoom = String.valueOf(zoom);

        // Cleared so a value from an earlier request cannot leak into this one before the thread
        // sets it.
        ret_info = "";
        erroconexao = "";

        // novolat and novolng are Doubles, so they appear in Double.toString form, for example
        // "-22.9068".
        URL_WS = conexdb + "services/adm/ret_grava_gps.php?userid=" + userid + "&cli=" + cli + "&andautonum=" + andautonum + "&lat=" + novolat + "&lng=" + novolng + "&zoom=" + zoom;
        Log.d("WSX url final ", URL_WS);

        Log.d(TAG, "TaskJsonGravarPre URL_WS: " + URL_WS);
        // The non-cancelable dialog blocks input until TaskJsonGravarPostExecute closes it.
        loadDataWithMessage(Adm_Mapa.this, "Aguarde...");

        TaskJsonGravarNovo(URL_WS);
    }

    /**
     * Network work runs off the UI thread. HTTP errors, timeouts and exceptions are reported as a
     * failed save.
     */
    private void TaskJsonGravarNovo(String URL_WS)
    {
        new Thread(() ->
        {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(URL_WS);
                connection = (HttpURLConnection) url.openConnection();

                // Each limit is 30000 ms, one for connecting and one for each read; going past
                // either throws SocketTimeoutException.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);

                // getResponseCode sends the request, a GET by default, and waits for the status
                // line.
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder buffer = new StringBuilder();
                    String line;

                    // readLine drops line breaks, so a JSON body split over several lines is
                    // joined without them.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }

                    String jsonResponse = buffer.toString();

                    // Parsing runs on this background thread, and processarJsonGravar posts the UI
                    // callback itself.
                    processarJsonGravar(jsonResponse);

                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> {
                        TaskJsonGravarPostExecute();
                    });
                }

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> {
                    TaskJsonGravarPostExecute();
                });

            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> {
                    TaskJsonGravarPostExecute();
                });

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
     * Each array element is a JSON string parsed again, and ret_info ends with the "ri" of the
     * last element. For example
     * {"retorno":[{"ri":"SUCCESS","lat":"-22.9","lng":"-43.2","end":"X","admin_nivel":"9"}]} sets
     * ret_info to SUCCESS and admin_nivel to 9.
     */
    private void processarJsonGravar(String jsonResponse)
    {

        try {
            // The preset makes an empty "retorno" array count as a failure.
            ret_info = "FAILURE";
            JSONObject objetoResposta = new JSONObject(jsonResponse);
            JSONArray retorno = objetoResposta.getJSONArray("retorno");

            for (int i = 0; i < retorno.length(); i++) {
                // getString on an object element returns its JSON text, so the element may be a
                // nested object or a string holding JSON.
                String objetoJSON = retorno.getString(i);

                // An element that is not an object throws ClassCastException; it is not a
                // JSONException, so the thread's catch reports the failure.
                objetoResposta = (JSONObject) new JSONTokener(objetoJSON).nextValue();

                ret_info = objetoResposta.getString("ri");

                if (ret_info.equals("SUCCESS")) {

                    if (!origem.equals("GeoCapturaAdm"))
                    {
                        latitude = objetoResposta.getString("lat");
                        longitude = objetoResposta.getString("lng");
                    }
                    else
                    {
                        // Cleared so only the first successful response keeps the captured
                        // coordinates.
                        origem = "";
                    }
                    endereco = objetoResposta.getString("end");
                    // A non-numeric admin_nivel throws NumberFormatException. That is not a
                    // JSONException, so it escapes to the thread's catch, which reports a failure.
                    admin_nivel = Integer.parseInt(objetoResposta.getString("admin_nivel"));
                }
            }

            // Posted even when the last "ri" was not SUCCESS; the callback decides from ret_info.
            runOnUiThread(() -> {
                TaskJsonGravarPostExecute();
            });

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> {
                TaskJsonGravarPostExecute();
            });
        }
    }

    public void TaskJsonGravarPostExecute()
    {
        // Runs on the UI thread; only the exact value "FAILURE" takes the error branch, and any
        // other value redraws.
        closeLoadingDialog();
        if (ret_info.equals("FAILURE"))
        {
            MensagemAlerta("Aviso", "Houve um erro ao gravar, tente novamente.");
        }
        else
        {
            Toast.makeText(getApplicationContext(), "MAPA ATUALIZADO", Toast.LENGTH_LONG).show();
            // Removes the old marker so AtualizarMapa draws one marker at the position the server
            // returned.
            mMap.clear();
            AtualizarMapa();
        }
    }

    // LER /////////////////////////////////////////////////////////////////////////

    public void TaskJsonLerPre()
    {
        // Unlike the save URL, this one carries no coordinates or zoom.
        URL_WS = conexdb + "services/adm/ret_busca_gps.php?userid=" + userid + "&cli=" + cli + "&andautonum=" + andautonum;
        Log.d(TAG, "TaskJsonLerPre URL_WS: " + URL_WS);
        loadDataWithMessage(Adm_Mapa.this, "Aguarde...");

        TaskJsonLerNovo(URL_WS);
    }

    /**
     * Mirrors TaskJsonGravarNovo: on an HTTP error, a timeout or any exception, ret_info becomes
     * FAILURE and TaskJsonLerPostExecute runs on the UI thread.
     */
    private void TaskJsonLerNovo(String URL_WS)
    {
        new Thread(() ->
        {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(URL_WS);
                connection = (HttpURLConnection) url.openConnection();

                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);

                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder buffer = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }

                    String jsonResponse = buffer.toString();

                    processarJsonLer(jsonResponse);

                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(() -> {
                        TaskJsonLerPostExecute();
                    });
                }

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> {
                    TaskJsonLerPostExecute();
                });

            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(() -> {
                    TaskJsonLerPostExecute();
                });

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
     * Same parsing as processarJsonGravar, with the same FAILURE preset and last-element rule, but
     * it also reads mapzoom, so only the read sets the zoom from the server.
     */
    private void processarJsonLer(String jsonResponse)
    {
        try {
            ret_info = "FAILURE";
            JSONObject objetoResposta = new JSONObject(jsonResponse);
            JSONArray retorno = objetoResposta.getJSONArray("retorno");

            for (int i = 0; i < retorno.length(); i++)
            {
                String objetoJSON = retorno.getString(i);

                objetoResposta = (JSONObject) new JSONTokener(objetoJSON).nextValue();

                ret_info = objetoResposta.getString("ri");

                if (ret_info.equals("SUCCESS"))
                {
                    if (!origem.equals("GeoCapturaAdm"))
                    {
                        latitude = objetoResposta.getString("lat");
                        longitude = objetoResposta.getString("lng");
                    }
                    else
                    {
                        origem = "";
                    }
                    mapzoom = objetoResposta.getString("mapzoom");
                    endereco = objetoResposta.getString("end");
                    // A non-numeric value throws NumberFormatException, which escapes to the
                    // thread's catch and ends as FAILURE.
                    admin_nivel = Integer.parseInt(objetoResposta.getString("admin_nivel"));
                }
            }

            runOnUiThread(() -> {
                TaskJsonLerPostExecute();
            });

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            ret_info = "FAILURE";
            runOnUiThread(() -> {
                TaskJsonLerPostExecute();
            });
        }
    }

    public void TaskJsonLerPostExecute()
    {
        closeLoadingDialog();
        if (ret_info.equals("FAILURE")) {
            // AtualizarMapa will not run on failure, so the progress dialog from onCreate must be
            // dismissed here.
            pd.dismiss();
            MensagemAlerta("Aviso", "Não foi possível acessar este cadastro neste momento. Tente novamente, se o erro persistir consulte o suporte.");
        }
        else {
            AtualizarMapa();
        }
    }

    ////////////////////////////////////////////////////////////

    public void VisualizarDadosMarker(String mensagem)
    {
        // Shows the text passed in, here the clicked marker's coordinates, with a single OK button
        // that closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertDialogBuilder.setTitle("Informação");
        alertDialogBuilder.setMessage(mensagem);
        alertDialogBuilder.setIcon(R.drawable.adm_maisinfo);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    public void BuscarGPS()
    {
        Log.d("WSX", "ABRINDO GEOCAPTURA ADM");
        // finish only marks this activity to close, so the intent below is still started from it.
        finish();
        Intent intent;
        try
        {
            intent = new Intent(this, GeoCapturaAdm.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("contador", 1);
            // The capture screen is told its origin is "Home_Anunciante", and codcli, codclipromo
            // and cadastro_nome are sent as empty strings.
            intent.putExtra("origem","Home_Anunciante");
            intent.putExtra("userid", userid);
            intent.putExtra("andautonum", andautonum);
            intent.putExtra("codcli", "");
            intent.putExtra("codclipromo", "");
            intent.putExtra("cadastro_nome", "");
            startActivity(intent);
        }
        catch(Exception erro)
        {
            MensagemAlerta("Erro", "Erro ao abrir." + erro);
        }
    }

    public void MensagemAlerta(String titulo, String mensagem)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertDialogBuilder.setTitle(titulo);
        alertDialogBuilder.setMessage(mensagem);
        // A null listener means the button only dismisses the dialog.
        alertDialogBuilder.setNeutralButton("ok", null);
        alertDialogBuilder.show();
    }

    public void MensagemAlertaVoltar(String mensagem)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertDialogBuilder.setMessage(mensagem);
        alertDialogBuilder.setNeutralButton("ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                // Closing the dialog also closes this screen.
                finish();
            }
        });
        alertDialogBuilder.show();
    }

    public static void loadDataWithMessage(Context context, String mensagem)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(mensagem);
        // Non-cancelable, so back or an outside tap cannot dismiss it; only closeLoadingDialog
        // can.
        builder.setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();

    }

    public static void closeLoadingDialog()
    {
        // Safe to call when no dialog was created or it is already gone.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

}
