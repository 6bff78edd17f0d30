/*
 * Stand-in for the carrier's game billing SDK (cn.cmgame.billing.api.GameInterface), which can't be
 * had here. Only the members the game calls. No purchase is ever made: doBilling answers every
 * request as failed (unpaid). Its native library megjb is stood in by stubs/native/megjb.c.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GameInterface {

    /** Billing result as the game reads it: 1 paid, 2 failed, 3 cancelled. */
    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    /** Answer to the exit question. */
    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    /** Result code 2: the purchase failed. */
    private static final int BILLING_RESULT_FAILED = 2;

    /** The SDK's start-up; with no payment service here there is nothing to set up. */
    public static void initializeApp(Activity activity) {
    }

    /**
     * Asks to buy the charge point billingIndex (the game passes isRepeatable true for time and
     * answers, false for the one-time unlock; option is always true). There is no payment service
     * here, so the purchase is never paid: the callback gets the failure code for that charge point.
     */
    public static void doBilling(Context context, boolean option, boolean isRepeatable,
            String billingIndex, String cpParam, IPayCallback callback) {
        callback.onResult(BILLING_RESULT_FAILED, billingIndex, null);
    }

    /** The SDK's sound switch; there is no carrier setting here, so sound stays on. */
    public static boolean isMusicEnabled() {
        return true;
    }

    /** The SDK's catalogue of more games is an outside web page; nothing is opened here. */
    public static void viewMoreGames(Context context) {
    }

    /** Asks the player whether to leave the game and passes the answer to callback. */
    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context).setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                }).setCancelable(false).create().show();
    }
}
