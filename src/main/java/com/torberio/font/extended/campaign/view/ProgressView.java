/*
 * Draws a horizontal bar whose filled width grows in steps from position toward progress, both
 * kept between 0 and 100. After setProgress (and optionally setPosition), start posts a first
 * message to a main-looper handler, which advances position by one and redraws for each message
 * until it meets progress. The bar colour comes from setProgressColor; voteNum is only stored and
 * returned.
 */
package com.torberio.font.extended.campaign.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    private Paint paint;
    private int progress;
    private int position;
    private int voteNum;

    /**
     * Each message advances position by one and schedules the next 10 ms later until it reaches
     * progress. For example, 0 to 60 takes about 600 ms.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(position < progress){
                position++;
                handler.sendEmptyMessageDelayed(0,10);
                ProgressView.this.invalidate();
            }

        }
    };

    public ProgressView(Context context) {
        this(context,null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public int getVoteNum() {
        return voteNum;
    }

    public void setVoteNum(int voteNum) {
        this.voteNum = voteNum;
    }

    /**
     * Values below 0 become 0 and values above 100 become 100; for example, 130 is stored as 100.
     */
    public void setPosition(int position){
        if(position < 0){
            position = 0;
        }
        this.position = position > 100? 100 : position ;
    }

    public void setProgress(int progress) {
        if(progress < 0){
            progress = 0;
        }
        this.progress = progress > 100? 100 : progress;
    }

    public void setProgressColor(int color){
        paint.setColor(color);
    }

    /**
     * Starts animating only when there is distance to cover; the first step runs after 1 ms.
     */
    public void start(){
        if(position < progress){
            handler.sendEmptyMessageDelayed(0,1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills from the left edge to position percent of the width: a position of 50 on a 400 px
        // view fills 200 px.
        canvas.drawRect(0,0,position / 100f * getWidth(), getHeight(), paint);
    }
}
