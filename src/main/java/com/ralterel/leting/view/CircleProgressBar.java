/*
 * Draws a circular progress ring inside a square sized to the view's smaller side. A yellow arc
 * sweeps clockwise from the bottom in proportion to progress over maxProgress, a fixed dot marks
 * the start, and a scaled play bitmap sits at the arc's end. Setting progress stores it and asks
 * for a redraw, either from the UI thread or from another thread.
 */
package com.ralterel.leting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.letv.ralterel.cheji.R;

public class CircleProgressBar extends View{
    // 最大进度
    private int maxProgress = 100 ;
    // 当前进度;
    private int progress   = 0  ;
    // 进度条宽度
    private int progressStrokeWidth = 0 ;
    // 圆弧距控件边缘的距离
    private  int   arcMargin  = 80 ;
    RectF oval = new RectF();
    Paint paint = new Paint();
    Paint mpaint = new Paint();

    public CircleProgressBar(Context context  , AttributeSet attrs) {
        super(context , attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth() ;
        int height = getHeight() ;
        // After both checks the side is the smaller dimension: the first check caps width at
        // height, and then the second check always holds, so height is set to width.
        if (width>height){
            width  = height ;
        }
        if (width <=  height){
            height = width ;
        }

        paint.setAntiAlias(true);   // 抗锯齿
        paint.setColor(Color.TRANSPARENT);
        canvas.drawColor(Color.TRANSPARENT);
        // 设置圆环的宽度
        paint.setStrokeWidth(progressStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        oval.left = arcMargin;
        oval.top = arcMargin;
        oval.right = width-arcMargin;
        oval.bottom = height-arcMargin;

        // The full ring is painted transparent, so only the arc and marks drawn after it show.
        canvas.drawArc(oval, -90, 360, false, paint); // 绘制圆环

        paint.setColor(Color.rgb(0xff, 0xf1, 0x00)); //设置圆环的颜色
        paint.setStrokeWidth(15); //设置圆环的宽度

        // Android angles run clockwise from three o'clock, so 90 is the bottom; progress 25 of 100
        // sweeps 90 degrees and ends at the left.
        canvas.drawArc(oval, 90, ((float)progress / maxProgress) * 360, false, paint); // 绘制进度圆弧

        paint.setStrokeWidth(1);

        mpaint.setAntiAlias(true);
        mpaint.setColor(Color.rgb(0xff, 0xf1, 0x00));

        canvas.drawCircle(width/2.0f, height-arcMargin, 20,mpaint);


        Bitmap bitmap =BitmapFactory.decodeResource(this.getResources(),R.mipmap.play_c_02);
        int bW = bitmap.getWidth();
        int bH = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float ratew = 0.6f;
        float rateH = 0.6f;

        matrix.postScale(ratew,rateH);
        Bitmap dstbmp = Bitmap.createBitmap(bitmap,0,0,bW,bH,matrix,true);
        // With t = progress/maxProgress·2π, the point is the centre minus r·sin t across and plus
        // r·cos t down, so t = 0 is the bottom and 25% is the left, matching the arc's end;
        // subtracting half the bitmap size centres it there.
        float x = (float) ((width/2.0f) - (width/2.0f-arcMargin) * Math.sin(((float)progress / maxProgress) * 2.0f * Math.PI)-dstbmp.getWidth()/2.0f);
        float y = (float) (height/2.0f + (height/2.0f-arcMargin) * Math.cos(((float)progress / maxProgress) * 2.0f * Math.PI) -  dstbmp.getHeight()/2.0f);

        canvas.drawBitmap(dstbmp,x,y,mpaint);

    }

    /**
     *  获取进度条的最大值
     * @return
     */
    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     *  设置最大值
     * @param maxProgress
     */
    public void setMaxProgress(final int maxProgress) {
        // onDraw divides by this value, so it should be positive.
        this.maxProgress = maxProgress;
    }

    /**
     *  更新进度
     * @param progress
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressNotInUiThread( int progress ){
        this.progress = progress;
        this.postInvalidate();
    }
}
