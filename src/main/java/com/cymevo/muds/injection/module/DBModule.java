/*
 * Supplies the three singleton database bindings, each built from the ones before it: the open
 * helper from the application Context, and RxDatabase from SqlBrite plus that helper.
 */
package com.cymevo.muds.injection.module;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymevo.muds.data.local.DbOpenHelper;
import com.cymevo.muds.data.local.RxDatabase;
import com.cymevo.muds.injection.ApplicationContext;
import com.squareup.sqlbrite.SqlBrite;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The database: one open helper, one SqlBrite and one RxDatabase for the whole app.
 */
@Module
public class DBModule {

    @Provides
    @Singleton
    SqlBrite provideSqlBrite() {
        // Runs only once per component because the binding is singleton-scoped.
        return SqlBrite.create();
    }

    @Provides
    @Singleton
    SQLiteOpenHelper provideOpenHelper(@ApplicationContext Context context) {
        // Takes the application-scoped Context, so the single helper holds no reference to an
        // activity.
        return new DbOpenHelper(context);
    }

    @Provides
    @Singleton
    RxDatabase provideDatabase(SqlBrite sqlBrite, SQLiteOpenHelper helper) {
        // Receives the same cached SqlBrite and helper on every use, so all queries share one
        // database connection helper.
        return new RxDatabase(sqlBrite, helper);
    }
}
