package com.torberio.font.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.data.bean.BookBean;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.utils.BannerFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Books of one list (source "choice", "boy", "girl"...); a tap opens the book's page in the reader
 * app, which is downloaded first when missing.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookHolder> {

    private final Context context;
    private final String source;
    private final List<BookBean> books = new ArrayList<BookBean>();

    public BookListAdapter(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    public void setBooks(List<BookBean> list) {
        books.clear();
        if (list != null) {
            books.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_book, parent, false);
        return new BookHolder(view);
    }

    @Override
    public void onBindViewHolder(BookHolder holder, int position) {
        final BookBean book = books.get(position);
        holder.name.setText(book.getBookName());
        holder.author.setText(book.getBookAuthor());
        holder.desc.setText(book.getBookDesc());
        ImageLoaderHelper.loadImage(holder.cover, book.getBookImg(), context);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry label is source plus "_list", as the carousel uses "_slider".
                BannerFilter.openReaderApp(context, source + "_list", book, BannerFilter.JUMP_TO_BOOK_MESSAGE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        TextView author;
        TextView desc;

        BookHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            name = (TextView) itemView.findViewById(R.id.tv_book_name);
            author = (TextView) itemView.findViewById(R.id.tv_book_author);
            desc = (TextView) itemView.findViewById(R.id.tv_book_desc);
        }
    }

    /**
     * Draws the drawable, at its intrinsic height, under every row but the last.
     */
    public static class ItemDivider extends RecyclerView.ItemDecoration {
        private final Drawable divider;

        public ItemDivider(Context context, int drawableRes) {
            divider = ContextCompat.getDrawable(context, drawableRes);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int last = state.getItemCount() - 1;
            outRect.set(0, 0, 0, position < last ? divider.getIntrinsicHeight() : 0);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int last = state.getItemCount() - 1;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (parent.getChildAdapterPosition(child) >= last) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
                divider.draw(c);
            }
        }
    }
}
