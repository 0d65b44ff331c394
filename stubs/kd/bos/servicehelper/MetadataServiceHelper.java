/*
 * Stand-in for the platform's metadata service: display names come from the project's
 * mrm_entity_names.properties (UTF-8).
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        Properties names = new Properties();
        try (InputStream in = MetadataServiceHelper.class.getResourceAsStream("/mrm_entity_names.properties")) {
            names.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new MainEntityType(new LocaleString(names.getProperty(entityName)));
    }
}
