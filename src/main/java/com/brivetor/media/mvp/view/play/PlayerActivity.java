/*
 * Runs full-screen playback in one of three modes, which are read from the application singleton:
 * live channels, replays of past programmes, and on-demand video. Each mode fills the info overlay
 * and picks a stream address, either directly, through a UDP alternative, or through a script
 * whose result comes back as an EventBus event. It then hands that address to a PlayerManager,
 * whose progress callbacks are posted back over EventBus. One main-thread Handler orders all
 * delayed work: hiding the overlay, debounced channel changes, number entry, batched seeks and
 * error retries. Key presses, dialog results and events all feed that Handler and play(), and the
 * destroy flag stops queued work. Script results may also start a repeating HTTP heartbeat on a
 * second Handler.
 */
package com.brivetor.media.mvp.view.play;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseMvpActivity;
import com.brivetor.media.bean.EpgInfoBean;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.bean.MovieDetailBean;
import com.brivetor.media.bean.PlayBean;
import com.brivetor.media.bean.VideoTvBean;
import com.brivetor.media.bean.WatchedTvBean;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.mvp.precenter.PlayerPresenter;
import com.brivetor.media.mvp.view.dialog.ExitDialog;
import com.brivetor.media.mvp.view.dialog.HistoryDialogActivity;
import com.brivetor.media.mvp.view.dialog.HistoryExitDialogActivity;
import com.brivetor.media.mvp.view.dialog.VideoExitDialogActivity;
import com.brivetor.media.mvp.view.login.LoginActivity;
import com.brivetor.media.net.util.GsonFormatUtil;
import com.brivetor.media.util.AvInfoUtil;
import com.brivetor.media.util.DateUtil;
import com.brivetor.media.util.NetUtil;
import com.brivetor.media.util.P2pUtil;
import com.brivetor.mediaplayer.CUSJScriptResultBean;
import com.brivetor.mediaplayer.PlayerCore;
import com.brivetor.mediaplayer.PlayerManager;
import com.brivetor.mediaplayer.listener.OnPlayerInfoListener;
import com.ywl5320.wlmedia.enums.WlCompleteType;
import com.ywl5320.wlmedia.util.WlTimeUtil;
import com.ywl5320.wlmedia.widget.WlSeekBar;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频播放页面
 * 1. 支持直播，视频播放
 * 2. 支持暂停，进度调节
 * 3. 支持电视直播频道切换
 */
public class PlayerActivity extends BaseMvpActivity<PlayerView, PlayerPresenter> implements PlayerView {

  /**
   * Delay in milliseconds before MSG_HIDE_INFO hides the overlay; a few paths schedule the hide
   * after 3000 ms instead.
   */
  private static final int HIDE_INFO_TIME = 5000;
  /**
   * Request codes for startActivityForResult. Their values overlap the MSG_ codes below, but
   * request codes are only compared in onActivityResult and message codes only in the handler, so
   * the two sets never meet.
   */
  private static final int ACTIVITY_REQUEST_HISTORY = 0x1001;
  private static final int ACTIVITY_REQUEST_HISTORY_EXIT = 0x1002;
  private static final int ACTIVITY_REQUEST_VIDEO = 0x1003;
  /**
   * Message codes handled by the handler field; each path removes its own pending code before
   * posting so only the latest request of a kind runs.
   */
  private static final int MSG_HIDE_INFO = 0x1000;
  private static final int MSG_CHANGE_TV = 0x1001;
  private static final int MSG_NUM_TV = 0x1002;
  private static final int MSG_SEEK = 0x1003;
  private static final int MSG_LOAD_TIMEOUT = 0x1004;
  private static final int MSG_RE_TRY = 0x1005;
  /**
   * Connect and read timeout, in milliseconds, for each heartbeat request.
   */
  private static final int TIME_OUT = 5000;
  private PlayerManager playerManager;
  /**
   * Net count of 30-second left/right steps pressed in the current seek burst; negative means
   * backwards. MSG_SEEK applies it and resets it to 0.
   */
  private int seekCount = 0;
  /**
   * Base position in seconds captured at the first press of a replay seek burst, so the preview
   * does not drift while progress events keep arriving.
   */
  private double nowTime = 0;
  /**
   * Latest known play position in seconds, set by progress event 6004 and advanced by MSG_SEEK
   * when a seek is applied.
   */
  private double lastPlayTime = 0;
  private boolean zeroVolume = true;
  private boolean needPause = false;
  /**
   * Wall-clock milliseconds at which play() last called prepare.
   */
  private double lastTime = 0;
  /**
   * Set by onStop after the player is stopped, so the next onResume prepares the stream again.
   */
  private boolean needReplay = false;
  /**
   * Probe size for the current stream, recomputed from AvInfoUtil before each play and clamped
   * inside play().
   */
  private long probeSize = 32;
  /**
   * Channel digits typed so far, at most three; cleared when MSG_NUM_TV fires.
   */
  private StringBuffer numBuffers;
  private boolean started = false;
  /**
   * Direction of the last channel change; once retries run out, catchFail keeps moving through
   * channels in this direction.
   */
  private boolean lastIsUp = true;
  /**
   * Address of the stream in use; play() overwrites it with the address it is given before that
   * address is passed to the player.
   */
  private String nowSource = "";
  private String nowUdp = "";
  private PlayBean nowPlayBean;
  /**
   * Count of prepare retries since the last successful prepare; onPrepared and a lost network both
   * reset it to 0.
   */
  private int retryCount = 0;
  /**
   * While true, queued handler messages and catchFail do nothing; onDestroy, the exit paths and
   * video failure set it, and onResume clears it.
   */
  private boolean destroy = false;
  /**
   * Channel number handed over by the application, with -1 meaning none; checkVoiceNum consumes it
   * once.
   */
  private int voicenum = -1;
  /**
   * True until the first onPrepared. In video mode, checkPlay starts the saved video from scratch
   * while it is still true.
   */
  private boolean isFirst = true;

  /**
   * Separate from the handler field so the heartbeat has its own queue; stopHeartbeat removes only
   * the heartbeat runnable from it.
   */
  private Handler heartbeatHandler = new Handler();
  /**
   * Most recent heartbeat task; only this one can be cancelled by stopHeartbeat.
   */
  private Runnable heartbeatRunnable;

  @Override
  protected PlayerPresenter createPresenter() {
    return new PlayerPresenter();
  }

