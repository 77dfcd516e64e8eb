/*
 * Icon button that shows a morphing navigation icon and an optional count badge drawn near the
 * icon's top-right corner. The constructors build the icon and pick its starting shape from layout
 * attributes. setBadgeCount and hideBadge drive a small badge state machine, and while an animator
 * runs, onDraw scales the badge by its current value. layoutBadge places the badge from the view
 * and icon sizes and reruns on size, drawable-state and count changes, so the badge follows the
 * icon.
 */
package com.garlelio.util.android.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.owen.AgainPro.R;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.animation.AnimatorEndListener;
import com.garlelio.util.android.animation.EaseInterpolators;
import com.garlelio.util.android.animation.ValueUpdateListener;
import com.garlelio.util.android.appbar.StyledIconButton;
import com.garlelio.util.android.drawable.BadgeDrawable;
import com.garlelio.util.android.drawable.MorphIconDrawable;
import com.garlelio.util.android.drawable.RippleView;

/**
 * Styled IconButton use with nav icons.
 */
public class NavIconButton extends StyledIconButton implements Animator.AnimatorListener {
	
	/**
	 * Target on-screen badge size; onDraw scales the badge from its own baseSize to this.
	 */
	private static final int badgeBaseSize = DensityUtils.dpToPx(6.66f);
	
	/**
	 * onDraw skips the badge only in HIDDEN, so ANIMATING_HIDE keeps it drawn while it shrinks.
	 */
	private enum AnimState { ANIMATING_SHOW, ANIMATING_HIDE, SHOWING, HIDDEN }
	private AnimState badgeState = AnimState.HIDDEN;
	/**
	 * Running badge animation or null; when it is non-null, onDraw applies its current value as an
	 * extra scale.
	 */
	private ValueAnimator animator;
	
	private boolean animationEnabled = true;
	
	private BadgeDrawable badge;
	private int badgeCount;
	
	private MorphIconDrawable navIcon;
	
	
	public NavIconButton(Context context) {
		super(context);
		
		applyAttributes(null);
	}
	
	public NavIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		applyAttributes(attrs);
	}
	
	/**
	 * Both constructors call this, so navIcon exists before any state or size callback uses it;
	 * without attributes the icon keeps its default shape.
	 */
	private void applyAttributes(AttributeSet attrs) {
		// create the icon
		navIcon = new RippleView(getContext());
		navIcon.getAnimator().addListener(this);
		setImageDrawable(navIcon);
		
		// drawable state
		navIcon.setState(getDrawableState());
		
		if(attrs != null) {
			// set defaults
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.IconTypes);
			// Index 0 of IconTypes is the nav icon type; a value matching none of the four integer
			// resources leaves the shape unchanged.
			int iconType = ta.getInt(0, 0);
			Resources r = getContext().getResources();
			if(iconType == r.getInteger(R.integer.nav_icon_drawer))
				navIcon.setShape(MorphIconDrawable.PLUS_SHAPE, null);
			else if(iconType == r.getInteger(R.integer.nav_icon_up))
				navIcon.setShape(MorphIconDrawable.ARROW_SHAPE, null);
			else if(iconType == r.getInteger(R.integer.nav_icon_check_mark))
				navIcon.setShape(MorphIconDrawable.CHECK_SHAPE, null);
			else if(iconType == r.getInteger(R.integer.nav_icon_x))
				navIcon.setShape(MorphIconDrawable.CLOSE_SHAPE, null);
			
			ta.recycle();
		}
	}
	
	public void setAnimationEnabled(boolean enabled) {
		animationEnabled = enabled;
	}
	
	public void setBadgeCount(int count) {
		// A repeated count returns early, so it neither restarts an animation nor repeats the
		// layout.
		if(this.badgeCount == count) {
			return;
		}
		
		this.badgeCount = count;
		if(count > 0) {
			if(badge == null) badge = new BadgeDrawable(getContext());
			badge.setCount(count);
			if(animator != null) {
				// The field is cleared before cancel because cancel also fires the hide's end
				// listener, which then sees a different animator and leaves badgeState alone; the
				// badge shows at once at full size.
				ValueAnimator running = animator;
				animator = null;
				running.cancel();
			}
			badgeState = AnimState.SHOWING;
		} else {
			// Zero or negative counts hide the badge; the drawable is kept for reuse.
			hideBadge();
		}
		
		layoutBadge();
		invalidate();
	}
	
	/**
	 * Hide the existing badge count.
	 */
	public void hideBadge() {
		// Already hidden or hiding returns, so repeated calls don't restart the shrink.
		if(badgeState == AnimState.HIDDEN || badgeState == AnimState.ANIMATING_HIDE) return;
		
		badgeState = AnimState.ANIMATING_HIDE;
		
		// cancel existing animation
		if(animator != null) {
			animator.cancel();
			animator = null;
		}
		
		if(animationEnabled) {
			// Shrinks from full scale to 0 over 300 ms; onDraw reads the value each frame, so 0.5
			// draws the badge at half size around its centre.
			ValueAnimator shrinkAnim = ValueAnimator.ofFloat(1f, 0f);
			this.animator = shrinkAnim;
			
			shrinkAnim.addUpdateListener(new ValueUpdateListener(this));
			shrinkAnim.addListener(new AnimatorEndListener() {
				@Override
				public void onAnimationEnd(Animator animator) {
					// Ignores the end of an animator that has since been replaced or cleared.
					if(animator != NavIconButton.this.animator) return;
					
					NavIconButton.this.animator = null;
					badgeState = AnimState.HIDDEN;
				}
			});
			shrinkAnim.setInterpolator(EaseInterpolators.BADGE_SCALE_INTERPOLATOR);
			shrinkAnim.setDuration(300);
			shrinkAnim.start();
		} else {
			// Without animation the badge disappears on the next draw.
			badgeState = AnimState.HIDDEN;
			invalidate();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		layoutBadge();
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		
		navIcon.setState(getDrawableState());
		layoutBadge();
	}
	
	private void layoutBadge() {
		if(badge == null) return;
		
		// update badge state
		badge.setState(getDrawableState());
		
		// set position
		int top = (int)(getHeight()/2f - getDrawable().getIntrinsicHeight()/2f + DensityUtils.dpToPx(6.25f));
		int right = (int)(getWidth()/2f + getDrawable().getIntrinsicWidth()/2f + DensityUtils.dpToPx(5.66f));
		badge.setPosition(right-badge.getIntrinsicWidth(), top);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// don't draw the badge if there is none or it isn't showing
		if(badge != null && badgeState != AnimState.HIDDEN) {
			// draw badge animation
			if(animator != null) {
				canvas.save();
				float value = (Float) animator.getAnimatedValue();
				canvas.scale(value, value, badge.getBounds().exactCenterX(), badge.getBounds().exactCenterY());
			}
			
			// scale badge size
			canvas.save();
			// Scaling around the badge's top-right corner keeps that corner where layoutBadge put
			// it while the size changes.
			float badgeS = (float)badgeBaseSize/badge.baseSize;
			canvas.scale(badgeS, badgeS, badge.getBounds().right, badge.getBounds().top);
			badge.draw(canvas);
			canvas.restore();
			
			// Restores the extra save made for the animation scale, keeping saves and restores
			// paired.
			if(animator != null) {
				canvas.restore();
			}
		}
	}
	
	public MorphIconDrawable getNavIcon() {
		return navIcon;
	}
	
	
	@Override
	public void onAnimationStart(Animator animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
	
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
	
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {
	
	}
}
