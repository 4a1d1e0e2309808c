/*
 * Reads every row of the pedido, pedido_item and pedido_usuario tables in that order and turns
 * each row into labelled lines. The text for each table goes into its own TextView of the
 * readdbint layout. The three passes share the cursor, msg and Texto fields, and each field is
 * reset before the next table. The "MiveRio" handle is closed once all three views are filled.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Diagnostic screen that dumps the pedido, pedido_item and pedido_usuario tables of the "MiveRio"
 * database into three TextViews and the log.
 */
public class ReadDBInt extends Activity {
    /**
     * Database the three order tables are read from. It is opened at the start of onCreate and
     * closed at its end.
     */
    String nomebanco="MiveRio"; // Nome do banco de dados
    String nomebancousuario="Usuario"; // Nome do banco de dados
    SQLiteDatabase bancodados = null;
    SQLiteDatabase bancodadosusuario = null;
    Cursor cursor;
    /**
     * Reused to point at each of the three result views in turn.
     */
    protected TextView Texto;
    /**
     * Text of the table being read. It is cleared before each table so earlier output never
     * carries into the next view.
     */
    String msg;
    int lojaid;
    String codigoapp;
    String codigoguia;
    String correios;
    String conexaotipo;
    String userid;
    public Context context;
    String versaodb; // Versao do banco de dados
    String versaoapp; // Versao do aplicativo
    // Dados complentares
    String entidade_id; //Num id do cadastro
    String codigo; //Num id do cadastro (cod alternativo)
    String opcaodetalhe; //Aba definida para exibicao
    String guialogado;
    String classe;
    String hbeditora;
    String hbguia;

