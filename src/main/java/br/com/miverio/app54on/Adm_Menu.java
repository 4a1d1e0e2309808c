/*
 * Admin menu screen for a logged-in administrator. onCreate reads the web-service base URL
 * (conexdb) from the nomebanco config table and the user's cli, guia, admin level, display name
 * and UserId from the nomebancousuario database, then wires the buttons and starts
 * JsonRegistroAcessoAreaAdm. Only when that registration returns SUCCESS does the screen check
 * whether the admin lookup tables are empty, download them through Adm_Config if so, and paint the
 * primary or secondary server icons. Most buttons open other activities; the rest switch the
 * stored server URL or manage adm_novocli drafts. The bancodados and cursor fields are shared by
 * every method, and each method opens and closes them itself.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adm_Menu extends Activity {

    private static final String TAG = "WSX ADM_MENU";

    /**
     * Shared by every database read in this class; each method assigns a new query result and
     * closes it in its finally block.
     */
    Cursor cursor;
    Button button;
    ProgressDialog pd;
    protected TextView textoop;
    /**
     * Parallel to DataIdArray: index i holds the numbered label and the row id of the same
     * adm_novocli row. Adm_Add_01_verifica_rascunho fills both, MontaLista shows the labels, and
     * ConfirmadoLista maps the tapped index back to the id.
     */
    String[] DataNomeArray;
    String[] DataIdArray;
    String Texto;
    protected TextView texto;

    ImageButton buttonmsg;

    ImageButton buttonfaturamento;

    /**
     * Adm_Config sets this on the main thread before its task runs; the other two tasks set it
     * inside doInBackground.
     */
    private String URL_WS;
    ImageButton buttonservidor1;
    ImageButton buttonservidor2;
    ImageButton imagebuttonadmrenovar;

    /**
     * conexdbatual and conexdbprimario are loaded by informar_servidor_atual; conexdbatual is also
     * the base of the report URL in Adm_RelAdm.
     */
    String conexdbatual = "";
    String conexdbprimario = "";
    /**
     * Filled by both the registration parser and the message parser, and shown as dialog text by
     * their onPostExecute methods.
     */
    String admin_msg = "";

    //VARIAVEIS GERAIS
    String nomebanco = "MiveRio";
    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;

    /**
     * cli and guia come from the config table of the user database and stay "" unless that table
     * has exactly one row.
     */
    String cli = "";
    String guia = "";
    String codguia;

    /**
     * Status flags, one per task. Each is reset in onPreExecute, set by its parser on the
     * background thread, and compared with "SUCCESS" in onPostExecute.
     */
    String ret_info = "";
    String ret_info_adm_msg = "";
    String ret_info_adm = "";
    String conexdb = "";
    String UserId;
    String nomeadmin = "";
    String nome = "";
    /**
     * Level read from login.admin; a value above 8 wires the faturamento button in onCreate.
     */
    int admin = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_menu);

        //BARRA DE PROGRESSO
        pd = new ProgressDialog(Adm_Menu.this, R.style.EcomStyledDialog);

        buttonservidor1 = (ImageButton) findViewById(R.id.buttonservidor1);
        buttonservidor2 = (ImageButton) findViewById(R.id.buttonservidor2);

        //DEFINO AS VARIAVEIS QUE SERAO USADAS PELO BANCO
        try {
            // Only the first config row is read. If the table is empty, moveToFirst returns false
            // and getString throws; the exception is caught and conexdb stays "".
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            cursor = bancodados.rawQuery("select conexdb from config", null);

            cursor.moveToFirst();

            conexdb = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));

        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            cursor.close();
            bancodados.close();
        }

        Log.d("WSX ACTITIVY", "********************* ADM_MENU ********************** ");

        // When this resource equals "On", the title uses a longer form; any other value gives the
        // short "ADM:" form.
        String msgerrodebug = getResources().getString(R.string.msgerrodebug);

        try {
            bancodadosusuario = openOrCreateDatabase(nomebancousuario, MODE_PRIVATE, null);

            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);


            // Values are read only when exactly one row exists. With zero rows or several rows,
            // cli and guia keep their previous values.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                guia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }


            cursor = bancodadosusuario.rawQuery("SELECT editora,guia FROM config", null);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                cli = cursor.getString(cursor.getColumnIndexOrThrow("editora"));
                guia = cursor.getString(cursor.getColumnIndexOrThrow("guia"));
            }

            // free5 holds the admin display name and free1 holds the user id that every
            // web-service URL in this class sends.
            cursor = bancodadosusuario.rawQuery("select admin,nome,free5,free1 from login", null);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
                nomeadmin = cursor.getString(cursor.getColumnIndexOrThrow("free5"));
                UserId = cursor.getString(cursor.getColumnIndexOrThrow("free1"));
                admin = cursor.getInt(cursor.getColumnIndexOrThrow("admin"));
            }

            // When free5 is null, the login name is used instead and written back. The UPDATE has
            // no WHERE, so every login row receives it, and later openings find free5 set.
            if (nomeadmin != null) {
                Log.d("wsx", "nomelogin " + nomeadmin);
            } else {
                Log.d("wsx", "nomelogin é null");
                nomeadmin = nome;
                String sql = "UPDATE login SET  free5=?";
                bancodadosusuario.execSQL(sql, new Object[]{nomeadmin});
            }
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            cursor.close();
            bancodadosusuario.close();
        }

        Texto = "Logoff é a operação em que você remove" +
                " sua conta do aplicativo.\n" +
                "Após fazer o Logoff você não poderá mais" +
                " realizar tarefas de administrador.";

        imagebuttonadmrenovar = (ImageButton) findViewById(R.id.buttonrenovar);
        // The renewal button is removed from the layout only when cli is "7"; for every other
        // value it stays visible.
        if (cli.equals("7")) {
            imagebuttonadmrenovar.setVisibility(View.GONE);
        }


        texto = (TextView) findViewById(R.id.TextoLogoff);
        texto.setText(Texto);

        if (msgerrodebug.equals("On")) {
            setTitle("Adm_Menu " + nomeadmin);
        } else {
            setTitle("ADM: " + nomeadmin);
        }

        //SOMENTE ADMIN ACIMA DE 8 ACESSA O FATURAMENTO
        if (admin > 8) {
            buttonfaturamento = (ImageButton) findViewById(R.id.buttonfaturamento);
            buttonfaturamento.setEnabled(true);
            buttonfaturamento.setOnClickListener(v -> {
                Log.d("WSX", "faturamento");
                Admfaturamento();
            });
        }

        //LOGOFF
        button = (Button) findViewById(R.id.buttonlogoff);
        button.setOnClickListener(v -> LogoffAdmin());

        //MENSAGENS
        buttonmsg = (ImageButton) findViewById(R.id.buttonmensagens);
        // Each tap starts a new task; a task runs only once, so it cannot be reused.
        buttonmsg.setOnClickListener(v -> new JsonLerMensagensAdm().execute());

        //REGISTRAS NO SISTEMA QUE ESTE USUARIO É ADMINISTRADOR
        RegistraAcessoAreaAdministrativa();
    }

    //ATUALIZAÇÃO DAS TABELAS INTERNAS CASO SEJA A PRIMEIRA VEZ
    public void ControledeAtualizacaoTabelasInternas() {
        //VERIFICA SE TABELAS INTERNAS DO ADMINISTRADOR JÁ FORAM CRIADAS
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            cursor = bancodados.rawQuery("select figuracao from adm_figuracoes", null);

            if (cursor.getCount() == 0) {
                Adm_Config();
            }
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            cursor.close();
            bancodados.close();
        }
    }

    /**
     * Back goes through Sair, which closes this screen and opens Home instead of returning to the
     * previous activity.
     */
    public void onBackPressed() {
        Sair();
    }

    //INICIO DO ONCLIC
    public void onClick(View v) {
        //ANIMAÇÃO DO BOTAO PRESSIONADO
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_press_animation);

        switch (v.getId()) {

            case R.id.buttoncontratos:
                v.startAnimation(animation);
                // For cli "7" the contracts button opens the supplier search instead of the
                // contract search.
                if (cli.equals("7")) {
                    Adm_ConsultaFornecedores();
                } else {
                    Adm_ConsultaContratos();
                }
                break;

            case R.id.buttoncontratosedicoes:
                v.startAnimation(animation);
                // For cli "7" the button still animates but opens nothing.
                if (!cli.equals("7")) {
                    Adm_ConsultaContratosEdicoes();
                }
                break;

            case R.id.buttonadd:
                v.startAnimation(animation);
                Adm_Add_01_verifica_rascunho();
                break;

            case R.id.buttonservidor1:
                v.startAnimation(animation);
                TrocarParaServidor1();
                break;

            case R.id.buttonservidor2:
                v.startAnimation(animation);
                TrocarParaServidor2();
                break;

            case R.id.buttonrenovar:
                v.startAnimation(animation);
                AvisoContinuar();
                break;

            case R.id.buttonhistorico:
                v.startAnimation(animation);
                Adm_Historico_Atividades();
                break;

            case R.id.buttonAtualizaDbAdm:
                v.startAnimation(animation);
                Confirmar_Atualizar();
                break;

            case R.id.buttonajuda:
                v.startAnimation(animation);
                Adm_Ajuda();
                break;

            case R.id.buttontotais:
                v.startAnimation(animation);
                Adm_Vtotais();
                break;

            case R.id.buttonRelAdm:
                v.startAnimation(animation);
                Adm_RelAdm();
                break;

        }//switch
    }//ONCLICK

    //RENOVAR
    public void AvisoContinuar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Adm_Menu.this, R.style.ConvStyledDialog);
        String Texto = "RENOVAÇÃO: Para renovar um contrato precisamos, inicialmente localizar o cliente e o contrato atual para renovar. Todos os dados serão duplicados para a nova edição, você precisa apenas informar os valores da venda.";
        builder.setMessage(Texto);
        builder.setPositiveButton("OK", (dialog, which) -> {
            if (cli.equals("7") || cli.equals("10")) {
                Adm_ConsultaFornecedores();
            } else {
                AdmBusca_Clientes();
            }
        });
        builder.show();
    }

    /**
     * Re-reads conexdb and conexdbprimario from the first config row and lights server 1 when they
     * are equal, server 2 otherwise. If the read fails on the first call, both fields are still
     * "", they compare equal, and server 1 is shown.
     */
    public void informar_servidor_atual() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdb,conexdbprimario from config", null);
            cursor.moveToFirst();

            conexdbatual = cursor.getString(cursor.getColumnIndexOrThrow("conexdb"));
            conexdbprimario = cursor.getString(cursor.getColumnIndexOrThrow("conexdbprimario"));

        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar CONEXDB");
        } finally {
            cursor.close();
            bancodados.close();
        }
        Log.d("WSX ABERTURA", "Indo para o primario (" + conexdbatual + ")");
        if (conexdbatual.equals(conexdbprimario)) {
            // ESTOU NO PRIMARIO
            buttonservidor1.setImageResource(R.drawable.server1on);
            buttonservidor2.setImageResource(R.drawable.server2off);

        } else { // ESTOU NO SECUNDARIO
            buttonservidor1.setImageResource(R.drawable.server1off);
            buttonservidor2.setImageResource(R.drawable.server2on);

        }
    }

    /**
     * Copies conexdbprimario into config.conexdb. The UPDATE has no WHERE, so every config row is
     * changed. The conexdb field used to build web-service URLs is read only in onCreate, so it
     * keeps its old value until the screen is created again.
     */
    public void TrocarParaServidor1() {
        String conexdbprimario = "";
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdbprimario from config", null);
            cursor.moveToFirst();
            conexdbprimario = cursor.getString(cursor.getColumnIndexOrThrow("conexdbprimario"));

            Log.d("WSX ABERTURA", "Indo para o primario (" + conexdbprimario + ")");

            bancodados.execSQL("UPDATE config set conexdb=?", new Object[]{conexdbprimario});
            bancodados.close();
        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar conexdbprimario");
        } finally {
            cursor.close();
            bancodados.close();
        }
        Toast.makeText(this, "Passando para o servidor Primário.", Toast.LENGTH_LONG).show();
        // Refreshes the icons by reading config again instead of assuming the update succeeded.
        informar_servidor_atual();
    }

    /**
     * Same flow as TrocarParaServidor1, but copies conexdbalt into config.conexdb.
     */
    public void TrocarParaServidor2() {
        String conexdbalt = "";
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
            cursor = bancodados.rawQuery("select conexdbalt from config", null);
            cursor.moveToFirst();
            conexdbalt = cursor.getString(cursor.getColumnIndexOrThrow("conexdbalt"));

            Log.d("WSX ABERTURA", "Indo para o secundario (" + conexdbalt + ")");

            bancodados.execSQL("UPDATE config set conexdb=?", new Object[]{conexdbalt});
            bancodados.close();

        } catch (Exception e) {
            Log.d("WSX", "Erro ao buscar conexdbalt");
        } finally {
            cursor.close();
            bancodados.close();
        }

        Toast.makeText(this, "Passando para o servidor Secundário.", Toast.LENGTH_LONG).show();
        informar_servidor_atual();
    }

    //ACRESCENTAR UM NOVO CLIENTE
    public void Adm_Add_01_verifica_rascunho() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            // Rows whose nome is exactly '' are removed first, so only drafts with a typed name
            // reach the selection list.
            bancodados.execSQL("DELETE FROM adm_novocli WHERE nome=''");

            //VERIFICAR SE EXISTE ALGUM RASCUNHO
            cursor = bancodados.rawQuery("SELECT * FROM adm_novocli ORDER by id", null);

            //SE EXISTIR ALGUM REGISTRO ESPERANDO
            if (cursor.getCount() != 0) {
                //DEFINAR TAMANHO DA STRING PARA ACOMODAR OS DADOS DE RETORNO DO BANCO DE DADOS
                DataNomeArray = new String[cursor.getCount()];
                DataIdArray = new String[cursor.getCount()];

                //COLOCO O SQL NO INCIO, LINHA 1 POIS TEMOS ALGUM REGISTRO
                cursor.moveToFirst();

                //PERCORRER O BANCO DE DADOS E ENCAIXAR EM UMA LISTA
                int i = 0;

                do {
                    // Labels are numbered from 1. For example, the second row named Loja becomes
                    // "[2] Loja", and DataIdArray[1] receives that row's id.
                    DataNomeArray[i] = "[" + String.valueOf(i + 1) + "] " +cursor.getString(cursor.getColumnIndexOrThrow("nome"));
                    DataIdArray[i] = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                    i++;
                } while (cursor.moveToNext());

                MontaLista();
            } else { //CASO NAO EXISTA
                Log.d("WSX", "Adicionando um registro em branco para adm_novocli pois não existe nenhum na tabela.");
                //INCLUIR UM REGISTRO EM BRANCO
                bancodados.execSQL("INSERT INTO adm_novocli (selecionado) VALUES (1)");
                String sql = "UPDATE adm_novocli set nome ='', fone1 ='', fone2 =''";
                sql += ", fone3 =''";
                sql += ", email =''";
                sql += ", atividade =''";
                sql += ", logradouro =''";
                sql += ", numero =''";
                sql += ", complemento =''";
                sql += ", numcomp =''";
                sql += ", cidade =''";
                sql += ", uf =''";
                sql += ", pais =''";
                sql += ", cep =''";
                sql += ", lat =''";
                sql += ", lng =''";
                sql += ", cto =''";
                sql += ", site =''";
                sql += ", userid =''";
                sql += ", bairro =''";
                sql += ", cel1 =''";
                sql += ", cel2 =''";
                sql += ", cel3 =''";
                sql += ", email_tipo =''";
                sql += ", cto =''";
                sql += ", autorizante =''";
                sql += ", cargo_autoriz =''";
                sql += ", produto =''";
                sql += ", edicao =''";
                sql += ", modpagto =''";
                sql += " WHERE selecionado=1";
                bancodados.execSQL(sql);

                //libero um novo lancamento
                //SE NÃO EXISTIR CHAMA A FUNÇÃO QUE LANÇA O CLIENTE
                Adm_Add_01();
            }

        } catch (Exception e) {
            Log.d("WSX", "Erro ao Adm_Add_01_verifica_rascunho " + e);
        } finally {
            cursor.close();
            bancodados.close();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; the user must pick a draft, start a
     * new one, or ask to delete all drafts.
     */
    public void MontaLista() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Adm_Menu.this, R.style.SOSStyledAlertDialog);
        builder.setCancelable(false);
        builder.setTitle("Selecione um rascunho para continuar:");
        builder.setItems(DataNomeArray, (dialog, item) -> ConfirmadoLista(item));

        builder.setPositiveButton("COMEÇAR NOVA DIGITAÇÃO", (dialog, item) -> NovoRascunho());
        builder.setNegativeButton("APAGAR TODOS RASCUNHOS", (dialog, item) -> Confirmar_Esvaziar_Rascunho());
        builder.create().show();
    }

    /**
     * Clears the flag on every draft, then sets it on the chosen id. Exactly one row is therefore
     * selected when Adm_Add_01 opens. Example: tapping the second item uses DataIdArray[1].
     */
    public void ConfirmadoLista(int num) {
        Log.d("WSX", "Rascunho da lista item " + DataIdArray[num]);
        //MARCO O RASCUNHO ESCOLHIDO COMO SELECIONADO
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            bancodados.execSQL("UPDATE adm_novocli SET selecionado=0");
            bancodados.execSQL("UPDATE adm_novocli SET selecionado=1 WHERE id=" + DataIdArray[num]);
            bancodados.close();
        } catch (Exception e) {
            Log.d("WSX", "Erro ao ConfirmadoLista " + e);
        } finally {
            bancodados.close();
        }

        //Libero a atividade
        Adm_Add_01();
    }

    /**
     * Clears every flag, inserts a row flagged 1, and blanks it. Besides the fields blanked on
     * first use, it also blanks valor, vezes, valparcela, entrada and iniciopagto.
     */
    public void NovoRascunho() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            bancodados.execSQL("UPDATE adm_novocli SET selecionado=0");
            bancodados.execSQL("INSERT INTO adm_novocli (selecionado) VALUES (1)");

            String sql = "UPDATE adm_novocli set nome ='', fone1 ='', fone2 =''";
            sql += ", fone3 =''";
            sql += ", cel1 =''";
            sql += ", cel2 =''";
            sql += ", cel3 =''";
            sql += ", email =''";
            sql += ", email_tipo =''";
            sql += ", site =''";
            sql += ", logradouro =''";
            sql += ", numero =''";
            sql += ", complemento =''";
            sql += ", numcomp =''";
            sql += ", cidade =''";
            sql += ", bairro =''";
            sql += ", uf =''";
            sql += ", pais =''";
            sql += ", cep =''";
            sql += ", lat =''";
            sql += ", lng =''";
            sql += ", atividade =''";
            sql += ", cto =''";
            sql += ", autorizante =''";
            sql += ", cargo_autoriz =''";
            sql += ", userid =''";
            sql += ", produto =''";
            sql += ", edicao =''";
            sql += ", modpagto =''";
            sql += ", valor =''";
            sql += ", vezes =''";
            sql += ", valparcela =''";
            sql += ", entrada =''";
            sql += ", iniciopagto =''";
            sql += " WHERE selecionado=1";

            bancodados.execSQL(sql);
        } catch (Exception e) {
            Log.d("WSX", "Erro ao ConfirmadoLista " + e);
        } finally {
            bancodados.close();
        }

        //Libero a atividade
        Adm_Add_01();
    }

    /**
     * Deletion happens only after SIM. NÃO just closes the dialog. The name in the message is the
     * nome read from the login table in onCreate.
     */
    public void Confirmar_Esvaziar_Rascunho() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Adm_Menu.this, R.style.EcomStyledDialog);
        builder.setTitle("APAGAR RASCUNHO");
        builder.setMessage("Você perderá as informações digitadas até o momento do cliente " + nome + "\n\nConfirma apagar o rascunho e começar uma nova digitação ?");

        builder.setIcon(R.drawable.ecomalerta);

        builder.setPositiveButton("SIM", (dialog, which) -> Esvaziar_Rascunho());

        builder.setNegativeButton("NÃO", (dialog, which) -> {
            dialog.cancel();// fecha a caixa de dialogo
        });

        builder.show();
    }

    /**
     * Empties adm_novocli completely, so the next add tap takes the no-draft branch and creates a
     * fresh blank row.
     */
    public void Esvaziar_Rascunho() {
        try {
            bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

            bancodados.execSQL("DELETE FROM adm_novocli");
            bancodados.close();
        } catch (Exception e) {
            Log.d("WSX", "Erro ao Esvaziar_Rascunho " + e);
        } finally {
            bancodados.close();
        }

        MensagemAlerta("Ok", "Os rascunhos foram apagados.");
    }

    /**
     * Opens the client entry screen. It relies on exactly one adm_novocli row being flagged
     * selecionado=1 by the caller.
     */
    public void Adm_Add_01() {
        try {
            Intent i2 = new Intent(this, Adm_Add_01.class);
            i2.setAction(Intent.ACTION_MAIN);
            startActivity(i2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    /**
     * Each navigation helper in this class starts its target activity with ACTION_MAIN and reports
     * a failed start in a dialog instead of crashing.
     */
    public void AdmBusca_Clientes() {
        try {
            Intent i2 = new Intent(this, AdmBusca_Clientes.class);
            i2.setAction(Intent.ACTION_MAIN);
            startActivity(i2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    public void Adm_ConsultaContratos() {
        try {
            Intent i2 = new Intent(this, Adm_ConsultaContratos.class);
            i2.setAction(Intent.ACTION_MAIN);
            startActivity(i2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    public void Adm_ConsultaContratosEdicoes() {
        try {
            Intent i2 = new Intent(this, Adm_ConsultaContratosEdicoes.class);
            i2.setAction(Intent.ACTION_MAIN);
            startActivity(i2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    public void Adm_ConsultaFornecedores() {
        try {
            Intent i2 = new Intent(this, Adm_ConsultaFornecedores.class);
            i2.setAction(Intent.ACTION_MAIN);
            startActivity(i2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    public void LogoffAdmin() {
        try {
            Intent i2 = new Intent(this, LogoffAdmin.class);
            i2.setAction(Intent.ACTION_MAIN);
            startActivity(i2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    //INICO DO JSON
    private class JsonAtualizaAdmDbInt extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so that a SUCCESS left over from an earlier run cannot trigger the copy.
            ret_info = "";
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            //CONEXÃO COM O WEB SERVICES ABAIXO
            String jsonStr = GetUrl.getUrlContents(URL_WS);
            Log.i("WSX HOME", "********************* JsonAtualizaAdmDbInt doInBackground(): " + URL_WS);

            degenerateJSONFeedAdmDbInt(jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closes the progress dialog opened by Adm_Config, whatever the result.
            if (pd != null) pd.dismiss();

            if (ret_info.equals("SUCCESS")) {
                Log.d("WSX", "Download com sucesso, agora pode atualizar o db.");
                try {
                    bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);

                    //APAGO TODOS E CARREGOS NOVAMENTE
                    bancodados.execSQL("DELETE from adm_figuracoes");
                    bancodados.execSQL("DELETE from adm_produtos");
                    bancodados.execSQL("DELETE from adm_edicoes");
                    bancodados.execSQL("DELETE from adm_cidades");
                    bancodados.execSQL("DELETE from adm_atividades");

                    // INSERT ... SELECT * needs each staging table to have the same columns, in
                    // the same order, as its live table.
                    bancodados.execSQL("INSERT into adm_figuracoes SELECT * FROM adm_figuracoes_temp");
                    bancodados.execSQL("INSERT into adm_produtos SELECT * FROM adm_produtos_temp");
                    bancodados.execSQL("INSERT into adm_edicoes SELECT * FROM adm_edicoes_temp");
                    bancodados.execSQL("INSERT into adm_cidades SELECT * FROM adm_cidades_temp");
                    bancodados.execSQL("INSERT into adm_atividades SELECT * FROM adm_atividades_temp");

                    bancodados.execSQL("DELETE from adm_figuracoes_temp");
                    bancodados.execSQL("DELETE from adm_produtos_temp");
                    bancodados.execSQL("DELETE from adm_edicoes_temp");
                    bancodados.execSQL("DELETE from adm_cidades_temp");
                    bancodados.execSQL("DELETE from adm_atividades_temp");

                } catch (Exception e) {
                    Log.d("WSX", "Erro ao DELETAR varias tabelas " + e);
                } finally {
                    bancodados.close();
                }

            } else {
                Log.d("WSX", "ERRO ao buscar Figurações do site.");
            }
        }
    }

    /**
     * Reads the status from the first element of "retorno". On SUCCESS it empties the five staging
     * tables and walks every element, inserting each non-empty figuracao, produto, edicao, cidade
     * and atividade into its own staging table. One element can feed several tables. The returned
     * string is always "null", and the caller ignores it.
     */
    private String degenerateJSONFeedAdmDbInt(String json) {
        // Its own handle: this runs on the task's thread while the screen opens and closes the
        // bancodados field on the main thread.
        SQLiteDatabase bancodados = null;
        try {
            JSONObject jobj = new JSONObject(json);
            JSONArray jarr = jobj.getJSONArray("retorno");//objeto

            // An empty "retorno" array makes getJSONObject(0) throw, and the catch below clears
            // ret_info.
            ret_info = jarr.getJSONObject(0).getString("ri");

            if (ret_info.equals("SUCCESS")) {

                bancodados = openOrCreateDatabase(nomebanco, MODE_PRIVATE, null);
                bancodados.execSQL("DELETE from adm_figuracoes_temp");
                bancodados.execSQL("DELETE from adm_produtos_temp");
                bancodados.execSQL("DELETE from adm_edicoes_temp");
                bancodados.execSQL("DELETE from adm_atividades_temp");
                bancodados.execSQL("DELETE from adm_cidades_temp");

                String sql = "";
                String sql1 = "";
                String sql2 = "";
                String sql3 = "";
                String sql4 = "";

                for (int i = 0, size = jarr.length(); i < size; i++) {
                    //LISTA DE FIGURAÇÕES
                    if (!jarr.getJSONObject(i).getString("figuracao").equals("")) {
                        sql = "INSERT INTO adm_figuracoes_temp (figuracao) " +
                                "VALUES (?)";
                        bancodados.execSQL(sql, new Object[]{jarr.getJSONObject(i).getString("figuracao")});
                    }

                    //LISTA DE PRODUTOS
                    if (!jarr.getJSONObject(i).getString("produto").equals("")) {
                        sql1 = "INSERT INTO adm_produtos_temp (produto) " +
                                "VALUES (?)";
                        bancodados.execSQL(sql1, new Object[]{jarr.getJSONObject(i).getString("produto")});
                    }

                    //LISTA DE EDICOES
                    if (!jarr.getJSONObject(i).getString("edicao").equals("")) {
                        sql2 = "INSERT INTO adm_edicoes_temp (edicao) " +
                                "VALUES (?)";
                        bancodados.execSQL(sql2, new Object[]{jarr.getJSONObject(i).getString("edicao")});
                    }
                    //LISTA DE CIDADES
                    if (!jarr.getJSONObject(i).getString("cidade").equals("")) {
                        sql3 = "INSERT INTO adm_cidades_temp (cidade) " +
                                "VALUES (?)";
                        bancodados.execSQL(sql3, new Object[]{jarr.getJSONObject(i).getString("cidade")});
                    }
                    //LISTA DE ATIVIDADES
                    if (!jarr.getJSONObject(i).getString("atividade").equals("")) {
                        // Activities keep the id sent by the server in the same element; the other
                        // four lists store only their text value.
                        sql4 = "INSERT INTO adm_atividades_temp  (atividade,id) " +
                                "VALUES (?,?)";
                        Log.d("WSX ADM_MENU", "sql " + sql4);
                        bancodados.execSQL(sql4, new Object[]{jarr.getJSONObject(i).getString("atividade"),
                                jarr.getJSONObject(i).getString("id")});
                    }
                }

            }

        } catch (JSONException e) {
            // Only JSONException is caught here. The finally block still closes the database
            // when it was opened, and ret_info is cleared so partial staging data is not used.
            ret_info = "";
            Log.d("WSX HOME", "erro degenerateJSONFeedAdmDbInt " + e);
        } finally {
            if (bancodados != null) bancodados.close();
        }
        return "null";
    }
    //FIM JSON

    public void MensagemAlerta(String titulo, String texto) {
        android.app.AlertDialog.Builder alerta = new android.app.AlertDialog.Builder(Adm_Menu.this, R.style.EcomStyledDialog);
        alerta.setTitle(titulo);
        alerta.setMessage(texto);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

    //ATUALIZAR TABELAS INTERNAS
    public void Adm_Config() {
        pd.setMessage("Aguarde enquanto atualizo as tabelas internas...");
        pd.show();

        URL_WS = conexdb + "services/adm/adm_db_int_atualizar2.php?userid=" + UserId;
        URL_WS = URL_WS + "&cli=" + cli;
        URL_WS = URL_WS + "&codguia=" + guia;
        Log.d("WSX Json", URL_WS);
        new JsonAtualizaAdmDbInt().execute();
    }

    public void RegistraAcessoAreaAdministrativa() {
        new JsonRegistroAcessoAreaAdm().execute();
    }

    /**
     * Reports the admin area access to the server. Its result decides whether the table check and
     * the server indicator run.
     */
    private class JsonRegistroAcessoAreaAdm extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ret_info_adm = "";
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Built from the conexdb value loaded in onCreate; a server switch made on this screen
            // does not change it.
            URL_WS = conexdb + "services/adm/adm_registroacessoareaadm.php?userid=" + UserId;

            //CONEXÃO COM O WEB SERVICES ABAIXO
            String jsonStr = GetUrl.getUrlContents(URL_WS);
            Log.i("WSX HOME", "********************* JsonRegistroAcessoAreaAdm doInBackground(): " + URL_WS);

            degenerateJSONRegistroAreaAdm(jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // When the status is not SUCCESS, the server's admin_msg is shown instead. That text
            // may be "" or a value left from an earlier parse if this response had none.
            if (ret_info_adm.equals("SUCCESS")) {

                Log.d("WSX", "fim do registro com sucesso, liberando listener botoes");
                //VERIFICA SE AS TABELAS INTERNAS JÁ FORAM CARREGADAS
                ControledeAtualizacaoTabelasInternas();

                //INFORMAR NO MENU DE QUAL SERVIDOR ESTAMOS CONECTADOS ATRAVES DA VARIAVEL CONEXDB.
                informar_servidor_atual();

            } else {
                Log.d("WSX", "fim do registro com erro");
                MensagemAlerta("Aviso Importante", admin_msg);
            }
        }
    }//FIM JSON RET REGISTRO NA AREA ADM

    /**
     * Every element overwrites both values, so the last element of "retorno" wins. On any
     * exception the values are left as they were, so ret_info_adm keeps the "" set in onPreExecute
     * and the task takes the error branch.
     */
    private void degenerateJSONRegistroAreaAdm(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            JSONArray jarr = jobj.getJSONArray("retorno");//objeto

            for (int i = 0, size = jarr.length(); i < size; i++) {
                ret_info_adm = jarr.getJSONObject(i).getString("ret_info");
                admin_msg = jarr.getJSONObject(i).getString("admin_msg");
            }

        } catch (Exception e) {
            Log.d("WSX", "erro no json degenerateJSONRegistroAreaAdm " + e);
        }
    }

    /**
     * SIM runs Adm_Config without checking whether the tables already have data, so the full
     * delete and reload happens every time.
     */
    public void Confirmar_Atualizar() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Adm_Menu.this, R.style.EcomStyledDialog);
        builder.setTitle("Aviso");
        builder.setMessage("Atualizar as tabelas internas do Adm. Você quer atualizar ?");

        builder.setIcon(R.drawable.ecomalerta);

        builder.setPositiveButton("SIM", (dialog, which) -> Adm_Config());

        builder.setNegativeButton("NÃO", (dialog, which) -> {
            dialog.cancel();// fecha a caixa de dialogo
        });

        builder.show();
    }

    public void Adm_Vtotais() {
        try {
            Intent i2 = new Intent(this, Adm_Menu_Totais.class);
            i2.setAction(Intent.ACTION_MAIN);
            startActivity(i2);
        } catch (Exception e) {
            //mensagem ao utilizador que a atividade não foi possivel
            MensagemAlerta("Erro", "Erro " + e);
        }
    }

    public void Adm_Historico_Atividades() {
        try {
            Intent i2 = new Intent(this, Adm_Historico_Atividades.class);
            i2.setAction(Intent.ACTION_MAIN);
            startActivity(i2);
        } catch (Exception e) {
            //mensagem ao utilizador que a atividade não foi possivel
            MensagemAlerta("Erro", "Erro " + e);
        }
    }

    /**
     * The report URL uses conexdbatual, which is loaded only by informar_servidor_atual. Before
     * registration succeeds, it is still "", and the extra holds just the path and query string.
     */
    public void Adm_RelAdm() {
        try {
            Intent i2 = new Intent(this, Webview.class);
            i2.putExtra("url", conexdbatual + "json/adm/report/indexv2.php?editora="+cli +"&codguia="+guia);
            i2.putExtra("tempotoast", "longo");
            i2.setAction(Intent.ACTION_MAIN);
            startActivity(i2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    /**
     * Reached only through the listener that onCreate attaches when admin is above 8.
     */
    public void Admfaturamento() {
        Log.d("WSX", "faturamento");
        try {
            Intent i2 = new Intent(this, Adm_Faturamento.class);
            i2.setAction(Intent.ACTION_MAIN);
            startActivity(i2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    public void Adm_Ajuda() {
        try {
            Intent i2 = new Intent(this, Ajuda.class);
            i2.setAction(Intent.ACTION_MAIN);
            startActivity(i2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    /**
     * finish() does not end this method; the Home activity below is still started.
     */
    public void Sair() {
        finish();
        try {
            Intent i2 = new Intent(this, Home.class);
            i2.setAction(Intent.ACTION_MAIN);
            startActivity(i2);
        } catch (Exception e) {
            MensagemAlerta("Erro", "Não foi possível ir para outra activity" + e);
        }
    }

    // LER MENSAGENS ADMINSTRATIVAS
    private class JsonLerMensagensAdm extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            admin_msg = "";
            ret_info_adm_msg = "";
            pd.setMessage("Lendo o Informe Administrativo");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            URL_WS = conexdb + "services/adm/ret_adm_ler_mensagens.php?cli=" + cli + "&userid=" + UserId;
            //CONEXÃO COM O WEB SERVICES ABAIXO
            String jsonStr = GetUrl.getUrlContents(URL_WS);
            Log.i("WSX HOME", "********************* JsonLerMensagensAdm doInBackground(): " + URL_WS);

            degenerateJSONLerMensagensAdm(jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null) pd.dismiss();
            if (ret_info_adm_msg.equals("SUCCESS")) {
                MensagemAlerta("Informe Administrativo", admin_msg);
            } else {
                MensagemAlerta("Aviso", "Não foi possível ler o informe administrativo");
            }
        }
    }//FIM JSON MENSAGENS ADMINISTRATIVAS

    /**
     * "ri" carries the status and "ms" the message text. The last element of "retorno" wins. A
     * parse failure leaves ret_info_adm_msg as "", so the fixed failure notice is shown.
     */
    private void degenerateJSONLerMensagensAdm(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            JSONArray jarr = jobj.getJSONArray("retorno");//objeto

            for (int i = 0, size = jarr.length(); i < size; i++) {
                ret_info_adm_msg = jarr.getJSONObject(i).getString("ri");
                admin_msg = jarr.getJSONObject(i).getString("ms");
            }

        } catch (Exception e) {
            Log.d("WSX", "erro no json degenerateJSONRegistroAreaAdm " + e);
        }
    }

}
