/*
 * Adds Parcelable to the MudSite value type. writeToParcel writes the seven fields in a fixed
 * order, and CREATOR reads them back in that same order to rebuild an equal instance.
 */
package com.cymevo.muds.data.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_MudSite extends $AutoValue_MudSite {

  public static final Parcelable.Creator<AutoValue_MudSite> CREATOR
      = new Parcelable.Creator<AutoValue_MudSite>() {
    @Override
    public AutoValue_MudSite createFromParcel(Parcel in) {
      // Reads must follow writeToParcel's order exactly (long, string, string, int, string,
      // string, int); reordering either side puts values into the wrong fields, and readonly comes
      // back true only for 1.
      return new AutoValue_MudSite(
          in.readLong(),
          in.readString(),
          in.readString(),
          in.readInt(),
          in.readString(),
          in.readString(),
          in.readInt() == 1
      );
    }

    @Override
    public AutoValue_MudSite[] newArray(int size) {
      return new AutoValue_MudSite[size];
    }
  };

  AutoValue_MudSite(
      long id,
      String title,
      String host,
      int port,
      String charset,
      String bbsUrl,
      boolean readonly) {
    super(id, title, host, port, charset, bbsUrl, readonly);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id());
    dest.writeString(title());
    dest.writeString(host());
    dest.writeInt(port());
    dest.writeString(charset());
    dest.writeString(bbsUrl());
    // The boolean is sent as an int, 1 for true and 0 for false, matching the == 1 test in
    // createFromParcel.
    dest.writeInt(readonly() ? 1 : 0);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
