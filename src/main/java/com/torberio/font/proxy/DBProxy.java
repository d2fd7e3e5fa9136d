package com.torberio.font.proxy;

import com.litesuits.orm.LiteOrm;
import com.torberio.font.FontApp;

/**
 * The app's object store (the signed-in user and other LiteOrm tables), one database per process,
 * opened on first use.
 */
public class DBProxy {

    private static final String DB_NAME = "hifont_orm.db";

    private static volatile LiteOrm sLiteOrm;

    public static LiteOrm getLiteOrm() {
        if (sLiteOrm == null) {
            synchronized (DBProxy.class) {
                if (sLiteOrm == null) {
                    sLiteOrm = LiteOrm.newSingleInstance(FontApp.getInstance(), DB_NAME);
                }
            }
        }
        return sLiteOrm;
    }

    /** The new row id, -1 when the insert fails. */
    public static long insert(Object object) {
        return getLiteOrm().insert(object);
    }

    /** The number of rows changed. */
    public static int update(Object object) {
        return getLiteOrm().update(object);
    }

    public static int deleteAll(Class<?> claxx) {
        return getLiteOrm().deleteAll(claxx);
    }
}
