/*
 * Collects the amount and installment count for a sale and passes them to Vendas3, along with the
 * buyer data received from the previous screen. onCreate reads the extras, fills the labels and
 * attaches MoneyTextWatcher, which reformats the amount field as Brazilian currency after every
 * edit. The OK button calls Avancar, which checks the installment count against maxparcelas. Only
 * if that check passes does it read the amount and call Continuar to start Vendas3. When the
 * msgerrodebug string resource is "On", the title shows the class name and both fields are
 * prefilled.
 */
package br.com.miverio.app54on;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class Vendas2 extends Activity {

    Cursor cursor;

    String msgerrodebug;

    ProgressDialog dialog;

    String nomebancousuario = "Usuario";
    SQLiteDatabase bancodadosusuario = null;

    ProgressBar progressbar;

    protected EditText digitado;
    protected TextView nome_associado;
    protected TextView parcelamento;
    protected TextView edit_parcelas;

    // variaveis gerais
    String codigo_fornecedor = "";
    String userid = "";
    String cartao = "";
    /**
     * Upper limit for installments, parsed from the "maxparcelas" extra in onCreate with
     * Integer.parseInt, so an absent or non-numeric extra throws NumberFormatException before the
     * screen is built.
     */
    int maxparcelas = 0;
    /**
     * Amount exactly as shown in the field, for example "1.250,00"; it is passed on as text, not
     * as a number.
     */
    String valor = "";
    String msg = "";
    /**
     * Installment count set by Avancar; it is 1 when the field is left empty.
     */
    int parcelas = 0;
    String nome = "";
    String erro = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendas2);
        this.progressbar = ((ProgressBar) findViewById(R.id.loadingBar));

        Log.d("WSX ACTITIVY", "********************* VENDAS2");

        // recebe informacoes da activity anterior
        maxparcelas = Integer.parseInt(getIntent().getStringExtra("maxparcelas"));
        nome = getIntent().getStringExtra("nome");
        codigo_fornecedor = getIntent().getStringExtra("codigo");
        userid = getIntent().getStringExtra("userid");
        cartao = getIntent().getStringExtra("cartao");
        Button bt_ok = (Button) this.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(myButtonListener);
        this.msgerrodebug = getResources().getString(R.string.msgerrodebug);

        this.dialog = new ProgressDialog(this, R.style.SOSStyledAlertDialog);
        if (this.msgerrodebug.equals("On")) {
            setTitle("Vendas2.java");
        } else {
            setTitle("AUTORIZAÇÃO");
        }

        this.nome_associado = ((TextView) findViewById(R.id.nome_associado));
        this.nome_associado.setText(this.nome);
        this.parcelamento = ((TextView) findViewById(R.id.parcelamento));

        // A limit of 1 means cash only; otherwise the limit is shown, so maxparcelas 6 gives "(Máx
        // 6 x)".
        if (this.maxparcelas == 1) {
            this.parcelamento.setText("(A VISTA - 1x)");
        } else {
            this.parcelamento.setText("(Máx  ".concat(String.valueOf(maxparcelas)) + " x)");
        }

        this.digitado = ((EditText) findViewById(R.id.edit_valor));
        this.digitado.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.digitado.requestFocus();

        Locale local = new Locale("pt", "BR");
        // The watcher rewrites the field after each change, so the numeric keyboard only has to
        // supply digits and the formatter adds the separators back.
        this.digitado.addTextChangedListener(new MoneyTextWatcher(this.digitado, local));

        this.edit_parcelas = ((TextView) findViewById(R.id.edit_parcelas));
        this.edit_parcelas.setInputType(InputType.TYPE_CLASS_NUMBER);

        // definir valores default, a variavel msgerrodebug nos indica se esta em modo de debug
        if (this.msgerrodebug.equals("On")) {
            // setText goes through the watcher too, so "12,50" is stripped to 1250 and shown again
            // as 12,50.
            this.digitado.setText("12,50");
            this.edit_parcelas.setText("1");
        }
    }

    private View.OnClickListener myButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_ok: {
                    Avancar();
                }
            }
        }
    };

    /**
     * Reads the installment count first and rejects it with an alert while the screen stays as it
     * is; with maxparcelas 3, typing 4 shows "Parcelamento não aceito." and Vendas3 is not
     * started.
     */
    public void Avancar() {

        this.edit_parcelas = ((TextView) findViewById(R.id.edit_parcelas));
        if (this.edit_parcelas.getText().toString().equals("")) {
            this.parcelas = 1;
        } else {
            // Text that is not an integer makes parseInt throw here; the field was given numeric
            // input type in onCreate.
            this.parcelas = Integer.parseInt(this.edit_parcelas.getText().toString());
        }

        // The bounds are inclusive, so 0 is rejected and maxparcelas itself is accepted.
        if ((this.parcelas <= maxparcelas) && (this.parcelas >= 1)) {
            // parcelamento dentro do limite
        } else {
            // erro
            MensagemAlerta("Aviso", "Parcelamento não aceito.");
            return;
        }

        // ler o valor digitado pelo usuario
        this.digitado = ((EditText) findViewById(R.id.edit_valor));
        // Takes the formatted text as it is, including thousands dots and any spacing left by the
        // watcher; Vendas3 removes the dots and encoded no-break spaces before sending it.
        this.valor = this.digitado.getText().toString();
        Log.d("WSX", "valor:" + this.valor);

        Continuar();
    }

    /**
     * Forwards the collected values to Vendas3. parcelas goes as an int extra, which Vendas3 reads
     * with getIntExtra, and codigo_fornecedor is sent under the key "codigo".
     */
    public void Continuar() {
        try {
            Intent i = new Intent(this, Vendas3.class);
            i.setAction(Intent.ACTION_MAIN);
            i.putExtra("parcelas", this.parcelas);
            i.putExtra("valor", this.valor);
            Log.d("WSX", "valor:" + this.valor);
            i.putExtra("nome", this.nome);
            i.putExtra("codigo", this.codigo_fornecedor);
            i.putExtra("userid", this.userid);
            i.putExtra("cartao", this.cartao);
            startActivity(i);
        } catch(Exception e) {
            MensagemAlerta("Erro", "Erro ao abrir." + e);
        }
    }

    /**
     * Holds the field only through a WeakReference, so afterTextChanged does nothing once the
     * EditText has been collected. Each change reparses the whole text as cents and writes back
     * the currency format without its symbol.
     */
    public class MoneyTextWatcher implements TextWatcher {
        private final WeakReference<EditText> editTextWeakReference;
        private final Locale locale;

        public MoneyTextWatcher(EditText editText, Locale locale) {
            this.editTextWeakReference = new WeakReference<>(editText);
            if (locale == null) {
                locale = Locale.getDefault();
            }

            this.locale = locale;
        }

        public MoneyTextWatcher(EditText editText) {
            this.editTextWeakReference = new WeakReference<>(editText);
            this.locale = Locale.getDefault();
        }

        public void afterTextChanged(Editable editable) {
            EditText editText = this.editTextWeakReference.get();
            if (editText != null) {
                // Detaching before setText stops the rewrite from firing afterTextChanged again
                // and looping; the watcher is reattached once the new text and cursor are set.
                editText.removeTextChangedListener(this);
                BigDecimal parsed = this.parseToBigDecimal(editable.toString(), this.locale);
                Log.d("WSX", "parsed: " + parsed);
                String formatted = NumberFormat.getCurrencyInstance(this.locale).format(parsed);
                Log.d("WSX", "formatted: " + formatted);
                // Builds a regex character class from the currency symbol, so each of its
                // characters is removed; any space the format puts after the symbol is not in the
                // class and stays in the text.
                String replaceable = String.format("[%s]", new Object[]{NumberFormat.getCurrencyInstance(this.locale).getCurrency().getSymbol()});
                Log.d("WSX", "replaceable2: " + replaceable);
                formatted = formatted.replaceAll(replaceable, "");
                Log.d("WSX", "cleanString2: " + formatted);
                editText.setText(formatted);
                // Moves the cursor to the end so the next typed digit is appended at the cents
                // end.
                editText.setSelection(formatted.length());
                editText.addTextChangedListener(this);
            }
        }

        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }

        /**
         * setScale(2) before the division matters: divide with only a rounding mode keeps the
         * dividend's scale, so 1250 becomes 1250.00 and then 12.50, where scale 0 would floor it
         * to 12. Leftover text that BigDecimal cannot parse makes the constructor throw
         * NumberFormatException.
         */
        private BigDecimal parseToBigDecimal(String value, Locale locale) {
            String replaceable = String.format("[%s,.\\s\\u00A0]", new Object[]{NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol()});
            Log.d("WSX", "replaceable: " + replaceable);
            String cleanString = value.replaceAll(replaceable, "");
            Log.d("WSX", "cleanString: " + cleanString);
            if (cleanString.isEmpty()) {
                cleanString = "0";
            }
            // Strips the currency symbol, commas, dots and whitespace so only digits remain, then
            // divides by 100, so typed digits always fill from the cents. Example: "12,50" becomes
            // "1250", which gives 12.50. Input with nothing left, such as an empty field, is read
            // as zero.
            return new BigDecimal(cleanString).setScale(2, RoundingMode.FLOOR).divide(new BigDecimal(100), RoundingMode.FLOOR);
        }

    }

    /**
     * Shows a dialog that can only be dismissed: the neutral button has no listener, so tapping it
     * just closes the dialog.
     */
    public void MensagemAlerta(String titulo, String msg) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.ConvStyledDialog);
        alerta.setTitle(titulo);
        alerta.setMessage(msg);
        alerta.setNeutralButton("ok", null);
        alerta.show();
    }

}
