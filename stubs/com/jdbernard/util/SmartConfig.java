/*
 * Stand-in for the maker's own SmartConfig utility, which no registry serves. It holds only the
 * members the library calls: a java.util.Properties file that is loaded when it exists, gives
 * values back typed as their callers cast them, and is written again on every setProperty.
 */
package com.jdbernard.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.Set;

public class SmartConfig {

  private final File file;
  private final Properties props = new Properties();

  public SmartConfig(File file) {
    this.file = file;
    if (!file.exists()) return;
    try (InputStream in = new FileInputStream(file)) { props.load(in); }
    catch (IOException ie) { throw new UncheckedIOException(ie); }
  }

  /**
   * A key ending in ? gives a Boolean, a key whose default is a Long gives a Long, any other key
   * the String; an absent key gives the default.
   */
  public Object getProperty(String key, Object defaultValue) {
    String value = props.getProperty(key);
    if (value == null) return defaultValue;
    if (key.endsWith("?")) return Boolean.valueOf(value.trim());
    if (defaultValue instanceof Long) return Long.valueOf(value.trim());
    return value;
  }

  public void setProperty(String key, Object value) {
    props.setProperty(key, String.valueOf(value));
    try (OutputStream out = new FileOutputStream(file)) { props.store(out, null); }
    catch (IOException ie) { throw new UncheckedIOException(ie); }
  }

  public Set<Object> keySet() { return props.keySet(); }
}
