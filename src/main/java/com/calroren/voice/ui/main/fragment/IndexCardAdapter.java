/*
 * Shows the packages of one category, appending pages in order from DataManager's in-memory pages;
 * it never fetches anything itself. currentLoadedPage counts the pages shown, so loadMore always
 * asks for the next one: after pages 1 and 2 it is 2, and the next call asks for page 3. A missing
 * page leaves the list unchanged, so the page can be stored and loadMore called again.
 */
package com.calroren.voice.ui.main.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calroren.voice.data.DataManager;
import com.calroren.voice.data.PackageEntity;
import com.jugao.voice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The package cards of one category, shown page by page from the pages stored in DataManager.
 */
public class IndexCardAdapter extends RecyclerView.Adapter<IndexCardAdapter.CardHolder> {
    private final int categoryId;
    private final List<PackageEntity> packages = new ArrayList<>();
    private int currentLoadedPage = 0;
    /**
     * Width set on every new card; it stays MATCH_PARENT until setItemWidth is called.
     */
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    public IndexCardAdapter(int categoryId) {
        this.categoryId = categoryId;
    }

    /** Shows the stored page 1 alone, or nothing when it is not stored. */
    public void loadFirstPage() {
        packages.clear();
        currentLoadedPage = 0;
        // When loadMore finds no page 1 it has not notified, so this call clears the cards still
        // on screen.
        if (!loadMore()) {
            notifyDataSetChanged();
        }
    }

    /** Appends the next stored page; false when it is not stored. */
    public boolean loadMore() {
        List<PackageEntity> page = DataManager.getInstance().getPackageListPage(categoryId, currentLoadedPage + 1);
        if (page == null) {
            return false;
        }
        // Pages are appended as stored, so a package repeated on two pages shows twice.
        packages.addAll(page);
        currentLoadedPage++;
        notifyDataSetChanged();
        return true;
    }

    /** 0 when no page is shown. */
    public int getCurrentLoadedPage() {
        return currentLoadedPage;
    }

    public PackageEntity getPackageEntity(int position) {
        return packages.get(position);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root must be a TextView, or this cast fails.
        TextView card = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index_card, parent, false);
        // Only cards created from now on get the current width; cards that were already made keep
        // their old width.
        card.getLayoutParams().width = itemWidth;
        return new CardHolder(card);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        holder.name.setText(packages.get(position).name);
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CardHolder(TextView card) {
            super(card);
            name = card;
        }
    }
}
