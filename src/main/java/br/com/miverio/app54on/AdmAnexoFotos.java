/*
 * Lets an administrator attach photos of a paper contract to contract docnumero. On start it reads
 * the service base address from the config table of one local database and the admin name from the
 * login table of another, then Json_Anexos fetches the current attachment list with a GET. Each
 * photo is either written by the camera into a new app file or copied there from a picked image,
 * and UploadArq posts it to the send service, whose reply refreshes the same list. Both background
 * tasks write the shared fields erroconexao, ret_info, ret_msg and anexos through LerRetorno, and
 * their onPostExecute reads them on the UI thread. URL_WS is set just before each task starts,
 * because both tasks read it.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**********************************************************************************************
 * Propósito - Administrador fotografa (ou escolhe na galeria) o contrato em papel e envia as
 *             fotos como anexos do contrato docnumero
 * Serviço - adm_anexo_ler.php adm_anexo_enviar.php
 *********************************************************************************************/
public class AdmAnexoFotos extends Activity {

    Cursor cursor;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;

    /**
     * Base address of the services, read in onCreate; each request URL is built by appending a
     * service path and query to it.
     */
    String conexdb = "";
    String nomeadmin = "";
    /**
     * Filled from the starting intent's extras; foto is not read from a file here, it is only
     * passed on in the send URL.
     */
    String foto, docnumero, codclipromo, userid, origem;

    String URL_WS;
    /**
     * "SIM" marks a failed request or an unreadable reply; each task resets it to "" in
     * onPreExecute.
     */
    String erroconexao = "";
    String ret_info = "";
    String ret_msg = "";
    String anexos = "";

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    static final int TIRAR_FOTO = 1;
    static final int SELECIONAR_FOTO = 2;
    /**
     * The photo to send: the camera writes into it, or the picked picture is copied into it.
     */
    File imageFile;

