/*
 * Gives a client's account details through getters only. The two fields declared here are mapped
 * by Gson to the JSON keys clientId and lastActivityDate. The other fields are inherited and are
 * read directly by their getters.
 */
package com.ixlera.sdk.client.model;

import com.google.gson.annotations.SerializedName;
import com.ixlera.sdk.client.model.client.Agreements;
import com.ixlera.sdk.core.types.model.Sex;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class GetAccountInformation extends AccountInformation implements Serializable {
    @SerializedName("clientId")
    private long clientId;
    @SerializedName("lastActivityDate")
    private Date lastActivityDate;

    public String getAddress() {
        return this.address;
    }

    public Agreements getAgreements() {
        return this.agreements;
    }

    public Boolean getAnonymous() {
        return this.anonymous;
    }

    /**
     * Returns the map itself, not a copy, so a caller's changes alter this object.
     */
    public HashMap<String, String> getAttributes() {
        return this.attributes;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public String getBirthDate() {
        return this.birthDate;
    }

    public String getCity() {
        return this.city;
    }

    public long getClientId() {
        return this.clientId;
    }

    public String getCompany() {
        return this.company;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getCustomId() {
        return this.customId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    /**
     * Returns the same mutable Date instance that the object holds.
     */
    public Date getLastActivityDate() {
        return this.lastActivityDate;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getProvince() {
        return this.province;
    }

    /**
     * Converts the stored sex value through Sex.getSex on every call instead of returning the
     * field as it is.
     */
    public Sex getSex() {
        return Sex.getSex(this.sex);
    }

    /**
     * Returns the list itself, so edits by the caller change the stored tags.
     */
    public List<String> getTags() {
        return this.tags;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getZipCode() {
        return this.zipCode;
    }

}
