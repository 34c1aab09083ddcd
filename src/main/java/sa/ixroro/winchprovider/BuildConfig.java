package sa.ixroro.winchprovider;

import com.oppwa.mobile.connect.provider.Connect;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "sa.ixroro.winchprovider";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "finalProduction";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "1.3.29";
  public static final Connect.ProviderMode PAYMENT_MODE = Connect.ProviderMode.LIVE;
  public static final String BASE_URL = "https://service.example/api/v1/";
}
