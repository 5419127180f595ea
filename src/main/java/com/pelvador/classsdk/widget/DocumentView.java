/*
 * Shows either a document page bitmap, fetched with Glide, or a plain white 1280x720 whiteboard,
 * and draws annotation steps over it. Incoming MsgInfo events pass through setStep, or setSteps
 * and setWhtieBoardSteps for a batch replay, into dealStep. dealStep files each step into a
 * per-page list kept in map, where msgInfos aliases the current page's list, or into boardInfos.
 * onDraw lets ImageView draw the bitmap, then applies the scale and offset that calcRT computed at
 * layout, so step coordinates given in bitmap pixels land on the fitted image. The single Paint is
 * shared by every step, so each shape sets its own width, and the highlight clears its mask filter
 * after use.
 */
package com.pelvador.classsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.service.IConnectService;
import com.pelvador.classsdk.service.MessageServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DocumentView extends ImageView {

    private static final String TAG = "DocumentView";
    /**
     * Stroke width for rectangles, ovals and arrows, in bitmap pixels, since the canvas is scaled
     * before any step is drawn.
     */
    private static int defaultStrokeWidth = 2;

    public static final int DRAW_MODE_DOCUMENT = 1;
    public static final int DRAW_MODE_WHITEBOARD = 2;
    public int mDrawMode;
    private Paint mPaint;
    protected Context mContext;
    /**
     * Steps per page, keyed by "doc/page" on page changes and by step.pageID on paint events, so
     * both forms must match for a page's steps to be shown. Lists are kept after leaving a page,
     * so returning to it restores its annotations.
     */
    HashMap<String, List<MessageServer.MsgInfo>> map = new HashMap<>();
    /**
     * After the first page change this is the same list object as map's entry for currentKey, so
     * clearing or editing it changes the stored page as well.
     */
    List<MessageServer.MsgInfo> msgInfos = new ArrayList<>();     //本次播放中缓存数据列表
    /**
     * Whiteboard steps in a single list with no per-page split; emptied by init and clear board
     * events and by board replays.
     */
    List<MessageServer.MsgInfo> boardInfos = new ArrayList<>();     //本次播放中缓存数据列表
    /**
     * Empty until the first page change; document paint steps whose pageID differs from it are
     * stored under their own key and not drawn.
     */
    public String currentKey = "";
    /**
     * Last page bitmap accepted for currentKey; shown again when switching back from the
     * whiteboard, and null until one has loaded.
     */
    public Bitmap mSaveDucumentBitmap;
    private String key = "";

    protected static final int TYPE_PATH = 1; //    画笔
    protected static final int TYPE_TEXT = 4; //文字
    protected static final int TYPE_HIGHLIGHT = 15; //高亮笔
    protected static final int TYPE_OVAL = 20; //椭圆
    protected static final int TYPE_RECT = 22; //矩形
    /**
     * Each list keeps at most one anchor whose id is not -1, because adding an anchor removes the
     * earlier ones.
     */
    protected static final int TYPE_ANCHOR = 7; //补间的作用点
    protected static final int TYPE_DARROW = 31; //双箭头
    protected static final int TYPE_ARROW = 30; //箭头
    protected static final int TYPE_ARROW_BUTTON = 5; //箭头按钮

    public DocumentView(Context context) {
        super(context);
        init(context);
    }

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DocumentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    protected void init(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // No later code changes this style, so shapes, arrow heads and even text are drawn as
        // outlines.
        mPaint.setStyle(Paint.Style.STROKE);
        // calcRT reproduces FIT_CENTER placement; with another scale type the annotations would no
        // longer line up with the bitmap.
        setScaleType(ScaleType.FIT_CENTER);
        // Starts in document mode; with no saved page yet, no bitmap is set.
        updateDrawMode(DRAW_MODE_DOCUMENT);
    }

    /**
     * 切换文档/白板绘制模式，并设置对应的背景图
     */
    public void updateDrawMode(int mode) {
        this.mDrawMode = mode;
        if (mDrawMode == DRAW_MODE_DOCUMENT) {
            if (mSaveDucumentBitmap != null)
                setImageBitmap(mSaveDucumentBitmap);
        } else if (mDrawMode == DRAW_MODE_WHITEBOARD) {
            // A new white bitmap is built on every switch to the whiteboard, and calcRT maps step
            // coordinates onto its 1280x720 pixel space.
            getTransparentBitmap(1280, 720);
            setImageBitmap(mBackgroundBitmap);
        }
    }

    /**
     * Bitmap-to-view transform written by calcRT; all zeros scales the canvas to nothing, so no
     * steps show.
     */
    float scaleX = 0;
    float scaleY = 0;
    float transX = 0;
    float transY = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on each layout pass, using whatever drawable is set at that moment.
        calcRT();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn first in view coordinates; only the steps use the transform below.
        super.onDraw(canvas);
        // Translate then scale maps a step point (x, y) to (transX + x * scaleX, transY + y *
        // scaleY) in the view.
        canvas.translate(transX, transY);
        canvas.scale(scaleX, scaleY);

        if (mDrawMode == DRAW_MODE_DOCUMENT) {
            onDrawStep(canvas, msgInfos);
        } else if (mDrawMode == DRAW_MODE_WHITEBOARD) {
            onDrawStep(canvas, boardInfos);
        }
    }

    /**
     * The parameter shadows the field, so whichever list onDraw passes is the one drawn.
     */
    private void onDrawStep(Canvas canvas, List<MessageServer.MsgInfo> msgInfos) {
        if (msgInfos != null && msgInfos.size() > 0) {
            for (int i = 0; i < msgInfos.size(); i++) {
                MessageServer.MsgInfo msginfo = msgInfos.get(i);
                // Only paint events are drawn; any other event type stored in the list is skipped.
                switch (msginfo.event) {
                    case IConnectService.EVENT_PAINTDOC: {
                        paint(msginfo, canvas);
                    }
                    break;
                    case IConnectService.EVENT_PAINTBOARD: {
                        paint(msginfo, canvas);
                    }
                    break;
                    default: {
                    }
                }
            }
        }
    }

    /**
     * 重置
     */
    public void resetView() {
        // Only the shown lists are cleared. The page map, currentKey and page bitmap are kept, so
        // after a page change this also empties that page's entry in map.
        msgInfos.clear();
        boardInfos.clear();
        invalidate();
    }


    //多步骤seek

    public void setSteps(String doc, List<MessageServer.MsgInfo> allSteps) {
        // A null or empty batch leaves all state untouched.
        if (allSteps == null || allSteps.size() <= 0) {
            return;
        }
        // The page map and currentKey are dropped before replay, so replayed page-change events
        // rebuild every page list and reload the page bitmap.
        map.clear();
        currentKey = "";
        boardInfos.clear();
        // With an empty doc the state above is still cleared, but nothing is replayed or redrawn.
        if (!TextUtils.isEmpty(doc)) {
            for (int i = 0; i < allSteps.size(); i++) {
                dealStep(allSteps.get(i), false);
            }
            invalidate();
        }
    }

    /**
     * 多步骤都是白板功能
     */
    public void setWhtieBoardSteps(String doc, List<MessageServer.MsgInfo> allSteps) {
        // Accepts only the literal "board". The batch is replayed onto an emptied boardInfos, and
        // any document events in it are processed as well.
        if (TextUtils.isEmpty(doc) || !doc.equals("board")) {
            return;
        }
        if (allSteps == null || allSteps.size() <= 0) {
            return;
        }
        boardInfos.clear();
        for (int i = 0; i < allSteps.size(); i++) {
            dealStep(allSteps.get(i), false);
        }
        invalidate();
    }


    /**
     * Applies one live event and redraws at once, unless dealStep returns early.
     */
    public void setStep(final MessageServer.MsgInfo msginfo) {
        dealStep(msginfo, true);
    }


    /**
     * @param isNeedReseh 是否需要刷新
     */
    private void dealStep(final MessageServer.MsgInfo msginfo, boolean isNeedReseh) {
        if (msginfo == null) {
            return;
        }
        if (mDrawMode == DRAW_MODE_DOCUMENT) {
            key = "";
        }
        switch (msginfo.event) {
            case IConnectService.EVENT_CHANGEDOC: {    //文档翻页
                // Example: doc "a", page 3 gives key "a/3"; a repeat of the page already shown
                // changes nothing and triggers no reload.
                key = msginfo.doc + "/" + msginfo.page;
                if (!key.equals(currentKey)) {
                    currentKey = key;
                    // An existing list is reused, so annotations stored for that page appear,
                    // including paint steps that arrived while it was not shown.
                    if (!map.keySet().contains(currentKey)) {
                        List<MessageServer.MsgInfo> infos = new ArrayList<>();
                        map.put(currentKey, infos);
                    }
                    msgInfos = map.get(currentKey);
                    // Loading with the application context keeps the request independent of any
                    // activity's lifecycle; the callback may arrive after later page changes.
                    Glide.with(mContext.getApplicationContext()).load(msginfo.pptUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Stale results are dropped: after switching to a/1 and then a/2, a
                            // late a/1 bitmap fails this check.
                            if ((msginfo.doc + "/" + msginfo.page).equals(currentKey)) {
                                mSaveDucumentBitmap = resource;
                                // In whiteboard mode the page waits for the switch back to the
                                // document.
                                if (mDrawMode == DRAW_MODE_DOCUMENT)
                                    setImageBitmap(resource);
                                invalidate();
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // Like a late bitmap, a failure blanks only the page still shown.
                            if ((msginfo.doc + "/" + msginfo.page).equals(currentKey) && mDrawMode == DRAW_MODE_DOCUMENT)
                                DocumentView.this.setImageBitmap(null);
                        }
                    });
                }
            }
            break;
            case IConnectService.EVENT_PAINTDOC: {    //文档添加步骤
                if (msginfo.step == null)
                    return;
                if (msginfo.step.type == TYPE_HIGHLIGHT) {
                    // Only the RGB of this colour matters, since paint forces the alpha to 178.
                    msginfo.step.color = Color.parseColor("#7FFF0000");
                    // The no-argument Handler posts on the dispatching thread's looper. After 3000
                    // ms the same step object is retyped and re-sent through setStep as a board
                    // delete event.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            msginfo.step.type = TYPE_PATH;
                            msginfo.event = IConnectService.EVENT_DELETEBOARD;
                            setStep(msginfo);
                        }
                    }, 3000);
                }
                // Steps for another page are stored under their pageID, and the method returns
                // without a redraw.
                key = msginfo.step.pageID;
                if (!key.equals(currentKey)) {
                    if (!map.keySet().contains(key)) {
                        List<MessageServer.MsgInfo> infos = new ArrayList<>();
                        map.put(key, infos);
                    }
                    List<MessageServer.MsgInfo> msgInfos = map.get(key);
                    msgInfos.add(msginfo);
                    return;
                }
                // Replaces earlier anchors on the current page; anchors with id -1 stay in place.
                if (msginfo.step.type == TYPE_ANCHOR) {
                    Iterator<MessageServer.MsgInfo> iterator = msgInfos.iterator();
                    while (iterator.hasNext()) {
                        MessageServer.MsgInfo msgInfo = iterator.next();
                        if (msgInfo.step != null && msgInfo.step.id != -1 && msgInfo.step.type == TYPE_ANCHOR) {
                            iterator.remove();
                        }
                    }
                }
                msgInfos.add(msginfo);
            }
            break;
            case IConnectService.EVENT_DELETEDOC: {    //文档删除步骤
                // A null step or list returns before the redraw. Stored steps with id -1 never
                // match, so they cannot be removed one by one.
                if (msginfo.step != null && msgInfos != null) {
                    Iterator<MessageServer.MsgInfo> iterator = msgInfos.iterator();
                    while (iterator.hasNext()) {
                        MessageServer.MsgInfo msgInfo = iterator.next();
                        if (msgInfo.step != null && msgInfo.step.id != -1 && msgInfo.step.id == msginfo.step.id) {
                            iterator.remove();
                        }
                    }
                } else {
                    return;
                }
            }
            break;
            case IConnectService.EVENT_CLEARDOC: {    //清空文档步骤
                // Clears the current page's list in place, which also empties its entry in map.
                if (msgInfos == null) {
                    return;
                }
                msgInfos.clear();
            }
            break;
            case IConnectService.EVENT_PAINTBOARD: {    //白板添加步骤
                if (msginfo.step == null)
                    return;
                // Same anchor replacement as for documents, applied to the whiteboard list.
                if (msginfo.step.type == TYPE_ANCHOR) {
                    Iterator<MessageServer.MsgInfo> iterator = boardInfos.iterator();
                    while (iterator.hasNext()) {
                        MessageServer.MsgInfo msgInfo = iterator.next();
                        if (msgInfo.step != null && msgInfo.step.id != -1 && msgInfo.step.type == TYPE_ANCHOR) {
                            iterator.remove();
                        }
                    }
                }
                // Board highlights keep their colour and type; after 3000 ms the step is re-sent
                // as a board delete, removing every board step with its id.
                if (msginfo.step.type == TYPE_HIGHLIGHT) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            msginfo.event = IConnectService.EVENT_DELETEBOARD;
                            setStep(msginfo);
                        }
                    }, 3000);
                }
                boardInfos.add(msginfo);
            }
            break;
            case IConnectService.EVENT_DELETEBOARD: {    //白板删除步骤
                Iterator<MessageServer.MsgInfo> iterator = boardInfos.iterator();
                while (iterator.hasNext()) {
                    MessageServer.MsgInfo msgInfo = iterator.next();
                    // Both ids must differ from -1, so an incoming step without an id removes
                    // nothing.
                    if (msginfo.step != null && msginfo.step.id != -1 && msgInfo.step != null && msgInfo.step.id != -1 && msgInfo.step.id == msginfo.step.id) {
                        iterator.remove();
                    }
                }
            }
            break;
            case IConnectService.EVENT_INITBOARD: {
                boardInfos.clear();
            }
            break;
            case IConnectService.EVENT_CLEARBOARD: {    //清空白板
                boardInfos.clear();
            }
            break;
            case IConnectService.EVENT_SHOWBOARD: {    //白板和桌面切换
                // showType 0 selects the document and any other value the whiteboard. If no page
                // bitmap has loaded yet, the default document from VHClass is dispatched through
                // setStep, which redraws on its own.
                if (msginfo.showType == 0) {
                    updateDrawMode(DRAW_MODE_DOCUMENT);
                    if (mSaveDucumentBitmap == null) {
                        MessageServer.MsgInfo defaultDocument = VHClass.getInstance().getDefaultDocument();
                        if (defaultDocument != null) {
                            setStep(defaultDocument);
                        }
                    }
                } else {
                    updateDrawMode(DRAW_MODE_WHITEBOARD);
                }
            }
            break;
        }
        // The page-mismatch branch and the early returns above skip this redraw.
        if (isNeedReseh) {
            invalidate();
        }
    }

    /**
     * 绘制图形
     */
    protected void paint(final MessageServer.MsgInfo msginfo, Canvas canvas) {
        if (msginfo == null || msginfo.step == null) {
            return;
        }
        MessageServer.Step step = msginfo.step;
        // Alpha is fixed at 178 of 255, about 70% opacity; the alpha in step.color is ignored.
        mPaint.setARGB(178, Color.red(step.color), Color.green(step.color), Color.blue(step.color));
        switch (step.type) {
            case TYPE_PATH: {
                mPaint.setStrokeWidth(step.lineSize);
                Path path = new Path();
                // The first point starts the path and each later point extends it; with no points
                // an empty path is drawn, which shows nothing.
                if (step.points != null && step.points.size() > 0) {
                    for (int position = 0; position < step.points.size(); position++) {
                        if (position == 0)
                            path.moveTo((float) step.points.get(position).x, (float) step.points.get(position).y);
                        else
                            path.lineTo((float) step.points.get(position).x, (float) step.points.get(position).y);
                    }
                }
                canvas.drawPath(path, mPaint);
            }
            break;
            case TYPE_HIGHLIGHT: {
                // Highlight width is fixed at 20; lineSize sets the blur radius instead.
                mPaint.setStrokeWidth(20);
                mPaint.setMaskFilter(new BlurMaskFilter(step.lineSize, BlurMaskFilter.Blur.SOLID));
                Path path = new Path();
                if (step.points != null && step.points.size() > 0) {
                    for (int position = 0; position < step.points.size(); position++) {
                        if (position == 0)
                            path.moveTo((float) step.points.get(position).x, (float) step.points.get(position).y);
                        else
                            path.lineTo((float) step.points.get(position).x, (float) step.points.get(position).y);
                    }
                }
                canvas.drawPath(path, mPaint);
                // The mask filter must be cleared, because mPaint is shared with every later step.
                mPaint.setMaskFilter(null);
            }
            break;
            case TYPE_RECT: {
                mPaint.setStrokeWidth(defaultStrokeWidth);
                // Corners are normalised so any drag direction gives a valid rectangle: s=(100,80)
                // and t=(40,120) yield left 40, top 80, right 100, bottom 120.
                canvas.drawRect(new RectF(step.sPoint.x < step.tPoint.x ? (float) step.sPoint.x : (float) step.tPoint.x
                        , step.sPoint.y < step.tPoint.y ? (float) step.sPoint.y : (float) step.tPoint.y
                        , (float) (step.sPoint.x < step.tPoint.x ? step.tPoint.x : step.sPoint.x)
                        , (float) (step.sPoint.y < step.tPoint.y ? step.tPoint.y : step.sPoint.y)), mPaint);
            }
            break;
            case TYPE_OVAL: {
                mPaint.setStrokeWidth(defaultStrokeWidth);
                canvas.drawOval(new RectF((float) (step.sPoint.x < step.tPoint.x ? step.sPoint.x : step.tPoint.x)
                        , (float) (step.sPoint.y < step.tPoint.y ? step.sPoint.y : step.tPoint.y)
                        , (float) (step.sPoint.x < step.tPoint.x ? step.tPoint.x : step.sPoint.x)
                        , (float) (step.sPoint.y < step.tPoint.y ? step.tPoint.y : step.sPoint.y)), mPaint);
            }
            break;
            case TYPE_TEXT: {
                // Hairline width with STROKE style draws the text as thin glyph outlines.
                mPaint.setStrokeWidth(0);
                Typeface typeface;
                // fb and fi act as bold and italic flags. Bold alone uses the default bold face,
                // italic uses monospace, and any other combination falls back to the normal
                // default face.
                if (step.fb == 1 && step.fi == 0)
                    typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                else if (step.fb == 1 && step.fi == 1)
                    typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
                else if (step.fb == 0 && step.fi == 1)
                    typeface = Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
                else
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                mPaint.setTypeface(typeface);
                mPaint.setTextSize(step.fs);
                // sPoint is the text's top-left corner: with fs 24 and sPoint.y 100 the baseline
                // sits at 124.
                canvas.drawText(step.ft, (float) step.sPoint.x, (float) step.sPoint.y + step.fs, mPaint);
            }
            break;
            // Arrow buttons draw the same single-headed arrow as plain arrows.
            case TYPE_ARROW_BUTTON:
            case TYPE_ARROW: {
                mPaint.setStrokeWidth(defaultStrokeWidth);
                drawAL((int) step.sPoint.x, (int) step.sPoint.y, (int) step.tPoint.x, (int) step.tPoint.y, mPaint, canvas, false);
            }
            break;
            case TYPE_DARROW: {
                mPaint.setStrokeWidth(defaultStrokeWidth);
                drawAL((int) step.sPoint.x, (int) step.sPoint.y, (int) step.tPoint.x, (int) step.tPoint.y, mPaint, canvas, true);
            }
            break;
            case TYPE_ANCHOR: {
                // The marker is decoded from resources on every draw and recoloured into a new
                // bitmap when step.color is non-zero; sPoint is its top-left corner.
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.pelvador.classsdk.R.drawable.point);
                if (step.color == 0) {
                    canvas.drawBitmap(bitmap, (float) step.sPoint.x, (float) step.sPoint.y, mPaint);
                } else {
                    canvas.drawBitmap(replaceBitmapColor(bitmap, step.color), (float) step.sPoint.x, (float) step.sPoint.y, mPaint);
                }
            }
            break;
        }
    }

    /**
     * White whiteboard background, replaced on each switch to whiteboard mode.
     */
    private Bitmap mBackgroundBitmap;//背景
    private int mWhiteBuffer[];

    /**
     * Despite its name, this builds an opaque white w by h bitmap. At 1280x720 the int buffer and
     * each bitmap take about 3.7 MB apiece.
     */
    public Bitmap getTransparentBitmap(int w, int h) {
        mWhiteBuffer = new int[w * h];
        Arrays.fill(mWhiteBuffer, Color.WHITE);

        mBackgroundBitmap = Bitmap.createBitmap(mWhiteBuffer, w, h, Bitmap.Config.ARGB_8888);
        // The copy gives a mutable bitmap, since Bitmap.createBitmap from an int array returns an
        // immutable one.
        mBackgroundBitmap = mBackgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);

        return mBackgroundBitmap;
    }

    private void calcRT() {
        Drawable drawable = this.getDrawable();
        if (drawable == null || drawable.getIntrinsicHeight() <= 0 || drawable.getIntrinsicWidth() <= 0) {
            // Without a drawable of positive size the transform is zeroed, so onDraw collapses
            // every step to a point and nothing shows.
            scaleX = scaleY = 0;
            transX = transY = 0;
        } else {

            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            int w = this.getWidth();
            int h = this.getHeight();
            Log.e(TAG, "view.width:" + w + " " + "view.height:" + h + "" + "drawable.width:" + width + "drawable.height:" + height);
//横版
            if (w * 1.0 / h > width * 1.0 / height) {
                // The view is relatively wider than the image, so fit by height and centre
                // horizontally. Example: view 1000x500 and image 1280x720 give 2.0 > 1.78, so
                // scale = 500/720 ≈ 0.694 and transX = (1000 - 889) / 2 ≈ 55.6.
                scaleX = scaleY = h * 1.0f / height;
                transX = (w - width * scaleX) * 0.5f;
                transY = 0;

            } else {  //竖版
                // Otherwise fit by width and centre vertically; equal aspect ratios land here with
                // zero offsets.
                scaleX = scaleY = w * 1.0f / width;
                transX = 0;
                transY = (h - height * scaleY) * 0.5f;
            }
        }
        Log.e(TAG, "scaleX:" + scaleX + " " + "scaleY:" + scaleY + "" + "transX:" + transX + "transY:" + transY);
    }


    /**
     * 画箭头
     */
    protected void drawAL(int sx, int sy, int tx, int ty, Paint paint, Canvas canvas, boolean isDoubleAl) {
        // Equal endpoints give no direction, so the tip is moved 8 px right, or 16 for double
        // arrows, and the call repeats once. This also keeps rotateVec from dividing by zero.
        if ((sx == tx && sy == ty)) {
            if (isDoubleAl) {
                drawAL(sx, sy, tx + 16, ty, paint, canvas, isDoubleAl);
            } else {
                drawAL(sx, sy, tx + 8, ty, paint, canvas, isDoubleAl);
            }
            return;
        }
        canvas.drawLine(sx, sy, tx, ty, paint);
        // Barbs reach 8 px back along the shaft and 3.5 px to either side, so each has length
        // sqrt(64 + 12.25) ≈ 8.73 at about 0.413 rad (23.6°) off the shaft.
        double _l = 8;
        double _r = 3.5;
        double _sq = Math.sqrt(_l * _l + _r * _r);
        double _angle = Math.atan(_r / _l);
        int px1 = tx - sx;
        int py1 = ty - sy;
        double[] doubles = rotateVec(px1, py1, _angle, true, _sq);
        double[] doubles1 = rotateVec(px1, py1, -_angle, true, _sq);
        // Each barb point is the tip minus the rotated shaft vector. For s=(0,0) and t=(100,0)
        // this gives (92, -3.5) and (92, 3.5), truncated to (92, -3) and (92, 3).
        double x3 = tx - doubles[0];
        double y3 = ty - doubles[1];
        double x4 = tx - doubles1[0];
        double y4 = ty - doubles1[1];
        int px2 = (int) x3;
        int py2 = (int) y3;
        int px3 = (int) x4;
        int py3 = (int) y4;

        Path aPath = new Path();
        aPath.moveTo(tx, ty);
        aPath.lineTo(px2, py2);
        aPath.lineTo(px3, py3);
        aPath.close();
        // With the STROKE paint the head is an outlined triangle.
        canvas.drawPath(aPath, paint);
        // The second head points back at sx, sy using the reversed vector, and its corners keep
        // float precision.
        if (isDoubleAl) {
            int px4 = sx - tx;
            int py4 = sy - ty;
            double[] doubles3 = rotateVec(px4, py4, _angle, true, _sq);
            double[] doubles4 = rotateVec(px4, py4, -_angle, true, _sq);
            double x5 = sx - doubles3[0];
            double y5 = sy - doubles3[1];
            double x6 = sx - doubles4[0];
            double y6 = sy - doubles4[1];
            Path aPath2 = new Path();
            aPath2.moveTo(sx, sy);
            aPath2.lineTo((float) x5, (float) y5);
            aPath2.lineTo((float) x6, (float) y6);
            aPath2.close();
            canvas.drawPath(aPath2, paint);
        }
    }


    /**
     * Rotates (px, py) by ang radians and, when isChLen is true, rescales the result to length
     * newLen; when isChLen is false the array comes back as zeros. A zero input vector divides by
     * zero, which drawAL avoids.
     */
    protected double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen) {
        double[] mathstr = new double[2];
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }


    /*
      * 将Bitmap中所有非透明像素替换为指定颜色，保留原透明度
      * @param sentBitmap
      * @param color 目标颜色
      */
    protected Bitmap replaceBitmapColor(Bitmap sentBitmap, int color) {
        // Works on a mutable ARGB_8888 copy, leaving the source bitmap unchanged.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int bitmapWidth = bitmap.getWidth(); //宽
        int bitmapHeight = bitmap.getHeight();//高
        int pixel = 0;
        int alpha = 0;
        //替换部分颜色
        for (int i = 0; i < bitmapHeight; i++) {
            for (int j = 0; j < bitmapWidth; j++) {
                //获取位置为 j，i 的像素颜色
                pixel = bitmap.getPixel(j, i);
                // Only pixels equal to 0, fully transparent black, are skipped. Every other pixel
                // keeps its alpha and takes the RGB of color, so alpha 128 with red gives
                // 0x80FF0000.
                if (pixel == 0) {
                    continue;
                }
                //获取位置为 j，i 的像素透明度
                alpha = Color.alpha(pixel);
                //设置相同透明度不同颜色
                bitmap.setPixel(j, i, Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
        return bitmap;
    }
}
