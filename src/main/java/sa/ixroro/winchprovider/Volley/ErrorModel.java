package sa.ixroro.winchprovider.Volley;

/**
 * A failure as the screens show it: its type, the server's message, and the server's error key
 * when the caller keeps it.
 */
public class ErrorModel {
    private final EErrorType type;
    private final String message;
    private final String errorKey;

    public ErrorModel(EErrorType type, String message) {
        this(type, message, null);
    }

    public ErrorModel(EErrorType type, String message, String errorKey) {
        this.type = type;
        this.message = message;
        this.errorKey = errorKey;
    }

    public EErrorType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorKey() {
        return errorKey;
    }
}
