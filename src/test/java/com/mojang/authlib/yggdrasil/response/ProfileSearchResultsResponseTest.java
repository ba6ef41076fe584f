/*
 * Checks that the response's custom Gson serializer reads a top-level JSON array as the profile
 * list and a top-level object as an error. In the array case the error stays null. In the error
 * case, getError returns errorMessage rather than the error field, and profiles stay null.
 */
package com.mojang.authlib.yggdrasil.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

class ProfileSearchResultsResponseTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ProfileSearchResultsResponse.class, new ProfileSearchResultsResponse.Serializer()).create();

    @Test
    void readsProfilesOrAnError() {
        // The UUID is random, so the test proves the id is parsed from the JSON rather than fixed.
        UUID id = UUID.randomUUID();
        ProfileSearchResultsResponse found = gson.fromJson("[{\"id\":\"" + id + "\",\"name\":\"Steve\"}]", ProfileSearchResultsResponse.class);
        assertEquals(id, found.getProfiles()[0].getId());
        assertEquals("Steve", found.getProfiles()[0].getName());
        assertNull(found.getError());

        ProfileSearchResultsResponse failed = gson.fromJson("{\"error\":\"TooManyRequestsException\",\"errorMessage\":\"Slow down\"}",
                ProfileSearchResultsResponse.class);
        assertEquals("Slow down", failed.getError());
        assertNull(failed.getProfiles());
    }
}
