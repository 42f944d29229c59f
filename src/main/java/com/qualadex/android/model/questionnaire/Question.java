/*
 * Holds one questionnaire question as it is exchanged as JSON through Gson and passed between
 * Android components as a Parcelable. The @Expose fields carry the JSON data, while flashcardAsset
 * is attached on the client side and travels only through the parcel and equality checks.
 * writeToParcel and the private Parcel constructor must handle the fields in exactly the same
 * order, because a Parcel stores values by position, not by name. The free-form JSON response is
 * turned into a string to cross the parcel and parsed back on arrival.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.EmptyOrZeroValueAsJsonNullSerializer;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;
import java.util.Objects;

public class Question extends Asset {

	// region Variables

	@Expose private String id;
	@Expose private String user_id;
	/**
	 * An int field defaults to 0 when the JSON leaves it out, so 0 and an absent value cannot be
	 * told apart here.
	 */
	@Expose @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class) private int hlt_user_id;
	@Expose private JsonElement response;
	@Expose @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class) private int next_question;
	@Expose @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class) private String classification;
	@Expose private ArrayList<State> current_state;

	private FlashcardAsset flashcardAsset;

	// endregion

	// region Lifecycle

	@Override
	public int describeContents() {
		// No special objects such as file descriptors are written, so no flags are set.
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// The exact-class check means an instance of any subclass never equals a plain Question,
		// even when all fields match.
		if (obj == null || Question.class != obj.getClass()) return false;
		final Question that = (Question) obj;
		return this.hlt_user_id == that.hlt_user_id
				&& this.next_question == that.next_question
				&& Objects.equals(this.id, that.id)
				&& Objects.equals(this.user_id, that.user_id)
				&& Objects.equals(this.response, that.response)
				&& Objects.equals(this.classification, that.classification)
				&& Objects.equals(this.current_state, that.current_state)
				&& Objects.equals(this.flashcardAsset, that.flashcardAsset);
	}

	@Override
	public int hashCode() {
		// Hashes the same eight fields that equals compares, so equal questions always produce
		// equal hash codes.
		return Objects.hash(id, user_id, hlt_user_id, response, next_question, classification, current_state, flashcardAsset);
	}

	// Parcelable

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(user_id);
		dest.writeInt(hlt_user_id);
		// JsonElement is not Parcelable, so it is written as JSON text and parsed back in the
		// Parcel constructor. A null response becomes the text "null" instead of a null string.
		dest.writeString(new Gson().toJson(response));
		dest.writeInt(next_question);
		dest.writeString(classification);
		// writeTypedList records a null list with a marker, so the reading side gets null back
		// instead of an empty list.
		dest.writeTypedList(current_state);
		dest.writeParcelable(flashcardAsset, flags);
	}

	public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

	// endregion

	// region Getters/Setters

	public String getClassification() {
		return classification;
	}

	public ArrayList<State> getCurrentState() {
		return current_state;
	}

	public FlashcardAsset getFlashcardAsset() {
		return flashcardAsset;
	}

	public int getHltUserId() {
		return hlt_user_id;
	}

	public String getId() {
		return id;
	}

	public int getNextQuestion() {
		return next_question;
	}

	public JsonElement getResponse() {
		return response;
	}

	public String getUserId() {
		return user_id;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public void setCurrentState(ArrayList<State> current_state) {
		this.current_state = current_state;
	}

	public void setFlashcardAsset(FlashcardAsset flashcardAsset) {
		this.flashcardAsset = flashcardAsset;
	}

	public void setHltUserId(int hlt_user_id) {
		this.hlt_user_id = hlt_user_id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNextQuestion(int next_question) {
		this.next_question = next_question;
	}

	public void setResponse(JsonElement response) {
		this.response = response;
	}

	public void setUserId(String user_id) {
		this.user_id = user_id;
	}

	// endregion

	// region Constructor(s)

	public Question() {
		Debug.v();
	}

	/**
	 * Reads in the same order writeToParcel wrote. Swapping the reads of hlt_user_id and
	 * next_question would fail silently, because both are ints and their values would simply be
	 * exchanged.
	 */
	private Question(Parcel in) {
		id = in.readString();
		user_id = in.readString();
		hlt_user_id = in.readInt();
		response = new Gson().fromJson(in.readString(), JsonElement.class);
		next_question = in.readInt();
		classification = in.readString();
		current_state = in.createTypedArrayList(State.CREATOR);
		// Passing FlashcardAsset's class loader lets the parcel find the concrete class it
		// recorded when the object was written.
		flashcardAsset = in.readParcelable(FlashcardAsset.class.getClassLoader());
	}

	// endregion
}
