/*
 * Shows a paged list of messages fetched from a web service and lets the user pause notifications
 * with a switch. onCreate reads the service base address from the local config table and the user
 * id from the login table, then Carregar builds a request URL with the current offset and runs
 * loadPageTask. That task's onPostExecute parses the JSON into parallel lists and either builds
 * the list view once (MontaPagina) or refreshes the adapter, and scrolling near the end calls
 * Carregar again for the next page. Tapping a row opens MensagensEditar, and onResume applies read
 * and replied flags found in temp_varios to a row. Toggling the switch sends its state through
 * MudarStatus.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mensagens extends Activity {

    /**
     * Shared by every query in this activity; each rawQuery replaces the previous cursor.
     */
    Cursor cursor;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null; //Banco de dados

    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null; //Banco


    /**
     * Base address of the web service, read from config in onCreate; it stays "" if that lookup
     * fails, and Carregar prefixes every list request with it.
     */
    String conexdb = "";

    /**
     * Parallel lists: index i in each describes the same message, and degenerateJSON appends to
     * all of them together; the adapter and click handlers read them by the same position.
     */
    ArrayList<String> autonum=new ArrayList<String>();
    ArrayList<String> ecuid=new ArrayList<String>();
    ArrayList<String> ecnome=new ArrayList<String>();
    ArrayList<String> comentario=new ArrayList<String>();
    ArrayList<String> lido=new ArrayList<String>();
    ArrayList<String> respondido=new ArrayList<String>();
    ArrayList<String> dia=new ArrayList<String>();
    ArrayList<String> horario=new ArrayList<String>();
    ArrayList<String> dataTxtArray = new ArrayList<String>();

    private ProgressDialog pd;
    private String URL_WS,page;
    /**
     * Result code of the last list fetch. It starts as "FAILURE", onPostExecute compares it
     * ignoring case with "Vazio" and "Failure", and onBackPressed compares it exactly with
     * "VAZIO".
     */
    String ret_info = "FAILURE";
    private ArrayAdapter<String> MyEcomadapter;
    /**
     * Index of the last tapped row, used by MensagensEditar and Opcao to read the parallel lists.
     */
    int posicao;

    int contador = 0;
    /**
     * "0" until MontaPagina first runs and sets it to "1"; after that, new pages only notify the
     * existing adapter.
     */
    String Listamontar ="0";
    /**
     * Page size, sent to the service as the promolines parameter.
     */
    String linesbuscar ="10";

    ImageButton buttonVoltarPadrao;

    String selectedValue ="";

    String msg="";

    String msgerrodebug="";

    /**
     * Unread count taken from the server's "mn" field; onResume lowers it by one when an unread
     * row is marked and stores it in temp_varios.
     */
    int msgsnaolidas = 0;

    Switch switchstatus;

    /**
     * Offset of the next page, taken from the last parsed row; ultimooffset keeps the value that
     * was in use before the latest parse.
     */
    String offset = "0";
    String ultimooffset ="0";
    String promolines ="0";
    String gsosuserid = "";
    int scrollcontador = 0;

    /**
     * "1" means notifications are paused; both JSON parsers overwrite it.
     */
    String pausarnotificacoes = "";
    String ret_info_pn = "";

    Context context = this;

    /**
     * 0 until AtualizarSwitch first syncs the switch, then 1, so the switch is set from server
     * data only once.
     */
    int switchatualizadoaoentrar = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensagens);

        Log.e("WSX ACTITIVY","********************* MENSAGENS (FLOW) *********************");

        setTitle("Carregando...");

        msgerrodebug = getResources().getString(R.string.msgerrodebug);


        // If the config table is missing or empty, the exception is only logged and conexdb stays
        // "".
        try{

            //BUSCAR CONEXDB
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

            cursor =  bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();

            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        }
        catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        }
        finally {
            bancodados.close();
        }



        pd = new ProgressDialog(Mensagens.this,R.style.EcomStyledDialog);

        Log.e("WSX ACTITIVY","********************* Mensagens (flow) *********************");

        if (msgerrodebug.equals("On")) {
            setTitle("Mensagens");
        }
        else {
            setTitle("MENSAGENS");
        }


        try {
            bancodados = this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

            // Clears the handoff row so the onResume that follows onCreate finds no pending flags
            // and does not touch the still-empty lists or the not-yet-created adapter.
            bancodados.execSQL("UPDATE temp_varios SET numero = 0,texto='',texto1=''");

        }
        finally {
            bancodados.close();
        }


        // The user id is taken only when login has exactly one row; otherwise gsosuserid stays "".
        try {

            //BUSCAR gsosuserid
            bancodadosusuario = this.openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null); //abrir banco de dados

            cursor = bancodadosusuario.rawQuery("SELECT free1 FROM login", null);
            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                gsosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }

        } catch (Exception e) {
            Log.e("WS", e.toString());
        }


        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonVoltarPadrao.setImageResource(R.drawable.arrowpreviousredpressed);
                Voltar();
            }
        });



        switchstatus = (Switch) findViewById(R.id.switchstatus);
        // The switch must be looked up before this call because the load's onPostExecute calls
        // AtualizarSwitch.
        Carregar();




    }

    /**
     * Applies a change left in temp_varios: numero is a list index, texto the new read flag and
     * texto1 the new replied flag. Example: numero 3, texto "1", texto1 "" with lido[3] "0" lowers
     * and stores the unread count, sets lido[3] to "1" and respondido[3] to "", clears the texts
     * and redraws the list.
     */
    public void onResume() {
        super.onResume();

        Log.d("WSX","resumindo, gera novamente a lista");

        try {
            bancodados = this.openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);

            cursor =  bancodados.rawQuery("SELECT numero,texto,texto1 FROM temp_varios", null);

            if (cursor.moveToFirst()) {

                int numero = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                String texto = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                String texto1 = cursor.getString(cursor.getColumnIndexOrThrow("texto1"));

                // Nothing changes unless at least one of the two flags is "1".
                if (texto.equals("1") || texto1.equals("1")) {

                    Log.d("WSX", " alterando celula como lido " + texto +" da celula " + numero);
                    Log.d("WSX", " alterando celula como respondido " + texto1 +" da celula " + numero);

                    if (lido.get(numero).equals("0")){
                        msgsnaolidas = msgsnaolidas - 1;
                        bancodados.execSQL("update temp_varios set msgsnaolidas="+msgsnaolidas);
                    }

                    lido.set(numero, texto);
                    respondido.set(numero, texto1);
                    // Clearing the texts keeps the same change from being applied again on the
                    // next resume.
                    bancodados.execSQL("UPDATE temp_varios SET texto='', texto1=''");

                    MyEcomadapter.notifyDataSetChanged();

                }
            }
        }
        finally {
            bancodados.close();
        }

    }

    /**
     * The adapter is built over the activity's own lists, so rows that degenerateJSON appends
     * later appear after notifyDataSetChanged.
     */
    public void MontaPagina(){

        Listamontar = "1";

        ListView feedlist = (ListView)findViewById(R.id.listfeed);
        MyEcomadapter = new MensagensAdapter(this,lido,respondido,ecnome,dataTxtArray);
        feedlist.setAdapter(MyEcomadapter);



        feedlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                posicao = position;

                // Rows with an empty id do not open the editor.
                if (!autonum.get(posicao).equals("")) {
                    MensagensEditar();
                }
            }
        });

        // Near the end of the list, requests the next page using the current offset; returning
        // true keeps the listener in its loading state until the list grows.
        feedlist.setOnScrollListener(new EndlessScrollListener(){

            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                Log.d("WSX", "wsx setOnScrollListener");

                Log.d("WSX", "wsx busca mais");

                Carregar();

                return true;
            }
        });

    }

    /**
     * Estimates full height as measured height times item count plus one divider per item; e.g.
     * height 100, 5 items and divider 2 give 510.
     */
    private int getListViewHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return list.getMeasuredHeight() * adapter.getCount() + adapter.getCount() * list.getDividerHeight();
    }

    //converte a resposta do servidor em listas
    private String degenerateJSON(String raw) {
        // Expects {"retorno":[...]} where element 0 carries ri and pn; only when ri is "SUCCESS"
        // is every element appended as a row. offset, promolines and mn are overwritten per
        // element, so the last row's values win, and on a JSONException the rows appended so far
        // stay in the lists.
        try {

            // Keeps the offset that this response was requested with.
            ultimooffset=offset;

            JSONObject json = new JSONObject(raw);
            JSONArray jarray = json.getJSONArray("retorno");
            ret_info=jarray.getJSONObject(0).getString("ri");
            pausarnotificacoes=jarray.getJSONObject(0).getString("pn");

            if (ret_info.equals("SUCCESS")) {

                for (int i = 0; i < jarray.length(); i++) {


                    msgsnaolidas = Integer.parseInt(jarray.getJSONObject(i).getString("mn"));

                    offset = jarray.getJSONObject(i).getString("offset");

                    promolines = jarray.getJSONObject(i).getString("promolines");

                    autonum.add(jarray.getJSONObject(i).getString("id"));
                    ecuid.add(jarray.getJSONObject(i).getString("id"));
                    ecnome.add(jarray.getJSONObject(i).getString("ecnome"));
                    comentario.add(jarray.getJSONObject(i).getString("txt"));
                    lido.add(jarray.getJSONObject(i).getString("li"));
                    respondido.add(jarray.getJSONObject(i).getString("re"));
                    dia.add(jarray.getJSONObject(i).getString("da"));
                    horario.add(jarray.getJSONObject(i).getString("h"));

                    contador++;
                    Log.d("WSX CONTADOR ", contador + "");


                    // For h "H" and da "D" this gives "<font color=#000000>H<br>D</font><br>" and
                    // then one more "<br>".
                    String dataTxt = "<font color=#000000>"+jarray.getJSONObject(i).getString("h")+"<br>"+jarray.getJSONObject(i).getString("da")+"</font><br>";
                    String dataTxt2 = dataTxt + "<br>";

                    dataTxtArray.add(dataTxt2);

                    Log.d("WSX ", dataTxt2);

                }

            }


            // Callers ignore the return value; results travel through the fields.
            return "null";


        } catch (JSONException je) {
            Log.d("WSX MENSAGENS", "erro no degenerateJSON "+je);


            return "null";
        }
    }

    @Override
    public void onBackPressed() {

        // When the last fetch reported "VAZIO" the activity finishes directly; otherwise the
        // default back handling runs.
        if (ret_info.equals("VAZIO")) {
            finish();

        }

        else {
            super.onBackPressed();
        }
    }

    /**
     * Builds detail text from dia and horario at posicao. The ALTERAR STATUS and + DETALHES
     * handlers have empty bodies, and the second setNeutralButton replaces the first, so VOLTAR is
     * the neutral button shown.
     */
    public void Opcao() {

        String detalhestxt = "" +
                "\n"+
                "Data Compra: "+dia.get(posicao)+"" +
                "\n"+
                ": "+horario.get(posicao)+")" +
                "\n";

        AlertDialog.Builder build = new AlertDialog.Builder(this, R.style.ConvStyledDialog);
        build.setTitle("DETALHES");
        build.setMessage(detalhestxt);

        build.setNegativeButton ("             ALTERAR STATUS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        build.setPositiveButton ("             + DETALHES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        build.setNeutralButton("              ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });
        build.setNeutralButton("             VOLTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });

        build.show();

    }

    /**
     * Pressing OK reloads the list from the first page through Reiniciar.
     */
    public void AvisoContinuar() {

        AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.ConvStyledDialog);
        ad.setMessage("VENDA CANCELADA");
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Reiniciar();

            }
        });
        ad.show();

    }


    /**
     * Shows only msgalerta, with an ok button that just dismisses the dialog.
     */
    public void MensagemAlerta(String titulo,String msgalerta) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.EcomStyledDialog);

        builder.setMessage(msgalerta);
        builder.setNeutralButton("ok", null);

        builder.show();

    }


    /**
     * Resets paging to the first page and clears the lists before reloading; Listamontar stays
     * "1", so the reload only notifies the existing adapter.
     */
    public void Reiniciar() {

        offset = "0";
        ultimooffset ="0";

        autonum.clear();
        ecnome.clear();
        comentario.clear();
        lido.clear();
        dia.clear();
        horario.clear();
        dataTxtArray.clear();


        Carregar();

    }

    /**
     * Example: conexdb "B/", gsosuserid "7" and offset "20" give
     * "B/services/ret_mensagens_flow.php?gsosuserid=7&offset=20&promolines=10". Each call starts a
     * new task.
     */
    public void Carregar() {

        //QUANTIDADE DE MENSAGENS
        String qtdmensagens = "&offset="+offset;

        //MONTAR URL WS
        URL_WS = conexdb + "services/ret_mensagens_flow.php?gsosuserid="+gsosuserid+qtdmensagens+"&promolines="+linesbuscar;

        Log.d("WSX", URL_WS);

        loadPageTask loadTask = new loadPageTask();
        loadTask.execute();
    }

    /**
     * Shows the progress dialog, fetches URL_WS on a background thread, then parses the reply and
     * updates the list on the main thread.
     */
    public class loadPageTask extends AsyncTask<String, Void, Void> {

        private String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.setMessage("Carregando Mensagens ...");
            Log.i("WSX MENSAGENS","********************* loadPageTask doInBackground(): "+URL_WS);
            pd.show();

        }

        @Override
        protected Void doInBackground(String... params) {

            response = GetUrl.getUrlContents(URL_WS);
            Log.i("WSX MENSAGENS","********************* loadPageTask doInBackground(): "+URL_WS);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(pd!=null) {
                pd.dismiss();
            }

            // Parsing must come first because AtualizarSwitch reads the pausarnotificacoes value
            // that the parser sets.
            degenerateJSON(response);

            AtualizarSwitch();

            if (ret_info.equalsIgnoreCase("Vazio")) {

                msg = "Voc\u00ea ainda n\u00e3o tem mensagens.";

                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

            }
            else {
                // If parsing fails before ri is read, ret_info keeps its previous value, so this
                // branch reflects the last value it held.
                if (ret_info.equalsIgnoreCase("Failure")) {

                    //FALHA NA BUSCA, NADA A MONTAR

                }
                else {

                    if (Listamontar.equals("0")){
                        Log.d("WSX >>>>> ","MONTAR");
                        MontaPagina();
                    }
                    else {
                        Log.d("WSX >>>>> ","NOTIFY");
                        MyEcomadapter.notifyDataSetChanged();
                    }
                }

            }
        }

    }

    /**
     * Opens the editor for the tapped row, passing its message id, its list index and the origin
     * "Home".
     */
    public void MensagensEditar(){

        Intent mensagenseditar = new Intent(this,MensagensEditar.class);
        mensagenseditar.setAction(Intent.ACTION_MAIN);
        mensagenseditar.putExtra("idmsg", autonum.get(posicao));
        mensagenseditar.putExtra("indexlista", posicao);
        mensagenseditar.putExtra("origem", "Home");
        startActivity(mensagenseditar);
    }

    /**
     * Shows msg as a warning and finishes the activity on OK.
     */
    public void AvisoVoltar() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setTitle("Aviso");
        builder.setMessage(msg);
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.show();
    }

    /**
     * Finishes this screen and starts Home.
     */
    public void Voltar() {

        finish();
        Intent intent = new Intent(this,Home.class);
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Sends the pause state "1" or "0" with the user id. On success it calls AtualizarSwitch,
     * which changes nothing after the first sync; on failure it shows a toast and leaves the
     * switch as the user set it.
     */
    public class MudarStatus extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            String pn = params[0];

            // Cleared first so that a reply that fails to parse counts as a failure in
            // onPostExecute.
            ret_info_pn = "";

            // Overwrites the shared URL_WS field that Carregar also sets.
            URL_WS = "http://www.servidor-mensagens.example/services/mensagens_status.php?pn="+pn+"&userid="+gsosuserid;

            String response = GetUrl.getUrlContents(URL_WS);
            Log.i("WSX MENSAGENS","********************* loadPageTask doInBackground(): "+URL_WS);
            degenerateJSONStatus(response);

            return pn;

        }

        @Override
        protected void onPostExecute(String result) {


            super.onPostExecute(result);

            if(ret_info_pn.equals("SUCCESS")){
                //PN MUDADO COM SUCESSO
                AtualizarSwitch();
            }
            else {
                //ERRO AO MUDAR
                Toast.makeText(context, "Houve um erro ao mudar a pausa, tente novamente", Toast.LENGTH_LONG).show();
            }


        }

    }

    /**
     * Reads only ri and pn from element 0 of "retorno"; on a JSONException it logs the error and
     * leaves both fields as they were.
     */
    private String degenerateJSONStatus(String raw) {
        try {

            JSONObject json = new JSONObject(raw);
            JSONArray jarray = json.getJSONArray("retorno");
            ret_info_pn=jarray.getJSONObject(0).getString("ri");
            pausarnotificacoes=jarray.getJSONObject(0).getString("pn");

            return "null";


        } catch (JSONException je) {
            Log.d("WSX MENSAGENS", "erro no degenerateJSONStatus "+je);


            return "null";
        }
    }

    /**
     * Sets the switch from pausarnotificacoes once and only then attaches the listener, so this
     * first setChecked sends no request.
     */
    private void AtualizarSwitch() {

        if (switchatualizadoaoentrar==0){

            Log.d("WSX MENSAGENS", "Atualizando switch pausarnotificacoes: "+pausarnotificacoes);

            switchatualizadoaoentrar = 1;

            if (pausarnotificacoes.equals("1")){
                switchstatus.setChecked(true);
            }
            else {
                switchstatus.setChecked(false);
            }
            AtivarEscutarSwitch();

        }

    }

    /**
     * Every toggle by the user starts a MudarStatus: "1" (pause) when checked, "0" when unchecked.
     */
    private void AtivarEscutarSwitch() {

        Log.d("WSX MENSAGENS", "Come\u00e7ando a escutar switch pausarnotificacoes");

        switchstatus.setOnCheckedChangeListener((button, isChecked) -> {

            //switch ligado pausa as notificacoes
            if (isChecked) {
                new MudarStatus().execute("1");

            }
            else{
                new MudarStatus().execute("0");

            }

        });

    }

    /**
     * Tracks list growth to request more rows: loading stays true until the item count rises past
     * the previous count, then a load fires once the unseen rows fall within visibleThreshold.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {


        private int visibleThreshold = 5;
        private int currentPage = 0;
        private int previousTotalItemCount = 0;
        private boolean loading = true;
        private int startingPageIndex = 0;

        public EndlessScrollListener() {}
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }
        public EndlessScrollListener(int visibleThreshold, int startPage) {
            this.visibleThreshold = visibleThreshold;
            this.startingPageIndex = startPage;
            this.currentPage = startPage;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            Log.d("WSX", "wsx onScroll");



            // A smaller count means the list was reset, so paging starts over from
            // startingPageIndex.
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) { this.loading = true; }
            }

            // Growth means the pending load has arrived: the loading state ends and the page count
            // advances.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }

            // Example: threshold 5, first visible 3, 7 visible, total 15 gives 3+7+5=15, which is
            // at least 15, so onLoadMore runs.
            if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount)) {
                loading = onLoadMore(currentPage + 1, totalItemCount);
                Log.d("WSX", "wsx onLoadMore");
            }


        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        public abstract boolean onLoadMore(int page, int totalItemsCount);

    }
}
