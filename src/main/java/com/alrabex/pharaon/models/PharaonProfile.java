/*
 * Stores a user profile of gender code, weight, height, birthdate string, last-activity time and
 * minimum and maximum heart-rate alarm limits, serialized by Gson under the shown keys and passed
 * through Android Parcels. Gender is kept as an int code from the GENDER constants and converted
 * to and from localized labels read from string resources, so the labels follow the current
 * locale. The Parcel write and read paths must keep one field order.
 */
package com.alrabex.pharaon.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alrabex.pharaon.PharaonApplication;
import com.alrabex.pharaon.R;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PharaonProfile implements Parcelable {

	@Expose
	@SerializedName("gender")
	public int gender = GENDER.UNDEFINED;
	@Expose
	@SerializedName("weight")
	public double weight = -1;
	@Expose
	@SerializedName("height")
	public double height = -1;
	@Expose
	@SerializedName("birthdate")
	public String birthdate;
	@Expose
	@SerializedName("lastactivity")
	public long lastactivity;
	/**
	 * No default is given, so both alarm limits are 0 until assigned or deserialized.
	 */
	@Expose
	@SerializedName("alarm_max_heart_rate")
	public int alarmMaxHeartRate;
	@Expose
	@SerializedName("alarm_min_heart_rate")
	public int alarmMinHeartRate;

	/**
	 * The gender codes of the parse methods and setGender.
	 */
	public interface GENDER {
		int UNDEFINED = -1;
		int FEMALE = 0;
		int MALE = 1;
		int OTHER = 2;
	}

	public PharaonProfile() {
	}

	public int getGender() {
		return gender;
	}

	public String getGenderString(){
		return parseGenderInt( this.gender );
	}

	/**
	 * Maps a gender code to its localized label through the application instance; codes outside
	 * the four constants return null, so 5 gives null.
	 */
	public static String parseGenderInt(int gender) {
		if (gender == GENDER.MALE) {
			return PharaonApplication.instance.getString(R.string.male);
		} else if (gender == GENDER.FEMALE) {
			return PharaonApplication.instance.getString(R.string.female);
		} else if (gender == GENDER.OTHER) {
			return PharaonApplication.instance.getString(R.string.other);
		} else if (gender == GENDER.UNDEFINED) {
			return PharaonApplication.instance.getString(R.string.undefined);
		} else {
			return null;
		}
	}

	/**
	 * Case-insensitive match against the localized labels; the argument must be non-null, since
	 * compareToIgnoreCase is called on it. Any unmatched text, including the undefined label,
	 * yields UNDEFINED.
	 */
	public static int parseGenderString(String gender) {
		if (gender.compareToIgnoreCase( PharaonApplication.instance.getString( R.string.male) ) == 0) {
			return GENDER.MALE;
		} else if (gender.compareToIgnoreCase( PharaonApplication.instance.getString( R.string.female) ) == 0) {
			return GENDER.FEMALE;
		} else if (gender.compareToIgnoreCase( PharaonApplication.instance.getString( R.string.other) ) == 0) {
			return GENDER.OTHER;
		} else {
			return GENDER.UNDEFINED;
		}
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * Same matching as parseGenderString, but labels are resolved through the given context and
	 * null maps to UNDEFINED instead of being dereferenced.
	 */
	public void setGender(Context context, String gender) {
		if (gender == null) {
			this.gender = GENDER.UNDEFINED;
			return;
		}
		if (gender.compareToIgnoreCase( context.getString( R.string.male) ) == 0) {
			this.gender = GENDER.MALE;
		} else if (gender.compareToIgnoreCase( context.getString( R.string.female) ) == 0) {
			this.gender = GENDER.FEMALE;
		} else if (gender.compareToIgnoreCase( context.getString( R.string.other) ) == 0) {
			this.gender = GENDER.OTHER;
		} else {
			this.gender = GENDER.UNDEFINED;
		}
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public long getLastactivity() {
		return lastactivity;
	}

	public void setLastactivity(long lastactivity) {
		this.lastactivity = lastactivity;
	}

	public int getAlarmMaxHeartRate() {
		return alarmMaxHeartRate;
	}

	public void setAlarmMaxHeartRate(int alarmMaxHeartRate) {
		this.alarmMaxHeartRate = alarmMaxHeartRate;
	}

	public int getAlarmMinHeartRate() {
		return alarmMinHeartRate;
	}

	public void setAlarmMinHeartRate(int alarmMinHeartRate) {
		this.alarmMinHeartRate = alarmMinHeartRate;
	}

	// region Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Order must match readFromParcel and the Parcel constructor: gender, weight, height,
		// birthdate, lastactivity, max alarm, min alarm.
		dest.writeInt(gender);
		dest.writeDouble(weight);
		dest.writeDouble(height);
		dest.writeString(birthdate);
		dest.writeLong(lastactivity);
		dest.writeInt(alarmMaxHeartRate);
		dest.writeInt(alarmMinHeartRate);

	}

	/**
	 * Overwrites every field of an existing instance in the same order that the Parcel constructor
	 * reads.
	 */
	public void readFromParcel(Parcel source) {
		gender = source.readInt();
		weight = source.readDouble();
		height = source.readDouble();
		birthdate = source.readString();
		lastactivity = source.readLong();
		alarmMaxHeartRate = source.readInt();
		alarmMinHeartRate = source.readInt();
	}

	public PharaonProfile(Parcel in) {
		this.gender = in.readInt();
		this.weight = in.readDouble();
		this.height = in.readDouble();
		this.birthdate = in.readString();
		this.lastactivity = in.readLong();
		this.alarmMaxHeartRate = in.readInt();
		this.alarmMinHeartRate = in.readInt();
	}

	public static final Parcelable.Creator<PharaonProfile> CREATOR = new Parcelable.Creator<PharaonProfile>() {
		@Override
		public PharaonProfile createFromParcel(Parcel source) {
			return new PharaonProfile(source);
		}

		@Override
		public PharaonProfile[] newArray(int size) {
			return new PharaonProfile[size];
		}
	};

	//endregion
}
