/*
 * Shows the progress timeline of one order and refreshes it from a remote service every 30
 * seconds. onCreate reads the service base URL (conexdb) from the local SQLite "config" table and
 * the order id from the intent, then starts loadPageTask. That task fetches the status JSON on a
 * background thread into the activity's fields through JSONFile, then on the UI thread either
 * leaves for EcomAvisoPlus or calls MontaPagina. MontaPagina fills the views, starts the email and
 * "seen" requests when the server flags call for them, and schedules Loop2, which starts
 * loadPageTask again. The fields are written by background tasks and read on the UI thread;
 * suspendaction and the handler callbacks stop the cycle.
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
import android.os.Handler;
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

public class EcomPedidoConfirmadoP extends Activity {

	/**
	 * Rebuilt by each task just before its request, so the status, email and "seen" requests all
	 * share and overwrite this one field.
	 */
	private String URL_WS;
	private ProgressDialog pd;
	TextView Text;
	int contador;
	ProgressBar progressbar;	
	String pedidoid;
	private Handler mHandler = new Handler();
	Cursor cursor, cursortemp;
	/**
	 * ret_info keeps "Undefined" until a status response reaches its key, and loadPageTask treats
	 * that value as a failed fetch. suspendaction is a "False"/"True" string that decides whether
	 * MontaPagina schedules another refresh.
	 */
	String activity_origem = "EcomPedidoConfirmadoD", acaoseguinte = "Inicio",ret_info = "Undefined",suspendaction = "False", erroconexao = "", conexdb = "";
    private String page;
    /**
     * The email and "seen" flags arrive from the server as "True"/"False" strings; rastreio stays
     * empty when the order has no tracking code.
     */
    String msgaviso, msgadm,rastreio="",fone="",nome="",email_comprador_aceito = "", email_vendedor_aceito = "",
	aceito_visto_comprador = "", status_detalhe_d = "";
    String sit_obs,texto = "",aceito=null;
    int lojaid;
    /**
     * Phase flags and their date and time strings are copied verbatim from the status JSON;
     * MontaPagina lights a phase only when its flag equals "True".
     */
    String pedido_data,pedido_horario,aceito_data,aceito_horario,preparo_data,preparo_horario,preparo=null,
    despacho_data,despacho_horario,despacho=null,entregue_data,entregue_horario,entregue=null,
    cancelado_data,cancelado_horario,cancelado=null,msgerrodebug,pedido_string,classe="",origem;
    String SQLupdate;
    SQLiteDatabase bancodados = null;
	String nomebanco ="MiveRio";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.ecompedidoconfirmadop);	
		
		// If the config row is missing, conexdb stays empty and the error is only logged; the
		// finally block closes the database on both paths.
		try
		{
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);			
			cursor = bancodados.rawQuery("select conexdb from config", null);
			cursor.moveToFirst();
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));			
			
		}
		catch (Exception e)
		{
			Log.d("WSX", "Erro ao buscar CONEXDB");
		}
		finally{
			bancodados.close();
		}		
		Intent intent = getIntent(); 
		// pedidoid is appended to every service URL built below.
		pedidoid = intent.getStringExtra("pedidoid");
		Log.d("WS", pedidoid);
		contador = intent.getIntExtra("contador",0);
		origem  = intent.getStringExtra("origem");
		Log.d("WSX ACTITIVY","********************* EcomPedidoConfirmadoP");
		
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);		
		// Orders opened from these list screens skip the local lookup; for other origins classe is
		// read from the first row of "temporaria". Either way JSONFile later overwrites classe
		// with the server's value.
		if(origem.equals("ecommeuspedidos") || origem.equals("ecomadmmeuspedidosadm"))
		{	
		}
		else
		{
			
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);				
			cursortemp = bancodados.rawQuery("select classe from temporaria", null);
			cursortemp.moveToFirst();		
			classe = cursortemp.getString(cursortemp.getColumnIndex("classe"));		
			bancodados.close();
		} 
		// First fetch; each successful fetch that reaches MontaPagina schedules the next one.
		new loadPageTask().execute();
	}

	/**
	 * Calls the "seen" service and parses each element of its "retorno" array without keeping any
	 * value. On any error it fills acaoseguinte, msgaviso and msgadm, the fields EcomAviso sends
	 * on.
	 */
	private void JSONFile2(String url_web) 
	{		 
		try 
		{
			page =new GetHttp(url_web).page;
			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray array = json.getJSONArray("retorno");
			for (int i = 0; i < array.length(); i++) {
				json = (JSONObject) new JSONTokener(array.getString(i)).nextValue();

			
			}
			Log.d("WS","Sincronizado com sucesso");	
		} 
		catch (Exception e) 
		{
			Log.e("WS", e.toString());
			acaoseguinte = "Inicio";
			msgaviso = "Houve um erro ao acessar o banco de dados.";
			msgadm = "Erro JSON " + e.toString();	
		}
	} 	
	
	/**
	 * Runs on the UI thread after loadPageTask and reads only the fields JSONFile last wrote.
	 */
	public void MontaPagina()
	{		 
		   // One request covers both emails and goes out if either flag is exactly "False"; for
		   // example emailcac "True" with emailvac "False" still sends it.
		   if(email_comprador_aceito.equals("False") || email_vendedor_aceito.equals("False"))
		   {
			  new Json_Envia_Emails().execute(); 
			  Log.d("WSX","enviando emails...");
		   }
		   else
		   {
			   Log.d("WSX","emails ja enviaos");
		   }
		   
		   
		   
		   
		
		Text = (TextView) findViewById(R.id.aviso);		
		Text.setText("PEDIDO Nº: "+pedidoid);
		
		
		Text = (TextView) findViewById(R.id.fone);		
		Text.setText(nome+"\nTel: "+fone);
		
		
		
		// On "failure" or an empty ret_info only the header and contact lines are filled and
		// contador grows. No refresh is scheduled, since the scheduling below sits inside the else
		// branch.
		if(ret_info.equals("failure") || ret_info.equals(""))
		{
			contador++;
		}
		else
		{			
			// the server sends line breaks as "iBRi"
			pedido_string=pedido_string.replaceAll("iBRi","\n");	
			
			Text = (TextView) findViewById(R.id.pedidostring);	
			Text.setText(pedido_string);
			
			
			Text = (TextView) findViewById(R.id.fase1dados);		
			Text.setText("PEDIDO REALIZADO:\nData:" + pedido_data+"\nHorário:"+pedido_horario);
			
			ImageView view1 = (ImageView) findViewById(R.id.fase1);
			view1.requestLayout();
			view1.setImageResource(R.drawable.pedido_faseon);

			
			ImageView view2 = (ImageView) findViewById(R.id.fase2);
			// Phase 2 lights when the server marks the order accepted; then, while the server says
			// the buyer has not seen the acceptance, each refresh sends the "seen" request again.
			if(aceito.equals("True"))
			{	
				Text = (TextView) findViewById(R.id.fase2dados);		
				Text.setText("PEDIDO APROVADO:\nData:" + aceito_data + "\nHorário:"+aceito_horario);
				view2.requestLayout();
				view2.setImageResource(R.drawable.pedido_faseon);				
				
				if(!aceito_visto_comprador.equals("True")){
					try {
						new TaskJson2().execute();
						} 
					catch (Exception e) {}
				}
				
			}				
			
			// "sd" equal to "1" enables the preparation, dispatch and delivery phases. Any other
			// value hides phases 3 to 5.
			if(status_detalhe_d.equals("1"))
			{
			
				if(preparo.equals("True"))
				{
					Text = (TextView) findViewById(R.id.fase3dados);
					// Only classe "Delivery" gets the preparation wording; any other value shows
					// the separation wording.
					if(classe.equals("Delivery"))
					{
						Text.setText("PEDIDO EM PREPARO:\nData:" + preparo_data+"\nHorário:"+preparo_horario);
					}
					else
					{
						Text.setText("PEDIDO EM SEPARAÇÃO:\nData:" + preparo_data+"\nHorário:"+preparo_horario);
					}
					
					ImageView view5 = (ImageView) findViewById(R.id.fase3);
					view5.requestLayout();
					view5.setImageResource(R.drawable.pedido_faseon);	
				}		
				
				if(despacho.equals("True"))
				{
					Text = (TextView) findViewById(R.id.fase4dados);		
					Text.setText("PEDIDO ENVIADO:\nData:" + despacho_data+"\nHorário:"+despacho_horario);		
					// The tracking code and its note about timestamps appear only when rastreio is
					// non-empty.
					if(!rastreio.equals(""))
					{
						Text = (TextView) findViewById(R.id.rastreiocodigo);		
						Text.setText("Código de Rastreio:\n" + rastreio);
						
						Text = (TextView) findViewById(R.id.rastreio);		
						Text.setText("A data e hora registram o momento da atualização do sistema e não do envio. Confira os dados do envio através do cód. de Rastreio.");
					}
					
					ImageView view5 = (ImageView) findViewById(R.id.fase4);
					view5.requestLayout();
					view5.setImageResource(R.drawable.pedido_faseon);	
				}		
				
				if(entregue.equals("True"))
				{
					Text = (TextView) findViewById(R.id.fase5dados);		
					Text.setText("PEDIDO ENTREGUE:\nData:" + entregue_data+"\nHorário:"+entregue_horario);
					
					ImageView view5 = (ImageView) findViewById(R.id.fase5);
					view5.requestLayout();
					view5.setImageResource(R.drawable.pedido_faseon);	
				}
			}
			else
			{
				ImageView view5 = (ImageView) findViewById(R.id.fase3);
				view5.setVisibility(View.GONE);
				
				view5 = (ImageView) findViewById(R.id.fase4);
				view5.setVisibility(View.GONE);
				
				view5 = (ImageView) findViewById(R.id.fase5);
				view5.setVisibility(View.GONE);
				
				Text = (TextView) findViewById(R.id.fase3dados);	
				Text.setVisibility(View.GONE);
				
				Text = (TextView) findViewById(R.id.fase4dados);	
				Text.setVisibility(View.GONE);
				
				Text = (TextView) findViewById(R.id.fase5dados);	
				Text.setVisibility(View.GONE);
				
				
			}
			
				
				// Cancellation reuses phase 1: its text and icon become the cancel state, and the
				// original placement date moves to phase 6, which is made visible.
				if(cancelado.equals("True"))
				{
					Log.d("WSX","ATUALIZANDO PEDIDO CANCELADO");	
					Text = (TextView) findViewById(R.id.fase1dados);		
					Text.setText("PEDIDO CANCELADO:\nData:" + cancelado_data+"\nHorário:"+cancelado_horario);
					
					view1.requestLayout();
					view1.setImageResource(R.drawable.pedido_cancelado);
					
					
					Text = (TextView) findViewById(R.id.fase6dados);		
					Text.setText("PEDIDO REALIZADO:\nData:" + pedido_data+"\nHorário:"+pedido_horario);
					Text.setVisibility(View.VISIBLE);		
					
					
					ImageView view6 = (ImageView) findViewById(R.id.fase6);
					view6.requestLayout();
					view6.setImageResource(R.drawable.pedido_faseon);					
					view6.setVisibility(View.VISIBLE);
				}
				
				// Posts Loop2 through mHandler after 30000 ms (30 s), so onDestroy can remove it.
				// Loop2 fetches again and returns here, repeating the cycle while suspendaction
				// stays "False".
				if(suspendaction.equals("False")){
					mHandler.postDelayed(new Runnable(){
						public void run() {
							Loop2();
						}
					}, 30000);	            
				}	            
				
			
			
		}
	} 

	/**
	 * Runs run_envia_emails off the UI thread; its answer overwrites the shared ret_info, which
	 * onPostExecute only logs.
	 */
	public class Json_Envia_Emails extends AsyncTask<String, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... params)
		{
			run_envia_emails();
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);			
			Log.d("WSX emails",ret_info);
		}
	}		
	
	/**
	 * Starts a new instance of this activity carrying contador and pedidoid; no "origem" extra is
	 * added.
	 */
	public void Loop()
	{		
		Intent intent = new Intent(EcomPedidoConfirmadoP.this, EcomPedidoConfirmadoP.class);				
		intent.setAction(Intent.ACTION_MAIN);		
		intent.putExtra("contador", contador);
		intent.putExtra("pedidoid",pedidoid);
		startActivity(intent); 
	}

	/**
	 * Refreshes within the current instance by starting a new status fetch.
	 */
	public void Loop2()
	{	
    	new loadPageTask().execute();		
	}
	
	/**
	 * "SIM" retries the status fetch through Loop2; "NÃO" closes the dialog and opens the market
	 * feed.
	 */
	public void Confirmar_Sair()
	{
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(EcomPedidoConfirmadoP.this);				
		
		dialog.setTitle("Aviso");
		dialog.setMessage("Não consegui confirmar o seu pedido com a loja. Você quer tentar novamente ? Se responder NÃO seu pedido será cancelado.");
		
		dialog.setIcon(R.drawable.ecomalerta);
		dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				Loop2();
				}
				});
		
		dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
				EcomMarketFeed();
				}
				});
		dialog.show();
	}
	
	/**
	 * Opens the feed for the store lojaid from the last status response, with start "PROD_DSTKS"
	 * and an empty filter.
	 */
	public void EcomMarketFeed()
	{
		try
		{			
			Intent intent = new Intent(EcomPedidoConfirmadoP.this, EcomMarketFeed.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("lojaid",lojaid);
			intent.putExtra("classe", classe);
			intent.putExtra("start", "PROD_DSTKS");
			intent.putExtra("filtro", "");
			startActivity(intent);
		}
		catch(Exception e)
		{
			MensagemAlerta("Erro","Erro ao abrir."+e );
		}
	}
	
	/**
	 * Setting suspendaction first means a MontaPagina run still in flight schedules no further
	 * refresh. The "ecommeuspedidos2" and "ecommeuspedidosadm" origins get default back handling;
	 * every other origin finishes this screen and opens the market feed without a lojaid extra.
	 */
	@Override
    public void onBackPressed()
    {	    	
    	suspendaction = "True";
    	if(origem.equals("ecommeuspedidos2") || origem.equals("ecommeuspedidosadm"))
    	{    		
			super.onBackPressed();
    	}
    	else
    	{
    	try
    	{
    		finish();
    		
    		Intent intent = new Intent(EcomPedidoConfirmadoP.this, EcomMarketFeed.class);
    		intent.setAction(Intent.ACTION_MAIN);
    		intent.putExtra("classe", classe);
    		intent.putExtra("start", "PROD_DSTKS");
    		intent.putExtra("filtro", "");
    		startActivity(intent);
    	}
    	catch(Exception e)
    	{
    		MensagemAlerta("Erro","Erro ao voltar."+e );
    	}
    	}
    }

	/**
	 * Removing every pending callback cancels a queued Loop2; the flag covers a fetch already
	 * running that would otherwise schedule another.
	 */
	@Override
	protected void onDestroy()
	{
		suspendaction = "True";
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	
	/**
	 * Each "retorno" element is itself a JSON string and is parsed again; every field is
	 * overwritten per element, so the last element wins. A missing key throws at its getString:
	 * fields read before it hold new values, later ones keep the previous fetch's values, and the
	 * error is only logged.
	 */
	private void JSONFile(String url_web) 
	{		 
		try 
		{
			page =new GetHttp(url_web).page;
			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray array = json.getJSONArray("retorno");
			for (int i = 0; i < array.length(); i++) {
				json = (JSONObject) new JSONTokener(array.getString(i)).nextValue();

				ret_info = json.getString("ret_info");
				Log.d("WS",ret_info);
				sit_obs = json.getString("sit_obs");					
				pedido_data = json.getString("pedido_data");
				pedido_horario = json.getString("pedido_horario");
				
				aceito = json.getString("aceito");
				aceito_data = json.getString("aceito_data");
				aceito_horario = json.getString("aceito_horario");
				preparo = json.getString("preparo");
				preparo_data = json.getString("preparo_data");
				preparo_horario = json.getString("preparo_horario");
				despacho = json.getString("despacho");
				despacho_data = json.getString("despacho_data");
				despacho_horario = json.getString("despacho_horario");
				entregue = json.getString("entregue");
				entregue_data = json.getString("entregue_data");
				entregue_horario = json.getString("entregue_horario");
				cancelado = json.getString("cancelado");
				cancelado_data = json.getString("cancelado_data");
				cancelado_horario = json.getString("cancelado_horario");
				
				
				pedido_string = json.getString("pedido");  
				classe = json.getString("classe");
				status_detalhe_d = json.getString("sd");
				
				rastreio = json.getString("rastreio");	
				// lojaid arrives as a string; a non-numeric value throws here, so fone, nome and
				// the email and "seen" flags keep their earlier values.
				lojaid = Integer.parseInt(json.getString("lojaid"));
				
				fone = json.getString("fone");
				nome = json.getString("nome");
				
				email_comprador_aceito = json.getString("emailcac");
				email_vendedor_aceito = json.getString("emailvac");
				aceito_visto_comprador = json.getString("sit_obs2");
				
				Log.d("WSX email_comprador ",email_comprador_aceito);
				Log.d("WSX email_vendedor ",email_vendedor_aceito);
				
			}
			Log.d("WS","Sincronizado com sucesso");	
		} 
		catch (Exception e) 
		{
			Log.e("WS", e.toString());
			
		}
	} 	
	
	
	/**
	 * Runs on the background thread of Json_Envia_Emails; the URL carries only the order id.
	 */
	public void run_envia_emails()
	{			
		try
		{			
			URL_WS = conexdb+"services/ecom/ret_pedido_confirmado_enviar_emails.php?pedidoid="+pedidoid;		
			Log.d("WSX",URL_WS);
			JSONFileEnviaEmails(URL_WS);				
		}
		catch(Exception e)
		{
			Log.e("WS", e.toString());
			setTitle("Erro...run busca remoto");			
		}	
	}
	
	/**
	 * Reads only ret_info from each "retorno" element, replacing the value the status fetch
	 * stored.
	 */
	private void JSONFileEnviaEmails(String url_web) 
	{		 
		try 
		{
			page =new GetHttp(url_web).page;
			JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
			JSONArray array = json.getJSONArray("retorno");
			for (int i = 0; i < array.length(); i++) {
				json = (JSONObject) new JSONTokener(array.getString(i)).nextValue();

				ret_info = json.getString("ret_info");
				Log.d("WS",ret_info);
				
			}
			Log.d("WS","Sincronizado com sucesso");	
		} 
		catch (Exception e) 
		{
			Log.e("WS", e.toString());
			
		}
	} 	
	
	
	/**
	 * Shows the progress bar, fetches the status in the background, then hides the bar and chooses
	 * between the error screen and MontaPagina.
	 */
	public class loadPageTask extends AsyncTask<String, Void,Void>
	{		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();			
			progressbar.setVisibility(View.VISIBLE);
		}	
		
		@Override
		protected Void doInBackground(String... nothing)
		{
			URL_WS = conexdb+"services/ecom/ret_pedido_status.php?pedidoid="+pedidoid+"&tipo=1";
			Log.d("WSX",URL_WS);
			JSONFile(URL_WS);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);			
			if (progressbar.isShown())
			{
				progressbar.setVisibility(View.GONE);
			}
			// With the debug string resource set to "On", the title shows the store id instead of
			// the normal caption.
			if(msgerrodebug.equals("On"))
			{
				setTitle("("+lojaid+"):EcomPedidoConfirmadoP)");
			}
			else
			{
				setTitle("Confirmação do Pedido");
			}		
			// "Undefined" here means no status response got as far as ret_info; the user is sent
			// to EcomAvisoPlus with acaoseguinte "Inicio".
			if(ret_info.equals("Undefined"))
			{
				acaoseguinte = "Inicio";
				msgaviso = "Houve um problema ao confirmar o status do seu pedido.";
				msgadm = "Erro 1, json "+URL_WS;
				EcomAviso();				
			}
			else
			{
				MontaPagina();				
			}			
						
		}		
	} 
	
	/**
	 * The URL is built in onPreExecute on the UI thread before doInBackground reads it.
	 */
	private class TaskJson2 extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			URL_WS = conexdb+"services/ecom/ret_pedido_confirmado_visto.php?pedidoid="+pedidoid;
			Log.d("WSX", "url "+URL_WS);
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			JSONFile2(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
		}
	}
	
	/**
	 * Finishes this screen first, then opens EcomAvisoPlus with the message fields set by the
	 * caller and this activity's name as origin.
	 */
	public void EcomAviso()
	{
		try
		{			
			finish();
			Intent intent = new Intent(EcomPedidoConfirmadoP.this, EcomAvisoPlus.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("msg", msgaviso);
			intent.putExtra("msgadm", msgadm);
			intent.putExtra("acaoseguinte", acaoseguinte);
			intent.putExtra("origem", activity_origem);
			intent.putExtra("lojaid", lojaid);
			
			startActivity(intent);
		}
		catch(Exception e)
		{
			MensagemAlerta("Erro","Erro ao abrir."+e);    	
		}
	}
	
	/**
	 * Shows only mensagem in a dialog styled with EcomStyledDialog, with a single "ok" button that
	 * just closes it.
	 */
	public void MensagemAlerta(String titulo, String mensagem)
	{						
		AlertDialog.Builder dialog = new AlertDialog.Builder(EcomPedidoConfirmadoP.this, R.style.EcomStyledDialog); 
		dialog.setMessage(mensagem); 

		dialog.setNeutralButton("ok", null);
		dialog.show(); 
	}
	
	/**
	 * Performs a blocking GET inside its constructor, so it must be created off the UI thread. On
	 * any error page stays "", which makes the caller's JSONTokener parse throw and fall into its
	 * catch.
	 */
	class GetHttp 
	{
		public String page = "";

		public GetHttp(String url_web) throws Exception 
		{
			BufferedReader reader = null;

			try 
			{
				HttpClient httpClient = new DefaultHttpClient();				
				
				// Every request identifies itself with the user agent "android".
				httpClient.getParams().setParameter("http.useragent", "android");								
				
				HttpGet request = new HttpGet();
				request.setHeader("Content-Type", "text/plain; charset=utf-8");				
				request.setURI(new URI(url_web));
				HttpResponse httpResponse = httpClient.execute(request);
				reader =  new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// Each line gets the platform line separator appended, including the last, so page
				// always ends with one when the body is non-empty.
				String NL = System.getProperty("line.separator");
				Log.d("GetHttp","Iniciando leitura de buffer.");
				while ((line = reader.readLine()) != null) 
				{
					sb.append(line + NL);
					// Logs the whole accumulated body after each line, so a long response is
					// logged many times over.
					Log.d("GetHttp",sb.toString());					
				}
				reader.close();				
				Log.d("GetHttp","Leitura de buffer finalizada");
				page = sb.toString();
			} 
			catch (Exception e) 
			{
				Log.e("GetHttp", e.toString());				
			} 
			finally 
			{
				try 
				{
					// Closing again in finally covers the path where reading threw before the
					// close above.
					if(reader != null)
					{
						reader.close();
					}					
				} 
				catch (IOException e) 
				{
					Log.e("GetHttp", e.toString());					
				}				
			}
		}
	}
	
	
}
