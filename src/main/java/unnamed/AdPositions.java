package unnamed;

/**
 * Where the lists insert native ad items.
 */
public interface AdPositions {
    /**
     * The list indexes that hold ad items, in ascending order.
     */
    int[] POSITIONS = {2, 10, 20};
}
