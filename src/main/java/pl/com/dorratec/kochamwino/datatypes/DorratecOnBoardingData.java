package pl.com.dorratec.kochamwino.datatypes;

import org.json.JSONObject;

/**
 * What the sign-up and onboarding screens gather for the member (Globals.dorratecOnBoardingData).
 * Text fields start empty, so a step can read a value that an earlier step did not set.
 */
public class DorratecOnBoardingData {

    private String userId = "";
    /** "exists" for a member set up by card, e-mail or phone; empty for a new member. */
    private String userType = "";
    /** How the verification code is sent, the auth_method of the signup and onboardauth calls. */
    private String authType = "";
    private String fname = "";
    private String lname = "";
    private String phone = "";
    private String email = "";
    private String code = "";
    private String dob = "";
    private String password = "";
    private String cardNumber = "";
    /** The body of the /account/onboard request that found the member. */
    private JSONObject authData;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }

    public String getAuthType() { return authType; }
    public void setAuthType(String authType) { this.authType = authType; }

    public String getFname() { return fname; }
    public void setFname(String fname) { this.fname = fname; }

    public String getLname() { return lname; }
    public void setLname(String lname) { this.lname = lname; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public String getDob() { return dob; }
    public void setDob(String dob) { this.dob = dob; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }

    public void setAuthData(JSONObject authData) { this.authData = authData; }
}
