/*
 * Android screen that turns a street address, passed in through the Intent extras, into map
 * coordinates and saves it. When the confirm button is pressed, the typed house number is checked
 * and the full address is sent to the Google Geocoding API on a background thread. The parsed
 * result then returns to the UI thread, which sends the address and coordinates to the web service
 * read from the config table. If the service reports success, the address is written to the local
 * user database and the Home screen opens. Both requests share the fields erroconexao, ret_info,
 * xlat, xlng and URL_WS.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CadEnd1 extends Activity {
/**
 * Names of the two local SQLite databases: the first holds the pedido and config tables, the
 * second the user's config.
 */
String nomebanco = "MiveRio";
String nomebancousuario = "Usuario";
SQLiteDatabase bancodados = null;
SQLiteDatabase bancodadosusuario = null;
String texto = "";
String codigo = "";
String erroconexao = "";
String digitado = "";
String guia = "";
String cep = "";
String logra = "";
String logradouro = "";
String bairro = "";
String ret_bairro_cod = "";
String uf = "";
String cepunico = "";
String cidade = "";
String ret_info = "";
/**
 * Only input gets an initializer here, so xlat and xlng start as null until a geocode result fills
 * them.
 */
String xlat, xlng, input = "";
String id = "";
String conexdb = "";
String keymapapi;
String metodo = "";
String origem;
String msgerrodebug;
/**
 * Shared by both requests: each Pre method creates and shows a new dialog, and the matching
 * PostExecute closes it.
 */
MyProgressDialog progressDialog;
private String URL_WS;
protected TextView endereco;
Cursor cursor;
private static final String TAG = "WSX";
String userid;
int lojaid;

protected TextView numeracao;
Button button;

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.cadend1);
Log.d(TAG, "********************* CadEnd1");
// Any of these extras is null if the caller did not put it in the Intent.
cidade = getIntent().getStringExtra("cidade");
logradouro = getIntent().getStringExtra("logradouro");
bairro = getIntent().getStringExtra("bairro");
cep = getIntent().getStringExtra("cep");
userid = getIntent().getStringExtra("userid");
uf = getIntent().getStringExtra("uf");
origem = getIntent().getStringExtra("origem");
metodo = getIntent().getStringExtra("metodo");
Log.d(TAG, "Origem: "+origem+" (extra)");
Log.d(TAG, "reche_frete:  desnecessária");
// Abre o banco de dados

bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
// If pedido has no rows, lojaid keeps its default of 0.
cursor = bancodados.rawQuery("select lojaid from pedido", null);
// Pega o primeiro registro
if (cursor.getCount() != 0) {
cursor.moveToFirst();
lojaid = cursor
.getInt(cursor.getColumnIndexOrThrow("lojaid"));
}
bancodados.close();
try {
bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
// An empty config table or a missing column throws, which is caught below; conexdb then stays ""
// and keymapapi stays null.
cursor = bancodados.rawQuery("select * from config", null);
cursor.moveToFirst();
conexdb = cursor
.getString(cursor.getColumnIndexOrThrow("conexdb"));
keymapapi = cursor
.getString(cursor.getColumnIndexOrThrow("keymapapi"));
} catch (Exception e) {
Log.d(TAG, "Erro ao buscar CONEXDB");
} finally {
bancodados.close();
}
msgerrodebug = getResources().getString(R.string.msgerrodebug);
// A debug string resource switches the title between the class name and a user-facing label.
if (msgerrodebug.equals("On")) {
setTitle("CadEnd1");
} else {
setTitle("Localização");
}
addListenerOnButton();

// For logradouro "Rua A", bairro "Centro" and cidade "Rio", the text shows "Rua A",
// "Bairro:Centro" and "Cidade:Rio" on three lines.
texto = logradouro;
texto = texto + "\nBairro:"  + bairro;
texto = texto + "\n" + "Cidade:" + cidade;
endereco = (TextView) findViewById(R.id.endereco);
endereco.setText(texto);
}

