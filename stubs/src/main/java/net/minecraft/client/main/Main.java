package net.minecraft.client.main;

import java.nio.file.Paths;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.minecraft.class_128;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_332;
import net.minecraft.class_3928;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for the game's client main, started by the Knot stand-in: runs the mods' preLaunch,
 * main and client entrypoints, creates the client, opens the title screen and prints the current
 * screen, then does the words on its command line in order. A throwable escaping any of it
 * becomes a printed crash report, and the process dies at once, as a crashing game does.
 */
public class Main {
    private static final String USAGE = "usage: [press <label>] [play <world> <ticks>] [crash <message>] [quit] ...";

    private static class_310 client;
    private static MinecraftServer server;

    public static void main(String[] args) {
        try {
            FabricLoader loader = FabricLoader.getInstance();
            // Here the game's main runs all three entrypoint kinds; in Fabric, Knot runs preLaunch
            // and the client's constructor runs main and client.
            for (PreLaunchEntrypoint entrypoint : loader.getEntrypoints("preLaunch", PreLaunchEntrypoint.class)) {
                entrypoint.onPreLaunch();
            }
            for (ModInitializer entrypoint : loader.getEntrypoints("main", ModInitializer.class)) {
                entrypoint.onInitialize();
            }
            for (ClientModInitializer entrypoint : loader.getEntrypoints("client", ClientModInitializer.class)) {
                entrypoint.onInitializeClient();
            }
            client = new class_310();
            client.method_1507(new class_442());
            printScreen();
            for (int i = 0; i < args.length; i++) {
                String word = args[i];
                int needed = word.equals("play") ? 2 : word.equals("press") || word.equals("crash") ? 1 : 0;
                if (i + needed >= args.length || !List.of("press", "play", "crash", "quit").contains(word)) {
                    System.out.println(USAGE);
                    System.exit(2);
                }
                switch (word) {
                    case "press" -> press(args[++i]);
                    case "play" -> play(args[++i], Integer.parseInt(args[++i]));
                    case "crash" -> throw new RuntimeException(args[++i]);
                    default -> quit();
                }
            }
            quit();
        } catch (Throwable t) {
            crash(t);
        }
    }

    private static void press(String label) {
        for (class_4185 button : client.field_1755 == null ? List.<class_4185>of() : client.field_1755.method_25396()) {
            if (button.method_25369().getString().equals(label)) {
                button.method_25306();
                printScreen();
                return;
            }
        }
        System.out.println("No button [" + label + "]");
        System.out.println(USAGE);
        System.exit(2);
    }

    private static void play(String world, int ticks) throws Exception {
        client.method_1507(new class_3928());
        printScreen();
        new class_32(Paths.get("saves")).method_27002(world);
        server = MinecraftServer.method_29740((thread, t) -> crash(t));
        client.method_1481(new class_638(new class_5321(new class_2960("minecraft", "overworld"))));
        client.method_1507(null);
        for (int tick = 0; tick < ticks; tick++) {
            client.method_1574();
            Thread.sleep(50);
        }
        printScreen();
    }

    /** Disconnects, stops the server and the client, and exits normally, so shutdown hooks run. */
    private static void quit() throws InterruptedException {
        client.method_18099();
        if (server != null) {
            server.method_3747(true);
        }
        client.method_1592();
        System.exit(0);
    }

    private static void printScreen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            System.out.println("== (no screen) ==");
            return;
        }
        System.out.println("== " + screen.method_25440().getString() + " ==");
        screen.method_25394(new class_332(), 0, 0, 0);
    }

    private static void crash(Throwable t) {
        class_128 report = new class_128(t.getMessage() != null ? t.getMessage() : t.toString(), t);
        // The report is only printed; the game also saves it under crash-reports.
        System.out.println(report.method_568());
        System.out.flush();
        Runtime.getRuntime().halt(-1);
    }
}
