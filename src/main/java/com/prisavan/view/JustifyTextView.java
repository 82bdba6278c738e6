/*
 * Draws its text itself, stretching each wrapped line to the full view width by spacing the
 * characters evenly. onDraw takes line breaks from the TextView's own Layout and draws each line
 * at a running baseline lineY. Lines ending in a newline, and the last line, are drawn at natural
 * spacing. Other lines go through drawScaledText, which keeps a leading two-space indent
 * unstretched.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {
	
	/**
	 * Baseline of the line being drawn; onDraw restarts it at the text size and adds the line
	 * height after each line.
	 */
	public int lineY = 0;
	public int viewWidth;
	public TextPaint paint;
	
	public JustifyTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initPaint();
	}
    
	//初始化画笔
	public final void initPaint() 
	{
	    paint = getPaint();
	    paint.setColor(getCurrentTextColor());
	    paint.drawableState = getDrawableState();
	}
    
	@Override
	public void onDraw(Canvas canvas) 
	{
	    // super.onDraw is not called, so only the text drawn here appears.
	    lineY = 0;
	    viewWidth = getMeasuredWidth();
	    lineY += getTextSize();
	    String str = getText().toString();
	    Layout layout = getLayout();
	    //获得行数
	    int lineCount = layout.getLineCount();
	    for (int i = 0; i < lineCount; i++) {
	        //每一行的开始处
	        int lineStart = layout.getLineStart(i);
	        //每一行的结束处
	        int lineEnd = layout.getLineEnd(i);
	        //一行的字符串
	        String line = str.substring(lineStart, lineEnd);
	        if (needScale(line)) {
	            if (i == lineCount - 1)
	                canvas.drawText(line, 0, lineY, paint);
	            else {
	                //获得这行的宽度
	                float width = StaticLayout.getDesiredWidth(str,lineStart,lineEnd,paint);
	                drawScaledText(canvas, line, width);
	            }
	        }
	        else
	            canvas.drawText(line, 0, lineY, paint);
	        //行高
	        lineY += getLineHeight();
	    }
	}
    
	/**
	 * A line ending in a newline closes a paragraph and is not stretched, and neither is an empty
	 * line.
	 */
	public final boolean needScale(String line) 
	{
	    if (line.length() == 0) {
	        return false;
	    } else {
	        return line.charAt(line.length() - 1) != '\n';
	    }
	}
	
	/**
	 * True only for lines longer than three characters whose first two characters are spaces.
	 */
	public final boolean startsWithIndent(String line) {
		boolean ret = false;
		if (line.length() > 3) {
			if (line.charAt(0) == ' ' && line.charAt(1) == ' ')
				ret = true;
		}
		return ret;
	}
    
	//当某行字符串宽度不够时，这个函数用来拉伸字符间距
	public final void drawScaledText(Canvas canvas, String line, float lineWidth) {
	    float x = 0;
	    
	    //如果行首是两个空格
	    if (startsWithIndent(line)) {
	    	canvas.drawText("  ", x, lineY, paint);
    	    float bk = StaticLayout.getDesiredWidth("  ", paint);
    	    x += bk;
	    	line = line.substring(2);
	    }
	    
	    //每个字符之后需要补充的间距
	    float d = (viewWidth -  lineWidth) / (line.length() - 1);
	    for (int i = 0; i < line.length(); i++) {
	        String c = String.valueOf(line.charAt(i));
	        //单个字符的宽度
	        float cw = StaticLayout.getDesiredWidth(c, paint);
	        canvas.drawText(c, x, lineY, paint);
	        x += cw + d;
	    }
	}
}
