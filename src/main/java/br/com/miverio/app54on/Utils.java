/*
 * Shows a styled alert dialog with a title, a message and an OK button that only dismisses it.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.content.Context;

public class Utils {
    public static void exibirMensagemAlerta(Context context, String titulo, String msg) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(context,R.style.EcomStyledDialog);
        alerta.setTitle(titulo);
        alerta.setMessage(msg);
        alerta.setNeutralButton("OK", null);
        alerta.show();

    }
}
