/*
 * Logs the user off: a confirmation dialog starts a background task that calls the server's logoff
 * endpoint and, on success, clears the local order and user data. onCreate first reads the server
 * base URL (conexdb) from the local SQLite config table. The UI-thread dialog starts
 * TaskEcomLogoff, whose background step goes through run_busca_remoto, JSONFile and GetHttp and
 * leaves its outcome in the shared fields erroconexao and ret_info. onPostExecute reads those
 * fields to choose between an error alert and the cleanup plus success dialog, which then opens
 * Home.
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

public class EcomLogoff extends Activity {

    protected TextView texto;
	String Texto;
	String nomebanco="MiveRio";
	SQLiteDatabase bancodados = null;
    Button button;
	ImageButton buttonVoltarPadrao;
	/**
	 * erroconexao holds "SIM" or "NÃO" and ret_info holds the server's answer; both are written on
	 * the worker thread and read in onPostExecute.
	 */
	String erroconexao = "", sosuserid ="", origem = "", ret_info = "", conexdb = "";
	Cursor cursor;
    private ProgressDialog pd;
	private String URL_WS, page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomlogoff);
        Log.d("WSX", "********************* ECOMLOGOFF ********************** ");
        // This dialog object is replaced by the one created in TaskEcomLogoff.onPreExecute before
        // it is ever shown.
        pd = new ProgressDialog(this, R.style.MyTheme);

		sosuserid = this.getIntent().getStringExtra("sosuserid");
		origem = this.getIntent().getStringExtra("origem");
        Log.d("WSX", "Origem: " + origem + " (extra)");
        Log.d("WSX", "reche_frete:  desnecessária");

        // BUSCA dados de bancodados
        try {
            bancodados = this.openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE,null);
            //-- conexdb (URL do servidor
            cursor = bancodados.rawQuery("select conexdb from config",null);
            // If the config table has no rows, moveToFirst returns false and getString throws; the
            // catch then leaves conexdb as "", so the later request fails and the user sees the
            // connection error.
            cursor.moveToFirst(); // no inicio vc faz a primeira chamada ao MoveToFirst e após multiplos MoveToNext para todos funcionarem corretamente.
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        }
        catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        }
        finally {
            bancodados.close();
        }

		/* condicionante depuração */
		if (getResources().getString(R.string.msgerrodebug).equals("On")) {
			setTitle("Logoff");
		} else {
			setTitle("LOGOFF");
		}
		addListenerOnButton();

		Texto = "Logoff é a operação em que você remove sua conta do aplicativo.\nA partir deste momento você não poderá mais realizar compras no Marketplace Guia SOS.";
		texto = (TextView) findViewById(R.id.TextoConfig);
		texto.setText(Texto);

	}



	public void addListenerOnButton() {
		button = (Button) findViewById(R.id.buttonlogoff);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			// The dialog does not block, so this call returns at once and the next line runs
			// before any logoff request starts. JSONFile resets the flag again anyway.
			EcomUserLogoff();
			erroconexao = "NÃO";
			}

		});
        button = (Button) findViewById(R.id.buttoncancela);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Sair();

            }

        });
		buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Sair();

			}

		});
	}



	public void MensagemAlerta (String titulo, String mensagem) {
		AlertDialog.Builder alerta = new AlertDialog.Builder(this);
		alerta.setTitle(titulo);
		alerta.setMessage(mensagem);
		alerta.setNeutralButton("ok", null);
		alerta.show();
	}


	/**
	 * The final dialog, shown only after a successful logoff. Its OK button opens Home.
	 */
	public void SairLogoff(){

        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);

        alerta.setTitle("Aviso");
        alerta.setMessage("Você fez seu Logoff com sucesso.");
        alerta.setIcon(R.drawable.ecomalertagrave); // ícone.
        alerta.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // sair
                Home();
            }
        });

        alerta.show();
    }

	/**
	 * Home is started with an explicit Intent; this activity is not finished, so it stays on the
	 * back stack.
	 */
	public void Home() {
		Intent i;
		try {
			i = new Intent(this, Home.class);
			i.setAction(Intent.ACTION_MAIN);
			startActivity(i);
		} catch (Exception e) {
			MensagemAlerta("Erro","Houve um erro inesperado "+e);
		}
		
	}


	/**
	 * Closing without any request returns to the previous activity.
	 */
	public void Sair() {
        Log.d("WSX", "Finish");
		finish();
	}

//=================================================================
    // ROTINAS PARA validação no servidor REMOTO
