/*
 * Shows a modal progress dialog while billing connects. Its stop button cancels the purchase
 * through the host MemoListActivity and then dismisses the dialog.
 */
package jp.co.pelleno.blanksheets.dialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import jp.co.pelleno.blanksheets.MemoListActivity;
import jp.co.pelleno.blanksheets.R;

public class BillingConnectingProgressDialogFragment extends DialogFragment {

    private MemoListActivity memoListActivity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The host is cast once and kept; any other host Activity type fails this cast.
        if(memoListActivity == null){
            memoListActivity = (MemoListActivity) getActivity();
        }

        //画面外をタッチしても閉じないようにする
        setCancelable(false);

        final Dialog d = new Dialog(memoListActivity);

        d.setContentView(R.layout.dialog_billing_connecting_progress);

        // setTitleにタイトルを設定
        d.setTitle("Now loading...");

        View stopBtn = d.findViewById(R.id.btn_stop_process);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Billing is stopped before the dialog closes, so the purchase is cancelled even
                // though the dialog cannot be cancelled otherwise.
                memoListActivity.stopPurchase();
                BillingConnectingProgressDialogFragment.this.dismiss(); // ダイアログを消す

            }
        });

        return d;

    }

}
