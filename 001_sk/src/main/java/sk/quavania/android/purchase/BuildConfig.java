package sk.quavania.android.purchase;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sk.quavania.android.purchase";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 12001;
  public static final String VERSION_NAME = "1.2";
}
