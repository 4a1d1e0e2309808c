/*
 * Shows one coupon of the advertiser, or the template choice for a new one, using GET services
 * under the base URL read from the local config table. onCreate reads the extras and conexdb and
 * records docid and codcli in temp_varios. With docid "0" it hides the picture and buttons and
 * runs JsonTask("T") to fill a three-column grid of templates. Otherwise it loads the coupon's
 * thumbnail, and its buttons either open the designer or, after confirmation, run JsonTask("A"). A
 * successful delete records indexlista in temp_varios and closes the screen. URL_WS, ret_info,
 * instrucoes and templatelist are shared between the task's background step and the UI thread.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One coupon of the advertiser. The designer (Home_Anunciante_Voucher_Layout) takes the coupon
 * from temp_varios (texto = docid, texto1 = entidadeid), so they are written here first. A new
 * coupon (docid "0") starts from a template picked in the grid (the "000" tile is a blank one);
 * an existing one shows its picture, opens the designer or is deleted, in which case temp_varios
 * numero = indexlista tells the list which row to remove.
 */
public class Home_Anunciante_Voucher_Editar extends Activity {

    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    Cursor cursor;
    String conexdb = "";
    String userid = "";
    String codcli = "";
    String codclipromo = "";
    String docid = "0";
    /**
     * Row of this coupon in the list that opened it, 0 when the extra is missing; written to
     * temp_varios only after a delete.
     */
    int indexlista = 0;
    String ret_info = "";
    /**
     * Instructions "it" from the first row of the template reply, shown above the grid.
     */
    String instrucoes = "";
    String erroconexao = "";
    /**
     * Request URL, set before each JsonTask starts; the task reads this field, not its params.
     */
    String URL_WS = "";
    /**
     * Filled by T on the background thread and handed to the adapter on the UI thread; nothing
     * clears it, and T runs once per onCreate.
     */
    private final List<Home_Anunciante_Voucher_Templates_Adapter_Model> templatelist = new ArrayList<>();
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WSX ACTITIVY", "********************* Home_Anunciante_Voucher_Editar");
        setContentView(R.layout.homeanunciantevouchereditar);

        userid = getIntent().getStringExtra("gsosuserid");
        codcli = getIntent().getStringExtra("codcli");
        codclipromo = getIntent().getStringExtra("codclipromo");
        docid = getIntent().getStringExtra("docid");
        indexlista = getIntent().getIntExtra("indexlista", 0);

        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            // The UPDATE has no WHERE, so it writes docid and codcli into every row of
            // temp_varios. It sits in the try after the config read, so it is skipped when that
            // read fails.
            bancodados.execSQL("UPDATE temp_varios SET texto=?, texto1=?", new Object[]{docid, codcli});
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        pd = new ProgressDialog(this, R.style.EcomStyledDialog);
        ImageButton buttonVoltarPadrao = findViewById(R.id.buttonvoltarpadrao);
        // Back only finishes, returning to whatever started this screen.
        buttonVoltarPadrao.setOnClickListener(v -> finish());
        TextView titulo = findViewById(R.id.titulo);
        ImageView imagem = findViewById(R.id.imagem);
        Button bt_layout = findViewById(R.id.bt_layout);
        Button bt_apagar = findViewById(R.id.bt_apagar);

