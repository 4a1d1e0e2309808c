/*
 * Shows an advertiser's list of opening hours from a web service, and lets the user delete an
 * entry or open the editor to change one or add one. onCreate reads the service base URL from the
 * local SQLite config table, then TaskJsonLerPre starts a worker thread that fetches and parses
 * the list into parallel arrays before MontaPagina builds the rows on the UI thread. Delete taps
 * go through a confirmation dialog and a second worker request, then the activity restarts itself
 * to reload. Row count, arrays, selected index, URL_WS and ret_info are fields shared between the
 * worker threads and UI callbacks, and one static loading dialog spans both requests.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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

/**
 * The screen keeps no adapter; rows are plain views added to R.id.LinearAdd, and a view's id alone
 * identifies which row and action a tap means.
 */
public class AdmHorarios extends Activity {
    protected TextView Opcao;
    protected TextView TextoContato;
    ProgressBar progressbar;
    Cursor cursor;

    String ret_info,ret_sit,itemacao,userid;
    private ProgressDialog pd;

    String erroconexao ="NÃO";
    int contador =1;
    int item=1;
    int itemtemp;
    String bttxt="";
    String msgerrodebug;

    private String URL_WS;
    private String page;
    private final static String TAG = "WSX ADMHORARIOS";

    /**
     * Starts at 1, not 0, so Sair writes texto1='1' if it runs before a read has set the real
     * count.
     */
    int maxregativ = 1;

    /**
     * Parallel arrays: index i in every array describes the same entry, and item and itemtemp are
     * indexes into them.
     */
    private String[] cad_id,cad_dia_semana,cad_celula,cad_hora_abrir,cad_hora_fechar;

    ImageButton buttonADD;

    /**
     * Base URL prefix for every service call; it stays empty if the config query fails, and the
     * relative URL that results makes new URL throw, so the read ends in falhaLer.
     */
    String conexdb="";
    String btn;
    /**
     * Toggled once per row to alternate row backgrounds.
     */
    int color = 0;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;

