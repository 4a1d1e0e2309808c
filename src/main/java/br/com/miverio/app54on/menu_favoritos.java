/*
 * Loads the user's favourites from the server and lists them, or switches to a no-favourites
 * notice. onCreate reads the base address, user id and guide settings from the local databases,
 * fills the empresas array with a placeholder entry and shows a blocking progress dialog.
 * TaskJsonLerPre builds the request URL and TaskJsonLerNovo fetches it on a plain thread;
 * processarJsonLer writes one encoded string per successful entry into empresas and posts
 * TaskJsonLerPostExecute to the UI thread. That handler either shows an error toast, opens
 * AvisoSemFavoritos when the fav flag is "0", or builds the RecyclerView, whose clicks open
 * CadastroDetalhe2 for the chosen entry.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Item do Menu Favoritos
public class menu_favoritos extends AppCompatActivity implements AdapterFavoritos.OnItemClickListener {

   String userid;
   String cli;
   String codguia;
   String andautonum;
   String nome;
   String ret_info = "";
   String nomebancousuario = "Usuario";
   SQLiteDatabase bancodadosusuario = null;
   String bairrousuario = "00";
   String linhaextra = "";
   /**
    * Fixed capacity of empresas; a reply with more entries than this overflows the array.
    */
   int maxreg = 150;
   String[] empresas = new String[maxreg];
   /**
    * Set from the "fav" field of each successful entry, so the last successful entry decides; "0"
    * means the user has no favourites.
    */
   String CadastroFav = "0";
   ProgressDialog pd;
   /**
    * Defaults to "1"; overwritten by config.free1 when exactly one config row exists.
    */
   String opcaodetalhe = "1";
   String selectedValue = "";
   String conexdb = "";
   String nomebanco = "MiveRio";
   SQLiteDatabase bancodados = null;
    Cursor cursor;
    private static final String TAG = "WSX";
   private String URL_WS;


   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.menufavoritos);

       Log.e("WSX ACTITIVY", "********************* menu_favoritos ******************");

       try {
           bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
           cursor = bancodados.rawQuery("select conexdb from config", null);
           cursor.moveToFirst();
           conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
       } catch (Exception EX1) {
           Log.d(TAG, "Erro ao buscar CONEXDB");
       } finally {
           bancodados.close();
       }

       bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
       // Declares a local cursor that shadows the field for the rest of onCreate; login is read
       // only when it has at least one row, otherwise userid stays null.
       Cursor cursor = bancodadosusuario.rawQuery("select free1 from login", null);
       if (cursor.getCount() != 0) {
           cursor.moveToFirst();
           try {
               userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
           } catch (Exception SQLExcept) {
               MensagemAlerta("Erro", "Não foi possível ler UserId" + SQLExcept);
           }
       }

       bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
       cursor = bancodadosusuario.rawQuery("SELECT guia,editora,free1 FROM config", null);
       // Guide settings are read only when config has exactly one row; with zero or several rows
       // cli and codguia stay null and are sent that way.
       if (cursor.getCount() == 1) {
           cursor.moveToFirst();
           cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
           codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
           opcaodetalhe = cursor.getString(cursor.getColumnIndexOrThrow("free1"));

           if (opcaodetalhe == null || opcaodetalhe.equals("")) {
               // Stores "2" in the database when free1 is empty, but the local opcaodetalhe keeps
               // the empty or null value.
               bancodadosusuario.execSQL("UPDATE config set free1='2'");
           }
       }

       bancodadosusuario.close();

       // Every slot starts as the placeholder string so unused or unsuccessful positions can be
       // recognised by onItemClick.
       for (int i = 0; i < maxreg; i++) {
           empresas[i] = "N0999999999 ";
       }

       // Indeterminate and not cancellable, so the user waits until TaskJsonLerPostExecute
       // dismisses it.
       pd = ProgressDialog.show(this, "", "Buscando seus Favoritos", true, false);

       TaskJsonLerPre();

   }

   @Override
   public void onItemClick(int position) {

       // The position is used directly as an index into empresas, so list rows must match array
       // slots one to one.
       selectedValue = empresas[position];
       if (selectedValue.equals("N0999999999 ")) {
           Toast.makeText(this, "Nenhum favorito selecionado.", Toast.LENGTH_SHORT).show();
       } else {
           Cadastro_Detalhe2();
           Log.d(TAG, "Vai para cadastro:" + selectedValue);
       }
   }

   public void MontaPagina() {

       RecyclerView recyclerView;

       recyclerView = findViewById(R.id.recyclerView);
       recyclerView.setLayoutManager(new LinearLayoutManager(this));
       AdapterFavoritos adapter = new AdapterFavoritos(this, empresas, bairrousuario);
       adapter.setOnItemClickListener(this);
       recyclerView.setAdapter(adapter);

   }

   public void Cadastro_Detalhe2() {
       try {
           Intent intent = new Intent(menu_favoritos.this, CadastroDetalhe2.class);
           intent.setAction(Intent.ACTION_MAIN);
           // The whole encoded entry string is passed on, not only the name.
           intent.putExtra("cadastro_nome",selectedValue);
           intent.putExtra("ordenacao","nome");
           intent.putExtra("origem","menu_favoritos");
           intent.putExtra("clickorigem","FAVORITOS");
           startActivity(intent);
       } catch (Exception ERRO11) {
           MensagemAlerta("Erro", "Erro ao abrir Patro Ativ." + ERRO11);
       }

   }

   public void Aviso_Vazio() {
       // finish only marks this activity to close; startActivity still works, so the notice
       // replaces the favourites screen.
       finish();
       try {

           Intent intent = new Intent(menu_favoritos.this, AvisoSemFavoritos.class);
               intent.setAction(Intent.ACTION_MAIN);

           startActivity(intent);
       } catch (Exception ERRO11) {
           MensagemAlerta("Erro", "Não foi possível abrir um aviso." + ERRO11);
       }
   }



    public void MensagemAlerta(String titulo, String mensagem){
        AlertDialog.Builder alert = new AlertDialog.Builder(menu_favoritos.this);
        alert.setTitle(titulo);
        alert.setMessage(mensagem);
        alert.setNeutralButton("ok", null);
        alert.show();
    }

    public void TaskJsonLerPre()
    {

        // The values are concatenated without encoding, e.g. userid "7", codguia "3", cli "1" give
        // "...ret_busca_favoritos.php?userid=7&codguia=3&cli=1".
        URL_WS = conexdb + "services/ret_busca_favoritos.php?userid=" + userid + "&codguia=" + codguia + "&cli=" + cli;
        Log.d(TAG, "LoadPageTaskPre URL_WS: " + URL_WS);
        TaskJsonLerNovo(URL_WS);
    }

    /**
     * Failures are logged and reported on the UI thread, which dismisses pd.
     */
    private void TaskJsonLerNovo(String url) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL urlObj = new URL(url);
                connection = (HttpURLConnection) urlObj.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                // getResponseCode sends the request; any status other than 200 is treated as a
                // failure without reading the body.
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Erro na requisição HTTP, Código: " + responseCode);
                    ret_info = "FAILURE";
                    runOnUiThread(this::TaskJsonLerPostExecute);
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String linea;
                while ((linea = reader.readLine()) != null) {
                    stringBuilder.append(linea);
                }

                // Runs on this background thread; an out-of-range write to empresas inside it is
                // caught by the generic catch below and reported as FAILURE.
                processarJsonLer(stringBuilder.toString());

            } catch (SocketTimeoutException se) {
                Log.i(TAG, "Timeout ao ler o InputStream", se);
                ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonLerPostExecute);
            } catch (Exception e) {
                Log.i(TAG, "Erro ao acessar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonLerPostExecute);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Erro ao fechar o BufferedReader", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    private void processarJsonLer(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // FAILURE is the default, so an empty "retorno" array also ends in the error
                // toast.
                ret_info = "FAILURE";

                JSONArray jsonArray = jsonObject.getJSONArray("retorno");
                // The JSON index i is also the array slot, so entries whose "ri" is not SUCCESS
                // leave the placeholder in their slot.
                for (int i = 0, tamanho = jsonArray.length(); i < tamanho; i++) {
                    ret_info = jsonArray.getJSONObject(i).getString("ri");
                    if (ret_info.equalsIgnoreCase("SUCCESS")) {
                        CadastroFav = jsonArray.getJSONObject(i).getString("fav");
                        andautonum = jsonArray.getJSONObject(i).getString("andautonum");
                        nome = jsonArray.getJSONObject(i).getString("nome");
                        // Packs the id and name into one string, e.g. andautonum "123" and nome
                        // "Padaria" give "N012399Padaria".
                        empresas[i] = "N0" + andautonum + "99" + nome;
                        Log.i(TAG, i + " " + empresas[i]);
                    }
                }

                runOnUiThread(this::TaskJsonLerPostExecute);
            } catch (JSONException e) {
                Log.e(TAG, "Erro ao analisar o JSON", e);
                ret_info = "FAILURE";
                runOnUiThread(this::TaskJsonLerPostExecute);
            }
    }

    public void TaskJsonLerPostExecute() {

            // ret_info holds the last entry's "ri", compared case-sensitively here but
            // case-insensitively above; on FAILURE pd is dismissed after the message.
            if (ret_info.equals("FAILURE")) {
                Toast.makeText(getApplicationContext(), "Houve um erro ao acessar este cadastro." , Toast.LENGTH_LONG).show();
                if (pd != null)
                    pd.dismiss();
            } else {
                Log.e(TAG, "CadastroFav:" + CadastroFav);
                if (CadastroFav.equals("0")) {
                    Aviso_Vazio();
                } else {
                    MontaPagina();
                }
                if (pd != null)
                    pd.dismiss();
            }

    }
}
