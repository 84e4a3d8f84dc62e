/*
 * Lists the user accounts on the remote device and lets the user switch to another account or
 * delete several, with progress dialogs meanwhile. onResume fetches the user list, first
 * discovering the device IP through DeviceFinderByATP when none is known. Every request goes
 * through M660XmlParser on a worker thread and reports to the shared mCommandCallBack. A switch is
 * a chain: a tap logs the current UID out, the logout reply starts a login for the chosen name,
 * and the login reply saves the new identity and returns to MainHomeActivity. Deletion sends one
 * request per selected row in order, each reply advancing deleteIndex, and deleted rows leave the
 * list only when the batch ends.
 */
package com.huawei.multiscreen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.ui.view.DeleteUserAlertDialog;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Utils;
import com.huawei.mytimeapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the click listener itself, so onClick tells the back, register and delete buttons
 * apart by object identity.
 */
public class SwitchAccountActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "SwitchAccountActivity";
    /**
     * True while the screen is in delete-selection mode; changed through editModeSet and the
     * register button's cancel branch, and read by the adapter and the item click listener.
     */
    private Boolean mIsDelete = false;
    private TextView switch_account_title;
    private Button select_num_bt;
    private LinearLayout mRegisterBtn;
    private LinearLayout mDeleteBtn;
    private ImageView mRegisterBtnImageView;
    private TextView mRegisterBtnTextView;
    public AlertDialog dialog_delete;
    /**
     * Index into mDeletePostionList of the user whose delete request is in flight; set to 0 when a
     * batch starts and again when it ends.
     */
    private int deleteIndex = 0;
    /**
     * Also gates deleteNextPhotoFile: replies that arrive while it is false are ignored.
     */
    private boolean isShowToast = false;// true while a batch delete is in progress
    /**
     * Indices into mDeletePostionList, not list positions, whose delete request succeeded in the
     * current batch.
     */
    private List<Integer> deleteSuccessIndex = new ArrayList<Integer>();
    /**
     * List positions the user has ticked, in tap order; the batch deletes them in this order, and
     * the list is cleared when edit mode is cancelled or a batch finishes.
     */
    private List<Integer> mDeletePostionList = new ArrayList<Integer>();
    /**
     * Row of the logged-in user: found when the user list loads, moved up as rows above it are
     * deleted; 0 until then.
     */
    private int currentPosition = 0;
    private String mIpString = null;
    /**
     * After a successful fetch this is the same list the adapter shows, so removals made here
     * change the displayed rows once notifyDataSetChanged runs.
     */
    private List<String> mUserList = null;
    /**
     * Account chosen for a switch; set on tap, sent with the login request and saved to
     * preferences after the login succeeds.
     */
    private String username = null;
    private DeleteUserAlertDialog deleteDialog = null;
    /**
     * Sent as text with every delete request of a batch; the confirmation dialogs set it before
     * deleteUser runs.
     */
    private int deleteFilesParam;
    /**
     * Both what 1 and what 2 show the selection count and the delete title; any other what
     * refreshes the list. The only message sent to it here is what 1, from the item click
     * listener.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg)
        {
            if(msg.what==2)
            {
                        if(mDeletePostionList.size()>=0)
                        {

                            select_num_bt.setText(String.valueOf(mDeletePostionList.size()));
                            switch_account_title.setText(R.string.delete_user_title);
                        }
                    
            }else{
                if(msg.what==1)
                {
                    select_num_bt.setText(String.valueOf(mDeletePostionList.size()));
                    switch_account_title.setText(R.string.delete_user_title);
                }else{
                    mListAdapter.notifyDataSetChanged();
                }
               
            }
        };
    };
    private ImageView mBackBtn;
    private TextView mEmptyText;
    private AlertDialog mloginDialog;
    private ListView mUserListView;
    private ListAdapter mListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_account_activity);
        initViews();
    }
    
    /**
     * Binds views and listeners once. The adapter starts without a list, so the empty view shows
     * the searching text until a fetch finishes.
     */
    private void initViews()
    {
        mBackBtn = (ImageView)findViewById(R.id.btn_back);
        mRegisterBtn = (LinearLayout)findViewById(R.id.bottom_add_view);
        mDeleteBtn = (LinearLayout)findViewById(R.id.bottom_delete_view);
        mRegisterBtnImageView = (ImageView)findViewById(R.id.btn_create_image);
        mRegisterBtnTextView = (TextView)findViewById(R.id.btn_create);
        mDeleteBtn.setOnClickListener(this);
        switch_account_title = (TextView)this.findViewById(R.id.switch_accout_title);
        select_num_bt = (Button)this.findViewById(R.id.select_switch_accout_title_num);
        mEmptyText = (TextView)findViewById(R.id.empty_tv);
        mEmptyText.setText(R.string.search_user);
        mUserListView = (ListView)findViewById(R.id.username_list);
        mListAdapter = new ListAdapter(getBaseContext());
        mUserListView.setAdapter(mListAdapter);
        mUserListView.setOnItemClickListener(mItemclickListerner);
        mUserListView.setEmptyView(findViewById(R.id.empty));
        mBackBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);        
    }

    /**
     * Fetches the list each time the screen returns to the foreground, including after
     * RegisterActivity, so new accounts appear. Without a network the empty text switches to no
     * users and nothing is requested.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(Utils.hasNetwork(this))
        {
            getAllUsers();
        }else{
            mEmptyText.setText(R.string.no_user);
            DlnaApplication.showToast(R.string.alert_message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Outside edit mode this button opens registration. In edit mode it carries the cancel
        // label, and tapping it leaves edit mode and drops the selection.
        if(v == mRegisterBtn)
        {
            if(!mIsDelete)
            {
                Intent mIntent = new Intent(this, RegisterActivity.class);
                Bundle extras = new Bundle();
                // Tells RegisterActivity that it was opened from this screen.
                extras.putBoolean("isfromSwitch", true);
                mIntent.putExtras(extras);
                startActivity(mIntent);
            }else{
                // These are the view changes of editModeSet(false), except that the count text is
                // not rewritten.
                switch_account_title.setText(R.string.switch_account);
                select_num_bt.setVisibility(View.GONE);
                mRegisterBtnImageView.setImageResource(R.drawable.switcthaccout_icon_add);
                mRegisterBtnTextView.setText(R.string.add_new_user);
                mDeletePostionList.clear();
                mIsDelete = false;
                mListAdapter.notifyDataSetChanged();
            }
        }else if(v == mDeleteBtn)
        {
            // The first tap enters edit mode. Later taps confirm deletion of the ticked rows, or
            // show a toast when none is ticked.
            if(!mIsDelete)
            {
                editModeSet(true);
            }else{
                if(mDeletePostionList.size()>0)
                {
                    // The first dialog's left button only closes it. Its right button reaches
                    // deleteUser through one of the two branches below.
                    deleteDialog = new DeleteUserAlertDialog(this);
                    deleteDialog.setBtnListener(new DeleteUserAlertDialog.OnBtnClickListener()
                    {
                        @Override
                        public void leftClick(Dialog dialog, View view)
                        {
                            dialog.dismiss();
                        }
                        @Override
                        public void rigntClick(Dialog dialog, View view)
                        {
                            // When deleteDialog reports isSelected, deleteFilesParam starts at 1 and
                            // a second confirmation follows. Its left button still deletes but
                            // with 0, and its right button keeps 1. Without the option, deletion
                            // uses 0 directly.
                            if(deleteDialog.isSelected()){
                                deleteFilesParam = Contents.COMMAND_DELETE_FILES;
                            final EspeciallyAlertDialog especiallyAlertDialog = new EspeciallyAlertDialog(
                                    SwitchAccountActivity.this);
                            especiallyAlertDialog
                                    .setDefaultText(
                                            R.string.alert_dialog_title,
                                            R.string.delete_user_comfirm,
                                            R.string.msg_cancel,
                                            R.string.msg_delete);
                            especiallyAlertDialog
                                    .setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener()
                                    {
                                        @Override
                                        public void leftClick(Dialog dialog,
                                                View view)
                                        {
                                            dialog.dismiss();
                                            deleteFilesParam = Contents.COMMAND_NOT_DELETE_FILES;
                                            deleteUser();
                                        }

                                        @Override
                                        public void rigntClick(Dialog dialog,
                                                View view)
                                        {
                                            dialog.dismiss();
                                            deleteUser();
                                        }

                                        @Override
                                        public void onCancel(
                                                DialogInterface dialog)
                                        {
                                            dialog.dismiss();
                                        }
                                    });

                            // The first dialog closes before the second opens, so only one
                            // confirmation is on screen.
                            dialog.dismiss();
                            especiallyAlertDialog.show();
                            }else{
                                deleteFilesParam = Contents.COMMAND_NOT_DELETE_FILES;
                                dialog.dismiss();
                                deleteUser();
                            }
                        }
                        
                       
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            dialog.dismiss();
                        }
                    });
                    deleteDialog.show();
                    
                }else{
                    DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);

                }

            }
        }else if(v == mBackBtn)
        {
            finish();
        }
    }

    /**
     * Switches the title, the register button's icon and label, and the count badge between edit
     * and normal mode, then refreshes the rows so their checkboxes follow the mode. The badge
     * shows the current selection size, which is 0 after a cancel or a finished batch.
     */
    private void editModeSet(boolean isEdit)
    {
        if(isEdit)
        {
            switch_account_title.setText(R.string.delete_user_title);
            mRegisterBtnImageView.setImageResource(R.drawable.switcthaccout_icon_back);
            mRegisterBtnTextView.setText(R.string.msg_cancel);
        }else{
            switch_account_title.setText(R.string.switch_account);
            mRegisterBtnImageView.setImageResource(R.drawable.switcthaccout_icon_add);
            mRegisterBtnTextView.setText(R.string.add_new_user);
        }
        select_num_bt.setText(String.valueOf(mDeletePostionList.size()));
        select_num_bt.setVisibility(isEdit?View.VISIBLE:View.GONE);
        mIsDelete = isEdit;
        mListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Draws one row per user name from the list the fetch callback hands over. Until setList runs,
     * getCount returns 0 and the list's empty view is shown.
     */
    private class ListAdapter extends BaseAdapter
    {
        private List<String> mList = null;
        private Context mContext;

        public ListAdapter(Context context)
        {
            mContext = context;
        }

        public void setList(List<String> list)
        {
            mList = list;
        }

        @Override
        public int getCount()
        {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int id)
        {
            // The row position doubles as its id.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            // A new row is inflated on every call and convertView is not reused, so each row is
            // built from the current state alone.
            View view = View.inflate(mContext, R.layout.switch_account_item, null);
            TextView textview = (TextView)view.findViewById(R.id.username);
            ImageView mDleteImageView = (ImageView)view.findViewById(R.id.item_deleteselected);
            textview.setText(mList.get(position));
            textview.setTextColor(Color.parseColor("#000000"));
            // In edit mode the checkbox follows mDeletePostionList and the logged-in user's name
            // is highlighted. In normal mode the logged-in user's row gets the highlight and the
            // checked box, and every other row gets the unchecked box.
            if(mList.get(position)!=null && mIsDelete)
            {
                if(mList.get(position)!=null && DlnaApplication.getUserName().equals(mList.get(position)))
                {
                    textview.setTextColor(Color.parseColor("#29c0c6"));
                }
                mDleteImageView.setBackgroundResource(mDeletePostionList.contains(position)?R.drawable.ic_checkbox_checked
                        :R.drawable.ic_checkbox_unchecked);
            }else if(mList.get(position)!=null && DlnaApplication.getUserName().equals(mList.get(position)))
          {
              textview.setTextColor(Color.parseColor("#29c0c6"));
              mDleteImageView.setBackgroundResource(R.drawable.toolbar_check_box);
          }else{
              mDleteImageView.setBackgroundResource(R.drawable.toolbar_uncheck_box);
          }
            return view;
        }

    }
    /**
     * Shows a non-cancelable progress dialog for a batch delete; setBtnEnable dismisses it. Width
     * -1 and height -2 are the MATCH_PARENT and WRAP_CONTENT layout values, and the content view
     * is set after show, replacing the dialog's default content.
     */
    private void show_delete_dialog()
    {
        dialog_delete = new AlertDialog.Builder(this).create();
        dialog_delete.setCancelable(false);
        dialog_delete.show();
        Window window = dialog_delete.getWindow();
        window.setLayout(-1, -2);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.progressbar);

    }

    /**
     * Requests all user names on a worker thread. The answer arrives in mCommandCallBack, whose
     * list branch fills the adapter.
     */
    private void getAllUsersCommand()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                M660XmlParser.getInstance(getBaseContext()).getAllUserName(
                        MagicBoxClientActivityEvent.increaseCommandId(),
                        mCommandCallBack);
            }
        }).start();
    }
    
    /**
     * Without a known device IP, starts discovery with the phone's own IP as the request address
     * and waits for mFindHandler. With an IP, fetches the users directly.
     */
    private void getAllUsers()
    {
        mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
        if (TextUtils.isEmpty(mIpString))
        {
            DeviceFinderByATP.getInstance().setResultInfoHandler(mFindHandler);
            DeviceFinderByATP.getInstance().setRequestUrl(
                    NetworkIpUtil.getIPAddress(SwitchAccountActivity.this));
            DeviceFinderByATP.getInstance().startFinderDeviceIp();
        }
        else
        {
            getAllUsersCommand();
        }
    }

    /**
     * Discovery result: what 1002 continues with the user fetch; any other what ends with the
     * no-users text and a failure toast.
     */
    private Handler mFindHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (1002 == msg.what)
            {
                getAllUsersCommand();
            }
            else
            {
                mEmptyText.setText(R.string.no_user);
                DlnaApplication.showToast(R.string.find_fail_notic, Toast.LENGTH_SHORT);
            }
        }
    };
    
    /**
     * Runs after each delete reply. While requests remain and the caller asks to continue, it
     * sends the next one. Otherwise it ends the batch: removes the rows that succeeded, keeps
     * currentPosition on the logged-in user, clears the batch state and leaves edit mode.
     */
    private void deleteNextPhotoFile(boolean isSendNext)
    {
        LogUtil.d(TAG, "deleteSuccessIndex.size()=" + deleteSuccessIndex.size() + ",deleteIndex="
                + deleteIndex);

        // Replies that arrive after a batch has ended stop here.
        if (!isShowToast)
        {
            return;
        }

        if (mDeletePostionList == null || mDeletePostionList.size() <= 0)
        {
            return;
        }

        // With 3 ticked rows, deleteIndex runs 0, 1, 2; at 2 the test 2 < 2 fails and the batch
        // ends. A false isSendNext ends it at once, and the later rows are never sent.
        if (isSendNext && mDeletePostionList != null && deleteIndex < mDeletePostionList.size() - 1)
        {
            deleteIndex++;
            m660DeleteNextUser();
            return;
        }

        // collect the list positions of the users deleted successfully
        final List<Integer> newDelPosList = new ArrayList<Integer>();
        for (int i = 0; i < mDeletePostionList.size(); i++)
        {
            if (deleteSuccessIndex.contains(i))
            {
                newDelPosList.add(mDeletePostionList.get(i));
            }
        }
        // Descending order removes the highest positions first, so lower positions still point at
        // the right rows. Example: positions 3 and 1 succeed with currentPosition 2; removing 3
        // leaves it at 2, and removing 1 moves it to 1.
        Collections.sort(newDelPosList, new Comparator<Integer>()
        {
            @Override
            public int compare(Integer arg0, Integer arg1)
            {
                return arg1.compareTo(arg0);
            } 
        });

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (Integer position : newDelPosList)
                {
                    mUserList.remove(mUserList.get(position));
                    if (position < currentPosition)
                    {
                        currentPosition--;
                    }
                }
                mListAdapter.notifyDataSetChanged();
            }
        });
        // The reset runs on the calling thread while the removal above is still queued.
        // newDelPosList was built first, so the queued removal does not read these lists.
        deleteIndex = 0;
        mDeletePostionList.clear();
        deleteSuccessIndex.clear();
        setBtnEnable();
    }

    /**
     * Receives the replies to every request on this screen: the list fetch, the logout and login
     * of a switch, and each delete. Status 100 is the only status treated as success.
     */
    private M660XmlParser.UICallBackListener mCommandCallBack = new M660XmlParser.UICallBackListener() {

        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            LogUtil.e("delete", "command="+command+",cmdseq="+cmdseq+",status="+status);
            switch (command)
            {
                case 2:
                    if (100 == status)
                    {
                        mUserList = M660XmlParser.getInstance(
                                getBaseContext()).getUserList();
                        if (mUserList != null)
                        {
                            LogUtil.i(TAG, " COMMAND_GET_ALLUSER ......");
                            // currentPosition becomes the last row whose name equals the logged-in
                            // user. If no row matches, it keeps its previous value.
                            for(int i=0;i<mUserList.size();i++)
                            {
                                if(DlnaApplication.getUserName().equals(mUserList.get(i)))
                                {
                                    currentPosition = i;
                                }
                            }
                            if(mUserList.size() == 0){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEmptyText.setText(R.string.no_user);
                                    }
                                });
                            }
                            final List<String> userList = mUserList;
                            // The list is handed to the adapter and refreshed on the UI thread.
                            // This callback makes every view change through
                            // runOnUiThread or the handler.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mListAdapter.setList(userList);
                                    mListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        else
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEmptyText.setText(R.string.no_user);
                                }
                            });
                        }
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEmptyText.setText(R.string.no_user);
                            }
                        });
                    }
                    break;
                case 4:
                    // On login success the new UID is stored and saved, as a login saves it. The
                    // user name is kept only when a disk is reported and is set to empty
                    // otherwise, and saved so; lastusername always saves the chosen name.
                    if(100 == status)
                    {
                        DlnaApplication.setUID( M660XmlParser.getInstance(getBaseContext()).getUid() );
                        if(DlnaApplication.getbHasDisk()){
                            DlnaApplication.setUserName(username);
                        }else{
                            DlnaApplication.setUserName("");
                        }
                        SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.getUID());
                        SharedPreferenceManager.getInstance().putString("username", DlnaApplication.getUserName());
                        SharedPreferenceManager.getInstance().putString("lastusername", username);
                        M660XmlParser.getInstance(SwitchAccountActivity.this).clearBackUpDir();
                        goToActivity();
                       
                    }
                    dismissDialog();
                    break;
                case 5:
                    // This branch receives the reply to the logout sent on a row tap. On success
                    // it starts a login for username on a new worker thread, and the login reply
                    // lands in the branch above that saves the UID.
                    if (100 == status)
                    {
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                String indataparam = "123456#"+"12111111"+"#";
                                M660XmlParser.getInstance(getBaseContext()).magicLogin(
                                        MagicBoxClientActivityEvent.increaseCommandId(),
                                        username,indataparam, mCommandCallBack);
                            }
                        }).start();
                        
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DlnaApplication.showToast(R.string.switch_account_failed, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                    dismissDialog();
                    break;
                case 25:
                    LogUtil.e("zme", "result=25");
                    // Records the batch index, not the list position, then sends the next request
                    // or ends the batch.
                    deleteSuccessIndex.add(deleteIndex);
                    deleteNextPhotoFile(true);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DlnaApplication.showToast( R.string.delete_success, Toast.LENGTH_SHORT);
                        }
                    });
                    break;
              }
        }

        @Override
        public void onError(int command, int cmdseq, int errorType)
        {
            LogUtil.e("zme", "command="+command+",cmdseq="+cmdseq+",errorType="+errorType);
            switch (command)
            {
                // A failed login shows the no-users text and a failure toast, and closes the
                // loading dialog.
                case 4:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEmptyText.setText(R.string.no_user);
                            DlnaApplication.showToast(R.string.switch_account_failed, Toast.LENGTH_SHORT);
                        }
                    });
                    dismissDialog();
                    break;
                case 5:
                    // Error type 105 is handled like success, so the login for username still goes
                    // ahead. Any other error ends the switch with a toast.
                    if(105 == errorType)
                    {
                        
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                String indataparam = "123456#"+"12111111"+"#";
                                M660XmlParser.getInstance(getBaseContext()).magicLogin(
                                        MagicBoxClientActivityEvent.increaseCommandId(),
                                        username,indataparam, mCommandCallBack);
                            }
                        }).start();
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DlnaApplication.showToast(R.string.switch_account_failed, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                    dismissDialog();
                    break;
                case 25:
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DlnaApplication.showToast( R.string.delete_failed, Toast.LENGTH_SHORT);
                        }
                    });

                    // The error helper decides whether the batch goes on: errorInfo 0 sends the
                    // next delete, and any other value ends the batch at once. The local flag here
                    // is only the argument and does not touch the field of the same name.
                    CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                            new CommErrorStringUtil.UICallBackErrorListener()
                            {
                                @Override
                                public void onError(int command, int cmdseq,
                                        int errorType, int errorInfo)
                                {
                                    boolean isShowToast = (errorInfo == 0);
                                    deleteNextPhotoFile(isShowToast);
                                }
                            });
                    break;
            }
        }
        
    };
    private AdapterView.OnItemClickListener mItemclickListerner = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> groupView, View view, int position, long id)
        {
            // The logged-in user's row (currentPosition, kept on that user across deletions) can
            // neither be marked for deletion nor switched to. Other taps toggle selection in edit
            // mode, or start a switch otherwise.
            if (mIsDelete && currentPosition!=position)
            {
                ImageView tmpItemImageView = (ImageView) view.findViewById(R.id.item_deleteselected);
                if (tmpItemImageView != null)
                {
                    if (mDeletePostionList.contains(position))
                    {
                        mDeletePostionList.remove((Integer)position);
                    }else
                    {
                        mDeletePostionList.add(position);
                    }
                    // Updates the count badge through the handler, and the row refresh redraws the
                    // tapped checkbox.
                    handler.sendEmptyMessage(1);
                    mListAdapter.notifyDataSetChanged();
                }
            }else if(currentPosition!=position)
            {
                // The loading dialog goes up before the logout request, and dismissDialog in the
                // callback closes it.
                show_login_dialog();
                username = mUserList.get(position);
                String appointUserShared = SharedPreferenceManager.getInstance()
                        .getString("backup_appoint_account", "");
                
                // A non-empty backup_appoint_account that names another user only triggers a
                // reminder toast; the switch continues.
                if (!appointUserShared.equals("") && !appointUserShared.equals(username)) {
                    DlnaApplication.showToast(R.string.appoint_user_remind_info, Toast.LENGTH_SHORT);
                }
                
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Logs out the current UID on a worker thread. On success, or on error
                        // type 105, the reply goes on to log in username.
                        String mUid = DlnaApplication.getUID();
                        String indataparam = "123456#"+"12111111"+"#";
                        M660XmlParser.getInstance(getBaseContext()).magicLogout(
                                MagicBoxClientActivityEvent.increaseCommandId(),
                                mUid,indataparam, mCommandCallBack);
                    }
                }).start();
            }
        }

    };
    
    /**
     * Non-cancelable loading dialog for a switch, laid out like the delete progress dialog. It is
     * kept in mloginDialog so that dismissDialog can close it.
     */
    private void show_login_dialog()
    {
        mloginDialog = new AlertDialog.Builder(this).create();
        mloginDialog.setCancelable(false);
        mloginDialog.show();
        Window window = mloginDialog.getWindow();
        window.setLayout(-1, -2);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.loading_progressbar);
    }
    
    /**
     * Closes the loading dialog only when one exists and is showing, so the several reply branches
     * that call this do nothing extra on later calls.
     */
    private void dismissDialog()
    {
   
        if (mloginDialog!=null && mloginDialog.isShowing())
        {
            mloginDialog.dismiss();
        }
        
    }
    
    /**
     * Clears the magic fragment of a running MainHomeActivity on the UI thread, then brings
     * MainHomeActivity to the front. CLEAR_TOP removes the activities above an existing instance,
     * and SINGLE_TOP reuses that instance instead of creating a new one. This screen then
     * finishes.
     */
    private void goToActivity()
    {
        
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                initPublicView();
            }
        });
        
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainHomeActivity.class);
        startActivity(intent);
        finish();
        
    }

    /**
     * Acts on the first MainHomeActivity in the application's activity list, and does nothing if
     * none is listed.
     */
    private void initPublicView()
    {
        List<Activity> activitylist = ((DlnaApplication)getApplication()).getActivityList();
        for(Activity act:activitylist)
        {
            if( act instanceof MainHomeActivity)
            {
                MainHomeActivity activity = (MainHomeActivity)act;
                activity.clearMagicFragment();
                break;
            }
        }
    }
    
    /**
     * 
     * <p>delete user</p>
     *
     */
    public void deleteUser()
    {
       
            // Starts the batch at the first ticked row and shows the progress dialog. The delete
            // button stays disabled until setBtnEnable, and isShowToast marks the batch active so
            // that its replies are processed.
            deleteIndex = 0;
            show_delete_dialog();
            m660DeleteNextUser();
            mDeleteBtn.setEnabled(false);
            isShowToast = true;
     
    }

    /**
     * Sends one delete request on a worker thread for the row at position
     * mDeletePostionList[deleteIndex], with the current UID and deleteFilesParam as text.
     */
    private void m660DeleteNextUser()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String deleteUserName = mUserList.get(mDeletePostionList.get(deleteIndex));
                M660XmlParser.getInstance(SwitchAccountActivity.this).magicDeleteUser(
                        MagicBoxClientActivityEvent.increaseCommandId(),DlnaApplication.getUID(),
                        deleteUserName,String.valueOf(deleteFilesParam),mCommandCallBack);
            }
        }).start();
    }

    /**
     * On the UI thread: re-enables the delete button, closes the progress dialog, leaves edit
     * mode, and clears isShowToast so that later replies are ignored.
     */
    private void setBtnEnable()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mDeleteBtn.setEnabled(true);
                if (dialog_delete != null && dialog_delete.isShowing())
                {
                    dialog_delete.dismiss();
                }
                editModeSet(false);
                isShowToast = false;
            }
        });
    }
    
}
