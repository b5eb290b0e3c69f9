/*
 * Plays a scripted onboarding animation that shows a mail being composed and sent, then offers a
 * button that leaves the setup screen. Each animation listener starts the next step when its
 * animation ends, often after a Handler delay, so the sequence runs as one chain from the
 * background scale started in onCreateView to the final button. Midway, a worker thread paces a
 * typing effect by posting messages to contentAddressHandler, which appends text to two TextViews
 * on the handler's thread. The worker and handler share the progress counters and three completion
 * flags: the handler sets the first two and the worker sets the last. Several delayed steps return
 * early when the fragment no longer has an activity, which stops the chain.
 */
package com.evledex.thinkmail.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

public class SecondPageFragment extends Fragment {
	private ImageView secondpage_bg;
	private ImageView secondpage_top_hand;
	private ImageView secondpage_bottom_bg;
	
	
	private ImageView secondpage_video;
	private ImageView secondpage_takephoto;
	private ImageView secondpage_audio;
	private ImageView secondpage_pic;
	private ImageView secondpage_doc;
	private ImageView secondpage_multimedia;
	private TextView secondpage_contentaddress;
	private TextView secondpage_emailContent;
	private ImageView secondpage_airplane;
	private ImageView secondpage_emailsendsucc;
	private ImageView secondPage_next_bottom;
	private ImageView secondpage_speed_bg;
	private ImageView secondPage_enterRichmailImgV;
	private ImageView secondpage_bg_background;
	//邮件内容部分
	private static final int EMAIL_Add_CONTENT_SHOW = 65936;
	/**
	 * Message codes for the address and body typing steps; handleMessage only switches on them, so
	 * their values need only differ from each other.
	 */
	private static final int EMAIL_CONTENT_SHOW = 65937;
	/**
	 * Set by the handler once the address is complete; the worker reads it to switch from 50 ms
	 * address ticks to 100 ms body ticks.
	 */
	private boolean contentAddIsShowOver = false;
	/**
	 * Set by the handler when the body suffix is appended; it ends the worker's inner loop and
	 * stops a late extra message from appending the suffix a second time.
	 */
	private boolean emailContentIsShowOver = false;
	/**
	 * Set by the worker itself after the body finishes, ending its outer loop and so the thread.
	 */
	private boolean showEmailThreadOver = false;
	/**
	 * Address typing step, starting at 1; each address message below 12 appends text and
	 * increments it, and the next message at 12 marks the address complete.
	 */
	private int addressContentLength = 1;
	/**
	 * Body typing step, starting at 1; steps 1 to 6 each append one character of
	 * emailContentString, and step 7 appends the closing suffix.
	 */
	private int emailContentLength = 1;
	/**
	 * Six characters long, matching the six single-character substrings taken in
	 * EMAIL_CONTENT_SHOW, so the substring indices stay in range.
	 */
	private static final String emailContentString = "文件已经收到";		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.second_page_layout, container, false);
		secondpage_bg = (ImageView)view.findViewById(R.id.secondpage_bg);
		secondpage_top_hand = (ImageView)view.findViewById(R.id.secondpage_top_hand);
		secondpage_bottom_bg = (ImageView)view.findViewById(R.id.secondpage_bottom_bg); 
		secondpage_video = (ImageView)view.findViewById(R.id.secondpage_video);
		secondpage_takephoto = (ImageView)view.findViewById(R.id.secondpage_takephoto);
		secondpage_audio = (ImageView)view.findViewById(R.id.secondpage_audio);
		secondpage_pic = (ImageView)view.findViewById(R.id.secondpage_pic);
		secondpage_doc = (ImageView)view.findViewById(R.id.secondpage_doc);
		secondpage_multimedia = (ImageView)view.findViewById(R.id.secondpage_multimedia);
		secondpage_contentaddress = (TextView)view.findViewById(R.id.secondpage_contentaddress);
		secondpage_emailContent = (TextView)view.findViewById(R.id.secondpage_emailContent);
		secondpage_airplane = (ImageView)view.findViewById(R.id.secondpage_airplane);
		secondpage_emailsendsucc = (ImageView)view.findViewById(R.id.secondpage_emailsendsucc);
		secondPage_next_bottom = (ImageView)view.findViewById(R.id.secondPage_next_bottom);
		secondpage_speed_bg = (ImageView)view.findViewById(R.id.secondpage_speed_bg);
		secondPage_enterRichmailImgV = (ImageView)view.findViewById(R.id.secondPage_enterRichmailImgV);
		// The listener is attached now, but the button is only made visible at the end of the
		// chain by emailSendSuccAniListener.
		secondPage_enterRichmailImgV.setOnClickListener(enterRichmailBottomListener);
		secondpage_bg_background = (ImageView)view.findViewById(R.id.secondpage_bg_background);
		// Starting the background scale here begins the whole chain; secondpageBgAniListener picks
		// up when it ends.
		Animation backgroundAni = AnimationUtils.loadAnimation(getActivity(), R.anim.secondpage_start_scalate);
		backgroundAni.setAnimationListener(secondpageBgAniListener);
		secondpage_bg.startAnimation(backgroundAni);
		
		return view;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	Animation.AnimationListener secondpageBgAniListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// First link: the hand appears at once, and 500 ms later it is swapped for the bottom
			// panel sliding to center.
			secondpage_top_hand.setVisibility(View.VISIBLE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					// The fragment may have been detached during the 500 ms delay; without an
					// activity the animation cannot be loaded, so the chain stops here.
					if(getActivity() == null) return;
					secondpage_top_hand.setVisibility(View.GONE);
					secondpage_bottom_bg.setVisibility(View.VISIBLE);
					Animation secondpagebg_bottomAni = AnimationUtils.loadAnimation(getActivity(), R.anim.secondpagebg_bottom_to_center);
					secondpagebg_bottomAni.setAnimationListener(secondPageAccessoryListener);
					secondpage_bottom_bg.setAnimation(secondpagebg_bottomAni);
					WelcomeActivity.startWriteEmailClick = true;
				}
			}, 500);
			// These two become visible immediately, before the delayed step runs.
			secondpage_bg_background.setVisibility(View.VISIBLE);
			secondPage_next_bottom.setVisibility(View.VISIBLE);
		}
		
	};
	
	Animation.AnimationListener secondPageAccessoryListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The same accessoryAnimation instance is started on four views; the video icon gets
			// its own animation so that only its end triggers the next step.
			final Animation accessoryAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.firstpage_left_address_bg_scalate);
			final Animation videoAccessoryAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_assessory_video_bg_scalate);
			AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_multimedia_bg_scalate);
			
			// Icons appear one by one, 900 ms apart: 500, 1400, 2300, 3200 and 4100 ms after the
			// panel reaches center.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					secondpage_takephoto.setVisibility(View.VISIBLE);
					secondpage_takephoto.startAnimation(accessoryAnimation);
				}
			}, 500);
			Handler handler1 = new Handler();
			handler1.postDelayed(new Runnable() {
				public void run() {
					secondpage_pic.setVisibility(View.VISIBLE);
					secondpage_pic.startAnimation(accessoryAnimation);
				}
			}, 1400);
			Handler handler2 = new Handler();
			handler2.postDelayed(new Runnable() {
				public void run() {
					secondpage_doc.setVisibility(View.VISIBLE);
					secondpage_doc.startAnimation(accessoryAnimation);
				}
			}, 2300);
			Handler handler3 = new Handler();
			handler3.postDelayed(new Runnable() {
				public void run() {
					secondpage_audio.setVisibility(View.VISIBLE);
					secondpage_audio.startAnimation(accessoryAnimation);
				}
			}, 3200);
			Handler handler4 = new Handler();
			handler4.postDelayed(new Runnable() {
				public void run() {
					secondpage_video.setVisibility(View.VISIBLE);
					// Last icon shown; its listener continues the chain, so the earlier icons need
					// no listeners.
					videoAccessoryAnimation.setAnimationListener(secondPageVideoAccessoryAniListener);
					secondpage_video.startAnimation(videoAccessoryAnimation);
				}
			}, 4100);
		}
	};
	
	Animation.AnimationListener secondPageVideoAccessoryAniListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			final Animation takephotoimageshrinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_takephoto_imageshrink_scalate);
			// Icons shrink away 200 ms apart, from 600 ms to 1400 ms after the video icon's
			// animation ends.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					secondpage_takephoto.startAnimation(takephotoimageshrinkAnimation);
					secondpage_takephoto.setVisibility(View.GONE);
				}
			}, 600);
			final Animation picimageshrinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_pic_imageshrink_scalate);
			Handler handler1 = new Handler();
			handler1.postDelayed(new Runnable() {
				public void run() {
					secondpage_pic.startAnimation(picimageshrinkAnimation);
					secondpage_pic.setVisibility(View.GONE);
				}
			}, 800);
			final Animation dochrinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_doc_imageshrink_scalate);
			Handler handler2 = new Handler();
			handler2.postDelayed(new Runnable() {
				public void run() {
					secondpage_doc.startAnimation(dochrinkAnimation);
					secondpage_doc.setVisibility(View.GONE);
				}
			}, 1000);
			final Animation audiohrinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_audio_imageshrink_scalate);
			Handler handler3 = new Handler();
			handler3.postDelayed(new Runnable() {
				public void run() {
					secondpage_audio.startAnimation(audiohrinkAnimation);
					secondpage_audio.setVisibility(View.GONE);
				}
			}, 1200);
			final Animation videorinkAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_audio_imageshrink_scalate);
			Handler handler4 = new Handler();
			handler4.postDelayed(new Runnable() {
				public void run() {
					secondpage_video.startAnimation(videorinkAnimation);
					secondpage_video.setVisibility(View.GONE);
				}
			}, 1400);
			// Runs at 1000 ms, overlapping the icon shrinks that finish at 1400 ms; this panel
			// animation's listener, not the icons, starts the typing step.
			Handler handler5 = new Handler();
			handler5.postDelayed(new Runnable() {
				public void run() {
					// Same detach guard as the first step: without an activity the chain ends
					// here.
					if(getActivity() == null) return;
					Animation secondpagebg_cemterToBottomAni = AnimationUtils.loadAnimation(getActivity(), R.anim.secondpagebg_center_to_bottom);
					secondpagebg_cemterToBottomAni.setAnimationListener(secondpagebg_cemterToBottomAniListener);
					secondpage_bottom_bg.setAnimation(secondpagebg_cemterToBottomAni);
					secondpage_bottom_bg.setVisibility(View.GONE);
				}
			}, 1000);
		}
	};
	
	Animation.AnimationListener secondpagebg_cemterToBottomAniListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Shows both text views and starts the worker that paces the typing; a new thread is
			// started each time this animation ends.
			secondpage_contentaddress.setVisibility(View.VISIBLE);
			new Thread(new contentAddShowThread()).start();
			secondpage_emailContent.setVisibility(View.VISIBLE);
		}
	};
	
    // Drives the typing effect: first the address, then the mail body.
    class contentAddShowThread implements Runnable{
        public void run() {
                // Each address pass sleeps 50 ms and posts one message; steps 1 to 11 take eleven
                // messages and the twelfth sets contentAddIsShowOver, so the address phase lasts
                // about 600 ms.
                while(!showEmailThreadOver){
                        if(!contentAddIsShowOver){
                                try {
                                        Thread.sleep(50);
                                        Message msg = new Message();
                                        // addressContentLength starts at 1 and only grows, so this
                                        // check passes on every pass.
                                        if(addressContentLength > 0){
                                                msg.what = EMAIL_Add_CONTENT_SHOW;
                                                contentAddressHandler.sendMessage(msg);
                                        }
                                } catch (InterruptedException e) {
                                        e.printStackTrace();
                                }
                        }else{
                                // Body phase: posts every 100 ms until the handler sets
                                // emailContentIsShowOver, which it does on the seventh message;
                                // then the outer loop ends too.
                                while(!emailContentIsShowOver){
                                        try {
                                                Thread.sleep(100);
                                                Message msg = new Message();
                                                msg.what = EMAIL_CONTENT_SHOW;
                                                contentAddressHandler.sendMessage(msg);
                                        } catch (InterruptedException e) {
                                                e.printStackTrace();
                                        }
                                }
                                showEmailThreadOver = true;
                        }
                }
        }
    }
    
	/**
	 * Created at field initialization, so it is bound to the looper of the thread that constructs
	 * the fragment; the worker's messages are handled there, where the views are updated. Its
	 * private fields hold the text typed so far and the substring window for the body.
	 */
	final Handler contentAddressHandler = new Handler(){
		private String userEmailAddress = "1";
		private String emailContent = "，Thanks!";
		private String emailContentText = "";
		private int stringStartIndex = 0;
		private int stringEndIndex = 1;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EMAIL_Add_CONTENT_SHOW:
				// For steps 1 to 8 the appended digit is the step plus one, so step 3 appends "4";
				// steps 9 and 10 append fixed digits, step 11 appends the domain suffix, and any
				// message at step 12 or later only sets the completion flag.
				if(addressContentLength > 11){
					contentAddIsShowOver = true;
				}else if(addressContentLength < 10){
					if(addressContentLength == 9){
						userEmailAddress = userEmailAddress + "9";
					}else{
						userEmailAddress = userEmailAddress + (addressContentLength + 1);
					}
					addressContentLength++;
				}else if(addressContentLength == 10){
					userEmailAddress = userEmailAddress + "7";
					addressContentLength++;
				}else if(addressContentLength == 11){
					userEmailAddress = userEmailAddress + "@139.com";
					addressContentLength++;
					// Completing the address also schedules, 1000 ms later, the send animation on
					// secondpage_speed_bg, which continues the chain independently of the worker.
					Handler handler5 = new Handler();
					handler5.postDelayed(new Runnable() {
						public void run() {
							if(getActivity() == null) return;
							secondpage_speed_bg.setVisibility(View.VISIBLE);
							Animation secondpage_sendemailhandAni = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpage_sendmailhand_bg_scalate);
							secondpage_sendemailhandAni.setAnimationListener(secondPage_sendmailhandAniListener);
							secondpage_speed_bg.setAnimation(secondpage_sendemailhandAni);
						}
					}, 1000);
				}
				// Runs for every address message, including those after completion, which just set
				// the same text again.
				secondpage_contentaddress.setText(userEmailAddress);
				break;
			case EMAIL_CONTENT_SHOW:
				if(emailContentLength < 7){
					// The window [stringStartIndex, stringEndIndex) moves one character per
					// message: step 1 takes index 0 and step 6 takes index 5, the last of the six
					// characters.
					emailContentText = emailContentText + emailContentString.substring(stringStartIndex, stringEndIndex);
					stringStartIndex++;
					stringEndIndex++;
					emailContentLength++;
					secondpage_emailContent.setText(emailContentText);
				}else{
					// The worker can post more messages before it sees the flag; this guard makes
					// sure the suffix is appended only once.
					if(!emailContentIsShowOver){
						emailContentIsShowOver = true;
						emailContentText = emailContentText + emailContent;
						secondpage_emailContent.setText(emailContentText);
					}
				}
				break;
			default:
				break;
			}
		}		
	};
	
	Animation.AnimationListener secondPage_sendmailhandAniListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The speed image is hidden and the background is animated again; clearAnimation drops
			// any animation still attached from the first step before the new one is set.
			secondpage_speed_bg.setVisibility(View.GONE);
			secondpage_bg.clearAnimation();
			final Animation sendEmailBgAni = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpagebg_send_email_bg_scalate);
			sendEmailBgAni.setAnimationListener(sendEndBgAniListener);
			secondpage_bg.setAnimation(sendEmailBgAni);
		}
	};
	Animation.AnimationListener sendEndBgAniListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			// Both text views are hidden as soon as the background animation begins, not when it
			// ends.
			secondpage_contentaddress.setVisibility(View.GONE);
			secondpage_emailContent.setVisibility(View.GONE);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The background is hidden and the airplane animation takes over.
			secondpage_bg.setVisibility(View.GONE);
			final Animation sendAirplanBgAni = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpagebg_send_email_air_bg_scalate);
			sendAirplanBgAni.setAnimationListener(secondPageAirplanAniListener);
			secondpage_airplane.setAnimation(sendAirplanBgAni);
			
		}
	};
	Animation.AnimationListener secondPageAirplanAniListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// After the airplane finishes, the success image appears 100 ms later; its listener
			// then reveals the enter button, the last link of the chain.
			secondpage_airplane.setVisibility(View.GONE);
			Handler handler5 = new Handler();
			handler5.postDelayed(new Runnable() {
				public void run() {
					// Detach guard: the success image is only shown while the fragment still has
					// an activity.
					if(getActivity() == null) return;
					secondpage_emailsendsucc.setVisibility(View.VISIBLE);
					final Animation emailSendSuccAni = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.secondpagebg_send_email_succ_scalate);
					emailSendSuccAni.setAnimationListener(emailSendSuccAniListener);
					secondpage_emailsendsucc.setAnimation(emailSendSuccAni);
				}
			}, 100);
		}
	};
	OnClickListener enterRichmailBottomListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// For the mail types LibCommon reports here, the new-account setup opens; otherwise
			// the login screen opens. Either way the host activity applies a transition and
			// finishes, so pressing back does not return to this screen.
			if(LibCommon.isTianAnMailType()||LibCommon.isSuNingMailType()||LibCommon.isJSciqMailType()){
				AccountSetupBasics.actionNewAccount(getActivity());
			}else{
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
			getActivity().finish();
		}
	};
	Animation.AnimationListener emailSendSuccAniListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Last step of the chain: the button becomes visible and tappable, and
			// enterRichmailBottomListener handles the tap.
			secondPage_enterRichmailImgV.setVisibility(View.VISIBLE);
			Animation animation2 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.firstpage_next_bottom);
			secondPage_enterRichmailImgV.startAnimation(animation2);
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Factory with an empty argument bundle; the shown code reads no arguments, so all state comes
	 * from the fields above.
	 */
	public static SecondPageFragment newInstance() {
		SecondPageFragment f = new SecondPageFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}
	
}
