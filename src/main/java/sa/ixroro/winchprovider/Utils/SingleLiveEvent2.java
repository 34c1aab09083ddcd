package sa.ixroro.winchprovider.Utils;

/**
 * The same one-off event LiveData as SingleLiveEvent, under the name its other callers use.
 */
public class SingleLiveEvent2<T> extends SingleLiveEvent<T> {
}
