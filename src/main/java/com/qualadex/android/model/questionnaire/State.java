/*
 * Records one answer: which question it belongs to, when it was given, and the response text. A
 * State can be built from explicit values, from the current row of a database Cursor, or from a
 * Parcel. Question keeps a list of these as its current state. Equality and hashing use all three
 * fields, so the same answer at a different timestamp counts as a different State.
 */
package com.qualadex.android.model.questionnaire;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.Objects;

public class State extends Asset {

	// region Variables

	@Expose private long timestamp;
	@Expose private int question_id;
	@Expose private String response;

	// endregion

	// region Lifecycle

	@Override
	public int describeContents() {
		// No special objects such as file descriptors are written.
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || State.class != obj.getClass()) return false;
		final State that = (State) obj;
		return this.timestamp == that.timestamp
				&& this.question_id == that.question_id
				&& Objects.equals(this.response, that.response);
	}

	@Override
	public int hashCode() {
		return Objects.hash(timestamp, question_id, response);
	}

	// Parcelable

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(timestamp);
		dest.writeInt(question_id);
		dest.writeString(response);
	}

	public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
		public State createFromParcel(Parcel in) {
			return new State(in);
		}

		public State[] newArray(int size) {
			return new State[size];
		}
	};

	// endregion

	// region Getters/Setters

	public int getQuestionId() {
		return question_id;
	}

	public String getResponse() {
		return response;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setQuestionId(int question_id) {
		this.question_id = question_id;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	// endregion

	// region Constructor(s)

	public State() {
		Debug.v();
	}

	/**
	 * The parameters come in a different order from the fields and the parcel, so callers must
	 * pass question_id first and timestamp second.
	 */
	public State(int question_id, long timestamp, String response) {
		Debug.v();
		this.question_id = question_id;
		this.timestamp = timestamp;
		this.response = response;
	}

	/**
	 * Reads only the cursor's current row, so the caller must position the cursor before calling.
	 * A column the query did not select gives index -1 and leaves the field at its default. For
	 * example, a row with only question_id yields timestamp 0 and response null.
	 */
	public State(Cursor cursor) {
		int index;

		index = cursor.getColumnIndex("timestamp");
		if (index != -1) {
			timestamp = cursor.getLong(index);
		}

		index = cursor.getColumnIndex("question_id");
		if (index != -1) {
			question_id = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("response");
		if (index != -1) {
			response = cursor.getString(index);
		}
	}

	/**
	 * Must read in the same order as writeToParcel: long, int, string.
	 */
	protected State(Parcel in) {
		timestamp = in.readLong();
		question_id = in.readInt();
		response = in.readString();
	}

	// endregion
}
