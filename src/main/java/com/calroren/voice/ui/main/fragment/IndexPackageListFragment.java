/*
 * Shows one category of sound packages as a three-column grid with pull-to-refresh and load-more,
 * and posts the tapped package on the "package_clicked" event bus. newInstance stores the category
 * in the arguments, onCreate reads it into the adapter, and onResume fetches page 1 from the
 * server unless FetchStratgyManager marks it as already fetched. Server replies come back on the
 * main thread and tell the adapter to load its first or next page. Type-1 packages can be gated
 * behind a confirm dialog and a rewarded video, whose ad loader is built in onAttach.
 */
package com.calroren.voice.ui.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pinode.serveradapter.UserCenter;

import com.calroren.voice.ShopActivity;
import com.calroren.voice.base.RecyclerViewUtil;
import com.calroren.voice.config.TTAdManagerHolder;
import com.calroren.voice.http.FetchStratgyManager;
import com.calroren.voice.http.RxRemoteDataFetcher;
import com.calroren.voice.util.DensityUtil;
import com.calroren.voice.util.SpUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jugao.voice.R;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class IndexPackageListFragment extends Fragment {

    /**
     * Category shown by this list, filled from the fragment arguments in onCreate and passed to
     * every fetch and FetchStratgyManager call.
     */
    public int categoryId = 0;
    public IndexCardAdapter indexCardAdapter;
    public SmartRefreshLayout smartRefreshLayout;
    public Context context;
    private RecyclerView cardListView;//cardListView是显示声音素材的列表的视图
    private final int dateFetchStatus = 1;
    /**
     * Time in milliseconds of the last accepted pull-to-refresh; starting at 0 lets the first
     * refresh through.
     */
    public long lastForceRefresh = 0;


    /**
     * The framework re-creates fragments through this public no-argument constructor, so the
     * category travels in the arguments bundle set by newInstance rather than as a constructor
     * parameter.
     */
    public IndexPackageListFragment() {
    }

    /**
     * The adapter position is looked up in the adapter only when the ad closes or fails to load.
     */
    private void showDialog(Context context, int position) {
        // "去广告" opens ShopActivity without posting the package, while the positive action closes
        // the dialog and hands the same position to showAd.
        new QMUIDialog.MessageDialogBuilder(context)
                .setTitle("观看完广告就可以使用了")
                .setMessage("确定要使用吗？")
                .setSkinManager(QMUISkinManager.defaultInstance(context))
                .addAction("去广告", (dialog, index) -> {

                    Intent intent = new Intent(context, ShopActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }).addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, (dialog, index) -> {


                    dialog.dismiss();
                    showAd(position);

                }).create().show();

    }

    private TTRewardVideoAd mttRewardVideoAd;
    private TTAdNative mTTAdNative;
    /**
     * Loads a rewarded video through mTTAdNative, which onAttach creates, and then shows it
     * straight away instead of keeping it cached.
     */
    private void showAd(int position) {

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TTAdManagerHolder.VIDEO_ID) //广告位id
                .setSupportDeepLink(true)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setExpressViewAcceptedSize(500,500)
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向
                .build();
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                //广告加载失败时直接放行
                LiveEventBus.get("package_clicked").post(indexCardAdapter.getPackageEntity(position));
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // A fragment detached while the ad loaded has no activity to show it in.
                if (getActivity() == null) {
                    return;
                }
                //广告加载完成后设置交互监听并立即展示
                mttRewardVideoAd = ad;

                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {


                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {

                        // The package is posted whenever the ad closes, whether or not
                        // onRewardVerify reported a reward.
                        LiveEventBus.get("package_clicked").post(indexCardAdapter.getPackageEntity(position));

                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });

                mttRewardVideoAd.showRewardVideoAd(getActivity(),TTAdConstant.RitScenes.CUSTOMIZE_SCENES,"scenes_test");
                // The loaded ad is used once; the listener keeps the position through the closure,
                // so the field can be dropped.
                mttRewardVideoAd = null;
            }

        });
    }
    /**
     * The "categroyId" key written here must match the one read in onCreate.
     */
    public static IndexPackageListFragment newInstance(int categoryId) {
        Bundle args = new Bundle();
        args.putInt("categroyId",categoryId);
        IndexPackageListFragment fragment = new IndexPackageListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built by newInstance.
        categoryId = getArguments().getInt("categroyId");
        indexCardAdapter = new IndexCardAdapter(categoryId);
        // Any change reported through UserCenter redraws every card, so views that read user state
        // are refreshed in place.
        UserCenter.getInstance(getContext()).setWatchers((l) -> {
            indexCardAdapter.notifyDataSetChanged();
        });
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // Ad loader for showAd, built from the attached context.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // A null context marks the fragment as detached; the fetch error path checks it before
        // showing a Toast.
        context = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_package_list_fragment, container ,false);
        smartRefreshLayout = view.findViewById(R.id.fragment_index_smart_refresh_layout);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Log.e("calroren","OnRefreshListener");
                long now = System.currentTimeMillis();
                // Refreshes less than 10000 ms apart are refused and do not move lastForceRefresh:
                // after one at t, one at t+4000 is rejected and the next accepted one is at
                // t+10000 or later.
                if(now - lastForceRefresh < 1000 * 10) {
                    refreshLayout.finishRefresh(false);
                    Toast.makeText(getContext(),"您的操作太过频繁，请稍后再试",Toast.LENGTH_SHORT).show();
                    return;
                }
                lastForceRefresh = now;
                // A manual refresh always goes back to the server for page 1, even if that page
                // was already fetched.
                fetchPackageListInCatergory(categoryId,1);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A page count of 0 means no first page is shown yet, so there is nothing to
                // extend.
                int currentPage = indexCardAdapter.getCurrentLoadedPage();
                if(currentPage == 0){
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                int lastPage = FetchStratgyManager.getInstance().getPackageListLastPage(categoryId);
                // When the current page equals the last page known for this category, load-more is
                // switched off instead of requesting a page past the end.
                if(lastPage == currentPage) {
                    refreshLayout.setNoMoreData(true);
                }else{
                    // The adapter gets the first chance to show its next page; only when loadMore
                    // returns false is page currentPage + 1 requested from the server, and the
                    // indicator then closes in the fetch callback.
                    if(!indexCardAdapter.loadMore()){
                        fetchPackageListInCatergory(categoryId,currentPage + 1);
                    }else{
                        refreshLayout.finishLoadMore(true);
                    }
                }
            }
        });
        cardListView = view.findViewById(R.id.fragment_index_recycler);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        Size deviceSize = DensityUtil.getDevicePx(getActivity());
        int screenPadding = DensityUtil.dip2px(getContext(),15);
        int spacing = screenPadding / 4;

        // Each card gets a third of the width left after both screen paddings and two spacings per
        // column; with a 1080 px screen and dip2px giving 45 (spacing 11), this is (1080 - 90 -
        // 66) / 3 = 308 px.
        indexCardAdapter.setItemWidth((deviceSize.getWidth() - screenPadding * 2 - spacing * 2 * 3) / 3);
        cardListView.addItemDecoration(new IndexCardItemDecoration(spacing,DensityUtil.dip2px(getActivity(),16)));

        cardListView.setLayoutManager(manager);
        cardListView.setAdapter(indexCardAdapter);

        RecyclerViewUtil recyclerViewUtil = new RecyclerViewUtil(getActivity(),cardListView);
        recyclerViewUtil.setOnItemClickListener((position, v) -> {
            // Type-1 packages go through the ad dialog only when SpUtil.getSp is true and
            // SpUtil.getVip is false; all other taps post the package at once.
            if(indexCardAdapter.getPackageEntity(position).type == 1){
                if(SpUtil.getSp(context)&&!SpUtil.getVip(context)) {

                    showDialog(context, position);
                }else{
                    LiveEventBus.get("package_clicked").post(indexCardAdapter.getPackageEntity(position));

                }
            }else{

                LiveEventBus.get("package_clicked").post(indexCardAdapter.getPackageEntity(position));

            }
        });
        // The adapter fills the grid with whatever page 1 it can provide before any server reply
        // arrives.
        indexCardAdapter.loadFirstPage();

        Log.e("calroren","IndexPackageListFragment onCreateView categoryId is" + categoryId);
        return view;
    }

    private void fetchFirstPageDataIfNeed() {
        // Runs on each resume, so a first page whose fetch failed (status reset to NONE) is
        // requested again on the next resume.
        if(!FetchStratgyManager.getInstance().isPackageListFirstPageFetched(categoryId)){
            fetchPackageListInCatergory(categoryId,1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchFirstPageDataIfNeed();
    }

    /**
     * Page 1 both refreshes the list and marks the category's first page as fetched; other pages
     * only extend the list, and the two paths close the refresh or load-more indicator to match.
     */
    public void fetchPackageListInCatergory(int category,int page) {
        RxRemoteDataFetcher.getInstance().fetchPackageListInCategory(category, page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The reply value itself is not read; the adapter reloads what it holds
                        // for that page.
                        if(page == 1) {
                            indexCardAdapter.loadFirstPage();
                            smartRefreshLayout.finishRefresh(true);
                            FetchStratgyManager.getInstance().setPackageListFirstPageFetchStatus(category,FetchStratgyManager.FetchStatus.FETCHED_SUCCEED);
                        }else {
                            indexCardAdapter.loadMore();
                            smartRefreshLayout.finishLoadMore(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No Toast after onDetach has cleared the context.
                        if(IndexPackageListFragment.this.context != null){
                            Toast.makeText(IndexPackageListFragment.this.context,e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                        if(page == 1){
                            smartRefreshLayout.finishRefresh(false);
                            // Resetting to NONE rather than keeping an old status makes
                            // fetchFirstPageDataIfNeed try page 1 again.
                            FetchStratgyManager.getInstance().setPackageListFirstPageFetchStatus(category,FetchStratgyManager.FetchStatus.NONE);

                        }else{
                            smartRefreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void reloadData() {

    }
}
