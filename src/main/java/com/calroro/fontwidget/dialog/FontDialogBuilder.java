/*
 * Builds and shows a styled dialog from one inflated layout, where chained with* calls make the
 * title, message, list, custom content and two buttons visible or gone. Each call changes the
 * views at once and returns the same instance, so a later call overrides an earlier one; for
 * example, withList after withMessage hides the message and buttons again. Button taps and list
 * taps report to one FontDialogClickListener with a ClickType and the text involved, and so do
 * cancels once withCancelable or withCanceledOnTouchOutside is called. An optional Effectstype
 * animation runs on the root view on every show. Show and dismiss do nothing while the owning
 * Activity is finishing.
 */
package com.calroro.fontwidget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calroro.fontwidget.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 自定义Dialog
 * 具备以下构造：
 * 1.标题     withTitle()
 * 2.消息     withMessage()
 * 3.列表     withList()
 * 4.自定义View  setCustomView()
 *
 */
public class FontDialogBuilder extends Dialog implements DialogInterface {

    /**
     * Holds the left and right buttons; the list modes and withNoButtons(true) hide it, and
     * withMessage shows it again.
     */
    private LinearLayout mButtons;

    // holder
    private TextView mTitle, mMessage, mLeft, mRight;
    private LinearLayout mContentView;
    private ListView mListView;
    private RelativeLayout mdialog_header;

    /**
     * -1 means the effect keeps its own duration; any other value overrides it in start.
     */
    private int mDuration = -1;
    private View mDialogView;

    private FontDialogBuilder.FontDialogClickListener mListener;

    /**
     * Null means the dialog appears with no animation.
     */
    private Effectstype type = null;

    /**
     * Held weakly so an open dialog does not keep the Activity alive; show and dismiss use it to
     * check whether the Activity is finishing.
     */
    private WeakReference<Activity> mActivity;