    TextView txt_titulo, txt_anexos;
    ProgressBar progressbar;
    Button buttonfoto, buttongaleria, buttonconcluir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admanexofotos);

        // Reads the first config row; on any failure conexdb stays "" and only a debug line is
        // logged.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("select free5 from login", null);
            // The admin name is taken only when login has exactly one row; otherwise it stays ""
            // in the title.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
            }
        } catch (Exception e) {
            Log.d("WSX", "Erro ao ler login");
        } finally {
            bancodadosusuario.close();
        }
        Log.d("WSX ACTITIVY", "********************* AdmAnexoFotos ********************** ");

        Intent it = getIntent();
        foto = it.getStringExtra("foto");
        docnumero = it.getStringExtra("docnumero");
        codclipromo = it.getStringExtra("codclipromo");
        userid = it.getStringExtra("userid");
        origem = it.getStringExtra("origem");

        // The string resource msgerrodebug set to "On" selects a title that shows the screen's
        // name.
        if (getResources().getString(R.string.msgerrodebug).equals("On")) setTitle("AdmAnexoFotos " + nomeadmin);
        else setTitle("ADM: " + nomeadmin);

        txt_titulo = (TextView) findViewById(R.id.titulo);
        txt_anexos = (TextView) findViewById(R.id.anexos);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        buttonfoto = (Button) findViewById(R.id.buttonfoto);
        buttongaleria = (Button) findViewById(R.id.buttongaleria);
        buttonconcluir = (Button) findViewById(R.id.buttonconcluir);
        txt_titulo.setText("Contrato no. " + docnumero);

        buttonfoto.setOnClickListener(v -> TirarFoto());
        buttongaleria.setOnClickListener(v -> AbrirGaleria());
        buttonconcluir.setOnClickListener(v -> finish());

        // Each value goes through urlParam, so a docnumero of 12/3 is sent as cto=12%2F3.
        URL_WS = conexdb + "services/adm/adm_anexo_ler.php?userid=" + urlParam(userid) + "&cli=" + urlParam(codclipromo)
                + "&cto=" + urlParam(docnumero);
        // Started last, because its onPostExecute uses progressbar and txt_anexos, found above.
        new Json_Anexos().execute();
    }

    /**
     * String.valueOf turns a missing (null) extra into the text "null" before encoding; an
     * encoding failure yields "".
     */
    private static String urlParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Names are cto_<docnumero>_<milliseconds>.jpg, so several photos of the same contract get
     * distinct files.
     */
    File NovoArquivo() {
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
        dir.mkdirs();
        return new File(dir, "cto_" + docnumero + "_" + System.currentTimeMillis() + ".jpg");
    }

    public void TirarFoto() {
        try {
            imageFile = NovoArquivo();
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app; the camera gets this content URI, and the flag below lets it
            // write there.
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, TIRAR_FOTO);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível abrir a câmera. " + e);
        }
    }

    public void AbrirGaleria() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick which app supplies the image.
        startActivityForResult(Intent.createChooser(intent, "Selecione a foto do contrato"), SELECIONAR_FOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera or gallery activity ends here, and nothing is sent.
        if (resultCode != RESULT_OK) return;
        // Only the gallery result needs copying; a camera result has already been written into
        // imageFile, so it goes straight on to the upload.
        if (requestCode == SELECIONAR_FOTO && data != null && data.getData() != null) {
            // The picked picture is copied to a file of the app, as the camera's is written to one.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                imageFile = NovoArquivo();
                try (OutputStream out = new FileOutputStream(imageFile)) {
                    byte[] buf = new byte[8192];
                    // Copies in 8 KB blocks until read reports the end of the stream.
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            } catch (Exception e) {
                MensagemAlerta("Erro", "Não foi possível ler a foto. " + e);
                // Returns so that a failed or partial copy is never uploaded.
                return;
            }
        } else if (requestCode != TIRAR_FOTO) {
            return;
        }
        // The contract data travels in the query string; the photo itself goes in the POST body.
        URL_WS = conexdb + "services/adm/adm_anexo_enviar.php?foto=" + urlParam(foto) + "&cto=" + urlParam(docnumero)
                + "&cli=" + urlParam(codclipromo) + "&userid=" + urlParam(userid) + "&origem=" + urlParam(origem);
        // UploadArq takes imageFile when it is created, so a later photo does not change the file
        // of this upload.
        new UploadArq().execute();
    }

    /** Reads the reply {"retorno":[{ret_info, ret_msg, anexos}]}; the last element wins. */
    void LerRetorno(String page) {
        try {
            JSONObject root = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray arr = root.getJSONArray("retorno");
            for (int i = 0; i < arr.length(); i++) {
                // Each element is read as a string and parsed again, so an element may be a JSON
                // object or a string holding one; a missing key jumps to the catch and keeps what
                // earlier elements set.
                JSONObject o = (JSONObject) new JSONTokener(arr.getString(i)).nextValue();
                ret_info = o.getString("ret_info");
                ret_msg = o.getString("ret_msg");
                anexos = o.getString("anexos");
            }
        } catch (Exception e) {
            Log.d("WSX", " erro " + e);
            // An empty page, as GetHttp leaves on failure, also fails to parse and ends here.
            erroconexao = "SIM";
        }
    }

    void MostrarAnexos() {
        // An empty list from the server shows a fixed notice instead of a blank view.
        txt_anexos.setText(anexos.equals("") ? "Nenhuma foto anexada." : anexos);
    }

    public class Json_Anexos extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            erroconexao = "";
            // Preset so that a reply lacking SUCCESS falls to the branch that shows ret_msg.
            ret_info = "Failure";
        }

        @Override
        protected Void doInBackground(Void... v) {
            Log.d("WSX Json", URL_WS);
            LerRetorno(new GetHttp(URL_WS).page);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressbar.setVisibility(View.GONE);
            // A connection or parse error is checked first; only then is the server's own result
            // read.
            if (erroconexao.equals("SIM")) MensagemAlerta("Erro", "Houve um erro ao ler os anexos. Tente novamente.");
            else if (ret_info.equals("SUCCESS")) MostrarAnexos();
            else MensagemAlerta("Erro", ret_msg);
        }
    }

    /** Sends imageFile as multipart field myFile, as the other upload screens do. */
    public class UploadArq extends AsyncTask<Void, Void, Void> {
        /**
         * Captured here, on the UI thread, when execute is called from onActivityResult.
         */
        File sourceFile = imageFile;

        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            // Disabled so that no second photo can start another upload that would write the same
            // shared reply fields.
            buttonfoto.setEnabled(false);
            buttongaleria.setEnabled(false);
            erroconexao = "";
            ret_info = "Failure";
        }

        @Override
        protected Void doInBackground(Void... v) {
            String boundary = "*****", lineEnd = "\r\n";
            // The file is opened first; a missing or unreadable file goes to the catch and sets
            // erroconexao.
            try (InputStream in = new java.io.FileInputStream(sourceFile)) {
                HttpURLConnection conn = (HttpURLConnection) new URL(URL_WS).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes("--" + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"myFile\";filename=\"" + sourceFile.getName() + "\"" + lineEnd);
                dos.writeBytes(lineEnd);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) dos.write(buf, 0, n);
                dos.writeBytes(lineEnd + "--" + boundary + "--" + lineEnd);
                dos.flush();
                dos.close();
                StringBuilder sb = new StringBuilder();
                // Reply lines are joined without separators before LerRetorno parses them.
                BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                for (String line; (line = r.readLine()) != null; ) sb.append(line);
                r.close();
                LerRetorno(sb.toString());
            } catch (Exception e) {
                Log.e("WSX", "Upload: " + e);
                erroconexao = "SIM";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressbar.setVisibility(View.GONE);
            // Re-enabled in every outcome, so a failed upload can be retried.
            buttonfoto.setEnabled(true);
            buttongaleria.setEnabled(true);
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Erro", "Erro ao enviar a foto. Tente novamente.");
            } else if (ret_info.equals("SUCCESS")) {
                Toast.makeText(AdmAnexoFotos.this, "Foto enviada", Toast.LENGTH_SHORT).show();
                MostrarAnexos();
            } else {
                MensagemAlerta("Erro", ret_msg);
            }
        }
    }

    /**
     * Shows a dialog with a single button that only closes it.
     */
    public void MensagemAlerta(String titulo, String mensa) {
        AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
        mensagem.setTitle(titulo);
        mensagem.setMessage(mensa);
        mensagem.setNeutralButton("ok", null);
        mensagem.show();
    }

    /**
     * Performs the GET inside its constructor, so it must be built off the UI thread, as in
     * doInBackground; page stays "" on any error.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) {
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                // Each line is kept with a trailing newline, which JSON parsing ignores.
                for (String line; (line = in.readLine()) != null; ) sb.append(line).append('\n');
                in.close();
                page = sb.toString();
            } catch (Exception e) {
                Log.d("GetHttp", e.toString());
            }
        }
    }
}
