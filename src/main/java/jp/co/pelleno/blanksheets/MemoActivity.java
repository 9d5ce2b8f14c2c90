/*
 * Editing screen for one sheet. onCreate loads the text through setText, sets up the
 * privacy-policy link, and shows or blocks ads depending on the DataManager flag. onPause saves
 * through Dao only when the text changed. saveSheet writes the new seqnum back into info, so later
 * pauses update the same row instead of inserting again.
 */
package jp.co.pelleno.blanksheets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

public class MemoActivity extends Activity {

	private SheetInfo info;
	private EditText et;
    private DataManager dataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memo);

		dataManager = new DataManager(MemoActivity.this);

		et = findViewById(R.id.editText);
		setText();

        setPrivacyPolicyTextView();

        if (dataManager.haveBoughtNoAd()) {
            Util.BlockAd(this);
        } else {
            Util.dispAdmobAd(this);
        }
    }

    private void setPrivacyPolicyTextView() {
        final TextView textView = findViewById(R.id.view_privacy_policy);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy page in any app that handles ACTION_VIEW for this URI.
                Uri uri = Uri.parse("http://memo-app.example/hp/pp.php");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    // オーバーライド
	@Override
	protected void onPause(){
		// Saving happens on every pause, so leaving the screen keeps the edits.
		saveText();
		super.onPause();
	}

	// オーバーライド
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void saveText(){
		String buf = et.getText().toString();

		// Compared with the last loaded or saved text, so an unchanged sheet keeps its update time
		// and list position, and an empty new sheet is never stored.
		if(!buf.equals(info.text)){
			info.text = buf;
			info.updatedatetime = getUpdateDateTime();
			Dao.saveSheet(this, info);
		}
	}

	/**
	 * Epoch milliseconds, used as the sort key for the sheet list.
	 */
	private long getUpdateDateTime(){
		return Calendar.getInstance().getTimeInMillis();
	}

	private void setText(){
		info = new SheetInfo();
		Intent intent = getIntent();
		String action = intent.getAction();
		Button btn = findViewById(R.id.btn_list);
		// A launcher start always opens a fresh sheet (SEQ_NUM_NEW) and shows the list button. Any other
		// start hides the button and edits the sheet given by EXTRA_SEQ_NUM.
		if(action != null && action.equals(Intent.ACTION_MAIN)){
			// ACTION_MAIN は 起動ランチャーからの起動のみ。ここでは シートリスト画面につなぐ
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent next_intent = new Intent(MemoActivity.this, MemoListActivity.class);
					startActivityForResult(next_intent, 0);
					// Closing this screen leaves the list on top.
					finish();
				}
			});
			info.seqNum = Util.SEQ_NUM_NEW;
		} else {
			// シートリスト画面からの起動。画面表示
			btn.setVisibility(View.GONE);
			// A missing extra falls back to SEQ_NUM_NEW and opens an empty new sheet.
			info.seqNum = intent.getIntExtra(Util.EXTRA_SEQ_NUM, Util.SEQ_NUM_NEW); // 未登録の場合に -999 となる
		}
		// For SEQ_NUM_NEW no row matches and getSheet returns "", so a new sheet starts empty.
		info.text = Dao.getSheet(this, info.seqNum);

		et.setText(info.text);
	}

	// オーバーライド
	@Override
	protected void onResume() {
		super.onResume();
	}

	// オーバーライド
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}

}
