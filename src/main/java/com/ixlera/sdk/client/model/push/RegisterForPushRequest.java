/*
 * Immutable Gson request body that registers a device for push, carrying device and screen
 * details, the push registration id, a consent flag and a public key. All fields except the
 * algorithm come positionally from the constructor. The algorithm is fixed to the identifier of
 * the private enum's only constant. Getters expose the device fields, but the algorithm, the
 * consent flag and the public key have no getter and reach the JSON only through Gson's field
 * serialization.
 */
package com.ixlera.sdk.client.model.push;

import com.google.gson.annotations.SerializedName;

/**
 * Request used to register push notification. Encryption algorithm is included in request parameters.
 */
public class RegisterForPushRequest {

    /**
     * Not a constructor argument: every instance carries EC256's identifier, so it serializes as
     * "algorithm": 1 whatever the caller passes.
     */
    @SerializedName("algorithm")
    private final int algorithm = PushEncryptionAlgorithm.EC256.getAlgorithmId();

    @SerializedName("deviceId")
    private final String deviceId;

    @SerializedName("registrationId")
    private final String registrationId;

    @SerializedName("type")
    private final String type;

    @SerializedName("manufacturer")
    private final String manufacturer;

    @SerializedName("model")
    private final String model;

    @SerializedName("osVersion")
    private final String osVersion;

    @SerializedName("product")
    private final String product;

    /**
     * Stored as given with no range check, so zero or negative sizes are sent unchanged; the same
     * holds for screenHeight.
     */
    @SerializedName("screenWidth")
    private final int screenWidth;

    @SerializedName("screenHeight")
    private final int screenHeight;

    /**
     * Serialized under "mobilePushAgreement" and readable only through the JSON, since the class
     * has no getter for it.
     */
    @SerializedName("mobilePushAgreement")
    private final boolean mobilePushAgreement;

    /**
     * Kept as an opaque string with no format or null check; the server reads it together with the
     * fixed algorithm identifier.
     */
    @SerializedName("publicKey")
    private final String publicKey;

    /**
     * Seven of the eleven parameters are Strings, so the compiler cannot catch arguments passed in
     * the wrong order. Nulls are stored as they are.
     */
    public RegisterForPushRequest(String deviceId, String registrationId, String type, String manufacturer, String model, String osVersion, String product, int screenWidth, int screenHeight, boolean mobilePushAgreement, String publicKey) {
        this.deviceId = deviceId;
        this.registrationId = registrationId;
        this.type = type;
        this.manufacturer = manufacturer;
        this.model = model;
        this.osVersion = osVersion;
        this.product = product;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.mobilePushAgreement = mobilePushAgreement;
        this.publicKey = publicKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getProduct() {
        return product;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getType() {
        return type;
    }

    /**
     * Defines encryption algorithms and their unique identifiers.
     */
    private enum PushEncryptionAlgorithm {
        /**
         * The only constant, and the algorithm field always uses it. Adding constants changes no
         * request unless that field's initializer is changed too.
         */
        EC256(1);

        private final int algorithmId;

        PushEncryptionAlgorithm(int algorithmId) {
            this.algorithmId = algorithmId;
        }

        public int getAlgorithmId() {
            return algorithmId;
        }
    }
}
