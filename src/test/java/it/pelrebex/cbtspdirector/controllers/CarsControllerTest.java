/*
 * Checks that the /cars endpoints pass through to SocialCar's cars API: listing, reading,
 * creating, patching and deleting each make one SocialCar call and answer with its result. The
 * list is unwrapped from its cars key into a bare JSON array, nested preferences survive the round
 * trip, and a SocialCar 404 reaches the client as a 404. A patch is forwarded under the id in the
 * path, whatever id the body carries.
 */
package it.pelrebex.cbtspdirector.controllers;

import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.PATCH;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import it.pelrebex.cbtspdirector.ServiceTestSupport;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;

class CarsControllerTest extends ServiceTestSupport {

    /**
     * Car c1 owned by u1; tests derive request bodies from it by dropping the id or replacing
     * values.
     */
    private static final String CAR = "{\"_id\":\"c1\",\"plate\":\"AB123CD\",\"owner_id\":\"u1\",\"model\":\"Panda\",\"colour\":\"red\",\"seats\":4,"
            + "\"car_usage_preferences\":{\"pets_allowed\":true}}";

    @Test
    void listsTheCarsOfSocialCar() throws Exception {
        // SocialCar wraps the list in a cars object, while the endpoint is expected to answer with
        // the bare array.
        expect(socialCar, GET, url("socialcar.api.cars", "")).andRespond(json("{\"cars\":[" + CAR + "]}"));

        mvc.perform(get("/cars")).andExpect(status().isOk())
                .andExpect(MockMvcResultMatchers.jsonPath("$[0].plate").value("AB123CD"))
                .andExpect(MockMvcResultMatchers.jsonPath("$[0].car_usage_preferences.pets_allowed").value(true));
    }

    @Test
    void readsACarAndAnswers404ForAnUnknownOne() throws Exception {
        // Both calls are queued for one test, so the MockMvc requests below must come in the same
        // order.
        expect(socialCar, GET, url("socialcar.api.cars", "c1")).andRespond(json(CAR));
        expect(socialCar, GET, url("socialcar.api.cars", "nope")).andRespond(withStatus(HttpStatus.NOT_FOUND));

        mvc.perform(get("/cars/c1")).andExpect(status().isOk())
                .andExpect(MockMvcResultMatchers.jsonPath("$.seats").value(4));
        // SocialCar's 404 must reach the client as a 404.
        mvc.perform(get("/cars/nope")).andExpect(status().isNotFound());
    }

    @Test
    void createsACar() throws Exception {
        // Only plate is checked, so the other fields of the forwarded body are free to differ.
        expect(socialCar, POST, url("socialcar.api.cars", ""))
                .andExpect(jsonPath("$.plate").value("AB123CD"))
                .andRespond(json(CAR));

        // The client's body has no _id; the c1 in the answer can only come from SocialCar's
        // response.
        mvc.perform(post("/cars").contentType(MediaType.APPLICATION_JSON).content(CAR.replace("\"_id\":\"c1\",", "")))
                .andExpect(status().isOk())
                .andExpect(MockMvcResultMatchers.jsonPath("$._id").value("c1"));
    }

    @Test
    void patchesACarUnderThePathId() throws Exception {
        // The forwarded body must carry _id c1 from the path even though the client sent other.
        expect(socialCar, PATCH, url("socialcar.api.cars", "c1"))
                .andExpect(jsonPath("$._id").value("c1"))
                .andExpect(jsonPath("$.colour").value("blue"))
                .andRespond(json(CAR.replace("red", "blue")));

        // replace turns the id c1 into other and red into blue; the path id c1 has to win.
        mvc.perform(patch("/cars/c1").contentType(MediaType.APPLICATION_JSON).content(CAR.replace("c1", "other").replace("red", "blue")))
                .andExpect(status().isOk())
                .andExpect(MockMvcResultMatchers.jsonPath("$.colour").value("blue"));
    }

    @Test
    void deletesACar() throws Exception {
        // An empty 200 from SocialCar must turn into a 200 from the endpoint.
        expect(socialCar, DELETE, url("socialcar.api.cars", "c1")).andRespond(withSuccess());

        mvc.perform(delete("/cars/c1")).andExpect(status().isOk());
    }
}
