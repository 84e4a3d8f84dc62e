/*
 * Canvas and Paint helpers for drawing text, measuring it and building a mirrored image. DrawText
 * wraps text with a StaticLayout, clips it to a line limit and paints an ellipsis over the last
 * kept line. getTextRec measures text with the caller's Paint and leaves that Paint with a new
 * size and a white color. createReflectedImage returns a new bitmap with a fading upside-down copy
 * under the original.
 */
package com.huawei.iptv.stb.dlna.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * canvas 相关
 */
public class CanvasUtil {
    /**
     * 单行显示text 如果显示不开即显示省略号
     * 
     * @param canvas
     * @param color
     * @param textSize
     * @param strtext
     * @param lines：显示的行数
     * @param maxLenOfSingleLine
     *            最大显示文字的长度
     * @return
     */

    public static boolean DrawText(Canvas canvas, int color, int textSize, String strtext, int lines, int maxLenOfSingleLine) {
        int iFontSize = textSize;
        Rect bounds;
        int iHeight;
        int ileft;
        // Returns false without drawing for a non-positive line limit or font size, a null canvas
        // or empty text; otherwise it draws and returns true.
        if (0 >= lines || null == canvas || StringUtils.isEmpty(strtext) || 0 >= iFontSize) {
            return false;
        }
        TextPaint tp = new TextPaint();
        tp.setColor(color);
        tp.setTextSize(iFontSize);
        String text = new String(strtext);
        // Wraps at maxLenOfSingleLine pixels, centered, and draws at most the permitted lines.
        StaticLayout layout = new StaticLayout(text, tp, maxLenOfSingleLine, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        bounds = new Rect();
        int line = layout.getLineCount();
        // When the layout needs more lines than allowed, bounds takes the last permitted line,
        // e.g. a limit of 2 on a four-line layout uses line index 1, and drawing is clipped at its
        // bottom.
        if (line > lines)
            layout.getLineBounds(lines - 1, bounds);
        canvas.save();
        if (line > lines)
            canvas.clipRect(bounds.left, 0, bounds.right, bounds.bottom);
        layout.draw(canvas);
        canvas.restore();
        // The ellipsis is drawn in a box one font size wide at the right end of the last kept
        // line, with its baseline at half the line height, covering the text there.
        if (line > lines) {
            ileft = bounds.right - iFontSize;
            iHeight = bounds.bottom - bounds.top;
            canvas.save();
            canvas.clipRect(ileft, bounds.top, bounds.right, bounds.bottom);
            canvas.translate(bounds.right - iFontSize, bounds.top);
            canvas.drawText("...", 0.0F, iHeight / 2, tp);
            canvas.restore();
        }
        return true;
    }

    public static boolean DrawText_V1(Canvas canvas, int color, int textSize, String strtext, int lines, int maxLenOfSingleLine) {
        // Draws strtext once at the origin with a default Paint; the color, size, line and width
        // arguments are not applied.
        canvas.drawText(strtext, 0, 0, new Paint());
        return true;
    }

    /**
     * paint draw 文字时计算最小矩形边框
     * 
     * @param text
     * @param paint
     * @param textSize
     * @return
     */
    public static Rect getTextRec(String text, Paint paint, float textSize) {
        Rect rect = new Rect();
        // Null text or paint returns an empty Rect.
        if (paint == null || text == null) {
            return rect;
        }
        float size = textSize;
        // The caller's paint keeps this text size and a white color after the call.
        paint.setTextSize(size);
        paint.setColor(0xFFFFFFFF);
        paint.getTextBounds(text, 0, text.length(), rect);

        return rect;
    }

    /**
     * paint draw 文字时计算最小矩形边框
     * 
     * @param text
     * @param paint
     * @return
     */
    public static Rect getTextRec(String text, Paint paint) {
        Rect rect = new Rect();
        if (paint == null || text == null) {
            return rect;
        }
        // Measures at the paint's current size, but the color is still changed to white.
        float size = paint.getTextSize();
        paint.setTextSize(size);
        paint.setColor(0xFFFFFFFF);
        paint.getTextBounds(text, 0, text.length(), rect);

        return rect;
    }

    public static Bitmap createReflectedImage(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Flips vertically and takes the lower half of the original, so the reflection begins with
        // the original's bottom row.
        matrix.preScale(1, -1);
        Bitmap reflectionBitmap = Bitmap.createBitmap(originalBitmap, 0, height / 2, width, height / 2, matrix, false);
        // Example: a 200-pixel-high image gives a 100-row reflection on a 298-row canvas. The
        // original is drawn at the top and the reflection fills the bottom rows.
        Bitmap withReflectionBitmap = Bitmap.createBitmap(width, height / 2 + height - 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(withReflectionBitmap);
        Paint paint1 = new Paint();
        canvas.drawBitmap(originalBitmap, 0, 0, null);
        // reflectionTop lands two rows above the original's bottom, so the reflection covers its
        // last two rows; for height 200 it is 198.
        int reflectionTop = withReflectionBitmap.getHeight() - reflectionBitmap.getHeight();
        canvas.drawBitmap(reflectionBitmap, 0, reflectionTop, null);
        paint1 = new Paint();
        LinearGradient shader = new LinearGradient(0, reflectionTop, 0, reflectionTop + reflectionBitmap.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.MIRROR);
        paint1.setShader(shader);
        // DST_IN keeps the pixels already drawn but scales their alpha by the gradient, fading the
        // reflection from partly opaque at its top to transparent at its bottom.
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, reflectionTop, width, withReflectionBitmap.getHeight(), paint1);
        return withReflectionBitmap;
    }
}
