/*
 * Runs the last step of saving a delivery address: it shows the street data received as Intent
 * extras, asks for number, complement and reference, and sends everything as one GET query to the
 * app's server. onCreate reads the server base URL and the Maps key from the local SQLite config
 * table, and it fills the form. The confirm button validates the form. When captacao is "CadEnd",
 * it first runs Json_Busca_Lat_Lng_Google_Api to refresh Lat/Lng, and that task then calls
 * TratarRetorno. TratarRetorno builds the server URL and starts Json_Confirmar. The server's reply
 * decides whether the screen goes to CadEndTroca or back to EcomMeusEnds. Both tasks share URL_WS,
 * page and ret_info, so each one is started only after the one before it has finished.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class EcomCadEndConfFinal extends Activity {

	protected TextView textoaviso; 
	ProgressBar progressbar;
	Button button;
    String texto = "";
    TextView end1;
    TextView end2;
    TextView end3;
    String msgerrodebug;
    /**
     * Request URL shared by both AsyncTasks. Their doInBackground methods read this field, not
     * their params, so it must hold the right URL before each execute.
     */
    private String URL_WS;
	String msgaviso;
    /**
     * Raw body of the last HTTP response, overwritten by each request.
     */
    private String page; //Pagina que vai carregar o JSON
    private ProgressDialog pd;
	ImageButton buttonVoltarPadrao;
    /**
     * Local SQLite database whose config table holds conexdb and keymapapi.
     */
    String nomebanco = "MiveRio";
    String nomebancousuario="Usuario";
	SQLiteDatabase bancodados = null;
	SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    String nome;
    String userid;
    String url_var="";
    String email = "";
    String ecomuserendid = "";
    String numerodigitado = "";
    String complementodigitado = "";
    String refdigitado = "";
    String semcomplementodigitado = "";
    CheckBox fee_checkbox;
    /**
     * Connection-error flag, "NÃO" or "SIM". Json_Gravar sets it to "SIM" when its request or
     * parse fails, and TratarRetorno resets it.
     */
    String erroconexao = "N\u00c3O";
    TextView edit_numero;
    TextView edit_complemento;
    TextView edit_ref;
    String ret_erro = "";
    String Pais = "";
    String Cep = "";
    String Uf = "";
    String Cidade = "";
    String Logradouro = "";
    String Bairro = "";
    String origem;
    String cad_numero = "";
    String cad_complemento = "";
    String cad_sem_complemento = "";
    String cad_referencia = "";
    /**
     * Coordinates sent to the server. They start from the extras and are replaced only by a
     * successful geocode in Json_Google.
     */
    String Lat = "";
    String Lng = "";
    String erro = "";
    String activity_origem = "EcomCadEndConfFinal";
    String acaoseguinte = "Inicio";
    /**
     * Result flag shared by both tasks. Json_Google sets it from the geocode, Json_Confirmar
     * resets it to "Failure", and Json_Gravar sets it from the server's ret_info.
     */
    String ret_info = "Failure";
    /**
     * Google Maps API key read from the config table and put in the geocode query.
     */
    String keymapapi = "";
    /**
     * Capture mode from the extras. Only "CadEnd" triggers geocoding before saving.
     */
    String captacao = "";
    /**
     * Server base URL from the config table. The script path is appended to it with no separator,
     * so it is expected to end with "/".
     */
    String conexdb = "";
    /**
     * Server flag "novo". "1" leads to CadEndTroca, and any other value leads back to
     * EcomMeusEnds.
     */
    String novoendereco = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomcadendconffinal);
        Log.e("WSX", "********************* EcomCadEndConfFinal ****************");
        Intent i = getIntent();
        // The address parts, the prefilled number, complement and reference, and the coordinates
        // all come from the caller. captacao and cad_sem_complemento are later compared with
        // equals, so they must be present.
        userid = getIntent().getStringExtra("userid");
        origem = getIntent().getStringExtra("origem");

        Log.d("WSX","Origem: "+origem+" (extra)");
        Log.d("WSX","reche_frete:  desnecess\u00e1ria");
        captacao = getIntent().getStringExtra("captacao");
        ecomuserendid = i.getStringExtra("ecomuserendid");
        Logradouro = i.getStringExtra("Logradouro");
        Bairro = i.getStringExtra("Bairro");
        Cep = i.getStringExtra("Cep");
        Cidade = i.getStringExtra("Cidade");
        Uf = i.getStringExtra("Uf");
        Pais = i.getStringExtra("Pais");
        cad_numero = i.getStringExtra("cad_numero");
        cad_complemento = i.getStringExtra("cad_complemento");
        cad_sem_complemento = i.getStringExtra("cad_sem_complemento");
        cad_referencia = i.getStringExtra("cad_referencia");
        Lat = i.getStringExtra("latitude");
        Lng = i.getStringExtra("longitude");
        Log.d("WSX","lat/lng: "+Lat+"/"+Lng);
        // Reads the first row of config. If the table is empty or a column is missing, the
        // exception is only logged and conexdb and keymapapi stay "".
        try {
            bancodados = openOrCreateDatabase(nomebanco, android.content.Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select * from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            keymapapi = cursor.getString(cursor.getColumnIndexOrThrow("keymapapi"));
        }catch (Exception e){
            Log.d("WSX", "Erro ao buscar CONEXDB");
        }finally {
            bancodados.close();
        }
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        progressbar = (ProgressBar) findViewById(R.id.loadingBar);
        // With the debug resource set to "On", the title shows the class name instead of the
        // user-facing title.
        if (msgerrodebug.equals("On")){
            this.setTitle("EcomCadEndConfFinal");
        }else{
            this.setTitle("Editar Endereço");
        }

        // Builds a multi-line summary, for example "Rua X\nBairro: Centro\nCEP: 20000-000\nCidade:
        // Rio\nUf: RJ País:Brasil".
        texto = Logradouro;
        texto += "\nBairro: " + Bairro;
        texto += "\nCEP: " + Cep;
        texto += "\nCidade: " + Cidade;
        texto += "\nUf: " + Uf + " País:" + Pais;
        end1 = (TextView) findViewById(R.id.endereco);
        end1.setText(texto);

        fee_checkbox = (CheckBox) findViewById(R.id.checkBox1);
        // Only the exact text "True" checks the no-complement box. Any other value leaves it
        // unchecked.
        if (cad_sem_complemento.equals("True")) {
            fee_checkbox.setChecked(true);
        } else {
            fee_checkbox.setChecked(false);
        }
        edit_numero = (TextView) findViewById(R.id.numero);
        edit_numero.setText(cad_numero);
        edit_complemento = (TextView) findViewById(R.id.complemento);
        edit_complemento.setText(cad_complemento);
        // The watcher is attached after the prefilled complement is set, so filling the field here
        // does not uncheck the box.
        edit_complemento.addTextChangedListener(filterTextWatcher);
        edit_ref = (TextView) findViewById(R.id.ref);
        edit_ref.setText(cad_referencia);
        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("WSX", "Finish");
                        EcomMeusEnds();
                    }
                });
        addListenerOnButton();
    }

    /**
     * Runs on the AsyncTask worker thread. It performs the GET synchronously through GetHttp,
     * expects {"retorno":[...]}, and parses each array element as its own JSON object string.
     */
    private void Json_Gravar(String url) {
        try {
            GetHttp gethttp = new GetHttp(url);
            page = gethttp.page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray array = json.getJSONArray("retorno");
            // Each element overwrites ret_info, novoendereco and ecomuserendid, so the last
            // element decides the result. An empty array leaves the values from before the call.
            for (int i = 0; i < array.length(); i++) {
                String tmp = array.getString(i);
                json = (JSONObject) new JSONTokener(tmp).nextValue();
                ret_info = json.getString("ret_info");
                novoendereco = json.getString("novo");
                ecomuserendid = json.getString("ecomuserendid");
            }
            Log.d("WSX", activity_origem + " Sincronizado com sucesso");
        } catch (Exception e) {
            Log.d("WSX", activity_origem + " " + e.toString());
            erroconexao = "SIM";
            msgaviso = "Houve um erro ao acessar o banco de dados.";
            // chamado em segundo plano; o dialogo precisa ser exibido na thread de UI
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MensagemAlerta("Erro", msgaviso);
                }
            });
        }
    }

    /**
     * Hides the complement field while the no-complement box is checked and shows it again when
     * the box is unchecked.
     */
    public void checkbox_clicked(View v) {
        if(fee_checkbox.isChecked())
            edit_complemento.setVisibility(View.GONE);
        else
            edit_complemento.setVisibility(View.VISIBLE);
    }
    /**
     * Confirm handler. It validates the form, then either geocodes first or goes straight to
     * TratarRetorno.
     */
    public void addListenerOnButton() {
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                numerodigitado = edit_numero.getText().toString();
                complementodigitado = edit_complemento.getText().toString();
                // Looks up the same checkbox view as the field by its id. A checked box discards
                // any typed complement.
                CheckBox fee_checkbox = (CheckBox) findViewById(R.id.checkBox1);
                if (fee_checkbox.isChecked()) {
                    complementodigitado = "";
                }
                // The form needs either a complement or the no-complement box. With the box
                // unchecked and the complement empty, only the alert is shown.
                if ((!fee_checkbox.isChecked()) && (complementodigitado.equals(""))) {
                    MensagemAlerta("Erro", "Digite o complemento ou marque a opção Sem Complemento");
                } else {
                    // The number must contain only digits, for example "123". Values like "12A",
                    // "S/N" or "" are rejected.
                    if ((numerodigitado.matches("[0-9]+")) && (numerodigitado.length() > 0)) {
                        if (captacao.equals("CadEnd")) {
                            String end = "address=";
                            // Query tail with the Maps key and Portuguese/Brazil language and
                            // region hints.
                            String sensor = "sensor=false&key="+keymapapi+"&language=pt-BR&region=br";
                            String endaux = "";
                            try {
                                // URLEncoder turns spaces into "+", so "Rua A", "10", "Rio" become
                                // address=Rua+A+10+Rio.
                                endaux = URLEncoder.encode(Logradouro + " " + numerodigitado + " " + Cidade, "utf-8");

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            end = end+endaux;
                            URL_WS = "https://maps.googleapis.com/maps/api/geocode/json?"+end+"&"+sensor;
                            // a chave da API nao vai para o log
                            Log.d("WSX", end);
                            new Json_Busca_Lat_Lng_Google_Api().execute(URL_WS);
                        }else{
                            TratarRetorno();
                        }
                    }else {
                        MensagemAlerta("Erro", "Digite o número");
                    }
                }
            }
        });
    }
    /**
     * Builds the server save request from the address fields and the typed values, then starts
     * Json_Confirmar. It runs either straight from the button or after the geocode task.
     * complementodigitado still holds the value read by the click handler.
     */
    public void TratarRetorno(){
        edit_numero = (TextView) findViewById(R.id.numero);
        numerodigitado = edit_numero.getText().toString();
        edit_ref = (TextView) findViewById(R.id.ref);
        refdigitado = edit_ref.getText().toString();
        CheckBox fee_checkbox = (CheckBox) findViewById(R.id.checkBox1);
        if (fee_checkbox.isChecked()) {
            complementodigitado = "";
        }
        erroconexao = "N\u00c3O";
        String endaux = "";
        // userid and endid are appended as received. When endid is empty, the server is called
        // without an address id.
        URL_WS = conexdb + "services/ecom/ret_ecom_cad_end_conf_final.php?userid="+userid;
        URL_WS = URL_WS + "&endid="+ecomuserendid;
        // Lat and Lng are not URL-encoded. They are expected to be plain numeric text, or empty.
        URL_WS = URL_WS + "&lat="+Lat+"&lng="+Lng;
        // Each text field is UTF-8 URL-encoded before it is appended. UTF-8 is always supported by
        // Java, so these catch blocks are not reached in practice.
        try {
            endaux = URLEncoder.encode(Pais, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS + "&pais=" + endaux;
        try {
            endaux = URLEncoder.encode(Uf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS + "&uf=" + endaux;
        try {
            endaux = URLEncoder.encode(Cidade, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS + "&cidade=" + endaux;
        try {
            endaux = URLEncoder.encode(Bairro, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS + "&bairro=" + endaux;
        try {
            endaux = URLEncoder.encode(Cep, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS + "&cep=" + endaux;
        try {
            endaux = URLEncoder.encode(Logradouro, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS + "&logradouro=" + endaux;
        try {
            endaux = URLEncoder.encode(numerodigitado, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS + "&numero=" + endaux;
        try {
            endaux = URLEncoder.encode(complementodigitado, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS + "&comp=" + endaux;
        try {
            endaux = URLEncoder.encode(refdigitado, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS + "&ref=" + endaux;
        // Boolean concatenation sends the literal "true" or "false".
        URL_WS = URL_WS + "&semcomp=" + fee_checkbox.isChecked();
        Log.d("WSX Json", URL_WS);
        new Json_Confirmar().execute(URL_WS);
    }

    /**
     * Typing in the complement field clears the no-complement box. The two inputs are kept
     * mutually exclusive from this side.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            fee_checkbox.setChecked(false);
        }

    };

    /**
     * Swaps common Portuguese and Spanish accented letters for plain ones and spaces for "%20".
     * For example, "São João" becomes "Sao%20Joao".
     */
    public String RemoveAcentos(String str) {
        str = str.replaceAll("[ÂÀÁÄÃ]", "A");
        str = str.replaceAll("[âãàáä]", "a");
        str = str.replaceAll("[ÊÈÉË]", "E");
        str = str.replaceAll("[êèéë]", "e");
        str = str.replaceAll("[ÎÍÌÏ]", "I");
        str = str.replaceAll("[îíìï]", "i");
        str = str.replaceAll("[ÔÕÒÓÖ]", "O");
        str = str.replaceAll("[ôõòóö]", "o");
        str = str.replaceAll("[ÛÙÚÜ]", "U");
        str = str.replaceAll("[ûúùü]", "u");
        str = str.replaceAll("[Ç]", "C");
        str = str.replaceAll("[ç]", "c");
        str = str.replaceAll("[Ñ]", "N");
        str = str.replaceAll("[ñ]", "n");
        str = str.replaceAll(" ", "%20");
        return str;
    }

	/**
	 * Sends the save request and routes the screen by the server's reply.
	 */
	public class Json_Confirmar extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
            // Resetting here means a stale "Success" from the geocode step cannot count as a
            // successful save.
            ret_info="Failure";

        }
		@Override
		protected Void doInBackground(String... params) {
            // Uses the URL_WS field that TratarRetorno set just before execute.
            Json_Gravar(URL_WS);
            return null;
		}
		@Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressbar.isShown()){
                progressbar.setVisibility(View.GONE);
            }
            // Runs on the UI thread after Json_Gravar. On success, novoendereco "1" means the
            // address must become the current one.
            if (ret_info.equals("Success")){
                if (novoendereco.equals("1")){
                    TrocarEndereco();
                }else{
                    EcomMeusEnds();
                }
            }else{
                MensagemAlerta("Erro", "Houve um erro ao incluir estes endereço");
            }
        }
	}

	/**
	 * Builds the styled dialog with the message and an "ok" button whose null listener just
	 * dismisses it. It must be called on the UI thread.
	 */
	public void MensagemAlerta(String titulo,String mensagem) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(EcomCadEndConfFinal.this, R.style.EcomStyledDialog);
        dlgAlert.setMessage(mensagem);
        dlgAlert.setNeutralButton("ok",null);
        dlgAlert.show();
    }
    /**
     * Performs a blocking HTTP GET in its constructor, so it may only be created off the UI
     * thread. The body ends up in page.
     */
    class GetHttp
	{
		public String page=""; //pagina que vai ser carregada
		public GetHttp(String url) throws Exception
		{
			BufferedReader br=null; //leitor do buffer da resposta
			try{
                HttpClient httpclient= new DefaultHttpClient();
				String useragent = "android";
				// Sends "android" as the User-Agent through the client parameters.
				httpclient.getParams().setParameter("http.useragent",  useragent);
				HttpGet httpget = new HttpGet();
				httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
				URI website;
				website = new URI(url);
				httpget.setURI(website);
				//executa a requisicao
				HttpResponse response = httpclient.execute(httpget);
				br= new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb= new StringBuffer("");//instancia o sb
				String linha=""; 
				String NL = System.getProperty("line.separator");
				Log.d("GetHttp","Iniciando leitura de buffer.");
				// Every line is appended with the platform line separator, so a body "a\nb" is
				// stored as "a\nb\n". The whole buffer is logged after each line.
				while ((linha=br.readLine())!=null)
				{
					sb.append(linha+NL);
                    Log.d("GetHttp",sb.toString());
                }
				br.close();
                Log.d("GetHttp","Leitura de buffer finalizada");
                page=sb.toString();  //atribui a string lida ao atributo 'page'
			}
			catch (Exception e){ 
				Log.d("GetHttp",e.toString());
			} 
			finally{
                if (br!=null)
				{ 
					try{
                        br.close();
					}
					catch (IOException e){
						Log.d("GetHttp",e.toString());
					}
				} 
			} 
		}
	}
	/**
	 * Geocodes the typed address off the UI thread, then hands over to TratarRetorno.
	 */
	public class Json_Busca_Lat_Lng_Google_Api extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d("WSX Json", "geocode: " + Logradouro + " " + numerodigitado + " " + Cidade);
            Json_Google(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressbar.isShown()){
                progressbar.setVisibility(View.GONE);
            }
            if (ret_info.equals("Failure")){
            }
            // Saving goes ahead whatever the geocode result. After a failure, Lat and Lng keep the
            // values from the extras.
            TratarRetorno();
        }
    }
    /**
     * Parses the Geocoding reply and reads lat/lng by searching the serialized JSON text, not by
     * walking the objects.
     */
    private void Json_Google(String url) {
        try {
            GetHttp gethttp = new GetHttp(url);
            page = gethttp.page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            String objString = json.toString();
            Log.d("WSX","objeto so string  :" + objString);
            ret_info= "Success";
            // A case-insensitive search for ZERO_RESULTS anywhere in the text marks a failure. Any
            // other reply counts as success.
            if(objString.toLowerCase().contains("ZERO_RESULTS".toLowerCase()))
            {
                ret_info = "Failure";
                Log.d("WSX","erro cod:" + json.getString("status"));
            }else{
                Log.d("WSX", "-- STATUS: " + json.getString("status"));
                String lat = "";
                String lng = "";
                try {
                    // Cuts the text at the first "location" key, so the next "lat" and "lng" are
                    // the ones inside it. If a window runs past the end of the text, substring
                    // throws, the error is caught, and lat and lng stay "".
                    objString = objString.substring(objString.indexOf("location"), objString.length());
                    int ini = objString.indexOf("lat");
                    int fim = objString.indexOf("lng");
                    // Window of at most 10 chars starting 5 past the key, cut at the next comma or
                    // closing brace: in a compact string like "lat":-23.5505199, "lat is 3 chars
                    // plus the closing quote and colon, so ini+5 is the first digit and the window
                    // reads -23.550519.
                    lat = objString.substring((ini + 5), ini + 15).split("[,}]")[0];
                    lng = objString.substring((fim + 5), fim + 15).split("[,}]")[0];
                } catch (Exception e) {
                    Log.e("WSX erro gps", e.toString());
                }
                Log.d("WSX", "lat: :" + lat + "lng: :" + lng);
                // lat and lng start as "", so when the parse fails Lat and Lng keep the values
                // received as extras.
                if (!lat.equals("")) {
                    Lat = lat;
                }
                if (!lng.equals("")) {
                    Lng = lng;
                }

            }
        } catch (Exception e) {
            Log.e("WSX", e.toString());
        }
    }
    /**
     * Closes this screen and opens the address list, passing userid. finish only marks the
     * activity to close, so the startActivity after it still runs.
     */
    public void EcomMeusEnds() {
        try {
            Log.d("WSX", "Finish");
            finish();
            Intent i = new Intent(EcomCadEndConfFinal.this, EcomMeusEnds.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("userid", userid);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar" + e);
        }
    }
    /**
     * Shows a toast, then closes this screen and opens CadEndTroca. It passes the address id
     * returned by the server, the userid, and "EcomMeusEnds" as origem.
     */
    public void TrocarEndereco() {
        Toast.makeText(EcomCadEndConfFinal.this, "Tornando este  o seu endereço atual.", Toast.LENGTH_SHORT).show();
        try {
            Log.d("WSX", "Finish");
            finish();
            Intent intent = new Intent(EcomCadEndConfFinal.this, CadEndTroca.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("ecomuserendid", ecomuserendid);
            intent.putExtra("userid", userid);
            intent.putExtra("origem", "EcomMeusEnds");
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir."+e);
        }
    }
}
