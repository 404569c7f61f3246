/*
 * Holds a weather response read by Jackson: cur_ymd, week_end_ymd and a list of per-week weather
 * detail entries. JSON keys with no matching property are skipped instead of failing the read.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeatherRootData extends BaseData {

    /**
     * Kept as an int here, whereas WeekendRootData keeps its week_end_ymd as a String.
     */
    private int week_end_ymd;

    /**
     * 검색일자
     */
    private int cur_ymd;

    /**
     * 날씨상세데이터 주별List
     */
    private List<WeatherInfoData> listWeatherInfo;

    public int getWeek_end_ymd() {
        return week_end_ymd;
    }

    public void setWeek_end_ymd(int week_end_ymd) {
        this.week_end_ymd = week_end_ymd;
    }

    public int getCur_ymd() {
        return cur_ymd;
    }

    public void setCur_ymd(int cur_ymd) {
        this.cur_ymd = cur_ymd;
    }

    public List<WeatherInfoData> getListWeatherInfo() {
        return listWeatherInfo;
    }

    public void setListWeatherInfo(List<WeatherInfoData> listWeatherInfo) {
        this.listWeatherInfo = listWeatherInfo;
    }

    @Override
    public String toString() {
        return "WeatherRootData{" +
                "week_end_ymd=" + week_end_ymd +
                ", cur_ymd=" + cur_ymd +
                ", listWeatherInfo=" + listWeatherInfo +
                '}';
    }
}
