/*
 * Shows the purchases on one invoice period, fetched from a remote service, as a list with a
 * period header row and a total footer row, and lets the user step to the next or previous period.
 * onCreate reads the service base URL and the user's identifiers from two local SQLite databases,
 * then calls Carregar, which builds the query URL and starts loadPageTask. The task fetches and
 * parses the JSON in the background through run_busca_remoto, JSONFile and GetHttp, filling the
 * parallel row lists. Back on the UI thread it shows an error or a notice, or binds the lists
 * through MontaPagina. The period buttons set move and call Reiniciar, which clears the lists and
 * repeats the same cycle.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConsultaComprasFatura extends Activity {

    Cursor cursor;
    ListView listview;
    String msgaviso, msgerrodebug, msgadm;

    /**
     * URL_WS is built by Carregar and read later on the background thread by run_busca_remoto, so
     * Carregar must run before each task is started.
     */
    private String page,URL_WS;
    private ProgressDialog pd;
    private ArrayAdapter<String> adapter;

    /**
     * These lists are index-aligned: every row, including the header and footer, adds exactly one
     * entry to each list, so a list position means the same row in all of them.
     */
    ArrayList<String> dataAutonumArray = new ArrayList<String>();
    ArrayList<String> dataDataArray = new ArrayList<String>();
    ArrayList<String> dataNomeArray = new ArrayList<String>();
    ArrayList<String> dataAtividadeArray = new ArrayList<String>();
    ArrayList<String> dataLojaidArray = new ArrayList<String>();
    ArrayList<String> dataValorArray = new ArrayList<String>();
    ArrayList<String> dataParcelasArray = new ArrayList<String>();
    ArrayList<String> dataValorDescontoArray = new ArrayList<String>();
    ArrayList<String> dataTxtArray = new ArrayList<String>();

    String nomebancousuario ="Usuario";
    String userid;

    String cli;
    SQLiteDatabase bancodadosusuario = null;

    int  posicao;

    int contador=0;

    /**
     * Listamontar stays "0" in this class, so each completed load rebuilds the list through
     * MontaPagina; linesbuscar is sent as the promolines query parameter.
     */
    String Listamontar = "0", linesbuscar = "99999", filtro = "";
    String selectedValue = "" ,msg = "", codigo = "", entidade_id = "";
    /**
     * erroconexao and ret_info are written on the background thread and read in onPostExecute;
     * ret_info starts as "Failure" so a response without a valid header is treated as having no
     * entries.
     */
    String ret_info = "Failure", erroconexao = "NAO", urlasp = "";
    String offset = "0", ultimooffset = "0", promolines = "0";
    /**
     * data_inicio and data_fim start empty, so the first request asks for a period without bounds,
     * with move "1".
     */
    String valor_total = "", data_inicio = "", data_fim = "",move = "1";
    String fatura_periodo_br = "";

    int scrollcontador=0;

    String nomebanco ="MiveRio";
    SQLiteDatabase bancodados = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.consultacomprasfatura);
        this.setTitle("Carregando...");

        msgerrodebug= getResources().getString(R.string.msgerrodebug);

        try {
            // The base URL comes from the config table; if that read fails, urlasp stays empty and
            // the service path in Carregar is used on its own.
            bancodados = this.openOrCreateDatabase(nomebanco, android.content.Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select urlasp from config", null);
            cursor.moveToFirst();
            this.urlasp = cursor.getString(cursor.getColumnIndexOrThrow("urlasp"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar urlasp");
        } finally {
            bancodados.close();
        }

        pd = new ProgressDialog(this,R.style.EcomStyledDialog);

        Log.d("WSX ACTITIVY","********************* ConsultaComprasFatura");

        if (msgerrodebug.equals("On")){
            this.setTitle("consulta Compras fatura");
        }else{
            this.setTitle("FATURA");
        }

        try {
            bancodadosusuario = this.openOrCreateDatabase(nomebancousuario, android.content.Context.MODE_PRIVATE,null);
            // The first login row supplies codigo and entidade_id, both sent with every request;
            // free1 is kept as userid.
            cursor = bancodadosusuario.rawQuery("select codigo,free1,entidade_id from login", null);
            if (cursor.getCount() == 0) {
                MensagemAlerta("Erro","Houve um erro ao consultar seu cadastro.");
            } else {
                cursor.moveToFirst();
            }

            userid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            codigo = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
            entidade_id = cursor.getString(cursor.getColumnIndexOrThrow("entidade_id"));

            bancodadosusuario.close();
        } catch (Exception error) {
            MensagemAlerta("Erro","Não foi possível verificar a forma de pagamento.");
        } finally {
            bancodadosusuario.close();
        }

        // Loading starts only after codigo, entidade_id and urlasp are set, because Carregar puts
        // them into the URL at once.
        Carregar();
    }

    public void MontaPagina () {

        ListView listview = (ListView) findViewById(R.id.listfeed);

        // The adapter gets three of the lists: names, discounted values and installments, which
        // hold the visible text of each row.
        AdapterConsultaComprasFatura adapter = new AdapterConsultaComprasFatura(this, dataNomeArray, dataValorDescontoArray, dataParcelasArray);

        listview.setAdapter(adapter);


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConsultaComprasFatura.this.posicao = position;
                // The header and footer rows carry an empty authorization number, so taps on them
                // open no details; with three purchases, positions 0 and 4 are ignored.
                if (!dataAutonumArray.get(posicao).equals("")) {
                    Opcao();
                }
            }
        });

        FloatingActionButton btfatura = (FloatingActionButton) findViewById(R.id.bt_faturaproxima);

        btfatura.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // move "1" asks the service for the period after the
                                            // one in data_inicio and data_fim; the other button
                                            // sends "0" for the one before.
                                            move = "1";
                                            Reiniciar();
                                        }
                                    }
        );

        FloatingActionButton bt_faturaanterior = (FloatingActionButton) findViewById(R.id.bt_faturaanterior);

        bt_faturaanterior.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     move = "0";
                                                     Reiniciar();
                                                 }
                                             }
        );
  }

    /**
     * Runs on the AsyncTask worker thread, so it must not touch views; it only fills fields that
     * onPostExecute reads afterwards.
     */
    public void run_busca_remoto() {
        JSONFile(URL_WS);
    }

    private void JSONFile(String url) {

        try {

            // Reset before each request so a failure from an earlier load does not hide a
            // successful one.
            erroconexao = "NAO";

            ultimooffset = offset;

            GetHttp gethttp = new GetHttp(url);
            // If the request failed, GetHttp leaves page as an empty string, parsing then throws,
            // and the catch below sets erroconexao to "SIM".
            page = gethttp.page;

            JSONTokener jsonParser = new JSONTokener(page);
            JSONObject response2 = (JSONObject) jsonParser.nextValue();
            // The response is an object whose "retorno" array holds each entry as a JSON string,
            // which is why every element is parsed again with its own tokener.
            JSONArray jArray = response2.getJSONArray("retorno");
            JSONTokener jsonParser2 = new JSONTokener(jArray.getString(0));
            JSONObject cabecalho = (JSONObject) jsonParser2.nextValue();

            // The period is taken from the first element and only replaces the stored bounds when
            // data_inicio is not empty; otherwise the previous period is kept and sent with the
            // next request.
            if (!cabecalho.getString("data_inicio").equals("")){
                 data_inicio = cabecalho.getString("data_inicio");
                 data_fim = cabecalho.getString("data_fim");
                 fatura_periodo_br = cabecalho.getString("inicio_br")+" - "+cabecalho.getString("fim_br");
            }

            Log.d("WSX fatura inicio/fim ", data_inicio + "/" + data_fim );

            ret_info = cabecalho.getString("ri");

            // A header row is added before the purchases, so with n purchases each list grows by n
            // + 2 entries.
            if (ret_info.equals("Success")) {

                    // linha de cabeçalho com o período, sem autorização (não clicável)
                    dataNomeArray.add("Período:<br>"+fatura_periodo_br);
                    dataDataArray.add("");
                    dataAutonumArray.add("");
                    dataAtividadeArray.add("");
                    dataLojaidArray.add("");
                    dataValorArray.add("");
                    dataParcelasArray.add("");
                    dataValorDescontoArray.add("");
                    dataTxtArray.add("Período\n"+fatura_periodo_br);

                    Log.d("WSX ret info", ret_info);
                    String text = "";

                    Log.d("WSX", "lenght: " + jArray.length());

                    // Each element overwrites offset, promolines and valor_total, so after the
                    // loop they hold the values of the last element.
                    for (int i = 0; i < jArray.length(); i++) {
                        jsonParser2 = new JSONTokener(jArray.getString(i));
                        JSONObject jObji = (JSONObject) jsonParser2.nextValue();

                        offset = jObji.getString("offset");
                        promolines = jObji.getString("promolines");
                        dataAutonumArray.add(jObji.getString("autonum"));
                        dataDataArray.add(jObji.getString("data"));
                        dataNomeArray.add(jObji.getString("nome"));
                        dataAtividadeArray.add(jObji.getString("atividade"));
                        dataLojaidArray.add(jObji.getString("lojaid"));
                        dataValorArray.add(jObji.getString("valor"));
                        dataParcelasArray.add(jObji.getString("parcelas"));
                        dataValorDescontoArray.add(jObji.getString("valordesconto"));
                        // contador is not reset by Reiniciar, so it counts every row parsed since
                        // the activity was created.
                        contador++;
                        valor_total = jObji.getString("valortotal");
                        Log.d("WSX CONTADOR ", "" + contador);

                        text = jObji.getString("nome")+"\n"+jObji.getString("valordesconto")+"  ("+jObji.getString("parcelas")+")";
                        dataTxtArray.add(text);
                        Log.d("WSX ", text);
                    }

                // linha de rodapé com o valor total, sem autorização (não clicável)
                dataNomeArray.add("Valor Total: "+valor_total);
                dataDataArray.add("");
                dataAutonumArray.add("");
                dataAtividadeArray.add("");
                dataLojaidArray.add("");
                dataValorArray.add("");
                dataParcelasArray.add("");
                dataValorDescontoArray.add("");
                text = "Valor Total: "+valor_total;
                dataTxtArray.add(text);

            } else {
                // A non-"Success" reply adds no rows; onPostExecute then sees ret_info and shows
                // the no-entries notice.
                scrollcontador=scrollcontador+1;
                Log.d("WSX","wsx failure");
            }

        } catch (Exception e) {
            Log.d("WSX erro json ", e.toString());

            // A parse or network error leaves whatever rows were already added in the lists;
            // onPostExecute reports this case before checking ret_info.
            erroconexao = "SIM";
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds the details text from the entries at posicao in each parallel list, which
     * MontaPagina's click listener sets just before calling this.
     */
    public void Opcao() {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this,R.style.ConvStyledDialog);

        alerta.setTitle("DETALHES");

        String detalhes;

        detalhes  = ("Autorização: " + dataAutonumArray.get(posicao) + "\n" +
                     "Valor Compra: " + dataValorArray.get(posicao) + "\n" +
                     "Data Compra: " + dataDataArray.get(posicao) + "\n\n" +
                     "Parcela " + dataParcelasArray.get(posicao) + "\n\n"
                     +"Lojista: " + dataNomeArray.get(posicao) + "-Cód." +dataLojaidArray.get(posicao)+"\n"+
                     "("+dataAtividadeArray.get(posicao) + ")\n");

        alerta.setMessage(detalhes);

        alerta.setNegativeButton("OK", new DialogInterface.OnClickListener() {

                    @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        alerta.show();
    }



    /**
     * Shows a cancellation notice whose OK button reloads the current period from the start
     * through Reiniciar.
     */
    public void AvisoContinuar(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.ConvStyledDialog);
                dialog.setMessage("VENDA CANCELADA");

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {

                                Reiniciar();

                            }

                         });

            dialog.show();
     }

    /**
     * The neutral button has no listener, so pressing it only closes the dialog.
     */
    public void MensagemAlerta(String titulo, String msg) {
            AlertDialog.Builder a = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
            a.setTitle(titulo);
            a.setMessage(msg);

            a.setNeutralButton("ok", null);
            a.show();
      }

     /**
      * Shows the text in msg and closes the activity on OK; loadPageTask sets msg right before
      * calling it.
      */
     public void AvisoVoltar(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.EcomStyledDialog);
        dialog.setTitle("Aviso");
        dialog.setMessage(msg);
                dialog.setIcon(R.drawable.ecomalerta);

             dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                                finish();
                            }

                         });

            dialog.show();
     }

    /**
     * Clearing every list before loading is needed because JSONFile appends; without it the new
     * period's rows would follow the old ones. data_inicio and data_fim are kept so move is
     * applied relative to the period on screen.
     */
    public void Reiniciar(){
        offset = "0" ;
        ultimooffset = "0";
        dataAutonumArray.clear();
        dataDataArray.clear();
        dataNomeArray.clear();
        dataAtividadeArray.clear();
        dataLojaidArray.clear();
        dataValorArray.clear();
        dataParcelasArray.clear();
        dataValorDescontoArray.clear();
        dataTxtArray.clear();
        Carregar();
    }

    public void Carregar() {
        // The query carries the user code, offset, entity, line count, the current period bounds
        // and the move direction, joined with no URL encoding.
        String finalURL = "codigo="+codigo;

        finalURL = finalURL +"&offset="+offset;
        finalURL = finalURL +"&entidade="+entidade_id;
        finalURL = finalURL +"&promolines="+linesbuscar;
        finalURL = finalURL +"&inicio="+data_inicio;
        finalURL = finalURL +"&fim="+data_fim;
        finalURL = finalURL +"&move="+move;

        URL_WS = urlasp+"services/convenios/comandos/consulta_compras_fatura.asp?" +finalURL;
        Log.d("WSX", URL_WS);

        // A new task instance is created each time, since an AsyncTask can only be executed once.
        new loadPageTask().execute();
   }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the progress dialog is shown before the fetch and dismissed after it.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Carregando Dados ...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            run_busca_remoto();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
                if (pd != null) {
                    pd.dismiss();
                }

            // The checks run in order: connection or parse error first, then no entries, then
            // showing the list.
            if (erroconexao.equals("SIM")) {
                MensagemAlerta("Aviso","Houve um erro ao consultar o banco de dados.");
            }else if (ret_info.equals("Failure")) {
                    msg = "Não há lançamentos.";
                    AvisoVoltar();
                }else  if (Listamontar.equals("0")) {
                        MontaPagina();
                     } else {
                        adapter.notifyDataSetChanged();
                     }
        }
    }

    class GetHttp{
        public String page="";
        /**
         * The constructor performs the whole GET synchronously, so it must be called off the UI
         * thread; any failure is logged and page stays "".
         */
        public GetHttp(String _url) throws Exception {
            BufferedReader in = null;

            try {

                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                HttpGet httpget = new HttpGet();
                httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
                httpget.setURI(new URI(_url));
                HttpResponse httpResponse = null;
                httpResponse = client.execute(httpget);

                in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Each line is appended with the platform line separator because readLine strips
                // the original line endings.
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp","Iniciando leitura de buffer.");

                while ((line = in.readLine()) != null){

                    sb.append(line + NL);
                    Log.d("GetHttp",sb.toString());

                }

                in.close();
                Log.d("GetHttp","Leitura de buffer finalizada");
                page = sb.toString();

            } catch (Exception e) {
                Log.e("GetHttp",e.toString());
            }
            finally {
                // Closes the reader again if the normal close was skipped by an exception; a close
                // error here is only logged.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                        Log.e("GetHttp",e1.toString());
                    }
                }
            }

        }
    }
}
