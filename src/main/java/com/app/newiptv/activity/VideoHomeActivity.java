/*
 * Runs the home screen of a TV app. If the application is not yet initialised, it sends the user
 * to login instead. Otherwise it lays out the screen from the application's home config: a
 * background image or looping mp4, title, logo, navigation bar, a small video window and up to
 * four sidebar tiles. One PlayerManager plays a preview stream on either the window surface or the
 * full-screen background surface, and checkPlay picks the source each time the surface is created
 * or playback completes. A horizontal menu merges the server menus with the installed apps the
 * user picked. Menu items open other screens or download, install and launch apps, with progress
 * passed through handlerInstall messages. EventBus events are handled only while recMsg is true,
 * which is from onResume until goPlayerActivity opens the player.
 */
package com.app.newiptv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.brivetor.media.R;
import com.brivetor.media.adapter.HomeMenuAdapter;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.base.BaseRecyclerAdapter;
import com.brivetor.media.bean.AppInfoBean;
import com.brivetor.media.bean.AppInstallBean;
import com.brivetor.media.bean.BaseBean;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.bean.HomeConfigBean;
import com.brivetor.media.bean.HomeItemBean;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.bean.HomeWindowBean;
import com.brivetor.media.bean.PlayBean;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.mvp.view.customer.CustomActivity;
import com.brivetor.media.mvp.view.customer.MoreAppsActivity;
import com.brivetor.media.mvp.view.login.LoginActivity;
import com.brivetor.media.mvp.view.movie.MovieActivity;
import com.brivetor.media.mvp.view.play.PlayerActivity;
import com.brivetor.media.mvp.view.projection.ProjectionActivity;
import com.brivetor.media.mvp.view.setting.SettingActivity;
import com.brivetor.media.net.service.HttpMethod;
import com.brivetor.media.net.util.GsonFormatUtil;
import com.brivetor.media.util.ApkUtil;
import com.brivetor.media.util.DensityUtil;
import com.brivetor.media.util.DownloadUtil;
import com.brivetor.media.util.ImageLoader;
import com.brivetor.media.util.LunarUtil;
import com.brivetor.media.util.NetUtil;
import com.brivetor.media.util.P2pUtil;
import com.brivetor.media.util.SharedpreferencesUtil;
import com.brivetor.media.util.ViewUtil;
import com.brivetor.media.widget.WlRelativeLayout;
import com.brivetor.mediaplayer.CUSJScriptResultBean;
import com.brivetor.mediaplayer.PlayerCore;
import com.brivetor.mediaplayer.PlayerManager;
import com.brivetor.mediaplayer.listener.OnPlayerInfoListener;
import com.ywl5320.wlmedia.enums.WlCompleteType;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoHomeActivity extends BaseActivity {

    /**
     * Surface inside the video window; the player draws here unless the background is an mp4, in
     * which case wlSurfaceViewBg is used instead (chosen in setUI and again in onResume).
     */
    @BindView(R.id.wlsurfaceview)
    WlSurfaceView wlSurfaceView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_lunar)
    TextView tvLunar;
    @BindView(R.id.tv_now_time)
    TextView tvNowTime;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.rv_menu)
    RecyclerView rvMenu;
    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.rl_menu)
    RelativeLayout rlMenu;
    /**
     * Full-screen background surface; it is made INVISIBLE whenever the background is not an mp4,
     * and checkPlay and onResume test its visibility to decide whether to play.
     */
    @BindView(R.id.wlsurfaceview_bg)
    WlSurfaceView wlSurfaceViewBg;
    @BindView(R.id.iv_one)
    ImageView ivOne;
    /**
     * Sidebar tiles rlOne to rlFour; setAdUI decides which are shown and which sidebar_data index
     * each one reads, based on adSize.
     */
    @BindView(R.id.rl_one)
    WlRelativeLayout rlOne;
    @BindView(R.id.ly_one)
    LinearLayout lyOne;
    @BindView(R.id.iv_two)
    ImageView ivTwo;
    @BindView(R.id.rl_two)
    WlRelativeLayout rlTwo;
    @BindView(R.id.ly_two)
    LinearLayout lyTwo;
    @BindView(R.id.iv_three)
    ImageView ivThree;
    @BindView(R.id.rl_three)
    WlRelativeLayout rlThree;
    @BindView(R.id.iv_four)
    ImageView ivFour;
    @BindView(R.id.rl_four)
    WlRelativeLayout rlFour;
    @BindView(R.id.ly_window)
    LinearLayout lyWindow;
    @BindView(R.id.rl_video)
    WlRelativeLayout rlVideo;
    /**
     * Per-tile download progress bars, each passed to checkInstallOrDownload by its tile and
     * updated through handlerInstall messages.
     */
    @BindView(R.id.pb_progress_one)
    ProgressBar pbOne;
    @BindView(R.id.pb_progress_two)
    ProgressBar pbTwo;
    @BindView(R.id.pb_progress_three)
    ProgressBar pbThree;
    @BindView(R.id.pb_progress_four)
    ProgressBar pbFour;

    /**
     * Set true in onResume and false before the player, projection or movie screens are opened;
     * the only other read is inside onPause's live-play check.
     */
    private boolean zeroVolume = true;
    private HomeConfigBean configBean;
    private PlayerManager playerManager;
    private boolean needPause = false;
    private HomeMenuAdapter homeMenuAdapter;
    /**
     * Defaults to true; only when the config's live flag is "true" does the application's
     * launch-home setting replace it, and false makes onCreate open the player straight away.
     */
    private boolean home = true;
    /**
     * Number of sidebar tiles, parsed as a float and truncated, so a sidebar value of "3.0" or
     * "3.7" gives 3; setAdUI has branches for 0 to 4.
     */
    private int adSize = 0;
    /**
     * List the adapter displays; sortMenus clears and refills this same instance, so the adapter
     * never needs a new list.
     */
    private List<HomeMenuBean.Menu> menus;
    /**
     * Server menus from the application; cusMenus holds only the user-picked app entries built by
     * the last sortMenus, read by getCusAppPackageName.
     */
    private List<HomeMenuBean.Menu> onLineMenus;
    private List<HomeMenuBean.Menu> cusMenus;
    /**
     * Set when a type 200 event re-sorts the menu, so that each later onResume puts focus back on
     * the menu row.
     */
    private boolean menuFocus = false;
    /**
     * Allows one app download at a time; set before a download starts and cleared on a bad path, a
     * failed download, or when the install thread finishes.
     */
    private boolean downloadingApp = false;
    private long probeSize = 0;
    /**
     * Gate for onMessageEvent: true from onResume, false once goPlayerActivity runs, so events
     * posted while the player screen is in front are dropped here.
     */
    private boolean recMsg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without application init, the screen hands over to login and returns before any
        // EventBus, view or player setup.
        if(!TvApplication.getInstance().isInit()) {
            startActivity(new Intent(VideoHomeActivity.this, LoginActivity.class));
            finish();
            return;
        }

        // Registration lets onMessageEvent receive posts, including the script results that
        // checkPlay posts as 401/402; onDestroy unregisters.
        EventBus.getDefault().register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // The player must be created and initialised before setUI calls setSurfaceView on it.
        playerManager = new PlayerManager();
        playerManager.setCore(PlayerCore.PLAYER_CORE_WLMEDIA);
        playerManager.init(this);
        playerManager.setPlayerInfoListener(new OnPlayerInfoListener() {
            // Playback starts from here, not from onCreate: once the surface exists, focus goes to
            // the video window and checkPlay chooses and prepares a source.
            @Override
            public void onSurfaceCreate() {
                rlVideo.requestFocus();
                checkPlay();
            }

            @Override
            public void onPrepared() {
                // Resetting the counter means handlerMsg's retry limit applies to each run of
                // consecutive failures, not to the whole session.
                retryCount = 0;
                playerManager.start();
            }

            @Override
            public void onError() {
                // Schedules message 100 on handlerMsg after one second, which checks the network
                // and retries prepare.
                handlerMsg.sendEmptyMessageDelayed(100, 1000);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onTimeInfo(double time, double total) {

            }
        });

        configBean = TvApplication.getInstance().getHomeConfigBean();
        if(configBean.getLive().equals("true")) {
            home = TvApplication.getInstance().isLaunchHome();
        }
        if(configBean.getWindow() != null) {
            // Sidebar count comes only from the window config; with no window config adSize stays
            // 0 and setAdUI hides every tile.
            adSize = (int) Float.parseFloat(configBean.getWindow().getSidebar());
        }

        // Order matters: setUI picks the surface and sizes the window, setAdUI may hide the window
        // and wires the tiles, and setAdapter fills the menu before any jump to the player.
        setUI();
        setAdUI(adSize, configBean.getWindow());
        updateTime();
        rlVideo.setAnimationEnable(false);
        setAdapter();
        if(!home) {
            // Play type is set to live before the player screen opens when the home screen is
            // skipped.
            TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
            goPlayerActivity();
        } else {
            probeSize = 0;
        }
    }

    /**
     * The settings icon shows if any of the four config flags is "true". An mp4 background routes
     * the player to the background surface, while any other background is loaded as an image into
     * ivBg.
     */
    private void setUI() {
        if(configBean.getSetting().equals("true") || configBean.getUser().equals("true")
                || configBean.getLive().equals("true") || configBean.getExpires().equals("true")) {
            ivSetting.setVisibility(View.VISIBLE);
        } else {
            ivSetting.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(configBean.getBackground())) {
            if(configBean.getBackground().endsWith(".mp4")) {
                playerManager.setSurfaceView(wlSurfaceViewBg);
            } else {
                playerManager.setSurfaceView(wlSurfaceView);
                wlSurfaceViewBg.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().loadNormalImg(this, configBean.getBackground(), ivBg);
            }
        } else {
            wlSurfaceViewBg.setVisibility(View.INVISIBLE);
        }
        tvName.setText(configBean.getTitle());
        ImageLoader.getInstance().loadNormalImg(this, configBean.getLogo_url(), ivLogo);

        // Navigation bar gets its background image and its four edge values from navigation_column
        // via ViewUtil.reSizeView.
        ImageLoader.getInstance().loadNormalImg(this, configBean.getNavigation_column().getColumn_background(), ivMenu);
        ViewUtil.reSizeView(this, rlMenu,
                configBean.getNavigation_column().getLeft(), configBean.getNavigation_column().getUp(), configBean.getNavigation_column().getRight(), configBean.getNavigation_column().getLower());
        // Without a window config, the video window and tile column keep their layout-file sizes.
        if(configBean.getWindow() == null) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlVideo.getLayoutParams();
        // Window height is the screen height minus the up and lower fractions; e.g. up 0.2, lower
        // 0.2 on a 1080 px screen gives 648 px tall, 1152 px wide at 16:9, top margin 216 px.
        float height = (1 - configBean.getWindow().getUp() - configBean.getWindow().getLower()) * DensityUtil.getScreenHeight(VideoHomeActivity.this);
        params.height = (int) height;
        params.width = (int) (height * 16.0F / 9.0F);
        params.leftMargin = DensityUtil.dip2px(this, 50.0F);
        params.topMargin = (int) (configBean.getWindow().getUp() * DensityUtil.getScreenHeight(VideoHomeActivity.this));
        params.bottomMargin = (int) (configBean.getWindow().getLower() * DensityUtil.getScreenHeight(VideoHomeActivity.this));
        rlVideo.setLayoutParams(params);
        rlVideo.requestLayout();

        // The tile column gets the same top and bottom margins so it lines up vertically with the
        // video window.
        RelativeLayout.LayoutParams windowParams = (RelativeLayout.LayoutParams) lyWindow.getLayoutParams();
        windowParams.topMargin = (int) (configBean.getWindow().getUp() * DensityUtil.getScreenHeight(VideoHomeActivity.this));
        windowParams.bottomMargin = (int) (configBean.getWindow().getLower() * DensityUtil.getScreenHeight(VideoHomeActivity.this));
        lyWindow.setLayoutParams(windowParams);
        lyWindow.requestLayout();
    }

    /**
     * Empty body without a super call, so the back key does not close the home screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events are accepted again once this screen is back in front.
        recMsg = true;
        probeSize = 0;
        // Same background rule as setUI is applied again, so the player draws on the right surface
        // after returning from another screen.
        if(!TextUtils.isEmpty(configBean.getBackground()) && configBean.getBackground().endsWith(".mp4")) {
            playerManager.setSurfaceView(wlSurfaceViewBg);
        } else {
            playerManager.setSurfaceView(wlSurfaceView);
            wlSurfaceViewBg.setVisibility(View.INVISIBLE);
        }
        // Prepares the source last set by checkPlay or the 401 handler, and only when one of the
        // two surfaces is visible.
        if(wlSurfaceViewBg.getVisibility() == View.VISIBLE || rlVideo.getVisibility() == View.VISIBLE) {
            playerManager.prepare();
        }
        zeroVolume = true;
        if(menuFocus) {
            rvMenu.requestFocus();
        }
        TvApplication.getInstance().setHome(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(TvApplication.getInstance().getPlayType() == PlayType.PLAY_TYPE_LIVE) {
            if(zeroVolume) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Preview stops whenever the screen is hidden; onResume prepares it again.
        playerManager.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the one-second clock loop started by updateTime.
        handler.removeCallbacks(runnable);
    }

    /**
     * Starts menus as a copy of the server menus, then sortMenus adds the user-picked apps read
     * from shared preferences as a JSON list of package names. Clicks are dispatched by the menu's
     * type string; unmatched types do nothing.
     */
    private void setAdapter() {
        menus = new ArrayList<>();
        cusMenus = new ArrayList<>();
        onLineMenus = TvApplication.getInstance().getHomeMenuBean().getData().getMenus();
        if(onLineMenus != null) {
            menus.addAll(onLineMenus);
        }
        homeMenuAdapter = new HomeMenuAdapter(this, menus, configBean.getChecked());
        homeMenuAdapter.setHasStableIds(true);
        setRecyclerViewLinearManager(rvMenu, RecyclerView.HORIZONTAL);
        rvMenu.setAdapter(homeMenuAdapter);
        // No item animator, so the frequent notifyDataSetChanged calls from download progress do
        // not animate the items.
        rvMenu.setItemAnimator(null);
        TypeToken<List<String>> token = new TypeToken<List<String>>() {};
        List<String> appPackages = (List<String>) GsonFormatUtil.formatJson(SharedpreferencesUtil.readString(VideoHomeActivity.this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_CUSAPPS), token.getType());
        sortMenus(onLineMenus, appPackages);
        homeMenuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(BaseBean baseBean, int position) {
                HomeMenuBean.Menu menu = (HomeMenuBean.Menu) baseBean;
                if("live".equals(menu.getType())) {
                    goPlayerActivity();
                } else if("projection".equals(menu.getType())) {
                    // Preview is stopped before leaving, since the projection screen takes over
                    // the display.
                    zeroVolume = false;
                    needPause = false;
                    playerManager.stop();
                    Intent intent = new Intent(VideoHomeActivity.this, ProjectionActivity.class);
                    startActivity(intent);
                } else if("video".equals(menu.getType())) {
                    // Movie screen receives the clicked video menu first, then every other video
                    // menu.
                    List<HomeMenuBean.Menu> menuBeans = getVideoBeans(menu);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("menus", (Serializable) menuBeans);
                    zeroVolume = false;
                    needPause = false;
                    playerManager.stop();
                    Intent intent = new Intent(VideoHomeActivity.this, MovieActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else if("app".equals(menu.getType())) {
                    HomeMenuBean.App app = menu.getApp();
                    // Server app menus pass the menu itself so download progress is shown on the
                    // menu item, not on a progress bar.
                    checkInstallOrDownload(app, menu, null);
                } else if("custom".equals(menu.getType())) {
                    playerManager.stop();
                    // Custom screen gets the current user-picked packages as JSON plus the
                    // config's custom count.
                    String cusJson = getCusAppPackageName();
                    Intent intent = new Intent(VideoHomeActivity.this, CustomActivity.class);
                    intent.putExtra("customjson", cusJson);
                    intent.putExtra("customCount", configBean.getCustom());
                    startActivity(intent);
                } else if("allapp".equals(menu.getType())) {
                    playerManager.stop();
                    Intent intent = new Intent(VideoHomeActivity.this, MoreAppsActivity.class);
                    startActivity(intent);
                } else if("cusapp".equals(menu.getType())) {
                    // For cusapp entries the url field holds a package name, set in sortMenus.
                    ApkUtil.startActivityByPackageName(VideoHomeActivity.this, menu.getUrl());
                }
            }
        });
    }

    @OnClick(R.id.iv_play)
    public void onClickPlay(View view) {
        playerManager.stop();
        goPlayerActivity();
    }

    /**
     * Clearing recMsg makes this screen ignore events until onResume; the player screen is opened
     * without stopping the preview here, though onStop stops it once this screen is hidden.
     */
    private void goPlayerActivity() {
        recMsg = false;
        zeroVolume = false;
        needPause = false;
        startActivity(new Intent(VideoHomeActivity.this, PlayerActivity.class));
    }

    /**
     * Trace: menus [live, video A, video B] with B clicked gives [B, A]; the contains check keeps
     * B from being added a second time when the loop reaches it.
     */
    private List<HomeMenuBean.Menu> getVideoBeans(HomeMenuBean.Menu menu) {
        List<HomeMenuBean.Menu> allVideoBeans = TvApplication.getInstance().getHomeMenuBean().getData().getMenus();
        List<HomeMenuBean.Menu> videos = new ArrayList<>();
        videos.add(menu);
        for(HomeMenuBean.Menu menuItem : allVideoBeans) {
            if("video".equals(menuItem.getType())) {
                if(!videos.contains(menuItem)) {
                    videos.add(menuItem);
                }
            }
        }
        return videos;
    }

    @OnClick(R.id.iv_setting)
    public void onClickSetting(View view) {
        playerManager.stop();
        Intent intent = new Intent(VideoHomeActivity.this, SettingActivity.class);
        // Passes the same four flags that decide in setUI whether the settings icon is visible.
        intent.putExtra("setting", configBean.getSetting());
        intent.putExtra("user", configBean.getUser());
        intent.putExtra("live", configBean.getLive());
        intent.putExtra("expires", configBean.getExpires());
        startActivity(intent);
    }

    /**
     * Clock loop: updateTime posts runnable one second later, and runnable calls updateTime, which
     * posts again, until onDestroy removes it.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateTime();
        }
    };

    /**
     * Zero-pads each field below 10, so month 3, day 7, 9:05 becomes "03", "07" and "09:05". Lunar
     * text is cyclical(), then 年, then LunarUtil's toString.
     */
    private void updateTime() {
        Calendar cal = Calendar.getInstance();
        String year = cal.get(Calendar.YEAR) + "";
        String month = (cal.get(Calendar.MONTH) + 1) + "";
        String day = cal.get(Calendar.DAY_OF_MONTH) + "";
        String hour = cal.get(Calendar.HOUR_OF_DAY) + "";
        String min = cal.get(Calendar.MINUTE) + "";
        String ss = cal.get(Calendar.SECOND) + "";

        month = (cal.get(Calendar.MONTH) + 1) < 10 ? "0" + month : month;
        day = cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + day : day;
        hour = cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + hour : hour;
        min = cal.get(Calendar.MINUTE) < 10 ? "0" + min : min;
        ss = cal.get(Calendar.SECOND) < 10 ? "0" + ss : ss;

        LunarUtil lunarUtil = new LunarUtil(cal);
        tvLunar.setText(lunarUtil.cyclical() + "年" + lunarUtil.toString());
        tvNowTime.setText(hour + ":" + min);
        tvDate.setText(year + "年" + month + "月" + day + "日");
        // Reschedules itself, keeping the clock running for the life of the activity.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Source priority: the application's mini video, replaced by the window's video_window if that
     * ends in .mp4, replaced by the base URL plus the background if that is an mp4. With none of
     * these, it falls back to the current live channel.
     */
    private void checkPlay() {
        TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
        String mini = TvApplication.getInstance().getMiniVideo();
        if(configBean.getWindow() != null) {
            if(configBean.getWindow().getVideo_window().endsWith(".mp4")) {
                mini = configBean.getWindow().getVideo_window();
            }
        }
        if(!TextUtils.isEmpty(configBean.getBackground()) && configBean.getBackground().endsWith(".mp4")) {
            // The background value is treated as a path relative to the HTTP base URL, unlike the
            // other two sources, which are used as given.
            mini = HttpMethod.getInstance().getBaseUrl() + configBean.getBackground();
        }
        if(!TextUtils.isEmpty(mini)) {
            // Window surface wins over the background surface; if neither is visible, no source is
            // set at all.
            if(rlVideo.getVisibility() == View.VISIBLE) {
                playerManager.setSource(P2pUtil.parseStreamUrl(mini));
                playerManager.prepare();
            } else if(wlSurfaceViewBg.getVisibility() == View.VISIBLE) {
                playerManager.setSource(P2pUtil.parseStreamUrl(mini));
                playerManager.prepare();
            }
        } else {
            PlayBean playBean = TvApplication.getInstance().getNowPlayBean();
            String url = playBean.getUrl();
            // An empty channel URL is resolved asynchronously by script. The callbacks post events
            // 401/402, so the result reaches the player on the main thread through onMessageEvent,
            // and only while recMsg is true.
            if(TextUtils.isEmpty(url)) {
                P2pUtil.parseStreamUrlByScript(playBean.getExecScriptId(), playBean.getExecSParams(), new P2pUtil.JScriptListener() {
                    @Override
                    public void onSuccess(CUSJScriptResultBean jScriptResultBean) {
                        EventBus.getDefault().post(new EventBusBean(401, jScriptResultBean));
                    }

                    @Override
                    public void onFail(String error) {
                        EventBus.getDefault().post(new EventBusBean(402, error));
                    }
                });
                return;
            }
            if(rlVideo.getVisibility() == View.VISIBLE) {
                // Direct channel URLs carry the channel's play parameters along with the stream
                // URL.
                playerManager.setSource(P2pUtil.parseStreamUrl(url), playBean.getPlavparameter());
                playerManager.prepare();
            } else if(wlSurfaceViewBg.getVisibility() == View.VISIBLE) {
                playerManager.setSource(P2pUtil.parseStreamUrl(url), playBean.getPlavparameter());
                playerManager.prepare();
            }
        }
    }

    /**
     * Builds D-pad focus routes (left, up, right, down; 0 means no explicit target) and loads tile
     * images. Two tiles use rlOne and rlThree, three add rlFour, and four use all; that is why
     * rlThree and rlFour read index 2 and 3 only when size is 4.
     */
    private void setAdUI(int size, HomeWindowBean homeWindowBean) {
        setFocusRoute(rlVideo, 0, ivSetting.getId(), rlOne.getId(), rvMenu.getId());
        // A video_window of "off" hides the window, leaving only the background surface for
        // checkPlay and onResume.
        if(configBean.getWindow() != null && configBean.getWindow().getVideo_window().equals("off")) {
            rlVideo.setVisibility(View.GONE);
        }
        // With no tiles, the video window's right route stays 0 from the first setFocusRoute call.
        if(size == 0) {
            lyOne.setVisibility(View.GONE);
            lyTwo.setVisibility(View.GONE);
            rlOne.setVisibility(View.GONE);
            rlTwo.setVisibility(View.GONE);
            rlThree.setVisibility(View.GONE);
            rlFour.setVisibility(View.GONE);
        } else if(size == 1) {
            lyTwo.setVisibility(View.GONE);
            rlTwo.setVisibility(View.GONE);
            setFocusRoute(rlOne, rlVideo.getId(), ivSetting.getId(), 0, rvMenu.getId());
            ImageLoader.getInstance().loadNormalImg(this, homeWindowBean.getSidebar_data().get(0).getUrl(), ivOne);
        } else if(size == 2) {
            rlTwo.setVisibility(View.GONE);
            rlFour.setVisibility(View.GONE);
            setFocusRoute(rlOne, rlVideo.getId(), ivSetting.getId(), 0, rlThree.getId());
            setFocusRoute(rlThree, rlVideo.getId(), rlOne.getId(), 0, rvMenu.getId());
            ImageLoader.getInstance().loadNormalImg(this, homeWindowBean.getSidebar_data().get(0).getUrl(), ivOne);
            ImageLoader.getInstance().loadNormalImg(this, homeWindowBean.getSidebar_data().get(1).getUrl(), ivThree);
        } else if(size == 3) {
            rlTwo.setVisibility(View.GONE);
            setFocusRoute(rlOne, rlVideo.getId(), ivSetting.getId(), 0, rlThree.getId());
            setFocusRoute(rlThree, rlVideo.getId(), rlOne.getId(), rlFour.getId(), rvMenu.getId());
            setFocusRoute(rlFour, rlThree.getId(), rlOne.getId(), 0, rvMenu.getId());
            ImageLoader.getInstance().loadNormalImg(this, homeWindowBean.getSidebar_data().get(0).getUrl(), ivOne);
            ImageLoader.getInstance().loadNormalImg(this, homeWindowBean.getSidebar_data().get(1).getUrl(), ivThree);
            ImageLoader.getInstance().loadNormalImg(this, homeWindowBean.getSidebar_data().get(2).getUrl(), ivFour);
        } else if(size == 4) {
            setFocusRoute(rlOne, rlVideo.getId(), ivSetting.getId(), rlTwo.getId(), rlThree.getId());
            setFocusRoute(rlTwo, rlOne.getId(), ivSetting.getId(), 0, rlFour.getId());
            setFocusRoute(rlThree, rlVideo.getId(), rlOne.getId(), rlFour.getId(), rvMenu.getId());
            setFocusRoute(rlFour, rlThree.getId(), rlTwo.getId(), 0, rvMenu.getId());
            ImageLoader.getInstance().loadNormalImg(this, homeWindowBean.getSidebar_data().get(0).getUrl(), ivOne);
            ImageLoader.getInstance().loadNormalImg(this, homeWindowBean.getSidebar_data().get(1).getUrl(), ivTwo);
            ImageLoader.getInstance().loadNormalImg(this, homeWindowBean.getSidebar_data().get(2).getUrl(), ivThree);
            ImageLoader.getInstance().loadNormalImg(this, homeWindowBean.getSidebar_data().get(3).getUrl(), ivFour);
        }

        // Tiles respond only when their item name is "app"; the package name and URL go into a new
        // App, and the tile's own progress bar shows progress.
        rlOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeItemBean adDataBean = homeWindowBean.getSidebar_data().get(0);
                if(adDataBean.getName().equals("app")) {
                    HomeMenuBean.App app = new HomeMenuBean.App();
                    app.setName(adDataBean.getPackage_name());
                    app.setDownload(adDataBean.getPackage_url());
                    checkInstallOrDownload(app, null, pbOne);
                }
            }
        });

        rlTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeItemBean adDataBean = homeWindowBean.getSidebar_data().get(1);
                if(adDataBean.getName().equals("app")) {
                    HomeMenuBean.App app = new HomeMenuBean.App();
                    app.setName(adDataBean.getPackage_name());
                    app.setDownload(adDataBean.getPackage_url());
                    checkInstallOrDownload(app, null, pbTwo);
                }
            }
        });

        rlThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: size 2 or 3 gives index 1 for rlThree, and size 4 gives index 2, matching
                // the images loaded above.
                HomeItemBean adDataBean = homeWindowBean.getSidebar_data().get(size == 4 ? 2 : 1);
                if(adDataBean.getName().equals("app")) {
                    HomeMenuBean.App app = new HomeMenuBean.App();
                    app.setName(adDataBean.getPackage_name());
                    app.setDownload(adDataBean.getPackage_url());
                    checkInstallOrDownload(app, null, pbThree);
                }
            }
        });

        rlFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeItemBean adDataBean = homeWindowBean.getSidebar_data().get(size == 4 ? 3 : 2);
                if(adDataBean.getName().equals("app")) {
                    HomeMenuBean.App app = new HomeMenuBean.App();
                    app.setName(adDataBean.getPackage_name());
                    app.setDownload(adDataBean.getPackage_url());
                    checkInstallOrDownload(app, null, pbFour);
                }
            }
        });
        // Swaps the settings icon for its selected version while it has focus.
        ivSetting.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    ivSetting.setImageResource(R.mipmap.icon_setting_selected);
                } else {
                    ivSetting.setImageResource(R.mipmap.icon_setting);
                }
            }
        });
    }

    /**
     * IDs are view IDs for D-pad navigation; passing 0 leaves that direction with no explicit
     * target.
     */
    private void setFocusRoute(View v, int left, int up, int right, int down) {
        v.setNextFocusLeftId(left);
        v.setNextFocusUpId(up);
        v.setNextFocusRightId(right);
        v.setNextFocusDownId(down);
    }

    /**
     * Checks in order: null app does nothing; a missing package name or download URL shows an
     * error; an installed app is launched; a running download blocks a new one. Otherwise progress
     * is reset and the download starts.
     */
    private void checkInstallOrDownload(HomeMenuBean.App app, HomeMenuBean.Menu menu, ProgressBar progressBar) {
        if(app == null) {
            return;
        }
        if(TextUtils.isEmpty(app.getName())) {
            showToast("app下载出错");
            return;
        }
        if(TextUtils.isEmpty(app.getDownload())) {
            showToast("app下载出错");
            return;
        }
        if(ApkUtil.isAppInstalled(this, app.getName())) {
            ApkUtil.startActivityByPackageName(VideoHomeActivity.this, app.getName());
            return;
        }
        if(downloadingApp) {
            showToast("正在下载应用，请稍后再试");
            return;
        }
        if(menu != null) {
            menu.setProgress(0);
        }
        if(progressBar != null) {
            progressBar.setProgress(0);
        }
        // Flag is set before the download starts; downloadApp's failure paths or the install
        // thread clear it again.
        downloadingApp = true;
        if(ApkUtil.isAppInstalled(this, app.getName())) {
            ApkUtil.startActivityByPackageName(VideoHomeActivity.this, app.getName());
            downloadingApp = false;
        } else {
            downloadApp(app.getDownload(), app.getName(), menu, progressBar);
        }
    }

    /**
     * Saves to the app cache directory as packageName + ".apk" and forwards progress to
     * handlerInstall as messages, because the UI must be updated on the handler's thread.
     */
    private void downloadApp(String downloadUrl, String packageName, HomeMenuBean.Menu menu, ProgressBar progressBar) {
        log("下载：" + downloadUrl + "," + packageName);
        showToast("开始下载...");
        String dir = getCacheDir() + "/";
        log("下载目录：" + dir);
        File f = new File(dir);
        if(!f.exists()) {
            log("下载目录不存在，现在创建");
            f.mkdirs();
        }
        if(!f.exists()) {
            log("下载目录创建失败");
        }
        // Refuses names whose canonical path leaves the cache dir; e.g. a package name of "../x"
        // resolves to the parent directory, so it shows an error and clears the flag.
        if(!isFileInDir(new File(dir), new File(dir + packageName + ".apk"))) {
            showToast("app下载出错");
            downloadingApp = false;
            return;
        }
        log("开始下载，请稍后");
        DownloadUtil downloadUtil = new DownloadUtil();
        downloadUtil.download(downloadUrl, dir + packageName + ".apk", 0, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {

            }

            @Override
            public void onDownloading(int progress) {
                Message message = Message.obtain();
                // The message's what field doubles as a code: 100 and above carries the install
                // data, 200 means failure, and other values are a percent with the menu or
                // progress bar to update.
                message.what = progress;
                if(progress >= 100) {
                    String cmd = "pm install -r -d " + dir + packageName + ".apk";
                    log("下载完成，正在安装：" + cmd);
                    // Sidebar downloads pass no menu, so the progress bar becomes the target
                    // handlerInstall marks as complete.
                    message.obj = new AppInstallBean(cmd, packageName, dir + packageName + ".apk", menu == null ? progressBar : menu);
                } else {
                    if(menu != null) {
                        message.obj = menu;
                    } else {
                        if(progressBar != null) {
                            message.obj = progressBar;
                        }
                    }
                }
                handlerInstall.sendMessage(message);
            }

            @Override
            public void onDownloadFailed() {
                Message message = Message.obtain();
                // Failure uses what 200, which handlerInstall shows as a failed download and uses
                // to reset progress to 0.
                message.what = 200;
                if(menu != null) {
                    message.obj = menu;
                } else {
                    if(progressBar != null) {
                        message.obj = progressBar;
                    }
                }
                handlerInstall.sendMessage(message);
                downloadingApp = false;
            }
        });
    }

    /**
     * Created as a field on the thread that builds the activity, so messages are handled on the
     * main looper.
     */
    Handler handlerInstall = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100) {
                AppInstallBean installBean = (AppInstallBean) msg.obj;
                // On completion the menu item is set to 100 and refreshed, or the tile's bar is
                // filled and hidden.
                if(installBean.getObj() instanceof HomeMenuBean.Menu) {
                    HomeMenuBean.Menu menu = (HomeMenuBean.Menu) installBean.getObj();
                    menu.setProgress(100);
                    homeMenuAdapter.notifyDataSetChanged();
                }
                if(installBean.getObj() instanceof ProgressBar) {
                    ProgressBar pb = (ProgressBar) installBean.getObj();
                    pb.setProgress(100);
                    pb.setVisibility(View.GONE);
                }
                showToast("安装中...");
                // Install runs off the main thread: chmod 644 on the APK, then pm install -r -d
                // (reinstall, allow downgrade). If the package then shows as installed it is
                // launched, otherwise ApkUtil.install is handed the file.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Looper.prepare();
                            Process process = Runtime.getRuntime().exec(new String[]{"chmod", "644", installBean.getPath()});
                            process.waitFor();
                            process = Runtime.getRuntime().exec(new String[]{"pm", "install", "-r", "-d", installBean.getPath()});
                            process.waitFor();
                            if(ApkUtil.isAppInstalled(VideoHomeActivity.this, installBean.getPackageName())) {
                                downloadingApp = false;
                                ApkUtil.startActivityByPackageName(VideoHomeActivity.this, installBean.getPackageName());
                            } else {
                                ApkUtil.install(VideoHomeActivity.this, new File(installBean.getPath()));
                                downloadingApp = false;
                            }
                        } catch (IOException |InterruptedException e) {
                            // A failed or interrupted command still clears the flag so another
                            // download can start.
                            downloadingApp = false;
                        }
                    }
                }).start();
            } else if(msg.what == 200) {
                showToast("下载失败");
                if(msg.obj instanceof HomeMenuBean.Menu) {
                    HomeMenuBean.Menu menu = (HomeMenuBean.Menu) msg.obj;
                    menu.setProgress(0);
                    homeMenuAdapter.notifyDataSetChanged();
                } else if(msg.obj instanceof ProgressBar) {
                    ProgressBar pb = (ProgressBar) msg.obj;
                    pb.setProgress(0);
                    pb.setVisibility(View.GONE);
                }
            } else {
                if(msg.obj != null) {
                    if(msg.obj instanceof HomeMenuBean.Menu) {
                        HomeMenuBean.Menu menu = (HomeMenuBean.Menu) msg.obj;
                        // Updates only when at least 5 points ahead; e.g. at 40, a message of 43
                        // is ignored and 45 is applied, which limits notifyDataSetChanged calls.
                        if(msg.what - menu.getProgress() >= 5) {
                            menu.setProgress(msg.what);
                            homeMenuAdapter.notifyDataSetChanged();
                        }
                    } else if (msg.obj instanceof ProgressBar) {
                        ProgressBar pb = (ProgressBar) msg.obj;
                        if(msg.what - pb.getProgress() >= 5) {
                            pb.setProgress(msg.what);
                        }
                        // Bar is made visible on every progress message, even those the 5-point
                        // throttle skips.
                        pb.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Runs on the main thread and only while recMsg is true. Handled event types are 200 (user app
     * list changed), 6002 (playback completed), 401 (script URL ready) and 402 (script failed).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusBean message) {
        if(!recMsg) {
            return;
        }
        if(message.getType() == 200) {
            menuFocus = true;
            // New package list is saved to preferences as JSON so the next setAdapter reads it.
            // Menus are re-sorted, and focus goes to the menu row after 400 ms.
            List<String> appPackages = (List<String>) message.getObj();
            TypeToken<List<String>> token = new TypeToken<List<String>>() {};
            SharedpreferencesUtil.write(this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_CUSAPPS, GsonFormatUtil.toJson(appPackages, token.getType()));
            sortMenus(onLineMenus, appPackages);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rvMenu.requestFocus();
                }
            }, 400);

        } else if(message.getType() == 6003) {
            boolean isPlaying = (boolean) message.getObj();
            if(isPlaying) {

            } else {

            }
        } else if(message.getType() == 6001) {
        } else if(message.getType() == 6002) {
            WlCompleteType wlCompleteType = (WlCompleteType) message.getObj();
            // End of file, error and timeout all restart the preview through checkPlay, so the
            // preview repeats after each completion.
            if(wlCompleteType == WlCompleteType.WL_COMPLETE_EOF) {
                checkPlay();
            } else if(wlCompleteType == WlCompleteType.WL_COMPLETE_ERROR) {
                checkPlay();
            } else if(wlCompleteType == WlCompleteType.WL_COMPLETE_TIMEOUT) {
                checkPlay();
            }
        } else if(message.getType() == 401) {
            CUSJScriptResultBean jScriptResultBean = (CUSJScriptResultBean) message.getObj();
            if(rlVideo.getVisibility() == View.VISIBLE) {
                // Script results carry their own headers, which go to the player along with the
                // URL.
                playerManager.setSource(P2pUtil.parseStreamUrl(jScriptResultBean.getURL()),jScriptResultBean.getHeaders());
                playerManager.prepare();
            } else if(wlSurfaceViewBg.getVisibility() == View.VISIBLE) {
                playerManager.setSource(P2pUtil.parseStreamUrl(jScriptResultBean.getURL()), jScriptResultBean.getHeaders());
                playerManager.prepare();
            }
        } else if(message.getType() == 402) {
            // A failed script resolution is retried through checkPlay after five seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPlay();
                }
            }, 5000);
        }
    }

    /**
     * Makes a cusapp entry for each installed app whose package is in appPackages, in the
     * installed-list order. The user apps go after the server menus, except allapp and custom,
     * which move to the end. E.g. server [live, allapp, video, custom] with user app X gives
     * [live, video, X, allapp, custom].
     */
    private void sortMenus(List<HomeMenuBean.Menu> onLineMenus, List<String> appPackages) {
        List<AppInfoBean> appInfoBeans = ApkUtil.getPackages(VideoHomeActivity.this, getPackageName());
        List<HomeMenuBean.Menu> cusApps = new ArrayList<>();
        if(appPackages != null) {
            for(AppInfoBean appInfoBean : appInfoBeans) {
                if(appPackages.contains(appInfoBean.getPackageName())) {
                    HomeMenuBean.Menu menu = new HomeMenuBean.Menu();
                    menu.setType("cusapp");
                    menu.setDrawable(appInfoBean.getIcon());
                    menu.setName(appInfoBean.getName());
                    menu.setUrl(appInfoBean.getPackageName());
                    cusApps.add(menu);
                }
            }
        }
        menus.clear();
        cusMenus.clear();
        // cusMenus is filled before allapp and custom are appended to cusApps, so it holds only
        // the user's apps.
        cusMenus.addAll(cusApps);
        if(onLineMenus == null) {
            // Only the parameter is reassigned; the onLineMenus field itself stays as it was.
            onLineMenus = new ArrayList<>();
        }

        // With no user apps, server order is kept unchanged, with allapp and custom where the
        // server placed them.
        if(cusApps.size() == 0) {
            menus.addAll(onLineMenus);
        } else {
            // "allapp" and "custom" entries go after the user's own apps
            for(HomeMenuBean.Menu menu : onLineMenus) {
                if(menu.getType().equals("allapp")) {
                    cusApps.add(menu);
                } else if(menu.getType().equals("custom")) {
                    cusApps.add(menu);
                } else {
                    menus.add(menu);
                }
            }
        }
        menus.addAll(cusApps);
        homeMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a JSON array of the user-app package names, e.g. ["a.b","c.d"], or "[]" when none
     * are picked.
     */
    private String getCusAppPackageName() {
        List<String> packageNames = new ArrayList<>();
        for(HomeMenuBean.Menu menu : cusMenus) {
            packageNames.add(menu.getUrl());
        }
        TypeToken<List<String>> token = new TypeToken<List<String>>() {};
        return GsonFormatUtil.toJson(packageNames, token.getType());
    }

    /**
     * Counts prepare retries after playback errors; onPrepared and offline checks reset it to 0.
     */
    private int retryCount = 0;

    private Handler handlerMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While offline, the counter resets and the check repeats every second. Once online,
            // prepare runs while retryCount is 0 to 3, which is four tries. After that no message
            // is queued and retries stop until the next onError.
            if(msg.what == 100) {
                if(!NetUtil.getNetStatus(VideoHomeActivity.this)) {
                    retryCount = 0;

                    handlerMsg.sendEmptyMessageDelayed(100, 1000);
                } else {
                    if(retryCount <= 3) {
                        retryCount ++;
                        playerManager.prepare();
                    }
                }
            }
        }
    };

    /**
     * Body is empty, so the download log calls have no effect.
     */
    private void log(String msg) {
    }

    /**
     * Canonical paths resolve ".." and links before comparing parents; an IOException returns
     * false, which downloadApp treats as an error.
     */
    private boolean isFileInDir(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }
}
