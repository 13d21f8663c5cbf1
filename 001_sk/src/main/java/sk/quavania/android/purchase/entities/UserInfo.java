package sk.quavania.android.purchase.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The signed-in user as the server answers a login (user/Login), keys UserName, Email and Token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {

    @JsonProperty("UserName")
    private String userName;

    @JsonProperty("Email")
    private String email;

    @JsonProperty("Token")
    private String token;

    public UserInfo() {
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}
