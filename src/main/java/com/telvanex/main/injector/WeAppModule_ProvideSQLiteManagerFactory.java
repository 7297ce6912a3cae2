/*
 * Supplies SQLiteManager by calling WeAppModule.provideSQLiteManager on each get, which means each
 * call builds a new DBHelper from the module's application context.
 */
package com.telvanex.main.injector;

import com.telvanex.core.database.SQLiteManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WeAppModule_ProvideSQLiteManagerFactory implements Factory<SQLiteManager> {
  private final WeAppModule module;

  public WeAppModule_ProvideSQLiteManagerFactory(WeAppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SQLiteManager get() {
    // A null manager is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideSQLiteManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SQLiteManager> create(WeAppModule module) {
    return new WeAppModule_ProvideSQLiteManagerFactory(module);
  }
}
