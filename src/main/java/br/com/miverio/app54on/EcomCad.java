/*
 * Runs the shop account login screen. It reads a server base address from the local MiveRio
 * database and checks the typed email and password against a web service. On success it stores the
 * returned account id and address fields in local SQLite, then either closes or moves on to
 * address confirmation. A second button asks the service to email the password. Both requests run
 * in AsyncTasks: onPreExecute and doInBackground set the shared fields (URL_WS, ret_info,
 * erroconexao and the parsed values), and onPostExecute reads them to pick a message.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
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

public class EcomCad extends Activity {
    Button button;
    protected TextView edit_email, edit_senha;
    ProgressBar progressbar;
    ImageButton buttonVoltarPadrao;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    String classe = "";
    int lojaid;
    protected TextView textoaviso;
    String activity_origem="EcomCad";
    String acaoseguinte="Inicio";
    String ret_info ="Failure";
    String texto="";
    String emaildigitado="";
    String senhadigitado="";
    String erroconexao="";
    String ret_erro_cod="";
    private String URL_WS;
    private String page;
    Cursor cursor;
    /**
     * These hold the values filled by JSONFile, which are copied to local tables after a
     * successful login; conexdb is the base address prefixed to every service path.
     */
    String  msgadm, msgaviso, origem, msgerrodebug, ecomuserid,email="", sosuserid, logradourouser="",
            cidadeuser="",bairrouser="",estadouser="",conexdb="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomcad);

        Log.d("WSX", "********************* EcomCad");
        Log.d("WSX", "********************* EcomCad");
        // The email and origem extras must be present, since equals is called on email here and on
        // origem in Sair; lojaid defaults to 0.
        Intent intent2 = getIntent();
        lojaid = intent2.getIntExtra("lojaid", 0);
        sosuserid = intent2.getStringExtra("sosuserid");
        origem = intent2.getStringExtra("origem");
        email = intent2.getStringExtra("email");

        Log.d("WSX", "Origem: " + origem + " (extra)");

        Log.d("WSX", "recheck_frete:  desnecessária");


        // conexdb comes from the first row of the config table; if the read fails it keeps its
        // initial value, and the error is only logged.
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

        setTitle("Carregando...");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        edit_email = (TextView) findViewById(R.id.email);
        edit_senha = (TextView) findViewById(R.id.senha);
        if (!email.equals("")) {
            edit_email.setText(email);
            edit_senha.requestFocus();
        }
        // With the debug string resource set to On, the fields are prefilled with fixed test
        // values and the title names the class.
        if (msgerrodebug.equals("On")) {
            edit_email.setText("usuario.teste@mail.example");
            edit_senha.setText("PASSWORD_PLACEHOLDER");
        }

        if (msgerrodebug.equals("On")) setTitle("EcomCad");
        else setTitle("Login");

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Voltar();
            }
        });

        MontaPagina();

    }   //FIM ONCREATE

    /**
     * The back key and the back button both go through Voltar, which only finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Voltar();
    }

    //botão padrao voltar
    public void Voltar() {
        Log.d("WSX", "Finish");
        finish();
    }

    /**
     * Reapplies the passed email and wires both buttons; it must run after onCreate has looked up
     * the views.
     */
    public void MontaPagina() {
        //Preenche o email pre-digitado
        if (!email.equals("")) {
            edit_email.setText(email);
        }
        addListenerOnButton();
    }

    /**
     * On the closed-order path, finish only marks this screen to close, so the
     * address-confirmation screen still starts and receives the store, user and origin; from any
     * other origin the screen just closes.
     */
    public void Sair() {
        if (origem.equals("pedidofechto")) {
            Log.d("WSX", "Finish");
            finish();
            try {
                Intent transfere = new Intent(this, EcomCadEndConf.class);
                transfere.putExtra("lojaid", lojaid);
                transfere.putExtra("userid", sosuserid);
                transfere.putExtra("origem", origem);
                transfere.setAction(Intent.ACTION_MAIN);
                startActivity(transfere);
            } catch (Exception e) {
                MensagemAlerta("Erro", "Não foi possível avançar" + e);
            }
        } else {
            Log.d("WSX", "Finish");
            finish();
        }
    }

    /**
     * Takes the fields from each element of retorno, so with several elements the last one wins.
     * With none, ret_info keeps the value reset before the request, which onPostExecute reports as
     * a wrong email or password. Any network or parse failure sets erroconexao to SIM.
     */
    private void JSONFile(String url) {
        try {
            GetHttp http = new GetHttp(url);
            page = http.page;
            JSONObject root = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray JSON = root.getJSONArray("retorno");
            for (int i = 0; i < JSON.length(); i++) {
                String leitura = JSON.getString(i);
                JSONObject obj = (JSONObject) new JSONTokener(leitura).nextValue();
                ret_info = obj.getString("ret_info");
                ecomuserid= obj.getString("ecomuserid");
                cidadeuser= obj.getString("cidade");
                bairrouser= obj.getString("bairro");
                estadouser= obj.getString("estado");
            }
            Log.d("WSX", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao="SIM";
        }

    }

    /**
     * Reads only the first retorno element: r is the request outcome and ec the error code that
     * TaskJson2 checks; an empty array throws and counts as a connection error.
     */
    private void JSONFile2(String url) {
        try {
            GetHttp http = new GetHttp(url);
            page = http.page;
            JSONObject root = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray JSON = root.getJSONArray("retorno");

                String leitura = JSON.getString(0);
                JSONObject obj = (JSONObject) new JSONTokener(leitura).nextValue();
                ret_info = obj.getString("r");
                ret_erro_cod = obj.getString("ec");

            Log.d("WSX", "Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSX", e.toString());
            erroconexao="SIM";
        }

    }

    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                emaildigitado = edit_email.getText().toString();
                senhadigitado = edit_senha.getText().toString();

                if(emaildigitado.equals("") || senhadigitado.equals("")){
                    MensagemAlerta("Erro", "Informe email e senha para realizar o login");
                }else {

                // Hiding the keyboard is best effort; if it throws, for example because
                // getCurrentFocus returns null, the failure is only logged and the login still
                // runs.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                } catch (Exception e) {
                    Log.d("WSX", "Erro ao recolher teclado");
                }
                // A new task is made on each click, since an AsyncTask instance can be executed
                // only once.
                TaskJson taskjson = new TaskJson();
                taskjson.execute();
                }
            }
        });

        // The same button field is reused for the help button; the login button keeps the listener
        // set above.
        button = (Button) findViewById(R.id.buttonhelp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                emaildigitado = edit_email.getText().toString();

                if(emaildigitado.equals("") ){
                    MensagemAlerta("Erro", "Digite o seu email.");
                }else {

                    TaskJson2 taskjson2 = new TaskJson2();
                    taskjson2.execute();
                }
            }
        });

    }//fim   addListenerOnButton

 /**
  * Unlike MensagemAlerta, dismissing this dialog closes the screen through Voltar.
  */
 public void MensagemAlertaVoltar(String textoal){
     AlertDialog.Builder builder =  new AlertDialog.Builder(this,R.style.EcomStyledDialog);
     builder.setMessage(textoal);
     builder.setNeutralButton("ok",new DialogInterface.OnClickListener(){
         @Override
         public void onClick(DialogInterface dialog, int which) {
             Voltar();
         }

     });
     builder.show();
 }

    /**
     * Plain notice dialog; ok dismisses it and leaves the screen open.
     */
    public void MensagemAlerta(String titulo,String textoal) {
        AlertDialog.Builder builder =  new AlertDialog.Builder(this,R.style.EcomStyledDialog);;
        builder.setMessage(textoal);
        builder.setNeutralButton("ok", null);

        builder.show();
        return;
    }

    /**
     * Performs a blocking GET in its constructor, so it must be built off the main thread; the
     * body lines are joined with the line separator into page. Failures are logged and swallowed,
     * which leaves page empty, so callers see them only as parse errors.
     */
    class GetHttp {
        public String page = "";

        public GetHttp(String URL) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response
                        .getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String linha = "";
                String NL = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((linha = in.readLine()) != null) {
                    sb.append(linha + NL);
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
     * Login round trip: onPreExecute builds the address on the main thread, doInBackground fetches
     * and parses it, and onPostExecute shows the result and stores it.
     */
    private class TaskJson extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // Resetting here keeps the outcome of an earlier attempt from being read as this
            // one's.
            ret_info ="";
            erroconexao="";
            URL_WS=conexdb+"services/ecom/ret_ecomuser_login.php?sosuserid="+sosuserid+
                    "&email="+Uri.encode(emaildigitado);
            Log.d("WSX", URL_WS);
            // a senha entra depois do log para não ser registrada
            URL_WS+="&acs="+Uri.encode(senhadigitado);

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result){

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            // A connection or parse failure takes precedence over whatever ret_info holds.
            if(erroconexao.equals("SIM")){
                MensagemAlerta("Oops!", "Houve um erro ao tentar localizar seu cadastro. Tente novamente. Consulte o suporte caso o erro persista.");
            }else {

                // Only the exact string Success counts as a login; any other ret_info, including
                // the reset value, is reported as an email and password mismatch.
                if (ret_info.equals("Success")) {

                    try {
                        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                        // These UPDATEs have no WHERE clause, so every row of pedido_usuario and
                        // ecomuser gets the new ecomuserid.
                        bancodados.execSQL("UPDATE pedido_usuario set ecomuserid=?", new Object[]{ecomuserid});
                        bancodados.execSQL("UPDATE ecomuser set ecomuserid=?", new Object[]{ecomuserid});

                    } catch (Exception e) {
                        MensagemAlertaVoltar("Houve um erro ao acessar o bando de dados.");
                    } finally {
                        bancodados.close();
                    }

                    try {
                        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
                        // The address parts go to the config table of the separate Usuario
                        // database, again on all rows.
                        bancodadosusuario.execSQL("UPDATE config " +
                                "set logradouro=?, estado=?, cidade=?, bairro=?",
                                new Object[]{logradourouser, estadouser, cidadeuser, bairrouser});

                    } catch (Exception e) {
                        MensagemAlertaVoltar("Houve um erro ao acessar o bando de dados.");
                    } finally {
                        if (bancodadosusuario != null) {
                            bancodadosusuario.close();
                        }
                    }

                    Toast.makeText(EcomCad.this, "Você fez o login com sucesso.", Toast.LENGTH_SHORT).show();

                    // Sair runs after both writes, whatever their outcome.
                    Sair();
                }else {
                    MensagemAlerta("Oops!", "Email ou senha não conferem");
                }
            }
        }
    }


    /**
     * Password-reminder request that shares URL_WS, ret_info and erroconexao with TaskJson; only
     * the email is sent.
     */
    private class TaskJson2 extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            ret_info ="";
            erroconexao="";
            URL_WS=conexdb+"services/ecom/ret_ecomuser_senha.php?email="+Uri.encode(emaildigitado);
            Log.d("WSX", URL_WS);

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            JSONFile2(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result){

            if (progressbar.isShown()) {
                progressbar.setVisibility(View.GONE);
            }

            if(erroconexao.equals("SIM")){
                MensagemAlerta("Oops!", "Houve um erro ao tentar localizar o email. Tente novamente. Consulte o suporte caso o erro persista.");
            }else {

                // An r of 1 means the service handled the request; then an ec of 0 means the
                // password was emailed, and any other code means the email is unknown, so r 1 with
                // ec 3 shows the not-found message.
                if (ret_info.equals("1")) {

                    if (ret_erro_cod.equals("0")) {
                        //Email enviado com sucesso.
                        MensagemAlerta("Aviso!", "Sua senha foi enviada para este email.");
                    }else {
                        MensagemAlerta("Ooops!", "Este email não foi encontrado.");
                    }

                }else {
                    MensagemAlerta("Oops!", "Houve um erro ao tentar localizar seu cadastro.");
                }
            }
        }
    }

}//FIM
