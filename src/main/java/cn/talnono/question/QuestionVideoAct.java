/*
 * Plays one video full-screen in landscape, taking its path, title and tracking identifiers from
 * the launching intent. readIntent fills the fields, and initPlayer configures the player and
 * posts message 0. The handler then opens the video and, for recording or question launches,
 * starts a StudyLogger timer whose task reports viewing of the channel number and module. The
 * lifecycle callbacks pause and resume the player, reporter and online-status tracker. onDestroy
 * cancels the timer, stops the tracker and clears pending messages.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.VideoRecording;
import cn.talnono.main.MainAct;
import cn.talnono.pc.VideoRecordingAct;
import cn.talnono.vitamio.VitamioBaseActivity;
import cn.talnono.vitamio.VitamioMediaController;
import cn.talnono.vitamio.VitamioVideoView;

import java.util.TimerTask;

import app.util.Logger;
import app.util.OnlineStatusTask;
import app.util.StudyLogger;

public class QuestionVideoAct extends VitamioBaseActivity {
	private VitamioVideoView videoView;
	private VitamioMediaController mediaController;
	/**
	 * Stays false unless the intent supplies "isCached".
	 */
	private boolean isCached = false;
	private boolean isLocal;
	private boolean isListen;

	private String videoPath;
	private String videoTitle;
	private VideoRecording recording;
	private Course course;
	private String channelNumber;
	private String module;
	/**
	 * Created only for launches from a recording; null otherwise, so the lifecycle callbacks skip
	 * it.
	 */
	private OnlineStatusTask tracker;
	private boolean fromRecording;
	private boolean isQuestion;
	private StudyLogger reporter;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// An empty path skips opening the player but still lets reporting start below.
				if (!TextUtils.isEmpty(videoPath)) {
					videoView.openWithTitle(videoPath, videoTitle);
				}
				if (fromRecording || isQuestion) {
					reporter = new StudyLogger(appContext);
					reporter.startTimer(reportTask);
					VideoRecordingAct.needReload = true;
				}
				break;
			}
		};
	};
	/**
	 * Runs only after message 0 has created reporter. It reports nothing while channelNumber is
	 * empty and attaches the course id when a course is known.
	 */
	private TimerTask reportTask = new TimerTask() {

		public void run() {
			if (TextUtils.isEmpty(channelNumber)) {
				return;
			}
			if (course != null) {
				reporter.setCourseId(course.getId());
			}
			reporter.reportWatchVod(channelNumber, module);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_video_question);
		MainAct.isRefreshing = false;
		setFullScreen(true);

		readIntent(getIntent());
		Logger.debug("QuestionVideoAct", videoPath);

		initPlayer();

	}

	/**
	 * Reads one of two intent layouts. Recording launches carry a VideoRecording, a course and
	 * "videoPath", and get a tracker. Other launches use "vid" and "title"; question launches also
	 * take the course from the App instance, the "module" extra, and "questionid" as the channel
	 * number.
	 */
	private void readIntent(Intent intent) {
		fromRecording = intent.getBooleanExtra("fromVideoRecordingAct", false);
		isQuestion = intent.getBooleanExtra("isQuestion", false);
		if (fromRecording) {
			recording = (VideoRecording) intent.getSerializableExtra("VideoRecording");
			course = (Course) intent.getSerializableExtra("course");
			videoPath = intent.getStringExtra("videoPath");
			// recording must be present whenever "fromVideoRecordingAct" is true, since its title,
			// module and channel number are read directly.
			videoTitle = recording.getTitle();
			module = recording.getModule();
			channelNumber = recording.getChannelnumber();
			tracker = new OnlineStatusTask(this, module);
			if (course != null) {
				tracker.setCourse(course);
			}
		} else {
			if (isQuestion) {
				course = App.getInstance().course;
				module = intent.getStringExtra("module");
				channelNumber = intent.getStringExtra("questionid");
			}
			videoPath = intent.getStringExtra("vid");
			videoTitle = intent.getStringExtra("title");
		}
		isCached = intent.getBooleanExtra("isCached", isCached);
		isLocal = intent.getBooleanExtra("isLocal", false);
		isListen = intent.getBooleanExtra("isListen", false);
	}

	private void initPlayer() {
		videoView = (VitamioVideoView) findViewById(R.id.act_video_alivc_video_view);
		mediaController = (VitamioMediaController) findViewById(R.id.act_video_alivc_video_controller);

		videoView.setMediaController(mediaController);


		videoView.setAlwaysLandScape(true);
		videoView.setParentLayout(findViewById(R.id.act_video_video_layout));
		videoView.setPlayfinishprompt("视频播放完成 \n点击重新播放");
		videoView.setisCached(isCached);
		videoView.setisListen(isListen);
		// Local mode is simply the inverse of isListen.
		if (isListen) {
			videoView.setLocal(false);
		} else {
			videoView.setLocal(true);
		}
		// Opening the video and starting reporting happen in message 0, after every player setting
		// above has been applied.
		handler.sendEmptyMessage(0);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The reporter's enabled flag follows the activity: turned on here and off in onPause.
		if (reporter != null && reporter.getEnabled() == false) {
			reporter.setEnabled(true);
		}
		if (videoView != null) {
			videoView.onLifeCycle(1);
		}
		if (tracker != null) {
			tracker.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (reporter != null && reporter.getEnabled()) {
			reporter.setEnabled(false);
		}
		if (videoView != null) {
			videoView.onLifeCycle(0);
		}
		if (tracker != null) {
			tracker.stop();
		}
	}

	@Override
	public void onBackPressed() {

		if (videoView != null) {
			// The player is released before the default back handling runs.
			videoView.release(true);
		}
		super.onBackPressed();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (reporter != null) {
			reporter.cancelTimer();
		}
		if (tracker != null) {
			tracker.stop();
		}
		// Removes a pending message 0 so the player is not opened after destruction.
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	public VitamioVideoView getVideoView() {
		return videoView;
	}
}
