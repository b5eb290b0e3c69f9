/*
 * Plays the intro of the first welcome page as one chain of view reveals and animations, then lets
 * the user tap through to the second page. onStart launches a background thread that posts a
 * message naming an edge every 30 ms. updateImgHandler reveals the next numbered image on that
 * edge and raises the edge's done flag, and the thread moves on to the next edge once it sees that
 * flag. After the ninth bottom image the handler calls startPageAnimations, and from then on each
 * stage is started by the previous animation's listener or by a delayed Handler post. The counters
 * and flags are shared between the two threads and never reset, so the sequence plays once per
 * fragment instance.
 */
package com.evledex.thinkmail.ui.setup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evledex.thinkmail.R;

/**欢迎界面的第一页
 *
 */
public class FirstPageFragment extends Fragment {
	/**
	 * Message codes that tell updateImgHandler which edge to advance; the switch only needs them
	 * to be distinct from each other.
	 */
	private static final int LEFT_FRAME_IMG = 65936;
	private static final int TOP_FRAME_IMG = 65937;
	private static final int RIGHT_FRAME_IMG = 65938;
	private static final int BOTTOM_FRAME_IMG = 65939;
	/**
	 * Root inflated in onCreateView. The handler looks up every edge image through it on each
	 * message, so it has to be set before the thread started in onStart sends its first message.
	 */
	private View view;
	private ImageView imgIcon;
	private ImageView firstPage_bg_two, firstPage_address_bg, firstPage_netpan_bg, firstPage_calendar_bg,
			firstPage_next_bottom, bottom_hand, twobg_center_hand, firstpage_top_hand, firstpage_parent_bg,
			firstpage_mult_enter;
	/**
	 * Kept in fields because each one is created and started inside a listener callback rather
	 * than up front.
	 */
	private Animation firstPageBgEnterAnimation;
	private Animation firstpagebg_oneAnimation;
	private Animation firstpagebg_twoAnimation;
	/**
	 * Done flags, written only by updateImgHandler and polled by the background loop to choose the
	 * next edge message. Once all four are true the loop exits, and a thread started by a later
	 * onStart exits at once.
	 */
	private boolean leftFrameCanvasFrameOver = false;// 左边竖线图片已完全加载完成
	private boolean topFrameCanvasFrameOver = false;// 上边竖线图片已完全加载完成
	private boolean rightFrameCanvasFrameOver = false;// 右边竖线图片已完全加载完成
	private boolean bottomFrameCanvasFrameOver = false;// 下边竖线图片已完全加载完成
	/**
	 * Per-edge counters holding the number of the next image to reveal, starting at 1, so the
	 * value minus one is how many images on that edge are already visible; values past an edge's
	 * last branch are ignored.
	 */
	private int leftImageFrameVisiCount = 1;
	private int topImageFrameVisiCount = 1;
	private int rightImageFrameVisiCount = 1;
	private int bottomImageFrameVisiCount = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view to
		// container itself.
		view = inflater.inflate(R.layout.first_page_layout, container, false);
		imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
		firstPage_bg_two = (ImageView) view.findViewById(R.id.firstPage_bg_two);
		firstPage_address_bg = (ImageView) view.findViewById(R.id.firstPage_address_bg);
		firstPage_netpan_bg = (ImageView) view.findViewById(R.id.firstPage_netpan_bg);
		firstPage_calendar_bg = (ImageView) view.findViewById(R.id.firstPage_calendar_bg);
		firstPage_next_bottom = (ImageView) view.findViewById(R.id.firstPage_next_bottom);
		// The button is made visible by firstPageBgOneListener2 when the icon's second animation
		// ends.
		firstPage_next_bottom.setOnClickListener(firstPageNextBottomListener);
		bottom_hand = (ImageView) view.findViewById(R.id.bottom_hand);
		twobg_center_hand = (ImageView) view.findViewById(R.id.twobg_center_hand);
		firstpage_top_hand = (ImageView) view.findViewById(R.id.firstpage_top_hand);
		firstpage_parent_bg = (ImageView) view.findViewById(R.id.firstpage_parent_bg);
		firstpage_mult_enter = (ImageView) view.findViewById(R.id.firstpage_mult_enter);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the whole intro. The thread only sleeps and posts messages, and every view change
		// happens in updateImgHandler. At least 30 ms per message, with 13 left, 9 top, 13 right
		// and 9 bottom messages needed, gives at least 44 × 30 = 1320 ms before
		// startPageAnimations runs.
		new Thread(new leftImageStartThread()).start();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 背景的第一个动画的监听器
	 */
	Animation.AnimationListener richMailBgTransToRightListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// The end of the icon's entry fade fans out into three parallel branches: the icon's
		// second animation, the bottom hand slide, and the second background sequence.
		@Override
		public void onAnimationEnd(Animation animation) {
			// This animation's end listener reveals the next button.
			firstpagebg_oneAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.firstpagebg_one_translate_right_left);
			firstpagebg_oneAnimation.setAnimationListener(firstPageBgOneListener2);
			imgIcon.startAnimation(firstpagebg_oneAnimation);
			/**
			 * 显示底部手机背景
			 */
			Animation firstpage_bottom_handAni = AnimationUtils.loadAnimation(getActivity(),
					R.anim.firstpagebg_bottom_hand_translate_left_to_right);
			// Visible only while its slide runs, because firstpage_bottom_handAniListener hides it
			// again at the end.
			bottom_hand.setVisibility(View.VISIBLE);
			firstpage_bottom_handAni.setAnimationListener(firstpage_bottom_handAniListener);
			bottom_hand.startAnimation(firstpage_bottom_handAni);
			/**
			 * 显示第二页的背景图
			 */
			startBgTwoAnimation();
		}
	};

	/**
	 * 欢迎第二页网盘，日历等背景图出现的动画的监听器
	 */
	Animation.AnimationListener firstPageBg_TwoListener = new Animation.AnimationListener() {

		// Each reveal is timed from the start of the second background's slide rather than
		// chained: address at 2000 ms, netpan at 2500 ms, calendar at 3000 ms. Adding the 2000 ms
		// delay in startBgTwoAnimation, the calendar appears about 5000 ms after the icon's entry
		// fade ends.
		@Override
		public void onAnimationStart(Animation animation) {
			/**
			 * 2秒以后出现通讯录背景
			 */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The delayed post can run after the fragment has left its activity, and
					// loadAnimation needs that activity as context, so in that case the reveal is
					// skipped.
					if (getActivity() == null) return;
					firstPage_address_bg.setVisibility(View.VISIBLE);
					Animation ani = AnimationUtils
							.loadAnimation(getActivity(), R.anim.firstpage_left_address_bg_scalate);
					firstPage_address_bg.startAnimation(ani);
				}
			}, 2000);
			/**
			 * 2.5秒以后出现网盘背景
			 */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) return;
					firstPage_netpan_bg.setVisibility(View.VISIBLE);
					Animation ani = AnimationUtils
							.loadAnimation(getActivity(), R.anim.firstpage_left_address_bg_scalate);
					firstPage_netpan_bg.startAnimation(ani);
				}
			}, 2500);
			/**
			 * 3秒以后出现日历背景
			 */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) return;
					firstPage_calendar_bg.setVisibility(View.VISIBLE);
					Animation ani = AnimationUtils.loadAnimation(getActivity(),
							R.anim.firstpage_left_address_bg_scalate);
					// Only the last of the three reveals carries a listener, so the top hand step
					// waits for the calendar's scale animation to finish.
					ani.setAnimationListener(firstPage_calendar_AniListener);
					firstPage_calendar_bg.startAnimation(ani);
				}
			}, 3000);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};
	/**
	 * 下一步按钮出现的动画的监听器
	 */
	Animation.AnimationListener firstPageBgOneListener2 = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			/**
			 * 下一步按钮
			 */
			firstPage_next_bottom.setVisibility(View.VISIBLE);
			Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.firstpage_next_bottom);
			firstPage_next_bottom.startAnimation(ani);
		}
	};

	/**
	 * 底部手机背景图的出现动画的监听器
	 */
	Animation.AnimationListener firstpage_bottom_handAniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The hand image is a passing overlay: it is hidden as soon as its slide ends.
			bottom_hand.setVisibility(View.GONE);
		}
	};
	/**
	 * 中间手机背景图的出现动画的监听器
	 */
	Animation.AnimationListener firstpage_center_handAniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The center hand is hidden as soon as its slide ends, the same way as the bottom
			// hand.
			twobg_center_hand.setVisibility(View.GONE);
		}
	};
	/**
	 * 最后日历图出现完毕时，显示手机背景并随后隐藏
	 */
	Animation.AnimationListener firstPage_calendar_AniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// 手机背景
			firstpage_top_hand.setVisibility(View.VISIBLE);
			// Shows the top hand for 1000 ms. These two runnables only change visibility and need
			// no context, so they run without the activity check used in the other delayed posts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					firstpage_top_hand.setVisibility(View.GONE);
				}
			}, 1000);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Hides firstpage_mult_enter 3000 ms after the calendar animation ends, which
					// is 2000 ms after the top hand disappears.
					firstpage_mult_enter.setVisibility(View.GONE);
				}
			}, 3000);
		}
	};
	/***
	 * 邮件从右向左动画的监听器
	 */
	Animation.AnimationListener email_ani_right_to_leftListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// Hides firstpage_mult_enter 1000 ms after the animation this listener is attached to
			// starts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					firstpage_mult_enter.setVisibility(View.GONE);
				}
			}, 1000);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};
	/**
	 * 下一步按钮的点击事件监听器
	 */
	View.OnClickListener firstPageNextBottomListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click acts only while WelcomeActivity.startWriteEmailClick is true. It clears
			// the flag first, so repeated taps replace the page only once until something sets the
			// flag again.
			if (WelcomeActivity.startWriteEmailClick) {
				WelcomeActivity.startWriteEmailClick = false;
				SecondPageFragment secondPageFragement = SecondPageFragment.newInstance();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Replaces whatever is in the firstPageFragemetn container with the second page,
				// using a fade transition.
				ft.replace(R.id.firstPageFragemetn, secondPageFragement);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		}
	};

	/**
	 * 启动背景2动画
	 */
	private void startBgTwoAnimation() {
		// Both backgrounds become visible immediately, but the second one starts moving only after
		// the 2000 ms delay below.
		firstPage_bg_two.setVisibility(View.VISIBLE);
		firstpage_parent_bg.setVisibility(View.VISIBLE);
		/**
		 * 给定时任务添加一个延迟，2秒以后再启动第二个背景图的动画。
		 */
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the step if the fragment has been detached during the delay, since
				// loadAnimation needs the activity as context.
				if (getActivity() == null) return;
				firstpagebg_twoAnimation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.firstpagebg_two_translate_right_left);
				// The onAnimationStart of firstPageBg_TwoListener schedules the address, netpan
				// and calendar reveals, so this slide begins that timeline.
				firstPage_bg_two.startAnimation(firstpagebg_twoAnimation);
				firstpagebg_twoAnimation.setAnimationListener(firstPageBg_TwoListener);
				/**
				 * 显示中部手机背景
				 */
				Animation firstpage_center_handAni = AnimationUtils.loadAnimation(getActivity(),
						R.anim.firstpagebg_bottom_hand_translate_left_to_right);
				// Reuses the bottom hand's slide resource; firstpage_center_handAniListener hides
				// the center hand when the slide ends.
				twobg_center_hand.setVisibility(View.VISIBLE);
				firstpage_center_handAni.setAnimationListener(firstpage_center_handAniListener);
				twobg_center_hand.setAnimation(firstpage_center_handAni);
			}
		}, 2000);
	}

	/**
	 * 开启欢迎第一页的图标出现动画
	 */
	private void startPageAnimations() {
		// Called from the handler after the last bottom image appears. If the fragment is no
		// longer attached, the icon sequence is skipped, because loadAnimation needs the activity.
		if (getActivity() == null) return;
		imgIcon.setVisibility(View.VISIBLE);
		firstPageBgEnterAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.firstpage_emailcontent_alpha);
		// The end of this fade starts everything that follows, through
		// richMailBgTransToRightListener.
		firstPageBgEnterAnimation.setAnimationListener(richMailBgTransToRightListener);
		imgIcon.startAnimation(firstPageBgEnterAnimation);

	}

	/**
	 * 依次显示左、上、右、下边框的竖线图片，直到全部显示完成。
	 */
	class leftImageStartThread implements Runnable {
		@Override
		public void run() {
			// Each pass picks the first edge whose flag is still false, so edges fill strictly
			// left, top, right, bottom. The flags are written on the handler's thread, and the
			// loop keeps sending messages for an edge until it observes that edge's flag.
			for (;;) {
				if (!leftFrameCanvasFrameOver) {// 左边竖线还没全部显示，则通知显示下一张
					try {
						// Sleeping before each send sets the 30 ms pace. An interrupt is printed
						// and skips only this send, and the next pass of the loop tries again.
						Thread.sleep(30);
						Message m = new Message();
						m.what = LEFT_FRAME_IMG;
						updateImgHandler.sendMessage(m);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (!topFrameCanvasFrameOver) {// 上边竖线还没全部显示，则通知显示下一张
					try {
						Thread.sleep(30);
						Message m = new Message();
						m.what = TOP_FRAME_IMG;
						updateImgHandler.sendMessage(m);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (!rightFrameCanvasFrameOver) {// 右边竖线还没全部显示，则通知显示下一张
					try {
						Thread.sleep(30);
						Message m = new Message();
						m.what = RIGHT_FRAME_IMG;
						updateImgHandler.sendMessage(m);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (!bottomFrameCanvasFrameOver) {// 底部竖线还没全部显示，则通知显示下一张
					try {
						Thread.sleep(30);
						Message m = new Message();
						m.what = BOTTOM_FRAME_IMG;
						updateImgHandler.sendMessage(m);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else
					break;// 完成加载跳出循环
			}
		}
	}

	/**
	 * 主线程处理
	 */
	final Handler updateImgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LEFT_FRAME_IMG:// 如果是左边竖线的
				// Each left message reveals image number leftImageFrameVisiCount and advances the
				// counter. The done flag is set at 13, so the loop normally stops sending left
				// messages there. Images 14 and 15 appear only if more left messages were sent
				// before the loop saw the flag, and messages after 15 match no branch.
				if (leftImageFrameVisiCount == 1) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img1).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 2) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img2).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 3) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img3).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 4) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img4).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 5) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img5).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 6) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img6).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 7) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img7).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 8) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img8).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 9) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img9).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 10) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img10).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 11) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img11).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 12) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img12).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 13) {
					leftImageFrameVisiCount++;
					leftFrameCanvasFrameOver = true;
					view.findViewById(R.id.firstPage_left_vertical_img13).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 14) {
					leftImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_left_vertical_img14).setVisibility(View.VISIBLE);
				} else if (leftImageFrameVisiCount == 15) {
					leftImageFrameVisiCount++;
					leftFrameCanvasFrameOver = true;
					view.findViewById(R.id.firstPage_left_vertical_img15).setVisibility(View.VISIBLE);
				}
				break;
			case TOP_FRAME_IMG:// 如果是上边竖线的
				// The top edge has nine images. The flag is raised with the ninth, and later top
				// messages match no branch and change nothing.
				if (topImageFrameVisiCount == 1) {
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img1).setVisibility(View.VISIBLE);
				} else if (topImageFrameVisiCount == 2) {
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img2).setVisibility(View.VISIBLE);
				} else if (topImageFrameVisiCount == 3) {
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img3).setVisibility(View.VISIBLE);
				} else if (topImageFrameVisiCount == 4) {
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img4).setVisibility(View.VISIBLE);
				} else if (topImageFrameVisiCount == 5) {
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img5).setVisibility(View.VISIBLE);
				} else if (topImageFrameVisiCount == 6) {
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img6).setVisibility(View.VISIBLE);
				} else if (topImageFrameVisiCount == 7) {
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img7).setVisibility(View.VISIBLE);
				} else if (topImageFrameVisiCount == 8) {
					topImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_top_vertical_img8).setVisibility(View.VISIBLE);
				} else if (topImageFrameVisiCount == 9) {
					topImageFrameVisiCount++;
					topFrameCanvasFrameOver = true;
					view.findViewById(R.id.firstPage_top_vertical_img9).setVisibility(View.VISIBLE);
				}

				break;
			case RIGHT_FRAME_IMG:// 如果是右边竖线的
				// Works like the left edge: the flag is raised at image 13, and images 14 and 15
				// appear only for right messages sent before the loop observed the flag.
				if (rightImageFrameVisiCount == 1) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img1).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 2) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img2).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 3) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img3).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 4) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img4).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 5) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img5).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 6) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img6).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 7) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img7).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 8) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img8).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 9) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img9).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 10) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img10).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 11) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img11).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 12) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img12).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 13) {
					rightImageFrameVisiCount++;
					rightFrameCanvasFrameOver = true;
					view.findViewById(R.id.firstPage_right_vertical_img13).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 14) {
					rightImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_right_vertical_img14).setVisibility(View.VISIBLE);
				} else if (rightImageFrameVisiCount == 15) {
					rightImageFrameVisiCount++;
					rightFrameCanvasFrameOver = true;
					view.findViewById(R.id.firstPage_right_vertical_img15).setVisibility(View.VISIBLE);
				}
				break;
			case BOTTOM_FRAME_IMG:// 如果是底部竖线的
				// The bottom edge has nine images. The ninth raises the last flag, which ends the
				// loop, and starts the icon sequence. Because the counter then moves to 10, extra
				// bottom messages cannot call startPageAnimations a second time.
				if (bottomImageFrameVisiCount == 1) {
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img1).setVisibility(View.VISIBLE);
				} else if (bottomImageFrameVisiCount == 2) {
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img2).setVisibility(View.VISIBLE);
				} else if (bottomImageFrameVisiCount == 3) {
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img3).setVisibility(View.VISIBLE);
				} else if (bottomImageFrameVisiCount == 4) {
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img4).setVisibility(View.VISIBLE);
				} else if (bottomImageFrameVisiCount == 5) {
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img5).setVisibility(View.VISIBLE);
				} else if (bottomImageFrameVisiCount == 6) {
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img6).setVisibility(View.VISIBLE);
				} else if (bottomImageFrameVisiCount == 7) {
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img7).setVisibility(View.VISIBLE);
				} else if (bottomImageFrameVisiCount == 8) {
					bottomImageFrameVisiCount++;
					view.findViewById(R.id.firstPage_bottom_img8).setVisibility(View.VISIBLE);
				} else if (bottomImageFrameVisiCount == 9) {
					bottomImageFrameVisiCount++;
					bottomFrameCanvasFrameOver = true;
					view.findViewById(R.id.firstPage_bottom_img9).setVisibility(View.VISIBLE);
					startPageAnimations();
				}
				break;
			}
		}
	};
}
