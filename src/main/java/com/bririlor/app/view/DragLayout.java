/*
 * Side menu layout that slides and shrinks its second child to reveal the first. All movement goes
 * through dispatchDrag, which stores the open fraction, moves the main view and derives the
 * status. open and close reach dispatchDrag through slideTo, directly or by animation. The layout
 * needs at least two children.
 */
package com.bririlor.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：第一个子View是菜单，第二个是主界面
 */
public class DragLayout extends FrameLayout {
	private OnDragListener dragListener;
	private Status status = Status.Close;
	private boolean scaleEnable = true;
	/**
	 * Open fraction from 0 (closed) to 1 (fully open).
	 */
	private float percent = 0;

	public enum Status {
		Drag, Open, Close
	}

	public enum Direction {
		Left, Right
	}

	public interface OnDragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);

		void onStartOpen(Direction direction);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragListener(OnDragListener dragListener) {
		this.dragListener = dragListener;
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * 打开时是否缩小主界面
	 */
	public void switchScaleEnable() {
		scaleEnable = !scaleEnable;
		// Reapplies the current fraction so the scale change shows at once.
		dispatchDrag(percent);
	}

	public void open(boolean animate) {
		if (dragListener != null) {
			dragListener.onStartOpen(Direction.Right);
		}
		slideTo(1, animate);
	}

	public void close() {
		slideTo(0, true);
	}

	private void slideTo(float target, boolean animate) {
		if (!animate) {
			dispatchDrag(target);
			return;
		}
		// The animation runs for 200 ms from the current fraction, so a half-open menu finishes
		// from where it stands.
		ValueAnimator animator = ValueAnimator.ofFloat(percent, target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				dispatchDrag((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void dispatchDrag(float newPercent) {
		percent = newPercent;
		View mainView = getChildAt(1);
		// Example with width 1000 and percent 0.5: the main view moves right by 300 and scales to
		// 0.9, or stays at 1 when scaling is off.
		mainView.setTranslationX(getWidth() * 0.6f * percent);
		float scale = scaleEnable ? 1 - 0.2f * percent : 1;
		mainView.setScaleX(scale);
		mainView.setScaleY(scale);
		Status lastStatus = status;
		// Only exact 0 or 1 count as Close or Open; any value between them is Drag.
		status = percent == 0 ? Status.Close : percent == 1 ? Status.Open : Status.Drag;
		if (dragListener == null) {
			return;
		}
		dragListener.onDrag(percent);
		// onOpen and onClose fire only on a change of status, not on every frame, while onDrag
		// fires on every call.
		if (status == Status.Open && lastStatus != Status.Open) {
			dragListener.onOpen();
		} else if (status == Status.Close && lastStatus != Status.Close) {
			dragListener.onClose();
		}
	}
}
