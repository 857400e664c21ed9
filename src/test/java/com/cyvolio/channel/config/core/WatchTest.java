package com.cyvolio.channel.config.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.TestSupport;
import com.cyvolio.channel.config.exception.ConfigNotExist;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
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
        service.put("count", 1);
        IntKV count = service.intKV("count");
        List<ConfigChangeEvent> events = new CopyOnWriteArrayList<>();
        count.addChangeListener(events::add);

        ConfigService other = EtcdConfigService.newBuilder().endpoints(Config.DEFAULT_HOST).group(GROUP).build();
        other.put("count", 2);
        TestSupport.until("put reaches the holder", () -> count.val() != null && count.val() == 2);

        TestSupport.delete(GROUP, "count");
        TestSupport.until("delete reaches the holder", () -> count.val() == null);
        TestSupport.until("listener hears the put", () -> events.stream().anyMatch(e -> e.isPut() && "2".equals(e.val)));
        TestSupport.until("listener hears the delete", () -> events.stream().anyMatch(ConfigChangeEvent::isDelete));
        other.shutdown();
    }

    @Test
    public void fileHolderAndListenerFollowEditsAndDeletion() throws Exception {
        Path file = folder.newFile("watch.properties").toPath();
        Files.write(file, "name=a\nkeep=same\n".getBytes(StandardCharsets.ISO_8859_1));
        ConfigService service = Config.file(file.toString());
        KV name = service.kv("name");
        KV keep = service.kv("keep");
        try {
            service.kv("absent");
            fail("a key the file lacks");
        } catch (ConfigNotExist expected) {
        }
        List<ConfigChangeEvent> events = new CopyOnWriteArrayList<>();
        name.addChangeListener(events::add);

        try (OutputStream out = Files.newOutputStream(file)) { // rewritten in place, read while half-written
            out.write("name=b\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            Thread.sleep(100);
            out.write("keep=same\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        TestSupport.until("edit reaches the holder", () -> "b".equals(name.val()));
        TestSupport.until("listener hears the edit", () -> events.stream().anyMatch(e -> e.isPut() && "b".equals(e.val)));
        TestSupport.until("an unchanged key keeps its value", () -> "same".equals(keep.val()));

        service.put("added", "new"); // the service's own write must not be read half-written
        Thread.sleep(500);
        String held = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        assertTrue(held, held.contains("name=b") && held.contains("keep=same") && held.contains("added=new"));
        assertEquals("b", name.val());
        assertEquals("same", keep.val());

        Files.delete(file);
        TestSupport.until("deletion reaches the holder", () -> name.val() == null && keep.val() == null);
        TestSupport.until("listener hears the deletion", () -> events.get(events.size() - 1).isDelete());
    }

    @Test
    public void shutdownEndsTheWatchOfBothKinds() throws Exception {
        Path file = folder.newFile("shutdown.properties").toPath();
        Files.write(file, "a=1\n".getBytes(StandardCharsets.ISO_8859_1));
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ConfigService etcd = EtcdConfigService.newBuilder().endpoints(Config.DEFAULT_HOST).group(GROUP).build();
        etcd.put("a", "1");
        ConfigService properties = new ResourcesFileConfigService(file.toString());

        etcd.shutdown();
        properties.shutdown();
        TestSupport.until("no thread of the services left that keeps the program running", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && !t.isDaemon() && t.isAlive())
                .collect(Collectors.toList()).isEmpty());
    }
}
