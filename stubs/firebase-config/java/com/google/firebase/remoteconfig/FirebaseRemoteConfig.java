/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
 * serves. Written for this project with only the members the app calls. The "server" is a small
 * settings file: the class path resource remote_config.properties, or the file named by the
 * system property firebase.remoteconfig.file when it is set.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the settings and makes them the active values; the task fails when they can't be read.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        String path = System.getProperty("firebase.remoteconfig.file");
        try (InputStream in = path != null ? new FileInputStream(path)
                : FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.properties")) {
            if (in == null) throw new IOException("no remote config settings");
            Properties fetched = new Properties();
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                fetched.load(reader);
            }
            boolean changed = !fetched.equals(active);
            active = fetched;
            return Tasks.forResult(changed);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The active value, or "" when the key has none.
     */
    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }
}
