/*
 * Edits the configuration of one option (1 to 3) of a product through a web service. onCreate
 * reads the server base URL and the store id from the local SQLite database, and the product id
 * and option number from the intent. It then runs BuscaSetOpcoesTask, which loads the list of
 * option sets into sets and setsid; only if that succeeds does it start loadPageTask, which loads
 * the option's saved settings into the cad_* fields and calls MontaPagina to fill the views. The
 * save button checks the fields and runs SalvaTask, and the delete button asks for confirmation
 * and runs DeletarTask; both close the screen on a "SUCCESS" reply. All the tasks share URL_WS,
 * page, ret_info and erro_conexao, so each one resets the last two in onPreExecute before reading
 * them in onPostExecute.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class EcomAdmProdutoConfigOpcaoEditar extends Activity
{
	/**
	 * Reused by both startup queries, so it holds the result of the last query run.
	 */
	Cursor cursor;
	protected TextView Texto;
	protected TextView editfield;
	ProgressBar progressbar;
	private ProgressDialog pd;
	String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
	CheckBox checkbox1;
	CheckBox checkbox2;
	CheckBox checkbox3;
	CheckBox checkboxc1;
	CheckBox checkboxc2;
	ImageButton buttondropdwn;
	Spinner combo0;
	protected TextView leg_setadd;
	ImageButton buttonAdd;
	String activity_origem = "EcomAdmProdutoConfigOpcaoEditar";
	String msgadm,msgerrodebug,msgaviso,acaoseguinte = "Inicio";
	/**
	 * page keeps the raw body of the last HTTP reply, and URL_WS the address the next task will
	 * request; each task reads URL_WS in doInBackground, after it has been set in onPreExecute or
	 * in the save click handler.
	 */
	private String page,URL_WS;
	/**
	 * ret_info takes the "r" value of the reply, and erro_conexao becomes "SIM" when fetching or
	 * parsing throws; onPostExecute checks erro_conexao first.
	 */
	String ret_info = "",erro_conexao = "";
	/**
	 * sets and setsid are parallel arrays: slot 0 holds the label of the set currently linked, and
	 * slots from 1 on hold the names and ids from the server. The cad_* strings hold the option
	 * settings as received, and the checkbox, spinner and save handlers change them before they
	 * are sent back.
	 */
	String produtoopcao,produtoid,sets[],setsid[],setopcao = "",cad_custom_id,cad_nome,cad_preco_max,
		   cad_nummaxopcoes,cad_custom_escolha,cad_custom_nome;
	ImageButton buttonVoltarPadrao;
	Button button;
	/**
	 * Prefix for every service URL; it stays empty if the config row cannot be read, which leaves
	 * the URLs as bare paths.
	 */
	String conexdb = "";
	String lojaid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomadmprodutoconfigopcaoeditar);
		Log.e("WSX ACTITIVY", "********************* EcomAdmProdutoConfigOpcaoEditar *********************");
		
		/********************** carrega conexdb **********************/
		try
		{
			bancodados = openOrCreateDatabase(nomebanco,SQLiteDatabase.OPEN_READWRITE, null);
			cursor = bancodados.rawQuery("select conexdb from config", null); 
			cursor.moveToFirst();
			// getColumnIndexOrThrow throws when the column is absent, and the catch then leaves
			// conexdb empty.
			conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
		}
		catch(Exception e)
		{
			Log.d("WSX","Erro ao buscar CONEXDB");
		}
		finally		      
		{
			bancodados.close();
		}		
		
		/*********************** Set Create ***********************/
		leg_setadd = (TextView) findViewById(R.id.leg_setadd);
		buttonAdd = (ImageButton) findViewById(R.id.buttonAdd);
		
		buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
		buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {			 
			@Override
			public void onClick(View arg0) {
				Sair();
			}					  		   
		});	
		
		/*************** carrega ecomlojaid ***************/
		try
		{
			bancodados = openOrCreateDatabase(nomebanco,SQLiteDatabase.OPEN_READWRITE, null);
			cursor = bancodados.rawQuery("SELECT ecomlojaid from ecomlojistaadmin", null);
			
			int resultados = cursor.getCount();
			// lojaid is set only when exactly one admin row exists; otherwise it stays null, and
			// string concatenation puts the text "null" into the sets URL.
			if (resultados==1)
			{
				cursor.moveToFirst();
				lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
			}
		}
		catch(Exception e)
		{
			Log.e("WS 1",e.toString());	
		}
		finally		      
		{
			bancodados.close();
		}		
		
		// Both ids arrive as strings; the rest of the screen compares produtoopcao with "1", "2"
		// and "3".
		produtoid = getIntent().getStringExtra("produtoid");
		produtoopcao = getIntent().getStringExtra("produtoopcao");
		
		Log.d("WSX","produtoid "+produtoid);
		Log.d("WSX","produto opcao extra "+produtoopcao);
		
		progressbar = (ProgressBar) findViewById(R.id.loadingBar);
		
		buttondropdwn = (ImageButton) findViewById(R.id.buttondropdown);
		// Forwards taps to the spinner, so they open the same list as tapping combo0 itself.
		buttondropdwn.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				combo0.performClick();
			}
		  
		});
		
		/************************ BuscaSetOpcoesTask() chama loadPageTask() ao terminar ************************/
		new BuscaSetOpcoesTask().execute();
	}
	
	/************************ Tarefa auxiliar para executar a activity em outra thread ************************/
	public class BuscaSetOpcoesTask extends AsyncTask<String, Void, Void> {

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        progressbar.setVisibility(View.VISIBLE);
	        
	    	ret_info = "";
	    	erro_conexao = "";
	    	
	    	// onPreExecute runs on the UI thread before doInBackground, so URL_WS is ready when
	    	// the request starts.
	    	URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_config_opcao_sets.php?lojaid="+lojaid;

	    	Log.d("WSX","BuscaSetOpcoesTask:"+URL_WS);
	    	
	    }

	    @Override
	    protected Void doInBackground(String... params) {
	    	
	        // The network call runs off the UI thread; it fills sets, setsid, ret_info and
	        // erro_conexao, which onPostExecute reads afterwards.
	        JSONFileSetOpcoes(URL_WS);
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        progressbar.setVisibility(View.GONE);
	        
	        /********** exibe mensagem de erro **************************/
	    	if (erro_conexao.equals("SIM"))
	    	{
	    		// A connection or parsing failure takes precedence over whatever ret_info holds.
	    		MensagemAlerta("Aviso", "Houve um erro ao consultar o banco de dados. Tente novamente ou consulte o suporte caso o problema persista.");
	        }
	    	else
	    	{
	    		if (ret_info.equals("SUCCESS"))
	    		{
	    			// Only a "SUCCESS" reply goes on to load the option, so MontaPagina always
	    			// finds sets and setsid already filled.
	    			new loadPageTask().execute();
	    		}
	    		else
	    		{
	    			MensagemAlerta("Aviso", "Houve um erro ao consultar o banco de dados. Tente novamente ou consulte o suporte caso o problema persista.");
	    		}
	    	}
	    	
	    }
	}
	
	/**
	 * The back key closes the screen in the same way as the on-screen back button.
	 */
	public void onBackPressed() 
	{
		Sair();
	}
	
	/************* Preenche vetores sets e setsid **********************/
	private void JSONFileSetOpcoes(String Adress) 
	{
		try 
		{
			// GetHttp catches its own errors and leaves page empty; the parsing below then throws,
			// so a failed request still ends with erro_conexao set to "SIM".
			GetHttp http = new GetHttp(Adress);
            page = http.page;
            
            /* Create a JSON Object using the page Data we got from the Server */
            JSONObject jsono = (JSONObject) new JSONTokener(page).nextValue();
            /* Now we have the JSONArray "retorno" from the page
               retrieved from the Server */
            JSONArray jArray = jsono.getJSONArray("retorno");

            /* Create a temporary JSON-Object that will
               assist us in reading our data */
            JSONObject temp = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            // The first element of "retorno" carries the status "r" and, on success, the set count
            // "m".
            ret_info = temp.getString("r");
            	
            if (ret_info.equals("SUCCESS"))
            {
            	// The arrays get m+1 slots so that slot 0 stays free for the current set label,
            	// which MontaPagina writes there.
            	int tamanho = Integer.valueOf(temp.getString("m"));
            	sets = new String[tamanho+1];
            	setsid = new String[tamanho+1];
            	
            	/********** Zera os sets ***********/
            	for (int i = 0; i <= tamanho; i = i + 1)
            	{
            		// Every slot starts with a string, so the spinner never receives a null entry,
            		// even for slots the reply does not fill.
            		sets[i] = "  ";
            		setsid[i] = "  ";
            		
            	}
            	
            	// Element y goes to slot y+1, and element 0 is read too. For example, with m=2 and
            	// two elements, slots 1 and 2 are filled. An array longer than m runs past the
            	// last slot, and the resulting exception sets erro_conexao.
            	for (int y = 0;y < jArray.length();y++)
            	{
            		temp = (JSONObject) new JSONTokener(jArray.getString(y)).nextValue();
            		sets[y+1] = temp.getString("s");
            		setsid[y+1] = temp.getString("id");
            	}			
            } 
            
            Log.d("WSX", "Sincronizado com sucesso");
			
		} 
		catch (Exception e)
		{
			Log.e("WSX", e.toString());
			erro_conexao = "SIM";
		}															
	}
	
	/**
	 * Reads the option's saved settings. Each element overwrites every cad_* field, so the last
	 * element wins. An empty "retorno" leaves ret_info at "", and loadPageTask treats that as a
	 * failure.
	 */
	private void JSONFile2(String Adress)
	{
		try 
		{
			GetHttp http = new GetHttp(Adress);
            page = http.page;
			
			/* Create a JSON Object using the page Data we got from the Server */
	        JSONObject jsono = (JSONObject) new JSONTokener(page).nextValue();
	        /* Now we have the JSONArray "retorno" from the page
	           retrieved from the Server */
	        JSONArray jArray = jsono.getJSONArray("retorno");
			
	        JSONObject temp;
			for (int y = 0;y < jArray.length();y++)
	        {
				temp = (JSONObject) new JSONTokener(jArray.getString(y)).nextValue();
				ret_info = temp.getString("r");
				cad_nome = temp.getString("nm");
				cad_preco_max = temp.getString("p");
				cad_nummaxopcoes = temp.getString("x");
				cad_custom_escolha = temp.getString("e");
				cad_custom_id = temp.getString("i");
				cad_custom_nome = temp.getString("in");
	        }
			
			Log.d("WSX", "Sincronizado com sucesso");			
		} 
		catch (Exception e) 
		{
			Log.e("WSX", e.toString());
			erro_conexao = "SIM";
		}				
	}
	
	/**
	 * Runs only from loadPageTask after both replies were read, since it needs sets and the cad_*
	 * fields. Besides filling the views, it attaches the spinner, delete and save handlers.
	 */
	public void MontaPagina()
	{
        /**** Nome do produto ******/
		editfield = (TextView) findViewById(R.id.id);
		// For example, cad_nome "Pizza" and option 2 show "Pizza" followed by a line with "opção
		// (2/3)".
		editfield.setText(cad_nome+"\nopção ("+produtoopcao+"/3)");
		
		/**** Descrição de como a configuração da opcão influi  ******/
		editfield = (TextView) findViewById(R.id.texto);
		String txt = "A configuração da opção informa ao aplicativo como deve apresentar ao usuário as opções que ele pode escolher para o produto "+cad_nome;
		// Options 1 and 3 add their own note to the common text; for any other option number the
		// text view keeps its layout text.
		if (produtoopcao.equals("1"))
		{
			txt += "\nSe esta loja possui controle de estoque, este controle, além da quantidade do produto, "+
					"somente controlará a quantidade desta opção.";
			editfield.setText(txt);
		}
		else if (produtoopcao.equals("2"))
		{
			editfield.setText(txt);
		}
		else if (produtoopcao.equals("3"))
		{
			txt += "\nSomente esta opção (3/3) pode permitir cálculo de preço pelo maior valor.";
			editfield.setText(txt);
		}
		
        /****** número máximo de escolhas do usuário ********/
        if (cad_nummaxopcoes.equals("0"))
        {
        	cad_nummaxopcoes = "1";
        }
		editfield = (TextView) findViewById(R.id.numopcoes);
		editfield.setText(cad_nummaxopcoes);
		
		/****** prepara por qual das escolhas permitidas o usuario vai escolher  *****/
		checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkbox3 = (CheckBox) findViewById(R.id.checkbox3);
		// Choice codes 1, 2 and 3 each check one box and clear the other two; any other value,
		// such as "0", leaves the boxes as the layout has them, and the save check then rejects
		// "0".
		if (cad_custom_escolha.equals("1"))
		{
			Log.d("WSX","escolha a "+cad_custom_escolha);
			checkbox1.setChecked(true);
			checkbox2.setChecked(false);
			checkbox3.setChecked(false);
		}
		if (cad_custom_escolha.equals("2"))
		{
			Log.d("WSX","escolha b "+cad_custom_escolha);
			checkbox2.setChecked(true);
			checkbox1.setChecked(false);
			checkbox3.setChecked(false);
		}
		if (cad_custom_escolha.equals("3"))
		{
			Log.d("WSX","escolha c "+cad_custom_escolha);
			checkbox3.setChecked(true);
			checkbox1.setChecked(false);
			checkbox2.setChecked(false);
		}
		
		checkboxc1 = (CheckBox) findViewById(R.id.checkboxc1);
		checkboxc2 = (CheckBox) findViewById(R.id.checkboxc2);
		// Only option 3 shows the highest-price boxes; cad_preco_max is compared with the strings
		// "True" and "False", and any other value leaves both boxes as they are.
		if (produtoopcao.equals("3"))
		{
			editfield = (TextView) findViewById(R.id.leg_maiorvalor);
			editfield.setVisibility(View.VISIBLE);
			checkboxc1.setVisibility(View.VISIBLE);
			checkboxc2.setVisibility(View.VISIBLE);
			if (cad_preco_max.equals("True"))
			{
				checkboxc1.setChecked(true);
				checkboxc2.setChecked(false);
			}
			if (cad_preco_max.equals("False"))
			{
				checkboxc1.setChecked(false);
				checkboxc2.setChecked(true);
			}
		}
		
		/***************** Manipula SETS ************************/
		if (cad_custom_nome.equals("0"))
		{
			leg_setadd.setVisibility(View.VISIBLE);
			buttonAdd.setVisibility(View.VISIBLE);
			cad_custom_nome = "Selecione um Set ou Crie um Set";
		}
		sets[0] = cad_custom_nome;
		
		combo0 = (Spinner) findViewById(R.id.setdeopcoes);
		ArrayAdapter<String> dataAdapter0 = new ArrayAdapter<String>(this,R.layout.my_spinner_item, sets);
		dataAdapter0.setDropDownViewResource(R.layout.my_spinner_item);
		combo0.setAdapter(dataAdapter0);	
		combo0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
			// Position 0 holds the current label and has no id of its own, so selecting it, as the
			// spinner does first, keeps cad_custom_id as loaded; any other position copies the
			// matching id from setsid.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				if (position != 0)
				{
					cad_custom_id = setsid[position];
				}
			}
				
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		buttondropdwn.setVisibility(View.VISIBLE);
		
		button = (Button) findViewById(R.id.button);
		button.setVisibility(View.VISIBLE);
		
		ImageButton buttonDeletar;
		buttonDeletar = (ImageButton) findViewById(R.id.buttonDeletar);
		buttonDeletar.setVisibility(View.VISIBLE);
		buttonDeletar.setOnClickListener(new View.OnClickListener() {			 
			@Override
			public void onClick(View arg0) {
				Confirmar_Deletar();				
			}					  		   
		});		
		
		// The save handler is attached only now, after the cad_* fields it checks have been
		// loaded.
		addListenerOnButton();        
        
	}
	
	/*************** Evento onclick de todos os elementos ******************/
	public void onClick(View v)
	{
		if (v.getId() == R.id.buttonAdd)
		{
			EcomAdmNewSet();
		}
	}
	
	/******************* Manipula as CHECKBOXES do tipo de escolha *****************************************/
	public void checkbox_clicked1(View v) 
    {
		checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkbox3 = (CheckBox) findViewById(R.id.checkbox3);
		cad_custom_escolha = "1";
		checkbox1.setChecked(true);
		checkbox2.setChecked(false);
		checkbox3.setChecked(false);
    }
	public void checkbox_clicked2(View v) 
    {
		checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkbox3 = (CheckBox) findViewById(R.id.checkbox3);
		cad_custom_escolha = "2";
		checkbox1.setChecked(false);
		checkbox2.setChecked(true);
		checkbox3.setChecked(false);
		
		editfield = (TextView) findViewById(R.id.numopcoes);
		cad_nummaxopcoes = editfield.getText().toString();
		
		/**** máximo de uma opção só ****/
		int i;
		// Text that is not a number counts as 0. For example, "3" is reset to "1" with a warning,
		// while "1", "0" or empty text pass silently here.
		try { i = Integer.parseInt(cad_nummaxopcoes); } catch (NumberFormatException e) { i = 0; }
		if (i>1)
		{
			editfield = (TextView) findViewById(R.id.numopcoes);
			editfield.setText("1");
			MensagemAlerta("Atenção!", "Para esta forma de escolha, só é permitida uma `rodada` de escolha, mas é possível escolher vários ítens ao mesmo tempo.");
		}
		
    }
	public void checkbox_clicked3(View v) 
    {
		checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkbox3 = (CheckBox) findViewById(R.id.checkbox3);
		cad_custom_escolha = "3";
		checkbox1.setChecked(false);
		checkbox2.setChecked(false);
		checkbox3.setChecked(true);
    }
	
	/******************* Manipula a CHECKBOX de MAIOR PREÇO*****************************************/
	public void checkbox_clickedc1(View v) 
    {
		checkboxc1 = (CheckBox) findViewById(R.id.checkboxc1);
		checkboxc2 = (CheckBox) findViewById(R.id.checkboxc2);
		if (produtoopcao.equals("3"))
		{
			cad_preco_max = "True";
			checkboxc1.setChecked(true);
			checkboxc2.setChecked(false);
		}
    }
	public void checkbox_clickedc2(View v) 
    {
		checkboxc1 = (CheckBox) findViewById(R.id.checkboxc1);
		checkboxc2 = (CheckBox) findViewById(R.id.checkboxc2);
		if (produtoopcao.equals("3"))
		{
			cad_preco_max = "False";
			checkboxc1.setChecked(false);
			checkboxc2.setChecked(true);
		}
    }
	
	/************************ Processo de clique ***********************/	
	public void addListenerOnButton() 
	{
	    button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Every check runs, and each failing check shows its own alert, so several dialogs
				// can open at once; status only gathers whether any check failed. For example,
				// choice "2" with 3 choices fails only the last check.
				String status = "OK";
				editfield = (TextView) findViewById(R.id.numopcoes);
				cad_nummaxopcoes = editfield.getText().toString();
				
				/********** anulação de escolha única e múltipla ************/
				int i;
				// Empty or non-numeric text becomes 0 and is caught by the i==0 check below.
				try { i = Integer.parseInt(cad_nummaxopcoes); } catch (NumberFormatException e) { i = 0; }
				if ((cad_custom_escolha.equals("1") && (i>1)))
				{
					MensagemAlerta("Oops!", "Para mais de uma escolha, você deve optar pelo tipo de escolha entre Múlipla e Opcional ou Múltipla e Obrigat[oria");
					status = "NOK";
				}
				/********** anulação dos campos obrigatórios não informados ************/
				if (cad_custom_escolha.equals("0"))
				{
					MensagemAlerta("Oops!", "Selecione um tipo de Escolha.");
					status = "NOK";
				}
				// "0" means no set is linked; picking any spinner entry other than position 0
				// replaces it with a real id.
				if (cad_custom_id.equals("0"))
				{
					MensagemAlerta("Oops!", "Selecione um set de opções.");
					status = "NOK";
				}
				if (i==0)
				{
					MensagemAlerta("Oops!", "Informe o número de escolhas.");
					status = "NOK";
				}
				if ((i>1) && (cad_custom_escolha.equals("2")))
				{
					MensagemAlerta("Oops!", "Para a escolha Múltipla e Opcional só é permitida uma `rodada` de escolha, mas é possível escolher vários itens ao mesmo tempo.\nColoque 1 em escolhas");
					status = "NOK";
				}
				
				/******************* Salva configuração da opção ****************************/
				if (status.equals("NOK"))
				{
					return;
				}
				URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_config_opcao_gravar.php?pid="+produtoid;
				// The values go into the query as they are; RemoveEspacos only turns spaces into
				// %20 and apostrophes into acute accents.
				URL_WS = URL_WS + "&popcao="+produtoopcao+"&cad_pm="+cad_preco_max+"&cad_nx="+cad_nummaxopcoes+"&cad_esc="+cad_custom_escolha+"&cad_cid="+cad_custom_id;
				URL_WS = RemoveEspacos(URL_WS);
				Log.d("WSX","url final:"+URL_WS);

				// SalvaTask does not set URL_WS itself; it uses the address built just above.
				new SalvaTask().execute();
			}		 
		}); 		 
		
	}
	
	/********************* Gravação da configuração *******************************/
	private void JSONFile(String Adress) 
	{
		try 
		{
			GetHttp http = new GetHttp(Adress);
            page = http.page;
            /* Create a JSON Object using the page Data we got from the Server */
            JSONObject jsono = (JSONObject) new JSONTokener(page).nextValue();
            /* Now we have the JSONArray "retorno" from the page
               retrieved from the Server */
            JSONArray jArray = jsono.getJSONArray("retorno");
            /* Create a temporary JSON-Object that will
               assist us in reading our data */
            JSONObject temp;
            for (int y = 0;y < jArray.length();y++)
            {
            	temp = (JSONObject) new JSONTokener(jArray.getString(y)).nextValue();
                ret_info = temp.getString("r");
            }			
            
            Log.d("WSX", "Sincronizado com sucesso");
			
		} 
		catch (Exception e)
		{
			Log.e("WSX", e.toString());
			erro_conexao = "SIM";
		}															
	}
	
	/***** conversor de entrada da web para o sistema ********/
	public String RemoveEspacos(String msg)
	{	
		msg = msg.replaceAll("'","´");
		msg = msg.replaceAll(" ","%20");
		return msg;
	}
	
	/************** Mensagem de Alerta *************/
	public void MensagemAlerta(String titulo, String msg)
	{		
		// Criamos um construtor de AlertDialogs
		AlertDialog.Builder alerta = new AlertDialog.Builder(this,R.style.EcomStyledDialog);					  			   

		// Definimos algumas de suas propriedades
		alerta.setMessage(msg);
		
		alerta.setNeutralButton("ok",null);
		// Finalmente exibimos nosso AlertDialog na tela!
		alerta.show();
	}
	
	/**
	 * Performs the GET in its constructor and exposes the body as page. Failures are logged and
	 * leave page empty rather than reaching the caller.
	 */
	class GetHttp 
	{
	    public String page = "";
	    public GetHttp(String Adress)throws Exception 
	    {
	        BufferedReader reader=null;
	        try
	        {
	        	HttpClient client = new DefaultHttpClient();
	        	client.getParams().setParameter("http.useragent", "android");
	        	HttpGet getRequest = new HttpGet();
	        	getRequest.setHeader("Content-Type", "text/plain; charset=utf-8");      
	            getRequest.setURI(new URI(Adress));
	            HttpResponse getResponse = client.execute(getRequest);
	            reader = new BufferedReader(new InputStreamReader(getResponse.getEntity().getContent()));
	            StringBuffer sb = new StringBuffer("");
	            String line = "";
	            // A separator is appended after every line, the last one included, so a body of
	            // one line ends with a line break.
	            String NL = System.getProperty("line.separator");
	            String TAG = GetHttp.class.getSimpleName();
	            Log.d(TAG,"Iniciando leitura de buffer.");
	            while ((line = reader.readLine()) != null)
	            {
	                sb.append(line + NL);
	                // Logs the whole buffer so far after each line, so long replies are repeated
	                // in the log.
	                Log.d(TAG,sb.toString());
	            }
	            reader.close();
	            Log.d(TAG,"Leitura de buffer finalizada");
	            page = sb.toString();
	        }
	        catch(Exception e)
	        {	        	
	            String TAG = GetHttp.class.getSimpleName();
	            Log.e(TAG,e.toString());

	        }
	        finally		      
	        {
	            // The reader may already be closed from the try block; closing a reader that is
	            // already closed has no effect.
	            if (reader != null)
	            {
	                try		          
	                { 
	                	reader.close();		        	 
	                }
	                catch (IOException e)
	                { 
	            	    String TAG = GetHttp.class.getSimpleName();
	                    Log.e(TAG,e.toString());		              
	                }
	            }
	        }
	    }
	}	
	
	/****************** Confirmar Deletar *******************/
	public void Confirmar_Deletar()
	{
		// Deletion starts only from the "SIM" button; "NÃO" just cancels the dialog.
		AlertDialog.Builder alerta = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		// Definimos um titulo para nosso AlertDialog
		alerta.setTitle("Aviso");
		// Definimos uma mensagem
		alerta.setMessage("Deseja excluir as configurações desta opção do produto ?");
		// Definimos o ícone do AlertDialog
		alerta.setIcon(R.drawable.ecomalertagrave); 
		// Definimos um botão como positivo
		alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface arg0, int arg1) 
			{
				new DeletarTask().execute();				
			}
		});
		// Definimos um botão como negativo.
		alerta.setNegativeButton("NÃO", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {				
				arg0.cancel();
			}
		});				
		// Exibimos o AlertDialog criado através do comando 'show'
		alerta.show();	
	}
	
	/******************** Saída Segura *************************/
	public void Sair()
	{		
		finish();
	}
	
	/******************** Saída Segura Após Deletar *************************/
	public void SairAposDeletar()
	{		
        finish();
	}
	
	/******************* Manipular o Set ******************************/
	public void EcomAdmNewSet()
	{
		finish();
		Log.d("WSX","finish");
		
		try
		{
			Intent intent = null;  						  
			intent = new Intent(this, EcomAdmNewSet.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("produtoid", produtoid);
			intent.putExtra("produtoopcao", produtoopcao);
			intent.putExtra("produtonome", cad_nome);
			startActivity(intent);
		}
		catch(Exception e)
		{  				
		}		
	}
	
	/************************ Tarefa auxiliar para executar a activity em outra thread ************************/
	public class loadPageTask extends AsyncTask<String, Void, Void> {

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        progressbar.setVisibility(View.VISIBLE);
	        
	    	ret_info = "";
	    	erro_conexao = "";
	    	
	    	// Asks for the stored settings of this product's option number.
	    	URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_config_opcao_busca.php?pid="+produtoid+"&popcao="+produtoopcao;
        	Log.d("WSX",URL_WS);
	    	
	    }

	    @Override
	    protected Void doInBackground(String... params) {
	    	
	        JSONFile2(URL_WS);
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        // Hides the bar only while it is shown.
	        if ((progressbar.isShown()))
	        {
	        	progressbar.setVisibility(View.GONE);
	        }
	        
	        /********** exibe mensagem de erro **************************/
	    	if (erro_conexao=="SIM")
	    	{
	    		MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.");
	        }
	        /********** monta a página com os parâmetros da opção **************************/
	    	else
	    	{
	    		// Unlike the other tasks, this goes ahead on any reply other than "FAILURE", as
	    		// long as "retorno" had at least one element to fill the cad_* fields.
	    		if (!ret_info.equals("FAILURE") && !ret_info.equals(""))
	    		{
	    			MontaPagina();
	    		}
	    		else
	    		{
	    			MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.");
	    		}
	    	}
	    	
	    }
	}
	
	/************************ Tarefa auxiliar para executar a activity em outra thread ************************/
	public class SalvaTask extends AsyncTask<String, Void, Void> {

	    /**
	     * Runs the save request built by the save button's handler; only "SUCCESS" closes the
	     * screen.
	     */
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        progressbar.setVisibility(View.VISIBLE);
	        
	    	ret_info = "";
	    	erro_conexao = "";
	    	
	    }

	    @Override
	    protected Void doInBackground(String... params) {
	    	
	        JSONFile(URL_WS);
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        progressbar.setVisibility(View.GONE);
	        
	        /********** exibe mensagem de erro **************************/
	    	if (erro_conexao.equals("SIM"))
	    	{
	    		MensagemAlerta("Aviso", "Houve um erro ao gravar");
	        }
	    	else
	    	{
	    		if (ret_info.equals("SUCCESS"))
	    		{
	    			/******************* sai *******************/
	    			Sair();
	    		}
	    		else
	    		{
	    			MensagemAlerta("Aviso", "Houve um erro ao gravar");
	    		}
	    	}
	    	
	    }
	}
	
	/********************* Reset da configuração da opção *******************************/
	private void JSONFileAd(String Adress) 
	{
		try 
		{
			GetHttp http = new GetHttp(Adress);
            page = http.page;
            /* Create a JSON Object using the page Data we got from the Server */
            JSONObject jsono = (JSONObject) new JSONTokener(page).nextValue();
            /* Now we have the JSONArray "retorno" from the page
               retrieved from the Server */
            JSONArray jArray = jsono.getJSONArray("retorno");
            /* Create a temporary JSON-Object that will
               assist us in reading our data */
            JSONObject temp;
            temp = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();
            ret_info = temp.getString("r");
			
		} 
		catch (Exception e)
		{
			Log.d("WSX", e.toString());
			erro_conexao = "SIM";
		}															
	}
	
	/************************ Tarefa auxiliar para executar a activity em outra thread ************************/
	public class DeletarTask extends AsyncTask<String, Void, Void> {

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        progressbar.setVisibility(View.VISIBLE);
	        
	    	ret_info = "";
	    	erro_conexao = "";
	    	
	    	// The reset service is told which product and option number to clear.
	    	URL_WS = conexdb + "services/ecom/adm/ret_ecom_adm_produto_config_opcao_resetar.php?pid="+produtoid+"&popcao="+produtoopcao;
	    	
	    }

	    @Override
	    protected Void doInBackground(String... params) {
	    	
	        JSONFileAd(URL_WS);
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        progressbar.setVisibility(View.GONE);
	        
	        /********** exibe mensagem de erro **************************/
	    	if (erro_conexao.equals("SIM"))
	    	{
	    		MensagemAlerta("Aviso", "Houve um erro ao deletar este ítem");
	        }
	    	else
	    	{
	    		if (ret_info.equals("SUCCESS"))
	    		{
	    			/******************* sai *******************/
	    			Toast.makeText(EcomAdmProdutoConfigOpcaoEditar.this,"Ítem apagado",Toast.LENGTH_SHORT).show();
	    			SairAposDeletar();
	    		}
	    		else
	    		{
	    			MensagemAlerta("Aviso", "Houve um erro ao deletar este ítem");
	    		}
	    	}
	    	
	    }
	}
	
}
