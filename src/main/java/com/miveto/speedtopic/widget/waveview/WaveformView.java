/*
 * Draws several sine-wave lines across the view and keeps them moving by shifting a shared phase
 * after every frame. For each line, onDraw rebuilds one reused Path by sampling the curve every
 * step pixels. Each line's height is scaled by a decay factor for its index and pinched to the
 * horizontal midline at both edges. The first line uses a thicker paint with no alpha set, and
 * later lines use a thinner paint whose alpha drops with the index. setAmplitude changes the
 * amplitude field that the next frame reads.
 */
package com.miveto.speedtopic.widget.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveformView extends View{

    /**
     * 第一条波形线画笔
     */
    private Paint firstPaint;

    /**
     * 其他波形线画笔
     */
    private Paint otherPaint;
    /**
     * 波形线粗细
     */
    private float firstStrokeWidth = 1;

    /**
     * 波形线粗细
     */
    private float otherStrokeWidth = 0.5f;

    /**
     * 振幅
     */
    private float amplitude = 0.0575f;

    /**
     * 波形线颜色
     */
    private int waveColor = 0xff19b1ff;

    /**
     * 上一个点的坐标
     */
    private float lastX;
    private float lastY;

    /**
     * 步长
     */
    private int step = 2;

    /**
     * 波形线数量
     */
    private int waveCount = 5;

    /**
     * 周期
     */
    private float frequency = 0.1075f;

    /**
     * 相位偏移
     */
    private float phaseSpeed = -0.2675f;

    /**
     * 相位
     */
    private float phase = phaseSpeed;

    /**
     * 波形线Path
     */
    private Path wavePath;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化画笔
        initPaints();
    }



    /**
     * Both paints read the stroke widths and the colour from the fields once, at construction, so
     * those fields only matter before this call.
     */
    private void initPaints() {
        firstPaint = new Paint();
        firstPaint.setStrokeWidth(firstStrokeWidth);
        firstPaint.setAntiAlias(true);
        firstPaint.setStyle(Paint.Style.STROKE);
        firstPaint.setColor(waveColor);

        otherPaint = new Paint();
        otherPaint.setStrokeWidth(otherStrokeWidth);
        otherPaint.setAntiAlias(true);
        otherPaint.setStyle(Paint.Style.STROKE);
        otherPaint.setColor(waveColor);

        wavePath = new Path();
    }

    /**
     * 设置振幅
     */
    public void setAmplitude(float amplitude){
        // Values below the default are raised to it, so setAmplitude(0) stores 0.0575 and the
        // waves never flatten completely.
        this.amplitude = Math.max(amplitude, 0.0575f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // centerY, centerX and envelope are recomputed from the current size on every pass; with
        // height 200, centerY is 100 and envelope is 100 / 2 - 4 = 46 pixels.
        for (int index = 0; index < waveCount; index++) {
            // 水平中线
            float centerY = height / 2.0F;
            // 中心位置
            float centerX = width / 2.0F;
            // 波形轮廓
            float envelope = centerY / 2 - 4;
            // 振幅衰减系数 (n - index) / n
            // 这样可以调节中间的波形线的振幅，递减振幅
            float decay = 1F - index * 1F / waveCount;
            // With waveCount 5, decay runs 1, 0.8, 0.6, 0.4, 0.2 and this factor 1.0, 0.7, 0.4, 0.1,
            // -0.2, so the last line is drawn inverted.
            float lineAmplitude = (1.5f * decay - 0.5f) * amplitude;
            // 线条透明度
            float alpha = (float) Math.min(1.0, decay / 3F * 2F + 0.33333334f);

            // The Path is shared by all lines, so it must be cleared here, or each line would also
            // redraw the previous lines' segments.
            wavePath.reset();

            // With width 100 and step 2, iw takes the values 0, 2, ... 100, giving 51 points that
            // reach the right edge; an odd width lets the last sample fall one pixel past it.
            for (int iw = 0; iw < step + width; iw += step) {
                // (1 - ((iw - centerX) / centerX)^2) is 1 at the centre and 0 at iw = 0 and
                // iw = 2 * centerX, so every line meets the midline centerY at both ends.
                float y = (1f - (float) Math.pow(1f / centerX * (iw - centerX), 2)) * envelope * lineAmplitude
                        * (float) Math.sin(iw * 180 * frequency / (width * Math.PI) + phase) + centerY;

                // Only the first sample starts a contour, and every later sample extends it with a
                // straight segment.
                if (iw == 0) {
                    wavePath.moveTo(iw, y);
                } else {
                    wavePath.lineTo(iw, y);
                }
                lastX = iw;
                lastY = y;
            }
            if(index == 0){
                canvas.drawPath(wavePath, firstPaint);
            }else{
                // For index 1, decay is 0.8, so alpha = 0.8 / 3 * 2 + 0.333 ≈ 0.867, which becomes
                // 221 of 255.
                otherPaint.setAlpha((int) (alpha * 255));
                canvas.drawPath(wavePath, otherPaint);
            }
        }
        // Each frame shifts the phase by phaseSpeed, which slides the sine sideways, and
        // invalidate() requests another draw, so the animation repeats for as long as the view
        // keeps being drawn.
        phase += phaseSpeed;
        invalidate();
    }
}
