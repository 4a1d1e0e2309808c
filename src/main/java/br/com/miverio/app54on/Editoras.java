/*
 * Lets the user switch the active guide. onCreate loads the server base address from the MiveRio
 * database and the user id (free1) from the Usuario database, then fills a spinner with five named
 * options after a blank entry. Picking an option rewrites editora and guia in the local Usuario
 * config, clears entidade_id for every option except 56, and then JsonMudarGuia reports the new
 * guide code to the server. The reply's "ri" value lands in the shared ret_info field; on exactly
 * "SUCCESS", Sair clears the local categorias table and starts Abertura, otherwise an alert is
 * shown.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Editoras extends Activity {
    /**
     * codguia holds the guide code chosen in the spinner and is read by JsonMudarGuia; userid is
     * the login row's free1 column and is sent as gsosuserid.
     */
    String codguia,msgadm,userid,msgaviso,msgerrodebug;
    Cursor cursor;
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    private ProgressDialog pd;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    String [] lstestado;
    String ret_info,conexdb,codigo;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.editoras);
        setTitle("Carregando...");
        msgerrodebug = "" + getResources().getString(R.string.msgerrodebug);
        pd = new ProgressDialog(Editoras.this,R.style.EcomStyledDialog);
        ret_info="";
        conexdb="";
        codigo="";
        Log.d("WSX ACTITIVY", "********************* EDITORAS");
        setTitle("EDITORAS");
        try {
            // conexdb is taken from the first config row of MiveRio; a failure is shown to the
            // user and leaves it empty.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {
            MensagemAlerta("Erro", "ERRO " + e);
        } finally {
            if (cursor != null) cursor.close();
            if (bancodados != null) bancodados.close();

        }

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            // Only the first login row is read, giving userid from free1 and codigo from codigo.
            cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login", null);
            if (cursor.getCount() == 0) {
                MensagemAlerta("Erro", "Houve um erro ao consultar seu cadastro.");
            } else {
                cursor.moveToFirst();
            }
            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
            bancodadosusuario.close();

        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível verificar a forma de pagamento.");
        } finally {
            bancodadosusuario.close();
        }
        OpcaoEditoras();

    }

    public void OpcaoEditoras() {
        // Index 0 is an empty entry, so the selection callback that Android fires when the adapter
        // is first set triggers no change. Indexes 1 to 5 map to guide codes 52, 54, 60, 56 and
        // 53, in that order.
        lstestado=new String[6];
        lstestado[0]="";
        lstestado[1]="CRTEL/ALETEL";
        lstestado[2]="LISTASUL";
        lstestado[3]="SOS PORTO ALEGRE";
        lstestado[4]="CONVENIAR";
        lstestado[5]="BRIEFING";
        Spinner spinnerestado = (Spinner) findViewById(R.id.cidades);
        ArrayAdapter<String> spinnerArrayAdapterEstado = new ArrayAdapter<String>(this, R.layout.my_spinner_item, lstestado);
        spinnerArrayAdapterEstado.setDropDownViewResource(R.layout.my_spinner_item);
        spinnerestado.setAdapter(spinnerArrayAdapterEstado);
        spinnerestado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions are matched against the order of lstestado above, so reordering that
                // array requires changing these branches too.
                if (position == 1) {
                    Opcao52();
                }
                if (position == 2) {
                    Opcao54();
                }
                if (position == 3) {
                    Opcao60();
                }
                if (position == 4) {
                    Opcao56();
                }
                if (position == 5) {
                    Opcao53();
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

    }

    public void Opcao52() {

        // Each option method follows the same order. It sets codguia first, because JsonMudarGuia
        // reads it in the background, then writes the local tables before the server call, so the
        // local change stays in place even if the server rejects it.
        codguia="52";
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        // The UPDATE statements have no WHERE clause, so editora and guia change on every config
        // row and entidade_id changes on every login row.
        bancodadosusuario.execSQL("UPDATE config set editora='1', guia='52'");
        bancodadosusuario.execSQL("UPDATE login set entidade_id=''");
        bancodadosusuario.close();
        new JsonMudarGuia().execute();
    }
    public void Opcao53() {

        codguia="53";
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        // Codes 53 and 60 both write editora '12'; only the guia value tells them apart.
        bancodadosusuario.execSQL("UPDATE config set editora='12', guia='53'");
        bancodadosusuario.execSQL("UPDATE login set entidade_id=''");
        bancodadosusuario.close();
        new JsonMudarGuia().execute();
    }
    public void Opcao54() {

        codguia="54";
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        bancodadosusuario.execSQL("UPDATE config set editora='2', guia='54'");
        bancodadosusuario.execSQL("UPDATE login set entidade_id=''");
        bancodadosusuario.close();
        new JsonMudarGuia().execute();




    }

    public void Opcao60() {

        codguia="60";
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        bancodadosusuario.execSQL("UPDATE config set editora='12', guia='60'");
                bancodadosusuario.execSQL("UPDATE login set entidade_id=''");
        bancodadosusuario.close();
        new JsonMudarGuia().execute();
    }
    public void Opcao56() {

        codguia="56";
        bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
        // Unlike the other options, only config is updated here; entidade_id in login keeps its
        // value.
        bancodadosusuario.execSQL("UPDATE config set editora='7', guia='56'");
        bancodadosusuario.close();
        new JsonMudarGuia().execute();
    }
    public void Sair() {

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Removes every row of categorias in MiveRio before opening Abertura with ACTION_MAIN.
            bancodados.execSQL("DELETE FROM categorias");
            bancodados.close();
            Intent i = new Intent(this, Abertura.class);
            i.setAction(Intent.ACTION_MAIN);
            startActivity(i);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    public void MensagemAlerta(String titulo, String mensagem) {
        // Shows only the message, in a dialog using the EcomStyledDialog style, with a single
        // button that just dismisses it.
        AlertDialog.Builder alert = new AlertDialog.Builder(Editoras.this, R.style.EcomStyledDialog);
        alert.setMessage(mensagem);
        alert.setNeutralButton("ok", null);
        alert.show();
    }
    private String degenerateJSON(String jsonToDecode) {
        try {
            // Reads the "ri" field of the first element of "retorno". An empty array or a
            // malformed reply throws a JSONException, which is only logged; ret_info then stays at
            // the empty string set in onPreExecute, so onPostExecute shows the error.
            JSONObject json = new JSONObject(jsonToDecode);
            JSONArray jArray = json.getJSONArray("retorno");
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            JSONObject json_data = jArray.getJSONObject(0);
            ret_info=json_data.getString("ri");
        } catch (JSONException e) {
            Log.d("WSX HOME", "erro no flow JSONBuscarFeedAsync " + e);
        } finally {
            bancodados.close();
        }
        return "null";
    }

    public class JsonMudarGuia extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before each request so that only this request's reply can produce "SUCCESS".
            ret_info = "";

        }

        @Override
        protected Void doInBackground(String... params) {
            String result;
            // codguia and userid are appended as they are; codguia "54" gives
            // editoras_mudarguia.php?codguia=54&gsosuserid= followed by the user id.
            String URL_WS=conexdb+"services/adm/editoras_mudarguia.php?codguia=" + codguia+"&gsosuserid="+userid;
            Log.d("WSX EDITORAS", "URL_WS: " + URL_WS);
            // GetUrl.getUrlContents runs here on the worker thread, and its text goes straight to
            // degenerateJSON, which fills ret_info for onPostExecute.
            result = GetUrl.getUrlContents(URL_WS);
            degenerateJSON(result);
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The comparison is exact and case-sensitive, so "Success" or "success" takes the
            // error branch; this differs from EcomUserSenha, which expects "Success".
            if (ret_info.equals("SUCCESS")){
                Sair();

            }
            else {
                MensagemAlerta("Erro", "Erro ao trocar codguia");
            }
        }
    }




}