public void addListenerOnButton() {
button = (Button) findViewById(R.id.buttonconfirmar);
button.setOnClickListener(v -> {
numeracao = (TextView) findViewById(R.id.numeracao);
digitado = numeracao.getText().toString();
// Testa se só foi informado números
if (!digitado.matches("[0-9]+") || digitado.length() <= 0) {
MensagemAlerta("Oops!", "Informe apenas números neste campo por favor.");
} else {
try {
// URLEncoder turns spaces into plus signs, so "Rua A", "10" and "Rio" give "address=Rua+A+10+Rio".
input = "address=" +
URLEncoder.encode(logradouro + " " + digitado + " " + cidade, "utf-8");
} catch (UnsupportedEncodingException e) {
e.printStackTrace();
}
Log.d(TAG + " CADEND1", "Vai fazer uma consulta no Google com o endereço para buscar o GPS");
TaskJson_Ler_Pre();
}
});
}

public void TratarRetorno_JSONFileApiGoogle(){
Log.d(TAG + " CADEND1", "Voltou da consulta no Goole, fará o tratamento...");
// Connection errors are checked first, because ret_info may still hold a value from an earlier
// attempt when the request failed.
if (erroconexao.equals("SIM")) {
MensagemAlerta("Oops!", "Houve um problema ao registrar o seu endereco.\nTente novamente mais tarde ou contate o suporte.");
} else {
if (ret_info.equals("Success")) {
// Grava o endereço em ws
URL_WS = conexdb + "services/ret_gsosuser_atualiza_endereco.php?userid=" + userid;
URL_WS = URL_WS+"&metodo="+metodo;
URL_WS = URL_WS+"&lat=" + xlat + "&lng=" + xlng;

// This local variable is separate from the input field, which still holds the geocode query.
String input = "";

try {
input = "&pais=" + URLEncoder.encode("Brasil", "utf-8");

} catch (UnsupportedEncodingException e) {
e.printStackTrace();
}

try {
input = input+"&uf=" + URLEncoder.encode(uf, "utf-8");

} catch (UnsupportedEncodingException e) {
e.printStackTrace();
}

try {
input = input+"&cidade=" + URLEncoder.encode(cidade, "utf-8");

} catch (UnsupportedEncodingException e) {
e.printStackTrace();
}

try {
input = input+"&bairro=" + URLEncoder.encode(bairro, "utf-8");

} catch (UnsupportedEncodingException e) {
e.printStackTrace();
}

try {
input = input+"&cep=" + URLEncoder.encode(cep, "utf-8");

} catch (UnsupportedEncodingException e) {
e.printStackTrace();
}

try {
input = input+"&logradouro=" + URLEncoder.encode(logradouro, "utf-8");

} catch (UnsupportedEncodingException e) {
e.printStackTrace();
}

try {
input = input+"&numero=" + URLEncoder.encode(digitado, "utf-8");

} catch (UnsupportedEncodingException e) {
e.printStackTrace();
}

// The result carries the country, state, city, district, postcode, street and number parameters,
// each URL-encoded.
URL_WS = URL_WS + input;
Log.e(TAG, URL_WS);
TaskJson_Gravar_Pre();
} else {
MensagemAlerta("Oops!", "Houve um problema ao registrar o seu endereco.\nTente novamente mais tarde ou contate o suporte.");

}
}
}
/**
 * Runs only after the web service returns "Success".
 */
public void Voltar() {

bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);

// Fazer um save no banco de dados do usuário
String sql = "UPDATE " + "config"
+ " set "
+ "logradouro" + "=" + "?"
+ "," + "estado" + "=" + "?"
+ "," + "pais" + "=" + "?"
+ "," + "bairro" + "=" + "?"
+ "," + "cidade" + "=" + "?";
Log.e(TAG, sql);
bancodadosusuario.execSQL(sql, new Object[]{logradouro, uf, "Brasil", bairro, cidade});
bancodadosusuario.close();
try {
Intent intent = new Intent(this, Home.class);
// Any error while starting Home is caught and shown in a dialog, and this screen stays open.
intent.setAction(Intent.ACTION_MAIN);
startActivity(intent);
} catch (Exception e) {
MensagemAlerta("Erro", "Não foi possível avançar" + e);
}

}

public void MensagemAlerta(String titulo, String Mensagem){
// The single neutral button has no listener, so it only dismisses the dialog.
AlertDialog.Builder dialogo = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
dialogo.setMessage(Mensagem);
dialogo.setNeutralButton("ok", null);
dialogo.show();
}

