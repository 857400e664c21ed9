/*
 * Integration tests of an etcd-backed ConfigService. One test lists a group's keys and values
 * after two puts. The other turns on etcd authentication and checks that a service built with
 * Config's default user and password can read what a read-only role grants but cannot write.
 */
package com.cyvolio.channel.config.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyvilin.jetcd.Auth;
import com.cyvilin.jetcd.Client;
import com.cyvilin.jetcd.auth.Permission;
import com.cyvilin.jetcd.data.ByteSequence;
import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.TestSupport;
import com.cyvolio.channel.config.exception.PermissionDeniedException;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class EtcdConfigServiceTest {
    private static final String GROUP = "/com/cyvolio/channel/list-test";

    @Test
    public void listsWhatTheGroupHolds() throws Exception {
        ConfigService service = Config.etcd(GROUP);
        service.put("a", "1");
        service.put("b", 2);

        // Keys come back with the full group path and in key order, since the list is compared as
        // it stands.
        assertEquals(Arrays.asList(GROUP + "/a", GROUP + "/b"), service.listAllConfigKeysInGroup());
        // A TreeMap fixes the order so that its toString can be compared; the int 2 comes back as
        // the string 2.
        Map<String, String> values = new TreeMap<>();
        service.listAllConfigInGroup().forEach(kv -> values.put(kv.key(), kv.val()));
        assertEquals("{" + GROUP + "/a=1, " + GROUP + "/b=2}", values.toString());
    }

    @Test
    public void aUserReadsWhatItsRoleGrantsAndIsDeniedTheRest() throws Exception {
        String group = "/com/cyvolio/channel/auth-test";
        // Stored before authentication is enabled, so no credentials are needed.
        TestSupport.store(group, "readable", "yes");
        Client admin = Client.builder().endpoints(Config.DEFAULT_HOST).build();
        Auth auth = admin.getAuthClient();
        // etcd requires a root user holding the root role before authentication can be enabled.
        auth.userAdd(bytes("root"), bytes("rootpw")).get();
        auth.userGrantRole(bytes("root"), bytes("root")).get();
        auth.roleAdd(bytes("reader")).get();
        // the group's prefix, which the service watches
        auth.roleGrantPermission(bytes("reader"), bytes(group), bytes("/com/cyvolio/channel/auth-tesu"), Permission.Type.READ).get();
        auth.userAdd(bytes("reader"), bytes("readerpw")).get();
        auth.userGrantRole(bytes("reader"), bytes("reader")).get();
        auth.authEnable().get();
        // The defaults are static and shared by every later service, so the finally block restores
        // them; it disables authentication through the root client, since once it is on only root
        // may do so.
        String user = Config.DEFAULT_USER, password = Config.DEFAULT_PWD;
        Client root = Client.builder().endpoints(Config.DEFAULT_HOST).user(bytes("root")).password(bytes("rootpw")).build();
        try {
            Config.DEFAULT_USER = "reader"; // as ETCD_USER and ETCD_PWD give them
            Config.DEFAULT_PWD = "readerpw";
            ConfigService reader = Config.etcd(group);
            assertEquals("yes", reader.kv("readable").val());
            try {
                // The role grants only READ, so this put must raise PermissionDeniedException.
                reader.put("written", "no");
                fail("the reader may not write");
            } catch (PermissionDeniedException expected) {
            }
            reader.shutdown();
        } finally {
            Config.DEFAULT_USER = user;
            Config.DEFAULT_PWD = password;
            root.getAuthClient().authDisable().get();
            root.close();
            admin.close();
        }
    }

    private static ByteSequence bytes(String s) {
        return ByteSequence.fromString(s);
    }
}
