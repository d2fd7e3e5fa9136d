/*
 * Fills RegisterActivity's view fields: bind looks up each required view by id in source, casts it
 * to the field's type and assigns it to target, and findRequiredView fails with the quoted field
 * name if an id is absent from the layout. The Sina icon's view is also given a debouncing click
 * listener that calls bingSina. unbind nulls each field so the activity stops holding its views.
 */
package com.torberio.font.extended.campaign.ui.register;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torberio.font.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.inputNicknameET = (AppCompatEditText)finder.castView((View)finder.findRequiredView(source, R.id.et_input_nickname, "field 'inputNicknameET'"), R.id.et_input_nickname, "field 'inputNicknameET'");
    target.inputQQET = (AppCompatEditText)finder.castView((View)finder.findRequiredView(source, R.id.et_input_qq, "field 'inputQQET'"), R.id.et_input_qq, "field 'inputQQET'");
    target.okBtn = (Button)finder.castView((View)finder.findRequiredView(source, R.id.btn_ok, "field 'okBtn'"), R.id.btn_ok, "field 'okBtn'");
    target.importHintView = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.ll_import_hint, "field 'importHintView'"), R.id.ll_import_hint, "field 'importHintView'");
    target.qqIV = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_qq, "field 'qqIV'"), R.id.iv_qq, "field 'qqIV'");
    // Kept in a local so the same view instance is both assigned to the field and given the click
    // listener.
    View view = (View)finder.findRequiredView(source, R.id.iv_sina, "field 'ivSina' and method 'bingSina'");
    target.ivSina = (ImageView)finder.castView(view, R.id.iv_sina, "field 'ivSina'");

    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so one tap starts only one Weibo binding.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.bingSina();
      }
    });
    target.weChatIV = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.iv_we_chat, "field 'weChatIV'"), R.id.iv_we_chat, "field 'weChatIV'");
    target.importChoicesView = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.ll_import_choices, "field 'importChoicesView'"), R.id.ll_import_choices, "field 'importChoicesView'");
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays on the view.
   */
  @Override
  public void unbind(T target) {
    target.inputNicknameET = null;
    target.inputQQET = null;
    target.okBtn = null;
    target.importHintView = null;
    target.qqIV = null;
    target.ivSina = null;
    target.weChatIV = null;
    target.importChoicesView = null;
  }
}
