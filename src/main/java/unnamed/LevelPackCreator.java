package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import se.cyreno.labyrinth2.levelpack.LevelPack;

/** Rebuilds a LevelPack from a parcel, such as the "levelPack" extra. */
public class LevelPackCreator implements Parcelable.Creator<LevelPack> {

	@Override
	public LevelPack createFromParcel(final Parcel in) {
		return new LevelPack(in);
	}

	@Override
	public LevelPack[] newArray(final int size) {
		return new LevelPack[size];
	}
}
