/*
 * Turns a profile search reply into a response object: a JSON object is read as an error report,
 * while any other JSON value, such as an array, is handed to the Gson context to become an array
 * of GameProfile.
 */
package com.mojang.authlib.yggdrasil.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Type;

public class ProfileSearchResultsResponse extends Response {
	private GameProfile[] profiles;

	public GameProfile[] getProfiles() {
		return this.profiles;
	}

	public static class Serializer implements JsonDeserializer<ProfileSearchResultsResponse> {

	    @Override
	    public ProfileSearchResultsResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
	        ProfileSearchResultsResponse response = new ProfileSearchResultsResponse();

	        if (json instanceof JsonObject) {
	            JsonObject object = (JsonObject) json;
	            // setError is called once for each key present, in the order error, errorMessage,
	            // cause.
	            if (object.has("error")) {
	                response.setError(object.getAsJsonPrimitive("error").getAsString());
	            }
	            if (object.has("errorMessage")) {
	                response.setError(object.getAsJsonPrimitive("errorMessage").getAsString());
	            }
	            if (object.has("cause")) {
	                response.setError(object.getAsJsonPrimitive("cause").getAsString());
	            }
	        } else {
	            // In the object branch profiles is never assigned and stays null, so getProfiles
	            // returns null for error replies.
	            response.profiles = context.deserialize(json, GameProfile[].class);
	        }

	        return response;
	    }

	}
}
