/*
 * Shows the current picture of one shop record and replaces it with one picked from the gallery or
 * taken with the camera. onCreate reads the portal base address and the shop id from the local
 * MiveRio database, then loads the picture with Glide. Both sources end in onActivityResult with
 * imageFile holding the bytes. That method builds URL_WS, and UploadArq posts the file, fills
 * ret_info and msg, and on SUCCESS reloads the picture. The uploaded file name and the displayed
 * picture both come from NomeArquivo, so they always match.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Photo of a shop record: the product (prefix "p"), option item ("ps"), category ("cat") or
 * manufacturer ("fab") whose id comes in the extra produtoid; foto is the photo number. The shop
 * pictures are named prefix + id + "_" + foto + ".jpg" under R.string.urlimglojas, as the buyer
 * screens read them. A picture from the gallery or the camera is sent to the portal as a
 * multipart POST, in the same way Home_Anunciante_Voucher_Layout sends its files.
 */
public class EcomAdmEnviarFotos extends Activity {

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    Cursor cursor;
    /**
     * Portal base address from config.conexdb. If the read fails it stays "", URL_WS then has no
     * protocol, and the upload ends in FAILURE.
     */
    String conexdb = "";
    /**
     * Set only when ecomlojistaadmin has exactly one row; otherwise it is sent as an empty lojaid
     * parameter.
     */
    String lojaid = "";
    String produtoid;
    String prefix;
    /**
     * Photo number, 1 when the extra is absent.
     */
    int foto;
    String URL_WS;
    /**
     * Filled by UploadArq.doInBackground from the reply's r and msg fields, then read on the UI
     * thread in onPostExecute.
     */
    String ret_info = "";
    String msg = "";
    /**
     * Local copy of the picture to send. It is the camera's output file or the gallery copy in the
     * cache directory.
     */
    File imageFile;
    ProgressBar progressbar;
    ImageView imagem;

