/*
 * Recommendation reason made of a type code and its text, mapped from JSON.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ContentsRcmdCaus
{
    private String type;
    private String rcmd_reason;


    public enum TYPE {
        NUMBERED, // 1, 리스트
        TEXT,
    }



    /**
     * "1" gives NUMBERED and any other value gives TEXT; a null type throws.
     */
    public TYPE getType() {
        return type.equalsIgnoreCase("1") ? TYPE.NUMBERED : TYPE.TEXT;
    }

    public String getRcmd_reason() {
        return rcmd_reason;
    }

}
