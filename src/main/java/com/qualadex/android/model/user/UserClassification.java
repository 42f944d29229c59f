/*
 * Request body that sets a user's classification, nested inside a "user" object when serialized by
 * Gson.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

public class UserClassification extends BaseSerializer {

	// region Variables

	@Expose public User user;

	// endregion

	// region Lifecycle

	private static class User extends BaseSerializer {
		@Expose private String classification;
	}

	// endregion

	// region Constructors

	public UserClassification(String classification) {
		user = new User();
		user.classification = classification;
	}

	// endregion
}
