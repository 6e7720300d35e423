/*
 * Holds the logged-in user as a plain mutable object whose fields are public, so callers may
 * assign them directly, as AppTestBase.logIn does before passing the session to saveLoginInfo, or
 * use the setters, which only assign. Several setters write fields whose names differ from their
 * own, so read each setter's body before relying on its name.
 */
package com.model;

/**
 * The logged-in user, saved as JSON by AppController.saveLoginInfo.
 */
public class UserSession {

    public String userId;
    public String token;
    public String userName;
    public String email;
    public String cityName;
    public String countryName;
    public String placeId;
    public String countryCode;
    public String company;
    public String designation;
    public String phone;
    public String imageUrl;
    public String about;
    public String eventId;
    /**
     * AppTestBase.logIn sets this to "1" when an event is chosen and to null when none is.
     */
    public String eventSelected;
    /**
     * A primitive int, so it reads 0 until something sets it.
     */
    public int userType;
    public String sessionFlag;
    public String addressLine;
    public String extra;
    public String sessionKey;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String userName) {
        this.userName = userName;
    }

    public void setCityname(String cityName) {
        this.cityName = cityName;
    }

    public void setCountryname(String countryName) {
        this.countryName = countryName;
    }

    /**
     * Writes placeId, not cityName; cityName is set by setCityname.
     */
    public void setUserCity(String placeId) {
        this.placeId = placeId;
    }

    /**
     * Writes countryCode, not countryName; countryName is set by setCountryname.
     */
    public void setUserCountry(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setUserCompany(String company) {
        this.company = company;
    }

    public void setUserDesignation(String designation) {
        this.designation = designation;
    }

    public void setUserProfilePic(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUserAbout(String about) {
        this.about = about;
    }

    public void setUserEmail(String email) {
        this.email = email;
    }

    public void setUserPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Stores the value as the session token.
     */
    public void setUserEncodeData(String token) {
        this.token = token;
    }
}
