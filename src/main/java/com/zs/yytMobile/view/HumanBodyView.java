/*
 * An ImageView that draws a front or back body figure, finds which region a touch falls in, and
 * reports that region through a Handler. initDatas chooses drawables from the sex string and the
 * positive flag, then initMapArea builds a touch polygon per region and a list of guide lines from
 * integer-array resources. On a touch, checkAreas puts at most one region key into mFocus, a
 * message goes to the handler, and the focus is cleared 300 ms later. onDraw draws the figure, an
 * overlay mask for the focused key and the guide lines. setSex and setPositive each rerun
 * initDatas, which rebuilds all of this state.
 */
package com.zs.yytMobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zs.yytMobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HumanBodyView extends ImageView {
    /**
     * Maps each region code from the map_man_area array to its polygon and point keys; initMapArea
     * rebuilds it.
     */
    private Map<String, MapArea> mMapArea;
    /**
     * Keys highlighted right now; checkAreas leaves at most one here.
     */
    private Set<String> mFocus;

    /**
     * Overlay bitmaps drawn at 0,0 over the figure while their region has focus; for sexcode
     * "body" all of them load the same drawable.
     */
    private BitmapDrawable maskheadDrawable;
    private BitmapDrawable maskneckDrawable;
    private BitmapDrawable maskbackDrawable;
    private BitmapDrawable maskchestDrawable;
    private BitmapDrawable maskbellyDrawable;
    private BitmapDrawable maskreproductionDrawable;
    private BitmapDrawable maskhandDrawable;
    private BitmapDrawable maskfootDrawable;

    private Context mContext;

    /**
     * True selects the front background and per-region masks; false selects the back background
     * and the single back mask.
     */
    private boolean positive;
    private String sex;
    /**
     * Resource name prefix used in initMapArea: "man", "woman" or "body".
     */
    private String sexcode;

    /**
     * Opaque white fill paint used when drawing the mask bitmaps.
     */
    protected Paint paint = new Paint();
    protected Paint linepaint = new Paint();

    /**
     * Reused for each area in checkAreas rather than allocating a new rectangle per test.
     */
    protected RectF mPathRectF = new RectF();

    /**
     * Touches are only handled once this is set; it receives messages with what 0.
     */
    private Handler mHandler;

    /**
     * Adds anti-aliasing and bitmap filtering to everything drawn in onDraw.
     */
    private PaintFlagsDrawFilter pfd;

    /**
     * Lines in the order of the sexcode_line array; onDraw reads indices 0 to 7 for the front and
     * 3 and 8 for the back, so the array must hold at least nine lines (36 ints) or drawing
     * throws.
     */
    private List<Line> linelist;

    /**
     * Starts with sexcode "man" and the front view; initDatas loads everything, so the view can
     * draw right away.
     */
    public HumanBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        sex = "男";
        if(sex.equals("男")){
            sexcode = "man";
        }else if(sex.equals("女")){
            sexcode = "woman";
        }else{
            sexcode = "body";
        }
        positive = true;

        initDatas();
    }


    public HumanBodyView(Context context){
        super(context);

        mContext = context;
        sex = "男";
        if(sex.equals("男")){
            sexcode = "man";
        }else if(sex.equals("女")){
            sexcode = "woman";
        }else{
            sexcode = "body";
        }
        positive = true;

        initDatas();
    }


    /**
     * Any value other than the two recognised strings falls back to the "body" resources; a null
     * value throws at sex.equals. Rebuilding also clears any current focus.
     */
    public void setSex(String sex){
        this.sex = sex;
        if (sex.equals("男")) {
            sexcode = "man";
        } else if (sex.equals("女")) {
            sexcode = "woman";
        } else {
            sexcode = "body";
        }
        initDatas();
    }

    /**
     * Reloads all resources so the background switches between front and back; the focus is
     * cleared too.
     */
    public void setPositive(boolean positive){
        this.positive = positive;
        initDatas();

    }
    public boolean getPositive(){
        return positive;
    }
    public String getSex(){
        return sex;
    }

    /**
     * Resources are looked up by name at run time. getIdentifier returns 0 for a missing name, and
     * getDrawable(0) then throws Resources.NotFoundException, so drawable names must match these
     * strings exactly.
     */
    private void initDatas() {
        int maskheadDrawableId;
        int maskneckDrawableId;
        int maskchestDrawableId;
        int maskbellyDrawableId;
        int maskreproductionDrawableId;
        int maskhandDrawableId;
        int maskfootDrawableId;
        int bgDrawableId;
        int bgBackDrawableId;
        int maskbackDrawableId;

        if (sex.equals("男")) {
            maskheadDrawableId = mContext.getResources().getIdentifier("sympto_bg_man_partition_head", "drawable", mContext.getPackageName());
            maskneckDrawableId = mContext.getResources().getIdentifier("sympto_bg_man_partition_neck", "drawable", mContext.getPackageName());
            maskchestDrawableId = mContext.getResources().getIdentifier("sympto_bg_man_partition_chest", "drawable", mContext.getPackageName());
            maskbellyDrawableId = mContext.getResources().getIdentifier("sympto_bg_man_partition_belly", "drawable", mContext.getPackageName());
            maskreproductionDrawableId = mContext.getResources().getIdentifier("sympto_bg_man_partition_reproduction", "drawable", mContext.getPackageName());
            maskhandDrawableId = mContext.getResources().getIdentifier("sympto_bg_man_partition_hand", "drawable", mContext.getPackageName());
            maskfootDrawableId = mContext.getResources().getIdentifier("sympto_bg_man_partition_foot", "drawable", mContext.getPackageName());
            bgDrawableId = mContext.getResources().getIdentifier("sympto_bg_man", "drawable", mContext.getPackageName());
            bgBackDrawableId = mContext.getResources().getIdentifier("sympto_bg_man_back", "drawable", mContext.getPackageName());
            maskbackDrawableId = mContext.getResources().getIdentifier("sympto_bg_man_back_mask", "drawable", mContext.getPackageName());
        } else if (sex.equals("女")) {
            maskheadDrawableId = mContext.getResources().getIdentifier("sympto_bg_woman_partition_head", "drawable", mContext.getPackageName());
            maskneckDrawableId = mContext.getResources().getIdentifier("sympto_bg_woman_partition_neck", "drawable", mContext.getPackageName());
            maskchestDrawableId = mContext.getResources().getIdentifier("sympto_bg_woman_partition_chest", "drawable", mContext.getPackageName());
            maskbellyDrawableId = mContext.getResources().getIdentifier("sympto_bg_woman_partition_belly", "drawable", mContext.getPackageName());
            maskreproductionDrawableId = mContext.getResources().getIdentifier("sympto_bg_woman_partition_reproduction", "drawable", mContext.getPackageName());
            maskhandDrawableId = mContext.getResources().getIdentifier("sympto_bg_woman_partition_hand", "drawable", mContext.getPackageName());
            maskfootDrawableId = mContext.getResources().getIdentifier("sympto_bg_woman_partition_foot", "drawable", mContext.getPackageName());
            bgDrawableId = mContext.getResources().getIdentifier("sympto_bg_woman", "drawable", mContext.getPackageName());
            bgBackDrawableId = mContext.getResources().getIdentifier("sympto_bg_woman_back", "drawable", mContext.getPackageName());
            maskbackDrawableId = mContext.getResources().getIdentifier("sympto_bg_woman_back_mask", "drawable", mContext.getPackageName());
        } else {
            // Here every mask, the back mask included, resolves to the same single partition
            // drawable.
            maskheadDrawableId = mContext.getResources().getIdentifier("sympto_bg_baby_partition_body", "drawable", mContext.getPackageName());
            maskneckDrawableId = mContext.getResources().getIdentifier("sympto_bg_baby_partition_body", "drawable", mContext.getPackageName());
            maskchestDrawableId = mContext.getResources().getIdentifier("sympto_bg_baby_partition_body", "drawable", mContext.getPackageName());
            maskbellyDrawableId = mContext.getResources().getIdentifier("sympto_bg_baby_partition_body", "drawable", mContext.getPackageName());
            maskreproductionDrawableId = mContext.getResources().getIdentifier("sympto_bg_baby_partition_body", "drawable", mContext.getPackageName());
            maskhandDrawableId = mContext.getResources().getIdentifier("sympto_bg_baby_partition_body", "drawable", mContext.getPackageName());
            maskfootDrawableId = mContext.getResources().getIdentifier("sympto_bg_baby_partition_body", "drawable", mContext.getPackageName());
            bgDrawableId = mContext.getResources().getIdentifier("sympto_bg_body", "drawable", mContext.getPackageName());
            bgBackDrawableId = mContext.getResources().getIdentifier("sympto_bg_body_back", "drawable", mContext.getPackageName());
            maskbackDrawableId = mContext.getResources().getIdentifier("sympto_bg_baby_partition_body", "drawable", mContext.getPackageName());
        }

        // The casts need bitmap resources because onDraw calls getBitmap; any other drawable type
        // fails here with ClassCastException.
        maskheadDrawable = (BitmapDrawable) mContext.getResources().getDrawable(maskheadDrawableId);
        maskneckDrawable = (BitmapDrawable) mContext.getResources().getDrawable(maskneckDrawableId);
        maskchestDrawable = (BitmapDrawable) mContext.getResources().getDrawable(maskchestDrawableId);
        maskbellyDrawable = (BitmapDrawable) mContext.getResources().getDrawable(maskbellyDrawableId);
        maskreproductionDrawable = (BitmapDrawable) mContext.getResources().getDrawable(maskreproductionDrawableId);
        maskhandDrawable = (BitmapDrawable) mContext.getResources().getDrawable(maskhandDrawableId);
        maskfootDrawable = (BitmapDrawable) mContext.getResources().getDrawable(maskfootDrawableId);
        maskbackDrawable = (BitmapDrawable) mContext.getResources().getDrawable(maskbackDrawableId);

        if(positive){
            setImageResource(bgDrawableId);
        }else{
            setImageResource(bgBackDrawableId);
        }

        // New collections on every call, so focus and areas from the previous sex or side are
        // dropped.
        mMapArea = new HashMap<String, MapArea>();
        mFocus = new HashSet<String>();
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(255, 255, 255, 255);

        // linepaint keeps the default FILL style, so the radius-4 end circles in onDraw come out
        // as filled dots.
        linepaint.setColor(getResources().getColor(R.color.lightgreen));
        linepaint.setStrokeWidth(2);

        pfd=new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

        // Has to run after mMapArea and mFocus exist, because it clears them first.
        initMapArea();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set before super.onDraw so the background image is filtered as well.
        canvas.setDrawFilter(pfd);

        super.onDraw(canvas);

        // Masks are drawn after super.onDraw so they lie on top of the figure; in the back view
        // any focused key draws the one back mask.
        for(String key : mFocus){
            if (positive) {
                if (key.equals("map_head")) {
                    canvas.drawBitmap(maskheadDrawable.getBitmap(), 0, 0, paint);
                } else if (key.equals("map_neck")) {
                    canvas.drawBitmap(maskneckDrawable.getBitmap(), 0, 0, paint);
                } else if (key.equals("map_chest")) {
                    canvas.drawBitmap(maskchestDrawable.getBitmap(), 0, 0, paint);
                } else if (key.equals("map_belly")) {
                    canvas.drawBitmap(maskbellyDrawable.getBitmap(), 0, 0, paint);
                } else if (key.equals("map_reproduction")) {
                    canvas.drawBitmap(maskreproductionDrawable.getBitmap(), 0, 0, paint);
                } else if (key.equals("map_hand_left") || key.equals("map_hand_right")) {
                    canvas.drawBitmap(maskhandDrawable.getBitmap(), 0, 0, paint);
                } else if (key.equals("map_foot_left") || key.equals("map_foot_right")) {
                    canvas.drawBitmap(maskfootDrawable.getBitmap(), 0, 0, paint);
                }
            }else{
                canvas.drawBitmap(maskbackDrawable.getBitmap(), 0, 0, paint);
            }
        }

        // A line whose isNull is true is skipped, so unused entries in the line array can be left
        // as zeros.
        if(positive){
            for(int i=0;i<8;i++){
                Line line = linelist.get(i);
                if(!line.isNull()){
                    canvas.drawLine(line.p1.x, line.p1.y, line.p2.x, line.p2.y, linepaint);
                    canvas.drawCircle(line.p1.x, line.p1.y, 4, linepaint);
                    canvas.drawCircle(line.p2.x, line.p2.y, 4, linepaint);
                }
            }
        }else{
            Line line = linelist.get(3);
            Line line2 = linelist.get(8);
            if(!line.isNull()){
                canvas.drawLine(line.p1.x, line.p1.y, line.p2.x, line.p2.y, linepaint);
                canvas.drawCircle(line.p1.x, line.p1.y, 4, linepaint);
                canvas.drawCircle(line.p2.x, line.p2.y, 4, linepaint);
            }
            if(!line2.isNull()){
                canvas.drawLine(line2.p1.x, line2.p1.y, line2.p2.x, line2.p2.y, linepaint);
                canvas.drawCircle(line2.p1.x, line2.p1.y, 4, linepaint);
                canvas.drawCircle(line2.p2.x, line2.p2.y, 4, linepaint);
            }
        }
    }

    /**
     * Without a handler, events go only to ImageView's own handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mHandler != null) {
            // This runs for every event delivered here, not just the first, so each one that lands
            // in a region sends another message.
            checkAreas(event);
            if(!mFocus.isEmpty()){
                for(String key : mFocus){
                    // Keys in mFocus always come from mMapArea, so area is found here.
                    MapArea area = mMapArea.get(key);
                    invalidate();
                    if (positive) {
                        // The front view sends the region's point keys; the back view sends the
                        // same two strings whatever region was hit.
                        mHandler.obtainMessage(0,area.getPtKeys()).sendToTarget();
                    }else{
                        mHandler.obtainMessage(0, new String[]{"8", "背部"}).sendToTarget();
                    }

                    // Clears the highlight after 300 ms so it only flashes; each handled event
                    // posts its own clear.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFocus.clear();
                            invalidate();
                        }
                    },300);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void checkAreas(MotionEvent event) {
        // ensure that only one area is highlighted at any one time:
        // the first area whose polygon contains the touch point wins
        mFocus.clear();

        for (String key : mMapArea.keySet()) {
            mPathRectF.setEmpty();
            Path path = mMapArea.get(key).getPath();
            // The bounding rectangle is tested first, then the polygon itself. Where polygons
            // overlap, HashMap iteration order decides which area wins.
            path.computeBounds(mPathRectF, true);
            // The clip region is the path bounds widened to whole pixels; bounds of 10.4 to 20.6
            // become 10 to 21, so edge pixels are not cut off.
            Region region = new Region();
            region.setPath(path, new Region((int) Math.floor(mPathRectF.left), (int) Math.floor(mPathRectF.top),
                    (int) Math.ceil(mPathRectF.right), (int) Math.ceil(mPathRectF.bottom)));

            // The cheap float rectangle test runs first; the region test truncates the touch point
            // to ints.
            if (mPathRectF.contains(event.getX(), event.getY())
                    && region.contains((int) event.getX(), (int) event.getY())) {
                mFocus.add(key);
                break;
            }
        }
    }

    /**
     * Every sex reads its region codes from map_man_area. For example, sexcode "woman" and code
     * map_head read the polygon from array woman_map_head and the point keys from map_head_code.
     */
    public void initMapArea() {
        mMapArea.clear();
        mFocus.clear();
        String[] codes = mContext.getResources().getStringArray(R.array.map_man_area);
        if(codes != null){
            for(String code : codes){
                // A missing array for one code only skips that region, because the exception is
                // caught per code.
                try {
                    int idenId = mContext.getResources().getIdentifier(sexcode+"_"+code,"array",mContext.getPackageName());
                    int[] paths = mContext.getResources().getIntArray(idenId);
                    idenId = mContext.getResources().getIdentifier(code+"_code","array",mContext.getPackageName());
                    String[] ptKeys = mContext.getResources().getStringArray(idenId);
                    MapArea bodyArea = new MapArea(ptKeys, paths);
                    mMapArea.put(code, bodyArea);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }


        //初始化背景区域线
        linelist = new ArrayList<Line>();
        // This lookup is outside any try, so a missing sexcode_line array throws out of
        // initMapArea and initDatas. The length must be a multiple of 4, or the last partial group
        // reads past the end.
        int linedata[] = mContext.getResources().getIntArray(mContext.getResources().getIdentifier(sexcode+"_line","array",mContext.getPackageName()));
        for(int i=0;i<linedata.length;i=i+4){
            // Coordinates are scaled by toDip just as the polygons are, so lines and touch areas
            // share the same pixel space.
            Point p1 = new Point(toDip(mContext, linedata[i]), toDip(mContext, linedata[i+1]));
            Point p2 = new Point(toDip(mContext, linedata[i+2]), toDip(mContext, linedata[i+3]));
            Line line = new Line();
            line.p1=p1;
            line.p2=p2;
            linelist.add(line);
        }
    }

    public void setHandler(Handler pHandler) {
        mHandler = pHandler;
    }

    //dp转成px
    public int toDip(Context content, float pxValue){
        float scale = content.getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
    }

    /**
     * A touch polygon plus the point keys sent to the handler when it is hit.
     */
    class MapArea {
        private String[] mPtKeys;
        private Path mPath;

        public MapArea(String[] phArea, int[] poPoints) {
            mPtKeys = phArea;

            // build the path from the points
            // scale into pixels for consistency with touch gestures
            mPath = new Path();

            int len = poPoints.length;
            // Values are read as x,y pairs, so the array needs an even length. The first pair
            // starts the path, later pairs add edges, and close joins the last point back to the
            // first.
            for (int i = 0; i < len; i += 2) {
                if (i == 0) {
                    mPath.moveTo(toDip(mContext, poPoints[i]), toDip(mContext, poPoints[i+1]));
                } else {
                    mPath.lineTo(toDip(mContext, poPoints[i]), toDip(mContext, poPoints[i+1]));
                }
            }
            mPath.close();
        }

        public String[] getPtKeys() {
            return mPtKeys;
        }

        public void setPtKeys(String[] ptKeys) {
            this.mPtKeys = ptKeys;
        }


        public Path getPath() {
            return mPath;
        }
    }


    public List<Line> getLinelist(){
        return linelist;
    }

    /**
     * Two endpoints filled in by initMapArea.
     */
    public static class Line{
        public Point p1;
        public Point p2;

        /**
         * Any coordinate that is exactly 0 marks the line as absent, which includes a real
         * endpoint on the x = 0 or y = 0 edge.
         */
        public boolean isNull(){
            return p1.x == 0 || p1.y == 0 || p2.x == 0 || p2.y == 0;
        }
    }
}
