/*
 * Fills a base tab fragment with the books_tabs titles and three pages (choice, boy, girls), whose
 * order must match those titles.
 */
package com.torberio.font.ui.fragment;

import com.torberio.font.R;
import com.torberio.font.fragment.BookBoyFragment;
import com.torberio.font.fragment.BookChoiceFragment;
import com.torberio.font.fragment.BookGirlsFragment;
import com.torberio.font.ui.base.BaseTabFragment;

public class BookFragment extends BaseTabFragment {
    @Override
    protected void initTab() {
        setTitles(getResources().getStringArray(R.array.books_tabs));
        setFragment(new BookChoiceFragment(), new BookBoyFragment(), new BookGirlsFragment());
    }
}
