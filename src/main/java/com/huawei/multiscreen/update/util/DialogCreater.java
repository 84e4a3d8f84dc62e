/*
 * Builds and shows alert dialogs whose button clicks and dismissals are reported to an
 * IDialogCallback with the caller's dialog ID. The most recent dialog for each context is kept in
 * a static map so closeDialog can dismiss it later. The map holds a Dialog until closeDialog
 * removes it, so closeDialog only acts after showDialog has run for that context.
 */
package com.huawei.multiscreen.update.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;

public class DialogCreater
{

    public static class GateWayDialog
    {
        public static final int DEFAULT_FLAG_CODE = 0;

        public static final int LOGIC_SERVICE_TIMEOUT = 268443648;

        private static HashMap<String, Dialog> dialogMap = new HashMap<String, Dialog>();

        /**
         * processDialog receives positive-button clicks along with the shown view; onDismiss
         * receives negative-button clicks and every dismissal.
         */
        public static interface IDialogCallback
        {
            public void processDialog(int dialogId, View dialog, int which);

            public void onDismiss(int dialogId);
        }

        public static class DialogButton
        {
            public int mButtonId = 0;

            public String mButtonValue;

            public DialogButton(int id, String buttonValue)
            {
                mButtonId = id;
                mButtonValue = buttonValue;
            }
        }

        @SuppressWarnings("deprecation")
        public static Dialog showDialog(Context context, String title,
                View dialogView, IDialogCallback callback,
                DialogInterface.OnKeyListener onKeyListener, int dialogId, String positiveText,
                String negativeText)
        {

            // Fails fast here because each listener below calls the callback without a null check.
            if (callback == null)
            {
                throw new RuntimeException("callback is null!");
            }

            DialogInterface.OnClickListener pListener = new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    callback.processDialog(dialogId, dialogView, which);
                }
            };

            // An AlertDialog button also dismisses the dialog, so a negative click reports
            // onDismiss twice, and a positive click reports processDialog followed by onDismiss.
            DialogInterface.OnClickListener nListener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    callback.onDismiss(dialogId);
                }
            };

            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    callback.onDismiss(dialogId);
                }
            };

            // 创建对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title).setView(dialogView);

            // A null or empty label leaves that button out, and with both left out the dialog has
            // no buttons at all.
            if (positiveText != null && !"".equals(positiveText))
            {
                builder.setPositiveButton(positiveText, pListener);
            }

            if (negativeText != null && !"".equals(negativeText))
            {
                builder.setNegativeButton(negativeText, nListener);
            }

            // 显示对话框
            Dialog dialog = builder.show();

            if (onKeyListener != null)
            {
                dialog.setOnKeyListener(onKeyListener);
            }

            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(dismissListener);

            // Keyed by context.toString(), so a second dialog shown with the same context replaces
            // the entry, and only the newer one can then be closed through closeDialog.
            dialogMap.put(context.toString(), dialog);
            return dialog;
        }

        public static void closeDialog(Context context)
        {
            String className = context.toString();

            if (dialogMap.containsKey(className))
            {
                Dialog dialog = dialogMap.get(className);
                dialogMap.remove(className);
                // Checks the window and showing state first, so a dialog the user already
                // dismissed is dropped from the map without another dismiss call.
                if (dialog != null && dialog.getWindow() != null
                        && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }

        }
    }
}
