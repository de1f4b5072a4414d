package net.neoforged.fml.loading;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Starts the game with the mod once per test session, in a new game directory, and has JUnit load
 * the tests through the game's class loader, so that they run inside the started game.
 */
public class GameSessionListener implements LauncherSessionListener {

    public static Path gameDir;

    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        previous = Thread.currentThread().getContextClassLoader();
        try {
            gameDir = Files.createTempDirectory("game");
            Thread.currentThread().setContextClassLoader(Launcher.start(gameDir));
        } catch (Exception exception) {
            throw new IllegalStateException("The game did not start", exception);
        }
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
