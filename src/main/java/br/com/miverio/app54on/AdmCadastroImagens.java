/*
 * On start it reads the service base address and upload limits from the local database named by
 * nomebanco and the guide code from the user database, then Ler fetches the post and MontaPagina
 * shows it. Network work runs on plain threads and returns to the UI thread through runOnUiThread.
 * enviar does the HTTP call, and processarJson copies the reply into ret_info, ret_msg, materiaid,
 * ordem, legenda and img, which later requests and Texto read. A single static loading dialog is
 * shown before each request and closed when its result reaches the UI thread.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The picture of one of the advertiser's posts ("matérias"), or of its logo when materiaid is "0";
 * materiaid "-1" is a new post, which the server creates with its first photo or its first text.
 * Shows the current picture and caption, sends a photo picked from the gallery (compressed as the
 * dashboard's upload_preferences say) and opens AdmMateriasTexto for the caption and text, which
 * comes back here. A sent photo asks Home_Anunciante to reload (adm_home.fotos = '1').
 */
public class AdmCadastroImagens extends Activity {

    private static final String TAG = "WSX AdmCadastroImagens";
    private static final int SELECT_PICTURE = 1;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    Cursor cursor;
    String conexdb = "";
    String codguia = "";
    String andautonum = "";
    String gsosuserid = "";
    String codcli = "";
    String codclipromo = "";
    /**
     * Replaced by the intent extra in onCreate; a reply that carries materiaid replaces it, so
     * later reads and uploads address the post the server returned.
     */
    String materiaid = "-1";
    /**
     * Stays "-1" until a read reply supplies it; Texto then sends editar "N".
     */
    String ordem = "-1";
    String legenda = "";
    String img = "";
    String ret_info = "";
    String ret_msg = "";
    /**
     * Defaults used when upload_preferences has no row: with compressfrom and maxfileupload at
     * "0", Enviar neither compresses nor refuses, because both tests need a value above zero.
     */
    String compressor = "1", compressfrom = "0", maxfileupload = "0";
    TextView titulo, leg;
    ImageView imagem;
    /**
     * Static, so one reference is held for every instance; each loadDataWithMessage replaces it,
     * and closeLoadingDialog closes only the latest one.
     */
    private static AlertDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WSX ACTITIVY", "********************* AdmCadastroImagens");
        setContentView(R.layout.admcadastroimagens);

        Intent it = getIntent();
        andautonum = it.getStringExtra("andautonum");
        gsosuserid = it.getStringExtra("gsosuserid");
        codcli = it.getStringExtra("codcli");
        codclipromo = it.getStringExtra("codclipromo");
        materiaid = it.getStringExtra("materiaid");

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            // written by Home_Anunciante from the server's answer
            cursor = bancodados.rawQuery("select compressor,compressfrom,maxfileupload from upload_preferences", null);
            // Without a row the defaults above stay in force.
            if (cursor.moveToFirst()) {
                compressor = cursor.getString(cursor.getColumnIndexOrThrow("compressor"));
                compressfrom = cursor.getString(cursor.getColumnIndexOrThrow("compressfrom"));
                maxfileupload = cursor.getString(cursor.getColumnIndexOrThrow("maxfileupload"));
            }
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        try {
            bancodados = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            // codguia stays "" when the user database has no config row.
            cursor = bancodados.rawQuery("SELECT guia FROM config", null);
            if (cursor.moveToFirst()) codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
        } finally {
            bancodados.close();
        }

        titulo = findViewById(R.id.titulo);
        leg = findViewById(R.id.legenda);
        imagem = findViewById(R.id.imagem);
        // "0" selects the logo, "-1" a new post, and any other id an existing post.
        titulo.setText(materiaid.equals("0") ? "Logotipo" : materiaid.equals("-1") ? "Nova matéria" : "Matéria");

