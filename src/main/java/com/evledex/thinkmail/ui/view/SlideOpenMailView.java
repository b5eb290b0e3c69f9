/*
 * Shows a compose button near the bottom-right corner that opens two mail choices when pressed and
 * dragged. onLayout measures every child, stacks them all on the button's centre and works out the
 * hit boxes of two slots: one to the left of the button and one above it. A press on the button is
 * caught in onInterceptTouchEvent, which starts tracking and slides both icons out. onTouchEvent
 * then moves a ring after the finger and highlights the slot under it. On release it posts message
 * 301 or 300 to the handler given to setMainHandler and slides the icons back.
 */
package com.evledex.thinkmail.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evledex.thinkmail.R;

@SuppressLint("NewApi")
@TargetApi(11)
public class SlideOpenMailView extends ViewGroup {
	
	/**
	 * Receives message 301 or 300 when a gesture ends over a slot, so setMainHandler must be
	 * called before such a gesture ends.
	 */
	private Handler mainHandler = null;
	/**
	 * True from a press that lands on the compose button until the next up or cancel; while true,
	 * onTouchEvent consumes the events itself.
	 */
	private boolean mTracking = false;
	private ImageView mCenterRing;		//点击时的光环
	private FloatingActionButton mCenterView;	//中间按钮	
	private ImageView mRegularView,mVideoView;		
	private ImageView mVideoMailRingView ,mRegularMailRingView;
	/**
	 * Bounds of the compose button, rebuilt on each changed layout; a press must fall inside them
	 * to start tracking.
	 */
	private Rect mCenterViewRect;
	/**
	 * Hit boxes of the regular-mail slot left of the button and the audio-video slot above it;
	 * they are the same boxes the icons are laid out in when the slide-out ends.
	 */
	private Rect regularRect,videoRect;
	/**
	 * Centre of the compose button in this view's coordinates; every child is placed relative to
	 * it.
	 */
	private int centerX,centerY;
	private int mWidth,mScreenHalfWidth;
	private int mCenterViewWidth,mCenterViewHeight,mCenterViewHalfWidth,mCenterViewHalfHeight;
	private int mRegularViewHalfWidth,mRegularViewHalfHeight,mRegularViewWidth;
	private int mVideoViewHalfWidth,mVideoViewHalfHeight,mVideoViewHeight;
	private int mMailRingViewHalfHeight,mMailRingViewHalfWidth;
	private int mCenterRingViewHeight,mCenterRingViewWidth;
	private AlphaAnimation alpha;
	private TranslateAnimation animation;
	/**
	 * Last position of the current gesture (the press, then each move), which the release and
	 * cancel triggers read.
	 */
	private float mx,my;
	private Context mContext;
	
	/**
	 * Where an animation end listener last laid out the icons: inCenter when they are stacked
	 * under the button, inOut when they are in their slots. A release before the 150 ms slide-out
	 * ends leaves inOut false, so no return animation runs and the icons are already in their
	 * slots at the next press.
	 */
	private boolean inCenter=true,inOut=false;
	
	public SlideOpenMailView(Context context, AttributeSet attrs) {
		super(context, attrs,0);
		this.mContext=context;
		initViews(context);
	}
	 	
	public FloatingActionButton getmCenterView() {
		return mCenterView;
	}

