/*
 * Request body for the two steps of a password reset. The email-only constructor starts the reset,
 * and the token-and-password constructor completes it. In each case the fields that constructor
 * does not set stay null.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

public class UserPasswordReset extends BaseSerializer {

    // region Variables

    @Expose private User user;

    // endregion

    // region Lifecycle

    private static class User extends BaseSerializer {
        @Expose private String email;
        @Expose private String reset_password_token;
        @Expose private String password;
        @Expose private String password_confirmation;
    }

    // endregion

    // region Constructors

    public UserPasswordReset(String email) {
        user = new User();
        user.email = email;
    }

    public UserPasswordReset(String resetToken, String password) {
        user = new User();
        user.reset_password_token = resetToken;
        user.password = password;
        // The confirmation is copied from the password, so the two always match and no separate
        // confirmation value can be supplied.
        user.password_confirmation = password;
    }

    // endregion
}
