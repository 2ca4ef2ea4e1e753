package unnamed;

import labyrinth.screen.level.LevelPackInfo;

/** A lite pack on the level server: what the level list shows of it, and whether it is here yet. */
public class RemoteLevelPack extends LevelPackInfo {

	public boolean downloaded = false;

	public RemoteLevelPack(final String id, final String name, final String author, final int numLevels, final String zipFileName) {
		super(id, name, author, numLevels, 0, 0, zipFileName);
	}
}
