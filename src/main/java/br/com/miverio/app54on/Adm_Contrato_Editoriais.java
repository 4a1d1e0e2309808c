/*
 * Lists the editorial insertions of one contract, passed in as the cto extra, and opens the editor
 * for the one tapped. onCreate reads the service base URL, the publisher code and the user id from
 * local SQLite databases, shows a progress dialog and starts loadPageTask. That task downloads
 * JSON and fills parallel arrays indexed by list row. Rows 0 and 1 are fixed (a Voltar entry and a
 * heading) and fetched items start at row 2. MontaPagina fills the fixed rows and hands the arrays
 * to Adm_Contrato_Editoriais_Adapter, and a tap on an item row passes that row's code and app flag
 * to Adm_Contrato_Insercao_Editar.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adm_Contrato_Editoriais extends ListActivity {
    int maxregativ ;
    int pmaxreg = 100 ;
    /**
     * These 100-slot arrays are replaced by arrays sized from the server's count in
     * degenerateJSON.
     */
    String[] pNome = new String[pmaxreg];
    String[] pCodigo = new String[pmaxreg];
    String[] pCat = new String[pmaxreg];
    String[] pClasse = new String[pmaxreg];
    String[] pCidade = new String[pmaxreg];
    String[] pWeb = new String[pmaxreg];
    String[] pApp = new String[pmaxreg];
    String nomebanco = "MiveRio";
	SQLiteDatabase bancodados = null;
    String nomebancousuario = "Usuario";
	SQLiteDatabase bancodadosusuario = null;
	Cursor cursor;
	int posicao,contador=0;
	/**
	 * ret_info starts as "Failure", so a reply that fails to parse before ret_info is read still
	 * takes the error branch in onPostExecute.
	 */
	String codguia, ret_info = "Failure", classe="", msgerrodebug, userid;
	private String page;
	private String URL_WS;
	String conexdb="", cto="", editora = "";

	 private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Carregando...");

		msgerrodebug = getResources().getString(R.string.msgerrodebug);

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            bancodados.close();
        }
        
		///------------------------------------------------------------------------------------------------------
        pd = new ProgressDialog(this, R.style.EcomStyledDialog);

        Log.d("WSX ACTITIVY", "*********************Adm_Contrato_Editoriais");
                    
        pd.setMessage("Carregando...");
        pd.show();

        //-------------------------------------------
        // Recupera as Informacoes do Intent
        cto =  getIntent().getStringExtra("cto");
        
        // busca a editora e o guia
        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            // editora and codguia are read only when exactly one config row exists; otherwise
            // editora stays empty and goes out as cli=.
            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
            if (cursor.getCount() == 1){
                cursor.moveToFirst();
                editora =cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                codguia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }
        }catch(Exception e){
        } finally{
            cursor.close();
            bancodadosusuario.close();
        }

        //-------------------------------------------
        //Busca o UserID
        try{
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("select free1 from login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        }catch(Exception e){
            MensagemAlerta("Erro","Houve um erro ao consultar." + e);
        } finally{
            cursor.close();
            bancodadosusuario.close();
        }
        
		// First row index for fetched items, leaving rows 0 and 1 for the fixed entries that
		// MontaPagina writes.
		contador = 2;
		String ctoParam;
		try{ctoParam = "&cto="+URLEncoder.encode(cto, "utf-8");} catch (UnsupportedEncodingException e) {e.printStackTrace(); ctoParam = "";}
		// Example: editora 3, userid 12 and cto "A B" give the service path followed by
		// ?cli=3&userid=12&cto=A+B.
		URL_WS = conexdb+"services/adm/adm_contrato_busca_editoriais.php?cli="+editora+"&userid="+userid+ctoParam;
		Log.d("WSX",URL_WS);
		loadPageTask task = new loadPageTask();
		task.execute();
	}// fim onCreate
	
	// preenche as duas linhas fixas do topo e entrega os vetores ao adapter
	public void MontaPagina(){

		// Row 0 must read "Voltar", because both onListItemClick and the adapter recognise the
		// back row by this text.
		pNome[0] = "Voltar";
		pCodigo[0] = "  ";
		pCat[0] = "  ";
		pClasse[0] = classe;
		pCidade[0] ="";
		pWeb[0] ="";
		pApp[0] ="";
		
		pNome[1] = "Selecione a Inserção Editorial";
		pCodigo[1] = "  ";
		pCat[1] = "  ";
		pClasse[1] = classe;
		pCidade[0] ="";
		pWeb[0] ="";
		pApp[0] ="";
		
		// The adapter gets every array except pCodigo. pCodigo stays here for the click handler,
		// and pNome sets the row count.
		setListAdapter(new Adm_Contrato_Editoriais_Adapter(this, pNome,pCat,pClasse,pCidade,pWeb,pApp));


	}// ---- fim monta pagina
	

	/**
	 * item is the pNome text of the row. Two spaces is the placeholder for rows the server did not
	 * fill, and row 1 is the heading, so both are rejected.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String item =  (String) getListAdapter().getItem(position);
		posicao = position;
		Log.d("WSX","SELECIONADO posicao "+posicao);

		if (item.equals("Voltar")) {
			finish();// retorna para a activity anterior
		} else if (item.equals("  ") || posicao ==1) {
			Toast.makeText(this, " Opção Inválida.", Toast.LENGTH_SHORT).show();
		} else{
			Adm_Contrato_Insercao_Editar();
		}
	}// fim click da lista


	/**
	 * Sizes the arrays as the server's maxregativ plus 2 and fills rows from index contador (2)
	 * with two-space placeholders. It then writes each retorno object into the next row in order.
	 * Example: maxregativ "3" gives arrays of length 5, and three objects fill rows 2 to 4. With
	 * fewer objects the leftover rows keep the placeholder. ret_info comes from the first object
	 * only, and a JSON error is only logged.
	 */
	private String degenerateJSON(String jsonStr) {
		String pagina = "null";
		
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObj.getJSONArray("retorno");
			ret_info = jsonArray.getJSONObject(0).getString("ret_info");
			maxregativ = 2+Integer.valueOf(jsonArray.getJSONObject(0).getString("maxregativ")) ;
			pNome = new String[maxregativ];
			pCodigo = new String[maxregativ];
			pCat = new String[maxregativ];
			pClasse = new String[maxregativ];
			pCidade = new String[maxregativ];
			pWeb = new String[maxregativ];
			pApp = new String[maxregativ];

			//inicializar
			for(int cont=this.contador;cont<maxregativ;cont++){
				pNome[cont] = "  ";
				pCodigo[cont] = "  ";
				pCat[cont] = "  ";
				pClasse[cont] = "  ";
				pCidade[cont] = "  ";
				pWeb[cont] = "  ";
				pApp[cont] = "  ";
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				pNome[contador] = jsonArray.getJSONObject(i).getString("nome");
				pCodigo[contador] = jsonArray.getJSONObject(i).getString("codigo");
				pCat[contador] = jsonArray.getJSONObject(i).getString("ativ");
				pClasse[contador] = jsonArray.getJSONObject(i).getString("tipo");
				pCidade[contador] = jsonArray.getJSONObject(i).getString("cidade");
				pWeb[contador] = jsonArray.getJSONObject(i).getString("web");
				pApp[contador] = jsonArray.getJSONObject(i).getString("app");
				contador++;
			}
		} catch (JSONException ex) {
			Log.d("WSX ABERTURA","erro no degenerateJSON "+ex);
		}
		return pagina;
	}// fim metodo

	@Override
	public void onBackPressed() {
		//termina a activity
		finish();
	}

	//---------------------------------------
	public void Adm_Contrato_Insercao_Editar() {
		// finish only schedules the end of this activity, so the intent below is still started,
		// and this list is not left on the back stack.
		finish();
		try{
			// inicia uma nova activity
			Intent intent = new Intent(this, Adm_Contrato_Insercao_Editar.class);
			intent.setAction(android.content.Intent.ACTION_MAIN);
			// define as variaveis para a proxima activity
			intent.putExtra("cto", cto);
			// posicao was stored by onListItemClick, so these extras come from the tapped row.
			intent.putExtra("codigo", pCodigo[posicao]);
			intent.putExtra("userid", userid);
			intent.putExtra("pApp", pApp[posicao]);
			intent.putExtra("editora", editora);

			this.startActivity(intent);
		}
		catch(Exception e) {
			MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
		}
	}// fim Adm_Contrato_Insercao_Editar

	//---------------------------------------
	public void MensagemAlerta(String Mtitulo, String Mmsg){
		AlertDialog.Builder Mbox = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
		Mbox.setMessage(Mmsg);
		Mbox.setNeutralButton("ok" , null);
		Mbox.show();
	}// fim Mensagem alerta

	
	public class loadPageTask extends AsyncTask<String, Void, Void> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			String pagina;

			pagina = GetUrl.getUrlContents(URL_WS);
			Log.i("WSX ABERTURA", "********************* JsonAtualizaAdmDbInt doInBackground(): "+URL_WS );

			degenerateJSON(pagina);
			return null;

		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (msgerrodebug.equals("On")) {
				Adm_Contrato_Editoriais.this.setTitle("Adm_Contrato_Editoriais");
			}else{
				Adm_Contrato_Editoriais.this.setTitle("Editoriais do Contrato");
			}
			
			// The progress dialog is dismissed only on the success branch; after the error alert
			// it stays on screen.
			if (ret_info.equals("Failure")){
				MensagemAlerta("Erro", "Não foi possível obter as as inserções editoriais deste contrato");
			} else {
				MontaPagina();
				if (pd != null) {
					pd.dismiss();
				}
			}
		}// 
	} 

}// fim da classe Adm_Contrato_Editoriais
