/*
 * Holds a stream URL with its user agent and referer, and getHeaders packs the last two into the
 * option map that the players' setSource methods accept.
 */
package com.brivetor.mediaplayer;

import java.util.HashMap;
import java.util.Map;

public class JScriptResultBean {
    private String URL;
    private String UA;
    private String REFERER;

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getUA() {
        return UA;
    }

    public void setUA(String UA) {
        this.UA = UA;
    }

    public String getREFERER() {
        return REFERER;
    }

    public void setREFERER(String REFERER) {
        this.REFERER = REFERER;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The agent goes under the "user_agent" key that setSource looks for. A null field is
        // still put into the map as a null value, because HashMap allows null values.
        headers.put("Referer", getREFERER());
        headers.put("user_agent", getUA());
        return headers;
    }
}
