package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomAdmProdutoEditar extends Activity {

    /**
     * Request code passed to startActivityForResult in promptSpeechInput; onActivityResult only
     * handles results that carry this code.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    ImageButton ButtonPaiFilho;
	/**
	 * EditPreco, EditPrecoPromo and EditData are looked up in MontaPagina, so they stay null until
	 * the first load succeeds. The save listener that reads them is attached in that same method.
	 */
	EditText EditData,EditPreco,EditPrecoPromo,EditPrecoPromoData;
    protected EditText nome_edit,descricao_edit;

	/**
	 * Name of the local SQLite database that onCreate opens to read the config and
	 * ecomlojistaadmin tables.
	 */
	String nomebanco = "MiveRio"; 
	/**
	 * Product id taken from the "produtoid" intent extra. It is sent as pid in the load, save and
	 * delete URLs and is handed to every side screen under the same extra name.
	 */
	String produtoid;
	SQLiteDatabase bancodados = null;  
    Cursor cursor;
    Spinner combo1;
    private ProgressDialog pd;
    private ImageButton btnPreview;
    
    /**
     * Request URL shared by all tasks. It is set on the UI thread, either in a task's onPreExecute
     * or just before execute, and read by doInBackground, so it must hold the right URL before
     * execute is called.
     */
    private String URL_WS;
    /**
     * Value of "r" from the last reply element that was parsed. Every task clears it before its
     * request, so "" after a request means no element was read.
     */
    String ret_info = "";
    private String page;
    /**
     * Server message from a save or child-creation reply. It is shown as is when the reply is not
     * "SUCCESS", and as HTML in the save confirmation.
     */
    String msg = "";
    /**
     * A value of "1" in the save reply switches the confirmation dialog to the observation title
     * and icon; any other value gives the success title.
     */
    String alerta = "0";
    /**
     * Set to "SIM" only in the parsers' catch blocks. It therefore covers a network failure (which
     * leaves an empty page), malformed JSON and any missing key alike.
     */
    String erro_conexao = "";
    /**
     * The cad_* fields hold the product record as strings. JsonFileLer fills them from the server,
     * the checkbox handlers and the category spinner update some of them, and the save button
     * reads the rest back from the views before they go into the URL.
     */
    String cad_nome = "";
    String cad_id = "";
    String cad_codigo = "";
    String cad_seucodigo = "";
    String cad_quant = "";
    String cad_disponivel = "";
    String cad_tamanho = "";
    /**
     * Current category. SpinnerCategorias always shows it as the first entry, and choosing another
     * entry overwrites it.
     */
    String cad_cat = "";
    String cad_allowobs = "";
    String cad_subcat = "";
    String cad_preco = "";
    String cad_precopromo = "";
    String cad_precopromodata="";
    /**
     * Price mode. The checkbox handlers set it to "unico", "custom_preco" or "divisao_tipo", and
     * MontaPagina checks the matching box for each of these three values.
     */
    String cad_preco_calculo = "";
    String cad_vezes = "";
    String cad_destaque = "";
    String cad_descricao = "";
    /**
     * An option id of "0" marks an empty option slot; the option buttons then open the setup
     * screen instead of the option list.
     */
    String cad_custom1_id = "";
    String cad_custom2_id = "";
    String cad_custom3_id = "";
    String cad_custom1_nome = "";
    String cad_custom2_nome = "";
    String cad_custom3_nome = "";
    /**
     * Server flags kept as text. Quantity editing is turned off only on an exact "False" in
     * estoque, while the packaging button needs an exact "True" in correios.
     */
    String estoque = "False";
    String correios = "False";
    /**
     * Product class. "Delivery" hides the features button and keeps the warranty button hidden.
     */
    String classe = "";
    String demo = "";
    String vitrine = "";
    /**
     * Server base URL read from the local config table. Every service path is appended to it
     * directly, so it has to end with a slash.
     */
    String conexdb = "";
    /**
     * Shop id from the single ecomlojistaadmin row; it stays "" when that table does not hold
     * exactly one row.
     */
    String lojaid="";
    String aposgravar="";
    String temp_aoentrar="";
    /**
     * Comma-separated category names from the first reply element, which SpinnerCategorias splits
     * into the spinner entries.
     */
    String cat_cliente="";
    /**
     * Target of the next speech result: "nome" fills the name field, and any other value fills the
     * description field.
     */
    String campo_ouvir ="";
    String textoaviso1 = "";

    
    /**
     * Stays 0 until the first onResume, which follows onCreate's full load; every later resume
     * refreshes the option buttons.
     */
    int resume=0;
    String pidfilho = "";
    /**
     * pidpai is parsed as an int. A value above zero marks this product as a child, which changes
     * the icon, shows pidpaimsg and blocks creating a further child.
     */
    String pidpai = "";
    String pidpaimsg = "";
    
    
    ProgressBar progressbar;
    
    ImageButton buttondropdwn;
    
    /**
     * Photo index passed as the "foto" extra to the photo screen; the photos button sets it to 1.
     */
    int foto;
    
    protected TextView Texto;
    protected EditText editfield;
    protected TextView field;
    protected TextView txtaviso;
    protected TextView txtavisofilho;

    Button button,buttongarantia;
    ImageButton buttonVoltarPadrao;
    private ImageButton btnSpeak_nome;
    private ImageButton btnSpeak_descricao;
    
    CheckBox doc1_checkbox,doc2_checkbox,doc3_checkbox;
    CheckBox checkboxpreco1,checkboxpreco2,checkboxpreco3;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomadmprodutoeditar);
        
        Log.d("WSX ACTITIVY","********************* EcomAdmProdutoEditar");

        produtoid = getIntent().getStringExtra("produtoid");
        
        combo1 = (Spinner) findViewById(R.id.spinner_categoria);
        
        buttondropdwn = (ImageButton) findViewById(R.id.buttondropdown);
        // Taps on the arrow image open the category spinner's dropdown.
        buttondropdwn.setOnClickListener(new View.OnClickListener() {
            @Override           
            public void onClick(View v) {
                combo1.performClick();
            }
        });
        
        
    	try{
    		
    		// Reads conexdb from the first config row. If the query fails, the error is only
    		// logged and conexdb stays "", so every later URL lacks a server prefix.
    		bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
    		cursor = bancodados.rawQuery("select conexdb from config", null);

    		cursor.moveToFirst();
    		conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
    		
    	} catch (Exception e){
    		Log.d("WSX","Erro ao buscar CONEXDB");
    	} finally {
    		bancodados.close(); 
    	}
        
        // Created once here and reused by ProdutoFilhoTask for its blocking progress message.
        pd = new ProgressDialog(EcomAdmProdutoEditar.this, R.style.EcomStyledDialog);
        
        
    	try{
    		bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
    		cursor = bancodados.rawQuery("SELECT * from ecomlojistaadmin", null);
    		
    		// lojaid is taken only when the table holds exactly one row. With no rows or several
    		// it stays "", and ProdutoPreview's int parse then fails and shows its error dialog.
    		if (cursor.getCount()==1){
    			cursor.moveToFirst();
    			lojaid = cursor.getString(cursor.getColumnIndexOrThrow("ecomlojaid"));
    		}
    	} catch (Exception e){
    		Log.e("WS 1", e.toString());
    	} finally {
			bancodados.close();
    	}
        
    	
        nome_edit = (EditText) findViewById(R.id.nome);
    	descricao_edit = (EditText) findViewById(R.id.descricao);
    	
    	
    	
        buttongarantia = (Button) findViewById(R.id.buttonGarantia);
        txtaviso = (TextView) findViewById(R.id.textoaviso1);
        
    	txtavisofilho = (TextView) findViewById(R.id.textoavisofilho);
    	
    	
    	btnSpeak_nome = (ImageButton) findViewById(R.id.btnSpeak_nome);
        btnSpeak_nome.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
            	// campo_ouvir is set before recognition starts because onActivityResult gets no
            	// field name back; it reads this field to choose the target.
            	campo_ouvir = "nome";
                promptSpeechInput();
            }
        });
        
    	btnSpeak_descricao = (ImageButton) findViewById(R.id.btnSpeak_descricao);
        btnSpeak_descricao.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
            	campo_ouvir = "descricao";
                promptSpeechInput();
            }
        });
        
        
        btnPreview = (ImageButton) findViewById(R.id.btn_Preview);
        btnPreview.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
            	ProdutoPreview();
            }
        });
        
        
        // Looked up here so MontaPagina can swap its icon; its click listener is attached in
        // MontaPagina.
        ButtonPaiFilho = (ImageButton) findViewById(R.id.buttonPaiFilho);
        
        
        
        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
            	Sair();
            }
        });
        
        
        // Initial load. The form is filled, and its buttons get listeners, only when this task's
        // onPostExecute reaches MontaPagina.
        new LerTask().execute();
        
    }
    
    
    public void onResume(){
    	super.onResume();
		
		// The first onResume comes right after onCreate, whose LerTask already loads everything,
		// so it only sets the flag. Later resumes, such as returning from an option screen, reload
		// just the option ids and names, so unsaved edits in the form stay.
		if (resume==0){
			resume=1;
		} else {
			
			Log.d("WSX","********************** ON RESUME do EcomAdmProdutoEditar, RECARREGANDO...");
			new LerTaskSoOpcoes().execute();
		}
		Log.e("WSX","********************** FIM DO ON RESUME do EcomAdmProdutoEditar, RECARREGANDO...");
		
    }

    
    
    
    
    
    /**
     * Loads the whole product record and, on success, builds the form through MontaPagina on the
     * UI thread.
     */
    public class LerTask extends AsyncTask<String, Void, Void> {
    
        // Before running code in separate thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            ret_info = "";
            erro_conexao = "";
            alerta = "";
            // pid and lojaid go into the URL unencoded. The URL is set here so the shared field is
            // ready before doInBackground reads it.
            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_produto_busca.php?pid="+produtoid+"&lojaid="+lojaid;
            Log.d("WSX", URL_WS);


        }    
        
        // The code to be executed in a background thread.
        @Override
        protected Void doInBackground(String... params) {
            JsonFileLer(URL_WS);
            
            return null;
        } 
        
        // after executing the code in the thread
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            // erro_conexao is checked first because a parse that fails partway can leave ret_info
            // set from an element read before the failure.
            if (erro_conexao.equals("SIM")) {
                MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.");
            } else {
                // Any reply other than FAILURE builds the page; an empty ret_info, when the array
                // was empty, is reported as an error.
                if (ret_info.equals("FAILURE") || ret_info.equals("")){
                	MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.");
                } else {
                	MontaPagina();
                }
                if(progressbar.isShown()) {
                    progressbar.setVisibility(View.GONE);
                }
            }
            
        }
    }    
    
    
    
    
    /**
     * Light reload used by onResume. It fetches only the option slots and updates the three option
     * buttons, leaving the rest of the form untouched.
     */
    public class LerTaskSoOpcoes extends AsyncTask<String, Void, Void> {
        
        // Before running code in separate thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // alerta is not reset here, since this reply carries no alerta key.
            ret_info = "";
            erro_conexao = "";
            
            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_produto_busca_soopcoes.php?pid="+produtoid+"&lojaid="+lojaid;
            Log.d("WSX", URL_WS);
        }    
        
        // The code to be executed in a background thread.
        @Override
        protected Void doInBackground(String... params) {
            JsonFileLerSoOpcoes(URL_WS);
            
            return null;
        } 
        
        // after executing the code in the thread
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if (erro_conexao.equals("SIM")) {
                MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.");
            } else {
                // Unlike LerTask, only an exact "SUCCESS" counts here; an empty array leaves
                // ret_info "" and shows the error.
                if (ret_info.equals("SUCCESS")){
                	AtualizaBotoesOpcoes();
                	
                } else {
                    MensagemAlerta("Aviso", "Houve um erro ao buscar o cadastro do produto.");
                }
                if(progressbar.isShown()) {
                    progressbar.setVisibility(View.GONE);
                }
            }
        }
    }    
    
    
    
    
    
    

    /**
     * Runs on the background thread. It fetches the page, expects an object whose "retorno" array
     * holds the reply elements, and copies each key into the shared fields. Every element
     * overwrites the same fields, so the last one wins, except catcli, which comes only from the
     * first. A missing key, a non-object element or an empty page (GetHttp leaves page "" when the
     * network fails) throws, and the catch turns that into erro_conexao "SIM".
     */
    private void JsonFileLer(String URL) {
		try {  

            page = new GetHttp(URL).page;  

            JSONObject json_data;
			JSONTokener tokener;      

			tokener = new JSONTokener(page);  
            json_data = (JSONObject) tokener.nextValue();
            JSONArray Array = json_data.getJSONArray("retorno");
            
	        for (int i = 0; i < Array.length(); i++) {
	        	// getString returns the text of an element whether it is a JSON string or a nested
	        	// object, so both forms are parsed again here into a JSONObject.
	        	json_data = (JSONObject) new JSONTokener(Array.getString(i)).nextValue();
	        	
				if (i==0){
					cat_cliente = json_data.getString("catcli");
				}
	        	
	        	ret_info = json_data.getString("r");
	        	
	        	textoaviso1 = json_data.getString("txt");
	        	
	        	// pidpai and pidpaimsg are required keys; MontaPagina later parses pidpai as an
	        	// int.
	        	pidpai = json_data.getString("pidpai");
	        	pidpaimsg = json_data.getString("pidpaimsg");
	        	
	        	estoque = json_data.getString("est");
	        	correios = json_data.getString("crs");
	        	classe = json_data.getString("cla");
	        	demo = json_data.getString("demo");
	        	vitrine = json_data.getString("vt");
	        	
	        	cad_id = json_data.getString("id");
	        	cad_nome = json_data.getString("nm");
	        	cad_codigo = json_data.getString("cd");
	        	cad_seucodigo = json_data.getString("scd");
	        	cad_quant = json_data.getString("qt");
	        	cad_preco = json_data.getString("pr");
	        	cad_precopromo = json_data.getString("pp");
	        	cad_precopromodata =  json_data.getString("ppd");
	        	cad_vezes =  json_data.getString("vz");
	        	
	        	cad_tamanho = json_data.getString("to");
	        	cad_preco_calculo = json_data.getString("pc");
	        	cad_cat = json_data.getString("ct");
	        	cad_allowobs = json_data.getString("ao");
	        	cad_destaque = json_data.getString("dt");
	        	cad_disponivel = json_data.getString("dp");
	        	cad_descricao = json_data.getString("ds");
	        	cad_custom1_id = json_data.getString("i1");
	        	cad_custom2_id = json_data.getString("i2");
	        	cad_custom3_id = json_data.getString("i3");
	        	Log.d("WSX", "opcao2 "+cad_custom2_id );
	        	cad_custom1_nome = json_data.getString("i1n");
	        	cad_custom2_nome = json_data.getString("i2n");
	        	cad_custom3_nome = json_data.getString("i3n");
	        	
	        	temp_aoentrar = "&nome="+cad_nome+"&codigo="+cad_codigo+"&seucodigo="+cad_seucodigo+
	        						"&preco="+cad_preco+"&precop="+cad_precopromo
	        						+"&precopd="+cad_precopromodata+"&vezes="+cad_vezes+"&quant="+cad_quant+"&cat="+cad_cat
	        						+"&allowobs="+cad_allowobs+"&dst="+cad_destaque+
	        						"&disp="+cad_disponivel+"&pc="+cad_preco_calculo;
	        	
	        	temp_aoentrar = temp_aoentrar + "&desc="+cad_descricao+"&tam="+cad_tamanho;
	        	
	        }
			
			
			           
            Log.d("WSX", "Sincronizado com sucesso");
            
       } catch (Exception e) {  
        Log.e("WSX", e.toString());  
        erro_conexao = "SIM";
       }  

	}
    
    
    
    
    
    
    /**
     * Uses the same reply shape as JsonFileLer but reads only r and the option ids and names. The
     * other cad_* fields keep the values the form was built from.
     */
    private void JsonFileLerSoOpcoes(String URL) {
		try {  

            page = new GetHttp(URL).page;  

            JSONObject json_data;
			JSONTokener tokener;      

			tokener = new JSONTokener(page);  
            json_data = (JSONObject) tokener.nextValue();
            JSONArray Array = json_data.getJSONArray("retorno");
            
	        for (int i = 0; i < Array.length(); i++) {
	        	json_data = (JSONObject) new JSONTokener(Array.getString(i)).nextValue();
	        	
	        	ret_info = json_data.getString("r");
	        	

	        	cad_custom1_id = json_data.getString("i1");
	        	cad_custom2_id = json_data.getString("i2");
	        	cad_custom3_id = json_data.getString("i3");
	        	Log.d("WSX", "opcao2 "+cad_custom2_id );
	        	cad_custom1_nome = json_data.getString("i1n");
	        	cad_custom2_nome = json_data.getString("i2n");
	        	cad_custom3_nome = json_data.getString("i3n");
	        	
	        }
			
			
			           
            Log.d("WSX", "Sincronizado com sucesso");
            
       } catch (Exception e) {  
        Log.e("WSX", e.toString());  
        erro_conexao = "SIM";
       }  

	}
    
    
