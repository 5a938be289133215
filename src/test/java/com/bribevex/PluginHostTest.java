/*
 * Exercises PluginManager inside a Client: which plugins are registered and which are on by
 * default, toggles saved through ConfigManager, and events posted on game ticks and chat messages.
 * It also draws overlays with Rasterizer2D into 512x334 buffers and counts their pixels. One
 * Client is built once, after the settings file is deleted so toggles start from their defaults.
 * Each test logs in a local player when it needs one, and logOut clears the static login state
 * afterwards. Tests that change plugin config or register listeners undo it in finally blocks.
 */
package com.bribevex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.cache.CacheTest;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.entity.Npc;
import com.bribevex.entity.Player;
import com.bribevex.graphics.RSFont;
import com.bribevex.plugin.Plugin;
import com.bribevex.plugin.PluginManager;
import com.bribevex.plugin.Subscribe;
import com.bribevex.plugin.config.ConfigManager;
import com.bribevex.plugin.events.AnimationChanged;
import com.bribevex.plugin.events.GameTick;
import com.bribevex.plugin.events.PlayerDespawned;
import com.bribevex.plugin.events.PlayerSpawned;
import com.bribevex.plugin.pvp.DpsCounterPlugin;
import com.bribevex.plugin.pvp.KeyValueOverlayPlugin;
import com.bribevex.plugin.pvp.PvpTrackerPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The plugin host joined to the client: the plugins, their persisted toggles, the game tick
 * and the overlays drawn into the 512x334 view. The settings go to the user home the build
 * gives the tests (under target/).
 */
class PluginHostTest {

    private static Client client;

    @BeforeAll
    static void start() throws IOException {
        // The result of the delete is ignored, because a missing file already means defaults.
        new File(System.getProperty("user.home"), ".rspk-league/plugins.properties").delete();
        // The tick test shows that with no Client.instance there is no player list. The small font
        // is read from the title archive, which CacheTest.title writes to disk if needed.
        client = Client.instance = new Client(null);
        client.newSmallFont = new RSFont(false, "p11_full", CacheTest.title());
    }

    @AfterEach
    void logOut() {
        // Without this reset, the static login state would carry into the next test, and some
        // tests check behaviour while logged out.
        Client.loggedIn = false;
        Client.localPlayer = null;
    }

    private static Player logIn() {
        Player me = new Player();
        me.name = "Me";
        // 50 * 128 + 64 = 6464 on both axes: the middle of tile 50, at 128 units a tile.
        me.x = me.y = 50 * 128 + 64;
        Client.localPlayer = me;
        Client.loggedIn = true;
        return me;
    }

    @Test
    void theFourteenPluginsRegisterAllButTwoEnabled() {
        List<Plugin> plugins = PluginManager.get().getPlugins();
        // Exactly two plugins are off, and List.of compares them in the host's order.
        assertEquals(14, plugins.size());
        List<String> off = new ArrayList<>();
        for (Plugin plugin : plugins)
            if (!plugin.isEnabled())
                off.add(plugin.getName());
        assertEquals(List.of("Scene Info", "Animation Smoothing"), off);
    }

    @Test
    void aToggleIsSavedAndSurvivesARestartOfTheSettings() {
        PluginManager host = PluginManager.get();
        Plugin scene = host.getPlugins().stream().filter(p -> p instanceof KeyValueOverlayPlugin).findFirst().get();
        // Turns on a plugin that is off by default; the finally turns it back off so the other
        // tests keep the default.
        host.toggle(scene);
        try {
            assertTrue(scene.isEnabled());
            // A fresh ConfigManager reads the saved file. Each fallback passed is the opposite of
            // the expected answer, so only the saved value can make the assertion pass.
            assertTrue(new ConfigManager().isEnabled(new KeyValueOverlayPlugin(), false), "read back from the file");
        } finally {
            host.toggle(scene);
        }
        assertFalse(new ConfigManager().isEnabled(new KeyValueOverlayPlugin(), true));
    }

    /** Records what the host posts to it. */
    public static final class Listener {
        /**
         * Tick numbers in arrival order; the counters count each kind of event.
         */
        final List<Integer> ticks = new ArrayList<>();
        int spawned, despawned, animations;

        @Subscribe
        public void onTick(GameTick tick) {
            ticks.add(tick.tick);
        }

        @Subscribe
        public void onSpawn(PlayerSpawned event) {
            spawned++;
        }

        @Subscribe
        public void onDespawn(PlayerDespawned event) {
            despawned++;
        }

        @Subscribe
        public void onAnimation(AnimationChanged event) {
            animations++;
        }
    }

    @Test
    void aGameTickReachesSubscribersOnlyLoggedInAndTheLocalPlayerStaysListed() {
        Listener listener = new Listener();
        PluginManager.get().getEventBus().register(listener);
        try {
            // While logged out, gameTick must post no GameTick.
            client.gameTick();
            assertTrue(listener.ticks.isEmpty(), "no game ticks while logged out");
            Player me = logIn();
            client.gameTick();
            client.gameTick();
            client.gameTick();
            // Three ticks must post three consecutive tick numbers, the last equal to Client.tick.
            assertEquals(List.of(Client.tick - 2, Client.tick - 1, Client.tick), listener.ticks);
            assertEquals(1, listener.spawned, "the local player joins the list once");
            assertEquals(0, listener.despawned);
            // a scene whose player list leaves the local player out (no client: no list)
            Client.instance = null;
            try {
                // Setting emoteAnimation to 808 between these two ticks must post exactly one
                // AnimationChanged, and the local player must not be despawned.
                PluginManager.onGameTick();
                me.emoteAnimation = 808;
                PluginManager.onGameTick();
            } finally {
                Client.instance = client;
            }
            assertEquals(0, listener.despawned, "the local player is not gone");
            assertEquals(1, listener.animations, "its animation change is posted");
        } finally {
            // Unregistering keeps this listener from counting events in later tests.
            PluginManager.get().getEventBus().unregister(listener);
        }
    }

