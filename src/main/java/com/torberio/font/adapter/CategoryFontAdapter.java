/*
 * Turns a flat sequence of addTitle and addItem calls into list rows and shows them with two
 * recycled layouts. Each call appends to the rows list in call order, so a parent's children must
 * be added right after its title. getView writes each child's bean onto its cell as the cell's
 * tag, and onClick reads that tag back to open FontListActivity. Tapping is handled per cell
 * through this adapter's own click listener, not through the ListView's item clicks.
 */
package com.torberio.font.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.data.bean.FontCategoryBean;
import com.torberio.font.ui.activity.FontListActivity;
import com.torberio.module.tracker.XMTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Category list of CategoryFragment: a title row per parent category, then its children three to a
 * row. Tapping a child opens its font list. Call notifyDataSetChanged after adding.
 */
public class CategoryFontAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * These values are also the view-type indices, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEMS = 1;
    /**
     * Must match the three cell ids that getView looks up in item_category_font.
     */
    private static final int ITEMS_PER_ROW = 3;

    private final Context context;
    private final LayoutInflater inflater;

    /** Each row is a title (one bean) or up to ITEMS_PER_ROW children. */
    private final List<Row> rows = new ArrayList<>();

    public CategoryFontAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Unlike addTitle and addItem, this notifies at once.
     */
    public void clearList() {
        rows.clear();
        notifyDataSetChanged();
    }

    public void addTitle(FontCategoryBean bean) {
        // A title always gets a row of its own, so the next addItem finds a title row as the last
        // row and opens a fresh children row.
        Row row = new Row(TYPE_TITLE);
        row.beans.add(bean);
        rows.add(row);
    }

    /**
     * Fills the last row of children; a title (or a full row) before it starts a new one.
     */
    public void addItem(FontCategoryBean bean) {
        Row last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
        // For example, a title followed by items a, b, c, d gives rows [title], [a,b,c], [d];
        // another title and then item e add [title2] and [e].
        if (last == null || last.type != TYPE_ITEMS || last.beans.size() >= ITEMS_PER_ROW) {
            last = new Row(TYPE_ITEMS);
            rows.add(last);
        }
        last.beans.add(bean);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One per row kind, TYPE_TITLE and TYPE_ITEMS.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The ListView only hands getView a convertView inflated for the same type, so the layout
        // and the cell-array tag it expects are always there.
        return rows.get(position).type;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not clickable as a whole; only the children's cells are.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = rows.get(position);
        if (row.type == TYPE_TITLE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_category_title, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_category_title)).setText(row.beans.get(0).getName());
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category_font, parent, false);
            TextView[] cells = new TextView[]{
                    (TextView) convertView.findViewById(R.id.tv_category1),
                    (TextView) convertView.findViewById(R.id.tv_category2),
                    (TextView) convertView.findViewById(R.id.tv_category3)};
            // Caches the three cells on the row view so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(cells);
        }
        TextView[] cells = (TextView[]) convertView.getTag();
        for (int i = 0; i < cells.length; i++) {
            // For a row of two beans, cells 0 and 1 are filled and cell 2 takes the else branch.
            if (i < row.beans.size()) {
                FontCategoryBean bean = row.beans.get(i);
                cells[i].setVisibility(View.VISIBLE);
                cells[i].setText(bean.getName());
                // onClick relies on this tag to know which category was tapped.
                cells[i].setTag(bean);
                cells[i].setOnClickListener(this);
            } else {
                // Kept INVISIBLE so the cells of a short row keep their width.
                cells[i].setVisibility(View.INVISIBLE);
                // A recycled view may come from a full row, so the old bean and listener are
                // cleared or the hidden cell would still hold its former category.
                cells[i].setTag(null);
                cells[i].setOnClickListener(null);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Cells without a bean tag are ignored.
        if (tag instanceof FontCategoryBean) {
            FontCategoryBean bean = (FontCategoryBean) tag;
            XMTracker.clickEvent(context, bean.getName());
            Intent intent = new Intent(context, FontListActivity.class);
            // The category goes out as the "id" and "name" extras.
            intent.putExtra("id", bean.getId());
            intent.putExtra("name", bean.getName());
            context.startActivity(intent);
        }
    }

    /**
     * type is TYPE_TITLE or TYPE_ITEMS; beans holds one bean for a title row and one to three
     * beans for a children row.
     */
    static class Row {
        final int type;
        final List<FontCategoryBean> beans = new ArrayList<>();

        Row(int type) {
            this.type = type;
        }
    }
}
