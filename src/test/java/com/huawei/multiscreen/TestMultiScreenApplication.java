/*
 * Serves as the tests' Application. Before the real onCreate, it closes the previous test's
 * command sockets and clears the app's static singletons and flags. It also registers the player
 * service's binder, so the bind made from onCreate succeeds, and creates the service afterwards.
 */
package com.huawei.multiscreen;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.player.playerService.PlayerService;

import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

/**
 * Robolectric's stand-in for the system around the app's Application: each test's application starts a new
 * process (the app's singletons of an earlier test are let go), and the player service binding is served.
 */
public class TestMultiScreenApplication extends MultiScreenApplication {
    @Override
    public void onCreate() {
        // Runs first, so super.onCreate builds new singletons instead of reusing those of an
        // earlier test.
        newProcess();
        ServiceController<PlayerService> playerService = TestPhone.registerPlayerService(this);
        super.onCreate();
        playerService.create();
    }

    private static void newProcess() {
        com.huawei.android.ttshare.magicbox.Command box = com.huawei.android.ttshare.magicbox.Command
                .getInstanceForNetwork();
        // The sockets are closed before the instance fields are nulled, because afterwards the old
        // instances could no longer be reached.
        if (box != null) {
            box.closeSocket();
        }
        com.huawei.android.ttshare.pocketcinema.Command shelf = com.huawei.android.ttshare.pocketcinema.Command
                .getInstanceForNetwork();
        if (shelf != null) {
            shelf.closeSocket();
        }
        forget(SharedPreferenceManager.class, "sInstance");
        forget(M660XmlParser.class, "mInstance");
        forget(com.huawei.android.ttshare.magicbox.Command.class, "mInstance");
        forget(com.huawei.android.ttshare.pocketcinema.Command.class, "mInstance");
        // The static flags return to their first-start values, and the UID and user name get fixed
        // values.
        DlnaApplication.setbInited(false);
        DlnaApplication.setbReadPrivacyPolicy(false);
        DlnaApplication.setbIsWS860s(false);
        DlnaApplication.setbHasDisk(false);
        DlnaApplication.setbCheckedGuide(false);
        DlnaApplication.setbLoadingByName(false);
        DlnaApplication.setUID("uid");
        DlnaApplication.setUserName("");
        forget(DlnaApplication.class, "mToast");
    }

    /**
     * Works only for static fields: set(null, null) on an instance field throws, and that error,
     * like a missing field, becomes an IllegalStateException.
     */
    private static void forget(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
