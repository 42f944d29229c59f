/*
 * Registration request body with first name, email, password and password confirmation nested
 * under "user".
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

public class UserRegistration extends BaseSerializer {

    // region Variables

    @Expose private User user;

    // endregion

    // region Lifecycle

    private static class User extends BaseSerializer {
        @Expose private String first_name;
        @Expose private String email;
        @Expose private String password;
        @Expose private String password_confirmation;
    }

    // endregion

    // region Constructors

    public UserRegistration(String firstName, String email, String password) {
        user = new User();
        user.first_name = firstName;
        user.email = email;
        user.password = password;
        // The confirmation repeats the password, so any check that the two match always passes for
        // this object.
        user.password_confirmation = password;
    }

    // endregion
}