    /**
     * Request codes that onActivityResult uses to tell the gallery result from the camera result.
     */
    static final int SELECT_PICTURES = 0;
    static final int TAKE_PICTURE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmenviarfotos);
        Log.d("WSX ACTITIVY", "********************* EcomAdmEnviarFotos");

        produtoid = getIntent().getStringExtra("produtoid");
        prefix = getIntent().getStringExtra("prefix");
        foto = getIntent().getIntExtra("foto", 1);

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            cursor = bancodados.rawQuery("SELECT ecomlojaid FROM ecomlojistaadmin", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
            }
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // Any prefix other than ps, cat or fab is labelled as a product.
        String tipo = "Produto";
        if (prefix.equals("ps")) tipo = "Item da opção";
        if (prefix.equals("cat")) tipo = "Categoria";
        if (prefix.equals("fab")) tipo = "Fabricante";
        setTitle("FOTO");
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(tipo + " ID " + produtoid + " - foto " + foto);

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        imagem = (ImageView) findViewById(R.id.imagem);

        ImageButton buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { finish(); }
        });
        Button buttonGaleria = (Button) findViewById(R.id.buttonGaleria);
        buttonGaleria.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { AbrirGaleria(); }
        });
        Button buttonCamera = (Button) findViewById(R.id.buttonCamera);
        buttonCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { TirarFoto(); }
        });

        MostrarFoto();
    }

    public String NomeArquivo() {
        // For example, prefix "cat", produtoid "7" and foto 2 give "cat7_2.jpg".
        return prefix + produtoid + "_" + foto + ".jpg";
    }

    public void MostrarFoto() {
        String imagemurl = getString(R.string.urlimglojas) + NomeArquivo();
        Log.d("WSX", "Foto atual: " + imagemurl);
        // Both Glide caches are skipped so that after an upload the same URL fetches the new
        // picture, not the one shown before.
        Glide.with(this)
                .load(imagemurl)
                .placeholder(R.drawable.dstimgna80x80)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.dstimgna)
                .into(imagem);
    }

    public void AbrirGaleria() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Escolha a foto"), SELECT_PICTURES);
    }

    public void TirarFoto() {
        try {
            // The camera writes to this fixed file, replacing any earlier capture. FileProvider
            // shares it under the authority package name + ".provider", and the write grant lets
            // the camera app fill it.
            imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "foto_envio.jpg");
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível abrir a câmera.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves the current picture and imageFile as they are.
        if (resultCode != RESULT_OK) return;
        if (requestCode == SELECT_PICTURES && data != null && data.getData() != null) {
            // The picked picture is copied to a file, so any content provider will do.
            try {
                // The same file name is reused each time, so only the latest pick is kept.
                imageFile = new File(getCacheDir(), "foto_envio.jpg");
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(imageFile);
                // Copies in 8192-byte chunks until a read returns no bytes.
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                in.close();
                out.close();
            } catch (Exception e) {
                MensagemAlerta("Erro", "Não foi possível ler a foto escolhida.");
                return;
            }
        }
        if (requestCode == SELECT_PICTURES || requestCode == TAKE_PICTURE) {
            // A missing or empty file, such as a capture that wrote nothing, stops here before any
            // request is made.
            if (imageFile == null || !imageFile.isFile() || imageFile.length() == 0) {
                MensagemAlerta("Aviso", "Nenhuma foto foi recebida.");
                return;
            }
            // The query carries the shop, record and photo. For example,
            // ?lojaid=3&prefix=p&id=12&foto=1 targets product 12, photo 1.
            URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_foto_enviar.php?lojaid=" + lojaid
                    + "&prefix=" + prefix + "&id=" + produtoid + "&foto=" + foto;
            Log.d("WSX URL", URL_WS);
            new UploadArq().execute();
        }
    }

    public void MensagemAlerta(String titulo, String texto) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialogo.setTitle(titulo);
        dialogo.setMessage(texto);
        dialogo.setNeutralButton("ok", null);
        dialogo.show();
    }

    private class UploadArq extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // Cleared before each upload so that a SUCCESS or message left by an earlier upload is
            // not shown again.
            ret_info = "";
            msg = "";
        }

        @Override
        protected Void doInBackground(Void... params) {
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(URL_WS).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The boundary declared here must match the "--" + boundary line written before
                // the file part and the closing "--" + boundary + "--" after it.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                // The part is named myFile and carries the same name that NomeArquivo gives the
                // picture MostrarFoto loads.
                dos.writeBytes("Content-Disposition: form-data; name=\"myFile\";filename=\"" + NomeArquivo() + "\"" + lineEnd);
                dos.writeBytes(lineEnd);
                FileInputStream fileInputStream = new FileInputStream(imageFile);
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = fileInputStream.read(buffer)) > 0) dos.write(buffer, 0, bytesRead);
                fileInputStream.close();
                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                dos.flush();
                dos.close();

                // Waits for the server's reply. An HTTP error status makes getInputStream throw,
                // which ends in FAILURE.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) sb.append(line);
                reader.close();

                // The reply is an object whose retorno array holds, as its first element, a string
                // that itself contains the JSON object with r and msg. A reply of any other shape
                // throws and counts as FAILURE.
                JSONArray retorno = ((JSONObject) new JSONTokener(sb.toString()).nextValue()).getJSONArray("retorno");
                JSONObject json = (JSONObject) new JSONTokener(retorno.getString(0)).nextValue();
                ret_info = json.getString("r");
                msg = json.getString("msg");
            } catch (Exception e) {
                Log.e("WSX", "Upload: " + e.toString());
                // msg keeps whatever was set before the failure, usually "", so the alert falls
                // back to its generic text.
                ret_info = "FAILURE";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressbar.setVisibility(View.GONE);
            // Anything other than the exact string "SUCCESS" counts as a failed upload.
            if (ret_info.equals("SUCCESS")) {
                Toast.makeText(EcomAdmEnviarFotos.this, "Foto enviada.", Toast.LENGTH_SHORT).show();
                MostrarFoto();
            } else {
                MensagemAlerta("Oops!", msg.equals("") ? "Erro ao enviar a foto." : msg);
            }
        }
    }
}
