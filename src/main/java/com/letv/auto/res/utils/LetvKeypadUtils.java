/*
 * Shows one-time instruction overlays for a keypad. The three-argument showLetvKeypadInstruction
 * reads a string of '0'/'1' flags from LetvSettings. When the keypad is connected and the flag at
 * the given position is '0', it stores '1' there and, after Constants.HANDLER_POST_DELAY ms, opens
 * a full-screen dialog with the given background. The flag is written before the dialog appears,
 * so later calls for that position show nothing while it stays '1'.
 */
package com.letv.auto.res.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.letv.auto.LetvSettings;
import com.letv.auto.res.R;

public class LetvKeypadUtils {
    /**
     * The dialog is dismissed by a touch on its root layout or by any key event; touches outside
     * the window do not cancel it.
     */
    public static void showLetvKeypadInstruction(Context context, int resId) {
        final Dialog dialog = new Dialog(context, R.style.letv_instruction_dialog);
        dialog.setContentView(R.layout.dialog_shade_layout);
        View view = dialog.findViewById(R.id.id_background);
        view.setBackgroundResource(resId);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        RelativeLayout layout = (RelativeLayout) window.findViewById(R.id.id_rl);
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return false;
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns true when the flag at position is '0', meaning the instruction is still due; with
     * isModify it also stores '1' there. For "0110" and position 0 it stores "1110" and returns
     * true, and a repeat call returns false. charAt throws if position is past the end of the
     * stored string.
     */
    public static boolean checkLetvKeypadInstructionShown(Context context, int position, boolean isModify) {
        boolean isShown = false;
        String seq = LetvSettings.getLetvKeypadInstruction(context);
        if ('0' == seq.charAt(position)) {
            if (isModify) {
                seq = seq.substring(0, position) + "1" + seq.substring(position + 1);
                LetvSettings.setLetvKeypadInstruction(context, seq);
            }
            isShown = true;
        }
        return isShown;
    }

    public static void showLetvKeypadInstruction(final Context context, int position, final int resId) {
        if (LetvSettings.getKeypadConnectionState(context) && checkLetvKeypadInstructionShown(context, position, true)) {
        	// new Handler() binds to the calling thread's Looper, so this must run on a thread
        	// that has one; the dialog opens on that thread 500 ms later.
        	new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showLetvKeypadInstruction(context, resId);
				}
			}, Constants.HANDLER_POST_DELAY);
        }
    }
}
