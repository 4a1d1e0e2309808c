/*
 * Reviews an order before payment by chaining steps through shared fields. onCreate reads the
 * recheck flag and the base server URL, then BuscaDados drops any open order, loads store settings
 * and starts JsonPedidoCheckTask to fetch store status, user and delivery data. On success,
 * Verificar_Reagrupar and Reagrupar call each other until no two basket rows pair up. FreteRecheck
 * then either starts one Correios lookup task per row, with the last one to finish calling
 * MontaPagina, or calls MontaPagina directly. Quantity changes, the freight button and any later
 * return to the screen finish the activity and start a fresh copy, so each instance builds the
 * page at most once.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Order review screen: checks the basket against the server, merges duplicate basket entries,
 * optionally recalculates Correios freight per item, then lists items, totals and delivery
 * options. State lives in the local "MiveRio" database (tables temporaria, pedido, pedido_item,
 * pedido_usuario); most fields are shared scratch state between these steps.
 */
public class EcomPedidoCheck extends Activity {
    /**
     * Scratch values overwritten row by row in the loops of Verificar_Reagrupar, FreteRecheck,
     * MontaPagina and Refresh; each method reloads them from the database before use, so no value
     * carries meaning from one method to the next.
     */
    int item, pquantidade, pid, pitem;
    /**
     * Pair of basket item numbers chosen for merging by Verificar_Reagrupar and consumed by
     * Reagrupar; zero in either one means the scan found no pair.
     */
    int combitem = 0, combitem3 = 0;
    /**
     * The freight sums and valortotal are only ever increased with +=, never reset, so they hold
     * correct totals only because MontaPagina runs at most once per activity instance.
     */
    float pvalor, pvalorpac, pvalorsedex, pvalortransp, valor, valortotal, valorminimo;
    String Linhatemp, pcomplemento, pnome, LinhatempX;
    /**
     * Each step opens its own connection with openOrCreateDatabase and closes it in the same
     * method, so a handle is never kept across the asynchronous hops.
     */
    SQLiteDatabase bancodados = null, bancodadosusuario = null;
    /**
     * Filled from temporaria in BuscaDados together with lojaid, classe and valorminimo; classe
     * "Delivery" or "Standard" selects the freight path and the delivery options shown.
     */
    String estoque = "";
    Cursor cursor, cursortemp, cursortemp2, cursortemp3, cursortemp4;
    protected TextView obs, Texto;
    RelativeLayout entregarbox;
    protected TextView entregarem_leg;
    protected TextView entregarem_text;
    Button button;
    ImageView ico_ecomuserconfere;
    ImageButton buttonVoltarPadrao, buttoneditarendereco;
    Button buttonFrete;
    /**
     * opcoesdeentrega counts the delivery options made visible in MontaPagina; the pay button uses
     * it to choose between asking for a selection and reporting that no option exists.
     */
    int itemtemp, opcoesdeentrega = 0;
    /**
     * prazosedex and prazopac hold only the latest Correios response; contadorlinha keeps growing
     * across all rows and becomes the id of each added text view.
     */
    int lojaid, prazosedex = 0, prazopac = 0, prazoentrega, contadorlinha;
    int pprazosedex, pprazopac, pprazotransp, prazo_telentrega, margem_telentrega;
    float valorsedex = 0, valorpac = 0;
    /**
     * ecomuserid "0" sends the pay button to EcomCad and keeps the address-edit and freight
     * buttons hidden; ecomuserconfere "0" replaces the address with a prompt to update it.
     */
    String itemacao, sosuserid, ecomuserconfere = "", classe, fretes, entrega_telentrega = "",
            entrega_correios = "", entrega_transportadora = "", entregarem = "", ecomuserid = "0",
            msgerrosedex = "", msgerropac = "", entregaanterior = "";
    private String page, URL_WS;
    /**
     * ret_info starts as "Failure" and is reset to "" before each request, so only a value the
     * server sent decides the outcome; recheck_frete "True" asks for freight to be recalculated.
     */
    String msgerrodebug, recheck_frete = "", pidproduto = "", Linhadados = "",
            entrega = "", sit = "", ret_info = "Failure", origem = "", sitobs = "", msgerrojson = "", observacoes = "",
            erropac = "", errosedex = "", msgaviso = "", conexdb = "", nomebanco = "MiveRio",
            itemretjson = "", nomebancousuario = "Usuario", frete_recalculado = "";
    /**
     * Boxed Floats: tx_telentrega stays null until JSONFile sets it, and valorentrega is added to
     * valortotal for the displayed total.
     */
    Float valorentrega = 0.0f, tx_telentrega;
    /**
     * Switched to "SIM" in MontaPagina as soon as any row has an empty or "0" value for that
     * service, and never switched back within the instance, so one such row hides that option for
     * the whole order.
     */
    String desabilitarSEDEX = "NÃO", desabilitarPAC = "NÃO";
    /**
     * resume tells the first onResume apart from later ones; jsoncontador counts finished Correios
     * tasks and contador_cesta counts started ones.
     */
    int lmsg = 0, item3 = 0, contadorgeral = 0, jsoncontador = 0, contador_cesta = 0, resume = 0;
    ImageView Waiting;
    ProgressBar progressbar;
    /**
     * erroconexao becomes "SIM" when fetching or parsing the order check fails, which
     * onPostExecute handles before looking at ret_info.
     */
    String acaoseguinte = "Inicio", erroconexao = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call, and both database reads here finish
        // before BuscaDados starts the request chain that relies on conexdb.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecompedidocheck);

        Log.e("WSX", "********************* EcomPedidoCheck ********************* ");

        Waiting = (ImageView) findViewById(R.id.waiting);
        Glide.with(this).load(R.drawable.loading3).into(Waiting);
        progressbar = findViewById(R.id.loadingBar);


        // BUSCA DO RECHECK_FRETE
        try {
            // recheck_frete is only taken when temporaria has exactly one row; with none or
            // several it keeps its "" default and no recalculation is requested.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select recheck_frete from temporaria", null);

            int contar = cursor.getCount();

            if (contar == 1) {
                cursor.moveToFirst();
                recheck_frete = cursor.getString(cursor.getColumnIndexOrThrow("recheck_frete"));
            }
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }
        Log.d("WSX", "Origem: "+origem+" (não vem nada)");
        Log.d("WSX", "recheck_frete: "+recheck_frete);


        setTitle("Carregando...");

