/* Stand-in for Mojang authlib: the members ProfileSearchResultsResponse uses. */
package com.mojang.authlib.yggdrasil.response;

public class Response {
    private String error;

    public String getError() { return error; }

    public void setError(String error) { this.error = error; }
}