        if (docid.equals("0")) {
            titulo.setText("Novo cupom: escolha um modelo");
            imagem.setVisibility(View.GONE);
            bt_layout.setVisibility(View.GONE);
            bt_apagar.setVisibility(View.GONE);
            // The template request is sent with an empty filtro.
            URL_WS = conexdb + "services/adm/voucher_imgfundo.php?userid=" + userid + "&filtro=";
            new JsonTask("T").execute();
        } else {
            titulo.setText("Cupom " + docid);
            // Memory and disk caching are both off, so each opening downloads the thumbnail again;
            // the wait image shows meanwhile, and the coupon icon shows if the load fails.
            Glide.with(this).load("http://www.app-host.example/voucher/arquivos/vouchers/thumbs/" + docid + ".jpg")
                    .placeholder(R.drawable.aguarde_imagem).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.voucherico).into(imagem);
            bt_layout.setOnClickListener(v -> {
                Intent intent = new Intent(this, Home_Anunciante_Voucher_Layout.class);
                intent.putExtra("imgtroca", "");
                intent.putExtra("templateid", "");
                intent.putExtra("comando", "EDITAR");
                startActivity(intent);
                // Finishing after starting the designer takes this screen off the back stack, so
                // leaving the designer does not return here.
                finish();
            });
            bt_apagar.setOnClickListener(v -> {
                AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
                alerta.setMessage("Apagar este cupom?");
                // Only SIM builds the delete URL and runs A; NÃO just closes the dialog.
                alerta.setPositiveButton("SIM", (dialog, i) -> {
                    URL_WS = conexdb + "services/adm/voucher_apagar.php?userid=" + userid + "&cli=" + codclipromo + "&codcli=" + codcli + "&docid=" + docid;
                    new JsonTask("A").execute();
                });
                alerta.setNegativeButton("NÃO", null);
                alerta.show();
            });
        }
    }

    /** T reads the templates, A deletes the coupon. */
    public class JsonTask extends AsyncTask<String, Void, Void> {
        final String acao;

        JsonTask(String acao) {
            this.acao = acao;
        }

        @Override
        protected void onPreExecute() {
            // Status and error flag are cleared so an earlier task's result can't carry over.
            erroconexao = "";
            ret_info = "";
            pd.setMessage("Aguarde...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                GetHttp app = new GetHttp(URL_WS);
                // The body must be a JSON object whose retorno array holds each row as JSON text;
                // an empty body from a failed GetHttp or any other shape throws and sets
                // erroconexao.
                JSONArray retornoArray = ((JSONObject) new JSONTokener(app.page).nextValue()).getJSONArray("retorno");
                for (int i = 0; i < retornoArray.length(); i++) {
                    JSONObject o = (JSONObject) new JSONTokener(retornoArray.getString(i)).nextValue();
                    // Only row 0 carries the status and the instructions, and that status governs
                    // every row after it.
                    if (i == 0) {
                        ret_info = o.getString("ri");
                        instrucoes = o.optString("it");
                    }
                    // Every row, row 0 included, becomes a template once row 0 said SUCCESS, so
                    // each row needs id, nome, img and novo. A missing key throws, and the whole
                    // reply then counts as a connection error.
                    if (acao.equals("T") && ret_info.equals("SUCCESS")) {
                        templatelist.add(new Home_Anunciante_Voucher_Templates_Adapter_Model(o.getString("id"), o.getString("nome"), o.getString("img"), o.getString("novo")));
                    }
                }
            } catch (Exception e) {
                Log.d("WSX", e.toString());
                erroconexao = "SIM";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null) pd.dismiss();
            if (erroconexao.equals("SIM") || !ret_info.equals("SUCCESS")) {
                // Any failure shows the same generic text; the server's message is not read here.
                MensagemAlerta("Houve um erro, tente novamente.");
            } else if (acao.equals("T")) {
                ((TextView) findViewById(R.id.instrucoes)).setText(instrucoes);
                // The blank tile goes in at position 0, before the server's templates, with no
                // image and novo "0"; five templates from the server make six tiles.
                templatelist.add(0, new Home_Anunciante_Voucher_Templates_Adapter_Model("000", "Em branco", "", "0"));
                RecyclerView recyclerView = findViewById(R.id.recyclerViewTemplates);
                // Three columns, so those six tiles fill two rows.
                recyclerView.setLayoutManager(new GridLayoutManager(Home_Anunciante_Voucher_Editar.this, 3));
                recyclerView.setAdapter(new Home_Anunciante_Voucher_Templates_Adapter(templatelist));
            } else {
                // After a delete, numero is set to this coupon's row in every temp_varios row,
                // e.g. indexlista 4 gives SET numero=4. The value is an int, so it goes into the
                // SQL without quotes.
                bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
                bancodados.execSQL("UPDATE temp_varios SET numero=" + indexlista);
                bancodados.close();
                finish();
            }
        }
    }

    /**
     * A plain notice with a single ok button; it does not close the screen.
     */
    public void MensagemAlerta(String texto) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alertDialogBuilder.setMessage(texto);
        alertDialogBuilder.setNeutralButton("ok", null);
        alertDialogBuilder.show();
    }

    /** A blocking GET; page stays empty on any error. */
    class GetHttp {
        public String page = "";

        @SuppressWarnings("deprecation")
        public GetHttp(String URL) {
            try {
                // Each request gets its own client, with the user agent set to "android".
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setURI(new URI(URL));
                HttpResponse response = client.execute(request);
                try (BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()))) {
                    StringBuilder sb = new StringBuilder();
                    // The body is rebuilt line by line, each line followed by '\n'.
                    for (String line; (line = in.readLine()) != null; ) sb.append(line).append('\n');
                    page = sb.toString();
                }
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            }
        }
    }
}