        // conexdb is the base address prefixed to every web service path; if the read fails it
        // stays "" and the later request fails, which JSONFile reports through erroconexao.
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX","Erro ao buscar CONEXDB");
        }finally {
            bancodados.close();
        }

        // Loaded here but not read anywhere in the code shown.
        msgerrodebug = getResources().getString(R.string.msgerrodebug);

        obs = (TextView) findViewById(R.id.obs);

        buttonFrete = (Button) findViewById(R.id.buttonFrete);
        buttoneditarendereco= (ImageButton)findViewById(R.id.buttoneditarendereco);
        ico_ecomuserconfere=(ImageView)findViewById(R.id.ico_ecomuserconfere);
        // Views used by MontaPagina and the listeners are looked up above, before the asynchronous
        // chain can reach them.
        BuscaDados();
    }

    @Override
    public void onBackPressed() {
        // Back goes through Voltar, which either reopens the store feed or just finishes,
        // depending on modovisualizacao.
        Voltar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first onResume follows onCreate and only sets the flag; any later one, such as after
        // returning from EcomMeusEnds or EcomCad, marks freight for recalculation and restarts
        // this screen so the new copy rebuilds everything.
        if (resume == 0) {
            resume = 1;
        } else {
            Log.d("WSX", "********************** ON RESUME do ECOMPEDIDOCHECK, RECARREGANDO...");

            try {
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                bancodados.execSQL("update temporaria set recheck_frete='True'");

                Log.d("WSX", "update temporaria set recheck_frete='True'");

            } catch (Exception e) {
                Log.e("WSX", e.toString());
            } finally {
                bancodados.close();
            }

            // ---------------- RECARREGA A ACTIVITY SEM ANIMAÇÃO ---------------------------
            Intent intent = getIntent();
            // finish runs before startActivity with the same intent, so the old copy is closed and
            // the new one reads recheck_frete 'True' in onCreate and FreteRecheck; NO_ANIMATION
            // keeps the swap from showing a transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Log.d("WSX", "Finish");
            finish();
            startActivity(intent);
            // ---------------------------------------------------------------------------------
        }

        Log.e("WSX", "********************** FIM DO ON RESUME do ECOMPEDIDOCHECK, RECARREGANDO...");
    }

    /**
     * sosuserid comes from column free1 of login in the Usuario database, and only when login has
     * exactly one row; it is sent as userid in every service URL.
     */
    public void BuscaDados() {

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);
            cursor = bancodadosusuario.rawQuery("select free1 from login", null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                sosuserid = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            }
        } catch (Exception e) {
            MensagemAlertaVoltar("Houve um erro inesperado ao recuperar seus dados de login.");
        } finally {
            bancodadosusuario.close();
        }

        //########## BUSCANDO DADOS DO PEDIDO ###################

        try {
            // APAGA O PEDIDO EM ABERTO
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            // Takes the item number from the first row with status 'aberto', deletes that item's
            // pedido_item rows, then deletes every pedido row still marked 'aberto'.
            cursor = bancodados.rawQuery("SELECT * from pedido where status='aberto'", null);

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                int item= cursor.getInt(cursor.getColumnIndexOrThrow("item"));
                bancodados.execSQL("DELETE FROM pedido_item WHERE item=" + item);
            }

            bancodados.execSQL("DELETE from pedido where status='aberto'");
            // PEGA DADOS DA LOJA
            cursor = bancodados.rawQuery("select * from temporaria", null);

            // Store settings are read only when temporaria has exactly one row; classe is later
            // compared with equals, so it must be set before JSONFile and MontaPagina run.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                lojaid = cursor.getInt(cursor.getColumnIndexOrThrow("loja"));
                classe = cursor.getString(cursor.getColumnIndexOrThrow("classe"));
                estoque = cursor.getString(cursor.getColumnIndexOrThrow("estoque"));
                valorminimo = cursor.getFloat(cursor.getColumnIndexOrThrow("valorminimo"));
            }
        } catch (Exception e) {
            MensagemAlertaVoltar("Houve um erro ao consultar os dados da loja.");
        } finally {
            bancodados.close();
        }

        // FAZ A CONSULTA PARA VERIFICAR SE O ITEM AINDA ESTÁ DISPONIVEL
        JsonPedidoCheckTask jsonPedidoCheckTask = new JsonPedidoCheckTask();
        // The availability check runs off the main thread; everything after it continues from
        // onPostExecute.
        jsonPedidoCheckTask.execute();

    }

    // JSON COM AS INFORMAÇÕES DE VERIFICAÇÃO)
    private void JSONFile(String urls) {
        // Expects an object whose "retorno" array holds, at index 0, an object or its JSON text,
        // which is tokenized a second time. A missing key or an unparsable number throws into the
        // catch, so any malformed reply counts as a connection error.
        try {
            page = new GetHttp(urls).page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jArray = json.getJSONArray("retorno");
            JSONObject retorno = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();

            sitobs = retorno.getString("sitobs");
            msgerrojson = retorno.getString("msg_erro");
            sit = retorno.getString("sit");
            ret_info = retorno.getString("ret_info");
            ecomuserid = retorno.getString("ecomuserid");
            ecomuserconfere = retorno.getString("ecomuserconfere");
            entrega_correios = retorno.getString("tx_res_correios");
            entrega_transportadora = retorno.getString("tx_res_transportadora");
            entrega_telentrega = retorno.getString("tx_res_telentrega");

            // "NOK" for telentrega zeroes its fee and times; for a Delivery store it also forces
            // ret_info to "Failure", since telentrega is the only option MontaPagina offers that
            // class.
            if (entrega_telentrega.equals("NOK")) {
                tx_telentrega = Float.valueOf("0.00");
                prazo_telentrega = 0;
                margem_telentrega = 0;

                if (classe.equals("Delivery")) {
                    ret_info = "Failure";
                }
            } else {
                // Fee and times arrive as strings and are parsed here; for example "5.00", "40"
                // and "10" later show as R$ 5,00 (or 5.00, by locale) and a 40-50 minute window.
                tx_telentrega = Float.valueOf(retorno.getString("tx_telentrega"));
                prazo_telentrega = Integer.parseInt(retorno.getString("prazo_telentrega"));
                margem_telentrega = Integer.parseInt(retorno.getString("margem_telentrega"));
            }

            entregarem = (retorno.getString("entregarem"));


        } catch (Exception e) {
            // Any exception marks the request as failed; ret_info keeps whatever was parsed before
            // the failure, but onPostExecute checks erroconexao first.
            acaoseguinte = "Inicio";
            erroconexao = "SIM";
            Log.d("WSx", "Erro 2 "+e.toString());
        }
    }

    /**
     * onPreExecute builds the URL on the main thread, doInBackground blocks on the HTTP call, and
     * onPostExecute picks the next step on the main thread again.
     */
    public class JsonPedidoCheckTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("WSX","ESTOQUE: "+estoque);
            // Clearing both results first means a value left over from an earlier call cannot
            // decide this outcome.
            ret_info = "";
            erroconexao = "";
            // CONSULTA SE O ITEM AINDA EXISTE NO ESTOQUE
            URL_WS = conexdb + "services/ecom/ret_pedido_check.php?" + "lojaid=" + lojaid + "&userid=" + sosuserid;

            // The URL carries the store id from temporaria and the login user id.
            Log.d("WSX", "url_ws: "+URL_WS);
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONFile(URL_WS);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // FIM DE EXECUTAR A LEITURA DO JSON DE VERIFICAÇÃO COM O PEDIDO DO USUÁRIO
            super.onPostExecute(result);

            // The waiting animation is hidden whatever the outcome, because every branch either
            // shows an alert or moves on to build the page.
            Waiting.setVisibility(View.GONE);

            // Order of checks: a transport or parse error first, then a "Failure" reply (from the
            // server or forced by telentrega "NOK" on a Delivery store), and otherwise the merge
            // step.
            if (erroconexao.equals("SIM")) {

                if (progressbar.isShown()) progressbar.setVisibility(View.GONE);
                MensagemAlertaVoltar("Houve um erro ao consultar o sistema para avançar com o seu pedido.");

            } else if (ret_info.equals("Failure")) {

                msgaviso = "Houve um erro ao consultar o sistema para avançar com o seu pedido.";
                if (!msgerrojson.equals("")) {
                    // The server's own error text, when present, goes on a new line after the
                    // generic message.
                    msgaviso += "\n" + msgerrojson;
                }
                MensagemAlertaVoltar(msgaviso);

            } else {

                if (!sitobs.equals("")) {
                    obs.setText(Html.fromHtml(sitobs));
                }

                // The merge step then runs on the main thread, reading and rewriting pedido
                // directly.
                Verificar_Reagrupar();

            } // else
        }
    }

    /**
     * For each basket row it looks for other rows with the same produtoid, and for each such row
     * it checks whether both have the same set of sub-item products. For example, items 1 and 3
     * both for product 10, each with sub-item products 5 and 7, match from both sides. The scan
     * records 1 and 3 first, then 3 and 1, so Reagrupar keeps item 3 and removes item 1.
     */
    public void Verificar_Reagrupar() {
        int i;

        Log.d("WSX0", " verificando repetidos...");
        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

        cursortemp = bancodados.rawQuery("select * from pedido order by id", null);

        // With zero or one row there is nothing to pair, so it goes straight to the freight step.
        if (cursortemp.getCount() > 1) {


            // combitem and combitem3 are cleared so Reagrupar can tell a fresh scan with no pair
            // from the result of an earlier scan.
            i = 0;
            contadorgeral = 0;
            lmsg = 0;
            combitem = 0;
            combitem3 = 0;

            // A new cursor sits before its first row, so moveToNext visits every row in id order.
            while (cursortemp.moveToNext()) {
                item = cursortemp.getInt(cursortemp.getColumnIndex("item"));
                int produtoid = cursortemp.getInt(cursortemp.getColumnIndex("produtoid"));

                i++;
                contadorgeral++;
                // lmsg only numbers the log tags so the messages stay in order in the log.
                lmsg++;

                Log.d("WSX" + lmsg, "contador do contador geral " + contadorgeral);
                lmsg++;
                Log.d("WSX" + lmsg, "Neste momento há " + cursortemp.getCount() + " ítens na cesta.");
                lmsg++;
                Log.d("WSX" + lmsg, "contador loop" + i + " contador geral " + contadorgeral);
                lmsg++;
                Log.d("WSX" + lmsg, "____________________ analisando item " + item + ": produto id=" + produtoid);

                // Nova consulta para testar se existe algum item repetido
                cursortemp3 = bancodados.rawQuery("select * from pedido where produtoid=" + produtoid + " and item<>" + item, null);

                // Candidates are other basket rows for the same product; when there are none this
                // row is left as it is.
                if (cursortemp3.getCount() != 0) {

                    while (cursortemp3.moveToNext()) {

                        item3 = cursortemp3.getInt(cursortemp3.getColumnIndex("item"));

                        lmsg++;
                        Log.d("WSX" + lmsg, "encontrado o mesmo produto no item " + item3);

                        // Ok, há um item diferente mas com o mesmo momento. mas será que eh o mesmo exato sub item, ou seja, um item novo(e que so existe na pedido) mas com sub item igual? se for eh apenas uma copia, se não, entao soma a quantidade
                        cursortemp2 = bancodados.rawQuery("select * from pedido_item where item=" + item, null);
                        // A row without sub-items never counts as a duplicate, so rows with no
                        // sub-items are never merged.
                        if (cursortemp2.getCount() != 0) {
                            // Stays "SIM" only if every sub-item product of item also occurs in
                            // item3 and both entries have the same number of sub-items.
                            String nao_eh_copia = "SIM";

                            // verifica se este "item" é apenas o mesmo que "item3"
                            while (cursortemp2.moveToNext()) {

                                // Each sub-item product of this row must also appear among item3's
                                // sub-items; one missing product marks the pair as different.
                                int produtoidsub = cursortemp2.getInt(cursortemp2.getColumnIndex("produtoid"));

                                lmsg++;
                                Log.d("WSX" + lmsg, 1 + "º subitem");
                                lmsg++;
                                Log.d("WSX" + lmsg, "analisando sub-item " + item + ": produto id=" + produtoidsub);

                                // Only the presence of the product is tested, not its complemento
                                // or valor, so sub-items that differ only in those still count as
                                // equal.
                                cursortemp4 = bancodados.rawQuery("select * from pedido_item where produtoid=" + produtoidsub + " and item=" + item3, null);

                                if (cursortemp4.getCount() != 0) {
                                    cursortemp4.moveToFirst();
                                    lmsg++;
                                    Log.d("WSX" + lmsg, "encontrado o mesmo produto sub item " + item3 + " mas é apenas cópia do ítem");
                                } else {
                                    lmsg++;
                                    Log.d("WSX" + lmsg, "NÃO encontrado o mesmo produto sub item " + item3 + " ENTÃO este ítem esta ok");
                                    nao_eh_copia = "NÃO";
                                }
                            }

                            // Equal counts, together with the inclusion test above, mean both
                            // items hold the same sub-item products when no product repeats inside
                            // an item; for example, items with 2 and 3 sub-items never match.
                            cursortemp4 = bancodados.rawQuery("select * from pedido_item where item=" + item3, null);
                            if (cursortemp4.getCount() != cursortemp2.getCount()) {
                                nao_eh_copia = "NÃO";
                            }

                            // Anteriormente foi vericado que o mesmo nome de item de cesta, então agora foi verificado que o sub item não é só a mesma coisa, então é o caso de alterar as quantidades
                            if (nao_eh_copia.equals("SIM")) {
                                lmsg++;
                                Log.d("WSX" + lmsg, "____________________ somar as quantidades do ITEM " + item + " com " + item3);
                                // Each matching pair overwrites the previous one, so only the last
                                // pair found in the whole scan is merged in this pass.
                                combitem = item;
                                combitem3 = item3;
                            }
                        }
                    }
                } else {
                    lmsg++;
                    Log.d("WSX" + lmsg, "NÃO encontrado o mesmo produto item " + item + " ENTÃO este ítem esta ok");
                }

                lmsg++;
                Log.d("WSX" + lmsg, "***************** passando por aqui *******************");
            }

            lmsg++;
            Log.d("WSX" + lmsg, "_____________________FINAL DO CONTROLE");
            // Reagrupar either merges the chosen pair and scans again, or moves on to the freight
            // check.
            Reagrupar();

        } else {
            Log.d("WSX", "_____________________contador cesta=1 nao precisa rodar funcao");
            FreteRecheck();
        }
    }
    /**
     * Merges one pair per call and then rescans, so the two methods alternate until a scan finds
     * no pair. Each merge removes one pedido row, so the loop ends once no pair remains or one row
     * is left. Example: quantities 2 on combitem and 3 on combitem3 become 5 on combitem.
     */
    public void Reagrupar() {
        Log.d("WSX", " Reagrupando produtos da cesta, somando ítem " + combitem + " com ítem " + combitem3);

        if (combitem != 0 && combitem3 != 0) {

            //ENCONTRA ITENS NA CESTA DO USUÁRIO
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursortemp = bancodados.rawQuery("select quantidade from pedido where item="+combitem, null);
            // Both items came from the scan just before, so each query returns one row.
            cursortemp.moveToFirst();
            pquantidade= cursortemp.getInt(cursortemp.getColumnIndex("quantidade"));

            cursortemp = bancodados.rawQuery("select quantidade from pedido where item="+combitem3, null);
            cursortemp.moveToFirst();

            int quantidadeB= cursortemp.getInt(cursortemp.getColumnIndex("quantidade"));
            int quantidadeT = pquantidade + quantidadeB;

            //############## COLETOU OS DADOS, AGORA ALTERAR A QUANTIDADE E APAGAR O ITEM3
            // update nas quantidades
            bancodados.execSQL("UPDATE pedido set quantidade="+quantidadeT+" where item="+combitem);
            // The duplicate's pedido_item rows are deleted together with its pedido row, since its
            // sub-items are the same as the kept item's.
            bancodados.execSQL("DELETE FROM pedido where item="+combitem3);
            bancodados.execSQL("DELETE FROM pedido_item where item="+combitem3);
            bancodados.close();
            Log.d("WSX", " voltando a testar repetidos");
            // Another pair may remain, for example three identical rows, so the scan runs again on
            // the updated table.
            Verificar_Reagrupar();
        } else {
            FreteRecheck();
        }
    }

    // VERIFICA SE É NECESSÁRIO FAZER O RECALCULO DOS FRETES
    public void FreteRecheck() {

        // Decides whether freight must be fetched again before the page is built; recheck_frete is
        // read again from temporaria instead of relying on the value read in onCreate.
        Log.d("WSX", "VERIFICANDO A NECESSIDADE DE RECHECK DO FRETE");

        // se o recheck_frete estiver True ao abrir este resumo, deve-se recalcular o frete

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select recheck_frete from temporaria", null);

            int contar = cursor.getCount();

            if (contar == 1) {
                cursor.moveToFirst();
                recheck_frete = cursor.getString(cursor.getColumnIndexOrThrow("recheck_frete"));
            }
        } catch (Exception e) {
            msgaviso = "Houve um erro ao buscar os dados da loja.";
        } finally {
            bancodados.close();
        }
        Log.d("WSX","recheck_frete:"+recheck_frete);

        try {
            // Reads the delivery choice stored earlier in pedido_usuario into entregaanterior.
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select * from pedido_usuario", null);

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                entregaanterior = cursor.getString(cursor.getColumnIndexOrThrow("formaentrega"));
            }
        } catch (Exception e) {
            msgaviso = "Houve um erro ao fechar o pedido";
        } finally {
            bancodados.close();
        }

        // #################### se for Standard e o recheck_frete estiver True
        if (recheck_frete.equals("True") && classe.equals("Standard")) {

            Log.d("WSX","RECALCULAR O FRETE É NECESSÁRIO. "+recheck_frete);

            //ENCONTRA ITENS NA CESTA DO USUÁRIO
            contador_cesta = 0;
            jsoncontador = 0;
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursortemp = bancodados.rawQuery("select * from pedido order by id", null);
            DecimalFormat formatar = new DecimalFormat("0.00");
            try {
                cursortemp.moveToFirst();
                Linhadados = "";

                // One lookup task per basket row, sending product, quantity and item; the reply
                // echoes the item, so each result updates its own row whatever order the tasks
                // finish in.
                for (int i = 0; i < cursortemp.getCount(); i++) {
                    contador_cesta++;
                    pquantidade = cursortemp.getInt(cursortemp.getColumnIndex("quantidade"));
                    item = cursortemp.getInt(cursortemp.getColumnIndex("item"));
                    pidproduto = cursortemp.getString(cursortemp.getColumnIndex("produtoid"));

                    URL_WS = conexdb + "services/ecom/ret_correios_frete_prazo.asp?" + "userid=" + sosuserid + "&produtoid=" + pidproduto + "&quant=" + pquantidade + "&item=" + item;

                    Log.e("WSX",URL_WS+"fim");
                    Json_Correios task = new Json_Correios();
                    task.execute(URL_WS);

                    cursortemp.moveToNext();
                }

            } catch (Exception e) {
                msgaviso = "Houve um erro ao gerar o seu pedido";
            } finally {
                // Closing this connection does not affect the tasks, because each update in
                // JSONFileCorreios opens its own.
                bancodados.close();
            }

        } else if (recheck_frete.equals("True") && classe.equals("Delivery")) {
            // PARA DELIVERY LIMPA AQUI MESMO O recheck_frete

            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            // Delivery stores do not use per-item freight, so the flag is cleared here and the
            // page is built right away.
            Log.d("WSX","update temporaria set recheck_frete=''");
            bancodados.execSQL("update temporaria set recheck_frete=''");
            frete_recalculado = "SIM";
            bancodados.close();

            MontaPagina();
        } else {
            // No recalculation was requested, so MontaPagina uses the sedex and pac values already
            // stored on each pedido row.
            Log.d("WSX","recheck_frete "+recheck_frete);
            MontaPagina();
        }
    }
    /**
     * Fetches and stores one row's freight; onPostExecute runs on the main thread, so the
     * completion count goes up one task at a time and only the last task clears the flag and
     * builds the page.
     */
    public class Json_Correios extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ret_info is shared with JSONFileCorreios and with the other lookup tasks.
            ret_info = "";
        }
        @Override
        protected Void doInBackground(String... params) {

            String url = params[0];

            // ROTINA PARA FRETE CORREIOS
            Log.d("WSXX chegou " , url);

            // A failed lookup is ignored here so that it still reaches onPostExecute and counts
            // toward jsoncontador.
            try {
                JSONFileCorreios(url);
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            jsoncontador ++;
            // Example: with 3 basket rows contador_cesta is 3, and MontaPagina runs when the third
            // task finishes, whichever one that is.
            if (jsoncontador == contador_cesta) {

                // LIMPA O RECHECK_FRETE POIS JA RECALCULOU OS FRETES
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                Log.d("WSX","UPDATE temporaria set recheck_frete=''");
                bancodados.execSQL("UPDATE temporaria set recheck_frete=''");
                frete_recalculado= "SIM";
                bancodados.close();

                // MONTA A PÁGINA COM OS FRETES RECALCULADOS
                MontaPagina();
            }
        }
    }

    /**
     * Runs on a worker thread and writes the shared fields valorpac, prazopac and others; the
     * reply has the same retorno[0] shape as JSONFile. Each service's value and deadline are
     * written to the row named by the reply's item only when its message is empty. Any non-empty
     * message, "PARADO" included, leaves the stored value as it was.
     */
    private void JSONFileCorreios(String urls) {

        try {
            Log.d("WSXX jsonfilecorreios",urls);

            page = new GetHttp(urls).page;
            JSONObject json = (JSONObject) new JSONTokener(page).nextValue();
            JSONArray jArray = json.getJSONArray("retorno");
            JSONObject retorno = (JSONObject) new JSONTokener(jArray.getString(0)).nextValue();

            // A missing key or unparsable number jumps to the catch before any update, so that row
            // keeps its previous freight values.
            valorpac = Float.valueOf(retorno.getString("valorpac"));
            prazopac = Integer.parseInt(retorno.getString("prazopac"));
            erropac = retorno.getString("erropac");
            msgerropac = retorno.getString("msgerropac");
            valorsedex = Float.valueOf(retorno.getString("valorsedex"));
            prazosedex = Integer.parseInt(retorno.getString("prazosedex"));
            errosedex = retorno.getString("errosedex");
            msgerrosedex = retorno.getString("msgerrosedex");
            ret_info = retorno.getString("ret_info");
            itemretjson = retorno.getString("item");


            if (ret_info.equals("Success")) {

                // ### VALOR E PRAZO PAC ####
                if (!msgerropac.equals("")) {
                    if (msgerropac.equals("PARADO")) {
                        // com erro, o campo não é atualizado
                    }
                } else {
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    // Arguments are bound, and the value is written as text; MontaPagina reads it
                    // back with getString and parses it with Float.valueOf.
                    bancodados.execSQL("UPDATE pedido set  pacvalor = ?, pacprazo = ? WHERE item=?",
                            new Object[]{String.valueOf(valorpac), prazopac, itemretjson});
                    bancodados.close();
                }

                // ### VALOR E PRAZO SEDEX ####
                if (!msgerrosedex.equals("")) {
                    if (msgerrosedex.equals("PARADO")) {
                        // com erro, o campo não é atualizado
                    }
                } else {
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                    bancodados.execSQL("UPDATE pedido set sedexvalor=?,sedexprazo=? WHERE item=?",
                            new Object[]{String.valueOf(valorsedex), prazosedex, itemretjson});
                    bancodados.close();
                }

            } else {
                // When the reply is not "Success", neither service's stored value changes.
                Log.e("WSX","ERRO json correios no item "+itemretjson);

            }

            // Sincronização ok.
            Log.d("WSX","Correios, Sincronizado com sucesso "+valorsedex);

        } catch (Exception e) {
            Log.d("WSX","erro 9 "+e.toString());
        }
    }

    /**
     * Draws each basket row as a title, complements, observation, quantity, value and minus and
     * plus buttons, adding up item totals and, for non-Delivery stores, freight totals. It then
     * shows the delivery options the server flags and stored values allow, followed by the total
     * and the delivery address box. Any exception shows an alert whose OK button runs Voltar.
     */
    public void MontaPagina() {
        // Counted again from zero as options are made visible below.
        opcoesdeentrega = 0;

        if (progressbar.isShown()) progressbar.setVisibility(View.GONE);

        Log.d("WSX func MONTA PAGINA",""+contador_cesta);

        try {
            //ENCONTRA ITENS NA CESTA DO USUÁRIO
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            cursortemp = bancodados.rawQuery("select * from pedido order by id", null);
            DecimalFormat formatar = new DecimalFormat("0.00");
            cursortemp.moveToFirst();

            String mostraz, mostrap;
            mostraz = "";
            mostrap = "";

            for (int i = 0; i < cursortemp.getCount(); i++) {
                // valor is the unit price of the current row, built from its sub-items; Linhadados
                // collects the current row's complements.
                valor = 0f;
                Linhadados = "";

                pquantidade = cursortemp.getInt(cursortemp.getColumnIndex("quantidade"));
                item = cursortemp.getInt(cursortemp.getColumnIndex("item"));
                pnome = cursortemp.getString(cursortemp.getColumnIndex("nome"));
                observacoes = cursortemp.getString(cursortemp.getColumnIndex("obs"));
                Log.d("WSX obs do pedido: ", observacoes);

                // Freight is per unit, so each row adds quantity times the stored value. An empty
                // or "0" value turns that service off for the whole order and adds the product
                // name to the warning list.
                if (!classe.equals("Delivery")) {

                    String tmpval = cursortemp.getString(cursortemp.getColumnIndex("sedexvalor"));
                    if (tmpval.equals("0") || tmpval.equals("")) {
                        desabilitarSEDEX = "SIM";
                        mostraz += pnome + "\n";
                    }

                    tmpval = cursortemp.getString(cursortemp.getColumnIndex("pacvalor"));
                    if (tmpval.equals("0") || tmpval.equals("")) {
                        desabilitarPAC = "SIM";
                        mostrap += pnome + "\n";
                    }

                    tmpval = cursortemp.getString(cursortemp.getColumnIndex("sedexvalor"));
                    Log.d("WSX","valorsedex"+tmpval);

                    tmpval = cursortemp.getString(cursortemp.getColumnIndex("pacvalor"));
                    Log.d("WSX","valorpac"+tmpval);

                    // valor vazio conta como zero (a forma de entrega já foi desabilitada acima)
                    String sedexval = cursortemp.getString(cursortemp.getColumnIndex("sedexvalor"));
                    // Empty counts as zero; for example quantity 2 with sedexvalor "15.5" adds
                    // 31.0 to pvalorsedex.
                    float x = pquantidade * (sedexval.equals("") ? 0f : Float.valueOf(sedexval));
                    pvalorsedex += x;
                    String pacval = cursortemp.getString(cursortemp.getColumnIndex("pacvalor"));
                    x = pquantidade * (pacval.equals("") ? 0f : Float.valueOf(pacval));
                    pvalorpac += x;
                    pvalortransp += pquantidade * Float.valueOf(cursortemp.getString(cursortemp.getColumnIndex("transpvalor")));

                    // Deadlines are overwritten row by row, so the deadline shown is the last
                    // row's.
                    pprazosedex = cursortemp.getInt(cursortemp.getColumnIndex("sedexprazo"));
                    pprazopac = cursortemp.getInt(cursortemp.getColumnIndex("pacprazo"));
                    pprazotransp = cursortemp.getInt(cursortemp.getColumnIndex("transpprazo"));
                }

                // CriaTexto reads LinhatempX, so each line is assigned just before each call.
                LinhatempX = "<font color=" + "#000000" + "><b><BIG>" + item + ") " + pnome + "</BIG></b></font>";
                CriaTexto();

                //ENCONTRA ITENS NA CESTA DO USUÁRIO DE ACORDO COM O ITEM DA CESTA

                cursor = bancodados.rawQuery("select * from pedido_item WHERE item=" + item + " order by id", null);

                // A row with no pedido_item rows shows only its title; it gets no value line, no
                // buttons and adds nothing to valortotal.
                if (cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    // The unit value is the sum of the sub-item values; for example 10.00 and 2.50
                    // give valor 12.50, and with quantity 3 the row shows 37.50.
                    for (int i2 = 0; i2 < cursor.getCount(); i2++) {

                        contadorlinha++;

                        pid = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                        pitem = cursor.getInt(cursor.getColumnIndexOrThrow("item"));
                        pcomplemento = cursor.getString(cursor.getColumnIndexOrThrow("complemento"));
                        pvalor = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("valor")));
                        valor += pvalor;

                        if (!pcomplemento.equals("")) {
                            Linhadados += pcomplemento + ", ";
                        }

                        cursor.moveToNext();
                    }

                    // Monta a linha dos complementos
                    if (!Linhadados.equals("")) {
                        // Drops the trailing ", " left by the loop, so "Large, Extra cheese, "
                        // becomes "Large, Extra cheese".
                        LinhatempX = "<font color=" + "#607a9e" + ">" + Linhadados.substring(0, Linhadados.length() - 2) + "</font>";
                    } else {
                        LinhatempX = "<font color=" + "#607a9e" + ">" + Linhadados + "</font>";
                    }
                    CriaTexto();

                    if (!observacoes.equals("")) {
                        LinhatempX = "<font color=" + "#000000" + ">" + "Obs.: " + observacoes + "</font>";
                        CriaTexto();
                    }

                    LinhatempX = "<font color=" + "#000000" + ">" + "Quant: " + pquantidade + "</font>";
                    CriaTexto();

                    // Linhadados gains the formatted value after it has been shown, so this
                    // addition is not displayed.
                    Linhatemp = formatar.format(valor * pquantidade);
                    Linhadados += Linhatemp + "<br>";
                    LinhatempX = "<font color=" + "#000000" + ">" + "Valor: " + "</font><font color=" + "#008000" + "><big> " + Linhatemp + "</font>";
                    CriaTexto();
                    // The buttons take their ids from the current row's item.
                    CriaBotaoMenosMais();

                    valortotal += (valor * pquantidade);

                }  // if tem itens no aberto

                cursortemp.moveToNext();

            } // FIM DO LOOP PRINCIPAL

            LinhatempX = "<font color=" + "#000000" + ">" + "Sub Total do Pedido: <big><b><font color=" + "#008000" + ">R$ " + formatar.format(valortotal) + "</font</b>";
            CriaTexto();

            // Only a notice here; the actual block on a low total is in BotaoFecharPedido.
            if (valorminimo > valortotal) {
                LinhatempX = "<br><font color=" + "#f57722" + "> O valor atual do pedido é inferior ao valor Mínimo para pedidos: R$ " + formatar.format(valorminimo) + "</font><br>";
                CriaTexto();
            }

            // Delivery stores get telentrega preselected, with entrega and valorentrega set
            // directly, so the pay button works without a tap. A fee under 1 shows as "GRÁTIS"; a
            // deadline of 30 with a margin of 15 shows "(30-45 min.)".
            if (classe.equals("Delivery")) {
                entrega = "Telentrega";
                valorentrega = tx_telentrega;

                Log.e("WSX","taxa telentrega: "+tx_telentrega);

                prazoentrega = prazo_telentrega;
                fretes = "Telentrega: " + ((tx_telentrega < 1) ? "GRÁTIS" : "R$ " + formatar.format(tx_telentrega)) + " Prazo: (" + prazo_telentrega + "-" + (prazo_telentrega + margem_telentrega) + " min.)";

                // setChecked here is not routed through onRadioButtonClicked, which is why entrega
                // and the fee were assigned above.
                RadioButton radiobutton = (RadioButton) findViewById(R.id.radio_telentrega);
                radiobutton.setChecked(true);
                radiobutton.setText(Html.fromHtml("<font color=" + "#000000" + ">" + fretes));
                radiobutton.setVisibility(View.VISIBLE);
                opcoesdeentrega++;
            }

            if (!classe.equals("Delivery")) {

                String valor;
                String avisofrete="";
                Log.e("WSX","CORREIOS: "+entrega_correios);
                Log.e("WSX","telentrega: "+entrega_telentrega);

                // The telentrega fee text for Standard stores; as above, a fee under 1 is shown as
                // free.
                if (tx_telentrega < 1) {
                    valor = "<b>GRÁTIS</b>";
                } else {
                    valor ="R$ " + formatar.format(tx_telentrega);
                }

                // Both branches show the telentrega option the same way, but none of the options
                // is checked, so entrega stays "" until the user picks one.
                if (entrega_telentrega.equals("OK") && entrega_correios.equals("OK")) {
                    opcoesdeentrega++;
                    fretes = "Telentrega: " + valor + " Prazo:" + prazo_telentrega + " dias";
                    Texto = (TextView) findViewById(R.id.radio_telentrega);
                    Texto.setText(Html.fromHtml("<font color=" + "#000000" + ">" + fretes));
                    Texto.setVisibility(View.VISIBLE);
                } else {
                    if (entrega_telentrega.equals("OK") && entrega_correios.equals("NOK")) {
                        opcoesdeentrega++;
                        fretes = "Telentrega: " + valor + " Prazo:" + prazo_telentrega + " dias ";
                        RadioButton radiobut = (RadioButton) findViewById(R.id.radio_telentrega);
                        radiobut.setText(Html.fromHtml("<font color=" + "#000000" + ">" + fretes));
                        radiobut.setVisibility(View.VISIBLE);
                    }
                }
                // PAC and SEDEX appear only when the server accepts Correios for the address and
                // no row lacks that service's value.
                if (entrega_correios.equals("OK") && desabilitarPAC.equals("NÃO")) {
                    // Se desabilitarPAC for NÃO, entao podera usar
                    opcoesdeentrega++;
                    fretes = "PAC R$: " + formatar.format(pvalorpac) + " Prazo: " + pprazopac + " dias";
                    Texto = (TextView) findViewById(R.id.radio_pac);
                    Texto.setText(Html.fromHtml("<font color=" + "#000000" + ">" + fretes));
                    Texto.setVisibility(View.VISIBLE);
                }
                if (entrega_correios.equals("OK") && desabilitarSEDEX.equals("NÃO")) {
                    opcoesdeentrega++;
                    fretes = "Sedex R$: " + formatar.format(pvalorsedex) + " Prazo:" + pprazosedex + " dias";
                    Texto = (TextView) findViewById(R.id.radio_sedex);
                    Texto.setText(Html.fromHtml("<font color=" + "#000000" + ">" + fretes));
                    Texto.setVisibility(View.VISIBLE);
                }

                // avisofrete names the products whose SEDEX or PAC value was empty or "0".
                if (entrega_correios.equals("OK") && desabilitarSEDEX.equals("SIM")) {
                    avisofrete = "Não foi possível calcular o valor de SEDEX para : " +mostraz;
                }

                if (entrega_correios.equals("OK") && desabilitarPAC.equals("SIM")) {
                    avisofrete += "\nNão foi possível calcular o valor de PAC para : "+mostrap;
                }

                if (!avisofrete.equals("")) {
                    Texto = (TextView) findViewById(R.id.avisoentrega);
                    Texto.setText(avisofrete);
                    // The recalculate-freight button is offered only when ecomuserid is not "0".
                    if (!ecomuserid.equals("0")) {
                        buttonFrete.setVisibility(View.VISIBLE);
                        Log.d("WSX","é ecomuser");
                    } else {
                        Log.d("WSX","não é ecomuser");
                    }
                }
            }

                // For Standard stores valorentrega is still 0 here, so the total is the items
                // alone until a delivery option is picked; for Delivery it already includes the
                // telentrega fee.
                String mostra = "<font color=" + "#000000" + "><b>Total: R$<BIG></font>" + "<font color=" + "#008000" + "> " + formatar.format(valortotal + valorentrega) + "</BIG></b>";
                Texto = (TextView) findViewById(R.id.total);
                Texto.setText(Html.fromHtml(mostra));

                button = (Button) findViewById(R.id.buttonFPagto);
                button.setVisibility(View.VISIBLE);

                entregarbox= (RelativeLayout) findViewById(R.id.entregarbox);
                entregarbox.setVisibility(View.VISIBLE);

                entregarem_leg= (TextView) findViewById(R.id.entregarem_leg);
                entregarem_leg.setVisibility(View.VISIBLE);

                entregarem_text= (TextView) findViewById(R.id.entregarem);
                entregarem_text.setVisibility(View.VISIBLE);

                // Editing the address is offered only when ecomuserid is not "0".
                if (!ecomuserid.equals("0")) buttoneditarendereco.setVisibility(View.VISIBLE);

                // Tratativa para quando usuário tiver cadastrado sem endereço.

                if (ecomuserconfere.equals("0")) {
                    // ecomuserconfere "0" shows the warning icon and a prompt instead of the
                    // address text the server sent.
                    ico_ecomuserconfere.setImageResource(R.drawable.ico_nok);
                    entregarem_text.setText(Html.fromHtml("Atualize seu endereço de entrega"));
                } else {
                    ico_ecomuserconfere.setImageResource(R.drawable.ico_ok);
                    entregarem_text.setText(Html.fromHtml(entregarem));
                }
                // fim


        } catch (Exception e) {

            // Any failure while building the page, including a null or unparsable column value,
            // ends the review through MensagemAlertaVoltar.
            msgaviso = "Houve um erro ao acessar o banco de dados.";
            MensagemAlertaVoltar("Houve um erro ao acessar o banco de dados.");

        } finally {
            bancodados.close();
        }

        Waiting.setVisibility(View.GONE);

        // Listeners are attached only after the page has been built, so the buttons act on the
        // totals computed above.
        addListenerOnButton();

    }

    /**
     * Opens the address list without finishing this screen; coming back triggers the onResume
     * restart that recalculates freight.
     */
    public void EcomMeusEnds() {
        try {
            Intent it = new Intent(this, EcomMeusEnds.class);
            it.putExtra("userid", sosuserid);
            it.putExtra("origem", origem);
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível avançar" + e.toString());
        }
    }

    public void addListenerOnButton() {

        buttoneditarendereco.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EcomMeusEnds();
            }
        });

        button = (Button) findViewById(R.id.buttonFPagto);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // When ecomuserid is "0" the pay button opens EcomCad. Otherwise a delivery choice
                // is needed, and when none was made the message depends on whether any option was
                // shown.
                if (!ecomuserid.equals("0")) {
                    if (entrega.equals("")) {
                        if (opcoesdeentrega>0) {
                            MensagemAlerta("AVISO", "Selecione a forma de entrega.");
                        } else {
                            MensagemAlerta("AVISO", "Não foi possível verificar uma forma de entrega para o seu endereço. Selecione modificar pedido e verifique se seu endereço está correto.");
                        }
                    } else {
                        try {
                            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                            // Writes the choice into every pedido_usuario row, since there is no
                            // WHERE, and only then runs BotaoFecharPedido's checks.
                            bancodados.execSQL("UPDATE pedido_usuario SET formaentrega = '" + entrega + "',valorentrega='" + valorentrega+ "',prazoentrega=" + prazoentrega);
                            Log.d("WSX","update pedido_usuario...");
                            bancodados.close();
                            BotaoFecharPedido();
                        } catch (Exception e) {
                            MensagemAlerta("Erro", "Não foi possível registrar a forma de entrega" + e.toString());
                        }
                    }
                } else {
                    EcomCad();
                }
            }
        });

        buttonVoltarPadrao = (ImageButton) findViewById(R.id.buttonvoltarpadrao);
        buttonVoltarPadrao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Voltar();
            }
        });

        buttonFrete.setOnClickListener(new View.OnClickListener() {

            @Override

            // QD CLICA NO BOTÃO DE FRETE
            public void onClick(View arg0) {
                // Sets the flag, then RefreshFrete restarts the screen; the new copy sees 'True'
                // and runs the Correios lookups again.
                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                Log.d("WSX","update temporaria set recheck_frete='True'");
                bancodados.execSQL("update temporaria set recheck_frete='True'");
                RefreshFrete();
            }
        });
    }

    public void EcomCad() {
        try {
            Intent it = new Intent(this, EcomCad.class);
            it.setAction(Intent.ACTION_MAIN);
            it.putExtra("lojaid", lojaid);
            it.putExtra("origem", "pedidofechto");
            it.putExtra("sosuserid", sosuserid);
            it.putExtra("email", "");
            startActivity(it);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e.toString());
        }
    }

    /**
     * Finishes and starts a new copy of this screen; the new copy reads everything again from the
     * database in onCreate.
     */
    public void RefreshFrete() {
        finish();
        Intent it = new Intent(this, EcomPedidoCheck.class);
        it.putExtra("lojaid",lojaid);
        it.setAction(Intent.ACTION_MAIN);
        startActivity(it);
    }

    /**
     * entrega changes only when the button is checked, but the fee and deadline are taken in every
     * case. Example: picking PAC with pvalorpac 20 and valortotal 80 shows a total of 100,00 (or
     * 100.00, by locale).
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_sedex:
                if (checked) {
                    entrega = "SEDEX";
                }
                valorentrega = pvalorsedex;
                prazoentrega = pprazosedex;
                AtualizaValorTotal();
                break;

            case R.id.radio_pac:
                if (checked) {
                    entrega = "PAC";
                }
                valorentrega = pvalorpac;
                prazoentrega = pprazopac;
                AtualizaValorTotal();
                break;

            case R.id.radio_telentrega:
                if (checked) {
                    entrega = "Telentrega";
                }
                valorentrega = tx_telentrega;
                prazoentrega = prazo_telentrega;
                AtualizaValorTotal();
                break;

        }
    }
    /**
     * Rewrites only the total line, in a larger red style than the one MontaPagina first draws.
     */
    public void AtualizaValorTotal() {

        DecimalFormat formatar = new DecimalFormat("0.00");
        String mostra = "<font color=" + "#000000" + "><b>Total: R$   </font>" +
                "<big><big><font color=" + "#FF0000" + ">" + formatar.format(valortotal + valorentrega) + "</big></b>";

        Texto = (TextView) findViewById(R.id.total);
        Texto.setText(Html.fromHtml(mostra));
    }

    /**
     * Reads modovisualizacao from temporaria: "CAPA" opens EcomMarketFeed for this store and
     * class, and any other value only finishes; it expects temporaria to have a row.
     */
    public void Voltar() {

        // Se a loja ainda não estava aberta (modo CAPA), abre o EcomMarketFeed no modo loja; senão apenas fecha
        bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
        cursor = bancodados.rawQuery("select modovisualizacao from temporaria", null);
        cursor.moveToFirst();
        String modovisualizacao= cursor.getString(cursor.getColumnIndexOrThrow("modovisualizacao"));


        if (modovisualizacao.equals("CAPA")) {
            try {
                // Como ainda nao tinha aberto a loja, vai abrir EcomMarktFeed no modo loja
                Log.d("WSX","Como ainda nao tinha aberto a loja, vai abrir EcomMarktFeed no modo loja");
                Log.d("WSX","Finish");
                finish();

                Intent it = new Intent(this, EcomMarketFeed.class);
                it.setAction(Intent.ACTION_MAIN);
                it.putExtra("lojaid", lojaid);
                it.putExtra("classe", classe);
                it.putExtra("start","PROD_DSTKS");
                it.putExtra("filtro", "");
                startActivity(it);

            } catch (Exception e) {
                MensagemAlerta("Erro", "Erro ao abrir." + e.toString());
            }
        } else {
            Log.d("WSX","Finish");
            finish();
            Log.d("WSX","Como ja estava com a loja aberta, vai apenas dar finish aqui no ecomprodutocheck");
        }
    }

    /**
     * Gates in order: a server message is shown and stops the flow, a "CLOSED" store ends the
     * review, and a total below the minimum asks to add products. For example, with valorminimo 50
     * and valortotal 42.90, PedidoMinimo is shown; otherwise payment opens.
     */
    public void BotaoFecharPedido() {
        if (!msgerrojson.equals("")) {
            MensagemAlerta("Aviso", msgerrojson);
        } else if (sit.equals("CLOSED")) {
            msgaviso ="Esta loja está fechada agora. Não é possível enviar seu pedido.";
            MensagemAlertaVoltar("Esta loja está fechada agora. Não é possível enviar seu pedido.");
        } else if (valorminimo > valortotal) {
            PedidoMinimo();
        } else {
            Log.d("WSX","Finish");
            // This screen finishes before payment opens, so going back from payment does not
            // return here.
            finish();
            try {
                Intent it = new Intent(this,EcomFormaPagto.class);
                it.setAction(Intent.ACTION_MAIN);
                it.putExtra("lojaid",lojaid);
                it.putExtra("userid",sosuserid);
                startActivity(it);
            } catch (Exception e) {
                MensagemAlerta("Erro", "Erro ao abrir." + e.toString());
            }
        }
    }

    /**
     * Appends one HTML-rendered line from LinhatempX to LinearAdd; the id comes from the shared
     * contadorlinha.
     */
    public void CriaTexto() {
        try {
            LinearLayout LinearAdd = (LinearLayout) findViewById(R.id.LinearAdd);
            final TextView campo = new TextView(this);
            campo.setText(Html.fromHtml(LinhatempX));
            campo.setId(contadorlinha);
            LinearAdd.addView(campo);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao criar texto." + e.toString());
        }
    }

    /**
     * Adds a horizontal row with a minus and a plus button; for example item 7 gets ids 207 and
     * 307, which btnclick turns back into the item number and the action.
     */
    public void CriaBotaoMenosMais() {
        try {
            LinearLayout LinearAdd = (LinearLayout) findViewById(R.id.LinearAdd);
            LinearAdd.setOrientation(LinearLayout.VERTICAL);
            LinearLayout linear = new LinearLayout(this);
            linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            for (int i = 0; i < 2; i++) {
                final ImageButton button = new ImageButton(this);
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                button.setOnClickListener(btnclick);

                // ids: item+200 para diminuir, item+300 para aumentar
                if (i == 0) {
                    button.setImageResource(R.drawable.bt_sub);
                    button.setId(item + 200);
                } else {

                    button.setImageResource(R.drawable.bt_sum);
                    button.setId(item + 300);
                }

                linear.addView(button);
            }
            LinearAdd.addView(linear);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao create botão." + e.toString());
        }
    }

    /**
     * Ids below 300 are minus buttons, the rest plus: id 207 gives item 7 "sub", and id 307 gives
     * item 7 "sum".
     */
    View.OnClickListener btnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() < 300) {
                itemtemp = v.getId() - 200;
                itemacao="sub";
            } else {
                itemtemp = v.getId() - 300;
                itemacao="sum";
            }
            Refresh();
        }
    };

    /**
     * Changes the quantity by one; when it drops below 1 the row and its sub-items are deleted.
     * Example: quantity 1 minus becomes 0, so the item is removed and a toast is shown. An empty
     * basket leaves through Voltar; otherwise the screen restarts to redraw totals.
     */
    public void Refresh() {

        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            if (itemacao.equals("sub")) {
                bancodados.execSQL("UPDATE pedido set quantidade=quantidade-1 WHERE item=" + itemtemp);
            } else {
                bancodados.execSQL("UPDATE pedido set quantidade=quantidade+1 WHERE item=" + itemtemp);
            }

            cursortemp = bancodados.rawQuery("select quantidade from pedido WHERE item= " + itemtemp, null);
            cursortemp.moveToFirst();

            pquantidade = cursortemp.getInt(cursortemp.getColumnIndex("quantidade"));

            if (pquantidade < 1) {
                bancodados.execSQL("DELETE from pedido  WHERE item=" + itemtemp);
                bancodados.execSQL("DELETE from pedido_item  WHERE item=" + itemtemp);
                Toast.makeText(getApplicationContext(), "Ítem removido da cesta.", Toast.LENGTH_SHORT).show();
            }

            cursortemp = bancodados.rawQuery("select * from pedido", null);

            if (cursortemp.getCount() == 0) {
                bancodados.close();
                Voltar();
            } else {
                bancodados.close();

                Log.d("WSX","Finish");
                finish();

                // The restart repeats the full server check and merge, because onCreate always
                // calls BuscaDados.
                Intent it = new Intent(this, EcomPedidoCheck.class);
                it.putExtra("lojaid",lojaid);
                it.setAction(Intent.ACTION_MAIN);
                startActivity(it);

            }
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e.toString());
        }
    }

    /**
     * "SIM" leaves through Voltar so more products can be added; "NÃO" only closes the dialog and
     * leaves the order as it is.
     */
    public void PedidoMinimo() {


        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialog.setTitle("Aviso");
        dialog.setMessage("Seu pedido está com valor abaixo do valor mínimo para um pedido. Deseja adicionar mais produtos ?");
        dialog.setIcon(R.drawable.ecomalerta);
        dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Voltar();
            }
        });
        dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Runs a GET in its constructor on the calling thread and keeps the body in page; any failure
     * is only logged and leaves page "", which the callers' JSON parsing then fails on and handles
     * in their catch blocks.
     */
    class GetHttp {

        public String page = "";

        public GetHttp(String endereco) throws Exception {

            BufferedReader reader = null;

            try {
                // Executa busca do JSON em servidor
                HttpClient client = new DefaultHttpClient();
                // Sends "android" as the User-Agent on every request made through this class.
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(endereco));
                HttpResponse response = client.execute(request);

                // faz a leitura do arquivo JSON
                reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));
                StringBuffer stringBuffer = new StringBuffer("");

                String line = "";
                // A line separator is added after each line read; whitespace between JSON tokens
                // does not affect parsing.
                String LineSeparator = System.getProperty("line.separator");

                Log.d("GetHttp","Iniciando leitura de buffer.");

                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line + LineSeparator);
                    Log.d("GetHttp",stringBuffer.toString());
                }
                reader.close();

                Log.d("GetHttp","Leitura de buffer finalizada");

                // page is assigned only after the whole body has been read, so a failure partway
                // through leaves it "".
                this.page = stringBuffer.toString();
            } catch (Exception e) {
                Log.e("GetHttp",e.toString());
            } finally {
                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("GetHttp",e.toString());
                    }
            }
        }
    }

    /**
     * A plain notice with an "ok" button; the user stays on this screen.
     */
    public void MensagemAlerta(String Titulo, String Mensagem) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialog.setTitle(Titulo);
        dialog.setIcon(R.drawable.ecomalerta);
        dialog.setMessage(Mensagem);
        dialog.setNeutralButton("ok", null);
        dialog.show();
    }

    /**
     * For errors that end the review: the OK button calls Voltar, which leaves this screen.
     */
    public void MensagemAlertaVoltar(String Mensagem) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        dialog.setTitle("Aviso");
        dialog.setIcon(R.drawable.ecomalertagrave);
        dialog.setMessage(Mensagem);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Voltar();
            }
        });
        dialog.show();

    }

    public void AtualizaFreteCorreios() {
    }
} // fim do ecompedidocheck
