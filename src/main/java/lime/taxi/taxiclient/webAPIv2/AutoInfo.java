/*
 * Holds one auto as the server's JSON gives it, read and written by Jackson through the getters
 * and setters, whose names fix the JSON keys: getAuto_model maps to "auto_model" and
 * getVoditelname to "voditelname". Keys the class does not know are skipped. Keys that are missing
 * leave the numbers at 0 and coord and the strings null.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The auto and its driver. year 0 and rating 0 mean unknown; waiting is in minutes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoInfo implements Serializable {

    /**
     * Changing this value makes instances serialized before it unreadable.
     */
    private static final long serialVersionUID = 1L;
    int idx;
    String auto_model;
    String auto_color;
    String auto_number;
    /**
     * 0 is also the default when the key is missing, so a missing year reads as unknown.
     */
    int year;
    String voditelname;
    String voditel_phone;
    double rating;
    int ratingcnt;
    double distance;
    int waiting;
    /**
     * Null when the JSON has no coord, so check it before use.
     */
    Point coord;

    /**
     * Jackson needs this no-argument constructor to build the object before it calls the setters.
     */
    public AutoInfo() {
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getAuto_model() {
        return auto_model;
    }

    public void setAuto_model(String auto_model) {
        this.auto_model = auto_model;
    }

    public String getAuto_color() {
        return auto_color;
    }

    public void setAuto_color(String auto_color) {
        this.auto_color = auto_color;
    }

    public String getAuto_number() {
        return auto_number;
    }

    public void setAuto_number(String auto_number) {
        this.auto_number = auto_number;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getVoditelname() {
        return voditelname;
    }

    public void setVoditelname(String voditelname) {
        this.voditelname = voditelname;
    }

    public String getVoditel_phone() {
        return voditel_phone;
    }

    public void setVoditel_phone(String voditel_phone) {
        this.voditel_phone = voditel_phone;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getRatingcnt() {
        return ratingcnt;
    }

    public void setRatingcnt(int ratingcnt) {
        this.ratingcnt = ratingcnt;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getWaiting() {
        return waiting;
    }

    public void setWaiting(int waiting) {
        this.waiting = waiting;
    }

    public Point getCoord() {
        return coord;
    }

    public void setCoord(Point coord) {
        this.coord = coord;
    }
}
