/*
 * Stand-in for SocialCar, the store of users, cars, rides and lifts, at the socialcar.api.*
 * settings. GET of a collection answers {"<kind>": [...]}; GET, PATCH (a merge of the body's keys)
 * and DELETE of /<id>; POST stores the body under a new _id. A ride always holds "lifts", the
 * lift objects booked on it: POST of a lift adds it there, DELETE of a lift takes it out.
 */
package stubs;

import static stubs.Http.JSON;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import stubs.Http.Reply;
import stubs.Http.Request;

final class SocialCarStub {

    private final Map<String, Map<String, ObjectNode>> stores = new LinkedHashMap<>();

    static void start(Properties settings) throws Exception {
        SocialCarStub stub = new SocialCarStub();
        for (String kind : List.of("users", "cars", "rides", "lifts")) {
            stub.stores.put(kind, new LinkedHashMap<>());
            Http.route(settings, "socialcar.api." + kind, request -> stub.answer(kind, request));
        }
    }

    private Reply answer(String kind, Request request) {
        Map<String, ObjectNode> store = stores.get(kind);
        String id = request.path();
        ObjectNode stored = store.get(id);
        switch (request.method()) {
            case "GET":
                if (id.isEmpty()) {
                    return Reply.ok(JSON.createObjectNode().set(kind, JSON.valueToTree(store.values())));
                }
                break;
            case "POST":
                ObjectNode created = request.body().deepCopy();
                created.put("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
                if (kind.equals("rides")) {
                    created.putArray("lifts");
                }
                if (kind.equals("lifts")) {
                    ObjectNode ride = stores.get("rides").get(created.path("ride_id").asText());
                    if (ride == null) {
                        return Reply.error(404, "ride not found: " + created.path("ride_id").asText());
                    }
                    ((ArrayNode) ride.get("lifts")).add(created);
                }
                store.put(created.get("_id").asText(), created);
                return Reply.ok(created);
            case "PATCH":
                if (stored != null) {
                    stored.setAll((ObjectNode) request.body());
                    stored.put("_id", id);
                }
                break;
            case "DELETE":
                if (stored != null) {
                    store.remove(id);
                    ObjectNode ride = kind.equals("lifts") ? stores.get("rides").get(stored.path("ride_id").asText()) : null;
                    ArrayNode lifts = ride == null ? JSON.createArrayNode() : (ArrayNode) ride.get("lifts");
                    for (int i = lifts.size() - 1; i >= 0; i--) {
                        if (lifts.get(i).path("_id").asText().equals(id)) {
                            lifts.remove(i);
                        }
                    }
                }
                break;
            default:
                return Reply.error(405, request.method() + " is not served");
        }
        return stored == null ? Reply.error(404, kind + " not found: " + id) : Reply.ok(stored);
    }
}
