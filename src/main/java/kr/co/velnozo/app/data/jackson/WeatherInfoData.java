/*
 * Holds a received-date string and a weather value bound from JSON, with unknown keys ignored; the
 * setters also let a caller fill or change both fields directly.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeatherInfoData {
    private String recv_ymd;
    private String weather;

    public String getRecv_ymd() {
        return recv_ymd;
    }

    public void setRecv_ymd(String recv_ymd) {
        this.recv_ymd = recv_ymd;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }
}
