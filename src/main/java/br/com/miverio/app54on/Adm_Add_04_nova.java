/*
 * An Android screen where an administrator types a new activity name, ticks up to three categories
 * and confirms. The entry is then sent to a web service by HTTP GET. On success the activity is
 * stored locally as selected, the pending client's activity list is rewritten, and Adm_Add_04
 * opens. onCreate loads the service base address and the user and guide fields from two local
 * databases. The button handler validates the input and calls Confirmar, whose SIM button calls
 * Gravar, which builds URL_WS and runs Json_Gravar. The background step fills ret_info, ret_msg,
 * ret_id and erroconexao, which onPostExecute then reads. When editora is "7", the categories are
 * hidden and not required, a different endpoint is used, and earlier local selections are cleared.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Adm_Add_04_nova extends Activity {

	//USUARIO
	String nomebancousuario="Usuario";
	/**
	 * Handle to the Usuario database; it is opened and closed entirely inside onCreate.
	 */
	SQLiteDatabase bancodadosusuario = null;
	Cursor cursor;
	/**
	 * erroconexao is "NÃO" or "SIM": Gravar() resets it to "NÃO" and only Gravar(String) sets
	 * "SIM", on any exception. conexdb is the URL prefix read from config and stays "" if that
	 * read fails.
	 */
	String atividade="", nomeadmin="", msgerrodebug="", erroconexao="NÃO", conexdb="";
	/**
	 * ret_info is compared against the exact string "SUCCESS"; anything else counts as failure.
	 * categorias holds the checked category numbers joined by "/".
	 */
	String ret_info="Failure", ret_id="", ret_msg="", editora="", codguia="", userid="", categorias="";
	CheckBox cat1,cat2,cat3,cat4,cat5,cat6,cat7,cat8,cat9,cat11,cat12;
	ImageView icone1,icone2,icone3,icone4,icone6,icone7,icone9,icone11,icone5,icone8,icone12;
	
	//BANCO
	String nomebanco="MiveRio";
	/**
	 * Opened and closed around each use, in onCreate and again in onPostExecute, so it is never
	 * held open between them.
	 */
	SQLiteDatabase bancodados = null;
	
	//buscar atividades
	private String URL_WS;
  /**
   * Raw body of the last service response, written on the background thread.
   */
  private String page;
 
	Button button;
	protected TextView campo,leg_categorias;
	protected EditText edit_campo;

	ProgressBar progressbar;

	//INICIO
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.adm_add_04_nova);

		  Log.d("WSX ACTITIVY", "********************* ADM_ADD_04_nova ***************");

			//Dados conexão
			try{
        // If config has no row, moveToFirst fails and getString throws; the exception is only
        // logged and conexdb stays "".
        bancodados = this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null); 
        cursor = bancodados.rawQuery("select conexdb from config", null);			
				cursor.moveToFirst();
				conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
      } catch(Exception ex) {
				Log.d("WSX", "Erro ao buscar CONEXDB");
      } finally {
        bancodados.close();
	  	}

			//Dados LOGIN
	    progressbar = (ProgressBar) findViewById(R.id.loadingBar);
      try {        
	        bancodadosusuario = this.openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
	        // Only free1 (userid) and free5 (nomeadmin) are read, and only when exactly one login
	        // row exists; otherwise both stay "".
	        cursor = bancodadosusuario.rawQuery("SELECT free5,entidade_id,free1,free2 FROM login", null);		
					if (cursor.getCount()==1) {					
				      cursor.moveToFirst();
				      userid=cursor.getString(cursor.getColumnIndexOrThrow("free1"));
				      nomeadmin=cursor.getString(cursor.getColumnIndexOrThrow("free5"));
					} 

		        // editora and codguia come from the Usuario config table, again only with exactly
		        // one row. Any exception in this block is swallowed, so every field keeps its
		        // default "".
		        bancodadosusuario = this.openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);			
					 if (cursor.getCount()==1) {					
				      cursor.moveToFirst();
  						editora=cursor.getString(cursor.getColumnIndexOrThrow("editora")); 
  						codguia=cursor.getString(cursor.getColumnIndexOrThrow("guia"));
					}
				
      } catch(Exception x) {
      } finally {
        bancodadosusuario.close();
      }
		
			leg_categorias = (TextView) findViewById(R.id.legendacategorias);

      edit_campo=(EditText)findViewById(R.id.campo);
			edit_campo.requestFocus();
      msgerrodebug = getResources().getString(R.string.msgerrodebug);
      // The string resource msgerrodebug set to "On" switches to a debug-style title.
      if (msgerrodebug.equals("On")) {
        setTitle("Adm_Add_03 " + nomeadmin);
        setTitle("Adm_Add_03 " + nomeadmin);
      } else {
        setTitle("ADM: " + nomeadmin);
      }
			// Must run after the database reads above, because it hides widgets based on editora.
			addListenerOnButton();
	}

	/**
	 * Binds eleven category checkboxes and their icons (there is no cat10), hides them all plus
	 * the legend when editora is "7", and installs the OK button handler.
	 */
	public void addListenerOnButton() {
		  cat1 = (CheckBox) findViewById(R.id.cat1);
      cat2 = (CheckBox) findViewById(R.id.cat2);
      cat3 = (CheckBox) findViewById(R.id.cat3);
      cat4 = (CheckBox) findViewById(R.id.cat4);
      cat6 = (CheckBox) findViewById(R.id.cat6);
      cat7 = (CheckBox) findViewById(R.id.cat7);
      cat9 = (CheckBox) findViewById(R.id.cat9);
      cat11 = (CheckBox) findViewById(R.id.cat11);
      cat5 = (CheckBox) findViewById(R.id.cat5);
      cat8 = (CheckBox) findViewById(R.id.cat8);
      cat12 = (CheckBox) findViewById(R.id.cat12);

		  icone1 = (ImageView) findViewById(R.id.cat1image);
      icone2 = (ImageView) findViewById(R.id.cat2image);
      icone3 = (ImageView) findViewById(R.id.cat3image);
      icone4 = (ImageView) findViewById(R.id.cat4image);
      icone6 = (ImageView) findViewById(R.id.cat6image);
      icone7 = (ImageView) findViewById(R.id.cat7image);
      icone9 = (ImageView) findViewById(R.id.cat9image);
      icone11 = (ImageView) findViewById(R.id.cat11image);
      icone5 = (ImageView) findViewById(R.id.cat5image);
      icone8 = (ImageView) findViewById(R.id.cat8image);
      icone12 = (ImageView) findViewById(R.id.cat12image);
		
		  if (editora.equals("7")) {
		  	  cat1.setVisibility(View.GONE);
          cat2.setVisibility(View.GONE);
          cat3.setVisibility(View.GONE);
          cat4.setVisibility(View.GONE);
          cat6.setVisibility(View.GONE);
          cat7.setVisibility(View.GONE);
          cat9.setVisibility(View.GONE);
          cat11.setVisibility(View.GONE);
          cat5.setVisibility(View.GONE);
          cat8.setVisibility(View.GONE);
          cat12.setVisibility(View.GONE);

		  		icone1.setVisibility(View.GONE);
          icone2.setVisibility(View.GONE);
          icone3.setVisibility(View.GONE);
          icone4.setVisibility(View.GONE);
          icone6.setVisibility(View.GONE);
          icone7.setVisibility(View.GONE);
          icone9.setVisibility(View.GONE);
          icone11.setVisibility(View.GONE);
          icone5.setVisibility(View.GONE);
          icone8.setVisibility(View.GONE);
          icone12.setVisibility(View.GONE);
			
				  leg_categorias.setVisibility(View.GONE);
			}

			button = (Button) findViewById(R.id.buttonok);

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						// The categories are appended in the fixed order 1,2,3,4,6,7,9,11,5,8,12,
						// not numeric order. For example, with cat11 and cat3 checked this builds
						// "/3/11", which becomes "3/11" after the leading slash is removed.
						int cat = 0;
            categorias="";
            if 	(cat1.isChecked()) {
                categorias=categorias+"/1";
                cat++;
            }
						if 	(cat2.isChecked()) {
                categorias=categorias+"/2";
                cat++;
            } 
						if 	(cat3.isChecked()) {
                categorias=categorias+"/3";
                cat++;
            }
						if 	(cat4.isChecked()) {
                categorias=categorias+"/4";
                cat++;
            }
						if 	(cat6.isChecked()) {
                categorias=categorias+"/6";
                cat++;
            }
						if 	(cat7.isChecked()) {
                categorias=categorias+"/7";
                cat++;
            }
						if 	(cat9.isChecked()) {
                categorias=categorias+"/9";
                cat++;
            }
						if 	(cat11.isChecked()) {
                categorias=categorias+"/11";
                cat++;
            }
						if 	(cat5.isChecked()) {
                categorias=categorias+"/5";
                cat++;
            }
						if 	(cat8.isChecked()) {
                categorias=categorias+"/8";
                cat++;
            }
						if 	(cat12.isChecked()) {
                categorias=categorias+"/12";
                cat++;
            }
						// Drops the leading "/"; when nothing is checked, categorias stays "".
						if 	(categorias.length()>0) {
						 	categorias=categorias.substring(1,categorias.length());
						}

            // These alerts do not return or stop the handler; the real gate is the branch at the
            // end.
            if (cat>3) MensagemAlertaGrave("Erro","Marque no máximo 3 categorias");
						if (!editora.equals("7") && cat==0) {
							 MensagemAlertaGrave("Erro","Marque até 3 categorias. No mínimo, marque uma categoria");
						}

            atividade = edit_campo.getText().toString();
            if (atividade.equals("")) {
               MensagemAlertaGrave("Erro","Não é possível cadastrar no sistema uma atividade em branco.");
            }
						// With editora "7", Confirmar is called regardless of the checks above.
						// Otherwise it is called only for one to three categories and non-empty
						// text.
						if (editora.equals("7")) {
								Confirmar();
						} else {
               if ((cat>0 && cat<4) && !atividade.equals(""))  Confirmar();
						}
				}
		   	});
		
	}


	/**
	 * Hides the keyboard and re-reads the text so the dialog shows exactly what will be sent; SIM
	 * proceeds to Gravar and NÃO returns to editing.
	 */
	public void Confirmar()	{		
      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(edit_campo.getWindowToken(), 0);

      atividade = edit_campo.getText().toString();
			AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
		  alerta.setTitle("Confirmar");
		  alerta.setMessage("O que você digitou está correto ?\n\n"+atividade);
		  alerta.setIcon(R.drawable.ecomalerta);
		
		  alerta.setPositiveButton("SIM", 
			  		new DialogInterface.OnClickListener() {
				  		 public void onClick(DialogInterface dialog, int ok) {
				  			  Gravar();
				  		 }
			        });
		  
			alerta.setNegativeButton("NÃO", 
					new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int cancelar) {
							 	  Editar();
				    	  }
				    	  
			});
		
			alerta.show();
	}

	/**
	 * Returns focus to the text field and reopens the keyboard so the user can correct the entry.
	 */
	public void Editar() {
	    	edit_campo.requestFocus();
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_campo,InputMethodManager.SHOW_IMPLICIT);	    	
	}

	/**
	 * Builds the request URL from the fields. For example, editora "2", userid "15", codguia "3",
	 * categorias "3/11" and text "Loja A" give
	 * ...adm_nova_atividade2.php?userid=15&cli=2&codguia=3&cats=3/11&ativ=Loja+A. Only the
	 * activity text is URL-encoded; the other values, including the slashes in cats, are appended
	 * as they are.
	 */
	public void Gravar() {
		erroconexao = "NÃO";

		if (editora.equals("7")) {
       URL_WS = conexdb + "services/adm/adm_nova_atividade2forn.php";
	  } else {
       URL_WS = conexdb + "services/adm/adm_nova_atividade2.php";
		}
    URL_WS = URL_WS + "?userid=" + userid;
    URL_WS = URL_WS + "&cli=" + editora + "&codguia=" + codguia;

		URL_WS = URL_WS + "&cats=" + categorias;
	  String atividadeNew = "";
		try {
			  atividadeNew = "&ativ=" + URLEncoder.encode(atividade, "utf-8");
		} catch (UnsupportedEncodingException e) {
			  // If UTF-8 encoding is unavailable, the ativ parameter is left out of the URL
			  // entirely.
			  atividadeNew = "";
			  e.printStackTrace();
		}  	
    URL_WS = URL_WS + atividadeNew;  
  	Log.d("WSX Json", URL_WS);
    // The task reads the URL_WS field, not the array passed to execute; both hold the same string
    // here.
    Json_Gravar task = new Json_Gravar();
    task.execute(new String[]{URL_WS});		
	}


  /**
   * Success dialog; its OK button leaves through Adm_Add_04, so this screen closes only after the
   * user acknowledges.
   */
  public void Voltar() {
      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(edit_campo.getWindowToken(), 0);

      AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
      alerta.setTitle("Atividade Nova");
      alerta.setMessage("Atividade incluída no sistema e selecionada para este contrato.");
      alerta.setIcon(R.drawable.ecomalerta);

      alerta.setPositiveButton("OK", 
            new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int ok) {
                  Adm_Add_04();
               }
       });

      alerta.show();
  }


	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it. The
	 * steps communicate only through the activity's fields.
	 */
	public class Json_Gravar extends AsyncTask<String, Void, Void> {
		protected void onPreExecute() {
				super.onPreExecute();
        progressbar.setVisibility(View.VISIBLE);
				// Resetting here means a response with an empty retorno array is treated as a
				// failure, rather than reusing a SUCCESS from a previous run.
				ret_info = "FAILURE";
		}
	
		protected Void doInBackground(String... urls) {
        Gravar(URL_WS);
				return null;
		}
	
		protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (progressbar.isShown()) {
           progressbar.setVisibility(View.GONE);
				}

        // A connection or parse error takes priority; otherwise ret_msg from the server is shown
        // on any non-SUCCESS reply.
        if (erroconexao.equals("SIM")) {
            MensagemAlertaGrave("Erro", "Houve um erro ao gravar. Tente novamente ou mais tarde e, se o problema persistir, avise o administrador do sistema.");
				} else {
            if (ret_info.equals("SUCCESS")) {

                //ATUALIZAÇÃO BD LOCAL
                try {
                    bancodados = Adm_Add_04_nova.this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

										// With editora "7", every earlier selection is cleared, so
										// the new activity becomes the only selected one.
										if (editora.equals("7")) {
                        bancodados.execSQL("UPDATE adm_atividades SET selecionado=0");
									  }

                    // The row is stored with the id returned by the server and marked as selected.
                    String insere = "INSERT INTO adm_atividades (atividade,id,selecionado) VALUES (?,?,1)";
                    bancodados.execSQL(insere, new Object[]{atividade, ret_id});
                    Log.d("WSX sql", insere);

                    // Joins the ids of all selected activities with ";", in the order the cursor
                    // returns them. For example, ids 4 and 9 plus the new 12 give "4;9;12".
                    int cont=0;
                    String ats = "";
                    cursor = bancodados.rawQuery("SELECT id,atividade FROM adm_atividades WHERE selecionado=1" , null);			
                    if (cursor.moveToFirst()) {
                       do { 
                            cont++;
                            if (cont>1) ats = ats+";";
                            ats = ats + cursor.getString(cursor.getColumnIndexOrThrow("id"));
                        } while(cursor.moveToNext());
                    } 
                    // Writes that id list into every adm_novocli row marked selected.
                    String sql = "UPDATE adm_novocli set atividade=? WHERE selecionado=1";
    
 	                  bancodados.execSQL(sql, new Object[]{ats});

                    
                } finally {
                	bancodados.close();
                }
                Voltar();
				    } else {
            	MensagemAlertaGrave("Erro",ret_msg);
				    }
				}
	  }
  }


