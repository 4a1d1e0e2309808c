/*
 * Progress dialog that shows a fixed message and cannot be cancelled by the user; dismiss() also
 * pops a completion alert the first time, while close() hides both dialogs without creating the
 * alert.
 */
package br.com.miverio.app54on;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class MyProgressDialog extends ProgressDialog {

    private String mMessage;

    private AlertDialog mAlertDialog;

    public MyProgressDialog(Context context, String message) {
        super(context);
        mMessage = message;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setMessage(mMessage);
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
    }

    public void dismiss() {
        super.dismiss();

        // The alert is built only once, so only the first dismiss shows "Operação concluída.";
        // later calls show nothing more.
        if (mAlertDialog == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setMessage("Operação concluída.");
            alert.setPositiveButton("OK", null);
            mAlertDialog = alert.create();
            mAlertDialog.show();
        }
    }

    public void close() {
        super.dismiss();

        if (mAlertDialog != null && mAlertDialog.isShowing())
            mAlertDialog.dismiss();
    }
}