public void MensagemAlertaVoltar(String Mensagem){
// Alert personalizado
AlertDialog.Builder dialogo = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
dialogo.setIcon(R.drawable.ecomalertagrave);
dialogo.setTitle("Aviso");
dialogo.setMessage(Mensagem);
// Pressing OK finishes this activity.
dialogo.setPositiveButton("OK", (dialog, which) -> finish());
dialogo.show();
}
//TaskJson de leitura
public void TaskJson_Ler_Pre() {
progressDialog = new MyProgressDialog(this, "Aguarde...");
progressDialog.show();
// Clears the error flag from any earlier attempt before the new request starts.
erroconexao = "";
// The fixed parameters and the API key go after the encoded address held in this.input.
String input = "sensor=false&key="+keymapapi+"&language=pt-BR&region=br";
URL_WS = "https://maps.googleapis.com/maps/api/geocode/json?"+this.input+"&"+input;
// A chave da API não vai para o log
Log.d(TAG, "TaskJson_Ler_Pre URL_WS: " + "https://maps.googleapis.com/maps/api/geocode/json?"+this.input);

TaskJson_Ler_Novo(URL_WS);
}
private void TaskJson_Ler_Novo(String URL_WS) {
// Network calls cannot run on the main thread, so each result or error is passed back through
// runOnUiThread, where dialogs can be shown.
new Thread(() -> {
HttpURLConnection conn = null;
BufferedReader in = null;

try {
URL url = new URL(URL_WS);
conn = (HttpURLConnection) url.openConnection();
conn.setConnectTimeout(10000); // Definir timeout de conexão
conn.setReadTimeout(10000);    // Definir timeout de leitura

int responseCode = conn.getResponseCode();
// Only HTTP 200 bodies are read. Any other code is logged and reported as a connection error.
if (responseCode == HttpURLConnection.HTTP_OK) {
in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
StringBuilder responseBuilder = new StringBuilder();
String responseLine;
while ((responseLine = in.readLine()) != null) {
responseBuilder.append(responseLine);
}
String retorno = responseBuilder.toString();
processar_Ler(retorno);
} else {
Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
erroconexao = "SIM";
runOnUiThread(() -> TaskJson_Ler_PostExecute());
}
} catch (SocketTimeoutException e) {
Log.i(TAG, "Timeout ao ler o InputStream", e);
erroconexao = "SIM";
runOnUiThread(() -> TaskJson_Ler_PostExecute());
} catch (Exception e) {
Log.i(TAG, "Erro ao acessar o JSON", e);
erroconexao = "SIM";
runOnUiThread(() -> TaskJson_Ler_PostExecute());
} finally {
// Runs on every path, closing the reader before dropping the connection.
if (in != null) {
try {
in.close();
} catch (IOException e) {
Log.e(TAG, "Erro ao fechar o BufferedReader", e);
}
}
if (conn != null) {
conn.disconnect();
}
}

}).start();
}

private void processar_Ler(String retorno) {
try {
JSONObject objeto = new JSONObject(retorno);
String result = objeto.toString();
Log.d(TAG, "objeto so string  :" + result);


// Defaults to success. Any status other than "OK" below turns it into "Failure".
ret_info = "Success";
// Sem resultados ou erro para o endereço informado
if (!"OK".equals(objeto.optString("status"))) {
ret_info = "Failure";
Log.d(TAG, "erro cod:" + objeto.optString("status"));
} else {
Log.d(TAG, "-- " + "STATUS: " + objeto.getString("status").toString());
// Buscar LatLng no texto do JSON
try {
// Reads the first result's location values from the parsed JSON and keeps at most ten characters of
// each, e.g. -23.5505199 gives "-23.550519"; shorter values are kept whole.
JSONObject local = objeto.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
xlat = local.get("lat").toString();
if (xlat.length() > 10) {xlat = xlat.substring(0, 10);}

xlng = local.get("lng").toString();
if (xlng.length() > 10) {xlng = xlng.substring(0, 10);}
} catch (Exception e) {
Log.e(TAG+" erro gps", e.toString());
}

Log.d(TAG , "lat: :" + xlat + "lng: :" + xlng);
if(xlat == null) {xlat="";}
if(xlng == null) {xlng="";}
}
// Retornar para a thread principal
runOnUiThread(() -> TaskJson_Ler_PostExecute());
} catch (JSONException e) {
Log.e(TAG, "Erro ao analisar o JSON", e);
// This is spelled differently from "Failure", but any value other than "Success" leads to the same
// error dialog.
ret_info = "FAILURE";
runOnUiThread(() -> TaskJson_Ler_PostExecute());

}
}
public void TaskJson_Ler_PostExecute() {
// Fechar o progressDialog
if (progressDialog != null) {
progressDialog.close();
}
// The progress dialog is closed first, so it never stays open behind an error alert.
TratarRetorno_JSONFileApiGoogle();

}
// fim do TaskJson

