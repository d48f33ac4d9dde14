/*
 * Exposes the mud_sites table as an RxJava stream. The constructor wraps the open helper in a
 * SqlBrite BriteDatabase whose queries run on the io scheduler, and getMudSites maps each result
 * to a list of MudSite.
 */
package com.cymevo.muds.data.local;

import android.database.sqlite.SQLiteOpenHelper;

import com.cymevo.muds.data.model.MudSite;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.schedulers.Schedulers;

public class RxDatabase {

  private final BriteDatabase mBriteDatabase;

  @Inject
  public RxDatabase(SqlBrite sqlBrite, SQLiteOpenHelper dbOpenHelper) {
    mBriteDatabase = sqlBrite.wrapDatabaseHelper(dbOpenHelper, Schedulers.io());
  }

  public Observable<List<MudSite>> getMudSites() {
    // SqlBrite re-runs the query and emits a fresh list whenever mud_sites changes through this
    // BriteDatabase.
    return mBriteDatabase.createQuery(MudSite.TABLE, MudSite.QUERY)
        .mapToList(MudSite.MAPPER);
  }
}
