/*
 * Shows one help topic fetched from a remote web service, with a list of related topics that
 * reload the screen in place. onCreate reads the server base address from the local SQLite config
 * table and takes the topic id, user id and search text from the launching intent, then starts
 * loadPageTask. The task builds the request URL on the UI thread and fetches and parses the JSON
 * on a background thread through run_busca_remoto, JSONFile and GetHttp. When it finishes,
 * MontaPagina renders whatever those calls left in the activity's shared fields. Tapping a related
 * topic replaces id and runs the same task again.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AjudaTopico extends Activity {

	protected TextView texto;
	String titulo = "";
	String subtitulo = "";
	String textoajuda = "";
	String id = "";
 
	String activity_origem = "AjudaTopico";  
	private String page;
	Cursor cursor;
	/**
	 * Set from the first JSON element's "ri"; keeps "Failure" until a parse reaches that point.
	 */
	String ret_info="Failure";
	/**
	 * Prefix of every request URL; "services/ret_ajuda.php" is appended directly, so the stored
	 * value needs its trailing slash.
	 */
	String conexdb="";
	String procurar = "";
	String gsosuserid = "";
	
	
	
	ProgressDialog pd;
	ProgressBar progressbar;
	Button button;
	/**
	 * Starts at 1 and is replaced by the service's count; MontaPagina needs it above zero before
	 * building the related list.
	 */
	int maxreg = 1;
	String[] VejaTambemArray;
	String[] VejaTambemIdArray;
	ListView listView;
	protected TextView label_lista;
	/**
	 * Text size for the topic body, kept between 8 and 25 by myButtonListener.
	 */
	int lettersize=16;
	
    String msgerrodebug;
    String nomebanco = "MiveRio"; 
    SQLiteDatabase bancodados = null;
    String msgadm;
    String msgaviso;
    
	private String URL_WS;

	 
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ajudatopico);
		
		
		 try {

				//Abrir ou criar o banco de dados
				bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
			
		      // Only the first config row is read; a missing table or empty result is logged and
		      // conexdb stays "", giving a URL without a host.
		      cursor =bancodados.rawQuery("select conexdb from "+"config", null);
		      cursor.moveToFirst();
		      conexdb	 =	 cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));	 
	       

				}
			 catch (Exception e) {
				Log.d("WSX", "Erro ao buscar CONEXDB"); 
				}
			finally
			{
				// Runs on both paths, so the database is closed before any network work starts.
				bancodados.close();
			}
		
		
		
		Intent intentQueEscutou = getIntent();
		id = intentQueEscutou.getStringExtra("id");
		gsosuserid = intentQueEscutou.getStringExtra("gsosuserid"); 
		procurar = intentQueEscutou.getStringExtra("procurar"); 
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		
		msgerrodebug = getResources().getString(R.string.msgerrodebug);
		
		Log.d("WSX ACTITIVY", "********************* AjudaTopico");
		Log.d("WSX", "--> id "+id);
		Log.d("WSX", "--> gsosuserid "+gsosuserid);
		Log.d("WSX", "--> procurar "+procurar);
		
		 if (msgerrodebug.equals("On")) setTitle("AjudaTopico.java"); else setTitle("AJUDA");
		 
		 // Everything on screen comes from this task; onCreate fills no topic content itself.
		 new loadPageTask().execute();

	} //fim oncreate

		
	
/**
 * Called from onPostExecute on the UI thread; if the fetch failed, the fields still hold the
 * previous load's values or their empty defaults.
 */