/**
 * Closes this screen and opens Adm_Add_04; a failure to start it is shown in a plain alert.
 */
public void Adm_Add_04() {
		finish();

		try {
      	Intent intent = new Intent(Adm_Add_04_nova.this, Adm_Add_04.class);
      	intent.setAction(Intent.ACTION_MAIN);
      	startActivity(intent);
	  } catch (Exception e) {
      	MensagemAlerta("Erro", "Não foi possível avançar"+e);
	}
		
}


 	//TRATAR O RETORNO
  private void Gravar(String url) {
       // Runs on the background thread and expects a body shaped like {"retorno":[...]}. If the
       // request fails, GetHttp leaves page as "", parsing that throws, and the failure is
       // reported through erroconexao.
       try {
			 		  page = new GetHttp(url).page;
			    	  JSONArray retorno = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
			    	  
						  for(int i=0;i<retorno.length();i++) {
                // Each element is parsed again from its string form. With several elements, the
                // values from the last one win.
                JSONObject jsonObject = (JSONObject) new JSONTokener(retorno.getString(i)).nextValue();
                ret_info  = jsonObject.getString("ret_info");
                ret_msg = jsonObject.getString("ret_msg");
                ret_id = jsonObject.getString("id");
	    		  }

            Log.d("WSX" ," Sincronizado com sucesso");

       } catch (Exception ex) {
            Log.d("WSX"," erro "+ex.toString());
            erroconexao="SIM";
      }

  }

  /**
   * Performs a blocking GET inside its constructor. Its own exceptions are logged and not
   * rethrown, so page stays "" on failure.
   */
  class GetHttp {

	  	public String page = "";
	
	  	public GetHttp(String url) throws Exception {
					BufferedReader bufferedReader = null;
					try {
							HttpClient client = new DefaultHttpClient();
							client.getParams().setParameter("http.useragent", "android");
							HttpGet httpGet   = new HttpGet();
							httpGet.setHeader("Content-Type", "text/plain; charset=utf-8");
							httpGet.setURI(new URI(url));
	
	  					HttpResponse response      = client.execute(httpGet);
	  					// The response is decoded with the platform default charset.
	  					bufferedReader             = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	
	  					StringBuffer stringBuffer  = new StringBuffer("");
	  					String line                = "";
	  					String LineSeparator       = System.getProperty("line.separator");
	
	  					Log.d("GetHttp", "Iniciando leitura de buffer.");
	
		  				while ((line = bufferedReader.readLine()) != null) {
				    			// A line separator is added after every line, so the body always
				    			// ends with one.
				    			stringBuffer.append(line + LineSeparator);
				  		}
	
							bufferedReader.close();
	
	  					Log.d("GetHttp", "Leitura de buffer finalizada");
	
	  					page = stringBuffer.toString();
				 	} catch (Exception ex) {
	  		  		Log.e("GetHttp", ex.toString());
				  	} finally {
	  					if (bufferedReader != null) {
	    	    		try {
	      	    			bufferedReader.close();
			      	  	} catch (IOException ex) {
				      	  	Log.e("GetHttp", ex.toString());
	      	  			}
	    	  		}
				  }
		}
  }


    /**
     * Shows msg2 with a single ok button; msg1 is not used, so the dialog has no title.
     */
    public void MensagemAlerta(String msg1, String msg2) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(msg2);
        alerta.setNeutralButton("ok",null);
        alerta.show();
    }

    /**
     * Same as MensagemAlerta but with a fixed "Aviso" title and a warning icon; msg1 is again
     * ignored.
     */
    public void MensagemAlertaGrave(String msg1, String msg2) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(msg2);
        alerta.setTitle("Aviso");
        alerta.setIcon(R.drawable.ecomalertagrave);
        alerta.setNeutralButton("ok",null);
        alerta.show();
    }


		/**
		 * Closes this screen when the user presses OK.
		 */
		public void MensagemAlertaVoltar(String mensagem) {
				AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
				alerta.setMessage(mensagem);
		    alerta.setNeutralButton("OK",new DialogInterface.OnClickListener() {
					   	public void onClick(DialogInterface dialog, int ok) {
                finish();
					  }
  			});
	
		  	alerta.show();
		}


}