//TaskJson WS_Gravar PRE
public void TaskJson_Gravar_Pre() {
// erroconexao is already empty here, because this is only reached when the geocode step did not
// set it.
progressDialog = new MyProgressDialog(this, "Aguarde...");
progressDialog.show();

Log.d(TAG, "TaskJson_Gravar_Pre URL_WS: " + URL_WS);

TaskJson_Gravar_Novo(URL_WS);
}

private void TaskJson_Gravar_Novo(String URL_WS) {
new Thread(() -> {
HttpURLConnection conn = null;
BufferedReader in = null;

try {
URL url = new URL(URL_WS);
conn = (HttpURLConnection) url.openConnection();
conn.setConnectTimeout(10000); // Definir timeout de conexão
conn.setReadTimeout(10000);    // Definir timeout de leitura

int responseCode = conn.getResponseCode();
// Only HTTP 200 bodies are parsed, as in the geocode request.
if (responseCode == HttpURLConnection.HTTP_OK) {
in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
StringBuilder responseBuilder = new StringBuilder();
String responseLine;
while ((responseLine = in.readLine()) != null) {
responseBuilder.append(responseLine);
}
String retorno = responseBuilder.toString();
processar_Gravar(retorno);
} else {
Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
erroconexao = "SIM";
runOnUiThread(() -> TaskJson_Gravar_PostExecute());
}
} catch (SocketTimeoutException e) {
Log.i(TAG, "Timeout ao ler o InputStream", e);
erroconexao = "SIM";
runOnUiThread(() -> TaskJson_Gravar_PostExecute());
} catch (Exception e) {
Log.i(TAG, "Erro ao acessar o JSON", e);
erroconexao = "SIM";
runOnUiThread(() -> TaskJson_Gravar_PostExecute());
} finally {
if (in != null) {
try {
in.close();
} catch (IOException e) {
Log.e(TAG, "Erro ao fechar o BufferedReader", e);
}
}
if (conn != null) {
conn.disconnect();
}
}

}).start();
}

private void processar_Gravar(String retorno) {
try {
// Stays "FAILURE" if the retorno array is empty.
ret_info = "FAILURE";
JSONObject objeto = new JSONObject(retorno);
JSONArray resposta = objeto.getJSONArray("retorno");
int arrsize = resposta.length();
// When there are several entries, the last one's ret_info wins.
for (int i = 0; i < arrsize; i++) {
JSONObject jsonChildNode = resposta.getJSONObject(i);
ret_info = jsonChildNode.getString("ret_info");
}
// Retornar para a thread principal
runOnUiThread(() -> TaskJson_Gravar_PostExecute());
} catch (JSONException e) {

Log.e(TAG, "Erro ao analisar o JSON", e);
ret_info = "FAILURE";
runOnUiThread(() -> TaskJson_Gravar_PostExecute());

}
}

public void TaskJson_Gravar_PostExecute() {
// Fechar o progressDialog
if (progressDialog != null) {
progressDialog.close();
}

// The web service must return exactly "Success" before the address is saved locally.
if (erroconexao.equals("SIM")) {
MensagemAlerta("Oops!", "Houve um problema ao registrar o seu endereco.\nTente novamente mais tarde ou contate o suporte.");
} else {
if (ret_info.equals("Success")) {
Voltar();
} else {
MensagemAlerta("Oops!", "Houve um problema ao registrar o seu endereco.\nTente novamente mais tarde ou contate o suporte.");
}
}
}

}
