/*
 * Holds a client's account fields, each tied by @SerializedName to the JSON key of the same name,
 * so Gson reads and writes them by those keys. The fields are protected and have no accessors
 * here, so subclasses expose them; Serializable lets an instance travel as a Java-serialized
 * object.
 */
package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;
import com.ixlera.sdk.client.model.client.Agreements;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The client's account data under the JSON names of the personal-information endpoint. Subclasses
 * read it (GetAccountInformation) or send it (UpdateAccountInformation).
 */
public class AccountInformation implements Serializable {
    @SerializedName("address")
    protected String address;
    @SerializedName("agreements")
    protected Agreements agreements;
    /**
     * Boxed Boolean, so besides true and false it can be null when the key is absent.
     */
    @SerializedName("anonymous")
    protected Boolean anonymous;
    /**
     * Keys are open-ended, and each value is a plain string.
     */
    @SerializedName("attributes")
    protected HashMap<String, String> attributes;
    @SerializedName("avatarUrl")
    protected String avatarUrl;
    @SerializedName("birthDate")
    protected String birthDate;
    @SerializedName("city")
    protected String city;
    @SerializedName("company")
    protected String company;
    @SerializedName("countryCode")
    protected String countryCode;
    @SerializedName("customId")
    protected String customId;
    @SerializedName("displayName")
    protected String displayName;
    @SerializedName("email")
    protected String email;
    @SerializedName("firstName")
    protected String firstName;
    @SerializedName("lastName")
    protected String lastName;
    @SerializedName("phone")
    protected String phone;
    @SerializedName("province")
    protected String province;
    @SerializedName("sex")
    protected String sex;
    @SerializedName("tags")
    protected List<String> tags;
    @SerializedName("uuid")
    protected String uuid;
    @SerializedName("zipCode")
    protected String zipCode;
}
