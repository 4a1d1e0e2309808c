/*
 * Lists the addresses of the user whose id arrives in the intent and lets them make one current,
 * edit it, delete it or add a new one. onCreate reads the server base URL from a local SQLite
 * table and starts loadPageTask. That task fetches JSON through GetHttp and has JSONFile fill
 * parallel per-address arrays, then calls MontaPagina, which builds one address button and one
 * edit/delete row per entry. Clicks are decoded from view ids in btnclick and either open another
 * screen, finishing this one, or confirm and run Json_Deletar, which reloads via Refresh. The
 * steps share state through fields such as URL_WS, page, ret_info, item and itemtemp.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomMeusEnds extends Activity {

    protected TextView TextoContato;

    private ProgressDialog pd;
    /**
     * Endpoint for the next background request; onCreate points it at the address list, and each
     * delete click overwrites it with the delete endpoint for that row before the confirm dialog
     * opens.
     */
    private String URL_WS;

    /**
     * Set to SIM by JSONFile when fetching or parsing the list throws; loadPageTask clears it
     * before each run, so this initial value is never tested.
     */
    String erroconexao = "NÃO";
    /**
     * Upper-cased ret_info from the first element of the last response; on load FAILURE means no
     * addresses, on delete it means the request failed.
     */
    String ret_info = "";
    String ret_sit = "'";
    String userid = "";
    /**
     * Raw response body copied from GetHttp just before each parse.
     */
    private String page;
    /**
     * item is the row index MontaPagina is currently building, read by both button helpers;
     * itemtemp is the row index decoded from the last clicked view id.
     */
    int item = 1, itemtemp;
    /**
     * Address count reported by the server; it sizes the arrays and bounds the row loop.
     */
    int maxregativ = 1;
    String conexdb = "";
    Cursor cursor;
    String bttxt = "";
    /**
     * Parallel arrays with one slot per address; index i in each holds a field of the i-th element
     * of the response, and the view ids encode that same index.
     */
    String[] cad_pais = new String[1];
    String[] cad_cidade = new String[1];
    String[] cad_uf = new String[1];
    String[] cad_cep = new String[1];
    String[] cad_logra = new String[1];
    String[] cad_logradouro = new String[1];
    String[] cad_numero = new String[1];
    String[] cad_complemento = new String[1];
    String[] cad_sem_complemento = new String[1];
    String[] cad_referencia = new String[1];
    String[] cad_bairro = new String[1];
    String[] ecomuserendid = new String[1];
    /**
     * Id of the user's current address, compared with each row's id to pick the highlighted row.
     */
    String ecomendidatual = "";
    ProgressBar progressbar;
    ImageButton buttonVoltarPadrao;
    /**
     * Toggled once per row in MontaPagina, so successive rows see 1, 0, 1 and so on.
     */
    int color = 0;
    String msgerrodebug;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String origem = "";

    // Ids: <200 tornar atual, 200-299 editar, >=300 excluir
    View.OnClickListener btnclick = new View.OnClickListener() {
        public void onClick(View v) {

            // Ids come from the row index: row 3 gives address button 3, edit 203 and delete 303,
            // and each branch subtracts its offset to get back 3. The decoding holds only while
            // there are fewer than 200 addresses.
            int _id = v.getId();
            Log.d("WSX botao codigo ", _id + "");
            if (_id < 200) {
                itemtemp = _id;
                Log.d("WSX id do endereco", "tornar atual " + itemtemp + " ");
                TrocarEndereco();


            } else if (_id < 300) {
                itemtemp = _id - 200;
                Log.d("WSX id do endereco", itemtemp + " ");
                EcomCadEndConfFinal();


            } else {
                itemtemp = _id - 300;
                Log.d("WSX", itemtemp + " ");
                // The delete URL is built now and stored in URL_WS because the dialog's SIM
                // handler and Json_Deletar read that field later rather than the row index.
                URL_WS = conexdb + "services/ecom/ret_ecom_end_deletar.php?endid=" + ecomuserendid[itemtemp];
                Confirmar_Deletar(cad_logradouro[itemtemp]);
            }


        }
    };

    public void onCreate(Bundle dadossalvos) {
        super.onCreate(dadossalvos);
        setContentView(R.layout.ecommeusends);
        try {
            // The base server URL comes from the first row of the local config table; if that
            // fails conexdb stays empty and each request URL below is built without a base.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        // A debug string resource switches the title to the class name.
        if (msgerrodebug.equals("On"))
            setTitle("EcomMeusEnds");
         else
            setTitle("Meus Endereços");

        Log.d("WSX", "********************* ECOMMEUSENDS *****************");

        // userid and origem come from the launching intent; Refresh reuses this same intent, so a
        // reload sees the same extras.
        userid = getIntent().getStringExtra("userid");
        origem = getIntent().getStringExtra("origem") ;
        Log.d("WSX", "Origem: " + origem + " (extra)");

        Log.d("WSX", "reche_frete:  desnecessária");
        URL_WS = conexdb + "services/ecom/ret_ecom_ends.php?userid=" + userid;

        Log.d("WSX Json", URL_WS);
        // Network access and parsing happen in loadPageTask; the page itself is built only in its
        // onPostExecute.
        new loadPageTask().execute();


    }

    /**
     * Runs on the UI thread after loading; for each index from 0 to maxregativ-1 it sets item and
     * adds two children to LinearAdd, the address button and then its edit/delete row.
     */
    public void MontaPagina() {

        for (int i = 0; i < maxregativ; i++) {
            item = i;
            if (color == 1) {
                color = 0;
            } else {
                color = 1;
            }

            // Order matters: both helpers read item, and the edit/delete row must be added after
            // its address button so it sits directly under it.
            CriaBotao();
            CriaBotaoEditDel();
        }

        //botao adicionar endereço

        ImageButton buttonadd = (ImageButton) findViewById(R.id.buttonadd);
        // The add and back buttons are wired only here, after the rows, so they work once loading
        // ends, including the FAILURE case with zero rows.
        buttonadd.setVisibility(View.VISIBLE);
        buttonadd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EnderecoAdicionar();
            }
        });

        buttonVoltarPadrao = (ImageButton)findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("WSX", "Finish");

                finish();

            }
        });

    }

    /**
     * Builds the address button for row item. Example: the current address Rua A, 10, empty
     * complemento, cep 20000-000, Centro, Rio, RJ, Brasil, no referencia, id 7 gives ENDEREÇO
     * ATUAL:, then Rua A 10, 20000-000, Centro Rio RJ Brasil and Id:(7) on separate lines.
     */
    public void CriaBotao() {

        String cor = "";
        // The current address is matched by id string; only that row gets the red background and
        // white text, the rest get black text on green.
        if (ecomuserendid[item].equals(ecomendidatual)) {
            bttxt = "ENDEREÇO ATUAL:\n";
            cor = "vermelho";

        } else {
            bttxt = "";
            cor = "branco";
        }

        if (cad_logra[item].equals(""))
            bttxt = bttxt + cad_logra[item];

        bttxt = bttxt
                + cad_logradouro[item] + " "
                + cad_numero[item] + " "
                + cad_complemento[item] + "\n"
                + cad_cep[item] + "\n";


        bttxt = bttxt + cad_bairro[item] + " "
                + cad_cidade[item] + " "
                + cad_uf[item] + " "
                + cad_pais[item];
        // The referencia line is appended only when that field is not empty.
        if (!cad_referencia[item].equals(""))
            bttxt = bttxt + "\n" + cad_referencia[item];

        bttxt = bttxt + "\nId:(" + ecomuserendid[item] + ")";
        Log.d("WSX ", bttxt);
        try {

            final LinearLayout lnLayout = (LinearLayout) findViewById(R.id.LinearAdd);

            Button Botao = new Button(this, null, android.R.attr.actionDropDownStyle);
            Botao.setTransformationMethod(null);//for maiusculas/minusculas
            Botao.setText(bttxt);
            Botao.setTextSize(14);
            // RoundRectShape takes eight radii, two per corner clockwise from top-left; 12 rounds
            // the two top corners and 1 leaves the bottom nearly square so the button meets the
            // edit/delete row below.
            ShapeDrawable sd;
            //Formato do botão
            sd = new ShapeDrawable(new RoundRectShape(
                    new float[]{12, 12, 12, 12, 1, 1, 1, 1,}
                    , null, null));

            //Cor do botão
            if (cor.equals("vermelho")) {
                sd.getPaint().setColor(getResources().getColor(R.color.vermelhopalido));

                Botao.setTextColor(getApplication().getResources().getColor(R.color.branco));


            } else {
                Botao.setTextColor(getApplication().getResources().getColor(R.color.preto));

                if (color == 1) {
                    sd.getPaint().setColor(getResources().getColor(R.color.VerdePalido));
                } else {
                    sd.getPaint().setColor(getResources().getColor(R.color.VerdePalido));
                }
            }


            Botao.setBackground(sd);

            Botao.setPadding(30, 20, 30, 20);

            // The view id is the bare row index, which btnclick treats as the make-current action.
            Botao.setId(item);
            Botao.setOnClickListener(btnclick);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int screenHeight = dm.heightPixels;
            // Width is the screen width less 120 px, matching the 60 px side margins; a 1080 px
            // display gives a 960 px button. The bottom margin is 0 so the button touches its
            // edit/delete row.
            int screenWidth = dm.widthPixels - 120;
            //Define largura e altura da cortina
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(60, 50, 60, 00);

            Botao.setLayoutParams(layoutParams);
            lnLayout.addView(Botao);


        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao create botão." + e);
        }

    }//Cria botão

    /**
     * Adds a horizontal row of two image buttons for row item, edit then delete, using the same
     * red-or-green background rule as the address button.
     */
    public void CriaBotaoEditDel() {

        String cor = "";
        if (ecomuserendid[item].equals(ecomendidatual)) {
            cor = "vermelho";
        } else {
            cor = "branco";
        }

        try {

            final LinearLayout lnLayout = (LinearLayout) findViewById(R.id.LinearAdd);
            // Vertical orientation makes the address buttons and edit/delete rows stack top to
            // bottom.
            lnLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout lnLayoutEdDel = new LinearLayout(this);
            lnLayoutEdDel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            for (int a = 0; a < 2; a++) {
                //Duas imagens

                ImageButton Imagie = new ImageButton(this);

                //Formato do botão
                ShapeDrawable sd;
                // Edit rounds only its bottom-left corner (last pair of radii) and delete only its
                // bottom-right (third pair), so with the address button above they form one
                // rounded card.
                if (a == 0) {//Botão Editar
                    sd = new ShapeDrawable(new RoundRectShape(
                            new float[]{1, 1, 1, 1, 1, 1, 12, 12,}
                            , null, null));


                } else {//Botão Del
                    sd = new ShapeDrawable(new RoundRectShape(
                            new float[]{1, 1, 1, 1, 12, 12, 1, 1}
                            , null, null));


                }
                //Cor do botão
                if (cor.equals("vermelho")) {
                    sd.getPaint().setColor(getResources().getColor(R.color.vermelhopalido));

                } else {
                    if (color == 1) {
                        sd.getPaint().setColor(getResources().getColor(R.color.VerdePalido));
                    } else {
                        sd.getPaint().setColor(getResources().getColor(R.color.VerdePalido));
                    }


                }

                Imagie.setBackground(sd);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                int screenHeight = dm.heightPixels;
                // Each half is (screen width - 120) / 2 px wide and 150 px tall; on 1080 px that
                // is 480 px, and the 60 px outer margins line the pair up with the edges of the
                // address button.
                int screenWidth = (dm.widthPixels - 120) / 2;

                //Define largura e altura da cortina
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, 150);

                if (a == 0) {//Adiciona Editar
                    Imagie.setImageResource(R.drawable.edit);
                    layoutParams.setMargins(60, 0, 00, 50);

                    // Edit gets id item+200 and delete item+300; btnclick subtracts these offsets
                    // to recover the row.
                    Imagie.setId(item+200);
                } else {//Adiciona Del
                    Imagie.setImageResource(R.drawable.lixeira);
                    layoutParams.setMargins(0, 0, 60, 50);

                    Imagie.setId(item+300);
                }


                Imagie.setLayoutParams(layoutParams);
                Imagie.setOnClickListener(btnclick);

                lnLayoutEdDel.addView(Imagie);
            }

            // The finished pair is added as one child after the loop, keeping it under its own
            // address button.
            lnLayout.addView(lnLayoutEdDel);


        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao create botão." + e);
        }

    }

    /**
     * Fetches and parses the list off the UI thread, then builds the page or shows an alert back
     * on the UI thread.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // Clearing both results first stops an earlier outcome from steering this run's
            // onPostExecute.
            erroconexao = "";
            ret_info = "";
        }

        @Override
        protected Void doInBackground(String... params) {
            // JSONFile writes its results into the activity's fields, which onPostExecute reads
            // after this returns.
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            // A fetch or parse error only shows an alert, so MontaPagina never runs and the add
            // and back buttons are left unwired; FAILURE builds an empty page; otherwise the rows
            // are built.
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("", "Houve um erro ao tentar localizar seus endereços.");
            } else if (ret_info.equals("FAILURE")) {
                // FAILURE still builds the page so the add button is usable, with no address rows,
                // since the initial one-element arrays hold only null entries.
                MensagemAlerta("", "Ainda não existem endereços cadastrados. Cadastre um agora.");
                maxregativ = 0;
               MontaPagina();
            } else {
                MontaPagina();
            }
        }
    }

    /**
     * Shows a toast, closes this list and opens CadEndTroca with the chosen address id; finish
     * only schedules the close, so the lines after it still run.
     */
    public void TrocarEndereco() {
        Toast.makeText(EcomMeusEnds.this,
                "Tornando " + cad_logradouro[itemtemp] + " o seu endereço atual.",
                Toast.LENGTH_SHORT).show();

        try {
            Log.d("WSX", "Finish");
            finish();
            Intent ecomtend = new Intent(EcomMeusEnds.this, CadEndTroca.class);
            ecomtend.setAction(Intent.ACTION_MAIN);
            ecomtend.putExtra("ecomuserendid", ecomuserendid[itemtemp]);
            ecomtend.putExtra("userid", userid);
            ecomtend.putExtra("origem", "EcomMeusEnds");
            startActivity(ecomtend);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * Closes the list and opens EcomCadEndConfFinal prefilled with each stored field of row
     * itemtemp, with origem naming this screen and captacao left empty.
     */
    public void EcomCadEndConfFinal(){
        try{
            Log.d("WSX", "Finish");
            finish();
            Intent ecomcadfinal = new Intent(EcomMeusEnds.this, EcomCadEndConfFinal.class);
            ecomcadfinal.setAction(Intent.ACTION_MAIN);
            ecomcadfinal.putExtra("userid", userid);
            ecomcadfinal.putExtra("Pais", cad_pais[itemtemp]);
            ecomcadfinal.putExtra("Cidade", cad_cidade[itemtemp]);
            ecomcadfinal.putExtra("Cep", cad_cep[itemtemp]);
            ecomcadfinal.putExtra("Bairro", cad_bairro[itemtemp]);
            ecomcadfinal.putExtra("Uf", cad_uf[itemtemp]);
            ecomcadfinal.putExtra("Logradouro", cad_logradouro[itemtemp]);
            ecomcadfinal.putExtra("cad_numero", cad_numero[itemtemp]);
            ecomcadfinal.putExtra("cad_complemento", cad_complemento[itemtemp]);
            ecomcadfinal.putExtra("cad_sem_complemento", cad_sem_complemento[itemtemp]);
            ecomcadfinal.putExtra("cad_referencia", cad_referencia[itemtemp]);
            ecomcadfinal.putExtra("ecomuserendid", ecomuserendid[itemtemp]);
            ecomcadfinal.putExtra("origem", "EcomMeusEnds");
            ecomcadfinal.putExtra("captacao", "");

            startActivity(ecomcadfinal);

        } catch (Exception e) {

        }

    }

    //Deletar
    public void Confirmar_Deletar(String logradouro) {
        //
        //Popup de confirmação DELETAR
        //
        AlertDialog.Builder builder = new AlertDialog.Builder(EcomMeusEnds.this, R.style.EcomStyledDialog);
        // Asks for confirmation naming the street; only SIM starts the delete, against the URL_WS
        // that btnclick already set.
        builder.setTitle("Aviso");
        builder.setMessage("Você quer excluir o endereço '" + logradouro + "' ?");
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("SIM",
                new DialogInterface.OnClickListener() {//Evento do botão SIM

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No local array is changed here; after a successful delete the list is
                        // rebuilt from the server by Refresh.
                        new Json_Deletar().execute(URL_WS);

                    }
                });
        builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {//Evento do botão NÃO.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Exibo a Popup
        builder.show();
    }

    /**
     * Performs a blocking HTTP GET in its constructor and leaves the body in page; it is only
     * built inside doInBackground, which keeps the request off the UI thread as Android requires
     * for network access.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String url) throws Exception {
            BufferedReader bufferReader = null;
            try {
                HttpClient cliente = new DefaultHttpClient();
                cliente.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = cliente.execute(request);
                bufferReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer stringBuilder = new StringBuffer("");
                String line;
                // Each line is re-joined with the platform line separator, so the body keeps its
                // line breaks.
                String LS = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while ((line = bufferReader.readLine()) != null) {
                    stringBuilder.append(line + LS);
                    Log.d("GetHttp", stringBuilder.toString());
                }

                bufferReader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = stringBuilder.toString();
            } catch (Exception e) {
                // Errors are logged, not rethrown, so a failed request leaves page at its empty
                // default for the caller to parse.
                Log.e("GetHttp", e.toString());
            } finally {
                // Closes the reader again here in case the read loop threw before the close above.
                if (bufferReader != null) {
                    try {
                        bufferReader.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Sends the delete request off the UI thread and, unless the response reports FAILURE,
     * restarts the activity to show the updated list.
     */
    public class Json_Deletar extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d("WSX Json", URL_WS);
            Json_Deleta_Endereco(URL_WS);

            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }
            // Any ret_info other than FAILURE, including values that are neither SUCCESS nor
            // FAILURE, counts as done and triggers Refresh.
            if (ret_info.equals("FAILURE")) {
                MensagemAlerta("", "Houve um erro ao excluir este endereço do seu cadastro");
            } else {
                Refresh();
            }
        }

    }

    /**
     * Reads only ret_info from the first element of retorno and stores it upper-cased; any network
     * or parse error, including an empty retorno array, sets FAILURE so the caller shows the
     * delete error.
     */
    private void Json_Deleta_Endereco(String URL) {
        try {
            page = (new GetHttp(URL)).page;
            //{"retorno": [{"ret_info":"SUCCESS","ret_msg": "success","ret_sit": "0"}]}

            JSONObject json2 = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray rota = json2.getJSONArray("retorno");

            String info;

            JSONObject obj = (JSONObject) new JSONTokener(rota.getString(0)).nextValue();
            info = obj.getString("ret_info");
            info = info.toUpperCase();
            ret_info = info;

            Log.d("WS", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSX", e.toString());
            ret_info = "FAILURE";
        }

    } //Deletar

    /**
     * Restarts this screen with its original intent and no transition animation, so onCreate
     * reloads the list from the server with the same userid and origem.
     */
    public void Refresh() {

        Intent refresh = getIntent();
        refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Log.d("WSX", "Finish");
        finish();
        startActivity(refresh);


    }

    /**
     * Parses the list response, whose retorno array holds one object per address, the first also
     * carrying maxregativ, ret_info and ret_sit. Any exception, such as a non-numeric maxregativ
     * or a missing field, sets erroconexao to SIM.
     */
    private void JSONFile(String URL) {
        try {
            page = (new GetHttp(URL)).page;
            //{"retorno": [{"ret_info":"SUCCESS","ret_msg": "success","ret_sit": "0"}]}

            JSONObject json2 = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray rota = json2.getJSONArray("retorno");

            String info;

            JSONObject obj = (JSONObject) new JSONTokener(rota.getString(0)).nextValue();

            // maxregativ is set before ret_info is checked, so on FAILURE it keeps the server
            // value while the arrays keep their initial length of 1; the page load then resets it
            // to zero before MontaPagina.
            maxregativ = Integer.valueOf(obj.getString("maxregativ"));

            info = obj.getString("ret_info");
            info = info.toUpperCase();
            ret_info = info;

            ret_sit = obj.getString("ret_sit");


            // Only SUCCESS replaces the arrays; they are sized by maxregativ while the loop runs
            // over rota.length(), so more elements than maxregativ throw and end up as a
            // connection error.
            if (ret_info.equals("SUCCESS")) {

                cad_pais = new String[maxregativ];
                cad_cidade = new String[maxregativ];
                cad_uf = new String[maxregativ];
                cad_logra = new String[maxregativ];
                cad_logradouro = new String[maxregativ];
                cad_numero = new String[maxregativ];
                cad_complemento = new String[maxregativ];
                cad_sem_complemento = new String[maxregativ];
                cad_referencia = new String[maxregativ];
                cad_bairro = new String[maxregativ];
                cad_cep = new String[maxregativ];
                ecomuserendid = new String[maxregativ];
                for (int i = 0; i < rota.length(); i++) {
                    JSONObject robj = (JSONObject) new JSONTokener(rota.getString(i)).nextValue();
                    cad_pais[i] = robj.getString("cad_pais");
                    cad_cidade[i] = robj.getString("cad_cidade");
                    cad_uf[i] = robj.getString("cad_uf");
                    cad_logra[i] = robj.getString("cad_logra");
                    cad_logradouro[i] = robj.getString("cad_logradouro");
                    cad_numero[i] = robj.getString("cad_numero");
                    cad_complemento[i] = robj.getString("cad_complemento");
                    cad_sem_complemento[i] = robj.getString("cad_sem_complemento");
                    cad_referencia[i] = robj.getString("cad_referencia");
                    cad_bairro[i] = robj.getString("cad_bairro");
                    cad_cep[i] = robj.getString("cad_cep");
                    ecomuserendid[i] = robj.getString("ecomuserendid");
                    // idatual is read from every element, so the value in the last one is what
                    // remains.
                    ecomendidatual = robj.getString("idatual");

                }
            }
            Log.d("WS", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erroconexao = "SIM";
        }

    }

    /**
     * Closes the list and opens CadEndOpcoes for the same user to add an address.
     */
    public void EnderecoAdicionar() {
        try {
            Log.d("WSX", "Finish");
            finish();
            Intent ecomtend = new Intent(EcomMeusEnds.this, CadEndOpcoes.class);
            ecomtend.setAction(Intent.ACTION_MAIN);
            ecomtend.putExtra("userid", userid);
            ecomtend.putExtra("origem", "EcomMeusEnds");
            startActivity(ecomtend);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * Shows a plain dialog whose ok button has no listener, so pressing it only dismisses the
     * dialog; several callers pass an empty title.
     */
    public void MensagemAlerta(String titulo, String mensagem) {
        AlertDialog.Builder popup = new AlertDialog.Builder(EcomMeusEnds.this);
        popup.setTitle(titulo);
        popup.setMessage(mensagem);
        popup.setNeutralButton("ok", null);
        popup.show();
    }
}
