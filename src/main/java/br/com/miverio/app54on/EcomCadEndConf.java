/*
 * Shows the user's delivery address fetched from a web service and lets them confirm it, edit it
 * or choose another. onCreate reads the service base address (conexdb) and the recheck_frete flag
 * from the local MiveRio SQLite database, then starts TaskJson. TaskJson's background step builds
 * the request and calls JSONFile, which uses GetHttp for the GET and copies the reply into the
 * cad_* and id fields. onPostExecute runs on the UI thread: it sends incomplete addresses straight
 * to the editor screen and then calls MontaPagina to fill the views and wire the three buttons.
 * Confirming stores ecomuserendid in pedido_usuario, while changing the address sets recheck_frete
 * and opens the address options screen.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class EcomCadEndConf extends Activity {
    /**
     * Read from the launching Intent; lojaid defaults to 0 when absent and is only forwarded to
     * the editor screen.
     */
    int lojaid;
    String origem, userid;

    String nome;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    String activity_origem = "EcomCadEndConf";
    /**
     * erroconexao is a text flag that stays "NÃO" until JSONFile fails and sets it to "SIM".
     * ret_info keeps "Failure" unless the reply overwrites it, so a reply with no elements never
     * triggers the completeness checks.
     */
    String ret_info = "Failure", texto = "", email = "", erroconexao = "NÃO";
    String ret_erro = "", cad_cep = "", cad_uf = "", cad_cidade = "", cad_logra = "";
    /**
     * Filled by JSONFile from the service reply. They stay empty strings when the reply has no
     * elements, and MontaPagina then shows blank lines. cad_sem_complemento is compared with the
     * texts "True" and "False".
     */
    String cad_logradouro = "", cad_numero = "", cad_complemento = "", cad_sem_complemento = "", cad_bairro = "", cad_referencia = "", erro = "";
    /**
     * ecomuserendid comes from the reply and is what Sair writes locally; editar becomes "SIM"
     * when the address needs completing.
     */
    String ecomuserid, ecomuserendid, editar = "N", conexdb = "", recheck_frete = "";

    String msgerrodebug, msgadm, msgaviso, acaoseguinte;
    ImageButton buttonVoltarPadrao;
    TextView Texto, end1, end2, end3, end4, end5;

    Button button;
    ProgressBar progressbar;
    private String URL_WS, page;

    private ProgressDialog pd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomcadendconf);


        Log.d("WSX", "********************* EcomCadEndConf");

        lojaid = getIntent().getIntExtra("lojaid", 0);
        userid = getIntent().getStringExtra("userid");
        origem = getIntent().getStringExtra("origem");
        Log.d("WSX", "Origem: " + origem + " (Extra)");


        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        // recheck_frete is only read when temporaria has exactly one row; with zero or several
        // rows it stays empty. Here the value is only logged.
        cursor = bancodados.rawQuery("select recheck_frete from temporaria", null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            recheck_frete = cursor.getString(cursor.getColumnIndexOrThrow("recheck_frete"));
        }
        Log.d("WSX", "recheck_frete: " + recheck_frete);


        // conexdb must be read before TaskJson starts, because doInBackground prefixes it to the
        // service path. If config is empty or the query fails, the error is only logged and
        // conexdb stays empty.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE,
                    null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));


        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }


        setTitle(" Carregando ...");

        // The msgerrodebug string resource switches the title: "On" shows the class name, and any
        // other value shows the user-facing title.
        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        if (msgerrodebug.equals("On")) {
            setTitle("EcomCadEndConf");
        } else {
            setTitle("Endereço de Entrega");
        }


        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Voltar();
            }
        });


        // The fetch runs off the UI thread; the views are filled only after it finishes, in
        // onPostExecute.
        TaskJson tarefa = new TaskJson();
        tarefa.execute();


    }


    @Override
    public void onBackPressed() {
        Voltar();
    }

    /**
     * Only closes this screen; both the back key and the connection-error dialog end here.
     */
    public void Voltar() {
        finish();
    }


    private class TaskJson extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(progressbar.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, so this step only sets fields through JSONFile; touching
            // views is left to onPostExecute.
            URL_WS = conexdb + "services/ecom/ret_ecom_cad_end_conf.php?userid=" + userid;
            Log.d("WSX", URL_WS);
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            // On a fetch or parse error, the alert's OK closes the screen and MontaPagina is
            // skipped.
            if (erroconexao.equals("SIM")) {
                MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.");
                return;
            } else {
                // The completeness checks apply only to a successful reply. Example: number "120",
                // complement "" and cad_sem_complemento "False" send the user to the editor. The
                // same address with "True" stays here and shows the no-complement note.
                if (ret_info.equals("Success")) {
                    if (cad_numero.equals("")) {
                        editar = "SIM";
                    }
                    if (cad_complemento.equals("") && cad_sem_complemento.equals("False")) {
                        editar = "SIM";
                    }
                    if (editar.equals("SIM")) {
                        EcomCadEndConfEditar();
                    }
                }
            }
            // Reached for every outcome except the connection error, including right after
            // EcomCadEndConfEditar has finished this activity.
            MontaPagina();
        }
    }


    /**
     * Fills the labels from the cad_* fields and reveals the three action buttons. Listeners are
     * attached here rather than in onCreate, so the buttons only act once data has arrived.
     */
    public void MontaPagina() {
        end1 = (TextView) findViewById(R.id.texto);
        end1.setText("ENDEREÇO PARA ENTREGA:");

        // end1 is reused: first for the heading view, then for the street-and-number line.
        end1 = (TextView) findViewById(R.id.end1);
        end1.setText(cad_logradouro + " " + cad_numero);

        end2 = (TextView) findViewById(R.id.end2);
        if (cad_sem_complemento.equals("True")) {
            end2.setText("(Endereço sem Complemento)");
        } else {
            end2.setText(cad_complemento);
        }


        end3 = (TextView) findViewById(R.id.end3);
        end3.setText("Bairro:" + cad_bairro + " CEP: " + cad_cep);

        end4 = (TextView) findViewById(R.id.end4);
        end4.setText("Cidade:" + cad_cidade);

        end5 = (TextView) findViewById(R.id.end5);
        end5.setText("Referência: " + cad_referencia);


        Texto = (TextView) findViewById(R.id.buttonConfirmar);
        Texto.setVisibility(View.VISIBLE);


        Texto = (TextView) findViewById(R.id.buttonEditar);
        Texto.setVisibility(View.VISIBLE);

        Texto = (TextView) findViewById(R.id.buttonTrocar);
        Texto.setVisibility(View.VISIBLE);


        addListenerOnButton();
    }

    /**
     * Confirms the shown address. The update has no where clause, so every pedido_usuario row gets
     * this ecomuserendid. A database error is only logged, and the screen still closes.
     */
    public void Sair() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            bancodados.execSQL("update pedido_usuario set ecomuserendid=?", new Object[]{ecomuserendid});

            Log.d("WSX", activity_origem + " update pedido_usuario set ecomuserendid=" + ecomuserendid);
        } catch (Exception e) {
            Log.d("WSX erro", activity_origem + e.toString());
        } finally {
            bancodados.close();
        }

        finish();
        Log.d("WSX", "Volta necessariamente para EcomPedidoCheck agora...");


    }

    /**
     * Marks freight for recalculation in temporaria before opening the address options screen. If
     * the write fails it is only logged, and navigation proceeds. origem is fixed to this class
     * name, and lojaid is not passed on.
     */
    public void CadEndOpcoes() {

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            bancodados.execSQL("update temporaria set recheck_frete='True'");
            Log.d("WSX", "update temporaria set recheck_frete='True'");
        } catch (Exception e) {
            Log.e("WSX", activity_origem + " " + e.toString());
        } finally {
            bancodados.close();
        }

        // finish() only schedules the close, so starting the next activity afterwards still works.
        finish();
        try {
            Intent telaNova = new Intent(this, CadEndOpcoes.class);
            telaNova.setAction(Intent.ACTION_MAIN);
            telaNova.putExtra("userid", userid);
            telaNova.putExtra("origem", "EcomCadEndConf");
            startActivity(telaNova);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }

    }


    /**
     * Opens the editor with the same userid, origem and lojaid this screen received, and closes
     * this one. It is used both by the automatic completeness check and by the Editar button.
     */
    public void EcomCadEndConfEditar() {
        finish();
        try {
            Intent telaNova = new Intent(this, EcomCadEndConfEditar.class);
            telaNova.setAction(Intent.ACTION_MAIN);
            telaNova.putExtra("userid", userid);
            telaNova.putExtra("origem", origem);
            telaNova.putExtra("lojaid", lojaid);
            startActivity(telaNova);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }

    }


    /**
     * Performs a blocking GET in its constructor and leaves the body in page, so it must be built
     * off the UI thread. Failures inside are logged and page stays empty instead of the error
     * propagating.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String _serverAddress) throws Exception {
            HttpClient httpclient;
            HttpGet httpget;
            HttpResponse httpresponse;
            BufferedReader in = null;
            try {
                //Usar o Apache HTTP
                httpclient = new DefaultHttpClient();
                // Seta o User-Agent
                httpclient.getParams().setParameter("http.useragent", "android");

                httpget = new HttpGet();
                httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
                httpget.setURI(new URI(_serverAddress));
                httpresponse = httpclient.execute(httpget);
                // Analisar as resposta
                in = new BufferedReader(new InputStreamReader(
                        httpresponse.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Each line is re-joined with the platform separator, so the body keeps its line
                // breaks.
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());

                }
                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();

            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("GetHttp", e.toString());
                    }
                }
            }
        }
    }


    /**
     * Fields are overwritten for each element, so with several elements in retorno the last one
     * wins; an empty array leaves all defaults. A missing key, a non-object top level or an HTTP
     * failure lands in the catch and sets erroconexao. Fields assigned from earlier keys keep
     * their values.
     */
    private void JSONFile(String yourURL) {
        try {
            //Enviar solicitacao GET e começar a obter as respostas usando JSONTokenizer
            page = new GetHttp(yourURL).page;


            JSONObject mainObject = (JSONObject) new JSONTokener(page)
                    .nextValue();


            JSONArray jArray = mainObject.getJSONArray("retorno");
            for (int i = 0; i < jArray.length(); i++) {

                // Each element is read as a string and parsed again, so it may be either a nested
                // object or a string holding JSON object text.
                JSONObject parentObject = (JSONObject) new JSONTokener(
                        jArray.getString(i)).nextValue();

                ret_info = parentObject.getString("ret_info");
                ret_erro = parentObject.getString("ret_erro");

                cad_uf = parentObject.getString("cad_uf");
                cad_cep = parentObject.getString("cad_cep");
                cad_cidade = parentObject.getString("cad_cidade");
                cad_logra = parentObject.getString("cad_logra");
                cad_logradouro = parentObject.getString("cad_logradouro");
                cad_numero = parentObject.getString("cad_numero");
                cad_complemento = parentObject.getString("cad_complemento");
                cad_sem_complemento = parentObject.getString("cad_sem_complemento");
                cad_bairro = parentObject.getString("cad_bairro");
                cad_referencia = parentObject.getString("cad_referencia");

                ecomuserendid = parentObject.getString("ecomuserendid");
                ecomuserid = parentObject.getString("ecomuserid");

                Log.d("WSX", "userID " + userid);
                Log.d("WSX", "ecomuserID " + ecomuserid);
                Log.d("WSX", "ecomuserendid " + ecomuserendid);
                Log.d("WSX", "cad_sem_complemento " + cad_sem_complemento);

            }
            Log.d("WS", "Sincronizado com sucesso");

        } catch (Exception e) {
            Log.e("WSX", "ERRO JSON  " + e.toString());
            erroconexao = "SIM";
        }
    }


    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.buttonEditar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EcomCadEndConfEditar();
            }

        });

        button = (Button) findViewById(R.id.buttonTrocar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CadEndOpcoes();
            }

        });


        button = (Button) findViewById(R.id.buttonConfirmar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sair();
            }

        });
    }


    /**
     * Shows the message with a single ok button that only dismisses the dialog.
     */
    public void MensagemAlerta(String titulo, String texto1) {

        AlertDialog.Builder alert = new AlertDialog.Builder(EcomCadEndConf.this, R.style.EcomStyledDialog);
        alert.setMessage(texto1);

        alert.setNeutralButton("ok", null);

        alert.show();
    }


    /**
     * Unlike MensagemAlerta, OK here routes through onBackPressed, which closes the screen.
     */
    public void MensagemAlertaVoltar(String texto1) {

        AlertDialog.Builder alert = new AlertDialog.Builder(EcomCadEndConf.this, R.style.EcomStyledDialog);
        alert.setTitle("Aviso");
        alert.setMessage(texto1);
        alert.setIcon(R.drawable.ecomalerta);

        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        onBackPressed();
                    }
                });
        alert.show();
    }
}