/**
 * Shows all three option buttons and labels each one with its option name. When a slot id is "0",
 * the label becomes the placeholder "OPÇÕES (n/3)", so a slot emptied on another screen goes back
 * to the placeholder.
 */
public void AtualizaBotoesOpcoes (){
    	
    	Log.d("WSX","Atualizando os botoes de opcoes");
    	
        button = (Button) findViewById(R.id.button_opcao1);
        button.setVisibility(View.VISIBLE);
        if (!cad_custom1_id.equals("0")){
            button = (Button) findViewById(R.id.button_opcao1);
        	button.setText(cad_custom1_nome);
        } else {
        	button.setText("OPÇÕES (1/3)");
        }
        
        button = (Button) findViewById(R.id.button_opcao2);
        button.setVisibility(View.VISIBLE);
        if (!cad_custom2_id.equals("0")){
            button.setText(cad_custom2_nome);
            button.setVisibility(View.VISIBLE);
        } else {
        	button.setText("OPÇÕES (2/3)");
        }
        
        
        button = (Button) findViewById(R.id.button_opcao3);
        button.setVisibility(View.VISIBLE);
        if (!cad_custom3_id.equals("0")){
            button.setText(cad_custom3_nome);
        } else {
        	button.setText("OPÇÕES (3/3)");
        }

 }
    
    
    /**
     * Must run only after JsonFileLer has succeeded. It copies cad_* into the views and then
     * attaches the listeners, so the save, delete, photo and option buttons have no listeners
     * before the record is loaded.
     */
    public void MontaPagina (){
    	
    	// The spinner is built first; from here on, its selection callback is what writes cad_cat.
    	SpinnerCategorias();
    	

    	 
    	
    	
    	txtaviso.setText(Html.fromHtml(textoaviso1));
    	
        
    	// A pidpai above zero marks a child product: the parent message is shown as HTML and the
    	// button takes the child icon.
    	if (Integer.parseInt(pidpai)>0){
    		txtavisofilho.setText(Html.fromHtml(pidpaimsg));
    		ButtonPaiFilho.setImageResource(R.drawable.ecomfilho);
    	}

    	
    	
        if (!classe.equals("Delivery")){
        	buttongarantia.setVisibility(View.VISIBLE);
        }
    	

        field = (TextView) findViewById(R.id.id);
        field.setText("ID: "+cad_id);

        nome_edit.setText(cad_nome);
        
        // An empty name, as on a newly created product, puts the cursor in the name field.
        if (cad_nome.equals("")){
        	nome_edit.requestFocus();
        }


        field = (TextView) findViewById(R.id.codigo);
        field.setText(cad_codigo);
        // The generated code is shown but cannot be edited; the save handler still reads it back
        // and sends it.
        field.setEnabled(false);

        editfield = (EditText) findViewById(R.id.seucodigo);
        editfield.setText(cad_seucodigo);

        editfield = (EditText) findViewById(R.id.quant);
        editfield.setText(cad_quant);
        
        if (classe.equals("Delivery")) {
            button = (Button) findViewById(R.id.button3);
            button.setVisibility(View.GONE);
       	}
        
        // Any mode other than "unico" means the price is a starting price, so the label says so.
        if (!cad_preco_calculo.equals("unico")){
            field = (TextView) findViewById(R.id.leg_preco);
            field.setText("Preço (A Partir de)");
        }
        
        // Stock control is off only on an exact "False". The quantity field is then disabled, but
        // its text is still sent on save.
        if (estoque.equals("False")){
            editfield = (EditText) findViewById(R.id.quant);
        	editfield.setEnabled(false);
        }

        
        descricao_edit.setText(cad_descricao);

        EditPreco = (EditText) findViewById(R.id.preco);
        EditPreco.setText(cad_preco);
     
        EditPrecoPromo = (EditText) findViewById(R.id.precopromo);
        EditPrecoPromo.setText(cad_precopromo);

        EditData = (EditText) findViewById(R.id.precopromodata);
        EditData.setText(cad_precopromodata);
        
        editfield = (EditText) findViewById(R.id.vezes);
        editfield.setText(cad_vezes);
        
        editfield = (EditText) findViewById(R.id.tamanho);
        editfield.setText(cad_tamanho);
        


		doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxAllowObs);
		doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxDestaque);
		doc3_checkbox = (CheckBox) findViewById(R.id.checkBoxDisponivel);
		
		// Only an exact "True" checks a box; any other text, including an empty one, leaves it
		// unchecked.
		if (cad_allowobs.equals("True")){
			doc1_checkbox.setChecked(true);
		} else {
			doc1_checkbox.setChecked(false);
		}
		
		if (cad_destaque.equals("True")){
			doc2_checkbox.setChecked(true);
		} else {
			doc2_checkbox.setChecked(false);
		}
		
		if (cad_disponivel.equals("True")){
			doc3_checkbox.setChecked(true);
		} else {
			doc3_checkbox.setChecked(false);
		}
	 
		checkboxpreco1 = (CheckBox) findViewById(R.id.checkBoxpreco1);
		checkboxpreco2 = (CheckBox) findViewById(R.id.checkBoxpreco2);
		checkboxpreco3 = (CheckBox) findViewById(R.id.checkBoxpreco3);

		// The three price-mode boxes behave as a radio group. A mode not in this list leaves them
		// as the layout set them.
		if (cad_preco_calculo.equals("unico")){
			checkboxpreco1.setChecked(true);
			checkboxpreco2.setChecked(false);
			checkboxpreco3.setChecked(false);
		}
		
		if (cad_preco_calculo.equals("custom_preco")){
			checkboxpreco2.setChecked(true);
			checkboxpreco1.setChecked(false);
			checkboxpreco3.setChecked(false);
		}
		
		if (cad_preco_calculo.equals("divisao_tipo")){
			checkboxpreco3.setChecked(true);
			checkboxpreco1.setChecked(false);
			checkboxpreco2.setChecked(false);
		}
		
		
        // Unlike AtualizaBotoesOpcoes, an empty slot here keeps the label from the layout.
        button = (Button) findViewById(R.id.button_opcao1);
        button.setVisibility(View.VISIBLE);
        if (!cad_custom1_id.equals("0")){
            button = (Button) findViewById(R.id.button_opcao1);
        	button.setText(cad_custom1_nome);
        }
        
        button = (Button) findViewById(R.id.button_opcao2);
        button.setVisibility(View.VISIBLE);
        if (!cad_custom2_id.equals("0")){
            button.setText(cad_custom2_nome);
            button.setVisibility(View.VISIBLE);
        }
        
        
        button = (Button) findViewById(R.id.button_opcao3);
        button.setVisibility(View.VISIBLE);
        if (!cad_custom3_id.equals("0")){
            button.setText(cad_custom3_nome);
        }
        
        
        // The save button becomes visible only now, after the form holds the loaded values.
        button = (Button) findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);
		
        ImageButton buttonPaiFilho = (ImageButton) findViewById(R.id.buttonPaiFilho);
        buttonPaiFilho.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
            	ProdutoFilho();
            }
        });

        
        
        ImageButton buttonapagar = (ImageButton) findViewById(R.id.buttonApagar);
        buttonapagar.setVisibility(View.VISIBLE);
        buttonapagar.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
            	Confirmar_Deletar();
            }
        });
        
        
        ImageButton buttonfotos = (ImageButton) findViewById(R.id.buttonFotos);
        buttonfotos.setVisibility(View.VISIBLE);
        buttonfotos.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                foto = 1;
                Foto();
            }
        });
        
        
        
		// Both price fields are reformatted on every edit as pt-BR money with two decimals, and
		// the typed digits are read as cents (see MoneyTextWatcher).
		Locale ptBr = new Locale("pt", "BR");
		EditPreco.addTextChangedListener(new MoneyTextWatcher(EditPreco, ptBr));
		EditPrecoPromo.addTextChangedListener(new MoneyTextWatcher(EditPrecoPromo, ptBr));

		// The promotion end date gets its slashes inserted, and is checked as DD/MM/AAAA, while it
		// is typed.
		EditData.addTextChangedListener(mDateEntryWatcher);

		// Listeners for save and the side buttons are attached last, once every view they read has
		// been looked up.
		addListenerOnButton();
    	

    }
    
    
    
    
    /**
     * Stores the box's state after the tap as "True" or "False" in cad_allowobs, which the save
     * sends as allowobs, and tells the user what that state means.
     */
    public void checkbox_clicked_allowobs(View v) {

		// Is the view now checked?
		doc1_checkbox = (CheckBox) findViewById(R.id.checkBoxAllowObs);
		boolean checked1 = doc1_checkbox.isChecked();

		if (checked1) {
			cad_allowobs = "True";
			MensagemAlerta("Aviso", "Comprador pode inserir observações no seu pedido para este produto.");
		} else {
			cad_allowobs = "False";
			MensagemAlerta("Aviso", "Comprador NÃO pode inserir observações no seu pedido para este produto.");
		}

	}
    
    
    /**
     * Same pattern for the featured flag, which is sent as dst; the dialog reminds the user that
     * featured products should have photos.
     */
    public void checkbox_clicked_destaque(View v) {

		// Is the view now checked?
		doc2_checkbox = (CheckBox) findViewById(R.id.checkBoxDestaque);
		boolean checked1 = doc2_checkbox.isChecked();

		if (checked1) {
			MensagemAlerta("Aviso", "Produto aparecerá em destaque na loja, certifique-se de ter enviado fotos do produto.");
			cad_destaque = "True";
		} else {
			MensagemAlerta("Aviso", "Produto NÃO aparecerá em destaque na loja.");
			cad_destaque = "False";
		}

	}
    
