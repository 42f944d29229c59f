/*
 * Login request body: email and password are nested under "user", while access_token and otp sit
 * at the top level. Any of the four may be null, and whether nulls appear in the JSON depends on
 * the Gson configuration.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

public class UserLogin extends BaseSerializer {

    // region Variables

    @Expose private User user;
    @Expose private String access_token;
    @Expose private String otp;

    // endregion

    // region Lifecycle

	private static class User extends BaseSerializer {
        @Expose private String email;
        @Expose private String password;
    }

    // endregion

    // region Constructors

    public UserLogin(String email, String password, String accessToken, String otp) {
        user = new User();
        user.email = email;
        user.password = password;
        this.access_token = accessToken;
        this.otp = otp;
    }

    // endregion
}
