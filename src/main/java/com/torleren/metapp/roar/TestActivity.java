/*
 * Hosts a student's view of a class session. onCreate reads the class id, password, nickname,
 * layout, state and title from the intent extras, requests camera and microphone permission, and
 * asks the VHClass singleton to join the class. Only when the join succeeds are the tabs built and
 * the video, document and chat fragments placed, so the fragment fields stay null until then and
 * the callbacks check them before use. After that, class events from the server swap the main
 * container between the live and RTC fragments and forward drawing events to the document
 * fragment, while onMic records which of the two is showing; onDestroy removes the class callback
 * and leaves the class.
 */
package com.torleren.metapp.roar;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvador.classsdk.ClassCallback;
import com.pelvador.classsdk.Constant;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.service.ChatServer;
import com.pelvador.classsdk.service.IConnectService;
import com.pelvador.classsdk.service.MessageServer;
import com.torleren.metapp.MainActivity;
import com.torleren.metapp.MainApplication;
import com.torleren.metapp.R;
import com.torleren.metapp.roar.widget.CheckInterDialog;

public class TestActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 1;
    public String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * These values are compared against the "layout" and "state" extras: layout "3" adds a
     * document tab beside discussion, state "1" is live and state "3" is playback. LAYOUT1 and
     * STATE1 share the value "1" but apply to different extras.
     */
    public static final String LAYOUT1 = "1";
    public static final String LAYOUT3 = "3";
    public static final String STATE1 = "1";
    public static final String STATE3 = "3";
    private TextView roarTitleView;
    private View roarHeadView;
    private View containerView;
    private View contentDiscussDocView;
    private View docView;
    private ImageView fullScreenLiveView;
    private Button button;
    private MyClassCallback classCallback;
    private ChatFragment chatFragment;
    private WatchPlayBackFragment mBackFrag;
    private WatchLiveFragment mLiveFrag;
    private WatchRtcFragment mRTCFrag;
    private DocumentFragment documentFragment;
    private FragmentManager mFragmanager;
    private static final String TAG = "TestActivity";
    private ImageView mBack;

    /**
     * onCreate overwrites each of these with the matching intent extra; layout and state are later
     * the receivers of equals calls, so those extras must be present.
     */
    private String mClassId = "";
    private String pwd = "";
    private String nickname = "";
    private String layout = "";
    private String state = "";
    private String title = "";
    /**
     * Holds "1" while the RTC fragment occupies the main container after the user accepted a mic
     * invitation, and "0" otherwise; the full-screen toggle calls the live fragment only while it
     * is "0".
     */
    private String onMic = "0";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for the whole class; the soft keyboard starts hidden and pans the
        // window instead of resizing the video layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_test);
        // requestPermissions returns at once, so joining below starts without waiting for the
        // user's answer.
        requestPermission();
        roarTitleView = findViewById(R.id.roarTitle);
        docView = findViewById(R.id.containerDoc);
        contentDiscussDocView = findViewById(R.id.contentDiscussDoc);
        roarHeadView = findViewById(R.id.roarHead);
        containerView = findViewById(R.id.container);
        Bundle bundle = this.getIntent().getExtras();
        mClassId = bundle.getString("mClassId");
        pwd = bundle.getString("pwd");
        nickname = bundle.getString("nickname");
        layout = bundle.getString("layout");
        state = bundle.getString("state");
        title = bundle.getString("title");
        // setTabs, reached only from the join success callback, uses mFragmanager, so it must be
        // assigned by the time that callback runs.
        join();
        mFragmanager = this.getSupportFragmentManager();
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fullScreen();
    }

    /**
     * Makes the full-screen icon a toggle keyed on the visibility of the discussion/document area:
     * hiding that area leaves the main container on screen and shows the shrink icon, restoring it
     * brings back the full-screen icon.
     */
    private void fullScreen() {
        fullScreenLiveView = findViewById(R.id.fullScreenLive);
        fullScreenLiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(contentDiscussDocView.getVisibility() == View.GONE){
                    contentDiscussDocView.setVisibility(View.VISIBLE);
                    fullScreenLiveView.setImageResource(R.drawable.icon_control_full_screen);
                    if(state.equals(STATE1) && onMic.equals("0") && mLiveFrag != null){
                        // Restoring the side area sends "1" to the live fragment, while hiding it
                        // sends "0" in the branch below.
                        mLiveFrag.fullScreens("1");
                    }
                }else{
                    fullScreenLiveView.setImageResource(R.drawable.icon_control_shrink_screen);
                    contentDiscussDocView.setVisibility(View.GONE);
                    // The live fragment is told about full screen only while watching live (state
                    // "1"), once joining has created it, and not on mic; once on mic, the RTC
                    // fragment has replaced it in the container.
                    if(state.equals(STATE1) && onMic.equals("0") && mLiveFrag != null){
                        mLiveFrag.fullScreens("0");
                    }
                }
            }
        });
    }

    /**
     *  屏幕方向发生变化
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        contentDiscussDocView.getVisibility();
    }


    /**
     * 动态授予权限
     */
    private void requestPermission() {
        // Runtime permissions exist from API 23 (M); on older versions they are granted at install
        // time, so nothing is requested.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }
    /**
     * Builds the tabs once the class is joined. For layout "3", tab 0 holds the document container
     * and tab 1 the discussion; for layout "1", discussion is the only tab; any other layout adds
     * no tab before showPage runs.
     */
    private void setTabs() {
        final TabHost tabHost = findViewById(R.id.tabhost);
        // setup must run before addTab because this TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();
        TabHost.TabSpec spec1 = tabHost.newTabSpec("Tag1");
        if(layout.equals(LAYOUT3)){
            spec1.setContent(R.id.containerDoc);
            spec1.setIndicator("讲台");
            tabHost.addTab(spec1);
            // spec1 is reassigned to a fresh spec; the first one is already added, so this one
            // becomes the second tab.
            spec1 = tabHost.newTabSpec("Tag2");
            spec1.setContent(R.id.discuss);
            spec1.setIndicator("讨论");
            tabHost.addTab(spec1);
        }
        if(layout.equals(LAYOUT1)){
            spec1.setContent(R.id.discuss);
            spec1.setIndicator("讨论");
            tabHost.addTab(spec1);
        }
        tabHost.setCurrentTab(0);
        showPage();
    }
    private void join() {
        // On success the tabs and fragments are built and the chat and class callbacks registered.
        // On error only a toast shows the message, and the activity stays open with no fragments.
        VHClass.getInstance().joinClass(mClassId, MainApplication.device, nickname, pwd, new VHClass.RequestCallback() {
            @Override
            public void onSuccess() {
                setTabs();
                Toast.makeText(TestActivity.this, "进入课堂成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int i, String s) {
                Toast.makeText(TestActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Chooses the main fragment from state: "1" puts WatchLiveFragment in the container, "3"
     * WatchPlayBackFragment; any other state leaves the container empty but still sets up chat. In
     * both named states the document area then follows the layout.
     */
    private void showPage() {
        if(state.equals(STATE1)){
            roarTitleView.setText(title + "直播");
            mLiveFrag = WatchLiveFragment.newInstance();
            mFragmanager.beginTransaction().replace(R.id.container, mLiveFrag).commit();
            showDocumentFragment();
        }else if(state.equals(STATE3)){ //回放
            roarTitleView.setText(title + "回放");
            mBackFrag = WatchPlayBackFragment.newInstance();
            mFragmanager.beginTransaction().replace(R.id.container, mBackFrag).commit();
            showDocumentFragment();
        }
        // Chat is added for every state; ChatCallback passes "msg" events to this fragment.
        chatFragment = ChatFragment.newInstance();
        mFragmanager.beginTransaction().replace(R.id.discuss,  chatFragment).commit();
        //加入讨论
        VHClass.getInstance().joinChat(new ChatCallback());
        // Registered after the fragments are created, so class events delivered through it find
        // the fragment for the current state already assigned.
        classCallback = new MyClassCallback();
        VHClass.getInstance().addClassCallback(classCallback);
    }

    /**
     * Layout "3" puts DocumentFragment into containerDoc, which setTabs made tab 0. Otherwise the
     * document container is hidden and documentFragment stays null, so document events stop at the
     * null checks in MyClassCallback.
     */
    private void showDocumentFragment() {
        if(layout.equals(LAYOUT3)){
            documentFragment = DocumentFragment.newInstance();
            mFragmanager.beginTransaction().replace(R.id.containerDoc, documentFragment).commit();
        }else{
            docView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback before leaving keeps later class events from reaching this
        // finishing activity.
        VHClass.getInstance().removeClassCallback(classCallback);
        VHClass.getInstance().leaveClass();
    }

    /**
     * Dispatches each class event by msgInfo.event to the fragment it concerns; events with no
     * case are ignored.
     */
    private class MyClassCallback implements ClassCallback {

        @Override
        public void onMessageReceived(MessageServer.MsgInfo msgInfo) {
            Log.e(TAG,"msgInfo.event = "+msgInfo.event);
            switch (msgInfo.event) {
                //被踢出课堂
                case IConnectService.EVENT_KICKOUT:
                    Toast.makeText(TestActivity.this, "您已被提出", Toast.LENGTH_SHORT).show();
                    VHClass.getInstance().leaveClass();
                    finish();
                    Intent intent = new Intent(TestActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
                //转发文档事件
                case IConnectService.EVENT_CHANGEDOC:
                case IConnectService.EVENT_INITBOARD:
                case IConnectService.EVENT_PAINTBOARD:
                case IConnectService.EVENT_DELETEBOARD:
                case IConnectService.EVENT_CLEARBOARD:
                case IConnectService.EVENT_PAINTDOC:
                case IConnectService.EVENT_DELETEDOC:
                case IConnectService.EVENT_CLEARDOC:
                    if(documentFragment != null) documentFragment.drawDocument(msgInfo);
                    break;
                case IConnectService.CLASS_EVENT_START:
                    Toast.makeText(TestActivity.this, "上课了", Toast.LENGTH_SHORT).show();
                    break;
                case IConnectService.EVENT_OVER:
                    Toast.makeText(TestActivity.this, "已下课", Toast.LENGTH_SHORT).show();
                    // The fragments are removed only if the SDK reports the class stopped;
                    // resetting onMic then puts the full-screen toggle back on the live-fragment
                    // path.
                    if(VHClass.getInstance().getClassStatus() == Constant.CLASS_STATUS_STOP){
                        if(mLiveFrag != null) mFragmanager.beginTransaction().remove(mLiveFrag).commit();
                        if(mRTCFrag != null) mFragmanager.beginTransaction().remove(mRTCFrag).commit();
                        onMic = "0";
                    }
                    break;
                case IConnectService.EVENT_CLASS_PREPARE_MICS://允许上麦
                    // classStatus "1" is an invitation to the mic and opens the dialog. Any other
                    // value takes a user off the mic, and the RTC fragment is removed only when
                    // target_id equals this session's join id; EVENT_CLASS_SWITCH_MIC below is the
                    // case that puts a live fragment back.
                    if(msgInfo.classStatus.equals("1")) {
                        showMicDialog();
                    }else{
                        if(mRTCFrag != null && msgInfo.target_id.equals(VHClass.getInstance().getJoinId())){
                            mFragmanager.beginTransaction().remove(mRTCFrag).commit();
                            onMic = "0";
                        }
                    }
                    break;
                //翻页
                case IConnectService.EVENT_CLASS_DOC_SWITCH:
                    if(documentFragment != null)  documentFragment.switchDocumentMode(msgInfo.classStatus);
                    break;
                case IConnectService.EVENT_CLASS_OPEN_HAND://上下台
                    if(mLiveFrag != null) mLiveFrag.switchHand(msgInfo.classStatus);
                    break;
                case IConnectService.EVENT_CLASS_OPEN_SCREENSHARE: //老师开始共享桌面
                    // Screen sharing is opened only while the SDK reports the class as live; in
                    // any other status the event is ignored.
                    if(VHClass.getInstance().getClassStatus() == Constant.CLASS_STATUS_LIVE){  //如果在上课,学生开启桌面共享
                        if(mLiveFrag != null) mLiveFrag.openShareScreen();
                    }
                    break;
                case IConnectService.EVENT_CLASS_SWITCH_MIC:
                    // When this user is the target and classStatus is not "1", a new live fragment
                    // replaces whatever the container holds, restoring the audience view after the
                    // RTC one.
                    if(msgInfo.target_id.equals(VHClass.getInstance().getJoinId()) && !msgInfo.classStatus.equals("1")){
                        mLiveFrag = WatchLiveFragment.newInstance();
                        mFragmanager.beginTransaction().replace(R.id.container, mLiveFrag).commit();
                    }
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onEvent(final int what, String msg) {}
        @Override
        public void onError(int what, String msg) {
            // Concatenating with "" turns a null message into the text "null", so the toast always
            // has a string.
            Toast.makeText(TestActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only chat events named "msg" reach the chat fragment; the connection callbacks do nothing.
     */
    private class ChatCallback implements ChatServer.Callback {
        @Override
        public void onChatServerConnected() {
        }
        @Override
        public void onChatServerClosed() {
        }
        @Override
        public void onConnectFailed(String s) {
        }
        @Override
        public void onChatMessageReceived(ChatServer.ChatInfo chatInfo) {
            switch (chatInfo.event){
                case "msg":
                    if(chatFragment != null) chatFragment.updateData(chatInfo);
                    break;
            }
        }
    }

    /**
     * Asks the user whether to accept the mic invitation. Allow swaps in WatchRtcFragment; Refuse
     * keeps the current view and lets the live fragment send the refusal. Both paths dismiss the
     * dialog.
     */
    public void showMicDialog(){
        final CheckInterDialog dialog = new CheckInterDialog(this);
        dialog.setClickCheckListener(new CheckInterDialog.ClickCheckListener() {
            @Override
            public void onAllow() {
                mRTCFrag = WatchRtcFragment.newInstance();
                // Replacing the container swaps the live view for the RTC view. Setting onMic
                // to "1" then stops the full-screen toggle from calling the replaced live
                // fragment.
                mFragmanager.beginTransaction().replace(R.id.container, mRTCFrag).commit();
                onMic = "1";
                dialog.dismiss();
            }

            @Override
            public void onRefuse() {
                // mLiveFrag is null in playback state or before joining, and then no refusal is
                // sent.
                if (null != mLiveFrag){
                    mLiveFrag.sendRefuseCmd();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
