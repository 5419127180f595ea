/*
 * Wraps a VOD MPlayer, and when class info is set it replays recorded document and whiteboard
 * messages in step with playback. setDocEventCallback must come before setClassInfo, or no
 * Document thread is made. Once loaded, the Document thread splits its messages into per-page
 * lists and one board list. It then polls every 500 ms and hands each message to the main thread
 * once playback passes its time. seekto moves the player and has the Document rebuild its state as
 * snapshots. The flag field is shared between both classes: the load sets it, release clears it,
 * and the polling loop runs only while it is true.
 */
package com.pelvador.classsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.pelvador.classsdk.data.PlaybackDocumentDataSource;
import com.pelvador.classsdk.data.PlaybackDocumentRepository;
import com.pelvador.classsdk.data.local.PlaybackDocumentLocalDataSource;
import com.pelvador.classsdk.data.remote.PlaybackDocumentRemoteDataSource;
import com.pelvador.classsdk.service.IConnectService;
import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.logmanager.LogReporter;
import com.pelvador.player.Constants;
import com.pelvador.player.MPlayer;
import com.pelvador.player.VHPlayerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WatchVod {

    private static final String TAG = "WatchVod";
    private MPlayer mPlayer;
    private boolean flag;
    public static final String BOARD_KEY="board";
    private DocumentEventCallback docEventCallback;
    protected ClassInfo classInfo;
    private Document document;
    private Handler handler;
    public WatchVod(Context context) {
        // Stays false until a non-empty document list has loaded, and release clears it. The
        // Document thread loops only while it is true, and until a new setClassInfo interrupts it.
        flag = false;
        mPlayer = new MPlayer(context, MPlayer.PLAYER_TYPE_VOD);
    }

    /**
     * 开始播放视频
     */
    public void start(){
        // Throws unless VHClass holds info with a non-empty videoUrl; when present, the data
        // report text is passed to the player as its log parameter.
        ClassInfo info=VHClass.getInstance().getInfo();
        if(info==null|| TextUtils.isEmpty(info.videoUrl)){
            throw new IllegalArgumentException("please init class info first!");
        }
        if(VHClass.getInstance().getDataReport()!=null){
           mPlayer.setLogParam(VHClass.getInstance().getDataReport().toString());
        }
        mPlayer.startPlay(info.videoUrl, "");
        LogReporter.getInstance().onCollection("2005",null);
    }

    /**
     * 获取当前播放状态
     * @return  当前播放器的状态
     */
    public Constants.State getState() {
        return mPlayer.getState();
    }

    /**
     * 设置播放的显示区域
     * @param view 播放显示的visw
     */
    public void setDisplay(SurfaceView view) {
        mPlayer.setDisplay(view);
    }

    /**
     * 获取缓存点的位置 单位:毫秒
     * @return
     */
    public long getBufferPosition() {
        return mPlayer.getBufferPosition();
    }

    /**
     * 设置播放的分辨率  分辨率为MPlayer 内部定义的值
     * @param dpi
     */
    public void setDPI(String dpi) {
        mPlayer.setDefinition(dpi);
    }

    /**
     * 停止视频播放 用于关闭视频
     */
    public void stop() {
        mPlayer.stop();
    }

    /**
     * 暂停视频播放
     */
    public void pause() {
        mPlayer.pause();
    }

    /**
     * 恢复视频播放
     */
    public void resume() {
        mPlayer.resume();
    }

    /**
     * 释放视频播放  用于销毁播放器
     */
    public void release() {
        mPlayer.release();
        // Clearing the flag ends the polling loop at its next check, within about one 500 ms
        // sleep.
        flag = false;
    }

    /**
     * 跳转到制定位置的播放  单位:毫秒
     * @param msec
     */
    public void seekto(long msec) {
        mPlayer.seekto(msec);
        // Also resyncs the document state; Document.seek returns early until messages have loaded.
        if(document!=null){
            document.seek(msec);
        }
    }

    /**
     * 设置播放速度
     */
    public float setSpeed(float v){
      return mPlayer.setSpeed(v);
    }

    /**
     * 获取当前播放的位置
     * @return 返回播放的位置 单位:毫秒
     */
    public long getPosition() {
        return mPlayer.getPosition();
    }

    /**
     *  获取当前播放资源时长  单位:毫秒
     * @return
     */
    public long getDuration() {
        return mPlayer.getDuration();
    }

    /**
     * 判断当前是否正在播放中
     * @return true 播放 false 其他状态
     */
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * 设置回调
     * @param listener
     */
    public void setListener(VHPlayerListener listener) {
        mPlayer.setListener(listener);
    }


    public void setDocEventCallback(DocumentEventCallback callback) {
        this.docEventCallback = callback;
    }
    public void setClassInfo(ClassInfo mclassInfo){
        this.classInfo=mclassInfo;
        // The handler must exist before the Document thread posts to it; the thread starts only
        // after this line has run.
        handler=new Handler(Looper.getMainLooper());
        if(document!=null){
            // Interrupting the old thread ends its loop through the InterruptedException raised in
            // sleep.
            document.interrupt();
        }
        if(docEventCallback!=null){
            document=new Document();
        }

    }

   /**
    * The keyed form carries a snapshot list for a "doc/page" key, for BOARD_KEY or for "empty";
    * the other form carries one new message.
    */
   public interface DocumentEventCallback{
        public void onEvent(String key, List<MessageServer.MsgInfo> mlist);
        public void onEvent(MessageServer.MsgInfo msgInfo);
    }

    /**
     * Loads the recorded messages, then runs as the polling thread that dispatches them against
     * the player position.
     */
    class Document extends Thread{
        /**
         * Index of the next message to dispatch; seek moves it to the first message later than the
         * seek time.
         */
        private int currentPosition = 0;
        private List<MessageServer.MsgInfo> documentList;
        private ArrayList<MessageServer.MsgInfo> boardList = new ArrayList<>();
        /**
         * Maps "doc/page" keys to that page's messages in recorded order, each list starting with
         * the page's first change-doc message.
         */
        private HashMap<String, ArrayList<MessageServer.MsgInfo>> docMap = new HashMap<>();
        /**
         * While true, the polling loop dispatches nothing, so it cannot move currentPosition in
         * the middle of a seek.
         */
        private boolean seeking = false;
        public Document() {
            if(classInfo!=null){
                PlaybackDocumentRepository.getInstance(PlaybackDocumentLocalDataSource.getInstance(),PlaybackDocumentRemoteDataSource.getInstance()).getDocumentList(classInfo, new PlaybackDocumentDataSource.LoadDocumentCallback() {
                    @Override
                    public void onLoaded(ClassInfo mInfo, List<MessageServer.MsgInfo> msg) {
                        documentList=msg;
                        // An empty or null list leaves the thread unstarted, and
                        // onDataNotAvailable below starts nothing either.
                        if(documentList!=null&&documentList.size()>0){
                            flag =true;
                            separateData();
                            Document.this.start();
                        }else{
                            flag=false;
                        }

                    }

                    @Override
                    public void onDataNotAvailable(String error) {
                    }
                });
            }

        }

    @Override
    public void run() {
        super.run();
        while (flag){
            try {
                // Until the player is in START state, each tick only sleeps.
                if(mPlayer ==null|| mPlayer.getState() !=Constants.State.START){

                }else if(currentPosition<documentList.size()){
                    if(seeking){
                        Log.e(TAG,"seeking------->");
                    }else{
                        final MessageServer.MsgInfo msgInfo =documentList.get(currentPosition);
                        // Integer division: at 12,900 ms this gives 12, so a message created at 12
                        // waits until 13,000 ms because the test is strictly greater.
                        long playerSeconds= mPlayer.getPosition()/1000;
                        int create_at= msgInfo.created_at;
                        if(playerSeconds >create_at){
                            Log.e(TAG,"playerPosition:"+playerSeconds+"create_at:"+create_at+"currentPosition:"+currentPosition);
                            // Only one message is dispatched per 500 ms tick, so ten messages with
                            // the same time take about five seconds to flush.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG,"currentPosition:"+currentPosition);
                                    dealNewPosition(msgInfo);
                                }
                            });
                            currentPosition =currentPosition +1;
                        }
                    }

                }
            }catch (Exception e){
                // An exception only ends the current tick, and the loop goes on.
                e.printStackTrace();
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Runs on the caller's thread, so its callbacks do not go through the main handler the way
     * polled messages do.
     */
    public void seek(long position){
        Log.e(TAG,"seek-->position:"+position);
        if(documentList==null||documentList.size()<=0||boardList==null||docMap==null){
            return;
        }
        if(!flag){
            return;
        }
        seeking=true;
        String docID="";
        int si=0;//白板消息计数
        int clearIndex=0;//最后一次清空白板时的计数
        int index=0;//标识当前seek到的文档索引值
        // This treats documentList as ordered by created_at: the scan stops at the first message
        // later than the seek time. A seek to 30,500 ms compares against 30, so messages at 30
        // still count as passed. If nothing is later, currentPosition ends at the list size.
        currentPosition=documentList.size();
        for (int i = 0; i < documentList.size(); i++) {
            MessageServer.MsgInfo mInfo =documentList.get(i);
            if(mInfo.created_at>position/1000){
                currentPosition=i;
                break;
            }
            switch (mInfo.event){
                case IConnectService.EVENT_CHANGEDOC:
                    docID=mInfo.doc+"/"+mInfo.page;
                    index=i;
                    break;
                case IConnectService.EVENT_PAINTDOC:
                case IConnectService.EVENT_DELETEDOC:
                case IConnectService.EVENT_CLEARDOC:
                    index=i;
                    break;
                case IConnectService.EVENT_CLEARBOARD:
                    // Records how many board messages came before this clear, and si counts this
                    // clear as well.
                    clearIndex=si;
                    si++;
                    break;
                case IConnectService.EVENT_SHOWBOARD:
                case IConnectService.EVENT_INITBOARD:
                case IConnectService.EVENT_PAINTBOARD:
                case IConnectService.EVENT_DELETEBOARD:
                    si++;
                    break;
                default:
                    break;
            }
        }
        if(boardList!=null&&boardList.size()>0){
            // Example: show, paint, clear, paint gives si=4 and clearIndex=2, so the first four
            // board messages are sent. Because si and boardList use the same five event types, the
            // first si entries are exactly the board messages already passed.
            if(si-clearIndex>0){
                List<MessageServer.MsgInfo> msgInfoList=boardList.subList(0,si);
                docEventCallback.onEvent(BOARD_KEY, msgInfoList);
            }
        }
        ArrayList<MessageServer.MsgInfo> msgInfos=docMap.get(docID);
        // This branch also runs when no change-doc message was passed, since docID is then "" and
        // has no list; the callback gets one synthetic change-doc message under "empty".
        if(msgInfos==null||msgInfos.size()<=0){
            ArrayList<MessageServer.MsgInfo> newlist=new ArrayList<>();
            MessageServer.MsgInfo signMsg=new MessageServer.MsgInfo();
            signMsg.event=IConnectService.EVENT_CHANGEDOC;
            newlist.add(signMsg);
            docEventCallback.onEvent("empty",newlist);
        }else if(index>=documentList.size()-1){
            docEventCallback.onEvent(docID,msgInfos);
        }else{
            // Sends the page's messages whose time is at or before that of the last passed doc
            // event.
            MessageServer.MsgInfo msgInfo =documentList.get(index);
            int mSize=0;
            if(msgInfos!=null&&msgInfos.size()>0){
                for (int i = 0; i < msgInfos.size(); i++) {
                    if(msgInfos.get(i).created_at<=msgInfo.created_at){
                        mSize++;
                    }else{
                        break;
                    }
                }
                List<MessageServer.MsgInfo> mlist=msgInfos.subList(0,mSize);
                docEventCallback.onEvent(docID,mlist);
            }
        }

        seeking=false;

    }

    /**
     * Runs on the main thread, posted by the polling loop.
     */
    private void dealNewPosition(MessageServer.MsgInfo mMsg) {
        if(mMsg.event== IConnectService.EVENT_CHANGEDOC){
            String key=mMsg.doc+"/"+mMsg.page;
            ArrayList<MessageServer.MsgInfo> msgList=docMap.get(key);
            if(msgList!=null&&msgList.size()>0){
                // Starts at the list size, so a change-doc with no later page message sends the
                // whole page list.
                int index=msgList.size();//记录匹配到的索引值
                for (int i = 0; i < msgList.size(); i++) {
                    MessageServer.MsgInfo msgInfo=msgList.get(i);
                    if(msgInfo.created_at>mMsg.created_at){
                        index=i;
                        break;
                    }
                }
                if(index==0){
                    docEventCallback.onEvent(mMsg);
                }else{
                    // Example: page times 5, 8 and 20 with a change-doc at 15 give index 2, so the
                    // first two messages are sent. A match at 0 sends only the single message.
                    docEventCallback.onEvent(key,msgList.subList(0,index));
                }
            }
        }else if(mMsg.event== IConnectService.EVENT_SHOWBOARD&&mMsg.showType==1){
            // Finds the first board message with the same created_at. If there is none, or it is
            // the first one, the single message is sent. With board times 3, 7 and 12 and a show
            // at 12, index is 2 and three messages are sent.
            int index=0;
            for (int i = 0; i < boardList.size(); i++) {
                if(boardList.get(i).created_at == mMsg.created_at){
                    index=i;
                    break;
                }
            }
            if(index==0){
                docEventCallback.onEvent(mMsg);
            }else{
                List<MessageServer.MsgInfo> mlist=boardList.subList(0,index+1);
                docEventCallback.onEvent(BOARD_KEY,mlist);
            }
        }else{
            docEventCallback.onEvent(mMsg);
        }

    }

    /**
     * 将数据源的消息分开存储
     */
        private void separateData() {
            // The page key in force for doc events whose step names no page; it stays empty until
            // the first change-doc.
            String currentDocID="";
            for (int i = 0; i < documentList.size(); i++) {
                MessageServer.MsgInfo mInfo=documentList.get(i);
                switch (mInfo.event){
                    case IConnectService.EVENT_CHANGEDOC:
                        currentDocID=mInfo.doc+"/"+mInfo.page;
                        // Only the first change-doc for a page opens its list; later visits to the
                        // same page are not added.
                        if(!docMap.keySet().contains(currentDocID)){
                            ArrayList<MessageServer.MsgInfo> dataList=new ArrayList<>();
                            dataList.add(mInfo);
                            docMap.put(currentDocID,dataList);
                        }
                        break;
                    case IConnectService.EVENT_PAINTDOC:
                    case IConnectService.EVENT_DELETEDOC:
                    case IConnectService.EVENT_CLEARDOC:
                        MessageServer.Step step = mInfo.step;
                        String pageID;
                        if (step != null && !TextUtils.isEmpty(step.pageID)) {
                            pageID = step.pageID;
                        } else {
                            pageID = currentDocID;
                        }
                        if (!TextUtils.isEmpty(pageID)) {
                            ArrayList<MessageServer.MsgInfo> msgInfos = docMap.get(pageID);
                            // Doc events for a page that has no list yet are dropped.
                            if (msgInfos != null) {
                                msgInfos.add(mInfo);
                            }
                        }
                        break;
                    case IConnectService.EVENT_SHOWBOARD:
                    case IConnectService.EVENT_INITBOARD:
                    case IConnectService.EVENT_PAINTBOARD:
                    case IConnectService.EVENT_DELETEBOARD:
                    case IConnectService.EVENT_CLEARBOARD:
                        boardList.add(mInfo);
                        break;
                    default:
                        break;

                }
            }
        }
    }
}
