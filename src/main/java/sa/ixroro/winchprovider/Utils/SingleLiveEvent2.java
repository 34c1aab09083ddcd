package sa.ixroro.winchprovider.Utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * The one-off event LiveData for events that several screens observe at once (the tabs of one
 * pager): each value set reaches every observer once, and is not delivered again to an observer
 * that subscribes after it was set.
 */
public class SingleLiveEvent2<T> extends MutableLiveData<T> {
    /** Bumped on every setValue; each observer remembers the last one it was handed. */
    private int version;

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        final int[] seen = {version};
        super.observe(owner, value -> {
            if (seen[0] != version) {
                seen[0] = version;
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void setValue(T value) {
        version++;
        super.setValue(value);
    }
}
