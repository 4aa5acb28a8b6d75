package net.minecraft.server;

import java.util.function.BooleanSupplier;

/**
 * Stand-in for the game's MinecraftServer: loads the world, then ticks 20 times a second on its
 * own thread until stopped, then shuts down.
 */
public class MinecraftServer {
    /** ticks */
    private int field_4572;
    /** running */
    private volatile boolean field_4544 = true;
    /** serverThread */
    private Thread field_16257;

    /** startServer: creates the server and starts it on a thread of its own */
    public static MinecraftServer method_29740(Thread.UncaughtExceptionHandler crashHandler) {
        MinecraftServer server = new MinecraftServer();
        server.field_16257 = new Thread(server::method_29741, "Server thread");
        server.field_16257.setUncaughtExceptionHandler(crashHandler);
        server.field_16257.start();
        return server;
    }

    /** runServer */
    public void method_29741() {
        method_3735();
        // A throwable here skips shutdown and goes to the thread's handler, while the game's loop
        // catches it and still shuts down.
        while (field_4544) {
            field_4572++;
            method_3748(() -> true);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                field_4544 = false;
            }
        }
        method_3782();
    }

    /** loadWorld */
    protected void method_3735() {
    }

    /** tick */
    public void method_3748(BooleanSupplier shouldKeepTicking) {
    }

    /** shutdown */
    public void method_3782() {
    }

    /** stop */
    public void method_3747(boolean waitForShutdown) throws InterruptedException {
        field_4544 = false;
        if (waitForShutdown) {
            field_16257.join();
        }
    }
}
