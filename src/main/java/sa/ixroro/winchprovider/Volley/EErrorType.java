package sa.ixroro.winchprovider.Volley;

/**
 * Why a request failed: no connection before sending (NO_INTERNET_REQUEST), the connection failed
 * (NO_INTERNET) or timed out (WEEK_INTERNET), the server answered an HTTP error (ERROR_RESPONSE),
 * answered "status": false (STATUS_FALSE), or refused the token (ERROR_INVALID_TOKEN).
 */
public enum EErrorType {
    NO_ERROR,
    NO_INTERNET,
    NO_INTERNET_REQUEST,
    WEEK_INTERNET,
    ERROR_RESPONSE,
    STATUS_FALSE,
    ERROR_INVALID_TOKEN
}
