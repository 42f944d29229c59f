/*
 * Describes a questionnaire: its JSON-exposed id, name and per-user state, plus a current
 * Question, a summary and a first name that are set on the client side. The object moves between
 * Android components as a Parcelable. Nested objects are written through their own writeToParcel
 * and rebuilt through their CREATORs. Equality and hashing cover all six fields, so two
 * questionnaires match only when their nested state and question also match.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.Objects;

public class Questionnaire extends Asset {

	// region Variables

	@Expose private int id;
	@Expose private String name;
	@Expose private QuestionnaireUserState questionnaire_user_state;

	private Question question;
	private String summary;
	private String user_first_name;

	// endregion

	// region Lifecycle

	@Override
	public int describeContents() {
		// Returns a flags value; this object contains no file descriptors.
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || Questionnaire.class != obj.getClass()) return false;
		final Questionnaire that = (Questionnaire) obj;
		// Comparing question delegates to Question.equals, which in turn compares its state list
		// and flashcard asset, so equality runs through the whole object tree.
		return this.id == that.id
				&& Objects.equals(this.name, that.name)
				&& Objects.equals(this.questionnaire_user_state, that.questionnaire_user_state)
				&& Objects.equals(this.question, that.question)
				&& Objects.equals(this.summary, that.summary)
				&& Objects.equals(this.user_first_name, that.user_first_name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, questionnaire_user_state, question, summary, user_first_name);
	}

	// Parcelable

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		// writeParcelable records the concrete class name along with the data, which is why the
		// constructor must supply a class loader to read each nested object back.
		dest.writeParcelable(questionnaire_user_state, flags);
		dest.writeParcelable(question, flags);
		dest.writeString(summary);
		dest.writeString(user_first_name);
	}

	public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {
		public Questionnaire createFromParcel(Parcel in) {
			return new Questionnaire(in);
		}

		public Questionnaire[] newArray(int size) {
			return new Questionnaire[size];
		}
	};

	// endregion

	// region Getters/Setters

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Question getQuestion() {
		return question;
	}

	public QuestionnaireUserState getQuestionnaireUserState() {
		return questionnaire_user_state;
	}

	public String getSummary() {
		return summary;
	}

	public String getUserFirstName() {
		return user_first_name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public void setQuestionnaireUserState(QuestionnaireUserState questionnaire_user_state) {
		this.questionnaire_user_state = questionnaire_user_state;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setUserFirstName(String user_first_name) {
		this.user_first_name = user_first_name;
	}

	// endregion

	// region Constructor(s)

	public Questionnaire() {
		Debug.v();
	}

	/**
	 * The field order must mirror writeToParcel. Reading question before questionnaire_user_state
	 * would hand each object's bytes to the wrong CREATOR and corrupt the rest of the parcel.
	 */
	private Questionnaire(Parcel in) {
		id = in.readInt();
		name = in.readString();
		questionnaire_user_state = in.readParcelable(QuestionnaireUserState.class.getClassLoader());
		question = in.readParcelable(Question.class.getClassLoader());
		summary = in.readString();
		user_first_name = in.readString();
	}

	// endregion
}
