/*
 * Sends a buy-box order to the shop's web service and routes the user from the result. onCreate
 * reads the service base address from the local "MiveRio" SQLite database and the user id from the
 * "Usuario" database. It then takes the order and payment data from the launching Intent, builds
 * the request URL and starts TaskJsonEnviar. The background step uses GetHttp and JSONFileEnviar
 * to fill the shared fields ret_info_enviar, sit, sitobs and pedidoid, which onPostExecute then
 * reads on the UI thread. On success with the shop open it opens EcomBuyBoxPedidoConfirmar;
 * otherwise it shows an alert whose button returns to EcomBuyBox.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomBuyBoxPedidoEnviar extends Activity{

	protected TextView Texto;
	/**
	 * Shared by every query in this class; each rawQuery call replaces it.
	 */
	Cursor cursor;
	/**
	 * Built in onCreate and read only by the background task, so it must be complete before
	 * execute() is called.
	 */
	private String URL_WS;
	private String page;
	/**
	 * These fields are shared between onCreate, the background thread and onPostExecute.
	 * versaopedido prefixes every record that dbInt builds, and nomebanco names the local database
	 * that holds config, pedido and pedido_usuario.
	 */
	String versaopedido="001", msg, sit, ret_info_enviar="", conexdb = "",erro_conexao_enviar="",msgaviso,userid,pedidoid,
			msgerrodebug, txtpedido="", txtpedidoitem="",parcelas="1",formapagto="",nomebanco = "MiveRio",buyboxid="",docnotafiscal="",
			sitobs="",cartaotemp="",dadoscartao="",cartaobrand="",cartaolast4="",cartaofirst4="";
	int lojaid;
    SQLiteDatabase bancodados = null;
	
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.ecombuyboxpedidoenviar);

        Log.d("WSX ACTITIVY", "********************* EcomBuyBoxPedidoEnviar");

        // 1 - Pegar o endereço de conexão na tabela config
        try {
            // If config has no row, moveToFirst returns false and getString throws. The catch
            // leaves conexdb as "", so the URL becomes a bare relative path, the request fails and
            // the user sees the connection-error alert.
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // 2 - Pegar o usuário (free1) na tabela login
        try {
            // The user id is stored in column free1 of the separate "Usuario" database; on failure
            // userid stays null and encodeParam sends the text "null".
            bancodados = openOrCreateDatabase("Usuario", Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select free1 from login", null);
            cursor.moveToFirst();
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar USERID");
        } finally {
            bancodados.close();
        }

        msgerrodebug = getResources().getString(R.string.msgerrodebug);
        Intent i2 = getIntent();
		buyboxid = i2.getStringExtra( "buyboxid" );
		docnotafiscal = i2.getStringExtra( "docnanota" );
        parcelas = i2.getStringExtra( "parcelamento" );
        formapagto = i2.getStringExtra( "formapagto" );
        cartaobrand = i2.getStringExtra("cartaobrand");
		cartaofirst4 = i2.getStringExtra("cartaofirst4");
		cartaolast4 = i2.getStringExtra("cartaolast4");
        // Card data is read only for online payment. From the first pedido_usuario row it builds,
        // for example, brand "VISA" and number "4111111111111111" into "VISA Final 1111". A number
        // shorter than four characters makes substring throw, which shows the error alert. An
        // empty table just sets msg to "sem registro".
        if ( formapagto.equals( "PAGAMENTO ONLINE" ) ) {
			try {
				bancodados =
						openOrCreateDatabase( nomebanco, Context.MODE_PRIVATE, null );
	
				cursor = bancodados.rawQuery( "select * from pedido_usuario", null );
	
				if ( cursor.getCount() == 0 ) {
					msg = "sem registro";
				} else {
					cursor.moveToFirst();
	
					cartaotemp =
							cursor.getString( cursor.getColumnIndexOrThrow( "cartaonumber" ) );
					dadoscartao = cursor.getString( cursor.getColumnIndexOrThrow( "cartaobrand" ) )
							+ " Final " +
							cartaotemp.substring( cartaotemp.length() - 4, cartaotemp.length() );
				}
			} catch ( Exception e ) {
				msgaviso = "Houve um erro ao fechar o pedido " + e.toString();
				MensagemAlerta( "Erro", msgaviso );
			} finally {
				bancodados.close();
			}
		}

		
		// PASSAR PARÂMETRO
		String sistema = getResources().getString(R.string.sistema);
		String ecom = getResources().getString(R.string.ecom);
		
		// conexdb is used as a plain prefix, so it must end with the path separator. Each value is
		// URL-encoded, so for example buyboxid "12 A" is sent as "12+A".
		URL_WS = conexdb + "services/ecom/v2/ecombuyboxpedidoenviar.php?buyboxid=" + encodeParam( buyboxid ) +
				"&userid=" + encodeParam( userid ) + "&parcelas=" + encodeParam( parcelas ) + "&sis=" + sistema + "&ecom=" + ecom;

		Log.d("WSX", URL_WS);

		try {
			URL_WS = URL_WS + "&docnotafiscal=" + URLEncoder.encode( docnotafiscal, "utf-8" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			URL_WS = URL_WS + "&cartaobrand=" + URLEncoder.encode( cartaobrand, "utf-8" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		URL_WS = URL_WS + "&cartaolast4=" + encodeParam( cartaolast4 );
		URL_WS = URL_WS + "&cartaofirst4=" + encodeParam( cartaofirst4 );

		new TaskJsonEnviar().execute();
	}

	/**
	 * String.valueOf turns a null value into the text "null", so a missing extra is sent rather
	 * than throwing. The empty-string return is only reached if UTF-8 were unsupported.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode( String.valueOf( value ), "utf-8" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Runs the network call off the UI thread. AsyncTask guarantees that onPostExecute sees the
	 * fields written in doInBackground.
	 */
	private class TaskJsonEnviar extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the two flags that onPostExecute tests, so a stale result from an earlier run
			// is not reused.
			erro_conexao_enviar ="";
			ret_info_enviar="";
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONFileEnviar(URL_WS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The connection flag takes precedence over any partial values JSONFileEnviar may have
			// set before failing.
			if ( erro_conexao_enviar.equals( "SIM" ) ) {
				msgaviso = "Houve um erro ao conectar-se com a loja, tente novamente.";

				MensagemAlertaVoltar( msgaviso );
			} else {
				if ( ret_info_enviar.equals( "SUCCESS" ) ) {
					// The order moves on only when ret_info is "SUCCESS" and sit is "OPEN"; any
					// other sit means the shop is closed.
					if ( sit.equals( "OPEN" ) ) {
						EcomBuyBoxPedidoConfirmar();
					} else {
						msgaviso =
								"Esta loja está fechada no momento e é impossível enviar seu pedido.";
						MensagemAlertaVoltar( msgaviso );
					}
				} else {
					// A non-empty sitobs from the server is shown as is; otherwise a generic
					// failure message is used.
					if ( sitobs.equals( "" ) ) {
						msgaviso =
								"Desculpe, mas houve um erro ao enviar o seu pedido. Volte e tente novamente por favor.";
					} else {
						msgaviso = sitobs;
					}

					MensagemAlertaVoltar( msgaviso );
				}
			}
		}
	}
		

	/**
	 * Performs the GET synchronously inside its constructor and leaves the body in page. Any
	 * exception is logged and swallowed, so page stays "" on failure and the caller detects that
	 * only when parsing fails.
	 */
	class GetHttp {
	    public String page = "";
	    
		public GetHttp(String url) throws Exception {  
			 
		        BufferedReader reader = null;
		        try {
		        	
		            // Defini a url com o php
		            URI u = new URI(url);
		            // Efetua a leitura da pagina
		            HttpClient httpclient = new DefaultHttpClient();
		            httpclient.getParams().setParameter("http.useragent", "android");
		            HttpGet get = new HttpGet();
		            // The user agent and content type are the only request settings; the URL
		            // already carries all parameters.
		            get.setHeader("Content-Type", "text/plain; charset=utf-8");
		            get.setURI(u);
		            HttpResponse response = httpclient.execute(get);
		            reader = new BufferedReader(new InputStreamReader( response.getEntity().getContent()));
		 
		            StringBuffer buffer = new StringBuffer("");
		            String line = "";
		            // readLine strips line terminators, so each line is re-joined with the
		            // platform separator.
		            String NL = System.getProperty("line.separator");
		 
		            Log.d(GetHttp.class.getSimpleName(), "Iniciando leitura de buffer.");
		            while ((line = reader.readLine()) != null) {
		                buffer.append(line + NL);
		                Log.d(GetHttp.class.getSimpleName(), buffer.toString());
		            }
		            
		            reader.close();
		            Log.d(GetHttp.class.getSimpleName(), "Leitura de buffer finalizada");
		 
		            page = buffer.toString();
		        
		        } catch (Exception e) {
		            Log.e(GetHttp.class.getSimpleName(), e.toString());
		        } finally {
		            // Closes the reader again when the try block exited early. A second close
		            // after the normal path is harmless for BufferedReader.
		            if (reader != null)
		
		            try {
		                reader.close();
		            } catch (IOException e) {
		                Log.e(GetHttp.class.getSimpleName(), e.toString());
		            }
		        }
		    }
		}
	
	/**
	 * Expects an object whose "retorno" array holds, at index 0, JSON text for an object with
	 * ret_info, sit, sitobs and pedidoid. An empty page, a different shape or any missing key
	 * throws a JSONException, which is reported as a connection error by setting
	 * erro_conexao_enviar to "SIM".
	 */
	private void JSONFileEnviar(String url) {

		try {
            GetHttp json = new GetHttp(url);							
            page = json.page;
    		JSONTokener tokener = new JSONTokener(page);
    		JSONObject object = (JSONObject) tokener.nextValue();
    		JSONArray array = object.getJSONArray("retorno");  
    		// The first array element is read as a string and parsed a second time as its own JSON
    		// object.
    		JSONTokener tokener2 = new JSONTokener( array.getString( 0 ) );
            JSONObject object2 = (JSONObject) tokener2.nextValue();

            ret_info_enviar=object2.getString("ret_info");
            sit=object2.getString("sit");
			sitobs = object2.getString( "sitobs" );
			pedidoid = object2.getString( "pedidoid" );

            Log.d("WSX","Sincronizado com sucesso");
			
        } catch (Exception e) {
        	erro_conexao_enviar ="SIM";
        }
		
	}
	
	/**
	 * finish only marks this screen to close, so startActivity still runs and this screen is not
	 * left on the back stack. The order id returned by the server is handed on with contador 0.
	 */
	public void EcomBuyBoxPedidoConfirmar() 
	{  
	   
		finish();
		
		try {
			
			Intent it = new Intent(EcomBuyBoxPedidoEnviar.this, EcomBuyBoxPedidoConfirmar.class);
			it.setAction("android.intent.action.MAIN");
			it.putExtra("pedidoid", pedidoid);
			it.putExtra("lojaid", lojaid);
			it.putExtra("contador", 0);
        	startActivity(it);
			
 		} catch (Exception e) {

			MensagemAlerta("Erro","Erro ao abrir." + e);
 		}

    }
	
	/**
	 * Serialises every row of pedido (ordered by id) into txtpedido and every row of pedido_item
	 * into txtpedidoitem. Each row becomes "-" + versaopedido + ";" followed by fields separated
	 * by ";" and ends with "!". For example, lojaid 5, item 2 and nome "X-Y" start as "-001;5;2;X
	 * Y;". Text fields pass through RemoveEspecial so they cannot break these delimiters.
	 */
	public void dbInt(){

		Log.d("WSX","dbint");
		try {
			
			bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);				
			cursor = bancodados.rawQuery( "select * from pedido order by id", null );
			
			msg="";
			// With no rows msg becomes "*", and txtpedido keeps its earlier value.
			if (cursor.getCount() == 0) {
				Log.d("WSX","dbint zero registros");
				msg = "*";
			} else {
				cursor.moveToFirst();
				Log.d("WSX","dbint primeiro registro");
				
				for (int i = 0; i < cursor.getCount(); i++) {

					Log.d("WSX","dbint loop " + i);
					msg=msg + "-" + versaopedido + ";";	
					msg=msg + cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")) + ";";
					msg=msg + cursor.getInt(cursor.getColumnIndexOrThrow("item")) + ";";
					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("nome"))) + ";";
					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("descricao"))) + ";";
					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("produtoid"))) + ";";
					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("complemento"))) + ";";
					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("valor"))) + ";";
					msg=msg + cursor.getInt(cursor.getColumnIndexOrThrow("quantidade")) + ";";
					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("codigo"))) + ";";
					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("obs"))) + "!";
				
					Log.d("WSX","1" + cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")));
					Log.d("WSX","2" + cursor.getInt(cursor.getColumnIndexOrThrow("item")));
					Log.d("WSX","3" + cursor.getString(cursor.getColumnIndexOrThrow("nome")));
					Log.d("WSX","4" + cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
					Log.d("WSX","5" + cursor.getString(cursor.getColumnIndexOrThrow("produtoid")));
					Log.d("WSX","6" + cursor.getString(cursor.getColumnIndexOrThrow("complemento")));
					Log.d("WSX","7" + cursor.getString(cursor.getColumnIndexOrThrow("valor")));
					Log.d("WSX","8" + cursor.getInt(cursor.getColumnIndexOrThrow("codigo")));
					Log.d("WSX","9" + cursor.getString(cursor.getColumnIndexOrThrow("obs")));
					Log.d("WSX","10" + cursor.getString(cursor.getColumnIndexOrThrow("nome")));

					Log.d("WSX","STRING MONTADA 1 " + msg);
				
					cursor.moveToNext();
				}

				txtpedido = msg;
			}
	
			// PEDIDO_ITEM
			cursor = bancodados.rawQuery("select * from pedido_item", null);
			
			msg="";
			if (cursor.getCount() == 0) {				
				msg = "*";
				Log.d("WSX","dbint nao existe registro no pedido_item");
			} else {
				cursor.moveToFirst();	
				Log.d("WSX","pedido_item vai para o primeiro registro");
				
				for (int i = 0; i < cursor.getCount(); i++) {

					Log.d("WSX","dbint loop pedido_item " + i);
					msg=msg + "-" + versaopedido + ";";	
					
					msg=msg + cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")) + ";";
					
					Log.d("WSX","11 " + cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")));
					Log.d("WSX","12 " + cursor.getInt(cursor.getColumnIndexOrThrow("item")));
					
					msg=msg + cursor.getInt(cursor.getColumnIndexOrThrow("item")) + ";";

					Log.d("WSX","13 " + cursor.getInt(cursor.getColumnIndexOrThrow("item_opcao")));
					
					msg=msg + cursor.getInt(cursor.getColumnIndexOrThrow("item_opcao")) + ";";
					
					Log.d("WSX","14 " + cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
					
					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("descricao"))) + ";";
					
					Log.d("WSX","15 " + cursor.getString(cursor.getColumnIndexOrThrow("produtoid")));

					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("produtoid"))) + ";";
					
					Log.d("WSX","16 " + cursor.getString(cursor.getColumnIndexOrThrow("complemento")));

					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("complemento"))) + ";";
					
									
					msg=msg + cursor.getString(cursor.getColumnIndexOrThrow("valor")) + ";";
					
					Log.d("WSX","17 " + cursor.getColumnIndexOrThrow("valor"));

					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("codigo"))) + ";";
						
					Log.d("WSX","18 " + cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
				
					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("obs"))) + ";";
					
					Log.d("WSX","19 " + cursor.getString(cursor.getColumnIndexOrThrow("obs")));

					msg=msg + RemoveEspecial(cursor.getString(cursor.getColumnIndexOrThrow("nome"))) + "!";
					
					Log.d("WSX","20 " + cursor.getString(cursor.getColumnIndexOrThrow("nome")));

					Log.d("WSX","STRING MONTADA 2 " + msg);

					cursor.moveToNext();
				}

				txtpedidoitem = msg;
			}

		} catch (Exception e) {
			Log.d("WSX","Erro ao gerar txtpedido " + e);
		} finally {
			bancodados.close();
		}

	}
	
	/**
	 * Replaces accented Latin letters with plain ASCII and then applies the same rewriting as
	 * RemoveURL. Order matters: "´" becomes a space before spaces become "%20", so "São Paulo,
	 * <b>x</b>" yields "Sao%20Paulo.%20x".
	 */
	public String RemoveAcentos(String str) {
	      
		str = str.replaceAll("[ÀÁÂÃÄ]", "A");
        str = str.replaceAll("[àáâãä]", "a");
        str = str.replaceAll("[ÈÉÊË]", "E");
        str = str.replaceAll("[èéêë]", "e");
        str = str.replaceAll("[ÌÍÎÏ]", "I");
        str = str.replaceAll("[ìíîï]", "i");
        str = str.replaceAll("[ÒÓÔÕÖ]", "O");
        str = str.replaceAll("[òóôõö]", "o");
        str = str.replaceAll("[ÙÚÛÜ]", "U");
        str = str.replaceAll("[ùúûü]", "u");
        str = str.replaceAll("[Ç]", "C");
        str = str.replaceAll("[ç]", "c");
        str = str.replaceAll("[Ñ]", "N");
        str = str.replaceAll("[ñ]", "n");
        str = str.replaceAll("´", " ");
        // replaceAll takes a regex, but none of these patterns use special characters, so each
        // matches literally.
        str = str.replaceAll(" ", "%20");
        str = str.replaceAll(",", ".");
        str = str.replaceAll("<B>", "");
        str = str.replaceAll("</B>", "");
		str = str.replaceAll("<b>", "");
        str = str.replaceAll("</b>", "");
        // Line breaks are swapped for the marker "iBRi" rather than removed, so the line structure
        // can be restored later.
        str = str.replaceAll("<br>", "iBRi");
        str = str.replaceAll("<BR>", "iBRi");
		return str;

    }
	
	public String RemoveURL(String str) {
	      
        str = str.replaceAll("´", " ");
        str = str.replaceAll(" ", "%20");
        str = str.replaceAll(",", "."); 
        str = str.replaceAll("<B>", "");
        str = str.replaceAll("</B>", ""); 
		str = str.replaceAll("<b>", "");
        str = str.replaceAll("</b>", "");
        str = str.replaceAll("<br>", "iBRi");
        str = str.replaceAll("<BR>", "iBRi");
		return str;

    }
	
	/**
	 * Removes the three characters dbInt uses as record and field delimiters. A null value becomes
	 * a single space, which keeps field positions in place.
	 */
	public  String RemoveEspecial(String str) {
	  
		if(str != null){         
        
			str = str.replaceAll("-"," ");
			str = str.replaceAll("!"," ");
			str = str.replaceAll(";"," ");
			
		} else {			
			str = " ";			
		}		
		return str;			
    }
	
	public void MensagemAlerta(String strtitle, String strmsg) 
	{
			
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				EcomBuyBoxPedidoEnviar.this, R.style.EcomStyledDialog);        	
		alertDialog.setMessage( strmsg );   		
		// A null listener makes the button only dismiss the dialog, and the user stays on this
		// screen.
		alertDialog.setNeutralButton("ok", null);
		alertDialog.show();
		
	}
	
	public void MensagemAlertaVoltar(String strmsg) 
	{
			
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				EcomBuyBoxPedidoEnviar.this, R.style.EcomStyledDialog);        	
		alertDialog.setMessage( strmsg );   		
		// Every outcome of the send, apart from success with the shop open, ends here: the OK
		// button leaves through Sair to EcomBuyBox.
		alertDialog.setNeutralButton("ok", new DialogInterface.OnClickListener() {
	    	
    		public void onClick( DialogInterface dialog, int which) {					    			
				Sair();
    		}
    	});
        alertDialog.show();
        
    }
	
	/**
	 * The back key is ignored, so the user can leave this screen only through the alert button or
	 * the confirmation flow.
	 */
	@Override
	public void onBackPressed() {
	}
	
	public void Sair() 
	{ 
		EcomBuyBox();
    } 
	
	public void EcomBuyBox() 
	{  
	   
		// Closing first means returning to EcomBuyBox replaces this screen instead of stacking on
		// top of it.
		finish();
		
		try {
			
			Intent it = new Intent(EcomBuyBoxPedidoEnviar.this, EcomBuyBox.class);
			it.setAction("android.intent.action.MAIN");
        	startActivity(it);
			
 		} catch (Exception e) {

			MensagemAlerta("Erro","Erro ao abrir." + e);
 		}

    }	
}
