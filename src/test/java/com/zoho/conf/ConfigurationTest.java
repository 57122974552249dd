package com.zoho.conf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Reads the home that the build laid out: target/home/lib/conf.jar and target/home/conf/configuration.properties. */
class ConfigurationTest
{
    @Test
    void readsValueAndNotifiesListenerOnReload() throws Exception
    {
        File home = new File(System.getProperty("server.home")).getCanonicalFile();
        assertEquals("true", Configuration.getString("production"));
        assertEquals(home.getPath(), Configuration.getString("app.home"));

        BlockingQueue<String> changes = new ArrayBlockingQueue<>(4);
        Configuration.registerKey("reload.check", (key, value) -> changes.add(key + "=" + value));

        File props = new File(home, "conf/configuration.properties");
        byte[] original = Files.readAllBytes(props.toPath());
        try
        {
            Files.write(props.toPath(), "\nreload.check=2\n".getBytes(), StandardOpenOption.APPEND);
            Thread.sleep(200);
            assertTrue(new File(home, "conf/configuration.lock").createNewFile());
            assertEquals("reload.check=2", changes.poll(20, TimeUnit.SECONDS));
            assertEquals("2", Configuration.getString("reload.check"));
            assertEquals(home.getPath(), Configuration.getString("app.home"));
        }
        finally
        {
            Files.write(props.toPath(), original);
        }
    }
}
