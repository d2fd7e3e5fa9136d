package com.torberio.font.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for a list of items that all use the one layout getLayoutRes(). Subclasses
 * fill a row in onBindView and react to row taps in onItemClick.
 */
public abstract class SimpleRecyclerAdapter<T> extends RecyclerView.Adapter<RVHolder> {
    private final List<T> datas = new ArrayList<T>();

    public SimpleRecyclerAdapter() {
    }

    /**
     * The items are copied; later changes to the given list are not seen.
     */
    public SimpleRecyclerAdapter(List<T> datas) {
        if (datas != null) {
            this.datas.addAll(datas);
        }
    }

    /**
     * Layout inflated for every row.
     */
    public abstract int getLayoutRes();

    /**
     * Fills the row at position. viewType is getItemViewType(position).
     */
    public abstract void onBindView(RVHolder holder, int viewType, int position, T item);

    /**
     * Called when a row is tapped. Does nothing here; subclasses override it.
     */
    public void onItemClick(RVHolder holder, View view, int position, T item) {
    }

    /**
     * Appends the items; the caller notifies the change.
     */
    public void addAll(List<T> items) {
        if (items != null) {
            datas.addAll(items);
        }
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public RVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false);
        final RVHolder holder = new RVHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position, so taps stay right after items move.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < datas.size()) {
                    onItemClick(holder, v, position, datas.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RVHolder holder, int position) {
        onBindView(holder, getItemViewType(position), position, datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
