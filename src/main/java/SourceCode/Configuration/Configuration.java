/*
 * Keeps one Properties set for the whole process, filled on the first getInstance() call from the
 * settings file; a missing or unreadable file is logged and leaves the set empty, so every lookup
 * then returns null.
 */
package SourceCode.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the settings once from Configuration/Configuration.properties in the working directory.
 */
public class Configuration {

    private static Configuration instance;
    private final Properties pros = new Properties();

    private Configuration() {
        File file = new File("Configuration" + File.separator + "Configuration.properties");
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            this.pros.load(reader);
        } catch (IOException ex) {
            Logger.getLogger(Configuration.class.getName()).log(Level.SEVERE, "Can't read " + file.getAbsolutePath(), ex);
        }
    }

    public static synchronized Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    public Properties getProperty() {
        // Hands out the shared set itself, so a caller that changes it changes it for every other
        // caller.
        return this.pros;
    }
}
