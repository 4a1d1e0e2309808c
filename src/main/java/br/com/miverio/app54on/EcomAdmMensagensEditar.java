/*
 * Shows one message thread to a store administrator and lets them send a reply, by text or speech.
 * onCreate reads the server base URL and store and user ids from local SQLite databases, builds
 * URL_WS and starts TaskBuscar. TaskBuscar runs JSONBuscar in the background, which fills the
 * shared user fields and the celltxt HTML, and MontaPagina then draws them on the UI thread. A
 * reply goes through TaskJsonResponder, which rebuilds URL_WS from the edited text, runs
 * JsonResponder off the UI thread and reports the outcome. Both tasks share URL_WS, ret_info and
 * the progress dialog, so URL_WS must be set before each background call.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmMensagensEditar extends Activity {
	
	private ProgressDialog pd;
	private ImageButton btnSpeak;
	private ImageButton btnEnviar;
	/**
	 * Request code for the speech recognizer; onActivityResult only acts on results carrying this
	 * code.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;


	
	protected TextView ecomuser;
	protected TextView interacoes;	
	protected EditText mensagem_edit;
	protected TextView label_leg_count;
	protected TextView comentario_leg;

	Cursor cursor;
	Button button;
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	/**
	 * JSONBuscar appends each message's id here and its li value to lido.
	 */
	ArrayList<String> autonum = new ArrayList<String>();
	ArrayList<String> ecuid = new ArrayList<String>();
	ArrayList<String> ecunome = new ArrayList<String>();
	ArrayList<String> lido = new ArrayList<String>();
	ArrayList<String> envia = new ArrayList<String>();
	/**
	 * Each entry is celltxt right after a message is appended, so entry i holds the product header
	 * plus messages 0 through i.
	 */
	ArrayList<String> dataTxtArray = new ArrayList<String>();
	String msgerrodebug="";
	
	String nomebancousuario = "Usuario";	
	SQLiteDatabase bancodadosusuario = null;
	
	/**
	 * Comes from the intent extra (default 0) and is written into temp_varios when the page is
	 * drawn and again after a reply succeeds.
	 */
	int indexlista=0;
	String ref="";
	
	/**
	 * Holds the thread-loading URL first; TaskJsonResponder later overwrites it with the reply URL
	 * before JsonResponder reads it.
	 */
	private String URL_WS;
	String pedidoid ="";
	String celltxt="";
	private String page;
	
	String ecomuserid="";
	String ecomusernome="";
	String ecomuseremail="";
	String ecomuserfone="";
	String ecomusercidade="";
	String comentario="";
	/**
	 * Checked against "Failure" after loading, against "Success" inside JSONBuscar and against
	 * "SUCCESS" after replying.
	 */
	String ret_info="";	
	/**
	 * Set to "SIM" by JsonResponder when the reply request or its parsing throws.
	 */
	String erroconexao = "";
	String email_result = "";

	String lojaid="";	
	String conexdb="";
	
	String ecomlojaid="";
	String ecomlojanome="";

	String gsosuserid="";
	
	String produtoid = "";
	String produtonome = "";
	
	/**
	 * Only used for the label and the counter; with 150 characters typed the counter shows Faltam
	 * 50, and with 210 it shows Faltam -10.
	 */
	int max = 200;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.ecomadmmensagenseditar);


	pd = new ProgressDialog(this, R.style.EcomStyledDialog);	

	
		 // Reads the server base URL; if this fails, conexdb stays "" and every URL below starts
		 // with the service path alone.
		 try {
			 	bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
				cursor = bancodados.rawQuery("select conexdb from config", null);
				cursor.moveToFirst();
				conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		 } catch (Exception e1) {
				Log.d("WSX","Erro ao buscar CONEXDB");
		 }
		 finally{
			 bancodados.close();
		 }
	  	
		msgerrodebug = getResources().getString(R.string.msgerrodebug);	  	
	  	if (msgerrodebug.equals("On")) {
	  		setTitle("ECOMADMMENSAGENSEDITAR");
	  	} else {
	  		setTitle("MENSAGENS");
	  	} 	  	
	  	
	  	Log.e("WSX ACTITIVY", "********************* ECOMADMMENSAGENSEDITAR *********************");
		
		//PEGANDO DADOS INICIAIS
		pedidoid = getIntent().getStringExtra("pedidoid");
		ref = getIntent().getStringExtra("ref");
		lojaid = getIntent().getStringExtra("lojaid");
		indexlista = getIntent().getIntExtra("indexlista",0);
		
	  	Log.d("WSX ","RECEBENDO dados: ref: "+ref);
		
		  try {
			    bancodados = openOrCreateDatabase(nomebanco,MODE_PRIVATE, null);
				cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
				  // The store id and name are taken only when the table has exactly one row;
				  // otherwise they stay "".
				  if (cursor.getCount() == 1) {						  
						  cursor.moveToFirst();
					      ecomlojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
					      ecomlojanome = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojanome"));
					      Log.d("WSX","ECOMLOJAID "+ecomlojaid);
				  }	
				  else {
					  Log.d("WSX","ERRO AO BUSCAR ECOMLOJAID");
				  }
		
				    bancodadosusuario = openOrCreateDatabase(nomebancousuario,MODE_PRIVATE, null);
					cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
					  if (cursor.getCount() == 1) {
							cursor.moveToFirst();
							gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
					  }	
					  
		  		} catch (Exception userError) { 
		  	 		Log.e("WSX 1",userError.toString());	  	 	
				}
			finally { 
		  		bancodados.close();
		  		// The user database may never have been opened if the first query threw, hence the
		  		// null check.
		  		if (bancodadosusuario != null) {
		  			bancodadosusuario.close();
		  		}
		  	}
		  
		// Must be assigned before execute, since TaskBuscar reads this field rather than a
		// parameter.
		URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_mensagens_busca.php?cad="+ref;
		Log.d("WSX",URL_WS);
		// execute runs onPreExecute at once on this thread, so pd must already exist;
		// onPostExecute runs later on the UI thread, after the views below have been found.
		new TaskBuscar().execute();		
		
		//ACHANDO O ID DOS OBJETOS DA TELA
		mensagem_edit  = (EditText)findViewById(R.id.comentario);
		label_leg_count = (TextView)findViewById(R.id.leg_count);
		comentario_leg = (TextView)findViewById(R.id.comentario_leg);
		comentario_leg.setText("Mensagem: (Máx "+String.valueOf(max)+" letras)");
		mensagem_edit.addTextChangedListener(mTextEditorWatcher);
		// checando clicks botao enviar
			  btnEnviar = (ImageButton) findViewById(R.id.btnEnviar);
			  btnEnviar.setOnClickListener(new View.OnClickListener() {				

				public void onClick(View arg0) {
					comentario = mensagem_edit.getText().toString();
					// An empty message is ignored without any warning, while the keyboard action
					// below also rejects texts shorter than 3 characters.
					if (comentario.equals("")) {
	
					} else {
						new TaskJsonResponder().execute();	
					}
				}
		  });	  

		btnSpeak = (ImageButton) findViewById(R.id.btnSpeak);
		btnSpeak.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				promptSpeechInput();
		      }
			});
	    // Para ouvir a acao do teclado no softinput
	    mensagem_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    	@Override
	    	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    		// Any keyboard action hides the speech button, not only the search action.
	    		btnSpeak.setVisibility(View.GONE);
	    		// actionId 3 = acao de busca do teclado
	    		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	    			comentario = mensagem_edit.getText().toString();
	    			if (comentario.equals("") || comentario.length()<3) {
	    				MensagemAlerta("Aviso", "Digite algo para responder");
	    			} else {
		    			new TaskJsonResponder().execute();
	    			}
	    		}
	    	    // Returning false leaves the keyboard's default handling of the action in place.
	    	    return false;
	    	}
	    });	  	  	
		
	}
	
	/**
	 * Runs on the UI thread after TaskBuscar whenever ret_info is not "Failure", including after a
	 * parse error, in which case the user fields may still be "". The UPDATE has no WHERE clause,
	 * so every row of temp_varios gets numero = indexlista and texto = '1'.
	 */
	public void MontaPagina() {
	  
		try {
			bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			String addSql = "UPDATE temp_varios SET numero = "+indexlista+",texto='1'";
		    bancodados.execSQL(addSql);
		} finally {
		    bancodados.close();
		}
	  
      	String commentTxt="";
	  	// Each value is HTML-escaped so that characters such as < in a name are shown as text by
	  	// Html.fromHtml, and <br> gives the line breaks.
	  	commentTxt = TextUtils.htmlEncode(this.ecomusernome)+" ("+TextUtils.htmlEncode(this.ecomuserid)+")<br>"+TextUtils.htmlEncode(this.ecomuserfone)+"<br>"+TextUtils.htmlEncode(this.ecomuseremail)+"<br>"+TextUtils.htmlEncode(this.ecomusercidade);
	
	  	ecomuser = (TextView)findViewById(R.id.ecomuser); ecomuser.setText(Html.fromHtml(commentTxt));
	  	interacoes = (TextView)findViewById(R.id.interacoes); interacoes.setText(Html.fromHtml(this.celltxt));
	}
	
	/**
	 * Runs on the background thread and expects {"retorno":[...]}; each element is read with
	 * getString and parsed again, so an element may be an object or a JSON string of one. The
	 * first element carries ri plus the user and product fields. A missing key throws, is logged,
	 * and leaves the remaining fields as they were.
	 */
	private void JSONBuscar(String URL_WS) {
			try {					

				GetHttp goGet = new GetHttp(URL_WS);
				page = goGet.page;
				
				JSONTokener jsonTokener = new JSONTokener(page);
				JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();			
				JSONArray retorno = jsonObject.getJSONArray("retorno");
				JSONObject jsonObject1 = (JSONObject)new JSONTokener(retorno.getString(0)).nextValue();
				
				ret_info = jsonObject1.getString("ri");
				
				ecomuserid = jsonObject1.getString("ecomuserid");
				ecomusernome = jsonObject1.getString("ecomusernome");
				ecomuserfone = jsonObject1.getString("ecomuserfone");
				ecomuseremail = jsonObject1.getString("ecomuseremail");
				ecomusercidade = jsonObject1.getString("ecomusercidade");

				produtonome = jsonObject1.getString("produtonome");
				produtoid = jsonObject1.getString("produtoid");
				
			    // Only a "Success" answer builds the message list; any other value leaves celltxt
			    // as it was.
			    if (ret_info.equals("Success")) {

					Log.d("WSX ret info",ret_info);
					Log.d("WSX","lenght: "+retorno.length());
					// celltxt restarts with the product header, and each message is then appended
					// to it.
					celltxt="Ref. ao produto "+TextUtils.htmlEncode(produtonome)+" ("+TextUtils.htmlEncode(produtoid)+")<br>";
					
					for (int i = 0; i < retorno.length(); i++) {
						JSONObject jsonObject2 = (JSONObject)new JSONTokener(retorno.getString(i)).nextValue();
						
						autonum.add(jsonObject2.getString("id"));
						lido.add(jsonObject2.getString("li"));
						
						// A message whose en is "0" is drawn left-aligned in green; any other
						// value is right-aligned in blue. Both show da and h, then txt, all
						// escaped.
						if (jsonObject2.getString("en").equals("0")) {
							celltxt+="<br><div style=\"text-align: left\"><small><font color=#008000>"+TextUtils.htmlEncode(jsonObject2.getString("da"))+" | "+TextUtils.htmlEncode(jsonObject2.getString("h"));
							celltxt+="<br><big>"+TextUtils.htmlEncode(jsonObject2.getString("txt"))+"</font></div>";					
							} else {
							celltxt+="<br><div style=\"text-align: right\"><small><font color=#3d5b8e>"+TextUtils.htmlEncode(jsonObject2.getString("da"))+" | "+TextUtils.htmlEncode(jsonObject2.getString("h"));
							celltxt+="<br><big>"+TextUtils.htmlEncode(jsonObject2.getString("txt"))+"</font></div>";						
							}
						dataTxtArray.add(celltxt);
						Log.d("WSX ",celltxt);
						
					}
				}
		        else
			    {
		        	Log.d("WSX","wsx failure");
		          
		        }
			} catch (Exception e) { 
		        Log.d("WSX erro json ",e.toString());
			}
	     
	}
	
	/**
	 * Confirms a sent reply; OK closes the activity through onBackPressed.
	 */
	public void AvisoContinuar() {
		
	    AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.EcomStyledDialogSemTitulo);
		b.setMessage("MENSAGEM ENVIADA.");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			onBackPressed();
			}
		});	
		
		b.show();	
		
	}
	
	/**
	 * Shown when loading returns "Failure"; OK closes the activity.
	 */
	public void AvisoVoltar() {
		
	    AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.ConvStyledDialog);
		b.setTitle("ERRO.");
		b.setMessage("Houve um erro ao enviar seu texto, verifique se ele foi gravado.");		
		b.setIcon(R.drawable.ecomalerta);
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		   //saindo
			onBackPressed();
			}
		});	
		
		b.show();	
		
	}
	
	/**
	 * Clears ret_info, erroconexao and email_result first, so values from an earlier attempt
	 * cannot decide this one. GetHttp logs its own errors and leaves page as "", and parsing ""
	 * then throws, which lands in the catch and sets erroconexao to "SIM". A missing ri or er key
	 * does the same.
	 */
	private void JsonResponder() {
		try {
			ret_info="";
			erroconexao = "";
			
			email_result="";

			GetHttp goGet = new GetHttp(URL_WS);

			page = goGet.page;
			
			JSONTokener jsonTokener = new JSONTokener(page);
			JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();			
			JSONArray retorno = jsonObject.getJSONArray("retorno");
			JSONObject jsonObject1 = (JSONObject)new JSONTokener(retorno.getString(0)).nextValue();
			
			ret_info = jsonObject1.getString("ri");
			email_result = jsonObject1.getString("er");
			Log.d("WSX","email result "+email_result);
			Log.d("WSX","ret_info "+ret_info);
	     
		}
        catch (Exception e) { 
	        erroconexao = "SIM";
	        Log.d("WSX",e.toString());
        
		}	
	}
	
	@Override
	public void onBackPressed() {
		  	finish();
		 }
	
	public void MensagemAlerta(String titulo, String mensagem) {
		
	    AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		b.setTitle(titulo);
		b.setMessage(mensagem);
		// A null listener means the button only dismisses the dialog.
		b.setNeutralButton("ok", null);
		b.show();	
		
	}
	
	/**
	 * Replaces each space with %20, e.g. "a b" becomes "a%20b".
	 */
	public String RemoveEspaco(String url) {
	  url = url.replaceAll(" ","%20");
	  return url;
	}

	//START SPEECHTOTEXT-------------------------------------------------------
	private void promptSpeechInput ()
	{
	   // Asks for free-form recognition in pt-BR; if no app can handle the intent, a toast is
	   // shown instead.
	   Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	   intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	   intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
	   intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getString(R.string.speech_prompt));
	   try
	   {
		  startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
	   }
	   catch (ActivityNotFoundException a)
	   {
		  Toast.makeText(getApplicationContext(),getString(R.string.speech_not_supported),Toast.LENGTH_SHORT).show();
	   }
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
	   super.onActivityResult(requestCode, resultCode, data);
	   switch (requestCode) {
	      // Only the first recognition result is used, and it replaces the whole text in the box
	      // instead of being appended.
	      case REQ_CODE_SPEECH_INPUT: {
	    	  if (resultCode == RESULT_OK && null != data)
	    	  {
	    		  ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	    		  mensagem_edit.setText(result.get(0));
	    	  }
	    	  break;
	      }
	   }
	}//FINAL DO RECONHECIMENTO DE VOZ *********************************************

	public class TaskBuscar extends AsyncTask<String, Void, Void> { 
	       @Override
	       protected void onPreExecute() {
	              super.onPreExecute();
		    	  pd.setMessage("Carregando Dados ...");	    	     		    	  		    		
		    	  pd.show();		    	  	    	
	       }

	       @Override
	       protected Void doInBackground(String... params) {

	    		  JSONBuscar(URL_WS);	    		  
	    		  
	              return null;
	       }

	       @Override
	       protected void onPostExecute(Void result) {
	              super.onPostExecute(result);

                  
	    	      if (pd != null) {
	            	  pd.dismiss();
	             }

                  // Only the exact value "Failure" triggers the error dialog; an empty ret_info
                  // after an exception still draws the page.
                  if (ret_info.equals("Failure")) {
						AvisoVoltar();
				  } else {
	              
					  MontaPagina();
				  }
            
	       }        
	  }  //FIM DA TASKBUSCAR ASYNC*************************************************
	
	/**
	 * The constructor does the whole request synchronously, so it must run off the UI thread, as
	 * both tasks do. Any error is logged and page keeps "" rather than the exception reaching the
	 * caller. Each line read is stored with the system line separator.
	 */
	class GetHttp {
	    public String page = "";
	    public GetHttp(String sURL) throws Exception
	    {
	        BufferedReader buffReader = null;
	        try
	        {
	            HttpClient httpClient = new DefaultHttpClient();		              
	            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,"android");
	            HttpGet request = new HttpGet();
	            request.setHeader("Content-Type","text/plain; charset=utf-8");
	            request.setURI(new URI(sURL));
	            HttpResponse httpResponse = httpClient.execute(request);
	            buffReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
	            StringBuffer strBuff = new StringBuffer("");
	            String lineSeparator = System.getProperty("line.separator");
	            Log.d("GetHttp", "Iniciando leitura de buffer.");
	            String line;
	            while ((line = buffReader.readLine()) != null) {
	                strBuff.append(line + lineSeparator);
	                Log.d("GetHttp", strBuff.toString());
	            }
	            buffReader.close();
	            Log.d("GetHttp", "Leitura de buffer finalizada");
	            page = strBuff.toString();
	        }
	        catch (Exception e)
	        {
	            Log.e("GetHttp", e.toString());
	        }
	        finally
	        {
	            if (buffReader != null)
	            {
	                try
	                {
	                    buffReader.close();
	                }
	                catch (IOException ioe)
	                {
	                    Log.e("GetHttp", ioe.toString());
	                }
	            }
	        }
	    }
	}
	
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start,int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Counts down from max with every change, including text set by speech input.
			label_leg_count.setText("Faltam "+String.valueOf(max-s.length()));
		}	
		public void afterTextChanged(Editable s) {
		
		}
	};
	
	public class TaskJsonResponder extends AsyncTask<String, Void, Void> { 
	       @Override
	       protected void onPreExecute() {
	              super.onPreExecute();
		    	  pd.setMessage("Enviando mensagem ...");	    	  		    	  		    	  		    	  
		    	 
		    	  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				  imm.hideSoftInputFromWindow(mensagem_edit.getWindowToken(), 0);
		    	  
		    	  // Runs on the UI thread before the request: line breaks are removed and '
		    	  // becomes ´, then the text is URL-encoded as co. For example, "Oi\nteste 'x'"
		    	  // becomes "Oiteste ´x´" before encoding.
		    	  comentario = mensagem_edit.getText().toString();
				  comentario = comentario.replaceAll("\r","");
				  comentario = comentario.replaceAll("\n","");
				  comentario = comentario.replaceAll("'","´");
					
				  String param = "&co="+Uri.encode(comentario);
				  
				  // ecuid comes from the loaded thread, so it is "" if a reply is sent before
				  // JSONBuscar has filled ecomuserid.
				  URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_mensagens_resposta.php?mk=1&cad="+ref+"&lojaid="+lojaid+"&ecuid="+ecomuserid+RemoveEspaco(param);
				  Log.d("WSX ",URL_WS);
		    	  
		    	  pd.show();		    	  	    	
	       }

	       @Override
	       protected Void doInBackground(String... params) {

	    	   JsonResponder();	
	    	   
	              return null;
	       }

	       @Override
	       protected void onPostExecute(Void result) {
	              super.onPostExecute(result);

	    	      if (pd != null) {
	            	  pd.dismiss();
	             }

                  // A connection or parse error is checked first, then any ri other than the
                  // uppercase "SUCCESS". Only a successful reply updates temp_varios, setting
                  // numero1 and texto1 in every row.
                  if (erroconexao.equals("SIM")) {
						MensagemAlerta("Erro", "Houve um erro, a mensagem não foi enviada.");
				  } 
				  else if (!ret_info.equals("SUCCESS")) {
						MensagemAlerta("Erro", "Houve um erro, a operação não foi concluída.");
				  } else {
						try {
							bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
		   		  		    String addSql = "UPDATE temp_varios SET numero1 = "+indexlista+",texto1='1'";
		   		  		    bancodados.execSQL(addSql);
		   		  		} finally {
		   		  		    bancodados.close();
		   		  		}
		   		  		// The er value "WIN" means the buyer alert also went out; any other value
		   		  		// still counts the message as saved.
		   		  		if (email_result.equals("WIN")) {
					  	AvisoContinuar();
		   		  		} else {
		   		  			MensagemAlerta("Erro", "Sua mensagem foi registrada mas houve um problema no envio do alerta do comprador e ele pode demorar a responder.");
		   		  		}
                  }
            
	       }        
	  }  //FIM DA TASKJSONRESPONDER ASYNC*************************************************	
	
}