public void MontaPagina(){
		
		// Mostrar titulo e subtitulo
		texto = (TextView) findViewById(R.id.titulo);
		texto.setText(Html.fromHtml("<b>" + titulo +"<br>"+subtitulo + "</b>"));	

		// Mostrar o topico solicitado
		texto=(TextView ) findViewById(R.id.texto);
		// Braces are inline markup: "Use {Salvar} now" becomes "Salvar" in red, with text after
		// "}" switched back to black.
		textoajuda=textoajuda.replaceAll("\\{","<font color=#ff0000>");
		textoajuda=textoajuda.replaceAll("\\}","<font color=#000000>");
		texto.setText(Html.fromHtml(textoajuda));
		
		button = (Button) findViewById(R.id.button);
		button.setVisibility(View.VISIBLE);
		addListenerOnButton();
		
		
		ImageButton buttonmais = (ImageButton) findViewById(R.id.buttonlettersizemais);
		buttonmais.setVisibility(View.VISIBLE);
	    buttonmais.setOnClickListener(myButtonListener);
		
		ImageButton buttonmenos = (ImageButton) findViewById(R.id.buttonlettersizemenos);
		buttonmenos.setVisibility(View.VISIBLE);
		buttonmenos.setOnClickListener(myButtonListener);
		
		// VejaTambemArray stays null until a parse gets far enough to allocate it, so a failed
		// first load shows no related list.
		if (maxreg > 0 && VejaTambemArray != null) PopulateAdapter();
		
		 }
	
	

	public void addListenerOnButton() {
		 
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
		
 
			@Override
			public void onClick(View arg0) {
				AjudaTopico.this.finish();
			}
 
		});
	
	
	
	
 
	}
	
	
	/**
	 * Shared by both size buttons and dispatched by view id; each tap moves one step and clamps,
	 * so 25 + 1 stays 25 and 8 - 1 stays 8.
	 */
	private View.OnClickListener myButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.buttonlettersizemais:
    			
    			   lettersize =lettersize + 1;
      		       if (lettersize >25) lettersize=25;
      		    	Log.d("WSX", "lettersize "+lettersize); 
      		    	
      		    	texto = (TextView) findViewById(R.id.texto);
      				   texto.setTextSize(lettersize);	
    			break;
    			
    		case R.id.buttonlettersizemenos:
    		    lettersize = lettersize - 1;
    			if (lettersize <8) lettersize=8;
    		     Log.d("WSX", "lettersize "+lettersize); 
    		     texto = (TextView) findViewById(R.id.texto);
				 texto.setTextSize(lettersize);	
    			break;
    			
            
            }
         }
	};
	
	
	
	
	@Override
	  public void onBackPressed() {
		 
	
		 // Closes this screen directly, even after related topics were loaded into it.
		 finish();
		 return;
	  }

	

	/**
	 * Runs on the AsyncTask's worker thread; any exception is only logged, and the UI is still
	 * rendered afterwards.
	 */
	public void run_busca_remoto() {
	
		
		
		
		
		try {

			 JSONFile(URL_WS);
		


		} 
		
		catch (Exception e) {
			Log.d("WSX ERRO JSON ", e.toString());

		}



	
	}
	
private void JSONFile(String url) {
		
		try {

				// GetHttp swallows its own errors and leaves page as "", so a failed request makes
				// the tokenizer throw here and the catch below keeps the earlier state.
				page = new GetHttp(url).page;
			  	 
		 
				JSONObject jsonParsed = (JSONObject) new JSONTokener(page).nextValue();
			   	JSONArray objects = jsonParsed.getJSONArray("retorno");
			   	 
		   	
			   	 // The first element carries maxreg, which sizes both arrays; entries are then
			   	 // stored at the element's own position i.
			   	 maxreg = Integer.valueOf(((JSONObject) new JSONTokener(objects.getString(0)).nextValue()).getString("maxreg"));
			   	 
			   //definindo o tamanho dos arrays que receberao as informacoes
				 VejaTambemArray = new String[maxreg];
				 VejaTambemIdArray = new String[maxreg]; 

				
				
				 
			   	for (int i = 0; i < objects.length(); i++) {
			   		JSONObject item = (JSONObject) new JSONTokener(objects.getString(i)).nextValue();
			   	
			   		//o primeiro registro traz o topico em si
			   		if (i==0) {
			   			// Only the first element supplies the topic itself.
			   			ret_info = item.getString("ri");
			   			textoajuda = item.getString("texto");	
			   			titulo = item.getString("titulo");
			   			subtitulo = item.getString("subtitulo");
			   		}
			   		
				    // Every element, the first included, may add a "see also" entry at its own
				    // index; elements with an empty "vjt" leave a null slot, which PopulateAdapter
				    // skips when building the list.
				    if (!(item.getString("vjt").equals(""))) {
				    	
				    		VejaTambemArray[i] = item.getString("vjt");	
				    		VejaTambemIdArray[i] = item.getString("vjtid");	
				    	
				    }
			   		
					  

			   	} 
			   	
   			  Log.d("WS", "Sincronizado com sucesso");
			

     
		} catch(Exception e) {
		  Log.d("WSX", e.toString()	);
		} 
	}




