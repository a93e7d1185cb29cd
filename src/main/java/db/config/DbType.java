package db.config;

import o3.e_2;

import v3.b_2;

/**
 * Each constant holds a database config at version 1 that enables write-ahead logging on open. On
 * a version change the handler calls db.O() and only logs a b_2 failure.
 */
public enum DbType {
   HTTP(new k3.a_2.a_3()
           .h("xUtils_http_cache.db")
           .k(1).i(new k3.a_2.b_2() {
       @Override
       public void a(k3.a_2 db) {
           db.G().enableWriteAheadLogging();
       }
   }).j(new k3.a_2.c_2() {
       @Override
       public void a(k3.a_2 db, int oldVersion, int newVersion) {
           try {
               db.O();
           } catch (b_2 ex) {
               e_2.d(ex.getMessage(), ex);
           }
       }
   })),
   COOKIE(new k3.a_2.a_3()
           .h("xUtils_http_cookie.db")
           .k(1).i(new k3.a_2.b_2() {
       @Override
       public void a(k3.a_2 db) {
           db.G().enableWriteAheadLogging();
       }
   })
           .j(new k3.a_2.c_2() {
               @Override
               public void a(k3.a_2 db, int oldVersion, int newVersion) {
                   try {
                       db.O();
                   } catch (b_2 ex) {
                       e_2.d(ex.getMessage(), ex);
                   }
               }
           })
   );

   private k3.a_2.a_3 daoConfig;

   DbType(k3.a_2.a_3 daoConfig) {
      this.daoConfig = daoConfig;
   }

   public k3.a_2.a_3 getDaoConfig() {
      return daoConfig;
   }

}
