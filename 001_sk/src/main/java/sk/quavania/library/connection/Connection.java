package sk.quavania.library.connection;

/**
 * The blocking HTTP call behind every request, and ResponseTask, which dispatches a finished Response
 * to its hooks.
 * <p>
 * Wire format (the ticketing server and its stand-in follow it):
 * <ul>
 * <li>URL: {@code Const.SERVER + path}, the query as the caller built it ({@code locality},
 * {@code pseudoUserGuid}, ... are plain query parameters added by the callers). The prefix
 * {@code Const.SERVER} is replaced at send time by the current system property {@code quavania.server}.</li>
 * <li>Method: Request.METHOD_GET (1, default) sends GET, Request.METHOD_POST (2) sends POST with the
 * request's content as the body, {@code Content-Type: application/json; charset=UTF-8} (an empty body when
 * no content was set).</li>
 * <li>Headers: every entry of {@code QuavaniaLibrary.requestStaticHeaders} as an HTTP header of the same
 * name and value ({@code lang}, {@code x-api-client-version}, {@code api-access-header}, {@code idpartner});
 * with a logged-in user also {@code Authorization: Bearer <ActiveAppUser token>}.</li>
 * <li>Reply: UTF-8 JSON envelope {@code {"Result": <int>, "Object": <payload>}}. Result is the
 * ResultStatus code (0 = Ok); Object is parsed with Jackson into the request's response class (unknown
 * keys ignored, dates as epoch milliseconds or ISO-8601) and may be absent or null. A request without a
 * response class (raw SVG) takes the whole body as is: HTTP 200 is Ok.</li>
 * <li>HTTP status: 200 with the envelope for every answer, also for Result != 0 (a non-2xx reply that
 * carries an envelope is read the same way). 401 or 403 = not authorized, 503 = service unavailable; any
 * other reply without a readable envelope is a parse error. No reply at all is a connection error
 * (response code -1).</li>
 * </ul>
 */
public class Connection
{
}