/**
 * Same pattern for availability, which is sent as disp, without a dialog.
 */
public void checkbox_clicked_disponivel(View v) {

		// Is the view now checked?
		doc3_checkbox = (CheckBox) findViewById(R.id.checkBoxDisponivel);
		boolean checked1 = doc3_checkbox.isChecked();

		if (checked1) {
			cad_disponivel = "True";
		} else {
			cad_disponivel = "False";
		}

	}

/**
 * The three price-mode handlers set cad_preco_calculo and force exactly one box to be checked,
 * even when the tap would have unchecked it. Only "unico" gives the plain "Preço" label.
 */
public void checkbox_clicked_preco1(View v) {

	checkboxpreco1 = (CheckBox) findViewById(R.id.checkBoxpreco1);
	checkboxpreco2 = (CheckBox) findViewById(R.id.checkBoxpreco2);
	checkboxpreco3 = (CheckBox) findViewById(R.id.checkBoxpreco3);


	
	cad_preco_calculo = "unico";
	checkboxpreco1.setChecked(true);
	checkboxpreco2.setChecked(false);
	checkboxpreco3.setChecked(false);
	
    field = (TextView) findViewById(R.id.leg_preco);
    field.setText("Preço");
}

public void checkbox_clicked_preco2(View v) {

	checkboxpreco1 = (CheckBox) findViewById(R.id.checkBoxpreco1);
	checkboxpreco2 = (CheckBox) findViewById(R.id.checkBoxpreco2);
	checkboxpreco3 = (CheckBox) findViewById(R.id.checkBoxpreco3);

	
	cad_preco_calculo = "custom_preco";
	MensagemAlerta("Aviso", "O preço será calculado pelo preço dos ítens, desta forma você");
	checkboxpreco1.setChecked(false);
	checkboxpreco2.setChecked(true);
	checkboxpreco3.setChecked(false);
	
    field = (TextView) findViewById(R.id.leg_preco);
    field.setText("Preço (A Partir de)");
}

