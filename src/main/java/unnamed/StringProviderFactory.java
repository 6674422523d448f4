/*
 * Provider of the string from StringModule.provide. One shared factory instance is created lazily
 * by a holder class.
 */
package unnamed;

public final class StringProviderFactory implements Provider<String> {
  @Override
  public String get() {
    return provideString();
  }

  public static StringProviderFactory create() {
    return SingletonHolder.INSTANCE;
  }

  public static String provideString() {
    // A null from the module throws, with a message saying the method is not nullable.
    return NullChecks.requireNonNull(StringModule.provide(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class SingletonHolder {
    private static final StringProviderFactory INSTANCE = new StringProviderFactory();
  }
}
