package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * JSON body with the phone number nested under "user".
 */
public class UserPhone extends BaseSerializer {

	// region Variables

	@Expose private User user;

	// endregion

	// region Lifecycle

	private static class User extends BaseSerializer {
		@Expose private String phone;
	}

	// endregion

	// region Constructors

	public UserPhone(String phone) {
		user = new User();
		user.phone = phone;
	}

	// endregion
}
