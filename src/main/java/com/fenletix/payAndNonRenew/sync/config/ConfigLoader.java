/*
 * Checks on a new background thread whether the content store holds a menu with at least one item.
 * It then reports success, or failure with ERROR_NO_CONFIG, to the callback on the main thread
 * through a Handler on the main looper. Each load call starts its own thread.
 */
package com.fenletix.payAndNonRenew.sync.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenletix.payAndNonRenew.persistence.ContentStore;
import com.fenletix.payAndNonRenew.persistence.ContentStoreProvider;

/**
 * Loads the content's menu configuration off the main thread and reports the result there.
 */
public class ConfigLoader {
    public static final int ERROR_NO_CONFIG = 1;

    public interface ConfigLoadCallback {
        void onSuccess();

        void onFailure(int errorCode);
    }

    private final Handler mHandler;

    public ConfigLoader(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    public void load(ConfigLoadCallback callback) {
        new Thread(() -> {
            ContentStore store = ContentStoreProvider.getInstance();
            // getMenuData reads menu.json from disk on first use, so this check stays off the main
            // thread; a missing or unreadable menu gives an empty item list and counts as failure.
            boolean loaded = store.hasContent() && !store.getMenuData().items.isEmpty();
            mHandler.post(() -> {
                if (loaded) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(ERROR_NO_CONFIG);
                }
            });
        }).start();
    }
}
