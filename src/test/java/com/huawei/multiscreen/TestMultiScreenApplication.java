package com.huawei.multiscreen;

import com.huawei.android.ttshare.player.playerService.PlayerService;

import org.robolectric.android.controller.ServiceController;

/** Robolectric's stand-in for the system around the app's Application: it serves the player service binding. */
public class TestMultiScreenApplication extends MultiScreenApplication {
    @Override
    public void onCreate() {
        ServiceController<PlayerService> playerService = TestPhone.registerPlayerService(this);
        super.onCreate();
        playerService.create();
    }
}
