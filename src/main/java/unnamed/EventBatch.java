package unnamed;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

/**
 * A collection of {@code PersistedEvent}s together with optional extra metadata.
 */
@AutoValue
public abstract class EventBatch {

  /**
   * Gets the {@code PersistedEvent}s for this collection.
   */
  public abstract Iterable<PersistedEvent> getEvents();

  /**
   * Returns null if there is no extra metadata.
   */
  @Nullable
  public abstract byte[] getExtras();

  public static Builder builder() {
    return new AutoValue_EventBatch.Builder();
  }

  /**
   * A builder type for collecting a set of {@code PersistedEvent}s and an associated metadata blob.
   */
  @AutoValue.Builder
  public abstract static class Builder {
    /**
     * Required: AutoValue's build throws IllegalStateException if events were never set.
     */
    public abstract Builder setEvents(Iterable<PersistedEvent> persistedEvents);

    /**
     * Optional: leaving it unset makes getExtras return null.
     */
    public abstract Builder setExtras(@Nullable byte[] extras);

    public abstract EventBatch build();
  }
}
