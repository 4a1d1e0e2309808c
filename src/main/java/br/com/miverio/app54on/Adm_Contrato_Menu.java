/*
 * Shows the administration menu for one contract. onCreate reads the server base URL from the
 * MiveRio database and the client code, guide and logged user from the Usuario database, then
 * wires the buttons and calls LerDados, which runs Json_Ler to fetch the contract. Both background
 * tasks work through shared activity fields. The caller puts the full request in URL_WS,
 * doInBackground fetches it through GetUrl, and a degenerateJSON method fills ret_info, ret_msg
 * and the contract fields, which onPostExecute then reads on the UI thread. Cancelling passes two
 * confirmation dialogs before Json_Cancelar runs, and a successful cancel closes the activity.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adm_Contrato_Menu  extends Activity {

    /**
     * Full service URL, set by CancelarContrato or LerDados just before their task starts and read
     * back by that task's doInBackground, so it must not be reassigned while a request is running.
     */
    private String URL_WS;
    Cursor cursor;
    SQLiteDatabase bancodados = null;
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;
    String UserId;
    private ProgressDialog pd;
    /**
     * "SIM" when the server reply could not be parsed as the expected JSON, "NÃO" otherwise; each
     * task's onPreExecute resets it.
     */
    String erroconexao = "";
    /**
     * cli and guia are read from the Usuario config table and sent in every request; cli "7" also
     * hides several buttons and selects a different cancel service.
     */
    String cli = "";
    String guia = "";
    String conexdb = "";
    String nomeadmin = "";
    String nome = "";
    String cto= "";
    String codcli= "";
    /**
     * Status and message of the last element of the server's "retorno" array; ret_info must equal
     * "SUCCESS" exactly for a reply to count as success.
     */
    String ret_info = "";
    String ret_msg = "";
    String dados_cto = "";
    String dados_cto_complemento = "";
    /**
     * Filled by degenerateJSONLerCto from a successful read and passed on by the buttons, so they
     * hold "" until Json_Ler succeeds.
     */
    String andautonum = "";
    /**
     * Starts at "0" so renewal is allowed until a read sets it; "1" blocks Adm_Renovar and greys
     * the renew button.
     */
    String jarenovou = "0";
    String ctorenovado= "";

    protected TextView txt_dados_cto;
    protected TextView leg_ctos_anteriores;
    protected TextView txt_dados_cto_anteriores;
    protected TextView texto;
    protected TextView textoop;

    Button buttonCA;
    Button buttonEd;
    Button buttonCancel;
    Button buttonEF;
    Button buttonRenovar;
    Button buttonVerCadastro;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_contrato_menu);

        // Reads the server base URL from the MiveRio config table. If the table is empty or
        // missing, conexdb stays "" and every service URL becomes a relative path.
        try {
            bancodados = openOrCreateDatabase(nomebanco, Context.MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb from config", null);
            cursor.moveToFirst();
            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            bancodados.close();
        }

        Log.d("WSX ACTITIVY", "********************* ADM_CONTRATO_MENU ********************** ");

        String msgErroDebug = getResources().getString(R.string.msgerrodebug);

        // cto must be present in the intent, because LerDados and CancelarContrato pass it to
        // URLEncoder.encode.
        cto=getIntent().getStringExtra("cto");
        Log.d("WSX","cto"+cto);

        bancodadosusuario = openOrCreateDatabase(nomebancousuario, Context.MODE_PRIVATE, null);

        // cli and guia are taken only when config has exactly one row; otherwise they stay "" and
        // go into the URLs as empty parameters.
        cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
            guia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
        }

        // free5 supplies the admin name used in the title and free1 the user id sent as userid; if
        // login does not have exactly one row, UserId stays null and string concatenation writes
        // it as "null" in the URLs.
        cursor = bancodadosusuario.rawQuery("select nome,free5,free1 from login", null);
        if (cursor.getCount() == 1) {
            try {
                cursor.moveToFirst();
                nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
                nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
                UserId = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
            } catch (Exception e) {
                MensagemAlerta("Erro", "Não foi possível fazer. " + e);
            }
        }

        // The msgerrodebug string resource chooses between a debug-style title and the normal
        // "ADM:" title.
        if (msgErroDebug.equals("On")) {
            this.setTitle("Adm_Menu " + nomeadmin);
        } else {
            this.setTitle("ADM: "+nomeadmin);
        }

        bancodadosusuario.close();

        txt_dados_cto = (TextView) findViewById(R.id.dados_cto);
        leg_ctos_anteriores  = (TextView) findViewById(R.id.leg_ctos_anteriores);
        txt_dados_cto_anteriores = (TextView) findViewById(R.id.dados_cto_anteriores);

        // pd is created before LerDados because Json_Ler shows it in onPreExecute; both tasks
        // share this one dialog.
        pd = new ProgressDialog(this, R.style.EcomStyledDialog);

        buttonCA = (Button) findViewById(R.id.buttonCA);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonEF = (Button) findViewById(R.id.buttonEF);
        buttonRenovar = (Button) findViewById(R.id.buttonRenovar);
        buttonVerCadastro = (Button) findViewById(R.id.buttonVerCadastro);

        // For cli "7" the cancel, renew and view-registration buttons and the previous-contracts
        // legend are removed from the layout.
        if (cli.equals("7")) {
            buttonCancel.setVisibility(View.GONE);
            buttonRenovar.setVisibility(View.GONE);
            buttonVerCadastro.setVisibility(View.GONE);
            leg_ctos_anteriores.setVisibility(View.GONE);
        }

        // Listeners are attached before the read completes, so a button pressed early sends codcli
        // or andautonum as "".
        addListenerOnButton();
        LerDados();

    }

    /**
     * finish is called before the default back handling, so the activity closes even if super does
     * something else.
     */
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    public void onResume() {
        super.onResume();
        Log.d("WSX ", "ONRESUME ABRE O MENU");
    }


    public void addListenerOnButton() {
        buttonCA.setOnClickListener(v -> Home_Anunciante());
        // buttonEd is looked up here rather than in onCreate, so this method must run after
        // setContentView.
        buttonEd = (Button) findViewById(R.id.buttonEd);
        buttonEd.setOnClickListener(v -> Adm_Contrato_Editoriais());
        buttonCancel.setOnClickListener(v -> ConfirmarCancelarContrato());
        buttonEF.setOnClickListener(v -> Anexos());
        buttonRenovar.setOnClickListener(v -> Adm_Renovar());
        buttonVerCadastro.setOnClickListener(v -> CadastroDetalhe());
    }

    /**
     * Opens the advertiser home with codcli from the last successful read; any exception is
     * ignored and nothing is shown.
     */
    public void Home_Anunciante() {
        try {
            Intent Home_Anunciante = new Intent(this, Home_Anunciante.class);
            Home_Anunciante.setAction(Intent.ACTION_MAIN);
            Home_Anunciante.putExtra("login_codigo", codcli);
            startActivity(Home_Anunciante);
        } catch (Exception e) {
        }
    }

    public void Adm_Contrato_Editoriais() {
        try {
            Intent Adm_Contrato_Editoriais = new Intent(this, Adm_Contrato_Editoriais.class);
            Adm_Contrato_Editoriais.setAction(Intent.ACTION_MAIN);
            Adm_Contrato_Editoriais.putExtra("cto", cto);
            startActivity(Adm_Contrato_Editoriais);
        } catch (Exception e) {
            MensagemAlerta("Erro","Não foi possível ir para outra activity"+e);
        }
    }

    /**
     * First of two confirmations. SIM here only opens ConfirmarCancelarContratoCerteza, and only
     * that dialog's SIM calls CancelarContrato; NÃO in either dialog just closes it.
     */
    public void ConfirmarCancelarContrato() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setTitle("Cancelamento do Contrato");
        builder.setMessage("Quer realmente cancelar o contrato "+cto);
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("SIM", (dialog, which) -> ConfirmarCancelarContratoCerteza());
        builder.setNegativeButton("NÃO", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    public void ConfirmarCancelarContratoCerteza() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        builder.setTitle("Confirmação do Cancelamento");
        builder.setMessage("Tem certeza ?");
        builder.setIcon(R.drawable.ecomalerta);
        builder.setPositiveButton("SIM", (dialog, which) -> CancelarContrato());
        builder.setNegativeButton("NÃO", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    public void Anexos() {
        try {
            // The contract number goes out as docnumero and the client code as codclipromo, with
            // origem fixed to "Adm_Contrato_Editar".
            Intent AdmAnexoFotos = new Intent(this, AdmAnexoFotos.class);
            AdmAnexoFotos.putExtra("foto", "1");
            AdmAnexoFotos.putExtra("docnumero", cto);
            AdmAnexoFotos.putExtra("codclipromo", cli);
            AdmAnexoFotos.putExtra("userid", UserId);
            AdmAnexoFotos.putExtra("origem", "Adm_Contrato_Editar");
            AdmAnexoFotos.setAction(Intent.ACTION_MAIN);
            startActivity(AdmAnexoFotos);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO CANCELAR CONTRATO
     */

    public void CancelarContrato() {
        // cli "7" uses its own cancel script; every other value uses the common one.
        if (cli.equals("7")){
            URL_WS = conexdb + "services/adm/adm_contrato_cancelar_cli7.php?cli=" + cli;
        } else {
            URL_WS = conexdb + "services/adm/adm_contrato_cancelar.php?cli=" + cli;
        }
        // Only cto is URL-encoded; cli, guia and UserId are appended raw. For example, cli "3",
        // guia "12", UserId "45" and cto "A 1" give
        // "...adm_contrato_cancelar.php?cli=3&codguia=12&userid=45&cto=A+1".
        URL_WS = URL_WS + "&codguia=" + guia+ "&userid=" + UserId;
        String cto1 = "";
        try {
            // If encoding threw, cto1 would stay "" and the request would go out with no cto
            // parameter.
            cto1 = "&cto=" + URLEncoder.encode(cto, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS+cto1;
        Log.d("WSX Json", URL_WS);
        Json_Cancelar task = new Json_Cancelar();
        // The array argument is passed along, but doInBackground fetches the URL_WS field, which
        // was set just above.
        task.execute(new String[]{URL_WS});
    }

    public void Adm_Renovar() {
        // Renewal is refused once the read reports jarenovou "1", and the message names the
        // contract from ctorenovado.
        if (jarenovou.equals("1")) {
            MensagemAlerta("Aviso", "Este cliente já foi renovado, contrato: " + ctorenovado);
        } else {
            try {
                Intent Adm_Renovar = new Intent(this, Adm_Renovar.class);
                Adm_Renovar.setAction(Intent.ACTION_MAIN);
                Adm_Renovar.putExtra("cto", cto);
                // An empty dadosclonado is passed for this renewal path.
                Adm_Renovar.putExtra("dadosclonado", "");
                startActivity(Adm_Renovar);
            } catch (Exception e) {
                MensagemAlerta("Erro", "Não foi possível avançar" + e);
            }
        }
    }

    public void CadastroDetalhe() {
        try {
            Intent CadastroDetalhe2 = new Intent(this, CadastroDetalhe2.class);
            CadastroDetalhe2.setAction(Intent.ACTION_MAIN);
            // The registration key is "09" followed by andautonum from the contract read, for
            // example andautonum "123" gives "09123".
            CadastroDetalhe2.putExtra("cadastro_nome", "09" + andautonum);
            CadastroDetalhe2.putExtra("origem", "Home_Anunciante");
            startActivity(CadastroDetalhe2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir Patro Ativ." + e);
        }
    }


    public void MensagemAlerta(String title, String message) {
       // Plain dialog in the default theme with no icon; "ok" only dismisses it.
       AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setNeutralButton("ok", null);
       alert.show();
    }

    public void MensagemAlertaGrave(String title, String message) {
        // Styled dialog with the grave-alert icon; the title is always "Aviso", whatever title is
        // passed in.
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(message);
        alerta.setTitle("Aviso");
        alerta.setIcon(R.drawable.ecomalertagrave);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

    public void MensagemAlertaVoltar(String message) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.EcomStyledDialog);
        alerta.setMessage(message);
        // Its "ok" finishes the activity, which is why it is used after a successful cancel.
        alerta.setNeutralButton("ok", (dialog, id) -> finish());
        alerta.show();
    }



    /**
     * JSON Cancelar CTO JSON Cancelar CTO JSON Cancelar CTO JSON Cancelar CTO JSON Cancelar CTO JSON Cancelar CTO JSON Cancelar CTO JSON Cancelar CTO JSON Cancelar CTO JSON Cancelar CTO
     */

    public class Json_Cancelar extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The message is changed before show because pd is the same dialog Json_Ler used.
            pd.setMessage("Cancelando contrato, aguarde ...");
            pd.show();
            // Resetting ret_info matters because a previous read left it at "SUCCESS"; without the
            // reset, an empty "retorno" array would look like a successful cancel.
            ret_info = "Failure";
            erroconexao = "NÃO";
        }

        @Override
        protected Void doInBackground(String... urls) {
            //recebente o JSON
            String output = "";
            // Runs off the UI thread. The fields written by degenerateJSONCancelar are read only
            // in onPostExecute, after this method returns.
            output = GetUrl.getUrlContents(URL_WS);
            Log.i("WSX", "********************* loadPageTaskHome doInBackground(): " + URL_WS);
            degenerateJSONCancelar(output);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // A parse failure is checked first and shows the generic save error; otherwise
            // ret_info decides between closing the screen and showing the server's ret_msg.
            if (erroconexao.equals("SIM")) {
                MensagemAlertaGrave("Erro", "Houve um erro ao gravar. Tente novamente ou mais tarde e, se o problema persistir, avise o administrador do sistema.");
                Log.d("WSX", "Erro conexao");
            } else {
                if (ret_info.equals("SUCCESS")) {
                    MensagemAlertaVoltar("Contrato Cancelado");
                } else {
                    MensagemAlertaGrave("Erro", ret_msg);
                }
            }
        }
    }

    /**
     * Expects {"retorno":[{"ret_info":...,"ret_msg":...}]}. ret_msg is read with getString, so an
     * element without ret_msg throws and is reported as a connection error, unlike the read
     * parser, which uses optString.
     */
    private String degenerateJSONCancelar(String output) {
        // The returned codigo is always the string "null", and doInBackground discards it.
        String codigo="null";
        try {
            JSONObject jobj = new JSONObject(output);
            JSONArray jarr = jobj.getJSONArray("retorno");
            int tamanho = jarr.length();
            for (int i = 0; i < tamanho; i++) {
                // With several elements, each one overwrites the previous one, so the last element
                // decides the outcome.
                ret_info = jarr.getJSONObject(i).getString("ret_info");
                ret_msg = jarr.getJSONObject(i).getString("ret_msg");
            }
        } catch (JSONException e) {
            Log.d("WSX ADM_CONTRATO_MENU", "erro degenerateJSONHome " + e);
            // An unparsable or empty reply (new JSONObject("") throws) marks erroconexao, so
            // onPostExecute shows the generic error instead of ret_msg.
            erroconexao = "SIM";
        }
        return codigo;
    }


    /**
     * JSON Ler HOME JSON Ler HOME JSON Ler HOME JSON Ler HOME JSON Ler HOME JSON Ler HOME JSON Ler HOME JSON Ler HOME JSON Ler HOME JSON Ler HOME JSON Ler HOME JSON Ler HOME JSON Ler HOME
     */


    public void LerDados() {
        // Reset here as well as in onPreExecute, so the flag is clear from the moment the URL is
        // built.
        erroconexao = "NÃO";
        // For example, UserId "45", cli "3", guia "12" and cto "99" give conexdb +
        // "services/adm/adm_contrato_ler.php?userid=45&cli=3&codguia=12&cto=99".
        URL_WS = conexdb + "services/adm/adm_contrato_ler.php";
        URL_WS = URL_WS+"?userid="+UserId;
        URL_WS = URL_WS+"&cli="+cli;
        URL_WS = URL_WS+"&codguia="+guia;

        String cto1 = "";
        try {
            cto1 = "&cto=" + URLEncoder.encode(cto, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        URL_WS = URL_WS+cto1;
        Log.d("WSX Json", URL_WS);
        Json_Ler task = new Json_Ler();
        task.execute(new String[]{URL_WS});
    }



    public class Json_Ler extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            erroconexao = "NÃO";
            // Set to "Failure" so that a reply with no elements in "retorno" falls to the error
            // branch instead of displaying empty contract text.
            ret_info = "Failure";
            pd.setMessage("Buscando contratos, aguarde ...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... urls) {
            //recebente o JSON
            String output = "";
            output = GetUrl.getUrlContents(URL_WS);
            Log.i("WSX ADM_CONTRATO_MENU", "********************* loadPageTaskHome doInBackground(): " + URL_WS);
            // Parses on the background thread; onPostExecute only reads the resulting fields.
            degenerateJSONLerCto(output);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            if (erroconexao.equals("SIM")) {
                MensagemAlertaGrave("Erro", "Houve um erro ao ler. Tente novamente e se o problema persistir, avise o administrador do sistema.");
                Log.d("WSX", "Erro conexao");
            } else {
                if (ret_info.equals("SUCCESS")) {
                    // Greying is only visual; Adm_Renovar checks jarenovou again when pressed.
                    if (jarenovou.equals("1")) {
                        buttonRenovar.setBackgroundResource(R.drawable.botao_cinza_rounded);
                    }
                    // Contract text is shown only on success, so a failed read leaves the views
                    // empty behind the alert.
                    txt_dados_cto.setText(dados_cto);
                    txt_dados_cto_anteriores.setText(dados_cto_complemento);
                } else {
                    MensagemAlertaGrave("Erro", ret_msg);
                }
            }
        }
    }

    /**
     * Copies ret_info and ret_msg of each element of "retorno", and the contract fields of each
     * successful element, into the activity fields, so with several elements the last one wins. A
     * JSONException sets erroconexao to "SIM", so a bad or empty reply shows the generic read error.
     */
    private String degenerateJSONLerCto(String output) {
        String codigo="null";
        try {
            JSONObject jobj = new JSONObject(output);
            JSONArray jarr = jobj.getJSONArray("retorno");
            int tamanho = jarr.length();
            for (int i = 0; i < tamanho; i++) {
                ret_info = jarr.getJSONObject(i).getString("ret_info");
                // optString gives "" when ret_msg is absent, so a failure without a message shows
                // an empty alert rather than a parse error.
                ret_msg = jarr.getJSONObject(i).optString("ret_msg");
                // Non-success elements skip field extraction, so contract fields from an earlier
                // successful element are kept.
                if (!ret_info.equals("SUCCESS")) {
                    continue;
                }
                // A SUCCESS element missing any of these keys throws, which sets erroconexao even
                // though ret_info is "SUCCESS". Fields assigned before the missing key keep their
                // new values.
                codcli = jarr.getJSONObject(i).getString("codcli");
                andautonum= jarr.getJSONObject(i).getString("andautonum");
                jarenovou = jarr.getJSONObject(i).getString("jarenovou");
                ctorenovado = jarr.getJSONObject(i).getString("ctorenovado");
                dados_cto = jarr.getJSONObject(i).getString("dados_cto");
                dados_cto_complemento = jarr.getJSONObject(i).getString("dados_cto_complemento");
            }
        } catch (JSONException e) {
            Log.d("WSX HOME", "erro degenerateJSONLerCto " + e);
            erroconexao = "SIM";
        }
        return codigo;
    }
}
