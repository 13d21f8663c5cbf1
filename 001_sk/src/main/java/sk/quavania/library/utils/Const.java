package sk.quavania.library.utils;

/**
 * Library constants.
 * <p>
 * SERVER is the base URL of the ticketing REST API (ends with "/"); callers append their paths to it.
 * It is a setting, not a compile-time constant: the system property {@code quavania.server}
 * (default {@code http://localhost:8080/}). Callers keep {@code Const.SERVER + "path"} in their own
 * static constants, so the connection also reads the property again at send time and puts its current
 * value in place of the SERVER prefix: a test may start a stand-in on a free port and set the property
 * at any time before it sends.
 */
public class Const
{
   public static final String SERVER_PROPERTY = "quavania.server";

   public static final String SERVER = System.getProperty(SERVER_PROPERTY, "http://localhost:8080/");
}
