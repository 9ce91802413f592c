/*
 * Singleton that drives a site's watcher sessions through SessionGroup and turns their per-session
 * callbacks into pane-level events for one SessionListener. A pane is addressed by a token that
 * toToken, toSessionIndex and toChannelIndex convert to and from a session and channel.
 * currentIndex holds the selected pane's token, and most single-pane commands go to its session.
 * connect opens the sessions, builds the ChannelStatusTracker that the status and event callbacks
 * update, and connects each session. Two-way audio shares state under lock: the format callbacks
 * keep the last valid formats and apply them once a session's audio has started, and a stream stop
 * tears both directions down.
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.rasmobile.audio.AudioPlayer;
import com.zennenor.android.rasmobile.audio.AudioRecorder;
import com.zennenor.android.rasmobile.OemPolicy;
import com.zennenor.android.rasmobile.data.EventInfo;
import com.zennenor.android.rasmobile.data.SiteRecordBase;
import com.zennenor.android.rasmobile.data.VideoFrame;
import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RVideoDewarpInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionManager extends SessionGroup
	implements WatcherSession.Listener {
	
	/**
	 * Token of the selected pane; selectChannels sets it to the first selected token, or -1 when
	 * nothing is selected.
	 */
	private int currentIndex = 0;
	/**
	 * Null until connect succeeds; the status, event and talk/listen paths use it without a null
	 * check, so connect must run first.
	 */
	private ChannelStatusTracker statusTracker = null;
	/**
	 * Guards streaming and both remembered audio formats, and keeps the audio start and stop steps
	 * from interleaving.
	 */
	private final Object lock = new Object();
	
	private boolean streaming = false;
	private RAudioFormat audioFormat = null;
	private RAudioFormat inputFormat = null;
	private Timer timer = null;
	
	private SessionListener listener = null;
	
	private AtomicInteger lastSessionIndex = new AtomicInteger(-1);
	
	/* Forwards audio data to the current session */
	private AudioRecorder.Callback audioSink = new AudioRecorder.Callback() {
		
		@Override
		public boolean onAudioData(byte[] data, int size) {
			// currentIndex is read on each recorder callback, so outgoing audio follows whichever
			// pane is selected at that moment.
			WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
			if (session == null) {
				return false;
			}
			
			return session.sendAudio(data, size, toChannelIndex(currentIndex));
		}
	};
	/**
	 * Starts true and connect clears it once the sessions are open.
	 */
	private boolean idle = true;
	/**
	 * Set by disconnect and cleared by connect; isUserClosing reports it so disconnects can be
	 * told apart as user-requested.
	 */
	private volatile boolean userClosing = false;
	private final AudioPlayer audioInput = new AudioPlayer();
	private final AudioRecorder audioOutput = new AudioRecorder();
	
	private static final class SessionManagerHolder {
        private static final SessionManager instance = new SessionManager();
    }
	
	public static final SessionManager getInstance() {
        return SessionManagerHolder.instance;
    }

	/*
	 *  Interface SessionListener
	 */
	public interface SessionListener {
		public void onEventReceived(final EventInfo event);
		public void onStreamStarted();
		public void onStreamStopped(int reason);
		public void onDisconnected(int sessionIndex, int channelIndex, RDisconnectInfo info);
		public void onUpdate();
		public void onNamesReceived(int channelIndex, String[] names);
		public void onInfoReceived(int sessionIndex, SessionInfo info);
		public void onConnected(int cameraCount, SessionInfo info);
		public void onVideoFrame(VideoFrame frame);
		public void onDewarpInfo(int cameraNumber, RVideoDewarpInfo info);
		public void onCameraStatus(int camera);
	}
	
	private SessionManager() {
		super();
	}

	@Override
	protected BaseSession createSession(int sessionIndex, BaseSession.Params params) {
		// Each session gets this manager as its listener, so the callbacks below arrive here with
		// the session index.
		return WatcherSession.create(sessionIndex, params, this);
	}
	
	@Override
	public void onStatusReceived(final int sessionIndex, final RStatus status) {
		// Refreshes every pane token of the session and skips tokens with no channel (-1); audio
		// state and the remote address are tracked only when there is a single session.
		int channelIndex = 0;
		for (Integer token : getTokens(sessionIndex)) {
			channelIndex = toChannelIndex(token);
			if (channelIndex != -1) {
				statusTracker.refreshBookmark(token, status, channelIndex);
				statusTracker.refreshMotion(token, status, channelIndex);
				statusTracker.refreshRecording(token, status, channelIndex);
				
				if (!isMultiSession()) {
					statusTracker.refreshAudio(token, status, channelIndex);
					statusTracker.refreshAudioConnection(token, status, channelIndex);
				}
				// One onCameraStatus per pane, then a single onUpdate for the whole status.
				if (listener != null) {
					listener.onCameraStatus(token);
				}
			}
		}
		if (!isMultiSession()) {
			statusTracker.refreshRemoteAddress(sessionIndex, status);
		}
		
		if (listener != null) {
			listener.onUpdate();
		}
	}

	@Override
	public void onEventReceived(final int sessionIndex,
		final int channelIndex,
		final RString eventType,
		final RDateTime dateTime,
		final long duration,
		final RSize resolution,
		final RSize streamingSize) {
		// A token of -1 means the channel has no pane, so the event is dropped.
		int index = toToken(sessionIndex, channelIndex);
		if (index != -1) {
			if (statusTracker.isEventTracked(index)) {
				EventStatus state = statusTracker.getEventState(index);
				// onUpdate fires only when the pane moves to ACTIVE and setEventState returns
				// true; repeated events for an active pane send no update.
				if (state != EventStatus.ACTIVE) {
					if (statusTracker.setEventState(index, EventStatus.ACTIVE)) {
						if (listener != null)
							listener.onUpdate();
					}
				}
			}
			
			if (listener != null) {
				// Every event on a mapped pane is forwarded, whether it is tracked or not.
				listener.onEventReceived(new EventInfo(index, eventType,
					dateTime, duration, resolution, streamingSize));
			}
		}
	}
	
	@Override
	public void onAudioFormatChanged(final int sessionIndex,
		final int channelIndex, final RAudioFormat format) {
		if (audioInput == null) {
			return;
		}
		
		if (toToken(sessionIndex, channelIndex) == -1) {
			return;
		}
		
		WatcherSession session = (WatcherSession) getSession(sessionIndex);
		if (session == null) {
			return;
		}
		
		synchronized (lock) {
			// A null or invalid format keeps the last valid one, so it can still be applied later.
			if (format != null && format.isValid()) {
				inputFormat = format;
			}
			//
			// Apply audio format when streaming started.
			//
			if (session.isAudioInStarted() 
				&& inputFormat != null 
				&& !inputFormat.equals(audioInput.getFormat())) {
				audioInput.setFormat(inputFormat);
			}
		}
	}
	
	@Override
	public void onAudioOutputChanged(final int sessionIndex,
		final int channelIndex, final RAudioFormat format) {
		if (audioOutput == null) {
			return;
		}
		
		if (toToken(sessionIndex, channelIndex) == -1) {
			return;
		}

		WatcherSession session = (WatcherSession) getSession(sessionIndex);
		if (session == null) {
			return;
		}

		synchronized (lock) {
			if (format != null && format.isValid()) {
				audioFormat = format;
			}
			//
			// Prepare audio output when streaming started.
			//
			if (session.isAudioOutStarted()) {
				// A new format needs the recorder stopped and prepared again with audioSink; with
				// the same format it is only started if it is not running.
				if (audioFormat != null 
					&& !audioFormat.equals(audioOutput.getFormat())) {
					if (audioOutput.isRunning()) {
						audioOutput.stop();
					}
				
					audioOutput.prepare(audioFormat, audioSink);
				}
				
				if (!audioOutput.isRunning()) {
					audioOutput.start();
				}
			}
		}
	}

	@Override
	public void onAudioReceived(final int sessionIndex,
		final int channelIndex, final byte[] data) {
		if (audioInput == null) {
			return;
		}
		
		int index = toToken(sessionIndex, channelIndex);
		if (index == -1) {
			return;
		}
		
		WatcherSession session = (WatcherSession) getSession(sessionIndex);
		if (session != null) {
			// Data is played only when the OEM policy allows playback and the pane has audio-in or
			// the extra input channel is on; otherwise it is dropped.
			if (OemPolicy.isAudioPlaybackAllowed()
				&& (statusTracker.isAudioInAvailable(index) || session.isExtraAudioInStarted())) {
				// Just send data to audio input for playing
				audioInput.write(data);
			}
		}
	}

	@Override
	public void onNamesReceived(int sessionIndex, int channelIndex, String[] names) {
		final int index = toToken(sessionIndex, channelIndex);
		if (index == -1) {
			return;
		}
		
		if (listener != null) {
			listener.onNamesReceived(index, names);
		}
	}

	@Override
	public void onStreamStarted(int sessionIndex, int channelIndex) {
		synchronized (lock) {
			streaming = true;
		}
		
		if (listener != null)
			listener.onStreamStarted();
	}
	
	@Override
 	public void onStreamStopped(int sessionIndex, int channelIndex, int result) {	
		// Local players stop before the session's audio channels, then both formats are forgotten
		// so the next stream must report them again.
		synchronized (lock) {
			streaming = false;
		}

		if (audioInput != null) {
			audioInput.stop();
		}
		
		if (audioOutput != null) {
			audioOutput.stop();
		}
		
		WatcherSession session = (WatcherSession) getSession(sessionIndex);
		if (session != null) {
			session.stopAudioOut(channelIndex);
			session.stopAudioIn(channelIndex);
		}
		
		synchronized (lock) {
			audioFormat = null;
			inputFormat = null;
		}
		
		if (listener != null) {
			listener.onStreamStopped(result);
		}
	}
	
	/**
	 * Tells the listener the cameras of the whole site, now that a session has reported its own.
	 */
	@Override
	public void onConnected(int sessionIndex, int cameraCount, SessionInfo info) {
		if (listener != null) {
			// Passes the site's total channel count, not the cameraCount of this one session.
			listener.onConnected(getTotalChannelCount(), info);
		}
	}

	@Override
	public void onVideoFrame(int sessionIndex, int channelIndex, RSize size) {
		int index = toToken(sessionIndex, channelIndex);
		if (index != -1 && listener != null) {
			listener.onVideoFrame(new VideoFrame(index, size));
		}
	}

	@Override
	public void onDewarpInfo(int sessionIndex, int channelIndex, RVideoDewarpInfo info) {
		int index = toToken(sessionIndex, channelIndex);
		if (index != -1 && listener != null) {
			listener.onDewarpInfo(index, info);
		}
	}

	@Override
	protected void onInfoReceived(int sessionIndex, SessionInfo info) {
		if (listener != null) {
			listener.onInfoReceived(sessionIndex, info);
		}
	}

	@Override
	protected void onDisconnected(int sessionIndex,
		int channelIndex, RDisconnectInfo result) {
		if (listener != null) {
			listener.onDisconnected(sessionIndex, channelIndex, result);
		}
	}
	
	/**
	 * Returns -1 for a null site or when openSessions fails. With one session it returns that
	 * session's connect result. With several it returns 0 if any connected, so 3 sessions with 1
	 * connected gives 0.
	 */
	public int connect(SiteRecordBase site) {
		if (site == null) {
			return -1;
		}
		
		int count = openSessions(site);
		if (count < 0) {
			return -1;
		}

		idle = false;
		userClosing = false;
		// Rebuilt on each connect and sized for the channels of all sessions.
		statusTracker = new ChannelStatusTracker(getTotalChannelCount(), getChannelMap(), getChannelNames());

		int ret = 0;
		int connected = 0;
		// Sessions connect in turn, and a result of 0 or more counts as connected.
		for (int index = 0; index < count; ++index) {
			WatcherSession session = (WatcherSession) getSession(index);
			if (session != null) {
				ret = session.connect();
			}

			if (ret >= 0) {
				++connected;
			}
		}
		
		if (count > 1) {
			return connected > 0 ? 0 : -1;
		}

		return ret;
	}

	public boolean setLevel(int token, int level) {
		WatcherSession session = (WatcherSession) getSessionByToken(token);
		if (session == null) {
			return false;
		} else {
			// The pane token is converted to the session's own channel index.
			return session.setLevel(toChannelIndex(token), level);
		}
	}
	
	public boolean setOutput(int token, int channel, int level) {
		WatcherSession session = (WatcherSession) getSessionByToken(token);
		if (session == null) {
			return false;
		} else {
			return session.setOutput(toChannelIndex(token), channel, level);
		}
	}

	public boolean setProperty(int token, int property, int value) {
		WatcherSession session = (WatcherSession) getSessionByToken(token);
		if (session == null) {
			return false;
		} else {
			return session.setProperty(toChannelIndex(token), property, value);
		}
	}
	
	public boolean sendMotionCommand(int token, RMotionCommand command) {
		WatcherSession session = (WatcherSession) getSessionByToken(token);
		if (session == null) {
			return false;
		} else {
			return session.sendMotionCommand(toChannelIndex(token), command);
		}
	}

	public boolean setEnabled(int channelIndex, boolean enabled) {
		WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
		if (session == null) {
			return false;
		} else {
			// Unlike the token-based methods, channelIndex goes to the current session as given,
			// with no conversion.
			return session.setEnabled(channelIndex, enabled);
		}
	}

	public boolean setMuted(boolean muted) {
		WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
		return session == null ? false : session.setMuted(muted);
	}
	
	public boolean applyNetworkUsage(RNetworkUsage usage) {
		// Network usage applies only to a single-session site.
		if (isMultiSession()) {
			return false;
		}
		
		WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
		return session == null ? false : session.applyNetworkUsage(usage);
	}
	
	public boolean selectChannels(boolean[] states) {
		if (states == null) {
			return false;
		}
		
		// Group the selected channels by session
		int tokenMapped = -1;
		// Keyed by session index; each list holds the channel indexes inside that session.
		Map<Integer, List<Integer>> channels = new TreeMap<Integer, List<Integer>>();
		for (int index = 0; index < states.length; ++index) {
			if (states[index]) {	
				// Keeps the first selected token; for states false, true, true it is 1, and with
				// nothing selected it stays -1.
				tokenMapped = (tokenMapped == -1) ? index : tokenMapped;
				int sessionKey = toSessionIndex(index);
				if (sessionKey != -1) {
					List<Integer> channelList = channels.get(sessionKey);
					if (channelList == null) {
						channelList = new ArrayList<Integer>();
						channels.put(sessionKey, channelList);
					}
					channelList.add(toChannelIndex(index));
				}	
			}
		}
		
		currentIndex = tokenMapped;
		
		final int count = getSessionCount();
		// Each connected session with channels gets a full mask, so a session with no selected
		// channel is sent all false.
		for (int idx = 0; idx < count; ++idx) {
			WatcherSession session = (WatcherSession) getSession(idx);
			if (session == null
				|| !session.isConnected()
				|| session.getChannelList() == null) {
				continue;
			}

			final int channelCount = session.getChannelCount();
			if (channelCount == 0) {
				continue;
			}
			
			boolean[] channelChecked = new boolean[channelCount];
			Arrays.fill(channelChecked, false);
			List<Integer> channelList = channels.get(idx);
			if (channelList != null && !channelList.isEmpty()) {
				for (int channel : channelList) {
					// A channel the device does not have stays unselected (its pane is INACTIVE).
					if (channel < channelCount) {
						channelChecked[channel] = true;
					}
				}
			}
			session.selectChannels(channelChecked, channelCount);
		}
		
		return true;
	}
	
	public ChannelStatusTracker getStatusTracker() {
		return statusTracker;
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	public void stopAll() {
		final int count = getSessionCount();
		for (int index = 0; index < count; ++index) {
			WatcherSession session = (WatcherSession) getSession(index);
			if (session != null) {
				session.stop();
			}
		}
	}
	
	/**
	 * A close the user asked for: the disconnects it causes are reported as such.
	 */
	public void disconnect() {
		// Set before closing so the disconnect callbacks raised by closeSessions already see it.
		userClosing = true;
		closeSessions();
	}

	public boolean isUserClosing() {
		return userClosing;
	}

	/**
	 * A device may limit what this user's session can do, such as search.
	 */
	public boolean isLimitedSession() {
		return getSessionInfo().has(SessionInfo.Feature.LIMITED);
	}

	/**
	 * Camera PTZ command on the pane's channel; value 1 starts a continuous move.
	 */
	public boolean sendCameraCommand(int pane, int command, int value) {
		WatcherSession session = (WatcherSession) getSessionByToken(pane);
		return session == null ? false : session.sendCameraCommand(toChannelIndex(pane), command, value);
	}

	public boolean sendPaneCommand(int pane, int command, int value) {
		WatcherSession session = (WatcherSession) getSessionByToken(pane);
		return session == null ? false : session.sendPaneCommand(toChannelIndex(pane), command, value);
	}

	public boolean autoFocus() {
		// Sends AUTO_FOCUS_COMMAND with value 1 to the current pane.
		return sendCameraCommand(currentIndex, AUTO_FOCUS_COMMAND, 1);
	}

	public boolean selectSatellite(int camera, int index) {
		WatcherSession session = (WatcherSession) getSessionByToken(camera);
		return session == null ? false : session.selectSatellite(toChannelIndex(camera), index);
	}

	public boolean setAlarmOut(int channel, boolean turnOn) {
		WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
		return session == null ? false : session.setAlarmOut(channel, turnOn);
	}

	public boolean setAlarmBeep(boolean turnOn) {
		WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
		return session == null ? false : session.setAlarmBeep(turnOn);
	}

	/**
	 * Asks the current camera's device for its audio stream; onStreamStarted follows when the
	 * device opens it.
	 */
	public boolean startAudioSession() {
		WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
		return session == null ? false : session.requestAudioStream(toChannelIndex(currentIndex));
	}
	
	public boolean hasActiveSessions() {
		return getConnectedCount() > 0;
	}
	
	public boolean hasPartialSessions() {
		final int count = getSessionCount();
		final int active = getConnectedCount();
		// True when some or none of the sessions are connected, and false with no sessions; 3
		// sessions with 2 connected gives true.
		return count != 0 && active != count;
	}
	
	public boolean isMultiSession() {
		return getSessionCount() > 1;
	}
	
	public boolean setCameraTalk(boolean talk) {
		if (audioOutput == null) {
			return false;
		}
		
		synchronized (lock) {

			WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
			if (session == null) {
				return false;
			}
			
			final int channelIndex = toChannelIndex(currentIndex);
			// Refused when the tracker shows no audio-out for the current pane.
			if (!statusTracker.isAudioOutAvailable(currentIndex)) {
				return false;
			}
			
			if (talk) {
				if (!session.isAudioOutStarted()) {
					// This only opens the channel; onAudioOutputChanged prepares and starts the
					// recorder once the session reports audio-out started.
					session.startAudioOut(channelIndex);
				}
			} else {
				// The recorder stops before the channel, so audioSink stops sending first.
				audioOutput.stop();
				session.stopAudioOut(channelIndex);
			}
		}
		
		return true;
	}
	
	public boolean setNvrTalk(boolean talk) {
		if (audioOutput == null) {
			return false;
		}
		
		synchronized (lock) {
			WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
			if (session == null) {
				return false;
			}
			
			if (!session.getSessionInfo().has(SessionInfo.Feature.AUDIO_EXTRA_CHANNEL_OUT)) {
				return false;
			}
			// The extra audio channel comes after the regular channels
			final int channelCount = session.getChannelCount();
			if (talk) {
				if (!session.isAudioOutStarted()) {
					// Using channelCount as the index addresses the extra channel: with 4 channels
					// (0 to 3), the extra one is 4.
					session.startAudioOut(channelCount);
				}
			} else {
				audioOutput.stop();
				session.stopAudioOut(channelCount);
			}
		}
		
		return true;
	}
	
	public boolean setNvrListen(boolean listen) {
		if (audioInput == null) {
			return false;
		}
		
		synchronized (lock) {
			WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
			if (session == null) {
				return false;
			}
			
			if (!session.getSessionInfo().has(SessionInfo.Feature.AUDIO_EXTRA_CHANNEL_IN)) {
				return false;
			}
			
			final int channelCount = session.getChannelCount();
			if (listen) {
				if (!session.isAudioInStarted()) {
					// A format reported earlier is applied before the input starts.
					if (inputFormat != null && !inputFormat.equals(audioInput.getFormat())) {
						audioInput.setFormat(inputFormat);
					}
					
					session.startAudioIn(channelCount);
				}
			} else {
				// The session channel stops first, then the local player.
				session.stopAudioIn(channelCount);	
				audioInput.stop();
			}
		}
			
		return true;
	}
	
	public boolean setCameraListen(boolean listen) {
		if (audioInput == null) {
			return false;
		}
		
		synchronized (lock) {
			WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
			if (session == null) {
				return false;
			}
			
			final int channelIndex = toChannelIndex(currentIndex);
			// Unlike setNvrListen, this listens on the current channel and needs audio-in
			// available for it.
			if (!statusTracker.isAudioInAvailable(currentIndex)) {
				return false;
			}
			
			if (listen) {
				if (!session.isAudioInStarted()) {
					if (inputFormat != null && !inputFormat.equals(audioInput.getFormat())) {
						audioInput.setFormat(inputFormat);
					}
					
					session.startAudioIn(channelIndex);
				}
			} else {
				session.stopAudioIn(channelIndex);	
				audioInput.stop();
			}
		}
		
		return true;
	}
	
	public boolean isStreaming() {
		synchronized (lock) {
			return streaming;
		}
	}
	
	public void resume() {
		synchronized (lock) {
			if (!streaming) {
				return;
			}
			// Cleared here; streaming stays false until onStreamStarted reports a new stream.
			streaming = false;
		}
		
		WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
		if (session == null) {
			return;
		}
		
		final int channelIndex = toChannelIndex(currentIndex);
		// Audio on the current pane is stopped both ways before the session resumes its stream.
		session.stopAudioIn(channelIndex);
		session.stopAudioOut(channelIndex);
		session.resumeStream();
	}
	
	public boolean canPlayBack() {
		WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
		if (session == null) {
			return false;
		} else {
			// With no streaming option this returns true; a default stream checks stream 0, and
			// otherwise the option's stream index is checked.
			return session.getStreamingOption() == null ? true
				: session.getStreamingOption().isDefaultStream() ?
					session.canPlayBack(0)
					: session.canPlayBack(session.getStreamingOption().getStreamIndex());
		}
	}
	
	public boolean isPlaying() {
		WatcherSession session = (WatcherSession) getSessionByToken(currentIndex);
		return session == null ? false : session.isPlaying();
	}
	
	public boolean hasAudioAuthority() {
		return getSessionInfo().has(SessionInfo.Feature.AUTHORITY_AUDIO);
	}
	
	public boolean hasAlarmControl() {
		return getSessionInfo().has(SessionInfo.Feature.AUTHORITY_ALARM_OUT_CONTROL);
	}
	
	public boolean isIdle() {
		return idle;
	}
	
	/*
	 * Sets the callback that receives onUpdate(), onInfoReceived(), onNamesReceived(),
	 * onDisconnected() and the rest.
	 */
	public void setListener(SessionListener listener) {
		this.listener = listener;
	}

	/**
	 * Command code that autoFocus passes to sendCameraCommand.
	 */
	private static final int AUTO_FOCUS_COMMAND = 9;
	private static final String TAG = SessionManager.class.getSimpleName();
}
