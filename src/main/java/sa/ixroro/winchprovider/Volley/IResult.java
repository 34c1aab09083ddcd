package sa.ixroro.winchprovider.Volley;

/**
 * Receives the outcome of one request made through VolleyService: the response's data on success,
 * or the kind of failure with the server's message and error key.
 */
public interface IResult {
    void notifySuccessPost(String response);

    void notifyError(EErrorType type, String message, String details);
}
