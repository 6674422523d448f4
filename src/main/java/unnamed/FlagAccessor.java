/*
 * Static pass-through accessors for int, long, string and boolean config values. Each method hands
 * its arguments unchanged to SystemConfigReader or SystemConfig and returns that result, adding no
 * checks of its own.
 */
package unnamed;

public final class FlagAccessor {
  public static final int getDefaultIntConfig() {
    return SystemConfig.defaultInt();
  }

  /**
   * The key, default and the min and max bounds all go straight to SystemConfigReader.
   */
  public static final int getIntConfig(String key, int defaultValue, int min, int max) {
    return SystemConfigReader.readInt(key, defaultValue, min, max);
  }

  public static int getIntConfigWithOptions(
      String key,
      int defaultValue,
      int min,
      int max,
      int flag,
      Object extra
  ) {
    return SystemConfigReader.readIntWithOptions(key, defaultValue, min, max, flag, extra);
  }

  public static final long getLongConfig(String key, long defaultValue, long min, long max) {
    return SystemConfigReader.readLong(key, defaultValue, min, max);
  }

  public static long getLongConfigWithOptions(
      String key,
      long defaultValue,
      long min,
      long max,
      int flag,
      Object extra
  ) {
    return SystemConfigReader.readLongWithOptions(key, defaultValue, min, max, flag, extra);
  }

  /**
   * Unlike the other accessors, this one reads through SystemConfig and takes no default value.
   */
  public static final String getStringConfig(String key) {
    return SystemConfig.readString(key);
  }

  public static final String getStringConfigWithDefault(String key, String defaultValue) {
    return SystemConfigReader.readString(key, defaultValue);
  }

  public static final boolean getBooleanConfig(String key, boolean defaultValue) {
    return SystemConfigReader.readBoolean(key, defaultValue);
  }
}
