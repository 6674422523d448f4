package unnamed;

import java.util.ArrayList;

/**
 * The outcome of loading a list: a code (200 is success), an optional message and the items.
 */
public class DataResult<T> {
    public static final int CODE_SUCCESS = 200;
    private final int code;
    private final String message;
    /**
     * Null until setData is called, so getData can return null even for a success.
     */
    private ArrayList<T> data;

    public DataResult(int code) {
        // A result with no message; getMessage then returns null.
        this(code, null);
    }

    public DataResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
    }

    public ArrayList<T> getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    /**
     * A result the list shows as it is: a success, even with no items.
     */
    public boolean isValid() {
        return isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