        ImageButton buttonVoltarPadrao = findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(v -> finish());
        Button bt_foto = findViewById(R.id.bt_foto);
        bt_foto.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Escolha a foto"), SELECT_PICTURE);
        });
        Button bt_texto = findViewById(R.id.bt_texto);
        bt_texto.setOnClickListener(v -> Texto());

        // Called after the views are found, because MontaPagina writes into them.
        Ler();
    }

    public void Ler() {
        String url = conexdb + "services/adm/adm_materia_imagens_ler.php?userid=" + gsosuserid + "&cli=" + codclipromo
                + "&codcli=" + codcli + "&andautonum=" + andautonum + "&materiaid=" + materiaid + "&codguia=" + codguia;
        // Shown before the thread starts and closed on the UI thread in both outcomes.
        loadDataWithMessage(this, "Aguarde...");
        new Thread(() -> {
            // A null photo makes enviar do a plain GET.
            processarJson(enviar(url, null));
            runOnUiThread(() -> {
                closeLoadingDialog();
                if (ret_info.equals("SUCCESS")) {
                    MontaPagina();
                } else {
                    MensagemAlerta("Houve um erro ao buscar os dados.");
                }
            });
        }).start();
    }

    public void MontaPagina() {
        leg.setText(legenda.equals("") ? "(sem legenda)" : legenda);
        if (img.equals("")) {
            imagem.setImageResource(R.drawable.dstimgna80x80noimage);
        } else {
            // Glide shows a waiting picture while loading and the no-image picture if the URL
            // cannot be loaded.
            Glide.with(this).load(img).placeholder(R.drawable.aguarde_imagem).error(R.drawable.dstimgna80x80noimage).into(imagem);
        }
    }

    /** The caption and text screen; it starts this screen again when it is closed. */
    public void Texto() {
        // Finishing first means the text screen returns by starting a new instance, which reads
        // the post again in onCreate.
        finish();
        Intent intent = new Intent(this, AdmMateriasTexto.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("ordem", ordem);
        intent.putExtra("codcli", codcli);
        intent.putExtra("codclipromo", codclipromo);
        intent.putExtra("userid", gsosuserid);
        intent.putExtra("andautonum", andautonum);
        intent.putExtra("codguia", codguia);
        // editar becomes "S" once a read has supplied the post's ordem.
        intent.putExtra("editar", ordem.equals("-1") ? "N" : "S");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick with a URI starts an upload; a cancel is ignored.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Enviar(data.getData());
        }
    }

    /**
     * Sends the picked photo as the multipart field "myFile". Above compressfrom KB (compressor
     * "1") it is sent as a JPEG at quality 80; above maxfileupload KB (when set) it is refused.
     */
    public void Enviar(Uri uri) {
        loadDataWithMessage(this, "Enviando foto...");
        new Thread(() -> {
            String erro = "";
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                // The whole picture is held in memory so its size can be checked in bytes.
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                byte[] foto = buf.toByteArray();
                // Example with compressfrom "300": a 500 KB file, 512000 > 307200 bytes, is
                // decoded and re-encoded as JPEG at quality 80, while a 200 KB file is sent as it
                // is; if decoding gives null, the original bytes are kept.
                if (compressor.equals("1") && Integer.parseInt(compressfrom) > 0 && foto.length > Integer.parseInt(compressfrom) * 1024) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(foto, 0, foto.length);
                    if (bmp != null) {
                        buf.reset();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 80, buf);
                        foto = buf.toByteArray();
                    }
                }
                // Example with maxfileupload "2000": a result above 2048000 bytes is refused
                // before any request; a non-numeric setting throws and ends in the catch below.
                if (Integer.parseInt(maxfileupload) > 0 && foto.length > Integer.parseInt(maxfileupload) * 1024) {
                    erro = "A foto é maior que " + maxfileupload + " KB.";
                } else {
                    String url = conexdb + "services/adm/savetofilemateria.php?userid=" + gsosuserid + "&cli=" + codclipromo
                            + "&codcli=" + codcli + "&andautonum=" + andautonum + "&materiaid=" + materiaid + "&codguia=" + codguia;
                    processarJson(enviar(url, foto));
                    // The server's own message is preferred, and a generic one is used when it is
                    // empty.
                    if (!ret_info.equals("SUCCESS")) erro = ret_msg.equals("") ? "Houve um erro ao enviar a foto." : ret_msg;
                }
            } catch (Exception e) {
                Log.i(TAG, "Erro ao ler a foto", e);
                erro = "Não foi possível ler a foto.";
            }
            // Copied into a final local because the UI lambda below cannot capture the reassigned
            // erro.
            String msgerro = erro;
            runOnUiThread(() -> {
                closeLoadingDialog();
                if (msgerro.equals("")) {
                    // the dashboard reloads its sections when it is shown again
                    bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
                    bancodados.execSQL("UPDATE adm_home SET fotos='1'");
                    bancodados.close();
                    // Reads again, so the new picture shows and, for a new post, the id from the
                    // upload reply is used.
                    Ler();
                } else {
                    MensagemAlerta(msgerro);
                }
            });
        }).start();
    }

    /** A GET, or a multipart POST of the photo when there is one; "" on any error. */
    private String enviar(String getUrl, byte[] foto) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl).openConnection();
            // Waits up to 30 s to connect and 60 s for the reply.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            if (foto != null) {
                // The current time in the boundary makes it differ between uploads.
                String boundary = "*****" + System.currentTimeMillis() + "*****";
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.writeBytes("--" + boundary + "\r\n");
                // The part always carries the file name Materia.jpg, whatever the picture's
                // format.
                out.writeBytes("Content-Disposition: form-data; name=\"myFile\";filename=\"Materia.jpg\"\r\n\r\n");
                out.write(foto);
                out.writeBytes("\r\n--" + boundary + "--\r\n");
                out.flush();
                out.close();
            }
            // Any status other than 200 returns "", which processarJson turns into FAILURE.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "Erro na requisição HTTP, Código: " + connection.getResponseCode());
                return "";
            }
            StringBuilder result = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) result.append(line);
            }
            return result.toString();
        } catch (Exception e) {
            Log.i(TAG, "Erro ao acessar o JSON", e);
            return "";
        } finally {
            // Runs on every path, including the early returns.
            if (connection != null) connection.disconnect();
        }
    }

    /** Reads ri and msg; a read also brings the post's ordem, caption and picture, an upload its id. */
    private void processarJson(String jsonStr) {
        // Reset before parsing, so an empty or malformed reply leaves FAILURE with an empty
        // message.
        ret_info = "FAILURE";
        ret_msg = "";
        try {
            JSONArray vetorret = new JSONObject(jsonStr).getJSONArray("retorno");
            for (int i = 0; i < vetorret.length(); i++) {
                JSONObject json = (JSONObject) new JSONTokener(vetorret.getString(i)).nextValue();
                ret_info = json.getString("ri");
                ret_msg = json.optString("msg");
                // The current value is the default, so fields that a reply leaves out keep their
                // values; with several elements, the last one wins.
                materiaid = json.optString("materiaid", materiaid);
                ordem = json.optString("ordem", ordem);
                legenda = json.optString("leg", legenda);
                img = json.optString("img", img);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
        }
    }

    public void MensagemAlerta(String mensagem) {
        // Uses the app's EcomStyledDialog theme, unlike the loading dialog.
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        mAlertDialog.setMessage(mensagem);
        mAlertDialog.setNeutralButton("ok", null);
        mAlertDialog.show();
    }

    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Not cancellable, so the user cannot close it while the request runs; only
        // closeLoadingDialog does.
        builder.setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    public static void closeLoadingDialog() {
        // The null check covers a call made before any dialog has been created.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
