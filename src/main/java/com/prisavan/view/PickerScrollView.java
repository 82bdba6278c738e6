/*
 * Draws a vertical, wheel-style list of Pickers entries that the user can drag, with each item's
 * text size and alpha eased by its distance from the centre. The list is treated as circular:
 * dragging past half an item rotates the items list, and selectedIndex stays near the middle.
 * onMeasure derives sizes from the view height and sets ready, and onDraw paints only after that.
 * Touch events feed handleDown, handleMove and handleUp in turn. On release a Timer task posts a
 * message every 10 ms to scrollHandler, which eases the offset back to zero and then reports the
 * centred item to the listener.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisavan.bean.Pickers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择器控件
 */
public class PickerScrollView extends View {

	/**
	 * 选择的数据项的监听器
	 */
	public interface OnSelectListener {
		public void onSelected(Pickers text);
	}

	/**
	 * text的最大缩放比率
	 */
	public float maxTextSize = 12.0F;

	/**
	 * text之前的间距和maxTextSize是有关系的
	 */
	public float itemSpacing = 8.0F;

	/**
	 * text最大的alpha
	 */
	public float maxAlpha = 255;

	/**
	 * text最小的alpha
	 */
	public float minAlpha = 120;

	/**
	 * view显示的数据(文字）
	 */
	public List<Pickers> items;

	/**
	 * view的宽度
	 */
	public int viewWidth;

	/**
	 * view的高度
	 */
	public int viewHeight;

	/**
	 * text的颜色
	 */
	public int textColor = 0x333333;

	/**
	 * 字体画笔
	 */
	public Paint paint;

	/**
	 * 滚动的y偏移量
	 */
	public float offset = 0;

	/**
	 * 选择的数据项所在的位置
	 */
	public int selectedIndex;

	/**
	 * 刷新view的工具类Timer
	 */
	public Timer timer;

	/**
	 * 刷新view的工具类
	 */
	public SmoothScrollTask task;

	/**
	 * 是否已测量完成，可以绘制
	 */
	public boolean ready = false;

	/**
	 * 选择器数据项目的监听器
	 */
	public OnSelectListener selectListener;

	/**
	 * 上一次点击的Y坐标
	 */
	public float lastTouchY;

	public PickerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Cancels any running snap-back so the finger takes over from the current offset.
	 */
	public final void handleDown(final MotionEvent event) {
		if (this.task != null) {
			task.cancel();
			task = null;
		}
		lastTouchY = event.getY();
	}

	public final void handleMove(final MotionEvent event) {
		offset += (event.getY() - lastTouchY);
		// The item pitch is 2.8 × itemSpacing. Crossing half a pitch rotates the list one slot and
		// shifts offset by a full pitch, so offset stays within about half a pitch of zero.
		// Example: a height of 800 gives itemSpacing 50 and pitch 140, so an offset of 75 rotates
		// the list and becomes -65.
		if (offset > itemSpacing * 2.8f / 2) {
			moveLastToFirst();
			offset -= itemSpacing * 2.8f;
		} else if (offset < -2.8f * itemSpacing / 2) {
			moveFirstToLast();
			offset += itemSpacing * 2.8f;
		}
		lastTouchY = event.getY();
		this.invalidate();
	}

