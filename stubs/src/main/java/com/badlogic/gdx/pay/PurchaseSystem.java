/*
 * Stand-in: a small replacement for the static PurchaseSystem of gdx-pay 0.x, which gdx-pay 1.x
 * removed and which no registry serves any more. It holds one registered gdx-pay PurchaseManager
 * and hands every call on to it.
 */
package com.badlogic.gdx.pay;

public final class PurchaseSystem {
    private static PurchaseManager manager;

    private PurchaseSystem() {
    }

    /** Registers the store's manager; the launcher calls this before the game starts. */
    public static void setManager(PurchaseManager purchaseManager) {
        manager = purchaseManager;
    }

    public static boolean hasManager() {
        return manager != null;
    }

    /** The app came back: the manager's installation is dropped so that it can be installed again. */
    public static void onAppRestarted() {
        if (manager != null)
            manager.dispose();
    }

    public static void install(PurchaseObserver observer, PurchaseManagerConfig config) {
        manager.install(observer, config, true);
    }

    public static void purchase(String identifier) {
        manager.purchase(identifier);
    }

    public static void purchaseRestore() {
        manager.purchaseRestore();
    }
}