    /**
     * The context is cast to Activity, so any other context throws ClassCastException; newInstance
     * always passes an Activity. Views are inflated here, so builder calls work before show.
     */
    private FontDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        mActivity = new WeakReference<Activity>((Activity) context);
        init(context);
    }

    public static FontDialogBuilder newInstance(Activity activity) {
        return new FontDialogBuilder(activity, R.style.dialog_untran);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window to 90% of the display width with height wrapping content; a 1080 px
        // display gives (int)(1080 * 0.9) = 972 px.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = (int) (d.getWidth() * 0.9);
        getWindow().setAttributes(layoutParams);
    }

    private void init(Context context) {
        // Inflated with no parent; every holder view below comes from this one tree, and start
        // animates its root.
        mDialogView = View.inflate(context, R.layout.dialog_shelf, null);

        // holder
        mdialog_header = (RelativeLayout) mDialogView.findViewById(R.id.dialog_header);
        mTitle = (TextView) mDialogView.findViewById(R.id.title);
        mMessage = (TextView) mDialogView.findViewById(R.id.text_msg);
        mListView = (ListView) mDialogView.findViewById(R.id.dialog_list);
        mButtons = (LinearLayout) mDialogView.findViewById(R.id.dialog_buttons);
        mLeft = (TextView) mDialogView.findViewById(R.id.left);
        mRight = (TextView) mDialogView.findViewById(R.id.right);
        mContentView = (LinearLayout) mDialogView.findViewById(R.id.contentView);

        // Content is set in init rather than onCreate, so the views exist and can be changed while
        // the builder methods are chained.
        setContentView(mDialogView);

        // A Dialog keeps only one show listener, so a later setOnShowListener call would replace
        // this one and drop the animation.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // start animation when the dialog is shown
                if (type != null) {
                    // Runs on every show, so showing the dialog again replays the effect.
                    start(type);
                }
            }
        });

    }

    /**
     * A null title hides only the title view, while the header stays visible; withNoTitle hides
     * the whole header.
     */
    public FontDialogBuilder withTitle(CharSequence title) {
        toggleView(mTitle, title);
        mTitle.setText(title);
        return this;
    }

    public FontDialogBuilder withNoTitle() {
        hideViews(mdialog_header);
        return this;
    }

    /**
     * Resolved with getText, so styled string resources keep their spans.
     */
    public FontDialogBuilder withTitle(int resId) {
        return withTitle(getContext().getText(resId));
    }

    /**
     * Hides the message, the list and the custom content area, but not the buttons.
     */
    public FontDialogBuilder withNoMessage() {
        hideViews(mMessage);
        hideViews(mListView);
        hideViews(mContentView);
        return this;
    }

    /**
     * Shows the buttons again even if an earlier list call hid them; a null message hides only the
     * message, and the buttons stay visible.
     */
    public FontDialogBuilder withMessage(CharSequence message) {
        showViews(mMessage, mButtons);
        hideViews(mListView);//message和list只能同时显示一个
        toggleView(mMessage, message);
        mMessage.setText(message);
        return this;
    }

    /**
     * Only centres the message text; it sets no content, so withMessage must still supply the
     * text.
     */
    public FontDialogBuilder setMessage() {
        mMessage.setGravity(Gravity.CENTER);
        return this;
    }

    /**
     * Copies the list into an array and hands it to withArray, which repeats the same visibility
     * changes; later changes to arrayList do not reach the dialog.
     */
    public FontDialogBuilder withList(final ArrayList<String> arrayList) {
        hideViews(mMessage, mButtons);
        showViews(mListView);
        String[] arrays = arrayList.toArray(new String[arrayList.size()]);
        return withArray(arrays);
    }

    public FontDialogBuilder withArray(final String[] array) {
        hideViews(mMessage, mButtons);
        showViews(mListView);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.dialog_list_item_content, R.id.text_item, array);
        mListView.setAdapter(arrayAdapter);
        // Reports the tapped string but does not dismiss the dialog; the listener must call
        // dismiss if the dialog should close.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mListener != null) {
                    mListener.onClick(ClickType.LISTITEM, arrayAdapter.getItem(i));
                }
            }
        });
        return this;
    }

    /**
     * iconId needs an entry for every text entry, because getView reads iconId[position] for each
     * row.
     */
    public FontDialogBuilder withArray(final String[] array, int[] iconId) {
        hideViews(mMessage, mButtons);
        showViews(mListView);
        final ListWithIconAdapter listWithIconAdapter = new ListWithIconAdapter(array, iconId);
        mListView.setAdapter(listWithIconAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mListener != null) {
                    mListener.onClick(ClickType.LISTITEM, listWithIconAdapter.getItem(i));
                }
            }
        });
        return this;
    }

    public FontDialogBuilder withLeftText(int stringId) {
        return withLeftText(getContext().getText(stringId));
    }

    /**
     * Neither button method changes visibility; whether the buttons show depends on mButtons and
     * the message or list calls.
     */
    public FontDialogBuilder withLeftText(CharSequence text) {
        mLeft.setText(text);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Reads the label when the button is tapped, so a later withLeftText call
                    // changes both the text and the reported value.
                    mListener.onClick(ClickType.LEFTBUTTON, mLeft.getText().toString());
                }
            }
        });
        return this;
    }

    public FontDialogBuilder withRightText(int stringId) {
        return withRightText(getContext().getText(stringId));
    }

    public FontDialogBuilder withRightText(CharSequence text) {
        mRight.setText(text);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Reports the right button's label as shown at the moment it is tapped.
                    mListener.onClick(ClickType.RIGHTBUTTON, mRight.getText().toString());
                }
            }
        });
        return this;
    }

    /**
     * Replaces any earlier custom view, but does not make mContentView visible; after
     * withNoMessage it stays hidden.
     */
    public FontDialogBuilder setCustomView(View customView) {
        if (mContentView.getChildCount() > 0) {
            mContentView.removeAllViews();
        }
        mContentView.addView(customView);
        return this;
    }

    public FontDialogBuilder withEffect(Effectstype type) {
        this.type = type;
        return this;
    }

    public FontDialogBuilder withCanceledOnTouchOutside(boolean flag) {
        setCanceledOnTouchOutside(flag);
        // withCanceledOnTouchOutside and withCancelable install the same listener, and the later
        // call replaces the earlier one; a cancel reports CANCEL with an empty string.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onClick(ClickType.CANCEL, "");
                }
            }
        });
        return this;
    }

    public FontDialogBuilder withCancelable(boolean flag) {
        setCancelable(flag);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onClick(ClickType.CANCEL, "");
                }
            }
        });
        return this;
    }

    /**
     * Negative values are used by their absolute value in start, so -500 gives 500; only exactly
     * -1 keeps the effect's own duration.
     */
    public FontDialogBuilder withDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    /**
     * set withNoButtons visibility return current instance
     *
     * @param flag true or false
     * @return FontDialogBuilder
     */
    public FontDialogBuilder withNoButtons(boolean flag) {
        // False leaves the buttons as they are; it does not show them again if they are hidden.
        if (flag) {
            hideViews(mButtons);
        }
        return this;
    }

    public FontDialogBuilder withDialogListener(FontDialogBuilder.FontDialogClickListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * toggle view visibility
     *
     * @param view
     * @param value null or not null
     */
    private void toggleView(View view, Object value) {
        // Only sets visibility; the callers set the text afterwards.
        if (value == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show views
     */
    private void showViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hide views
     */
    private void hideViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }


    /**
     * start dialog builder
     * 只能使用WithEffect 设置Dialog出现效果
     *
     * @param type
     */
    private void start(Effectstype type) {
        BaseEffects animator = type.getAnimator();
        // With mDuration at -1 the animator keeps the duration it already has.
        if (mDuration != -1) {
            animator.setDuration(Math.abs(mDuration));
        }
        animator.start(mDialogView);
    }

    /**
     * 展示Dialog
     */
    @Override
    public void show() {
        // Returns without showing once the Activity is finishing; if the reference is null or
        // cleared, the dialog shows normally.
        if (mActivity != null && mActivity.get() != null) {
            if (mActivity.get().isFinishing()) {
                return;
            }
        }
        super.show();
    }

    /**
     * 关闭Dialog
     */
    @Override
    public void dismiss() {
        // While the Activity is finishing, this returns early and super.dismiss is not called.
        if (mActivity != null && mActivity.get() != null) {
            if (mActivity.get().isFinishing()) {
                return;
            }
        }
        super.dismiss();

        // After a dismiss the reference is dropped, so any later show or dismiss skips the
        // finishing check.
        if (mActivity != null) {
            mActivity.clear();
        }
        mActivity = null;
    }

    /**
     * 点击事件,用来捕获点击的是哪个按钮
     */
    public enum ClickType {
        LEFTBUTTON, RIGHTBUTTON, LISTITEM, CANCEL
    }

    /**
     * 按钮监听事件接口
     */
    public interface FontDialogClickListener {
        /**
         * text is the button label for a button tap, the row string for a list tap, or "" for a
         * cancel.
         */
        public void onClick(FontDialogBuilder.ClickType clickType, String text);
    }

    /**
     * 带有ICON的列表
     */
    private class ListWithIconAdapter extends BaseAdapter {
        private String[] text;
        private int[] iconId;
        private LayoutInflater inflater;

        ListWithIconAdapter(String[] textContent, int[] icon) {
            this.text = textContent;
            iconId = icon;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        class ViewHolder {
            TextView tv;
            ImageView img_ico;
        }

        @Override
        public int getCount() {
            return text.length;
        }

        @Override
        public String getItem(int position) {
            return text[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is passed in, and its
            // ViewHolder is kept in the tag so findViewById runs once per view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_list_item_content_icon, parent, false);
                holder = new ViewHolder();
                holder.tv = (TextView) convertView.findViewById(R.id.text_item);
                holder.img_ico = (ImageView) convertView.findViewById(R.id.img_ico);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv.setText(text[position]);
            holder.img_ico.setImageResource(iconId[position]);
            return convertView;
        }
    }
}