	public final void handleUp(final MotionEvent event) {
		// A release with no offset needs no animation and, unlike the timed path, does not notify
		// the listener.
		if (Math.abs(offset) < 0.0001) {
			offset = 0;
			return;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		// The task runs on the Timer thread and only posts to scrollHandler, so offset changes and
		// invalidation happen on the handler's looper.
		task = new PickerScrollView.SmoothScrollTask(scrollHandler);
		timer.schedule(task, 0, 10);
	}

	public final void drawItems(final Canvas canvas) {
		// scale falls from 1 at the centre to 0 at a quarter of the height away. Text size then
		// ranges from itemSpacing up to maxTextSize, and alpha from minAlpha up to maxAlpha.
		float scale = computeScale(viewHeight / 4f, offset);
		paint.setTextSize(itemSpacing + (maxTextSize - itemSpacing) * scale);
		paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));
		float x = (float) (viewWidth / 2.0);
		float y1 = (float) (viewHeight / 2.0 + offset);
		Paint.FontMetricsInt fmi1 = paint.getFontMetricsInt();
		// Subtracting the midpoint of top and bottom centres the glyphs vertically on y1 instead
		// of sitting them on it.
		float baseLine1 = (float) (y1 - (fmi1.bottom / 2.0 + fmi1.top / 2.0));
		// items must hold at least one element here, since selectedIndex is read without a range
		// check.
		canvas.drawText(items.get(selectedIndex).getShowConetnt(), x, baseLine1, paint);
		for (int i = 1; selectedIndex - i >= 0; i++) {
			drawItem(canvas, i, -1);
		}
		for (int i = 1; selectedIndex + i < items.size(); i++) {
			drawItem(canvas, i, 1);
		}
	}

	public final void drawItem(final Canvas canvas, final int distanceToSelected, final int mark) {
		// d is the unsigned distance from the centre, and mark is -1 above and +1 below, so y
		// works out to height/2 + mark × pitch × distance + offset. Example: height 800, distance
		// 1 and offset 0 give d 140, scale 0.51, text size 75.5 and alpha 188.
		float d = 2.8f * itemSpacing * distanceToSelected + mark * offset;
		float scale = computeScale(viewHeight / 4f, d);
		paint.setTextSize(itemSpacing + (maxTextSize - itemSpacing) * scale);
		paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));
		float y = (float) (viewHeight / 2.0 + mark * d);
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(items.get(selectedIndex + mark * distanceToSelected).getShowConetnt(), (float) (viewWidth / 2.0), baseline,
				paint);
	}

	public final void init() {
		timer = new Timer();
		items = new ArrayList<Pickers>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		// The colour has no alpha byte, but both draw methods set alpha before drawing text.
		paint.setColor(textColor);
	}

	/**
	 * Rotates the list left by one: index 0 moves to the end and every other item shifts down one
	 * index.
	 */
	public final void moveFirstToLast() {
		Pickers firstItem = items.get(0);
		items.remove(0);
		items.add(firstItem);
	}

	public final void moveLastToFirst() {
		Pickers lastItem = items.get(items.size() - 1);
		items.remove(items.size() - 1);
		items.add(0, lastItem);
	}

	public final void notifySelected() {
		if (this.selectListener != null) {
			this.selectListener.onSelected(items.get(selectedIndex));
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ready) {
			drawItems(canvas);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timer == null) {
			timer = new Timer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// maxTextSize is an eighth of the height and itemSpacing is half of that; ready lets
		// onDraw start calling drawItems.
		this.viewHeight = getMeasuredHeight();
		this.viewWidth = getMeasuredWidth();
		// 根据view的高度，计算字体的缩放比率
		this.maxTextSize = this.viewHeight / 8f;
		this.itemSpacing = maxTextSize / 2;
		ready = true;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			handleDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			handleMove(ev);
			break;
		case MotionEvent.ACTION_UP:
			handleUp(ev);
			break;
		}
		// Consuming every event, ACTION_DOWN included, keeps the move and up events of the gesture
		// coming to this view.
		return true;
	}

	/**
	 * 设置显示的数据
	 */
	public void setData(List<Pickers> items) {
		this.items = items;
		// Starts with the middle element selected. The list is kept by reference and later rotated
		// in place, so the caller's list order changes too.
		selectedIndex = items.size() / 2;
		invalidate();
	}

	/**
	 * 根据项目的位置来设置项目选中
	 * @param selected 要设置的项目位置
	 */
	public void setSelected(int selected) {
		selectedIndex = selected;
		// Rotates the list until the chosen item sits at size/2. Example: five items with selected
		// 4 give distance -2, so two left rotations move that item to index 2 and selectedIndex
		// ends at 2.
		int distance = items.size() / 2 - selectedIndex;
		if (distance < 0) {
			for (int i = 0; i < -distance; i++) {
				moveFirstToLast();
				selectedIndex--;
			}
		} else if (distance > 0) {
			for (int i = 0; i < distance; i++) {
				moveLastToFirst();
				selectedIndex++;
			}
		}
		invalidate();
	}

	/**
	 * @description 通过项目内容设置项目选中
	 * @param mSelectItem 选中的项目文本
	 */
	public void setSelected(String mSelectItem) {
		// Selects the first element whose equals accepts the string; if nothing matches, the
		// selection stays as it was.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(mSelectItem)) {
				setSelected(i);
				break;
			}
		}
	}

	/**
	 * 根据与中心的距离计算缩放比率
	 */
	public final float computeScale(float y, float top) {
		// Returns 1 - (top/y)², clamped at 0, so scale reaches 0 once the distance reaches y.
		float scale = (float) (1 - Math.pow(top / y, 2));
		return scale < 0 ? 0 : scale;
	}

	/**
	 * @return the offset
	 */
	public static float getOffsetOf(PickerScrollView pickerScrollView) {
		return pickerScrollView.offset;
	}

	/**
	 * @return the scroll task
	 */
	public static SmoothScrollTask getScrollTaskOf(PickerScrollView pickerScrollView) {
		return pickerScrollView.task;
	}

	/**
	 * @param offset the offset to set
	 */
	public static void setOffsetOf(PickerScrollView pickerScrollView, float offset) {
		pickerScrollView.offset = offset;
	}

	/**
	 * @param scrollTask the scroll task to set
	 */
	public static void setScrollTaskOf(PickerScrollView pickerScrollView, SmoothScrollTask scrollTask) {
		pickerScrollView.task = scrollTask;
	}

	public static void notifySelectedOf(PickerScrollView pickerScrollView) {
		pickerScrollView.notifySelected();
	}

	/**
	 * Created with the no-argument Handler constructor, so it uses the looper of the thread that
	 * constructs the view.
	 */
	public Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each tick moves offset 2 pixels toward zero. Once it is within 2 it snaps to 0,
			// cancels the task and notifies the listener once. Example: 7 → 5 → 3 → 1, then 0 with
			// a notification.
			if (Math.abs(PickerScrollView.getOffsetOf(PickerScrollView.this)) < 2) {
				PickerScrollView.setOffsetOf(PickerScrollView.this, 0);
				if (PickerScrollView.getScrollTaskOf(PickerScrollView.this) != null) {
					PickerScrollView.getScrollTaskOf(PickerScrollView.this).cancel();
					PickerScrollView.setScrollTaskOf(PickerScrollView.this, null);
					PickerScrollView.notifySelectedOf(PickerScrollView.this);
				}
			} else {
				PickerScrollView.setOffsetOf(PickerScrollView.this, PickerScrollView.getOffsetOf(PickerScrollView.this) - PickerScrollView
						.getOffsetOf(PickerScrollView.this)
						/ Math.abs(PickerScrollView.getOffsetOf(PickerScrollView.this)) * 2f);
			}

			invalidate();
		}

	};

	/**
	 * @param onSelectListener
	 *            the selectListener to set
	 */
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.selectListener = onSelectListener;
	}

	public class SmoothScrollTask extends TimerTask {
		public Handler handler;

		public SmoothScrollTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// Called on the Timer thread every 10 ms until cancelled; obtainMessage takes a
			// Message from the shared pool.
			this.handler.sendMessage(this.handler.obtainMessage());
		}
	}
}