//=================================================================

    public void run_busca_remoto() {
        try {
            // The user id from the launching Intent is appended as is as the userid query
            // parameter.
            URL_WS = conexdb+"services/ecom/ret_ecomuser_logoff.php?userid=" + sosuserid;
            Log.d("WSX URL_WS ",URL_WS);
            JSONFile(URL_WS);
        } catch (Exception e) {
            Log.d("WSX", e.toString());
        }

    }

    private void JSONFile(String URL_WS) {
    	// The flag is reset on every call so that an earlier failure does not carry over to a new
    	// attempt.
    	erroconexao = "NÃO";
        try {
            // GetHttp catches its own exceptions and leaves page as "" on any failure. Parsing ""
            // then throws here, so both a network failure and bad JSON end with erroconexao =
            // "SIM".
            page = new GetHttp(URL_WS).page;
            JSONObject jsonObject = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jsonArray = jsonObject.getJSONArray("retorno");
            // Only the last element's "ret_info" is kept; an empty "retorno" array leaves
            // ret_info unchanged, initially "", so the call counts as a failure.
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = (JSONObject) new JSONTokener(jsonArray.getString(i)).nextValue();

                ret_info = jsonObject.getString("ret_info");
            }

        } catch (Exception e) {
            Log.e("WSX", e.toString());
            erroconexao = "SIM";
        }
    }

    class GetHttp {                 //classe GetHttp

        public String page = "";

        /**
         * The constructor declares Exception but catches every failure itself, so callers get a
         * page that may be empty rather than an exception.
         */
        public GetHttp(String url) throws Exception {
            BufferedReader reader = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet get = new HttpGet();
                get.setHeader ("Content-Type", "text/plain; charset=utf-8");
                get.setURI (new URI (url));
                HttpResponse response = client.execute(get);

                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer buffer = new StringBuffer("");
                String line;

                // readLine strips line endings, so the platform separator is appended again to
                // keep the body's line structure.
                String LS = System.getProperty("line.separator");
                Log.d("GetHttp", "Iniciando leitura de buffer.");
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + LS);
                    Log.d("GetHttp", buffer.toString());
                }
                reader.close();
                Log.d("GetHttp", "Leitura de buffer finalizada");
                page = buffer.toString();
            }
            catch (Exception e) {
                Log.d("WSX GetHttp", e.toString());
            } finally {

                // Closes the reader when the read loop was left early by an exception.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.d("WSX GetHttp", e.toString());
                    }
                }

            }

        }

    } //fim do getHttp



    /**
     * Asks for confirmation first. Only "SIM" starts the network task; "NÃO" just dismisses the
     * dialog.
     */
    public void EcomUserLogoff(){

		AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);

        alerta.setTitle("Aviso");
		alerta.setMessage("Confirma realizar o Logoff ?");
		alerta.setIcon(R.drawable.ecomalerta); // ícone.
		alerta.setPositiveButton("SIM",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // Logoff
                new TaskEcomLogoff().execute();
			}
		});
		alerta.setNegativeButton("NÃO",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alerta.show();
	}

    /**
     * doInBackground runs the blocking HTTP call off the UI thread. onPostExecute runs on the UI
     * thread after it finishes, so it sees the final erroconexao and ret_info.
     */
    public class TaskEcomLogoff extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so the user cannot leave it while
            // the request is running.
            pd = ProgressDialog.show(EcomLogoff.this, "", "Fazendo o LOGOFF, Aguarde...", true, false); // aqui definimos uma nova instancia
        }

        @Override
        protected Void doInBackground(String... msg) {
            run_busca_remoto();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss(); // finaliza processo aqui
            }

            // The error flag is checked before ret_info, so a failed request never reaches the
            // cleanup. A reply without "Success" falls through to the generic error.
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Erro","Não foi possível contatar o servidor. Tente novamente.");
            }
            else if (ret_info.equals("Success")) {
                //apagar dados de pedidos e usuários

                    try {

	bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE,null);
	// Clears the user id from the order-user link table and sets ecomuser's id to '0' before the
	// order rows are deleted.
	bancodados.execSQL("UPDATE pedido_usuario set ecomuserid=''");
	bancodados.execSQL("UPDATE ecomuser set ecomuserid='0'");

	bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.OPEN_READWRITE,null);

    String sqlstring;

	// Deletes every row of pedido and pedido_item, not only those of this user.
	sqlstring = "DELETE from pedido"; Log.d("WSX","sqlstring: "+sqlstring);
	bancodados.execSQL(sqlstring);

	sqlstring = "DELETE from pedido_item"; Log.d("WSX","sqlstring: "+sqlstring);
	bancodados.execSQL(sqlstring);

  					} catch (Exception e) {
	                    Log.d("WSX ERRO ",e.toString());
                    } finally {
                        bancodados.close();
                    }
                // The success dialog is shown even if one of the SQL statements above threw,
                // because that exception is only logged.
                SairLogoff();
            }
            else {
                MensagemAlerta("Erro","Houve um erro. Tente novamente e se o problema persistir consulte o suporte.");
            }
        }
    }



} // fim da classe principal
