/*
 * Tests that holders and change listeners follow changes made outside them: an etcd key changed by
 * another service and deleted by a raw client, and a properties file edited in place, rewritten,
 * written after another file, and deleted. Further tests cover a file named with no folder, and
 * check that shutdown leaves no new non-daemon threads behind.
 */
package com.cyvolio.channel.config.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.TestSupport;
import com.cyvolio.channel.config.exception.ConfigNotExist;
import com.cyvolio.channel.config.util.Sys;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WatchTest {
    private static final String GROUP = "/com/cyvolio/channel/watch-test";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void etcdHolderAndListenerFollowAnotherClient() throws Exception {
        ConfigService service = Config.etcd(GROUP);
        // The key holds 1 before the holder and listeners are attached.
        service.put("count", 1);
        IntKV count = service.intKV("count");
        List<ConfigChangeEvent> events = new CopyOnWriteArrayList<>();
        count.addChangeListener(events::add);
        AtomicInteger slowHeardDelete = new AtomicInteger();
        for (int i = 0; i < 4; i++) { // more slow listeners than listener threads
            count.addChangeListener(e -> {
                // Each slow listener takes 200 ms per event, yet all four must hear the delete, so
                // no event may be dropped while the listener threads are busy.
                Sys.sleep(200, TimeUnit.MILLISECONDS);
                if (e.isDelete()) {
                    slowHeardDelete.incrementAndGet();
                }
            });
        }

        // A separate service on the same group writes 2, which reaches count only through the
        // watch.
        ConfigService other = EtcdConfigService.newBuilder().endpoints(Config.DEFAULT_HOST).group(GROUP).build();
        other.put("count", 2);
        TestSupport.until("put reaches the holder", () -> count.val() != null && count.val() == 2);

        // A raw delete through the shared client must set the holder's value to null and be heard
        // as a delete event.
        TestSupport.delete(GROUP, "count");
        TestSupport.until("delete reaches the holder", () -> count.val() == null);
        TestSupport.until("listener hears the put", () -> events.stream().anyMatch(e -> e.isPut() && "2".equals(e.val)));
        TestSupport.until("listener hears the delete", () -> events.stream().anyMatch(ConfigChangeEvent::isDelete));
        TestSupport.until("every slow listener hears the delete", () -> slowHeardDelete.get() == 4);
        other.shutdown();
    }

    @Test
    public void fileHolderAndListenerFollowEditsAndDeletion() throws Exception {
        Path file = folder.newFile("watch.properties").toPath();
        Path other = folder.newFile("other.properties").toPath();
        // ISO-8859-1 is the encoding java.util.Properties uses for byte streams.
        Files.write(file, "name=a\nkeep=same\n".getBytes(StandardCharsets.ISO_8859_1));
        ConfigService service = Config.file(file.toString());
        KV name = service.kv("name");
        KV keep = service.kv("keep");
        try {
            // A key the file lacks throws ConfigNotExist.
            service.kv("absent");
            fail("a key the file lacks");
        } catch (ConfigNotExist expected) {
        }
        List<ConfigChangeEvent> events = new CopyOnWriteArrayList<>();
        name.addChangeListener(events::add);

        try (OutputStream out = Files.newOutputStream(file)) { // rewritten in place, read while half-written
            out.write("name=b\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            // The 100 ms pause lets the watch read a file that has name=b but no keep line; keep
            // must still end as same once the rest is written.
            Thread.sleep(100);
            out.write("keep=same\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        TestSupport.until("edit reaches the holder", () -> "b".equals(name.val()));
        TestSupport.until("listener hears the edit", () -> events.stream().anyMatch(e -> e.isPut() && "b".equals(e.val)));
        TestSupport.until("an unchanged key keeps its value", () -> "same".equals(keep.val()));

        service.put("added", "new"); // the service's own write must not be read half-written
        // The pause gives any watch event caused by the service's own write time to be handled
        // before the file and the holders are checked.
        Thread.sleep(500);
        String held = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        assertTrue(held, held.contains("name=b") && held.contains("keep=same") && held.contains("added=new"));
        assertEquals("b", name.val());
        assertEquals("same", keep.val());

        Files.write(other, "x=2\n".getBytes(StandardCharsets.ISO_8859_1)); // another file's event comes first in the batch
        Files.write(file, "name=c\nkeep=same\nadded=new\n".getBytes(StandardCharsets.ISO_8859_1));
        // name=c must arrive even though the first event of the batch is for other.properties.
        TestSupport.until("an edit after another file's reaches the holder", () -> "c".equals(name.val()));

        Files.delete(file);
        // Deleting the file empties every holder that reads from it.
        TestSupport.until("deletion reaches the holder", () -> name.val() == null && keep.val() == null);
        // events already holds at least the put of b, so size() - 1 is not negative; the last
        // event must be the delete.
        TestSupport.until("listener hears the deletion", () -> events.get(events.size() - 1).isDelete());
    }

    @Test
    public void aFileNamedWithoutAFolderIsReadAndWatched() throws Exception {
        // A bare file name has no parent folder (Path.getParent() returns null), yet it must be
        // read and watched; the file is made in the working directory and removed in finally.
        Path file = Paths.get("no-folder.properties");
        Files.write(file, "a=1\n".getBytes(StandardCharsets.ISO_8859_1));
        try {
            KV a = Config.file(file.toString()).kv("a");
            assertEquals("1", a.val());
            Files.write(file, "a=2\n".getBytes(StandardCharsets.ISO_8859_1));
            TestSupport.until("an edit reaches the holder", () -> "2".equals(a.val()));
        } finally {
            Files.delete(file);
        }
    }

    @Test
    public void shutdownEndsTheWatchOfBothKinds() throws Exception {
        Path file = folder.newFile("shutdown.properties").toPath();
        Files.write(file, "a=1\n".getBytes(StandardCharsets.ISO_8859_1));
        // Threads alive before the services start, including any left by earlier tests, are
        // excluded from the check.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ConfigService etcd = EtcdConfigService.newBuilder().endpoints(Config.DEFAULT_HOST).group(GROUP).build();
        etcd.put("a", "1");
        ConfigService properties = new ResourcesFileConfigService(file.toString());

        etcd.shutdown();
        properties.shutdown();
        // Passes when every thread started since the snapshot is a daemon or has ended.
        TestSupport.until("no thread of the services left that keeps the program running", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && !t.isDaemon() && t.isAlive())
                .collect(Collectors.toList()).isEmpty());
    }
}
