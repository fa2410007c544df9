/*
 * Stand-in for trip tracking, at the trptrk.api setting: it serves the one call that the service
 * makes, DELETE drivers/<driver_id>/rides/<ride_id>/tracking.
 */
package stubs;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Http.Reply;

final class TripTrackingStub {

    private static final Pattern TRACKING = Pattern.compile("drivers/([^/]+)/rides/([^/]+)/tracking");

    static void start(Properties settings) throws Exception {
        Http.route(settings, "trptrk.api", request -> {
            Matcher matcher = TRACKING.matcher(request.path());
            if (!request.method().equals("DELETE") || !matcher.matches()) {
                return Reply.error(404, "not served: " + request.method() + " " + request.path());
            }
            return Reply.error(200, "tracking of ride " + matcher.group(2) + " of driver " + matcher.group(1) + " deleted");
        });
    }
}