//Mostra a lista de topicos relacionados e o que acontece ao selecionar uma linha
public void PopulateAdapter(){
	
	
	
	// The label and list become visible only once there is data to show.
	label_lista = (TextView) findViewById(R.id.label_lista);
	label_lista.setVisibility(View.VISIBLE);
	
	listView = (ListView) findViewById(R.id.listfeed);
	listView.setVisibility(View.VISIBLE);
	
	
	
	// MontaPagina calls this only once JSONFile has allocated the arrays.
	final List<Spanned> HTMLvjt = new ArrayList<Spanned>();
	final List<String> vjtIds = new ArrayList<String>();
	
    
	//alimentando array com tags html
	for (int i = 0; i < VejaTambemArray.length; i++)
	if (VejaTambemArray[i] != null) {
	HTMLvjt.add(Html.fromHtml("<font color=#607a9e>"+VejaTambemArray[i]+"</fon>"));
	vjtIds.add(VejaTambemIdArray[i]);
	}

	
	// simple_list_item_1 shows each Spanned with its styling; position in this adapter matches
	// position in vjtIds.
	ArrayAdapter<Spanned> adapter = new ArrayAdapter<Spanned>(this,
            android.R.layout.simple_list_item_1, HTMLvjt);
    
    	

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        Log.d("WSX  ","selecionou da relacao, pode ser historico ou encontrados"); 
         
         
        	//Recuperar o id que este linkado
        	//setando o id
        	id = vjtIds.get(position);
            // A new task object is needed because an AsyncTask runs only once; id is set just
            // before, so the URL built in onPreExecute uses the chosen topic.
            new loadPageTask().execute();
        	
        }
    }); 

        
        
        //foco para o topo
     final ScrollView sv = (ScrollView) findViewById(R.id.scrollView);  
	   
	 // Scrolls back to the top of the content so the newly loaded topic is seen from its title.
	 int ts = sv.getChildAt(0).getTop();
		 sv.smoothScrollTo(0,ts);
	 
	   
	   
}  


/**
 * Opens EcomAvisoPlus with the notice texts, passing "finish" as its next action and this screen's
 * name as origin.
 */
public void EcomAviso(){
	try{
		    Intent intent = new Intent(AjudaTopico.this,  EcomAvisoPlus.class);
			
			intent.setAction(Intent.ACTION_MAIN);
			//Dados a serem passados
			
			intent.putExtra("msg", msgaviso);
			intent.putExtra("msgadm", msgadm);
			intent.putExtra("acaoseguinte", "finish");
			intent.putExtra("origem", activity_origem);
			startActivity(intent);
	} catch (Exception e) {
		 MensagemAlerta("Erro", "Erro ao abrir."+e );
		}	
}

/**
 * Shows texto1 in a styled dialog whose "ok" button only dismisses it.
 */
public void MensagemAlerta(String titulo1, String texto1)
  {
	
	    AlertDialog.Builder builder = new AlertDialog.Builder(AjudaTopico.this, R.style.EcomStyledDialog);
	    builder.setMessage(texto1);
	    builder.setNeutralButton("ok", null);
	    builder.show();
	    
   
}

