/*
 * Lets the user pick one of several saved logins and sign in again with it through a web service.
 * onCreate reads the service base URL from the MiveRio database and the user id, client and guide
 * codes from the Usuario database. It fills login_multi from the single login row when that table
 * is empty, then loads every login_multi row into parallel arrays. MontaLista shows those rows; a
 * pick runs ConfirmadoLista, which rewrites login, clears the shop fields, builds URL_WS and
 * starts JsonLogin. JsonLogin fetches and parses the reply off the UI thread, then opens Abertura
 * on SUCCESS or shows an alert that closes the activity.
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
import android.widget.ProgressBar;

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

public class LoginMulti extends Activity {


		/**
		 * Database names opened with openOrCreateDatabase; each method opens and closes its own
		 * handle instead of keeping one open.
		 */
		String nomebanco="MiveRio";
		String nomebancousuario="Usuario";
		SQLiteDatabase bancodados = null;
		SQLiteDatabase bancodadosusuario = null;
		Cursor cursor;
		Cursor cursor0;
		String msg="";

		/**
		 * Read once in onCreate and later concatenated into URL_WS by ConfirmadoLista.
		 */
		String gsosuserid="";
		String cli="";
		String conexdb="";
		/**
		 * Written by the background thread in JSONLoginURL and read in onPostExecute; onPreExecute
		 * resets both before each request.
		 */
		String ret_info="";
		String newCodigo="";
		String escolhido="";
		String codguia="";


		private String URL_WS;
		private ProgressDialog pd;
		private String page;
		ProgressBar progressbar;
		String erroconexao="";
	/**
	 * Parallel arrays: index n in each holds a field of the n-th login_multi row, and n is also
	 * the item position in the MontaLista dialog.
	 */
	String [] 	DataNomeArray;
	String [] 	DataCodigoArray;
	String [] 	DataEntidadeArray;
	String [] 	DataEntidadeIdArray;
	String [] 	DataCodGuiaArray;
	String [] 	DataAutonumArray;
	String [] 	DataLabelArray;


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.loginmulti);
			Log.d("WSX ACTITIVY", "********************* LOGINMULTI");
			progressbar=(ProgressBar)findViewById(R.id.loadingBar);
			try{
				// If reading config fails, the error is only logged and conexdb keeps its initial
				// value, so the later URL has no base address.
				bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.CREATE_IF_NECESSARY, null);
				cursor=bancodados.rawQuery("select conexdb from config",null);
				cursor.moveToFirst();
				conexdb =cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
			} catch(Exception e){
				Log.d("WSX", "Erro ao buscar CONEXDB");
			} finally{
				bancodados.close();
			}


			// BUSCA NO BANCO USUARIO....
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// Not wrapped in try: this block expects the login table and the editora/guia config
			// row to exist and hold a row.
			cursor=bancodadosusuario.rawQuery("SELECT free1 FROM login",null);
			cursor.moveToFirst();
			gsosuserid =cursor.getString(cursor.getColumnIndexOrThrow("free1"));
			cursor=bancodadosusuario.rawQuery("select editora,guia from config",null);
			cursor.moveToFirst();
			cli =cursor.getString(cursor.getColumnIndexOrThrow("editora"));
			codguia =cursor.getString(cursor.getColumnIndexOrThrow("guia"));
			Log.d("WSX cli no Usuario", cli);
			// Created here so the select below also works on first use.
			bancodadosusuario.execSQL("CREATE TABLE IF NOT EXISTS login_multi (admin INTERGER, codigo TEXT, nome TEXT, entidade_id TEXT, entidade TEXT, autonum TEXT, guia TEXT, codguia TEXT)");
			// SELECIONA LOGIN MULTI E CARREGA, SE VAZIO COPIA O LOGIN ATUAL PARA O LOGIN MULTI.

			cursor=bancodadosusuario.rawQuery("select * from login_multi",null);
			// Counts the rows to size the arrays below.
			int rows =0;
			if (cursor.moveToFirst()) {
				do {
					rows++;
				} while (cursor.moveToNext());
			}	else{
				// Migration path: copies the single login row into login_multi, mapping free2 to
				// entidade, free3 to autonum and free4 to guia; admin and codguia stay null.
				Log.d("WSX", "versao anterior ja logado, inserindo dados no login multi");
				cursor0= bancodadosusuario.rawQuery("select * from login",null);
				if (cursor0.moveToFirst()) {
				String codigo = cursor0.getString(cursor0.getColumnIndex("codigo"));
				String nome = cursor0.getString(cursor0.getColumnIndex("nome"));
				String entidadeId = cursor0.getString(cursor0.getColumnIndex("entidade_id"));
				String entidade = cursor0.getString(cursor0.getColumnIndex("free2"));
				String autonum = cursor0.getString(cursor0.getColumnIndex("free3"));
				String guia = cursor0.getString(cursor0.getColumnIndex("free4"));

					rows=1;
					// String.valueOf on a null column value stores the text "null", not SQL NULL.
					bancodadosusuario.execSQL("INSERT INTO login_multi (nome,codigo,entidade_id,entidade,autonum,guia) VALUES (?,?,?,?,?,?)",
							new Object[]{String.valueOf(nome), String.valueOf(codigo), String.valueOf(entidadeId), String.valueOf(entidade), String.valueOf(autonum), String.valueOf(guia)});
					// Re-queries so the array loop below reads the row just inserted instead of
					// the empty result.
					cursor = bancodadosusuario.rawQuery("select * from login_multi", null);

			}

				}



		DataNomeArray = new String [rows];
		DataCodigoArray = new String [rows];
		DataEntidadeArray = new String [rows];
		DataEntidadeIdArray = new String [rows];
		DataCodGuiaArray = new String [rows];
		DataAutonumArray = new String [rows];
		DataLabelArray = new String [rows];

			// do-while reads the first row before testing, so it expects at least one row in the
			// cursor.
			cursor.moveToFirst();
			int pos =0;
				do {
					DataNomeArray[pos]=cursor.getString(cursor.getColumnIndexOrThrow("nome"));
					DataCodigoArray[pos]=cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
					DataEntidadeArray[pos]=cursor.getString(cursor.getColumnIndexOrThrow("entidade"));
					DataEntidadeIdArray[pos]=cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));
					DataCodGuiaArray[pos]=cursor.getString(cursor.getColumnIndexOrThrow("guia"));
					DataAutonumArray[pos]=cursor.getString(cursor.getColumnIndexOrThrow("autonum"));
					// Masks the code for the SERVIDOR entry: entidade "A" gives "A-*** *** ***
					// ***", while entidade "A" with codigo "123" gives "A-123".
					if(cursor.getString(cursor.getColumnIndexOrThrow("nome")).equals("SERVIDOR")){
						DataLabelArray[pos] = cursor.getString(cursor.getColumnIndexOrThrow("entidade")) +"-"+"*** *** *** ***";
					}else{
						DataLabelArray[pos] = cursor.getString(cursor.getColumnIndexOrThrow("entidade")) +"-"+cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
					}
					pos++;
				} while (cursor.moveToNext());

			bancodadosusuario.close();
			MontaLista();

		}

		/**
		 * Builds a dialog that cannot be cancelled with the back button; the user must choose a
		 * login, start a new one or cancel.
		 */
		public void MontaLista(){
			AlertDialog.Builder chooseLogin = new AlertDialog.Builder(LoginMulti.this, R.style.SOSStyledAlertDialog);
			chooseLogin.setCancelable(false);
			chooseLogin.setTitle("Selecione o seu Login");
			chooseLogin.setItems(DataLabelArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ConfirmadoLista(which);
				}
			});
			chooseLogin.setPositiveButton("NOVO LOGIN", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GoLogin();
				}
			});
			chooseLogin.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

			AlertDialog alert0 = chooseLogin.create();
			alert0.show();
		}

		/**
		 * i is the clicked item position, used as the index into the parallel arrays.
		 */
		public void ConfirmadoLista(int i){
			// atualiza o login escolhido no banco do usuario
			bancodadosusuario = openOrCreateDatabase(nomebancousuario, SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// No WHERE clause, so every row of login is overwritten with the chosen entry, using
			// the reverse of the column mapping used in onCreate.
			bancodadosusuario.execSQL("UPDATE login SET nome=?,codigo=?,entidade_id=?,free2=?,free3=?,free4=?",
					new Object[]{String.valueOf(DataNomeArray[i]), String.valueOf(DataCodigoArray[i]), String.valueOf(DataEntidadeIdArray[i]), String.valueOf(DataEntidadeArray[i]), String.valueOf(DataAutonumArray[i]), String.valueOf(DataCodGuiaArray[i])});

			bancodadosusuario.close();
			// apagando dados da loja
			bancodados = openOrCreateDatabase(nomebanco, SQLiteDatabase.CREATE_IF_NECESSARY, null);
			Log.d("WSX", "dbint apagando dados da loja UPDATE ecomlojistaadmin SET ecomlojaid=null, ecomlojanome=null,chave=null");
			// Clears the shop id, name and key on all rows of ecomlojistaadmin, so no shop from
			// the previous login stays selected.
			bancodados.execSQL("UPDATE ecomlojistaadmin SET ecomlojaid=null, ecomlojanome=null,chave=null");
			bancodados.close();

			// Values are concatenated as they are, with no URL encoding; entid and codigo come
			// from the chosen row.
			URL_WS = conexdb + "services/ret_login_allpromo10.php?codguia=" + codguia + "&entid=" + DataEntidadeIdArray[i] + "&codigo=" + DataCodigoArray[i] + "&multi=1&cli=" + cli + "&userid=" + gsosuserid;
				// The request runs in doInBackground; the outcome is handled in onPostExecute.
				new JsonLogin().execute();
		}

		/**
		 * Closes this screen and opens the Login activity for a fresh login.
		 */
		public void GoLogin() {
			finish();
			Intent it= new Intent(this,Login.class);
            startActivity(it);

		}

	/**
	 * Reached only after a SUCCESS reply; closes this screen and opens Abertura.
	 */
	public void GoAbertura() {
		finish();
		Intent it= new Intent(this,Abertura.class);
		startActivity(it);

	}

		/**
		 * Expects an object whose "retorno" array holds objects with ret_info; if several are
		 * present, the last one wins. Any exception sets erroconexao to "SIM", including a failed
		 * fetch, which leaves page without content that nextValue can parse.
		 */
		private void JSONLoginURL(String URL){
			try {
					GetHttp httpSobrescrever = new GetHttp(URL);
				JSONTokener tokener = new JSONTokener(httpSobrescrever.page);
				JSONObject finalResult = (JSONObject) tokener.nextValue();
				JSONArray array = finalResult.getJSONArray("retorno");
				for (int x = 0; x < array.length(); x++) {
					// getString returns the element as text, which is parsed again into a
					// JSONObject.
					tokener = new JSONTokener(array.getString(x));
					finalResult = (JSONObject) tokener.nextValue();
					ret_info= finalResult.getString("ret_info");
				}
				Log.d("WSX LOGIN", "Sincronizado com sucesso");

			} catch (Exception e) {
				Log.d("WSX ERRO LOGIN JSONSILE", e.toString());
				erroconexao = "SIM";
			}
		}


		/**
		 * Runs the login request off the UI thread; onPreExecute and onPostExecute run on the UI
		 * thread and manage the progress bar and the result.
		 */
		public class JsonLogin extends AsyncTask<String,Void,Void> {


			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressbar.setVisibility(View.VISIBLE);
				// Reset so the result of an earlier attempt cannot decide this one.
				erroconexao="";
				ret_info="";

				Log.d("WSX","URL_WS fazendo login sem senha "+URL_WS);
			}

			@Override
			protected Void doInBackground(String... params) {
				JSONLoginURL(URL_WS);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if(progressbar.isShown()){
					progressbar.setVisibility(View.GONE);
				}

				// A connection or parse error is checked first; otherwise only an exact "SUCCESS"
				// in ret_info counts, so an empty retorno array also ends in the error alert.
				if(erroconexao.equals("SIM")){
					MensagemAlertaVoltar("Houve um problema ao tentar realizar o seu login.\nTente novamente.\nSe o problema persistir tente mais tarde ou solicite ajuda do administrador.");
				}
				else {
					if (ret_info.equals("SUCCESS")) {
						GoAbertura();

					}else {
						MensagemAlertaVoltar("Houve um problema ao tentar realizar o seu login.\nTente novamente.\nSe o problema persistir tente mais tarde ou solicite ajuda do administrador.");

					}
				}
			}
		}



		/**
		 * Plain informational dialog; its button only dismisses.
		 */
		public void MensagemAlerta(String title, String msg){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);

			builder.setMessage(msg);

			builder.setNeutralButton("ok",null);
			builder.show();
		}

		/**
		 * The button finishes the activity, so after a failed login the user leaves this screen.
		 */
		public void MensagemAlertaVoltar(String msg){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);

			builder.setMessage(msg);

			builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();

				}
			});
			builder.show();

		}

		/**
		 * Performs a blocking GET in its constructor and keeps the body in page, with each line
		 * followed by the platform line separator. Errors are logged and swallowed, leaving page
		 * without content for the caller to reject.
		 */
		class GetHttp {

			public String page;

			public GetHttp(String url) throws Exception {

				page = "";

				BufferedReader bufferedReader = null;

				try {

					// Create an HTTP client
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter("http.useragent", "android");
					HttpGet getRequest = new HttpGet();
					getRequest.setHeader("Content-Type", "text/plain; charset=utf-8");
					getRequest.setURI(new URI(url));
					// Blocking network call; Android does not allow it on the main thread, which
					// is why it is reached only from doInBackground.
					HttpResponse response = client.execute(getRequest);

					// Read the contents of the page
					bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

					StringBuffer stringBuffer = new StringBuffer("");

					String line = "";

					String LineSep = System.getProperty("line.separator");
					Log.d("GetHttp", "Iniciando leitura de buffer.");
					while ((line = bufferedReader.readLine()) != null) {
						stringBuffer.append(line + LineSep);
					}

					bufferedReader.close();

					Log.d("GetHttp", "Leitura de buffer finalizada");

					page = stringBuffer.toString();

				} catch (Exception e) {

					Log.e("GetHttp", e.toString());

				} finally {

					// Close the input stream
					if (bufferedReader != null) {
						try {
							// Closes the reader on paths where reading threw before the close
							// inside the try.
							bufferedReader.close();
						} catch (IOException e) {
							Log.e("GetHttp", e.toString());
						}
					}

				}
			}
		}

	}
