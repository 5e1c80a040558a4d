/*
 * Gives the global SDK a single shared BasePurchaseDao subclass instance, created lazily on the
 * first getInstance call; the private constructor keeps other code from making more.
 */
package com.lanrato.riversdk.global.purchase.store;

import com.lanrato.riversdk.core.purchase.dao.BasePurchaseDao;

public class GlobalPurchaseDao extends BasePurchaseDao {

    public static final String TAG = "GlobalPurchaseDao";
    private static volatile GlobalPurchaseDao instance = null;

    private GlobalPurchaseDao() {
        super();
    }

    /**
     * Double-checked locking on the class object; volatile on instance makes the finished object
     * visible to threads that skip the lock.
     */
    public static GlobalPurchaseDao getInstance() {
        if (null== instance) {
            synchronized (GlobalPurchaseDao.class) {
                if (null == instance) {
                    instance = new GlobalPurchaseDao();
                }
            }
        }
        return instance;
    }
}
