/*
 * Shows movie categories passed in by intent on the left and the movies of the clicked category on
 * the right, loading the first category on start. Clicking a movie stores it on the application as
 * the current movie and saves a last-play record for its first episode as JSON. It then opens the
 * player in video mode. The right-hand list is backed by movieNames, which is kept index-aligned
 * with movies.
 */
package com.brivetor.media.mvp.view.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.bean.MovieDetailBean;
import com.brivetor.media.bean.VideoTvBean;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.mvp.view.play.PlayerActivity;
import com.brivetor.media.net.service.HttpCallback;
import com.brivetor.media.net.service.HttpMethod;
import com.brivetor.media.net.service.HttpResult;
import com.brivetor.media.net.util.GsonFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播：左边分类，右边该分类的影片，点击影片从第一集开始播放
 */
public class MovieActivity extends BaseActivity {

    @BindView(R.id.lv_category)
    ListView lvCategory;
    @BindView(R.id.lv_movie)
    ListView lvMovie;

    private List<HomeMenuBean.Menu> menus;
    /**
     * Parallel to movieNames: row i in the right-hand list is movies.get(i).
     */
    private List<MovieDetailBean> movies = new ArrayList<>();
    private List<String> movieNames = new ArrayList<>();
    private ArrayAdapter<String> movieAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        // The intent must carry a non-empty list under "menus", since the first entry is loaded at
        // start.
        menus = (List<HomeMenuBean.Menu>) getIntent().getSerializableExtra("menus");
        List<String> names = new ArrayList<>();
        for(HomeMenuBean.Menu menu : menus) {
            names.add(menu.getName());
        }
        lvCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The adapter is backed by the movieNames list itself, so changes to that list appear
        // after notifyDataSetChanged without a new adapter.
        movieAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, movieNames);
        lvMovie.setAdapter(movieAdapter);
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadMovies(menus.get(position));
            }
        });
        lvMovie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playMovie(movies.get(position));
            }
        });
        loadMovies(menus.get(0));
    }

    private void loadMovies(HomeMenuBean.Menu menu) {
        HttpMethod.getInstance().get("api/movies?category=" + menu.getUrl(), new TypeToken<HttpResult<List<MovieDetailBean>>>() {}.getType(), new HttpCallback<HttpResult<List<MovieDetailBean>>>() {
            @Override
            public void onSuccess(HttpResult<List<MovieDetailBean>> result) {
                // Clearing and refilling both lists in place keeps them aligned with the adapter.
                // Answers are not matched to clicks, so the last answer to arrive is shown.
                movies.clear();
                movieNames.clear();
                movies.addAll(result.getData());
                for(MovieDetailBean movie : movies) {
                    movieNames.add(movie.getName());
                }
                movieAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Playback always starts at the first episode, so a movie needs at least one. The record keeps
     * the movie id, name, info and type alongside that episode. Nothing goes in the intent: the
     * movie and the record are handed over through the application object, where the episode menu
     * also reads them.
     */
    private void playMovie(MovieDetailBean movie) {
        TvApplication.getInstance().setMovieDetailBean(movie);
        MovieDetailBean.EpisodeBean episode = movie.getEpisodes().get(0);
        VideoTvBean bean = new VideoTvBean();
        bean.setId(movie.getId());
        bean.setName(movie.getName());
        bean.setInfo(movie.getInfo());
        bean.setType(movie.getType());
        bean.setEpisode(episode);
        TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_VIDEO.getValue());
        TvApplication.getInstance().setLastPlayInfoJson(GsonFormatUtil.toJson(bean, VideoTvBean.class));
        startActivity(new Intent(MovieActivity.this, PlayerActivity.class));
    }
}
