/*
 * Stand-in for the TextDrawable library (com.amulyakhare:textdrawable), which no registry here serves.
 * Written from the app's own calls: builder().beginConfig().textColor(c).useFont(tf).bold().endConfig().buildRect(text, colour).
 * A Drawable that fills its bounds with the colour and draws the text centred in the configured colour and font.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

    private final String text;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Builder b, String text, int color) {
        this.text = text;
        fill.setColor(color);
        textPaint.setColor(b.textColor);
        textPaint.setTypeface(b.font);
        textPaint.setFakeBoldText(b.bold);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public String getText() {
        return text;
    }

    public static IBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        canvas.drawRect(r, fill);
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        fill.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public interface IBuilder {
        IConfigBuilder beginConfig();
    }

    public interface IConfigBuilder {
        IConfigBuilder textColor(int color);

        IConfigBuilder useFont(Typeface font);

        IConfigBuilder bold();

        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        TextDrawable buildRect(String text, int color);
    }

    private static class Builder implements IBuilder, IConfigBuilder, IShapeBuilder {
        int textColor = Color.WHITE;
        /**
         * This stub defaults to Typeface.DEFAULT, while the library's builder defaults to a
         * sans-serif-light typeface when useFont is not called.
         */
        Typeface font = Typeface.DEFAULT;
        boolean bold;

        public IConfigBuilder beginConfig() {
            return this;
        }

        public IConfigBuilder textColor(int color) {
            textColor = color;
            return this;
        }

        public IConfigBuilder useFont(Typeface f) {
            font = f;
            return this;
        }

        public IConfigBuilder bold() {
            bold = true;
            return this;
        }

        public IShapeBuilder endConfig() {
            return this;
        }

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
