/*
 * Looks up MudActivity's thirteen bound views by id in the given source view and stores each into
 * its field. unbind nulls every one of those fields and drops the target, so the activity stops
 * holding the views.
 */
package com.cymevo.muds.mud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cymevo.muds.R;

public class MudActivity_ViewBinding<T extends MudActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MudActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when an id is missing or the view has
    // the wrong type; the quoted field name appears in that message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mud_output_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mRegister = Utils.findRequiredViewAsType(source, R.id.cmd_new, "field 'mRegister'", TextView.class);
    target.mAutoLogin = Utils.findRequiredViewAsType(source, R.id.cmd_auto_login, "field 'mAutoLogin'", TextView.class);
    target.mLook = Utils.findRequiredViewAsType(source, R.id.cmd_look, "field 'mLook'", TextView.class);
    target.mI = Utils.findRequiredViewAsType(source, R.id.cmd_i, "field 'mI'", TextView.class);
    target.mHp = Utils.findRequiredViewAsType(source, R.id.cmd_hp, "field 'mHp'", TextView.class);
    target.mCls = Utils.findRequiredViewAsType(source, R.id.cmd_cls, "field 'mCls'", TextView.class);
    target.mScore = Utils.findRequiredViewAsType(source, R.id.cmd_score, "field 'mScore'", TextView.class);
    target.mNews = Utils.findRequiredViewAsType(source, R.id.cmd_news, "field 'mNews'", TextView.class);
    target.mHelpHere = Utils.findRequiredViewAsType(source, R.id.cmd_help_here, "field 'mHelpHere'", TextView.class);
    target.mGotoForum = Utils.findRequiredViewAsType(source, R.id.goto_forum, "field 'mGotoForum'", TextView.class);
    target.mDisplayPaths = Utils.findRequiredViewAsType(source, R.id.display_paths, "field 'mDisplayPaths'", TextView.class);
    target.mMudInput = Utils.findRequiredViewAsType(source, R.id.mud_input, "field 'mMudInput'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mRegister = null;
    target.mAutoLogin = null;
    target.mLook = null;
    target.mI = null;
    target.mHp = null;
    target.mCls = null;
    target.mScore = null;
    target.mNews = null;
    target.mHelpHere = null;
    target.mGotoForum = null;
    target.mDisplayPaths = null;
    target.mMudInput = null;

    this.target = null;
  }
}
