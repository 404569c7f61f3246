/*
 * Binds the id string of one JSON object and ignores any other keys.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IdInfo {
    private String id;

    public String getId() {
        return id;
    }
}
