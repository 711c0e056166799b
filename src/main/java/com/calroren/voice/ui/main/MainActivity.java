/*
 * Builds the main screen: it starts the image banner and fills a ViewPager with one
 * IndexPackageListFragment per entry of category_names, plus the recorder and "mine" pages. The
 * pager is linked to the tab layout and the slider. It listens on the "package_clicked" event bus
 * channel and, after the delay stored in DataManager, plays the package's url with one shared
 * MediaPlayer. Pending plays and the player are released in onDestroy.
 */
package com.calroren.voice.ui.main;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.calroren.voice.data.DataManager;
import com.calroren.voice.data.PackageEntity;
import com.calroren.voice.ui.main.fragment.IndexPackageListFragment;
import com.calroren.voice.ui.main.fragment.MineFragment;
import com.calroren.voice.ui.main.fragment.RecorderFragment;
import com.calroren.voice.ui.view.SliderLayout;
import com.calroren.voice.util.GlideImageLoader;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jugao.voice.R;
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: the banner, one tab per category, then the recorder and the settings. A clicked
 * package plays after the configured delay.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * A main-looper handler that holds the delayed plays, so that all of them can be cancelled
     * together in onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one player at a time; each play releases the previous one first.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Banner banner = findViewById(R.id.banner);
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(Arrays.asList(getResources().getStringArray(R.array.banner_urls)));
        banner.start();

        List<Fragment> pages = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        String[] categories = getResources().getStringArray(R.array.category_names);
        for (int i = 0; i < categories.length; i++) {
            // Category ids start at 1: the first name in category_names becomes category 1 and the
            // third becomes category 3.
            pages.add(IndexPackageListFragment.newInstance(i + 1));
            titles.add(categories[i]);
        }
        pages.add(new RecorderFragment());
        titles.add("录音");
        pages.add(new MineFragment());
        titles.add("我的");
        ViewPager viewPager = findViewById(R.id.view_pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page; the pages kept next
        // to it are created but stay at most started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // getItem is only called for pages the fragment manager does not already hold, so
                // the list built above is the source of each page's first instance.
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        XTabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new SliderLayout.SliderOnPageChangeListener(tabLayout, findViewById(R.id.slider)));

        // With this activity as lifecycle owner, events arrive only while it is at least started,
        // and observation ends on destroy. Each click schedules its own play: a 2 s setting waits
        // 2000 ms, and two quick clicks play twice, the second cutting off the first.
        LiveEventBus.<PackageEntity>get("package_clicked").observe(this, entity ->
                handler.postDelayed(() -> play(entity.url), DataManager.getInstance().getConfigDelaySecond() * 1000L));
    }

    private void play(String url) {
        if (mediaPlayer != null) {
            // Releasing stops any sound still playing, so a new package cuts off the old one.
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync loads the url without blocking the main thread; start runs when the
            // prepared callback fires.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // setDataSource throws IOException for a source it cannot open; the toast shows that
            // message.
            Toast.makeText(this, "播放失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops plays still waiting out their delay, so none can run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
