package sa.ixroro.winchprovider.Model;

/**
 * A keyed type, such as RefrigeratorType.type, whose key is RefrigeratorType.REFRIGERATED or
 * RefrigeratorType.FROZEN.
 */
public class idKeyModel {
    String key;

    public String getKey() {
        return key;
    }
}
