/*
 * Lists the payment methods the server offers for the buy box named by the "buyboxid" extra, saves
 * the one the user taps, and then opens the next checkout screen. onCreate reads the server base
 * address from the local config table, builds the query URL and starts JsonLer. JsonLer's
 * background step runs JSONFile, which fills five parallel arrays, and its onPostExecute calls
 * MontaPagina to fill the two header rows and bind the adapter. A tap builds the update URL and
 * starts JsonBuyBoxAtualizar, whose reply is parsed by JsonBuyBoxAtualizarLeitura and then routed
 * to the cash, online-form or user-ID screen by method name. The tasks pass data only through
 * fields, so each URL field must be set before its task is executed.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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

public class EcomBuyBoxMetodoPagto extends ListActivity {

    /**
     * Initial array size only; JSONFile replaces every array with one sized from the server's
     * count.
     */
    int pmaxreg = 100;
    /**
     * Server's active count plus 3: two header rows (back and title) and one spare row for the
     * online-payment hint.
     */
    int maxregativ;
    private String URL_WS;
    private String page;
    /**
     * Parallel arrays: index i of each describes the same list row. Indexes 0 and 1 are filled by
     * MontaPagina, and server rows start at index 2.
     */
    String[] pNome = new String[pmaxreg];
    String[] pCodigo = new String[pmaxreg];
    String[] pCat = new String[pmaxreg];
    String[] pClasse = new String[pmaxreg];
    String[] pParcelas = new String[pmaxreg];

    //Classe para conectar ao banco do celular
    String nomebanco = "MiveRio";
    private ProgressDialog pd;
    SQLiteDatabase bancodados = null;
    Cursor cursor;

    //Contadores
    int lojaid;
    /**
     * Next free row index; onCreate sets it to 2 before loading so that server rows land after the
     * two header rows.
     */
    int contador = 0;  //contador de dados no array

    /**
     * Row index of the last tap, used to read the matching entries of the parallel arrays.
     */
    int posicao ;

    String selectedValue = "";
    String cattemp = "";
    String msg = "Ocorreu um erro ao consultar as formas de pagto. desta loja. ";
    String userid;
    /**
     * Status text from the server's info object; JsonLer accepts it as success only when it
     * upper-cases to "SUCCESS".
     */
    String ret_info="";
    /**
     * Set to "SIM" by JSONFile on any exception and cleared in JsonLer.onPreExecute.
     */
    String erroconexao = "";
    /**
     * Copied into pClasse for the header rows and for every server row.
     */
    String classe = "";
    String formaentrega = "";
    /**
     * Base address read from the config table; every service URL is this value plus a path, so if
     * the read fails the URLs start with an empty prefix.
     */
    String conexdb = "";
    String buyboxid = "";

    /**
     * Request URL for saving the choice; it is built in onListItemClick and read by
     * JsonBuyBoxAtualizar.
     */
    private String URL_WS_atualizar = "";
    String ret_info_atualizar="";
    String erroconexao_atualizar="";
    String ret_msg_atualizar="";

    String msgerrodebug;
    String formapagto = "";
    String formapagtocod = "";
    String parcelasmax = "";
    /**
     * Hint text from the server, added as an extra row when online payment is offered.
     */
    String textodica = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WSX", "********************* EcomBuyBoxMetodoPagto");

        setTitle("Carregando...");
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        Intent it = getIntent();
        buyboxid = it.getStringExtra("buyboxid");

	    //Ler parâmetros para busca de dados no servidor
        try {

            // If the config table has no rows, getString after moveToFirst throws; the catch only
            // logs, so conexdb stays "".
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb  = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

            } catch(Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        // Shown before loading, dismissed in JsonLer.onPostExecute, and shown again by
        // JsonBuyBoxAtualizar.
        pd = new ProgressDialog(EcomBuyBoxMetodoPagto.this,R.style.EcomStyledDialog);
        pd.setMessage("Carregando Opções de Pagamento...");
        pd.show();

        // Recupera as formas de pagamento a partir do Servidor
        contador=2;

        // The buy box id goes into the query string as received, without URL encoding.
        URL_WS = conexdb + "services/ecom/v2/ecombuyboxmetodopagto.php?buyboxid=" + buyboxid;
        Log.d("WSX", URL_WS);
        // JSONFile runs on a background thread; the list is built only after onPostExecute.
        new JsonLer().execute();

    }

    /**
     * Expects an object whose "retorno" array has the info object (maxregativ, ret_info,
     * textodica) at index 0. The loop then reads the elements from index 0 onward as rows, writing
     * each at contador and advancing it. Example: maxregativ "3" gives arrays of length 6, and
     * indexes 2 to 5 are first set to blanks.
     */
    private void JSONFile(String url) {
        try {

            page = new GetHttp(url).page;

            // If GetHttp failed, page is "", nextValue cannot return an object, and the catch sets
            // erroconexao.
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            //Retorna de array json
            JSONArray retorno = json.getJSONArray("retorno");
            Boolean pagtoonline = false;

            // ******* LÊ TOTAL REGISTROS E INFO **************
            JSONObject info = (JSONObject) new JSONTokener(retorno.getString(0)).nextValue();
            maxregativ = Integer.valueOf(info.getString("maxregativ"))+3;
            ret_info = info.getString("ret_info");
            textodica = info.getString("textodica");

            //Redimensiona Array de Classes
            pNome = new String[maxregativ];
            pCodigo = new String[maxregativ];
            pCat = new String[maxregativ];
            pClasse = new String[maxregativ];
            pParcelas = new String[maxregativ];

            //Preenche com brancos as linhas a partir do contador
            int kk = contador;
            // Two spaces mark an empty row; the adapter draws such rows at 1x1 and the tap handler
            // ignores them. Any slot that no server row overwrites keeps this value.
            while(kk<maxregativ) {
                pNome[kk] = "  ";
                pCodigo[kk] = "  ";
                pCat[kk] = "  ";
                pClasse[kk] = "  ";
                pParcelas[kk] = "  ";
                kk = kk + 1;
            }

            //Recupera dados
            for(int m = 0; m < retorno.length(); m = m + 1) {
                JSONObject p = (JSONObject) new JSONTokener(retorno.getString(m)).nextValue();
                pNome[contador] = p.getString("comodidade");
                // The exact text "PAGAMENTO ONLINE" is also what JsonBuyBoxAtualizar matches to
                // open the online form.
                if(pNome[contador].equals("PAGAMENTO ONLINE")) {
                    pagtoonline = true;
                }
                pCodigo[contador] = p.getString("codigo");
                pCat[contador] = p.getString("cat");
                pParcelas[contador] = p.getString("parcelasmax");
                pClasse[contador] = classe;
                cattemp = pCat[contador];
                contador = contador +1;
            }
                // *** ACRESCENTA TEXTO E OPÇÃO PARA INFORMAR OS DADOS DE PAGTO ONLINE
                if(pagtoonline == true){
                    Log.d("WSX", "ACRESCENTANDO OBS PAGTO ONLINE LINHA " + contador);
                    pNome[contador] = textodica;
                    pCodigo[contador] = "0";
                    pCat[contador] = "0";
                    pClasse[contador] = "0";
                    pParcelas[contador] = "0";
                    cattemp = pCat[contador];
                    contador = contador + 1;
                    Log.d("WSX", "Sincronizado com sucesso");
                }

        } catch (Exception e) {
            Log.e("WSX", "ERRO JSON  " + e.toString());
            erroconexao = "SIM";
        }
    }

    //Monta página para montar listview
    public void MontaPagina(){

        // The header rows are rewritten on each call, so MontaPagina can be run again after a
        // failed update to rebuild the same list.
        pNome[0] = "Voltar";
        pCodigo[0] = "  ";
        pCat[0] = "  ";
        pClasse[0] = classe;
        pParcelas[0] = "";

        pNome[1] = "Selecione a Forma de Pagamento";
        pCodigo[1] = "  ";
        pCat[1] = "  ";
        pClasse[1] = classe;
        pParcelas[1] = "";


        // The adapter reads these arrays directly; pParcelas is not passed because the adapter
        // does not draw installments.
        setListAdapter(new EcomBuyBoxMetodoPagto_Adapter(this, pNome, pCat, pCodigo,pClasse));

    }

    //Tratar clique na listview
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter is backed by pNome, so this is pNome[position].
        final String selecao = (String) getListAdapter().getItem(position);
        posicao = position;
        // Matches header row 0, which sends the user back to the buy box.
        if(selecao.equals("Voltar")) {

            EcomBuyBox();

        } else if(selecao.equals("  ") || (posicao == 1 )) {   // Linhas em branco ou linha de título

            // Blank filler rows and the title row at index 1 are not choices.
            Toast.makeText(this, "Nenhuma Opção Selecionada.", Toast.LENGTH_SHORT).show();

        } else {
            // A non-empty category with an empty name is a category heading, which is not
            // selectable.
            if((!pCat[posicao].equals("")) && pNome[posicao].equals("")) {
                Toast.makeText(this, "Nenhuma Opção Selecionada.", Toast.LENGTH_SHORT).show();
            } else {
                // Se categoria "0" o usuário clicou na mensagem
                if (pCat[posicao].equals("0")) {
                    // Não faz nada
                } else {
                    // Se não Seleciona e atualiza DB

                    formapagto = pNome[posicao];

                    // The installment limit is read from the same row index as the chosen method.
                    parcelasmax = pParcelas[posicao];

                    // Highlights the tapped row; the adapter inflates fresh rows, so the highlight
                    // is lost when MontaPagina rebuilds the list.
                    v.setBackgroundResource(R.color.amarelo);

                    try {

                        // Grava a forma de pagamento do pedido
                        URL_WS_atualizar = conexdb + "services/ecom/v2/ecombuyboxmetodopagtogravar.php?buyboxid=" + buyboxid;
                        String temp = "";

                        try {
                            // UTF-8 is a charset every Java platform must support, so these
                            // catches are not expected to run.
                            temp = "&formapagto=" + URLEncoder.encode(formapagto, "utf-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }

                        try {
                            temp += "&parcelasmax=" + URLEncoder.encode(parcelasmax, "utf-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }

                        URL_WS_atualizar += temp;

                        // The task reads URL_WS_atualizar from the field, so the field must be
                        // fully built before this call.
                        new JsonBuyBoxAtualizar().execute();

                    } catch (Exception e) {
                        MensagemAlerta("Erro", "Não foi possível registrar a forma de pagamento." + e);
                    }

                }
            }
        }

    }

    /**
     * Loads the payment methods: it resets the status fields, runs JSONFile in the background,
     * then shows either the list or an error dialog.
     */
    public class JsonLer extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            erroconexao = "";
            ret_info = "" ;
        }

        protected Void doInBackground(String... params) {
            JSONFile(URL_WS);
            return null;
        }

        protected void onPostExecute(Void args) {
            super.onPostExecute(args);

            if (pd != null){
                pd.dismiss();
            }

            // A parse or connection error and a non-success status both show the same dialog,
            // whose OK button leaves the screen.
            if ( erroconexao.equals("SIM") ) {
                MensagemAlertaVoltar("Não foi possível obter as formas de pagamento para esta loja.");
            } else {
                if (ret_info.toUpperCase().equals("SUCCESS")){
                    MontaPagina();
                } else {
                    MensagemAlertaVoltar("Não foi possível obter as formas de pagamento para esta loja.");
                }
            }
        }

    }

    /**
     * Performs a blocking HTTP GET inside its constructor, so it must run off the main thread.
     * Exceptions are logged rather than rethrown, so on failure page stays "" and the caller sees
     * the error only when parsing.
     */
    class GetHttp {
        public String page = "";
        public GetHttp(String URLs) throws Exception{

            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent","android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type","text/plain; charset=utf-8");
                request.setURI(new URI(URLs));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String        line = "";
                String        NL   = System.getProperty("line.separator");
                Log.d("GetHttp","Iniciando leitura de buffer.");
                while ((line = in.readLine()) != null) {
                    // Each line is followed by the line separator, so the page text ends with one.
                    sb.append(line + NL);
                    Log.d("GetHttp",sb.toString());
                }
                // Closed again in finally; closing a BufferedReader that is already closed does
                // nothing.
                in.close();
                Log.d("GetHttp","Leitura de buffer finalizada");
                page = sb.toString();
            } catch(Exception e) {
                Log.e("GetHttp",e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch(IOException e) {
                        Log.e("GetHttp",e.toString());
                    }
                }
            }
        }
    }

    /**
     * Saves the chosen method, using the shared progress dialog and the fields set by
     * onListItemClick.
     */
    public class JsonBuyBoxAtualizar extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Atualizando ...");
            pd.show();
            ret_info_atualizar = "" ;
            ret_msg_atualizar = "" ;
            erroconexao_atualizar = "";
            Log.d("WSX","URL_WS_atualizar: " + URL_WS_atualizar);
        }

        protected Void doInBackground(String... params) {
            JsonBuyBoxAtualizarLeitura(URL_WS_atualizar);
            return null;
        }

        protected void onPostExecute(Void args) {
            super.onPostExecute(args);

            if (pd != null){
                pd.dismiss();
            }

            // A connection or parse error and the status "FAILURE" both alert and rebuild the
            // list. Any other "ri" value counts as success.
            if(erroconexao_atualizar.equals("SIM")){
                MensagemAlerta("Atenção","Houve um erro ao selecionar a forma de pagamento");
                MontaPagina();
            } else {
                if (ret_info_atualizar.equals("FAILURE")) {
                    MensagemAlerta("Atenção","Houve um erro ao selecionar a forma de pagamento");
                    MontaPagina();
                } else {   // Se Sucesso
                    // Routing uses exact matches: "DINHEIRO" opens the change screen, "PAGAMENTO
                    // ONLINE" opens the online form, and anything else opens the user-ID screen.
                    if (formapagto.equals("DINHEIRO")){
                        // Se Pagto Cash chamar Tela de Troco
                        Log.d("WSX","pagto cash " + formapagto);
                        Cash();
                    } else {
                        if (formapagto.equals("PAGAMENTO ONLINE")){
                            // Será aberta página de Forms Online
                            Log.d("WSX","pagto online " + formapagto);
                            EcomBuyBoxPagtoOnlineForm();
                        } else {
                            // Se outros chama Tela de ID do Usuário
                            Log.d("WSX","outro pagamento " + formapagto);
                            PedidoIdUser();
                        }
                    }
                }
            }
        }

    }

    /**
     * Reads "ri" and "ret_msg" from element 0 of "retorno"; a missing key throws and sets
     * erroconexao_atualizar.
     */
    private void JsonBuyBoxAtualizarLeitura(String url) {
        try {

            page = new GetHttp(url).page;

            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            //Retorna de array json
            JSONArray jArray = json.getJSONArray("retorno");
            JSONObject jObject = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();

            ret_info_atualizar = jObject.getString("ri");
            ret_msg_atualizar = jObject.getString("ret_msg");

            Log.d("WSx","JsonBuyBoxAtualizarLeitura ret_info_atualizar" + ret_info_atualizar );

        } catch (Exception e) {
            erroconexao_atualizar = "SIM";
            Log.d("WSx","Erro JsonBuyBoxAtualizarLeitura " + e.toString());
        }
    }

    /**
     * finish only marks this activity to close, so the startActivity call after it still runs from
     * this context and passes the buy box id on.
     */
    public void PedidoIdUser(){
        Log.d("WSX", "Finish");
        finish();
        try {
            Intent intent =new Intent(this,EcomBuyBoxPedidoIdUser.class);
            intent.setAction(android.content.Intent.ACTION_MAIN);
            intent.putExtra("buyboxid", buyboxid);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    public void Cash(){
        Log.d("WSX", "Finish");
        finish();
        try {
            Intent intent =new Intent(this,EcomFormaPagtoCash.class);
            intent.setAction(android.content.Intent.ACTION_MAIN);
            intent.putExtra("buyboxid", buyboxid);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    public void EcomBuyBoxPagtoOnlineForm(){
        Log.d("WSX", "Finish");
        finish();
        try {
            Intent intent =new Intent(this,EcomBuyBoxPagtoOnlineForm.class);
            intent.setAction(android.content.Intent.ACTION_MAIN);
            intent.putExtra("buyboxid", buyboxid);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * Unlike the other navigation methods, this one sends no buy box id.
     */
    public void EcomBuyBox(){
        Log.d("WSX", "Finish");
        finish();
        try {
            Intent intent =new Intent(this,EcomBuyBox.class);
            intent.setAction(android.content.Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * Back goes to the buy box screen, the same as tapping the "Voltar" row.
     */
    @Override
    public void onBackPressed() {
        Log.d("WSX", "Finish");
        finish();
        try {
            Intent intent =new Intent(this,EcomBuyBox.class);
            intent.setAction(android.content.Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + selectedValue+e);
        }
        return;
    }

    public void MensagemAlerta(String  titulo, String mensagem){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        alertDialogBuilder.setMessage(mensagem);
        // A null listener makes the button just close the dialog.
        alertDialogBuilder.setNeutralButton("ok",null);
        alertDialogBuilder.show();
    }

    public void MensagemAlertaVoltar(String  mensagem){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        alertDialogBuilder.setTitle("Aviso");
        alertDialogBuilder.setMessage(mensagem);
        alertDialogBuilder.setIcon(R.drawable.ecomalerta);

        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        // Confirming leaves through onBackPressed, which opens the buy box screen.
                        onBackPressed();
                    }
                });

        alertDialogBuilder.show();

    }
}