    Animation animation;
    String origem = "";
    String codcli = "";
    String codclipromo="";
    int resume = 0;
    ImageButton buttonVoltarPadrao;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admhorarios);

        // One animation instance is reused by every button on the screen.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_press_animation);
        try {
            // Only the first row of config is read, via moveToFirst.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config",null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }finally{
            bancodados.close();
        }

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // Debug/Modo operacional
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        // The msgerrodebug resource switches the title between the class name and the user-facing
        // label.
        if (msgerrodebug.equals("On"))
        {
            setTitle("AdmHorarios");
        }
        else
        {
            setTitle("Horários");
        }

        Log.d("WSX ACTITIVY","********************* ADMHORARIOS *****************");

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);

        // These extras are forwarded unchanged to both services and to the editor activity.
        codcli = getIntent().getStringExtra("codcli");
        codclipromo = getIntent().getStringExtra("codclipromo");

        userid= getIntent().getStringExtra("userid");

        origem = getIntent().getStringExtra("origem");
        Log.d("WSX origem",origem);

        TextoContato = (TextView) findViewById(R.id.Instrucoes);
        TextoContato.setGravity(Gravity.CENTER_HORIZONTAL);

        buttonADD = (ImageButton) findViewById(R.id.buttonadd);

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(view -> {
            buttonVoltarPadrao.startAnimation(animation);
            Sair();
        });
        // The list is fetched as soon as the views are bound; no cached copy is shown first.
        TaskJsonLerPre();
    }

    /**
     * Records in temp_varios whether any hours exist before closing: texto1 is '1' unless the last
     * read returned maxregativ 0. The UPDATE has no WHERE clause, so every row of temp_varios gets
     * the values.
     */
    public void Sair() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            String AtualizarTabela = "UPDATE temp_varios SET "+
                    "texto='update_horario'," +
                    "texto1='1'";
            if(maxregativ==0) {
                AtualizarTabela = "UPDATE temp_varios SET texto='update_horario',texto1='0'";
            }
            bancodados.execSQL(AtualizarTabela);
            Log.d("WSX",AtualizarTabela);
        } finally {
            bancodados.close();
        }
        finish();
    }

    public void TaskJsonLerPre() {
        progressbar.setVisibility(View.VISIBLE);
        // The query values are concatenated as they are; the base conexdb must already end with
        // the path separator for the service path to join correctly.
        URL_WS = conexdb + "services/adm/adm_anunciante_horario_ler.php"+
                "?userid=" + userid+
                "&codcli=" + codcli+
                "&cli=" + codclipromo;
        Log.d(TAG, "TaskJsonLerPre URL_WS: " + URL_WS);
        loadDataWithMessage(this, "Aguarde...");
        TaskJsonLerNovo(URL_WS);
    }

    /**
     * Runs the read request off the UI thread with 30-second connect and read timeouts. Any
     * outcome other than a parsed 200 response routes to falhaLer, and the finally block closes
     * the reader and disconnects in both cases.
     */
    private void TaskJsonLerNovo(String urlWs) {
        new Thread(() -> {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String jsonData = null;

            try {
                URL url = new URL(urlWs);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(30000); // Timeout para conexão (em milissegundos)
                urlConnection.setReadTimeout(30000);    // Timeout para leitura de dados (em milissegundos)

                int responseCode = urlConnection.getResponseCode();
                // Only HTTP 200 is treated as data; redirects and errors go straight to falhaLer.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder jsonBuilder = new StringBuilder();
                    String line;

                    // readLine drops line breaks, which JSON parsing does not need.
                    while ((line = reader.readLine()) != null) {
                        jsonBuilder.append(line);
                    }
                    jsonData = jsonBuilder.toString();
                    // Parsing still happens on this worker thread; UI work is handed over with
                    // runOnUiThread only after the fields are filled.
                    processarJsonLer(jsonData); // Processa o JSON ainda nesta thread
                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    falhaLer();
                }

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                falhaLer();

            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                falhaLer();

            } finally {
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

    /**
     * Expects an object whose array "retorno" holds strings that each contain a JSON object, so
     * each element is read with getString and then tokenized. The first element carries maxregativ
     * and ret_info, and element i carries the fields for entry i.
     */
    private void processarJsonLer(String jsonData) {
        try {
            // Preset so a parse failure leaves ret_info at FAILURE.
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray Jarray = jsonObject.getJSONArray("retorno");

            JSONObject jsonobject = (JSONObject) new JSONTokener(Jarray.getString(0)).nextValue();
            // Integer.valueOf throws NumberFormatException on a non-numeric value, which escapes
            // the JSONException catch and reaches falhaLer through the worker thread's catch.
            maxregativ = Integer.valueOf(jsonobject.getString("maxregativ"));
            ret_info = jsonobject.getString("ret_info");

            // With 0 entries the arrays are not allocated, and MontaPagina's loop does not run, so
            // they are never read.
            if (maxregativ > 0) {
                // Inicializar arrays com o tamanho necessário
                cad_id = new String[maxregativ];
                cad_dia_semana = new String[maxregativ];
                cad_hora_abrir = new String[maxregativ];
                cad_hora_fechar = new String[maxregativ];
                cad_celula = new String[maxregativ];

                // Preencher os arrays com os dados do JSON
                for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject jsonObj = (JSONObject) new JSONTokener(Jarray.getString(i)).nextValue();

                    cad_id[i] = jsonObj.getString("id");
                    cad_dia_semana[i] = jsonObj.getString("dia_semana");
                    cad_hora_fechar[i] = jsonObj.getString("hora_fechar");
                    cad_hora_abrir[i] = jsonObj.getString("hora_abrir");
                    cad_celula[i] = jsonObj.getString("celula");
                }
            }

            // Atualiza a UI na thread principal
            runOnUiThread(() -> TaskJsonLerPostExecute());

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            falhaLer();
        }
    }

    /**
     * Shows only the error. MontaPagina is not called, so the add button is neither made visible
     * nor given a listener here.
     */
    private void falhaLer() {
        runOnUiThread(() -> {
            closeLoadingDialog();
            progressbar.setVisibility(View.GONE);
            MensagemAlerta("", "Houve um erro ao buscar os horários do seu cadastro");
        });
    }

    /**
     * Runs on the UI thread after a successful parse; it hides the loading indicators before the
     * rows are added.
     */
    public void TaskJsonLerPostExecute() {
        closeLoadingDialog();
        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }
        MontaPagina();

    }

    /**
     * Builds, for each entry, a text button followed by a row with edit and delete icons, then
     * wires the add button to the empty editor.
     */
    public void MontaPagina (){
        if(maxregativ>0) {
            TextoContato.setText("Edite ou Apague um horário.\nAdicione horário com o botão (+)");
        } else {
            TextoContato.setText("Você ainda não informou seu horário de funcionamento.\nAdicione no botão (+)");
        }

        Log.d("WSX ","itens "+maxregativ);

        for(int i=0;i<maxregativ;i++){
            // CriaBotao and CriaBotaoEditDel read the row index from this field instead of a
            // parameter, so it must be set before each pair of calls.
            item=i;

            // The flip happens before the first row, so rows 0, 1 and 2 get color 1, 0 and 1:
            // grey, white, grey.
            if(color==1){color=0;}else{color=1;}

            // create botão
            CriaBotao();
            CriaBotaoEditDel();
        }

        // This local shadows the field of the same name, which was already bound to the same view
        // in onCreate.
        ImageButton buttonADD = (ImageButton) findViewById(R.id.buttonadd);
        buttonADD.setVisibility(View.VISIBLE);
        buttonADD.setOnClickListener(view -> {
            buttonADD.startAnimation(animation);
            Horario_Editar_novo();
        });
    }

    public void CriaBotao() {
        // The button label is the celula text for the current item.
        bttxt = cad_celula[item];
        Log.d("WSX ","criando botao "+bttxt);

        try {
            LinearLayout llay = (LinearLayout) findViewById(R.id.LinearAdd);

            Button button = new Button(this, null, android.R.attr.borderlessButtonStyle);
            // With no transformation method the label is not forced to upper case, as button
            // styles otherwise may do.
            button.setTransformationMethod(null);
            button.setText(bttxt);
            button.setTextSize(20);

            if(color==1) {
                button.setBackgroundColor(getResources().getColor(R.color.greysuperlight));
            }else{
                button.setBackgroundColor(getResources().getColor(R.color.branco));
            }
            button.setTextColor(getApplication().getResources().getColor(R.color.preto));
            // The id is the row index itself; row 2 gets id 2, and its edit and delete icons get
            // 202 and 302. The three id ranges stay separate only while item is below 100.
            button.setId(item);
            button.setOnClickListener(btnclick);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 25, 0, 0);
            button.setLayoutParams(lp);

            llay.addView(button);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao create botão." + e);
        }
    }

    public void CriaBotaoEditDel() {

        try {
            LinearLayout llayIMG = (LinearLayout) findViewById(R.id.LinearAdd);
            // Vertical orientation stacks each text button above its icon row.
            llayIMG.setOrientation(LinearLayout.VERTICAL);

            LinearLayout row = new LinearLayout(this);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            for (int j=0;j<2;j++){
                ImageButton b = new ImageButton(this);

                // Fixed 350 by 150 pixel icons with a 50-pixel bottom gap that separates one entry
                // from the next.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(350, 150);
                lp.setMargins(0, 0, 0, 50);
                b.setLayoutParams(lp);
                if (color == 1) {
                    b.setBackgroundColor(getResources().getColor(R.color.greysuperlight));
                } else {
                    b.setBackgroundColor(getResources().getColor(R.color.branco));
                }

                b.setOnClickListener(btnclick);
                if (j==0){
                    b.setImageResource(R.drawable.edit);
                    // Offset 200 marks edit and offset 300 marks delete, which btnclick reverses
                    // by subtraction.
                    b.setId(item+200);
                } else {
                    b.setImageResource(R.drawable.lixeira);
                    b.setId(item+300);
                }
                row.addView(b);
            }
            llayIMG.addView(row);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao create botão." + e);
        }
    }

    // Ids < 200: linha do horário; 200..299: editar; >= 300: apagar
    private View.OnClickListener btnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // For example, id 302 falls in the last branch, so itemtemp is 2 and entry 2 is
            // deleted.
            int id = v.getId();
            v.startAnimation(animation);
            Log.d("WSX botao codigo ", ""+id);

            if(id < 200) {
                // Tapping the text button only records the index; no screen or request follows.
                itemtemp = id;
                Log.d("WSX id do endereco","tornar atual "+itemtemp+" ");
            } else if(id < 300) {
                itemtemp = id - 200;
                Log.d("WSX id do endereco",itemtemp+" ");
                Horario_Editar();
            } else {
                itemtemp = id - 300;
                Log.d("WSX",itemtemp+" ");
                // The delete URL is built now and kept in URL_WS, then used only if the user
                // confirms in Confirmar_Deletar.
                URL_WS = conexdb + "services/adm/adm_anunciante_horario_deletar.php"+
                        "?id=" + cad_id[itemtemp]+
                        "&userid=" + userid+
                        "&codcli=" + codcli+
                        "&cli=" + codclipromo;
                Log.d("WSX",URL_WS);
                Confirmar_Deletar();
            }
        }
    };

    public void Confirmar_Deletar(){

        AlertDialog.Builder dialog = new AlertDialog.Builder(AdmHorarios.this, R.style.EcomStyledDialog);
        dialog.setTitle("Aviso");
        dialog.setMessage("Você quer excluir este horário ?");
        dialog.setIcon(R.drawable.ecomalerta);
        // Only SIM sends the delete request; NÃO just cancels the dialog.
        dialog.setPositiveButton("SIM", (dialog1, which) -> TaskJsonApagarPre());
        dialog.setNegativeButton("NÃO", (dialog12, which) -> dialog12.cancel());
        dialog.show();
    }

    public void TaskJsonApagarPre() {
        Log.d(TAG, "TaskJsonApagarPre URL_WS: " + URL_WS);
        loadDataWithMessage(this, "Aguarde...");
        TaskJsonApagarNovo(URL_WS);
    }

    /**
     * Same request pattern as TaskJsonLerNovo, but every failure path goes to falhaApagar.
     */
    private void TaskJsonApagarNovo(String urlWs) {
        new Thread(() -> {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String jsonData = null;

            try {
                URL url = new URL(urlWs);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(30000); // Timeout para conexão (em milissegundos)
                urlConnection.setReadTimeout(30000);    // Timeout para leitura de dados (em milissegundos)

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder jsonBuilder = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        jsonBuilder.append(line);
                    }
                    jsonData = jsonBuilder.toString();
                    processarJsonApagar(jsonData); // Processa o JSON ainda nesta thread
                } else {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    falhaApagar();
                }

            } catch (SocketTimeoutException e) {
                Log.i(TAG, "Timeout ao ler o InputStream", e);
                falhaApagar();

            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                falhaApagar();
            } finally {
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

    /**
     * Only ret_info is read; any value other than FAILURE counts as success in
     * TaskJsonApagarPostExecute.
     */
    private void processarJsonApagar(String jsonData) {
        try {
            ret_info = "FAILURE";
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray Jarray = jsonObject.getJSONArray("retorno");

            JSONObject jsonobject = (JSONObject) new JSONTokener(Jarray.getString(0)).nextValue();
            ret_info = jsonobject.getString("ret_info");

            // Atualiza a UI na thread principal
            runOnUiThread(() -> TaskJsonApagarPostExecute());

        } catch (JSONException e) {
            Log.e(TAG, "Erro ao analisar o JSON", e);
            falhaApagar();
        }
    }

    /**
     * Failures reuse the normal completion path, forcing ret_info to FAILURE so the error message
     * is shown.
     */
    private void falhaApagar() {
        ret_info = "FAILURE";
        runOnUiThread(() -> TaskJsonApagarPostExecute());
    }

    public void TaskJsonApagarPostExecute() {
        closeLoadingDialog();
        if (progressbar.isShown()) {
            progressbar.setVisibility(View.GONE);
        }
        // A successful delete reloads the list instead of removing the row views in place.
        if (ret_info.equals("FAILURE")) {
            MensagemAlerta("", "Houve um erro ao excluir este horário do seu cadastro");
        } else {
            Refresh();
        }
    }

    /**
     * Restarts the activity with its own intent, so the same extras are reused and onCreate
     * fetches the list again; the no-animation flag hides the transition.
     */
    public void Refresh(){
        Intent t = getIntent();
        t.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(t);
    }

    public void Horario_Editar(){
        try
        {
            // The list activity finishes before the editor starts, so the editor does not return
            // to this instance.
            finish();
            Intent t = new Intent(AdmHorarios.this, AdmHorariosEditar.class);
            t.setAction(Intent.ACTION_MAIN);
            t.putExtra("codcli",codcli);
            t.putExtra("codclipromo",codclipromo);
            t.putExtra("userid",userid);
            t.putExtra("origem","AdmHorarios");
            // Passes the tapped entry's values from the parallel arrays at index itemtemp.
            t.putExtra("id",cad_id[itemtemp]);
            t.putExtra("dia_semana",cad_dia_semana[itemtemp]);
            t.putExtra("hora_abrir",cad_hora_abrir[itemtemp]);
            t.putExtra("hora_fechar",cad_hora_fechar[itemtemp]);
            startActivity(t);
        }
        catch (Exception e)
        {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    public void Horario_Editar_novo(){
        try
        {
            finish();
            Intent t = new Intent(AdmHorarios.this, AdmHorariosEditar.class);
            t.setAction(Intent.ACTION_MAIN);
            t.putExtra("codcli",codcli);
            t.putExtra("codclipromo",codclipromo);
            t.putExtra("userid",userid);
            t.putExtra("origem","AdmHorarios");
            // A new entry is sent as id "0" and dia_semana "0" with empty hours, instead of values
            // from a row.
            t.putExtra("id","0");
            t.putExtra("dia_semana","0");
            t.putExtra("hora_abrir","");
            t.putExtra("hora_fechar","");
            startActivity(t);
        }
        catch (Exception e)
        {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    public void MensagemAlerta(String tit,String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(tit);
        dialog.setMessage(msg);
        // The neutral button has no listener, so it only closes the dialog.
        dialog.setNeutralButton("ok", null);
        dialog.show();
    }

    /**
     * Static, so one reference is shared by all instances; each loadDataWithMessage call replaces
     * it without dismissing a dialog already shown.
     */
    private static AlertDialog loadingDialog;

    public static void loadDataWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Not cancelable, so the user cannot dismiss it while a request is running; only
        // closeLoadingDialog removes it.
        builder.setCancelable(false);

        loadingDialog = builder.create();
        loadingDialog.show();
    }

    public static void closeLoadingDialog() {
        // Does nothing when no dialog was created or it is already dismissed, so the read and
        // delete callbacks can each call it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
