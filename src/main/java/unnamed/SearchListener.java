package unnamed;

/**
 * Callbacks for a search field opening, closing, changing text and submitting a query.
 */
public interface SearchListener {
    void onSearchOpen();

    void onSearchClose();

    void onQueryChanged(String newText);

    void onQuerySubmitted(String query);
}
