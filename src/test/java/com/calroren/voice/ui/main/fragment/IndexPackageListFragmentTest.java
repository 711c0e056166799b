/*
 * Tests the index package list fragment: paged loading, the limit on refreshing too often, server
 * errors, and what happens when a card of type 1 is tapped. Each test launches the app and then
 * polls with waitFor until asynchronous network results reach the views. Toasts, dialogs and
 * started activities are read back through Robolectric shadows.
 */
package com.calroren.voice.ui.main.fragment;

import static com.calroren.voice.AppTestSupport.capturePlayers;
import static com.calroren.voice.AppTestSupport.clickInDialog;
import static com.calroren.voice.AppTestSupport.findByText;
import static com.calroren.voice.AppTestSupport.launch;
import static com.calroren.voice.AppTestSupport.tap;
import static com.calroren.voice.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.pinode.serveradapter.VipUser;

import com.calroren.voice.AppTestSupport;
import com.calroren.voice.ShopActivity;
import com.calroren.voice.http.FetchStratgyManager;
import com.calroren.voice.ui.main.MainActivity;
import com.calroren.voice.util.SpUtil;
import com.jugao.voice.R;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class IndexPackageListFragmentTest {
    /**
     * The third card on the first page is the one these tests treat as a package of type 1.
     */
    private static final int TYPE_1_POSITION = 2;

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void loadMoreAppendsPagesUntilTheLastPage() throws Exception {
        MainActivity activity = launch();
        RecyclerView cards = activity.findViewById(R.id.fragment_index_recycler);
        SmartRefreshLayout refresh = activity.findViewById(R.id.fragment_index_smart_refresh_layout);

        refresh.autoLoadMore();
        // One load-more adds three cards to the first nine, making twelve. RefreshState.None means
        // the footer has finished, so the next autoLoadMore is not ignored.
        waitFor(() -> cards.getAdapter().getItemCount() == 12 && refresh.getState() == RefreshState.None);
        // Index 11 is the last of the twelve cards, which is the last card of the appended page.
        assertEquals("谢谢老板", ((IndexCardAdapter) cards.getAdapter()).getPackageEntity(11).name);
        refresh.autoLoadMore();
        String noMoreData = activity.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing);
        // The second load brings no cards, and the footer then shows the srl_footer_nothing text;
        // the count stays at twelve.
        waitFor(() -> findByText(refresh, noMoreData) != null);
        assertEquals(12, cards.getAdapter().getItemCount());
    }

    @Test
    public void secondRefreshWithinTenSecondsIsRefused() throws Exception {
        SmartRefreshLayout refresh = launch().findViewById(R.id.fragment_index_smart_refresh_layout);

        refresh.autoRefresh();
        waitFor(() -> refresh.getState() == RefreshState.None);
        // The first refresh must finish without any toast. Only the second one, made right after
        // it and well inside ten seconds, is refused with the toast text.
        assertNull(ShadowToast.getLatestToast());
        refresh.autoRefresh();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您的操作太过频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorShowsItsMessageAndTheNextResumeTriesAgain() throws Exception {
        // A plain FragmentActivity hosts the fragment alone, with type 99, for which the server
        // answers HTTP 404.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, IndexPackageListFragment.newInstance(99)).commitNow();

        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 404"));
        // A failed first page is not marked as fetched. That is why pause and resume trigger a
        // second request, which then shows a second toast.
        assertFalse(FetchStratgyManager.getInstance().isPackageListFirstPageFetched(99));
        controller.pause().resume();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void typeOnePackageGoesThroughTheAdDialogForUsersWhoAreNotVip() throws Exception {
        MainActivity activity = launch();
        // Turns on the flag that SpUtil.getSp reads before any tap, so a type 1 card shows the
        // dialog.
        SpUtil.saveSp(activity, true);
        List<MediaPlayer> players = capturePlayers();
        RecyclerView cards = activity.findViewById(R.id.fragment_index_recycler);

        tap(cards, cards.getChildAt(TYPE_1_POSITION));
        // Choosing this button opens ShopActivity and plays nothing, so players stays empty until
        // the second tap.
        clickInDialog("去广告");
        assertEquals(ShopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(cards, cards.getChildAt(TYPE_1_POSITION));
        // The other dialog choice plays the card, and the single player must use that card's url.
        clickInDialog("确定");
        waitFor(() -> players.size() == 1);
        String url = ((IndexCardAdapter) cards.getAdapter()).getPackageEntity(TYPE_1_POSITION).url;
        assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
    }

    @Test
    public void typeOnePackagePlaysDirectlyForVip() throws Exception {
        MainActivity activity = launch();
        SpUtil.saveSp(activity, true);
        // With a VIP user the same card plays without showing any dialog.
        VipUser.make();
        List<MediaPlayer> players = capturePlayers();
        RecyclerView cards = activity.findViewById(R.id.fragment_index_recycler);

        tap(cards, cards.getChildAt(TYPE_1_POSITION));
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(() -> players.size() == 1);
    }
}
