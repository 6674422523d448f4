package unnamed;

/**
 * Permission sets the app asks for.
 */
public class Permissions {
    /**
     * This is the same array as FragmentContract's legacy list, not a copy.
     */
    public static final String[] STORAGE = FragmentContract.permissionsLegacy;
}
