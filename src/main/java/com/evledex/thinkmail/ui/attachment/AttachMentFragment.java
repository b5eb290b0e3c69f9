/*
 * Collects mail attachments from the camera, a gallery picker, a local file chooser, a network
 * disk, a video recorder or a press-and-hold MP3 recorder, and lists them in a horizontal
 * HListView. Most sources finish in onActivityResult, or in a tap on the audio confirm button.
 * That path builds an Attachment with a fresh loader id, appends it to mAttachments, refreshes the
 * adapter and starts an info loader. When the info loader finishes, the attachment gets a second
 * id and a content loader. A host activity implementing OnAttachChangeLisenter is told of adds and
 * removes. Timer threads and recorder helpers post messages to one Handler, which updates the wave
 * image, second counters and the recording/finished panels. onDestroy cancels timers, releases the
 * player and drops queued messages.
 */
package com.evledex.thinkmail.ui.attachment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.AttachFileMaager;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.lib.mail.AttachmentType;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.netdisk.NetDiskActivity;
import com.evledex.thinkmail.ui.photo.PhotoAlbumActivity;
import com.evledex.thinkmail.ui.upgrade.FileUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AttachMentFragment extends Fragment implements View.OnClickListener {

	public static String TAG = "AttachMentFragment";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct from each other.
	 */
	private final int REQUEST_CODE_FROM_CAMERA = 1;
	private final int REQUEST_CODE_FROM_GALLERY = 2;
	private final int REQUEST_CODE_FROM_FILE = 3;
	private final int REQUEST_CODE_GET_NETWORK_URL = 4;
	private final int REQUEST_CODE_FROM_VIDEO = 5;

	/**
	 * Message codes for the what field of hander; they share one switch, so every value must be
	 * unique among them.
	 */
	private final int RECORDING_AUDIO = 6;
	private final int RECORD_AUDIO_END = 7;
	private final int UPDATE_WAV = 9524;
	public final int STOP_WAV = 9525;
	private final int RECORD_AUDIO_STOP = 8;
	public final int RECORD_AUDIO_START = 9527;
	public final int PLAYING_AUDIO = 9526;
	public final int PLAYING_AUDIO_END = 9528;
	public final int STOP_TIMER = 9529;

	/**
	 * Bundle key under which both loader callbacks find the attachment to load.
	 */
	private static final String LOADER_ARG_ATTACHMENT = "attachment";

	/**
	 * Set in onAttach only when the host activity implements the interface, otherwise it stays
	 * null.
	 */
	private OnAttachChangeLisenter mChangeLisenter;
	/**
	 * Backing list of the adapter: a position in this list is the same position in the HListView.
	 */
	public ArrayList<Attachment> mAttachments;
	private AttachmentAdapter mAdapter;

	private FrameLayout attachmentLayout;
	private HListView mPager;
	private RelativeLayout picLayout;
	private RelativeLayout cameraLayout;
	private RelativeLayout fileLayout;
	private RelativeLayout netDiskLayout;
	public Button add_from_netdisk_btn;
	private RelativeLayout audio_recording_ly;
	private LinearLayout audio_ly;
	private MP3Recorder recorder;
	private Button record_audio_btn;
	private TextView audio_time_tx;
	private TextView record_time_tx;
	private ImageView wave_image;
	private int screenWidth;
	/**
	 * Target path of the latest recording, replaced on every accepted press; playback, the
	 * duration probe, discard and confirm all read it.
	 */
	public String recordAudioFilePath;
	private File mFile;
	private LinearLayout audio_end_ly;
	private ImageView audio_end_close;
	private ImageView audio_end_ok;
	/**
	 * Recording timer and its task, created by startRecord and cleared by cancelRecordTimer.
	 */
	private Timer timer;
	private TimerTask recordAudioTask;
	private ImageView paly_audio_image;
	private Timer playTimer;
	private TimerTask palyTask;
	private MediaPlayer mediaPlayer;
	private AudioRecorder2Mp3Util util = null;
	/**
	 * Seconds counter advanced by the recording timer thread; getMp3Length falls back to it when
	 * the file cannot be measured.
	 */
	private int time = 0;
	/**
	 * Ever-increasing id source: each attachment takes one id for its info loader and another for
	 * its content loader, e.g. the first attachment uses 1 then 2, and the next one starts at 3.
	 */
	public int mMaxLoaderId = 0;
	/**
	 * Length of the recording in whole seconds; the play timer counts it down during playback and
	 * PLAYING_AUDIO_END recomputes it.
	 */
	public int mp3Length=0;
	/**
	 * isPlay is true from playAudio until completion, error or stopPlayback; isPaused is flipped
	 * by every pauseAudio call.
	 */
	private boolean isPlay = false;
	private boolean isPaused = false;
	/**
	 * Paths of recordings the user confirmed as attachments.
	 */
	private List<String> filePaths;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a host implementing the interface receives add/remove callbacks.
		if (activity instanceof OnAttachChangeLisenter)
			mChangeLisenter = (OnAttachChangeLisenter) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAttachments = new ArrayList<Attachment>();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.add_attachment_fragment_layout,
				container, false);

		initView(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public int getCurrentIndex() {

		return mPager.getSelectedItemPosition();
	}

	public void setCurrentIndex(int ind) {

		mPager.setSelection(ind);
	}

	/**
	 * List.remove throws for an out-of-range position, so callers must pass a current index; the
	 * listener receives the shortened list.
	 */
	public void removeAttachment(int position) {

		Attachment attach = mAttachments.remove(position);
		if (attach != null) {
			// need sync mPager and mAdapter memory.
			mPager.invalidate();
			mAdapter.notifyDataSetChanged();

			if (mChangeLisenter != null)
				mChangeLisenter.onRemoveAttachment(mAttachments);
		}
	}

	private void initView(View rootview) {
		// Each source has both a large layout and a small button; onClick maps both ids to the
		// same action.
		filePaths = new ArrayList<String>();
		attachmentLayout = (FrameLayout) rootview
				.findViewById(R.id.attachmentLayout);
		picLayout = (RelativeLayout) rootview.findViewById(R.id.picLayout);

		cameraLayout = (RelativeLayout) rootview
				.findViewById(R.id.cameraLayout);

		fileLayout = (RelativeLayout) rootview.findViewById(R.id.fileLayout);
		netDiskLayout = (RelativeLayout) rootview
				.findViewById(R.id.netDiskLayout);
		picLayout.setOnClickListener(this);
		cameraLayout.setOnClickListener(this);
		fileLayout.setOnClickListener(this);
		netDiskLayout.setOnClickListener(this);

		mPager = (HListView) rootview.findViewById(R.id.pager);
		record_audio_btn = (Button) rootview
				.findViewById(R.id.record_audio_btn);
		audio_time_tx = (TextView) rootview.findViewById(R.id.audio_time_tx);
		record_time_tx = (TextView) rootview.findViewById(R.id.record_time_tx);
		wave_image = (ImageView) rootview.findViewById(R.id.wave_image);

		audio_end_close = (ImageView) rootview
				.findViewById(R.id.audio_end_close);
		audio_end_ok = (ImageView) rootview.findViewById(R.id.audio_end_ok);
		paly_audio_image = (ImageView) rootview
				.findViewById(R.id.paly_audio_image);
		audio_recording_ly = (RelativeLayout) rootview
				.findViewById(R.id.audio_recording_ly);
		audio_ly = (LinearLayout) rootview.findViewById(R.id.audio_ly);
		audio_end_ly = (LinearLayout) rootview.findViewById(R.id.audio_end_ly);
		rootview.findViewById(R.id.add_from_file_btn).setOnClickListener(this);
		rootview.findViewById(R.id.add_from_camera_btn).setOnClickListener(
				this);
		rootview.findViewById(R.id.add_from_gallery_btn).setOnClickListener(
				this);
		add_from_netdisk_btn = (Button) rootview
				.findViewById(R.id.add_from_netdisk_btn);
		add_from_netdisk_btn.setOnClickListener(this);
		Account mAccount = Preferences
				.getPreferences(getActivity()).getCurrentAccount();
		// The network-disk entries are shown only when the current account has a network disk
		// account.
		showNetDisk(LibCommon.isHaveNetworkDiskAccount(mAccount));
		rootview.findViewById(R.id.add_from_audio_btn)
				.setOnClickListener(this);
		rootview.findViewById(R.id.add_from_video_btn)
				.setOnClickListener(this);
		paly_audio_image.setOnClickListener(this);
		audio_end_ok.setOnClickListener(this);
		audio_end_close.setOnClickListener(this);
		// Recording follows press and release, so this button gets a touch listener instead of a
		// click listener.
		record_audio_btn.setOnTouchListener(onTouch);

		mPager.setOnItemClickListener(itemOnclick);

		mAdapter = new AttachmentAdapter(getActivity());
		mPager.setAdapter(mAdapter);
	}

	public void showNetDisk(boolean show) {
		if (show) {
			add_from_netdisk_btn.setVisibility(View.VISIBLE);
			netDiskLayout.setVisibility(View.VISIBLE);
		} else {
			add_from_netdisk_btn.setVisibility(View.GONE);
			netDiskLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The temp file is created first and passed as EXTRA_OUTPUT, so the camera writes the image
	 * there. mFile is kept so onActivityResult can fall back to it when the result carries no data
	 * Uri.
	 */
	public  void addFromCamera() {

		mFile = AttachFileMaager.generateCameraTempFile();
		if (mFile == null) {
			UICommon.showShortToast(TipType.error,
					R.string.start_camera_fail, 0);
		} else {

			Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
			startActivityForResult(i, REQUEST_CODE_FROM_CAMERA);
		}

	}

	private void addFromGallery() {


		Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
		startActivityForResult(intent,
				REQUEST_CODE_FROM_GALLERY);
	}

	private void addFromFile() {

		// The file chooser is opened only with mounted external storage; otherwise an error toast
		// is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileChooserActivity.chooseFileFromLocal(this,
					REQUEST_CODE_FROM_FILE);
		} else {
			UICommon.showShortToast(TipType.error, R.string.no_sdcard,
					0);
		}

	}

	/**
	 * Both branches open NetDiskActivity with the account credentials and flag 1. The is139Server
	 * branch sends netdiskFlag 1 and no service address. The other branch derives serviceAddress
	 * from the email and sends netdiskFlag 0.
	 */
	private void addFromNetdisk() {
		Account account = Preferences
				.getPreferences(ThinkMailSDKManager.instance.getApplication())
				.getCurrentAccount();
		if (LibCommon.is139Server(account)) {
			Intent intent = new Intent(getActivity(), NetDiskActivity.class);
			intent.putExtra("userName", account.getName());
			intent.putExtra("userEmail", account.getEmail());
			intent.putExtra("password", account.getPassword());
			 intent.putExtra("flag", 1);
			 intent.putExtra("netdiskFlag", 1);

			startActivityForResult(intent, REQUEST_CODE_GET_NETWORK_URL);
		} else {
			Intent intent = new Intent(getActivity(), NetDiskActivity.class);

			String serviceAddress = LibCommon
					.getThinkDriveBaseUrl(account.getEmail());

			intent.putExtra("userName", account.getName());
			intent.putExtra("userEmail", account.getEmail());
			intent.putExtra("password", account.getPassword());
			intent.putExtra("serviceAddress", serviceAddress);
			 intent.putExtra("flag", 1);
			 intent.putExtra("netdiskFlag", 0);
			startActivityForResult(intent, REQUEST_CODE_GET_NETWORK_URL);
		}

	}

	private void addFromVideo() {

		Intent intent = new Intent(getActivity(), VideoRecordingActivity.class);
		startActivityForResult(intent,
				REQUEST_CODE_FROM_VIDEO);
	}

	/**
	 * Toggles the audio panel, and in either case hides both the recording and the finished
	 * sub-panels; INVISIBLE keeps the finished panel's space while GONE does not.
	 */
	private void addFromAudio() {
		if (audio_ly.getVisibility() == View.GONE) {
			audio_ly.setVisibility(View.VISIBLE);
		} else {
			audio_ly.setVisibility(View.GONE);
		}
		audio_recording_ly.setVisibility(View.GONE);
		audio_end_ly.setVisibility(View.INVISIBLE);
	}

	public ArrayList<Attachment> getAttachments() {

		return mAttachments;
	}

	public void addAttachment(Uri uri) {
		addAttachment(uri, null);
	}

	/**
	 * Attachment with no Uri, carrying HTML content; the adapter therefore shows an icon chosen
	 * from its name.
	 */
	public void addHtmlAttachment(String name, String htmlContent,
			long attachSize) {
		Attachment attach = new Attachment();
		attach.isForHtml = true;
		attach.htmlContent = htmlContent;
		attach.name = name;
		attach.size = attachSize;
		attach.loaderId = ++mMaxLoaderId;

		addAttachmentView(attach);

		initAttachmentInfoLoader(attach);
	}

	/**
	 * The attachment starts in URI_ONLY state with only the Uri and an optional content type set;
	 * the loaders started below receive it afterwards.
	 */
	public void addAttachment(Uri uri, String contentType) {

		Attachment attach = new Attachment();
		attach.state = Attachment.LoadingState.URI_ONLY;
		attach.uri = uri;
		attach.contentType = contentType;
		attach.loaderId = ++mMaxLoaderId;

		addAttachmentView(attach);

		initAttachmentInfoLoader(attach);

	}

	public void addAttachment(String url, NetDiskFileItem item) {
		// A null item adds nothing.
		if (item != null) {
			Attachment attach = new Attachment();
			attach.isForHtml = true;
			// Name and URL are appended to shared static lists before a compose activity is opened
			// with the same data.
			ThinkMailAppConstant.ATTACH_FROM_NETDISK_NAMES.add(item.getName());
			ThinkMailAppConstant.ATTACH_FROM_NETDISK_URLS.add(url);
			String htmlContent = "";

			Account mAccount = Preferences.getPreferences(getActivity()).getCurrentAccount();
	        Intent activityIntent;
	        // OA mail accounts open MediaMessageCompose, all others MessageCompose; htmlContent is
	        // always the empty string here.
	        if (LibCommon.isOAMailAccount(mAccount)) {
	            activityIntent = new Intent(getActivity(), MediaMessageCompose.class);
	        } else {
	            activityIntent = new Intent(getActivity(), MessageCompose.class);
	        }
	        activityIntent.setAction(Intent.ACTION_SEND);
	        activityIntent.putExtra(Intent.EXTRA_TEXT, "");
	        activityIntent.putExtra("html_content", htmlContent);
	        activityIntent.putExtra("html_attachment_name", item.getName());
	        activityIntent.putExtra("html_attachment_url", url);
	        activityIntent.putExtra("html_attachment_size", item.getFileSize());
	        startActivity(activityIntent);
			attach.htmlContent = htmlContent;
			attach.name = item.getName();
			attach.size = item.getFileSize();
			attach.loaderId = ++mMaxLoaderId;
			addAttachmentView(attach);
			initAttachmentInfoLoader(attach);
		}
	}

	/**
	 * starts Attachment Loader to fill the view.
	 * 
	 * @param attach
	 *            The Attachment to load the content for.
	 */
	public void initAttachmentInfoLoader(final Attachment attach) {

		// LoaderManager.initLoader reuses an existing loader with the same id and ignores the new
		// bundle, which is why every call gets a fresh id from mMaxLoaderId.
		LoaderManager lm = getLoaderManager();
		Bundle bundle = new Bundle();
		bundle.putParcelable(LOADER_ARG_ATTACHMENT, attach);
		lm.initLoader(attach.loaderId, bundle, mAttachmentInfoLoaderCallback);

	}

	public void initAttachmentContentLoader(final Attachment attach) {

		LoaderManager lm = getLoaderManager();
		Bundle bundle = new Bundle();
		bundle.putParcelable(LOADER_ARG_ATTACHMENT, attach);
		lm.initLoader(attach.loaderId, bundle, mAttachmentContentLoaderCallback);

	}

	/**
	 * Shows the attachment container on every add, and tells the listener with the whole list.
	 */
	public void addAttachmentView(Attachment attach) {

		mAttachments.add(attach);
		mAdapter.notifyDataSetChanged();

		attachmentLayout.setVisibility(View.VISIBLE);

		if (mChangeLisenter != null)
			mChangeLisenter.onAddAttachment(mAttachments);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored entirely.
		if (resultCode == Activity.RESULT_OK) {

			attachmentLayout.setVisibility(View.VISIBLE);

			switch (requestCode) {

			case REQUEST_CODE_FROM_CAMERA:
				// Prefers the Uri returned by the camera; otherwise uses the file given as
				// EXTRA_OUTPUT in addFromCamera.
				if (data != null && data.getData() != null) {
					addAttachment(data.getData());
				} else if (mFile != null) {
					addAttachment(Uri.fromFile(mFile));
					mChangeLisenter.onChangeStatic();
				}
				break;

			case REQUEST_CODE_FROM_GALLERY:
				if (data != null) {

					ArrayList<String> files = (ArrayList<String>) data
							.getSerializableExtra("ChooseImg");
					if (files != null) {
						for (String photoPath : files) {
							addAttachment(Uri.parse("file://" + photoPath));
							mChangeLisenter.onChangeStatic();
						}

					}
				}
				break;

			case REQUEST_CODE_FROM_FILE:
				if (data != null && data.getData() != null) {
					addAttachment(data.getData());
					mChangeLisenter.onChangeStatic();
				}
				break;

			case REQUEST_CODE_GET_NETWORK_URL:
				if (data != null) {
					// The disk screen returns a URL and the chosen item; a null item makes
					// addAttachment do nothing.
					String fileUrl = data.getStringExtra("url");
					NetDiskFileItem item = (NetDiskFileItem) data
							.getParcelableExtra("item");
					addAttachment(fileUrl, item);
					mChangeLisenter.onChangeStatic();
				}
				break;

			case REQUEST_CODE_FROM_VIDEO:
				// The recorder returns the MP4 path as a serializable extra; a null path adds
				// nothing.
				String videoPath = (String) data
						.getSerializableExtra("mp4Url");
				if (videoPath != null) {
					addAttachment(Uri.parse("file://" + videoPath));
					mChangeLisenter.onChangeStatic();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_end_close:
			// Discard: deletes the recorded file, releases any player and restores the idle panels
			// and button label.
			FileUtil.delete(recordAudioFilePath);
			stopPlayback();

			audio_recording_ly.setVisibility(View.GONE);
			audio_end_ly.setVisibility(View.INVISIBLE);
			record_audio_btn.setText("按住录制");
			break;
		// isPlay stays true after the first playAudio until playback completes or fails, or the
		// recording is discarded or redone, so later taps go to pauseAudio and toggle pause and
		// resume.
		case R.id.paly_audio_image:
			if (isPlay) {
				pauseAudio();
			} else {
				playAudio();
			}
			break;
		case R.id.audio_end_ok:
			
			// Confirm: the recording is remembered and added as a file Uri, then addFromAudio
			// toggles the open audio panel closed.
			filePaths.add(recordAudioFilePath);
			addAttachment(Uri.parse("file://" + recordAudioFilePath));
			mChangeLisenter.onChangeStatic();
		
			addFromAudio();
			break;
		case R.id.add_from_camera_btn: 
		case R.id.cameraLayout:
			addFromCamera();
			break;
		case R.id.add_from_gallery_btn: 
		case R.id.picLayout:
			addFromGallery();
			break;
		case R.id.add_from_file_btn: 
		case R.id.fileLayout:
			addFromFile();
			break;
		case R.id.add_from_netdisk_btn: 
		case R.id.netDiskLayout:
			addFromNetdisk();
			break;
		case R.id.add_from_video_btn:
			addFromVideo();
			break;
		case R.id.add_from_audio_btn:
			addFromAudio();
			break;

		default:
			break;
		}
	}

	private static long lastClickTime;

	/**
	 * Returns true when called within 1000 ms after the last accepted call; only accepted calls
	 * update lastClickTime. Example: accepted at 5000 ms, a call at 5600 ms gives 600 and is
	 * rejected, and a call at 6200 ms gives 1200 and is accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Returning false leaves the event to the button's own handling as well.
	 */
	View.OnTouchListener onTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!isFastDoubleClick()) {
					// Any playing or paused player of the previous file is released before a new
					// recording overwrites recordAudioFilePath.
					stopPlayback();
					time = 0;
					recordAudioFilePath = getAudioPathName();
					recorder = new MP3Recorder(recordAudioFilePath, 8000);
					recorder.setHandle(hander);
					record_audio_btn.setText("松开完成");
					audio_recording_ly.setVisibility(View.VISIBLE);
					audio_end_ly.setVisibility(View.GONE);
					
					//录音文件Recorder2.raw路径可以自己修改换一下
					util = new AudioRecorder2Mp3Util(null, Environment.getExternalStorageDirectory()+"/Recorder2.raw", recordAudioFilePath, hander);
					 util.startRecording();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			// Release: the conversion step runs only when the helper is still recording. Timer and
			// wave stop are posted as messages, then the duration is read. The catch keeps any
			// failure from escaping the touch event.
			case MotionEvent.ACTION_UP:
				try {
					lastClickTime = time;
					record_audio_btn.setText("重新录制");
					audio_recording_ly.setVisibility(View.GONE);
					audio_end_ly.setVisibility(View.VISIBLE);
					if(util.isRecording()){
						util.stopRecordingAndConvertFile();
						util.cleanFile(1);
						util.close();
					}
					Message msg = new Message();
					msg.what = STOP_TIMER;
					hander.sendMessage(msg);
					Message message = new Message();
					message.what = STOP_WAV;
					hander.sendMessage(message);
					// getMp3Length always returns a decimal digit string, either a measured value
					// or the counter.
					mp3Length = Integer.valueOf(getMp3Length());
					audio_time_tx.setText(mp3Length+"秒");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			return false;
		}
	};

	/**
	 * TimerTask code runs on the Timer's thread and cannot touch views, so timer threads and
	 * recorder helpers post here. A no-argument Handler runs on the looper of the thread that
	 * created it.
	 */
	Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STOP_WAV:
				audio_recording_ly.setVisibility(View.GONE);
				audio_end_ly.setVisibility(View.VISIBLE);
				break;
			case PLAYING_AUDIO:
				audio_time_tx.setText(msg.arg1 + "s");
				break;
			case PLAYING_AUDIO_END:
				mp3Length = Integer.valueOf(getMp3Length());
				audio_time_tx.setText(mp3Length + "s");
				cancelPlayTimer();
				break;
			case RECORDING_AUDIO:
				audio_recording_ly.setVisibility(View.GONE);
				audio_end_ly.setVisibility(View.VISIBLE);
				break;
			case RECORD_AUDIO_START:
				startRecord();
				break;
			case RECORD_AUDIO_END:
				audio_recording_ly.setVisibility(View.VISIBLE);
				audio_end_ly.setVisibility(View.GONE);
				record_time_tx.setText(time + "s");
				break;
			// Maps the amplitude in arg1 to one of five wave images, e.g. 54 selects amp2 and 61
			// selects amp5. Values of 0 or less, and exactly 50, match no branch and leave the
			// image unchanged.
			case UPDATE_WAV:
				int recordamp = msg.arg1;
				if (recordamp > 0 && recordamp < 50) {
					wave_image.setImageResource(R.drawable.transparent);
				}else if (50<recordamp && recordamp<53) {
					wave_image.setImageResource(R.drawable.amp1);
				} else if (recordamp >= 53 && recordamp < 55) {
					wave_image.setImageResource(R.drawable.amp2);
				} else if (recordamp >= 55 && recordamp < 57) {
					wave_image.setImageResource(R.drawable.amp3);
				} else if (recordamp >= 57 && recordamp < 60) {
					wave_image.setImageResource(R.drawable.amp4);
				} else if (recordamp >= 60) {
					wave_image.setImageResource(R.drawable.amp5);
				}

				break;
			// Stops the recording timer and resets both the counter and its label to zero.
			case STOP_TIMER:
				cancelRecordTimer();
				time=0;
				record_time_tx.setText(0 + "s");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs when RECORD_AUDIO_START arrives. The first tick comes after 1 s and then one every 2 s;
	 * tick k posts RECORD_AUDIO_END with time equal to k and then increments it. Once time reaches
	 * 60, on the tick at 1 + 60 × 2 = 121 s, the timer cancels itself and posts RECORDING_AUDIO to
	 * show the finished panel.
	 */
	public void startRecord() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (time > 0) {
			time = 0;
		}
		// Daemon timer, so it never keeps the process alive on its own.
		timer = new Timer(true);
		recordAudioTask = new TimerTask() {
			@Override
			public void run() {

				if (time >= 60) {
					timer.cancel();
					timer = null;
					Message message = new Message();
					message.what = RECORDING_AUDIO;
					hander.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = RECORD_AUDIO_END;
					message.arg1 = time;
					hander.sendMessage(message);
				}

				time++;
			}
		};

		timer.schedule(recordAudioTask, 1 * 1000, 1 * 2000);

	}
	/**
	 * When attribute loading ends, the list is refreshed and the listener notified. The result
	 * then gets a new id and a content loader. Destroying the finished info loader frees its id.
	 */
	private LoaderManager.LoaderCallbacks<Attachment> mAttachmentInfoLoaderCallback = new LoaderManager.LoaderCallbacks<Attachment>() {

		@Override
		public Loader<Attachment> onCreateLoader(int id, Bundle args) {

			Attachment attachment = args.getParcelable(LOADER_ARG_ATTACHMENT);
			return new AttachmentInfoLoader(getActivity(), attachment);
		}

		@Override
		public void onLoadFinished(Loader<Attachment> loader, Attachment data) {

			int id = loader.getId();
			mAdapter.notifyDataSetChanged();
			if (mChangeLisenter != null)
				mChangeLisenter.onAddAttachment(mAttachments);

			data.loaderId = ++mMaxLoaderId;
			initAttachmentContentLoader(data);

			getLoaderManager().destroyLoader(id);
		}

		public void onLoaderReset(Loader<Attachment> loader) {
		}

	};

	/**
	 * The content loader only triggers a refresh and is then destroyed.
	 */
	private LoaderManager.LoaderCallbacks<Attachment> mAttachmentContentLoaderCallback = new LoaderManager.LoaderCallbacks<Attachment>() {

		@Override
		public Loader<Attachment> onCreateLoader(int id, Bundle args) {

			Attachment attachment = args.getParcelable(LOADER_ARG_ATTACHMENT);
			return new AttachmentContentLoader(getActivity(), attachment);
		}

		@Override
		public void onLoadFinished(Loader<Attachment> loader, Attachment data) {

			int id = loader.getId();
			mAdapter.notifyDataSetChanged();

			getLoaderManager().destroyLoader(id);
		}

		public void onLoaderReset(Loader<Attachment> loader) {
		}

	};

	/**
	 * Adapter for the attachments in mAttachments.
	 */
	public class AttachmentAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public AttachmentAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return (mAttachments == null) ? 0 : mAttachments.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Attachment mAttachment = mAttachments.get(position);
			final int counts = mAttachments.size();

			// A new row is inflated on every call and convertView is not reused, so each delete
			// button's tag always matches its current position.
			ViewHolder holder = new ViewHolder();
			View view = convertView;
			view = mInflater.inflate(R.layout.attach_content_non_fragment,
					parent, false);
			holder.itemzone = (RelativeLayout) view
					.findViewById(R.id.itemzone);
			holder.delimg = (ImageView) view.findViewById(R.id.delete);
			holder.delimg
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// Reads the position stored in the tag instead of the outer final
							// variable.
							final int position = (Integer) v.getTag();

							removeAttachment(position);

							// Hides the container once the last attachment is removed.
							if (mAttachments == null
									|| mAttachments.size() < 1) {
								attachmentLayout.setVisibility(View.GONE);
							}
						}
					});
			holder.attachTypeImg = (ImageView) view
					.findViewById(R.id.attact_type_img);
			holder.attachTitleTxt = (TextView) view
					.findViewById(R.id.attach_title_text);
			holder.attachSizeTxt = (TextView) view
					.findViewById(R.id.attach_size_text);

			view.setTag(holder);
			holder.delimg.setTag(position);

			// bigfile:// attachments only get a type icon, others are loaded as images
			String strUri = "";
			if (mAttachment.uri != null) {
				try {
					// Decoding first lets a percent-encoded bigfile prefix still be recognised; if
					// decoding throws, strUri stays empty and the Uri is loaded as an image.
					strUri = URLDecoder.decode(mAttachment.uri.toString(),
							"UTF-8");
				} catch (Exception e) {

				}

				if (strUri == null || !strUri.startsWith("bigfile://")) {
					int imgres = UICommon
							.getAttachBigIconResource(mAttachment.uri
									.getLastPathSegment());
					// The type icon serves as stub, empty-Uri and failure image, so non-image
					// files end up showing their icon, chosen from the last path segment.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showStubImage(imgres)
							.showImageForEmptyUri(imgres)
							.showImageOnFail(imgres).cacheInMemory()
							.imageScaleType(ImageScaleType.NONE)
							.bitmapConfig(Bitmap.Config.RGB_565).build();

					String path = mAttachment.uri
							.toString();

					ImageLoader.getInstance().displayImage(path,
							holder.attachTypeImg, options);
				}
			}

			// Attachments without a Uri, such as HTML and network-disk ones, get an icon chosen
			// from their name.
			if (mAttachment.uri == null
					|| (strUri != null && strUri.startsWith("bigfile://"))) {

				holder.attachTypeImg.setBackgroundResource(UICommon
						.getAttachBigIconResource(mAttachment.name));
			}

			String name = mAttachment.name;
			if (name == null) {
				name = "";
			}
			// 解码文件名称
			if (name.contains("?=")) {
				// Names containing "?=" are treated as MIME encoded words; if decoding fails, the
				// raw name is shown.
				try {
					name = MimeUtility.decodeText(name);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			holder.attachTitleTxt.setText(name);

			// AttachmentType.getSize formats the byte count for display.
			holder.attachSizeTxt.setText(AttachmentType
					.getSize(mAttachment.size));

			return view;
		}

	}

	/**
	 * Callbacks to the host activity; onAddAttachment and onRemoveAttachment receive the
	 * fragment's live list.
	 */
	public interface OnAttachChangeLisenter {

		void onRemoveAttachment(ArrayList<Attachment> mAttachments);

		void onAddAttachment(ArrayList<Attachment> mAttachments);

		void onAttachClick();
		
		void onChangeStatic();
		void addVideoLayShow();
	}

	AdapterView.OnItemClickListener itemOnclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Taps on non-image attachments do nothing.
			Attachment attachment = mAttachments.get(position);
			if(CompressManager.isImgAttachment(attachment)){
				ArrayList<Attachment> tempList = new ArrayList<Attachment>();
				int len = mAttachments.size();
				int index = 0;
				for(int i = 0; i< len; i++){
					Attachment tempAttach = mAttachments.get(i);
					if(CompressManager.isImgAttachment(tempAttach)){
						// Identity comparison picks the tapped attachment's index among images
						// only. Example: for [pdf, image A, image B], tapping B at position 2
						// gives the list [A, B] with index 1.
						if (tempAttach == attachment) index = tempList.size();
						tempList.add(tempAttach);
					}
				}
				// The preview receives only the image attachments, with the index of the tapped
				// attachment within that list.
				AttachmentPreviewActivity.startAttachmentPreviewActivity(getActivity(),tempList,index);
			}
		}
	};

	/**
	 * Measures the recording only when the file exists and is larger than 2000 bytes. The
	 * millisecond duration becomes seconds modulo one minute: 75500 ms gives 75500 % 60000 =
	 * 15500, which is 15. Otherwise it returns the recording counter.
	 */
	@SuppressLint("NewApi")
	private String getMp3Length() {
		String length = "";
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		if (!StringUtils.isNullOrEmpty(recordAudioFilePath)) {
			File file = new File(recordAudioFilePath);
			if (file != null && file.isFile()
					&& 2000 < file.length()) {
				metaRetriever.setDataSource(recordAudioFilePath);
				String duration = metaRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				length = String.valueOf((Long.parseLong(duration) % 60000) / 1000);
			}
		}
		if(StringUtils.isNullOrEmpty(length)){
			length = ""+time;
		}
		return length;
	}

	/**
	 * Needs a positive mp3Length, otherwise it shows a toast. Each successful call creates a new
	 * player for the recorded file. The completion and error listeners reset isPlay and the icon,
	 * so the next tap plays from the start.
	 */
	private void playAudio() {

		if (mediaPlayer != null) {
			try {
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(mp3Length>0){
			mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse("file://" + recordAudioFilePath));
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.release();
					paly_audio_image.setImageDrawable(getActivity().getResources()
							.getDrawable(R.drawable.audio_play));
					isPlay = false;
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					paly_audio_image.setImageDrawable(getActivity().getResources()
							.getDrawable(R.drawable.audio_play));
					isPlay = false;
					return false;
				}
			});
			try {
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mediaPlayer.start();
			isPlay = true;
			paly_audio_image.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.audio_play_paused));
			initPlayTimer();
		}else{
			UICommon.showShortToast(TipType.info, "录音太短", 0);
		}
	}

	/**
	 * Acts only with a player present, toggling on isPaused. After playAudio (isPlay true,
	 * isPaused false) the first tap pauses and sets isPaused; the next tap resumes and clears it.
	 */
	private void pauseAudio() {
		if (mediaPlayer != null) {
			if (isPaused || !isPlay) {
				mediaPlayer.start();
				paly_audio_image.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.audio_play_paused));
				isPlay = true;
				initPlayTimer();
			} else {
				mediaPlayer.pause();
				paly_audio_image.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.audio_play));
				pausePlayTimer();
			}
			// Flipped after either branch, so it tracks whether the last tap paused.
			isPaused = isPaused ? false : true;
		}
	}

	/**
	 * Every second it decrements mp3Length and posts the remaining seconds. At zero it posts
	 * PLAYING_AUDIO_END, and the handler then cancels the timer and restores the full length. For
	 * a 3 s recording the label shows 2s, 1s, 0s, then the full length again.
	 */
	private void initPlayTimer() {
		playTimer = new Timer(true);
		palyTask = new TimerTask() {
			@Override
			public void run() {
				if(mp3Length>0){
					mp3Length = mp3Length - 1;
					Message msg = new Message();
					msg.what = PLAYING_AUDIO;
					msg.arg1 = mp3Length;
					hander.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = PLAYING_AUDIO_END;
					hander.sendMessage(msg);
				}
			}
		};

		playTimer.schedule(palyTask, 1 * 1000, 1 * 1000);
	}

	/**
	 * Reached from the pause branch of pauseAudio, where isPlay is true and isPaused false, so
	 * that call cancels the timer.
	 */
	private void pausePlayTimer() {
		if (isPaused || !isPlay) {
			initPlayTimer();
		} else {
			cancelPlayTimer();
		}
	}

	private void cancelPlayTimer() {
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		if (palyTask != null) {
			palyTask.cancel();
			palyTask = null;
		}
	}

	/**
	 * Full playback reset: runs before each new recording, on discard and on destroy.
	 */
	private void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		cancelPlayTimer();
		isPlay = false;
		isPaused = false;
		paly_audio_image.setImageResource(R.drawable.audio_play);
	}

	private void cancelRecordTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (recordAudioTask != null) {
			recordAudioTask.cancel();
			recordAudioTask = null;
		}
	}

	@Override
	public void onDestroy() {
		// The record timer is cancelled before queued messages are removed, so no tick posts new
		// UI work after the queue is cleared.
		cancelRecordTimer();
		stopPlayback();
		hander.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@SuppressLint("SimpleDateFormat")
	private String getAudioPathName() {
		// The name has one-second resolution, so two recordings started within the same second get
		// the same path.
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
		String path = FileUtil.getAudioVedioPath(getActivity())
				+ File.separator + "temp" + df.format(new Date()) + ".mp3";
		return path;
	}
}