    /**
     * Runs every read on the UI thread while the screen is created. Each table and every listed
     * column must exist, because rawQuery fails on a missing table and getColumnIndexOrThrow
     * throws on a missing column.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.readdbint);

        // TABELA PEDIDO
        bancodados  = openOrCreateDatabase(nomebanco,Context.MODE_PRIVATE,null);
        cursor = bancodados.rawQuery("select * from pedido", null);
        msg = "";
        // An empty table yields the single line "pedido sem registros.".
        if(cursor.getCount() == 0){
            msg = "pedido sem registros.";
        }else{
            cursor.moveToFirst();
            // Walks exactly getCount rows from the first, advancing once per pass. Example: 2 rows
            // give two blocks of 19 labelled lines, each followed by the separator.
            for (int i = 0; i < cursor.getCount(); i++) {
                msg = msg + "id) " + cursor.getInt(cursor.getColumnIndexOrThrow("id")) + "\n";
                msg = msg + "lojaid: " + cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")) + "\n";
                msg = msg + "item: " + cursor.getInt(cursor.getColumnIndexOrThrow("item")) + "\n";
                msg = msg + "produtoid: " + cursor.getString(cursor.getColumnIndexOrThrow("produtoid")) + "\n";
                msg = msg + "complemento: " + cursor.getString(cursor.getColumnIndexOrThrow("complemento")) + "\n";
                msg = msg + "valor: " + cursor.getString(cursor.getColumnIndexOrThrow("valor")) + "\n";
                msg = msg + "obs: " + cursor.getString(cursor.getColumnIndexOrThrow("obs")) + "\n";
                msg = msg + "descricao: " + cursor.getString(cursor.getColumnIndexOrThrow("descricao")) + "\n";
                msg = msg + "quantidade: " + cursor.getInt(cursor.getColumnIndexOrThrow("quantidade")) + "\n";
                msg = msg + "status: " + cursor.getString(cursor.getColumnIndexOrThrow("status")) + "\n";
                msg = msg + "codigo: " + cursor.getString(cursor.getColumnIndexOrThrow("codigo")) + "\n";
                msg = msg + "sedexvalor: " + cursor.getString(cursor.getColumnIndexOrThrow("sedexvalor")) + "\n";
                msg = msg + "sedexprazo: " + cursor.getInt(cursor.getColumnIndexOrThrow("sedexprazo")) + "\n";
                msg = msg + "pacvalor: " + cursor.getString(cursor.getColumnIndexOrThrow("pacvalor")) + "\n";
                msg = msg + "pacprazo: " + cursor.getInt(cursor.getColumnIndexOrThrow("pacprazo")) + "\n";
                msg = msg + "transpvalor: " + cursor.getString(cursor.getColumnIndexOrThrow("transpvalor")) + "\n";
                msg = msg + "transpprazo: " + cursor.getInt(cursor.getColumnIndexOrThrow("transpprazo")) + "\n";
                msg = msg + "nome: " + cursor.getString(cursor.getColumnIndexOrThrow("nome")) + "\n";
                msg = msg + "caracteristicas: " + cursor.getString(cursor.getColumnIndexOrThrow("caracteristicas")) + "\n";
                // The separator has no newline, so the next row's "id)" label follows it on the
                // same line.
                msg = msg + "----------- ";
                // Logs the text built so far, so the entry for row n repeats rows 1 to n-1 as
                // well.
                Log.d("WS", "Sincronizado com sucesso " + msg);
                cursor.moveToNext();
            }
        }
        // Atualizar o campo na tela
        Texto = (TextView) findViewById(R.id.tabpedido);
        // Header line, then the rows. With an empty table the view shows the header and the
        // no-records line.
        Texto.setText("TABELA PEDIDO\n"+msg);

        // TABELA PEDIDO ITEM
        cursor = bancodados.rawQuery("select * from pedido_item", null);
        msg = "";
        if(cursor.getCount() == 0){
            // Same no-records text as for pedido, even though this is the item table.
            msg = "pedido sem registros.";
        }else{
            cursor.moveToFirst();
            // Same walk as for pedido, with 12 labelled columns per row, including item_opcao.
            for (int i = 0; i < cursor.getCount(); i++) {
                msg = msg + "id) " + cursor.getInt(cursor.getColumnIndexOrThrow("id")) + "\n";
                msg = msg + "lojaid: " + cursor.getInt(cursor.getColumnIndexOrThrow("lojaid")) + "\n";
                msg = msg + "item: " + cursor.getInt(cursor.getColumnIndexOrThrow("item")) + "\n";
                msg = msg + "produtoid: " + cursor.getString(cursor.getColumnIndexOrThrow("produtoid")) + "\n";
                msg = msg + "complemento: " + cursor.getString(cursor.getColumnIndexOrThrow("complemento")) + "\n";
                msg = msg + "valor: " + cursor.getString(cursor.getColumnIndexOrThrow("valor")) + "\n";
                msg = msg + "obs: " + cursor.getString(cursor.getColumnIndexOrThrow("obs")) + "\n";
                msg = msg + "descricao: " + cursor.getString(cursor.getColumnIndexOrThrow("descricao")) + "\n";
                msg = msg + "codigo: " + cursor.getString(cursor.getColumnIndexOrThrow("codigo")) + "\n";
                msg = msg + "item_opcao: " + cursor.getInt(cursor.getColumnIndexOrThrow("item_opcao")) + "\n";
                msg = msg + "nome: " + cursor.getString(cursor.getColumnIndexOrThrow("nome")) + "\n";
                msg = msg + "caracteristicas: " + cursor.getString(cursor.getColumnIndexOrThrow("caracteristicas")) + "\n";
                msg = msg + "----------- ";
                Log.d("WS", "Sincronizado com sucesso " + msg);
                cursor.moveToNext();
            }
        }
        // Atualizar o campo na tela
        Texto = (TextView) findViewById(R.id.tabpedidoitem);
        Texto.setText("TABELA PEDIDO ÍTEM\n"+msg);

        // TABELA PEDIDO USUARIO
        cursor = bancodados.rawQuery("select * from pedido_usuario", null);
        msg = "";
        if(cursor.getCount() == 0){
            // The same no-records text is used here too.
            msg = "pedido sem registros.";
        }else{
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                msg = msg + "userid: " + cursor.getInt(cursor.getColumnIndexOrThrow("userid")) + "\n";
                msg = msg + "useremail: " + cursor.getString(cursor.getColumnIndexOrThrow("useremail")) + "\n";
                // userid is listed twice, read once as an integer and once as a string.
                msg = msg + "userid: " + cursor.getString(cursor.getColumnIndexOrThrow("userid")) + "\n";
                msg = msg + "ecomuserid: " + cursor.getString(cursor.getColumnIndexOrThrow("ecomuserid")) + "\n";
                msg = msg + "userendereco: " + cursor.getString(cursor.getColumnIndexOrThrow("userendereco")) + "\n";
                msg = msg + "formapagto: " + cursor.getString(cursor.getColumnIndexOrThrow("formapagto")) + "\n";
                msg = msg + "obs: " + cursor.getString(cursor.getColumnIndexOrThrow("obs")) + "\n";
                msg = msg + "formaentrega: " + cursor.getString(cursor.getColumnIndexOrThrow("formaentrega")) + "\n";
                msg = msg + "valorentrega: " + cursor.getString(cursor.getColumnIndexOrThrow("valorentrega")) + "\n";
                msg = msg + "prazoentrega: " + cursor.getInt(cursor.getColumnIndexOrThrow("prazoentrega")) + "\n";
                msg = msg + "troco: " + cursor.getString(cursor.getColumnIndexOrThrow("troco")) + "\n";
                msg = msg + "sms: " + cursor.getString(cursor.getColumnIndexOrThrow("sms")) + "\n";
                msg = msg + "docnotafiscal: " + cursor.getString(cursor.getColumnIndexOrThrow("docnotafiscal")) + "\n";
                // No separator is added for this table, so each row's block starts right after the
                // previous docnotafiscal line.
                Log.d("WS", "Sincronizado com sucesso " + msg);
                cursor.moveToNext();
            }
        }
        // Atualizar o campo na tela
        Texto = (TextView) findViewById(R.id.tabpedidousuario);
        Texto.setText("TABELA PEDIDO USUÁRIO\n"+msg);
        // Fechar banco de dados
        bancodados.close();
    }

    /**
     * Shows a titled message with a single ok button that only dismisses it.
     */
    public void MensagemAlerta(String Titulo,String Msg){
        AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
        mensagem.setTitle(Titulo);
        mensagem.setMessage(Msg);
        mensagem.setNeutralButton("ok", null);
        mensagem.show();
    }
}
