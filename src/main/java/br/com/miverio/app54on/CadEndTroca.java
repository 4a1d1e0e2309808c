/*
 * Switches the user's delivery address. onCreate reads the server base URL, the current store and
 * whether an order exists from the local SQLite database, then starts loadPageTask. That task
 * builds a GET URL and, on a background thread, fetches and parses the JSON reply through JSONFile
 * and GetHttp. On success, onPostExecute calls MontaPagina, which stores the returned address and
 * the chosen address id locally. It then either warns that the store does not deliver there or
 * calls Continuar to go back to the screen named by the "origem" extra. JSONFile fills ret_info,
 * ret_entrega and the cad_* fields off the UI thread, and those fields are read afterwards on the
 * UI thread.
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
import android.widget.ImageView;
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

public class CadEndTroca extends Activity {

	ImageView aguarde, areaentrega;
	String erro;
	int ii;
	/**
	 * Set to "SIM" by JSONFile when fetching or parsing fails, and reset to "" in onPreExecute
	 * before each request.
	 */
	String erroconexao = "";
	int item = 1, maxregativ = 1;
	/**
	 * ret_entrega starts as "NOK", so delivery counts as refused until a reply's tx_res overwrites
	 * it; pedido becomes "aberto" when the pedido table has any row, else "".
	 */
	String userid,ecomuserendid,origem = "", ret_info, ret_sit, ret_entrega = "NOK", pedido = "";
	/**
	 * Zero means no store was found in temporaria; the delivery-area icon is shown only when this
	 * is positive.
	 */
	int lojaid = 0;
	// ---URL do endereco do servico web
	private String URL_WS;
	private String page;

	/**
	 * Store and order data live in the first database, the user's address config in the second.
	 */
	String nomebanco = "MiveRio", nomebancousuario = "Usuario";
	Cursor cursor;
	SQLiteDatabase bancodados = null, bancodadosusuario = null;
	String cad_logradouro = "", cad_pais = "", cad_cidade = "", cad_bairro = "", cad_estado = "";

	String conexdb = "",start="",classe="",lojanome="";

	private ProgressDialog pd;
	ProgressBar progressbar;
	protected TextView mensagem;

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cadendtroca);
		Log.d("WSX","********************* CadEndTroca *********************");

		
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);

		origem = getIntent().getStringExtra("origem");
		userid = getIntent().getStringExtra("userid");
		ecomuserendid = getIntent().getStringExtra("ecomuserendid");
		Log.d("WSX","Origem: "+origem+" (extra)");

        Log.d("WSX","reche_frete:  desnecessária");

		// Buscar conexdb
		try {
            // If config has no row, moveToFirst returns false and getString throws; the catch
            // leaves conexdb as "".
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();

            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		} catch (Exception e) {
			Log.d("WSX", "Erro ao buscar CONEXDB");
		} finally {
			// Runs on both paths so the database is closed even when the query fails.
			bancodados.close();
		}

        // Buscar lojaid
        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        // The store id and name are taken only when temporaria has exactly one row; otherwise they
        // keep 0 and "".
        cursor = bancodados.rawQuery("select loja,lojanome from temporaria",null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            try {
                lojaid = cursor.getInt(cursor.getColumnIndexOrThrow("loja"));
                lojanome = cursor.getString(cursor.getColumnIndexOrThrow("lojanome"));
            } catch (Exception e3) {
                Log.d("WSX", "erro db int "+e3.toString());
            }
        }


        // Only whether a row exists matters here; the value itself is not read.
        cursor = bancodados.rawQuery("select lojaid from pedido",null);
        if (cursor.getCount() == 0) {
            pedido = "";
        } else {
            pedido = "aberto";
        }
        bancodados.close();

		mensagem = (TextView) findViewById(R.id.mensagem);
		aguarde = (ImageView) findViewById(R.id.aguarde);
		areaentrega = (ImageView) findViewById(R.id.areaentrega);

		Log.d("WSX", "lojaid: " + lojaid);
		if (lojaid > 0) {
			areaentrega.setVisibility(View.VISIBLE);
		}

		// Started last because onPreExecute builds the URL from conexdb, userid, ecomuserendid,
		// lojaid and pedido, all set above.
		new loadPageTask().execute();

	}
	
    public void MontaPagina() {
		
		bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
		
		// Pegar classe acessada no market
		cursor = bancodados.rawQuery("select start,classe from temporaria",null); 
		// When temporaria has no row, classe and start keep their current values.
		if (cursor.moveToFirst()) {
			classe = cursor.getString(cursor.getColumnIndexOrThrow("classe"));
			start = cursor.getString(cursor.getColumnIndexOrThrow("start"));
		}

		// Buscar lojaid
		cursor = bancodados.rawQuery("select lojaid from pedido",null);
		if (cursor.getCount() == 0) {
			lojaid = 0;
		} else {
			cursor.moveToFirst();
			lojaid = cursor.getInt(cursor.getColumnIndexOrThrow("lojaid"));
		}
		bancodados.close();

		if (ret_info.equals("Success")) {
			item = 0;
			
			try {
				
				bancodadosusuario = openOrCreateDatabase(
						nomebancousuario, MODE_PRIVATE, null);

				// No WHERE clause, so every row of the user config table gets the address returned
				// by the server.
				String atualiza_config = "UPDATE config set logradouro=?," +
						"pais=?, bairro=?," +
						"cidade=?, estado=?";
				
				Log.d("WSX ",atualiza_config);
				bancodadosusuario.execSQL(atualiza_config, new Object[] {
						cad_logradouro, cad_pais, cad_bairro, cad_cidade, cad_estado });

				bancodadosusuario.close();				
				
				bancodados = openOrCreateDatabase(
						nomebanco, MODE_PRIVATE, null);

				// Likewise rewrites ecomuserendid on every row of pedido_usuario.
				String atualiza_pedido_usuario = "UPDATE pedido_usuario set ecomuserendid=?";
				
				Log.d("WSX ",atualiza_pedido_usuario);
				bancodados.execSQL(atualiza_pedido_usuario, new Object[] { ecomuserendid });

				bancodados.close();				
				
				// Any tx_res beginning with "NOK" counts as no delivery, including the default
				// when the reply carried none.
				if (ret_entrega.startsWith("NOK")) {
					areaentrega
					.setImageResource(R.drawable.areaentregastandardnok);
					aguarde.setVisibility(View.GONE);
					mensagem.setVisibility(View.GONE);
					// Pressing OK on this dialog still calls Continuar, so the address change
					// stands and the user moves on.
					MensagemAlertaContinuar("A "+lojanome+" não entrega neste endereço.");
				} else {
					Continuar();					
				}
		
			} catch (Exception e) {
				erro = e.toString();
				MensagemAlertaVoltar("Houve um erro ao trocar de endereço");
			}

		} else {
			MensagemAlertaVoltar("Houve um erro ao trocar de endereço");
		}
		
	}

    public void Continuar() {

        // Routing by the "origem" extra: "EcomMeusEnds" reopens the address list, "EcomMarketFeed"
        // reopens the feed, and anything else simply closes this screen.
        if (origem.equals("EcomMeusEnds")) {
            EcomMeusEnds();
        } else if (origem.equals("EcomMarketFeed")) {
            SairMarketFeed();
        } else {
            finish();
        }


    }


	public void EcomMeusEnds() {
		try {
			// finish is called before startActivity, so this screen is not kept on the back stack
			// under the new one.
			finish();
			Intent abrir = new Intent(CadEndTroca.this,
					EcomMeusEnds.class);
			abrir.putExtra("userid",userid);
			abrir.setAction(Intent.ACTION_MAIN);
			startActivity(abrir);
		} catch (Exception e) {
			this.MensagemAlerta("Erro", "Erro ao abrir." + e);
		}
	}



	public void SairMarketFeed() {
		try {
			finish();
			Intent abrir = new Intent(CadEndTroca.this,
					EcomMarketFeed.class);
			abrir.setAction(Intent.ACTION_MAIN);
			// Passes the start and classe values read in MontaPagina, with an empty filter.
			abrir.putExtra("start",start);
			abrir.putExtra("classe",classe);
			abrir.putExtra("filtro","");
			startActivity(abrir);
		} catch (Exception e) {
			this.MensagemAlerta("Erro", "Erro ao abrir." + e);
		}
	}

	public void EcomCadEntrega() {
		try {
			finish();
			Intent abrir = new Intent(CadEndTroca.this,
					EcomCadEntrega.class);
			abrir.setAction(Intent.ACTION_MAIN);
			// Passes the store id and origin on, with an empty cadastro_nome.
			abrir.putExtra("lojaid", lojaid);
			abrir.putExtra("origem", origem);
			abrir.putExtra("cadastro_nome","");
			startActivity(abrir);
		} catch (Exception e) {
			this.MensagemAlerta("Erro", "Erro ao abrir." + e);
		}
	}




	/**
	 * Expects an object whose "retorno" array holds objects. The first element supplies
	 * maxregativ, ret_info and ret_sit. The loop then overwrites the address fields and
	 * ret_entrega from each element, so with two elements the city, for example, comes from the
	 * second.
	 */
	private void JSONFile(String retorno) {
		// ---metodo para montar o objeto JSON
		try {
			// GetHttp logs its own errors and leaves page as "", and tokenizing an empty string
			// throws, so a network failure also ends in this method's catch.
			GetHttp ws = new GetHttp(retorno);
			page = ws.page;

			JSONObject myjson = (JSONObject) new JSONTokener(page).nextValue();

			JSONArray the_json_array = null;
			JSONObject the_json_object = null;

			the_json_array = myjson.getJSONArray("retorno");

			// ---Leitura do 1o registro
			JSONObject datajson = (JSONObject) new JSONTokener(
					the_json_array.getString(0)).nextValue();
			// Integer.valueOf throws on a non-numeric value, which likewise sets erroconexao.
			maxregativ = Integer.valueOf(datajson.getString("maxregativ"));
			ret_info = datajson.getString("ret_info");
			ret_sit = datajson.getString("ret_sit");

			for (int i = 0; i < the_json_array.length(); i++) {
				the_json_object = (JSONObject) new JSONTokener(
						the_json_array.getString(i)).nextValue();

				cad_cidade = the_json_object.getString("cad_cidade");
				cad_bairro = the_json_object.getString("cad_bairro");
				cad_estado = the_json_object.getString("cad_uf");
				cad_pais = the_json_object.getString("cad_pais");
				cad_logradouro = the_json_object.getString("cad_logradouro");
				ret_entrega = the_json_object.getString("tx_res");

			}
			Log.d("WS", "Sincronizado com sucesso");
		} catch (Exception e) {
			Log.d("WSX", e.toString());
			erroconexao = "SIM";
		}
	}

	public void MensagemAlerta(String titulo, String info) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.ecomalerta);
		dialog.setTitle(titulo);
		dialog.setMessage(info);
		dialog.setNeutralButton("ok", null);
		dialog.show();
	}

	/**
	 * Warning dialog whose OK button still proceeds through Continuar.
	 */
	public void MensagemAlertaContinuar(String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CadEndTroca.this, R.style.EcomStyledDialog);
		builder.setIcon(R.drawable.ecomalertagrave);
		builder.setMessage(info);
		builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Continuar();
			}
		});
		builder.show();
	}


	/**
	 * Error dialog whose OK button closes this activity, returning to whatever screen opened it.
	 */
	public void MensagemAlertaVoltar(String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CadEndTroca.this, R.style.EcomStyledDialog);
		builder.setIcon(R.drawable.ecomalertagrave);
		builder.setTitle("Aviso");
		builder.setMessage(info);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		builder.show();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, while doInBackground runs JSONFile off
	 * it, so the network call never blocks the UI.
	 */
	public class loadPageTask extends AsyncTask<String, Void, Void> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE);
			erroconexao = "";

			// Query string built from the user, address, store and order state gathered in
			// onCreate.
			URL_WS = conexdb +"services/ecom/ret_ecom_end_troca.php?userid="+userid+"&ecomuserendid="+ecomuserendid+"&lojaid="+lojaid+"&pedido="+pedido;

			Log.d("WSX",URL_WS);
		}

		@Override
		protected Void doInBackground(String... args0) {
			JSONFile(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// isShown is false when the bar or its window is not visible, and in that case the
			// reply is ignored.
			if (progressbar.isShown()) {
				progressbar.setVisibility(View.GONE);
				aguarde.setVisibility(View.GONE);
				mensagem.setVisibility(View.GONE);
				
				// Checked before ret_info, because a failure early in JSONFile can leave ret_info
				// unassigned.
				if (erroconexao.equals("SIM")) {
					MensagemAlertaVoltar("Houve um erro ao trocar de endereço");
				} else if (ret_info.equals("Success")) {
					MontaPagina();

				} else {
					MensagemAlertaVoltar("Houve um erro ao trocar de endereço");
				}

			}
			
		}
	}

	/**
	 * Performs a blocking GET inside its constructor and joins the response lines with the
	 * platform line separator into page; on any exception page stays "".
	 */
	class GetHttp {
		public String page = "";

		public GetHttp(String URL) throws Exception {
			BufferedReader in = null;

			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent",
						"android");
				HttpGet request = new HttpGet();
				request.setHeader("Content-Type", "text/plain; charset=utf-8");
				request.setURI(new URI(URL));
				HttpResponse response = client.execute(request);
				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");
				String line = "";

				// ---nova linha...
				String NL = System.getProperty("line.separator");

				Log.d("GetHttp", "Iniciando leitura de buffer.");

				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
					// Logs the whole accumulated buffer after every line, so large replies produce
					// large logs.
					Log.d("GetHttp", sb.toString());
				}

				in.close();

				Log.d("GetHttp", "Leitura de buffer finalizada");
				page = sb.toString();
				return;
			}

			catch (Exception e) {
				Log.e("GetHttp", e.toString());
			}

			finally {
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

	View.OnClickListener btnclick = new View.OnClickListener() {
		public void onClick(View v) {
			// Identifica o icone clicado
			ii = v.getId();

			switch (ii) {

			}

		}
	};

}
