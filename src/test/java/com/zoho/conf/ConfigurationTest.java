/*
 * Checks that Configuration serves values from the built home, and that after a line is appended
 * to configuration.properties, creating configuration.lock makes it reload and call the listener
 * registered for that key. It also checks that a copy of conf.jar's classes, loaded from a bare
 * directory with no home, answers null.
 */
package com.zoho.conf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reads the home that the build laid out: target/home/lib/conf.jar and target/home/conf/configuration.properties. */
class ConfigurationTest
{
    @Test
    void readsValueAndNotifiesListenerOnReload() throws Exception
    {
        // Made canonical because app.home is compared to it as an exact path string.
        File home = new File(System.getProperty("server.home")).getCanonicalFile();
        assertEquals("true", Configuration.getString("production"));
        assertEquals(home.getPath(), Configuration.getString("app.home"));

        // The listener records each change as a "key=value" string.
        BlockingQueue<String> changes = new ArrayBlockingQueue<>(4);
        Configuration.registerKey("reload.check", (key, value) -> changes.add(key + "=" + value));

        File props = new File(home, "conf/configuration.properties");
        byte[] original = Files.readAllBytes(props.toPath());
        try
        {
            // The leading newline keeps the new key from running into the file's last line.
            Files.write(props.toPath(), "\nreload.check=2\n".getBytes(), StandardOpenOption.APPEND);
            Thread.sleep(200);
            // Creating the lock is what the reload is awaited on, and true here means no lock was
            // left over from before; the new line is already on disk by this point.
            assertTrue(new File(home, "conf/configuration.lock").createNewFile());
            // Waits up to 20 seconds for the listener to be called.
            assertEquals("reload.check=2", changes.poll(20, TimeUnit.SECONDS));
            assertEquals("2", Configuration.getString("reload.check"));
            // Values set at start-up, such as app.home, are still there after the reload.
            assertEquals(home.getPath(), Configuration.getString("app.home"));
        }
        finally
        {
            Files.write(props.toPath(), original);
        }
    }

    @Test
    void loadsWithNoPropertiesFromClassDirectory(@TempDir Path dir) throws Exception
    {
        try (JarFile jar = new JarFile(new File(System.getProperty("server.home"), "lib/conf.jar")))
        {
            for (JarEntry entry : Collections.list(jar.entries()))
            {
                if (!entry.isDirectory())
                {
                    // Entries are copied into a plain directory, so the classes load from a class
                    // directory and not from the jar.
                    Files.createDirectories(dir.resolve(entry.getName()).getParent());
                    Files.copy(jar.getInputStream(entry), dir.resolve(entry.getName()));
                }
            }
        }
        // With the platform loader as parent, this loader defines Configuration afresh instead of
        // reusing the copy already initialised from the built home.
        ClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, ClassLoader.getPlatformClassLoader());
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try
        {
            Class<?> conf = Class.forName(Configuration.class.getName(), true, loader);
            // Nothing in the directory provides configuration.properties, so the static getString,
            // called with a null target, returns null for production.
            assertNull(conf.getMethod("getString", String.class).invoke(null, "production"));
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}