  /**
   * Finds the programme whose start and end, both inclusive, contain currentTime and shows it,
   * plus the following entry when there is one. Example: with entries 10:00-11:00 and 11:00-12:00
   * and currentTime at 11:00, the first entry matches and the loop stops, so 11:00-12:00 is shown
   * as next. When nothing matches, the text set by showLiveUI stays. When the match is the last
   * entry, tvAfter keeps its earlier text.
   */
  @Override
  public void getEpgInfoSuccess(List<EpgInfoBean> epgInfoBeans, long currentTime) {
    for (int i = 0, size = epgInfoBeans.size(); i < size; i++) {
      if (currentTime >= epgInfoBeans.get(i).getStarttime() && currentTime <= epgInfoBeans.get(i).getEndtime()) {
        tvNow.setText("当前播放：" + epgInfoBeans.get(i).getTitle() + "  "
            + DateUtil.timestampToString(epgInfoBeans.get(i).getStarttime(), "HH:mm") + "-"
            + DateUtil.timestampToString(epgInfoBeans.get(i).getEndtime(), "HH:mm"));
        if (i < size - 1) {
          if (tvAfter.getVisibility() != View.VISIBLE) {
            tvAfter.setVisibility(View.VISIBLE);
          }
          tvAfter.setText("稍后播放：" + epgInfoBeans.get(i + 1).getTitle() + "  "
              + DateUtil.timestampToString(epgInfoBeans.get(i + 1).getStarttime(), "HH:mm") + "-"
              + DateUtil.timestampToString(epgInfoBeans.get(i + 1).getEndtime(), "HH:mm"));
        }
        break;
      }
    }
  }

  /**
   * A failed lookup leaves the labels that showLiveUI already set.
   */
  @Override
  public void getEpgInfoFail(String msg) {

  }