public void checkbox_clicked_preco3(View v) {

	checkboxpreco1 = (CheckBox) findViewById(R.id.checkBoxpreco1);
	checkboxpreco2 = (CheckBox) findViewById(R.id.checkBoxpreco2);
	checkboxpreco3 = (CheckBox) findViewById(R.id.checkBoxpreco3);

	
	cad_preco_calculo = "divisao_tipo";
	MensagemAlerta("Aviso", "O preço será calculado pelo preço do produto dividido pelo número de ítens.");
	checkboxpreco1.setChecked(false);
	checkboxpreco2.setChecked(false);
	checkboxpreco3.setChecked(true);
	
    field = (TextView) findViewById(R.id.leg_preco);
    field.setText("Preço (A Partir de)");
}


String[] categorias_combo;
/**
 * Builds the spinner entries as the current category followed by every name in cat_cliente.
 * Example: cad_cat "Bebidas" and cat_cliente "Lanches,Bebidas" give ["Bebidas", "Lanches",
 * "Bebidas"], and picking entry 1 sets cad_cat to "Lanches". An empty cat_cliente splits into one
 * empty string, so the list is the current category plus one empty entry.
 */
public void SpinnerCategorias() {
	
    String categorias[];
    categorias = cat_cliente.split(",");
    
    categorias_combo = new String[categorias.length + 1];

    categorias_combo[0] = cad_cat; // Esta é a categoria atual.
    
    
    for(int a=0; a < categorias.length; a++){

    	int c = a + 1;
        categorias_combo[c] = categorias[a];
         
	} 
    
    
    combo1.setVisibility(View.VISIBLE);
    
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item_adm, categorias_combo);
    adapter.setDropDownViewResource(R.layout.my_spinner_item_adm);

	combo1.setAdapter(adapter);
	combo1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,int posicao, long id) {

            
			// Position 0 is the current category, so selecting it leaves cad_cat as it is. This
			// includes the selection callback the spinner makes after setAdapter.
			if (posicao!=0){
				cad_cat = categorias_combo[posicao]; 
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	});

	buttondropdwn.setVisibility(View.VISIBLE);
	
}





    
    
   /**
    * Back leaves through Sair, which starts the product list, instead of only closing this screen.
    */
   public void onBackPressed() {
	  Sair();
	  return;
   }
    
   /**
    * finish only schedules the end of this screen, so starting the product list afterwards still
    * works from this context.
    */
   public void Sair() {
		finish();
				
		Log.d("WSX","finish");
		
        try {
            Intent inent = new Intent(EcomAdmProdutoEditar.this,EcomAdmProdutos.class);
            inent.setAction(Intent.ACTION_MAIN);
            startActivity(inent);

        } catch (Exception e){
        	MensagemAlerta("Erro", "Erro ao sair.");
        }
	
   }
    
    
    /**
     * Parses the save reply into ret_info, msg and alerta, with the last element winning. A reply
     * without msg or alerta throws and becomes erro_conexao "SIM", even when r was read.
     */
    private void JSONFileGravar(String URL) { 

		try {  

            page = new GetHttp(URL).page;  

            JSONObject json_data;
			JSONTokener tokener;      

			tokener = new JSONTokener(page);  
            json_data = (JSONObject) tokener.nextValue();
            JSONArray Array = json_data.getJSONArray("retorno");
            
	        for (int i = 0; i < Array.length(); i++) {
	        	json_data = (JSONObject) new JSONTokener(Array.getString(i)).nextValue();
	        	ret_info = json_data.getString("r");
	        	msg = json_data.getString("msg");
	        	alerta = json_data.getString("alerta");
	        }
			
			
			           
            Log.d("WSX", "Sincronizado com sucesso");
            
       } catch (Exception e) {  
        Log.d("WSX", e.toString());  
        erro_conexao = "SIM";
       }

	}
    
    
    /**
     * Sends the URL that the save button built into URL_WS just before execute, then reports the
     * outcome.
     */
    public class SalvaTask extends AsyncTask<String, Void, Void> {
        
        // Before running code in separate thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            ret_info = "";
            erro_conexao = "";
            alerta = "";
        }    
        
        // The code to be executed in a background thread.
        @Override
        protected Void doInBackground(String... params) {
            JSONFileGravar(URL_WS);
            return null;
        } 
        
        // after executing the code in the thread
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The bar is hidden on every path here, whether the request succeeded or failed.
            progressbar.setVisibility(View.GONE);
            if (erro_conexao.equals("SIM")) {
            	MensagemAlerta("Aviso", "Houve um erro ao gravar");
            } else {
                // On success the confirmation dialog offers a preview; otherwise the server's msg
                // is shown.
                if (ret_info.equals("SUCCESS")){
                	MensagemConfirmacaoGravacao();
                } else {
                	MensagemAlerta("Aviso",msg);
                }
            }
        }
    }
    
    
    
    // ADICIONA ACAO PARA O BOTAO GRAVAR    
    
    public void addListenerOnButton() {
    	
        // Reads every editable view back into cad_* at tap time. The checkbox flags and the
        // category are already in their fields from the handlers and the spinner.
        button = (Button) findViewById(R.id.button);

      button.setOnClickListener(new View.OnClickListener() {
    	 
    		@Override
    		public void onClick(View arg0) {
    			cad_nome = nome_edit.getText().toString();

    	        field = (TextView) findViewById(R.id.codigo);
    	        cad_codigo = field.getText().toString();
			
    	        editfield = (EditText) findViewById(R.id.seucodigo);
    	        cad_seucodigo = editfield.getText().toString();

    	        editfield = (EditText) findViewById(R.id.quant);
    	        cad_quant = editfield.getText().toString();
			
    	        cad_preco = EditPreco.getText().toString();
    	        cad_precopromo = EditPrecoPromo.getText().toString();
    	        cad_precopromodata = EditData.getText().toString();
    	        
    	        editfield = (EditText) findViewById(R.id.vezes);
    	        cad_vezes = editfield.getText().toString();
			
    	        cad_descricao = descricao_edit.getText().toString();
    	        
    	        editfield = (EditText) findViewById(R.id.tamanho);
    	        cad_tamanho = editfield.getText().toString();
			
    	        erro_conexao = "NÃO";
			
			
    	        // Keeps only digits, dots and commas, which strips any space or non-breaking space
    	        // the money watcher leaves before the number. Example: " 1.234,50" becomes
    	        // "1.234,50", which is sent in pt-BR notation.
    	        cad_preco = cad_preco.replaceAll("[^0-9.,]", "");
    	        cad_precopromo = cad_precopromo.replaceAll("[^0-9.,]", "");
		    
		     // Gravar cadastro do produto via WS no servidor
                    
                    URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_produto_gravar.php?ver=2";
                    
                    // pid and lojaid are appended raw. ver=2 is the first parameter, so every
                    // later one starts with "&".
                    URL_WS = URL_WS + "&pid=" + produtoid + "&lojaid=" + lojaid;

                    // Every user-entered value goes through codificar, so spaces, accents, "&" or
                    // "=" inside a value cannot split the query.
                    URL_WS = URL_WS + "&nome=" + codificar(cad_nome) + "&codigo=" + codificar(cad_codigo) + "&seucodigo=" + codificar(cad_seucodigo) + "&preco=" + codificar(cad_preco)
                    		+ "&precop=" + codificar(cad_precopromo) + "&precopd=" + codificar(cad_precopromodata) + "&vezes=" + codificar(cad_vezes)+"&quant="+codificar(cad_quant)+"&cat="+codificar(cad_cat)
                    		+ "&allowobs="+codificar(cad_allowobs)+ "&dst="+codificar(cad_destaque)+ "&disp="+codificar(cad_disponivel) + "&pc="+codificar(cad_preco_calculo);


    	        
    	        URL_WS = URL_WS + "&desc="+codificar(cad_descricao)+"&tam="+codificar(cad_tamanho);  


    	        
    	        //// TRATAMENTO PARA NAO DAR ERRO NO SERVIDOR.
			    
    	        URL_WS = URL_WS.replaceAll("\\n", " ");
                // At this point the encoded values hold no raw spaces, newlines or apostrophes.
                // The newline pass and RemoveEspacos therefore change only the unencoded parts:
                // conexdb, pid and lojaid.
                URL_WS = RemoveEspacos(URL_WS);  
                
                
		 
			    Log.d("WSX url final ", URL_WS);
               
 
			    
		        // Validation runs after the URL is built and only decides whether to send it: the
		        // name, the cleaned price and the description must be non-empty. A price of "0,00"
		        // passes, which is what the message offers for "sob consulta".
		        if (nome_edit.getText().toString().equals("") || cad_preco.equals("") || descricao_edit.getText().toString().equals("")){
		        	if (cad_preco.equals("")){
		                MensagemAlerta("Aviso", "Campos NOME, PREÇO, DESCRIÇÃO são obrigatórios. Para deixar o preço 'sob consulta' deixe o preço como 0,00");
		        	} else {
		                MensagemAlerta("Aviso", "Campos NOME, PREÇO, DESCRIÇÃO são obrigatórios");
		        	}
                    
		        } else {
		        	new SalvaTask().execute();	
		        }
    			
    		}
 
      });
      
      
      
      // The packaging button appears only when correios is "True", and its tap is refused in
      // showcase mode (vitrine "True").
      if (correios.equals("True")){
          ImageButton buttonemb = (ImageButton) findViewById(R.id.buttonEmbalagem);
          buttonemb.setVisibility(View.VISIBLE);
          buttonemb.setOnClickListener(new View.OnClickListener() {
               
              @Override
              public void onClick(View v) {
              	if (vitrine.equals("True")){
              		Toast.makeText(EcomAdmProdutoEditar.this, "Este recurso não está disponível na versão vitrine", Toast.LENGTH_SHORT).show();
              	} else {
              		Medidas();
              	}
              }
          });
       } 
      
      
      
      // The features button gets its listener even for the Delivery class, where MontaPagina hides
      // it.
      button = (Button) findViewById(R.id.button3);
      button.setOnClickListener(new View.OnClickListener() {
           
          @Override
          public void onClick(View v) {
          	Caracteristicas();
          }
      });
      
      
      
      buttongarantia.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
          	Garantia();
          }
      });
      
      
      
      
      // Each option button checks its slot id at tap time: "0" opens the screen that sets up a new
      // option, and any other id opens the option list. Both are refused in showcase mode. Because
      // the ids are read on each tap, a refresh by LerTaskSoOpcoes changes the route without
      // needing new listeners.
      button = (Button) findViewById(R.id.button_opcao1);
      button.setOnClickListener(new View.OnClickListener() {
           
          @Override
          public void onClick(View v) {
          	if (cad_custom1_id.equals("0")){
            	if (vitrine.equals("True")){
            		Toast.makeText(EcomAdmProdutoEditar.this, "Este recurso não está disponível na versão vitrine", Toast.LENGTH_SHORT).show();
            	} else {
            		ConfigOpcoes1();
            	}
          	} else {
            	if (vitrine.equals("True")){
            		Toast.makeText(EcomAdmProdutoEditar.this, "Este recurso não está disponível na versão vitrine", Toast.LENGTH_SHORT).show();
            	} else {
            		Opcoes1();
            	}
          	}
          }
      });
      
      
      button = (Button) findViewById(R.id.button_opcao2);
      button.setOnClickListener(new View.OnClickListener() {
           
          @Override
          public void onClick(View v) {
          	if (cad_custom2_id.equals("0")){
          		Log.d("WSX cad_custom2_id",cad_custom2_id );
          		Log.d("WSX"," vai p/ configopcoes2 ecomadmprodutoconfigopcaoeditar");
            	if (vitrine.equals("True")){
            		Toast.makeText(EcomAdmProdutoEditar.this, "Este recurso não está disponível na versão vitrine", Toast.LENGTH_SHORT).show();
            	} else {
            		ConfigOpcoes2();
            	}
          	} else {
          		Log.d("WSX cad_custom2_id",cad_custom2_id );
          		Log.d("WSX"," vai p/ opcoes2 EcomAdmProdutosOpcoes");
            	if (vitrine.equals("True")){
            		Toast.makeText(EcomAdmProdutoEditar.this, "Este recurso não está disponível na versão vitrine", Toast.LENGTH_SHORT).show();
            	} else {
            		Opcoes2();
            	}
          	}
          }
      });
      
      
      
      button = (Button) findViewById(R.id.button_opcao3);
      button.setOnClickListener(new View.OnClickListener() {
           
          @Override
          public void onClick(View v) {
          	if (cad_custom3_id.equals("0")){
            	if (vitrine.equals("True")){
            		Toast.makeText(EcomAdmProdutoEditar.this, "Este recurso não está disponível na versão vitrine", Toast.LENGTH_SHORT).show();
            	} else {
            		ConfigOpcoes3();
            	}
          	} else {
            	if (vitrine.equals("True")){
            		Toast.makeText(EcomAdmProdutoEditar.this, "Este recurso não está disponível na versão vitrine", Toast.LENGTH_SHORT).show();
            	} else {
            		Opcoes3();
            	}
          	}
          }
      });
      
      
    }
    
    
    

    // LOGICA DA ACAO DE APAGAR UM ITEM    
    
    
    private void JSONFileAd(String URL) {

		// Parses the delete reply and reads only r from the first element. An empty array throws
		// at getString(0) and becomes erro_conexao "SIM".
		try {  

            page = new GetHttp(URL).page;  

            JSONObject json_data;
			JSONTokener tokener;      

			tokener = new JSONTokener(page);  
            json_data = (JSONObject) tokener.nextValue();
            JSONArray Array = json_data.getJSONArray("retorno");
            
	        json_data = (JSONObject) new JSONTokener(Array.getString(0)).nextValue();
	        ret_info = json_data.getString("r");
            
       } catch (Exception e) {  
        Log.d("WSX", e.toString());  
        erro_conexao = "SIM";
       }

	}
    
    

    
    
    /**
     * Prepares one query value: newlines become spaces and apostrophes become "´", then the text
     * is percent-encoded as UTF-8, with spaces turned into "+". Example: "Pão d'água" becomes "Pão
     * d´água" and then "P%C3%A3o+d%C2%B4%C3%A1gua".
     */
    private String codificar(String valor) {
        String texto = valor.replaceAll("\\n", " ").replaceAll("'", "´");
        try {
            return URLEncoder.encode(texto, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback returns the text unencoded
            // only if that guarantee fails.
            return texto;
        }
    }


    /**
     * Works on the whole URL: apostrophes become "´" and spaces become "%20". Example: "pid=1 2"
     * becomes "pid=1%202".
     */
    public String RemoveEspacos (String URL){  
        
        String a_puro = URL;  
      
        a_puro = a_puro.replaceAll("'", "´");
        a_puro = a_puro.replaceAll(" ", "%20"); 
        return a_puro; 
      
    }

    
    
// LOGICA PARA CLASSE GetHttp    
    
    class GetHttp {  
        /**
         * Response body, or "" when the request or the read failed, since the constructor logs its
         * own errors and does not rethrow them.
         */
        public String page = "";  
      
        /**
         * Performs a blocking GET inside the constructor, so it may only be created off the main
         * thread; every caller here runs in an AsyncTask's doInBackground. Body lines are joined
         * with the platform line separator, which JSON parsing treats as whitespace.
         */
        public GetHttp(String url) throws Exception {  
            BufferedReader in = null;
            try {

                    HttpClient client = new DefaultHttpClient(); 
                    client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");  
                    HttpGet request = new HttpGet();
                    request.setHeader("Content-Type", "text/plain; charset=utf-8");
                    request.setURI(new URI(url));  
                    HttpResponse response = client.execute(request);  
                    in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  

                    StringBuffer sb = new StringBuffer("");  
                    String line = "";  
                    String NL = System.getProperty("line.separator");  
                    Log.d("GetHttp", "Iniciando leitura de buffer.");
                    while((line = in.readLine()) != null) {  
                        sb.append(line + NL);  
                        Log.d("GetHttp", sb.toString());
                    }  
                    in.close();  
                    Log.d("GetHttp", "Leitura de buffer finalizada");
                    page = sb.toString();  

                    
                
            } catch (Exception e) {  
                Log.e("GetHttp",  e.toString());  
            } finally {  
                // Closes the reader when an exception left it open. On the normal path it is
                // already closed, and closing it again has no effect.
                if (in != null) {  
                    try {  
                        in.close();  
                    } catch (IOException e) {  
                        Log.e("GetHttp",  e.toString());  
                    }  
                }
            }  
       } 
    }  
    
    
    /**
     * Medidas, Caracteristicas and Garantia each open a side editor for the same product. A
     * failure to start is ignored, and returning here triggers the option refresh in onResume.
     */
    public void Medidas(){
    	
        try {
            Intent inent = new Intent(EcomAdmProdutoEditar.this,EcomAdmProdutoEmbalagemEditar.class);
            inent.setAction(Intent.ACTION_MAIN);
            inent.putExtra("produtoid", produtoid);
            startActivity(inent);

        } catch (Exception e){
            
        }

    }
    
    
    public void Caracteristicas(){
    	
        try {
            Intent inent = new Intent(EcomAdmProdutoEditar.this,EcomAdmProdutoCaracterEditar.class);
            inent.setAction(Intent.ACTION_MAIN);
            inent.putExtra("produtoid", produtoid);
            startActivity(inent);

        } catch (Exception e){
            
        }

    }
    
    
    public void Garantia(){
    	
        try {
            Intent inent = new Intent(EcomAdmProdutoEditar.this,EcomAdmProdutoGarantia.class);
            inent.setAction(Intent.ACTION_MAIN);
            inent.putExtra("produtoid", produtoid);
            startActivity(inent);

        } catch (Exception e){
            
        }

    }
    
    
    
    /**
     * Opens the option list for slot 1 with its option id; only slot 1 also passes the option
     * name.
     */
    public void Opcoes1(){
    	
        try {
    		Log.d("WSX","finish");
            Intent inent = new Intent(EcomAdmProdutoEditar.this,EcomAdmProdutosOpcoes.class);
            inent.setAction(Intent.ACTION_MAIN);
            inent.putExtra("produtoid", produtoid);
            inent.putExtra("customid", cad_custom1_id);
            inent.putExtra("produtoopcao", "1");
            inent.putExtra("cad_custom_nome", cad_custom1_nome); 
            startActivity(inent);

        } catch (Exception e){   
            
        }

    }
    
    
    
    /**
     * Setting up slot 1 needs a product name typed first, read from the field rather than from the
     * saved value; slots 2 and 3 do not check this.
     */
    public void ConfigOpcoes1(){
    	try {
			
            editfield = (EditText) findViewById(R.id.nome);
            cad_nome = editfield.getText().toString();

	        if (cad_nome.equals("")){
		        MensagemAlerta("Aviso", "Digite o nome do produto antes de prosseguir.");
	        } else {
	            Intent inent = new Intent(EcomAdmProdutoEditar.this,EcomAdmProdutoConfigOpcaoEditar.class);
	            inent.setAction(Intent.ACTION_MAIN);
	            inent.putExtra("produtoid", produtoid);
	            inent.putExtra("produtoopcao", "1");
	            startActivity(inent);
	   		}

        } catch (Exception e){
            
        }

    }
    
    
    public void Opcoes2(){
    	
        try {
    		Log.d("WSX","finish");
            Intent inent = new Intent(EcomAdmProdutoEditar.this,EcomAdmProdutosOpcoes.class);
            inent.setAction(Intent.ACTION_MAIN);
            inent.putExtra("produtoid", produtoid);
            inent.putExtra("customid", cad_custom2_id);
            inent.putExtra("produtoopcao", "2");
            startActivity(inent);

        } catch (Exception e){   
            
        }

    }
    
    
    public void ConfigOpcoes2(){
    	try {

            Intent inent = new Intent(EcomAdmProdutoEditar.this,EcomAdmProdutoConfigOpcaoEditar.class);
            inent.setAction(Intent.ACTION_MAIN);
            inent.putExtra("produtoid", produtoid);
            inent.putExtra("produtoopcao", "2");
            startActivity(inent);


        } catch (Exception e){
            
        }

    }
    
    
    
    public void Opcoes3(){
    	
        try {
    		Log.d("WSX","finish");
            Intent inent = new Intent(EcomAdmProdutoEditar.this,EcomAdmProdutosOpcoes.class);
            inent.setAction(Intent.ACTION_MAIN);
            inent.putExtra("produtoid", produtoid);
            inent.putExtra("customid", cad_custom3_id);
            inent.putExtra("produtoopcao", "3");
            startActivity(inent);

        } catch (Exception e){   
            
        }

    }
    
    
    public void ConfigOpcoes3(){
    	try {

            Intent inent = new Intent(EcomAdmProdutoEditar.this,EcomAdmProdutoConfigOpcaoEditar.class);
            inent.setAction(Intent.ACTION_MAIN);
            inent.putExtra("produtoid", produtoid);
            inent.putExtra("produtoopcao", "3");
            startActivity(inent);


        } catch (Exception e){
            
        }

    }
    
    
    /**
     * A child cannot have children of its own, so a product with pidpai above zero is refused;
     * otherwise this product's id is sent as the parent.
     */
    public void ProdutoFilho (){

    	if (Integer.parseInt(pidpai)>0){
    		MensagemAlerta("Aviso", "Não é possível criar um produto filho de um produto filho.");
    	} else {
            URL_WS = conexdb+"services/ecom/adm/ret_ecom_adm_produto_adicionar_filho.php?pidpai="+produtoid;
            new ProdutoFilhoTask().execute();
    	}
    	
    }
    
    
    
    /**
     * Creates the child on the server behind the blocking progress dialog and opens it on success.
     */
    public class ProdutoFilhoTask extends AsyncTask<String, Void, Void> {
    
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ret_info = "";
                erro_conexao = "";
                
                pd.setMessage("Criando produto filho. Aguarde...");
                pd.show();
                
                Log.d("WSX", URL_WS);
            }    
            
            protected Void doInBackground(String... params) {
                JSONFileProdutoFilho(URL_WS);
                return null;
            } 
            
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                pd.dismiss();
                if (erro_conexao.equals("SIM")) {
                	MensagemAlerta("Aviso", "Houve um erro ao criar o produto filho");
                } else {
                    if (ret_info.equals("SUCCESS")){
                    	AbrirProdutoFilho();
                    } else {
                    	MensagemAlerta("Aviso",msg);
                    }
                }
            }
        }
    
    
    
    
    
    

    /**
     * Parses r, msg and id from the reply; a missing key throws and becomes erro_conexao "SIM".
     */
    private void JSONFileProdutoFilho(String URL) {

		try {  
			
            page = new GetHttp(URL).page;  

            JSONObject json_data;
			JSONTokener tokener;      

			tokener = new JSONTokener(page);  
            json_data = (JSONObject) tokener.nextValue();
            JSONArray Array = json_data.getJSONArray("retorno");
            
	        for (int i = 0; i < Array.length(); i++) {
	        	json_data = (JSONObject) new JSONTokener(Array.getString(i)).nextValue();
	        	ret_info = json_data.getString("r");
	        	msg = json_data.getString("msg");
	        	// The new child's id. AbrirProdutoFilho opens it only when it is neither "" nor
	        	// "0".
	        	pidfilho = json_data.getString("id");
	        }
			
			
			           
            Log.d("WSX", "Sincronizado com sucesso");
            
       } catch (Exception e) {  
        Log.d("WSX", e.toString());  
        erro_conexao = "SIM";
       }

	}
    
    
    /**
     * Ends this screen and opens a new instance of it for the child product; with no usable id,
     * nothing happens.
     */
    public void AbrirProdutoFilho (){
    	
    	Log.d("WSX", "produto id "+pidfilho);
    	if (!pidfilho.equals("0") && !pidfilho.equals("")){
    	
	 		// Finishing first keeps the parent off the back stack, so leaving the child goes
	 		// through its own Sair to the product list.
	 		finish();
	 		Log.d("WSX","finish");
			
	 		try {
	            Intent inent = new Intent(EcomAdmProdutoEditar.this,EcomAdmProdutoEditar.class);
	            inent.setAction(Intent.ACTION_MAIN);
	            inent.putExtra("produtoid", pidfilho);
	            startActivity(inent);
		    } catch (Exception e){
		    	MensagemAlerta("Erro", "Erro ao abrir."+e);
		    }
    	}

    }
	
    
    // Shows the product as a buyer sees it in the shop; EcomProduto treats origem "preview" apart.
    public void ProdutoPreview() {
        try {
            Intent inent = new Intent(EcomAdmProdutoEditar.this, EcomProduto.class);
            inent.setAction(Intent.ACTION_MAIN);
            // lojaid and produtoid are sent as ints. A non-numeric value, such as the "" lojaid
            // left when the admin table does not have exactly one row, throws and shows the error
            // dialog.
            inent.putExtra("lojaid", Integer.parseInt(lojaid));
            inent.putExtra("item", 0);
            inent.putExtra("produtoid", Integer.parseInt(produtoid));
            inent.putExtra("origem", "preview");
            startActivity(inent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir o Preview.");
        }
    }

    public void Foto (){
		try {
			
            Intent inent = new Intent(EcomAdmProdutoEditar.this,EcomAdmEnviarFotos.class);
            inent.setAction(Intent.ACTION_MAIN);
            inent.putExtra("produtoid", produtoid);
            // The prefix "p" and the index from foto go with the product id to the photo screen.
            inent.putExtra("prefix", "p");
            inent.putExtra("foto", foto);
            startActivity(inent);
            
        } catch (Exception e){
            
        }
		
	}
    
    
    /**
     * Plain dialog with one "ok" button that just closes it; the message is shown as given.
     */
    public void MensagemAlerta(String titulo, String mensagem){ 
        
        AlertDialog.Builder Msg = new AlertDialog.Builder(EcomAdmProdutoEditar.this, R.style.EcomStyledDialog); 
        
        Msg.setMessage(mensagem);
        Msg.setNeutralButton("ok", null);
        
        Msg.show();
        
    }


    public void MensagemAlertaGrave(String titulo, String mensagem){ 

        AlertDialog.Builder Msg = new AlertDialog.Builder(EcomAdmProdutoEditar.this, R.style.EcomStyledDialog); 

        Msg.setMessage(mensagem);
        Msg.setTitle("Aviso");
	    Msg.setIcon(R.drawable.ecomalertagrave);
        Msg.setNeutralButton("ok", null);

        Msg.show();

    }
    
    
    /**
     * Shown after a save reported "SUCCESS". The title depends on alerta, and the server msg is
     * rendered as HTML followed by a preview question. "SIM" opens the preview and keeps this
     * screen; "NÃO" leaves through Sair.
     */
    public void MensagemConfirmacaoGravacao() { 
        
        AlertDialog.Builder Msg = new AlertDialog.Builder(EcomAdmProdutoEditar.this, R.style.EcomStyledDialog); 
        
	    if (alerta.equals("1")) {
		    Msg.setTitle("Gravado com Observação");
		    Msg.setIcon(R.drawable.ecomalerta);
		    
	    } else {
	        Msg.setIcon(R.drawable.alertaok);
		    Msg.setTitle("Gravado com Sucesso");
	    }

		
		Msg.setMessage( Html.fromHtml(msg+"<br><br><font color=#FF6961>Deseja ver um Preview do Produto na loja ?</font>") );
		
	    Msg.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	ProdutoPreview();
		    }
	    });
		
		
	    Msg.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	Sair();
		    }
	    });
        
        
        
        Msg.show();
        
    }
    
    
    
    /**
     * Deletes the product on the server, sending only pid. Success shows a toast and leaves
     * through Sair; any other reply shows the error.
     */
    public class DeletarTask extends AsyncTask<String, Void, Void> {
        
        // Before running code in separate thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
        	URL_WS =  conexdb+"services/ecom/adm/ret_ecom_adm_produto_deletar.php?pid="+produtoid;
            
            Log.d("WSX", URL_WS);
            ret_info = "";
            erro_conexao = "";
            
            progressbar.setVisibility(View.VISIBLE);
        }    
        
        // The code to be executed in a background thread.
        @Override
        protected Void doInBackground(String... params) {
            JSONFileAd(URL_WS);
            
            return null;
        } 
        
        // after executing the code in the thread
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressbar.setVisibility(View.GONE);
            if (erro_conexao.equals("SIM")) {
                MensagemAlerta("Aviso", "Houve um erro ao deletar este ítem");
            } else {
                if (ret_info.equals("SUCCESS")){
                    Toast.makeText(EcomAdmProdutoEditar.this, "Ítem apagado", Toast.LENGTH_SHORT).show();
                	Sair();
                } else {
                    MensagemAlerta("Aviso", "Houve um erro ao deletar este ítem");
                }
            }
        }
    }  
    

    /**
     * Asks before deleting; only "SIM" starts DeletarTask.
     */
    public void Confirmar_Deletar() { 
        
        AlertDialog.Builder Msg = new AlertDialog.Builder(EcomAdmProdutoEditar.this, R.style.EcomStyledDialog); 

        Msg.setTitle("Aviso");
	    Msg.setMessage("Deseja excluir este produto em definitivo ?");
	    Msg.setIcon(R.drawable.ecomalertagrave);
	    
        Msg.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	new DeletarTask().execute();
            }
        });
        
        
        Msg.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {  
          public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
          }  
        });  
        
        
        
        Msg.show();
        
    }
    
    /**
     * Showing google speech input dialog
     * */
    private void promptSpeechInput() {
        // Launches the platform speech recognizer for free-form Brazilian Portuguese. If no
        // recognizer exists, the ActivityNotFoundException becomes a toast.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }
 
    /**
     * Receiving speech input
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes the first recognition result, capitalizes its first letter and puts it into the
        // field chosen by campo_ouvir. If the field already has text, the result is appended after
        // a space. Example: "camisa azul" spoken into a name field holding "Kit" gives "Kit Camisa
        // azul".
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQ_CODE_SPEECH_INPUT: {
            if (resultCode == RESULT_OK && null != data) {
 
                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                
                String capitalizar = result.get(0).substring(0,1).toUpperCase() +  result.get(0).substring(1);


                if (campo_ouvir.equals("nome")){
                	if (nome_edit.getText().toString().equals("")){
                		nome_edit.setText(capitalizar);
                	} else {
                		nome_edit.setText(nome_edit.getText().toString()+" "+capitalizar);
                	}
                	
                } else {
                	
                	String capitalizar2 = capitalizar.substring(0,1).toUpperCase() +  capitalizar.substring(1);
                	if (descricao_edit.getText().toString().equals("")){
                		descricao_edit.setText(capitalizar2);
                	} else {
						descricao_edit.setText(descricao_edit.getText().toString()+" "+capitalizar2);
                	}

                	
                }
            }
            break;
        }
 
        }
    }


    /**
     * Keeps a money field formatted as the user types: all typed digits are read as cents and
     * shown with the locale's grouping and two decimals, without the currency symbol.
     */
    public class MoneyTextWatcher implements TextWatcher {
	  /**
	   * A weak reference, so the watcher does not keep the field reachable; once the reference is
	   * cleared, afterTextChanged returns early.
	   */
	  private final WeakReference<EditText> editTextWeakReference;
	  
	  private final Locale locale;
	  
	  public MoneyTextWatcher(EditText editText) {
	      editTextWeakReference = new WeakReference<EditText>(editText);
	      this.locale = Locale.getDefault();
	  }
	
	  public MoneyTextWatcher(EditText editText, Locale locale) {
	      editTextWeakReference = new WeakReference<EditText>(editText);
	      
	      // A null locale falls back to the device default.
	      if(locale == null){
	          this.locale = Locale.getDefault();
	      }else{
	          this.locale = locale;
	      }
	
	  }
	
	  @Override
	  public void onTextChanged(CharSequence s, int start, int before, int count) {
	
	  }
	
	  @Override
	  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
	  }
	
	  @Override
	  public void afterTextChanged(Editable editable) {
	
	      EditText editText = editTextWeakReference.get();
	
	      if (editText == null){
	          return;
	      }
	
	      // The watcher is removed while setText runs, because setText would call afterTextChanged
	      // again and loop. It is added back after the cursor is placed.
	      editText.removeTextChangedListener(this);
	
	
	      // Worked example in pt-BR: the field shows "0,01" and the user types 5, giving "0,015".
	      // Parsing strips the separators to "0015", which is 15 cents or 0.15; it is formatted as
	      // "R$ 0,15" and shown as "0,15", possibly behind a space. Deleting the last digit of
	      // "0,15" gives "0,1", which is read as 1 cent.
	      BigDecimal parsed = parseToBigDecimal(editable.toString(), locale);
	 
	      Log.d("WSX","parsed: " + parsed);
	     
	     
	      String formatted = NumberFormat.getCurrencyInstance(locale).format(parsed);
	      Log.d("WSX","formatted: " + formatted);
	
	      // The symbol is wrapped in a character class, so each of its characters is removed on
	      // its own; for "R$", every "R" and "$" goes.
	      String replaceable = String.format("[%s]",NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
	      Log.d("WSX","replaceable2: " + replaceable);
	      
	      String cleanString = formatted.replaceAll(replaceable, "");
	      Log.d("WSX","cleanString2: " + cleanString);
	     
	      
	      editText.setText(cleanString);
	      // The cursor goes to the end, so each new digit lands on the right, where the cents
	      // shift expects it.
	      editText.setSelection(cleanString.length());
	      
	      editText.addTextChangedListener(this);
	      
	  }
	
	  /**
	   * Turns the field text into an amount in currency units: it drops the symbol, commas, dots,
	   * spaces and non-breaking spaces and reads what is left as a count of cents.
	   */
	  private BigDecimal parseToBigDecimal(String value, Locale locale) {
	
	      String replaceable = String.format("[%s,.\\s\\u00A0]",NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
	      Log.d("WSX","replaceable: " + replaceable);
	      
	      String cleanString = value.replaceAll(replaceable, "");
	      Log.d("WSX","cleanString: " + cleanString);
	  
	      // Campo apagado vale zero
	      if (cleanString.isEmpty()) {
	          return BigDecimal.ZERO;
	      }
	      
	      // The digit string is set to scale 2 and divided by 100 with floor rounding, and the
	      // result keeps scale 2. Example: "12345" becomes 12345.00 and then 123.45.
	      return new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);

	      
	  }
	  
      
    }
    
    
    
    
    private static class Mask {
        public static TextWatcher insert(final String mask,
                final EditText editText) {
            return new TextWatcher() {
                boolean isUpdating;
                String oldTxt = "";

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {

                    String str = Mask.unmask(s.toString());
                    
                    String mascara = "";
                    if (isUpdating) {
                        oldTxt = str;
                        isUpdating = false;
                        return;
                    }
                    int i = 0;
                    
                    for (char m : mask.toCharArray()) {
                        
                        if (m != '#' && str.length() > oldTxt.length()) {
                            mascara += m;
                            continue;
                        }
                        
                        try {
                        
                            mascara += str.charAt(i);
                            
                            
                        } catch (Exception e) {
                            break;
                        }
                        
                        i++;
                    }

                    isUpdating = true;
                    
                    editText.setText(mascara);
                    editText.setSelection(mascara.length());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) { 
                }
            };
        }

        private static String unmask(String s) {
            return s.replaceAll("[.]", "").replaceAll("[-]", "")
                    .replaceAll("[/]", "").replaceAll("[(]", "")
                    .replaceAll("[)]", "");
        }
    }
    
      
    
    
    // Data

    private TextWatcher mDateEntryWatcher = new TextWatcher() {

         // Method that is called when the text in an EditText has changed
         
         public void onTextChanged(CharSequence s, int start, int before, int count) {
             
         	// Formats a DD/MM/AAAA date while it is typed. The before == 0 tests limit these steps
         	// to insertions, so deleting back over a slash does not add it again. At 2 characters
         	// the day must be 1 to 31, and at 5 the month must be 1 to 12; each valid step appends
         	// "/" and moves the cursor. At 10 characters the year must not be before the current
         	// one. Example: "05" becomes "05/", while "05/13" gets no slash and sets ok to false.
         	String date = s.toString();
            int length = date.length();
            boolean ok = true;
            if(length == 2 && before == 0){
                if(Integer.parseInt(date) < 1 || Integer.parseInt(date) > 31){
                    ok=false;
                }else{
                    date+="/";
                    // setText here runs this watcher again with the longer text, such as "05/" of
                    // length 3, which matches no step and only updates the error.
                    EditData.setText(date);
                    EditData.setSelection(date.length());
                }

            }else if(date.length() == 5 && before == 0){
                String month = date.substring(3,5);
                Log.d("WSX","*******************  enteredMonth " + month);
                if(Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12){
                    ok=false;
                }else{
                    date+="/";
                    EditData.setText(date);
                    EditData.setSelection(date.length());
                }
            }
			else if(date.length() == 10 && before == 0){
                String year = date.substring(6);
                Log.d("WSX","*******************  enteredYear " + year);
                Calendar now = Calendar.getInstance();
                int currentYear = now.get(Calendar.YEAR);

                if(Integer.parseInt(year) < currentYear){
                    ok=false;
                }
            }
            
            // Erro enquanto a data estiver incompleta ou for inválida
            if(date.length() != 10 || !ok){
                EditData.setError("Entre uma data válida:\nDD/MM/AAAA");
            }
            else {
                EditData.setError(null);
            }

             
            
         }

         public void beforeTextChanged(CharSequence s, int start,
                 int count, int after) {
         }

         public void afterTextChanged(Editable s) {
             
         }

     }; 
     
     
     
       
    // Preco ...
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
             int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
             int count) {
        	

       	 Log.d("WSX","Tamanho é: "+ s.toString().length());
       
       	   if (s.toString().length()==4){
       	   
       		   s.toString().substring(0,4);
       	       Log.d("WSX","preco digitado É : "+ s);
       	   } 
       	                
        }

      };
      
      
    static String[] convert(String...strings) {
        return strings;
    }
    
    
}
