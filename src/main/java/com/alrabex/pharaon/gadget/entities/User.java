package com.alrabex.pharaon.gadget.entities;

import java.util.Date;

/**
 * The band's wearer, built from the stored profile by DeviceDataStore.buildUser.
 */
public class User {

    private long id;
    private String name;
    /**
     * One of the PharaonProfile.GENDER codes.
     */
    private int gender;
    /**
     * Null when the profile has no birthdate.
     */
    private Date birthday;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }
}
