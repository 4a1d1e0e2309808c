/*
 * Re-creates a previous order in the local cart. It reads the server base address from the config
 * table of the MiveRio SQLite database, fetches the order from a web service on a background task
 * and, when the reply reports success, replaces the rows of pedido and pedido_item with records
 * parsed from two delimited text fields before opening the store screen. onCreate builds URL_WS
 * and starts TaskJson, whose doInBackground fills ret_info, txtpedido, txtpedidoitem and classe
 * through JSONFile and GetHttp. onPostExecute then reads those fields on the UI thread and chooses
 * between dbIntReverso and EcomAviso. Every navigation method finishes this activity except Sair,
 * and the back button does nothing.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EcomPedidoRepetir extends Activity {


    /**
     * Sent as the origem extra to EcomAvisoPlus, together with acaoseguinte as its acaoseguinte
     * extra.
     */
    String activity_origem = "EcomPedidoRepetir";
    String acaoseguinte = "Inicio";
    /**
     * lojaid is overwritten by each order record parsed in dbIntReverso, so later screens receive
     * the store of the last record. item is the int used by the button's UPDATE; inside
     * dbIntReverso it is shadowed by a local String of the same name.
     */
    int lojaid,item,ecomuserid;
    int pid;
    String pcodigo, dicaentrega;
    String erro;

    String classe = "",pedidoid,pedido,logado;
    String formapagto = "", sit,cli,msgerrodebug;
    String troco = "", userid;
    String formaentrega = "", msg,msgadm,msgaviso;
    int prazoentrega = 0;
    String sms = "";
    String docnotafiscal = "";
    Button button;
    String nomebanco = "MiveRio";
    SQLiteDatabase bancodados = null;
    Cursor cursor;

    //Variavel do WebService
    String txtpedido="", txtpedidoitem = "";
    /**
     * Base address read from config in onCreate. It stays empty when that query fails, and URL_WS
     * is then only the relative service path.
     */
    String conexdb = "";
    /**
     * Starts as Failure, so onPostExecute shows the warning unless JSONFile reads exactly Success
     * from the reply.
     */
    String ret_info = "Failure";
    /**
     * Raw response body. GetHttp leaves it empty on any network error, which makes the JSON
     * parsing in JSONFile throw and report Failure.
     */
    private String page;
    private String URL_WS;

    protected TextView Texto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecompedidorepetir);

        Log.e("WSX ACTITIVY", "********************* ECOMPEDIDOREPETIR");
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        try {

            // The database is opened only for this lookup and closed in finally, and only the
            // first row of config is read.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception erro) {
            Log.d("WSX", "Erro ao buscar CONEXDB");

        } finally {
            bancodados.close();
        }

        // Recupera parametros
        Intent callint = getIntent();
        // If the caller sent no pedidoid extra this is null, and string concatenation then puts
        // the text null into the query string.
        pedido = callint.getStringExtra("pedidoid");

        // Funcão para criar evento no botão
        addListenerOnButton();

        // Faz processamento
        URL_WS = conexdb + "services/ecom/ret_pedido_repetir.php?pedido=" + pedido;
        Log.d("WSX", URL_WS);
        // The request runs off the UI thread, so onCreate returns at once and the result is
        // handled in TaskJson.onPostExecute.
        new TaskJson().execute();

    }


    //Acão do botão
    public void addListenerOnButton() {

        button = (Button) findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    // item is concatenated as an int, so every pedido row whose item column equals
                    // the field's current value is closed. Any SQL failure goes to EcomAviso
                    // instead of Sair.
                    bancodados.execSQL("UPDATE pedido set status='fechado' WHERE item="+item);

                    Sair();

                } catch (Exception erro) {
                    EcomAviso();
                } finally {
                    bancodados.close();
                }

            }

        });

    }

    // Faz as chamadas na activity
    public void EcomPedidoConfirmar() {
        // Encerra para não ficar na pilha
        finish();
        // finish only schedules the close, so this instance is still a valid Context for starting
        // the next screen. The pedidoid extra comes from the pedidoid field, not from the pedido
        // value read in onCreate.
        try {

            Intent usrint = new Intent(this, EcomPedidoConfirmar.class);
            usrint.setAction(Intent.ACTION_MAIN);
            usrint.putExtra("pedidoid", pedidoid);
            usrint.putExtra("lojaid", lojaid);
            usrint.putExtra("contador", 0);
            startActivity(usrint);

        } catch (Exception erro) {
            MensagemAlerta("Erro", "Erro ao abrir." + erro);
        }
    }

    // Faz as chamadas na activity
    public void Sair() {
        // Unlike the other navigation methods, this one does not call finish, so this screen stays
        // on the back stack beneath EcomPedidoEnviar.
        try {

            Intent usrint = new Intent(this, EcomPedidoEnviar.class);
            usrint.setAction(Intent.ACTION_MAIN);
            usrint.putExtra("lojaid", lojaid);
            usrint.putExtra("userid", userid);
            startActivity(usrint);

        } catch (Exception erro) {
            MensagemAlerta("Erro", "Erro ao abrir." + erro);
        }
    }


    // Chama função de recuperação
    public void run_busca_remoto() {
                       // Called from TaskJson.doInBackground. JSONFile catches its own exceptions,
                       // so this catch only logs whatever still escapes.
                       try {
                            JSONFile(URL_WS);
                        } catch (Exception e) {
                            Log.e("WSx", e.toString());
                        }
    }

 // Faz tratamento dos dados JSON retornados
    private void JSONFile(String url) {

        try {
            // GetHttp performs a blocking request inside its constructor, which is why this method
            // runs on the background thread.
            page = new GetHttp(url).page;

            //Criando Arrays JSON para ler os dados
            JSONArray arrayback = ((JSONObject) new JSONTokener(page).nextValue()).getJSONArray("retorno");
            // The reply must be an object whose retorno array holds, as its first element, a
            // string that is itself JSON, so that string is tokenized a second time to reach
            // ret_info and the order texts.
            JSONObject jsonretorno = (JSONObject) new JSONTokener(arrayback.getString(0)).nextValue();

            // Traz parametro de retorno
            ret_info = jsonretorno.getString("ret_info");

            // Dados do pedido
            txtpedido = jsonretorno.getString("txtpedido");
            // txtpedido and txtpedidoitem carry the order and item records in the dash and
            // exclamation delimited text that dbIntReverso splits, and EntrarLoja forwards classe
            // to Ecom.
            txtpedidoitem = jsonretorno.getString("txtpedidoitem");
            classe = jsonretorno.getString("classe");

            Log.d("WSX", "ret_info: " + ret_info);
            Log.d("WSX", "txtpedido: " + txtpedido);
            Log.d("WSX", "txtpedidoitem: " + txtpedidoitem);

            Log.d("WS", "Sincronizado com sucesso");


        } catch (Exception e) {
            // A missing key, a malformed reply or an empty page all land here. ret_info is reset
            // so onPostExecute takes the warning path, and msgadm carries the exception text.
            this.ret_info = "Failure";
            this.msg = "Houve um erro ao consultar o banco de dados.";
            this.msgadm = "Erro Json " + e.toString();
        }

    }


    // Trata dados para inserir,
    public void dbIntReverso() {

        try {

            // Both tables are emptied before any insert and no transaction is used, so a failure
            // partway leaves them empty or partly filled.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            bancodados.execSQL("DELETE FROM pedido");
            bancodados.execSQL("DELETE FROM pedido_item");

            //Var para separar as Linhas
            String[] line;
            // Index 0 of line is never filled because inua is incremented before use. The array
            // is sized from the order text, so every record fits.
            int inua = 0, c, ip, ipi, z, k, flinha = 0;
            line = new String[this.txtpedido.length() + 1];

            //percorrendo linhas
            inua = 0;
            c = this.txtpedido.length();
            Log.d("WSX", "comp " + c);
            // A record runs from the character after the most recent '-' up to the next '!'. If no
            // '-' has appeared yet, flinha is 0 and the record starts at index 1. The appended ';'
            // terminates the last field like the others. Example: '-X;7;42!' yields line[1] =
            // 'X;7;42;'.
            for (ip = 0; ip < c; ip++) {
                String fim;
                //Procurando fim da linha
                fim = txtpedido.substring(ip, ip + 1);
                if (fim.equals("-")) {
                    flinha = ip;
                }
                if (fim.equals("!")) {
                    // adiciona conteúdo ao array
                    inua = inua + 1;
                    line[inua] = this.txtpedido.substring(flinha + 1, ip);
                    line[inua] = line[inua] + ";";
                    Log.d("WSX", "line " + inua + "=" + line[inua]);

                }
            }
            //Var para separar colunas
            int ini, zi;
            String fi, item, sql, tam, camponovo;

            //percorrendo linhas
            for (k = 1; k <= inua; k++) {

                Log.d("WSX", "tratando line " + k + "=" + line[k]);
                ini = 0;
                camponovo = "";
                item = "";
                zi = 0;
                List<Object> valores = new ArrayList<Object>();
                tam = line[k];
                z = tam.length();
                Log.d("WSX", "comp " + z);
                for (ipi = 0; ipi < z; ipi++) {
                    //Procurando fim da coluna
                    fi = line[k];
                    fi = fi.substring(ipi, ipi + 1);
                    if (fi.equals(";")) {
                        zi = zi + 1;
                        if (zi == 1) {
                            ini = ipi + 1;
                        }
                        if (zi == 2) {
                            item = line[k].substring(ini, ipi);
                            camponovo = "?,";
                            valores.add(valorNumerico(item));
                            // The first bound value is also parsed as the store id. A non-integer
                            // here throws and sends the whole import to the warning screen.
                            lojaid = Integer.parseInt(item);
                            ini = ipi + 1;
                        }
                        if (zi == 3) {
                            item = line[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(valorNumerico(item));
                            ini = ipi + 1;
                        }
                        if (zi == 4) {
                            item = line[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                        if (zi == 5) {
                            item = line[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                        if (zi == 6) {
                            item = line[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                        if (zi == 7) {
                            item = line[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                        if (zi == 8) {
                            item = line[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                        if (zi == 9) {
                            item = line[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(valorNumerico(item));
                            ini = ipi + 1;
                        }
                        if (zi == 10) {
                            item = line[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                        if (zi == 11) {
                            item = line[k].substring(ini, ipi);
                            camponovo = camponovo + "?)";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                    }
                }

                //Insere no banco
                sql = "INSERT INTO pedido (status,lojaid,item,nome, descricao,produtoid,complemento,valor,quantidade,codigo,obs ) values ('fechado'," + camponovo;
                Log.d("WSX", "sql final " + sql + " " + valores);
                bancodados.execSQL(sql, valores.toArray());
            }


            // ****** INICIA ITENS

            //Var para separar as Linhas
            int inui = 0;
            String[] lineit;
            // Sized from the item text, so every item record fits.
            lineit = new String[this.txtpedidoitem.length() + 1];


            //percorrendo linhas
            inui = 0;
            // flinha is reset so the item text is split by the same rules, independently of where
            // the last '-' of the order text was.
            flinha = 0;
            c = this.txtpedidoitem.length();
            Log.d("WSX", "comp " + c);
            for (ip = 0; ip < c; ip++) {
                String fim;


                //Procurando fim da linha
                fim = txtpedidoitem.substring(ip, ip + 1);
                if (fim.equals("-")) {
                    flinha = ip;
                }
                if (fim.equals("!")) {
                    // adiciona conteúdo ao array
                    inui = inui + 1;
                    lineit[inui] = this.txtpedidoitem.substring(flinha + 1, ip);
                    lineit[inui] = lineit[inui] + ";";
                    Log.d("WSX", "line " + inui + "=" + lineit[inui]);
                }
            }
            //percorrendo linhas
            for (k = 1; k <= inui; k++) {

                Log.d("WSX", "tratando line " + k + "=" + lineit[k]);
                ini = 0;
                camponovo = "";
                item = "";
                zi = 0;
                List<Object> valores = new ArrayList<Object>();
                tam = lineit[k];
                z = tam.length();
                Log.d("WSX", "comp " + z);
                for (ipi = 0; ipi < z; ipi++) {
                    //Procurando fim da coluna
                    fi = lineit[k];
                    fi = fi.substring(ipi, ipi + 1);
                    if (fi.equals(";")) {
                        zi = zi + 1;
                        if (zi == 1) {
                            ini = ipi + 1;
                        }
                        if (zi == 2) {
                            item = lineit[k].substring(ini, ipi);
                            camponovo = "?,";
                            valores.add(valorNumerico(item));
                            ini = ipi + 1;
                        }
                        if (zi == 3) {
                            item = lineit[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(valorNumerico(item));
                            ini = ipi + 1;
                        }
                        if (zi == 4) {
                            item = lineit[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(valorNumerico(item));
                            ini = ipi + 1;
                        }
                        if (zi == 5) {
                            item = lineit[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                        if (zi == 6) {
                            item = lineit[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                        if (zi == 7) {
                            item = lineit[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                        if (zi == 8) {
                            item = lineit[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                        if (zi == 9) {
                            item = lineit[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                        if (zi == 10) {
                            item = lineit[k].substring(ini, ipi);
                            camponovo = camponovo + "?,";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                        if (zi == 11) {
                            item = lineit[k].substring(ini, ipi);
                            camponovo = camponovo + "?)";
                            valores.add(item);
                            ini = ipi + 1;
                        }
                    }
                }

                //Insere no banco
                sql = "INSERT INTO pedido_item (lojaid,item,item_opcao,descricao, produtoid,complemento,valor,codigo,obs,nome) values (" + camponovo;
                Log.d("WSX", "sql final " + sql + " " + valores);
                bancodados.execSQL(sql, valores.toArray());
            }

            // Reached only after every order and item row was inserted. The catch below handles a
            // failure from any loop, and finally closes the database after EntrarLoja has started
            // Ecom.
            EntrarLoja();

        } catch (Exception erro) {
                Log.d("WSX", "Erro " + erro.toString());
                msgaviso = "Não foi possível recuperar ítens do seu pedido.";
                msgadm = "Erro " + erro.toString();
                EcomAviso();
        } finally {
                bancodados.close();
        }

    }


    /**
     * Lets SQLite receive numbers instead of text where a field looks numeric. It tries a Long,
     * then a Double, and otherwise returns the string unchanged. Examples: '42' gives 42L, ' 30.5
     * ' gives 30.5, and 'abc' or '' come back as given. Only the parse attempts use the trimmed
     * text.
     */
    private Object valorNumerico(String valor) {
        try {
            return Long.valueOf(valor.trim());
        } catch (NumberFormatException e) {
        }
        try {
            return Double.valueOf(valor.trim());
        } catch (NumberFormatException e) {
        }
        return valor;
    }

    /**
     * Maps accented Latin letters to their base letters and rewrites a few tokens for a URL query.
     * Order matters: the acute accent becomes a space before spaces become %20. Example: 'Pão,
     * café' becomes 'Pao.%20cafe'. Only the bold tag spellings listed are removed, and <br>
     * becomes the marker iBRi.
     */
    public String RemoveAcentos(String str) {
        str = str.replaceAll("[ÀÁÂÃÄ]", "A");
        str = str.replaceAll("[àáâãä]", "a");
        str = str.replaceAll("[ÈÉÊË]", "E");
        str = str.replaceAll("[èéêë]", "e");
        str = str.replaceAll("[ÌÍÎÏ]", "I");
        str = str.replaceAll("[ìíîï]", "i");
        str = str.replaceAll("[ÒÓÔÕÖ]", "O");
        str = str.replaceAll("[òóôõö]", "o");
        str = str.replaceAll("[ÙÚÛÜ]", "U");
        str = str.replaceAll("[ùúûü]", "u");
        str = str.replaceAll("[Ç]", "C");
        str = str.replaceAll("[ç]", "c");
        str = str.replaceAll("[Ñ]", "N");
        str = str.replaceAll("[ñ]", "n");
        str = str.replaceAll("´", " ");
        str = str.replaceAll(" ", "%20");
        str = str.replaceAll(",", ".");
        str = str.replaceAll("<B>", "");
        str = str.replaceAll("</B>", "");
        str = str.replaceAll("<b>", "");
        str = str.replaceAll("</b>", "");
        str = str.replaceAll("<br>", "iBRi");

        return str;
    }

    // Faz as chamadas na activity

    public void EntrarLoja() {
        // Encerra para não ficar na pilha
        finish();

        // lojaid is the store of the last order record parsed, and origem tells Ecom it was opened
        // from a repeated order.
        Intent intent = new Intent(this, Ecom.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("lojaid", lojaid);
        intent.putExtra("origem", "repetir_pedido");
        intent.putExtra("cadastro_nome", "");
        intent.putExtra("classe", this.classe);
        intent.putExtra("produtoid", 0);
        startActivity(intent);


    }

    // Faz as chamadas na activity

    public void EcomAviso() {
        try {

            // Encerra para não ficar na pilha
            finish();

            // Used on every failure path. msgaviso holds the user message and msgadm the technical
            // detail. msgadm is still null when the reply merely lacked Success without an
            // exception, and msgaviso is null on the button's failure path.
            Intent intent = new Intent(this, EcomAvisoPlus.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("msg", this.msgaviso);
            intent.putExtra("msgadm", this.msgadm);
            intent.putExtra("acaoseguinte", acaoseguinte);
            intent.putExtra("origem", activity_origem);
            intent.putExtra("lojaid", lojaid);
            startActivity(intent);

        } catch (Exception erro) {
            MensagemAlerta("Erro", "Erro ao abrir." + erro);
        }
    }

    // Mensagem de alerta

    public void MensagemAlerta(String titulo, String mensagem) {
        // Mensagem de alerta
        AlertDialog.Builder alertSite = new AlertDialog.Builder(EcomPedidoRepetir.this, R.style.EcomStyledDialog);
        alertSite.setMessage(mensagem);

        alertSite.setNeutralButton("ok", null);
        alertSite.show();
    }

    // Chama função de recuperação

    private class TaskJson extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs on a worker thread and only fills fields; onPostExecute reads them afterwards
            // on the UI thread.
            run_busca_remoto();
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

                            // Only the exact text Success starts the local import. Any other
                            // value, including the default Failure, shows the warning.
                            if (ret_info.equals("Success")) {
                                dbIntReverso();
                            } else {
                                msgaviso = "Não foi possível recuperar ítens do seu pedido.";
                                EcomAviso();
                            }

        }
    }

    // Faz conexão e recuperação do WEB SERVICE

    class GetHttp {
        /**
         * Stays empty if the request or the read fails, because the constructor logs its errors
         * instead of throwing them.
         */
        public String page = "";

        // Construtor
        public GetHttp(String url) throws Exception {
            BufferedReader in = null;
            try {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent", "android");
                HttpGet request = new HttpGet();
                // Configura os headers
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Usando separador do sistema
                String NL = System.getProperty("line.separator");

                Log.d("GetHttp", "Iniciando leitura de buffer.");

                // Each line is appended with the platform line separator, so the body keeps its
                // line breaks. The whole buffer so far is logged after each line.
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                    Log.d("GetHttp", sb.toString());
                }
                in.close();

                Log.d("GetHttp", "Leitura de buffer finalizada");

                page = sb.toString();
            } catch (Exception e) {
                Log.e("GetHttp", e.toString());
            } finally {
                // Desaloca variaveis
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException er) {
                        Log.e("GetHttp", er.toString());
                    }
                }

            }
        }

    }

    /**
     * Left empty, so pressing back does nothing. The user leaves only through the button or the
     * automatic navigation.
     */
    @Override
    public void onBackPressed() {
        // Nada, para nao sair com o botao voltar.
    }
}