  @BindView(R.id.wlsurfaceview) WlSurfaceView wlSurfaceView;
  @BindView(R.id.wl_seekbar) WlSeekBar wlSeekBar;
  @BindView(R.id.tv_duration) TextView tvDuration;
  @BindView(R.id.tv_time) TextView tvTime;
  @BindView(R.id.tv_num) TextView tvNum;
  @BindView(R.id.rl_epg_info) RelativeLayout rlEpgInfo;
  @BindView(R.id.tv_name) TextView tvName;
  @BindView(R.id.tv_now) TextView tvNow;
  @BindView(R.id.tv_after) TextView tvAfter;
  @BindView(R.id.ly_time_info) LinearLayout lyTimeInfo;
  @BindView(R.id.tv_intro) TextView tvIntro;
  @BindView(R.id.iv_pause) ImageView ivPause;
  //test
  @BindView(R.id.tv_test) TextView tvTest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Without an initialised application the screen goes to login and returns before EventBus
    // registration and before the player is created; onDestroy checks playerManager for null to
    // cover this path.
    if (!TvApplication.getInstance().isInit()) {
      startActivity(new Intent(PlayerActivity.this, LoginActivity.class));
      finish();
      return;
    }
    // Pending channel number from the application, posted as a number selection by checkVoiceNum
    // in onResume.
    voicenum = TvApplication.getInstance().getVoiceNum();
    // Registered before any code that posts events; onDestroy unregisters it.
    EventBus.getDefault().register(this);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_player);
    playerManager = new PlayerManager();
    playerManager.setCore(PlayerCore.PLAYER_CORE_WLMEDIA);
    playerManager.init(PlayerActivity.this);
    playerManager.setPlayerInfoListener(new OnPlayerInfoListener() {
      @Override
      public void onSurfaceCreate() {
        checkPlay();
      }

      @Override
      public void onPrepared() {
        // Clearing isFirst makes later video-mode checkPlay calls resume playback instead of
        // restarting it; retryCount goes back to 0 because the stream loaded.
        isFirst = false;
        retryCount = 0;
        playerManager.start();
        tvDuration.setText(WlTimeUtil.secondToTimeFormat(playerManager.getDuration()));
      }

      @Override
      public void onError() {
        // Errors go through the main-thread handler after one second, so catchFail runs on the UI
        // thread and is skipped once destroy is set.
        handler.sendEmptyMessageDelayed(MSG_RE_TRY, 1000);
      }

      @Override
      public void onTimeInfo(double time, double total) {
        // Progress is forwarded as event 6004, and onMessageEvent handles it on the main thread to
        // update lastPlayTime and the seek bar.
        EventBus.getDefault().post(new EventBusBean(6004, time));
      }

      @Override
      public void onComplete() {
      }
    });

    wlSeekBar.setBgHeight(8);
    wlSeekBar.setRound(false);
    wlSeekBar.setThumbRadius(8);
    tvIntro.setVisibility(View.GONE);

    // The surface is attached before the first direct checkPlay call, which may prepare a stream
    // straight away.
    playerManager.setSurfaceView(wlSurfaceView);
    checkPlay();

    // Tapping this view performs the same debounced channel-up as the up key in onKeyDown.
    tvTest.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        lastIsUp = true;
        PlayBean playBean = getPlayBean(1);
        if (playBean == null) return;
        nowPlayBean = playBean;
        setTvNum(nowPlayBean.getNum());
        Message msg = Message.obtain();
        msg.what = MSG_CHANGE_TV;
        msg.obj = nowPlayBean;
        // Removing the pending change before posting a new one means fast repeated taps within 800
        // ms tune only the last channel chosen.
        handler.removeMessages(MSG_CHANGE_TV);
        handler.sendMessageDelayed(msg, 800);
      }
    });
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    voicenum = TvApplication.getInstance().getVoiceNum();
    checkVoiceNum();
  }

  /**
   * Sets up the overlay and starts playback for the current play type. Live mode uses the
   * application's current channel. Replay mode and video mode restore their record from the saved
   * last-play JSON. Any other play type does nothing.
   */
  private void checkPlay() {
    if (TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_LIVE) {
      nowPlayBean = TvApplication.getInstance().getNowPlayBean();
      showLiveUI(nowPlayBean.getNum(), nowPlayBean.getName(), "", "");
      mPresenter.getEpgInfo(nowPlayBean.getEpg());
      handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);

      probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, nowPlayBean.getUrl());
      String url = nowPlayBean.getUrl();
      // The UDP address is used only when it is neither empty nor the literal text "null";
      // otherwise the regular address is played.
      if (!TextUtils.isEmpty(nowPlayBean.getUrl_udp())) {
        if (!nowPlayBean.getUrl_udp().equals("null")) {
          url = nowPlayBean.getUrl_udp();
        }
      }
      nowSource = nowPlayBean.getUrl();
      play(url, nowPlayBean.getExecScriptId(), nowPlayBean.getExecSParams(), nowPlayBean.getHeader(), nowPlayBean.getPlavparameter());
    } else if (TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_LIVE_HISTORY) {
      //查看上次回看记录
      EpgInfoBean epgInfoBean = (EpgInfoBean) GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), EpgInfoBean.class);
      showHistoryUI(epgInfoBean.getName(), epgInfoBean.getTitle());
      handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
      probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, epgInfoBean.getUrl());
      play(epgInfoBean.getUrl(), epgInfoBean.getExecScriptId(), epgInfoBean.getExecSParams(), epgInfoBean.getHeader(), epgInfoBean.getPlavparameter());
    } else if (TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_VIDEO) {
      VideoTvBean tvBean = (VideoTvBean) GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), VideoTvBean.class);
      showMovieTvUI(tvBean.getName(), tvBean.getTitle(), tvBean.getInfo());
      handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);

      // The saved record is restarted when its needReStart flag is set or nothing has played yet.
      // The flag is cleared and saved back first, so the next call only resumes.
      if (tvBean.isNeedReStart() || isFirst) {
        tvBean.setNeedReStart(false);
        String json = GsonFormatUtil.toJson(tvBean, VideoTvBean.class);
        TvApplication.getInstance().setLastPlayInfoJson(json);
        probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, tvBean.getUrl());
        play(tvBean.getUrl(), tvBean.getExecScriptId(), tvBean.getExecSParams(), tvBean.getHeader(), tvBean.getPlavparameter());
      } else {
        // When the video is already loaded, it resumes if paused and otherwise keeps playing.
        if (playerManager.isPause()) {
          playerManager.resume();
        }
      }
    }
  }

  /**
   * 参数1：请求码
   * 参数2：等于-1，表示选择了新的内容，需要按返回的类型切换播放
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Handles results from the three dialog activities opened by the key handler and the back
    // handler. Each branch may change the application's play type and saved record before calling
    // play.
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == ACTIVITY_REQUEST_HISTORY) {
      if (resultCode == RESULT_OK) {
        //选择了频道
        Bundle bundle = data.getExtras();
        // Channel chosen in the history dialog.
        EpgInfoBean tvEpgInfoBean = (EpgInfoBean) bundle.getSerializable("epginfo");
        if (tvEpgInfoBean != null) {
          // A live type of 258 switches the application to live mode, stores the channel number
          // and record, and plays via choiceUrl. A type of 257 switches to replay mode. Any other
          // type only shows a toast.
          if (tvEpgInfoBean.getLiveType() == 258) {
            TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
            TvApplication.getInstance().setTvNum(tvEpgInfoBean.getLiveNum());
            String json = GsonFormatUtil.toJson(tvEpgInfoBean, EpgInfoBean.class);
            TvApplication.getInstance().setLastPlayInfoJson(json);
            probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, tvEpgInfoBean.getUrl());
            play(choiceUrl(tvEpgInfoBean.getLiveUrl(), tvEpgInfoBean.getLiveUrl_udp()), tvEpgInfoBean.getExecScriptId(), tvEpgInfoBean.getExecSParams(), tvEpgInfoBean.getHeader(), tvEpgInfoBean.getPlavparameter());
          } else if (tvEpgInfoBean.getLiveType() == 257) {
            //播放回看频道
            TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE_HISTORY.getValue());
            String json = GsonFormatUtil.toJson(tvEpgInfoBean, EpgInfoBean.class);
            TvApplication.getInstance().setLastPlayInfoJson(json);
            probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, tvEpgInfoBean.getUrl());
            nowSource = tvEpgInfoBean.getUrl();
            play(tvEpgInfoBean.getUrl(), tvEpgInfoBean.getExecScriptId(), tvEpgInfoBean.getExecSParams(), tvEpgInfoBean.getHeader(), tvEpgInfoBean.getPlavparameter());
            showHistoryUI(tvEpgInfoBean.getName(), tvEpgInfoBean.getTitle());
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
          } else {
            showToast("预约");
          }
        }
      }
      // Resumes for every result of the history dialog, including a cancel or a null bean, because
      // the dialog was opened without pausing.
      playerManager.resume();
    } else if (requestCode == ACTIVITY_REQUEST_HISTORY_EXIT) {
      //回看播放页面返回
//      ACTIVITY_REQUEST_HISTORY_EXIT将类型type=258，代表继续回看
//      ACTIVITY_REQUEST_HISTORY_EXIT将类型type=257，代表返回直播
      if (resultCode == RESULT_OK) {
        // A missing extra reads as 0, which falls into the final else branch and closes the
        // player.
        int type = data.getIntExtra("type", 0);
        if (type == 257) {
          TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
          //播放直播
          if (nowPlayBean == null) {
            nowPlayBean = TvApplication.getInstance().getNowPlayBean();
          }
          //上次保存的已播放的频道为null
          if (nowPlayBean == null) {
            EpgInfoBean epgInfoBean = (EpgInfoBean) GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), EpgInfoBean.class);
            TvApplication.getInstance().setTvNum(epgInfoBean.getLiveNum());
            probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, epgInfoBean.getUrl());
            //获取播放地址
            play(choiceUrl(epgInfoBean.getLiveUrl(), epgInfoBean.getLiveUrl_udp()), epgInfoBean.getExecScriptId(), epgInfoBean.getExecSParams(),
                epgInfoBean.getHeader(), epgInfoBean.getPlavparameter());
            // The replay record supplies the channel number that showLiveUI shows.
            showLiveUI(epgInfoBean.getLiveNum(), epgInfoBean.getName(), null, null);
            mPresenter.getEpgInfo(epgInfoBean.getEpg());
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
          } else {
            showLiveUI(nowPlayBean.getNum(), nowPlayBean.getName(), "", "");
            mPresenter.getEpgInfo(nowPlayBean.getEpg());
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);

            probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, nowPlayBean.getUrl());
            String url = nowPlayBean.getUrl();
            if (!TextUtils.isEmpty(nowPlayBean.getUrl_udp())) {
              if (!nowPlayBean.getUrl_udp().equals("null")) {
                url = nowPlayBean.getUrl_udp();
              }
            }
            nowSource = nowPlayBean.getUrl();
            play(url, nowPlayBean.getExecScriptId(), nowPlayBean.getExecSParams(), nowPlayBean.getHeader(), nowPlayBean.getPlavparameter());
          }
        } else if (type == 258) {
          //播放回看界面
          needPause = false;
          zeroVolume = false;
          // Reopens the history dialog; its result comes back through the ACTIVITY_REQUEST_HISTORY
          // branch above.
          startActivityForResult(new Intent(PlayerActivity.this, HistoryDialogActivity.class), ACTIVITY_REQUEST_HISTORY);
        } else {
          //退出
          playerManager.release();
          finish();
        }
        if (type != 258) {
          //判断如果弹起回看菜单，不播放
          playerManager.resume();
        }
      } else {
        // A cancelled exit dialog just resumes playback.
        playerManager.resume();
      }
    } else if(requestCode == ACTIVITY_REQUEST_VIDEO) {
      //点播菜单
//      ACTIVITY_REQUEST_VIDEO将类型type=257，代表播放下一集
//      ACTIVITY_REQUEST_VIDEO将类型type=258，代表退出播放
//      ACTIVITY_REQUEST_VIDEO将类型type=259，代表关闭菜单
      playerManager.resume();
      // Resume has already run above, so the branches here switch streams on top of a running
      // player.
      if(resultCode == RESULT_OK) {
        int type = data.getIntExtra("type", 0);
        if(type == 257) {
          //播放点播最新记录
          VideoTvBean tvBean = (VideoTvBean) GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), VideoTvBean.class);
          //非剧集
          if(tvBean.getType() == 1) {
            // A record of type 1 has no episodes, so the same address is played again and the
            // method returns before the episode lookup.
            probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, tvBean.getUrl());
            //获取播放地址
            nowSource = tvBean.getUrl();
            play(tvBean.getUrl(), tvBean.getExecScriptId(), tvBean.getExecSParams(), tvBean.getHeader(), tvBean.getPlavparameter());
            showMovieTvUI(tvBean.getName(), tvBean.getTitle(), tvBean.getInfo());
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
            return;
          }
          // The next episode is looked up by the current episode name, which is stored in the
          // record's count field.
          MovieDetailBean.EpisodeBean nextBean = TvApplication.getInstance().getNextEpisode(tvBean.getCount());
          //有下一集
          if(nextBean != null) {
            // The next episode is recorded as watched and becomes the record's count before it is
            // saved. A later request then asks for the episode after this one; for example, a
            // count of "3" becomes "4".
            addWatchedTvs(tvBean.getId() + "", tvBean.getName(), nextBean.getName());
            tvBean.setCount(nextBean.getName());
            String json = GsonFormatUtil.toJson(tvBean, VideoTvBean.class);
            TvApplication.getInstance().setLastPlayInfoJson(json);
            probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, nextBean.getUrl());
            nowSource = nextBean.getUrl();
            play(nextBean.getUrl(), nextBean.getExecScriptId(), nextBean.getExecSParams(), nextBean.getHeader(), nextBean.getPlavparameter());
            tvName.setText(tvBean.getName());
            tvNow.setText(tvBean.getTitle());
            tvIntro.setText(tvBean.getInfo());
            tvIntro.setVisibility(View.VISIBLE);
            tvAfter.setVisibility(View.GONE);
            lyTimeInfo.setVisibility(View.VISIBLE);
            rlEpgInfo.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
          } else {
            // No later episode exists; the current one keeps playing.
            showToast("已经是最后一集了");
          }
        } else if(type == 259) {
          // Closing the menu restores the overlay for 3000 ms and restarts the stream only when
          // the saved record's needReStart flag is set.
          VideoTvBean tvBean = (VideoTvBean) GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), VideoTvBean.class);
          tvName.setText(tvBean.getName());
          tvNow.setText(tvBean.getTitle());
          tvIntro.setText(tvBean.getInfo());
          tvIntro.setVisibility(View.VISIBLE);
          tvAfter.setVisibility(View.GONE);
          lyTimeInfo.setVisibility(View.VISIBLE);
          handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, 3000);
          if(tvBean.isNeedReStart()) {
            tvBean.setNeedReStart(false);
            String json = GsonFormatUtil.toJson(tvBean, VideoTvBean.class);
            TvApplication.getInstance().setLastPlayInfoJson(json);
            probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, tvBean.getUrl());

            nowSource = tvBean.getUrl();
            play(tvBean.getUrl(), tvBean.getExecScriptId(), tvBean.getExecSParams(), tvBean.getHeader(), tvBean.getPlavparameter());
          }
        } else if(type == 258) {
          // Exit from the video menu releases the player and closes the screen.
          playerManager.release();
          finish();
        }
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reopens the handler and catchFail, which onDestroy or an exit path may have closed with
    // destroy.
    destroy = false;
    if (TvApplication.getInstance().isLive()) {
      startAvService();
    }
    zeroVolume = true;
    needPause = true;
    playerManager.resume();
    // onStop stopped the player, so the stream must be prepared again before it can show.
    if (needReplay) {
      needReplay = false;
      playerManager.prepare();
    }
    // Applies a channel number handed over while the screen was away.
    checkVoiceNum();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Stopping here pairs with needReplay, which makes onResume prepare the stream again.
    playerManager.stop();
    needReplay = true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d("PlayerActivity", "onDestroy called.");
    // playerManager is null only when onCreate left early for login; in that case nothing was
    // registered or created, so there is nothing to tear down.
    if (playerManager != null) {
      destroy = true;
      // Drops every pending hide, channel, seek and retry message so none can touch the released
      // player.
      handler.removeCallbacksAndMessages(null);
      stopHeartbeat();
      //EventBus注销
      EventBus.getDefault().unregister(this);
      playerManager.release();
      if (TvApplication.getInstance().isLive()) {
        startAvService();
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Replay and video modes ask through dialog activities whose results arrive in
    // onActivityResult; live mode uses an in-screen ExitDialog.
    if (TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_LIVE_HISTORY) {
      needPause = false;
      zeroVolume = false;
      startActivityForResult(new Intent(PlayerActivity.this, HistoryExitDialogActivity.class), ACTIVITY_REQUEST_HISTORY_EXIT);
    } else if(TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_VIDEO) {
      needPause = false;
      zeroVolume = false;
      startActivityForResult(new Intent(PlayerActivity.this, VideoExitDialogActivity.class), ACTIVITY_REQUEST_VIDEO);
    } else {
      ExitDialog exitDialog = new ExitDialog(PlayerActivity.this);
      exitDialog.show();
      exitDialog.setOnExitListener(new ExitDialog.OnExitListener() {
        @Override
        public void onLeftClick() {
          // In live mode the left button sends the user to the home screen without finishing;
          // destroy is set so queued handler work stops while the screen stays alive.
          if (TvApplication.getInstance().isLive()) {
            destroy = true;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
          } else {
            destroy = true;
            playerManager.release();
            finish();
          }
        }

        @Override
        public void onRightClick() {

        }
      });
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Each mode has its own key map. Most handled keys still fall through to super.onKeyDown at
    // the end; only the paths that return true stop there.
    if (TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_LIVE) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_CHANNEL_UP:
        case KeyEvent.KEYCODE_DPAD_UP:
          lastIsUp = true;
          PlayBean playBean = getPlayBean(1);
          // At the end of the channel list the lookup returns null and the key does nothing.
          if (playBean == null) break;
          nowPlayBean = playBean;
          setTvNum(nowPlayBean.getNum());
          Message msg = Message.obtain();
          msg.what = MSG_CHANGE_TV;
          msg.obj = nowPlayBean;
          handler.removeMessages(MSG_CHANGE_TV);
          handler.sendMessageDelayed(msg, 800);
          break;
        case KeyEvent.KEYCODE_CHANNEL_DOWN:
        case KeyEvent.KEYCODE_DPAD_DOWN:
          lastIsUp = false;
          PlayBean playBean1 = getPlayBean(-1);
          if (playBean1 == null) break;
          nowPlayBean = playBean1;
          setTvNum(nowPlayBean.getNum());
          Message msg1 = Message.obtain();
          msg1.what = MSG_CHANGE_TV;
          msg1.obj = nowPlayBean;
          handler.removeMessages(MSG_CHANGE_TV);
          handler.sendMessageDelayed(msg1, 800);
          break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
          zeroVolume = false;
          needPause = false;
          // Opens the history dialog over live playback; the result comes back under
          // ACTIVITY_REQUEST_HISTORY.
          startActivityForResult(new Intent(PlayerActivity.this, HistoryDialogActivity.class), ACTIVITY_REQUEST_HISTORY);
          break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          break;
        case KeyEvent.KEYCODE_0:
        case KeyEvent.KEYCODE_1:
        case KeyEvent.KEYCODE_2:
        case KeyEvent.KEYCODE_3:
        case KeyEvent.KEYCODE_4:
        case KeyEvent.KEYCODE_5:
        case KeyEvent.KEYCODE_6:
        case KeyEvent.KEYCODE_7:
        case KeyEvent.KEYCODE_8:
        case KeyEvent.KEYCODE_9:
          // Up to three digits are collected; a fourth digit is swallowed by returning true until
          // MSG_NUM_TV clears the buffer.
          if (numBuffers == null || numBuffers.length() < 3) {
            handler.removeMessages(MSG_NUM_TV);
            if (numBuffers == null) {
              numBuffers = new StringBuffer();
            }
            // A lone leading "0" is dropped, so pressing 0 then 5 gives "5", while 1 then 0 stays
            // "10".
            if (!TextUtils.isEmpty(numBuffers.toString())) {
              if ("0".equals(numBuffers.toString())) {
                numBuffers.setLength(0);
              }
            }
            // KEYCODE_0..KEYCODE_9 are consecutive values, so subtracting KEYCODE_0 gives the digit.
            numBuffers.append(keyCode - KeyEvent.KEYCODE_0);
            // Shows the number typed so far at once; the pending hide is cancelled inside
            // setTvNum.
            setTvNum(Integer.parseInt(numBuffers.toString()));
            Message msg2 = Message.obtain();
            msg2.what = MSG_NUM_TV;
            msg2.obj = numBuffers.toString();
            // Each digit removes the earlier MSG_NUM_TV at the top of this block, so the channel
            // is tuned 1.2 s after the last digit. Example: 1 then 2 in quick succession tunes
            // channel 12.
            handler.sendMessageDelayed(msg2, 1200);
          } else {
            return true;
          }
          break;
      }
    } else if (TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_LIVE_HISTORY) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          // The first left or right press only brings up the overlay; seeking starts with the next
          // press while the time bar is visible.
          if (lyTimeInfo.getVisibility() != View.VISIBLE) {
            EpgInfoBean epgInfoBean = (EpgInfoBean) GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), EpgInfoBean.class);
            showHistoryUI(epgInfoBean.getName(), epgInfoBean.getTitle());
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
            return true;
          }
          // Captures the position once per burst, so every step in the burst is measured from the
          // same point.
          if (seekCount == 0) {
            nowTime = lastPlayTime;
          }
          if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            seekCount--;
          } else {
            seekCount++;
          }
          playerManager.seekStart();
          // Example: nowTime 100 and three right presses give 190 seconds. The result is kept
          // between 0 and duration minus 1 before it is previewed.
          double seekTime = nowTime + 30 * seekCount;
          if (seekTime >= playerManager.getDuration()) {
            seekTime = playerManager.getDuration() - 1;
          }
          if (seekTime < 0) {
            seekTime = 0;
          }
          // The seek bar takes a fraction of the duration, so 190 of 380 seconds shows as 0.5.
          wlSeekBar.setProgress(seekTime / playerManager.getDuration());
          tvTime.setText(WlTimeUtil.secondToTimeFormat(seekTime));
          rlEpgInfo.setVisibility(View.VISIBLE);
          lyTimeInfo.setVisibility(View.VISIBLE);
          // The pending hide is cancelled so the overlay stays up while keys are pressed; MSG_SEEK
          // schedules the hide again after seeking.
          handler.removeMessages(MSG_HIDE_INFO);
          handler.removeMessages(MSG_SEEK);
          Message msgSeek = Message.obtain();
          msgSeek.obj = seekCount;
          msgSeek.what = MSG_SEEK;
          // The real seek waits until 500 ms after the last press. The handler uses seekCount as
          // it stands at that moment, so only one seek is made per burst.
          handler.sendMessageDelayed(msgSeek, 500);
          break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
          // Enter toggles pause in replay mode; the same toggle appears below for video mode.
          if (playerManager.isPause()) {
            playerManager.resume();
          } else {
            playerManager.pause();
          }
          break;
      }
    } else if (TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_VIDEO) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          // As in replay mode, the first press only shows the overlay.
          if (lyTimeInfo.getVisibility() != View.VISIBLE) {
            EpgInfoBean epgInfoBean = (EpgInfoBean) GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), EpgInfoBean.class);
            showMovieTvUI(epgInfoBean.getName(), epgInfoBean.getTitle(), "");
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
            return true;
          }
          if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            seekCount--;
          } else {
            seekCount++;
          }
          playerManager.seekStart();
          // Unlike replay mode, the preview here is measured from lastPlayTime, which progress
          // events keep updating during a burst.
          double seekTime = lastPlayTime + 30 * seekCount;
          if (seekTime >= playerManager.getDuration()) {
            seekTime = playerManager.getDuration() - 1;
          }
          if (seekTime < 0) {
            seekTime = 0;
          }
          wlSeekBar.setProgress(seekTime / playerManager.getDuration());
          tvTime.setText(WlTimeUtil.secondToTimeFormat(seekTime));
          rlEpgInfo.setVisibility(View.VISIBLE);
          lyTimeInfo.setVisibility(View.VISIBLE);
          handler.removeMessages(MSG_HIDE_INFO);
          handler.removeMessages(MSG_SEEK);
          Message msgSeek = Message.obtain();
          msgSeek.obj = seekCount;
          msgSeek.what = MSG_SEEK;
          handler.sendMessageDelayed(msgSeek, 500);
          break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
          if (playerManager.isPause()) {
            playerManager.resume();
          } else {
            playerManager.pause();
          }
          break;
      }
    }


    return super.onKeyDown(keyCode, event);
  }

  /**
   * Returns the channel step channels away from the current number, or null at the end of the
   * list, which every caller checks.
   */
  private PlayBean getPlayBean(int step) {
    // The lookup key is the application's current play type and channel number; the application
    // resolves the neighbour that is step away.
    PlayBean playBean = new PlayBean();
    playBean.setPlayType(TvApplication.getInstance().getPlayType());
    playBean.setNum(TvApplication.getInstance().getTvNum());
    return TvApplication.getInstance().getPlayBean(playBean, step);
  }

  /**
   * Shows the channel number and cancels any pending hide, so the number stays until a caller
   * schedules MSG_HIDE_INFO again.
   */
  private void setTvNum(int num) {
    tvNum.setText(String.valueOf(num));
    handler.removeMessages(MSG_HIDE_INFO);
    tvNum.setVisibility(View.VISIBLE);
  }

  private void showLiveUI(int num, String name, String now, String after) {
    //num小于0时不显示频道号
    if (num >= 0) {
      setTvNum(num);
    }
    // Empty now and after values leave just the two label prefixes.
    tvName.setText(name);
    if (TextUtils.isEmpty(now)) {
      tvNow.setText("当前播放：");
    } else {
      tvNow.setText("当前播放：" + now);
    }
    if (TextUtils.isEmpty(after)) {
      tvAfter.setText("稍后播放：");
    } else {
      tvAfter.setText("稍后播放：" + after);
    }
    rlEpgInfo.setVisibility(View.VISIBLE);
    lyTimeInfo.setVisibility(View.GONE);
    tvIntro.setVisibility(View.GONE);
  }

  private void showHistoryUI(String name, String now) {
    tvName.setText(name);
    tvNow.setText("当前播放：" + now);
    // INVISIBLE rather than GONE keeps the space of the next-programme line, so the layout does
    // not shift.
    tvAfter.setVisibility(View.INVISIBLE);
    lyTimeInfo.setVisibility(View.VISIBLE);
    tvIntro.setVisibility(View.GONE);
    rlEpgInfo.setVisibility(View.VISIBLE);
  }

  private void showMovieTvUI(String name, String title, String info) {
    // Empty arguments keep the text already shown, which lets callers refresh visibility without
    // new text.
    if(!TextUtils.isEmpty(name)) {
      tvName.setText(name);
    }
    if(!TextUtils.isEmpty(title)) {
      tvNow.setText(title);
    }
    if(!TextUtils.isEmpty(info)) {
      tvIntro.setText(info);
    }
    rlEpgInfo.setVisibility(View.VISIBLE);
    tvIntro.setVisibility(View.VISIBLE);
    tvAfter.setVisibility(View.GONE);
    lyTimeInfo.setVisibility(View.VISIBLE);
  }

  /**
   * Has three outcomes after any running heartbeat is stopped. With a script id, the address is
   * parsed in the background, and the result comes back as event 401, which calls play again with
   * no script id. With an address, the progress UI is reset and the stream is prepared. With
   * neither, nothing else happens.
   */
  private void play(String nowPlayUrl, String execScriptId, String scriptParams, String header, Map<String, String> plavparameter) {
    Log.d("PlayerActivity", "play() called, stopping previous heartbeat if any.");
    stopHeartbeat(); // Stop any previous heartbeat before starting a new play session.

    if (!TextUtils.isEmpty(execScriptId)) {
      //先执行脚本解析出真实播放地址，结果通过EventBus返回
      P2pUtil.parseStreamUrlByScript(execScriptId, scriptParams, new P2pUtil.JScriptListener() {
        @Override
        public void onSuccess(CUSJScriptResultBean bean) {
          EventBus.getDefault().post(new EventBusBean(401, bean));
        }

        @Override
        public void onFail(String msg) {
          EventBus.getDefault().post(new EventBusBean(402, msg));
        }
      });
    } else if (!TextUtils.isEmpty(nowPlayUrl)) {
      // Clears the position and duration shown from the previous stream before the new one reports
      // its own.
      nowTime = 0;
      lastPlayTime = 0;
      tvDuration.setText("00:00");
      tvTime.setText("00:00");
      wlSeekBar.setProgress(0);
      if (TextUtils.isEmpty(nowSource) || !nowSource.equals(nowPlayUrl)) {
        nowSource = nowPlayUrl;
      }
      // The source is replaced only when the address differs from the player's current source;
      // prepare runs either way, so the same address is restarted.
      if (!nowPlayUrl.equals(playerManager.getSource())) {
          playerManager.setSource(P2pUtil.parseStreamUrl(nowSource), plavparameter);
      }
      // Keeps probeSize between 500000 and 8000000; for example, the starting value of 32 becomes
      // 500000.
      if (probeSize < 500000) {
        probeSize = 500000;
      }
      if (probeSize > 8000000) {
        probeSize = 8000000;
      }
      lastTime = System.currentTimeMillis();
      // Success arrives in onPrepared, which starts playback; failure arrives in onError, which
      // schedules a retry.
      playerManager.prepare();
    }
  }
  private void addWatchedTvs(String tvId, String seriesName, String playCount) {
    // Fetches the series record by id or creates a new one, appends the episode name and stores
    // the record back in the application.
    WatchedTvBean bean = getWatchedTvs(tvId);
    if(bean == null) {
      bean = new WatchedTvBean();
      bean.setId(tvId);
    }
    bean.setName(seriesName);
    bean.getPlayedCount().add(playCount);
    TvApplication.getInstance().setWatchedTvs(bean);
  }

  private WatchedTvBean getWatchedTvs(String tvId) {
    return TvApplication.getInstance().getWatchedTvs(tvId);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(EventBusBean eventBusBean) {
    if (eventBusBean.getType() == 6001) {

    } else if (eventBusBean.getType() == 6003) {
      boolean isLoad = (boolean) eventBusBean.getObj();
      // Load news for code 6003 cancels any pending load timeout message.
      handler.removeMessages(MSG_LOAD_TIMEOUT);
    } else if (eventBusBean.getType() == 6002) {
      WlCompleteType completeType = (WlCompleteType) eventBusBean.getObj();
    } else if (eventBusBean.getType() == 6004) {
      // Progress from onTimeInfo keeps lastPlayTime current; seek previews and MSG_SEEK build on
      // it.
      lastPlayTime = (Double) eventBusBean.getObj();
      wlSeekBar.setProgress(lastPlayTime / playerManager.getDuration());
      tvTime.setText(WlTimeUtil.secondToTimeFormat(lastPlayTime));
    } else if (eventBusBean.getType() == 6005) {
      // Code 6005 schedules the overlay hide.
      handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
    } else if (eventBusBean.getType() == 6006) {
      boolean isZeroVolume = (boolean) eventBusBean.getObj();
    } else if (eventBusBean.getType() == 300) {
      // Same as the up and down keys, but the change is posted with no delay.
      lastIsUp = true;
      PlayBean playBean = getPlayBean(1);
      if (playBean == null) return;
      nowPlayBean = playBean;
      setTvNum(nowPlayBean.getNum());
      Message msg = Message.obtain();
      msg.what = MSG_CHANGE_TV;
      msg.obj = nowPlayBean;
      handler.removeMessages(MSG_CHANGE_TV);
      handler.sendMessageDelayed(msg, 0);
    } else if (eventBusBean.getType() == 301) {
      lastIsUp = false;
      PlayBean playBean = getPlayBean(-1);
      if (playBean == null) return;
      nowPlayBean = playBean;
      setTvNum(nowPlayBean.getNum());
      Message msg = Message.obtain();
      msg.what = MSG_CHANGE_TV;
      msg.obj = nowPlayBean;
      handler.removeMessages(MSG_CHANGE_TV);
      handler.sendMessageDelayed(msg, 0);
    } else if (eventBusBean.getType() == 302) {
      // Code 302 tunes a channel number directly through MSG_NUM_TV; checkVoiceNum posts it.
      int num = (int) eventBusBean.getObj();
      handler.removeMessages(MSG_NUM_TV);
      setTvNum(num);
      Message msg = Message.obtain();
      msg.what = MSG_NUM_TV;
      msg.obj = String.valueOf(num);
      handler.sendMessageDelayed(msg, 0);
    } else if (eventBusBean.getType() == 303) {
      String data = (String) eventBusBean.getObj();
    } else if (eventBusBean.getType() == 304) {
      String content = (String) eventBusBean.getObj();
    } else if (eventBusBean.getType() == 401) {
      CUSJScriptResultBean result = (CUSJScriptResultBean) eventBusBean.getObj();
      Map<String, String> map = new HashMap<>();
      // Referer and user agent from the script are passed to the player as the headers and
      // user_agent options.
      if(!TextUtils.isEmpty(result.getREFERER())) {
        map.put("headers", "Referer:" + result.getREFERER());
      }
      if(!TextUtils.isEmpty(result.getUA())) {
        map.put("user_agent", result.getUA());
      }

      // Check for heartbeat data
      Log.d("PlayerActivity", "Received JS_URL_SUCCESS, checking for heartbeat...");
      Log.d("PlayerActivity", "JS Result URL: " + result.getURL());
      Log.d("PlayerActivity", "JS Result plavparameter: " + map.toString());

      // Called with no script id, so play takes the direct-address branch. play stops any
      // heartbeat, so the new heartbeat must be started after this call, not before.
      play(result.getURL(), null, null, null, map);

      if (result.getHeartbeat() != null) {
        Log.d("PlayerActivity", "Heartbeat data found, starting heartbeat.");
        startHeartbeat(result.getHeartbeat());
      }
    }
    else if (eventBusBean.getType() == 402) {
      // On script failure the mode setup is run again from the application's saved state.
      checkPlay();
    }
  }

  /**
   * Applies the same rule as checkPlay: the UDP address wins unless it is empty or "null". The
   * regular address is stored in nowSource either way. Example: a UDP value of "null" returns url.
   */
  private String choiceUrl(String url, String udp) {
    String played = "";
    if(TextUtils.isEmpty(udp)) {
      played = url;
    } else {
      if(udp.equals("null")) {
        played = url;
      } else {
        played = udp;
      }
    }
    nowSource = url;
    return played;

  }

  /**
   * Created with the activity on the main thread, so every message runs there in posting order.
   */
  Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Messages that were already queued are ignored once the screen is being torn down or has
      // exited.
      if (destroy) return;
      switch (msg.what) {
        case MSG_HIDE_INFO:
          // Hides the channel number, the programme panel and the time bar together.
          tvNum.setVisibility(View.GONE);
          rlEpgInfo.setVisibility(View.GONE);
          lyTimeInfo.setVisibility(View.GONE);
          break;
        case MSG_CHANGE_TV:
          PlayBean playBean = (PlayBean) msg.obj;
          // Passing -1 keeps the channel number that setTvNum showed when the change was
          // requested.
          showLiveUI(-1, playBean.getName(), null, null);
          mPresenter.getEpgInfo(playBean.getEpg());
          probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, playBean.getUrl());
          String url = playBean.getUrl();
          if (!TextUtils.isEmpty(playBean.getUrl_udp())) {
            if (!playBean.getUrl_udp().equals("null")) {
              url = playBean.getUrl_udp();
            }
          }
          nowSource = playBean.getUrl();
          play(url, playBean.getExecScriptId(), playBean.getExecSParams(), playBean.getHeader(), playBean.getPlavparameter());
          // Restarts the hide timer so the overlay stays up for the full interval after tuning.
          handler.removeMessages(MSG_HIDE_INFO);
          handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
          break;
        case MSG_NUM_TV:
          if (numBuffers != null) {
            // The buffer is cleared first, so the next digit starts a new number even when the
            // lookup fails.
            numBuffers.setLength(0);
          }
          PlayBean inPlayBean = new PlayBean();
          inPlayBean.setPlayType(PlayType.PLAY_TYPE_LIVE);
          inPlayBean.setNum(Integer.parseInt((String) msg.obj));
          // A step of 0 asks the application for the channel with exactly this number.
          PlayBean foundPlayBean = TvApplication.getInstance().getPlayBean(inPlayBean, 0);
          if (foundPlayBean == null) {
            // An unknown number shows a toast and hides the overlay at once.
            showToast("节目号不存在");
            handler.sendEmptyMessage(MSG_HIDE_INFO);
          } else {
            rlEpgInfo.setVisibility(View.VISIBLE);
            showLiveUI(-1, foundPlayBean.getName(), null, null);
            mPresenter.getEpgInfo(foundPlayBean.getEpg());
            probeSize = AvInfoUtil.getProbeSize(PlayerActivity.this, foundPlayBean.getUrl());
            String url0 = foundPlayBean.getUrl();
            nowSource = foundPlayBean.getUrl();
            if (!TextUtils.isEmpty(foundPlayBean.getUrl_udp())) {
              if (!foundPlayBean.getUrl_udp().equals("null")) {
                url0 = foundPlayBean.getUrl_udp();
                // Remembers the UDP address that was chosen for this channel.
                nowUdp = url0;
              }
            }

            play(url0, foundPlayBean.getExecScriptId(), foundPlayBean.getExecSParams(), foundPlayBean.getHeader(), foundPlayBean.getPlavparameter());
            handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, 3000);
          }
          break;
        case MSG_SEEK:
          // Each queued key press moves the target by 30 seconds, the same step as the preview in
          // onKeyDown, so the seek lands on the time shown. lastPlayTime takes the unclamped value
          // before the clamp below.
          double time = seekCount * 30 + lastPlayTime;
          lastPlayTime = time;
          if (time > playerManager.getDuration()) {
            time = playerManager.getDuration() - 1;
          }
          if (time < 0) time = 0;
          // Resetting seekCount makes the next left or right press start a new burst, which in
          // replay mode recaptures nowTime.
          seekCount = 0;
          // Seeks to the clamped time; lastPlayTime has already taken the unclamped value.
          playerManager.seek(time);
          handler.removeMessages(MSG_HIDE_INFO);
          handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, HIDE_INFO_TIME);
          break;
        case MSG_RE_TRY:
          // Reached from onError after a one-second delay.
          catchFail();
          break;
      }
    }
  };

  private void catchFail() {
    /**
     * 播放失败处理
     * 如果play页面销毁了直接return掉
     * 1. 检查网络，如果断网了，延迟1000毫秒再重试，
     *    保持当前频道号，不更新
     * 2. 点播视频，直接提示播放失败，并关闭页面
     * 3. 直播和回看先自动重试，超过次数后按上次换台方向换台
     */
    if (destroy) return;
    // With no network the retry count resets and the check repeats every second until the network
    // returns or destroy is set.
    if (!NetUtil.getNetStatus(PlayerActivity.this)) {
      retryCount = 0;
      handler.sendEmptyMessageDelayed(MSG_RE_TRY, 1000);
    } else {
      if (TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_VIDEO) {
        showToast("播放失败");
        destroy = true;
        playerManager.release();
        finish();
      } else {
        // Counts 0 to 3 each allow one more prepare, so four retries happen before the channel
        // changes; onPrepared resets the count on success.
        if (retryCount <= 3) {
          retryCount++;
          playerManager.prepare();
        } else {
          // Keeps moving in the last channel-change direction, so a dead channel is skipped the
          // same way the user was browsing.
          if (lastIsUp) {
            nowPlayBean = getPlayBean(1);
            if (nowPlayBean != null) {
              setTvNum(nowPlayBean.getNum());
              Message msg = Message.obtain();
              msg.what = MSG_CHANGE_TV;
              msg.obj = nowPlayBean;
              handler.removeMessages(MSG_CHANGE_TV);
              handler.sendMessageDelayed(msg, 0);
            } else {
              // At the end of the list the play type is set to live and the check runs again after
              // one second; retryCount is not reset here.
              TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
              handler.sendEmptyMessageDelayed(MSG_RE_TRY, 1000);
            }
          } else {
            nowPlayBean = getPlayBean(-1);
            if (nowPlayBean != null) {
              setTvNum(nowPlayBean.getNum());
              Message msg = Message.obtain();
              msg.what = MSG_CHANGE_TV;
              msg.obj = nowPlayBean;
              handler.removeMessages(MSG_CHANGE_TV);
              handler.sendMessageDelayed(msg, 0);
            } else {
              TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
              handler.sendEmptyMessageDelayed(MSG_RE_TRY, 1000);
            }
          }
        }
      }
    }
  }

  /**
   * 检查voicenum，有则发送按号选台事件
   */
  private void checkVoiceNum() {
    // Posts the number as event 302 and clears it to -1, so each handed-over number is tuned only
    // once.
    if(voicenum >= 0) {
      EventBus.getDefault().post(new EventBusBean(302, voicenum));
      voicenum = -1;
    }
  }

  private void startAvService() {
  }

  private void stopAvService() {
  }

  /**
   * Does nothing without a URL. Otherwise it sends one request at once and then reschedules itself
   * every interval milliseconds; an interval of 0 or less means a single request. Each call
   * replaces heartbeatRunnable, so only the latest task can be stopped.
   */
  private void startHeartbeat(CUSJScriptResultBean.Heartbeat heartbeat) {
    if (heartbeat == null || TextUtils.isEmpty(heartbeat.getUrl())) {
      Log.d("PlayerActivity", "Heartbeat not started: heartbeat data is null or URL is empty.");
      return;
    }
    Log.d("PlayerActivity", "Starting heartbeat with URL: " + heartbeat.getUrl() + " and interval: " + heartbeat.getInterval());
    heartbeatRunnable = new Runnable() {
      @Override
      public void run() {
        Log.d("PlayerActivity", "heartbeatRunnable running.");
        sendHeartbeatRequest(heartbeat);
        if (heartbeat.getInterval() > 0) {
          Log.d("PlayerActivity", "Scheduling next heartbeat in " + heartbeat.getInterval() + "ms");
          heartbeatHandler.postDelayed(this, heartbeat.getInterval());
        } else {
          Log.d("PlayerActivity", "Heartbeat interval is 0 or less, not scheduling next run.");
        }
      }
    };
    heartbeatHandler.post(heartbeatRunnable);
    Log.d("PlayerActivity", "Heartbeat runnable posted.");
  }

  private void stopHeartbeat() {
    Log.d("PlayerActivity", "Stopping heartbeat.");
    // Removes pending runs of the current task; a request thread that has already started still
    // finishes.
    if (heartbeatHandler != null && heartbeatRunnable != null) {
      heartbeatHandler.removeCallbacks(heartbeatRunnable);
      Log.d("PlayerActivity", "Heartbeat callbacks removed.");
    }
  }

  private void sendHeartbeatRequest(CUSJScriptResultBean.Heartbeat heartbeat) {
    // Each request runs on its own new thread because Android does not allow network calls on the
    // main thread.
    new Thread(() -> {
      HttpURLConnection conn = null;
      try {
        Log.d("PlayerActivity", "Sending heartbeat request to: " + heartbeat.getUrl());
        URL url = new URL(heartbeat.getUrl());
        conn = (HttpURLConnection) url.openConnection();
        // The method, headers and target all come from the script result; both timeouts are set to
        // TIME_OUT.
        conn.setRequestMethod(heartbeat.getMethod());
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);

        if (heartbeat.getHeaders() != null) {
          Log.d("PlayerActivity", "Heartbeat headers: " + heartbeat.getHeaders().toString());
          for (Map.Entry<String, String> header : heartbeat.getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
          }
        }

        // We don't need the response, so we just connect.
        int responseCode = conn.getResponseCode();
        Log.d("PlayerActivity", "Heartbeat response code: " + responseCode);

      } catch (Exception e) {
        // Failures are only logged; the next scheduled heartbeat still runs.
        Log.e("PlayerActivity", "Heartbeat request failed", e);
      } finally {
        if (conn != null) {
          // The connection is closed whether or not the request succeeded.
          conn.disconnect();
          Log.d("PlayerActivity", "Heartbeat connection disconnected.");
        }
      }
    }).start();
  }

  private void hideSystemUI() {

  }
}