    private static int[] drawView() {
        int[] view = new int[512 * 334];
        // The height comes first here: the buffer is 512 wide and 334 tall.
        Rasterizer2D.initDrawingArea(334, 512, view);
        PluginManager.renderOverlays();
        return view;
    }

    /**
     * The right and bottom bounds are exclusive.
     */
    private static int count(int[] view, int colour, int left, int right, int top, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                if (view[y * 512 + x] == colour)
                    n++;
        return n;
    }

    private static int[] drawOverlay(Class<? extends Plugin> type) {
        int[] view = new int[512 * 334];
        Rasterizer2D.initDrawingArea(334, 512, view);
        // Renders only the plugin's first overlay, at (6, 6), into a cleared buffer.
        PluginManager.get().getPlugins().stream().filter(type::isInstance).findFirst().get()
            .getOverlays().get(0).render(6, 6);
        return view;
    }

    @Test
    void thePvpTrackerCountsEachKillOnceAndOnlyItsOwnMessages() {
        Plugin tracker = PluginManager.get().getPlugins().stream().filter(p -> p instanceof PvpTrackerPlugin).findFirst().get();
        Player me = logIn();
        Npc foe = new Npc();
        foe.maxHealth = foe.currentHealth = 99;
        // Npc slot 1 holds the foe that the local player is interacting with.
        client.getNpcs()[1] = foe;
        me.interactingEntity = 1;
        try {
            // With an empty death pattern, an unrelated chat message must leave the overlay
            // unchanged.
            tracker.config("deathPattern").fromString("");
            int[] before = drawOverlay(PvpTrackerPlugin.class);
            PluginManager.onChatMessage("", "Welcome back", 0);
            assertArrayEquals(before, drawOverlay(PvpTrackerPlugin.class), "no death without a death message");

            tracker.config("killPattern").fromString("You have defeated");
            client.gameTick();
            int[] alive = drawOverlay(PvpTrackerPlugin.class);
            foe.currentHealth = 0;
            // The kill is counted on the tick where the foe's health drops to 0.
            client.gameTick();
            int[] killed = drawOverlay(PvpTrackerPlugin.class);
            assertFalse(Arrays.equals(alive, killed), "the kill counts");
            // The kill message that follows must not add the same kill a second time.
            PluginManager.onChatMessage("", "You have defeated the foe!", 0);
            assertArrayEquals(killed, drawOverlay(PvpTrackerPlugin.class), "its message doesn't count it again");

            // Restoring the foe's health and dropping it to 0 again counts a second kill of the
            // same npc.
            foe.currentHealth = 99;
            client.gameTick();
            foe.currentHealth = 0;
            client.gameTick();
            assertFalse(Arrays.equals(killed, drawOverlay(PvpTrackerPlugin.class)), "a second kill of the same foe counts");
        } finally {
            // Resets both patterns and empties npc slot 1 even when an assertion fails.
            tracker.config("deathPattern").fromString("you are dead");
            tracker.config("killPattern").fromString("");
            client.getNpcs()[1] = null;
        }
    }

    @Test
    void theDamageCounterClearsWhileOthersFight() {
        Player me = logIn();
        // A 5-point hit on the local player makes the overlay draw.
        PluginManager.onHitApplied(me, 1, 5);
        int[] blank = new int[512 * 334];
        assertFalse(Arrays.equals(blank, drawOverlay(DpsCounterPlugin.class)), "the damage taken shows");
        Npc other = new Npc();
        // i runs from 0 to 25, so this gives 26 ticks, each with a hit on another npc only. The
        // overlay is expected to be blank after them.
        for (int i = 0; i <= 25; i++) {
            PluginManager.onHitApplied(other, 1, 3);
            client.gameTick();
        }
        assertArrayEquals(blank, drawOverlay(DpsCounterPlugin.class), "cleared after the idle ticks");
    }

    @Test
    void aFreezeMessageStartsTheTimersPanelTopRight() {
        logIn();
        // Counts inside the top-right quarter, x 256 to 512 and y 0 to 167, where the timers panel
        // goes.
        assertEquals(0, count(drawView(), 0x2E2E2E, 256, 512, 0, 167), "no panel before");
        // The freeze text still starts the panel when it arrives wrapped in a col tag.
        PluginManager.onChatMessage("", "<col=ef1020>You have been frozen!</col>", 0);
        int[] view = drawView();
        assertTrue(count(view, 0x2E2E2E, 256, 512, 0, 167) > 100, "the panel's outline");
        assertTrue(count(view, 0xC8C8C8, 256, 512, 0, 167) > 20, "its Frozen line");
    }

    @Test
    void theOwnTileIsOutlinedAroundTheViewCentre() {
        logIn();
        int[] view = drawView();
        // The tile spans 32 pixels, centred on (256, 167).
        assertEquals(0x00FFFF, view[151 * 512 + 256]);
        assertEquals(0x00FFFF, view[167 * 512 + 240]);
        assertEquals(0x00FFFF, view[183 * 512 + 272]);
        assertEquals(0, view[167 * 512 + 256]);
    }
}
