/*
 * Binds only the memr_grad_cd grade code from its response and skips every other key.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialRootData extends BaseData {
    private String memr_grad_cd;

    public String getMemr_grad_cd() {
        return memr_grad_cd;
    }
}
