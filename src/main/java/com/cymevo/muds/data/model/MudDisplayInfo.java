/*
 * Pairs a styled text with link items grouped by an integer mode, plus a column width set by the
 * caller. addLinkItem builds the groups, and the getters read them for one mode or for all modes
 * at once.
 */
package com.cymevo.muds.data.model;

import android.text.Spanned;
import android.util.SparseArray;

import com.cymevo.muds.data.model.links.GeneralLinkItem;

import java.util.ArrayList;
import java.util.List;

public class MudDisplayInfo {

  private final Spanned mSpanned;
  private int mMaxColSize = 0;
  private final SparseArray<List<GeneralLinkItem>> mListSparseArray;

  public MudDisplayInfo(Spanned spanned) {
    mSpanned = spanned;
    mListSparseArray = new SparseArray<>();
  }

  public List<GeneralLinkItem> getLinkItems(int key) {

    // Returns the stored list itself, so the caller's changes to it show up here; returns null
    // when the mode was never added.
    return mListSparseArray.get(key);
  }

  public List<GeneralLinkItem> getAllLinkItems() {
    // Concatenates the groups in ascending mode order, since SparseArray keeps its keys sorted; an
    // empty result means no items, but modes may still exist.
    final List<GeneralLinkItem> linkItems = new ArrayList<>();
    for (int i = 0; i < mListSparseArray.size(); i++) {
      int key = mListSparseArray.keyAt(i);

      linkItems.addAll(mListSparseArray.get(key));
    }

    return linkItems;
  }

  public boolean hasMode(int mode) {
    return mListSparseArray.get(mode) != null;
  }

  public void addLinkItem(int mode, GeneralLinkItem item) {

    List<GeneralLinkItem> linkItems = mListSparseArray.get(mode);
    // A null item still creates the mode's empty list, so hasMode(mode) becomes true even though
    // the mode has no items.
    if (linkItems == null) {
      linkItems = new ArrayList<>();
      mListSparseArray.put(mode, linkItems);
    }
    if (item != null) {
      linkItems.add(item);
    }
  }

  public int getMaxColSize() {
    return mMaxColSize;
  }

  public void setMaxColSize(int maxColSize) {
    mMaxColSize = maxColSize;
  }

  public Spanned getSpanned() {
    return mSpanned;
  }
}
