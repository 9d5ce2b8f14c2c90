/*
 * Shows the stored sheets as a list, opens MemoActivity to create or edit one, deletes a sheet
 * after a confirmation dialog, and handles the no-ad purchase. Before launching the editor it
 * records editSeqNum and editBody, and onActivityResult compares them with the database through
 * getChangeFlg to decide whether createList must reload. If a no-ad purchase is already recorded,
 * onCreate hides the ad area. Otherwise it starts a geo-IP request, loads a banner and creates a
 * BillingManager. The buy button appears only once both setIsNotJapan and setBillingPrepared have
 * run, in either order.
 */
package jp.co.pelleno.blanksheets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.pelleno.blanksheets.http.HttpGeoIp;

public class MemoListActivity extends Activity {

    /**
     * Replaced by a fresh adapter on every createList call, never updated in place.
     */
    private MemoListAdapter adapter;

    private final int LIST_MARGIN = 2;
    /**
     * One shared listener, attached to the delete button of every newly inflated row.
     */
    private View.OnClickListener deleteBtnOnClickListener;
    private DataManager dataManager;
    /**
     * Titles from the last createList; item clicks index into it, and getChangeFlg compares its
     * size for new sheets.
     */
    private List<SheetInfo> list;
    /**
     * Sequence number of the sheet last sent to the editor, or Util.SEQ_NUM_NEW when a new sheet
     * was requested.
     */
    private int editSeqNum;
    /**
     * Body of that sheet as read before editing, and "" for a new sheet; getChangeFlg compares it
     * with the stored body.
     */
    private String editBody;

    private BillingManager billingManager;
    private boolean isNotJapan;
    private boolean billingPreparedFlg;

    /**
     * Read by MsgDialogFragment when it builds its dialog, so it must be set before that dialog is
     * shown.
     */
    public String msg;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        //dataManager 初期化
        dataManager = new DataManager(this);


        Button btnCreateNew = findViewById(R.id.btn_create_new);
        btnCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recording SEQ_NUM_NEW makes getChangeFlg compare list sizes instead of bodies
                // when the editor returns.
                editSeqNum = Util.SEQ_NUM_NEW;
                editBody = "";