	public void setmCenterView(FloatingActionButton mCenterView) {
		this.mCenterView = mCenterView;
	}
	
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Geometry is recomputed only when the bounds change, and the children are measured before
        // the layout helpers read their sizes. The centre sits one button size in from the right
        // and bottom edges: with r = 1080 and a 168 px button, centerX is 912, which leaves half a
        // button of margin.
        if(changed) {
            mWidth=r;
            mScreenHalfWidth = mWidth >> 1;
            getViewMeasure();
            centerX=r-mCenterViewWidth;
            centerY=b-mCenterViewHeight;
            setChildViewLayout();
            setActivatedViewLayout();
            getChildViewRect();
            mCenterViewRect = new Rect(centerX-mCenterViewHalfWidth,centerY-mCenterViewHalfHeight,
            				centerX+mCenterViewHalfWidth,centerY+mCenterViewHalfHeight);
        }      
	}
	
	private void getViewMeasure(){
		// UNSPECIFIED specs let each child report its natural size instead of a size limited by
		// this view.
		mCenterRing.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mCenterRingViewWidth=mCenterRing.getMeasuredWidth();
		mCenterRingViewHeight=mCenterRing.getMeasuredHeight();
		
		mCenterView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mCenterViewWidth=mCenterView.getMeasuredWidth();
		mCenterViewHeight=mCenterView.getMeasuredHeight();
		mCenterViewHalfWidth=mCenterViewWidth>>1;
		mCenterViewHalfHeight=mCenterViewHeight>>1;
		
		mRegularView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mRegularViewHalfWidth=mRegularView.getMeasuredWidth()>>1;
		mRegularViewHalfHeight=mRegularView.getMeasuredHeight()>>1;
		mRegularViewWidth=mRegularView.getMeasuredWidth();
		
		mVideoView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mVideoViewHalfWidth=mVideoView.getMeasuredWidth()>>1;
		mVideoViewHalfHeight=mVideoView.getMeasuredHeight()>>1;
		mVideoViewHeight=mVideoView.getMeasuredHeight();
		
		mVideoMailRingView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Only the video ring is measured, because both rings use the same drawable, so these half
		// sizes also place the regular ring.
		mMailRingViewHalfWidth=mVideoMailRingView.getMeasuredWidth()>>1;
		mMailRingViewHalfHeight=mVideoMailRingView.getMeasuredHeight()>>1;
	}
	
	private void setActivatedViewLayout(){
		// The regular ring is centred on the regular slot, which spans from one to two icon widths
		// left of the button's left edge. It is widened on each side by ring half-width minus icon
		// half-width. Example: centerX 912, button half-width 84, icon width 96 and ring
		// half-width 60 give left 912-84-192-12 = 624 and right 912-84-96+12 = 744.
		mRegularMailRingView.layout(centerX-mCenterViewHalfWidth-mRegularViewWidth*2-(mMailRingViewHalfWidth-(mRegularViewWidth>>1)),
					 centerY-mMailRingViewHalfHeight,
					 centerX-mCenterViewHalfWidth-mRegularViewWidth+(mMailRingViewHalfWidth-(mRegularViewWidth>>1)), 
					 centerY+mMailRingViewHalfHeight);
		// The same rule applied vertically, around the slot one to two icon heights above the
		// button's top edge.
		mVideoMailRingView.layout(centerX-mMailRingViewHalfWidth, 
					centerY-mCenterViewHalfHeight-mVideoViewHeight*2-(mMailRingViewHalfHeight-mVideoViewHalfHeight), 
					centerX+mMailRingViewHalfWidth, 
					centerY-mCenterViewHalfHeight-mVideoViewHeight+(mMailRingViewHalfHeight-mVideoViewHalfHeight));
	}
		
	
   private void setChildViewLayout(){
		// Every view starts centred on the same point, so the two icons sit hidden under the
		// button until the slide-out moves them.
		mCenterView.layout(centerX-mCenterViewHalfWidth,centerY-mCenterViewHalfHeight,
				centerX + mCenterViewHalfWidth,centerY + mCenterViewHalfHeight);
		mCenterRing.layout(centerX-(mCenterRingViewWidth>>1),centerY-(mCenterRingViewHeight>>1),
                ((mCenterRingViewWidth>>1)+centerX), ((mCenterRingViewHeight>>1)+centerY));
		mRegularView.layout(centerX-mRegularViewHalfWidth, centerY-mRegularViewHalfHeight, 
				 (centerX+mRegularViewHalfWidth), (centerY+mRegularViewHalfHeight));
		mVideoView.layout(centerX-mVideoViewHalfWidth, centerY-mVideoViewHalfHeight, 
				 (centerX+mVideoViewHalfWidth), 	 (centerY+mVideoViewHalfHeight));
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, mCenterViewHeight);
		mCenterView.setLayoutParams(lp);
	}
	
   private void getChildViewRect(){
	   // The slot is one icon width wide, with a gap of one icon width from the button; with the
	   // numbers above it spans x 636 to 732.
	   regularRect=new Rect(centerX-mCenterViewHalfWidth-mRegularViewWidth*2, centerY-mRegularViewHalfHeight,
			   	centerX-mCenterViewHalfWidth-mRegularViewWidth, centerY+mRegularViewHalfHeight);
	   videoRect=new Rect(centerX-mVideoViewHalfWidth, centerY-mCenterViewHalfHeight-mVideoViewHeight*2,
			   	centerX+mVideoViewHalfWidth, centerY-mCenterViewHalfHeight-mVideoViewHeight);
   }
   
