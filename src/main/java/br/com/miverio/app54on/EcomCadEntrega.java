/*
 * Checks whether the current store delivers to the user's address and routes the user on from
 * there. onCreate reads the web service base URL, the user id, the store id and class, and whether
 * an order exists, all from local SQLite tables. It then starts loadPageTask, which builds the
 * request URL, fetches and parses the JSON reply off the main thread, and finally calls
 * MontaPagina on the UI thread. MontaPagina saves the delivery options into the temporaria row and
 * then either moves on to EcomCadEndConf or asks the user to change the address or leave. Error
 * paths fill msgaviso, msgadm and acaoseguinte and then open EcomAvisoPlus through EcomAviso.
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

public class EcomCadEntrega extends Activity
{
	String nomebanco = "MiveRio";
	String nomebancousuario = "Usuario";
	SQLiteDatabase bancodados = null;
	SQLiteDatabase bancodadosusuario = null;
	Cursor cursor;
	private ProgressDialog pd;
	private String URL_WS;
	/**
	 * pedido is "" when the pedido table is empty and "aberto" otherwise, and it decides which
	 * dialog MontaPagina shows. acaoseguinte, msgaviso and msgadm must be set before EcomAviso is
	 * called, because it reads them.
	 */
	String pedido, acaoseguinte, msgaviso, msgadm, origem, userid, classe = "", cadastro_nome;
	String msgerrodebug;
    int lojaid;
    String erroconexao="";
    private String page;
	/**
	 * The entrega_* fields hold "NOK" when that delivery mode is unavailable. ret_entrega is only
	 * read once ret_info reports success.
	 */
	String ret_info, ret_entrega, entrega_correios, entrega_transportadora, entrega_telentrega;
	int prazo_telentrega, margem_telentrega;
	Float tx_telentrega;
	ProgressBar progressbar;
	String activity_origem = "EcomCadEntrega";
	protected TextView texto;
	ImageView areaentrega,areaentreganok;
	String conexdb="";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// ret_info starts as "Failure", so MontaPagina takes its error branch unless the service
		// reply overwrites it.
		ret_info = "Failure";
		entrega_correios = "NOK";
		entrega_transportadora = "NOK";
		entrega_telentrega = "NOK";
		margem_telentrega = 0;
		setContentView(R.layout.ecomcadentrega);
		setTitle(" Carregando ...");
		
		Log.d("WSX", "********************* EcomCadEntrega");
		
		origem = getIntent().getStringExtra("origem");
		cadastro_nome = getIntent().getStringExtra("cadastro_nome");
		areaentrega=(ImageView)findViewById(R.id.areaentrega);
		areaentreganok=(ImageView)findViewById(R.id.areaentreganok);
		texto=(TextView)findViewById(R.id.texto); 
		Log.d("WSX", "Origem: "+origem+ " (extra)");
		Log.d("WSX", "recheck_frete:  desnecessária");
		
        //busca URL de acesso ao Webservice
 	    try
	    {
 	    	// Only the first config row is read. If the query throws, conexdb stays "" and the
 	    	// finally block still closes the database.
 	    	bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
 	    	cursor  = bancodados.rawQuery("select conexdb from config", null);
	    	cursor.moveToFirst();
	    	conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
	    }
	    catch(Exception e)
	    {
	    	Log.d("WSX", "Erro ao buscar CONEXDB");
	    }  	
 	    finally
 	    {
 	    	bancodados.close();
 	    }
		msgerrodebug=getResources().getString(R.string.msgerrodebug); 
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);	
		
		//busca userid
    	bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
    	cursor  = bancodadosusuario.rawQuery("select free1 from login", null);
	    // userid is read only when exactly one login row exists. Otherwise it stays null, and
	    // string concatenation puts "null" into the service URL.
	    if(cursor.getCount() == 1)
	    {
	    	cursor.moveToFirst();
	    	try
	    	{
	    		userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
	    	}
	    	catch(Exception e)
	    	{
	    		// EcomAviso starts the warning screen, but onCreate keeps going and the background
	    		// task still starts.
	    		acaoseguinte = "Menu Inicial";
	    		msgaviso = "Houve um erro ao acessar o banco de dados.";
	    		msgadm = "Erro 1 "+e.toString();
	    		EcomAviso();	    	
	    	}
	    }
    	bancodadosusuario.close();
	    
    	//busca loja e classe
    	bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
    	// The same single-row rule applies here: with zero or several temporaria rows, lojaid
    	// stays 0 and classe stays "".
    	cursor  = bancodados.rawQuery("select loja,classe from temporaria",null);
	    if(cursor.getCount() == 1)
	    {
	    	cursor.moveToFirst();
	    	try
	    	{
	    		lojaid = cursor.getInt(cursor.getColumnIndexOrThrow("loja"));
	    		classe = cursor.getString(cursor.getColumnIndexOrThrow("classe"));      	    	
	    	}
	    	catch(Exception e)
	    	{
	    		acaoseguinte = "Menu Inicial";
	    		msgaviso = "Houve um erro ao acessar o banco de dados.";
	    		msgadm = "Erro 2 "+e.toString();
	    		EcomAviso();	    	
	    	}
	    }
	    
		//busca pedido em aberto
	    cursor  = bancodados.rawQuery("select lojaid from pedido",null);
    	if(cursor.getCount() == 0)
    	{
			pedido = "";
		}
    	else
    	{
			pedido = "aberto";
		}
	    
	    // The connection is closed before the task starts; MontaPagina opens its own connection
	    // later.
	    bancodados.close();

	    // The task has to start after the reads above, because onPreExecute builds the URL from
	    // conexdb, userid and lojaid.
	    new loadPageTask().execute();
	    
		
	}		

	//FIM oncreate
	
	class GetHttp {
		/**
		 * Holds the whole response body, with the platform line separator after each line. Errors
		 * inside the constructor are caught and logged, which leaves page as "".
		 */
		public String page = "";

		public GetHttp(String url) throws Exception {
			BufferedReader in = null;

			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.useragent", "android");

				HttpGet get = new HttpGet();

				get.setHeader("Content-Type", "text/plain; charset=utf-8");

				// A malformed URL makes the URI constructor throw, and the catch below handles it.
				get.setURI(new URI(url));

				HttpResponse response = client.execute(get);
				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				Log.d("GetHttp", "Iniciando leitura de buffer.");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);                    
					// Logs the accumulated buffer after every line, so each log entry repeats all
					// earlier lines.
					Log.d("GetHttp", sb.toString());
				}
				in.close();
				Log.d("GetHttp", "Leitura de buffer finalizada");
				
				page = sb.toString();
			} catch (Exception e) {

				Log.e("GetHttp", e.toString());
			} finally {
				// The reader may already be closed on the normal path; closing a closed
				// BufferedReader again has no effect.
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
	
	private void JSONFile(String url)
	{

		try {

			// An empty page from a failed request makes the JSONTokener parse fail, which lands in
			// the catch below.
			page = new GetHttp( url ).page;
			
			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray jArray = json.getJSONArray("retorno");

			// Each array element overwrites the same fields, so the last element wins. With two
			// elements, the second one's tx_res is what MontaPagina sees.
			for (int i = 0; i < jArray.length(); ++i) {
				JSONObject json2 = (JSONObject) new JSONTokener(jArray
						.getString(i)).nextValue();
				ret_info = json2.getString("ret_info");
				ret_entrega = json2.getString("tx_res");
				entrega_correios = json2.getString("tx_res_correios");
				entrega_transportadora = json2.getString("tx_res_transportadora");
				entrega_telentrega = json2.getString("tx_res_telentrega");
				// When telentrega is "NOK", the fee, deadline and margin are zeroed without
				// reading their keys, so the reply may omit them.
				if (entrega_telentrega.equals("NOK")) {
					tx_telentrega = Float.valueOf("0.00");
					prazo_telentrega = 0;
					margem_telentrega = 0;
				}
				else {
					tx_telentrega = Float.valueOf(json2.getString("tx_telentrega"));
					prazo_telentrega = Integer.parseInt(json2.getString("prazo_telentrega"));
					margem_telentrega = Integer.parseInt(json2.getString("margem_telentrega"));
				}
			}
			Log.d("WS", "Sincronizado com sucesso");
			Log.d("WS", "Entrega Correios" + entrega_correios);

		} catch (Exception e) {

			Log.e("WS", e.toString());
			erroconexao = "SIM";
			acaoseguinte = "Menu Inicial";
			msgaviso = "Houve um erro ao acessar o banco de dados.";
			msgadm = "Erro 3 "+e.toString();
			EcomAviso();
			
		}
	}	
		
	public void MontaPagina()
	{

		// The comparison ignores case, so "success" and "Success" both pass.
		if(ret_info.toUpperCase().equals("SUCCESS"))
		{
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			// Only the row with id=1 is updated; if no such row exists, nothing changes. The fee
			// is stored as text, for example 5.5f becomes "5.5".
			bancodados.execSQL("UPDATE temporaria set correios=?"
					+ ",transportadora=?"
					+ ",telentrega=?"
					+ ",tx_telentrega=?"
					+ ",prazo_telentrega=?"
					+ ",margem_telentrega=?"
					+ " where id=1",
					new Object[] { entrega_correios, entrega_transportadora, entrega_telentrega,
							String.valueOf(tx_telentrega), prazo_telentrega, margem_telentrega });
			bancodados.close();

			// A tx_res value beginning with "NOK" means the address is outside the delivery area.
			if (ret_entrega.startsWith("NOK"))
			{
				//entrega fora da área.
				areaentrega.setVisibility(View.GONE);
				texto.setVisibility(View.GONE);
				areaentreganok.setVisibility(View.VISIBLE);
				// With no open order, the dialog offers only to change the address or go back.
				// With an open order, it also mentions leaving the store. The negative button of
				// either dialog calls Voltar.
				if(pedido.equals(""))
				{
					/*Pergunta se quer trocar o endereço de entrega*/
					Confirmar_Trocar1();
				}
				else
				{
					Confirmar_Trocar();
				}
			}
			else
			{
				Entrar_Loja();
			}
		}
		else
		{
			acaoseguinte = "Menu Inicial";
			msgaviso = "Houve um erro ao acessar o banco de dados.";
			msgadm = "Erro ao acessar " + URL_WS;
			EcomAviso();
		}

	}
		
	public void Entrar_Loja()
	{
		Log.d("WSX", "Entrega Entrar_Loja");
		Log.d("WSX", "pedido: " + pedido);
		// finish only schedules the close, so the method keeps running and the next screen is
		// still started.
		finish();
		try
	    {
			Intent it = new Intent(EcomCadEntrega.this, EcomCadEndConf.class);
			it.putExtra("lojaid", lojaid);
			it.putExtra("userid", userid);
			it.putExtra("origem", "pedidofechto");
            it.setAction(Intent.ACTION_MAIN);						
            startActivity(it);
		}
		catch(Exception e)
		{
			MensagemAlerta("Erro", "Não foi possível avançar"+e);
		}
	}
	
	public void Voltar()
	{
		Log.d("WSX", "Voltar");				
		finish();
		
		// The screen to return to depends on the origem extra. Any value other than Home or
		// CadastroDetalhe2 just closes this screen.
		if(origem.equals("Home"))
		{
			try
		    {
				Intent it = new Intent(EcomCadEntrega.this, Home.class);
	            it.setAction(Intent.ACTION_MAIN);						
	            startActivity(it);
			}
			catch(Exception e)
			{
				MensagemAlerta("Erro", "Não foi possível avançar"+e);
			}

		}
		else if(origem.equals("CadastroDetalhe2"))
		{
			try
		    {
				Intent it = new Intent(EcomCadEntrega.this, CadastroDetalhe2.class);
	            it.setAction(Intent.ACTION_MAIN);
	            it.putExtra("cadastro_nome", cadastro_nome);
	            it.putExtra("origem", origem);
	            startActivity(it);
			}
			catch(Exception e)
			{
				MensagemAlerta("Erro", "Não foi possível avançar"+e);
			}
			
		}
		else
		{
			
			finish();
			
		}
			
	}
	
    public class loadPageTask extends AsyncTask<String, Void, Void> {

	     @Override
	     protected void onPreExecute()
	     {
	         super.onPreExecute();
		   	 progressbar.setVisibility(View.VISIBLE);
		   	 // Built on the UI thread, before doInBackground reads URL_WS.
		   	 URL_WS = conexdb+"services/ecom/ret_ecom_entrega.php?userid="+userid+"&lojaid="+lojaid;
		   	Log.d("WSX", URL_WS);
	     }
	     
		  @Override
		  protected Void doInBackground(String... params) {
			  // The network call and parsing run off the main thread. The fields set here are read
			  // by MontaPagina in onPostExecute.
			  JSONFile(URL_WS);
			  return null;
		  }

		  @Override
		  protected void onPostExecute(Void result)
		  {
			super.onPostExecute(result);

		    // When the msgerrodebug resource is "On", the title shows the activity name instead of
		    // the user-facing title.
		    if (msgerrodebug.equals("On"))
		    {
		    	setTitle(activity_origem);			   
		    }
		    else
		    {
		    	setTitle("Endereço de Entrega");			   	    		
		    }
		    
		    if (progressbar.isShown())
		    {
		    	progressbar.setVisibility(View.GONE);	
		    }
		    // Runs on the UI thread even when JSONFile failed. In that case ret_info decides
		    // whether the error branch is taken.
		    MontaPagina();
	     }	  
    }
    
    /*Pergunta se quer trocar o endereço de entrega*/
	public void Confirmar_Trocar1()
	{
		final AlertDialog.Builder finaliza = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		finaliza.setTitle("Aviso");
		finaliza.setMessage("Esta loja não entrega no seu endereço, quer trocar o endereço atual ?");
		finaliza.setIcon(R.drawable.ecomalerta);
		finaliza.setPositiveButton("SIM", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				CadEndOpcoes();
			}
			});

		finaliza.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Voltar();
			}
		});
		
		finaliza.show();					
	}	
	
    /*Pergunta se quer trocar o endereço de entrega ou sair da loja*/
    public void Confirmar_Trocar()
	{
		final AlertDialog.Builder finaliza = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		finaliza.setTitle("Aviso");
		finaliza.setMessage("Esta loja não entrega neste endereço, quer trocar o seu endereço ou sair da loja ?");
		finaliza.setIcon(R.drawable.ecomalerta);
		finaliza.setPositiveButton("Trocar", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				CadEndOpcoes();
			}
			});

		finaliza.setNegativeButton("Sair", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Voltar();
			}
			});
		
		finaliza.show();					
	}	
	
	public void CadEndOpcoes()
	{
		// Closes this screen and opens the address options, passing origem "EcomCadEndConf" so
		// that screen knows where the user came from.
		finish();	
		try
        {		
			Intent it = new Intent(EcomCadEntrega.this, CadEndOpcoes.class);
			it.setAction(Intent.ACTION_MAIN);						
			it.putExtra("userid", userid);
	        it.putExtra("origem", "EcomCadEndConf");
	        startActivity(it);		
		}
		catch(Exception e)
		{
			MensagemAlerta("Erro", "Erro ao abrir.");			
		}		
	}
	
	/**
	 * Reads the msgaviso, msgadm and acaoseguinte fields that callers set beforehand, and passes
	 * activity_origem as the origin. It does not finish this activity.
	 */
	public void EcomAviso()
	{
    	try
    	{
    		Intent it = new Intent(EcomCadEntrega.this, EcomAvisoPlus.class);
    		it.setAction(Intent.ACTION_MAIN);
    		it.putExtra("msg", msgaviso);
    		it.putExtra("msgadm", msgadm);
    		it.putExtra("acaoseguinte", acaoseguinte);
    		it.putExtra("origem", activity_origem);
    		it.putExtra("lojaid", lojaid);
			startActivity(it);
		}
    	catch(Exception e)
    	{
    		MensagemAlerta("Erro", "Erro ao abrir."+e);
    	}
	}	
    
	public void MensagemAlerta(String titulo, String mensagem)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(EcomCadEntrega.this, R.style.EcomStyledDialog);
		alert.setMessage(mensagem);
		// A null listener means the ok button only dismisses the dialog.
		alert.setNeutralButton("ok", null);
		alert.show();
	}
	
}
