/*
 * Lists the notification messages stored in the local xUtils database for the logged-in teacher,
 * lets them be deleted by a swipe menu, and opens a screen chosen by each message's title and
 * type. updateMessage reloads the list whenever the fragment resumes or becomes visible and
 * returns how many messages were added since the last load. It needs the views and the adapter
 * that initView sets up, and it also fetches the DbManager that deleteMsg and messageJump use. A
 * host can register a MsgClickListener, which receives the position of each tapped or deleted
 * message.
 */
package com.jalvavel.llniu.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.jalvavel.llniu.MyAppliction;
import com.jalvavel.llniu.adapter.MessageAdapter;
import com.jalvavel.llniu.base.BaseFragment;
import com.jalvavel.llniu.beans.MessageInfo;
import com.jalvavel.llniu.teacher.ActivityMessageDetail;
import com.jalvavel.llniu.teacher.AnswerDetailActivity;
import com.jalvavel.llniu.teacher.AnswerPersonActivity;
import com.jalvavel.llniu.teacher.CurseManagmentActivity;
import com.jalvavel.llniu.teacher.IWantToEvaluateActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.teacher.StudentEvaActivity;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class FragmentInfor extends BaseFragment implements MessageAdapter.MessageInterface {

    private View mView;
    private SwipeMenuListView mMsgListView;
    private MessageAdapter adapter;
    private List<MessageInfo> list;
    private TextView defatlt;
    private DbManager mDbManager;
    /**
     * Optional; it is called with the position when a message is tapped or deleted.
     */
    private MsgClickListener msgClickListener;
    /**
     * Position of the last tapped message, kept so it can be deleted when the evaluation screen
     * returns 289; -1 when none is pending.
     */
    private int selectMsg=-1;

    public void setMsgClickListener(MsgClickListener msgClickListener) {
        this.msgClickListener = msgClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_message, container, false);
        return mView;
    }

    @Override
    protected void doLogicBeforeInitView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMessage();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            updateMessage();
    }

    public int updateMessage() {

        // The handle is taken on every update, and deleteMsg and messageJump rely on it having
        // been set here.
        mDbManager = x.getDb(MyAppliction.getDaoConfig());
        int num = 0;
        Log.i("msg", "updata");
        // With no session key the empty view is shown, the database is not read, and 0 is
        // returned.
        if ("".equals(SharedPreferencesUtils.getParam(mContext, "app_session_key", ""))) {
            defatlt.setVisibility(View.VISIBLE);
            mMsgListView.setVisibility(View.GONE);
        } else {
            String t_id = (String) SharedPreferencesUtils.getParam(mContext, "t_id", "");
            try {
                if (list != null && list.size() > 0)
                    list.clear();
                // Selects rows addressed to this teacher or with an empty teacherId, highest id
                // first.
                list = mDbManager.selector(MessageInfo.class).where("teacherId","=",t_id).or("teacherId", "=","").orderBy("id", true).findAll();
                if (list != null && list.size() > 0) {
                    defatlt.setVisibility(View.GONE);
                    mMsgListView.setVisibility(View.VISIBLE);
                    adapter.setDatas(list);
                    // messageNum starts at 0, so the first load returns the full count. For
                    // example, 5 earlier and 8 now returns 3. A load that finds nothing leaves
                    // messageNum unchanged.
                    num = list.size() - messageNum;
                    messageNum = list.size();
                } else {
                    list = new ArrayList<MessageInfo>();
                    if (list.size() == 0) {
                        defatlt.setVisibility(View.VISIBLE);
                        mMsgListView.setVisibility(View.GONE);
                    }
                    adapter.setDatas(list);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    private int messageNum;

    @Override
    protected void initView() {
        mMsgListView = (SwipeMenuListView) mView.findViewById(R.id.fragment_message_list);
        adapter = new MessageAdapter(getActivity());
        mMsgListView.setAdapter(adapter);
        defatlt = (TextView) mView.findViewById(R.id.fragment_message_default);
        adapter.setmListener(this);
        initMenu();
    }

    @Override
    protected void doLogicAfterInitView() {
    }

    @Override
    protected void onEventClick(View v) {

    }

    /**
     * Each row gets one red delete item 90 dp wide; menu index 0 is that item.
     */
    private void initMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        mMsgListView.setMenuCreator(creator);
        mMsgListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        deleteMsg(position);
                }
                return false;
            }
        });
        mMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is told before the target screen opens, and the position is then
                // kept in selectMsg for onActivityResult.
                if (msgClickListener!=null)
                    msgClickListener.changeMsgNum(position);
                messageJump(adapter.getItem(position));
                selectMsg=position;
            }
        });
    }

    /**
     * Removes the entry from the in-memory list and deletes the database rows whose msgTime equals
     * the adapter item's msgTime, so every row sharing that time goes.
     */
    private void deleteMsg(int position) {
        list.remove(position);
        try {
            mDbManager.delete(MessageInfo.class, WhereBuilder.b("msgTime", "=", adapter.getItem(position).getMsgTime()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list.size() == 0) {
            defatlt.setVisibility(View.VISIBLE);
            mMsgListView.setVisibility(View.GONE);
        } else {
            defatlt.setVisibility(View.GONE);
            mMsgListView.setVisibility(View.VISIBLE);
        }
        adapter.setDatas(list);
        if (msgClickListener!=null)
            msgClickListener.changeMsgNum(position);
    }

    private int dp2px(int dp) {
        // Converts using the display density, for example 90 dp at density 2.0 gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void messageJump(MessageInfo bean) {
        try {
            // The message is marked read both on the passed bean and in its stored row, and the
            // update writes only the msgIsRead column.
            bean.setIsRead("y");
            MessageInfo msg=mDbManager.findById(MessageInfo.class,bean.getId());
            msg.setIsRead("y");
            mDbManager.update(msg,"msgIsRead");
        } catch (DbException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        if ("问答通知".equals(bean.getMsgTitle())) {
            if ("zhuiwen".equals(bean.getMsgType())) {
                bundle.putSerializable("ask_id", bean.getAskId());
                bundle.putString("t_id", bean.getTeacherId());
                // The name is the content before "对你"; for example, "ABC对你…" gives "ABC". Content
                // without that text makes indexOf return -1 and substring throw.
                bundle.putString("name", bean.getMsgContent().substring(0, bean.getMsgContent().indexOf("对你")));
                bundle.putBoolean("isAdopt",false);
                startActivity(AnswerPersonActivity.class, bundle);
            } else if ("ask".equals(bean.getMsgType())) {

                bundle.putString("ask_id", bean.getAskId());
                bundle.putInt("answered", 0);
                startActivity(AnswerDetailActivity.class, bundle);
            }

        } else if ("msg".equals(bean.getMsgType())){
            if ("系统通知".equals(bean.getMsgTitle())||"课程通知".equals(bean.getMsgTitle())) {
                bundle.putString("title",bean.getMsgTitle());
                // msgTime must hold a number, since it is parsed as a long before formatting.
                bundle.putString("time", Utils.getDatas(Long.parseLong(bean.getMsgTime())));
                bundle.putString("content",bean.getMsgContent());
                startActivity(ActivityMessageDetail.class, bundle);
            }
        }else if("课程通知".equals(bean.getMsgTitle())){
            if ("course".equals(bean.getMsgType())) {
                startActivity(CurseManagmentActivity.class);
            } else if ("comment".equals(bean.getMsgType())) {
                startActivity(StudentEvaActivity.class);
            } else if ("docomment".equals(bean.getMsgType())) {
                bundle.putString("record_id", bean.getRecordId());
                // Request code 289 links this screen to the delete in onActivityResult.
                startActivityForResult(IWantToEvaluateActivity.class, bundle, 289);
            }else if ("msgc".equals(bean.getMsgType())){
                bundle.putString("title",bean.getMsgTitle());
                bundle.putString("time",Utils.getDatas(Long.parseLong(bean.getMsgTime())));
                bundle.putString("content",bean.getMsgContent());
                startActivity(ActivityMessageDetail.class,bundle);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 289 before the selected message is
        // deleted.
        if (requestCode==289&&resultCode==289) {
            deleteMsg(selectMsg);
            selectMsg=-1;
        }
    }

    /**
     * Implemented by the host to react to a tapped or deleted message by its list position.
     */
    public interface MsgClickListener{
        void changeMsgNum(int p);
    }
}
