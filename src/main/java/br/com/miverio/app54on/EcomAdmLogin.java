/*
 * Logs a store administrator into the store's e-commerce admin area and then opens EcomAdm.
 * onCreate reads the server base URL and app version from the local "MiveRio" database and the
 * user id from the "Usuario" login table. If ecomlojala is "1" the login starts at once with a
 * fixed password; otherwise a password field and buttons are shown. TaskJson builds the query on
 * the UI thread, fetches and parses it in the background through JSONFile and GetHttp, and hands
 * the shared ret_* fields to TratarRetorno. The help button runs Json_Recupera_Senha_Task the same
 * way through the shared URL_WS, page and erroconexao fields.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alirezaashrafi.library.Codia;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmLogin extends Activity
{

    protected TextView Texto, SenhaLeg;
    protected EditText Senha;
    ProgressBar progressbar;
    Button button,buttonhelp;
    Codia codia;
    /**
     * ret_erro_cod is set by both the login reply ("rc") and the recovery reply ("ec"), so it
     * holds whichever reply arrived last.
     */
    String editora,msg,gsosuserid,ret_erro_cod,versaoapp,msgerrodebug;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    /**
     * ret_info starts empty so the equals("SUCCESS") check in TratarRetorno never meets null; the
     * recovery reply also overwrites it with its "r" value.
     */
    String ret_info="";

    String digitadosenha="";
    /**
     * erroconexao is "SIM" only after a failed fetch or parse; the tasks reset it before each
     * request ("NÃO" for login, "" for recovery).
     */
    String erroconexao="";
    String ret_lojaid,ret_lojanome,codigo,ecomuser,ecomusertype;
    private String page;
    String digitado="",nome="",conexdb="",ecomlojaid="",ecomlojala="",logado="",ecomuserid="",suportewhatsapp="",criptokey="";
    /**
     * URL_WS is written on the UI thread (onPreExecute or the help click) and then read by
     * doInBackground, so it must be set before execute().
     */
    private String URL_WS;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmlogin);

        this.progressbar        = ((ProgressBar)findViewById(R.id.loadingBar));
        this.button             = ((Button) this.findViewById(R.id.button));
        this.buttonhelp         = ((Button) this.findViewById(R.id.buttonhelp));

        SenhaLeg = findViewById(R. id.SenhaLegenda) ;
        Senha = findViewById(R. id.Senha) ;

        suportewhatsapp		    = getResources().getString(R.string.suportewhatsapp);
        msgerrodebug 		    = getResources().getString(R.string.msgerrodebug);
        ecomlojaid              = getIntent().getStringExtra("ecomlojaid");
        ecomlojala              = getIntent().getStringExtra("ecomlojala");


        criptokey               = getString(R.string.criptokey);
        codia   = new Codia(criptokey);

        // conexdb and versaoapp come from the first config row; if the query fails they stay null,
        // and string concatenation later writes them as "null".
        try {
            bancodados  = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor      = bancodados.rawQuery("select versaoapp,conexdb from config",null);
            cursor.moveToFirst();

            int conexdbIndex = cursor.getColumnIndexOrThrow("conexdb");
            conexdb = cursor.getString(conexdbIndex);

            int versaoappIndex = cursor.getColumnIndexOrThrow("versaoapp");
            versaoapp = cursor.getString(versaoappIndex);
        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        }finally {
            bancodados.close();
        }

        Log.e("WSX ACTITIVY","********************* ECOMADMLOGIN *********************");

        /* ativa se debug */
        if (msgerrodebug.equals("On"))	{
            setTitle("ecomadmlogin.java");
        } else {
            setTitle("Marketplace GUIA SOS");
        }
        /* fim escolha titulo */

        bancodadosusuario   = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        // editora is read only when config has exactly one row; with zero or several rows it stays
        // null.
        cursor              = bancodadosusuario.rawQuery("SELECT editora FROM config",null);
        if (cursor.getCount()==1)
        {
            cursor.moveToFirst();
            int editoraIndex    = cursor.getColumnIndexOrThrow("editora");
            editora             = cursor.getString(editoraIndex);
        }

        bancodadosusuario   = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        // gsosuserid and codigo are filled only when exactly one login row exists; otherwise they
        // stay null and are still sent in the login query.
        cursor              = bancodadosusuario.rawQuery("SELECT free1,codigo FROM login",null);
        if (cursor.getCount()==1)
        {
            cursor.moveToFirst();
            int guiasosuseridIndex  = cursor.getColumnIndexOrThrow("free1");
            gsosuserid              = cursor.getString(guiasosuseridIndex);

            int codigoIndex         = cursor.getColumnIndexOrThrow("codigo");
            codigo                  = cursor.getString(codigoIndex);
        }

        Texto   = findViewById(R. id.Texto) ;

        Log.d("WSX","login automatico: "+ecomlojala+" (0 nao faz 1 faz automatico e nao precisa informar senha - se usuario mudou senha da loja=0 )");

        // "1" means automatic login: no password is asked and the request starts immediately.
        if ("1".equals(ecomlojala))
        {
            // This fixed value is also what TratarRetorno later stores as chave on success.
            digitadosenha=("MASTERPASS");
            SenhaLeg.setText("Aguarde...");
            new TaskJson().execute();
        } else {
            // Manual path: the password field and both buttons are made visible, and the listeners
            // are attached only here.
            button.setVisibility(View.VISIBLE);
            buttonhelp.setVisibility(View.VISIBLE);
            Senha.setVisibility(View.VISIBLE);
            Texto.setText("Por padrão, a senha da loja é a mesma do login no aplicativo. Ela pode ser trocada no Admin da Loja caso queira dar acesso restrito à algum usuário.");
            addListenerOnButton();
        }
    }

    public void addListenerOnButton()
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The password is read at click time, so each tap sends the current text.
                digitadosenha=Senha.getText().toString();
                new TaskJson().execute();
            }
        });


        buttonhelp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The recovery URL is built here, before the task starts; lojaid goes in without
                // URL encoding.
                URL_WS = conexdb+"services/ecom/adm/ret_ecom_user_adm_senha.php?lojaid="+ecomlojaid;
                Log.d("WSX","Recupera senha loja admin "+URL_WS);
                new Json_Recupera_Senha_Task().execute();
            }
        });
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex digits, or null if MD5 is unavailable. BigInteger
     * drops leading zeros, so a digest whose first byte is 0x0f prints as 31 digits and the loop
     * prepends one "0" to reach 32.
     */
    public static String convertPassMd5(String pass) {
        String password = null;
        MessageDigest mdEnc;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
            mdEnc.update(pass.getBytes(), 0, pass.length());
            pass = new BigInteger(1, mdEnc.digest()).toString(16);
            while (pass.length() < 32) {
                pass = "0" + pass;
            }
            password = pass;
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return password;
    }




    private class TaskJson extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            erroconexao = ("NÃO");

            // Each value is passed through codia with criptokey; lojaid, senha and gsosuserid are
            // then URL-encoded so their output fits in a query string, while sis and vapp are
            // appended as is.
            URL_WS ="sis="+codia.encode("AND");
            URL_WS += "&vapp="+versaoapp;
            try {
                URL_WS += "&lojaid="+URLEncoder.encode(codia.encode(ecomlojaid),"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                URL_WS += "&senha="+URLEncoder.encode(codia.encode(digitadosenha),"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                URL_WS += "&gsosuserid="+URLEncoder.encode(codia.encode(gsosuserid),"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The service path and base URL are prefixed only after all parameters are joined.
            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_login.php?"+URL_WS;
            Log.d("WSX",URL_WS);
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs off the UI thread; JSONFile fills the shared fields that onPostExecute reads
            // afterwards.
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (progressbar.isShown())
                progressbar.setVisibility(View.GONE);

            // Only "SIM" counts as a failed request; any other value goes on to check the reply.
            if (erroconexao.equals("SIM"))
            {
                MensagemAlertaErro("Oops!","Houve um erro ao consultar o banco de dados.");
            } else {
                TratarRetorno();
            }
        }
    }

    /**
     * Expects a root object with a "retorno" array. Each pass overwrites the same fields, so with
     * several elements the last one wins and an empty array leaves earlier values in place. Any
     * exception sets erroconexao to "SIM": for example, a failed GetHttp leaves page as "", and
     * nextValue on an empty string throws.
     */
    private void JSONFile(String URL)
    {
        try
        {
            page = new GetHttp(URL).page;

            JSONTokener tokener = new JSONTokener(page);
            JSONObject objRaiz = (JSONObject) tokener.nextValue();

            // Lista
            JSONArray listaRetorno = objRaiz.getJSONArray("retorno");
            for(int i = 0; i < listaRetorno.length(); i++)
            {
                // Lê as informações na posição 'i' do objeto 'retorno'
                JSONTokener tokener2 = new JSONTokener(listaRetorno.getString(i));
                JSONObject objRetorno = (JSONObject) tokener2.nextValue();
                {
                    ret_info = objRetorno.getString("ri");
                    ret_lojaid = objRetorno.getString("li");
                    ecomuserid = objRetorno.getString("ei");

                    Log.d("WSX","LOJA ID Vindo do site "+ret_lojaid);

                    ret_lojanome = objRetorno.getString("ln");
                    ret_erro_cod = objRetorno.getString("rc");
                }
            }
        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao = "SIM";
        }
    }

    public void TratarRetorno()
    {
        // Login succeeds only when "ri" is exactly "SUCCESS".
        if (ret_info.equals("SUCCESS"))
        {
            String msg;
            bancodados  = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // ecomlojistaadmin is kept to one row: insert when it is empty, otherwise update every
            // row with the new store and password.
            cursor      = bancodados.rawQuery("SELECT * FROM ecomlojistaadmin",null);

            if (cursor.getCount()==0)
            {
                msg = "INSERT INTO ecomlojistaadmin (ecomlojaid, ecomlojanome,chave) VALUES (?,?,?)";
                bancodados.execSQL(msg, new Object[]{ret_lojaid, ret_lojanome, digitadosenha});
            } else {
                msg = "UPDATE ecomlojistaadmin set ecomlojaid=?, "+
                        "ecomlojanome=?,chave=?";
                bancodados.execSQL(msg, new Object[]{ret_lojaid, ret_lojanome, digitadosenha});
            }

            Log.d("WSX","SQL: "+msg);

            /* atualiza codigo na tabela de pedido, mesmo se nao existe ainda id ecom */
            try {
                bancodados  = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                // Integer.valueOf throws on a non-numeric or null ecomuserid, which jumps to the
                // catch and also skips the ecomuser update below.
                bancodados.execSQL("UPDATE pedido_usuario set ecomuserid="+Integer.valueOf(ecomuserid));
                bancodados.execSQL("UPDATE ecomuser set ecomuserid='"+ecomuserid+"'");
            } catch (Exception e) {
                /* nao mata app */
            } finally {
                bancodados.close();
            }

            /* Recupera Usuário */
            bancodados  = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // With exactly one ecomuser row, ecomuserid is reread from the table, replacing the
            // value taken from the reply.
            cursor      = bancodados.rawQuery("select * from ecomuser",null);
            if (cursor.getCount()==1)
            {
                cursor.moveToFirst();
                try{
                    int ecomuseridIndex = cursor.getColumnIndexOrThrow("ecomuserid");
                    ecomuserid          = cursor.getString(ecomuseridIndex);
                    Log.d("WSX","ecomuserid: "+ecomuserid);
                }catch (Exception e)
                {
                    Log.d("WSX","ecomuserid erro: "+ecomuserid);
                }
            }
            bancodados.close();

            Sair();
        } else if ("NE".equals(ret_erro_cod)) {
            MensagemAlertaAcerto("Oops!","Seu estabelecimento ainda não tem um Ecommerce Guia SOS cadastrado.\nContate o suporte agora pelo Whatsapp 00 900000000 ");
        } else {
            MensagemAlertaErro("Oops!","Senha incorreta. Tente novamente");
        }
    }

    public void Sair()
    {
        // Finishing before starting EcomAdm removes the login screen from the back stack; the
        // toast still works because finish() only schedules the close.
        finish();
        Toast.makeText(this,"Você fez seu login com sucesso.",Toast.LENGTH_LONG).show();
        try {
            Intent i = new Intent(EcomAdmLogin.this,EcomAdm.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlertaErro("Erro","Não foi possível ir para outra activity"+e);
        }
    }

    /**
     * The constructor performs the whole GET synchronously, so it must run off the UI thread. On
     * any failure it logs, leaves page as "" and returns normally despite its throws clause.
     */
    class GetHttp
    {
        public String page = "";
        public GetHttp(String URL) throws Exception
        {
            BufferedReader in = null;
            try
            {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");

                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(URL));
                HttpResponse response = client.execute(request);

                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // Lines are joined with the platform separator, so the page ends with one trailing
                // separator.
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                while((line = in.readLine()) != null)
                {
                    buffer.append(line + NL);
                    // Logs the whole accumulated buffer after each line, not just the new line.
                    Log.d("GetHttp", buffer.toString());
                }

                in.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = buffer.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                if(in != null) {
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
     * Same parsing shape as JSONFile but reads keys "r" and "ec"; any failure sets erroconexao to
     * "SIM".
     */
    private void Json_Recupera_Senha(String URL)
    {
        try
        {
            page = new GetHttp(URL).page;

            JSONTokener tokener = new JSONTokener(page);
            JSONObject objRaiz = (JSONObject) tokener.nextValue();

            // Lista
            JSONArray listaRetorno = objRaiz.getJSONArray("retorno");
            for(int i = 0; i < listaRetorno.length(); i++)
            {
                // Lê as informações na posição 'i' do objeto 'retorno'
                JSONTokener tokener2 = new JSONTokener(listaRetorno.getString(i));
                JSONObject objRetorno = (JSONObject) tokener2.nextValue();
                {
                    ret_info = objRetorno.getString("r");
                    ret_erro_cod = objRetorno.getString("ec");
                }
            }
        } catch (Exception e) {
            Log.d("WSX LOGIN ERRO", "Json_Recupera_Senha"+e.toString());
            erroconexao = "SIM";
        }
    }

    public class Json_Recupera_Senha_Task extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Reset to "" so only a failure in this request shows the error dialog.
            erroconexao = "";
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params)
        {
            Json_Recupera_Senha(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            progressbar.setVisibility(View.GONE);
            if (erroconexao.equals("SIM"))
            {
                MensagemAlertaErro("Oops!","Houve um erro inesperado");
            } else if ("0".equals(ret_erro_cod)) {
                MensagemAlertaAcerto("Aviso","Sua senha foi enviado por email");
            } else {
                MensagemAlertaErro("Aviso","Houve um erro ao recuperar a senha, tente novamente e se o erro persistir contate o suporte"+suportewhatsapp);
            }
        }
    }

    /**
     * Shows a dialog with the "sad" icon; MensagemAlertaAcerto differs only in using the "hello"
     * icon.
     */
    public void MensagemAlertaErro(String TituloMsg,String Msg)
    {
        AlertDialog.Builder mensagemdialogo = new AlertDialog.Builder(this,R.style.SOSStyledAlertDialog);
        mensagemdialogo.setTitle(TituloMsg);
        mensagemdialogo.setMessage( Msg );
        mensagemdialogo.setIcon(R.drawable.sad);
        mensagemdialogo.setNeutralButton("ok",null);
        mensagemdialogo.show();
    }

    public void MensagemAlertaAcerto(String TituloMsg,String Msg)
    {
        AlertDialog.Builder mensagemdialogo = new AlertDialog.Builder(this,R.style.SOSStyledAlertDialog);
        mensagemdialogo.setTitle(TituloMsg);
        mensagemdialogo.setMessage( Msg );
        mensagemdialogo.setIcon(R.drawable.hello);
        mensagemdialogo.setNeutralButton("ok",null);
        mensagemdialogo.show();
    }
}
