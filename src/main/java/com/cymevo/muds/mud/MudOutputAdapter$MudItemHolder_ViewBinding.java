/*
 * Looks up the output_item MudTextView in a row view and stores it in the holder's mDisplayText.
 * unbind nulls that field and the target, and throws if it is called a second time.
 */
package com.cymevo.muds.mud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cymevo.muds.R;
import com.cymevo.muds.widget.MudTextView;

public class MudOutputAdapter$MudItemHolder_ViewBinding<T extends MudOutputAdapter.MudItemHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MudOutputAdapter$MudItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mDisplayText = Utils.findRequiredViewAsType(source, R.id.output_item, "field 'mDisplayText'", MudTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDisplayText = null;

    this.target = null;
  }
}
