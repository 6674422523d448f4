/*
 * Accessor for a message's string value, either as text or as raw ByteString bytes.
 */
package unnamed;

public interface ValueOrBuilder extends
    MessageLiteOrBuilder {

  @Override
  com.google.protobuf.MessageLite getDefaultInstanceForType();

  String getValue();

  com.google.protobuf.ByteString
      getValueBytes();

  @Override
  boolean isInitialized();
}