//ajustando os caracteres especiais para gravar o procurar corretamente
public class loadPageTask extends AsyncTask<String, Void, Void>{
	  
    /**
     * Runs on the UI thread before doInBackground, so URL_WS is ready before the worker reads it.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

   
       //Acertando acentos
     	 procurar = procurar.replaceAll("[âãàáä]", "A");
     		procurar = procurar.replaceAll( "[êèéë]", "E");
     		procurar = procurar.replaceAll( "[îìíï]", "I");
     		procurar = procurar.replaceAll( "[ôõòóö]", "O");
     		procurar = procurar.replaceAll( "[ûùúü]", "U");
     		procurar = procurar.replaceAll( "[ç]", "C");
     		procurar = procurar.replaceAll( "[ñ]", "N");
     		// Example: "São José" becomes "SAo JosE" and then "SAo%20JosE"; since procurar is
     		// changed in place, later reloads repeat these replacements without further effect.
     		procurar = procurar.replaceAll( " ", "%20");
     		
   		procurar = procurar.replaceAll( "[ÂÃÀÁÄ]", "A");
   		procurar = procurar.replaceAll( "[ÊÈÉË]", "E");
   		procurar = procurar.replaceAll( "[ÎÌÍÏ]", "I");
   		procurar = procurar.replaceAll( "[ÔÕÒÓÖ]", "O");
   		procurar = procurar.replaceAll( "[ÛÙÚÜ]", "U");
   		procurar = procurar.replaceAll( "[Ç]", "C");
   		procurar = procurar.replaceAll( "[Ñ]", "N");
   		procurar = procurar.replaceAll("é", "E");
   		
     		
     	// All values go into the query string as they stand, in the order gsosuserid, id,
     	// procurar.
     	URL_WS = conexdb+"services/ret_ajuda.php?gsosuserid="+gsosuserid+"&id="+id+"&procurar="+procurar;
     		
     Log.d("WSX", URL_WS);
     
     
     
     // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses it.
     pd = ProgressDialog.show(AjudaTopico.this, "", "Carregando...", true, false);
    }

    @Override
    protected Void doInBackground(String... arg0) {
    	 
        run_busca_remoto();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
       super.onPostExecute(result);

      
       // pd is dismissed before rendering, so a slow layout does not leave the spinner up.
       if (pd !=null){ pd.dismiss();}
       MontaPagina();
       
     
    }

   }

 

/**
 * Performs the whole GET inside the constructor; callers read the body from page right after
 * construction.
 */
class GetHttp{

	public String page = "";  
	
	public GetHttp(String url) throws Exception{

	    BufferedReader in = null;

	    try {
	    
	        HttpClient client = new DefaultHttpClient();
	        // Sets the client's user agent to "android" for this request.
	        client.getParams().setParameter("http.useragent", "android");
	        HttpGet request = new HttpGet();
	        request.setHeader("Content-Type", "text/plain; charset=utf-8");
	        request.setURI(new URI(url));
	        HttpResponse response = client.execute(request);
	        in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        // Lines are rejoined with the platform line separator, so the body ends with one even
	        // if the response did not.
	        String NL = System.getProperty("line.separator");
	        Log.d("GetHttp", "Iniciando leitura de buffer.");
	        while ((line = in.readLine()) != null) {
	            sb.append(line + NL);
	            // Logs the whole buffer so far after every line, so log output grows with the
	            // square of the line count.
	            Log.d("GetHttp", sb.toString());
	        }
	        in.close();
	        Log.d("GetHttp", "Leitura de buffer finalizada");
	        
	        page = sb.toString();

	    }
	    catch (Exception e) {
	        // Errors are logged, not rethrown, so the constructor finishes with page still "".
	        Log.e("GetHttp", e.toString());
	    }
	    finally {
	        if (in != null) {         
	            try {
	                // Closes the reader again if the read failed before the close inside the try.
	                in.close();
	            } catch (IOException ex) {
	                Log.e("GetHttp", ex.toString());
	            }
	        }
	    }
	}
}






}
