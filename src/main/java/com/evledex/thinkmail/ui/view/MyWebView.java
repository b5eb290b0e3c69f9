/*
 * Shows one mail message in a WebView, tracks whether its page has finished loading, and turns raw
 * touches into callbacks for double tap, two-finger spreading and a rightward swipe. startLoad
 * asks the messaging controller to fetch the message for display. shouldLoad lets callers skip
 * reloading a message already shown in full. The WebViewClient installed in init cancels link
 * navigation and updates hasLoadFinish around each page load. Every touch reaches a
 * GestureDetector first, and its double-tap callback sets a flag that onTouchEvent reads during
 * the same event to decide whether the WebView's own handling runs.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Message;

public class MyWebView extends WebView{

	private Message mMessage;
	private OnLoadListener mOnLoadListener;
	/**
	 * Set false in onPageStarted and true in onPageFinished; exposed through isLoadFinish.
	 */
	boolean hasLoadFinish = false;
	private GestureDetector mGestureDetector;
	private MyGustureListener mMyGustureListener;


	private enum MODE{													//用于标识模式
		NONE,DRAG,ZOOM;
	}
	/**
	 * ACTION_DOWN sets DRAG and a second finger more than 10 px away sets ZOOM; only ZOOM lets
	 * move events trigger the scale callback.
	 */
	private MODE mode = MODE.NONE;								//初始状态
	
	/**
	 * 记录上次双指距离
	 */
	float oriDis;
	
	
	public MyWebView(Context context) {
		super(context);
		// Every constructor calls init, so the client and gesture detector exist however the view
		// is created.
		init();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public boolean isLoadFinish(){
		return hasLoadFinish;
	}
	
	public Message getMessage() {
		return mMessage;
	}

	public void setMessage(Message mMessage) {
		this.mMessage = mMessage;
	}

	/**
	 * Returns false only when the stored message is fully downloaded and the new one has a null
	 * uid or the same uid. For example, with uid 42 shown in full, passing uid 42 gives false,
	 * while passing uid 43 stores a clone of it and gives true. With no stored message, or one not
	 * fully downloaded, it always stores a clone and returns true.
	 */
	public boolean shouldLoad(Message message) {
		boolean shouldLoad;
		if (mMessage != null && mMessage.isSet(Flag.X_DOWNLOADED_FULL)) {
			if (message.getUid() != null && !message.getUid().equals(mMessage.getUid())) {
				mMessage = message.clone();
				shouldLoad = true;
			} else {
				shouldLoad = false;
			}
		} else {
			mMessage = message.clone();
			shouldLoad = true;
		}
		return shouldLoad;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void init(){
		// Must be installed before any load, so page start and finish update hasLoadFinish and
		// reach mOnLoadListener.
		setWebViewClient(mWebViewClient);
		
		mMyGustureListener = new MyGustureListener();
		mGestureDetector = new GestureDetector(getContext(), mMyGustureListener);
	}
	
	
	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from following any link, and nothing here handles
			// the URL instead.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The flag is set before the listener runs, so a listener calling isLoadFinish sees
			// true.
			hasLoadFinish = true;
			super.onPageFinished(view, url);
			Log.e("test", "onPageFinished---"+url);
			if(mOnLoadListener != null){
				mOnLoadListener.onPageFinished();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			hasLoadFinish = false;
			super.onPageStarted(view, url, favicon);
			Log.e("test", "onPageStarted---"+url);
			if(mOnLoadListener != null){
				mOnLoadListener.onPageStarted();
			}
		}
		
	};
	
	
	/**
	 * The message and its folder must be non-null, because the folder name and uid are read here.
	 * The fetched content is delivered to messagingListener, while page start and finish events go
	 * to the stored OnLoadListener.
	 */
	public void startLoad(Account account,Message message,OnLoadListener listener,MessagingListener messagingListener){
		this.mOnLoadListener = listener;
		this.mMessage = message;

		IMessagingControllerFactory.create(account, ThinkMailSDKManager.instance.getApplication())
				.loadMessageForView(account, mMessage.getFolder().getName(), mMessage.getUid(), messagingListener);
	}
	
	public static interface OnLoadListener{
		public void onPageFinished();
		public void onPageStarted();
	}

	/**多点触控判断变量*/
	long lastUpTime;
	long thisDownTime;
	long thisUpTime;
	boolean isStartDouble;
	MotionEvent lastMultiMoveEvent;
	MotionEvent thisMultiMoveEvent;
	
	float downX;
	boolean shouldTrigleScale = false;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming every event keeps all touches in this view's onTouchEvent rather than in any
		// child view.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		// The detector runs first so onDoubleTap can set isDoubleClick before the result is chosen
		// below.
		mGestureDetector.onTouchEvent(ev);
		// Masking removes the pointer index, so POINTER_DOWN and POINTER_UP match whichever finger
		// caused them.
		int ac = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (ac) {
		case MotionEvent.ACTION_DOWN: {
			// 将ScrollY加1后再恢复原值
			int temp_Y = getScrollY();
			scrollTo(getScrollX(), getScrollY() + 1);
			scrollTo(getScrollX(), temp_Y);

			// Each new gesture starts in DRAG with the scale flag cleared, and records the down x
			// used by the swipe check.
			mode = MODE.DRAG;
			thisDownTime = System.currentTimeMillis();
			downX = ev.getX();
			shouldTrigleScale = false;
			break;
		}
	
		case MotionEvent.ACTION_POINTER_DOWN:{
			// For example, fingers at (0,0) and (6,8) measure exactly 10 and stay in DRAG, while
			// fingers 30 px apart switch to ZOOM.
			oriDis = distance(ev);
			if(oriDis > 10f){
				mode = MODE.ZOOM;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if(ev.getPointerCount()>=2 && mode == MODE.ZOOM){
				float newDist = distance(ev);
		        // Compared with the distance at the second finger's down. For example, starting at
		        // 100 and now at 120 sets the flag and fires the callback on this and every later
		        // move that stays above 100; moving back to 90 clears it.
		        if (newDist  > oriDis){
		        		shouldTrigleScale = true;
		        	}else{
		        		shouldTrigleScale = false;
		        }
				
				if(shouldTrigleScale && mOnMyTrigleScaleListener != null){
					mOnMyTrigleScaleListener.onTrigleScale();
				}
			}else{
				shouldTrigleScale = false;
				// Fires on every move event while the finger is more than 30 px right of its down
				// point, not once per gesture.
				if(ev.getX()-downX > 30 && mOnBackDragListener != null){
					mOnBackDragListener.onBack();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_UP:{
			
			break;
		}
		case MotionEvent.ACTION_CANCEL:{
			break;
		}
		default:{
			break;
		}
		}
		// The event is consumed without the WebView's own handling when two or more fingers are
		// down, when spreading, or when a double tap was just detected. The flag is cleared on
		// every event, so a double tap withholds only the event it was set on.
		if(ev.getPointerCount()>=2 || shouldTrigleScale || isDoubleClick){
			result = true;
			isDoubleClick = false;
		}else{
			isDoubleClick = false;
			result = super.onTouchEvent(ev);
		}
		return result;
	}
	
	/**
	 * 计算两指间的距离
	 * @param event
	 * @return
	 */
	private float distance(MotionEvent event) {
		float dist = 0;
		// With one pointer this returns 0, which never passes the 10 px ZOOM threshold.
		if(event.getPointerCount() >= 2){
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			dist = FloatMath.sqrt(x * x + y * y);
		}

		return dist;
	}
	
	/**
	 * 计算两指间的中点
	 * @param event
	 * @return
	 */
	private PointF middle(MotionEvent event){
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		
		return new PointF(x/2, y/2);
	}
	
	
	OnMyClickListener mOnMyClickListener;
	OnMyDoubleClickListener mOnMyDoubleClickListener;
	OnMyTrigleScaleListener mOnMyTrigleScaleListener;
	OnBackDragListener mOnBackDragListener;
	private boolean isDoubleClick;
	
	public static interface OnMyClickListener{
		public void onClick();
	}
	
	public static interface OnMyDoubleClickListener{
		public void onDoubleClick();
	}
	
	public static interface OnMyTrigleScaleListener{
		public void onTrigleScale();
	}
	public static interface OnBackDragListener{
		public void onBack();
	}
	
	/**
	 * @return the mOnMyClickListener
	 */
	public OnMyClickListener getOnMyClickListener() {
		return mOnMyClickListener;
	}

	/**
	 * @param mOnMyClickListener the mOnMyClickListener to set
	 */
	public void setOnMyClickListener(OnMyClickListener mOnMyClickListener) {
		this.mOnMyClickListener = mOnMyClickListener;
	}

	/**
	 * @return the mOnMyDoubleClickListener
	 */
	public OnMyDoubleClickListener getOnMyDoubleClickListener() {
		return mOnMyDoubleClickListener;
	}

	/**
	 * @param mOnMyDoubleClickListener the mOnMyDoubleClickListener to set
	 */
	public void setOnMyDoubleClickListener(
			OnMyDoubleClickListener mOnMyDoubleClickListener) {
		this.mOnMyDoubleClickListener = mOnMyDoubleClickListener;
	}

	/**
	 * @return the mOnMyTrigleScaleListener
	 */
	public OnMyTrigleScaleListener getOnMyTrigleScaleListener() {
		return mOnMyTrigleScaleListener;
	}

	/**
	 * @param mOnMyTrigleScaleListener the mOnMyTrigleScaleListener to set
	 */
	public void setOnMyTrigleScaleListener(
			OnMyTrigleScaleListener mOnMyTrigleScaleListener) {
		this.mOnMyTrigleScaleListener = mOnMyTrigleScaleListener;
	}
	
	/**
	 * @return the mOnBackDragListener
	 */
	public OnBackDragListener getOnBackDragListener() {
		return mOnBackDragListener;
	}

	/**
	 * @param onBackDragListener the mOnBackDragListener to set
	 */
	public void setOnBackDragListener(OnBackDragListener onBackDragListener) {
		this.mOnBackDragListener = onBackDragListener;
	}

	/**
	 * Only onDoubleTap adds behavior; every other override keeps the default result.
	 */
	class MyGustureListener extends GestureDetector.SimpleOnGestureListener{
		//**************单击*****只在ACTION_UP后回调一次***********************
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
		//**************长按*****************
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
		//**************Up*****用于判断单击事件*************************
		@Override
		public boolean onSingleTapUp(MotionEvent e) {								
			Log.e("test", "onSingleTapUp");
			return super.onSingleTapUp(e);
		}
		//**************下*****所有单击双击类动作都会回调*************
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
		//**************--*****迅速滑动*************
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		//**************单击*****************
		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}
		//**************--*****滚动*************
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		//**************双击**************
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.e("test", "onDoubleTap");
				if(mOnMyDoubleClickListener != null){
					// Set only when a listener exists, so without one a double-tap event still
					// reaches the WebView.
					isDoubleClick = true;
					mOnMyDoubleClickListener.onDoubleClick();
				}
			return super.onDoubleTap(e);
		}
		
		//**************双击-down到up全过程************
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}
	}

	private OnLayoutChangeListener onLayoutChangeListener;
	public static interface OnLayoutChangeListener{
		public void onLayoutChange(WebView webView,boolean changed);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Called on every layout pass; changed reports whether size or position moved.
		if(onLayoutChangeListener != null){
			onLayoutChangeListener.onLayoutChange(this,changed);
		}

	}
	
	public void setOnLayoutChangeListener(OnLayoutChangeListener onLayoutChangeListener){
		this.onLayoutChangeListener = onLayoutChangeListener;
	}


}
