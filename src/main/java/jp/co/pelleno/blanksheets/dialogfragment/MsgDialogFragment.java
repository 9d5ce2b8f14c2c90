/*
 * Shows a title-less dialog with the text of MemoListActivity.msg and a close button. The message
 * is copied in onCreateDialog and written into the view in onCreateView, which DialogFragment
 * calls after the dialog exists.
 */
package jp.co.pelleno.blanksheets.dialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.co.pelleno.blanksheets.MemoListActivity;
import jp.co.pelleno.blanksheets.R;

public class MsgDialogFragment extends DialogFragment {

    private MemoListActivity act;
    private String msg;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if(act == null){
            act = (MemoListActivity) getActivity();
        }

        // Copied at creation, so later changes to act.msg do not reach a dialog already built.
        msg = act.msg;

        final Dialog d = new Dialog(act);

        //タイトルバーを表示しないように設定
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        d.setContentView(R.layout.dialog_msg);

        Button closeBtn = d.findViewById(R.id.dialog_btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses the Dialog directly rather than through the fragment.
                d.dismiss();
            }
        });

        return d;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog() is non-null here because DialogFragment builds the dialog through
        // onCreateDialog before onCreateView.
        TextView msgView = getDialog().findViewById(R.id.dialog_tv_msg);
        msgView.setText(msg);

        // The base implementation returns null, so the dialog keeps the content view set in
        // onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
