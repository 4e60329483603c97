/*
 * Holds one activity sample row (timestamp, intensity, steps, kind, heart rate) plus a database
 * id, device mac, sync state and source code. It moves that row between the gadget sample types,
 * Android Parcels, ContentValues and Gson JSON. The sample constructors copy the five readings and
 * start sync at 0, and the boolean variants derive source from the fetch flag. writeToParcel,
 * readFromParcel and the Parcel constructor must keep the same field order.
 */
package com.alrabex.pharaon.models;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.alrabex.pharaon.gadget.entities.MiBandActivitySample;
import com.alrabex.pharaon.gadget.model.ActivitySample;
import com.alrabex.pharaon.gadget.util.DateTimeUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DataUnit implements Parcelable {

	/**
	 * Set only through setId, fromContentValues or a Parcel; the sample constructors leave it 0.
	 */
	private long id;
	private String mac;
	@Expose
	@SerializedName("t")
	private int timestamp;
	@SerializedName("rI")
	@Expose
	private int rawIntensity;
	@SerializedName("s")
	@Expose
	private int steps;
	@SerializedName("rK")
	@Expose
	private int rawKind;
	@SerializedName("h")
	@Expose
	private int heartRate;
	@SerializedName("source")
	@Expose
	private int source;
	/**
	 * The codes 0, 1 and 2 are labelled UNSYNCED, SYNCED and PENDING in toString.
	 */
	private int sync;

	public DataUnit(){
	}

	/**
	 * Copies the five readings from the sample and takes source as given, with sync starting at 0.
	 */
	public DataUnit(MiBandActivitySample data, int source) {
		this.timestamp = data.getTimestamp();
		this.rawIntensity = data.getRawIntensity();
		this.steps = data.getSteps();
		this.rawKind = data.getRawKind();
		this.heartRate = data.getHeartRate();
		sync = 0;
		this.source = source;
	}

	public DataUnit(ActivitySample data, int source) {
		this.timestamp = data.getTimestamp();
		this.rawIntensity = data.getRawIntensity();
		this.steps = data.getSteps();
		this.rawKind = data.getRawKind();
		this.heartRate = data.getHeartRate();
		sync = 0;
		this.source = source;
	}

	public DataUnit(MiBandActivitySample data, boolean fetch) {
		this.timestamp = data.getTimestamp();
		this.rawIntensity = data.getRawIntensity();
		this.steps = data.getSteps();
		this.rawKind = data.getRawKind();
		this.heartRate = data.getHeartRate();
		sync = 0;
		// fetched samples get source 0, all others source 1
		this.source = !fetch ? 1 : 0;
	}

	public DataUnit(ActivitySample data, boolean fetch) {
		this.timestamp = data.getTimestamp();
		this.rawIntensity = data.getRawIntensity();
		this.steps = data.getSteps();
		this.rawKind = data.getRawKind();
		this.heartRate = data.getHeartRate();
		sync = 0;
		this.source = !fetch ? 1 : 0;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getTimestamp() {
		return timestamp;
	}

	/**
	 * Rounds down to the start of the minute: 125 gives 125 - 5 = 120. For negative values Java's
	 * % keeps the sign, so -65 gives -65 - (-5) = -60.
	 */
	public int getTimestampMinuteTruncated() {
		return this.timestamp - this.timestamp % 60;
	}

	public Date getDate() {
		// Treats timestamp as seconds; the 1000L makes the product a long, since 1,700,000,000 *
		// 1000 would overflow an int.
		return new Date( timestamp*1000L );
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public int getRawIntensity() {
		return rawIntensity;
	}

	public void setRawIntensity(int rawIntensity) {
		this.rawIntensity = rawIntensity;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getRawKind() {
		return rawKind;
	}

	public void setRawKind(int rawKind) {
		this.rawKind = rawKind;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * Only the value 1 counts as synced, so 2 (labelled PENDING in toString) reads as false.
	 */
	public boolean isSync() {
		return sync == 1;
	}

	/**
	 * Stores only 0 or 1; use setSync(int) for any other code.
	 */
	public void setSync(boolean sync) {
		this.sync = sync ? 1 : 0;
	}

	public int getSync() {
		return sync;
	}
	public void setSync(int sync) {
		this.sync = sync;
	}


	@Override
	public String toString() {


		String syncString = "NONE";
		// Codes other than 0, 1 or 2 keep the label NONE.
		switch (sync){
			case 0:
				syncString = "UNSYNCED";
				break;
			case 1:
				syncString = "SYNCED";
				break;
			case 2:
				syncString = "PENDING";
				break;
		}

		return getClass().getSimpleName() + "{" +
				"timestamp=" + getTimestamp() +
				"timestamp=" + DateTimeUtils.formatIso8601(DateTimeUtils.parseTimeStamp(getTimestamp())) +
				", steps=" + getSteps()  +
				", heartrate=" + getHeartRate() +
				", type=" + rawKind +
				", sync=" + syncString +
				", source=" + source +
				'}';
	}

	// PARCELABLE

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Field order here must match readFromParcel and the Parcel constructor exactly, or values
		// land in the wrong fields.
		dest.writeLong(id);
		dest.writeString(mac);
		dest.writeInt(timestamp);
		dest.writeInt(rawIntensity);
		dest.writeInt(steps);
		dest.writeInt(rawKind);
		dest.writeInt(heartRate);
		dest.writeInt(sync);
		dest.writeInt(source);
	}

	public void readFromParcel(Parcel source) {
		id = source.readLong();
		mac = source.readString();
		timestamp = source.readInt();
		rawIntensity = source.readInt();
		steps = source.readInt();
		rawKind = source.readInt();
		heartRate = source.readInt();
		sync = source.readInt();
		// The this prefix is needed because the parameter named source shadows the field.
		this.source = source.readInt();
	}

	public DataUnit(Parcel in) {
		id = in.readLong();
		mac = in.readString();
		timestamp = in.readInt();
		rawIntensity = in.readInt();
		steps = in.readInt();
		rawKind = in.readInt();
		heartRate = in.readInt();
		sync = in.readInt();
		source = in.readInt();
	}

	public static final Parcelable.Creator<DataUnit> CREATOR = new Parcelable.Creator<DataUnit>() {
		@Override
		public DataUnit createFromParcel(Parcel source) {
			return new DataUnit(source);
		}

		@Override
		public DataUnit[] newArray(int size) {
			return new DataUnit[size];
		}
	};

	/**
	 * Each key is copied only when present, and key names equal the field names; absent keys leave
	 * the field at 0, or null for mac.
	 */
	public static DataUnit fromContentValues(ContentValues values) {
		final DataUnit unit = new DataUnit();
		if (values.containsKey("id")) {
			unit.setId(values.getAsLong("id"));
		}
		if (values.containsKey("mac")) {
			unit.setMac(values.getAsString("mac"));
		}
		if (values.containsKey("timestamp")) {
			unit.setTimestamp(values.getAsInteger("timestamp"));
		}
		if (values.containsKey("rawIntensity")) {
			unit.setRawIntensity(values.getAsInteger("rawIntensity"));
		}
		if (values.containsKey("steps")) {
			unit.setSteps(values.getAsInteger("steps"));
		}
		if (values.containsKey("rawKind")) {
			unit.setRawKind(values.getAsInteger("rawKind"));
		}
		if (values.containsKey("heartRate")) {
			unit.setHeartRate(values.getAsInteger("heartRate"));
		}
		if (values.containsKey("sync")) {
			unit.setSync(values.getAsInteger("sync"));
		}
		if (values.containsKey("source")) {
			unit.setSource(values.getAsInteger("source"));
		}
		return unit;
	}
}
