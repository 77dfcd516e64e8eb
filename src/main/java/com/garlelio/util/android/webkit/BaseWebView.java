package com.garlelio.util.android.webkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.garlelio.util.android.DensityUtils;

/**
 * The app's web view. It keeps out the scripting objects the platform adds, bridges page events to
 * subclasses that are {@link WebViewJsBridge.Listener}s, knows while the user touches it (and
 * tells an interaction listener), and can draw a loading progress line along its top.
 */
public class BaseWebView extends WebView {

	/** Told when the user starts touching the page and when they let go. */
	public interface OnInteractionListener {
		void onInteractionStart();

		void onInteractionEnd();
	}

	/** Told when a subclass takes a touch for itself instead of the page. */
	public interface TouchInterceptListener {
		void onTouchIntercepted();
	}

	/**
	 * The progress line is 3 dp tall.
	 */
	private static final int PROGRESS_HEIGHT = DensityUtils.dpToPx(3);
	private static final int PROGRESS_COLOR = 0xFF1EABF9;

	protected TouchInterceptListener touchInterceptListener;
	private OnInteractionListener interactionListener;
	private boolean userTouching;
	private boolean progressVisible;
	private int progress;
	private Paint progressPaint;

	public BaseWebView(Context context) {
		super(context);
		init();
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** Sets the view up; subclasses add to it and call super. */
	protected void init() {
		progressPaint = new Paint();
		progressPaint.setColor(PROGRESS_COLOR);
		// The platform's objects are taken out before the app adds its own bridge.
		JsInterface.removeSearchBoxInterface(this);
		if (this instanceof WebViewJsBridge.Listener) {
			// A subclass gets the bridge just by implementing WebViewJsBridge.Listener.
			WebViewJsBridge.attach(this, (WebViewJsBridge.Listener) this);
		}
	}

	public void setTouchInterceptListener(TouchInterceptListener listener) {
		touchInterceptListener = listener;
	}

	public void setOnInteractionListener(OnInteractionListener listener) {
		interactionListener = listener;
	}

	/** True from the moment a finger goes down on the page until it comes up. */
	public boolean isUserTouching() {
		return userTouching;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Masked actions make a second finger's down or up change nothing. Only the first down,
		// and the final up or cancel, change the state.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setUserTouching(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setUserTouching(false);
				break;
			default:
				break;
		}
		// The state changes before the page gets the event.
		return super.dispatchTouchEvent(event);
	}

	private void setUserTouching(boolean touching) {
		// Only changes are reported, so start and end always alternate.
		if (userTouching == touching) {
			return;
		}
		userTouching = touching;
		if (interactionListener != null) {
			if (touching) {
				interactionListener.onInteractionStart();
			} else {
				interactionListener.onInteractionEnd();
			}
		}
	}

	/** Lets pages read local files (file: urls); off by default. */
	@SuppressWarnings("deprecation")
	public void setFileAccessEnabled(boolean enabled) {
		getSettings().setAllowFileAccess(enabled);
		getSettings().setAllowFileAccessFromFileURLs(enabled);
	}

	public void setProgressBarVisibility(boolean visible) {
		if (progressVisible != visible) {
			progressVisible = visible;
			invalidate();
		}
	}

	/** The loading progress, 0 to 100. */
	public void setProgress(int progress) {
		// Values out of range are clamped: 120 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		if (progressVisible) {
			invalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// At 100 the line is not drawn, even while it is set visible.
		if (progressVisible && progress < 100) {
			// The canvas scrolls with the page, so the line is placed at the scrolled top.
			float left = getScrollX();
			float top = getScrollY();
			// The length is a share of the width: 40 on a 1080 px view draws 432 px.
			canvas.drawRect(left, top, left + getWidth() * progress / 100f, top + PROGRESS_HEIGHT, progressPaint);
		}
	}
}
