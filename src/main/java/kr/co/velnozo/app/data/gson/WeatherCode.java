/*
 * Plain holder for one weather code string, with a getter and setter.
 */
package kr.co.velnozo.app.data.gson;

public class WeatherCode {
    private String pmWetrCd;

    public String getPmWetrCd() {
        return pmWetrCd;
    }

    public void setPmWetrCd(String pmWetrCd) {
        this.pmWetrCd = pmWetrCd;
    }


}