/**
 * Children are added in this order, and later children draw on top. The touch ring draws below the
 * button, and the slot rings draw above the icons. Only the compose button starts visible.
 */
private void initViews(Context context) {		
		mCenterRing = new ImageView(context);
        mCenterRing.setImageResource(R.drawable.round_compose);
        setViewsLayout(mCenterRing);
        mCenterRing.setVisibility(View.INVISIBLE);
        mCenterView = new FloatingActionButton(context);
        mCenterView.setBackgroundResource(R.drawable.icon_round_compose_pressed_new2);
        setViewsLayout(mCenterView);
        mCenterView.setVisibility(View.VISIBLE);
        mRegularView = new ImageView(context);
        mRegularView.setImageResource(R.drawable.icon_regular_mail);
        setViewsLayout(mRegularView);
        mRegularView.setVisibility(View.INVISIBLE);
        mVideoView = new ImageView(context);
        mVideoView.setImageResource(R.drawable.icon_audio_video_mai);
        setViewsLayout(mVideoView);
        mVideoView.setVisibility(View.INVISIBLE);
        mVideoMailRingView = new ImageView(context);
        setLightDrawable(mVideoMailRingView);
        setViewsLayout(mVideoMailRingView);
        mVideoMailRingView.setVisibility(View.INVISIBLE);
        mRegularMailRingView = new ImageView(context);
        setLightDrawable(mRegularMailRingView);
        setViewsLayout(mRegularMailRingView);
        mRegularMailRingView.setVisibility(View.INVISIBLE);
    }
	
	private void setLightDrawable(ImageView img){
        img.setImageResource(R.drawable.round_audio);        
	}
	
	private void setViewsLayout(ImageView image){
        // Centre scaling keeps each drawable at its own size, which matches the unspecified
        // measuring in getViewMeasure.
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(image);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// Only ACTION_DOWN is examined. Returning true sends this press and the rest of the
		// gesture to this view's onTouchEvent instead of to the children.
		final int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:{
			if (mCenterViewRect.contains((int) x, (int) y) && mCenterView.mVisible) {
				mTracking = true;
				mx=x;my=y;
				mVideoView.setVisibility(View.VISIBLE);
				mRegularView.setVisibility(View.VISIBLE);
				if (inCenter){
					// The slide-out runs only while the icons are stacked at the centre. The
					// regular icon moves left by its half-width plus the button half-width plus
					// one icon width: 48 + 84 + 96 = 228, and 912 - 228 = 684, the middle of
					// 636..732. The video icon's upward distance uses the button's half-width, so
					// it reaches the slot centre when the button's width equals its height.
					mRegularView.startAnimation(animTranslateOut(0, -(mRegularViewHalfWidth+  mCenterViewHalfWidth+mRegularViewWidth), 0,0, mRegularView, 150));
					mVideoView.startAnimation(animTranslateOut(0, 0, 0, -(mVideoViewHalfHeight+  mCenterViewHalfWidth+mVideoViewHeight), mVideoView, 150));	
				}
				handled = true;

			}
		}
			
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTracking) {
			final int action = event.getAction();
			float nx = event.getX();
			float ny = event.getY();
			switch (action) {
				case MotionEvent.ACTION_DOWN:{			    
					// The press arrives here because the intercept returned true, and ancestors
					// are then asked not to take over the drag.
					requestDisallowInterceptTouchEvent(true);					 
					break;
				}
				case MotionEvent.ACTION_MOVE:{
					setTargetViewVisible(nx, ny);
					handleMoveView(nx, ny);	
					break;
				}
				case MotionEvent.ACTION_CANCEL:{
					// A cancel still dispatches for the last stored position and puts the ring
					// back, but it leaves the icons where they are.
					mTracking = false;
					doTriggerEvent(mx,my);	
					resetMoveView();
					break;
				}
				case MotionEvent.ACTION_UP:{
					mTracking = false;
					// The trigger uses this gesture's last position stored in mx and my (the press,
					// or the last ACTION_MOVE), not this up event's coordinates.
					doTriggerEvent(mx, my);
					// The return animation runs only after the slide-out has finished and laid the
					// icons in their slots; it uses the same distances with the sign flipped.
					if (inOut){
					mRegularView.startAnimation(animTranslateInt(0, +(mRegularViewHalfWidth+  mCenterViewHalfWidth+mRegularViewWidth) , 0, 0, mRegularView, 200));
					mVideoView.startAnimation(animTranslateInt(0, 0, 0,(mVideoViewHalfHeight+  mCenterViewHalfWidth+mVideoViewHeight), mVideoView, 200));
					}
				    // The icons and rings are hidden straight after the return animation is
				    // started.
				    mVideoView.setVisibility(View.INVISIBLE);
				    mRegularView.setVisibility(View.INVISIBLE);
				    setLightInvisible();
					resetMoveView();
					mCenterRing.setVisibility(View.INVISIBLE);
					break;
				}
			}			 
		}
		// Every event is consumed while tracking. An up or cancel has already cleared mTracking,
		// so that event goes to the default handling.
		return mTracking || super.onTouchEvent(event);		 	
	}
	private float dist2(float dx, float dy) {
        return dx*dx + dy*dy;
    }
	
	
	 
	/**
	 * Stores the position for the release and moves the touch ring. While the finger is on the
	 * button, the ring is centred on the button; elsewhere it is centred under the finger. setX
	 * and setY shift the ring from its laid-out place without a new layout pass.
	 */
	private void handleMoveView(float x, float y){
        final int mHalfCenterViewWidth = mCenterViewHalfWidth;
        final int mCenterViewRing = mCenterViewWidth + mHalfCenterViewWidth ;
        
        
        int tempX = (int) x;
        mx=x;my=y;
        if ( mCenterViewRect.contains(tempX, (int)y) ) {//圆形变化
                // + binds tighter than >>, so this is the button's midpoint minus half the ring
                // width.
                mCenterRing.setX((mCenterView.getLeft() + mCenterView.getRight() >> 1) - (mCenterRing.getWidth() >> 1));
                mCenterRing.setY((mCenterView.getTop() + mCenterView.getBottom() >> 1 ) - (mCenterRing.getHeight() >> 1));
        } else {
                mCenterRing.setX(tempX - (mCenterRing.getWidth() >> 1));
                mCenterRing.setY((int)y - (mCenterRing.getHeight() >> 1));	
        }
        ShowLightView(x,y);        
        invalidate();   
        
	}
	
	/**
	 * Regular mail is checked first, so a point inside both boxes sends 301; a point outside both
	 * sends nothing.
	 */
	private void doTriggerEvent(float x, float y){		 
		 
		 if (regularRect.contains((int) x , (int) y)){//写邮件,处理点击事件
				mainHandler.obtainMessage(301).sendToTarget();
			}else if (videoRect.contains((int) x  ,(int) y )  ){//音视频邮件,处理点击事件
				mainHandler.obtainMessage(300).sendToTarget();
			}
	 }
	 
	/**
	 * Over a slot, the slot's ring is shown, the touch ring is hidden and the icon switches to its
	 * pressed drawable. Elsewhere, both slot rings are hidden and the touch ring is shown again.
	 */
	private void ShowLightView(float x, float y){
	          if ( regularRect.contains((int) x  ,(int) y   ) ) {
	        	  mRegularView.setImageResource(R.drawable.icon_regular_mail_pressed);
                  setLightVisible(mRegularMailRingView);
	          }else if ( videoRect.contains((int) x  , (int) y   ))  {
	        	  setLightVisible(mVideoMailRingView);
	        	  mVideoView.setImageResource(R.drawable.icon_audio_video_mai_pressed);	            
	          }else{
                 setLightInvisible();
	          }
	}
	private void setLightVisible(ImageView view){
	        view.setVisibility(View.VISIBLE);
	        mCenterRing.setVisibility(View.INVISIBLE);
	}
	private void setLightInvisible(){
        final View[] mActivatedViews = new View[]{mRegularMailRingView,mVideoMailRingView};
        for (View view : mActivatedViews ){
                view.setVisibility(View.INVISIBLE);
        }
        mCenterRing.setVisibility(View.VISIBLE);
	}
	private void setTargetViewInvisible(ImageView img){
	        img.setVisibility(View.INVISIBLE);
	}
	
	private void setTargetViewVisible(float x, float y){
	        double dis = Math.sqrt(dist2(x - mScreenHalfWidth, y - (mCenterView.getTop() + mCenterViewHalfWidth )));
	        if ( dis > mCenterRingViewHeight / 4 ){
	        }
	}
	private void resetMoveView(){
	        // Moves the ring horizontally to the middle of the view's width. Vertically it goes to
	        // its laid-out top, shifted by half the difference between the ring's width and
	        // height; for a square ring that is exactly the laid-out top.
	        mCenterRing.setX((mWidth >>1) - (mCenterRingViewWidth >> 1));
	        mCenterRing.setY(mCenterRing.getTop()+(mCenterRingViewWidth >> 1) - (mCenterRingViewHeight >>1 ));
	}
	
	public void setMainHandler(Handler handler){
		this.mainHandler=handler;
	}
 
     /**
      * Runs when an animation on this whole view ends; the fade is dropped and taken off the ring.
      */
     @Override
     protected void onAnimationEnd() {
             super.onAnimationEnd();
             if (alpha != null ) {
                     alpha = null;
             }
              mCenterRing.setAnimation(null);
     }
     
     @Override
     protected void onAnimationStart() {
             // When an animation on this view itself starts, the touch ring is shown and fades in
             // from 0 to 1 each second, repeating until onAnimationEnd. The AlphaAnimation is
             // built once and reused while it is kept.
             super.onAnimationStart();
             mCenterRing.setVisibility(View.VISIBLE);
             if (alpha == null){
                     alpha = new AlphaAnimation(0f, 1f);
                     alpha.setDuration(1000);
             }
             alpha.setRepeatCount(Animation.INFINITE);
              mCenterRing.startAnimation(alpha);
     }
     
	//动画实现
	protected Animation animTranslateOut(float fromXDelta,float toXDelta,float fromYDelta,float toYDelta,final ImageView button,long durationMillis){
	        // Each call overwrites the shared animation field, so the field holds only the latest
	        // animation. Fill-after keeps the moved position on screen until the end listener lays
	        // the icon out for real.
	        animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
	        animation.setDuration(durationMillis);
	        animation.setInterpolator(new AccelerateInterpolator());
	        animation.setFillAfter(true);
	        button.setAnimation(animation);
	        animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {                	
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }  
                @Override
                public void onAnimationEnd(Animation animation) {                    	
	                // Both icons are laid out at their slot boxes and the animation is cleared.
	                // Without clearing, the kept translation would be added to the new layout and
	                // push the icons twice as far. Both slide animations run this listener, so the
	                // same layout is simply repeated.
	                inCenter=false;	 inOut=true;             
	                mRegularView.layout(centerX - mCenterViewHalfWidth-mRegularViewWidth*2, centerY-mRegularViewHalfHeight,
   					 (centerX - mCenterViewHalfWidth - mRegularViewWidth ) , (centerY+mRegularViewHalfHeight));
                mVideoView.layout(centerX-mVideoViewHalfWidth,centerY - mCenterViewHalfHeight-mVideoViewHeight*2, 
                					 (centerX+mVideoViewHalfWidth),(centerY - mCenterViewHalfHeight-mVideoViewHeight) );
                button.clearAnimation();
                invalidate();
                }
	        });  
		 return animation;
	}

   protected Animation animTranslateInt(float fromXDelta,float toXDelta,float fromYDelta,float toYDelta,final ImageView button,long durationMillis){
	 	        animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
	 	        animation.setDuration(durationMillis);
	 	        animation.setInterpolator(new AccelerateInterpolator());
	 	        animation.setFillAfter(true);
	 	        button.setAnimation(animation);
	        animation.setAnimationListener(new Animation.AnimationListener() {
	        	
	        	@Override
                public void onAnimationStart(Animation animation) {         	
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                	// Mirrors the slide-out end: the icons are laid back at the centre, and the
                	// translation is cleared so it is not applied twice.
                	inCenter=true;	 	inOut=false;
                	mRegularView.layout(centerX-mRegularViewHalfWidth,centerY-mRegularViewHalfHeight, 
   					 (centerX+mRegularViewHalfWidth) , (centerY+mRegularViewHalfHeight));
                	mVideoView.layout(centerX-mVideoViewHalfWidth, centerY - mVideoViewHalfHeight, 
                        					   (centerX+mVideoViewHalfWidth), (centerY+mVideoViewHalfHeight) );
                    button.clearAnimation();
                    invalidate();   
                    
                }	       
             });        
		 return animation;    
	 }         


}
