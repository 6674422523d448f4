package unnamed;

/**
 * A source of the phone's videos and video folders.
 */
public interface MediaLoader {
}