                Intent i = new Intent(MemoListActivity.this,MemoActivity.class);
                i.putExtra(Util.EXTRA_SEQ_NUM,editSeqNum);
                startActivityForResult (i,0);

            }
        });

        // Assigned before createList, so rows inflated by the adapter attach this listener rather
        // than null.
        deleteBtnOnClickListener = getDeleteBtnOnClickListener();

        ListView lv = findViewById(R.id.lv_sheet_list);

        //リストビューの要素をクリックしたときの処理
        lv.setOnItemClickListener(getListViewOnItemClickListener());

        //フッターをつける
        View footerLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_footer, null);
        // The footer takes the position just after the last sheet; the item click listener ignores
        // that position.
        lv.addFooterView( footerLayout );
        footerLayout.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        } );


        //プライバシーポリシー
        setPrivacyPolicyTextView();

        createList();

        // Only the else branch creates billingManager, so it stays null once a no-ad purchase has
        // been recorded.
        if(dataManager.haveBoughtNoAd()){

            //広告をブロック
            Util.BlockAd(this);

        }else {

            //ユーザーのIPから作国を簡易的に判断
            HttpGeoIp httpGeoIp = new HttpGeoIp(new Handler(), this);
            // Runs on a worker thread; the Handler made here on the main thread brings the result
            // back, which may call setIsNotJapan.
            httpGeoIp.doPost();

            //広告表示
            Util.dispAdmobAd(this);

            //google-play Billing準備
            billingManager = new BillingManager(this);

        }
    }

    private void setPrivacyPolicyTextView(){
        TextView privacyPolicyTV = findViewById(R.id.view_privacy_policy);
        // OR-ing keeps the view's existing paint flags and adds only the underline.
        privacyPolicyTV.setPaintFlags(privacyPolicyTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://blanksheets.example/hp/pp.php");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
    }

    /**
     * Reloads titles from Dao and installs a new adapter, so list and the rows shown always come
     * from the same query.
     */
    private void createList() {

        //リストにデータをセットする
        list = Dao.getTitleList(this);
        ListView lv = findViewById(R.id.lv_sheet_list);
        adapter = new MemoListAdapter(this, list);
        lv.setAdapter(adapter);
    }



    /**
     * 削除の時のリスナー.
     */
    private View.OnClickListener getDeleteBtnOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clicked view must be the row's InfoHolderBtn, whose info getView set for the
                // current item.
                final SheetInfo info = ((InfoHolderBtn) v).info;

                // 削除してよいかアラートで確認.
                AlertDialog.Builder ad = new AlertDialog.Builder(MemoListActivity.this);
                ad.setTitle(R.string.delete_title);
                ad.setMessage(info.text);
                // Confirming deletes the sheet and rebuilds the list; the negative button does
                // nothing.
                ad.setPositiveButton(R.string.delete,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //DBからデータ削除
                                Dao.deleteSheet(MemoListActivity.this, info);

                                //リストを更新
                                createList();

                            }
                        });
                ad.setNegativeButton(R.string.cancel,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                // Back or a touch outside the dialog closes it without deleting.
                ad.setCancelable(true);
                ad.create().show();
            }
        };
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode and resultCode are not checked; the refresh depends only on what
        // getChangeFlg reads from the database.
        if(getChangeFlg()){
            createList();
        }

    }

    /**
     * 編集したものが、すでにDBにあるものと違うかどうかのチェック
     */
    private boolean getChangeFlg() {
        // A new sheet counts as a change when the row count differs, e.g. 3 rows before and 4 now
        // gives true.
        if (editSeqNum == Util.SEQ_NUM_NEW) {
            List<SheetInfo> latestList = Dao.getTitleList(this);
            if (list.size() == latestList.size()) {
                return false;
            } else {
                return true;
            }
        } else {
            // For an existing sheet the stored body is read again; compareTo returns 0 only for
            // identical strings.
            String latestBody = Dao.getSheet(this, editSeqNum);
            // editBody is null when Dao.getSheet returned null at click time.
            if (editBody == null) {
                //NULLはNULLPointerExceptionとなるから
                editBody = "";
            }
            if (editBody.compareTo(latestBody) == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * リストビューの要素をクリックしたときの処理
     */
    private AdapterView.OnItemClickListener getListViewOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Skips the footer: with 3 sheets the footer is position 3, which equals
                // list.size().
                if (position >= list.size()) return;

                final SheetInfo info = list.get(position);

                editSeqNum = info.seqNum;
                // Snapshot of the body before editing, used by getChangeFlg as the baseline.
                editBody = Dao.getSheet(MemoListActivity.this, editSeqNum);
                Intent i = new Intent(MemoListActivity.this,MemoActivity.class);
                i.putExtra(Util.EXTRA_SEQ_NUM,editSeqNum);
                startActivityForResult (i,0);
            }
        };
    }


    //==
    //== onCreate 時に、国外から接続の時の処理
    //==
    public void setIsNotJapan() {
        //海外からアクセス
        isNotJapan = true;
        // Runs on the main thread from HttpGeoIp's result; the button shows only if billing is
        // also prepared.
        dispBuyNoAdBtn();
    }

    /**
     * Counterpart of setIsNotJapan; whichever flag is set second makes dispBuyNoAdBtn show the
     * button.
     */
    public void setBillingPrepared() {
        //課金準備完了
        billingPreparedFlg = true;
        dispBuyNoAdBtn();
    }

    /**
     * 広告を消すボタンを表示する
     * 課金の準備完了かつ、国外接続の場合
     */
    public void dispBuyNoAdBtn() {
        // Both flags are required; until then the block-ads row keeps its layout visibility.
        if (isNotJapan && billingPreparedFlg) {
            findViewById(R.id.ll_block_ads).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_no_ad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //課金処理
                    billingManager.startPurchase();
                }
            });
        }
    }

    /**
     * Hides the buy row and the ad, then persists the purchase so the next onCreate takes the
     * ad-blocking branch.
     */
    public void haveBoughtProcess(){
        findViewById(R.id.ll_block_ads).setVisibility(View.GONE);
        Util.BlockAd(this);
        dataManager.setHaveBoughtNoAd();
    }


    /**
     * Invoked by the stop button of BillingConnectingProgressDialogFragment.
     */
    public void stopPurchase(){
        billingManager.stopPurchase();
    }



    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // billingManager is null when the purchase was already recorded at onCreate, hence the
        // check.
        if(billingManager != null) {
            billingManager.endConnection();
        }
    }



    /**
     * Passes 0 as the layout resource because getView inflates sheet_list_row itself.
     */
    private class MemoListAdapter extends ArrayAdapter<SheetInfo> {

        private LayoutInflater mInflater;

        public MemoListAdapter(Context context, List<SheetInfo> objects) {
            super(context, 0, objects);
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Listener and typeface are set only on fresh inflation; recycled rows keep them.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sheet_list_row, null);

                Button btnDelete = convertView.findViewById(R.id.list_row_btn_delete);
                btnDelete.setOnClickListener(deleteBtnOnClickListener);
                btnDelete.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
            }

            SheetInfo item = getItem(position);

            //削除用ボタンにもセットしておく
            InfoHolderBtn btnDelete = convertView.findViewById(R.id.list_row_btn_delete);
            // Set on every call, recycled views included, so the delete button always refers to
            // the item this row now shows.
            btnDelete.info = item;

            if (item != null) {
                // sheet_list_row.xmlのTextViewにテキストをセット
                TextView textView = convertView.findViewById(R.id.list_row_tv_title);
                textView.setText(item.text);
            }
            return convertView;
        }
    }
}
