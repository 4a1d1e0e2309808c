/*
 * Shows one registered place as a marker on a Google map and lets the user share a snapshot of
 * that map, plus a map link, through WhatsApp. onCreate reads the place's coordinates, zoom and
 * labels from Intent extras, loads a few values from the local MiveRio and Usuario SQLite
 * databases, and requests the map asynchronously. When the map arrives, onMapReady installs the
 * marker handlers and calls AtualizarMapa to place the marker and the camera. The share button
 * calls onScreenshot, which asks the map for a snapshot and shows it in snapshotHolder. After a
 * fixed delay it calls ShareMapa, which turns that view's bitmap into a content Uri through
 * getLocalBitmapUri and sends it.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Cadastro_Detalhe_Mapa extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Last snapshot delivered by the map. onScreenshot passes it back to GoogleMap.snapshot as the
     * bitmap to draw into, so it is null on the first share.
     */
    private Bitmap mSnapshot;
    private static final String TAG = "WSX";
    ImageButton buttonMapaShare, buttonVoltarPadrao;

    ProgressBar progressbar;
    ImageView imageViewbtShareMapa, snapshotHolder;

    /**
     * Coordinates and zoom arrive as strings from the Intent. They are parsed only in
     * AtualizarMapa and are pasted unparsed into the shared link.
     */
    String CadastroLat = "";
    String CadastroLng = "";
    String CadastroNome = "";
    String CadastroEndereco = "";
    String CadastroCidade = "";
    String endcompleto = "";
    TextView viewendcompleto;
    String CadastroMapaZoom = "";
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    String nomebancousuario = "Usuario";
    String conexdb = "";

    Cursor cursor;
    Context context = this;
    String userid = "";
    String CodCli = "";
    String cli = "";

    /**
     * Created while the activity is constructed on the main thread, so the delayed share posted in
     * onScreenshot runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cadastro_detalhe_mapa);
        Log.d("WSX ACTITIVY", "********************* CADASTRO_DETALHE_MAPA ********************** ");
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);


        buttonMapaShare = (ImageButton) findViewById(R.id.btMapaShare);
        // Same view id as buttonMapaShare, so both fields refer to one view: one is used for
        // clicks and the other to swap its image.
        imageViewbtShareMapa = (ImageView) findViewById(R.id.btMapaShare);

        snapshotHolder = (ImageView) findViewById(R.id.snapshot_holder);


        // These extras are needed for the map: AtualizarMapa parses CadastroLat, CadastroLng and
        // CadastroMapaZoom and fails on a missing or non-numeric value.
        Intent intent = getIntent();
        CadastroLat = intent.getStringExtra("CadastroLat");
        CadastroLng = intent.getStringExtra("CadastroLng");
        CadastroNome = intent.getStringExtra("CadastroNome");
        CadastroEndereco = intent.getStringExtra("CadastroEndereco");
        CadastroCidade = intent.getStringExtra("CadastroCidade");
        endcompleto = intent.getStringExtra("endcompleto");
        CadastroMapaZoom = intent.getStringExtra("CadastroMapaZoom");
        CodCli = intent.getStringExtra("codcli");
        Log.d("WSX", "nome " + CadastroNome);
        Log.d("WSX", "endcompleto " + endcompleto);


        // Reads conexdb from the config table of the MiveRio database. Any failure, such as an
        // empty table, is only logged, and conexdb keeps its empty default.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception ex) {

            Log.d("WSX", "Erro ao buscar CONEXDB");


        } finally {
            bancodados.close();
        }
        // userid is taken from the login table only when it has exactly one row. With zero or
        // several rows, or on any exception, it stays empty.
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE,
                    null);

            cursor = bancodadosusuario.rawQuery("select free1 from login", null);
            if (cursor.getCount() == 1)

            {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));

            }


        } catch (Exception ex0) {

        } finally {
            bancodadosusuario.close();
        }
        // cli is read from the editora column of the Usuario config table under the same
        // exactly-one-row rule.
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE,
                    null);

            cursor = bancodadosusuario.rawQuery("select editora from config", null);
            if (cursor.getCount() == 1)

            {
                cursor.moveToFirst();
                cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));

            }


        } catch (Exception ex0) {

        } finally {
            bancodadosusuario.close();
        }


        Log.d("WSX", "Zoom do mapa:" + CadastroMapaZoom);


        viewendcompleto = findViewById(R.id.endereco);
        viewendcompleto.setText(endcompleto);

        // getMapAsync calls onMapReady later, once the map exists. Until then mMap stays null,
        // which is why onScreenshot returns early when pressed first.
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        addListenerOnButton();

        imageViewbtShareMapa = findViewById(R.id.btMapaShare);

        buttonMapaShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScreenshot();

            }
        });

    } //onCreate


    public void addListenerOnButton() {


        // Shows the pressed arrow image before finish() closes the activity and returns to the
        // caller.
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                buttonVoltarPadrao.setImageResource(R.drawable.arrowpreviousredpressed);

                finish();

            }
        });

    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        /** Set a custom info window adapter for the google map  */
        mMap.setInfoWindowAdapter(new CustomInfoWindow(this));

        // Setando o clique do Marker
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            // Returning true consumes the click, so the map skips its default behavior of
            // centering on the marker and opening its info window. The title is shown in a dialog
            // instead.
            public boolean onMarkerClick(Marker marker) {

                Cadastro_Detalhe_Mapa.this.VisualizarDadosMarker(marker.getTitle());
                return true;
            }
        });


        // The marker and camera can only be set here, after mMap has been assigned.
        AtualizarMapa();
    } // onMapReady

    public void AtualizarMapa() {

        // The share button and snapshot view become visible only once the map is ready.
        buttonMapaShare.setVisibility(View.VISIBLE);
        snapshotHolder.setVisibility(View.VISIBLE);

        //cria um LatLng para o cadastro
        Double lat0 = Double.parseDouble(CadastroLat);
        Double lng0 = Double.parseDouble(CadastroLng);
        // Example: CadastroLat "1.5", CadastroLng "2.5" and zoom "15" give a marker at (1.5, 2.5)
        // with the camera at zoom level 15.
        float zoom0 = Float.parseFloat(CadastroMapaZoom);

        LatLng local01 = new LatLng(lat0, lng0);


        //criar um marker para o local

        //Para usar um desenho/imagem como Marker
        int resourceId01 = getApplicationContext().getResources().getIdentifier("mapmarker",
                "drawable", getApplicationContext().getPackageName());
        // The icon comes from the drawable named mapmarker, looked up by name at runtime rather
        // than through a compiled resource id.
        BitmapDescriptor markerIcon01 = BitmapDescriptorFactory.fromResource(resourceId01);

        // showInfoWindow opens the info window right away, using the CustomInfoWindow adapter set
        // in onMapReady. CadastroNome is the title and endcompleto the snippet.
        mMap.addMarker(new MarkerOptions()
                .icon(markerIcon01)
                .alpha(0.70f)
                .position(local01)
                .title(CadastroNome)
                .snippet(endcompleto)

        )
                .showInfoWindow();
        //move mapa para local01
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(local01, zoom0));


    } //AtualizarMapa

    /**
     * Called from the marker click listener with the marker title, which is CadastroNome. The OK
     * button only dismisses the dialog.
     */
    public void VisualizarDadosMarker(String texto) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                R.style.EcomStyledDialog);


        alertDialogBuilder.setTitle("Informação");
        alertDialogBuilder.setMessage(texto);
        alertDialogBuilder.setIcon(R.drawable.adm_maisinfo);

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }


    public void onScreenshot() {
        if (mMap == null) {
            return;
        }

        // Switches the share button to its selected image while the snapshot is taken.
        imageViewbtShareMapa.setImageResource(R.drawable.sharemapselected);

        ImageView snapshotHolder = findViewById(R.id.snapshot_holder);
        // The callback runs asynchronously. It both displays the bitmap and keeps it in mSnapshot
        // for the next call.
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                snapshotHolder.setImageBitmap(snapshot);
                mSnapshot = snapshot;
            }
        };

        mMap.snapshot(callback, mSnapshot);
        // aguarda o snapshot ficar pronto antes de compartilhar
        mHandler.postDelayed(new Runnable() {
            public void run() {
                ShareMapa();

            }
        }, 800);
    }


    /**
     * Requests a snapshot into snapshotHolder and calls ShareMapa right after the request, without
     * waiting for the callback.
     */
    private void takeSnapshot() {
        if (mMap == null) {
            return;
        }

        ImageView snapshotHolder01 = findViewById(R.id.snapshot_holder);
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                snapshotHolder01.setImageBitmap(snapshot);

            }
        };

        mMap.snapshot(callback);

        ShareMapa();
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that exception becomes false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void ShareMapa() {
        Log.d("WSX CADASTRODETALHE2", "MAPA ShareMapa()");

        //Validar se tem whats x whats business

        boolean appInstalledOrNot = isAppInstalled(getApplicationContext(), "com.whatsapp");

        //SE TIVER O WHATS ! ABRIR DIRETO

        if (appInstalledOrNot) {


            String EnderecoMapaShare = "";
            // Example: CadastroLat "1.5", CadastroLng "2.5" and CadastroMapaZoom "15" give a
            // newline followed by the maps address ending in @1.5,2.5,15z.
            EnderecoMapaShare = EnderecoMapaShare + "\n" + "https://www.google.com.br/maps/@" + CadastroLat + "," + CadastroLng + "," + CadastroMapaZoom + "z";

            Intent whatsAppIntent = new Intent();
            whatsAppIntent.setType("image/*");
            // When no image file can be made, the share still goes out with the text only and
            // EXTRA_STREAM is left out.
            Uri uri = getLocalBitmapUri(snapshotHolder);
            if (uri != null) {
                whatsAppIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else Log.d("WSX CADASTRODETALHE2", "Erro ao buscar thumb do mapa");
            Log.d("WSX CADASTRODETALHE2", "share mapa whatsAppMessage " +EnderecoMapaShare);
            whatsAppIntent.setAction(Intent.ACTION_SEND);
            whatsAppIntent.putExtra(Intent.EXTRA_TEXT, EnderecoMapaShare);
            // Setting the package sends the intent straight to WhatsApp with no chooser. Unlike
            // the other branch, no exception is caught here.
            whatsAppIntent.setPackage("com.whatsapp");
            startActivity(whatsAppIntent);


        } else {
            String EnderecoMapaShare = "";
            EnderecoMapaShare = EnderecoMapaShare + "\n" + "https://www.google.com.br/maps/@" + CadastroLat + "," + CadastroLng + "," + CadastroMapaZoom + "z";

            Intent whatsAppIntent = new Intent();
            whatsAppIntent.setType("image/*");
            Uri uri = getLocalBitmapUri(snapshotHolder);
            if (uri != null) {
                whatsAppIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else Log.d("WSX CADASTRODETALHE2", "Erro ao buscar thumb do mapa");
            Log.d("WSX CADASTRODETALHE2", "share mapa  whatsAppMessage business " + EnderecoMapaShare);
            whatsAppIntent.setAction(Intent.ACTION_SEND);
            whatsAppIntent.putExtra(Intent.EXTRA_TEXT, EnderecoMapaShare);
            // If WhatsApp Business is not installed either, startActivity throws
            // ActivityNotFoundException, which is caught and reported with an alert.
            try {
                Log.d("WSX CADASTRODETALHE2", "sendintent para whats bus");
                whatsAppIntent.setPackage("com.whatsapp.w4b");
                startActivity(whatsAppIntent);
            } catch (Exception erro) {
                Log.d("WSX CADASTRODETALHE2", "Erro ao abrir whats bus " + erro);
                Utils.exibirMensagemAlerta(this, "Aviso", "Erro ao abrir o aplicativo whatsapp.");
            }

        }


    }


    /**
     * Returns null when the ImageView holds no BitmapDrawable, for example when it has no drawable
     * at all.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        Uri bmpUri = null;
        try {
            // Use methods on Context to access package-specific directories on external storage.
            // This way, you don't need to request external read/write runtime permissions.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 50 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.close();
            // The authority packageName + ".provider" must match a FileProvider declared for the
            // app, and the file's directory must be among its configured paths, or getUriForFile
            // throws.
            bmpUri = FileProvider.getUriForFile(Cadastro_Detalhe_Mapa.this,
                    getApplicationContext().getPackageName() + ".provider", file);

        } catch (IOException e) {
            // On a write failure bmpUri stays null, and ShareMapa then shares without an image.
            e.printStackTrace();
        }
        return bmpUri;
    }

}
