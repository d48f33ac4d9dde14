/*
 * Fills MainActivity's three view fields from the given root view when constructed and clears them
 * on unbind. The constructor throws if any of the three ids is missing or has the wrong view type.
 */
package com.cymevo.muds.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cymevo.muds.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The string names the field in the error thrown when the view is absent or of another type.
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.adview_container, "field 'mAdContainer'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mudsites_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAdContainer = null;
    target.mRecyclerView = null;
    target.mToolbar = null;

    // Dropping the target reference means this binding no longer holds the activity after unbind.
    this.target = null;
  }
}
