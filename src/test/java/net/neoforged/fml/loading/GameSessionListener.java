package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Starts the game with the mod once per test session, in a new game directory, and makes JUnit load
 * the tests through the game's class loader, so that they run inside the started game.
 */
public class GameSessionListener implements LauncherSessionListener {

    public static final Path GAME_DIR = createGameDir();

    private ClassLoader previous;

    private static Path createGameDir() {
        try {
            return Files.createTempDirectory("game");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        previous = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(Launcher.start(GAME_DIR));
        } catch (Exception exception) {
            throw new IllegalStateException("The game did not start", exception);
        }
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
