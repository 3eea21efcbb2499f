/*
 * Lists the episodes of the movie stored on the application object and offers next and exit
 * buttons. Every choice, including the back key, finishes with RESULT_OK and an int under "type".
 * Picking an episode first rewrites the saved last-play JSON so the caller can restart from it.
 * Back returns the same code as an episode pick but leaves the saved record unchanged.
 */
package com.brivetor.media.mvp.view.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.bean.MovieDetailBean;
import com.brivetor.media.bean.VideoTvBean;
import com.brivetor.media.net.util.GsonFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播菜单：下一集 257，退出播放 258，选集或返回 259
 */
public class VideoExitDialogActivity extends BaseActivity {

    @BindView(R.id.lv_episode) ListView lvEpisode;

    private List<MovieDetailBean.EpisodeBean> episodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_exit_dialog);
        // The movie stored before playback. Its episode order is the list order, so a clicked
        // position indexes episodes directly.
        episodes = TvApplication.getInstance().getMovieDetailBean().getEpisodes();
        List<String> names = new ArrayList<>();
        for (MovieDetailBean.EpisodeBean episode : episodes) {
            names.add(episode.getName());
        }
        lvEpisode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvEpisode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the chosen episode becomes the last-play record; the player restarts it on 259
                MovieDetailBean.EpisodeBean episode = episodes.get(position);
                // Reads the current record back from JSON instead of building a new one. The
                // movie's other fields are kept, and only the episode and restart flag change.
                VideoTvBean bean = (VideoTvBean) GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), VideoTvBean.class);
                bean.setEpisode(episode);
                bean.setNeedReStart(true);
                TvApplication.getInstance().setLastPlayInfoJson(GsonFormatUtil.toJson(bean, VideoTvBean.class));
                back(259);
            }
        });
    }

    @OnClick(R.id.btn_next)
    void onNextClick() {
        back(257);
    }

    @OnClick(R.id.btn_exit)
    void onExitClick() {
        back(258);
    }

    /**
     * Back does not just close the screen: it reports 259, so the caller gets a result instead of
     * a cancel.
     */
    @Override
    public void onBackPressed() {
        back(259);
    }

    private void back(int type) {
        setResult(RESULT_OK, new Intent().putExtra("type", type));
        finish();
    }
}
