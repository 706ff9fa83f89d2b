/*
 * Attaches the cashier login screen's views to a CashierLoginActivity. bind looks up each required
 * view by resource id, casts it to the field's declared type and stores it on the target. It also
 * gives the login and history-handover buttons debounced click listeners that forward to the
 * activity's single onClick. unbind sets the same fields back to null.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.toolbox.NetworkImageView;

public class CashierLoginActivity$$ViewBinder<T extends CashierLoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description if an id is absent from the inflated
   * layout, so all nine ids must exist. The local view is reused, so each setOnClickListener
   * applies to the view found just before it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_tv, "field 'accountTv'");
    target.accountTv = finder.castView(view, R.id.account_tv, "field 'accountTv'");
    view = finder.findRequiredView(source, R.id.password_tv, "field 'passwordTv'");
    target.passwordTv = finder.castView(view, R.id.password_tv, "field 'passwordTv'");
    view = finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onClick'");
    target.loginBtn = finder.castView(view, R.id.login_btn, "field 'loginBtn'");
    // DebouncingOnClickListener ignores a click that follows too closely on one it has just
    // handled. It calls doClick for the rest, which passes the view to the activity's onClick
    // switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.login_ll, "field 'loginLl'");
    target.loginLl = finder.castView(view, R.id.login_ll, "field 'loginLl'");
    view = finder.findRequiredView(source, R.id.version_tv, "field 'versionTv'");
    target.versionTv = finder.castView(view, R.id.version_tv, "field 'versionTv'");
    view = finder.findRequiredView(source, R.id.industry_sp, "field 'industrySp'");
    target.industrySp = finder.castView(view, R.id.industry_sp, "field 'industrySp'");
    view = finder.findRequiredView(source, R.id.history_handover_btn, "field 'historyHandoverBtn' and method 'onClick'");
    target.historyHandoverBtn = finder.castView(view, R.id.history_handover_btn, "field 'historyHandoverBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.bg_iv, "field 'bgIv'");
    target.bgIv = finder.castView(view, R.id.bg_iv, "field 'bgIv'");
    view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
    target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
  }

  /**
   * Only the fields are nulled here; the click listeners set in bind remain attached to the button
   * views.
   */
  @Override public void unbind(T target) {
    target.accountTv = null;
    target.passwordTv = null;
    target.loginBtn = null;
    target.loginLl = null;
    target.versionTv = null;
    target.industrySp = null;
    target.historyHandoverBtn = null;
    target.bgIv = null;
    target.contentLl = null;
  }
}
