/*
 * Wires the cancel button of a PayUniPayActivity to its onBtnCancelClick handler, and removes that
 * wiring on unbind. The constructor finds the required view, keeps it in view7f0900af and attaches
 * a debouncing click listener. unbind may run only once, because a second call throws.
 */
package com.galmevio.shifu.epayments.unipay;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmevio.shifu.R;

public final class PayUniPayActivity_ViewBinding implements Unbinder {
  private PayUniPayActivity target;

  private View view7f0900af;

  public PayUniPayActivity_ViewBinding(PayUniPayActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public PayUniPayActivity_ViewBinding(final PayUniPayActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onBtnCancelClick'");
    view7f0900af = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view7f0900af.setOnClickListener(null);
    view7f0900af = null;
  }
}
