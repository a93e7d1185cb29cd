/*
 * Supplies two xUtils database configurations, one for an HTTP cache file and one for a cookie
 * file, each read through getDaoConfig.
 */
package db.config;

import org.xutils.common.util.LogUtil;

import org.xutils.ex.DbException;

/**
 * Each constant holds a database config at version 1 that enables write-ahead logging on open. On
 * a version change the handler calls db.dropDb() and only logs a DbException failure.
 */
public enum DbType {
   /**
    * Each constant builds its config once, when the enum class initializes, so every caller gets
    * the same DaoConfig object.
    */
   HTTP(new org.xutils.DbManager.DaoConfig()
           .setDbName("xUtils_http_cache.db")
           .setDbVersion(1).setDbOpenListener(new org.xutils.DbManager.DbOpenListener() {
       @Override
       public void onDbOpened(org.xutils.DbManager db) {
           // Write-ahead logging is enabled on the database returned by getDatabase; with it,
           // reads can proceed while a write is in progress.
           db.getDatabase().enableWriteAheadLogging();
       }
   }).setDbUpgradeListener(new org.xutils.DbManager.DbUpgradeListener() {
       @Override
       public void onUpgrade(org.xutils.DbManager db, int oldVersion, int newVersion) {
           try {
               // Dropping instead of migrating means a version bump discards every stored row; a
               // failed drop is only logged, so no exception leaves onUpgrade.
               db.dropDb();
           } catch (DbException ex) {
               LogUtil.e(ex.getMessage(), ex);
           }
       }
   })),
   COOKIE(new org.xutils.DbManager.DaoConfig()
           .setDbName("xUtils_http_cookie.db")
           .setDbVersion(1).setDbOpenListener(new org.xutils.DbManager.DbOpenListener() {
       @Override
       public void onDbOpened(org.xutils.DbManager db) {
           db.getDatabase().enableWriteAheadLogging();
       }
   })
           .setDbUpgradeListener(new org.xutils.DbManager.DbUpgradeListener() {
               @Override
               public void onUpgrade(org.xutils.DbManager db, int oldVersion, int newVersion) {
                   try {
                       db.dropDb();
                   } catch (DbException ex) {
                       LogUtil.e(ex.getMessage(), ex);
                   }
               }
           })
   );

   /**
    * Set once by the constructor; getDaoConfig returns this same object, so changes made through
    * it affect every later user of the constant.
    */
   private org.xutils.DbManager.DaoConfig daoConfig;

   DbType(org.xutils.DbManager.DaoConfig daoConfig) {
      this.daoConfig = daoConfig;
   }

   public org.xutils.DbManager.DaoConfig getDaoConfig() {
      return daoConfig;
   }

}
